// Stand-in for the SDK's Huawei AppGallery billing (its store SDK is not served): no store, so products come back
// bare and every purchase fails unpaid (DefaultBilling).
package games.my.mrgs.billing;

public final class HuaweiBilling extends DefaultBilling {
    private HuaweiBilling() {
        super("Huawei AppGallery");
    }

    public static MRGSBilling newInstance() {
        return new HuaweiBilling();
    }
}
