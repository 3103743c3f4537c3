/*
 * Draws a horizontal scroll indicator for a RecyclerView. attachToRecyclerView registers a scroll
 * listener that invalidates this view, and onDraw recomputes the thumb from the list's scroll
 * range, extent and offset. Only one list is followed at a time: attaching first detaches the
 * previous one. Nothing is drawn until a list is attached, or when all content fits.
 */
package games.my.mrgs.showcase.internal.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import games.my.mrgs.showcase.R;

/**
 * A horizontal bar under the carousel: the thumb shows which part of the slides is in view.
 */
public class MRGSScrollBarView extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable
    private RecyclerView recyclerView;
    /**
     * Triggers only a redraw. The geometry is read from the list in onDraw.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            invalidate();
        }
    };

    public MRGSScrollBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        track.setColor(context.getResources().getColor(R.color.mrgs_showcase_scroll_track, null));
        thumb.setColor(context.getResources().getColor(R.color.mrgs_showcase_scroll_thumb, null));
    }

    public void attachToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Removes the listener from any earlier list, so a list never gets it twice.
        detachFromPager();
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        invalidate();
    }

    public void detachFromPager() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
        invalidate();
    }

    /**
     * Redraws for the list's new content.
     */
    public void reattach() {
        // Removing and re-adding the listener ends in invalidate, which repaints for changed
        // content.
        if (recyclerView != null) {
            attachToRecyclerView(recyclerView);
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeHorizontalScrollRange();
        int extent = recyclerView.computeHorizontalScrollExtent();
        // No content, or everything in view, draws nothing. This also keeps range - extent from
        // being zero in the division below.
        if (range <= 0 || extent >= range) {
            return;
        }
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, track);
        // The thumb's share of the width is the visible fraction. For example, width 300, extent
        // 1000 and range 3000 give 100.
        float thumbWidth = getWidth() * extent / (float) range;
        // The offset maps onto the free track space. For example, offset 1000 of a maximum 2000
        // with a free width of 200 gives left = 100.
        float left = (getWidth() - thumbWidth) * recyclerView.computeHorizontalScrollOffset() / (float) (range - extent);
        canvas.drawRoundRect(left, 0, left + thumbWidth, getHeight(), radius, radius, thumb);
    }
}
