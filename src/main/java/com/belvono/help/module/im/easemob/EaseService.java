package com.belvono.help.module.im.easemob;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by TestActivity's connect button. The chat client connects on its own (EMClient login),
 * so the service holds no work of its own.
 */
public class EaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
