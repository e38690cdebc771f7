/*
 * Serializable order state that holds ids, user details, an amount with its display form, two
 * lists of pay cards and the selected card. The amount fields start at 50.00, while the lists and
 * the selected card start null.
 */
package cn.com.elsatro.cashiersdk.data.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单信息
 */
public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 3787289486367847068L;
    public String appId;
    public String userName;
    public String idCardNo;
    public String orderNo;
    public String preOrderNo;
    public String amount = "50.00";
    public String curAndAmount = "\u00a550.00";

    public ArrayList<PayCard> quickInfos;
    public ArrayList<PayCard> withholdInfos;
    public PayCard selectedPayCard;
}
