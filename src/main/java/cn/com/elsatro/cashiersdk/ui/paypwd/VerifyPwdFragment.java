/*
 * Shows the confirm-password page, where the user types the password again into a PayPwdEditText
 * driven by a custom DecimalKeyboard. The Confirm button is enabled after a finished entry and
 * hands the text straight to presenter.verifyPassword. The presenter and its step listener decide
 * what follows, either the success page or a return to the set page, so onVerifySuccess has
 * nothing to do here. The remaining overrides only report lifecycle events to the NBS
 * instrumentation.
 */
package cn.com.elsatro.cashiersdk.ui.paypwd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.keyboard.BaseKeyboard;
import cn.com.elsatro.cashiersdk.keyboard.DecimalKeyboard;
import cn.com.elsatro.cashiersdk.keyboard.KeyboardHelper;
import cn.com.elsatro.cashiersdk.util.DimenUtils;
import cn.com.elsatro.cashiersdk.widget.PayPwdEditText;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class VerifyPwdFragment extends Fragment implements PayPwdContract.VerifyPwdView {
    public NBSTraceUnit _nbs_trace;
    /**
     * Injected by PayPwdPresenterImpl.setVerifyView. The Confirm handler needs it set before the
     * first tap.
     */
    PayPwdContract.PayPwdPresenter presenter;
    Button confirmButton;
    PayPwdEditText pwdEditText;

    Context context;
    /**
     * Kept as a field, whereas the set page holds its helper only in a local.
     */
    KeyboardHelper keyboardHelper;

    public static VerifyPwdFragment newInstance() {
        return new VerifyPwdFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Captured here for the keyboard helper and key style built during view setup.
        context = getActivity();
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.e", container);
        View root = inflater.inflate(R.layout.frag_verify_pwd, container, false);
        initViews(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.e");
        return root;
    }

    private void initViews(View root) {
        pwdEditText = root.findViewById(R.id.pay_pwd_edt);
        confirmButton = root.findViewById(R.id.btn_sure);

        // 调整输入框的样式
        pwdEditText.initStyle(R.drawable.ch_edit_num_bg, 6, 1.0f,
                R.color.ch_divider, android.R.color.black, 20);

        // A finished entry enables Confirm, and the change listener below disables it again on any
        // edit.
        pwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String text) {
                confirmButton.setEnabled(true);
            }
        });

        pwdEditText.setOnTextChangeListener(new PayPwdEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                if (confirmButton.isEnabled()) {
                    confirmButton.setEnabled(false);
                }
            }
        });

        pwdEditText.getEditText().setTag("verify pwd");

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Unlike Next on the set page, nothing is delayed here: the comparison and any
                // page move run within this click.
                presenter.verifyPassword(pwdEditText.getPwdText());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        keyboardHelper = new KeyboardHelper(context);
        // The keyboard is bound to the inner EditText before focus is requested below.
        keyboardHelper.bind(pwdEditText.getEditText(), createKeyboard());

        // Focusing the field while the view is built directs input to it as soon as the page is
        // added.
        pwdEditText.getEditText().requestFocus();
    }

    /**
     * Uses the same styling as the set page. The key's preview icon wins, delete and code 0 get
     * the darker drawables, labels stay null and every key gets a fixed 19 dp float value.
     */
    private DecimalKeyboard createKeyboard() {
        DecimalKeyboard keyboard = new DecimalKeyboard(context, DecimalKeyboard.KEYBOARD_LAYOUT);

        keyboard.setKeyStyle(new BaseKeyboard.KeyStyle() {
            @Override
            public Drawable getIcon(Keyboard.Key key) {
                // A key's own preview icon wins. Delete and code 0 get the darker drawables, and any
                // other key gets no icon.
                if (key.iconPreview != null) {
                    return key.iconPreview;
                } else if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                    return ContextCompat.getDrawable(context, R.drawable.ch_key_number_darker_bg);
                } else if (key.codes[0] == 0) {
                    return ContextCompat.getDrawable(context, R.drawable.ch_keyboard_number_darker);
                } else {
                    return null;
                }
            }

            @Override
            public CharSequence getLabel(Keyboard.Key key) {
                return null;
            }

            @Override
            public Float getFloatValue(Keyboard.Key key) {
                // 19 dp converted to pixels with the display density.
                return (float) DimenUtils.dpToPx(context, 19.0f);
            }

            @Override
            public Integer getIntegerValue(Keyboard.Key key) {
                return null;
            }
        });

        return keyboard;
    }

    @Override
    public void setPresenter(PayPwdContract.PayPwdPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Left empty because the step listener's page moves show the outcome of the verify step.
     */
    @Override
    public void onVerifySuccess() {
    }

    @Override
    public void onPause() {
        // Passes isVisible so the session records whether the page was showing when paused.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.e");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.e");
    }

    @Override
    public void onStart() {
        // The start, resume and user-visible-hint hooks report to NBSFragmentSession around the
        // superclass call without changing it.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.e");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.e");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
