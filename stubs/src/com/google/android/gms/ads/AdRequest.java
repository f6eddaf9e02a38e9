/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no public registry
 * serves. There is no ad network here: only the members the app calls, and loads never fill.
 */
package com.google.android.gms.ads;

/** An ad request; the stand-in carries no targeting. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
