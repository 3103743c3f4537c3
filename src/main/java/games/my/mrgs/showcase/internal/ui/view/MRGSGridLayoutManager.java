/*
 * A GridLayoutManager with the showcase's own type and the same constructor.
 */
package games.my.mrgs.showcase.internal.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The showcase's grid layout (landscape).
 */
public class MRGSGridLayoutManager extends GridLayoutManager {
    public MRGSGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
