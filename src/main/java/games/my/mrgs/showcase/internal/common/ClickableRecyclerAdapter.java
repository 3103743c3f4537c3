/*
 * Wraps a RecyclerView adapter so that each bound row's root view reports taps, with the row's
 * position, to one optional listener.
 */
package games.my.mrgs.showcase.internal.common;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ClickableRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Nullable
    private OnItemClickListener onItemClickListener;

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // A new click listener is set on every bind. A subclass that overrides this method must
        // call super, or its rows lose click handling.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when the click happens, not at bind time, so it stays
                    // current after items move. It is RecyclerView.NO_POSITION if the holder is no
                    // longer bound.
                    onItemClickListener.onItemClick(v, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    public void setItemClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(@NonNull View view, int position);
    }
}
