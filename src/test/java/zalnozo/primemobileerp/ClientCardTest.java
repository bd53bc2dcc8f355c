/*
 * Exercises ClientInfo under Robolectric. setUp logs in and writes one client, code 5 and type 1,
 * into database A and keeps its eeaa, which most tests open the card with. Tests type into the
 * card's fields, tap its buttons and check toasts, started intents and rows written to databases A
 * and B. Tabs are reached by tapping the ntb_horizontal bar, and their tables are read through
 * rows, which walks a fixed view path inside each tab. AFM lookups go to a GsisStandIn server
 * started by startGsis and stopped in tearDown.
 */
package zalnozo.primemobileerp;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubs.gsis.GsisStandIn;
import zalnozo.primemobileerp.Client_Kinisi_Fragment_Files.FragmentClientKinisi;
import zalnozo.primemobileerp.Client_ParaggeliaAnalutika_Fragment_Files.FragmentParaggeliaAnalutika;
import zalnozo.primemobileerp.Client_Paraggelies_Fragment_Files.FragmentClientParaggelies;
import zalnozo.primemobileerp.Client_Statistiki_Fragment_Files.FragmentClientStatistika;
import zalnozo.primemobileerp.Paraggelies.Paralavi_Paraggelies_Prosofores_Form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client card (ClientInfo, its SectionsAdapter and tab bar) and its five tabs, against the SQL Server
 * stand-in, and the AFM lookup against the GSIS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCardTest {

    /**
     * Read back by client() after the insert, which does not supply it.
     */
    private int eeaa;
    /**
     * Set only by startGsis; tearDown stops it when set.
     */
    private GsisStandIn gsis;

    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        TestDb.loggedIn("demo", 1, 2, 0);
        // The balance 12.5, turnover 300 and memo written by client() are what the first test
        // reads back.
        eeaa = client(5, 1, "ΠΕΛΑΤΗΣ ΔΟΚΙΜΗ", "094935825", "2101234567", "", "ΠΑΝΕΠΙΣΤΗΜΙΟΥ 10", "pel@example.com");
    }

    @After
    public void tearDown() {
        if (gsis != null) gsis.stop();
    }

    /** A client row; returns its EEAA. */
    private static int client(int code, int typos, String name, String afm, String phone1, String phone2, String address,
                              String email) throws Exception {
        // Every row gets the same mobile, city, eypoloipo 12.5, estziros 300, ekathgoria 2, efpa 0
        // and memo; only the arguments vary.
        TestDb.update(TestDb.A, "insert into epafes (ekwdikos, etypos, eepwnymia, eafm, ethl1, ethl2, ekinhto, edieyuynsh, epolh, eemail,"
                        + " eypoloipo, estziros, ekathgoria, efpa, ememo) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                code, typos, name, afm, phone1, phone2, "6971234567", address, "ΑΘΗΝΑ", email, 12.5, 300, 2, 0, "παλιό σχόλιο");
        // Looked up by code and type together, so a type 0 row with code 5 is a different client;
        // get(0) throws when nothing matched.
        return ((Number) TestDb.query(TestDb.A, "select eeaa from epafes where ekwdikos=? and etypos=?", code, typos)
                .get(0).get("eeaa")).intValue();
    }

    private static ClientInfo open(Intent intent) {
        ClientInfo activity = Robolectric.buildActivity(ClientInfo.class, intent).setup().get();
        // Runs the work posted during setup before the card is read.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private ClientInfo openClient() {
        return open(new Intent(App.get(), ClientInfo.class).putExtra("EEAA", eeaa));
    }

    /**
     * Takes the first fragment of the type among the activity's fragments and fails the test when
     * the tab was never created.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Taps tab i of the tab bar and returns that tab's fragment view. */
    private static View tab(ClientInfo activity, int i, Class<? extends Fragment> type) {
        ((ViewGroup) activity.findViewById(R.id.ntb_horizontal)).getChildAt(i).performClick();
        // The idle lets the tab appear and run its load before its view is returned.
        ShadowLooper.idleMainLooper();
        return fragment(activity, type).getView();
    }

    /** Opens the card, taps tab i and closes the card before the tab's load is delivered. */
    private void closeWhileTabLoads(int i) {
        ActivityController<ClientInfo> controller = Robolectric.buildActivity(ClientInfo.class,
                new Intent(App.get(), ClientInfo.class).putExtra("EEAA", eeaa)).setup();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) controller.get().findViewById(R.id.ntb_horizontal)).getChildAt(i).performClick();
        // Destroyed before the looper runs, so the tab's result arrives after the card is gone;
        // the following idle delivers it, and the test passes only if that throws nothing.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** The data rows of the tab's table: each row's cell texts joined with '|'. */
    private static List<View> rowViews(View tab) {
        // ScrollLayout's first child is the table.
        ViewGroup table = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.ScrollLayout)).getChildAt(0);
        // Child 1 of the table holds, in its first child, one view per data row; child 0 is not
        // read.
        ViewGroup rows = (ViewGroup) ((ViewGroup) table.getChildAt(1)).getChildAt(0);
        List<View> list = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) list.add(rows.getChildAt(i));
        return list;
    }

    private static List<String> rows(View tab) {
        List<String> texts = new ArrayList<>();
        for (View row : rowViews(tab)) {
            StringBuilder text = new StringBuilder();
            for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                View cell = ((ViewGroup) row).getChildAt(c);
                // Cells that are not TextViews add an empty text, so every column keeps its place
                // in the joined string.
                text.append(c == 0 ? "" : "|").append(cell instanceof TextView ? ((TextView) cell).getText() : "");
            }
            texts.add(text.toString());
        }
        return texts;
    }

    /** Picks a date in the DatePickerFragment the view opened. */
    private static void pickDate(FragmentActivity activity, View opener, int year, int month, int day) {
        opener.performClick();
        ShadowLooper.idleMainLooper();
        // The picker is the dialog of the fragment tagged "Date Picker"; months are 0-based, so
        // month 2 shows as 3 in the memo text.
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Date Picker")).getDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** 1 January of this year: inside every tab's default date range. */
    private static String january1() {
        return Calendar.getInstance().get(Calendar.YEAR) + "-01-01";
    }

    // ---------------------------------------------------------------- the card and the general tab

    @Test
    public void opensByEEAAWithItsFiveTabsAndShowsTheClient() {
        ClientInfo activity = openClient();
        ViewGroup bar = activity.findViewById(R.id.ntb_horizontal);
        // One view per tab; child 1 of tab 4 is its title.
        assertEquals(5, bar.getChildCount());
        assertEquals("Αναλυτικά", ((TextView) ((ViewGroup) bar.getChildAt(4)).getChildAt(1)).getText().toString());
        View root = activity.getWindow().getDecorView();
        assertEquals("ΠΕΛΑΤΗΣ ΔΟΚΙΜΗ", text(root, R.id.txtepwnymia));
        assertEquals("5", text(root, R.id.editkodikos));
        // 12.5 and 300 are shown with two decimals and €.
        assertEquals("12.50€", text(root, R.id.txtypoloipo));
        assertEquals("300.00€", text(root, R.id.edittziros));
        assertEquals("094935825", text(root, R.id.editafm));
        assertEquals("ΠΑΝΕΠΙΣΤΗΜΙΟΥ 10", text(root, R.id.editdieuthinsi));
        assertEquals("παλιό σχόλιο", text(root, R.id.txtoldsimeiwseis));
        assertEquals("Τιμοκατάλογος Νο1", ((android.widget.Spinner) root.findViewById(R.id.katigoriacombo)).getSelectedItem());
        // A type 1 client gets "Νέα Είσπραξη"; the type 0 supplier of savesTheClientsChanges gets
        // "Νέα Πληρωμή".
        assertEquals("Νέα Είσπραξη", text(root, R.id.txteispraji));
        assertEquals(View.VISIBLE, root.findViewById(R.id.cardtilefwno1).getVisibility());

        // A long press on Back opens Actions, and the flags must be exactly NEW_TASK and
        // CLEAR_TASK.
        activity.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent hub = started(activity);
        assertEquals(Actions.class.getName(), hub.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, hub.getFlags());
    }

    @Test
    public void deepLinkOpensTheClientByAfmOrEEAA() {
        ClientInfo byAfm = open(new Intent(Intent.ACTION_VIEW, Uri.parse("primemobileerp://client?AFM=094935825")));
        // The AFM link finds the row written in setUp.
        assertEquals(eeaa, byAfm.getClient().getEEAA());
        assertEquals("ΠΕΛΑΤΗΣ ΔΟΚΙΜΗ", text(byAfm.getWindow().getDecorView(), R.id.txtepwnymia));
        // No row has this AFM yet, so finding the client means the EEAA decided the match.
        ClientInfo byEeaa = open(new Intent(Intent.ACTION_VIEW, Uri.parse("primemobileerp://client?AFM=800174420&EEAA=" + eeaa)));
        assertEquals("ΠΕΛΑΤΗΣ ΔΟΚΙΜΗ", byEeaa.getClient().getEEPWNYMIA());

        // With no connection the card shows a toast and starts MainActivity with
        // action_authenticate.
        GlobalFunctions.setIsConnected(false);
        ActivityController<ClientInfo> controller = Robolectric.buildActivity(ClientInfo.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("primemobileerp://client?EEAA=" + eeaa))).setup();
        ShadowLooper.idleMainLooper();
        ClientInfo notLoggedIn = controller.get();
        assertEquals("Παρακαλώ συνδεθείτε με τα στοιχεία σας πρώτα.", toast());
        Intent login = started(notLoggedIn);
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("action_authenticate", false));
        // back from the login screen
        GlobalFunctions.setIsConnected(true);
        // Back on the same activity with the connection restored, the card loads the client.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("ΠΕΛΑΤΗΣ ΔΟΚΙΜΗ", text(notLoggedIn.getWindow().getDecorView(), R.id.txtepwnymia));
    }

    @Test
    public void savesTheClientsChanges() throws Exception {
        View root = openClient().getWindow().getDecorView();
        type(root, R.id.editepwnumia, "ΠΕΛΑΤΗΣ ΑΛΛΑΓΗ");
        type(root, R.id.edittilefwno2, "2109876543");
        // Comma decimals and a trailing € are accepted: 12,5 is stored as 12.5 and 1500,00€ as
        // 1500.0.
        type(root, R.id.editgenikiekptosi, "12,5");
        type(root, R.id.editplafon, "1500,00€");
        ((CheckBox) root.findViewById(R.id.checkenergos)).setChecked(false);
        click(root, R.id.dimiourgiabtn);
        // Saving an existing client shows the same text as creating one.
        assertEquals("Ο πελάτης με κωδικό 5 δημιουργήθηκε με επιτυχία", toast());
        Map<String, Object> row = TestDb.query(TestDb.A, "select * from epafes where eeaa=?", eeaa).get(0);
        assertEquals("ΠΕΛΑΤΗΣ ΑΛΛΑΓΗ", row.get("eepwnymia"));
        assertEquals("2109876543", row.get("ethl2"));
        assertEquals(12.5, ((Number) row.get("eekptosi")).doubleValue(), 0.001);
        assertEquals(1500.0, ((Number) row.get("eplafon")).doubleValue(), 0.001);
        assertEquals(Boolean.FALSE, row.get("eenergos"));

        // a supplier's card saves the supplier
        int supplier = client(5, 0, "ΠΡΟΜΗΘΕΥΤΗΣ", "", "", "", "", "");
        // Code 5 again but type 0, so this is a separate row.
        View card = open(new Intent(App.get(), ClientInfo.class).putExtra("EEAA", supplier)).getWindow().getDecorView();
        assertEquals("Νέα Πληρωμή", text(card, R.id.txteispraji));
        type(card, R.id.editepwnumia, "ΠΡΟΜΗΘΕΥΤΗΣ ΑΛΛΑΓΗ");
        click(card, R.id.dimiourgiabtn);
        assertEquals("ΠΡΟΜΗΘΕΥΤΗΣ ΑΛΛΑΓΗ", TestDb.query(TestDb.A, "select eepwnymia from epafes where eeaa=?", supplier).get(0).get("eepwnymia"));
        // Two rows after both saves: saving an existing card updates its own row.
        assertEquals(2, TestDb.query(TestDb.A, "select eeaa from epafes").size());
    }

    @Test
    public void createsANewClientUnderTheNextCodeAlsoInTheTestCompany() throws Exception {
        // bOk set to "1", the refreshed values and a live connection to B make the save also write
        // to database B.
        App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE).edit().putString("bOk", "1").commit();
        GlobalFunctions.refreshValues();
        GlobalFunctions.checkConnectionToB();
        ClientInfo activity = open(new Intent(App.get(), ClientInfo.class).putExtra("newpelatis", true));
        View root = activity.getWindow().getDecorView();
        assertEquals("Νέος Πελάτης", text(root, R.id.txtepwnymia));
        // Code 5 is the only one in use, and the new card proposes 6.
        assertEquals("6", text(root, R.id.editkodikos));
        // A new client's card hides fab_add.
        assertEquals(View.GONE, root.findViewById(R.id.fab_add).getVisibility());
        type(root, R.id.editepwnumia, "ΝΕΟΣ ΠΕΛΑΤΗΣ");
        type(root, R.id.editafm, "800174420");
        click(root, R.id.dimiourgiabtn);
        assertEquals("Ο πελάτης με κωδικό 6 δημιουργήθηκε με επιτυχία", toast());
        Map<String, Object> row = TestDb.query(TestDb.A, "select * from epafes where ekwdikos=6").get(0);
        assertEquals("ΝΕΟΣ ΠΕΛΑΤΗΣ", row.get("eepwnymia"));
        assertEquals("800174420", row.get("eafm"));
        // etypos 1, eomada 1 and eenergos true are written though only name and AFM were typed.
        assertEquals(1, row.get("etypos"));
        assertEquals(1, row.get("eomada"));
        assertEquals(Boolean.TRUE, row.get("eenergos"));
        assertEquals("ΝΕΟΣ ΠΕΛΑΤΗΣ", TestDb.query(TestDb.B, "select eepwnymia from epafes where ekwdikos=6").get(0).get("eepwnymia"));
    }

    @Test
    public void saveRefusesAnEmptyCodeABadOrTakenAfmAndAMissingTestDatabase() throws Exception {
        // Client 7 already holds 800174420, so that AFM is refused as taken further down.
        client(7, 1, "ΑΛΛΟΣ", "800174420", "", "", "", "");
        View root = openClient().getWindow().getDecorView();
        // The empty code is refused first; the code is restored to 5 before the AFM checks.
        type(root, R.id.editkodikos, "");
        click(root, R.id.dimiourgiabtn);
        assertEquals("O κωδικός δεν μπορεί να είναι κενός", toast());
        type(root, R.id.editkodikos, "5");
        // 123456789 is refused with the same message as a taken AFM.
        type(root, R.id.editafm, "123456789");
        click(root, R.id.dimiourgiabtn);
        assertEquals("Το ΑΦΜ δεν είναι έγκυρο ή υπάρχει ήδη", toast());
        type(root, R.id.editafm, "800174420");
        click(root, R.id.dimiourgiabtn);
        assertEquals("Το ΑΦΜ δεν είναι έγκυρο ή υπάρχει ήδη", toast());
        // Requiring B while hasConnectionToB is false stops the save; with the AFM emptied, the B
        // check is the one reported.
        GlobalFunctions.bOk = "1";
        GlobalFunctions.hasConnectionToB = false;
        type(root, R.id.editafm, "");
        click(root, R.id.dimiourgiabtn);
        assertEquals("Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", toast());
        // The stored AFM is unchanged, so none of the refused saves wrote the row.
        assertEquals("094935825", TestDb.query(TestDb.A, "select eafm from epafes where eeaa=?", eeaa).get(0).get("eafm"));
    }

    private View startGsis() throws Exception {
        gsis = GsisStandIn.start(0, Paths.get("stubs/data/gsis-afm.tsv"));
        // The server's url goes into gsisurl before the card opens.
        App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE).edit().putString("gsisurl", gsis.url()).commit();
        return open(new Intent(App.get(), ClientInfo.class).putExtra("newpelatis", true)).getWindow().getDecorView();
    }

    @Test
    public void afmLookupFillsTheFormFromTheRegistry() throws Exception {
        // Clears the seeded client's AFM, since a lookup of an AFM that another client holds is
        // refused, as the last check of the next test shows.
        TestDb.update(TestDb.A, "update epafes set eafm='' where eeaa=?", eeaa);
        View root = startGsis();
        type(root, R.id.editafm, "094935825");
        click(root, R.id.icon_searchafm);
        assertEquals("Ολοκληρώθηκε η αναζήτηση στοιχείων και το ΑΦΜ του πελάτη είναι ενεργό!", toast());
        assertEquals("ΠΑΡΑΔΕΙΓΜΑ Α.Ε.", text(root, R.id.editepwnumia));
        assertEquals("ΧΟΝΔΡΙΚΟ ΕΜΠΟΡΙΟ ΕΙΔΩΝ ΔΙΑΤΡΟΦΗΣ", text(root, R.id.editepaggelma));
        assertEquals("ΛΕΩΦ. ΔΟΚΙΜΩΝ 12", text(root, R.id.editdieuthinsi));
        assertEquals("11527", text(root, R.id.edittk));
        assertEquals("ΑΘΗΝΑ", text(root, R.id.editperioxi));
        // After filling the form the focus moves to edittilefwno1.
        assertTrue(root.findViewById(R.id.edittilefwno1).isFocused());
    }

    @Test
    public void afmLookupWarnsOfAnInactiveUnknownEmptyInvalidOrTakenAfm() throws Exception {
        View root = startGsis();
        type(root, R.id.editafm, "800174420");
        click(root, R.id.icon_searchafm);
        assertEquals("Ολοκληρώθηκε η αναζήτηση στοιχείων και το ΑΦΜ του πελάτη είναι ενεργό!", toast());
        assertEquals("ΔΟΚΙΜΑΣΤΙΚΗ ΕΤΑΙΡΕΙΑ ΠΕΡΙΟΡΙΣΜΕΝΗΣ ΕΥΘΥΝΗΣ", text(root, R.id.editepwnumia));
        assertEquals("ΕΠΕ", text(root, R.id.editepaggelma));
        type(root, R.id.editafm, "994639532");
        // The profession is cleared first, so its staying empty shows the inactive lookup did not
        // fill it.
        type(root, R.id.editepaggelma, "");
        click(root, R.id.icon_searchafm);
        assertEquals("Προσοχή!! Το ΑΦΜ 994639532 ΔΕΝ είναι ενεργό!", toast());
        assertEquals("ΥΠΟΔΕΙΓΜΑ ΙΩΑΝΝΗΣ", text(root, R.id.editepwnumia));
        assertEquals("", text(root, R.id.editepaggelma));
        type(root, R.id.editafm, "123456783");
        click(root, R.id.icon_searchafm);
        // Only the start of the failure text is checked.
        assertTrue(toast(), toast().startsWith("Η αναζήτηση ΑΦΜ απέτυχε"));
        type(root, R.id.editafm, "");
        click(root, R.id.icon_searchafm);
        assertEquals("Το ΑΦΜ δεν μπορεί να είναι κενό.", toast());
        type(root, R.id.editafm, "123456789");
        click(root, R.id.icon_searchafm);
        assertEquals("To ΑΦΜ δεν είναι έγυκρο.", toast());
        // Client 8 now holds 800174420, so the lookup that passed above is refused as taken.
        client(8, 1, "ΑΛΛΟΣ", "800174420", "", "", "", "");
        type(root, R.id.editafm, "800174420");
        click(root, R.id.icon_searchafm);
        assertEquals("Υπάρχει ήδη πελάτης με αυτό το ΑΦΜ. Η ενημέρωση δεν μπορεί να συνεχίσει.", toast());
    }

    @Test
    public void savesADatedNoteInTheMemoWithItsHistoryRow() throws Exception {
        ClientInfo activity = openClient();
        View root = activity.getWindow().getDecorView();
        // An empty note is refused before any date is asked for.
        click(root, R.id.btnapothsxolia);
        assertEquals("Τα σχόλια δεν μπορεί να είναι κενά.", toast());
        type(root, R.id.editsimeiwseis, "νέο σχόλιο");
        // The same button opens the date picker, and picking the date completes the save.
        pickDate(activity, root.findViewById(R.id.btnapothsxolia), 2024, 2, 5);
        assertEquals("Το σχόλιο αποθηκεύθηκε επιτυχώς.", toast());
        // The old memo, then the picked date as day/month/year, the note and a dashed line, joined
        // by newlines.
        String memo = "παλιό σχόλιο\n5/3/2024\nνέο σχόλιο\n---------------------------------";
        assertEquals(memo, text(root, R.id.txtoldsimeiwseis));
        Map<String, Object> row = TestDb.query(TestDb.A, "select cast(ememo as nvarchar(max)) as ememo, eallos from epafes where eeaa=?", eeaa).get(0);
        assertEquals(memo, row.get("ememo"));
        // Saving a note also sets eallos to 1 and writes one eshopeventhistory row for the client.
        assertEquals(1, row.get("eallos"));
        Map<String, Object> history = TestDb.query(TestDb.A, "select * from eshopeventhistory").get(0);
        assertEquals("AD_client", history.get("eeh_entity"));
        assertEquals(String.valueOf(eeaa), history.get("eeh_entitykey"));
        assertEquals("Android Comments added to client by user demo", history.get("eeh_comments"));

        type(root, R.id.editsimeiwseis, "δεύτερο");
        pickDate(activity, root.findViewById(R.id.btnapothsxolia), 2024, 2, 6);
        // A second note goes after the first block in the same format.
        assertEquals(memo + "\n6/3/2024\nδεύτερο\n---------------------------------",
                TestDb.query(TestDb.A, "select cast(ememo as nvarchar(max)) as ememo from epafes where eeaa=?", eeaa).get(0).get("ememo"));
    }

    @Test
    public void callsSendsSmsMailsAndNavigatesWithTheirEmptyFieldChecks() throws Exception {
        ClientInfo activity = openClient();
        View root = activity.getWindow().getDecorView();
        click(root, R.id.imgtil1);
        Intent dial = started(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI puts +30 before the stored ethl1.
        assertEquals("tel:+302101234567", dial.getDataString());
        click(root, R.id.imgtil2);
        // ethl2 is empty for this client, so a toast is shown.
        assertEquals("Το τηλέφωνο της επαφής είναι κενό.", toast());
        click(root, R.id.icapostolisms);
        Intent sms = started(activity);
        assertEquals("smsto:+306971234567", sms.getDataString());
        assertEquals("Κείμενο SMS", sms.getStringExtra("sms_body"));
        click(root, R.id.imgemail);
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("pel@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(root, R.id.icploigisi);
        Intent navigation = started(activity);
        // The address is quoted in the query and the intent is aimed at the Maps package.
        assertEquals("google.navigation:q='ΠΑΝΕΠΙΣΤΗΜΙΟΥ 10'", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
        click(root, R.id.icneaprosfora);
        Intent offer = started(activity);
        assertEquals(Paralavi_Paraggelies_Prosofores_Form.class.getName(), offer.getComponent().getClassName());
        assertEquals(eeaa, offer.getIntExtra("EEAA", 0));
        assertEquals(1, offer.getIntExtra("KINSTATUS", 0));
        // A new offer opens the order form for this EEAA with KINSTATUS 1 and neaprosfora.
        assertTrue(offer.getBooleanExtra("neaprosfora", false));

        // the PC switchboard, when set up
        GlobalFunctions.actionPhone = "3";
        // With actionPhone set, the call goes through a confirm dialog to a printjobs row of type
        // call; the actionPhone value comes back as pj_qty and the mobile number sits in pj_json.
        click(root, R.id.imgkin);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Η εντολή στάλθηκε στον υπολογιστή.", toast());
        Map<String, Object> job = TestDb.query(TestDb.A, "select * from printjobs").get(0);
        assertEquals("call", job.get("pj_type"));
        assertEquals(3, job.get("pj_qty"));
        assertTrue(String.valueOf(job.get("pj_json")).contains("6971234567"));
        // No dial intent starts in this mode.
        assertNull(started(activity));

        int empty = client(9, 1, "ΧΩΡΙΣ", "", "", "", "", "");
        // client() always writes a mobile, so it is emptied here for the SMS check.
        TestDb.update(TestDb.A, "update epafes set ekinhto='' where eeaa=?", empty);
        View noData = open(new Intent(App.get(), ClientInfo.class).putExtra("EEAA", empty)).getWindow().getDecorView();
        click(noData, R.id.icapostolisms);
        assertEquals("Το κινητό της επαφής είναι κενό.", toast());
        click(noData, R.id.imgemail);
        assertEquals("Tο email είναι κενό.", toast());
        click(noData, R.id.icploigisi);
        assertEquals("Η Διεύθυνση της επαφής είναι κενή.", toast());
    }

    // ---------------------------------------------------------------- the other tabs

    @Test
    public void movementsTabListsTheDateRangeWithTheBalanceAndOpensARow() throws Exception {
        // Short names for kinisi 1 and 13, shown in the rows' second column.
        TestDb.update(TestDb.A, "insert into kinhseis (kodikos, syntoma, perigrafi) values (1,'ΤΔΑ','Τιμολόγιο'),(13,'ΕΙΣ','Είσπραξη')");
        String mast = "insert into kinmast (kmimerominia, kmno, kmlog, kmkinisi, kmtipos, kmpelatis, kmpliroteo, kmposo, kmtodelete, kmplsxolia) values (?,?,?,?,1,5,?,?,?,?)";
        // Of the four rows, number 8 has kmtodelete 1 and number 2 is from an earlier year outside
        // the default range.
        TestDb.update(TestDb.A, mast, january1(), 7, "Α", 1, 124.0, 100.0, 0, "πρώτη");
        TestDb.update(TestDb.A, mast, january1(), 3, "Α", 13, 50.0, 50.0, 0, "είσπραξη");
        TestDb.update(TestDb.A, mast, january1(), 8, "Α", 1, 99.0, 80.0, 1, "σβησμένη");
        TestDb.update(TestDb.A, mast, "2020-06-01", 2, "Α", 1, 10.0, 8.0, 0, "παλιά");
        ClientInfo activity = openClient();
        View tab = tab(activity, 1, FragmentClientKinisi.class);
        List<String> rows = rows(tab);
        // The deleted row and the old row are left out.
        assertEquals(2, rows.size());
        // Date as dd/MM/yy, short name, number, kmpliroteo, series and comment.
        assertTrue(rows.get(0), rows.get(0).matches("01/01/\\d\\d\\|ΤΔΑ\\|7\\|124.00€\\|Α\\|πρώτη"));
        assertEquals("Τρέχον Υπόλοιπο : 12.50€", text(tab, R.id.ypoloipotxt));

        rowViews(tab).get(1).performClick();
        // Row 1, the kinisi 13 receipt, opens nothing when tapped.
        assertNull(started(activity));
        rowViews(tab).get(0).performClick();
        Intent view = started(activity);
        assertEquals(Quickviewproducts.class.getName(), view.getComponent().getClassName());
        int kmid = ((Number) TestDb.query(TestDb.A, "select kmid from kinmast where kmno=7").get(0).get("kmid")).intValue();
        // The tapped row passes its kmid, the client's name and the kind "kinisi" to
        // Quickviewproducts.
        assertEquals(kmid, view.getIntExtra("KinisiID", 0));
        assertEquals("ΠΕΛΑΤΗΣ ΔΟΚΙΜΗ", view.getStringExtra("pelatisname"));
        assertEquals("kinisi", view.getStringExtra("eidos_kartelas"));

        pickDate(activity, tab.findViewById(R.id.txtimeromapo), 2020, 0, 1);
        // Moving the start back to that earlier year brings in the old row; the deleted one stays
        // out.
        assertEquals(3, rows(tab).size());
        // a load that ends after the card was closed changes nothing
        closeWhileTabLoads(1);
    }

    @Test
    public void ordersTabListsOpenOrdersOrAllAndOpensTheForm() throws Exception {
        TestDb.update(TestDb.A, "insert into kinhseis (kodikos, syntoma, perigrafi) values (44,'ΠΡΣ','Προσφορά'),(45,'ΠΑΡ','Παραγγελία')");
        TestDb.update(TestDb.A, "insert into trpliromis (id, perigrafi) values (1,'Μετρητά')");
        String mast = "insert into kinparmast (kinno, kinlog, kinkinisi, kintipos, kinstatus, kinpelatis, kinpliroteo, kinimerominia) values (?,'Α',?,1,?,5,?,?)";
        // Offer 11 has status 1; orders 21, 22 and 23 have statuses 2, 3 and 6.
        TestDb.update(TestDb.A, mast, 11, 44, 1, 10.0, january1());
        TestDb.update(TestDb.A, mast, 21, 45, 2, 20.0, january1());
        TestDb.update(TestDb.A, mast, 22, 45, 3, 30.0, january1());
        TestDb.update(TestDb.A, mast, 23, 45, 6, 40.0, january1());
        ClientInfo activity = openClient();
        View tab = tab(activity, 2, FragmentClientParaggelies.class);
        List<String> rows = rows(tab);
        // Two of the four show by default; the second is order 22, status 3, shown as "Αναμονή".
        assertEquals(2, rows.size());
        assertTrue(rows.get(1), rows.get(1).matches("01/01/\\d\\d\\|Παραγγελία\\|22\\|30.00€\\|Α\\|Αναμονή\\|.*"));
        assertEquals("Τρέχον Υπόλοιπο : 12.50€", text(tab, R.id.ypoloipotxt));
        ((CheckBox) tab.findViewById(R.id.statuscheckbox)).setChecked(true);
        ShadowLooper.idleMainLooper();
        // The checked box shows all four, with the offer first.
        assertEquals(4, rows(tab).size());
        assertTrue(rows(tab).get(0).contains("|Προσφορά|"));

        rowViews(tab).get(1).performClick();
        Intent form = started(activity);
        assertEquals(Paralavi_Paraggelies_Prosofores_Form.class.getName(), form.getComponent().getClassName());
        int kinid = ((Number) TestDb.query(TestDb.A, "select kinid from kinparmast where kinno=21").get(0).get("kinid")).intValue();
        // KINID and Kinno travel as strings, KINSTATUS and EEAA as ints, and the payment name
        // comes from trpliromis.
        assertEquals(String.valueOf(kinid), form.getStringExtra("KINID"));
        assertEquals(2, form.getIntExtra("KINSTATUS", 0));
        assertEquals("21", form.getStringExtra("Kinno"));
        assertEquals(eeaa, form.getIntExtra("EEAA", 0));
        assertEquals("Μετρητά", form.getStringExtra("tropospliromis"));

        // a load that ends after the card was closed changes nothing
        closeWhileTabLoads(2);

        // a failed load is reported
        TestDb.update(TestDb.A, "drop table trpliromis");
        ((CheckBox) tab.findViewById(R.id.statuscheckbox)).setChecked(false);
        ShadowLooper.idleMainLooper();
        // Dropping trpliromis makes the reload fail; its toast names the table and the grid is
        // left empty.
        assertTrue(toast(), toast().contains("TRPLIROMIS"));
        assertEquals(0, rows(tab).size());
    }

    @Test
    public void statisticsTabShowsPerItemFigures() throws Exception {
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos, apperigrafi) values ('A1','ΕΙΔΟΣ ΕΝΑ')");
        TestDb.update(TestDb.A, "insert into kinmast (kmimerominia, kmpelatis, kmtodelete) values (?,5,0)", january1());
        int kmid = ((Number) TestDb.query(TestDb.A, "select kmid from kinmast").get(0).get("kmid")).intValue();
        String line = "insert into kintrans (idmast, kthmeromhnia, kttipos, ktpelaths, kteidos, ktposotht, ktkmonad, kttmonad, ktposo) values (?,?,1,5,'A1',?,?,?,?)";
        // Two lines this year, quantity 2 with ktkmonad 6, kttmonad 10, ktposo 20 and quantity 3
        // with 7, 12 and 36, plus an older line of 9 outside the range.
        TestDb.update(TestDb.A, line, kmid, january1(), 2, 6.0, 10.0, 20.0);
        TestDb.update(TestDb.A, line, kmid, january1(), 3, 7.0, 12.0, 36.0);
        TestDb.update(TestDb.A, line, kmid, "2020-01-10", 9, 7.0, 12.0, 108.0);
        ClientInfo activity = openClient();
        View tab = tab(activity, 3, FragmentClientStatistika.class);
        // 5 = 2 + 3; 32.50 = the average ktkmonad 6.5 times 5; 56.00 = 20 + 36; 23.50 = 56 −
        // 32.50; 11.00 = the average kttmonad of 10 and 12.
        assertEquals(List.of("A1|ΕΙΔΟΣ ΕΝΑ|5.00|32.50€|56.00€|23.50€|11.00€"), rows(tab));
        // a tapped item row opens nothing
        rowViews(tab).get(0).performClick();
        // A tapped item row starts no activity.
        assertNull(started(activity));
    }

    @Test
    public void openOrderBalancesTabShowsWhatIsLeftPerItemOnce() throws Exception {
        String line = "insert into kinpar (kinidmaster, kintipos, kinstatus, kinpelatis, kineidos, kinonomasia, kinposot, kinektel, kinakir) values (1,1,?,5,?,?,?,?,?)";
        // A1 has kinposot 10, kinektel 4 and kinakir 1 at status 2 and kinposot 5 at status 7;
        // B2's kinposot equals its kinektel; C3 is at status 6.
        TestDb.update(TestDb.A, line, 2, "A1", "ΕΙΔΟΣ ΕΝΑ", 10.0, 4.0, 1.0);
        TestDb.update(TestDb.A, line, 7, "A1", "ΕΙΔΟΣ ΕΝΑ", 5.0, 0.0, 0.0);
        TestDb.update(TestDb.A, line, 3, "B2", "ΕΙΔΟΣ ΔΥΟ", 3.0, 3.0, 0.0);
        TestDb.update(TestDb.A, line, 6, "C3", "ΕΙΔΟΣ ΤΡΙΑ", 8.0, 0.0, 0.0);
        ActivityController<ClientInfo> controller = Robolectric.buildActivity(ClientInfo.class,
                new Intent(App.get(), ClientInfo.class).putExtra("EEAA", eeaa)).setup();
        ShadowLooper.idleMainLooper();
        View tab = tab(controller.get(), 4, FragmentParaggeliaAnalutika.class);
        // A1 sums to 15 with 4 and 1 taken off, leaving 15 − 4 − 1 = 10; B2 leaves 0 and C3 is not
        // listed.
        assertEquals(List.of("A1|ΕΙΔΟΣ ΕΝΑ|15.00|4.00|1.00|10.00"), rows(tab));
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        // After a restart the tab still has one row rather than a repeated one.
        assertEquals(1, rows(fragment(controller.get(), FragmentParaggeliaAnalutika.class).getView()).size());
    }

    @Test
    public void salesmanSeesOnlyHisMovementsAndNoTurnover() throws Exception {
        // The card below is opened under this user, not the one from setUp.
        TestDb.loggedIn("polhths", 4, 2, 0);
        TestDb.update(TestDb.A, "insert into kinhseis (kodikos, syntoma, perigrafi) values (1,'ΤΔΑ','Τιμολόγιο')");
        // Both movements belong to this client; kmpolitou is 1 for number 1 and 2 for number 2.
        String mast = "insert into kinmast (kmimerominia, kmno, kmlog, kmkinisi, kmtipos, kmpelatis, kmpliroteo, kmpolitou) values (?,?,'Α',1,1,5,10,?)";
        TestDb.update(TestDb.A, mast, january1(), 1, 1);
        TestDb.update(TestDb.A, mast, january1(), 2, 2);
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos, apperigrafi) values ('A1','ΕΙΔΟΣ ΕΝΑ')");
        int kmid = ((Number) TestDb.query(TestDb.A, "select kmid from kinmast where kmno=1").get(0).get("kmid")).intValue();
        TestDb.update(TestDb.A, "insert into kintrans (idmast, kthmeromhnia, kttipos, ktpelaths, kteidos, ktposotht, ktkmonad, kttmonad, ktposo) values (?,?,1,5,'A1',1,6,10,10)",
                kmid, january1());
        ClientInfo activity = openClient();
        // The turnover field is hidden for this user.
        assertEquals(View.GONE, activity.findViewById(R.id.edittziros).getVisibility());
        List<String> movements = rows(tab(activity, 1, FragmentClientKinisi.class));
        assertEquals(1, movements.size());
        // Only number 1 is listed.
        assertTrue(movements.get(0), movements.get(0).contains("|1|"));
        // One line of quantity 1 with ktkmonad 6 and kttmonad 10: the ktposo column is blank, 4.00
        // = 10 − 6, and 10.00 is the kttmonad.
        assertEquals("A1|ΕΙΔΟΣ ΕΝΑ|1.00|6.00€||4.00€|10.00€", rows(tab(activity, 3, FragmentClientStatistika.class)).get(0));
    }
}
