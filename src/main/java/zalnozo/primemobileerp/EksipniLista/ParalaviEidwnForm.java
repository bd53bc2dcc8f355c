/*
 * Runs a screen where a user builds a list of stock items by scanning, typing, speaking or picking
 * codes, prices each line for a chosen client, and saves or rewrites the list in the AD_PI_LIST
 * and AD_PI_SN_LIST tables through JDBC. Each lookup goes through get_scanned_item_info, which
 * queries the item table in the background and then, on the main thread, fetches client discounts,
 * prices the item with calculatePrices and hands it to the SingleItemParalaviEidwnAdapter behind
 * the list view. A stored list is reopened by getItemsfromList, which groups its rows by SKU and
 * starts one lookup per SKU. The fields PelatisID, pelatisname, myclient, ListID, ismodify and
 * finished_task are shared by the activity and all inner tasks, and they decide titles, pricing
 * and whether saving inserts a new list or rewrites an existing one. Barcode labels print on the
 * built-in Sunmi printer when the device has one, otherwise through PC print jobs.
 */
package zalnozo.primemobileerp.EksipniLista;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

import zalnozo.primemobileerp.Apothiki.apothiki_list;
import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.Client;
import zalnozo.primemobileerp.ClientResults;
import zalnozo.primemobileerp.ConnectionsClass;
import zalnozo.primemobileerp.EktypwseisBarcodeDialog;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.MainActivity;
import zalnozo.primemobileerp.Paralavi_item;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.TreeActivity;
import zalnozo.primemobileerp.WaitDialog;
import zalnozo.primemobileerp.camera_overlay_activity;

/**
 * Activity that also listens to its navigation drawer; of the drawer entries, only mass barcode
 * printing does work, and every entry closes the drawer.
 */
