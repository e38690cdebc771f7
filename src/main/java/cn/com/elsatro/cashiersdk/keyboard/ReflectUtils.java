/*
 * Reads a field by name from an object through reflection, searching its runtime class and then
 * each superclass until Object is reached.
 */
package cn.com.elsatro.cashiersdk.keyboard;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

public class ReflectUtils {
    /**
     * Returns null for a null object, an empty name or a missing field, which callers cannot tell
     * apart from a field that holds null.
     */
    public static Object getField(Object object, String fieldName){
        if(object == null || TextUtils.isEmpty(fieldName)){
            return  null;
        }
        Class cls = object.getClass();
        while (true) {
            if (cls == Object.class) {
                Log.e("reflect", "get field " + fieldName + " not found in " + object.getClass().getName());
                return null;
            }
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (Exception e) {
                // not declared here, try the superclass
                cls = cls.getSuperclass();
            }
        }
    }
}
