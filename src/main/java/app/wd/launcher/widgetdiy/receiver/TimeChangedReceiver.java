/*
 * Process-wide singleton that listens for minute ticks and for time, time-zone, locale and date
 * changes, and turns all five into one onTimeChanged callback with no arguments. register() also
 * fires the callback once right after registering, so a listener set beforehand can show the
 * current time at once. Repeated register or unregister calls are no-ops because of the registered
 * flag, and the first Context passed to getInstance is used throughout.
 */
package app.wd.launcher.widgetdiy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 系统时间改变接收
 */
public class TimeChangedReceiver extends BroadcastReceiver {

    private static TimeChangedReceiver instance;
    private Context context;
    private boolean registered;
    private IntentFilter filter;

    private TimeChangeListener listener;

    public static TimeChangedReceiver getInstance(Context context) {
        synchronized (TimeChangedReceiver.class) {
            if (instance == null) {
                instance = new TimeChangedReceiver(context);
            }
        }
        return instance;
    }

    private TimeChangedReceiver(Context context) {
        this.context = context;
        registered = false;
        filter = new IntentFilter();
        // ACTION_TIME_TICK is delivered only to receivers registered in code, which is why this
        // receiver registers at runtime.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
    }

    /**
     * 注册
     */
    public void register() {
        if (context != null && !registered) {
            context.registerReceiver(this, filter);
            registered = true;
            // The immediate callback happens only on an actual registration, not on a repeated
            // register() call while already registered.
            if (listener != null) {
                listener.onTimeChanged();
            }
        }
    }

    /**
     * 反注册
     */
    public void unregister() {
        if (context != null && registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every listed action produces the same callback with no detail of what changed; any other
        // action is ignored.
        if (Intent.ACTION_TIME_TICK.equals(action)) {
            if (listener != null) {
                listener.onTimeChanged();
            }
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            if (listener != null) {
                listener.onTimeChanged();
            }
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            if (listener != null) {
                listener.onTimeChanged();
            }
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            if (listener != null) {
                listener.onTimeChanged();
            }
        } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
            if (listener != null) {
                listener.onTimeChanged();
            }
        }
    }

    /**
     * 设置监听
     * @param listener 监听对象
     */
    public void setListener(TimeChangeListener listener) {
        // One listener at a time; null silences callbacks while the receiver stays registered.
        this.listener = listener;
    }

    public interface TimeChangeListener {
        void onTimeChanged();
    }
}
