/* Stand-in for the NetworkBench APM instrumentation, which no registry here serves: hooks do nothing. */
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
