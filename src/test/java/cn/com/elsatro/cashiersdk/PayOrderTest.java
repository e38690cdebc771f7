/*
 * Drives the whole payment flow through CashierInterface.payOrder as a host app calls it, using
 * the server, host callback and helpers supplied by StubServerTest. open builds the request and
 * returns the cashier the call started. payWith picks a channel row and confirms, which leads to
 * that channel's own screen. Tests then read views, wait on toasts or on hostResults (the JSON
 * strings the host receives), and check order status and balance on the server. After
 * deliverResult(cashier, child), each test checks whether the cashier itself is finishing.
 */
package cn.com.elsatro.cashiersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.data.entity.CashierInParam;
import cn.com.elsatro.cashiersdk.ui.CashierActivity;
import cn.com.elsatro.cashiersdk.util.SpUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying at the cashier, each job from payOrder as a host calls it. */
public class PayOrderTest extends StubServerTest {

    /**
     * A null channels value leaves supportChannels unset, and the cashier then lists every channel
     * the server offers. next(from) returns the activity that payOrder started from the host
     * activity.
     */
    private CashierActivity open(String openId, String orderCode, String channels) throws Exception {
        Activity from = hostActivity();
        CashierInParam param = new CashierInParam.Builder().openId(openId).orderCode(orderCode)
                .supportChannels(channels).build();
        CashierInterface.getInstance().payOrder(from, param, host);
        return next(from);
    }

    /** Chooses the channel row whose title starts with the text and taps the confirm button. */
    private Activity payWith(CashierActivity cashier, String title) throws Exception {
        // The click target is the row's ch_channel_main view, not the row itself.
        row(cashier, title).findViewById(R.id.ch_channel_main).performClick();
        cashier.findViewById(R.id.btn_confirm).performClick();
        return next(cashier);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The channel rows are children of the first child of pay_channel_container, not of the
     * container itself.
     */
    private static ViewGroup rows(Activity cashier) {
        return (ViewGroup) ((ViewGroup) cashier.findViewById(R.id.pay_channel_container)).getChildAt(0);
    }

    /**
     * Matches by prefix because the balance row's title carries the remaining balance, as in
     * 余额支付(剩余：¥500.00). When no title matches, the test fails instead of getting null.
     */
    private static View row(Activity cashier, String titleStart) {
        ViewGroup rows = rows(cashier);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.ch_channel_title);
            if (title.getText().toString().startsWith(titleStart)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + titleStart);
    }

    /**
     * Polls until the most recent toast has exactly this text. A toast from an earlier step with
     * the same text, if not yet replaced, satisfies the wait at once.
     */
    private void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cashierShowsTheOrderAndTheChannelsBothSidesAllow() throws Exception {
        CashierActivity cashier = open("member001", "ORD1001", "ALIPAY,BALANCE_PAY,QUICKDEBIT_PAY");

        // ORD1001 costs ¥10.00. Of the requested ALIPAY, BALANCE_PAY and QUICKDEBIT_PAY, the rows
        // shown are Alipay, balance with ¥500.00 and quick pay, in that order.
        assertEquals("¥10.00", text(cashier, R.id.bill_amount));
        assertEquals("测试商品-余额足够-ORD1001", text(cashier, R.id.tv_pay_order_num));
        assertTrue(text(cashier, R.id.tv_left_pay_time).startsWith("剩余支付时间 "));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(cashier).getChildCount(); i++) {
            titles.add(((TextView) rows(cashier).getChildAt(i).findViewById(R.id.ch_channel_title)).getText().toString());
        }
        assertEquals(Arrays.asList("支付宝支付", "余额支付(剩余：¥500.00)", "快捷支付"), titles);

