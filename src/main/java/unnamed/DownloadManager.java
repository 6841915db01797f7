/*
 * Queues APK and zip downloads through a DownloadProvider, tracks in-flight downloads by id, polls
 * their byte counts for progress and turns the provider's broadcasts into listener callbacks. The
 * first enqueue starts DownloadService and registers the receiver. It also starts a polling loop
 * on the handler, which repeats every 100 ms while idToFileName has entries. idToFileName is the
 * shared record of in-flight downloads: entries are added after enqueue and removed on completion,
 * failure, network error or removeDownloads, and its values block a second request for the same
 * name. Completed files ending in .temp are renamed without that suffix, and .apk results go to
 * the installer.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.wd.download.providers.DownloadProvider;
import app.wd.download.providers.DownloadService;
import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Description:下载封装
 */
public class DownloadManager {
    /**
     * Lazily created single instance, guarded by the synchronized getInstance.
     */
    private static DownloadManager instance;
    private Context context;

    private long lastDownloadId;
    private DownloadProvider downloadProvider;
    private ContentResolver contentResolver;
   private DownloadManager2 fileStore;
    private boolean receiverRegistered = false;

    /**
     * Download id to target name; its keys are exactly the ids the poller reports progress for.
     * downloadApk stores the name without its extension.
     */
    private HashMap<Long, String> idToFileName = new HashMap<Long, String>();
    private HashMap<Long, Long> idToStartTime = new HashMap<Long, Long>();

    /**
     * A Handler built with no Looper binds to the Looper of the thread that constructs this
     * manager, so polling and its callbacks run there.
     */
    private DownloadHandler handler = new DownloadHandler();

    private DownloadManager(Context context) {
        this.context = context;
        contentResolver = this.context.getContentResolver();

        downloadProvider = new DownloadProvider(contentResolver, "app.wd.launcher");
        fileStore = DownloadManager2.getInstance(LauncherApp.getInstance());
    }

    /**
     * Synchronized so concurrent first calls create one instance; once it exists, the context
     * argument of later calls is ignored.
     */
    public synchronized static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * Runs its body once, guarded by receiverRegistered. On API 33+ the receiver must declare
     * export state; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
     */
    private void registerReceiver() {
        if (!receiverRegistered) {
            Intent intent = new Intent();
            intent.setClass(context, DownloadService.class);
            Logger.logVerbose("DownloadHelper", "startDownloadService");
            context.startService(intent);
            IntentFilter downladFilter = new IntentFilter();
            downladFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
            downladFilter.addAction("android.intent.action.DOWNLOAD_FAILED");
            downladFilter.addAction("android.intent.action.DOWNLOAD_NET_ERROR");
            downladFilter.addAction("android.intent.action.DOWNLOAD_RETRY");
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(downloadReceiver, downladFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(downloadReceiver, downladFilter);
            }
            receiverRegistered = true;
        }
    }

    /**
     * Registers the receiver before queuing so the result broadcast cannot be missed. The
     * hasMessages check keeps a single poll loop instead of stacking several loops at once. The
     * poll message is handled later from the queue, so when the caller adds the id to idToFileName
     * in the same handler-thread task, the map holds that id at the first poll; if the map is
     * empty then, the loop stops.
     */
    public long enqueue(DownloadProvider.DownloadRequest request) {
        registerReceiver();
        lastDownloadId = downloadProvider.enqueue(request);
        if (!handler.hasMessages(DownloadHandler.MSG_POLL_DOWNLOAD)) {
            handler.sendEmptyMessage(DownloadHandler.MSG_POLL_DOWNLOAD);
        }
        idToStartTime.put(lastDownloadId, new Date().getTime());
        return lastDownloadId;
    }

    /**
     * Drops the ids from the provider and from tracking, so polling stops reporting them;
     * listeners get no callback for removal.
     */
    public void removeDownloads(final long... ids) {
        downloadProvider.remove(ids);
        for (long id : ids) {
            idToFileName.remove(id);
        }
    }

    public void restartDownloads(long... ids) {
        downloadProvider.restart(ids);
    }

