/*
 * Robolectric tests that drive the courier shipment list, opened from the hub card, and the
 * hand-over form against rows seeded into the database through TestDb. setUp logs a user in and
 * seeds four couriertracking rows: three created one minute apart with different couriers and
 * statuses, and one dated a year back. Each test then checks which of those rows a filter, a
 * search or a hand-over touches. The screens load their rows while the test advances the main
 * looper, so assertions go through waitFor and vouchers, which poll until the adapter reaches the
 * expected count before reading the laid-out rows.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import zalnozo.primemobileerp.ApostolesCourier.ApostolesCourierActivity;
import zalnozo.primemobileerp.ApostolesCourier.formaParadosisCourier.formaParadosisSeCourierActivity;

/**
 * Courier shipments (hub card → list with courier and status filters, search by voucher or
 * contact) and the hand-over form, against the SQL Server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CourierTest {

    @Before
    public void setUp() throws Exception {
        // a choice in a spinner reaches its listener once, through the layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestDb.setUp();
        // Clearing firstuse keeps the hub from opening with its first-use welcome dialog, which
        // would otherwise sit over the cards the first test clicks.
        App.get().getSharedPreferences("PRMSHAREDPREFS", 0).edit().putBoolean("firstuse", false).commit();
        TestDb.update(TestDb.A, "insert into xoroi (xorosid,xorosperigrafi) values (1,'Κεντρικό')");
        TestDb.loggedIn("eleni", 1, 1, 1);
        // Creation times 0, 1 and 2 minutes ago fix the order: a newest-first list shows
        // 7001234567 before SP998877.
        shipment("ACS", "7001234567", "Μαρία Παπαδάκη", "Προς Παραλαβή", 35.5, 0);
        shipment("SPEEDEX", "SP998877", "Γιώργος Λάμπρου", "Προς Παράδοση", 0, 1);
        // A delivered shipment, hidden by the default status filter but reachable when the status
        // spinner allows every shipment or a search by contact runs.
        shipment("ACS", "7009999999", "Μαρία Παπαδάκη", "Παραδόθηκε", 12, 2);
        // Backdated by a year so the default list, which shows only this year's shipments, leaves
        // it out; only the voucher search below finds it.
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        TestDb.update(TestDb.A, "insert into couriertracking (ct_cc_courieruniqureid,ct_voucherno,ct_fullname,ct_primestatus,ct_creationdate) values (?,?,?,?,?)",
                "ELTA", "EL000111", "Νίκος Αλεξίου", "Προς Παραλαβή", new Timestamp(lastYear.getTimeInMillis()));
    }

    @After
    public void tearDown() {
        // The property is JVM-wide, so it is cleared to keep it from reaching tests in other
        // classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Inserts a shipment with a fixed address and phones. The creation time is now minus
     * minutesAgo × 60000 ms; for example, 2 gives a time 120000 ms earlier. The L suffix keeps the
     * product in long arithmetic.
     */
    private static void shipment(String courier, String voucher, String name, String status, double cod, int minutesAgo) throws Exception {
        TestDb.update(TestDb.A, "insert into couriertracking (ct_cc_courieruniqureid,ct_voucherno,ct_fullname,ct_address,ct_areatown,ct_zipcode,ct_phone,"
                        + "ct_cellphone,ct_primestatus,ct_antikatavoli,ct_creationdate) values (?,?,?,?,?,?,?,?,?,?,?)",
                courier, voucher, name, "Αγίου Μηνά 12", "Ηράκλειο", "71201", "2810222333", "6944555666", status, cod,
                new Timestamp(System.currentTimeMillis() - minutesAgo * 60000L));
    }

    /**
     * Polls up to 500 times. Each round sleeps 10 ms of real time, so background threads can
     * progress, and advances the paused main looper by 10 ms, so posted UI work runs. That allows
     * about 5 s before the final assertion fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Casts the found view to TextView, so an id missing from parent makes findViewById return
     * null and the call throws.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the total label from the activity's decor view, because it is not inside the list
     * rows.
     */
    private static String count(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.txtplithosapostolwn);
    }

    /** Waits for the list to show n shipments and returns the vouchers shown. */
    private static String vouchers(ListView list, int n) throws InterruptedException {
        waitFor(() -> list.getAdapter().getCount() == n);
        // After the count first reaches n, a further 300 ms of real time and a looper pass let any
        // load still in flight land. The count is then asserted again, so a list that moves away
        // from n after briefly matching still fails.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertEquals(n, list.getAdapter().getCount());
        // populateItems lays the adapter's rows out as children; without it getChildAt would
        // return nothing to read.
        shadowOf(list).populateItems();
        StringBuilder shown = new StringBuilder();
        // Joins the voucher text of each laid-out row with commas in display order, for example
        // "7001234567,SP998877".
        for (int i = 0; i < list.getChildCount(); i++) shown.append(i == 0 ? "" : ",").append(text(list.getChildAt(i), R.id.txt_ct_voucherNo));
        return shown.toString();
    }

    @Test
    public void shipmentsFromTheHubFilteredByCourierAndStatus() throws Exception {
        ActivityController<Actions> hub = Robolectric.buildActivity(Actions.class).setup();
        // Drains work the hub posted during setup before its card is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        hub.get().findViewById(R.id.cardapostolescourier).performClick();
        Intent intent = shadowOf(hub.get()).getNextStartedActivity();
        assertEquals(ApostolesCourierActivity.class.getName(), intent.getComponent().getClassName());
        // Built with the intent the hub produced, so the list screen starts as the card would
        // start it.
        ApostolesCourierActivity screen = Robolectric.buildActivity(ApostolesCourierActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.apostolesListview);

        // this year's pending shipments, newest first
        assertEquals("7001234567,SP998877", vouchers(list, 2));
        assertEquals("Σύνολο Aποστολών : 2", count(screen));
        View row = list.getChildAt(0);
        assertEquals("Επαφή: Μαρία Παπαδάκη", text(row, R.id.txt_ct_fullname));
        // The expected amount is built with the app's own formatter, so the check follows whatever
        // decimal format it uses, followed by the euro sign.
        assertEquals(GeneralUtils._2decimalsformat(35.5) + "€", text(row, R.id.txt_ct_antikatavoli));
        assertEquals("Προς Παραλαβή", text(row, R.id.txt_ct_primestatus));
        // The address line joins address, town and zip code with spaces; the phone line below
        // joins phone and cellphone the same way.
        assertEquals("Διεύθυνση: Αγίου Μηνά 12 Ηράκλειο 71201", text(row, R.id.txtdieuthinsi));
        assertEquals("Τηλέφωνο: 2810222333 6944555666", text(row, R.id.txttilefwno));

        Spinner couriers = screen.findViewById(R.id.comboboxCouriers), statuses = screen.findViewById(R.id.comboboxStatus);
        assertEquals("Όλες", couriers.getSelectedItem());
        // Index 0 is ACS while the default selection is "Όλες", so the "all couriers" entry sits
        // at another index; with ACS and the default status filter only the pending ACS shipment
        // remains.
        couriers.setSelection(0);
        assertEquals("ACS", couriers.getSelectedItem());
        assertEquals("7001234567", vouchers(list, 1));
        // Index 0 of the status spinner is the every-status entry, so the delivered ACS shipment
        // 7009999999 joins the list, still newest first.
        statuses.setSelection(0);
        assertEquals("Όλες οι αποστολές", statuses.getSelectedItem());
        assertEquals("7001234567,7009999999", vouchers(list, 2));

        // Long-pressing the second row, 7009999999, opens its popup; picking the tracking entry is
        // checked only for the toast it shows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        TestDb.popupItem(R.id.tracking);
        assertEquals("Σύντομα κοντά σας.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchByScannedVoucherOrContactIgnoresDatesAndStatus() throws Exception {
        ApostolesCourierActivity screen = Robolectric.buildActivity(ApostolesCourierActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.apostolesListview);
        // Waits for the initial load so its result cannot be mistaken for the search result below.
        vouchers(list, 2);

        shadowOf(screen).getOptionsMenu().performIdentifierAction(R.id.menuSearch, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.scanbtn).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(camera_overlay_activity.class.getName(), camera.getComponent().getClassName());
        // Plays the camera's part: the scanner returns its reading in the "result" extra, and the
        // screen puts it into the search dialog's barcode field.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", "EL000111"));
        Dialog search = ShadowDialog.getLatestDialog();
        assertEquals("EL000111", ((EditText) search.findViewById(R.id.editbarcode)).getText().toString());
        // The search finds last year's ELTA shipment even though the default date and status
        // filters hide it.
        search.findViewById(R.id.btn_insert).performClick();
        assertEquals("EL000111", vouchers(list, 1));

        shadowOf(screen).getOptionsMenu().performIdentifierAction(R.id.menuSearch, 0);
        // Searching by contact surname returns both of that contact's shipments, including the
        // delivered one, and the total label follows the search result.
        TestDb.typeInScanDialog("Παπαδάκη");
        assertEquals("7001234567,7009999999", vouchers(list, 2));
        assertEquals("Σύνολο Aποστολών : 2", count(screen));
    }

    /**
     * Adds one voucher through the form's scan dialog, then waits until that dialog is hidden,
     * which the test expects for known, duplicate and unknown vouchers alike before the next add.
     */
    private static void add(formaParadosisSeCourierActivity form, String voucher) throws InterruptedException {
        form.findViewById(R.id.btnprosthikivoucher).performClick();
        TestDb.typeInScanDialog(voucher);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void handOverListsKnownVouchersOnceAndMarksThemGivenToTheCourier() throws Exception {
        ApostolesCourierActivity screen = Robolectric.buildActivity(ApostolesCourierActivity.class).setup().get();
        shadowOf(screen).getOptionsMenu().performIdentifierAction(R.id.menuParadosiSeCourier, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(formaParadosisSeCourierActivity.class.getName(), intent.getComponent().getClassName());
        formaParadosisSeCourierActivity form = Robolectric.buildActivity(formaParadosisSeCourierActivity.class, intent).setup().get();
        ListView list = form.findViewById(R.id.paradosiListview);
        View decor = form.getWindow().getDecorView();

        // Handing over with an empty list is refused with a toast and nothing is saved.
        form.findViewById(R.id.btnparadosi).performClick();
        assertEquals("Δεν έχετε προσθέσει voucher.", ShadowToast.getTextOfLatestToast());
        add(form, "7001234567");
        add(form, "SP998877");
        // The repeated voucher is rejected with a toast naming it; the unknown XX404 is rejected
        // next, so the list keeps exactly the two known shipments.
        add(form, "7001234567");
        assertEquals("Το voucher 7001234567 υπάρχει ήδη στη λίστα.", ShadowToast.getTextOfLatestToast());
        add(form, "XX404");
        assertEquals("Δεν βρέθηκε αποστολή με voucher XX404", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Τεμάχια: 2", text(decor, R.id.txttemaxia));
        shadowOf(list).populateItems();
        // Rows stay in the order added, so the second row is the SPEEDEX shipment.
        assertEquals("SPEEDEX", text(list.getChildAt(1), R.id.txtCourierUniqueID));

        form.findViewById(R.id.btnparadosi).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the form to finish, which follows the saving, before the toast and the
        // database are checked.
        waitFor(form::isFinishing);
        assertEquals("Η παράδοση 2 αποστολών καταχωρήθηκε.", ShadowToast.getTextOfLatestToast());
        // Both handed-over shipments now carry the courier hand-over status.
        assertEquals(2, TestDb.query(TestDb.A, "select * from couriertracking where ct_primestatus='Παράδοση σε Courier'").size());
        // The delivered shipment, never added to the form, keeps its status.
        assertEquals("Παραδόθηκε", TestDb.query(TestDb.A, "select ct_primestatus from couriertracking where ct_voucherno='7009999999'").get(0).get("ct_primestatus"));
    }
}
