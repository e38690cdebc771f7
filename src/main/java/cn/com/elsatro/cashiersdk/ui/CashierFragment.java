/*
 * Runs the cashier screen: it shows the bill amount, order details, a payment countdown and the
 * payment channels, and it forwards taps to a presenter. The presenter has to arrive through
 * setPresenter before the view is created, because onViewCreated calls its start method, which
 * then fills the screen through the show methods. Confirm clicks and channel choices go back to
 * the presenter. Card, balance and withhold screens are started for a result, and onActivityResult
 * routes what they return by request code. A countdown timer updates the remaining time each
 * second and tells the presenter when the order expires.
 */
package cn.com.elsatro.cashiersdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.channel.PayChannelManager;
import cn.com.elsatro.cashiersdk.util.DimenUtils;
import cn.com.elsatro.cashiersdk.util.LoadingDialogs;
import cn.com.elsatro.cashiersdk.data.entity.BalPayBean;
import cn.com.elsatro.cashiersdk.data.entity.ItemModule;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.ui.bal.BalPayActivity;
import cn.com.elsatro.cashiersdk.ui.paycard.BindCardActivity;
import cn.com.elsatro.cashiersdk.ui.paycard.agentpay.BindAgentpayCardActivity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;
import java.util.Locale;

@NBSInstrumented
public class CashierFragment extends Fragment implements CashierContract.CashierView{

    TextView amountText,countdownText,orderNumText;

    Button confirmButton;

    ImageView progressView;

    /**
     * Stays null until showItems runs, and showItems replaces it with a new manager on each call.
     */
    PayChannelManager payChannelManager;

    /**
     * Created on first use in showLoading and reused after that, so there is at most one loading
     * dialog per fragment.
     */
    Dialog loadingDialog;

    CashierContract.CashierPresenter presenter;

    /**
     * Only the latest timer is kept; showCountdown cancels the previous one before it starts a new
     * one.
     */
    OrderCountDownTimer countDownTimer;

