package cn.com.elsatro.cashiersdk.init;

import android.app.Activity;

import cn.com.elsatro.cashiersdk.config.AppConfig;
import cn.com.elsatro.cashiersdk.data.entity.PlatformEnvironment;

import com.alipay.sdk.app.EnvUtils;

/**
 * Runs after AppConfig's env is set: Alipay's sandbox for SIT and UAT, online for PRO.
 */
public class SdkInitializer {

    public static void init(Activity activity) {
        if (AppConfig.INSTANCE.getEnv() == PlatformEnvironment.PRO) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        } else {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
    }
}
