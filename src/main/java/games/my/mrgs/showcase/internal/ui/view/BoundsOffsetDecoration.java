package games.my.mrgs.showcase.internal.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Centres the first and the last slide of the carousel, and at least the given offset from the
 * list's edges.
 */
public class BoundsOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int minOffset;

    public BoundsOffsetDecoration(int minOffset) {
        this.minOffset = minOffset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int offset = Math.max(minOffset, (parent.getWidth() - view.getLayoutParams().width) / 2);
        if (position == 0) {
            outRect.left = offset;
        }
        if (position == state.getItemCount() - 1) {
            outRect.right = offset;
        }
    }
}
