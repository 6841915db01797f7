/*
 * Shows a paged grid of downloadable icon packs fetched as JSON and returns the chosen pack's name
 * to the caller. Pages load on start, on pull-to-refresh, from the error view, and when the grid
 * is scrolled to the end and stops. A pack that is already installed returns at once. Otherwise a
 * cached archive is unzipped, or the archive is downloaded first through the shared
 * DownloadManager and then unzipped. The downloads map links each download ID to its pack, so the
 * shared listener only reacts to downloads started here. A successful unzip returns the pack's
 * base name and closes the screen.
 */
package app.wd.launcher.widgetdiy.iconpack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.widgetdiy.layout.TitleLayout;
import app.wd.launcher.widgetdiy.view.CustomNetworkImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.BitmapDecoder;
import unnamed.DeviceInfo;
import unnamed.DownloadManager;
import unnamed.FilePathUtils;
import unnamed.IconPackUtils;
import unnamed.LoadingTextDialog;
import unnamed.Logger;
import unnamed.PreviewPage;
import unnamed.RequestManager;
import unnamed.ScreenUtils2;
import unnamed.ThemePaths;
import unnamed.ZipExtractor;

public class IconpackActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, Response.ErrorListener, Response.Listener {

    private GridView gridView;
    private SwipeRefreshLayout refreshLayout;
    private TitleLayout titleLayout;
    private RelativeLayout loadingView;
    private RelativeLayout errorView;

    /**
     * Last page received; holds nowPage and totalPage for the next load-more decision, and stays
     * null until the first page arrives.
     */
    private PreviewPage response;
    private IconpackAdapter adapter;
    private List<PreviewPage.PreviewItem> items=new ArrayList<>();
    /**
     * Set while a request is in flight so scrolling cannot queue a second page request.
     */
    private boolean loading=false;
    private boolean atBottom;

    private LoadingTextDialog progressDialog;
    private DownloadManager downloader;
    private DownloadManager.DownloadListener2 downloadListener;
    // The pack each download of this screen is for (the listener hears every download).
    private HashMap<Long, PreviewPage.PreviewItem> downloads = new HashMap<>();

    /**
     * Base name of the pack the caller says is in use; the grid marks it with the apply sign.
     */
    private String usingIconpack;

    @Override
    public void onResponse(Object model) {
        showPage((PreviewPage)model);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Triggers onContentChanged, which already starts loading page 0 before the fields below
        // are set.
        setContentView(R.layout.activity_diy_iconpack);
        Intent intent=getIntent();
        usingIconpack=intent.getStringExtra("using_iconpack");

        progressDialog=new LoadingTextDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloader != null) {
            // The manager is a shared instance, so the listener is removed here to stop it calling
            // back into a finished activity.
            downloader.removeDownloadListener(downloadListener);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        DisplayMetrics dm=getResources().getDisplayMetrics();
        int startScaling=ScreenUtils2.dpToPx(5.0F,dm);
        // The spinner's end offset is 10dp past the start, converted to pixels by density; at
        // density 2.0 that is start + 20 px.
        int endScaling=startScaling+(int)(dm.density*10.0F);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.accent);
        refreshLayout.setProgressViewOffset(false, startScaling, endScaling);
        refreshLayout.setOnRefreshListener(this);

        titleLayout = (TitleLayout) findViewById(R.id.tl_title);
        titleLayout.setTitleText(R.string.title_iconpack);

