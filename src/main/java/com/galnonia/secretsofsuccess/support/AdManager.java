/*
 * Runs the app's AdMob ads entirely through static state: a medium-rectangle banner preloaded for
 * exit, adaptive or leaderboard banners placed into a given container, an interstitial gated by a
 * click counter, and a rewarded video. Callers set the enable flags and clickThreshold, then call
 * incrementUserClicks on user actions. showInterstitialAds checks the gate, shows a loaded ad or
 * starts a load, and finishes the activity on a back press unless an ad is about to show. Ad
 * listeners write the loaded, ready and failure fields that later calls read, and releaseAds drops
 * the ad objects.
 */
package com.galnonia.secretsofsuccess.support;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.galnonia.secretsofsuccess.R;

public class AdManager {

    /**
     * Static single instances shared by every caller; each load method replaces the one it owns,
     * and releaseAds clears all three.
     */
    public static InterstitialAd interstitialAd;
    public static RewardedVideoAd rewardedVideoAd;
    public static AdView exitBannerAd;


    /**
     * No value is assigned here, so all three start false and ads stay off until a caller sets
     * them. adsEnabled gates the banners and the rewarded video, and the rewarded video also needs
     * rewardedAdsEnabled. The interstitial path checks only interstitialEnabled.
     */
    public static boolean adsEnabled;
    public static boolean rewardedAdsEnabled;
    public static boolean interstitialEnabled;

    /**
     * Once a rewarded video closes, rewards, completes or fails to load, the listener sets this to
     * true. Nothing here sets it back, so loadRewardedAd and showRewardedAds stop doing anything
     * after that.
     */
    public static boolean rewardedVideoAdShown = false;
    public static boolean rewardedVideoLoaded = false;
    public static boolean exitAdLoaded = false;
    public static boolean interstitialReady = false;
    public static boolean interstitialShowing = false;

    public static int downloadCount = 0;
    /** Image quotes load their HD copies, found under hdServerPath. */
    public static boolean hdImagesEnabled = false;
    public static String hdServerPath = "hd";
    public static boolean useDecryption;

    public static long lastAdTimestamp = 0;

    /**
     * shouldShowInterstitial needs userClicks to be strictly greater than clickThreshold. With a
     * threshold of 3, clicks one to three keep the gate shut and the fourth opens it. Queuing an
     * interstitial or finishing a rewarded video sets the count back to zero.
     */
    public static long clickThreshold;
    public static int userClicks = 0;

    /**
     * The interstitial listener counts each load failure and zeroes the count on a successful
     * load. Once adFailCount reaches 4, showInterstitialAds stops showing or requesting ads, and
     * showLoadedInterstitial stops retrying.
     */
    static int maxAdFailures = 4;
    static int adFailCount = 0;


