/*
 * Drives the client list in receipt mode under Robolectric: a test taps a client, fills the
 * receipt or payment dialog, and posts it with the dialog's card. setUp seeds company options, two
 * movement kinds (13 and 15), each tied to a free series-A counter, and two banks. Each test adds
 * its own clients through client(). Results are read from the kinmast and epafes tables, from
 * toasts, from the print question, and from the lines EscPosPrinter collects. openReceipt must run
 * before anything reads list, because it is what sets that field.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dantsu.escposprinter.EscPosPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Receipts and payments (EisprajiDialog) from the client list opened for a new receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    @Before
    public void setUp() throws Exception {
        // TestDb.setUp comes first so that the login and every insert below go to a freshly
        // prepared database.
        TestDb.setUp();
        TestDb.loggedIn("maria", 1, 3, 1);
        TestDb.update(TestDb.A, "insert into options (etairia,epagelma,address,doi,afm,phone) values (?,?,?,?,?,?)",
                "ΚΑΤΑΣΤΗΜΑ ΑΕ", "ΕΜΠΟΡΙΟ", "ΟΔΟΣ 1", "Α ΑΘΗΝΩΝ", "099999999", "2100000000");
        // Kind 13 is used for receipts and kind 15 for payments, and each points at the counter
        // with its own id. Counter 13 holds 7, which is the kmno the posted receipts are expected
        // to get. Both counters have no lock and no user, so the dialog can take them.
        TestDb.update(TestDb.A, "insert into kinhseis (kodikos,syntoma,perigrafi,athristis) values (13,'ΕΙΣ','ΕΙΣΠΡΑΞΗ',13),(15,'ΠΛΗ','ΠΛΗΡΩΜΗ',15)");
        TestDb.update(TestDb.A, "insert into athristes (athid,athseira,athaa,athlock,athusername) values (13,'A',7,0,''),(15,'A',3,0,'')");
        // Bank 1 is the one named after "Κατάθεση:" on the printed receipt.
        TestDb.update(TestDb.A, "insert into trapezes (id,perigrafi) values (1,'ΤΑΜΕΙΟ'),(2,'ΤΡΑΠΕΖΑ')");
    }

    /**
     * Every client gets the same tax number, address and phone, so tests vary only code, type,
     * name and balance. Type 1 opens a receipt, while type 0 (the supplier in the zero-amount
     * test) opens the payment variant.
     */
    private void client(int kwdikos, int typos, String name, double ypoloipo) throws Exception {
        TestDb.update(TestDb.A, "insert into epafes (ekwdikos,etypos,eepwnymia,eafm,edieyuynsh,ethl1,eypoloipo) values (?,?,?,?,?,?,?)",
                kwdikos, typos, name, "123456789", "ΠΑΤΗΣΙΩΝ 10", "2101234567", ypoloipo);
    }

    /**
     * Set only by openReceipt and later used to tap other rows or to read the activities it
     * started.
     */
    private ClientResults list;

    /** The client list for a new receipt (the hub's card), the client tapped: the receipt dialog. */
    private Dialog openReceipt() {
        // The "forEispraji" extra opens the list for receipts; idling lets the list fill before
        // row 0, the first client a test inserts, is tapped.
        list = Robolectric.buildActivity(ClientResults.class,
                new Intent(App.get(), ClientResults.class).putExtra("forEispraji", true)).setup().get();
        ShadowLooper.idleMainLooper();
        ListView listView = list.findViewById(R.id.clientslistview);
        shadowOf(listView).performItemClick(0);
        ShadowLooper.idleMainLooper();
        // The newest dialog after the tap is taken to be the receipt dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** The print question (the client list's refresh shows its wait dialog after it). */
    private static AlertDialog question() {
        // All shown dialogs are searched, not just the latest, because the list's refresh after
        // posting shows its wait dialog later; null means no print question was asked.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && "Εκτύπωση".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) return (AlertDialog) shown;
        }
        return null;
    }

    @Test
    public void receiptIsPostedNumberedAndPrinted() throws Exception {
        client(5, 1, "ΠΑΠΑΔΟΠΟΥΛΟΣ", 250);
        // Printing is offered only with this switch on and a bonded device; refreshValues is
        // called after every preference change here, before the dialog is built.
        App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE).edit().putBoolean("btprinterswitch", true).commit();
        GlobalFunctions.refreshValues();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

        Dialog dialog = openReceipt();
        EditText poso = dialog.findViewById(R.id.editposoeisprajis);
        // The amount is prefilled with the balance in two decimals; posting 100 of 250 leaves 150,
        // which is checked in the table and on paper.
        assertEquals("250.00", poso.getText().toString());
        poso.setText("100");
        dialog.findViewById(R.id.cardEispraji).performClick();
        // Idling runs the work the post queued before the database is read.
        ShadowLooper.idleMainLooper();

        List<Map<String, Object>> rows = TestDb.query(TestDb.A, "select kmno,kmlog,kmkinisi,kmposo,kmlogariasmos from kinmast");
        assertEquals(1, rows.size());
        assertEquals(7, ((Number) rows.get(0).get("kmno")).intValue());
        assertEquals(100.0, ((Number) rows.get(0).get("kmposo")).doubleValue(), 0.001);
        assertEquals(150.0, ((Number) TestDb.query(TestDb.A, "select eypoloipo from epafes").get(0).get("eypoloipo")).doubleValue(), 0.001);

        AlertDialog question = question();
        assertEquals("Θέλετε να γίνει εκτύπωση απόδειξης είσπραξης στο Bluetooth Printer;", shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The "yes" answer starts printtests; the printed lines are cleared first so that only
        // this receipt's lines are joined and searched.
        Intent print = shadowOf(list).getNextStartedActivity();
        assertEquals(printtests.class.getName(), print.getComponent().getClassName());
        EscPosPrinter.printed.clear();
        Robolectric.buildActivity(printtests.class, print).setup();
        String paper = String.join("\n", EscPosPrinter.printed);
        assertTrue(paper, paper.contains("ΕΙΣΠΡΑΞΗΣ ΜΕΤΡΗΤΩΝ"));
        assertTrue(paper, paper.contains("No. 7 A"));
        assertTrue(paper, paper.contains("Επωνυμία : ΠΑΠΑΔΟΠΟΥΛΟΣ"));
        assertTrue(paper, paper.contains("Κατάθεση: ΤΑΜΕΙΟ"));
        // (?s) lets . cross the newlines between joined lines, and " +" allows any padding before
        // the amount.
        assertTrue(paper, paper.matches("(?s).*Νέο Υπόλοιπο: +150.00€.*"));
    }

    private static double balance() throws Exception {
        return ((Number) TestDb.query(TestDb.A, "select eypoloipo from epafes").get(0).get("eypoloipo")).doubleValue();
    }

    /**
     * Calls the focus listener directly with hasFocus false, as leaving the field would, so the
     * reason is recomputed from the amount.
     */
    private static void leave(EditText field) {
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    @Test
    public void zeroAmountIsRefusedForCustomersAndSuppliers() throws Exception {
        // A negative balance of -20 is prefilled as "0.00", and leaving a zero amount gives the
        // correction reason, yet posting it is still refused.
        client(5, 1, "ΠΑΠΑΔΟΠΟΥΛΟΣ", -20);
        client(9, 0, "ΠΡΟΜΗΘΕΥΤΙΚΗ", 0);
        Dialog receipt = openReceipt();
        EditText poso = receipt.findViewById(R.id.editposoeisprajis);
        assertEquals("0.00", poso.getText().toString());
        leave(poso);
        assertEquals("ΔΙΟΡΘΩΤΙΚΗ ΚΙΝΗΣΗ ΚΑΡΤΕΛΑΣ", ((EditText) receipt.findViewById(R.id.editaitiologia)).getText().toString());
        receipt.findViewById(R.id.cardEispraji).performClick();
        assertEquals("Δεν έχετε ορίσει ποσό είπραξης!", ShadowToast.getTextOfLatestToast());
        receipt.dismiss();

        // Row 1 is the supplier of type 0; its payment dialog shares the post card but refuses
        // with its own message, and neither dialog inserts a document.
        shadowOf((ListView) list.findViewById(R.id.clientslistview)).performItemClick(1);
        ShadowLooper.idleMainLooper();
        Dialog payment = ShadowDialog.getLatestDialog();
        payment.findViewById(R.id.cardEispraji).performClick();
        assertEquals("Δεν έχετε ορίσει ποσό πληρωμής!", ShadowToast.getTextOfLatestToast());
        assertTrue(TestDb.query(TestDb.A, "select kmid from kinmast").isEmpty());
    }

    @Test
    public void reasonFollowsTheAmountAgainstTheBalance() throws Exception {
        // With a balance of 1250.40, 200 counts as a part payment; the prefilled text "1250.40"
        // counts as settling, and posting it brings the balance to 0.
        client(5, 1, "ΠΑΠΑΔΟΠΟΥΛΟΣ", 1250.40);
        Dialog dialog = openReceipt();
        EditText poso = dialog.findViewById(R.id.editposoeisprajis);
        EditText aitiologia = dialog.findViewById(R.id.editaitiologia);
        String whole = poso.getText().toString();
        poso.setText("200");
        leave(poso);
        assertEquals("ΕΝΑΝΤΙ ΛΟΓΑΡΙΑΣΜΟΥ", aitiologia.getText().toString());
        // the whole balance of 1000 or more, with cents, as prefilled, settles it
        poso.setText(whole);
        leave(poso);
        assertEquals("ΕΞΟΦΛΗΣΗ ΥΠΟΛΟΙΠΟΥ", aitiologia.getText().toString());
        dialog.findViewById(R.id.cardEispraji).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, balance(), 0.001);
    }

    @Test
    public void withoutAPairedPrinterTheReceiptIsPostedWithoutPrintQuestion() throws Exception {
        // The switch is on but no device is bonded: the prefilled 80 is posted, the dialog closes,
        // and no "Εκτύπωση" question appears.
        client(5, 1, "ΠΑΠΑΔΟΠΟΥΛΟΣ", 80);
        App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE).edit().putBoolean("btprinterswitch", true).commit();
        GlobalFunctions.refreshValues();
        Dialog dialog = openReceipt();
        dialog.findViewById(R.id.cardEispraji).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, balance(), 0.001);
        assertTrue(!dialog.isShowing());
        assertEquals(null, question());
    }

    @Test
    public void nothingIsPostedWithoutAFreeCounter() throws Exception {
        client(5, 1, "ΠΑΠΑΔΟΠΟΥΛΟΣ", 80);
        // Without counter 13 the post stops with a toast naming series A; the balance stays 80 and
        // the dialog stays open.
        TestDb.update(TestDb.A, "delete from athristes where athid=13");
        Dialog dialog = openReceipt();
        dialog.findViewById(R.id.cardEispraji).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Δεν βρέθηκε ελεύθερος αθροιστής για την σειρά A", ShadowToast.getTextOfLatestToast());
        assertEquals(80, balance(), 0.001);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void receiptIsRepeatedOnTheTestCompanyWithItsOwnContact() throws Exception {
        client(5, 1, "ΠΑΠΑΔΟΠΟΥΛΟΣ", 80);
        // With "bOk" set to "1" the receipt is repeated in TestDb.B. There code 5 is the second
        // contact inserted, and its document is expected under kmpelid 2, so it is matched by
        // code; 80 - 30 leaves 50 in both, and B's document also gets number 7.
        TestDb.update(TestDb.B, "insert into epafes (ekwdikos,etypos,eepwnymia,eypoloipo) values (3,1,'ΑΛΛΟΣ',0),(5,1,'ΠΑΠΑΔΟΠΟΥΛΟΣ',80)");
        App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE).edit().putString("bOk", "1").commit();
        GlobalFunctions.refreshValues();
        Dialog dialog = openReceipt();
        ((EditText) dialog.findViewById(R.id.editposoeisprajis)).setText("30");
        dialog.findViewById(R.id.cardEispraji).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(50, balance(), 0.001);
        Map<String, Object> inB = TestDb.query(TestDb.B, "select kmno,kmpelid,eypoloipo from kinmast inner join epafes on kmpelid=eeaa").get(0);
        assertEquals(7, ((Number) inB.get("kmno")).intValue());
        assertEquals(2, ((Number) inB.get("kmpelid")).intValue());
        assertEquals(50, ((Number) inB.get("eypoloipo")).doubleValue(), 0.001);
    }
}
