/*
 * Checks the two password fields locally before any network call. In order, it requires a
 * non-empty password, letters and digits only per PasswordValidator, a length of 6 to 20, and a
 * non-empty confirmation equal to it. The first failing check shows a toast and stops, so only
 * valid input reaches presenter.modifyPassword. The outcome returns through onModifySuccess, which
 * closes the host activity, or through showError, which keeps the screen open for another try.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.util.LoadingDialogs;
import cn.com.elsatro.cashiersdk.util.PasswordValidator;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * Second step of the password change. It collects the new payment password and submits it with the
 * auth code taken from the fragment arguments. The presenter arrives through setPresenter.
 */
@NBSInstrumented
public class ModifyPasswordFragment extends Fragment implements PasswordContract.ModifyPasswordView {

    public NBSTraceUnit _nbs_trace;

    EditText passwordEdit;

    EditText ensurePasswordEdit;

    Button confirmButton;

    /**
     * Filled from the arguments bundle on every onResume. The fragment must be created with
     * arguments, or getArguments() returns null there and onResume throws.
     */
    String authCode;

    PasswordContract.ModifyPasswordPresenter presenter;

    Dialog progressDialog;

    public ModifyPasswordFragment() {
    }

    public static ModifyPasswordFragment newInstance() {
        return new ModifyPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.b", container);
        // Inflated with a null parent, so the layout root's layout_* attributes are not resolved
        // against the container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_modify_password, null);
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.b");
        return view;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.b");
        super.onResume();
        // Read on resume, so the code is in place before the user can tap confirm. A bundle
        // without the "authCode" key leaves it null, and null is then passed to the presenter.
        authCode = getArguments().getString("authCode");
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.b");
    }

    @Override
    public void onModifySuccess() {
        // Hides this fragment's own loading dialog, then finishes the whole host activity, which
        // ends the password flow.
        showLoading(false);
        Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void showError(String errorMessage) {
        // Hides the loading dialog and shows the message, but leaves the form filled in so the
        // user can correct it and submit again.
        showLoading(false);
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    private void initViews(View view) {
        passwordEdit = (EditText) view.findViewById(R.id.et_password);
        ensurePasswordEdit = (EditText) view.findViewById(R.id.et_ensure_password);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                submitPassword();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void submitPassword() {
        // Both fields are trimmed. Surrounding spaces are ignored in the empty, length and
        // equality checks and in the password that is sent.
        String password = passwordEdit.getText().toString().trim();
        String ensurePassword = ensurePasswordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The character check runs before the length check. With trimmed input, "abc12" has 5
        // characters and is rejected, "abc123" is within 6 to 20, and any 21-character input is
        // rejected.
        if (!PasswordValidator.isLettersAndDigits(password) || password.length() < 6 || password.length() > 20) {
            Toast.makeText(getActivity(), "支付密码为6到20位数字和字母组合", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(ensurePassword)) {
            Toast.makeText(getActivity(), "请输入确认密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // TextUtils.equals compares the two trimmed strings exactly, so letter case matters.
        // "Abc123" and "abc123" are reported as not matching.
        if (!TextUtils.equals(ensurePassword, password)) {
            Toast.makeText(getActivity(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // presenter stays null until the presenter's setModifyView has called setPresenter on this
        // fragment.
        presenter.modifyPassword(authCode, password);
    }

    private void initData() {

    }

    @Override
    public void setPresenter(PasswordContract.ModifyPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Public but not declared in ModifyPasswordView. Within this class it is called only with
     * false, to hide the dialog.
     */
    public void showLoading(boolean isShow) {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.createLoadingDialog(getActivity());
        }
        if (isShow && !progressDialog.isShowing()) {
            progressDialog.show();
        } else if (!isShow && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the end mark comes after it, bracketing the
        // framework's create work.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause hook is told whether the fragment is currently visible before the superclass
        // pauses it.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.b");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.b");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
