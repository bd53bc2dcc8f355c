/*
 * Takes a photo with the camera app, crops it to a square with UCrop, and uploads several scaled
 * copies for the product code in the kwdikos_eidous extra. onCreate creates an empty JPEG and
 * passes its file Uri to the camera. onActivityResult starts the crop on that same path, and on
 * the crop result it starts five UploadSMBPhoto tasks. Their callbacks share the PhotosComplete
 * counter. The fifth completion runs deletePhotoFile, which removes the local files and the cache
 * and closes the activity.
 */
package zalnozo.primemobileerp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;

public class plaincropactivity extends AppCompatActivity {
    private final int REQUEST_TAKE_PHOTO=910;
    /**
     * Counts finished uploads of the current crop. It is reset to 0 on every activity result and
     * after cleanup, and reaching 5 starts the cleanup.
     */
    private int PhotosComplete=0;
    private String kwdikos_eidous="";
    /**
     * Holds the capture file as a file-scheme Uri string, so each use parses it back and calls
     * getPath() to reach the file.
     */
    private String targetpath="";
    private Uri resultUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PhotosComplete=0;
        // A cancelled capture leaves behind the empty file made by createImageFile, so it is
        // deleted before closing.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode != RESULT_OK) {
            new File(Uri.parse(targetpath).getPath()).delete();
            finish();
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // Source and destination are the same Uri, so the square crop, capped at 1500 by 1500
            // pixels, overwrites the captured photo.
            UCrop.of(Uri.parse(targetpath), Uri.parse(targetpath))
                    .withAspectRatio(1f, 1f)
                    .withMaxResultSize(1500, 1500)
                    .start(this);
        }
        //test for the UCROP
        if (requestCode == UCrop.REQUEST_CROP) {
            //save the images in all sizes
            try {
                // This separate if matches only the crop's request code. Any failure while reading
                // the crop output falls to the catch below, such as a missing result intent, or a
                // file decodeFile cannot read, which gives null and makes scaling throw.
                resultUri = UCrop.getOutput(data);
                Bitmap bitmap =  BitmapFactory.decodeFile(resultUri.getPath());
                // With filter set to false, scaling uses nearest-neighbour sampling. The full
                // bitmap is uploaded twice, and the 200, 44 and 300 pixel copies once each.
                Bitmap bitmapmedium = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
                Bitmap bitmapsmall = Bitmap.createScaledBitmap(bitmap, 44, 44, false);
                Bitmap bitmapbigger = Bitmap.createScaledBitmap(bitmap, 300, 300, false);

                // five uploads; the temporary files are deleted once all of them have finished
                new ProductsClass.UploadSMBPhoto("eshop","-1",kwdikos_eidous,bitmap, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        // Uploads may finish in any order. Only the callback that brings the count
                        // to 5 runs the cleanup.
                        PhotosComplete+=1;
                        if (PhotosComplete==5) {
                            deletePhotoFile();
                            PhotosComplete=0;
                        }
                    }
                }).execute();
                new ProductsClass.UploadSMBPhoto(ProductsClass.sharepath,"-p1",kwdikos_eidous,bitmapmedium, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        PhotosComplete+=1;
                        if (PhotosComplete==5) {
                            deletePhotoFile();
                            PhotosComplete=0;
                        }
                    }
                }).execute();
                new ProductsClass.UploadSMBPhoto(ProductsClass.sharepath,"-s1",kwdikos_eidous,bitmapsmall, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        PhotosComplete+=1;
                        if (PhotosComplete==5) {
                            deletePhotoFile();
                            PhotosComplete=0;
                        }
                    }
                }).execute();
                new ProductsClass.UploadSMBPhoto(ProductsClass.sharepath,"-b1",kwdikos_eidous,bitmapbigger, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        PhotosComplete+=1;
                        if (PhotosComplete==5) {
                            deletePhotoFile();
                            PhotosComplete=0;
                        }
                    }
                }).execute();
                new ProductsClass.UploadSMBPhoto(ProductsClass.sharepath,"-o1",kwdikos_eidous,bitmap, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        PhotosComplete+=1;
                        if (PhotosComplete==5) {
                            deletePhotoFile();
                            PhotosComplete=0;
                        }
                    }
                }).execute();
            } catch (Exception e) {
                new File(Uri.parse(targetpath).getPath()).delete();
                finish();
            }
        }
    }

    /**
     * Clears the image folder named by set_eidos_image, the captured and cropped files, and the
     * whole cache directory. Errors are swallowed, and finally always resets the counter and
     * closes the activity.
     */
    public void deletePhotoFile() {
        try {
            //delete image file
            GeneralUtils.deleteDirectoryRecursionJava6(new File(
                    getFilesDir() +
                            "/" +
                            "images" + "/" +
                            GeneralUtils.set_eidos_image(kwdikos_eidous)));
            if (new File(Uri.parse(targetpath).getPath()).exists()) {
                new File(Uri.parse(targetpath).getPath())
                        .getCanonicalFile().delete();
            }
            //delete the cropped file and the cache
            if (new File(resultUri.getPath()).exists()) {
                // The crop output shares the capture path, so the delete above has usually removed
                // it already and this check skips it.
                new File(resultUri.getPath())
                        .getCanonicalFile().delete();
            }
            GeneralUtils.deleteDirectoryRecursionJava6(getApplicationContext().getCacheDir());
        }catch (Exception ex) {
            String error = ex.toString();
        }finally {
            PhotosComplete=0;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plaincropactivity);
        // An empty VmPolicy replaces any earlier policy with one that detects nothing, so handing
        // a file Uri to the camera app does not raise FileUriExposedException.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        kwdikos_eidous=getIntent().getStringExtra("kwdikos_eidous");

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles ACTION_IMAGE_CAPTURE, no capture starts and the activity stays on its
        // layout.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            Uri photoURI = null;
            try {
                photoURI = Uri.fromFile(createImageFile());
            } catch (IOException ex) {
                ex.printStackTrace();
                finish();
                return;
            }
            targetpath=photoURI.toString();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "tempfile";
        // App-specific external pictures folder. If it returns null, createTempFile falls back to
        // the system temp directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",                 /* suffix */
                storageDir              /* directory */
        );
        image.createNewFile();
        return image;
    }
}