        loadingView=(RelativeLayout)findViewById(R.id.is_loading);
        errorView=(RelativeLayout)findViewById(R.id.error_loading);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                // Retrying from the error view always restarts at page 0.
                loadPage(0);
            }
        });
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        adapter=new IconpackAdapter(this);
        gridView = (GridView) findViewById(R.id.grd_albums);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);

        loadPage(0);
    }

    public void showPage(PreviewPage response) {
        refreshLayout.setRefreshing(false);
        this.response=response;
        // Page 0 replaces the list (first load or refresh), and any later page is appended.
        if (response.nowPage==0) {
            items.clear();
        }
        items.addAll(response.data);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loading=false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any failed page, first or later, hides the grid's loading view and shows the full error
        // view.
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        loading=false;
    }

    private void loadPage(int page) {
        Logger.logDebug("IconpackActivity", "http://m.api-host.example/api/getDiyIconList.php" + DeviceInfo.buildQueryString(this) +
                "&page=" + page);
        loading=true;
        GsonRequest<PreviewPage> request=new GsonRequest<>("http://m.api-host.example/api/getDiyIconList.php" +
                DeviceInfo.buildQueryString(this) + "&page="+page,
                PreviewPage.class,
                null, this, this);
        LauncherApp.getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadPage(0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!loading && atBottom && scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (response==null) {
                loadPage(0);
            }else{
                // Pages are numbered from 0, so with nowPage 2 and totalPage 3, 3 < 3 fails and
                // nothing more loads.
                if (response.nowPage+1 < response.totalPage) {
                    loadPage(response.nowPage+1);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Also true for an empty grid (0 + 0 == 0), which lets an idle scroll retry page 0 when no
        // response has arrived.
        atBottom=firstVisibleItem+visibleItemCount==totalItemCount;
    }

    private void startDownload(final PreviewPage.PreviewItem entry) {
        // The listener is created and registered once, on the first download, and reused for later
        // ones.
        if(downloader == null){
            downloader = DownloadManager.getInstance(LauncherApp.getInstance());
            downloadListener = new DownloadManager.DownloadListener2() {
                @Override
                public void onDownloadSuccess(long downloadId, String filePath) {
                    Logger.logVerbose("IconpackActivity", "path:" + filePath + ", id:" + String.valueOf(downloadId));
                    // Removing the entry means each tracked download is installed once, and
                    // downloads from other screens give null and are ignored.
                    PreviewPage.PreviewItem item = downloads.remove(downloadId);
                    if (item != null) {
                        installIconpack(item,filePath);
                    }
                }

                @Override
                public void onDownloadProgress(long downloadId, int progress) {
                }

                @Override
                public void onDownloadFailed(long downloadId, String errorFilePath, String errorMessage) {
                    Logger.logVerbose("IconpackActivity", "onDownloadFailed");
                    // Failures of downloads not started here are dropped without touching this
                    // screen's dialog.
                    if (downloads.remove(downloadId) == null) {
                        return;
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.finishLoading(true);
                    }
                    Toast.makeText(IconpackActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            };
            downloader.addDownloadListener(downloadListener);
        }
        try{
            long startDownloadId = downloader.downloadArchiveToCache(entry.link, FilePathUtils.getName(entry.link));
            downloads.put(startDownloadId, entry);
            progressDialog.show();
            Logger.logVerbose("IconpackActivity", "downloadId:" + startDownloadId + ", iconpack:" + entry.link);
        }catch(IllegalArgumentException e){
            Logger.logDebugError("IconpackActivity", "IllegalArgumentException e", e);
        }
    }

    private void installIconpack(final PreviewPage.PreviewItem entry, String filePath) {
        // Packs unpack into a theme subdirectory named "diy_" plus the archive's base name, the
        // same name onItemClick checks for an installed pack.
        final String disPath = ThemePaths.getThemeSubDirPath("diy_"+ FilePathUtils.getBaseName(entry.link));
        Logger.logDebug("IconpackActivity", "unZipIconpack Src:" + filePath + ", dst:" + disPath);
        if(IconPackUtils.verifyCachedFile(entry)) {
            ZipExtractor extractor = new ZipExtractor(filePath, disPath);
            extractor.extractAsync(new ZipExtractor.UnzipListener() {
                @Override
                public void onUnzipFinished(String source, boolean result) {
                    Logger.logDebug("IconpackActivity", "unzip:" + source + ",result:" + result);
                    // Only a successful unzip returns a result; on failure the dialog is dismissed
                    // and the screen stays open with no message.
                    if (result) {
                        Intent intent=new Intent();
                        intent.putExtra("extra_iconpack_name",FilePathUtils.getBaseName(entry.link));
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.finishLoading(true);
                    }
                }
            });
        }else{
            if (progressDialog.isShowing()) {
                progressDialog.finishLoading(true);
            }
            Toast.makeText(this, R.string.diy_widget_down_failed, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from request code 1 that are OK and carry data become this screen's result
        // unchanged.
        if (requestCode==1 && resultCode==RESULT_OK) {
            if (data!=null) {
                setResult(RESULT_OK,data);
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PreviewPage.PreviewItem entry=(PreviewPage.PreviewItem)adapter.getItem(position);
        String iconpackName=FilePathUtils.getBaseName(entry.link);
        // A pack counts as available when its "diy_" directory is installed or when its base name
        // is the fixed package string, so it is returned without any download.
        if (IconPackUtils.isIconPackInstalled("diy_"+iconpackName) ||
                "app.wd.launcher".equals(iconpackName)) {
            Intent intent=new Intent();
            intent.putExtra("extra_iconpack_name",iconpackName);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            // A verified archive in the no-media theme directory is unzipped directly, skipping
            // the download.
            if (IconPackUtils.verifyCachedFile(entry)) {
                File srcFile=new File(ThemePaths.getNoMediaThemeDir(),FilePathUtils.getName(entry.link));
                installIconpack(entry,srcFile.getAbsolutePath());
            }else {
                startDownload(entry);
            }
        }
    }

    public class IconpackAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ImageLoader imageLoader;
        public IconpackAdapter(Context context){
            inflater = LayoutInflater.from(context);
            RequestManager requestManager = RequestManager.getInstance(LauncherApp.getInstance());
            // The image loader uses the shared request queue and the shared bitmap cache.
            imageLoader = new ImageLoader(requestManager.getRequestQueue(), BitmapDecoder.getImageCache());
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PreviewPage.PreviewItem entry = items.get(position);
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_diy_iconpack, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // The default image is set before the URL so a recycled cell does not show the
            // previous pack's thumbnail while the new one loads.
            viewHolder.preview.setDefaultImageResId(R.drawable.ic_diy_item_default);
            viewHolder.preview.setImageUrl(entry.thumbnail, imageLoader);
            // TextUtils.equals accepts null, so when no pack in use is given, no cell is marked.
            if (TextUtils.equals(FilePathUtils.getBaseName(entry.link),usingIconpack)){
                viewHolder.applySign.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps every cell's layout the same size.
                viewHolder.applySign.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    class ViewHolder {
        CustomNetworkImageView preview;
        ImageView applySign;

        public ViewHolder(View root) {
            preview = (CustomNetworkImageView)root.findViewById(R.id.siv_cover);
            applySign = (ImageView)root.findViewById(R.id.preview_apply_sign);
        }

    }
}
