package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for the ad SDK (not served): a banner request that asks no network for anything.
 */
public class PublisherAdRequest {

    public static class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
