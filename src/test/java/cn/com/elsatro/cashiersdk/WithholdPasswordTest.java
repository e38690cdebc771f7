/*
 * Runs the withhold-card payment flow from start to finish against the stub server. The host opens
 * the cashier, picks the withhold channel and reaches the withhold pay screen. Its
 * forgotten-password link then opens the password screen twice. The first one is destroyed while
 * its code request is still in flight. The second resets the password with an SMS code: first a
 * code that cannot match, then the one the server last sent. The new-password step is tried with
 * the server stopped and again after a restart, and the new password finally pays the order,
 * checked through the server's accessors.
 */
package cn.com.elsatro.cashiersdk;

import static cn.com.elsatro.cashiersdk.CardsTest.channelRow;
import static cn.com.elsatro.cashiersdk.CardsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.data.entity.CashierInParam;
import cn.com.elsatro.cashiersdk.ui.CashierActivity;
import cn.com.elsatro.cashiersdk.ui.paycard.agentpay.AgentPayPasswordActivity;
import cn.com.elsatro.cashiersdk.ui.paycard.agentpay.BindAgentpayCardActivity;
import cn.com.elsatro.cashiersdk.ui.paycard.agentpay.ModifyPasswordFragment;
import cn.com.elsatro.cashiersdk.util.EncryptUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class WithholdPasswordTest extends StubServerTest {

    @Test
    public void aForgottenWithholdPasswordIsResetByCodeAndWithholdPayTakesTheNewOne() throws Exception {
        Activity activity = hostActivity();
        CashierInParam param = new CashierInParam.Builder().openId("member001").orderCode("ORD1001").build();
        // The order is paid through the withhold screen, so the host callback, which appends to
        // hostResults, is not what this test checks.
        CashierInterface.getInstance().payOrder(activity, param, host);
        CashierActivity cashier = next(activity);
        // channelRow finds the row by its visible channel title; its ch_channel_main view has to
        // be clicked to select the channel before btn_confirm will open the withhold screen.
        channelRow(cashier, "代扣支付").findViewById(R.id.ch_channel_main).performClick();
        cashier.findViewById(R.id.btn_confirm).performClick();
        final BindAgentpayCardActivity pay = next(cashier);
        // a code request whose reply comes after the screen is closed is dropped
        pay.findViewById(R.id.tv_forget_password).performClick();
        AgentPayPasswordActivity left = next(pay);
        left.findViewById(R.id.btn_obtain_auth_code).performClick();
        // controller(left) works only because next registered this activity's controller.
        // waitForReplies then waits until OkHttp has no running calls, so the code reply reaches
        // an already destroyed screen.
        controller(left).pause().stop().destroy();
        waitForReplies();
        pay.findViewById(R.id.tv_forget_password).performClick();

        final AgentPayPasswordActivity reset = next(pay);
        // The server sends a reset code only to the member's own phone or to the phone of one of
        // their cards, so this number must belong to member001 in data.json.
        assertEquals("13800000003", ((TextView) reset.findViewById(R.id.tv_phone_number)).getText().toString());
        reset.findViewById(R.id.btn_obtain_auth_code).performClick();
        waitForReplies();
        // The server's codes are six digits ("%06d"), so these five digits can never match.
        type(reset, R.id.et_auth_code, "12345");
        reset.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "验证码校验失败".equals(ShadowToast.getTextOfLatestToast()));
        // Each code request replaces the member's pending reset, so only the latest code is valid;
        // lastSmsCode holds the latest code sent to that phone, which is the one needed here.
        type(reset, R.id.et_auth_code, server.lastSmsCode("13800000003"));
        reset.findViewById(R.id.btn_confirm).performClick();
        // singleTop: the screen gets its own intent again
        final Intent[] again = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array. The test then hands it to the same screen itself through Instrumentation.
        waitUntil(() -> (again[0] = shadowOf(reset).getNextStartedActivity()) != null);
        new Instrumentation().callActivityOnNewIntent(reset, again[0]);
        ShadowLooper.idleMainLooper();
        View modify = fragmentView(reset, ModifyPasswordFragment.class);
        ((EditText) modify.findViewById(R.id.et_password)).setText("xyz789");
        ((EditText) modify.findViewById(R.id.et_ensure_password)).setText("xyz789");
        // with the server out of reach the page says why, stops loading and stays
        server.stop();
        // Clearing the toast makes the wait below succeed only on a toast caused by this click.
        ShadowToast.reset();
        modify.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The message has to contain the address the SDK failed to reach; the port matches the one
        // server.start uses.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("127.0.0.1:18090"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(reset.isFinishing());
        // The same CashierServer object restarts with its in-memory state, so the verified reset
        // code from the earlier step is still pending and the reset can go through.
        server.start(18090);
        modify.findViewById(R.id.btn_confirm).performClick();
        waitUntil(reset::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server stores the withhold password exactly as the SDK sends it, so it must equal
        // the encrypted form of the typed text.
        assertEquals(EncryptUtil.encrypt("xyz789"), server.withholdPassword("member001"));

        // The withhold screen is still open after the reset, and its et_auth_code field takes the
        // withhold password. The server compares it with the stored value, ignoring case.
        type(pay, R.id.et_auth_code, "xyz789");
        pay.findViewById(R.id.btn_confirm).performClick();
        waitUntil(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("PAID", server.orderStatus("ORD1001"));
    }

    /**
     * Returns the view of the first fragment of the given type in the support fragment manager. It
     * fails the test with an AssertionError if there is no such fragment, and passes on getView's
     * result as it is.
     */
    static View fragmentView(BaseActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
