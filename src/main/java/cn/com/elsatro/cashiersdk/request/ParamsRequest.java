/*
 * Adds a string-to-string params map, filled from a JSON object string, to the builder chain, and
 * declares the execute method that subclasses use to send it. Each params(...) call replaces the
 * whole map.
 */
package cn.com.elsatro.cashiersdk.request;

import cn.com.elsatro.cashiersdk.http.CashierContext;
import cn.com.elsatro.cashiersdk.listener.ResultListener;
import cn.com.elsatro.cashiersdk.util.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class ParamsRequest<T extends ParamsRequest> extends BaseRequest<T>{
    protected Map<String, String> params;
    public ParamsRequest(CashierContext context) {
        super(context);
    }

    /**
     * The JSON object's top-level keys become params; a nested value is kept as its JSON text.
     */
    @SuppressWarnings("unchecked")
    public T params(String json) {
        params = new HashMap<>();
        JSONObject object = JsonUtils.parseObject(json);
        // When parsing yields null, params ends up as an empty map, not null.
        Iterator<String> keys = object == null ? null : object.keys();
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            // Missing and JSON null values are skipped, so {"a":null,"b":2} yields only b=2.
            if (!object.isNull(key)) {
                params.put(key, object.opt(key).toString());
            }
        }
        return (T) this;
    }

    public abstract void execute(ResultListener listener);
}
