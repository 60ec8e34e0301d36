/*
 * Shows a full-screen dialog over the Unity activity that hosts a web view layout, loads a given
 * URL with an i18n value, and tells a listener when it closes. showPanel builds the dialog on the
 * UI thread and calls show(url, i18n). That method stores both values before Dialog.show triggers
 * onCreate, where the layout is built and the URL loaded. WebViewStateImpl sends link navigation
 * back into the same web view and dismisses the dialog when the close button is pressed.
 */
package com.garbelix.wrapper.sdk.account.LoggedInDevice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.account.LoggedInDevice.Listener.GPCLoggedInDevicePanelListener;
import com.garbelix.wrapper.sdk.utils.common.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.unity3d.player.UnityPlayer;

public class GPCLoggedInDeviceManager {

    /**
     * Holds only the latest panel; a new showPanel call replaces the reference without dismissing
     * the previous dialog.
     */
    private static GPCLoggedInDevicePanel panel;

    public static void showPanel(final String url, final String i18n, final GPCLoggedInDevicePanelListener listener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPCLoggedInDeviceManager.panel = new GPCLoggedInDevicePanel(UnityPlayer.currentActivity);
                GPCLoggedInDeviceManager.panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
                GPCLoggedInDeviceManager.panel.setCancelable(true);
                GPCLoggedInDeviceManager.panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal, including back-button cancel (enabled by
                        // setCancelable(true)) and the close button.
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });

                GPCLoggedInDeviceManager.panel.show(url, i18n);
            }
        });
    }

    private static class WebViewStateImpl implements CommonWebViewLayout.WebViewState {
        private Dialog dialog;

        public WebViewStateImpl(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void shouldOverrideUrlLoading(WebView webView, String url) {
            // Every navigated URL is loaded into the same WebView, so links never leave the panel.
            webView.loadUrl(url);
        }

        @Override
        public void closeButtonClickListener() {
            // Dismissing fires the OnDismissListener set in showPanel, which calls
            // listener.onClose.
            dialog.dismiss();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {

        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {

        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {

        }
    }

    private static class GPCLoggedInDevicePanel extends Dialog {

        private RelativeLayout root;
        private String i18N;
        private String url;

        private CommonWebViewLayout commonWebViewLayout;

        public GPCLoggedInDevicePanel(Context context) {
            super(context, android.R.style.Theme);
            // The cast means the context must be an Activity; any other context throws
            // ClassCastException.
            setOwnerActivity((Activity) context);

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Layout direction follows the app language, RTL for Arabic; the API exists only from
            // API 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (GPCLocalizationHelper.isArabic()) {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }

            setContentView(R.layout.gpc_logged_in_device_panel);
            this.root = findViewById(R.id.rl_content_root);
            this.commonWebViewLayout = new CommonWebViewLayout(getContext());
            // i18N is already set here because show(url, i18n) assigns it before calling show().
            this.commonWebViewLayout.setI18n(this.i18N);
            this.commonWebViewLayout.setWebViewState(new WebViewStateImpl(this));
            this.root.addView(this.commonWebViewLayout);

            // onCreate already runs on the UI thread, so runOnUiThread executes the load
            // immediately.
            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commonWebViewLayout.loadUrl(url);
                }
            });

        }

        public void show(String url, String i18n) {
            this.i18N = i18n;
            // Both fields must be assigned before show(), since the first show() triggers
            // onCreate, which reads them.
            this.url = url;

            this.show();
        }
    }

}
