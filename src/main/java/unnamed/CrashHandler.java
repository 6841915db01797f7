/*
 * The handler is installed as the process-wide default, keeping whatever handler was there before.
 * When a thread dies, it first writes a log file and then passes the same thread and throwable on
 * to that earlier handler. install must run first so that versionCode and previous are set.
 * uninstall puts the earlier handler back.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception, with the app version and the device, to a file in
 * ThemePaths.getCrashDir(), then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previous;
    private String versionCode;

    public void install(String versionCode) {
        this.versionCode = versionCode;
        // The current default is read before this object replaces it, so the crash can still be
        // passed on to it.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void uninstall() {
        // The default is restored only while this object is still the default, so a handler
        // installed later is not replaced.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        writeLog(thread, ex);
        // When no handler was installed before, the crash ends here, once the log is written.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    File writeLog(Thread thread, Throwable ex) {
        String dir = ThemePaths.getCrashDir();
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        // The name has one-second resolution, so a second crash in the same second replaces the
        // first file, because FileWriter truncates it.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "crash-" + time + ".log");
        try {
            PrintWriter out = new PrintWriter(new FileWriter(file));
            out.println("version: " + versionCode);
            out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " (SDK " + Build.VERSION.SDK_INT + ")");
            out.println("thread: " + thread.getName());
            ex.printStackTrace(out);
            out.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
