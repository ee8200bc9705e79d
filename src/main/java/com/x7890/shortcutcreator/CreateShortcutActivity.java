/*
 * Shows an editable form for one launch target (icon, label, package, activity, data URI, extras,
 * action, root and new-task switches), prefilled from the extras that putShortcutExtras writes and
 * the static start methods send. onCreate fills the form. Each button first calls readInputs,
 * which copies the widgets into the string and Boolean fields that validateInput,
 * buildLaunchIntent and applyToShortcut then read. The built intent is pinned to the launcher,
 * opened at once, or stored through CollectionStorage as a new or updated entry chosen by
 * collectIndex. Storage work is wrapped in a PendingAction so it can run after the permission
 * request returns.
 */
package com.x7890.shortcutcreator;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.x7890.shortcutcreator.View.model.ActivityEntry;
import com.x7890.shortcutcreator.util.CollectionStorage;
import com.x7890.shortcutcreator.util.ImageUtil;
import com.x7890.shortcutcreator.util.UiHelper;

import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class CreateShortcutActivity extends AppCompatActivity {
	/**
	 * Snapshot of the form, filled only by readInputs, so these fields are null until a button or
	 * the long-press action has run.
	 */
	Boolean flagNewTask;
	String label,packageName,activityName,extras,dataUri,action;
	Boolean useRoot;
	EditText labelEdit,packageEdit,activityEdit,dataUriEdit,extrasEdit,actionEdit;
	CheckBox useRootBox,flagNewTaskBox;
	RadioButton actionViewRadio,actionMainRadio,actionElseRadio;
	ImageView iconView;
	Bitmap icon;
	Toolbar toolbar;
	Intent launchIntent;
	PackageManager packageManager;
	/**
	 * The default -2 means the screen was opened without an "index" extra, so btnCollect appends
	 * and stays open instead of setting a result and finishing.
	 */
	int collectIndex = -2; // -1:到 最底端添加 其他:修改index处数据
	/**
	 * Work deferred until storage permission is granted; onRequestPermissionsResult runs whichever
	 * action was stored last.
	 */
	interface PendingAction{void run();}
	PendingAction pendingAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_shortcut);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		packageManager = getPackageManager();

		iconView = findViewById(R.id.ivAppIcon);
		labelEdit = findViewById(R.id.etLabel);
		packageEdit = findViewById(R.id.etPackage);
		activityEdit = findViewById(R.id.etActivity);
		dataUriEdit = findViewById(R.id.etDataUri);
		extrasEdit = findViewById(R.id.etExtra);
		useRootBox = findViewById(R.id.checkBox_UseRoot);
		flagNewTaskBox = findViewById(R.id.checkBox_FlagNewTask);
		actionViewRadio = findViewById(R.id.radioButton_ActionView);
		actionMainRadio = findViewById(R.id.radioButton_ActionMain);
		actionElseRadio = findViewById(R.id.radioButton_ActionElse);
		actionEdit = findViewById(R.id.etAction);

		// The three action radios are unchecked by hand on each click, which keeps at most one of
		// them checked.
		actionViewRadio.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view)
				{
					actionMainRadio.setChecked(false);
					actionElseRadio.setChecked(false);
				}
			});
		actionMainRadio.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view)
				{
					actionViewRadio.setChecked(false);
					actionElseRadio.setChecked(false);
				}
			});
		actionElseRadio.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view)
				{
					actionViewRadio.setChecked(false);
					actionMainRadio.setChecked(false);
				}
			});

		launchIntent = getIntent();
		//设置显示有返回键
		if(launchIntent.getBooleanExtra("showBack", false))
		{
			UiHelper.enableHomeButton(this);
		}

		//设置默认icon
		icon = ImageUtil.loadDefaultIcon();
		//从外部接收启动
		if(launchIntent.hasExtra("icon"))
		{

			// From here every required extra ends onCreate early when it is missing, so the title
			// and the icon long-press listener below are only set up when all of them are present.
			icon = launchIntent.getParcelableExtra("icon");
			iconView.setImageBitmap(icon);
		}
		else{
			UiHelper.showToast(this, "未获取有效图标");
			return;
		}

		//填充activity信息
		labelEdit.setText("快捷方式");
		if(launchIntent.hasExtra("label"))
		{
			labelEdit.setText(String.valueOf(launchIntent.getStringExtra("label")));
		}
		else{
			UiHelper.showToast(this, "未获取有效名称");
			return;
		}

		if(launchIntent.hasExtra("package"))
		{
			packageEdit.setText(String.valueOf(launchIntent.getStringExtra("package")));
		}
		else
		{
			UiHelper.showToast(this, "未获取有效包名");
			return;
		}

		if(launchIntent.hasExtra("activity"))
		{
			activityEdit.setText(String.valueOf(launchIntent.getStringExtra("activity")));
		}
		else
		{
			UiHelper.showToast(this, "未获取有效活动");
			return;
		}

		if(launchIntent.hasExtra("exported"))
		{
			// A missing "exported" extra counts as exported, so the strike-through appears only
			// when false is sent explicitly.
			if(!launchIntent.getBooleanExtra("exported", true))
			{
				// 添加删除线  当前不能直接启动该活动
				activityEdit.setPaintFlags(activityEdit.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				// 监听 "活动"输入框文字变动，当用户进行修改时自动去除删除线效果
				activityEdit.addTextChangedListener(new TextWatcher(){
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{
						}
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count)
						{
						}
						@Override
						public void afterTextChanged(Editable s)
						{
							 // Any edit, even one character, clears the strike-through, and it is
							 // never added back while the screen stays open.
							 activityEdit.setPaintFlags(activityEdit.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						}
					});
			}
		}

		if(launchIntent.hasExtra("dataUri"))
		{
			dataUriEdit.setText(String.valueOf(launchIntent.getStringExtra("dataUri")));
		}
		else
		{
			UiHelper.showToast(this, "未获取有效Data");
			return;
		}

		if(launchIntent.hasExtra("extras"))
		{
			extrasEdit.setText(String.valueOf(launchIntent.getStringExtra("extras")));
		}
		else
		{
			UiHelper.showToast(this, "未获取有效Extra");
			return;
		}
		if(launchIntent.hasExtra("useRoot"))
		{
			useRootBox.setChecked(launchIntent.getBooleanExtra("useRoot", false));
		}

		if(launchIntent.hasExtra("flagNewTask"))
		{
			flagNewTaskBox.setChecked(launchIntent.getBooleanExtra("flagNewTask", true));
		}

		if(launchIntent.hasExtra("iaction"))
		{
			action = String.valueOf(launchIntent.getStringExtra("iaction"));
			actionEdit.setText(action);
			RadioButton radioButton = actionViewRadio;
			// Only the exact VIEW and MAIN action strings select their own radio; any other text,
			// including an empty string, selects the third radio, which readInputs reads back from
			// the action field.
			if(action.equals("android.intent.action.VIEW"))
			{
				radioButton = actionViewRadio;
			}
			else if(action.equals("android.intent.action.MAIN"))
			{
				radioButton = actionMainRadio;
			}
			else
			{
				radioButton = actionElseRadio;
			}
			radioButton.setChecked(true);
		}
		else
		{
			UiHelper.showToast(this, "未获取有效Action");
			// The fallback action is set, but the return still skips the title and listener setup
			// below.
			action = "android.intent.action.VIEW";
			actionViewRadio.setChecked(true);
			return;
		}

		if(launchIntent.hasExtra("index"))
		{
			//修改收藏
			collectIndex = launchIntent.getIntExtra("index", -1);
			if(collectIndex != -1)
			{
				this.setTitle("更新收藏");
				List<ActivityEntry> list = CollectionStorage.load(this, packageManager);
				if (collectIndex >= 0 && collectIndex < list.size())
				{
					ActivityEntry entry = list.get(collectIndex);
					if(!launchIntent.hasExtra("dataUri"))
					{
						if(entry.dataUri != null)dataUriEdit.setText(entry.dataUri);
					}
					if(!launchIntent.hasExtra("extras"))
					{
						if(entry.extras != null)extrasEdit.setText(entry.extras);
					}
					if(!launchIntent.hasExtra("useRoot"))
					{
						if(entry.useRoot != null)useRootBox.setChecked(entry.useRoot);
					}
					if(!launchIntent.hasExtra("flagNewTask"))
					{
						if(entry.flagNewTask != null)flagNewTaskBox.setChecked(entry.flagNewTask);
					}
					if(!launchIntent.hasExtra("iaction"))
					{
						if(entry.action != null)
						{
							actionEdit.setText(action);
							RadioButton radioButton = actionViewRadio;
							switch(action)
							{
								case "android.intent.action.VIEW":
									radioButton = actionViewRadio;
									break;
								case "android.intent.action.MAIN":
									radioButton = actionMainRadio;
									break;
								default:
									radioButton = actionElseRadio;
									break;
							}
							radioButton.setChecked(true);
						}
					}
				}
			}
			else
			{
				//新收藏
				this.setTitle("添加收藏");
			}
		}
		else
		{
			this.setTitle("创建快捷方式");
		}

		// A long press saves the target activity's own launcher icon, looked up through the
		// package manager, not the bitmap shown in the form.
		iconView.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View view)
				{
					//保存为PNG
					pendingAction = new PendingAction(){
						@Override
						public void run()
						{
							readInputs();
							// The file goes to the Downloads folder of external storage; an empty
							// label falls back to a fixed prefix, and the name ends with
							// DateUtil.formatNow and ".png".
							String name = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/"
								+ (label.length() > 0 ? label + "_图标_" : "快捷方式图标_") 
								+ DateUtil.formatNow() + ".png";
							try
							{
								ActivityEntry entry = new ActivityEntry(packageName, activityName);
								// A null result means no activity matches the typed package and
								// activity, which is reported instead of saving.
								ActivityInfo info = entry.findActivityInfo(packageManager);
								if (info!=null)
								{
									Bitmap bitmap = ImageUtil.drawableToBitmap(info.loadIcon(packageManager));
									ImageUtil.saveBitmap(CreateShortcutActivity.this, bitmap, name);
									UiHelper.showToast(CreateShortcutActivity.this, "保存在:" + name);
								}
								else
								{
									UiHelper.showToast(CreateShortcutActivity.this, "获取图标失败:无法找到程序");
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
								UiHelper.showToast(CreateShortcutActivity.this, "保存图标失败:" + e.toString());
							}
						}
					};
					if (hasStoragePermission())
					{
						pendingAction.run();
					}
					else
					{
						// The stored pendingAction is run by onRequestPermissionsResult once both
						// storage permissions are granted.
						requestStoragePermission();
					}					
					return true;
				}
			});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return false;
		}
	}	

	/**
	 * Picked images pass through ImageUtil.scaleIcon, and the scaled bitmap is what btnCreate uses
	 * for the pinned shortcut and applyToShortcut stores.
	 */
	void setIcon(Bitmap bitmap){
		icon = ImageUtil.scaleIcon(bitmap);
		iconView.setImageBitmap(icon);
	}

	/**
	 * Static start utils
	 */

	public static void startEditForResult(Activity context, ActivityEntry entry, int index)
	{
		Intent intent = new Intent(context, CreateShortcutActivity.class);
		intent.putExtra("showBack",true);
		intent.putExtra("index",index);
		putShortcutExtras(intent, entry);
		// Request code 3 matches the result code that btnCollect sets, so the caller can tell a
		// saved edit apart from a cancel.
		context.startActivityForResult(intent, 3);
	}

	/**
	 * Start this activity to create a new shortcut from scratch
	 */
	public static void startNew(Context context) {
		Intent intent = new Intent(context, CreateShortcutActivity.class);
		intent.putExtra("showBack",true);
		ActivityEntry entry = new ActivityEntry("", "");
		// Default Icon and Settings
		entry.icon = ImageUtil.loadBitmap(context.getResources(), R.mipmap.icon2);
		entry.label = "新建快捷方式";
		entry.exported = true;
		entry.useRoot = false;
		entry.resolve(context.getPackageManager(), null);
		// Package and activity are cleared after resolve, so the form opens with both fields
		// empty.
		entry.packageName = "";
		entry.activityName = "";
		entry.refresh();
		putShortcutExtras(intent, entry);
		context.startActivity(intent);
	}

	/**
	 * Start this activity to edit a shortcut for the given entry
	 * @param entry the entry to edit
	 */
	public static void start(Context context, ActivityEntry entry) {
		Intent intent = new Intent(context, CreateShortcutActivity.class);
		intent.putExtra("showBack",true);
		putShortcutExtras(intent, entry);
		context.startActivity(intent);
	}

	static void putShortcutExtras(Intent intent, ActivityEntry entry) {
		// The keys here must match the ones onCreate reads; the action travels under "iaction". A
		// key holding null still counts for hasExtra, and onCreate's String.valueOf turns it into
		// the text "null".
		intent.putExtra("icon", entry.icon);
		intent.putExtra("label", entry.label);
		intent.putExtra("package", entry.packageName);
		intent.putExtra("activity", entry.activityName);
		intent.putExtra("dataUri", entry.dataUri);
		intent.putExtra("extras", entry.extras);
		intent.putExtra("exported", entry.exported);
		intent.putExtra("useRoot", entry.useRoot);
		intent.putExtra("flagNewTask", entry.flagNewTask);
		intent.putExtra("iaction", entry.action);
	}
	/**
	 * Copies the fields last filled by readInputs, so readInputs must run first or stale or null
	 * values are stored.
	 */
	void applyToShortcut(ActivityEntry entry)
	{
		entry.icon = icon;
		entry.label = label;
		entry.packageName = packageName;
		entry.activityName = activityName;
		entry.dataUri = dataUri;
		entry.extras = extras;
		entry.useRoot = useRoot;
		entry.flagNewTask = flagNewTask;
		entry.action = action;
		entry.resolve(packageManager, null);
	}

	public void btnCancel(View view){
		finish();
	}

	public void btnCollect(View view){
		readInputs();
		String msg;
		List<ActivityEntry> list = CollectionStorage.load(this,packageManager);
		ActivityEntry entry;
		// An in-range index updates that entry in place; any other value, including -1 and -2,
		// appends a new entry at the end.
		if (collectIndex >= 0 && collectIndex < list.size())
		{
			entry = list.get(collectIndex);
			applyToShortcut(entry);
			list.set(collectIndex,entry);
			msg = "更新收藏成功:";
		}
		else{
			entry = new ActivityEntry(packageName,activityName);
			applyToShortcut(entry);
			list.add(entry);
			msg = "添加收藏成功:";
		}
		UiHelper.showToast(this, msg + label + "\n(" + entry.flattenedName() + ")");
		CollectionStorage.save(this, list);
		// Only a screen opened with an "index" extra returns result 3 and closes; a plain create
		// screen stays open after saving.
		if(collectIndex != -2)
		{
			setResult(3);
			finish();
		}

	}
	public void btnCreate(View view){
		try{
		readInputs();
		if(validateInput()){
		// When the launcher cannot pin shortcuts, nothing is created and only a failure toast is
		// shown.
		boolean pinShortcut = ShortcutManagerCompat.isRequestPinShortcutSupported(this);
        if (pinShortcut)
        {
            // A fresh random UUID makes every request a separate shortcut, so creating twice with
            // the same form pins two icons.
            ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(this,
																			 "com.x7890.shortcutcreator.id." + UUID.randomUUID().toString())  // id必须唯一
                .setIcon(IconCompat.createWithBitmap(icon))
                .setShortLabel(label)
                .setIntent(buildLaunchIntent())
                .build();
				Intent callback = new Intent(this, PinShortcutReceiver.class);
				callback.putExtra("label",label);
				callback.putExtra("activity",activityName);
				callback.putExtra("useRoot",useRoot);
				callback.putExtra("dataUri",dataUri);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras
				// always carry the latest request's values.
				PendingIntent callbackPendingIntent = PendingIntent.getBroadcast(this, 0, callback, PendingIntent.FLAG_UPDATE_CURRENT);
            ShortcutManagerCompat.requestPinShortcut(this, shortcutInfo, callbackPendingIntent.getIntentSender());
        }
		else
		    UiHelper.showToast(this, "创建快捷方式失败");
		}	
		}catch(Exception e){
		   UiHelper.showErrorToast(this, e);		
		}
	}

	public void btnImg(View view){
		pendingAction = new PendingAction(){
			@Override
			public void run()
			{
				// Request code 1 is handled in onActivityResult, which loads the chosen image as
				// the new icon.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);
			}
		};
		if (hasStoragePermission())
		{
			pendingAction.run();
		}
		else
		{
			requestStoragePermission();
		}
	}
	
	public void btnOpen(View view){
		try{
		readInputs();
		if(validateInput()){
			startActivity(buildLaunchIntent());
		}
		}catch(Exception e){
			UiHelper.showErrorToast(this, e);		
		}
	}
	
	void readInputs(){
		label = labelEdit.getText().toString();
		packageName = packageEdit.getText().toString();
		activityName = activityEdit.getText().toString();
		dataUri = dataUriEdit.getText().toString();
		extras = extrasEdit.getText().toString();
		useRoot = useRootBox.isChecked();
		flagNewTask = flagNewTaskBox.isChecked();
		// The action field's text is used only when the third radio is checked; with VIEW or MAIN
		// checked its text is ignored.
		action = actionViewRadio.isChecked() ? "android.intent.action.VIEW"
			: (actionMainRadio.isChecked() ? "android.intent.action.MAIN"
			: actionEdit.getText().toString());
	}
	
	boolean validateInput()
    {
		// Without root every input passes; with root, package and activity are both required, and
		// other fields only trigger a warning that they are ignored.
		if(useRoot){
			if(packageName.length() > 0 && activityName.length() > 0){
				if(dataUri.length() > 0 || extras.length() > 0){
					UiHelper.showToast(this, "使用Root打开，仅识别包名和活动，其他参数将被忽略");
				}	
			}
			else{
				// When the root check fails and a data URI is present, the root box is unchecked
				// so the next attempt builds a normal intent.
				if(dataUri.length() > 0)
					useRootBox.setChecked(false);					
				UiHelper.showToast(this, "使用Root打开，必须提供包名和活动，其他参数将被忽略");
				return false;
			}
		}
		return true;
	}
	Intent buildLaunchIntent()
    {
        // Construct the components of the shortcut intent
		Intent shortcutIntent;
		if(useRoot){
			// In root mode the intent targets RootOpenActivity, which reads only "package" and
			// "activity"; data, extras and action below are still attached but that activity does
			// not read them.
			shortcutIntent = new Intent(this, RootOpenActivity.class);
			if(packageName.length() > 0 && activityName.length() > 0){
				shortcutIntent.putExtra("package", packageName);
				shortcutIntent.putExtra("activity", activityName);
			}
		}
		else{
			shortcutIntent = new Intent();
			// With either name empty no component is set, so the system resolves the intent from
			// its action and data alone.
			if(packageName.length() > 0 && activityName.length() > 0){
				shortcutIntent.setClassName(packageName, activityName);
			}			
		}
		if(extras.length() > 0){
			String[] extrasElements = extras.split("\n");
			for (String element : extrasElements){
				element = element.trim();
				if(element.length() == 0)continue;
				if (element.indexOf('=') != -1){
					// Limit 2 keeps later '=' signs in the value: "a=b=c" becomes key "a" with
					// string value "b=c".
					String[] keyValue = element.split("=", 2);
					if(keyValue.length == 2)
					{
						shortcutIntent.putExtra(keyValue[0], keyValue[1]);
						continue;
					}
					else
					{ 
						UiHelper.showToast(this,"未知参数:" +  element);
					} 
				} 
				if (element.indexOf('~') != -1){
					// A '~' line gives a typed value: "count~42" puts Integer 42, "on~TRUE"
					// lowercases to "true" and puts boolean true, and "on~yes" puts false. "a~" or
					// "a~b~c" do not split into two parts and are reported as unknown.
					String[] keyValue = element.split("~");
					if(keyValue.length == 2)
					{
						String value = keyValue[1].toLowerCase();
						// A digit string too large for an int makes Integer.valueOf throw;
						// btnCreate and btnOpen catch it and show an error toast.
						if (Pattern.compile("[0-9]+").matcher(value).matches())
						{
							shortcutIntent.putExtra(keyValue[0], Integer.valueOf(value));
						}
						else{
							shortcutIntent.putExtra(keyValue[0], value.equals("true"));
						}
						continue;
					}
					else
					{ 
						UiHelper.showToast(this, "未知参数:" + element);
						continue;
					} 
				}
				UiHelper.showToast(this, "未知参数:" +  element); 
			}
		} 
		if(dataUri.length() > 0){
			shortcutIntent.setData(Uri.parse(dataUri));
		}
		if(action.length() > 0){
			shortcutIntent.setAction(action);
		}
		if(flagNewTask){
			// setFlags replaces every flag on the intent, leaving only NEW_TASK.
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return shortcutIntent;
	}
	boolean hasStoragePermission()
	{
		// Both read and write permission must be granted; one alone still leads to a new request.
		return ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
			&& ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
	}
	void requestStoragePermission()
	{
		ActivityCompat.requestPermissions(this,
							  new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
								  "android.permission.READ_EXTERNAL_STORAGE"}, 2);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Request code 2 is the one requestStoragePermission uses; on denial the pending action is
		// kept but not run.
		if(requestCode == 2){
			if (permissions.length > 0 && hasStoragePermission())
			{
				pendingAction.run();
			}
			else
			{
				UiHelper.showToast(this, "请授予SD卡权限");
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the image-pick request is handled here; a cancelled pick or one without a URI
		// leaves the icon unchanged.
		if(requestCode==1){
			if (resultCode == RESULT_OK && data != null) {
				Uri path = data.getData();
				if (path != null) {
					try
					{
						Bitmap image = ImageUtil.loadFromUri(this, path);
						setIcon(image);
					}
					catch (Exception e)
					{
						UiHelper.showToast(this, "错误:" + e.toString());
					}
					
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
