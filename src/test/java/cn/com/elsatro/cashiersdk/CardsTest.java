package cn.com.elsatro.cashiersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.data.entity.CashierInParam;
import cn.com.elsatro.cashiersdk.ui.CashierActivity;
import cn.com.elsatro.cashiersdk.ui.paycard.list.PayCardListActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

public class CardsTest extends StubServerTest {

    CashierActivity cashier;

    /** payOrder as a host calls it, then a tap on the quick-pay row's card line. */
    private PayCardListActivity openCardList(String orderCode) throws Exception {
        Activity activity = hostActivity();
        CashierInParam param = new CashierInParam.Builder().openId("member001").orderCode(orderCode).build();
        CashierInterface.getInstance().payOrder(activity, param, host);
        cashier = next(activity);
        cashier.findViewById(R.id.ch_channel_card_line).performClick();
        final PayCardListActivity list = next(cashier);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).getChildCount() > 0;
            }
        });
        return list;
    }

    private static RecyclerView rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_pay_card_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Every text shown under the view, one per line. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void theQuickPayCardLineListsTheQuickCardsAndTheChosenOneShowsInTheCashier() throws Exception {
        PayCardListActivity list = openCardList("ORD1001");
        System.out.println(texts(rows(list)));
        rows(list).getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        deliverResult(cashier, list);
        TextView card = cashier.findViewById(R.id.ch_channel_card);
        assertEquals("招商银行信用卡(5678)", card.getText().toString());
    }
}
