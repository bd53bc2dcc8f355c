/*
 * Reads and writes item rows over JDBC, fills forms' lookup maps, queues jobs in printjobs for a
 * PC programme, and moves item photos to and from an SMB share. Settings are loaded from shared
 * preferences into static fields when the class loads and again in refreshValues; the share
 * helpers and print jobs read these fields. Writes to items go through executeUpdateAB, which
 * repeats each statement on the B connection when isMirroredToB holds. The AsyncTask classes do
 * their work in doInBackground, then show errors as toasts and pass results to an AsyncResponse on
 * the main thread.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zalnozo.primemobileerp.Paraggelies.OrderClass_Item_model;
import zalnozo.primemobileerp.Paraggelies.OrdersClass;

/**
 * Item (apoeidh) reads and updates, the lookups the forms fill their spinners from, the jobs
 * queued for the PC in printjobs, and the item photos on the Windows share. The static fields
 * mirror PRMSHAREDPREFS and are reloaded by refreshValues().
 */
public class ProductsClass {

    /**
     * Replaced, together with sharedPreferences, each time refreshValues runs.
     */
    private static Context context = App.get();
    private static SharedPreferences sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);

    /**
     * Taken from the build, not from preferences, so refreshValues leaves it unchanged.
     */
    public static String appversion = BuildConfig.VERSION_NAME;
    public static String username, Seira, sharepath, printername, printip, CurrentSMBPhotoURIPath;
    /**
     * accessLevel defaults to 1 when the preference is missing; userXoros and Kwdikos_politi
     * default to 0.
     */
    public static int accessLevel, userXoros, Kwdikos_politi;
    public static boolean displayphotos, printlabelafterpicking;
    /**
     * True once ConnectiontoPhotosActiveTask reached the photo share (and photos are on).
     */
    public static boolean accesstophotos = false;
    /**
     * Private settings read only by connectShare and openShare.
     */
    private static String shareip, sharefolder, shareusername, sharepassword;

    /**
     * The share address may carry a port ("host:port"); a plain host goes to port 445.
     */
    public static SMBClient mysmbclient = new SMBClient() {
        @Override
        public Connection connect(String hostname) throws IOException {
            // lastIndexOf together with colon > 0 splits at the last colon unless it is the first
            // character. Example: "nas:4445" connects to host "nas" on port 4445. A port that is
            // not a number makes parseInt throw, and that exception reaches the caller.
            int colon = hostname.lastIndexOf(':');
            if (colon > 0) {
                return connect(hostname.substring(0, colon), Integer.parseInt(hostname.substring(colon + 1)));
            }
            return super.connect(hostname);
        }
    };

    static {
        // the lookups below are called on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Applies to the thread that loads this class.
        StrictMode.setThreadPolicy(policy);
        // Runs at class load, so the static fields are filled before any other member is used.
        refreshValues();
    }

    public static void refreshValues() {
        context = App.get();
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        username = sharedPreferences.getString("Username", "");
        Seira = sharedPreferences.getString("Seira", "");
        accessLevel = sharedPreferences.getInt("accessLevel", 1);
        // The preference key is "UserXoros" while the field is userXoros, so the two spellings
        // must match wherever the value is written.
        userXoros = sharedPreferences.getInt("UserXoros", 0);
        Kwdikos_politi = sharedPreferences.getInt("Kwdikos_politi", 0);
        displayphotos = sharedPreferences.getBoolean("DisplayPhotos", false);
        printlabelafterpicking = sharedPreferences.getBoolean("printlabelafterpicking", false);
        printername = sharedPreferences.getString("pjprintername", "");
        printip = sharedPreferences.getString("pjpcip", "");
        sharepath = sharedPreferences.getString("sharepath", "");
        shareip = sharedPreferences.getString("shareip", "");
        sharefolder = sharedPreferences.getString("sharefolder", "");
        shareusername = sharedPreferences.getString("shareusername", "");
        sharepassword = sharedPreferences.getString("sharepassword", "");
        // Called last, after sharedPreferences has been replaced, so the path comes from the same
        // file.
        refreshsmbphotopath();
    }

    public static void refreshsmbphotopath() {
        // Reads from the current sharedPreferences without reloading it, so a value saved under
        // that key is picked up at once.
        CurrentSMBPhotoURIPath = sharedPreferences.getString("CurrentSMBPhotoURIPath", "");
    }

    public static void set_userXoros(int xoros) {
        // Changes only the in-memory field. The next refreshValues brings back the stored value.
        userXoros = xoros;
    }

    /**
     * Voice commands need a speech recogniser on the device.
     */
    public static boolean srActionsAvalable() {
        return SpeechRecognizer.isRecognitionAvailable(context);
    }

    private static void showToast(final String text) {
        // Posts to the main looper, so methods running on a background thread, such as
        // createanduploadbarcode or InsertJSONInvoiceToPrintJobs, can still show a toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /*------------------------------------- DATABASE HELPERS ------------------------------------*/

    private static void executeUpdateOn(java.sql.Connection con, String query, Object... params) throws SQLException {
        // Takes ownership of con. It is closed whether or not the update succeeds, a failure while
        // closing is ignored, and an SQLException from the update reaches the caller.
        try {
            GlobalFunctions.prepare(con, query, params).executeUpdate();
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Item writes go to the current company and, when the test company is kept in step
     * (bOk "1", the writing forms have checked the link to B), to B as well.
     */
    private static void executeUpdateAB(String query, Object... params) throws SQLException {
        // The current company comes first. If it throws, B is not tried; if B throws, the current
        // company's update has already been applied and the exception still reaches the caller.
        executeUpdateOn(ConnectionsClass.startConnection(), query, params);
        if (isMirroredToB()) {
            executeUpdateOn(ConnectionsClass.startSpecificConnection(ConnectionsClass.BConnectionString), query, params);
        }
    }

    private static boolean isMirroredToB() {
        // All three conditions must hold: bOk equal to "1", hasConnectionToB true and
        // BLinkActivated false.
        return "1".equals(GlobalFunctions.bOk) && GlobalFunctions.hasConnectionToB && !GlobalFunctions.BLinkActivated;
    }

    /**
     * id → description of the first two columns, in query order; empty on error.
     */
    private static LinkedHashMap<Integer, String> getLookup(String query, Object... params) {
        // A LinkedHashMap keeps the rows in query order for the spinners. A repeated id overwrites
        // the earlier text but keeps the earlier position.
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        java.sql.Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            ResultSet rs = GlobalFunctions.prepare(con, query, params).executeQuery();
            while (rs.next()) {
                // A null description becomes "" and others are trimmed, so the spinners never show
                // null.
                map.put(rs.getInt(1), rs.getString(2) == null ? "" : rs.getString(2).trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
        return map;
    }

    /*------------------------------------- ITEM READS ------------------------------------*/

    public static int getProductID(String kwdikos) {
        // The double is cast to int. createanduploadbarcode treats 0 as an unknown item.
        return (int) GlobalFunctions.getFirstDouble("select apid from apoeidh where apkodikos=?", kwdikos);
    }

    public static String getProductAPBARCD(String kwdikos) {
        return GlobalFunctions.getFirstString("select apbarcd from apoeidh where apkodikos=?", kwdikos);
    }

    public static String getProductAPPERIGRAFI(String kwdikos) {
        return GlobalFunctions.getFirstString("select apperigrafi from apoeidh where apkodikos=?", kwdikos);
    }

    public static String getProductAPTHESI(String kwdikos) {
        return GlobalFunctions.getFirstString("select apthesi from apoeidh where apkodikos=?", kwdikos);
    }

    public static double getProductAPLIANIKI(String kwdikos) {
        return GlobalFunctions.getFirstDouble("select aplianiki from apoeidh where apkodikos=?", kwdikos);
    }

    public static boolean CheckifSKUExists(String kwdikos) {
        // True when getFirstString returns a non-empty code for the given apkodikos.
        return !GlobalFunctions.getFirstString("select apkodikos from apoeidh where apkodikos=?", kwdikos).isEmpty();
    }

    /**
     * The item a scanned barcode (or code) belongs to, null when none.
     */
    public static Product getperigrafifromkwdikos(String barcode) {
        java.sql.Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            // The same value is matched against both the barcode and the code. With no order by,
            // when several rows match, the database chooses which one comes first.
            ResultSet rs = GlobalFunctions.prepare(con, "select top 1 apkodikos,apperigrafi from apoeidh where apbarcd=? or apkodikos=?", barcode, barcode).executeQuery();
            if (rs.next()) {
                return new Product(rs.getString("apkodikos") == null ? "" : rs.getString("apkodikos").trim(),
                        rs.getString("apperigrafi") == null ? "" : rs.getString("apperigrafi").trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * [0] the description, [1] the position of the item with this barcode (or code); null when
     * there is no such item or it has no position.
     */
    public static String[] findeidosThesi(String barcode) {
        java.sql.Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            ResultSet rs = GlobalFunctions.prepare(con, "select top 1 apperigrafi,apthesi from apoeidh where apbarcd=? or apkodikos=?", barcode, barcode).executeQuery();
            // An item whose position is null or blank gives null, the same as an unknown item, so
            // callers cannot tell the two cases apart.
            if (rs.next() && rs.getString("apthesi") != null && !rs.getString("apthesi").trim().isEmpty()) {
                return new String[]{rs.getString("apperigrafi") == null ? "" : rs.getString("apperigrafi").trim(), rs.getString("apthesi").trim()};
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static HashMap<String, String> search_item_in_Order(String barcode) {
        return searchItemInOrders("apbarcd", barcode);
    }

    public static HashMap<String, String> search_item_in_Order_withCode(String kwdikos) {
        return searchItemInOrders("apkodikos", kwdikos);
    }

    /**
     * The oldest open order (status 2 or 3) still waiting for the item: perigrafi, kinno,
     * epwnymia, posotita (what all open orders still need) and thesi when the item has one. Only
     * "thesi" when no order waits for it; null when the item is unknown, or has neither.
     */
    private static HashMap<String, String> searchItemInOrders(String column, String value) {
        java.sql.Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            // column is placed into the SQL text itself. Only the two wrappers above call this
            // method, passing apbarcd or apkodikos.
            ResultSet rs = GlobalFunctions.prepare(con, "select top 1 apkodikos,apperigrafi,apthesi from apoeidh where " + column + "=?", value).executeQuery();
            if (!rs.next()) {
                return null;
            }
            // The later order queries use the item's code, not the scanned value, so a barcode
            // scan finds order lines stored by code.
            String kwdikos = rs.getString("apkodikos").trim();
            HashMap<String, String> result = new HashMap<>();
            String perigrafi = rs.getString("apperigrafi") == null ? "" : rs.getString("apperigrafi").trim();
            String thesi = rs.getString("apthesi") == null ? "" : rs.getString("apthesi").trim();
            rs.close();

            // Open means order type 1, status 2 or 3, and quantity still left. Example: KINPOSOT
            // 10, KINEKTEL 4 and KINAKIR 1 leave 5.
            String openlines = " where KINPAR.KINEIDOS=? and KINPAR.KINTIPOS=1 and KINPAR.KINSTATUS in (2,3) and KINPAR.KINPOSOT-(KINPAR.KINEKTEL+KINPAR.KINAKIR)>0";
            rs = GlobalFunctions.prepare(con, "select top 1 KINPARMAST.KINNO,EPAFES.EEPWNYMIA from KINPAR inner join KINPARMAST on KINPAR.KINIDMASTER=KINPARMAST.KINID"
                    + " inner join EPAFES on KINPARMAST.KINPELATIS=EPAFES.EKWDIKOS and KINPARMAST.KINTIPOS=EPAFES.ETYPOS" + openlines
                    + " order by KINPARMAST.KINIMEROMINIA,KINPARMAST.KINID", kwdikos).executeQuery();
            if (rs.next()) {
                result.put("perigrafi", perigrafi);
                result.put("kinno", rs.getString("KINNO") == null ? "" : rs.getString("KINNO").trim());
                result.put("epwnymia", rs.getString("EEPWNYMIA") == null ? "" : rs.getString("EEPWNYMIA").trim());
                rs.close();
                // posotita sums what is left across all open lines of the item, not only the order
                // named in kinno.
                rs = GlobalFunctions.prepare(con, "select sum(KINPAR.KINPOSOT-(KINPAR.KINEKTEL+KINPAR.KINAKIR)) from KINPAR" + openlines, kwdikos).executeQuery();
                rs.next();
                result.put("posotita", GeneralUtils._2decimalsformatWithoutBullet(rs.getDouble(1)));
            }
            if (!thesi.isEmpty()) {
                result.put("thesi", thesi);
            }
            // An item with no waiting order and no position gives null rather than an empty map.
            return result.isEmpty() ? null : result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Quantity of an item. diathesima: less what open orders keep reserved (and, per space, only
     * the warehouses marked available); apothema: count the stock itself. useXoros: per space
     * xoros (and warehouse apothiki when not 0) from apostock; else the item's totals.
     */
    public static double mt_getEverything(boolean diathesima, boolean apothema, boolean useXoros, int xoros, int apothiki, String kwdikos) {
        // Example with stock 50 and reserved 12: diathesima and apothema give 38, apothema alone
        // 50, diathesima alone -12, neither 0.
        double stock = 0, reserved = 0;
        if (!useXoros) {
            // The item's totals come from the apapothema and apdesm columns of apoeidh.
            stock = GlobalFunctions.getFirstDouble("select apapothema from apoeidh where apkodikos=?", kwdikos);
            reserved = GlobalFunctions.getFirstDouble("select apdesm from apoeidh where apkodikos=?", kwdikos);
        } else {
            List<Object> params = new ArrayList<>();
            params.add(kwdikos);
            params.add(xoros);
            String query = "select sum(apostock.apsapouema) from apostock inner join apothikes on apostock.apsapoid=apothikes.APOID inner join apoeidh on apostock.apseidos=apoeidh.apid where apoeidh.apkodikos=? and apothikes.apoxoros=?";
            // An apothiki of 0 means every warehouse of the space.
            if (apothiki != 0) {
                query += " and apothikes.APOID=?";
                params.add(apothiki);
            }
            if (diathesima) {
                // With diathesima, only warehouses whose APODIAUESIMA is above 0 count toward the
                // stock.
                query += " and apothikes.APODIAUESIMA>0";
            }
            stock = GlobalFunctions.getFirstDouble(query, params.toArray());
            // Per space, the reserved quantity also counts order statuses 4 and 7, limited to
            // orders of the same KinXorosID.
            reserved = GlobalFunctions.getFirstDouble("select sum(KINPAR.KINPOSOT-(KINPAR.KINEKTEL+KINPAR.KINAKIR)) from KINPAR inner join KINPARMAST on KINPAR.KINIDMASTER=KINPARMAST.KINID where KINPAR.KINEIDOS=? and KINPAR.KINTIPOS=1 and KINPAR.KINSTATUS in (2,3,4,7) and KINPARMAST.KinXorosID=?", kwdikos, xoros);
        }
        return (apothema ? stock : 0) - (diathesima ? reserved : 0);
    }

    /**
     * Called as execute(kwdikos); the code is the only string read. processFinish receives the
     * Double on the main thread.
     */
    public static class getEverything extends AsyncTask<String, Void, Double> {
        private AsyncResponse response;
        private boolean diathesima, apothema, useXoros;
        private int xoros, apothiki;

        public getEverything(AsyncResponse response, boolean diathesima, boolean apothema, boolean useXoros, int xoros, int apothiki) {
            this.response = response;
            this.diathesima = diathesima;
            this.apothema = apothema;
            this.useXoros = useXoros;
            this.xoros = xoros;
            this.apothiki = apothiki;
        }

        @Override
        protected Double doInBackground(String... strings) {
            // strings[0] is passed as given, without trimming.
            return mt_getEverything(diathesima, apothema, useXoros, xoros, apothiki, strings[0]);
        }

        @Override
        protected void onPostExecute(Double result) {
            response.processFinish(result);
        }
    }

    /**
     * Discount % 1 or 2 of an item for a client (EEAA, 0 = none): the client's own line in
     * ekptoseispelatwn, else for discount 1 the item's own discount. The last argument (callers
     * pass "") is not read.
     */
    public static class getPosostoEkptosis extends AsyncTask<Void, Void, Double> {
        private AsyncResponse response;
        private String kwdikos;
        private int eeaa, ekptosi;

        public getPosostoEkptosis(AsyncResponse response, String kwdikos, int eeaa, int ekptosi, String unused) {
            this.response = response;
            this.kwdikos = kwdikos;
            this.eeaa = eeaa;
            this.ekptosi = ekptosi;
        }

        @Override
        protected Double doInBackground(Void... voids) {
            java.sql.Connection con = null;
            try {
                con = ConnectionsClass.startConnection();
                // Code is trimmed for both queries. eeaa is a client, and a client line that
                // exists wins even when its value is 0.
                ResultSet rs = GlobalFunctions.prepare(con, "select ep_ekptosi1,ep_ekptosi2 from ekptoseispelatwn where ep_eeaa=? and ep_kodikos=?", eeaa, kwdikos.trim()).executeQuery();
                if (rs.next()) {
                    // Any ekptosi other than 2 reads ep_ekptosi1 from the client line.
                    return rs.getDouble(ekptosi == 2 ? "ep_ekptosi2" : "ep_ekptosi1");
                }
                // With no client line, only ekptosi 1 falls back to the item's APEKPTOSIEIDOUS,
                // held at 0 or above. Example: -5 gives 0. Discount 2 gives 0.0.
                if (ekptosi == 1) {
                    return Math.max(0, GlobalFunctions.getFirstDouble("select APEKPTOSIEIDOUS from apoeidh where apkodikos=?", kwdikos.trim()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    con.close();
                } catch (Exception e) {
                }
            }
            // Reached for discount 2 without a client line, and also on any error.
            return 0.0;
        }

        @Override
        protected void onPostExecute(Double result) {
            response.processFinish(result);
        }
    }

    /*------------------------------------- ITEM WRITES ------------------------------------*/

    /**
     * execute(value, kwdikos): sets one apoeidh column of the item.
     */
    private static abstract class UpdateEidosColumn extends AsyncTask<String, Void, String> {
        /**
         * Receives the trimmed value and code and returns what is stored. A subclass can merge
         * with what the row already has.
         */
        protected abstract String newValue(String value, String kwdikos);

        /**
         * Placed straight into the SQL text, so it must be a fixed column name from the subclass.
         */
        protected abstract String column();

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Both arguments are trimmed before use, and the write also goes to B when
                // mirrored. newValue runs here, on the background thread, so any lookup it makes
                // stays off the main thread.
                executeUpdateAB("update apoeidh set " + column() + "=? where apkodikos=?", newValue(strings[0].trim(), strings[1].trim()), strings[1].trim());
                return null;
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // Success shows nothing; only a failure produces a toast.
            if (error != null) {
                Toast.makeText(context, "Σφάλμα : " + error, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static class UpdateEIDOSBARCODE extends UpdateEidosColumn {
        protected String column() {
            return "apbarcd";
        }

        protected String newValue(String value, String kwdikos) {
            return value;
        }
    }

    public static class UpdateEIDOSPartNO extends UpdateEidosColumn {
        protected String column() {
            return "appartnumber";
        }

        protected String newValue(String value, String kwdikos) {
            return value;
        }
    }

    /**
     * With sumplirwsi the position is added to the positions the item already has.
     */
    public static class UpdateEIDOSTHESI extends UpdateEidosColumn {
        private boolean sumplirwsi;

        public UpdateEIDOSTHESI() {
            this(false);
        }

        public UpdateEIDOSTHESI(boolean sumplirwsi) {
            this.sumplirwsi = sumplirwsi;
        }

        protected String column() {
            return "apthesi";
        }

        protected String newValue(String value, String kwdikos) {
            // Example: the current position "A1" and the new "B2" store "A1,B2". When no position
            // exists yet, or sumplirwsi is false, only "B2" is stored.
            String current = sumplirwsi ? getProductAPTHESI(kwdikos) : "";
            return current.isEmpty() ? value : current + "," + value;
        }
    }

    /**
     * processFinish(code of the item that holds the barcode, "" when none).
     */
    public static class checkBarcodeExists extends AsyncTask<String, Void, String> {
        private AsyncResponse response;

        public checkBarcodeExists(AsyncResponse response) {
            this.response = response;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The barcode is trimmed. With no order by, a barcode shared by several items returns
            // whichever code the database puts first.
            return GlobalFunctions.getFirstString("select top 1 apkodikos from apoeidh where apbarcd=?", strings[0].trim());
        }

        @Override
        protected void onPostExecute(String result) {
            response.processFinish(result);
        }
    }

    /**
     * Gives an item with no barcode an in-store EAN-13 ("2", its apid in 11 digits, check digit)
     * and stores it. Null when the item is unknown, the barcode is taken or the update fails.
     */
    public static String createanduploadbarcode(String kwdikos) {
        int apid = getProductID(kwdikos);
        if (apid == 0) {
            return null;
        }
        // The id is padded with zeros to 11 digits after the "2", giving 12 digits before the
        // check digit.
        String code = "2" + String.format("%011d", apid);
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            // Digits at even positions weigh 1 and those at odd positions weigh 3. Example: apid
            // 42 gives 200000000042, and the sum is 2 + 4 + 2*3 = 12.
            sum += (code.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        // The check digit makes the total a multiple of 10. For the sum of 12 it is (10 - 2) % 10
        // = 8, giving 2000000000428; the outer % 10 turns a sum ending in 0 into check digit 0,
        // not 10.
        String barcode = code + (10 - sum % 10) % 10;
        // Checked only in the current company before writing, including when the update is
        // mirrored to B.
        if (!GlobalFunctions.getFirstString("select top 1 apkodikos from apoeidh where apbarcd=?", barcode).isEmpty()) {
            showToast("Το barcode " + barcode + " είναι ήδη καταχωρημένο σε άλλο είδος.");
            return null;
        }
        try {
            executeUpdateAB("update apoeidh set apbarcd=? where apkodikos=?", barcode, kwdikos);
            return barcode;
        } catch (Exception e) {
            showToast("Σφάλμα : " + e.toString());
            return null;
        }
    }

    /**
     * processFinish(next free numeric item code, "" when none could be read). With checkB the
     * code is also free in the test company the item will be copied to.
     */
    public static class CreateNewProductCode extends AsyncTask<Void, Void, String> {
        private boolean checkB;
        private AsyncResponse response;

        public CreateNewProductCode(boolean checkB, AsyncResponse response) {
            this.checkB = checkB;
            this.response = response;
        }

        /**
         * Scans every code and keeps only those of 1 to 18 digits, which always fit in a long.
         * Example: "105", "A20" and "0099" give 105. Closes the connection it is given.
         */
        private long maxCode(java.sql.Connection con) throws SQLException {
            long max = 0;
            try {
                ResultSet rs = con.createStatement().executeQuery("select apkodikos from apoeidh");
                while (rs.next()) {
                    String kwdikos = rs.getString(1) == null ? "" : rs.getString(1).trim();
                    if (kwdikos.matches("\\d{1,18}")) {
                        max = Math.max(max, Long.parseLong(kwdikos));
                    }
                }
            } finally {
                con.close();
            }
            return max;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                long max = maxCode(ConnectionsClass.startConnection());
                // Taking the larger maximum of the two companies keeps the new code free in both
                // when the item is copied to B.
                if (checkB && isMirroredToB()) {
                    max = Math.max(max, maxCode(ConnectionsClass.startSpecificConnection(ConnectionsClass.BConnectionString)));
                }
                // Example: a maximum of 105 returns "106". With no numeric codes at all, the
                // result is "1".
                return String.valueOf(max + 1);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The response is still called with "" after the toast, so callers must check for it.
            if (result.isEmpty()) {
                Toast.makeText(context, "Δεν ήταν δυνατή η δημιουργία νέου κωδικού.", Toast.LENGTH_SHORT).show();
            }
            response.processFinish(result);
        }
    }

    /**
     * Writes the item from column → value maps: apoeidh (update, or insert when creating) and its
     * e-shop row aposhop (updated or added). The other arguments, which callers leave null or "",
     * are not read. processFinish(kwdikos, or null on failure).
     */
    public static class AlterOrCreateNewProduct extends AsyncTask<Void, Void, String> {
        private AsyncResponse response;
        private boolean updateOnly;
        private String kwdikos;
        private HashMap<String, Object> apoeidh, aposhop;

        public AlterOrCreateNewProduct(AsyncResponse response, boolean updateOnly, String kwdikos, String unused1,
                                       HashMap<String, Object> apoeidh, HashMap<String, Object> unused2, HashMap<String, Object> aposhop,
                                       HashMap<String, Object> unused3, HashMap<String, Object> unused4, HashMap<String, Object> unused5, String unused6) {
            this.response = response;
            this.updateOnly = updateOnly;
            // trim is called at once, so a null kwdikos throws here, in the constructor.
            this.kwdikos = kwdikos.trim();
            this.apoeidh = apoeidh;
            this.aposhop = aposhop;
        }

        private void write(String table, String keycolumn, Map<String, Object> values, boolean update) throws SQLException {
            List<Object> params = new ArrayList<>();
            StringBuilder columns = new StringBuilder();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // The key column is skipped wherever it appears in the map, in any letter case;
                // kwdikos is always appended last as its value.
                if (!entry.getKey().equalsIgnoreCase(keycolumn)) {
                    // Names and values are added in the same loop, so the column list and params
                    // stay aligned whatever order the HashMap iterates in.
                    columns.append(columns.length() == 0 ? "" : ",").append(entry.getKey()).append(update ? "=?" : "");
                    params.add(entry.getValue());
                }
            }
            params.add(kwdikos);
            if (update) {
                // Example: {apperigrafi, aplianiki} gives "update apoeidh set
                // apperigrafi=?,aplianiki=? where apkodikos=?". A map holding only the key sends
                // nothing.
                if (params.size() > 1) {
                    executeUpdateAB("update " + table + " set " + columns + " where " + keycolumn + "=?", params.toArray());
                }
            } else {
                StringBuilder marks = new StringBuilder("?");
                for (int i = 1; i < params.size(); i++) {
                    marks.append(",?");
                }
                // Example: {apperigrafi} gives "insert into apoeidh (apperigrafi,apkodikos) values
                // (?,?)". An empty map gives "(apkodikos) values (?)".
                executeUpdateAB("insert into " + table + " (" + columns + (params.size() > 1 ? "," : "") + keycolumn + ") values (" + marks + ")", params.toArray());
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                if (apoeidh != null) {
                    // apoeidh is written before aposhop, and a failure there skips the aposhop
                    // write.
                    write("apoeidh", "apkodikos", apoeidh, updateOnly);
                }
                if (aposhop != null) {
                    // Update or insert is chosen by whether the row exists in the current company.
                    // When mirrored, the same statement is then sent to B.
                    write("aposhop", "askodikos", aposhop, !GlobalFunctions.getFirstString("select askodikos from aposhop where askodikos=?", kwdikos).isEmpty());
                }
                return null;
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                Toast.makeText(context, "Η ενημέρωση απέτυχε. " + error, Toast.LENGTH_LONG).show();
            }
            // On failure the response gets null, after the toast.
            response.processFinish(error == null ? kwdikos : null);
        }
    }

    /**
     * Deletes an item with no movements or order lines, with its e-shop row and group links
     * (onlyCurrent: not in the test company). processFinish(null when deleted, else why not).
     */
    public static class DeleteProduct extends AsyncTask<Void, Void, String> {
        private String kwdikos, perigrafi;
        private boolean onlyCurrent;
        private AsyncResponse response;

        public DeleteProduct(String kwdikos, String perigrafi, boolean onlyCurrent, AsyncResponse response) {
            this.kwdikos = kwdikos;
            this.perigrafi = perigrafi;
            this.onlyCurrent = onlyCurrent;
            this.response = response;
        }

        private void delete(java.sql.Connection con) throws SQLException {
            try {
                // The group links go first because their subquery finds apid through the apoeidh
                // row, which the last statement removes.
                GlobalFunctions.prepare(con, "delete from omadesjoin where ajeidosid in (select apid from apoeidh where apkodikos=?)", kwdikos).executeUpdate();
                GlobalFunctions.prepare(con, "delete from aposhop where askodikos=?", kwdikos).executeUpdate();
                GlobalFunctions.prepare(con, "delete from apoeidh where apkodikos=?", kwdikos).executeUpdate();
            } finally {
                // Owns the connection and closes it even when a delete fails.
                con.close();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // A code found in kintrans or kinpar stops the delete before any connection for
            // writing is opened. The check goes through GlobalFunctions.getFirstString.
            if (!GlobalFunctions.getFirstString("select top 1 kteidos from kintrans where kteidos=?", kwdikos).isEmpty()
                    || !GlobalFunctions.getFirstString("select top 1 kineidos from kinpar where kineidos=?", kwdikos).isEmpty()) {
                return "Το είδος " + perigrafi + " έχει κινήσεις και δεν μπορεί να διαγραφεί.";
            }
            try {
                delete(ConnectionsClass.startConnection());
                // If the current company succeeds and B then fails, the response receives the
                // error, with the current company's rows already removed.
                if (!onlyCurrent && isMirroredToB()) {
                    delete(ConnectionsClass.startSpecificConnection(ConnectionsClass.BConnectionString));
                }
                return null;
            } catch (Exception e) {
                return "Σφάλμα : " + e.toString();
            }
        }

        @Override
        protected void onPostExecute(String message) {
            if (message != null) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            response.processFinish(message);
        }
    }

    /*------------------------------------- LOOKUPS ------------------------------------*/

    public static LinkedHashMap<Integer, String> getXoroi() {
        return getLookup("select xorosid,xorosperigrafi from xoroi order by xorosid");
    }

    /**
     * The warehouses (APOID → name) of a space; null on error.
     */
    public static LinkedHashMap<Integer, String> getApothikes(int xoros) {
        LinkedHashMap<Integer, String> map = getLookup("select APOID,APOPERIFRAFI from apothikes where apoxoros=? order by APOID", xoros);
        // Unlike the other lookups, an empty result, whether no warehouses or an error, gives
        // null.
        return map.isEmpty() ? null : map;
    }

    public static LinkedHashMap<Integer, String> getTropoiPlirwmis() {
        return getLookup("select ID,PERIGRAFI from TRPLIROMIS order by ID");
    }

    public static LinkedHashMap<Integer, String> getTrapezes() {
        return getLookup("select id,perigrafi from trapezes order by id");
    }

    /**
     * The client's branches, after entry 0 "Έδρα" for the client's main address.
     */
    public static LinkedHashMap<Integer, String> getYpokatastimata(int eeaa) {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        // Put first so it heads the list. A branch whose ypid is 0 would replace its text, keeping
        // the first place.
        map.put(0, "Έδρα");
        map.putAll(getLookup("select ypid,ypdief from ypokatastimata where ypeeaa=? order by ypno", eeaa));
        return map;
    }

    public static CompanyOptionsInfo getStoixeiaEkdotiObject() {
        java.sql.Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            ResultSet rs = con.createStatement().executeQuery("select top 1 etairia,epagelma,address,doi,afm,phone from options");
            if (rs.next()) {
                return new CompanyOptionsInfo(rs.getString("etairia"), rs.getString("epagelma"), rs.getString("address"), rs.getString("doi"), rs.getString("afm"), rs.getString("phone"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
        // Failure or a missing options row gives an object of nulls, never null.
        return new CompanyOptionsInfo(null, null, null, null, null, null);
    }

    /**
     * The header of order KINID with its client, null when not found.
     */
    public static OrdersClass getParrageliaInfoObject(String kinid) {
        java.sql.Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            // KINSXOLIA1 is read through the alias sxolia1, cast to nvarchar(500), so longer
            // comments are cut. The client is matched on both code and type, and the payment
            // method by left join, so a missing one gives a null tropospliromis.
            ResultSet rs = GlobalFunctions.prepare(con, "select KINPARMAST.*,cast(KINPARMAST.KINSXOLIA1 as nvarchar(500)) as sxolia1,EPAFES.EKWDIKOS,EPAFES.EEPWNYMIA,EPAFES.EDIEYUYNSH,EPAFES.ETHL1,EPAFES.EKINHTO,EPAFES.EEAA,EPAFES.EAFM,EPAFES.EDOYSTR,EPAFES.EEPAGELMA,EPAFES.EPERIOXI,EPAFES.EPOLH,TRPLIROMIS.PERIGRAFI as tropospliromis"
                    + " from KINPARMAST inner join EPAFES on KINPARMAST.KINPELATIS=EPAFES.EKWDIKOS and KINPARMAST.KINTIPOS=EPAFES.ETYPOS left outer join TRPLIROMIS on KINPARMAST.KINTRPLIROMIS=TRPLIROMIS.ID where KINPARMAST.KINID=?", kinid).executeQuery();
            if (rs.next()) {
                return new OrdersClass(rs.getInt("EKWDIKOS"), rs.getString("KINID"), rs.getString("KINNO"), rs.getString("KINLOG"), rs.getString("EEPWNYMIA"),
                        rs.getDouble("KINPLIROTEO"), rs.getDouble("KINSINPOSOT"), rs.getDate("KINIMEROMINIA"), rs.getDate("KINEDITEDDATE"), rs.getString("KINCREATEDBYUSER"),
                        rs.getString("EDIEYUYNSH"), rs.getString("tropospliromis"), rs.getString("KINEDITEDBYUSER"), rs.getInt("KINSTATUS"), rs.getString("ETHL1"),
                        rs.getString("EKINHTO"), rs.getString("sxolia1"), rs.getInt("EEAA"), rs.getString("EAFM"), rs.getString("EDOYSTR"), rs.getDate("KINPARADOSI"),
                        rs.getString("KINSXOLIA2"), rs.getString("EEPAGELMA"), rs.getString("EPERIOXI"), rs.getString("EPOLH"), rs.getDouble("KINEKPTOSI2"),
                        rs.getDouble("KINPOSO"), rs.getString("KINTFORTOSIS"), rs.getString("KINPROORISMOS"), rs.getString("KINTPARADOSI"), rs.getString("KINSKOPOS"),
                        rs.getDouble("KINPLIROTEO"), rs.getString("KINSHIPTO"), rs.getString("KINSHIPTONAME"), rs.getString("KINSHIPTOCITY"), rs.getString("KINSHIPTOAREA"),
                        rs.getDouble("KINKINISI"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * The line of item kineidos in order KINID, null when not found.
     */
    public static OrderClass_Item_model getParageliaItemObject(String kineidos, String kinid) {
        java.sql.Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            // top 1 returns a single line even when the item appears twice in the order.
            ResultSet set = GlobalFunctions.prepare(con, "select top 1 apoeidh.appartnumber,apoeidh.ap_sales_min_qty,apoeidh.ap_sales_incr_qty,apoeidh.apmagora,EFPA.OMADA1 as fpaomada1,KINPAR.kintmonad,"
                    + "KINPAR.kinonomasia,KINPAR.kineidos,KINPAR.kinposo,KINPAR.kinposot,KINPAR.kinektel,KINPAR.kinpick,KINPAR.kinffpa,apoeidh.apthesi,apoeidh.apapothema,apoeidh.apdesm,"
                    + "apoeidh.apbarcd,apoeidh.APSNORLOT,MONMETRISIS.MONADA,KINPAR.kinekptosi,KINPAR.kinekptosi2,apoeidh.apid,apoeidh.apminpos,apoeidh.apminkerdos,KINPAR.KINID as PARID"
                    + " from KINPARMAST inner join KINPAR on KINPAR.KINIDMASTER=KINPARMAST.KINID inner join APOEIDH on KINPAR.kineidos=APOEIDH.apkodikos"
                    + " left join MONMETRISIS on APOEIDH.APMONADA=MONMETRISIS.AA inner join EFPA on APOEIDH.APFPA=EFPA.AA where KINPARMAST.KINID=? and KINPAR.KINEIDOS=?", kinid, kineidos).executeQuery();
            if (set.next()) {
                return new OrderClass_Item_model(set.getString("kineidos"), set.getString("kinonomasia"),
                        set.getDouble("kinposo"), set.getDouble("kinposot"), set.getDouble("kinektel"), set.getDouble("kinpick"),
                        set.getDouble("kinffpa"), set.getString("apthesi"), set.getDouble("kintmonad"), set.getDouble("apapothema"), set.getDouble("apdesm"),
                        set.getString("apbarcd"), set.getInt("APSNORLOT"), set.getString("MONADA"), set.getDouble("kinekptosi"), set.getDouble("kinekptosi2"),
                        set.getInt("apid"), set.getDouble("apminpos"), set.getDouble("apminkerdos"), set.getDouble("apmagora"), set.getDouble("fpaomada1"),
                        set.getDouble("ap_sales_min_qty"), set.getDouble("ap_sales_incr_qty"), set.getInt("PARID"), set.getString("appartnumber"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /*------------------------------------- JOBS FOR THE PC (printjobs) ------------------------------------*/

    /**
     * Queues one job for the PC programme: status 1, for the logged-in user, to the PC and
     * printer of the settings unless given.
     */
    private static void insertPrintJob(String status, String type, String printer, int qty, String device, String json) throws SQLException {
        // status is parsed as an int, so a non-numeric status throws before the insert. pj_pcip
        // and pj_user always come from the loaded settings.
        executeUpdateOn(ConnectionsClass.startConnection(),
                "insert into printjobs (pj_json,pj_qty,pj_type,pj_status,pj_user,pj_printer,pj_pcip,pj_device) values (?,?,?,?,?,?,?,?)",
                json, qty, type, Integer.parseInt(status), username, printer, printip, device);
    }

    /**
     * Queues a JSON document (an invoice) for the PC; runs on the caller's thread.
     */
    public static void InsertJSONInvoiceToPrintJobs(String status, String type, String printer, int qty, String device, String json) {
        // Runs on the calling thread, and its errors appear only as a toast posted to the main
        // thread.
        try {
            insertPrintJob(status, type, printer, qty, device, json);
        } catch (Exception e) {
            showToast("Σφάλμα : " + e.toString());
        }
    }

    /**
     * Subclasses fill type, json and qty in their constructors, before execute. Every job from
     * this class has status "1" and goes to printername from the settings.
     */
    private static class PrintJobTask extends AsyncTask<Void, Void, String> {
        protected String type, json;
        protected int qty;

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The device column holds the phone's manufacturer and model, joined by one space.
                insertPrintJob("1", type, printername, qty, android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, json);
                return null;
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // A toast is shown both when the job is queued and when it fails.
            Toast.makeText(context, error == null ? "Η εντολή στάλθηκε στον υπολογιστή." : "Σφάλμα : " + error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A job for the PC: "productbrc"/"barcode" (item code, labels), "printorder", "pickingord",
     * "printordkitchen", "pickingordkitchen", "shippingsticker" (order KINID, copies), "call"
     * (phone number, switchboard line). moreToFollow: further jobs of the same print follow.
     */
    public static class PreparePCprintJobs extends PrintJobTask {
        public PreparePCprintJobs(String type, String value, int qty) {
            this(type, value, qty, false);
        }

        public PreparePCprintJobs(String type, String value, int qty, boolean moreToFollow) {
            HashMap<String, Object> job = new HashMap<>();
            job.put("value", value);
            job.put("more", moreToFollow);
            this.type = type;
            this.qty = qty;
            // Example: ("printorder", "123", 2) stores {"value":"123","more":false} with pj_qty 2.
            // Key order in the JSON follows HashMap iteration.
            this.json = new Gson().toJson(job);
        }
    }

    /**
     * The phone as the PC's scanner ("barcodescan") or voice input ("speech").
     */
    public static class PreparePCprintJobsVoiceCommands extends PrintJobTask {
        public PreparePCprintJobsVoiceCommands(String type, String barcode, String speech) {
            HashMap<String, Object> job = new HashMap<>();
            job.put("barcode", barcode);
            job.put("speech", speech);
            this.type = type;
            // These jobs always have quantity 1.
            this.qty = 1;
            this.json = new Gson().toJson(job);
        }
    }

    /**
     * Stock entry ("apografi") for the PC to post: extra quantity at the average cost, on the date
     * (dd/MM/yyyy), into warehouse apothiki of space xoros.
     */
    public static class DoApografiTask extends PrintJobTask {
        public DoApografiTask(double posotita, double mesiagora, String imerominia, int xoros, int apothiki, int apid, String kwdikos) {
            HashMap<String, Object> job = new HashMap<>();
            // Only the code is trimmed. imerominia is passed as given, so it must already be in
            // the form the PC expects.
            job.put("kwdikos", kwdikos.trim());
            job.put("apid", apid);
            job.put("posotita", posotita);
            job.put("mesiagora", mesiagora);
            job.put("imerominia", imerominia);
            job.put("xoros", xoros);
            job.put("apothiki", apothiki);
            this.type = "apografi";
            this.qty = 1;
            this.json = new Gson().toJson(job);
        }
    }

    /*------------------------------------- PHOTOS ON THE SHARE ------------------------------------*/
    // <folder>/<id>/<id><suffix>.jpg on \\shareip\sharefolder, id = GeneralUtils.set_eidos_image(code)

    private static String photoPath(String folder, String kwdikos, String suffix) {
        // Example: folder "photos", id X and suffix "-b1" give "photos/X/X-b1.jpg". id is whatever
        // set_eidos_image returns for the code.
        String id = GeneralUtils.set_eidos_image(kwdikos);
        return folder + "/" + id + "/" + id + suffix + ".jpg";
    }

    private static Connection connectShare() throws IOException {
        // Each share operation opens its own connection; callers close it with try-with-resources.
        return mysmbclient.connect(shareip);
    }

    private static DiskShare openShare(Connection connection) {
        // Authenticates with the stored share user and password and an empty domain.
        Session session = connection.authenticate(new AuthenticationContext(shareusername, sharepassword.toCharArray(), ""));
        return (DiskShare) session.connectShare(sharefolder);
    }

    private static byte[] readSMBFile(DiskShare share, String path) throws IOException {
        // FILE_OPEN fails when the file is missing, and that exception reaches the caller. The
        // whole file is read into memory.
        com.hierynomus.smbj.share.File f = share.openFile(path, EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The handle is closed in finally, even when reading fails.
        try (InputStream in = f.getInputStream()) {
            byte[] buf = new byte[8192];
            int length;
            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }
        } finally {
            f.close();
        }
        return out.toByteArray();
    }

    /**
     * Sets accesstophotos: photos are on and the share answers with the stored credentials. Makes
     * files/images, under which the lists keep the photos they download.
     */
    public static class ConnectiontoPhotosActiveTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            // With photos turned off, the share is not contacted and the flag becomes false.
            if (!displayphotos) {
                return false;
            }
            try (Connection connection = connectShare()) {
                // The share is opened and closed at once, only to prove that the credentials work.
                openShare(connection).close();
                new File(context.getFilesDir(), "images").mkdirs();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Set on the main thread. A failed probe clears an earlier true.
            accesstophotos = result;
        }
    }

    /**
     * Photo o<n> etc. of an item straight from the share, null when missing or unreachable.
     */
    public static Bitmap getImageBitmapSMBMainthread(String kwdikos, String suffix) {
        if (!accesstophotos) {
            return null;
        }
        try (Connection connection = connectShare()) {
            // "-" is put before suffix. Example: "b1" reads <id>-b1.jpg. Nothing is cached, and
            // any failure gives null.
            byte[] bytes = readSMBFile(openShare(connection), photoPath(sharepath, kwdikos, "-" + suffix));
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same photo, kept in files/images/<id>/ once fetched (the uploads clear that folder).
     */
    public static Bitmap getImageBitmapMainthread(String kwdikos, String suffix) {
        String id = GeneralUtils.set_eidos_image(kwdikos);
        File local = new File(context.getFilesDir() + "/images/" + id + "/" + id + "-" + suffix + ".jpg");
        // A local copy is used even when accesstophotos is false, so cached photos show without
        // the share.
        if (local.exists()) {
            return BitmapFactory.decodeFile(local.getPath());
        }
        if (!accesstophotos) {
            return null;
        }
        try (Connection connection = connectShare()) {
            byte[] bytes = readSMBFile(openShare(connection), photoPath(sharepath, kwdikos, "-" + suffix));
            // The bytes are written to the cache before decoding, so the next call reads the local
            // file.
            local.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(local)) {
                out.write(bytes);
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean searchforphoto(String folder, String kwdikos, String suffix) {
        try (Connection connection = connectShare()) {
            // suffix is used as given, with no "-" added as in the getters. accesstophotos is not
            // checked.
            return openShare(connection).fileExists(photoPath(folder, kwdikos, suffix));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the bitmap as JPEG to <folder>/<id>/<id><suffix>.jpg, creating the folders.
     * processFinish(null, or the error) once.
     */
    public static class UploadSMBPhoto extends AsyncTask<Void, Void, String> {
        private String folder, suffix, kwdikos;
        private Bitmap bitmap;
        private AsyncResponse response;

        public UploadSMBPhoto(String folder, String suffix, String kwdikos, Bitmap bitmap, AsyncResponse response) {
            this.folder = folder;
            this.suffix = suffix;
            this.kwdikos = kwdikos;
            this.bitmap = bitmap;
            this.response = response;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try (Connection connection = connectShare()) {
                DiskShare share = openShare(connection);
                String path = photoPath(folder, kwdikos, suffix);
                String dir = "";
                // Splits on both slash kinds and creates each parent folder in turn, skipping
                // empty parts. Example: "photos/X/X-p1.jpg" checks or makes "photos", then
                // "photos/X".
                String[] parts = path.split("[/\\\\]");
                for (int i = 0; i < parts.length - 1; i++) {
                    if (parts[i].isEmpty()) {
                        continue;
                    }
                    dir += (dir.isEmpty() ? "" : "/") + parts[i];
                    if (!share.folderExists(dir)) {
                        share.mkdir(dir);
                    }
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // Compressed in memory at quality 100 before the remote file is opened.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
                // FILE_OVERWRITE_IF replaces an existing photo or creates a new one.
                com.hierynomus.smbj.share.File f = share.openFile(path, EnumSet.of(AccessMask.GENERIC_WRITE), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OVERWRITE_IF, null);
                try (OutputStream out = f.getOutputStream()) {
                    out.write(jpeg.toByteArray());
                } finally {
                    f.close();
                }
                return null;
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                Toast.makeText(context, "Σφάλμα στο ανέβασμα της φωτογραφίας : " + error, Toast.LENGTH_LONG).show();
            }
            // The response is called in both cases, with null on success.
            response.processFinish(error);
        }
    }

    /**
     * Deletes photo number n of an item: its -p, -s, -b, -o versions under the share path and
     * the e-shop copy. processFinish(null, or the error).
     */
    public static class deleteSMBEidosPhotoSpecific extends AsyncTask<Void, Void, String> {
        private String folder, kwdikos;
        private int number;
        private AsyncResponse response;

        public deleteSMBEidosPhotoSpecific(String folder, String kwdikos, int number, AsyncResponse response) {
            this.folder = folder;
            this.kwdikos = kwdikos;
            this.number = number;
            this.response = response;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try (Connection connection = connectShare()) {
                DiskShare share = openShare(connection);
                List<String> paths = new ArrayList<>();
                // Example: number 2 gives -p2, -s2, -b2 and -o2 under folder, plus
                // eshop/<id>/<id>-2.jpg.
                for (String version : new String[]{"-p", "-s", "-b", "-o"}) {
                    paths.add(photoPath(folder, kwdikos, version + number));
                }
                paths.add(photoPath("eshop", kwdikos, "-" + number));
                for (String path : paths) {
                    // Missing files are skipped. The first failed removal stops the loop and
                    // leaves the remaining paths in place.
                    if (share.fileExists(path)) {
                        share.rm(path);
                    }
                }
                return null;
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                Toast.makeText(context, "Σφάλμα : " + error, Toast.LENGTH_LONG).show();
            }
            response.processFinish(error);
        }
    }

    /**
     * Copies every item's thumbnail (<id>-b1.jpg) from the share path into files/images/<id>/, the
     * folder the lists read first.
     */
    public static class CopyNetworkPhotosTask extends AsyncTask<Void, Integer, String> {
        /**
         * The activity context is used for the wait dialog and the toasts, and for the files
         * folder.
         */
        private Context activityContext;
        private WaitDialog dialog;
        private int copied = 0;

        public CopyNetworkPhotosTask(Context activityContext) {
            this.activityContext = activityContext;
        }

        @Override
        protected void onPreExecute() {
            // Created in onPreExecute on the main thread, so the dialog is showing before the
            // copying starts.
            dialog = new WaitDialog(activityContext);
            dialog.setMessage("Αντιγραφή φωτογραφιών..");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try (Connection connection = connectShare()) {
                DiskShare share = openShare(connection);
                // Each top-level entry name under sharepath is passed to photoPath as the item
                // code. The entry is skipped when it is "." or "..", or when that path has no -b1
                // photo.
                for (FileIdBothDirectoryInformation entry : share.list(sharepath)) {
                    String id = entry.getFileName();
                    if (id.equals(".") || id.equals("..") || !share.fileExists(photoPath(sharepath, id, "-b1"))) {
                        continue;
                    }
                    byte[] bytes = readSMBFile(share, photoPath(sharepath, id, "-b1"));
                    // The local folder uses the entry name as listed, not the set_eidos_image
                    // result.
                    File dir = new File(activityContext.getFilesDir() + "/images/" + id);
                    dir.mkdirs();
                    // the screens read the copy under either spelling
                    for (String name : new String[]{id + "-b1.jpg", id + "-b1.JPG"}) {
                        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                            out.write(bytes);
                        }
                    }
                    // The counter counts entries copied, not files written, so each entry adds one
                    // although two files are written.
                    copied++;
                    publishProgress(copied);
                }
                // An error stops the loop. Photos copied so far stay, and the error toast does not
                // give their count.
                return null;
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dialog.setMessage("Αντιγραφή φωτογραφιών.. " + values[0]);
        }

        @Override
        protected void onPostExecute(String error) {
            try {
                // Errors from dismissing, for example when the dialog's window is already gone,
                // are ignored so the result toast still appears.
                dialog.dismiss();
            } catch (Exception e) {
            }
            if (error == null) {
                Toast.makeText(activityContext, "Η αντιγραφή " + copied + " φωτογραφιών ολοκληρώθηκε!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activityContext, "Σφάλμα : " + error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
