/*
 * Receives each WeChat pay response that WxPayRegistry.handleResponse hands out.
 */
package cn.com.elsatro.cashiersdk.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface WxPayCallback {
    void onWxPayResp(BaseResp resp);
}
