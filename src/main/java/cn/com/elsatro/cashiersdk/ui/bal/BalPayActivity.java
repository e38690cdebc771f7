/*
 * Balance payment screen: it sets up a toolbar, the balance text, a password field and a confirm
 * button, then creates a BalPayPresenter that registers itself back through setPresenter. The
 * presenter receives the BalPayBean from the launching intent, and its start fills in the balance
 * and the amount text on the button. Typing enables the button for passwords of 6 to 20
 * characters, and a tap passes the text to the presenter. The presenter then drives the loading
 * dialog, the error toasts and the successful close. The remaining lifecycle overrides wrap the
 * superclass calls in tracing hooks.
 */
package cn.com.elsatro.cashiersdk.ui.bal;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.BaseActivity;
import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.util.DimenUtils;
import cn.com.elsatro.cashiersdk.util.LoadingDialogs;
import cn.com.elsatro.cashiersdk.widget.ToastUtils;
import cn.com.elsatro.cashiersdk.data.entity.BalPayBean;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 余额支付页面
 */
@NBSInstrumented
public class BalPayActivity extends BaseActivity implements BalPayContract.View
{
    public NBSTraceUnit _nbs_trace;

    /**
     * Assigned by setPresenter, which the BalPayPresenter constructor calls; no other code here
     * sets it.
     */
    BalPayContract.Presenter presenter;

    Toolbar  toolbar;
    TextView balanceText;
    EditText passwordInput;
    Button   confirmButton;

    /**
     * Created on the first setLoading call and reused by every later call.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bal_pay);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ch_button_icon_back);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        // The back icon only finishes the screen, so no result code is set on this path.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Views must be found before the presenter starts, because start calls showBalance and
        // showAmount, which write into balanceText and confirmButton.
        bindViews();
        bindListeners();

        // The new instance is not stored here; its constructor calls setPresenter(this), which
        // fills the presenter field used on the next line.
        new BalPayPresenter(this);
        // The intent must carry a BalPayBean under "tran_in_params_bean". If it does not,
        // start fails on a null bean.
        presenter.setPayBean((BalPayBean) getIntent().getSerializableExtra("tran_in_params_bean"));

        presenter.start();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 绑定视图
     */
    private void bindViews()
    {
        balanceText = (TextView) findViewById(R.id.tv_balance);
        passwordInput = (EditText) findViewById(R.id.et_pay_pwd);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * 绑定事件
     */
    private void bindListeners()
    {
        //点击确认按钮
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The raw text goes to the presenter unchanged; length checks happen only in the
                // text watcher below.
                presenter.submitPassword(passwordInput.getText().toString());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        //输入密码框监听
        passwordInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String input = s.toString();
                // Enables the button only for lengths from 6 to 20 inclusive: 5 characters disable
                // it, 6 and 20 enable it, and 21 disables it again.
                setConfirmEnabled(!TextUtils.isEmpty(input) && input.length() >= 6 && input.length() <= 20);
            }
        });
    }


    /**
     * 显示余额
     */
    @Override
    public void showBalance(String balance)
    {
        balanceText.setText(balance);
    }

    /**
     * 显示支付金额
     */
    @Override
    public void showAmount(String amount)
    {
        // The amount arrives already formatted by the presenter and is inserted into the
        // confirm_pay string resource.
        String text = getString(R.string.confirm_pay, amount);
        SpannableString spannableString = new SpannableString(text);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DimenUtils.dpToPx(this, 22));
        // The larger size covers the text from index 5 to the end, so the formatted string must
        // have at least five characters; the first five keep the button's normal size.
        spannableString.setSpan(sizeSpan, 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        confirmButton.setText(spannableString);
    }

    /**
     * 设置确认按钮是否可用
     */
    public void setConfirmEnabled(boolean enabled)
    {
        confirmButton.setEnabled(enabled);
    }

    /**
     * 设置加载进度条状态
     */
    @Override
    public void setLoading(boolean show)
    {
        // Because creation is lazy, a first call with false still builds the dialog and then does
        // nothing, since the dialog is not showing.
        if (loadingDialog == null)
        {
            loadingDialog = LoadingDialogs.createLoadingDialog(this);
        }

        // Acts only when the requested state differs from the current one, so repeated calls with
        // the same value have no effect.
        if (show && !loadingDialog.isShowing())
        {
            loadingDialog.show();
        }
        else if (!show && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * 关闭本页面  并返回支付成功
     */
    @Override
    public void closeWithSuccess()
    {
        // A caller that started this screen for a result receives code 9999; the presenter has
        // already reported success to the app interface before it calls this.
        setResult(9999);
        finish();
    }

    /**
     * 弹出错误提示
     */
    @Override
    public void showError(String msg)
    {
        ToastUtils.show(msg);
    }

    @Override
    public void setPresenter(BalPayContract.Presenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Records the key press for tracing, then leaves all key handling, including back, to the
        // superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart()
    {
        // Begin and end hooks bracket the superclass call so the tracing library can time the
        // restart; onResume and onStart follow the same pattern.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart()
    {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop()
    {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
