package app.wd.launcher.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import app.wd.launcher.DragActivity;
import app.wd.launcher.screen.DragLayer;

/**
 * The image of the dragged item. It is laid out at the drag layer's top-left corner and placed by
 * its translation, so that the touch point stays over the same spot of the image.
 */
public class DragView extends View {
    private final DragLayer dragLayer;
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int registrationX;
    private final int registrationY;
    private float initialScale;
    private Point dragVisualizeOffset;
    private Rect dragRegion;

    /**
     * @param registrationX x of the touch point in the bitmap
     * @param registrationY y of the touch point in the bitmap
     * @param left          left of the part of the bitmap that is shown
     * @param top           top of that part
     * @param width         width of that part
     * @param height        height of that part
     * @param initialScale  scale of the image, around its centre
     */
    public DragView(DragActivity activity, Bitmap bitmap, int registrationX, int registrationY,
                    int left, int top, int width, int height, float initialScale) {
        super(activity);
        dragLayer = activity.getDragLayer();
        this.bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
        this.registrationX = registrationX;
        this.registrationY = registrationY;
        this.initialScale = initialScale;
        setScaleX(initialScale);
        setScaleY(initialScale);
        dragRegion = new Rect(0, 0, width, height);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    /**
     * Adds the view to the drag layer under the touch point.
     */
    public void show(int touchX, int touchY) {
        dragLayer.addView(this, new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        move(touchX, touchY);
    }

    /**
     * Moves the view so that the touch point, in drag layer coordinates, stays over the
     * registration point.
     */
    public void move(int touchX, int touchY) {
        setTranslationX(touchX - registrationX);
        setTranslationY(touchY - registrationY);
    }

    public void remove() {
        if (getParent() != null) {
            dragLayer.removeView(this);
        }
    }

    /**
     * Tints the image with the colour; 0 removes the tint.
     */
    public void setColor(int color) {
        paint.setColorFilter(color != 0 ? new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP) : null);
        invalidate();
    }

    public float getInitialScale() {
        return initialScale;
    }

    /**
     * Takes the scale the view has now as its initial scale.
     */
    public void updateInitialScale() {
        initialScale = getScaleX();
    }

    public void setDragVisualizeOffset(Point offset) {
        dragVisualizeOffset = offset;
    }

    public Point getDragVisualizeOffset() {
        return dragVisualizeOffset;
    }

    public void setDragRegion(Rect region) {
        dragRegion = region;
    }

    public Rect getDragRegion() {
        return dragRegion;
    }
}
