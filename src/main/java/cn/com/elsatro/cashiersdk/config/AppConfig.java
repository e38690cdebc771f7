package cn.com.elsatro.cashiersdk.config;

import cn.com.elsatro.cashiersdk.CashierInterface;
import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.PlatformEnvironment;

/**
 * The server environment (PlatformEnvironment). Each environment's base URL is a setting: the
 * string-array ch_base_urls (SIT, UAT, PRO), which a host app may override.
 */
public enum AppConfig {
    INSTANCE;

    @PlatformEnvironment
    private int env = PlatformEnvironment.SIT;

    public void setEnv(@PlatformEnvironment int env) {
        this.env = env;
    }

    public int getEnv() {
        return env;
    }

    public String getBaseUrl() {
        String[] urls = CashierInterface.sActivity.getResources().getStringArray(R.array.ch_base_urls);
        return urls[env - 1];
    }
}
