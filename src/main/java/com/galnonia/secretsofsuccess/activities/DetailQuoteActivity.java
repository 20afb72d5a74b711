/*
 * Shows one quote full-screen over a random asset background and lets the user move through the
 * static MainActivity.quotes list by swiping, with currentIndex as the position that the copy,
 * share, favourite and swipe code all read. onCreate calls readIntentData, which takes the quote's
 * id, text, flags and position from the launching intent and opens the repository and preferences.
 * It then calls initViews, which builds the screen, marks the quote read and wires the bottom
 * buttons and swipe listeners. onClick dispatches each bottom button to favourite toggling,
 * copying, sharing, saving, background change or font cycling, and counts each tap with AdManager.
 * Image share and save hide the button bar, draw quoteLayout into a JPEG and restore the bar. When
 * storage permission is missing they request it with codes 111 and 222, so
 * onRequestPermissionsResult can rerun the same action.
 */
package com.galnonia.secretsofsuccess.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.adapters.SwipeGestureListener;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

/**
 * Story detail view class
 * <ul>
 * <li>Take screenshot of the current story to it a jpg image and share it.</li>
 * <li>Supports swipe gesture to navigate previous and next story.</li>
 * <li>Bottom buttons in the view is defined as a linear layout</li>
 * <li>Maintains read and favourite flags.</li>
 * </ul>
 */

