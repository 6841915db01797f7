/*
 * Reads a theme's layout, font, dock, icon and folder settings from Android resources, looked up
 * by name in the theme package; some getters fall back to defaults when a resource is absent.
 * Home-screen item positions are parsed lazily from the XML resources theme_favorites and
 * theme_favorites1 into shared lists the first time any item getter runs. Folder icon placement is
 * read from the folder_style XML only when the folder style is custom. Theme info comes once from
 * the subclass's doParseInfoData and is cached, and preview images are found as mipmap names and
 * decoded on demand.
 */
package app.wd.launcher.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.BitmapDecoder;
import unnamed.Logger;
import unnamed.IoUtils;
import unnamed.XmlParserUtils;

/**
 * Subclasses supply only doParseInfoData; every other lookup goes through mResources with names
 * qualified by packageName.
 */
public abstract class BaseThemeParserSpec implements IThemeParser {

	private static final String TAG = "BaseThemeParserSpec";
	/**
	 * Gates the per-preview resource id logging in getPreviewPaths.
	 */
	private static boolean DEBUG = false;

	protected final Context mContext;
	protected final Resources mResources;
	protected final String packageName;

	public BaseThemeParserSpec(Context context, String pkg) {
		mContext = context;
		// Cached once so every getter resolves names against the same Resources object.
		mResources = mContext.getResources();
		packageName = pkg;
	}

	@Override
	public int getSpanX() {
		// The theme must define the integer spanX: getIdentifier returns 0 for an unknown name,
		// and getInteger(0) then throws Resources.NotFoundException. The same precondition holds
		// for every getter here that has no zero-id check.
		int id = mResources.getIdentifier("spanX", "integer", packageName);

		return mResources.getInteger(id);
	}

	@Override
	public int getSpanY() {
		int id = mResources.getIdentifier("spanY", "integer", packageName);
		return mResources.getInteger(id);
	}

	@Override
	public int getFontSize() {
		int id = mResources.getIdentifier("font_size", "dimen", packageName);
		return mResources.getDimensionPixelSize(id);
	}

	@Override
	public String getFolderStyle() {
		int id = mResources.getIdentifier("folder_style", "string", packageName);
		// A missing folder_style string falls back to "tilt_line"; getFolderItems parses folder
		// XML only when this returns "custom".
		return id == 0 ? "tilt_line" : mResources.getString(id);
	}

	@Override
	public String getFontTypeface() {
		int id = mResources.getIdentifier("font_typeface", "string", packageName);
		return id == 0 ? "" : mResources.getString(id);
	}

	@Override
	public int getFontOffset() {
		int id = mResources.getIdentifier("font_offset", "dimen", packageName);
		// Optional resource: an absent font_offset yields 0 px.
		return id > 0 ? mResources.getDimensionPixelSize(id) : 0;
	}

	@Override
	public int getFontColor() {
		int id = mResources.getIdentifier("font_color", "color", packageName);
		// Returns the resolved color as a packed ARGB int.
		return mResources.getColor(id);
	}

	@Override
	public int getPaddingTop() {
		int id = mResources.getIdentifier("paddingTop", "dimen", packageName);
		return mResources.getDimensionPixelSize(id);
	}

	@Override
	public int getPaddingLeft() {
		int id = mResources.getIdentifier("paddingLeft", "dimen", packageName);
		return mResources.getDimensionPixelSize(id);
	}

	@Override
	public int getPaddingRight() {
		int id = mResources.getIdentifier("paddingRight", "dimen", packageName);
		return mResources.getDimensionPixelSize(id);
	}

	@Override
	public int getPaddingBottom() {
		int id = mResources.getIdentifier("paddingBottom", "dimen", packageName);
		return mResources.getDimensionPixelSize(id);
	}

	@Override
	public boolean isDockShow() {
		int id = mResources.getIdentifier("dock_show", "bool", packageName);
		return mResources.getBoolean(id);
	}

	@Override
	public boolean isFolderBlackBg(){
		int id = mResources.getIdentifier("folder_black_bg", "bool", packageName);
		// Optional flag: an absent folder_black_bg reads as false.
		return id > 0 ? mResources.getBoolean(id) : false;
	}

