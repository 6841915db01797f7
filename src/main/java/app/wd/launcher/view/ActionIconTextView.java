/*
 * Draws a launcher shortcut whose label and icon depend on the type of an ActionIconInfo, with an
 * optional circular percentage gauge painted over the icon. bind reads the theme from AppRegistry
 * and sets the text, the color and, for type 1, a scaled icon; the setCompoundDrawables override
 * then records the size of the top icon. initPaints sizes the stroke, the text and the ring radius
 * from a scale that depends on whether the current icon resource is this app's own package.
 * setProgress stores a value and requests a redraw, and onDraw paints the ring only while progress
 * is 0 or more.
 */
package app.wd.launcher.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.widgetdiy.WidgetClickActivity;

import unnamed.ActionIconInfo;
import unnamed.AppRegistry;
import unnamed.DeviceProfile;
import unnamed.IconRenderer;
import unnamed.LauncherPrefs;
import unnamed.ScreenUtils2;

public class ActionIconTextView extends BubbleTextView {
    private int arcRadius;
    private Animation alphaIn;
    private Animation scaleIn;
    private Animation scaleDownAnim;
    private Animation alphaFade;
    private Animation scaleUpAnim;
    /**
     * X of the ring centre. It is computed on the first draw and reused while it is non-zero, and
     * it is never reset, so a later change of width does not move the ring.
     */
    private int centerXOffset = 0;
    private AnimationSet appearSet;
    private AnimationSet pulseSet;
    private int centerY;
    /**
     * -1 means no ring is drawn; any value above it shows the gauge with that percentage.
     */
    private int progress = -1;
    private Paint textPaint;
    private Paint strokePaint;
    /**
     * Multiplier for the stroke width, text size and ring radius. updateScaleFactor sets it before
     * initPaints builds the paints.
     */
    private float scale;
    private DisplayMetrics displayMetrics;
    private int iconHeight;
    private int iconWidth;
    private DeviceProfile theme;
    /**
     * Component whose activity icon is loaded from the PackageManager when the current icon
     * resource is not this app's package.
     */
    private static final ComponentName widgetComponent = new ComponentName("app.wd.launcher", WidgetClickActivity.class.getName());
    private static final String TAG = ActionIconTextView.class.getSimpleName();

    public ActionIconTextView(Context context) {
        this(context, null);
    }

