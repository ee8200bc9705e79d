/*
 * Acts as an invisible pass-through screen: it fires a VIEW intent for an alipayqr URI in a new
 * task, shows the exception text in a toast if the launch throws, and closes.
 */
package com.x7890.shortcutcreator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.x7890.shortcutcreator.util.UiHelper;

public class AlipayScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translucent_null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri data = Uri.parse("alipayqr://platformapi/startapp?saId=10000007");
            intent.setData(data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            UiHelper.showToast(this, "打开支付宝扫一扫失败:\n" + e.toString());
        }
        // Runs whether or not the launch succeeded, so this screen closes right away in both
        // cases.
        finish();
    }
}
