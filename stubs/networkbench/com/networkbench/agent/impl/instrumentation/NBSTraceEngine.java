/* Stand-in for the NetworkBench APM instrumentation, which no registry here serves: hooks do nothing. */
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {
    public static void startTracing(String name) {
    }

    public static void startTracingInFragment(String name) {
    }
}
