/*
 * Presenter for balance payment: it holds the view and the BalPayBean, formats the balance and
 * payment amount for display, and sends the payment with an encrypted password. setPayBean must
 * run before start or submitPassword, because both read the bean. A successful response hides the
 * loading dialog, reports success through PayResultManager and closes the view. An error hides the
 * dialog and shows the message.
 */
package cn.com.elsatro.cashiersdk.ui.bal;

import android.support.annotation.NonNull;

import cn.com.elsatro.cashiersdk.PayResultManager;
import cn.com.elsatro.cashiersdk.data.repository.ApiCallbacks;
import cn.com.elsatro.cashiersdk.data.repository.PayCardRepository;
import cn.com.elsatro.cashiersdk.data.entity.BalPayBean;
import cn.com.elsatro.cashiersdk.data.entity.PayChannel;
import cn.com.elsatro.cashiersdk.util.EncryptUtil;
import cn.com.elsatro.cashiersdk.util.JsonUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 余额支付
 */
@NBSInstrumented
public class BalPayPresenter implements BalPayContract.Presenter
{
    BalPayContract.View view;

    BalPayBean payBean;
    Gson       gson;

    public BalPayPresenter(@NonNull BalPayContract.View view)
    {
        this.view = view;
        // Registers with the view straight away, so constructing the presenter is enough to
        // connect both sides.
        view.setPresenter(this);
        this.gson = new Gson();
    }

    /**
     * 设置参数
     */
    @Override
    public void setPayBean(@NonNull BalPayBean payBean)
    {
        this.payBean = payBean;
    }

    @Override
    public void start()
    {
        // Both values are divided by 100 and kept to two decimals: 12345 becomes 123.45 and is
        // shown as "¥ 123.45". Dividing by 100 always gives a finite decimal, so divide without a
        // scale does not throw.
        BigDecimal balance = new BigDecimal(payBean.balance).divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_DOWN);
        String balanceStr = String.format("¥ %s", new DecimalFormat("0.00").format(balance.doubleValue()));
        view.showBalance(balanceStr);

        BigDecimal amount = new BigDecimal(payBean.payInfo.amount).divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_DOWN);
        String amountStr = String.format("¥ %s", new DecimalFormat("0.00").format(amount.doubleValue()));
        view.showAmount(amountStr);
    }

    /**
     * 提交密码 并提交支付请求
     */
    @Override
    public void submitPassword(String password)
    {
        //密码加密后拼接custId，再次加密
        String pwd = EncryptUtil.encrypt(EncryptUtil.encrypt(password) + payBean.custId);
        //密码更新到数据中
        payBean.reservse.value = pwd;

        //生成请求的 body   这里需要删除不必要的字段
        String body = NBSGsonInstrumentation.toJson(gson, payBean); //移除 custId balance
        // At this point the bean has been changed in place: its reservse value holds the password
        // encrypted, joined with custId and encrypted again, and each call overwrites it. custId
        // and balance are removed only from the JSON body; the bean keeps them.
        JSONObject json = JsonUtils.parseObject(body);
        json.remove("custId");
        json.remove("balance");
        body = NBSJSONObjectInstrumentation.toString(json);

        //loading状态
        view.setLoading(true);

        //调用接口
        PayCardRepository.getInstance().sendPayOrder(body, new ApiCallbacks.JsonNoticeHandler()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                view.setLoading(false);
                // Success is reported before the screen closes, so the app interface gets the
                // result while the activity is still running.
                notifyPaySuccess();

                view.closeWithSuccess(); //主动关闭本页面
            }

            @Override
            public void onError(String message)
            {
                view.setLoading(false);
                view.showError(message);
            }
        });
    }

    /**
     * 支付成功通知
     */
    private void notifyPaySuccess()
    {
        // Every call reports the same code, message and channel name. The interface is cleared
        // afterwards even when none was registered, so a registered interface receives at most one
        // result from this call.
        String resultStr = PayResultManager.buildResult("9000", "支付成功", PayChannel.BALANCE_PAY.name());
        PayResultManager manager = PayResultManager.getInstance();

        if (manager.getAppInterface() != null)
        {
            manager.getAppInterface().getPayResult(resultStr);
        }

        manager.clearAppInterface();
    }
}
