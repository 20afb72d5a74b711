/*
 * A process-wide singleton that loads the favourites list from preferences as soon as the first
 * getInstance creates it. isFavourite and addFavourite work on that list and compare entries by
 * file name. Every add and every saveFavourites writes the whole list back as a JSON array, and
 * reloadData replaces the list with what is stored.
 */
package com.galnonia.secretsofsuccess.support;

import android.content.Context;

import com.galnonia.secretsofsuccess.models.QuoteImage;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Keeps the image quotes marked as favourite. They are stored in AppPreferences as a JSON array
 * of their file names and held in memory between reloads.
 */
public class DataManager {
    static final String KEY_FAVOURITE_IMAGES = "KEY_FAVOURITE_IMAGES";

    private static DataManager instance;
    private final AppPreferences preferences;
    private ArrayList<QuoteImage> favourites = new ArrayList<>();

    private DataManager(Context context) {
        preferences = AppPreferences.getInstance(context);
        reloadData();
    }

    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
        return instance;
    }

    /** Reads the stored favourites again. */
    public void reloadData() {
        ArrayList<QuoteImage> stored = new ArrayList<>();
        try {
            // When nothing is stored, "[]" yields an empty list. A bad entry keeps the names read
            // before it, and the result replaces the held list either way.
            JSONArray names = new JSONArray(preferences.getString(KEY_FAVOURITE_IMAGES, "[]"));
            for (int i = 0; i < names.length(); i++)
                stored.add(new QuoteImage(names.getString(i)));
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        favourites = stored;
    }

    public boolean isFavourite(QuoteImage quote) {
        return favourites.contains(quote);
    }

    public void addFavourite(QuoteImage quote) {
        // A file name already present is not added twice, but the list is saved either way.
        if (!favourites.contains(quote))
            favourites.add(quote);
        saveFavourites(favourites);
    }

    public ArrayList<QuoteImage> getFavourites() {
        // Returns the held list itself; changes made to it are not stored until saveFavourites is
        // called.
        return favourites;
    }

    public void saveFavourites(ArrayList<QuoteImage> list) {
        favourites = list;
        JSONArray names = new JSONArray();
        for (QuoteImage quote : list)
            names.put(quote.getFileName());
        preferences.putString(KEY_FAVOURITE_IMAGES, names.toString());
    }
}
