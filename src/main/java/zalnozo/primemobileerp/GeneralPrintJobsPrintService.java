/*
 * Polls a database table for the current user's pending print jobs and prints each one on the
 * first paired Bluetooth ESC/POS printer. onStartCommand starts one polling thread, which calls
 * searchPrintJobs every two seconds. searchPrintJobs sends each printable row to the printer and
 * then calls UpdatePrintJob to mark it done. Polling ends when the running flag is cleared or
 * internet access is lost, and the service then stops itself. A failed search shows a Toast on the
 * main thread and also stops the service.
 */
package zalnozo.primemobileerp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class GeneralPrintJobsPrintService extends Service
{
    /**
     * Set in onCreate and used only by the Toasts that are posted to the main looper.
     */
    private Context context=null;
    /**
     * Replaced for every printed job and disconnected after that job, so it holds no connection
     * between jobs.
     */
    private BluetoothConnection btcon;
    private EscPosPrinter printer;
    private printJobsThread thread;
    @Override
    public void onCreate() {
        super.onCreate();
        context = App.get();
    }

    @Override
    public void onDestroy()
    {
        // The loop checks the flag only at its top, so the thread ends after its current search
        // and sleep finish.
        if (thread!=null)
        {
            thread.setRunning(false);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A start command creates and starts a polling thread only when none is alive, so the
        // field holds the one polling thread, which is the one onDestroy stops.
        if (thread==null || !thread.isAlive())
        {
            thread= new printJobsThread();
            thread.start();
        }
        // The service is not recreated after the system kills it; polling resumes only on a new
        // start command.
        return START_NOT_STICKY;
    }

    // Polls for pending print jobs every 2 seconds while there is internet access
    private class printJobsThread extends Thread
    {
        /**
         * Volatile so that a false written by onDestroy on the main thread is seen by the polling
         * loop.
         */
        private volatile boolean running = true;
        @Override
        public void run()
        {
            try
            {
                while (running && GlobalFunctions.HasInternet())
                {
                    // The search runs on this polling thread, so searches run one at a time,
                    // never in parallel, and the next poll waits for the current search.
                    searchPrintJobs();
                    sleep(2000);
                }
                // Reached when polling ends normally, whether from the cleared flag or from lost
                // internet access.
                stopSelf();
            }
            catch(Exception ex)
            {
                // An exception here, such as an interrupted sleep, ends the thread without calling
                // stopSelf.
                ex.toString();
            }
        }

        public void setRunning(boolean run)
        {
            running = run;
        }
    }

    public void searchPrintJobs()
    {
        Connection conn=null;
        try
        {
            // Only rows with status 2 for the logged-in user are selected; UpdatePrintJob sets
            // status 1, so printed rows are not fetched again.
            String query="select pj_json,pj_id,pj_qty,pj_type from printjobs where pj_status=2 and pj_user=?";
            conn=ConnectionsClass.startConnection();
            PreparedStatement ps=conn.prepareStatement(query);
            ps.setString(1,ProductsClass.username);
            ResultSet rs=ps.executeQuery();
            while (rs.next())
            {
                String json=rs.getString("pj_json");
                int pj_id=rs.getInt("pj_id");
                int qty=rs.getInt("pj_qty");
                String pj_type=rs.getString("pj_type");
                // Rows of any other type are left at status 2 and are returned again on every
                // poll.
                if (pj_type.equals("btPrint"))
                {
                    // With no paired printer the job is skipped, stays pending and is retried on
                    // the next poll.
                    btcon = BluetoothPrintersConnections.selectFirstPaired();
                    if (btcon!=null)
                    {
                        try
                        {
                            // The arguments are 203 dpi, a 48 mm print width, 32 characters per
                            // line, and the Windows-1253 charset mapped to ESC/POS code page 90.
                            printer = new EscPosPrinter(btcon, 203, 48f, 32,new EscPosCharsetEncoding("Windows-1253", 90));
                            printer.printFormattedText(GlobalFunctions.getPrintJobsLabelPrint(json,qty,printer));
                        }
                        finally
                        {
                            // Disconnects even when printing throws; that exception then reaches
                            // the outer catch and skips UpdatePrintJob, so the job stays pending.
                            btcon.disconnect();
                        }
                        // A job is marked done only after its print call returns without an
                        // exception.
                        UpdatePrintJob(pj_id);
                    }
                }
            }
            rs.close();
        }
        catch(Exception ex)
        {
            // The polling thread has no looper, so the Toast is posted to the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(context,ex.toString(),Toast.LENGTH_LONG).show();
                }
            });
            // stopSelf leads to onDestroy, which clears the running flag, so the loop exits after
            // its current sleep.
            stopSelf();
        }
        finally
        {
            try
            {
                // conn is still null if startConnection threw; the resulting exception is
                // swallowed by the empty catch.
                conn.close();
            }
            catch (Exception ex)
            {
            }
        }
    }
    public void UpdatePrintJob(final int pj_id)
    {
        Connection conn=null;
        try
        {
            // pj_id is an int, so the concatenation adds only digits and an optional minus sign to
            // the query.
            String query="Update printjobs set pj_status=1 where pj_id="+ pj_id;
            conn=ConnectionsClass.startConnection();
            Statement st=conn.createStatement();
            st.executeUpdate(query);
        }
        catch(Exception ex)
        {
            // A failure only shows a message; the row keeps status 2 and is printed again on the
            // next poll.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(context,ex.toString(),Toast.LENGTH_LONG).show();
                }
            });
        }
        finally
        {
            try
            {
                conn.close();
            }
            catch (Exception ex)
            {
            }
        }
    }
    @Override
    public IBinder onBind(Intent paramIntent)
    {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}
