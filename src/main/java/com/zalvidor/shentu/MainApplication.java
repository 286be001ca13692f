/*
 * Keeps the process-wide Application instance, reachable statically once onCreate has run, and an
 * ordered list of open activities. Callers register activities here and close them through it; the
 * newest entry that is not finishing counts as current.
 */
package com.zalvidor.shentu;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

public class MainApplication extends Application {
	/**
	 * Stays null until onCreate runs, so getInstance returns null before that point.
	 */
	private static MainApplication instance = null;
	/** 打开过的activity */
	private ArrayList<Activity> activityList = new ArrayList<Activity>();
	/** 游戏so是否已加载 */
	private boolean isLoadSo = false;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** 可写目录：应用的files目录 */
	public String getWritablePath() {
		return getFilesDir().getAbsolutePath();
	}

	public void setLoadSo(boolean loadSo) {
		isLoadSo = loadSo;
	}

	public void addActivity(Activity activity) {
		// A repeated registration is ignored, so each activity appears in the list at most once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void finishActivity(Activity activity) {
		activityList.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/** 关闭所有activity */
	public void finishAllActivity() {
		while (!activityList.isEmpty()) {
			// Each pass removes the last entry, so the loop ends once the list is empty, and
			// activities close newest first.
			finishActivity(activityList.get(activityList.size() - 1));
		}
	}

	/** 最近加入且还没有关闭的activity */
	public Activity getCurrentActivity() {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.get(i);
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}
}
