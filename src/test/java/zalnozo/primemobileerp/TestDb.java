package zalnozo.primemobileerp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.sqlserver.SqlServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the SQL Server stand-in (started once per JVM on a free port), the app's connection
 * settings pointing at it, and SQL straight on its databases A (company), B (test company) and M
 * (licence/management) to insert and read rows.
 */
public final class TestDb {

    public static final String A = "A", B = "B", M = "PrmWorksM";
    private static SqlServerStandIn server;

    private TestDb() {
    }

    /**
     * Call in @Before: empty databases (schema only), and PRMSHAREDPREFS holding what
     * MainActivity.onActivityResult stores for a QR code "ip:127.0.0.1,PORT|db:A|ip2:127.0.0.1,PORT|db2:B",
     * then ConnectionsClass.refreshFields().
     */
    public static void setUp() throws Exception {
        // AsyncTasks run at once on the calling thread; their onPostExecute waits for the main looper
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (server == null) server = SqlServerStandIn.start(0);
        server.reset();
        String ip = "127.0.0.1", port = String.valueOf(server.port());
        SharedPreferences prefs = App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        prefs.edit().clear()
                .putString("pjprintername", "test")
                .putString("DBIP", ip).putString("port", port).putString("DB", A)
                .putString("DBIP2", ip).putString("port2", port).putString("DB2", B)
                .putString("enConnectionString", encode(url(ip, port, A)))
                .putString("enMConnectionString", encode(url(ip, port, M)))
                .putString("enConnectionStringB", encode(url(ip, port, B)))
                .commit();
        ConnectionsClass.refreshFields();
    }

    /** setUp(), with the sample data of stubs/data/sample.sql in A and B. */
    public static void setUpSample() throws Exception {
        setUp();
        server.seed(java.nio.file.Paths.get("stubs/data/sample.sql")).reset();
    }

    /**
     * The entry behind the licence check (which stays in force): PRMSHAREDPREFS holding what a successful
     * login of this user leaves there (MainActivity.dbpasswordcheck), then the refreshes the login calls.
     */
    public static void loggedIn(String username, int usergroup, int accessLevel, int xoros) {
        App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE).edit()
                .putString("Username", username).putInt("Usergroup", usergroup).putInt("accessLevel", accessLevel)
                .putInt("UserXoros", xoros).putInt("Kwdikos_politi", 1).putString("PolitisName", username)
                .putString("Seira", "A").putBoolean("allowPDA", true).putBoolean("allowPDALocal", true)
                .putString("bOk", "0").commit();
        ProductsClass.set_userXoros(xoros);
        ProductsClass.refreshValues();
        GlobalFunctions.refreshValues();
        GlobalFunctions.checkConnectionToB();
        GlobalFunctions.setIsConnected(true);
    }

    /** A jTDS URL as MainActivity builds it (no instance; the default DB user and password). */
    private static String url(String ip, String port, String db) {
        return "jdbc:jtds:sqlserver://" + ip + ":" + port + ";DatabaseName=" + db
                + ";sendStringParametersAsUnicode=false;user=PrmLogin;password=YOUR_DB_PASSWORD";
    }

    private static String encode(String url) {
        return Base64.encodeToString(url.trim().getBytes(), Base64.DEFAULT);
    }

    /** Runs an INSERT/UPDATE/DELETE with ? parameters on database A, B or M; returns the rows changed. */
    public static int update(String db, String sql, Object... params) throws Exception {
        try (Connection c = server.open(db); PreparedStatement ps = prepare(c, sql, params)) {
            return ps.executeUpdate();
        }
    }

    /** Runs a query with ? parameters on database A, B or M; each row maps column label to value. */
    public static List<Map<String, Object>> query(String db, String sql, Object... params) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection c = server.open(db); PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) row.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                rows.add(row);
            }
        }
        return rows;
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws Exception {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }

    /** The list of the popup menu shown last (an androidx PopupMenu, shown in a PopupWindow). */
    public static ListView popupList() {
        return findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    /** Picks an item (or sub-item) of the popup menu shown last, and lets what it starts run. */
    public static void popupItem(int itemId) {
        ListAdapter adapter = popupList().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        ((MenuAdapter) adapter).getAdapterMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Types the text into the open scan-or-type dialog (ScanBarcodeDialog) and presses its button. */
    public static void typeInScanDialog(String text) {
        Dialog scan = ShadowDialog.getLatestDialog();
        ((EditText) scan.findViewById(R.id.editbarcode)).setText(text);
        scan.findViewById(R.id.btn_insert).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Answers yes to the AlertDialog shown last. */
    public static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
