/*
 * Started service that polls a printjobs table from a background thread and sends pending jobs to
 * the device's built-in printer. onStartCommand starts printJobsThread, which calls
 * searchPrintJosSUNmiPrint every 3 seconds while it is running and the device has internet. Each
 * row with status 2 whose type matches the device and whose id is new to pendingJobs is posted to
 * the main thread for HandlePrint. HandlePrint binds the printer service, prints, unbinds and then
 * sets the row to status 1 through UpdatePrintJob. pendingJobs is shared by the polling thread and
 * the main thread.
 */
package zalnozo.primemobileerp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SUNmiPrintJobsReadService extends Service  {

    private printJobsThread thread;
    /**
     * Set in onCreate and used both for toasts and for binding the printer service.
     */
    private Context context =null;
    // Job ids already handed to the printer, so a later poll does not print them again.
    private final Set<Integer> pendingJobs = Collections.synchronizedSet(new HashSet<Integer>());

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be used through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = App.get();

    }

    @Override
    public void onDestroy() {
        if (thread != null) {
            // Only clears the flag. The loop sees it at its next check, which can be up to one
            // search plus a 3-second sleep later.
            thread.setRunning(false);
        }
        super.onDestroy();

    }

    /**
     * A start creates a new polling thread only when none is alive, so onDestroy stops the one
     * that polls. START_NOT_STICKY means the system does not recreate the service after killing
     * it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (thread == null || !thread.isAlive()) {
            thread = new printJobsThread();
            thread.start();
        }
        return START_NOT_STICKY;
    }



    public void searchPrintJosSUNmiPrint() {

        Connection conn = null;
        String query ;
        ResultSet rs;
        try {
            conn = ConnectionsClass.startConnection(); //Connect
            query = "select pj_json,pj_id,pj_qty,pj_type from printjobs where pj_status=2 ";
            Statement stmt = conn.createStatement();
            rs = stmt.executeQuery(query);

            while(rs.next())
            {


                final String printJobsJson = rs.getString("pj_json");
                final int pj_id = rs.getInt("pj_id");
                final int pj_qty = rs.getInt("pj_qty");



                // pendingJobs.add is the last test in the chain, so an id is recorded only when
                // the type, device and JSON checks have passed. It returns false for an id that is
                // already present, so a job whose row still has status 2 is not posted a second
                // time. This branch passes true for label printing.
                if (rs.getString("pj_type").equals("sunmiPrintBrc") && GlobalFunctions.ISSUNMIV2PRO()&& printJobsJson!=null && pendingJobs.add(pj_id)) {
                    // Hands the print off to the main thread so the polling thread continues
                    // without waiting for the printer.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            HandlePrint(printJobsJson,pj_id,pj_qty,true);

                        }
                    });
                }

                // The two type strings differ, so at most one of these branches fires for a row.
                // This branch prints with isLabelPrint false.
                if (rs.getString("pj_type").equals("sunmiPrint") && GlobalFunctions.ISSUNMI() && printJobsJson!=null && pendingJobs.add(pj_id)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            HandlePrint(printJobsJson,pj_id,pj_qty,false);

                        }
                    });
                }



            }


            rs.close();


        }catch(final Exception ex)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,ex.toString(),Toast.LENGTH_LONG).show();
                }
            });
            // Any query failure stops both the polling loop and the service instead of retrying.
            thread.setRunning(false);
            stopSelf();
        }
        finally{
            try {
                conn.close();
            }
            catch(Exception ex)
            {

            }

        }

    }
    public  void UpdatePrintJob(int pj_id)
    {
        Connection conn = null;
        String query ;


        try {
            // Status 1 takes the row out of the status 2 query. The id also stays in pendingJobs,
            // so this service instance skips the job even if the update fails.
            query = "Update printjobs set pj_status=1 where pj_id="+pj_id;

            conn = ConnectionsClass.startConnection();
            Statement stmt = conn.createStatement();
            stmt.executeUpdate(query);

        }catch(final Exception ex)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,ex.toString(),Toast.LENGTH_LONG).show();
                }
            });
        }
        finally{
            try {
                conn.close();
            }
            catch(Exception ex)
            {

            }

        }

    }
    private class printJobsThread extends Thread {

        /**
         * volatile so that a write from onDestroy on the main thread is seen by the polling loop.
         */
        private volatile boolean running = true;

        @Override
        public void run() {

            try {
                // Poll for pending print jobs every 3 seconds while connected
                while (running && GlobalFunctions.HasInternet()) {

                    // The search runs on this thread, every 3000 ms.
                    searchPrintJosSUNmiPrint();


                    Thread.sleep(3000);
                }
                // Stops the service once the loop exits, so a later start request creates a fresh
                // thread.
                stopSelf();
            }
                catch (Exception ex)
                {
                   ex.toString();
                   // Any exception from the search or the sleep also stops the service.
                   stopSelf();
                }


        }


        public void setRunning(boolean running) {
            this.running = running;
        }
    }
    private void HandlePrint(final String printJobsJson,final int pj_id,final int pj_qty, final boolean isLabelPrint)
    {

        try {
            // Binding is asynchronous; the printing happens only in onConnected.
            InnerPrinterManager.getInstance().bindService(context, new InnerPrinterCallback()
            {
                @Override
                protected void onConnected(SunmiPrinterService service)
                {
                    // Prints pj_qty copies. The service is unbound before the row is marked done,
                    // so the printer is released even if UpdatePrintJob fails.
                    GlobalFunctions.SUNmiPrintJosLabelPrint(printJobsJson,service,pj_qty, isLabelPrint);
                    try {
                        InnerPrinterManager.getInstance().unBindService(context,this);
                    } catch (InnerPrinterException e) {
                        e.printStackTrace();
                    }
                    UpdatePrintJob(pj_id);
                }

                @Override
                protected void onDisconnected() {

                }
            });
        } catch (InnerPrinterException e) {
            // A failed bind frees the id, and because the row still has status 2 the next poll
            // queues it again.
            pendingJobs.remove(pj_id);
            e.printStackTrace();
        }
    }
}
