/*
 * Per-thread, softly held Canvas pool; creation returns a new, unbound Canvas through
 * createCanvas.
 */
package unnamed;

import android.graphics.Canvas;

public class SoftCanvasLocal extends SoftThreadLocalPool<Canvas> {

    @Override
    protected Canvas create() {
        return createCanvas();
    }

    protected Canvas createCanvas() {
        return new Canvas();
    }
}
