package unnamed;

import com.squareup.picasso.Picasso;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.wd.launcher.R;
import app.wd.launcher.widgetdiy.WidgetActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalWidgetFragment extends BaseRecyclerFragment
{
    private List<String> widgetPaths = new ArrayList<>();
    /**
     * The size is 10 because LruCache counts entries by default, so this holds at most ten bitmaps
     * regardless of their pixel size.
     */
    private LruCache<String, Bitmap> bitmapCache = new LruCache<>(10);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadWidgets();
    }

    @Override
    protected void openItem(RecyclerView parent, View view, int position, long id)
    {
        // An empty path marks any scheme other than the two handled, and the check below then
        // skips saving.
        String themePath = "";
        Uri uriTheme = Uri.parse(widgetPaths.get(position));
        switch (uriTheme.getScheme())
        {
            case "assets":
                // For assets the theme path keeps its "assets:" prefix. Only the name part of the
                // extension-free path selects which bundled widget gets copied.
                themePath = FilePathUtils.removeExtension(uriTheme.toString());
                copyAssetWidget(FilePathUtils.getName(themePath));
                break;
            case "file":
                themePath = FilePathUtils.removeExtension(uriTheme.getPath());
                break;
        }

        if (getActivity() instanceof WidgetActivity && !TextUtils.isEmpty(themePath))
            ((WidgetActivity)getActivity()).saveWidget(themePath);
    }

    @Override
    public void reload() {
        super.reload();

        // loadWidgets clears the list first, so reloading rebuilds it rather than appending
        // duplicates.
        loadWidgets();
    }

    @Override
    protected int getItemCount() {
        return widgetPaths == null ? 0 : widgetPaths.size();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater mInflater, ViewGroup parent, int viewType) {
        return new WidgetActivity.PreviewViewHolder(mInflater.inflate(R.layout.item_diy_widget_launcher, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WidgetActivity.PreviewViewHolder holder1 = (WidgetActivity.PreviewViewHolder)holder;

        String previewUrl = widgetPaths.get(position);
        Uri uriTheme = Uri.parse(previewUrl);
        if (TextUtils.equals(uriTheme.getScheme(), "assets"))
        {
            // Bundled previews are decoded from assets and cached in memory
            Bitmap bitmap = bitmapCache.get(previewUrl);
            if (bitmap == null)
            {
                // For "assets:widget/x.png" the scheme-specific part is "widget/x.png", which is a
                // path AssetManager can open.
                try (InputStream in = getActivity().getAssets().open(uriTheme.getSchemeSpecificPart()))
                {
                    bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null)
                        bitmapCache.put(previewUrl, bitmap);
                }
                catch (IOException e) {
                    Logger.logDebugError(TAG, null, e);
                }
            }

            // Cancels any Picasso load still pending from an earlier file binding of this recycled
            // view, so it cannot overwrite the asset bitmap later.
            Picasso.with(getActivity()).cancelRequest(holder1.preview);
            // If decoding failed, bitmap is null here and the view is cleared.
            holder1.preview.setImageBitmap(bitmap);
        }
        else
        {
            Picasso.with(getActivity())
                    .load(previewUrl)
                    .into(holder1.preview);
        }
    }

    /**
     * Copies only when the destination is missing, so an existing internal copy is never
     * overwritten.
     */
    private void copyAssetWidget(String themeDirPath)
    {
        File toFile = new File(ThemePaths.getInternalWidgetDir(), themeDirPath);
        if (!toFile.exists())
            AssetUtils.copyAssetToFile(getActivity(), "widget/" + themeDirPath, toFile);
    }

    private void loadWidgets()
    {
        widgetPaths.clear();
        try
        {
            String[] widgetsTDA = getActivity().getAssets().list("widget");
            // Asset entries are added before directory files, so bundled widgets always occupy the
            // first positions.
            for (String theme : widgetsTDA)
                if (theme.endsWith(".png"))
                    widgetPaths.add("assets:widget/" + theme);

            File widgetDir = new File(AppConfig.widgetDir);
            if (widgetDir.exists()) {
                File[] widgetsP = widgetDir.listFiles();
                for (File wP : widgetsP) {
                    String path = wP.getAbsolutePath();
                    if (path.endsWith(".png"))
                        widgetPaths.add("file://" + path);
                }
            }
        }
        catch (IOException e) {
            // An IOException while listing assets is thrown before anything is added, which leaves
            // the list empty and skips the file directory too.
            Logger.logDebugError(TAG, null, e);
        }
    }
}
