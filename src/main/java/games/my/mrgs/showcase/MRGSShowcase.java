package games.my.mrgs.showcase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGService;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.showcase.internal.MRGSShowcaseImpl;

/**
 * The showcase: a screen of the publisher's other games (rollers of campaigns from the server).
 */
public abstract class MRGSShowcase {

    public static final String TAG = "MRGSShowcase";

    private static volatile MRGSShowcaseImpl instance;

    public interface OnShowListener {
        void onShowFinished();
    }

    public interface OnNewContentListener {
        void onNewContent(int count);
    }

    /**
     * The one showcase, created on first use over the application context; it follows the remote
     * config for its header image.
     */
    @NonNull
    public static MRGSShowcase getInstance() {
        if (instance == null) {
            synchronized (MRGSShowcase.class) {
                if (instance == null) {
                    MRGSShowcaseImpl showcase = new MRGSShowcaseImpl(MRGService.getAppContext());
                    MRGSRemoteConfig.getInstance().addListener(showcase);
                    if (MRGSRemoteConfig.getInstance().getLatestConfig() != null) {
                        showcase.onConfigUpdated(MRGSRemoteConfig.getInstance().getLatestConfig());
                    }
                    instance = showcase;
                }
            }
        }
        return instance;
    }

    /**
     * Loads the rollers, reusing a cached answer younger than 6 hours.
     */
    public void loadContent() {
        loadContent(false);
    }

    /**
     * With force, asks the server even when a fresh answer is cached.
     */
    public abstract void loadContent(boolean force);

    public abstract void setNewContentListener(@Nullable OnNewContentListener listener);

    public abstract void setShowListener(@Nullable OnShowListener listener);

    public abstract boolean canShowContent();

    public abstract void showContent();

    public abstract void clearLoadedData();

    public abstract void clearCache();
}
