package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import cn.com.elsatro.cashiersdk.ActionCallback;
import cn.com.elsatro.cashiersdk.ValueCallback;

public interface PasswordContract {

    /**
     * Both password views receive the same ModifyPasswordPresenter through ValueCallback.setPresenter,
     * so one presenter serves both the verify screen and the modify screen.
     */
    interface PasswordAuthView extends ValueCallback<ModifyPasswordPresenter> {
        void onVerifySuccess(String authCode);

        void setLoading(boolean isLoading);

        void onSendSuccess();

        void onSendFailure();

        void onVerifyFailure();
    }

    interface ModifyPasswordView extends ValueCallback<ModifyPasswordPresenter> {

        void showError(String message);

        void onModifySuccess();
    }

    interface ModifyPasswordPresenter extends ActionCallback {
        void sendAuthCode(String phoneNumber);

        void modifyPassword(String authCode, String password);

        void verifyAuthCode(String authCode);
    }

    interface PasswordNavigator {

    }
}
