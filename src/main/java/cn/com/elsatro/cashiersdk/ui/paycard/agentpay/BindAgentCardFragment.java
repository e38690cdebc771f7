/*
 * Collects card, identity, phone, password and SMS code for binding a card, and shows bank types
 * and matching sites in drop-down popups. Typing in the site field queries sites through a text
 * watcher. Picking an entry goes to the presenter, which writes the choice back through
 * showBankType or showBankSite. The 120 s wait before another SMS code is kept as a stored request
 * time, and a Handler message loop redraws the auth-code button from it once a second. The
 * presenter must be set before onCreateView runs, because initData already calls it.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.BankSiteBean;
import cn.com.elsatro.cashiersdk.data.entity.BankTypeBean;
import cn.com.elsatro.cashiersdk.util.EncryptUtil;
import cn.com.elsatro.cashiersdk.util.LoadingDialogs;
import cn.com.elsatro.cashiersdk.util.PasswordValidator;
import cn.com.elsatro.cashiersdk.util.SpUtils;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

/**
 * Form for binding a card for agent payment. The auth-code button asks for a code through
 * presenter.requestBindCode, and the next-step button submits the bind through presenter.bindNewCard.
 * Results come back through the BankSelectView callbacks below.
 */
@NBSInstrumented
public class BindAgentCardFragment extends Fragment implements AgentPayContract.BankSelectView {

    /**
     * Takes no arguments; openId and orderCode are read from the host activity's intent instead.
     */
    public static BindAgentCardFragment newInstance() {
        return new BindAgentCardFragment();
    }

    public NBSTraceUnit _nbs_trace;
    /**
     * Set through setPresenter, usually from the presenter's setView; initData and the site
     * watcher call it without null checks.
     */
    AgentPayContract.AgentPayPresenter presenter;
    /**
     * Both popups are built on first show and then reused, keeping their adapters and click
     * listeners.
     */
    PopupWindow bankPopup;
    PopupWindow sitePopup;
    BankTypeAdapter bankAdapter;
    BankSiteAdapter siteAdapter;
    /**
     * Built lazily by showLoading.
     */
    Dialog loadingDialog;

    View bankNameLayout;
    View bankSiteLayout;
    View bankSelectButton;
    EditText cardNumberEdit;
    TextView bankNameText;
    EditText bankSiteEdit;
    EditText userNameEdit;
    EditText idCardEdit;
    EditText phoneEdit;
    EditText payPasswordEdit;
    EditText confirmPasswordEdit;
    EditText authCodeEdit;
    Button authCodeButton;

