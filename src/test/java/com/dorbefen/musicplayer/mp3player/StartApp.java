/*
 * Test helpers, plus a runnable test that prints the start screen. launch gives the store three
 * subscriptions, routes the app's bindService to it, and builds MainActivity through setup.
 * adsValue reads back the flag the fragment stores.
 */
package com.dorbefen.musicplayer.mp3player;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.widget.Button;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The start, in Robolectric with the billing stand-in bound: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{

    static ActivityController<MainActivity> launch(BillingServiceStandIn store) {
        // Prices are in micros: 2490000 is 2.49 USD for one month, and 11940000 is 11.94 USD for
        // six months.
        store.addSubscription("monthly_premium", 2490000, "USD");
        store.addSubscription("semi_annual_premium", 11940000, "USD");
        store.addSubscription("annual_premium", 12000000, "USD");
        // A bind to this component connects to the store, so the billing library's calls reach it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        // Runs the library's AsyncTask in place; setup() idles the main looper until billing is ready.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup runs create, start and resume, and makes the activity visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static boolean adsValue(Context context) {
        // The preferences file and the key share one name. The default is true when nothing has
        // been written.
        String key = context.getString(R.string.ads_value);
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    @Test
    public void start() {
        MainActivity activity = launch(new BillingServiceStandIn(RuntimeEnvironment.getApplication())).get();
        for (int id : new int[] {R.id.buyButton_1, R.id.buyButton_6, R.id.buyButton_12}) {
            System.out.println(((Button) activity.findViewById(id)).getText());
        }
        System.out.println("ads_value " + adsValue(activity));
    }
}
