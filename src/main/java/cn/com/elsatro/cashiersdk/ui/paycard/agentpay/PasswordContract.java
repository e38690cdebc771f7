package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import cn.com.elsatro.cashiersdk.ActionCallback;
import cn.com.elsatro.cashiersdk.ValueCallback;

public interface PasswordContract {

    /**
     * Both password views receive the same ModifyPasswordPresenter through ValueCallback.setPresenter,
     * so one presenter serves both the verify screen and the modify screen.
     */
    interface PasswordAuthView extends ValueCallback<ModifyPasswordPresenter> {
        void showError(String errorMessage);

        void setLoading(boolean isLoading);

        void onVerifySuccess();

        void onVerifyFailure();

        void onSendFailure();
    }

    interface ModifyPasswordView extends ValueCallback<ModifyPasswordPresenter> {

        void showError(String message);

        void onModifySuccess();
    }

    interface ModifyPasswordPresenter extends ActionCallback {
        void verifyAuthCode(String authCode);

        void modifyPassword(String authCode, String password);

        void sendAuthCode(String phoneNumber);
    }

    interface PasswordNavigator {

    }
}
