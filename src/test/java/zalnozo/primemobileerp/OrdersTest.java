/*
 * Drives the orders/offers list activity under Robolectric against the two test databases A and B,
 * which are seeded with SQL, and checks both the rendered rows and the database rows each action
 * leaves. The flow runs the same way in every test: order inserts a header with its lines and
 * returns its kinid, openList starts the activity on a spinner position, and rowMenu with answer
 * drives a status change through the row popup and its confirmation dialog. rows, statuses and
 * value then read the outcome back. Every step that starts work is followed by idling the main
 * looper, so results posted by background tasks arrive before the assertions run.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zalnozo.primemobileerp.Paraggelies.Paralavi_Paraggelies_Prosofores_Form;
import zalnozo.primemobileerp.Paraggelies.forma_Parageliwn_Prosforwn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The orders/offers list (forma_Parageliwn_Prosforwn): filters, the status changes of the row menu
 * through ParaggeliesGlobalClass.changeParaggeliaStatusTask, and the check of servable orders.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        // Both databases get the same payment type, movement kinds 44 and 45, client 7 and three
        // items, so B can be checked against A when a change is mirrored there.
        for (String db : new String[]{TestDb.A, TestDb.B}) {
            // Payment type 1 is the kintrpliromis that every order header inserted by order()
            // refers to.
            TestDb.update(db, "insert into trpliromis (id, perigrafi) values (1, N'Μετρητά')");
            // Kind 44 is the one order() gives to status 1 and kind 45 the one it gives to every
            // other status.
            TestDb.update(db, "insert into kinhseis (kodikos, syntoma, perigrafi, athristis) values (44, N'ΠΡΟΣΦ', N'Προσφορά', 25), (45, N'ΠΑΡ', N'Παραγγελία', 26)");
            TestDb.update(db, "insert into epafes (ekwdikos, etypos, eepwnymia, eafm, ethl1, ekinhto) values (7, 1, N'Καφέ Αθηνά', '094000001', '2101234567', '6971234567')");
            // These are the starting item figures that later tests reason from: 1001 has 5 in
            // stock, 8 in apdesm and 6 in apanamenomena, 2001 has 0 in stock, and 3001 has 9 in
            // stock and nothing reserved.
            TestDb.update(db, "insert into apoeidh (apkodikos, apperigrafi, apapothema, apdesm, apanamenomena) values ('1001', N'Καφές', 5, 8, 6), ('2001', N'Πορτοκαλάδα', 0, 12, 12), ('3001', N'Κακάο', 9, 0, 0)");
        }
        // The default login is demo; tests that need another user, or a last argument of 1, call
        // loggedIn again before they open a screen.
        TestDb.loggedIn("demo", 1, 2, 0);
        // With BUP off a status change asks a single question; testCompanyIsUpdatedOnlyWhenAsked
        // switches it on to get the second question about the test database.
        GlobalFunctions.BUP = false;
        // A is made the active connection, so the screens read and write the rows seeded in A.
        ConnectionsClass.SwitchtoA();
    }

    /** An order (status 1 = offer) of client 7 with lines {code, qty, picked[, delivered]}; returns its kinid. */
    static int order(String db, int no, int status, String log, Object[]... lines) throws Exception {
        // The header total is the sum of the line quantities, so lines of 3 and 12 store 15, which
        // the list shows as Συν.Τεμάχια: 15.0.
        double qty = 0;
        for (Object[] l : lines) qty += ((Number) l[1]).doubleValue();
        // The parameters follow the placeholders in order, so kinpliroteo is 10 × the order number
        // and kinsxolia1 is the comment text that the search test looks for.
        TestDb.update(db, "insert into kinparmast (kinno, kinlog, kinkinisi, kintipos, kinstatus, kinpelatis, kinpelid, kintrpliromis, kinpliroteo, kinsinposot, kinsxolia1) values (?,?,?,1,?,7,1,1,?,?,?)",
                no, log, status == 1 ? 44 : 45, status, 10.0 * no, qty, "σχόλιο " + no);
        // Reading max(kinid) right after the insert gives the new header only while the ids keep
        // rising and no other writer inserts in between.
        int kinid = ((Number) TestDb.query(db, "select max(kinid) as id from kinparmast").get(0).get("id")).intValue();
        for (Object[] l : lines) {
            // Each line copies the header's number, series, client and status; the fourth entry of
            // a line array is the delivered amount, 0 when the array holds only three entries.
            TestDb.update(db, "insert into kinpar (kinidmaster, kintipos, kinno, kinlog, kinpelatis, kinpelid, kineidos, kinonomasia, kinstatus, kinposot, kinpick, kinektel, kintmonad) values (?,1,?,?,7,1,?,?,?,?,?,?,2)",
                    kinid, no, log, l[0], "είδος " + l[0], status, l[1], l[2], l.length > 3 ? l[3] : 0);
        }
        return kinid;
    }

    static forma_Parageliwn_Prosforwn openList(int spinnerPosition) {
        // setup() runs the full create/start/resume sequence; the idle lets the first load finish
        // before the spinner is moved.
        forma_Parageliwn_Prosforwn activity = Robolectric.buildActivity(forma_Parageliwn_Prosforwn.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((Spinner) activity.findViewById(R.id.combobox)).setSelection(spinnerPosition);
        // Changing the spinner selection reloads the list, so this second idle is needed before
        // the rows are read.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Each adapter position is rendered into a fresh view (convertView is null) and its four text
     * fields are joined with " | ", giving strings like "Παραγγελία No.20 A | Καφέ Αθηνά |
     * Συν.Τεμάχια: 15.0 | Συν.Pick: 1.0".
     */
    static List<String> rows(forma_Parageliwn_Prosforwn activity) {
        ListView list = activity.findViewById(R.id.kataxwrimenes_listes_lisview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.txtlistid) + " | " + text(row, R.id.txtcreatedby) + " | " + text(row, R.id.txtplithoseidwn) + " | " + text(row, R.id.txtpick));
        }
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Long-presses a row of the list and picks an item (or sub-item) of its popup menu. */
    static void rowMenu(forma_Parageliwn_Prosforwn activity, int position, int itemId) {
        ListView list = activity.findViewById(R.id.kataxwrimenes_listes_lisview);
        // The listener is called directly with a freshly rendered row instead of a touch;
        // TestDb.popupItem then picks the item from the popup that the long press opened.
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        TestDb.popupItem(itemId);
    }

    static void menu(forma_Parageliwn_Prosforwn activity, int itemId) {
        // The item is fired through the shadow's options menu, and the idle runs whatever the
        // handler posted.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The list position of the row of order number no. */
    static int row(forma_Parageliwn_Prosforwn activity, int no) {
        List<String> rows = rows(activity);
        // The spaces on both sides keep order 2 from matching " No.20 ", and a missing order fails
        // with the whole row list in the message.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(" No." + no + " ")) return i;
        throw new AssertionError("no row " + no + " in " + rows);
    }

    /** Answers the latest dialog (Ναί / Όχι) and lets the tasks it starts finish. */
    static String answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the click because the click dismisses the dialog.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        // Idling after the click lets the task started by the button finish, or show its next
        // dialog, before the caller asserts.
        ShadowLooper.idleMainLooper();
        return message;
    }

    /** The header statuses, oldest order first. */
    static String statuses() throws Exception {
        List<Object> statuses = new ArrayList<>();
        // Ordering by kinid gives the statuses in insertion order, so a result such as "[1, 6, 2]"
        // maps onto the orders in the order the test created them.
        for (Map<String, Object> row : TestDb.query(TestDb.A, "select kinstatus from kinparmast order by kinid")) statuses.add(row.get("kinstatus"));
        return statuses.toString();
    }

    static Object value(String db, String sql, Object... params) throws Exception {
        // This returns the first column of the first row; a query with no rows makes get(0) throw.
        return TestDb.query(db, sql, params).get(0).values().iterator().next();
    }

    @Test
    public void listFiltersByStatusDateSeriesAndSearch() throws Exception {
        order(TestDb.A, 20, 2, "A", new Object[]{"1001", 3, 1}, new Object[]{"2001", 12, 0});
        order(TestDb.A, 21, 2, "WEB", new Object[]{"3001", 2, 0});
        order(TestDb.A, 5, 1, "A", new Object[]{"1001", 1, 0});
        int old = order(TestDb.A, 19, 2, "A", new Object[]{"1001", 1, 0});
        // Order 19 is dated four months back so that position 1 leaves it out, while position 9
        // below still counts it.
        TestDb.update(TestDb.A, "update kinparmast set kinimerominia = dateadd(month, -4, getdate()) where kinid = ?", old);
        // Order 20 is dated two seconds back so that it sorts reliably below order 21, which was
        // inserted almost at the same moment.
        TestDb.update(TestDb.A, "update kinparmast set kinimerominia = dateadd(second, -2, getdate()) where kinno = 20");

        // Position 1 lists only orders 20 and 21: the offer and the old order are missing, and
        // order 20's pick column is the sum of its line picks, 1 + 0 = 1.0.
        forma_Parageliwn_Prosforwn activity = openList(1);
        assertEquals(List.of("Παραγγελία No.21 WEB | Καφέ Αθηνά | Συν.Τεμάχια: 2.0 | Συν.Pick: 0.0",
                "Παραγγελία No.20 A | Καφέ Αθηνά | Συν.Τεμάχια: 15.0 | Συν.Pick: 1.0"), rows(activity));

        ((CheckBox) activity.findViewById(R.id.checkboxeshop)).setChecked(true);
        // With checkboxeshop ticked only the order of series WEB remains.
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows(activity).size());
        assertTrue(rows(activity).get(0).startsWith("Παραγγελία No.21 WEB"));
        ((CheckBox) activity.findViewById(R.id.checkboxeshop)).setChecked(false);
        ShadowLooper.idleMainLooper();

        Menu menu = shadowOf(activity).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        // The submitted query matches the comment text that order() stored, and "σχόλιο 20" is not
        // a substring of "σχόλιο 21".
        search.setQuery("σχόλιο 20", true);
        assertEquals(1, rows(activity).size());
        assertTrue(rows(activity).get(0).startsWith("Παραγγελία No.20 A"));
        // Clearing the query without submitting is enough to bring both rows back.
        search.setQuery("", false);
        assertEquals(2, rows(activity).size());

        ((Spinner) activity.findViewById(R.id.combobox)).setSelection(9);
        // Position 9 widens the list to three rows.
        ShadowLooper.idleMainLooper();
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void salesmanSeesHisSeriesAndNeedsRightsToChangeStatus() throws Exception {
        order(TestDb.A, 20, 2, "A", new Object[]{"1001", 3, 0});
        order(TestDb.A, 21, 2, "B", new Object[]{"1001", 3, 0});
        // maria logs in after the orders exist; her list shows only the series-A order, and the
        // refusals below depend on her rights.
        TestDb.loggedIn("maria", 4, 2, 0);
        forma_Parageliwn_Prosforwn activity = openList(1);
        assertEquals(1, rows(activity).size());
        assertTrue(rows(activity).get(0).startsWith("Παραγγελία No.20 A"));

        rowMenu(activity, 0, R.id.ch_anamoni);
        // The refusal comes as a toast with no dialog, so there is nothing to answer.
        assertEquals("Δεν έχετε δικαίωμα αλλαγής.", ShadowToast.getTextOfLatestToast());
        rowMenu(activity, 0, R.id.ch_oloklirwsi);
        assertEquals("Δεν έχετε δικαίωμα ολοκλήρωσης.", ShadowToast.getTextOfLatestToast());
        rowMenu(activity, 0, R.id.ch_epexergasia);
        // The processing change is allowed for her: confirming it moves order 20 to status 4.
        assertEquals("θέλετε να αλλάξετε την κατάσταση της παραγγελίας σε 'Επεξεργασία'", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(4, value(TestDb.A, "select kinstatus from kinparmast where kinno = 20"));
    }

    @Test
    public void changeToWaitingMarksTheLinesOrdered() throws Exception {
        // Order 20 has lines of 3 (1 picked) and 12 (none picked).
        int kinid = order(TestDb.A, 20, 2, "A", new Object[]{"1001", 3, 1}, new Object[]{"2001", 12, 0});
        forma_Parageliwn_Prosforwn activity = openList(1);
        rowMenu(activity, 0, R.id.ch_anamoni);
        assertEquals("θέλετε να αλλάξετε την κατάσταση της παραγγελίας σε 'Αναμονή'", answer(DialogInterface.BUTTON_POSITIVE));

        assertEquals("Η αλλαγή σε αναμονή έγινε με επιτυχία", ShadowToast.getTextOfLatestToast());
        // Moving to waiting sets status 3 and writes kinsinparag as the full 3 + 12 = 15, whatever
        // was picked.
        assertEquals("[{kinstatus=3, kinsinparag=15.0000}]", TestDb.query(TestDb.A, "select kinstatus, kinsinparag from kinparmast").toString());
        // Each line takes status 3 with kinparagel equal to its own quantity.
        assertEquals("[{kinstatus=3, kinparagel=3.0000}, {kinstatus=3, kinparagel=12.0000}]",
                TestDb.query(TestDb.A, "select kinstatus, kinparagel from kinpar where kinidmaster = ? order by kinid", kinid).toString());
        // The order has left status 2, so the position-1 list is now empty.
        assertEquals(0, rows(activity).size());
    }

    @Test
    public void statusRulesRefuseChangesFromTheWrongStatus() throws Exception {
        order(TestDb.A, 5, 1, "A", new Object[]{"1001", 1, 0});
        order(TestDb.A, 30, 6, "A", new Object[]{"1001", 1, 0});
        order(TestDb.A, 31, 4, "A", new Object[]{"1001", 1, 0});
        // Every refusal at position 0 is a toast and changes nothing, as the final check of [1, 6,
        // 2] shows for offer 5 and order 30.
        forma_Parageliwn_Prosforwn activity = openList(0);
        rowMenu(activity, 0, R.id.ch_paraggelia);
        assertEquals("Αλλαγή κατάστασης σε Παραγγελία, γίνεται μόνο όταν αυτή βρίσκεται σε κατάσταση πριν από την Αποστολή!", ShadowToast.getTextOfLatestToast());
        rowMenu(activity, 0, R.id.ch_akurwsi);
        assertEquals("Ακύρωση γίνεται μόνο σε παραγγελία!", ShadowToast.getTextOfLatestToast());
        rowMenu(activity, 0, R.id.ch_oloklirwsi);
        assertEquals("Ολοκλήρωση δεν γίνεται σε αυτό το Status", ShadowToast.getTextOfLatestToast());

        ((Spinner) activity.findViewById(R.id.combobox)).setSelection(3);
        // Row 0 at position 3 is order 31, the one in status 4, which is the only order the final
        // checks show changing.
        ShadowLooper.idleMainLooper();
        rowMenu(activity, 0, R.id.ch_anamoni);
        assertEquals("Αλλαγή κατάστασης σε Παραγγελία, γίνεται μόνο όταν αυτή βρίσκεται σε κατάσταση Αναμονής!", ShadowToast.getTextOfLatestToast());
        rowMenu(activity, 0, R.id.ch_timologisi);
        assertEquals("Αλλαγή κατάστασης γίνεται μόνο σε παραγγελία!", ShadowToast.getTextOfLatestToast());
        rowMenu(activity, 0, R.id.ch_paraggelia);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Η αλλαγή σε παραγγελία έγινε με επιτυχία", ShadowToast.getTextOfLatestToast());
        // Confirming the change to order moves 31 from status 4 back to 2.
        assertEquals(2, value(TestDb.A, "select kinstatus from kinparmast where kinno = 31"));
        assertEquals("[1, 6, 2]", statuses());
    }

    @Test
    public void completionAndCancellationReleaseTheReservedStock() throws Exception {
        // Order 20 is in status 4 with a line of 3 (3 picked, 1 delivered) and a line of 12 not
        // delivered; order 21 is in status 2 with 5 of 1001.
        int done = order(TestDb.A, 20, 4, "A", new Object[]{"1001", 3, 3, 1}, new Object[]{"2001", 12, 0});
        int cancelled = order(TestDb.A, 21, 2, "A", new Object[]{"1001", 5, 0});
        // Position 3 shows order 20 on row 0; after it is completed, row 0 of position 1 is order
        // 21.
        forma_Parageliwn_Prosforwn activity = openList(3);
        rowMenu(activity, 0, R.id.ch_oloklirwsi);
        assertEquals("θέλετε να αλλάξετε την κατάσταση της παραγγελίας σε 'Ολοκληρωμένη'", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Η αλλαγή σε ολοκληρωμένη έγινε με επιτυχία", ShadowToast.getTextOfLatestToast());

        ((Spinner) activity.findViewById(R.id.combobox)).setSelection(1);
        ShadowLooper.idleMainLooper();
        rowMenu(activity, 0, R.id.ch_akurwsi);
        assertEquals("θέλετε να αλλάξετε την κατάσταση της παραγγελίας σε 'Ακυρωμένη'", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Η αλλαγή σε ακυρωμένη έγινε με επιτυχία", ShadowToast.getTextOfLatestToast());

        // Completion writes kinsinektel as the full 15 even though only 1 was delivered, and
        // cancellation writes the 5 of order 21.
        assertEquals("[{kinid=" + done + ", kinstatus=6, kinsinektel=15.0000}, {kinid=" + cancelled + ", kinstatus=9, kinsinektel=5.0000}]",
                TestDb.query(TestDb.A, "select kinid, kinstatus, kinsinektel from kinparmast order by kinid").toString());
        // Each line takes its header's new status and a kinektel equal to its quantity; the
        // amounts released are quantity minus delivered, 3 − 1 = 2 and 12 − 0 = 12 for order 20
        // and 5 for order 21, which takes 2001 from 12 to 0 in both columns and 1001's
        // apanamenomena from 6 to 6 − 2 − 5 = −1.
        assertEquals("[{kinstatus=6, kinektel=3.0000}, {kinstatus=6, kinektel=12.0000}, {kinstatus=9, kinektel=5.0000}]",
                TestDb.query(TestDb.A, "select kinstatus, kinektel from kinpar order by kinid").toString());
        // 1001: 8 reserved less the 2 undelivered of the completed and the 5 of the cancelled order
        assertEquals("[{apdesm=1.0000, apanamenomena=-1.0000}, {apdesm=0.0000, apanamenomena=0.0000}]",
                TestDb.query(TestDb.A, "select apdesm, apanamenomena from apoeidh where apkodikos in ('1001', '2001') order by apkodikos").toString());
    }

    @Test
    public void testCompanyIsUpdatedOnlyWhenAsked() throws Exception {
        order(TestDb.A, 20, 2, "A", new Object[]{"1001", 3, 0});
        order(TestDb.A, 21, 2, "A", new Object[]{"1001", 4, 0});
        order(TestDb.B, 20, 2, "A", new Object[]{"1001", 3, 0});
        order(TestDb.B, 21, 2, "A", new Object[]{"1001", 4, 0});
        order(TestDb.A, 22, 2, "A", new Object[]{"1001", 1, 0});
        order(TestDb.B, 22, 2, "A", new Object[]{"1001", 1, 0});
        // bOk set to "1", the refreshed globals and BUP together make each confirmed status change
        // ask a second question about the test database.
        App.get().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE).edit().putString("bOk", "1").commit();
        GlobalFunctions.refreshValues();
        GlobalFunctions.BUP = true;
        forma_Parageliwn_Prosforwn activity = openList(1);

        // Rows are found by order number because each change to waiting removes an order from this
        // list and shifts the positions.
        rowMenu(activity, row(activity, 20), R.id.ch_anamoni);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Answering no to the second question changes only A, so order 20 stays in status 2 in B.
        assertEquals("Θέλετε να ολοκληρωθεί η παραγγελία και στην δοκιμαστική;", answer(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(3, value(TestDb.A, "select kinstatus from kinparmast where kinno = 20"));
        assertEquals(2, value(TestDb.B, "select kinstatus from kinparmast where kinno = 20"));

        rowMenu(activity, row(activity, 21), R.id.ch_anamoni);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Answering yes to both questions changes order 21 in B as well, both the header and its
        // line.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, value(TestDb.A, "select kinstatus from kinparmast where kinno = 21"));
        assertEquals(3, value(TestDb.B, "select kinstatus from kinparmast where kinno = 21"));
        assertEquals(3, value(TestDb.B, "select kinstatus from kinpar where kinno = 21"));
        // The test expects BLinkActivated to be false once the update on B is done.
        assertFalse(GlobalFunctions.BLinkActivated);

        // With no connection to B the change still goes through on A, and a toast reports that B
        // was skipped.
        GlobalFunctions.hasConnectionToB = false;
        rowMenu(activity, row(activity, 22), R.id.ch_anamoni);
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("Δεν είναι δυνατή η σύνδεση με τη Δοκιμαστική Βάση. Η ενημέρωση θα γίνει μόνο στην κύρια βάση σας."));
        assertEquals(3, value(TestDb.A, "select kinstatus from kinparmast where kinno = 22"));
        assertEquals(2, value(TestDb.B, "select kinstatus from kinparmast where kinno = 22"));
    }

    @Test
    public void servableOrdersMoveToProcessing() throws Exception {
        order(TestDb.A, 20, 2, "A", new Object[]{"1001", 3, 0}, new Object[]{"2001", 1, 0});
        order(TestDb.A, 21, 3, "A", new Object[]{"1001", 4, 0});
        order(TestDb.A, 22, 4, "A", new Object[]{"3001", 4, 0});
        order(TestDb.A, 23, 2, "A", new Object[]{"3001", 6, 0});
        forma_Parageliwn_Prosforwn activity = openList(1);
        // The servable check asks a question first, through a platform android.app.AlertDialog,
        // which is why the cast differs from the one in answer().
        menu(activity, R.id.menucheckbox);
        android.app.AlertDialog question = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Η διαδικασία ολοκληρώθηκε. Μπορείτε να εξυπηρετήσετε 1 παραγγελίες", ShadowToast.getTextOfLatestToast());
        // 20 lacks 2001 (none in stock); 21 gets the 4 of the 5 of 1001; 23 needs 6 of 3001 while 22 holds 4 of 9
        assertEquals("[2, 4, 4, 2]", statuses());
        // Order 21's line follows its header into status 4.
        assertEquals(4, value(TestDb.A, "select kinstatus from kinpar where kinno = 21"));
        // Position 1 keeps only the orders left in status 2, 20 and 23.
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void rowOpensTheFormWithTheRowsStatus() throws Exception {
        int kinid = order(TestDb.A, 20, 2, "A", new Object[]{"1001", 3, 0});
        order(TestDb.A, 5, 1, "A", new Object[]{"1001", 1, 0});
        // Fixing the time at 15:30 today keeps the expected "date" extra deterministic while the
        // order stays inside the list's date range.
        TestDb.update(TestDb.A, "update kinparmast set kinimerominia = ? where kinid = ?", java.sql.Timestamp.valueOf(java.time.LocalDate.now().atTime(15, 30)), kinid);
        forma_Parageliwn_Prosforwn activity = openList(9);
        ListView list = activity.findViewById(R.id.kataxwrimenes_listes_lisview);
        // A normal item click opens the form with the row's kinid as a string, its status, its
        // series and its date as dd/MM/yyyy HH:mm.
        shadowOf(list).performItemClick(row(activity, 20));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Paralavi_Paraggelies_Prosofores_Form.class.getName(), open.getComponent().getClassName());
        assertEquals(String.valueOf(kinid), open.getStringExtra("KINID"));
        assertEquals(2, open.getIntExtra("KINSTATUS", -1));
        assertEquals("A", open.getStringExtra("seira"));
        assertEquals(java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 15:30", open.getStringExtra("date"));

        rowMenu(activity, row(activity, 20), R.id.item_open_Picking);
        // Opening with picking is refused at position 9 and starts no activity.
        assertEquals("Δεν επιτρέπεται το άνοιγμα με picking στην συγκεκριμένη κατηγορία", ShadowToast.getTextOfLatestToast());
        rowMenu(activity, row(activity, 20), R.id.item_copy);
        open = shadowOf(activity).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("isCopied", false));
        // A copy opens as a new offer: isCopied is set and the status passed is 1.
        assertEquals(1, open.getIntExtra("KINSTATUS", -1));

        ((Spinner) activity.findViewById(R.id.combobox)).setSelection(1);
        ShadowLooper.idleMainLooper();
        rowMenu(activity, 0, R.id.item_open_Picking);
        open = shadowOf(activity).getNextStartedActivity();
        // At position 1 picking is allowed and the form is opened with the "picking" layout.
        assertEquals("picking", open.getStringExtra("Layoutparameter"));
        menu(activity, R.id.menuAllitems);
        open = shadowOf(activity).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("ISSUGKENTRWTIKI", false));
        // KiniseisIDS holds the kinid of order 20 alone, because it is the only order listed at
        // position 1.
        assertEquals(String.valueOf(kinid), open.getStringExtra("KiniseisIDS"));
        menu(activity, R.id.newparaggelia);
        open = shadowOf(activity).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("neaprosfora", false));
        // A new entry made from position 1 is passed status 2.
        assertEquals(2, open.getIntExtra("KINSTATUS", -1));
        ((Spinner) activity.findViewById(R.id.combobox)).setSelection(3);
        ShadowLooper.idleMainLooper();
        menu(activity, R.id.newparaggelia);
        assertEquals("Δεν μπορείτε να δημιουργήσετε νέα παραγγελία σε αυτή τη κατηγορία", ShadowToast.getTextOfLatestToast());
        // At position 3 a new order is refused with a toast and no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editedListFromTheHubPopupListsTheOrdersInProcessing() throws Exception {
        order(TestDb.A, 20, 4, "A", new Object[]{"1001", 3, 0});
        order(TestDb.A, 21, 2, "A", new Object[]{"1001", 1, 0});
        TestDb.update(TestDb.A, "insert into xoroi (xorosid,xorosperigrafi) values (1,'Έδρα')");
        // The last argument of 1 here differs from the 0 used in setUp.
        TestDb.loggedIn("demo", 1, 2, 1);
        App.get().getSharedPreferences("PRMSHAREDPREFS", 0).edit().putBoolean("firstuse", false).commit();
        ActivityController<Actions> hub = Robolectric.buildActivity(Actions.class).setup();
        // The loop polls at most 100 times, 20 ms apart (about 2 seconds), for the hub's orders
        // text to become visible, and it does not fail on timeout.
        for (int i = 0; i < 100 && hub.get().findViewById(R.id.textparaggelies).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Tapping the orders card opens a popup whose listaepejergasmenwn item starts the list
        // with the intent captured below.
        hub.get().findViewById(R.id.cardparaggelies).performClick();
        TestDb.popupItem(R.id.listaepejergasmenwn);
        Intent edited = shadowOf(hub.get()).getNextStartedActivity();
        hub.pause().stop().destroy();
        // The list is built from the hub's own intent, so only order 20, which is in status 4,
        // appears and its row is labelled Επεξεργασία.
        forma_Parageliwn_Prosforwn activity = Robolectric.buildActivity(forma_Parageliwn_Prosforwn.class, edited).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Επεξεργασία No.20 A | Καφέ Αθηνά | Συν.Τεμάχια: 3.0 | Συν.Pick: 0.0"), rows(activity));
    }
}
