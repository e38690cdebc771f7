/*
 * Plain JUnit tests, run without an activity, of three rules: how PayCard masks card and phone
 * numbers, what PasswordValidator accepts as a pay password, and how CardTypeResolver narrows
 * cards from a comma-separated channel list.
 */
package cn.com.elsatro.cashiersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.util.CardTypeResolver;
import cn.com.elsatro.cashiersdk.util.PasswordValidator;

import org.junit.Test;

public class CardRulesTest {

    @Test
    public void aCardShowsItsLastFourDigitsAndAPhoneItsFirstThreeAndLastFour() {
        PayCard card = new PayCard();
        card.bankType = "CMB";
        card.cardType = "CRDT";
        card.cardNum = "6225 8802 1234 5678";
        // shortInfo joins the bank and card type names with the last four digits in brackets.
        assertEquals("招商银行信用卡(5678)", card.shortInfo());
        assertEquals("**** **** **** 5678", card.showCardNum());
        // With fewer than four digits, the whole number follows the mask.
        card.cardNum = "678";
        assertEquals("**** **** **** 678", card.showCardNum());

        card.phoneNum = "13812345678";
        // Eleven digits keep the first three and the last four around four stars.
        assertEquals("138****5678", card.showPhoneNum());
        card.phoneNum = "";
        assertEquals("号码为空", card.showPhoneNum());
        // A ten-digit phone gives an empty string, while an empty phone gives its own message.
        card.phoneNum = "1381234567";
        assertEquals("", card.showPhoneNum());
    }

    @Test
    public void aPayPasswordHasLettersAndDigitsAndNothingElse() {
        assertTrue(PasswordValidator.isLettersAndDigits("abc123"));
        // Digits alone and letters alone both fail, so a password needs at least one of each.
        assertFalse(PasswordValidator.isLettersAndDigits("123456"));
        assertFalse(PasswordValidator.isLettersAndDigits("abcdef"));
        assertFalse(PasswordValidator.isLettersAndDigits("abc_123"));
        // Full-width letters and digits are rejected too.
        assertFalse(PasswordValidator.isLettersAndDigits("ａｂｃ１２３"));
    }

    @Test
    public void onlyASingleDebitOrCreditChannelNarrowsTheCards() {
        // A debit channel next to a non-quick channel still narrows the cards to DBIT.
        assertEquals(PayCard.Type.DBIT, CardTypeResolver.resolveCardType("ALIPAY,QUICKDEBIT_PAY"));
        assertEquals(PayCard.Type.CRDT, CardTypeResolver.resolveCardType("QUICKCREDIT_PAY"));
        // Two quick channels together, or QUICK_PAY with a debit one, give null, so nothing is
        // narrowed.
        assertNull(CardTypeResolver.resolveCardType("QUICKCREDIT_PAY,QUICKDEBIT_PAY"));
        assertNull(CardTypeResolver.resolveCardType("QUICK_PAY,QUICKDEBIT_PAY"));
        assertNull(CardTypeResolver.resolveCardType(""));
    }
}
