/*
 * Shows a configured web page inside a tab WebView. The url argument is normalized to http or
 * https, or to "" which shows the error layout. Navigations go through shouldOverrideUri: schemes
 * UriUtils can open externally leave the app, web-like schemes stay in the WebView, and intent:
 * URIs fall back to their browser_fallback_url. Pop-up windows get temporary WebViews tracked in
 * webViews; their first real URL is sent to the main view and the pop-up is closed. After an
 * external launch, the openedExternal and resumedFromExternal flags let onResume reload
 * non-internal pages once the user returns.
 */
package com.chat.uikit.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chat.base.base.WKBaseFragment;
import com.chat.base.utils.UriUtils;
import com.chat.uikit.view.ClassicsHeader;

import app.ui.binding.WebPageBinding;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Discover tab, load url
 */
public class DiscoverFragment extends WKBaseFragment<WebPageBinding> {
    /**
     * Holds the raw argument until initView replaces it with the normalized form, where "" means
     * unusable.
     */
    private String url;
    /**
     * Set by showErrorPage and cleared when a page starts or reloadPage runs. It decides whether
     * refresh finishes as failed and whether progress updates may show the bar.
     */
    private boolean showError;
    /**
     * True after an external app was opened, until onResume consumes it or the view is destroyed.
     */
    private boolean openedExternal;
    /**
     * Becomes true on the first pause after an external launch. onResume therefore reacts only to
     * a full pause-then-resume cycle.
     */
    private boolean resumedFromExternal;
    /**
     * Pop-up WebViews from onCreateWindow. Membership gates closeWebView and destroyWebView, so
     * each pop-up is destroyed at most once.
     */
    private final List<WebView> webViews = new ArrayList<>();

    @Override
    protected WebPageBinding getViewBinding() {
        return WebPageBinding.inflate(getLayoutInflater());
    }

    /**
     * Returns true when WebView history consumed the back press, and false so the caller can
     * handle it.
     */
    public boolean handleBack() {//back
        WebView webView = wkVBinding == null ? null : wkVBinding.webView;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void getDataBundle(Bundle bundle) {
        url = bundle.getString("url");
    }

    @Override
    protected void initView() {
        url = normalizeUrl(url); //normalize url
        initRefresh(); //init refresh
        initWebView(); //init WebView
        loadInitialUrl(); //load initial url
    }

    @Override
    public void onDestroyView() {
        if (wkVBinding != null) {
            wkVBinding.webView.stopLoading();
            wkVBinding.webView.setWebChromeClient(null);
            wkVBinding.webView.setWebViewClient(null);
            wkVBinding.webView.destroy();
        }
        // Iterates a copy because destroyWebView removes each entry from webViews.
        for (WebView webView : new ArrayList<>(webViews)) {
            destroyWebView(webView);
        }
        // Reset so a recreated view does not reload as if returning from an external app.
        openedExternal = false;
        resumedFromExternal = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (openedExternal) {
            resumedFromExternal = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only when an external launch was followed by a pause and a binding still exists.
        // Both flags are cleared before reloading.
        if (!openedExternal || !resumedFromExternal || wkVBinding == null) {
            return;
        }
        openedExternal = false;
        resumedFromExternal = false;
        String currentUrl = wkVBinding.webView.getUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }
        if (!UriUtils.isInternalUri(Uri.parse(currentUrl))) {
            // Posted so the reload runs after onResume returns, and only for pages UriUtils does
            // not treat as internal.
            wkVBinding.webView.post(wkVBinding.webView::reload);
        }
    }

    private void initRefresh() {
        // Pull-to-refresh and taps on the title view both call reloadPage.
        wkVBinding.refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        wkVBinding.refreshLayout.setEnableLoadMore(false);
        wkVBinding.refreshLayout.setEnableRefresh(true);
        wkVBinding.refreshLayout.setOnRefreshListener(this::onRefresh);
        wkVBinding.titleView.setOnClickListener(this::onRetryClick);
    }

    private void initWebView() {
        WebSettings settings = wkVBinding.webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("UTF-8");

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);


        // Multiple-window support is what makes WebView call onCreateWindow for window.open and
        // target=_blank.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);


        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);


