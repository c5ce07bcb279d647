/*
 * Shows three subscription buttons for one, six and twelve months and starts a Google Play
 * purchase for the one tapped, through the anjlab BillingProcessor. When billing finishes
 * initializing, setPremiumCurrencyAndIsAdsDisabled reads the owned subscriptions and stores under
 * the ads_value key whether any of them auto-renews. It also labels each button with a per-month
 * price. The processor is created in onCreateView and released in onDestroy, and it receives
 * purchase results only because onActivityResult forwards them. The transaction detail fields are
 * filled by that load and read later by isAdsDisabled.
 */
package com.dorbefen.musicplayer.mp3player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionFragment extends Fragment
{

    Button button_1;
    Button button_6;
    Button button_12;


    /**
     * These stay null until billing initializes; isAdsDisabled reads them.
     */
    TransactionDetails transactionDetails_month;
    TransactionDetails transactionDetails_semi_annually;
    TransactionDetails transactionDetails_annual;
    View view;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private Boolean adsNewValue;

    /**
     * The click handlers and lookups below use these same product ids as separate literals.
     */
    private ArrayList<String> subsList = new ArrayList<>(Arrays.asList(
            "monthly_premium",
            "semi_annual_premium",
            "annual_premium"
    ));
    //1ヶ月、6ヶ月、12ヶ月


    private BillingProcessor bp;


    private Boolean premium_month = null;
    private Boolean premium_semi_annually = null;
    private Boolean premium_annual = null;

    private Boolean adsDefaultValue = false;
    /**
     * These start false, so a subscription with no transaction details counts as not premium; only
     * a found subscription overwrites its flag.
     */
    private Boolean isPremium_month = false;
    private Boolean isPremium_semi_annual = false;
    private Boolean isPremium_annual = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences file and the key inside it share the same string resource.
        sharedPref = getActivity().getSharedPreferences(getString(R.string.ads_value), Context.MODE_PRIVATE);
        // The default is false when the key has never been written.
        adsNewValue = sharedPref.getBoolean(getString(R.string.ads_value), adsDefaultValue);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_option, container, false);

        // The handler acts only on initialization, so prices and the stored flag refresh when
        // billing becomes ready, not right after a purchase.
        bp = new BillingProcessor(
                getActivity(),
                "YOUR_BILLING_LICENSE_KEY",
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

                    }

                    @Override
                    public void onPurchaseHistoryRestored() {

                    }

                    @Override
                    public void onBillingError(int errorCode, @Nullable Throwable error) {

                    }

                    @Override
                    public void onBillingInitialized() {
                        // This runs once the billing service is connected, so the lookups inside
                        // have data to return.
                        setPremiumCurrencyAndIsAdsDisabled();
                    }
                }
        );

        //変数
        button_1 = view.findViewById(R.id.buyButton_1);
        button_6 = view.findViewById(R.id.buyButton_6);
        button_12 = view.findViewById(R.id.buyButton_12);

        //イベント
        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase result comes back through onActivityResult, which must hand it to
                // bp.
                bp.subscribe(getActivity(), "monthly_premium");
            }
        });
        button_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bp.subscribe(getActivity(), "semi_annual_premium");
            }
        });
        button_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bp.subscribe(getActivity(), "annual_premium");
            }
        });


        return view;
    }

    public void setPremiumCurrencyAndIsAdsDisabled() {
        // This refreshes the local cache of owned purchases, so the transaction lookups below
        // reflect current ownership.
        bp.loadOwnedPurchasesFromGoogle();

        SkuDetails skuDetails1 = bp.getSubscriptionListingDetails("monthly_premium");
        SkuDetails skuDetails6 = bp.getSubscriptionListingDetails("semi_annual_premium");
        SkuDetails skuDetails12 = bp.getSubscriptionListingDetails("annual_premium");

        transactionDetails_month = bp.getSubscriptionTransactionDetails("monthly_premium");
        transactionDetails_semi_annually = bp.getSubscriptionTransactionDetails("semi_annual_premium");
        transactionDetails_annual = bp.getSubscriptionTransactionDetails("annual_premium");

        Boolean isValid_premium_month = isValid(transactionDetails_month);
        Boolean isValid_premium_semi_annually = isValid(transactionDetails_semi_annually);
        Boolean isValid_premium_annual = isValid(transactionDetails_annual);


        // autoRenewing is false for a cancelled subscription that is still in its paid period, so
        // such a subscription does not count here.
        if (isValid_premium_month) {
            isPremium_month = bp.getSubscriptionTransactionDetails("monthly_premium").purchaseInfo.purchaseData.autoRenewing;
        }
        if (isValid_premium_semi_annually) {
            isPremium_semi_annual = bp.getSubscriptionTransactionDetails("semi_annual_premium").purchaseInfo.purchaseData.autoRenewing;
        }
        if (isValid_premium_annual) {
            isPremium_annual = bp.getSubscriptionTransactionDetails("annual_premium").purchaseInfo.purchaseData.autoRenewing;
        }


        // Store whether any auto-renewing subscription is active
        if (!isPremium_month && !isPremium_semi_annual && !isPremium_annual) {
            // The stored value is true if at least one subscription auto-renews. Example: monthly
            // cancelled (false) and annual renewing (true) store true. commit writes synchronously
            // before the labels are set.
            editor = sharedPref.edit();
            editor.putBoolean(getString(R.string.ads_value), false);
            editor.commit();
        } else {
            editor = sharedPref.edit();
            editor.putBoolean(getString(R.string.ads_value), true);
            editor.commit();
        }

        // This pattern keeps at most two decimals and drops trailing zeros.
        DecimalFormat format = new DecimalFormat("#.##");

        // The monthly price is shown as is, without the decimal format.
        button_1.setText(getString(R.string.premium_1) + " " + skuDetails1.priceValue + " " + skuDetails1.currency + getString(R.string.premium_month));
        // The six and twelve month prices are divided into a per-month figure. Example: a
        // priceValue of 59.94 divided by 6 is 9.99, shown as "9.99"; 60.00 divided by 12 is 5.0,
        // shown as "5".
        button_6.setText(getString(R.string.premium_6) + " " + format.format(skuDetails6.priceValue / 6) + " " + skuDetails6.currency + getString(R.string.premium_month));
        button_12.setText(getString(R.string.premium_12) + " " + format.format(skuDetails12.priceValue / 12) + " " + skuDetails12.currency + getString(R.string.premium_month));


    }


    /**
     * This only checks that details exist; it looks at neither expiry nor renewal.
     */
    public boolean isValid(TransactionDetails transactionDetails) {
        return transactionDetails != null;
    }


    /**
     * Returns flags in the order month, semi-annual, annual, each true when details were found at
     * the last load. Before billing initializes, all three are false.
     */
    public List<Boolean> isAdsDisabled() {
        List<Boolean> isPremium = new ArrayList<>();//戻り値
        Boolean isValid_premium_month = isValid(transactionDetails_month);
        Boolean isValid_premium_semi_annually = isValid(transactionDetails_semi_annually);
        Boolean isValid_premium_annual = isValid(transactionDetails_annual);

        isPremium.add(isValid_premium_month);
        isPremium.add(isValid_premium_semi_annually);
        isPremium.add(isValid_premium_annual);

        return isPremium;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // bp is null when onCreateView never ran.
        if (bp != null) {
            bp.release();
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor consumes results from its own purchase flow; any other result goes to the
        // superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


}
