/* Stand-in for the NetworkBench APM instrumentation, which no registry here serves: does what it wraps. */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {
    public static String toString(JSONObject object) {
        return object.toString();
    }
}
