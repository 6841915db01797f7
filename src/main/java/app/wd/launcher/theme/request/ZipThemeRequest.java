/*
 * Fetches and caches lists of zip themes per category id. fetchThemes tries, in order, the
 * in-memory array, the JSON file saved on disk, a network request, and finally a wait for
 * connectivity; each successful load stores the category's array and notifies the inherited
 * listeners. URLs are mapped back to category ids through mUrlIdMaps, which all three overridden
 * hooks read, so a URL must come from getCatoryIdUrl before any hook sees it.
 */
package app.wd.launcher.theme.request;

import android.content.Context;
import android.util.SparseArray;

import app.wd.launcher.theme.zip.ZipThemes;

import java.io.File;
import java.util.HashMap;

import unnamed.GsonMapper;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.ThemePaths;

public class ZipThemeRequest extends RequestBase<ZipThemes> {
    private static final String TAG = "IconRequest";

    private static final boolean DEG = false;

    /**
     * Set in the constructor from REQ_URL_BASE, after the super constructor has chosen it.
     */
    private static String THEME_URL_BASE;
    public static String THEME_ZIP_URL_BASE;

    private static final String JSON_FILE_PREFIX = "li-";

    private static final String JSON_SUFFIX = ".json";

    private static ZipThemeRequest sSelf;

    private SparseArray<ZipThemes.ZipThemeInfo[]> mThemeInfoArrays = new SparseArray<ZipThemes.ZipThemeInfo[]>();

    private Context mCt;

    /**
     * Filled by getCatoryIdUrl and never cleared; a URL missing from it makes the Integer unboxing
     * in the hooks throw NullPointerException.
     */
    private HashMap<String, Integer> mUrlIdMaps = new HashMap<String, Integer>();

    ZipThemeRequest(Context ct) {

        super(ct);
        mCt = ct;
        THEME_ZIP_URL_BASE = REQ_URL_BASE + "lc/zip/";
        THEME_URL_BASE =  REQ_URL_BASE + "lc/" + JSON_FILE_PREFIX;

    }

    public synchronized static ZipThemeRequest getInstance(Context ct) {
        if (sSelf == null) {
            sSelf = new ZipThemeRequest(ct);
        }
        return sSelf;
    }


    private String getCatoryIdUrl(int catId) {
        // For example category 7 gives REQ_URL_BASE followed by "lc/li-7.json".
        String url = THEME_URL_BASE + catId + JSON_SUFFIX;

        mUrlIdMaps.put(url, catId);

        return url;
    }

    public boolean fetchThemes(int themeCatId) {
        boolean ifRequest = true;
        // A category already loaded notifies at once and returns true without touching disk or
        // network.
        if (mThemeInfoArrays.get(themeCatId) != null) {
            // get from local cache... //
            notifyListener();
        } else {
            String url = getCatoryIdUrl(themeCatId);
            ifRequest = loadJsonFromLocal(url);
            if (ifRequest == false) {
                ifRequest = request(url, ZipThemes.class);
            }
            // Only this branch yields false: neither the disk copy nor a network request was
            // possible.
            if (ifRequest == false) {
                // Can't request.
                waitingNetworkRequest(url, ZipThemes.class);
            }
        }
        return ifRequest;
    }

    @Override
    protected boolean loadJsonFromLocal(String url) {
        boolean ifRequest = true;
        int themeId = mUrlIdMaps.get(url);
        // Same path that getJsonPath returns, so a copy saved after a network response is found
        // here next time; category 7 reads li-7.json in the hidden theme dir.
        final String path = ThemePaths.getHiddenThemeDir() + JSON_FILE_PREFIX + themeId + JSON_SUFFIX;
        try {
            String json = FileUtils.readString(new File(path));
            ZipThemes current = new GsonMapper().fromJson(
                   json, ZipThemes.class);
            mThemeInfoArrays.put(themeId, current.data);
            loadThemesSampleIcon(current.data);
            notifyListener();
        } catch (Exception e) {
            Logger.logInfo(TAG, e.toString());
            ifRequest = false;

        }
        return ifRequest;
    }

    public ZipThemes.ZipThemeInfo[] getThemeInfos(int themeCatId) {
        return mThemeInfoArrays.get(themeCatId);
    }

    @Override
    protected String getJsonPath(String url) {
        int themeId = mUrlIdMaps.get(url);
        final String path = ThemePaths.getHiddenThemeDir() + JSON_FILE_PREFIX + themeId + JSON_SUFFIX;
        return path;
    }

    @Override
    protected void handleResponse(ZipThemes response, String url) {
        // Stores without notifying; RequestBase.request notifies once this returns.
        int themeId = mUrlIdMaps.get(url);
        mThemeInfoArrays.put(themeId, response.data);
        loadThemesSampleIcon(response.data);
    }

    private void loadThemesSampleIcon(ZipThemes.ZipThemeInfo[] themes) {
        for (ZipThemes.ZipThemeInfo iconPack : themes) {
        }
    }

}
