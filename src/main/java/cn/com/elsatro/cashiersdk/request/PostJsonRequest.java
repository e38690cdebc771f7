package cn.com.elsatro.cashiersdk.request;

import cn.com.elsatro.cashiersdk.http.CashierContext;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Sends an HTTP POST whose body is the params as one JSON object.
 */
public class PostJsonRequest extends PostRequest {
    public PostJsonRequest(CashierContext context) {
        super(context);
    }

    @Override
    protected RequestBody body() {
        String json = new JSONObject(params).toString();
        return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
    }
}
