/*
 * Resolves the app's own launch intent, starts that screen through start so its loading finishes,
 * then prints one line per row.
 */
package com.x7890.shortcutcreator;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

/**
 * Not a test: starts the app under Robolectric as a launcher would, through the manifest's launcher
 * activity, and prints the app list it shows. The README gives the command.
 */
public class StartApp extends ScreenTestBase {
    @Test
    public void launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppListActivity activity = start(AppListActivity.class, launch);
        System.out.println(activity.getTitle() + "  " + subtitle(activity));
        // Each row goes through row, which lays the list out and binds the row before its text is
        // read; all rows must fit in that 4000 pixel height.
        for (int i = 0; i < activity.appListView.getAdapter().getItemCount(); i++) {
            View row = row(activity.appListView, i);
            System.out.println("  " + text(row, R.id.tvAppName) + "  " + text(row, R.id.tvActivity));
        }
    }
}
