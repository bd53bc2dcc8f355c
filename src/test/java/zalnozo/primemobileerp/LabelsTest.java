/*
 * Drives the app's barcode and label screens under Robolectric against the TestDb database,
 * checking both what is stored and what the printer fakes record. Each test seeds rows through
 * item() or plain SQL, opens a screen through card(), list() or designer(), then pushes it with
 * click(), answer() and rowMenu(), which idle the main looper so posted work has run before any
 * assertion. EscPosPrinter.printed and SunmiPrinterService.printed are static lists that keep what
 * was printed across tests, so they are cleared before use. Results are read back with
 * barcodeOf(), from the printjobs table or from toasts.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dantsu.escposprinter.EscPosPrinter;
import com.google.android.material.navigation.NavigationView;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import zalnozo.primemobileerp.Apothiki.apothiki_list;
import zalnozo.primemobileerp.DimiourgiaBarcode.dimiourgiaBarcodeActivity;
import zalnozo.primemobileerp.pwliseis.pwlisiDetailActivity;

/**
 * Barcodes and labels: the barcode dialogs from the item card, label printing (Bluetooth, Sunmi, PC job),
 * the label designer and the PC label job form.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelsTest {

    @Before
    public void setUp() throws Exception {
        // Rebuilds the test database before the login row is written, so every test starts from
        // the same tables and one logged-in user.
        TestDb.setUp();
        TestDb.loggedIn("nikos", 1, 1, 0);
        // Keeps item screens from reaching for photos, so opening an item card depends only on the
        // database rows.
        ProductsClass.accesstophotos = false;
        // The printed list is static and outlives a test, so it is emptied here; the tests then
        // read their label from its last entry.
        EscPosPrinter.printed.clear();
    }

    /** An item; "no barcode" is stored as ''. */
    private static void item(String code, String desc, String barcode) throws Exception {
        // Every item gets the same retail price of 2.5; only code, description and barcode vary
        // between tests.
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi,apbarcd,aplianiki) values (?,?,?,2.5)", code, desc, barcode);
    }

    private static String barcodeOf(String code) throws Exception {
        // Reads the stored barcode of the first row with that code; an item that has none comes
        // back as '' and not null, as item() stores it.
        return (String) TestDb.query(TestDb.A, "select apbarcd from apoeidh where apkodikos=?", code).get(0).get("apbarcd");
    }

    private static ItemInfo card(String code) {
        // The card is found by the Kwdikos_eidous extra, so the code passed must match an
        // apkodikos inserted through item().
        ItemInfo card = Robolectric.buildActivity(ItemInfo.class, new Intent(App.get(), ItemInfo.class).putExtra("Kwdikos_eidous", code)).setup().get();
        // the general tab reads the item 500 ms after it is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return card;
    }

    /**
     * Idles the main looper after the click so dialogs, toasts and database writes the click posts
     * are done before the caller asserts.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses a button of the newest dialog, which may be an appcompat or a platform AlertDialog
     * depending on the screen, hence the two casts.
     */
    private static void answer(int button) {
        Dialog question = ShadowDialog.getLatestDialog();
        if (question instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) question).getButton(button).performClick();
        else ((android.app.AlertDialog) question).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pairPrinter() {
        // Registers exactly one bonded device on the shadow adapter; screens that list bonded
        // devices then find one printer, and with none paired they fall back to a PC print job.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    @Test
    public void itemCardTakesAScannedBarcodeAndRefusesEmptyOrTooLongOnes() throws Exception {
        item("L1", "Καφές", "");
        ItemInfo card = card("L1");

        // The scan button both starts the camera activity and shows the barcode dialog, so the
        // test can use the dialog without answering the camera.
        click(card, R.id.lorismosbar);
        assertEquals(camera_overlay_activity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.btn_insert);
        assertEquals("Το πεδίο δεν μπορεί να είναι κενό.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.editbarcode)).setText("5201234567890123");
        click(dialog, R.id.btn_insert);
        assertEquals("Το barcode που σκανάρατε δεν ειναι έγκυρο", ShadowToast.getTextOfLatestToast());
        assertEquals("", barcodeOf("L1"));

        click(card, R.id.lorismosbar);
        Intent camera = shadowOf(card).getNextStartedActivity();
        dialog = ShadowDialog.getLatestDialog();
        // Delivers the camera result to the card; the open dialog is the one that receives the
        // "result" extra.
        shadowOf(card).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", "5201234567890"));
        assertEquals("5201234567890", ((EditText) dialog.findViewById(R.id.editbarcode)).getText().toString());
        click(dialog, R.id.btn_insert);
        assertEquals("5201234567890", barcodeOf("L1"));
        assertEquals("5201234567890", ((EditText) card.findViewById(R.id.editbarcode)).getText().toString());
    }

    @Test
    public void itemWithoutBarcodeGetsOneAndItsLabelsPrintOnThePairedPrinter() throws Exception {
        item("L2", "Τσάι", "");
        pairPrinter();
        ItemInfo card = card("L2");

        click(card, R.id.lektupwsibarcode);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Choosing cardoxi in this dialog is the path that generates the barcode; the card field
        // is refreshed with the new value.
        click(ShadowDialog.getLatestDialog(), R.id.cardoxi);
        String barcode = barcodeOf("L2");
        assertTrue(barcode, barcode.matches("2\\d{12}"));
        assertEquals(barcode, ((EditText) card.findViewById(R.id.editbarcode)).getText().toString());

        Dialog count = ShadowDialog.getLatestDialog();
        // The count starts at 1, so add, add, minus gives 1 + 1 + 1 − 1 = 2 copies.
        click(count, R.id.btnadd);
        click(count, R.id.btnadd);
        click(count, R.id.btnminus);
        assertEquals("2", ((TextView) count.findViewById(R.id.txtnumberprint)).getText().toString());
        click(count, R.id.btnektupwsi);
        String label = EscPosPrinter.printed.get(EscPosPrinter.printed.size() - 1);
        // Splitting with limit −1 keeps trailing empties, so pieces − 1 equals the number of
        // barcode marks: 2 here, one per copy.
        assertEquals(label, 2, label.split("\\[BARCODE " + barcode + "\\]", -1).length - 1);
        assertTrue(label, label.contains("Τσάι"));
    }

    @Test
    public void itemCardAddsAPositionToTheOnesTheItemHas() throws Exception {
        item("L5", "Αλάτι", "");
        // The update has no filter but the table holds only this one item, so it sets the existing
        // position.
        TestDb.update(TestDb.A, "update apoeidh set apthesi='Α1'");
        ItemInfo card = card("L5");

        click(card, R.id.lorismosthesis);
        answer(DialogInterface.BUTTON_POSITIVE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.btnsumplirwsi);
        assertEquals("H θέση δεν μπορεί να είναι κενή", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.editbarcode)).setText("Β2");
        click(dialog, R.id.btnsumplirwsi);
        assertEquals("Α1,Β2", TestDb.query(TestDb.A, "select apthesi from apoeidh").get(0).get("apthesi"));
        // The card rereads the item 500 ms later, so the looper is advanced before the card field
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Α1,Β2", ((EditText) card.findViewById(R.id.editthesi)).getText().toString());
    }

    @Test
    public void sunmiPrintsItemLabelsAndDesignedLabels() throws Exception {
        ShadowBuild.setManufacturer("SUNMI");
        ShadowBuild.setModel("V2_PRO");
        // The Sunmi record is static like the ESC/POS one and is cleared here because setUp does
        // not touch it.
        SunmiPrinterService.printed.clear();
        item("L6", "Μέλι", "5201234567890");
        ItemInfo card = card("L6");
        click(card, R.id.lektupwsibarcode);
        click(ShadowDialog.getLatestDialog(), R.id.btnektupwsi);
        // On Sunmi the print button first asks whether a label roll is loaded; only the positive
        // answer prints.
        assertEquals("Ο εκτυπωτής περιέχει καρούλι με ετικέτες;", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Label mode wraps the whole output: the first entry opens it and the last closes it, with
        // the description line and barcode between.
        assertEquals("[LABEL]", SunmiPrinterService.printed.get(0));
        assertTrue(SunmiPrinterService.printed.toString(), SunmiPrinterService.printed.contains("Μέλι\n"));
        assertTrue(SunmiPrinterService.printed.toString(), SunmiPrinterService.printed.contains("[BARCODE 5201234567890]"));
        assertEquals("[/LABEL]", SunmiPrinterService.printed.get(SunmiPrinterService.printed.size() - 1));

        SunmiPrinterService.printed.clear();
        dimiourgiaBarcodeActivity designer = designer();
        // On a Sunmi device the designer's printer spinner starts on the Sunmi entry, so no
        // selection is needed before printing.
        assertEquals("SUNmi Printer", ((Spinner) designer.findViewById(R.id.spinnerektywptisbarcode)).getSelectedItem());
        ((EditText) designer.findViewById(R.id.editgrammi1)).setText("Μέλι Θυμαρίσιο");
        click(designer, R.id.btnektupwsi);
        assertTrue(SunmiPrinterService.printed.toString(), SunmiPrinterService.printed.contains("Μέλι Θυμαρίσιο\n"));
    }

    @Test
    public void listedItemTakesATypedBarcodeThatNoOtherItemHolds() throws Exception {
        item("L7", "Ρύζι", "5201111111116");
        item("L8", "Φακές", "");
        apothiki_list list = list();
        // Row 1 is the second item inserted, the one without a barcode.
        rowMenu(list, 1, R.id.item_setbarcode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editbarcode)).setText("   ");
        click(dialog, R.id.btn_insert);
        assertEquals("Το πεδίο δεν μπορεί να είναι κενό.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.editbarcode)).setText("5201111111116");
        click(dialog, R.id.btn_insert);
        assertEquals("Το συγκεκρικμένο barcode είναι ήδη κατοχυρημένο στον κωδικό L7", ShadowToast.getTextOfLatestToast());
        // After the refusal the item still holds '', so nothing was written.
        assertEquals("", barcodeOf("L8"));

        rowMenu(list, 1, R.id.item_setbarcode);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editbarcode)).setText("5202222222223");
        click(dialog, R.id.btn_insert);
        assertEquals("5202222222223", barcodeOf("L8"));
    }

    @Test
    public void labelsOfAListedItemAreQueuedForThePcWhenNoPrinterIsPaired() throws Exception {
        item("L3", "Ζάχαρη", "5201111111116");
        rowMenu(list(), 0, R.id.item_printbarcode);

        Dialog count = ShadowDialog.getLatestDialog();
        click(count, R.id.btnadd);
        click(count, R.id.btnektupwsi);
        List<Map<String, Object>> jobs = TestDb.query(TestDb.A, "select pj_type,pj_qty,pj_json,pj_printer,pj_user,pj_status from printjobs");
        assertEquals(1, jobs.size());
        assertEquals("productbrc", jobs.get(0).get("pj_type"));
        assertEquals(2, ((Number) jobs.get(0).get("pj_qty")).intValue());
        assertTrue(jobs.get(0).toString(), ((String) jobs.get(0).get("pj_json")).contains("\"value\":\"L3\""));
        assertEquals("test", jobs.get(0).get("pj_printer"));
        assertEquals("nikos", jobs.get(0).get("pj_user"));
        assertEquals("Η εντολή στάλθηκε στον υπολογιστή.", ShadowToast.getTextOfLatestToast());
        // Nothing reached the ESC/POS fake, so the job went only to the table.
        assertTrue(EscPosPrinter.printed.isEmpty());
    }

    /** The item list of category 0 (the items above), as the category tree opens it. */
    private static apothiki_list list() throws Exception {
        // The list screen is opened only after this efpa row exists; the category extras mimic the
        // category tree's intent.
        TestDb.update(TestDb.A, "insert into efpa (aa,omada1,omada2) values (1,24,13)");
        Intent category = new Intent(App.get(), apothiki_list.class).putExtra("Katigoria_name", "Τρόφιμα").putExtra("KatigoriaIDs", "0");
        apothiki_list list = Robolectric.buildActivity(apothiki_list.class, category).setup().get();
        // Idles once more after setup so the list's rows are loaded before rowMenu() asks the
        // adapter for a view.
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** Long-press on a row, then the entry of its pop-up menu. */
    private static void rowMenu(apothiki_list list, int position, int item) {
        ListView rows = list.findViewById(R.id.apothiki_list_listview);
        // Builds the row through the adapter and calls the long-click listener directly, so no
        // layout pass of the ListView is needed to open the row's menu.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(position, null, rows), position, position);
        ShadowLooper.idleMainLooper();
        TestDb.popupItem(item);
    }

    @Test
    public void shippingLabelCountOfASaleIsAskedAndQueuedForThePc() throws Exception {
        Intent open = new Intent(App.get(), pwlisiDetailActivity.class).putExtra("KINID", "12").putExtra("Kinno", "12").putExtra("KINSTATUS", 2);
        pwlisiDetailActivity sale = Robolectric.buildActivity(pwlisiDetailActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = sale.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.printlabelpelati, 0);
        ShadowLooper.idleMainLooper();
        // The first dialog is printed at its starting count of 1, which is the job checked below.
        click(ShadowDialog.getLatestDialog(), R.id.btnektupwsi);
        drawer.getMenu().performIdentifierAction(R.id.printlabelpelati, 0);
        ShadowLooper.idleMainLooper();
        Dialog count = ShadowDialog.getLatestDialog();
        // Minus at 1 does not go lower, so minus, add, add gives 1, 2, 3.
        click(count, R.id.btnminus);
        click(count, R.id.btnadd);
        click(count, R.id.btnadd);
        assertEquals("3", ((TextView) count.findViewById(R.id.txtnumberprint)).getText().toString());
        // Cancelling the second dialog adds nothing, so the table keeps only the first job, with
        // quantity 1 and the sale's id in its JSON.
        click(count, R.id.btn_cancel);
        List<Map<String, Object>> jobs = TestDb.query(TestDb.A, "select pj_type,pj_qty,pj_json from printjobs order by pj_id");
        assertEquals(1, jobs.size());
        assertEquals("shippingsticker", jobs.get(0).get("pj_type"));
        assertEquals(1, ((Number) jobs.get(0).get("pj_qty")).intValue());
        assertTrue(jobs.get(0).toString(), ((String) jobs.get(0).get("pj_json")).contains("\"value\":\"12\""));
    }

    @Test
    public void pcLabelJobFormQueuesItsJobOnlyWithEveryFieldFilled() throws Exception {
        App.get().getSharedPreferences("PRMSHAREDPREFS", 0).edit().putString("pjpcip", "192.0.2.7").commit();
        // The stored address is read through ProductsClass, so its cached values are refreshed
        // after the preference is written.
        ProductsClass.refreshValues();
        Intent form = new Intent("android.intent.action.MAIN").setClassName(App.get(), KartelaProetoimasiasEktypwsis.class.getName())
                .putExtra("kwdikoseidous", "L4").putExtra("barcode", "5201234567890");
        KartelaProetoimasiasEktypwsis screen = Robolectric.buildActivity(KartelaProetoimasiasEktypwsis.class, form).setup().get();
        assertEquals("nikos", ((EditText) screen.findViewById(R.id.edituser)).getText().toString());
        assertEquals("test", ((EditText) screen.findViewById(R.id.editprintername)).getText().toString());

        ((EditText) screen.findViewById(R.id.editposotita)).setText(" ");
        click(screen, R.id.printbtn);
        assertEquals("Το Barcode δεν μπορεί να είναι κενο!", ShadowToast.getTextOfLatestToast());
        assertTrue(TestDb.query(TestDb.A, "select * from printjobs").isEmpty());
        ((EditText) screen.findViewById(R.id.editposotita)).setText("3");
        click(screen, R.id.printbtn);
        Map<String, Object> job = TestDb.query(TestDb.A, "select pj_type,pj_qty,pj_json,pj_pcip from printjobs").get(0);
        assertEquals("barcode", job.get("pj_type"));
        assertEquals(3, ((Number) job.get("pj_qty")).intValue());
        assertEquals("192.0.2.7", job.get("pj_pcip"));
        assertTrue(job.toString(), ((String) job.get("pj_json")).contains("\"value\":\"L4\""));
    }

    @Test
    public void designerStylesItsLinesAndPrintsThemOnThePairedPrinter() throws Exception {
        pairPrinter();
        dimiourgiaBarcodeActivity designer = designer();
        assertEquals("Bluetooth Printer", ((Spinner) designer.findViewById(R.id.spinnerektywptisbarcode)).getSelectedItem());
        assertEquals("29", ((EditText) designer.findViewById(R.id.editgrammata)).getText().toString());
        EditText first = designer.findViewById(R.id.editgrammi1);
        first.setText("Καφές Arabica");

        click(designer, R.id.menudots1);
        Dialog style = ShadowDialog.getLatestDialog();
        ((CheckBox) style.findViewById(R.id.checkbold)).setChecked(true);
        ((CheckBox) style.findViewById(R.id.checkkentro)).setChecked(true);
        assertFalse(((CheckBox) style.findViewById(R.id.checkaristera)).isChecked());
        // an emptied font size counts from the default 16
        ((EditText) style.findViewById(R.id.editfont)).setText("");
        click(style, R.id.btnminus);
        click(style, R.id.btnadd);
        assertEquals("16", ((EditText) style.findViewById(R.id.editfont)).getText().toString());
        click(style, R.id.btn_insert);
        assertEquals("Επιτυχής αποθήκευση.", ShadowToast.getTextOfLatestToast());
        assertTrue(bold(first));
        // bold taken off again
        click(designer, R.id.menudots1);
        style = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) style.findViewById(R.id.checkbold)).isChecked());
        ((CheckBox) style.findViewById(R.id.checkbold)).setChecked(false);
        click(style, R.id.btn_insert);
        assertFalse(bold(first));

        ((EditText) designer.findViewById(R.id.editgrammi2)).setText("96385074");
        ((CheckBox) designer.findViewById(R.id.checkbox2)).setChecked(true);
        assertEquals("EAN8", ((Spinner) designer.findViewById(R.id.spinnertyposbarcode)).getSelectedItem());
        // Raises the copy count, so the label below is expected twice.
        click(designer, R.id.editbtnplus);
        click(designer, R.id.btnektupwsi);
        String label = EscPosPrinter.printed.get(EscPosPrinter.printed.size() - 1);
        // centred on the 32-character line
        assertEquals(label, 2, label.split("\n {9}Καφές Arabica\n", -1).length - 1);
        assertEquals(label, 2, label.split("\\[BARCODE 96385074\\]", -1).length - 1);

        // an emptied characters-per-line field is refused with a message
        ((EditText) designer.findViewById(R.id.editgrammata)).setText("");
        click(designer, R.id.btnektupwsi);
        assertEquals("Δεν επιτρέπονται μη έγκυρες τιμές", ShadowToast.getTextOfLatestToast());
    }

    private static boolean bold(TextView view) {
        // A view with no typeface set counts as not bold, so the null check comes before reading
        // the style.
        return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /** The designer as the hub's drawer opens it, once its printer search has reported. */
    private static dimiourgiaBarcodeActivity designer() throws Exception {
        // The printer search reports after setup, so the spinner may still be empty; the loop
        // waits up to 100 × 20 ms, idling the looper each time, and returns the designer whether
        // or not entries arrived.
        dimiourgiaBarcodeActivity designer = Robolectric.buildActivity(dimiourgiaBarcodeActivity.class).setup().get();
        Spinner printers = designer.findViewById(R.id.spinnerektywptisbarcode);
        for (int i = 0; i < 100 && (printers.getAdapter() == null || printers.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return designer;
    }

}
