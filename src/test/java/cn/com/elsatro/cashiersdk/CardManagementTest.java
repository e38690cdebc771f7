/*
 * Robolectric tests that drive card management end to end against the stub server. Each test
 * starts from manageCards, which opens the member's cards through CashierInterface.manageCard and
 * waits for four rows. The tests then unbind by long press or add a withhold card through its
 * form, checking toasts, dialog text, list rows and the cards the server holds afterwards. The
 * CardsTest helpers lay out the RecyclerView and read its text; the private helpers here open and
 * fill the withhold form.
 */
package cn.com.elsatro.cashiersdk;

import static cn.com.elsatro.cashiersdk.CardsTest.laidOut;
import static cn.com.elsatro.cashiersdk.CardsTest.rows;
import static cn.com.elsatro.cashiersdk.CardsTest.texts;
import static cn.com.elsatro.cashiersdk.CardsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.data.entity.CashierOpenIdParam;
import cn.com.elsatro.cashiersdk.ui.CashierCardActivity;
import cn.com.elsatro.cashiersdk.ui.paycard.agentpay.BindAgentpayCardActivity;
import cn.com.elsatro.cashiersdk.util.EncryptUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CardManagementTest extends StubServerTest {

    /** manageCard as a host calls it; waits for the member's cards. */
    private CashierCardActivity manageCards() throws Exception {
        Activity activity = hostActivity();
        // The member id is the only parameter; the tests below expect cards CARD001 to CARD004 for
        // member001.
        CashierInterface.getInstance().manageCard(activity, new CashierOpenIdParam.Builder().openId("member001").build());
        // The card screen is the next activity the host started.
        final CashierCardActivity cards = next(activity);
        // Rows come from an asynchronous reply, so the test polls until all four are laid out and
        // does not read the list at once.
        waitUntil(() -> rows(cards).getChildCount() == 4);
        return cards;
    }

    @Test
    public void manageCardListsTheMembersCardsAndALongPressUnbindsAQuickCardByNumber() throws Exception {
        final CashierCardActivity cards = manageCards();
        // Row 0 is a quick card and row 2 a withhold card; texts joins bank, card type, masked
        // number and bind type, one per line.
        assertEquals("工商银行\n储蓄卡\n**** **** **** 5678\n快捷卡\n", texts(rows(cards).getChildAt(0)));
        assertEquals("建设银行\n储蓄卡\n**** **** **** 5678\n代扣卡\n", texts(rows(cards).getChildAt(2)));
        // A long press on a quick card asks for confirmation, naming the card in the same bank,
        // type and last-four form that PayCard.shortInfo gives in CardRulesTest.
        rows(cards).getChildAt(0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("工商银行储蓄卡(5678)\n\n解除绑定后银行卡业务将不能使用，包括快捷支付", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The unbind reply is asynchronous, so the test waits for the success toast before
        // counting rows.
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, rows(cards).getChildCount());
        assertTrue(texts(rows(cards)).startsWith("招商银行"));
        // Only CARD001 is gone from the server, so the quick card was removed by its number and no
        // other card went with it.
        assertEquals("[CARD002, CARD003, CARD004]", cardIds());
    }

    @Test
    public void withoutAMemberIdCardManagementSaysSo() {
        Activity activity = hostActivity();
        // A null parameter with request code 1 still starts CashierCardActivity, and that screen
        // shows the missing-parameter toast during setup.
        CashierInterface.getInstance().go2NewCardAct(activity, null, 1);
        // Robolectric only records the started intent, so the test builds the activity from it by
        // hand.
        Robolectric.buildActivity(CashierCardActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("请传入参数", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWithholdCardIsAddedWithASiteACodeAndAPayPassword() throws Exception {
        final CashierCardActivity cards = manageCards();
        // a code request whose reply comes after the form is closed is dropped
        BindAgentpayCardActivity left = openWithholdForm(cards);
        fillWithholdForm(left);
        left.findViewById(R.id.btn_auth_code).performClick();
        // pause, stop and destroy close the first form as a real close would, and waitForReplies
        // then lets the pending code reply arrive with no form left to receive it.
        controller(left).pause().stop().destroy();
        waitForReplies();

        // A second form is opened from the same card screen, so this code reply has a live
        // activity.
        BindAgentpayCardActivity bind = openWithholdForm(cards);
        fillWithholdForm(bind);
        // Bank type index 2 with the site filter gives this bank and its first matching site.
        assertEquals("建设银行", ((TextView) bind.findViewById(R.id.tv_bank_name)).getText().toString());
        assertEquals("中国建设银行北京东城支行", ((EditText) bind.findViewById(R.id.et_bank_site)).getText().toString());
        bind.findViewById(R.id.btn_auth_code).performClick();
        waitUntil(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.et_pay_pwd, "new2020");
        type(bind, R.id.et_ensure_pwd, "new2020");
        // The code is read from the stub server's record of the last SMS to that phone, so the
        // test needs no fixed code.
        type(bind, R.id.et_auth_code, server.lastSmsCode("13812345678"));
        bind.findViewById(R.id.btn_next_step).performClick();
        // Success finishes the form; the test waits for that before reading the toast.
        waitUntil(bind::isFinishing);
        assertEquals("绑卡成功", ShadowToast.getTextOfLatestToast());

        // deliverResult hands the finished form's result to the card screen, after which a fifth
        // row appears.
        deliverResult(cards, bind);
        waitUntil(() -> rows(cards).getChildCount() == 5);
        assertEquals("建设银行\n储蓄卡\n**** **** **** 7890\n代扣卡\n", texts(rows(cards).getChildAt(4)));
        // The server holds the pay password as EncryptUtil's hex hash of it, not as typed.
        assertEquals(EncryptUtil.encrypt("new2020"), server.withholdPassword("member001"));
    }

    @Test
    public void eachWrongFieldOfTheWithholdFormStopsAtItsToast() throws Exception {
        // Validation runs in the order below, and each wrong field stops at its own toast before
        // the next field is checked.
        BindAgentpayCardActivity bind = openWithholdForm(manageCards());
        // Typing a site before a bank type is chosen is refused on the text change itself.
        type(bind, R.id.et_bank_site, "北京");
        assertEquals("请输入正确的银行名称", ShadowToast.getTextOfLatestToast());
        // With no card number, that is the first check next step reports.
        bind.findViewById(R.id.btn_next_step).performClick();
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_bank_card_num, "6217001234567890");
        type(bind, R.id.et_user_name, "张三");
        type(bind, R.id.et_id_card_no, "110101199003071234");
        type(bind, R.id.et_phone_num, "13812345678");
        // The code button checks the site before sending, so no code is requested here.
        bind.findViewById(R.id.btn_auth_code).performClick();
        assertEquals("请选择银行网点", ShadowToast.getTextOfLatestToast());
        // Five characters is one short of the six-to-twenty rule.
        type(bind, R.id.et_pay_pwd, "abc12");
        bind.findViewById(R.id.btn_next_step).performClick();
        assertEquals("支付密码为6到20位数字和字母组合", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_pay_pwd, "abc123");
        // Passwords that differ only in the last character fail the match check.
        type(bind, R.id.et_ensure_pwd, "abc124");
        bind.findViewById(R.id.btn_next_step).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_ensure_pwd, "abc123");
        bind.findViewById(R.id.btn_next_step).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // None of these attempts added a card on the server.
        assertEquals(4, server.cards("member001").size());
    }

    @Test
    public void aLongPressUnbindsAWithholdCardByIdAndAsksWhichSideForACardBoundBothWays() throws Exception {
        final CashierCardActivity cards = manageCards();
        // Row 2 is the withhold card CARD003.
        rows(cards).getChildAt(2).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A withhold card gets a plain confirmation title, unlike the quick card's message, and is
        // removed by its id.
        assertEquals("确定要解绑以下代扣卡吗？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(cards).getChildCount() == 3);
        assertEquals("[CARD001, CARD002, CARD004]", cardIds());

        // After that removal row 2 holds CARD004, which is bound both ways, so the dialog asks
        // which side to unbind.
        rows(cards).getChildAt(2).performLongClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认要解绑所选银行卡？", shadowOf(dialog).getTitle().toString());
        ((RadioButton) dialog.findViewById(R.id.rb_type_second)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(cards).getChildCount() == 2);
        // The third server card remains with bindType QUICKCARD, so choosing the second option
        // dropped only the withhold binding.
        assertEquals("QUICKCARD", server.cards("member001").get(2).get("bindType"));
    }

    /** The add action, the withhold choice, and the form it opens with the bank types loaded. */
    private BindAgentpayCardActivity openWithholdForm(CashierCardActivity cards) throws Exception {
        // The add action asks which kind of card to add; checking the second radio button picks
        // withhold.
        cards.findViewById(R.id.iv_action_add).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) choice.findViewById(R.id.rb_type_second)).setChecked(true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // next returns the form the card screen started.
        return next(cards);
    }

    /** The CCB Beijing site and a new card's owner, ID and phone. */
    private void fillWithholdForm(BindAgentpayCardActivity bind) throws Exception {
        // Every test that adds a card uses this input, so the bank site and card details stay
        // fixed.
        chooseBankAndSite(bind, 2, "北京");
        type(bind, R.id.et_bank_card_num, "6217001234567890");
        type(bind, R.id.et_user_name, "张三");
        type(bind, R.id.et_id_card_no, "110101199003071234");
        type(bind, R.id.et_phone_num, "13812345678");
    }

    /** Picks the bank type at that index, types the site filter and picks the first site found. */
    private void chooseBankAndSite(BindAgentpayCardActivity bind, int bank, String filter) throws Exception {
        bind.findViewById(R.id.ll_bank_name).performClick();
        final RecyclerView types = popupList();
        // The bank-type popup fills asynchronously, so the test waits for its three rows before
        // tapping one.
        waitUntil(() -> laidOut(types).getChildCount() == 3);
        types.getChildAt(bank).performClick();
        // The current popup is kept so the wait below can tell when the site search has opened a
        // new popup.
        final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        type(bind, R.id.et_bank_site, filter);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        // The site list is laid out by hand before its first row is tapped.
        laidOut(popupList()).getChildAt(0).performClick();
    }

    private static RecyclerView popupList() {
        // The list in whichever popup window opened last, which serves both the bank types and the
        // sites.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_bankinfor_list);
    }

    /**
     * Card ids in the server's order as one list string, such as [CARD002, CARD003, CARD004], so a
     * single assertEquals checks both content and order.
     */
    private String cardIds() {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> card : server.cards("member001")) {
            ids.add(card.get("cardId"));
        }
        return ids.toString();
    }
}
