package cn.com.elsatro.cashiersdk.ui.bal;

import android.support.annotation.NonNull;

import cn.com.elsatro.cashiersdk.ActionCallback;
import cn.com.elsatro.cashiersdk.ValueCallback;
import cn.com.elsatro.cashiersdk.data.entity.BalPayBean;

/**
 * View and presenter pair. The view receives its presenter through ValueCallback<Presenter>, and
 * the presenter's start from ActionCallback renders the initial values.
 */
public interface BalPayContract
{
    /**
     * 余额支付View
     */
    interface View extends ValueCallback<Presenter>
    {
        //显示余额
        void showBalance(String balance);

        //显示金额
        void showAmount(String amount);

        //设置加载状态
        void setLoading(boolean show);

        //弹出错误信息
        void showError(String msg);

        //关闭本页面 返回支付成功
        void closeWithSuccess();
    }

    /**
     * 余额支付Presenter
     */
    interface Presenter extends ActionCallback
    {
        //设置参数
        void setPayBean(@NonNull BalPayBean payBean);

        //提交密码
        void submitPassword(String password);
    }
}
