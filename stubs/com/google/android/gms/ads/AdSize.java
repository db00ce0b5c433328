// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. It holds only what the app calls.
package com.google.android.gms.ads;

public final class AdSize {
    /** The banner size the app asks for. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
