/*
 * Robolectric tests drive the ItemInfo item card and its tabs: each test seeds tables through
 * TestDb, opens the card with an intent, works its views and dialogs, then checks toasts, view
 * text and the rows written back. The open helper builds the activity and lets its delayed work
 * run, while tab, tableRows and cell walk the fragment and table view hierarchies down to single
 * cells. setUp runs before every test, logs in a user and inserts item A100, which every test
 * uses, either as the card it opens or as an existing code. The photo test is the only one that
 * runs ConnectiontoPhotosActiveTask against a TestSmb share; setUp sets the photo flag to false
 * before each test.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Map;

/**
 * The item card (ItemInfo) and its four tabs against the SQL Server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemCardTest {

    /** Movements are dated by day, as the date range query expects. */
    private static final java.sql.Date TODAY = java.sql.Date.valueOf(java.time.LocalDate.now());

    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        TestDb.loggedIn("nikos", 1, 1, 0);
        // Setting the flag to false here means a card opened without the photo task shows the
        // single placeholder page, which the first test asserts. The photo test runs the task
        // itself before opening the card.
        ProductsClass.accesstophotos = false;
        TestDb.update(TestDb.A, "insert into efpa (aa,omada1,omada2) values (1,24,13)");
        // Most expectations below come from this row: the 1.5 price shows as 1.50€, and the 10 in
        // apapothema and 3 in apdesm match the 7.00 available quantity the general tab shows.
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi,apbarcd,appartnumber,apthesi,aplianiki,apxondriki,apmagora,apomada,apapothema,apdesm)"
                + " values ('A100','Μπύρα Άλφα','5201234567890','PN-1','Α1',1.5,1.2,0.8,2,10,3)");
    }

    /**
     * The 600 ms idle of the main looper lets work the card posts or delays after setup finish
     * before any assertion reads its views.
     */
    private static ItemInfo open(Intent intent) {
        ItemInfo card = Robolectric.buildActivity(ItemInfo.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return card;
    }

    /**
     * Any view id works here as long as it is a TextView or subclass, such as the EditText fields
     * of the general tab.
     */
    private static String field(ItemInfo card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Reads the item back straight from the table, so assertions check what was saved rather than
     * what the card shows. get(0) throws if the code has no row.
     */
    private static Map<String, Object> row(String code) throws Exception {
        return TestDb.query(TestDb.A, "select * from apoeidh where apkodikos=?", code).get(0);
    }

    @Test
    public void generalTabShowsTheItemAndSavesItsChanges() throws Exception {
        // KategoryIDS is passed as a string; this test does not assert what the card does with it.
        ItemInfo card = open(new Intent(App.get(), ItemInfo.class).putExtra("Kwdikos_eidous", "A100").putExtra("KategoryIDS", "2"));
        assertEquals("Μπύρα Άλφα", field(card, R.id.editperigrafi));
        assertEquals("1.50€", field(card, R.id.editlianiki));
        assertEquals("Κωδικός: A100", field(card, R.id.txtparaideidous));
        // 7.00 is apapothema 10 minus apdesm 3 from the setUp row.
        assertEquals("7.00", field(card, R.id.editdiathesima));
        assertEquals("Διαθ. Χώρου : 7.00", field(card, R.id.diathesimastoxwrotxt));
        // no photos: the carousel holds the placeholder
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) tab(card, Fragment_item_genika.class).findViewById(R.id.viewpager)).getAdapter().getCount());

        ((EditText) card.findViewById(R.id.editperigrafi)).setText("Μπύρα Άλφα 500ml");
        ((EditText) card.findViewById(R.id.editlianiki)).setText("1250,5");
        // A long press on the floating button is the save path; the update is only written after
        // TestDb.confirm(), so the toast and row checks must come after it.
        card.findViewById(R.id.fab_add).performLongClick();
        TestDb.confirm();
        assertEquals("To είδος με κωδικό A100 ενημερώθηκε επιτυχώς!", ShadowToast.getTextOfLatestToast());
        assertEquals("Μπύρα Άλφα 500ml", row("A100").get("apperigrafi"));
        // The price was typed with a comma, 1250,5, and lands as 1250.5, so the card reads a comma
        // as the decimal separator. compareTo ignores BigDecimal scale, unlike equals.
        assertEquals(0, new BigDecimal("1250.5").compareTo((BigDecimal) row("A100").get("aplianiki")));

        // the card shows the saved price and saves it again unchanged
        card = open(new Intent(App.get(), ItemInfo.class).putExtra("Kwdikos_eidous", "A100"));
        // Reopening the card and saving with no edits checks that the shown form of 1250.5 parses
        // back to the same stored value.
        card.findViewById(R.id.fab_add).performLongClick();
        TestDb.confirm();
        assertEquals("To είδος με κωδικό A100 ενημερώθηκε επιτυχώς!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new BigDecimal("1250.5").compareTo((BigDecimal) row("A100").get("aplianiki")));
    }

    @Test
    public void newItemGetsTheNextCodeAndIsCreatedInItsCategory() throws Exception {
        // With 1500 the highest numeric code present, the new item form proposes 1501.
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi) values ('1500','Παλιό')");
        ItemInfo card = open(new Intent(App.get(), ItemInfo.class).putExtra("isNewItem", true).putExtra("KategoryIDS", "2"));
        assertEquals("1501", field(card, R.id.editkodikos));

        // Clicking create with an empty description is refused with a toast and writes nothing.
        card.findViewById(R.id.dimiourgiabtn).performClick();
        assertEquals("Η καταχώρηση δεν μπορεί να γίνει όταν η περιγραφή είναι κενή!", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.editperigrafi)).setText("Κρασί Λευκό");
        ((EditText) card.findViewById(R.id.editkodikos)).setText("A100");
        // A100 already exists from setUp, so create opens a dialog offering a new code instead of
        // saving.
        card.findViewById(R.id.dimiourgiabtn).performClick();
        assertEquals("Αυτός ο κωδικός υπάρχει ήδη, θέλετε να σας προτείνουμε έναν νέο;", message());
        // Accepting the offer puts back the proposed 1501 in the code field.
        TestDb.confirm();
        assertEquals("1501", field(card, R.id.editkodikos));
        ((EditText) card.findViewById(R.id.editlianiki)).setText("6,40");
        // The supplier picker is started for a result with started_from_apothikiitemgenika set;
        // the test feeds back code 5 and a name as if a supplier had been chosen.
        card.findViewById(R.id.imgpromitheutis).performClick();
        Intent suppliers = shadowOf(card).getNextStartedActivityForResult().intent;
        assertTrue(suppliers.getBooleanExtra("started_from_apothikiitemgenika", false));
        shadowOf(card).receiveResult(suppliers, Activity.RESULT_OK,
                new Intent().putExtra("promitheutisKwdikos", "5").putExtra("promitheutisEpwnymia", "Οινοποιία ΑΕ"));
        assertEquals("Οινοποιία ΑΕ", field(card, R.id.editpromitheutis));
        // The main looper is idled after create so the insert and its success toast have run
        // before the checks.
        card.findViewById(R.id.dimiourgiabtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("To είδος με κωδικό 1501 δημιουργήθηκε επιτυχώς!", ShadowToast.getTextOfLatestToast());
        Map<String, Object> created = row("1501");
        assertEquals("Κρασί Λευκό", created.get("apperigrafi"));
        assertEquals(2, created.get("apomada"));
        // apcreator takes the logged-in user name from setUp; appromhth takes the supplier code 5
        // from the result intent.
        assertEquals("nikos", created.get("apcreator"));
        assertEquals(5, created.get("appromhth"));
        assertEquals(0, new BigDecimal("6.4").compareTo((BigDecimal) created.get("aplianiki")));

        // Leaving after creating, without a save through the update path, still asks for
        // confirmation before closing.
        card.onBackPressed();
        assertEquals("Δεν έχετε ενημερώσει την καρτέλα του είδους.Θέλετε όντως να φύγετε;", message());
    }

    @Test
    public void fabMenuSetsBarcodePartNumberAndPosition() throws Exception {
        ItemInfo card = open(new Intent(App.get(), ItemInfo.class).putExtra("Kwdikos_eidous", "A100"));
        // fabAction opens the floating menu and picks an entry; each entry here shows a dialog
        // that TestDb.confirm() answers before the scan dialog appears.
        fabAction(card, R.id.lorismosbar);
        TestDb.confirm();
        // This scan has 14 digits and is refused with a toast; the row keeps its old barcode.
        TestDb.typeInScanDialog("52012345678901");
        assertEquals("Το barcode που σκανάρατε δεν ειναι έγκυρο", ShadowToast.getTextOfLatestToast());
        fabAction(card, R.id.lorismosbar);
        TestDb.confirm();
        // The 13-digit scan is stored in apbarcd and shown on the card at once.
        TestDb.typeInScanDialog("5201234567883");
        assertEquals("5201234567883", row("A100").get("apbarcd"));
        assertEquals("5201234567883", field(card, R.id.editbarcode));

        fabAction(card, R.id.lpartno);
        TestDb.confirm();
        TestDb.typeInScanDialog("PN-2");
        assertEquals("PN-2", row("A100").get("appartnumber"));

        // a second position is added to the one the item has
        fabAction(card, R.id.lorismosthesis);
        // For the position entry the scan dialog is driven by hand: its text is set and the fill
        // button clicked, then the looper idled for the write.
        TestDb.confirm();
        Dialog scan = ShadowDialog.getLatestDialog();
        ((EditText) scan.findViewById(R.id.editbarcode)).setText("Β2");
        scan.findViewById(R.id.btnsumplirwsi).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The new position is appended with a comma after the existing Α1 from setUp, not put in
        // its place.
        assertEquals("Α1,Β2", row("A100").get("apthesi"));
        assertEquals("Α1,Β2", field(card, R.id.editthesi));
    }

    @Test
    public void lowerRightsHidePurchasesAndUnofficialDocuments() throws Exception {
        // Logging in again replaces the setUp user; maria is passed 4 where nikos was passed 1.
        TestDb.loggedIn("maria", 4, 1, 0);
        TestDb.update(TestDb.A, "insert into kinhseis (kodikos,syntoma,perigrafi) values (1,'ΤΔΑ','Τιμολόγιο Πώλησης')");
        TestDb.update(TestDb.A, "insert into epafes (ekwdikos,etypos,eepwnymia) values (7,1,'Παπαδόπουλος')");
        // Document 15 has kmtipos 1 and document 16 kmtipos 0; both have a line for A100 dated
        // today.
        TestDb.update(TestDb.A, "insert into kinmast (kmno,kmtipos,kmxreosi) values (15,1,10),(16,0,10)");
        TestDb.update(TestDb.A, "insert into kintrans (idmast,ktkinisi,ktno,kttipos,ktpelaths,kteidos,kthmeromhnia) values (1,1,15,1,7,'A100',?),(2,1,16,1,7,'A100',?)",
                TODAY, TODAY);
        ItemInfo card = open(new Intent(App.get(), ItemInfo.class).putExtra("Kwdikos_eidous", "A100"));
        // Under these rights the purchases layout is gone from the card.
        assertEquals(View.GONE, card.findViewById(R.id.agoreslinearlayout).getVisibility());
        ViewGroup rows = tableRows(tab(card, FragmentItemKinisi.class));
        // Only the line of document 15 is listed, so the movement of the kmtipos 0 document is
        // hidden for this user.
        assertEquals(1, rows.getChildCount());
        assertEquals("15", cell(rows, 0, 2));
    }

    @Test
    public void deepLinkOpensTheCardOfItsCode() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("primemobileerp://item?CODE=A100"));
        assertEquals(ItemInfo.class.getName(), App.get().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ItemInfo card = open(new Intent(link).setClass(App.get(), ItemInfo.class));
        assertEquals("Μπύρα Άλφα", field(card, R.id.editperigrafi));

        // A link without a CODE parameter opens no item and reports it with a toast.
        open(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("primemobileerp://item")).setClass(App.get(), ItemInfo.class));
        assertEquals("Το είδος δεν βρέθηκε.", ShadowToast.getTextOfLatestToast());

        // With the app marked as disconnected the card asks for login and starts MainActivity with
        // action_authenticate true.
        GlobalFunctions.setIsConnected(false);
        card = open(new Intent(link).setClass(App.get(), ItemInfo.class));
        assertEquals("Παρακαλώ συνδεθείτε με τα στοιχεία σας πρώτα.", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(card).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("action_authenticate", false));
    }

    @Test
    public void stockEntryFromTheCardQueuesTheExtraQuantity() throws Exception {
        TestDb.update(TestDb.A, "insert into xoroi (xorosid,xorosperigrafi) values (1,'Έδρα')");
        // A single warehouse with apocode 1 is set up; the queued job carries it as apothiki 1.
        TestDb.update(TestDb.A, "insert into apothikes (apoid,apocode,apoperifrafi,apoxoros) values (1,1,'Κεντρική',1)");
        ItemInfo card = open(new Intent(App.get(), ItemInfo.class).putExtra("Kwdikos_eidous", "A100"));
        fabAction(card, R.id.lapografi);
        Dialog apografi = ShadowDialog.getLatestDialog();
        ((EditText) apografi.findViewById(R.id.editepipleonapothema)).setText("5");
        apografi.findViewById(R.id.btnenimerwsi).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Map<String, Object> job = TestDb.query(TestDb.A, "select * from printjobs").get(0);
        assertEquals("apografi", job.get("pj_type"));
        String json = (String) job.get("pj_json");
        // The JSON text is checked by substring, so key order does not matter; the message of the
        // assertion is the JSON itself.
        assertTrue(json, json.contains("\"posotita\":5.0") && json.contains("\"kwdikos\":\"A100\"") && json.contains("\"apothiki\":1"));
    }

    @Test
    public void movementsTabListsTheItemsDocumentsAndOpensTheirLines() throws Exception {
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi) values ('B200','Κρασί')");
        TestDb.update(TestDb.A, "insert into kinhseis (kodikos,syntoma,perigrafi) values (1,'ΤΔΑ','Τιμολόγιο Πώλησης')");
        TestDb.update(TestDb.A, "insert into epafes (ekwdikos,etypos,eepwnymia,epwlhths) values (7,1,'Παπαδόπουλος',1)");
        TestDb.update(TestDb.A, "insert into kinmast (kmno,kmlog,kmkinisi,kmposo,kmpliroteo,kmxreosi,kmpelid) values (15,'Α',1,100,124,124,1)");
        // Document 15 has one line for A100 and one for B200; the movements tab of A100 lists only
        // the A100 line.
        TestDb.update(TestDb.A, "insert into kintrans (idmast,ktkinisi,ktno,ktlog,kttipos,ktpelaths,kteidos,ktposotht,kttmonad,ktposo,kthmeromhnia)"
                + " values (1,1,15,'Α',1,7,'A100',2,1.5,3,?),(1,1,15,'Α',1,7,'B200',1,97,97,?)", TODAY, TODAY);
        ItemInfo card = open(new Intent(App.get(), ItemInfo.class).putExtra("Kwdikos_eidous", "A100"));
        // viewPager is static on ItemInfo; page 1 is the movements tab, page 2 warehouses and page
        // 3 eshop.
        ItemInfo.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        View kinisi = tab(card, FragmentItemKinisi.class);
        ViewGroup rows = tableRows(kinisi);
        assertEquals(1, rows.getChildCount());
        assertEquals("Παπαδόπουλος", cell(rows, 0, 3));

        // A click on a movement opens Quickviewproducts with eidos_kartelas set to kinisi, which
        // then lists all lines of that document.
        rows.getChildAt(0).performClick();
        Intent lines = shadowOf(card).getNextStartedActivity();
        assertEquals(Quickviewproducts.class.getName(), lines.getComponent().getClassName());
        assertEquals("kinisi", lines.getStringExtra("eidos_kartelas"));
        Quickviewproducts quick = Robolectric.buildActivity(Quickviewproducts.class, lines).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Παπαδόπουλος", quick.getSupportActionBar().getTitle().toString());
        // 24.00€ is kmpliroteo 124 minus kmposo 100 of document 15.
        assertEquals("Αξία ΦΠΑ : 24.00€", ((TextView) quick.findViewById(R.id.fpatxt)).getText().toString());
        View table = ((ViewGroup) quick.findViewById(R.id.ScrollLayout)).getChildAt(0);
        rows = tableRows(table);
        assertEquals(2, rows.getChildCount());
        // the code column's header sorts the lines by code
        ((ViewGroup) ((ViewGroup) table).getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) ((ViewGroup) table).getChildAt(0)).getChildAt(0).performClick();
        // Two clicks on the code header leave B200 in the first row, ahead of A100.
        assertEquals("B200", cell(tableRows(table), 0, 0));
        // a long press on a line offers its item card
        tableRows(table).getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.navtoitembtn).performClick();
        // The long-press dialog's button opens the item card of that line, passing its code B200.
        assertEquals("B200", shadowOf(quick).getNextStartedActivity().getStringExtra("Kwdikos_eidous"));
        // a long press on a movement offers its client's card (one of the salesman's own clients)
        rows = tableRows(kinisi);
        rows.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.navtoclientbtn).performClick();
        // The client button passes 1 in EEAA; the contact has epwlhths 1 and the document kmpelid
        // 1.
        assertEquals(1, shadowOf(card).getNextStartedActivity().getIntExtra("EEAA", 0));

        // a range that ends before the movement's date leaves it out
        ((TextView) kinisi.findViewById(R.id.txtimeromews)).setText("01/01/2000");
        // The end date 01/01/2000 falls before today's movement, so the search returns no rows.
        kinisi.findViewById(R.id.icdatesearch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, tableRows(kinisi).getChildCount());
    }

    @Test
    public void warehousesTabShowsTheStockOfEachWarehouse() throws Exception {
        TestDb.update(TestDb.A, "insert into xoroi (xorosid,xorosperigrafi) values (1,'Έδρα')");
        // Warehouse 1 has apodiauesima 1 and warehouse 2 has 0; the fourth column shows ΝΑΙ and
        // ΟΧΙ for them.
        TestDb.update(TestDb.A, "insert into apothikes (apoid,apocode,apoperifrafi,apoxoros,apodiauesima) values (1,1,'Κεντρική',1,1),(2,2,'Ελαττωματικά',1,0)");
        TestDb.update(TestDb.A, "insert into apostock (apsapoid,apseidos,apsapouema) values (1,1,8),(2,1,2)");
        ItemInfo card = open(new Intent(App.get(), ItemInfo.class).putExtra("Kwdikos_eidous", "A100"));
        ItemInfo.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ViewGroup rows = tableRows(tab(card, fragment_item_apothikes.class));
        assertEquals(2, rows.getChildCount());
        assertEquals("Κεντρική", cell(rows, 0, 1));
        // The stock of 8 comes from apostock and shows as 8.0.
        assertEquals("8.0", cell(rows, 0, 2));
        assertEquals("ΝΑΙ", cell(rows, 0, 3));
        assertEquals("ΟΧΙ", cell(rows, 1, 3));
    }

    @Test
    public void eshopTabShowsAndSavesTheFlags() throws Exception {
        TestDb.update(TestDb.A, "insert into aposhop (askodikos,asprosfora,asgsxolia,askeywords) values ('A100',1,'Δροσερή','μπύρα')");
        ItemInfo card = open(new Intent(App.get(), ItemInfo.class).putExtra("Kwdikos_eidous", "A100"));
        ItemInfo.viewPager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        View eshop = tab(card, fragment_item_eshop.class);
        assertTrue(((android.widget.CheckBox) eshop.findViewById(R.id.checkprosfora)).isChecked());
        assertEquals("Δροσερή", ((TextView) eshop.findViewById(R.id.editgenikasxolia)).getText().toString());
        ((android.widget.CheckBox) eshop.findViewById(R.id.checkneo)).setChecked(true);
        // Saving ticks checkneo, which is written as asfresko, while asprosfora and askeywords
        // keep their seeded values.
        eshop.findViewById(R.id.dimiourgiabtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("H Κατηγορία eshop του είδους με κωδικό A100 ενημερώθηκε επιτυχώς!", ShadowToast.getTextOfLatestToast());
        Map<String, Object> shop = TestDb.query(TestDb.A, "select * from aposhop where askodikos='A100'").get(0);
        assertEquals(true, shop.get("asfresko"));
        assertEquals(true, shop.get("asprosfora"));
        assertEquals("μπύρα", shop.get("askeywords"));
    }

    @Test
    public void cardAndEshopTabShowThePhotosOfTheShare() throws Exception {
        TestSmb.setUp();
        for (String slot : new String[]{"o1", "o3"}) {
            // Photos are looked up by folder eshop/products/<code> and name <code>-<slot>.jpg;
            // slots o1 and o3 get a 40x40 image, o2 none.
            java.io.File photo = new java.io.File(TestSmb.share, "eshop/products/A100/A100-" + slot + ".jpg");
            photo.getParentFile().mkdirs();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        }
        // The photo task connects to the share before the card opens; the card opened afterwards
        // counts two photos in place of the placeholder.
        new ProductsClass.ConnectiontoPhotosActiveTask().execute();
        ShadowLooper.idleMainLooper();
        ItemInfo card = open(new Intent(App.get(), ItemInfo.class).putExtra("Kwdikos_eidous", "A100"));
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) tab(card, Fragment_item_genika.class).findViewById(R.id.viewpager)).getAdapter().getCount());

        ItemInfo.viewPager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        View eshop = tab(card, fragment_item_eshop.class);
        // Clicking image_3, which has a photo, shows a dialog with the full image.
        eshop.findViewById(R.id.image_3).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imageview) != null);
        // image_2 has no photo, and clicking it shows a popup window instead.
        eshop.findViewById(R.id.image_2).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Finds the first attached fragment of the given type and returns its root view; an
     * AssertionError naming the type stops the test if none is attached.
     */
    private static View tab(ItemInfo card, Class<?> type) {
        for (androidx.fragment.app.Fragment f : card.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The data rows of a table (stand-in TableView: header row, then a scroll view of rows). */
    private static ViewGroup tableRows(View tableOrTab) {
        // A tab holds its table as the first child of its ScrollLayout; a table view passed in
        // directly is used as it is.
        View table = tableOrTab instanceof de.codecrafters.tableview.TableView ? tableOrTab
                : ((ViewGroup) tableOrTab.findViewById(R.id.ScrollLayout)).getChildAt(0);
        // In the table the header is child 0 and child 1 holds the scrollable group whose only
        // child contains one view per data row.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) table).getChildAt(1)).getChildAt(0);
    }

    private static String cell(ViewGroup rows, int row, int column) {
        // Each row is a ViewGroup of TextViews; the text is trimmed so padding in the cells does
        // not affect comparisons.
        return ((TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(column)).getText().toString().trim();
    }

    /**
     * The floating button must open its menu before the menu entry can be clicked; idling
     * afterwards lets the dialog the entry opens appear.
     */
    private static void fabAction(ItemInfo card, int id) {
        card.findViewById(R.id.fab_add).performClick();
        card.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the message text of the latest dialog, which works for the platform alert dialogs used
     * by the card's confirmations.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
