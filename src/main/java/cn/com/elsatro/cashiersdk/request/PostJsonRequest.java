package cn.com.elsatro.cashiersdk.request;

import cn.com.elsatro.cashiersdk.http.CashierContext;
import cn.com.elsatro.cashiersdk.listener.ResultListener;
import cn.com.elsatro.cashiersdk.response.ResponseCallback;
import cn.com.elsatro.cashiersdk.util.Logger;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Sends an HTTP POST whose body is the params as one JSON object.
 */
public class PostJsonRequest extends ParamsRequest<PostJsonRequest> {
    public PostJsonRequest(CashierContext context) {
        super(context);
    }

    @Override
    public void execute(ResultListener listener) {
        try {
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("url can not be null !");
            }
            String json = new JSONObject(params == null ? new HashMap<String, String>() : params).toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
            Request.Builder builder = new Request.Builder().url(url).post(body);
            addHeaders(builder, headers);
            if (tag != null) {
                builder.tag(tag);
            }
            Call call = context.getHttpClient().newCall(builder.build());
            call.enqueue(new ResponseCallback(listener));
        } catch (Exception e) {
            Logger.log("CashierLog", "PostJson enqueue error:" + e.getMessage());
            listener.onFailure(0, e.getMessage());
        }
    }
}
