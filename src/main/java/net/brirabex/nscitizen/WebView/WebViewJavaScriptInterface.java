/*
 * Gives page JavaScript a bridge object. Its single annotated method can be called from the page
 * and schedules a zero-delay task on a newly created Handler.
 */
package net.brirabex.nscitizen.WebView;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

public class WebViewJavaScriptInterface {

    private Context ctx;

    public WebViewJavaScriptInterface(Context ctx) {
        this.ctx = ctx;
    }

    @JavascriptInterface
    public void scriptCallFromNative(){
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 0);
    }

}
