/*
 * Drives the two-screen card-binding flow. It collects card and identity fields from the bank card
 * view and calls PayCardRepository for the api id, supported banks, bind SMS codes, card binding,
 * quick-pay orders and payment, then pushes results back to the views. State lives in three
 * Gson-serialized payload objects that share the order number and fill up step by step: loadOrder
 * and setTranType seed them, the view setters fill bindParams, and server responses supply
 * bankCardId, paOrderNo, paDate and token. Callers attach the views, call loadOrder, then
 * setTranType. A completed quick payment is reported through PayResultManager and then to the step
 * listener as action 2.
 */
package cn.com.elsatro.cashiersdk.ui.paycard;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.elsatro.cashiersdk.PayResultManager;
import cn.com.elsatro.cashiersdk.data.entity.Bank;
import cn.com.elsatro.cashiersdk.data.entity.OrderInfo;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.data.entity.PayChannel;
import cn.com.elsatro.cashiersdk.data.entity.SupportBankTypeBean;
import cn.com.elsatro.cashiersdk.data.repository.ApiCallbacks;
import cn.com.elsatro.cashiersdk.data.repository.CardRepository;
import cn.com.elsatro.cashiersdk.data.repository.PayCardRepository;
import cn.com.elsatro.cashiersdk.ui.paycard.PayCardContract.BankCardView;
import cn.com.elsatro.cashiersdk.ui.paycard.PayCardContract.OnStepChangeListener;
import cn.com.elsatro.cashiersdk.ui.paycard.PayCardContract.QuickPayView;
import cn.com.elsatro.cashiersdk.util.DataEncryptor;
import cn.com.elsatro.cashiersdk.util.JsonUtils;
import cn.com.elsatro.cashiersdk.util.Logger;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link PayCardContract.BindCardPresenter}
 */
public class BindCardPresenterImpl implements PayCardContract.BindCardPresenter {

  // view callback interfaces
  BankCardView bankCardView;
  QuickPayView quickPayView;

  // param objects
  CardOrderParams cardOrderParams = new CardOrderParams();
  /**
   * These are separate payloads for the order request (sendQuickPayOrder), card binding
   * (sendBindCard) and payment (submitQuickPay), and each is serialized whole by Gson, so every
   * non-null field goes into its request.
   */
  BindCardParams bindParams = new BindCardParams();
  QuickPayParams quickPayParams = new QuickPayParams();

  // internal states
  SupportBankTypeBean supportBank;
  OrderInfo orderInfo;
  int tranType;
  PayCard.Type cardType = null;
  /**
   * Holds the token returned by requestBindMsgCode, which confirmBindMsg sends and isTokenMissing
   * checks; it is distinct from quickPayParams.token, which comes from the order response.
   */
  String token = null;
  /**
   * Set once sendBindCard succeeds, so a later submitBindRequest, such as a resend after the
   * countdown, skips binding and only re-sends the order.
   */
  boolean cardBound = false;

  Gson gson = new Gson();

  @Override
  public void start() {
  }

  /**
   * Copies preOrderNo into all three payloads and then fetches the api id. On success the id is
   * stored, user info is filled, the view is told and supported banks are loaded; on error the
   * code goes to the bank card view.
   */
  public void loadOrder(OrderInfo order) {
    orderInfo = order;

    // initializes id fields of param objects
    cardOrderParams.orderNo = order.preOrderNo;
    bindParams.orderNo = order.preOrderNo;
    quickPayParams.orderNo = order.preOrderNo;

    PayCardRepository.getInstance().fetchApiId(true, order.preOrderNo, new CardRepository.ApiIdCallback() {
      @Override public void onApiIdLoaded(String apiId) {
        bindParams.apiId = apiId;
        // fillUserInfo reads tranType, so its outcome depends on whether setTranType has already
        // run when this callback fires.
        fillUserInfo();
        if (bankCardView != null) {
          bankCardView.setApiId(apiId);
        }
        loadSupportBanks(apiId);
      }

      @Override public void onError(String code) {
        if (bankCardView != null) {
          bankCardView.showError(code);
        }
      }
    });
  }

