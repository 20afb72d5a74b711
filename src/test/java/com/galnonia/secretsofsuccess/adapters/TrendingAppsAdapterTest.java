/*
 * Binds two apps to a TrendingAppsAdapter in a real RecyclerView inside a bare activity and waits
 * for the row icons to load. It then checks the second row's texts and icon. It also checks that a
 * row tap and an install-button tap both reach the item click listener with the tapped view and
 * its position.
 */
package com.galnonia.secretsofsuccess.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TrendingAppsAdapterTest {

    @Test
    public void rowsShowTheAppsAndPassRowAndInstallTaps() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (String name : new String[]{"First", "Second"}) {
            AppInfo app = new AppInfo();
            app.name = name;
            app.description = name + " app";
            app.rating = "4.5";
            // Both entries use this app's own package name, and the icon check below expects a
            // drawable to appear for it.
            app.packageName = "com.galnonia.secretsofsuccess";
            apps.add(app);
        }
        List<String> taps = new ArrayList<>();
        TrendingAppsAdapter adapter = new TrendingAppsAdapter(host, apps);
        // Records each tap as view id @ position, so the source and order of all taps can be
        // compared in one list.
        adapter.setItemClickListener((view, position) -> taps.add(view.getId() + "@" + position));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        AppLauncher.settle();
        // Icon loading may finish only after several rounds of queued work, so settling repeats up
        // to 20 more times until the second row's icon is set.
        for (int i = 0; i < 20 && ((ImageView) list.getChildAt(1).findViewById(R.id.iconName)).getDrawable() == null; i++)
            AppLauncher.settle();

        View second = list.getChildAt(1);
        assertEquals("Second", ((TextView) second.findViewById(R.id.name)).getText().toString());
        assertEquals("Second app", ((TextView) second.findViewById(R.id.description)).getText().toString());
        assertEquals("4.5", ((TextView) second.findViewById(R.id.rating)).getText().toString());
        assertNotNull(((ImageView) second.findViewById(R.id.iconName)).getDrawable());

        second.performClick();
        list.getChildAt(0).findViewById(R.id.install_button).performClick();
        // A row tap passes the row view, which has no id, hence View.NO_ID; the install button
        // passes its own id together with its row's position.
        assertEquals(List.of(View.NO_ID + "@1", R.id.install_button + "@0"), taps);
    }
}
