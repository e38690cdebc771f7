/*
 * Adapts OkHttp's Callback to a ResultListener and posts every outcome to CashierContext.handler,
 * so the listener runs there instead of on OkHttp's callback thread. A 2xx reply has its body read
 * and parsed to JSON for onSuccess. Any other status, or a network or body-read failure, goes to
 * onFailure: status 0 for IOExceptions, the HTTP code otherwise.
 */
package cn.com.elsatro.cashiersdk.response;

import cn.com.elsatro.cashiersdk.http.CashierContext;
import cn.com.elsatro.cashiersdk.listener.ResultListener;
import cn.com.elsatro.cashiersdk.util.JsonUtils;
import cn.com.elsatro.cashiersdk.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ResponseCallback implements Callback {

    private ResultListener listener;

    public ResponseCallback(ResultListener listener){
        this.listener=listener;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        Logger.log("onFailure",e.getMessage());
        CashierContext.handler.post(new Runnable() {
            @Override
            public void run() {
                // Status 0 marks a failure with no HTTP status; the message is the exception's
                // toString, which includes its class name.
                listener.onFailure(0,e.toString());
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response)  {
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            String responseInfo = null;
            try {
                responseInfo = responseBody.string();
            } catch (IOException e1) {
                // A body that breaks off is a network failure, not an empty success.
                onFailure(call, e1);
                return;
            }
            final JSONObject json=JsonUtils.parseObject(responseInfo);
            CashierContext.handler.post(new Runnable() {
                @Override public void run() {
                    listener.onSuccess(json);
                }
            });
        }else{
            Logger.log("CashierLog:","onResponse fail status="+response.code());
            // The body is not read, so it is closed here to free the connection.
            response.close();
            CashierContext.handler.post(new Runnable() {
                @Override public void run() {
                    // The status code is still readable after close, because it comes from the
                    // status line rather than the body.
                    listener.onFailure(response.code(),"fail status="+response.code());
                }
            });
        }
    }
}
