/*
 * Sends an asynchronous HTTP GET, appending params as a URL-encoded query string, and delivers the
 * reply through ResponseCallback to the ResultListener. A missing url, encoding failures and other
 * setup errors go to listener.onFailure with status 0 instead of being thrown.
 */
package cn.com.elsatro.cashiersdk.request;

import cn.com.elsatro.cashiersdk.http.CashierContext;
import cn.com.elsatro.cashiersdk.listener.ResultListener;
import cn.com.elsatro.cashiersdk.response.ResponseCallback;
import cn.com.elsatro.cashiersdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class GetRequest extends ParamsRequest<GetRequest> {
   public GetRequest(CashierContext context){
       super(context);
   }

   /**
    * Params are written URL-encoded into the url field itself, so after this call the request's url
    * holds the query string.
    */
   @Override
   public void execute(ResultListener listener){
       try {
           if (url == null || url.length() == 0) {
               throw new IllegalArgumentException("url can not be null !");
           }
           if(params!=null&&params.size()>0){
               url=buildUrl(url,params);
           }
           Request.Builder builder=new Request.Builder().url(url).get();
           addHeaders(builder, headers);
           if (tag != null) {
               builder.tag(tag);
           }
           Request request = builder.build();
           Call call =context.getHttpClient().newCall(request);
           call.enqueue(new ResponseCallback(listener));
       }catch (Exception e){
           Logger.log("CashierLog","Get enqueue error:"+e.getMessage());
           listener.onFailure(0,e.getMessage());
       }
   }

    /**
     * Each key and value is URL-encoded as UTF-8 and appended as key=value& after a leading '?'.
     * Example: url "/pay" with {a=1, b=x y} gives "/pay?a=1&b=x+y", in the map's iteration order.
     * With no params, the lone '?' is the character the final delete removes.
     */
    private String buildUrl(String url, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append(url+"?");
        if (params!=null&&!params.isEmpty()) {
            for(String key:params.keySet()){
                stringBuilder.append(URLEncoder.encode(key, "UTF-8")).append("=");
                stringBuilder.append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
            }
        }
        // drop the trailing separator
        stringBuilder.deleteCharAt(stringBuilder.length()-1);
        return stringBuilder.toString();
    }
}
