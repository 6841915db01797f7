/*
 * Defers a subclass's view setup: delayLoad posts a message, and when it arrives initView runs at
 * most once, guarded by mIsInit. Destroying the fragment drops any message still pending, so
 * initView cannot run after onDestroy.
 */
package app.wd.launcher.theme.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

public abstract class LazyLoadFrament extends Fragment {
    private static final String TAG = "LazyLoadFrament";
    private static final boolean DEG = false;

    public static final int MSG_INIT = 0x00;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * initView runs on that thread, and that thread must have a Looper.
     */
    private Handler mLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INIT) {
                if (!mIsInit) {
                    initView();
                    mIsInit = true;
                }
            }
        }
    };

    protected boolean mIsInit;

    public abstract void initView();

    public void delayLoad(long delayTime) {
        mLoadHandler.sendEmptyMessageDelayed(MSG_INIT, delayTime);
    };

    @Override
    public void onDestroy() {
        mLoadHandler.removeMessages(MSG_INIT);
        super.onDestroy();
    }
}
