/*
 * Keeps the JDBC connection strings for the app's database servers in static fields, and opens,
 * tests and logs through connections to them. A static initializer decodes three Base64 strings
 * from the PRMSHAREDPREFS shared preferences into A, B and M, makes A current and loads the jTDS
 * driver. The switch methods choose which string ConnectionString points to, and startConnection
 * and most test and logging methods use that current string. refreshFields repeats the loading
 * step and resets the choice to A. Connections returned by startConnection or
 * startSpecificConnection belong to the caller, who must close them.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Base64;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ConnectionsClass {

    private static SharedPreferences sharedPreferences;
    private static Context context;

    //class definitions
    public static String AConnectionString;
    public static String BConnectionString;
    public static String MConnectionString;
    /**
     * The string used by startConnection and TestCurrentConnection; it starts as
     * AConnectionString.
     */
    public static String ConnectionString;

    static {
        context = App.get();
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        AConnectionString = new String(Base64.decode(sharedPreferences.getString("enConnectionString","").getBytes(), android.util.Base64.DEFAULT));

        BConnectionString = new String(Base64.decode(sharedPreferences.getString("enConnectionStringB","").getBytes(), android.util.Base64.DEFAULT));

        MConnectionString = new String(Base64.decode(sharedPreferences.getString("enMConnectionString","").getBytes(), android.util.Base64.DEFAULT));

        ConnectionString =AConnectionString;
        try {
            // Registers the jTDS SQL Server driver with DriverManager. A failure here is only
            // printed, and later getConnection calls then find no driver and throw SQLException.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes B current and sets GlobalFunctions.BLinkActivated. This method and SwitchtoA both lock
     * the class, so one switch finishes its flag and string updates before the other starts.
     */
    public synchronized static void SwitchToB() {
        GlobalFunctions.BLinkActivated = true;

        ConnectionString = BConnectionString;
    }

    public synchronized static void SwitchtoA() {
        GlobalFunctions.BLinkActivated = false;
        ConnectionString = AConnectionString;
    }

    /**
     * Unlike the A and B switches, this one leaves GlobalFunctions.BLinkActivated unchanged and
     * takes no lock.
     */
    public static void SwitchtoM() {
        ConnectionString = MConnectionString;
    }

    /**
     * Re-reads all three strings and points ConnectionString back at A, without changing
     * GlobalFunctions.BLinkActivated.
     */
    public static void refreshFields(){
        context = App.get();
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        AConnectionString = new String(Base64.decode(sharedPreferences.getString("enConnectionString","").getBytes(), android.util.Base64.DEFAULT));

        BConnectionString = new String(Base64.decode(sharedPreferences.getString("enConnectionStringB","").getBytes(), android.util.Base64.DEFAULT));

        MConnectionString = new String(Base64.decode(sharedPreferences.getString("enMConnectionString","").getBytes(), android.util.Base64.DEFAULT));

        ConnectionString =AConnectionString;

    }

    /**
     * Returns null instead of throwing when the current string cannot connect, so callers must
     * check for null.
     */
    public static Connection startConnection() {
        Connection conx;
        try {
            //Connect to first sql server address
            conx = DriverManager.getConnection(ConnectionString);
            return conx;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;

        }
    }

    public static Connection startSpecificConnection(String url) {
        try {
            //Connect with provided url
            Connection conx = DriverManager.getConnection(url);
            return conx;
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * Opens a connection only to prove the string works. The failure toast is posted to the main
     * looper, so this can run on a background thread, and the finally block closes the connection
     * in both outcomes.
     */
    public static boolean testConnectionString(final String conStr) {
        Connection con = null;
        try {
            con = DriverManager.getConnection(conStr);
            return true;
        } catch (final Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(context,e.toString(),Toast.LENGTH_LONG).show();
        }
      });
            return false;
        } finally {
            try {
                con.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static boolean TestCurrentConnection() {
        // Permitting everything in the calling thread's StrictMode policy lets this network call
        // run even on the main thread. The relaxed policy stays on that thread afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection myCon = null;
        try {
            // The login timeout is global to DriverManager. It is set back to 7 seconds whether or
            // not the test connection was made.
            DriverManager.setLoginTimeout(2);
            myCon = DriverManager.getConnection(ConnectionString);
        } catch (Exception e) {
            return false;
        } finally {
            DriverManager.setLoginTimeout(7);
            if (myCon != null) {
                try {
                    myCon.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * Tests the B string whatever ConnectionString currently holds, using the DriverManager login
     * timeout in force at the time.
     */
    public static boolean TestConnectionToB() {
        Connection myCon=null;
        try {
            myCon = DriverManager.getConnection(BConnectionString);
            return  true;
        } catch (Exception e) {

            return false;
        }
		finally {

			if (myCon != null) {
				try {
                    myCon.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }

    /**
     * Records a login event for ProductsClass.username. Any failure, including startConnection
     * returning null, is caught and reported as false.
     */
    public static boolean eshopEventHistoryCall() {
        Connection con = null;
        try {
            con = startConnection();
            String query = "insert into EshopEventHistory (eeh_entity, eeh_action, eeh_entitykey) values ('android','login', ?)";
            PreparedStatement stmt = con.prepareStatement(query);
            stmt.setString(1, ProductsClass.username);
            stmt.executeUpdate();

        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            try {
                con.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;

    }

     /**
      * Reports only whether the Wi-Fi radio is switched on, not whether a network or the server
      * can be reached.
      */
     public static boolean checWiFi() {

         try {
            WifiManager myManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
             return myManager.isWifiEnabled();
         }
         catch (final Exception ex){
             new Handler(Looper.getMainLooper()).post(new Runnable() {
                 @Override
                 public void run() {
                     Toast.makeText(context,ex.toString(),Toast.LENGTH_SHORT).show();
                 }
             });
             return false;
         }

     }

     /**
      * Upserts the device's licence row. Parameters 1, 3 and 4 carry DeviceID and parameters 2 and
      * 5 carry lastUser, so an existing device only gets its last user updated. Errors are
      * rethrown to the caller; the rethrow compiles under the SQLException clause because the try
      * block throws no other checked exception.
      */
     public static void LogAndroidLicence(String DeviceID,String lastUser) throws SQLException {
        Connection con = null;
        PreparedStatement ps;
        try {
            con = startConnection();
            String query = "IF EXISTS (SELECT al_DeviceID from AndroidLicenses where al_DeviceID=?) update AndroidLicenses set al_lastuser=? where al_DeviceID=? else insert into AndroidLicenses(al_DeviceID,al_LastUser) values (?,?)";
            ps = con.prepareStatement(query);
            ps.setString(1, DeviceID);
            ps.setString(2, lastUser);
            ps.setString(3, DeviceID);
            ps.setString(4, DeviceID);
            ps.setString(5, lastUser);
            ps.executeUpdate();

        } catch (Exception e) {

            throw e;
        } finally {
            try {
                con.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
