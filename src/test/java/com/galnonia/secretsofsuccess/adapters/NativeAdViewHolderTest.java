/*
 * Checks that the native ad view holder, built on a row inflated from native_ad_row_layout,
 * exposes that row's ad_view itself, and that every asset view the ad fills is found inside it.
 */
package com.galnonia.secretsofsuccess.adapters;

import android.view.LayoutInflater;
import android.view.View;

import com.galnonia.secretsofsuccess.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewHolderTest {

    @Test
    public void holderFindsTheAdViewAndItsAssetViewsInside() {
        // Inflated with no parent, since only the view tree is needed.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.native_ad_row_layout, null);
        UnifiedNativeAdView adView = new NativeAdViewHolder(row).getAdView();
        assertSame(row.findViewById(R.id.ad_view), adView);
        for (int id : new int[]{R.id.ad_media, R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action, R.id.ad_icon,
                R.id.ad_price, R.id.ad_stars, R.id.ad_store, R.id.ad_advertiser})
            assertNotNull(adView.findViewById(id));
    }
}
