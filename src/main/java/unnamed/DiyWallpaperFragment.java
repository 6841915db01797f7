package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.theme.request.URLBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;

/**
 * The server's DIY wallpapers (the list at the url given, page by page as the list scrolls), each
 * as "name://" its name, the form the theme list turns into the wallpaper's URL.
 */
public class DiyWallpaperFragment extends PictureListFragment implements Response.Listener<WallpaperList>,
        Response.ErrorListener {
    /**
     * The latest response. Its page and pageCount decide whether onScrolled may ask for more.
     */
    private WallpaperList page;
    /**
     * Set while a request is in flight, so scrolling cannot queue the same page twice.
     */
    private boolean loading;

    public static DiyWallpaperFragment newInstance(String url) {
        DiyWallpaperFragment fragment = new DiyWallpaperFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadPictures() {
        loadPage(0);
    }

    private void loadPage(int pageNumber) {
        loading = true;
        // For page 0 this gives the argument URL, then the device query starting with ?pkg=, then
        // &page=0&thb=3.
        String path = getArguments().getString("url") + DeviceInfo.buildQueryString(getActivity())
                + String.format("&page=%1$d&thb=3", pageNumber);
        LauncherApp.getRequestQueue().add(new GsonRequest<WallpaperList>(path, WallpaperList.class, null, this, this));
    }

    @Override
    protected Uri getImageUri(Uri picture) {
        return Uri.parse(URLBuilder.buildWallpaperURL(URLBuilder.POST_WALLPAPER_LIST, picture.getHost()));
    }

    @Override
    public void onResponse(WallpaperList response) {
        page = response;
        if (response.page == 0) {
            pictures.clear();
        }
        for (WallpaperList.Item item : response.items) {
            pictures.add(Uri.parse("name://" + item.url));
        }
        loading = false;
        notifyDataChanged();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.logWarning(TAG, error.toString());
        // The flag is cleared on error as well, so a later scroll can try the next page again.
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // For example, after page 0 of a pageCount of 3, reaching the last item loads page 1. On
        // page 2 nothing more is asked for.
        if (!loading && page != null && page.page + 1 < page.pageCount
                && layoutManager.findLastVisibleItemPosition() == getItemCount() - 1) {
            loadPage(page.page + 1);
        }
    }
}
