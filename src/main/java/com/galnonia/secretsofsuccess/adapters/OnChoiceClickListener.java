package com.galnonia.secretsofsuccess.adapters;

/** Told which entry of a reader settings list (a theme, a font) was tapped. */
public interface OnChoiceClickListener<T> {
    void onItemClick(int position, T item);
}
