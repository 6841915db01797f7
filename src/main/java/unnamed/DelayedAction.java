package unnamed;

import android.os.Handler;

/**
 * One-shot timer on the Handler of the creating thread, which needs a Looper. schedule() replaces
 * any outstanding post with one for the new delay; run() re-posts itself if woken early.
 */
public class DelayedAction implements Runnable {
    private TimeoutListener listener;
    private long triggerTime;
    private boolean scheduled;

    private boolean pending = false;

    private Handler handler = new Handler();

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }


    public void schedule(long delay) {
        long now = System.currentTimeMillis();
        pending = true;
        triggerTime = now + delay;
        handler.removeCallbacks(this);
        handler.postDelayed(this, triggerTime - now);
        scheduled = true;
    }

    public void cancel() {
        // Zero marks "cancelled", so the outstanding post runs and does nothing.
        triggerTime = 0;
        pending = false;
    }

    @Override
    public void run() {
        scheduled = false;
        if (triggerTime != 0) {
            long now = System.currentTimeMillis();
            if (triggerTime > now) {
                handler.postDelayed(this, Math.max(0, triggerTime - now));
                scheduled = true;
            } else {
                pending = false;
                if (listener != null) {
                    listener.onFired(this);
                }
            }
        }
    }

    public boolean isPending() {
        return pending;
    }

    public interface TimeoutListener {
        void onFired(DelayedAction action);
    }
}
