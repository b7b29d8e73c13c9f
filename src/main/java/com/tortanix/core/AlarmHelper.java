/*
 * Schedules and cancels local notifications through AlarmManager. Each alarm is a broadcast
 * PendingIntent to a receiver class, found by name in the constructor or falling back to
 * AlarmReceiver. Its intent carries the title, ticker, id, target hour and minute, and the icon
 * resources that the receiver reads back. Alarms are exact when the platform grants exact alarms
 * and inexact otherwise. unScheduleNotification clears shown notifications and cancels alarms by
 * rebuilding the same intent for every request code in the id range.
 */
package com.tortanix.core;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Map;

public class AlarmHelper
{
    /**
     * The request code for notification id n is n + 1000, e.g. id 5 uses 1005;
     * unScheduleNotification relies on the same offset.
     */
    private final int REQUEST_CODE_BASE = 1000;// 闹钟 request code 的基础偏移值

    /**
     * unScheduleNotification only reaches ids 0 to 99, which are request codes 1000 to 1099.
     */
    private final int MAX_NOTIFICATION_NUMBER = 100;// 注册通知的最大数量

    private final static String TAG = "AlarmHelper";

    private Context ctx;
    private Class<?> receiver;

    public AlarmHelper(Context context, String broadcastName)
    {
        this.ctx = context;
        this.receiver = Utils.GetClass(broadcastName);
        if(this.receiver == null)
            this.receiver = AlarmReceiver.class;
    }

    public boolean cancelAlarm(String action)
    {
        Intent intent = new Intent(ctx, receiver);
        intent.setAction(action + "");
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, Utils.getPendingIntentFlags());

        AlarmManager am = getAlarmManager();
        try {
            am.cancel(sender);
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Treats each preference key as an action string and tries to cancel it; the method returns
     * true whatever each cancel returned.
     */
    public boolean cancelAll(SharedPreferences pref)
    {
        Map<String, ?> allEntries = pref.getAll();

        for (String key : allEntries.keySet()) {
            Log.d("alarmhelper", "Canceling notification with id: " + key + " result: "+ String.valueOf(cancelAlarm(key)));
        }
        return true;
    }

    private AlarmManager getAlarmManager()
    {
        return (AlarmManager) this.ctx.getSystemService(Context.ALARM_SERVICE);
    }

    public void scheduleNotification(int id, String message, String ticker, Calendar calendar, long repeatInterval) {
        if (ctx == null) {
            Log.i(TAG, "scheduleNotification end, context is null.");
            return;
        }
        // The calendar's absolute instant is the RTC_WAKEUP trigger time. Its local hour and
        // minute are sent along so the receiver can compare them with the clock when the alarm
        // fires.
        long timeOnUTC = calendar.getTimeInMillis();
        Intent intent = new Intent(ctx, receiver);
        int cHour24H = calendar.get(Calendar.HOUR_OF_DAY);
        int cMinutes = calendar.get(Calendar.MINUTE);
        intent.setAction(AlarmReceiver.ALARM_ACTION);
        intent.putExtra(AlarmReceiver.TITLE, message);
        intent.putExtra(AlarmReceiver.TICKER_TEXT, ticker);
        // The id travels as a string; AlarmReceiver parses it back and drops the alarm if it is
        // not a number.
        intent.putExtra(AlarmReceiver.NOTIFICATION_ID, String.valueOf(id));
        intent.putExtra(AlarmReceiver.HOUR_OF_DAY, cHour24H);
        intent.putExtra(AlarmReceiver.MINUTE, cMinutes);
        intent.putExtra(AlarmReceiver.SMALL_ICON_ID, AppConfig.notifyIconRes);
        intent.putExtra(AlarmReceiver.LARGE_ICON_ID, AppConfig.appIconRes);

        PendingIntent activity = PendingIntent.getBroadcast(ctx, id + REQUEST_CODE_BASE, intent, Utils.getPendingIntentFlags());
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        if (hasScheduleExactAlarmsPermission(am)) {
            // A repeatInterval of 0 means a one-shot alarm that may fire while the device is idle;
            // any other value is the repeat period in milliseconds.
            if (repeatInterval == 0) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeOnUTC, activity);
            } else {
                am.setRepeating(AlarmManager.RTC_WAKEUP, timeOnUTC, repeatInterval, activity);
            }
        } else {
            if (repeatInterval == 0) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeOnUTC, activity);
            } else {
                am.setInexactRepeating(AlarmManager.RTC_WAKEUP, timeOnUTC, repeatInterval, activity);
            }
        }
        Log.i(TAG, "scheduleNotification end. " + timeOnUTC);
    }

    public void unScheduleNotification() {
        Log.i(TAG, "unScheduleNotification start");

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // remove all active/delivered
        notificationManager.cancelAll();

        //remove all scheduled
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, receiver);
        intent.setAction(AlarmReceiver.ALARM_ACTION);
        PendingIntent pendingIntent;
        // PendingIntents are matched by request code and by the intent's action and component,
        // with extras ignored. Rebuilding the intent with ALARM_ACTION is therefore enough to find
        // each scheduled alarm.
        for (int id = 0; id < MAX_NOTIFICATION_NUMBER; id++) {
            pendingIntent = PendingIntent.getBroadcast(ctx, id + REQUEST_CODE_BASE, intent, Utils.getPendingIntentFlags());
            if(pendingIntent != null)
                am.cancel(pendingIntent);
        }

        Log.i(TAG, "unScheduleNotification end.");
    }

    private boolean hasScheduleExactAlarmsPermission(AlarmManager am) {
        boolean canScheduleExactAlarms = true;
        // Before Android 12 (API 31) exact alarms need no special access, so the check only runs
        // from S upwards.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            canScheduleExactAlarms = am.canScheduleExactAlarms();
        }
        return canScheduleExactAlarms;
    }
}
