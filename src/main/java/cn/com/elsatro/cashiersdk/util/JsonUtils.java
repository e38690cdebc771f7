/*
 * Tolerant JSON helpers: the parsers cut out the outermost braces or brackets before parsing and
 * swallow errors, putSafely hides put failures, and parseList uses Gson with a Date adapter.
 */
package cn.com.elsatro.cashiersdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 解析json字符串（{}样式的json）
     *
     * @param jsonStr
     * @return
     */
    public static JSONObject parseObject(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject jsonObject = null;
            try {
                // Text around the object is dropped, so "cb({\"a\":1})" parses as {"a":1}; without
                // a brace substring throws and the result is null.
                int begin = jsonStr.indexOf("{");
                int end = jsonStr.lastIndexOf("}");
                jsonStr = jsonStr.substring(begin, end + 1);
                jsonObject = new JSONObject(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null for null, empty or unparsable input.
            return jsonObject;
        }
        return null;
    }


    /**
     * 解析json字符串（[]样式的json）
     *
     * @param jsonStr
     * @return
     */
    public static JSONArray parseArray(String jsonStr) {
        // Never null: empty or bad input gives an empty array.
        JSONArray jsonArray = new JSONArray();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                int begin = jsonStr.indexOf("[");
                int end = jsonStr.lastIndexOf("]");
                jsonStr = jsonStr.substring(begin, end + 1);
                jsonArray = new JSONArray(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonArray;
        }
        return jsonArray;
    }


    /**
     * 防止NPE，使用jsobobject.put()方法
     *
     * @param jsonObject
     * @param key
     * @param value
     */
    public static void putSafely(JSONObject jsonObject, String key, Object value) {
        if (key != null) {
            try {
                // With org.json a null value removes the key; a null jsonObject or a non-finite
                // number throws and is only printed.
                jsonObject.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Null for empty JSON or a missing type; a new Gson is built on each call.
     */
    public static <E> List<E> parseList(String json, Type type) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();

        return gson.fromJson(json, type);
    }
}
