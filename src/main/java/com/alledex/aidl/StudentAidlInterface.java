/*
 * Defines a three-call Binder contract (count, ready flag, stop) and the marshalling for both ends
 * of it. A service subclasses Stub and implements the three methods, and onTransact unpacks each
 * incoming call by its code, runs the method and writes the reply. A client passes its IBinder to
 * asInterface, which returns either the same-process object or a Proxy that packs each call into a
 * Parcel and sends it with transact. Stub and Proxy must agree on the descriptor, the transaction
 * codes and the reply layout, or calls are rejected or misread.
 */
package com.alledex.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StudentAidlInterface extends IInterface {

    int getCount()
            throws RemoteException;

    boolean isReady()
            throws RemoteException;

    void stop()
            throws RemoteException;

    //---------------------------------------------------------------------------------------------
    public abstract class Stub extends Binder implements StudentAidlInterface {

        /**
         * Interface token that every Proxy call writes and that enforceInterface checks in
         * onTransact. The service's Stub must use the same string, or the check throws a
         * SecurityException.
         */
        private static final String DESCRIPTOR
                = "com.alledex.uclassclientloginetoosforhuawei.IStudentAidlInterface";

        /**
         * Transaction codes shared by Stub and Proxy, starting at 1 (FIRST_CALL_TRANSACTION).
         * Changing a code on only one side routes calls to the wrong method or to the Binder
         * default.
         */
        static final int TRANSACTION_getCount = 1;

        static final int TRANSACTION_isReady = 2;

        static final int TRANSACTION_stop = 3;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // finds it when client and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static StudentAidlInterface asInterface(IBinder iBinder) {
            StudentAidlInterface studentAidlInterface;

            if (iBinder == null) {
                studentAidlInterface = null;
            } else {
                // Non-null only for a binder in this process. A remote binder gives null here and
                // is wrapped in a Proxy.
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                if ((iInterface != null) && (iInterface instanceof StudentAidlInterface)) {
                    studentAidlInterface = (StudentAidlInterface) iInterface;
                } else {
                    studentAidlInterface = new Proxy(iBinder);
                }
            }

            return studentAidlInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework query for the interface name; it is answered without enforceInterface
                // because the caller sends no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int count = getCount();
                    // The reply holds the no-exception marker first and then the result, which is
                    // the order Proxy.getCount reads them in.
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                }

                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isReady();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 or 0, and the proxy treats any non-zero value
                    // as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                }
            }

            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements StudentAidlInterface {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public int getCount() throws RemoteException {
                int count;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getCount, data, reply, 0);
                    // Rethrows an exception the service reported in the reply, before the result
                    // is read.
                    reply.readException();
                    count = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return count;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isReady, data, reply, 0);
                    reply.readException();
                    result = (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
