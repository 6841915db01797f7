/*
 * Changes, sizes, loads and caches the device wallpaper. Two entry points hand a path to
 * WallPaperService under different extra keys. setWallpaperBitmap and setWallpaperStream first
 * suggest the screen size to WallpaperManager. They pass the image through unchanged, or re-encode
 * it as PNG at the screen size times AppConfig.minScale when the density differs from
 * AppConfig.maxScale or fails the densityScale test. loadWallpaperBitmap crops the current
 * wallpaper to a centred region the size of the screen. cacheWallpaperFile saves that crop as a
 * JPEG on a background thread when the file does not exist yet.
 */
package unnamed;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import app.wd.launcher.theme.wallpaper.WallPaperService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperUtils {

	// 启动主题包服务更换壁纸
	public static void startThemeService(Context context, String path) {
		Intent intent = new Intent(context, WallPaperService.class);
		intent.putExtra("themeName", path);
		context.startService(intent);
	}

	// 启动手机壁纸服务更换壁纸
	public static void startWallFileService(Context context, String path) {
		Intent intent = new Intent(context, WallPaperService.class);
		intent.putExtra("wallFile", path);
		context.startService(intent);
	}

	public static void suggestWallpaperSize(Context context) {
		WallpaperManager wm = WallpaperManager.getInstance(context);
		wm.suggestDesiredDimensions(1 * ScreenUtils.getDisplayWidth(context), ScreenUtils.getRealHeight(context));
	}

	public static void setWallpaperBitmap(Context context, Bitmap bitmap) {
		if (bitmap != null) {
			final WallpaperManager wm = WallpaperManager.getInstance(context);
			// ws multiplies the width, so 1 asks for a wallpaper exactly one screen wide.
			int ws = 1;

			int w = ScreenUtils.getDisplayWidth(context);
			int h = ScreenUtils.getDisplayHeight(context);
			wm.suggestDesiredDimensions(ws * w, h);

			float density = ScreenUtils.getDensity(context);
			// 非整数密度，或宽高按密度缩放后的比例相差较大时，需要缩放壁纸
			boolean densityScale = density != (int) density
					|| !(Math.abs(ScreenUtils.getRealWidth(context) * AppConfig.maxScale / (AppConfig.screenWidth * density)
					- ScreenUtils.getRealHeight(context) * AppConfig.maxScale / (density * AppConfig.screenHeight)) < 0.05);

			// A density other than maxScale, or densityScale, selects the re-encode path. For
			// example, density 2.75 is not a whole number, so densityScale is true whatever the
			// ratio test gives.
			if (ScreenUtils.getDensity(context) != AppConfig.maxScale || densityScale) {
				// 生成图片
				Bitmap bmp = Bitmap.createScaledBitmap(bitmap, (int) (w * AppConfig.minScale), (int) (h * AppConfig.minScale),
						true);
				// The scaled copy is encoded in memory as lossless PNG, where the quality value
				// 100 has no effect, and is handed over as a stream.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
				// 设置壁纸
				try {
					wm.setStream(isBm);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Both the caller's bitmap and the scaled copy go to BitmapDecoder.recycle only in
				// this branch; the else branch leaves the caller's bitmap alone.
				BitmapDecoder.recycle(bitmap);
				BitmapDecoder.recycle(bmp);
				try {
					baos.close();
					isBm.close();
				} catch (IOException e) {
				}
			} else {
				try {
					wm.setBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 根据用户手机分辨率来加载壁纸
	 */
	public static void setWallpaperStream(Context context, InputStream data, String pathFile) {
		// A null stream is ignored. Otherwise data is closed in finally, so the caller hands over
		// ownership of the stream.
		if (data != null) {
			try {
				final WallpaperManager wm = WallpaperManager.getInstance(context);
				int ws = 1;
				int w = ScreenUtils.getDisplayWidth(context);
				int h = ScreenUtils.getDisplayHeight(context);
				wm.suggestDesiredDimensions(ws * w, h);

				float density = ScreenUtils.getDensity(context);
				// 非整数密度，或宽高按密度缩放后的比例相差较大时，需要缩放壁纸
				boolean densityScale = density != (int) density
						|| !(Math.abs(ScreenUtils.getRealWidth(context) * AppConfig.maxScale / (AppConfig.screenWidth * density)
						- ScreenUtils.getRealHeight(context) * AppConfig.maxScale / (density * AppConfig.screenHeight)) < 0.05);


				// Same test as in setWallpaperBitmap. On this path the stream is copied into a
				// byte array so it can be decoded twice, first for its bounds and then for its
				// pixels.
				if (ScreenUtils.getDensity(context) != AppConfig.maxScale || densityScale) {
					BitmapFactory.Options option = new BitmapFactory.Options();
					// 先获取原始高宽，而不是加载图片
					option.inJustDecodeBounds = true;
					// A bounds-only decode allocates no pixels; only outWidth and outHeight are
					// filled. The bytes are read once, since the image is decoded again below.
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					IoUtils.copy(data, buffer);
					byte[] bytes = buffer.toByteArray();
					BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);
					// 计算scale
					if (option.outHeight != h || option.outWidth != w) {
						// If the bytes cannot be decoded, the file at pathFile is tried when one
						// is given. If both fail, the method returns with the wallpaper unchanged,
						// and finally still closes data.
						Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, createDecodeOptions(context));
						if (bmp == null && !TextUtils.isEmpty(pathFile)) {
							bmp = BitmapFactory.decodeFile(pathFile, createDecodeOptions(context));
						}

						if (bmp == null)
							return;

						// Each side is the screen size times minScale, and the int cast drops any
						// fraction.
						Bitmap scaled = Bitmap.createScaledBitmap(bmp, (int) (w * AppConfig.minScale), (int) (h * AppConfig.minScale),
								true);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						scaled.compress(Bitmap.CompressFormat.PNG, 100, baos);
						InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
						// 设置壁纸
						try {
							wm.setStream(isBm);
						} catch (SecurityException se) {

						}
						BitmapDecoder.recycle(bmp);
						BitmapDecoder.recycle(scaled);
						baos.close();
						isBm.close();
					} else {
						// The image already matches the screen. The bounds options are reused for
						// a full decode, and createDecodeOptions and then the file path serve as
						// fallbacks in turn.
						option.inJustDecodeBounds = false;
						Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);

						if (bmp == null) {
							bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, createDecodeOptions(context));
						}

						if (bmp == null && !TextUtils.isEmpty(pathFile)) {
							bmp = BitmapFactory.decodeFile(pathFile, createDecodeOptions(context));
						}

						// 设置壁纸
						if (bmp != null) {
							try {
								wm.setBitmap(bmp);
							} catch (SecurityException se) {
							}
						}
					}
				} else {
					try {
						// The density matches, so the original stream goes to WallpaperManager
						// without being decoded.
						wm.setStream(data);
					} catch (SecurityException se) {
						// 权限不足的情况下，我们悄悄吃掉即可
					}
				}
			} catch (IOException e) {
				// IOException and OutOfMemoryError are logged and swallowed. SecurityException is
				// swallowed at each wallpaper call.
				e.printStackTrace();
			} catch (OutOfMemoryError outErr) {
				outErr.printStackTrace();
			} finally {
				if (data != null) {
					try {
						data.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static BitmapFactory.Options createDecodeOptions(Context context) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inDither = true;
		option.inPurgeable = true;
		option.inInputShareable = true;
		option.inPreferredConfig = Bitmap.Config.ARGB_8888;
		option.inScaled = true;
        // Takes the int cast of ScreenUtils.getDensity, so a fractional value such as 2.75 becomes
        // 2.
        option.inTargetDensity = (int)ScreenUtils.getDensity(context);
		return option;
	}

	/**
	 * 加载壁纸
	 */
	public static Bitmap loadWallpaperBitmap(Context context) {
		final WallpaperManager wm = WallpaperManager.getInstance(context);
		// The cast throws ClassCastException if the wallpaper drawable is not a BitmapDrawable.
		BitmapDrawable wallPaper = (BitmapDrawable) wm.getDrawable();// 获取壁纸
		Bitmap bitmap = wallPaper.getBitmap();
		int bitmapHeight = bitmap.getHeight();
		int bitmapWidth = bitmap.getWidth();
		int x = 0; // 起始x坐标
		int y = 0; // 起始y坐标
		int displayWidth = ScreenUtils.getDisplayWidth(context);
		int displayHeight = ScreenUtils.getDisplayHeight(context);

		// 若图片大于屏幕，从中央开始截取屏幕大小的图片
		if (bitmapHeight > displayHeight || bitmapWidth > displayWidth) {
			// Each axis is handled on its own. A larger side is centred, so a width of 1440 on a
			// 1080 screen gives x = 180. A smaller side keeps the bitmap's own size, so the crop
			// stays inside the bitmap.
			if (bitmapWidth > displayWidth) {
				x = (bitmapWidth - displayWidth) / 2;
			} else {
				displayWidth = bitmapWidth;
			}
			if (bitmapHeight > displayHeight) {
				y = (bitmapHeight - displayHeight) / 2;
			} else {
				displayHeight = bitmapHeight;
			}
			// If createBitmap rejects the region, the uncropped bitmap is returned.
			try {
				bitmap = Bitmap.createBitmap(bitmap, x, y, displayWidth, displayHeight);
			} catch (IllegalArgumentException e) {
			}
		}
		// When neither side is larger than the screen, the wallpaper's own bitmap is returned
		// unchanged.
		return bitmap;
	}

    /**
     * 缓存壁纸文件
     */
    public static void cacheWallpaperFile(final Context context, final String wallName) {
        // Each call starts a new thread, so loading and saving stay off the caller's thread.
        // wallName is appended directly to the directory string, and an existing file is not
        // overwritten.
        new Thread() {
            @Override
            public void run() {
                final String wallpaperDir = ThemePaths.getWallpaperDir();
                File wallFile = new File(wallpaperDir + wallName);
                if (!wallFile.exists()) {
                    final Bitmap bitmap = loadWallpaperBitmap(context);

                    ThemePaths.saveBitmapToFile(wallName, wallpaperDir, bitmap,
                            Bitmap.CompressFormat.JPEG, 100);
                }
            }
        }.start();
    }
}
