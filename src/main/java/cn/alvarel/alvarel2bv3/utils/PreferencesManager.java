package cn.alvarel.alvarel2bv3.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.alvarel.alvarel2bv3.K12Application;

/**
 * Settings of the app that outlive a login, e.g. whether the marking tip was dismissed for good.
 */
public class PreferencesManager {

    private static final String PREF_NAME = "alvarel_2b_settings";
    private static final String KEY_TOOL_TIP = "tool_tip_flag";

    private static PreferencesManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesManager getInstance() {
        Context context = K12Application.getInstance().getApplicationContext();
        if (instance == null || instance.context != context) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    /** "0" while the marking tip is still to be shown, "1" once the teacher dismissed it for good. */
    public String getToolTipFlag() {
        return preferences.getString(KEY_TOOL_TIP, "0");
    }

    public void setToolTipFlag(String flag) {
        preferences.edit().putString(KEY_TOOL_TIP, flag).apply();
    }
}
