/*
 * Stand-in for Google Play's billing service, which no machine here has: the billing library binds it
 * in the start and the tests. It answers from the catalog of subscriptions it is given, and unpaid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub
{
    private final Context context;
    private final Map<String, String> catalog = new HashMap<>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    public void addSubscription(String productId, long priceMicros, String currency) {
        catalog.put(productId, "{\"productId\":\"" + productId + "\",\"type\":\"subs\",\"price_amount_micros\":"
                + priceMicros + ",\"price_currency_code\":\"" + currency + "\"}");
    }

    private boolean holds(String productId, String type) {
        return "subs".equals(type) && catalog.containsKey(productId);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (holds(productId, type)) {
                details.add(catalog.get(productId));
            }
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!holds(sku, type)) {
            return response(4);
        }
        // Play's service returns a PendingIntent for its own purchase screen; this stub's intent
        // only carries the product and type as extras, which the tests read back.
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku).putExtra("type", type);
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    // Holds no purchases.
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        return response(0);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        // This method and the next two return null in this stub, whereas Play's service answers
        // with a Bundle holding a response code.
        return null;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return null;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return null;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return 0;
    }
}
