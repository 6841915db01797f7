package unnamed;

/**
 * Binder interface through which the widget service reports that a package's widget changed, with
 * an enabled flag and a reload flag. It follows the same Stub and Proxy pattern as the service
 * interface, but it has a single transaction. The client implements Stub and passes it to
 * registerCallback. A call through Proxy blocks until the receiver's onWidgetUpdated returns.
 */
public interface IDiyWidgetUpdateCallback extends android.os.IInterface {
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IDiyWidgetUpdateCallback {
    /**
     * Token written first in every call; it must match on both sides.
     */
    private static final String DESCRIPTOR = "app.wd.launcher.widgetdiy.IDiyWidgetUpdateCallback";

    /** Construct the stub at attach it to the interface. */
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /** Cast an IBinder object into an app.wd.launcher.widgetdiy.IDiyWidgetUpdateCallback interface, generating a proxy if needed. */
    public static IDiyWidgetUpdateCallback asInterface(android.os.IBinder binder) {
      // A null binder gives null, a same-process binder gives the local object, and anything else
      // is wrapped in a Proxy.
      if ((binder == null)) {
        return null;
      }
      android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IDiyWidgetUpdateCallback))) {
        return ((IDiyWidgetUpdateCallback) iin);
      }
      return new Proxy(binder);
    }

    @Override
    public android.os.IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        // Arguments are read in the order the proxy writes them: package name, then enabled, then
        // reload. Swapping either side breaks the mapping.
        case TRANSACTION_onWidgetUpdated: {
          data.enforceInterface(DESCRIPTOR);
          String _arg0;
          _arg0 = data.readString();
          boolean _arg1;
          _arg1 = (0 != data.readInt());
          boolean _arg2;
          _arg2 = (0 != data.readInt());
          this.onWidgetUpdated(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    static class Proxy implements IDiyWidgetUpdateCallback {
      private android.os.IBinder remote;

      Proxy(android.os.IBinder remote) {
        this.remote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        return remote;
      }

      @Override
      public void onWidgetUpdated(String packageName, boolean enabled, boolean reload) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          // Booleans are encoded as 1 or 0, and the stub treats any non-zero value as true.
          _data.writeInt(((enabled) ? (1) : (0)));
          _data.writeInt(((reload) ? (1) : (0)));
          remote.transact(Stub.TRANSACTION_onWidgetUpdated, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }

    /**
     * The only method, so it takes the first call code.
     */
    static final int TRANSACTION_onWidgetUpdated = (FIRST_CALL_TRANSACTION + 0);
  }

  public void onWidgetUpdated(String packageName, boolean enabled, boolean reload) throws android.os.RemoteException;
}
