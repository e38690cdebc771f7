/*
 * Restricts an int to one of three environment codes, SIT 1, UAT 2 or PRO 3, checked by lint at
 * source level only.
 */
package cn.com.elsatro.cashiersdk.data.entity;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({ PlatformEnvironment.SIT, PlatformEnvironment.UAT, PlatformEnvironment.PRO })
public @interface PlatformEnvironment {
    int SIT = 1;
    int UAT = 2;
    int PRO = 3;
}
