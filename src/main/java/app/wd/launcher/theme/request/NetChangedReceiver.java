/*
 * Tells listeners when a connectivity broadcast arrives and a network is connected. It registers
 * itself for that broadcast only while it holds at least one listener: the first add registers,
 * and the removal that empties the list unregisters. One shared instance exists, obtained through
 * getIns.
 */
package app.wd.launcher.theme.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

import unnamed.NetworkUtils;

public class NetChangedReceiver extends BroadcastReceiver {

    /**
     * The Context from the first getIns call; contexts passed to later calls are ignored, and this
     * one is used for both register and unregister.
     */
    private Context mCt;

    private static NetChangedReceiver sSelf;

    private ArrayList<NetChangedListener> mNetChangedListeners = new
            ArrayList<NetChangedListener>();

    interface NetChangedListener {
        void onConnected();
    }

    private NetChangedReceiver(Context c) {
        mCt = c;
    }

    public synchronized static NetChangedReceiver getIns(Context c) {
        if (sSelf == null) {
            sSelf = new NetChangedReceiver(c);
        }
        return sSelf;
    }

    public synchronized void addNetChangedListener(NetChangedListener l) {

        // Duplicates are ignored, so a listener added twice needs only one removal.
        if (mNetChangedListeners.contains(l) == false) {
            mNetChangedListeners.add(l);
            if (mNetChangedListeners.size() == 1) {
                register();
            }
        }
    }

    public synchronized void removeNetChangedListener(NetChangedListener l) {
        mNetChangedListeners.remove(l);
        // Removal must follow a matching add: unregister runs whenever the list ends up empty, and
        // the platform throws for a receiver that is not registered.
        if (mNetChangedListeners.size() == 0) {
            unregister();
        }
    }

    private void notifyConnected() {
            // A copy, as a listener may remove itself when told.
            for (NetChangedListener l : new ArrayList<NetChangedListener>(mNetChangedListeners)) {
                l.onConnected();
            }
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mCt.registerReceiver(this, filter);
    }

    private void unregister()  {
        mCt.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while disconnected are ignored; only a connected state reaches
        // the listeners.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (NetworkUtils.isNetworkConnected(context)) {
                notifyConnected();
            }
        }
    }
}
