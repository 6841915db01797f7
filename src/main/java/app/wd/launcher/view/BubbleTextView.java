package app.wd.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.net.URISyntaxException;

import android.content.Intent;

import unnamed.AppConfig;
import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.BlurShadowHelper;
import unnamed.DeviceProfile;
import unnamed.IconCache;
import unnamed.ItemInfo;

/**
 * An app or shortcut icon with its label below, on the desktop, the dock, in folders and in the
 * drawer list.
 */
public class BubbleTextView extends TextView {
    /**
     * Where the view's content is drawn: its scroll, far to the right for a centred single line.
     * For subclasses that draw over the icon.
     */
    protected Rect contentOffset = new Rect();
    private Bitmap pressedOrFocusedBackground;
    private int textColor;
    private boolean textVisible = true;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DeviceProfile profile = AppRegistry.getInstance().getDeviceProfile();
        textColor = profile.fontColor;
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, profile.defaultFontSize);
        if (profile.typeface != null) {
            setTypeface(profile.typeface);
        }
        setCompoundDrawablePadding(profile.fontOffset);
        setPadding(0, profile.iconOffsetTopPx, 0, 0);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setShadowLayer(4.0f, 0.0f, 2.0f, 0x80000000);
    }

    public void applyFromAppInfo(AppInfo info, IconCache iconCache) {
        Bitmap icon = info.getIconBitmap(iconCache);
        if (icon != null) {
            setDrawable(new BitmapDrawable(getResources(), icon));
        }
        setText(info.title);
        setContentDescription(info.title);
        setTag(info);
        info.attachTo(this);
    }

    public void setDrawable(Drawable drawable) {
        DeviceProfile profile = AppRegistry.getInstance().getDeviceProfile();
        int size = (int) (profile.iconSizePx * profile.shortcutScale);
        drawable.setBounds(0, 0, size, size);
        setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * The icon of the app the intent URI opens.
     */
    public void setDrawable(String intentUri, IconCache iconCache) {
        try {
            Bitmap icon = iconCache.getIntentBitmap(Intent.parseUri(intentUri, 0));
            setDrawable(new BitmapDrawable(getResources(), icon));
        } catch (URISyntaxException e) {
            setDrawable(iconCache.getDefaultIcon());
        }
    }

    /**
     * Hides the label but keeps its room.
     */
    public void setTextVisibility(boolean visible) {
        textVisible = visible;
        setTextColor(visible ? textColor : Color.TRANSPARENT);
        if (visible) {
            setShadowLayer(4.0f, 0.0f, 2.0f, 0x80000000);
        } else {
            getPaint().clearShadowLayer();
        }
    }

    public boolean isTextVisible() {
        return textVisible;
    }

    /**
     * The item's badge number (ItemInfo.position, e.g. the new themes on the theme store's shortcut)
     * at the icon's top right corner.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        contentOffset.offsetTo(getScrollX(), getScrollY());
        super.onDraw(canvas);
        Drawable icon = getCompoundDrawables()[1];
        if (!(getTag() instanceof ItemInfo) || ((ItemInfo) getTag()).position <= 0 || icon == null) {
            return;
        }
        AppConfig.initNotificationPaint(getContext());
        Paint paint = AppConfig.notificationPaint;
        String text = String.valueOf(((ItemInfo) getTag()).position);
        int height = (int) (paint.getTextSize() * 1.6f);
        int width = Math.max(height, (int) paint.measureText(text) + height / 2);
        int right = getScrollX() + Math.min(getWidth(), (getWidth() + icon.getBounds().width() + width) / 2);
        int top = getScrollY() + Math.max(0, getPaddingTop() - height / 2);
        Drawable badge = AppRegistry.getInstance().getIconTheme().getNotificationBackground();
        badge.setBounds(right - width, top, right, top + height);
        badge.draw(canvas);
        canvas.drawText(text, right - width / 2f, top + (height - paint.ascent() - paint.descent()) / 2f, paint);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (!(getParent() instanceof DrawerAppsLayout)) {
            return;
        }
        if (isPressed()) {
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
     * The outline of the icon (not the label), larger than the view by the outline's padding.
     */
    private Bitmap createPressedBackground() {
        if (getWidth() <= 0 || getHeight() <= 0 || getLayout() == null) {
            return null;
        }
        BlurShadowHelper outline = BlurShadowHelper.getInstance(getContext());
        int padding = outline.largeOffset;
        Bitmap b = Bitmap.createBitmap(getWidth() + padding, getHeight() + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Rect clip = new Rect();
        getDrawingRect(clip);
        clip.bottom = getExtendedPaddingTop() - 3 + getLayout().getLineTop(0);
        canvas.save();
        canvas.translate(-getScrollX() + padding / 2, -getScrollY() + padding / 2);
        canvas.clipRect(clip);
        draw(canvas);
        canvas.restore();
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
