package cn.com.elsatro.cashiersdk.http;

import android.os.Handler;
import android.os.Looper;

import cn.com.elsatro.cashiersdk.request.GetRequest;
import cn.com.elsatro.cashiersdk.request.PostJsonRequest;
import cn.com.elsatro.cashiersdk.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * Makes the SDK's requests. They share one OkHttpClient, and their results are posted to the main
 * thread through handler.
 */
public class CashierContext {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    private static OkHttpClient httpClient;

    public GetRequest get() {
        return new GetRequest(this);
    }

    public PostRequest post() {
        return new PostRequest(this);
    }

    public PostJsonRequest postJson() {
        return new PostJsonRequest(this);
    }

    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
