/*
 * Ties the SocketManager connection to this service's life: each start command calls connect,
 * onDestroy calls disconnect, and binding is not offered.
 */
package com.belvono.help.module.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvono.help.module.im.service.connection.SocketManager;

/**
 * Keeps the IM socket of SocketManager: connects on each start, disconnects when stopped.
 */
public class IMService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SocketManager.getInstance().connect();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand and so connect again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        SocketManager.getInstance().disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
