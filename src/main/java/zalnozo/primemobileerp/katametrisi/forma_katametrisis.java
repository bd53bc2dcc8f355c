/*
 * Searches products in the apoeidh table and inserts entered quantities into the katametrisi table
 * for the xoros and apothiki chosen in two spinners, listing the 30 newest such rows. A search
 * from the text box, the camera scanner or a picked list entry runs get_scanned_item_info. Exactly
 * one match is stored in the shared item field and opens either the quantity dialog or, when the
 * checkbox is ticked, SumplirwsiStoixeiwnKatametrisiDialog; confirming either runs
 * writeKatametrisi, which reloads the list through getKatametrisiList. Zero or several matches
 * open apothiki_list instead, whose pick returns through onActivityResult as a new exact search.
 * onActivityResult also routes scanned barcode, part number and thesi values into the dialog and
 * item, and sends a taken photo through cropping to five uploads whose completion count triggers
 * deletePhotoFile. The background tasks map spinner positions to ids through xoroiids and
 * ApothikiIDs, so those lists must match the spinners' current adapters.
 */
package zalnozo.primemobileerp.katametrisi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import zalnozo.primemobileerp.Actions;
import zalnozo.primemobileerp.Apothiki.apothiki_list;
import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.ConnectionsClass;
import zalnozo.primemobileerp.DynamicWidthSpinner;
import zalnozo.primemobileerp.EksipniLista.EditParalaviItem;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.NamedParameterStatement;
import zalnozo.primemobileerp.Paralavi_item;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.SumplirwsiStoixeiwnKatametrisiDialog;
import zalnozo.primemobileerp.TreeActivity;
import zalnozo.primemobileerp.WaitDialog;
import zalnozo.primemobileerp.camera_overlay_activity;

public class forma_katametrisis extends AppCompatActivity {
    /**
     * Permission request code, checked in onRequestPermissionsResult; the scan button's activity
     * request also uses 1, but permission and activity request codes are separate numberings, so
     * the two never meet.
     */
    private static final int REQUEST_CAMERA = 1;
    private Context current_Context;
    private EditText et_search;
    private ImageButton ic_search,bt_clear;
    private ImageView scanbtn;
    private ListView listviewkatagrafiitems;
    private formakatametrisisAdapter myadapter;
    /**
     * Product from the latest single-match search. The quantity dialog, the details dialog
     * response, the scan results 222 to 224 and the photo uploads all read or change this one
     * object, so a new search replaces what they work on.
     */
    private katametrisiItem item;
    /**
     * Quantity held by the quantity dialog; showhowmanyitemstoinsertDialog sets it back to 1 each
     * time it opens.
     */
    private double toinsert;
    private ImageView icrefresh;
    private ArrayAdapter<String> xoroidataadapter,apothikidataadapter;
    private DynamicWidthSpinner xoroscombobox,apothikicombobox;
    /**
     * Request code whose result stores a scanned barcode on a product and then reloads the list in
     * onActivityResult.
     */
    final int code_scanorgeneratebarcode=13;
    private int xoroscomboboxposition,apothikicomboboxposition;
    private final int REQUEST_TAKE_PHOTO = 910;
    /**
     * Id to name maps behind the two spinners; a LinkedHashMap keeps insertion order, so keySet
     * and values line up position by position.
     */
    LinkedHashMap<Integer,String> xoroimap,apothikimap;
    /**
     * Built during construction on the main thread, so runnables posted to it run on the UI
     * thread's queue.
     */
    private Handler mainhandler=new Handler();

