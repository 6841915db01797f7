/*
 * Per-thread, softly held Paint pool; creation goes through the overridable createPaint hook.
 */
package unnamed;

import android.graphics.Paint;

public class SoftPaintLocal extends SoftThreadLocalPool<Paint> {
    @Override
    protected Paint create() {
        return createPaint();
    }

    protected Paint createPaint() {
        return null;
    }
}
