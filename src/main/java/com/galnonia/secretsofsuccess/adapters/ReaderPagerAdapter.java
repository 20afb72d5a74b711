package com.galnonia.secretsofsuccess.adapters;

import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.activities.DetailTopicActivity;
import com.galnonia.secretsofsuccess.model.Quote;

/**
 * One page per story of the reader's storyList: its title as a heading over its text, in the
 * reader's size, theme and font. textView and readerBg are those of the page built last, which the
 * reader's settings restyle; every page is rebuilt when the data set changes.
 */
public class ReaderPagerAdapter extends PagerAdapter {
    private final DetailTopicActivity activity;
    public TextView textView;
    public View readerBg;

    public ReaderPagerAdapter(DetailTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.storyList != null ? activity.storyList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.reader_page, container, false);
        readerBg = page;
        textView = page.findViewById(R.id.reader_text);
        Quote story = activity.storyList.get(position);
        textView.setText(Html.fromHtml("<h2>" + story.getTitle() + "</h2>" + story.getDescription()));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.fontSize);
        activity.applyThemeColors(activity.readerTheme, false);
        activity.applyFontFace(activity.readerFont, false);
        container.addView(page);
        return page;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
