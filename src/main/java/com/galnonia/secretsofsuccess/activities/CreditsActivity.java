/*
 * Shows the credits screen. onCreate inflates the layout, then setupToolbar sets up the toolbar
 * with a back action that closes the screen. It renders the credit text resource as HTML with
 * tappable links and calls AdManager.showInterstitialAds with false.
 */
package com.galnonia.secretsofsuccess.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppUtils;

public class CreditsActivity extends AppCompatActivity {



    /**
     * Must run after setContentView so the view lookups find the inflated views. A failure at any
     * step skips the rest and shows a short error toast.
     */
    public void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.credits_toolbar);
            toolbar.setTitle(getResources().getString(R.string.credits));
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdManager.incrementUserClicks();
                    AppUtils.vibrateIfEnabled(CreditsActivity.this);
                    finish();
                }
            });
            TextView librariesCredits=findViewById(R.id.librariesCredits);
            String htmlString=getResources().getString(R.string.credit_text);
            librariesCredits.setText(Html.fromHtml(htmlString));
            // LinkMovementMethod makes the links from Html.fromHtml respond to taps; without it
            // they only display.
            librariesCredits.setMovementMethod(LinkMovementMethod.getInstance());
            AdManager.showInterstitialAds(this, false);
        } catch (Exception e) {
            AppUtils.showStyledToast(this, getString(R.string.error_msg),  Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        setupToolbar();

    }
}
