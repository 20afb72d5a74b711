package com.galnonia.secretsofsuccess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import com.galnonia.secretsofsuccess.database.DbExecutor;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android does, prints what each screen it reaches shows and
 * writes target/screenshots/N-Screen.png of each. Not a unit test (its name matches no surefire
 * include). Run with:
 *   mvn -q test-compile exec:exec                  the LAUNCHER activity, then where it leads
 *   mvn -q test-compile exec:exec -Dlaunch="ShowDetailListActivity,MAIN_CATEGORY_ID=3,MAIN_CATEGORY_POS:int=0"
 * A launch names an activity of the app and its extras: KEY=text, KEY:int=1, KEY:bool=true.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Frames come one per frame delay of the clock, as on a device: a screen that lays itself
        // out again on every frame (ShowDetailListActivity's app bar) would otherwise never idle.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        String spec = System.getProperty("launch", "");
        Intent intent = spec.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : intentFor(context, spec);
        // An intent outside the app (a permission prompt) ends the walk.
        for (int screen = 1; intent != null && intent.getComponent() != null && screen <= 5; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            View root = activity.getWindow().getDecorView();
            System.out.println("=== " + type.getSimpleName() + " ===");
            System.out.print(Screen.describe(root));
            File png = Screen.writePng(root, new File("target/screenshots/" + screen + "-" + type.getSimpleName() + ".png"));
            System.out.println("screenshot: " + png.getAbsolutePath());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Lets the database thread answer, in order, and the main looper deliver its results (and frames, 16 ms each). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            CountDownLatch done = new CountDownLatch(1);
            DbExecutor.runOnDbThread(done::countDown);
            done.await(60, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * FileProvider keeps each authority's roots for the whole process; a Robolectric run gives each
     * test new storage directories, so a test that shares a file forgets the previous test's roots.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static Intent intentFor(Context context, String spec) {
        String[] parts = spec.split(",");
        Intent intent = new Intent().setClassName(context, context.getPackageName() + ".activities." + parts[0].trim());
        for (int i = 1; i < parts.length; i++) {
            String key = parts[i].substring(0, parts[i].indexOf('=')).trim();
            String value = parts[i].substring(parts[i].indexOf('=') + 1);
            if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else if (key.endsWith(":bool")) intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        return intent;
    }

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("launch", String.join(" ", args));
        Result r = new JUnitCore().run(AppLauncher.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
