/*
 * Mutable holder for the inputs of a card-binding confirmation: phone number, SMS code, card
 * number and pay password are given at construction, while openId and orderNo are left null until
 * their setters are called. Each field has a plain getter and setter, and toString lists all six
 * fields by name.
 */
package cn.com.elsatro.cashiersdk.data.entity;

public class AgentPayBindEnsureBean {
    String phoneNo;
    String smsPassword;
    String cardNo;
    String payPassword;
    String openId;
    String orderNo;

    /**
     * Only four of the six fields are set here, so a caller that needs openId or orderNo must call
     * setOpenId and setOrderNo after construction.
     */
    public AgentPayBindEnsureBean(String phoneNo, String smsPassword, String cardNo, String payPassword) {
        this.phoneNo = phoneNo;
        this.smsPassword = smsPassword;
        this.cardNo = cardNo;
        this.payPassword = payPassword;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getSmsPassword() {
        return smsPassword;
    }

    public void setSmsPassword(String smsPassword) {
        this.smsPassword = smsPassword;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public String toString() {
        // Each string field is printed inside single quotes, and a null prints as the text null,
        // so an unset openId shows as openId='null'.
        return "AgentPayBindEnsureBean{" +
                "phoneNo='" + phoneNo + '\'' +
                ", smsPassword='" + smsPassword + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", payPassword='" + payPassword + '\'' +
                ", openId='" + openId + '\'' +
                ", orderNo='" + orderNo + '\'' +
                '}';
    }


}
