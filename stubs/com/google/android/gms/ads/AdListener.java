// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. It holds only what the app calls.
package com.google.android.gms.ads;

/**
 * Ad callbacks, each empty until overridden: a() loaded, c() closed, b(), d() and e() the user's
 * clicks, onAdFailedToLoad(int) a load that failed.
 */
public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
