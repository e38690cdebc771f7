/*
 * Hosts the set-password flow in one container. The set page is added at start, and a presenter
 * with isResetFlow on brings in the verify and success pages through its step listener, each push
 * going on the back stack. The toolbar's back arrow and the back key share navigateBack: it closes
 * the screen from the success page and otherwise pops one page. The remaining lifecycle overrides
 * only report to the NBS instrumentation around the superclass calls.
 */
package cn.com.elsatro.cashiersdk.ui.paypwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.util.FragmentUtils;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 设置支付密码页壳
 */
@NBSInstrumented
public class SetPayPwdActivity extends AppCompatActivity {
    public NBSTraceUnit _nbs_trace;

    FragmentManager fragmentManager;
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns at the end of the method
        // closes the creation span.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pwd_setting);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ch_button_icon_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Kept in a field because the step listener and navigateBack both use it after onCreate
        // returns.
        fragmentManager = getSupportFragmentManager();

        // After recreation the FragmentManager restores the pages into content_frame. Looking them
        // up first stops a second copy being stacked on top, and each restored page gets the
        // presenter below.
        SetPwdFragment setPwdFragment = FragmentUtils.findFragment(fragmentManager, SetPwdFragment.class);
        VerifyPwdFragment restoredVerify = FragmentUtils.findFragment(fragmentManager, VerifyPwdFragment.class);
        if (setPwdFragment == null) {
            setPwdFragment = SetPwdFragment.newInstance();
            FragmentUtils.addFragment(fragmentManager, setPwdFragment, R.id.content_frame);
        }

        // Unless restored, these instances are created on every onCreate but only join the
        // container when step 1 or step 3 fires.
        final VerifyPwdFragment verifyPwdFragment =
                restoredVerify != null ? restoredVerify : VerifyPwdFragment.newInstance();
        // The success page is never looked up among restored fragments, so step 3 always adds this
        // new instance.
        final SetSuccessFragment successFragment = SetSuccessFragment.newInstance();

        // A new presenter is built on every onCreate, so a first entry saved before recreation is
        // not carried over.
        final PayPwdPresenterImpl presenter = new PayPwdPresenterImpl();
        presenter.setView(setPwdFragment);
        presenter.setVerifyView(verifyPwdFragment);
        presenter.isResetFlow = true;
        presenter.setStepListener(new PayPwdContract.StepListener() {
            @Override
            public void onNavigate(int step) {
                // add rather than replace keeps the set page under the verify page. The unnamed
                // back-stack entry lets a single pop return to it.
                if (step == 1) {
                    // 到确认密码页面
                    FragmentTransaction transaction = fragmentManager.beginTransaction()
                            .setCustomAnimations(
                                    R.anim.frag_slide_right_in, R.anim.frag_slide_right_out,
                                    R.anim.frag_slide_right_in, R.anim.frag_slide_right_out);
                    transaction.add(R.id.content_frame, verifyPwdFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else if (step == 2) {
                    // 密码不一致了，返回
                    fragmentManager.popBackStackImmediate();
                    presenter.reset();
                } else if (step == 3) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction()
                            .setCustomAnimations(
                                    R.anim.frag_slide_right_in, R.anim.frag_slide_right_out,
                                    R.anim.frag_slide_right_in, R.anim.frag_slide_right_out);
                    transaction.add(R.id.content_frame, successFragment);
                    // navigateBack looks for this entry name to tell the success page apart from
                    // the others.
                    transaction.addToBackStack("name_success_fragment");
                    transaction.commit();
                }
            }
        });

        // The uid is read from the launching intent's "uid" extra.
        presenter.setUid(getIntent().getStringExtra("uid"));

        // The toolbar's back arrow behaves exactly like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                navigateBack();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    private void navigateBack() {
        // Example with set, verify and success pages stacked: the named pop removes the success
        // entry and returns true, and the activity finishes. With set and verify, the named pop
        // finds nothing, the plain pop removes verify and the screen stays. When neither pop
        // removes anything, the activity finishes.
        if (fragmentManager.popBackStackImmediate("name_success_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            finish();
        } else if (!fragmentManager.popBackStackImmediate()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key to the instrumentation, then keeps the default key handling and its
        // result.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each instrumentation call wraps the superclass lifecycle call without changing its
        // behaviour.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
