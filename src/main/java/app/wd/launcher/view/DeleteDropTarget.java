/*
 * Provides a drop target that either deletes the dragged workspace item or starts an uninstall for
 * drawer apps and launcher-category shortcuts. The source-aware onDragEnter picks the remove or
 * uninstall icon, decides acceptingDrop and shows or hides the parent bar. The DragInfo enter and
 * exit callbacks then run the hover transition. A drop runs either animateDropToDelete or the
 * fling in onDropCompleted; both call prepareItemRemoval before animating and removeDraggedItem
 * when the animation ends. pendingRemoval is shared between those two methods and the resume
 * callbacks, which report the uninstall outcome back to the drag source.
 */
package app.wd.launcher.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import app.wd.launcher.R;
import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.drag.DragView;
import app.wd.launcher.drawer.AppsCustomizePagedView;
import app.wd.launcher.drawer.DrawerAppsView;
import app.wd.launcher.mvplist.ThemesActivity;
import app.wd.launcher.screen.DragLayer;
import app.wd.launcher.screen.DrawerWorkspace;
import app.wd.launcher.screen.Folder;
import app.wd.launcher.screen.Workspace;

import java.util.Set;

import unnamed.Analytics;
import unnamed.AppInfo;
import unnamed.AppList;
import unnamed.AppPrefs;
import unnamed.AppRegistry;
import unnamed.ActionIconInfo;
import unnamed.AppWidgetInfo;
import unnamed.ComponentItemInfo;
import unnamed.DiyWidgetInfo;
import unnamed.DragListener.DragInfo;
import unnamed.DropTarget;
import unnamed.FolderInfo;
import unnamed.ItemInfo;
import unnamed.LauncherWidgetHost;

/**
 * Drop target that removes the dragged item or uninstalls its application.
 */
public class DeleteDropTarget extends ButtonDropTarget {
    /**
     * Duration in ms of the shrink-into-icon animation in animateDropToDelete.
     */
    private static int ANIMATION_DURATION = 285;
    /**
     * Duration in ms of the animation started by onDropCompleted. It is also the denominator for
     * the interpolator's elapsed-time offset.
     */
    private static int FLING_DURATION = 350;
    /**
     * Passed as friction to FlingUpdateListener, which multiplies the velocity each frame by 1 -
     * density * 0.035. Density 2 gives 0.93 and density 3 gives 0.895.
     */
    private static float SCALE_MARGIN = 0.035f;

    private static int MODE_NONE = 0;
    private static int MODE_FLING = 1;

    private ColorStateList normalTextColors;
    private TransitionDrawable uninstallDrawable;
    private TransitionDrawable removeDrawable;
    /**
     * Drawable whose transition the hover methods run. It is refreshed whenever onDragEnter swaps
     * between the remove and uninstall icons.
     */
    private TransitionDrawable currentDrawable;

    /**
     * Chooses the animator in onDropCompleted. MODE_FLING builds a FlingUpdateListener. MODE_NONE
     * defers the drag end, finishes running animations and uses the curved path from
     * createFlingAnimator.
     */
    private final int dropMode = MODE_FLING;