	@Override
	public int getDockNum() {
		int id = mResources.getIdentifier("dock_num", "integer", packageName);
		return mResources.getInteger(id);
	}

	@Override
	public int getAllAppPos() {
		int id = mResources.getIdentifier("dock_allapp_pos", "integer", packageName);
		return mResources.getInteger(id);
	}

	@Override
	public boolean isOnlyShowDrawerIcon(){
		int id=mResources.getIdentifier("dock_only_show_allapp","bool",packageName);
		Logger.logInfo(TAG,"dockOnlyShowAllapp id:"+id);
		return mResources.getBoolean(id);
	}

	@Override
	public float getIconScale() {
		int id = mResources.getIdentifier("icon_scale", "fraction", packageName);
		// With base and pbase both 1, getFraction returns the raw fraction, so "80%" or "80%p"
		// both give 0.8.
		return mResources.getFraction(id, 1, 1);
	}

	@Override
	public String getIconPack() {
		int id = mResources.getIdentifier("icon_pack", "string", packageName);
		String iconPkg = "";
		// Returns an empty string, not null, when the theme names no icon pack.
		if (id > 0) {
			iconPkg = mResources.getString(id);
		}
		return iconPkg;
	}


	@Override
	public String getFullIconPack() {
		int id = mResources.getIdentifier("full_icon_pack", "string", packageName);
		String iconPkg = "";
		if (id > 0) {
			iconPkg = mResources.getString(id);
		}
		return iconPkg;
	}


	@Override
	public float getShortcutScale() {
		int id = mResources.getIdentifier("shortcut_scale", "fraction", packageName);
		// An absent shortcut_scale means no scaling (1.0).
		return id > 0 ? mResources.getFraction(id, 1, 1) : 1.0f;
	}

	@Override
	public boolean isPaid() {
		int id = mResources.getIdentifier("paid", "bool", packageName);
		return id > 0 ? mResources.getBoolean(id) : false;
	}

	@Override
	public boolean isShortSpecify() {
		int id = mResources.getIdentifier("shortcut_specify", "bool", packageName);
		return id > 0 ? mResources.getBoolean(id) : false;
	}

	static final String INFO_FILENAME = "info.json";
	static final String CHANNEL_FILE= "cid.dat";
	static final String THEME_FAVORITES1 = "theme_favorites1";
	/**
	 * A null list means it has not been parsed yet; parsePos creates and fills all of these lists
	 * together.
	 */
	ArrayList<IconItem> mIconItems, mActionItems;
	ArrayList<WidgetItem> mWidgetItems;
	ArrayList<CategoryItem> mCategoryItems;
	ArrayList<DiyWidgetItem> mDiyWidgetItems;
	/**
	 * Stays null unless the folder style is custom and the folder_style XML exists.
	 */
	ArrayList<FolderItem> mFolderItems;

	@Override
	public ArrayList<IconItem> getIconItems() {
		// Whichever of these getters runs first triggers parsePos, which fills every position list
		// at once, so later calls return the cached lists.
		if (mIconItems == null) {
			parsePos();
		}
		return mIconItems;
	}

	@Override
	public ArrayList<IconItem> getActionItems() {
		if (mActionItems == null) {
			parsePos();
		}
		return mActionItems;
	}

	@Override
	public ArrayList<WidgetItem> getWidgetItems() {
		if (mWidgetItems == null) {
			parsePos();
		}
		return mWidgetItems;
	}

	@Override
	public ArrayList<CategoryItem> getCategoryItems() {
		if (mCategoryItems == null) {
			parsePos();
		}
		return mCategoryItems;
	}

	@Override
	public ArrayList<DiyWidgetItem> getDiyWidgetItems() {
		if (mDiyWidgetItems == null) {
			parsePos();
		}
		return mDiyWidgetItems;
	}

