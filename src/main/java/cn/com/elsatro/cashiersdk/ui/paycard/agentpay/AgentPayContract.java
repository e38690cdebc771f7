package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import cn.com.elsatro.cashiersdk.ActionCallback;
import cn.com.elsatro.cashiersdk.ValueCallback;
import cn.com.elsatro.cashiersdk.data.entity.BankSiteBean;
import cn.com.elsatro.cashiersdk.data.entity.BankTypeBean;

import java.util.List;

/**
 * Contract between the card payment screens and their presenter. Both views receive the same
 * AgentPayPresenter through ValueCallback.setPresenter.
 */
public interface AgentPayContract {
    interface AgentPayView extends ValueCallback<AgentPayPresenter> {

        void onPaySuccess();

        void onPayFailure(String message);

        void showAlert(String message);

        void showLoading(boolean isShow);
    }

    interface AgentPayPresenter extends ActionCallback {

        /**
         * AgentPayFragment passes the payment password through EncryptUtil.encrypt, so
         * implementations receive it already encrypted.
         */
        void pay(String orderNo, String cardId, String payPassword);

        void requestBindCode(String userName, String bankCardNo, String certNum, String phoneNum, String openId, String orderCode);

        void bindNewCard(String phoneNo, String smsCode, String bankCardNo, String payPwd, String openId, String orderCode);

        void loadBankTypes();

        void loadBankSites(int page, int pageSize, String bankName);

        void selectBankType(BankTypeBean bankType);

        void selectBankSite(BankSiteBean bankSite);
    }

    /**
     * The bind form: it lists bank types and bank sites, shows the chosen ones, and hears when the
     * bind code is sent and when the card is bound.
     */
    interface BankSelectView extends ValueCallback<AgentPayPresenter> {

        void showError(String errorMessage);

        void showBankError(String message);

        void showLoading(boolean isShow);

        void showBankTypes(List<BankTypeBean> bankTypes);

        void showBankSite(String bankName);

        void showBankSites(List<BankSiteBean> bankSites);

        void showBankType(String shortName);

        void onBindCodeSent();

        void onBindSuccess();
    }

    interface AgentPayNavigator {

    }
}