    public static CashierFragment newInstance(){
        return new CashierFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the layout to the fragment framework, which adds the
        // returned view to the container.
        View view = inflater.inflate(R.layout.frag_cashier,container,false);
        bindViews(view);
        // Must come after bindViews, because the listener is set on confirmButton, which bindViews
        // assigns.
        bindListeners();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled or failed sub-screen leaves the cashier
        // as it was.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case 100:{ // 选中支付卡
                    // Both the card screen and the balance screen use request code 100, so their
                    // results arrive here and must carry the selected card under this key.
                    PayCard card = (PayCard) data.getSerializableExtra("tran_key_selected_pay_card");
                    presenter.onCardSelected(card);
                    break;
                }
                case 101:{
                    // Request code 101 makes the presenter fetch the cashier data again.
                    presenter.reloadCashierInfo();
                    break;
                }
                // Code 102 comes from BindAgentpayCardActivity's withhold pay: RESULT_OK means paid
                // (the host was told), so it closes the host activity. A failure stays here.
                case 102:{ // 代扣卡绑定
                    getActivity().finish();
                    break;
                }
                default:break;
            }
        }
    }

    void bindViews(View rootView){
        amountText = (TextView) rootView.findViewById(R.id.bill_amount);
        countdownText = (TextView) rootView.findViewById(R.id.tv_left_pay_time);
        orderNumText = (TextView) rootView.findViewById(R.id.tv_pay_order_num);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        progressView = (ImageView) rootView.findViewById(R.id.confirm_btn_progress);
    }

    void bindListeners(){
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment takes no payment decision itself; the presenter chooses what
                // confirming does.
                presenter.onConfirm();
            }
        });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the views are bound, so the presenter's first show calls find every widget in
        // place.
        presenter.start();
    }

    @Override
    public void onDestroyView() {
        // A loading dialog still up when the screen goes away is closed with it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void setPresenter(CashierContract.CashierPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(boolean loading) {
        // Without a context the fragment is detached, and no dialog can be built, so the call does
        // nothing.
        if (getContext()==null){
            return;
        }
        if (loadingDialog==null){
            loadingDialog = LoadingDialogs.createLoadingDialog(getContext());
        }
        // The dialog is shown or dismissed only when its state differs, so repeated calls with the
        // same flag have no effect.
        if (loading && !loadingDialog.isShowing()){
            loadingDialog.show();
        }else if (!loading && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void setButtonEnabled(boolean enable) {
        confirmButton.setEnabled(enable);
    }

    @Override
    public void showAmount(String amount) {
        SpannableString string = new SpannableString(amount);
        // Both spans start at index 1, so the first character keeps its normal size and weight
        // while the rest is 35dp bold. An empty amount puts start 1 past end 0.
        string.setSpan(new AbsoluteSizeSpan(DimenUtils.dpToPx(getContext(),35)),1,amount.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new StyleSpan(Typeface.BOLD),1,amount.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountText.setText(string);
    }

    @Override
    public void showItems(List<ItemModule> items) {
        if (getView()==null || getActivity()==null){
            return;
        }
        FrameLayout channelContainer = (FrameLayout) getView().findViewById(R.id.pay_channel_container);

        //支付方式构建管理类
        payChannelManager = new PayChannelManager(getActivity(),this,presenter.getExtras());

        View channelView = payChannelManager.createView(items);
        // Every channel the user picks is handed to the presenter as a string value.
        payChannelManager.setCallback(new CashierContract.StringCallback() {
            @Override
            public void onValueReceived(String value) {
                presenter.onChannelSelected(value);
            }
        });

        // The built channel view is added to the container; views added earlier are not removed
        // here.
        channelContainer.addView(channelView);
    }

    @Override
    public void showSelectedCard(String card) {
        // This relies on showItems having created payChannelManager first, and so does
        // setChannelsClickable.
        payChannelManager.showCard(card);
    }

    @Override
    public void showButtonText(String text) {
        confirmButton.setText(text);
    }

    @Override
    public void showOrderInfo(String info) {
        orderNumText.setText(info);
    }

    @Override
    public void showCountdown(long limit) {
        // Zero or negative time means the order has already expired, so the text is set once and
        // no timer starts.
        if(limit<=0){
            countdownText.setText(getString(R.string.order_invalid));
            return;
        }
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        // The extra 200 ms keeps the first tick from rounding down a second. For example, a limit
        // of 60000 gives a first tick near 60200 ms, which shows 01:00 instead of 00:59.
        countDownTimer = new OrderCountDownTimer(limit+200,1000);
        countDownTimer.start();
    }

    @Override
    public void openQuickPay(Bundle bundle) {
        Intent intent = new Intent(getContext(), BindCardActivity.class);
        intent.putExtras(bundle);
        // Both card-binding screens get the same entry type, 101.
        intent.putExtra("tran_in_type",101);
        // Request code 100 sends the bound card back through the card-selection case in
        // onActivityResult.
        startActivityForResult(intent,100);
    }

    @Override
    public void openWithholdPay(Bundle bundle) {
        Intent intent = new Intent(getContext(), BindAgentpayCardActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("tran_in_type",101);
        startActivityForResult(intent,102);
    }

    @Override
    public void openBalancePay(BalPayBean bean) {
        Intent intent = new Intent(getContext(), BalPayActivity.class);
        intent.putExtra("tran_in_params_bean",bean);
        startActivityForResult(intent,100);
    }

    @Override
    public void showTip(String tip) {
        // The positive button has an empty handler, so tapping it only closes the dialog.
        new AlertDialog.Builder(getContext()).setMessage(tip).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public void setChannelsClickable(boolean clickable) {
        payChannelManager.setClickable(clickable);
    }


    /**
     * An inner class, so it can reach the fragment's views, its strings and its presenter; each
     * tick and the finish check that the fragment is still attached.
     */
    class OrderCountDownTimer extends CountDownTimer{
        public OrderCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once the fragment has left its activity, getString would fail, so the timer stops
            // itself instead of updating the text.
            if(getActivity()==null){
                cancel();
                return;
            }
            // Minutes and seconds, with whole hours counted into the minutes and no time zone. For
            // example, 3725000 ms shows as 62:05.
            long seconds = millisUntilFinished / 1000;
            countdownText.setText(getString(R.string.remain_time,
                    String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60)));
        }

        @Override
        public void onFinish() {
            // If the fragment is detached when time runs out, the presenter is not told the order
            // is invalid.
            if(getActivity()==null){
                cancel();
                return;
            }
            countdownText.setText(getString(R.string.order_invalid));
            // Once time runs out, the presenter is told through onOrderInvalid after the text shows
            // the order as invalid.
            presenter.onOrderInvalid();
        }
    }
}