	@Override
	public ArrayList<FolderItem> getFolderItems() {
		if (mFolderItems == null) {
			// Returns null for non-custom styles. When the style is custom but the XML is missing,
			// the field stays null and parsing is retried on every call.
			if ("custom".equals(getFolderStyle())) {
				parseFolder();
			}
		}
		return mFolderItems;
	}

	private void parseFolder() {
		int resId = mResources.getIdentifier("folder_style", "xml", packageName);
		if (resId == 0) {
			return;
		}
		if (mFolderItems == null) {
			mFolderItems = new ArrayList<>();
		}
		Logger.logInfo(TAG, "xml resId:" + resId);
		XmlResourceParser parser = mResources.getXml(resId);
		try {
			// The root tag is checked first; the depth recorded next bounds the loop to this
			// element.
			XmlParserUtils.expectTag(parser, "folder");
			final int depth = parser.getDepth();
			int type;
			// Stops at the end tag at the root's depth or at document end; end tags of nested
			// elements are deeper and do not stop it.
			while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
					&& type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG && "icon".equals(parser.getName())) {
					FolderItem item = new FolderItem();
					// Attributes are looked up in the namespace of the first attribute, so all of
					// them must share it.
					String nameSpace = parser.getAttributeNamespace(0);
					// Missing attributes take defaults: position and scale 0.5, alpha 0. For
					// example, an icon with only iconX="0.2" gives iconX 0.2, iconY 0.5, iconScale
					// 0.5 and alpha 0.
					item.iconX = parser.getAttributeFloatValue(nameSpace, "iconX", 0.5f);
					item.iconY = parser.getAttributeFloatValue(nameSpace, "iconY", 0.5f);
					item.iconScale = parser.getAttributeFloatValue(nameSpace, "iconScale", 0.5f);
					item.alpha = parser.getAttributeIntValue(nameSpace, "alpha", 0);
					mFolderItems.add(item);
				}
			}
		} catch (XmlPullParserException e) {
			// Parse errors are only logged; icons added before the error stay in the list.
			Logger.logInfo(TAG, "exception:" + e.toString());
		} catch (IOException e) {
			Logger.logError(TAG, "Got exception parsing favorites.", e);
		} finally {
			// The parser is closed on every exit path.
			parser.close();
		}
	}

	private void parsePos(){
		// The lists are created before parsing, so they are non-null even when neither XML
		// resource exists, which stops the lazy getters from parsing again.
		if (mIconItems == null) {
			mIconItems = new ArrayList<>();
		}
		if (mWidgetItems == null) {
			mWidgetItems = new ArrayList<>();
		}
		if (mCategoryItems == null) {
			mCategoryItems = new ArrayList<>();
		}
		if (mDiyWidgetItems == null) {
			mDiyWidgetItems = new ArrayList<>();
		}
		if (mActionItems == null) {
			mActionItems = new ArrayList<>();
		}
		// Items from theme_favorites come before those from theme_favorites1 in each list; a
		// missing resource is skipped.
		parsePosImpl("theme_favorites");
		parsePosImpl(THEME_FAVORITES1);
	}

	private void parsePosImpl(String filename) {
		int resId = mResources.getIdentifier(filename, "xml", packageName);
		if (resId == 0) {
			return;
		}
		Logger.logInfo(TAG, "xml resId:" + resId);
		XmlResourceParser parser = mResources.getXml(resId);
		try {
			XmlParserUtils.expectTag(parser, "favorites");
			final int depth = parser.getDepth();
			int type;
			while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
					&& type != XmlPullParser.END_DOCUMENT) {
				// Only favorite, appwidget, category and diywidget start tags produce items; any
				// other tag is ignored.
				if (type == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("favorite".equals(name)) {
						IconItem item = new IconItem();
						String nameSpace = parser.getAttributeNamespace(0);
						// screen, x and y are required. Integer.valueOf on a missing or
						// non-numeric value throws NumberFormatException, which the catch blocks
						// here do not catch, so it propagates out of this method.
						item.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));
						item.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
						item.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));
						String spanX = parser.getAttributeValue(nameSpace, "spanX");
						// An absent or empty span defaults to 1; spanX="2" gives 2.
						if (TextUtils.isEmpty(spanX)) {
							item.spanX = 1;
						} else {
							item.spanX = Integer.valueOf(spanX);
						}
						String spanY = parser.getAttributeValue(nameSpace, "spanY");
						if (TextUtils.isEmpty(spanY)) {
							item.spanY = 1;
						} else {
							item.spanY = Integer.valueOf(spanY);
						}
						// The component string is stored as written; it is not parsed here.
						item.intent = parser.getAttributeValue(nameSpace, "component");
						Logger.logInfo(TAG,
								"nameSpace:" + nameSpace + ", x:" + item.x + ", y:" + item.y + ", intent: " + item.intent);
						mIconItems.add(item);
					} else if ("appwidget".equals(name)) {
						WidgetItem item = new WidgetItem();
						String nameSpace = parser.getAttributeNamespace(0);
						String pkg = parser.getAttributeValue(nameSpace, "packageName");
						item.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));
						item.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
						item.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));
						String spanX = parser.getAttributeValue(nameSpace, "spanX");
						if (TextUtils.isEmpty(spanX)) {
							item.spanX = 1;
						} else {
							item.spanX = Integer.valueOf(spanX);
						}
						String spanY = parser.getAttributeValue(nameSpace, "spanY");
						if (TextUtils.isEmpty(spanY)) {
							item.spanY = 1;
						} else {
							item.spanY = Integer.valueOf(spanY);
						}
						item.pkgName = pkg;
						item.className = parser.getAttributeValue(nameSpace, "className");
						// Null when the tag has no widgetConfig attribute.
						item.widgetConfig = parser.getAttributeValue(nameSpace, "widgetConfig");
						Logger.logInfo(TAG, "nameSpace:" + nameSpace + ", pkg:" + pkg + item.screen
								+ ", className:" + item.className
								+ ",widgetConfig: " + item.widgetConfig);
						mWidgetItems.add(item);
					} else if ("category".equals(name)) {
						CategoryItem item = new CategoryItem();
						String nameSpace = parser.getAttributeNamespace(0);
						item.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));
						item.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
						item.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));
						String spanX = parser.getAttributeValue(nameSpace, "spanX");
						if (TextUtils.isEmpty(spanX)) {
							item.spanX = 1;
						} else {
							item.spanX = Integer.valueOf(spanX);
						}
						String spanY = parser.getAttributeValue(nameSpace, "spanY");
						if (TextUtils.isEmpty(spanY)) {
							item.spanY = 1;
						} else {
							item.spanY = Integer.valueOf(spanY);
						}
						Logger.logInfo(TAG, "nameSpace:" + nameSpace
								+ " category: , x:" + item.x + ", y:" + item.y);
						mCategoryItems.add(item);
					} else if ("diywidget".equals(name)) {
						DiyWidgetItem item = new DiyWidgetItem();
						String nameSpace = parser.getAttributeNamespace(0);
						item.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));
						item.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
						item.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));
						String spanX = parser.getAttributeValue(nameSpace, "spanX");
						if (TextUtils.isEmpty(spanX)) {
							item.spanX = 1;
						} else {
							item.spanX = Integer.valueOf(spanX);
						}
						String spanY = parser.getAttributeValue(nameSpace, "spanY");
						if (TextUtils.isEmpty(spanY)) {
							item.spanY = 1;
						} else {
							item.spanY = Integer.valueOf(spanY);
						}
						item.widgetConfig = parser.getAttributeValue(nameSpace, "widgetConfig");
						Logger.logInfo(TAG, "nameSpace:" + nameSpace
								+ ":, widgetConfig: " + item.widgetConfig);
						mDiyWidgetItems.add(item);
					}
				}
			}
		} catch (XmlPullParserException e) {
			// An XML error ends only this file. Items read before it are kept, and parsePos still
			// goes on to the next file.
			Logger.logInfo(TAG, "exception:" + e.toString());
		} catch (IOException e) {
			Logger.logError(TAG, "Got exception parsing favorites.", e);
		} finally {
			parser.close();
		}
	}

	/**
	 * Set on the first parseInfoData call and never reset.
	 */
	private ThemeInfo mCachedInfoData;

	@Override
	public ThemeInfo parseInfoData() {
		// doParseInfoData runs at most once per instance. A null result is replaced by an empty
		// ThemeInfo, so callers never receive null.
		if (mCachedInfoData != null) {
			return mCachedInfoData;
		}

		mCachedInfoData = doParseInfoData();
		if (mCachedInfoData == null) {
			mCachedInfoData = new ThemeInfo();
		}

		return mCachedInfoData;
	}

	protected abstract ThemeInfo doParseInfoData();

	protected void initInfos(ThemeInfo infos, String jsonData) throws JSONException {
		// All four keys are required: getString throws JSONException for a missing key, and the
		// fields assigned before that key remain set.
		JSONObject json = new JSONObject(jsonData);
		infos.name = json.getString("name");
		infos.author = json.getString("author");
		infos.size = json.getString("size");
		infos.version = json.getString("version");
	}

	@Override
	public Drawable parseLauncherDrawable(String resName, boolean fullDrawer) {
		// fullDrawer is not used here; returns null when no drawable of that name exists.
		int resId = mResources.getIdentifier(resName, "drawable", packageName);

		if (resId > 0) {
			return mResources.getDrawable(resId);
		}
		Logger.logInfo(TAG, "packageName:  " + packageName + ", resName：" + resName);
		return null;
	}

	@Override
	public InputStream loadWallpaper() {
		int resId = mResources.getIdentifier("wallpaper", "drawable", packageName);
		// Null when the theme has no wallpaper drawable. The caller owns the returned stream and
		// must close it.
		if (resId == 0) {
			return null;
		}
		InputStream input = mResources.openRawResource(resId);
		return input;
	}

	@Override
	public List<String> getPreviewPaths() {
		List<String> list = new ArrayList<>();
		// Candidates are fully qualified "package:mipmap/previewNN" names, resolved with a null
		// type and package. Up to three are checked in order from 01 to 03, and each is added only
		// if it resolves. getPreviewBitmap accepts these names.
		String iconPkg = packageName + ":mipmap/preview01";
		int iconResId = mResources.getIdentifier(iconPkg, null, null);
		if (DEBUG) {
			Logger.logInfo(TAG, "iconPkg:" + packageName + ", iconResId：" + iconResId);
		}
		if (iconResId > 0) {
			list.add(iconPkg);
		}
		iconPkg = packageName + ":mipmap/preview02";
		iconResId = mResources.getIdentifier(iconPkg, null, null);
		if (DEBUG) {
			Logger.logInfo(TAG, "iconPkg:" + packageName + ", iconResId：" + iconResId);
		}
		if (iconResId > 0) {
			list.add(iconPkg);
		}
		iconPkg = packageName + ":mipmap/preview03";
		iconResId = mResources.getIdentifier(iconPkg, null, null);
		if (iconResId > 0) {
			list.add(iconPkg);
		}
		return list;
	}

	@Override
	public Bitmap getPreviewBitmap(String resName, int tw, int th) {
		InputStream is = null;
		try {
			// resName must be fully qualified, as returned by getPreviewPaths. An unknown name
			// gives id 0, openRawResource throws, and the method returns null.
			int resId = mResources.getIdentifier(resName, null, null);
			is = mResources.openRawResource(resId);
			// With both targets positive, the stream is passed to BitmapDecoder with that size.
			// Otherwise the drawable itself is used, and the stream is only opened and closed.
			if (tw > 0 && th > 0) {
				return BitmapDecoder.decode(is, tw, th, true);
			} else {
				// A drawable that is not a BitmapDrawable fails this cast; the exception is caught
				// and null is returned.
				BitmapDrawable d = (BitmapDrawable) mResources.getDrawable(resId);
				return d != null ? d.getBitmap() : null;
			}
		} catch (Exception e) {
			Logger.logDebugError(TAG, "Generate bitmap failed.", e);
		} finally {
			// Runs after either branch, including when the stream was never opened.
			IoUtils.closeQuietly(is);
		}
		return null;
	}
}
