/*
 * Starts a component through the shell's "am start -n" command run under su, taking the package
 * and activity from the extras sent by the shortcut intent. The screen is translucent and finishes
 * in every path, whether the command succeeded, failed, or an extra was missing.
 */
package com.x7890.shortcutcreator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.x7890.shortcutcreator.util.UiHelper;

import java.io.DataOutputStream;

public class RootOpenActivity extends Activity
{
	String packageName ,activityName;
    public static void startActivityAsRoot(Context context, String packageName , String activityName)
    {
            try 
			{ 
                Runtime runtime = Runtime.getRuntime(); 
                Process process = runtime.exec("su"); 
                // 获取进程的输出流，向 su 写入命令
                DataOutputStream dos = new DataOutputStream(process.getOutputStream()); 
                // 组件名用单引号包裹，避免被 shell 解释
                String component = (packageName + "/" + activityName).replace("'", "'\\''");
                //执行命令 
                String cmd = "am start -n '" + component + "'\n"; 
                dos.write(cmd.getBytes("UTF-8")); 
                String exit = "exit\n"; 
                dos.write(exit.getBytes("UTF-8")); 
                dos.flush(); 
                dos.close(); 
                // Blocks until su exits; if su cannot be started, the exception is caught and
                // shown as a toast.
                process.waitFor(); 
            }
			catch (Exception e) 
            { 
				UiHelper.showToast(context, "错误:" + e.toString() + "\n强制打开活动需要Root权限");            } 
    }
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translucent_null);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//根据包名和activityName强制打开Activity
		Intent intent = getIntent();
		if(intent.hasExtra("package")){
			packageName = String.valueOf(intent.getStringExtra("package"));
		}
		else{
			UiHelper.showToast(this, "未获取有效包名");
			finish();
			return;
		}
		if(intent.hasExtra("activity")){
			activityName = String.valueOf(intent.getStringExtra("activity"));
		}
		else{
			UiHelper.showToast(this, "未获取有效活动");
			finish();
			return;
		}
        startActivityAsRoot(this, packageName, activityName);	
		finish();
	}

}
