// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid <= 17): the real
// library is replaced by the FirebaseInstanceId stand-in beside this file. A started service that
// calls onTokenRefresh() for each com.google.firebase.INSTANCE_ID_EVENT intent it is given, as the
// old library did when the instance's token changed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called when the token may have changed; subclasses fetch it again.
     */
    public void onTokenRefresh() {
    }
}
