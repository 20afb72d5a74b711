/*
 * Receives the clicked view and its row position from a tapped row.
 */
package com.galnonia.secretsofsuccess.adapters;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
