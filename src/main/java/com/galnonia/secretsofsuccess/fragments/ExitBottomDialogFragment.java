/*
 * Shows a bottom sheet with an exit button and, when AdManager reports its shared exit banner as
 * loaded, that banner inside a container; otherwise the container is hidden. setupViews runs from
 * onCreateView and detaches the banner from any earlier parent before adding it, since a view can
 * have only one parent. The exit button, and any failure during setup, finish the hosting
 * activity. On API 26 and up, onStart swaps the dialog window background for a two-layer drawable.
 */
package com.galnonia.secretsofsuccess.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppUtils;

public class ExitBottomDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    Button exitButton;
    /**
     * Stays null if the layout has no such view; both places that use it check for that.
     */
    LinearLayout fbContainer = null;

    public static ExitBottomDialogFragment newInstance() {
        return new ExitBottomDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog or its window can still be missing at this point; the background is then left
        // unchanged.
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                final Window window = getDialog().getWindow();
                DisplayMetrics metrics = new DisplayMetrics();
                window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                GradientDrawable dimDrawable = new GradientDrawable();

                GradientDrawable navigationBarDrawable = new GradientDrawable();
                navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);
                navigationBarDrawable.setColor(Color.WHITE);

                Drawable[] layers = {dimDrawable, navigationBarDrawable};
                LayerDrawable windowBackground = new LayerDrawable(layers);
                // The white layer is inset from the top by the display height, so it only covers
                // window area beyond that height: with heightPixels of 1920, white starts 1920 px
                // down the background.
                windowBackground.setLayerInsetTop(1, metrics.heightPixels);
                window.setBackgroundDrawable(windowBackground);
            }
        }
    }

    public void setupViews(View view) {
        try {
            // Register all the views
            fbContainer = view.findViewById(R.id.bottom_sheet_fb_container);
            exitButton = view.findViewById(R.id.bottom_sheet_exit_button);
            exitButton.setOnClickListener(this);

            // Add to content view
            if (AdManager.exitBannerAd != null && AdManager.exitAdLoaded) {
                // addView throws if the banner still belongs to an earlier container, for example
                // from a previous showing of this sheet.
                if (AdManager.exitBannerAd.getParent() != null) {
                    ((ViewGroup) AdManager.exitBannerAd.getParent()).removeView(AdManager.exitBannerAd);
                }
                if (fbContainer != null) {
                    fbContainer.addView(AdManager.exitBannerAd);
                }
            } else {
                if (fbContainer != null) {
                    // GONE, so the empty container takes no space in the sheet.
                    fbContainer.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            AppUtils.logException(e);
            // A setup failure closes the whole activity instead of showing a partial sheet.
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_exit, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Vibrates for every click before checking which view was pressed.
        AppUtils.vibrateIfEnabled(getActivity());
        switch (v.getId()) {
            case R.id.bottom_sheet_exit_button:
                getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.logDebug("ExitBottomDialogFragment onDestroyView++++");
    }
}
