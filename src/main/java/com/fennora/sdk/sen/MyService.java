/*
 * Started service that only logs its lifecycle with the process id. It refuses binding by
 * returning null.
 */
package com.fennora.sdk.sen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;
import android.util.Log;

public class MyService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MyService", "onStartCommand: pid=" + Process.myPid());
        // START_STICKY asks the system to recreate the service after killing it, calling
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i("MyService", "onTaskRemoved: ");
    }

    @Override
    public void onDestroy() {
        Log.i("MyService", "MyService onDestroy");
        super.onDestroy();
    }
}
