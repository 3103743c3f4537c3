/*
 * Binds a DataSource to RecyclerView slides. onStart and onStop attach and detach the adapter as
 * the source's listener. Change reports from the source turn into single-item or full refreshes.
 * Each bind asks the source for a bitmap sized to the item, and for a video file when the slide's
 * content type is VIDEO. greedMode switches new items between carousel sizing and grid sizing.
 */
package games.my.mrgs.showcase.internal.data;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.R;
import games.my.mrgs.showcase.internal.common.ClickableRecyclerAdapter;

import java.io.File;

/**
 * The roller's slides: each shows its campaign's image (low quality first, then high), or its
 * video once downloaded, muted and looping. In debug mode a slide also shows its campaign id.
 */
public class CampaignAdapter extends ClickableRecyclerAdapter<CampaignAdapter.Holder> implements DataSource.SourceUpdateListener {

    /**
     * Looks up the four child views once per inflated item so that rebinding does not search the
     * view tree again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final VideoView video;
        final ProgressBar progress;
        final TextView debug;

        Holder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.mrgs_showcase_item_image);
            video = itemView.findViewById(R.id.mrgs_showcase_item_video);
            progress = itemView.findViewById(R.id.mrgs_showcase_item_progress);
            debug = itemView.findViewById(R.id.mrgs_showcase_item_debug);
        }
    }

    private final Context context;
    private final DataSource dataSource;
    private final boolean debug;
    /**
     * Read only in onCreateViewHolder, so it affects the sizing of holders created after it
     * changes.
     */
    private boolean greedMode;

    public CampaignAdapter(@NonNull Context context, @NonNull DataSource dataSource, boolean debug) {
        this.context = context;
        this.dataSource = dataSource;
        this.debug = debug;
    }

    /**
     * A carousel slide takes 80% of the list's width and its full height; a grid cell its column's
     * width at 16:9.
     */
    static void sizeItem(@NonNull View view, @NonNull ViewGroup parent, boolean grid) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (grid) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The division by 3 happens first with integer maths. For a 1080 px parent:
            // 1080/3=360, 360*9=3240, 3240/16=202 px high.
            params.height = parent.getWidth() / 3 * 9 / 16;
        } else {
            // For a 1080 px parent: 1080*4=4320, 4320/5=864 px wide.
            params.width = parent.getWidth() * 4 / 5;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(params);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item itself.
        View view = LayoutInflater.from(context).inflate(R.layout.mrgs_showcase_item, parent, false);
        sizeItem(view, parent, greedMode);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A position past the source's current size leaves the holder with whatever it showed
        // before.
        if (position >= dataSource.getSize()) {
            return;
        }
        View item = holder.itemView;
        // An item not yet laid out reports 0 for its width and height. The clamp to 1 means
        // getImage is never asked for a zero size.
        Image image = dataSource.getImage(Math.max(item.getWidth(), 1), Math.max(item.getHeight(), 1), position);
        holder.image.setImageBitmap(image.bitmap);
        // The spinner stays visible until the source can return a bitmap for this slide.
        holder.progress.setVisibility(image.bitmap == null ? View.VISIBLE : View.GONE);
        holder.debug.setVisibility(debug ? View.VISIBLE : View.GONE);
        // The debug label shows the adapter position.
        holder.debug.setText(String.valueOf(position));
        // A video is played only when the content type is VIDEO and getVideo returns a file;
        // otherwise the video view is hidden and the image shows.
        File video = dataSource.getContentType(position) == DataSource.ContentType.VIDEO ? dataSource.getVideo(position) : null;
        if (video != null) {
            holder.video.setVisibility(View.VISIBLE);
            // The listener is set before the path, so it is in place when setVideoPath starts
            // preparing the video.
            holder.video.setOnPreparedListener(this::playMutedLoop);
            holder.video.setVideoPath(video.getAbsolutePath());
        } else {
            holder.video.setVisibility(View.GONE);
        }
    }

    private void playMutedLoop(@NonNull MediaPlayer player) {
        // Player errors are logged and not rethrown, so a broken video leaves the slide bound and
        // the list running.
        try {
            player.setVolume(0, 0);
            player.setLooping(true);
            player.start();
        } catch (Exception e) {
            MRGSLog.d("Showcase video error: " + e);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.getSize();
    }

    public void onStart() {
        // The delegate is set before onStart, so updates raised during start reach this adapter.
        // onStop clears it only after the source has stopped.
        dataSource.setDelegate(this);
        dataSource.onStart();
    }

    public void onStop() {
        dataSource.onStop();
        dataSource.setDelegate(null);
    }

    @SuppressWarnings("NotifyDataSetChanged")
    public void enableGreedMode(boolean enabled) {
        greedMode = enabled;
        notifyDataSetChanged();
    }

    @SuppressWarnings("NotifyDataSetChanged")
    @Override
    public void onItemChanged(int index) {
        // An index outside the current item range falls back to a full refresh instead of a
        // single-item change.
        if (index >= 0 && index < getItemCount()) {
            notifyItemChanged(index);
        } else {
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("NotifyDataSetChanged")
    @Override
    public void onItemFailed(Campaign campaign, String reason) {
        // The campaign may be null here; the log then shows null as its id.
        MRGSLog.d("Showcase drops campaign " + (campaign == null ? null : campaign.getId()) + ": " + reason);
        notifyDataSetChanged();
    }

    @Override
    public void onProgress(int index, int progress) {
        if (debug) {
            MRGSLog.d("Showcase slide " + index + " loading " + progress + "%");
        }
    }
}
