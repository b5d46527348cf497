package com.gm88.thirdskeleton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gm88.gmutils.SDKLog;

public class WebViewActivity extends Activity {

    /**
     * The URL is stored under the "url" key and read back in onCreate.
     */
    public static void startH5(Context context, String url){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(INTENT_URL, url);
        context.startActivity(intent);
    }
    private static  final String TAG = WebViewActivity.class.getName();
    private static final String INTENT_URL = "url";
    private WebView mWebView;
    private String mUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        doWebViewSetting();

        // getStringExtra returns null when the activity is started without the extra.
        mUrl = getIntent().getStringExtra(INTENT_URL);

        mWebView.loadUrl(mUrl);

    }
    private void doWebViewSetting() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 启用DOM存储
        mWebView.getSettings().setDomStorageEnabled(true);
        // 启用地理定位
        mWebView.getSettings().setGeolocationEnabled(true);

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);


        mWebView.getSettings().setLoadWithOverviewMode(false);
        mWebView.getSettings().setDatabaseEnabled(true);// 设置数据库
        mWebView.getSettings().setAppCacheEnabled(true);// 设置缓存
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);// 不需要用户操作来播放媒体


        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SDKLog.d(TAG, "override url:" + url);

                // Returning false lets the WebView load the URL itself.
                if (url == null)
                    return false;

                try {
                    // Only these two schemes leave the WebView. If no app can handle the intent,
                    // startActivity throws, and the catch returns false so the WebView tries the
                    // URL instead.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);

                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                return false;
            }

            //SSL证书错误时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel();
            }



        };
        WebChromeClient mWebChromeClient = new WebChromeClient();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Uses any cached copy, even a stale one, and goes to the network only when nothing is
            // cached.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Pages call these methods as GMPayResult.paySucc() and similar. Android runs
        // @JavascriptInterface methods on a WebView background thread, not the UI thread.
        mWebView.addJavascriptInterface(new GMPayResult(), "GMPayResult");

    }
    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only when no history
        // is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    public class GMPayResult {

        @JavascriptInterface
        public void paySucc() {
            SDKLog.d(TAG, "get pay result succ");

            //支付成功回调
            SDKCentral.makeCallBack(400, "pay success...");
            finish();
        }

        @JavascriptInterface
        public void payFailed() {
            SDKLog.d(TAG, "get pay result failed");
            SDKCentral.makeCallBack(401, "pay failed...");
            finish();
        }

        @JavascriptInterface
        public void payCancel() {
            SDKLog.d(TAG, "get pay result cancel");
            SDKCentral.makeCallBack(402, "pay cancel...");
            finish();
        }

        @JavascriptInterface
        public void payTest(){
            SDKLog.d(TAG, "get pay result test");
            // Closes the page without sending any result to the game.
            finish();
        }
    }

}
