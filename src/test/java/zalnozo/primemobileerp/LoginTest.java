/*
 * Checks the login screen and what surrounds it under Robolectric: the first-start wizard, QR
 * set-up, login refusals, the screen's own tools and the Actions screen reached after login. Each
 * test starts MainActivity through start(), types credentials through login(), and reads the
 * outcome from toasts, started intents, the PRMSHAREDPREFS preferences and TestDb tables. setUp
 * rebuilds the database with two users that differ only in allowpdalocal and one options row, and
 * keeps a handle on the shared preferences the tests read and clear.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The login screen: first start, QR set-up, login against the stand-in, its tools, and the entry behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Expected text of the last toast when credentials are accepted but the device has no licence
     * row, which is where a successful login ends in these tests.
     */
    private static final String LICENCE_REFUSED = "Δεν έχετε δικαίωμα άδειας χρήσης για την συσκευή αυτή. Παρακαλούμε επικοινωνίστε με την Acme.";
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        prefs = App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        // Camera permission is granted up front so the scanner opens without a permission prompt.
        shadowOf((android.app.Application) App.get()).grantPermissions(Manifest.permission.CAMERA);
        // Users differ in allowpdalocal: the one with 1 may log in from the device, the one with 0
        // is refused in loginRefusals.
        TestDb.update(TestDb.A, "insert into users (username, password, [group], xoros, seira, allowpdalocal) values (?,?,1,1,'A',?)", "maria", "secret", 1);
        TestDb.update(TestDb.A, "insert into users (username, password, [group], xoros, seira, allowpdalocal) values (?,?,1,1,'A',?)", "nikos", "1234", 0);
        // allowpda is set to 1 here and etairia is the name that login copies into the
        // preferences.
        TestDb.update(TestDb.A, "insert into options (allowpda, bok, customer, afm, version, etairia) values (1, 0, 'C1', '094014201', '5', ?)", "Δοκιμή ΑΕ");
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicking the fab starts the login; idling lets its database work and toast finish before the
     * caller asserts.
     */
    private static void login(MainActivity main, String user, String password) {
        ((EditText) main.findViewById(R.id.usrtxt)).setText(user);
        ((EditText) main.findViewById(R.id.passtxt)).setText(password);
        main.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String decoded(SharedPreferences prefs, String key) {
        // Connection strings are stored Base64-encoded, so they are decoded before comparison with
        // plain JDBC text.
        return new String(Base64.decode(prefs.getString(key, ""), Base64.DEFAULT));
    }

    @Test
    public void firstStartRunsTheWizardAndOpensTheScanner() {
        prefs.edit().clear().commit();
        // ConnectionsClass caches the preference values, so it is refreshed after the clear for
        // start() to see no server.
        ConnectionsClass.refreshFields();
        MainActivity main = start();
        assertTrue(ShadowToast.showedToast("Δεν έχετε ορίσει σύνδεση σε Server"));
        ShadowActivity.IntentForResult wizardIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StepperWizardColor.class.getName(), wizardIntent.intent.getComponent().getClassName());

        StepperWizardColor wizard = Robolectric.buildActivity(StepperWizardColor.class, wizardIntent.intent).setup().get();
        Button next = wizard.findViewById(R.id.btn_sunexeia);
        // Three clicks pass the first three pages; the fourth page shows the phone layout and a
        // connect button that finishes the wizard with RESULT_OK.
        for (int page = 1; page <= 3; page++) next.performClick();
        assertEquals("Σύνδεση", next.getText().toString());
        assertTrue(wizard.findViewById(R.id.layoutphone).isShown());
        next.performClick();
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());

        shadowOf(main).receiveResult(wizardIntent.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(camera_overlay_activity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(1000, scanner.requestCode);
    }

    @Test
    public void qrCodeStoresTheSettingsAndLogsIn() {
        // The stored port is reused so the connection strings built from the QR point at the test
        // database.
        String port = prefs.getString("port", "");
        MainActivity main = start();
        main.findViewById(R.id.imgscanconnect).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result",
                "ip:127.0.0.1," + port + "|db:A|us:PrmLogin|ps:p:w|lgu:maria|spr:1|lgp:secret|db2:B|ip2:127.0.0.1," + port + "|pmv:2|sf2:photos/items|pnm:kitchen"));
        ShadowLooper.idleMainLooper();

        assertEquals("127.0.0.1", prefs.getString("DBIP", ""));
        assertEquals("B", prefs.getString("DB2", ""));
        assertEquals(2, prefs.getInt("accessLevel", 0));
        assertTrue(prefs.getBoolean("DisplayXondriki", false));
        assertEquals("photos/items", prefs.getString("sharepath", ""));
        assertEquals("kitchen", prefs.getString("pjprintername", ""));
        String server = "jdbc:jtds:sqlserver://127.0.0.1:" + port + ";DatabaseName=";
        // The value "p:w" comes back whole, so only the first colon of a pair splits key from
        // value.
        String login = ";sendStringParametersAsUnicode=false;user=PrmLogin;password=p:w";
        assertEquals(server + "A" + login, decoded(prefs, "enConnectionString"));
        // The M connection string always uses the PrmWorksM database, whatever the QR names.
        assertEquals(server + "PrmWorksM" + login, decoded(prefs, "enMConnectionString"));
        assertEquals(server + "B" + login, decoded(prefs, "enConnectionStringB"));
        assertEquals("maria", ((EditText) main.findViewById(R.id.usrtxt)).getText().toString());
        assertTrue(ShadowToast.showedToast("Οι ρυθμίσεις αποθηκεύτηκαν επιτυχώς."));
        // the login ran with the new settings and ended at the licence check
        assertEquals(LICENCE_REFUSED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrCodeWithoutServerOpensThePlainSettingsDialog() {
        String stored = prefs.getString("enConnectionString", "");
        MainActivity main = start();
        // onActivityResult is called directly with request code 1000, the code the scanner is
        // started with.
        main.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("result", "us:PrmLogin|lgu:maria"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonok).performClick();
        assertTrue(!dialog.isShowing());
        // the settings stored before stay
        assertEquals(stored, prefs.getString("enConnectionString", ""));
    }

    @Test
    public void rightPasswordEndsAtTheLicenceRefusal() throws Exception {
        MainActivity main = start();
        login(main, "maria", "secret");
        assertEquals(LICENCE_REFUSED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, prefs.getInt("Usergroup", 0));
        assertEquals("Δοκιμή ΑΕ", prefs.getString("etairia", ""));
        assertTrue(TestDb.query(TestDb.A, "select * from AndroidLicenses").isEmpty());
    }

    @Test
    public void loginRefusals() {
        MainActivity main = start();
        login(main, "maria", "");
        assertEquals("Δεν επιτρέπονται κενά πεδία!", ShadowToast.getTextOfLatestToast());
        login(main, "eleni", "1");
        assertEquals("Ο Χρήστης δεν υπάρχει", ShadowToast.getTextOfLatestToast());
        login(main, "maria", "wrong");
        assertEquals("Παρακαλώ ελέγξτε τον κωδικό σας ή την σύνδεση σας στην βάση με Διεύθυνση : 127.0.0.1", ShadowToast.getTextOfLatestToast());
        login(main, "nikos", "1234");
        assertEquals("Δεν έχετε δικαίωμα σύνδεσης στην εφαρμογή. Ελέγξτε τις ρυθμίσεις pda της Βάσης ", ShadowToast.getTextOfLatestToast());
        prefs.edit().putString("enConnectionString", Base64.encodeToString("jdbc:jtds:sqlserver://127.0.0.1:1;DatabaseName=A".getBytes(), Base64.DEFAULT)).commit();
        // ConnectionsClass must reread the edited preference, or the next login would still use
        // the old connection string.
        ConnectionsClass.refreshFields();
        login(main, "maria", "secret");
        assertEquals("Παρακαλώ ελέγξτε τον κωδικό σας ή την σύνδεση σας στην βάση με Διεύθυνση : 127.0.0.1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginScreenTools() {
        MainActivity main = start();
        TextView version = main.findViewById(R.id.txtversion);
        assertEquals("Ver 1.2.0", version.getText().toString());
        version.performLongClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Build number: "));
        version.performClick();
        Intent changes = shadowOf(main).getNextStartedActivity();
        assertEquals(changes_activity.class.getName(), changes.getComponent().getClassName());
        assertTrue(((TextView) Robolectric.buildActivity(changes_activity.class, changes).setup().get()
                .findViewById(R.id.txtchangesversion)).getText().toString().contains("1.2.0"));

        main.findViewById(R.id.imggears).performClick();
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        EditText pass = password.findViewById(R.id.primepass);
        pass.setText("sky");
        password.findViewById(R.id.primebtn).performClick();
        assertEquals("Λάθος κωδικός", ShadowToast.getTextOfLatestToast());
        pass.setText("cloud");
        password.findViewById(R.id.primebtn).performClick();
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // no photos folder: the deletion stops before the app ends its process, after the settings are cleared
        new File(main.getFilesDir(), "images").delete();
        // Clearing the platform dialogs lets the null check below show that the reset question is
        // an appcompat dialog.
        ShadowAlertDialog.reset();
        View gears = main.findViewById(R.id.imggears);
        long now = SystemClock.uptimeMillis();
        gears.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The long press is played as a real touch: down, then the looper advanced past the
        // long-press timeout plus 100 ms, then up.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        gears.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Θέλετε να διαγραφούν οι ρυθμίσεις της εφαρμογής;", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void entryBehindTheLicenceOpensActions() throws Exception {
        TestDb.update(TestDb.A, "insert into xoroi (xorosid, xorosperigrafi) values (1, ?)", "Κεντρικό κατάστημα");
        TestDb.loggedIn("maria", 1, 1, 1);
        Actions actions = Robolectric.buildActivity(Actions.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("maria", ((TextView) actions.findViewById(R.id.txtusername)).getText().toString());
        assertEquals("Version: 1.2.0", ((TextView) actions.findViewById(R.id.txtversion)).getText().toString());
        // The area name is cut to its first 10 characters: "Κεντρικό κ" is 8 letters, a space and
        // one letter.
        assertEquals("Κεντρικό κ", ((TextView) actions.findViewById(R.id.txtxoros)).getText().toString());
    }
}