    /**
     * Nulls the interstitial and rewarded references, and destroys the exit banner before dropping
     * it. The loaded, ready and shown flags keep their values.
     */
    public static void releaseAds() {
        try {
            if (interstitialAd != null) {
                interstitialAd = null;
            }
            if (rewardedVideoAd != null) {
                rewardedVideoAd = null;
            }
            if (exitBannerAd != null) {
                exitBannerAd.destroy();
                exitBannerAd = null;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

    }

    /**
     * Builds a new medium-rectangle AdView and requests an ad for it. The listener writes the
     * outcome into exitAdLoaded once it fires.
     */
    public static void loadExitBannerAd(final Activity context) {
        try {
            if (!adsEnabled)
                return;
            AppUtils.logDebug("loadExitBottomSheetAd");
            exitBannerAd = new AdView(context);
            exitBannerAd.setAdUnitId(context.getResources().getString(R.string.banner_ad_unit_id));
            exitBannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            exitBannerAd.loadAd(adRequest);
            exitBannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AppUtils.logDebug("loadExitBottom: Admob onAdLoaded: " + errorCode);
                    exitAdLoaded = false;
                }

                @Override
                public void onAdLoaded() {
                    AppUtils.logDebug("loadExitBottom: Admob onAdLoaded");
                    exitAdLoaded = true;
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Converts the screen width from pixels to density-independent pixels for the anchored
     * adaptive size. For example, 1080 px at density 2.625 gives 411 dp. On any exception it
     * returns null, and showBannerAd then stops before loading.
     */
    public static AdSize getAdSize(Activity context) {
        try {
            Display display = context.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int) (widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }


    public static boolean shouldShowInterstitial() {
        boolean isShowInterstitialAd = interstitialEnabled && userClicks > clickThreshold;
        AppUtils.logDebug("isShowInterstitialAd:" + isShowInterstitialAd);
        return isShowInterstitialAd;
    }

    /**
     * Requests a new rewarded video only when all three flags allow it and no video is loaded yet.
     * The listener is attached before loadAd, so the loaded and failure callbacks update this
     * class's flags.
     */
    public static void loadRewardedAd(Context context) {

        try {

            AppUtils.logDebug("loadRewardedVideoAd isRewardedVideoAdShown:" + rewardedVideoAdShown);
            if (rewardedAdsEnabled && !rewardedVideoAdShown && adsEnabled) {
                if (!rewardedVideoLoaded) {
                    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
                    setRewardedAdListener();
                    rewardedVideoAd.loadAd(context.getString(R.string.rewarded_ad_id), new AdRequest.Builder().build());
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

    }

    /**
     * Creates the interstitial and attaches its listener but requests no ad. The first request
     * comes later, for example from the else branch of showInterstitialAds on its next call.
     */
    public static void loadInterstitialAd(final Activity context) {

        try {

            if (!interstitialEnabled)
                return;
            AppUtils.logDebug("setAdmobInterstialAd+++++");
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_add_id));

            interstitialAd.setAdListener(new AdListener() {
                                                 @Override
                                                 public void onAdClosed() {
                                                     AppUtils.logDebug("Admob InterstialAd ad onAdClosed!");
                                                     // userClicks was reset when this ad was queued, so
                                                     // the reload runs only if clicks have passed
                                                     // clickThreshold again. Otherwise the next load
                                                     // waits for showInterstitialAds.
                                                     interstitialShowing = false;
                                                     interstitialReady = false;
                                                     if (shouldShowInterstitial()) {
                                                         interstitialAd.loadAd(new AdRequest.Builder().build());
                                                     }
                                                 }

                                                 @Override
                                                 public void onAdFailedToLoad(int errorCode) {
                                                     super.onAdFailedToLoad(errorCode);
                                                     AppUtils.logDebug("Admob InterstialAd ad onAdFailedToLoad: " + errorCode);
                                                     // Each failure counts toward maxAdFailures;
                                                     // onAdLoaded below sets the count back to zero.
                                                     adFailCount++;
                                                 }

                                                 @Override
                                                 public void onAdOpened() {
                                                     interstitialShowing = true;
                                                 }

                                                 @Override
                                                 public void onAdLoaded() {
                                                     super.onAdLoaded();
                                                     AppUtils.logDebug("Admob InterstialAd ad onAdLoaded!");
                                                     adFailCount = 0;
                                                     interstitialReady = true;
                                                 }
                                             }
            );


        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    /**
     * Binds callbacks to whatever rewardedVideoAd holds at this moment, and does nothing when it
     * is null. Because of that, loadRewardedAd assigns the instance first and calls this second.
     */
    public static void setRewardedAdListener() {

        try {

            if (rewardedVideoAd != null) {
                AppUtils.logDebug("setRewaredeAdListener++++");
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {


                    @Override
                    public void onRewardedVideoAdLoaded() {
                        AppUtils.logDebug("onRewardedVideoAdLoaded++++");
                        rewardedVideoLoaded = true;
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        AppUtils.logDebug("onRewardedVideoAdOpened++++");
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        AppUtils.logDebug("onRewardedVideoStarted++++");
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        AppUtils.logDebug("onRewardedVideoAdClosed++++");

                        // Closing, being rewarded and completing all mark the video as used and
                        // reset the click count, so the interstitial gate counts from zero again.
                        rewardedVideoAdShown = true;
                        rewardedVideoLoaded = false;
                        resetUserClicks();


                    }

                    @Override
                    public void onRewarded(RewardItem reward) {
                        AppUtils.logDebug("onRewarded++++" + reward.getAmount());
                        resetUserClicks();
                        rewardedVideoAdShown = true;
                        rewardedVideoLoaded = false;
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        AppUtils.logDebug("onRewardedVideoAdLeftApplication++++");
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        AppUtils.logDebug("onRewardedVideoAdFailedToLoad: " + errorCode);
                        // A failed load also counts as shown, so after one failure the rewarded
                        // path stays off for good.
                        rewardedVideoAdShown = true;
                        rewardedVideoLoaded = false;
                    }


                    @Override
                    public void onRewardedVideoCompleted() {
                        AppUtils.logDebug("onRewardedVideoCompleted++++");
                        rewardedVideoAdShown = true;
                        rewardedVideoLoaded = false;
                        resetUserClicks();
                    }


                });
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

    }


    /**
     * Puts adView into adContainer and then sizes it: tablets get a fixed leaderboard and phones
     * get the adaptive width from getAdSize. The listener makes the container visible when an ad
     * loads and invisible when loading fails.
     */
    public static void showBannerAd(Activity context, FrameLayout adContainer, AdView adView) {
        try {
            final String TAG = "AdmobBanner";
            AppUtils.logDebug("showAdmobBannerAd++++++++");
            AdSize adSize;

            if (!adsEnabled)
                return;

            // Leaves the container untouched when there is no network or no view to place.
            if (!AppUtils.isNetworkAvailable(context) || adView == null)
                return;

            adView.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
            adContainer.removeAllViews();
            adContainer.addView(adView);
            AdRequest adRequest1 = new AdRequest.Builder().build();
            if (AppUtils.isTablet(context))
                adSize = AdSize.LEADERBOARD;
            else {
                adSize = getAdSize(context);
            }



            if (adSize == null)
                return;

            adView.setAdSize(adSize);

            adView.loadAd(adRequest1);

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    AppUtils.logDebug(TAG + " onAdClosed!");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adContainer.setVisibility(View.INVISIBLE);
                    AppUtils.logDebug(TAG + " onAdFailedToLoad: " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                    AppUtils.logDebug(TAG + " onAdLoaded");
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * When an ad is loaded, it resets the click counter at once and shows the ad one second later.
     * In that case the activity is not finished, even for a back press. Otherwise it finishes on a
     * back press and asks for a new ad while failures stay under the limit. new Handler() binds to
     * the calling thread's looper, so this must run on a looper thread such as the UI thread.
     */
    public static void showLoadedInterstitial(final Activity context, final boolean isBackPressed) {
        try {
            AppUtils.logDebug("showAdmobInterestialAd+++++");
            if (!interstitialEnabled) {
                if (isBackPressed)
                    context.finish();
                return;
            }
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                resetUserClicks();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The reference is checked again because releaseAds may clear it during
                        // the one-second wait.
                        if (interstitialAd != null)
                            interstitialAd.show();
                    }
                }, 1000);

            } else {

                if (isBackPressed)
                    context.finish();

                if (adFailCount < maxAdFailures && interstitialAd != null) {
                    AppUtils.logDebug("showAdmobInterestialAd loadAD");
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static void resetUserClicks(){
        userClicks = 0;
        AppUtils.logDebug("resetUserClicks:" + userClicks);
    }

    public static void incrementUserClicks(){
        userClicks++;
        AppUtils.logDebug("updateUserClicks:" + userClicks);
    }

    public static void showInterstitialAds(final Activity context, final boolean isBackPressed) {

        try {
            AppUtils.logDebug("showInterestialAds isBackPressed: " + isBackPressed);
            AppUtils.logDebug("showInterestialAds noOfTries Ad fails: " + adFailCount);
            if (!interstitialEnabled) {
                if (isBackPressed)
                    context.finish();
                return;
            }

            // For example, with clickThreshold 3 and userClicks 4, show is true. The method then
            // goes on if adFailCount is below 4; otherwise it only finishes on a back press.
            final boolean show = shouldShowInterstitial();

            if ((show && !(adFailCount >= maxAdFailures)) && interstitialEnabled) {
                if (interstitialAd != null)
                    AppUtils.logDebug("showInterestialAds mInterstitialAd: " + interstitialAd.isLoaded());
                // Inside this branch show is already true, so this check returns only when the
                // network is unavailable.
                if (!show || !AppUtils.isNetworkAvailable(context)) {
                    if (isBackPressed)
                        context.finish();
                    return;
                }

                if ((interstitialAd != null && interstitialAd.isLoaded())) {
                    showLoadedInterstitial(context, isBackPressed);
                } else if (interstitialAd == null) {
                    loadInterstitialAd(context);
                    if (isBackPressed)
                        context.finish();
                } else {

                    if (adFailCount < maxAdFailures) {
                        AppUtils.logDebug("showAdmobInterestialAd loadAD+++");
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        if (isBackPressed)
                            context.finish();
                    }

                }
            } else {
                if (isBackPressed)
                    context.finish();
            }


        } catch (Exception e) {
            AppUtils.logException(e);
        }

    }

    /**
     * Shows a loaded video if there is one. If none is ready, it asks loadRewardedAd to fetch one,
     * and the user sees nothing until a later call finds the video loaded.
     */
    public static void showRewardedAds(Context context) {

        try {
            AppUtils.logDebug("showRewardedAds++++");
            if (rewardedVideoAdShown || !adsEnabled || !rewardedAdsEnabled)
                return;

            if (rewardedVideoAd != null)
                AppUtils.logDebug("mRewardedVideoAd isLoaded++++" + rewardedVideoAd.isLoaded());

            if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
            } else {
                loadRewardedAd(context);
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
