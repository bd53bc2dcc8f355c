/*
 * Exercises the item photo flow under Robolectric: a picture taken by the camera, or picked from
 * the gallery, is cropped and written to the test SMB folder TestSmb.share in several sizes, and
 * the tests check the files and their pixel dimensions. Helpers play the outside apps: each one
 * takes the next intent the screen started, produces the result that app would return, and feeds
 * it back with receiveResult before idling the looper. setUp prepares the database, the share and
 * a login, then runs ConnectiontoPhotosActiveTask, and tearDown removes the item folders these
 * tests create on the share.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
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

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        TestSmb.setUp();
        TestDb.loggedIn("nikos", 1, 1, 0);
        // The photo-connection task runs before each test and the looper is idled so its result is
        // posted; the unreachable-share test later changes shareip and refreshes the values.
        new ProductsClass.ConnectiontoPhotosActiveTask().execute();
        ShadowLooper.idleMainLooper();
    }

    /** The share is the same for every test class: the items' photo folders made here go again. */
    @After
    public void tearDown() throws Exception {
        // The folder names come from the item codes as the tests see them on the share; the code
        // "A.B/1", for example, appears as AB_1.
        for (String item : new String[]{"AB_1", "E1", "C1", "C2"}) {
            for (String folder : new String[]{"eshop/", "eshop/products/"}) {
                File photos = new File(TestSmb.share, folder + item);
                // Both the main eshop/<item> folder and eshop/products/<item> are removed, so the
                // next test never finds leftover files.
                if (photos.exists()) GeneralUtils.deleteDirectoryRecursionJava6(photos);
            }
        }
    }

    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour is enough here, because the tests check only file existence and
        // dimensions.
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    private static Bitmap shared(String path) {
        File f = new File(TestSmb.share, path);
        // The path is the assertion message, so a missing upload names the file that was expected.
        assertTrue(path, f.exists());
        return BitmapFactory.decodeFile(f.getPath());
    }

    /** The photo screen as the item card's general tab opens it, with a camera app on the device. */
    private static Activity photoScreen(String code) {
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "camera.Take";
        // Registering a handler for ACTION_IMAGE_CAPTURE makes the package manager report a camera
        // app, so the screen can start its capture intent.
        shadowOf(App.get().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        return Robolectric.buildActivity(plaincropactivity.class,
                new Intent(App.get(), plaincropactivity.class).putExtra("kwdikos_eidous", code)).setup().get();
    }

    /** The uCrop stand-in crops what the screen asked for; its answer goes back to the screen. */
    private static void crop(Activity screen) {
        // The crop request is the screen's next started intent; UCropActivity is only created, and
        // its result code and intent are passed back as the screen's activity result.
        Intent cropping = shadowOf(screen).getNextStartedActivity();
        Activity ucrop = Robolectric.buildActivity(UCropActivity.class, cropping).create().get();
        shadowOf(screen).receiveResult(cropping, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The camera app's part: a picture written where the screen asked, then RESULT_OK; gives the picture's file. */
    private static File takePicture(Activity screen, int width, int height) throws Exception {
        Intent taking = shadowOf(screen).getNextStartedActivity();
        // The file to write is the path of the EXTRA_OUTPUT Uri the screen put in its capture
        // intent.
        File picture = new File(((Uri) taking.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo(width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null because the picture is already in the file the screen named.
        shadowOf(screen).receiveResult(taking, Activity.RESULT_OK, null);
        return picture;
    }

    /** Fragment_item_genika.set_eikona: the camera's picture, cropped square, goes to the share in five sizes. */
    @Test
    public void capturedPhotoIsCroppedAndUploadedInFiveSizes() throws Exception {
        // A cached o1 file under filesDir/images/AB_1 is made beforehand so the test can check
        // that the upload clears that local folder.
        File cached = new File(App.get().getFilesDir(), "images/AB_1/AB_1-o1.jpg");
        cached.getParentFile().mkdirs();
        cached.createNewFile();

        Activity screen = photoScreen("A.B/1");
        // A 1600 × 2000 shot leads to a 1500 × 1500 main photo plus versions 200, 44, 300 and 1500
        // pixels on a side.
        File picture = takePicture(screen, 1600, 2000);
        crop(screen);

        assertEquals(1500, shared("eshop/AB_1/AB_1-1.jpg").getWidth());
        assertEquals(1500, shared("eshop/AB_1/AB_1-1.jpg").getHeight());
        assertEquals(200, shared("eshop/products/AB_1/AB_1-p1.jpg").getWidth());
        assertEquals(44, shared("eshop/products/AB_1/AB_1-s1.jpg").getHeight());
        assertEquals(300, shared("eshop/products/AB_1/AB_1-b1.jpg").getWidth());
        assertEquals(1500, shared("eshop/products/AB_1/AB_1-o1.jpg").getWidth());
        assertFalse(cached.getParentFile().exists());
        // The camera's temporary file is deleted after the upload, and the screen finishes.
        assertFalse(picture.exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unreachableShareReportsTheFailedUploadsAndClosesTheScreen() throws Exception {
        // Port 1 on the loopback address refuses connections; refreshValues makes the new shareip
        // take effect.
        App.get().getSharedPreferences("PRMSHAREDPREFS", 0).edit().putString("shareip", "127.0.0.1:1").commit();
        ProductsClass.refreshValues();
        Activity screen = photoScreen("C2");
        takePicture(screen, 300, 300);
        crop(screen);
        // The toast starts with the upload-error prefix, and the error text follows it.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Σφάλμα στο ανέβασμα της φωτογραφίας : "));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheCropScreenUploadsNothing() throws Exception {
        Activity screen = photoScreen("C1");
        takePicture(screen, 300, 300);
        // A cancelled crop result must leave no folder for the item on the share.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertFalse(new File(TestSmb.share, "eshop/C1").exists());
        assertFalse(new File(TestSmb.share, "eshop/products/C1").exists());
    }

    /** The e-shop tab's photo slots: a gallery picture goes to its slot in five versions; delete removes them. */
    @Test
    public void eshopSlotUploadsGalleryPhotoAndDeletesIt() throws Exception {
        // E1 exists only in apoeidh, with no e-shop row.
        TestDb.update(TestDb.A, "insert into apoeidh (apkodikos, apperigrafi) values (?,?)", "E1", "Κούπα");
        // An existing o1 file gives slot 1 a photo and lets the test check that deleting slot 3
        // leaves photo 1 alone.
        File first = new File(TestSmb.share, "eshop/products/E1/E1-o1.jpg");
        first.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(first)) {
            photo(60, 60).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File picked = new File(App.get().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo(400, 300).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ItemInfo card = Robolectric.buildActivity(ItemInfo.class,
                new Intent(App.get(), ItemInfo.class).putExtra("Kwdikos_eidous", "E1")).setup().get();
        ((androidx.viewpager.widget.ViewPager) card.findViewById(R.id.vp_horizontal_ntb)).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        // an item without an e-shop row still shows its description
        assertEquals("Κούπα", ((android.widget.TextView) card.findViewById(R.id.txtperigrafi)).getText().toString());
        // the share's photo 1 fills slot 1, which a tap shows full screen
        card.findViewById(R.id.image_1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imageview) != null);
        ShadowDialog.getLatestDialog().dismiss();

        card.findViewById(R.id.image_3).performLongClick();
        TestDb.popupItem(R.id.item_gallery);
        Intent gallery = shadowOf(card).getNextStartedActivity();
        // The gallery answer carries the picked file as its data Uri, as a gallery app's result
        // would.
        shadowOf(card).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();

        // the host's MediaStore hands back its own picture for the Uri: the squared copy keeps its larger side
        int side = shared("eshop/E1/E1-3.jpg").getWidth();
        assertEquals(200, shared("eshop/products/E1/E1-p3.jpg").getWidth());
        assertEquals(44, shared("eshop/products/E1/E1-s3.jpg").getWidth());
        assertEquals(300, shared("eshop/products/E1/E1-b3.jpg").getWidth());
        // The squared o3 version is as tall as the main photo is wide.
        assertEquals(side, shared("eshop/products/E1/E1-o3.jpg").getHeight());

        card.findViewById(R.id.image_3).performLongClick();
        TestDb.popupItem(R.id.item_delete_photo);
        // Deleting slot 3 removes both its main file and its products versions.
        assertFalse(new File(TestSmb.share, "eshop/products/E1/E1-o3.jpg").exists());
        assertFalse(new File(TestSmb.share, "eshop/E1/E1-3.jpg").exists());
        assertTrue(first.exists());

        card.findViewById(R.id.image_4).performLongClick();
        TestDb.popupItem(R.id.item_delete_photo);
        // Slot 4 has no photo, so delete only shows a toast.
        assertEquals("Το είδος δεν έχει φωτογραφία.", ShadowToast.getTextOfLatestToast());
    }

}
