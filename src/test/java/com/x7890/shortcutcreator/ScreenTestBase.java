/*
 * Shared base for the screen tests, all of which run against the one application in app. Fake
 * packages go into the shadow package manager. Screens are started, or their menu items run, and
 * each of these steps ends in settle. The remaining helpers only read what a screen left behind,
 * such as rows, toolbar text, the clipboard, started intents and stored entries. Because of
 * settle, work a screen runs on its own threads is finished before start or menu returns.
 */
package com.x7890.shortcutcreator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.x7890.shortcutcreator.View.model.ActivityEntry;
import com.x7890.shortcutcreator.util.CollectionStorage;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** Installs apps in Robolectric's package manager and drives screens until their threads are done. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();

    /** Activities starting with "!" are not exported; the first one is the launcher activity. */
    protected PackageInfo install(String pkg, String label, int flags, long time, String... activities) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // time becomes lastUpdateTime, and flags go onto the application info unchanged.
        info.lastUpdateTime = time;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        for (String name : activities) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = pkg;
            // The "!" marker only decides exported; replace then drops every "!" from the stored
            // name.
            activity.exported = !name.startsWith("!");
            activity.name = name.replace("!", "");
            // The label is the simple name after the last dot, so "com.example.beta.Alpha" gives
            // "Alpha"; a name with no dot keeps all of it, since lastIndexOf returns -1.
            activity.nonLocalizedLabel = activity.name.substring(activity.name.lastIndexOf('.') + 1);
            activity.applicationInfo = info.applicationInfo;
            packages.addOrUpdateActivity(activity);
        }
        // The launcher filter goes on the first activity even when it is marked with "!", so a
        // launcher activity can be unexported.
        if (activities.length > 0) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(new ComponentName(pkg, activities[0].replace("!", "")), filter);
        }
        return info;
    }

    /** Runs the main looper until it and every worker thread the screens started are done. */
    protected static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 2000 rounds with a 5 ms sleep, about ten seconds of waiting, before the test
        // fails.
        for (int i = 0; i < 2000; i++) {
            looper.idle();
            // The looper is idled again each round because workers may post back to it; only both
            // being quiet ends the wait.
            if (!workerAlive() && looper.isIdle()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("background work did not finish");
    }

    /**
     * Counts any live thread whose name starts with "Thread-", the name Java gives threads created
     * without one, so only such threads are waited on, and any unrelated thread of that kind also
     * holds settle up.
     */
    protected static boolean workerAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.isAlive() && thread.getName().startsWith("Thread-")) return true;
        return false;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the screen is fully shown
        // before settle.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected static void menu(Activity activity, int id) {
        // Runs the item through the toolbar's own menu, then settles whatever it started.
        toolbar(activity).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    protected static Toolbar toolbar(Activity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    protected static String subtitle(Activity activity) {
        return String.valueOf(toolbar(activity).getSubtitle());
    }

    /** The shown row at position, laid out first so that it is bound. */
    protected static View row(RecyclerView list, int position) {
        // A fixed 1080 by 4000 pixel size makes the list lay out and bind its rows; a position
        // beyond that height has no holder, and the next call then fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected String clipboard() {
        ClipboardManager manager = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Expects a clip to be present and reads the text of its first item only.
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    protected Intent nextStarted() {
        // Takes the intent off the application's queue, so each started activity is returned once,
        // and null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected List<ActivityEntry> stored() {
        // Reads the collection back from storage on every call, so it reflects what screens wrote.
        return CollectionStorage.load(app, app.getPackageManager());
    }
}
