/*
 * Names the two accepted "apiBindType" values, which bindCard compares by exact enum name.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.list;

public enum BindType {
    PLATFORM,
    CHANNEL
}
