/*
 * Robolectric tests of the collection screen against a stored list of three entries: display order
 * and the uninstalled filter, clearing, export and import through the Download directory, and a
 * shortcut to the screen itself. Before each test the beta package is installed and the collection
 * saved, so the middle entry, whose package is not installed, is the one marked as uninstalled.
 */
package com.x7890.shortcutcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.x7890.shortcutcreator.View.model.ActivityEntry;
import com.x7890.shortcutcreator.util.CollectionStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class CollectionListActivityTest extends ScreenTestBase {
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void storeCollection() {
        install("com.example.beta", "Beta", 0, 1, "com.example.beta.Alpha", "com.example.beta.Zeta");
        // Saved in this order, which read returns by rowid.
        CollectionStorage.save(app, Arrays.asList(entry("com.example.beta", "Alpha"),
                entry("com.example.gone", "Gone"), entry("com.example.beta", "Zeta")));
    }

    static ActivityEntry entry(String pkg, String name) {
        // Setting the label first means resolve keeps it instead of the package's label.
        ActivityEntry entry = new ActivityEntry(pkg, pkg + "." + name);
        entry.label = name;
        return entry;
    }

    CollectionListActivity open() {
        return start(CollectionListActivity.class, new Intent().putExtra("showBack", true));
    }

    @Test
    public void listsStoredEntriesInOrderAndHidesUninstalledOnRequest() {
        CollectionListActivity activity = open();
        assertEquals("共3条", subtitle(activity));
        TextView gone = (TextView) row(activity.listView, 1).findViewById(R.id.tvName);
        assertEquals("Gone", gone.getText().toString());
        // Gone is not installed, so its name is struck through.
        assertTrue((gone.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // Here ShowHidden hides uninstalled entries, so the count drops to 2 and Zeta moves up to
        // the second row.
        menu(activity, R.id.menu_ShowHidden);
        assertEquals("共2条", subtitle(activity));
        assertEquals("Zeta", text(row(activity.listView, 1), R.id.tvName));
        activity.searchView.setQuery("zeta", false);
        settle();
        assertEquals("共1条", subtitle(activity));
    }

    @Test
    public void clearsTheCollectionOnceConfirmed() {
        CollectionListActivity activity = open();
        menu(activity, R.id.menu_clear);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing happens only after the dialog's positive button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isEmpty());
        assertEquals("无收藏", subtitle(activity));
    }

    @Test
    public void exportsOnceStorageIsGrantedAndImportsAppending() {
        // The export writes into Download, so the directory must exist first.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        CollectionListActivity activity = open();
        menu(activity, R.id.menu_db_export);
        // Export first asks for the storage permissions with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial only toasts.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请授予SD卡权限", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(STORAGE);
        // Once granted, the same callback runs the export and toasts the written path.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved.startsWith("保存在:" + Environment.getExternalStorageDirectory() + "/Download/快捷方式收藏_"));
        // The path after the toast's prefix is the exported file, reused below as the import
        // source.
        File exported = new File(saved.substring("保存在:".length()));

        menu(activity, R.id.menu_db_import);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked file comes back as a file: URI in the result's data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        settle();
        // Import appends: the three exported rows follow the three already stored, so the last is
        // Zeta.
        assertEquals(6, stored().size());
        assertEquals("Zeta", stored().get(5).label);
        assertEquals("共6条", subtitle(activity));
    }

    @Test
    public void createsAShortcutToTheCollection() {
        menu(open(), R.id.menu_create_list);
        Intent editor = nextStarted();
        // The shortcut targets this screen's own class under the collection's label.
        assertEquals("活动收藏", editor.getStringExtra("label"));
        assertEquals(CollectionListActivity.class.getName(), editor.getStringExtra("activity"));
    }
}
