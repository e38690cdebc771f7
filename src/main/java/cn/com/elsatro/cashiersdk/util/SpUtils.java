/*
 * Reads and writes typed values in the private share_data preferences, choosing the matching typed
 * getter or setter by the value's runtime type, and saves through apply when it is available,
 * otherwise commit.
 */
package cn.com.elsatro.cashiersdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SpUtils {
    /**
     * All values go to the private share_data preferences. Types not listed are stored as
     * toString(), so value must not be null.
     */
    public static void putValue(Context ctx, String key, Object value) {
        SharedPreferences sp = ctx.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            editor.putString(key, value.toString());
        }

        // Saving goes through ApplyHelper rather than a direct call.
        ApplyHelper.applyOrCommit(editor);
    }

    /**
     * The default's type picks the getter; a null default or an unlisted type returns null without
     * reading, and a stored value of another type makes the getter throw ClassCastException.
     */
    public static Object getValue(Context ctx, String key, Object defValues) {
        SharedPreferences sp = ctx.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        Object res = null;
        if (defValues instanceof String) {
            res = sp.getString(key, (String) defValues);
        } else if (defValues instanceof Integer) {
            res = Integer.valueOf(sp.getInt(key, ((Integer) defValues).intValue()));
        } else if (defValues instanceof Boolean) {
            res = Boolean.valueOf(sp.getBoolean(key, ((Boolean) defValues).booleanValue()));
        } else if (defValues instanceof Float) {
            res = Float.valueOf(sp.getFloat(key, ((Float) defValues).floatValue()));
        } else if (defValues instanceof Long) {
            res = Long.valueOf(sp.getLong(key, ((Long) defValues).longValue()));
        }

        return res;
    }

    /**
     * Removing an absent key still saves and has no other effect.
     */
    public static void remove(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.remove(key);
        ApplyHelper.applyOrCommit(editor);
    }


    /**
     * apply writes asynchronously, commit writes synchronously; the helper picks apply when the
     * Editor has it.
     */
    private static class ApplyHelper {
        /**
         * Looked up once when the class loads; null means the method is missing.
         */
        private static final Method applyMethod = lookupApplyMethod();

        private ApplyHelper() {
        }

        private static Method lookupApplyMethod() {
            try {
                return Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        /**
         * Any failure invoking apply falls through to commit, so the edit is still saved.
         */
        public static void applyOrCommit(Editor editor) {
            if (applyMethod != null) {
                try {
                    applyMethod.invoke(editor);
                    return;
                } catch (InvocationTargetException e) {
                    ;
                } catch (IllegalArgumentException e) {
                    ;
                } catch (IllegalAccessException e) {
                    ;
                }
            }

            // The boolean commit returns is ignored, so a failed write goes unnoticed.
            editor.commit();
        }
    }
}
