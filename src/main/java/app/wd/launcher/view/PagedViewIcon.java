/*
 * Launcher grid cell that shows an app or action icon above its title, draws its text with a
 * two-pass shadow, and can draw a "New" badge at the icon's top-right corner. The bind methods set
 * the top compound drawable, the title and the tag. onDraw first caches the icon bounds through
 * computeDrawableBounds, and drawNewLabel uses those bounds to place the badge. When the view
 * becomes pressed, drawableStateChanged renders the icon area into an enlarged outlined bitmap,
 * which the two getters expose, and passes this view to a parent NoScrollGridView; lockPressed
 * keeps that bitmap after the press ends, until unlockPressed.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import app.wd.launcher.R;

import unnamed.ActionIconInfo;
import unnamed.AppConfig;
import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.DeviceProfile;
import unnamed.IconRenderer;
import unnamed.Logger;
import unnamed.BlurShadowHelper;
import unnamed.ScreenUtils2;

public class PagedViewIcon extends TextView {
    public interface PressedIconListener {
        void onPressed(PagedViewIcon icon);
    }

    // the icon bitmap shown above the text
    private Bitmap iconBitmap;
    /**
     * Called from drawableStateChanged each time the view enters the pressed state.
     */
    private PressedIconListener listener;
    private Resources resources;
    private BlurShadowHelper shadowHelper;
    /**
     * While true, losing the pressed state neither drops the highlight bitmap nor tells the parent
     * grid.
     */
    private boolean pressedLocked = false;

    // a bitmap to draw behind the pressed or focused icon to focus highlight it
    private Bitmap pressedOrFocusedBackground;

    // outline colors for the pressed highlight
    private int baseOutlineColor;
    private int outlineColor;

    // "new" text related feature
    private boolean showNew = false;
    private Rect newTextRect = null;
    private int minBadgeSize = 0;
    private DisplayMetrics displayMetrics;

    /**
     * Reused as the drawing surface for every pressed-background bitmap; it is detached from the
     * bitmap after each use.
     */
    private Canvas scratchCanvas = new Canvas();

    // 记录图标左边坐标
    private int drawableLeft = 0;

    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        // Lower bound for both the badge width and height, so a short label still gets at least
        // this size.
        minBadgeSize = ScreenUtils2.dpToPx(24.0f, displayMetrics);
        // notificationPaint must be ready before drawNewLabel measures and draws "New" with it.
        AppConfig.initNotificationPaint(context);
        shadowHelper = BlurShadowHelper.getInstance(getContext());
        resources = getContext().getResources();
        // Both colours start equal, so createPressedBackground receives the same value for its
        // highlight and base arguments.
        baseOutlineColor = outlineColor = resources.getColor(R.color.outline_color);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        DeviceProfile profile = AppRegistry.getInstance().getDeviceProfile();
        if (profile != null) {
            setTextSize(2, profile.defaultFontSize);
        }
    }

    public void setShowNew(boolean showNew) {
        if (this.showNew != showNew) {
            this.showNew = showNew;
            invalidate();
        }
    }

    /**
     * The pressed flag is not read; the tag holds the item so that code handling the view can map
     * it back to its data.
     */
    public void bindItem(AppInfo item, boolean pressed, PressedIconListener listener) {
        iconBitmap = item.getIconBitmap(AppRegistry.getInstance().getIconTheme());
        this.listener = listener;
        // The icon becomes the top compound drawable, which computeDrawableBounds later measures.
        setCompoundDrawables(null, IconRenderer.createIconDrawable(iconBitmap), null, null);
        setText(item.title);
        setTag(item);
    }
    
    public void bindBitmapItem(Bitmap bitmap, AppInfo item,
    		PressedIconListener listener){
    	iconBitmap = bitmap;
    	this.listener = listener;
    	setCompoundDrawables(null, IconRenderer.createIconDrawable(iconBitmap), null, null);
    	setText(item.title);
    	setTag(item);
    }

    public void bindSpecialItem(ActionIconInfo info, boolean pressed, PressedIconListener listener) {
        this.listener = listener;
        // Only type 1 replaces the top drawable; for other types the view keeps whatever top
        // drawable it already had.
        if (info.getType() == 1) {
            Drawable d = getResources().getDrawable(R.drawable.theme_diy);
            IconRenderer.setIconBounds(d);
            setCompoundDrawables(null, d, null, null);
        }
        setText(info.title);
        setTag(info);
    }

    public void lockPressed() {
        pressedLocked = true;
    }

    public void unlockPressed() {
        pressedLocked = false;
        // refresh the pressed state once the lock is released
        post(new Runnable() {	
			@Override
			public void run() {
				refreshDrawableState();
			}
		});
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // create the background bitmap
            if (pressedOrFocusedBackground == null) {
                // Built once for each press and kept until the press ends, so repeated state
                // changes during one press do not redraw the bitmap.
                pressedOrFocusedBackground = createPressedBackground(scratchCanvas, 
                        outlineColor, baseOutlineColor);
            }

            // notify the parent grid
            if (getParent() instanceof NoScrollGridView) {
                ((NoScrollGridView) getParent()).setPressedOrFocusedIcon(
                        pressedOrFocusedBackground == null ? null : this);
            }
            if (null != listener) {
                listener.onPressed(this);
            }
        } else if(!pressedLocked) {
            // clear the background bitmap
            pressedOrFocusedBackground = null;

            // notify the parent grid
            if (getParent() instanceof NoScrollGridView) {
                ((NoScrollGridView) getParent()).setPressedOrFocusedIcon(
                        pressedOrFocusedBackground == null ? null : this);
            }

        }
    }

    private int innerShadowColor = -1;
    private int outerShadowColor = -1;

    @Override
    public void draw(Canvas canvas) {
        // With transparent text, the shadow is cleared and the view is drawn once, so no shadow
        // shows without text.
        if (getCurrentTextColor() == getResources().getColor(android.R.color.transparent)) {
            final TextPaint paint = getPaint();
            paint.clearShadowLayer();
            super.draw(canvas);
        } else {
            // We enhance the shadow by drawing the shadow twice

            final TextPaint paint = getPaint();
            // A value of -1 means setShadowColor has not supplied a colour, so fixed defaults are
            // used.
            if (outerShadowColor != -1) {
                paint.setShadowLayer(4.0f, 0.0f, 2.0f, outerShadowColor);
            } else {
                paint.setShadowLayer(4.0f, 0.0f, 2.0f, 1342177280);
            }
            super.draw(canvas);
            // The second pass is clipped to the area below the extended top padding, so the icon
            // is not drawn again and only the text gets the tighter inner shadow.
            canvas.save(2);
            canvas.clipRect(
                    getScrollX(),
                    getScrollY() + getExtendedPaddingTop(),
                    getScrollX() + getWidth(),
                    getScrollY() + getHeight(),
                    Region.Op.INTERSECT);
            if (innerShadowColor != -1) {
                paint.setShadowLayer(1.75f, 0.0f, 0.0f, innerShadowColor);
            } else {
                paint.setShadowLayer(1.75f, 0.0f, 0.0f, 1073741824);
            }
            super.draw(canvas);
            canvas.restore();
        }
    }

    public void setShadowColor(int inner, int outer) {
        outerShadowColor = outer;
        innerShadowColor = inner;
    }

    @Override
    public void onDraw(Canvas canvas) {
    	// 在 super.onDraw 之前计算图标位置
        computeDrawableBounds();
        super.onDraw(canvas);
        if (showNew) {
            drawNewLabel(canvas);
        }
    }

    protected int layoutFlags = 0;
    protected Rect drawableBounds = new Rect();
    protected Rect viewBounds = new Rect();
    /**
     * Centres the top drawable horizontally inside the paddings. For example, with width 120,
     * compound paddings of 10 each, icon width 48 and paddings of 4 each: (120-10-10-48-4-4)/2 +
     * 10 + 4 = 36. Bit 2 of layoutFlags marks the bounds as computed. It is set only once the
     * width is nonzero, so a pass before layout is repeated; after that the cached bounds are
     * reused on every draw.
     */
    protected final void computeDrawableBounds() {
        if ((layoutFlags & 2) == 0) {
            Drawable drawables[] = getCompoundDrawables();
            if (drawables[1] != null) {
                int drawableHeight = drawables[1].getIntrinsicHeight();
                int drawableWidth = drawables[1].getIntrinsicWidth();

                drawableLeft = (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() -
                        drawableWidth - getPaddingLeft() - getPaddingRight()) /
                                2 + getCompoundPaddingLeft() + getPaddingLeft();

                drawableBounds.left = drawableLeft + getScrollX();
                drawableBounds.top = getScrollY() + getPaddingTop();
                drawableBounds.right = drawableBounds.left + drawableWidth;
                drawableBounds.bottom = drawableBounds.top + drawableHeight;
                float scrollX = getScrollX();
                float scrollY = getScrollY();
                viewBounds.set((int) scrollX, (int) scrollY, (int) (scrollX + getWidth()),
                        (int) (scrollY + getHeight()));

                // Once we've set the drawable bounds, we no-longer need to
                // compute them
                if (getWidth() != 0)
                    layoutFlags |= 2;
            }
        }
    }

    /**
     * Sizes the badge from the text bounds of "New". For example, text from top -12 to bottom 2
     * (height 14) with a minBadgeSize of 24 gives height 24, a spare gap of 10 and a textStart of
     * 5; text 30 wide gives width max(30+10, 24) = 40. The badge is centred on the icon's
     * top-right corner (left = right - 20, top = top - 12), then moved back inside the view's
     * right and top edges if it would overflow them.
     */
    private final void drawNewLabel(Canvas canvas) {
        if (newTextRect == null) {
            newTextRect = new Rect();
        }
        AppConfig.notificationPaint.getTextBounds("New", 0, "New".length(), newTextRect);
        Logger.logInfo("PagedViewIcon", " mNfTextRect:" + newTextRect);
        Drawable notifyIcon = AppRegistry.getInstance().getIconTheme().getNewBackground();
        // Saved before newTextRect is overwritten below with the drawable's old bounds.
        final int textTop = newTextRect.top;
        final int notifyHeight = Math.max(newTextRect.bottom - newTextRect.top, minBadgeSize);
        final int diatance = notifyHeight - newTextRect.bottom + newTextRect.top;
        final float textStart = diatance * 0.5f;
        final int notifyWidth = Math.max(
                (int) (newTextRect.right - newTextRect.left + textStart * 2), minBadgeSize);

        float left = drawableBounds.right - notifyWidth * 0.5f;
        float top = drawableBounds.top - notifyHeight * 0.5f;

        if (left + notifyWidth > getWidth() + getScrollX()) {
            // 右边界
            left = getWidth() + getScrollX() - notifyWidth - ScreenUtils2.dpToPx(0.4f, displayMetrics);
        }

        if (top < getScrollY()) {
            // 上边界
            top = getScrollY() + ScreenUtils2.dpToPx(0.4f, displayMetrics);
        }

        // Stores the drawable's current bounds and puts them back after drawing, so the badge
        // position does not stay on the drawable.
        newTextRect.set(notifyIcon.getBounds());
        notifyIcon.setBounds((int) left, (int) top, (int) (left + notifyWidth),
                (int) (top + notifyHeight));
        notifyIcon.draw(canvas);
        notifyIcon.setBounds(newTextRect);

        // Move the text up ever so slightly so that it looks better centered.
        canvas.drawText("New",
                left + notifyWidth / 2 - ScreenUtils2.dpToPx(0.07f, displayMetrics),
                top + textStart - textTop - ScreenUtils2.dpToPx(0.5f, displayMetrics),
                AppConfig.notificationPaint);
    }

    /**
     * The bitmap is larger than the view by largeOffset on each axis, which leaves room for the
     * outline that shadowHelper draws around the icon; the view sits offset by half that padding,
     * which is the value getPressedOrFocusedBackgroundPadding returns.
     */
    private Bitmap createPressedBackground(Canvas canvas, int highlightColor, int newColor) {
        int padding = shadowHelper.largeOffset;
        Bitmap b = Bitmap.createBitmap(getWidth() + padding, getHeight()
                + padding, Config.ARGB_8888);
        canvas.setBitmap(b);
        drawToCanvas(canvas, padding);
        shadowHelper.draw(b, canvas, newColor, highlightColor);
        canvas.setBitmap(null);
        return b;
    }

    // draws the icon part of this view (above the text) centered in the padded canvas
    private void drawToCanvas(Canvas canvas, int padding) {
        Rect clipRect = drawingRect;
        getDrawingRect(clipRect);
        // Clips off everything from just above the first text line downward, so only the icon part
        // of the view reaches the bitmap.
        clipRect.bottom = getExtendedPaddingTop() - 3 + getLayout().getLineTop(0);
        canvas.save();
        canvas.scale(getScaleX(), getScaleY(), (getWidth() + padding) / 2,
                (getHeight() + padding) / 2);
        canvas.translate((-getScrollX()) + padding / 2, (-getScrollY())
                + padding / 2);
        // REPLACE discards any earlier clip on the reused canvas and applies only the icon
        // rectangle.
        canvas.clipRect(clipRect, Region.Op.REPLACE);
        // Calls this class's draw, so the shadow passes run as well, but the clip keeps out the
        // text.
        draw(canvas);
        canvas.restore();
    }

    private Rect drawingRect = new Rect();
    public Bitmap getPressedOrFocusedBackground() {
        return pressedOrFocusedBackground;
    }

    public int getPressedOrFocusedBackgroundPadding() {
        // Half the bitmap padding: the offset at which the view's content starts inside the
        // pressed-background bitmap.
        return shadowHelper.largeOffset / 2;
    }
}
