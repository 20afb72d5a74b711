package com.galnonia.secretsofsuccess.adapters;

import android.view.View;

/**
 * Told of a tap on a quote row: the view tapped (the row or one of its controls), the row's
 * position and its item.
 */
public interface QuoteClickListener {
    void onItemClick(View view, int position, Object itemObj);
}
