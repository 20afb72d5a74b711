package com.galnonia.secretsofsuccess.adapters;

import android.view.View;

/**
 * Receives a tap on a list row or on one of its controls: the clicked view tells them apart, and
 * position is the row's adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
