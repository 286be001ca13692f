/*
 * Lazily created singleton holding one alert, one loading, one resource-download and one
 * app-download dialog. init builds all four for a given activity, and every later show, update and
 * hide call reuses them. init must run before any other method, because each dialog field stays
 * null until then. Alert button presses are routed by dialog type either to exiting the app or to
 * DownloadManager steps.
 */
package com.zalvidor.shentu.manager;

import android.app.Activity;
import android.view.View;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.ui.dialog.DownloadDialog;
import com.zalvidor.shentu.ui.dialog.LoadingDialog;

/**
 * 对话框管理
 */
public class DialogManager {
	private static DialogManager instance = null;

	private CustomAlertDialog alertDialog;
	private LoadingDialog loadingDialog;
	private DownloadDialog downloadDialog;
	private DownloadApkDialog downloadApkDialog;

	private DialogManager() {
	}

	public static DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	/** 创建对话框（create之后界面控件就有了，可以先设置内容再显示） */
	public void init(Activity activity) {
		// Calling init again replaces all four dialogs with new ones bound to the new activity.
		alertDialog = new CustomAlertDialog(activity);
		alertDialog.create();
		alertDialog.setDialogWindowAttr();
		// Being non-cancelable, back presses and outside touches do not close this dialog.
		alertDialog.setCancelable(false);

		loadingDialog = new LoadingDialog(activity);
		loadingDialog.create();
		loadingDialog.setDialogWindowAttr();
		loadingDialog.setCancelable(false);

		downloadDialog = new DownloadDialog(activity);
		downloadDialog.create();
		downloadDialog.setDialogWindowAttr();
		downloadDialog.setCancelable(false);

		downloadApkDialog = new DownloadApkDialog(activity);
		downloadApkDialog.create();
		downloadApkDialog.setDialogWindowAttr();
		downloadApkDialog.setCancelable(false);
	}

	public void showAlertDialog(AlertDialogType type, String content) {
		alertDialog.setAlertType(type);
		alertDialog.setContent(content);
		alertDialog.getWindow().getDecorView().setVisibility(View.VISIBLE); // 按钮hide()后又dismiss的窗口再show仍是GONE
		alertDialog.show();
	}

	public void showLoadingDialog(String explain) {
		loadingDialog.setExplain(explain);
		loadingDialog.show();
	}

	public void showDownloadResourceDialog() {
		downloadDialog.show();
	}

	public void updateDownloadResourceDialog(String title1, String title2, int value1, String title3, String title4, int value2) {
		downloadDialog.update(title1, title2, value1, title3, title4, value2);
	}

	public void showDownloadAppDialog() {
		// Progress is reset to 0 first, so a reopened dialog does not show the previous download's
		// value.
		downloadApkDialog.setProcess(0);
		downloadApkDialog.show();
	}

	public void updateDownloadAppDialog(int value) {
		downloadApkDialog.setProcess(value);
	}

	public void hideDialog(int id) {
		// An id matching none of the four constants is ignored.
		if (id == Constants.DIALOG_ALERT) {
			alertDialog.dismiss();
		} else if (id == Constants.DIALOG_LOADING) {
			loadingDialog.dismiss();
		} else if (id == Constants.DIALOG_DOWNLOAD_RES) {
			downloadDialog.dismiss();
		} else if (id == Constants.DIALOG_DOWNLOAD_APP) {
			downloadApkDialog.dismiss();
		}
	}

	public void hideAllDialog() {
		hideDialog(Constants.DIALOG_ALERT);
		hideDialog(Constants.DIALOG_LOADING);
		hideDialog(Constants.DIALOG_DOWNLOAD_RES);
		hideDialog(Constants.DIALOG_DOWNLOAD_APP);
	}

	public void clickAlertDialogOK(AlertDialogType type) {
		// Alert types not listed here do nothing when OK is pressed.
		if (type == AlertDialogType.EXIT || type == AlertDialogType.OK_EXIT) {
			exitApp();
		} else if (type == AlertDialogType.DOWNLOAD_NEXT) {
			DownloadManager.getInstance().setDownloadNextStep();
		} else if (type == AlertDialogType.RETRY_DOWNLOAD) {
			DownloadManager.getInstance().setDownloadStep();
		} else if (type == AlertDialogType.CONTINUE) {
			DownloadManager.getInstance().continueNext();
		}
	}

	public void clickAlertDialogCancel(AlertDialogType type) {
		// Cancel exits for every type except NULL and OK_EXIT; e.g. cancelling a RETRY_DOWNLOAD
		// alert quits the app.
		if (type != AlertDialogType.NULL && type != AlertDialogType.OK_EXIT) {
			exitApp();
		}
	}

	/** 退出游戏：关闭所有activity再结束进程 */
	private void exitApp() {
		// Activities are finished through MainApplication before the process is killed.
		MainApplication.getInstance().finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
