/*
 * Checks the two Firebase services that the manifest declares, building each one directly with
 * Robolectric. The message listener turns a notification message into a system notification that
 * reopens MainActivity with the message's id, and it shows nothing for a data-only message. The
 * token service logs the token stored for the configured sender rather than the one it is handed.
 */
package com.obverex.notasnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obverex.notasnet.Class.Data;
import com.obverex.notasnet.Class.NotificationsListenerService;
import com.obverex.notasnet.Class.TokenRefreshListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private Context context;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notifications = context.getSystemService(NotificationManager.class);
        // Each test starts Firebase afresh, so the services find a new default app.
        Host.startFirebase();
    }

    @Test
    public void pushMessageShowsNotificationThatOpensTheApp() {
        // Host.push sets asunto to Calificaciones and acc to 12:34, which the assertions below
        // expect as the ticker text and the notiID.
        Host.push("Aviso", "Nueva nota", "12:34");

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("channel-01", notification.getChannelId());
        assertEquals("Aviso", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nueva nota", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Calificaciones", notification.tickerText.toString());
        assertEquals(R.drawable.ic_action_name, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Both the tap intent and the Data store carry the acc value; MainActivityTest reads it
        // from each, on a cold start and in a running app.
        assertEquals("12:34", tap.getStringExtra("notiID"));
        assertEquals("12:34", Data.get("notiID"));
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        // The message has only a data key and none of the gcm.n. keys, so it has no notification
        // part.
        Bundle data = new Bundle();
        data.putString("acc", "12:34");
        Robolectric.buildService(NotificationsListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenIsReadFromFirebaseInstanceId() {
        // The instance exists before the service asks it for a token.
        FirebaseInstanceId.getInstance();
        // Play services' part: the token that it registered for the sender of the configuration
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + context.getString(R.string.gcm_defaultSenderId) + "|*", "token-7").commit();
        // The token passed to onNewToken is not the one logged; the service reads token-7 back
        // from FirebaseInstanceId.
        Robolectric.buildService(TokenRefreshListenerService.class).create().get().onNewToken("token-passed");

        assertEquals("Refreshed token: token-7", ShadowLog.getLogsForTag("MyFirebaseMsgService").get(0).msg);
    }
}
