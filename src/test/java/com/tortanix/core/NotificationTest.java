/*
 * Robolectric tests of local notifications and the notification permission. Utils collects
 * notifications between beginScheduleNotification and endScheduleNotification and schedules one
 * AlarmManager alarm per notification for the named receiver, or AlarmReceiver when the name is
 * empty; the receiver turns a delivered alarm intent into a posted notification whose tap opens
 * the launcher. The permission helpers answer through a MyUtilsListener, and all answers go into
 * one list as RecordingListener strings, so assertions read the whole order of callbacks. Each
 * test first builds a fresh ZGameActivity and registers it with Utils, and AppProcess.end() resets
 * the process-wide state afterwards.
 */
package com.tortanix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.prirovik.deco.ZGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @org.junit.After
    public void endProcess() throws Exception {
        com.prirovik.deco.AppProcess.end();
    }
    private ZGameActivity activity;
    private NotificationManager notifications;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ZGameActivity.class).setup().get();
        Utils.setActivity(activity);
        notifications = activity.getSystemService(NotificationManager.class);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * Builds the intent a device delivers for one alarm; hour and minute come from the given time,
     * which the receiver compares with the current clock.
     */
    private Intent alarmIntent(String id, Calendar at) {
        return new Intent(activity, MyAlarmReceiver.class)
                .setAction(AlarmReceiver.ALARM_ACTION)
                .putExtra(AlarmReceiver.TITLE, "Title")
                .putExtra(AlarmReceiver.TICKER_TEXT, "Text")
                .putExtra(AlarmReceiver.NOTIFICATION_ID, id)
                .putExtra(AlarmReceiver.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY))
                .putExtra(AlarmReceiver.MINUTE, at.get(Calendar.MINUTE));
    }

    @Test
    public void scheduledNotificationsArePostedAndEachTapOpensTheLauncherWithItsOwnData() throws Exception {
        Utils.beginScheduleNotification();
        // The repeat interval is given in seconds: 86400 becomes an alarm interval of 86400 * 1000
        // ms, one day.
        Utils.addRepeatNotification(7, 0, "Garden", "Your flowers bloomed", 86400);
        Utils.addNotification(12, 0, "Pond", "The fish are hungry");
        Utils.endScheduleNotification("com.tortanix.core.MyAlarmReceiver");
        // One alarm per added notification, both aimed at the receiver class named in
        // endScheduleNotification.
        assertEquals(2, alarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            assertEquals(MyAlarmReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // The scheduled alarm at index 0 carries the repeat interval converted from seconds to
        // milliseconds.
        assertEquals(86400 * 1000L, alarms().get(0).interval);
        // Robolectric keeps the one Intent object that AlarmHelper's cancel loop hands to every
        // request code, so the alarms' saved extras alias; the receiver gets what a device delivers.
        Calendar now = Calendar.getInstance();
        // The id extra is text ("7", "12"); the receiver parses it and posts under that integer
        // id, which is why getNotification(7) finds it below.
        new MyAlarmReceiver().onReceive(activity, alarmIntent("7", now).putExtra(AlarmReceiver.TITLE, "Garden"));
        new MyAlarmReceiver().onReceive(activity, alarmIntent("12", now).putExtra(AlarmReceiver.TITLE, "Pond"));

        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("Garden", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyAlarmReceiver.CHANNEL_ID, posted.getChannelId());
        assertNotNull(shadowOf(notifications).getNotification(12));
        // Sending the content intent starts the launcher with the notification's id and title as
        // extras, so a tap on each notification can be told apart.
        posted.contentIntent.send();
        Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ZGameActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra(MyAlarmReceiver.EXTRA_NOTIFICATION_ID));
        assertEquals("Garden", tap.getStringExtra(MyAlarmReceiver.EXTRA_NOTIFICATION_TITLE));

        // Unscheduling cancels every alarm and also removes the posted notifications.
        Utils.unScheduleNotification("com.tortanix.core.MyAlarmReceiver");
        assertTrue(alarms().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void defaultReceiverPostsWithTheConfiguredIcons() {
        Utils.beginScheduleNotification();
        Utils.addNotification(3, 0, "Hello", "World");
        // An empty receiver name falls back to AlarmReceiver, as the saved intent's component
        // shows.
        Utils.endScheduleNotification("");
        Intent fired = shadowOf(alarms().get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        new AlarmReceiver().onReceive(activity, fired);
        Notification posted = shadowOf(notifications).getNotification(3);
        assertEquals(AlarmReceiver.CHANNEL_ID, posted.getChannelId());
        // The small icon is the resource configured in AppConfig.
        assertEquals(AppConfig.notifyIconRes, posted.getSmallIcon().getResId());
    }

    @Test
    public void receiverDropsBadIdsAndAlarmsFarFromTheirTime() {
        Calendar now = Calendar.getInstance();
        MyAlarmReceiver receiver = new MyAlarmReceiver();
        // "seven" is not a number and the bare Intent has no extras; neither posts anything.
        receiver.onReceive(activity, alarmIntent("seven", now));
        receiver.onReceive(activity, new Intent());
        Calendar other = (Calendar) now.clone();
        other.add(Calendar.HOUR_OF_DAY, 2);
        other.add(Calendar.MINUTE, 7);
        // Two hours and seven minutes away both hour and minute differ, so the alarm is dropped as
        // out of its time.
        receiver.onReceive(activity, alarmIntent("4", other));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Only one of hour and minute has to match.
        Calendar sameMinute = (Calendar) now.clone();
        sameMinute.add(Calendar.HOUR_OF_DAY, 2);
        // Hour differs by two but the minute matches, so id 5 is posted.
        receiver.onReceive(activity, alarmIntent("5", sameMinute));
        assertNotNull(shadowOf(notifications).getNotification(5));
    }

    private MyUtilsListener listener() {
        // A new recorder each time, all writing into the same answers list.
        return new com.prirovik.deco.ZGameActivityTest.RecordingListener(answers);
    }

    @Test
    public void notificationPermissionIsReportedRequestedAndOpened() {
        // With notifications enabled (the default) the status check answers with 0 and the request
        // with 1, both under permission id 1000000 and "authorized", without showing a dialog.
        MyUtils.getNotificationSettings(listener());
        MyUtils.requestNotificationPermission(listener());
        assertEquals("[0:1000000:authorized, 1:1000000:authorized]", answers.toString());
        assertTrue(Utils.getNotificationAuthorization());

        // Opens the app's notification settings page, with the package name as extra.
        MyUtils.openNotificationSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void permissionStatusIsNotDeterminedUntilRequestedThenDenied() {
        shadowOf(notifications).setNotificationsEnabled(false);
        assertTrue(!Utils.getNotificationAuthorization());
        MyUtils.getNotificationSettings(listener());
        MyUtils.requestNotificationPermission(listener());
        MyUtils.getNotificationSettings(listener());
        // Before any request the status is notDetermined; once a request has been made, even
        // unanswered, the status check reports denied.
        assertEquals("[0:1000000:notDetermined, 0:1000000:denied]", answers.toString());
        // The pending request answers once; a result for another code is ignored.
        activity.onRequestPermissionsResult(5, new String[] {"x"}, new int[] {0});
        activity.onRequestPermissionsResult(1000000, new String[] {PermissionUtil.getNotificationsPermissionName()}, new int[] {-1});
        // A second result for the same code after the answer adds nothing, so the count stays at
        // 3.
        activity.onRequestPermissionsResult(1000000, new String[] {PermissionUtil.getNotificationsPermissionName()}, new int[] {-1});
        assertEquals("1:1000000:denied", answers.get(2));
        assertEquals(3, answers.size());
        // An interrupted request delivers empty results: nothing was granted.
        MyUtils.requestNotificationPermission(listener());
        activity.onRequestPermissionsResult(1000000, new String[0], new int[0]);
        assertEquals("1:1000000:denied", answers.get(3));
        // None of these calls posted a notification under id 1.
        assertNull(shadowOf(notifications).getNotification(1));
    }
}
