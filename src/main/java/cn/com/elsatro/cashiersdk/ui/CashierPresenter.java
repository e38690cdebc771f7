/*
 * Drives a checkout screen: it parses the cashier JSON given to the constructor into an OrderInfo
 * and a filtered list of payment channels, shows the amount, subject and countdown through the
 * view, and routes the confirm button to the chosen channel. Quick-card, withholding and balance
 * payments are handed to other screens through a Bundle or a BalPayBean. Alipay and WeChat first
 * ask the server for a pay order and then call the matching SDK. Both SDK outcomes reach a
 * main-looper Handler, which ends the screen through finishWithResult and hands the result to the
 * app interface held by PayResultManager. getExtras loads the saved card lists into orderInfo, and
 * onChannelSelected reads those lists to pick a default card.
 */
package cn.com.elsatro.cashiersdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.PayResultManager;
import cn.com.elsatro.cashiersdk.data.entity.BalPayBean;
import cn.com.elsatro.cashiersdk.data.entity.ItemModule;
import cn.com.elsatro.cashiersdk.data.entity.OrderInfo;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.data.entity.PayChannel;
import cn.com.elsatro.cashiersdk.wxapi.WxPayCallback;
import cn.com.elsatro.cashiersdk.wxapi.WxPayRegistry;
import cn.com.elsatro.cashiersdk.util.CardTypeResolver;
import cn.com.elsatro.cashiersdk.util.JsonUtils;
import cn.com.elsatro.cashiersdk.util.Logger;
import cn.com.elsatro.cashiersdk.util.SpUtils;
import cn.com.elsatro.cashiersdk.data.CurrencySymbols;
import cn.com.elsatro.cashiersdk.data.repository.ApiCallbacks;
import cn.com.elsatro.cashiersdk.data.repository.PayCardRepository;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class CashierPresenter implements CashierContract.CashierPresenter, WxPayCallback{

    CashierContract.CashierView view;
    Activity activity;
    /**
     * Raw cashier JSON; reloadCashierInfo replaces it whole, and startBalancePay and getExtras
     * read it again later.
     */
    JSONObject cashierInfo;
    /**
     * Collects order fields from parseCashierInfo, getExtras and card selection, and is the object
     * serialized into each hand-off bundle under "tran_in_param".
     */
    OrderInfo orderInfo = new OrderInfo();
    /**
     * Name of the PayChannel constant last chosen, compared as a string in onConfirm,
     * onChannelSelected and onCardSelected.
     */
    private String payChannel;
    /**
     * The chosen card is kept per channel, so switching between quick pay and withholding restores
     * each channel's own choice.
     */
    PayCard quickPayCard;
    PayCard withholdPayCard;
    /**
     * Set only by onOrderInvalid and never cleared, so after expiry every later channel selection
     * keeps the button disabled.
     */
    boolean orderInvalid = false;

    /**
     * Registers this presenter for WeChat pay responses; onFinish is the matching unregister,
     * so every instance needs it to run once.
     */
    public CashierPresenter(@NonNull CashierContract.CashierView view, Activity activity, String cashierInfo) {
        this.view = view;
        this.view.setPresenter(this);
        this.activity = activity;
        this.cashierInfo = JsonUtils.parseObject(cashierInfo);
        WxPayRegistry.getInstance().register(this);
    }

    @Override
    public void start() {
        // Parsing is posted to the main looper because it updates the view, and reloadCashierInfo
        // calls this from a network callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                parseCashierInfo(cashierInfo);
            }
        });
    }

    @Override
    public void onConfirm() {
        // Dispatches on the channel last set by onChannelSelected; a null or unknown channel does
        // nothing.
        if(TextUtils.equals(payChannel, PayChannel.QUICK_PAY.name())){
            startQuickPay();
        } else if(TextUtils.equals(payChannel, PayChannel.DS.name())){
            startWithholdPay();
        } else if(TextUtils.equals(payChannel, PayChannel.ALIPAY.name())
                || TextUtils.equals(payChannel, PayChannel.WEPAY.name())) {
            // Alipay and WeChat share one server round-trip; the channel name is sent as payType
            // and also picks the SDK when the reply arrives.
            requestPayOrder(payChannel);
        } else if(TextUtils.equals(payChannel, PayChannel.BALANCE_PAY.name())) {
            startBalancePay();
        }
    }

    @Override
    public void onChannelSelected(String channel) {
        this.payChannel = channel;
        // The default label is ensure_pay; quick pay, withholding and balance pay switch it to
        // next_step because they continue on another screen.
        String content = activity.getString(R.string.ensure_pay);
        boolean enabled = true;
        if(TextUtils.equals(payChannel, PayChannel.QUICK_PAY.name())) {
            // With no card chosen yet, the first card of the list becomes the default; in this
            // class the list is set only by getExtras, so until that has run no default can be
            // picked and the button is disabled.
            if(quickPayCard == null && orderInfo.quickInfos != null && orderInfo.quickInfos.size() > 0){
                quickPayCard = orderInfo.quickInfos.get(0);
            }
            if(quickPayCard != null) {
                orderInfo.selectedPayCard = quickPayCard;
            } else {
                enabled = false;
            }
            content = activity.getString(R.string.next_step);
        } else if(TextUtils.equals(payChannel, PayChannel.DS.name())){
            if(withholdPayCard == null && orderInfo.withholdInfos != null && orderInfo.withholdInfos.size() > 0){
                withholdPayCard = orderInfo.withholdInfos.get(0);
            }
            if(withholdPayCard != null) {
                orderInfo.selectedPayCard = withholdPayCard;
            } else {
                enabled = false;
            }
            content = activity.getString(R.string.next_step);
        }
        if(TextUtils.equals(payChannel, PayChannel.BALANCE_PAY.name())) {
            content = activity.getString(R.string.next_step);
        }
        // Checked last so an expired order overrides whatever label and enabled state the channel
        // branches chose.
        if(orderInvalid) {
            content = activity.getString(R.string.order_invalid);
            enabled = false;
        }
        view.setButtonEnabled(enabled);
        view.showButtonText(content);
    }

    @Override
    public void finishWithResult(String resultData) {
        // The stored token is uploaded only when resultData's resultCode is "9000"; for any other
        // result it stays in preferences.
        String token = String.valueOf(SpUtils.getValue(activity, "sp_key_token", ""));
        if (!TextUtils.isEmpty(token)) {
            JSONObject jsonObject = JsonUtils.parseObject(resultData);
            String resultStatus = jsonObject.optString("resultCode");
            if(TextUtils.equals(resultStatus, "9000")){
                saveToken(token);
            }
        }

        // The app callback is used once and cleared before the activity finishes, so a later
        // result finds no listener.
        PayResultManager payResultManager = PayResultManager.getInstance();
        if (null != payResultManager.getAppInterface()) {
            payResultManager.getAppInterface().getPayResult(resultData);
        }
        payResultManager.clearAppInterface();
        activity.finish();
    }

    @Override
    public void onCardSelected(PayCard card) {
        // Any channel other than DS, including none chosen yet, stores the card as the quick-pay
        // choice.
        if (TextUtils.equals(payChannel, PayChannel.DS.name())) {
            withholdPayCard = card;
        } else {
            quickPayCard = card;
        }
        orderInfo.selectedPayCard = card;
        view.showSelectedCard(card.shortInfo());
        view.setButtonEnabled(true);
    }

    private void parseCashierInfo(JSONObject root) {
        JSONObject orderInfoSection = JsonUtils.parseObject(root.optString("orderInfo"));
        String orderNo = orderInfoSection.optString("orderNo");
        String orderAmt = orderInfoSection.optString("orderAmt");
        String channelStr = root.optString(CardTypeResolver.channelsKey);
        Logger.debug("CashierPresenter", "channelStr-->" + channelStr);
        List<String> authedChannelList = null;

        // any authorized quick channel lets all quick channels through
        boolean quickAuthorized = false;
        // An empty or missing channel string leaves authedChannelList null, which later lets every
        // sdkInfo channel through.
        if(!TextUtils.isEmpty(channelStr)){
            authedChannelList = Arrays.asList(channelStr.split(","));
            if (channelStr.contains("quick") || channelStr.contains("QUICK")) {
                quickAuthorized = true;
            }
        }

        orderInfo.orderNo = orderNo;
        orderInfo.amount = orderAmt;
        // preOrderNo is read from the root object, which is why reloadCashierInfo writes it back
        // into the fresh response.
        orderInfo.preOrderNo = root.optString("preOrderNo");

        String currencySymbol = CurrencySymbols.getInstance().symbolOf(orderInfoSection.optString("currency"));
        String displayAmt = orderAmt;
        // Only plain digit strings are scaled; anything else is shown as it is. The amount is in
        // cents: "1234" shows as "12.34", "5" as "0.05".
        if (orderAmt.matches("^[0-9]+\\.[0-9]+$|^[0-9]+$")) {
            BigDecimal big = new BigDecimal(orderAmt);
            BigDecimal amount = big.divide(new BigDecimal(100));
            displayAmt = amount.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
        }
        // The joined text is also kept on orderInfo so the later screens show the same currency
        // and amount.
        String curAndAmount = new StringBuilder(currencySymbol).append(displayAmt).toString();
        view.showAmount(curAndAmount);
        orderInfo.curAndAmount = curAndAmount;

        String subject = orderInfoSection.optString("subject");
        view.showOrderInfo(new StringBuilder(subject).append("-").append(orderNo).toString());

        JSONArray channels = root.optJSONArray("sdkInfo");
        if(channels != null){
            List<ItemModule> itemList = new ArrayList<>();
            for(int index = 0; index < channels.length(); index++){
                JSONObject channel = channels.optJSONObject(index);
                String apiChannel = channel.optString("channel");
                Logger.debug("CashierPresenter", "api channel-->" + apiChannel);
                // A channel is kept when there is no allow-list, when it is listed exactly, or
                // through quick authorization; e.g. with "ALIPAY,QUICK_PAY" an sdkInfo entry WEPAY
                // is dropped, while ALIPAY and any name containing "quick" or "QUICK" stay.
                if(authedChannelList == null || authedChannelList.size() == 0
                        || authedChannelList.contains(apiChannel)
                        || (quickAuthorized && (apiChannel.contains("quick") || apiChannel.contains("QUICK")))) {
                    ItemModule itemModule = new ItemModule();
                    itemModule.setItemType(apiChannel);
                    itemModule.marketInfo = channel.optString("marketInfo");
                    itemList.add(itemModule);
                }
            }
            // Order matters: applyChannelInfo sets the plain titles and drops unknown types before
            // applyBalance appends the remaining balance to the balance title.
            applyChannelInfo(itemList);
            applyBalance(itemList, root.optJSONObject("accounts"), orderAmt);
            view.showItems(itemList);
        }

        // invalidDate is compared with System.currentTimeMillis, so it is read as epoch
        // milliseconds; a past date gives a negative countdown and marks the order invalid at
        // once.
        long invalidDate = Long.valueOf(orderInfoSection.optString("invalidDate"));
        long countDown = invalidDate - System.currentTimeMillis();
        view.showCountdown(countDown);
        if (countDown < 0) {
            onOrderInvalid();
        }
    }

    private void applyChannelInfo(List<ItemModule> itemList){
        List<ItemModule> unknownItems = new ArrayList<>();
        for(ItemModule obj: itemList) {
            // Types that PayChannel.getPc cannot map get no title or icon and are removed after
            // the loop.
            PayChannel payChannel = PayChannel.getPc(obj.getItemType());
            if(payChannel == null) {
                unknownItems.add(obj);
                continue;
            }
            obj.setTitle(payChannel.cnName);
            obj.setIconId(payChannel.iconResId);
        }
        // Removal happens after the loop because removing inside the for-each would throw
        // ConcurrentModificationException.
        itemList.removeAll(unknownItems);
    }

    private void applyBalance(List<ItemModule> itemList, JSONObject balanceRoot, String orderAmt){
        // Without an accounts section the balance item stays listed but cannot be chosen.
        if(balanceRoot == null) {
            for(ItemModule obj: itemList) {
                if(TextUtils.equals(obj.getItemType(), PayChannel.BALANCE_PAY.name())){
                    obj.enabled = false;
                }
            }
            return;
        }
        long balance = balanceRoot.optLong("balance");
        // Order amount and balance are both compared in cents, and longValue drops any fraction;
        // e.g. order "1500" against balance 1200 disables the item, and 1200 is shown as "12.00".
        long orderAmtVal = new BigDecimal(orderAmt).longValue();
        double result = new BigDecimal(balance).divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
        String amountStr = new DecimalFormat("0.00").format(result);
        for(ItemModule obj: itemList) {
            if(TextUtils.equals(obj.getItemType(), PayChannel.BALANCE_PAY.name())){
                if(orderAmtVal > balance) {
                    obj.enabled = false;
                }
                String title = obj.getTitle();
                // The base title is kept and the formatted balance appended; the break means only
                // the first balance item is retitled.
                obj.setTitle(String.format(Locale.CHINA, "%s(剩余：¥%s)", title, amountStr));
                break;
            }
        }
    }

    /**
     * Both card flows pass the whole orderInfo, including the selectedPayCard set by
     * onChannelSelected or onCardSelected, to another screen.
     */
    private void startQuickPay() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tran_in_param", orderInfo);
        view.openQuickPay(bundle);
    }

    private void startWithholdPay() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tran_in_param", orderInfo);
        view.openWithholdPay(bundle);
    }

    @Override
    public void onOrderInvalid() {
        // Channel clicks are also disabled, so no later selection can re-enable the button.
        orderInvalid = true;
        view.setButtonEnabled(false);
        view.showButtonText(activity.getString(R.string.order_invalid));
        view.setChannelsClickable(false);
    }

    @Override
    public void reloadCashierInfo() {
        // Fetches the pre-order again by its number and reparses it through start; on failure the
        // current data stays and only a tip is shown.
        PayCardRepository.getInstance().fetchPreOrder(orderInfo.preOrderNo, new ApiCallbacks.JsonMenuHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Without this, parseCashierInfo's optString would overwrite orderInfo.preOrderNo
                // with an empty string.
                JsonUtils.putSafely(jsonObject, "preOrderNo", orderInfo.preOrderNo);
                cashierInfo = jsonObject;
                start();
            }

            @Override
            public void onError(String message) {
                view.showTip(message);
            }
        });
    }

    /**
     * Built from cashierInfo directly and keyed by preOrderNo; a missing userInfo or accounts
     * section leaves those fields at their defaults.
     */
    private void startBalancePay() {
        BalPayBean balPayBean = new BalPayBean();
        balPayBean.orderNo = orderInfo.preOrderNo;
        JSONObject userInfo = cashierInfo.optJSONObject("userInfo");
        if(userInfo != null) {
            balPayBean.custId = userInfo.optString("custId");
        }
        balPayBean.payInfo.amount = orderInfo.amount;
        JSONObject accounts = cashierInfo.optJSONObject("accounts");
        if(accounts != null) {
            balPayBean.payInfo.payId = accounts.optString("accountId");
            balPayBean.balance = accounts.optLong("balance");
        }
        view.openBalancePay(balPayBean);
    }

    @Override
    public void onFinish() {
        WxPayRegistry.getInstance().unregister(this);
    }

    private void requestPayOrder(String channel) {
        view.showLoading(true);
        String preOrderNo = orderInfo.preOrderNo;
        String amount = orderInfo.amount;
        // The request body is {"orderNo": preOrderNo, "payInfo": {"payType": channel, "amount":
        // amount}}; the loading state is cleared on both outcomes.
        JSONObject payInfo = new JSONObject();
        JsonUtils.putSafely(payInfo, "payType", channel);
        JsonUtils.putSafely(payInfo, "amount", amount);

        JSONObject jsonObject = new JSONObject();
        JsonUtils.putSafely(jsonObject, "orderNo", preOrderNo);
        JsonUtils.putSafely(jsonObject, "payInfo", payInfo);
        Logger.debug("CashierPresenter", "getPayOrderInfo-->" + NBSJSONObjectInstrumentation.toString(jsonObject));
        PayCardRepository.getInstance().sendPayOrder(NBSJSONObjectInstrumentation.toString(jsonObject), new ApiCallbacks.JsonNoticeHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.showLoading(false);
                Logger.debug("CashierPresenter", "getPayOrderInfo22-->" + jsonObject);
                String info = jsonObject.optString("payInfo");
                Logger.debug("CashierPresenter", "getPayOrderInfo33-->" + info);
                // The reply's payInfo string goes to the SDK that matches the channel captured
                // when the request was made.
                if(TextUtils.equals(channel, PayChannel.ALIPAY.name()))
                    payByAlipay(info);
                else if(TextUtils.equals(channel, PayChannel.WEPAY.name()))
                    payByWeChat(info);
            }

            @Override
            public void onError(String message) {
                view.showLoading(false);
                PayResultManager payResultManager = PayResultManager.getInstance();
                // A failed request reports a "9002" result to the app but, unlike
                // finishWithResult, leaves the activity open and the callback registered.
                if(payResultManager.getAppInterface() != null) {
                    payResultManager.getAppInterface().getPayResult(PayResultManager.buildResult("9002", message, null));
                }
            }
        });
    }

    private void payByAlipay(String payInfo){
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread and its result map
        // is posted to the main-looper handler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = Message.obtain();
                // Alipay result message
                msg.what = 1048577;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payByWeChat(String payInfo) {
        JSONObject object = JsonUtils.parseObject(payInfo);
        String appId = object.optString("appid");
        // The app id comes from the server reply, and the WeChat API is registered with it before
        // the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);

        PayReq req = new PayReq();
        req.appId			= appId;
        req.partnerId		= object.optString("partnerid");
        req.prepayId		= object.optString("prepayid");
        req.packageValue	= object.optString("packageValue");
        req.nonceStr		= object.optString("noncestr");
        req.timeStamp		= object.optString("timestamp");
        req.sign			= object.optString("sign");
        boolean result = api.sendReq(req);
        // A false return means the request was not handed to WeChat; otherwise the outcome arrives
        // later through onWxPayResp.
        if(!result) {
            view.showTip(activity.getString(R.string.popup_wx_error));
        }
    }

    @Override
    public void onWxPayResp(BaseResp resp) {
        Logger.debug("CashierPresenter", "onPayFinish, errCode = " + resp.errCode);
        // Responses of other types are ignored; the errCode is boxed into the message and handled
        // on the main looper.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Message payResult = Message.obtain();
            // WeChat pay result message
            payResult.what = 1048578;
            payResult.obj = resp.errCode;
            handler.sendMessage(payResult);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1048577: {
                    Map<String, String> mapResult = (Map<String, String>) msg.obj;
                    // "6001" finishes nothing and keeps the screen open for another attempt; any
                    // status other than it and "9000" ends as a "9002" failure.
                    String resultStatus = mapResult.get("resultStatus");
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        finishWithResult(PayResultManager.buildResult("9000", "支付成功", PayChannel.ALIPAY.name()));
                    } else if(TextUtils.equals(resultStatus, "6001")) {
                        //取消支付
                    } else {
                        Logger.debug("CashierPresenter", resultStatus);
                        finishWithResult(PayResultManager.buildResult("9002", "支付失败", "支付宝支付失败"));
                    }
                    break;
                }
                case 1048578: {
                    // Compared against the SDK's ERR_OK and ERR_USER_CANCEL; a cancel keeps the
                    // screen open, and any other code ends as a "9002" failure.
                    int errCode = (int)msg.obj;
                    if(errCode == BaseResp.ErrCode.ERR_OK) {
                        finishWithResult(PayResultManager.buildResult("9000", "支付成功", PayChannel.WEPAY.name()));
                    } else if(errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                        //取消支付
                    } else {
                        finishWithResult(PayResultManager.buildResult("9002", "支付失败", "微信支付失败"));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void saveToken(final String token) {
        // The stored copy is dropped before the upload starts, and the upload's success or error
        // is ignored.
        SpUtils.remove(activity, "sp_key_token");
        if(TextUtils.isEmpty(token)){
            return;
        }
        PayCardRepository.getInstance().uploadToken(token, new ApiCallbacks.ActionHandler() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String message) {

            }
        });
    }

    @Override
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        Logger.info("Mira", "cashierInfo--->" + cashierInfo);
        // Besides building the bundle, this fills orderInfo, changing state that onChannelSelected
        // and the card flows read later.
        JSONObject userInfo = JsonUtils.parseObject(cashierInfo.optString("userInfo"));
        if(userInfo != null) {
            orderInfo.userName = userInfo.optString("userName");
            orderInfo.idCardNo = userInfo.optString("idCardNo");
        }
        orderInfo.appId = cashierInfo.optString("appId");
        Gson gson = new Gson();
        // Both card lists are parsed with Gson as ArrayList<PayCard>; a null result keeps whatever
        // list orderInfo already had.
        String quickInfos = cashierInfo.optString("quickInfos");
        Type quickType = new TypeToken<ArrayList<PayCard>>(){}.getType();
        ArrayList<PayCard> qlist = (ArrayList<PayCard>) NBSGsonInstrumentation.fromJson(gson, quickInfos, quickType);
        if(qlist != null) {
            orderInfo.quickInfos = qlist;
        }
        Gson withholdGson = new Gson();
        String withholdInfos = cashierInfo.optString("withholdInfos");
        Type withType = new TypeToken<ArrayList<PayCard>>(){}.getType();
        ArrayList<PayCard> wlist = (ArrayList<PayCard>) NBSGsonInstrumentation.fromJson(withholdGson, withholdInfos, withType);
        if(wlist != null) {
            orderInfo.withholdInfos = wlist;
        }
        // The raw channel string is passed along unchanged beside orderInfo.
        bundle.putString(CardTypeResolver.channelsKey, cashierInfo.optString(CardTypeResolver.channelsKey));
        bundle.putSerializable("tran_in_param", orderInfo);
        return bundle;
    }

}
