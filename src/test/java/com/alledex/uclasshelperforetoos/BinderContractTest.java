/*
 * Checks both AIDL contracts across a simulated process boundary. Each service binder is wrapped
 * so that asInterface finds no local interface and must return a proxy, which marshals every call
 * into parcels. The first test follows the helper service's running flag through create, start and
 * destroy. The second drives the peer student interface.
 */
package com.alledex.uclasshelperforetoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.alledex.aidl.StudentAidlInterface;
import com.alledex.aidl.StudentServiceStandIn;
import com.alledex.uclasshelperforetoos.service.UClassHelperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BinderContractTest {
    /** A binder from another process: no local interface, every call goes through transact. */
    private static IBinder remote(final IBinder service) {
        // A plain Binder has no attached interface, so queryLocalInterface returns null and
        // asInterface builds a Proxy. onTransact then forwards the raw parcels, interface token
        // included, to the real stub.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void helperServiceAnswersIsRunningThroughTheProxy() throws RemoteException {
        ServiceController<UClassHelperService> controller = Robolectric.buildService(UClassHelperService.class).create();
        HelperAidlInterface helper = HelperAidlInterface.Stub.asInterface(
                remote(controller.get().onBind(new Intent())));

        // The service is created but not started, so the flag is still false.
        assertFalse(helper.isRunning());
        // startCommand runs onStartCommand, which sets the flag.
        controller.startCommand(0, 1);
        assertTrue(helper.isRunning());
        controller.destroy();
        assertFalse(helper.isRunning());
    }

    @Test
    public void peerContractCarriesEachCallToTheService() throws RemoteException {
        // This object holds count 3 and starts ready.
        StudentAidlInterface student = StudentAidlInterface.Stub.asInterface(remote(new StudentServiceStandIn(3)));

        assertEquals(3, student.getCount());
        assertTrue(student.isReady());
        student.stop();
        assertFalse(student.isReady());
    }
}
