/*
 * Service that reads the "phone" extra from its start intent and sends an SMS to that number
 * through GlobalFunctions.sendSMS on a new thread, keeping the main thread free; START_NOT_STICKY
 * keeps the system from recreating it after it is killed.
 */
package zalnozo.primemobileerp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class SendSmsService extends Service {

    private String KinitoPelati;
    private Context context;

    @Override
    public void onCreate() {

        super.onCreate();
        context=App.get();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        KinitoPelati=intent.getStringExtra("phone");



        new Thread(new Runnable() {
            public void run() {
                GlobalFunctions.sendSMS(KinitoPelati);
            }

        }).start();

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }



}
