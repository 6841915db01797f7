package app.wd.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.wd.launcher.drag.DragView;
import app.wd.launcher.screen.CellLayout;
import app.wd.launcher.screen.DragLayer;
import app.wd.launcher.screen.Workspace;

import java.time.Duration;

import unnamed.ItemInfo;

/** The user's finger on the Launcher's drag layer: long presses, drags and releases. */
class TouchDriver {
    private final Launcher launcher;
    private final DragLayer dragLayer;
    private long downTime;
    private long time;
    final int[] touch = new int[2];

    TouchDriver(Launcher launcher) {
        this.launcher = launcher;
        dragLayer = launcher.getDragLayer();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void send(int action, int x, int y) {
        send(action, x, y, 20);
    }

    void send(int action, int x, int y, int afterMs) {
        time += afterMs;
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, y, 0);
        dragLayer.dispatchTouchEvent(e);
        e.recycle();
        touch[0] = x;
        touch[1] = y;
    }

    int[] centre(View v) {
        Rect r = new Rect();
        dragLayer.getDescendantRectRelativeToSelf(v, r);
        return new int[]{r.centerX(), r.centerY()};
    }

    /** The centre of a cell of the layout, in the drag layer. */
    int[] cellCentre(CellLayout layout, int x, int y) {
        Rect r = new Rect();
        dragLayer.getDescendantRectRelativeToSelf(layout, r);
        return new int[]{r.left + layout.getPaddingLeft() + x * layout.getCellWidth() + layout.getCellWidth() / 2,
                r.top + layout.getPaddingTop() + y * layout.getCellHeight() + layout.getCellHeight() / 2};
    }

    /** Presses the view at its centre and holds it: the drag starts. */
    void longPress(View v) {
        downTime = time = SystemClock.uptimeMillis();
        int[] c = centre(v);
        send(MotionEvent.ACTION_DOWN, c[0], c[1]);
        assertTrue(v.performLongClick());
        idleFor(50);
    }

    DragView dragView() {
        return (DragView) dragLayer.getChildAt(dragLayer.getChildCount() - 1);
    }

    /** Moves the finger so that the centre of the drag view comes to the point, and rests. */
    void moveTo(int[] point) {
        DragView v = dragView();
        int dx = (int) (v.getTranslationX() + v.getMeasuredWidth() / 2) - touch[0];
        int dy = (int) (v.getTranslationY() + v.getMeasuredHeight() / 2) - touch[1];
        send(MotionEvent.ACTION_MOVE, point[0] - dx, point[1] - dy);
        // It rests there: a release is no fling.
        send(MotionEvent.ACTION_MOVE, point[0] - dx, point[1] - dy, 300);
    }

    /** Moves the finger itself to the point and rests: the bar's targets are hit by the finger. */
    void touchAt(int[] point) {
        send(MotionEvent.ACTION_MOVE, point[0], point[1]);
        send(MotionEvent.ACTION_MOVE, point[0], point[1], 300);
    }

    void release() throws Exception {
        send(MotionEvent.ACTION_UP, touch[0], touch[1]);
        idleFor(1000);
        TestPhone.idle();
    }

    /** Drags the view so that its drag view lands on the point. */
    void drag(View v, int[] to) throws Exception {
        longPress(v);
        moveTo(to);
        release();
    }

    private static boolean titled(View v, String title) {
        return v != null && v.getTag() instanceof ItemInfo && title.equals(String.valueOf(((ItemInfo) v.getTag()).title));
    }

    /** The drawer, open, and the view of one of its apps: on its page, or on a row the list shows. */
    View drawerApp(String title) {
        launcher.getHotseat().getAllAppsButton().performClick();
        TouchDriver.idleFor(500);
        ListView list = (ListView) launcher.findViewById(R.id.drawer_apps_list);
        for (int r = 0; list.isShown() && r < list.getCount(); r++) {
            list.setSelection(r);
            TouchDriver.idleFor(50);
            View row = list.getChildAt(r - list.getFirstVisiblePosition());
            for (int id : new int[]{R.id.app0_tv, R.id.app1_tv, R.id.app2_tv, R.id.app3_tv}) {
                if (titled(row.findViewById(id), title)) {
                    return row.findViewById(id);
                }
            }
        }
        Workspace drawer = (Workspace) launcher.findViewById(R.id.drawer_workspace);
        for (int p = 0; p < drawer.getPageCount(); p++) {
            ViewGroup items = ((CellLayout) drawer.getPageAt(p)).getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                if (titled(items.getChildAt(i), title)) {
                    drawer.setCurrentPage(p);
                    TouchDriver.idleFor(50);
                    return items.getChildAt(i);
                }
            }
        }
        return null;
    }
}
