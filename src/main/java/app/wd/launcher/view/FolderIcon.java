/*
 * A launcher folder icon that shows a small preview of its folder's items over a background image,
 * and shows a highlight ring on its CellLayout while an item is dragged over it. create() builds a
 * subclass through a factory and links up the name label, background size, FolderInfo, Folder and
 * ring animator. It then registers the icon as a FolderInfo listener, so item changes trigger a
 * fresh layout and redraw. In a drag, onDrop expands the ring, onDragExit collapses it, and
 * onItemDropped or animateDrop add the item and animate it toward the slot a subclass computes in
 * computeSlot. dispatchDraw paints either the static slots or, while `animating` is set, only the
 * single animated slot.
 */
package app.wd.launcher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.wd.launcher.DragActivity;
import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.drag.DragView;
import app.wd.launcher.screen.CellLayout;
import app.wd.launcher.screen.DragLayer;
import app.wd.launcher.screen.Folder;
import app.wd.launcher.screen.Workspace;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.AnimatorUtils;
import unnamed.DeviceProfile;
import unnamed.DragListener;
import unnamed.FolderIconFactory;
import unnamed.FolderInfo;
import unnamed.IconCache;
import unnamed.IconPackUtils;
import unnamed.ItemInfo;
import unnamed.LongPressDetector;
import unnamed.Logger;

abstract public class FolderIcon extends LinearLayout implements FolderInfo.FolderListener {
    private final String logTag = FolderIcon.class.getSimpleName();
    private DragActivity activity;
    private Folder folder;
    private FolderInfo folderInfo;
    /**
     * Shared by every icon: onSaveInstanceState sets it, and the next FolderRingAnimator
     * constructor reloads the static sizes and drawables and then clears it.
     */
    private static boolean needsDrawableLoad = true;
    /**
     * Static, so the value is shared across all icons; initView resets it to "tilt_line" on each
     * construction, and "image" makes dispatchDraw skip painting item slots.
     */
    protected static String previewStyle;

    /**
     * The largest number of items in the preview
     */
    protected int maxPreviewItems = 3;

    /**
     * Loaded once together with the other static ring resources in the FolderRingAnimator
     * constructor.
     */
    public static Drawable ringDrawable = null;

    /**
     * The icon size after previewScale is applied, computed in updateLayout.
     */
    protected int scaledSize;

    /**
     * Shift that centres the inner preview area within the view width; offsetY is the preview
     * padding plus the profile's negative font offset. Both are added to slot positions when
     * drawing and when locating drop targets.
     */
    protected int offsetX;
    protected int offsetY;

    /**
     * Animates the accept ring for one icon at cellX/cellY inside a CellLayout; scale and
     * innerScale are pixel sizes derived from baseSize, and each animation frame invalidates the
     * CellLayout so it redraws.
     */
    public static class FolderRingAnimator {
        public static Drawable innerDrawable = null;

        /**
         * Static and -1 until the first constructor loads them; updateLayout reads padding, so a
         * FolderRingAnimator must have been created first.
         */
        public static int baseSize = -1;
        public static int padding = -1;

        public int cellX;
        public int cellY;

        public float scale;
        public float innerScale;

        public FolderIcon folderIcon = null;

        /**
         * Picks the inner cover from the icon pack based on previewStyle, and falls back to the
         * built-in ring resource when the pack returns null.
         */
        private void loadDrawables(Context c) {
            if ("image".equals(previewStyle)) {
                innerDrawable = IconPackUtils.getFolderStyleImageCoverDrawable(c);
            } else {
                innerDrawable = IconPackUtils.getFolderCoverDrawable(c);
            }

            if (innerDrawable == null) {
                Resources r = c.getResources();
                innerDrawable = r.getDrawable( R.drawable.portal_ring_inner_nolip_holo);
            }
        }

