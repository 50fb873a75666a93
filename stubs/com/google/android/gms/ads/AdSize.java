// Stand-in for the ads SDK: the banner size is only a marker.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * The SDK's SMART_BANNER carries full-width, auto-height dimensions; this one carries none.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
