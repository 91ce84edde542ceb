/*
 * Schedules, cancels and checks a repeating wake-up alarm that broadcasts to
 * AlarmBroadcastReceiver. All three methods build a PendingIntent from the same request code and
 * receiver intent, so cancel and check act on the one that setAlarm registered.
 */
package com.ralsadex.pustaka;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.pustaka.broadcast.AlarmBroadcastReceiver;
import com.ralsadex.pustaka.utils.Debug;

public class AlarmFirebase {
    private static final String TAG = AlarmFirebase.class.getSimpleName();
    public static final int REQ_ALARM = 825362;

    public void setAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, REQ_ALARM, new Intent(context, AlarmBroadcastReceiver.class), 0);
        // Fires at once, then every 3 hours, waking the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3 * AlarmManager.INTERVAL_HOUR, pi);
        Debug.e(TAG, "Alarm Start");
    }

    public void cancelAlarm(Context context) {
        PendingIntent pi = PendingIntent.getBroadcast(context, REQ_ALARM, new Intent(context, AlarmBroadcastReceiver.class), 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        // Cancelling the PendingIntent itself, and not just the alarm, makes a later checkAlarm
        // return false.
        pi.cancel();
    }

    public boolean checkAlarm(Context context) {
        // With FLAG_NO_CREATE the call returns null instead of creating a PendingIntent when no
        // match exists, so true means the alarm's intent is still registered.
        return PendingIntent.getBroadcast(context, REQ_ALARM, new Intent(context, AlarmBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE) != null;
    }
}
