/*
 * Drives InnerWebViewActivity through Robolectric. launch builds the activity from an intent that
 * may carry a URL under KEY_URL, and root and webView reach into its layout, whose first child is
 * the WebView and whose second is the close button. The tests cover loading the URL, closing,
 * loading nothing without a URL, blanking the page on a main-frame load error, and the back key
 * walking the page history.
 */
package com.common.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class InnerWebViewActivityTest {
    private static final String URL = "https://localhost/page.html";

    private InnerWebViewActivity launch(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InnerWebViewActivity.class);
        // A null url leaves the extra out entirely, which is the case loadsNothingWithoutUrl
        // relies on.
        if (url != null) {
            intent.putExtra(InnerWebViewActivity.KEY_URL, url);
        }
        return Robolectric.buildActivity(InnerWebViewActivity.class, intent).setup().get();
    }

    private static ViewGroup root(InnerWebViewActivity activity) {
        // android.R.id.content holds what setContentView added; its first child is the activity's
        // own root layout.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ShadowWebView webView(InnerWebViewActivity activity) {
        return shadowOf((WebView) root(activity).getChildAt(0));
    }

    @Test
    public void showsPageWithCloseButton() {
        InnerWebViewActivity activity = launch(URL);
        assertEquals(URL, webView(activity).getLastLoadedUrl());

        TextView close = (TextView) root(activity).getChildAt(1);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadsNothingWithoutUrl() {
        assertNull(webView(launch(null)).getLastLoadedUrl());
    }

    @Test
    public void loadErrorBlanksPage() {
        InnerWebViewActivity activity = launch(URL);
        WebView view = (WebView) root(activity).getChildAt(0);
        // The proxy answers every WebResourceRequest method with false, so isForMainFrame is
        // false, as for an image or other sub-resource.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(view).getWebViewClient().onReceivedError(view, image, null);
        // A sub-resource error leaves the loaded URL unchanged.
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());

        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", URL);
        // The older error callback carries no main-frame flag, and it leads to about:blank being
        // loaded.
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void backKeyWalksPageHistory() {
        InnerWebViewActivity activity = launch(URL);
        ShadowWebView shadow = webView(activity);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With empty history there is nothing to return to, so goBack is not called.
        assertEquals(0, shadow.getGoBackInvocations());

        shadow.pushEntryToHistory(URL);
        shadow.pushEntryToHistory(URL + "#next");
        // With two entries, canGoBack holds: the key is consumed (true) and goBack runs exactly
        // once.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
    }
}
