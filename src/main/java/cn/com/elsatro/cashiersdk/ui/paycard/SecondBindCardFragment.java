/*
 * Card screen that shows card type, masked number and phone, takes an SMS code, and passes button
 * presses to a PayCardContract.BindCardPresenter. The send-code button calls submitBindRequest and
 * the confirm button calls submitQuickPay. The presenter must be set through setPresenter before
 * the view is created, because onCreateView asks it to load the card info; after that it drives
 * the screen through the setter and show methods. Every edit of the phone or code field is passed
 * back to the presenter. An AuthCodeTimer created in onCreate relabels the send-code button and,
 * through countingDown, keeps that button disabled until the countdown ends.
 */
package cn.com.elsatro.cashiersdk.ui.paycard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.util.DimenUtils;
import cn.com.elsatro.cashiersdk.util.LoadingDialogs;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class SecondBindCardFragment extends Fragment implements PayCardContract.QuickPayView {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // The timer is made in onCreate rather than with the view, so one timer serves every view
        // this fragment creates. onTick divides by 1000 and truncates, so about 60050 ms left is
        // shown as (60).
        authCodeTimer = new AuthCodeTimer(60050, 1000);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    public NBSTraceUnit _nbs_trace;
    PayCardContract.BindCardPresenter presenter;
    TextView cardTypeText;
    TextView cardNumText;
    EditText phoneEdit;
    EditText authCodeEdit;
    Button obtainCodeButton;
    Button confirmButton;
    ImageView progressImage;

    AuthCodeTimer authCodeTimer;
    Dialog progressDialog;

    public static SecondBindCardFragment newInstance() {
        return new SecondBindCardFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.d", container);
        View view = inflater.inflate(R.layout.frag_second_bind_card, container, false);

        cardTypeText = (TextView) view.findViewById(R.id.tv_cart_type);
        cardNumText = (TextView) view.findViewById(R.id.tv_card_num);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone_num);
        authCodeEdit = (EditText) view.findViewById(R.id.et_auth_code);
        obtainCodeButton = (Button) view.findViewById(R.id.btn_obtain_auth_code);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        progressImage = (ImageView) view.findViewById(R.id.confirm_btn_progress);

        // Listeners are attached and both buttons disabled before loadCardInfo runs. Values the
        // presenter pushes back therefore pass through the watchers, and the presenter decides
        // when the buttons turn on.
        initListeners();

        presenter.loadCardInfo();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.d");
        return view;
    }

    private void initListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, including text set by setPhoneDisplay, so the
                // presenter always holds the field's current text.
                presenter.setPhoneNum(s.toString());
            }
        });
        authCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.setSmsCode(s.toString());
            }
        });
        // Both buttons start disabled; only the presenter turns them on, through
        // setSendCodeEnabled and setQuickPaySubmitEnabled.
        obtainCodeButton.setEnabled(false);
        confirmButton.setEnabled(false);
        obtainCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                presenter.submitBindRequest();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                presenter.submitQuickPay();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void setPresenter(PayCardContract.BindCardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setAmount(String amount) {
        // The first five characters of the formatted confirm_pay text keep the button's size, and
        // characters from index 5 to the end are drawn at 22 dp. setSpan throws if the formatted
        // text is shorter than five characters.
        String fullText = getString(R.string.confirm_pay, amount);
        SpannableString ss = new SpannableString(fullText);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(DimenUtils.dpToPx(getContext(), 22));
        ss.setSpan(span, 5, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        confirmButton.setText(ss);
    }

    @Override
    public void setBankLabel(String bankLabel) {
        cardTypeText.setText(bankLabel);
    }

    @Override
    public void setMaskedCardNo(String maskedCardNo) {
        cardNumText.setText(maskedCardNo);
    }

    @Override
    public void setPhoneDisplay(String phone) {
        // setText fires the phone watcher, so the presenter also receives this number; the field
        // is then locked so the user can't change it.
        phoneEdit.setText(phone);
        phoneEdit.setEnabled(false);
    }

    @Override
    public void setSmsInputEnabled(boolean enabled) {
        authCodeEdit.setEnabled(enabled);
    }

    /**
     * True from the first timer tick until the timer finishes or cancels itself;
     * setSendCodeEnabled reads it.
     */
    boolean countingDown = false;

    @Override
    public void setSendCodeEnabled(boolean enabled) {
        // While the countdown runs, requests to enable the send-code button are ignored, but
        // requests to disable it still apply.
        if (enabled && countingDown) {
            return;
        }
        obtainCodeButton.setEnabled(enabled);
    }

    @Override
    public void setQuickPaySubmitEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    @Override
    public void showPhoneError(String errorMessage) {
        // A presenter callback that arrives once the fragment has no context is dropped here, and
        // the same holds in showLoading and showToast.
        if (getContext() == null) {
            return;
        }
        // The positive button's handler is empty, so pressing it only closes the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(errorMessage)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void startCountdown() {
        // The button text changes on the timer's ticks, not here, and countingDown stays false
        // until the first tick arrives.
        authCodeTimer.start();
    }

    @Override
    public void showLoading(boolean show) {
        if (getContext() == null) {
            return;
        }

        // The dialog is created on first use and then reused. show and dismiss run only when the
        // state actually changes, so repeated calls with the same flag do nothing.
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.createLoadingDialog(getContext());
        }
        if (show && !progressDialog.isShowing()) {
            progressDialog.show();
        } else if (!show && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        // Each lifecycle override wraps the super call with monitoring-agent callbacks; the
        // fragment's own work is only the super call.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.d");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.d");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.d");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.d");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    class AuthCodeTimer extends CountDownTimer {

        public AuthCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // If the view has been destroyed, the timer stops itself and clears the flag instead
            // of touching the old button. A later start on a new view can then enable the button
            // again.
            if (getView() == null) {
                cancel();
                countingDown = false;
                return;
            }
            countingDown = true;
            obtainCodeButton.setText(getString(R.string.re_obtain_auth_code, "(" + millisUntilFinished / 1000 + ")"));
        }

        @Override
        public void onFinish() {
            if (getView() == null) {
                cancel();
                countingDown = false;
                return;
            }
            // The flag is cleared before setSendCodeEnabled(true) is called. In the other order
            // that call would be ignored and the button would stay disabled.
            countingDown = false;
            obtainCodeButton.setText(getString(R.string.send_auth_code));
            setSendCodeEnabled(true);
        }
    }
}
