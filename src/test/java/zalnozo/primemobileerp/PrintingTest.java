/*
 * Robolectric tests open the printtests screen with intents whose boolean extras pick a print
 * mode, and check what reaches each output. Bluetooth output is read from EscPosPrinter.printed
 * once a bonded device exists, a SUNMI manufacturer sends output to SunmiPrinterService.printed
 * instead, and the kitchen, A4 and receipt modes hand a job to the PrintSpooler shadow of
 * PrintManager.print. setUp seeds one order with two lines, the company, payment, VAT and unit
 * rows, logs a user in and empties all three capture lists. spool then runs the captured adapter
 * through layout and write, and the PdfWriter shadow turns each drawn page into text lines so the
 * PDF can be checked as a string.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import com.dantsu.escposprinter.EscPosPrinter;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * printtests, the print screen other screens open: order, picking, sticker and mass-picking prints on the paired
 * Bluetooth printer, the same on a Sunmi device's own printer, and the kitchen, A4 and receipt copies that go
 * through the system print dialog (MyPrintDocumentAdapter).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintingTest.PrintSpooler.class, PrintingTest.PdfWriter.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintingTest {

    // Database id of the seeded order header; order() sends it as the KinisiID extra and the
    // kinpar lines point at it through kinidmaster.
    private int kinid;

    @Before
    public void setUp() throws Exception {
        // Resets the database before anything is inserted, so every row below starts from the same
        // state in each test.
        TestDb.setUp();
        // Company details that the sale and kitchen prints put at the top; the Bluetooth print
        // shows them one per line, while the kitchen copy joins the tax number and tax office with
        // a bar.
        TestDb.update(TestDb.A, "insert into options (etairia, epagelma, address, doi, afm, phone) values (N'Κάβα Ήλιος', N'Χονδρεμπόριο ποτών', N'Πειραιώς 10', N'ΙΑ Αθηνών', '094111111', '2100000001')");
        // The length of this payment text is what drives the two-line wrapping that the first test
        // checks.
        TestDb.update(TestDb.A, "insert into trpliromis (id, perigrafi) values (1, N'Επί πιστώσει 30 ημερών με επιταγή')");
        TestDb.update(TestDb.A, "insert into efpa (aa, omada1, omada2) values (1, 24, 17)");
        TestDb.update(TestDb.A, "insert into monmetrisis (aa, monada) values (1, N'ΤΕΜΑΧΙΑ')");
        TestDb.update(TestDb.A, "insert into epafes (ekwdikos, etypos, eepwnymia, ethl1, edieyuynsh, eperioxi) values (7, 1, N'Καφέ Αθηνά', '2101234567', N'Ερμού 5', N'Σύνταγμα')");
        // Two items whose barcodes, positions (A-01, B-07) and stock (40, 120) come back on the
        // sale and picking prints.
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos, apperigrafi, apbarcd, apthesi, apapothema) values "
                + "('1001', N'Καφές espresso', '5201234500011', 'A-01', 40), ('2001', N'Πορτοκαλάδα', '5201234500042', 'B-07', 120)");
        // Order 20 in series A for contact 7; the totals are printed as stored, so 8 units, 32 net
        // and 39.68 with VAT come back as 8.00, 32.00€ and 39.68€.
        TestDb.update(TestDb.A, "insert into kinparmast (kinno, kinlog, kinkinisi, kinstatus, kinpelatis, kinpelid, kintrpliromis, kinsinposot, kinposo, kinpliroteo, kinshipto, kinshiptoname, kinsxolia2) "
                + "values (20, 'A', 45, 2, 7, 1, 1, 8, 32, 39.68, N'Ερμού 5', N'Καφέ Αθηνά', N'πίσω πόρτα')");
        // Takes the highest kinid, which is the header just inserted, because the id is assigned
        // by the database and is not known in advance.
        kinid = ((Number) TestDb.query(TestDb.A, "select max(kinid) as id from kinparmast").get(0).get("id")).intValue();
        // Both lines bind the same header id through the two placeholders; each line value is
        // quantity times unit price (2 × 14.2 = 28.4, 6 × 0.6 = 3.6), and 28.4 + 3.6 = 32 matches
        // the header's net total, while 2 + 6 = 8 matches its unit total.
        TestDb.update(TestDb.A, "insert into kinpar (kinidmaster, kineidos, kinonomasia, kinposot, kintmonad, kinposo, kinffpa) values (?,'1001',N'Καφές espresso',2,14.2,28.4,24), (?,'2001',N'Πορτοκαλάδα',6,0.6,3.6,24)", kinid, kinid);
        // The logged-in user name is what the "printed by" line shows on every print.
        TestDb.loggedIn("demo", 1, 2, 0);
        // Granted here so the screen's Bluetooth permission check passes under Robolectric.
        shadowOf((Application) App.get()).grantPermissions(Manifest.permission.BLUETOOTH);
        // These capture lists are static, so they are emptied for each test and one test's output
        // cannot show up in another's assertions.
        EscPosPrinter.printed.clear();
        SunmiPrinterService.printed.clear();
        PrintSpooler.jobs.clear();
    }

    // Gives the default adapter exactly one bonded device; without it the screen finds no printer,
    // which is the case the no-printer test relies on.
    private static void pairPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
    }

    /** The extras the order form's print menu sends (Paralavi_Paraggelies_Prosofores_Form). */
    private Intent order(String... flags) {
        // Same extras for every order print: the two item codes, the flag for the order form as
        // caller, and the header id as a string.
        Intent intent = new Intent(App.get(), printtests.class).putStringArrayListExtra("Order_Item_Ids", new ArrayList<>(List.of("1001", "2001")))
                .putExtra("startedFromParalaviParaggeliesProsfores", true).putExtra("KinisiID", String.valueOf(kinid));
        // Each flag becomes a boolean extra set to true, which is how a test picks sale, picking,
        // sticker, kitchen or A4 output.
        for (String flag : flags) intent.putExtra(flag, true);
        return intent;
    }

    private static printtests open(Intent intent) {
        // setup() runs create, start and resume; idling the main looper then runs any posted work
        // so printing is over before the caller asserts.
        printtests screen = Robolectric.buildActivity(printtests.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static String paper() {
        // Joins the captured chunks with newlines, so a single contains check can span several
        // chunks as they appear on paper.
        return String.join("\n", EscPosPrinter.printed);
    }

    @Test
    public void orderPrintsItsLinesAndTotalsForSaleForPickingAndAsSticker() {
        // A bonded device must exist before the screen opens, since the screen looks for the
        // printer as it starts.
        pairPrinter();
        open(order("BLUETOOTHPRINT"));
        String sale = paper();
        // The company block comes first, one field per line, in the order of the options columns.
        assertTrue(sale, sale.contains("Κάβα Ήλιος\nΧονδρεμπόριο ποτών\nΑΦΜ 094111111\nΔΟΥ ΙΑ Αθηνών\nΠειραιώς 10\nΤηλ. 2100000001"));
        assertTrue(sale, sale.contains("ΠΑΡΑΓ.Νο 20 A "));
        assertTrue(sale, sale.contains("Πελάτ.: Καφέ Αθηνά\nΚωδικός: 7\nΔ/νση.: Ερμού 5\nΠεριοχή: Σύνταγμα\nΤηλέφωνο: 2101234567\nΣ.Ποσότ.: 2.00 | Σ.Τεμ.: 8.00\nΚαθαρή Αξία  : 32.00€\nΤ.Αξία με ΦΠΑ: 39.68€"));
        // a payment method longer than 20 characters goes on two lines, every character kept
        assertTrue(sale, sale.contains("Τρ.Πληρωμής : Επί πιστώσει 30 ημερ\nών με επιταγή\nΤυπώθηκε από: demo\nΣχόλια: πίσω πόρτα"));
        // Amounts are right-aligned under the column titles; quantity shows one decimal (2.0)
        // while prices and values show two (14.20, 28.40).
        assertTrue(sale, sale.contains("Κωδικός: 1001\nBarcode: 5201234500011\n\nΚαφές espresso\n\nΠοσότητα |    Τ.Μον. |    Σ.αξία\n2.0            14.20       28.40"));
        assertTrue(sale, sale.contains("Κωδικός: 2001\nBarcode: 5201234500042\n\nΠορτοκαλάδα\n\nΠοσότητα |    Τ.Μον. |    Σ.αξία\n6.0             0.60        3.60"));
        assertTrue(sale, sale.contains("ΣΑΣ ΕΥΧΑΡΙΣΤΟΥΜΕ"));
        // This toast is the one the Bluetooth path shows once its output has been sent.
        assertEquals("Παρακαλώ ελέγξτε οτι η εκτύπωση στάλθηκε με επιτυχία στο Kitcher printer", ShadowToast.getTextOfLatestToast());

        // Cleared so the following picking assertions see only the picking print.
        EscPosPrinter.printed.clear();
        open(order("BLUETOOTHPRINT", "PICKING"));
        // Picking swaps the price and value columns for stock and position from apoeidh: 40.0 and
        // A-01 for item 1001.
        assertTrue(paper(), paper().contains("Ποσότητα |   Δ.Απόθ. |      Θέση\n2.0             40.0        A-01"));
        assertTrue(paper(), paper().contains("Ποσότητα |   Δ.Απόθ. |      Θέση\n6.0            120.0        B-07"));

        EscPosPrinter.printed.clear();
        open(order("BLUETOOTHPRINT", "STICKERPARAGGELIAS"));
        // A sticker carries only the customer block: no company header and no item lines.
        assertFalse(paper(), paper().contains("Κάβα Ήλιος"));
        assertFalse(paper(), paper().contains("Κωδικός: 1001"));
        assertTrue(paper(), paper().contains("Καφέ Αθηνά\nΚωδικός: 7\nΔ/νση.: Ερμού 5"));
    }

    @Test
    public void massPickingSummaryListsEachItemWithItsStockAndPosition() {
        pairPrinter();
        // Item code mapped to quantity; this mode needs no order id and reads the items straight
        // from this map.
        HashMap<String, Double> items = new HashMap<>();
        items.put("1001", 5.0);
        items.put("2001", 6.0);
        open(new Intent(App.get(), printtests.class).putExtra("Items", items).putExtra("BLUETOOTHPRINT_SUGKENTRWITIKI", true));
        String summary = paper();
        assertTrue(summary, summary.contains("Διαδικασία Μαζικής Συλλογής"));
        // 2.0 is the number of entries and 11.0 the sum of their quantities, 5 + 6.
        assertTrue(summary, summary.contains("Σ.Ποσότ.:2.0|Σ.Τεμ.:11.0"));
        assertTrue(summary, summary.contains("Τυπώθηκε από: demo"));
        // Each item shows its stock and position from apoeidh next to the quantity from the map.
        assertTrue(summary, summary.contains("Κωδικός: 1001\nBarcode: 5201234500011\n\nΚαφές espresso\n\nΠοσότητα |   Δ.Απόθ. |      Θέση\n5.0             40.0        A-01"));
        assertTrue(summary, summary.contains("Κωδικός: 2001\nBarcode: 5201234500042\n\nΠορτοκαλάδα\n\nΠοσότητα |   Δ.Απόθ. |      Θέση\n6.0            120.0        B-07"));
    }

    @Test
    public void withoutAPairedPrinterNothingIsPrintedAndTheScreenCloses() {
        // pairPrinter is not called, so there is no bonded device to connect to.
        printtests screen = open(order("BLUETOOTHPRINT"));
        assertEquals("Η σύνδεση με τον Bluetooth εκτυπωτή δεν είναι εφικτή", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The screen closes after the toast without sending anything to the Bluetooth printer.
        assertTrue(EscPosPrinter.printed.isEmpty());
    }

    @Test
    public void sunmiDevicePrintsOnItsOwnPrinterThenCloses() {
        // A SUNMI manufacturer routes the same BLUETOOTHPRINT request to the device's own printer.
        ShadowBuild.setManufacturer("SUNMI");
        printtests screen = open(order("BLUETOOTHPRINT"));
        // Joined with an empty string because the Sunmi output carries its own line breaks.
        String paper = String.join("", SunmiPrinterService.printed);
        assertTrue(paper, paper.contains("Κάβα Ήλιος\n"));
        // On this path the series is followed by a dash, unlike the Bluetooth header.
        assertTrue(paper, paper.contains("ΠΑΡΑΓ.Νο 20 A- "));
        assertTrue(paper, paper.contains("Τ.Αξία με ΦΠΑ: 39.68€\n"));
        assertTrue(paper, paper.contains("Τρ.Πληρωμής : Επί πιστώσει 30 ημερ\nών με επιταγή\n"));
        // The Sunmi layout uses narrower columns and two decimals for quantity (6.00), with a
        // blank line after the description.
        assertTrue(paper, paper.contains("Κωδικός: 2001\nBarcode: 5201234500042\nΠορτοκαλάδα\n \nΠοσότητα |  Τ.Μον. |  Σ.αξία\n6.00          0.60      3.60\n"));
        assertTrue(screen.isFinishing());
        // Proves the Bluetooth printer was not used at the same time.
        assertTrue(EscPosPrinter.printed.isEmpty());

        SunmiPrinterService.printed.clear();
        // With sunmihasLabels set, the sticker is printed as a label between the two markers, the
        // closing one last.
        open(order("BLUETOOTHPRINT", "STICKERPARAGGELIAS").putExtra("sunmihasLabels", true));
        assertTrue(SunmiPrinterService.printed.toString(), SunmiPrinterService.printed.contains("[LABEL]"));
        assertEquals("[/LABEL]", SunmiPrinterService.printed.get(SunmiPrinterService.printed.size() - 1));

        SunmiPrinterService.printed.clear();
        // Payment receipt mode; typospelati "0" selects the supplier heading and wording that the
        // checks below look for.
        open(new Intent(App.get(), printtests.class).putExtra("BLUETOOTHPRINT_EISP_PEL", true).putExtra("typospelati", "0")
                .putExtra("pr_arithmos", 12).putExtra("pr_epwnumia_pelati", "ΠΡΟΜΗΘΕΥΤΙΚΗ").putExtra("pr_dieuthinsi", "Ακτής 1")
                .putExtra("pr_eispraxi", 50.0).putExtra("pr_ypoloipo", 80.0).putExtra("pr_neoupoloipo", 30.0));
        paper = String.join("", SunmiPrinterService.printed);
        assertTrue(paper, paper.contains("ΠΛΗΡΩΜΗΣ ΜΕΤΡΗΤΩΝ\nNo. 12 A- "));
        assertTrue(paper, paper.contains("==== ΣΤΟΙΧΕΙΑ ΠΡΟΜΗΘΕΥΤΗ ====\n"));
        assertTrue(paper, paper.contains("Διεύθυνση: Ακτής 1\n"));
        // The new balance is the old balance minus the payment: 80 − 50 = 30.
        assertTrue(paper, paper.contains("|Νέο Υπόλοιπο:        30.00€|\n"));
    }

    /** Plays the print spooler: lays the captured job out on its paper, writes it to the file, then finishes it. */
    private static String spool(File pdf) throws Exception {
        // Each opened screen is expected to hand over exactly one job; tests clear the list
        // between opens for this reason.
        assertEquals(1, PrintSpooler.jobs.size());
        PrintDocumentAdapter adapter = PrintSpooler.jobs.get(0).adapter;
        PrintAttributes asked = PrintSpooler.jobs.get(0).attributes;
        // Keeps the paper size the screen asked for and adds what a spooler would fill in: no
        // margins, 300 dpi and monochrome.
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(asked.getMediaSize()).setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setResolution(new PrintAttributes.Resolution("r", "300 dpi", 300, 300)).setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME).build();
        // Collects callback results in order, so the final check proves layout finished before the
        // write.
        List<String> results = new ArrayList<>();
        // The calls run in the spooler's order, onStart, onLayout, onWrite, onFinish, and the
        // adapter is expected to answer each callback before returning.
        adapter.onStart();
        // Old attributes are null, as for a first layout; the callback records the document name
        // the adapter reports.
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                results.add(info.getName());
            }
        }, new Bundle());
        // The target folder may not exist yet, for example external storage in the receipt test.
        pdf.getParentFile().mkdirs();
        // left open: closing a ParcelFileDescriptor needs java.io opened to Robolectric
        ParcelFileDescriptor out = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        // All pages are asked for, so the file holds every page the adapter draws.
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                results.add("written");
            }
        });
        adapter.onFinish();
        // Both callbacks must have fired, in this order, with the document named print_output.
        assertEquals(List.of("print_output", "written"), results);
        // Read as UTF-8 because the PdfWriter shadow encodes the Greek text that way.
        return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void kitchenAndA4CopiesGoThroughTheSystemPrintDialog() throws Exception {
        // The same file path is reused for both jobs in this test; spool truncates it on each
        // write.
        File pdf = new File(App.get().getCacheDir(), "order.pdf");
        printtests screen = open(order("kitchenprint"));
        // The kitchen copy asks the system dialog for A4 paper.
        assertEquals(PrintAttributes.MediaSize.ISO_A4, PrintSpooler.jobs.get(0).attributes.getMediaSize());
        assertEquals("PrimeMobile ERP Document", PrintSpooler.jobs.get(0).name);
        String kitchen = spool(pdf);
        assertTrue(kitchen, kitchen.startsWith("%PDF"));
        // Counts the page markers: splitting with −1 keeps a trailing empty part, so the number of
        // parts minus one is the number of markers, here one page.
        assertEquals(1, kitchen.split("%%Page ", -1).length - 1);
        assertTrue(kitchen, kitchen.contains("Κάβα Ήλιος\nΑΦΜ 094111111|ΔΟΥ ΙΑ Αθηνών\nΠειραιώς 10\nΤηλ. 2100000001"));
        assertTrue(kitchen, kitchen.contains("ΠΑΡΑΓ. Νο 20    -    "));
        assertTrue(kitchen, kitchen.contains("Πελάτης: Καφέ Αθηνά\nΔ/νση.: Ερμού 5\nΣ.Ποσότ.: 2.00 | Σ.Τεμ.: 8.00\nΤ.Αξία με ΦΠΑ: 39.68€\n"));
        assertTrue(kitchen, kitchen.contains("Τυπώθηκε από: demo\n"));
        // The kitchen copy puts code and barcode values on their own lines and shows stock and
        // position, not prices.
        assertTrue(kitchen, kitchen.contains("Κωδικός: \n2001\nBarcode: \n5201234500042\nΠεριγραφή: Πορτοκαλάδα\n\nΠοσότ. | Δ.Απόθ.  | Θέση\n6.0      120.0      B-07\n"));
        assertTrue(kitchen, kitchen.contains("ΣΑΣ ΕΥΧΑΡΙΣΤΟΥΜΕ\n"));
        // The screen finishes once it has handed the job over.
        assertTrue(screen.isFinishing());

        // Cleared so spool's single-job check sees only the A4 job.
        PrintSpooler.jobs.clear();
        // a unit shorter than the 3-column width is padded
        TestDb.update(TestDb.A, "insert into monmetrisis (aa, monada) values (2, N'ΚΙ')");
        // Item 2001 now uses the two-letter unit inserted above, while 1001 keeps the seeded unit.
        TestDb.update(TestDb.A, "update apoeidh set apmonada = 2 where apkodikos = '2001'");
        open(order("A4print"));
        String a4 = spool(pdf);
        // An image is drawn on the A4 page at 576 by 792.
        assertTrue(a4, a4.contains("[IMAGE 576x792]"));
        // The unit is cut to its first three letters (ΤΕΜ) and the VAT column shows the line's
        // kinffpa, 24.
        assertTrue(a4, a4.contains("1001        Καφές espresso                         24 ΤΕΜ    2.00      14.20 0.00     28.40"));
        assertTrue(a4, a4.contains("2001        Πορτοκαλάδα                            24 ΚΙ     6.00       0.60 0.00      3.60"));
        // The page footer shows the page number and the page count, here 1 of 1.
        assertTrue(a4, a4.contains("Σελίδα 1 από 1"));
        // a second layout and write, as after a preview, prints the same pages
        assertEquals(a4, spool(pdf));
    }

    @Test
    public void receiptCopyIsPrintedAndMailedToTheClient() throws Exception {
        // Registers a mail app for a mailto SENDTO intent so the screen's mail request can
        // resolve.
        Intent mail = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        shadowOf(App.get().getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        // Receipt mode with isMail set: the receipt is printed through the system dialog and also
        // mailed to the client address in the extras.
        printtests screen = open(new Intent(App.get(), printtests.class).putExtra("isMail", true).putExtra("pr_tiposApodiktikou", "ΑΠΟΔΕΙΞΗ ΕΙΣΠΡΑΞΗΣ")
                .putExtra("pr_seira", "A").putExtra("pr_arithmos", 7).putExtra("pr_kwdikospelati", "5").putExtra("pr_epwnumia_pelati", "ΠΑΠΑΔΟΠΟΥΛΟΣ")
                .putExtra("pr_epaggelma", "ΕΜΠΟΡΟΣ").putExtra("pr_afm", "094000001").putExtra("pr_dieuthunsi", "Ερμού 5").putExtra("pr_tilefwno", "2101234567")
                .putExtra("pr_sxolia", "").putExtra("upokatastima", "ΚΕΝΤΡΙΚΟ").putExtra("pr_eispraxi", 100.0).putExtra("pr_ypoloipo", 250.0)
                .putExtra("pr_neoupoloipo", 150.0).putExtra("pr_mailpelati", "client@example.com"));
        // 8270 mils is the width of ISO A4.
        assertEquals(8270, PrintSpooler.jobs.get(0).attributes.getMediaSize().getWidthMils());
        // The file is named after the layout name print_output and placed in external storage.
        String receipt = spool(new File(Environment.getExternalStorageDirectory(), "print_output.pdf"));
        assertTrue(receipt, receipt.contains("[IMAGE"));
        assertTrue(receipt, receipt.contains("ΑΠΟΔΕΙΞΗ ΕΙΣΠΡΑΞΗΣ"));
        assertTrue(receipt, receipt.contains("ΠΑΠΑΔΟΠΟΥΛΟΣ"));
        // The branch row lists old balance, payment and new balance: 250 − 100 = 150.
        assertTrue(receipt, receipt.contains("ΚΕΝΤΡΙΚΟ                                             250.0            100.0            150.0"));
        // The mail is the next activity started; its recipient array holds the client address
        // first.
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("client@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Απόδειξη είσπραξης", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(screen.isFinishing());
    }

    /** Test stand-in for the print spooler: keeps each job handed to PrintManager.print. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * Static so the shadow methods and the tests share one list; setUp clears it.
         */
        static final List<PrintSpooler> jobs = new ArrayList<>();
        /**
         * Title passed to print, which the kitchen test checks.
         */
        String name;
        PrintDocumentAdapter adapter;
        /**
         * The attributes the screen asked for; spool keeps only their media size.
         */
        PrintAttributes attributes;

        /**
         * Replaces PrintManager.print: records the job and returns no PrintJob, so nothing is
         * printed until spool drives the adapter.
         */
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            PrintSpooler job = new PrintSpooler();
            job.name = name;
            job.adapter = adapter;
            job.attributes = attributes;
            jobs.add(job);
            return null;
        }
    }

    /**
     * Test stand-in for PdfDocument's native PDF writer, which Robolectric lacks: each page is drawn on a canvas that
     * keeps its text lines and images ("[IMAGE wxh]"), and writeTo writes them out as "%%Page n" sections.
     */
    @Implements(PdfDocument.class)
    public static class PdfWriter {
        /**
         * Robolectric keeps one shadow per PdfDocument, so each document gets its own buffer; it
         * starts with the header that the "%PDF" check expects.
         */
        private final StringBuilder pages = new StringBuilder("%PDF-1.4\n");
        /**
         * Page counter, raised before use so the first page is numbered 1.
         */
        private int count;

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // Writes the page marker before any of that page's drawing, so text falls under the
            // right page.
            pages.append("%%Page ").append(++count).append('\n');
            // A real bitmap-backed canvas the size of the page, whose text and bitmap drawing are
            // recorded as lines instead of pixels.
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                    // Records only the start to end slice of the text, one line per call.
                    pages.append(text.subSequence(start, end)).append('\n');
                }

                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    pages.append(text).append('\n');
                }

                @Override
                public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                    // Records the destination size, not the bitmap's own size, so the check
                    // reflects how large the image is drawn on the page.
                    pages.append("[IMAGE ").append(dst.width()).append('x').append(dst.height()).append("]\n");
                }
            };
            // Builds the Page through reflection, since its constructor is not public, and hands
            // it the recording canvas.
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class, ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        /**
         * Nothing to do: every draw call was already recorded.
         */
        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            // Adds the end marker and writes the whole buffer as UTF-8 bytes to the stream spool
            // opened.
            out.write(pages.append("%%EOF\n").toString().getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Nothing to release, as the shadow holds no native resources.
         */
        @Implementation
        protected void close() {
        }
    }
}
