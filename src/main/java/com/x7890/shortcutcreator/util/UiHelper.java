/*
 * Static helpers for the UI: they bind the search menu item to a callback, show the help and
 * version dialogs read from raw resources, color dialog windows, show toasts and enable the Up
 * button. Both dialogs pass through applyDialogStyle before show.
 */
package com.x7890.shortcutcreator.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.x7890.shortcutcreator.R;

public class UiHelper {
	/**
	 * The menu must contain R.id.menu_search with a SearchView action view. Both listeners return
	 * false, so the SearchView also does its default handling. The query text is not passed on, so
	 * the callback must read it from the returned view.
	 */
	public static SearchView bindSearchView(Context context, Menu menu, final SearchCallback callback) {
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// The limit of 150 is converted with DisplayUtil.toPx before being used as a pixel width.
		searchView.setMaxWidth(DisplayUtil.toPx(context, 150));

		//设置搜索框文字颜色
		TextView searchText = searchView.findViewById(R.id.search_src_text);
		// The inner text view is found by id and may be absent, hence the null check.
		if (searchText != null)
			searchText.setTextColor(context.getResources().getColor(R.color.colorSearchText));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				callback.onSubmit();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				callback.onTextChanged();
				return false;
			}
		});

		return searchView;
	}

	public static void showAboutDialog(Context cx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cx);
		// The handler is empty; the button only closes the dialog.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.setTitle("说明");

		LayoutInflater layoutInflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no inflater the dialog has only its title and button.
		if (layoutInflater != null) {
			View view = layoutInflater.inflate(R.layout.dialog_about, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView tvMessage = view.findViewById(R.id.tvMessage);
			try {
				// The raw help text is parsed as HTML, and LinkMovementMethod makes its links
				// clickable.
				tvMessage.setText(Html.fromHtml(ResourceReader.read(
						cx.getResources().openRawResource(R.raw.help))));
				tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

			} catch (Exception e) {
				// On a read error the message carries the error text while the inflated view is
				// still attached.
				builder.setMessage("读取资源失败：" + e.toString());
			}
			builder.setView(view);
		}

		AlertDialog dialog = builder.create();
		applyDialogStyle(cx, dialog);
		dialog.show();
	}

	public static void applyDialogStyle(Context cx, AlertDialog dialog) {
		// The window may be null, in which case the color is read but not applied.
		Window dialogWindow = dialog.getWindow();
		int cardBackgroundColor = cx.getResources().getColor(R.color.colorBackground);
		if (dialogWindow != null)
			dialogWindow.setBackgroundDrawable(new ColorDrawable(cardBackgroundColor));
	}

	public static void showErrorToast(Context context, Exception ex) {
		Toast.makeText(context, "错误:" + ex.toString(), Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void enableHomeButton(AppCompatActivity activity) {
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	/**
	 * Unlike the help dialog, the version text is shown as plain message text, not HTML.
	 */
	public static void showVersionDialog(Context cx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cx);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.setTitle("版本历程");
		try {
			builder.setMessage(ResourceReader.read(
					cx.getResources().openRawResource(R.raw.version)).replace("\t", "\t\t"));
		} catch (Exception e) {
			builder.setMessage("读取资源失败：" + e.toString());
		}


		AlertDialog dialog = builder.create();
		applyDialogStyle(cx, dialog);
		dialog.show();
	}
}
