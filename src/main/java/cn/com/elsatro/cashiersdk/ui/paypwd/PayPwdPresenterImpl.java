/*
 * Keeps the first password entry and compares the confirming entry against it. It turns each
 * outcome into a numbered step for a StepListener: 1 after the first entry, 2 on a mismatch, and 3
 * on a match when isResetFlow is set. The host injects the views and the listener. setView and
 * setVerifyView also hand this presenter back to each view, so both pages call into the same
 * instance.
 */
package cn.com.elsatro.cashiersdk.ui.paypwd;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class PayPwdPresenterImpl implements PayPwdContract.PayPwdPresenter {
    /**
     * Set by savePassword and emptied by reset; null until the first save.
     */
    String firstPwd;

    PayPwdContract.StepListener stepListener;
    PayPwdContract.SetPwdView view;
    PayPwdContract.VerifyPwdView verifyView;
    String uid;

    // 为 true 时确认密码后跳到设置成功页面
    boolean isResetFlow = false;

    public void setView(PayPwdContract.SetPwdView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    public void setVerifyView(PayPwdContract.VerifyPwdView view) {
        this.verifyView = view;
        this.verifyView.setPresenter(this);
    }

    public void setUid(@NonNull String uid) {
        this.uid = uid;
    }

    @Override
    public void savePassword(String newPayPwd) {
        firstPwd = newPayPwd;
    }

    @Override
    public void verifyPassword(String confirmedPwd) {
        // TextUtils.equals also treats two nulls as equal, so a null confirmation matches only a
        // first entry that was never saved.
        if (TextUtils.equals(firstPwd, confirmedPwd)) {
            // 完成设置
            verifyView.onVerifySuccess();

            // A match goes to the success page (step 3) when isResetFlow is true, as
            // SetPayPwdActivity sets it. Otherwise onVerifySuccess is the only effect.
            if (isResetFlow) {
                gotoSuccess();
            } else {
                doNothing();
            }
        } else {
            // 回到上一页
            if (stepListener == null) {
                return;
            }
            stepListener.onNavigate(2);
        }
    }

    @Override
    public void proceedNext() {
        if (stepListener == null) {
            return;
        }
        stepListener.onNavigate(1);
    }

    public void setStepListener(PayPwdContract.StepListener stepListener) {
        this.stepListener = stepListener;
    }

    /**
     * setView must have run first. The host calls this after step 2 has popped back to the set
     * page.
     */
    public void reset() {
        // 清除已经输入的支付密码以及框内的支付密码
        firstPwd = "";
        view.showMismatchError();
        view.clearInput();
    }

    @Override
    public void start() {
    }

    private void doNothing() {
    }

    private void gotoSuccess() {
        if (stepListener == null) {
            return;
        }
        stepListener.onNavigate(3);
    }
}
