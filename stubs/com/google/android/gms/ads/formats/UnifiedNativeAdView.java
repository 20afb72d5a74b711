// Stand-in for the Google Mobile Ads SDK: the container of a native ad, holding the views of its assets.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View mediaView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View priceView;
    private View starRatingView;
    private View storeView;
    private View advertiserView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each setter only stores its view and nothing reads it back, whereas the SDK's class also
     * offers a getter for every asset view.
     */
    public void setMediaView(View view) { mediaView = view; }
    public void setHeadlineView(View view) { headlineView = view; }
    public void setBodyView(View view) { bodyView = view; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public void setIconView(View view) { iconView = view; }
    public void setPriceView(View view) { priceView = view; }
    public void setStarRatingView(View view) { starRatingView = view; }
    public void setStoreView(View view) { storeView = view; }
    public void setAdvertiserView(View view) { advertiserView = view; }

}
