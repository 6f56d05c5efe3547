package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK (not served): shows no ad; it counts as loaded once a request was
 * loaded, so the app's own rules for showing it run.
 */
public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // Loads instantly; SDK loads asynchronously.
        loaded = request != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
    }
}
