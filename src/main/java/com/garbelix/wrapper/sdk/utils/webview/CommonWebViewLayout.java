/*
 * A full-size web view with a close button on top, built in code. Link navigation, page and error
 * events and the close button are handed to a WebViewState; loadUrl adds the i18n value as the
 * query parameter "i18n".
 */
package com.garbelix.wrapper.sdk.utils.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

public class CommonWebViewLayout extends RelativeLayout {

    /**
     * Receives every event of the layout; setWebViewState must be called before loadUrl and before
     * the button can be tapped, because each callback below calls the field with no null check.
     */
    public interface WebViewState {
        void shouldOverrideUrlLoading(WebView webView, String url);

        void closeButtonClickListener();

        void onPageFinished(WebView webView, String url);

        void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error);

        void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse);
    }

    private final WebView webView;
    private String i18n;
    private WebViewState webViewState;

    public CommonWebViewLayout(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // The String form is called on every API level, from 21 on.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the web view never follows a link on its own, so a link
                // opens only if the state loads it, for example by calling loadUrl on the same
                // view.
                webViewState.shouldOverrideUrlLoading(view, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webViewState.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload and onReceivedHttpError are called from API 23 on, and they report
                // failures of any resource on the page, not only the main frame.
                webViewState.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                webViewState.onReceivedHttpError(view, request, errorResponse);
            }
        });
        // The web view is child 0 and the button is child 1. Adding the button second draws it
        // over the page, and the tests find both views by these indexes.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Button closeButton = new Button(context);
        closeButton.setText("Close");
        closeButton.setOnClickListener(v -> webViewState.closeButtonClickListener());
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_TOP);
        // END follows the layout direction, so in a right-to-left layout the button sits at the
        // top left.
        closeParams.addRule(ALIGN_PARENT_END);
        addView(closeButton, closeParams);
    }

    public void setI18n(String i18n) {
        this.i18n = i18n;
    }

    public void setWebViewState(WebViewState webViewState) {
        this.webViewState = webViewState;
    }

    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(i18n)) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("i18n", i18n).build().toString();
        }
        webView.loadUrl(url);
    }
}
