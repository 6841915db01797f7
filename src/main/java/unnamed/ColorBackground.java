/*
 * Paints one colour over the bounds inherited from ElementBackground, and setColor changes that
 * colour and asks for a redraw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Fills its bounds with one colour.
 */
public class ColorBackground extends ElementBackground {
    private Paint paint = new Paint();

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(bounds, paint);
    }
}
