/*
 * Robolectric tests for the warehouse screens: TreeActivity, which shows the category tree from
 * apkathg or the group tree from apomades, and apothiki_list, which lists apoeidh items by
 * category ids, text search, scanned barcode or a client's sales history. Each test seeds rows
 * through TestDb and opens a screen. It then drives the screen by clicking tree rows found by
 * their text, long-clicking list rows to open their pop-up menu, and answering TestDb's confirm
 * and input dialogs. Results are checked as started intents, returned result intents, toasts,
 * adapter rows and database rows. The helpers at the end locate views by text and climb to the row
 * that carries the click listeners.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import zalnozo.primemobileerp.Apothiki.apothiki_list;

/**
 * Warehouse: the category/group tree (TreeActivity) and the item list (apothiki_list) against the SQL Server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /**
     * Every test starts from a reset database with a logged-in user and one VAT row.
     */
    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        TestDb.loggedIn("nikos", 1, 1, 0);
        // A static flag, reset here because the photo test turns photo access on and it could
        // otherwise carry into later tests.
        ProductsClass.accesstophotos = false;
        TestDb.update(TestDb.A, "insert into efpa (aa,omada1,omada2) values (1,24,13)");
    }

    /**
     * Every item gets stock 10, apdesm 3 and position Α1; the list shows availability 10 − 3 =
     * 7.00.
     */
    private static void item(String code, String desc, String barcode, double price, int category) throws Exception {
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi,apbarcd,aplianiki,apomada,apapothema,apdesm,apthesi) values (?,?,?,?,?,10,3,'Α1')",
                code, desc, barcode, price, category);
    }

    @Test
    public void treeShowsCategoriesAndOpensTheirItems() throws Exception {
        // One top-level category (parent 0, level 1) with two children at level 2, ordered by
        // sira.
        TestDb.update(TestDb.A, "insert into apkathg (id,perigrafi,sigenis,sira,epipedo) values (1,'Ποτά',0,1,1),(2,'Μπύρες',1,1,2),(3,'Κρασιά',1,2,2)");
        TreeActivity tree = Robolectric.buildActivity(TreeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        View drinks = findText(tree.getWindow().getDecorView(), "Ποτά");
        // Clicks the parent first; a click on the child leaf then opens the item list with that
        // one id.
        clickNode(drinks);
        clickNode(findText(tree.getWindow().getDecorView(), "Μπύρες"));
        Intent list = shadowOf(tree).getNextStartedActivity();
        assertEquals(apothiki_list.class.getName(), list.getComponent().getClassName());
        // A leaf sends only its own id and its name as the list title.
        assertEquals("2", list.getStringExtra("KatigoriaIDs"));
        assertEquals("Μπύρες", list.getStringExtra("Katigoria_name"));

        longClickNode(drinks);
        // A long click on the parent opens the list with the parent's id and both children's ids,
        // in the order 1,3,2.
        assertEquals("1,3,2", shadowOf(tree).getNextStartedActivity().getStringExtra("KatigoriaIDs"));

        tree.findViewById(R.id.searchbtn).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.edittextsearch)).setText("μπυρα αλφα");
        search.findViewById(R.id.buttonsearch).performClick();
        list = shadowOf(tree).getNextStartedActivity();
        assertTrue(list.getBooleanExtra("StartedFromTreeSearch", false));
        // The space between the two words becomes % in the value sent to the list.
        assertEquals("μπυρα%αλφα", list.getStringExtra("SearchValue"));

        // The group is added after the tree is open; the change menu reloads from apomades and
        // switches the title, so the new group appears.
        TestDb.update(TestDb.A, "insert into apomades (aoid,aoperigrafi,aosigenis,aosira,aoepipedo) values (10,'Προσφορές',0,1,1)");
        shadowOf(tree).clickMenuItem(R.id.change);
        ShadowLooper.idleMainLooper();
        assertEquals("Κατηγορίες Ομάδων", tree.getSupportActionBar().getTitle().toString());
        assertNotNull(findText(tree.getWindow().getDecorView(), "Προσφορές"));
    }

    @Test
    public void treeOpenedToPickAnItemHandsTheListsChoiceBack() throws Exception {
        TestDb.update(TestDb.A, "insert into apkathg (id,perigrafi,sigenis,sira,epipedo) values (2,'Μπύρες',0,1,1)");
        // Opened by the item-receiving form, the tree starts the list for a result instead of just
        // opening it.
        TreeActivity tree = Robolectric.buildActivity(TreeActivity.class, new Intent(App.get(), TreeActivity.class).putExtra("startedFromParalaviEidwnForm", true)).setup().get();
        ShadowLooper.idleMainLooper();
        clickNode(findText(tree.getWindow().getDecorView(), "Μπύρες"));
        Intent list = shadowOf(tree).getNextStartedActivityForResult().intent;
        assertTrue(list.getBooleanExtra("startedFromParalaviEidwnForm", false));
        // Feeds the list's choice back; the tree then finishes and returns the same code to its
        // own caller.
        shadowOf(tree).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("KwdikosEidous", "A100"));
        assertTrue(tree.isFinishing());
        assertEquals("A100", shadowOf(tree).getResultIntent().getStringExtra("KwdikosEidous"));
    }

    @Test
    public void copyModePutsTheItemIntoALeafGroupAndTheGroupListTakesItOut() throws Exception {
        item("A100", "Μπύρα Άλφα", "5201234567890", 1.5, 2);
        // A top-level group 10 with one child 11 at level 2; only 11 is a last-level group.
        TestDb.update(TestDb.A, "insert into apomades (aoid,aoperigrafi,aosigenis,aosira,aoepipedo) values (10,'Προσφορές',0,1,1),(11,'Καλοκαίρι',10,1,2)");
        apothiki_list list = category("2");
        longClickRow(list.findViewById(R.id.apothiki_list_listview), 0);
        // The copy entry starts TreeActivity, which is then built from the intent the list
        // started.
        clickPopupItem(R.id.item_antigrafi, null);
        TreeActivity tree = Robolectric.buildActivity(TreeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // A long click on a group that has children is refused with a toast.
        longClickNode(findText(tree.getWindow().getDecorView(), "Προσφορές"));
        assertEquals("Η προσθήκη είδους επιτρέπεται μόνο σε ομάδα τελικού επιπέδου", ShadowToast.getTextOfLatestToast());
        clickNode(findText(tree.getWindow().getDecorView(), "Προσφορές"));
        // After expanding the parent, a long click on the leaf group links the item to it.
        longClickNode(findText(tree.getWindow().getDecorView(), "Καλοκαίρι"));
        assertEquals("Η ενημέρωση έγινε.", ShadowToast.getTextOfLatestToast());
        // The link table holds the item's apid, not its code, so the id is read first.
        int apid = (Integer) TestDb.query(TestDb.A, "select apid from apoeidh where apkodikos='A100'").get(0).get("apid");
        assertEquals(1, TestDb.query(TestDb.A, "select * from omadesjoin where ajeidosid=? and ajomadaid=11", apid).size());
        // isOmada makes the list show the items of group 11 instead of a category.
        Intent group = new Intent(App.get(), apothiki_list.class).putExtra("Katigoria_name", "Καλοκαίρι").putExtra("KatigoriaIDs", "11").putExtra("isOmada", true);
        list = Robolectric.buildActivity(apothiki_list.class, group).setup().get();
        ShadowLooper.idleMainLooper();
        ListView rows = list.findViewById(R.id.apothiki_list_listview);
        assertEquals(1, rows.getAdapter().getCount());
        longClickRow(rows, 0);
        // In a group list the delete entry is titled as removal from the group.
        clickPopupItem(R.id.item_diagrafi, "Αφαίρεση απο Ομάδα");
        TestDb.confirm();
        // the link is removed on a thread of its own, which then drops the row
        for (int i = 0; i < 100 && !TestDb.query(TestDb.A, "select * from omadesjoin").isEmpty(); i++) Thread.sleep(50);
        // The extra wait after the link is gone gives the thread time to post the row removal to
        // the main looper.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(0, TestDb.query(TestDb.A, "select * from omadesjoin").size());
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void searchListsTheMatchesAndATapOpensTheItemCard() throws Exception {
        item("A100", "Μπύρα Άλφα", "5201234567890", 1.5, 2);
        item("A200", "Μπύρα Βήτα", null, 2.25, 2);
        item("B300", "Κρασί", "5209999999999", 8, 3);
        // The controller is kept so the screen can later be stopped and restarted as after leaving
        // the card.
        org.robolectric.android.controller.ActivityController<apothiki_list> controller = Robolectric.buildActivity(apothiki_list.class,
                new Intent(App.get(), apothiki_list.class).putExtra("StartedFromTreeSearch", true).putExtra("SearchValue", "μπυρα")).setup();
        ShadowLooper.idleMainLooper();
        apothiki_list list = controller.get();
        ListView rows = list.findViewById(R.id.apothiki_list_listview);
        // Both beers match the unaccented search word; the wine does not.
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Μπύρα Βήτα", text(row, R.id.txtproducttitle));
        assertEquals("Κωδ: A200", text(row, R.id.txtproductcode));
        assertEquals("Λιανική: 2.25€", text(row, R.id.txtproductlianiki));
        // 10 in stock minus 3 gives 7.00.
        assertEquals("Διαθέσιμα: 7.00", text(row, R.id.txtproductavail));
        assertEquals("Α1", text(row, R.id.txtthesi));

        // A tap on a row in search mode opens that item's card with its code.
        shadowOf(rows).performItemClick(1);
        Intent card = shadowOf(list).getNextStartedActivity();
        assertEquals(ItemInfo.class.getName(), card.getComponent().getClassName());
        assertEquals("A200", card.getStringExtra("Kwdikos_eidous"));
        // back from the card, the matches are still listed
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows.getAdapter().getCount());

        // a scanned barcode finds one item, whose card opens at once
        list = Robolectric.buildActivity(apothiki_list.class, new Intent(App.get(), apothiki_list.class).putExtra("StartedTreeFromScan", true)).setup().get();
        // Scan mode starts the camera screen for a result right after opening.
        Intent camera = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(camera_overlay_activity.class.getName(), camera.getComponent().getClassName());
        // The returned barcode belongs to exactly one item, B300, so its card opens without a list
        // choice.
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", "5209999999999"));
        ShadowLooper.idleMainLooper();
        assertEquals("B300", shadowOf(list).getNextStartedActivity().getStringExtra("Kwdikos_eidous"));
    }

    @Test
    public void searchBoxFindsAPositionAndClearingItBringsTheCategoryBack() throws Exception {
        item("A100", "Μπύρα Άλφα", "5201234567890", 1.5, 2);
        item("A200", "Μπύρα Βήτα", null, 2.25, 2);
        // B300 is in category 3, outside the category the list is opened with, and its position is
        // Ρ7.
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi,apthesi,apomada) values ('B300','Κρασί','Ρ7',3)");
        org.robolectric.android.controller.ActivityController<apothiki_list> controller =
                Robolectric.buildActivity(apothiki_list.class, new Intent(App.get(), apothiki_list.class).putExtra("KatigoriaIDs", "2")).setup();
        ShadowLooper.idleMainLooper();
        // Stopping and restarting first shows the category list survives that cycle with its two
        // rows.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        apothiki_list list = controller.get();
        ListView rows = list.findViewById(R.id.apothiki_list_listview);
        assertEquals(2, rows.getAdapter().getCount());

        android.widget.SearchView box = (android.widget.SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.menuSearch).getActionView();
        // The lower-case query matches the position Ρ7 of B300, even though B300 is not in
        // category 2.
        box.setQuery("ρ7", true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("B300", ((product_list) rows.getAdapter().getItem(0)).getApkodikos());
        // Clearing the box without submitting brings back the two category rows.
        box.setQuery("", false);
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void clientHistoryListsTheItemsLastSoldToTheClient() throws Exception {
        item("A100", "Μπύρα Άλφα", "5201234567890", 1.5, 2);
        item("A200", "Μπύρα Βήτα", null, 2.25, 2);
        // Client 7 bought A200 twice, and client 8 bought A100, which must not appear.
        TestDb.update(TestDb.A, "insert into kintrans (idmast,ktkinisi,kttipos,ktpelaths,kteidos,kthmeromhnia) values (1,1,1,7,'A200','2026-03-05'),(1,1,1,7,'A200','2026-04-09'),(1,1,1,8,'A100','2026-04-10')");
        Intent history = new Intent(App.get(), apothiki_list.class).putExtra("startedFromParalaviEidwnForm", true).putExtra("isISTORIKO", true)
                .putExtra("kwdikospelati", "7").putExtra("tiposPelati", 1);
        apothiki_list list = Robolectric.buildActivity(apothiki_list.class, history).setup().get();
        ShadowLooper.idleMainLooper();
        ListView rows = list.findViewById(R.id.apothiki_list_listview);
        // A200 shows once, with the later of its two sale dates.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Tελ.Ημερόμ.: 09 04 2026", text(rows.getAdapter().getView(0, null, rows), R.id.txtimerominia));
    }

    @Test
    public void pickerHandsTheChosenCodesBackToTheCaller() throws Exception {
        item("A100", "Μπύρα Άλφα", "5201234567890", 1.5, 2);
        item("A200", "Μπύρα Βήτα", null, 2.25, 2);
        apothiki_list list = search(new Intent().putExtra("SearchValue", "μπυρα").putExtra("startedFromParalaviEidwnForm", true));
        ListView rows = list.findViewById(R.id.apothiki_list_listview);
        // In picker mode a tap returns that row's code at once with RESULT_OK.
        shadowOf(rows).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("A100", shadowOf(list).getResultIntent().getStringExtra("KwdikosEidous"));

        list = search(new Intent().putExtra("SearchValue", "μπυρα").putExtra("startedFromParalaviEidwnForm", true));
        rows = list.findViewById(R.id.apothiki_list_listview);
        // Long clicks select several rows; the select button returns their codes joined by commas
        // in the order they were picked.
        longClickRow(rows, 1);
        longClickRow(rows, 0);
        list.findViewById(R.id.fab_select).performClick();
        assertEquals("A200,A100", shadowOf(list).getResultIntent().getStringExtra("KwdikosEidous"));
    }

    @Test
    public void rowMenuDeletesTheItemAndSetsItsPosition() throws Exception {
        item("A100", "Μπύρα Άλφα", "5201234567890", 1.5, 2);
        item("A200", "Μπύρα Βήτα", null, 2.25, 2);
        // A movement row for A200, so deleting it is refused.
        TestDb.update(TestDb.A, "insert into kintrans (idmast,kteidos) values (1,'A200')");
        apothiki_list list = search(new Intent().putExtra("SearchValue", "μπυρα"));
        ListView rows = list.findViewById(R.id.apothiki_list_listview);
        assertEquals(2, rows.getAdapter().getCount());

        longClickRow(rows, 1);
        clickPopupItem(R.id.item_setbarcode, null);
        // A barcode already held by A100 is rejected and named with its owner's code.
        TestDb.typeInScanDialog("5201234567890");
        assertEquals("Το συγκεκρικμένο barcode είναι ήδη κατοχυρημένο στον κωδικό A100", ShadowToast.getTextOfLatestToast());
        longClickRow(rows, 1);
        clickPopupItem(R.id.item_setbarcode, null);
        // An unused barcode is written to A200's apbarcd.
        TestDb.typeInScanDialog("5200000000017");
        assertEquals("5200000000017", TestDb.query(TestDb.A, "select apbarcd from apoeidh where apkodikos='A200'").get(0).get("apbarcd"));

        longClickRow(rows, 1);
        clickPopupItem(R.id.item_diagrafi, "Διαγραφή Είδους");
        TestDb.confirm();
        assertEquals("Το είδος Μπύρα Βήτα έχει κινήσεις και δεν μπορεί να διαγραφεί.", ShadowToast.getTextOfLatestToast());
        // A100 has no movements, so after confirmation it leaves both the list and the table.
        longClickRow(rows, 0);
        clickPopupItem(R.id.item_diagrafi, null);
        TestDb.confirm();
        assertEquals("Το είδος διαγράφηκε με επιτυχία!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(0, TestDb.query(TestDb.A, "select * from apoeidh where apkodikos='A100'").size());

        // After the deletion row 0 is A200; the position is set after a confirm and a typed value.
        longClickRow(rows, 0);
        clickPopupItem(R.id.item_sethtesi, null);
        TestDb.confirm();
        TestDb.typeInScanDialog("Β2");
        assertEquals("Β2", TestDb.query(TestDb.A, "select apthesi from apoeidh where apkodikos='A200'").get(0).get("apthesi"));

        // a category shown with its subcategories deletes nothing
        list = category("2,5");
        rows = list.findViewById(R.id.apothiki_list_listview);
        longClickRow(rows, 0);
        clickPopupItem(R.id.item_diagrafi, null);
        assertEquals("Η διαγραφή είδους επιτρέπεται μόνο σε κατηγογρία τελευταίου επιπέδου", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryListWithTheDatabaseDownStaysOpenAndEmpty() throws Exception {
        // Nothing listens on port 1 of this address, so every query the list makes fails.
        ConnectionsClass.ConnectionString = "jdbc:jtds:sqlserver://127.0.0.1:1;DatabaseName=A";
        apothiki_list list = category("2");
        assertFalse(list.isFinishing());
        // On a failed load the list stays open and shows no rows.
        assertEquals(0, ((ListView) list.findViewById(R.id.apothiki_list_listview)).getAdapter().getCount());
    }

    @Test
    public void newItemIsOnlyMadeInALastLevelCategory() throws Exception {
        // Several ids mean a category with subcategories, where creating an item is refused.
        apothiki_list list = category("2,5");
        shadowOf(list).clickMenuItem(R.id.menu_newitem);
        assertEquals("Η δημιουργία είδους επιτρέπεται μόνο σε κατηγορίες που δεν περιλαμβάνουν άλλες κατηγορίες.", ShadowToast.getTextOfLatestToast());
        list = category("2");
        shadowOf(list).clickMenuItem(R.id.menu_newitem);
        // With a single id, the new-item card opens with that category id.
        Intent card = shadowOf(list).getNextStartedActivity();
        assertTrue(card.getBooleanExtra("isNewItem", false));
        assertEquals("2", card.getStringExtra("KategoryIDS"));
    }

    @Test
    public void listShowsThePhotoFromTheShareElseThePlaceholder() throws Exception {
        item("A100", "Μπύρα Άλφα", "5201234567890", 1.5, 2);
        item("A200", "Μπύρα Βήτα", null, 2.25, 2);
        TestSmb.setUp();
        // The photo is looked up on the share under the item code, in a file named code-b1.jpg.
        java.io.File photo = new java.io.File(TestSmb.share, "eshop/products/A100/A100-b1.jpg");
        photo.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Runs the task that checks the share and turns photo access on before the list opens.
        new ProductsClass.ConnectiontoPhotosActiveTask().execute();
        ShadowLooper.idleMainLooper();

        apothiki_list list = category("2");
        ListView rows = list.findViewById(R.id.apothiki_list_listview);
        // The placeholder pixel at (10, 10) is the reference for "no photo found".
        int placeholder = android.graphics.BitmapFactory.decodeResource(list.getResources(), R.drawable.primemobilenoimg).getPixel(10, 10);
        // Polls for up to 50 × 100 ms until row 0 shows something other than the placeholder and
        // row 1 shows any image.
        for (int i = 0; i < 50 && (shownPixel(rows, 0) == null || shownPixel(rows, 0) == placeholder || shownPixel(rows, 1) == null); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The photo is copied into the app's files folder under the same code path.
        assertTrue(new java.io.File(list.getFilesDir(), "images/A100/A100-b1.jpg").exists());
        assertNotEquals(placeholder, (int) shownPixel(rows, 0));
        // A200 has no photo on the share, so nothing is copied and its row keeps the placeholder.
        assertFalse(new java.io.File(list.getFilesDir(), "images/A200/A200-b1.jpg").exists());
        assertEquals(placeholder, (int) shownPixel(rows, 1));
    }

    /** A pixel of the image a list row shows, once Glide has set it (null before). */
    private static Integer shownPixel(ListView rows, int position) {
        // Reads the row's image view from the list's own child views, the ones on screen.
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) rows.getChildAt(position).findViewById(R.id.menuic)).getDrawable();
        // The set image is expected to be a BitmapDrawable, whose pixel at (10, 10) is compared.
        return shown == null ? null : ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getPixel(10, 10);
    }

    private static apothiki_list search(Intent extras) {
        // The caller's extras are merged on top, so tests can add picker or other flags to a
        // search.
        Intent intent = new Intent(App.get(), apothiki_list.class).putExtra("StartedFromTreeSearch", true).putExtras(extras);
        apothiki_list list = Robolectric.buildActivity(apothiki_list.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static apothiki_list category(String ids) {
        // The title is always the same; only the ids change what the list loads.
        Intent intent = new Intent(App.get(), apothiki_list.class).putExtra("Katigoria_name", "Μπύρες").putExtra("KatigoriaIDs", ids);
        apothiki_list list = Robolectric.buildActivity(apothiki_list.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void longClickRow(ListView rows, int position) {
        // Builds the row view the adapter would show for that position.
        View row = rows.getAdapter().getView(position, null, rows);
        // Calls the long-click listener directly, with the position also used as the row id, then
        // lets posted work run.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the entry of the row's pop-up menu (an androidx PopupMenu shown in a PopupWindow). */
    private static void clickPopupItem(int id, String title) {
        // TestDb.popupList returns the list inside the pop-up menu currently shown.
        ListView menu = TestDb.popupList();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            MenuItem entry = (MenuItem) menu.getAdapter().getItem(i);
            if (entry.getItemId() == id) {
                // When a title is given, it checks that the entry reads as the mode expects.
                if (title != null) assertEquals(title, entry.getTitle().toString());
                // Clicks the entry's view through the menu list, the way a tap would.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when the pop-up has no entry with that id.
        throw new AssertionError("no menu entry " + id);
    }

    /** The node's own row: the text's parent that carries the listeners. */
    private static void clickNode(View text) {
        // Clicks the node's row, not the text view, since the listeners are on the row.
        nodeRow(text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void longClickNode(View text) {
        // A long click on the node's row, then lets posted work run.
        nodeRow(text).performLongClick();
        ShadowLooper.idleMainLooper();
    }

    private static View nodeRow(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    static View findText(View view, String text) {
        // Compares the whole text exactly; returns the first match in a depth-first walk.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Searches each child in turn and stops at the first child whose subtree holds the
                // text.
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // No view in this subtree shows the text.
        return null;
    }
}
