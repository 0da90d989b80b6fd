/*
 * Base screen class that gives subclasses common startup setup, a fixed resource configuration and
 * one reusable loading dialog. onCreate installs a crash handler only in test builds and binds the
 * volume keys to the music stream. Subclasses show the dialog with showDialog or setDialogMesssage
 * and close it with dismissdialog. They can also register a listener that runs when the dialog is
 * dismissed.
 */
package com.cylalix.app.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.cylalix.app.ui.widget.LoadingDialog;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.UncaughtExceptionUtil;
import com.cylalix.eduCloud.R;

public class BaseActivity extends FragmentActivity {

	private LoadingDialog dialog;
	/**
	 * Notified on dismiss once showDialog has attached its callback to the dialog.
	 */
	onDialogDismissListener mDialogDismissListener;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		//测试环境下设置未捕获异常处理
		if (HttpActions.IS_TEST) {
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionUtil(this));
        }
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Log.i(BaseActivity.class.getSimpleName(), this.getLocalClassName()
				+ ":+++taskId:" + getTaskId());
	}

	/**
	 * 默认将资源配置重置为默认值，不受系统设置影响
	 * 
	 * 子类可重写 isNeedSystemResConfig 以使用系统配置
	 */
	@Override
	public Resources getResources() {
		Resources res = null;
		// Unless a subclass opts in, every call resets the resources to a default configuration,
		// so system settings such as font scale are not applied.
		if (isNeedSystemResConfig()) {
			res = super.getResources();
		} else {
			res = super.getResources();
			Configuration config = new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
		return res;
	}

	protected boolean isNeedSystemResConfig() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.i(BaseActivity.class.getSimpleName(), this.getLocalClassName()
				+ "+++onDestroy...");

	}

	protected void showDialog(String message) {
		// Nothing is shown once the activity is finishing.
		if (!isFinishing()) {
			// The dialog is created lazily and then reused, so repeated calls change the message
			// on the one dialog instead of stacking new ones.
			if (dialog == null) {
				dialog = new LoadingDialog(this, R.style.Loading);
			}
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mDialogDismissListener != null) {
						mDialogDismissListener.onDialogDismiss();
					}
				}
			});
			dialog.setMessage(message);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	public void showDialog() {
		showDialog("正在加载");
	}

	protected void setDialogMesssage(String message) {
		// Unlike showDialog, this neither checks isFinishing nor attaches the dismiss callback.
		if (dialog == null) {
			dialog = new LoadingDialog(this, R.style.Loading);
		}
		if (dialog != null) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			dialog.setMessage(message);
		}
	}
	
	public void dismissdialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void setOnDialogDimissListener(onDialogDismissListener mListener) {
		this.mDialogDismissListener = mListener;
	}

	public interface onDialogDismissListener {
		public void onDialogDismiss();
	}
}
