/*
 * Keeps one app-wide interstitial ad in a static field that SettingActivity reads.
 * loadInterstitial builds a fresh ad for the given unit id and starts loading it. Whenever that ad
 * fails to load or is closed, its listener calls loadInterstitial again with the inter_ad resource
 * id, which replaces the field with a new ad.
 */
package com.os11.controlcenterx.controlpanel;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.os11.controlcenterx.iphonecpforandroid.R;

class AdManager {
    /**
     * Null until loadInterstitial first runs; each call swaps in a new instance.
     */
    public static InterstitialAd interstitialAd;

    public static void loadInterstitial(String adId, final Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                AdManager.loadInterstitial(context.getResources().getString(R.string.inter_ad), context);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdManager.loadInterstitial(context.getResources().getString(R.string.inter_ad), context);
            }
        });
    }
}
