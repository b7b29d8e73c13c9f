/*
 * Posts a local notification when a scheduled alarm broadcast arrives: onReceive reads the title,
 * ticker text, id and scheduled hour and minute from the intent extras and checks them against the
 * current clock. It then makes sure the notification channel exists and hands off to
 * NotificationLocalMessage. That static method copies the app's launch intent, adds the id,
 * timestamps, title and text, wraps it in a PendingIntent keyed by the id, and posts the
 * notification under that same id. getBitmapFromAsset supplies the large icon, while isPad, isMiUi
 * and getSystemProperty are standalone static queries.
 */
package com.tortanix.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyAlarmReceiver extends AlarmReceiver {
  public static final String TAG = "AlarmReceiver";
  public static final String ALARM_ACTION = "AlarmAction";
  /**
   * Keys read from the alarm intent's extras in onReceive: NOTIFICATION_ID must hold a decimal
   * string, and HOUR_OF_DAY and MINUTE are read as ints.
   */
  public static final String TICKER_TEXT = "ALARM_TICKER";
  public static final String TITLE = "ALARM_TITLE";
  public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
  public static final String MINUTE = "MINUTES";
  public static final String HOUR_OF_DAY = "HOUR_OF_DAY";

  // extra notification id
  public static final String EXTRA_NOTIFICATION_ID = "extra_tid";
  // 推送时间
  public static final String EXTRA_NOTIFICATION_TIME = "extra_notificationTime";
  // 点击通知拉起时间
  public static final String EXTRA_NOTIFICATION_LAUNCH_TIME = "extra_launchTime";
  /**
   * Title and body text are copied under these keys into the launch intent, so they travel with a
   * tap on the notification.
   */
  public static final String EXTRA_NOTIFICATION_TITLE = "extra_title";
  public static final String EXTRA_NOTIFICATION_CONTEXT = "extra_context";

  /**
   * Used both when creating the channel and when building each notification; on Android O and
   * later the two must match, or the notification has no channel to post to.
   */
  public static final String CHANNEL_ID = "Deco_LocalNotification";

  @Override
  public IBinder peekService(Context context, Intent intent) {
    return super.peekService(context, intent);
  }

  /**
   * Returns without posting anything when the extras are missing, when the id is absent or when
   * the id is not an integer.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(TAG, "onReceive invoked!");

    Bundle bundle = intent.getExtras();
    if (bundle == null) {
      return;
    }

    String title = bundle.getString(TITLE);
    String tickerText = bundle.getString(TICKER_TEXT);
    String tid = bundle.getString(NOTIFICATION_ID);
    if (tid == null) {
      return;
    }

    int id;
    try {
      // For example "42" becomes 42 and is later used both as the notification id and as the
      // PendingIntent request code; "abc" throws, is logged and ends the call.
      id = Integer.parseInt(tid);
    } catch (NumberFormatException e) {
      Log.d(TAG, "the notification id (\"" + tid + "\") is in wrong format.");
      return;
    }

    Calendar calendar = Calendar.getInstance();

    // Bundle.getInt yields 0 for a missing key, so an alarm without these extras is compared as if
    // it were scheduled for 0:00.
    int hour = bundle.getInt(HOUR_OF_DAY);
    int minute = bundle.getInt(MINUTE);
    int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
    int nowMinute = calendar.get(Calendar.MINUTE);

    if (nowHour != hour && nowMinute != minute) {
      Log.d(TAG, "ignoring alarm since it is due\uff1a" + String.format(" %d  %d %d  %d", nowHour, hour, nowMinute, minute));
      return;
    }

    // The channel has to exist before posting on Android O and later, so it is created first.
    createNotificationChannel(context, intent);
    // The ticker extra becomes the notification body, ticker and expanded text; silent is false
    // here, so the default sound plays.
    NotificationLocalMessage(context, id, title, tickerText, false);
  }

  /**
   * Returns null when the asset cannot be opened or BitmapFactory cannot decode it; the stream is
   * closed in finally either way.
   */
  public static Bitmap getBitmapFromAsset(Context context, String strName) {
    AssetManager assetManager = context.getAssets();

    InputStream istr = null;
    Bitmap bitmap = null;
    try {
      Log.e(TAG, "reading bitmap: " + strName);

      istr = assetManager.open(strName);
      bitmap = BitmapFactory.decodeStream(istr);
    } catch (IOException e) {
      Log.e(TAG, "read bitmap exception: ", e);
    } finally {
      if (istr != null) {
        try {
          istr.close();
        } catch (IOException e) {
          Log.e(TAG, "close file: ", e);
        }
      }
    }

    return bitmap;
  }

  /**
   * Posting again with a tid that is already showing replaces that notification instead of adding
   * a second one.
   */
  public static void NotificationLocalMessage(
      Context context, int tid, String title, String content, boolean silent) {
    // 设置下次启动跳转activity
    Intent notificationIntent =
        context
            .getPackageManager()
            .getLaunchIntentForPackage(context.getPackageName());
    // The launcher intent is copied so the extras below are added to a fresh intent.
    Intent intent = new Intent(notificationIntent);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    // With CLEAR_TOP and SINGLE_TOP, a launcher activity already at the top of its task receives
    // the intent through onNewIntent instead of being recreated, and any activities above it are
    // finished.
    int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
    intent.addFlags(flags);
    // Formatted in the device's default time zone as a 24-hour year-month-day hour:minute:second
    // stamp.
    String pushTime =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    if (pushTime == null) {
      pushTime = "";
    }
    Log.e(TAG,  String.format("NotificationLocalMessage: %s %s", title, content));
    intent.putExtra(EXTRA_NOTIFICATION_ID, String.valueOf(tid));
    intent.putExtra(EXTRA_NOTIFICATION_TIME, pushTime);
    // Launch time is filled with the same posting time as the push time.
    intent.putExtra(EXTRA_NOTIFICATION_LAUNCH_TIME, pushTime);
    // Stored as the string "true", not as a boolean extra.
    intent.putExtra("extra_isLaunchFromThis", "true");
    intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
    intent.putExtra(EXTRA_NOTIFICATION_CONTEXT, content);
    // The notification id is the request code, so each notification keeps its own PendingIntent
    // and a tap carries that notification's extras.
    PendingIntent contentIntent =
        PendingIntent.getActivity(context, tid, intent, Utils.getPendingIntentFlags());

    // May be null when the asset is missing or undecodable, and then no large icon is shown.
    Bitmap smallIcon = getBitmapFromAsset(context, "notification/notification_icon_game.png");

    NotificationCompat.Builder nb = new NotificationCompat.Builder(context, CHANNEL_ID);
    nb.setSmallIcon(R.drawable.noti_icon);
    nb.setDefaults(Notification.DEFAULT_SOUND);
    nb.setContentIntent(contentIntent);
    nb.setAutoCancel(true);
    nb.setLargeIcon(smallIcon);
    nb.setShowWhen(false);
    // Priority only matters before Android O; from O on the channel's importance decides how the
    // notification is shown.
    nb.setPriority(Notification.PRIORITY_MAX);

    nb.setTicker(content);
    nb.setContentTitle(title);

    nb.setContentText(content);

    // The big-text style lets the expanded notification show the whole content instead of a single
    // truncated line.
    NotificationCompat.BigTextStyle v4BigTextStyle = new NotificationCompat.BigTextStyle();
    v4BigTextStyle.bigText(content);
    nb.setStyle(v4BigTextStyle);

    // A silent call clears the sound default set above and alerts only the first time an id is
    // posted.
    if (silent) {
      nb.setDefaults(0);
      nb.setOnlyAlertOnce(true);
    }

    Notification notification = nb.build();
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.notify(tid, notification);
    Log.i(TAG,  String.format("NotificationLocalMessage: title:%s text:%s localtime:%s", title, content, pushTime));
  }

  /**
   * Compares the screen-size bits of screenLayout: SMALL is 1, NORMAL is 2, LARGE is 3 and XLARGE
   * is 4, so LARGE and XLARGE screens count as true.
   */
  public static boolean isPad(Context context) {
    return (context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /**
   * TextUtils.isEmpty treats null as empty, so a failed property lookup also gives false.
   */
  public static boolean isMiUi() {
    String showName = getSystemProperty("ro.miui.ui.version.name");
    return !TextUtils.isEmpty(showName);
  }

  /**
   * Runs getprop as a child process and returns only its first output line, or null when the
   * command cannot be run or read.
   */
  public static String getSystemProperty(final String property) {
    BufferedReader input = null;
    Process p = null;
    try {
      p = Runtime.getRuntime().exec("getprop " + property);
      input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);

      final String line = input.readLine();
      input.close();
      return line;
    } catch (final IOException ex) {
      return null;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // Ends the child and closes its other streams.
      if (p != null) {
        p.destroy();
      }
    }
  }

  /**
   * Does nothing below Android O. An existing channel is left as it is, so its name, description
   * and importance come from the string resources only when it is first created.
   */
  private void createNotificationChannel(Context context, Intent intent) {
    int sdk = Build.VERSION.SDK_INT;
    if (sdk >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      String id = CHANNEL_ID;
      NotificationChannel channel = notificationManager.getNotificationChannel(id);
      if (channel == null) {
        String description = context.getString(R.string.channel_description);
        String name = context.getString(R.string.channel_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        notificationManager.createNotificationChannel(channel);
      }
    }
  }
}
