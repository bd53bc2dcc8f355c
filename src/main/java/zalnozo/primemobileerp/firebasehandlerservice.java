/*
 * Receives Firebase Cloud Messaging messages and turns each one into a system notification that
 * opens MainActivity. The title and body come from the message's notification payload, and an
 * optional "url" comes from its data payload and travels to MainActivity as an intent extra. Any
 * exception while building or posting the notification is logged and dropped, so a bad message
 * does not crash the service.
 */
package zalnozo.primemobileerp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class firebasehandlerservice extends FirebaseMessagingService
{
    public firebasehandlerservice() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if(remoteMessage!=null)
        {
            RemoteMessage.Notification notification=remoteMessage.getNotification();
            // A data-only message has no notification part, so title and message are both null
            // here and the notification is posted without text.
            String title=notification!=null?notification.getTitle():null;
            String message=notification!=null?notification.getBody():null;
            // getData() is a map; a message without a "url" key gives null, and then no extra is
            // added.
            String url=remoteMessage.getData().get("url");
            try
            {
                createNotification(title,message,url);
            }
            catch (Exception ex)
            {
                Log.e("firebasehandlerservice", "Failed to show notification", ex);
            }
        }
    }
    public  void createNotification(String title,String message,String url)
    {
     PendingIntent intent=null;
        Intent notificationintent=new Intent(this,MainActivity.class);
        // SINGLE_TOP makes an already-visible MainActivity receive the intent instead of starting
        // a second copy on top of it.
        notificationintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //if url is not null pass the url on to MainActivity
        if(url!=null)
        {
            notificationintent.putExtra("url",url);
        }
         // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent of this
         // kind. A tap on the notification therefore delivers the newest url extra.
         intent=PendingIntent.getActivity(this,0,notificationintent,PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManagerCompat notificationManagerCompat=NotificationManagerCompat.from(this);
        NotificationCompat.Builder notificationBuilder;
        // Android O and later require a channel for every notification. The channel "1" is
        // registered each time before the builder is tied to it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "News",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Channel to view news");
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            notificationManagerCompat.createNotificationChannel(channel);
            notificationBuilder=new NotificationCompat.Builder(this,"1");
        }
        else
        {
            // Before O there are no channels, so the builder is created without a channel id.
            notificationBuilder=new NotificationCompat.Builder(this);
        }
        // setAutoCancel removes the notification once the user taps it and opens MainActivity.
        notificationBuilder.setSmallIcon(R.drawable.primelogo)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(intent)
                .setAutoCancel(true);

            // The fixed id 100 makes each new message replace the previous notification instead of
            // adding another.
            notificationManagerCompat.notify(100, notificationBuilder.build());
    }
}
