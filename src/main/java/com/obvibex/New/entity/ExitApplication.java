/*
 * Keeps one shared list of activities that registered themselves and finishes them all on exit;
 * the instance is made lazily on the first getInstance. exit empties the list, so activities added
 * afterwards start a new one.
 */
package com.obvibex.New.entity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存打开的Activity，退出时全部结束
 */
public class ExitApplication {
	private List<Activity> activityList = new LinkedList<Activity>();
	private static ExitApplication instance;

	private ExitApplication() {
	}

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 结束所有添加过的Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
