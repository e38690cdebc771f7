/*
 * Turns each card, pay and password operation into one HTTP call and maps the reply to its
 * handler. Each method builds a fresh CashierContext and picks get, post or postJson. It adds
 * CashierInterface's current headers (requestSdkAuth adds none), appends a path to the base URL,
 * attaches the caller's params string, and executes with a ResultListener that checks statusCode.
 * Handlers differ in what success delivers: the whole reply object, a single string, or just a
 * completion signal. The only state shared across calls is lastSubmitTime, which throttles
 * agentPay; everything else is built anew per request.
 */
package cn.com.elsatro.cashiersdk.data.repository;

import android.text.TextUtils;
import android.util.Log;

import cn.com.elsatro.cashiersdk.CashierInterface;
import cn.com.elsatro.cashiersdk.config.AppConfig;
import cn.com.elsatro.cashiersdk.http.CashierContext;
import cn.com.elsatro.cashiersdk.listener.ResultListener;
import cn.com.elsatro.cashiersdk.request.GetRequest;
import cn.com.elsatro.cashiersdk.request.ParamsRequest;
import cn.com.elsatro.cashiersdk.util.JsonUtils;
import cn.com.elsatro.cashiersdk.util.Logger;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each ApiCallbacks request to a path under AppConfig's base URL and maps the reply. A reply
 * counts as success only when its statusCode is "R000"; submitQuickPay also accepts "R024".
 * Anything else, including an absent statusCode, goes to the handler's error path. Transport
 * failures pass the listener's message through unchanged and drop the numeric code.
 */
@NBSInstrumented
public class PayRemoteSource implements ApiCallbacks {

    /**
     * Created lazily by getInstance and then reused by PayCardRepository.getInstance() as its
     * default remote source.
     */
    private static PayRemoteSource instance = null;

    private PayRemoteSource() {
    }

    public static PayRemoteSource getInstance() {
        if (instance == null) {
            instance = new PayRemoteSource();
        }
        return instance;
    }

    /**
     * Time in milliseconds of the last agentPay call that passed the two-second check.
     * Because it starts at 0, the first call always gets through.
     */
    private long lastSubmitTime = 0;

