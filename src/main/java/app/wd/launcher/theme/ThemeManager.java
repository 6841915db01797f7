/*
 * Tracks the launcher's current theme and icon pack as one shared instance, comparing the ids held
 * in memory with those saved in LauncherPrefs. handleChangeThemeRequest detects a change and sets
 * the flags that isThemeChanged, isIconChanged and needCleanDesign report, but it does not update
 * the in-memory ids. loadIcon adopts the saved icon pack and tells a Handler when it is done.
 * initCurrentTheme adopts the saved theme id and builds the ITheme that getCurrentTheme returns.
 */
package app.wd.launcher.theme;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;

import unnamed.Analytics;
import unnamed.IconPackUtils;
import unnamed.IconPackageLoader;
import unnamed.IconRenderer;
import unnamed.LauncherPrefs;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.ThemePaths;

/**
 * 主题管理类
 */

public class ThemeManager {
    private boolean         DEBUG = false;
    private String TAG = "ThemeManager";
    private static ThemeManager sSelf;
    private Context mContext = null;

    /**
     * The theme and icon ids last adopted, compared against LauncherPrefs to detect a change. The
     * constructor overwrites these empty defaults from prefs.
     */
    private String  mCurrentThemeId = "";
    private String  mCurrentIconRes = "";
    private boolean mIsThemeChanged = false;
    private boolean mIsIconChanged  = false;
    /**
     * Recomputed only when handleChangeThemeRequest sees a change; otherwise it keeps its earlier
     * value.
     */
    private boolean mNeedCleanDesign  = false;
    
    private ITheme mCurrentTheme = null;

    public static final String DEFAULT_THEME_1 = "app.wd.launcher";
    public static final String DEFAULT_THEME_2 = "asset_theme_1";
    public static final String DEFAULT_THEME_3 = "asset_theme_2";

    /**
     * Creates the instance on the first call. The Context from that call is kept for the
     * instance's lifetime, and the argument to later calls is ignored.
     */
    public static ThemeManager getIns(Context context) {
        if (sSelf == null) {
            sSelf = new ThemeManager(context);
        }
        return sSelf;
    }

    private ThemeManager(Context context) {
        mContext = context;
        mCurrentThemeId = LauncherPrefs.getCurrentThemeId(mContext);
        mCurrentIconRes = LauncherPrefs.getCurrentIconRes(mContext);
        Logger.logInfo(TAG, "mCurrentThemeId : " + mCurrentThemeId + ", mCurrentIconRes:" + mCurrentIconRes);
    }

    public ITheme getCurrentTheme() {
        // If initCurrentTheme cannot build a theme, this returns null, and a later call tries
        // again with whatever id is saved by then.
        if (mCurrentTheme == null) {
            initCurrentTheme();
        }
        return mCurrentTheme;
    }

    public String getCurrentThemeID() {
        return mCurrentThemeId;
    }