        public FolderRingAnimator(Context c, FolderIcon folderIcon) {
            this.folderIcon = folderIcon;
            Resources r = c.getResources();

            // We need to reload the static values when configurations change
            if (needsDrawableLoad) {
                // Resources are loaded once for all animators on the main thread; any other thread
                // gets a RuntimeException instead.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new RuntimeException("FolderRingAnimator loading drawables on non-UI thread "
                            + Thread.currentThread());
                }
                baseSize = AppRegistry.getInstance().getDeviceProfile().fontRowOffsetPx;
                padding = r.getDimensionPixelSize(R.dimen.folder_preview_padding);
                loadDrawables(c);
                ringDrawable = r.getDrawable(R.drawable.portal_ring_rest);
                needsDrawableLoad = false;
            }
        }

        private CellLayout cellLayout;

        public void setCellLayout(CellLayout element) {
            this.cellLayout = element;
        }

        private ValueAnimator expandAnimator;
        private ValueAnimator collapseAnimator;

        /**
         * Cancels a running collapse so two animators don't both write scale. Over 100 ms r goes
         * from 0 to 1, growing scale to 1.3× and innerScale to 1.15× of baseSize; with baseSize
         * 100 they end at 130 and 115. onDrop sets the cell and layout before calling this.
         */
        public void expand() {
            if(collapseAnimator != null) {
                collapseAnimator.cancel();
            }
            // Set up the expand animator
            expandAnimator = AnimatorUtils.createValueAnimator(cellLayout,new float[]{0f, 1f});
            expandAnimator.setDuration(100L);
            final int base = baseSize;
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float r = (Float) animation.getAnimatedValue();
                    scale = base * (1+0.3f*r);
                    innerScale = base * (1 + 0.15f*r);
                    if (cellLayout != null) {
                        cellLayout.invalidate();
                    }
                }
            });
            expandAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The preview background is hidden for the length of the hover so only the
                    // ring is visible.
                    if (folderIcon != null)
                        folderIcon.previewBackground.setVisibility(INVISIBLE);
                }
            });
            expandAnimator.start();
        }

        /**
         * Mirrors expand using 1 − r, so scale shrinks from 1.3× back to baseSize whatever point
         * expand had reached; with base 100, at r = 0.5 scale is 115. When it ends, it removes the
         * ring from the layout and shows the preview background again.
         */
        public void collapse() {
            if (expandAnimator!=null) {
                expandAnimator.cancel();
            }
            collapseAnimator = AnimatorUtils.createValueAnimator(cellLayout,new float[]{0f, 1f});
            collapseAnimator.setDuration(100L);

            final int base =  baseSize;

            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float r = (Float) animation.getAnimatedValue();
                    scale = base * (1 + 0.3f * (1 - r));
                    innerScale = base * (1 + 0.15f * (1 - r));
                    if (cellLayout != null) {
                        cellLayout.invalidate();
                    }
                }
            });
            collapseAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    if (cellLayout != null) {
                        cellLayout.hideFolderAccept(FolderRingAnimator.this);
                    }
                    if (folderIcon != null) {
                        folderIcon.previewBackground.setVisibility(VISIBLE);
                    }
                }
            });
            collapseAnimator.start();
        }

        public void setCell(int x, int y) {
            cellX = x;
            cellY = y;
        }

        public float getInnerScale() {
            return innerScale;
        }
    }

    /**
     * One per icon, created in create() and reused for every hover.
     */
    FolderRingAnimator ringAnimator = null;

    protected int iconSize;

    /**
     * Its layout height is the preview size that updateLayout divides into the inner area.
     */
    protected ImageView previewBackground;

    protected float ringWidth;
    /**
     * previewScale is the ratio that fits an icon into the preview's inner area; ringWidth is 24%
     * of scaledSize.
     */
    protected float previewScale;

    protected int innerSize;

    private BubbleTextView nameView;

    /**
     * Last width given to updateLayout; the initial -1 makes sure the first call always
     * recomputes.
     */
    protected int previewHeight = -1;

    /**
     * The three FolderInfo callbacks that change content invalidate to repaint the preview and
     * request layout to remeasure.
     */
    @Override
    public void refresh() {
        invalidate();
        requestLayout();
    }

    @Override
    public void onItemAdded(AppInfo item) {
        invalidate();
        requestLayout();
    }

    @Override
    public void onItemRemoved(AppInfo item) {
        invalidate();
        requestLayout();
    }

    @Override
    public void onItemsChanged(List<AppInfo> items) {
    }

    @Override
    public void onFolderClosed() {
    }

    /**
     * Subclass contract: return the slot for an item index, with its position before
     * offsetX/offsetY are added, plus scale and alpha. It fills v when v is non-null and returns a
     * new slot when v is null.
     */
    protected abstract PreviewSlot computeSlot(int itemIndex, PreviewSlot v);

    class PreviewSlot {
        float posX;
        float posY;
        float scale;
        int alpha;
        Drawable drawable;

        PreviewSlot(float posX, float posY, float scale, int alpha) {
            this.posX = posX;
            this.posY = posY;
            this.scale = scale;
            this.alpha = alpha;
       }
    }

    /**
     * Reused holders: slotPosition serves the static slots and drop-target maths, and animPosition
     * holds the single drawable that animatePreview moves.
     */
    private PreviewSlot slotPosition = new PreviewSlot(0,0,0,0);
    private PreviewSlot animPosition = new PreviewSlot(0,0,0,0);

    public FolderIcon(Context context) {
        this(context, null);
    }
    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Creates the long-press detector before inflating, because onTouchEvent and cancelLongPress
     * use it unconditionally.
     */
    private void initView(Context c){
        touchHelper = new LongPressDetector(this);

        previewStyle = "tilt_line";
        inflate(c, R.layout.folder_icon, this);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.focusable_view_bg);
        setLayoutParams(lp);
        setFocusable(true);
    }
    /**
     * Reloads the icon of each BubbleTextView in the folder whose tag is an AppInfo and skips
     * other views; needs folder to be set, which create() only does for a Launcher.
     */
    public void updateItems(IconCache iconCache){
        int count = folder.getItemCount();
        View v;
        for(int i=0;i<count;i++) {
            v = folder.getItemAt(i);
            if(v instanceof BubbleTextView) {
                BubbleTextView btv =(BubbleTextView) v;
                Object tag = btv.getTag();
                if(tag instanceof AppInfo)  {
                    AppInfo item = (AppInfo)tag;
                    item.loadIcon(getContext(),iconCache);
                    btv.applyFromAppInfo(item, iconCache);
                }
            }
        }
    }

    /**
     * Order matters: nameView is looked up before use, and previewBackground is set before its
     * layout params are resized. The Folder is only created for a Launcher, so getFolder returns
     * null for other activities.
     */
    public static FolderIcon create(int layoutResId, DragActivity activity,
            ViewGroup group, FolderInfo folderInfo,IconCache iconCache) {
        FolderIcon icon = FolderIconFactory.createFolderIcon(activity);

        icon.setClipToPadding(false);

        icon.nameView = (BubbleTextView) icon.findViewById(R.id.folder_icon_name);
        if (folderInfo.whiteTitle) {
            icon.nameView.setTextColor(Color.WHITE);
            icon.nameView.setTextVisibility(true);
        }
        icon.nameView.setText(folderInfo.title);

        icon.setFolderPreviewBackground(activity);

        DeviceProfile profile =  AppRegistry.getInstance().getDeviceProfile();
        LayoutParams lp = (LayoutParams) icon.previewBackground.getLayoutParams();
        lp.topMargin = profile.negativeFontOffset;
        // The preview is square with side fontRowOffsetPx × shortcutScale, e.g. 100 × 0.9 gives 90
        // px.
        lp.width = (int) (profile.fontRowOffsetPx *profile.shortcutScale*1);
        lp.height =(int) (profile.fontRowOffsetPx *profile.shortcutScale*1);


        icon.setTag(folderInfo);
        folderInfo.setFolderIcon(icon);
        icon.folderInfo = folderInfo;
        icon.activity = activity;
        if(activity instanceof Launcher) {
            icon.setOnClickListener((Launcher)activity);
            icon.setContentDescription(String.format(activity.getString(R.string.folder_name_format), folderInfo.title));
            Folder folder = Folder.create(activity);
            folder.setDragController(activity.getDragController());
            folder.setFolderIcon(icon);
            folder.bind(folderInfo);
            icon.folder = folder;
        }
        // Creating the animator may load the static padding that updateLayout later reads.
        icon.ringAnimator = new FolderRingAnimator(activity, icon);
        // The listener is added last, so callbacks only reach an icon whose fields are all set.
        folderInfo.addListener(icon);
        return icon;
    }

    protected void setFolderPreviewBackground(Context c){
        previewBackground = (ImageView)findViewById(R.id.preview_background);

        // When the icon pack gives no folder drawable, the image from the inflated layout stays.
        Drawable d = IconPackUtils.getFolderDrawable(c);
        if (d!=null)
            previewBackground.setImageDrawable(d);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        needsDrawableLoad = true;
        return super.onSaveInstanceState();
    }

    public Folder getFolder() {
        return this.folder;
    }

    public FolderInfo getFolderInfo() {
        return this.folderInfo;
    }

    /**
     * Accepts only item types 0 and 1, refuses when the folder is full or locked, and rejects the
     * folder's own info so a folder cannot be dropped into itself.
     */
    private boolean canAcceptItem(ItemInfo item) {
        return (item.itemType == 0 || item.itemType == 1)
                && !this.folder.isFull() && item != this.folderInfo&& !this.folderInfo.locked;
    }

    public boolean canDrop(Object dragInfo) {
        return !this.folder.isDestroyed() && canAcceptItem((ItemInfo) dragInfo);
    }

    /**
     * Adds the item to the folder.
     *
     * @param item the item to add to the folder
     */
    public void addItemToFolder(AppInfo item) {
        folderInfo.addItem(item);
    }

    /**
     * Despite the name, this only shows the hover ring: it records the cell, hands over the
     * grandparent CellLayout, expands the ring, and asks the layout to show it. The item itself is
     * added later by onItemDropped or animateDrop.
     */
    public void onDrop(Object dragInfo) {
        if (folder.isDestroyed()) {
            return;
        }

        // Only show the accept ring for items this folder can take
        ItemInfo item = (ItemInfo) dragInfo;
        if(canAcceptItem(item)){
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams)getLayoutParams();
            CellLayout cl = (CellLayout) getParent().getParent();

            ringAnimator.setCell(lp.cellX, lp.cellY);
            ringAnimator.setCellLayout(cl);
            ringAnimator.expand();
            cl.showFolderAccept(ringAnimator);
        }
    }

    /**
     * Sizes the preview from the dropped view's top drawable and plays a 350 ms preview animation
     * forward. It adds item, then animateItemToFolder adds target and flies the drag view toward
     * slot index 1.
     */
    public void animateDrop(AppInfo item,
                            View icon,
                            AppInfo target,
                            DragView dragView,
                            Rect finalRect,
                            float dragViewScale,
                            final Runnable postAnimationRunnable) {

        // Index 1 of getCompoundDrawables is the top drawable (left, top, right, bottom order).
        Drawable animateDrawable = ((TextView) icon)
                .getCompoundDrawables()[1];
        updateLayout(animateDrawable.getIntrinsicWidth(), icon
                .getMeasuredWidth());
        animatePreview(animateDrawable, 350, false, null);
        addItemToFolder(item);
        animateItemToFolder(target, dragView, finalRect,
                dragViewScale, 1, postAnimationRunnable, null);
    }

    /**
     * Plays the preview animation in reverse over 200 ms: the drawable moves from slot 0 back to
     * the centre while the background fades from opaque to clear, and the callback runs when it
     * ends.
     */
    public void animateFromView(View icon,final Runnable postAnimationRunnable) {

        Drawable animateDrawable = ((TextView) icon)
               .getCompoundDrawables()[1];
       updateLayout(animateDrawable.getIntrinsicWidth(), icon
               .getMeasuredWidth());
       animatePreview(animateDrawable, 200, true, postAnimationRunnable);
    }
    public void onDragExit(Object dragInfo) {
        collapseRing();
    }
    public void collapseRing(){
        ringAnimator.collapse();

    }

    /**
     * Items whose drag view is still flying; dispatchDraw leaves their slots empty so they aren't
     * drawn twice before landing.
     */
    private ArrayList<AppInfo> flyingItems = new ArrayList<AppInfo>();

    /**
     * Clears the item's cell to -1. With a drag view it animates from the view's current rect to
     * the slot centre; without one it only adds the item.
     */
    private void animateItemToFolder( final AppInfo item,
                                     DragView dragView,
                                     Rect finalRect,
                                     float scaleRelativeToDragLayer,
                                     int index,
                                     final Runnable postAnimationRunnable,
                                     final DragListener.DragInfo dragInfo) {
        item.cellX = -1;
        item.cellY = -1;
        if (dragView != null) {
            DragLayer dragLayer =  activity.getDragLayer();
            Rect from = new Rect();
            dragLayer.getViewRectRelativeToSelf(dragView, from);

            // To measure where the icon will sit once transitions end, it temporarily applies the
            // workspace's final transform and unit scale, measures, and then restores both; the
            // measure also returns the scale relative to the drag layer.
            if (finalRect == null) {
                finalRect = new Rect();
                Workspace workspace = activity.getWorkspace();

                // Set cellLayout and this to it's final state to compute final animation locations
                workspace.setFinalTransitionTransform((CellLayout) getParent().getParent());
                float scaleX = getScaleX();
                float scaleY = getScaleY();
                this.setScaleX(1.0f);
                this.setScaleY(1.0f);
                scaleRelativeToDragLayer = dragLayer.getDescendantRectRelativeToSelf(this, finalRect);
                // Finished computing final animation locations, restore current state
                setScaleX(scaleX);
                setScaleY(scaleY);
                workspace.resetTransitionTransform((CellLayout) getParent().getParent());
            }

            int[] center = new int[2];
            // The slot centre in icon coordinates is scaled into drag-layer space, and finalRect
            // is then shifted to centre the drag view on it. With centre (60, 40), scale 1 and an
            // 80×80 view, the offset is (20, 0).
            float scale = computeSlotPosition(index, center);
            center[0] = Math.round(scaleRelativeToDragLayer * center[0]);
            center[1] = Math.round(scaleRelativeToDragLayer * center[1]);
            finalRect.offset(center[0] - dragView.getMeasuredWidth() / 2, center[1] - dragView.getMeasuredHeight() / 2);

            float finalScale = scale * scaleRelativeToDragLayer;
            // 0.5 when the index falls within the previewed slots, 0 otherwise.
            float dropTargetScale = index < maxPreviewItems ? 0.5f : 0f;

            finalRect.offset(0, -((ViewGroup.MarginLayoutParams) dragLayer.getLayoutParams()).topMargin);
            dragLayer.animateView(dragView, from, finalRect, dropTargetScale, 1f, 1f,
                    finalScale, finalScale, 400, new DecelerateInterpolator(2),
                    new AccelerateInterpolator(2), postAnimationRunnable, 0, null);
            // Added at once but hidden and marked as flying. After 400 ms, matching the animation
            // duration, it is shown again and the preview redraws.
            addItemToFolder(item);
            flyingItems.add(item);
            folder.hideItem(item);
            postDelayed(new Runnable() {
                public void run() {
                    flyingItems.remove(item);
                    folder.showItem(item);
                    invalidate();
                }
            }, 400);
        } else {
            addItemToFolder(item);
        }
    }

    public void onItemDropped(DragListener.DragInfo dragInfo) {
        final AppInfo item = (AppInfo) dragInfo.dragObject;
        folder.notifyDrop();
          // Targets the next slot, whose index is the current content size. For example, with 5
          // items in a grid icon, computeSlotPosition caps the index to 4 and GridFolderIcon then
          // clamps it to 3.
          animateItemToFolder(item, dragInfo.dragView, null, 1f,
                  folderInfo.contents.size(), dragInfo.postAction,dragInfo);
    }

    /**
     * Measure this view to match the given item size.
     */
    protected void updateLayout(int iconSizePx, int width) {
        // Recomputes only when the icon size or width changes. For example, with preview 100,
        // padding 10 and iconSize 48: innerSize is 80, previewScale is 72 / 59 ≈ 1.22, scaledSize
        // is 58, ringWidth ≈ 13.9, and a width of 120 gives offsetX 20.
        if (iconSize != iconSizePx || previewHeight != width) {
            DeviceProfile profile =  AppRegistry.getInstance().getDeviceProfile();
            iconSize = iconSizePx;
            previewHeight = width;
            int previewSize = previewBackground.getLayoutParams().height;
            int previewPadding = FolderRingAnimator.padding;

            innerSize = previewSize - previewPadding * 2;
            // innerSize / 2 is integer division and both operands are truncated to int before the
            // float divide.
            previewScale = (int)((innerSize/2*1.8f))*1.0f/
                        (int)(iconSize*1.24f);

            scaledSize = (int) (iconSize * previewScale);
            ringWidth =  scaledSize *0.24f;

            offsetX = (previewHeight - innerSize) / 2;
            offsetY = previewPadding+profile.negativeFontOffset;
        }
    }

    /**
     * Measure this view to match the given drawable size.
     */
    private void measurePreview(Drawable d) {
        // Uses the current measured width, so the results are only meaningful after measuring.
        updateLayout(d.getIntrinsicWidth(), getMeasuredWidth());
    }

    /**
     * Compute the slot at the position and scale to be applied to the drawables
     * to fit in the preview.
     */
    private float computeSlotPosition(int position, int[] center) {
        // Writes into the shared slotPosition and adds the offsets there. The centre is the
        // position plus half the scaled icon: posX 10 + offsetX 20 with scale 0.5 and iconSize 48
        // gives 42.
        slotPosition = computeSlot(Math.min(maxPreviewItems, position), slotPosition);
        slotPosition.posX += offsetX;
        slotPosition.posY += offsetY;
        final float x = slotPosition.posX + slotPosition.scale * iconSize / 2;
        final float y = slotPosition.posY + slotPosition.scale * iconSize / 2;
        center[0] = Math.round(x);
        center[1] = Math.round(y);
        return slotPosition.scale;
    }

    private Rect tempRect = new Rect();

    /**
     * Draws the drawable at iconSize and slot scale with a white SRC_ATOP tint at slot.alpha.
     * Because the drawable belongs to the item's view, its bounds, bitmap filtering and color
     * filter are restored afterward.
     */
    private void drawSlot(Canvas c, PreviewSlot slot) {
        Drawable d = slot.drawable;
        c.save();
        c.translate(slot.posX + offsetX, slot.posY + offsetY);
        c.scale(slot.scale, slot.scale);
        if (d != null) {
            tempRect.set(d.getBounds());
            d.setBounds(0, 0, iconSize, iconSize);
            d.setFilterBitmap(true);
            d.setColorFilter(Color.argb(slot.alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
            d.draw(c);
            d.clearColorFilter();
            d.setFilterBitmap(false);
            d.setBounds(tempRect);
        }
        c.restore();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (folder == null)
            return;
        if (folder.getItemCount() <= 0 && !animating) {
            return;
        }

        ArrayList<View> items = folder.getItemsInReadingOrder();
        PreviewSlot slot;

        // Update our drawing parameters if necessary
        if (animating) {
            Drawable d = animPosition.drawable;
            measurePreview(d);
        } else {
            // When not animating, the first item's top drawable is the size reference for the
            // whole preview.
            TextView v = (TextView) items.get(0);

            Drawable d = v.getCompoundDrawables()[1];
            measurePreview(d);
        }

        int num = Math.min(items.size(), maxPreviewItems);
        if (!animating) {
            if("image".equals(previewStyle))
                return;

            // Goes from the last slot to the first so lower indices paint on top; FolderAddView
            // entries and flying items are skipped.
            for (int i = num - 1; i >= 0; i--) {
                TextView v = (TextView) items.get(i);
                if (v instanceof FolderAddView)
                    continue;
                if (flyingItems.contains(v.getTag())) {
                    continue;
                }
                Drawable d = v.getCompoundDrawables()[1];
                slot = computeSlot(i, slotPosition);
                slot.drawable = d;
                drawSlot(canvas, slot);
            }
        } else {
            drawSlot(canvas, animPosition);
        }
    }


    /**
     * True from the start to the end of animatePreview; while set, dispatchDraw draws only
     * animPosition.
     */
    boolean animating = false;

    private void animatePreview(final Drawable d, int duration,
                                final boolean reverse, final Runnable r) {
        // Moves the drawable between the centre of the inner area at natural size and slot 0. With
        // innerSize 80 and a 48 px drawable, it starts at (16, 16 + paddingTop); at progress 0.5
        // toward a slot scale of 0.6, its scale is 0.8.
        final PreviewSlot v = computeSlot(0, (PreviewSlot)null);
        final float startX = (float) ((innerSize - d.getIntrinsicWidth()) / 2);
        final float startY = (float) ((innerSize - d.getIntrinsicHeight()) / 2) + getPaddingTop();
        animPosition.drawable = d;
        ValueAnimator va = AnimatorUtils.createValueAnimator(this,
                new float[] { 0.0f, 1.0f });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                if (reverse) {
                    progress = 1 - progress;
                    FolderIcon.this.previewBackground.setAlpha(progress);
                }
                animPosition.posX = startX + (v.posX - startX) * progress;
                animPosition.posY = startY + (v.posY - startY) * progress;
                animPosition.scale = 1 + (v.scale - 1) * progress;
                invalidate();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (r != null) {
                    r.run();
                }
            }
        });
        va.setDuration(duration);
        va.start();
    }

    public void setTextVisible(boolean visible) {
        Logger.logInfo( "FolderIcon" , "setTextVisible:" + visible);
        if (visible) {
            nameView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the label keeps its space in the layout.
            nameView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean getTextVisible() {
        return nameView.getVisibility() == View.VISIBLE;
    }

    public void setTextColor(int color){
        nameView.setTextColor(color);
    }

    public String getFolderName() {
        return nameView.getText().toString();
    }

    /**
     * Keeps the visible label and the accessibility description in step.
     */
    @Override
    public void setFolderName(CharSequence title) {
        nameView.setText(title.toString());
        setContentDescription(String.format(getContext()
                .getString(R.string.folder_name_format), title));
    }

    private LongPressDetector touchHelper;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchHelper.start();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchHelper.cancel();
                break;
        }
        return handled;
    }
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        touchHelper.cancel();
    }
}
