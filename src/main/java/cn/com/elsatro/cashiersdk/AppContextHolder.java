/*
 * Keeps one application Context in a static field that CashierInterface sets on entry; getContext
 * returns null before that.
 */
package cn.com.elsatro.cashiersdk;

import android.content.Context;
import android.support.annotation.NonNull;

public class AppContextHolder {

    private static Context context;

    public static void setContext(@NonNull Context context) {
        AppContextHolder.context = context;
    }

    @NonNull
    public static Context getContext() {
        return context;
    }
}
