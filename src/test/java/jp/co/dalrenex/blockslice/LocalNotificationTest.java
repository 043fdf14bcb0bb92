/*
 * Tests the local notifications. AppActivity.notificate schedules alarms, and
 * LocalNotificationReceiver turns a fired alarm into a notification. The first test sends the
 * scheduled PendingIntent and idles the main looper so the receiver runs, then checks the
 * notification. The second counts scheduled alarms to check that tags replace one another and that
 * tags can be cancelled.
 */
package jp.co.dalrenex.blockslice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private AppActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(AppActivity.class);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmPostsNotificationThatOpensTheApp() throws Exception {
        // Read before scheduling so the trigger time can be compared with it.
        long now = ShadowSystem.currentTimeMillis();
        AppActivity.notificate("Come back", 60, 3);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 60 seconds is 60000 ms after now. The 5000 ms tolerance covers time spent between the
        // two readings.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 5000);

        // Sending the PendingIntent broadcasts to the receiver, and idling the looper delivers it.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the tag, 3, that was passed to notificate.
        Notification notification = shadowOf(nm).getNotification(3);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        // The title comes from app_name.
        assertEquals("BlockSlice", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void tagsReplaceAndCancelTheirAlarms() {
        AppActivity.notificate("first", 60, 3);
        // A second alarm with the same tag replaces the first, so one alarm remains, carrying the
        // second message.
        AppActivity.notificate("second", 120, 3);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("second", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("message"));

        // Tag 11 schedules nothing; tags 1 to 9 are accepted below.
        AppActivity.notificate("too high", 60, 11);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Cancelling tag 3 removes its alarm.
        AppActivity.cancel(3);
        assertEquals(0, alarms.getScheduledAlarms().size());

        for (int tag = 1; tag <= 9; tag++) {
            AppActivity.notificate("tag " + tag, 60, tag);
        }
        // Removes all nine alarms, one for each of tags 1 to 9.
        AppActivity.cancelAllNotificate();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
