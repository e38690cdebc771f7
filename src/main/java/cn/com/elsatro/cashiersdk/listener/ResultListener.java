/*
 * Outcome of one HTTP request: parsed JSON, or a status code and a message.
 */
package cn.com.elsatro.cashiersdk.listener;

import org.json.JSONObject;

public interface ResultListener {
    void onSuccess(JSONObject json);

    void onFailure(int status,String message);
}
