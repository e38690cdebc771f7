/*
 * Loads the order's pay cards into the view and decides how a new card gets bound. Each request
 * turns the loading dialog on first and off again in both its success and error callbacks, and
 * errors are passed to showToast. bindCard asks the repository which bind path the order uses,
 * then sends the view either to the platform bind screen or to the channel web page, based on the
 * "apiBindType" value.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.list;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.elsatro.cashiersdk.data.entity.OrderInfo;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.data.repository.ApiCallbacks;
import cn.com.elsatro.cashiersdk.data.repository.CardRepository;
import cn.com.elsatro.cashiersdk.data.repository.PayCardRepository;

import java.util.List;

import org.json.JSONObject;

/**
 * setOrderInfo must be called with a non-null order before start or reloadCards, since
 * fetchCards reads its preOrderNo.
 */
public class PayCardListPresenter implements PayCardListContract.Presenter {

    /**
     * Registers with the view right away, so the view holds its presenter before setOrderInfo and
     * start are called.
     */
    public PayCardListPresenter(@NonNull PayCardListContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    PayCardListContract.View view;
    OrderInfo orderInfo;

    @Override
    public void setOrderInfo(OrderInfo order) {
        this.orderInfo = order;
    }

    @Override
    public void start() {
        fetchCards(true);
    }

    @Override
    public void bindCard() {
        // With no order or an empty preOrderNo, the method returns without a loading dialog or a
        // message.
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.preOrderNo)) return;
        String preOrderNo = orderInfo.preOrderNo;
        view.showLoading(true);
        PayCardRepository.getInstance().queryBindChannel(preOrderNo, new ApiCallbacks.JsonKeyHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                view.showLoading(false);
                // The value must match an enum name exactly, case included. An empty value and an
                // unknown value each show a toast and nothing else. For CHANNEL, the whole reply
                // goes to the channel screen.
                String bindType = data.optString("apiBindType");
                if (TextUtils.isEmpty(bindType)) {
                    view.showToast("绑卡类型为空！");
                    return;
                } else if (TextUtils.equals(bindType, BindType.PLATFORM.name())) {
                    view.navigateToBindCard();
                } else if (TextUtils.equals(bindType, BindType.CHANNEL.name())) {
                    view.navigateToChannelBind(data);
                } else {
                    view.showToast("未知绑卡类型：" + bindType);
                }
            }

            @Override
            public void onError(String message) {
                view.showLoading(false);
                view.showToast(message);
            }
        });
    }

    @Override
    public void reloadCards() {
        // Passes true, the same as start, and is what the view calls after a bind screen returns
        // RESULT_OK.
        fetchCards(true);
    }

    /**
     * forceRefresh is passed to the repository unchanged. The shown callers, start and
     * reloadCards, both pass true.
     */
    private void fetchCards(boolean forceRefresh) {
        String preOrderNo = orderInfo.preOrderNo;
        view.showLoading(true);
        PayCardRepository.getInstance().fetchPayCards(forceRefresh, preOrderNo, new CardRepository.PayCardsCallback() {
            @Override
            public void onPayCardsLoaded(List<PayCard> cards) {
                view.showLoading(false);

                view.showCards(cards);
            }

            @Override
            public void onError(String message) {
                view.showLoading(false);
                view.showToast(message);
            }
        });
    }
}
