package com.calnovia.showsports.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live BaseActivity instances in creation order, so that logout can close them all
 * and a screen can reach another one by class name.
 */
public class MyActivityManager {
    private static MyActivityManager instance;
    private final List<BaseActivity> activities = new ArrayList<>();

    private MyActivityManager() {
    }

    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    /**
     * Returns the most recently created live activity whose class has this name, or null.
     */
    public BaseActivity getActivity(String className) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            BaseActivity activity = activities.get(i);
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every tracked activity; each one leaves the list in its own onDestroy.
     */
    public void finishAll() {
        for (BaseActivity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
