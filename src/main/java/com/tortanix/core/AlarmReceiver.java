/*
 * Turns an alarm broadcast from AlarmHelper into a shown notification. onReceive reads the id,
 * title, ticker, target time and icon ids from the extras. It returns early if the id is not
 * numeric, after checking the current hour and minute against the target, or if the launcher
 * activity cannot be resolved. It then builds a launch intent for that activity with tracking
 * extras and wraps it in a PendingIntent keyed by the notification id. After making sure the
 * channel exists, it posts the notification under that same id, so a later alarm with that id
 * replaces it.
 */
package com.tortanix.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zentertain.unity.tortanix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver
{
    private final String TAG = "AlarmReceiver";

    /**
     * The channel id used both by createNotificationChannel and by the builder; from Android 8 a
     * notification is only shown in an existing channel.
     */
    public static final String CHANNEL_ID = "LocalNotification";

    public static final String ALARM_ACTION = "AlarmAction";

    /**
     * These extra keys are written by AlarmHelper and read back here, so both sides must use the
     * same names.
     */
    public static final String TITLE = "ALARM_TITLE";

    public static final String TICKER_TEXT = "ALARM_TICKER";

    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    public static final String HOUR_OF_DAY = "HOUR_OF_DAY";

    public static final String MINUTE = "MINUTES";

    public static final String SMALL_ICON_ID = "SMALL_ICON_ID";

    public static final String LARGE_ICON_ID = "LARGE_ICON_ID";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(TAG, "AlarmReceiver invoked!");

        Bundle bundle = intent.getExtras();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String ntf_title = bundle.getString(TITLE);
        String ntf_ticker = bundle.getString(TICKER_TEXT);
        String ntf_id = bundle.getString(NOTIFICATION_ID);
        // Integer.valueOf(null) also throws NumberFormatException, so a missing id ends in the
        // catch block too.
        int nid = 0;
        try
        {
            nid = Integer.valueOf(ntf_id);
        }
        catch (NumberFormatException nfe)
        {
            String err_msg = "the notification id (\"" + (ntf_id == null ? "null" : ntf_id) + "\") is in wrong format.";
            Log.d(TAG, err_msg);
            return;
        }

        Calendar cCal = Calendar.getInstance();
        // getInt returns 0 for a missing key, so an intent without these extras targets 00:00.
        int targetHour24h = bundle.getInt(HOUR_OF_DAY);
        int targetMinutes = bundle.getInt(MINUTE);
        int currentHour24h = cCal.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = cCal.get(Calendar.MINUTE);

        int smallIconId = bundle.getInt(SMALL_ICON_ID);
        int largeIconId = bundle.getInt(LARGE_ICON_ID);

        if (currentHour24h != targetHour24h && currentMinutes != targetMinutes)
        {
            String format = " %d  %d %d  %d";
            Log.d(TAG, "ignoring alarm since it is due：" + String.format(format, currentHour24h, targetHour24h, currentMinutes, targetMinutes));
            return;
        }

        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage finds the activity declared as the launcher, so the
        // notification reopens whichever activity that is, not a fixed class.
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());

        String mainActivityClassName = launchIntent.getComponent().getClassName();
        if (mainActivityClassName == null)
        {
            Log.e(TAG, "main activity class name is null.");
            return;
        }

        Class mainActivityClass = null;
        try
        {
            mainActivityClass = Class.forName(mainActivityClassName);
        }
        catch (Exception e)
        {
            mainActivityClass = null;
            Log.e(TAG, "can not find the main activity class.");
        }

        if(mainActivityClass == null)
        {
            Log.e(TAG, "main activity class is null.");
            return;
        }

        Intent notificationIntent = new Intent(context, mainActivityClass);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // With SINGLE_TOP and CLEAR_TOP, an existing instance is brought forward instead of a new
        // one being stacked, and it receives the intent through onNewIntent.
        int flag = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        notificationIntent.addFlags(flag);
        String tid = ntf_id != null ? ntf_id : "";
        // Formatted as yyyy-MM-dd HH:mm:ss in the default time zone; the notification time and
        // launch time extras carry the same string.
        String notificationTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        notificationTime = notificationTime != null ? notificationTime : "";
        notificationIntent.putExtra("extra_tid", tid);
        notificationIntent.putExtra("extra_notificationTime", notificationTime);
        notificationIntent.putExtra("extra_launchTime", notificationTime);
        notificationIntent.putExtra("extra_isLaunchFromThis", "true");

        // The notification id is the request code, so each notification keeps its own
        // PendingIntent and a tap carries that notification's extras.
        PendingIntent pi = PendingIntent.getActivity(context, nid, notificationIntent, Utils.getPendingIntentFlags());

        // Creating a channel whose id already exists keeps that channel and only updates its name
        // and description.
        createNotificationChannel(context, intent);

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), largeIconId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(smallIconId);
        builder
                .setLargeIcon(bmp)
                .setTicker(ntf_ticker)
                .setContentIntent(pi)
                .setContentTitle(ntf_title).setContentText(ntf_ticker)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true);
        // getNotification is the older name for build() and yields the same Notification.
        Notification ntf  = builder.getNotification();
        notificationManager.notify(nid, ntf);
    }
    private void createNotificationChannel(Context context, Intent intent) {
        // Channels only exist from API 26; on older versions the builder's channel id has no
        // effect.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }
        CharSequence name = context.getString(R.string.channel_name);
        String description = context.getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
}
