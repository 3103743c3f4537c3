package games.my.mrgs.billing;

import games.my.mrgs.MRGSMap;

/** A product or a purchase; the dictionary holds the store's details when the store knows it. */
public class MRGSPurchaseItem {
    public String sku;
    public MRGSMap dictionary;
    public String price;
    public String developerPayload;
    public String type;
    public String transactionId;
    public String userId;

    public MRGSPurchaseItem(String sku, String type, String developerPayload) {
        this.sku = sku;
        this.type = type;
        this.developerPayload = developerPayload;
    }
}
