package zalnozo.primemobileerp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.StrictMode;
import android.widget.Toast;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zalnozo.primemobileerp.Paraggelies.ParaggeliaUploadItem;

/**
 * Every member is static, including the nested task classes, so the loaded order fields, the
 * new-order ids and the counter lock owner are shared by all callers and tasks in the process; a
 * later call overwrites what an earlier one left.
 */
public class ParaggeliesGlobalClass {
    /**
     * Application context from App.get(), used for every toast and for the main-looper Handler
     * that LoadOrder posts its error toasts to.
     */
    private static Context context = App.get();
    private static SharedPreferences sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
    /**
     * Number of the order being saved. CreateOrAlterOrder sets it, the OrderToDB constructor sets
     * it again from its own argument, and OrderToDB replaces a 0 with the number taken from the
     * counter; the result toasts read it afterwards.
     */
    private static int OrderNo;
    /**
     * User name read from the counter row by OrderToDB when it checks the counter lock; the lock
     * toast names it.
     */
    private static String LockedBy = "";
    /**
     * kinid passed to the last LoadOrder that found a header row; 0 when none was found.
     */
    private static int m_AKinisiID = 0;
    /**
     * kinid of the same order number, series and kind on the B database, found by LoadOrder
     * through FindOrderID only when BUP is set and BLinkActivated is not; the status and delete
     * tasks switch to it before repeating their change.
     */
    private static int m_BKinisiID = 0;
    /**
     * kinid handed to the print activity, copied from m_newOrderId_A or m_newOrderId_B in the
     * print dialog; the OrderToDB constructor resets it to 0.
     */
    private static int m_newOrderId = 0;
    /**
     * kinids written by OrderToDB: after an update pass they get OrderIDA and OrderIDB, after an
     * insert the read-back kinid goes to the A field when BLinkActivated is off and to the B field
     * when it is on.
     */
    private static int m_newOrderId_A = 0;
    private static int m_newOrderId_B = 0;
    /**
     * kinid read back right after a header insert; do_sqlstuff resets it to 0 before each header
     * write and uses it as KINIDMASTER for every line it inserts.
     */
    static int tmpNewOrderID;


    /**
     * Header fields filled by LoadOrder from one kinparmast row joined to kinhseis, epafes,
     * trpliromis and epolites. LoadOrder clears them all first, so an id of 0 or a missing row
     * leaves zeros and empty strings, while a NULL text column read into a String field becomes
     * null.
     */
    private static double m_NoKinisis = 0;
    private static int m_KodikosKinisis = 0;
    private static String m_SeiraKinisi = "";
    private static int m_TiposKinisis = 0;
    private static Date m_DateKinisis;
    private static String m_SintomoKinisis = "";
    private static String m_PerigrafiKinisis = "";
    private static double m_GenikiEkptosi = 0;
    private static BigDecimal m_FinalTotal = BigDecimal.ZERO;
    private static String m_troposPliromis = "";
    private static String m_OrderComments = "";

    /**
     * Contact and salesperson fields from the epafes and epolites columns of the same LoadOrder
     * query; m_EpafiID holds epafes.eeaa, the key kinparmast.KINPELID is joined on.
     */
    private static String m_EpafiCode = "";
    private static int m_EpafiID = 0;
    private static String m_CompanyName = "";
    private static String m_CompanyVat = "";
    private static String m_CompanyPhone = "";
    private static String m_CompanyDoy = "";
    private static String m_JobDescription = "";
    private static String m_PolitisName = "";
    /**
     * One map per kinpar line of the current order, keyed by the column names the driver reports,
     * in kinpar.kinid order; filled by getOrderItemsObject and set to null by every LoadOrder.
     */
    private static List<HashMap<String, Object>> CurrentOrderItemsInformation;
    /**
     * Holds at most one map with every kinparmast column of the order LoadOrder read last; an
     * empty list means no row matched, null means the id was 0 or the query failed before the list
     * was made.
     */
    private static List<HashMap<String, Object>> CurrentOrderHeader;
    /**
     * Order date and delivery date (order date plus one day) from the last CreateOrAlterOrder
     * call; OrderToDB writes them as KINIMEROMINIA and KINPARADOSI of each inserted line, so the
     * values of the most recent call are the ones used.
     */
    private static Date parageliadate1;
    private static Date parageliadate2;

    static {
        // database calls are made directly from the calling thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * Loads the header of order pRM_KINISISID into the static fields and CurrentOrderHeader, and,
     * with loadItems, its lines into CurrentOrderItemsInformation. It runs two queries on separate
     * connections: a joined read for the fields, then a read of every header column after
     * switching to A, or to B when BLinkActivated is set. Failures never propagate; each is shown
     * as a toast posted to the main thread, and the fields keep whatever was set before the
     * failure.
     */
    public static void LoadOrder(int pRM_KINISISID, boolean loadItems) {
        // Every field is cleared first, so an id of 0 or one with no header row never keeps values
        // of the previously loaded order.
        m_AKinisiID = 0;
        m_BKinisiID = 0;
        m_NoKinisis = 0;
        m_KodikosKinisis = 0;
        m_SeiraKinisi = "";
        m_TiposKinisis = 0;
        m_DateKinisis = null;
        m_SintomoKinisis = "";
        m_PerigrafiKinisis = "";
        m_GenikiEkptosi = 0;
        m_FinalTotal = BigDecimal.ZERO;
        m_troposPliromis = "";
        m_OrderComments = "";

        m_EpafiCode = "";
        m_EpafiID = 0;
        m_CompanyName = "";
        m_CompanyVat = "";
        m_CompanyPhone = "";
        m_CompanyDoy = "";
        m_JobDescription = "";
        m_PolitisName = "";

        CurrentOrderItemsInformation = null;
        CurrentOrderHeader = null;

        // Id 0 stops here, leaving the defaults and both lists null; no database is contacted.
        if (pRM_KINISISID == 0) {
            return;
        }
        Connection conn = null;
        try {
            // No SwitchtoA or SwitchToB call precedes this read, unlike the second read below.
            conn = ConnectionsClass.startConnection();

            //                 0       1            2          3           4               5            6
            String sql = "select top 1 kinparmast.kinno, case kinparmast.kinstatus when 1 then 44 else 45 end as kinkinisi, kinparmast.kinlog, kinparmast.kintipos, kinparmast.KINIMEROMINIA, kinhseis.SYNTOMA, kinhseis.PERIGRAFI, " +
                    //    7                            8                       9                        10                          11                 12
                    "kinparmast.KINPLIROTEO, kinparmast.KINEKPTOSI2, epafes.eepwnymia, epafes.eafm, epafes.ethl1, epafes.ekwdikos, " +
                    //        13            14                  15                              16                                    17
                    "epafes.eeaa, trpliromis.perigrafi as tropos_pliromis, kinparmast.kinsxolia2, epolites.poleponimo, epolites.polonoma, " +
                    //    18
                    "epafes.edoystr, epafes.eepagelma " +
                    "from kinparmast " +
                    "inner join kinhseis on kinparmast.kinkinisi = kinhseis.kodikos " +
                    "inner join epafes on kinparmast.KINPELID = epafes.eeaa " +
                    "left outer join trpliromis on kinparmast.kintrpliromis = trpliromis.id " +
                    "left outer join epolites on kinparmast.kinpolid = epolites.polcode " +
                    " where kinparmast.kinid = " + pRM_KINISISID;
            // The index comments in the query are zero-based while the getters below are
            // one-based: column 0, kinno, is read with getDouble(1), and column 18, edoystr, with
            // getString(19).
            Statement statement = conn.createStatement();
            ResultSet rs = statement.executeQuery(sql);

            // select top 1 gives at most one row; if none matches, the fields keep their cleared
            // values but the second query below still runs.
            if (rs.next()) {
                m_AKinisiID = pRM_KINISISID;
                m_NoKinisis = rs.getDouble(1);
                // This column is computed by the query, not read from kinparmast.kinkinisi:
                // kinstatus 1 gives 44 and every other status gives 45, so a header with kinstatus
                // 3 loads as 45.
                m_KodikosKinisis = rs.getInt(2);

                m_SeiraKinisi = rs.getString(3);
                m_TiposKinisis = rs.getInt(4);
                m_DateKinisis = rs.getDate(5);
                // Because the computed code is only ever 44 or 45, exactly one of these two checks
                // sets the short code.
                if (m_KodikosKinisis == 44) {
                    m_SintomoKinisis = "ΠΡΣ";
                }

                if (m_KodikosKinisis == 45) {
                    m_SintomoKinisis = "ΠΑΡ";
                }

                m_PerigrafiKinisis = rs.getString(7);
                // getBigDecimal returns null for a NULL KINPLIROTEO, so m_FinalTotal can be null
                // after a load, unlike its BigDecimal.ZERO default.
                m_FinalTotal = rs.getBigDecimal(8);
                m_GenikiEkptosi = rs.getDouble(9);

                m_CompanyName = rs.getString(10);
                m_CompanyVat = rs.getString(11);
                m_CompanyPhone = rs.getString(12);

                m_EpafiCode = rs.getString(13);
                m_EpafiID = rs.getInt(14);
                m_troposPliromis = rs.getString(15);
                m_OrderComments = rs.getString(16);

                // Surname and first name are joined with no separator between them.
                m_PolitisName = rs.getString(17) + rs.getString(18);
                m_CompanyDoy = rs.getString(19);
                m_JobDescription = rs.getString(20);

            }
            rs.close();


            // The B kinid is looked up only when BUP is set and BLinkActivated is not. The first
            // connection is closed before FindOrderID opens its own, and the finally below closes
            // it again. Kind 0 is passed for code 44 and 1 otherwise, so FindOrderID filters on
            // the same code, and Group 1 leaves ConnectionsClass.ConnectionString set to B's.
            if (!GlobalFunctions.BLinkActivated) {
                if (GlobalFunctions.BUP) {
                    conn.close();
                    m_BKinisiID = FindOrderID(m_NoKinisis, m_SeiraKinisi, m_KodikosKinisis == 44 ? 0 : 1, 1);
                }
            }

        } catch (final Exception ex) {
            // The status tasks call LoadOrder from doInBackground, so the toast is posted to the
            // main looper instead of being shown from the calling thread.
            Handler handler = new Handler(context.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                }
            };
            handler.post(runnable);
        } finally {
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }



        try {


            // This second read picks the database explicitly: A unless BLinkActivated is set, then
            // B. It also undoes the B choice FindOrderID left above, so after LoadOrder the
            // selection follows BLinkActivated, unless loadItems then switches to A.
            if (!GlobalFunctions.BLinkActivated) {
                ConnectionsClass.SwitchtoA();
            } else {
                ConnectionsClass.SwitchToB();
            }
            conn = ConnectionsClass.startConnection();
            String sql = "Select top 1 * from kinparmast where kinparmast.kinid=" + pRM_KINISISID;
            Statement statement = conn.createStatement();
            ResultSet rs = statement.executeQuery(sql);

            ResultSetMetaData md = rs.getMetaData();
            int columns = md.getColumnCount();
            // The list is made before the row is fetched, so a missing order gives an empty list,
            // while a failed connection leaves it null.
            CurrentOrderHeader = new ArrayList<HashMap<String, Object>>();

            if (rs.next()) {
                HashMap<String, Object> row = new HashMap<String, Object>(columns);
                for (int i = 1; i <= columns; ++i) {
                    // Keys are column names as ResultSetMetaData reports them for select *, so
                    // their case follows the driver and the table, not any query text.
                    row.put(md.getColumnName(i), rs.getObject(i));
                }
                CurrentOrderHeader.add(row);
            }


        } catch (final Exception e) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Lines are always read from A (Group 0), and m_KodikosKinisis, 44 or 45, is passed as the
        // code getOrderItemsObject filters on.
        if (loadItems) {
            getOrderItemsObject(m_NoKinisis, m_SeiraKinisi, m_KodikosKinisis, 0);
        }


    }

