/*
 * Exercises the order/offer form under Robolectric against TestDb: each test seeds documents,
 * clients, items and counters, opens the form through open(), newDocument(), saved() or picking(),
 * and works it with scan(), search(), row edits and dialog helpers. setUp ties movement 44 to
 * counter 25 (next number 3) for offers and movement 45 to counter 26 (next number 20) for orders,
 * which is why new offers are numbered 3 and new orders 20. Results are checked in the adapter's
 * lines, the total fields, started intents, toasts and the kinparmast, kinpar, athristes, apoeidh
 * and printjobs tables.
 */
package zalnozo.primemobileerp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zalnozo.primemobileerp.Paraggelies.OrderClass_Item_model;
import zalnozo.primemobileerp.Paraggelies.Paralavi_Paraggelies_Prosofores_Form;
import zalnozo.primemobileerp.Paraggelies.Paralavi_paraggelies_prosfores_Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order/offer form (Paralavi_Paraggelies_Prosofores_Form with its adapter and
 * DialogProsforaItemValues): new documents, editing, copying, picking, mass picking and printing.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFormTest {

    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        TestDb.update(TestDb.A, "insert into trpliromis (id, perigrafi) values (1, N'Μετρητά'), (2, N'Επί πιστώσει')");
        TestDb.update(TestDb.A, "insert into efpa (aa, omada1, omada2) values (1, 24, 17)");
        TestDb.update(TestDb.A, "insert into monmetrisis (aa, monada) values (1, N'ΤΕΜΑΧΙΑ')");
        // kinhseis maps each movement code to its counter; document() uses 44 for offers and 45
        // for orders to match.
        TestDb.update(TestDb.A, "insert into kinhseis (kodikos, athristis) values (44, 25), (45, 26)");
        // athaa holds the number the next document takes; a save increases it by one, for example
        // 3 to 4.
        TestDb.update(TestDb.A, "insert into athristes (athid, athseira, athaa, athlock, athusername) values (25, 'A', 3, 0, ''), (26, 'A', 20, 0, '')");
        // The two clients differ in ekathgoria, 0 and 1; the one with 1 is given the retail price
        // in pricesFollowTheClientsListDiscountsAndMinimum.
        TestDb.update(TestDb.A, "insert into epafes (ekwdikos, etypos, eepwnymia, eafm, ethl1, ekinhto, edieyuynsh, ekathgoria, efpa) values "
                + "(7, 1, N'Καφέ Αθηνά', '094000001', '2101234567', '6971234567', N'Ερμού 5', 0, 0), (8, 1, N'Ταβέρνα Κύμα', '094000002', '', '', N'Ακτής 1', 1, 0)");
        // Item 2001 has minimum and step 6, so offers add it in sixes; item 3001 has apsnorlot 1
        // and asks for a serial when picked.
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos, apperigrafi, apbarcd, apthesi, apfpa, apmonada, apsnorlot, apapothema, apdesm, aplianiki, apxondriki, apxondriki1, apmagora, ap_sales_min_qty, ap_sales_incr_qty) values "
                + "('1001', N'Καφές espresso', '5201234500011', 'A-01', 1, 1, 0, 40, 3, 18.60, 14.20, 13, 11, 1, 1), "
                + "('2001', N'Πορτοκαλάδα', '5201234500042', 'B-01', 1, 1, 0, 120, 0, 0.90, 0.60, 0, 0.35, 6, 6), "
                + "('3001', N'Μηχανή καφέ', '5201234500035', 'C-01', 1, 1, 1, 5, 0, 124, 100, 0, 80, 1, 1)");
        TestDb.loggedIn("demo", 1, 2, 0);
        GlobalFunctions.BUP = false;
        ConnectionsClass.SwitchtoA();
    }

    static Intent intent() {
        return new Intent(App.get(), Paralavi_Paraggelies_Prosofores_Form.class);
    }

    /** The extras a tap on a row of the orders list sends. */
    static Intent saved(int kinid, int no, int status, String log) {
        // Every saved document opens with the same payment method, date, user and comment, so
        // tests only vary id, number, status and series.
        return intent().putExtra("KINID", String.valueOf(kinid)).putExtra("KINSTATUS", status).putExtra("Kinno", String.valueOf(no))
                .putExtra("seira", log).putExtra("EEAA", 1).putExtra("tropospliromis", "Μετρητά").putExtra("date", "05/03/2026 10:30")
                .putExtra("edittedbyuser", "demo").putExtra("sxolia", "σχόλιο");
    }

    static Paralavi_Paraggelies_Prosofores_Form open(Intent intent) {
        Paralavi_Paraggelies_Prosofores_Form form = Robolectric.buildActivity(Paralavi_Paraggelies_Prosofores_Form.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return form;
    }

    /** A new document (KINSTATUS 1 offer, 2 order) for the client chosen in ClientResults. */
    static Paralavi_Paraggelies_Prosofores_Form newDocument(int status, int eeaa) {
        // A new document starts the client search right away; pickClient answers it before
        // anything else.
        Paralavi_Paraggelies_Prosofores_Form form = open(intent().putExtra("neaprosfora", true).putExtra("KINSTATUS", status));
        pickClient(form, eeaa);
        return form;
    }

    static void pickClient(Paralavi_Paraggelies_Prosofores_Form form, int eeaa) {
        Intent clients = shadowOf(form).getNextStartedActivity();
        assertEquals(ClientResults.class.getName(), clients.getComponent().getClassName());
        assertTrue(clients.getBooleanExtra("started_from_paralavieidwnform", false));
        // Client 1 is the wholesale café and 2 the retail taverna; the saved header records them
        // as kinpelatis 7 and 8.
        shadowOf(form).receiveResult(clients, Activity.RESULT_OK, new Intent().putExtra("Epwnymia", eeaa == 1 ? "Καφέ Αθηνά" : "Ταβέρνα Κύμα").putExtra("PelatisID", eeaa));
        ShadowLooper.idleMainLooper();
    }

    static void search(Activity form, String text) {
        EditText search = form.findViewById(R.id.et_search);
        search.setText(text);
        // The search runs on an Enter key down, not on text change.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    /** Plays the camera: the scan button starts it, its result comes back with the barcode. */
    static void scan(Activity form, int button, String barcode) {
        form.findViewById(button).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(camera_overlay_activity.class.getName(), camera.getComponent().getClassName());
        // The same barcode is delivered whichever button started the camera, so one helper serves
        // the scan button and the picking fab.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", barcode));
        ShadowLooper.idleMainLooper();
    }

    static ListView list(Activity form) {
        return form.findViewById(R.id.palaraves_listiview);
    }

    static List<OrderClass_Item_model> lines(Activity form) {
        return ((Paralavi_paraggelies_prosfores_Adapter) list(form).getAdapter()).getItems();
    }

    static String lineSummary(Activity form) {
        List<String> out = new ArrayList<>();
        for (OrderClass_Item_model m : lines(form)) out.add(m.getKineidos().trim() + "×" + m.getKinposot() + "@" + m.getTimi());
        return out.toString();
    }

    static View row(Activity form, int position) {
        // Builds a fresh row view from the adapter each call; tests fetch the row again after
        // every change instead of reusing a stale view.
        return list(form).getAdapter().getView(position, null, list(form));
    }

    static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Types into a field of a row and leaves it, as the row's focus listener expects. */
    static void edit(View row, int id, String value) {
        EditText field = row.findViewById(id);
        field.setText(value);
        // Rows commit an edited field when focus leaves it, so the listener is called with false
        // directly rather than moving focus.
        field.getOnFocusChangeListener().onFocusChange(field, false);
        ShadowLooper.idleMainLooper();
    }

    /** Save button, then "Ναί" in the confirmation; returns the confirmation's question. */
    static String save(Activity form) {
        form.findViewById(R.id.apothikeusi_btn).performClick();
        ShadowLooper.idleMainLooper();
        return confirm();
    }

    static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The question is read before pressing so tests can check which document number the save
        // announces.
        String question = ((TextView) dialog.findViewById(R.id.txtprosforaname)).getText().toString();
        dialog.findViewById(R.id.btnnai).performClick();
        ShadowLooper.idleMainLooper();
        return question;
    }

    static String answer(int button) {
        // Platform AlertDialog questions are read here; answerCompat() handles the appcompat ones.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    static String answerCompat(int button) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    static List<Map<String, Object>> q(String sql, Object... params) throws Exception {
        return TestDb.query(TestDb.A, sql, params);
    }

    static void pairPrinter() {
        // The Bluetooth print switch is cached in GlobalFunctions, so it is refreshed before the
        // device is bonded.
        App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE).edit().putBoolean("btprinterswitch", true).commit();
        GlobalFunctions.refreshValues();
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(printer));
    }

    /** A saved document of client 7 (EEAA 1) with lines {code, qty, price, picked, invoiced}; returns its kinid. */
    static int document(int no, int status, String log, double generalDiscount, Object[]... lines) throws Exception {
        double qty = 0;
        // The header's total quantity is the sum of line quantities: lines of 2 and 6 give 8.
        for (Object[] l : lines) qty += ((Number) l[1]).doubleValue();
        TestDb.update(TestDb.A, "insert into kinparmast (kinno, kinlog, kinkinisi, kintipos, kinstatus, kinpelatis, kinpelid, kintrpliromis, kinsinposot, kinekptosi2, kinshipto) values (?,?,?,1,?,7,1,1,?,?,N'Ερμού 5')",
                no, log, status == 1 ? 44 : 45, status, qty, generalDiscount);
        // Takes the highest id as the new header, which holds while ids rise with each insert.
        int kinid = ((Number) q("select max(kinid) as id from kinparmast").get(0).get("id")).intValue();
        for (Object[] l : lines) {
            // Each line's amount is quantity × price, for example 2 × 14.2 = 28.4; picked and
            // invoiced default to 0 when the row array has only three entries.
            TestDb.update(TestDb.A, "insert into kinpar (kinidmaster, kintipos, kinno, kinlog, kinpelatis, kinpelid, kineidos, kinonomasia, kinstatus, kinposot, kintmonad, kinposo, kinffpa, kinpick, kinektel) values (?,1,?,?,7,1,?,?,?,?,?,?,24,?,?)",
                    kinid, no, log, l[0], "είδος " + l[0], status, l[1], l[2], ((Number) l[1]).doubleValue() * ((Number) l[2]).doubleValue(),
                    l.length > 3 ? l[3] : 0, l.length > 4 ? l[4] : 0);
        }
        return kinid;
    }

    @Test
    public void newOfferForAChosenClientIsSavedWithItsLines() throws Exception {
        Paralavi_Paraggelies_Prosofores_Form form = newDocument(1, 1);
        assertEquals("ΠΡΣ 3 - Καφέ Αθηνά", text(form, R.id.bartxt));
        search(form, "1001");
        scan(form, R.id.scanbtn, "5201234500042");
        assertEquals("[1001×1.0@14.2, 2001×6.0@0.6]", lineSummary(form));
        // Net is 14.2 + 6 × 0.6 = 17.80 and with 24% VAT 17.80 × 1.24 = 22.07.
        assertEquals("17,80€", text(form, R.id.txtkathariaxia).replace('.', ','));
        assertEquals("22,07€", text(form, R.id.txttelikiaxia).replace('.', ','));
        // two items match: the stock list picks one
        search(form, "καφ");
        // With two matches the form hands the text to the stock list; the chosen code then raises
        // the existing line to 2 instead of adding a row.
        Intent stock = shadowOf(form).getNextStartedActivity();
        assertEquals("καφ", stock.getStringExtra("SearchValue"));
        shadowOf(form).receiveResult(stock, Activity.RESULT_OK, new Intent().putExtra("KwdikosEidous", "1001"));
        ShadowLooper.idleMainLooper();
        assertEquals("[1001×2.0@14.2, 2001×6.0@0.6]", lineSummary(form));

        assertEquals("Θέλετε να γίνει ενημέρωση της Προσφοράς No. 3", save(form));
        assertEquals("Επιτυχής Καταχώρηση της Προσφοράς No. 3", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        Map<String, Object> header = q("select * from kinparmast").get(0);
        // The payable 39.68 is (2 × 14.2 + 6 × 0.6) × 1.24 = 32 × 1.24, and 8 is the total
        // quantity.
        assertEquals("[3, A, 44, 1, 7, 1, 39.6800, 8.0000, demo, ΕΔΡΑ ΠΕΛΑΤΗ]", List.of(header.get("kinno"), header.get("kinlog"), header.get("kinkinisi"),
                header.get("kinstatus"), header.get("kinpelatis"), header.get("kinpelid"), header.get("kinpliroteo"), header.get("kinsinposot"),
                header.get("kincreatedbyuser"), header.get("kinproorismos")).toString());
        assertEquals("[{kinidmaster=1, kineidos=1001, kinposot=2.0000, kintmonad=14.2000, kinffpa=24.0000, kinstatus=1}, "
                        + "{kinidmaster=1, kineidos=2001, kinposot=6.0000, kintmonad=0.6000, kinffpa=24.0000, kinstatus=1}]",
                q("select kinidmaster, kineidos, kinposot, kintmonad, kinffpa, kinstatus from kinpar order by kinid").toString());
        assertEquals(4, q("select athaa from athristes where athid = 25").get(0).get("athaa"));
        // Saving an offer leaves the item's apdesm at 3, unlike the order in the next test.
        assertEquals("3.0000", q("select apdesm from apoeidh where apkodikos = '1001'").get(0).get("apdesm").toString());
        // The lines are also written to database B, two rows for two lines.
        assertEquals(2, TestDb.query(TestDb.B, "select kineidos from kinpar").size());
    }

    @Test
    public void newOrderReservesStockAndOffersTheBluetoothPrint() throws Exception {
        pairPrinter();
        Paralavi_Paraggelies_Prosofores_Form form = newDocument(2, 1);
        assertEquals("ΠΑΡ 20 - Καφέ Αθηνά", text(form, R.id.bartxt));
        scan(form, R.id.scanbtn, "5201234500042");
        row(form, 0).findViewById(R.id.imageviewplus).performClick();
        assertEquals("[2001×2.0@0.6]", lineSummary(form));
        form.findViewById(R.id.clienteditbtn).performClick();
        assertEquals("Η συγκεκριμένη έκδοση της εφαρμογής επιτρέπει αλλαγή πελάτη μόνο σε νέα προσφορά.", ShadowToast.getTextOfLatestToast());

        assertEquals("Θέλετε να γίνει ενημέρωση της Παραγγελίας No. 20", save(form));
        assertEquals("Επιτυχής Καταχώρηση της Παραγγελίας No. 20", ShadowToast.getTextOfLatestToast());
        // With a paired printer the save ends with a question whose positive answer starts
        // printtests with the saved id and the ordered item codes.
        assertEquals("θέλετε η παραγγελία να εκτυπωθεί στον Bluetooth Kitchen Printer;", answer(DialogInterface.BUTTON_POSITIVE));
        Intent print = shadowOf(form).getNextStartedActivity();
        assertEquals(printtests.class.getName(), print.getComponent().getClassName());
        assertTrue(print.getBooleanExtra("BLUETOOTHPRINT", false));
        assertEquals(String.valueOf(q("select kinid from kinparmast").get(0).get("kinid")), print.getStringExtra("KinisiID"));
        assertEquals(List.of("2001"), print.getStringArrayListExtra("Order_Item_Ids"));
        assertTrue(form.isFinishing());

        assertEquals("[{kinno=20, kinkinisi=45, kinstatus=2}]", q("select kinno, kinkinisi, kinstatus from kinparmast").toString());
        assertEquals("[{kinstatus=2, kinposot=2.0000}]", q("select kinstatus, kinposot from kinpar").toString());
        assertEquals("2.0000", q("select apdesm from apoeidh where apkodikos = '2001'").get(0).get("apdesm").toString());
        assertEquals(21, q("select athaa from athristes where athid = 26").get(0).get("athaa"));
    }

    @Test
    public void counterMustExistAndBeUnlocked() throws Exception {
        TestDb.update(TestDb.A, "update athristes set athlock = 1, athusername = 'maria' where athid = 25");
        Paralavi_Paraggelies_Prosofores_Form form = newDocument(1, 1);
        search(form, "1001");
        save(form);
        assertEquals("Ο αθροιστής είναι κλειδωμένος απο τον maria. Προσπαθήστε Ξανά", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, q("select kinid from kinparmast").size());
        assertEquals(3, q("select athaa from athristes where athid = 25").get(0).get("athaa"));

        TestDb.update(TestDb.A, "delete from athristes");
        form = open(intent().putExtra("neaprosfora", true).putExtra("KINSTATUS", 1));
        assertEquals("Δεν βρέθηκε αθροιστής.", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void creditLimitStopsTheSave() throws Exception {
        TestDb.update(TestDb.A, "update epafes set eplafon = 20, eypoloipo = 5 where ekwdikos = 7");
        Paralavi_Paraggelies_Prosofores_Form form = newDocument(1, 1);
        search(form, "1001");
        save(form);
        assertEquals("Το πλαφόν του πελάτη δεν επαρκεί για την καταχώρηση της νέας παραγγελίας.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, q("select kinid from kinparmast").size());

        form.findViewById(R.id.apothikeusi_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnoxi).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void pricesFollowTheClientsListDiscountsAndMinimum() throws Exception {
        TestDb.update(TestDb.A, "update epafes set ekathgoria = 2 where ekwdikos = 7");
        TestDb.update(TestDb.A, "update apoeidh set apminpos = 10 where apkodikos = '1001'");
        TestDb.update(TestDb.A, "insert into ekptoseispelatwn (ep_eeaa, ep_kodikos, ep_ekptosi1, ep_ekptosi2) values (1, '1001', 10, 5)");
        Paralavi_Paraggelies_Prosofores_Form form = newDocument(1, 1);
        search(form, "1001");
        OrderClass_Item_model line = lines(form).get(0);
        assertEquals("13.0 10.0 5.0", line.getTimi() + " " + line.getKinekptosi() + " " + line.getKinekptosi2());
        // 13 less 10% less 5% is 11.115, under the minimum 11 + 10% = 12.1
        View row = row(form, 0);
        assertEquals("Οι τιμές που έχετε επιλέξει για τον κωδικό 1001 είναι κάτω απο την ελάχιστη τιμή πώλησης", ShadowToast.getTextOfLatestToast());
        assertEquals(form.getResources().getColor(R.color.red_400), ((androidx.cardview.widget.CardView) row.findViewById(R.id.cardview)).getCardBackgroundColor().getDefaultColor());

        // a retail client gets the retail price, which holds the VAT
        form.findViewById(R.id.clienteditbtn).performClick();
        pickClient(form, 2);
        line = lines(form).get(0);
        assertEquals(18.6, line.getTimi(), 0);
        assertEquals(15.0, line.getTimiXorisFPA(), 1e-9);
        ((Spinner) form.findViewById(R.id.tropospliromiscombobox)).setSelection(1);
        ShadowLooper.idleMainLooper();
        save(form);
        assertEquals("[{kinpelid=2, kinpelatis=8, kintrpliromis=2, kinpliroteo=18.6000}]", q("select kinpelid, kinpelatis, kintrpliromis, kinpliroteo from kinparmast").toString());
    }

    @Test
    public void linesAreEditedWithinTheItemsSteps() throws Exception {
        Paralavi_Paraggelies_Prosofores_Form form = newDocument(1, 1);
        search(form, "2001");
        assertEquals("[2001×6.0@0.6]", lineSummary(form));
        row(form, 0).findViewById(R.id.imageviewplus).performClick();
        row(form, 0).findViewById(R.id.imageviewminus).performClick();
        row(form, 0).findViewById(R.id.imageviewminus).performClick();
        assertEquals("[2001×6.0@0.6]", lineSummary(form));
        edit(row(form, 0), R.id.item_sum, "10");
        assertEquals("Δεν επιτρέπεται ποσότητα διαφορετικής της επιτρεπόμενης για το συγκεκριμένο είδος!", ShadowToast.getTextOfLatestToast());
        edit(row(form, 0), R.id.item_sum, "18");
        edit(row(form, 0), R.id.txttmonados, "0,50");
        // 18 × 0.50 = 9.00 net.
        assertEquals("9,00€", text(form, R.id.txtkathariaxia).replace('.', ','));

        row(form, 0).findViewById(R.id.cardview).performLongClick();
        TestDb.popupItem(R.id.itemOrismos);
        Dialog values = ShadowDialog.getLatestDialog();
        ((EditText) values.findViewById(R.id.edittimimonados)).setText("");
        // The values dialog refuses an empty price; with price 1,00, 10% discount and add pressed,
        // the line becomes 18 + 6 = 24 at 1.0.
        values.findViewById(R.id.btnenimerwsi).performClick();
        assertEquals("Δεν επιτρέπονται κενά πεδία", ShadowToast.getTextOfLatestToast());
        ((EditText) values.findViewById(R.id.edittimimonados)).setText("1,00");
        ((EditText) values.findViewById(R.id.editekpt1)).setText("10");
        values.findViewById(R.id.btnadd).performClick();
        values.findViewById(R.id.btnenimerwsi).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[2001×24.0@1.0]", lineSummary(form));
        assertEquals(10.0, lines(form).get(0).getKinekptosi(), 0);
        // After discount 24 × 1.00 × 0.90 = 21.60.
        assertEquals("21,60€", text(form, R.id.txtkathmetaekpt).replace('.', ','));

        row(form, 0).findViewById(R.id.cardview).performLongClick();
        // Removing the only line empties the list and brings the final total to 0,00.
        TestDb.popupItem(R.id.item_Afairesi);
        assertEquals(0, lines(form).size());
        assertEquals("0,00€", text(form, R.id.txttelikiaxia).replace('.', ','));
    }

    @Test
    public void savedOfferOpensWithItsLinesAndIsSavedAgain() throws Exception {
        int kinid = document(12, 1, "B", 10, new Object[]{"1001", 2, 14.2}, new Object[]{"2001", 6, 0.6});
        // The date extra is overridden to 12:30, which is the time found in kinimerominia after
        // the save.
        Paralavi_Paraggelies_Prosofores_Form form = open(saved(kinid, 12, 1, "B").putExtra("date", "05/03/2026 12:30"));
        assertEquals("ΠΡΣ 12 - Καφέ Αθηνά", text(form, R.id.bartxt));
        assertEquals("[1001×2.0@14.2, 2001×6.0@0.6]", lineSummary(form));
        assertEquals("10,00", text(form, R.id.editgenikiekptosi).replace('.', ','));
        // (28.40 + 3.60) less 10%
        assertEquals("28,80€", text(form, R.id.txtkathmetaekpt).replace('.', ','));
        edit(row(form, 0), R.id.item_sum, "3");

        assertEquals("Θέλετε να γίνει ενημέρωση της Προσφοράς No. 12", save(form));
        assertEquals("Επιτυχής Καταχώρηση της Προσφοράς No. 12", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> header = q("select kinid, kinno, kinlog, kinekptosi2, kinimerominia from kinparmast");
        assertEquals(1, header.size());
        assertEquals("[12, B, 10.0000, 2026-03-05 12:30:00.0]", List.of(header.get(0).get("kinno"), header.get(0).get("kinlog"), header.get(0).get("kinekptosi2"), header.get(0).get("kinimerominia")).toString());
        assertEquals("[{kinidmaster=" + header.get(0).get("kinid") + ", kineidos=1001, kinposot=3.0000}, {kinidmaster=" + header.get(0).get("kinid") + ", kineidos=2001, kinposot=6.0000}]",
                q("select kinidmaster, kineidos, kinposot from kinpar order by kinid").toString());

        int order = document(21, 2, "A", 0, new Object[]{"1001", 1, 14.2});
        form = open(saved(order, 21, 2, "A"));
        save(form);
        // Opened from the list as an order (status 2), the form refuses the save with a toast.
        assertEquals("H ενέργεια δεν επιτρέπεται.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderIsCopiedAsANewOffer() throws Exception {
        int order = document(21, 2, "A", 0, new Object[]{"1001", 2, 14.2}, new Object[]{"2001", 6, 0.6});
        Paralavi_Paraggelies_Prosofores_Form form = open(intent().putExtra("KINSTATUS", 1).putExtra("KINID", String.valueOf(order)).putExtra("isCopied", true));
        pickClient(form, 1);
        answerNai();
        assertEquals("ΠΡΣ 3 - Καφέ Αθηνά", text(form, R.id.bartxt));
        assertEquals("[1001×2.0@14.2, 2001×6.0@0.6]", lineSummary(form));
        save(form);
        assertEquals("Επιτυχής Καταχώρηση της Προσφοράς No. 3", ShadowToast.getTextOfLatestToast());
        assertEquals("[{kinno=21, kinstatus=2}, {kinno=3, kinstatus=1}]", q("select kinno, kinstatus from kinparmast order by kinid").toString());
        assertEquals(2, q("select kinid from kinpar where kinno = 3").size());
        assertEquals(4, q("select athaa from athristes where athid = 25").get(0).get("athaa"));
    }

    /** "Ναι" of the question whether the lines are reloaded with the new client's prices. */
    static void answerNai() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_nai).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void headerInfoShowsTheDocumentAndCallsTheClient() throws Exception {
        int kinid = document(12, 1, "A", 0, new Object[]{"1001", 2, 14.2});
        Paralavi_Paraggelies_Prosofores_Form form = open(saved(kinid, 12, 1, "A"));
        form.findViewById(R.id.bartxt).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("ΠΡΣ|12|Καφέ Αθηνά|05/03/2026 10:30|Μετρητά|A|2,00", String.join("|", ((TextView) info.findViewById(R.id.txttupos)).getText(),
                ((TextView) info.findViewById(R.id.txtnoumero)).getText(), ((TextView) info.findViewById(R.id.txtpelatis)).getText(),
                ((TextView) info.findViewById(R.id.txtimerominia)).getText(), ((TextView) info.findViewById(R.id.txttroposplirwmis)).getText(),
                ((TextView) info.findViewById(R.id.seiratxt)).getText(), ((TextView) info.findViewById(R.id.txtstem)).getText().toString().replace('.', ',')));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        info.findViewById(R.id.txtnumber).performClick();
        Intent call = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:2101234567"), call.getData());
    }

    @Test
    public void linkOpensTheOrderForPicking() throws Exception {
        int kinid = document(21, 2, "A", 0, new Object[]{"1001", 2, 14.2});
        Paralavi_Paraggelies_Prosofores_Form form = open(new Intent(Intent.ACTION_VIEW, Uri.parse("primemobileerp://order?KINISIID=" + kinid + "&MODE=PICKING"))
                .setClass(App.get(), Paralavi_Paraggelies_Prosofores_Form.class));
        assertEquals("ΠΑΡ 21 - Καφέ Αθηνά", text(form, R.id.bartxt));
        assertEquals("[1001×2.0@14.2]", lineSummary(form));
        assertNotNull(row(form, 0).findViewById(R.id.txtkinpick));

        open(new Intent(Intent.ACTION_VIEW, Uri.parse("primemobileerp://order?KINISIID=999")).setClass(App.get(), Paralavi_Paraggelies_Prosofores_Form.class));
        assertEquals("Η παραγγελία δεν βρέθηκε", ShadowToast.getTextOfLatestToast());
    }

    static Paralavi_Paraggelies_Prosofores_Form picking(int kinid, int no, double pieces) {
        // sunolikiposotita is the total of pieces shown after the slash, for example " / 3".
        return open(saved(kinid, no, 2, "A").putExtra("Layoutparameter", "picking").putExtra("sunolikiposotita", pieces));
    }

    @Test
    public void pickedOrderMovesToInvoicingAndOffersTheLabel() throws Exception {
        pairPrinter();
        int kinid = document(21, 2, "A", 0, new Object[]{"1001", 2, 14.2}, new Object[]{"3001", 1, 100});
        Paralavi_Paraggelies_Prosofores_Form form = picking(kinid, 21, 3);
        assertEquals("Ενημέρωση Ποσότητας", text(form, R.id.apothikeusi_btn));
        assertEquals(" / 3", text(form, R.id.txttemaxiasunolo));
        assertFalse(form.findViewById(R.id.editgenikiekptosi).isEnabled());
        scan(form, R.id.fab_scan, "5201234500011");
        scan(form, R.id.fab_scan, "5201234500011");
        scan(form, R.id.fab_scan, "5201234500035");
        // Item 3001 has apsnorlot 1, so its scan opens the serial dialog and is counted only once
        // a serial is inserted.
        Dialog serial = ShadowDialog.getLatestDialog();
        ((EditText) serial.findViewById(R.id.editserial)).setText("SN-1");
        serial.findViewById(R.id.btn_insert).performClick();
        assertEquals("Το serial number προστέθηκε.", ShadowToast.getTextOfLatestToast());
        assertEquals("[2.0, 1.0]", List.of(lines(form).get(0).getKinpick(), lines(form).get(1).getKinpick()).toString());

        form.findViewById(R.id.apothikeusi_btn).performClick();
        // The first question is an appcompat dialog and asks whether to move to invoicing;
        // confirm() then answers the save question.
        assertEquals("Θέλετε να γίνει αλλαγή σε 'προς τιμολόγηση';", answerCompat(DialogInterface.BUTTON_POSITIVE));
        confirm();
        assertEquals("Επιτυχής ενημέρωση της Παραγγελίας No. 21", ShadowToast.getTextOfLatestToast());
        assertEquals("[{kinstatus=7, kinsxolia1=σχόλιο}]", q("select kinstatus, kinsxolia1 from kinparmast").toString());
        assertEquals("[{kineidos=1001, kinpick=2.0000}, {kineidos=3001, kinpick=1.0000}]", q("select kineidos, kinpick from kinpar order by kinid").toString());
        assertEquals("θέλετε να γίνει εκτύπωση ετικέτας παραγγελίας;", answer(DialogInterface.BUTTON_POSITIVE));
        Intent label = shadowOf(form).getNextStartedActivity();
        assertTrue(label.getBooleanExtra("STICKERPARAGGELIAS", false));
        assertEquals(String.valueOf(kinid), label.getStringExtra("KinisiID"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void pickingRefusesWrongQuantitiesAndSerials() throws Exception {
        int kinid = document(21, 2, "A", 0, new Object[]{"1001", 2, 14.2, 0, 1}, new Object[]{"3001", 2, 100});
        Paralavi_Paraggelies_Prosofores_Form form = picking(kinid, 21, 4);
        scan(form, R.id.fab_scan, "0000000000000");
        assertEquals("Το barcode δεν υπάρχει στην λίστα", ShadowToast.getTextOfLatestToast());
        edit(row(form, 0), R.id.txtkinpick, "3");
        assertEquals("Δεν μπορείτε να ορίσετε μεγαλύτερη ποσότητα από την απαιτούμενη!", ShadowToast.getTextOfLatestToast());
        edit(row(form, 0), R.id.txtkinpick, "0");
        assertEquals("Δεν μπορεί η επιλεγμένη ποσότητα να είναι μικρότερη από τα τιμολογημένα!", ShadowToast.getTextOfLatestToast());
        row(form, 0).findViewById(R.id.txttemaxia).performLongClick();
        assertEquals(2.0, lines(form).get(0).getKinpick(), 0);

        row(form, 1).findViewById(R.id.txttemaxia).performLongClick();
        Dialog serial = ShadowDialog.getLatestDialog();
        EditText field = serial.findViewById(R.id.editserial);
        serial.findViewById(R.id.btn_insert).performClick();
        assertEquals("Το serial number δεν μπορεί να είναι κενό.", ShadowToast.getTextOfLatestToast());
        field.setText("5201234500035");
        // The item's own barcode entered as a serial does not count, so picked stays 0.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(0.0, lines(form).get(1).getKinpick(), 0);
        field.setText("SN-1");
        serial.findViewById(R.id.btn_insert).performClick();
        // Each accepted serial opens a fresh dialog, so the newest one is fetched before the
        // duplicate is tried.
        serial = ShadowDialog.getLatestDialog();
        ((EditText) serial.findViewById(R.id.editserial)).setText("SN-1");
        serial.findViewById(R.id.btn_insert).performClick();
        assertEquals("Το serial number υπάρχει ήδη.", ShadowToast.getTextOfLatestToast());
        assertEquals(1.0, lines(form).get(1).getKinpick(), 0);

        // With label printing after picking switched on, ProductsClass is refreshed so the save
        // reads it.
        App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE).edit().putBoolean("printlabelafterpicking", true).commit();
        ProductsClass.refreshValues();
        form.findViewById(R.id.apothikeusi_btn).performClick();
        // 3 of 4 pieces picked raises the mismatch question; the order then stays at status 2
        // instead of moving to 7.
        assertEquals("Το σύνολο των επιλεγμένων ειδών δεν συμφωνεί με την ποσότητα του, Θέλετε να συνεχίσετε;", answerCompat(DialogInterface.BUTTON_POSITIVE));
        confirm();
        assertEquals("[{kinstatus=2}]", q("select kinstatus from kinparmast").toString());
        assertEquals("[{kinpick=2.0000}, {kinpick=1.0000}]", q("select kinpick from kinpar order by kinid").toString());
        // no Bluetooth printer: the shipping label goes to the PC
        ShadowDialog.getLatestDialog().findViewById(R.id.btnektupwsi).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[{pj_type=shippingsticker, pj_qty=1}]", q("select pj_type, pj_qty from printjobs").toString());
        assertTrue(form.isFinishing());
    }

    @Test
    public void massPickingSumsTheListedOrdersAndPrintsTheSummary() throws Exception {
        int first = document(21, 2, "A", 0, new Object[]{"1001", 2, 14.2}, new Object[]{"2001", 6, 0.6});
        int second = document(22, 2, "A", 0, new Object[]{"1001", 3, 14.2});
        Paralavi_Paraggelies_Prosofores_Form form = open(intent().putExtra("Layoutparameter", "picking").putExtra("ISSUGKENTRWTIKI", true)
                .putExtra("KiniseisIDS", first + "," + second).putExtra("EEAA", 109));
        assertEquals("Διαδικασία Μαζικής Συλλογής", text(form, R.id.bartxt));
        assertEquals("[1001×5.0@0.0, 2001×6.0@0.0]", lineSummary(form));

        form.findViewById(R.id.fab_directions).performClick();
        Intent print = shadowOf(form).getNextStartedActivity();
        assertEquals(printtests.class.getName(), print.getComponent().getClassName());
        assertTrue(print.getBooleanExtra("BLUETOOTHPRINT_SUGKENTRWITIKI", false));
        // The summary print hands the code to quantity map to printtests as a serializable extra.
        assertEquals(Map.of("1001", 5.0, "2001", 6.0), new HashMap<>((Map<?, ?>) print.getSerializableExtra("Items")));
    }

    @Test
    public void printMenuQueuesPcJobsAndStartsThePrintScreens() throws Exception {
        int kinid = document(21, 2, "A", 0, new Object[]{"1001", 2, 14.2});
        Paralavi_Paraggelies_Prosofores_Form form = open(saved(kinid, 21, 2, "A"));
        NavigationView drawer = form.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.ktchprinterbtn, 0);
        Intent print = shadowOf(form).getNextStartedActivity();
        assertTrue(print.getBooleanExtra("kitchenprint", false));
        assertEquals(String.valueOf(kinid), print.getStringExtra("KinisiID"));
        assertEquals(List.of("1001"), print.getStringArrayListExtra("Order_Item_Ids"));
        drawer.getMenu().performIdentifierAction(R.id.a4printerbtn, 0);
        assertTrue(shadowOf(form).getNextStartedActivity().getBooleanExtra("A4print", false));
        drawer.getMenu().performIdentifierAction(R.id.apostolietiketasparaggelias, 0);
        assertTrue(shadowOf(form).getNextStartedActivity().getBooleanExtra("STICKERPARAGGELIAS", false));
        drawer.getMenu().performIdentifierAction(R.id.printpickingprime, 0);
        drawer.getMenu().performIdentifierAction(R.id.printkitchenprime, 0);
        drawer.getMenu().performIdentifierAction(R.id.printlabelpelati, 0);
        Dialog copies = ShadowDialog.getLatestDialog();
        copies.findViewById(R.id.btnadd).performClick();
        copies.findViewById(R.id.btnektupwsi).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Η εντολή στάλθηκε στον υπολογιστή.", ShadowToast.getTextOfLatestToast());
        assertEquals("[{pj_type=printorder, pj_qty=1}, {pj_type=printordkitchen, pj_qty=1}, {pj_type=shippingsticker, pj_qty=2}]",
                q("select pj_type, pj_qty from printjobs order by pj_id").toString());
        // The first job's JSON carries the document id in quotes.
        assertTrue(String.valueOf(q("select pj_json from printjobs").get(0).get("pj_json")).contains("\"" + kinid + "\""));

        form = newDocument(1, 1);
        ((NavigationView) form.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.ktchprinterbtn, 0);
        // An unsaved document has no id, so the kitchen print is refused with a toast.
        assertEquals("Η παραγγελία δεν μπορεί να εκτυπωθεί καθώς δεν ειναι αποθηκευμένη στη βάση", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linesSurviveTheSavedState() throws Exception {
        int kinid = document(12, 1, "A", 0, new Object[]{"1001", 2, 14.2}, new Object[]{"2001", 6, 0.6});
        ActivityController<Paralavi_Paraggelies_Prosofores_Form> controller = Robolectric.buildActivity(Paralavi_Paraggelies_Prosofores_Form.class, saved(kinid, 12, 1, "A")).setup();
        ShadowLooper.idleMainLooper();
        String total = text(controller.get(), R.id.txttelikiaxia);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // Round-tripping through a Parcel makes every value in the Bundle go through real
        // parcelling, which holding the same Bundle object would skip.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        Paralavi_Paraggelies_Prosofores_Form form = Robolectric.buildActivity(Paralavi_Paraggelies_Prosofores_Form.class, saved(kinid, 12, 1, "A")).setup(restored).get();
        ShadowLooper.idleMainLooper();
        assertEquals("[1001×2.0@14.2, 2001×6.0@0.6]", lineSummary(form));
        assertEquals(total, text(form, R.id.txttelikiaxia));
    }
}
