package cn.com.elsatro.cashiersdk.data.repository;

import org.json.JSONObject;

/**
 * Contract that binds an api name or path to a typed handler. Every handler can also receive
 * onError.
 */
@SuppressWarnings("unused")
public interface ApiCallbacks {
    /**
     * Many handlers share the onSuccess(JSONObject) signature. Distinct types keep each register
     * method tied to its own handler kind.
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
    interface StringHandler extends ErrorCallback {
        void onMessage(String info);
    }
    interface EmptyHandler extends ErrorCallback {
        void onComplete();
    }
    /**
     * This is the only handler that adds start, message and failure callbacks on top of onError.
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

    void registerPayload(String api, JsonPayloadHandler handler);
    /**
     * An unregister call takes the same api and handler pair as the matching register call.
     */
    void unregisterLogin(String api, JsonLoginHandler handler);
    void registerForm(String api, JsonFormHandler handler);
    void registerNotice(String api, JsonNoticeHandler handler);
    void registerKey(String api, JsonKeyHandler handler);
    void registerAnswer(String api, JsonAnswerHandler handler);
    void unregisterQuery(String api, JsonQueryHandler handler);
    void unregisterAnswer(String api, JsonAnswerHandler handler);

    /**
     * These variants key a handler by both api and event. Empty delivers no payload, while Param
     * delivers JSON.
     */
    void registerWithEmpty(String api, String event, EmptyHandler handler);

    void registerWithParam(String api, String event, JsonEventHandler handler);

    void registerQuery(String api, JsonQueryHandler handler);
    void registerLogin(String api, JsonLoginHandler handler);
    void registerOrder(String api, JsonOrderHandler handler);
    /**
     * Takes no api, unlike every other registration method.
     */
    void registerDefault(JsonPayHandler handler);
    void registerJsonResult(String api, JsonResultHandler handler);
    void registerData(String api, JsonDataHandler handler);
    void registerRefresh(String api, JsonRefreshHandler handler);

    void registerMulti(String api, MultiResultHandler handler);
    void registerMenu(String api, JsonMenuHandler handler);
    void registerString(String path, StringHandler handler);
    void registerResult(String api, StringResultHandler handler);
    void registerVoid(String api, VoidHandler handler);
    void registerAction(String path, ActionHandler handler);
}
