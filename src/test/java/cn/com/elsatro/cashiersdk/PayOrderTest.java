package cn.com.elsatro.cashiersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.data.entity.CashierInParam;
import cn.com.elsatro.cashiersdk.ui.CashierActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayOrderTest extends StubServerTest {

    private CashierActivity open(String openId, String orderCode, String channels) throws Exception {
        Activity host = hostActivity();
        CashierInParam param = new CashierInParam.Builder().openId(openId).orderCode(orderCode)
                .supportChannels(channels).build();
        CashierInterface.getInstance().payOrder(host, param, this.host);
        return next(host);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> rowTitles(Activity cashier) {
        ViewGroup list = (ViewGroup) ((ViewGroup) cashier.findViewById(R.id.pay_channel_container)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.ch_channel_title)).getText().toString());
        }
        return titles;
    }

    private static View row(Activity cashier, String titleStart) {
        ViewGroup list = (ViewGroup) ((ViewGroup) cashier.findViewById(R.id.pay_channel_container)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.ch_channel_title)).getText().toString().startsWith(titleStart)) {
                return row;
            }
        }
        throw new AssertionError("no row " + titleStart);
    }

    @Test
    public void cashierShowsTheOrderAndTheAllowedChannels() throws Exception {
        CashierActivity cashier = open("member001", "ORD1001", "ALIPAY,BALANCE_PAY,QUICKDEBIT_PAY");

        assertEquals("¥10.00", text(cashier, R.id.bill_amount));
        assertEquals("测试商品-余额足够-ORD1001", text(cashier, R.id.tv_pay_order_num));
        assertEquals(Arrays.asList("支付宝支付", "余额支付(剩余：¥500.00)", "快捷支付"), rowTitles(cashier));
        System.out.println(text(cashier, R.id.tv_left_pay_time));
        System.out.println(((TextView) row(cashier, "快捷支付").findViewById(R.id.ch_channel_card)).getText());
    }
}
