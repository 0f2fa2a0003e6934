/*
 * Runs WebViewActivity under Robolectric. It loads the address in the webView_url extra, or the
 * logged-in guest's reward page when there is none. The tests also check that JavaScript is on and
 * a bridge named App is registered. Links on the server stay in the view, while other links are
 * reported as overridden and loaded into the same view. Back presses go through the view's history
 * before the activity finishes, and links inside a popup window start an outside browser intent.
 */
package net.brirabex.nscitizen.WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.brirabex.nscitizen.AppTest;
import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewActivityTest extends AppTest {

    @Test
    public void loadsTheGivenPageKeepsLinksInTheViewAndRegistersTheBridge() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("webView_url", Consts.SERVER_URL);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.mWebView);
        assertEquals(Consts.SERVER_URL, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("App"));
        assertTrue(web.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load this address itself, because it starts with the server
        // address.
        assertFalse(client.shouldOverrideUrlLoading(web, request(Consts.SERVER_URL + "/event/view?no=1")));
        // An outside address returns true, yet the next assertion shows the client still loaded it
        // into the same view.
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://example.org/other")));
        assertEquals("http://example.org/other", shadowOf(web).getLastLoadedUrl());

        // Two history entries give the first back press something to go back to, so it goes back
        // instead of finishing.
        shadowOf(web).pushEntryToHistory(Consts.SERVER_URL);
        shadowOf(web).pushEntryToHistory("http://example.org/other");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // By this press the view no longer goes back, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnAddressOpensTheRewardPageOfThisGuestCode() {
        // Without a webView_url extra, the expected address is built from this logged-in guest
        // code, for example the reward path followed by 20260101120000123.
        login("20260101120000123");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.mWebView);
        assertEquals(Consts.SERVER_URL + Consts.STAMP_REWARD_URL + "20260101120000123", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void popupLinksOpenInTheBrowser() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("webView_url", Consts.SERVER_URL);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.mWebView);
        // The message carries a WebViewTransport, through which onCreateWindow hands back the new
        // WebView; true means the popup was accepted.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = web.new WebViewTransport();
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));

        WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
        // Uses the older String overload of shouldOverrideUrlLoading on the popup's own client.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "http://example.org/popup"));
        // The intent is looked for on the application, not the activity, so the popup client
        // starts it through the application context.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("http://example.org/popup"), browser.getData());
        assertEquals("com.android.chrome", browser.getPackage());
    }

    /**
     * Builds a main-frame GET request with a user gesture and no headers, so the tests can call
     * the WebResourceRequest overload of shouldOverrideUrlLoading.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }
}
