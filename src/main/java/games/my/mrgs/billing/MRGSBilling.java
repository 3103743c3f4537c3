package games.my.mrgs.billing;

/** The SDK's purchases entry. */
public abstract class MRGSBilling {
    private static MRGSBilling instance;

    public static synchronized MRGSBilling getInstance() {
        return instance;
    }

    public abstract void restoreTransaction();
}
