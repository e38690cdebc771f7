/*
 * Hosts a two-page flow in one frame. It opens on ForgetPasswordFragment, using the phone number
 * from the launching intent, and adds ModifyPasswordFragment when a new intent arrives carrying a
 * verified code. showForgetPassword builds a ModifyPasswordPresenterImpl and gives it both pages
 * and an empty navigator, so the pages talk to the presenter while the activity only switches
 * pages. The toolbar arrow and the back key both go through handleBack, which pops a page or
 * closes the screen.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.BaseActivity;
import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.util.FragmentUtils;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AgentPayPasswordActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;

    FragmentManager fragmentManager;

    Toolbar toolbar;
    TextView titleText;

    /**
     * Both fields are filled by showForgetPassword during onCreate, and onNewIntent relies on
     * setPasswordFragment already being set.
     */
    ForgetPasswordFragment forgetFragment;
    ModifyPasswordFragment setPasswordFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_password);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_bind_card_title);
        toolbar.setNavigationIcon(R.drawable.ch_button_icon_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                handleBack();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        fragmentManager = getSupportFragmentManager();

        // This must run after fragmentManager is set, because it looks up restored fragments and
        // adds pages through it.
        showForgetPassword();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("payflow", "onNewIntent");
        // The new intent replaces the stored one, so getIntent below reads its extras rather than
        // the ones seen in onCreate.
        setIntent(intent);

        Bundle args = new Bundle();
        // tran_in_param means different things by entry point: the phone number in onCreate, the
        // auth code here. ForgetPasswordFragment.onVerifySuccess sends this activity that extra
        // together with tran_in_type 101.
        args.putString("authCode", getIntent().getStringExtra("tran_in_param"));
        setPasswordFragment.setArguments(args);
        // The page is added under the back-stack tag modify, so handleBack can pop it and return
        // to the forget page.
        FragmentUtils.addFragmentToBackStack(fragmentManager, setPasswordFragment, R.id.content_frame, "modify");
    }

    private void showForgetPassword() {
        titleText.setText("找回支付密码");
        // forgetFragment is built only once. Its phoneNo argument comes from the launching
        // intent's extra, and the fragment reads it when its view is created.
        if (forgetFragment == null) {
            forgetFragment = ForgetPasswordFragment.newInstance();
            Bundle args = new Bundle();
            args.putString("phoneNo", getIntent().getStringExtra("tran_in_param"));
            forgetFragment.setArguments(args);
        }
        if (setPasswordFragment == null) {
            setPasswordFragment = ModifyPasswordFragment.newInstance();
        }
        setPasswordFragment = ModifyPasswordFragment.newInstance();
        // After recreation the framework has restored the pages it held. They are reused, so the
        // forget page is not added twice and each restored page gets the presenter below.
        ForgetPasswordFragment restoredForget = FragmentUtils.findFragment(fragmentManager, ForgetPasswordFragment.class);
        ModifyPasswordFragment restoredModify = FragmentUtils.findFragment(fragmentManager, ModifyPasswordFragment.class);
        if (restoredModify != null) {
            setPasswordFragment = restoredModify;
        }
        if (restoredForget != null) {
            forgetFragment = restoredForget;
        } else {
            FragmentUtils.addFragmentToBackStack(fragmentManager, forgetFragment, R.id.content_frame, "forget");
        }

        // The activity keeps no reference to this presenter. The presenter is given both pages
        // through these setters, and the anonymous navigator passed to it adds no overrides.
        ModifyPasswordPresenterImpl presenter = new ModifyPasswordPresenterImpl();
        presenter.setAuthView(forgetFragment);
        presenter.setModifyView(setPasswordFragment);
        presenter.setNavigator(new PasswordContract.PasswordNavigator() {
        });
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        boolean canGoBack = true;
        // With at most one back-stack entry the activity finishes instead of popping. Example: a
        // count of 1 finishes, and a count of 2 pops one entry. If the pop finds nothing, the
        // activity finishes as well.
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            canGoBack = false;
        }

        if (!canGoBack) {
            finish();
        } else {
            if (!fragmentManager.popBackStackImmediate()) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The lifecycle and key overrides report to the monitoring agent and otherwise defer to
        // the super implementation.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
