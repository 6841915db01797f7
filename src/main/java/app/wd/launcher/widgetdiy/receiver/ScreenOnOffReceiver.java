/*
 * Process-wide singleton that registers at runtime for screen-on and screen-off broadcasts and
 * forwards them to one listener as true or false. Nothing is reported at registration, so the
 * listener learns the state only at the next screen change. Repeated register or unregister calls
 * are no-ops because of the registered flag.
 */
package app.wd.launcher.widgetdiy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 屏幕ON,OFF广播接收类
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    /**
     * Built once by getInstance; the first Context given is kept, and later ones are ignored.
     */
    private static ScreenOnOffReceiver instance;
    private Context context;
    private IntentFilter filter;

    private boolean registered;
    private ScreenStateListener listener;

    public static ScreenOnOffReceiver getInstance(Context context) {
        synchronized (ScreenOnOffReceiver.class) {
            if (instance == null) {
                instance = new ScreenOnOffReceiver(context);
            }
        }
        return instance;
    }

    private ScreenOnOffReceiver(Context context) {
        this.context = context;
        registered = false;
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    /**
     * 注册广播
     */
    public void register() {
        if (context != null && !registered) {
            // The filter built in the constructor holds both screen actions, so one registration
            // covers both.
            context.registerReceiver(this, filter);
            registered = true;
        }
    }

    /**
     * 取消广播
     */
    public void unregister() {
        if (context != null && registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    /**
     * 传输状态
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored, and with no listener set the event is dropped.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (listener != null) {
                listener.onScreenChanged(true);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (listener != null) {
                listener.onScreenChanged(false);
            }
        }
    }

    /**
     * 设置监听
     * @param listener 监听对象
     */
    public void setListener(ScreenStateListener listener) {
        this.listener = listener;
    }


    public interface ScreenStateListener {
        /**
         * state is true for screen on and false for screen off.
         */
        void onScreenChanged(boolean state);
    }
}
