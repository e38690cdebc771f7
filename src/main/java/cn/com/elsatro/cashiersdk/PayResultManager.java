/*
 * Holds the host app's result callback in one shared instance and builds the JSON result strings
 * sent to it; startPay sets the callback and the failure paths read it back.
 */
package cn.com.elsatro.cashiersdk;

import android.text.TextUtils;

import cn.com.elsatro.cashiersdk.util.JsonUtils;

import org.json.JSONObject;

public class PayResultManager {

    private static PayResultManager instance;

    private PayResultManager() {
    }


    private AppInterface appInterface;

    public static PayResultManager getInstance() {
        if (instance == null) {
            synchronized (PayResultManager.class) {
                if (instance == null) {
                    instance = new PayResultManager();
                }
            }
        }
        return instance;
    }

    public void setAppInterface(AppInterface appInterface) {
        if (appInterface == null) {
            throw new NullPointerException("appInterface is null!");
        }
        this.appInterface = appInterface;
    }

    /**
     * Afterwards getAppInterface returns null, which the callers in CashierInterface check before
     * reporting.
     */
    public void clearAppInterface() {
        this.appInterface = null;
    }

    public AppInterface getAppInterface() {
        return appInterface;
    }


    /**
     * buildResult("9002", "timeout", null) gives {"resultCode":"9002","resultMsg":"timeout"};
     * payChannel is added only when non-empty, and a null resultMsg leaves its key out.
     */
    public static String buildResult(String resultCode, String resultMsg, String payChannel) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putSafely(jsonObject, "resultCode", resultCode);
        JsonUtils.putSafely(jsonObject, "resultMsg", resultMsg);
        if (!TextUtils.isEmpty(payChannel)) {
            JsonUtils.putSafely(jsonObject, "payChannel", payChannel);
        }
        return jsonObject.toString();
    }
}
