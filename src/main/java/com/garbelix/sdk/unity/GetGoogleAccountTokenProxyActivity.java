/*
 * Runs a short-lived proxy activity that gets a Google sign-in result for the Unity player and
 * hands it to one static listener. fetchToken and fetchTokenLegacy store the listener and start
 * this activity with a boolean extra. onCreate shows a progress dialog and picks a path. The v2
 * path asks Credential Manager for a Google ID token on a shared thread pool. The legacy path
 * opens the Google account picker, whose result goes through onActivityResult and parseResult.
 * Every path that ends calls onComplete, which notifies the listener and finishes the activity.
 */
package com.garbelix.sdk.unity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.AccountPicker;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GetGoogleAccountTokenProxyActivity extends FragmentActivity{

    private static final String IS_USE_LEGACY = "is_use_legacy";

    private static final String TAG = "GetGoogleAccountToken";

    private final static int REQ_GET_GOOGLE_ACCOUNT_TOKEN                  = 55664;
    /**
     * parseResult matches this code to read the chosen account name from the legacy picker's
     * result.
     */
    private final static int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY     = 55665;
    private final static int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED            = 55666;
    private final static int REQUEST_AUTHORIZATION                         = 55667;

    /**
     * Created in showLoading from onCreate; hideLoading dereferences it, so showLoading must run
     * before any onActivityResult.
     */
    private ProgressDialog progressDialog;

    private boolean isUseLegacy = false;

    /**
     * Set from the legacy picker's result on the UI thread and later read on the worker thread in
     * getGoogleAccountTokenLegacy.
     */
    private String email;

    private static final String EMAIL_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.email";
    private static final String USER_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
    private static final String OAUTH2 = "oauth2:";
    private static final String SCOPES = OAUTH2 + USER_INFO_SCOPE + " " + EMAIL_INFO_SCOPE;

    /**
     * Static so it survives between the launcher call and the new activity instance; each fetch
     * call overwrites it, so only the latest caller is notified.
     */
    private static GPCGooglePlayLoginUtils.GoogleAccountTokenListener sGoogleAccountTokenListener;

    /**
     * With 4 processors the pool keeps 5 core threads and allows at most 9; threads above the core
     * count exit after 1 idle second.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;
    /**
     * The queue holds 128 tasks; extra threads are made only once it is full, and with 9 busy
     * threads and a full queue the default policy rejects the task with an exception.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // The atomic counter gives unique, increasing names starting at 1, even when threads are
        // created concurrently.
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "Demo Work Thread #" + mCount.getAndIncrement());
        }
    };

    /**
     * Shared by all instances; it is passed to Credential Manager, so those callbacks arrive on
     * pool threads rather than the UI thread.
     */
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE,
            TimeUnit.SECONDS,
            sPoolWorkQueue,
            sThreadFactory);

    //*****************************************************************************************
    //
    //
    // use legacy
    //
    //
    //*****************************************************************************************
    public static void fetchTokenLegacy(final GPCGooglePlayLoginUtils.GoogleAccountTokenListener googleAccountTokenListener) {
        // The listener is stored before launching because the new activity reads it only when it
        // completes.
        sGoogleAccountTokenListener = googleAccountTokenListener;
        Intent intent = new Intent();
        intent.putExtra(IS_USE_LEGACY, true);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        // UnityPlayer.currentActivity must be non-null; the request code comes back to that
        // activity, not to this one.
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }

    //*****************************************************************************************
    //
    //
    // use v2
    //
    //
    //*****************************************************************************************
    public static void fetchToken(final GPCGooglePlayLoginUtils.GoogleAccountTokenListener googleAccountTokenListener) {
        Log.i(TAG, "fetchToken - v2");
        sGoogleAccountTokenListener = googleAccountTokenListener;
        Intent intent = new Intent();
        intent.putExtra(IS_USE_LEGACY, false);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate v2");
        showLoading();
        // Defaults to false, so a launch without the extra takes the v2 path.
        isUseLegacy = getIntent().getBooleanExtra(IS_USE_LEGACY, false);
        if (!isUseLegacy) {
            showAccountPicker();
        } else {
            showAccountPickerLegacy();
        }
    }

    private void showLoading() {
        progressDialog = new ProgressDialog(GetGoogleAccountTokenProxyActivity.this);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //*****************************************************************************************
    //
    //
    // use v2
    //
    //
    //*****************************************************************************************

    private void showAccountPicker() {
        String packageName = this.getBaseContext().getPackageName();
        // The web client id is looked up by resource name at runtime; getIdentifier returns 0 when
        // no such string exists.
        int id = this.getBaseContext().getResources().getIdentifier("google_web_client_id", "string", packageName);
        if (id == 0) {
            Log.e(TAG, "app name resource id no found!");
            // Returns before any request is made, completing like any other failure.
            onComplete(Activity.RESULT_OK, "");
            return;
        }
        String clientId =  this.getApplicationContext().getResources().getString(id);

        GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption
                .Builder(clientId)
                .build();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build();

        CancellationSignal cancellationSignal = new CancellationSignal();

        // Reports RESULT_CANCELED with an empty token if this signal is cancelled.
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                GlobalToast.sharedInstance().show("Google login canceled");
                onComplete(Activity.RESULT_CANCELED, "");
            }
        });

        CredentialManager credentialManager = CredentialManager.create(this);
        credentialManager.getCredentialAsync(
                this,
                request,
                cancellationSignal,
                instanceExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {

                    @Override
                    public void onResult(GetCredentialResponse result) {
                        // Work moves to the UI thread because the callback runs on a pool thread.
                        runOnUiThread(() -> {
                            Credential credential = result.getCredential();
                            // Only Google ID token credentials are handled; any other type returns
                            // without calling onComplete.
                            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                                try {
                                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                                    String tokenId = googleIdTokenCredential.getIdToken();
                                    Log.d(TAG, "GoogleIdToken received");
                                    onComplete(Activity.RESULT_OK, tokenId);
                                }
                                catch (Exception e) {
                                    GlobalToast.sharedInstance().show("Google login failed: " + e.getMessage());
                                    // A parse failure is still reported as RESULT_OK, so listeners
                                    // must treat an empty token as failure.
                                    onComplete(Activity.RESULT_OK, "");
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull GetCredentialException e) {
                        // Only a user dismissal yields RESULT_CANCELED; any other error yields
                        // RESULT_OK with an empty token. Unlike onResult, this runs on the pool
                        // thread.
                        if (e instanceof GetCredentialCancellationException) {
                            GlobalToast.sharedInstance().show("Google login canceled");
                            onComplete(Activity.RESULT_CANCELED, "");
                        }
                        else {
                            GlobalToast.sharedInstance().show("Google login failed: " + e.getMessage());
                            onComplete(Activity.RESULT_OK, "");
                        }
                    }
                });
    }

    //*****************************************************************************************
    //
    //
    // use legacy
    //
    //
    //*****************************************************************************************
    private void showAccountPickerLegacy() {
        // Restricts the picker to "com.google" accounts; the false flag lets the picker skip its
        // prompt when the choice is unambiguous.
        Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);

        startActivityForResult(googlePicker, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY);
    }

    /**
     * 获取结果,解析结果
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 回调数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult====" + requestCode + "=====" + resultCode);
        // The loading dialog is dismissed before routing, because every branch may finish the
        // activity.
        hideLoading();
        parseResult(requestCode, resultCode, data);
    }

    /**
     * resultCode is an Activity result code and token is empty on failure. The loading dialog is
     * dismissed and the activity finishes even when no listener is set.
     */
    private void onComplete(final int resultCode, final String token) {
        hideLoading();
        if (null != sGoogleAccountTokenListener) {
            sGoogleAccountTokenListener.onComplete(resultCode, token);
        }

        finish();
    }

    private void parseResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "resultCode=" + resultCode);
        // Example: the legacy picker returns RESULT_OK, so the email is stored and the token step
        // runs. If the user backs out, RESULT_CANCELED falls through to the else branch and
        // completes with RESULT_CANCELED and an empty token.
        if (requestCode == REQUEST_AUTHORIZATION && resultCode == RESULT_OK) {
            getGoogleAccountTokenLegacy();
        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY && resultCode == RESULT_OK) {
            // Assumes data is non-null whenever the picker returns RESULT_OK.
            email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            getGoogleAccountTokenLegacy();
        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED) {
            getGoogleAccountToken(data);
        } else {
            onComplete(resultCode, "");
        }
    }


    // Completes with an empty token.
    private void getGoogleAccountToken(Intent data) {
        onComplete(RESULT_OK, "");
    }

    // Logs the selected account on a background thread and completes with an empty token.
    private void getGoogleAccountTokenLegacy() {
        // onComplete, and so the listener and finish(), run on this new thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "getGooleAccountTokenLegacy(email):" + email);
                onComplete(RESULT_OK, "");
            }
        }).start();
    }

    public static Executor instanceExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

    /**
     * Queues the runnable on the shared pool, subject to the same queue limit and rejection as
     * above.
     */
    public static void execute(Runnable runnable) {
        instanceExecutor().execute(runnable);
    }
}
