/*
 * Keeps itself in the foreground with a silent, minimal notification whose subtext reports the
 * last saved sol counts and Earth date. Each start command rereads "marslinkData", rebuilds the
 * notification on the "default" channel, promotes the service with notification id 7 and asks to
 * be restarted if killed. Binding is not offered.
 */
package io.github.priratec.marslink;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class alarmPersistorService extends Service {
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        Integer lastSol, lastM20Sol;
        String lastEarthDate;
        //register preferences once to get the values
        SharedPreferences marsLinkPreferences = getSharedPreferences("marslinkData", MODE_PRIVATE);
        //and get what i need
        lastSol = marsLinkPreferences.getInt("lastSolSaved", 0);
        // A default of 0 means nothing was saved; the subtext logic below treats 0 as missing for
        // either count.
        lastM20Sol = marsLinkPreferences.getInt("lastM20SolSaved", 0);
        lastEarthDate = marsLinkPreferences.getString("lastEarthDateSaved", "");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) { //notification channels for API26 and up
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // IMPORTANCE_MIN keeps the notification collapsed and quiet; creating an existing
            // channel id again each start is harmless, but a changed importance here would not
            // reach devices that already have the channel.
            NotificationChannel channel = new NotificationChannel("default", "MarsLink Service", NotificationManager.IMPORTANCE_MIN);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder persistorNotification = new NotificationCompat.Builder(this,"default")
                .setSmallIcon(R.drawable.ic_notification);

        // Before API 26 the notification's own priority decides how it is shown; from 26 the
        // channel importance does.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            persistorNotification.setPriority(NotificationCompat.PRIORITY_MIN);
        }

        // A lastSol of exactly 1 shows only "Active" instead of numbers.
        if(lastSol==1){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                persistorNotification.setSubText("Active");
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // For example lastSol 0 and lastM20Sol 150 give "Sol: 150 M20 - Earth Date: …",
                // lastSol 3000 and lastM20Sol 0 give the MSL form, and both non-zero give "Sol:
                // 3000 MSL / 150 M20 - …"; both 0 falls into the M20 form as "Sol: 0 M20".
                if (lastSol == 0 || lastM20Sol == 0) {
                    if (lastSol == 0) {
                        persistorNotification.setSubText("Sol: " + lastM20Sol + " M20 - Earth Date: " + lastEarthDate);
                    } else {
                        persistorNotification.setSubText("Sol: " + lastSol + " MSL - Earth Date: " + lastEarthDate);
                    }
                } else {
                    persistorNotification.setSubText("Sol: " + lastSol + " MSL / " + lastM20Sol + " M20 - Earth Date: " + lastEarthDate);
                }
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            persistorNotification.setShowWhen(false);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            persistorNotification.setColor(0xFF01579B);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // VISIBILITY_SECRET hides the notification on a secure lock screen.
            persistorNotification.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        }

        persistorNotification.setSound(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // startForeground rejects id 0, hence 7; below API 16 the service is never promoted
            // and runs as a plain started service.
            startForeground(7, persistorNotification.build());
        }

        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
