/*
 * Draws a full-screen first-run overlay that dims the launcher and points the user at one target,
 * with the kind of overlay picked by a draw identifier read from the layout. The launcher calls
 * initialize first. Until then dispatchDraw paints nothing of its own, and show and hide then fade
 * the overlay and an optional target view. onTouch stores where a press went down, and onClick and
 * onLongClick test that point against hitRect, which dispatchDraw recomputes on every frame from
 * the highlighted view's position. Vertical flings go to an optional OnFlingListener.
 */
package app.wd.launcher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.FocusFinder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.mvplist.ThemesActivity;
import app.wd.launcher.screen.CellLayout;
import app.wd.launcher.screen.Workspace;
import app.wd.launcher.theme.ThemeManager;
import app.wd.launcher.theme.common.utils.DimenUtils;

import java.util.ArrayList;

import unnamed.AppRegistry;
import unnamed.DeviceProfile;
import android.support.v4.view.GestureDetectorCompat;
import unnamed.InfoListHelper;
import unnamed.InsetsAware;
import unnamed.ItemInfo;
import unnamed.Logger;
import unnamed.ScreenUtils2;

/**
 * The overlay is its own click, long-click and touch listener. initialize registers it for all
 * three.
 */
public class Cling extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        InsetsAware {
    /**
     * Values that drawIdentifier is compared against. The portrait, landscape and large ids form a
     * theme group that every branch below treats alike.
     */
    private static String themePortraitId;
    private static String swipeIdentifier;
    private static String workspaceLandscapeId;
    private static String workspaceLargeId;
    /**
     * Themes shortcut icon found by the last theme-group draw. onClick forwards it to the
     * launcher, so it stays null until a draw has found that item.
     */
    private BubbleTextView bubbleView;
    /**
     * Dim colour set in initialize. dispatchDraw fills with it, or hands it to targetView as that
     * view's background.
     */
    private int backgroundColor;
    /**
     * When non-null and there is no targetView, dispatchDraw stretches it over the whole overlay
     * instead of a plain fill. reset clears it.
     */
    private Drawable backgroundDrawable;
    private Paint circlePaint;
    private Paint backgroundPaint;
    private Paint highlightPaint;

    public static boolean sHasShownWorkspaceCling = false;
    public static boolean sHasShownLongPressCling = false;
    public static boolean sHasShownThemeCling = false;
    public static boolean sHasShownLayoutCling = false;
    /**
     * Stops initialize from running twice and switches on the custom drawing in dispatchDraw. Only
     * reset puts it back to false.
     */
    private boolean initialized;

    /**
     * Last ACTION_DOWN position in this view's coordinates, read later by the click handlers.
     */
    private int[] touchPosition = new int[2];

    private Launcher launcher;
    /**
     * Bounds of the highlighted view, rewritten during dispatchDraw. It stays empty until a draw
     * finds a target, and an empty Rect contains no point, so earlier clicks match nothing.
     */
    private Rect hitRect = new Rect();
    private final Rect insets = new Rect();
    /**
     * Read from the first styled attribute. show, dispatchDraw and every input handler call equals
     * on it directly, so the layout must set it.
     */
    private String drawIdentifier;

    /**
     * Optional companion view that fades in and out with the overlay and takes the dim colour as
     * its background.
     */
    private View targetView;
    private GestureDetectorCompat gestureDetector;
    private Cling.OnFlingListener flingListener;

    static {
        themePortraitId = "theme_portrait";
        swipeIdentifier = "swipe_identifier";
        workspaceLandscapeId = "workspace_landscape";
        workspaceLargeId = "workspace_large";
    }

    public Cling(Context context) {
        this(context, null, 0);
    }

    public Cling(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setClickable makes the frame's onTouchEvent consume touches and run click and long-click
     * detection. The TypedArray is recycled right after the one read it needs.
     */
    public Cling(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Cling, defStyle, 0);
        this.drawIdentifier = array.getString(0);
        array.recycle();
        this.setClickable(true);
        this.gestureDetector = new GestureDetectorCompat(context, new Cling.FlingGestureListener());
    }

