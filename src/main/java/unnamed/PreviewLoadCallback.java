/*
 * Called with the running task and its request at one stage of a preview load.
 */
package unnamed;

public interface PreviewLoadCallback {
    void onLoadComplete(PreviewLoadTask loadTask, PreviewRequest req);
}
