/*
 * Stand-in for androidx.fragment's FragmentActivity, which is served only as an AAR that does not
 * resolve under Maven: a plain Activity.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
