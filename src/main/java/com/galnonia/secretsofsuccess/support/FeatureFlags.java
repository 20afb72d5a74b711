package com.galnonia.secretsofsuccess.support;

/** Switches for optional parts of the app. Nothing sets them, so each stays off. */
public class FeatureFlags {
    public static boolean unsplashEnabled;
    public static boolean pixabayEnabled;
}
