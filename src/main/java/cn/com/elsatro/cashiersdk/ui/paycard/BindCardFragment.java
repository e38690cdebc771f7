/*
 * Runs the card-binding screen as the view side of a presenter contract. It collects holder name,
 * card number, ID number, phone and, for credit cards, CVN and expiry, then sends edits to the
 * presenter and shows what the presenter sends back. The presenter must be set through
 * setPresenter before onCreateView, which calls presenter.start(). Outside the "yufu.quickpay"
 * channel, binding takes two steps: the auth-code button requests an SMS code and starts a
 * countdown, and the next-step button confirms that code. On that channel the SMS row is hidden
 * and next-step submits the form directly.
 */
package cn.com.elsatro.cashiersdk.ui.paycard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.OrderInfo;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.data.entity.SupportBankTypeBean;
import cn.com.elsatro.cashiersdk.ui.ItemListAdapter;
import cn.com.elsatro.cashiersdk.ui.cardtype.CardTypeDialog;
import cn.com.elsatro.cashiersdk.util.CardTypeResolver;
import cn.com.elsatro.cashiersdk.util.LoadingDialogs;
import cn.com.elsatro.cashiersdk.util.Logger;
import cn.com.elsatro.cashiersdk.util.SpUtils;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public class BindCardFragment extends Fragment implements PayCardContract.BankCardView {

  /**
   * Public trace handle for the tracing library; nothing else in this class reads it.
   */
  public NBSTraceUnit _nbs_trace;

  /**
   * Injected through setPresenter; every listener and onCreateView call into it, so it must be set
   * before the view is created.
   */
  PayCardContract.BindCardPresenter presenter;

  LinearLayout bankNameLayout;
  View bankNameSelector;
  EditText ownerNameInput;
  EditText cardNumInput;
  EditText idCardInput;
  EditText phoneInput;
  EditText authCodeInput;

  EditText cvnInput, expiryInput;

  Button authCodeButton;
  Button nextStepButton;

  ImageView nextStepProgress;
  ImageView cardTypeSelector;
  TextView cardTypeText, bankNameText;
  RelativeLayout smsCodeLayout;

  LinearLayout expiryLayout, cvnLayout;
  /**
   * Card type fixed by the channel extra. Null means the user may choose, with debit preselected
   * in bindListeners.
   */
  private PayCard.Type cardType = null;
  /**
   * Channel id received through setApiId; it decides which submit path the next-step button takes.
   */
  String channel = null;
  /**
   * Built on the first tap of the bank row and reused afterwards.
   */
  PopupWindow bankPopupWindow;
  BankInfoAdapter bankAdapter;

  public static BindCardFragment newInstance() {
    return new BindCardFragment();
  }

  @Override
  public @Nullable
  View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.c",
        container);
    View content = inflater.inflate(R.layout.frag_first_bind_card, container, false);
    bankNameLayout =  (LinearLayout) content.findViewById(R.id.ll_bank_name);
    bankNameSelector =  content.findViewById(R.id.btn_select_bank_name);
    ownerNameInput = (EditText) content.findViewById(R.id.et_card_owner_name);
    cardNumInput = (EditText) content.findViewById(R.id.et_card_num);
    idCardInput = (EditText) content.findViewById(R.id.et_id_card_no);
    phoneInput = (EditText) content.findViewById(R.id.et_phone_num);
    authCodeButton = (Button) content.findViewById(R.id.btn_auth_code);
    nextStepButton = (Button) content.findViewById(R.id.btn_next_step);
    nextStepProgress = (ImageView) content.findViewById(R.id.next_step_btn_progress);
    cardTypeText =  (TextView) content.findViewById(R.id.tv_pay_card_type);
    cardTypeSelector = (ImageView) content.findViewById(R.id.btn_select_pay_card_type);
    bankNameText = (TextView) content.findViewById(R.id.tv_bank_name);
    smsCodeLayout = (RelativeLayout) content.findViewById(R.id.rl_sms_code);
    authCodeInput = (EditText) content.findViewById(R.id.et_auth_code);


    cvnLayout = (LinearLayout) content.findViewById(R.id.ll_cvn);
    expiryLayout = (LinearLayout) content.findViewById(R.id.ll_yxq);
    cvnInput = (EditText) content.findViewById(R.id.et_cvn);
    expiryInput = (EditText) content.findViewById(R.id.et_yxq);
    // Reads the channel name from the hosting activity's intent extras; the resolved type decides
    // in bindListeners whether the type selector stays visible.
    Bundle bundle = getActivity().getIntent().getExtras();
    String channelName = bundle.getString(CardTypeResolver.channelsKey);
    cardType = CardTypeResolver.resolveCardType(channelName);
    // bindListeners pushes the initial card type to the presenter. The adapter is created before
    // start(), so a bank list sent during start is not dropped by the null check in showBankList.
    bindListeners();
    initBankAdapter();
    presenter.start();
    NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.c");
    return content;
  }

  private void bindListeners() {
    bankNameLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        showBankPopup(bankNameLayout);
        NBSActionInstrumentation.onClickEventExit();
      }
    });

    // Starts disabled; only setSubmitEnabled turns it back on.
    nextStepButton.setEnabled(false);
    nextStepButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Channel stays null until setApiId runs. Until then, and for any other channel, the click
        // takes the SMS-code confirmation path.
        if (null!= channel && channel.equals("yufu.quickpay")) {
            submitBindCard(true);
        } else{
          submitAuthCode();
        }
        NBSActionInstrumentation.onClickEventExit();
      }
    });

    ownerNameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Each edit is pushed to the presenter so it holds the latest value; the phone field has
        // no such hook and is read only at submit time.
        presenter.setBankAccount(s.toString());
      }
    });

    cardNumInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        presenter.setBankCardNo(s.toString());
      }
    });
    idCardInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        presenter.setIdCardNo(s.toString());
      }
    });
    phoneInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });


    cardTypeSelector.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        CardTypeDialog cardTypeDialog = new CardTypeDialog();
        // Passes the current type so the dialog can mark it; when no type is set, the dialog gets
        // no arguments.
        if (presenter.getCardType() != null) {
          Bundle args = new Bundle();
          args.putSerializable("tran_selected_type", presenter.getCardType());
          cardTypeDialog.setArguments(args);
        }
        cardTypeDialog.setListener(new CardTypeDialog.OnCardTypeSelectedListener() {
          @Override
          public void onTypeSelected(PayCard.Type type) {
            presenter.setCardType(type);
            // Only credit cards use CVN and expiry, so those rows follow the chosen type.
            if (type == PayCard.Type.CRDT) {
              setCvnExpiryVisible(View.VISIBLE);
            } else {
              setCvnExpiryVisible(View.GONE);
            }
          }
        });
        cardTypeDialog.show(getFragmentManager(), "");
        NBSActionInstrumentation.onClickEventExit();
      }
    });

    authCodeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        submitBindCard(false);
        NBSActionInstrumentation.onClickEventExit();
      }
    });

    // A channel-fixed type hides the selector. Example: a credit channel sets CRDT on the
    // presenter, hides the selector and shows the CVN and expiry rows. With no fixed type, debit
    // is preselected and the selector stays usable.
    if (cardType == PayCard.Type.DBIT) {
        presenter.setCardType(PayCard.Type.DBIT);
        cardTypeSelector.setVisibility(View.GONE);
    } else if (cardType == PayCard.Type.CRDT) {
      presenter.setCardType(PayCard.Type.CRDT);
      cardTypeSelector.setVisibility(View.GONE);
        setCvnExpiryVisible(View.VISIBLE);
    } else {
      presenter.setCardType(PayCard.Type.DBIT);
    }
  }

  private void  initBankAdapter(){
    bankAdapter  = new BankInfoAdapter();
  }

  /**
   * Shows or hides both credit-only rows together, so they never get out of step.
   */
  private void setCvnExpiryVisible(int visible) {
    cvnLayout.setVisibility(visible);
    expiryLayout.setVisibility(visible);
  }

  @Override
  public void setPresenter(PayCardContract.BindCardPresenter p) {
    this.presenter = p;
  }

  @Override
  public void setUserName(String name) {
    ownerNameInput.setText(name);
  }

  @Override
  public void setIdCardNo(String id) {
    idCardInput.setText(id);
  }

  @Override
  public void setSubmitEnabled(boolean enabled) {
    nextStepButton.setEnabled(enabled);
  }

  Dialog loadingDialog;
  @Override
  public void showLoading(boolean loading) {
    // Skipped when the fragment is detached, since the dialog needs a context.
    if (getContext() == null) return;
    // Created once and reused. Show and dismiss fire only when the state changes, so repeated
    // calls with the same flag do nothing.
    if (loadingDialog == null) {
      loadingDialog = LoadingDialogs.createLoadingDialog(getContext());
    }
    if (loading && !loadingDialog.isShowing()) {
      loadingDialog.show();
    } else if (!loading && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void showError(String errorMsg) {
    if (getContext() == null) return;
    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void setCardTypeName(String name) {
    cardTypeText.setText(name);
  }

  @Override
  public void showBankList(List<SupportBankTypeBean> banks) {

      // Banks are only stored in the adapter here; the popup that lists them is built on demand in
      // showBankPopup.
      if (bankAdapter != null) {
        bankAdapter.setItems(banks);
      }

  }

  @Override
  public void setBankName(String name) {
    bankNameText.setText(name);
  }

  @Override
  public void setApiId(String apiId) {
    channel = apiId;
    // Quick-pay binds without an SMS code, so the code row is hidden; the next-step handler relies
    // on the same channel test.
    if(channel!=null && channel.equals("yufu.quickpay")){
      if (null != smsCodeLayout)
      smsCodeLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Checks fields in screen order and stops at the first empty one with a toast. It then asks the
   * presenter to send the code (quickPay false) or bind directly (quickPay true). CVN and expiry
   * stay null for non-credit cards.
   */
  private void submitBindCard(boolean quickPay) {

    String accountName = ownerNameInput.getText().toString().trim();
    if (TextUtils.isEmpty(accountName)) {
      Toast.makeText(getActivity(), "请输入持卡人名字", Toast.LENGTH_SHORT).show();
      return;
    }

    // Card type and bank come from the presenter, not from the views, because they are chosen
    // through dialogs.
    if (presenter.getCardType() == null) {
      Toast.makeText(getActivity(), "请选择卡类型", Toast.LENGTH_SHORT).show();

      return;
    }
    if (presenter.getSupportBank() == null) {
      Toast.makeText(getActivity(), "请选择银行名称", Toast.LENGTH_SHORT).show();
      return;
    }

    String cardNum = cardNumInput.getText().toString().trim();
    if (TextUtils.isEmpty(cardNum)) {
      Toast.makeText(getActivity(), "请输入银行卡号", Toast.LENGTH_SHORT).show();
      return;
    }
    String idno = idCardInput.getText().toString().trim();
    if (TextUtils.isEmpty(idno)) {
      Toast.makeText(getActivity(), "请输入身份证号", Toast.LENGTH_SHORT).show();
      return;
    }
    String mobilePhone = phoneInput.getText().toString().trim();
    if (TextUtils.isEmpty(mobilePhone)) {
      Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
      return;
    }


    String cvn = null;
    String yxq = null;
    if (presenter.getCardType() == PayCard.Type.CRDT) {
      cvn = cvnInput.getText().toString().trim();
      yxq  = expiryInput.getText().toString().trim();
      if (TextUtils.isEmpty(cvn)) {
        Toast.makeText(getActivity(), "请输入CVN2码", Toast.LENGTH_SHORT).show();
        return;
      }
      if (TextUtils.isEmpty(yxq)) {
        Toast.makeText(getActivity(), "请输入有效期", Toast.LENGTH_SHORT).show();
        return;
      }
    }
    // The pre-order number comes from the OrderInfo passed in the activity intent under
    // "tran_in_param".
    OrderInfo orderInfo = (OrderInfo) getActivity().getIntent().getSerializableExtra("tran_in_param");
    presenter.requestBindMsgCode(cardNum, accountName, mobilePhone, idno, cvn, yxq, orderInfo.preOrderNo,quickPay);

  }

  /**
   * Second step of the two-step path. It returns silently when the presenter reports missing info,
   * and it needs a token from an earlier code request plus the typed code.
   */
  private void submitAuthCode() {
    if (presenter.isInfoMissing()) return;
    String cardNum = cardNumInput.getText().toString().trim();
    if (TextUtils.isEmpty(cardNum)) {
      Toast.makeText(getActivity(), "请输入银行卡号", Toast.LENGTH_SHORT).show();
      return;
    }

    if (presenter.isTokenMissing()) {
      Toast.makeText(getActivity(), "请先获取验证码", Toast.LENGTH_SHORT).show();
      return;
    }
    String authCode = authCodeInput.getText().toString().trim();
    if (TextUtils.isEmpty(authCode)) {
      Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
      return;
    }
    presenter.confirmBindMsg(cardNum, authCode);
  }

  @Override
  public void onBindMsgSent() {
    Toast.makeText(getActivity(), "发送验证码成功", Toast.LENGTH_SHORT).show();
    // Saves the send time in preferences, so each countdown tick is worked out from clock time
    // rather than from a counter that could drift.
    SpUtils.putValue(getActivity(), "bind_card_auth_code_get_time", System.currentTimeMillis());
    // The first message shows the full wait right away; each later tick re-posts itself.
    Message msg = countdownHandler.obtainMessage(1);
    countdownHandler.sendMessage(msg);
  }

  @Override
  public void openBindUrl(String url) {
    // Opens the web page for result with request code 102, passing the URL under the extra "data".
    Intent intent = new Intent(getActivity(), WebViewActivity.class);
    intent.putExtra("data", url);
    startActivityForResult(intent, 102);
  }

  @Override
  public void onBindSuccess() {
    Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_LONG).show();
    // Returns RESULT_OK to the caller of the hosting activity before closing it.
    getActivity().setResult(Activity.RESULT_OK);
    getActivity().finish();
  }

  // Counts down the 120-second wait before another auth code may be requested
  @SuppressLint("HandlerLeak")
  private Handler countdownHandler = new Handler() {

        // Runs on the main thread, so it may update the button directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                // A missing timestamp defaults to 0, which pushes diff past the cap and re-enables
                // the button at once.
                long requestTime = (long) SpUtils.getValue(getContext(), "bind_card_auth_code_get_time", 0l);
                long diff = System.currentTimeMillis() - requestTime;
                // Capping diff keeps counter at zero or above even after a long gap or a large
                // clock jump.
                if (diff > 120 * 1000) {
                    diff = 120 * 1000;
                }
                // Example: a request sent 45,300 ms ago gives 45,300 / 1000 = 45, so counter = 75
                // and the button reads "75s" and stays disabled.
                int counter = 120 - (int) (diff / 1000);
                if (counter <= 0) {
                    authCodeButton.setText("获取验证码");
                    authCodeButton.setEnabled(true);
                } else {
                    authCodeButton.setText(counter + "s");
                    authCodeButton.setEnabled(false);
                    // Re-posts the same message one second later; the chain ends when counter
                    // reaches 0 or when onDestroyView removes pending messages.
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }

    };



  private void showBankPopup(View parentView) {
    // The popup, its list and the item listener are built only once; later taps reuse them and
    // show the latest adapter items.
    if (bankPopupWindow == null) {
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      //加载弹出界面
      View layout = inflater.inflate(R.layout.pop_down, null);
      RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.rv_bankinfor_list);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      // A translucent black backdrop: alpha 50 out of 255, with black drawn over it in SRC_OVER
      // mode.
      BitmapDrawable bd = new BitmapDrawable();
      bd.setAlpha(50);
      bd.setColorFilter(getActivity().getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_OVER);
      recyclerView.setBackgroundDrawable(bd);
      recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
      bankAdapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
          Logger.debug("", "clicked--->"+position);
          // Stores the chosen bank in the presenter, which submitBindCard checks before sending,
          // and then closes the list.
          presenter.setSupportBank((SupportBankTypeBean) bankAdapter.getItem(position));
          bankPopupWindow.dismiss();
        }
      });
      recyclerView.setAdapter(bankAdapter);
      // Full-screen and focusable, so the list receives input and an outside touch closes it.
      bankPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
      //设置弹出窗体需要软键盘
      bankPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
      bankPopupWindow.setFocusable(true);
      bankPopupWindow.setOutsideTouchable(true);
    }
    bankNameSelector.setTag(1);
    // Drops the list below the tapped bank row with no offset.
    bankPopupWindow.showAsDropDown(parentView, 0, 0, Gravity.BOTTOM);
  }

  @Override
  public void onDestroyView() {
    // Clears pending countdown ticks so none fires against the button of a destroyed view.
    countdownHandler.removeMessages(1);
    super.onDestroyView();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Tracing starts before super.onCreate and is marked as ended after it, so the span covers the
    // base call; the other lifecycle overrides wrap super the same way.
    NBSTraceEngine.startTracingInFragment(getClass().getName());
    super.onCreate(savedInstanceState);
    NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
  }

  @Override
  public void onPause() {
    NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
    super.onPause();
  }

  @Override
  public void onResume() {
    NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.c");
    super.onResume();
    NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.c");
  }

  @Override
  public void onStart() {
    NBSFragmentSession.getInstance()
        .fragmentSessionStarted(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.c");
    super.onStart();
    NBSFragmentSession.fragmentStartEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.c");
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
    super.setUserVisibleHint(isVisibleToUser);
  }
}
