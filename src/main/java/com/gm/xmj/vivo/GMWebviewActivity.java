/*
 * Shows a web page full screen: onCreate inflates the layout, takes the page address from the
 * intent's "url" extra and passes control to initWebView, which enables JavaScript and loads that
 * address.
 */
package com.gm.xmj.vivo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class GMWebviewActivity extends Activity{
    private WebView mWebView;
    private String mUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mWebView=findViewById(R.id.webview_wv);
        mUrl=getIntent().getStringExtra("url");
        initWebView();
    }
    private void initWebView(){
        WebSettings webSettings =mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mUrl=getIntent().getStringExtra("url");
        mWebView.loadUrl(mUrl);
    }
    @Override
    public void onBackPressed() {
        // Back closes this page and returns to the screen that started it, such as the privacy
        // prompt's links.
        super.onBackPressed();
        finish();
    }
}
