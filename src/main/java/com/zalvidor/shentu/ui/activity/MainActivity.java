/*
 * Launcher screen that sets up device info, the four server-picker layouts, the dialogs and the
 * download manager, then starts the update check at the CLIENT_VERSION step. DownloadManager then
 * drives it through the public wrappers, each of which posts its work to the UI thread. From there
 * it either shows one picker layout through showLayout or moves to the game activity.
 */
package com.zalvidor.shentu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.constants.Constants.LayoutType;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.manager.DialogManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.layout.LayoutMultiServerList;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList2;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList3;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.PingUtil;
import com.zalvidor.shentu.util.ToastUtil;

/**
 * 更新检查和选服界面；DownloadManager在下载线程里调用的方法都切回UI线程执行
 */
public class MainActivity extends Activity {
	private LayoutSingleServerList layoutSingleServerList;
	private LayoutSingleServerList2 layoutSingleServerList2;
	private LayoutSingleServerList3 layoutSingleServerList3;
	private LayoutMultiServerList layoutMultiServerList;
	private LayoutType curLayoutType = LayoutType.NO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so MainApplication can finish it on exit or when entering the game.
		MainApplication.getInstance().addActivity(this);
		// Runs before setContentView inflates the layouts, because LayoutSingleServerList2 reads
		// DeviceUtil.sPixelWidth while building its views.
		DeviceUtil.init(this);
		PingUtil.ping();

		setContentView(R.layout.activity_main);
		layoutSingleServerList = (LayoutSingleServerList) findViewById(R.id.LayoutSingleServerList);
		// All four layouts are inflated up front, each keeping this activity, and later only their
		// visibility is toggled.
		layoutSingleServerList.setActivity(this);
		layoutSingleServerList2 = (LayoutSingleServerList2) findViewById(R.id.LayoutSingleServerList2);
		layoutSingleServerList2.setActivity(this);
		layoutSingleServerList3 = (LayoutSingleServerList3) findViewById(R.id.LayoutSingleServerList3);
		layoutSingleServerList3.setActivity(this);
		layoutMultiServerList = (LayoutMultiServerList) findViewById(R.id.LayoutMultiServerList);
		layoutMultiServerList.setActivity(this);

		// 读取最近登录的服务器
		RecentLoginServerList.getInstance().parseXml();
		// The dialogs must exist before showLoadingDialog below, which runs at once when called on
		// the UI thread.
		DialogManager.getInstance().init(this);
		DownloadManager.getInstance().setActivity(this);
		showLoadingDialog("正在检查更新");
		// Called last, so DownloadManager already holds this activity when its callbacks start.
		DownloadManager.getInstance().setDownloadStep(DownloadStep.CLIENT_VERSION);
	}

	public Context getContext() {
		return this;
	}

	/** 显示一个选服界面，其它的隐藏 */
	public void showLayout(final LayoutType type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stored before updateUI so the newly shown layout is the one refreshed.
				// LayoutType.NO hides all four layouts and refreshes nothing.
				curLayoutType = type;
				layoutSingleServerList.setVisibility(type == LayoutType.SINGLE_SELECT_SERVER ? View.VISIBLE : View.GONE);
				layoutSingleServerList2.setVisibility(type == LayoutType.SINGLE_SELECT_SERVER2 ? View.VISIBLE : View.GONE);
				layoutSingleServerList3.setVisibility(type == LayoutType.SINGLE_SELECT_SERVER3 ? View.VISIBLE : View.GONE);
				layoutMultiServerList.setVisibility(type == LayoutType.MULTI_SERVER_LIST ? View.VISIBLE : View.GONE);
				updateUI();
			}
		});
	}

	/** 刷新当前显示的选服界面（接受用户协议后也会调用） */
	public void updateUI() {
		// Not posted to the UI thread itself, so callers outside showLayout must already be on it.
		if (curLayoutType == LayoutType.SINGLE_SELECT_SERVER) {
			layoutSingleServerList.updateUI();
		} else if (curLayoutType == LayoutType.SINGLE_SELECT_SERVER2) {
			layoutSingleServerList2.updateUI();
		} else if (curLayoutType == LayoutType.SINGLE_SELECT_SERVER3) {
			layoutSingleServerList3.updateUI();
		} else if (curLayoutType == LayoutType.MULTI_SERVER_LIST) {
			// The multi-server layout only rebuilds its group list here, rather than running a
			// full updateUI.
			layoutMultiServerList.refreshServerGroupList();
		}
	}

	public void showAlertDialog(final AlertDialogType type, final String content) {
		// The parameters are final so the posted Runnable can capture them. On the UI thread it
		// runs at once; from another thread it is queued.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().showAlertDialog(type, content);
			}
		});
	}

	public void hideDialog(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().hideDialog(id);
			}
		});
	}

	public void hideAllDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().hideAllDialog();
			}
		});
	}

	public void showLoadingDialog(final String explain) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().showLoadingDialog(explain);
			}
		});
	}

	public void showDownloadResourceDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().showDownloadResourceDialog();
			}
		});
	}

	public void updateDownloadResourceDialog(final String title1, final String title2, final int value1,
			final String title3, final String title4, final int value2) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().updateDownloadResourceDialog(title1, title2, value1, title3, title4, value2);
			}
		});
	}

	public void showDownloadAppDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().showDownloadAppDialog();
			}
		});
	}

	public void updateDownloadAppDialog(final int value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().updateDownloadAppDialog(value);
			}
		});
	}

	public void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new toast object is built for each message.
				ToastUtil toast = new ToastUtil(MainActivity.this);
				toast.setMessage(message);
				toast.show();
			}
		});
	}

	/** 进入游戏 */
	public void enterToGameActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Starts the game activity first, then finishes this one through MainApplication,
				// which also removes it from the activity list.
				startActivity(new Intent(MainActivity.this, AppActivity.class));
				MainApplication.getInstance().finishActivity(MainActivity.this);
			}
		});
	}

	public boolean isWifi() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Returns false when there is no active network or when the active one is not Wi-Fi, e.g.
		// mobile data.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
