/* Stand-in for the NetworkBench APM instrumentation, which no registry here serves: does what it wraps. */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
