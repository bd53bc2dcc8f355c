/*
 * Runs the Settings activity under Robolectric after TestDb.setUp and checks it against the
 * "PRMSHAREDPREFS" preferences it reads from and writes to. A successful connection test enables
 * the update card. Saving then checks the access level and writes three Base64 connection strings
 * and in-memory statics, while the switches, the back press and long presses save the other
 * settings. setUp reads the stored port before it builds the activity, so the assertions compare
 * against what the screen loaded when it was created.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Settings screen (password "cloud"): stored fields, test connection, save, switches, back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SharedPreferences prefs;
    /**
     * Stored port, captured before the screen starts. No test sets it, so the port field check and
     * the expected JDBC URL both use it, falling back to "" if the key is absent.
     */
    private String port;
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        // Must run before the preferences are read and the activity is built, because the screen
        // fills its fields from what is stored when it is created.
        TestDb.setUp();
        prefs = App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        port = prefs.getString("port", "");
        settings = Robolectric.buildActivity(Settings.class).setup().get();
    }

    private EditText field(int id) {
        return settings.findViewById(id);
    }

    @Test
    public void testedConnectionIsSaved() {
        assertEquals("127.0.0.1", field(R.id.iptxt).getText().toString());
        assertEquals(port, field(R.id.portxt).getText().toString());
        assertEquals("A", field(R.id.databasetxt).getText().toString());
        assertEquals("B", field(R.id.db2text).getText().toString());
        // The update card stays disabled until a connection test succeeds.
        assertFalse(settings.findViewById(R.id.updatecard).isEnabled());
        field(R.id.usertxt).setText("PrmLogin");
        field(R.id.passtxt).setText("pw");
        field(R.id.accesslvltext).setText("");
        field(R.id.editfont).setText("");

        // A successful test shows the first-connection toast, and only then is the update card
        // enabled.
        settings.findViewById(R.id.testcard).performClick();
        assertEquals("Επιτυχής A' σύνδεση", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.findViewById(R.id.updatecard).isEnabled());
        // an empty access level is refused and keeps the screen open; an empty font size keeps the stored one
        settings.findViewById(R.id.updatecard).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted to the main looper, so the toast checked next is
        // the one this save produced.
        ShadowLooper.idleMainLooper();
        assertEquals("Το access level δέχεται μόνο τιμές ανάμεσα σε (1,2,3)", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        field(R.id.accesslvltext).setText("3");
        settings.findViewById(R.id.updatecard).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Οι αλλαγές αποθηκεύτηκαν επιτυχώς", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        String server = "jdbc:jtds:sqlserver://127.0.0.1:" + port + ";DatabaseName=";
        String login = ";sendStringParametersAsUnicode=false;user=PrmLogin;password=pw";
        // Each key holds its URL Base64-encoded. The main and second connections take the database
        // fields A and B, the M connection names PrmWorksM here, and the main URL is also put into
        // ConnectionsClass.ConnectionString.
        assertEquals(server + "A" + login, new String(Base64.decode(prefs.getString("enConnectionString", ""), Base64.DEFAULT)));
        assertEquals(server + "PrmWorksM" + login, new String(Base64.decode(prefs.getString("enMConnectionString", ""), Base64.DEFAULT)));
        assertEquals(server + "B" + login, new String(Base64.decode(prefs.getString("enConnectionStringB", ""), Base64.DEFAULT)));
        assertEquals(server + "A" + login, ConnectionsClass.ConnectionString);
        assertEquals(3, ProductsClass.accessLevel);
        assertFalse(prefs.contains("editfont"));
    }

    @Test
    public void unreachableServersAreReported() {
        // Port 1 on both connections makes both attempts fail, so each reports its own error
        // toast; showedToast searches every toast shown, not only the latest.
        field(R.id.portxt).setText("1");
        field(R.id.port2text).setText("1");
        settings.findViewById(R.id.testcard).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("Σφάλμα σύνδεσης A' "));
        assertTrue(ShadowToast.showedToast("Η  Σύνδεση στην Δοικμαστική δέν ήταν επιτυχής."));
        assertFalse(settings.findViewById(R.id.updatecard).isEnabled());
    }

    @Test
    public void switchesAndBackSaveAndRestartTheLogin() {
        // This switch saves at once, both to the preference and to ProductsClass.displayphotos.
        settings.findViewById(R.id.photossaveswitch).performClick();
        assertTrue(prefs.getBoolean("DisplayPhotos", false));
        assertTrue(ProductsClass.displayphotos);
        // These two switches are saved only on the back press, so the preference is still false
        // here.
        settings.findViewById(R.id.printLabelswitch).performClick();
        settings.findViewById(R.id.btprinterswitch).performClick();
        assertFalse(prefs.getBoolean("printlabelafterpicking", false));
        field(R.id.editpjprintername).setText("kitchen");
        field(R.id.ipshare).setText("127.0.0.1");

        // A non-numeric access level blocks the back press: it shows a toast, and
        // getNextStartedActivity returning null shows that nothing was started.
        field(R.id.accesslvltext).setText("x");
        settings.onBackPressed();
        assertEquals("Το access level δέχεται μόνο τιμές ανάμεσα σε (1,2,3)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // With a valid level, the back press saves the switches, printer name, share IP and access
        // level. It then restarts MainActivity with exactly NEW_TASK and CLEAR_TASK as its flags,
        // so the login runs again on a cleared task.
        field(R.id.accesslvltext).setText("2");
        settings.onBackPressed();
        assertEquals("Οι αλλαγές Φωτογραφιών,Εκτυπώσεων και Στυλιστικών αποθηκεύτηκαν επιτυχώς", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("printlabelafterpicking", false));
        assertTrue(GlobalFunctions.btprinterswitch);
        assertEquals("kitchen", ProductsClass.printername);
        assertEquals("127.0.0.1", prefs.getString("shareip", ""));
        assertEquals(2, prefs.getInt("accessLevel", 0));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void longPressSavesTheFieldUnderTheKeyTheScreenReads() {
        // A long press saves only the pressed field, under the preference key the screen reads
        // when it starts.
        field(R.id.iptxt).setText("localhost");
        field(R.id.iptxt).performLongClick();
        field(R.id.databasetxt).setText("C");
        field(R.id.databasetxt).performLongClick();
        // an empty font size is not saved
        field(R.id.editfont).setText("");
        field(R.id.editfont).performLongClick();
        // A second activity instance loads from the preferences, so its fields show what the long
        // presses saved; the font stays at 18 because the empty value was not written.
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("18", field(R.id.editfont).getText().toString());
        assertEquals("localhost", field(R.id.iptxt).getText().toString());
        assertEquals("C", field(R.id.databasetxt).getText().toString());
    }
}
