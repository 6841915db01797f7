/*
 * Wraps one theme id in an ITheme by handing each call to an IThemeParser chosen from the id's
 * prefix. initialize() loads the parser and stores it in both mThemeParser and mThemeParserCached.
 * The channel, icon, drawable and bitmap methods read only mThemeParser, so they return an empty
 * string or null until initialize() succeeds. Most other methods go through getThemeParser, which
 * tries mThemeParser, then mThemeParserCached, and otherwise builds a new parser with
 * loadCurrentThemeParser. The metadata methods write that new parser back to mThemeParserCached so
 * that later calls reuse it.
 */
package app.wd.launcher.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.IconPackUtils;
import unnamed.Logger;

/**
 * 基于主题解析类(IThemeParser)的主题实现
 */


public class ThemeImpl implements ITheme{
    private static final String TAG = "ThemeImpl";
    // 调试开启log开关
    private static boolean DEBUG = false;
    private final Context mContext;
    private final String mThemeId; // 主题ID

    /**
     * Set only by initialize(). It is the only parser that getChannel, loadAppIcon,
     * loadItemDrawable and loadItemBitmap read, and getThemeParser returns it first when it is
     * non-null.
     */
    private IThemeParser mThemeParser; // 主题解析类
    /**
     * Second choice in getThemeParser. Besides initialize(), the metadata methods (getThemeName,
     * loadWallpaper, getPreviewPaths, getPreviewBitmap, isPaid, isShortSpecify) write their parser
     * back here, so a parser built on demand is kept even when initialize() never ran.
     */
    private IThemeParser mThemeParserCached; // 主题解析类

    /**
     * Only stores the context and id; no parser is built until initialize() or the first method
     * that calls getThemeParser.
     */
    public ThemeImpl(Context context, String themeId) {
        mContext = context;
        mThemeId = themeId;
    }

    /**
     * 获取主题ID
     *
     * @return ID
     */
    @Override
    public String getId() {
        return mThemeId;
    }

