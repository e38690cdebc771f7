package cn.com.elsatro.cashiersdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CashierActivityTest {

    @Test
    public void opensWithTheCashierInfoAndListsAllowedChannels() {
        String info = "{\"orderInfo\":{\"orderNo\":\"NO1\",\"orderAmt\":\"1234\",\"currency\":\"CNY\",\"subject\":\"书\","
                + "\"invalidDate\":\"" + (System.currentTimeMillis() + 600000) + "\"},"
                + "\"sdkInfo\":[{\"channel\":\"ALIPAY\"},{\"channel\":\"WEPAY\"},{\"channel\":\"BALANCE_PAY\"}],"
                + "\"accounts\":{\"balance\":5000},\"quickInfos\":[],\"preOrderNo\":\"NO1\",\"tran_channels\":\"ALIPAY,BALANCE_PAY\"}";
        Intent intent = new Intent().putExtra("key_cashier_info", info);
        ActivityController<CashierActivity> controller = Robolectric.buildActivity(CashierActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        CashierActivity activity = controller.get();
        TextView amount = activity.findViewById(R.id.bill_amount);
        TextView order = activity.findViewById(R.id.tv_pay_order_num);
        assertTrue(amount.getText().toString(), amount.getText().toString().contains("12.34"));
        assertEquals("书-NO1", order.getText().toString());
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pay_channel_container)).getChildAt(0);
        assertEquals(2, rows.getChildCount());
    }
}
