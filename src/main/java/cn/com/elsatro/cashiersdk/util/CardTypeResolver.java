/*
 * Maps a comma-separated channel list to the one card type the cashier may show, or to null when
 * cards are not limited by type.
 */
package cn.com.elsatro.cashiersdk.util;

import android.text.TextUtils;

import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.data.entity.PayChannel;

public class CardTypeResolver {

    /**
     * Key under which CashierInterface stores the channel list in the cashier JSON.
     */
    public static String channelsKey = "tran_channels";

    public static PayCard.Type resolveCardType(String channels) {
        PayCard.Type resType = null;
        if (!TextUtils.isEmpty(channels)) {
            // QUICK_PAY, or both QUICKCREDIT_PAY and QUICKDEBIT_PAY, leaves the result null.
            if (channels.contains(PayChannel.QUICK_PAY.name())) {
                //不区分储蓄卡、信用卡（只取第一张卡）
            } else if (channels.contains(PayChannel.QUICKCREDIT_PAY.name()) && channels.contains(PayChannel.QUICKDEBIT_PAY.name())) {
                //储蓄卡和信用卡都支持
            } else {
                //只支持其中一种
                String[] sp = channels.split(",");
                // Items must match exactly apart from case, so " QUICKDEBIT_PAY" with a space
                // gives null; if several match, the last one wins.
                if (sp != null && sp.length > 0) {
                    for (String s : sp) {
                        if (s.equalsIgnoreCase(PayChannel.QUICKCREDIT_PAY.name())) {
                            resType = PayCard.Type.CRDT;
                        } else if (s.equalsIgnoreCase(PayChannel.QUICKDEBIT_PAY.name())) {
                            resType = PayCard.Type.DBIT;
                        }
                    }
                }
            }
        }
        return resType;
    }
}
