/*
 * Robolectric tests that drive BerettaJNI's embedded WebView calls and the WebViewManager screen.
 * They check placement, loading, the url read back, which links stay in the view and which leave
 * as ACTION_VIEW intents, back-navigation gating and the SSL error prompt. setUp builds a fresh
 * activity before each test and tearDown destroys the view after it. Answers come back through
 * static fields (AppSettings.webView, BerettaJNI.sRetUrl, BerettaJNI.bCanGoBack,
 * WebViewManager.webView), so each test reads them right after the call that fills them.
 */
package jp.obririx.prospia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private BerettaJNI jni;
    /**
     * The host at index 3 of the allowed_hosts resource; every url the tests build uses it, so
     * reordering that array changes what is tested.
     */
    private String own;

    @Before
    public void setUp() {
        jni = Robolectric.buildActivity(BerettaJNI.class).setup().get();
        // Clearing it lets later getNextStartedActivity checks, including the assertNull ones, see
        // only intents the tests cause.
        shadowOf(jni).clearNextStartedActivities(); // the start's sign-in screen
        own = jni.getResources().getStringArray(R.array.allowed_hosts)[3];
    }

    @After
    public void tearDown() {
        // WebViewDestroy nulls the static AppSettings.webView, as the first test checks, so no
        // view carries over into the next test.
        jni.WebViewDestroy();
    }

    private WebView open() {
        // Opens at x 10, y 20, sized 300 by 200; the view is then read from the static
        // AppSettings.webView.
        jni.WebViewOpen(10, 20, 300, 200, null, null);
        return AppSettings.webView;
    }

    private static void idle() {
        // Runs tasks posted to the main looper; results that arrive by post, such as the url after
        // a load or a dialog button's handler, are only visible after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webViewOpensLoadsGivesItsUrlAndCloses() {
        WebView view = open();
        // The offset adds to the opening position: margins become 10 + 5 = 15 and 20 + 6 = 26,
        // while width and height stay 300 and 200.
        jni.WebViewSetOffset(5, 6);
        assertSame(jni.getBaseLayout(), view.getParent());
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(15, frame.leftMargin);
        assertEquals(26, frame.topMargin);
        assertEquals(300, frame.width);
        assertEquals(200, frame.height);

        String page = "https://" + own + "/news";
        // Makes the shadow fire the client's page-load callbacks on the next loadUrl, so the
        // client sees the load finish.
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
        jni.WebViewLoadUrl(page);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // Before the looper runs, the url read back is still empty; it shows the page only after
        // idle.
        jni.WebViewGetUrl();
        assertEquals("", BerettaJNI.sRetUrl);
        idle();
        jni.WebViewGetUrl();
        assertEquals(page, BerettaJNI.sRetUrl);

        // Destroy must detach the view from the base layout, destroy it, clear the static field
        // and set webViewClosed.
        jni.WebViewDestroy();
        assertNull(AppSettings.webView);
        assertTrue(shadowOf(view).wasDestroyCalled());
        assertEquals(0, jni.getBaseLayout().getChildCount());
        assertTrue(jni.webViewClosed);
    }

    @Test
    public void screenOpensInjectsAndFinishesOnActionFinish() {
        String page = "https://" + own + "/help";
        // The script and id go by intent to WebViewManager; the test builds that screen from the
        // intent that was started.
        jni.OpenWebViewManager(page, "init();", "u-1");
        Intent intent = shadowOf(jni).getNextStartedActivity();
        WebViewManager screen = Robolectric.buildActivity(WebViewManager.class, intent).setup().get();
        WebView view = WebViewManager.webView;
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // Once a page finishes, JavaScript is turned on and the script runs as a "javascript:"
        // url, here "javascript:init();". Same-host links stay in the view (false), while
        // "app:action_finish" is consumed and finishes the screen.
        client.onPageFinished(view, page);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals("javascript:init();", shadowOf(view).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(view, page + "/more"));
        assertFalse(screen.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(view, "app:action_finish"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onlyAllowedHostsStayInTheView() {
        WebView view = open();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A subdomain of the allowed host stays in the view and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://news." + own + "/a"));
        assertNull(shadowOf(jni).getNextStartedActivity());

        String[][] external = {
            {"https://elsewhere.example/a", "https://elsewhere.example/a"},
            {"https://not" + own + "/a", "https://not" + own + "/a"},
            {"browser://" + own + "/b", "http://" + own + "/b"},
            {"browsers://" + own + "/c", "https://" + own + "/c"},
            {"https://" + own + "/d#browser", "https://" + own + "/d"},
        };
        for (String[] link : external) {
            // The link is the failure message, naming the row that failed.
            assertTrue(link[0], client.shouldOverrideUrlLoading(view, link[0]));
            Intent intent = shadowOf(jni).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }

        // a link asking for a new window opens outside too
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://" + own + "/e"));
        // No new window is made (false); the anchor url from the hit test result goes out as an
        // intent instead.
        assertFalse(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, null));
        assertEquals("https://" + own + "/e", shadowOf(jni).getNextStartedActivity().getDataString());
    }

    @Test
    public void cannotGoBackWhileARequestedLoadIsPending() {
        WebView view = open();
        // The shadow reports history, so only the app's own gating can make the answer false.
        shadowOf(view).setCanGoBack(true);
        String home = "https://" + own + "/home";
        jni.WebViewLoadUrl(home);
        // Right after a requested load, going back is refused even though the view could go back.
        jni.WebViewCanGoBack();
        assertFalse(BerettaJNI.bCanGoBack);

        // loaded, on the requested page itself: still no way back from it
        shadowOf(view).getWebViewClient().onPageFinished(view, home);
        jni.WebViewCanGoBack();
        assertFalse(BerettaJNI.bCanGoBack);

        // A later load to a different page lifts the block, and WebViewGoBack then calls goBack on
        // the view once.
        view.loadUrl(home + "/next");
        jni.WebViewCanGoBack();
        assertTrue(BerettaJNI.bCanGoBack);
        jni.WebViewGoBack();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
    }

    @Test
    public void sslPromptButtonsCancelTheHandler() {
        WebView view = open();
        WebViewClient client = shadowOf(view).getWebViewClient();
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("to", "by", "from", "until"),
                "https://" + own + "/");
        // An array lets the anonymous handler keep a count; only cancel is overridden, so each
        // cancel is counted.
        int[] cancels = {0};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancels[0]++;
            }
        };

        // The positive button cancels the handler and opens Chrome's Play Store page; the test
        // idles first so posted click work has run.
        client.onReceivedSslError(view, handler, error);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, cancels[0]);
        assertEquals("market://details?id=com.android.chrome", shadowOf(jni).getNextStartedActivity().getDataString());

        // The same handler is reused, so the count reaches 2; the negative button also cancels but
        // starts nothing.
        client.onReceivedSslError(view, handler, error);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, cancels[0]);
        assertNull(shadowOf(jni).getNextStartedActivity());
    }
}