    /**
     * Returns 0 when the url is empty, when the APK is already on disk, or when a download with
     * the same name is in flight; otherwise it returns the new id.
     */
    public long downloadApk(String url) {
        long downloadId = 0;
        if(!TextUtils.isEmpty(url)){
            int nameStart = url.lastIndexOf("/") + 1;
            int nameEnd = url.lastIndexOf(".");
            String name = url.substring(nameStart, nameEnd >= nameStart ? nameEnd : url.length());
            File downloadFile = fileStore.getApkFile(name);
            //已下载完成:通知监听者并安装
            if(downloadFile.exists()){
                for (DownloadListener2 listener : listeners) {
                    listener.onDownloadSuccess(0, downloadFile.getAbsolutePath());
                }
                PackageUtils.installApk(context, downloadFile.getAbsolutePath());
                downloadId = 0 ;
            }else if(!idToFileName.containsValue(name)){
                DownloadProvider.DownloadRequest request = new DownloadProvider.DownloadRequest(Uri.parse(url));
                // The download is written to the temp location; if that path ends with .temp, the
                // receiver strips the suffix on completion.
                request.setDestination(fileStore.getTempFile(name).getParent(), fileStore.getTempFile(name).getName());
                request.setMimeType("application/vnd.android.package-archive");
                request.setDownloadType(0);
                //提示用户下载apk文件
                Toast.makeText(context, context.getString(R.string.theme_apk_downing), Toast.LENGTH_SHORT).show();

                // Tracked only after enqueue returns, which is how the duplicate check above sees
                // it next time.
                downloadId =  enqueue(request);
                idToFileName.put(downloadId, name);
            }
        }
        return downloadId;
    }

    /**
     * If a download with this name is tracked, it is restarted and its id returned; the url is
     * ignored and nothing new is queued.
     */
    public long downloadArchive(String url, String name) {
        long downloadId;
        if (idToFileName.containsValue(name)) {
            for (Long id : idToFileName.keySet()) {
                String value = idToFileName.get(id);
                if (value.equals(name)) {
                    downloadId = id;
                    restartDownloads(downloadId);
                    return downloadId;
                }
            }
            return 0L;
        }

        DownloadProvider.DownloadRequest request = new DownloadProvider.DownloadRequest(Uri.parse(url));
        // Saved under the DIY widget directory with the given name.
        request.setDestination(ThemePaths.getDiyWidgetDir(), name);
        request.setMimeType("application/zip");
        request.setDownloadType(1);
        downloadId = enqueue(request);
        Logger.logVerbose("DownloadManager", "id:" + downloadId + ", url:" + url);
        idToFileName.put(downloadId, name);
        return downloadId;
    }

    /**
     * Same flow as downloadArchive, but saves into the no-media theme directory.
     */
    public long downloadArchiveToCache(String url, String name) {
        long downloadId;
        if (idToFileName.containsValue(name)) {
            for (Long id : idToFileName.keySet()) {
                String value = idToFileName.get(id);
                if (value.equals(name)) {
                    downloadId = id;
                    restartDownloads(downloadId);
                    return downloadId;
                }
            }
            return 0L;
        }

        DownloadProvider.DownloadRequest request = new DownloadProvider.DownloadRequest(Uri.parse(url));
        request.setDestination(ThemePaths.getNoMediaThemeDir(), name);
        request.setMimeType("application/zip");
        request.setDownloadType(1);
        downloadId = enqueue(request);
        Logger.logVerbose("DownloadManager", "id:" + downloadId + ", url:" + url);
        idToFileName.put(downloadId, name);
        return downloadId;
    }

