/*
 * Per-thread, softly held Rect pool; createRect supplies an empty Rect whenever one is needed.
 */
package unnamed;

import android.graphics.Rect;

public class SoftRectLocal extends SoftThreadLocalPool<Rect> {
    @Override
    protected Rect create() {
        return createRect();
    }

    protected Rect createRect() {
        return new Rect();
    }
}
