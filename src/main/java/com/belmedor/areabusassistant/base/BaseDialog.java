/*
 * Builds dialogs from one generic layout with a title, a content frame holding a message view, and
 * two buttons. getDialog fills every part in one call, and setDialogContentView swaps the frame's
 * content for any view. Both button setters go through setButton, which hides a button whose text
 * is empty and reports clicks with the standard positive and negative ids.
 */
package com.belmedor.areabusassistant.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belmedor.areabusassistant.zhoushan.R;

/**
 * 通用对话框：标题、内容区和两个按钮。没有文字的按钮不显示；按钮点击不会自动关闭对话框。
 */
public class BaseDialog extends Dialog {

	private TextView mHtvTitle;
	private TextView mHtvMessage;
	private FrameLayout mLayoutContent;
	private Button mBtnButton1;
	private Button mBtnButton2;

	public BaseDialog(Context context) {
		// The layout is set in the constructor, so all views are found before any setter runs.
		super(context, R.style.BaseDialog);
		setContentView(R.layout.common_dialog_generic);
		mHtvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mHtvMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);
		mLayoutContent = (FrameLayout) findViewById(R.id.dialog_generic_layout_content);
		mBtnButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mBtnButton2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
	}

	/**
	 * 标题、提示文字和两个按钮组成的对话框
	 */
	public static BaseDialog getDialog(Context context, CharSequence title, CharSequence message,
			CharSequence button1, DialogInterface.OnClickListener listener1,
			CharSequence button2, DialogInterface.OnClickListener listener2) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.mHtvMessage.setText(message);
		dialog.setButton1(button1, listener1);
		dialog.setButton2(button2, listener2);
		return dialog;
	}

	@Override
	public void setTitle(CharSequence title) {
		mHtvTitle.setText(title);
	}

	/**
	 * 用 view 替换内容区（默认的提示文字）
	 */
	public void setDialogContentView(View view) {
		// Clearing first means repeated calls keep only the latest view.
		mLayoutContent.removeAllViews();
		mLayoutContent.addView(view);
	}

	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(mBtnButton1, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(mBtnButton2, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	private void setButton(Button button, CharSequence text,
			final DialogInterface.OnClickListener listener, final int which) {
		// Null or empty text hides the button, and the early return leaves its old text and
		// listener in place.
		if (TextUtils.isEmpty(text)) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null listener makes a click do nothing. which is BUTTON_POSITIVE for button 1
				// and BUTTON_NEGATIVE for button 2.
				if (listener != null) {
					listener.onClick(BaseDialog.this, which);
				}
			}
		});
	}
}
