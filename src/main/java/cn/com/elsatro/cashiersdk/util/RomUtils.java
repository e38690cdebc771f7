/*
 * Finds which Android system build the device runs by probing system properties through the
 * getprop command, and caches the answer for later checks.
 */
package cn.com.elsatro.cashiersdk.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {
    /**
     * Raw value found by the last probe, or "unknown" when no probe or FLYME check matched.
     */
    private static String systemProp;
    /**
     * Cached result; once set, later checks skip the probes.
     */
    private static String romName;

    public RomUtils() {
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isFlyme() {
        return isRom("FLYME");
    }

    /**
     * Properties are tried in a fixed order and the first non-empty one decides, so a device with
     * only ro.build.version.emui set gives "EMUI"; equals is case-sensitive, so names must be
     * passed in upper case.
     */
    public static boolean isRom(String itemRomName) {
        if (romName != null) {
            return romName.equals(itemRomName);
        } else {
            systemProp = getSystemProperty("ro.miui.ui.version.name");
            if (TextUtils.isEmpty(systemProp)) {
                systemProp = getSystemProperty("ro.build.version.emui");
                if (TextUtils.isEmpty(systemProp)) {
                    systemProp = getSystemProperty("ro.build.version.opporom");
                    if (TextUtils.isEmpty(systemProp)) {
                        systemProp = getSystemProperty("ro.vivo.os.version");
                        if (TextUtils.isEmpty(systemProp)) {
                            systemProp = getSystemProperty("ro.smartisan.version");
                            if (TextUtils.isEmpty(systemProp)) {
                                // Last fallback: a display id containing FLYME in any case,
                                // otherwise the upper-cased manufacturer.
                                systemProp = Build.DISPLAY;
                                if (systemProp.toUpperCase().contains("FLYME")) {
                                    romName = "FLYME";
                                } else {
                                    systemProp = "unknown";
                                    romName = Build.MANUFACTURER.toUpperCase();
                                }
                            } else {
                                romName = "SMARTISAN";
                            }
                        } else {
                            romName = "VIVO";
                        }
                    } else {
                        romName = "OPPO";
                    }
                } else {
                    romName = "EMUI";
                }
            } else {
                romName = "MIUI";
            }

            return romName.equals(itemRomName);
        }
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;

        try {
            // Runs getprop as a separate process and reads only its first line; an IOException
            // gives null, and null or empty output counts as unset.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("Rom", "Unable to read prop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The process is ended and its streams closed once its first line is read.
            if (p != null) {
                p.destroy();
            }
        }

        return line;
    }
}
