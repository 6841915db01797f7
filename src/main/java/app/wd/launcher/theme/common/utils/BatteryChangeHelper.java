/*
 * Shares one process-wide Observable that tells observers each time the battery-changed broadcast
 * arrives. The inner receiver is registered when an observer is added and unregistered when the
 * last one is removed, so the broadcast is only listened to while someone is watching. Observers
 * get no intent data, only an update call with a null argument, so they must read battery state
 * themselves.
 */
package app.wd.launcher.theme.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;
import java.util.Observer;

public class BatteryChangeHelper extends Observable
{
    private static BatteryChangeHelper sInstance;
    private BatteryChangeReceiver mReceiver = new BatteryChangeReceiver();
    private Context mContext;

    public static BatteryChangeHelper getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new BatteryChangeHelper(context);
        }
        return sInstance;
    }

    private BatteryChangeHelper(Context context)
    {
        // The application context is kept because the single instance lives for the whole process,
        // while the caller's context may not.
        mContext = context.getApplicationContext();
    }

    @Override
    public void addObserver(Observer observer)
    {
        super.addObserver(observer);
        // Each new observer is updated at once, before any broadcast, so it can refresh without
        // waiting for the next battery change.
        observer.update(this, null);
        if (countObservers() > 0)
        {
            if (!mReceiver.isRegistered())
            {
                mReceiver.register(mContext);
            }
        }
    }

    @Override
    public synchronized void deleteObserver(Observer observer)
    {
        super.deleteObserver(observer);
        if (countObservers() == 0)
        {
            if (mReceiver.isRegistered())
            {
                mReceiver.unregister(mContext);
            }
        }
    }

    class BatteryChangeReceiver extends BroadcastReceiver
    {

        /**
         * Tracks registration so register and unregister are not repeated; Android throws when
         * unregistering a receiver that is not registered.
         */
        private boolean mRegistered = false;

        private BatteryChangeReceiver()
        {
        }

        public boolean isRegistered()
        {
            return mRegistered;
        }

        private void unregister(Context context)
        {
            if (context != null)
            {
                context.unregisterReceiver(this);
                mRegistered = false;
            }
        }

        private void register(Context context)
        {
            if (context != null)
            {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                // Battery-changed is a sticky broadcast, so the last one is delivered to this
                // receiver right after registering.
                context.registerReceiver(this, intentFilter);
                mRegistered = true;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Without setChanged, Observable's notifyObservers does nothing.
            setChanged();
            notifyObservers();
        }

    }
}
