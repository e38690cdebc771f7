/*
 * Declares the contract between a cashier presenter and its view. The view reports user actions
 * such as card or channel selection, confirmation and finishing to the presenter. The presenter
 * drives what the view shows, from amount, items and tips to loading state, countdown and the
 * quick, balance or withhold payment screens.
 */
package cn.com.elsatro.cashiersdk.ui;

import android.os.Bundle;

import cn.com.elsatro.cashiersdk.ActionCallback;
import cn.com.elsatro.cashiersdk.ValueCallback;
import cn.com.elsatro.cashiersdk.data.entity.BalPayBean;
import cn.com.elsatro.cashiersdk.data.entity.ItemModule;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;

import java.util.List;

public class CashierContract {

    interface CashierPresenter extends ActionCallback {

        void finishWithResult(String result);

        Bundle getExtras();

        void onCardSelected(PayCard payCard);

        void onChannelSelected(String channel);

        void onConfirm();

        void onOrderInvalid();

        void onFinish();

        void reloadCashierInfo();
    }

    interface CashierView extends ValueCallback<CashierPresenter> {


        void showAmount(String amount);

        void showButtonText(String text);

        void openQuickPay(Bundle args);

        void openBalancePay(BalPayBean bean);

        void showItems(List<ItemModule> items);

        void showTip(String tip);

        void showOrderInfo(String info);

        void showCountdown(long remainTime);

        void setChannelsClickable(boolean clickable);

        void setButtonEnabled(boolean enabled);

        void showLoading(boolean show);


        void openWithholdPay(Bundle args);

        void showSelectedCard(String card);
    }

    /**
     * Single-method callback for handing back one string value.
     */
    public interface StringCallback {
        void onValueReceived(String value);
    }

}
