package com.galnonia.secretsofsuccess.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the photos of the online source named by the TYPE extra ("unsplash" or "pixabay") and hands
 * the tapped one's URL back as ONLINE_IMAGE_URL with RESULT_OK. The sources are asked at the base URL
 * held in the PHOTOS_BASE_URL setting: GET {base}/{type} answers with a JSON array of photo URLs.
 */
public class OnlinePhotosListActivity extends AppCompatActivity {
    public static final String PHOTOS_BASE_URL = "PHOTOS_BASE_URL";
    final ArrayList<String> photoUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_photos_layout);
        String type = getIntent().getStringExtra("TYPE");
        Toolbar toolbar = findViewById(R.id.online_photos_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(type);

        ListView listView = findViewById(R.id.online_photos_list);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("ONLINE_IMAGE_URL", photoUrls.get(position)));
            finish();
        });

        String base = AppPreferences.getInstance(this).getString(PHOTOS_BASE_URL, null);
        new Thread(() -> {
            try (InputStream in = new URL(base + "/" + type).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                JSONArray photos = new JSONArray(out.toString("UTF-8"));
                runOnUiThread(() -> {
                    for (int i = 0; i < photos.length(); i++)
                        photoUrls.add(photos.optString(i));
                    listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, photoUrls));
                });
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }).start();
    }
}
