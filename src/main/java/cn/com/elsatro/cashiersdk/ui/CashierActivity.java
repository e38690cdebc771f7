/*
 * Hosts the cashier screen: onCreate sets up the toolbar, attaches or reuses a CashierFragment and
 * binds it to a CashierPresenter with the payment info passed in the intent. Navigation clicks and
 * back presses both end the flow through the presenter with the same cancel result, and every
 * finish notifies the presenter first. The remaining lifecycle overrides only wrap the superclass
 * calls with tracing hooks.
 */
package cn.com.elsatro.cashiersdk.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import cn.com.elsatro.cashiersdk.BaseActivity;
import cn.com.elsatro.cashiersdk.PayResultManager;
import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.util.FragmentUtils;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class CashierActivity extends BaseActivity {



    Toolbar toolbar;

    CashierContract.CashierPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cashier);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ch_button_icon_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // After recreation the fragment manager already holds the fragment, so it is reused rather
        // than added twice; the presenter is still rebuilt each time.
        CashierFragment fragment = (CashierFragment)getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if(fragment == null){
            fragment = CashierFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.content_frame);
        }

        // Null when the launching intent has no such extra.
        String payInfo = getIntent().getStringExtra("key_cashier_info");

        // Must be set before any finish or back handling, since those paths call it.
        presenter = new CashierPresenter(fragment, this, payInfo);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Ends with the same result as a back press; its message reads as payment
                // cancelled.
                presenter.finishWithResult(PayResultManager.buildResult("9001", "支付取消", null));
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling before reporting the cancel result to the presenter.
        super.onBackPressed();
        presenter.finishWithResult(PayResultManager.buildResult("9001", "支付取消", null));
    }

    @Override
    public void finish() {
        // Notifies the presenter before the activity finishes, on every finish path.
        presenter.onFinish();
        super.finish();
    }
    public NBSTraceUnit _nbs_trace;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
      return super.onKeyDown(keyCode, event);
    }
	@Override
	public void onRestart()
    {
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
    	// Start and stop report to the application state monitor instead of using the paired begin
    	// and end hooks of the other callbacks.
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
