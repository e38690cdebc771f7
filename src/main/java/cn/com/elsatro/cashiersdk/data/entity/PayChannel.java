/*
 * Lists the payment channels a cashier can offer, each with a Chinese display name and an icon
 * drawable, and resolves a channel code string to these. Lookups go through a name-keyed map
 * filled once when the enum class initialises.
 */
package cn.com.elsatro.cashiersdk.data.entity;

import android.support.annotation.Nullable;

import cn.com.elsatro.cashiersdk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 收银台信息里面的PayChannel
 */
public enum PayChannel {
    ALIPAY("支付宝支付", R.drawable.ch_icon_alipay), // 支付宝
    WEPAY("微信支付", R.drawable.ch_icon_wechat), // 微信
    QUICK_PAY("快捷支付", R.drawable.ch_icon_quick_pay), // 快捷
    DS("代扣支付", R.drawable.ch_icon_quick_pay), // 代扣
    BALANCE_PAY("余额支付", R.drawable.ch_icon_bal), // 余额
    QUICKCREDIT_PAY("快捷贷记", R.drawable.ch_icon_quick_pay), // 快捷贷记
    QUICKDEBIT_PAY("快捷借记", R.drawable.ch_icon_quick_pay); // 快捷借记

    private static final Map<String, PayChannel> PAY_CHN_HASH_MAP = new HashMap<>();

    static {
        for (PayChannel pch : PayChannel.values()) {
            PAY_CHN_HASH_MAP.put(pch.name(), pch);
        }
    }

    public String cnName;
    public int iconResId;

    PayChannel(String cnName, int iconResId) {
        this.cnName = cnName;
        this.iconResId = iconResId;
    }

    /**
     * Returns null for an unknown or null code.
     */
    public static String getCnName(String enName) {
        return PAY_CHN_HASH_MAP.containsKey(enName) ? PAY_CHN_HASH_MAP.get(enName).cnName : null;
    }

    public static int getIconResId(String enName) {
        // Unknown codes fall back to the balance icon, so a drawable id is always returned.
        return PAY_CHN_HASH_MAP.containsKey(enName) ? PAY_CHN_HASH_MAP.get(enName).iconResId : R.drawable.ch_icon_bal;
    }

    /**
     * Returns null when the code matches no constant.
     */
    @Nullable
    public static PayChannel getPc(String enName) {
        return PAY_CHN_HASH_MAP.get(enName);
    }
}
