/*
 * Drives the screens the system or a tester opens through Robolectric, each test building a
 * service or activity, acting on it and then checking views, toasts, started intents or database
 * rows. setUp refills the connection settings and stores a logged-in user before every test, and
 * text() reads a TextView by id. The push test follows one message from the RemoteMessage bundle
 * to the posted notification, through its content intent into MainActivity, and on to the browser
 * intent MainActivity starts. The feedback test polls, because its upload finishes off the main
 * thread.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import zalnozo.primemobileerp.Skroutz.KalathiSkroutzActivity;

/**
 * What the system or a tester opens: push messages (firebasehandlerservice and the notice screen), the feedback
 * ticket, the NFC tag screen, the barcode test screen, the privacy policy and the screens without logic.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemScreensTest {

    /**
     * TestDb.setUp clears PRMSHAREDPREFS before refilling it, so it must run before loggedIn, or
     * the login entries would be wiped.
     */
    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        // The user name "demo" is what the feedback test later expects as currentUser in the
        // ticket JSON.
        TestDb.loggedIn("demo", 1, 2, 0);
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the screen
     * has no view with that id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pushMessagePostsANotificationThatOpensItsUrl() {
        // The gcm.n title and body keys become the message's notification part, while "url" stays
        // in its data map for the service to pass on.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Νέα έκδοση");
        message.putString("gcm.n.body", "Διαθέσιμη η έκδοση 1.3.0");
        message.putString("url", "http://vendor.example/news.html");
        // The service is created through Robolectric so its onCreate runs, and onMessageReceived
        // is then called directly, without any Firebase delivery.
        Robolectric.buildService(firebasehandlerservice.class).create().get().onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null if the service posted under another id, and the next assertion then fails
        // with a NullPointerException.
        Notification notice = shadowOf(manager).getNotification(100);
        assertEquals("1", notice.getChannelId());
        assertEquals("Νέα έκδοση", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Διαθέσιμη η έκδοση 1.3.0", notice.extras.getString(Notification.EXTRA_TEXT));

        // The intent saved inside the PendingIntent lets the test replay the tap by launching
        // MainActivity with it.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // setup() runs create, start and resume, and the VIEW intent for the url must have been
        // started by then; otherwise this returns null.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://vendor.example/news.html"), browser.getData());
    }

    @Test
    public void noticeScreenShowsTheTitleAndTheMessage() {
        // "title" and "message" are the extra keys the notice screen reads into its two text
        // views.
        firebaseNotificationDisplayActivity screen = Robolectric.buildActivity(firebaseNotificationDisplayActivity.class,
                new Intent(App.get(), firebaseNotificationDisplayActivity.class).putExtra("title", "Νέα έκδοση").putExtra("message", "Ενημερώστε την εφαρμογή")).setup().get();
        assertEquals("Νέα έκδοση", text(screen, R.id.txttitle));
        assertEquals("Ενημερώστε την εφαρμογή", text(screen, R.id.txtmessage));
    }

    @Test
    public void feedbackTicketIsRecordedWithTheUsersComment() throws Exception {
        reviewActivity screen = Robolectric.buildActivity(reviewActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editsxolia)).setText("  Η αναζήτηση αργεί  ");
        // The text typed has leading and trailing spaces, so the Comments assertion below also
        // checks that the comment is trimmed.
        screen.findViewById(R.id.cardypovoli).performClick();
        // the upload runs on its own thread, then posts the toast to the main thread
        for (int wait = 0; wait < 50 && !screen.isFinishing(); wait++) {
            // At most 50 rounds of 100 ms, about 5 s. Each round idles the main looper, so the
            // toast and finish posted from the upload thread actually run.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one row proves a single click stores a single ticket in the management database.
        List<Map<String, Object>> tickets = TestDb.query(TestDb.M, "select pt_json from primemobile_tickets");
        assertEquals(1, tickets.size());
        String ticket = (String) tickets.get(0).get("pt_json");
        assertTrue(ticket, ticket.contains("\"Comments\":\"Η αναζήτηση αργεί\""));
        assertTrue(ticket, ticket.contains("\"currentUser\":\"demo\""));
        assertTrue(ticket, ticket.contains("\"primeVersion\":\"" + ProductsClass.appversion + "\""));
        assertEquals("Το σχόλιο σας καταγράφηκε επιτυχώς", ShadowToast.getTextOfLatestToast());
        // Also shows the loop ended because the screen finished, not because it ran out of rounds.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nfcTagShowsHowManyMessagesItCarriesThenTheMessagesAndItsId() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Both the hardware flag and the system feature are set so the activity sees NFC as
        // present.
        shadowOf(App.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA2, 0x1F}, new int[0], new Bundle[0], 0);
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("el", "Ράφι Α-01"));
        Intent discovered = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        // The intent carries one NdefMessage, which is why the toast must read "1". The id bytes
        // print as signed Java bytes: 0x04 is 4, 0xA2 is 162 − 256 = −94 and 0x1F is 31, giving
        // "[4, -94, 31]".
        NfcActivity screen = Robolectric.buildActivity(NfcActivity.class, discovered).setup().get();
        assertEquals("1", ShadowToast.getTextOfLatestToast());
        // the message is shown above the tag's id
        assertTrue(text(screen, R.id.txt), text(screen, R.id.txt).startsWith(message + "\nTAG INFO, ID :[4, -94, 31]"));
    }

    @Test
    public void barcodeTestScreenShowsWhatTheScannerRead() {
        // The camera permission is granted beforehand, so the click is tested with the permission
        // already held.
        shadowOf((Application) App.get()).grantPermissions(Manifest.permission.CAMERA);
        read_barcodetype_activity screen = Robolectric.buildActivity(read_barcodetype_activity.class).setup().get();
        screen.findViewById(R.id.camerabtn).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(camera_overlay_activity.class.getName(), camera.getComponent().getClassName());
        // Hands back a RESULT_OK with the "result" extra as if the camera screen had read that
        // barcode.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", "5201234567890"));
        assertEquals("5201234567890", text(screen, R.id.txtContent));
    }

    @Test
    public void privacyPolicyAndTheScreensWithoutLogicOpen() {
        privacypolicyactivity policy = Robolectric.buildActivity(privacypolicyactivity.class).setup().get();
        // The WebView shadow records the last URL loaded, so the policy page is checked without
        // any network access.
        assertEquals("http://vendor.example/mobile_privacy_policy.html", shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        // These two screens are only checked to open without throwing.
        Robolectric.buildActivity(scanQRCodeOverlay.class).setup();
        Robolectric.buildActivity(KalathiSkroutzActivity.class).setup();
    }
}