    /**
     * Repeated calls are ignored until reset clears the flag, so a launcher or target passed later
     * is dropped. Registering the touch listener here lets onTouch see each ACTION_DOWN before
     * onTouchEvent handles it.
     */
    public void initialize(Launcher launcher, View targetView) {
        if (!this.initialized) {
            this.launcher = launcher;
            this.targetView = targetView;
            this.backgroundColor = -587202560;
            this.setOnLongClickListener(this);
            this.setOnClickListener(this);
            this.setOnTouchListener(this);
            this.circlePaint = new Paint();
            // MULTIPLY makes this paint change the alpha already on the offscreen bitmap rather
            // than paint over it. drawCircleHighlight sets the alpha before each circle and puts
            // it back to zero after.
            this.circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            this.circlePaint.setColor(16777215);
            this.circlePaint.setAlpha(0);
            this.circlePaint.setAntiAlias(true);
            int color = this.getResources().getColor(R.color.first_run_cling_circle_background_color);
            this.backgroundPaint = new Paint();
            this.backgroundPaint.setColor(color);
            this.backgroundPaint.setAntiAlias(true);
            this.highlightPaint = new Paint();
            this.highlightPaint.setColor(7519213);
            this.highlightPaint.setAntiAlias(true);
            this.initialized = true;
        }
    }

    /**
     * For the theme group and long_press_portrait, only the content child fades in, the overlay
     * becomes fully opaque at once and animate is ignored. Any other identifier fades the whole
     * overlay when animate is true. The target view and focus handling are the same for all.
     */
    public void show(boolean animate, int duration) {
        this.setVisibility(View.VISIBLE);
        this.setLayerType(2, (Paint) null);
        Logger.logInfo("Cling", "mDrawIdentifier:" + this.drawIdentifier);
        View contentView;
        if (!this.drawIdentifier.equals(themePortraitId) && !this.drawIdentifier.equals(workspaceLandscapeId) && !this.drawIdentifier.equals(workspaceLargeId) && !this.drawIdentifier.equals("long_press_portrait")) {
            if (animate) {
                // Renders the layer up front, so the fade starts from a prepared layer.
                this.buildLayer();
                this.setAlpha(0.0F);
                // Setting the listener to null drops any end listener left from an earlier hide on
                // this view's animator. Without this, a fade-in could end by setting the overlay
                // GONE again.
                this.animate().alpha(1.0F).setInterpolator(new AccelerateInterpolator()).setDuration((long) duration).setListener(null).start();
            } else {
                this.setAlpha(1.0F);
            }
        } else {
            // These identifiers need a child with the content id, because the result is used
            // without a null check.
            contentView = this.getContent();
            contentView.setAlpha(0.0F);
            contentView.animate().alpha(1.0F).setDuration((long) duration).setListener(null).start();
            this.setAlpha(1.0F);
        }

        if (this.targetView != null) {
            this.targetView.setVisibility(View.VISIBLE);
            this.targetView.setAlpha(0.0F);
            this.targetView.animate().alpha(1.0F).setDuration((long) duration).setListener(null).start();
        }

        this.setFocusableInTouchMode(true);
        // Posted, so focus is taken on a later turn of the message loop, after the visibility
        // change above.
        this.post(new Runnable() {
            @Override
            public void run() {
                Cling.this.setFocusable(true);
                Cling.this.requestFocus();
            }
        });
    }

