/*
 * Looks up the NativeAdView once per holder and registers each of its child asset views, so
 * binding code only fills them in; getAdView hands that view out.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;

/** A grid row holding a native ad; its asset views are registered with the ad view. */
public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {

    private final NativeAdView adView;

    public UnifiedNativeAdViewHolder(View view) {
        super(view);
        // The row layout must contain this id, otherwise findViewById returns null and the next
        // line fails.
        adView = view.findViewById(R.id.ad_view);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
    }

    public NativeAdView getAdView() {
        return adView;
    }
}
