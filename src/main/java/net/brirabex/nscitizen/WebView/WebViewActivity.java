/*
 * Shows a web page in a WebView. The URL comes from the launching intent's webView_url extra, or
 * is built as a stamp reward URL from the cached guest code. The host of that first URL is stored
 * and compared, ignoring case, against each later navigation. Pages may open new windows: each
 * popup gets its own WebView, and links clicked in it go to an external browser. Closing any
 * window finishes the activity.
 */
package net.brirabex.nscitizen.WebView;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.R;

public class WebViewActivity extends AppCompatActivity {

    WebView mWebView;
    WebViewJavaScriptInterface mJavaScript;
    Consts consts;
    /**
     * Host of the starting URL, set once in onCreate. If that URL has no host it is null, and then
     * no later navigation counts as same-host.
     */
    String indexHost;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        consts = new Consts(getApplicationContext());
        mJavaScript = new WebViewJavaScriptInterface(getApplicationContext());
        intent = getIntent();

        // The preferences and editor are static fields on Consts, so they must be set before the
        // fallback URL reads guest_code. When no guest code is stored, the literal text null is
        // appended.
        Consts.cache_set = getSharedPreferences("cache_set", MODE_PRIVATE);
        Consts.cache_set_editor = Consts.cache_set.edit();

        String webView_url = intent.getStringExtra("webView_url");
        // Fall back to the stamp reward page when no URL was passed
        if(webView_url == null || webView_url.isEmpty()) {
            webView_url = Consts.SERVER_URL + Consts.STAMP_REWARD_URL + Consts.cache_set.getString("guest_code", "null");
        }

        indexHost = Uri.parse(webView_url).getHost();

        mWebView = findViewById(R.id.mWebView);

        mWebView.getSettings().setSupportMultipleWindows(true);
        // 페이지 스크립트가 App 브리지와 창 열기를 쓴다
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setTextZoom(100);
        // Together with multiple-window support, this routes window.open calls from page scripts
        // to ChromeClient.onCreateWindow.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //getSettings메소드에서 user agent 추가
        StringBuffer userAgent = new StringBuffer(mWebView.getSettings().getUserAgentString()).append("::::::webView");
        mWebView.getSettings().setUserAgentString(userAgent.toString());

        mWebView.setWebChromeClient(new ChromeClient());
        mWebView.setWebViewClient(new WebClient());

        // 원격 디버깅은 디버그 빌드에서만
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        mWebView.loadUrl(webView_url);
        // Page scripts reach mJavaScript under the name App.
        mWebView.addJavascriptInterface(mJavaScript, "App");
    }

    class ChromeClient extends WebChromeClient {

        /**
         * Popups reuse this same client, so closing a popup also ends the whole activity.
         */
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            finish();
        }

        /**
         * The new view is handed back through the WebViewTransport carried in resultMsg, and
         * sending the message attaches it as the opened window. Returning true reports that a
         * window was created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            WebView newWebView = new WebView(getApplicationContext());
            WebSettings webSettings = newWebView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);

            newWebView.setWebChromeClient(this);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            newWebView.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links from popup windows open in the external browser
                    consts.openChrome(url);
                    return true;
                }
            });

            return true;
        }
    }

    class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request != null && request.getUrl() != null) {
                    url = request.getUrl().toString();
                    if (isSameWithIndexHost(url, indexHost)) {
                        return false;
                    } else {
                        view.loadUrl(url);
                        return true;
                    }
                }
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Returns false for empty URLs and for URLs with no host part, such as mailto links.
         */
        private boolean isSameWithIndexHost(String url, String indexHost) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            Uri uri = Uri.parse(url);
            return uri != null && !TextUtils.isEmpty(uri.getHost()) ?
                    uri.getHost().equalsIgnoreCase(indexHost) : false;
        }

    }

    /**
     * Steps back through the WebView history first and only closes the activity when no earlier
     * page remains.
     */
    @Override
    public void onBackPressed() {

        if (this.mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

}
