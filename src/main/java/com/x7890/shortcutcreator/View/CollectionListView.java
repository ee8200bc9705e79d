/*
 * Shows a list of saved activity entries that can be reordered by dragging. Each row has an icon,
 * a name, the activity text, and open and create buttons. The full list lives in entries. The rows
 * actually shown live in filteredIndices, a list of indexes into entries, so adapter position p
 * displays entries.get(filteredIndices.get(p)). loadItems fills entries through CollectionStorage
 * and filter rebuilds filteredIndices. Each removal or drag swap writes entries back through
 * CollectionStorage.save. The hosting code must set activity before rows are used, because row
 * handlers call it for subtitle updates and edit screens.
 */
package com.x7890.shortcutcreator.View;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.x7890.shortcutcreator.CollectionListActivity;
import com.x7890.shortcutcreator.CreateShortcutActivity;
import com.x7890.shortcutcreator.R;
import com.x7890.shortcutcreator.RootOpenActivity;
import com.x7890.shortcutcreator.View.model.ActivityEntry;
import com.x7890.shortcutcreator.util.CollectionStorage;
import com.x7890.shortcutcreator.util.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionListView extends RecyclerView {
	Context context;
	ItemTouchHelper touchHelper;
	PackageManager packageManager;
	ClipboardManager clipboardManager;
	LayoutInflater layoutInflater;

	/**
	 * When true, filter keeps every entry; when false it drops entries whose installed flag is
	 * false before matching.
	 */
	public boolean showAll = true;
	public CollectionListActivity activity;
	List<ActivityEntry> entries = new ArrayList<>();
	/**
	 * Maps each adapter position to an index into entries. It must be rebuilt or adjusted whenever
	 * entries changes, or rows show the wrong entry or are skipped by the bounds checks in
	 * onBindViewHolder.
	 */
	List<Integer> filteredIndices = new ArrayList<>();
	public ItemAdapter adapter;

	public CollectionListView(Context cx, AttributeSet attrs) {
		super(cx, attrs);

		context = cx;

		setHasFixedSize(true);
		setLayoutManager(new LinearLayoutManager(cx));
		setItemAnimator(new DefaultItemAnimator());

		addItemDecoration(new ItemDividerDecoration());

		// Long press starts a vertical drag handled by TouchCallback; swiping is not enabled.
		touchHelper = new ItemTouchHelper(new TouchCallback());
		touchHelper.attachToRecyclerView(this);

		packageManager = cx.getPackageManager();
		clipboardManager = (ClipboardManager) cx
				.getSystemService(Context.CLIPBOARD_SERVICE);
		layoutInflater = (LayoutInflater) cx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		adapter = new ItemAdapter();
		setAdapter(adapter);
	}

	/**
	 * Returns null on success or the exception text on failure, leaving the caller to report it.
	 * entries is replaced only if load returns, and the loaded list is saved straight back.
	 * filteredIndices is not rebuilt here, so filter must run before the loaded items appear.
	 */
	public String loadItems() {
		try {
			entries = CollectionStorage.load(context, packageManager);
			CollectionStorage.save(context, entries);
			return null;
		} catch (Exception e) {
			return e.toString();
		}
	}

	/**
	 * Rebuilds filteredIndices for a keyword and returns the match count. Matching is delegated to
	 * ActivityEntry.matches, which receives the lowercased keyword; keyword must not be null.
	 */
	public int filter(String keyword) {
		setEnabled(false);
		keyword = keyword.toLowerCase();

		//“隐藏”所有项
		adapter.notifyItemRangeRemoved(0, filteredIndices.size());
		// The removal is announced with the old size, so the clear has to come after it.
		filteredIndices.clear();

		//应用新的过滤字
		if (entries != null)
			for (int i = 0; i < entries.size(); i++) {
				ActivityEntry entry = entries.get(i);
				// Example: with three entries where entry 1 is not installed and showAll is false,
				// two matching entries give filteredIndices [0, 2].
				if (showAll || entry.installed)
					if (entry.matches(keyword))
						filteredIndices.add(i);
			}

		//“显示”匹配到的项
		adapter.notifyDataSetChanged();

		setEnabled(true);
		return filteredIndices.size();
	}

	/**
	 * Caches the row's views, looked up once per inflated item_collection_list view.
	 */
	class ItemHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView nameText;
		TextView activityText;
		Button openButton;
		Button createButton;

		public ItemHolder(View view) {
			super(view);
			icon = view.findViewById(R.id.ivAppIcon);
			nameText = view.findViewById(R.id.tvName);
			activityText = view.findViewById(R.id.tvActivity);
			openButton = view.findViewById(R.id.btnOpen);
			createButton = view.findViewById(R.id.btnCreate);
		}
	}

	class ItemAdapter extends RecyclerView.Adapter {
		@Override
		public int getItemCount() {
			// Row count is the filtered count, not entries.size().
			return filteredIndices.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = layoutInflater
					.inflate(R.layout.item_collection_list, null);
			// Inflated without a parent, so the full-width layout params are set here by hand.
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			return new ItemHolder(view);
		}


		@Override
		@SuppressLint("ClickableViewAccessibility")
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			final ItemHolder holder = (ItemHolder) viewHolder;
			// These bounds checks, together with the one below, leave a row unbound instead of
			// throwing when the two lists are out of step.
			if (position < 0 || position >= filteredIndices.size())
				return;

			//位置->实际索引
			int index = filteredIndices.get(position);
			if (index < 0 || index >= entries.size())
				return;
			final ActivityEntry entry = entries.get(index);

			// Copied into finals so the anonymous listeners below can use them.
			final String label = entry.label;
			final String activityName = entry.activityName;
			final String defaultLabel = entry.defaultLabel;
			final String packageName = entry.packageName;

			holder.icon.setImageBitmap(entry.icon);
			holder.icon.setBackgroundResource(R.drawable.corner_item_collected);
			holder.icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//收藏顺序可能已经发生变化，重新查找实际索引
					int index = CollectionStorage.indexOfEntry(entries, entry);
					int pIndex = filteredIndices.indexOf(index);
					if (index < 0 || index >= entries.size() || pIndex < 0 || pIndex >= filteredIndices.size())
						return;

					holder.icon.setBackgroundResource(R.color.colorItemCardBackgroundDark);

					filteredIndices.remove(pIndex);
					entries.remove(index);

					//后面的entries索引要依次前移。
					for (int i = 0; i < filteredIndices.size(); i++) {
						int idx = filteredIndices.get(i);
						if (idx > index)
							filteredIndices.set(i, idx - 1);
					}

					adapter.notifyItemRemoved(pIndex);
					// Positions after pIndex have shifted by one, so those rows are rebound as
					// well.
					adapter.notifyItemRangeChanged(pIndex, filteredIndices.size() - pIndex);

					activity.updateSubtitle(filteredIndices.size());

					// Persists only after both in-memory lists agree.
					CollectionStorage.save(context, entries);

					UiHelper.showToast(context, "删除收藏:" + label + "\n(" + entry.flattenedName() + ")");
				}
			});

			holder.icon.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The index is looked up again at click time because dragging may have moved
					// the entry since binding.
					int index = CollectionStorage.indexOfEntry(entries, entry);
					CreateShortcutActivity.startEditForResult(activity, entry, index);
					return true;
				}
			});

			// An empty label shows a placeholder, and the name copy handler copies whatever text
			// is displayed, placeholder included.
			holder.nameText.setText(label.equals("") ? "未知名称" : label);
			holder.nameText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					copyToClipboard(holder.nameText.getText().toString());
				}
			});

			// An empty activityName falls back to defaultLabel for display.
			holder.activityText.setText(activityName.equals("") ? defaultLabel : activityName);
			holder.activityText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					copyToClipboard(holder.activityText.getText().toString());
				}
			});

			// Installed entries get plain text and start through an explicit intent. Others are
			// struck through and start via RootOpenActivity. The strike flag is set or cleared in
			// both branches because holders are reused.
			if (entry.installed) {
				holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
				holder.activityText.setPaintFlags(holder.activityText.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
				holder.openButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							// Targets the component by package and class name; a failure such as
							// ActivityNotFoundException is shown as a toast.
							intent.setClassName(packageName, activityName);
							context.startActivity(intent);
						} catch (Exception e) {
							UiHelper.showErrorToast(context, e);
						}
					}
				});

				holder.createButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = CollectionStorage.indexOfEntry(entries, entry);
						CreateShortcutActivity.startEditForResult(activity, entry, index);
					}
				});

			} else {
				holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.activityText.setPaintFlags(holder.activityText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.openButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							RootOpenActivity.startActivityAsRoot(context, packageName, activityName);
						} catch (Exception e) {
							UiHelper.showErrorToast(context, e);
						}
					}
				});

				holder.createButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = CollectionStorage.indexOfEntry(entries, entry);
						CreateShortcutActivity.startEditForResult(activity, entry, index);
					}
				});
			}
		}
	}
	class TouchCallback extends ItemTouchHelper.Callback {
		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// Up and down drag only; 0 swipe directions.
			return makeMovementFlags(
					ItemTouchHelper.UP | ItemTouchHelper.DOWN,
					0);
		}

		@Override
		public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			return true;
		}

		@Override
		public boolean onMove(RecyclerView recyclerView,
						 RecyclerView.ViewHolder viewHolder,
						 RecyclerView.ViewHolder target) {
			// getAdapterPosition can return NO_POSITION (-1), which the check below rejects.
			int pos1 = viewHolder.getAdapterPosition();
			int pos2 = target.getAdapterPosition();

			if (pos1 < 0 || pos1 >= filteredIndices.size() ||
					pos2 < 0 || pos2 >= filteredIndices.size())
				return false;

			int idx1 = filteredIndices.get(pos1);
			int idx2 = filteredIndices.get(pos2);
			if (idx1 < 0 || idx1 >= entries.size() ||
					idx2 < 0 || idx2 >= entries.size())
				return false;

			//交换收藏数据
			Collections.swap(entries, idx1, idx2);

			CollectionStorage.save(context, entries);

			//广播项改变
			adapter.notifyItemMoved(pos1, pos2);
			// Both rows are rebound so each shows the entry now at its index.
			adapter.notifyItemRangeChanged(pos1, 1);
			adapter.notifyItemRangeChanged(pos2, 1);

			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		}
	}

	void copyToClipboard(String text) {
		// If the system returned no clipboard service, a failure toast is shown instead.
		if (clipboardManager != null) {
			clipboardManager.setPrimaryClip(
					ClipData.newPlainText("text", text));
			UiHelper.showToast(context, "复制成功:" + text);
		} else {
			UiHelper.showToast(context, "复制失败:获取剪贴板管理器失败");
		}
	}

	public void clearItems() {
		entries.clear();
		// Uses the old filtered size, so it has to run before filteredIndices is cleared.
		adapter.notifyItemRangeRemoved(0, filteredIndices.size());
		filteredIndices.clear();
	}

	public void refresh() {
		// Rebinds all rows against the current lists without rebuilding filteredIndices.
		adapter.notifyDataSetChanged();
	}
}
