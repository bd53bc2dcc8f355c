/*
 * Drives the cash desk screens under Robolectric against database A. setUp writes two spaces,
 * three cash categories with category 2 under category 1, three tameio movements dated today and
 * three kinmast rows over two payment types, and the expected sums below are derived from these
 * rows. Tests open tameioActivity through the hub card or directly, and KiniseisTameiouActivity
 * with a KatigoriaIDs extra, then use waitFor so the screens' loads finish before views are read.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import zalnozo.primemobileerp.tameio.KiniseisTameiouActivity;
import zalnozo.primemobileerp.tameio.tameioActivity;

/**
 * Cash desk (hub card → tree of categories with the day's totals) and the cash movements of a
 * category, against the SQL Server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CashDeskTest {

    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        // commit writes synchronously, so the flag is stored before any activity below is built.
        App.get().getSharedPreferences("PRMSHAREDPREFS", 0).edit().putBoolean("firstuse", false).commit();
        TestDb.loggedIn("maria", 1, 3, 1);
        TestDb.update(TestDb.A, "insert into xoroi (xorosid,xorosperigrafi) values (1,'Κεντρικό'),(2,'Υποκατάστημα')");
        // Row 2 has sigenis 1 and epipedo 2, and the first test finds it beneath Έσοδα; rows 1 and
        // 3 are top level with sigenis 0.
        TestDb.update(TestDb.A, "insert into kathgtameiou (id,perigrafi,sigenis,sira,epipedo) values "
                + "(1,'Έσοδα',0,1,1),(2,'Εισπράξεις πελατών',1,1,2),(3,'Έξοδα',0,2,1)");
        // Space 1 gets 150 in and 40 out today and space 2 gets 999 in; the desk tests expect 150,
        // 40 and 110 for space 1 and 999 for space 2.
        movement(2, 1, 0, "Είσπραξη Παπαδόπουλου", 150, 0);
        movement(3, 1, 0, "Ενοίκιο", 0, 40);
        movement(2, 2, 0, "Είσπραξη υποκαταστήματος", 999, 0);
        TestDb.update(TestDb.A, "insert into trpliromis (id,perigrafi,typos) values (1,'Μετρητά','Μ'),(2,'Κάρτα','Κ')");
        // Space 1 holds two kinisi 1 rows, 100 net and 124 paid in cash plus 50 and 62 by card,
        // whose kmposo sums to 150, and one kinisi 13 row of 70 in cash.
        TestDb.update(TestDb.A, "insert into kinmast (kmkinisi,kmtipos,kmxorosid,kmposo,kmpliroteo,kmtrpliromis) values "
                + "(1,1,1,100,124,1),(1,1,1,50,62,2),(13,1,1,70,70,1)");
    }

    /**
     * Dates the row now minus daysAgo days at the current time of day; going by the assertions,
     * xreosi shows as a receipt and pistosi as a payment.
     */
    private static void movement(int omada, int xoros, int daysAgo, String aitiologia, double xreosi, double pistosi) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        TestDb.update(TestDb.A, "insert into tameio (tmomada,tmxorosid,tmimerominia,tmaitiologia,tmuser,tmxreosi,tmpistosi) values (?,?,?,?,?,?,?)",
                omada, xoros, new Timestamp(c.getTimeInMillis()), aitiologia, "maria", xreosi, pistosi);
    }

    /**
     * Polls up to 500 times: each round sleeps 10 ms of real time so other threads can progress,
     * then runs 10 ms of main-looper work so results posted there are delivered; after about five
     * seconds it fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The intent the hub's card starts. */
    private static Intent fromHub(int card) {
        // setup takes the hub through create, start and resume; the idle lets posted work run
        // before the card is clicked.
        ActivityController<Actions> hub = Robolectric.buildActivity(Actions.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        hub.get().findViewById(card).performClick();
        Intent intent = shadowOf(hub.get()).getNextStartedActivity();
        hub.pause().stop().destroy();
        return intent;
    }

    /** The view holding the click listener of the tree node that shows this text. */
    private static View node(View root, String text) {
        // Climbs from the text to the nearest ancestor with a click listener, the view that
        // performClick must reach.
        View found = find(root, text);
        assertNotNull(text, found);
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        return found;
    }

    private static View find(View v, String text) {
        // isShown skips texts in hidden branches, so a child's text is found only once its parent
        // has been opened.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String euro(double v) {
        return GeneralUtils._2decimalsformat(v) + "€";
    }

    @Test
    public void cashDeskShowsTheDaysTotalsAndOpensTheMovementsOfACategory() throws Exception {
        Intent intent = fromHub(R.id.cardtameio);
        assertEquals(tameioActivity.class.getName(), intent.getComponent().getClassName());
        tameioActivity desk = Robolectric.buildActivity(tameioActivity.class, intent).setup().get();
        LinearLayout tree = desk.findViewById(R.id.ll_parent);
        // The tree fills after a load, so the test waits for its first node.
        waitFor(() -> tree.getChildCount() > 0);

        assertEquals(euro(150), text(desk, R.id.txtsunoloeispraxewn));
        assertEquals(euro(40), text(desk, R.id.txtsunoloplirwmwn));
        // 150 − 40 = 110; the 999 of space 2 is not counted.
        assertEquals(euro(110), text(desk, R.id.txtsunolotameiou));
        assertEquals(euro(150), text(desk, R.id.txtsynola));
        RecyclerView days = desk.findViewById(R.id.tameioimerasrecycler);
        days.measure(0, 0);
        // Without measure and layout the RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition returns null.
        days.layout(0, 0, 1000, 1000);
        // One row per payment type found in the kinmast rows, card before cash.
        assertEquals(2, days.getAdapter().getItemCount());
        View card = days.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("ΚΑΡΤΑ", text(card, R.id.perigrafi));
        assertEquals(euro(50), text(card, R.id.katharo));
        assertEquals(euro(62), text(card, R.id.synolo));
        assertEquals("ΜΕΤΡΗΤΑ", text(days.findViewHolderForAdapterPosition(1).itemView, R.id.perigrafi));

        // a parent opens its branch; a leaf opens its own movements; a long press takes the whole branch
        node(tree, "Έσοδα").performClick();
        assertNull(shadowOf(desk).getNextStartedActivity());
        node(tree, "Εισπράξεις πελατών").performClick();
        Intent leaf = shadowOf(desk).getNextStartedActivity();
        assertEquals(KiniseisTameiouActivity.class.getName(), leaf.getComponent().getClassName());
        assertEquals("2", leaf.getStringExtra("KatigoriaIDs"));
        node(tree, "Έσοδα").performLongClick();
        // The long press sends the parent's id and its child's, joined by a comma.
        assertEquals("1,2", shadowOf(desk).getNextStartedActivity().getStringExtra("KatigoriaIDs"));
    }

    @Test
    public void cashDeskTotalsFollowTheChosenSpace() throws Exception {
        tameioActivity desk = Robolectric.buildActivity(tameioActivity.class).setup().get();
        Spinner spaces = desk.findViewById(R.id.spinner);
        // The spinner opens on "Έδρα"; position 1 holds the name of space 2.
        assertEquals("Έδρα", spaces.getSelectedItem());
        spaces.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Υποκατάστημα", spaces.getSelectedItem());
        assertEquals(euro(999), text(desk, R.id.txtsunoloeispraxewn));
        assertEquals(euro(999), text(desk, R.id.txtsunolotameiou));
        // Space 2 has no kinmast rows, hence 0.
        assertEquals(euro(0), text(desk, R.id.txtsynola));
    }

    @Test
    public void movementsOfTheCategoriesWithTheirRunningBalance() throws Exception {
        movement(3, 1, 3, "Ρεύμα", 0, 25);
        // In space 1, category 3 pays 25 three days back and category 2 pays 30 two days back.
        movement(2, 1, 2, "Επιστροφή σε πελάτη", 0, 30);
        // the spaces lack id 1: "Έδρα" is added for it and opens selected
        TestDb.update(TestDb.A, "delete from xoroi where xorosid = 1");
        KiniseisTameiouActivity screen = Robolectric.buildActivity(KiniseisTameiouActivity.class,
                new Intent(App.get(), KiniseisTameiouActivity.class).putExtra("KatigoriaIDs", "1,2")).setup().get();
        assertEquals("Έδρα", ((Spinner) screen.findViewById(R.id.spinnerXoros)).getSelectedItem());
        RecyclerView list = screen.findViewById(R.id.kiniseisRecyclerview);
        // At first only today's 150 of category 2 is listed, so the 30 from two days back lies
        // outside the opening range.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Εισπράξεις πελατών", text(row, R.id.txtkatigoria));
        assertEquals("Είσπραξη Παπαδόπουλου", text(row, R.id.txtaitiologia));
        assertEquals(euro(150), text(row, R.id.txteispraji));
        assertEquals("", text(row, R.id.txtpliromi));

        // from three days back: oldest first, each row with the balance up to it; other categories left out
        screen.findViewById(R.id.txtdateapo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -3);
        // Calendar months are 0-based, as DatePickerDialog expects, so the value passes through
        // unchanged.
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two rows, the 30 and the 150; the 25 of category 3 is not among ids 1,2.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Επιστροφή σε πελάτη", text(row, R.id.txtaitiologia));
        assertEquals(euro(30), text(row, R.id.txtpliromi));
        assertEquals("", text(row, R.id.txteispraji));
        assertEquals(euro(-30), text(row, R.id.txtypoloipo));
        // Running balance: 0 − 30 = −30, then −30 + 150 = 120.
        assertEquals(euro(120), text(list.findViewHolderForAdapterPosition(1).itemView, R.id.txtypoloipo));
    }
}
