/*
 * Tests the token proxy's three jobs under Robolectric: fetchToken against the CredentialManager
 * in this build, fetchTokenLegacy against the account picker, and execute against its pool. A
 * token test starts the job and builds the proxy from the intent the host recorded. It then drains
 * the main looper until the shared listener has fired, and checks the result code, the token and
 * that the proxy is finishing. The listener stores its arguments in fields and counts down done,
 * so each test, or each round, needs a fresh latch.
 */
package com.garbelix.sdk.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.drarilio.android.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GetGoogleAccountTokenProxyActivityTest {

    private Activity host;
    /**
     * This field is not final because the legacy test swaps in a new latch each round. The
     * listener reads the field at each call, so it counts down the current latch.
     */
    private CountDownLatch done = new CountDownLatch(1);
    private int resultCode;
    private String token;
    private final GPCGooglePlayLoginUtils.GoogleAccountTokenListener listener = (code, t) -> {
        resultCode = code;
        token = t;
        done.countDown();
    };

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = host;
    }

    private GetGoogleAccountTokenProxyActivity startProxy() {
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GetGoogleAccountTokenProxyActivity.class, intent).setup().get();
    }

    private void awaitListener() throws InterruptedException {
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Fails the test if the listener has not fired within about 5 s.
        assertEquals(0, done.getCount());
    }

    @Test
    public void fetchTokenGivesAnIdTokenForTheClientIdAndTheAccount() throws Exception {
        // The CredentialManager here signs in the first com.google account, so this name comes
        // back as the payload's email.
        shadowOf(AccountManager.get(host)).addAccount(new Account("player@example.com", "com.google"));

        GetGoogleAccountTokenProxyActivity.fetchToken(listener);
        GetGoogleAccountTokenProxyActivity proxy = startProxy();
        awaitListener();

        assertEquals(Activity.RESULT_OK, resultCode);
        JSONObject payload = new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE)));
        // aud must equal the resource google_web_client_id, which shows that the proxy asks for
        // the token for that client id.
        assertEquals(host.getString(R.string.google_web_client_id), payload.getString("aud"));
        assertEquals("player@example.com", payload.getString("email"));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void fetchTokenWithoutAccountFailsWithEmptyTokenAndToast() throws Exception {
        GetGoogleAccountTokenProxyActivity.fetchToken(listener);
        GetGoogleAccountTokenProxyActivity proxy = startProxy();
        awaitListener();

        // With no account the result is still RESULT_OK; the failure shows only as an empty token
        // and a toast.
        assertEquals(Activity.RESULT_OK, resultCode);
        assertEquals("", token);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google login failed: "));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void fetchTokenLegacyCompletesWithThePickersAnswer() throws Exception {
        Intent picked = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com");
        for (int answer : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            done = new CountDownLatch(1);
            GetGoogleAccountTokenProxyActivity.fetchTokenLegacy(listener);
            GetGoogleAccountTokenProxyActivity proxy = startProxy();
            Intent picker = shadowOf(proxy).getNextStartedActivityForResult().intent;
            // The picker must offer Google accounts only.
            assertArrayEquals(new String[]{"com.google"}, picker.getStringArrayExtra("allowableAccountTypes"));

            shadowOf(proxy).receiveResult(picker, answer, answer == Activity.RESULT_OK ? picked : null);
            awaitListener();

            // The result code mirrors the picker's answer, and the token stays empty either way.
            assertEquals(answer, resultCode);
            assertEquals("", token);
            assertTrue(proxy.isFinishing());
        }
    }

    @Test
    public void executeRunsOnThePool() throws Exception {
        String[] threadName = new String[1];
        GetGoogleAccountTokenProxyActivity.execute(() -> {
            threadName[0] = Thread.currentThread().getName();
            done.countDown();
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The pool names its threads with this prefix, which tells a pool thread apart from the
        // test's own thread.
        assertTrue(threadName[0].startsWith("Demo Work Thread #"));
    }
}
