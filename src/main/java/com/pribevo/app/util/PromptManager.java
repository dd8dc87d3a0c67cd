/*
 * Shows the app's standard alert dialogs and keeps at most one progress dialog in a static field.
 * Each show method closes the previous dialog before creating the next, and closeProgressDialog
 * dismisses and forgets it.
 */
package com.pribevo.app.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 提示框管理: the exit and no-network dialogs, and the one progress dialog of the app.
 */
public class PromptManager {
	/**
	 * Holds the dialog built on the caller's context until closeProgressDialog clears it.
	 */
	private static ProgressDialog dialog;

	private PromptManager(){}

	/**
	 * 退出系统: OK ends the process. Main.finish() calls this, so it must not finish an activity.
	 */
	public static void showExitSystem(Context context) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setTitle("退出")
				.setMessage("确定要退出应用吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Kills the process directly, without finishing any activity or running
						// further lifecycle callbacks.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 网络不可用, with a button to the system settings.
	 */
	public static void showNoNetWork(final Context context) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle("网络不可用")
				.setMessage("当前网络不可用,是否设置网络?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						// NEW_TASK lets the settings screen start even when context is not an
						// Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * A progress dialog the user can't dismiss; closeProgressDialog ends it.
	 */
	public static void showProgressDialog(Context context, String msg) {
		// Closing first stops a second dialog from replacing the reference while the first is
		// still on screen.
		closeProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * A loading dialog that the back key dismisses.
	 */
	public static void showSimpleProgressDialog(Context context, String msg) {
		closeProgressDialog();
		// The dialog is indeterminate and cancelable; if the back key dismisses it, dialog stays
		// set until closeProgressDialog runs.
		dialog = ProgressDialog.show(context, null, msg, true, true);
	}

	/**
	 * Closes the dialog shown last, if any; safe to call at any time.
	 */
	public static void closeProgressDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
