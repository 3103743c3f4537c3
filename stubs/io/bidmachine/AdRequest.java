// Stand-in for the BidMachine SDK's ad requests (an ad service, not served here): the won bid's
// payload, as the mediation hands it over; a request without one gets no fill.
package io.bidmachine;

public class AdRequest {
    private final String bidPayload;

    protected AdRequest(String bidPayload) {
        this.bidPayload = bidPayload;
    }

    public String getBidPayload() { return bidPayload; }

    /** The stand-in's auction: a payload wins, and its creative id is derived from it. */
    public AuctionResult auction() {
        if (bidPayload == null || bidPayload.isEmpty()) return null;
        String creativeId = "cr-" + Integer.toHexString(bidPayload.hashCode());
        return () -> creativeId;
    }
}
