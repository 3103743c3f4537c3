package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing where no store is available: products come back bare (their sku only), every purchase
 * fails unpaid, and there is nothing to restore.
 */
public class DefaultBilling extends MRGSBilling {
    private final String storeName;

    protected DefaultBilling(String storeName) {
        this.storeName = storeName;
    }

    public static MRGSBilling newInstance() {
        return new DefaultBilling("default");
    }

    @Override
    public void getProductsInfo(@NonNull List<String> skus) {
        ArrayList<MRGSPurchaseItem> items = new ArrayList<>();
        // Each sku becomes a "cons" item with no price or dictionary. An empty sku list gives the
        // delegate an empty list.
        for (String sku : skus) items.add(new MRGSPurchaseItem(sku, "cons", null));
        MRGSBillingDelegate delegate = getDelegate();
        if (delegate != null) delegate.loadProductsDidFinished(this, items);
    }

    @Override
    public void buyItem(@NonNull String sku, @NonNull String type, @Nullable String developerPayload) {
        MRGSPurchaseItem item = new MRGSPurchaseItem(sku, type, developerPayload);
        // The item carries the current user id, as store purchases do, before it is reported.
        item.userId = MRGSUsers.getInstance().getCurrentUserId();
        MRGSBillingDelegate delegate = getDelegate();
        // With the name "default", the delegate receives the error "store default is not
        // available".
        if (delegate != null) delegate.purchaseFail(this, item, "store " + storeName + " is not available");
    }

    @Override
    public void restoreTransaction() {
        // Only logs, so the delegate gets no callback at all from a restore.
        MRGSLog.d("MRGSBilling " + storeName + ": nothing to restore");
    }
}
