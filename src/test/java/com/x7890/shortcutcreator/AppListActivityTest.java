/*
 * Robolectric tests of the app list screen: which apps appear, how the search, system, activity
 * and hidden filters combine, the six sort orders, the row actions, and the menu's other screens
 * and dialogs. Each test installs its own packages before open starts the screen, and search sets
 * the query without submitting and settles before any check.
 */
package com.x7890.shortcutcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppListActivityTest extends ScreenTestBase {
    /**
     * Set by open, which each test calls after installing its packages.
     */
    AppListActivity activity;

    void open() {
        activity = start(AppListActivity.class, new Intent());
    }

    void search(String query) {
        activity.searchView.setQuery(query, false);
        settle();
    }

    String packagesShown() {
        // Joins the text of each row's activity field in display order, so a whole order is
        // checked as one string.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < activity.appListView.getAdapter().getItemCount(); i++)
            shown.append(text(row(activity.appListView, i), R.id.tvActivity)).append(' ');
        return shown.toString().trim();
    }

    @Test
    public void listsInstalledAndLauncherOnlyAppsAndReloadsOnLongPress() {
        install("com.example.alpha", "Alpha", 0, 1, "com.example.alpha.Main");
        // ghost is registered only as a launcher activity, not as an installed package, to check
        // that such entries are listed too.
        ResolveInfo ghost = new ResolveInfo();
        ghost.activityInfo = new ActivityInfo();
        ghost.activityInfo.packageName = "com.example.ghost";
        ghost.activityInfo.name = "com.example.ghost.Main";
        ghost.activityInfo.applicationInfo = new ApplicationInfo();
        ghost.activityInfo.applicationInfo.packageName = "com.example.ghost";
        ghost.activityInfo.applicationInfo.nonLocalizedLabel = "Ghost";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ghost);
        open();
        assertEquals("应用选择", activity.getTitle().toString());
        // The count includes ghost next to the installed package.
        assertEquals("共3个", subtitle(activity));
        assertTrue(packagesShown().contains("com.example.ghost"));

        // A long press on the toolbar reloads the list and toasts the load time.
        toolbar(activity).performLongClick();
        settle();
        assertEquals("加载用时：0秒", ShadowToast.getTextOfLatestToast());
        assertEquals("共3个", subtitle(activity));

        search("nothing-like-this");
        assertEquals("没有找到应用", subtitle(activity));
    }

    @Test
    public void filtersBySearchSystemFlagAndActivities() {
        install("com.example.alpha", "Alpha", 0, 1, "com.example.alpha.Main");
        // FLAG_SYSTEM keeps sys out until ShowSystem is checked.
        install("com.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM, 1, "com.example.sys.Main");
        // beta's SecretActivity carries a leading ! and so counts only once hidden activities are
        // included.
        install("com.example.beta", "Beta", 0, 1, "com.example.beta.ScanActivity", "!com.example.beta.SecretActivity");
        open();
        search("com.example");
        // The system app stays out while the default filters apply.
        assertEquals("com.example.alpha com.example.beta", packagesShown());
        menu(activity, R.id.menu_ShowSystem);
        assertEquals("共3个", subtitle(activity));

        search("scanactivity");
        // Activity names are not searched until ShowActivity is checked.
        assertEquals("没有找到应用", subtitle(activity));
        Menu menu = toolbar(activity).getMenu();
        activity.onPrepareOptionsMenu(menu);
        // ShowHidden is enabled only while ShowActivity is checked.
        assertFalse(menu.findItem(R.id.menu_ShowHidden).isEnabled());
        menu(activity, R.id.menu_ShowActivity);
        assertEquals("com.example.beta", packagesShown());
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_ShowHidden).isEnabled());

        search("secretactivity");
        // SecretActivity matches only once ShowHidden lets non-exported activities count, as
        // AppEntry.matches does with includeHidden.
        assertEquals("没有找到应用", subtitle(activity));
        menu(activity, R.id.menu_ShowHidden);
        assertEquals("com.example.beta", packagesShown());
    }

    @Test
    public void sortsByNamePackageAndTime() {
        // Label, package and time differ per app so each order is distinct: labels Beta, alpha,
        // Gamma and times 300, 100, 200.
        install("com.example.a", "Beta", 0, 300);
        install("com.example.b", "alpha", 0, 100);
        install("com.example.c", "Gamma", 0, 200);
        open();
        search("com.example");
        int[] items = {R.id.menu_sort_name, R.id.menu_sort_name_rev, R.id.menu_sort_package,
                R.id.menu_sort_package_rev, R.id.menu_sort_time, R.id.menu_sort_time_rev};
        // Expected orders by package suffix: by name alpha, Beta, Gamma gives b a c; by time 100,
        // 200, 300 gives b c a; each reverse is the mirror.
        String[] orders = {"b a c", "c a b", "a b c", "c b a", "b c a", "a c b"};
        for (int i = 0; i < items.length; i++) {
            menu(activity, items[i]);
            assertEquals(orders[i], packagesShown().replace("com.example.", ""));
        }
    }

    @Test
    public void rowLaunchesCopiesAndOpensActivities() {
        install("com.example.alpha", "Alpha", 0, 1, "com.example.alpha.Main");
        open();
        search("com.example.alpha");
        View row = row(activity.appListView, 0);
        row.findViewById(R.id.ivAppIcon).performClick();
        // Clicking the icon launches the app's main activity.
        assertEquals("com.example.alpha.Main", nextStarted().getComponent().getClassName());
        row.findViewById(R.id.ivAppIcon).performLongClick();
        // A long click opens the system details page, addressed by a package: URI.
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.alpha", details.getDataString());
        row.findViewById(R.id.tvAppName).performClick();
        assertEquals("Alpha", clipboard());
        row.findViewById(R.id.tvActivity).performClick();
        // An app row's activity field holds the package name, which is what gets copied.
        assertEquals("com.example.alpha", clipboard());

        row.findViewById(R.id.btnChild).performClick();
        Intent list = nextStarted();
        assertEquals(ActivityListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("com.example.alpha", list.getStringExtra("package"));
        // Without activity search the child list opens unfiltered.
        assertFalse(list.hasExtra("search"));
        menu(activity, R.id.menu_ShowActivity);
        row(activity.appListView, 0).findViewById(R.id.btnChild).performClick();
        // With ShowActivity checked, the current query, here the package name, is passed on as the
        // search extra.
        assertEquals("com.example.alpha", nextStarted().getStringExtra("search"));
    }

    @Test
    public void menuOpensOtherScreens() {
        open();
        // Items and screens pair up by index.
        int[] items = {R.id.menu_collection, R.id.menu_code_author, R.id.menu_scan_wechat,
                R.id.menu_scan_alipay, R.id.menu_create_null};
        Class<?>[] screens = {CollectionListActivity.class, AuthorCodeActivity.class,
                WechatScanActivity.class, AlipayScanActivity.class, CreateShortcutActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu(activity, items[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void showsHelpAndVersionHistory() {
        open();
        menu(activity, R.id.menu_about);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) help.findViewById(R.id.tvMessage)).getText().toString().contains("活动收藏"));
        menu(activity, R.id.menu_version);
        AlertDialog version = (AlertDialog) ShadowDialog.getLatestDialog();
        // The version dialog uses the standard message view, whose text includes the version
        // entries.
        assertTrue(((TextView) version.findViewById(android.R.id.message)).getText().toString().contains("1.0\t\t"));
    }
}
