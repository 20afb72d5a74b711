// Stand-in for the Google Mobile Ads SDK: what a rewarded video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
