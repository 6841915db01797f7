/*
 * Theme contract that adds setup, an identifier and item and app icon loading to the parser
 * getters.
 */
package app.wd.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public interface ITheme extends IThemeParser {

	public boolean initialize();

	public String getId();

	/**
	 * 获取需要缩放的Item图标
	 *
	 * @param itemName item的name属性
	 */
	public Drawable loadItemDrawable(String itemName, boolean fullDrawer);

	/**
	 * Loads an item's image as a Bitmap, decoded with the given BitmapFactory.Options.
	 */
	public Bitmap loadItemBitmap(String itemName, BitmapFactory.Options opt);

	/**
	 * 获取app图标
	 *
	 * @param component app的组件名
	 */
	public Drawable loadAppIcon(String component, boolean fullDrawer);
}
