/*
 * Keeps a single process-wide binding to the diy widget service in the launcher package and
 * exposes its IDiyWidgetService once it is connected. Callers ask for a connection with a ready
 * listener. Listeners are queued until onServiceConnected and are kept afterwards, so every later
 * reconnection, including the automatic rebind after a disconnect, notifies them again. Callback
 * registration calls are forwarded only while connected and do nothing otherwise.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public class DiyWidgetServiceManager {
    
    private Context appContext;
    private IDiyWidgetService service = null;
    
    private static DiyWidgetServiceManager instance;
    /**
     * Guards the listeners list, which is touched by callers of connect and by the service
     * connection callbacks.
     */
    private final Object lock = new Object();
    private ArrayList<ServiceReadyListener> listeners = new ArrayList<ServiceReadyListener>();
    
    public interface ServiceReadyListener {
        void onReady();
    }
    
    private DiyWidgetServiceManager(Context context) {
        appContext = context.getApplicationContext();
    }
    
    /**
     * Whichever context arrives first fixes the instance; contexts passed in later calls are
     * ignored.
     */
    public static synchronized DiyWidgetServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized(DiyWidgetServiceManager.class) {
                if (instance == null) {
                    instance = new DiyWidgetServiceManager(context);
                }
            }
        }
        return instance;
    }
    
    private void addListener(ServiceReadyListener l) {
        synchronized (lock) {
            // Null and duplicate listeners are skipped. The list is never cleared here.
            if (l != null && !listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }
    
    private void notifyListeners() {
        synchronized (lock) {
            for (ServiceReadyListener l : listeners) {
                if (l != null) {
                    l.onReady();
                }
            }
        }
    }
    
    /**
     * While not connected, each call queues the listener and issues another bind. Once connected,
     * the listener runs immediately on the caller's thread.
     */
    public void connect(ServiceReadyListener l) {
        if (service == null) {
            addListener(l);
            Intent intent = new Intent("app.wd.launcher.diy_widget_service");
            // The package is set on the action intent because newer Android versions reject
            // binding to a service with an implicit intent.
            intent.setPackage("app.wd.launcher");
            appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            l.onReady();
        }
    }
    
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // 当启动其Context的环境和待连接Service的进程不在同一进程中，onServiceConnected函数
            // 接收的参数IBinder service则变为BinderProxy，这个BinderProxy是和待连接Service
            // 对应的服务端Service透明的代理，客户端可以通过BinderProxy来将其要通信的内容写入特定位置，
            // 以期可以被Service的onBind执行函数所接收。
            service = IDiyWidgetService.Stub.asInterface(binder);
            notifyListeners();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the stale interface and binds again. Passing null adds no listener, so the
            // existing listeners are notified on reconnect.
            DiyWidgetServiceManager.this.service = null;
            connect(null);
        }
    };
    
    /**
     * Unbinds only while connected, and errors from unbindService are ignored. Queued listeners
     * remain registered.
     */
    public void disconnect() {
        if (service != null) {
            try {
                appContext.unbindService(connection);
            } catch (Exception ignore) {}
            service = null;
        }
    }
    
    /**
     * RemoteException is swallowed, so a failed registration is silent.
     */
    public void registerCallback(IDiyWidgetUpdateCallback callback) {
        if (service != null) {
            try {
                service.registerCallback(callback);
            } catch (RemoteException ignore) {}
        }
    }
    
    public void unregisterCallback(IDiyWidgetUpdateCallback callback) {
        if (service != null) {
            try {
                service.unregisterCallback(callback);
            } catch (RemoteException ignore) {}
        }
    }

    public IDiyWidgetService getService() {
        // Returns null until the service connects and after a disconnect.
        return service;
    }
}
