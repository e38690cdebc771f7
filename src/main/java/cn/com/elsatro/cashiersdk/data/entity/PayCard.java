/*
 * Models one payment card from the cashier data, filled by Gson from the JSON keys named in each
 * @SerializedName, and turns its stored codes into display text. The Type and BindType enums map a
 * code string to its Chinese name, falling back to a default for unknown input. shortInfo combines
 * the bank and card-type names with the last four card characters, while showCardNum and
 * showPhoneNum produce masked forms.
 */
package cn.com.elsatro.cashiersdk.data.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 收银台信息里面的PayCard
 */
public class PayCard implements Serializable {
    /**
     * Fixed so that Java serialization keeps the same class identity when fields are added or
     * changed.
     */
    private static final long serialVersionUID = -3831617951743355019L;
    // 卡的Id
    @SerializedName(value = "cardId")
    public String cardId;
    // 卡的银行名称
    @SerializedName(value = "bankName")
    public String bankName;
    // 卡类别(银行卡的小类类别)
    @SerializedName(value = "bankType")
    public String bankType;
    // 卡的类型(DBIT:储蓄卡,CRDT:信用卡)
    @SerializedName(value = "cardType")
    public String cardType;
    // 卡号
    @SerializedName(value = "cardNo")
    public String cardNum;
    // 电话号码
    @SerializedName(value = "phoneNo")
    public String phoneNum;
    // 单笔限额
    @SerializedName(value = "onceLimit")
    public int onceLimit;
    //绑卡类型（QUICKCARD：快捷卡,WITHHOLDCARD:代扣卡,CASHCARD:提现卡,OTHER:其他）
    @SerializedName(value = "bindType")
    public String bindType;

    /**
     * Prints every field including the full card and phone numbers, without the masking applied by
     * the show methods.
     */
    @Override
    public String toString() {
        return "PayCard{" +
                "cardId='" + cardId + '\'' +
                ", bankName='" + bankName + '\'' +
                ", bankType='" + bankType + '\'' +
                ", cardType='" + cardType + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", onceLimit=" + onceLimit +
                ", bindType='" + bindType + '\'' +
                '}';
    }

    // 信用卡或储蓄卡类型
    public enum Type {
        DBIT("储蓄卡"), CRDT("信用卡");

        public String cnName;

        Type(String cnName) {
            this.cnName = cnName;
        }

        /**
         * Builds a name-to-constant map on each call; a code matching no constant, including null,
         * falls back to DBIT, so "CRDT" gives the credit-card name and "XYZ" the debit-card name.
         */
        public static String getCnName(String typeName) {
            Type[] pcs = values();
            Map<String, Type> typeMap = new WeakHashMap<>(pcs.length);
            for (Type pc : pcs) {
                typeMap.put(pc.name(), pc);
            }

            Type type = typeMap.containsKey(typeName) ? typeMap.get(typeName) : DBIT;
            return type.cnName;
        }

    }

    /**
     * 1：QUICKCARD('快捷卡'),<br>
     2：WITHHOLDCARD('代扣卡'),<br>
     3：CASHCARD('提现卡'),<br>
     4：OTHER('其他');<br>
     */
    public enum BindType {
        QUICKCARD("快捷卡"), WITHHOLDCARD("代扣卡"), CASHCARD("提现卡"),OTHER("其他");

        public String cnName;

        BindType(String cnName) {
            this.cnName = cnName;
        }

        /**
         * Same lookup as Type.getCnName, but an unknown or null code yields the QUICKCARD name.
         */
        public static String getCnName(String typeName) {
            BindType[] pcs = values();
            Map<String, BindType> typeMap = new WeakHashMap<>(pcs.length);
            for (BindType pc : pcs) {
                typeMap.put(pc.name(), pc);
            }

            BindType type = typeMap.containsKey(typeName) ? typeMap.get(typeName) : QUICKCARD;
            return type.cnName;
        }

    }

    /**
     * cardNum must be non-null. Spaces are stripped and, when more than four characters remain,
     * only the last four are kept, since length - 1 - 3 is length - 4: "6222 0000 1234 5678"
     * becomes "5678". That tail follows the name from Bank.getCnName and the card-type name.
     */
    public String shortInfo() {
        String cardNo = cardNum.replace(" ", "").trim();
        int length = cardNo.length();
        cardNo = length > 4 ? cardNo.substring(length - 1 - 3) : cardNo;

        return String.format("%s%s(%s)",
                Bank.getCnName(bankType),
                Type.getCnName(cardType),
                cardNo);
    }

    /**
     * Uses the same last-four rule as shortInfo after three masked groups, so "6222 0000 1234
     * 5678" gives "**** **** **** 5678".
     */
    public String showCardNum() {
        String cardNo = cardNum.replace(" ", "").trim();
        int length = cardNo.length();
        cardNo = length > 4 ? cardNo.substring(length - 1 - 3) : cardNo;

        return String.format(Locale.CHINA, "**** **** **** %s", cardNo);
    }

    /**
     * Only an 11-character number is masked, keeping the first three and last four digits:
     * "13812345678" gives "138****5678". Other non-empty lengths return an empty string, and 11
     * characters that are not all digits come back unchanged.
     */
    public String showPhoneNum() {
        if (TextUtils.isEmpty(phoneNum)) {
            return "号码为空";
        }
        int length = phoneNum.length();
        String strStar = "";
        if (length == 11) {
            strStar = phoneNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
        return strStar;
    }

}
