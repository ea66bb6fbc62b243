// Stand-in for Google's mobile ads SDK (not served here): an ad request carries nothing.
package com.google.android.gms.ads;

/**
 * The library builds requests through AdRequest.Builder.
 */
public class AdRequest {
}
