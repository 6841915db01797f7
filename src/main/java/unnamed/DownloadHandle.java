/*
 * download runs the transfer and reports through post. post hands START, PROGRESS, CANCEL,
 * COMPLETE and ERROR to the listener on holder.mainHandler. finish marks the task done after
 * COMPLETE or ERROR. A cancel only clears running, so resume can queue the same object again
 * through ThemeManagerHolder. The volatile flags let other threads read and set the state while
 * the loop runs.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One file download. The data goes to "<file>.tmp" and is renamed to the file when complete, so a
 * later task with range set continues where an interrupted one stopped.
 */
public class DownloadHandle {
    private final String url;
    private final File file;
    private final boolean range;
    private final boolean deleteOld;
    /**
     * id is passed to every callback. With a null listener, no events are posted.
     */
    int id;
    DownloadListener listener;
    private volatile boolean started;
    private volatile boolean running;
    private volatile boolean finished;
    private volatile boolean canceled;

    DownloadHandle(String url, File file, boolean range, boolean deleteOld) {
        this.url = url;
        this.file = file;
        this.range = range;
        this.deleteOld = deleteOld;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Queues a canceled task again; it continues from the bytes already written.
     */
    public void resume() {
        // After an error or a completion, finished is true, so resume does nothing. Only a
        // canceled task, with running cleared, is queued again.
        if (!running && !finished) {
            canceled = false;
            ThemeManagerHolder.getInstance().execute(this);
        }
    }

    public void cancel() {
        canceled = true;
    }

    void queued() {
        started = true;
        running = true;
    }

    void download(ThemeManagerHolder holder) {
        File temp = new File(file.getPath() + ".tmp");
        try {
            if (file.exists()) {
                // An existing file without deleteOld counts as done with no network access: START
                // reports already as true, with its length as both done and total, followed by
                // COMPLETE.
                if (!deleteOld) {
                    long length = file.length();
                    post(holder, Event.START, true, length, null, length);
                    finish(holder, Event.COMPLETE, null);
                    return;
                }
                file.delete();
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // The offset is the size of the temp file only when range is set. Otherwise the
            // download starts at byte 0.
            long done = range && temp.exists() ? temp.length() : 0;
            HttpLogger.log("download " + url + " from byte " + done);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            // A 200 answer means the server ignored the Range header. The temp file is then
            // overwritten from the start, and the count starts again at zero.
            if (!append) {
                done = 0;
            }
            long length = conn.getContentLength();
            // An unknown length (-1) gives a total of 0, and progress then stays at 0 percent. For
            // example, with 1000 bytes done and 3000 left, the total is 4000.
            long total = length < 0 ? 0 : done + length;
            post(holder, Event.START, false, done, new DownloadInfo(code, conn.getHeaderFields()), total);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp, append);
            int lastPercent = -1;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Cancel is checked after each read, so the chunk just read is not written.
                    if (canceled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // With 2000 of 4000 bytes the percent is 50. An event is posted only when this
                    // number changes.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post(holder, Event.PROGRESS, false, done, null, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            // The temp file stays as it is, and finished stays false, so resume can continue from
            // done.
            if (canceled) {
                running = false;
                post(holder, Event.CANCEL, false, done, null, 0);
                return;
            }
            // The real file appears only once the whole body has been written.
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            }
            finish(holder, Event.COMPLETE, null);
        } catch (IOException e) {
            finish(holder, Event.ERROR, e);
        }
    }

    private enum Event { START, PROGRESS, CANCEL, COMPLETE, ERROR }

    private void finish(ThemeManagerHolder holder, Event event, Exception error) {
        // The zeros are unused for COMPLETE, which sends the file's path, and for ERROR, which
        // sends the exception.
        post(holder, event, false, 0, error, 0);
        finished = true;
        running = false;
    }

    private void post(ThemeManagerHolder holder, final Event event, final boolean already, final long done,
                      final Object extra, final long value) {
        final DownloadListener l = listener;
        if (l == null) {
            return;
        }
        // The listener is read once, and the callback runs later on the main handler with the
        // values captured here.
        holder.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case START:
                        l.onStart(id, already, done, (DownloadInfo) extra, value);
                        break;
                    case PROGRESS:
                        l.onProgress(id, (int) value, done);
                        break;
                    case CANCEL:
                        l.onCancel(id);
                        break;
                    case COMPLETE:
                        l.onComplete(id, file.getAbsolutePath());
                        break;
                    case ERROR:
                        l.onError(id, (Exception) extra);
                        break;
                }
            }
        });
    }
}