    /**
     * 比较LauncherPrefs中保存的主题ID、图标资源与当前值，判断主题或图标是否变化
     *
     * @return 主题或图标有变化时为true
     */
    public final boolean handleChangeThemeRequest() {
        boolean ret = false;
        // Both flags are reset first, so they describe only this call's comparison.
        mIsThemeChanged = false;
        mIsIconChanged = false;
        final String sCurrentThemeId = LauncherPrefs.getCurrentThemeId(mContext);
        final String sCurrentIconRes = LauncherPrefs.getCurrentIconRes(mContext);
        if (DEBUG) {
			Logger.logInfo(TAG, "setThemeId : " + sCurrentThemeId +
					", setIconRes:" + sCurrentIconRes + " , mCurrentThemeId:" + mCurrentThemeId + ", mCurrentIconRes:" + mCurrentIconRes);
		}

        //是否需要强制重新加载主题
        if (LauncherPrefs.isForceReloadTheme(mContext)) {
            // The force flag is cleared as it is read, so one forced request causes one reload.
            mIsThemeChanged = true;
            LauncherPrefs.setForceReloadTheme(mContext, false);
        }

        if (mIsThemeChanged || !mCurrentThemeId.equals(sCurrentThemeId)) {
            mIsThemeChanged = true;
            LauncherPrefs.setNeedLoadTheme(mContext, true);
            LauncherPrefs.setShowDockApp(mContext, -1);
            LauncherPrefs.setIconPackTipsShowed(mContext, false);
            ret = true;
        }
        if (DEBUG) {
			Logger.logInfo(TAG, "mIsThemeChanged: " + mIsThemeChanged);
		}

        if (!sCurrentIconRes.equals(mCurrentIconRes)) {
            // The file deleted belongs to the old icon resource, because mCurrentIconRes is still
            // the old value here; loadIcon updates it later.
            File file = new File(ThemePaths.getSettingsPath(mCurrentIconRes));
            file.delete();
            mIsIconChanged = true;
            ret = true;
        }
        if (DEBUG) {
			Logger.logInfo(TAG, "mIsIconChanged: " + mIsIconChanged);
		}

        if (!mIsThemeChanged && !mIsIconChanged) {
            if (DEBUG) {
				Logger.logInfo(TAG, "theme and icon not changed " +
						mCurrentThemeId + " to --> " + sCurrentThemeId);
			}
        } else {
            if (DEBUG) {
				Logger.logInfo(TAG, "theme changed from : " + mCurrentThemeId +
						" to --> " + sCurrentThemeId + ", " + mCurrentIconRes + ", change to " + sCurrentIconRes);
			}
            // IconRenderer is reset on any change, while the icon cache is cleared only when the
            // icon changed.
            IconRenderer.reset();
            if (mIsIconChanged) {
                // 更换icon前需要清理所有的icon相关内存与缓存
                IconPackUtils.clearCache();
            }
            // 主题ID为空或为APK主题时需要清理布局
            if (TextUtils.isEmpty(sCurrentThemeId) || sCurrentThemeId.startsWith(ThemeManager.DEFAULT_THEME_1)
                    || sCurrentThemeId.startsWith("com.wunderlauncher") || sCurrentThemeId.startsWith("wunder.theme")) {
                // True when the new id is empty or has one of the prefixes that
                // loadCurrentThemeParser sends to ApkThemeParser. For example, "wunder.theme.x"
                // sets it, while "diy_1" clears it.
                mNeedCleanDesign = true;
            } else {
                mNeedCleanDesign = false;
            }
        }

        return ret;
    }

    public boolean isDefaultTheme() {
        String currentThemeId = getCurrentThemeID();
        // Exact, case-insensitive match against the three defaults, unlike the prefix tests
        // elsewhere, so "app.wd.launcher.blue" does not count as a default here.
        return currentThemeId.equalsIgnoreCase(ThemeManager.DEFAULT_THEME_1) ||
                currentThemeId.equalsIgnoreCase(ThemeManager.DEFAULT_THEME_2) ||
                currentThemeId.equalsIgnoreCase(ThemeManager.DEFAULT_THEME_3);
    }

    public boolean isIconChanged() {
        return mIsIconChanged;
    }

    public boolean isThemeChanged() {
        return mIsThemeChanged;
    }

    public boolean needCleanDesign() {
        return mNeedCleanDesign;
    }

    public boolean isUsingIconPack() {
        // Reads the in-memory value, which the constructor or the last loadIcon set, not a newer
        // saved value.
        return !TextUtils.isEmpty(mCurrentIconRes);
    }

