/*
 * Extends the pager snap helper so that, after a fling it handles, the listener learns which
 * position it snapped to. findTargetSnapPosition stores the target computed by the base class, and
 * onFling reads it once the base fling succeeds.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ShowcaseSnapHelper extends PagerSnapHelper {

    @Nullable
    private final OnSnapListener listener;

    public interface OnSnapListener {
        void onSnapToPosition(int position);
    }

    private int snapPosition = RecyclerView.NO_POSITION;

    public ShowcaseSnapHelper(@Nullable OnSnapListener listener) {
        this.listener = listener;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        final int targetPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        snapPosition = targetPosition;
        return targetPosition;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        // Only successful flings report. A position reached without a fling, such as a slow drag
        // that settles on its own, is not reported from here.
        if (super.onFling(velocityX, velocityY)) {
            if (snapPosition != RecyclerView.NO_POSITION) {
                if (listener != null) {
                    listener.onSnapToPosition(snapPosition);
                }
            }
            return true;
        }
        return false;
    }

}
