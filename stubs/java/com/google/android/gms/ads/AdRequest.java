package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK (not served): a request that asks no network for anything.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
