package ixdebex.icetea09.com.jwcardfirebase.service_notify;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service InitActivity starts. It posts nothing of its own and binds to no one.
 */
public class NotifyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
