/*
 * Starts alarmPersistorService when broadcast to: with startForegroundService on Android 8.0 and
 * up, where background apps may not call startService, and with startService below that; any
 * exception from either call is swallowed.
 */
package io.github.priratec.marslink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceStarterClass extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.startForegroundService(new Intent(context, alarmPersistorService.class));
            }
            catch(Exception e){
            }
        }
        else {
            try {
                context.startService(new Intent(context, alarmPersistorService.class));
            }
            catch(Exception e){
            }
        }
    }
}
