/*
 * Defines a binder interface of ten calls, named for themes, icon packs, reset, an enabled flag
 * and a callback, usable across processes. The nested stub is the service end: onTransact decodes
 * each transaction code and calls the matching abstract method. The nested proxy is the client
 * end, turning each method call into a parcel sent with that code. asInterface chooses between
 * them, and both ends use the same descriptor string, which must match for enforceInterface to
 * pass.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface LauncherService extends IInterface {
    /**
     * Server side: a local service extends this and implements the interface methods, and incoming
     * transactions are decoded in onTransact.
     */
    abstract class LauncherServiceStub extends Binder implements LauncherService {
        /**
         * Codes shared by proxy and stub; the proxy sends them and onTransact switches on them, so
         * both sides must agree and renumbering breaks callers built with other numbers. Numbering
         * starts at 1, the value of FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_APPLY_THEME = 1;
        static final int TRANSACTION_GET_CURRENT_THEME = 2;
        static final int TRANSACTION_SET_ICON_PACK = 3;
        static final int TRANSACTION_GET_ICON_PACK = 4;
        static final int TRANSACTION_GET_NEW_THEMES = 5;
        static final int TRANSACTION_GET_INSTALLED_APK_THEMES = 6;
        static final int TRANSACTION_RESET = 7;
        static final int TRANSACTION_GET_DEFAULT_THEME = 8;
        static final int TRANSACTION_IS_ENABLED = 9;
        static final int TRANSACTION_SET_CALLBACK = 10;

        public LauncherServiceStub() {
            // Registers this object under the descriptor so queryLocalInterface with the same
            // string returns it, which is what lets asInterface skip the proxy in-process.
            attachInterface(this, "app.wd.launcher.ILauncherService");
        }

        /**
         * A null binder gives null; a binder from this process carrying this interface is returned
         * as is, so calls are direct Java calls; any other binder is wrapped in a proxy that
         * marshals each call.
         */
        public static LauncherService asInterface(IBinder binder) {
            LauncherService result;

            if (binder == null) {
                result = null;
            } else {
                IInterface intf = binder.queryLocalInterface("app.wd.launcher.ILauncherService");
                if (intf != null && intf instanceof LauncherService) {
                    result = (LauncherService)intf;
                } else {
                    result = new LauncherServiceProxy(binder);
                }
            }

            return result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            switch (code) {
                case TRANSACTION_APPLY_THEME: {
                    // enforceInterface throws SecurityException when the token names another
                    // interface, so mismatched parcels never reach the implementation.
                    data.enforceInterface("app.wd.launcher.ILauncherService");
                    String themeId = data.readString();
                    applyTheme(themeId);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_GET_CURRENT_THEME: {
                    data.enforceInterface("app.wd.launcher.ILauncherService");
                    String result2 = getCurrentTheme();
                    reply.writeNoException();
                    // Written after the marker; the proxy reads it with readString in the same
                    // order.
                    reply.writeString(result2);
                    break;
                }
                case TRANSACTION_SET_ICON_PACK: {
                    data.enforceInterface("app.wd.launcher.ILauncherService");
                    // Key first, then icon pack, as the proxy writes them.
                    String key = data.readString();
                    String iconPack = data.readString();
                    setIconPack(key, iconPack);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_GET_ICON_PACK: {
                    data.enforceInterface("app.wd.launcher.ILauncherService");
                    String result2 = getIconPack();
                    reply.writeNoException();
                    reply.writeString(result2);
                    break;
                }
                case TRANSACTION_GET_NEW_THEMES: {
                    data.enforceInterface("app.wd.launcher.ILauncherService");
                    List<String> result2 = getNewThemes();
                    reply.writeNoException();
                    // A list travels as a length followed by its strings; the proxy rebuilds it
                    // with createStringArrayList.
                    reply.writeStringList(result2);
                    break;
                }
                case TRANSACTION_GET_INSTALLED_APK_THEMES: {
                    data.enforceInterface("app.wd.launcher.ILauncherService");
                    List<String> result2 = getInstalledApkThemes();
                    reply.writeNoException();
                    reply.writeStringList(result2);
                    break;
                }
                case TRANSACTION_RESET: {
                    data.enforceInterface("app.wd.launcher.ILauncherService");
                    reset();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_GET_DEFAULT_THEME: {
                    data.enforceInterface("app.wd.launcher.ILauncherService");
                    String result2 = getDefaultTheme();
                    reply.writeNoException();
                    reply.writeString(result2);
                    break;
                }
                case TRANSACTION_IS_ENABLED: {
                    data.enforceInterface("app.wd.launcher.ILauncherService");
                    boolean result2 = isEnabled();
                    reply.writeNoException();
                    // Booleans travel as 1 or 0; the proxy treats any nonzero int as true.
                    reply.writeInt(result2 ? 1 : 0);
                    break;
                }
                case TRANSACTION_SET_CALLBACK: {
                    data.enforceInterface("app.wd.launcher.ILauncherService");
                    // The callback arrives as a binder reference the service can later call back
                    // through; it is null if the caller sent null.
                    IBinder cb = data.readStrongBinder();
                    setCallback(cb);
                    reply.writeNoException();
                    break;
                }
                // Answers descriptor queries without checking a token, since such callers do not
                // send one.
                case INTERFACE_TRANSACTION:
                    reply.writeString("app.wd.launcher.ILauncherService");
                    break;
                default:
                    // Codes outside this interface go to Binder's default handling, which decides
                    // the return value.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            // true tells the binder layer the code was handled.
            return result;
        }

        /**
         * Client side for a binder in another process: each method packs the token and arguments,
         * makes a blocking transact call and unpacks the reply.
         */
        static class LauncherServiceProxy implements LauncherService {
            private IBinder binder;

            LauncherServiceProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void applyTheme(String themeId) throws RemoteException {
                // Both parcels come from a pool; the finally block returns them even when transact
                // or readException throws, which is why results are read inside the try.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("app.wd.launcher.ILauncherService");
                    data.writeString(themeId);
                    // Flags 0 makes the call synchronous: the thread blocks until the remote
                    // onTransact has written the reply.
                    binder.transact(TRANSACTION_APPLY_THEME, data, reply, 0);
                    // Rethrows any exception the remote side recorded in the reply; on success it
                    // only skips the marker so the result read comes next.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentTheme() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("app.wd.launcher.ILauncherService");
                    binder.transact(TRANSACTION_GET_CURRENT_THEME, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setIconPack(String key, String iconPack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("app.wd.launcher.ILauncherService");
                    data.writeString(key);
                    data.writeString(iconPack);
                    // Argument order here must match the reads in onTransact.
                    binder.transact(TRANSACTION_SET_ICON_PACK, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getIconPack() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("app.wd.launcher.ILauncherService");
                    binder.transact(TRANSACTION_GET_ICON_PACK, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getNewThemes() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("app.wd.launcher.ILauncherService");
                    binder.transact(TRANSACTION_GET_NEW_THEMES, data, reply, 0);
                    reply.readException();
                    // Returns a new list, or null when the service wrote a null list.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getInstalledApkThemes() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("app.wd.launcher.ILauncherService");
                    binder.transact(TRANSACTION_GET_INSTALLED_APK_THEMES, data, reply, 0);
                    reply.readException();
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("app.wd.launcher.ILauncherService");
                    binder.transact(TRANSACTION_RESET, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getDefaultTheme() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("app.wd.launcher.ILauncherService");
                    binder.transact(TRANSACTION_GET_DEFAULT_THEME, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("app.wd.launcher.ILauncherService");
                    binder.transact(TRANSACTION_IS_ENABLED, data, reply, 0);
                    reply.readException();
                    // Decodes the 1-or-0 int written by onTransact.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCallback(IBinder cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("app.wd.launcher.ILauncherService");
                    // Passes the callback as a live binder reference rather than a copy, so the
                    // service can invoke it in this process.
                    data.writeStrongBinder(cb);
                    binder.transact(TRANSACTION_SET_CALLBACK, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every method can throw RemoteException because through the proxy it is a cross-process call
     * that fails when the connection to the service breaks.
     */
    void applyTheme(String themeId) throws RemoteException;
    String getCurrentTheme() throws RemoteException;
    void setIconPack(String key, String iconPack) throws RemoteException;
    String getIconPack() throws RemoteException;
    List<String> getNewThemes() throws RemoteException;
    List<String> getInstalledApkThemes() throws RemoteException;
    void reset() throws RemoteException;
    String getDefaultTheme() throws RemoteException;
    boolean isEnabled() throws RemoteException;
    void setCallback(IBinder callback) throws RemoteException;
}
