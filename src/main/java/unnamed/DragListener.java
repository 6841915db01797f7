/*
 * Declares the callbacks a drag-aware view gets as a drag starts, moves, enters, hovers over and
 * leaves it, plus its drag bounds and whether it accepts a drop. DragContractChecker counts enters
 * and exits and logs when they are unbalanced. DragInfo carries the state of the item being
 * dragged.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import app.wd.launcher.DragActivity;
import app.wd.launcher.drag.DragView;

/**
 * listenning drag.
 */
public interface DragListener {

    void setDragBounds(Rect bounds);

    void onDragStart(DragInfo info);

    void onDragMove(DragInfo info, int x, int y, PointF velocity);

    void onDragEnter(DragInfo info);

    void onDragExit(DragInfo info);

    void onDragOver(DragInfo info);

    boolean acceptDrop(DragInfo info);
    
    /**
     * Whether dragging is running.
     * @return Whether is dragging.
     */
    boolean isDragActive();

    /**
     * Registers itself with the drag controller of the given context, so that context must be a
     * DragActivity or the cast fails.
     */
    static class DragContractChecker implements DragController.DragListener {
        int dragDepth = 0;
        
        public DragContractChecker(Context context) {
            ((DragActivity)context).getDragController().addDragListener(this);
        }
        
        public void incrementDragCount() {
            // After an enter the depth must be exactly 1; a second enter with no exit between them
            // gives 2 and is logged.
            dragDepth++;
            if (dragDepth != 1) {
                Log.e("DropTarget", "onDragEnter: Drag contract violated: " + dragDepth);
            }
        }

        public void decrementDragCount() {
            // After an exit the depth must be back at 0; an exit with no matching enter gives -1
            // and is logged.
            dragDepth--;
            if (dragDepth != 0) {
                Log.e("DropTarget", "onDragExit: Drag contract violated: " + dragDepth);
            }
        }
        
        @Override
        public void onDragStart(DropTarget source, Object info, int dragAction) {
            // A new drag must begin at depth 0, so an enter left without its exit during an
            // earlier drag is reported here.
            if (dragDepth != 0) {
                Log.e("DropTarget", "onDragEnter: Drag contract violated: " + dragDepth);
            }
        }

        @Override
        public void onDragEnd() {
            if (dragDepth != 0) {
                Log.e("DropTarget", "onDragExit: Drag contract violated: " + dragDepth);
            }
        }
    }
    
    /**
     * Class for tracking the info of the object being dragged.
     */
    static class DragInfo {
        /**
         * Positions and offsets all start at -1.
         */
        public int originX = -1;
        public int originY = -1;
        public int offsetX = -1;
        public int offsetY = -1;
        public boolean fromInside = false;
        public DragView dragView = null;
        public Object dragObject = null;
        public DropTarget dragSource = null;
        public Runnable postAction = null;
        public boolean animating = false;
        public boolean dropEnabled = true;
        public boolean deferDragViewCleanup = false;
    }
}
