/*
 * Declares the callbacks for loading pay cards and an api id, each adding one result method to
 * ErrorCallback's error path.
 */
package cn.com.elsatro.cashiersdk.data.repository;

import cn.com.elsatro.cashiersdk.data.entity.PayCard;

import java.util.List;

public interface CardRepository {
    interface PayCardsCallback extends ErrorCallback {
        void onPayCardsLoaded(List<PayCard> payCards);
    }
    interface ApiIdCallback extends ErrorCallback {
        void onApiIdLoaded(String apiId);
    }
}
