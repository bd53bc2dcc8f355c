/*
 * Robolectric tests that seed three contacts into a test database, open ClientResults through an
 * Intent and check the list rows, search, row taps, the row menu and the result returned to a
 * calling screen. Before each test, setUp resets the database, logs in and inserts the contacts.
 * The helpers build the activity and drain the main looper after every interaction so that posted
 * work finishes before the asserts. They read rows back by rendering each adapter view. The
 * geocoding helper must run before the activity opens so the map test gets the stubbed results.
 */
package zalnozo.primemobileerp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.provider.ForwardGeocodeRequest;
import android.location.provider.IGeocodeCallback;
import android.os.IInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zalnozo.primemobileerp.Paraggelies.Paralavi_Paraggelies_Prosofores_Form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client list (ClientResults with its SingleItemPelatesAdapter rows and their menu), as the hub card opens
 * it and as the order, sales and item screens open it to pick a client.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    @Before
    public void setUp() throws Exception {
        // Resetting first gives every test the same three contacts and login, whatever earlier
        // tests changed.
        TestDb.setUp();
        TestDb.loggedIn("demo", 1, 2, 0);
        client(5, 1, 1, "ΑΛΦΑ ΠΕΛΑΤΗΣ", "094935825", "2101234567", "", "", 12.5);
        // Phone1 here is only five digits, and the dial test expects the mobile number for this
        // row, so a number this short is passed over.
        client(6, 1, 2, "ΒΗΤΑ ΠΕΛΑΤΗΣ", "800174420", "21012", "", "6971234567", -3);
        // Empty phones make the dial item show a toast. Type 0 makes this the only row in the
        // item-picker mode and keeps it out of the order-picker mode.
        client(7, 0, 1, "ΓΑΜΜΑ ΠΡΟΜΗΘΕΥΤΗΣ", "994639532", "", "", "", 40);
    }

    /**
     * Arguments bind to the placeholders in order. Every contact gets the same street, area and
     * city, and 300 in estziros, which shows as the "300.0 €" turnover column.
     */
    private static void client(int code, int typos, int politis, String name, String afm, String phone1, String phone2, String mobile,
                               double balance) throws Exception {
        TestDb.update(TestDb.A, "insert into epafes (ekwdikos, etypos, epwlhths, eepwnymia, eafm, ethl1, ethl2, ekinhto, edieyuynsh, eperioxi,"
                        + " epolh, eypoloipo, estziros) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                code, typos, politis, name, afm, phone1, phone2, mobile, "ΠΑΝΕΠΙΣΤΗΜΙΟΥ 10", "ΚΕΝΤΡΟ", "ΑΘΗΝΑ", balance, 300);
    }

    /**
     * Tests compare extras against the stored eeaa rather than a fixed number. get(0) throws if no
     * contact has that code and type.
     */
    private static int eeaa(int code, int typos) throws Exception {
        return ((Number) TestDb.query(TestDb.A, "select eeaa from epafes where ekwdikos=? and etypos=?", code, typos).get(0).get("eeaa")).intValue();
    }

    private static ClientResults open(Intent intent) {
        // setup() takes the activity through create, start and resume. The idle lets work posted
        // during that run finish before the list is read.
        ClientResults activity = Robolectric.buildActivity(ClientResults.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ClientResults open() {
        return open(new Intent(App.get(), ClientResults.class));
    }

    /** Each row as "name|address|phone|balance|turnover" (turnover "-" when hidden). */
    private static List<String> rows(ClientResults activity) {
        ListView list = activity.findViewById(R.id.clientslistview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row, so no view left over from an earlier
            // call is reused.
            View row = list.getAdapter().getView(i, null, list);
            TextView tziros = row.findViewById(R.id.txttziros);
            rows.add(text(row, R.id.txtpelatisname) + "|" + text(row, R.id.txtdieuthinsi_perioxi) + "|" + text(row, R.id.txttilefwno)
                    + "|" + text(row, R.id.txtypoloipo) + "|" + (tziros.getVisibility() == View.VISIBLE ? tziros.getText() : "-"));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void search(ClientResults activity, String value) {
        EditText search = activity.findViewById(R.id.clientsearch);
        // The text is set first and the search action is fired afterwards, matching the order a
        // keyboard search would follow.
        search.setText(value);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the row's menu and taps its item at that position. */
    private static void menu(ClientResults activity, int row, int item) {
        ListView list = activity.findViewById(R.id.clientslistview);
        View rowView = list.getAdapter().getView(row, null, list);
        // The menu icon inside the rendered row opens a popup. The looper idle lets it show before
        // TestDb.popupList fetches its list.
        rowView.findViewById(R.id.menuic).performClick();
        ShadowLooper.idleMainLooper();
        ListView items = TestDb.popupList();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, items.getAdapter().getItemId(item));
        ShadowLooper.idleMainLooper();
    }

    private static Intent started(Activity activity) {
        // Robolectric removes the intent it returns, so a later call yields the next start or
        // null. The "nothing started" asserts rely on this.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsSearchesAndOpensAClientCard() throws Exception {
        ClientResults activity = open();
        assertEquals("Συναλλασσόμενοι", activity.getTitle().toString());
        // Balances are shown with two decimals and can be negative: 12.5 becomes "12.50" and -3
        // becomes "-3.00". The address joins street and area, leaves out the city, and rows keep
        // code order 5, 6, 7.
        assertEquals(List.of("ΑΛΦΑ ΠΕΛΑΤΗΣ|ΠΑΝΕΠΙΣΤΗΜΙΟΥ 10 ΚΕΝΤΡΟ|2101234567|Υπόλοιπο: 12.50 €|300.0 €",
                "ΒΗΤΑ ΠΕΛΑΤΗΣ|ΠΑΝΕΠΙΣΤΗΜΙΟΥ 10 ΚΕΝΤΡΟ|21012|Υπόλοιπο: -3.00 €|300.0 €",
                "ΓΑΜΜΑ ΠΡΟΜΗΘΕΥΤΗΣ|ΠΑΝΕΠΙΣΤΗΜΙΟΥ 10 ΚΕΝΤΡΟ||Υπόλοιπο: 40.00 €|300.0 €"), rows(activity));
        // A lower-case query matches the upper-case name, so the search ignores case.
        search(activity, "βητα");
        assertEquals(1, rows(activity).size());
        assertTrue(rows(activity).get(0).startsWith("ΒΗΤΑ ΠΕΛΑΤΗΣ|"));
        // A code can also be searched: "5" puts code 5 first.
        search(activity, "5");
        assertTrue(rows(activity).get(0).startsWith("ΑΛΦΑ ΠΕΛΑΤΗΣ|"));
        search(activity, "ΚΑΝΕΝΑΣ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clientsempty).getVisibility());
        ((EditText) activity.findViewById(R.id.clientsearch)).setText("");
        ShadowLooper.idleMainLooper();
        assertEquals(3, rows(activity).size());

        ListView list = activity.findViewById(R.id.clientslistview);
        // Position 1 is code 6, so the card must carry that contact's eeaa.
        shadowOf(list).performItemClick(1);
        Intent card = started(activity);
        assertEquals(ClientInfo.class.getName(), card.getComponent().getClassName());
        assertEquals(eeaa(6, 1), card.getIntExtra("EEAA", 0));
    }

    @Test
    public void salesmanSeesOnlyHisClientsWithoutTurnover() {
        // After this login, code 6 drops out and is the only contact with the value 2 in the third
        // argument of client(). The turnover view is no longer visible, which rows() reports as
        // "-".
        TestDb.loggedIn("polhths", 4, 2, 0);
        ClientResults activity = open();
        assertEquals(List.of("ΑΛΦΑ ΠΕΛΑΤΗΣ|ΠΑΝΕΠΙΣΤΗΜΙΟΥ 10 ΚΕΝΤΡΟ|2101234567|Υπόλοιπο: 12.50 €|-",
                "ΓΑΜΜΑ ΠΡΟΜΗΘΕΥΤΗΣ|ΠΑΝΕΠΙΣΤΗΜΙΟΥ 10 ΚΕΝΤΡΟ||Υπόλοιπο: 40.00 €|-"), rows(activity));
    }

    @Test
    public void pickedClientGoesBackToTheCallingScreen() throws Exception {
        // In this mode the title changes and the type-0 contact is left out, so position 1 is
        // still code 6. The tap returns OK with the name and eeaa, then finishes.
        ClientResults forOrder = open(new Intent(App.get(), ClientResults.class).putExtra("started_from_paralavieidwnform", true));
        assertEquals("Επιλογή Πελάτη", forOrder.getTitle().toString());
        assertEquals(2, rows(forOrder).size());
        shadowOf((ListView) forOrder.findViewById(R.id.clientslistview)).performItemClick(1);
        assertTrue(forOrder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forOrder).getResultCode());
        Intent result = shadowOf(forOrder).getResultIntent();
        assertEquals("ΒΗΤΑ ΠΕΛΑΤΗΣ", result.getStringExtra("Epwnymia"));
        assertEquals(eeaa(6, 1), result.getIntExtra("PelatisID", 0));

        // The item-picker mode lists only the type-0 contact. It returns the code as the string
        // "7", not eeaa.
        ClientResults forItem = open(new Intent(App.get(), ClientResults.class).putExtra("started_from_apothikiitemgenika", true));
        assertEquals(List.of("ΓΑΜΜΑ ΠΡΟΜΗΘΕΥΤΗΣ|ΠΑΝΕΠΙΣΤΗΜΙΟΥ 10 ΚΕΝΤΡΟ||Υπόλοιπο: 40.00 €|300.0 €"), rows(forItem));
        shadowOf((ListView) forItem.findViewById(R.id.clientslistview)).performItemClick(0);
        assertEquals("7", shadowOf(forItem).getResultIntent().getStringExtra("promitheutisKwdikos"));
        assertEquals("ΓΑΜΜΑ ΠΡΟΜΗΘΕΥΤΗΣ", shadowOf(forItem).getResultIntent().getStringExtra("promitheutisEpwnymia"));
    }

    @Test
    public void rowMenuCallsTheFirstValidNumberOrThroughTheSwitchboard() throws Exception {
        ClientResults activity = open();
        menu(activity, 1, 0);
        Intent dial = started(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+306971234567", dial.getDataString());
        menu(activity, 2, 0);
        assertEquals("Τα τηλέφωνα της επαφής είναι κενά.", ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));

        // With this setting, dial asks first. Negative dials phone1 of row 0 with the +30 prefix.
        // Positive dials nothing and stores a printjobs row of type "call" instead.
        GlobalFunctions.actionPhone = "2";
        menu(activity, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("tel:+302101234567", started(activity).getDataString());
        menu(activity, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("call", TestDb.query(TestDb.A, "select pj_type from printjobs where pj_qty=2").get(0).get("pj_type"));
    }

    @Test
    public void rowMenuReceiptOpensTheDialogAndRefreshesTheList() throws Exception {
        // Receipts need a movement type, its counter and a bank row; without them the dialog has
        // nothing to post against.
        TestDb.update(TestDb.A, "insert into kinhseis (kodikos, syntoma, perigrafi, athristis) values (13,'ΕΙΣ','ΕΙΣΠΡΑΞΗ',13)");
        TestDb.update(TestDb.A, "insert into athristes (athid, athseira, athaa, athlock, athusername) values (13,'A',7,0,'')");
        TestDb.update(TestDb.A, "insert into trapezes (id, perigrafi) values (1,'ΤΑΜΕΙΟ')");
        GlobalFunctions.btprinterswitch = true;
        ClientResults activity = open();
        menu(activity, 0, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editposoeisprajis)).setText("10");
        dialog.findViewById(R.id.cardEispraji).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("ΑΛΦΑ ΠΕΛΑΤΗΣ|ΠΑΝΕΠΙΣΤΗΜΙΟΥ 10 ΚΕΝΤΡΟ|2101234567|Υπόλοιπο: 2.50 €|300.0 €", rows(activity).get(0));
    }

    /** Plays the device's geocoding service: an address on ΠΑΝΕΠΙΣΤΗΜΙΟΥ is found at this point, no other. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void geocoderFinds(double latitude, double longitude) throws Exception {
        Class service = Class.forName("android.location.ILocationManager");
        // ILocationManager is loaded by name because it is hidden. The proxy answers
        // forwardGeocode through the callback with zero or one address and returns TRUE for
        // boolean methods.
        Object locationManager = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getName().equals("forwardGeocode")) {
                List<Address> found = new ArrayList<>();
                if (((ForwardGeocodeRequest) args[0]).getLocationName().contains("ΠΑΝΕΠΙΣΤΗΜΙΟΥ")) {
                    Address address = new Address(Locale.getDefault());
                    address.setLatitude(latitude);
                    address.setLongitude(longitude);
                    found.add(address);
                }
                ((IGeocodeCallback) args[1]).onResults(found);
            }
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
        // Registering the proxy under LOCATION_SERVICE makes Geocoder calls inside the app reach
        // it.
        ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, service, (IInterface) locationManager);
    }

    @Test
    public void rowMenuStartsAnOfferAndShowsTheAddressOnTheMap() throws Exception {
        // Code 5 now has an address the stub does not match, so its map item must toast and start
        // nothing. Code 6 keeps ΠΑΝΕΠΙΣΤΗΜΙΟΥ and is found.
        TestDb.update(TestDb.A, "update epafes set edieyuynsh='ΑΓΝΩΣΤΗ 1' where ekwdikos=5");
        geocoderFinds(37.98, 23.73);
        ClientResults activity = open();
        // Item 2 starts a new offer for code 6: eeaa, KINSTATUS 1 and neaprosfora true.
        menu(activity, 1, 2);
        Intent offer = started(activity);
        assertEquals(Paralavi_Paraggelies_Prosofores_Form.class.getName(), offer.getComponent().getClassName());
        assertEquals(eeaa(6, 1), offer.getIntExtra("EEAA", 0));
        assertEquals(1, offer.getIntExtra("KINSTATUS", 0));
        assertTrue(offer.getBooleanExtra("neaprosfora", false));

        menu(activity, 1, 3);
        Intent map = started(activity);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The found point fills both the geo centre and the query, and the intent is bound to the
        // Google Maps package.
        assertEquals("geo:37.98,23.73?q=37.98,23.73", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        menu(activity, 0, 3);
        assertEquals("Η διεύθυνση του πελάτη δεν βρέθηκε.", ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
    }
}
