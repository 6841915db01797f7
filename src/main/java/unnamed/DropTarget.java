package unnamed;

import android.view.View;

/**
 * Receives the drop that ends a drag, and learns when the drag leaves it.
 */
public interface DropTarget {
    void onDrop(View target, DragListener.DragInfo info, boolean isFling, boolean success);

    void onDragExit();
    
    boolean acceptsDrop();

    /**
     * The drag that started here has ended, its animations included.
     */
    void onDragFinished();
}
