package org.altavo.android.app;

import android.webkit.WebView;

public class InAppBrowserFragment extends BaseFragment{

    /**
     * to make the webview fit the width of the screen of mobile phones
     */
    public void fitScreenWidth(WebView webView) {
	webView.getSettings().setUseWideViewPort(true);
	webView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * to enable the webview support zoom
     */
    public void supportZoom(WebView webView) {
	webView.getSettings().setSupportZoom(true);
	webView.getSettings().setBuiltInZoomControls(true);
    }

    /**
     * to enable javascript in the webview
     */
    public void enableJavaScript(WebView webview) {
	webview.getSettings().setJavaScriptEnabled(true);
    }
    
    /**
     * to load html
     */
    public void loadData(WebView webview, String html) {
	webview.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
    }
}
