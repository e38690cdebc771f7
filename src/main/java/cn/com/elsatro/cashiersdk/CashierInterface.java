/*
 * Entry point of the SDK: payOrder and manageCard check their input, store the application
 * context, environment and caller activity, then ask the server for an SDK token. In the payment
 * path the token is saved, the pre-order is fetched, its saved cards are filtered to the allowed
 * card type and the cashier screen opens with the result; failures reach the host callback as code
 * 9002. In the card path the token is saved and the card screen opens. The static sActivity is
 * shared by every step, and getHeaders turns the saved token into request headers.
 */
package cn.com.elsatro.cashiersdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.elsatro.cashiersdk.config.AppConfig;
import cn.com.elsatro.cashiersdk.init.SdkInitializer;
import cn.com.elsatro.cashiersdk.data.entity.CashierInParam;
import cn.com.elsatro.cashiersdk.data.entity.CashierOpenIdParam;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.data.entity.PayChannel;
import cn.com.elsatro.cashiersdk.data.repository.ApiCallbacks;
import cn.com.elsatro.cashiersdk.data.repository.PayCardRepository;
import cn.com.elsatro.cashiersdk.ui.CashierActivity;
import cn.com.elsatro.cashiersdk.ui.CashierCardActivity;
import cn.com.elsatro.cashiersdk.util.CardTypeResolver;
import cn.com.elsatro.cashiersdk.util.JsonUtils;
import cn.com.elsatro.cashiersdk.util.LoadingDialogs;
import cn.com.elsatro.cashiersdk.util.Logger;
import cn.com.elsatro.cashiersdk.util.SpUtils;
import cn.com.elsatro.cashiersdk.wxapi.WxPayRegistry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Type;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashierInterface {

    private static CashierInterface instance;

    private CashierInterface() {
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static CashierInterface getInstance() {
        if (instance == null) {
            instance = new CashierInterface();
        }
        return instance;
    }


    /**
     * 收银台入口函数
     *
     * @param activity         原生APP的activity，用于SDK页面跳转等
     * @param cashierInParam   支付所需的必要参数
     * @param payResultInvoker 支付结果回调函数（包括微信支付回调）
     */
    public void payOrder(Activity activity, CashierInParam cashierInParam, AppInterface payResultInvoker) {
        // Both checks throw before any shared state is changed.
        if (activity == null) {
            throw new NullPointerException("activity is null!");
        }
        if (cashierInParam == null) {
            throw new NullPointerException("CashierInParam is null!");
        }

        //确认quickpay、quickcredit、quickdebit中只有一个
        String supports = cashierInParam.getSupportChannels();
        // Substring checks on the channel list, so "QUICK_PAY,QUICKDEBIT_PAY" throws while a list
        // with only one of the three passes; a null or empty list skips the check.
        if (!TextUtils.isEmpty(supports)) {
            if (supports.contains(PayChannel.QUICK_PAY.name()) && supports.contains(PayChannel.QUICKDEBIT_PAY.name())
                    || supports.contains(PayChannel.QUICK_PAY.name()) && supports.contains(PayChannel.QUICKCREDIT_PAY.name())
                    || supports.contains(PayChannel.QUICKCREDIT_PAY.name()) && supports.contains(PayChannel.QUICKDEBIT_PAY.name())) {
                throw new InvalidParameterException("Please just one of QUICK_PAY, QUICKDEBIT_PAY, QUICKCREDIT_PAY");
            }
        }

        Logger.info("", "Lena test---->cashierInterface---->" + cashierInParam.getEnv());
        // Context, environment and SDK setup come before sActivity is replaced and before any
        // request starts.
        AppContextHolder.setContext(activity.getApplicationContext());
        AppConfig.INSTANCE.setEnv(cashierInParam.getEnv());
        SdkInitializer.init(activity);
        // Must be set before startPay, which uses it for the loading dialog, token storage and
        // launching the cashier screen.
        sActivity = activity;

        startPay(cashierInParam, payResultInvoker);

    }

    /**
     * 回调接口，供微信支付结果回调使用
     *
     * @param baseResp
     */
    public void onWxPayResp(BaseResp baseResp) {
        // Hands the WeChat response to the registry, which owns the handling of that result.
        WxPayRegistry.getInstance().handleResponse(baseResp);
    }


    /**
     * 调用方当前activity，用于sdk跳转到其他activity，如卡管理页面、收银台主页等。
     */
    public static Activity sActivity;

    private void startPay(final CashierInParam cashierInParam, AppInterface payResultInvoker) {
        // setAppInterface throws on a null callback, so a null payResultInvoker fails here, after
        // context and environment were already set.
        final PayResultManager payResultManager = PayResultManager.getInstance();
        payResultManager.setAppInterface(payResultInvoker);

        final Dialog dialog = LoadingDialogs.createLoadingDialog(sActivity);
        dialog.show();

        Gson gson = new Gson();
        // The whole CashierInParam, serialized by Gson, is the body of the auth request.
        String params = gson.toJson(cashierInParam);
        // Two requests run in a chain: the token first, then the pre-order inside the token's
        // success handler.
        PayCardRepository.getInstance().requestSdkAuth(params, new ApiCallbacks.StringResultHandler() {
            @Override
            public void onMessage(String message) {

                // Saved before the pre-order request, so getHeaders returns this token from then
                // on.
                saveToken(message);

                //获取收银台信息
                PayCardRepository.getInstance().fetchPreOrder(cashierInParam.getOrderCode(), new ApiCallbacks.JsonMenuHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Logger.debug("CashierInterface", "sdkAuth--->" + jsonObject);

                        // The dialog can be closed with the back key, so it is dismissed only if
                        // still showing.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        prepareCashierInfo(cashierInParam, jsonObject);
                    }

                    @Override
                    public void onError(String message) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        //获取收银台不成功
                        if (payResultManager.getAppInterface() != null) {
                            payResultManager.getAppInterface().getPayResult(
                                    PayResultManager.buildResult("9002", message, null));
                        }
                    }
                });


            }

            @Override
            public void onError(String message) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                //sdk-auth不成功，直接取消收银台
                if (payResultManager.getAppInterface() != null) {
                    payResultManager.getAppInterface().getPayResult(
                            PayResultManager.buildResult("9002", message, null));
                }
            }
        });
    }

    private void saveToken(String token) {
        // Stored as a String under sp_key_token in the share_data preferences, the key getHeaders
        // reads.
        SpUtils.putValue(sActivity, "sp_key_token", token);
    }

    private void startCashierActivity(JSONObject jsonObject) {
        Intent intent = new Intent(sActivity, CashierActivity.class);
        // The whole prepared pre-order JSON travels to the cashier screen as one string extra.
        intent.putExtra("key_cashier_info", jsonObject.toString());
        sActivity.startActivity(intent);
    }

    /**
     * 获取请求需要的token和headers
     *
     * @return
     */
    public Map<String, String> getHeaders() {
        // Needs sActivity set by payOrder or manageCard; with no saved token the map is empty,
        // otherwise a token "abc" gives Authorization: "Bearer abc".
        String token = String.valueOf(SpUtils.getValue(sActivity, "sp_key_token", ""));
        if (TextUtils.isEmpty(token)) {
            return new HashMap<>();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    /************************************卡管理模块************************************************/

    /**
     * 卡管理入口函数
     *
     * @param activity                  原生APP的activity，用于SDK页面跳转等
     * @param cashierOpenIdParam SDK需要的参数
     */
    public void manageCard(Activity activity, CashierOpenIdParam cashierOpenIdParam) {
        // Same checks and setup as payOrder, but no channel check and no result callback.
        if (activity == null) {
            throw new NullPointerException("activity is null!");
        }
        if (cashierOpenIdParam == null) {
            throw new NullPointerException("CashierInParam is null!");
        }
        AppContextHolder.setContext(activity.getApplicationContext());
        AppConfig.INSTANCE.setEnv(cashierOpenIdParam.getEnv());
        SdkInitializer.init(activity);
        sActivity = activity;
        System.out.println("Lena manageCard!!!!!!!!!!!");

        startManageCard(cashierOpenIdParam);
    }

    private void startManageCard(final CashierOpenIdParam cashierOpenIdParam) {
        final Dialog dialog = LoadingDialogs.createLoadingDialog(sActivity);
        dialog.show();

        // Measures only the Gson serialization below and logs the time in milliseconds.
        long start = System.currentTimeMillis();

        Gson gson = new Gson();
        String params = gson.toJson(cashierOpenIdParam);

        long end = System.currentTimeMillis();

        Logger.info("CashierInterface", "" + (end - start));
        System.out.println("CashierInterface---->" + (end - start));
        PayCardRepository.getInstance().requestSdkAuth(params, new ApiCallbacks.StringResultHandler() {
            @Override
            public void onMessage(String message) {
                Logger.debug("Lena", "sdkAuth--> token received");
                System.out.println("Lena-->sdkAuth--> token received");
                // Token is saved and the dialog closed before the card screen opens with the open
                // id and environment.
                saveToken(message);

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                CashierInterface.getInstance().go2NewCardAct(CashierInterface.sActivity, cashierOpenIdParam.getOpenId(), cashierOpenIdParam.getEnv());
            }

            @Override
            public void onError(String message) {
                System.out.println("Lena-->sdkAuth error-->" + message);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * 处理收银台信息，组装数据
     *
     * @param cashierInParam
     * @param jsonObject
     */
    private void prepareCashierInfo(CashierInParam cashierInParam, JSONObject jsonObject) {

        //获取卡类型（信用卡 or 储蓄卡）
        PayCard.Type cardType = CardTypeResolver.resolveCardType(cashierInParam.getSupportChannels());

        //获取用户绑定的卡，筛选出符合支持要求的
        List<PayCard> filteredQuickInfos = new ArrayList<>();

        Gson gson = new Gson();
        // optString gives an empty string when quickInfos is absent; Gson then returns null, and
        // the filtered list stays empty.
        String quickInfos = jsonObject.optString("quickInfos");

        // The anonymous TypeToken keeps the PayCard element type, which Gson needs to build
        // PayCard objects instead of maps.
        Type listType = new TypeToken<ArrayList<PayCard>>() {
        }.getType();

        List<PayCard> payCards = gson.fromJson(quickInfos, listType);

        if (payCards != null && payCards.size() > 0) {
            for (PayCard payCard : payCards) {

                // With channels "QUICKDEBIT_PAY" only DBIT cards are kept (case ignored); with a
                // null card type, from QUICK_PAY or from no quick channel, only the first card is
                // kept.
                if (cardType == PayCard.Type.DBIT) {
                    //储蓄卡
                    if (payCard.cardType.equalsIgnoreCase(PayCard.Type.DBIT.name())) {
                        filteredQuickInfos.add(payCard);
                    }
                } else if (cardType == PayCard.Type.CRDT) {
                    //信用卡
                    if (payCard.cardType.equalsIgnoreCase(PayCard.Type.CRDT.name())) {
                        filteredQuickInfos.add(payCard);
                    }
                } else {
                    //不区分储蓄卡和信用卡，只取第一张卡
                    filteredQuickInfos.add(payCard);
                    break;
                }
            }
        }

        //在jsonobject中修改quickInfos
        String filteredJson = gson.toJson(filteredQuickInfos);
        JSONArray jsonArray = JsonUtils.parseArray(filteredJson);
        JsonUtils.putSafely(jsonObject, "quickInfos", jsonArray);

        // The order code, auth code and channel list are added so the cashier screen receives
        // everything in one object.
        JsonUtils.putSafely(jsonObject, "preOrderNo", cashierInParam.getOrderCode());
        JsonUtils.putSafely(jsonObject, "appId", cashierInParam.getAuthCode());
        JsonUtils.putSafely(jsonObject, CardTypeResolver.channelsKey, cashierInParam.getSupportChannels());

        //跳转到收银台页面，传递数据
        startCashierActivity(jsonObject);
    }

    /**
     * 跳转到卡管理页面
     */
    public void go2NewCardAct(Activity activity, String openId, int env) {
        // Public and self-contained: it resets the environment and sActivity, so it can also be
        // called directly with another activity.
        AppConfig.INSTANCE.setEnv(env);

        sActivity = activity;
        Intent intent = new Intent(sActivity, CashierCardActivity.class);
        // The open id is passed under the extra name member_id.
        intent.putExtra("member_id", openId);
        sActivity.startActivity(intent);
    }


}
