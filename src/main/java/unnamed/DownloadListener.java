package unnamed;

/**
 * Callbacks of one download queued with ThemeManagerHolder.addTask, on the main thread. id is the
 * number the task was added under.
 */
public interface DownloadListener {
    void onStart(int id, boolean alreadyCompleted, long completedBytes, DownloadInfo downloadInfo, long totalBytes);

    void onProgress(int id, int percent, long completedBytes);

    void onCancel(int id);

    void onComplete(int id, String localFileName);

    void onError(int id, Exception exception);
}
