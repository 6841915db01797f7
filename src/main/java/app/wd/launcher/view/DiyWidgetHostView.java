/*
 * Hosts a custom widget's inflated layout and turns taps into activity launches. A
 * LongPressDetector starts on touch down and is cancelled on up or cancel, through
 * cancelLongPress, or when the DragLayer reports the touch complete. On touch down this view
 * registers itself with the DragLayer for that report. bindWidget tags the view with its
 * DiyWidgetInfo, which setTag checks through LauncherModel, and hands the view to the info.
 * onWidgetClick chooses its launch from the type and flags stored by setWidgetClickInfo.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.wd.launcher.DragActivity;
import app.wd.launcher.Launcher;
import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.screen.DragLayer;
import app.wd.launcher.widgetdiy.WidgetClickActivity;

import unnamed.DiyWidgetInfo;
import unnamed.ItemInfo;
import unnamed.LongPressDetector;

//自定义的widget容器
public class DiyWidgetHostView extends FrameLayout implements DragLayer.TouchCompleteListener {

    private LongPressDetector longPressChecker;
    private Context           context;
    private DragLayer         dragLayer;
    private String            widgetType;
    private boolean           hasCalendar  = false;
    private boolean           pendingFlag  = false;
    private boolean           hasWeather   = false;

    /**
     * Resource id of the layout now inflated; 0 means none yet, so the first setLayout call always
     * inflates.
     */
    private int layoutRes = 0;

    public DiyWidgetHostView(Context context) {
        this(context, null);
    }

    public DiyWidgetHostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiyWidgetHostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        longPressChecker = new LongPressDetector(this);
        // The context must be a DragActivity; any other context makes this cast throw.
        dragLayer = ((DragActivity) context).getDragLayer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is returned unchanged; the switch only drives the long-press
        // detector.
        boolean result = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressChecker.start();
                // Lets the DragLayer cancel the pending long press through onTouchComplete.
                dragLayer.setTouchCompleteListener(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressChecker.cancel();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longPressChecker.cancel();
    }

    @Override
    public void onTouchComplete() {
        longPressChecker.cancel();
    }

    public void bindWidget(DiyWidgetInfo info) {
        // The tag is set before attachTo, so it has passed checkItemInfo before the info works
        // with this view.
        setTag(info);
        info.attachTo(this);
    }

    public void setLayout(int layout) {
        // Calling again with the same id keeps the current children and does nothing.
        if (layoutRes != layout) {
            layoutRes = layout;
            // Old children are removed without requesting a layout pass, then the new layout is
            // inflated into this view.
            removeAllViewsInLayout();
            inflate(context, layout, this);
        }
    }

    public void setImageViewBitmap(int imageViewId, Bitmap bitmap) {
        ImageView imageView = (ImageView) findViewById(imageViewId);
        // An id missing from the current layout is ignored silently.
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setWidgetClickInfo(String type, boolean hasCalendar, boolean hasWeather) {
        widgetType = type;
        this.hasCalendar = hasCalendar;
        this.hasWeather = hasWeather;
    }

    public void onWidgetClick() {
        // equals is called on the literal, so a null widgetType falls through to
        // WidgetClickActivity.
        if ("search".equals(widgetType)) {
            Intent intent = new Intent(context, Launcher.class);
            intent.setAction("action_open_search");
            context.startActivity(intent);
        }
        else {
            Intent intent = new Intent(context, WidgetClickActivity.class);
            intent.putExtra("hasCalendar", hasCalendar);
            intent.putExtra("hasWeather", hasWeather);
            context.startActivity(intent);
        }
    }

    @Override
    public void setTag(Object tag) {
        // A null tag skips the check; a non-null tag must be an ItemInfo or the cast throws.
        if (tag != null) {
            LauncherModel.checkItemInfo((ItemInfo) tag);
        }
        super.setTag(tag);
    }
}
