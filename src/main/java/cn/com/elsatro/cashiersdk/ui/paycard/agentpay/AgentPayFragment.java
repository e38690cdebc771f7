/*
 * Shows the card payment confirmation screen. It reads the order from the host activity's
 * "tran_in_param" intent extra, fills in the bank name, the masked card number and a pay button
 * label carrying the amount, and on a tap hands the order number, card id and encrypted password
 * to the presenter. The presenter answers through the AgentPayView callbacks: success or failure
 * sets the activity result and finishes the activity, showAlert opens a dialog, and showLoading
 * toggles a single lazily created dialog. The forget-password link opens AgentPayPasswordActivity
 * with the card's phone number. Each lifecycle override brackets the superclass call with tracing
 * hooks.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.OrderInfo;
import cn.com.elsatro.cashiersdk.util.DimenUtils;
import cn.com.elsatro.cashiersdk.util.EncryptUtil;
import cn.com.elsatro.cashiersdk.util.LoadingDialogs;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AgentPayFragment extends Fragment implements AgentPayContract.AgentPayView {

    /**
     * Trace unit for the tracing instrumentation; nothing in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;

    TextView bankNameText;
    TextView cardNumText;
    EditText payPasswordEdit;
    Button payButton;
    TextView forgetPasswordText;

    AgentPayContract.AgentPayPresenter presenter;

    /**
     * Order passed in by the host activity. It is null when the extra is absent, and bindOrderInfo
     * then leaves the views at their layout defaults. Both click handlers read it at click time
     * and assume it is non-null.
     */
    OrderInfo orderInfo;

    /**
     * Created on the first showLoading call and reused afterwards, so a fragment instance holds at
     * most one loading dialog.
     */
    Dialog progressDialog;

    public AgentPayFragment() {
    }

    public static AgentPayFragment newInstance() {
        return new AgentPayFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.e", container);
        // Inflated with a null parent, so the layout root's layout_* attributes are not resolved
        // against the container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_agent_pay, null);
        // initViews must run first, because bindOrderInfo writes into the views that initViews
        // looks up.
        initViews(view);
        bindOrderInfo();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.e");
        return view;
    }

    private void bindOrderInfo(){
        orderInfo = (OrderInfo) getActivity().getIntent().getSerializableExtra("tran_in_param");
        if (orderInfo != null) {
            bankNameText.setText(orderInfo.selectedPayCard.bankName);
            cardNumText.setText(orderInfo.selectedPayCard.showCardNum());
            String text = getString(R.string.confirm_pay, orderInfo.curAndAmount);
            SpannableString spannableString = new SpannableString(text);
            // The span size is in pixels, so 22 dp is converted with the current display density
            // before it is applied.
            AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(DimenUtils.dpToPx(getContext(), 22));
            // Everything from index 5 to the end is drawn at 22, converted by DimenUtils.dpToPx.
            // For a 12-character text that means characters 5 to 11. The formatted confirm_pay
            // text must be at least five characters long, or setSpan throws.
            spannableString.setSpan(textSize, 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            payButton.setText(spannableString);
        }
    }

    private void initViews(View view) {
        // The field is set here as well as in bindOrderInfo, and both read the same extra. The
        // listeners below read the field when clicked, not when they are created.
        orderInfo = (OrderInfo) getActivity().getIntent().getSerializableExtra("tran_in_param");
        bankNameText = (TextView) view.findViewById(R.id.tv_cart_type);
        cardNumText = (TextView) view.findViewById(R.id.tv_card_num);
        payPasswordEdit = (EditText) view.findViewById(R.id.et_auth_code);
        forgetPasswordText = (TextView) view.findViewById(R.id.tv_forget_password);
        payButton = (Button) view.findViewById(R.id.btn_confirm);

        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Opens the password activity with type code 100 and the selected card's phone
                // number as its parameter. It does not wait for a result.
                Intent intent = new Intent(getActivity(), AgentPayPasswordActivity.class);
                intent.putExtra("tran_in_type", 100);
                intent.putExtra("tran_in_param", orderInfo.selectedPayCard.phoneNum);
                getActivity().startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The input is trimmed, so a password made only of spaces counts as empty. It is
                // then rejected with a toast before the presenter is called.
                String payPassword = payPasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(payPassword)) {
                    Toast.makeText(getActivity(), "支付密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The presenter must have been supplied through setPresenter before the first tap.
                    presenter.pay(orderInfo.preOrderNo, orderInfo.selectedPayCard.cardId, EncryptUtil.encrypt(payPassword));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setPresenter(AgentPayContract.AgentPayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPaySuccess() {
        // RESULT_OK followed by finish closes the payment screen, and a caller that started it for
        // a result sees success.
        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onPayFailure(String errorMessage) {
        // The server message is appended to a fixed prefix in the toast. The activity is then
        // cancelled and finished, so a failed payment ends the screen instead of allowing a retry.
        Toast.makeText(getActivity(), "支付失败，" + errorMessage, Toast.LENGTH_SHORT).show();
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public void showAlert(String message) {
        // The positive button's listener is empty, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(getContext()).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    public void showLoading(boolean isShow) {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.createLoadingDialog(getActivity());
        }
        // Both branches check isShowing, so repeated calls with the same flag do nothing. For
        // example, two calls with true show the dialog once, and a later false hides it once.
        if (isShow && !progressDialog.isShowing()) {
            progressDialog.show();
        } else if (!isShow && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the end mark comes after it, so the
        // framework's create work falls inside the traced span.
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
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.e");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.e");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.e");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "cn.com.elsatro.cashiersdk.ui.paycard.agentpay.e");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
