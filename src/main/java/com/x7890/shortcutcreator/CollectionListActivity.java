/*
 * Shows the saved activity collection in a refreshable, searchable list, and lets the user import,
 * export or clear it, or build shortcuts. Loading follows one path: reloadData resets the list on
 * the UI thread, runs listView.loadItems on a worker thread, then filters by the current search
 * text and sets the toolbar subtitle back on the UI thread. refreshCounts only refilters items
 * already in memory. Import and export are stored in pendingAction so they run either at once or
 * after onRequestPermissionsResult confirms both storage permissions. Import and clear save
 * through CollectionStorage and are followed by a full reload.
 */
package com.x7890.shortcutcreator;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.x7890.shortcutcreator.View.CollectionListView;
import com.x7890.shortcutcreator.View.model.ActivityEntry;
import com.x7890.shortcutcreator.util.CollectionStorage;
import com.x7890.shortcutcreator.util.FileUtil;
import com.x7890.shortcutcreator.util.ImageUtil;
import com.x7890.shortcutcreator.util.LoadHelper;
import com.x7890.shortcutcreator.util.SearchCallback;
import com.x7890.shortcutcreator.util.UiHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CollectionListActivity extends AppCompatActivity
{
    SwipeRefreshLayout swipeRefresh;
    CollectionListView listView;
    SearchView searchView;
    PackageManager packageManager;
    Toolbar toolbar;
    /**
     * Holds the most recent import or export request; each of those menu items replaces it, so
     * only the latest one runs after a permission prompt.
     */
    PendingAction pendingAction;
    /**
     * Wraps refreshCounts and is handed to the search view in onCreateOptionsMenu, so query
     * changes refilter the loaded items instead of reloading from storage.
     */
    SearchCallback refreshTask;

    // Action that is run once the storage permissions are granted
    interface PendingAction {
        void execute();
    }

    /**
     * Callable from any thread because the subtitle change is posted to the UI thread. For
     * example, a count of 3 shows a three-item total, while 0 shows the empty-collection text.
     */
    public void updateSubtitle(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CollectionListActivity.this.toolbar.setSubtitle(count > 0 ? "共" + count + "条" : "无收藏");
            }
        });
    }
    
    boolean hasStoragePermission() {
        // Both permissions must be granted; holding only one returns false, so import and export
        // then go through requestStoragePermission.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED;
    }

    void requestStoragePermission() {
        // Request code 1 is the value onRequestPermissionsResult checks before running
        // pendingAction.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    String getSearchQuery() {
        // The search view exists only after onCreateOptionsMenu, so loads that finish earlier
        // filter with an empty query.
        if (this.searchView == null) {
            return "";
        }
        return this.searchView.getQuery().toString();
    }

    /**
     * Callable from any thread, since all view work is posted to the UI thread and only loadItems
     * runs on its own worker thread.
     */
    void reloadData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CollectionListActivity.this.toolbar.setSubtitle("加载中……");
                swipeRefresh.setRefreshing(true);
                // The current items are cleared before the worker starts loading.
                listView.clearItems();

                LoadHelper.prepare(CollectionListActivity.this);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null return is an error message; filtering and refresh still run
                        // afterwards, so whatever was loaded is shown.
                        final String error = CollectionListActivity.this.listView.loadItems();
                        CollectionListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error != null) {
                                    UiHelper.showToast(CollectionListActivity.this, error);
                                }
                                // filter applies the current search text and returns the number of
                                // matching items, which drives the subtitle.
                                int count = CollectionListActivity.this.listView.filter(CollectionListActivity.this.getSearchQuery());
                                CollectionListActivity.this.toolbar.setSubtitle(count > 0 ? "共" + count + "条" : "无收藏");
                                CollectionListActivity.this.listView.refresh();
                                // The spinner stops only after the subtitle and list are updated.
                                CollectionListActivity.this.swipeRefresh.setRefreshing(false);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Works only on items already in memory, without touching storage; used by the search callback
     * and the hidden-items toggle.
     */
    void refreshCounts() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CollectionListActivity.this.toolbar.setSubtitle("加载中……");
                swipeRefresh.setRefreshing(true);
                int count = CollectionListActivity.this.listView.filter(CollectionListActivity.this.getSearchQuery());
                CollectionListActivity.this.toolbar.setSubtitle(count > 0 ? "共" + count + "条" : "无收藏");
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        InputStream inputStream;
        switch (requestCode)
        {
            // Request code 2 is the file picker started by the import action.
            case 2:
                // A cancelled picker or a null Intent does nothing.
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try
                        {
                            inputStream = getContentResolver().openInputStream(uri);
                            if (inputStream != null)
                            {
                                // The picked file is first copied to a temporary database path,
                                // which loadTempCollection then reads.
                                String tempPath = getDatabasePath("collectiontmp").toString();
                                FileUtil.copyStream(inputStream, tempPath);
                                // Imported entries are appended to the existing ones and the
                                // combined list is saved, so 5 saved plus 3 imported leaves 8.
                                List<ActivityEntry> activities = CollectionStorage.load(this, packageManager);
                                activities.addAll(CollectionStorage.loadTempCollection(this, packageManager));
                                CollectionStorage.save(this, activities);
                                UiHelper.showToast(this, "导入成功:" + tempPath);
                                reloadData();
                            }
                        }
                        catch (Exception e)
                        {
                            // A failure in the copy, load or save steps is caught here and its
                            // exception text is shown in a toast.
                            e.printStackTrace();
                            UiHelper.showToast(this, "导入失败:" + e.toString());
                        }
                    }
                }
                break;
            case 3:
                // Only result code 3 triggers a reload; any other result for request 3 is ignored.
                if (resultCode == 3) {
                    reloadData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.packageManager = getPackageManager();

        // The back arrow appears only when the launching Intent sets this extra to true.
        boolean showBack = getIntent().getBooleanExtra("showBack", false);
        if (showBack) {
            UiHelper.enableHomeButton(this);
        }
        this.listView = findViewById(R.id.lvCollection);
        // Gives the list view a reference back to this activity.
        this.listView.activity = this;

        this.refreshTask = new SearchCallback(new Runnable() {
            @Override
            public void run() {
                CollectionListActivity.this.refreshCounts();
            }
        });

        this.swipeRefresh = findViewById(R.id.lSwipeRefresh);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The thread only calls reloadData, which posts straight back to the UI thread;
                // the spinner started by the swipe is stopped at the end of that reload.
                new Thread(new Runnable() {
                    public void run() {
                        CollectionListActivity.this.reloadData();
                    }
                }).start();
            }
        });

        this.toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the toolbar jumps to the top of the list.
                listView.scrollToPosition(0);
            }
        });
        this.toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        CollectionListActivity.this.reloadData();
                    }
                }).start();
                // Returning true consumes the long press, so the tap listener's scroll does not
                // also fire.
                return true;
            }
        });

        // The first load starts here; its filter uses an empty query if the search view is not yet
        // created.
        new Thread(new Runnable() {
            public void run() {
                CollectionListActivity.this.reloadData();
            }
        }).start();
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_collection_list, menu);
        // Binding the search view here is what makes getSearchQuery return real text later.
        this.searchView = UiHelper.bindSearchView(this, menu, this.refreshTask);
        return super.onCreateOptionsMenu(menu);
    }


    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_ShowHidden:
                // The item's new checked state and showAll are set in one step. Unchecked becomes
                // checked with showAll true; refreshCounts then refilters without reloading.
                menuItem.setChecked(this.listView.showAll = !menuItem.isChecked());
                refreshCounts();
                return true;
            case R.id.menu_clear:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("清空收藏");
                dialogBuilder.setMessage("确定要清空收藏吗？");
                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing saves an empty list and then reloads, so the view reflects what
                        // is stored.
                        CollectionStorage.save(CollectionListActivity.this, new ArrayList());
                        UiHelper.showToast(CollectionListActivity.this, "清空成功");
                        CollectionListActivity.this.reloadData();
                    }
                });
                dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = dialogBuilder.create();
                UiHelper.applyDialogStyle(this, dialog);
                dialog.show();
                return true;
            case R.id.menu_create_null:
                CreateShortcutActivity.startNew(this);
                return true;
            case R.id.menu_top:
                this.listView.scrollToPosition(0);
                return true;
            case R.id.menu_create_list:
                // This entry points at this activity itself, so a shortcut built from it opens the
                // collection list.
                ActivityEntry activityEntry = new ActivityEntry("com.x7890.shortcutcreator", "com.x7890.shortcutcreator.CollectionListActivity");
                activityEntry.icon = ImageUtil.loadBitmap(getResources(), R.mipmap.icon2);
                activityEntry.label = "活动收藏";
                activityEntry.hidden = false;
                activityEntry.resolve(this.packageManager, null);

                // The prepared entry is handed to CreateShortcutActivity.
                CreateShortcutActivity.start(this, activityEntry);
                return true;
            case R.id.menu_flush:
                new Thread(new Runnable() {
                    public void run() {
                        CollectionListActivity.this.reloadData();
                    }
                }).start();
                return true;
            case R.id.menu_db_import:
                this.pendingAction = new PendingAction() {
                    public void execute() {
                        // The picker accepts any file type; its result arrives in onActivityResult
                        // under request code 2.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        CollectionListActivity.this.startActivityForResult(intent, 2);
                    }
                };
                // With both permissions held the action runs now; otherwise it waits for
                // onRequestPermissionsResult.
                if (hasStoragePermission())
                {
                    pendingAction.execute();
                }
                else {
                    requestStoragePermission();
                }
                return true;
            case R.id.menu_db_export:
                this.pendingAction = new PendingAction() {
                    public void execute() {
                        String databasePath = CollectionListActivity.this.getDatabasePath("collection").toString();
                        // The copy goes to the Download folder of external storage, named with a
                        // suffix from DateUtil.formatNow.
                        String exportPath = Environment.getExternalStorageDirectory().toString() + "/Download/快捷方式收藏_" + DateUtil.formatNow();
                        try {
                            // Any copy failure is caught and shown as a toast instead of
                            // propagating.
                            FileUtil.copyFile(databasePath, exportPath);
                            UiHelper.showToast(CollectionListActivity.this, "保存在:" + exportPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiHelper.showToast(CollectionListActivity.this, "保存失败:" + e.toString());
                        }
                    }
                };
                if (hasStoragePermission())
                {
                    pendingAction.execute();
                }
                else {
                    requestStoragePermission();
                }
                return true;
        }
        // Unhandled items return false so other handlers may process them.
        return false;
    }


    /**
     * Request code 1 matches the one sent by requestStoragePermission. The grant is checked again
     * with hasStoragePermission instead of reading grantResults, because both permissions must be held. An
     * empty permissions means the request was interrupted, so it counts as a denial.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1)
        {
            if ((permissions.length > 0) && (hasStoragePermission()))
            {
                // Runs whichever import or export was stored last.
                pendingAction.execute();
            }
            else
            {
                UiHelper.showToast(this, "请授予SD卡权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
