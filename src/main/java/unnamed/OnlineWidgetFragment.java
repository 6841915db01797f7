/*
 * Fetches a JSON list of downloadable widgets through a Volley GsonRequest, with this fragment
 * acting as both the success and the error listener. Each item's preview is drawn with Picasso.
 * Choosing an item shows a loading dialog and stores the zip URL for the activity's appWidgetId.
 * It then downloads the zip into AppConfig.widgetDir, extracts it into a folder named after the
 * URL's base name, deletes the archive, and hands that folder's path to WidgetActivity. Both
 * response callbacks stop the pull-to-refresh indicator.
 */
package unnamed;

import com.squareup.picasso.Picasso;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.widgetdiy.WidgetActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OnlineWidgetFragment extends BaseRecyclerFragment implements Response.ErrorListener, Response.Listener
{
    /**
     * Replaced as a whole on every successful response and read by position when binding and
     * opening items.
     */
    private List<WidgetListResponse.WidgetItem> items = new ArrayList<>();
    private DownloadManager2 downloadManager;
    private LoadingTextDialog loadingDialog;

    @Override
    public void onResponse(Object response) {
        showResponse((WidgetListResponse)response);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        downloadManager = DownloadManager2.getInstance(LauncherApp.getInstance());
        loadingDialog = new LoadingTextDialog(getActivity());
        fetchWidgets();
    }

    @Override
    protected void openItem(RecyclerView parent, View view, int position, long id)
    {
        // The dialog is only shown when not already visible, so repeated taps during a download do
        // not re-show it.
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();

        File widgetDir = new File(AppConfig.widgetDir);
        final String urlDownload = items.get(position).zipUrl;

        // mkdir creates only the last directory level, so the parent of widgetDir must already
        // exist.
        if (!widgetDir.exists())
            widgetDir.mkdir();

        // The URL is recorded before the download starts, so it is stored even if the download
        // later fails.
        WidgetDiyPrefs.saveWidgetUrl(getActivity(), ((WidgetActivity)getActivity()).appWidgetId, urlDownload);
        downloadManager.download(urlDownload, new FileAsyncHttpResponseHandler(widgetDir)
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // On failure, the dialog is dismissed and nothing is saved or extracted.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file)
            {
                // Unpack the downloaded archive into its own folder and remove the zip
                File widgetLocation = new File(AppConfig.widgetDir, FilePathUtils.getBaseName(urlDownload));
                if (!widgetLocation.exists())
                    widgetLocation.mkdir();

                // Extraction runs before the zip is deleted, because the archive file is the
                // extraction source.
                ZipExtractor.extractZip(file.getAbsolutePath(), widgetLocation.getAbsolutePath());
                FileUtils.delete(file);

                if (getActivity() instanceof WidgetActivity) {
                    ((WidgetActivity) getActivity()).saveWidget((String.valueOf(widgetLocation.getPath())));
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void reload() {
        super.reload();
        fetchWidgets();
    }

    @Override
    protected int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater mInflater, ViewGroup parent, int viewType) {
        return new WidgetActivity.PreviewViewHolder(mInflater.inflate(R.layout.item_diy_widget_launcher, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        WidgetActivity.PreviewViewHolder holder1 = (WidgetActivity.PreviewViewHolder)holder;

        String previewUrl = items.get(position).previewUrl;
        Picasso.with(getActivity())
                .load(previewUrl)
                .into(holder1.preview);
    }

    /**
     * Replaces the items, refreshes the adapter, and ends the refresh spinner that reload may have
     * started.
     */
    public void showResponse(WidgetListResponse response) {
        items.clear();
        items.addAll(response.widgets);
        notifyDataChanged();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
    }

    private void fetchWidgets() {
        // The fragment is passed as both listeners, so the response arrives in onResponse and
        // failures arrive in onErrorResponse.
        GsonRequest request = new GsonRequest<>("http://widget-server.example/diywidgetbuild/phpService/widgetApi.php?",
                WidgetListResponse.class, null, this, this);
        LauncherApp.getRequestQueue().add(request);
    }

    /**
     * A Gson target: the JSON "data" array fills widgets, and each element's annotated keys fill
     * the zip and preview URLs.
     */
    class WidgetListResponse
    {
        @JsonField(value = "data")
        public ArrayList<WidgetItem> widgets;

        class WidgetItem
        {
            @JsonField(value = "zip")
            String zipUrl;
            @JsonField(value = "preiview")
            String previewUrl;
        }
    }
}
