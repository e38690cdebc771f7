/*
 * Starts a cashier payment for a fixed member and order as soon as it is created. When the SDK
 * reports the result, it keeps the result and opens card management for the same member.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import cn.com.elsatro.cashiersdk.AppInterface;
import cn.com.elsatro.cashiersdk.CashierInterface;
import cn.com.elsatro.cashiersdk.data.entity.CashierInParam;
import cn.com.elsatro.cashiersdk.data.entity.CashierOpenIdParam;

/**
 * A host app's part: pays a seeded order at the cashier, then opens card management.
 */
public class HostActivity extends Activity {

    /**
     * Null until getPayResult runs; ExampleRun reads it.
     */
    public String payResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CashierInParam order = new CashierInParam.Builder().openId("member001").orderCode("ORD1001").build();
        CashierInterface.getInstance().payOrder(this, order, new AppInterface() {
            @Override
            public void getPayResult(String result) {
                payResult = result;
                CashierOpenIdParam member = new CashierOpenIdParam.Builder().openId("member001").build();
                // HostActivity.this is needed here, because this is the AppInterface.
                CashierInterface.getInstance().manageCard(HostActivity.this, member);
            }
        });
    }
}
