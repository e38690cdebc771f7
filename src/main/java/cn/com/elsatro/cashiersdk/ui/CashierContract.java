package cn.com.elsatro.cashiersdk.ui;

import android.os.Bundle;

import cn.com.elsatro.cashiersdk.ActionCallback;
import cn.com.elsatro.cashiersdk.ValueCallback;
import cn.com.elsatro.cashiersdk.data.entity.BalPayBean;
import cn.com.elsatro.cashiersdk.data.entity.ItemModule;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;

import java.util.List;

/**
 * Holds the presenter and view interfaces for the cashier screen. Both are package-private, so
 * only this package can implement them.
 */
public class CashierContract {

    interface CashierPresenter extends ActionCallback {

        void onErrorMessage(String message);

        Bundle getExtras();

        void onCardSelected(PayCard payCard);

        void onCardTypeChanged(String cardType);

        void onRefreshCards();

        void onCardAdded();

        void onCardRemoved();

        void onUnbindSuccess();
    }

    /**
     * The view receives its presenter through the ValueCallback<CashierPresenter> callback.
     */
    interface CashierView extends ValueCallback<CashierPresenter> {


        void showMessage(String message);

        void showTitle(String message);

        void showArguments(Bundle args);

        void showBalance(BalPayBean bp);

        void showItems(List<ItemModule> items);

        void showTip(String tip);

        void showHint(String hint);

        void showCountdown(long remainTime);

        void setRefreshing(boolean refreshing);

        void setButtonEnabled(boolean enabled);

        void showLoading(boolean show);


        void restoreState(Bundle savedInstanceState);

        void showError(String error);
    }

    /**
     * Public single-value callback that delivers one string.
     */
    public interface StringCallback {
        void onValueReceived(String passcode);
    }

}
