/*
 * Supplies the six sort orders of the app list: label, package name and update time, each
 * ascending or reversed. Each reverse comparator extends its ascending one and calls it with the
 * arguments swapped, so the two always stay mirror images.
 */
package com.x7890.shortcutcreator.View.model;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * The app list's sort orders. Names compare as Chinese text, so they sort by pinyin.
 */
public class AppComparators {
    /**
     * One shared Chinese-locale collator; at its default strength case is only a minor difference,
     * so alpha sorts before Beta and Gamma.
     */
    static final Collator collator = Collator.getInstance(Locale.CHINA);

    public static class NameComparator implements Comparator<AppEntry> {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            return collator.compare(a.label, b.label);
        }
    }

    public static class NameReverseComparator extends NameComparator {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            return super.compare(b, a);
        }
    }

    public static class PackageComparator implements Comparator<AppEntry> {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            return a.packageName.compareTo(b.packageName);
        }
    }

    public static class PackageReverseComparator extends PackageComparator {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            return super.compare(b, a);
        }
    }

    // oldest first
    public static class TimeComparator implements Comparator<AppEntry> {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            // Long.compare avoids the overflow that subtracting two times could cause; times 100,
            // 200 and 300 sort in that order.
            return Long.compare(a.time, b.time);
        }
    }

    public static class TimeReverseComparator extends TimeComparator {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            return super.compare(b, a);
        }
    }
}
