package com.galnonia.secretsofsuccess.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.secretsofsuccess.R;

import f.b_2;
import f.m_2;

import j2.h_2;

import l.c_2;

import utils.AdManager;
import utils.Utils;

/**
 * Shows the page at SOURCE_URL in a WebView with JavaScript enabled, titled with SOURCE_TITLE.
 */
public class ArticleSourceActivity extends m_2 {

    public ArticleSourceActivity activity           = null;
    public Dialog loadingDialog                     = null;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article_source);

        // Show progress dialog while loading screen
        loadingDialog = Utils.showLoadingDialog(this);

        // The loading dialog is shown before this block and is dismissed here only on failure.
        try {

            activity = this;

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            A(toolbar);

            toolbar.setNavigationOnClickListener(new b_2(7, this));

            final String url = getIntent().getStringExtra("SOURCE_URL");
            final String title = getIntent().getStringExtra("SOURCE_TITLE");
            // SHOW_SOURCE defaults to false, so the open-source button stays hidden unless the
            // caller asks for it.
            final boolean displaySourceBtn = getIntent().getBooleanExtra("SHOW_SOURCE", false);

            toolbar.setTitle(title);

            WebView mWebView = (WebView) findViewById(R.id.webview);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new h_2(2, this));
            mWebView.loadUrl(url);


            View openSource = (AppCompatImageView) findViewById(R.id.source);
            openSource.setOnClickListener(new c_2(this, 2, url));
            openSource.setVisibility(displaySourceBtn ? View.VISIBLE : View.GONE);

            AdManager.showInterstitialAd(this, false);
        } catch (Exception e) {
            Utils.logException(e);
            Utils.dismissDialog(loadingDialog);
        }
    }
}
