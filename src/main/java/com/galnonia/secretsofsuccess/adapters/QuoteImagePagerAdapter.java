/*
 * Page count and content come straight from MainActivity.imageQuotes, so that list has to be set
 * before the pager needs pages. Each page loads its image through Glide from a URL built out of
 * the quote's file name and, when AdManager has HD images enabled, an HD suffix.
 */
package com.galnonia.secretsofsuccess.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.activities.MainActivity;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppUtils;

/**
 * One page per image quote in MainActivity.imageQuotes. Each page is tagged "View" + position so
 * the screen can find it again to reload its image.
 */
public class QuoteImagePagerAdapter extends PagerAdapter {
    private final Activity activity;

    public QuoteImagePagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager stays empty instead of throwing.
        return MainActivity.imageQuotes == null ? 0 : MainActivity.imageQuotes.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view itself is returned from instantiateItem as the page's key, so identity
        // comparison is enough here.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.item_quote_image, container, false);
        // For example, page 3 is tagged "View3", which findViewWithTag can look up later.
        page.setTag("View" + position);
        AppCompatImageView photoView = page.findViewById(R.id.photoView);

        // When HD is off the suffix is empty, so the plain image URL is loaded.
        String hdSuffix = AdManager.hdImagesEnabled ? AppUtils.getHdSuffix(AdManager.hdServerPath) : "";
        Glide.with(activity)
                .load(AppUtils.getImageUrl(MainActivity.imageQuotes.get(position).getFileName(), hdSuffix))
                .placeholder(R.drawable.vi_default_image)
                .error(R.drawable.vi_error_image)
                .into(photoView);

        // The page must be added to the container before it is returned, or the pager has nothing
        // to show.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page view that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
