package cn.com.elsatro.cashiersdk.util;

import android.app.Activity;

import cn.com.elsatro.cashiersdk.R;

/**
 * Applies the SDK's no-action-bar AppCompat theme; called before super.onCreate.
 */
public class ActivityHelper {

    public static void init(Activity activity) {
        activity.setTheme(R.style.CashierTheme);
    }
}
