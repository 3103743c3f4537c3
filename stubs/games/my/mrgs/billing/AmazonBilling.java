// Stand-in for the SDK's Amazon Appstore billing (its store SDK is not served): no store, so products come back
// bare and every purchase fails unpaid (DefaultBilling).
package games.my.mrgs.billing;

public final class AmazonBilling extends DefaultBilling {
    private AmazonBilling() {
        super("Amazon Appstore");
    }

    public static MRGSBilling newInstance() {
        return new AmazonBilling();
    }
}
