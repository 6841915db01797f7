/*
 * Shows one theme received as a Parcelable extra: a toolbar title, three preview images, a
 * download or apply button, and a list of other store themes under that header. The button checks
 * the state in order: an installed package is applied through the bound launcher service, a
 * downloaded apk is installed, a Google Play theme opens Play, and anything else is downloaded.
 * While downloading, the progress shows on the button and is saved in AppPrefs per package and
 * version, and the md5 is checked before install. The service is bound in onCreate and unbound in
 * onDestroy; until it connects, applying does nothing. Sharing asks for a short url and falls back
 * to the long one.
 */
package app.wd.launcher.mvplist.detail;

import com.squareup.picasso.Picasso;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.mvplist.ThemeInfo;
import app.wd.launcher.theme.bean.ShortUrlInfo;
import app.wd.launcher.theme.common.utils.ThemeShareUtils;
import app.wd.launcher.theme.ui.ThemeShareActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.CachedApiClient;
import unnamed.AppPrefs;
import unnamed.Analytics;
import unnamed.DownloadHandle;
import unnamed.DownloadInfo;
import unnamed.DownloadListener;
import unnamed.FileUtils;
import unnamed.LauncherService;
import unnamed.LoadingTextDialog;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.PackageUtils;
import unnamed.ThemeGridAdapter;
import unnamed.ThemeLoader;
import unnamed.ThemeManagerFactory;
import unnamed.ThemeManagerHolder;
import unnamed.ThemeListResponse;
import unnamed.ThemePaths;
import retrofit2.Call;
import retrofit2.Callback;

