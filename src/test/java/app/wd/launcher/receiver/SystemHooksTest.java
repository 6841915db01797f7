package app.wd.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.wd.launcher.TestActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The system hooks: broadcasts sent as the system or another app sends them, through the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemHooksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The host's part: the one manifest receiver whose filter matches gets the broadcast (Robolectric's
     * own delivery ignores the data part of manifest filters).
     */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    @Test
    public void secretCodeOpensTestActivity() throws Exception {
        deliver(new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://8378")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(TestActivity.class, started).setup().get());
    }
}
