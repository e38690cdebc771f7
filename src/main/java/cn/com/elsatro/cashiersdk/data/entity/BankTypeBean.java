/*
 * Read-only model of one bank-type record parsed from JSON. Each field is bound to a key of the
 * same name, it is exposed through a getter, and toString prints every field for logging.
 */
package cn.com.elsatro.cashiersdk.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson. There are no setters, so a key missing from the JSON leaves its field at the
 * Java default: null, 0 or false.
 */
public class BankTypeBean {

    @SerializedName("bankType")
    String bankType;
    @SerializedName("englishType")
    String englishType;
    @SerializedName("bankName")
    String bankName;
    @SerializedName("englishName")
    String englishName;
    @SerializedName("shortName")
    String shortName;
    @SerializedName("bankNo")
    String bankNo;
    /**
     * Epoch milliseconds, held as a long so every digit is kept.
     */
    @SerializedName("createdTime")
    long createdTime;
    @SerializedName("remark")
    String remark;
    @SerializedName("status")
    String status;
    @SerializedName("identity")
    String identity;
    /**
     * The getter for this boolean is isInsert, and it is false when the key is absent.
     */
    @SerializedName("insert")
    boolean insert;

    public String getBankType() {
        return bankType;
    }

    public String getEnglishType() {
        return englishType;
    }

    public String getBankName() {
        return bankName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public String getIdentity() {
        return identity;
    }

    public boolean isInsert() {
        return insert;
    }

    @Override
    public String toString() {
        // String fields are printed inside quotes and createdTime and insert are printed bare, so
        // a record with nothing filled shows bankType='null' and createdTime=0.
        return "BankTypeBean{" +
                "bankType='" + bankType + '\'' +
                ", englishType='" + englishType + '\'' +
                ", bankName='" + bankName + '\'' +
                ", englishName='" + englishName + '\'' +
                ", shortName='" + shortName + '\'' +
                ", bankNo='" + bankNo + '\'' +
                ", createdTime=" + createdTime +
                ", remark='" + remark + '\'' +
                ", status='" + status + '\'' +
                ", identity='" + identity + '\'' +
                ", insert=" + insert +
                '}';
    }
}
