package app.wd.launcher;

import android.app.Activity;

/**
 * The screen the secret dialer code opens (SecretReceiver); it has no content of its own.
 */
public class TestActivity extends Activity {
}