        fixUserAgent(settings);


        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(wkVBinding.webView, true);
        
        wkVBinding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new main-frame load hides any error layout shown earlier.
                showError = false;

                wkVBinding.loadingLayout.setVisibility(View.GONE);
                wkVBinding.webView.setVisibility(View.VISIBLE);

                wkVBinding.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                wkVBinding.progressBar.setVisibility(View.GONE);
                // Refresh is reported as failed when a main-frame error arrived during this load.
                wkVBinding.refreshLayout.finishRefresh(!showError);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Failed sub-resources such as images leave the page visible. Only a main-frame
                // failure shows the error layout.
                if (request != null && request.isForMainFrame()) {
                    showErrorPage();
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Sub-frame navigations are never intercepted.
                if (request != null && request.isForMainFrame()) {
                    return shouldOverrideUri(view, request.getUrl());
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Older WebView versions call this overload. An empty url becomes null and is
                // blocked.
                return shouldOverrideUri(view, TextUtils.isEmpty(url) ? null : Uri.parse(url));
            }
        });


        wkVBinding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                wkVBinding.progressBar.setProgress(newProgress);
                // While the error layout is shown, progress updates never make the bar visible.
                if (!showError) {
                    wkVBinding.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                closeWebView(window);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Returning false refuses the pop-up when no WebViewTransport is supplied.
                if (resultMsg == null || !(resultMsg.obj instanceof WebView.WebViewTransport)) {
                    return false;
                }

                // Not attached to any layout. It exists only to capture the pop-up's first
                // navigation.
                WebView popupWebView = new WebView(requireContext());
                webViews.add(popupWebView);
                popupWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        closeWebView(window);
                    }
                });
                popupWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView popupWebView, String url) {
                        return shouldOverrideUrl(popupWebView, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView popupWebView, WebResourceRequest request) {
                        return request != null && request.isForMainFrame()
                                && shouldOverrideUrl(popupWebView, request.getUrl().toString());
                    }
                });

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                // Hands the pop-up WebView back to the opener so the new window's content loads
                // into it.
                resultMsg.sendToTarget();
                return true;
            }
        });
    }

    private void destroyWebView(WebView webView) {
        // remove returns false for untracked views, so the main WebView and already-destroyed
        // pop-ups are skipped.
        if (webView == null || !webViews.remove(webView)) {
            return;
        }

        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
    }

    private void fixUserAgent(WebSettings settings) {
        String userAgent = settings.getUserAgentString();
        if (TextUtils.isEmpty(userAgent)) {
            return;
        }


        // Removes the "; wv" and "Version/4.0 " tokens from the default WebView user agent.
        userAgent = userAgent
                .replace("; wv", "")
                .replace("Version/4.0 ", "");


        settings.setUserAgentString(userAgent);
    }

    /**
     * Reads the browser_fallback_url extra from an intent: URI and normalizes it. A parse failure
     * or a non-http fallback gives "".
     */
    private String getFallbackUrl(String uri) {
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            return normalizeUrl(intent.getStringExtra("browser_fallback_url"));
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Returns true when WebView must not load the URI itself. External handling is tried first, so
     * any scheme UriUtils opens leaves the WebView. Other non-web schemes are blocked; for intent:
     * the fallback is loaded only when it cannot be opened externally.
     */
    private boolean shouldOverrideUri(WebView view, Uri uri) {
        if (uri == null) {
            return true;
        }

        // 外部应用协议直接唤起系统跳应用，http/https 仍由 WebView 内部处理
        if (tryHandleExternal(uri)) {
            return true;
        }

        String scheme = uri.getScheme();
        if (isHttpScheme(scheme) || "about".equalsIgnoreCase(scheme)
                || "data".equalsIgnoreCase(scheme) || "blob".equalsIgnoreCase(scheme)) {
            return false;
        }
        if ("intent".equalsIgnoreCase(scheme)) {
            String fallbackUrl = getFallbackUrl(uri.toString());
            if (!TextUtils.isEmpty(fallbackUrl) && !tryHandleExternal(Uri.parse(fallbackUrl))) {
                view.loadUrl(fallbackUrl);
            }
        }
        return true;
    }

    private boolean shouldOverrideUrl(WebView popupWebView, String url) {
        // The pop-up's initial blank page, or no URL, loads inside the pop-up so its real
        // navigation comes later.
        if (TextUtils.isEmpty(url) || "about:blank".equalsIgnoreCase(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        // Decided against the main view, so an intent fallback also loads there. A plain web URL
        // is then loaded into the main view and the pop-up is closed.
        if (!shouldOverrideUri(wkVBinding.webView, uri)) {
            wkVBinding.webView.loadUrl(url);
        }
        closeWebView(popupWebView);
        return true;
    }

    private boolean isHttpScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        reloadPage();
    }

    private void onRetryClick(View view) {
        reloadPage();
    }

    private void destroyWebViewLater(WebView webView) {
        destroyWebView(webView);
    }

    /**
     * Empty url shows the error layout. A URL opened externally ends the refresh as successful
     * without loading anything.
     */
    private void loadInitialUrl() {
        if (TextUtils.isEmpty(url)) {
            showErrorPage();
            return;
        }
        if (tryHandleExternal(Uri.parse(url))) {
            wkVBinding.progressBar.setVisibility(View.GONE);
            wkVBinding.refreshLayout.finishRefresh(true);
            return;
        }
        wkVBinding.webView.loadUrl(url);
    }

    public static DiscoverFragment newInstance(String url) {
        DiscoverFragment fragment = new DiscoverFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String normalizeUrl(String rawUrl) {
        if (TextUtils.isEmpty(rawUrl)) {
            return "";
        }

        String value = rawUrl.trim();
        if (value.startsWith("//")) {
            value = "https:" + value;
        } else if (TextUtils.isEmpty(Uri.parse(value).getScheme())) {
            value = "https://" + value;
        }

        // 只接受 http/https，其余 scheme 返回空值走错误页
        if (isHttpScheme(Uri.parse(value).getScheme())) {
            return value;
        }

        return "";
    }

    /**
     * Clears resumedFromExternal so only a pause after this launch counts.
     */
    private boolean tryHandleExternal(Uri uri) {
        if (!UriUtils.openExternal(requireContext(), uri)) {
            return false;
        }
        openedExternal = true;
        resumedFromExternal = false;
        return true;
    }

    /**
     * Reloads in place when an http or https page is loaded, and otherwise starts again from the
     * initial url.
     */
    private void reloadPage() {
        showError = false;
        wkVBinding.loadingLayout.setVisibility(View.GONE);
        wkVBinding.webView.setVisibility(View.VISIBLE);

        String currentUrl = wkVBinding.webView.getUrl();
        if (!TextUtils.isEmpty(currentUrl) && isHttpScheme(Uri.parse(currentUrl).getScheme())) {
            wkVBinding.webView.reload();
            return;
        }
        loadInitialUrl();
    }

    /**
     * Stops the pop-up at once but posts its destruction to the main view, so it runs after the
     * current WebView callback. It destroys immediately if there is no host or posting fails.
     */
    private void closeWebView(WebView webView) {
        if (webView == null || !webViews.contains(webView)) {
            return;
        }

        webView.stopLoading();
        View host = wkVBinding == null ? null : wkVBinding.webView;
        if (host == null || !host.post(() -> destroyWebViewLater(webView))) {
            destroyWebView(webView);
        }
    }

    /**
     * INVISIBLE keeps the WebView's layout space while loadingLayout serves as the error view.
     */
    private void showErrorPage() {
        showError = true;
        wkVBinding.progressBar.setVisibility(View.GONE);
        wkVBinding.webView.setVisibility(View.INVISIBLE);

        wkVBinding.loadingLayout.setVisibility(View.VISIBLE);
        wkVBinding.refreshLayout.finishRefresh(false);
    }
}
