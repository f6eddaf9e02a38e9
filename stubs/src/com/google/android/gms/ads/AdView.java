/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no public registry
 * serves. There is no ad network here: only the members the app calls, and loads never fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
