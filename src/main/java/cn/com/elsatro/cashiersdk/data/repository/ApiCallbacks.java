/*
 * Declares the asynchronous calls to the payment server. Each call takes string inputs, usually
 * one params string, and reports back through a handler sub-interface. Every handler extends
 * ErrorCallback, so each call pairs its result method with onError(String). Most handlers receive
 * a JSONObject through onSuccess. StringHandler and StringResultHandler receive text,
 * EmptyHandler, VoidHandler and ActionHandler only signal completion, and MultiResultHandler has
 * four callbacks. Some handler types serve more than one call, such as JsonAnswerHandler,
 * JsonQueryHandler and JsonLoginHandler.
 */
package cn.com.elsatro.cashiersdk.data.repository;

import org.json.JSONObject;

/**
 * The payment server's calls, one method a route. Each reply goes to a typed handler, which can
 * also receive onError.
 */
@SuppressWarnings("unused")
public interface ApiCallbacks {
    /**
     * Many handlers share the onSuccess(JSONObject) signature. Distinct types keep each call tied
     * to its own handler kind.
     */
    interface JsonPayHandler extends ErrorCallback {
        void onSuccess(JSONObject object);
    }
    interface JsonAnswerHandler extends ErrorCallback {
        void onSuccess(JSONObject object);
    }
    interface JsonDataHandler extends ErrorCallback {
        void onSuccess(JSONObject object);
    }
    /**
     * Delivers plain text through onMessage rather than JSON. StringResultHandler has the same
     * shape under a separate type.
     */
    interface StringHandler extends ErrorCallback {
        void onMessage(String info);
    }
    interface EmptyHandler extends ErrorCallback {
        void onComplete();
    }
    /**
     * The only handler with more than one method besides onError: a start signal, then a JSON
     * success, a message or a failure string.
     */
    interface MultiResultHandler extends ErrorCallback {
        void onStart();
        void onSuccess(JSONObject object);
        void onMessage(String message);
        void onFailure(String failure);
    }
    interface JsonQueryHandler extends ErrorCallback {
        void onSuccess(JSONObject object);
    }
    interface JsonEventHandler extends ErrorCallback {
        void onSuccess(JSONObject object);
    }
    interface JsonMenuHandler extends ErrorCallback {
        void onSuccess(JSONObject object);
    }
    interface JsonLoginHandler extends ErrorCallback{
        void onSuccess(JSONObject object);
    }
    interface JsonPayloadHandler extends ErrorCallback{
        void onSuccess(JSONObject object);
    }
    interface JsonKeyHandler extends ErrorCallback{
        void onSuccess(JSONObject object);
    }
    /**
     * Same shape as EmptyHandler and ActionHandler; only the type differs, so one cannot be passed
     * where another is expected.
     */
    interface VoidHandler extends ErrorCallback{
        void onComplete();
    }
    interface JsonFormHandler extends ErrorCallback{
        void onSuccess(JSONObject object);
    }
    interface JsonResultHandler extends ErrorCallback{
        void onSuccess(JSONObject object);
    }
    interface StringResultHandler extends ErrorCallback{
        void onMessage(String message);
    }
    interface JsonOrderHandler extends ErrorCallback{
        void onSuccess(JSONObject object);
    }
    interface JsonNoticeHandler extends ErrorCallback{
        void onSuccess(JSONObject object);
    }
    interface ActionHandler extends ErrorCallback {
        void onComplete();
    }
    interface JsonRefreshHandler extends ErrorCallback{
        void onSuccess(JSONObject object);
    }

    void confirmBindMsg(String params, JsonPayloadHandler handler);
    void requestBindMsg(String params, JsonLoginHandler handler);
    void sendBindCard(String params, JsonFormHandler handler);
    void sendPayOrder(String params, JsonNoticeHandler handler);
    void queryBindChannel(String orderNo, JsonKeyHandler handler);
    void applyAgentPayBind(String params, JsonAnswerHandler handler);
    void queryBindCards(String cardType, JsonQueryHandler handler);
    void ensureAgentPayBind(String params, JsonAnswerHandler handler);

    /**
     * These two take two values. EmptyHandler delivers no payload, while JsonEventHandler delivers
     * JSON.
     */
    void unbindCardByNum(String memberId, String cardNum, EmptyHandler handler);

    void modifyPayPassword(String authCode, String payPwd, JsonEventHandler handler);

    void queryQuickCards(String orderNo, JsonQueryHandler handler);
    void sendQuickPayOrder(String params, JsonLoginHandler handler);
    void queryBankSites(String params, JsonOrderHandler handler);
    /**
     * Takes no input, unlike every other call.
     */
    void queryBankTypes(JsonPayHandler handler);
    void querySupportBanks(String params, JsonResultHandler handler);
    /**
     * Takes a phone number rather than a params string, while verifyPasswordAuthCode and
     * modifyPayPassword each take an authCode string.
     */
    void sendPasswordAuthCode(String phoneNo, JsonDataHandler handler);
    void submitQuickPay(String params, JsonRefreshHandler handler);

    /**
     * The only call that uses MultiResultHandler, so it can report a start as well as several
     * kinds of outcome.
     */
    void agentPay(String params, MultiResultHandler handler);
    void fetchPreOrder(String orderNo, JsonMenuHandler handler);
    void verifyPasswordAuthCode(String authCode, StringHandler handler);
    void requestSdkAuth(String params, StringResultHandler handler);
    /**
     * Needs only a card id, whereas unbindCardByNum needs a member id and a card number; both
     * handlers only signal completion.
     */
    void unbindCardById(String cardId, VoidHandler handler);
    void uploadToken(String token, ActionHandler handler);
}
