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
         * AgentPayFragment passes the payment password through EncryptUtil.encrypt as authCode, so
         * implementations receive it already encrypted.
         */
        void bindCard(String orderNo, String cardId, String authCode);

        void payByCard(String orderNo, String cardNum, String phoneNum, String cardId, String password, String token);

        void bindNewCard(String orderNo, String cardNum, String phoneNum, String cardId, String password, String token);

        void loadBankTypes();

        void loadBankSites(int pageStart, int pageSize, String bankCode);

        void selectBankType(BankTypeBean bankType);

        void selectBankSite(BankSiteBean bankSite);
    }

    /**
     * Bank types and bank sites each have their own error and clear calls, so either list can be
     * reset without touching the other.
     */
    interface BankSelectView extends ValueCallback<AgentPayPresenter> {

        void showError(String errorMessage);

        void showBankError(String message);

        void showLoading(boolean isShow);

        void showBankTypes(List<BankTypeBean> bankTypes);

        void showTypeError(String message);

        void showBankSites(List<BankSiteBean> bankSites);

        void showSiteError(String message);

        void clearBanks();

        void clearSites();
    }

    interface AgentPayNavigator {

    }
}
