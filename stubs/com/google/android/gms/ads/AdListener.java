// Stand-in for Google's mobile ads SDK (not served here): ad events, ignored unless overridden.
package com.google.android.gms.ads;

/**
 * The library's listener also has load, load-failure and open events.
 */
public class AdListener {

    public void onAdClosed() {
    }
}