        // A ¥500.00 balance covers ¥10.00, so choosing the balance row sets the confirm button to
        // 下一步 and keeps it enabled.
        row(cashier, "余额支付").findViewById(R.id.ch_channel_main).performClick();
        assertEquals("下一步", text(cashier, R.id.btn_confirm));
        assertTrue(cashier.findViewById(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void balanceBelowTheAmountDisablesTheBalanceRow() throws Exception {
        CashierActivity cashier = open("member001", "ORD1002", null);

        // ORD1002 costs ¥800.00, more than the ¥500.00 balance. With no filter, five rows appear,
        // and picking the balance row leaves the button at 确认支付 and disabled.
        assertEquals("¥800.00", text(cashier, R.id.bill_amount));
        assertEquals(5, rows(cashier).getChildCount());
        row(cashier, "余额支付(剩余：¥500.00)").findViewById(R.id.ch_channel_main).performClick();
        assertEquals("确认支付", text(cashier, R.id.btn_confirm));
        assertFalse(cashier.findViewById(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void payOrderRejectsTwoQuickChannelsAndReportsUnknownMembersAndOrders() throws Exception {
        // Any two of the three quick channels are rejected synchronously with
        // InvalidParameterException, before any activity is started from the host.
        for (String channels : new String[]{"QUICK_PAY,QUICKDEBIT_PAY", "QUICK_PAY,QUICKCREDIT_PAY",
                "QUICKDEBIT_PAY,QUICKCREDIT_PAY"}) {
            Activity from = hostActivity();
            try {
                CashierInterface.getInstance().payOrder(from, new CashierInParam.Builder().openId("member001")
                        .orderCode("ORD1001").supportChannels(channels).build(), host);
                fail(channels);
            } catch (InvalidParameterException expected) {
                assertNull(shadowOf(from).getNextStartedActivity());
            }
        }

        // An unknown member or order is not thrown. It reaches the host later as resultCode 9002
        // with the server's R003 or R004 message, in call order. Each wait counts results so that
        // the second call's answer is not confused with the first.
        CashierInterface.getInstance().payOrder(hostActivity(),
                new CashierInParam.Builder().openId("member999").orderCode("ORD1001").build(), host);
        waitUntil(() -> !hostResults.isEmpty());
        CashierInterface.getInstance().payOrder(hostActivity(),
                new CashierInParam.Builder().openId("member001").orderCode("ORD9999").build(), host);
        waitUntil(() -> hostResults.size() == 2);
        assertEquals(Arrays.asList("{\"resultCode\":\"9002\",\"resultMsg\":\"R003:会员不存在\"}",
                "{\"resultCode\":\"9002\",\"resultMsg\":\"R004:订单不存在\"}"), hostResults);
    }

    @Test
    public void quickPayWithTheFirstCardAndTheSmsCodeClosesEveryScreen() throws Exception {
        // Quick pay opens the SMS screen for the first bound card, with the card number and phone
        // number masked.
        CashierActivity cashier = open("member001", "ORD1001", null);
        Activity sms = payWith(cashier, "快捷支付");
        assertEquals("工商银行 储蓄卡", text(sms, R.id.tv_cart_type));
        assertEquals("**** **** **** 5678", text(sms, R.id.tv_card_num));
        assertEquals("138****0001", text(sms, R.id.et_phone_num));

        sms.findViewById(R.id.btn_obtain_auth_code).performClick();
        waitForToast("验证码已发送，请注意查收");
        // The server records the code it sent. The ternary guarantees a six-digit wrong code that
        // differs from it, so the payment must fail with R007 and the order must stay unpaid.
        String code = server.lastSmsCode("13800000001");
        TextView codeEdit = sms.findViewById(R.id.et_auth_code);
        codeEdit.setText(code.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.btn_confirm).performClick();
        waitForToast("R007:验证码错误");
        assertEquals("UNPAID", server.orderStatus("ORD1001"));

        // With the right code the SMS screen finishes, and the host gets exactly one 9000 result
        // tagged QUICK_PAY.
        codeEdit.setText(code);
        sms.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> sms.isFinishing());
        assertEquals("[{\"resultCode\":\"9000\",\"resultMsg\":\"支付成功\",\"payChannel\":\"QUICK_PAY\"}]",
                hostResults.toString());
        assertEquals("PAID", server.orderStatus("ORD1001"));
        // Once the SMS screen's result goes back to the cashier, the cashier finishes too.
        deliverResult(cashier, sms);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void withholdPayWithTheRightPasswordPaysAndClosesTheCashier() throws Exception {
        CashierActivity cashier = open("member001", "ORD1001", null);
        Activity agent = payWith(cashier, "代扣支付");
        assertEquals("建设银行", text(agent, R.id.tv_cart_type));
        assertEquals("**** **** **** 5678", text(agent, R.id.tv_card_num));
        assertEquals("确认支付 ¥10.00", text(agent, R.id.btn_confirm));

        ((TextView) agent.findViewById(R.id.et_auth_code)).setText("abc123");
        agent.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> agent.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("PAID", server.orderStatus("ORD1001"));
        assertEquals("[{\"resultCode\":\"9000\",\"resultMsg\":\"支付成功\",\"payChannel\":\"DS\"}]",
                hostResults.toString());
        // After the result is reported, PayResultManager holds no host callback.
        assertNull(PayResultManager.getInstance().getAppInterface());
        deliverResult(cashier, agent);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void withholdPayWithAWrongPasswordShowsTheReason() throws Exception {
        CashierActivity cashier = open("member001", "ORD1001", null);
        Activity agent = payWith(cashier, "代扣支付");
        ((TextView) agent.findViewById(R.id.et_auth_code)).setText("abc124");
        agent.findViewById(R.id.btn_confirm).performClick();
        // A wrong password only toasts the reason. The order stays unpaid, the cashier stays open
        // after the child's result and the host receives nothing.
        waitForToast("支付失败，代扣密码错误");
        assertEquals("UNPAID", server.orderStatus("ORD1001"));
        deliverResult(cashier, agent);
        assertFalse(cashier.isFinishing());
        assertTrue(hostResults.isEmpty());
    }

    @Test
    public void balancePayTakesTheAmountOnlyForTheRightPassword() throws Exception {
        CashierActivity cashier = open("member001", "ORD1001", null);
        Activity bal = payWith(cashier, "余额支付");
        // The balance screen writes a space after ¥, unlike the cashier's amount.
        assertEquals("¥ 500.00", text(bal, R.id.tv_balance));
        assertEquals("确认支付 ¥ 10.00", text(bal, R.id.btn_confirm));
        TextView password = bal.findViewById(R.id.et_pay_pwd);
        // Confirm is enabled only at six characters, so five leave it disabled.
        password.setText("12345");
        assertFalse(bal.findViewById(R.id.btn_confirm).isEnabled());
        password.setText("654321");
        assertTrue(bal.findViewById(R.id.btn_confirm).isEnabled());

        // A wrong six-digit password gives R009 and leaves the balance at 50000, which is ¥500.00
        // in cents. The right one at 271 deducts 1000 cents (¥10.00), leaving 49000.
        bal.findViewById(R.id.btn_confirm).performClick();
        waitForToast("R009:支付密码错误");
        assertEquals(50000, server.balance("member001"));
        assertTrue(hostResults.isEmpty());

        password.setText("123456");
        bal.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> bal.isFinishing());
        assertEquals(49000, server.balance("member001"));
        assertEquals("[{\"resultCode\":\"9000\",\"resultMsg\":\"支付成功\",\"payChannel\":\"BALANCE_PAY\"}]",
                hostResults.toString());
        deliverResult(cashier, bal);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void alipayRunsPayTaskWithTheServersOrderAndReportsItsFailure() throws Exception {
        CashierActivity cashier = open("member001", "ORD1001", null);
        // Here the row is clicked and confirmed directly, because the Alipay result goes to the
        // host instead of opening a child screen.
        row(cashier, "支付宝支付").findViewById(R.id.ch_channel_main).performClick();
        cashier.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> !hostResults.isEmpty());
        // Without an Alipay app PayTask answers neither 9000 nor 6001, so the cashier reports a failure.
        assertEquals("[{\"resultCode\":\"9002\",\"resultMsg\":\"支付失败\",\"payChannel\":\"支付宝支付失败\"}]",
                hostResults.toString());
        // A failed Alipay payment still closes the cashier, unlike a wrong withhold password.
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void weChatWithoutItsAppShowsThePopupAndItsResponseReachesTheHost() throws Exception {
        CashierActivity cashier = open("member001", "ORD1001", null);
        row(cashier, "微信支付").findViewById(R.id.ch_channel_main).performClick();
        cashier.findViewById(R.id.btn_confirm).performClick();
        // With no WeChat app to launch, the cashier shows the popup_wx_error dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(cashier.getString(R.string.popup_wx_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A user-cancel response comes before the OK one, yet hostResults must hold only the OK's
        // 9000 WEPAY entry, so the cancel reports nothing to the host.
        CashierInterface.getInstance().onWxPayResp(payResp(BaseResp.ErrCode.ERR_USER_CANCEL));
        CashierInterface.getInstance().onWxPayResp(payResp(BaseResp.ErrCode.ERR_OK));
        waitUntil(() -> !hostResults.isEmpty());
        assertEquals("[{\"resultCode\":\"9000\",\"resultMsg\":\"支付成功\",\"payChannel\":\"WEPAY\"}]",
                hostResults.toString());
        assertTrue(cashier.isFinishing());
        // the sign-in token is handed back once, then no longer kept
        assertEquals("", SpUtils.getValue(cashier, "sp_key_token", ""));
    }

    @Test
    public void weChatErrorResponseReportsAFailure() throws Exception {
        CashierActivity cashier = open("member001", "ORD1001", null);
        // No channel is chosen or confirmed: onWxPayResp alone drives the result, and ERR_COMM
        // reports 9002 and closes the cashier.
        CashierInterface.getInstance().onWxPayResp(payResp(BaseResp.ErrCode.ERR_COMM));
        waitUntil(() -> !hostResults.isEmpty());
        assertEquals("9002", new JSONObject(hostResults.get(0)).getString("resultCode"));
        assertTrue(cashier.isFinishing());
    }

    /**
     * Only errCode is set; the other PayResp fields keep their defaults.
     */
    private static PayResp payResp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void backKeyOrArrowCancelsThePayment() throws Exception {
        CashierActivity byKey = open("member001", "ORD1001", null);
        // The back key and the toolbar's first child, the navigation arrow, both cancel. Each one
        // reports 9001 支付取消 with no payChannel field, so the two results are equal.
        byKey.onBackPressed();
        assertTrue(byKey.isFinishing());
        CashierActivity byArrow = open("member001", "ORD1001", null);
        ((Toolbar) byArrow.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(byArrow.isFinishing());
        String cancel = "{\"resultCode\":\"9001\",\"resultMsg\":\"支付取消\"}";
        assertEquals(Arrays.asList(cancel, cancel), hostResults);
    }

    @Test
    public void expiredOrderCannotBePaid() throws Exception {
        // ORD1003 is expired, so the countdown and the button both read 订单已失效. Choosing a channel
        // afterwards does not re-enable the button or change its text.
        CashierActivity cashier = open("member001", "ORD1003", null);
        assertEquals("订单已失效", text(cashier, R.id.tv_left_pay_time));
        assertEquals("订单已失效", text(cashier, R.id.btn_confirm));
        assertFalse(cashier.findViewById(R.id.btn_confirm).isEnabled());
        row(cashier, "支付宝支付").findViewById(R.id.ch_channel_main).performClick();
        assertEquals("订单已失效", text(cashier, R.id.btn_confirm));
        assertFalse(cashier.findViewById(R.id.btn_confirm).isEnabled());
    }
}
