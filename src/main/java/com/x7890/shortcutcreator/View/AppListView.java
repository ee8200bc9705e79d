/*
 * Lists installed apps in a scrolling view with text filtering and per-app actions. The expected
 * order is: loadApps to gather entries, optionally loadIcons, then sortApps, then filter. filter
 * builds filteredIndexes, the positions in items that the adapter shows, so anything that reorders
 * or clears items must be followed by filter. Each bound row loads its AppEntry and wires its
 * controls: the icon launches the app or opens its settings page, the text views copy to the
 * clipboard, and the button opens ActivityListActivity for that package. The query set by filter
 * is kept and passed on to that activity when matchActivities is on.
 */
package com.x7890.shortcutcreator.View;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.x7890.shortcutcreator.ActivityListActivity;
import com.x7890.shortcutcreator.R;
import com.x7890.shortcutcreator.View.model.AppEntry;
import com.x7890.shortcutcreator.View.model.AppComparators;
import com.x7890.shortcutcreator.util.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListView extends RecyclerView {

    /**
     * Non-static inner class reading items, filteredIndexes, query and the flags of the outer
     * view; adapter position p shows items.get(filteredIndexes.get(p)).
     */
    class AppListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return filteredIndexes.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so full-width, wrap-height layout params are set
            // explicitly.
            View v = inflater.inflate(R.layout.item_app_list, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new AppListHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, int position) {
            AppListHolder holder = (AppListHolder) rawHolder;
            // Any exception while binding becomes an error toast, and the holder then keeps
            // whatever the previous row set on it.
            try {
                int index = filteredIndexes.get(position);
                AppEntry entry = items.get(index);
                // load runs every time the row is bound; set writes the same object back into its
                // slot.
                entry.load(packageManager);
                items.set(index, entry);
                final String label = entry.label;
                final String packageName = entry.packageName;
                holder.iconView.setImageBitmap(entry.icon);
                holder.iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the icon starts the package's launch intent.
                        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                        // packages without a launcher activity have no launch intent
                        if (intent != null) {
                            context.startActivity(intent);
                        }
                    }
                });
                holder.iconView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press opens the system app-details screen, addressed by a
                        // package: URI built from the package name.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", packageName, null);
                        intent.setData(uri);
                        context.startActivity(intent);
                        return true;
                    }
                });
                holder.nameView.setText(label);
                holder.nameView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyText(label);
                    }
                });
                holder.activityView.setText(packageName);
                holder.activityView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyText(packageName);
                    }
                });
                // query is read when the button is clicked, not when the row is bound. With
                // matchActivities on, the latest filter text is passed to the activity list as its
                // search.
                holder.actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ActivityListActivity.class);
                        intent.putExtra("package", packageName);
                        intent.putExtra("showBack", true);
                        if (matchActivities) {
                            intent.putExtra("search", query);
                        }
                        context.startActivity(intent);
                    }
                });
            } catch (Exception e) {
                UiHelper.showErrorToast(context, e);
            }
        }
    }

    class AppListHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView activityView;
        public Button actionButton;

        public AppListHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivAppIcon);
            nameView = itemView.findViewById(R.id.tvAppName);
            activityView = itemView.findViewById(R.id.tvActivity);
            actionButton = itemView.findViewById(R.id.btnChild);
        }
    }

    /**
     * These flags take effect only on the next filter call. matchActivities also decides whether the
     * query is forwarded to the activity list.
     */
    public boolean matchActivities = false;
    public boolean includeSystem = false;
    public boolean includeHidden = false;

    public AppListAdapter adapter;

    /**
     * Comparator used by sortApps; it defaults to name order and can be replaced before sorting.
     */
    public Comparator<AppEntry> sorter;

    ArrayList<AppEntry> items = new ArrayList<>();
    // positions in items that pass the current filter
    ArrayList<Integer> filteredIndexes = new ArrayList<>();

    Context context = null;
    PackageManager packageManager=null;
    LayoutInflater inflater = null;
    ClipboardManager clipboard=null;

    /**
     * Lower-cased text of the last filter call. It starts empty and is read by the row buttons.
     */
    String query="";

    public AppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        setItemAnimator(new DefaultItemAnimator());
        addItemDecoration(new ItemDividerDecoration());
        packageManager = context.getPackageManager();
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sorter = new AppComparators.NameComparator();
        adapter = new AppListAdapter();
        setAdapter(adapter);
    }

    /**
     * Appends one entry per installed application, then adds launcher packages not yet seen.
     * packageNames removes duplicates by package name, so each package appears once per call.
     * items is neither cleared nor sorted here, so call clearAll before reloading and sortApps
     * afterwards.
     */
    public void loadApps() {
        Set<String> packageNames = new HashSet<>();
        List<ApplicationInfo> applications = packageManager.getInstalledApplications(0);
        if (applications != null) {
            for (int i = 0, l = applications.size(); i < l; ++i) {
                ApplicationInfo info = applications.get(i);
                items.add(new AppEntry(packageManager, info));
                packageNames.add(info.packageName);
            }
        }
        // launcher apps not reported by getInstalledApplications
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        if (infos != null) {
            for (int i = 0, l = infos.size(); i < l; ++i) {
                ResolveInfo info = infos.get(i);
                // Several launcher activities can share a package; only the first one whose
                // package is not yet present adds an entry.
                if (!packageNames.contains(info.activityInfo.packageName)) {
                    ApplicationInfo appInfo = info.activityInfo.applicationInfo;
                    items.add(new AppEntry(packageManager, appInfo));
                    packageNames.add(info.activityInfo.packageName);
                }
            }
        }
    }

    /**
     * Calls load on every entry in list order instead of leaving it to binding, which also calls
     * load for each shown row. A null list returns early and an empty list skips the loop.
     */
    public void loadIcons() {
        if (items == null) {
            return;
        }
        int size = items.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                AppEntry item = items.get(i);
                item.load(packageManager);
            }
        }
    }

    /**
     * Sorts items in place with sorter. Because filteredIndexes holds positions, filter must run
     * after sorting or rows would point at other apps.
     */
    public void sortApps() {
        if (items != null && items.size() > 0) {
            Collections.sort(items, sorter);
        }
    }

    /**
     * System apps (FLAG_SYSTEM set) are skipped unless includeSystem is on. matchActivities chooses the
     * two-argument matches, which takes includeHidden, over the one-argument form. keyword must not
     * be null. Returns the row count.
     */
    public int filter(String keyword) {
        setEnabled(false);
        query = keyword.toLowerCase();
        // Removal is reported with the old row count before clearing; notifyDataSetChanged
        // afterwards binds the new set.
        adapter.notifyItemRangeRemoved(0, filteredIndexes.size());
        filteredIndexes.clear();
        // Example: with includeSystem off, a system app is dropped before matches is called. Of
        // items 0 to 3, if only 1 and 3 are non-system and match, filteredIndexes becomes [1, 3]
        // and row 0 shows items.get(1).
        if (items != null && items.size() > 0) {
            if (matchActivities) {
                for (int i = 0, l = items.size(); i < l; ++i) {
                    AppEntry item = items.get(i);
                    if ((includeSystem || (item.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                            && item.matches(query, includeHidden)) {
                        filteredIndexes.add(i);
                    }
                }
            } else {
                for (int i = 0, l = items.size(); i < l; ++i) {
                    AppEntry item = items.get(i);
                    if ((includeSystem || (item.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                            && item.matches(query)) {
                        filteredIndexes.add(i);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        setEnabled(true);
        return filteredIndexes.size();
    }

    /**
     * Copies text as plain clip data and confirms with a toast, or shows a failure toast when no
     * clipboard service was obtained.
     */
    void copyText(String text){
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
            UiHelper.showToast(context, "复制成功:" + text);
        }else{
            UiHelper.showToast(context, "复制失败:获取剪贴板管理器失败");
        }
    }

    /**
     * Empties items and the shown rows; query and the flags keep their values for the next filter.
     */
    public void clearAll() {
        items.clear();
        adapter.notifyItemRangeRemoved(0, filteredIndexes.size());
        filteredIndexes.clear();
    }

    /**
     * Rebinds all rows without filtering again, which also runs load again for each bound entry.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
