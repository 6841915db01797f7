/*
 * Checks what LauncherApp.onCreate has set up once Robolectric has created the application: the
 * process checks, AppRegistry and its device profile, the stored version code,
 * ThemeManagerFactory's context, the default crash handler, the request queue and a repeating
 * alarm. A second test installs a CrashHandler by itself and checks that it logs a crash to
 * ThemePaths' crash directory, hands it to the handler that was there before, and puts that
 * handler back when uninstalled.
 */
package app.wd.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import unnamed.AppRegistry;
import unnamed.CrashHandler;
import unnamed.LauncherPrefs;
import unnamed.ThemeManagerFactory;
import unnamed.ProcessChecker;
import unnamed.ThemePaths;

/** What LauncherApp.onCreate sets up when the process starts. */
@RunWith(RobolectricTestRunner.class)
public class LauncherAppTest {

    @Test
    public void theMainProcessStartsWithItsRegistryVersionCrashHandlerQueuesAndAlarm() {
        LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();
        assertSame(app, LauncherApp.getInstance());
        assertTrue(ProcessChecker.isMainProcess());
        assertTrue(ProcessChecker.isAllowed());
        assertNotNull(AppRegistry.peekInstance());
        assertNotNull(AppRegistry.getInstance().getDeviceProfile());
        assertEquals(1, LauncherPrefs.getVersionCode(app));
        assertSame(app, ThemeManagerFactory.getContext());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(LauncherApp.getRequestQueue());
        // The next alarm scheduled since the application started is expected to repeat every six
        // hours and carry the ACTION_AUTO_REQUEST broadcast.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        assertEquals(6 * 60 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals("app.wd.launcher.ACTION_AUTO_REQUEST",
                shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void anUncaughtExceptionIsLoggedToTheCrashDirAndHandedOn() throws Exception {
        // External storage is reported as mounted before the crash, and the test then reads the
        // log from the crash directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Throwable[] handed = new Throwable[1];
        // This lambda is the handler in place when CrashHandler installs, so handed shows whether
        // the crash was passed on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        CrashHandler handler = new CrashHandler();
        // The string given to install is the version written into the log, as the later check for
        // "version: 42" shows.
        handler.install("42");
        RuntimeException crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handed[0]);
        // logs[0] assumes the crash directory holds at least one file by now.
        File[] logs = new File(ThemePaths.getCrashDir()).listFiles();
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log, log.contains("version: 42") && log.contains("IllegalStateException: boom"));
        handler.uninstall();
        assertTrue(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler));
    }
}