    /**
     * Either may be null. The presenter sends orderCode when it is non-empty, otherwise openId.
     */
    String openId;
    String orderCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.i", container);
        // Inflated with no parent, so the root's XML layout params are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_bind_agent_card, null);
        // Views must exist before initData, whose countdown message sets authCodeButton's text.
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.i");
        return view;
    }

    private void initData() {
        // Adapters are created before loadBankTypes, which on a cache hit calls showBankTypes
        // synchronously.
        bankAdapter = new BankTypeAdapter();
        siteAdapter = new BankSiteAdapter();
        openId = getActivity().getIntent().getStringExtra("tran_in_openid");
        orderCode = getActivity().getIntent().getStringExtra("tran_in_ordercode");
        // Restores the countdown on entry: if the stored request time is under 120 s old, the
        // button shows the remaining seconds; otherwise it is reset.
        Message message = handler.obtainMessage(1);
        handler.sendMessage(message);
        presenter.loadBankTypes();
    }

    private void initViews(View view) {
        cardNumberEdit = view.findViewById(R.id.et_bank_card_num);
        bankNameText = view.findViewById(R.id.tv_bank_name);
        bankSiteEdit = view.findViewById(R.id.et_bank_site);
        userNameEdit = view.findViewById(R.id.et_user_name);
        idCardEdit = view.findViewById(R.id.et_id_card_no);
        phoneEdit = view.findViewById(R.id.et_phone_num);
        payPasswordEdit = view.findViewById(R.id.et_pay_pwd);
        confirmPasswordEdit = view.findViewById(R.id.et_ensure_pwd);
        authCodeEdit = view.findViewById(R.id.et_auth_code);

        bankNameLayout = view.findViewById(R.id.ll_bank_name);
        bankSiteLayout = view.findViewById(R.id.bank_site_layout);

        authCodeButton = view.findViewById(R.id.btn_auth_code);
        bankSelectButton = view.findViewById(R.id.btn_select_bank_name);

        // Every edit of bankSiteEdit starts a site query, including text set by showBankSite.
        addBankSiteWatcher();

        view.findViewById(R.id.ll_bank_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showBankPopup(bankNameLayout);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        view.findViewById(R.id.btn_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);

                // Checks run in order: card, phone, password, password format, confirmation,
                // match, auth code. The first failure shows a toast and returns, and each early
                // return still calls onClickEventExit to pair with the enter call.
                String cardNo = cardNumberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(cardNo)) {
                    Toast.makeText(getActivity(), "请输入银行卡号", Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                String phoneNo = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNo)) {
                    Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                String firstPwd = payPasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(firstPwd)) {
                    Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // Example: "abc123" passes at 6 characters, "abc12" fails at 5, and any
                // 21-character value fails, whatever its content.
                if (!PasswordValidator.isLettersAndDigits(firstPwd) || firstPwd.length() < 6 || firstPwd.length() > 20) {
                    Toast.makeText(getActivity(), "支付密码为6到20位数字和字母组合", Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                String secondPwd = confirmPasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(secondPwd)) {
                    Toast.makeText(getActivity(), "请输入确认密码", Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                if (!TextUtils.equals(secondPwd, firstPwd)) {
                    Toast.makeText(getActivity(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                String authCode = authCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(authCode)) {
                    Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // Name and ID number aren't sent here; they went with the code request. Only the
                // first password is encrypted and sent, after matching the confirmation.
                presenter.bindNewCard(phoneNo, authCode, cardNo, EncryptUtil.encrypt(firstPwd), openId, orderCode);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        authCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);

                // The code request needs card, name, ID number and phone; the presenter then also
                // requires a selected site.
                String cardNo = cardNumberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(cardNo)) {
                    Toast.makeText(getActivity(), "请输入银行卡号", Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                String name = userNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getActivity(), "请输入用户姓名", Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                String certNum = idCardEdit.getText().toString().trim();
                if (TextUtils.isEmpty(certNum)) {
                    Toast.makeText(getActivity(), "请输入身份证号", Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                String phoneNo = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNo)) {
                    Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                presenter.requestBindCode(name, cardNo, certNum, phoneNo, openId, orderCode);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void addBankSiteWatcher() {
        bankSiteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, so each keystroke queries page 1 with up to 1000 sites,
                // unless the text equals the selected site's name.
                presenter.loadBankSites(1, 1000, bankSiteEdit.getText().toString().trim());
            }
        });
    }

    @Override
    public void setPresenter(AgentPayContract.AgentPayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String msg) {
        // The button only closes the dialog.
        new AlertDialog.Builder(getContext()).setMessage(msg)
                .setPositiveButton("确定", (dialogInterface, i) -> {
                }).show();
    }

    @Override
    public void showBankError(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading(boolean isShowLoading) {
        // Show and dismiss happen only when the state differs, so repeated calls from overlapping
        // requests don't stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.createLoadingDialog(getActivity());
        }
        if (isShowLoading && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else if (!isShowLoading && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showBankPopup(View anchorView) {

        if (bankPopup == null) {
            View popContent = LayoutInflater.from(getActivity()).inflate(R.layout.pop_down, null);
            RecyclerView recyclerView = popContent.findViewById(R.id.rv_bankinfor_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Alpha 50 out of 255 with a black filter gives the list a faint dark backing.
            BitmapDrawable dw = new BitmapDrawable();
            dw.setAlpha(50);
            dw.setColorFilter(getActivity().getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_OVER);
            recyclerView.setBackgroundDrawable(dw);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                    DividerItemDecoration.VERTICAL));
            // A tap passes the item to the presenter, which puts its short name into bankNameText
            // through showBankType, then closes the list.
            bankAdapter.setOnItemClickListener(pos -> {
                presenter.selectBankType((BankTypeBean) bankAdapter.getItem(pos));
                bankPopup.dismiss();
            });
            recyclerView.setAdapter(bankAdapter);

            // Full-screen and focusable, so it takes focus and closes on an outside touch.
            bankPopup = new PopupWindow(popContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            bankPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            bankPopup.setFocusable(true);
            bankPopup.setOutsideTouchable(true);
        }
        bankSelectButton.setTag(1);
        bankPopup.showAsDropDown(anchorView, 0, 0, Gravity.BOTTOM);
    }

    private void showSitePopup(View anchorView) {

        if (sitePopup == null) {
            View popContent = LayoutInflater.from(getActivity()).inflate(R.layout.pop_down, null);
            RecyclerView recyclerView = popContent.findViewById(R.id.rv_bankinfor_list);
            BitmapDrawable dw = new BitmapDrawable();
            dw.setAlpha(50);
            dw.setColorFilter(getActivity().getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_OVER);
            recyclerView.setBackgroundDrawable(dw);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                    DividerItemDecoration.VERTICAL));
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            siteAdapter.setOnItemClickListener(pos -> {
                // The presenter stores the site and calls showBankSite, which sets the site
                // field's text and fires the watcher; the presenter then skips the query because
                // the name matches.
                presenter.selectBankSite((BankSiteBean) siteAdapter.getItem(pos));
                sitePopup.dismiss();
            });
            recyclerView.setAdapter(siteAdapter);

            sitePopup = new PopupWindow(popContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            sitePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // Not focusable, so focus stays in bankSiteEdit and typing can go on while the list is
            // shown.
            sitePopup.setFocusable(false);
            sitePopup.setOutsideTouchable(true);
        }
        // Shown again on each result, anchored below the site row.
        sitePopup.showAsDropDown(anchorView, 0, 0, Gravity.BOTTOM);
    }


    @Override
    public void showBankType(String shortName) {
        // Also re-enables site entry.
        bankNameText.setText(shortName);
        bankSiteEdit.setEnabled(true);
    }

    @Override
    public void showBankSite(String bankName) {
        // Setting the text fires the site watcher, just as typing does.
        bankSiteEdit.setText(bankName);
    }

    @Override
    public void showBankTypes(List<BankTypeBean> bankInfors) {
        bankAdapter.setItems(bankInfors);
    }

    @Override
    public void showBankSites(List<BankSiteBean> bankWorkstationList) {
        // Every result replaces the list and opens the popup, even when the list is empty.
        siteAdapter.setItems(bankWorkstationList);
        showSitePopup(bankSiteLayout);
    }

    @Override
    public void onBindCodeSent() {
        // Called after the auth-code request succeeds. It stores the request time so the 120 s
        // wait survives leaving and reopening the screen, then starts the countdown. A reply that
        // arrives after the fragment is detached is ignored.
        if (getContext() == null) return;
        Toast.makeText(getActivity(), "发送验证码成功", Toast.LENGTH_SHORT).show();
        SpUtils.putValue(getActivity(), "agent_auth_code_get_time", System.currentTimeMillis());
        Message message = handler.obtainMessage(1);
        handler.sendMessage(message);
    }

    @Override
    public void onBindSuccess() {
        Toast.makeText(getActivity(), "绑卡成功", Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the host activity's caller that binding completed.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    // Counts down the 120 s wait before another auth code may be requested
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 0L is the default when no code was ever requested, which makes diff huge. The
                // clamp to 120000 then gives exactly 0 seconds left, so the button is enabled.
                long agentAuthCodeGetTime = (Long) SpUtils.getValue(getContext(), "agent_auth_code_get_time", 0L);
                long diff = System.currentTimeMillis() - agentAuthCodeGetTime;
                if (diff > 120000) {
                    diff = 120000;
                }
                // Example: requested 45.5 s ago, diff is 45500, 45500 / 1000 = 45, so 75 remain;
                // the button shows "75s" and stays disabled.
                int secondRemain = 120 - (int) (diff / 1000);
                if (secondRemain <= 0) {
                    authCodeButton.setText("获取验证码");
                    authCodeButton.setEnabled(true);
                } else {
                    authCodeButton.setText(secondRemain + "s");
                    authCodeButton.setEnabled(false);
                    // Reposts itself every second until the remaining time reaches 0.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Stops the loop before the view goes away, so no message touches authCodeButton of a
        // destroyed view.
        handler.removeMessages(1);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These lifecycle overrides only wrap the super calls with instrumentation session begin
        // and end calls.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.i");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.i");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.i");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.i");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
