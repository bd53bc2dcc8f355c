/*
 * Robolectric tests that drive the sales screens against a test database. setUp seeds shared
 * reference rows: a contact, three items with barcodes, a VAT group, a payment type, one document
 * type and its counter. Most tests then insert stored sales through storedSale, or start a new
 * sale with newSale, nextWithCounter and scan. They assert on the views, the dialogs, the toasts
 * and the rows the screens write back. Background loads are awaited through waitFor, which
 * advances the main looper in virtual time and also sleeps in real time.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import zalnozo.primemobileerp.pwliseis.pwliseisActivity;
import zalnozo.primemobileerp.pwliseis.pwlisiDetailActivity;
import zalnozo.primemobileerp.pwliseis.timologisi.formaTimologisis;

/**
 * Sales (Πωλήσεις): the list, a new sale / invoice, a stored sale, and a sale's detail opened by its link.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    /**
     * Generated id of the single contact inserted in setUp; storedSale links sales to it and
     * assertions compare intent extras against it.
     */
    private int eeaa;

    @Before
    public void setUp() throws Exception {
        // Resets the test database before any rows are inserted, so each test starts from only the
        // rows below.
        TestDb.setUp();
        TestDb.loggedIn("maria", 1, 3, 1);
        // The scan helper starts a camera activity, so the permission is granted up front to let
        // the scan button proceed.
        shadowOf((android.app.Application) App.get()).grantPermissions(android.Manifest.permission.CAMERA);
        TestDb.update(TestDb.A, "insert into xoroi (xorosid,xorosperigrafi) values (1,'ΚΕΝΤΡΙΚΟ')");
        TestDb.update(TestDb.A, "insert into efpa (aa,omada1,omada2) values (1,24,17)");
        TestDb.update(TestDb.A, "insert into monmetrisis (aa,monada) values (1,'ΤΕΜ')");
        TestDb.update(TestDb.A, "insert into trpliromis (id,perigrafi,typos) values (1,'ΜΕΤΡΗΤΑ','Μ')");
        TestDb.update(TestDb.A, "insert into kinhseis (kodikos,syntoma,perigrafi,athristis) values (1,'ΤΙΜ','ΤΙΜΟΛΟΓΙΟ ΠΩΛΗΣΗΣ',1)");
        // Counter 1 starts at 41, which is why nextWithCounter is called with "41" and the queued
        // invoice carries number 41.
        TestDb.update(TestDb.A, "insert into athristes (athid,athseira,athaa,athlock,athusername) values (1,'A',41,0,'')");
        // Net unit prices of 10 and 2 for the first two items drive the totals asserted later,
        // e.g. 2 × 10 + 2 = 22 net.
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi,apbarcd,apfpa,apmonada,aplianiki,apxondriki,ap_sales_min_qty,apekptosieidous) values "
                + "('A100','ΚΑΦΕΣ ΕΛΛΗΝΙΚΟΣ','5201234567890',1,1,12.40,10,1,0),('B200','ΖΑΧΑΡΗ ΛΕΥΚΗ','5209999999990',1,1,2.48,2,1,0),"
                + "('C300','ΜΗΧΑΝΗ ΚΑΦΕ','5205555555550',1,1,1860,1500,1,0)");
        // Sets the quantity step to 1 for every item, so the plus button in a line adds exactly
        // one piece.
        TestDb.update(TestDb.A, "update apoeidh set ap_sales_incr_qty=1");
        TestDb.update(TestDb.A, "insert into epafes (ekwdikos,etypos,eepwnymia,eafm,edieyuynsh,ethl1,ekathgoria,efpa) values (5,1,'ΠΑΠΑΔΟΠΟΥΛΟΣ','123456789','ΠΑΤΗΣΙΩΝ 10','2101234567',0,0)");
        // The id is generated by the database, so it is read back rather than assumed.
        eeaa = ((Number) TestDb.query(TestDb.A, "select eeaa from epafes").get(0).get("eeaa")).intValue();
    }

    /**
     * Polls the condition at most 200 times; each round advances the main looper by 100 ms of
     * virtual time and sleeps 50 ms of real time for background work. That gives at most about 20
     * s virtual and 10 s real. A final idle and assert fail the test if the condition never became
     * true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A stored sale of today: net, payable, general discount, lines (code, qty, net unit price). */
    private int storedSale(int kmno, double poso, double pliroteo, int todelete, double ekptosi, Object[]... lines) throws Exception {
        // The sale is dated now, so the list, which by default shows today, includes it; the
        // trailing parameters bind number, contact id, net, payable, deleted flag and general
        // discount in that order.
        TestDb.update(TestDb.A, "insert into kinmast (kmimerominia,kmno,kmlog,kmkinisi,kmtipos,kmpelatis,kmpelid,kmposo,kmpliroteo,kmtodelete,kmekptosi,kmxorosid,kmuser,kmtrpliromis,kmsxolia2) "
                + "values (getdate(),?,'A',1,1,5,?,?,?,?,?,1,'maria',1,'ΠΡΩΙΝΗ')", kmno, eeaa, poso, pliroteo, todelete, ekptosi);
        // Takes the highest id as the row just inserted; this holds only while inserts run one at
        // a time, as they do here.
        int kmid = ((Number) TestDb.query(TestDb.A, "select max(kmid) as id from kinmast").get(0).get("id")).intValue();
        int xil = 1;
        for (Object[] line : lines) {
            // Each line gets 24 as its VAT and a line number counting up from 1 in the order the
            // arrays are passed; line[2] is the net unit price.
            TestDb.update(TestDb.A, "insert into kintrans (idmast,kteidos,kteidosperig,ktposotht,kttmonad,ktffpa,ktxil) values (?,?,?,?,?,24,?)",
                    kmid, line[0], line[0] + " ΠΕΡΙΓΡΑΦΗ", line[1], line[2], xil++);
        }
        return kmid;
    }

    /**
     * Builds and shows the list activity, then waits until the payable-sum label is filled in, as
     * a sign that the asynchronous load finished.
     */
    private pwliseisActivity openList() throws Exception {
        pwliseisActivity list = Robolectric.buildActivity(pwliseisActivity.class).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> ((TextView) list.findViewById(R.id.txtsunpliroteo)).getText().length() > 0);
        // Robolectric does not lay out views by itself; without this measure and layout the
        // RecyclerView has no child rows and getChildAt returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void salesListShowsTodaysSalesAndTheirSums() throws Exception {
        // Two sales: 41 is live with net 100 and payable 124, while 42 has the deleted flag set.
        storedSale(41, 100, 124, 0, 0);
        storedSale(42, 50, 62, 1, 0);
        pwliseisActivity list = openList();

        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        // The deleted sale 42 is expected at the first row, prefixed with a minus and coloured
        // red.
        View deleted = rows.getChildAt(0);
        assertEquals("-No.42", ((TextView) deleted.findViewById(R.id.txtkmno)).getText().toString());
        assertEquals(list.getResources().getColor(R.color.red_700), ((TextView) deleted.findViewById(R.id.txtkmno)).getCurrentTextColor());
        View sale = rows.getChildAt(1);
        assertEquals("ΤΙΜ", ((TextView) sale.findViewById(R.id.txtsuntoma)).getText().toString());
        assertEquals("ΠΑΠΑΔΟΠΟΥΛΟΣ", ((TextView) sale.findViewById(R.id.txtepwnymia)).getText().toString());
        assertEquals("Τελική Αξία με ΦΠΑ: 124.00€", ((TextView) sale.findViewById(R.id.txttelikoposo)).getText().toString());
        // The sums count only sale 41: 100 and 124, not 150 and 186, so deleted sales are left out
        // of the totals.
        assertEquals("Σ. Καθαρό: 100.00€", ((TextView) list.findViewById(R.id.txtkathsunolo)).getText().toString());
        assertEquals("Σ. Πληρωτέο: 124.00€", ((TextView) list.findViewById(R.id.txtsunpliroteo)).getText().toString());

        // Clicking a stored sale opens the invoice form with the title, the sale number as a
        // string and the contact id as extras.
        sale.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(formaTimologisis.class.getName(), open.getComponent().getClassName());
        assertEquals("ΤΙΜ A", open.getStringExtra("pwlisiTitle"));
        assertEquals("41", open.getStringExtra("Kinno"));
        assertEquals(eeaa, open.getIntExtra("EEAA", 0));
    }

    @Test
    public void salesListReloadsForThePickedFromDate() throws Exception {
        storedSale(40, 100, 124, 0, 0);
        // Moves every stored sale three days back, outside the default date range, so the list
        // starts empty.
        TestDb.update(TestDb.A, "update kinmast set kmimerominia=dateadd(day,-3,getdate())");
        pwliseisActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());

        // Clicking the from-date label opens a DatePickerDialog; five days back is picked so the
        // moved sale falls inside the range.
        list.findViewById(R.id.apotxt).performClick();
        ShadowLooper.idleMainLooper();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar from = java.util.Calendar.getInstance();
        from.add(java.util.Calendar.DAY_OF_MONTH, -5);
        picker.updateDate(from.get(java.util.Calendar.YEAR), from.get(java.util.Calendar.MONTH), from.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date triggers a reload, which is awaited until the one moved sale
        // appears.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // The label is day/month/year without zero padding; Calendar months start at 0, hence the
        // plus one.
        assertEquals(from.get(java.util.Calendar.DAY_OF_MONTH) + "/" + (from.get(java.util.Calendar.MONTH) + 1) + "/" + from.get(java.util.Calendar.YEAR),
                ((TextView) list.findViewById(R.id.txtdateapo)).getText().toString());
    }

    @Test
    public void storedSaleShowsItsLinesAndTotals() throws Exception {
        storedSale(41, 27, 33.48, 0, 10, new Object[]{"A100", 3, 10}, new Object[]{"B200", 2, 0});
        pwliseisActivity list = openList();
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Starts the form from the intent the list click produced, so it sees the same extras as
        // the running app would.
        formaTimologisis sale = Robolectric.buildActivity(formaTimologisis.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();

        ListView lines = sale.findViewById(R.id.palaraves_listiview);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("ΤΙΜ A 41 - ΠΑΠΑΔΟΠΟΥΛΟΣ", ((TextView) sale.findViewById(R.id.bartxt)).getText().toString());
        assertEquals("33.48€", ((TextView) sale.findViewById(R.id.txttelikiaxia)).getText().toString());
        // A stored sale opens read-only: the upper area and the save button are hidden.
        assertEquals(View.GONE, sale.findViewById(R.id.upperlayout).getVisibility());
        assertEquals(View.GONE, sale.findViewById(R.id.apothikeusi_btn).getVisibility());

        // Clicking the title bar opens an info dialog filled from the stored sale's payment type,
        // user and comments and from the contact's phone.
        sale.findViewById(R.id.bartxt).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("ΜΕΤΡΗΤΑ", ((TextView) info.findViewById(R.id.txttroposplirwmis)).getText().toString());
        assertEquals("maria", ((TextView) info.findViewById(R.id.txttupwthikeapo)).getText().toString());
        assertEquals("ΠΡΩΙΝΗ", ((TextView) info.findViewById(R.id.txtsxolia)).getText().toString());
        assertEquals("2101234567", ((TextView) info.findViewById(R.id.txtnumber)).getText().toString());
    }

    /** A new sale from the list's menu, the client at this position of the picker chosen. */
    private formaTimologisis newSale(int client) throws Exception {
        // Each call opens a fresh list, so newSale can run more than once in one test.
        pwliseisActivity list = openList();
        shadowOf(list).clickMenuItem(R.id.newparaggelia);
        // Starting a new sale is expected to show this toast first; the test pins its exact text.
        assertEquals("Προσοχή,η λειτουργία αυτή βρίσκεται σε δοκιμαστικό στάδιο!", ShadowToast.getTextOfLatestToast());
        formaTimologisis sale = Robolectric.buildActivity(formaTimologisis.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
        // The form immediately asks for a client through request code 3; the picker is built from
        // that same intent so it receives the same extras.
        ShadowActivity.IntentForResult pick = shadowOf(sale).getNextStartedActivityForResult();
        assertEquals(3, pick.requestCode);
        ClientResults clients = Robolectric.buildActivity(ClientResults.class, pick.intent).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf((ListView) clients.findViewById(R.id.clientslistview)).performItemClick(client);
        // Delivers the picker's result intent back to the form, as the system would when the
        // picker finishes.
        shadowOf(sale).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(clients).getResultIntent());
        ShadowLooper.idleMainLooper();
        return sale;
    }

    /** Document type, series and counter as offered: next. */
    private static void nextWithCounter(String athroistis) {
        // After a client is picked, the form shows a dialog for document type, series and counter;
        // the counter field must hold the expected value before continuing.
        Dialog newInvoice = ShadowDialog.getLatestDialog();
        assertEquals(athroistis, ((EditText) newInvoice.findViewById(R.id.editathroistis)).getText().toString());
        newInvoice.findViewById(R.id.cardepomeno).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void scan(formaTimologisis sale, String barcode) {
        // The scan button starts an activity for result; the barcode is handed back in the
        // "result" extra, as a scanner would return it.
        sale.findViewById(R.id.scanbtn).performClick();
        Intent camera = shadowOf(sale).getNextStartedActivityForResult().intent;
        shadowOf(sale).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", barcode));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the form's final-value label, formatted with a euro sign and grouping commas, e.g.
     * "1,860.00€".
     */
    private static String total(Activity form) {
        return ((TextView) form.findViewById(R.id.txttelikiaxia)).getText().toString();
    }

    @Test
    public void newSaleIsQueuedAsInvoiceForThePc() throws Exception {
        formaTimologisis sale = newSale(0);
        // With only document type 1 seeded, the dialog offers counter 1, whose next value is 41.
        nextWithCounter("41");
        assertEquals("ΠΩΛ 41 - ΠΑΠΑΔΟΠΟΥΛΟΣ", ((TextView) sale.findViewById(R.id.bartxt)).getText().toString());

        // items: scanned twice, and found by search
        scan(sale, "5201234567890");
        scan(sale, "5201234567890");
        EditText search = sale.findViewById(R.id.et_search);
        search.setText("ΖΑΧΑΡΗ");
        // Enter in the search field runs the search; the single item matching the text is added as
        // a new line.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        ListView lines = sale.findViewById(R.id.palaraves_listiview);
        // Two lines, not three: the second scan of the same barcode adds to the existing line
        // instead of adding another.
        assertEquals(2, lines.getAdapter().getCount());
        // 2 × 10.00 + 1 × 2.00 net, + 24% VAT
        assertEquals("27.28€", total(sale));

        // Saving queues a print job asynchronously, so the test waits until a row appears in the
        // printjobs table.
        sale.findViewById(R.id.apothikeusi_btn).performClick();
        waitFor(() -> {
            try {
                return !TestDb.query(TestDb.A, "select pj_id from printjobs").isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Map<String, Object> job = TestDb.query(TestDb.A, "select pj_type,pj_status,pj_json from printjobs").get(0);
        assertEquals("invoice", job.get("pj_type"));
        String json = (String) job.get("pj_json");
        // The JSON carries the contact code 5 seeded in setUp, document type 1, counter value 41
        // and the scanned item with quantity 2.
        assertTrue(json, json.contains("\"contactCode\":\"5\""));
        assertTrue(json, json.contains("\"InvoiceCode\":\"1\""));
        assertTrue(json, json.contains("\"InvoiceNumber\":41.0"));
        assertTrue(json, json.contains("\"sku\":\"A100\""));
        assertTrue(json, json.contains("\"qty\":2.0"));
        // The form finishes itself after the job is queued.
        waitFor(sale::isFinishing);
    }

    @Test
    public void saleLinkOpensItsDetailForPickingAndSavesThePicks() throws Exception {
        // Two pieces at 10 give 20 net; the general discount of 10 leaves 18, and 18 × 1.24 =
        // 22.32.
        int kmid = storedSale(12, 18, 22.32, 0, 10, new Object[]{"A100", 2, 10});
        // the order the sale was made from has the same id
        TestDb.update(TestDb.A, "insert into kinparmast (kinno,kinlog,kinstatus,kinpelid,kinpelatis,kinsxolia1) values (12,'A',2,?,5,'ΠΡΩΙΝΗ')", eeaa);
        // The test relies on the first order row getting the same id as the first sale; the deep
        // link below uses that one id for both.
        assertEquals(kmid, ((Number) TestDb.query(TestDb.A, "select kinid from kinparmast").get(0).get("kinid")).intValue());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("primemobileerp://sale?KINISIID=" + kmid + "&MODE=PICKING"));
        // The link with this scheme and host must resolve to the detail activity through the
        // manifest.
        assertEquals(pwlisiDetailActivity.class.getName(), App.get().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        pwlisiDetailActivity detail = Robolectric.buildActivity(pwlisiDetailActivity.class, link).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ListView lines = detail.findViewById(R.id.palaraves_listiview);
        assertEquals(1, lines.getAdapter().getCount());
        // The detail screen titles itself from the order data rather than the sale, numbered 12
        // like the order inserted above.
        assertEquals("ΠΑΡ 12 - ΠΑΠΑΔΟΠΟΥΛΟΣ", ((TextView) detail.findViewById(R.id.bartxt)).getText().toString());
        assertEquals("22.32€", ((TextView) detail.findViewById(R.id.txttelikiaxia)).getText().toString());

        // the ordered pieces picked at once (long press on the quantity), then saved as picked
        lines.measure(0, 0);
        lines.layout(0, 0, 1080, 1920);
        // A long press on the quantity marks all ordered pieces as picked in one step.
        lines.getChildAt(0).findViewById(R.id.txttemaxia).performLongClick();
        ShadowLooper.idleMainLooper();
        ((EditText) detail.findViewById(R.id.editsxolia)).setText("ΕΤΟΙΜΗ");
        // Saving asks a confirmation question first and then a second yes/no dialog; both are
        // answered in order before the order row changes.
        detail.findViewById(R.id.fab_directions).performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog question = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnnai).performClick();
        ShadowLooper.idleMainLooper();
        // The comments column is cast so the query returns it as a plain string for comparison.
        Map<String, Object> order = TestDb.query(TestDb.A, "select kinstatus,cast(kinsxolia1 as nvarchar(100)) as sxolia from kinparmast").get(0);
        // After picking is saved, the order is expected with status 7 and the comment typed above.
        assertEquals(7, ((Number) order.get("kinstatus")).intValue());
        assertEquals("ΕΤΟΙΜΗ", order.get("sxolia"));
    }

    @Test
    public void storedOfferKeepsItsLinesAndTimeWhenItsClientChanges() throws Exception {
        // Two pieces at 10 with no discount give 20 net and 24.8 payable.
        int kmid = storedSale(12, 20, 24.8, 0, 0, new Object[]{"A100", 2, 10});
        java.util.Calendar afternoon = java.util.Calendar.getInstance();
        // A fixed time of 15:30 today, distinct from the current time, lets the test see whether
        // saving keeps the original time.
        afternoon.set(java.util.Calendar.HOUR_OF_DAY, 15);
        afternoon.set(java.util.Calendar.MINUTE, 30);
        TestDb.update(TestDb.A, "insert into kinparmast (kinno,kinlog,kinstatus,kinpelid,kinpelatis,kinimerominia) values (12,'A',1,?,5,?)",
                eeaa, new java.sql.Timestamp(afternoon.getTimeInMillis()));
        // A second contact, code 6, to switch the offer to.
        TestDb.update(TestDb.A, "insert into epafes (ekwdikos,etypos,eepwnymia,eafm,edieyuynsh,ethl1,ekathgoria,efpa) values (6,1,'ΓΕΩΡΓΙΟΥ','987654321','ΣΤΑΔΙΟΥ 5','2107654321',0,0)");
        // Without a MODE parameter the link opens the detail for editing rather than picking.
        pwlisiDetailActivity detail = Robolectric.buildActivity(pwlisiDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("primemobileerp://sale?KINISIID=" + kmid))).setup().visible().get();
        ShadowLooper.idleMainLooper();

        // another client, his prices declined
        detail.findViewById(R.id.clienteditbtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        ClientResults clients = Robolectric.buildActivity(ClientResults.class, pick.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Position 0 of the picker must be the new contact, as the title check below confirms.
        shadowOf((ListView) clients.findViewById(R.id.clientslistview)).performItemClick(0);
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(clients).getResultIntent());
        ShadowLooper.idleMainLooper();
        // Switching clients asks whether to apply the new client's prices; declining keeps the
        // existing line prices.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_oxi).performClick();
        assertTrue(((TextView) detail.findViewById(R.id.bartxt)).getText().toString().endsWith(" - ΓΕΩΡΓΙΟΥ"));

        detail.findViewById(R.id.fab_directions).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnnai).performClick();
        // Saving writes asynchronously; the wait ends once an order row for contact 6 exists.
        waitFor(() -> {
            try {
                return !TestDb.query(TestDb.A, "select kinid from kinparmast where kinpelatis='6'").isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Map<String, Object> offer = TestDb.query(TestDb.A, "select kinid,kinimerominia from kinparmast where kinpelatis='6'").get(0);
        // The saved offer must still have its one line and its 15:30 time, though its client
        // changed.
        assertEquals(1, TestDb.query(TestDb.A, "select kineidos from kinpar where kinidmaster=?", offer.get("kinid")).size());
        assertTrue(String.valueOf(offer.get("kinimerominia")), String.valueOf(offer.get("kinimerominia")).contains(" 15:30:"));
    }

    @Test
    public void newSaleNeedsAClientAndACounter() throws Exception {
        pwliseisActivity list = openList();
        shadowOf(list).clickMenuItem(R.id.newparaggelia);
        // Cancelling the client picker must close the new form at once.
        formaTimologisis cancelled = Robolectric.buildActivity(formaTimologisis.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cancelled).getNextStartedActivityForResult();
        shadowOf(cancelled).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        // A second document type pointing at counter 2, for which setUp inserts no row.
        TestDb.update(TestDb.A, "insert into kinhseis (kodikos,syntoma,perigrafi,athristis) values (2,'ΔΑ','ΔΕΛΤΙΟ ΑΠΟΣΤΟΛΗΣ',2)");
        // newSale runs again here, since the first form was closed.
        formaTimologisis sale = newSale(0);
        Dialog newInvoice = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) newInvoice.findViewById(R.id.spinnerkinisi)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // Selecting the second type, which has no counter row, shows this toast.
        assertEquals("Δεν βρέθηκε αθροιστής για τον χρήστη,Παρακαλώ διαλέξτε άλλο παραστατικό.", ShadowToast.getTextOfLatestToast());
        newInvoice.findViewById(R.id.cardepomeno).performClick();
        // Pressing next without a valid counter shows a toast and leaves the dialog open.
        assertEquals("Δεν μπορείτε να συνεχίσετε χωρίς έγκυρο αθροιστή", ShadowToast.getTextOfLatestToast());
        assertTrue(newInvoice.isShowing());
    }

    @Test
    public void pricesFollowTheClientCategoryAndHisDiscounts() throws Exception {
        // retail client (category 1): retail price with VAT
        TestDb.update(TestDb.A, "update epafes set ekathgoria=1");
        // The retail price 12.40 is already 10 × 1.24, so the total shows it as is.
        formaTimologisis retail = newSale(0);
        nextWithCounter("41");
        scan(retail, "5201234567890");
        assertEquals("12.40€", total(retail));

        // wholesale list 2 (category 3) without its own price: the wholesale price, less the client's discounts
        TestDb.update(TestDb.A, "update epafes set ekathgoria=3");
        // Gives this contact discounts of 10 and 5 on item A100; they apply one after the other,
        // not added together.
        TestDb.update(TestDb.A, "insert into ekptoseispelatwn (ep_eeaa,ep_kodikos,ep_ekptosi1,ep_ekptosi2) values (?,'A100',10,5)", eeaa);
        formaTimologisis wholesale = newSale(0);
        nextWithCounter("41");
        // 10 × 0.90 × 0.95 = 8.55 net, and 8.55 × 1.24 = 10.602, shown rounded.
        scan(wholesale, "5201234567890");
        // 10.00 − 10% − 5% = 8.55, + 24% VAT
        assertEquals("10.60€", total(wholesale));
    }

    @Test
    public void lineToolsChangeQuantityPriceDiscountAndRemoveLines() throws Exception {
        formaTimologisis sale = newSale(0);
        nextWithCounter("41");
        // Two lines: the first item, then the item with a net price of 1500.
        scan(sale, "5201234567890");
        scan(sale, "5205555555550");
        ListView lines = sale.findViewById(R.id.palaraves_listiview);
        lines.measure(0, 0);
        lines.layout(0, 0, 1080, 1920);

        // the row's menu: remove
        lines.getChildAt(0).findViewById(R.id.cardview).performLongClick();
        ShadowLooper.idleMainLooper();
        View menu = shadowOf((android.app.Application) App.get()).getLatestPopupWindow().getContentView();
        // The popup's content view is either the ListView itself or a group that holds it as its
        // first child, so both cases are handled.
        ListView items = menu instanceof ListView ? (ListView) menu : (ListView) ((android.view.ViewGroup) menu).getChildAt(0);
        // Position 5 of the menu removes the line.
        shadowOf(items).performItemClick(5);
        ShadowLooper.idleMainLooper();
        assertEquals(1, lines.getAdapter().getCount());
        // Only the 1500 item is left: 1500 × 1.24 = 1,860.00.
        assertEquals("1,860.00€", total(sale));
        // Laid out again so the remaining row's views match the changed adapter.
        lines.layout(0, 0, 1080, 1920);
        View row = lines.getChildAt(0);

        // a price of 1000 or more is kept when its field is left; a typed price counts
        EditText price = row.findViewById(R.id.txttmonados);
        assertEquals("1500.00", price.getText().toString());
        // Leaving the price field unchanged must keep 1500, although it is over 1000; 1200 typed
        // gives 1200 × 1.24 = 1,488.00.
        price.getOnFocusChangeListener().onFocusChange(price, false);
        assertEquals("1,860.00€", total(sale));
        price.setText("1200");
        price.getOnFocusChangeListener().onFocusChange(price, false);
        assertEquals("1,488.00€", total(sale));

        // The plus button adds one piece, the step set in setUp: 2 × 1200 × 1.24 = 2,976.00.
        row.findViewById(R.id.imageviewplus).performClick();
        assertEquals("2,976.00€", total(sale));
        EditText genikiEkptosi = sale.findViewById(R.id.editgenikiekptosi);
        genikiEkptosi.setText("10");
        // Enter applies a 10% general discount to the whole sale: 2976 × 0.90 = 2,678.40.
        genikiEkptosi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("2,678.40€", total(sale));

        sale.findViewById(R.id.apothikeusi_btn).performClick();
        // The job is read only after the form finishes, which follows queuing; it must carry the
        // typed price and the increased quantity.
        waitFor(sale::isFinishing);
        String json = (String) TestDb.query(TestDb.A, "select pj_json from printjobs").get(0).get("pj_json");
        assertTrue(json, json.contains("\"price\":1200.0"));
        assertTrue(json, json.contains("\"qty\":2.0"));
    }
}
