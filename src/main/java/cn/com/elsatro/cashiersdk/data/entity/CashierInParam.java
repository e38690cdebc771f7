/*
 * Immutable set of parameters for opening the cashier, covering token, openId, auth code, order
 * code, nonce, timestamp, sign and supported channels. It can only be created through Builder,
 * which collects values by chained calls and copies them into the private constructor in build().
 * The string fields carry @SerializedName so Gson can write them as JSON. env is transient, so it
 * takes part only in local logic and never appears in the JSON.
 */
package cn.com.elsatro.cashiersdk.data.entity;

import com.google.gson.annotations.SerializedName;

public class CashierInParam {
    @SerializedName("userToken")
    private String userToken;
    @SerializedName("openId")
    private String openId;
    @SerializedName("authCode")
    private String authCode;
    @SerializedName("orderCode")
    private String orderCode;
    @SerializedName("nonceStr")
    private String nonceStr;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("sign")
    private String sign;
    @SerializedName("supportChannels")
    private String supportChannels;
    /**
     * Gson skips transient fields in both directions. An instance Gson creates from JSON therefore
     * has env 0 and not the builder's SIT default.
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

    public String getOrderCode() {
        return orderCode;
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

    public String getSupportChannels() {
        return supportChannels;
    }

    public int getEnv() {
        return env;
    }

    /**
     * Values are copied once here, so changing the Builder after build() does not affect an
     * instance that already exists.
     */
    private CashierInParam(Builder builder) {
        userToken = builder.userToken;
        openId = builder.openId;
        authCode = builder.authCode;
        orderCode = builder.orderCode;
        nonceStr = builder.nonceStr;
        timestamp = builder.timestamp;
        sign = builder.sign;
        supportChannels = builder.supportChannels;
        env = builder.env;
    }

    /**
     * Every setter stores its value and returns this for chaining, and a second call to the same
     * setter replaces the earlier value. A single Builder can call build() more than once, and
     * each call yields a separate instance with the values set at that moment.
     */
    public static class Builder {
        private String userToken;
        private String openId;
        private String authCode;
        private String orderCode;
        private String nonceStr;
        private String timestamp;
        private String sign;
        private String supportChannels;
        /**
         * env is SIT unless env() is called. The string fields stay null if unset.
         */
        private int env = PlatformEnvironment.SIT;

        /**
         * build() does no validation, so every check on required fields is left to the code that
         * uses the result.
         */
        public CashierInParam build() {
            return new CashierInParam(this);
        }

        public Builder userToken(String val) {
            userToken = val;
            return this;
        }

        public Builder openId(String val) {
            openId = val;
            return this;
        }

        public Builder authCode(String val) {
            authCode = val;
            return this;
        }

        public Builder orderCode(String val) {
            orderCode = val;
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

        public Builder supportChannels(String val) {
            supportChannels = val;
            return this;
        }

        public Builder env(int val) {
            env = val;
            return this;
        }
    }
}
