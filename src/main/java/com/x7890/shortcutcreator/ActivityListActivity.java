/*
 * Shows the activities of one package, named by the "package" extra, in an ActivityListView with
 * search, swipe-to-refresh reloading and a toggle for hidden entries. reloadActivities clears the
 * list, loads on a worker thread, then filters and redraws on the UI thread, while
 * refreshActivities only refilters what is already loaded. Both read the current query from the
 * toolbar's SearchView, which exists only after the options menu is built. The toolbar subtitle
 * shows a loading text while work runs and the match count afterwards.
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

import com.x7890.shortcutcreator.View.ActivityListView;
import com.x7890.shortcutcreator.util.SearchCallback;
import com.x7890.shortcutcreator.util.UiHelper;

public class ActivityListActivity extends AppCompatActivity {

    SwipeRefreshLayout refreshLayout;
    Toolbar toolbar;
    ActivityListView listView;
    SearchView searchView;
    SearchCallback searchTask;
    /**
     * Holds the "search" extra; stays null when the intent carries none.
     */
    String searchQuery = null;
    String packageName;

    /**
     * Returns an empty string until onCreateOptionsMenu has created the search view, so a load
     * that finishes before the menu exists filters with no query.
     */
    String getSearchQuery() {
        if (searchView == null) return "";
        return searchView.getQuery().toString();
    }

    /**
     * Posts all of its work to the UI thread, so it may be called from any thread. The list is
     * cleared and the spinner started there, loadActivities runs on a new worker thread, and its
     * result comes back to the UI thread for filtering and redrawing.
     */
    void reloadActivities() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbar.setSubtitle("加载中……");
                refreshLayout.setRefreshing(true);
                listView.clearAll();
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result means no error; a non-null message is shown as a toast,
                        // but filtering still runs on whatever was loaded.
                        final String error = listView.loadActivities(packageName);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error != null) UiHelper.showToast(ActivityListActivity.this, error);
                                int count = listView.filter(getSearchQuery());
                                // The subtitle reads "共N个" with the match count, so 12 matches
                                // give "共12个"; zero matches show the not-found text instead.
                                toolbar.setSubtitle(count > 0 ? "共" + count + "个" : "没有找到活动");
                                listView.refresh();
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                })).start();
            }
        });
    }

    /**
     * Refilters the activities already loaded and redraws them without reloading the package; the
     * search callback and the hidden toggle use it.
     */
    void refreshActivities() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbar.setSubtitle("加载中……");
                refreshLayout.setRefreshing(true);
                int count = listView.filter(getSearchQuery());
                toolbar.setSubtitle(count > 0 ? "共" + count + "个" : "没有找到活动");
                refreshLayout.setRefreshing(false);
                listView.refresh();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Intent intent = getIntent();
        if (intent.getBooleanExtra("showBack", false)) {
            UiHelper.enableHomeButton(this);
        }
        if (searchQuery == null) searchQuery = intent.getStringExtra("search");
        packageName = intent.getStringExtra("package");
        // A missing or empty package name finishes the screen before any listener is set or any
        // load starts.
        if (packageName == null || packageName.equals("")) {
            UiHelper.showToast(this, "未获取有效包名");
            finish();
            return;
        }

        listView = findViewById(R.id.lvActivity);
        // Gives the list view a reference back to this activity.
        listView.activity = this;

        // Query changes only refilter, through refreshActivities, instead of reloading the
        // package.
        searchTask = new SearchCallback(new Runnable() {
            @Override
            public void run() {
                refreshActivities();
            }
        });

        refreshLayout = findViewById(R.id.lSwipeRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reloadActivities();
                    }
                }).start();
            }
        });

        // A tap on the toolbar jumps to the top of the list; a long press, set below, reloads it.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.scrollToPosition(0);
            }
        });

        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reloadActivities();
                    }
                })).start();
                return true;
            }
        });

        // The first load starts as soon as all views and listeners are bound.
        new Thread(new Runnable() {
            @Override
            public void run() {
                reloadActivities();
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_activity, menu);
        searchView = UiHelper.bindSearchView(this, menu, searchTask);

        // A non-empty "search" extra turns on searchAll and puts the text into the search box as a
        // submitted query, so the list opens with that filter applied.
        if (getIntent().hasExtra("search")) {
            searchQuery = getIntent().getStringExtra("search");
            if (searchQuery != null && searchQuery.length() > 0) {
                listView.searchAll = true;
                searchView.setQuery(searchQuery, true);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the checkbox in line with searchAll, which onCreateOptionsMenu may already have
        // set from the extra.
        menu.findItem(R.id.menu_ShowHidden).setChecked(listView.searchAll);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:// ActionBar 返回键
                onBackPressed();
                return true;
            case R.id.menu_ShowHidden:
                // Flips the check state and stores it in searchAll in one step. An unchecked item
                // becomes checked with searchAll true, and the loaded list is then refiltered.
                item.setChecked(listView.searchAll = !item.isChecked());
                refreshActivities();
                return true;
            case R.id.menu_flush:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reloadActivities();
                    }
                }).start();
                return true;
            case R.id.menu_top:
                listView.scrollToPosition(0);
                return true;
        }
        // Ids not handled here return false.
        return false;
    }
}