    /**
     * The overlay becomes GONE and callback runs only when its own fade ends. callback is run
     * without a null check, so callers must pass one. The target view fades at the same time and
     * hides at its own end.
     */
    public void hide(int duration, final Runnable callback) {
        this.animate().alpha(0.0F).setDuration((long) duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Cling.this.setVisibility(View.GONE);
                callback.run();
            }
        }).start();
        if (this.targetView != null) {
            this.targetView.animate().alpha(0.0F).setDuration((long) duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Cling.this.targetView.setVisibility(View.GONE);
                }
            }).start();
        }

    }

    /**
     * Lets the next initialize run again with new arguments. Until then dispatchDraw paints only
     * children. Listeners and paints stay in place.
     */
    public void reset() {
        this.backgroundDrawable = null;
        this.initialized = false;
    }

    @Override
    public void setInsets(Rect insets) {
        this.insets.set(insets);
        this.setPadding(insets.left, insets.top, insets.right, insets.bottom);
    }

    public View getContent() {
        return this.findViewById(R.id.content);
    }

    public String getDrawIdentifier() {
        return this.drawIdentifier;
    }

    @Override
    public View focusSearch(int direction) {
        return this.focusSearch(this, direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        return FocusFinder.getInstance().findNextFocus(this, focused, direction);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        boolean isClingThroughInput = this.drawIdentifier.equals(themePortraitId) || this.drawIdentifier.equals(workspaceLandscapeId) || this.drawIdentifier.equals(workspaceLargeId) || this.drawIdentifier.equals("long_press_portrait") || this.drawIdentifier.equals("layout_long_press_portrait");
        return isClingThroughInput;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchPosition[0] = (int) event.getX();
            this.touchPosition[1] = (int) event.getY();
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (this.hitRect.contains(this.touchPosition[0], this.touchPosition[1])) {
            if (this.drawIdentifier.equals(themePortraitId) || this.drawIdentifier.equals(workspaceLandscapeId) || this.drawIdentifier.equals(workspaceLargeId)) {
                this.launcher.dismissThemeCling();
                this.launcher.onClick(this.bubbleView);
            } else if (this.drawIdentifier.equals("long_press_portrait")) {
                this.launcher.dismissLongPressClingWithNoCb(null);
            }
        }

    }

    @Override
    public boolean onLongClick(View v) {
        boolean isConsumed = this.drawIdentifier.equals(themePortraitId) || this.drawIdentifier.equals(workspaceLandscapeId) || this.drawIdentifier.equals(workspaceLargeId);
        if (isConsumed) {
            return true;
        } else {
            if (this.drawIdentifier.equals("long_press_portrait")) {
                this.launcher.dismissLongPressClingWithNoCb(null);
                if (this.hitRect.contains(this.touchPosition[0], this.touchPosition[1])) {
                    // All apps opens only when the press began on the all-apps button. A long
                    // press elsewhere just dismisses.
                    launcher.showAllApps(true);
                }
            } else if (this.drawIdentifier.equals("layout_long_press_portrait")) {
                launcher.dismissLayoutLongPressCling();
                launcher.showOverviewMode();
            }

            return false;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.initialized) {
            canvas.save();
            Canvas backgroundCanvas = null;
            Bitmap background = null;
            if (this.targetView != null) {
                this.targetView.setBackgroundColor(this.backgroundColor);
            } else if (this.backgroundDrawable != null) {
                this.backgroundDrawable.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
                this.backgroundDrawable.draw(canvas);
            } else if (!this.drawIdentifier.equals(themePortraitId) && !this.drawIdentifier.equals(workspaceLandscapeId) && !this.drawIdentifier.equals(workspaceLargeId) && !this.drawIdentifier.equals("long_press_portrait")) {
                canvas.drawColor(this.backgroundColor);
            } else {
                // The highlight helpers need this bitmap and its canvas, so these identifiers rely
                // on neither targetView nor backgroundDrawable being set. A new bitmap is made on
                // every frame at the measured size.
                background = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                backgroundCanvas = new Canvas(background);
                backgroundCanvas.drawColor(this.backgroundColor);
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.launcher.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float opacity = this.getAlpha();
            View content = this.getContent();
            if (content != null) {
                opacity *= content.getAlpha();
            }

            DeviceProfile profile;
            int x;
            int y;
            if (!this.drawIdentifier.equals(themePortraitId) && !this.drawIdentifier.equals(workspaceLandscapeId) && !this.drawIdentifier.equals(workspaceLargeId)) {
                if (this.drawIdentifier.equals("long_press_portrait")) {
                    // Uses drag-layer coordinates. x and y are the button's centre, and hitRect
                    // becomes its full bounds.
                    View allAppsButton = this.launcher.getHotseat().getAllAppsButton();
                    int[] loc = new int[2];
                    this.launcher.getDragLayer().getLocationInDragLayer(allAppsButton, loc);
                    x = loc[0] + allAppsButton.getWidth() / 2;
                    y = loc[1] + allAppsButton.getHeight() / 2;
                    this.hitRect.set(loc[0], loc[1], loc[0] + allAppsButton.getWidth(), loc[1] + allAppsButton.getHeight());
                    this.drawHighlight(backgroundCanvas, canvas, background, x, y, displayMetrics);
                } else if (this.drawIdentifier.equals("layout_long_press_portrait")) {
                    // The gesture icon is decoded on every frame. It is placed over the themes
                    // item's cell only under the default theme and when that item exists.
                    // Otherwise it is centred on the screen.
                    Bitmap gestureIcon = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.cling_long_pressed);
                    ItemInfo info = this.getThemeInfo();
                    if (ThemeManager.getIns(this.getContext()).isDefaultTheme() && info != null) {
                        Workspace workspace = this.launcher.getWorkspace();
                        CellLayout cellLayout = workspace.getScreenWithId(info.screenId);
                        if (cellLayout != null) {
                            int paddingLeft = workspace.getPaddingLeft();
                            int paddingTop = workspace.getPaddingTop();
                            int cellWidth = cellLayout.getCellWidth();
                            int cellHeight = cellLayout.getCellHeight();
                            String currentThemeID = ThemeManager.getIns(this.getContext()).getCurrentThemeID();
                            if ("app.wd.launcher".equals(currentThemeID)) {
                                // Integer division runs first. With cellWidth 201 and paddingLeft
                                // 20, x = 20 + 100 * 5 = 520, about two and a half cells in. The
                                // asset_theme_2 branch instead goes six cells across and five and
                                // a half down.
                                x = paddingLeft + cellWidth / 2 * 5;
                                y = paddingTop + cellHeight / 2 * 7;
                            } else if ("asset_theme_1".equals(currentThemeID)) {
                                x = paddingLeft + cellWidth / 2 * 5;
                                y = paddingTop + cellHeight / 2 * 7;
                            } else if ("asset_theme_2".equals(currentThemeID)) {
                                x = paddingLeft + cellWidth / 2 * 12;
                                y = paddingTop + cellHeight / 2 * 11;
                            } else {
                                x = paddingLeft + cellWidth / 2 * 5;
                                y = paddingTop + cellHeight / 2 * 7;
                            }

                            // Shifts the bitmap so a point about a third across and a quarter down
                            // lands on (x, y). For a 300px-wide icon and x = 520, x becomes (int)
                            // 419.73 = 419.
                            x = (int) ((float) x - 0.3342318F * (float) gestureIcon.getWidth());
                            y = (int) ((float) y - 0.26954177F * (float) gestureIcon.getHeight());
                            canvas.drawBitmap(gestureIcon, (float) x, (float) y, (Paint) null);
                            View tipsText = this.findViewById(R.id.tips_tv);
                            // The tips text, which must exist in the layout, is moved to 120dp
                            // above the icon's top edge.
                            tipsText.setTranslationY((float) y - (float) DimenUtils.dp2px(120.0F));
                        }
                    } else {
                        profile = AppRegistry.getInstance().getDeviceProfile();
                        x = profile.widthPx / 2;
                        y = profile.heightPx / 2;
                        // No icon is drawn while the device profile reports a zero width or
                        // height.
                        if (x != 0 && y != 0) {
                            float drawX = (float) x - 0.3342318F * (float) gestureIcon.getWidth();
                            float drawY = (float) y - 0.26954177F * (float) gestureIcon.getHeight();
                            canvas.drawBitmap(gestureIcon, drawX, drawY, (Paint) null);
                        }
                    }
                }
            } else {
                // Theme group: the highlight follows the themes shortcut's on-screen icon, so
                // nothing is drawn while that item or its view is missing.
                ItemInfo info = this.getThemeInfo();
                if (info != null) {
                    int[] loc = new int[2];
                    BubbleTextView bubble = (BubbleTextView) info.getView();
                    if (bubble != null) {
                        this.bubbleView = bubble;
                        this.launcher.getDragLayer().getLocationInDragLayer(bubble, loc);
                        this.hitRect.set(loc[0], loc[1], loc[0] + bubble.getWidth(), loc[1] + bubble.getHeight());
                        x = bubble.getWidth() / 2 + loc[0];
                        profile = AppRegistry.getInstance().getDeviceProfile();
                        // Aims at the icon's centre rather than the centre of the whole bubble.
                        // With loc[1] = 400, iconSizePx = 144, iconOffsetTopPx = 10, paddingTop =
                        // 8 and 6dp = 18px, y = 400 + 72 + 10 + 8 + 18 = 508.
                        y = loc[1] + profile.iconSizePx / 2 + profile.iconOffsetTopPx + bubble.getPaddingTop() + DimenUtils.dp2px(6.0F);
                        this.drawCircleHighlight(backgroundCanvas, canvas, background, x, y, displayMetrics);
                        int offset = DimenUtils.dp2px(48.0F);
                        int new_x;
                        int new_y;
                        int tipY;
                        float degree;
                        Bitmap res;
                        // In the top third of the screen, the arrow sits level with the target, is
                        // turned 180 degrees, and the tip goes 55dp below. Lower down, the arrow's
                        // bottom edge rests at y and the tip goes 60dp above the arrow. The side
                        // follows the horizontal half: with widthPixels 1080 and x = 300, and 48dp
                        // and 5dp at 144px and 15px, new_x = 300 + 159 = 459.
                        if (y < displayMetrics.heightPixels / 3) {
                            if (x < displayMetrics.widthPixels / 2) {
                                res = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.guide_right_arrow);
                                new_x = x + (offset + DimenUtils.dp2px(5.0F));
                            } else {
                                res = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.guide_left_arrow);
                                new_x = x - (offset + res.getWidth() + DimenUtils.dp2px(5.0F));
                            }

                            new_y = y;
                            tipY = y + DimenUtils.dp2px(55.0F);
                            degree = 180.0F;
                        } else {
                            if (x < displayMetrics.widthPixels / 2) {
                                res = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.guide_left_arrow);
                                new_x = x + (offset + DimenUtils.dp2px(5.0F));
                                new_y = 0;
                                if (res != null) {
                                    new_y = y - res.getHeight();
                                }
                            } else {
                                res = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.guide_right_arrow);
                                new_x = 0;
                                new_y = 0;
                                if (res != null) {
                                    new_x = x - (offset + res.getWidth() + DimenUtils.dp2px(5.0F));
                                    new_y = y - res.getHeight();
                                }
                            }

                            tipY = new_y - DimenUtils.dp2px(60.0F);
                            degree = 0.0F;
                        }

                        if (res != null) {
                            Matrix matrix = new Matrix();
                            // Rotates about the bitmap's own centre first, so a flipped arrow
                            // keeps the same box. It is then moved so that box's top-left is at
                            // (new_x, new_y).
                            matrix.postRotate(degree, (float) (res.getWidth() / 2), (float) (res.getHeight() / 2));
                            matrix.postTranslate((float) new_x, (float) new_y);
                            canvas.drawBitmap(res, matrix, null);
                            View tv = this.findViewById(R.id.theme_cling_tip_tv);
                            // Only the vertical position of the tip text changes. The view must
                            // exist in the layout.
                            tv.setTranslationY((float) tipY);
                        }
                    }
                }
            }

            // Balances the save at the top, so the children drawn by super are unaffected.
            canvas.restore();
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Copies the dimmed offscreen bitmap to the screen unchanged; x, y and the metrics do not
     * change the result. It then detaches the bitmap from the offscreen canvas. Both the bitmap
     * and its canvas must be non-null.
     */
    private void drawHighlight(Canvas backgroundCanvas, Canvas canvas, Bitmap background, int x, int y, DisplayMetrics displayMetrics) {
        canvas.drawBitmap(background, 0.0F, 0.0F, (Paint) null);
        backgroundCanvas.setBitmap((Bitmap) null);
    }

    /**
     * Under MULTIPLY the result alpha is source alpha times destination alpha. The 44dp disc at
     * alpha 0 therefore clears the dim completely. The 48dp circle at 128 roughly halves it,
     * leaving a 4dp half-dim ring around a clear hole over the icon.
     */
    private void drawCircleHighlight(Canvas backgroundCanvas, Canvas canvas, Bitmap background, int x, int y, DisplayMetrics displayMetrics) {
        this.circlePaint.setAlpha(128);
        backgroundCanvas.drawCircle((float) x, (float) y, (float) ScreenUtils2.dpToPx(48.0F, displayMetrics), this.circlePaint);
        this.circlePaint.setAlpha(0);
        backgroundCanvas.drawCircle((float) x, (float) y, (float) ScreenUtils2.dpToPx(44.0F, displayMetrics), this.circlePaint);
        canvas.drawBitmap(background, 0.0F, 0.0F, (Paint) null);
        backgroundCanvas.setBitmap((Bitmap) null);
    }

    /**
     * Linear scan that returns the first model item, skipping type 2, whose component is this
     * package's ThemesActivity. It returns null for an empty list or when no item matches.
     */
    private ItemInfo getThemeInfo() {
        ComponentName themeComp = new ComponentName("app.wd.launcher", ThemesActivity.class.getName());
        ArrayList<? extends ItemInfo> models = InfoListHelper.getModelItems();
        int count = models.size();
        ItemInfo info = null;

        for (int i = 0; i < count; ++i) {
            ItemInfo iteminfo = models.get(i);
            if (iteminfo.itemType != 2 && iteminfo.componentName != null && iteminfo.componentName.equals(themeComp)) {
                info = iteminfo;
                break;
            }
        }

        return info;
    }

    /**
     * Replaces any earlier listener. Passing null silences flings.
     */
    public void setOnFlingListener(Cling.OnFlingListener listener) {
        this.flingListener = listener;
    }

    /**
     * Positive vertical velocity, which points down the screen, calls onSwipeDown. Anything else,
     * zero included, calls onSwipeUp. Horizontal velocity is ignored, and onTouchEvent discards
     * the return value.
     */
    class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        private FlingGestureListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (velocityY > 0.0F) {
                if (Cling.this.flingListener != null) {
                    Cling.this.flingListener.onSwipeDown();
                }
            } else if (Cling.this.flingListener != null) {
                Cling.this.flingListener.onSwipeUp();
            }

            return false;
        }
    }

    /**
     * Callbacks run from the overlay's gesture detector, one per detected fling.
     */
    public interface OnFlingListener {
        void onSwipeDown();

        void onSwipeUp();
    }
}
