/*
 * Fills the carousel with a fixed number of blank items, inflated from the placeholder layout and
 * sized through CampaignAdapter.sizeItem like real slides.
 */
package games.my.mrgs.showcase.internal.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import games.my.mrgs.showcase.R;

/**
 * Empty slides shown while the roller loads.
 */
public class PlaceholderAdapter extends RecyclerView.Adapter<PlaceholderAdapter.Holder> {

    /**
     * Fixed, and independent of how many campaigns the roller will have.
     */
    private static final int COUNT = 3;

    static class Holder extends RecyclerView.ViewHolder {
        Holder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mrgs_showcase_placeholder_item, parent, false);
        CampaignAdapter.sizeItem(view, parent, false);
        return new Holder(view);
    }

    /**
     * Placeholders carry no data, so there is nothing to bind.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return COUNT;
    }
}