    /**
     * Every branch reads the id with -1 as the default when the extra is absent.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                String filePath = intent.getStringExtra("extra_download_file");
                if (!TextUtils.isEmpty(filePath) && filePath.endsWith(".temp")) {
                    File tempFile = new File(filePath);
                    // Cuts at the first ".temp", e.g. "/d/a.apk.temp" becomes "/d/a.apk".
                    File destFile = new File(filePath.substring(0, filePath.indexOf(".temp")));
                    try {
                        FileUtils.moveFile(tempFile, destFile);
                    } catch (IOException e) {
                        Logger.logDebugError("DownloadHelper", e.getMessage(), e);
                        for (DownloadListener2 listener : listeners) {
                            listener.onDownloadFailed(downloadId, filePath, "Download failed");
                        }
                        idToFileName.remove(downloadId);
                        return;
                    }
                    filePath = destFile.getAbsolutePath();
                }

                // Checked after the rename, so a finished "x.apk.temp" is installed as "x.apk".
                if(!TextUtils.isEmpty(filePath) && filePath.endsWith(".apk") ){
                    PackageUtils.installApk(DownloadManager.this.context, filePath);
                }

                for (DownloadListener2 listener : listeners) {
                    listener.onDownloadSuccess(downloadId, filePath);
                }
                //过滤通知
                idToFileName.remove(downloadId);
            }else if("android.intent.action.DOWNLOAD_FAILED".equals(action)){
                // Failure reports the provider's path and ends tracking for this id.
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                String filePath = intent.getStringExtra("extra_download_file");
                for (DownloadListener2 listener : listeners) {
                    listener.onDownloadFailed(downloadId, filePath, "Download failed");
                }
                //过滤通知
                idToFileName.remove(downloadId);
            }else if("android.intent.action.DOWNLOAD_NET_ERROR".equals(action)){
                // Same as a failure, with a distinct reason text.
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                String filePath = intent.getStringExtra("extra_download_file");
                for (DownloadListener2 listener : listeners) {
                    listener.onDownloadFailed(downloadId, filePath, "Network cannot connect");
                }
                //过滤通知
                idToFileName.remove(downloadId);
            }else if("android.intent.action.DOWNLOAD_RETRY".equals(action)){
                // A retry is signalled as progress -1. The id stays tracked, so polling goes on
                // reporting it.
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                intent.getStringExtra("extra_download_file");
                for (DownloadListener2 listener : listeners) {
                    listener.onDownloadProgress(downloadId, -1);
                }
            }
        }
    };

    /**
     * Duplicates are rejected by addDownloadListener. The list is walked with for-each in the
     * receiver and the poller, so adding or removing listeners inside a callback would throw
     * ConcurrentModificationException.
     */
    private ArrayList<DownloadListener2> listeners = new ArrayList<DownloadListener2>();

    public void addDownloadListener(DownloadListener2 downloadListener) {
        if (!listeners.contains(downloadListener)) {
            listeners.add(downloadListener);
            Logger.logInfo("DownloadManager", "size:" + listeners.size() + ", mDownloadListeners:" + listeners);
        }
    }

    public void removeDownloadListener(DownloadListener2 downloadListener) {
        listeners.remove(downloadListener);
    }

    /**
     * Progress is 0 to 100 from polling, or -1 on retry. A success with id 0 means the APK was
     * already on disk.
     */
    public interface DownloadListener2 {
        void onDownloadProgress(long downloadId, int progress);

        void onDownloadSuccess(long downloadId, String filePath);

        void onDownloadFailed(long downloadId, String filePath, String reason);
    }

    class DownloadHandler extends Handler {

        static final int MSG_POLL_DOWNLOAD = 1;

        private DownloadHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_POLL_DOWNLOAD:
                    // The loop reschedules itself only while a download is tracked, so it ends
                    // once the map empties.
                    if (idToFileName.size()> 0) {
                        for (long id : idToFileName.keySet()) {
                            // The array holds downloaded bytes, then total bytes.
                            int[] f = downloadProvider.getDownloadBytes(id);
                            // 100L makes the multiplication long, so large byte counts do not
                            // overflow an int; 3000 of 12000 gives 25, and a total of 0 or less
                            // gives 0.
                            int progress = f[1] > 0 ? (int) (f[0] * 100L / f[1]) : 0;
                            Logger.logInfo("DownloadManager", " progress: " + progress);
                            for (DownloadListener2 listener : listeners) {
                                Logger.logInfo("DownloadManager","handleMessage  onDownloadProgress");
                                listener.onDownloadProgress(id, progress);
                            }
                        }
                        // Polls again in 100 ms.
                        handler.sendEmptyMessageDelayed(MSG_POLL_DOWNLOAD, 100);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
