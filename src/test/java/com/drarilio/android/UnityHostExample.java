/*
 * Plays Unity's part, and no more: sets UnityPlayer.currentActivity, calls the four jobs and does
 * the system's part (starts the proxy activity, answers the account picker). It prints what the
 * listeners get; it asserts nothing. Run: mvn -B test -Dtest=UnityHostExample -Daccount=... -Durl=... -Di18n=...
 */
package com.drarilio.android;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garbelix.sdk.unity.GPCGooglePlayLoginUtils;
import com.garbelix.sdk.unity.GetGoogleAccountTokenProxyActivity;
import com.garbelix.wrapper.sdk.account.LoggedInDevice.GPCLoggedInDeviceManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * With no -Daccount the device has no Google account, so fetchToken fails and the legacy
     * picker is answered with cancel.
     */
    private final String account = System.getProperty("account", "");
    private Activity host;

    @Test
    public void run() throws Exception {
        host = Robolectric.setupActivity(Activity.class);
        // This is set before any job, since the plug-in reaches the host through
        // UnityPlayer.currentActivity, as GlobalToast does.
        UnityPlayer.currentActivity = host;
        if (!account.isEmpty()) {
            shadowOf(AccountManager.get(host)).addAccount(new Account(account, "com.google"));
        }

        CountDownLatch v2 = new CountDownLatch(1);
        // fetchToken only starts the proxy for a result from the host. Robolectric records that
        // start rather than launching it, so startProxy creates the proxy, and await drains the
        // main looper until the listener fires.
        GetGoogleAccountTokenProxyActivity.fetchToken(printer("fetchToken", v2));
        startProxy();
        await(v2);
        // The latest toast is null when none has been shown, so its text is printed only after a
        // fetch that failed.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        CountDownLatch legacy = new CountDownLatch(1);
        GetGoogleAccountTokenProxyActivity.fetchTokenLegacy(printer("fetchTokenLegacy", legacy));
        GetGoogleAccountTokenProxyActivity proxy = startProxy();
        // The legacy job opens an account picker from the proxy, and this answers it as a user
        // would: the account name on OK, no data on cancel.
        Intent picker = shadowOf(proxy).getNextStartedActivityForResult().intent;
        if (account.isEmpty()) {
            shadowOf(proxy).receiveResult(picker, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(proxy).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        }
        await(legacy);

        CountDownLatch pool = new CountDownLatch(1);
        // execute takes any Runnable and runs it on the proxy's pool thread, whose name is
        // printed.
        GetGoogleAccountTokenProxyActivity.execute(() -> {
            System.out.println("execute ran on " + Thread.currentThread().getName());
            pool.countDown();
        });
        await(pool);

        GPCLoggedInDeviceManager.showPanel(System.getProperty("url", "https://example.com/devices"),
                System.getProperty("i18n", "en"), () -> System.out.println("closed"));
        // Draining the main looper lets work posted by showPanel finish before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = ShadowDialog.getLatestDialog().findViewById(R.id.rl_content_root);
        // Child 0 of the root is the web layout. Inside it, child 0 is the web view and child 1 is
        // the close button.
        ViewGroup layout = (ViewGroup) root.getChildAt(0);
        System.out.println("panel loaded " + shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
        layout.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GPCGooglePlayLoginUtils.GoogleAccountTokenListener printer(String job, CountDownLatch done) {
        return (resultCode, token) -> {
            // Any code other than RESULT_OK prints as RESULT_CANCELED.
            System.out.println(job + ": " + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED")
                    + ", token \"" + token + "\"");
            if (!token.isEmpty()) {
                // The token has the form header.payload.signature, and the fetch in this build
                // leaves the signature empty. Split drops that trailing empty part, so part 1 is
                // the URL-safe Base64 JSON holding aud and email.
                System.out.println("  token payload: " + new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE)));
            }
            done.countDown();
        };
    }

    private GetGoogleAccountTokenProxyActivity startProxy() {
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GetGoogleAccountTokenProxyActivity.class, intent).setup().get();
    }

    private static void await(CountDownLatch done) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms, about 5 s. Each round drains the main looper
        // so that work posted to it, such as the listener call, can run. It returns silently on
        // timeout, and the last drain runs anything posted after the count reached zero.
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
