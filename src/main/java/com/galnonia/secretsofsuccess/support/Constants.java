package com.galnonia.secretsofsuccess.support;

/**
 * Values the screens share.
 */
public class Constants {

    /** Firestore collection that ArticlesListActivity reads. */
    public static String articlesCollection = "articles";

    /** Most articles one query of ArticlesListActivity returns. */
    public static int articlesLimit = 10;
}
