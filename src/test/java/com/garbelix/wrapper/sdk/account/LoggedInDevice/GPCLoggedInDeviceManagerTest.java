/*
 * Tests the logged-in devices panel under Robolectric. showPanel must show a dialog whose web view
 * loads the URL with the i18n parameter and follows links in place. Closing it by button or by
 * back must dismiss it and call onClose once, and its layout direction follows the default locale.
 * Each test drains the main looper after showPanel and after each close before it checks the
 * dialog.
 */
package com.garbelix.wrapper.sdk.account.LoggedInDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garbelix.wrapper.sdk.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GPCLoggedInDeviceManagerTest {

    /**
     * Saved when the test instance is made and restored after each test, since the direction test
     * changes the default locale.
     */
    private final Locale defaultLocale = Locale.getDefault();
    /**
     * Counts onClose calls. JUnit builds a new instance for each test, so each test starts at 0.
     */
    private int closed;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    private Dialog showPanel() {
        GPCLoggedInDeviceManager.showPanel("https://example.com/devices", "en", () -> closed++);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The panel's web layout: its web view first, then its close button. */
    private static ViewGroup webLayout(Dialog dialog) {
        ViewGroup root = dialog.findViewById(R.id.rl_content_root);
        return (ViewGroup) root.getChildAt(0);
    }

    @Test
    public void panelLoadsTheUrlFollowsLinksInPlaceAndClosesWithTheButton() {
        Dialog dialog = showPanel();
        WebView webView = (WebView) webLayout(dialog).getChildAt(0);
        // showPanel was given "en", which loadUrl appends as ?i18n=en.
        assertEquals("https://example.com/devices?i18n=en", shadowOf(webView).getLastLoadedUrl());

        // True means the view did not navigate by itself; the change in the last loaded URL shows
        // the panel loading the link in the same view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/other"));
        assertEquals("https://example.com/other", shadowOf(webView).getLastLoadedUrl());

        webLayout(dialog).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, closed);
    }

    @Test
    public void backClosesThePanel() {
        Dialog dialog = showPanel();

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Dialog acts on back at key up, after it has tracked the key down, so both events are
        // needed.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(1, closed);
    }

    @Test
    public void layoutRunsRightToLeftOnlyForArabic() {
        // Only the language counts, so any "ar" locale, such as ar-EG, would also give right to
        // left.
        Locale.setDefault(new Locale("ar"));
        assertEquals(View.LAYOUT_DIRECTION_RTL, showPanel().getWindow().getDecorView().getLayoutDirection());

        Locale.setDefault(Locale.ENGLISH);
        assertEquals(View.LAYOUT_DIRECTION_LTR, showPanel().getWindow().getDecorView().getLayoutDirection());
    }
}
