/* Stand-in for the NetworkBench APM instrumentation, which no registry here serves: hooks do nothing. */
package com.networkbench.agent.impl.instrumentation;

import android.view.ViewGroup;

public class NBSFragmentSession {
    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public void fragmentSessionStarted(String name, String trace) {
    }

    public void fragmentSessionPause(String name, boolean visible) {
    }

    public static void fragmentOnCreateEnd(String name) {
    }

    public static void fragmentOnCreateViewBegin(String name, String trace, ViewGroup container) {
    }

    public static void fragmentOnCreateViewEnd(String name, String trace) {
    }

    public static void fragmentSessionResumeBegin(String name, String trace) {
    }

    public static void fragmentSessionResumeEnd(String name, String trace) {
    }

    public static void fragmentStartEnd(String name, String trace) {
    }

    public static void setUserVisibleHint(boolean visible, String name) {
    }
}
