/*
 * Wraps a binder with no local ObjectWrapper under the IObjectWrapper descriptor; asInterface
 * creates it.
 */
package lifecycle.delegate;

import android.os.IBinder;

import com.google.android.gms.internal.common.zza;

public final class ObjectWrapperProxy extends zza implements ObjectWrapper {
    public ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
