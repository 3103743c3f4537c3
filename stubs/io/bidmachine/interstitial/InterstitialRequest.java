// Stand-in for the BidMachine SDK's interstitial request (an ad service, not served here).
package io.bidmachine.interstitial;

import io.bidmachine.AdRequest;

public class InterstitialRequest extends AdRequest {
    private InterstitialRequest(String bidPayload) {
        super(bidPayload);
    }

    public static class Builder {
        private String bidPayload;

        public Builder setBidPayload(String bidPayload) { this.bidPayload = bidPayload; return this; }
        public InterstitialRequest build() { return new InterstitialRequest(bidPayload); }
    }
}
