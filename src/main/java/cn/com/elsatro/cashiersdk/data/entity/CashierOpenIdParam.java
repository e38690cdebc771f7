/*
 * Immutable parameters for an openId request, covering token, auth code, openId, nonce, timestamp
 * and sign. Instances are made only through Builder, whose chained setters fill its fields until
 * build() copies them into the private constructor. The string fields carry @SerializedName for
 * Gson, while env is transient, so it stays local and is never serialised.
 */
package cn.com.elsatro.cashiersdk.data.entity;

import com.google.gson.annotations.SerializedName;

public class CashierOpenIdParam {
    @SerializedName("userToken")
    private String userToken;
    @SerializedName("authCode")
    private String authCode;
    @SerializedName("openId")
    private String openId;
    @SerializedName("nonceStr")
    private String nonceStr;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("sign")
    private String sign;
    /**
     * Transient, so Gson neither writes nor reads this field, and an instance parsed from JSON
     * would have env 0.
     */
    private transient int env;

    public String getUserToken() {
        return userToken;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public int getEnv() {
        return env;
    }

    /**
     * A one-time copy of the Builder's current values; later Builder changes do not reach this
     * object.
     */
    private CashierOpenIdParam(Builder builder) {
        userToken = builder.userToken;
        authCode = builder.authCode;
        openId = builder.openId;
        nonceStr = builder.nonceStr;
        timestamp = builder.timestamp;
        sign = builder.sign;
        env = builder.env;
    }

    /**
     * Each setter overwrites its field and returns the same Builder, so calls can be chained in
     * any order. Calling build() again produces another instance with the values as they are at
     * that point.
     */
    public static class Builder {
        private String userToken;
        private String authCode;
        private String openId;
        private String nonceStr;
        private String timestamp;
        private String sign;
        /**
         * env is SIT unless env() is called. build() checks nothing, so unset strings stay null.
         */
        private int env = PlatformEnvironment.SIT;

        public CashierOpenIdParam build() {
            return new CashierOpenIdParam(this);
        }

        public Builder userToken(String val) {
            userToken = val;
            return this;
        }

        public Builder authCode(String val) {
            authCode = val;
            return this;
        }

        public Builder openId(String val) {
            openId = val;
            return this;
        }

        public Builder nonceStr(String val) {
            nonceStr = val;
            return this;
        }

        public Builder timestamp(String val) {
            timestamp = val;
            return this;
        }

        public Builder sign(String val) {
            sign = val;
            return this;
        }

        public Builder env(int val) {
            env = val;
            return this;
        }
    }
}
