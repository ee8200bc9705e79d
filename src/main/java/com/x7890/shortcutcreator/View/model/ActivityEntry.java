/*
 * Holds one activity target with the launch settings a shortcut to it carries, and matches it
 * against search text. Entries are built from names, either stored or from the PackageManager, and
 * then resolved, which fills installed, exported, the package's label and the icon. searchText is
 * a lowercased cache that refresh must rebuild after any name or label change; both constructors
 * and resolve already call it.
 */
package com.x7890.shortcutcreator.View.model;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.x7890.shortcutcreator.util.ImageUtil;

/**
 * One activity, as listed for a package or kept in the collection, with the launch settings a
 * shortcut to it uses.
 */
public class ActivityEntry {
    public String packageName;
    public String activityName;
    public String label = "";
    // the label the package itself gives the activity
    public String defaultLabel = "";
    public Bitmap icon;
    public String dataUri = "";
    public String extras = "";
    public String action = Intent.ACTION_VIEW;
    public Boolean exported = true;
    public Boolean useRoot = false;
    public Boolean flagNewTask = true;
    public boolean hidden = false;
    // false when the package or the activity is not on this device
    public boolean installed = false;

    // label, activity and package, lowercased, for matches
    String searchText;

    public ActivityEntry(String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
        // Builds searchText at once so matches works even before resolve runs.
        refresh();
    }

    public ActivityEntry(PackageManager pm, ActivityInfo info) {
        this(info.packageName, info.name);
        // Passing info on spares resolve a second lookup of the same activity.
        resolve(pm, info);
    }

    /**
     * Returns null when the package or the activity is not installed.
     */
    public ActivityInfo findActivityInfo(PackageManager pm) {
        try {
            // Flags 0 asks for no extra metadata; only presence and the basic fields are needed
            // here.
            return pm.getActivityInfo(new ComponentName(packageName, activityName), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Reads the activity from info, or finds it when info is null. The label and icon are only
     * taken when still empty, so a collected entry keeps its own.
     */
    public void resolve(PackageManager pm, ActivityInfo info) {
        if (info == null) info = findActivityInfo(pm);
        // When no info is found, installed becomes false and exported, label and icon keep
        // whatever they held.
        installed = info != null;
        if (installed) {
            exported = info.exported;
            defaultLabel = info.loadLabel(pm).toString();
            // A null label, as read from a NULL column, counts as empty too.
            if (label == null || label.isEmpty()) label = defaultLabel;
            if (icon == null) icon = ImageUtil.drawableToBitmap(info.loadIcon(pm));
        }
        refresh();
    }

    /**
     * Call after changing the names or the label directly.
     */
    public void refresh() {
        // Newlines keep a query from matching across the end of one field and the start of the
        // next, e.g. label Alpha gives alpha, then the activity, then the package, each on its own
        // line.
        searchText = (label + "\n" + activityName + "\n" + packageName).toLowerCase();
    }

    public String flattenedName() {
        return packageName + "/" + activityName;
    }

    /**
     * query is lowercased by the caller.
     */
    public boolean matches(String query) {
        // A plain substring test, so an empty query matches every entry.
        return searchText.contains(query);
    }
}
