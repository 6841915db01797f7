package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps preview bitmaps handed back by their requests, keyed by the item they show, so a later
 * load of that item can take the bitmap again. Sized in kilobytes like LruBitmapCache.
 */
public class BitmapCache extends LruCache<Object, Bitmap> {

    public BitmapCache() {
        super(LruBitmapCache.defaultCacheSize());
    }

    @Override
    protected int sizeOf(Object key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

    public void recycleBitmap(Object key, Bitmap bitmap) {
        if (key != null && bitmap != null && !bitmap.isRecycled()) {
            put(key, bitmap);
        }
    }
}