    /**
     * 仅用于更换icon阶段进行loadIcon操作
     *
     * @param handler 回调通知线程
     */
    public void loadIcon(final Handler handler) {
        // Adopts the saved icon resource first, so the next handleChangeThemeRequest sees no icon
        // change.
        mCurrentIconRes = LauncherPrefs.getCurrentIconRes(mContext);
        Logger.logInfo(TAG, "mCurrentIconRes:" + mCurrentIconRes);
        boolean isPackExist = false;

        // Names that IconPackUtils can load are checked as installed icon packs; any other value
        // is checked as a package name.
        if (IconPackUtils.isLoadableName(mCurrentIconRes)) {
            isPackExist = IconPackUtils.isIconPackInstalled(mCurrentIconRes);
        } else {
            isPackExist = PackageUtils.isPackageInstalled(mCurrentIconRes);
        }
        // A missing pack clears both the saved and in-memory value, which isUsingIconPack then
        // reads as no pack, and message 3 goes to the handler at once. The success path sends the
        // same message after loading, so the receiver gets one code for both outcomes.
        if (!isPackExist) {
            // 图标包不存在时恢复为默认图标
            LauncherPrefs.setCurrentIconRes(mContext, "");
            mCurrentIconRes = "";
            handler.sendEmptyMessage(3);
        } else {
            if (DEBUG) {
				Logger.logInfo(TAG, "mCurrentIconRes: " + mCurrentIconRes + " resetIconData()");
			}
            IconRenderer.reset();
            // 更换icon前需要清理所有的icon相关内存与缓存
            IconPackUtils.clearCache();
            IconPackageLoader iconLoader = IconPackageLoader.getInstance(mContext);
            iconLoader.setListener(new IconPackageLoader.IconLoadListener() {
                @Override
                public void onIconLoadDone() {
                    if (DEBUG) {
						Logger.logInfo(TAG, "onIconLoadDone mIconMask:" + iconLoader.getIconMask() + ", mIconbacks:" + iconLoader.getIconBacks());
					}
                    LauncherPrefs.setIconMask(mContext, iconLoader.getIconMask());
                    LauncherPrefs.setIconBack(mContext, iconLoader.getIconBacks());
                    LauncherPrefs.setIconUpon(mContext, iconLoader.getIconUpon());
                    // The scale is saved only when the pack gives one. For example, "1.25" is
                    // stored as 1.25f, a non-numeric value such as "big" is stored as 1f, and an
                    // empty value leaves the saved scale unchanged.
                    if (!TextUtils.isEmpty(iconLoader.getIconScale())) {
                        try {
                            LauncherPrefs.setIconScale(mContext, Float.valueOf(iconLoader.getIconScale()));
                        } catch (NumberFormatException e) {
                            // handle if icon scale is not a float number
                            LauncherPrefs.setIconScale(mContext, 1f);
                            if (DEBUG) {
								throw e;
							}
                        }
                    }
                    handler.sendEmptyMessage(3);

                }
            });
            iconLoader.loadIconPack(mCurrentIconRes, false);
        }
    }

    /**
     * Returns true whenever a non-empty id is saved, even if the theme failed to initialize, so
     * callers must check getCurrentTheme for null. With an empty saved id it returns false and
     * changes neither mCurrentThemeId nor mCurrentTheme.
     */
    public final boolean initCurrentTheme() {
        boolean ret = false;
        final String currentThemeId = LauncherPrefs.getCurrentThemeId(mContext);
        if (!TextUtils.isEmpty(currentThemeId)) {
            Analytics.reportEvent("theme", currentThemeId);
            mCurrentThemeId = currentThemeId;
            final ITheme theme = ThemeFactory.getCurrentTheme(mContext, currentThemeId);
            if (DEBUG) {
				Logger.logInfo(TAG, "initialize theme: id=" + currentThemeId + " theme=" + theme);
			}
            boolean initialized = false;
            if (theme != null) {
                initialized = theme.initialize();
                if (DEBUG) {
					Logger.logInfo(TAG, "initialize theme: " + initialized);
				}
            }
            if (initialized) {
                mCurrentTheme = theme;
            } else {
                // something is wrong here, return to launch package
                Logger.logInfo(TAG, "some thing is wrong, return using default ");
                // Only the saved id is switched to DEFAULT_THEME_1 here. mCurrentThemeId keeps the
                // failing id and mCurrentTheme keeps its earlier value, so the default is loaded
                // the next time initCurrentTheme runs.
                LauncherPrefs.setCurrentThemeId(mContext, ThemeManager.DEFAULT_THEME_1);
            }
            if (DEBUG) {
				Logger.logInfo(TAG, "initialize mCurrentTheme: " + mCurrentTheme);
			}
            ret = true;
        }
        return ret;
    }
}
