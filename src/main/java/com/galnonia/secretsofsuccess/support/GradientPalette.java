/*
 * Builds two-color gradient drawables from hex strings, adding a leading '#' where it is missing
 * before Color.parseColor reads them. Each entry of the colors table holds two hex codes joined by
 * '@'.
 */
package com.galnonia.secretsofsuccess.support;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class GradientPalette {


    public static String colors[] = {
            "#fbb034"+"@"+"#eece00",
            "#ff4e00"+"@"+"#ec9f05",
            "#01baef"+"@"+"#20bf55",
            "#8C1BAB"+"@"+"#f53184",
            "#43cea2"+"@"+"#185a9d",
            "#9708CC"+"@"+"#43CBFF",
            "#56ab2f"+"@"+"#a8e063",
            "#FF416C"+"@"+"#FF4B2B",
            "#c0392b"+"@"+"#8e44ad"
    };


    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot read, for example
     * "zz0000", which becomes "#zz0000".
     */
    public static int toColor(String color) {
        if(!color.contains("#")){
            color = "#" + color;
        }
        return Color.parseColor(color);
    }

    public static GradientDrawable createGradient(String color1, String color2, GradientDrawable.Orientation orientation){

        // normalizeHex has already added the '#', so toColor's own check finds nothing to change;
        // "fbb034" becomes "#fbb034" once.
        int[] colors = {toColor(normalizeHex(color1)), toColor(normalizeHex(color2))};

        GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
        gradientDrawable.setCornerRadius(0f);
        return gradientDrawable;
    }

    public static String normalizeHex(String color){
        if(!color.contains("#")){
            color = "#" + color;
        }
        return color;
    }



}