public class ThemeDetailActivity extends AppCompatActivity implements View.OnClickListener,
        ThemeGridAdapter.OnThemeItemClickListener {

    private static final String TAG = ThemeDetailActivity.class.getSimpleName();

    private ThemeInfo themeInfo;

    private LinearLayout previewsLayout;
    private LinearLayout titleLayout;
    private Button downloadButton;
    private ListView listView;
    private ThemeGridAdapter themeAdapter;
    /**
     * Shared with themeAdapter, so filling it and calling notifyDataSetChanged is enough to show
     * new items.
     */
    private ArrayList<ThemeInfo> recommendedThemes = new ArrayList<>();
    /**
     * Stays null until onServiceConnected runs, which happens some time after bindService.
     */
    private LauncherService remoteService = null;
    /**
     * The current download, kept so a second click can resume it instead of starting another.
     */
    private DownloadHandle downloadTask;

    public static void startDetail(Activity context, ThemeInfo themeInfo) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        // Read back under the same key in onCreate.
        intent.putExtra("theme_info", themeInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Must be read before setupToolbar and setupHeader, since both dereference themeInfo.
        themeInfo = getIntent().getParcelableExtra("theme_info");

        setupToolbar();
        setupHeader();

        bindRemoteService();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // A null or empty store title falls back to the label of the app with this package name.
        if(TextUtils.isEmpty(themeInfo.title)) {
            getSupportActionBar().setTitle(PackageUtils.getAppLabel(themeInfo.packageName));
        }else{
            getSupportActionBar().setTitle(themeInfo.title);
        }
    }

    private void setupHeader() {
        // Inflated without a parent and added as a list header, so the previews and the button
        // scroll together with the recommendations.
        View header = getLayoutInflater().inflate(R.layout.theme_detail_activity_head, null);
        previewsLayout = (LinearLayout) header.findViewById(R.id.lyt_previews);
        downloadButton = (Button) header.findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(this);
        titleLayout = (LinearLayout) header.findViewById(R.id.lyt_recommend_title);
        listView = (ListView) findViewById(R.id.lv_recommend);
        listView.addHeaderView(header);

        themeAdapter = new ThemeGridAdapter(this, recommendedThemes, 2);
        themeAdapter.setItemClickListener(this);
        listView.setAdapter(themeAdapter);

        downloadButton.getBackground().setLevel(0);
        downloadButton.setText(R.string.btn_download);

        previewsLayout.removeAllViews();
        String[] previewUrls = themeInfo.getPreviewUrls();
        // Each preview gets a left margin, and only the third, at i == 2, also gets a right one:
        // with margin m the three get (m,0,0,0), (m,0,0,0) and (m,0,m,0).
        for (int i = 0; i < previewUrls.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Picasso.with(this).load(previewUrls[i]).into(imageView);
            // The previews share this activity's listener; a new ImageView has no id matching
            // download_btn, so onClick ignores them.
            imageView.setOnClickListener(this);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.activity_theme_detail_head_previews_width),
                    (int) getResources().getDimension(R.dimen.activity_theme_detail_head_previews_height));
            layoutParams.setMargins(
                    (int) getResources().getDimension(R.dimen.activity_theme_detail_head_previews_margin),
                    0,
                    i == 2 ? (int) getResources().getDimension(R.dimen.activity_theme_detail_head_previews_margin) : 0,
                    0);
            previewsLayout.addView(imageView, layoutParams);
        }
        loadRecommendedThemes();
    }

    /**
     * The store's other themes (a search for nothing answers with all of them).
     */
    private void loadRecommendedThemes() {
        // Results are appended without clearing, leaving out the theme shown here by package name;
        // a failure or an empty body leaves the list as it was.
        new CachedApiClient(this).getApiService().searchTheme("").enqueue(new Callback<ThemeListResponse>() {
            @Override
            public void onResponse(Call<ThemeListResponse> call, retrofit2.Response<ThemeListResponse> response) {
                ThemeListResponse body = response.body();
                if (body != null && body.themes != null) {
                    for (ThemeInfo theme : body.themes) {
                        if (!theme.packageName.equals(themeInfo.packageName)) {
                            recommendedThemes.add(theme);
                        }
                    }
                    themeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ThemeListResponse> call, Throwable t) {
            }
        });
    }

    private void refreshButtonState() {
        // Only the label changes here; onClick checks the state again itself.
        if (PackageUtils.isPackageInstalled(themeInfo.packageName)
                || themeInfo.isApkDownloaded()) {
            downloadButton.setText(R.string.setter_theme);
        } else {
            downloadButton.setText(R.string.btn_download);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the installer switches the label to apply.
        refreshButtonState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService in onCreate; the connection object is the same field in both
        // calls.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    ///region 远程服务
    private void bindRemoteService() {
        // An explicit package targets the launcher's own service, and BIND_AUTO_CREATE starts it
        // if it is not already running.
        Intent intent = new Intent("app.wd.launcher.remote_service");
        intent.setPackage("app.wd.launcher");
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the launcher service interface so applyTheme can call across
            // processes.
            remoteService = LauncherService.LauncherServiceStub.asInterface(service);
        }
    };
    ///endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.theme_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_share) {
            shareTheme();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private LoadingTextDialog shareDialog;

    private void shareTheme() {
        if (themeInfo == null) {
            return;
        }

        // Created once and reused; it cannot be cancelled, so it stays up until the short url
        // request answers or fails.
        if (shareDialog == null) {
            shareDialog = new LoadingTextDialog(this);
            shareDialog.setCancelable(false);
        }
        shareDialog.show();

        // Falls back to the long url when no short url can be fetched
        String url = ThemeShareUtils.getApkThemeShareUrl(themeInfo.packageName);
        // On success the share screen gets the short url's id; on error it gets the long url
        // instead.
        ThemeShareUtils.requestShortUrl(url, new Response.Listener<ShortUrlInfo>() {
            @Override
            public void onResponse(ShortUrlInfo response) {
                onShortUrlReady(response);
            }

            public void onShortUrlReady(ShortUrlInfo response) {
                shareDialog.dismiss();
                ThemeShareActivity.startThemeShareActivity(ThemeDetailActivity.this, 1, response.id, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                shareDialog.dismiss();
                ThemeShareActivity.startThemeShareActivity(ThemeDetailActivity.this, 1, url, null);
            }
        });
    }

    ///region 安装操作

    @Override
    public void onClick(View v) {
        // Installed wins over downloaded: a theme that is both installed and present as an apk is
        // applied, not reinstalled.
        switch (v.getId()) {
            case R.id.download_btn://下载、应用按钮
                if (PackageUtils.isPackageInstalled(themeInfo.packageName)) {
                    applyTheme(themeInfo.packageName);
                } else if (themeInfo.isApkDownloaded()) {
                    PackageUtils.installApk(this, ThemePaths.getThemeDir() + themeInfo.getApkFileName());
                } else{
                    if(themeInfo.isGooglePlay()) {
                        ThemeLoader.openGooglePlay(themeInfo.packageName, ((AppConfig.FolderNames) null).appFolder);
                    }else{
                        // With no network a toast is shown and no task is created.
                        if(!NetworkUtils.isNetworkAvailable(LauncherApp.getInstance())) {
                            Toast.makeText(LauncherApp.getInstance(), R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
                        }else {
                            startDownload();
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    public void startDownload() {
        Logger.logInfo(TAG, "startdownlaod");
        // A started but unfinished task is resumed; a missing or finished one is replaced by a new
        // task for the apk in the theme folder, registered under the theme id. A task that exists
        // but has not started falls into neither branch and is left alone.
        if (downloadTask != null && downloadTask.isStarted() && !downloadTask.isFinished()) {
            downloadTask.resume();
        } else if (downloadTask == null || downloadTask.isFinished()) {//未开始或已结束
            downloadTask = ThemeManagerFactory.createTask(themeInfo.getDownloadUrl(),
                    ThemePaths.getThemeDir(), themeInfo.getApkFileName(), true, true);
            ThemeManagerHolder.getInstance().addTask(themeInfo.id, downloadTask, downloadListener);
        }
    }

    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onStart(int id, boolean alreadyCompleted, long completedBytes, DownloadInfo downloadInfo, long totalBytes) {
            // The saved percent is used only when the total size is unknown (0); otherwise it is
            // recomputed, for example 250 of 1000 bytes gives 25 and the label "25%". A result of
            // 0 shows the downloading text instead.
            int percent = AppPrefs.getInstance().getInt(themeInfo.packageName + "_" + themeInfo.versionCode, 0);
            if (totalBytes != 0) {
                percent = (int) (completedBytes * 100 / totalBytes);
            }
            if (percent == 0) {
                downloadButton.setText(R.string.downloading);
            } else{
                downloadButton.setText(String.format("%d%%", percent));
            }
        }

        @Override
        public void onProgress(int id, int percent, long completedBytes) {
            // Saved on every step under the package and version key, so a later start can show
            // where the download stopped.
            AppPrefs.getInstance().putInt(themeInfo.packageName + "_" + themeInfo.versionCode, percent);
            downloadButton.setText(String.format("%d%%", percent));
        }

        @Override
        public void onCancel(final int id) {
            downloadButton.setText(R.string.btn_download);
        }

        @Override
        public void onComplete(int id, String localFileName) {
            downloadButton.setText(R.string.activity_diy_theme_apply_title);
            // The saved percent is cleared once the file is complete, even if the md5 check below
            // then rejects it.
            AppPrefs.getInstance().remove(themeInfo.packageName + "_" + themeInfo.versionCode);
            // A package whose md5 differs from the store's is deleted, not installed.
            File apk = new File(localFileName);
            // The check is skipped when the store gives no md5; the comparison ignores case. A
            // mismatch reports through onError with a null exception.
            if (!TextUtils.isEmpty(themeInfo.md5) && !themeInfo.md5.equalsIgnoreCase(FileUtils.getFileMd5(apk))) {
                apk.delete();
                onError(id, null);
                return;
            }
            PackageUtils.installApk(ThemeDetailActivity.this, localFileName);
        }

        @Override
        public void onError(int id, Exception exception) {
            // Every failure, including an md5 mismatch, shows the same no-network toast and resets
            // the button.
            Toast.makeText(LauncherApp.getInstance(), R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
            downloadButton.setText(R.string.btn_download);
        }
    };

    private void applyTheme(String packageName) {
        try {
            // Nothing happens before the service has connected; the event is reported and the
            // launcher opened only after the remote call returns without a RemoteException.
            if (remoteService != null) {
                remoteService.applyTheme(packageName);
                Analytics.reportEvent("apply", packageName);
                openLauncher();
            }
        } catch (RemoteException e) {
            Logger.logInfo(TAG, e.toString());
        }
    }

    public void openLauncher() {

        // Targets the launcher's main action in its own package; NEW_TASK lets it start as a
        // separate task, and any failure to start is ignored.
        Intent intent = new Intent("app.wd.launcher.action.MAIN");
        intent.setPackage("app.wd.launcher");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
        }

    }
    ///endregion

    ///region 更多主题相关点击操作

    @Override
    public void onItemClick(View v, ThemeInfo themeInfo) {
        // Opens another detail screen on top of this one, so each tap on a recommendation stacks a
        // new activity.
        startDetail(this, themeInfo);
    }

}
