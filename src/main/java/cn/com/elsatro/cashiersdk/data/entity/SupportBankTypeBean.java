package cn.com.elsatro.cashiersdk.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A bank the quick-pay bind supports, filled by Gson.
 */
public class SupportBankTypeBean {
    @SerializedName("issuerId")
    String issuerId;
    @SerializedName("remark")
    String remark;

    public String getIssuerId() {
        return issuerId;
    }

    public String getRemark() {
        return remark;
    }
}
