/*
 * A LinearLayoutManager with the showcase's own type and the same constructor.
 */
package games.my.mrgs.showcase.internal.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The showcase's carousel layout.
 */
public class MRGSLinearLayoutManager extends LinearLayoutManager {
    public MRGSLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
