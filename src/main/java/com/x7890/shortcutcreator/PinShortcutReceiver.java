/*
 * Shows a toast naming the shortcut once the launcher reports it pinned, taking the name from the
 * broadcast's label extra.
 */
package com.x7890.shortcutcreator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.x7890.shortcutcreator.util.UiHelper;

/**
 * Called back by the launcher once it has pinned a shortcut from CreateShortcutActivity.
 */
public class PinShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // With no label extra, getStringExtra returns null and the toast ends in the text null.
        UiHelper.showToast(context, "创建快捷方式成功:" + intent.getStringExtra("label"));
    }
}
