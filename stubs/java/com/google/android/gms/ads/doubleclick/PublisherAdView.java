package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the ad SDK (not served): an empty banner view that loads nothing.
 */
public class PublisherAdView extends View {

    public PublisherAdView(Context context) {
        super(context);
    }

    // no ad, so it takes no room
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    /**
     * SDK fetches an ad; this does nothing.
     */
    public void loadAd(PublisherAdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