    /**
     * True while the drag source's drop completion is deferred, or while an uninstall it started
     * has not yet been answered on resume.
     */
    private boolean pendingRemoval = false;

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteDropTarget(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Saved so resetHoverTransition can restore the original color list after the hover tint.
        normalTextColors = getTextColors();

        Resources res = getResources();
        hoverColor = res.getColor(R.color.delete_target_hover_tint);
        // Both resources must inflate to TransitionDrawable or these casts throw. Cross-fade makes
        // the hover transition fade between the two layers.
        uninstallDrawable = (TransitionDrawable) res.getDrawable(R.drawable.uninstall_target_selector);
        removeDrawable = (TransitionDrawable) res.getDrawable(R.drawable.remove_target_selector);

        removeDrawable.setCrossFadeEnabled(true);
        uninstallDrawable.setCrossFadeEnabled(true);

        currentDrawable = (TransitionDrawable) getCurrentDrawable();
        // Hide the label in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !AppRegistry.getInstance().showsLabelInLandscape()) {
            setText("");
        }
    }

    private boolean isDrawerAppsItem(DropTarget dragSource, Object dragInfo) {
        return dragSource instanceof DrawerAppsView && dragInfo instanceof AppInfo;
    }

    /**
     * True only for AppsCustomizePagedView items of type 1 or 3. onDragEnter refuses these even
     * when isDeletableItem accepts the type.
     */
    private boolean isAppsCustomizeShortcut(DropTarget dragSource, Object dragInfo) {
        if (dragSource instanceof AppsCustomizePagedView && dragInfo instanceof ComponentItemInfo) {
            switch (((ComponentItemInfo) dragInfo).itemType) {
                case 1:
                case 3: {
                    return true;
                }
                default:
                    return false;
            }
        }
        return false;
    }

    private boolean isWorkspaceOrFolder(DragInfo dragInfo) {
        return dragInfo.dragSource instanceof Workspace || dragInfo.dragSource instanceof Folder;
    }

    private boolean isWorkspaceApp(DragInfo dragInfo) {
        return isWorkspaceOrFolder(dragInfo) && dragInfo.dragObject instanceof AppInfo;
    }

    private boolean isDrawerWorkspaceApp(DragInfo dragInfo) {

        return dragInfo.dragSource instanceof DrawerWorkspace && dragInfo.dragObject instanceof AppInfo;

    }

    private boolean isDrawerWorkspaceItem(DropTarget dragSource, Object dragInfo) {
        return dragSource instanceof DrawerWorkspace && dragInfo instanceof AppInfo;
    }

    private boolean isWorkspaceWidget(DragInfo dragInfo) {
        return isWorkspaceOrFolder(dragInfo) && dragInfo.dragObject instanceof AppWidgetInfo;
    }

    private boolean isWorkspaceFolder(DragInfo dragInfo) {
        return dragInfo.dragSource instanceof Workspace && dragInfo.dragObject instanceof FolderInfo;
    }

    private boolean isWorkspaceBoostItem(DragInfo dragInfo) {
        return dragInfo.dragSource instanceof Workspace && dragInfo.dragObject instanceof ActionIconInfo;
    }

    private boolean isWorkspaceOtherItem(DragInfo dragInfo) {
        return dragInfo.dragSource instanceof Workspace && dragInfo.dragObject instanceof DiyWidgetInfo;
    }

    /**
     * True only for a Folder source whose isDragLocked returns true. onDragEnter then refuses the
     * drop and hides the bar.
     */
    private boolean isRemovableFolder(DropTarget dragSource) {
        return dragSource instanceof Folder ? ((Folder) dragSource).isDragLocked() : false;
    }

    private void startHoverTransition() {
        currentDrawable.startTransition(transitionDuration);
        setTextColor(hoverColor);
    }

    private void resetHoverTransition() {
        currentDrawable.resetTransition();
        setTextColor(normalTextColors);
    }

    @Override
    public boolean acceptsDrag(DragInfo dragInfo) {
        return isDeletableItem(dragInfo.dragObject);
    }

    /**
     * Shared by acceptsDrag and the source-aware onDragEnter, so both judge an item by the same
     * type rules.
     */
    public static boolean isDeletableItem(Object dragInfo) {
        if (dragInfo instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) dragInfo;
            // Because && binds tighter than ||, types 3, 1, 4 and 5 always pass. Types 2 and 0
            // pass only while the drawer is enabled and the item is not nonRemovable. Type 0
            // AppInfo items with flag bit 0 set also pass when the drawer is disabled. For
            // example, with the drawer disabled, a type 0 AppInfo with flags 1 passes and one with
            // flags 0 does not.
            return item.itemType == 3
                    || item.itemType == 1
                    || item.itemType == 4
                    || item.itemType == 5
                    || !AppsCustomizePagedView.drawerDisabled
                    && (item.itemType == 2)
                    && !item.nonRemovable
                    || !AppsCustomizePagedView.drawerDisabled
                    && (item.itemType == 0)
                    && !item.nonRemovable
                    || (item.itemType == 0)
                    && (item instanceof AppInfo)
                    && ((((AppInfo) dragInfo).flags & 1) != 0);
        }

        return false;
    }

    @Override
    public void onDragEnter(DropTarget dragSource, Object dragInfo, int where) {
        // Uninstall mode needs the drawer enabled and an AppInfo from DrawerAppsView or
        // DrawerWorkspace. Every other item shows the remove icon.
        final boolean uninstallDrop = !AppsCustomizePagedView.drawerDisabled
                && (isDrawerAppsItem(dragSource, dragInfo) || isDrawerWorkspaceItem(dragSource, dragInfo));
        final boolean canDelete = isDeletableItem(dragInfo) && !isAppsCustomizeShortcut(dragSource, dragInfo) && !isRemovableFolder(dragSource);

        if (uninstallDrop) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(uninstallDrawable, null, null, null);
        } else {
            setCompoundDrawablesRelativeWithIntrinsicBounds(removeDrawable, null, null, null);
        }
        // Re-read after the swap so the hover methods animate the drawable now shown, not the
        // previous one.
        currentDrawable = (TransitionDrawable) getCurrentDrawable();
        // The parent bar is hidden with GONE whenever canDelete is false, so the parent must be a
        // ViewGroup.
        acceptingDrop = canDelete;

        resetHoverTransition();

        // Show or hide the target.
        ((ViewGroup) getParent()).setVisibility(!canDelete ? View.GONE : View.VISIBLE);
        // The label is replaced only when non-empty, so a label cleared in landscape by
        // onFinishInflate stays blank.
        if (getText().length() > 0) {
            setText(uninstallDrop ? R.string.delete_target_uninstall_label : R.string.delete_target_label);
        }
    }

    @Override
    public void onDragReset() {
        super.onDragReset();
        // Leaves the target refusing drops until the next source-aware onDragEnter recomputes
        // acceptance.
        acceptingDrop = false;
    }

    @Override
    public void onDragEnter(DragInfo dragInfo) {
        super.onDragEnter(dragInfo);
        startHoverTransition();
    }

    @Override
    public void onDragExit(DragInfo dragInfo) {
        super.onDragExit(dragInfo);
        // When the drag leaves with fromInside set, the hover state is kept and the drag view is
        // tinted with hoverColor. onDropCompleted later clears that tint with setColor(0).
        if (!dragInfo.fromInside) {
            resetHoverTransition();
        } else {
            dragInfo.dragView.setColor(hoverColor);
        }
    }

    /**
     * Shrinks the drag view into the target icon, then removes the item. deferDragEnd keeps the
     * drag alive through the animation, and prepareItemRemoval makes the source defer its own drop
     * completion first. Only the end runnable removes the item, ends the drag and notifies the
     * launcher.
     */
    private void animateDropToDelete(final DragInfo dragInfo) {
        DragLayer dragLayer = launcher.getDragLayer();
        Rect from = new Rect();
        dragLayer.getViewRect(dragInfo.dragView, from);
        Rect to = getIconRect(dragInfo.dragView.getMeasuredWidth(), dragInfo.dragView.getMeasuredHeight(), currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());
        // Scale needed to fit the icon rect: a 96 px wide drag view going into a 48 px wide rect
        // gives 0.5.
        float scale = (float) to.width() / from.width();

        dragController.deferDragEnd();

        prepareItemRemoval(dragInfo);
        Runnable onAnimationEndRunnable = new Runnable() {
            public void run() {
                removeDraggedItem(dragInfo);
                dragController.endDrag();
                launcher.onDropAnimationFinished();
            }
        };
        dragLayer.animateViewIntoRect(dragInfo.dragView, from, to, scale, 1f, 1f, 0.1f, 0.1f, ANIMATION_DURATION, new DecelerateInterpolator(2), new LinearInterpolator(), onAnimationEndRunnable, 0, null);
    }

    /**
     * Must run before removeDraggedItem, which reads pendingRemoval to learn whether the source is
     * waiting on onUninstallFinished.
     */
    private void prepareItemRemoval(final DragInfo dragInfo) {
        pendingRemoval = false;
        if (isLauncherShortcut(dragInfo) || isDrawerLauncherShortcut(dragInfo)) {
            // Immediately prepare for item removal
            if (dragInfo.dragSource instanceof Folder) {
                ((Folder) dragInfo.dragSource).deferDropCompletion();
            } else if (dragInfo.dragSource instanceof Workspace) {
                ((Workspace) dragInfo.dragSource).deferDropCompletion();
            }
            pendingRemoval = true;
        }
    }

    /**
     * A Workspace or Folder AppInfo counts only while the drawer is disabled and its intent names
     * a component with CATEGORY_LAUNCHER. A null intent, component or category set gives false.
     */
    private boolean isLauncherShortcut(DragInfo dragInfo) {
        // Check if the workspace item contain direct launching category. If no, return false.
        if (AppsCustomizePagedView.drawerDisabled && isWorkspaceApp(dragInfo)) {
            AppInfo appInfo = (AppInfo) dragInfo.dragObject;
            if (appInfo.intent == null || appInfo.intent.getComponent() == null) {
                return false;
            }
            Set<String> categories = appInfo.intent.getCategories();
            if (categories != null) {
                for (String category : categories) {
                    if (category.equals(Intent.CATEGORY_LAUNCHER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same test as isLauncherShortcut, but for DrawerWorkspace sources and without the
     * drawer-disabled condition.
     */
    private boolean isDrawerLauncherShortcut(DragInfo dragInfo) {

        // Check if the workspace item contain direct launching category. If no, return false.

        if (isDrawerWorkspaceApp(dragInfo)) {

            AppInfo appInfo = (AppInfo) dragInfo.dragObject;

            if (appInfo.intent == null || appInfo.intent.getComponent() == null) {
                return false;
            }

            Set<String> categories = appInfo.intent.getCategories();
            if (categories != null) {
                for (String category : categories) {
                    if (category.equals(Intent.CATEGORY_LAUNCHER)) {
                        return true;
                    }
                }
            }

        }

        return false;
    }

    /**
     * Branches are tried in order and the first match wins, so launcher shortcuts reach the
     * uninstall branches before the plain workspace-app delete can see them.
     */
    private void removeDraggedItem(DragInfo item) {
        final ItemInfo itemInfo = (ItemInfo) item.dragObject;
        // The flag is captured and cleared first. The uninstall branches may set it again, and the
        // final check compares the old and new values.
        final boolean wasPending = pendingRemoval;
        pendingRemoval = false;

        if (isDrawerWorkspaceApp(item)) {

            AppInfo appInfo = (AppInfo) itemInfo;

            if (appInfo.intent != null && appInfo.intent.getComponent() != null) {

                final ComponentName componentName = appInfo.intent.getComponent();
                final DropTarget target = item.dragSource;
                // Flags come from the installed package's info, not from the dragged item.
                final int category = AppInfo.initFlags(AppInfo.getPackageInfo(getContext(),
                        componentName.getPackageName()));

                // The result decides whether the source keeps waiting. When it is true, the
                // outcome is checked only when the launcher next resumes.
                pendingRemoval = launcher.startUninstall(componentName, category);

                if (pendingRemoval) {
                    Runnable onCompleteRunnable = new Runnable() {
                        public void run() {
                            pendingRemoval = false;
                            String packageName = componentName.getPackageName();
                            // True when the package no longer has launcher activities.
                            boolean finalRemoval = AppList.queryLauncherActivities(getContext(), packageName).size() == 0;
                            if (target instanceof Folder) {

                                ((Folder) target).onUninstallFinished(finalRemoval);

                            } else if (target instanceof Workspace) {

                                ((DrawerWorkspace) target).onUninstallFinished(finalRemoval);
                            }
                        }
                    };

                    // On resume, finalRemoval is true when the package has zero launcher
                    // activities left.
                    launcher.addOnResumeCallback(onCompleteRunnable);
                }
            }



        }else if (isDrawerAppsItem(item.dragSource, itemInfo)) {
            AppInfo appInfo = (AppInfo) itemInfo;
            // Drawer apps uninstall directly with the item's own flags, and no pending state is
            // tracked for them.
            launcher.startUninstall(appInfo.componentName, appInfo.flags);
        } else if (isLauncherShortcut(item)) {
            AppInfo appInfo = (AppInfo) itemInfo;
            if (appInfo.intent != null && appInfo.intent.getComponent() != null) {
                final ComponentName componentName = appInfo.intent.getComponent();
                final DropTarget target = item.dragSource;
                final int category = AppInfo.initFlags(AppInfo.getPackageInfo(getContext(), componentName.getPackageName()));
                pendingRemoval = launcher.startUninstall(componentName, category);
                if (pendingRemoval) {
                    Runnable onCompleteRunnable = new Runnable() {
                        public void run() {
                            pendingRemoval = false;
                            String packageName = componentName.getPackageName();
                            // True when the package no longer has launcher activities.
                            boolean finalRemoval = AppList.queryLauncherActivities(getContext(), packageName).size() == 0;
                            if (target instanceof Folder) {
                                ((Folder)target).onUninstallFinished(finalRemoval);
                            } else if (target instanceof Workspace) {
                                ((Workspace)target).onUninstallFinished(finalRemoval);
                            }
                        }
                    };
                    launcher.addOnResumeCallback(onCompleteRunnable);
                }
            }
        } else if (isWorkspaceApp(item)) {
            LauncherModel.deleteItem(launcher, itemInfo);
            // Items pointing at ThemesActivity are deleted without an analytics event, as are
            // items with no component.
            if (itemInfo.componentName != null && !itemInfo.componentName.getClassName().equals(ThemesActivity.class.getName())) {
                Analytics.reportEvent("act_delete_icon", itemInfo.componentName.getPackageName());
            }
        } else if (isWorkspaceFolder(item)) {
            FolderInfo info = (FolderInfo) itemInfo;
            launcher.removeFolder(info);
            LauncherModel.deleteItem(launcher, info);
            if (info.title != null) {
                Analytics.reportEvent("act_delete_folder", info.title.toString());
            }
        } else if (isWorkspaceWidget(item)) {
            // The widget view and model entry are removed first. The widget id is then freed on a
            // separate thread, which is skipped when there is no host.
            launcher.removeAppWidget((AppWidgetInfo) itemInfo);
            LauncherModel.deleteItem(launcher, itemInfo);
            final AppWidgetInfo widgetInfo = (AppWidgetInfo) itemInfo;
            final LauncherWidgetHost host = launcher.getAppWidgetHost();
            if (host != null) {
                Thread th = new Thread("deleteAppWidgetId") {
                    @Override
                    public void run() {
                        host.deleteAppWidgetId(widgetInfo.appWidgetId);
                    }
                };
                th.start();
            }
        } else if (isWorkspaceBoostItem(item)) {
            LauncherModel.deleteItem(launcher, itemInfo);
            showRamBoostTip((ActionIconInfo)itemInfo);
        } else if (isWorkspaceOtherItem(item)) {
            launcher.removeDiyWidget((DiyWidgetInfo)itemInfo);
            LauncherModel.deleteItem(launcher, itemInfo);
        }

        // The source deferred its drop, but no uninstall started because the component was missing
        // or startUninstall returned false. Reporting false now lets the deferred drop complete.
        if (wasPending && !pendingRemoval) {
            if (item.dragSource instanceof Folder) {
                ((Folder)item.dragSource).onUninstallFinished(false);
            } else if (item.dragSource instanceof Workspace) {
                ((Workspace)item.dragSource).onUninstallFinished(false);
            }
        }
    }

    private void showRamBoostTip(ActionIconInfo shortcutInfo) {
        // The tip appears only for type 1 actions, and only when AppPrefs.consumeRamBoostAddTip
        // returns true.
        if (shortcutInfo.getType() == 1 && AppPrefs.consumeRamBoostAddTip(getContext())) {
            Toast.makeText(getContext(), R.string.ram_boost_add_tip, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDragDrop(DragInfo dragInfo) {
        animateDropToDelete(dragInfo);
    }

    /**
     * Builds a quadratic Bezier path from the drag view's rect to the icon rect. The control point
     * sits above the start by from.top times the speed relative to half the maximum fling
     * velocity, capped at 1. For example, from.top 400 at that speed puts cy at 0. cx shifts
     * sideways along the slope of the release direction.
     */
    private AnimatorUpdateListener createFlingAnimator(final DragLayer dragLayer, final DragInfo dragInfo, final PointF velocity, final ViewConfiguration config) {
        final Rect to = getIconRect(dragInfo.dragView.getMeasuredWidth(), dragInfo.dragView.getMeasuredHeight(), currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());

        Rect from = new Rect();
        dragLayer.getViewRect(dragInfo.dragView, from);
        int pointerIndex = (int) (-from.top * Math.min(1.0F, Math.abs(velocity.length()) / (config.getScaledMaximumFlingVelocity() / 2.0F)));
        final float cx = from.left + (int) (pointerIndex / (velocity.y / velocity.x));
        final float cy = from.top + pointerIndex;
        final float x0 = from.left;
        final float y0 = from.top;
        final float x2 = to.left;
        final float y2 = to.top;

        // t to the eighth stays near 0 for most of the run: 0.5 gives about 0.004 and 0.9 about
        // 0.43. Shrinking and fading therefore happen mostly at the end.
        TimeInterpolator alphaInterpolator = new TimeInterpolator() {
            public float getInterpolation(float t) {
                return t * t * t * t * t * t * t * t;
            }
        };
        return new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                DragView dragView = (DragView) dragLayer.getAnimatedView();
                float t = (Float) animation.getAnimatedValue();
                float alphaValue = alphaInterpolator.getInterpolation(t);
                float initialScale = dragView.getInitialScale();
                float scale = dragView.getScaleX();
                // Offsets compensate for scaling around the view's center, so the scaled view's
                // corner follows the curve.
                float xOffset = ((1.0F - scale) * dragView.getMeasuredWidth()) / 2.0F;
                float yOffset = ((1.0F - scale) * dragView.getMeasuredHeight()) / 2.0F;
                float x = (1.0F - t) * (1.0F - t) * (x0 - xOffset) + 2.0F
                        * (1.0F - t) * t * (cx - xOffset) + t * t * x2;
                float y = (1.0F - t) * (1.0F - t) * (y0 - yOffset) + 2.0F
                        * (1.0F - t) * t * (cy - xOffset) + t * t * y2;
                dragView.setTranslationX(x);
                dragView.setTranslationY(y);
                // Scale falls from the initial scale to 0 as alphaValue reaches 1, while alpha
                // falls from 1 to 0.5.
                dragView.setScaleX(initialScale * (1.0F - alphaValue));
                dragView.setScaleY(initialScale * (1.0F - alphaValue));
                float alpha = 0.5F;
                dragView.setAlpha(alpha + (1.0F - alpha) * (1.0F - alphaValue));
            }
        };
    }

    /**
     * Starts the fling from the drag view's current rect, using the release velocity and startTime
     * as the first update time.
     */
    private AnimatorUpdateListener createDropAnimator(final DragLayer dragLayer, final DragInfo dragInfo, final PointF velocity, long startTime, int duration, ViewConfiguration config) {
        Rect from = new Rect();
        dragLayer.getViewRect(dragInfo.dragView, from);
        return new FlingUpdateListener(dragLayer, velocity, from, startTime, SCALE_MARGIN);
    }

    @Override
    public void onDropCompleted(final DragInfo dragInfo, int lastTouchX, int lastTouchY, PointF velocity) {
        // Drops from AppsCustomizePagedView remove nothing. They only reset the hover state and
        // finish the fling.
        final boolean uninstallDrop = dragInfo.dragSource instanceof AppsCustomizePagedView;
        // Clears the hover tint that onDragExit put on a drag from inside.
        dragInfo.dragView.setColor(0);
        dragInfo.dragView.updateInitialScale();

        if (uninstallDrop)
            resetHoverTransition();

        if (dropMode == MODE_NONE) {
            dragController.deferDragEnd();
            dragController.finishAnimations();
        }

        int duration = FLING_DURATION;
        long startTime = AnimationUtils.currentAnimationTimeMillis();

        // The first call returns input unchanged. The second records how much of duration has
        // passed since startTime, capped at 0.5, and every later call adds that offset. For
        // example, 70 ms of 350 gives 0.2, so input 0.5 returns 0.7. Results cap at 1.
        TimeInterpolator motionInterpolator = new TimeInterpolator() {
            private int phase = -1;
            private float elapsedFraction = 0f;

            @Override
            public float getInterpolation(float input) {
                if (this.phase < 0) {
                    phase++;
                } else if (this.phase == 0) {

                    elapsedFraction = Math.min(0.5f, ((float) (AnimationUtils.currentAnimationTimeMillis() - startTime)) / duration);
                    phase++;
                }

                return Math.min(1.0f, elapsedFraction + input);
            }
        };
        AnimatorUpdateListener updater = null;
        DragLayer dragLayer = launcher.getDragLayer();
        ViewConfiguration config = ViewConfiguration.get(launcher);
        if (dropMode == MODE_NONE) {
            updater = createFlingAnimator(dragLayer, dragInfo, velocity, config);
        } else if (dropMode == MODE_FLING) {
            updater = createDropAnimator(dragLayer, dragInfo, velocity, startTime, duration, config);
        }

        // Called before the animation starts so the source defers its drop completion while the
        // item flies away.
        prepareItemRemoval(dragInfo);
        Runnable onAnimationEndRunnable = new Runnable() {
            public void run() {
                // The launcher is notified before removal here, the reverse of the order in
                // animateDropToDelete's end runnable.
                if (!uninstallDrop) {
                    launcher.onDropAnimationFinished();
                    removeDraggedItem(dragInfo);
                }

				// Runs for every drop, including uninstall drops.
				launcher.getDragManager().onFlingAnimationEnd(dragInfo);
            }
        };

        dragLayer.animateView(dragInfo.dragView, updater, duration, motionInterpolator, onAnimationEndRunnable, 0, null);
    }

    /**
     * Moves the drag view along its release velocity, decaying the velocity each frame and fading
     * the view with the animated value. It changes the velocity PointF and the rect it was given.
     */
    static class FlingUpdateListener implements AnimatorUpdateListener {
        private final TimeInterpolator interpolator = new DecelerateInterpolator(0.75f);
        private long lastUpdateTime;
        private DragLayer layer;
        private PointF velocity;
        private Rect rect;
        private boolean started;
        private float friction;

        public FlingUpdateListener(DragLayer layer, PointF velocity, Rect rect, long lastUpdateTime, float friction) {
            this.layer = layer;
            this.velocity = velocity;
            this.rect = rect;
            this.lastUpdateTime = lastUpdateTime;
            this.friction = 1.0F - layer.getResources().getDisplayMetrics().density * friction;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            DragView dragView = (DragView) layer.getAnimatedView();
            float alpha = (Float) animation.getAnimatedValue();
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            // First frame only: shifts the rect by the scale offset. For example, scale 1.2 on a
            // 100 px wide view moves it 10 px.
            if (!started) {
                started = true;
                float scale = dragView.getScaleX();
                float xOffset = ((scale - 1.0F) * dragView.getMeasuredWidth()) / 2.0F;
                float yOffset = ((scale - 1.0F) * dragView.getMeasuredHeight()) / 2.0F;
                rect.left = (int) (xOffset + rect.left);
                rect.top = (int) (yOffset + rect.top);
            }

            // Velocity is in px per second, so a 16 ms frame at 1000 px/s moves 16 px. Positions
            // are truncated to whole pixels on every frame.
            rect.left = (int) (rect.left + velocity.x * (currentTime - lastUpdateTime) / 1000.0F);
            rect.top = (int) (rect.top + velocity.y * (currentTime - lastUpdateTime) / 1000.0F);
            dragView.setTranslationX(rect.left);
            dragView.setTranslationY(rect.top);
            // DecelerateInterpolator(0.75) makes the fade fast at first and slower near the end.
            dragView.setAlpha(1.0F - interpolator.getInterpolation(alpha));
            // Decay is per frame, not per unit of time: with friction 0.93, 1000 px/s becomes 930
            // after one update.
            velocity.x = (velocity.x * friction);
            velocity.y = (velocity.y * friction);

            lastUpdateTime = currentTime;
        }
    }
}
