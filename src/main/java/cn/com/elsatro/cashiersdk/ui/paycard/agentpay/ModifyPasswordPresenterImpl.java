/*
 * Sends the phone auth code, verifies it and submits the new password through the
 * PayCardRepository singleton, passing each result back to a view callback. Sending and verifying
 * report only to authView. modifyPassword encrypts the password with EncryptUtil before sending
 * it, reports the outcome to modifyView, and switches loading on authView. The navigator is stored
 * but not read in this class.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import com.google.gson.Gson;

import org.json.JSONObject;

import cn.com.elsatro.cashiersdk.data.repository.ApiCallbacks;
import cn.com.elsatro.cashiersdk.data.repository.PayCardRepository;
import cn.com.elsatro.cashiersdk.util.EncryptUtil;

/**
 * One presenter drives both password screens. Each view setter hands this instance back to its
 * view through setPresenter, and that is how the views get their presenter.
 */
public class ModifyPasswordPresenterImpl implements PasswordContract.ModifyPasswordPresenter {

    PasswordContract.PasswordAuthView authView;

    PasswordContract.ModifyPasswordView modifyView;

    PasswordContract.PasswordNavigator navigator;

    private Gson gson = new Gson();

    /**
     * Must run before sendAuthCode or verifyAuthCode, because both use authView with no null
     * check.
     */
    public void setAuthView(PasswordContract.PasswordAuthView view) {
        this.authView = view;
        this.authView.setPresenter(this);
    }

    /**
     * Must run before a modifyPassword result arrives, because both callbacks there call
     * modifyView without a null check.
     */
    public void setModifyView(PasswordContract.ModifyPasswordView view){
        this.modifyView = view;
        this.modifyView.setPresenter(this);
    }

    public void setNavigator(PasswordContract.PasswordNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void start() {

    }

    @Override
    public void sendAuthCode(String phoneNumber) {
        // Loading is switched on here, and neither callback below switches it off.
        authView.setLoading(true);
        PayCardRepository.getInstance().sendPasswordAuthCode(phoneNumber, new ApiCallbacks.JsonDataHandler() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                authView.onSendSuccess();
            }

            @Override
            public void onError(String errMsg) {
                authView.onSendFailure();
            }
        });
    }

    @Override
    public void verifyAuthCode(String authCode) {
        authView.setLoading(true);
        // On success, the string the repository delivers is passed to onVerifySuccess as the auth
        // code. An error only reports failure and drops errMsg.
        PayCardRepository.getInstance().verifyPasswordAuthCode(authCode, new ApiCallbacks.StringHandler() {
            @Override
            public void onMessage(String verifiedCode) {
                authView.onVerifySuccess(verifiedCode);
            }

            @Override
            public void onError(String errMsg) {
                authView.onVerifyFailure();
            }
        });
    }

    @Override
    public void modifyPassword(String authCode, String password) {
        authView.setLoading(true);
        // The password is encrypted here, so the modify view passes plain text. In the pay flow,
        // by contrast, the fragment encrypts the password before calling the presenter.
        PayCardRepository.getInstance().modifyPayPassword(authCode, EncryptUtil.encrypt(password), new ApiCallbacks.JsonEventHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                modifyView.onModifySuccess();
            }

            @Override
            public void onError(String errMsg) {
                // On error, the auth screen's loading is cleared before the modify view shows the
                // message. On success only modifyView is told.
                authView.setLoading(false);
                modifyView.showError(errMsg);
            }
        });
    }
}
