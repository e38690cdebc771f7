/*
 * Serializable payload for a balance payment. It holds customer and order ids and a balance, plus
 * a nested PayInfo whose payType is fixed to BALANCE_PAY and a Reservse whose type is "PAYCODE".
 */
package cn.com.elsatro.cashiersdk.data.entity;

import java.io.Serializable;

public class BalPayBean implements Serializable {
    private static final long serialVersionUID = 3073972956346446031L;
    public String custId;
    public String orderNo;
    public long balance;
    /**
     * Both nested objects are created with the bean, so they are non-null unless a caller
     * reassigns these public fields.
     */
    public PayInfo payInfo = new PayInfo();
    public Reservse reservse = new Reservse();

    public static class PayInfo implements Serializable {
        private static final long serialVersionUID = -2758708709351111284L;
        /**
         * Holds the enum constant's name, the string "BALANCE_PAY", and has no setter, so code
         * outside the package cannot change it.
         */
        String payType = PayChannel.BALANCE_PAY.name();
        public String amount;
        public String payId;
    }

    public static class Reservse implements Serializable {
        private static final long serialVersionUID = 2696507275713326299L;
        public String value;
        String type = "PAYCODE";
    }
}
