// Stand-in for the BidMachine SDK's auction result (an ad service, not served here).
package io.bidmachine;

public interface AuctionResult {
    String getCreativeId();
}
