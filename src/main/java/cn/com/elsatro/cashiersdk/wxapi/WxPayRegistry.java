/*
 * Keeps one lazily created registry whose callback list handleResponse walks in registration
 * order; a callback stays listed until unregister removes it.
 */
package cn.com.elsatro.cashiersdk.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a WeChat pay response to every registered callback.
 */
public class WxPayRegistry {

    private static WxPayRegistry instance;

    private final List<WxPayCallback> callbacks = new ArrayList<>();

    public static WxPayRegistry getInstance() {
        if (instance == null) {
            instance = new WxPayRegistry();
        }
        return instance;
    }

    public void register(WxPayCallback callback) {
        // The contains check keeps a callback from being listed twice and so called twice for one
        // response.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(WxPayCallback callback) {
        callbacks.remove(callback);
    }

    public void handleResponse(BaseResp resp) {
        // Iterating a copy lets a callback unregister itself during the loop without a
        // ConcurrentModificationException.
        for (WxPayCallback callback : new ArrayList<>(callbacks)) {
            callback.onWxPayResp(resp);
        }
    }
}
