/*
 * Stand-in for the ad service's listener (not the real library): callbacks that do nothing
 * unless overridden; the InterstitialAd stand-in never calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
