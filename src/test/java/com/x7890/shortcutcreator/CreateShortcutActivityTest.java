/*
 * Drives CreateShortcutActivity through the same static entry points its callers use, then checks
 * the intents, pinned shortcuts, stored collection and icon files it produces. Before each test,
 * installBeta creates a fresh package. open then starts the editor and keeps it in the editor
 * field, which openWith and every assertion read. openWith fills the extras box and the root
 * checkbox, presses the open button, and returns whatever the editor started, or null. Extras take
 * one entry per line: "=" stores a string and "~" stores a typed value.
 */
package com.x7890.shortcutcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;

import com.x7890.shortcutcreator.View.model.ActivityEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class CreateShortcutActivityTest extends ScreenTestBase {
    static final String BETA = "com.example.beta";
    /**
     * Both storage permissions, passed together to the permission callback and to grantPermissions
     * in the icon test.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    ActivityEntry alpha;
    CreateShortcutActivity editor;

    @Before
    public void installBeta() {
        // The single activity gets the label "Alpha", its simple name, from install, and it is
        // also the launcher activity; resolving the entry picks that label up, so later checks
        // expect "Alpha" in the label box and in toasts.
        install(BETA, "Beta", 0, 1, BETA + ".Alpha");
        alpha = new ActivityEntry(BETA, BETA + ".Alpha");
        alpha.resolve(app.getPackageManager(), null);
    }

    /** Opens the editor as its callers do: startNew, start(entry), or startEditForResult with index. */
    CreateShortcutActivity open(ActivityEntry entry, Integer index) {
        // A plain Activity acts as the caller so the static helpers can start the editor from it;
        // its shadow then holds the intent they built.
        Activity caller = Robolectric.setupActivity(Activity.class);
        if (entry == null) CreateShortcutActivity.startNew(caller);
        else if (index == null) CreateShortcutActivity.start(caller, entry);
        else CreateShortcutActivity.startEditForResult(caller, entry, index);
        // Replays that intent into a real editor and settles it; the result is also kept in
        // editor, so openWith and the assertions work on the screen opened last.
        return editor = start(CreateShortcutActivity.class, shadowOf(caller).getNextStartedActivity());
    }

    Intent openWith(String extras, boolean root) {
        editor.extrasEdit.setText(extras);
        editor.useRootBox.setChecked(root);
        editor.btnOpen(null);
        // Null when the editor started nothing, as in the root cases that lack an activity.
        return nextStarted();
    }

    @Test
    public void opensTheBuiltIntentAndCancels() {
        open(alpha, null);
        assertEquals("创建快捷方式", editor.getTitle().toString());
        assertTrue((editor.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Alpha", editor.labelEdit.getText().toString());
        assertEquals(BETA + ".Alpha", editor.activityEdit.getText().toString());
        editor.dataUriEdit.setText("content://example/1");
        editor.actionMainRadio.performClick();
        assertFalse(editor.actionViewRadio.isChecked());
        // "count~42" becomes an int and "flag~true" a boolean, while "name=" keeps its value as a
        // string, which the three getters below check.
        Intent intent = openWith("name=张三\ncount~42\nflag~true", false);
        assertEquals(BETA + ".Alpha", intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertEquals("content://example/1", intent.getDataString());
        assertEquals("张三", intent.getStringExtra("name"));
        assertEquals(42, intent.getIntExtra("count", 0));
        assertTrue(intent.getBooleanExtra("flag", false));
        // With root off and the new-task box left checked, that flag is the only one set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        editor.btnCancel(null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void launchIntentRulesForExtrasActionFlagAndRoot() {
        open(alpha, null);
        editor.actionElseRadio.performClick();
        editor.actionEdit.setText("com.example.ACTION");
        editor.flagNewTaskBox.setChecked(false);
        // "n~007" parses to the int 7. "b~yes" is stored as boolean false, since the getter with
        // default true still returns false. "a=b=c" splits at the first "=", so a maps to "b=c".
        // "bare" has no separator, so it is skipped with a toast while the intent still starts.
        Intent intent = openWith("n~007\nb~yes\na=b=c\nbare", false);
        assertTrue(ShadowToast.showedToast("未知参数:bare"));
        assertEquals(7, intent.getIntExtra("n", 0));
        assertFalse(intent.getBooleanExtra("b", true));
        assertEquals("b=c", intent.getStringExtra("a"));
        assertEquals("com.example.ACTION", intent.getAction());
        // Unchecking the new-task box leaves no flags at all.
        assertEquals(0, intent.getFlags());

        // With root on, the started intent goes to RootOpenActivity carrying the activity name,
        // and a toast says the other fields are dropped.
        intent = openWith("k=v", true);
        assertEquals("使用Root打开，仅识别包名和活动，其他参数将被忽略", ShadowToast.getTextOfLatestToast());
        assertEquals(RootOpenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BETA + ".Alpha", intent.getStringExtra("activity"));

        editor.activityEdit.setText("");
        // With the activity box empty, root mode starts nothing and shows a different toast, and
        // the root box stays checked.
        assertNull(openWith("", true));
        assertEquals("使用Root打开，必须提供包名和活动，其他参数将被忽略", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.useRootBox.isChecked());
        editor.dataUriEdit.setText("content://example/1");
        // The same empty activity with a data URI also starts nothing, but this time the root box
        // is unchecked, unlike the case above.
        assertNull(openWith("", true));
        assertFalse(editor.useRootBox.isChecked());
    }

    @Test
    public void pinsAShortcutAndTheReceiverConfirms() {
        open(alpha, null).btnCreate(null);
        // The confirmation toast only appears after settle has let background work and the
        // receiver finish, so the assertions come after it.
        settle();
        ShortcutInfo pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Alpha", pinned.getShortLabel().toString());
        assertEquals(BETA + ".Alpha", pinned.getIntent().getComponent().getClassName());
        assertEquals("创建快捷方式成功:Alpha", ShadowToast.getTextOfLatestToast());

        // Once pinning is reported unsupported, the same button yields the failure toast instead.
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        editor.btnCreate(null);
        assertEquals("创建快捷方式失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectsAddingOrUpdating() {
        // Opened through start(entry) without an index, collecting adds the entry and the toast
        // shows its label plus package/activity; the screen stays open.
        open(alpha, null).btnCollect(null);
        assertEquals("添加收藏成功:Alpha\n(" + BETA + "/" + BETA + ".Alpha)", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // With index 0 the editor is in update mode; collecting replaces that stored entry,
        // returns result code 3 and finishes.
        open(stored().get(0), 0);
        assertEquals("更新收藏", editor.getTitle().toString());
        editor.labelEdit.setText("Renamed");
        editor.btnCollect(null);
        assertEquals(3, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());

        // An index of -1 puts the editor back into add mode, so the entry is appended after the
        // renamed one rather than replacing it.
        open(alpha, -1);
        assertEquals("添加收藏", editor.getTitle().toString());
        editor.btnCollect(null);
        assertEquals(2, stored().size());
        assertEquals("Renamed", stored().get(0).label);
        assertEquals("Alpha", stored().get(1).label);
    }

    @Test
    public void picksTheIconFromTheGalleryAndSavesTheActivityIcon() throws Exception {
        open(alpha, null).btnImg(null);
        // Without storage permission the button asks for it with request code 2, and a denial ends
        // in a toast.
        assertEquals(2, shadowOf(editor).getLastRequestedPermission().requestCode);
        editor.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请授予SD卡权限", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(STORAGE);
        editor.btnImg(null);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A 10 by 20 PNG is handed back as the gallery result; the editor scales it to a 192 by
        // 192 icon, so the picked size does not carry over.
        File picture = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(192, editor.icon.getWidth());
        assertEquals(192, editor.icon.getHeight());

        // Long-clicking the icon writes exactly one file into this Downloads folder, named from
        // the label, and the toast gives its path; the folder is created first.
        File download = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs();
        editor.iconView.performLongClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存在:" + download + "/Alpha_图标_"));
        assertEquals(1, download.list().length);
        // Saving takes the icon from the activity box, so an activity that is not installed gives
        // the failure toast.
        editor.activityEdit.setText(BETA + ".Missing");
        editor.iconView.performLongClick();
        assertEquals("获取图标失败:无法找到程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startsBlankForANewShortcutAndToastsWithoutExtras() {
        // An intent with no extras leaves no icon, and the editor toasts about it instead of
        // failing.
        start(CreateShortcutActivity.class, new Intent());
        assertEquals("未获取有效图标", ShadowToast.getTextOfLatestToast());
        // startNew gives a default label, empty package and data boxes, and the view action
        // selected.
        open(null, null);
        assertEquals("新建快捷方式", editor.labelEdit.getText().toString());
        assertEquals("", editor.packageEdit.getText().toString());
        assertEquals("", editor.dataUriEdit.getText().toString());
        assertTrue(editor.actionViewRadio.isChecked());
    }
}