    public ActionIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        initAnimations();
    }

    /**
     * Returning false tells the view system that this view did not apply the alpha itself, so the
     * framework applies it when drawing.
     */
    @Override
    protected boolean onSetAlpha(int alpha) {
        return false;
    }

    private void initAnimations() {
        // pulseSet fades out over 666 ms while it grows to 1.1 and then shrinks. appearSet grows
        // from nothing and fades in over 250 ms. Passing false lets each child animation keep its
        // own interpolator.
        pulseSet = new AnimationSet(false);
        appearSet = new AnimationSet(false);

        scaleUpAnim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUpAnim.setDuration(333);

        alphaFade = new AlphaAnimation(1.0f, 0);
        alphaFade.setDuration(666);

        scaleDownAnim = new ScaleAnimation(1.0f, 0.5f / 1.1f, 1.0f, 0.5f / 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Starts when scaleUpAnim ends (333 + 333 = 666 ms, matching alphaFade), shrinking from
        // the 1.1 scale that scaleUpAnim reaches to 0.5 (the set multiplies the two scales).
        scaleDownAnim.setStartOffset(333);
        scaleDownAnim.setDuration(333);

        pulseSet.addAnimation(alphaFade);
        pulseSet.addAnimation(scaleUpAnim);
        pulseSet.addAnimation(scaleDownAnim);

        scaleIn = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleIn.setDuration(250);

        alphaIn = new AlphaAnimation(0, 1);
        alphaIn.setDuration(250);
        appearSet.addAnimation(scaleIn);
        appearSet.addAnimation(alphaIn);
    }

    public void bind(ActionIconInfo info) {
        // The theme is read again on every bind, so the font color, icon scale and drawable
        // padding follow the current theme.
        theme = AppRegistry.getInstance().getTheme();
        //设置颜色
        setTextColor(theme.fontColor);
        setText(resolveLabel(info));

        // Only type 1 gets an icon here. For other types, or when no bitmap is found, the existing
        // drawables are kept.
        if (info.getType() == 1) {
            //通过计算动态的调整图标大小
            Bitmap ramboostIconBg = getRamboostIconBg();
            if (ramboostIconBg != null) {
                Drawable scaledIconDrawable = IconRenderer.createScaledIconDrawable(ramboostIconBg, theme.shortcutScale);
                setCompoundDrawablePadding(theme.fontOffset);
                setCompoundDrawables(null, scaledIconDrawable, null, null);
            }
        }
        setTag(info);
        info.attachTo(this);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // The drawables are read back instead of using the top argument. The stored size stays
        // unchanged when no top drawable is set.
        Drawable[] drawables = this.getCompoundDrawables();
        if (drawables[1] != null) {
            // Stores the size the icon is drawn at (its bounds, already scaled), which the ring
            // centre uses.
            iconHeight = drawables[1].getBounds().height();
            iconWidth = drawables[1].getBounds().width();
        }
    }

    public int getProgress() {
        return progress;
    }


    /**
     * Maps the info type to a label. Only type 1 has one, so every other type gets null.
     */
    private String resolveLabel(ActionIconInfo info) {
        String label = null;
        switch (info.getType()) {
            case 1:
                label = getContext().getString(R.string.ram_boost);
                break;
            default:
                break;
        }
        return label;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > -1) {
            drawProgressRing(canvas);
        }
    }

    public void setProgress(int progress) {
        // The view redraws only when the value changes. postInvalidate lets callers on any thread
        // update the gauge.
        if (this.progress != progress) {
            this.progress = progress;
            postInvalidate();
        }
    }

    private void updateScaleFactor() {
        theme = AppRegistry.getInstance().getTheme();
        // With no theme, scale keeps its old value. Before the first successful call that value is
        // 0, so the stroke, text and radius built from it are all zero.
        if (theme != null) {
            // When the icon resource is this app's package, the ring uses the full shortcut scale;
            // otherwise it uses three quarters of it. For example, a shortcutScale of 1.2 gives
            // 1.2 or 0.9.
            if (isHostLauncher()) {
                scale = 1.0f * theme.shortcutScale;
            } else {
                scale = 0.75f * theme.shortcutScale;
            }
        }
    }

    private boolean isHostLauncher() {
        // Reads the theme again as a side effect before checking the stored icon resource name.
        theme = AppRegistry.getInstance().getTheme();
        return "app.wd.launcher".equals(LauncherPrefs.getCurrentIconRes(getContext()));
    }

    private void initPaints() {
        // Must run before the paints are built, because every size below is multiplied by scale.
        updateScaleFactor();
        displayMetrics = getResources().getDisplayMetrics();
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(ScreenUtils2.dpToPx(5, displayMetrics) * scale);
        strokePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(ScreenUtils2.spToPx(9, displayMetrics) * scale);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(0x65, 0x7f, 0x8d));

        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        textPaint.setTypeface(font);
        textPaint.setAntiAlias(true);

        // The radius is 16.8 dp times scale, for example 12.6 dp when scale is 0.75, cut down to
        // whole pixels.
        arcRadius = (int) (ScreenUtils2.dpToPx(16.8f, displayMetrics) * scale);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void drawProgressRing(Canvas canvas) {
        // For a view 100 px wide with a 60 px icon: (100 - 60) / 2 + 60 / 2 = 20 + 30 = 50, plus
        // contentOffset.left.
        if (centerXOffset == 0) {
            centerXOffset = contentOffset.left + ((getWidth() - iconWidth) / 2 + iconWidth / 2);
        }
        // getCompoundPaddingTop is top padding + top drawable height + drawable padding.
        // Subtracting the padding and iconHeight, then adding half the icon, gives the icon's
        // vertical middle, shifted by contentOffset.top.
        centerY = getCompoundPaddingTop() - getCompoundDrawablePadding() - iconHeight + contentOffset.top + iconHeight / 2;


        final RectF ovalFill = new RectF(centerXOffset - arcRadius, centerY - arcRadius,
                centerXOffset + arcRadius, centerY + arcRadius);
        strokePaint.setColor(0xFFA2B3BB);
        // The grey track starts at 138 degrees, measured clockwise from 3 o'clock, and sweeps 267
        // degrees to end at 45 degrees, leaving a gap at the bottom.
        canvas.drawArc(ovalFill, 138, 267, false, strokePaint);
        // The foreground color changes at the thresholds: below 70, 70 to 79, and 80 or more.
        if (progress < 70) {
            strokePaint.setColor(0xFF18DECA); //绿色
        } else if (progress >= 70 && progress < 80) {
            strokePaint.setColor(0xFFFB9151);
        } else {
            strokePaint.setColor(0xFFFA8077);
        }

        // The sweep uses integer math, so a progress of 50 gives 267 * 50 / 100 = 133 degrees of
        // the same track.
        canvas.drawArc(ovalFill, 138, 267 * progress / 100, false, strokePaint);

        // text
        String text = progress + "%";
        float tX = centerXOffset;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Half the text height is added to centerY, then 2 dp is taken off, so the percentage text
        // sits near the ring centre.
        float distance = (fontMetrics.descent - fontMetrics.ascent) / 2;
        float baseline = centerY + distance - ScreenUtils2.dpToPx(2, displayMetrics);
        canvas.drawText(text, tX, baseline, textPaint);

    }

    /**
     * Builds the icon bitmap: the bundled drawable when the icon resource is this app's package,
     * otherwise the component's activity icon rendered through IconRenderer.renderThemedIcon.
     */
    private Bitmap getRamboostIconBg() {
        Bitmap bitmap = null;
        if (isHostLauncher()) {
            Drawable icon = getResources().getDrawable(R.drawable.boost_bg);
            // 将Drawable转换为Bitmap
            IconRenderer.setIconBounds(icon);
            bitmap = IconRenderer.toBitmap(icon);
        } else {
            try {
                PackageManager pm = LauncherApp.getAppPackageManager();
                //根据ComponentName 获取图标
                Drawable icon = pm.getActivityIcon(widgetComponent);
                bitmap = IconRenderer.renderThemedIcon(icon, getContext(), false, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

        }
        return bitmap;
    }
}
