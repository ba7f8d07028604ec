/*
 * Puts a ListView into BaseDialog's content frame. The caller supplies rows through setAdapter and
 * receives the tapped position through the listener.
 */
package com.belmedor.areabusassistant.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmedor.areabusassistant.adapter.SimpleListDialogAdapter;
import com.belmedor.areabusassistant.base.BaseDialog;
import com.belmedor.areabusassistant.zhoushan.R;

/**
 * 单选列表对话框：点选一项后通知监听者（传入该项位置）并关闭。
 */
public class SimpleListDialog extends BaseDialog {

	private ListView mListView;
	private onSimpleListItemClickListener mOnSimpleListItemClickListener;

	public SimpleListDialog(Context context) {
		super(context);
		// Inflated with no parent, then placed in the content frame by setDialogContentView, where
		// it replaces the default message.
		mListView = (ListView) LayoutInflater.from(context).inflate(
				R.layout.include_dialog_simplelist, null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSimpleListItemClickListener != null) {
					mOnSimpleListItemClickListener.onItemClick(position);
				}
				// Dismisses after every tap, after the listener has run, whether or not a listener
				// is set.
				dismiss();
			}
		});
		setDialogContentView(mListView);
	}

	public void setTitleLineVisibility(int visibility) {
		// The title line belongs to the base dialog layout, so this method acts on it directly.
		findViewById(R.id.dialog_generic_view_titleline).setVisibility(visibility);
	}

	public void setAdapter(SimpleListDialogAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
		mOnSimpleListItemClickListener = listener;
	}

	public interface onSimpleListItemClickListener {
		public void onItemClick(int position);
	}
}
