/*
 * Wraps one private SharedPreferences file in a process-wide singleton built from the application
 * context, so holding it does not keep an activity alive. Getters pass the caller's default
 * straight through. Each put writes one value through a single shared editor and commits it.
 * decodeKey rewrites AppUtils.encodedKey in place with its Base64-decoded text.
 */
package com.galnonia.secretsofsuccess.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class AppPreferences {
    private SharedPreferences preferences;
    private static AppPreferences instance;
    private SharedPreferences.Editor editor;


    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Synchronized so that two threads arriving first cannot build two instances. Once the
     * instance exists, the context argument is ignored.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean value) {
        return this.preferences.getBoolean(key, value);
    }

    public int getInt(String key, int value) {
        return this.preferences.getInt(key, value);
    }

    public String getString(String key, String defaultVal) {
        return this.preferences.getString(key, defaultVal);
    }


    public void putInt(String key, int value) {
        this.editor.putInt(key, value);
        // commit writes to disk before returning, so each put blocks the calling thread for the
        // duration of the write.
        this.editor.commit();
    }

    public void putString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }


    // Base64-decodes the key unless it already has the 16-character length.
    public void decodeKey(Context context){
        try{
            String encryptedKey = AppUtils.encodedKey;

            // A null key is left alone. If decoding fails, the exception is logged and the key
            // keeps its previous value.
            if(encryptedKey != null && encryptedKey.length() != 16){
                byte[] data =  Base64.decode(encryptedKey, Base64.DEFAULT);
                // The decoded bytes become text in the platform's default charset.
                AppUtils.encodedKey = new String(data);
            }

        }catch (Exception e){
            AppUtils.logException(e);
        }
    }


}
