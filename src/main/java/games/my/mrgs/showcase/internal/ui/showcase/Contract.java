/*
 * Defines the two sides of the showcase screen. The View shows an adapter, closes itself, and
 * reports empty or failed loads. The Presenter supplies header data, loads content, follows
 * lifecycle and close events, and also receives snap positions from the carousel.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import games.my.mrgs.internal.config.ShowcaseConfig;

public interface Contract {

    interface View {
        void showContent(@NonNull RecyclerView.Adapter adapter);

        void dismiss();

        void onNoAds();

        void onLoadFailedAds();

        void setPresenter(@NonNull Presenter presenter);
    }

    interface Presenter extends ShowcaseSnapHelper.OnSnapListener {
        @Nullable
        Bitmap getTitleBitmap();

        @Nullable
        ShowcaseConfig getShowCaseConfig();

        /**
         * Results come back to the View through showContent, onNoAds or onLoadFailedAds.
         */
        void loadContent();

        void onStart();

        void onResume();

        void onStop();

        void onDetach();

        void onClose();

        void enableGridMode(boolean enabled);
    }
}
