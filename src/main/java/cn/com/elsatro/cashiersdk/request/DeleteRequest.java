/*
 * Sends an asynchronous HTTP DELETE whose body is either raw text or form-encoded params, and
 * routes the reply through ResponseCallback to a ResultListener. Callers set the url, optional
 * headers and either body(...) or params(...) before execute. A non-empty body wins, and params
 * are then ignored. Setup errors, including a missing url, are reported at once through
 * listener.onFailure with status 0.
 */
package cn.com.elsatro.cashiersdk.request;

import cn.com.elsatro.cashiersdk.http.CashierContext;
import cn.com.elsatro.cashiersdk.listener.ResultListener;
import cn.com.elsatro.cashiersdk.response.ResponseCallback;
import cn.com.elsatro.cashiersdk.util.Logger;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class DeleteRequest  extends ParamsRequest<DeleteRequest> {

    /**
     * Starts empty, which makes execute send params as a form body.
     */
    private String body="";

    public DeleteRequest(CashierContext context) {
        super(context);
    }

    public DeleteRequest body(String body){
        this.body=body;
        return this;
    }

    @Override
    public void execute(ResultListener listener){
        try {
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("url can not be null !");
            }

            Request.Builder builder = new Request.Builder()
                    .url(url);
            addHeaders(builder, headers);

            if (tag != null) {
                builder.tag(tag);
            }

            // Example: body("a=1") sends the text a=1 as text/plain. With the body empty and
            // params {id=5}, the form body is id=5, and null or empty params still yield an empty
            // form body.
            if(body.length()>0){
                MediaType type = MediaType.parse("text/plain;charset=utf-8");
                RequestBody requestBody = RequestBody.create(type, body);
                builder.delete(requestBody);
            }else{
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                addParams(bodyBuilder, params);
                builder.delete(bodyBuilder.build());
            }
            Request request = builder.build();

            Call call =context.getHttpClient().newCall(request);
            call.enqueue(new ResponseCallback(listener));
        }catch (Exception e){
            Logger.log("CashierLog","Delete enqueue error:"+e.getMessage());
            listener.onFailure(0,e.getMessage());
        }
    }

    private void addParams(FormBody.Builder builder, Map<String, String> params) {
        if (params == null || params.isEmpty())
            return;
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
    }
}
