// Stand-in for the SDK's Facebook Cloud Games billing (its store SDK is not served): no store, so products come back
// bare and every purchase fails unpaid (DefaultBilling).
package games.my.mrgs.billing;

public final class FacebookCloudBilling extends DefaultBilling {
    private FacebookCloudBilling() {
        super("Facebook Cloud Games");
    }

    public static MRGSBilling newInstance() {
        return new FacebookCloudBilling();
    }
}
