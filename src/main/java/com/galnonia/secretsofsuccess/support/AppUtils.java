/*
 * Gathers static helpers that the app's screens share: view effects, toasts and snackbars, loading
 * dialogs, asset loading, text measures, store, mail and share intents, and analytics logging. The
 * methods keep no state between calls; getImageUrl reads the public imageServerUrl field to build
 * file addresses under the bundled asset folder. Many helpers catch exceptions and pass them to
 * logException, which writes them to the Android error log, so the caller gets a fallback value
 * instead of a crash. Screens pair showProgressDialog with dismissDialog, and onFavouriteAdded is
 * one such closing step.
 */
package com.galnonia.secretsofsuccess.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AppUtils {

    public static String encodedKey = "Z3ZhcHBzZ3ZhcHBzMTIzNA==";

    /** Delay before a screen dismisses its loading dialog after a load. */
    public static long delayMillis = 500;

    /** Base URL of the image quotes: the copies the app ships in its assets. */
    public static String imageServerUrl = "file:///android_asset/image_quotes/";

    public static void bounceView(Context context, View view) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.bounce);
        // The animation resource's own interpolator is replaced with an ElasticInterpolator before
        // the view starts it.
        anim.setInterpolator(new ElasticInterpolator(0.05, 20));
        view.startAnimation(anim);

    }

    public static void vibrateIfEnabled(Context context) {
        try {
            // Vibration is on by default, since an unset preference reads as true. The 30 ms buzz
            // runs only when it is on, and any exception while reading the preference or vibrating
            // is logged and ignored.
            boolean isVibrateEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_vibrate), true);
            if (isVibrateEnabled)
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Debug messages are dropped here; only logException writes to the log.
     */
    public static void logDebug(String s) {
    }

    public static void logException(Exception e) {
        Log.e("Secrets of Success", "Exception: ", e);
    }


    /*Checks whether the given package is installed on the device.*/
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which turns the result into false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static int countWords(String input) {
        try {
            // Words are runs separated by whitespace, so "a  b" counts 2, but text that starts
            // with whitespace adds an empty first token, so " a b" counts 3. Null or empty text
            // gives 0.
            return input != null && !input.isEmpty() ? input.split("\\s+").length : 0;
        } catch (Exception e) {
            logException(e);
        }

        return 0;
    }


    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        try {
            // If the window token is gone, show() fails with BadTokenException; the dialog is
            // still configured and returned, just not on screen.
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            logException(e);
        }

        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window background is made transparent and the content replaced with the my_progress
        // layout; setting it after show() replaces the content the dialog builds when it first
        // shows.
        progressDialog.setContentView(R.layout.my_progress);
        return progressDialog;
    }

    public static int estimateReadingTime(String input) {

        try {
            boolean isValid = input != null && !input.isEmpty();
            if (isValid) {
                int word_count = countWords(input);
                logDebug("word_count: " + word_count);
                // All divisions are integer, so Math.round gets whole numbers: 350 words give 1*60
                // + 0 = 60, and 400 words give 60 + 50/5 = 70.
                return Math.round(word_count / 350) * 60 + Math.round((word_count % 350) / 5);
            }
        } catch (Exception e) {
            logException(e);
        }

        // Null or empty text, or any exception, yields 10.
        return 10;

    }


    public static Bitmap loadCategoryBackground(Context context, int catId) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        try {
            // Backgrounds are bundled as bg/category_<id>.jpg; a missing asset gives null, and so
            // does data that BitmapFactory cannot decode.
            InputStream istr = assetManager.open("bg/category_" + catId + ".jpg");
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap loadAssetImage(Context context, String catName, String ImageName) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        try {
            // Reads <catName>/<ImageName>.jpg from the assets, with the same null result on
            // failure.
            InputStream istr = assetManager.open(catName + "/" + ImageName + ".jpg");
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            bitmap = null;
        }
        return bitmap;
    }

    public static int getPaletteColor(int position) {
        int arr[] = {R.color.color11, R.color.color12, R.color.color13, R.color.color14, R.color.color15, R.color.color16,
                R.color.color17, R.color.color18, R.color.color19, R.color.color20, R.color.color21, R.color.color22, R.color.color23, R.color.color24, R.color.color25, R.color.color26, R.color.color27, R.color.color28};

        // Returns a colour resource id, not a colour value. The index wraps over the 18 entries,
        // so position 20 picks color13; position must not be negative, or the index is negative
        // and the lookup throws.
        return arr[position % arr.length];
    }

    public static GradientDrawable createGradientBackground(int pos, boolean random) {

        int position = pos;
        if (random) {
            Random rand = new Random();
            int maxN = GradientPalette.colors.length;
            // With random set, pos is ignored and any palette index may come out.
            position = rand.nextInt(maxN);
        }
        // Each palette entry must hold two colour strings joined by "@", the start colour first
        // and the end colour second.
        String[] gradientcolor = GradientPalette.colors[position % GradientPalette.colors.length].split("@");
        return GradientPalette.createGradient(gradientcolor[0], gradientcolor[1], GradientDrawable.Orientation.TL_BR);//change the orientation if req.
    }

    public static float getFontSize(int val) {

        try {
            // Rounds val down to a multiple of 5 and adds 15: 17 gives 3*5 + 15 = 30, and 0 to 4
            // give 15. The division is integer, so the float is always whole.
            return (val / 5) * 5 + 15;
        } catch (Exception e) {
            logException(e);
        }

        return 15;
    }

    public static String formatRating(int val) {

        try {
            // val / 10 drops the last digit and dividing by 10.0 adds one decimal: 47 gives 4,
            // then 0.4, printed "0.4"; 123 gives "1.2". String.format uses the default locale, so
            // the separator can be a comma.
            int voteCount = val / 10;
            float pointCount = voteCount / 10.0f;
            String points = String.format("%.1f", pointCount);
            return points;
        } catch (Exception e) {
            logException(e);
        }

        return "1.0";


    }

    public static Uri getAppIconUri(Context context, String iconName) {
        // The name is appended unchanged to the bundled app_icons folder.
        return Uri.parse("file:///android_asset/app_icons/" + iconName);
    }

    public static String timeAgo(String getTime) {
        String timeString = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date todayDate = new Date();
            // The current time goes through the same format and back, so both dates lose their
            // milliseconds and compare in whole seconds.
            String thisDate = sdf.format(todayDate);
            Date date = sdf.parse(getTime);
            Date date2 = sdf.parse(thisDate);

            long seconds = TimeUnit.MILLISECONDS.toSeconds(date2.getTime() - date.getTime());
            long minuts = TimeUnit.MILLISECONDS.toMinutes(date2.getTime() - date.getTime());
            long hours = TimeUnit.MILLISECONDS.toHours(date2.getTime() - date.getTime());
            long days = TimeUnit.MILLISECONDS.toDays(date2.getTime() - date.getTime());
            // Branches are tried in order: 90 minutes is 5400 s and 90 min, so it falls to hours
            // and reads "1 hours ago"; up to 24 full hours stay in hours, and 25 hours reads "1
            // days ago".
            if (seconds < 60) {
                timeString = String.valueOf(seconds) + " " + "seconds ago";
            } else if (minuts < 60 && minuts >= 1) {
                timeString = String.valueOf(minuts) + " " + "minutes ago";
            } else if (hours >= 1 && hours <= 24) {
                timeString = String.valueOf(hours) + " " + "hours ago";
            } else {
                timeString = String.valueOf(days) + " " + "days ago";
            }
        } catch (Exception e) {
            logException(e);
        }
        return timeString;

    }

    public static void dismissDialog(ProgressDialog progressDialog) {
        try {
            // A null dialog or one no longer showing is skipped.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    public static boolean containsId(int idTobeSearched) {
        boolean isContains = false;

        // A fixed set of 20 ids searched in order; any other value gives false.
        int[] idList = {7, 8, 9, 52, 53, 54, 73, 74, 76, 77, 79, 80, 81, 86, 87, 90, 91, 92, 93, 94};

        for (int element : idList) {
            if (idTobeSearched == element) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }


    public static boolean isNetworkAvailable(Context context) {

        boolean isConnected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
            isConnected = true;
        }

        return isConnected;

    }

    public static boolean isTablet(Context context) {
        // context must be an Activity, since the cast reads its window manager.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Pixels over dots per inch give the physical size: 1080x1920 at 480 dpi is 2.25 by 4
        // inches, about 4.6 diagonal, so not a tablet; 7 inches or more counts as one.
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        if (diagonalInches >= 7.0) {
            return true;
        } else {
            return false;
        }
    }

    public static void logAnalyticsEvent(FirebaseAnalytics firebaseAnalytics, String classname, String event, String key, String value) {

        try {
            Bundle bundle = new Bundle();
            // Every event carries the calling class under "ACTIVITY"; a key of "ACTIVITY"
            // overwrites it. A null analytics instance logs nothing.
            bundle.putString("ACTIVITY", classname);
            bundle.putString(key, value);
            if (firebaseAnalytics != null)
                firebaseAnalytics.logEvent(event, bundle);

        } catch (Exception e) {
            logException(e);
        }

    }

    public static void openDeveloperPage(Context context) {
        // The store app's market: link is tried first; if starting it throws, the web page opens
        // instead, and that second start is outside the try.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Sample Publisher\""));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Sample Publisher")));
            logException(e);
        }
    }

    public static void openPlayStoreListing(Context context, String pkgName) {
        // Same two-step launch as openDeveloperPage, but only ActivityNotFoundException triggers
        // the web fallback.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        try {
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            logException(e);
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));
        }
    }

    public static void sendFeedbackEmail(Context context) {

        try {

            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String email = context.getResources().getString(R.string.email_developer);
            String subject = "Feedback for " + context.getResources().getString(R.string.app_name);
            // The leading blank lines leave room for the user's text above the device details.
            String body = "\n\n\n\n----------------------------------" +
                    "\nPlease keep the following information:" +
                    "\n----------------------------------" +
                    "\n App Version: " + appVersion +
                    "\n OS version: " + android.os.Build.VERSION.RELEASE +
                    "\n Device Brand: " + android.os.Build.BRAND +
                    "\n Device Model: " + android.os.Build.MODEL +
                    "\n Device Manufacturer: " + android.os.Build.MANUFACTURER;

            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            // The mailto selector limits the chooser to apps that handle email, while the
            // ACTION_SEND intent carries the address, subject and body.
            emailIntent.setSelector(selectorIntent);

            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));

        } catch (Exception e) {
            // Any failure, including a missing package info, shows the generic error toast and is
            // logged.
            showStyledToast(context, context.getString(R.string.error_msg), Toast.LENGTH_LONG);
            logException(e);

        }


    }

    public static String convertHtmlBreaks(String data) {
        String dataWithoutHtmlBreaks = "";
        if (data != null) {
            // Matching is case-sensitive, so only these four spellings of the break tag become
            // newlines; null input returns an empty string.
            dataWithoutHtmlBreaks = data
                    .replaceAll("(<br />)","\n")
                    .replaceAll("(<br/>)", "\n")
                    .replaceAll("(<br>)", "\n")
                    .replaceAll("(<br >)", "\n")
            ;
        }
        return dataWithoutHtmlBreaks;
    }

    public static void setTransparentStatusBar(Activity mActivity) {
        // Runs only on API 21 and up, where setStatusBarColor exists.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status bar colour to take effect,
        // and the gradient set as window background shows through the transparent bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = mActivity.getWindow();
            Drawable background = mActivity.getResources().getDrawable(R.drawable.gradient_theme);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mActivity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    public static void shareApp(Context context) {
        try {

            // The waiting toast appears before the chooser opens.
            showStyledToast(context, context.getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);

            String SHARING_SUBJECT = context.getString(R.string.app_name) + " App in town!";
            // The store link is built from the running app's package name.
            String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=" + context.getPackageName();

            String SOCIAL_MEDIA_SHARING_TEXT = "Hi! Take a look at this amazing app " + context.getResources().getString(R.string.app_name) + ". It's a great app and Its free!! " +
                    "You should get it too.\n\n" + GOOGLE_PLAY_URL;

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, SHARING_SUBJECT);
            i.putExtra(Intent.EXTRA_TEXT, SOCIAL_MEDIA_SHARING_TEXT);

            context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.share_via)));

        } catch (Exception e) {
            showStyledToast(context, context.getString(R.string.error_msg), Toast.LENGTH_LONG);
            logException(e);
        }
    }


    public static void showStyledToast(Context context, String msg, int duration) {

        Toast toast = Toast.makeText(context, msg, duration);
        View view = toast.getView();

//Gets the TextView from the Toast so it can be edited
        TextView text = view.findViewById(android.R.id.message);

        // The toast's message view gets the app's custom font before it shows; duration goes
        // straight to makeText.
        Typeface typeface = ResourcesCompat.getFont(context, R.font.custom);
        text.setTypeface(typeface);


        toast.show();
    }

    /** Hides the soft keyboard if a view of the activity holds the focus. */
    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Path, in the app's storage bucket, of the image of the success story with this id. */
    public static String getStoryImagePath(int storyId) {
        // Story 12 gives "success_stories/12.png".
        return "success_stories/" + storyId + ".png";
    }

    /** Shows msg in a snackbar on root, above anchor when one is given. */
    public static void showSnackbar(View root, View anchor, String msg, int duration) {
        try {
            Snackbar snackbar = Snackbar.make(root, msg, duration);
            if (anchor != null)
                snackbar.setAnchorView(anchor);
            snackbar.show();
        } catch (Exception e) {
            logException(e);
        }
    }

    /** The path part that selects the HD copies under the image server's base URL. */
    public static String getHdSuffix(String hdServerPath) {
        // "hd" gives "hd/".
        return hdServerPath + "/";
    }

    /** URL of an image quote's file, under hdSuffix when it is not empty. */
    public static String getImageUrl(String fileName, String hdSuffix) {
        return imageServerUrl + hdSuffix + fileName;
    }

    /** Downloads take the HD copy of the file. */
    public static String getDownloadUrl(String fileName) {
        // The HD folder name is read from AdManager.hdServerPath at each call.
        return getImageUrl(fileName, getHdSuffix(AdManager.hdServerPath));
    }

    /** Runs after a favourite is stored: closes the screen's loading dialog if it still shows. */
    public static void onFavouriteAdded(Activity activity, DataManager dataManager, ProgressDialog progressDialog, FirebaseAnalytics analytics) {
        dismissDialog(progressDialog);
    }
}
