// Stand-in for the BidMachine SDK's banner view (an ad service, not served here): an empty view. A
// request with a bid payload fills; attached to a window it makes the impression; a tap is a click.
package io.bidmachine.banner;

import android.content.Context;
import android.widget.FrameLayout;

import io.bidmachine.AuctionResult;
import io.bidmachine.utils.BMError;

public class BannerView extends FrameLayout {
    private BannerListener listener;
    private AuctionResult auctionResult;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null && auctionResult != null) listener.onAdClicked(this);
        });
    }

    public void setListener(BannerListener listener) { this.listener = listener; }
    public AuctionResult getAuctionResult() { return auctionResult; }

    public void load(BannerRequest request) {
        auctionResult = request.auction();
        if (listener == null) return;
        if (auctionResult == null) listener.onAdLoadFailed(this, BMError.NoFill);
        else listener.onAdLoaded(this);
    }

    public void destroy() {
        listener = null;
        auctionResult = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null && auctionResult != null) listener.onAdImpression(this);
    }
}
