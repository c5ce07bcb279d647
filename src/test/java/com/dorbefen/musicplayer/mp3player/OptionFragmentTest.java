/*
 * Robolectric tests that start MainActivity through StartApp.launch, which binds a billing service
 * to the app, and check what OptionFragment shows and stores. They cover the per-month price
 * labels, the per-product ad flags and the stored ads value taken from owned subscriptions, the
 * product each buy button requests, a purchase result whose signature fails, and unbinding billing
 * when the activity is destroyed. OwningStore extends the bound service so that getPurchases
 * reports purchases.
 */
package com.dorbefen.musicplayer.mp3player;

import static com.dorbefen.musicplayer.mp3player.StartApp.adsValue;
import static com.dorbefen.musicplayer.mp3player.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.android.vending.billing.BillingServiceStandIn;
import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OptionFragmentTest
{
    /**
     * The same application receives each store and records the activities and intent senders
     * started during a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // Owns the subscriptions in owned: only tests set the store paid.
    static class OwningStore extends BillingServiceStandIn {
        /**
         * Each entry is the JSON of one purchase. The list is read on every getPurchases call, so
         * an entry changed after one launch is what the next launch sees.
         */
        final ArrayList<String> owned = new ArrayList<>();

        OwningStore(Context context) {
            super(context);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
            if ("subs".equals(type)) {
                // Only the subscription query gets the list; a query for any other type keeps the
                // empty answer from the parent.
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
            }
            return bundle;
        }
    }

    private static OptionFragment fragment(MainActivity activity) {
        // MainActivity.onCreate added the fragment to this container.
        return (OptionFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String text(MainActivity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensUnpaidWithPerMonthPrices() {
        MainActivity activity = launch(new BillingServiceStandIn(app)).get();
        // The monthly label divides by 1: 2490000 micros shows as 2.49. The six-month label
        // divides by 6: 11940000 micros gives 1.99. The yearly label divides by 12: 12000000
        // micros gives 1, with no trailing zeros.
        assertEquals("1 month 2.49 USD/month", text(activity, R.id.buyButton_1));
        assertEquals("6 months 1.99 USD/month", text(activity, R.id.buyButton_6));
        assertEquals("12 months 1 USD/month", text(activity, R.id.buyButton_12));
        // adsValue falls back to true when nothing is stored, so false here means the fragment
        // wrote false.
        assertFalse(adsValue(activity));
        // The flags follow the order of the 1-, 6- and 12-month products, as the annual case below
        // shows.
        assertEquals(Arrays.asList(false, false, false), fragment(activity).isAdsDisabled());
    }

    @Test
    public void onlyAnAutoRenewingSubscriptionSetsAdsValue() {
        OwningStore store = new OwningStore(app);
        // An owned annual subscription that does not renew sets the third flag but leaves the
        // stored value false. Only the renewing monthly purchase on the next launch turns it true.
        store.owned.add("{\"productId\":\"annual_premium\",\"purchaseToken\":\"t\",\"autoRenewing\":false}");
        MainActivity activity = launch(store).get();
        assertEquals(Arrays.asList(false, false, true), fragment(activity).isAdsDisabled());
        assertFalse(adsValue(activity));
        store.owned.set(0, "{\"productId\":\"monthly_premium\",\"purchaseToken\":\"t\",\"autoRenewing\":true}");
        assertTrue(adsValue(launch(store).get()));
    }

    @Test
    public void eachButtonSubscribesToItsOwnProduct() {
        MainActivity activity = launch(new BillingServiceStandIn(app)).get();
        int[] buttons = {R.id.buyButton_1, R.id.buyButton_6, R.id.buyButton_12};
        String[] products = {"monthly_premium", "semi_annual_premium", "annual_premium"};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            // The click records an IntentSender request; send() fires the PendingIntent from
            // getBuyIntent, so its Intent becomes the next started activity and its extras name
            // the product and type.
            shadowOf(activity).getLastIntentSenderRequest().send();
            Intent purchase = shadowOf(app).getNextStartedActivity();
            assertEquals(products[i], purchase.getStringExtra("productId"));
            assertEquals("subs", purchase.getStringExtra("type"));
        }
    }

    @Test
    public void purchaseResultIsRefusedByTheLicenceKey() {
        MainActivity activity = launch(new BillingServiceStandIn(app)).get();
        activity.findViewById(R.id.buyButton_1).performClick();
        // The result passes through MainActivity.onActivityResult, which forwards it to the
        // fragment.
        activity.onActivityResult(32459, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"monthly_premium\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertTrue(ShadowLog.getLogsForTag("iabv3").stream().anyMatch(log -> log.msg.contains("signature")));
        // A fresh processor on the same application reports no subscription, so the refused
        // purchase was never recorded.
        assertFalse(BillingProcessor.newBillingProcessor(app, "", null).isSubscribed("monthly_premium"));
        // A result with another request code and no data must also be handled without throwing.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
    }

    @Test
    public void closingReleasesBilling() {
        launch(new BillingServiceStandIn(app)).destroy();
        // Destroying the activity releases exactly one service connection: the billing one.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // No store is bound here, and the test only requires that create and destroy do not throw.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
    }
}
