package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGServiceImpl;

import java.util.List;

/**
 * The SDK's purchases entry: the store billing of the platform in the settings (BillingFactory).
 * Results reach the delegate.
 */
public abstract class MRGSBilling {
    private static MRGSBilling instance;
    private volatile MRGSBillingDelegate delegate;

    /** The billing of the started SDK's platform (created on first use). */
    public static synchronized MRGSBilling getInstance() {
        if (instance == null) {
            MRGServiceParams params = ((MRGServiceImpl) MRGService.getInstance()).getParams();
            if (params == null) throw new IllegalStateException("MRGService is not started");
            instance = BillingFactory.create(MRGService.getAppContext(), params, null);
        }
        return instance;
    }


    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        this.delegate = delegate;
    }

    @Nullable
    public MRGSBillingDelegate getDelegate() {
        return delegate;
    }

    /** Asks the store for the products; the delegate gets loadProductsDidFinished. */
    public abstract void getProductsInfo(@NonNull List<String> skus);

    /** Starts a purchase; the delegate gets purchaseComplete, purchaseIsPending or purchaseFail. */
    public abstract void buyItem(@NonNull String sku, @NonNull String type, @Nullable String developerPayload);

    /** Re-delivers the purchases the store holds (purchaseComplete for each). */
    public abstract void restoreTransaction();
}
