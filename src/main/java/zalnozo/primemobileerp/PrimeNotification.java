package zalnozo.primemobileerp;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Posts a single notification with a title and message on a given notification channel. The
 * channel id must belong to a channel already created in the app, or Android 8 and later will not
 * display the notification.
 */
public class PrimeNotification {
    private Context calling_context;
    private String title;
    private String message;
    private String CHANNEL_ID;



    public PrimeNotification(Context calling_context, String title, String message,String CHANNEL_ID) {

        this.CHANNEL_ID =CHANNEL_ID;
        this.calling_context = calling_context;
        this.title = title;
        this.message = message;
    }

    public void show() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(calling_context,CHANNEL_ID)
                .setSmallIcon(R.drawable.primelogo)
                .setContentTitle(title)
                .setContentText(message)

                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat.from(calling_context)
                .notify((int) System.currentTimeMillis(), builder.build());
    }




}
