// Stands in for the OpenVPN engine's AIDL service interface (local binder only).
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {
    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; generated AIDL code would wrap it in a proxy.
         */
        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
