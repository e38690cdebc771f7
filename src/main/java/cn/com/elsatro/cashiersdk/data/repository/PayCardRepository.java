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

/**
 * Forwards every ApiCallbacks call unchanged to remoteSource. Only fetchApiId and fetchPayCards
 * add state: they keep the last apiId and card list in memory and serve them until asked to
 * refresh.
 */
public class PayCardRepository implements ApiCallbacks,CardRepository {

    private static PayCardRepository instance = null;

    private final ApiCallbacks remoteSource;
    Gson gson;

    private PayCardRepository(@NonNull ApiCallbacks remoteSource) {
        this.remoteSource = remoteSource;
        payCards = new ArrayList<>();
        gson = new Gson();
    }

    public static PayCardRepository getInstance() {
        return getInstance(PayRemoteSource.getInstance());
    }

    /**
     * remoteSource matters only on the first call. Once the instance exists, later arguments are
     * ignored and the same repository is returned, still bound to the first source.
     */
    public static PayCardRepository getInstance(ApiCallbacks remoteSource) {
        if (instance == null) {
            instance = new PayCardRepository(remoteSource);
        }
        return instance;
    }

    @Override
    public void registerResult(String params, StringResultHandler handler) {
        remoteSource.registerResult(params,handler);
    }

    @Override
    public void registerMenu(String params, JsonMenuHandler handler) {
        remoteSource.registerMenu(params,handler);
    }

    @Override
    public void registerNotice(String payParam, JsonNoticeHandler handler) {
        remoteSource.registerNotice(payParam,handler);

    }

    @Override
    public void registerAction(String token, ActionHandler handler) {
        remoteSource.registerAction(token,handler);
    }
    @Override
    public void registerLogin(String payParam, JsonLoginHandler handler) {
        remoteSource.registerLogin(payParam,handler);
    }

    @Override
    public void registerForm(String payParam, JsonFormHandler handler) {
        remoteSource.registerForm(payParam,handler);
    }

    @Override
    public void registerRefresh(String payParam, JsonRefreshHandler handler) {
        remoteSource.registerRefresh(payParam,handler);
    }


    @Override
    public void registerKey(String payParam, JsonKeyHandler handler) {
        remoteSource.registerKey(payParam,handler);
    }

    @Override
    public void registerQuery(String payParam, JsonQueryHandler handler) {
        remoteSource.registerQuery(payParam,handler);

    }

    /**
     * Gets api id.
     */
    public void fetchApiId(boolean forceRefresh,String params, final ApiIdCallback callback) {
        // An empty apiId counts as not loaded. A reply without "apiId" is stored as "", so the
        // next call goes to the network again.
        if (!forceRefresh && !TextUtils.isEmpty(apiId)) {
            callback.onApiIdLoaded(apiId);
            return;
        }

        // On error the previously cached apiId is kept and is not cleared.
        registerKey(params, new JsonKeyHandler() {
            @Override
            public void onSuccess(JSONObject object) {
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

        // An empty list counts as not loaded, so if the server returns no cards, every call
        // fetches again.
        if (!forceRefresh && payCards.size() != 0) {
            // The callback receives the cached list itself rather than a copy, so changing it
            // changes what later callers get.
            callback.onPayCardsLoaded(payCards);
            return;
        }

        registerQuery(params, new JsonQueryHandler() {
            @Override
            public void onSuccess(JSONObject object) {
                String array = object.optString("quickInfos");
                Type type = new TypeToken<List<PayCard>>() {
                }.getType();
                // The parsed "quickInfos" array replaces the cache before the callback runs. On
                // error the old list stays.
                payCards = JsonUtils.parseList(array, type);
                callback.onPayCardsLoaded(payCards);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);

            }
        });

    }
    List<PayCard> payCards;
    @Override
    public void unregisterQuery(String param2, JsonQueryHandler handler) {
        remoteSource.unregisterQuery(param2,handler);
    }

    @Override
    public void registerWithEmpty(String orderId, String apiId, EmptyHandler handler) {
        remoteSource.registerWithEmpty(orderId, apiId, handler);
    }

    @Override
    public void registerDefault(JsonPayHandler handler) {
        remoteSource.registerDefault(handler);
    }

    @Override
    public void registerOrder(String params, JsonOrderHandler handler) {
        remoteSource.registerOrder(params, handler);
    }

    @Override
    public void registerAnswer(String params, JsonAnswerHandler handler) {
        remoteSource.registerAnswer(params, handler);
    }

    @Override
    public void unregisterAnswer(String params, JsonAnswerHandler handler) {
        remoteSource.unregisterAnswer(params, handler);
    }

    @Override
    public void registerVoid(String token, VoidHandler handler) {

        remoteSource.registerVoid(token, handler);
    }

    @Override
    public void registerMulti(String params, MultiResultHandler handler) {
        remoteSource.registerMulti(params, handler);
    }

    @Override
    public void registerData(String param, JsonDataHandler handler) {
        remoteSource.registerData(param, handler);
    }

    @Override
    public void registerString(String payParam, StringHandler handler) {
        remoteSource.registerString(payParam, handler);
    }

    @Override
    public void registerWithParam(String orderId, String payPwd, JsonEventHandler handler) {
        remoteSource.registerWithParam(orderId, payPwd, handler);
    }

    @Override
    public void unregisterLogin(String param, JsonLoginHandler handler) {
        remoteSource.unregisterLogin(param, handler);
    }

    @Override
    public void registerPayload(String params, JsonPayloadHandler handler) {
        remoteSource.registerPayload(params, handler);
    }

    @Override
    public void registerJsonResult(String params, JsonResultHandler handler) {
        remoteSource.registerJsonResult(params, handler);
    }
}
