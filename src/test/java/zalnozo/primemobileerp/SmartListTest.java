/*
 * Drives the scan-list screen ParalaviEidwnForm and the saved-lists screen
 * FormaKataxwrimenwnListwn against database A, which setUp seeds with four items, a customer with
 * per-item discounts and a logged-in user. A scan is simulated by clicking the scan button and
 * answering the activity it starts with a "result" extra. A dialog is found as the newest one
 * still showing and confirmed through its positive button. The tests read ad_pi_list,
 * ad_pi_sn_list and printjobs to check what saving and printing wrote, along with the quantity and
 * value TextViews; the main looper is advanced 50 ms after each step so that posted work lands
 * before the asserts.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;


import com.google.android.material.navigation.NavigationView;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import zalnozo.primemobileerp.Apothiki.apothiki_list;
import zalnozo.primemobileerp.EksipniLista.ParalaviEidwnForm;

/**
 * The smart list (ParalaviEidwnForm, as the hub popup opens it) and the saved lists
 * (FormaKataxwrimenwnListwn), against the SQL Server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartListTest {

    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        TestDb.update(TestDb.A, "insert into efpa (aa,omada1,omada2) values (1,24,13)");
        // Item 2001 is the only serial-tracked item, and 1002 carries a discount value of -1; the
        // other items have serials 0 and discount 0.
        item("1001", "Βίδα M6", "5201234567890", 0, 1.20, 0);
        item("1002", "Βίδα M8", "5201234567891", 0, 2.00, -1);
        item("2001", "Δράπανο", "5209999999999", 1, 80.00, 0);
        item("1003", "Παξιμάδι", "5201234567893", 0, 3.00, 0);
        TestDb.update(TestDb.A, "insert into epafes (ekwdikos,etypos,eepwnymia,ekathgoria) values (7,1,'Σίδερα ΑΕ',2)");
        // Customer 1 gets two discounts, 10 and 5, on item 1003 only.
        TestDb.update(TestDb.A, "insert into ekptoseispelatwn (ep_eeaa,ep_kodikos,ep_ekptosi1,ep_ekptosi2) values (1,'1003',10,5)");
        // Logs in as maria, the name that saved lists record as their creator.
        TestDb.loggedIn("maria", 1, 1, 1);
        ProductsClass.accesstophotos = false; // a photo test before may have reached the share
    }

    /**
     * Both wholesale prices derive from retail. For 1001 at 1.20, apxondriki is 1.20 / 1.24 ≈ 0.97
     * and apxondriki1 is 1.20 / 1.5 = 0.80, the 0.80€ the customer test expects. Each item's
     * position is "A-" plus its code.
     */
    private static void item(String code, String name, String barcode, int serials, double retail, double discount) throws Exception {
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi,apbarcd,apthesi,apsnorlot,aplianiki,apxondriki,apxondriki1,apekptosieidous) values (?,?,?,?,?,?,?,?,?)",
                code, name, barcode, "A-" + code, serials, retail, retail / 1.24, retail / 1.5, discount);
    }

    private static void idle() {
        // idleFor runs every main-looper task due within the next 50 ms, including tasks posted
        // with a short delay, which a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static ParalaviEidwnForm open(Intent intent) {
        // Builds the form through create, start and resume, makes it visible, then idles so that
        // loading posted at start has run.
        ParalaviEidwnForm form = Robolectric.buildActivity(ParalaviEidwnForm.class, intent).setup().visible().get();
        idle();
        return form;
    }

    private static void scan(ParalaviEidwnForm form, String text) {
        form.findViewById(R.id.scanbtn).performClick();
        // Answers whatever activity the scan button started with RESULT_OK and the scanned text
        // under "result", as the camera scanner would.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", text));
        idle();
    }

    /** The dialog shown last that still shows. */
    private static Dialog dialog() {
        // getShownDialogs keeps dialogs that were already dismissed, so the list is walked from
        // newest to oldest and the first one still showing is returned; if none is showing, an
        // AssertionError fails the test.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        throw new AssertionError("no dialog showing");
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void yes() {
        Dialog d = dialog();
        // The dialogs come as both AndroidX and framework alert dialogs, which share no type with
        // getButton, so the cast follows the dialog's class.
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The serial dialog takes its serial in editserial and is submitted with btn_insert; the
     * newest showing dialog is looked up again on each call.
     */
    private static void serial(String serial) {
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.editserial)).setText(serial);
        d.findViewById(R.id.btn_insert).performClick();
        idle();
    }

    /**
     * Saving takes three steps: the save button, a confirmation answered yes, then the ID dialog.
     * In the ID dialog, null presses the random-ID button and any other value is typed and
     * submitted as it is, blanks included.
     */
    private static void saveAs(ParalaviEidwnForm form, String listId) {
        form.findViewById(R.id.apothikeusi_btn).performClick();
        yes();
        Dialog id = dialog();
        if (listId == null) {
            id.findViewById(R.id.btn_insertrandom).performClick();
        } else {
            ((EditText) id.findViewById(R.id.txtid)).setText(listId);
            id.findViewById(R.id.btn_insert).performClick();
        }
        idle();
    }

    private static String snackbar(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when the window holds no snackbar text view.
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void scannedItemsAreSavedAsANamedList() throws Exception {
        ParalaviEidwnForm form = open(new Intent(App.get(), ParalaviEidwnForm.class));
        scan(form, "5201234567890");
        // A second scan of the same barcode asks whether to continue; answering yes adds it again,
        // and it is saved as one line of quantity 2.
        scan(form, "5201234567890");
        assertEquals("Το είδος αυτό υπάρχει ήδη,θέλετε να συνεχίσετε;", message());
        yes();
        // 2001 is scanned by its code, and because it is serial-tracked it opens the serial
        // dialog.
        scan(form, "2001");
        serial("SN-1");
        assertEquals("Serial Number προστέθηκε.", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(form, R.id.txttemaxia));
        // Three pieces worth 1.20 + 1.20 + 80.00 = 82.40.
        assertEquals("82.40€", text(form, R.id.axiatxt));

        saveAs(form, "L-100");
        assertEquals("Η Λίστα σώθηκε με επιτυχία! Με αριθμό : L-100", snackbar(form));
        // Rows are sorted by code: 1001 with quantity 2, then 2001 with quantity 1. The customer
        // code is 0 because no customer was picked.
        List<Map<String, Object>> rows = TestDb.query(TestDb.A, "select adl_sku,adl_qty,adl_customercode,adl_createdbyuser from ad_pi_list where adl_listid='L-100' order by adl_sku");
        assertEquals(2, rows.size());
        assertEquals("1001", rows.get(0).get("adl_sku"));
        assertEquals(2, rows.get(0).get("adl_qty"));
        assertEquals(0, rows.get(0).get("adl_customercode"));
        assertEquals("maria", rows.get(0).get("adl_createdbyuser"));
        assertEquals(1, rows.get(1).get("adl_qty"));
        List<Map<String, Object>> serials = TestDb.query(TestDb.A, "select * from ad_pi_sn_list");
        assertEquals(1, serials.size());
        assertEquals("2001", serials.get(0).get("adsl_sku"));
        assertEquals("SN-1", serials.get(0).get("adsl_serial"));
        // A successful save empties the form, so the piece total drops to 0.
        assertEquals("0", text(form, R.id.txttemaxia));
    }

    @Test
    public void saveAndSerialChecks() throws Exception {
        // A list L-1 that already exists, so that reusing its ID can be refused.
        TestDb.update(TestDb.A, "insert into ad_pi_list (adl_sku,adl_qty,adl_listid,adl_createdbyuser) values ('1003',1,'L-1','nikos')");
        ParalaviEidwnForm form = open(new Intent(App.get(), ParalaviEidwnForm.class));
        form.findViewById(R.id.apothikeusi_btn).performClick();
        // With nothing scanned, saving stops at a toast before any dialog opens.
        assertEquals("Η λίστα σας είναι κενή", ShadowToast.getTextOfLatestToast());

        // a serial-tracked item asks for its serial: empty, then repeated serials are refused
        scan(form, "5209999999999");
        serial("");
        assertEquals("Το Serial Number δεν μπορεί να είναι κενό.", ShadowToast.getTextOfLatestToast());
        serial("SN-1");
        // A second 2001 needs the duplicate confirmation before its serial dialog. The repeated
        // SN-1 is refused, and the dialog is still there for SN-2, giving 2 pieces.
        scan(form, "2001");
        yes();
        serial("SN-1");
        assertEquals("Το Serial Number που μόλις σκανάρατε υπάρχει ήδη.", ShadowToast.getTextOfLatestToast());
        serial("SN-2");
        assertEquals("2", text(form, R.id.txttemaxia));

        // an unknown code goes to the item list to pick from
        scan(form, "999");
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(apothiki_list.class.getName(), picker.getComponent().getClassName());
        // The picker receives the unmatched code as SearchValue.
        assertEquals("999", picker.getStringExtra("SearchValue"));

        // A blank ID is refused and leaves the ID dialog showing, so it is dismissed here before
        // the next save.
        saveAs(form, " ");
        assertEquals("Δεν επιτρέπονται κενοί χαρακτήρες", ShadowToast.getTextOfLatestToast());
        dialog().dismiss();
        saveAs(form, "L-1");
        assertEquals("Αυτό το ID Λίστας υπάρχει ήδη", ShadowToast.getTextOfLatestToast());
        // Neither refused save wrote rows: only the seeded L-1 line is there.
        assertEquals(1, TestDb.query(TestDb.A, "select * from ad_pi_list").size());
        saveAs(form, null);
        List<Map<String, Object>> saved = TestDb.query(TestDb.A, "select adl_listid,adl_qty from ad_pi_list where adl_sku='2001'");
        assertEquals(2, saved.get(0).get("adl_qty"));
        // The random ID is five digits without a leading 0, so 10000 to 99999, and both serials
        // are stored under it; the quantity is 2, one per serial.
        assertTrue(((String) saved.get(0).get("adl_listid")).matches("[1-9]\\d{4}"));
        assertEquals(2, TestDb.query(TestDb.A, "select * from ad_pi_sn_list where adsl_listid=?", saved.get(0).get("adl_listid")).size());
    }

    @Test
    public void customerPricesTheLines() throws Exception {
        ParalaviEidwnForm form = open(new Intent(App.get(), ParalaviEidwnForm.class));
        scan(form, "1001");
        // With no customer chosen, a code scanned directly is priced at retail, 1.20€.
        assertEquals("1.20€", text(form, R.id.axiatxt));

        form.findViewById(R.id.clienteditbtn).performClick();
        // The customer button opens ClientResults with a flag saying it was started from this
        // form; the reply carries the company name and customer ID 1.
        Intent clients = shadowOf(form).getNextStartedActivity();
        assertEquals(ClientResults.class.getName(), clients.getComponent().getClassName());
        assertTrue(clients.getBooleanExtra("started_from_paralavieidwnform", false));
        shadowOf(form).receiveResult(clients, Activity.RESULT_OK, new Intent().putExtra("Epwnymia", "Σίδερα ΑΕ").putExtra("PelatisID", 1));
        idle();
        assertEquals("Σίδερα ΑΕ", form.getSupportActionBar().getTitle().toString());
        // price category 2: the first wholesale price
        assertEquals("0.80€", text(form, R.id.axiatxt));
        // the customer's two discounts one after the other: 2.00 less 10% less 5%
        scan(form, "1003");
        // 2.00 × 0.90 = 1.80, then × 0.95 = 1.71, and adding the 0.80 of 1001 gives 2.51.
        assertEquals("2.51€", text(form, R.id.axiatxt));
        scan(form, "1002");
        // 1002, seeded with discount -1, triggers the no-discount warning.
        assertEquals("Το είδος αυτό δεν πρέπει να λάβει έκπτωση!", ShadowToast.getTextOfLatestToast());
        // it is added all the same, at its price without discount: 2.51 + 2.00 / 1.5
        assertEquals("3.84€", text(form, R.id.axiatxt));

        saveAs(form, "C-1");
        List<Map<String, Object>> rows = TestDb.query(TestDb.A, "select adl_customercode from ad_pi_list where adl_listid='C-1'");
        // The chosen customer is saved with the list as code 1.
        assertEquals(1, rows.get(0).get("adl_customercode"));
    }

    @Test
    public void drawerPrintsAllLabels() throws Exception {
        ParalaviEidwnForm form = open(new Intent(App.get(), ParalaviEidwnForm.class));
        scan(form, "1001");
        scan(form, "1001");
        yes();
        scan(form, "1003");
        NavigationView nav = form.findViewById(R.id.nav_view);
        // Two lines are printed from the drawer: 1001, scanned twice, and 1003, scanned once.
        nav.getMenu().performIdentifierAction(R.id.massprintbarcode, 0);
        // Idles two seconds so that delayed work in the mass print has finished before printjobs
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // One productbrc job per line, carrying the line's quantity. Its JSON has the code as
        // value, with more true on the first job and false on the last.
        List<Map<String, Object>> jobs = TestDb.query(TestDb.A, "select pj_type,pj_qty,pj_json from printjobs order by pj_id");
        assertEquals(2, jobs.size());
        assertEquals("productbrc", jobs.get(0).get("pj_type"));
        assertEquals(2, jobs.get(0).get("pj_qty"));
        assertEquals("{\"more\":true,\"value\":\"1001\"}", jobs.get(0).get("pj_json"));
        assertEquals("{\"more\":false,\"value\":\"1003\"}", jobs.get(1).get("pj_json"));

        // the built-in printer of a Sunmi V2 Pro prints them instead, on sticky labels when asked
        ShadowBuild.setManufacturer("SUNMI");
        ShadowBuild.setModel("V2 PRO");
        // printed is a static list of what the printer was sent, so it is cleared before this run.
        SunmiPrinterService.printed.clear();
        nav.getMenu().performIdentifierAction(R.id.massprintbarcode, 0);
        // Answers the question that selects sticky labels.
        yes();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> printed = SunmiPrinterService.printed;
        // One label per piece, 2 + 1 = 3, including 1003's barcode. The printjobs count stays at
        // 2, so this path queued no jobs.
        assertEquals(3, Collections.frequency(printed, "[LABEL]"));
        assertTrue(printed.contains("[BARCODE 5201234567893]"));
        assertEquals(2, TestDb.query(TestDb.A, "select * from printjobs").size());
    }

    @Test
    public void savedListsShowTheirTotalsAndOpenForChange() throws Exception {
        // L-1 has two lines totalling 3 pieces and no customer; L-2 has one line of 5 pieces for
        // customer 1.
        TestDb.update(TestDb.A, "insert into ad_pi_list (adl_sku,adl_qty,adl_listid,adl_customercode,adl_createdbyuser) values "
                + "('1001',2,'L-1',0,'nikos'),('1003',1,'L-1',0,'nikos'),('1001',5,'L-2',1,'nikos')");
        ActivityController<FormaKataxwrimenwnListwn> controller =
                Robolectric.buildActivity(FormaKataxwrimenwnListwn.class).setup().visible();
        FormaKataxwrimenwnListwn lists = controller.get();
        idle();
        ListView rows = lists.findViewById(R.id.kataxwrimenes_listes_lisview);
        assertEquals(2, rows.getAdapter().getCount());
        // The adapter's order is not fixed, so the index of L-1 is found first and L-2 takes the
        // other index.
        int first = ((KataxwrimeniLista) rows.getAdapter().getItem(0)).getADL_ListID().equals("L-1") ? 0 : 1;
        View row = rows.getAdapter().getView(1 - first, null, rows);
        assertEquals("ID Λίστας : L-2", ((TextView) row.findViewById(R.id.txtlistid)).getText().toString());
        // A list with a customer shows that customer's company name from epafes.
        assertEquals("Εταιρία: Σίδερα ΑΕ", ((TextView) row.findViewById(R.id.txtcreatedby)).getText().toString());
        assertEquals("Συν. Τεμάχια : 5", ((TextView) row.findViewById(R.id.txtplithoseidwn)).getText().toString());
        row = rows.getAdapter().getView(first, null, rows);
        assertEquals("Συν. Τεμάχια : 3", ((TextView) row.findViewById(R.id.txtplithoseidwn)).getText().toString());

        // a tap opens the list for change; back on this screen the lists are read again
        shadowOf(rows).performItemClick(first);
        Intent open = shadowOf(lists).getNextStartedActivity();
        assertEquals("L-1", open.getStringExtra("ADL_ListID"));
        // Running the activity back through stop and restart reloads the lists; a count of 2 shows
        // they were not added twice.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(2, rows.getAdapter().getCount());
        // the search finds a list by its whole ID; clearing it shows them all again
        SearchView search = (SearchView) shadowOf(lists).getOptionsMenu().findItem(R.id.menuSearch).getActionView();
        // The lowercase query l-2 finds L-2, so the match ignores case; passing true submits the
        // query.
        search.setQuery("l-2", true);
        assertEquals(1, rows.getAdapter().getCount());
        search.setQuery("", false);
        assertEquals(2, rows.getAdapter().getCount());

        ParalaviEidwnForm form = open(open);
        // Opened from a saved list, the save button reads as a modify action and the totals
        // reload: 2 + 1 = 3.
        assertEquals("Τροποποίηση Λίστας", text(form, R.id.apothikeusi_btn));
        assertEquals("3", text(form, R.id.txttemaxia));
        ListView lines = form.findViewById(R.id.palaraves_listiview);
        // The line order is not fixed either, so the 1003 line is located, long-pressed on its
        // card and removed through the popup.
        int paximadi = ((Paralavi_item) lines.getAdapter().getItem(0)).getKwdikos_eidous().equals("1003") ? 0 : 1;
        lines.getAdapter().getView(paximadi, null, lines).findViewById(R.id.cardview).performLongClick();
        TestDb.popupItem(R.id.item_Afairesi);
        idle();
        assertEquals("2", text(form, R.id.txttemaxia));
        form.findViewById(R.id.apothikeusi_btn).performClick();
        assertEquals("Θέλετε η λίστα σας να τροποιηθεί;", message());
        yes();
        assertEquals("Η Λίστα με αριθμο: L-1 τροποποιήθηκε με επιτυχία!", snackbar(form));
        // Modifying replaces the list's rows, leaving only 1001 with quantity 2.
        List<Map<String, Object>> saved = TestDb.query(TestDb.A, "select adl_sku,adl_qty from ad_pi_list where adl_listid='L-1'");
        assertEquals(1, saved.size());
        assertEquals("1001", saved.get(0).get("adl_sku"));
        assertEquals(2, saved.get(0).get("adl_qty"));
    }

    @Test
    public void linkOpensTheSavedListOnceLoggedIn() throws Exception {
        TestDb.update(TestDb.A, "insert into ad_pi_list (adl_sku,adl_qty,adl_listid,adl_customercode,adl_createdbyuser) values ('1001',5,'L-2',1,'nikos')");
        // A view link that names the list in its LISTID query parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("primemobileerp://list?LISTID=L-2"));
        // While not connected, the form sends the user to MainActivity with action_authenticate
        // set instead of loading the list.
        GlobalFunctions.setIsConnected(false);
        ParalaviEidwnForm form = open(link);
        assertEquals("Παρακαλώ συνδεθείτε με τα στοιχεία σας πρώτα.", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("action_authenticate", false));

        GlobalFunctions.setIsConnected(true);
        // Once connected, the link loads L-2 for modification, titled with its ID and customer: 5
        // × 0.80 = 4.00€ at the customer's price.
        form = open(link);
        assertEquals("(L-2) Σίδερα ΑΕ", form.getSupportActionBar().getTitle().toString());
        assertEquals("5", text(form, R.id.txttemaxia));
        assertEquals("4.00€", text(form, R.id.axiatxt));
        assertEquals("Τροποποίηση Λίστας", text(form, R.id.apothikeusi_btn));
    }

    @Test
    public void rowThumbnailIsFetchedFromTheShare() throws Exception {
        // TestSmb.setUp provides the share folder, and a photo file for 1001 is written under
        // eshop/products/1001 in it.
        TestSmb.setUp();
        File folder = new File(TestSmb.share, "eshop/products/1001");
        folder.mkdirs();
        Files.write(new File(folder, "1001-p1.jpg").toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The photos connection task runs, and the looper idles, before the form opens.
        new ProductsClass.ConnectiontoPhotosActiveTask().execute();
        idle();
        ParalaviEidwnForm form = open(new Intent(App.get(), ParalaviEidwnForm.class));
        scan(form, "1001");
        ListView lines = form.findViewById(R.id.palaraves_listiview);
        lines.getAdapter().getView(0, null, lines);
        assertTrue(new File(form.getFilesDir(), "images/1001/1001-b1.JPG").exists());
    }

}
