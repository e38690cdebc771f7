package cn.com.elsatro.cashiersdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.data.repository.ApiCallbacks;
import cn.com.elsatro.cashiersdk.data.repository.CardRepository;
import cn.com.elsatro.cashiersdk.data.repository.PayCardRepository;
import cn.com.elsatro.cashiersdk.data.repository.PayRemoteSource;
import cn.com.elsatro.cashiersdk.ui.CashierActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules the payment jobs rest on. The server's part is played by fixed replies, so that codes
 * the server stand-in never gives (R024, R999, HTTP errors) can be answered too.
 */
public class PayRulesTest extends StubServerTest {

    private HttpServer replies;
    /**
     * Volatile because the server's handler thread reads it while the test thread changes it
     * between calls.
     */
    private volatile String reply;
    /**
     * Synchronized because the handler thread appends paths while the test thread reads the list.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void answerWithFixedReplies() throws IOException {
        server.stop();
        replies = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
        replies.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            String answer = reply;
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body, so writing the empty array adds
            // nothing.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, answer == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        replies.start();
        CashierInterface.sActivity = hostActivity();
    }

    @After
    public void stopReplies() {
        replies.stop(0);
    }

    /** Writes down what a handler is told, one entry a call. */
    static class Outcome implements ApiCallbacks.JsonRefreshHandler, ApiCallbacks.JsonLoginHandler,
            ApiCallbacks.JsonQueryHandler, ApiCallbacks.MultiResultHandler, CardRepository.ApiIdCallback,
            CardRepository.PayCardsCallback {
        final List<String> seen = new ArrayList<>();

        public void onSuccess(JSONObject object) {
            seen.add("success " + object.optString("statusCode"));
        }

        public void onError(String info) {
            seen.add("error " + info);
        }

        public void onStart() {
            seen.add("start");
        }

        public void onMessage(String message) {
            seen.add("message " + message);
        }

        public void onFailure(String failure) {
            seen.add("failure " + failure);
        }

        public void onApiIdLoaded(String apiId) {
            seen.add("apiId " + apiId);
        }

        public void onPayCardsLoaded(List<PayCard> payCards) {
            seen.add("cards " + payCards.size());
        }
    }

    /**
     * Waits for at least count entries and returns the count-th one (1-based), so extra later
     * entries do not change the answer.
     */
    private String await(Outcome outcome, int count) throws Exception {
        waitUntil(() -> outcome.seen.size() >= count);
        return outcome.seen.get(count - 1);
    }

    private static String status(String code, String desc) {
        return "{\"statusCode\":\"" + code + "\",\"statusDesc\":\"" + desc + "\"}";
    }

    @Test
    public void repliesMapToSuccessOrErrorByStatusCodeAndPath() throws Exception {
        PayRemoteSource remote = PayRemoteSource.getInstance();
        Outcome outcome = new Outcome();
        // The same R024 reply counts as success for submitQuickPay but as an error carrying
        // code:desc for sendQuickPayOrder. The mapping therefore depends on the call as well as on
        // the code.
        reply = status("R024", "交易处理中");
        remote.submitQuickPay("{}", outcome);
        assertEquals("success R024", await(outcome, 1));
        remote.sendQuickPayOrder("{}", outcome);
        assertEquals("error R024:交易处理中", await(outcome, 2));

        // R011 arrives as the desc alone from queryBindCards, but as code:desc from
        // requestBindMsg.
        reply = status("R011", "银行卡不存在");
        remote.queryBindCards("ALL", outcome);
        assertEquals("error 银行卡不存在", await(outcome, 3));
        remote.requestBindMsg("{}", outcome);
        assertEquals("error R011:银行卡不存在", await(outcome, 4));

        // A null reply makes the handler answer 500, which is reported as the error "fail
        // status=500".
        reply = null;
        remote.submitQuickPay("{}", outcome);
        assertEquals("error fail status=500", await(outcome, 5));
    }

    @Test
    public void withholdPayRepliesAndItsTwoSecondThrottle() throws Exception {
        PayRemoteSource remote = PayRemoteSource.getInstance();
        Outcome outcome = new Outcome();
        // agentPay calls onStart, then onMessage with the desc for R999, rather than onError.
        reply = status("R999", "系统繁忙");
        remote.agentPay("{}", outcome);
        assertEquals("message 系统繁忙", await(outcome, 2));
        // A second call within two seconds fails at once with 操作过快. It calls no onStart and sends
        // no request, which is why requests holds one path.
        remote.agentPay("{}", outcome);
        assertEquals(Arrays.asList("start", "message 系统繁忙", "failure 操作过快"), outcome.seen);
        assertEquals(1, requests.size());

        // After the two-second window a real call goes out again. Its start is entry 4, and R005
        // comes back as onError with the desc alone at entry 5.
        Thread.sleep(2000);
        reply = status("R005", "订单已支付");
        remote.agentPay("{}", outcome);
        assertEquals("error 订单已支付", await(outcome, 5));
    }

