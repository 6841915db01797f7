/*
 * Runs one preview request through two callbacks: the request's preCallback on the AsyncTask
 * background thread, then its postCallback on the UI thread, each given this task and the request.
 */
package unnamed;

import android.os.AsyncTask;

/**
 * Task to loading previews.
 *
 */
public class PreviewLoadTask extends AsyncTask<PreviewRequest, Void, PreviewRequest> {
    public int id;
    PreviewRequest.PreviewRequestType type;
    
    int threadPriority;
    
    public PreviewLoadTask(int id, PreviewRequest.PreviewRequestType type) {
        this.id = id;
        threadPriority = android.os.Process.THREAD_PRIORITY_DEFAULT;
        this.type = type;
    }
    
    @Override
    protected PreviewRequest doInBackground(PreviewRequest... reqs) {
        return this.loadPreview(reqs);
    }

    protected PreviewRequest loadPreview(PreviewRequest... reqs) {
        // Handles exactly one request; with any other count, the background step returns null
        // without calling preCallback.
        if (reqs.length != 1) {
            return null;
        }
        reqs[0].preCallback.onLoadComplete(this, reqs[0]);
        return reqs[0];
    }
    
    // Runs in the UI thread
    @Override
    protected void onPostExecute(PreviewRequest req) {
        this.deliverResult(req);
    }
    
    protected void deliverResult(PreviewRequest req) {
        req.postCallback.onLoadComplete(this, req);
    }
    
    /**
     * Only stores the priority. applyThreadPriority later sets it on whichever thread calls it.
     */
    public void setPriority(int priority) {
        threadPriority = priority;
    }
    
    public void applyThreadPriority() {
        android.os.Process.setThreadPriority(threadPriority);
    }
}