    Uri resultUri;
    File temptargetfile;
    String sourcepath;
    /**
     * Ids in spinner order: the id for spinner position p is at index p. Example: ids [3,5] with
     * names [A,B] and B selected gives position 1 and id 5, which the queries and the insert use
     * as katxoros or katapothiki.
     */
    private List<Integer> xoroiids=new ArrayList<>(),
              ApothikiIDs=new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private boolean DisplayXondriki;
    /**
     * Created anew for each single-match search while the checkbox is ticked. Results 222 to 224
     * and the origin photo upload call into it, so one must have been created before they arrive.
     */
    private SumplirwsiStoixeiwnKatametrisiDialog sumplirwsiDialog;
    private String apoeidhperigrafi,apoeidhbarcode,apoeidhpartnumber,apoeidhthesi;
    private double apoeidhtimilianikis,apoeidhtimiagoras;
    private String Username;
    private View parent_view;
    private WaitDialog dialog;
    private String ConnectionString;
    private CheckBox checkBox;

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //if user long pressed back button, go to home main menu!
            Intent i = new Intent(this, Actions.class);
            // Clearing the task leaves Actions as the only activity, so this screen and any below
            // it are closed.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Routes returned results by request code; only RESULT_OK results are handled. Several
     * branches act on the item field and sumplirwsiDialog as they stand when the result arrives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The upload counter goes back to 0 when a crop result returns, before its uploads start.
        // The crop branch relies on it starting at 0 so that the fifth finished upload
        // triggers cleanup.
        if(requestCode==UCrop.REQUEST_CROP && resultCode==RESULT_OK)PhotosComplete=0;
        if(resultCode==RESULT_OK){
            // Result of the scan button; the scanned text is shown and run as an exact search on
            // thesi, barcode or code.
            if (requestCode == 1) {
                //Scanned from camera activity
                String result = data.getStringExtra("result");
                et_search.setText(result);
                new get_scanned_item_info(false,false).execute(String.valueOf(result));
            }
            // Code 11 is used both by the tree opened on long click and by apothiki_list opened
            // when a search does not give exactly one match; this branch reads KwdikosEidous from
            // either and runs it as an exact search.
            if(requestCode==11){
                //Scanned from EIDOS Hierarchy tree
                String kwdikos_Eidous = data.getStringExtra("KwdikosEidous");
                et_search.setText(kwdikos_Eidous);
                new get_scanned_item_info(false,false).execute(kwdikos_Eidous);
            }
            if(requestCode==12){
                //Scanned barcode for update from popup menu of search per part of name
                String result = data.getStringExtra("result");
                //Notifies the popup menu to update its "Barcode" edittext
                myadapter.getScanBarcodeDialog().modifyEdittext(result);
            }
            if(requestCode==code_scanorgeneratebarcode){
                //Scanned barcode for update from main camera scanner of search per part of name
                String result = data.getStringExtra("result");
                String kwdikoseidous=data.getStringExtra("kwdikosEidous");
                //Stores the scanned barcode on the item and reloads the list
                new ProductsClass.UpdateEIDOSBARCODE().execute(result,kwdikoseidous);
                new getKatametrisiList().execute();
                // Releases the orientation lock so the screen may rotate again; a failure here is
                // ignored.
                try {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }catch (Exception x){

                }
            }
            if(requestCode == 222)
            {
                //EISAGWGH BARCODE APO CAMERA SCAN
                String result = data.getStringExtra("result");
                if(result!=null){
                    // Scanned values longer than 15 characters are refused with a toast; 15 or
                    // fewer go into both the dialog field and item. The thesi branch below follows
                    // the same rule.
                    if(result.length()<=15){
                        sumplirwsiDialog.modifyBarcodeText(result);
                        item.setBarcode(result);
                        // myadapter is null between a reload's onPreExecute and onPostExecute,
                        // hence the check.
                        if(myadapter!=null)myadapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(this, "Το barcode που σκανάρατε δεν είναι έγκυρο", Toast.LENGTH_SHORT).show();

                    }
                }
            }
            if(requestCode == 223)
            {
                //EISAGWGH PARTNUMBER APO CAMERA SCAN
                String result = data.getStringExtra("result");
                // Unlike barcode and thesi, the part number gets no null or length check before it
                // reaches the dialog and item.
                sumplirwsiDialog.modifypartnumberText(result);
                item.setPartnumber(result);
                if(myadapter!=null)myadapter.notifyDataSetChanged();
            }
            if(requestCode == 224)
            {
                //EISAGWGH THESIS APO CAMERA SCAN
                String result = data.getStringExtra("result");
                if(result!=null){
                    if(result.length()<=15){
                        sumplirwsiDialog.modifythesiText(result);
                        item.setApthesi(result);
                        if(myadapter!=null)myadapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(this, "Η θέση που σκανάρατε δεν είναι έγκυρη", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // The photo path comes from ProductsClass.CurrentSMBPhotoURIPath. UCrop gets the same
            // URI as source and destination, so the square crop, at most 1500 by 1500, is written
            // over the photo; errors starting the cropper are ignored.
            if(requestCode==REQUEST_TAKE_PHOTO){
                //to image cropper
                String currentPhotoPath = ProductsClass.CurrentSMBPhotoURIPath;
                try {
                    UCrop.of(Uri.parse(currentPhotoPath),
                            Uri.parse(currentPhotoPath))
                            .withAspectRatio(1,
                                    1).withMaxResultSize(1500, 1500)
                            .start(forma_katametrisis.this);
                }catch (Exception x){

                }
            }
            // One decoded bitmap feeds five uploads: the full image to eshop with -1 and to
            // sharepath with -o1, plus unfiltered copies scaled to 200, 44 and 300 pixels square
            // sent with -p1, -s1 and -b1.
            if(requestCode==UCrop.REQUEST_CROP){
                //coming back from image cropper!
                resultUri = UCrop.getOutput(data);
                Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getPath().toString());
                final Bitmap mainbitmap=Bitmap.createScaledBitmap(bitmap,200,200,false);
                final Bitmap eshopbitmap=Bitmap.createScaledBitmap(bitmap,44,44,false);
                final Bitmap billbitmap=Bitmap.createScaledBitmap(bitmap,300,300,false);
                //upload on eshop directory
                new ProductsClass.UploadSMBPhoto("eshop","-1",item.getKwdikos_eidous(),bitmap, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        PhotosComplete++;
                        if(PhotosComplete == 5){
                            deletePhotoFile();
                            PhotosComplete=0;
                        }
                    }
                }).execute();
                // A zero delay still queues the runnable behind the current work on the main
                // thread, so the remaining four uploads start after onActivityResult returns, in
                // the order posted.
                mainhandler.postDelayed(new Runnable() {
                    public void run() {
                        //upload on main directory
                        new ProductsClass.UploadSMBPhoto(ProductsClass.sharepath,"-p1",item.getKwdikos_eidous(),mainbitmap, new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                PhotosComplete++;
                                if(PhotosComplete == 5){
                                    deletePhotoFile();
                                    PhotosComplete=0;
                                }
                            }
                        }).execute();
                    }
                }, 0);
                mainhandler.postDelayed(new Runnable() {
                    public void run() {
                    //upload on small directory
                        new ProductsClass.UploadSMBPhoto(ProductsClass.sharepath,"-s1",item.getKwdikos_eidous(),eshopbitmap, new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                PhotosComplete++;
                                if(PhotosComplete == 5){
                                    deletePhotoFile();
                                    PhotosComplete=0;
                                }
                            }
                        }).execute();
                    }
                }, 0);
                mainhandler.postDelayed(new Runnable() {
                    public void run() {
                    //upload on bill directory
                        new ProductsClass.UploadSMBPhoto(ProductsClass.sharepath,"-b1",item.getKwdikos_eidous(),billbitmap, new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                PhotosComplete++;
                                if(PhotosComplete == 5){
                                    deletePhotoFile();
                                    PhotosComplete=0;
                                }
                            }
                        }).execute();
                    }
                }, 0);
                //upload on origin directory
                mainhandler.postDelayed(new Runnable() {
                    public void run() {
                        ProductsClass.UploadSMBPhoto uploadtask=new ProductsClass.UploadSMBPhoto(ProductsClass.sharepath,"-o1",item.getKwdikos_eidous(),bitmap, new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                // Only the origin upload refreshes the dialog's image, and it does
                                // so before counting itself.
                                sumplirwsiDialog.checkimage();
                                PhotosComplete++;
                                if(PhotosComplete == 5){
                                    deletePhotoFile();
                                    PhotosComplete=0;
                                }
                            }
                        });
                        uploadtask.execute();
                    }
                }, 0);
            }
        }

    }

    /**
     * Counts finished photo uploads for one crop. It is reset to 0 after cleanup and when a
     * crop result returns.
     */
    private int PhotosComplete=0;
    /**
     * Runs once all five uploads have reported. It removes the item's folder under files/images,
     * the camera photo, the cropped file, the whole cache directory and Glide's disk cache. A
     * throw skips the deletions after it, but the finally block still resets the counter and
     * reloads the list.
     */
    public void deletePhotoFile(){

        try{
            GeneralUtils.deleteDirectoryRecursionJava6(new File(getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(item.getKwdikos_eidous())));
            //delete the photo from the camera
            File newfiletodelete=new File(Uri.parse(ProductsClass.CurrentSMBPhotoURIPath).getPath());
            if(newfiletodelete.exists()){
                newfiletodelete.delete();
            }
            //delete the cropped image from cache memory
            File Cachedfiletodelete=new File(resultUri.getPath());
            // With the crop written in place as requested in the REQUEST_TAKE_PHOTO branch, this
            // path is the camera photo already deleted above, so exists is false and nothing more
            // happens.
            if(Cachedfiletodelete.exists()){
                Cachedfiletodelete.delete();
            }
            //cleanup glide cache && cache
            GeneralUtils.deleteDirectoryRecursionJava6(getApplicationContext().getCacheDir());
            new GeneralUtils.clearGlideDiskCache(getApplicationContext());
        }catch (Exception x){
            x.toString();
        }finally {
            PhotosComplete=0;
            new getKatametrisiList().execute();
        }
    }

    /**
     * Shows the file at the URI's path full-screen in a dialog; a tap on the layout's root closes
     * it.
     */
    public void openPhotoDialog(Uri ImageURI) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(forma_katametrisis.this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_image_fullscreen, null);
        ImageView imageView = (ImageView) mView.findViewById(R.id.imageview);
        mBuilder.setView(mView);
        Glide.with(imageView).load(new File(ImageURI.getPath())).into(imageView);
        final AlertDialog dialog = mBuilder.create();
        dialog.show();
        RelativeLayout relativelayout = (RelativeLayout) mView.findViewById(R.id.relativelayout);
        relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Fills the xoros spinner from ProductsClass.getXoroi and selects the user's xoros. An
     * exception leaves the spinner as it was, yet the selection listener is still attached
     * afterwards.
     */
    public void populateXoros(){
        try {
            xoroimap =ProductsClass.getXoroi();
            xoroiids =new ArrayList<Integer>(xoroimap.keySet());
            xoroidataadapter = new ArrayAdapter(this,
                    R.layout.spinnertextview, new ArrayList(xoroimap.values()));
            xoroidataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            xoroscombobox.setAdapter(xoroidataadapter);
            // counter ends equal to the matched index, or to the list size when nothing matched.
            // Example: ids [3,5,7] with userXoros 5 stop at index 1 with counter 1; userXoros 9
            // runs through to counter 3, equal to the size. An empty list gives 0, also equal.
            int counter=0;
            for(int a=0;a<xoroiids.size();a++){
                counter++;
                if(ProductsClass.userXoros ==xoroiids.get(a)){
                    counter--;
                    xoroscombobox.setSelection(a);
                    break;
                }
            }
            // The fallback replaces the loaded list with a single entry, id 1, and rebuilds both
            // xoroiids and the adapter from it, so positions and ids still match.
            if(counter== xoroiids.size()){//no xoros matches the user's xoros
                xoroimap = new LinkedHashMap<Integer,String>();
                xoroimap.put(1,"Έδρα");
                xoroiids =new ArrayList<Integer>(xoroimap.keySet());
                xoroidataadapter = new ArrayAdapter(this,
                        R.layout.spinnertextview, new ArrayList(xoroimap.values()));
                xoroidataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                xoroscombobox.setAdapter(xoroidataadapter);
            }

        }catch (Exception x){

        }

        // Each xoros selection reloads the apothiki spinner for that id. The count list is not
        // loaded directly in onCreate; it loads only when the apothiki spinner reports a
        // selection.
        xoroscombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                populateApothiki(xoroiids.get(parent.getSelectedItemPosition()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * When getApothikes returns null, apothikimap becomes null, which makes the refresh button
     * refuse, while ApothikiIDs and the apothiki spinner keep their previous contents.
     */
    public void populateApothiki(int XoroId){

        apothikimap =ProductsClass.getApothikes(XoroId);
        if(apothikimap!=null){
        ApothikiIDs =new ArrayList<Integer>(apothikimap.keySet());
        //Ενημέρωση combobox αποθηκών
        apothikidataadapter = new ArrayAdapter(this,
                R.layout.spinnertextview, new ArrayList(apothikimap.values()));

        apothikidataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        apothikicombobox.setAdapter(apothikidataadapter);

            // Each apothiki selection reloads the list with the spinner positions current at that
            // moment.
            apothikicombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                new getKatametrisiList().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        }
    }

    /**
     * Image tasks started by the adapter are cancelled when the screen stops; the adapter may be
     * null if a reload is in progress.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //CANCEL ALL IMAGE RUNNING TASKS
        if(myadapter!=null)myadapter.cancelRunningTasks();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {

        //check if permission to use camera was granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CAMERA:

                // An empty grantResults array counts as denied.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this,  "Άδεια κάμερας ενεργή!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this,  "Απουσία Δικαιωμάτων Κάμερας", Toast.LENGTH_LONG).show();
                break;

        }
    }

    /**
     * Saves both spinner positions; onCreate reads them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putInt("apothikicomboboxposition", apothikicombobox.getSelectedItemPosition());
        savedInstanceState.putInt("xoroscomboboxposition", xoroscombobox.getSelectedItemPosition());
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // take it.
        setTheme(GlobalFunctions.BLinkActivated ? R.style.AppThemeBLINK : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        try {
            if(GlobalFunctions.portraitSwitchLock)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }catch (Exception x){

        }
        setContentView(R.layout.activity_forma_katagrafis);
        // Lifting all thread policy checks lets database work run on the UI thread, as
        // thesi_alreadyScanned does when called from onPostExecute.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    current_Context=this;

    // When ticked, a single-match search opens the full details dialog instead of the quantity
    // dialog; this listener itself only reports the change.
    checkBox = (CheckBox) findViewById(R.id.checkbox);
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if(isChecked){
                Toast.makeText(getApplicationContext(), "Ενεργοποίηση πλήρης ενημέρωσης είδους.", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "Απενεργοποίηση πλήρης ενημέρωσης είδους.", Toast.LENGTH_SHORT).show();
            }
        }
    });
        parent_view = findViewById(android.R.id.content);

        //Checks what type of theme the activity has, and adjusts the StatusBar accordingly!
        if(!GlobalFunctions.BLinkActivated) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.grey_90));
        }
        getSupportActionBar().hide();
        if (Build.VERSION.SDK_INT >= 23) {
            if(checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
            }
        }

            icrefresh=(ImageView) findViewById(R.id.icrefresh);
            // Refresh needs a loaded apothiki map; without one the user is told both fields are
            // required.
            icrefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(apothikimap!=null){
                    new getKatametrisiList().execute();}else{
                    Toast.makeText(forma_katametrisis.this, "Τα πεδία χώρου και αποθήκης είναι υποχρεωτικά", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        xoroscombobox=(DynamicWidthSpinner) findViewById(R.id.xoroscombobox);
        apothikicombobox=(DynamicWidthSpinner) findViewById(R.id.apothikicombobox);

        if(savedInstanceState!=null){
        apothikicomboboxposition=savedInstanceState.getInt("apothikicomboboxposition");
        apothikicombobox.setSelection(apothikicomboboxposition);

        xoroscomboboxposition=savedInstanceState.getInt("xoroscomboboxposition");
        xoroscombobox.setSelection(xoroscomboboxposition);

}       //PREVENT AUTOFOCUS ON TEXTBOX
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            sharedPreferences=getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
            DisplayXondriki=sharedPreferences.getBoolean("DisplayXondriki",false);
            Username = sharedPreferences.getString("Username", "");
        et_search=(EditText)findViewById(R.id.et_search);
        // Enter with non-blank text runs a partial search and consumes the key; with blank text
        // the key passes through.
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    if(!et_search.getText().toString().trim().equals("")){
                    new get_scanned_item_info(false,true).execute(et_search.getText().toString());
                        return true;
                    }
                }

                return false;

            }
        });



        //longClick runs the treeeidous for search
        et_search.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Request code 11 brings the chosen code back to the exact-search branch of
                // onActivityResult.
                startActivityForResult(new Intent(getApplicationContext(), TreeActivity.class).putExtra("startedFromParalaviEidwnForm",true), 11);
                return false;
            }
        });

        //Αναζήτηση - clicklistener
        ic_search=(ImageButton) findViewById(R.id.ic_search);
        ic_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!et_search.getText().toString().trim().equals("")){
                    new get_scanned_item_info(false,true).execute(et_search.getText().toString());
                }
            }
        });

        //CLEAR CLICK LISTENER
        bt_clear=(ImageButton) findViewById(R.id.bt_clear);
        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.getText().clear();
                et_search.requestFocus();
                hidekeyboard();
            }
        });

        //SCANBUTTON
        scanbtn=(ImageView) findViewById(R.id.scanbtn);
        scanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orientation is locked while the camera scanner runs; the quantity dialog's
                // buttons, the details dialog response and the code 13 branch release it.
                et_search.setSelection(et_search.getText().length());
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class), 1);

            }
        });

        //LISTVIEWITEMS
        listviewkatagrafiitems=(ListView) findViewById(R.id.katagrafilistview);
        populateXoros();

        // Users with Usergroup above 1 cannot change the xoros and stay on the one populateXoros
        // selected.
        if(GlobalFunctions.Usergroup>1){
        xoroscombobox.setEnabled(false);
        }
    }

    /**
     * Returns the trimmed apthesi of a product that already has a katametrisi row in the current
     * xoros and apothiki, or an empty string when there is none, when apthesi is blank, or on any
     * error; a null apthesi throws and also yields empty. Runs on the calling thread.
     */
    private String thesi_alreadyScanned(String kodikoseidous){
        String aptosi="";
        Connection conn=null;
        ResultSet set;
        try {
            conn = ConnectionsClass.startConnection();
            PreparedStatement st = conn.prepareStatement("Select top 1 apthesi from apoeidh inner join katametrisi  on apoeidh.apkodikos= katametrisi.kateidoskodikos where kateidoskodikos =? and katxoros='"+ String.valueOf(xoroiids.get(xoroscombobox.getSelectedItemPosition()))+"' and katapothiki='"+ String.valueOf(ApothikiIDs.get(apothikicombobox.getSelectedItemPosition()))+"'");
            st.setString(1, kodikoseidous);
            set = st.executeQuery();
            // TOP 1 means at most one row, so the loop keeps that row's value or none.
            while (set.next()) {
                if(!(set.getString("apthesi").trim()).equals("")){

                    aptosi=(set.getString("apthesi").trim());
                }

            }
            conn.close();
        } catch (Exception e) {



        }
        finally {
            try {
                if(conn!=null)conn.close();
            }catch (Exception x){
            }
        }


        return aptosi;
    }


    private void snackBarWithAction() {
        // The action's empty handler still closes the bar, since a Snackbar dismisses itself when
        // its action is tapped.
        Snackbar snackbar = Snackbar
                .make(parent_view, "Το είδος αυτό δεν βρέθηκε!", Snackbar.LENGTH_SHORT)
                .setAction("\u039f\u039a", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        snackbar.show();
    }

    /**
     * Stays on screen until dismissed, for example through its OK action.
     */
    private void snackBarFOUND(String message) {
        Snackbar snackbar = Snackbar
                .make(parent_view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("\u039f\u039a", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        snackbar.show();
    }



    public void  hidekeyboard()
    {
        if(getCurrentFocus()!=null){InputMethodManager inputMethodManager= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 2);}

    }

    /**
     * Inserts one katametrisi row from the given item, with the server's getdate() as time,
     * ProductsClass.username as user and the xoros and apothiki ids at the spinners' positions
     * when the background work runs. Success reloads the list; failure shows the exception text.
     */
    public class writeKatametrisi extends AsyncTask<String, String, String> {
        Connection conn;


        private String error_String;
    private katametrisiItem writeitem=null;

    public writeKatametrisi(katametrisiItem writeitem) {
        this.writeitem = writeitem;
    }


    @Override
    protected void onPreExecute() {
        Log.wtf("WRITING KATAMETRHSH", "");
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... strings) {

        try
        {
            conn = ConnectionsClass.startConnection();
            NamedParameterStatement statement;
            statement = new NamedParameterStatement(conn, "insert into katametrisi(kateidosid,kateidoskodikos,katperigrafi,katmetrisi," +
                    "katmagora," + "" +
                    "katdatetime,katuser,katxoros,katapothiki,katlianiki) values (:kateidosid,:kateidoskodikos,:katperigrafi," +
                    ":katmetrisi,:katmagora,getdate(),:katuser,:katxoros,:katapothiki,:katlianiki)" );



            // The task keeps its own reference to the item, so a later search that assigns a new
            // object to the activity's item field does not change what is written.
            statement.setObject("kateidosid", writeitem.getId());
            statement.setObject("kateidoskodikos", writeitem.getKwdikos_eidous());
            statement.setObject("katperigrafi", writeitem.getPerigrafi());
            statement.setObject("katmetrisi", writeitem.getToinsert());
            statement.setObject("katmagora", writeitem.getAptagora());
            statement.setObject("katuser", ProductsClass.username);
            statement.setObject("katxoros", xoroiids.get(xoroscombobox.getSelectedItemPosition()));
            statement.setObject("katapothiki", ApothikiIDs.get(apothikicombobox.getSelectedItemPosition()));
            statement.setObject("katlianiki", writeitem.getAplianiki());
            statement.executeUpdate();
            conn.close();
        }catch (Exception ex)
        {
            error_String=ex.toString();
        }
        finally {
            try {
                if(conn!=null)conn.close();
            }catch (Exception x){
            }
            // Returning from finally gives null after a successful insert, which onPostExecute
            // reads as success.
            return error_String;
        }
    }

        @Override
    protected void onPostExecute(String error_String) {

        super.onPostExecute(error_String);
        if(error_String==null)
        {
        try {
            new getKatametrisiList().execute();
        }catch (Exception x)
        {
        x.toString();
        }
        }

        else
        {
            Toast.makeText(forma_katametrisis.this, "Παρουσιάστηκε πρόβλημα "+error_String, Toast.LENGTH_LONG).show();
        }
    }
}


    /**
     * Loads the 30 newest katametrisi rows, highest katid first, for the selected xoros and
     * apothiki, joined with apoeidh for barcode, part number, thesi and weight.
     */
    public class getKatametrisiList extends AsyncTask<String, String, String>{
        Connection conn;
        StringBuilder stquery;
        private String query="";
        private ArrayList<katametrisiItem> loaded=new ArrayList<>();

        private String error_String;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The adapter reference is dropped before loading. Rows are read into this task's own
            // list; the shared items list is refilled from it and a new adapter is built over the
            // same list only on success.
            myadapter=null;
        }

        @Override
        protected String doInBackground(String... strings) {

            try
            {
                // The spinner positions are read here, on the background thread, at the moment the
                // query is built.
                stquery =new StringBuilder("Select top 30 kateidosid,kateidoskodikos as kodikoseidous,katperigrafi,katmetrisi,katmagora," +
                        "katdatetime,katuser,katxoros,katapothiki,katlianiki,apbarcd,apthesi,appartnumber,apweight from " +
                        " katametrisi inner join apoeidh on katametrisi.kateidoskodikos=apoeidh.apkodikos where katxoros='"+ String.valueOf(xoroiids.get(xoroscombobox.getSelectedItemPosition()))+"' and katapothiki='"+String.valueOf(ApothikiIDs.get(apothikicombobox.getSelectedItemPosition()))+"' order by katid desc");

                query = stquery.toString();
                conn = ConnectionsClass.startConnection();
                Statement st = conn.createStatement();
                ResultSet set = st.executeQuery(query);

                while (set.next()) {

                    loaded.add(new katametrisiItem(set.getInt("kateidosid"),set.getString("kodikoseidous"),set.getString("katperigrafi"),set.getString("apbarcd"),
                            set.getString("appartnumber"),set.getString("apthesi"),
                    set.getDouble("katmetrisi"),set.getDouble("katmagora"),
                    set.getDate("katdatetime"),set.getString("katuser"),set.getInt("katxoros"),set.getInt("katapothiki"),set.getDouble("katlianiki"),
                            set.getDouble("apweight")));
                }
                set.close();
                conn.close();
            }catch (Exception ex)
            {
            error_String=ex.toString();
            }
            finally
            {
                try {
                    if(conn!=null)conn.close();
                }catch (Exception x){
                }
                return error_String;
            }
        }

        @Override
        protected void onPostExecute(String error_String) {
            super.onPostExecute(error_String);
            // On success the shared items list is refilled in place and wrapped in a new adapter.
            // On error items keeps its old rows and the list view its old adapter, while myadapter
            // stays null from onPreExecute.
            if(error_String==null)
            {
                if(items!=null){
                items.clear();
                items.addAll(loaded);
                }
                myadapter = new formakatametrisisAdapter(forma_katametrisis.this, R.layout.iteminlistkatagrafi, items);
                listviewkatagrafiitems.setAdapter(myadapter);
            }

            else
            {
                Toast.makeText(forma_katametrisis.this, "Παρουσιάστηκε πρόβλημα "+error_String, Toast.LENGTH_LONG).show();
            }
        }
    }

            private List<EditParalaviItem> parageliaitems = new ArrayList<>();
            /**
             * Backing list of the adapter; getKatametrisiList clears and refills this same list
             * and hands it to each new adapter.
             */
            private ArrayList<katametrisiItem> items = new ArrayList<>();
            private katametrisiItem Item;




    /**
     * The quantity starts at 1, and the buttons step it by 1, shown with two decimals. Confirm
     * re-reads the field, so a typed value wins. A comma is accepted as the decimal separator
     * ("2,5" gives 2.5). Among numbers, only exactly 0 is refused; minus has no floor.
     */
    public void showhowmanyitemstoinsertDialog(String Perigrafi) {
        toinsert=1;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.howmanytoinsertdialog, null);
        mBuilder.setView(mView);
        final AlertDialog dialogview = mBuilder.create();
        // Not cancelable, so only the confirm or cancel buttons close it; both clear the search
        // box and release the orientation lock.
        dialogview.setCancelable(false);
        dialogview.show();
          final EditText txtnumber = (EditText) mView.findViewById(R.id.editsum);
          final TextView title=(TextView) dialogview.findViewById(R.id.title);
          // The product description is appended to the title text from the layout.
          title.setText(title.getText().toString() + " " + Perigrafi);
          txtnumber.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  txtnumber.selectAll();
                  txtnumber.requestFocus();
              }
          });
          Button btnadd = (Button) mView.findViewById(R.id.btnadd);
          btnadd.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  toinsert++;
                  txtnumber.setText(GeneralUtils._2decimalsformat(toinsert));
              }
          });

          Button btnminus = (Button) mView.findViewById(R.id.btnminus);
          btnminus.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  toinsert--;
                  txtnumber.setText(GeneralUtils._2decimalsformat(toinsert));
              }
          });
          Button btnenimerwsi = (Button) mView.findViewById(R.id.btnenimerwsi);
          btnenimerwsi.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  try {
                      toinsert=Double.parseDouble(txtnumber.getText().toString().replace(",","."));
                  }catch (NumberFormatException x){
                      Toast.makeText(getApplicationContext(), "Μη έγκυρη ποσότητα", Toast.LENGTH_SHORT).show();
                      return;
                  }
                  if(toinsert==0){
                      Toast.makeText(getApplicationContext(), "Η ποσότητα δεν μπορεί να είναι 0", Toast.LENGTH_SHORT).show();
                  }
                  else{
                      hidekeyboard();
                  dialogview.dismiss();
                  // The quantity goes onto the shared item just before writeKatametrisi takes it,
                  // and the search box is cleared for the next scan.
                  item.setToinsert(toinsert);
                      new writeKatametrisi(item).execute();
                      et_search.getText().clear();
                      et_search.requestFocus();
                      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                  }
              }
          });
          Button btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
          btn_cancel.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  dialogview.dismiss();
                  et_search.getText().clear();
                  et_search.requestFocus();
                  hidekeyboard();
                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
              }
          });
          //CLEAR FOCUS SO THE VIRTUAL KEYBOARD DOES NOT OPEN

          txtnumber.clearFocus();
    }

