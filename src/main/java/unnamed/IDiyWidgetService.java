package unnamed;

/**
 * Binder contract between the launcher and the diy widget service. It covers loading a preview
 * bitmap, two package queries, and registering or unregistering an update callback. Stub runs on
 * the service side and decodes each incoming transaction by its code. Proxy runs on the client and
 * encodes calls in the same order. Each proxy call writes the interface token and arguments, waits
 * for the reply, rethrows any remote exception, and then reads the result. Both sides must share
 * the same descriptor, transaction codes and argument order.
 */
public interface IDiyWidgetService extends android.os.IInterface {
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IDiyWidgetService {
    /**
     * Written as the first item of every call and checked by enforceInterface, so a parcel meant
     * for another interface is rejected.
     */
    private static final String DESCRIPTOR = "app.wd.launcher.widgetdiy.IDiyWidgetService";

    /** Construct the stub at attach it to the interface. */
    public Stub() {
      // Registers this object under the descriptor so that queryLocalInterface can find it in the
      // same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /** Cast an IBinder object into an app.wd.launcher.widgetdiy.IDiyWidgetService interface, generating a proxy if needed. */
    public static IDiyWidgetService asInterface(android.os.IBinder binder) {
      // A null binder gives null. A binder from this process returns the local Stub directly, with
      // no parceling, and any other binder is wrapped in a Proxy.
      if ((binder == null)) {
        return null;
      }
      android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IDiyWidgetService))) {
        return ((IDiyWidgetService) iin);
      }
      return new Proxy(binder);
    }

    @Override
    public android.os.IBinder asBinder() {
      // The stub is itself the binder handed to clients.
      return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      // Codes not listed here, including unknown ones, fall through to Binder's default handling.
      switch (code) {
        case INTERFACE_TRANSACTION: {
          // Answers interface queries with the descriptor and without an interface token check.
          reply.writeString(DESCRIPTOR);
          return true;
        }
        // A present bitmap is written as 1 followed by the bitmap; null is written as 0.
        // Proxy.loadPreview reads the flag first.
        case TRANSACTION_loadPreview: {
          data.enforceInterface(DESCRIPTOR);
          String _arg0;
          _arg0 = data.readString();
          android.graphics.Bitmap _result = this.loadPreview(_arg0);
          reply.writeNoException();
          if ((_result != null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_hasPackage: {
          data.enforceInterface(DESCRIPTOR);
          String _arg0;
          _arg0 = data.readString();
          boolean _result = this.hasPackage(_arg0);
          reply.writeNoException();
          // A boolean travels as an int, 1 for true and 0 for false.
          reply.writeInt(((_result) ? (1) : (0)));
          return true;
        }
        case TRANSACTION_isWidgetAvailable: {
          data.enforceInterface(DESCRIPTOR);
          String _arg0;
          _arg0 = data.readString();
          boolean _result = this.isWidgetAvailable(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result) ? (1) : (0)));
          return true;
        }
        case TRANSACTION_registerCallback: {
          data.enforceInterface(DESCRIPTOR);
          IDiyWidgetUpdateCallback _arg0;
          // A callback from this process is unwrapped to the local object, a remote one becomes a
          // proxy, and a null binder becomes null.
          _arg0 = IDiyWidgetUpdateCallback.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback: {
          data.enforceInterface(DESCRIPTOR);
          IDiyWidgetUpdateCallback _arg0;
          _arg0 = IDiyWidgetUpdateCallback.Stub.asInterface(data.readStrongBinder());
          this.unregisterCallback(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    static class Proxy implements IDiyWidgetService {
      private android.os.IBinder remote;

      Proxy(android.os.IBinder remote) {
        this.remote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        return remote;
      }

      @Override
      public android.graphics.Bitmap loadPreview(String packageName) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.graphics.Bitmap _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          // Flag 0 makes this a two-way call that blocks until the service replies.
          remote.transact(Stub.TRANSACTION_loadPreview, _data, _reply, 0);
          // Rethrows an exception that the service wrote in place of a result.
          _reply.readException();
          if ((0 != _reply.readInt())) {
            _result = android.graphics.Bitmap.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          // Parcels are returned to the pool even when the call throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public boolean hasPackage(String packageName) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          remote.transact(Stub.TRANSACTION_hasPackage, _data, _reply, 0);
          _reply.readException();
          // Any non-zero int counts as true.
          _result = (0 != _reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public boolean isWidgetAvailable(String packageName) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          remote.transact(Stub.TRANSACTION_isWidgetAvailable, _data, _reply, 0);
          _reply.readException();
          _result = (0 != _reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public void registerCallback(IDiyWidgetUpdateCallback callback) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder, which the stub turns back into null.
          _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
          remote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void unregisterCallback(IDiyWidgetUpdateCallback callback) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
          remote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }

    /**
     * The stub dispatches on these offsets from FIRST_CALL_TRANSACTION, so reordering them on one
     * side only would route calls to the wrong method.
     */
    static final int TRANSACTION_loadPreview = (FIRST_CALL_TRANSACTION + 0);

    static final int TRANSACTION_hasPackage = (FIRST_CALL_TRANSACTION + 1);

    static final int TRANSACTION_isWidgetAvailable = (FIRST_CALL_TRANSACTION + 2);

    static final int TRANSACTION_registerCallback = (FIRST_CALL_TRANSACTION + 3);

    static final int TRANSACTION_unregisterCallback = (FIRST_CALL_TRANSACTION + 4);
  }

  /**
   * The proxy sends this value as its only argument, and the stub's result decides between a
   * bitmap and null.
   */
  public android.graphics.Bitmap loadPreview(String name) throws android.os.RemoteException;

  public boolean hasPackage(String packageName) throws android.os.RemoteException;

  public boolean isWidgetAvailable(String packageName) throws android.os.RemoteException;

  public void registerCallback(IDiyWidgetUpdateCallback callback) throws android.os.RemoteException;

  public void unregisterCallback(IDiyWidgetUpdateCallback callback) throws android.os.RemoteException;
}
