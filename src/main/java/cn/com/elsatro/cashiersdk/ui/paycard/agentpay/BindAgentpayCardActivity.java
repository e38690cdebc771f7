/*
 * Shows one page in a single frame, chosen by the launching intent's tran_in_type extra: the
 * card-binding page or the payment page. showContent creates one AgentPayPresenter per creation
 * and gives it both pages and an empty navigator, so the presenter holds both pages although only
 * one is on screen. The toolbar arrow and the back key both go through handleBack.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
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
public class BindAgentpayCardActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;

    FragmentManager fragmentManager;

    Toolbar toolbar;
    TextView titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bind_card);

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

        // This is set before showContent, which uses it to find a restored page and to add the
        // first page.
        fragmentManager = getSupportFragmentManager();

        showContent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void showContent() {
        // A missing extra reads as 0, which takes the binding branch; only 101 selects the payment
        // page and its title.
        int tranType = getIntent().getIntExtra("tran_in_type", 0);
        titleText.setText(tranType == 101 ? "支付" : getString(R.string.open_agent_pay));

        // Both fragments are created and given to the presenter, even though only one is added to
        // the frame. After recreation the framework has restored the shown one; it is reused, so it
        // is not added twice and gets the presenter.
        Fragment restored = fragmentManager.findFragmentById(R.id.content_frame);
        BindAgentCardFragment bindAgentCardFragment = restored instanceof BindAgentCardFragment
                ? (BindAgentCardFragment) restored : BindAgentCardFragment.newInstance();
        AgentPayFragment agentPayFragment = restored instanceof AgentPayFragment
                ? (AgentPayFragment) restored : AgentPayFragment.newInstance();
        // Only an empty frame gets a page. When a page was restored, the other type is a fresh
        // instance that the presenter receives but that is never added.
        if (restored == null) {
            FragmentUtils.addFragment(fragmentManager, tranType == 101 ? agentPayFragment : bindAgentCardFragment, R.id.content_frame);
        }

        // The activity stores no reference to the presenter; it is reached only through the calls
        // below.
        AgentPayPresenter presenter = new AgentPayPresenter();
        presenter.setView(bindAgentCardFragment);
        presenter.setPayView(agentPayFragment);
        presenter.setCallback(new AgentPayContract.AgentPayNavigator() {

        });
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // popBackStackImmediate pops at once and reports whether anything was popped. false means
        // the back stack was empty, and then back closes the activity.
        if (!fragmentManager.popBackStackImmediate()) {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The lifecycle and key overrides only report to the monitoring agent around the super
        // calls.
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