  private void fillUserInfo() {
    String apiId = bindParams.apiId;
    // The user name and id card number are pre-filled from the order only when tranType isn't 101
    // and the api id isn't "yufu.quickpay"; both pass through DataEncryptor.toDisplayText first.
    if (tranType != 101 &&
        (apiId==null || !apiId.equals("yufu.quickpay"))) {

      String userName = DataEncryptor.toDisplayText(orderInfo.userName);
      String idCardNo = DataEncryptor.toDisplayText(orderInfo.idCardNo);
      bankCardView.setUserName(userName);
      bankCardView.setIdCardNo(idCardNo);
    }
  }

  public void attachBankCardView(BankCardView view) {
    bankCardView = view;
    bankCardView.setPresenter(this);
  }

  public void attachQuickPayView(QuickPayView view) {
    quickPayView = view;
    quickPayView.setPresenter(this);
  }

  OnStepChangeListener stepListener;
  public void setStepListener(OnStepChangeListener listener) {
    stepListener = listener;
  }

  public void setTranType(int tranType) {
    this.tranType = tranType;

    // For 101 the card is already chosen, so its number, bank, type and id are copied from
    // orderInfo.selectedPayCard into the payloads instead of coming from user input.
    if (this.tranType == 101) {
      PayCard selectedCard = orderInfo.selectedPayCard;

      bindParams.bankCardNo = selectedCard.cardNum;
      bindParams.bankType = selectedCard.bankType;
      bindParams.bankCardType = selectedCard.cardType;

      quickPayParams.bankCardNo = selectedCard.cardNum;
      quickPayParams.bankCardId = selectedCard.cardId;
      cardOrderParams.bankCardId = selectedCard.cardId;
    }
  }

  @Override
  public boolean isInfoMissing() {
    return bindParams.isInfoMissing();
  }

  @Override public void setBankAccount(String userName) {
    bindParams.bankAccount = userName;
    // Each of the three field setters re-evaluates the submit button, which is enabled only when
    // the account, card number and id number are all non-empty.
    updateSubmitEnabled();
  }

  @Override
  public void setBankCardNo(String bankCardNo) {
    bindParams.bankCardNo = bankCardNo;
    updateSubmitEnabled();
  }

  @Override
  public void setIdCardNo(String idCardNo) {
    bindParams.idCardNo = idCardNo;
    updateSubmitEnabled();
  }

  @Override
  public void loadCardInfo() {
    quickPayView.setAmount(orderInfo.curAndAmount);
    quickPayView.setBankLabel(bindParams.getCardDisplayName());
    quickPayView.setMaskedCardNo(bindParams.getMaskedCardNo());
    quickPayView.setSmsInputEnabled(false);

    if (tranType == 101) {
      // For 101 the phone comes from the selected card: it is shown via showPhoneNum and stored
      // unchanged in bindParams.
      quickPayView.setPhoneDisplay(orderInfo.selectedPayCard.showPhoneNum());
      bindParams.phoneNum = orderInfo.selectedPayCard.phoneNum;
    }
  }

  @Override
  public void setPhoneNum(String phoneNum) {
    bindParams.phoneNum = phoneNum;
    // Only non-emptiness is checked here; the 11-character length is enforced later in
    // submitBindRequest.
    quickPayView.setSendCodeEnabled(!bindParams.isPhoneEmpty());
  }

  @Override
  public void submitBindRequest() {
    // For example, a 10-character number shows the phone error and sends nothing, while an
    // 11-character one disables the button, starts the countdown and sends a request.
    if (bindParams.phoneNum.length() == 11) {
      quickPayView.setSendCodeEnabled(false);
      quickPayView.startCountdown();

      // Binding is skipped when the card is preselected (101) or was already bound in this
      // session; otherwise sendBindCard binds first and then chains into sendQuickPayOrder.
      if (tranType == 101 || cardBound) {
        sendQuickPayOrder();
      } else {
        sendBindCard();
      }
    } else {
      quickPayView.showPhoneError("请输入11位手机号");
    }
  }

