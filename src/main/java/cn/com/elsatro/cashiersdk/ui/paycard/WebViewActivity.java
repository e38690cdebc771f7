/*
 * Sets up a toolbar whose back arrow finishes the activity and hides the layout's progress bar. It
 * then loads the "data" extra as a URL in a WebView with JavaScript on.
 */
package cn.com.elsatro.cashiersdk.ui.paycard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.elsatro.cashiersdk.BaseActivity;
import cn.com.elsatro.cashiersdk.R;

/**
 * Shows the page named by the "data" extra: the bind page of the "yufu.quickpay" bind, opened by
 * BindCardFragment. BindCardActivity closes with RESULT_OK once this page returns.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_channel_bind_card);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ch_button_icon_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The progress bar stays hidden; nothing here tracks page loading.
        findViewById(R.id.pb_channel_bind_card).setVisibility(View.GONE);

        WebView webView = (WebView) findViewById(R.id.wv_container);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("data"));
    }
}
