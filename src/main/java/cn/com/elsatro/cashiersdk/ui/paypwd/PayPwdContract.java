/*
 * Declares the contract for the pay-password flow. One presenter is shared by a set page, a verify
 * page and a success page, and each page receives it through setPresenter.
 */
package cn.com.elsatro.cashiersdk.ui.paypwd;

import cn.com.elsatro.cashiersdk.ActionCallback;
import cn.com.elsatro.cashiersdk.ValueCallback;

public interface PayPwdContract {
    interface PayPwdPresenter extends ActionCallback {
        void savePassword(String newPayPwd); // 记录支付密码
        void verifyPassword(String confirmedPwd); // 确认支付密码
        void proceedNext(); // 完成第一步，准备输入确认密码
    }

    interface SetPwdView extends ValueCallback<PayPwdPresenter> {
        void showMismatchError(); // 提示密码不一致
        void clearInput(); // 清除输入内容
    }

    interface VerifyPwdView extends ValueCallback<PayPwdPresenter> {
        void onVerifySuccess(); // 支付密码已确认
    }

    interface SuccessView extends ValueCallback<PayPwdPresenter> {
    }

    // 输入密码的页面流程状态
    interface StepListener {
        /**
         * Receives 1, 2 or 3 from PayPwdPresenterImpl.
         */
        void onNavigate(int step);
    }
}
