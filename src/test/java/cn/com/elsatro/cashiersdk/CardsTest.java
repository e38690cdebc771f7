/*
 * Robolectric tests of the cashier's quick-pay card list and of three ways to bind a new card: the
 * platform form with an SMS code, a server page, and a channel's own posted form. openCardList
 * runs payOrder and taps the quick-pay row's card line; a test then drives the bind screen and
 * uses deliverResult to carry each finished screen's result back to the list, where it checks the
 * new row. The static helpers channelRow, rows, laidOut, texts and type are also used by
 * CardManagementTest, and post sends form data to the stub server directly.
 */
package cn.com.elsatro.cashiersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.data.entity.CashierInParam;
import cn.com.elsatro.cashiersdk.ui.CashierActivity;
import cn.com.elsatro.cashiersdk.ui.paycard.BindCardActivity;
import cn.com.elsatro.cashiersdk.ui.paycard.BindCardFragment;
import cn.com.elsatro.cashiersdk.ui.paycard.WebViewActivity;
import cn.com.elsatro.cashiersdk.ui.paycard.channelbind.ChannelBindCardActivity;
import cn.com.elsatro.cashiersdk.ui.paycard.list.PayCardListActivity;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class CardsTest extends StubServerTest {

    /**
     * The cashier screen from the last openCardList, kept so a test can hand it the list's result.
     */
    CashierActivity cashier;

    /** payOrder as a host calls it, then a tap on the quick-pay row's card line. */
    private PayCardListActivity openCardList(String orderCode, String channels) throws Exception {
        Activity activity = hostActivity();
        // The order code and channels decide what the add action opens in the tests below: the
        // form for ORD1001, the server page for ORD1004, the channel's form for ORD1002.
        CashierInParam param = new CashierInParam.Builder().openId("member001").orderCode(orderCode)
                .supportChannels(channels).build();
        CashierInterface.getInstance().payOrder(activity, param, host);
        cashier = next(activity);
        channelRow(cashier, "快捷支付").findViewById(R.id.ch_channel_card_line).performClick();
        final PayCardListActivity list = next(cashier);
        // Rows come from an asynchronous reply, so the list is polled until it has at least one.
        waitUntil(() -> rows(list).getChildCount() > 0);
        return list;
    }

    /** The cashier's channel row whose title starts so. */
    static View channelRow(Activity cashier, String title) {
        // The container's first child holds one view per channel; rows are matched on the start of
        // their joined text, so the title must be a prefix of the row's first text.
        ViewGroup channels = (ViewGroup) ((ViewGroup) cashier.findViewById(R.id.pay_channel_container)).getChildAt(0);
        for (int i = 0; i < channels.getChildCount(); i++) {
            if (texts(channels.getChildAt(i)).startsWith(title)) {
                return channels.getChildAt(i);
            }
        }
        // Failing here names the missing title, so the test does not stop later on a null row.
        throw new AssertionError("no row " + title);
    }

    /** The card list of the card-list and card-management screens, laid out. */
    static RecyclerView rows(Activity activity) {
        // Both screens use the same list id, so one helper serves both.
        return laidOut((RecyclerView) activity.findViewById(R.id.rv_pay_card_list));
    }

    /** Lays the list out, as a frame would, so its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        // A RecyclerView creates row views only when laid out, and no frames run in a test, so
        // measure and layout are called by hand at a fixed 1080 by 4000 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Every text shown under the view, one per line. */
    static String texts(View view) {
        // A TextView ends the recursion, so EditTexts and Buttons, being TextViews, add their text
        // too.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        // A view that is neither a TextView nor a ViewGroup adds nothing, so images are skipped.
        return sb.toString();
    }

    @Test
    public void theQuickPayCardLineListsTheChannelsCardsAndTheChosenOneShowsInTheCashier() throws Exception {
        PayCardListActivity list = openCardList("ORD1001", "QUICKDEBIT_PAY");
        // With QUICKDEBIT_PAY alone the list holds only the two debit cards, as CardTypeResolver
        // narrows to DBIT.
        assertEquals("工商银行\n储蓄卡\n**** **** **** 5678\n农业银行\n储蓄卡\n**** **** **** 5678\n", texts(rows(list)));
        // Tapping a row picks that card and finishes the list at once.
        rows(list).getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        // The result reaches the cashier only through deliverResult, and the channel row then
        // shows the chosen card.
        deliverResult(cashier, list);
        TextView card = channelRow(cashier, "快捷支付").findViewById(R.id.ch_channel_card);
        assertEquals("农业银行储蓄卡(5678)", card.getText().toString());
    }

    @Test
    public void addingACardOnAPlatformChannelBindsItThroughTheFormAndTheListShowsIt() throws Exception {
        final PayCardListActivity list = openCardList("ORD1001", null);
        // For ORD1001 with no channel filter, the add action opens the platform bind form.
        list.findViewById(R.id.iv_action_one).performClick();
        final BindCardActivity bind = next(list);
        final EditText owner = bind.findViewById(R.id.et_card_owner_name);
        // Owner name and ID arrive from the server asynchronously; the wait ends once the name is
        // filled.
        waitUntil(() -> owner.getText().length() > 0);
        assertEquals("张三", owner.getText().toString());
        assertEquals("110101199003071234", ((EditText) bind.findViewById(R.id.et_id_card_no)).getText().toString());

        bind.findViewById(R.id.btn_select_pay_card_type).performClick();
        // Idling the main looper lets the card-type dialog show before it is read.
        ShadowLooper.idleMainLooper();
        // Row 1 of the type dialog is credit card, as the next assertion shows.
        laidOut((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_pay_card_type_list)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("信用卡", ((TextView) bind.findViewById(R.id.tv_pay_card_type)).getText().toString());
        bind.findViewById(R.id.ll_bank_name).performClick();
        final RecyclerView banks = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rv_bankinfor_list);
        // The bank list needs more than three rows so that index 3 exists.
        waitUntil(() -> laidOut(banks).getChildCount() > 3);
        banks.getChildAt(3).performClick();
        assertEquals("招商银行", ((TextView) bind.findViewById(R.id.tv_bank_name)).getText().toString());
        type(bind, R.id.et_card_num, "6225880299998888");
        type(bind, R.id.et_phone_num, "13812345678");
        bind.findViewById(R.id.btn_next_step).performClick();
        // Next step is refused until a code has been requested.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        bind.findViewById(R.id.btn_auth_code).performClick();
        // For a credit card the code button needs the CVN2 and the et_yxq field filled before it
        // sends a code.
        assertEquals("请输入CVN2码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_cvn, "123");
        type(bind, R.id.et_yxq, "1230");
        bind.findViewById(R.id.btn_auth_code).performClick();
        waitUntil(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.et_auth_code, "12345");
        bind.findViewById(R.id.btn_next_step).performClick();
        // A wrong code shows the server's error code and message joined by a colon.
        waitUntil(() -> "R007:验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The real code is read from the server's record of the last SMS.
        type(bind, R.id.et_auth_code, server.lastSmsCode("13812345678"));
        bind.findViewById(R.id.btn_next_step).performClick();
        waitUntil(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        deliverResult(list, bind);
        // After the result the list reloads and the new card is its fourth row.
        waitUntil(() -> rows(list).getChildCount() == 4);
        // The row text is also the assertion message, so a failure shows what the row held.
        assertTrue(texts(rows(list).getChildAt(3)), texts(rows(list).getChildAt(3)).contains("招商银行\n信用卡\n**** **** **** 8888"));
    }

    @Test
    public void theBindFormWorksAfterARecreationAndSaysWhenItsChannelCannotBeLoaded() throws Exception {
        final PayCardListActivity list = openCardList("ORD1001", null);
        list.findViewById(R.id.iv_action_one).performClick();
        ActivityController<BindCardActivity> screen = controller(next(list));
        // The first instance's owner field is watched so that recreation happens only after the
        // form's data has loaded.
        final EditText first = screen.get().findViewById(R.id.et_card_owner_name);
        waitUntil(() -> first.getText().length() > 0);
        // recreate rebuilds the activity as a configuration change would; counting
        // BindCardFragment instances checks that the restored form was not added a second time.
        BindCardActivity bind = screen.recreate().get();
        int forms = 0;
        for (Fragment fragment : bind.getSupportFragmentManager().getFragments()) {
            forms += fragment instanceof BindCardFragment ? 1 : 0;
        }
        assertEquals(1, forms);
        bind.findViewById(R.id.btn_select_pay_card_type).performClick();
        ShadowLooper.idleMainLooper();
        // The type dialog opening shows that the recreated form still responds.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Old toasts are cleared so the wait below sees only the toast from the failed load.
        ShadowToast.reset();
        server.stop();
        // With the server stopped, the recreated form cannot load its channel, and its toast names
        // the server it tried.
        screen.recreate();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("127.0.0.1:18090"));
    }

    @Test
    public void yufuQuickPayBindsOnTheServersPageAndTheListShowsTheCard() throws Exception {
        final PayCardListActivity list = openCardList("ORD1004", null);
        list.findViewById(R.id.iv_action_one).performClick();
        final BindCardActivity bind = next(list);
        // For ORD1004 the form hides the SMS code row, because the code is typed on the server's
        // page.
        waitUntil(() -> bind.findViewById(R.id.rl_sms_code).getVisibility() == View.GONE);
        type(bind, R.id.et_card_owner_name, "张三");
        type(bind, R.id.et_id_card_no, "110101199003071234");
        type(bind, R.id.et_card_num, "6222021234567890");
        type(bind, R.id.et_phone_num, "13812345678");
        bind.findViewById(R.id.ll_bank_name).performClick();
        final RecyclerView banks = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rv_bankinfor_list);
        waitUntil(() -> laidOut(banks).getChildCount() > 0);
        banks.getChildAt(0).performClick();
        // Here next step opens WebViewActivity on the bind page and does not bind the card itself.
        bind.findViewById(R.id.btn_next_step).performClick();

        WebViewActivity web = next(bind);
        String page = shadowOf((WebView) web.findViewById(R.id.wv_container)).getLastLoadedUrl();
        // Only the page's path prefix is checked; the query is left open.
        assertTrue(page, page.startsWith("http://127.0.0.1:18090/page/quick-bind"));
        // the person types the code on that page, then goes back
        assertTrue(post(page, "smsCode=" + server.lastSmsCode("13812345678")).contains("绑定成功"));
        web.finish();
        // The web screen's result goes back to the form, which finishes in turn; the form's result
        // then reaches the list.
        deliverResult(bind, web);
        assertTrue(bind.isFinishing());
        deliverResult(list, bind);
        waitUntil(() -> rows(list).getChildCount() == 4);
        assertTrue(texts(rows(list)).contains("工商银行\n储蓄卡\n**** **** **** 7890"));
    }

    /** Records what a WebView is asked to post, as Robolectric's WebView loads nothing. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Static fields carry the last post out of the shadow, and each new post overwrites them.
         */
        static String url;
        static byte[] body;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            PostRecordingWebView.url = url;
            PostRecordingWebView.body = body;
        }
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void aChannelBindPostsTheChannelsFormToItsPageAndTheListShowsTheCard() throws Exception {
        final PayCardListActivity list = openCardList("ORD1002", null);
        list.findViewById(R.id.iv_action_one).performClick();
        ChannelBindCardActivity channel = next(list);
        // The channel's WebView must refuse mixed http content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) channel.findViewById(R.id.wv_container)).getSettings().getMixedContentMode());
        // the WebView's post, as the channel's page gets it
        String form = post(PostRecordingWebView.url, new String(PostRecordingWebView.body, "UTF-8"));
        // The channel's page shows the order code, so the posted form carried it.
        assertTrue(form, form.contains("订单 ORD1002"));
        // The hex bindToken is cut from the page's hidden input by regex; if the pattern misses,
        // replaceAll leaves the whole page as the token.
        String token = form.replaceAll("(?s).*name='bindToken' value='([0-9a-f]+)'.*", "$1");
        String done = post("http://127.0.0.1:18090/page/channel-bind/submit",
                "bindToken=" + token + "&cardNo=6217001234567890&cardType=DBIT&phoneNo=13812345678");
        // The reply ends by calling ClientApi.onComplete in script, which Robolectric does not
        // run, so the test calls the registered JavaScript interface itself by reflection.
        assertTrue(done, done.contains("ClientApi.onComplete()"));
        Object clientApi = shadowOf((WebView) channel.findViewById(R.id.wv_container)).getJavascriptInterface("ClientApi");
        Method onComplete = clientApi.getClass().getMethod("onComplete");
        // setAccessible lets reflection call the method even when the interface class is not
        // public.
        onComplete.setAccessible(true);
        onComplete.invoke(clientApi);
        assertTrue(channel.isFinishing());
        deliverResult(list, channel);
        waitUntil(() -> rows(list).getChildCount() == 4);
        assertTrue(texts(rows(list)).contains("建设银行\n储蓄卡\n**** **** **** 7890"));
    }

    /**
     * Posts a url-encoded form and returns the whole response body; the \A delimiter makes Scanner
     * read it as a single token, and an empty body gives an empty string.
     */
    static String post(String address, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * setText fires the field's text watchers as typing would, so checks that run on each change
     * take place here.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