  @Override
  public void setSmsCode(String smsCode) {
    quickPayParams.smsCode = smsCode;
    // Submit needs both an SMS code and a phone number.
    boolean paramsValid = !quickPayParams.isSmsCodeEmpty() && !bindParams.isPhoneEmpty();
    quickPayView.setQuickPaySubmitEnabled(paramsValid);
  }

  @Override
  public void submitQuickPay() {
    // quickPayParams should already hold bankCardId, paOrderNo, paDate and token from the earlier
    // steps, plus the SMS code from setSmsCode.
    String params = gson.toJson(quickPayParams);
    Logger.debug("", "quickPay params ready");

    quickPayView.showLoading(true);
    PayCardRepository.getInstance().submitQuickPay(params, new ApiCallbacks.JsonRefreshHandler() {
      @Override public void onSuccess(JSONObject data) {
        quickPayView.showLoading(false);
        // The host app receives the result before the step listener ends the activity.
        notifyPayResult(data.toString());
        if (stepListener!=null) stepListener.onStepChanged(2);
      }

      @Override public void onError(final String code) {
        quickPayView.showLoading(false);
        // The toast is posted to the main looper so it runs on the UI thread, whichever thread
        // delivers the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override public void run() {
            quickPayView.showToast(code);
          }
        });
      }
    });
  }

  private void updateSubmitEnabled() {
    boolean ready = !bindParams.isInfoMissing();
    bankCardView.setSubmitEnabled(ready);
  }

  private void sendBindCard() {
    String params = gson.toJson(bindParams);
    quickPayView.showLoading(true);
    PayCardRepository.getInstance().sendBindCard(params, new ApiCallbacks.JsonFormHandler() {
      @Override public void onSuccess(JSONObject data) {
        // update bankCardId after successful card binding
        String bankCardId = data.optString("bankCardId");
        // The new card id goes into both the order payload and the payment payload, because both
        // the order and the later payment reference the card.
        cardOrderParams.bankCardId = bankCardId;
        quickPayParams.bankCardId = bankCardId;
        sendQuickPayOrder();
        cardBound = true;
      }

      @Override public void onError(final String code) {
        // handle error somehow and hide indicator
        quickPayView.showLoading(false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override public void run() {
            quickPayView.showToast(code);
          }
        });
      }
    });
  }

  private void sendQuickPayOrder() {
    String params = gson.toJson(cardOrderParams);
    quickPayView.showLoading(true);
    PayCardRepository.getInstance().sendQuickPayOrder(params, new ApiCallbacks.JsonLoginHandler() {
      @Override public void onSuccess(JSONObject data) {
        quickPayView.showLoading(false);
        // The order number, date and token from the order response are carried into the payment
        // payload, and SMS input is unlocked only after this success.
        quickPayParams.paOrderNo = data.optString("paOrderNo");  // update order no
        quickPayParams.paDate = data.optString("paDate");        // update pay date
        quickPayParams.token = data.optString("token");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override public void run() {
            quickPayView.showToast("验证码已发送，请注意查收");
            quickPayView.setSmsInputEnabled(true);
          }
        });
      }

      @Override public void onError(final String code) {
        quickPayView.showLoading(false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override public void run() {
            quickPayView.showToast(code);
          }
        });
      }
    });
  }

  @Override public void setCardType(PayCard.Type type) {
    this.cardType = type;
    // The enum's name goes into the payload, while its cnName is what the user sees.
    bankCardView.setCardTypeName(type.cnName);
    bindParams.bankCardType = type.name();
  }

  @Override public PayCard.Type getCardType() {
    return cardType;
  }

  @Override
  public void setSupportBank(SupportBankTypeBean bankType) {
    this.supportBank = bankType;
    if (this.supportBank!=null && bankCardView != null) {
      bankCardView.setBankName(bankType.getRemark());
    }
  }

  @Override public SupportBankTypeBean getSupportBank() {
    return supportBank;
  }

  private ArrayList<SupportBankTypeBean> bankList;

  public void loadSupportBanks(String apiId) {
    // The list is cached after the first successful load, and later calls reuse it without a
    // request as long as a bank card view is attached.
    if (bankList != null && bankCardView != null) {
      bankCardView.showBankList(bankList);
      return;
    }
    bankCardView.showLoading(true);
    JSONObject root = new JSONObject();
    JsonUtils.putSafely(root, "apiId", apiId);
    PayCardRepository.getInstance().querySupportBanks(root.toString(), new ApiCallbacks.JsonResultHandler() {
      @Override
      public void onSuccess(JSONObject response) {
        Logger.debug("BindCardPresenter", "getSupportBankCardList--->" + response);
        bankCardView.showLoading(false);
        try {
          // If the response has no "list" key, the trace is printed and showBankList still runs
          // with whatever bankList held before.
          bankList = gson.fromJson(response.getString("list"), new TypeToken<ArrayList<SupportBankTypeBean>>() {
          }.getType());
        } catch (JSONException e) {
          e.printStackTrace();
        }

        bankCardView.showBankList(bankList);
      }

      @Override
      public void onError(String message) {
        bankCardView.showError(message);
        bankCardView.showLoading(false);
      }
    });
  }

  @Override
  public void requestBindMsgCode(String bankCardNo, String bankAccount, String phoneNum, String idCardNo,String cvn2,String expired,String encryptionOrderNo, final boolean openUrl) {
    // A bank must be chosen first. setCardType must also have been called, since cardType.name()
    // is read below.
    if (supportBank == null) {
      Logger.error("Dev", "bankType is null");
      bankCardView.showError("请选择银行名称");
      return;
    }
    bankCardView.showLoading(true);
    JSONObject root = new JSONObject();
    JsonUtils.putSafely(root, "bankCardNo", bankCardNo);
    JsonUtils.putSafely(root, "apiId", bindParams.apiId);
    JsonUtils.putSafely(root, "bankCardType", cardType.name());
    JsonUtils.putSafely(root, "bankAccount", bankAccount);
    JsonUtils.putSafely(root, "phoneNo", phoneNum);
    JsonUtils.putSafely(root, "idCardNo", idCardNo);
    JsonUtils.putSafely(root, "bankId", supportBank.getIssuerId());
    JsonUtils.putSafely(root, "bankName", supportBank.getRemark());
    JsonUtils.putSafely(root, "cvn2",cvn2);
    JsonUtils.putSafely(root, "expired",expired);
    JsonUtils.putSafely(root, "encryptionOrderNo",encryptionOrderNo);

    PayCardRepository.getInstance().requestBindMsg(root.toString(), new ApiCallbacks.JsonLoginHandler() {
      @Override
      public void onSuccess(JSONObject response) {
        // The stored token drives the next step: with openUrl it goes to openBindUrl, otherwise
        // the view is told the code was sent and confirmBindMsg later sends the token back.
        token = response.optString("token");
        Logger.info("Dev", "url received");
        bankCardView.showLoading(false);
        if (openUrl) {
          bankCardView.openBindUrl(token);
        } else {
          bankCardView.onBindMsgSent();
        }
      }

      @Override
      public void onError(String message) {
        Logger.debug("Dev", "getBindMsgCode error--->" + message);
        bankCardView.showError(message);
        bankCardView.showLoading(false);
      }
    });
  }

  @Override
  public boolean isTokenMissing() {
    // Both null and empty count as missing.
    if (TextUtils.isEmpty(token)) {
      return true;
    }
    return false;
  }

  @Override
  public void confirmBindMsg(String bankCardNo,String smsCode) {
    // Needs the token from a successful requestBindMsgCode, and the api id set by loadOrder.
    bankCardView.showLoading(true);
    JSONObject root = new JSONObject();
    JsonUtils.putSafely(root, "apiId", bindParams.apiId);
    JsonUtils.putSafely(root, "token", token);
    JsonUtils.putSafely(root, "bankCardNo", bankCardNo);
    JsonUtils.putSafely(root, "smsCode", smsCode);
    PayCardRepository.getInstance().confirmBindMsg(root.toString(), new ApiCallbacks.JsonPayloadHandler() {
      @Override
      public void onSuccess(JSONObject response) {
        bankCardView.showLoading(false);
        Logger.debug("Dev", "confirmBindMsg--->" + response);
        Logger.debug("Dev", "mBindCardBean.bankType-->" + bindParams.bankType);
        bankCardView.onBindSuccess();
      }

      @Override
      public void onError(String message) {

        Logger.debug("Dev", "confirmBindMsg error--->" + message);
        bankCardView.showError(message);
        bankCardView.showLoading(false);
      }
    });
  }

  private void notifyPayResult(String responseData) {
    String payResultJson;
    // The whole response text is searched for "R024"; any other response, or an empty one, builds
    // the success result, and both results carry the QUICK_PAY channel name.
    if (!TextUtils.isEmpty(responseData) && responseData.contains("R024")) {
      // R024 result code: transaction still processing
      payResultJson = PayResultManager.buildResult("9003", "交易处理中",
          PayChannel.QUICK_PAY.name());
    } else {
      payResultJson = PayResultManager.buildResult("9000", "支付成功",
          PayChannel.QUICK_PAY.name());
    }
    PayResultManager manager = PayResultManager.getInstance();
    if (manager.getAppInterface()!=null)
      manager.getAppInterface().getPayResult(payResultJson);
    // The app interface is cleared after one delivery, so later results don't reach it until it is
    // set again.
    manager.clearAppInterface();
  }

  private static class CardOrderParams {

    @SerializedName("orderNo") String orderNo;
    @SerializedName("bankCardId") String bankCardId;
  }

  private static class BindCardParams {

    @SerializedName("orderNo") String orderNo;
    @SerializedName("apiId") String apiId;
    @SerializedName("bankCardNo") String bankCardNo;
    @SerializedName("bankCardType") String bankCardType;
    @SerializedName("bankType") String bankType;
    @SerializedName("bankAccount") String bankAccount;
    @SerializedName("idCardNo") String idCardNo;
    /**
     * Gson writes this field under the key phoneNo, the same key requestBindMsgCode uses.
     */
    @SerializedName("phoneNo") String phoneNum;
    @SerializedName("idCardType") String idCardType = "P1";

    /**
     * True if the account, card number or id number is empty; the phone number is checked
     * separately.
     */
    boolean isInfoMissing() {
      return TextUtils.isEmpty(bankAccount)
          || TextUtils.isEmpty(bankCardNo)
          || TextUtils.isEmpty(idCardNo);
    }

    String getCardDisplayName() {
      return Bank.getCnName(bankType) + " " + PayCard.Type.getCnName(bankCardType);
    }

    boolean isPhoneEmpty() {
      return TextUtils.isEmpty(phoneNum);
    }

    String getMaskedCardNo() {
      // Example: "6222 0210 0112 3456" becomes 16 digits, and substring(16 - 4) keeps "3456",
      // giving "**** **** **** 3456"; a number of four digits or fewer is kept whole.
      String rawNo = bankCardNo.replace(" ", "").trim();

      final int keepLength = 4;
      if (rawNo.length() > keepLength) {
        rawNo = rawNo.substring(rawNo.length() - 1 - keepLength + 1);
      }
      return String.format(Locale.CHINA, "**** **** **** %s", rawNo);
    }
  }

  private static class QuickPayParams {

    @SerializedName("orderNo") String orderNo;
    @SerializedName("bankCardNo") String bankCardNo;
    @SerializedName("bankCardId") String bankCardId;
    @SerializedName("token") String token;
    @SerializedName("paOrderNo") String paOrderNo;
    @SerializedName("paDate") String paDate;
    @SerializedName("smsCode") String smsCode;

    boolean isSmsCodeEmpty() {
      return TextUtils.isEmpty(smsCode);
    }
  }
}
