/*
 * Process-wide singleton that tracks the battery level from ACTION_BATTERY_CHANGED and reports
 * each change to one listener. register() reads the sticky battery intent returned by
 * registerReceiver, so a listener set before registering gets the current level at once. Later
 * broadcasts arrive through onReceive. Both paths notify only when the level differs from the
 * cached value, and repeated register or unregister calls are no-ops because of the registered
 * flag.
 */
package app.wd.launcher.widgetdiy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 电池电量改变监听
 */
public class BatteryChangedReceiver extends BroadcastReceiver {

    /**
     * Created once by getInstance; the Context from that first call is kept for all registration,
     * and contexts passed on later calls are ignored.
     */
    private static BatteryChangedReceiver instance;
    private Context context;
    private IntentFilter filter;

    /**
     * -1 means no reading yet, so the first real level always differs and triggers a callback;
     * getBatteryLevel returns -1 until then.
     */
    private int batteryLevel = -1;
    private BatteryLevelListener listener;

    private boolean registered;


    public static BatteryChangedReceiver getInstance(Context context) {
        synchronized (BatteryChangedReceiver.class) {
            if (instance == null) {
                instance = new BatteryChangedReceiver(context);
            }
        }
        return instance;
    }

    private BatteryChangedReceiver(Context context) {
        this.context = context;
        registered = false;
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    }

    /**
     * 注册
     */
    public void register() {
        if (context != null && !registered) {
            Intent intent = context.registerReceiver(this, filter);
            if (intent != null) {
                // A missing level extra reads as 0.
                int newLevel = intent.getIntExtra("level", 0);
                if (batteryLevel != newLevel) {
                    batteryLevel = newLevel;
                    if (listener != null) {
                        listener.onLevelChanged(newLevel);
                    }
                }
            }
            registered = true;
        }
    }

    /**
     * 取消注册
     */
    public void unregister() {
        if (context != null && registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int newLevel = intent.getIntExtra("level", 0);
            // Example: with 57 cached, a broadcast of 57 gives no callback, while 56 updates the
            // cache and calls the listener once with 56.
            if (batteryLevel != newLevel) {
                batteryLevel = newLevel;
                if (listener != null) {
                    listener.onLevelChanged(newLevel);
                }
            }
        }
    }

    /**
     * 返回电池状态
     *
     * @return 电池状态
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * 设置电池监听
     *
     * @param listener 监听对象
     */
    public void setListener(BatteryLevelListener listener) {
        // Only one listener is held: a new one replaces the old, and null stops notifications
        // while the cache keeps updating.
        this.listener = listener;
    }

    public interface BatteryLevelListener {
        void onLevelChanged(int level);
    }
}
