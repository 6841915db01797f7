/*
 * Hosts a WebView in a fragment, taking the view the platform WebViewFragment creates and setting
 * it up before returning it. JavaScript is turned on and a bridge object is exposed to loaded
 * pages; its one callable method answers with an empty string.
 */
package app.wd.launcher.theme.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFragment;
import android.webkit.JavascriptInterface;

public class GWebViewFragment extends WebViewFragment {
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mWebView = (WebView)super.onCreateView(inflater, container,
                savedInstanceState);
        initWebView();
        return mWebView;
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Pages reach this object as the global "Android", for example by calling
        // Android.getInstalledApps() from script.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "Android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });
    }

    class JavaScriptInterface {

        /**
         * Only methods carrying this annotation can be called from page script.
         */
        @JavascriptInterface
        public String getInstalledApps() {
            return "";
        }

    }
}
