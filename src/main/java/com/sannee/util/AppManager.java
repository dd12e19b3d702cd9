/*
 * Keeps one app-wide stack of open activities so that screens can be closed one at a time or all
 * at once. Activities are registered with addActivity, and finishActivity or finishAllActivity
 * take them off the stack and finish any that are not already finishing.
 */
package com.sannee.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {
    private static AppManager instance;
    /**
     * Holds activities in the order they were added. remove drops only the first equal entry, so
     * an activity added twice still has one entry after a single finishActivity call.
     */
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Removes the activity from the stack and finishes it unless it is already finishing.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The stack is cleared after the loop and not inside it, because changing the stack during
        // the for-each would throw ConcurrentModificationException.
        activityStack.clear();
    }
}
