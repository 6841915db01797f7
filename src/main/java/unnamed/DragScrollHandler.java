package unnamed;

/**
 * An interface to a drag scroll controller to handle scroll on drag move.
 */
public interface DragScrollHandler {
    /**
     * Called when drag events are in progress.
     * @param x X coordinate of the drag event
     * @param y Y coordinate of the drag event
     */
    boolean onDragMove(int x, int y, int direction);
    
    /**
     * Called before drag start.
     */
    void onDragStart();
    
    /**
     * Called after drag end.
     */
    void onDragEnd();
    
    /**
     * Whether now is dragging.
     */
    boolean isDragging();
}
