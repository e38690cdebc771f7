/*
 * Shows the final page after a new pay password is confirmed. Its single Complete button closes
 * the whole hosting activity instead of popping back through the flow. It stores a presenter
 * reference for the SuccessView contract, and its other overrides only report lifecycle events to
 * the NBS instrumentation.
 */
package cn.com.elsatro.cashiersdk.ui.paypwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.elsatro.cashiersdk.R;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 设置了新的支付密码页面
 */
@NBSInstrumented
public class SetSuccessFragment extends Fragment implements PayPwdContract.SuccessView {
    public NBSTraceUnit _nbs_trace;
    PayPwdContract.PayPwdPresenter presenter;

    /**
     * Takes no arguments; the page needs no data from the flow.
     */
    public static SetSuccessFragment newInstance() {
        return new SetSuccessFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The instrumentation begin and end calls bracket the inflate and button setup under a
        // fixed label.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.d", container);
        View root = inflater.inflate(R.layout.frag_set_success, container, false);
        Button btnComplete = root.findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // 关闭设置支付密码页
                if (getActivity() != null) {
                    // Reached only while the fragment is attached. getActivity returns null after
                    // detach, and then the click does nothing.
                    getActivity().finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Requests focus on the success icon as soon as the layout is inflated, before the page is
        // shown.
        root.findViewById(R.id.success_icon).requestFocus();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.d");
        return root;
    }

    @Override
    public void setPresenter(PayPwdContract.PayPwdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and fragmentOnCreateEnd marks the end of creation.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // Passes isVisible so the instrumentation records whether the page was showing when
        // paused.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.d");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.d");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.d");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paypwd.d");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
