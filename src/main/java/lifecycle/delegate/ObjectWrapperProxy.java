package lifecycle.delegate;

import android.os.IBinder;

import binder.ProxyBase;

/**
 * Wraps a binder that has no local object, under the same descriptor as the stub.
 */
public final class ObjectWrapperProxy extends ProxyBase implements ObjectWrapper {
    public ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
