package app.wd.launcher;

/**
 * The host's part: on a phone /proc/self/cmdline holds the process name, in the JVM it holds
 * java's command line. This returns what the phone's file would say. On a phone the process and
 * its worker thread end together; here the app is ended after each test while the (static) worker
 * thread lives on, so what the test left queued on it runs before the app ends.
 */
public class TestLauncherApp extends LauncherApp {
    @Override
    public void onCreate() {
        // On the phone Retrofit finds the Dalvik VM and answers on the main thread (OkHttp keeps
        // the JVM's TLS). Retrofit decides this once per class loader, so it is done here, before
        // any test's first request, whatever order the tests run in.
        String vm = System.getProperty("java.vm.name");
        new okhttp3.OkHttpClient();
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        super.onCreate();
    }

    @Override
    public String readProcessName() {
        return getApplicationInfo().processName;
    }

    @Override
    public void onTerminate() {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            done.await(15, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.onTerminate();
    }
}