    /**
     * Reads the lines of the order with number OrderNo, series OrderLog and movement code
     * CurrentOrderIsProsfora0OrParaggelia1 into CurrentOrderItemsInformation, one map per line.
     * The third argument is put straight into kinkinisi = ..., so callers pass the code itself, as
     * LoadOrder passes 44 or 45. Group0A1B picks the database: 0 for A, 1 for B, -1 to follow
     * BLinkActivated; any other value leaves the current selection.
     */
    public static void getOrderItemsObject(double OrderNo, String OrderLog, int CurrentOrderIsProsfora0OrParaggelia1, int Group0A1B) {
        if (Group0A1B == 0) {
            ConnectionsClass.SwitchtoA();
        }
        if (Group0A1B == 1) {
            ConnectionsClass.SwitchToB();
        }

        if (Group0A1B == -1) {
            if (!GlobalFunctions.BLinkActivated) {
                ConnectionsClass.SwitchtoA();
            } else {
                ConnectionsClass.SwitchToB();
            }
        }


        Connection conn = null;
        try {
            conn = ConnectionsClass.startConnection();


            // OrderNo and the code are concatenated into the text, the double as Java prints it
            // (123 becomes 123.0), while the series is bound as :kinlog. APOEIDH is an inner join,
            // so a line whose item has no APOEIDH row is left out; MONMETRISIS is an outer join,
            // so a missing unit gives a null MONADA.
            String sql = "Select kinpar.KINEIDOS, kinpar.KINONOMASIA, monmetrisis.MONADA, kinpar.KINFFPA, kinpar.KINPOSOT, kinpar.KINTMONAD, kinpar.KINEKPTOSI, kinpar.KINEKPTOSI2, kinpar.KINPOSO, kinpar.kinpick from kinpar inner join APOEIDH on kinpar.KINEIDOS = APOEIDH.APKODIKOS left outer join MONMETRISIS on apoeidh.APMONADA = monmetrisis.aa inner join kinparmast on kinpar.KINIDMASTER = kinparmast.kinid where kinparmast.kinno = " + OrderNo + " and kinparmast.kinlog = :kinlog and kinparmast.kinkinisi = " + CurrentOrderIsProsfora0OrParaggelia1 + " order by kinpar.kinid";

            NamedParameterStatement statement = new NamedParameterStatement(conn, sql);
            statement.setString("kinlog", OrderLog);
            ResultSet rs = statement.executeQuery();


            ResultSetMetaData md = rs.getMetaData();
            // The list is replaced only once the query has returned; on failure the previous value
            // stays, which right after LoadOrder is null.
            CurrentOrderItemsInformation = new ArrayList<HashMap<String, Object>>();
            while (rs.next()) {
                HashMap<String, Object> row = new HashMap<String, Object>(md.getColumnCount());
                for (int i = 1; i <= md.getColumnCount(); ++i) {
                    row.put(md.getColumnName(i), rs.getObject(i));
                }
                CurrentOrderItemsInformation.add(row);
            }

        } catch (Exception e) {
            // Errors become a toast and are not rethrown.
            Toast.makeText(context.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Recomputes the totals and status of header pARMID from its kinpar lines, writes them, then
     * writes a status to every line. A non-zero ParStatus is written to the header and every line
     * in place of the derived values. Each of the four steps opens a new connection; an open
     * existingConn passed in is only closed, not used, and SQL errors propagate to the caller.
     */
    public static void UpdateParRoutine(int pARMID, Connection existingConn, int ParStatus) throws SQLException {
        Connection conn = null;

        //Ξεκινάει το update του master

        String query = "";
        int KinId = 0;
        double KINSINPOSOT = 0;
        double KinSinPosot = 0;
        int KinTipos = 0;
        int KinStatus = 0;

        if (existingConn == null) {
            conn = ConnectionsClass.startConnection();
        } else if (!existingConn.isClosed()) {
            existingConn.close();
            conn = ConnectionsClass.startConnection();
        } else {
            conn = ConnectionsClass.startConnection();
        }

        try {
            // Reads the header's kinsinposot, type and current status. With no matching row KinId
            // stays 0, so the later reads and writes use kinidmaster 0 and kinid 0.
            query = "select kinid,kinsinposot,kintipos,kinstatus from kinparmast where kinid=" + pARMID;
            Statement statementtmp = conn.createStatement();
            ResultSet rstmp;
            rstmp = statementtmp.executeQuery(query);
            while (rstmp.next()) {
                KinId = rstmp.getInt(1);
                KINSINPOSOT = rstmp.getDouble(2);
                KinTipos = rstmp.getInt(3);
                KinStatus = rstmp.getInt(4);
            }
            rstmp.close();
        } finally {
            conn.close();
        }

        //Ξεκινανε τα iterators του master
        double KinSinParag = 0;
        double KinSinLekkas = 0;
        double KinSinEktel = 0;


        existingConn = ConnectionsClass.startConnection();
        // Sums kinparagel, kinektel and kinlekkas over the lines. SUM over no lines is NULL, which
        // getDouble reads as 0, so an order without lines gets zero totals.
        query = "select sum(kinparagel),sum(kinektel),sum(kinlekkas),sum(kinpick) from kinpar where kinidmaster=" + KinId;
        Statement statement = existingConn.createStatement();
        ResultSet rs = statement.executeQuery(query);
        try {
            while (rs.next()) {
                KinSinParag = rs.getDouble(1);
                KinSinEktel = rs.getDouble(2);
                KinSinLekkas = rs.getDouble(3);
                rs.getDouble(4);
            }
            // The header's kinsinparag is written with the kinparagel sum, and this same sum is
            // what the status check compares with kinsinposot.
            KinSinPosot = KinSinParag;
        } catch (Exception e) {
            // a failed read leaves all the sums at zero
            KinSinLekkas = 0;
            KinSinEktel = 0;
        } finally {
            rs.close();
            existingConn.close();
        }


        // The derived status starts at 2 and each later check can override earlier ones, so their
        // order matters; exact double equality is used. With header kinsinposot 10: a kinparagel
        // sum of 10 gives 3, a kinlekkas sum also of 10 gives 5, a kinektel sum of 4 keeps 5, one
        // of 12 gives 6; a header already at 9 keeps 9 whatever the sums.
        String status = "2";
        if (ParStatus != 0) {
            status = String.valueOf(ParStatus);
        } else {
            // A header in status 7 keeps 7 unless a later check matches.
            if (KinStatus == 7) {
                status = "7";
            }

            // For one GlobalFunctions.mypelatis value, a header in status 4 likewise keeps 4
            // unless a later check matches.
            if (GlobalFunctions.mypelatis.equals("dot")){
                if (KinStatus ==4){
                    status = "4";
                }
            }

            if (KINSINPOSOT == KinSinPosot) {
                status = "3";
            }
            if (KINSINPOSOT == KinSinLekkas) {
                status = "5";
            }
            if (KINSINPOSOT <= KinSinEktel) {
                status = "6";
            }
            if (KinStatus == 9) {
                status = "9";
            }
        }

        if (existingConn == null) {
            conn = ConnectionsClass.startConnection();
        } else if (!existingConn.isClosed()) {
            existingConn.close();
            conn = ConnectionsClass.startConnection();
        } else {
            conn = ConnectionsClass.startConnection();
        }


        query = "Update kinparmast set kinsinparag=:kinsinparag , kinsinlekkas=:kinsinlekkas , kinsinektel=:kinsinektel , kinstatus=:kinstatus where kinid=" + KinId;

        NamedParameterStatement pstmt = new NamedParameterStatement(conn, query);

        pstmt.setObject("kinsinparag", KinSinPosot);
        pstmt.setObject("kinsinlekkas", KinSinLekkas);
        pstmt.setObject("kinsinektel", KinSinEktel);
        // A non-zero ParStatus is bound as an Integer, the derived status as a String.
        pstmt.setObject("kinstatus", (ParStatus != 0 ? ParStatus : status));

        pstmt.executeUpdate();
        conn.close();


        if (existingConn == null) {
            conn = ConnectionsClass.startConnection();
        } else if (!existingConn.isClosed()) {
            existingConn.close();
            conn = ConnectionsClass.startConnection();
        } else {
            conn = ConnectionsClass.startConnection();
        }

        //Read

        query = "select kinid,kinposot,kinparagel,kinlekkas,kinektel from kinpar where kinidmaster=" + KinId;
        // Line values are read into maps first, so this connection is closed before the per-line
        // updates open their own.
        Statement statementline = conn.createStatement();
        ResultSet rsline = statementline.executeQuery(query);

        ResultSetMetaData mdline = rsline.getMetaData();
        List<HashMap<String, Object>> CurrentOrderLinesToUpdate = new ArrayList<HashMap<String, Object>>();
        while (rsline.next()) {
            HashMap<String, Object> row = new HashMap<String, Object>(mdline.getColumnCount());
            for (int i = 1; i <= mdline.getColumnCount(); ++i) {
                row.put(mdline.getColumnName(i), rsline.getObject(i));
            }
            CurrentOrderLinesToUpdate.add(row);
        }
        rs.close();
        conn.close();

        //Now update the lines as well

        for (HashMap<String, Object> OrderLine : CurrentOrderLinesToUpdate) {

            String Statusline = "2";

            // Each line's status is derived like the header's, checked in the order 3, 5, 6 with
            // the last match winning, but by Objects.equals on the driver's objects: only equal
            // objects of the same class match, two NULLs count as equal, and there is no
            // greater-or-equal test for kinektel and no keeping of 7, 4 or 9.
            if (java.util.Objects.equals(OrderLine.get("kinposot"), OrderLine.get("kinparagel"))) {
                Statusline = "3";
            }
            if (java.util.Objects.equals(OrderLine.get("kinposot"), OrderLine.get("kinlekkas"))) {
                Statusline = "5";
            }
            if (java.util.Objects.equals(OrderLine.get("kinposot"), OrderLine.get("kinektel"))) {
                Statusline = "6";
            }

            // A fresh connection is opened for every line after the previous one is closed; the
            // last one is closed after the loop.
            if (conn == null) {
                conn = ConnectionsClass.startConnection();
            } else if (!conn.isClosed()) {
                conn.close();
                conn = ConnectionsClass.startConnection();
            } else {
                conn = ConnectionsClass.startConnection();
            }
            // The status goes in as a quoted literal: ParStatus when non-zero, else the derived
            // line status.
            query = "Update kinpar set kinstatus='" + (ParStatus != 0 ? ParStatus : Statusline) + "' where kinid=" + OrderLine.get("kinid");
            Statement stmt2 = conn.createStatement();
            stmt2.executeUpdate(query);
        }
        conn.close();

    }

    /**
     * Returns athaa of counter athId for series PRM_SERIES without locking or changing it; with
     * several rows the last one read wins, no row gives 0, and an error shows a toast and returns
     * 0.
     */
    public static int GetAthristiNumberFORPARAGGELIES(String PRM_SERIES, int athId) {

        String query = "";
        Connection conn = null;
        int athid = 0;
        try {
            conn = ConnectionsClass.startConnection();
            query = "Select athaa from athristes where athid =" + athId + " and athseira = :athseira";
            NamedParameterStatement stmt = new NamedParameterStatement(conn, query);
            stmt.setString("athseira", PRM_SERIES);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                athid = rs.getInt("athaa");
            }
            rs.close();


        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            return 0;
        } finally {
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return athid;
    }

    /**
     * Takes the next number from the counter that the kinhseis row Kodikos points to, for series
     * ProductsClass.Seira. It reads the counter id, polls the counter until its lock column reads
     * "0", takes the lock by writing "1" and the user name, reads it back and, when this user
     * holds it, returns athaa and lets UpdateAthristes increment and release the counter. It
     * returns 0 when no counter row matches, the lock is found under another name, or the final
     * step fails.
     */
    public static int getFinalAthristi(int Kodikos) {
        int AthristisID = 0;
        Connection conn = null;
        try {

            conn = ConnectionsClass.startConnection();


            // Kodikos is quoted as a string literal; with several rows the last wins, and with
            // none, or on a swallowed error, AthristisID stays 0 and the counter steps below use
            // athid 0.
            String query = "Select kodikos,athristis,ektperigrafi from kinhseis where kodikos = '" + Kodikos + "'";
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) {
                AthristisID = rs.getInt("athristis");
            }
            rs.close();


        } catch (Exception e) {

        } finally {
            try {
                conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //Ελέγχουμε αν το κλείσει άλλος χρήστης το συγκεκριμένο αθριστή

        try {
            conn = ConnectionsClass.startConnection();
            String query = "Select athlock,athusername,athaa from athristes where athid = " + AthristisID + " and athseira = ?";

            // A scrollable result set is needed because each pass looks at the first row with
            // next() and then rewinds with beforeFirst().
            PreparedStatement stmt = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            stmt.setString(1, ProductsClass.Seira);
            int i = 0;
            // wait until the counter is unlocked, for at most 1000 reads
            while (i < 1000) {

                // Every pass re-runs the same prepared query with no pause between reads.
                ResultSet rs = stmt.executeQuery();

                if (rs.next()) {
                    rs.beforeFirst();
                } else {
                    // there is no such counter
                    return 0;
                }
                boolean unlocked = false;
                while (rs.next()) {
                    // Any row whose athlock reads "0" ends the wait.
                    if (rs.getString("athlock").equals("0")) {
                        unlocked = true;
                        break;
                    }
                }
                if (unlocked) {
                    break;
                }
                // After 1000 locked reads the loop ends and the method goes on to try the lock
                // anyway, which then only succeeds if the lock was freed meanwhile.
                i = i + 1;
                rs.close();
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        try {
            conn = ConnectionsClass.startConnection();
            String insertStatement = "update athristes set athlock=:i1,athusername=:username where athid = " + AthristisID + " and athseira = :athseira and athlock = '0'";

            NamedParameterStatement pstmt = new NamedParameterStatement(conn, insertStatement);
            // The lock is taken, only while it is free, by writing "1" and the username. Reading it
            // back below shows whether this user really holds it.
            pstmt.setString("i1", "1");
            pstmt.setString("username", ProductsClass.username);
            pstmt.setString("athseira", ProductsClass.Seira);
            pstmt.executeUpdate();


            String query1 = "Select athlock,athusername,athaa from athristes where athid = " + AthristisID + " and athseira = :athseira";
            NamedParameterStatement stmt1 = new NamedParameterStatement(conn, query1);
            stmt1.setString("athseira", ProductsClass.Seira);
            ResultSet rs = stmt1.executeQuery();
            int ath = 0;

            // The value returned is the one before the increment: a counter at 57 returns 57 and
            // UpdateAthristes leaves it at 58. A row that is unlocked or held under another name
            // stops the loop with ath still 0.
            while (rs.next()) {
                if (!rs.getString("athlock").equals("1") || !rs.getString("athusername").equals(ProductsClass.username)) {
                    break;
                }
                ath = rs.getInt("athaa");
                // UpdateAthristes uses its own connection while this one is still open, and
                // releases the lock in the same statement that increments.
                UpdateAthristes(AthristisID);
            }
            rs.close();
            return ath;

        } catch (Exception e) {
            e.toString();
        } finally {
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Adds one to athaa of counter athId for series ProductsClass.Seira and clears the lock,
     * setting username empty and athlock "0". It does not check who holds the lock, and errors are
     * ignored.
     */
    public static void UpdateAthristes(int athId) {


        String query = "";
        Connection conn = null;
        try {
            conn = ConnectionsClass.startConnection();
            query = "Update athristes set athaa= athaa + 1,athusername=:username,athlock=:athlock where athid = " + athId + " and athseira = :athseira";

            NamedParameterStatement pstmt = new NamedParameterStatement(conn, query);
            pstmt.setString("username", "");
            pstmt.setString("athlock", "0");
            pstmt.setString("athseira", ProductsClass.Seira);
            pstmt.executeUpdate();

        } catch (Exception e) {
        } finally {
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the kinid of the order with this number and series. It returns 0 when none matches
     * or the database cannot be reached, throws when the query fails, and returns the last row
     * when several match. Group0A1B picks the database as in
     * getOrderItemsObject, and that choice stays in ConnectionsClass.ConnectionString after
     * return.
     */
    public static int FindOrderID(double OrderNo, String OrderLog, int CurrentOrderIsProsfora0OrParaggelia1, int Group0A1B) {


        if (Group0A1B == 0) {
            ConnectionsClass.ConnectionString = ConnectionsClass.AConnectionString;
        }
        if (Group0A1B == 1) {
            ConnectionsClass.ConnectionString = ConnectionsClass.BConnectionString;
        }

        if (Group0A1B == -1) {
            if (!GlobalFunctions.BLinkActivated) {
                ConnectionsClass.ConnectionString = ConnectionsClass.AConnectionString;
            } else {
                ConnectionsClass.ConnectionString = ConnectionsClass.BConnectionString;
            }
        }


        // A third argument below 0 adds no code filter; 0 filters on 44 and any positive value on
        // 45.
        String KINKINISI = CurrentOrderIsProsfora0OrParaggelia1 > -1 ? CurrentOrderIsProsfora0OrParaggelia1 == 0 ? "and kinkinisi = 44" : "and kinkinisi = 45" : "";

        int OrderID = 0;
        Connection conn = null;
        try {

            conn = ConnectionsClass.startConnection();
            // OrderNo is cast to int, so a fractional number is truncated, 12.9 matching kinno 12.
            String sql = "select kinid from kinparmast where kinno = " + (int) OrderNo + " and kinlog = :kinlog " + KINKINISI;

            NamedParameterStatement statement = new NamedParameterStatement(conn, sql);
            statement.setString("kinlog", OrderLog);
            ResultSet rs = statement.executeQuery();


            while (rs.next()) {
                OrderID = rs.getInt("kinid");
            }
            rs.close();
            conn.close();

        } catch (Exception e) {
            if (conn != null) {
                throw new RuntimeException(e);
            }
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return OrderID;
    }

    /**
     * Adds noofdays calendar days to date in the default time zone, keeping the time of day;
     * negative counts go back, and month ends roll over, so the last day of a month plus 1 gives
     * the first of the next. CreateOrAlterOrder uses +1 for the delivery date and +2 for
     * kinimerapr.
     */
    public static Timestamp getDateInterval(Date date, int noofdays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, noofdays);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * Saves picking results for an existing order: the header map holds only kinsxolia1 and, when
     * isCompleted, kinstatus 7, and OrderToDB runs with isNewOrder false, kind 1 and isPicking
     * true, so it updates those header columns and the KINPICK of each item's line. The callback
     * toasts the outcome and, in an Activity, may offer a label print before finishing it.
     */
    public static void UpdateOrderWithPicking(ParaggeliaUploadItem[] OrderItemDS, int ORDERID, int OrderNo, String OrderComments, boolean isCompleted, Context calling_context, String OrderLog) {

        // The map always has kinsxolia1, even when OrderComments is null, so OrderToDB never
        // rejects it as empty.
        HashMap<String, Object> OrderDetailsDic = new HashMap<String, Object>();
        OrderDetailsDic.put("kinsxolia1", OrderComments);
        if (isCompleted) {
            OrderDetailsDic.put("kinstatus", 7);
        }

        // processFinish runs in onPostExecute, on the main thread, with the status string
        // doInBackground returned.
        OrderToDB dbTohtml = new OrderToDB(new AsyncResponse() {
            @Override
            public void processFinish(Object response) {
                String testcontext = (String) response;
                // In picking mode COMPLETE is set only inside the item loop, so an empty
                // OrderItemDS never reaches this branch and ends in the generic failure toast.
                if (testcontext.equals("COMPLETE")) {

                    Toast.makeText(context.getApplicationContext(), "Επιτυχής ενημέρωση της Παραγγελίας No. " + ParaggeliesGlobalClass.OrderNo, Toast.LENGTH_LONG).show();

                    // When calling_context is not an Activity nothing more happens after the
                    // toast.
                    if (calling_context instanceof Activity) {
                        if (!GlobalFunctions.ISSUNMI()) {

                            BluetoothConnection printerConnection = null; // printer connection
                            // With btprinterswitch on, selectFirstPaired is tried up to three
                            // times until it returns a connection; with it off no printer is
                            // looked up.
                            if (GlobalFunctions.btprinterswitch) {
                                printerConnection = BluetoothPrintersConnections.selectFirstPaired(); // get bluetooth printer
                                for (int i = 0; i < 2; i++) {
                                    if (printerConnection != null) {
                                        break;
                                    }
                                    printerConnection = BluetoothPrintersConnections.selectFirstPaired(); // get bluetooth printer
                                }
                            }
                            // A paired printer leads to a yes/no dialog, and either answer
                            // finishes the Activity.
                            if (printerConnection != null) {

                                AlertDialog.Builder builder = new AlertDialog.Builder((Activity) calling_context);
                                builder.setTitle("Εκτύπωση");
                                builder.setMessage("θέλετε να γίνει εκτύπωση ετικέτας παραγγελίας;");

                                // add the buttons
                                builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The item codes are trimmed before they go to the print
                                        // activity.
                                        List<String> orderItemsId = new ArrayList<String>();
                                        for (ParaggeliaUploadItem OrdItem : OrderItemDS) {
                                            orderItemsId.add(OrdItem.getKINEIDOS().trim());
                                        }

                                        // The kinid comes from the A or B field according to
                                        // BLinkActivated; OrderToDB's update pass set these from
                                        // OrderIDA and OrderIDB.
                                        if (GlobalFunctions.BLinkActivated) {
                                            m_newOrderId = m_newOrderId_B;
                                        } else {
                                            m_newOrderId = m_newOrderId_A;
                                        }
                                        // The finally finishes the Activity whether or not
                                        // startActivity throws; an exception is otherwise ignored.
                                        try {
                                            ((Activity) calling_context).startActivity(new Intent(calling_context, printtests.class)
                                                    .putStringArrayListExtra("Order_Item_Ids", (ArrayList<String>) orderItemsId)
                                                    .putExtra("startedFromParalaviParaggeliesProsfores", true)
                                                    .putExtra("KinisiID", String.valueOf(m_newOrderId))
                                                    .putExtra("BLUETOOTHPRINT", true)

                                                    .putExtra("STICKERPARAGGELIAS", true));
                                        } catch (Exception e) {

                                        } finally {
                                            if (calling_context instanceof Activity) {
                                                ((Activity) calling_context).finish();
                                            }
                                        }


                                    }
                                });

                                builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (calling_context instanceof Activity) {
                                            ((Activity) calling_context).finish();
                                        }
                                    }
                                });
                                builder.show();

                            } else {
                                // Without a printer and with printlabelafterpicking set,
                                // PosesEtikesDialog collects a count; its response is cast to
                                // Integer and starts a PC print job of type "shippingsticker" for
                                // the ORDERID passed in, after which the Activity finishes. If the
                                // dialog throws, the Activity stays open.
                                if (ProductsClass.printlabelafterpicking) {
                                    try {
                                    new PosesEtikesDialog((Activity) calling_context).setResponseInterface(new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object response) {
                                            ProductsClass.PreparePCprintJobs pc = new ProductsClass.PreparePCprintJobs("shippingsticker", String.valueOf(ORDERID), (Integer)response);
                                            pc.execute();
                                            ((Activity) calling_context).finish();
                                        }
                                    });}
                                    catch (Exception e){

                                    }
                                }
                                else{
                                    if (calling_context instanceof Activity) {
                                        ((Activity) calling_context).finish();
                                    }
                                }
                            }


                        } else {
                            // When ISSUNMI() is true no printing is offered and the Activity just
                            // finishes.
                            if (calling_context instanceof Activity) {
                                ((Activity) calling_context).finish();
                            }
                        }
                    }

                } else if (testcontext.equals("OderDetailsDickadeio")) {
                    // In this and the following failure branches the Activity is left open.
                    Toast.makeText(context.getApplicationContext(), "Το OrderDetailsDic δεν γίνεται να είναι άδειο.", Toast.LENGTH_SHORT).show();

                } else if (testcontext.equals("idikataxwrimeniparagelia")) {
                    Toast.makeText(context.getApplicationContext(), "Υπάρχει ήδη καταχωρημένη παραγγελία με αυτό το νούμερο . Η καταχώρηση δεν έγινε", Toast.LENGTH_SHORT).show();

                } else if (testcontext.equals("athristisKleidomenos")) {

                    // LockedBy was set by OrderToDB from the counter row's user name.
                    Toast.makeText(context.getApplicationContext(), "Ο αθροιστής είναι κλειδωμένος απο τον " + LockedBy + ". Προσπαθήστε Ξανά", Toast.LENGTH_SHORT).show();

                } else {
                    // Any other status, including the empty string a failed write leaves, gets the
                    // generic failure toast.
                    Toast.makeText(context.getApplicationContext(), "Πρόβλημα καταχώρησης της παραγγελίας No. " + ParaggeliesGlobalClass.OrderNo, Toast.LENGTH_LONG).show();
                }
            }
        }, ORDERID, false, OrderDetailsDic, OrderItemDS, 1, OrderNo, OrderLog, 0, true);
        // The work runs in the task's doInBackground; this method returns at once.
        dbTohtml.execute();

    }

    /**
     * Builds the full kinparmast column map for a new or changed order or offer and hands it, with
     * the lines, to OrderToDB. Several columns get fixed values, some come from ProductsClass, and
     * the dates are derived from kinimerominia. The callback toasts the result and, when ISSUNMI()
     * is false and a paired Bluetooth printer is found, offers a print before finishing the
     * Activity.
     */
    public static void CreateOrAlterOrder(ParaggeliaUploadItem[] OrderItemDS, int ORDERID, int OrderNo, String kinpelatis, String kinpelid, Timestamp kinimerominia, double kinpliroteo, String kinsxolia1, String kinshipto, String kinshiptoname, String kinshiptoname2, String kinshiptocity, String kinshiptoarea, String kinshipzipcode, String kinshiptophone, String kinproorismos, boolean Cash, double kinsinposot, String kinsxolia2, double kinekptosi2, boolean isNewOrder, double kKINPOSO, double kKINKMONAD, boolean PickingFinished, int KinStatus, int KinKinisi, Context calling_context, int KinTrpliromis, String OrderLog) {
        HashMap<String, Object> OrderDetailsDic = new HashMap<String, Object>();

        // Stored statically so the result toast can show it; the OrderToDB constructor sets it
        // again.
        ParaggeliesGlobalClass.OrderNo = OrderNo;

        int kintparadosi = 2;

        // kintipos is always 1, the type FindWhichOrdersWeCanProcessAndUpdate selects orders by.
        int kintipos = 1;
        OrderDetailsDic.put("kintipos", kintipos);

        OrderDetailsDic.put("kinno", OrderNo);
        OrderDetailsDic.put("kinpelatis", kinpelatis);

        OrderDetailsDic.put("kinimerominia", kinimerominia);
        // Delivery is one day after kinimerominia; getDateInterval keeps the time of day.
        OrderDetailsDic.put("kinparadosi", getDateInterval(kinimerominia, 1));
        // Kept in static fields for OrderToDB's line inserts, so a later call replaces the dates
        // the lines get.
        parageliadate1 = kinimerominia;
        parageliadate2 = getDateInterval(kinimerominia, 1);

        OrderDetailsDic.put("kinpliroteo", kinpliroteo);
        // kinlog is the series OrderToDB's lookups and the KINID read-back after the insert use.
        OrderDetailsDic.put("kinlog", OrderLog);
        OrderDetailsDic.put("kinsxolia1", kinsxolia1);
        OrderDetailsDic.put("kinstatus", KinStatus);
        OrderDetailsDic.put("kinkinisi", KinKinisi);
        OrderDetailsDic.put("kinskopos", "ΠΩΛΗΣΗ");
        OrderDetailsDic.put("kintrpliromis", KinTrpliromis);

        // kinnopr, KinNoABasis and KINNOPROSF also get OrderNo; when it is 0 OrderToDB replaces
        // only kinno with the counter number, so these three stay 0.
        OrderDetailsDic.put("kinnopr", OrderNo);

        OrderDetailsDic.put("kinshipto", kinshipto);
        // The two names are joined with one space; an empty second name leaves a trailing space.
        OrderDetailsDic.put("kinshiptoname", kinshiptoname + " " + kinshiptoname2);
        OrderDetailsDic.put("kinshiptocity", kinshiptocity);
        OrderDetailsDic.put("kinshiptoarea", kinshiptoarea);
        OrderDetailsDic.put("kinshipzipcode", kinshipzipcode);
        OrderDetailsDic.put("kinshiptophone", kinshiptophone);

        OrderDetailsDic.put("kinekptosi2", kinekptosi2);

        // Exactly one of kintimol and kinlian is 1: Cash sets kintimol, otherwise kinlian.
        if (Cash) {
            OrderDetailsDic.put("kintimol", 1);
            OrderDetailsDic.put("kinlian", 0);
        } else {
            OrderDetailsDic.put("kintimol", 0);
            OrderDetailsDic.put("kinlian", 1);
        }



        OrderDetailsDic.put("kinsinposot", kinsinposot);


        // The creating user is ProductsClass.username, and kinlogariasmos and kinipokatastima are
        // always 0.
        OrderDetailsDic.put("kincreatedbyuser", ProductsClass.username);
        OrderDetailsDic.put("kinlogariasmos", 0);

        OrderDetailsDic.put("kintparadosi", kintparadosi);

        OrderDetailsDic.put("kintfortosis", "ΕΔΡΑ ΜΑΣ");

        // The kinproorismos argument is only compared with kinshipto after trimming and is never
        // stored: when they differ, the column gets kinshipto, kinshiptoarea and kinshiptocity
        // joined by commas; when equal, a fixed text.
        if (!kinproorismos.trim().equals(kinshipto.trim())) {
            OrderDetailsDic.put("kinproorismos", kinshipto + "," + kinshiptoarea + "," + kinshiptocity);
        } else {
            OrderDetailsDic.put("kinproorismos", "ΕΔΡΑ ΠΕΛΑΤΗ");
        }

        OrderDetailsDic.put("kinipokatastima", 0);

        // kinimerapr is two days after kinimerominia.
        OrderDetailsDic.put("kinimerapr", getDateInterval(kinimerominia, 2));

        OrderDetailsDic.put("kinsxolia2", kinsxolia2);

        // ProductsClass.userXoros 0 is stored as KinXorosID 1; any other value is stored as is.
        if (ProductsClass.userXoros == 0) {
            OrderDetailsDic.put("KinXorosID", 1);
        } else {
            OrderDetailsDic.put("KinXorosID", ProductsClass.userXoros);
        }

        OrderDetailsDic.put("KinNoABasis", OrderNo);

        OrderDetailsDic.put("Kinposo", kKINPOSO);
        OrderDetailsDic.put("kinpelid", kinpelid);
        // KinPolID here and KINPOLID of every inserted line both come from
        // ProductsClass.Kwdikos_politi.
        OrderDetailsDic.put("KinPolID", ProductsClass.Kwdikos_politi);
        OrderDetailsDic.put("KINKMONAD", kKINKMONAD);
        OrderDetailsDic.put("KINNOPROSF", OrderNo);


        OrderToDB dbTohtml = new OrderToDB(new AsyncResponse() {
            @Override
            public void processFinish(Object response) {
                String testcontext = (String) response;
                if (testcontext.equals("COMPLETE")) {

                    // The noun in the toast depends only on KinStatus being 2.
                    Toast.makeText(context.getApplicationContext(), "Επιτυχής Καταχώρηση της " + (KinStatus == 2 ? "Παραγγελίας" : "Προσφοράς") + " No. " + ParaggeliesGlobalClass.OrderNo, Toast.LENGTH_LONG).show();

                    // When ISSUNMI() is true the Activity just finishes, with no print dialog.
                    if (GlobalFunctions.ISSUNMI()) {
                        if (calling_context instanceof Activity) {
                            ((Activity) calling_context).finish();
                        }

                    } else {

                        BluetoothConnection printerConnection = null; // printer connection
                        if (GlobalFunctions.btprinterswitch) {
                            printerConnection = BluetoothPrintersConnections.selectFirstPaired(); // get bluetooth printer
                            for (int i = 0; i < 2; i++) {
                                if (printerConnection != null) {
                                    break;
                                }
                                printerConnection = BluetoothPrintersConnections.selectFirstPaired(); // get bluetooth printer
                            }
                        }
                        // As in UpdateOrderWithPicking, a found printer leads to a yes/no dialog
                        // and either answer finishes the Activity; without one it finishes at
                        // once.
                        if (printerConnection != null) {

                            AlertDialog.Builder builder = new AlertDialog.Builder((Activity) calling_context);
                            builder.setTitle("Εκτύπωση");
                            builder.setMessage("θέλετε η παραγγελία να εκτυπωθεί στον Bluetooth Kitchen Printer;");

                            // add the buttons
                            builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    List<String> orderItemsId = new ArrayList<String>();
                                    for (ParaggeliaUploadItem OrdItem : OrderItemDS) {
                                        orderItemsId.add(OrdItem.getKINEIDOS().trim());
                                    }

                                    if (GlobalFunctions.BLinkActivated) {
                                        m_newOrderId = m_newOrderId_B;
                                    } else {
                                        m_newOrderId = m_newOrderId_A;
                                    }

                                    // When neither new-id field is set, the ORDERID passed to this
                                    // method is printed instead.
                                    if (m_newOrderId_A == 0 && m_newOrderId_B == 0) {
                                        m_newOrderId = ORDERID;
                                    }

                                    try {
                                        ((Activity) calling_context).startActivity(new Intent(calling_context, printtests.class)
                                                .putStringArrayListExtra("Order_Item_Ids", (ArrayList<String>) orderItemsId)
                                                .putExtra("startedFromParalaviParaggeliesProsfores", true)
                                                .putExtra("KinisiID", String.valueOf(m_newOrderId))
                                                .putExtra("BLUETOOTHPRINT", true)

                                        );
                                    } catch (Exception e) {

                                    } finally {
                                        if (calling_context instanceof Activity) {
                                            ((Activity) calling_context).finish();
                                        }
                                    }


                                }
                            });

                            builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (calling_context instanceof Activity) {
                                        ((Activity) calling_context).finish();
                                    }
                                }
                            });
                            builder.show();

                        } else {
                            if (calling_context instanceof Activity) {
                                ((Activity) calling_context).finish();
                            }
                        }


                    }


                } else if (testcontext.equals("OderDetailsDickadeio")) {
                    Toast.makeText(context.getApplicationContext(), "Το OrderDetailsDic δεν γίνεται να είναι άδειο.", Toast.LENGTH_SHORT).show();

                } else if (testcontext.equals("idikataxwrimeniparagelia")) {
                    Toast.makeText(context.getApplicationContext(), "Υπάρχει ήδη καταχωρημένη παραγγελία με αυτό το νούμερο . Η καταχώρηση δεν έγινε", Toast.LENGTH_SHORT).show();

                } else if (testcontext.equals("athristisKleidomenos")) {

                    Toast.makeText(context.getApplicationContext(), "Ο αθροιστής είναι κλειδωμένος απο τον " + LockedBy + ". Προσπαθήστε Ξανά", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(context.getApplicationContext(), "Πρόβλημα καταχώρησης της παραγγελίας No. " + ParaggeliesGlobalClass.OrderNo, Toast.LENGTH_LONG).show();
                }
            }
        }, ORDERID, isNewOrder, OrderDetailsDic, OrderItemDS, KinKinisi == 44 && KinStatus == 1 ? 0 : 1, OrderNo, OrderLog, kinpliroteo, false);
        // The existing order is looked up as kind 0 only when KinKinisi is 44 and KinStatus is 1,
        // otherwise as kind 1; kinpliroteo is passed as the grand total and isPicking is false, so
        // lines are inserted rather than picked.
        dbTohtml.execute();


    }

    /**
     * Moves order IDPARAGGELIAS to status KINSTATUS in doInBackground and, where asked, repeats
     * the change on the other database. Statuses 2, 3, 4, 6, 7 and 9 have actions; any other value
     * does nothing. Messages reach the user through publishProgress, and onPostExecute always
     * calls response with null, also after a failure.
     */
    public static class changeParaggeliaStatusTask extends AsyncTask<String, String, String> {
        private int KINSTATUS = 0;
        private int IDPARAGGELIAS = 0;
        /**
         * When false, the change is made once and the task stops before any repeat.
         */
        private boolean shouldUpdateB = false;
        private AsyncResponse response;

        public changeParaggeliaStatusTask(int KINSTATUS, int IDPARAGGELIAS, boolean shouldupdateb, AsyncResponse response) {
            this.KINSTATUS = KINSTATUS;
            this.IDPARAGGELIAS = IDPARAGGELIAS;
            this.shouldUpdateB = shouldupdateb;
            this.response = response;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only the first value is shown.
            Toast.makeText(context, values[0], Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String query = "";
            Connection conn = null;


            switch (KINSTATUS) {
                // Status 1 has no action, and neither has status 5 below.
                case 1:

                    break;
                case 2:
                    try {
                        conn = ConnectionsClass.startConnection();
                        // Status 2 zeroes kinparagel on every line and sets line and header status
                        // to 2 with KinParStatusId 0. The recompute that follows can still
                        // override 2, for example to 6 when the kinektel sum already reaches
                        // kinsinposot.
                        query = "Update kinpar set kinparagel=0,kinstatus='" + KINSTATUS + "' where kinidmaster=" + IDPARAGGELIAS;
                        conn.createStatement().executeUpdate(query);
                        conn.close();

                        conn = ConnectionsClass.startConnection();
                        query = "Update kinparmast set kinstatus='" + KINSTATUS + "' , KinParStatusId = 0 where kinid=" + IDPARAGGELIAS;
                        conn.createStatement().executeUpdate(query);
                        conn.close();

                        // conn is already closed here, so UpdateParRoutine opens its own
                        // connections.
                        UpdateParRoutine(IDPARAGGELIAS, conn, 0);

                        // Without BUP the task reports success and stops.
                        if (!GlobalFunctions.BUP) {
                            publishProgress(new String[]{"Η αλλαγή σε παραγγελία έγινε με επιτυχία"});
                            return null;
                        }
                        //Προσπαθεί να ενημερώσει τη Β αν αυτο ζητηθεί εκεί που καλεσθηκε
                        if (!GlobalFunctions.mypelatis.equals("diveris") && !GlobalFunctions.mypelatis.equals("karavas")) {
                            // When BLinkActivated is off, LoadOrder finds this order's kinid on B
                            // and IDPARAGGELIAS is replaced by it, so a repeat below works on the
                            // B row. For two GlobalFunctions.mypelatis values this step is skipped
                            // and the id stays as it was.
                            if (!GlobalFunctions.BLinkActivated) {
                                if (!GlobalFunctions.mypelatis.equals("diveris")) {
                                    LoadOrder(IDPARAGGELIAS, false);
                                    IDPARAGGELIAS = m_BKinisiID;
                                }
                            }
                        }

                        // Without shouldUpdateB the task stops here with no success message.
                        if (!shouldUpdateB) {
                            return null;
                        }
                    } catch (Exception e) {
                        publishProgress(new String[]{e.toString()});
                        return null;
                    }
                    try {
                        // When GoToAlliEtaireia() returns true and BLinkActivated holds, the whole
                        // switch runs again with the current IDPARAGGELIAS; otherwise success is
                        // reported. Exceptions in this step are ignored.
                        if (GlobalFunctions.GoToAlliEtaireia() && GlobalFunctions.BLinkActivated) {
                            doInBackground(strings);
                        } else {
                            publishProgress(new String[]{"Η αλλαγή σε παραγγελία έγινε με επιτυχία"});
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 3:

                    try {
                        conn = ConnectionsClass.startConnection();
                        // Status 3 copies kinposot into kinparagel on every line. A failure here
                        // is reported but does not stop the recompute below.
                        query = "Update kinpar set kinparagel=kinposot ,kinstatus='" + KINSTATUS + "' where KINIDMASTER=" + IDPARAGGELIAS;
                        conn.createStatement().executeUpdate(query);
                        conn.close();
                    } catch (Exception e) {
                        publishProgress(new String[]{e.toString()});
                    }

                    try {
                        // With every kinparagel equal to kinposot, the header moves to 3 when its
                        // kinsinposot equals the line total, for example 10 against lines of 6 and
                        // 4, unless the kinlekkas, kinektel or status checks override it.
                        UpdateParRoutine(IDPARAGGELIAS, conn, 0);

                        if (!GlobalFunctions.BUP) {
                            publishProgress(new String[]{"Η αλλαγή σε αναμονή έγινε με επιτυχία"});
                            return null;
                        }

                        //Προσπαθεί να ενημερώσει τη Β αν αυτο ζητηθεί εκεί που καλεσθηκε
                        if (!GlobalFunctions.mypelatis.equals("diveris") && !GlobalFunctions.mypelatis.equals("karavas")) {
                            if (!GlobalFunctions.BLinkActivated) {
                                if (!GlobalFunctions.mypelatis.equals("diveris")) {
                                    LoadOrder(IDPARAGGELIAS, false);
                                    IDPARAGGELIAS = m_BKinisiID;
                                }
                            }
                        }


                        if (!shouldUpdateB) {
                            return null;
                        }

                    } catch (Exception e) {
                        publishProgress(new String[]{e.toString()});
                        return null;
                    }
                    try {
                        if (GlobalFunctions.GoToAlliEtaireia() && GlobalFunctions.BLinkActivated) {
                            doInBackground(strings);
                        } else {
                            publishProgress(new String[]{"Η αλλαγή σε παραγγελία έγινε με επιτυχία"});
                        }
                    } catch (Exception e) {
                    }
                    break;


                case 4:
                    try {
                        conn = ConnectionsClass.startConnection();
                        // Status 4 writes only the status, to lines and header through one
                        // statement and connection; no recompute follows, so the sums stay as they
                        // were.
                        query = "Update kinpar set kinstatus ='" + KINSTATUS + "' where KINIDMASTER = " + IDPARAGGELIAS;
                        Statement statement = conn.createStatement();
                        statement.executeUpdate(query);

                        query = "Update kinparmast set kinstatus = '" + KINSTATUS + "' where KINID = " + IDPARAGGELIAS;
                        statement.executeUpdate(query);
                        conn.close();

                        if (!GlobalFunctions.BUP) {
                            publishProgress(new String[]{"Η αλλαγή σε επεξεργασία έγινε με επιτυχία"});
                            return null;
                        }
                        //Προσπαθεί να ενημερώσει τη Β αν αυτο ζητηθεί εκεί που καλεσθηκε
                        if (!GlobalFunctions.mypelatis.equals("diveris") && !GlobalFunctions.mypelatis.equals("karavas")) {
                            if (!GlobalFunctions.BLinkActivated) {
                                if (!GlobalFunctions.mypelatis.equals("diveris")) {
                                    LoadOrder(IDPARAGGELIAS, false);
                                    IDPARAGGELIAS = m_BKinisiID;
                                }
                            }
                        }

                        if (!shouldUpdateB) {
                            return null;
                        }
                    } catch (Exception e) {
                        publishProgress(new String[]{e.toString()});
                        return null;
                    }
                    try {
                        if (GlobalFunctions.GoToAlliEtaireia() && GlobalFunctions.BLinkActivated) {
                            doInBackground(strings);
                        } else {
                            publishProgress(new String[]{"Η αλλαγή σε παραγγελία έγινε με επιτυχία"});
                        }
                    } catch (Exception e) {
                    }
                    break;


                case 5:

                    break;

                case 6:
                    // Each line's item and undelivered rest are collected before any update, so
                    // the releases use quantities from before the lines are overwritten.
                    List<paraggeliaObject> paraggeliestodelete = new ArrayList<paraggeliaObject>();
                    conn = null;
                    double SUM_10 = 0.0;
                    try {
                        conn = ConnectionsClass.startConnection();
                        // Completion: each line's undelivered rest (kinposot minus kinektel) is
                        // released from the item's reserved and expected stock, and the header
                        // totals are set to the full ordered sum. Example: a line with kinposot 10 and kinektel 4
                        // releases 6 from apdesm.
                        query = "Select kineidos,kinposot,kinektel from kinpar where kinidmaster = " + IDPARAGGELIAS;
                        Statement statement = conn.createStatement();
                        ResultSet rs = statement.executeQuery(query);
                        paraggeliaObject prf = new paraggeliaObject();

                        while (rs.next()) {
                            paraggeliestodelete.add(new paraggeliaObject(rs.getString(1), rs.getDouble(2) - rs.getDouble(3), rs.getDouble(3)));
                            // SUM_10 adds up kinposot of all lines; lines of 10 and 5 give 15,
                            // written below as both kinsinposot and kinsinektel.
                            SUM_10 = SUM_10 + rs.getDouble(2);
                        }
                        conn.close();


                        conn = ConnectionsClass.startConnection();

                        query = "Update kinparmast set kinsinposot=:SUMSIN, kinsinektel=:KINSINEKTEL where kinid= '" + IDPARAGGELIAS + "'";

                        NamedParameterStatement pstmt = new NamedParameterStatement(conn, query);

                        pstmt.setObject("SUMSIN", SUM_10);
                        pstmt.setObject("KINSINEKTEL", SUM_10);

                        pstmt.executeUpdate();
                        conn.close();

                        for (paraggeliaObject paraggeliatodelete : paraggeliestodelete) {
                            conn = ConnectionsClass.startConnection();
                            // Each release runs on its own connection, one per line.
                            query = "Update apoeidh set apdesm=apdesm - :apdesm where apkodikos = :code";

                            pstmt = new NamedParameterStatement(conn, query);

                            pstmt.setObject("apdesm", paraggeliatodelete.getKiposot());
                            pstmt.setObject("code", paraggeliatodelete.getKineidos());

                            pstmt.executeUpdate();
                            conn.close();
                        }

                        for (paraggeliaObject paraggeliatodelete : paraggeliestodelete) {
                            conn = ConnectionsClass.startConnection();
                            // The same rest is then taken off apanamenomena of each item.
                            query = "Update apoeidh set apanamenomena=apanamenomena - :apdesm where apkodikos = :code";

                            pstmt = new NamedParameterStatement(conn, query);

                            pstmt.setObject("apdesm", paraggeliatodelete.getKiposot());
                            pstmt.setObject("code", paraggeliatodelete.getKineidos());

                            pstmt.executeUpdate();
                            conn.close();
                        }

                        conn = ConnectionsClass.startConnection();
                        // All line quantities are set to kinposot and the line status to 6.
                        query = "Update kinpar set kinparagel=kinposot,kinektel=kinposot,kinlekkas=kinposot,kinstatus='6' where KINIDMASTER=" + IDPARAGGELIAS;


                        conn.createStatement().executeUpdate(query);
                        conn.close();

                        // With the kinparagel, kinlekkas and kinektel sums all equal to
                        // kinsinposot, the recompute steps through 3 and 5 to 6; only a header
                        // already at 9 keeps 9.
                        ParaggeliesGlobalClass.UpdateParRoutine(IDPARAGGELIAS, conn, 0);

                        if (!GlobalFunctions.BUP) {
                            publishProgress(new String[]{"Η αλλαγή σε ολοκληρωμένη έγινε με επιτυχία"});
                            return null;
                        }


                        // The same switch to the B kinid as in the other cases.
                        if (!GlobalFunctions.mypelatis.equals("diveris") && !GlobalFunctions.mypelatis.equals("karavas")) {
                            if (!GlobalFunctions.BLinkActivated) {
                                if (!GlobalFunctions.mypelatis.equals("diveris")) {
                                    LoadOrder(IDPARAGGELIAS, false);
                                    IDPARAGGELIAS = m_BKinisiID;
                                }
                            }
                        }


                        //Προσπαθεί να ενημερώσει τη Β αν αυτο ζητηθεί εκεί που καλεσθηκε
                        if (!shouldUpdateB) {
                            return null;
                        }
                        // The repeat runs this whole case again with the current IDPARAGGELIAS,
                        // releasing the rests of the lines it reads then.
                        try {
                            if (GlobalFunctions.GoToAlliEtaireia() && GlobalFunctions.BLinkActivated) {
                                doInBackground(strings);
                            } else {
                                publishProgress(new String[]{"Η αλλαγή σε παραγγελία έγινε με επιτυχία"});
                            }
                        } catch (Exception e) {
                        }

                    } catch (Exception e) {
                        publishProgress(new String[]{e.toString()});
                    } finally {
                        try {
                            if (conn != null) conn.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 7:
                    try {
                        conn = ConnectionsClass.startConnection();
                        // Status 7 is written like status 4: status only, no recompute.
                        query = "Update kinpar set kinstatus ='" + KINSTATUS + "' where KINIDMASTER = " + IDPARAGGELIAS;
                        Statement statement = conn.createStatement();
                        statement.executeUpdate(query);

                        query = "Update kinparmast set kinstatus = '" + KINSTATUS + "' where KINID = " + IDPARAGGELIAS;
                        statement.executeUpdate(query);
                        conn.close();

                        if (!GlobalFunctions.BUP) {
                            publishProgress(new String[]{"Η αλλαγή σε τιμολόγηση έγινε με επιτυχία"});
                            return null;
                        }
                        //Προσπαθεί να ενημερώσει τη Β αν αυτο ζητηθεί εκεί που καλεσθηκε
                        if (!GlobalFunctions.mypelatis.equals("diveris") && !GlobalFunctions.mypelatis.equals("karavas")) {
                            if (!GlobalFunctions.BLinkActivated) {
                                if (!GlobalFunctions.mypelatis.equals("diveris")) {
                                    LoadOrder(IDPARAGGELIAS, false);
                                    IDPARAGGELIAS = m_BKinisiID;
                                }
                            }
                        }

                        if (!shouldUpdateB) {
                            return null;
                        }
                    } catch (Exception e) {
                        publishProgress(new String[]{e.toString()});
                        return null;
                    }
                    try {
                        if (GlobalFunctions.GoToAlliEtaireia() && GlobalFunctions.BLinkActivated) {
                            doInBackground(strings);
                        } else {
                            publishProgress(new String[]{"Η αλλαγή σε παραγγελία έγινε με επιτυχία"});
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 9:

                    List<paraggeliaObject> paraggeliestodelete1 = new ArrayList<paraggeliaObject>();
                    conn = null;
                    double SUM_9 = 0.0;
                    try {
                        conn = ConnectionsClass.startConnection();
                        // Cancellation: the same release as completion. The header gets status 9
                        // in the same update, and UpdateParRoutine is given 9 so header and lines
                        // keep it.
                        query = "select kineidos,kinposot,kinektel from kinpar where kinidmaster=" + IDPARAGGELIAS;
                        Statement statement = conn.createStatement();
                        ResultSet rs = statement.executeQuery(query);
                        paraggeliaObject prf = new paraggeliaObject();

                        while (rs.next()) {
                            paraggeliestodelete1.add(new paraggeliaObject(rs.getString(1), rs.getDouble(2) - rs.getDouble(3), rs.getDouble(3)));
                            SUM_9 = SUM_9 + rs.getDouble(2);
                        }
                        conn.close();


                        conn = ConnectionsClass.startConnection();
                        // Unlike completion, the header gets status 9 and KinParStatusId 0 in this
                        // same update.
                        query = "Update kinparmast set kinsinposot=:SUMSIN,kinsinektel=:KINSINEKTEL,kinstatus=9,KinParStatusId=0 where kinid='" + IDPARAGGELIAS + "'";

                        NamedParameterStatement pstmt = new NamedParameterStatement(conn, query);

                        pstmt.setObject("SUMSIN", SUM_9);
                        pstmt.setObject("KINSINEKTEL", SUM_9);


                        pstmt.executeUpdate();
                        conn.close();

                        for (paraggeliaObject paraggeliatodelete : paraggeliestodelete1) {
                            conn = ConnectionsClass.startConnection();
                            query = "Update apoeidh set apdesm=apdesm- :apdesm where apkodikos = :code";

                            pstmt = new NamedParameterStatement(conn, query);

                            pstmt.setObject("apdesm", paraggeliatodelete.getKiposot());
                            pstmt.setObject("code", paraggeliatodelete.getKineidos());

                            pstmt.executeUpdate();
                            conn.close();
                        }

                        for (paraggeliaObject paraggeliatodelete : paraggeliestodelete1) {
                            conn = ConnectionsClass.startConnection();
                            query = "Update apoeidh set apanamenomena=apanamenomena- :apdesm where apkodikos = :code";

                            pstmt = new NamedParameterStatement(conn, query);

                            pstmt.setObject("apdesm", paraggeliatodelete.getKiposot());
                            pstmt.setObject("code", paraggeliatodelete.getKineidos());

                            pstmt.executeUpdate();
                            conn.close();
                        }


                        conn = ConnectionsClass.startConnection();
                        // Lines get full quantities and status 9.
                        query = "Update kinpar set kinparagel=kinposot,kinektel=kinposot,kinlekkas=kinposot,kinstatus='" + KINSTATUS + "' where KINIDMASTER=" + IDPARAGGELIAS;
                        conn.createStatement().executeUpdate(query);
                        conn.close();

                        // ParStatus 9 makes the recompute write 9 to the header and every line
                        // instead of a derived status.
                        ParaggeliesGlobalClass.UpdateParRoutine(IDPARAGGELIAS, conn, KINSTATUS);

                        if (!GlobalFunctions.BUP) {
                            publishProgress(new String[]{"Η αλλαγή σε ακυρωμένη έγινε με επιτυχία"});
                            return null;
                        }

                        //Προσπαθεί να ενημερώσει τη Β αν αυτο ζητηθεί εκεί που καλεσθηκε
                        if (!GlobalFunctions.mypelatis.equals("diveris") && !GlobalFunctions.mypelatis.equals("karavas")) {
                            if (!GlobalFunctions.BLinkActivated) {
                                if (!GlobalFunctions.mypelatis.equals("diveris")) {
                                    LoadOrder(IDPARAGGELIAS, false);
                                    IDPARAGGELIAS = m_BKinisiID;
                                }
                            }
                        }

                        if (!shouldUpdateB) {
                            return null;
                        }
                        try {
                            if (GlobalFunctions.GoToAlliEtaireia() && GlobalFunctions.BLinkActivated) {
                                doInBackground(strings);
                            } else {
                                publishProgress(new String[]{"Η αλλαγή σε παραγγελία έγινε με επιτυχία"});
                            }
                        } catch (Exception e) {
                        }


                    } catch (Exception e) {
                        publishProgress(new String[]{e.toString()});
                    } finally {
                        try {
                            if (conn != null) conn.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The callback always receives null; callers learn of errors only from the toasts.
            if (response != null) {
                response.processFinish(null);
            }
        }

        /**
         * Holds one line's item code, its undelivered rest (kinposot minus kinektel) and its
         * kinektel; the status task reads only the code and the rest.
         */
        private class paraggeliaObject {
            private String kineidos;
            private double kiposot;
            private double kinektel;

            public paraggeliaObject(String kineidos, double kiposot, double kinektel) {
                this.kineidos = kineidos;
                this.kiposot = kiposot;
                this.kinektel = kinektel;
            }

            public paraggeliaObject() {
            }


            public String getKineidos() {
                return kineidos;
            }

            public void setKineidos(String kineidos) {
                this.kineidos = kineidos;
            }

            public double getKiposot() {
                return kiposot;
            }

            public void setKiposot(double kiposot) {
                this.kiposot = kiposot;
            }

            public double getKinektel() {
                return kinektel;
            }

            public void setKinektel(double kinektel) {
                this.kinektel = kinektel;
            }
        }
    }

    /**
     * Deletes an order's lines, then its header. It refuses when Usergroup is above 1 or the
     * status is not 1, 8, 6 or 9. With shouldUpdateB the order is deleted again on the other
     * database, under its kinid there, while GoToAlliEtaireia() and BLinkActivated hold.
     */
    public static class DiagrafiParaggeliasTask extends AsyncTask<String, String, String> {
        /**
         * The order's current status as given by the caller; it is not read from the database.
         */
        private int kinstatus = 0;
        private int IDPARAGGELIAS = 0;
        private boolean shouldUpdateB = false;
        /**
         * Shared by both passes of myblock.
         */
        Connection conn;

        public DiagrafiParaggeliasTask(int kinstatusIN, int IDPARAGGELIASIN, boolean shouldupdateb) {
            this.kinstatus = kinstatusIN;
            this.IDPARAGGELIAS = IDPARAGGELIASIN;
            this.shouldUpdateB = shouldupdateb;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Toast.makeText(context.getApplicationContext(), values[0], Toast.LENGTH_LONG).show();

        }

        @Override
        protected String doInBackground(String... strings) {
            if (GlobalFunctions.Usergroup > 1) {
                publishProgress(new String[]{"Δεν έχετε άδεια διαγραφης."});
                return "";
            }

            if (kinstatus == 1 || kinstatus == 8 || kinstatus == 6 || kinstatus == 9) {
                myblock();
            } else {
                publishProgress(new String[]{"Δεν μπορείτε να σβήσετε αυτή τη παραγγελία"});
                return "";
            }


            // A finished delete returns null and a refusal returns "", and onPostExecute ignores
            // both.
            return null;
        }

        void myblock() {
            // the other database keeps its own kinid, looked up before the header is deleted here
            int otherId = IDPARAGGELIAS;
            // The B kinid is looked up only when shouldUpdateB and BUP are set, BLinkActivated is
            // off and mypelatis is not one of two listed values; otherwise otherId stays the local
            // id.
            if (shouldUpdateB && GlobalFunctions.BUP && !GlobalFunctions.BLinkActivated
                    && !GlobalFunctions.mypelatis.equals("diveris") && !GlobalFunctions.mypelatis.equals("karavas")) {
                LoadOrder(IDPARAGGELIAS, false);
                otherId = m_BKinisiID;
            }
            try {

                conn = ConnectionsClass.startConnection();
                // Lines go first, then the header, each on its own connection; a failure after the
                // first delete leaves the header in place.
                NamedParameterStatement pstmt = new NamedParameterStatement(conn, "delete from kinpar where kinidmaster=:aa");
                pstmt.setObject("aa", IDPARAGGELIAS);

                pstmt.executeUpdate();
                conn.close();

                conn = ConnectionsClass.startConnection();
                pstmt = new NamedParameterStatement(conn, "delete from kinparmast where kinID=:ab");
                pstmt.setObject("ab", IDPARAGGELIAS);

                pstmt.executeUpdate();
                conn.close();


                if (shouldUpdateB) {
                    if (GlobalFunctions.GoToAlliEtaireia()) {
                        if (GlobalFunctions.BLinkActivated) {
                            // The second pass deletes by otherId; with BLinkActivated set, that
                            // pass skips the lookup.
                            IDPARAGGELIAS = otherId;
                            myblock();
                        }
                    }
                }

            } catch (Exception e) {
                // Errors are not reported to the user; only the connection is closed.
                try {
                    conn.close();
                } catch (SQLException s) {
                    s.printStackTrace();
                }
            }


        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


        }
    }

    /**
     * Finds which open orders can be served from stock and moves them to status 4. It builds a map
     * of available stock per item, walks every kintipos 1 header in status 2 or 3, and takes each
     * order's undelivered line quantities from the map. An order whose lines all fit stays
     * reserved in the map and is set to 4; one that does not is skipped and its quantities put
     * back. Orders earlier in the list therefore get stock first, and the final toast gives the
     * number served.
     */
    public static class FindWhichOrdersWeCanProcessAndUpdate extends AsyncTask<String, String, String> {


        Connection conn;
        ResultSet rs;
        List<Integer> OrdersIdList;
        HashMap<String, Object> skuStocks;
        /**
         * Counts each header update, so a repeat on the other database counts the order again; the
         * final message uses servableOrders instead.
         */
        int NoOfOrdersThatWereUpdated = 0;
        int updateOrderId = 0;
        private static double asyncQTY = 0.0;
        private static boolean taskFinished = false;
        private AsyncResponse response;
        private WaitDialog mywaitdialog;
        private Activity activity_context;

        public FindWhichOrdersWeCanProcessAndUpdate(AsyncResponse response) {
            this.response = response;
        }

        /**
         * With an Activity, a wait dialog is shown from onPreExecute until onPostExecute.
         */
        public FindWhichOrdersWeCanProcessAndUpdate(AsyncResponse response, Activity context) {
            this.response = response;
            this.activity_context = context;
            mywaitdialog = new WaitDialog(context);
            mywaitdialog.setMessage("Γίνεται επεξεργασία διαθέσιμων παραγγελιών..");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mywaitdialog != null) {
                mywaitdialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Toast.makeText(context.getApplicationContext(), values[0], Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // available stock per item, minus what is already reserved by orders in status 4
            skuStocks = new HashMap<>();
            try {
                conn = ConnectionsClass.startConnection();
                // Available stock is apapothema minus kinposot of all status 4, kintipos 1 lines
                // of the item, only for items on status 2 or 3 lines; stock 20 with 8 already in
                // status 4 gives 12.
                rs = conn.createStatement().executeQuery("select a.apkodikos,a.apapothema - (select case when sum(kinposot) is null then 0 else sum(kinposot) end from kinpar where kinstatus = 4 and kintipos = 1 and kineidos = a.apkodikos) from apoeidh a where apkodikos in (select kinpar.kineidos from kinpar where kinstatus in (2,3) and kintipos=1 group by  kineidos)");
                rs.getMetaData();
                while (rs.next()) {
                    double qty = 0.0;
                    String sku = rs.getString(1);

                    // An item code "courier", in any case, gets 5000; with ProductsClass.userXoros
                    // non-zero the quantity comes from ProductsClass.mt_getEverything instead of
                    // the query.
                    if (rs.getString(1).toLowerCase().trim().equals("courier")) {
                        qty = 5000.0;
                    } else if (ProductsClass.userXoros != 0) {
                        qty = ProductsClass.mt_getEverything(false, true, true, ProductsClass.userXoros, 0, sku.trim());
                    } else {
                        qty = rs.getDouble(2);
                    }
                    // Keys are upper-cased and trimmed, and negative quantities are stored as 0,
                    // so -3 becomes 0.
                    skuStocks.put(rs.getString(1).toUpperCase().trim(), qty < 0.0 ? 0.0 : qty);


                }
                rs.close();

            } catch (Exception e) {
                publishProgress(e.toString());
                return null;
            } finally {
                try {
                    if (rs != null) rs.close();
                    if (conn != null) conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            //Getiing the Order Ids
            OrdersIdList = new ArrayList<>();
            try {

                // conn was closed in the finally above, so each branch here opens a new
                // connection.
                if (conn == null) {
                    conn = ConnectionsClass.startConnection();
                } else if (!conn.isClosed()) {
                    conn.close();
                    conn = ConnectionsClass.startConnection();
                } else {
                    conn = ConnectionsClass.startConnection();
                }

                // There is no ORDER BY, so the order the database returns decides which orders get
                // stock first.
                rs = conn.createStatement().executeQuery("Select kinparmast.kinid from kinparmast where kinparmast.kinstatus in (2,3) and kintipos=1");

                while (rs.next()) {
                    OrdersIdList.add(rs.getInt(1));
                }
            } catch (Exception e) {
                publishProgress(e.toString());
                return null;
            } finally {
                try {
                    if (rs != null) rs.close();
                    if (conn != null) conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }


            boolean wecanbringthem = false;
            int servableOrders = 0;
            //To find of which Orders we have the qtys to update
            for (int i = 0; i < OrdersIdList.size(); i++) {
                wecanbringthem = true;
                // Copy of the stock map taken before this order, used to undo its reservations
                // when a line does not fit.
                HashMap<String, Object> stocksBeforeOrder = new HashMap<>(skuStocks);
                try {
                    //Getting all the Order Lines  and checking in HashMap the Avail qty.
                    if (conn == null) {
                        conn = ConnectionsClass.startConnection();
                    } else if (!conn.isClosed()) {
                        conn.close();
                        conn = ConnectionsClass.startConnection();
                    } else {
                        conn = ConnectionsClass.startConnection();
                    }
                    // Each line asks for kinposot minus kinektel; only lines in status 2 or 3
                    // count, and the item code is right-trimmed.
                    String query = "Select rtrim(kinpar.kineidos),(kinpar.kinposot - kinpar.kinektel) from kinpar where kinidmaster='" + String.valueOf(OrdersIdList.get(i)) + "' and kinstatus in (2,3)";
                    rs = conn.createStatement().executeQuery(query);
                    // Example: stock A 5 and B 2, order lines A 3 then B 4: A drops to 2, B would
                    // reach -2, so the map goes back to A 5 and B 2.
                    while (rs.next()) {

                        // A line that would take its item below zero stops the check; this order
                        // is left unchanged and gets back the stock its earlier lines took.
                        if ((double) skuStocks.get(rs.getString(1).toUpperCase().trim()) - rs.getDouble(2) < 0.0) {
                            wecanbringthem = false;
                            skuStocks = stocksBeforeOrder;
                            break;
                        }
                        skuStocks.put(rs.getString(1).toUpperCase().trim(), (double) skuStocks.get(rs.getString(1).toUpperCase().trim()) - rs.getDouble(2));

                    }


                } catch (Exception e) {
                    publishProgress(e.toString() + "  " + String.valueOf(OrdersIdList.get(i)));
                    return null;
                } finally {
                    try {
                        if (rs != null) rs.close();
                        if (conn != null) conn.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // An order with no status 2 or 3 lines also counts as servable.
                if (wecanbringthem) {
                    try {
                        updateOrderId = OrdersIdList.get(i);
                        servableOrders = servableOrders + 1;
                        _123456789block(i);

                    } catch (Exception e) {
                        publishProgress(e.toString());
                        return null;

                    }
                }
            }

            publishProgress("Η διαδικασία ολοκληρώθηκε. Μπορείτε να εξυπηρετήσετε " + servableOrders + " παραγγελίες");
            return null;
        }

        /**
         * Sets header and lines of updateOrderId to status 4 with two statements in one call. When
         * BUP is set and BLinkActivated is off, it then swaps updateOrderId for the B kinid of the
         * same number and series with code 45, and hands over to _654block for a possible repeat.
         */
        public void _123456789block(int i) throws SQLException {
            //updateOrder
            if (conn == null) {
                conn = ConnectionsClass.startConnection();
            } else if (!conn.isClosed()) {
                conn.close();
                conn = ConnectionsClass.startConnection();
            } else {
                conn = ConnectionsClass.startConnection();
            }
            String query = "Update kinparmast set kinstatus=4 where kinparmast.kinid ='" + String.valueOf(updateOrderId) + "';" +
                    "Update kinpar set kinstatus=4 where kinidmaster='" + updateOrderId + "';";

            Statement statement = conn.createStatement();
            statement.executeUpdate(query);
            conn.close();

            NoOfOrdersThatWereUpdated = NoOfOrdersThatWereUpdated + 1;

            if (GlobalFunctions.BUP) {
                if (!GlobalFunctions.BLinkActivated) {
                    // LoadOrder reads the order by its local id; FindOrderID then leaves
                    // ConnectionsClass.ConnectionString set to B's.
                    LoadOrder(OrdersIdList.get(i), false);
                    updateOrderId = FindOrderID(m_NoKinisis, m_SeiraKinisi, 1, 1);
                }
            }

            _654block(i);

        }

        /**
         * Repeats the status 4 update when GoToAlliEtaireia() returns true and BLinkActivated
         * holds, then clears updateOrderId.
         */
        public void _654block(int i) throws SQLException {

            if (GlobalFunctions.GoToAlliEtaireia()) {
                if (GlobalFunctions.BLinkActivated) {
                    _123456789block(i);
                }
            }

            updateOrderId = 0;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The callback gets null also when the task stopped on an error.
            if (mywaitdialog != null) {
                mywaitdialog.dismiss();
            }
            if (response != null) {
                response.processFinish(null);
            }
        }
    }

    /**
     * Writes an order: the header from OrderDetailsDic and the lines from OrderItemDS.
     * doInBackground checks the map, looks up existing kinids, checks the counter lock and takes a
     * new number when OrderNo is 0; do_sqlstuff then writes header and lines in one transaction
     * and may repeat on the other database. The returned status, "COMPLETE" or an error key, goes
     * to interface_notifier.
     */
    public static class OrderToDB extends AsyncTask<String, String, String> {

        HashMap<String, Object> OrderDetailsDic;
        private Connection conn;
        /**
         * 0 selects movement code 44 and counter 25, any other value 45 and counter 26. The kinid
         * lookups use the constructor value; the map's kinkinisi, when present, overrides it
         * afterwards.
         */
        private int CurrentOrderIsProsfora0OrParaggelia1;


        private ParaggeliaUploadItem[] OrderItemDS;
        /**
         * True means only KINPICK is updated on existing lines instead of inserting lines.
         */
        private boolean isPicking = false;
        List<String> list;
        Statement stmt;
        StringBuilder stquery;
        private String BuildKinParMastCommandStr;
        /**
         * Overwritten in do_sqlstuff with OrderIDA or OrderIDB before use.
         */
        private int ORDERID = 0;
        private String OrderLog;
        private double OrderGrandTotal;

        /**
         * Stays empty until a branch sets an error key or the line step sets COMPLETE; an empty
         * status ends in the callers' generic failure toast.
         */
        private String status = "";
        /**
         * Parsed from the map's kinstatus and written, as a string, to every inserted line.
         */
        private int OrderStatus;
        private String error_String;
        public AsyncResponse interface_notifier  = null ;
        private String query = "";

        private boolean isNewOrder;

        /**
         * OrderNo here is the outer class's static field, as this class has none of its own.
         * m_newOrderId is cleared, but m_newOrderId_A and m_newOrderId_B keep their last values
         * until a write sets them.
         */
        public OrderToDB(AsyncResponse delegate, int ORDERID, boolean isnewneworder, HashMap<String, Object> orderDetailsDic, ParaggeliaUploadItem[] orderItemDS, int CurrentOrderIsProsfora0OrParaggelia1, int orderNo, String orderLog, double OrderGrandTotal, boolean isPicking) {
            this.interface_notifier = delegate;
            this.isPicking = isPicking;
            this.isNewOrder = isnewneworder;
            OrderDetailsDic = orderDetailsDic;
            this.CurrentOrderIsProsfora0OrParaggelia1 = CurrentOrderIsProsfora0OrParaggelia1;
            OrderNo = orderNo;
            OrderLog = orderLog;
            this.OrderGrandTotal = OrderGrandTotal;
            OrderItemDS = orderItemDS;
            this.ORDERID = ORDERID;
            m_newOrderId = 0;

        }

        /**
         * kinids of an existing order with this number, series and kind on A and on B; both stay 0
         * for a new number.
         */
        int OrderIDA = 0, OrderIDB =0;
        @Override
        protected String doInBackground(String... params) {
            try {

                //check if the OrderDetailsDic is null
                if (OrderDetailsDic == null) {
                    OrderDetailsDic = new HashMap<String, Object>();
                }
                // A null map was replaced by an empty one, so it ends in the same error key as an
                // empty map.
                if (OrderDetailsDic.size() == 0) {
                    status = "OderDetailsDickadeio";
                    return status;
                }

                // Existing kinids are looked up only for a given number, and B is searched only
                // when the order exists on A, BUP is set and BLinkActivated is off.
                if (OrderNo != 0) {
                    OrderIDA = FindOrderID(OrderNo, OrderLog, CurrentOrderIsProsfora0OrParaggelia1, 0);
                    if(OrderIDA != 0){
                        if(GlobalFunctions.BUP && !GlobalFunctions.BLinkActivated) {
                            OrderIDB = FindOrderID(OrderNo, OrderLog, CurrentOrderIsProsfora0OrParaggelia1, 1);
                        }
                    }
                }

                // FindOrderID leaves the last group it was given selected, so A is selected again
                // explicitly.
                ConnectionsClass.SwitchtoA();

                // A new order whose number already exists on A is refused, unless its kinkinisi is
                // 44 or its kinstatus is 1; both keys must hold Integer values, since they are
                // cast to int.
                if (isNewOrder && OrderIDA != 0) {
                    if ((int) OrderDetailsDic.get("kinkinisi") != 44 && (int) OrderDetailsDic.get("kinstatus") != 1) {
                        status = "idikataxwrimeniparagelia";
                        return status;
                    }
                }

                boolean athristiskleidomenos = false;
                LockedBy = "";
                // The lock is checked only when a new number is needed: counter 25 for kind 0, 26
                // otherwise, for series OrderLog. The last row read decides, and errors are
                // swallowed.
                if (OrderNo == 0) {

                    try {
                        boolean athristisTemp1;
                        stquery = new StringBuilder().append("select athaa, athlock,athusername from athristes where athid = '").append(CurrentOrderIsProsfora0OrParaggelia1 == 0 ? 25 : 26).append("' and athseira = :athseira ");
                        query = stquery.toString();
                        conn = ConnectionsClass.startConnection();
                        NamedParameterStatement lockStatement = new NamedParameterStatement(conn, query);
                        lockStatement.setString("athseira", OrderLog);
                        ResultSet rs = lockStatement.executeQuery();

                        while (rs.next()) {
                            athristisTemp1 = (rs.getInt("athlock") == 1) ? true : false;
                            LockedBy = rs.getString("athusername");
                            if (athristisTemp1) {// lock ton athristi //
                                athristiskleidomenos = true;
                            } else {
                                athristiskleidomenos = false;
                            }
                        }
                        rs.close();
                        conn.close();

                    } catch (Exception e) {
                        e.toString();
                    }
                }

                // A lock held by this same user does not block.
                if (athristiskleidomenos && !LockedBy.equals(ProductsClass.username)) {
                    status = "athristisKleidomenos";
                    return status;
                }

                if (OrderNo == 0) {
                    // Movement code 44 or 45 selects, through kinhseis, the counter
                    // getFinalAthristi takes the number from.
                    OrderNo = getFinalAthristi(CurrentOrderIsProsfora0OrParaggelia1 == 0 ? 44 : 45);
                }

                // getFinalAthristi returns 0 for a missing counter, a lock held under another name
                // or a failure, and each of these is reported as a locked counter.
                if (OrderNo == 0) {
                    status = "athristisKleidomenos";
                    return status;
                }


                // A kinno of 0 in the map is replaced by the number just taken: CreateOrAlterOrder
                // with OrderNo 0 ends with kinno 58 when the counter returned 58.
                if (OrderDetailsDic.containsKey("kinno")) {
                    if ((int) OrderDetailsDic.get("kinno") == 0) {
                        OrderDetailsDic.put("kinno", OrderNo);
                    }
                }



                // The map's movement code decides the kind from here on: 44 gives 0, anything else
                // 1.
                if (OrderDetailsDic.containsKey("kinkinisi")) {
                    if ((int) OrderDetailsDic.get("kinkinisi") == 44) {
                        CurrentOrderIsProsfora0OrParaggelia1 = 0;
                    } else {
                        CurrentOrderIsProsfora0OrParaggelia1 = 1;
                    }
                }

                if (OrderDetailsDic.containsKey("kinstatus")) {
                    try {
                        // A value that does not parse leaves OrderStatus at 0.
                        OrderStatus = Integer.parseInt(String.valueOf(OrderDetailsDic.get("kinstatus")));
                    } catch (Exception e) {

                    }
                }

                // do_sqlstuff sets status itself; its value is what the callback receives.
                do_sqlstuff();

                return status;

            } catch (Exception e) {
                publishProgress(new String[]{e.toString()});
            }
            return status;
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Toast.makeText(context, values[0], Toast.LENGTH_LONG).show();
        }

        /**
         * Builds one header statement from the map keys, an UPDATE by kinid for an existing order
         * or an INSERT followed by a KINID read-back for a new one, and runs it with the line
         * writes and stock reservations in one transaction. After a commit it runs again when
         * GoToAlliEtaireia() returns true and BLinkActivated holds, writing the same data there.
         */
        public void do_sqlstuff() {
            // Saved so a failed pass puts back the status the previous pass reached.
            String statusBefore = status;
            // The kinid used for the delete and for picking follows BLinkActivated: OrderIDA when
            // off, OrderIDB when on.
            if(!GlobalFunctions.BLinkActivated) {
                ORDERID = OrderIDA;
            }else{
                ORDERID = OrderIDB;
            }

            // Keys come in HashMap order, but the same list builds both column names and
            // placeholders, and values are bound by name, so that order does not matter.
            list = new ArrayList<String>(OrderDetailsDic.keySet());
            BuildKinParMastCommandStr = "";
            if (list.size() != 0) {
                if (!isNewOrder) {
                    // Example: keys kinsxolia1 and kinstatus with OrderIDA 17 give "Update
                    // KinParMast set kinsxolia1=:kinsxolia1,kinstatus=:kinstatus where kinid =
                    // 17;" once the trailing comma is cut.
                    BuildKinParMastCommandStr = "Update KinParMast set ";
                    for (String myvalue : list) {
                        BuildKinParMastCommandStr = BuildKinParMastCommandStr + myvalue + "=:" + myvalue + ",";
                    }
                    BuildKinParMastCommandStr = BuildKinParMastCommandStr.substring(0, BuildKinParMastCommandStr.length() - 1);
                    BuildKinParMastCommandStr = BuildKinParMastCommandStr + " where kinid = " + (!GlobalFunctions.BLinkActivated ?
                            OrderIDA : OrderIDB) + ";";
                } else {
                    BuildKinParMastCommandStr = "Insert into KinParMast (";
                    for (String myvalue : list) {
                        BuildKinParMastCommandStr = BuildKinParMastCommandStr + myvalue + ",";
                    }
                    BuildKinParMastCommandStr = BuildKinParMastCommandStr.substring(0, BuildKinParMastCommandStr.length() - 1);
                    BuildKinParMastCommandStr = BuildKinParMastCommandStr + ") VALUES (";
                    for (String myvalue : list) {
                        BuildKinParMastCommandStr = BuildKinParMastCommandStr + ":" + myvalue + ",";
                    }
                    BuildKinParMastCommandStr = BuildKinParMastCommandStr.substring(0, BuildKinParMastCommandStr.length() - 1);
                    // The read-back, in the same command as the insert, finds the new header by
                    // number, series bound as :selectkinlog, and code 44 or 45.
                    BuildKinParMastCommandStr = BuildKinParMastCommandStr + ");Select KINID from KINPARMAST where KINNO =" + OrderNo + " and kinlog= :selectkinlog and kinkinisi = " + (CurrentOrderIsProsfora0OrParaggelia1 == 0 ? 44 : 45) + "";
                }
            }

            try {


                conn = ConnectionsClass.startConnection();
                // Autocommit is off, so the delete, header write, line writes and stock
                // reservations of this pass commit together or not at all.
                conn.setAutoCommit(false);

                // an offer that is turned into an order replaces the old rows
                if(OrderDetailsDic.containsKey("kinkinisi") && OrderDetailsDic.containsKey("kinstatus")){
                    // An offer (kinkinisi 44) saved with kinstatus 1 first deletes the header and
                    // lines with kinid ORDERID, so the write that follows replaces them.
                    if((int)OrderDetailsDic.get("kinkinisi") == 44 && (int)OrderDetailsDic.get("kinstatus") == 1){
                        String deleteQuery = "DELETE FROM KINPARMAST WHERE KINPARMAST.KINID="+ORDERID+
                                "; DELETE FROM  KINPAR WHERE KINIDMASTER="+ORDERID;
                        conn.createStatement().executeUpdate(deleteQuery);
                    }
                }

                tmpNewOrderID = 0;
                String myQuery = BuildKinParMastCommandStr.toString();
                NamedParameterStatement pstmt = new NamedParameterStatement(conn, myQuery);
                // Every map entry is bound to the placeholder of the same name.
                Iterator it = OrderDetailsDic.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    pstmt.setObject((String) pair.getKey(), pair.getValue());
                }
                // Only the insert text has :selectkinlog.
                if (isNewOrder) {
                    pstmt.setString("selectkinlog", OrderLog);
                }


                // an einai update h ekxwrei
                if (pstmt.getStatement().toString().contains("Update")) {
                    pstmt.executeUpdate();
                    m_newOrderId_A = OrderIDA;
                    m_newOrderId_B = OrderIDB;
                } else {
                    ResultSet rs = pstmt.executeQuery();
                    try {
                        if (rs.next()) {
                            // The new kinid goes to the A field when BLinkActivated is off and to
                            // the B field when on, and becomes KINIDMASTER of the lines below.
                            tmpNewOrderID = rs.getInt("KINID");
                            if(!GlobalFunctions.BLinkActivated) {
                                       m_newOrderId_A = tmpNewOrderID;
                            }
                            else{   m_newOrderId_B = tmpNewOrderID;}
                        }
                    } catch (Exception e) {
                        e.toString();
                        throw e;
                    }

                }

                int idx = 0;
                String mystStr = "";
                int OrderItemDSlen = OrderItemDS.length;
                if (isPicking) {
                    // Picking updates KINPICK of the line with each item code on order ORDERID,
                    // with placeholders carrying the index, as :KINPICK0 and :KINEIDOS0. COMPLETE
                    // is set inside the loop, so an empty OrderItemDS leaves status unchanged.
                    for (idx = 0; idx < OrderItemDSlen; idx++) {
                        mystStr = "UPDATE KINPAR SET KINPICK =:KINPICK" + idx + " WHERE KINIDMASTER='" + ORDERID + "' AND KINEIDOS=:KINEIDOS" + idx;
                        pstmt = new NamedParameterStatement(conn, mystStr);

                        pstmt.setObject("KINPICK" + idx, OrderItemDS[idx].getKINPICK());
                        pstmt.setObject("KINEIDOS" + idx, OrderItemDS[idx].getKINEIDOS());

                        pstmt.executeUpdate();
                        status = "COMPLETE";
                    }
                } else {
                    for (idx = 0; idx < OrderItemDSlen; idx++) {
                        // Every placeholder carries the line index, for example :KINPOSOT3 for the
                        // fourth line, and a new statement is built for each line.
                        mystStr = "INSERT INTO KINPAR (KINTIPOS,KINEKPTOSI,KINEKPTOSI2,KINONOMASIA,KINNO, KINPELATIS, KINEIDOS, KINTMONAD, KINPOSOT, KINLOG, KINIDMASTER, KINSTATUS, KINFFPA,KINPOSO,KINPELID,KINEIDID,KINKMONAD,KINPOLID,KINIMEROMINIA,KINPARADOSI) Values (:KINTIPOS" + idx + ",:KINEKPTOSI" + idx + ",:KINEKPTOSI2" + idx + ",:KINONOMASIA" + idx + ",:KINNO" + idx + ",:KINPELATIS" + idx + ",:KINEIDOS" + idx + ",:KINTMONAD" + idx + ",:KINPOSOT" + idx + ",:KINLOG" + idx + ",:KINIDMASTER" + idx + ",:KINSTATUS" + idx + ",:KINFFPA" + idx + ",:KINPOSO" + idx + ",:KINPELID" + idx + ",:KINEIDID" + idx + ",:KINKMONAD" + idx + ",:KINPOLID" + idx + ",:KINIMEROMINIA" + idx + ",:KINPARADOSI" + idx + ")";
                        pstmt = new NamedParameterStatement(conn, mystStr);

                        pstmt.setObject("KINTIPOS" + idx, OrderItemDS[idx].getKINTIPOS());
                        pstmt.setObject("KINNO" + idx, OrderNo);
                        pstmt.setObject("KINPELATIS" + idx, OrderItemDS[idx].getKINPELATIS());
                        pstmt.setObject("KINEIDOS" + idx, OrderItemDS[idx].getKINEIDOS());
                        pstmt.setObject("KINTMONAD" + idx, OrderItemDS[idx].getKINTMONAD());
                        pstmt.setObject("KINPOSOT" + idx, OrderItemDS[idx].getKINPOSOT());
                        pstmt.setObject("KINLOG" + idx, OrderLog);
                        pstmt.setObject("KINIDMASTER" + idx, tmpNewOrderID);
                        pstmt.setObject("KINONOMASIA" + idx, OrderItemDS[idx].getKINONOMASIA());
                        pstmt.setObject("KINSTATUS" + idx, String.valueOf(OrderStatus));
                        // These values arrive as strings and are parsed to double; a non-numeric
                        // one throws NumberFormatException, the transaction is rolled back, and
                        // doInBackground shows the message as a toast with status reverted.
                        pstmt.setObject("KINFFPA" + idx, Double.parseDouble(OrderItemDS[idx].getKINFFPA()));
                        pstmt.setObject("KINEKPTOSI" + idx, Double.parseDouble(OrderItemDS[idx].getEKPT1()));
                        pstmt.setObject("KINEKPTOSI2" + idx, Double.parseDouble(OrderItemDS[idx].getEKTP2()));
                        pstmt.setObject("KINPOSO" + idx, OrderItemDS[idx].getKINPOSO());
                        pstmt.setObject("KINPELID" + idx, OrderItemDS[idx].getPelatisID());
                        pstmt.setObject("KINEIDID" + idx, Double.parseDouble(OrderItemDS[idx].getKINEIDID()));
                        pstmt.setObject("KINKMONAD" + idx, Double.parseDouble(OrderItemDS[idx].getKINKMONAD()));
                        pstmt.setObject("KINPOLID" + idx, ProductsClass.Kwdikos_politi);
                        pstmt.setObject("KINIMEROMINIA" + idx, parageliadate1);
                        pstmt.setObject("KINPARADOSI" + idx, parageliadate2);

                        pstmt.executeUpdate();

                        // Only orders (kind 1) reserve stock: apdesm of the item grows by the line
                        // quantity, 4 for a line of 4; the completion and cancellation tasks
                        // release the undelivered part again.
                        if (CurrentOrderIsProsfora0OrParaggelia1 == 1) {
                            mystStr = "Update apoeidh set apdesm = apdesm + :apdesm where apkodikos = :code ";

                            pstmt = new NamedParameterStatement(conn, mystStr);
                            pstmt.setObject("apdesm", OrderItemDS[idx].getKINPOSOT());
                            pstmt.setObject("code", OrderItemDS[idx].getKINEIDOS());
                            pstmt.executeUpdate();


                        }
                    }
                    // Set after all lines, so an order with no lines also completes.
                    status = "COMPLETE";

                }
                // The commit makes this pass permanent before any repeat, so a failing repeat
                // rolls back only its own work.
                conn.commit();

                conn.close();
                // The repeat pass sees BLinkActivated set, so it uses OrderIDB and, for an insert,
                // stores the new kinid in the B field.
                if (GlobalFunctions.GoToAlliEtaireia()) {
                    if (GlobalFunctions.BLinkActivated) {
                        do_sqlstuff();
                    }
                }
                return;

            } catch (Exception e) {
                status = statusBefore;
                try {
                    // On failure the whole transaction of this pass is rolled back. A SQL error is
                    // then only printed, status goes back to what the passes before this one left
                    // (empty on the first pass) and the connection is closed.
                    conn.rollback();
                    throw e;
                } catch (SQLException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        conn.close();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The callback runs on the main thread with the final status string.
            interface_notifier.processFinish(s);
        }


    }
}
