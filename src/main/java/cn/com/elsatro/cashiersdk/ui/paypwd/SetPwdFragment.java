/*
 * Shows the first password entry page. It pairs a PayPwdEditText with a custom DecimalKeyboard and
 * a Next button that is enabled once the field reports a finished entry. Tapping Next saves the
 * entry in the presenter at once and asks the presenter to move on after a short delay. When the
 * confirmation fails, the presenter calls back into showMismatchError and clearInput. The
 * remaining lifecycle overrides only report to the NBS instrumentation.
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
import android.widget.Toast;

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
public class SetPwdFragment extends Fragment implements PayPwdContract.SetPwdView {
    public NBSTraceUnit _nbs_trace;
    /**
     * Injected by PayPwdPresenterImpl.setView. The Next handler needs it set before the first tap.
     */
    PayPwdContract.PayPwdPresenter presenter;

    Context context;
    PayPwdEditText pwdEditText;
    Button nextButton;

    /**
     * Takes no arguments, so the page carries no state in its arguments bundle.
     */
    public static SetPwdFragment newInstance() {
        return new SetPwdFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Captured once here and later used by the keyboard helper, the keyboard and its key
        // style.
        context = getActivity();
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The instrumentation begin and end calls bracket the inflate and the view setup under a
        // fixed label.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.c", container);
        View root = inflater.inflate(R.layout.frag_set_pwd, container, false);
        initViews(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.c");
        return root;
    }

    private void initViews(View root) {
        pwdEditText = root.findViewById(R.id.pay_pwd_edt);
        nextButton = root.findViewById(R.id.btn_next_step);

        // 调整输入框的样式
        pwdEditText.initStyle(R.drawable.ch_edit_num_bg, 6, 1.0f,
                R.color.ch_divider, android.R.color.black, 20);
        // A finished entry enables Next, and the change listener below disables it again on any
        // edit.
        pwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String text) {
                nextButton.setEnabled(true);
            }
        });
        pwdEditText.setOnTextChangeListener(new PayPwdEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // The check avoids a redundant setEnabled call on every keystroke.
                if (nextButton.isEnabled()) {
                    nextButton.setEnabled(false);
                }
            }
        });

        pwdEditText.getEditText().setTag("set pwd");

        // 键盘设置
        KeyboardHelper helper = new KeyboardHelper(context);
        helper.bind(pwdEditText.getEditText(), createKeyboard());

        // One Runnable instance is made per view setup, so removeCallbacks below can find and
        // cancel the pending post.
        final Runnable proceedNext = new Runnable() {
            @Override
            public void run() {
                presenter.proceedNext();
            }
        };
        // 点击下一步
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // 记录密码，稍后再进入下一步
                presenter.savePassword(pwdEditText.getPwdText());
                // The password is saved at once. The step to the confirm page runs 200 ms later on
                // the button's handler; a second tap in that time replaces the pending step, so the
                // confirm page opens once.
                nextButton.removeCallbacks(proceedNext);
                nextButton.postDelayed(proceedNext,200);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Builds the keypad from DecimalKeyboard.KEYBOARD_LAYOUT and styles its keys. Labels and
     * integer values are left null, and every key gets the same 19 dp float value.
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
                // Converts 19 dp to pixels with the display density each time a key asks.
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
    public void showMismatchError() {
        // The message is shown as a short toast on the set page after the flow has popped back to
        // it.
        Toast.makeText(getContext(), "密码不一致，请重新输入。", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clearInput() {
        // Empties the boxes; Next enables again only after a new complete entry.
        pwdEditText.clearText();
    }

    @Override
    public void setPresenter(PayPwdContract.PayPwdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPause() {
        // The lifecycle hooks from here down only notify the NBS fragment session around the
        // superclass call.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.c");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.c");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.c");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.c");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
