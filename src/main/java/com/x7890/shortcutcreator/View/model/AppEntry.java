/*
 * Wraps one installed application for the app list. The constructor keeps only cheap fields; load,
 * run once per entry, reads the real label, the icon, the last update time and the activity list,
 * and the two matches methods filter on what load has read.
 */
package com.x7890.shortcutcreator.View.model;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.x7890.shortcutcreator.util.ImageUtil;

/**
 * One installed app. The label, icon, time and activities are read by load, once.
 */
public class AppEntry {
    public String packageName;
    public String label;
    public Bitmap icon;
    public int flags;
    // last install or update, in milliseconds
    public long time;

    ApplicationInfo info;
    ActivityInfo[] activities;
    boolean loaded = false;

    public AppEntry(PackageManager pm, ApplicationInfo info) {
        this.info = info;
        packageName = info.packageName;
        // The label starts as the package name so sorting and matching work before load.
        label = packageName;
        flags = info.flags;
    }

    /**
     * synchronized together with the loaded flag makes repeated or concurrent calls read the
     * PackageManager only once.
     */
    public synchronized void load(PackageManager pm) {
        if (loaded) return;
        label = info.loadLabel(pm).toString();
        icon = ImageUtil.drawableToBitmap(info.loadIcon(pm));
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            time = packageInfo.lastUpdateTime;
            activities = packageInfo.activities;
        } catch (PackageManager.NameNotFoundException e) {
            // A package gone since the list was built keeps time 0 and no activities, so only its
            // label and package can match.
            activities = null;
        }
        loaded = true;
    }

    /**
     * query is lowercased by the caller.
     */
    public boolean matches(String query) {
        return label.toLowerCase().contains(query) || packageName.toLowerCase().contains(query);
    }

    /**
     * Also true when the name of one of its activities matches: exported ones only, or any when
     * includeHidden is set.
     */
    public boolean matches(String query, boolean includeHidden) {
        // Before load, activities is null and the label is still the package name, so only the
        // package can match.
        if (matches(query)) return true;
        if (activities != null) {
            for (ActivityInfo activity : activities) {
                // Non-exported activities count only with includeHidden; e.g. a non-exported
                // SecretActivity is found only once hidden ones are included.
                if ((includeHidden || activity.exported) && activity.name.toLowerCase().contains(query))
                    return true;
            }
        }
        return false;
    }
}
