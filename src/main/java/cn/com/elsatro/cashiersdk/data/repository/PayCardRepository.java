/*
 * Serves as the ApiCallbacks entry point for card operations: every ApiCallbacks method is
 * forwarded unchanged to one remote source, and two cached lookups sit on top. fetchApiId and
 * fetchPayCards keep their last loaded result in the apiId and payCards fields and answer from
 * those until forceRefresh is set. On a miss they go through queryBindChannel and queryQuickCards,
 * which only forward. One process-wide instance holds both caches for every caller of getInstance.
 * Neither cache is keyed by the params argument, so a value loaded for one order number is
 * returned for another.
 */
package cn.com.elsatro.cashiersdk.data.repository;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.util.JsonUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayCardRepository implements ApiCallbacks,CardRepository {

    /**
     * Lazily created on the first getInstance call and kept for the life of the process, along
     * with its cached apiId and payCards.
     */
    private static PayCardRepository instance = null;

    private final ApiCallbacks remoteSource;
    Gson gson;

    private PayCardRepository(@NonNull ApiCallbacks remoteSource) {
        this.remoteSource = remoteSource;
        // Starts as an empty list rather than null, so the size check in fetchPayCards works
        // before anything has been loaded.
        payCards = new ArrayList<>();
        gson = new Gson();
    }

    public static PayCardRepository getInstance() {
        return getInstance(PayRemoteSource.getInstance());
    }

    /**
     * The remoteSource argument only matters on the very first call; later calls return the
     * existing instance with its original source, whatever is passed.
     */
    public static PayCardRepository getInstance(ApiCallbacks remoteSource) {
        if (instance == null) {
            instance = new PayCardRepository(remoteSource);
        }
        return instance;
    }

    @Override
    public void requestSdkAuth(String params, StringResultHandler handler) {
        remoteSource.requestSdkAuth(params,handler);
    }

    @Override
    public void fetchPreOrder(String orderNo, JsonMenuHandler handler) {
        remoteSource.fetchPreOrder(orderNo,handler);
    }

    @Override
    public void sendPayOrder(String payParam, JsonNoticeHandler handler) {
        remoteSource.sendPayOrder(payParam,handler);

    }

    @Override
    public void uploadToken(String token, ActionHandler handler) {
        remoteSource.uploadToken(token,handler);
    }
    @Override
    public void sendQuickPayOrder(String payParam, JsonLoginHandler handler) {
        remoteSource.sendQuickPayOrder(payParam,handler);
    }

    @Override
    public void sendBindCard(String payParam, JsonFormHandler handler) {
        remoteSource.sendBindCard(payParam,handler);
    }

    @Override
    public void submitQuickPay(String payParam, JsonRefreshHandler handler) {
        remoteSource.submitQuickPay(payParam,handler);
    }


    @Override
    public void queryBindChannel(String orderNo, JsonKeyHandler handler) {
        remoteSource.queryBindChannel(orderNo,handler);
    }

    @Override
    public void queryQuickCards(String orderNo, JsonQueryHandler handler) {
        remoteSource.queryQuickCards(orderNo,handler);

    }

    /**
     * Gets api id.
     */
    public void fetchApiId(boolean forceRefresh,String params, final ApiIdCallback callback) {
        // A cached apiId is answered at once unless refresh is forced. optString yields "" for a
        // missing "apiId" key, so a reply without one leaves the cache empty and the next call
        // queries again.
        if (!forceRefresh && !TextUtils.isEmpty(apiId)) {
            callback.onApiIdLoaded(apiId);
            return;
        }

        // On a miss, params is passed as the order number, which the remote source appends as the
        // last URL path segment.
        queryBindChannel(params, new JsonKeyHandler() {
            @Override
            public void onSuccess(JSONObject object) {
                // The field is written before the callback runs, so code reached from the callback
                // already sees the new value.
                apiId = object.optString("apiId");
                callback.onApiIdLoaded(apiId);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });


    }

    String apiId;

    /**
     * Gets pay cards.
     */
    public void fetchPayCards(boolean forceRefresh, String params,final PayCardsCallback callback) {

        // Example: after a load that returned three cards, later calls without forceRefresh get
        // those three at once. A load that returned no cards never fills the cache, so every such
        // call refetches.
        if (!forceRefresh && payCards.size() != 0) {
            // The cached list object itself is handed out, so a caller that changes it changes
            // what later calls receive.
            callback.onPayCardsLoaded(payCards);
            return;
        }

        queryQuickCards(params, new JsonQueryHandler() {
            @Override
            public void onSuccess(JSONObject object) {
                // optString turns the "quickInfos" array into its JSON text, which
                // JsonUtils.parseList then reads back as a list.
                String array = object.optString("quickInfos");
                // The anonymous TypeToken subclass keeps the generic List<PayCard> type available
                // at run time for the parser.
                Type type = new TypeToken<List<PayCard>>() {
                }.getType();
                // Replaces the whole cache, also on a forced refresh, before the callback sees the
                // result.
                payCards = JsonUtils.parseList(array, type);
                callback.onPayCardsLoaded(payCards);
            }

            @Override
            public void onError(String message) {
                // A failed load leaves the previously cached cards in place.
                callback.onError(message);

            }
        });

    }
    List<PayCard> payCards;
    @Override
    public void queryBindCards(String cardType, JsonQueryHandler handler) {
        remoteSource.queryBindCards(cardType,handler);
    }

    @Override
    public void unbindCardByNum(String memberId, String cardNum, EmptyHandler handler) {
        remoteSource.unbindCardByNum(memberId, cardNum, handler);
    }

    @Override
    public void queryBankTypes(JsonPayHandler handler) {
        remoteSource.queryBankTypes(handler);
    }

    @Override
    public void queryBankSites(String params, JsonOrderHandler handler) {
        remoteSource.queryBankSites(params, handler);
    }

    @Override
    public void applyAgentPayBind(String params, JsonAnswerHandler handler) {
        remoteSource.applyAgentPayBind(params, handler);
    }

    @Override
    public void ensureAgentPayBind(String params, JsonAnswerHandler handler) {
        remoteSource.ensureAgentPayBind(params, handler);
    }

    @Override
    public void unbindCardById(String cardId, VoidHandler handler) {

        remoteSource.unbindCardById(cardId, handler);
    }

    @Override
    public void agentPay(String params, MultiResultHandler handler) {
        remoteSource.agentPay(params, handler);
    }

    @Override
    public void sendPasswordAuthCode(String phoneNo, JsonDataHandler handler) {
        remoteSource.sendPasswordAuthCode(phoneNo, handler);
    }

    @Override
    public void verifyPasswordAuthCode(String authCode, StringHandler handler) {
        remoteSource.verifyPasswordAuthCode(authCode, handler);
    }

    @Override
    public void modifyPayPassword(String authCode, String payPwd, JsonEventHandler handler) {
        remoteSource.modifyPayPassword(authCode, payPwd, handler);
    }

    @Override
    public void requestBindMsg(String param, JsonLoginHandler handler) {
        remoteSource.requestBindMsg(param, handler);
    }

    @Override
    public void confirmBindMsg(String params, JsonPayloadHandler handler) {
        remoteSource.confirmBindMsg(params, handler);
    }

    @Override
    public void querySupportBanks(String params, JsonResultHandler handler) {
        remoteSource.querySupportBanks(params, handler);
    }
}
