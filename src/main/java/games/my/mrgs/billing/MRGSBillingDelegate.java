/*
 * Receives billing results. Each call carries the billing that sent it. AndroidBilling posts these
 * calls to the UI thread, while DefaultBilling calls them directly.
 */
package games.my.mrgs.billing;

import java.util.ArrayList;

/** Hears the results of MRGSBilling. */
public interface MRGSBillingDelegate {
    void loadProductsDidFinished(MRGSBilling sender, ArrayList<MRGSPurchaseItem> items);

    void purchaseComplete(MRGSBilling sender, MRGSPurchaseItem item, String result);

    void purchaseIsPending(MRGSBilling sender, MRGSPurchaseItem item);

    void purchaseFail(MRGSBilling sender, MRGSPurchaseItem item, String error);
}
