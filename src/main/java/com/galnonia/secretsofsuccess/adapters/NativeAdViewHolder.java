/*
 * Prepares a native-ad row for the ad SDK: the constructor finds the UnifiedNativeAdView in the
 * inflated row and registers its child views as the slot for each ad asset, so whatever fills the
 * ad later through getAdView finds every slot already set.
 */
package com.galnonia.secretsofsuccess.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galnonia.secretsofsuccess.R;

// A view holder to hold native ads
public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    private UnifiedNativeAdView adView;

    NativeAdViewHolder(View view) {
        super(view);
        // The row layout must contain R.id.ad_view; if it does not, adView is null and the next
        // line throws.
        adView = view.findViewById(R.id.ad_view);
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
