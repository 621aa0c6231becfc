package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are open, so that logging out or exiting can close them all.
 */
public class AppManager {

    private static final AppManager appManager = new AppManager();

    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        return appManager;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized boolean isActivityExist(String className) {
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(className) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** Finishes every open activity but the one given (it may be null). */
    public synchronized void finishAllActivity(Context keep) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != keep) {
                activity.finish();
            }
        }
    }
}
