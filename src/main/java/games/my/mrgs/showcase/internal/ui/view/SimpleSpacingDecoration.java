/*
 * Gives every grid cell the same spacing on all four sides.
 */
package games.my.mrgs.showcase.internal.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same spacing on every side of each grid cell.
 */
public class SimpleSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SimpleSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Neighbouring cells each add their own inset, so the gap between them is twice the
        // spacing, while the outer edges get it once.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
