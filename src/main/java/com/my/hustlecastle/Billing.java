/*
 * Bridges MRGS billing and Unity. The static getProductsInfo and buy methods start requests, and
 * the delegate callbacks turn SDK results into messages to "MainObject". Product lists are sent as
 * a JSON object holding a "products" array. Each purchase outcome is first sent as a full JSON log
 * message, then as a bare SKU or error string.
 */
package com.my.hustlecastle;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingDelegate;
import games.my.mrgs.billing.MRGSPurchaseItem;

public class Billing implements MRGSBillingDelegate {
    /**
     * The class keeps no per-instance state, so each callback's output depends only on its
     * arguments.
     */
    public static final Billing instance = new Billing();
    private static final String TAG = Billing.class.getName();

    @Override
    public void loadProductsDidFinished(MRGSBilling sender, ArrayList<MRGSPurchaseItem> items) {
        Log.d(TAG, "loadProductsDidFinished");
        // On a null or empty list no message is sent, so Unity never receives an empty "products"
        // array from this path.
        if (items == null || items.isEmpty()) {
            // no items, just return here
            return;
        }

        JSONObject productsList = new JSONObject();
        JSONArray arrayProducts = new JSONArray();
        int i = 0;
        try {
            for (MRGSPurchaseItem iapOffer : items) {
                JSONObject IAPObject = new JSONObject();
                IAPObject.put("sku", iapOffer.sku);

                // Without a dictionary an entry carries only "sku", because "price" is added only
                // inside this branch.
                if (iapOffer.dictionary != null) {
                    Long amount = 0l;
                    if (iapOffer.dictionary.containsKey("price_amount_micros")) {
                        // this is android parameter
                        Object amountValue = iapOffer.dictionary.valueForKey("price_amount_micros");
                        // The micros value may arrive as a Long or an Integer and is widened to
                        // long either way, e.g. 990000 micros for a price of 0.99.
                        if (amountValue instanceof Long) {
                            amount = (Long) amountValue;
                        } else {
                            amount = ((Integer) amountValue).longValue();
                        }

                        IAPObject.put("amount", amount);
                    }
                    if (iapOffer.dictionary.containsKey("price_currency_code")) {
                        // this is android parameter
                        IAPObject.put("currency", (String) iapOffer.dictionary.valueForKey("price_currency_code"));
                    }
                    IAPObject.put("price", iapOffer.price);
                }
                arrayProducts.put(i++, IAPObject);
            }
            productsList.put("products", arrayProducts);
        } catch (JSONException je) {
            Log.d(TAG, "loadProductsDidFinished exception:" + je.toString());
        }

        Log.d(TAG, "loadProductsDidFinished " + productsList.toString());
        UnityPlayer.UnitySendMessage("MainObject", "LoadProductsDidFinished", productsList.toString());
    }

    @Override
    public void purchaseComplete(MRGSBilling sender, MRGSPurchaseItem item, String result) {
        Log.d(TAG, "purchaseComplete");

        try {
            JSONObject purchaseResult = new JSONObject();
            purchaseResult.put("answer", result);
            purchaseResult.put("sku", item.sku);
            purchaseResult.put("developerPayload", item.developerPayload);
            purchaseResult.put("price", item.price);
            purchaseResult.put("type", item.type);
            purchaseResult.put("transactionId", item.transactionId);
            purchaseResult.put("userId", item.userId);
            // This log message is sent for every answer, including non-OK ones, before the result
            // is checked.
            UnityPlayer.UnitySendMessage("MainObject", "LogPurchaseSuccess", purchaseResult.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a null answer or exactly "OK" reaches PurchaseComplete; any other answer ends after
        // the log message.
        if (result != null && !result.equals("OK"))
            return;

        // A null SKU is sent as an empty string rather than null.
        String sku = "";
        if (item.sku != null)
            sku = item.sku;

        UnityPlayer.UnitySendMessage("MainObject", "PurchaseComplete", sku);
    }

    @Override
    public void purchaseIsPending(MRGSBilling sender, MRGSPurchaseItem item) {
        String sku = "";
        // A pending purchase is only logged and sends nothing to Unity.
        if (item != null)
            sku = item.sku;
        Log.w(TAG, "purchaseIsPending " + sku);
    }

    @Override
    public void purchaseFail(MRGSBilling sender, MRGSPurchaseItem item, String error) {
        Log.d(TAG, "purchaseFail: " + error);

        try {
            JSONObject purchaseResult = new JSONObject();
            purchaseResult.put("error", error);
            purchaseResult.put("sku", item.sku);
            purchaseResult.put("developerPayload", item.developerPayload);
            purchaseResult.put("price", item.price);
            purchaseResult.put("type", item.type);
            purchaseResult.put("transactionId", item.transactionId);
            purchaseResult.put("userId", item.userId);
            UnityPlayer.UnitySendMessage("MainObject", "LogPurchaseFail", purchaseResult.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The error is forwarded as given, and this message is sent even if building the JSON log
        // failed.
        UnityPlayer.UnitySendMessage("MainObject", "PurchaseFail", error);
    }

    public static void getProductsInfo(String SKU) {
        Log.d(TAG, "getProductsInfo: " + SKU);
        // The SKUs arrive as one semicolon-separated string, e.g. "a;b" becomes ["a", "b"].
        // String.split drops trailing empty parts, so "a;b;" also yields two.
        ArrayList<String> skuList = new ArrayList<String>(Arrays.asList(SKU.split(";")));
        MRGSBilling.getInstance().getProductsInfo(skuList);
    }

    public static void buy(String sku, String paylaod) {
        Log.d(TAG, "buy: sku '" + sku + "' paylaod '" + paylaod + "'");

        try {
            JSONObject startPurchase = new JSONObject();
            startPurchase.put("sku", sku);
            startPurchase.put("payload", paylaod);
            UnityPlayer.UnitySendMessage("MainObject", "LogPurchaseStart", startPurchase.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The start is reported to Unity before the purchase request, and the item is always
        // requested with type "cons".
        MRGSBilling.getInstance().buyItem(sku, "cons", paylaod);
    }
}
