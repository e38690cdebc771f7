/*
 * Shows a short toast with the application context from AppContextHolder, so callers pass no
 * Context.
 */
package cn.com.elsatro.cashiersdk.widget;

import android.widget.Toast;

import cn.com.elsatro.cashiersdk.AppContextHolder;

public class ToastUtils {

    public static void show(String message) {
        Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
