/*
 * Asks the repository for the categories of CATEGORY_TYPE and shows their names. It keeps the
 * returned list so that a tapped row's position leads back to its category. That category's name,
 * id and position then go to ShowDetailListActivity as extras. Menu handling sits in a static
 * method, so other activities can open the same screens. The repository opened in onCreate stays
 * open until onDestroy closes it.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.dispatch.MainThreadDispatcher;
import com.galnonia.secretsofsuccess.fragments.ExitBottomDialogFragment;
import com.galnonia.secretsofsuccess.model.BookCategory;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.models.Article;
import com.galnonia.secretsofsuccess.models.QuoteImage;
import com.galnonia.secretsofsuccess.scheduling.AlarmReceiver;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;

/**
 * Home screen: lists the categories of one type, opens the main screens from its menu and asks
 * before leaving. It also holds the lists that the screens share.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * TYPE_ID of the categories listed here.
     */
    static final int CATEGORY_TYPE = 1;

    /**
     * Static, so these lists outlive any single screen and are shared by every screen that reads
     * them; this class never assigns them.
     */
    public static ArrayList<Object> quotes;
    public static ArrayList<Quote> quoteList;
    public static ArrayList<Article> articles;
    public static String[] articleTags;
    public static DocumentSnapshot lastArticleDocument;
    /** The image quotes DetailQuoteImageActivity pages through. */
    public static ArrayList<QuoteImage> imageQuotes;

    /**
     * Created in onCreate and closed in onDestroy, so it is usable only between those two calls.
     */
    QuoteRepository repository;
    /**
     * Empty until the category query answers, then replaced by its result, so the rows and this
     * list share one order.
     */
    ArrayList<BookCategory> categories = new ArrayList<>();
    ListView categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        categoryList = findViewById(R.id.main_category_list);
        // The clicked row's position indexes categories directly, because the names were added to
        // the adapter in the same order.
        categoryList.setOnItemClickListener((parent, view, position, id) -> openCategory(position));

        // The exit banner starts loading at start-up, before the back key can open
        // ExitBottomDialogFragment.
        AdManager.loadExitBannerAd(this);
        // The daily notification is on unless Settings turned it off.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_notification_enable), true))
            AlarmReceiver.scheduleSavedTime(this);

        repository = new QuoteRepository(this);
        // The query answers later through the dispatcher's onResult, so the list has no adapter
        // and shows no rows until then.
        repository.getCategoriesByType(CATEGORY_TYPE, new MainThreadDispatcher<ArrayList<BookCategory>>() {
            @Override
            protected void onResult(ArrayList<BookCategory> result) {
                // The result replaces the list rather than being added to it, and row i's name
                // comes from result.get(i), keeping positions aligned.
                categories = result;
                ArrayList<String> names = new ArrayList<>();
                for (BookCategory category : result)
                    names.add(category.getName());
                categoryList.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, names));
            }
        });
    }

    void openCategory(int position) {
        BookCategory category = categories.get(position);
        Intent intent = new Intent(this, ShowDetailListActivity.class);
        intent.putExtra("MAIN_CATEGORY_NAME", category.getName());
        // The id is sent as a String, so the receiving screen has to read it with getStringExtra,
        // not getIntExtra.
        intent.putExtra("MAIN_CATEGORY_ID", String.valueOf(category.getId()));
        intent.putExtra("MAIN_CATEGORY_POS", position);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that openMenuItem does not know fall back to the default handling.
        return openMenuItem(this, item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen of a menu_main item; true when the item was one of them.
     */
    public static boolean openMenuItem(Activity activity, int itemId) {
        switch (itemId) {
            case R.id.menu_about:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                return true;
            case R.id.menu_success_quotes:
                activity.startActivity(new Intent(activity, AllQuotesActivity.class));
                return true;
            case R.id.menu_bookmarks:
                // Bookmarks reuse the category screen, passing the name "BOOKMARKS" and no
                // category id or position.
                activity.startActivity(new Intent(activity, ShowDetailListActivity.class)
                        .putExtra("MAIN_CATEGORY_NAME", "BOOKMARKS"));
                return true;
            case R.id.menu_settings:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return true;
            default:
                // Returning false lets the caller pass the item on to its own or the default
                // handling.
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never closes this screen by itself;
        // the dialog is shown instead.
        ExitBottomDialogFragment.newInstance().show(getSupportFragmentManager(), "exit");
    }

    @Override
    protected void onDestroy() {
        // The database is closed before super.onDestroy, which ends the repository's use for this
        // screen.
        repository.closeDatabase();
        super.onDestroy();
    }
}