/**
 * Looks products up in apoeidh joined with efpa and counts rows in set_count; the multisearch flag
 * picks the exact or the partial query. Each row read overwrites the activity's item field, so
 * after several rows it holds the last one.
 */
public class get_scanned_item_info extends AsyncTask<String, Void, String>{

    private boolean fromlist,multisearch=false;
    private String result,searchValue="";
    StringBuilder stquery;
    int set_count=0;
    public get_scanned_item_info( boolean fromlist, boolean multisearch) {
        this.fromlist = fromlist;
        this.multisearch = multisearch;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... strings) {
        Connection conn=null;
        try
        {
            // The search text is trimmed before use in both modes, and onPostExecute passes this
            // trimmed value on to apothiki_list.
            searchValue=strings[0].trim();
            List<String> parameters=new ArrayList<>();
            if(!multisearch){
                // Exact mode: the TOP 1 row whose thesi, barcode or code equals the text, so
                // set_count ends as 0 or 1.
                stquery=new StringBuilder("SELECT TOP 1 apweight,APBARCD,APPERIGRAFI,APKODIKOS,APPARTNUMBER,APTHESI,APID,APSNORLOT,APTAGORA,APLIANIKI,APXONDRIKI,APAPOTHEMA,APDESM, " +
                        "efpa.omada1 as BasicVat " +
                        "from apoeidh inner join efpa on apoeidh.APFPA=efpa.aa where apthesi=? or apbarcd=? or APKODIKOS=?");
                parameters.add(searchValue);
                parameters.add(searchValue);
                parameters.add(searchValue);
                // When check_barcode_12chars accepts the text, a second barcode value with a
                // leading zero is also tried; for text 123 the extra value would be 0123.
                if(GeneralUtils.check_barcode_12chars(searchValue))
                {
                    stquery.append(" or apbarcd = ?");
                    parameters.add("0" + searchValue);
                }
            }
            else{
                // Partial mode: thesi, code, description and part number match the text anywhere,
                // barcode only at its start; for text 45 a barcode 4512 matches but 1245 does not.
                stquery=new StringBuilder("SELECT apweight,APBARCD,APPERIGRAFI,APKODIKOS,APPARTNUMBER,APTHESI,APID,APSNORLOT,APTAGORA,APLIANIKI,APXONDRIKI,APAPOTHEMA,APDESM, " +
                        "efpa.omada1 as BasicVat " +
                        "from apoeidh inner join efpa on apoeidh.APFPA=efpa.aa where apthesi like ? or  apkodikos like ? or apperigrafi like ? or apbarcd like ? or appartnumber like ?");
                parameters.add("%"+searchValue+"%");
                parameters.add("%"+searchValue+"%");
                parameters.add("%"+searchValue+"%");
                parameters.add(searchValue+"%");
                parameters.add("%"+searchValue+"%");
            }
            String query=stquery.toString();
            conn = ConnectionsClass.startConnection();
            PreparedStatement st = conn.prepareStatement(query);
            // Parameters are bound in the order added, which is the order of the ? marks,
            // including the optional fourth one in exact mode.
            for(int p=0;p<parameters.size();p++){
                st.setString(p+1, parameters.get(p));
            }
            ResultSet set = st.executeQuery();

            while (set.next()) {
                // The quantity starts at 0, the date is the device's current time, and xoros,
                // apothiki and user are left as 0 or null.
                item=new katametrisiItem(
                        set.getInt("APID"),
                        set.getString("APKODIKOS"),
                        set.getString("APPERIGRAFI"),
                        set.getString("APBARCD"),
                        set.getString("appartnumber"),
                        set.getString("apthesi"),
                        0.0,
                        set.getDouble("APTAGORA"),
                        new Date(),null,
                        0,
                        0,
                        set.getDouble("APLIANIKI"),
                        set.getDouble("apweight"));
                set_count++;
            }
            set.close();
            conn.close();
        }catch (Exception ex)
        {
            result=ex.toString();
        }
        finally
        {
            try {
                if(conn!=null)conn.close();
            }catch (Exception x){
            }
            return result;
        }
    }

