/*
 * Page indicator dot made of two stacked images, one for the active state and one for the inactive
 * state. The two images are looked up after inflation, setDrawables fills them, and showActive and
 * showInactive cross-fade between them. The active image also scales between 0.5 and 1, either at
 * once or over 175 ms.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.wd.launcher.R;

/**
 * The marker used in the {@link PageIndicator}.  It has an active and inactive state.
 */
public class PageIndicatorMarker extends FrameLayout {
    private ImageView activeImage;
    private ImageView inactiveImage;
    private boolean isActive = false;

    public PageIndicatorMarker(Context context) {
        this(context, null);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The images are found only here, so setDrawables and the show methods need the marker to
        // be inflated from its layout first.
        activeImage = (ImageView) findViewById(R.id.active);
        inactiveImage = (ImageView) findViewById(R.id.inactive);
    }

    void setDrawables(int activeResId, int inactiveResId) {
        Resources resources = getResources();
        activeImage.setImageDrawable(resources.getDrawable(activeResId));
        inactiveImage.setImageDrawable(resources.getDrawable(inactiveResId));
    }

    void showActive(boolean immediate) {
        // Running animations are cancelled first so they cannot overwrite the values set directly
        // below.
        if (immediate) {
            activeImage.animate().cancel();
            activeImage.setAlpha(1f);
            activeImage.setScaleX(1f);
            activeImage.setScaleY(1f);

            inactiveImage.animate().cancel();
            inactiveImage.setAlpha(0f);
        } else {
            // The 175 ms duration matches the layout transition duration that PageIndicator sets.
            activeImage.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(175)
                    .start();
            inactiveImage.animate()
                    .alpha(0f)
                    .setDuration(175)
                    .start();
        }
        isActive = true;
    }

    void showInactive(boolean immediate) {
        if (immediate) {
            inactiveImage.animate().cancel();
            inactiveImage.setAlpha(1f);

            activeImage.animate().cancel();
            activeImage.setAlpha(0f);
            // The active image is shrunk to half size while hidden, so activating the marker grows
            // it back to full size.
            activeImage.setScaleX(0.5f);
            activeImage.setScaleY(0.5f);
        } else {
            inactiveImage.animate()
                    .alpha(1f)
                    .setDuration(175)
                    .start();
            activeImage.animate()
                    .alpha(0f)
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .setDuration(175)
                    .start();
        }
        isActive = false;
    }
}
