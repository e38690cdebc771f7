package cn.com.elsatro.cashiersdk.ui.paycard.list;

import cn.com.elsatro.cashiersdk.ActionCallback;
import cn.com.elsatro.cashiersdk.ValueCallback;
import cn.com.elsatro.cashiersdk.data.entity.OrderInfo;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;

import java.util.List;

import org.json.JSONObject;

/**
 * Pairs the card-list screen with its presenter. The view gets the presenter through setPresenter,
 * and the presenter's start begins the first load.
 */
public interface PayCardListContract {

    interface Presenter extends ActionCallback {
        void setOrderInfo(OrderInfo order);

        void bindCard();

        void reloadCards();
    }

    interface View extends ValueCallback<PayCardListContract.Presenter> {

        void navigateToChannelBind(JSONObject data);

        void navigateToBindCard();

        void showToast(String message);

        void showLoading(boolean isLoading);

        void showCards(List<PayCard> cards);
    }
}
