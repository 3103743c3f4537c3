// Stand-in for the SDK's Samsung Galaxy Store billing (its store SDK is not served): no store, so
// products come back bare and every purchase fails unpaid (DefaultBilling).
package games.my.mrgs.billing;

public final class SamsungBilling extends DefaultBilling {
    private SamsungBilling() {
        super("Samsung Galaxy Store");
    }

    public static MRGSBilling newInstance(MRGSSamsungBillingParams params) {
        return new SamsungBilling();
    }
}