    /**
     * Sends no headers, unlike the other requests. On success only the reply's "token" value
     * reaches the handler, and that is "" when the key is absent.
     */
    @Override
    public void requestSdkAuth(String params, final StringResultHandler handler) {
        CashierContext context = new CashierContext();
        context.post().url(AppConfig.INSTANCE.getBaseUrl() + "3001").params(params).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                // optString returns "" for a missing statusCode, which fails the isEmpty test and
                // falls through to the error branch.
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    String token = object.optString("token");
                    handler.onMessage(token);
                } else {
                    // Example: statusCode "R001" with statusDesc "bad" gives "R001:bad"; a reply
                    // lacking both keys gives just ":".
                    handler.onError(statusCode + ":" + object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    /**
     * orderNo is concatenated after "3002/" as a path segment exactly as given. Nothing here
     * escapes it.
     */
    @Override
    public void fetchPreOrder(String orderNo, final JsonMenuHandler handler) {
        CashierContext cashierContext = new CashierContext();
        // Headers are read from CashierInterface on every call, so a change to them applies from
        // the next request on.
        cashierContext.get().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "3002" + "/" + orderNo).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    // The whole reply, statusCode included, goes to the handler, which must pull
                    // any fields it needs out of it.
                    handler.onSuccess(object);
                } else {
                    handler.onError(statusCode + ":" + object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }


    @Override
    public void sendPayOrder(String payParam, final JsonNoticeHandler handler) {
        CashierContext context = new CashierContext();
        // payParam is handed to params as the caller built it; nothing here adds to or checks it.
        context.post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "3003").params(payParam).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(statusCode + ":" + object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void uploadToken(String token, final ActionHandler handler) {
        // Builds a JSON body of the form {"token": token}. Together with postJson, this is the
        // only request here that uses the JSON-body builder.
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putSafely(jsonObject, "token", token);
        String params = NBSJSONObjectInstrumentation.toString(jsonObject);
        CashierContext context = new CashierContext();
        context.postJson().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "3011").params(params).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    // Success reports completion only; nothing from the reply is passed on.
                    handler.onComplete();
                } else {
                    handler.onError(statusCode + ":" + object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void sendQuickPayOrder(String payParam, final JsonLoginHandler handler) {
        CashierContext context = new CashierContext();
        // Same flow as sendPayOrder, but on path 3010 with a JsonLoginHandler.
        context.post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "3010").params(payParam).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(statusCode + ":" + object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void sendBindCard(String payParam, final JsonFormHandler handler) {
        CashierContext context = new CashierContext();
        // Same flow as sendPayOrder, but on path 3009 with a JsonFormHandler.
        context.post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "3009").params(payParam).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(statusCode + ":" + object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    /**
     * Uses the same 3011 path as uploadToken, but sends payParam as a form post rather than a
     * JSON body.
     */
    @Override
    public void submitQuickPay(String payParam, final JsonRefreshHandler handler) {
        CashierContext context = new CashierContext();
        context.post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "3011").params(payParam).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                // R000 and R024 both reach onSuccess the same way, so a handler that must tell
                // them apart has to read statusCode from the object.
                if (!TextUtils.isEmpty(statusCode) && (TextUtils.equals("R000", statusCode)||TextUtils.equals("R024", statusCode))) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(statusCode + ":" + object.optString("statusDesc"));
                }
            }


            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void queryBindChannel(String orderNo, final JsonKeyHandler handler) {
        CashierContext context = new CashierContext();
        // orderNo becomes the last path segment after "3012/". The reply object goes to the
        // handler whole; PayCardRepository.fetchApiId reads "apiId" from it.
        context.get().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "3012"+"/"+orderNo).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(statusCode + ":" + object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void queryQuickCards(String orderNo, final JsonQueryHandler handler) {
        CashierContext context = new CashierContext();
        // orderNo becomes the last path segment after "3013/". PayCardRepository.fetchPayCards
        // reads the "quickInfos" array from this reply.
        context.get().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "3013"+"/"+orderNo).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(statusCode + ":" + object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void queryBindCards(String cardType, final JsonQueryHandler handler) {
        CashierContext context = new CashierContext();
        // cardType becomes the last path segment after "v2/30141/".
        context.get().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/30141"+"/"+cardType).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    // From here through modifyPayPassword, errors carry statusDesc alone without
                    // the code prefix, so a reply with no statusDesc produces onError("").
                    handler.onError(object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    /**
     * Both arguments become path segments in this order: ".../v2/30151/{memberId}/{cardNum}".
     * Success carries no payload, only onComplete.
     */
    @Override
    public void unbindCardByNum(String memberId,String cardNum, final EmptyHandler handler) {
        CashierContext context = new CashierContext();
        context.get().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/30151" + "/" + memberId +"/" + cardNum).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onComplete();
                } else {
                    handler.onError(object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void queryBankTypes(final JsonPayHandler handler) {
        CashierContext cashierContext = new CashierContext();
        // The URL has no arguments; the same GET goes out on every call.
        String url = AppConfig.INSTANCE.getBaseUrl() + "v2/3019";
        GetRequest getRequest = cashierContext.get().headers(CashierInterface.getInstance().getHeaders()).url(url);
        // Logs the full request URL at info level before the request runs.
        Log.i("paydemo", "url " + url);
        getRequest.execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void queryBankSites(String params, final JsonOrderHandler handler) {
        CashierContext context = new CashierContext();
        // params is posted unchanged to v2/3020; the reply goes to the handler whole on R000.
        context.post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/3020").params(params).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void applyAgentPayBind(String params, final JsonAnswerHandler handler) {
        CashierContext context = new CashierContext();
        // applyAgentPayBind and ensureAgentPayBind share a handler type and reply handling and
        // differ only in path: v2/3016 here, v2/3017 below.
        context.post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/3016").params(params).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void ensureAgentPayBind(String params, final JsonAnswerHandler handler) {
        CashierContext context = new CashierContext();
        // The follow-up to applyAgentPayBind's request, posted to v2/3017 with the caller's params
        // unchanged.
        context.post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/3017").params(params).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    /**
     * cardId is placed in the URL path, not in a header or the body. Success calls onComplete with
     * no reply data.
     */
    @Override
    public void unbindCardById(String cardId, final VoidHandler handler) {
        CashierContext context = new CashierContext();
        context.get().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/3018" + "/" + cardId).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onComplete();
                } else {
                    handler.onError(object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void agentPay(String params, final MultiResultHandler handler) {
        // Reject submissions repeated within two seconds
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a call at 10000 ms passes and is recorded; one at 11500 ms is rejected (1500 <
        // 2000); one at 12000 ms passes, since 2000 is not below 2000.
        if ((currentTimeMillis - lastSubmitTime) < 2000) {
            // A rejected call gets onFailure, not onError, and never gets onStart or any network
            // request.
            handler.onFailure("操作过快");
            return;
        }
        // Recorded before the request is sent, so even a call that fails blocks retries for the
        // next two seconds.
        lastSubmitTime = currentTimeMillis;
        // onStart fires only on calls that passed the check, before the request is built.
        handler.onStart();
        CashierContext context = new CashierContext();
        context.post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/3021").params(params).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R999", statusCode)) {
                    handler.onMessage(object.optString("statusDesc"));
                }else if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R016", statusCode)) {
                    handler.onMessage(object.optString("statusDesc"));
                } else {
                    // Every other code, including a missing statusCode, goes to onError with
                    // statusDesc only.
                    handler.onError(object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void sendPasswordAuthCode(String phoneNo, final JsonDataHandler handler) {
        CashierContext context = new CashierContext();
        // phoneNo becomes the last path segment after "v2/3023/"; no body is sent.
        context.get().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/3023"+"/"+phoneNo).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    /**
     * Sends {"phoneVerifyNo": authCode}. On success the handler gets back the same authCode, not
     * anything from the reply.
     */
    @Override
    public void verifyPasswordAuthCode(final String authCode, final StringHandler handler) {

        JSONObject jsonObject = new JSONObject();
        try {
            // With a literal key and a String value, put does not throw here; a null authCode
            // leaves the key out, so the body is "{}".
            jsonObject.put("phoneVerifyNo", authCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = NBSJSONObjectInstrumentation.toString(jsonObject);
        CashierContext context = new CashierContext();
        context.post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/3024").params(params).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onMessage(authCode);
                } else {
                    handler.onError(object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void modifyPayPassword(String authCode,String payPwd, final JsonEventHandler handler) {

        // Key names differ from the parameter names: authCode is sent as "phoneVerifyNo" and payPwd
        // as "payPassword".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneVerifyNo", authCode);
            jsonObject.put("payPassword", payPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = NBSJSONObjectInstrumentation.toString(jsonObject);
        CashierContext context = new CashierContext();
        // Posts the two-key JSON text to v2/3022 through post, not postJson.
        context.post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/3022").params(params).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void requestBindMsg(String param, final JsonLoginHandler handler) {
        // The request is fully built before the raw param string is logged at debug level, and
        // only then executed.
        ParamsRequest paramsRequest = new CashierContext().post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/3025").params(param);
        Logger.debug("Nora", "getBindMsgCode request--->" + param);
        paramsRequest.execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    // From here to the end, errors go back to carrying the "statusCode:statusDesc"
                    // form, unlike the v2 requests above.
                    handler.onError(statusCode + ":" + object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void confirmBindMsg(String params,final JsonPayloadHandler handler) {
        // Pairs with requestBindMsg: the same build, log and execute order, posted to v2/3026.
        ParamsRequest paramsRequest = new CashierContext().post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/3026").params(params);
        Logger.debug("Nora", "confirmBindMsg request--->" + params);
        paramsRequest.execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(statusCode + ":" + object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

    @Override
    public void querySupportBanks(String params, final JsonResultHandler handler) {
        CashierContext context = new CashierContext();
        // params is posted unchanged to v2/3027, and the whole reply reaches the handler on R000.
        context.post().headers(CashierInterface.getInstance().getHeaders()).url(AppConfig.INSTANCE.getBaseUrl() + "v2/3027").params(params).execute(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                String statusCode = object.optString("statusCode");
                if (!TextUtils.isEmpty(statusCode) && TextUtils.equals("R000", statusCode)) {
                    handler.onSuccess(object);
                } else {
                    handler.onError(statusCode + ":" + object.optString("statusDesc"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                handler.onError(s);
            }
        });
    }

}
