/*
 * Page that shows a phone number from its phoneNo argument, asks a PasswordContract presenter to
 * send and then check an SMS code, and on success opens AgentPayPasswordActivity with the verified
 * code. The presenter must be set before the buttons are used. It answers through onSendSuccess,
 * onSendFailure, onVerifySuccess and onVerifyFailure, and each of these hides the loading dialog.
 * A 120-second resend countdown is run by a Handler loop that works out the remaining time from a
 * send timestamp saved through SpUtils, so the countdown carries on across view recreation.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.util.LoadingDialogs;
import cn.com.elsatro.cashiersdk.util.SpUtils;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ForgetPasswordFragment extends Fragment implements PasswordContract.PasswordAuthView{

    public NBSTraceUnit _nbs_trace;

    PasswordContract.ModifyPasswordPresenter presenter;

    Button obtainCodeButton;
    Button confirmButton;

    EditText authCodeEdit;
    TextView phoneText;

    Dialog progressDialog;

    public static ForgetPasswordFragment newInstance() {
        return new ForgetPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.a", container);
        LayoutInflater lf = LayoutInflater.from(getActivity());
        View view = lf.inflate(R.layout.frag_forget_password, null);
        initViews(view);
        loadPhoneNumber();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.a");
        return view;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

                if (msg.what == 1) {
                    // The saved time is read on every message, so the countdown follows the wall
                    // clock rather than the number of ticks. With no saved time, the default 0
                    // counts as long expired.
                    long startTime = (long) SpUtils.getValue(getContext(), "agent_password_auth_code_get_time", 0L);
                    long currentTime = System.currentTimeMillis();
                    int time;
                    // Elapsed time is capped at 120 s, so time never drops below 0. Example: a
                    // code sent 30 s ago gives 120 - 30 = 90, shown as 90s, with the next message
                    // due in 1 s. A code sent 200 s ago is capped to 120 s and gives 0, which
                    // enables the button.
                    if (currentTime - startTime > 120 * 1000) {
                        startTime = currentTime - 120 * 1000;
                    }
                    time = 120 - (int)((currentTime - startTime)/1000);
                    if (time <= 0) {
                        obtainCodeButton.setText("发送验证码");
                        obtainCodeButton.setEnabled(true);
                    } else {
                        obtainCodeButton.setText(time + "s");
                        obtainCodeButton.setEnabled(false);
                        // The loop keeps itself going by scheduling the next message until time
                        // reaches 0 or onDestroyView removes the message.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }


        }
    };

    @Override
    public void onDestroyView() {
        // Removing the pending message stops the loop, so it never updates the buttons of a
        // destroyed view. loadPhoneNumber starts the loop again when a new view is created.
        handler.removeMessages(1);
        super.onDestroyView();
    }

    @Override
    public void onSendSuccess() {
        // A reply that arrives after the fragment is detached is ignored.
        if (getContext() == null) return;
        setLoading(false);
        //发送获取验证码

        SpUtils.putValue(getActivity(), "agent_password_auth_code_get_time", System.currentTimeMillis());
        // The send time is saved just before the loop starts, so the first message already counts
        // down from 120.
        Message msg = handler.obtainMessage(1);
        handler.sendMessage(msg);

    }

    @Override
    public void onSendFailure() {
        setLoading(false);

    }

    @Override
    public void onVerifySuccess(String authCode) {
        setLoading(false);
        // tran_in_type 101 and the verified code in tran_in_param are passed to
        // AgentPayPasswordActivity, which uses that extra as "authCode" when it receives a new
        // intent.
        Intent intent = new Intent(getActivity(), AgentPayPasswordActivity.class);
        intent.putExtra("tran_in_type", 101);
        intent.putExtra("tran_in_param", authCode);
        getActivity().startActivity(intent);

    }

    @Override
    public void onVerifyFailure() {
        setLoading(false);
        Toast.makeText(getActivity(), "验证码校验失败", Toast.LENGTH_SHORT).show();

    }

    private void initViews(View rootView) {
        obtainCodeButton = (Button) rootView.findViewById(R.id.btn_obtain_auth_code);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);

        authCodeEdit = (EditText) rootView.findViewById(R.id.et_auth_code);
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone_number);

        // The confirm button is always enabled; an empty code is rejected in onConfirmClicked
        // instead.
        confirmButton.setEnabled(true);

        //获取验证码
        obtainCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onObtainCodeClicked();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onConfirmClicked();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    /**
     * 获取验证码
     */
    private void onObtainCodeClicked() {

        // The number sent is the trimmed text shown from the phoneNo argument, and the user can't
        // edit it on this page.
        String phoneNo = phoneText.getText().toString().trim();
        presenter.sendAuthCode(phoneNo);
    }

    /**
     * 确定点击
     */
    private void onConfirmClicked() {
        String authCode = authCodeEdit.getText().toString().trim();
        // After trimming, a code of only spaces counts as empty: it shows a message and never
        // reaches the presenter.
        if (TextUtils.isEmpty(authCode)) {
            Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        presenter.verifyAuthCode(authCode);
    }

    private void loadPhoneNumber() {
        // The arguments must have been set, as AgentPayPasswordActivity does, or getArguments
        // returns null and this call throws a NullPointerException.
        String phoneNo = getArguments().getString("phoneNo");
        phoneText.setText(phoneNo);
        // Starting the loop here makes a reopened page show a countdown that is still running, or
        // an enabled send button if the countdown has expired.
        Message msg = handler.obtainMessage(1);
        handler.sendMessage(msg);
    }

    @Override
    public void setPresenter(PasswordContract.ModifyPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The loading dialog is created on first use with the current activity and then reused.
        // show and dismiss run only when the state changes.
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.createLoadingDialog(getActivity());
        }
        if (isLoading && !progressDialog.isShowing()) {
            progressDialog.show();
        } else if (!isLoading && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.a");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.a");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.a");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.a");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
