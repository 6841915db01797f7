package app.wd.launcher.view.slidinguppanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.wd.launcher.view.DrawerAppsLayout;

import unnamed.BlurShadowHelper;

/**
 * An image item of a drawer row; while pressed, its DrawerAppsLayout parent draws its outline
 * behind it, as for the app icons.
 */
public class DrawerADItemImageView extends ImageView {
    private Bitmap pressedOrFocusedBackground;

    public DrawerADItemImageView(Context context) {
        super(context);
    }

    public DrawerADItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (!(getParent() instanceof DrawerAppsLayout)) {
            return;
        }
        if (isPressed() && getWidth() > 0 && getHeight() > 0) {
            if (pressedOrFocusedBackground == null) {
                pressedOrFocusedBackground = createPressedBackground();
            }
            ((DrawerAppsLayout) getParent()).setPressedOrFocusedIcon(this);
        } else {
            pressedOrFocusedBackground = null;
            ((DrawerAppsLayout) getParent()).setPressedOrFocusedIcon(null);
        }
    }

    /**
     * The outline of the image, larger than the view by the outline's padding.
     */
    private Bitmap createPressedBackground() {
        BlurShadowHelper outline = BlurShadowHelper.getInstance(getContext());
        int padding = outline.largeOffset;
        Bitmap b = Bitmap.createBitmap(getWidth() + padding, getHeight() + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.translate(-getScrollX() + padding / 2, -getScrollY() + padding / 2);
        draw(canvas);
        int color = getResources().getColor(android.R.color.holo_blue_light);
        outline.draw(b, canvas, color, color);
        canvas.setBitmap(null);
        return b;
    }

    public Bitmap getPressedOrFocusedBackground() {
        return pressedOrFocusedBackground;
    }

    public int getPressedOrFocusedBackgroundPadding() {
        return BlurShadowHelper.getInstance(getContext()).largeOffset / 2;
    }
}
