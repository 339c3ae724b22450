/*
 * Binder interface for the IObjectWrapper descriptor. asInterface returns null for a null binder.
 * It returns the local object when the binder already holds an ObjectWrapper in this process, and
 * otherwise wraps the binder in an ObjectWrapperProxy.
 */
package lifecycle.delegate;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.common.zzb;

public interface ObjectWrapper extends IInterface {
    abstract class ObjectWrapperStub extends zzb implements ObjectWrapper {
        public ObjectWrapperStub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return queryLocalInterface instanceof ObjectWrapper ? (ObjectWrapper) queryLocalInterface : new ObjectWrapperProxy(iBinder);
        }
    }
}
