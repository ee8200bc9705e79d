/*
 * Exercises CollectionListActivity's list against a stored collection of three entries, one of
 * which points at a package that is not installed. Rows are read and clicked through
 * ScreenTestBase.row. shown gives the visible names and storedNames what CollectionStorage holds,
 * so each test can check that a list action changed both in step. The tests settle after deletes
 * and results before reading either.
 */
package com.x7890.shortcutcreator.View;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.x7890.shortcutcreator.CollectionListActivity;
import com.x7890.shortcutcreator.CreateShortcutActivity;
import com.x7890.shortcutcreator.R;
import com.x7890.shortcutcreator.ScreenTestBase;
import com.x7890.shortcutcreator.View.model.ActivityEntry;
import com.x7890.shortcutcreator.util.CollectionStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CollectionListViewTest extends ScreenTestBase {
    CollectionListActivity activity;
    CollectionListView list;

    @Before
    public void openCollection() {
        // Only Alpha and Zeta are installed; the "gone" entry stays uninstalled.
        install("com.example.beta", "Beta", 0, 1, "com.example.beta.Alpha", "com.example.beta.Zeta");
        List<ActivityEntry> entries = new ArrayList<>();
        for (String name : new String[]{"beta.Alpha", "gone.Gone", "beta.Zeta"}) {
            // Each name splits at the dot: "beta.Alpha" gives package com.example.beta, class
            // com.example.beta.Alpha and label "Alpha".
            entries.add(new ActivityEntry("com.example." + name.split("\\.")[0], "com.example." + name));
            entries.get(entries.size() - 1).label = name.split("\\.")[1];
        }
        CollectionStorage.save(app, entries);
        activity = start(CollectionListActivity.class, new Intent());
        list = (CollectionListView) activity.findViewById(R.id.lvCollection);
    }

    String shown() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.append(text(row(list, i), R.id.tvName)).append(' ');
        return names.toString().trim();
    }

    String storedNames() {
        StringBuilder names = new StringBuilder();
        for (ActivityEntry entry : stored()) names.append(entry.label).append(' ');
        return names.toString().trim();
    }

    @Test
    public void rowOpensCopiesEditsAndDeletes() throws IOException {
        row(list, 0).findViewById(R.id.btnOpen).performClick();
        assertEquals("com.example.beta.Alpha", nextStarted().getComponent().getClassName());
        // The uninstalled entry is opened through the root path, so its start appears in the
        // AM_LOG file instead of as a started intent.
        row(list, 1).findViewById(R.id.btnOpen).performClick();
        List<String> am = Files.readAllLines(Paths.get(System.getenv("AM_LOG")));
        assertEquals("start -n com.example.gone/com.example.gone.Gone", am.get(am.size() - 1));
        row(list, 0).findViewById(R.id.tvActivity).performClick();
        assertEquals("com.example.beta.Alpha", clipboard());

        // The create button opens the editor for result with the row's position as index; a long
        // click on the icon does the same.
        row(list, 2).findViewById(R.id.btnCreate).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CreateShortcutActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("index", -1));
        row(list, 1).findViewById(R.id.ivAppIcon).performLongClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("index", -1));

        // A plain click on the icon deletes the entry, and the toast, storage, list and count
        // subtitle all change together.
        row(list, 1).findViewById(R.id.ivAppIcon).performClick();
        settle();
        assertEquals("删除收藏:Gone\n(com.example.gone/com.example.gone.Gone)", ShadowToast.getTextOfLatestToast());
        assertEquals("Alpha Zeta", storedNames());
        assertEquals("Alpha Zeta", shown());
        assertEquals("共2条", subtitle(activity));

        // Storage is cut to its first entry outside the screen, and result code 3 from the editor
        // makes the list reload, so only Alpha remains.
        CollectionStorage.save(app, stored().subList(0, 1));
        shadowOf(activity).receiveResult(edit, 3, null);
        settle();
        assertEquals("Alpha", shown());
    }

    @Test
    public void dragAndDeleteKeepShownRowsOnTheirEntriesWhileFiltered() {
        // After this menu action the uninstalled entry is left out of the list while storage keeps
        // it.
        toolbar(activity).getMenu().performIdentifierAction(R.id.menu_ShowHidden, 0);
        settle();
        assertEquals("Alpha Zeta", shown());
        // Dragging shown row 1 onto row 0 swaps their stored entries at positions 2 and 0, so
        // storage goes from Alpha Gone Zeta to Zeta Gone Alpha and the unshown Gone entry keeps
        // its place.
        list.new TouchCallback().onMove(list, list.findViewHolderForAdapterPosition(1),
                list.findViewHolderForAdapterPosition(0));
        assertEquals("Zeta Gone Alpha", storedNames());
        assertEquals("Zeta Alpha", shown());

        // Deleting shown row 0 removes Zeta, its stored entry after the swap, not Alpha, which
        // held stored position 0 before.
        row(list, 0).findViewById(R.id.ivAppIcon).performClick();
        settle();
        assertEquals("Gone Alpha", storedNames());
        assertEquals("Alpha", shown());
    }
}