public class DetailQuoteActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Text view for the current quote; it gets its own swipe listener and a scrolling movement
     * method in initViews.
     */
    TextView storyContent = null;
    /**
     * Plain text of the shown quote: HTML is stripped in readIntentData and again in changeQuote
     * before display.
     */
    String storyDescription;
    /**
     * Read and favourite flags are kept as the strings "1" and "0" and compared with equals.
     */
    String storyRead;
    String storyFavourite;
    AppCompatImageButton favouriteButton, copyButton, shareButton, downloadButton,fontButton,paletteButton;
    /**
     * Position passed by the launching screen; it only seeds currentIndex, which then moves with
     * every swipe.
     */
    int storyPosition;
    /**
     * Index into MainActivity.quotes used by copy, text share, favourite and swipe code to find
     * the quote on screen.
     */
    int currentIndex;
    /**
     * Database key given to updateQuoteField; changeQuote replaces it with the id of the quote
     * swiped to.
     */
    String storyId;
    ProgressDialog progressDialog = null;
    RelativeLayout quoteLayout;
    /**
     * Created in readIntentData and closed and cleared in onDestroy.
     */
    private QuoteRepository dbHelper = null;
    private FirebaseAnalytics analytics;
    AppPreferences prefs = null;
    /**
     * Read once from preferences; changeQuote writes true to the preference but leaves this field
     * unchanged for the rest of the screen's life.
     */
    boolean swipeToastShown = false;
    private String tag = DetailQuoteActivity.class.getSimpleName();
    private FrameLayout adContainer;
    AdView adView;
    /**
     * Font asset names under the fonts folder; cycleFont walks them in order and wraps from the
     * last back to the first.
     */
    String[] fontFiles = {"alpha.ttf","anordighos.ttf","bebas.otf","blenda.otf","bungasa.ttf",
            "freshman.ttf","graduate.ttf","helvetican.ttf","herne.otf","insanibc.ttf",
      "kavon_font.ttf","magnolia.otf","nautilus.otf","play.ttf","porcelain.ttf","rochester.ttf",
            "raleway.ttf","sacramento.ttf","vigrand.ttf","yesteryear.ttf"};
    /**
     * Stays empty until cycleFont applies a font, so onDestroy only overwrites the saved font
     * preference after the user has cycled fonts.
     */
    String currentFontName="";
    /**
     * Font file read from preferences; initViews replaces it with the first list entry when the
     * saved name is not in fontFiles.
     */
    String fontStyle="";
    /**
     * Next list index that cycleFont applies, starting at 0 whatever font was restored, so the
     * first tap always shows the first file in the list.
     */
    int fontIndex=0;
    Typeface typeface=null;
    /**
     * Read comes first and write second; onRequestPermissionsResult relies on this order when it
     * checks grantResults.
     */
    public String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Button bar hidden while the quote layout is drawn into a bitmap, so the buttons do not
     * appear in saved or shared images.
     */
    LinearLayout bottomButtonsLayout=null;

    /**
     * On create initialize the views and therad to check permissions.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21 the content is laid out under the status bar, and the status bar colour gets
        // alpha 00, making it fully transparent so the background image shows through.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = findViewById(android.R.id.content);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.parseColor("#00FFFFFF"));
        }
        setContentView(R.layout.activity_detail_quote);
        // Must run before initViews, which needs the intent text, flags, the font preference, the
        // repository, preferences and the progress dialog set up here.
        readIntentData();
        initViews();

    }

    /**
     * Copy the story text to clipboard with HTML tags and formatting removed.
     * Also shows an alert (toast) that text copied.
     */

    private void copyQuoteToClipboard() {
        try {
            // Starts from the intent text; when the shared list has entries, the quote at
            // currentIndex wins, so a copy after swiping takes the swiped-to quote.
            String storyDescription = this.storyDescription;
            if(MainActivity.quotes!=null && MainActivity.quotes.size()>0) {
              storyDescription=((Quote) MainActivity.quotes.get(currentIndex)).getDescription();
            }
            // Html.fromHtml removes tags and decodes entities, so the clipboard gets only visible
            // text.
            storyDescription = Html.fromHtml(storyDescription).toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is empty; only the text matters to apps that paste it.
            ClipData clip = ClipData.newPlainText("", storyDescription);
            clipboard.setPrimaryClip(clip);
            AppUtils.showStyledToast(this,getString(R.string.copy_clipbaord_toast),Toast.LENGTH_SHORT);
        } catch (Exception e) {
            // Any failure, including a currentIndex outside the list, ends here with an error
            // toast instead of closing the screen.
            AppUtils.showStyledToast(this,getResources().getString(R.string.error_msg),Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Saves a screenshot of the quote layout to the public pictures folder and opens it.
     * Requests the storage permissions first if they are missing.
     */

    private void saveQuoteToGallery(){
        try {
            int writeExtStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readExtStoragePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            // If either read or write is missing, the method only asks for both; code 222 makes
            // onRequestPermissionsResult call this method again once both are granted.
            if (writeExtStoragePermission !=PackageManager.PERMISSION_GRANTED || readExtStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,storagePermissions,222);
                // A permission request also counts as a user action for ad throttling.
                AdManager.incrementUserClicks();

            }else {
                // The bar is hidden before drawing; each exit path below calls showBottomButtons
                // to bring it back.
                hideBottomButtons();
                String folderName=getResources().getString(R.string.folder_name);
                File savePath = null;
                // Images go to a subfolder of the public Pictures directory named by the
                // folder_name string, which is created on first use.
                savePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);

                if (!savePath.exists()) {
                    savePath.mkdirs();
                }

                Bitmap bitmap;

                // The bitmap has the layout's current size; if the layout has not been measured
                // yet, zero dimensions make createBitmap throw, which the outer catch logs.
                bitmap = Bitmap.createBitmap(quoteLayout.getWidth(), quoteLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Draws the layout with its current background, font and text; the hidden button
                // bar is skipped.
                quoteLayout.draw(canvas);

                File f = null;
                OutputStream out = null;

                try {
                    // The pattern yields year, month, day, an underscore and the time to the
                    // second, with .jpg added as a quoted literal; two saves in the same second
                    // get the same name, and the second overwrites the first.
                    f = new File(savePath, new SimpleDateFormat("yyyyMMdd_HHmmss'.jpg'").format(new Date()));
                    out = new FileOutputStream(f);
                    // JPEG drops the alpha channel, so any transparent pixels in the layout come
                    // out as an opaque colour in the file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out); // saving the Bitmap to a file as a JPEG with quality 90
                    out.flush();
                    out.close();
                    AppUtils.showStyledToast(getApplicationContext(),getResources().getString(R.string.saved_in_gallery_toast),Toast.LENGTH_LONG);
                    // The bar is restored before the scan, so it returns even if scanning or
                    // viewing the image fails.
                    showBottomButtons();
                    scanFileForGallery(f);
                } catch (final Exception e) {
                    AppUtils.logException(e);
                    showBottomButtons();
                    if (out != null)
                        out.close();
                }

            }
        }catch (Exception e){
            AppUtils.logException(e);
        }
    }

    /**
     * Sets a random background image for the current view.
     * Total 39 images available for random selection.
     */

    private void setRandomBackground() {
        try{
        Random rand = new Random();
        // nextInt(39) gives 0 to 38, and adding 1 shifts this to 1 to 39; for example 0 picks
        // "bg1" and 38 picks "bg39".
        int n = rand.nextInt(39) + 1;
        String photoName = "bg" + n;
        // AppUtils loads the named image from the backgrounds asset folder; the result becomes the
        // layout's background drawable.
        Bitmap bitmap = AppUtils.loadAssetImage(this,"backgrounds",photoName);
        BitmapDrawable drawable = new BitmapDrawable(
                getResources(), bitmap
        );
        quoteLayout.setBackgroundDrawable(drawable);
        }catch (Exception e){
            // Any failure, including a missing asset, falls back to a fixed drawable resource so
            // the screen still has a background.
            quoteLayout.setBackgroundResource(R.drawable.bg22);
            e.printStackTrace();
            AppUtils.logException(e);
        }
    }

    /**
     * Capture current story screenshot and share it to other apps
     * Image is stored with a fixed name to avoid multiple creation images.
     */

    private void shareQuoteImage() {
        // Declared outside the try so the IOException handler can close the stream if the write
        // fails partway.
        OutputStream out = null;
        //show a toast while the user waits
        try {
            // The waiting toast appears before the permission check, so it also shows when the
            // method only asks for permission.
            AppUtils.showStyledToast(this,getString(R.string.share_waiting_msg),Toast.LENGTH_SHORT);

            int writeExtStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readExtStoragePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            // Missing permission leads to a request with code 111; onRequestPermissionsResult maps
            // that code back to this method once both permissions are granted.
            if (writeExtStoragePermission !=PackageManager.PERMISSION_GRANTED || readExtStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,storagePermissions,111);
            }else {
                hideBottomButtons();
                String folderName=getResources().getString(R.string.folder_name);
                // This folder sits at the root of external storage, unlike the Pictures subfolder
                // used by saveQuoteToGallery.
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                        folderName);
                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }

                Bitmap bitmap = Bitmap.createBitmap(quoteLayout.getWidth(), quoteLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                quoteLayout.draw(canvas);

                // A fixed name means each share overwrites the previous image instead of adding a
                // new file.
                File file = new File(mediaStorageDir, "shared_image.jpg");
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out); // saving the Bitmap to a file as a JPEG with quality 90
                out.flush();
                out.close();
                showBottomButtons();
                // The authority is the package name plus ".fileprovider"; it must match a
                // FileProvider declared for the app, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider",file);
                //create a intent for the share application
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.folder_name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT,"");
                sharingIntent.putExtra(Intent.EXTRA_STREAM,uri);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_image)));
            }
        } catch (IOException io){
            AppUtils.logException(io);
            AppUtils.showStyledToast(this,getResources().getString(R.string.error_msg),Toast.LENGTH_LONG);
            showBottomButtons();
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Share story as plain text
     * Null or empty values is handled
     * HML tags and formattings are removed.
     */

    private void shareQuoteText() {
        try {
            AppUtils.showStyledToast(this,getString(R.string.share_waiting_msg),Toast.LENGTH_SHORT);
            //Sharing quote text with html tags removed
            String columnQuote= storyDescription;
            if(MainActivity.quotes!=null && MainActivity.quotes.size()>0 && MainActivity.quotes.get(currentIndex)!=null)
            {
                columnQuote=((Quote) MainActivity.quotes.get(currentIndex)).getDescription();
            }
            // Tags are stripped so the receiving app gets plain text.
            columnQuote = Html.fromHtml(columnQuote).toString();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,columnQuote);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
        }catch (Exception e){
            AppUtils.showStyledToast(this,getResources().getString(R.string.error_msg),Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * On click show the dialog for the options available while clicking the share plus icon
     * <ul>
     * <li>Share as text</li>
     * <li>Share as image</li>
     * </ul>
     */

    private void showShareDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Share as");
            // Item positions 0 and 1 are the "which" values in the switch, so reordering the
            // labels means reordering the cases.
            builder.setItems(new String[]{"Text", "Image"}, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            shareQuoteText();
                            break;
                        case 1:
                            shareQuoteImage();
                            break;
                    }
                }
            });
            builder.create().show();
        }catch (Exception e){
            AppUtils.logException(e);
        }
    }

    /**
     * Switches the story text to the next font in the list
     * and remembers the name of the font applied.
     */

    public void cycleFont(){
        try {
            // Loads the font at fontIndex before advancing, so the index always points at the next
            // font to apply.
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[fontIndex]);
            currentFontName = fontFiles[fontIndex];
            AppUtils.logDebug("changeFontStyle+++"+currentFontName);
            // With 20 entries, applying index 19 moves the index to 20, which is past the last
            // valid index, so it wraps to 0.
            fontIndex=fontIndex+1;
            if(fontIndex>fontFiles.length-1)
            {
                fontIndex=0;
            }
            // The text view is checked for null because this public method may run before
            // initViews has found it.
            if(storyContent!=null){
                storyContent.setTypeface(tf);
            }
        }catch (Exception e){
            // On failure the remembered name falls back to the first list entry, so onDestroy
            // saves a font that exists.
            currentFontName = fontFiles[0];
            AppUtils.showStyledToast(this,getResources().getString(R.string.error_msg),Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Check for permission , if not give will request for the runtime permissions.
     * If a rationale should be shown, a popup with a message explains the request first.
     * Returns true when the read storage permission is already granted.
     */

    public boolean checkReadStoragePermission(Context activity) {
        try {
            // Below API 23 storage permissions are granted at install, so no runtime check is
            // needed.
            if (Build.VERSION.SDK_INT < 23) {
                return true;
            }
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale is due, the dialog explains first and its
                // button makes the request; otherwise the request is made at once.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        (Activity) activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showStoragePermissionRationale("External storage", activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    // Uses code 111, the same as the image share, so granting here runs
                    // shareQuoteImage directly instead of reopening the share dialog.
                    ActivityCompat.requestPermissions((Activity) activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            111);
                }
                // Returns false so the caller does not open the share dialog while the request is
                // pending.
                return false;
            } else {
                return true;
            }
        } catch (Exception e){
            AppUtils.logException(e);
            // An exception returns true, so the share dialog still opens and the image path makes
            // its own permission check.
            return true;
        }
    }

    /**
     * Returns a text size for story as float values
     */

    public float getTextSize(String des) {
        // Null text gets a fixed middle size of 20.
        if(des==null)
        {
            return 20;
        }
        AppUtils.logDebug("getTextSize des: "+des.length());
        // Thresholds run from longest to shortest and the first match wins; 200 characters fails
        // the >210 test, passes >185 and gets 26. Text of 50 characters or fewer keeps 35, and 481
        // or more gets 17.
        float size=35;
        try {
            if(des!=null && des.length()>480) {
                size= 17;
            } else if(des!=null && des.length()>450) {
                size= 18;
            } else if(des!=null && des.length()>400) {
                size= 19;
            } else if(des!=null && des.length()>360) {
                size= 19;
            } else if(des!=null && des.length()>340) {
                size= 20;
            }else if(des!=null && des.length()>320) {
                size= 21;
            }
            else if(des!=null && des.length()>300) {
                size= 21;
            }else if(des!=null && des.length()>280) {
                size= 22;
            } else if(des!=null && des.length()>260) {
                size= 23;
            }else if(des!=null && des.length()>240) {
                size= 23;
            }else if(des!=null && des.length()>220){
                size= 24;
            }else if(des!=null && des.length()>210) {
                size= 25;
            }else if(des!=null && des.length()>185) {
                size= 26;
            }else if(des!=null && des.length()>160) {
                size= 27;
            }else if(des!=null && des.length()>140) {
                size= 28;
            }else if(des!=null && des.length()>110) {
                size= 28;
            }else if(des!=null && des.length()>90) {
                size= 29;
            }else if(des!=null && des.length()>70) {
                size= 30;
            }else if(des!=null && des.length()>50) {
                size= 31;
            }
        }catch (Exception e){
            AppUtils.showStyledToast(this,getResources().getString(R.string.error_msg),Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
        AppUtils.logDebug("getTextSize : "+size);
        // The value reaches TextView.setTextSize, which reads a single float as scaled pixels.
        return size;
    }

    /**
     * Before taking a screenshot of the story the bottom buttons are hidden
     */

    public void hideBottomButtons(){
        try{
            // INVISIBLE, not GONE, keeps the space the bar takes, and View.draw skips invisible
            // children, so the capture leaves the bar out.
            if(bottomButtonsLayout.getVisibility()== View.VISIBLE){
                bottomButtonsLayout.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            AppUtils.logException(e);
        }
    }
    /**
     * Read the intent parameters
     * Maintain preferences for toasts and font style
     */

    public void readIntentData(){
        try {
            // The dialog is dismissed at the end of initViews, or on failure here or there.
            progressDialog = AppUtils.showProgressDialog(this);
            // Ads load before views are set up; loadAds reads the FROM extra from the same intent.
            loadAds();
            Intent previousIntent = getIntent();
            // A missing position defaults to 0, the first quote in the shared list.
            storyPosition = previousIntent.getIntExtra("STORY_POS", 0);
            storyId = previousIntent.getStringExtra("STORY_ID");
            storyDescription = previousIntent.getStringExtra("STORY_DESCRIPTION");
            storyRead = previousIntent.getStringExtra("STORY_READ");
            storyFavourite = previousIntent.getStringExtra("STORY_FAVOURITE");
            dbHelper = new QuoteRepository(this);
            prefs = AppPreferences.getInstance(getApplicationContext());
            // Once the swipe hint has been marked shown, initViews skips it on later visits.
            swipeToastShown = prefs.getBoolean("KEY_SWIPE_QUOTE_TOAST", false);
            // With no saved font, raleway.ttf is used, which is one of the fontFiles entries.
            fontStyle = prefs.getString("DETAIL_FONT_STYLE", "raleway.ttf");
            currentIndex=storyPosition;
            analytics = FirebaseAnalytics.getInstance(this);
            // A null or empty extra becomes an empty string, so initViews and getTextSize get
            // non-null text; any other text is stripped of HTML.
            storyDescription = storyDescription != null && storyDescription.length() > 0 ? Html.fromHtml(storyDescription).toString() : "";
        }catch (Exception e){
            AppUtils.showStyledToast(this,getResources().getString(R.string.error_msg),Toast.LENGTH_LONG);
            AppUtils.logException(e);
            // On failure the dialog is closed here because initViews may not reach its own
            // dismiss.
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Assign view to its components
     * Sets the view that works to show the story with scroll can swipe.
     * Also takes care of button Listeners
     * Initializes the layout views with background images and others.
     * Requests the write storage permission after a short delay.
     */

    public void initViews() {
        try {
            quoteLayout = findViewById(R.id.quoteDetailRelativelayoutid);
            bottomButtonsLayout=findViewById(R.id.bottom_buttons_layout);
            // Runs after quoteLayout is found because the background is set on that layout.
            setRandomBackground();
            favouriteButton = findViewById(R.id.button_favouriteid);
            copyButton = findViewById(R.id.button_copy_id);
            shareButton = findViewById(R.id.button_shareid);
            paletteButton = findViewById(R.id.button_palette);
            downloadButton = findViewById(R.id.button_downloadid);
            fontButton = findViewById(R.id.button_font_id);
            favouriteButton.setOnClickListener(this);
            copyButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            paletteButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            fontButton.setOnClickListener(this);
            storyContent = findViewById(R.id.storyContent);
            // Lets long quotes scroll inside the text view.
            storyContent.setMovementMethod(new ScrollingMovementMethod());
            // A saved font name not in fontFiles falls back to the first entry, so createFromAsset
            // gets a name from the list.
            if(!Arrays.asList(fontFiles).contains(fontStyle)) {
                fontStyle=fontFiles[0];
            }

            typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontStyle);
            if(typeface!=null){
                storyContent.setTypeface(typeface);
            }

            // Size comes from the text length, so longer quotes render smaller; see getTextSize.
            storyContent.setTextSize(getTextSize(storyDescription));
            AppUtils.logDebug("description length: " + storyDescription.length());
            if (storyDescription != null) {
                storyContent.setText(storyDescription);
            }
            // An unread quote is marked read in both the database and the list entry at
            // currentIndex, so the list screen shows the change without a reload.
            if (!storyRead.equals("1")) {
                dbHelper.updateQuoteField(storyId, "READ", "1");
                if(MainActivity.quotes!=null && MainActivity.quotes.size()>0) {
                    ((Quote) MainActivity.quotes.get(currentIndex)).setRead("1");
                }
            }
            //Set favourite icon color
            if (storyFavourite.equals("1")) {
                favouriteButton.setImageResource(R.drawable.favorite1);
            }
            // The swipe hint appears only if it has not been marked shown and there is more than
            // one quote to swipe to.
            if (!swipeToastShown && (MainActivity.quotes != null && MainActivity.quotes.size() > 1)) {
                AppUtils.showStyledToast(this,getResources().getString(R.string.swipe_toast),Toast.LENGTH_LONG);
            }

            // Set swipe gesture to outer layer contains both static title and quote text
            quoteLayout.setOnTouchListener(new SwipeGestureListener(this) {
                @Override
                public void onSwipeLeft() {
                    changeQuote("LEFT");
                }

                @Override
                public void onSwipeRight() {
                    changeQuote("RIGHT");
                }
            });
            //Set swipe gesture to story content text area.
            storyContent.setOnTouchListener(new SwipeGestureListener(this) {
                @Override
                public void onSwipeLeft() {
                    changeQuote("LEFT");
                }

                @Override
                public void onSwipeRight() {
                    changeQuote("RIGHT");
                }
            });

            Handler handle = new Handler();
            // After 1.5 seconds the write permission is requested with code 1, which
            // onRequestPermissionsResult only logs, so granting it starts no save or share.
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestWriteStoragePermission(DetailQuoteActivity.this);
                }
            }, 1500); // Run the code after 1.5 seconds.
            // Ends the loading state begun in readIntentData once all views are ready.
            progressDialog.dismiss();
        } catch (Exception e) {
            AppUtils.showStyledToast(this,getResources().getString(R.string.error_msg),Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }


    }

    /**
     * A media scanner call to scan the newly added image to its location.
     * Added the code inside it to try catch to handle unexpected runtime exceptions
     * Opens the scanned image once scanning completes.
     * @param file the new image added to system.
     */

    public final void scanFileForGallery(final File file) {
        try {
            // The scanner indexes the new file so galleries can see it; the completion callback
            // then opens it with ACTION_VIEW using the URI the scanner returns.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            startActivity(new Intent(Intent.ACTION_VIEW,uri));
                        }
                    });
        } catch (Exception e) {
            AppUtils.showStyledToast(this,getResources().getString(R.string.error_msg),Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Loads the banner ad when ads are enabled.
     */

    public void loadAds() {
        try {
            // Nothing is created when ads are off, so adView stays null and the lifecycle methods
            // skip it.
            if (AdManager.adsEnabled) {
                adContainer = findViewById(R.id.adView_detail);
                adView = new AdView(this);
                AdManager.showBannerAd(this, adContainer, adView);
                // An interstitial is preloaded only when the intent has no FROM extra.
                String openedFrom = getIntent().getStringExtra("FROM");
                if (openedFrom == null) {
                    AdManager.loadInterstitialAd(this);
                }
            }
        } catch (Exception e){
            AppUtils.logException(e);
        }
    }

    /**
     * Toggle the favourite flag for the current quote
     * Then fire the database update event.
     */

    public void toggleFavourite() {
        try {
            String toastMessage = "";
            // "0" becomes "1" and any other value becomes "0".
            storyFavourite = (storyFavourite.equals("0")) ? "1" : "0";
            // The database is updated first, then the icon, the list entry at currentIndex and the
            // toast, so a failure at any step leaves the later ones undone.
            dbHelper.updateQuoteField(storyId, "FAVOURITE", storyFavourite);
            if (storyFavourite.equals("1")) {
                favouriteButton.setImageResource(R.drawable.favorite1);
                toastMessage = getString(R.string.add_to_fav_toast);
            } else {
                favouriteButton.setImageResource(R.drawable.favorite0);
                toastMessage = getString(R.string.remove_to_fav_toast);

            }
            // Updating the shared list entry keeps the list screen in step without a database
            // reload.
            if(MainActivity.quotes!=null && MainActivity.quotes.size()>0) {
                ((Quote) MainActivity.quotes.get(currentIndex)).setFavourite(storyFavourite);
            }
            AppUtils.showStyledToast(this,toastMessage,Toast.LENGTH_SHORT);
        } catch (Exception e) {
            AppUtils.showStyledToast(this,getResources().getString(R.string.error_msg),Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Called after story screenshot and file saving process is ready to share.
     * Shows bottom buttons
     */

    public void showBottomButtons(){
        try{
            // The bar is only made visible if it is INVISIBLE, matching hideBottomButtons, and a
            // bar made GONE elsewhere is left alone.
            if(bottomButtonsLayout.getVisibility()== View.INVISIBLE){
                bottomButtonsLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            AppUtils.logException(e);
        }
    }

    /**
     * Show alert message for permission needed for file system.
     */

    public void showStoragePermissionRationale(String msg, final Context context, final String permission) {
        try {
            // The builder uses the passed context, which must be an Activity because the button
            // casts it to one.
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setCancelable(true);
            alertBuilder.setTitle("Permission necessary");
            // The message is fixed; the msg argument is not shown.
            alertBuilder.setMessage("Storage permission is required in order to save quote as Image, we require Read External Storage Permission !");
            alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The result is delivered to onRequestPermissionsResult.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 111);
                }
            });
            alertBuilder.create().show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Swipe gesture for view for left and right.
     * Next and previous indexing handled for main story arraylist.
     * Little animation allowed for fade view.
     */

    public void changeQuote(String direction){
        try{
            if(MainActivity.quotes!=null && MainActivity.quotes.size()>0) {
                // LEFT moves forward and wraps from the last quote to the first; anything else
                // moves back and wraps from the first to the last. With 5 quotes, LEFT at index 4
                // gives 0 and RIGHT at 0 gives 4.
                if(direction.equals("LEFT")){
                    currentIndex=currentIndex+1;
                    if (currentIndex > MainActivity.quotes.size() - 1) {
                        currentIndex = 0;
                    }
                }else {
                    currentIndex=currentIndex-1;
                    if (currentIndex < 0) {
                        currentIndex = MainActivity.quotes.size() - 1;
                    }
                }
                Quote quote=(Quote) MainActivity.quotes.get(currentIndex);
                if(quote!=null) {
                    // Text, id and flags are taken from the list entry, so later copy, share,
                    // favourite and read updates act on the quote swiped to.
                    storyDescription = quote.description;
                    storyRead = quote.getRead();
                    storyId = String.valueOf(quote.id);
                    storyFavourite = quote.favourite;
                    // HTML is stripped before display and sizing, the same as for the intent text.
                    storyDescription = Html.fromHtml(storyDescription).toString();
                    storyContent.setText(storyDescription);
                    storyContent.setTextSize(getTextSize(storyDescription));
                    // Marks the new quote read in the database and the list entry, as initViews
                    // does for the first quote.
                    if (!storyRead.equals("1")) {
                        if(MainActivity.quotes.get(currentIndex)!=null) {
                            dbHelper.updateQuoteField(storyId, "READ", "1");
                            ((Quote) MainActivity.quotes.get(currentIndex)).setRead("1");
                        }
                    }
                    //Set favourite icon color
                    if (storyFavourite.equals("1")) {
                        favouriteButton.setImageResource(R.drawable.favorite1);
                    } else {
                        favouriteButton.setImageResource(R.drawable.favorite0);
                    }

                    // The first swipe saves the hint as shown for future visits; the field stays
                    // false, so the same write repeats on later swipes.
                    if (!swipeToastShown) {
                        prefs.putBoolean("KEY_SWIPE_QUOTE_TOAST", true);
                    }

                    Animation anim=null;
                    if(direction.equals("LEFT")){
                        // The direction picks which slide animation the text plays.
                        anim = AnimationUtils.loadAnimation(this,R.anim.anim_left_right);
                    }else {
                        anim = AnimationUtils.loadAnimation(this,R.anim.anim_right_left);
                    }

                    AnimationSet animation1 = new AnimationSet(true);
                    // The 300 ms duration overrides any duration set in the animation resource.
                    anim.setDuration(300);// duration - 300 milliseconds
                    animation1.addAnimation(anim);
                    storyContent.startAnimation(anim);
                    // Each successful swipe counts as a user action and may show an interstitial,
                    // subject to AdManager's checks.
                    AdManager.showInterstitialAds(this,false);
                    AdManager.incrementUserClicks(); //increase action counter throttling
                }
            }
        }catch (Exception e){
            AppUtils.showStyledToast(this,getResources().getString(R.string.error_msg),Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Request for file write permission , if not granted
     */

    public  void requestWriteStoragePermission(Activity activity) {
        try {
            int writePermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only write permission is checked, but both entries of storagePermissions are
            // requested.
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(activity,storagePermissions,1
                );
            }else {
                AppUtils.logDebug("PackageManager.PERMISSION_GRANTED+++++++");
            }
        }catch (Exception e){
            AppUtils.logException(e);
        }
    }

    /**
     * If ads are disabled, just finish the activity.
     * Check for ad availability and used action counter
     */

    @Override
    public void onBackPressed() {
        try{
            AppUtils.vibrateIfEnabled(this);
            // Without ads, back closes the screen at once.
            if (!AdManager.adsEnabled) {
                finish();
                return;
            }
            AdManager.incrementUserClicks(); ////increase action counter throttling, using preference counter
            // With no interstitial or one already showing, showInterstitialAds is called with
            // true; with a loaded one, showLoadedInterstitial is called. On these paths this
            // method calls neither finish nor super.onBackPressed, so leaving the screen depends
            // on AdManager.
            if (AdManager.interstitialAd == null || AdManager.interstitialShowing) {
                AdManager.showInterstitialAds(this,true);
                return;
            } else if (AdManager.interstitialAd.isLoaded()) {
                AdManager.showLoadedInterstitial(this, false);
            }else {
                AdManager.showInterstitialAds(this,true);
            }
        }catch (Exception e){
            // Any error still closes the screen, so back never leaves the user stuck.
            finish();
            AppUtils.logException(e);
        }
    }

    /**
     * Button actions for bottom button of the view.
     * Each button works with settings preferences for toast pop up.
     * On action call the AppUtils and pass the activity to it.
     * Vibrate is added in AppUtils
     */

    @Override
    public void onClick(View v) {
        try {
            String eventData="";
            // Every tap, even on an unhandled id, counts as a user action and vibrates before the
            // switch.
            AdManager.incrementUserClicks(); //increase action counter throttling action
            AppUtils.vibrateIfEnabled(this);
            switch (v.getId()) {
                case R.id.button_favouriteid:
                    AppUtils.bounceView(this, favouriteButton);
                    toggleFavourite();
                    AdManager.showInterstitialAds(this,false);
                    eventData = "FAVOURITE";
                    break;

                case R.id.button_copy_id:
                    AppUtils.bounceView(this, copyButton);
                    copyQuoteToClipboard();
                    AdManager.showInterstitialAds(this,false); //show ad with throttling checks
                    eventData = "COPY";
                    break;
                case R.id.button_shareid:
                    // The share dialog opens only when read permission is granted; otherwise a
                    // granted request runs shareQuoteImage through code 111.
                    if(checkReadStoragePermission(this)){
                        showShareDialog();

                    }
                    eventData = "SHARE";
                    break;
                case R.id.button_downloadid:
                    // Download has no bounce and no interstitial; saveQuoteToGallery does its own
                    // permission check.
                    saveQuoteToGallery();
                    eventData = "DOWNLOAD_QUOTE";
                    break;
                case R.id.button_palette:
                    AppUtils.bounceView(this, paletteButton);
                    setRandomBackground();
                    eventData = "BACKGROUND_CHANGE";
                    AdManager.showInterstitialAds(this,false); //show ad with throttling checks
                    break;
                case R.id.button_font_id:
                    AppUtils.bounceView(this, fontButton);
                    cycleFont();
                    AdManager.showInterstitialAds(this,false); //show ad with throttling checks
                    eventData = "FONT";
                    break;
            }
            // eventData stays empty only for ids the switch does not handle, so those taps log no
            // analytics event.
            if(!eventData.isEmpty()) {
                AppUtils.logAnalyticsEvent(analytics, tag, "EVENT", "BOTTOM_BUTTONS", eventData);
            }
        } catch (Exception e){
            AppUtils.logException(e);
            AppUtils.showStyledToast(this,getResources().getString(R.string.error_msg),Toast.LENGTH_LONG);
        }
    }

    /**
     * Stores the chosen font through shared preferrences and releases the database and ad view
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The font is saved only after the user has cycled fonts, so the restored preference is
        // not overwritten with an empty name.
        if(currentFontName!=null && currentFontName.length()>0){
            prefs.putString("DETAIL_FONT_STYLE",currentFontName);
        }
        // The reference is cleared after closing so a second destroy pass does not close the
        // database again.
        if (dbHelper != null) {
            dbHelper.closeDatabase();
            dbHelper = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        // Ad resources are released here; onPause and onResume pause and resume the same AdView.
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Pause google ad
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Check for request permissions result
     * Runtime storage permission action
     * When granted, the share or save action that asked for the permission is run again.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // For example, read granted and write denied gives [0, -1], which fails the check and only
        // logs; a single-permission request with [0] passes through the length test.
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        AppUtils.logDebug("onRequestPermissionsResult AAA:" + grantResults.length);
        AppUtils.logDebug("onRequestPermissionsResult requestCode:" + requestCode);

        // Both results are checked. For the two-permission requests the first belongs to
        // READ_EXTERNAL_STORAGE, the first entry of storagePermissions; for the single-permission
        // request from checkReadStoragePermission it is the only entry.
        if (grantResults.length > 0
                && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Code 111 reruns the image share and 222 reruns the gallery save; code 1 from
            // requestWriteStoragePermission falls through to the log.
            if (requestCode == 111) {
               shareQuoteImage();
            }else if(requestCode==222){
                saveQuoteToGallery();
            }else {
                AppUtils.logDebug("onRequestPermissionsResult else +++");
            }
        } else {
            AppUtils.logDebug("onRequestPermissionsResult permission is not granted+++");
        }
    }

    /**
     * Google ad resume state called on app resume
     */

    @Override
    public void onResume() {
        super.onResume();
        // adView is null when ads were off at creation, so resume is skipped.
        if (adView != null){
            adView.resume();
        }
    }

}
