/*
 * Holds the state shared by request builders: url, headers, tag and the CashierContext. Its fluent
 * setters return the subclass type T so that calls can be chained. Subclasses copy headers onto an
 * OkHttp Request.Builder through addHeaders before building.
 */
package cn.com.elsatro.cashiersdk.request;

import cn.com.elsatro.cashiersdk.http.CashierContext;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<T extends BaseRequest>  {
    protected Map<String, String> headers;
    protected Object tag;
    protected String url;
    protected CashierContext context;

    public BaseRequest(CashierContext context) {
        this.context=context;
    }

    public T url(String url){
        this.url=url;
        return (T) this;
    }

    public T headers(Map<String,String> headers){
       this.headers=headers;
       return (T) this;
    }

    protected void addHeaders(Request.Builder requestBuilder, Map<String, String> headers) {
        Headers.Builder headerBuilder = new Headers.Builder();
        // A null or empty map leaves the builder's existing headers untouched.
        if (headers == null || headers.isEmpty())
            return;
        for (String key : headers.keySet()) {
            headerBuilder.add(key, headers.get(key));
        }
        requestBuilder.headers(headerBuilder.build());
    }
}
