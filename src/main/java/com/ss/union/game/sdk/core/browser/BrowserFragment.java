/*
 * Shows a web page in a fragment that OperationBuilder displays, with a title bar, a back button,
 * a progress bar and a reload view for failed loads. newInstance stores the url, title and
 * title-bar flag in a Bundle; initArgument reads them back and rejects an empty url. initData uses
 * the views found by initView to set up the WebView and load the url, and initListener wires the
 * reload and back buttons. The WebViewClient and the reload button share reloadRequested and
 * loadFailed to choose between the page and the failure view. The WebChromeClient passes on
 * progress and the page title.
 */
package com.ss.union.game.sdk.core.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.util.StatusBarUtils;
import com.ss.union.game.sdk.common.util.UIUtils;
import com.ss.union.game.sdk.common.webview.SSWebSettings;

/**
 * 网页浏览器
 */
public class BrowserFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance and read back by initArgument.
     */
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_HIDE_TITLE_LAYOUT = "extra_hide_title_layout";

    static final String TAG = "BrowserFragment";

    private View container;
    private View titleContainer;
    private TextView titleView;
    private View backButton;
    private WebView webView;
    private View loadFailContainer;
    private View reloadButton;
    private ProgressBar progressBar;

    private String url;
    private String title;
    private boolean hideTitleLayout;
    private JSInterface jsBridge;

    /**
     * Set by the reload button and cleared by showLoadFailed. While it is set, onPageStarted leaves
     * the failure view in place.
     */
    boolean reloadRequested = false;
    /**
     * Once a main-frame error is seen, onPageFinished keeps the failure view showing. The reload
     * button clears this flag, and so does a new load that starts on its own.
     */
    boolean loadFailed = false;

    /**
     * The clients and the JS bridge are attached before initData calls loadUrl, so the first load
     * already reports progress, errors and the page title.
     */
    private void initWebView() {
        // 开启硬件加速
        SSWebSettings.with(getActivity())
                .enableHardwareAcceleration(true)
                .apply(webView);

        WebSettings settings = webView.getSettings();
        try {
            // 启用JavaScript 兼容 webview 崩溃
            settings.setJavaScriptEnabled(true);
        } catch (Throwable ignore) {
        }

        // https 页面按兼容模式加载 http 混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only on API 21 and later, where setMixedContentMode exists.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Appends ";/android_ohayoo_sdk" to the WebView's default user agent, so every request
        // from this WebView carries the suffix.
        String ua = webView.getSettings().getUserAgentString() + ";/android_ohayoo_sdk";
        webView.getSettings().setUserAgentString(ua);
        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new WebChromeClientImpl());

        initJsBridge(webView);
    }

    class WebViewClientImpl extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself, so navigation stays inside
            // this fragment.
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // From M on, the WebResourceRequest overload handles errors, and its super call also
            // forwards main-frame errors to this method, so acting only below M keeps the failure
            // view from being set twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showLoadFailed();
            }
        }

        /**
         * 获取 web 资源错误
         */
        @TargetApi(value = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // 加载网页资源错误 favicon ajax
            if (request.isForMainFrame()) {
                // 指的是否为 main frame主页面模式，例如，您打开一个浏览器，输入url，敲回车 。 这个 main frame 为true;而页面里的一些图片，回加载失败，但这个属性不为true.
                showLoadFailed();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, so a page with a certificate problem never loads.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadFailed) {
                // 加载失败，保持失败页面显示，不进行任何操作
            } else {
                // 加载没有失败，隐藏失败页面并显示webview
                loadFailContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Hides a leftover failure view when a new load starts on its own, for example through
            // in-page navigation, but not during a user-requested reload; the new load's
            // onPageFinished then shows the WebView again.
            if (loadFailContainer.getVisibility() == View.VISIBLE) {
                if (!reloadRequested) {
                    // 如果加载容器显示了，并且不是通过主动触发刷新进行的加载，就隐藏加载提示
                    loadFailContainer.setVisibility(View.GONE);
                    loadFailed = false;
                }
            }
        }
    }


    class WebChromeClientImpl extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Every progress change goes to updateProgress, which hides the bar once the value
            // reaches 100.
            updateProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A null title is ignored. A received page title replaces the one passed in the
            // arguments, even when the title bar is hidden.
            if (titleView != null && title != null) {
                titleView.setText(title);
            }
        }
    }

    /**
     * Hides the bar at 100. Only showProgress makes it visible again.
     */
    private void updateProgress(int progress) {
        // For example, 100 hides the bar, while 40 only moves it and leaves its visibility as it
        // is.
        progressBar.setProgress(progress);
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The bridge is kept in jsBridge so that onActivityResult can pass activity results on to it.
     */
    private void initJsBridge(WebView webView) {
        jsBridge = new JsBridge.Builder(webView)
                .fragment(this)
                .withDefaultMethods()
                .withExtendedMethods()
                .build();
    }

    /**
     * Called by the reload button, which makes the WebView visible again right away even though
     * the failure view is still showing.
     */
    private void showProgress() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the failure view: it hides the WebView, shows the reload container and marks the
     * load as failed.
     */
    private void showLoadFailed() {
        webView.setVisibility(View.GONE);
        loadFailContainer.setVisibility(View.VISIBLE);
        // Clearing reloadRequested lets a later load that starts on its own hide the failure view
        // again in onPageStarted.
        reloadRequested = false;
        loadFailed = true;
    }

    public static BrowserFragment newInstance(String url) {
        return newInstance(url, null, false);
    }

    /**
     * title may be null; initData then shows an empty title.
     */
    public static BrowserFragment newInstance(String url, String title, boolean hideTitleLayout) {
        Bundle bundle = new Bundle();
        BrowserFragment fragment = new BrowserFragment();
        bundle.putString(EXTRA_URL, url);
        bundle.putString(EXTRA_TITLE, title);
        bundle.putBoolean(EXTRA_HIDE_TITLE_LAYOUT, hideTitleLayout);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void show(String url) {
        show(url, null, false);
    }

    public static void show(String url, String title, boolean hideTitleLayout) {
        // cancelable(true) lets the user dismiss the fragment without using the back button.
        new OperationBuilder(newInstance(url, title, hideTitleLayout))
                .cancelable(true)
                .show();
    }

    @Override
    protected String getLayoutId() {
        return "lg_browser";
    }

    @Override
    protected boolean isShowStatusBar() {
        return true;
    }

    @Override
    protected boolean initArgument(Bundle bundle) {
        // Returns false when there is no bundle or the url is empty or null.
        if (bundle != null) {
            url = bundle.getString(EXTRA_URL);
            title = bundle.getString(EXTRA_TITLE);
            hideTitleLayout = bundle.getBoolean(EXTRA_HIDE_TITLE_LAYOUT, false);
            return !TextUtils.isEmpty(url);
        } else {
            return false;
        }
    }

    @Override
    protected void initData() {
        // A null or empty title is shown as empty text.
        titleView.setText(!TextUtils.isEmpty(title) ? title : "");
        if (hideTitleLayout) {
            titleContainer.setVisibility(View.GONE);
        }
        initWebView();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initListener() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked trace: after a failure, tapping reload sets reloadRequested, so
                // onPageStarted leaves the failure view in place. Because loadFailed is cleared,
                // onPageFinished then hides the failure view, unless a new main-frame error calls
                // showLoadFailed first.
                reloadRequested = true;
                loadFailed = false;
                webView.reload();
                showProgress();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Back first steps through the WebView's history; only on the first page does
                    // back() close the fragment. Any exception is swallowed.
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        back();
                    }
                } catch (Throwable ignore) {
                }
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initView() {
        container = findViewById("lg_browser_container");
        fitStatusBar(container);
        titleContainer = findViewById("lg_browser_title_container");
        titleView = (TextView) findViewById("lg_browser_title");
        backButton = findViewById("lg_browser_back");
        webView = (WebView) findViewById("lg_browser_web_view");
        loadFailContainer = findViewById("lg_browser_loading_fail_container");
        reloadButton = findViewById("lg_browser_loading_fail_reload");
        progressBar = (ProgressBar) findViewById("lg_browser_progress_bar");
        // The back button's left margin is set by the current orientation, through the same hooks
        // the base class calls when the screen turns.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenChange2Portrait();
        } else {
            screenChange2Landscape();
        }
    }

    @Override
    protected boolean isStatusBarDarkMode() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Activity activity = getActivity();
            if (activity != null && jsBridge != null) {
                // Passes activity results to the JS bridge, so bridge methods that started an
                // activity receive its result.
                jsBridge.onActivityResult(activity, requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller that the back press went to the WebView's history; false
        // lets the caller handle it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The WebView is stopped, cleared and destroyed, and then removed from its parent. Any
            // throw skips the remaining steps and is ignored.
            webView.stopLoading();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
        } catch (Throwable ignore) {
            // ignore
        }
    }

    @Override
    protected void screenChange2Landscape() {
        super.screenChange2Landscape();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
        // In landscape the left margin equals the status bar height; in portrait it is 12dp.
        params.leftMargin = StatusBarUtils.getStatusBarHeight();
        backButton.setLayoutParams(params);
    }

    @Override
    protected void screenChange2Portrait() {
        super.screenChange2Portrait();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
        params.leftMargin = UIUtils.dip2Px(12.0F);
        backButton.setLayoutParams(params);
    }
}