    /**
     * Clears the search box whatever the outcome. Exactly one row leads to the details or quantity
     * dialog, or to a toast if an error came after the row was read. Any other error shows its
     * text. Zero rows, or several, open apothiki_list with the trimmed text as SearchValue,
     * returning through request 11.
     */
    @Override
    protected void onPostExecute(String error_String) {
        super.onPostExecute(error_String);
        et_search.getText().clear();
        et_search.requestFocus();
        if(set_count==1){
            if(error_String==null)
            {
                finished_task=true;
                if(item!=null){
                    // Queried on the UI thread before a dialog opens; the toast naming an earlier
                    // thesi appears after the dialog is shown.
                    String thesi= thesi_alreadyScanned(item.getKwdikos_eidous());
                    if(checkBox.isChecked()){
                        sumplirwsiDialog=new SumplirwsiStoixeiwnKatametrisiDialog(current_Context);
                        sumplirwsiDialog.setKwdikoseidous(item.getKwdikos_eidous());
                        sumplirwsiDialog.showDialog();
                        // The dialog's result item gets the id and trimmed code of the scanned
                        // product before it is written, and the orientation lock is released; any
                        // exception is shown in a toast and nothing is written.
                        sumplirwsiDialog.setResponse(new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                try{
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                    katametrisiItem item=(katametrisiItem) output;
                                    item.setId(forma_katametrisis.this.item.getId());
                                    item.setKwdikos_eidous(forma_katametrisis.this.item.getKwdikos_eidous().trim());
                                    new writeKatametrisi(item).execute();

                                }catch (Exception x){
                                    Toast.makeText(forma_katametrisis.this, "Σφάλμα :"+x.toString(), Toast.LENGTH_LONG).show();
                                }

                            }
                        });


                        // Dialog fields are filled after showDialog; text values that are null are
                        // skipped, while prices and weight are always passed.
                        if(item.getPerigrafi()!=null){
                            apoeidhperigrafi=item.getPerigrafi().trim();
                            sumplirwsiDialog.modifyeditperigrafi(apoeidhperigrafi);
                        }

                        if(item.getBarcode()!=null){
                            apoeidhbarcode=item.getBarcode().trim();
                            sumplirwsiDialog.modifyBarcodeText(apoeidhbarcode);
                        }
                        if(item.getPartnumber()!=null){
                            apoeidhpartnumber=item.getPartnumber().trim();
                            sumplirwsiDialog.modifypartnumberText(apoeidhpartnumber);
                        }
                        if(item.getApthesi()!=null){
                            apoeidhthesi=item.getApthesi().trim();
                            sumplirwsiDialog.modifythesiText(apoeidhthesi);
                        }
                        apoeidhtimilianikis=item.getAplianiki();
                        sumplirwsiDialog.modifylianiki(apoeidhtimilianikis);


                        apoeidhtimiagoras=item.getAptagora();
                        sumplirwsiDialog.modifytimiagoras(apoeidhtimiagoras);
                        //APWEIGHT TO dialog kilografia
                        sumplirwsiDialog.modifyKila(item.getApweight());
                    }
                    else{
                        Log.wtf("SHOWING HOW MANY TO INSERT DIALOG.", "");
                        // Without the checkbox, the quantity dialog writes item with the chosen
                        // quantity.
                        showhowmanyitemstoinsertDialog(item.getPerigrafi());
                    }
                    if(!thesi.isEmpty()){
                        Toast.makeText(forma_katametrisis.this, "Το είδος έχει ξανά-καταμετρηθεί στη θέση: "+thesi, Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    //--------------------------------------------- NOTIFICATION TO USER ---------------------------------------
                    try{
                        snackBarWithAction();
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                        et_search.getText().clear();
                        et_search.requestFocus();
                        hidekeyboard();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            else
            {
                Toast.makeText(forma_katametrisis.this, "Προέκυψε πρόβλημα : "+error_String, Toast.LENGTH_LONG).show();
            }


 set_count=0;
        }
        else if(error_String!=null){
           set_count=0;
            Toast.makeText(forma_katametrisis.this, "Προέκυψε πρόβλημα : "+error_String, Toast.LENGTH_LONG).show();
        }
        else{
           set_count=0;
            startActivityForResult(new Intent(getApplicationContext(), apothiki_list.class)
                            .putExtra("SearchValue",searchValue)
                            .putExtra("startedFromParalaviEidwnForm",true)
                            .putExtra("startedFromParalaviEidwnFormmultivaluesearch",true), 11);
        }
    }
}

    public boolean listsaved = false;
    private ArrayList<Paralavi_item> paralavi_items = new ArrayList<Paralavi_item>();


    private boolean finished_task=false;


}
