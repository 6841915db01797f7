/*
 * Per-thread, softly held Bitmap pool; creation goes through the overridable createBitmap hook.
 */
package unnamed;

import android.graphics.Bitmap;

public class SoftBitmapLocal extends SoftThreadLocalPool<Bitmap> {
    @Override
    protected Bitmap create() {
        return createBitmap();
    }

    protected Bitmap createBitmap() {
        return null;
    }
}
