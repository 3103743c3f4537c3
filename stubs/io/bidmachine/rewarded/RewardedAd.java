// Stand-in for the BidMachine SDK's rewarded ad (an ad service, not served here). It fetches and
// draws nothing: a request with a bid payload fills, one without gets no fill; a show reports the
// impression, the reward and close.
package io.bidmachine.rewarded;

import android.content.Context;

import io.bidmachine.AuctionResult;
import io.bidmachine.utils.BMError;

public class RewardedAd {
    private RewardedListener listener;
    private AuctionResult auctionResult;

    public RewardedAd(Context context) {
    }

    public RewardedAd setListener(RewardedListener listener) { this.listener = listener; return this; }
    public AuctionResult getAuctionResult() { return auctionResult; }
    public boolean canShow() { return auctionResult != null; }

    public void load(RewardedRequest request) {
        auctionResult = request.auction();
        if (listener == null) return;
        if (auctionResult == null) listener.onAdLoadFailed(this, BMError.NoFill);
        else listener.onAdLoaded(this);
    }

    public void show() {
        boolean loaded = auctionResult != null;
        auctionResult = null;
        if (listener == null) return;
        if (!loaded) {
            listener.onAdShowFailed(this, BMError.NotLoaded);
            return;
        }
        listener.onAdImpression(this);
        listener.onAdRewarded(this);
        listener.onAdClosed(this, true);
    }

    public void destroy() { listener = null; }
}
