/*
 * Per-thread, softly held BitmapFactory.Options pool; each create, through createOptions, builds a
 * new default Options.
 */
package unnamed;

import android.graphics.BitmapFactory;

public class SoftBitmapOptionsLocal extends SoftThreadLocalPool<BitmapFactory.Options> {
    @Override
    protected BitmapFactory.Options create() {
        return createOptions();
    }

    protected BitmapFactory.Options createOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        return options;
    }
}
