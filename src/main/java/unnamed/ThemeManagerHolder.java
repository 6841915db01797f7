package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the queued downloads, three at a time, and reports to their listeners on the main thread.
 */
public class ThemeManagerHolder {
    private static ThemeManagerHolder instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ThemeManagerHolder getInstance() {
        if (instance == null) {
            instance = new ThemeManagerHolder();
        }
        return instance;
    }

    public void addTask(int id, DownloadHandle task, DownloadListener listener) {
        task.id = id;
        task.listener = listener;
        execute(task);
    }

    void execute(final DownloadHandle task) {
        task.queued();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.download(ThemeManagerHolder.this);
            }
        });
    }
}