    @Test
    public void repositoryServesTheLastApiIdAndCardsUntilToldToRefresh() throws Exception {
        PayCardRepository repository = PayCardRepository.getInstance();
        Outcome outcome = new Outcome();
        reply = "{\"statusCode\":\"R000\",\"apiId\":\"unionpay.quickpay\"}";
        repository.fetchApiId(false, "ORD1", outcome);
        assertEquals("apiId unionpay.quickpay", await(outcome, 1));
        reply = "{\"statusCode\":\"R000\",\"apiId\":\"yufu.quickpay\"}";
        repository.fetchApiId(false, "ORD2", outcome);
        // With refresh false the cached apiId is returned for ORD2 without a request. Refresh true
        // then fetches yufu.quickpay.
        assertEquals("apiId unionpay.quickpay", await(outcome, 2));
        repository.fetchApiId(true, "ORD2", outcome);
        assertEquals("apiId yufu.quickpay", await(outcome, 3));

        String card = "{\"cardId\":\"C1\",\"cardNo\":\"6222020200112345678\",\"cardType\":\"DBIT\"}";
        reply = "{\"statusCode\":\"R000\",\"quickInfos\":[]}";
        // An empty card list is not served from the cache, so the next non-refresh call asks again
        // and gets one card. That one-card list is then served, and the two-card reply is seen
        // only with refresh true.
        repository.fetchPayCards(false, "ORD1", outcome);
        assertEquals("cards 0", await(outcome, 4));
        reply = "{\"statusCode\":\"R000\",\"quickInfos\":[" + card + "]}";
        repository.fetchPayCards(false, "ORD1", outcome);
        assertEquals("cards 1", await(outcome, 5));
        reply = "{\"statusCode\":\"R000\",\"quickInfos\":[" + card + "," + card + "]}";
        repository.fetchPayCards(false, "ORD1", outcome);
        assertEquals("cards 1", await(outcome, 6));
        repository.fetchPayCards(true, "ORD1", outcome);
        assertEquals("cards 2", await(outcome, 7));
        // Five requests in all: the apiId path 3012 twice and the card path 3013 three times, each
        // followed by the order number.
        assertEquals(Arrays.asList("/3012/ORD1", "/3012/ORD2", "/3013/ORD1", "/3013/ORD1", "/3013/ORD1"), requests);
    }

    @Test
    public void cashierScalesCentsKeepsKnownChannelsAndAllowsABalanceEqualToTheAmount() {
        // orderAmt 5 is in cents and is shown as ¥0.05, even with the currency XYZ. invalidDate is
        // 60 seconds ahead, so the order is still valid. UNIONPAY gets no row, while the others
        // keep their order. A balance of 5 equals the amount, which is enough for 下一步.
        String info = "{\"orderInfo\":{\"orderNo\":\"N1\",\"orderAmt\":\"5\",\"currency\":\"XYZ\",\"subject\":\"书\","
                + "\"invalidDate\":\"" + (System.currentTimeMillis() + 60000) + "\"},"
                + "\"sdkInfo\":[{\"channel\":\"ALIPAY\"},{\"channel\":\"UNIONPAY\"},{\"channel\":\"QUICKCREDIT_PAY\"},"
                + "{\"channel\":\"BALANCE_PAY\"}],\"accounts\":{\"balance\":5},\"preOrderNo\":\"N1\"}";
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class,
                new Intent().putExtra("key_cashier_info", info)).setup().get();
        // Runs pending main-thread work so that the amount and rows are in place before they are
        // read.
        ShadowLooper.idleMainLooper();

        assertEquals("¥0.05", ((TextView) cashier.findViewById(R.id.bill_amount)).getText().toString());
        ViewGroup rows = (ViewGroup) ((ViewGroup) cashier.findViewById(R.id.pay_channel_container)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.ch_channel_title)).getText().toString());
        }
        assertEquals(Arrays.asList("支付宝支付", "快捷贷记", "余额支付(剩余：¥0.05)"), titles);
        rows.getChildAt(2).findViewById(R.id.ch_channel_main).performClick();
        assertEquals("下一步", ((TextView) cashier.findViewById(R.id.btn_confirm)).getText().toString());
    }
}
