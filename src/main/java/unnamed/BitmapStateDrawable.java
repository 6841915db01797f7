package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable for rendered icons, one per state of a StateListDrawable.
 */
public class BitmapStateDrawable extends BitmapDrawable {

    public BitmapStateDrawable(Bitmap bitmap) {
        super(Resources.getSystem(), bitmap);
    }
}
