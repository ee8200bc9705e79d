/*
 * Opens the launcher intent of one fixed package with an extra flag set, then finishes right away,
 * so the screen only flashes as a translucent step. A missing app or a failed start is reported by
 * a toast.
 */
package com.x7890.shortcutcreator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.x7890.shortcutcreator.util.UiHelper;

public class WechatScanActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translucent_null);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		try
		{
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
			if (intent==null)
			{
				UiHelper.showToast(this, "错误:未找到微信");
			}
			else
			{
				intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
				// setFlags replaces the launch intent's own flags with NEW_TASK only.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		catch (Exception e)
		{
			UiHelper.showToast(this, "打开微信扫一扫失败:\n" + e.toString());
		}
		
		finish();
	}

}
