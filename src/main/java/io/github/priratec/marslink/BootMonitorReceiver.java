/*
 * Reads three on/off flags from the "marslinkData" preferences and restarts the background work
 * they enable: a half-hourly repeating alarm that broadcasts to marsLinkBackgroundChange, an
 * immediate broadcast to ServiceStarterClass that starts the persistent service, and a
 * twelve-hourly alarm that broadcasts to marsLinkApiChecker. All three PendingIntents are built
 * first, so the flags only decide which ones are handed to AlarmManager or fired.
 */
package io.github.priratec.marslink;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

public class BootMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myMicroIntent;
        PendingIntent myMicroPendingIntent;
        // Request code 0 is shared by all three PendingIntents; they stay distinct because each
        // targets a different class, and registering an alarm again with an equal PendingIntent
        // replaces the earlier alarm instead of adding a second one.
        int myMicroIntentId = 0; //request code for the background change intent
        Intent myAlarmIntent;
        PendingIntent myAlarmPendingIntent;
        int myAlarmIntentId = 0; //request code for the startService intent
        Intent myUpIntent;
        PendingIntent myUpPendingIntent;

        myMicroIntent = new Intent(context, marsLinkBackgroundChange.class); //prepare background service intent

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE stops the sender from filling in the intent, and Android 12 and up
            // refuse PendingIntents that state neither mutable nor immutable.
            myMicroPendingIntent = PendingIntent.getBroadcast(context, myMicroIntentId, myMicroIntent,PendingIntent.FLAG_IMMUTABLE);
        } else {
            myMicroPendingIntent = PendingIntent.getBroadcast(context, myMicroIntentId, myMicroIntent,PendingIntent.FLAG_IMMUTABLE);
        }

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); //prepare alarm
        myAlarmIntent = new Intent(context,
                ServiceStarterClass.class); //prepare alarm intent target

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myAlarmPendingIntent = PendingIntent.getBroadcast(context, myAlarmIntentId,
                    myAlarmIntent,PendingIntent.FLAG_IMMUTABLE);
        } else {
            myAlarmPendingIntent = PendingIntent.getBroadcast(context, myAlarmIntentId,
                    myAlarmIntent,PendingIntent.FLAG_IMMUTABLE);
        }

        myUpIntent = new Intent(context, marsLinkApiChecker.class); //prepare update check intent

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myUpPendingIntent = PendingIntent.getBroadcast(context, 0, myUpIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            myUpPendingIntent = PendingIntent.getBroadcast(context, 0, myUpIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        }

        //prepare alarm for the periodic update check
        AlarmManager upAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //register preferences to check what to start
        SharedPreferences marsPreferences = context.getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
        //check if background microservice should be started
        Boolean isBackgroundActive = marsPreferences.getBoolean("isBackgroundActive", false);
        // Every flag defaults to false, so with no saved settings nothing is scheduled or started.
        Boolean isUpdateActive = marsPreferences.getBoolean("isUpdateActive", false);
        Boolean isServiceActive = marsPreferences.getBoolean("isServiceActive", false);

        if (isBackgroundActive) { //the background service must be started
            if (alarmMgr!=null) {
                // ELAPSED_REALTIME counts from boot including sleep but does not wake the device;
                // with 60,000 ms elapsed the first fire is at 60,000 + 1,800,000 = 1,860,000 ms,
                // then every 30 minutes.
                alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR,
                        myMicroPendingIntent);
            }
        }

        if (isServiceActive) { //the persistor service must be started
            try {
                // send() delivers the broadcast at once rather than through an alarm;
                // CanceledException only arises if this PendingIntent was cancelled, and it is
                // just logged.
                myAlarmPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        if (isUpdateActive) { //update must be checked every 12 hours
            if (upAlarm!=null) { //alarm on service check
                // Same scheme as above with 43,200,000 ms (12 hours) as both first delay and
                // period.
                upAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY,
                        myUpPendingIntent);
            }

            SharedPreferences.Editor editor = marsPreferences.edit();
            // Written only when update checks are on; commit() writes synchronously, so the value
            // is stored before onReceive returns.
            editor.putString("nextUpdate", MarsHub.getFormattedDate(12));
            editor.commit();
        }
    }
}
