/*
 * Relays system alarm-clock broadcasts to a single listener through one shared receiver.
 * getInstance builds the instance on the first call and keeps that first Context, ignoring any
 * Context passed later. register and unRegister attach and detach the receiver on that Context.
 * onReceive forwards either filtered action to the current OnAlarmChangeListener.
 */
package app.wd.launcher.theme.weather.recciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AlarmClockReceier extends BroadcastReceiver {
	private static final String ALARM_CHANGED = "android.intent.action.ALARM_CHANGED";
	private static final String NEXT_ALARM_SETED = "com.android.deskclock.NEXT_ALARM_TIME_SET";

	private Context mContext;
	private boolean mRegistered;
	private IntentFilter mFilter;

	private static AlarmClockReceier sInstance;

	public interface OnAlarmChangeListener {
		public void onAlarmChange();
	}

	private OnAlarmChangeListener mOnAlarmChangeListener;

	public static AlarmClockReceier getInstance(Context ctx) {
		// The class lock makes concurrent first calls create only one instance.
		synchronized (AlarmClockReceier.class) {
			if (sInstance == null) {
				sInstance = new AlarmClockReceier(ctx);
			}
		}
		return sInstance;
	}

	private AlarmClockReceier(Context ctx) {
		mContext = ctx;
		mRegistered = false;
		mFilter = new IntentFilter();
		mFilter.addAction(ALARM_CHANGED);
		mFilter.addAction(NEXT_ALARM_SETED);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both actions lead to the same callback, and with no listener set the broadcast is
		// dropped.
		if (ALARM_CHANGED.equals(action)) {
			if (mOnAlarmChangeListener != null) {
				mOnAlarmChangeListener.onAlarmChange();
			}
		}else if (NEXT_ALARM_SETED.equals(action)) {
			if (mOnAlarmChangeListener != null) {
				mOnAlarmChangeListener.onAlarmChange();
			}
		}
	}

	public void register() {
		// mRegistered turns repeated register or unRegister calls into no-ops, so the receiver is
		// attached at most once.
		if (mContext != null && !mRegistered) {
			mContext.registerReceiver(this, mFilter);
			mRegistered = true;
		}
	}

	public void unRegister() {
		if (mContext != null && mRegistered) {
			mContext.unregisterReceiver(this);
			mRegistered = false;
		}
	}

	/**
	 * Only one listener is held: a new call replaces the previous one, and null stops forwarding.
	 */
	public void setOnAlarmChangeListener(OnAlarmChangeListener l) {
		mOnAlarmChangeListener = l;
	}
}
