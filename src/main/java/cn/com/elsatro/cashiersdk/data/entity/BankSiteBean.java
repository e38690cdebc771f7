package cn.com.elsatro.cashiersdk.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A bank site (branch) of the withhold bind, filled by Gson.
 */
public class BankSiteBean {
    @SerializedName("bankName")
    String bankName;
    @SerializedName("bankCode")
    String bankCode;

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }
}
