/*
 * Keeps an in-memory flag showing whether the service has been started, and exposes it through a
 * binder. onStartCommand sets the flag and onDestroy clears it. Binding alone leaves it false, so
 * a client that binds before any start call reads false.
 */
package com.alledex.uclasshelperforetoos.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alledex.uclasshelperforetoos.HelperAidlInterface;

/**
 * Helper service that MainActivity starts. Bound clients ask it through HelperAidlInterface
 * whether it has been started.
 */
public class UClassHelperService extends Service {
    private boolean running = false;

    /**
     * The same instance is returned for every bind, and it reads running on each call, so it
     * reflects later starts and destroys.
     */
    private final HelperAidlInterface.Stub binder = new HelperAidlInterface.Stub() {
        @Override
        public boolean isRunning() {
            return running;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // START_STICKY has the system restart the service after its process is killed, which calls
        // onStartCommand again and sets the flag.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
