/*
 * Gives every screen a context reference, a CollectRms for saved settings, a FinalDb handle, and
 * helpers for toasts, dialogs and starting activities. Each instance is added to
 * ActivityStackControlUtil when created and removed when destroyed.
 */
package com.belmedor.areabusassistant.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.belmedor.areabusassistant.util.CollectRms;

import net.tsz.afinal.FinalDb;

/**
 * 所有界面的基类：上下文、配置存取、提示与跳转
 */
public class BaseActivity extends FragmentActivity {

	protected Context context;
	protected CollectRms crm;
	protected FinalDb finalDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		crm = new CollectRms(this);
		finalDb = FinalDb.create(this);
		// Registering here and removing in onDestroy keep the shared stack in step with screens as
		// they are created and destroyed.
		ActivityStackControlUtil.getActivityStackControlUtil().addActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		ActivityStackControlUtil.getActivityStackControlUtil().removeActivity(this);
		super.onDestroy();
	}

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		// A null bundle starts the activity with no extras.
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected ProgressDialog showProgressDialog(String title, String message,
			OnCancelListener cancelListener) {
		// The dialog is indeterminate and can be cancelled only when a cancel listener is given;
		// without one, the back key does not dismiss it.
		return ProgressDialog.show(this, title, message, true,
				cancelListener != null, cancelListener);
	}

	protected AlertDialog showAlertDialog(String title, String message) {
		// The 确定 button has no listener, so pressing it only dismisses the dialog.
		return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