public class ParalaviEidwnForm extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Client record for PelatisID, loaded through GlobalFunctions; its EKATHGORIA picks the price
     * column in calculatePrices, its EFPA flag changes the retail VAT rate, and an ETYPOS of 0
     * turns on the open-order lookups.
     */
    Client myclient;
    /**
     * Backing list shared with the adapter and passed to the save tasks; onCreate replaces it with
     * the saved copy before the adapter is built, so the adapter wraps the restored items.
     */
    private ArrayList<Paralavi_item> paralavi_items = new ArrayList<>();

    /**
     * One wait dialog shared by every background task in this screen; onCreate makes it
     * non-cancelable, so it stays until a task dismisses it.
     */
    private WaitDialog dialog;
    /**
     * Read from the DisplayXondriki preference; when true the total label gets an asterisk and
     * tapping it shows the net total and the VAT-inclusive total.
     */
    private boolean DisplayXondriki;
    private SharedPreferences sharedPreferences;
    private String ConnectionString;
    /**
     * ID of the stored list being edited, null for a new list; set from the launching intent and
     * cleared after a successful rewrite.
     */
    private String ListID;
    private String pelatisname;
    private String Username;
    private Context current_Context;
    private EditText et_search;

    ////////drawer stuff
    DrawerLayout drawer;
    ///////drawer stuff
    private Random myrandom = new Random();
    /**
     * Dialog that asks for a list ID on first save; kept as a field so its two button listeners
     * can dismiss it.
     */
    private AlertDialog IDdialog;
    /**
     * Set to true after either save task succeeds.
     */
    public boolean listsaved = false;
    private SingleItemParalaviEidwnAdapter myadapter;
    private TextView txttemaxia,axiatxt,textsaxia;
    private View parent_view;
    private ListView paralaves_listview;
    /**
     * Client ID, 0 when no client is chosen; the save tasks store it as a string, so a list saved
     * without a client gets customer code 0.
     */
    private int PelatisID;
    private Button apothikeusi_btn;
    /**
     * Last total passed to update_sunolikiaxia, kept so onSaveInstanceState can carry it across
     * rotation.
     */
    private double current_axia;
    /**
     * Becomes true after a lookup or a save succeeds; onCreate and onRestart load a stored list
     * only while it is false, so a restored or already filled screen is not loaded twice.
     */
    private boolean finished_task = false;
    private final static int REQUEST_CAMERA = 1;
    /**
     * Last random list ID drawn by the save dialog, always between 10000 and 99999.
     */
    private int random_ListID;
    /**
     * Created in onCreate on the main thread; it posts the delayed label print jobs.
     */
    private Handler mainHandler;
    private ImageView scanbtn,clienteditbtn;

    /**
     * SKU and quantity entries of a reopened list, filled by getItemsfromList just before it
     * starts one lookup per entry.
     */
    private List<EditParalaviItem> parageliaitems = new ArrayList<>();

    /**
     * Formats money with two decimals, e.g. 12.5 becomes 12.50, using the default locale's
     * separator.
     */
    private NumberFormat numberFormat = new DecimalFormat("#0.00");

    private ImageButton ic_search, bt_clear;
    /**
     * Holds the print dialog currently shown by doEktypwsiBarcode.
     */
    private EktypwseisBarcodeDialog ektypwseisBarcodeDialog;

    /**
     * Request code of the speech intent; onActivityResult tests the literal 884, so the two must
     * stay equal.
     */
    private final int SPEECH_RECOGNITION = 884;
    private ImageView bt_mic;
    /**
     * True when the screen was opened by an ACTION_VIEW link; only then does onRestart reload the
     * list, which covers the case where the user was sent to log in first.
     */
    private boolean isoutsideintent = false;
    /**
     * Chooses what the save button does: false inserts a new list with SQLUploadParalaves, true
     * rewrites ListID with SQLModifyParalavi.
     */
    private boolean ismodify = false;
    private TextView posotxt;

    /**
     * Wires the navigation drawer to this activity and fills the drawer header; the header shows
     * pelatisname when it is already set at call time, otherwise a fixed caption.
     */
    public void setDrawerStuff() {
        ///drawer stuff
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Menu taps arrive in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, drawer, null, R.string.navigation_open, R.string.navigation_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        ///drawer stuff
        navigationView.bringToFront();

        View headerview=navigationView.getHeaderView(0);
        TextView onomapelath=(TextView)headerview.findViewById(R.id.onomapelatitxt);
        onomapelath.setText("Γρήγορες ενέργειες");
        TextView listido=(TextView)headerview.findViewById(R.id.listidtxt);
        if (pelatisname !=null) {
            onomapelath.setText(pelatisname);
        }
    }
    /**
     * Stops the adapter's pending background work whenever the screen leaves view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (myadapter != null) {
            myadapter.cancelRunningTasks();
        }
    }

    /**
     * Runs when the user comes back to this screen: a list opened by link is loaded now if no
     * lookup has finished yet, e.g. after the login screen was shown first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (GlobalFunctions.isConnected) {
            if (isoutsideintent) {
                if (!finished_task) {
                    ismodify = true;
                    completeList();
                }
            }
        }else{
            finishAffinity();
            System.exit(0);
        }
    }
    /**
     * Only reports the camera permission outcome; scanning stays available either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == REQUEST_CAMERA)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Άδεια κάμερας ενεργή!", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, "Απουσία Δικαιωμάτων Κάμερας", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Saves items, counters, total and client so rotation keeps the list; the piece count is
     * parsed back from its TextView, so that text must stay a plain integer.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelableArrayList("PARALAVI_ITEMS", paralavi_items);
        savedInstanceState.putBoolean("finished_task",finished_task);
        savedInstanceState.putInt("TEMAXIA",Integer.parseInt(txttemaxia.getText().toString()));
        savedInstanceState.putDouble("SUNOLIKIAXIA",current_axia);
        if (pelatisname != null){
            savedInstanceState.putString("PelatisName", pelatisname);
        }
        // PelatisID and ListID are stored only when set; onCreate reads them back with 0 and null
        // as defaults.
        if (PelatisID != 0) {
            savedInstanceState.putInt("PelatisID", PelatisID);
        }
        if (ListID != null) {
            savedInstanceState.putString("ListID", ListID);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Asks before leaving while the list holds items, since they exist only in memory until a save
     * task writes them.
     */
    @Override
    public void onBackPressed() {
        if (!myadapter.isEmpty()){
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("ΠΡΟΣΟΧΗ!");
            dialogBuilder.setIcon(R.drawable.ic_warning_red);
            dialogBuilder.setMessage("Δεν έχετε αποθηκεύσει την λίστα σας. Θέλετε όντως να φύγετε;");
            dialogBuilder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {finish();}});
            dialogBuilder.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}});
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }else{
            super.onBackPressed();
        }
    }
    /**
     * Looks up which open order needs the scanned value, only for a client whose ETYPOS is 0. A
     * one-entry map is read as the storage position alone; a larger map is shown as order number,
     * client and needed quantity in a snackbar that stays until dismissed. Errors are ignored.
     */
    public void searchItemInparaggelies(String value){
        if ( myclient != null){
            if (myclient.getETYPOS() == 0) {
                try{
                    HashMap<String, String> order_info=ProductsClass.search_item_in_Order(value);
                    if (order_info != null) {
                        if (order_info.size() != 1) {
                            snackBarWithAction("Το είδος " + order_info.get("perigrafi") + " ανήκει στην παραγγελία Νο." + order_info.get("kinno") + " του πελάτη " + order_info.get("epwnymia") + ".\nΣυνολικά χρειάζονται " + order_info.get("posotita") + " τεμάχια για να καλυφθούν οι τρέχoυσες παραγγελίες.", true);
                        }else{
                            Toast.makeText(getApplicationContext(),"Το είδος βρίσκεται στη θέση: '"+order_info.get("thesi")+"'",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),"Δεν βρέθηκε παραγγελία ή θέση για το είδος που σκανάρατε.",Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                }
            }
        }
    }

    /**
     * Dispatches returning screens by request code: 1 camera scan, 2 serial number for the
     * adapter, 3 chosen client, 11 codes picked from the tree or stock list, 12 scan for the
     * adapter's barcode dialog, 13 new barcode for a line, 884 speech. Nothing runs unless the
     * result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String result = data.getStringExtra("result");
                if (result != null) {
                    et_search.setText(result.trim());
                    // A camera scan is an exact lookup (multisearch false) that also runs the
                    // open-order check.
                    new get_scanned_item_info(false,false,true).execute(String.valueOf(result.trim()));
                }
            }
            if (requestCode == 2){
                String result = data.getStringExtra("result");
                // Hands the scanned serial to the adapter, which started this scan.
                myadapter.setSerial(result);
                try{
                    hidekeyboard();
                }catch (Exception e){}
            }
            if (requestCode == 3){
                pelatisname = data.getStringExtra("Epwnymia");
                PelatisID=data.getIntExtra("PelatisID",0);
                // The title becomes "(ListID) name", "(ListID)" or the name alone, depending on
                // which values are set.
                if (ListID != null) {
                    if (pelatisname != null) {
                        getSupportActionBar().setTitle("(" + ListID + ") " + pelatisname);
                    }else{
                        getSupportActionBar().setTitle("(" + ListID + ")");
                    }
                }else{
                    if (pelatisname != null) {
                        getSupportActionBar().setTitle(pelatisname);
                    }
                }

                // Loads the chosen client's record; its price category and VAT flag drive the
                // recalculation below.
                myclient = GlobalFunctions.getPelatisInfoObject(PelatisID);
                myadapter.setPelatisMode(true);
                //recalculate prices
                if (myadapter != null) {
                    if (!myadapter.isEmpty()) {
                        // Every line is repriced for the new client's category and its total is
                        // taken back from the adapter, so a client change never leaves old prices
                        // on screen.
                        for (Paralavi_item pi : myadapter.getItems()) {
                            calculatePrices(pi);
                        }
                        update_sunolikiaxia(myadapter.getAxia());
                        myadapter.notifyDataSetChanged();
                    }
                }
            }

            if (requestCode == 11){
                String kwdikoseidous = data.getStringExtra("KwdikosEidous");
                // Codes come back comma-separated and each one starts its own exact lookup, e.g.
                // "A1,B2" puts A1 in the search box and starts two lookups.
                String[] separated=kwdikoseidous.split(",",-1);//the second argument is to make it to run through all the string
                if (separated.length > 0){
                    et_search.setText(separated[0]);
                    for(int i=0;i<separated.length;i++){
                        new get_scanned_item_info(false,false,true).execute(separated[i]);
                    }
                }
            }
            if (requestCode == 12 ) {
                String result = data.getStringExtra("result");
                // A scan started from the adapter's barcode dialog is written into that dialog's
                // field.
                myadapter.getScanBarcodeDialog().modifyEdittext(result);
            }
            if (requestCode == 13 ) {
                String resultedit = data.getStringExtra("result");
                final int pos= data.getIntExtra("position",0);
                final String searchedCode=data.getStringExtra("kwdikosEidous");
                // The new barcode is stored only when checkBarcodeExists returns an empty string;
                // otherwise the returned text is the code that already owns the barcode, and it is
                // shown to the user.
                new ProductsClass.checkBarcodeExists(new AsyncResponse() {
                    @Override
                    public void processFinish(Object returnedvalue) {
                        String barcodeinuse= (String) returnedvalue;
                        if (barcodeinuse.isEmpty()){
                            // Updates the line at the position sent with the request, then writes
                            // the barcode to the item record of the searched code.
                            myadapter.getItem(pos).setBarcode(resultedit);
                            new ProductsClass.UpdateEIDOSBARCODE().execute(resultedit,searchedCode);
                            myadapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(getApplicationContext(),"Το συγκεκριμένο barcode είναι ήδη καταχωρημένο στον κωδικό "+(String) returnedvalue,Toast.LENGTH_LONG).show();
                        }
                    }
                }).execute(resultedit);
            }
            if (requestCode == 884){
                ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first recognition result is used, and it is searched with partial
                // matching (multisearch true).
                String result = text.get(0);
                if (result != null) {
                    et_search.setText(result.trim());
                    new get_scanned_item_info(false,true,true).execute(String.valueOf(result.trim()));
                }
            }
        }
    }


    /**
     * Starts the system speech recognizer for Greek free-form speech, asking for at least 4
     * seconds of input and 4 seconds of silence before it stops; the text returns under
     * SPEECH_RECOGNITION. Devices with no recognizer get a message instead.
     */
    public void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "el");
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 4000); //milliseconds
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 4000); //milliseconds
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 4000); //milliseconds




        try {
            startActivityForResult(intent, SPEECH_RECOGNITION);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(ParalaviEidwnForm.this, "Η συσκευή σας δεν υποστηρίζει αυτή την δυνατότητα.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets theme and orientation before inflating, restores saved state, wires the search
     * controls, builds the adapter and, for a fresh empty screen, decides from the intent whether
     * to load a stored list for editing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView for it to take effect.
        if (GlobalFunctions.BLinkActivated){
            setTheme(R.style.AppThemeBLINKNOTITLE);
        }

        super.onCreate(savedInstanceState);
        try {
            if (GlobalFunctions.portraitSwitchLock) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }catch (Exception e){}
        mainHandler=new Handler();
        setContentView(R.layout.activity_paralavi_eidwn_form);
        getSupportActionBar().setTitle("Έξυπνη Λίστα");
        // From Android 6 the camera permission is asked at run time; the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        }
        current_Context = this;

        setDrawerStuff();///drawerlayout
        txttemaxia = findViewById(R.id.txttemaxia);
        axiatxt = findViewById(R.id.axiatxt);
        textsaxia = findViewById(R.id.textsaxia);
        apothikeusi_btn=findViewById(R.id.apothikeusi_btn);
        apothikeusi_btn.setOnClickListener(button_listeners);
        // Restoring here, before the adapter is created below, is what makes the adapter wrap the
        // restored paralavi_items.
        if (savedInstanceState != null) {
            txttemaxia.setText(String.valueOf(savedInstanceState.getInt("TEMAXIA",0)));
            current_axia=savedInstanceState.getDouble("SUNOLIKIAXIA",0);
            axiatxt.setText(numberFormat.format(savedInstanceState.getDouble("SUNOLIKIAXIA",0)) + "€");

            PelatisID=savedInstanceState.getInt("PelatisID",0);
            pelatisname=savedInstanceState.getString("PelatisName");
            ListID=savedInstanceState.getString("ListID");
            paralavi_items=savedInstanceState.getParcelableArrayList("PARALAVI_ITEMS");
            finished_task=savedInstanceState.getBoolean("finished_task");
        }
        // In landscape the action bar is hidden and the window goes full screen, so titles are
        // only set in portrait.
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
            getSupportActionBar().hide();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            if (ListID != null) {
                if (pelatisname != null) {
                    getSupportActionBar().setTitle("(" + ListID + ") " + pelatisname);
                }else{
                    getSupportActionBar().setTitle(ListID);
                }
            }else{
                if (pelatisname != null) {
                    getSupportActionBar().setTitle(pelatisname);
                }
            }
        }
        parent_view = findViewById(android.R.id.content);

        // Connection string, user name and the wholesale display flag come from the private
        // PRMSHAREDPREFS preferences; the connection string is stored Base64-encoded and decoded
        // here.
        sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        DisplayXondriki=sharedPreferences.getBoolean("DisplayXondriki",false);
        ConnectionString = new String(Base64.decode(sharedPreferences.getString("enConnectionString",""), Base64.DEFAULT));
        Username=sharedPreferences.getString("Username","");
        dialog= new WaitDialog(this);
        dialog.setCancelable(false);
        et_search = findViewById(R.id.et_search);
        // Enter in the search box runs a partial-match lookup of the typed text; blank text is
        // ignored and the key event is passed on.
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    if (!et_search.getText().toString().trim().equals("")) {
                        new get_scanned_item_info(false,true,true).execute(et_search.getText().toString());
                        return true;
                    }
                }
                return false;
            }
        });
        // A long press opens the item tree; codes picked there come back under request code 11.
        et_search.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               startActivityForResult(new Intent(getApplicationContext(),TreeActivity.class).putExtra("startedFromParalaviEidwnForm",true),11);
               return false;
            }
        });
        ic_search = findViewById(R.id.ic_search);
        // The search icon does the same partial-match lookup as Enter.
        ic_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!et_search.getText().toString().trim().equals("")) {
                    new get_scanned_item_info(false,true,true).execute(et_search.getText().toString());
                }
            }
        });
        // Clears the search box and keeps focus there for the next scan.
        bt_clear = findViewById(R.id.bt_clear);
        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.getText().clear();
                et_search.requestFocus();
                hidekeyboard();
            }
        });
        scanbtn=findViewById(R.id.scanbtn);
        scanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the cursor to the end before opening the camera scanner, whose result
                // returns under request code 1.
                et_search.setSelection(et_search.getText().length());
                startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class), 1);
            }
        });
        clienteditbtn=findViewById(R.id.clienteditbtn);
        // Opens the client picker; the chosen client returns under request code 3.
        clienteditbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParalaviEidwnForm.this, ClientResults.class);
                intent.putExtra("started_from_paralavieidwnform", true);
                startActivityForResult(intent, 3);
            }
        });
        bt_mic = findViewById(R.id.bt_mic);
        bt_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
            }
        });
        // In DisplayXondriki mode the total label is marked, and tapping it shows the adapter's
        // net total and VAT-inclusive total; otherwise the tap does nothing.
        if (DisplayXondriki){
            textsaxia.setText("Σ.Αξία* :");
        }
        textsaxia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DisplayXondriki){
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ParalaviEidwnForm.this);
                    LayoutInflater inflater = getLayoutInflater();
                    final View parview = inflater.inflate(R.layout.dialog_info_paralavi_xondriki, null);
                    dialogBuilder.setView(parview);
                    TextView xond=((TextView) parview.findViewById(R.id.txtkath));
                    xond.setText("Καθαρή Αξία: "+numberFormat.format(myadapter.getAxiaXondriki())+"€");
                    TextView fpa=((TextView) parview.findViewById(R.id.txtfpa));
                    fpa.setText("Τελική Αξία με ΦΠΑ: "+numberFormat.format(myadapter.getAxiaLianiki())+"€");

                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
        //paralaves_listview
        paralaves_listview = findViewById(R.id.palaraves_listiview);
        // The adapter calls back into this activity for totals, keyboard, scrolling and the scan
        // requests 2, 12 and 13.
        myadapter = new SingleItemParalaviEidwnAdapter(this,R.layout.paralavi_eidwn_list_item, paralavi_items);
        paralaves_listview.setAdapter(myadapter);

        // A stored list is loaded only on a fresh, empty screen: either from the saved-lists
        // screen with ADL_ListID, or from an ACTION_VIEW link with a LISTID query parameter. Both
        // paths switch the save button to modify mode.
        if (myadapter.isEmpty() && !finished_task){
            if (getIntent().getBooleanExtra("StartedFromFormaKataxwrimenwnListwn",false)){
                ismodify = true;
                apothikeusi_btn.setBackgroundColor(getResources().getColor(R.color.orange_400));
                apothikeusi_btn.setText("Τροποποίηση Λίστας");
                ListID=getIntent().getStringExtra("ADL_ListID");
                completeList();
            }else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                ismodify = true;
                isoutsideintent = true;
                apothikeusi_btn.setBackgroundColor(getResources().getColor(R.color.orange_400));
                apothikeusi_btn.setText("Τροποποίηση Λίστας");
                ListID=getIntent().getData().getQueryParameter("LISTID");
                if (ListID !=null){
                    // When not logged in, the main screen opens for authentication, and onRestart
                    // retries the load on return because isoutsideintent is set.
                    if (GlobalFunctions.isConnected){
                        completeList();
                    }else{
                        Toast.makeText(this,"Παρακαλώ συνδεθείτε με τα στοιχεία σας πρώτα.",Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(this,MainActivity.class).putExtra("action_authenticate",true));
                    }
                }
            }
        }
    }

    /**
     * Titles the screen with ListID and starts getItemsfromList for it; ListID must be set before
     * this call.
     */
    private void completeList(){
        getSupportActionBar().setTitle(ListID);
        new getItemsfromList().execute(ListID);
    }

    /**
     * Opens the barcode print dialog for the item at position and, once it answers by printing or
     * cancelling, repeats for the next item until times runs out. E.g. times 3 from position 0
     * shows dialogs for items 0, 1 and 2 in turn; position + times - 1 must be a valid index.
     */
    void doEktypwsiBarcode(final int times, final int position){
        //kwdikos pou aforaei to eidos
        String kwdikos_eidous = paralavi_items.get(position).getKwdikos_eidous();
        ektypwseisBarcodeDialog = new EktypwseisBarcodeDialog(this);
        ektypwseisBarcodeDialog.setResponseOnPrint(true);
        ektypwseisBarcodeDialog.setResponseOnCancel(true);
        ektypwseisBarcodeDialog.DisplayhowmanybarcodesDialog(kwdikos_eidous,false);
        ektypwseisBarcodeDialog.setResponseInterface(new AsyncResponse() {
            @Override
            public void processFinish(Object returnedvalue) {
                if (times>1){
                    doEktypwsiBarcode(times - 1,position+1);
                }
            }
        });
    }

    /**
     * Prints labels for one product code: barcode, description and retail price are read through
     * ProductsClass, then printed directly on a Sunmi device or queued as a PC print job of type
     * productbrc, whose last flag is the inverse of islastitem.
     */
    public void doCumstomPrint(String ApKodikos, Context m_context, int prints,boolean isfromlist,boolean islastitem){

        String apbarcd=ProductsClass.getProductAPBARCD(ApKodikos.trim());
        String apperigrafi=ProductsClass.getProductAPPERIGRAFI(ApKodikos.trim());
        double aplianiki=ProductsClass.getProductAPLIANIKI(ApKodikos.trim());

        if (GlobalFunctions.ISSUNMIV2PRO()) {
            StartSUNmiPrintBrcService(m_context, apbarcd, apperigrafi, aplianiki, isfromlist, prints);
        }else{
            new ProductsClass.PreparePCprintJobs("productbrc",ApKodikos.trim(),prints,!islastitem).execute();
        }
    }
    /**
     * Binds to the Sunmi built-in printer, prints once connected and unbinds right after printing;
     * binding errors are only logged.
     */
    private void StartSUNmiPrintBrcService(final Context m_context, final String apbarcd, final String apperigrafi, final double aplianiki, final boolean isfromlist, final int prints) {
        try{
            InnerPrinterManager.getInstance().bindService(m_context,
                    new InnerPrinterCallback() {
                        @Override
                        protected void onConnected(SunmiPrinterService service) {
                            GlobalFunctions.SUNmiPrintBarcode(apbarcd,apperigrafi,aplianiki,service,prints,isfromlist);
                            try{
                                InnerPrinterManager.getInstance().unBindService(m_context,this);
                            } catch (InnerPrinterException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onDisconnected() {

                        }
                    });
        }catch (InnerPrinterException e){
            e.printStackTrace();
        }

    }
    /**
     * Only the mass barcode print entry does work; any entry closes the drawer and the event is
     * reported as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.massprintbarcode){
            if (GlobalFunctions.ISSUNMIV2PRO()) {
                // On Sunmi the user says whether a sticker roll is loaded, and the answer is
                // passed on as isfromlist: true for Yes, false for No.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("Κατάσταση Εκτυπωτή SUNmi");
                dialogBuilder.setMessage("Ο εκτυπωτής περιέχει καρούλι με αυτοκόλλητες ετικέτες;");
                dialogBuilder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Walks the list from last to first; each item's print is posted with the
                        // same one-second delay and uses the item's quantity as the number of
                        // labels.
                        ListIterator<Paralavi_item> i = paralavi_items.listIterator(paralavi_items.size());
                        while (i.hasPrevious()) {
                            final Paralavi_item myitem = i.previous();
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doCumstomPrint(myitem.getKwdikos_eidous(), ParalaviEidwnForm.this, myitem.getToinsert(), true, false);
                                }
                            }, 1000);
                        }
                    }
                });
                dialogBuilder.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ListIterator<Paralavi_item> i = paralavi_items.listIterator(paralavi_items.size());
                        while (i.hasPrevious()) {
                            final Paralavi_item myitem = i.previous();
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doCumstomPrint(myitem.getKwdikos_eidous(), ParalaviEidwnForm.this, myitem.getToinsert(), false, false);
                                }
                            }, 1000);
                        }
                    }
                });
                dialogBuilder.show();
            }else{
                // Other devices print in list order; the counter marks the last item so only its
                // PC job is sent with the final flag, e.g. with 3 items only the third call has
                // islastitem true.
                int counter = 0;
                for (final Paralavi_item paralaviItem:paralavi_items){
                    counter++;
                    final int finalCounter = counter;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doCumstomPrint(paralaviItem.getKwdikos_eidous(), ParalaviEidwnForm.this, paralaviItem.getToinsert(), false, finalCounter == paralavi_items.size());
                        }
                    },1000);

                }
            }
            drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }else{
            drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }
    /**
     * Save button handler: an empty list is refused; a new list asks for confirmation and then for
     * an ID; a list in modify mode asks for confirmation and rewrites ListID.
     */
    View.OnClickListener button_listeners = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.apothikeusi_btn) {
                    if (myadapter.isEmpty()){
                        Toast.makeText(ParalaviEidwnForm.this,"Η λίστα σας είναι κενή",Toast.LENGTH_SHORT).show();
                    }else{
                        if (!ismodify) {
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(ParalaviEidwnForm.this);
                            builder2.setTitle("Αποθήκευση Λίστας");
                            builder2.setMessage("θέλετε να γίνει καταχώρηση της λίστας;");
                            builder2.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ParalaviEidwnForm.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    final View parentview = inflater.inflate(R.layout.dialog_listid, null);
                                    dialogBuilder.setView(parentview);
                                    IDdialog = dialogBuilder.create();
                                    IDdialog.show();
                                    final EditText idtext = parentview.findViewById(R.id.txtid);
                                    AppCompatButton btn_insert = parentview.findViewById(R.id.btn_insert);
                                    AppCompatButton btn_insertrandom = parentview.findViewById(R.id.btn_insertrandom);
                                    final InputMethodManager imm = (InputMethodManager) getSystemService(ParalaviEidwnForm.INPUT_METHOD_SERVICE);
                                    btn_insert.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String list_id = String.valueOf(idtext.getText()).trim();
                                            // A typed ID is accepted unless it is blank or the
                                            // literal text "null"; an ID already in the database
                                            // is refused later by SQLUploadParalaves.
                                            if (!list_id.isEmpty() && !list_id.equals("null")) {
                                                imm.hideSoftInputFromWindow(idtext.getWindowToken(), 0);
                                                IDdialog.dismiss();
                                                new SQLUploadParalaves(paralavi_items,String.valueOf(PelatisID)).execute(list_id);
                                            }else{
                                                Toast.makeText(ParalaviEidwnForm.this,"Δεν επιτρέπονται κενοί χαρακτήρες",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    btn_insertrandom.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            imm.hideSoftInputFromWindow(idtext.getWindowToken(), 0);
                                            IDdialog.dismiss();
                                            // nextInt(90000) + 10000 gives 10000 to 99999; the
                                            // upload task redraws it when that ID is already
                                            // taken.
                                            random_ListID=myrandom.nextInt(90000) + 10000;
                                            new SQLUploadParalaves(paralavi_items,true,String.valueOf(PelatisID)).execute(String.valueOf(random_ListID));
                                        }
                                    });
                                }});
                            builder2.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {}});
                            AlertDialog d2 = builder2.create();
                            d2.show();
                        }else{
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(ParalaviEidwnForm.this);
                            builder2.setTitle("Τροποποίηση Λίστας");
                            builder2.setMessage("Θέλετε η λίστα σας να τροποιηθεί;");
                            builder2.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    paralaves_listview.clearFocus();
                                    // Rewrites the stored list under the current ListID with the
                                    // current client ID.
                                    new SQLModifyParalavi(paralavi_items,String.valueOf(PelatisID)).execute(ListID);
                                }});
                            builder2.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {}});
                            AlertDialog d2 = builder2.create();
                            d2.show();
                        }
                    }
            }
        }
    };
    //recalculate price with different showprice option
    void calculatePrices(Paralavi_item pi){
        // Fills missing discounts from the item's own discount APEKPTOSIEIDOUS: with a first
        // discount already set it becomes the second, with none it becomes the first. E.g. ektpel
        // 0 and item discount 5 give ektpel 5 with ektpel2 unchanged. Needs myclient to be set.
        if (pi.getEktpel() > 0 && pi.getEktpel2() == 0 && pi.getAPEKPTOSIEIDOUS() > 0){
            pi.setEktpel2(pi.getAPEKPTOSIEIDOUS());
        }
        if (pi.getEktpel() == 0 && pi.getAPEKPTOSIEIDOUS() > 0){
            pi.setEktpel(pi.getAPEKPTOSIEIDOUS());
        }
        // The unit price comes from the client's category: 0 and unknown values use wholesale, 2
        // to 5 use wholesale lists 1 to 4 and fall back to wholesale when that list is 0, and 1
        // uses retail.
        double AxiaWS = 0;
        switch (myclient.getEKATHGORIA()) {/// kathgoria timhs:0 xondriki 1 lianikh 2 1 timhkatalogou
            case 2:
                AxiaWS = pi.getApxondriki1();
                if (AxiaWS == 0){
                    AxiaWS = pi.getApxondriki();
                }
                break;
            case 3:
                AxiaWS = pi.getApxondriki2();
                if (AxiaWS == 0){
                    AxiaWS = pi.getApxondriki();
                }
                break;
            case 4:
                AxiaWS = pi.getApxondriki3();
                if (AxiaWS == 0){
                    AxiaWS = pi.getApxondriki();
                }
                break;
            case 5:
                AxiaWS = pi.getApxondriki4();
                if (AxiaWS == 0){
                    AxiaWS = pi.getApxondriki();
                }
                break;
            case 0:
                AxiaWS = pi.getApxondriki();
                break;
            case 1:
                // With EFPA 1 the retail price is moved from the base VAT rate to the second rate:
                // 124 at 24% gives 124 / 1.24 = 100, then 100 * 1.13 = 113 at 13%.
                if (myclient.getEFPA() == 1) {
                    AxiaWS = ((pi.getAplianiki() / ((pi.getBasicvat() + 100.00) / 100)) * ((pi.getBasicvat2() + 100.00) / 100));
                } else {
                    AxiaWS = pi.getAplianiki();
                }
                break;
            default:
                AxiaWS = pi.getApxondriki();
        }
        // Timi keeps the unit price; the line total multiplies by quantity and applies the two
        // discounts one after the other, so 10% and 5% remove 14.5%, not 15%. E.g. 113 * 2 = 226,
        // minus 10% is 203.4, minus 5% is 193.23.
        pi.setTimi(AxiaWS);
        AxiaWS = (AxiaWS * pi.getToinsert());
        AxiaWS = (AxiaWS - (AxiaWS * pi.getEktpel() / 100));
        AxiaWS = (AxiaWS - (AxiaWS * pi.getEktpel2() / 100));
        pi.setSunolo(AxiaWS);
    }
    public void scrollListTo(int index){
        // Called from the adapter to bring a line into view.
        paralaves_listview.smoothScrollToPosition(index);
    }
    /**
     * Hides the soft keyboard only while some view has focus, using the window's root view token.
     */
    public void hidekeyboard(){
        if (getCurrentFocus() != null){
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Called with the adapter's piece count; onSaveInstanceState parses this text back to an int.
     */
    public void update_temaxia(int temaxia){
        txttemaxia.setText(String.valueOf(temaxia));
    }
    public void update_sunolikiaxia(double current_axia){
        this.current_axia=current_axia;
        axiatxt.setText(numberFormat.format(current_axia) + "€");
    }

    /**
     * Shows a message with an OK action; b true keeps it until dismissed, false shows it for the
     * long duration.
     */
    private void snackBarWithAction(String warning_message, boolean b){
        final Snackbar snackbar;
        if (b){
            snackbar = Snackbar.make(parent_view,warning_message, Snackbar.LENGTH_INDEFINITE).setAction("ΟΚ",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }else{
            snackbar = Snackbar.make(parent_view,warning_message, Snackbar.LENGTH_LONG).setAction("ΟΚ",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        View snackbarview = snackbar.getView();
        TextView txtv = snackbarview.findViewById(
                R.id.snackbar_text);
        // Allows up to ten lines so long order messages are not cut, and tapping the text also
        // dismisses it.
        txtv.setMaxLines(10);
        txtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Short "item not found" notice.
     */
    private void snackBarWithAction(){
        final Snackbar snackbar = Snackbar.make(parent_view,"Το είδος αυτό δεν βρέθηκε!", Snackbar.LENGTH_LONG).setAction("ΟΚ",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        snackbar.show();
    }

    /**
     * Looks up one search value in the item table and adds the match to the list. execute takes
     * the value and, when reopening a list, a second argument with the stored quantity, together
     * with any serials given to the constructor. fromlist adds the item without discount or price
     * work, multisearch switches to partial matching, shouldSearchFororder adds the open-order
     * check.
     */
    public class get_scanned_item_info extends AsyncTask<String, Void , String> {
        /**
         * Last row read; with several rows only the last is kept, but then the stock list opens
         * instead of adding it.
         */
        private Paralavi_item item;
        /**
         * Error text, set only by the catch in doInBackground; the try block declares its own
         * local result, so this field stays null on success.
         */
        private String result;
        StringBuilder stquery;
        private boolean fromlist;
        private boolean multisearch = false;
        private List<String> serialnumbers=new ArrayList<String>();
        private String searchValue = "";
        /**
         * Number of rows returned; onPostExecute adds an item only when it is exactly 1.
         */
        int set_count=0;
        private boolean shouldSearchFororder = false;
        // Countdown of this lookup's two discount callbacks: pricing and adding to the list run
        // only in the callback that brings it to 0.
        private int taskstoComplete = 2;

        /**
         * Used by getItemsfromList for lines that carry serial numbers.
         */
        public get_scanned_item_info(List<String> serialnumbers,boolean fromlist,boolean multisearch, boolean shouldSearchFororder){
            this.serialnumbers=serialnumbers;
            this.fromlist=fromlist;
            this.multisearch=multisearch;
            this.shouldSearchFororder=shouldSearchFororder;
        }
        public get_scanned_item_info(boolean fromlist,boolean multisearch, boolean shouldSearchFororder){
            this.fromlist=fromlist;
            this.multisearch = multisearch;
            this.shouldSearchFororder=shouldSearchFororder;
        }
        /**
         * Several lookups can run together (e.g. a reopened list or several picked codes), so the
         * shared dialog is shown only if it is not already up.
         */
        @Override
        protected  void onPreExecute()  {
            super.onPreExecute();
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Connection conn = null;
            try {
                searchValue = params[0].trim();
                // Exact lookup: the first row whose position, barcode or code equals the value.
                if (!multisearch){
                    String query = "SELECT TOP 1 APANAMENOMENA,APEKPTOSIEIDOUS,APBARCD,APPERIGRAFI,APKODIKOS,APPARTNUMBER,APTHESI,APID,APSNORLOT,APTAGORA,APLIANIKI,APXONDRIKI,APAPOTHEMA,APDESM, efpa.omada1  as BasicVat , efpa.omada2 as BasicVat2,apxondriki1,apxondriki2,apxondriki3,apxondriki4 from apoeidh inner join efpa on apoeidh.APFPA=efpa.aa where apthesi=? or apbarcd=? or APKODIKOS=?";
                    stquery=new StringBuilder(query);//item search
                }else{
                    String query = "SELECT APANAMENOMENA,APEKPTOSIEIDOUS,APBARCD,APPERIGRAFI,APKODIKOS,APPARTNUMBER,APTHESI,APID,APSNORLOT,APTAGORA,APLIANIKI,APXONDRIKI,APAPOTHEMA,APDESM, efpa.omada1 as BasicVat,efpa.omada2 as BasicVat2,apxondriki1,apxondriki2,apxondriki3,apxondriki4 from apoeidh inner join efpa on apoeidh.APFPA=efpa.aa where apthesi like ? or  apkodikos like ? or apperigrafi like ? or apbarcd like ? or appartnumber like ?";
                    stquery = new StringBuilder(query);//multisearch
                }
                String result = stquery.toString();
                conn=ConnectionsClass.startConnection();
                PreparedStatement stmt=conn.prepareStatement(result);
                if (!multisearch){
                    stmt.setString(1,searchValue);
                    stmt.setString(2,searchValue);
                    stmt.setString(3,searchValue);
                }else{
                    // Partial lookup: position, code, description and part number must contain the
                    // value, while the barcode only has to end with it; e.g. "123" matches barcode
                    // 5200123 but not 1234.
                    String contains = "%"+searchValue+"%";
                    stmt.setString(1,contains);
                    stmt.setString(2,contains);
                    stmt.setString(3,contains);
                    stmt.setString(4,"%"+searchValue);
                    stmt.setString(5,contains);
                }
                ResultSet set=stmt.executeQuery();
                while (set.next()) {
                    item = new Paralavi_item(set.getString("apbarcd"), set.getString("apperigrafi"), set.getString("apkodikos"), set.getString("appartnumber"), set.getString("apthesi"), set.getInt("apid"), set.getInt("apsnorlot"), set.getDouble("aptagora"), set.getDouble("aplianiki"), set.getDouble("apxondriki"), set.getDouble("apapothema"), set.getDouble("apdesm"), set.getDouble("BasicVat"), set.getDouble("BasicVat2"),set.getDouble("APEKPTOSIEIDOUS"),set.getDouble("apxondriki1"), set.getDouble("apxondriki2"), set.getDouble("apxondriki3"), set.getDouble("apxondriki4"),set.getInt("apanamenomena"));
                    // Reopened list: the stored quantity replaces the default, the line is marked
                    // already scanned and its saved serials are attached again.
                    if (params.length > 1) {//if fromlist and optional parameter defined
                        item.setToinsert(Integer.parseInt(params[1]));
                        item.setAlreadyScanned(true);
                        if (!serialnumbers.isEmpty()){
                            for (String serial:serialnumbers){
                                item.insertSerialNumber(serial);
                            }
                        }
                    }
                    set_count++;
                }
                set.close();
                conn.close();
            } catch (Exception ex) {
                result = ex.toString();
            } finally {
                // Returning from finally hands back the field's error text, null on success, even
                // when closing fails.
                try{ if (conn != null) conn.close(); }catch (Exception e){}
                return result;
            }
        }
        /**
         * Adds the item only when neither its barcode nor its code is found by the adapter's
         * searches, which also receive fromlist; then runs the open-order check for an ETYPOS 0
         * client and resets the search box for the next scan.
         */
        void doItemstuff(Paralavi_item item){
            String barcode=item.getBarcode();
            String skucode=item.getKwdikos_eidous();
            if (!myadapter.search_barcode_inlist(barcode,fromlist) && !myadapter.search_code_inlist(skucode,fromlist)) {
                myadapter.add(item);
            }
            if (shouldSearchFororder && myclient != null){
                if (myclient.getETYPOS() == 0) {
                    searchIteminparaggeliesWithCode(skucode);
                }
            }
            et_search.getText().clear();
            et_search.requestFocus();
            hidekeyboard();
        }
        /**
         * Same as searchItemInparaggelies but by item code; a one-entry map shows nothing here,
         * and a larger map that includes thesi adds the storage position to the order message.
         */
        public void searchIteminparaggeliesWithCode(String skucode){
            try{
                HashMap<String, String> order_info=ProductsClass.search_item_in_Order_withCode(skucode);
                if (order_info != null) {
                    if (order_info.size() != 1) {
                        String message = "Το είδος " + order_info.get("perigrafi") + " ανήκει στην παραγγελία Νο." + order_info.get("kinno") + " του πελάτη " + order_info.get("epwnymia")+ ".\nΣυνολικά χρειάζονται " + order_info.get("posotita") + " τεμάχια για να καλυφθούν οι τρέχoυσες παραγγελίες.";
                        if (order_info.containsKey("thesi")) {
                            message += "Βρίσκεται στη θέση : '" + order_info.get("thesi")+"'";
                        }
                        snackBarWithAction(message, true);
                    }
                }
            }catch (Exception e){}
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // Only a single hit or a lookup error is handled here. Zero or several hits open the
            // stock list with the search text so the user can pick, and the choice comes back under
            // request code 11.
            if (set_count == 1 || this.result != null){
                if ( this.result == null ){
                    // Set as soon as a lookup succeeds, so a later restart does not load the list
                    // again.
                    finished_task = true;
                    if (item != null) {
                        if (!fromlist) {
                            if (pelatisname !=null){
                                // An item discount of -1 marks an item that takes no discount:
                                // both discounts and the marker are zeroed, discount editing is
                                // turned off in the adapter, and the item is priced at once.
                                if (item.getAPEKPTOSIEIDOUS() == -1) {
                                    Toast.makeText(ParalaviEidwnForm.this, "Το είδος αυτό δεν πρέπει να λάβει έκπτωση!", Toast.LENGTH_SHORT).show();
                                    myadapter.setEktoseisEditableState(false);
                                    item.setEktpel(0);
                                    item.setEktpel2(0);
                                    item.setAPEKPTOSIEIDOUS(0);
                                    calculatePrices(item);
                                    doItemstuff(item);
                                }else {
                                    // Otherwise the two discount levels for this client are
                                    // fetched in parallel, level 1 into ektpel and level 2 into
                                    // ektpel2; whichever answer comes second prices and adds the
                                    // item.
                                    new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {
                                            double PosostoEktposis = (double) output;
                                            item.setEktpel(PosostoEktposis);
                                            taskstoComplete--;
                                            if (taskstoComplete == 0) {
                                                calculatePrices(item);
                                                doItemstuff(item);
                                            }
                                        }
                                    }, item.getKwdikos_eidous(), PelatisID, 1, "").execute();
                                    new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {
                                            double PosostoEktposis2 = (double) output;
                                            item.setEktpel2(PosostoEktposis2);
                                            taskstoComplete--;
                                            if (taskstoComplete == 0) {
                                                calculatePrices(item);
                                                doItemstuff(item);
                                            }
                                        }
                                    }, item.getKwdikos_eidous(), PelatisID, 2, "").execute();
                                }
                            }else{
                                // Without a client only the level-1 discount for client 0 is
                                // fetched and the line is priced at retail: 10 pieces at 2.50 with
                                // 20% give 25 - 5 = 20.
                                new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {
                                        double PosostoEktposis = (double) output;
                                        item.setEktpel(PosostoEktposis);
                                        item.setTimi(item.getAplianiki());
                                        double axiawithekptwsh = (item.getAplianiki() * item.getToinsert());
                                        axiawithekptwsh = axiawithekptwsh - ((item.getEktpel() * axiawithekptwsh)/100);
                                        item.setSunolo(axiawithekptwsh);
                                        doItemstuff(item);
                                    }
                                }, item.getKwdikos_eidous(), 0, 1, "").execute();
                            }
                        }else{
                            // fromlist lines keep the quantity and serials already set and are
                            // added without any pricing.
                            doItemstuff(item);
                        }
                    }else{
                        try {
                            snackBarWithAction();
                            // Plays the default notification sound with the "not found" message.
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
                }else{
                    Toast.makeText(ParalaviEidwnForm.this,"Προέκυψε πρόβλημα : "+this.result,Toast.LENGTH_LONG).show();
                }
                // The counter is reset so a task object never carries a count forward.
                set_count = 0;
            }else {
                set_count = 0;
                startActivityForResult(new Intent(getApplicationContext(), apothiki_list.class).putExtra("SearchValue",searchValue).putExtra("startedFromParalaviEidwnForm", true).putExtra("startedFromParalaviEidwnFormmultivaluesearch",true), 11);
            }
        }
    }

    /**
     * Reads a stored list and rebuilds it on screen. doInBackground groups the joined rows by SKU
     * and reads the client ID; onPostExecute loads the client and starts one get_scanned_item_info
     * per SKU with its stored quantity, passing serials where there are any.
     */
    public class getItemsfromList extends AsyncTask<String, Void , String> {
        private String result;
        private Connection conn;
        private ResultSet set;
        /**
         * One entry per SKU, keyed by the SKU text, so repeated rows of an SKU end up in one
         * entry.
         */
        private HashMap<String,EditParalaviItem>paraggelia_item_hasmap=new HashMap<>();
        StringBuilder stquery;

        @Override
        protected  void onPreExecute()  {
            super.onPreExecute();
            dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                // The left join returns one row per serial, or one row with a null serial when the
                // SKU has none.
                String query = "SELECT apl.ADL_SKU,asl.ADSL_SERIAL,apl.ADL_QTY,ADL_CreatedByUser,ADL_CustomerCode FROM AD_PI_LIST apl left outer join AD_PI_SN_LIST asl on apl.ADL_listid = asl.ADSL_ListID and apl.adl_sku = asl.adsl_sku where apl.adl_listid= ?";
                stquery = new StringBuilder(query);
                String result = stquery.toString();
                conn = ConnectionsClass.startConnection();
                PreparedStatement stmt=conn.prepareStatement(result);
                stmt.setString(1,params[0]);
                set=stmt.executeQuery();
                while (set.next()) {
                    // Each row carries the customer code and PelatisID is overwritten each time,
                    // so the last row's value remains; a null or non-numeric code throws and ends
                    // the load with an error message.
                    PelatisID=Integer.parseInt(set.getString("ADL_CustomerCode"));
                    //get Pelatis ID and set
                    if (paraggelia_item_hasmap.containsKey(set.getString("ADL_SKU"))){
                        paraggelia_item_hasmap.get(set.getString("ADL_SKU")).getSerialNumbers().add(set.getString("ADSL_SERIAL"));
                    }else{
                        if (set.getString("ADSL_SERIAL") == null) {
                            paraggelia_item_hasmap.put(set.getString("ADL_SKU"),new EditParalaviItem(set.getString("ADL_SKU"),set.getInt("ADL_QTY")));
                        }else{
                            paraggelia_item_hasmap.put(set.getString("ADL_SKU"),new EditParalaviItem(set.getString("ADL_SKU"),set.getInt("ADL_QTY"),set.getString("ADSL_SERIAL")));
                        }
                    }
                }
                set.close();
                conn.close();
            } catch (Exception ex) {
                result = ex.toString();
            } finally {
                try{ if (conn != null) conn.close(); }catch (Exception e){}
                return result;
            }
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if ( this.result == null ){
                // The client is looked up from the ID read in the background; if no record comes
                // back, title and name stay as they were.
                myclient = GlobalFunctions.getPelatisInfoObject(PelatisID);
                if (myclient!=null)
                {
                    pelatisname=myclient.getEEPWNYMIA();
                    getSupportActionBar().setTitle("("+ListID+") "+pelatisname);
                }

                try{
                    parageliaitems.addAll(paraggelia_item_hasmap.values());
                    // Entries without serials start a lookup with fromlist false, so they are
                    // priced for the client; entries with serials start one with fromlist true, so
                    // they are added without pricing. Both pass the stored quantity as the second
                    // argument and skip the open-order check.
                    for (EditParalaviItem item: parageliaitems){
                        if (item.getSerialNumbers().isEmpty()){
                            new get_scanned_item_info(false,false,false).execute(item.getSKU(),String.valueOf(item.getQTY()));
                        }else{
                            List<String> s= item.getSerialNumbers();
                            new get_scanned_item_info(s,true,false,false).execute(item.getSKU(),String.valueOf(item.getQTY()));
                        }
                    }
                }catch (Exception ex) {
                    this.result = ex.toString();
                }
            }else{
                Toast.makeText(ParalaviEidwnForm.this,"Προέκυψε πρόβλημα : "+this.result,Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Fetches the client name for an EEAA ID and titles the screen "(ListID) name", or "(ListID)"
     * when no name is found; errors are shown as a message.
     */
    public class getPelatisNamefromID extends AsyncTask<String, Void , String> {
        private String result;
        private String query = "";
        private Connection conn;
        StringBuilder stquery;

        @Override
        protected String doInBackground(String... args) {
            try {
                query = "Select TOP 1 EEPWNYMIA FROM epafes where EEAA = ?";
                stquery = new StringBuilder(query);
                String result = stquery.toString();
                conn = ConnectionsClass.startConnection();
                PreparedStatement stmt=conn.prepareStatement(result);
                stmt.setString(1,args[0]);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    // pelatisname is written on the background thread and read back in
                    // onPostExecute.
                    pelatisname=rs.getString("EEPWNYMIA");
                }
                rs.close();
                conn.close();
            }
            catch (Exception ex) {
                result = ex.toString();
            }finally {
                try{ if (conn != null) conn.close(); }catch (Exception e){}
                return result;
            }
        }
        @Override
        protected void onPostExecute(String result) {
            if ( result == null ){
                if (pelatisname == null){
                    getSupportActionBar().setTitle("("+ListID+")");
                }else{
                    getSupportActionBar().setTitle("("+ListID+") "+pelatisname);
                }
            }else{
                Toast.makeText(ParalaviEidwnForm.this,"Σφάλμα εύρεσης πελάτη : "+result,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Inserts a new list: one AD_PI_List row per item with SKU, quantity, list ID, client and
     * user, plus one AD_PI_SN_List row per serial. The ID given to execute is checked first; in
     * random mode a taken ID is redrawn, otherwise a taken ID stops the save and is reported.
     */
    public class SQLUploadParalaves extends AsyncTask<String, Void , String> {
        private List<Paralavi_item> paralaves;
        private boolean randflag=false;
        private String error_String;
        private String query = "";
        private Connection conn;
        private Random random = new Random();
        /**
         * Source of redrawn IDs, also in the range 10000 to 99999.
         */
        int random_ListID = random.nextInt(90000) + 10000;
        private String list_id;
        private String DBListID;
        StringBuilder stquery;
        private String pelatisid;

        /**
         * True when a typed ID already exists; nothing is written and onPostExecute only warns.
         */
        private boolean alreadyInserted;

        public SQLUploadParalaves(List<Paralavi_item> paralaves,String pelatisid){
            this.paralaves=paralaves;
            this.pelatisid=pelatisid;
        }

        public SQLUploadParalaves(List<Paralavi_item> paralaves,boolean randflag,String pelatisid){
            this.paralaves=paralaves;
            this.randflag=randflag;
            this.pelatisid=pelatisid;
        }
        @Override
        protected  void onPreExecute()  {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... listidstring) {
            try {
                conn= ConnectionsClass.startConnection();
                query = "Select TOP 1 ADL_ListID from AD_PI_List where ADL_ListID=?";
                stquery = new StringBuilder(query);
                String result = stquery.toString();
                PreparedStatement stq = conn.prepareStatement(result);
                stq.setString(1,listidstring[0]);
                ResultSet findlistid=stq.executeQuery();
                // DBListID stays null when the ID is free, which is what both branches below test.
                if (findlistid.next()) {
                    DBListID=findlistid.getString("ADL_ListID");
                }
                findlistid.close();
                // list_id is what gets written and what the success message shows, so in random
                // mode it may differ from the ID passed in.
                list_id=listidstring[0];
                PreparedStatement stmt = conn.prepareStatement("Insert into AD_PI_List(ADL_SKU,ADL_QTY,ADL_ListID,ADL_CustomerCode,ADL_CreatedByUser) values (?,?,?,?,?)");
                PreparedStatement serialstmt = conn.prepareStatement("insert into AD_PI_SN_List (ADSL_SKU,ADSL_Serial,ADSL_ListID) values (?,?,?)");
                if (randflag){//if random id is selected
                    if (DBListID != null){
                        // draw new ids until one is not found in the database
                        while (list_id.equals(DBListID)){
                            // Each redraw is looked up again and compared with the ID found for it.
                            list_id =String.valueOf((random_ListID=random.nextInt(90000) + 10000));
                            stq.setString(1,list_id);
                            findlistid=stq.executeQuery();
                            DBListID=findlistid.next() ? findlistid.getString("ADL_ListID") : null;
                            findlistid.close();
                        }
                    }
                    // The same insert statements are reused for every item, rebinding all
                    // parameters each time.
                    for (final Paralavi_item item:paralaves){
                        int toins = item.getToinsert();
                        stmt.setString(1,item.getKwdikos_eidous());
                        stmt.setInt(2,toins);
                        stmt.setString(3,list_id);
                        stmt.setString(4,pelatisid);
                        stmt.setString(5,Username);
                        stmt.executeUpdate();
                        for (String serial:item.getSerialNumbers()){
                            serialstmt.setString(1,item.getKwdikos_eidous());
                            serialstmt.setString(2,serial);
                            serialstmt.setString(3,list_id);
                            serialstmt.executeUpdate();
                        }
                    }

                }else{
                    // A typed ID that already exists writes nothing.
                    if (DBListID != null){// exei to idio list id
                        alreadyInserted=true;
                    }else{
                        for (final Paralavi_item item:paralaves){
                            int toins = item.getToinsert();
                            stmt.setString(1,item.getKwdikos_eidous());
                            stmt.setInt(2,toins);
                            stmt.setString(3,list_id);
                            stmt.setString(4,pelatisid);
                            stmt.setString(5,Username);
                            stmt.executeUpdate();
                            for (String serial:item.getSerialNumbers()){
                                serialstmt.setString(1,item.getKwdikos_eidous());
                                serialstmt.setString(2,serial);
                                serialstmt.setString(3,list_id);
                                serialstmt.executeUpdate();
                            }
                        }
                    }
                }
                conn.close();
            } catch (Exception ex) {
                error_String = ex.toString();
            } finally {
                try{ if (conn != null) conn.close(); }catch (Exception e){}
                return error_String;
            }
        }
        @Override
        protected void onPostExecute(String errorString) {
            super.onPostExecute(errorString);
            dialog.dismiss();
            // On success the screen resets for a new list: items, counters, title and client are
            // cleared, and the saved ID is shown in a snackbar that stays until dismissed.
            if ( errorString == null ){
                if (alreadyInserted){
                    Toast.makeText(ParalaviEidwnForm.this,"Αυτό το ID Λίστας υπάρχει ήδη",Toast.LENGTH_LONG).show();
                }else{
                    listsaved=true;
                    myadapter.clear();
                    finished_task = true;
                    update_temaxia(0);
                    update_sunolikiaxia(0);
                    Snackbar.make(parent_view, "Η Λίστα σώθηκε με επιτυχία! Με αριθμό : "+list_id, Snackbar.LENGTH_INDEFINITE).setAction("OK",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                    getSupportActionBar().setTitle("Έξυπνη Λίστα");
                    PelatisID=0;
                    pelatisname=null;
                }

            }else{
                // The server reports a missing table with "invalid object name", which gets its
                // own message.
                if (errorString.toLowerCase().contains("invalid object name")){
                    Toast.makeText(ParalaviEidwnForm.this,"Δεν βρέθηκε ο πίνακας στην βάση.",Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(ParalaviEidwnForm.this, "Σφάλμα : " + errorString, Toast.LENGTH_LONG).show();
                }

            }
        }


    }

    /**
     * Rewrites a stored list in one transaction: all item and serial rows of the ID are deleted,
     * then the current items are inserted as in SQLUploadParalaves. Any failure rolls back, so the
     * stored list stays as it was.
     */
    public class SQLModifyParalavi extends AsyncTask<String, Void , String> {
        private List<Paralavi_item> paralaves;
        private String error_String;
        private Connection conn;
        private String list_id;
        private String pelatisid;

        public SQLModifyParalavi(List<Paralavi_item> paralaves,String pelatisid){
            this.paralaves=paralaves;
            this.pelatisid=pelatisid;
        }


        @Override
        protected  void onPreExecute()  {
            super.onPreExecute();
            dialog.show();
        }
        @Override
        protected String doInBackground(String... listidstring) {
            try {
                conn= ConnectionsClass.startConnection();
                // Auto-commit is off so the deletes and inserts commit together at the end.
                conn.setAutoCommit(false);
                PreparedStatement stmt;
                list_id=listidstring[0];

                // Both tables are emptied for this ID first, so items removed on screen disappear
                // from the stored list too.
                stmt = conn.prepareStatement("DELETE FROM AD_PI_LIST WHERE ADL_LISTID=?");
                stmt.setString(1,list_id);
                stmt.executeUpdate();
                stmt = conn.prepareStatement("DELETE FROM AD_PI_SN_LIST WHERE ADSL_LISTID=?");
                stmt.setString(1,list_id);
                stmt.executeUpdate();
                stmt = conn.prepareStatement("Insert into AD_PI_List(ADL_SKU,ADL_QTY,ADL_ListID,ADL_CustomerCode,ADL_CreatedByUser) values (?,?,?,?,?)");
                PreparedStatement serialstmt = conn.prepareStatement("insert into AD_PI_SN_List (ADSL_SKU,ADSL_Serial,ADSL_ListID) values (?,?,?)");
                for (final Paralavi_item item:paralaves){
                    int toins = item.getToinsert();
                    stmt.setString(1,item.getKwdikos_eidous());
                    stmt.setInt(2,toins);
                    stmt.setString(3,list_id);
                    stmt.setString(4,pelatisid);
                    stmt.setString(5,Username);
                    stmt.executeUpdate();
                    for (String serial:item.getSerialNumbers()){
                        serialstmt.setString(1,item.getKwdikos_eidous());
                        serialstmt.setString(2,serial);
                        serialstmt.setString(3,list_id);
                        serialstmt.executeUpdate();
                    }
                }
                conn.commit();
            } catch (Exception ex) {
                error_String = ex.toString();
                try{ if (conn != null) conn.rollback(); }catch (Exception e){}
            } finally {
                try{ if (conn != null) conn.close(); }catch (Exception e){}
                return error_String;
            }
        }
        @Override
        protected void onPostExecute(String errorString) {
            super.onPostExecute(errorString);
            dialog.dismiss();
            if ( errorString == null ){
                listsaved=true;
                myadapter.clear();
                finished_task = true;
                // Success clears the screen and forgets client and ListID; the snackbar's OK then
                // closes the activity.
                paralavi_items.clear();
                update_temaxia(0);
                update_sunolikiaxia(0);
                PelatisID=0;
                pelatisname=null;
                ListID=null;
                Snackbar.make(parent_view, "Η Λίστα με αριθμο: "+list_id+" τροποποιήθηκε με επιτυχία!", Snackbar.LENGTH_INDEFINITE).setAction("OK",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show();
                getSupportActionBar().setTitle("Έξυπνη Λίστα");
            }else{

                if (errorString.toLowerCase().contains("invalid object name")){
                    Toast.makeText(ParalaviEidwnForm.this,"Δεν βρέθηκε ο πίνακας στην βάση.",Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(ParalaviEidwnForm.this, "Σφάλμα : " + errorString, Toast.LENGTH_LONG).show();
                }

            }
        }


    }

}
