/*
 * Shows a three-column grid of themes loaded page by page from a URL given in the arguments; each
 * cell draws the shared picture behind the item's thumbnail. loadPage sends a Volley request
 * carrying the page number, colour and an optional picture hash, and the fragment itself receives
 * the response or error. onPageLoaded replaces the items for page 0 and appends later pages, while
 * onScrolled asks for the next page as the grid nears its end. The loading flag keeps only one
 * request in flight. Opening a cell builds a DiyThemeInfo from the item and the picture and starts
 * the apply screen with it.
 */
package unnamed;

import com.squareup.picasso.Picasso;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.theme.request.URLBuilder;
import app.wd.launcher.widgetdiy.DiyThemeApplyActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThemeListFragment extends BaseRecyclerFragment implements View.OnClickListener,
        Response.ErrorListener, Response.Listener<ThemePage> {

    /**
     * The last page received; onScrolled reads its nowPage and totalPage to decide whether another
     * page exists.
     */
    private ThemePage pageData;
    /**
     * Set by loadPage and cleared by both response paths. While it is set, further loadPage calls
     * are ignored.
     */
    private boolean loading;
    /**
     * picture is parsed as a URI. A "name" scheme means its host is a hash that URLs are built
     * from.
     */
    private String url, picture;
    private int majorColor;
    private List<ThemePage.ThemeItem> items = new ArrayList<>();
    private RequestQueue requestQueue;
    private GridLayoutManager layoutManager;
    private RelativeLayout loadingView, errorView;

    public static ThemeListFragment createInstance(String url, String picture, int majorColor) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("picture", picture);
        bundle.putInt("major_color", majorColor);

        return newInstance(bundle);
    }

    public static ThemeListFragment newInstance(Bundle bundle) {
        ThemeListFragment fragment = new ThemeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            picture = args.getString("picture");
            majorColor = args.getInt("major_color");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assort, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = (RelativeLayout) view.findViewById(R.id.is_loading);
        loadingView.setVisibility(View.VISIBLE);
        errorView = (RelativeLayout) view.findViewById(R.id.error_loading);
        errorView.setOnClickListener(this);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestQueue = LauncherApp.getRequestQueue();
        loadPage(0);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Three columns; onScrolled uses this span count in its prefetch threshold.
        layoutManager = new GridLayoutManager(getContext(), 3);
        return layoutManager;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retries from the first page after an error that left nothing on screen.
            case R.id.error_loading: {
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                loadPage(0);
            }
            break;
        }
    }

    @Override
    protected void openItem(RecyclerView parent, View view, int position, long id) {
        ThemePage.ThemeItem item = items.get(position);
        DiyThemeInfo themeInfo = new DiyThemeInfo();
        themeInfo.themeName = item.theme;
        themeInfo.themeUrl = item.themeUrl;
        themeInfo.md5 = item.md5;
        themeInfo.previews = item.previews;
        Uri uri = Uri.parse(picture);
        String scheme = uri.getScheme();
        // A name: URI becomes a wallpaper URL built from its host with 502. Any other picture
        // string is used as the wallpaper as it is.
        if ("name".equals(scheme)) {
            String hash = uri.getHost();
            String url = URLBuilder.buildWallpaperURL(502, hash);
            themeInfo.wallpaper = url;
        } else {
            themeInfo.wallpaper = picture;
        }

        DiyThemeApplyActivity.start(getActivity(), DiyThemeInfo.toJson(themeInfo), 2);
    }

    @Override
    public void reload() {
        loadPage(0);
    }

    @Override
    protected int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new PictureViewHolder(inflater.inflate(R.layout.item_assort, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ThemePage.ThemeItem item = items.get(position);
        PictureViewHolder holder = (PictureViewHolder) viewHolder;
        // Applies the same rule as openItem but with 501. The result is decoded as RGB_565, which
        // drops alpha and uses half the memory per pixel of ARGB_8888.
        Uri uri = Uri.parse(picture);
        String scheme = uri.getScheme();
        if ("name".equals(scheme)) {
            String hash = uri.getHost();
            String url = URLBuilder.buildWallpaperURL(501, hash);
            uri = Uri.parse(url);
        }
        Picasso.with(getActivity()).load(uri).config(Bitmap.Config.RGB_565).into(holder.pictureView);
        Picasso.with(getActivity()).load(item.thumbnail).into(holder.assortView);
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {

        final ImageView pictureView;
        final ImageView assortView;

        PictureViewHolder(View itemView) {
            super(itemView);
            pictureView = (ImageView) itemView.findViewById(R.id.img_picture);
            assortView = (ImageView) itemView.findViewById(R.id.img_assort);
        }
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Prefetch fires once the last visible position is within two rows of the end. With 3
        // columns and 30 items, position 24 gives 24 + 6 = 30, which loads the next page if
        // nowPage + 1 is still below totalPage.
        int totalItemCount = getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // load the next page when nearing the end of the list
        if (lastVisibleItemPosition + layoutManager.getSpanCount() * 2 >= totalItemCount
                && pageData != null && pageData.nowPage + 1 < pageData.totalPage) {
            loadPage(pageData.nowPage + 1);
        }
    }

    public void onPageLoaded(ThemePage pageData) {
        this.pageData = pageData;
        // Pages count from 0, so page 0 (the first load, reload or retry) replaces the list and
        // later pages append to it.
        if (pageData.nowPage == 0) {
            items.clear();
        }
        items.addAll(pageData.data);
        notifyDataChanged();
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        // The error view shows only when there is nothing to display; if items are already loaded,
        // a failed page leaves them visible.
        errorView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        loading = false;
    }

    @Override
    public void onResponse(ThemePage page) {
        onPageLoaded(page);
    }

    private void loadPage(int page) {
        if (!loading) {
            loading = true;
            Uri uri = Uri.parse(picture);
            String scheme = uri.getScheme();
            Map<String, String> params = new ParamMap<>();
            params.put("thb", "3");
            params.put("page", page + "");
            // Sent as eight lower-case hex digits including alpha, so 0xFF336699 goes out as
            // #ff336699.
            String color = String.format("#%1$08x", majorColor);
            params.put("color", color);
            if ("name".equals(scheme)) {
                params.put("hash", uri.getHost());
            }
            // The last argument is true only when url contains no "?" yet.
            String theUrl = url + DeviceInfo.buildParamQueryWithPrefix(getActivity(), params, url.contains("?") ? false : true);
            Logger.logDebug(TAG, "load url:" + theUrl);
            GsonRequest<ThemePage> request = new GsonRequest<>(theUrl, ThemePage.class, null, this, this);
            requestQueue.add(request);
        }
    }
}
