/*
 * Shows a branded splash screen for 1.5 seconds, then starts MainActivity and finishes itself.
 * Before scheduling that, onCreate calls decodeKey on the shared AppPreferences, counts this
 * launch in KEY_APP_LAUNCH_COUNT, and calls checkAppVersion, which needs versionName and prefs
 * already set.
 */
package com.galnonia.secretsofsuccess.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay before MainActivity starts: 1500 ms is 1.5 s.
     */
    long splashDelayMillis=1500;
    String versionName;
    int launchCount=0;
    AppPreferences prefs=null;

    RelativeLayout mainLayout=null;
    TextView headingView=null;
    Handler launchHandler=new Handler();


    public void checkAppVersion(){
        // The stored name defaults to "1.0", so a first launch, or any stored value other than
        // 1.5, writes "1.5"; a matching value is only logged.
        if (!versionName.equals("1.5")) {
            prefs.putString("VERSION_NAME", "1.5");
            AppUtils.logDebug("New version: "+"1.5");
        }else{
            AppUtils.logDebug("current version: "+"1.5");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and later, content is laid out behind the status bar, and the bar is made
        // fully transparent (alpha 00), so the gradient fills the whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = findViewById(android.R.id.content);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.parseColor("#00FFFFFF"));
        }
        setContentView(R.layout.activity_splash);

        mainLayout=findViewById(R.id.spalsh_mainlayout);
        headingView=findViewById(R.id.headingText);
        mainLayout.setBackground(AppUtils.createGradientBackground(0, true));
        // Loading Font Face
        Typeface customFont = Typeface.createFromAsset(getAssets(),  "fonts/bebas.otf");
        headingView.setTypeface(customFont);

        prefs = AppPreferences.getInstance(getApplicationContext());
        prefs.decodeKey(this);

        versionName=prefs.getString("VERSION_NAME","1.0");
        // The count starts at 0 when absent, so the first launch stores 1 and the second stores 2.
        launchCount= prefs.getInt("KEY_APP_LAUNCH_COUNT",0);
        launchCount++;
        prefs.putInt("KEY_APP_LAUNCH_COUNT",launchCount);
        checkAppVersion();
        AppUtils.logDebug("Packagename :"+getPackageName()+"; appLaunchCount: "+launchCount);



        // Start home activity
        launchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish right after startActivity removes the splash, so back from MainActivity
                // does not return here.
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(intent);
                // close splash activity
                finish();
            }
        }, splashDelayMillis);
    }

    /**
     * A launch still pending when the splash goes (back pressed, or recreation, which posts its
     * own) is dropped, so MainActivity opens once and never after the user left.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        launchHandler.removeCallbacksAndMessages(null);
    }
}
