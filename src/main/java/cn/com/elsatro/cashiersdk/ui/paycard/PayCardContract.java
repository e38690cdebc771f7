/*
 * Declares the view and presenter interfaces used by the card-binding screens, plus the step
 * callback the activity listens to. BankCardView serves card entry and bank selection, and
 * QuickPayView serves the phone, SMS code and payment. A single BindCardPresenter backs both views
 * and drives them.
 */
package cn.com.elsatro.cashiersdk.ui.paycard;

import cn.com.elsatro.cashiersdk.ActionCallback;
import cn.com.elsatro.cashiersdk.ValueCallback;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.data.entity.SupportBankTypeBean;

import java.util.List;

/**
 * Contract definitions for the pay card feature.
 */
public interface PayCardContract {

  /**
   * The presenter hands itself to the view through setPresenter when the view is attached.
   */
  interface BankCardView extends ValueCallback<BindCardPresenter> {
    // view actions
    void showLoading(boolean loading);
    void showBankList(List<SupportBankTypeBean> bankList);
    /**
     * Receives the token returned by requestBindMsgCode when that call was made with openUrl set.
     */
    void openBindUrl(String url);

    // data binding
    void setUserName(String userName);
    void setIdCardNo(String idCardNo);
    void setApiId(String apiId);
    void setCardTypeName(String name);
    void setBankName(String name);

    // event binding
    void setSubmitEnabled(boolean enabled);
    void onBindMsgSent();
    void onBindSuccess();
    void showError(String message);
  }

  /**
   * The presenter fills this view's amount, bank label and masked card number in loadCardInfo, and
   * toggles its send-code, SMS and submit controls as each step succeeds.
   */
  interface QuickPayView extends ValueCallback<BindCardPresenter> {
    // view actions
    void showLoading(boolean loading);
    void startCountdown();
    void showToast(String message);

    // data binding
    void setAmount(String amountText);
    void setBankLabel(String bankLabelText);
    void setMaskedCardNo(String cardNo);
    void setPhoneDisplay(String phone);

    // ui state controls
    void setQuickPaySubmitEnabled(boolean enabled);
    void setSmsInputEnabled(boolean enabled);
    void setSendCodeEnabled(boolean enabled);

    // show error
    void showPhoneError(String info);
  }

  interface BindCardPresenter extends ActionCallback {
    boolean isInfoMissing();
    void loadCardInfo();

    void setBankAccount(String bankAccount);
    void setBankCardNo(String bankCardNo);
    void setCardType(PayCard.Type type);
    void setSupportBank(SupportBankTypeBean bankType);
    SupportBankTypeBean getSupportBank();
    void setIdCardNo(String idCardNo);
    PayCard.Type getCardType();

    void submitBindRequest();

    void setPhoneNum(String phone);

    /**
     * openUrl chooses whether the returned token goes to openBindUrl or onBindMsgSent is called
     * instead.
     */
    void requestBindMsgCode(String bankCardNo, String bankAccount,String phoneNum, String idCardNo,String cvn2,String expired,String encryptionOrderNo,boolean openUrl);
    boolean isTokenMissing();
    void confirmBindMsg(String bankCardNo,String smsCode);


    void setSmsCode(String smsCode);
    void submitQuickPay();
  }

  /**
   * BindCardActivity treats 1 as "show the second fragment" and 2 as "finish with a result"; it
   * ignores other values.
   */
  interface OnStepChangeListener {
    void onStepChanged(int action);
  }

}
