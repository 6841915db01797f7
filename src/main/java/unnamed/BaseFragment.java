package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * Fragment that can take the back press from its host and post work to the main thread, for
 * callbacks that arrive on other threads.
 */
public class BaseFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackPressHandlerRegistrar) {
            ((BackPressHandlerRegistrar) context).setBackPressHandler(this);
        }
    }

    /**
     * Returns true when the back press was consumed.
     */
    public boolean handleBackPress() {
        return false;
    }

    /**
     * The name the host calls.
     */
    public boolean handleBackPressed() {
        return handleBackPress();
    }

    protected void postRunnable(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
