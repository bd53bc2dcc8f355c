/*
 * Exercises the delivery routes screen under Robolectric against two invoices, 501 and 502, for
 * two clients, with route rows due in three and five hours. Tests drive the RecyclerView with
 * synthetic touch gestures, popup menu items and dialogs. Background loading is awaited by
 * waitFor, which sleeps in real time and also advances the main looper's clock. MapsGeocoder,
 * registered in @Config, answers geocoding with whatever list a test puts in found, and SmsParts
 * splits SMS texts into 67-character parts. Outcomes are read from the dromologia table, from
 * started activities and services, from notifications and from the SMS shadow.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import zalnozo.primemobileerp.dromologia.DromologiaActivity;
import zalnozo.primemobileerp.dromologia.parastatiko_dromologiou_activity;

/**
 * Delivery routes (hub card → the day's documents: deliver, fail, reorder, call, map, open the
 * lines), and the arrival notice with its SMS, against the SQL Server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoutesTest.MapsGeocoder.class, qualifiers = "w360dp-h1000dp")
public class RoutesTest {

    /** The platform's geocoder, answering with the address the test gives. */
    @Implements(Geocoder.class)
    public static class MapsGeocoder {
        /**
         * Static, so it is shared by every test; it is empty until the maps test sets it, so any
         * earlier lookup finds no address.
         */
        static List<Address> found = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // The maximum count is ignored, and the whole list is returned as set.
            return found;
        }
    }

    /**
     * The platform's SMS service, which splits a Greek text into parts of 67 characters. It is set for every
     * test in robolectric.properties, as the SMS service is made once and keeps the shadow it was made with.
     */
    @Implements(SmsManager.class)
    public static class SmsParts extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            // An 80-character text yields [0,67) and [67,80); an empty text yields no parts, and
            // joining the parts always rebuilds the text.
            for (int i = 0; i < text.length(); i += 67) parts.add(text.substring(i, Math.min(text.length(), i + 67)));
            return parts;
        }
    }

    /**
     * The kmid values are generated on insert and read back in kmno order. due1 and due2 are kept
     * for comparing displayed and stored times.
     */
    private int kmid1, kmid2;
    private Calendar due1, due2;

    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        App.get().getSharedPreferences("PRMSHAREDPREFS", 0).edit().putBoolean("firstuse", false).commit();
        TestDb.update(TestDb.A, "insert into xoroi (xorosid,xorosperigrafi) values (1,'Κεντρικό')");
        TestDb.loggedIn("kostas", 1, 3, 1);
        TestDb.update(TestDb.A, "insert into kinhseis (kodikos,syntoma,perigrafi) values (1,'ΤΙΠ','Τιμολόγιο Πώλησης')");
        TestDb.update(TestDb.A, "insert into mesadiakinisis (mdid,mdperigrafi) values (1,'Φορτηγό'),(2,'Μηχανάκι')");
        TestDb.update(TestDb.A, "insert into epafes (ekwdikos,etypos,eepwnymia,ethl1,ekinhto,edieyuynsh,epolh,ett) values "
                + "(1,1,'Κάβα Νικολάου','2101234567','697123456','Ερμού 10','Αθήνα','10563'),"
                + "(2,1,'Φούρνος Γεωργίου','2310123456','6981234567','Τσιμισκή 5','Θεσσαλονίκη','54624')");
        // Both documents carry the same means of transport, "Φορτηγό", and pay 124 and 62.
        TestDb.update(TestDb.A, "insert into kinmast (kmno,kmkinisi,kmtipos,kmpelatis,kmpliroteo,kmmeso) values (501,1,1,1,124,'Φορτηγό'),(502,1,1,2,62,'Φορτηγό')");
        List<Map<String, Object>> docs = TestDb.query(TestDb.A, "select kmid from kinmast order by kmno");
        kmid1 = (Integer) docs.get(0).get("kmid");
        kmid2 = (Integer) docs.get(1).get("kmid");
        // Three hours ahead, with seconds and milliseconds cleared, so stored timestamps compare
        // exactly. due2 lies two hours later, so 501 is listed first.
        due1 = Calendar.getInstance();
        due1.add(Calendar.HOUR_OF_DAY, 3);
        due1.set(Calendar.SECOND, 0);
        due1.set(Calendar.MILLISECOND, 0);
        due2 = (Calendar) due1.clone();
        due2.add(Calendar.HOUR_OF_DAY, 2);
        TestDb.update(TestDb.A, "insert into dromologia (dr_kmid,dr_delivered,dr_timetobedelivered) values (?,0,?),(?,0,?)",
                kmid1, new Timestamp(due1.getTimeInMillis()), kmid2, new Timestamp(due2.getTimeInMillis()));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms sleep (for background threads) plus 10 ms of looper time
        // (for posted callbacks), about five seconds, before failing with "timed out".
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private DromologiaActivity routes;
    private RecyclerView list;

    private void openRoutes(Intent intent) throws InterruptedException {
        routes = Robolectric.buildActivity(DromologiaActivity.class, intent).setup().get();
        list = routes.findViewById(R.id.dromologialistview);
        // Rows must also be laid out, not just counted, because row() needs bound view holders.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
    }

    private View row(int position) {
        // idle(0) flushes pending layout first; findViewHolderForAdapterPosition gives null for a
        // row without a bound view, which is why the tall screen qualifier keeps both rows on
        // screen.
        idle(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static MotionEvent event(long down, int action, float x, float y) {
        // Every event of one gesture shares the same down time, with meta state 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * A finger on the row, moved by dx,dy in steps and lifted; when held, it is moved right after
     * the long press, as a drag starts.
     */
    private void gesture(int position, boolean hold, float dx, float dy) {
        View item = row(position);
        // The finger starts a quarter of the way across the row and halfway down it.
        float x = item.getLeft() + item.getWidth() / 4f, y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y));
        // A hold waits 550 ms so that the long press fires before moving; a swipe waits only 20
        // ms.
        idle(hold ? 550 : 20);
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps, so step i is at i/10 of dx,dy; for example, a swipe of 0.7 times a
            // row width of 360 moves 25.2 per step.
            list.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10));
            idle(hold ? 10 : 50);
        }
        list.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x + dx, y + dy));
        // The long idle lets the swipe or drop animation and its callbacks finish.
        idle(1000);
    }

    /** Drags the second row just above the first. */
    private void dragSecondOverFirst() {
        // The offset takes the finger from row 1's top to 2 pixels above row 0's top, so the
        // dragged row lands just before it.
        gesture(1, true, 0, row(0).getTop() - row(1).getTop() - 2);
    }

    /**
     * The question may be a platform or an AppCompat AlertDialog, and their getButton methods are
     * on unrelated types, so each is cast; any other dialog throws ClassCastException.
     */
    private static void yes() {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle(0);
    }

    private Map<String, Object> route(int kmid) throws Exception {
        // Takes the first matching route row; if there is none, get(0) throws.
        return TestDb.query(TestDb.A, "select * from dromologia where dr_kmid=?", kmid).get(0);
    }

    @Test
    public void routesFromTheHubAreDeliveredAndOpenTheirDocument() throws Exception {
        // Starts from the hub: the routes card's click is checked only as a started intent, which
        // openRoutes then builds.
        ActivityController<Actions> hub = Robolectric.buildActivity(Actions.class).setup();
        idle(0);
        hub.get().findViewById(R.id.carddromologia).performClick();
        Intent intent = shadowOf(hub.get()).getNextStartedActivity();
        assertEquals(DromologiaActivity.class.getName(), intent.getComponent().getClassName());
        openRoutes(intent);

        assertEquals("Σύνολο Δρομολογίων : 2", text(routes.getWindow().getDecorView(), R.id.txtplithosdromologiwn));
        View first = row(0);
        assertEquals("ΤΙΠ Νο.501", text(first, R.id.txtkmno));
        assertEquals("Κάβα Νικολάου", text(first, R.id.txtpelatis));
        assertEquals("Διεύθυνση: Ερμού 10 Αθήνα 10563", text(first, R.id.txtdieuthinsi));
        assertEquals("Πληρωτέο: " + GeneralUtils._2decimalsformat(124.0) + "€", text(first, R.id.txtpliroteo));
        assertEquals("Ημερ. & Ώρα Παράδοσης: " + GeneralUtils._greekDateFormatterWithTime(due1.getTime()), text(first, R.id.txttimetobedelivered));

        // Swiping row 0 right by 70% of the width asks to confirm delivery; after "yes", 501
        // leaves the list and its row records the comment, the user kostas, the document's means
        // and a delivery time.
        gesture(0, false, list.getWidth() * 0.7f, 0);
        yes();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        Map<String, Object> delivered = route(kmid1);
        assertEquals(true, delivered.get("dr_delivered"));
        assertEquals("Παραδόθηκε", delivered.get("dr_sxolia"));
        assertEquals("kostas", delivered.get("dr_user"));
        assertEquals("Φορτηγό", delivered.get("dr_meso"));
        assertNotNull(delivered.get("dr_deliveredat"));
        assertEquals("Σύνολο Δρομολογίων : 1", text(routes.getWindow().getDecorView(), R.id.txtplithosdromologiwn));

        // 502 is now row 0, and tapping it opens its document with the route's kmid, its number
        // and the client as extras.
        row(0).performClick();
        Intent doc = shadowOf(routes).getNextStartedActivity();
        assertEquals(parastatiko_dromologiou_activity.class.getName(), doc.getComponent().getClassName());
        assertEquals(kmid2, doc.getIntExtra("idDromologiou", 0));
        assertEquals(502, doc.getIntExtra("KMNO", 0));
        assertEquals("Φούρνος Γεωργίου", doc.getStringExtra("client"));

        // The spinner starts on "Όλα"; selecting position 1 leaves no rows and shows the empty
        // view.
        Spinner means = routes.findViewById(R.id.spinnerMesaDiakinisis);
        assertEquals("Όλα", means.getSelectedItem());
        means.setSelection(1);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, routes.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void failedDeliveryNeedsAReasonAndKeepsTheRetryDate() throws Exception {
        openRoutes(new Intent());
        // Swiping row 1 left opens the failure dialog, and its submit button stays disabled until
        // a reason is ticked. "Other" enables the comments field, which may not be left empty.
        gesture(1, false, -list.getWidth() * 0.7f, 0);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox kleisto = dialog.findViewById(R.id.checkkleisto), allo = dialog.findViewById(R.id.checkallo);
        Button submit = dialog.findViewById(R.id.btn_upovoli);
        EditText sxolia = dialog.findViewById(R.id.editsxolia);
        assertFalse(submit.isEnabled());
        allo.setChecked(true);
        assertTrue(submit.isEnabled() && sxolia.isEnabled());
        submit.performClick();
        assertEquals("Δεν επιτρέπονται κενά σχόλια", ShadowToast.getTextOfLatestToast());

        // Ticking "closed" unticks "other". The retry link chains a date picker and then a time
        // picker, set to tomorrow at 09:30.
        kleisto.setChecked(true);
        assertFalse(allo.isChecked());
        dialog.findViewById(R.id.txtprospatheiaxana).performClick();
        idle(0);
        Calendar retry = Calendar.getInstance();
        retry.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(retry.get(Calendar.YEAR), retry.get(Calendar.MONTH), retry.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        submit.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        Map<String, Object> failed = route(kmid2);
        assertEquals(false, failed.get("dr_delivered"));
        assertEquals("Κλειστό κατάστημα", failed.get("dr_sxolia"));
        assertNull(failed.get("dr_deliveredat"));
        // The expected retry is built the same way, tomorrow at 09:30:00.000, and compared in
        // milliseconds. The failed route stays undelivered with no delivery time, and only 501
        // remains listed.
        retry.set(Calendar.HOUR_OF_DAY, 9);
        retry.set(Calendar.MINUTE, 30);
        retry.set(Calendar.SECOND, 0);
        retry.set(Calendar.MILLISECOND, 0);
        assertEquals(retry.getTimeInMillis(), ((Timestamp) failed.get("dr_retryat")).getTime());
        assertEquals("Κάβα Νικολάου", text(row(0), R.id.txtpelatis));
    }

    @Test
    public void draggingUpMovesTheDeliveryBeforeTheTargetUnlessThatIsPast() throws Exception {
        openRoutes(new Intent());
        // A held drag asks for confirmation instead of opening the row menu. After "yes", 502 goes
        // first and is re-timed 20 minutes before the target: due1 is now plus 3 h, so it becomes
        // now plus 2 h 40 min.
        dragSecondOverFirst();
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        yes();
        idle(0);
        assertEquals("Φούρνος Γεωργίου", text(row(0), R.id.txtpelatis));
        Calendar moved = (Calendar) due1.clone();
        moved.add(Calendar.MINUTE, -20);
        waitFor(() -> {
            try {
                Object at = route(kmid2).get("dr_timetobedelivered");
                return at != null && ((Timestamp) at).getTime() == moved.getTimeInMillis();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("kostas", route(kmid2).get("dr_user"));

        // a target due in less than 20 minutes leaves the order and the time as they are
        TestDb.update(TestDb.A, "update dromologia set dr_timetobedelivered=? where dr_kmid=?", new Timestamp(System.currentTimeMillis() + 600000), kmid2);
        // 502, now first, is set due 600000 ms (10 minutes) ahead; placing 501 20 minutes earlier
        // would be 10 minutes in the past, so "yes" only shows the refusal toast and 502 stays
        // first.
        openRoutes(new Intent());
        dragSecondOverFirst();
        yes();
        assertEquals("Το δρομολόγιο δεν μπορεί να αλλαχτεί καθώς η ώρα παράδοσης είναι πριν την τρέχουσα.", ShadowToast.getTextOfLatestToast());
        assertEquals("Φούρνος Γεωργίου", text(row(0), R.id.txtpelatis));

        // a drag whose question is cancelled leaves the row menu working
        idle(1600);
        // The 1600 ms idles around this drag let the previous drop and toast run out before the
        // next gesture.
        dragSecondOverFirst();
        ShadowDialog.getLatestDialog().cancel();
        idle(1600);
        // After the cancelled drag question, a long press on row 0 still opens the row menu.
        row(0).performLongClick();
        idle(500);
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void rowMenuCallsTheClientAndShowsTheAddressOnTheMap() throws Exception {
        openRoutes(new Intent());
        // The menu's items are fired through its listener, and "call" lists the client's two
        // numbers. The first is dialled with the +30 prefix; the stored mobile has only nine
        // digits, and choosing it shows the invalid-number toast.
        row(0).performLongClick();
        idle(500);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.call));
        android.app.AlertDialog phones = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, phones.getListView().getAdapter().getCount());
        shadowOf(phones).clickOnItem(0);
        assertEquals("tel:+302101234567", shadowOf(routes).getNextStartedActivity().getData().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.call));
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("Τα τηλέφωνο της επαφής δεν είναι έγκυρο", ShadowToast.getTextOfLatestToast());

        // The client card opens ClientInfo with the EEAA of client code 1.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.kartelapelati));
        Intent card = shadowOf(routes).getNextStartedActivity();
        assertEquals(ClientInfo.class.getName(), card.getComponent().getClassName());
        assertEquals(TestDb.query(TestDb.A, "select eeaa from epafes where ekwdikos=1").get(0).get("eeaa"), card.getIntExtra("EEAA", 0));

        // the map needs the location permission first; then the geocoded address goes to Maps
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.maps));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(routes).getNextStartedActivity().getAction());
        shadowOf(routes.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.getDefault());
        address.setLatitude(37.9755);
        address.setLongitude(23.7348);
        MapsGeocoder.found = Collections.singletonList(address);
        // After the grant, the lookup result arrives asynchronously, hence waitFor; the intent
        // targets the Maps package with the coordinates as both the geo point and the query.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.maps));
        waitFor(() -> shadowOf(routes).peekNextStartedActivity() != null);
        Intent map = shadowOf(routes).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", map.getPackage());
        assertEquals("geo:37.9755,23.7348?q=37.9755,23.7348", map.getData().toString());
    }

    @Test
    public void documentLinesWithTheirTotals() throws Exception {
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos,apperigrafi,apbarcd) values ('K100','Κρασί λευκό 750ml','5201000001')");
        // Two lines belong to 501 and one to 502, and the screen for 501 shows only its two lines.
        TestDb.update(TestDb.A, "insert into kintrans (idmast,kteidos,kteidosperig,ktposotht,kttmonad,ktkmonad,ktxil) values "
                + "(?,'K100','Κρασί λευκό 750ml',6.5,5.5,3.2,1),(?,'K200','Τσίπουρο 200ml',2.5,4,2,2),(?,'K300','Άλλου',9,1,1,1)", kmid1, kmid1, kmid2);
        parastatiko_dromologiou_activity doc = Robolectric.buildActivity(parastatiko_dromologiou_activity.class,
                new Intent().putExtra("idDromologiou", kmid1).putExtra("KMNO", 501).putExtra("client", "Κάβα Νικολάου")).setup().get();
        RecyclerView lines = doc.findViewById(R.id.recyclerView);
        waitFor(() -> lines.getAdapter().getItemCount() == 2 && lines.getChildCount() > 0);
        View decor = doc.getWindow().getDecorView();
        assertEquals("ΠΑΡ. Νο 501 Κάβα Νικολάου", text(decor, R.id.bartxt));
        // The piece total is 6.5 + 2.5 = 9, and the figure next to it is 2, matching the two
        // lines.
        assertEquals(GeneralUtils._2decimalsformat(9), text(decor, R.id.txttemaxia));
        // The second total is looked up inside txttemaxia's parent, because txtposotita is also an
        // id inside each line row.
        assertEquals(GeneralUtils._2decimalsformat(2), text((View) decor.findViewById(R.id.txttemaxia).getParent(), R.id.txtposotita));
        View line = lines.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Κρασί λευκό 750ml", text(line, R.id.txtperigrafi));
        assertEquals("K100", text(line, R.id.txtkwdikos));
        assertEquals("5201000001", text(line, R.id.txtbarcd));
        assertEquals(GeneralUtils._2decimalsformat(6.5), text(line, R.id.txtposotita));
    }

    @Test
    public void arrivalNoticeWithinAKilometreSendsTheSms() throws Exception {
        App.get().getSharedPreferences("PRMSHAREDPREFS", 0).edit().putString("etairia", "Οινοποιία Κρήτης").commit();
        GlobalFunctions.refreshValues();
        openRoutes(new Intent());
        // The navigation dialog gets the phone and destination coordinates; "yes" starts
        // DromologioIntentService, which the test then builds itself from that intent.
        routes.showNavDialog("6981234567", 40.6327, 22.9476, null);
        yes();
        Intent start = shadowOf(routes).getNextStartedService();
        assertEquals(DromologioIntentService.class.getName(), start.getComponent().getClassName());

        ServiceController<DromologioIntentService> service = Robolectric.buildService(DromologioIntentService.class, start).create().startCommand(0, 1);
        LocationManager gps = (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);
        // Locations are simulated only after the service has registered its GPS listener.
        waitFor(() -> !shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        NotificationManager notifications = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // 40.6500 is 0.0173° of latitude north, about 1.92 km, so no notice is posted even after
        // 61 s.
        shadowOf(gps).simulateLocation(at(40.6500, 22.9476));
        idle(61000);
        assertNull(shadowOf(notifications).getNotification(100));
        // 40.6400 is 0.0073°, about 0.81 km, within a kilometre: notice 100 is posted and the
        // service stops itself.
        shadowOf(gps).simulateLocation(at(40.6400, 22.9476));
        idle(0);
        Notification notice = shadowOf(notifications).getNotification(100);
        assertEquals("Φτάνετε στον προορισμό σας", shadowOf(notice).getContentText());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("Αποστολη SMS", notice.actions[0].title.toString());

        // The notice's SMS action wraps a SendSmsService intent, which is started directly. The
        // sent parts joined give the fixed text plus the company name set in preferences at the
        // start of the test.
        Intent sms = shadowOf(notice.actions[0].actionIntent).getSavedIntent();
        assertEquals(SendSmsService.class.getName(), sms.getComponent().getClassName());
        Robolectric.buildService(SendSmsService.class, sms).create().startCommand(0, 1);
        waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        assertEquals("6981234567", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Το όχημα διανομής μας φτάνει σε λίγα λεπτά στον προορισμό σας. Οινοποιία Κρήτης",
                String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    private static Location at(double lat, double lng) {
        // Stamps the fix with the current wall-clock and elapsed-realtime times.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }
}