    @Override
    public boolean initialize() {
        // getThemeParser returns an existing parser first, so calling initialize() again reuses it
        // instead of loading the theme again.
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);
        boolean ret = false;
        if (themeParser == null) {
            // DEBUG is static and false by default, so every log call in this class is skipped and
            // failures here pass silently.
            if (DEBUG) {
				Logger.logInfo(TAG, "load theme failed: " + mThemeId);
			}
            ret = false;
        } else {
            if (DEBUG) {
				Logger.logInfo(TAG, "load theme parser : " + themeParser);
			}
            // Both fields get the same instance, so after this getThemeParser never falls through
            // to a new load.
            mThemeParserCached = themeParser;
            mThemeParser = themeParser;
            ret = true;
        }
        return ret;
    }

    /**
     * 获取主题渠道
     *
     * @return channel
     */
    @Override
    public String getChannel() {
        if (DEBUG) {
			Logger.logInfo(TAG, "get channel");
		}
        // Before a successful initialize() this returns an empty string, even when a parser could
        // be loaded on demand.
        return mThemeParser == null ? "" : mThemeParser.getChannel();
    }

    /**
     * 加载应用图标
     *
     * @param componentName 应用的componentName
     * @param useThemeBack  传给解析类的标记
     * @return Drawable, 失败时为null
     */
    @Override
    public Drawable loadAppIcon(String componentName, boolean useThemeBack) {
        Drawable drawable = null;
        if (DEBUG) {
			Logger.logInfo(TAG, "load icon: cn=" + componentName);
		}
        // Any Throwable from the parser, errors included, is caught, so a broken theme resource
        // gives a null icon instead of ending the caller; it is logged only while DEBUG is true.
        if (mThemeParser != null) {
            try {
                drawable = mThemeParser.parseLauncherDrawable(componentName, useThemeBack);
                if (DEBUG) {
					Logger.logInfo(TAG, "load icon: d=" + drawable);
				}
            } catch (Throwable e) {
                if (DEBUG) {
					Logger.logDebugError(TAG, "exception", e);
				}
            }
        }
        return drawable;
    }

    /**
     * 加载条目的Drawable
     *
     * @param itemId       条目id
     * @param useThemeBack 传给解析类的标记
     * @return Drawable, 失败时为null
     */
    @Override
    public Drawable loadItemDrawable(String itemId, boolean useThemeBack) {
        Drawable drawable = null;
        if (mThemeParser != null) {
            try {
                // This is the same parser call as loadAppIcon with the item id in place of the
                // component name; the two methods differ only in logging.
                drawable = mThemeParser.parseLauncherDrawable(itemId, useThemeBack);
            } catch (Throwable e) {
                if (DEBUG) {
					Logger.logDebugError(TAG, "exception", e);
				}
            }
            if (DEBUG) {
				Logger.logInfo(TAG, "load drawable: id=" + itemId + ", drawable:" + drawable);
			}
        }
        return drawable;
    }

    /**
     * 加载条目的Bitmap
     *
     * @param itemId  条目id
     * @param options 解码参数
     * @return Bitmap, 失败时为null
     */
    @Override
    public Bitmap loadItemBitmap(String itemId, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (DEBUG) {
			Logger.logInfo(TAG, "load bitmap: id=" + itemId);
		}
        if (mThemeParser != null) {
            try {
                // The decode options are passed to the parser unchanged.
                bitmap = mThemeParser.parseLauncherBitmap(itemId, options);
            } catch (Throwable e) {
                if (DEBUG) {
					Logger.logDebugError(TAG, "exception", e);
				}
            }
        }
        return bitmap;
    }

    /**
     * 获取主题名
     *
     * @return name
     */
    @Override
    public String getThemeName() {
        // Unlike getChannel, this works without initialize(): it can build a parser on demand and
        // keeps it in mThemeParserCached.
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);
        if (themeParser == null) {
            if (DEBUG) {
				Logger.logInfo(TAG, "load theme failed: " + mThemeId);
			}
            // Returns an empty string rather than null when no parser can be loaded.
            return "";
        } else {
            mThemeParserCached = themeParser;
            return themeParser.getThemeName();
        }
    }

    /**
     * 加载壁纸
     *
     * @return InputStream
     */
    @Override
    public InputStream loadWallpaper() {
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);
        if (themeParser == null) {
            if (DEBUG) {
				Logger.logInfo(TAG, "load theme failed: " + mThemeId);
			}
            return null;
        } else {
            mThemeParserCached = themeParser;
            return themeParser.loadWallpaper();
        }
    }

    /**
     * 加载iconBg
     *
     * @return InputStream
     */
    @Override
    public InputStream loadIconBg() {
        return null;
    }

    @Override
    public ThemeInfo parseInfoData() {
        return null;
    }

    @Override
    public Bitmap parseCover(int width, int height) {
        return null;
    }

    /**
     * 显示预览图
     *
     * @return 预览图的名字列表
     */
    @Override
    public List<String> getPreviewPaths() {
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);
        if (themeParser == null) {
            if (DEBUG) {
				Logger.logInfo(TAG, "load theme failed: " + mThemeId);
			}
            return null;
        } else {
            mThemeParserCached = themeParser;
            return themeParser.getPreviewPaths();
        }
    }

    /**
     * 获取预览图的bitmap数据
     *
     * @param previewPath 预览图的key
     * @return Bitmap
     */
    @Override
    public Bitmap getPreviewBitmap(String previewPath, int width, int height) {
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);
        if (themeParser == null) {
            if (DEBUG) {
				Logger.logInfo(TAG, "load theme failed: " + mThemeId);
			}
            return null;
        } else {
            mThemeParserCached = themeParser;
            // The preview key, width and height go to the parser unchanged; null means no parser
            // could be loaded.
            return themeParser.getPreviewBitmap(previewPath, width, height);
        }
    }

    /**
     * 主题是否要付费
     *
     * @return boolean 付费:true 不付费 false
     */
    @Override
    public boolean isPaid() {
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);
        if (themeParser == null) {
            if (DEBUG) {
				Logger.logInfo(TAG, "load theme failed: " + mThemeId);
			}
            // A theme whose parser fails to load is reported as not paid.
            return false;
        } else {
            mThemeParserCached = themeParser;
            return themeParser.isPaid();
        }
    }

    @Override
    public boolean isShortSpecify() {
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);
        if (themeParser == null) {
            if (DEBUG) {
				Logger.logInfo(TAG, "load theme failed: " + mThemeId);
			}
            return false;
        } else {
            mThemeParserCached = themeParser;
            return themeParser.isShortSpecify();
        }
    }

    @Override
    public Drawable parseLauncherDrawable(String iconKey, boolean isDrawerUseBack) {
        return null;
    }

    @Override
    public Bitmap parseLauncherBitmap(String iconKey, BitmapFactory.Options options) {
        return null;
    }

    /**
     * 获取x轴的图标数量
     *
     * @return x轴的图标数量
     */
    @Override
    public int getSpanX() {
        // The result is dereferenced directly, so a parser must resolve for the id. A parser built
        // here is not stored, so until initialize() or a metadata method fills a field, every call
        // to this and the getters below constructs a new parser.
        return getThemeParser(mContext, mThemeId).getSpanX();
    }

    /**
     * 获取y轴的图标数量
     *
     * @return y轴的图标数量
     */
    @Override
    public int getSpanY() {
        return getThemeParser(mContext, mThemeId).getSpanY();
    }

    /**
     * 获取文件夹风格值
     *
     * @return 文件夹风格名称
     */
    @Override
    public String getFolderStyle() {
        return getThemeParser(mContext, mThemeId).getFolderStyle();
    }

    /**
     * 获取文本字体名称
     *
     * @return 文本字体名称
     */
    @Override
    public String getFontTypeface() {
        return getThemeParser(mContext, mThemeId).getFontTypeface();
    }

    /**
     * 获取文本字体大小
     *
     * @return 文本字体大小
     */
    @Override
    public int getFontSize() {
        return getThemeParser(mContext, mThemeId).getFontSize();
    }

    /**
     * 获取文本字体颜色
     *
     * @return 文本字体颜色
     */
    @Override
    public int getFontColor() {
        return getThemeParser(mContext, mThemeId).getFontColor();
    }

    /**
     * 获取文本偏移
     *
     * @return 文本偏移
     */
    @Override
    public int getFontOffset() {
        return getThemeParser(mContext, mThemeId).getFontOffset();
    }

    /**
     * @return 顶部padding
     */
    @Override
    public int getPaddingTop() {
        return getThemeParser(mContext, mThemeId).getPaddingTop();
    }

    /**
     * @return 左侧padding
     */
    @Override
    public int getPaddingLeft() {
        return getThemeParser(mContext, mThemeId).getPaddingLeft();
    }

    /**
     * @return 右侧padding
     */
    @Override
    public int getPaddingRight() {
        return getThemeParser(mContext, mThemeId).getPaddingRight();
    }

    /**
     * @return 底部padding
     */
    @Override
    public int getPaddingBottom() {
        return getThemeParser(mContext, mThemeId).getPaddingBottom();
    }

    /**
     * 是否显示dock栏
     *
     * @return 是 true 否 false
     */
    @Override
    public boolean isDockShow() {
        return getThemeParser(mContext, mThemeId).isDockShow();
    }

    /**
     * @return 文件夹打开时是否使用黑色背景
     */
    @Override
    public boolean isFolderBlackBg() {
        return getThemeParser(mContext, mThemeId).isFolderBlackBg();
    }

    /**
     * @return dock栏允许放置的个数
     */
    @Override
    public int getDockNum() {
        return getThemeParser(mContext, mThemeId).getDockNum();
    }

    /**
     * 获取AllAppPos
     */
    @Override
    public int getAllAppPos() {
        return getThemeParser(mContext, mThemeId).getAllAppPos();
    }

    /**
     * 是否只显示抽屉图标
     *
     * @return true/false
     */
    @Override
    public boolean isOnlyShowDrawerIcon() {
        return getThemeParser(mContext, mThemeId).isOnlyShowDrawerIcon();
    }

    /**
     * 获取图标scale
     *
     * @return scale
     */
    @Override
    public float getIconScale() {
        return getThemeParser(mContext, mThemeId).getIconScale();
    }

    /**
     * 获取Icon包名称
     *
     * @return packName
     */
    @Override
    public String getIconPack() {
        return getThemeParser(mContext, mThemeId).getIconPack();
    }

    /**
     * @return 完整图标包
     */
    @Override
    public String getFullIconPack() {
        return getThemeParser(mContext, mThemeId).getFullIconPack();
    }

    /**
     * 获取shortCutScale
     *
     * @return shortCutScale
     */
    @Override
    public float getShortcutScale() {
        return getThemeParser(mContext, mThemeId).getShortcutScale();
    }

    /**
     * @return 图标项列表
     */
    @Override
    public ArrayList<IThemeParser.IconItem> getIconItems() {
        return getThemeParser(mContext, mThemeId).getIconItems();
    }

    /**
     * @return 动作项列表
     */
    @Override
    public ArrayList<IThemeParser.IconItem> getActionItems() {
        return getThemeParser(mContext, mThemeId).getActionItems();
    }

    /**
     * @return 小部件项列表
     */
    @Override
    public ArrayList<IThemeParser.WidgetItem> getWidgetItems() {
        return getThemeParser(mContext, mThemeId).getWidgetItems();
    }

    /**
     * @return 分类项列表
     */
    @Override
    public ArrayList<IThemeParser.CategoryItem> getCategoryItems() {
        return getThemeParser(mContext, mThemeId).getCategoryItems();
    }

    /**
     * @return 文件夹项列表
     */
    @Override
    public ArrayList<IThemeParser.FolderItem> getFolderItems() {
        return getThemeParser(mContext, mThemeId).getFolderItems();
    }

    /**
     * @return DIY小部件项列表
     */
    @Override
    public ArrayList<IThemeParser.DiyWidgetItem> getDiyWidgetItems() {
        return getThemeParser(mContext, mThemeId).getDiyWidgetItems();
    }


    /**
     * Lookup order is mThemeParser, then mThemeParserCached, then a new load. This method never
     * writes either field, so storing a new parser is up to the caller. The context and id
     * arguments are used only for the new load and are ignored once a field is set.
     */
    public IThemeParser getThemeParser(Context context, String themeID) {
        if (mThemeParser != null) {
            return mThemeParser;
        } else if (mThemeParserCached != null) {
            return mThemeParserCached;
        }
        return loadCurrentThemeParser(context, themeID);
    }


    /**
     * Chooses the parser type from the id's prefix, and the tests run in this order, so the first
     * match wins. For example, "app.wd.launcher.blue" starts with DEFAULT_THEME_1 and gets an
     * ApkThemeParser, while "asset_theme_1" matches no earlier prefix and gets an
     * AssertThemeParser. Being static, it touches no instance's fields.
     */
    public static final IThemeParser loadCurrentThemeParser(Context context, String themeID) {
        IThemeParser themeParser;
        // themeID must be non-null, since startsWith is called on it before anything else.
        if (themeID.startsWith(ThemeManager.DEFAULT_THEME_1) ||
                themeID.startsWith("com.wunderlauncher") || themeID.startsWith("wunder.theme")) {
            // A failure while building an APK theme parser becomes a null result, and a null
            // result makes initialize() return false.
            try {
                themeParser = new ApkThemeParser(context, themeID);
            } catch (Throwable e) {
                if (DEBUG) {
					Logger.logDebugError(TAG, "load theme error: " + themeID, e);
				}
                themeParser = null;
            }
        } else if (themeID.startsWith("layout_")
                || themeID.startsWith("layout2_")
                || themeID.startsWith("revoke_theme_")) {
            // Ids starting with layout_, layout2_ or revoke_theme_ use the same zip parser as the
            // final fallback.
            themeParser = new ZipThemeParser(context, themeID);
        } else if (themeID.startsWith("asset_theme")) {
            themeParser = new AssertThemeParser(context, themeID);
        } else if (themeID.startsWith("diy_")) {
            themeParser = new DiyThemeParser(context, themeID, false);
        } else if (IconPackUtils.isIconPack(themeID)) {
            try {
                themeParser = new IconPackParser(context, themeID);
            } catch (Exception e) {
                if (DEBUG) {
					Logger.logDebugError(TAG, "load icon theme error: " + themeID, e);
				}
                themeParser = null;
            }
        } else {
            // Any id that none of the tests above matched is opened as a zip theme.
            themeParser = new ZipThemeParser(context, themeID);
        }
        if (DEBUG) {
			Logger.logVerbose(TAG, "load theme id: " + themeID + ", themeParser:" + themeParser);
		}
        return themeParser;
    }
}
