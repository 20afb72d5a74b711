package com.galnonia.secretsofsuccess.support;

/**
 * Values the screens share.
 */
public class Constants {

    /** Firestore collection that ArticlesListActivity reads. */
    public static String articlesCollection = "articles";

    /** Most articles one query of ArticlesListActivity returns. */
    public static int articlesLimit = 10;

    /** Faces the topic reader offers, files under assets/fonts; the reader's default is index 7. */
    public static String[] READER_FONTS = {"raleway.ttf", "limerock.ttf", "kavon_font.ttf", "nautilus.otf",
            "herne.otf", "magnolia.otf", "yesteryear.ttf", "helvetican.ttf", "play.ttf"};
}
