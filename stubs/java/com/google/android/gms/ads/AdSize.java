package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK (not served): the banner size constant.
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
