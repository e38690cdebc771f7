/*
 * Builds a POST from the url, body(), headers and optional tag, then enqueues it on the shared
 * OkHttpClient with a ResponseCallback wrapping the listener. Any exception before enqueueing goes
 * to listener.onFailure with code 0. Subclasses change only body(), as the JSON request does.
 */
package cn.com.elsatro.cashiersdk.request;

import cn.com.elsatro.cashiersdk.http.CashierContext;
import cn.com.elsatro.cashiersdk.listener.ResultListener;
import cn.com.elsatro.cashiersdk.response.ResponseCallback;
import cn.com.elsatro.cashiersdk.util.Logger;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends an HTTP POST whose body holds the params as form fields.
 */
public class PostRequest extends ParamsRequest<PostRequest> {
    public PostRequest(CashierContext context) {
        super(context);
    }

    @Override
    public void execute(ResultListener listener) {
        try {
            // A null or empty url ends in the catch below as a failure.
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("url can not be null !");
            }
            Request.Builder builder = new Request.Builder().url(url).post(body());
            addHeaders(builder, headers);
            if (tag != null) {
                builder.tag(tag);
            }
            Call call = context.getHttpClient().newCall(builder.build());
            call.enqueue(new ResponseCallback(listener));
        } catch (Exception e) {
            Logger.log("CashierLog", "Post enqueue error:" + e.getMessage());
            // This runs on the caller's thread, before execute returns.
            listener.onFailure(0, e.getMessage());
        }
    }

    protected RequestBody body() {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // Null params give an empty form body.
        if (params != null) {
            for (String key : params.keySet()) {
                bodyBuilder.add(key, params.get(key));
            }
        }
        return bodyBuilder.build();
    }
}
