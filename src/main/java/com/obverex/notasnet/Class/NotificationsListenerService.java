/*
 * Turns incoming Firebase push messages into system notifications that open MainActivity when
 * tapped. onMessageReceived drops messages without a notification payload, initialises Data, and
 * passes the body, the title and the "asunto" and "acc" data fields to createNotification. That
 * method stores acc under "notiID" and builds an intent that carries it. showNotification then
 * posts the notification on the high-importance "channel-01" channel.
 */
package com.obverex.notasnet.Class;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obverex.notasnet.MainActivity;
import com.obverex.notasnet.R;

import java.util.Date;

public class NotificationsListenerService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage message) {

    Log.d("Constraints", "Message data payload: " + message);
    if (message.getNotification() == null) {
      return;
    }
    // Data.save in createNotification relies on static state that only this constructor sets up.
    new Data(this);

    createNotification(message.getNotification().getBody(), message.getNotification().getTitle(), message.getData().get("asunto"), message.getData().get("acc"));
  }

  public void createNotification(String body, String title, String asunto, String acc) {

    System.out.println("acc "+acc);

    // Prepare intent which is triggered if the
    // notification is selected
    Intent intent = new Intent(this, MainActivity.class);

    Funciones.print(body);

    // The body is set as the action so intents with different bodies stay distinct to the
    // system.
    intent.setAction(body);
    Data.save("notiID", acc);
    intent.putExtra("notiID", acc);
    // Brings an existing MainActivity to the front and clears the activities above it, rather than
    // starting another copy.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Build notification
    showNotification(this, body, title, asunto, acc, intent);

  }

  public void showNotification(Context context, String body, String title, String asunto, String acc, Intent intent) {

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Channels are only required from Android 8.0 (API 26), and the builder below posts to this
    // same channel id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

      NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(channel);
    }

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel-01")
        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setTicker(asunto)
        .setAutoCancel(true)
        .setContentTitle(title)
        .setColor(getResources().getColor(R.color.colorPrimaryDark))
        .setContentText(body)
        .setSmallIcon(R.drawable.ic_action_name)
        .setVibrate(new long[]{100, 250, 100, 500})
        .setSound(defaultSoundUri);

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    stackBuilder.addNextIntent(intent);

    // FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent, so a tap delivers the
    // newest notiID, and FLAG_IMMUTABLE stops the receiving side from altering the intent.
    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    mBuilder.setContentIntent(resultPendingIntent);

    // The id is the last five digits of the current time in milliseconds, from 0 to 99999. A time
    // ending in ...12345 gives 12345, so notifications posted a whole multiple of 100 seconds
    // apart share an id and replace each other.
    String n = String.valueOf( new Date().getTime() );
    notificationManager.notify(Integer.valueOf(n.substring(n.length() - 5)), mBuilder.build());
  }
}
