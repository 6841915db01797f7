package app.wd.launcher;

/**
 * The host's part: on a phone /proc/self/cmdline holds the process name, in the JVM it holds
 * java's command line. This returns what the phone's file would say; nothing else changes.
 */
public class TestLauncherApp extends LauncherApp {
    @Override
    public String readProcessName() {
        return getApplicationInfo().processName;
    }
}
