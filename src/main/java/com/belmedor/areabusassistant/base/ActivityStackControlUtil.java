/*
 * Keeps one stack of activities for the whole process, filled by BaseActivity's onCreate and
 * emptied by its onDestroy. Callers can ask it for the top activity or look up activities by
 * class.
 */
package com.belmedor.areabusassistant.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 活动栈管理：每个 BaseActivity 创建时入栈、销毁时出栈
 */
public class ActivityStackControlUtil {

	private static ActivityStackControlUtil instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static ActivityStackControlUtil getActivityStackControlUtil() {
		// Created on first use and kept for the life of the process.
		if (instance == null) {
			instance = new ActivityStackControlUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 栈顶（最后创建且未销毁）的活动，没有时为 null */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 栈中该类的活动，没有时为 null */
	public Activity getActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			// Matches the exact class only, not subclasses, and returns the oldest matching
			// activity, because iteration runs from the bottom of the stack.
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/** 结束栈中该类的所有活动 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because removing from activityStack while iterating over it would
		// throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				activity.finish();
				activityStack.remove(activity);
			}
		}
	}
}
