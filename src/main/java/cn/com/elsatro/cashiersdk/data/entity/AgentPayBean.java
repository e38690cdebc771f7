/*
 * Gson request body for a withhold payment; the constructor sets all three serialized fields.
 */
package cn.com.elsatro.cashiersdk.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Request for a withhold payment; payPassword is already hashed.
 */
public class AgentPayBean {
    @SerializedName("orderNo")
    String orderNo;
    @SerializedName("cardId")
    String cardId;
    @SerializedName("payPassword")
    String payPassword;

    /**
     * The values are stored exactly as given.
     */
    public AgentPayBean(String orderNo, String cardId, String payPassword) {
        this.orderNo = orderNo;
        this.cardId = cardId;
        this.payPassword = payPassword;
    }
}
