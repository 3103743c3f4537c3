// Stand-in for the BidMachine SDK's rewarded request (an ad service, not served here).
package io.bidmachine.rewarded;

import io.bidmachine.AdRequest;

public class RewardedRequest extends AdRequest {
    private RewardedRequest(String bidPayload) {
        super(bidPayload);
    }

    public static class Builder {
        private String bidPayload;

        public Builder setBidPayload(String bidPayload) { this.bidPayload = bidPayload; return this; }
        public RewardedRequest build() { return new RewardedRequest(bidPayload); }
    }
}
