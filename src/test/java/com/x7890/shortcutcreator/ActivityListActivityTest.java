/*
 * Robolectric tests of the screen that lists one package's activities: sorting, the hidden filter,
 * search, handling of a bad package, and the row actions that collect, copy, edit and create
 * shortcuts. Every test runs against the package set up in installBeta, whose third activity
 * carries a leading ! and appears only once hidden activities are shown.
 */
package com.x7890.shortcutcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActivityListActivityTest extends ScreenTestBase {
    static final String BETA = "com.example.beta";

    @Before
    public void installBeta() {
        // Zeta is installed before Alpha so the sorted order shows in the rows.
        install(BETA, "Beta", 0, 1, BETA + ".Zeta", BETA + ".Alpha", "!" + BETA + ".Hidden");
    }

    ActivityListActivity open(String search) {
        Intent intent = new Intent().putExtra("package", BETA).putExtra("showBack", true);
        // The search extra is optional; with it the screen starts already filtered.
        if (search != null) intent.putExtra("search", search);
        return start(ActivityListActivity.class, intent);
    }

    static int iconBackground(View row) {
        // The resource the icon background was created from tells a collected row from a plain
        // one.
        return shadowOf(row.findViewById(R.id.ivAppIcon).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsExportedActivitiesSortedThenHiddenOnesStruckThrough() {
        ActivityListActivity activity = open(null);
        // Two of three, as the ! activity stays out until ShowHidden is checked.
        assertEquals("共2个", subtitle(activity));
        assertEquals(BETA + ".Alpha", text(row(activity.listView, 0), R.id.tvActivity));
        assertEquals(BETA + ".Zeta", text(row(activity.listView, 1), R.id.tvActivity));

        menu(activity, R.id.menu_ShowHidden);
        assertEquals("共3个", subtitle(activity));
        // setQuery with false changes the text without submitting it; settle is called before the
        // subtitle is read.
        activity.searchView.setQuery("hidden", false);
        settle();
        assertEquals("共1个", subtitle(activity));
        TextView name = (TextView) row(activity.listView, 0).findViewById(R.id.tvName);
        assertEquals("Hidden", name.getText().toString());
        assertTrue((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        activity.searchView.setQuery("nothing", false);
        settle();
        assertEquals("没有找到活动", subtitle(activity));
    }

    @Test
    public void searchExtraFindsHiddenActivities() {
        ActivityListActivity activity = open("hid");
        // A search extra switches the list to search all activities and checks the ShowHidden
        // item, so the hidden activity is found.
        assertTrue(activity.listView.searchAll);
        assertEquals("共1个", subtitle(activity));
        assertTrue(toolbar(activity).getMenu().findItem(R.id.menu_ShowHidden).isChecked());
    }

    @Test
    public void missingOrUnknownPackageIsReported() {
        // Only create is run, since the screen finishes itself when the package extra is missing.
        ActivityListActivity activity = Robolectric.buildActivity(ActivityListActivity.class, new Intent()).create().get();
        assertEquals("未获取有效包名", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = start(ActivityListActivity.class, new Intent().putExtra("package", "com.example.none"));
        // An unknown package still opens the screen, with an exception toast and the empty-list
        // subtitle.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NameNotFoundException"));
        assertEquals("没有找到活动", subtitle(activity));
    }

    @Test
    public void rowTogglesCollectionCopiesAndOpensEditor() {
        ActivityListActivity activity = open(null);
        View row = row(activity.listView, 0);
        assertEquals(R.color.colorItemCardBackgroundDark, iconBackground(row));
        row.findViewById(R.id.ivAppIcon).performClick();
        // The toast carries the label and the package/activity pair in the form flattenedName
        // gives.
        assertEquals("添加收藏:Alpha\n(" + BETA + "/" + BETA + ".Alpha)", ShadowToast.getTextOfLatestToast());
        assertEquals(BETA + ".Alpha", stored().get(0).activityName);
        // The row is fetched again after the flush item, and only then shows the collected
        // background.
        menu(activity, R.id.menu_flush);
        assertEquals(R.drawable.corner_item_collected, iconBackground(row(activity.listView, 0)));
        row(activity.listView, 0).findViewById(R.id.ivAppIcon).performClick();
        // A second click on the same row removes the entry again.
        assertTrue(stored().isEmpty());

        row = row(activity.listView, 0);
        row.findViewById(R.id.tvName).performClick();
        assertEquals("Alpha", clipboard());
        row.findViewById(R.id.tvActivity).performClick();
        assertEquals(BETA + ".Alpha", clipboard());

        row.findViewById(R.id.ivAppIcon).performLongClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The default of 0 makes this prove the extra is set to -1, the value indexOfEntry gives
        // for an entry not in the collection.
        assertEquals(-1, edit.getIntExtra("index", 0));
        assertEquals(BETA + ".Alpha", edit.getStringExtra("activity"));
        row.findViewById(R.id.btnCreate).performClick();
        Intent create = nextStarted();
        assertEquals(CreateShortcutActivity.class.getName(), create.getComponent().getClassName());
        // Create goes straight to the editor with no index extra.
        assertFalse(create.hasExtra("index"));
    }
}
