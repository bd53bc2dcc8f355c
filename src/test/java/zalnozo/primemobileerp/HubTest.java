/*
 * Robolectric tests that drive the Actions hub: its cards and popup menus, the drawer's scanning
 * loops, voice commands, the switch between databases A and B, and the first-use tutorial. setUp
 * seeds a location and two apoeidh items in A, one of which already has an apthesi, copies item
 * B200 into B, and counts every MediaPlayer the hub creates as a beep. Each test logs in with its
 * own arguments and opens a hub through open, which destroys any earlier one. Scanner and
 * recogniser replies are fed back with receiveResult, and idle advances the main looper clock so
 * delayed follow-up work such as reopening a scanner actually runs. tearDown destroys the hub and
 * switches the static connection back to A so a test that moved to B does not carry it into the
 * next.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import zalnozo.primemobileerp.ApostolesCourier.ApostolesCourierActivity;
import zalnozo.primemobileerp.Apothiki.apothiki_list;
import zalnozo.primemobileerp.DimiourgiaBarcode.dimiourgiaBarcodeActivity;
import zalnozo.primemobileerp.EksipniLista.ParalaviEidwnForm;
import zalnozo.primemobileerp.Paraggelies.Paralavi_Paraggelies_Prosofores_Form;
import zalnozo.primemobileerp.Paraggelies.forma_Parageliwn_Prosforwn;
import zalnozo.primemobileerp.dromologia.DromologiaActivity;
import zalnozo.primemobileerp.katametrisi.forma_katametrisis;
import zalnozo.primemobileerp.pwliseis.pwliseisActivity;
import zalnozo.primemobileerp.tameio.tameioActivity;

/**
 * The hub (Actions) from the entry behind the licence: its cards, popups, drawer scan loops, voice
 * commands, company switch and first-use tutorial. The camera and the recogniser answer through
 * onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    /**
     * Toast expected when a database card finds no working connection; shared by the connection
     * test's loop.
     */
    private static final String NO_CONNECTION = "Παρακαλώ βεβαιωθείτε για την σύνδεση σας στη βάση";
    /**
     * Toast expected when a card is refused at the login's level; it is matched in full by the
     * access test.
     */
    private static final String NOT_IN_VERSION = "Αυτή η λειτουργία δεν είναι διαθέσιμη στην έκδοση που έχετε. Παρακαλώ επικοινωνήστε με την Northwind";

    /**
     * The live hub's controller, kept so open and tearDown can destroy it; null until the first
     * open.
     */
    private ActivityController<Actions> controller;
    private Actions hub;
    /**
     * Incremented by the MediaPlayer create listener, so each sound the hub creates counts as one
     * beep.
     */
    private int beeps;

    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        firstUse(false);
        TestDb.update(TestDb.A, "insert into xoroi (xorosid,xorosperigrafi) values (?,?)", 1, "Κεντρικό Κατάστημα");
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi,apbarcd,apthesi) values (?,?,?,?)", "A100", "Βίδα 8mm", "5201", "R1-05");
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi,apbarcd) values (?,?,?)", "B200", "Παξιμάδι", "5202");
        TestDb.update(TestDb.B, "insert into apoeidh (apkodikos,apperigrafi,apbarcd) values (?,?,?)", "B200", "Παξιμάδι", "5202");
        // Any media source gets empty media info, which lets MediaPlayer be created and prepared
        // without a real sound file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps++);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // ConnectionString is static, so a switch to B made in a test would otherwise leak into
        // the next test.
        ConnectionsClass.SwitchtoA();
    }

    private void firstUse(boolean first) {
        App.get().getSharedPreferences("PRMSHAREDPREFS", 0).edit().putBoolean("firstuse", first).commit();
    }

    private Actions open() {
        // Only one hub lives at a time: the previous one is taken through pause, stop and destroy
        // first.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Actions.class).setup();
        hub = controller.get();
        idle(0);
        return hub;
    }

    /**
     * Advances the main looper clock by ms and runs whatever is due; idle(0) runs only what is due
     * now.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        hub.findViewById(id).performClick();
        idle(0);
    }

    private void longClick(int id) {
        hub.findViewById(id).performLongClick();
        idle(0);
    }

    private void drawer(int id) {
        NavigationView nav = hub.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle(0);
    }

    private Intent started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(hub).getNextStartedActivity();
        // The failure message carries the latest toast, since a refused card usually explains
        // itself there.
        assertNotNull("nothing started, toast: " + ShadowToast.getTextOfLatestToast(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void nothingStarted() {
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    /** The scanner the hub opened: checks its request code and title, and returns its intent. */
    private Intent scanner(int requestCode, String title) {
        ShadowActivity.IntentForResult scan = shadowOf(hub).getNextStartedActivityForResult();
        assertNotNull("no scanner, toast: " + ShadowToast.getTextOfLatestToast(), scan);
        // startActivityForResult is recorded in both the for-result list and the plain started
        // list. Popping it from the plain list here keeps a later started or nothingStarted from
        // seeing the scanner launch.
        shadowOf(hub).getNextStartedActivity();
        assertEquals(camera_overlay_activity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(requestCode, scan.requestCode);
        assertEquals(title, scan.intent.getStringExtra("title"));
        return scan.intent;
    }

    /** The camera's part: the scanner hands back the text it read. */
    private void scan(Intent scanner, String text) {
        // The camera answers through onActivityResult with the reading in the "result" extra;
        // idle(0) lets the hub's handling run.
        shadowOf(hub).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", text));
        idle(0);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The item labels of the popup menu now showing; clicks the one given, if any. */
    private List<String> popup(String choose) throws Exception {
        // Popup windows are separate root views outside the activity's decor view.
        // WindowManagerGlobal's private mViews list is read by reflection to reach every root, and
        // the ListViews under them are collected depth-first.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<ListView> lists = new ArrayList<>();
        for (Object v : (List<?>) views.get(global)) find((View) v, ListView.class, lists);
        // The last ListView found is taken as the popup showing now; with no ListView at all,
        // get(-1) throws.
        ListView list = lists.get(lists.size() - 1);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
            // Clicks the entry whose label equals choose; with null, no entry matches and the
            // labels are only read.
            if (items.get(i).equals(choose)) list.performItemClick(null, i, i);
        }
        idle(0);
        return items;
    }

    private static <T> void find(View v, Class<T> type, List<T> out) {
        // Depth-first, with the parent checked before its children, so out lists views in layout
        // order.
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
    }

    private String snackbar() {
        // The Material snackbar text id; null when no snackbar is attached to the decor view.
        TextView text = hub.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Lets the drawer slide: it moves as it is drawn. */
    private void slide() {
        // The drawer animation advances as the view is drawn. Forty frames, each drawn onto a
        // 320×480 bitmap canvas and followed by 16 ms of looper time, give it about 640 ms to
        // settle.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            hub.getWindow().getDecorView().draw(canvas);
            idle(16);
        }
    }

    private int barColor() {
        // Assumes the bottom bar's background is a ColorDrawable; any other drawable makes the
        // cast throw.
        return ((ColorDrawable) hub.findViewById(R.id.bottombar).getBackground()).getColor();
    }

    @Test
    public void cardsAndDrawerOpenTheirScreens() throws Exception {
        TestDb.loggedIn("nikos", 1, 3, 1);
        ShadowBuild.setManufacturer("SUNMI");
        open();
        assertEquals("nikos", ((TextView) hub.findViewById(R.id.txtusername)).getText().toString());
        // The location name is cut to 10 characters: "Κεντρικό Κατάστημα" becomes "Κεντρικό Κ".
        assertEquals("Κεντρικό Κ", ((TextView) hub.findViewById(R.id.txtxoros)).getText().toString());
        assertEquals("Version: 1.2.0", ((TextView) hub.findViewById(R.id.txtversion)).getText().toString());
        // No speech recogniser is registered in this test, so the microphone stays hidden; the
        // voice test registers one and sees it.
        assertEquals(View.GONE, hub.findViewById(R.id.imgactionmic).getVisibility());

        click(R.id.cardsunalasomenoi);
        // A plain click opens ClientResults without forEispraji; the long click opens ClientInfo
        // for a new client.
        assertFalse(started(ClientResults.class).hasExtra("forEispraji"));
        longClick(R.id.cardsunalasomenoi);
        assertTrue(started(ClientInfo.class).getBooleanExtra("newpelatis", false));
        click(R.id.cardapothiki);
        started(TreeActivity.class);
        longClick(R.id.cardapothiki);
        assertTrue(started(apothiki_list.class).getBooleanExtra("ApothikiLongClickCamera", false));
        click(R.id.cardexipnilista);
        // This card's popup offers two entries; each is picked in turn and opens its own screen.
        assertEquals(Arrays.asList("Καταχωρημένες λίστες", "Νέα λίστα"), popup("Καταχωρημένες λίστες"));
        started(FormaKataxwrimenwnListwn.class);
        click(R.id.cardexipnilista);
        popup("Νέα λίστα");
        started(ParalaviEidwnForm.class);
        click(R.id.cardkatagrafi);
        started(forma_katametrisis.class);
        click(R.id.cardpwliseis);
        started(pwliseisActivity.class);
        click(R.id.carddromologia);
        started(DromologiaActivity.class);
        click(R.id.cardapostolescourier);
        started(ApostolesCourierActivity.class);
        click(R.id.cardslack);
        // This card starts an intent that carries only a URI, not a component, so its data string
        // is what is checked.
        assertEquals("slack://open", shadowOf(hub).getNextStartedActivity().getDataString());
        click(R.id.bellicon);
        started(changes_activity.class);
        // Registers a launchable activity for that package in the shadow package manager, so the
        // card can find a launch intent and start it.
        ComponentName anydesk = new ComponentName("com.anydesk.anydeskandroid", "com.anydesk.anydeskandroid.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(hub.getPackageManager()).addActivityIfNotPresent(anydesk);
        shadowOf(hub.getPackageManager()).addIntentFilterForActivity(anydesk, launcher);
        click(R.id.cardteamviewer);
        assertEquals(anydesk, shadowOf(hub).getNextStartedActivity().getComponent());
        click(R.id.txtversion);
        started(changes_activity.class);

        // the quick-actions card opens the drawer; its entries
        click(R.id.cardgrigoresenergeies);
        slide();
        assertTrue(((DrawerLayout) hub.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        drawer(R.id.neaeispraji);
        assertTrue(started(ClientResults.class).getBooleanExtra("forEispraji", false));
        drawer(R.id.dimiourgiabarcode);
        started(dimiourgiaBarcodeActivity.class);

        // a Sunmi's built-in scanner types into the hidden field and ends with ENTER
        EditText hidden = hub.findViewById(R.id.edit_hidden);
        hidden.setText("5201");
        // ENTER ends the typed scan. The hub opens the item search with the field's text as
        // SearchValue and then empties the field for the next scan.
        hidden.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent search = started(apothiki_list.class);
        assertTrue(search.getBooleanExtra("StartedFromTreeSearch", false));
        assertEquals("5201", search.getStringExtra("SearchValue"));
        assertEquals("", hidden.getText().toString());
    }

    @Test
    public void ordersBadgeCountsOrdersInProcessingOfTheUsersSpace() throws Exception {
        TestDb.loggedIn("nikos", 1, 3, 1);
        open();
        // With no kinparmast rows the badge is hidden and the popup has only its three fixed
        // entries.
        assertEquals(View.GONE, hub.findViewById(R.id.textparaggelies).getVisibility());
        click(R.id.cardparaggelies);
        assertEquals(Arrays.asList("Νέα προσφορά", "Νέα παραγγελία", "Καταχωρημένες παραγγελίες"), popup(null));

        // Pairs of kinstatus and kinxorosid: only the two 4,1 rows count. The 4,2 row fails on
        // kinxorosid and the 2,1 row on kinstatus, so the badge should read 2.
        for (int[] order : new int[][]{{4, 1}, {4, 1}, {4, 2}, {2, 1}}) {
            TestDb.update(TestDb.A, "insert into kinparmast (kinstatus,kinxorosid) values (?,?)", order[0], order[1]);
        }
        // The badge is recomputed when the hub returns to the foreground, so the activity is taken
        // through stop, restart and resume.
        controller.pause().stop().restart().start().resume();
        TextView badge = hub.findViewById(R.id.textparaggelies);
        // Polls for up to 100 × 20 ms of real time, running posted work each round, because the
        // count arrives asynchronously.
        for (int i = 0; i < 100 && badge.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        click(R.id.cardparaggelies);
        // With a non-zero badge the popup gains a fourth entry for the processed list.
        assertEquals(Arrays.asList("Νέα προσφορά", "Νέα παραγγελία", "Λίστα επεξεργασμένων", "Καταχωρημένες παραγγελίες"),
                popup("Νέα προσφορά"));
        Intent form = started(Paralavi_Paraggelies_Prosofores_Form.class);
        assertTrue(form.getBooleanExtra("neaprosfora", false));
        // A new offer opens the form with KINSTATUS 1 and a new order with 2; both set
        // neaprosfora.
        assertEquals(1, form.getIntExtra("KINSTATUS", 0));
        click(R.id.cardparaggelies);
        popup("Νέα παραγγελία");
        form = started(Paralavi_Paraggelies_Prosofores_Form.class);
        assertTrue(form.getBooleanExtra("neaprosfora", false));
        assertEquals(2, form.getIntExtra("KINSTATUS", 0));
        click(R.id.cardparaggelies);
        popup("Λίστα επεξεργασμένων");
        assertTrue(started(forma_Parageliwn_Prosforwn.class).getBooleanExtra("SHOWEPEJERGASMENES", false));
        click(R.id.cardparaggelies);
        popup("Καταχωρημένες παραγγελίες");
        assertFalse(started(forma_Parageliwn_Prosforwn.class).hasExtra("SHOWEPEJERGASMENES"));

        // Moving every row to status 3 drops the count to 0, which hides the badge after the next
        // resume.
        TestDb.update(TestDb.A, "update kinparmast set kinstatus=3");
        controller.pause().stop().restart().start().resume();
        for (int i = 0; i < 100 && badge.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void accessLevelAndUserGroupGateSalesRoutesAndCashDesk() {
        TestDb.loggedIn("nikos", 1, 1, 0);
        open();
        assertEquals("Έδρα", ((TextView) hub.findViewById(R.id.txtxoros)).getText().toString());
        // At these login arguments all three cards carry their premium overlay and each one only
        // toasts.
        for (int premium : new int[]{R.id.premium_layout_pwliseis, R.id.premium_layout_dromologia, R.id.premium_layout_tameio}) {
            assertEquals(View.VISIBLE, hub.findViewById(premium).getVisibility());
        }
        for (int card : new int[]{R.id.cardpwliseis, R.id.carddromologia, R.id.cardtameio}) {
            // The toast shadow is reset per card, so a toast left over from the previous card
            // cannot pass the check.
            ShadowToast.reset();
            click(card);
            assertEquals(NOT_IN_VERSION, toast());
            nothingStarted();
        }

        TestDb.loggedIn("nikos", 4, 2, 0);
        open();
        // At this login the sales overlay is gone but sales is still refused with a user-level
        // toast; routes keep the overlay and its toast.
        assertEquals(View.GONE, hub.findViewById(R.id.premium_layout_pwliseis).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.premium_layout_dromologia).getVisibility());
        click(R.id.cardpwliseis);
        assertEquals("Το επίπεδο του χρήστη δεν σας επιτρέπει την πρόσβαση στις Πωλήσεις.", toast());
        click(R.id.carddromologia);
        assertEquals(NOT_IN_VERSION, toast());
        nothingStarted();

        TestDb.loggedIn("nikos", 3, 3, 0);
        open();
        click(R.id.cardtameio);
        assertEquals("Η ενέργεια δεν επιτρέπεται σε αυτόν τον χρήστη", toast());
        nothingStarted();
        // At this login the cash desk is refused while sales opens.
        click(R.id.cardpwliseis);
        started(pwliseisActivity.class);
    }

    @Test
    public void cashDeskAsksForTheCodeOfOptions() throws Exception {
        TestDb.loggedIn("nikos", 2, 3, 0);
        open();
        click(R.id.cardtameio);
        // With no options row the cash desk opens without asking for a code.
        started(tameioActivity.class);

        // Once options holds a cash-desk code, the card asks for it in a dialog instead of
        // opening.
        TestDb.update(TestDb.A, "insert into options (allowpda,tameiocode) values (1,?)", "4321");
        click(R.id.cardtameio);
        nothingStarted();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText code = dialog.findViewById(R.id.primepass);
        code.setText("1234");
        dialog.findViewById(R.id.primebtn).performClick();
        assertEquals("Ο κωδικός ταμείου είναι λάθος", toast());
        nothingStarted();
        // The padded code is accepted, so the input is compared after trimming; the dialog then
        // closes.
        code.setText(" 4321 ");
        dialog.findViewById(R.id.primebtn).performClick();
        started(tameioActivity.class);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsNeedThePassword() {
        TestDb.loggedIn("nikos", 1, 3, 0);
        open();
        click(R.id.cardruthmiseis);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText password = dialog.findViewById(R.id.primepass);
        // A wrong password is refused with a toast and nothing opens; the right one below opens
        // Settings.
        password.setText("clouds");
        dialog.findViewById(R.id.primebtn).performClick();
        assertEquals("Λάθος κωδικός", toast());
        nothingStarted();
        password.setText("cloud");
        dialog.findViewById(R.id.primebtn).performClick();
        started(Settings.class);

        // a long press only asks whether to delete the settings
        ShadowAlertDialog.reset();
        View card = hub.findViewById(R.id.cardruthmiseis);
        long now = android.os.SystemClock.uptimeMillis();
        // A real press: DOWN, then the looper advanced past the long-press timeout plus 100 ms,
        // then UP, so the view's own long-press detection fires.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(android.view.ViewConfiguration.getLongPressTimeout() + 100);
        card.dispatchTouchEvent(MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Θέλετε να διαγραφούν οι ρυθμίσεις της εφαρμογής;",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Declining keeps the stored settings, shown by the username still being saved.
        confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("nikos", App.get().getSharedPreferences("PRMSHAREDPREFS", 0).getString("Username", ""));
    }

    @Test
    public void databaseCardsCheckTheConnectionFirst() throws Exception {
        TestDb.loggedIn("nikos", 1, 3, 0);
        open();
        int closed;
        // Binding port 0 picks a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String down = "jdbc:jtds:sqlserver://127.0.0.1:" + closed + ";DatabaseName=A;user=PrmLogin;password=YOUR_DB_PASSWORD";
        // The connection string is stored Base64-encoded under enConnectionString, and
        // refreshFields reloads it into ConnectionsClass before the cards are clicked.
        App.get().getSharedPreferences("PRMSHAREDPREFS", 0).edit()
                .putString("enConnectionString", android.util.Base64.encodeToString(down.getBytes(), android.util.Base64.DEFAULT)).commit();
        ConnectionsClass.refreshFields();
        for (int card : new int[]{R.id.cardsunalasomenoi, R.id.cardapothiki, R.id.cardparaggelies, R.id.cardexipnilista, R.id.cardkatagrafi}) {
            ShadowToast.reset();
            click(card);
            assertEquals(NO_CONNECTION, toast());
            nothingStarted();
        }
        // the failed check gives later connections back their 7 seconds to log in
        assertEquals(7, java.sql.DriverManager.getLoginTimeout());
    }

    @Test
    public void positionsAreAssignedByScanningItemThenPosition() throws Exception {
        TestDb.loggedIn("nikos", 1, 3, 0);
        open();
        drawer(R.id.loopscanthsibtn);
        // The loop first asks for the item's barcode with request code 10.
        Intent item = scanner(10, "Σκανάρετε το barcode του είδους");
        scan(item, "5202");
        // The position scanner opens after a delay, so the looper is advanced 500 ms before
        // looking for it.
        idle(500);
        Intent position = scanner(11, "Σκανάρετε την θέση του είδους:");
        // the scanner shows what it is asked for and hands back what the camera read
        ActivityController<camera_overlay_activity> camera = Robolectric.buildActivity(camera_overlay_activity.class, position).setup();
        View bar = camera.get().getSupportActionBar().getCustomView();
        assertEquals("Σκανάρετε την θέση του είδους:", ((TextView) bar.findViewById(R.id.title)).getText().toString());
        assertEquals("Παξιμάδι", ((TextView) bar.findViewById(R.id.subtitle)).getText().toString());
        // Feeding the decoder result finishes the scanner with RESULT_OK; its result intent is
        // then handed back to the hub as the camera would.
        camera.get().handleResult(new com.google.zxing.Result("R2-01", null, null, com.google.zxing.BarcodeFormat.QR_CODE));
        assertTrue(camera.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());
        shadowOf(hub).receiveResult(position, Activity.RESULT_OK, shadowOf(camera.get()).getResultIntent());
        idle(0);
        camera.pause().stop().destroy();
        assertEquals("R2-01", TestDb.query(TestDb.A, "select apthesi from apoeidh where apkodikos='B200'").get(0).get("apthesi"));
        // One beep for the saved position; after another 500 ms the loop starts again with the
        // item scanner.
        assertEquals(1, beeps);
        idle(500);
        item = scanner(10, "Σκανάρετε το barcode του είδους");

        // the position scanned is the item's own barcode: asked again, nothing saved
        scan(item, "5201");
        idle(500);
        position = scanner(11, "Σκανάρετε την θέση του είδους:");
        // A position equal to the item's own barcode is refused with a toast, and the position
        // scanner opens again; A100 keeps R1-05.
        scan(position, "5201");
        assertEquals("Η θέση είναι ίδια με το barcode που μόλις σκανάρατε!", toast());
        idle(500);
        scanner(11, "Σκανάρετε την θέση του είδους:");
        assertEquals("R1-05", TestDb.query(TestDb.A, "select apthesi from apoeidh where apkodikos='A100'").get(0).get("apthesi"));

        // an unknown barcode, and an item without a code, end the loop
        drawer(R.id.loopscanthsibtn);
        // An unknown barcode shows a snackbar, and 2 s later still nothing has been started, so
        // the loop ended.
        scan(scanner(10, "Σκανάρετε το barcode του είδους"), "0000");
        assertEquals("Δεν βρέθηκε είδος με αυτό το barcode.", snackbar());
        idle(2000);
        nothingStarted();
        // An item with an empty apkodikos also ends the loop, with its own snackbar.
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi,apbarcd) values (?,?,?)", "", "Χωρίς κωδικό", "5209");
        drawer(R.id.loopscanthsibtn);
        scan(scanner(10, "Σκανάρετε το barcode του είδους"), "5209");
        assertEquals("Ο κωδικός για αυτό το είδος είναι κενός!", snackbar());
        idle(2000);
        nothingStarted();
    }

    @Test
    public void positionsInTheTestCompanyRules() throws Exception {
        TestDb.loggedIn("nikos", 1, 3, 0);
        // Setting bOk to "1" and refreshing GlobalFunctions puts the hub in the mode where
        // positions are written to both A and B.
        App.get().getSharedPreferences("PRMSHAREDPREFS", 0).edit().putString("bOk", "1").commit();
        GlobalFunctions.refreshValues();
        open();
        // kept in step: the position goes to A and B
        drawer(R.id.loopscanthsibtn);
        scan(scanner(10, "Σκανάρετε το barcode του είδους"), "5202");
        idle(500);
        scan(scanner(11, "Σκανάρετε την θέση του είδους:"), "R3-07");
        assertEquals("R3-07", TestDb.query(TestDb.A, "select apthesi from apoeidh where apkodikos='B200'").get(0).get("apthesi"));
        assertEquals("R3-07", TestDb.query(TestDb.B, "select apthesi from apoeidh where apkodikos='B200'").get(0).get("apthesi"));
        idle(500);
        scanner(10, "Σκανάρετε το barcode του είδους");

        // not while working on B
        longClick(R.id.txtxoros);
        assertTrue(GlobalFunctions.BLinkActivated);
        drawer(R.id.loopscanthsibtn);
        assertEquals("Δεν μπορείτε να καταχωρίσετε σε αυτή την εταιρεία.", toast());
        nothingStarted();
        longClick(R.id.txtxoros);

        // not when B could not be reached at login
        GlobalFunctions.hasConnectionToB = false;
        drawer(R.id.loopscanthsibtn);
        assertEquals("Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", toast());
        nothingStarted();
    }

    @Test
    public void scannedItemIsFoundInPendingOrders() throws Exception {
        // Seeds client 5, order 77 for that client and one kinpar line for B200 with kinposot 3;
        // kinidmaster 1 assumes the order got the first id.
        TestDb.update(TestDb.A, "insert into epafes (ekwdikos,etypos,eepwnymia) values (?,?,?)", 5, 1, "Παπαδόπουλος ΑΕ");
        TestDb.update(TestDb.A, "insert into kinparmast (kinno,kinpelatis,kintipos,kinstatus) values (?,?,?,?)", 77, 5, 1, 2);
        TestDb.update(TestDb.A, "insert into kinpar (kinidmaster,kineidos,kintipos,kinstatus,kinposot) values (?,?,?,?,?)", 1, "B200", 1, 2, 3);
        TestDb.loggedIn("nikos", 1, 3, 0);
        open();
        drawer(R.id.anazitisieidousseparaggelia);
        Intent scanner = scanner(14, "Σκανάρετε το barcode του είδους");
        scan(scanner, "5201");
        // 5201 is in no pending order but has a position, so its position is reported and the
        // scanner reopens after a delay.
        assertEquals("Το είδος βρίσκεται στη θέση: 'R1-05'", toast());
        idle(2500);
        scanner = scanner(14, "Σκανάρετε το barcode του είδους");
        scan(scanner, "0000");
        assertEquals("Δεν βρέθηκε παραγγελία ή θέση για το είδος που σκανάρατε.", toast());
        idle(1500);
        scanner = scanner(14, "Σκανάρετε το barcode του είδους");
        scan(scanner, "5202");
        // The order hit names the order number and the client, with kinposot 3 formatted as 3.00.
        // After the snackbar nothing reopens, so the loop ends there.
        assertEquals("Το είδος Παξιμάδι ανήκει στην παραγγελία Νο.77 του πελάτη Παπαδόπουλος ΑΕ.\n"
                + "Συνολικά χρειάζονται 3.00 τεμάχια για να καλυφθούν οι τρέχoυσες παραγγελίες.", snackbar());
        idle(3000);
        nothingStarted();
    }

    @Test
    public void scannedItemShowsItsPosition() {
        TestDb.loggedIn("nikos", 1, 3, 0);
        open();
        drawer(R.id.loopsearchthesi);
        scan(scanner(12, "Σκανάρετε το barcode του είδους"), "5202");
        // An item without apthesi gets a toast and the scanner reopens; an item with a position
        // ends the loop with a snackbar.
        assertEquals("Η θέση για το είδος που σκανάρατε δεν βρέθηκε", toast());
        idle(500);
        scan(scanner(12, "Σκανάρετε το barcode του είδους"), "5201");
        assertEquals("To είδος Βίδα 8mm βρέθηκε στην θέση : R1-05", snackbar());
        idle(1000);
        nothingStarted();
    }

    @Test
    public void phoneScansForThePc() throws Exception {
        TestDb.loggedIn("nikos", 1, 3, 0);
        open();
        drawer(R.id.loopbarcodescanner);
        Intent scanner = scanner(13, "Λειτουργία Barcode scanner");
        scan(scanner, "5201");
        idle(2000);
        scan(scanner(13, "Λειτουργία Barcode scanner"), "5202");
        idle(2000);
        // Each scan beeps once and writes one printjobs row of type barcodescan for the user, with
        // the barcode in its JSON.
        assertEquals(2, beeps);
        List<Map<String, Object>> jobs = TestDb.query(TestDb.A, "select pj_type,pj_user,pj_json from printjobs order by pj_id");
        assertEquals(2, jobs.size());
        assertEquals("barcodescan", jobs.get(0).get("pj_type"));
        assertEquals("nikos", jobs.get(0).get("pj_user"));
        assertTrue(jobs.get(0).get("pj_json").toString().contains("\"barcode\":\"5201\""));
        // cancelling the scanner ends the loop
        shadowOf(hub).receiveResult(scanner(13, "Λειτουργία Barcode scanner"), Activity.RESULT_CANCELED, null);
        idle(2000);
        nothingStarted();
    }

    /** The recogniser's part: the hub listens in Greek and gets the words back; returns the screen they opened. */
    private Intent say(String words) {
        click(R.id.imgactionmic);
        ShadowActivity.IntentForResult listen = shadowOf(hub).getNextStartedActivityForResult();
        shadowOf(hub).getNextStartedActivity();
        // The microphone launches speech recognition for Greek; the reply is a one-element results
        // list, and 2 s of looper time let the command act before any started screen is read.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.getAction());
        assertEquals("el", listen.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(hub).receiveResult(listen.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words))));
        idle(2000);
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void voiceCommandsOpenWhatTheyName() throws Exception {
        // Registering a service that answers the RecognitionService interface lets the hub find a
        // recogniser and show the microphone.
        ComponentName recogniser = new ComponentName("com.google.android.googlequicksearchbox", "Recogniser");
        shadowOf(App.get().getPackageManager()).addServiceIfNotPresent(recogniser);
        shadowOf(App.get().getPackageManager()).addIntentFilterForService(recogniser, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        TestDb.loggedIn("nikos", 1, 3, 0);
        open();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.imgactionmic).getVisibility());
        Intent form = say("Νέα παραγγελία");
        assertEquals(Paralavi_Paraggelies_Prosofores_Form.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getBooleanExtra("neaprosfora", false));
        // The spoken new-order command opens the form with KINSTATUS 1, unlike the popup entry of
        // the same name, which passes 2.
        assertEquals(1, form.getIntExtra("KINSTATUS", 0));
        // The lower-case phrase is matched too and opens ClientResults with forEispraji.
        Intent receipt = say("νέα είσπραξη");
        assertEquals(ClientResults.class.getName(), receipt.getComponent().getClassName());
        assertTrue(receipt.getBooleanExtra("forEispraji", false));
        // A phrase that names no screen opens nothing and is stored as a printjobs row of type
        // speech containing the words.
        assertNull(say("Τύπωσε ετικέτες"));
        List<Map<String, Object>> jobs = TestDb.query(TestDb.A, "select pj_type,pj_json from printjobs");
        assertEquals(1, jobs.size());
        assertEquals("speech", jobs.get(0).get("pj_type"));
        assertTrue(jobs.get(0).get("pj_json").toString().contains("Τύπωσε ετικέτες"));
    }

    @Test
    public void companySwitchTurnsTheHubRedAndBackReturnsToA() throws Exception {
        TestDb.loggedIn("nikos", 2, 3, 0);
        open();
        // Captured before the switch so the return to A can be checked against the original
        // colour.
        int colourA = barColor();
        longClick(R.id.txtxoros);
        assertTrue(GlobalFunctions.BLinkActivated);
        assertEquals(ConnectionsClass.BConnectionString, ConnectionsClass.ConnectionString);
        assertEquals(hub.getResources().getColor(R.color.red_400), barColor());

        // a screen opened now takes the test company's theme
        ActivityController<Actions> second = Robolectric.buildActivity(Actions.class).setup();
        android.util.TypedValue primary = new android.util.TypedValue();
        second.get().getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(hub.getResources().getColor(R.color.blinkPrimary), primary.data);
        second.pause().stop().destroy();

        // closing the drawer with back keeps B
        click(R.id.cardgrigoresenergeies);
        slide();
        assertTrue(((DrawerLayout) hub.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // Back first closes the open drawer and leaves the hub on B.
        hub.onBackPressed();
        slide();
        assertFalse(((DrawerLayout) hub.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertTrue(GlobalFunctions.BLinkActivated);
        assertEquals(ConnectionsClass.BConnectionString, ConnectionsClass.ConnectionString);

        longClick(R.id.txtxoros);
        assertFalse(GlobalFunctions.BLinkActivated);
        assertEquals(colourA, barColor());
        longClick(R.id.txtxoros);
        // With the hub on B again, back finishes the hub and restores A and the A connection
        // string.
        hub.onBackPressed();
        assertTrue(hub.isFinishing());
        assertFalse(GlobalFunctions.BLinkActivated);
        assertEquals(ConnectionsClass.AConnectionString, ConnectionsClass.ConnectionString);

        // user group 3 may not switch
        TestDb.loggedIn("nikos", 3, 3, 0);
        open();
        longClick(R.id.txtxoros);
        assertFalse(GlobalFunctions.BLinkActivated);
    }

    /** The spotlight showing now, or null. */
    private PrimeSpotLight spotlight() {
        List<PrimeSpotLight> shown = new ArrayList<>();
        find(hub.getWindow().getDecorView(), PrimeSpotLight.class, shown);
        // Returns the first spotlight in depth-first order under the decor view, or null when none
        // is attached.
        return shown.isEmpty() ? null : shown.get(0);
    }

    private static String heading(PrimeSpotLight spot) {
        List<TextView> texts = new ArrayList<>();
        find(spot, TextView.class, texts);
        // Returns the first TextView under the spotlight, taken as its heading.
        return texts.get(0).getText().toString();
    }

    @Test
    public void firstUseShowsWelcomeThenTheTutorialOnce() throws Exception {
        TestDb.loggedIn("nikos", 2, 3, 0);
        App.get().getSharedPreferences("PRMSHAREDPREFS", 0).edit().putString("bOk", "1").commit();
        GlobalFunctions.refreshValues();
        firstUse(true);
        open();
        // The welcome dialog comes first; the tutorial does not start until it is dismissed.
        AlertDialog welcome = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(welcome.isShowing());
        assertNull(spotlight());
        welcome.findViewById(R.id.btncontinue).performClick();
        assertFalse(welcome.isShowing());
        // Continuing clears firstuse, so the welcome runs only once.
        assertFalse(App.get().getSharedPreferences("PRMSHAREDPREFS", 0).getBoolean("firstuse", true));

        List<String> tips = new ArrayList<>();
        idle(500);
        // Each step records the spotlight's heading, waits 2 s, then taps it to advance. The size
        // check stops the loop after 20 steps if the tutorial never ends.
        for (PrimeSpotLight spot = spotlight(); spot != null; spot = spotlight()) {
            tips.add(heading(spot));
            idle(2000);
            long now = android.os.SystemClock.uptimeMillis();
            spot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            spot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            idle(0);
            assertTrue(tips.size() < 20);
        }
        assertEquals(Arrays.asList("Συναλλασσόμενοι", "Αποθήκη", "Παραγγελίες", "Πωλήσεις", "Έξυπνες Λίστες", "Καταμέτρηση",
                "Γρήγορες Ενέργειες", "Online Support", "Slack", "Ιστορικό αλλαγών", "Αλλαγή βάσης", "Επιστροφή στο κεντρικό μενού"), tips);

        // once: the next hub goes straight to work; the bell's long press replays the tutorial, back stops it
        ShadowAlertDialog.reset();
        open();
        // A second hub shows neither the welcome nor the tutorial.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(spotlight());
        longClick(R.id.bellicon);
        assertEquals("Συναλλασσόμενοι", heading(spotlight()));
        // Back ends the replayed tutorial without finishing the hub.
        hub.onBackPressed();
        idle(2000);
        assertNull(spotlight());
        assertFalse(hub.isFinishing());
    }
}
