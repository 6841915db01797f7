/*
 * Shows a bar of info, delete and cancel drop targets while a drag is in progress. A single
 * ObjectAnimator moves the bar: it slides down from above or fades in, chosen by a boolean
 * resource, and runs in reverse to hide. onFinishInflate finds the three targets and builds the
 * animator. setup then registers this bar and each target with the DragController and makes delete
 * the fling target. Showing sets active, puts the launcher into temporary full screen and starts
 * the animation 20 ms later if the bar is still active. Drag end clears full screen after 80 ms
 * and reverses the animation, except once after skipNextHide.
 */
package app.wd.launcher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.screen.DrawerWorkspace;
import app.wd.launcher.screen.Folder;

import unnamed.AnimatorUtils;
import unnamed.AppRegistry;
import unnamed.DragController;
import unnamed.DropTarget;
import unnamed.FolderInfo;

public class DropTargetBar extends FrameLayout implements DragController.DragListener {

    private ButtonDropTarget infoTarget;

    private ButtonDropTarget deleteTarget;

    private ButtonDropTarget cancelTarget;

    private Launcher         launcher;

    /**
     * Read from a boolean resource in onFinishInflate. True slides the bar in from above; false
     * fades it in.
     */
    private boolean          useDownTransition;
    /**
     * Taken from the launcher's mDeskDropTargetBar value; the bar starts this far above its
     * laid-out position.
     */
    private int              transitionDistance;

    /**
     * Set by skipNextHide; the next onDragEnd consumes it and leaves the bar and active as they
     * are.
     */
    private boolean      skipHide     = false;
    /**
     * Whether the drop target bar should be visible or not.
     */
    boolean              active       = false;
    private static final AccelerateInterpolator interpolator     = new AccelerateInterpolator();
    /**
     * Animates dragTargetBar either from -transitionDistance to 0 on translationY, or from 0 to 1
     * on alpha; reverse() hides the bar.
     */
    private ObjectAnimator barAnimator;
    private View           dragTargetBar;

    public DropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        dragController.addDragListener(this);
        dragController.addDragListener(infoTarget);
        dragController.addDragListener(deleteTarget);
        dragController.addDragListener(cancelTarget);
        dragController.addDropTarget(infoTarget);
        dragController.addDropTarget(deleteTarget);
        dragController.addDropTarget(cancelTarget);
        dragController.setFlingTarget(deleteTarget);
        infoTarget.setLauncher(launcher);
        deleteTarget.setLauncher(launcher);
        cancelTarget.setLauncher(launcher);
    }

    /**
     * Hides the containers of the info and delete targets and shows only the cancel target. The
     * show animation is scheduled only when the bar is not already active.
     */
    public void showCancelTarget() {
        ((ViewGroup) infoTarget.getParent()).setVisibility(GONE);
        infoTarget.prepareDrop();
        ((ViewGroup) deleteTarget.getParent()).setVisibility(GONE);
        deleteTarget.prepareDrop();
        ((ViewGroup) cancelTarget.getParent()).setVisibility(VISIBLE);
        cancelTarget.showCancel();
        if (!active) {
            scheduleShow();
        }
    }

    private void scheduleShow() {
        launcher.setTemporaryFullScreen(true);
        active = true;
        // The 20 ms delay re-checks active, so anything that clears active first stops the
        // animation from starting.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    setHardwareLayer(dragTargetBar);
                    barAnimator.start();
                }
            }
        }, 20);
    }

    private void setHardwareLayer(View view) {
        view.setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Gives the animator the shared 200 ms accelerate timing, and drops the hardware layer when it
     * ends.
     */
    private void setupAnimator(ObjectAnimator objectAnimator, final View view) {
        objectAnimator.setInterpolator(interpolator);
        objectAnimator.setDuration(200);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(LAYER_TYPE_NONE, null);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragTargetBar = findViewById(R.id.drag_target_bar);
        infoTarget = (ButtonDropTarget) dragTargetBar.findViewById(R.id.info_target_text);
        deleteTarget = (ButtonDropTarget) dragTargetBar.findViewById(R.id.delete_target_text);
        cancelTarget = (ButtonDropTarget) dragTargetBar.findViewById(R.id.cancel_target_text);
        infoTarget.setDropTargetBar(this);
        deleteTarget.setDropTargetBar(this);
        cancelTarget.setDropTargetBar(this);

        useDownTransition = getResources().getBoolean(R.bool.config_useDropTargetDownTransition);
        if (useDownTransition) {
            // For example, a distance of 96 parks the bar at -96, above its place, and animates it
            // to 0.
            transitionDistance = AppRegistry.getInstance().getLauncher().mDeskDropTargetBar;
            dragTargetBar.setTranslationY(-transitionDistance);
            barAnimator = AnimatorUtils.createObjectAnimator(dragTargetBar, "translationY", new float[]{-transitionDistance, 0f});
        }
        else {
            // Fade mode: the bar starts invisible and animates alpha from 0 to 1.
            dragTargetBar.setAlpha(0f);
            barAnimator = AnimatorUtils.createObjectAnimator(dragTargetBar, "alpha", new float[]{0f, 1f});
        }
        setupAnimator(barAnimator, dragTargetBar);
    }

    public void hide() {
        setHardwareLayer(dragTargetBar);
        // Plays the show animation backwards, back to the hidden end point.
        barAnimator.reverse();
    }

    public int getTransitionInDuration() {
        return 200;
    }

    public int getTransitionOutDuration() {
        return 175;
    }

    private boolean isFolderOpen(DropTarget source) {
        // Any source that is not a Folder counts as not open.
        return (source instanceof Folder) ? ((Folder) source).isOpen() : false;
    }

    private boolean isDrawerWorkspaceDrag(DropTarget source, Object dragObject) {
        // Both must hold: the source is a DrawerWorkspace and the dragged object is a FolderInfo.
        return (source instanceof DrawerWorkspace && dragObject instanceof FolderInfo);
    }

    @Override
    public void onDragStart(DropTarget source, Object dragObject, int dragAction) {
        // These drags return before active or full screen change, so the bar stays hidden.
        if (isDrawerWorkspaceDrag(source, dragObject) || isFolderOpen(source)) {
            return;
        }

        launcher.setTemporaryFullScreen(true);
        active = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    setHardwareLayer(dragTargetBar);
                    barAnimator.start();
                }
            }
        }, 20);
    }

    public void skipNextHide() {
        skipHide = true;
    }

    @Override
    public void onDragEnd() {
        // Full screen is cleared 80 ms later on every drag end, including ones that skip the hide.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                launcher.setTemporaryFullScreen(false);
            }
        }, 80);

        // A skip set by skipNextHide lasts for one drag end only; active stays set, so a later
        // showCancelTarget does not schedule the show again.
        if (!skipHide) {
            if (active) {
                setHardwareLayer(dragTargetBar);
                barAnimator.reverse();

                active = false;
            }
        }
        else {
            skipHide = false;
        }
    }
}
