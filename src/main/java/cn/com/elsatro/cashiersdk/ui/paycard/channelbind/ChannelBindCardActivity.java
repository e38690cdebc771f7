/*
 * Shows a WebView that posts form fields to a channel's card-binding page and waits for the page
 * to report that it is done. onCreate reads a JSON string from the "tran_in_param" extra, takes
 * its "url" as the target and its "datas" object as the form, which buildFormData turns into a
 * URL-encoded body for postUrl. The page ends the flow by calling ClientApi.onComplete from
 * JavaScript, which sets RESULT_OK and closes the screen. The back arrow closes it without setting
 * a result. The lifecycle overrides only wrap the superclass calls with tracing hooks.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.channelbind;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.elsatro.cashiersdk.BaseActivity;
import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.util.JsonUtils;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

@NBSInstrumented
public class ChannelBindCardActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    Toolbar toolbar;
    ProgressBar progressBar;
    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_channel_bind_card);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ch_button_icon_back);
        // The title is blanked so the bar shows only the back icon, and tapping that icon finishes
        // the screen.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pb_channel_bind_card);
        // The extra holds the bind-channel reply that PayCardListActivity.navigateToChannelBind
        // turned into a string, so the same "url" and "datas" keys are read back here.
        JSONObject param = JsonUtils.parseObject(getIntent().getStringExtra("tran_in_param"));
        String postUrl = param.optString("url");

        webView = (WebView) findViewById(R.id.wv_container);
        WebSettings settings = webView.getSettings();
        // Pages loaded from file URLs may not reach other files or other origins, even though
        // JavaScript is turned on below.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Before API 21 the mixed-content setting does not exist, so older devices keep the
        // WebView's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        NBSWebViewClient webViewClient = new NBSWebViewClient() {

            // Every navigation is loaded into this same WebView. Returning true marks it as
            // handled, so links never open in an outside browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { // 参考default webView，进入默认浏览器之前，主动处理
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Any certificate error cancels the request instead of continuing it.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        };
        NBSWebLoadInstrument.setWebViewClient(webView, webViewClient);
        // The page reaches this object as window.ClientApi. WebView calls @JavascriptInterface
        // methods on a background thread, not the UI thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onComplete() {
                setResult(RESULT_OK);
                finish();
            }
        }, "ClientApi");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again if it was hidden, so a
                // second page load in the same view shows progress once more.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        try {
            // If UTF-8 encoding were rejected, the exception would only be printed and no page
            // would load.
            webView.postUrl(postUrl, buildFormData(param));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Joins every key of "datas" as key=value pairs separated by "&", with values URL-encoded as
     * UTF-8. For example {"a":"1 2","b":"x"} becomes "a=1+2&b=x", in the order the JSON iterator
     * gives. A missing "datas" object shows a toast and returns null.
     */
    private byte[] buildFormData(JSONObject param) throws UnsupportedEncodingException {
        JSONObject formData = param.optJSONObject("datas");
        if (formData == null) {
            Toast.makeText(this, "表单数据为空！", Toast.LENGTH_SHORT).show();
            return null;
        }
        StringBuilder params = new StringBuilder();
        Iterator<String> i = formData.keys();
        while (i.hasNext()) {
            String key = i.next();
            String value = formData.optString(key);
            params.append(key).append("=")
                    .append(URLEncoder.encode(value, "utf-8"));
            // Checking hasNext after the append adds "&" only between pairs, so there is none at
            // the end.
            if (i.hasNext()) {
                params.append("&");
            }
        }
        return params.toString().getBytes();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
