/*
 * Started service that follows the device's GPS position until it is within one kilometre of a
 * destination given in the start intent. It then posts a notification that can open the app or
 * send an SMS to the client's phone, and stops itself. onStartCommand stores the destination and
 * phone, and a short-lived thread posts the location-update registration to the main looper, so
 * mLocationListener gets its callbacks on the main thread. A one-hour Timer task interrupts that
 * thread if it is still alive. onDestroy removes the updates and cancels the timer; it runs after
 * arrival, after a listener error or when the service is stopped.
 */
package zalnozo.primemobileerp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

public class DromologioIntentService extends Service {
    private LocationManager locationManager;
    /**
     * Application context from App.get, used when resolving the notification colour.
     */
    private Context context;
    private Location mylocation;
    private Location destinationLocation;
    private double destinationLat;
    private double destinationLong;
    /**
     * Phone number from the start intent; it becomes the extra of the SMS action's PendingIntent.
     */
    private String KinitoPelati;
    private Timer myTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        context = App.get();
    }

    @Override
    public void onDestroy() {
        if (locationManager != null && mLocationListener != null) {
            locationManager.removeUpdates(mLocationListener);
        }
        if (myTimer != null) {
            myTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                mylocation = location;
                // distanceTo gives metres, and 0.001 turns them into kilometres. At 850 m from the
                // destination this yields 0.85, which is under 1.0, so the arrival notification is
                // posted and stopSelf leads to onDestroy removing the updates.
                double Mydistance = mylocation.distanceTo(destinationLocation) * 0.001;

                if (Mydistance < 1.0) {
                    createNotification("Δρομολόγιο", "Φτάνετε στον προορισμό σας", null);
                    stopSelf();
                }

            } catch (Exception e) {
                // Any error in the distance check stops the service instead of leaving it
                // listening.
                stopSelf();
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent must be non-null; with START_NOT_STICKY the system does not restart the
        // service with a null intent. Missing coordinates default to 0.0, and each new start
        // overwrites the previous destination and phone.
        KinitoPelati=intent.getStringExtra("KinitoPelati");
        destinationLat=intent.getDoubleExtra("destinationLat",0.0);
        destinationLong=intent.getDoubleExtra("destinationLong",0.0);
        destinationLocation=new Location("Primemobile Destination");
        destinationLocation.setLatitude(destinationLat);
        destinationLocation.setLongitude(destinationLong);
        // Get the location manager
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Location updates need a Looper thread, so the registration is posted to the
                    // main looper instead of being made on this plain thread, which ends right
                    // after posting.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (locationManager != null && mLocationListener != null) {
                                 //Will listen for location changes for gps every minute and register every 50 meters minimum
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 50, mLocationListener);
                            }
                        }
                    });
                } catch (Exception e) {
                    stopSelf();
                }
            }

        });
        // Each start creates a new Timer and keeps only the latest one in myTimer, which is the
        // one onDestroy cancels.
        myTimer=new Timer();
        myTimerTask t_ev=new myTimerTask(t,myTimer);
        // The task cancels its timer when it runs, and onDestroy cancels it sooner, so the timer
        // thread ends after this single task at the latest.
        myTimer.schedule(t_ev,3600000);//interrupts the worker thread after 1 hour if it is still running
        t.start();
        return START_NOT_STICKY;
    }

    /**
     * Builds the arrival notification. The content intent opens MainActivity with
     * FLAG_ACTIVITY_SINGLE_TOP and an optional url extra, and FLAG_CANCEL_CURRENT replaces any
     * earlier pending intent with request code 0. The SMS action starts SendSmsService with
     * KinitoPelati as the phone extra, and FLAG_UPDATE_CURRENT makes an existing request-code-1
     * intent carry the newest number.
     */
    public void createNotification(String aMessageTitle, String aMessageText, String aUrl) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (aUrl != null) {
            intent.putExtra("url", aUrl);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        PendingIntent pendingIntent1 = PendingIntent.getService
                (this, 1, new Intent(this, SendSmsService.class).putExtra("phone",KinitoPelati), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder;
        // Android 8.0 and later need a channel. Creating channel 2 again on each call keeps an
        // existing channel's user-chosen settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "2";
            CharSequence name = "Routes";
            String description = "Channel to view Routes";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(this, channelId);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder
                .setSmallIcon(R.drawable.primelogo)
                .setContentTitle(aMessageTitle)
                .setContentText(aMessageText)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(ContextCompat.getColor(context, R.color.teal_600))
                .addAction(R.drawable.ic_launcher_background, "Αποστολη SMS", pendingIntent1)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The fixed id 100 makes a later notification replace the earlier one instead of stacking.
        notificationManager.notify(100, builder.build());
    }

    /**
     * Runs once after its scheduled delay. It interrupts the thread only if that thread is still
     * alive, then cancels its own Timer so the timer thread ends. It does not remove the location
     * updates.
     */
    class myTimerTask extends TimerTask {
        private Thread t;
        private Timer timer;
        myTimerTask(Thread t,Timer timer){
            this.t=t;
            this.timer=timer;
        }
        @Override
        public void run() {
            if(t!=null && t.isAlive()){
                t.interrupt();
            }
            timer.cancel();

        }
    }

}
