package app.wd.launcher.theme.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

import unnamed.LauncherService;

public class ServiceConnector {
    private static final String TAG = "ServiceConnector";
    private static final boolean DEBUG = false;
    private static ServiceConnector sSelf;
    private LauncherService mServiceProxy = null;
    private boolean mBound = false;
    private Context mCt;
    private final Object mLock = new Object();

    /**
     * Provides call back after binding Service Success.
     */
    public interface BindCallback {
        void onBindSuccess(); // Notify receivers after bind success.
    }

    ArrayList<BindCallback> mBindCallBacks;

    private ServiceConnector(Context ctx) {
        // The application context lets the singleton live past any activity that first asked for
        // it.
        mCt = ctx.getApplicationContext();
        mBindCallBacks = new ArrayList<ServiceConnector.BindCallback>();
    }

    /**
     * Add a callback that notifies service binding status.
     * @param cb A BindCallback reference.
     */
    private void addBindCallback(BindCallback cb) {
        synchronized (mLock) {
            if (!mBindCallBacks.contains(cb)) {
                mBindCallBacks.add(cb);
            }
        }
    }

    /**
     * Remove service binding callback.
     * @param cb A BindCallback reference.
     */
    public void removeBindCallback(BindCallback cb) {
        synchronized (mLock) {
            mBindCallBacks.remove(cb);
        }
    }

    private void notifyListener() {
        synchronized (mLock) {
            // Callbacks stay registered after success, so every stored callback is notified again
            // on each reconnection. They run under mLock on the thread that delivers the
            // connection.
            for (BindCallback cb : mBindCallBacks) {
                cb.onBindSuccess();
            }
        }
    }

    /**
     * Singleton.
     * @param ctx Context
     * @return A reference.
     */
    public static synchronized ServiceConnector getIns(Context ctx) {
        if (sSelf == null) {
            sSelf = new ServiceConnector(ctx);
        }
        return sSelf;
    }

    /**
     * Bind the user theme service. Connections are all notified through callback.
     * @param cb A BindCallback reference.
     */
    public void bind(BindCallback cb) {
        // Every call made while unbound starts another bindService on the same connection. The
        // callback is stored only once.
        if (mServiceProxy == null) {
            if (cb != null) {
                addBindCallback(cb);
            }
            Intent executor = new Intent("app.wd.launcher.remote_service");
            executor.setPackage("app.wd.launcher");
            mBound = true;
            mCt.bindService(executor, mService, Context.BIND_AUTO_CREATE);
        } else {
            if (cb != null) {
                cb.onBindSuccess();
            }
        }

    }

    private ServiceConnection mService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes the next bind() bind again instead of reporting success.
            mServiceProxy = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServiceProxy = LauncherService.LauncherServiceStub.asInterface(service);
            notifyListener();
        }
    };

    /**
     * Disconnect user-theme service.
     */
    public void unbind() {
        // Unbinding is skipped while no binding is pending or held, and a failure from
        // unbindService is ignored.
        if (mBound) {
            mBound = false;
            try {
                mCt.unbindService(mService);
            } catch (Exception e) {
            }
        }
        mServiceProxy = null;

    }

    /**
     * Return the service reference.
     * @return A LauncherService instance.
     */
    public LauncherService getService() {
        return mServiceProxy;
    }

}
