/*
 * Gson request body for the withhold bind's SMS code. The constructor fills the cardholder, card,
 * certificate, phone and bank code fields; openId and orderNo are added later.
 */
package cn.com.elsatro.cashiersdk.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Request for the withhold bind's SMS code. openId and orderNo stay null until their setters are
 * called.
 */
public class AgentPayBindApplyBean {
    @SerializedName("userName")
    String userName;
    @SerializedName("cardNo")
    String cardNo;
    @SerializedName("certNo")
    String certNo;
    @SerializedName("phoneNo")
    String phoneNo;
    @SerializedName("bankCode")
    String bankCode;
    /**
     * Gson leaves null fields out of the JSON by default, so unset ids are not sent.
     */
    @SerializedName("openId")
    String openId;
    @SerializedName("orderNo")
    String orderNo;

    public AgentPayBindApplyBean(String userName, String cardNo, String certNo, String phoneNo, String bankCode) {
        this.userName = userName;
        this.cardNo = cardNo;
        this.certNo = certNo;
        this.phoneNo = phoneNo;
        this.bankCode = bankCode;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
