/*
 * Shows a web page in an in-app WebView with JavaScript on, while a progress dialog covers the
 * load. The title and address come from the SOURCE_TITLE and SOURCE_URL extras. The
 * WebViewClient's onPageFinished closes the dialog. A source button, shown only when SHOW_SOURCE
 * is true, hands the same address to an outside app through an ACTION_VIEW intent.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppUtils;

public class ArticleSourceActivity extends AppCompatActivity {

    public ArticleSourceActivity activity           = null;
    public ProgressDialog loadingDialog             = null;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article_source);

        // Show progress dialog while loading screen
        loadingDialog = AppUtils.showProgressDialog(this);

        // The loading dialog is shown before this block and is dismissed here only on failure, or
        // when the page finishes.
        try {

            activity = this;

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            toolbar.setNavigationOnClickListener(v -> onBackPressed());

            final String url = getIntent().getStringExtra("SOURCE_URL");
            final String title = getIntent().getStringExtra("SOURCE_TITLE");
            final boolean displaySourceBtn = getIntent().getBooleanExtra("SHOW_SOURCE", false);

            // Through the activity, so the action bar does not put the app name back.
            setTitle(title);

            WebView mWebView = findViewById(R.id.webview);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Setting a WebViewClient keeps followed links loading inside this WebView instead of
            // an outside browser. Its onPageFinished is the normal place the dialog closes.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    AppUtils.dismissDialog(loadingDialog);
                }
            });
            mWebView.loadUrl(url);


            View openSource = findViewById(R.id.source);
            // The listener captures the same final url that the WebView loads.
            openSource.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
            // The extra defaults to false, so a launch without SHOW_SOURCE hides the button.
            openSource.setVisibility(displaySourceBtn ? View.VISIBLE : View.GONE);

            AdManager.showInterstitialAds(this, false);
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }
}
