/*
 * Lists installed apps in an AppListView, with search, sort orders, filter toggles and links to
 * other screens of the app. Every long task posts to the UI thread first to start the spinner and
 * loading subtitle, then does the heavy part on a new worker thread and returns to the UI thread
 * to filter and report the count. loadApps rebuilds the whole list, reloadApps reloads icons and
 * refilters, and sortApps swaps the comparator before re-sorting. The search box and the option
 * toggles feed these methods through the fields shared with the list view.
 */
package com.x7890.shortcutcreator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.x7890.shortcutcreator.View.AppListView;
import com.x7890.shortcutcreator.View.model.AppComparators;
import com.x7890.shortcutcreator.View.model.AppEntry;
import com.x7890.shortcutcreator.util.SearchCallback;
import com.x7890.shortcutcreator.util.UiHelper;

import java.util.Comparator;

public class AppListActivity extends AppCompatActivity {

    Toolbar toolbar;
    SearchView searchView;
    /**
     * Runs reloadApps when the search query changes.
     */
    SearchCallback reloadTask;
    AppListView appListView;
    SwipeRefreshLayout refreshLayout;

    /**
     * The comparator is stored and icons are reloaded on a worker thread; the sort and the
     * refilter then run on the UI thread, with the count written to the subtitle.
     */
    void sortApps(final Comparator<AppEntry> comparator) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbar.setSubtitle("加载中……");
                refreshLayout.setRefreshing(true);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        appListView.sorter = comparator;
                        appListView.loadIcons();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                appListView.sortApps();

                                int count = appListView.filter(getSearchQuery());
                                toolbar.setSubtitle(count > 0 ? "共" + count + "个" : "没有找到应用");

                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                })).start();
            }
        });
    }

    /**
     * Returns an empty string until onCreateOptionsMenu has created the search view.
     */
    String getSearchQuery() {
        if (searchView == null) return "";
        return searchView.getQuery().toString();
    }

    /**
     * Clears the list on the UI thread, then loads apps on a worker thread. When measure is true
     * it also loads icons, times that step and sorts the result; with false, as on first start,
     * both icon loading and sorting are skipped.
     */
    void loadApps(final boolean measure) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbar.setSubtitle("加载中……");
                refreshLayout.setRefreshing(true);
                appListView.clearAll();
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        appListView.loadApps();

                        if (measure) {
                            final long start = System.currentTimeMillis();
                            appListView.loadIcons();
                            // The elapsed milliseconds are shown in whole seconds by integer
                            // division, so 2500 ms shows as 2 and anything under 1000 ms as 0.
                            final long consume = System.currentTimeMillis() - start;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UiHelper.showToast(AppListActivity.this, "加载用时：" + (consume / 1000) + "秒");
                                }
                            });
                        }
                        // Posted after the timing toast, so the toast is queued before the list is
                        // updated.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (measure) appListView.sortApps();

                                int count = appListView.filter(getSearchQuery());
                                toolbar.setSubtitle(count > 0 ? "共" + count + "个" : "没有找到应用");

                                appListView.refresh();
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                })).start();
            }
        });
    }

    /**
     * Reloads icons and refilters without clearing the list; it serves the search callback and the
     * three filter toggles.
     */
    void reloadApps() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbar.setSubtitle("加载中……");
                refreshLayout.setRefreshing(true);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        appListView.loadIcons();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int count = appListView.filter(getSearchQuery());
                                toolbar.setSubtitle(count > 0 ? "共" + count + "个" : "没有找到应用");

                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                })).start();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("应用选择");
        appListView = findViewById(R.id.lvApp);

        // Each search change reloads icons as well as refiltering, because it goes through
        // reloadApps.
        reloadTask = new SearchCallback(new Runnable() {
            @Override
            public void run() {
                reloadApps();
            }
        });

        refreshLayout = findViewById(R.id.lSwipeRefresh);
        // A swipe-to-refresh runs a full timed reload, the same as the long press and the flush
        // menu entry.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadApps(true);
                    }
                })).start();
            }
        });

        // A tap scrolls to the top, and a long press rebuilds the list.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appListView.scrollToPosition(0);
            }
        });

        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadApps(true);
                    }
                })).start();
                return true;
            }
        });

        (new Thread(new Runnable() {
            @Override
            public void run() {
                loadApps(false);
            }
        })).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_app, menu);
        // The search view only exists from here on, so earlier filters use an empty query.
        searchView = UiHelper.bindSearchView(this, menu, reloadTask);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The hidden-apps option is enabled only while the activity-matching option is checked.
        menu.findItem(R.id.menu_ShowHidden).setEnabled(menu.findItem(R.id.menu_ShowActivity).isChecked());
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:// ActionBar 返回键
                onBackPressed();
                return true;
            case R.id.menu_create_null:
                // Starts the shortcut editor with no app chosen.
                CreateShortcutActivity.startNew(this);
                return true;
            case R.id.menu_top:
                appListView.scrollToPosition(0);
                return true;
            // Each sort entry passes a new comparator; the "_rev" variants pass the reverse order
            // of the same key.
            case R.id.menu_sort_name:
                sortApps(new AppComparators.NameComparator());
                return true;
            case R.id.menu_sort_name_rev:
                sortApps(new AppComparators.NameReverseComparator());
                return true;
            case R.id.menu_sort_package:
                sortApps(new AppComparators.PackageComparator());
                return true;
            case R.id.menu_sort_package_rev:
                sortApps(new AppComparators.PackageReverseComparator());
                return true;
            case R.id.menu_sort_time:
                sortApps(new AppComparators.TimeComparator());
                return true;
            case R.id.menu_sort_time_rev:
                sortApps(new AppComparators.TimeReverseComparator());
                return true;
            case R.id.menu_flush:
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadApps(true);
                    }
                })).start();
                return true;
            // Each of the three toggles flips its checkbox, copies the new state into the matching
            // list-view flag and then runs reloadApps. An unchecked item thus becomes checked with
            // its flag set to true.
            case R.id.menu_ShowActivity:
                item.setChecked(appListView.matchActivities = !item.isChecked());
                reloadApps();
                return true;
            case R.id.menu_ShowHidden:
                item.setChecked(appListView.includeHidden = !item.isChecked());
                reloadApps();
                return true;
            case R.id.menu_ShowSystem:
                item.setChecked(appListView.includeSystem = !item.isChecked());
                reloadApps();
                return true;
            case R.id.menu_collection:
                Intent intent = new Intent(this, CollectionListActivity.class);
                // The showBack extra asks the target screen to show its home button, as
                // AuthorCodeActivity does when it sees it.
                intent.putExtra("showBack", true);
                startActivity(intent);
                return true;
            case R.id.menu_code_author:
                intent = new Intent(this, AuthorCodeActivity.class);
                intent.putExtra("showBack", true);
                startActivity(intent);
                return true;
            // These scan entries start pass-through screens that launch another app and then
            // close.
            case R.id.menu_scan_wechat:
                startActivity(new Intent(this, WechatScanActivity.class));
                return true;
            case R.id.menu_scan_alipay:
                startActivity(new Intent(this, AlipayScanActivity.class));
                return true;
            case R.id.menu_about:
                UiHelper.showAboutDialog(this);
                return true;
            case R.id.menu_version:
                UiHelper.showVersionDialog(this);
                return true;
        }
        // Ids not handled here return false.
        return false;
    }
}
