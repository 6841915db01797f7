/*
 * Bundles one preview load: the items to render, a target width and height, the pre and post
 * callbacks that PreviewLoadTask invokes, and the resulting bitmaps, which recycle pairs with
 * items by index.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Wraps info about a load request, the preview callback and bitmap results.
 *
 */
public class PreviewRequest {
	public int id;
	public ArrayList<Object> items;

	public enum PreviewRequestType {
		LoadWidgetPreviewData
	};

	int width;
	int height;

	PreviewLoadCallback preCallback;
	PreviewLoadCallback postCallback;

	public ArrayList<Bitmap> bitmaps;
	BitmapCache cache;

	public PreviewRequest(int id, ArrayList<Object> items,
			int width, int height, PreviewLoadCallback preCallback,
			PreviewLoadCallback postCallback, BitmapCache cache) {
		this.id = id;
		this.items = items;
		this.bitmaps = new ArrayList<Bitmap>();

		this.width = width;
		this.height = height;

		this.preCallback = preCallback;
		this.postCallback = postCallback;

		this.cache = cache;
	}

	public void recycle(boolean recycleBitmaps) {
		if (bitmaps != null) {
			if (recycleBitmaps) {
				// Each bitmap goes back to the cache together with the item at the same index, so
				// bitmaps must not hold more entries than items. The list is cleared whether or
				// not the bitmaps are recycled.
				for (int i = 0; i < bitmaps.size(); ++i) {
					cache.recycleBitmap(items.get(i), bitmaps.get(i));
				}
			}
			bitmaps.clear();
		}
	}
	
}
