/*
 * Shows the bar holding the desk drop target while a drag from the drawer is in progress, and
 * moves it back out of view when that drag ends. setup must run after inflation. It registers this
 * bar and its DeskDropTarget with the DragController, so drag start and end reach onDragStart and
 * onDragEnd. The resting position and both 200 ms animators are built in a runnable posted from
 * onFinishInflate, after the bar has a height. Each animation runs on a hardware layer that its
 * end listener removes.
 */
package app.wd.launcher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.drawer.DrawerAppsView;
import app.wd.launcher.screen.DrawerWorkspace;

import unnamed.BarAnimator;
import unnamed.DragController;
import unnamed.DropTarget;

/**
 * Slides a bar holding the desk drop target up from below while a drag that started in the drawer
 * (its pages or its list) is in progress.
 */
public class DeskDropTargetBar extends LinearLayout implements DragController.DragListener {

    /**
     * Found in onFinishInflate; setup dereferences it, so setup must be called after inflation.
     */
    private DeskDropTarget deskTarget;

    private Launcher launcher;

    /**
     * When true at drag end, the hide animation is skipped for that one drag and the flag is
     * cleared.
     */
    private boolean    suppressHide = false;
    /**
     * Whether the drop target bar should be visible or not.
     */
    boolean            active       = false;
    /**
     * Both animators are null until the runnable posted from onFinishInflate has run, so drag
     * callbacks need the bar to have been laid out first.
     */
    BarAnimator        showAnimator;
    BarAnimator        hideAnimator;
    private static final AccelerateInterpolator interpolator     = new AccelerateInterpolator();
    /**
     * Measured height of the bar; hideAnimator uses it as the off-screen translation.
     */
    private              int                    barHeight;

    public DeskDropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeskDropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        dragController.addDragListener(this);
        dragController.addDragListener(deskTarget);
        dragController.addDropTarget(deskTarget);
        deskTarget.setLauncher(launcher);
        deskTarget.setDropBar(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        deskTarget = (DeskDropTarget) findViewById(R.id.desk_target_text);

        // getHeight() is 0 until the view is laid out, so reading it is deferred to a posted
        // runnable.
        post(new Runnable() {
            @Override
            public void run() {
                barHeight = getHeight();

                // Rests one bar height below its laid-out position and transparent, e.g. a 120 px
                // bar sits at translationY 120.
                setTranslationY(barHeight);
                setAlpha(0f);
                createAnimators();
            }
        });
    }

    private void createAnimators() {
        showAnimator = new BarAnimator(this);
        // Fades in and slides back to the laid-out position over 200 ms.
        showAnimator.alpha(1f).translationY(0f).setDuration(200).setInterpolator(interpolator);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The hardware layer is needed only while animating, so it is dropped when the
                // animation ends.
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        hideAnimator = new BarAnimator(this);
        // Targets the barHeight value read when the animators were built; a later change in height
        // does not move this end point.
        hideAnimator.alpha(0f).translationY(barHeight).setDuration(200).setInterpolator(interpolator);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    public void show() {
        setHardwareLayer(this);
        hideAnimator.start();
    }

    private void setHardwareLayer(View dragTargetBar) {
        dragTargetBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * True only for drags that start in the drawer's pages or its list.
     */
    private boolean isDrawer(DropTarget source) {
        return source instanceof DrawerWorkspace || source instanceof DrawerAppsView;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void onDragStart(DropTarget source, Object dragObject, int dragAction) {
        // Only drags from the drawer switch the bar on; other sources leave active as it was.
        if (isDrawer(source)) {
            active = true;
        }
        // Tests the field rather than isDrawer's result, so a bar already active from an earlier
        // drag start animates again.
        if (active) {
            setHardwareLayer(this);
            showAnimator.start();
        }
    }

    @Override
    public void onDragEnd() {
        // Nothing animates if no drawer drag made the bar active; active is cleared in every case
        // below.
        if (active) {
            if (!suppressHide) {
                setHardwareLayer(this);
                hideAnimator.start();
            }
            else {
                suppressHide = false;
            }
        }
        active = false;
    }
}
