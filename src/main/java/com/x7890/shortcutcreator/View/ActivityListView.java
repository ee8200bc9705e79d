/*
 * Shows the activities of one package in a scrolling list, lets the user filter them by text and
 * mark entries as collected. loadActivities fills entries in sorted order and reloads the
 * collected list from CollectionStorage. filter then builds filteredIndexes, which is all the
 * adapter uses to decide what is shown, so no rows appear until filter runs. Each row binds an
 * ActivityEntry: the icon toggles and saves the collected state, a long press opens shortcut
 * editing, the two text views copy to the clipboard and the button starts shortcut creation.
 * Because loading appends, clearAll must empty the list before another package is loaded.
 */
package com.x7890.shortcutcreator.View;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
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
import com.x7890.shortcutcreator.CreateShortcutActivity;
import com.x7890.shortcutcreator.R;
import com.x7890.shortcutcreator.View.model.ActivityEntry;
import com.x7890.shortcutcreator.View.model.ActivitySorters;
import com.x7890.shortcutcreator.util.CollectionStorage;
import com.x7890.shortcutcreator.util.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityListView extends RecyclerView {

    /**
     * Non-static inner class, so it reads the outer view's entries, filteredIndexes, collected and
     * activity directly; adapter position p shows entries.get(filteredIndexes.get(p)).
     */
    class ActivityListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return filteredIndexes.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout root's own parameters are not applied;
            // full-width, wrap-height params are set here instead.
            View v = inflater.inflate(R.layout.item_activity_list, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new ActivityListHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, int position) {
            final ActivityListHolder holder = (ActivityListHolder) rawHolder;
            final int index = filteredIndexes.get(position);
            final ActivityEntry entry = entries.get(index);
            final String label = entry.label;
            final String activityName = entry.activityName;
            final String packageName = entry.packageName;
            holder.iconView.setImageBitmap(entry.icon);
            // indexOfEntry returns -1 when the entry is not in collected. The background is set in
            // both branches because a recycled holder keeps the previous row's background.
            if (CollectionStorage.indexOfEntry(collected, entry) == -1) {
                holder.iconView.setBackgroundResource(R.color.colorItemCardBackgroundDark);
            } else {
                holder.iconView.setBackgroundResource(R.drawable.corner_item_collected);
            }
            // Listeners are attached again on every bind so a recycled holder acts on its current
            // entry. A click toggles membership in collected, updates the background at once and
            // saves the whole list.
            holder.iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int collectedIndex = CollectionStorage.indexOfEntry(collected, entry);
                    if (collectedIndex != -1) {
                        collected.remove(collectedIndex);
                        holder.iconView.setBackgroundResource(R.color.colorItemCardBackgroundDark);
                        UiHelper.showToast(context, "删除收藏:" + label + "\n(" + entry.flattenedName() + ")");
                    } else {
                        collected.add(entry);
                        holder.iconView.setBackgroundResource(R.drawable.corner_item_collected);
                        UiHelper.showToast(context, "添加收藏:" + label + "\n(" + entry.flattenedName() + ")");
                    }
                    CollectionStorage.save(context, collected);
                }
            });
            // A long press drops the entry from collected, saving only when it was there, before
            // opening the edit screen for it.
            holder.iconView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int collectedIndex = CollectionStorage.indexOfEntry(collected, entry);
                    if (collectedIndex != -1) {
                        collected.remove(collectedIndex);
                        CollectionStorage.save(context, collected);
                    }
                    CreateShortcutActivity.startEditForResult(activity, entry, -1);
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
            holder.activityView.setText(activityName);
            holder.activityView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyText(activityName);
                }
            });
            holder.actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateShortcutActivity.start(activity, entry);
                }
            });
            // Non-exported activities get strike-through text. The flag is also cleared explicitly
            // because paint flags persist on recycled views.
            if (entry.exported) {
                holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.activityView.setPaintFlags(holder.activityView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            } else {
                holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.activityView.setPaintFlags(holder.activityView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    class ActivityListHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView activityView;
        public Button actionButton;

        public ActivityListHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivAppIcon);
            nameView = itemView.findViewById(R.id.tvName);
            activityView = itemView.findViewById(R.id.tvActivity);
            actionButton = itemView.findViewById(R.id.btnCreate);
        }
    }

    public ActivityListAdapter adapter;

    /**
     * Starts null and is assigned only from outside this class; the row handlers pass it to
     * CreateShortcutActivity.
     */
    public ActivityListActivity activity = null;
    /**
     * When true, filter also lists activities that are not exported.
     */
    public boolean searchAll = false;

    Context context = null;
    PackageManager packageManager=null;
    LayoutInflater inflater = null;
    ClipboardManager clipboard=null;
    List<ActivityEntry> entries=new ArrayList<>();
    /**
     * Entries marked as collected; replaced wholesale by loadActivities and saved after every
     * change made from a row.
     */
    List<ActivityEntry> collected = new ArrayList<>();
    // positions in entries that pass the current filter
    List<Integer> filteredIndexes = new ArrayList<>();

    public ActivityListView(Context context, AttributeSet attrs) {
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
        adapter = new ActivityListAdapter();
        setAdapter(adapter);
    }

    /**
     * Appends the package's activities to entries, sorts all of entries, then reloads collected.
     * Returns null on success, or the exception's text on any failure, such as an unknown package
     * name; a failure before the load leaves collected unchanged. It neither clears entries nor
     * updates the rows, so call clearAll first and filter afterwards.
     */
    public String loadActivities(String packageName) {
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // activities is null for a package that declares none; entries then gains nothing but
            // is still sorted.
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    ActivityEntry entry = new ActivityEntry(packageManager, activity);
                    entries.add(entry);
                }
            }
            Collections.sort(entries, new ActivitySorters.ActivityComparator());
            collected = CollectionStorage.load(context, packageManager);
        } catch (Exception e) {
            return e.toString();
        }
        return null;
    }

    /**
     * Rebuilds filteredIndexes from all of entries and returns the row count. keyword must not be
     * null; it is lower-cased once and handed to matches. Example: five entries where only 0, 2
     * and 4 are exported and match gives [0, 2, 4] and returns 3, and row 1 shows entries.get(2).
     */
    public int filter(String keyword) {
        // Disabled while the list is rebuilt and enabled again once the adapter has been notified.
        setEnabled(false);
        String query = keyword.toLowerCase();
        // The old rows are reported removed while their count is still known; notifyDataSetChanged
        // then binds the new set.
        adapter.notifyItemRangeRemoved(0, filteredIndexes.size());
        filteredIndexes.clear();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                ActivityEntry entry = entries.get(i);
                if ((searchAll || entry.exported) && entry.matches(query)) {
                    filteredIndexes.add(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
        setEnabled(true);
        return filteredIndexes.size();
    }

    /**
     * Puts text on the primary clip and confirms with a toast. If the constructor got no clipboard
     * service, it only shows a failure toast.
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
     * Empties entries and the visible rows; collected keeps its contents until the next
     * loadActivities replaces it.
     */
    public void clearAll() {
        entries.clear();
        adapter.notifyItemRangeRemoved(0, filteredIndexes.size());
        filteredIndexes.clear();
    }

    /**
     * Rebinds every row without filtering again, so collected backgrounds and strike-through match
     * the current state.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
