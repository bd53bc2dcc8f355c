/*
 * Drives the stock count screen forma_katametrisis, its item details dialog and the stock entry
 * dialog of apothiki_list against database A. setUp seeds it with two spaces, two warehouses in
 * space 1, two items and a logged-in user. Scans are handed back as a "result" extra to the
 * activity the scan button starts, and quantities go through the latest dialog's editsum field and
 * btnenimerwsi button. Assertions read katametrisi for count rows, apoeidh for item changes,
 * printjobs for the queued stock entry, and the share folder for uploaded photos.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.gson.Gson;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import zalnozo.primemobileerp.Apothiki.apothiki_list;
import zalnozo.primemobileerp.katametrisi.forma_katametrisis;

/**
 * Stock count (forma_katametrisis, as the hub card opens it), the full item details dialog during a
 * count, and the stock entry dialog of the item list, against the SQL Server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StockCountTest {

    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        // Both warehouses belong to space 1, and the screen opens on space 1 and warehouse 1, the
        // values the first count row records.
        TestDb.update(TestDb.A, "insert into xoroi (xorosid,xorosperigrafi) values (1,'Έδρα'),(2,'Κατάστημα')");
        TestDb.update(TestDb.A, "insert into apothikes (apoid,apocode,apoperifrafi,apoxoros) values (1,1,'Κεντρική',1),(2,2,'Υπόγειο',1)");
        TestDb.update(TestDb.A, "insert into efpa (aa,omada1,omada2) values (1,24,13)");
        item("1001", "Βίδα M6", "5201234567890", "A-01");
        // 1002 has no position, so a position set later can be seen.
        item("1002", "Βίδα M8", "5201234567891", "");
        TestDb.loggedIn("maria", 1, 1, 1);
        ProductsClass.accesstophotos = false; // a photo test before may have reached the share
    }

    /**
     * Every item has purchase price 0.40, retail 1.20, weight 0.01 and stock 10; only the part
     * number and position vary with the code.
     */
    private static void item(String code, String name, String barcode, String thesi) throws Exception {
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi,apbarcd,appartnumber,apthesi,aptagora,aplianiki,apweight,apapothema) values (?,?,?,?,?,?,?,?,?)",
                code, name, barcode, "PN-" + code, thesi, 0.40, 1.20, 0.01, 10);
    }

    private static forma_katametrisis open() {
        // Not made visible; idling runs what the screen posted while it loaded.
        forma_katametrisis screen = Robolectric.buildActivity(forma_katametrisis.class).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The camera scanner started by the scan button hands back its text. */
    private static void scan(forma_katametrisis screen, String text) {
        screen.findViewById(R.id.scanbtn).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", text));
        ShadowLooper.idleMainLooper();
    }

    private static void quantity(String typed) {
        // Uses getLatestDialog, so the quantity dialog must be the last one shown; a refused
        // quantity leaves it in place for another try.
        Dialog quantity = ShadowDialog.getLatestDialog();
        ((EditText) quantity.findViewById(R.id.editsum)).setText(typed);
        quantity.findViewById(R.id.btnenimerwsi).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<Map<String, Object>> counts() throws Exception {
        // Ordered by katid; the tests index rows by position, with seeded rows first.
        return TestDb.query(TestDb.A, "select * from katametrisi order by katid");
    }

    @Test
    public void scannedItemIsCountedAndListed() throws Exception {
        forma_katametrisis screen = open();
        scan(screen, "5201234567890");
        quantity("3");

        // One row, holding the item's code, its description, the quantity, its purchase price
        // 0.40, the user, space 1 and warehouse 1.
        List<Map<String, Object>> rows = counts();
        assertEquals(1, rows.size());
        assertEquals("1001", rows.get(0).get("kateidoskodikos"));
        assertEquals("Βίδα M6", rows.get(0).get("katperigrafi"));
        assertEquals(3.0, ((Number) rows.get(0).get("katmetrisi")).doubleValue(), 0.001);
        assertEquals(0.40, ((Number) rows.get(0).get("katmagora")).doubleValue(), 0.001);
        assertEquals("maria", rows.get(0).get("katuser"));
        assertEquals(1, rows.get(0).get("katxoros"));
        assertEquals(1, rows.get(0).get("katapothiki"));
        ListView list = screen.findViewById(R.id.katagrafilistview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The list shows the quantity with two decimals, along with the item's position.
        assertEquals("3.00", ((TextView) row.findViewById(R.id.txtposotita)).getText().toString());
        assertEquals("A-01", ((TextView) row.findViewById(R.id.txtapthesi)).getText().toString());
    }

    @Test
    public void countChecksAndMessages() throws Exception {
        // An earlier count by another user, in warehouse 2.
        TestDb.update(TestDb.A, "insert into katametrisi (kateidosid,kateidoskodikos,katperigrafi,katmetrisi,katuser,katxoros,katapothiki) values (1,'1001','Βίδα M6',2,'nikos',1,2)");
        forma_katametrisis screen = open();
        ListView list = screen.findViewById(R.id.katagrafilistview);
        // The list shows only the selected warehouse, 1, so the warehouse 2 row is absent.
        assertEquals(0, list.getAdapter().getCount());

        // a quantity of 0 is refused
        scan(screen, "1001");
        quantity("0");
        assertEquals("Η ποσότητα δεν μπορεί να είναι 0", ShadowToast.getTextOfLatestToast());
        quantity("");
        assertEquals("Μη έγκυρη ποσότητα", ShadowToast.getTextOfLatestToast());
        // Neither refused quantity wrote a row; only the seeded one remains.
        assertEquals(1, counts().size());

        // the other warehouse holds the earlier count: the scan tells where the item was counted
        Spinner warehouses = screen.findViewById(R.id.apothikicombobox);
        // Index 1 is warehouse 2; the list reloads and shows the earlier count.
        warehouses.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        scan(screen, "1001");
        assertEquals("Το είδος έχει ξανά-καταμετρηθεί στη θέση: A-01", ShadowToast.getTextOfLatestToast());
        // The comma decimal is read as 1.5 and saved for warehouse 2 beside the earlier row.
        quantity("1,5");
        assertEquals(1.5, ((Number) counts().get(1).get("katmetrisi")).doubleValue(), 0.001);
        assertEquals(2, counts().get(1).get("katapothiki"));
        assertEquals(2, list.getAdapter().getCount());

        // an unknown code, and a typed text that several items match, go to the item list to pick from
        scan(screen, "999");
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(apothiki_list.class.getName(), picker.getComponent().getClassName());
        assertEquals("999", picker.getStringExtra("SearchValue"));
        ((EditText) screen.findViewById(R.id.et_search)).setText("Βίδα");
        // The typed text matches both items, so the item list opens with it as SearchValue.
        // Picking 1002 returns its code under KwdikosEidous, and the quantity dialog follows.
        screen.findViewById(R.id.ic_search).performClick();
        ShadowLooper.idleMainLooper();
        picker = shadowOf(screen).getNextStartedActivity();
        assertEquals("Βίδα", picker.getStringExtra("SearchValue"));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("KwdikosEidous", "1002"));
        ShadowLooper.idleMainLooper();
        quantity("4");
        assertEquals("1002", counts().get(2).get("kateidoskodikos"));
    }

    @Test
    public void rowMenuSetsThePositionAndRefusesDeletion() throws Exception {
        // A counted row for 1002, which has no position yet, in warehouse 1 so that it shows on
        // open.
        TestDb.update(TestDb.A, "insert into katametrisi (kateidosid,kateidoskodikos,katperigrafi,katmetrisi,katuser,katxoros,katapothiki) values (2,'1002','Βίδα M8',2,'nikos',1,1)");
        forma_katametrisis screen = open();
        ListView list = screen.findViewById(R.id.katagrafilistview);
        // Deleting is refused during a count.
        rowMenu(list, R.id.item_diagrafi);
        assertEquals("Η ενέργεια της διαγραφής δεν επιτρέπεται στην καταμέτρηση.", ShadowToast.getTextOfLatestToast());

        rowMenu(list, R.id.item_sethtesi);
        // Set position starts the camera scanner. Its "C-03" fills editbarcode, and insert writes
        // it to apoeidh.apthesi.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", "C-03"));
        Dialog position = ShadowDialog.getLatestDialog();
        assertEquals("C-03", ((EditText) position.findViewById(R.id.editbarcode)).getText().toString());
        position.findViewById(R.id.btn_insert).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("C-03", TestDb.query(TestDb.A, "select apthesi from apoeidh where apkodikos='1002'").get(0).get("apthesi"));
        // A freshly built row view shows the new position, so the list's data changed as well.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("C-03", ((TextView) row.findViewById(R.id.txtapthesi)).getText().toString());
    }

    @Test
    public void withoutWarehousesRefreshAsksForThem() throws Exception {
        // With no warehouses at all, refresh asks for space and warehouse.
        TestDb.update(TestDb.A, "delete from apothikes");
        forma_katametrisis screen = open();
        screen.findViewById(R.id.icrefresh).performClick();
        assertEquals("Τα πεδία χώρου και αποθήκης είναι υποχρεωτικά", ShadowToast.getTextOfLatestToast());

        // with no list shown, the details dialog still takes a scanned position
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        scan(screen, "1001");
        // The details dialog opens from the scan, and its scan-position button feeds B-02 into
        // edithesi.
        Dialog details = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.scanthesi).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", "B-02"));
        assertEquals("B-02", ((EditText) details.findViewById(R.id.edithesi)).getText().toString());
    }

    @Test
    public void fullDetailsAreSavedToTheItemAndCounted() throws Exception {
        forma_katametrisis screen = open();
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        // Ticking the box shows a toast that full item update is on.
        assertEquals("Ενεργοποίηση πλήρης ενημέρωσης είδους.", ShadowToast.getTextOfLatestToast());
        scan(screen, "5201234567891");
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("1002", ((TextView) details.findViewById(R.id.txtcode)).getText().toString());
        // The details dialog is filled from apoeidh: code 1002 and purchase price 0.40 with two
        // decimals.
        assertEquals("0.40", ((EditText) details.findViewById(R.id.edittimiagoras)).getText().toString());

        // a position scanned for the dialog: longer than 15 characters is refused
        details.findViewById(R.id.scanthesi).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // The position scanner is started with a title extra.
        assertEquals("Σκανάρετε την θέση", camera.getStringExtra("title"));
        // 16 characters are refused; the same intent then answers again with B-02.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", "0123456789ABCDEF"));
        assertEquals("Η θέση που σκανάρατε δεν είναι έγκυρη", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", "B-02"));
        assertEquals("B-02", ((EditText) details.findViewById(R.id.edithesi)).getText().toString());

        ((EditText) details.findViewById(R.id.editperigrafi)).setText("Βίδα M8 inox");
        ((EditText) details.findViewById(R.id.editlianiki)).setText("1,50");
        ((EditText) details.findViewById(R.id.edittimiagoras)).setText("0");
        ((EditText) details.findViewById(R.id.editkila)).setText("");
        ((EditText) details.findViewById(R.id.editsum)).setText("0");
        // Quantity 0 is refused first, leaving the dialog open.
        details.findViewById(R.id.btnenimerwsi).performClick();
        assertEquals("Η ποσότητα δεν μπορεί να είναι 0!", ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.editsum)).setText("6");
        details.findViewById(R.id.btnenimerwsi).performClick();
        // no purchase price: confirmed, it is stored as 0.01
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // A purchase price of 0 asks for confirmation through an AndroidX dialog.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Saved to apoeidh: the new description and position, retail 1.50 from "1,50", purchase
        // 0.01, and the empty weight as 0.
        Map<String, Object> saved = TestDb.query(TestDb.A, "select * from apoeidh where apkodikos='1002'").get(0);
        assertEquals("Βίδα M8 inox", saved.get("apperigrafi"));
        assertEquals("B-02", saved.get("apthesi"));
        assertEquals(1.50, ((Number) saved.get("aplianiki")).doubleValue(), 0.001);
        assertEquals(0.01, ((Number) saved.get("aptagora")).doubleValue(), 0.001);
        assertEquals(0.0, ((Number) saved.get("apweight")).doubleValue(), 0.001);
        assertEquals("To είδος με κωδικό 1002 ενημερώθηκε επιτυχώς!", ShadowToast.getTextOfLatestToast());
        // The count row takes the new retail price, 1.50.
        Map<String, Object> count = counts().get(0);
        assertEquals("1002", count.get("kateidoskodikos"));
        assertEquals(6.0, ((Number) count.get("katmetrisi")).doubleValue(), 0.001);
        assertEquals(1.50, ((Number) count.get("katlianiki")).doubleValue(), 0.001);
    }

    @Test
    public void stockEntryFromTheItemListQueuesTheApografi() throws Exception {
        // Item 1 holds 7 in warehouse 2. The item list opens as from a tree search, filtered by
        // 1001's barcode.
        TestDb.update(TestDb.A, "insert into apostock (apsapoid,apseidos,apsapouema) values (2,1,7)");
        Intent search = new Intent(App.get(), apothiki_list.class).putExtra("StartedFromTreeSearch", true).putExtra("SearchValue", "5201234567890");
        apothiki_list list = Robolectric.buildActivity(apothiki_list.class, search).setup().get();
        ShadowLooper.idleMainLooper();
        ListView rows = list.findViewById(R.id.apothiki_list_listview);
        apografi(rows);

        Dialog entry = ShadowDialog.getLatestDialog();
        assertEquals("1001", ((TextView) entry.findViewById(R.id.txtcode)).getText().toString());
        ((Spinner) entry.findViewById(R.id.apothikicombobox)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // Choosing warehouse 2 loads its current stock, 7.00.
        assertEquals("7.00", ((EditText) entry.findViewById(R.id.edittrexonapothema)).getText().toString());
        ((EditText) entry.findViewById(R.id.editepipleonapothema)).setText("0");
        entry.findViewById(R.id.btnenimerwsi).performClick();
        // An extra quantity of 0 is refused with a toast.
        assertEquals("Δεν έχετε βάλει ποσότητα", ShadowToast.getTextOfLatestToast());

        apografi(rows);
        entry = ShadowDialog.getLatestDialog();
        ((Spinner) entry.findViewById(R.id.apothikicombobox)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) entry.findViewById(R.id.editmesiagora)).setText("0,55");
        ((EditText) entry.findViewById(R.id.editepipleonapothema)).setText("5");
        // Average purchase price "0,55" and 5 extra pieces; the confirmation comes through a
        // framework AlertDialog whose message names the quantity.
        entry.findViewById(R.id.btnenimerwsi).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Θέλετε όντως να γίνει ενημέρωση αποθήκης για 5 επιπλέον κομμάτια;", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Confirming queues exactly one apografi print job.
        List<Map<String, Object>> jobs = TestDb.query(TestDb.A, "select * from printjobs");
        assertEquals(1, jobs.size());
        assertEquals("apografi", jobs.get(0).get("pj_type"));
        // Gson reads JSON numbers into a Map as Double, hence 5.0, 1.0 and 2.0.
        Map<?, ?> job = new Gson().fromJson((String) jobs.get(0).get("pj_json"), Map.class);
        assertEquals("1001", job.get("kwdikos"));
        assertEquals(5.0, job.get("posotita"));
        assertEquals(0.55, job.get("mesiagora"));
        // Space 1 is the space of warehouse 2.
        assertEquals(1.0, job.get("xoros"));
        assertEquals(2.0, job.get("apothiki"));
        assertEquals(1.0, job.get("apid"));
    }

    @Test
    public void itemPhotoTakenDuringTheCountGoesToTheShare() throws Exception {
        TestSmb.setUp();
        // An older thumbnail in the app's files, which a new photo must remove.
        File thumbnail = new File(App.get().getFilesDir(), "images/1001/1001-b1.JPG"); // fetched by the list earlier
        thumbnail.getParentFile().mkdirs();
        Files.write(thumbnail.toPath(), new byte[]{1});
        new ProductsClass.ConnectiontoPhotosActiveTask().execute();
        ShadowLooper.idleMainLooper();
        // Registers an activity for ACTION_IMAGE_CAPTURE so the camera intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(App.get().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        forma_katametrisis screen = open();
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        scan(screen, "1001");
        Dialog details = ShadowDialog.getLatestDialog();
        // The photo button starts a capture with an EXTRA_OUTPUT file URI, and the test writes an
        // 800×600 red JPEG there.
        details.findViewById(R.id.btnphotoicon).performClick();
        // the camera writes its photo where it was asked to, then the crop screen crops it
        Intent capture = shadowOf(screen).getNextStartedActivity();
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // After the capture, the screen starts the crop activity. A real UCropActivity is built
        // from that intent, and its result code and intent are handed back.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(screen).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ShadowLooper.idleMainLooper();

        // Five non-empty files reach the share: one under eshop/1001 and four under
        // eshop/products/1001.
        for (String uploaded : new String[]{"eshop/1001/1001-1.jpg", "eshop/products/1001/1001-p1.jpg", "eshop/products/1001/1001-s1.jpg",
                "eshop/products/1001/1001-b1.jpg", "eshop/products/1001/1001-o1.jpg"}) {
            assertTrue(uploaded, new File(TestSmb.share, uploaded).length() > 0);
        }
        // The s1 copy is 44 pixels wide, made from the 800-wide photo.
        assertEquals(44, BitmapFactory.decodeFile(new File(TestSmb.share, "eshop/products/1001/1001-s1.jpg").getPath()).getWidth());
        // The captured file and the old thumbnail are deleted, and the has-photo icon shows the
        // tick.
        assertFalse(new File(photo.getPath()).exists());
        assertFalse(thumbnail.exists());
        assertEquals(R.drawable.tick, shadowOf(((ImageView) details.findViewById(R.id.iconhasphoto)).getDrawable()).getCreatedFromResId());
    }

    /** Long-presses the first counted row and taps an entry of its popup menu. */
    private static void rowMenu(ListView list, int id) {
        // getView builds a new row view for position 0, and a long press on its card opens the
        // popup that TestDb.popupItem taps.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cardview).performLongClick();
        TestDb.popupItem(id);
    }

    /** Long-presses the first row of the item list and taps "Απογραφή" in its popup menu. */
    private static void apografi(ListView rows) {
        // Calls the list's long-click listener directly with position 0 and id 0 instead of
        // long-pressing a child on screen.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
        TestDb.popupItem(R.id.item_apografi);
    }

}
