/*
 * Single-call Binder contract that reports whether a helper is running, with Stub for the service
 * side and Proxy for callers. asInterface returns the local object when caller and service share a
 * process, and a Proxy otherwise. The Proxy writes the descriptor token, sends
 * TRANSACTION_isRunning and reads back the int that the Stub wrote as 1 or 0.
 */
package com.alledex.uclasshelperforetoos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HelperAidlInterface extends IInterface {

    boolean isRunning()
            throws RemoteException;

    //---------------------------------------------------------------------------------------------
    public abstract class Stub extends Binder implements HelperAidlInterface {

        /**
         * Must match in the caller's and the service's copy of this interface; 1 is the first code
         * available for user calls.
         */
        static final int TRANSACTION_isRunning = 1;
        /**
         * Token checked by enforceInterface on every isRunning call. A caller that writes another
         * string gets a SecurityException instead of a result.
         */
        private static final String DESCRIPTOR
                = "com.alledex.uclasshelperforetoos.IHelperAidlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static HelperAidlInterface asInterface(IBinder iBinder) {
            HelperAidlInterface helperAidlInterface;

            if (iBinder == null) {
                helperAidlInterface = null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                // A local object is used directly, with no Parcels; anything else, including a
                // remote binder, is wrapped in a Proxy.
                if ((iInterface != null) && (iInterface instanceof HelperAidlInterface)) {
                    helperAidlInterface = (HelperAidlInterface) iInterface;
                } else {
                    helperAidlInterface = new Proxy(iBinder);
                }
            }

            return helperAidlInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_isRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isRunning();
                    // The no-exception marker must come before the result, because Proxy.isRunning
                    // calls readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements HelperAidlInterface {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isRunning() throws RemoteException {
                // Both Parcels come from the shared pool and are returned in finally, so a
                // RemoteException from transact or readException does not keep them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isRunning, data, reply, 0);
                    reply.readException();
                    result = (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
