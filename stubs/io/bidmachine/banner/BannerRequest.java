// Stand-in for the BidMachine SDK's banner request (an ad service, not served here).
package io.bidmachine.banner;

import io.bidmachine.AdRequest;

public class BannerRequest extends AdRequest {
    private BannerRequest(String bidPayload) {
        super(bidPayload);
    }

    public static class Builder {
        private String bidPayload;

        public Builder setBidPayload(String bidPayload) { this.bidPayload = bidPayload; return this; }
        public BannerRequest build() { return new BannerRequest(bidPayload); }
    }
}
