package cn.com.elsatro.cashiersdk.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Request for one page of the bank sites of a bank type whose name contains bankName.
 */
public class BankSiteQueryBean {
    @SerializedName("page")
    int page;
    @SerializedName("pageSize")
    int pageSize;
    @SerializedName("bankType")
    String bankType;
    @SerializedName("bankName")
    String bankName;

    public BankSiteQueryBean(int page, int pageSize, String bankType, String bankName) {
        this.page = page;
        this.pageSize = pageSize;
        this.bankType = bankType;
        this.bankName = bankName;
    }
}
