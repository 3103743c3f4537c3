/*
 * Adds a fixed left gap before every carousel item except the first.
 */
package games.my.mrgs.showcase.internal.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of the given width between neighbouring carousel slides.
 */
public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public HorizontalSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The first item (position 0) and a view without a position (-1) get no gap, so spacing
        // appears only between items.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = spacing;
        }
    }
}
