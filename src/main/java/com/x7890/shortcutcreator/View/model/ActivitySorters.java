/*
 * Orders activity entries by their full class name.
 */
package com.x7890.shortcutcreator.View.model;

import java.util.Comparator;

public class ActivitySorters {
    // by activity name
    public static class ActivityComparator implements Comparator<ActivityEntry> {
        @Override
        public int compare(ActivityEntry a, ActivityEntry b) {
            // String.compareTo is case-sensitive by UTF-16 value, so uppercase names sort before
            // lowercase ones.
            return a.activityName.compareTo(b.activityName);
        }
    }
}
