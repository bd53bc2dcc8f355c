/*
 * Drives a sales document screen. It loads the lines of an existing movement over JDBC into
 * Order_items, or the summed lines of several movements when the ISSUGKENTRWTIKI extra is set, and
 * shows them through timologisiAdapter. Items are added by typed code, camera scan, voice or the
 * category tree, priced for the chosen client. Header spinners for payment way, branch, transport
 * means, purpose and warehouses are filled in onCreate. Saving turns header and lines into an
 * Invoice that Gson serializes for ProductsClass.InsertJSONInvoiceToPrintJobs on a worker thread,
 * then closes the screen. Activity fields are shared with the AsyncTask inner classes, so
 * onCreate's setup order matters.
 */
package zalnozo.primemobileerp.pwliseis.timologisi;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import zalnozo.primemobileerp.Apothiki.apothiki_list;
import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.Client;
import zalnozo.primemobileerp.ClientInfo;
import zalnozo.primemobileerp.ClientResults;
import zalnozo.primemobileerp.ConnectionsClass;
import zalnozo.primemobileerp.DynamicWidthSpinner;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.Katigoria;
import zalnozo.primemobileerp.MyHolder;
import zalnozo.primemobileerp.Paraggelies.OrderClass_Item_model;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.TreeActivity;
import zalnozo.primemobileerp.WaitDialog;
import zalnozo.primemobileerp.Ypokatastima;
import zalnozo.primemobileerp.atv.model.TreeNode;
import zalnozo.primemobileerp.atv.view.AndroidTreeView;
import zalnozo.primemobileerp.camera_overlay_activity;
import zalnozo.primemobileerp.printtests;
import zalnozo.primemobileerp.product_list;
import zalnozo.primemobileerp.pwliseis.pwlisisiderecycleradapter;

/**
 * Setup starts in onCreate. Results from the client picker, scanner, item tree and voice search
 * all return through onActivityResult. The navigation listener is implemented, but onCreate locks
 * the drawer closed and the handler only shows a notice.
 */
public class formaTimologisis extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // clients section
    private int PelatisID;
    private String pelatisname, afmpelati, comanydoi, ETHL1, EKINHTO;
    private Client pelatisObject;
    ImageView scanbtn, scanbtnlowerbtn,clienteditbtn;
    ImageButton ic_search, bt_clear;
    ImageView bt_mic;
    private ListView Orders_listview;
    private FloatingActionButton fab_scan;
    private timologisiAdapter myadapter;
    /**
     * Layoutparameter selects the screen mode. The value "picking" hides the header block and
     * makes scans mark existing lines instead of adding new ones. onCreate reads it from the
     * intent, or from a MODE=PICKING query parameter on a VIEW intent, and defaults it to the
     * empty string so the equals checks never see null.
     */
    private String Layoutparameter = "", ListID, edittedbyuser, toposfortosis, toposproorismou, mesodiakinisis, tropospliromis;
    private double current_axia;
    String syntoma = "";
    private String Username;
    /**
     * Order_items backs the list adapter and is the source of the invoice lines in
     * prepareInvoiceJSon. It survives rotation through onSaveInstanceState as a parcelable list,
     * and get_Order_items appends to it rather than replacing it.
     */
    private ArrayList<OrderClass_Item_model> Order_items = new ArrayList<>();
    /**
     * finished_task tells completeAdapter whether lines are already in memory. It becomes true
     * after a load or a successful scan and is restored from the saved bundle, so a rotation
     * rebuilds the adapter from Order_items instead of querying again.
     */
    private boolean finished_task = false;
    private String sxolia;
    private WaitDialog dialog;
    private int KMAPOTHIKIIN;
    private int KMAPOTHIKIOUT;


    // side bar recycler view section
    private TextView txtagapimena, txtistoriko;
    ProgressBar progress_bar;
    // side bar recycler view section


    // UI section
    EditText et_search, et_hidden, editgenikiekptosi, editsxolia;
    AlertDialog picking_sunolaDialog;
    LinearLayout barlayout, lowerLayout;
    TextView   txttemaxiasunolo,  textsaxia, txttemaxia,  axiatxt, bartxt;
    Button apothikeusi_btn;
    int TimologioKinisiID;
    int athroistis;
    String seira, editeddate;

    // UI section
    ActionBar actionBar;
    DrawerLayout drawer;
    DynamicWidthSpinner tropospliromiscombobox ,skoposdiakinisisspinner,mesadiakinisisspinner,ypokatastimaSpinner, prosapothikispinner, apoapothikispinner; // speinner  combobox

    // bottom sheet swipe section
    BottomSheetBehavior bottomSheetBehavior;
    EditText edittoposfortwsis, editproorismos;
    TextView txtkathariaxia, txtkathmetaekpt, txttelikiaxia, txtaxiafpa;
    String order_date, dieuthunsi, status_name;
    private LinearLayout upperLayout;
    double jsonEkpt1 = 0D;// telika temax ekptoseis
    double jsonEkpt2 = 0D;// telika temax ekptoseis
    // bottom sheet swipe  section

    String KINNO = "0";
    private boolean isoutsideintent;
    private boolean isMultipleOrders = false;




    //recyclerview
    private RecyclerView recyclerView;
    List<product_list> sideItemslist;
    /**
     * mysideItemtask is the latest side list load started from a tab. It is kept so a tab switch
     * or back press can cancel it.
     */
    getApothikiList mysideItemtask;
    private pwlisisiderecycleradapter sideadapter;
    private boolean  newPwlisi = false;
    private String ypokatastima="";
    /**
     * apothikesmap and ApothikesIDS are kept in step. The id list is built from the map keys in
     * insertion order, so position n of either warehouse spinner maps to ApothikesIDS.get(n).
     */
    private LinkedHashMap<Integer, String> apothikesmap = new LinkedHashMap<>();
    private List<Integer> ApothikesIDS = new ArrayList<>();
    /**
     * Client branches use the same pairing: ypokatastimataIDS follows the key order of
     * ypokatastimatamap. Key 0 marks the blank entry, which prepareInvoiceJSon turns into an empty
     * SubStoreCode.
     */
    private LinkedHashMap<Integer, Ypokatastima> ypokatastimatamap = new LinkedHashMap<>();
    private List<Integer> ypokatastimataIDS = new ArrayList<>();
    //recyclerview
    private boolean DisplayXondriki;


    String skoposdiakinisis;
    SharedPreferences sharedPreferences;
    private int count_kinhseis = 0;
    /**
     * This handler is created with the activity on the main thread. It posts delayed UI work, such
     * as finish after the invoice is queued and hiding the keyboard on large screens.
     */
    private Handler mainhandler = new Handler();
    private List<Katigoria> katigories = new ArrayList<>();

    private String CategoryIds = "";
   /**
    * Request code for the speech recognizer. onActivityResult matches it, puts the first
    * recognized phrase in the search box and runs a multi-item search.
    */
   private final int SPEECH_RECOGNITION = 884;
    TreeNode root;
    private View parent_view;
    /**
     * Tree click handler given to the nodes that fill_tree builds. It records the clicked node's
     * category id in CategoryIds as a decimal string.
     */
    TreeNode.TreeNodeClickListener myclickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {

            MyHolder.IconTreeItem item2 = (MyHolder.IconTreeItem) value;
            MyHolder.IconTreeItem item = (MyHolder.IconTreeItem) node.getValue();
            CategoryIds = Integer.toString(item.id);
            if (node.getChildren().isEmpty()) {

            } else {

            }

        }
    };
    /**
     * genikiEptosi is the document's general discount percent. It is loaded from the stored
     * movement, replaced by the client's EEKPTOSI on a reload after a client change, edited in the
     * bottom sheet field, and sent as InvoiceGeneralDiscount.
     */
    private double genikiEptosi = 0;
    /**
     * neaprosfora comes from the neaprosfora extra. With no client name it makes onCreate open the
     * client picker first, and cancelling that pick closes the screen.
     */
    private boolean neaprosfora = false;

    private NumberFormat numberFormat = new DecimalFormat("#0.00");

    /**
     * EEAA is the client key, taken from the intent or restored from the bundle. onCreate resolves
     * pelatisObject from it, and the title dialog uses it to open ClientInfo.
     */
    private int EEAA = 0;
    private double pelatis_plafon = 0D;
    private double sunolikiposotita;

    /**
     * KinisiID is the movement id that get_Order_items binds into its query; in concentrated mode
     * it is a comma separated list of ids. It defaults to "0" when the KINID extra is absent.
     */
    private String KinisiID ="";
    private int Kinstatus = 0;
    private double KINKINISI = 0D;
    private int random_ListID;


    /**
     * Builds the Invoice from the header widgets and Order_items, serializes it with Gson and
     * queues it on a new thread. It needs pelatisObject, the payment spinner data and the fields
     * set by openTimologioDialog. Any exception on the UI thread, such as a KINNO that does not
     * parse as a number, is shown as a long toast and the screen stays open.
     */
    public void prepareInvoiceJSon() {
       try
       {
           Invoice invoiceString = new Invoice();
           invoiceString.InvoiceHeader.contactCode = String.valueOf(pelatisObject.getEKWDIKOS());
           invoiceString.InvoiceHeader.InvoiceCode = String.valueOf(TimologioKinisiID);
           invoiceString.InvoiceHeader.InvoiceLog = seira;
           invoiceString.InvoiceHeader.InvoiceIssueDate = order_date;

           invoiceString.InvoiceHeader.InvoiceSellerCode = String.valueOf(ProductsClass.Kwdikos_politi);
           invoiceString.InvoiceHeader.PackedLocation = edittoposfortwsis.getText().toString().trim();
           // The selected transport means is sent as VehiclePlate. A spinner with no selection
           // sends an empty string.
           invoiceString.InvoiceHeader.VehiclePlate = mesadiakinisisspinner.getSelectedItem() !=null ? (String)mesadiakinisisspinner.getSelectedItem() : "" ;

           invoiceString.InvoiceHeader.Destination = editproorismos.getText().toString().trim();
           try {
               // SubStoreCode is the selected branch id as text. It is empty when the list is
               // empty or the blank entry with id 0 is selected, and a position the list cannot
               // serve also lands in the catch and leaves it empty. Example: ids [7, 12, 0] with
               // position 1 give "12", and position 2 gives "".
               invoiceString.InvoiceHeader.SubStoreCode = ypokatastimataIDS !=null && ypokatastimataIDS.size() >0 && ypokatastimataIDS.get(ypokatastimaSpinner.getSelectedItemPosition()) !=0 ? String.valueOf(ypokatastimataIDS.get(ypokatastimaSpinner.getSelectedItemPosition())) : "";
           }
           catch (Exception ex)
           {
               invoiceString.InvoiceHeader.SubStoreCode = "";
           }

           invoiceString.InvoiceHeader.InvoiceComments = editsxolia.getText().toString().trim();
           // InvoiceType is fixed at 1 for every document this method sends.
           invoiceString.InvoiceHeader.InvoiceType = 1;
           // tropoiIds is parallel to the payment spinner, so the id at the selected position is
           // sent. If populateTropoiPlirwmis left tropoiIds null, this throws into the outer
           // catch.
           invoiceString.InvoiceHeader.WayOfPayment = tropoiIds.get(tropospliromiscombobox.getSelectedItemPosition());
           try
           {
               // Warehouse ids are looked up by spinner position in ApothikesIDS. With no
               // warehouses both default to 0, and a position out of range resets both to 0
               // through the catch.
               invoiceString.InvoiceHeader.ApothikiIn = ApothikesIDS !=null && ApothikesIDS.size() >0 ?  ApothikesIDS.get(prosapothikispinner.getSelectedItemPosition()) : 0;
               invoiceString.InvoiceHeader.ApothikiOut =  ApothikesIDS !=null && ApothikesIDS.size() >0 ?  ApothikesIDS.get(apoapothikispinner.getSelectedItemPosition()) : 0;
           }
           catch (Exception ex)
           {
               invoiceString.InvoiceHeader.ApothikiIn = 0;
               invoiceString.InvoiceHeader.ApothikiOut = 0;
           }

           invoiceString.InvoiceHeader.XorosID = ProductsClass.userXoros;
           // After openTimologioDialog, KINNO holds the counter as text, so "154" becomes 154.0
           // here.
           invoiceString.InvoiceHeader.InvoiceNumber = Double.parseDouble(KINNO);
           invoiceString.InvoiceHeader.InvoiceGeneralDiscount = genikiEptosi;
           Invoice.LineItemsCollection lineItemsCollection = new Invoice.LineItemsCollection();

           // Each line copies code, title, quantity, net unit price and both discount percents.
           // Its total is getKathariaxia times getKinposot, so 8.5 with quantity 4 gives 34.0.
           for (OrderClass_Item_model myorder : Order_items) {
               Invoice.LineItem mModel = new Invoice.LineItem();
               mModel.sku = myorder.getKineidos().trim();
               mModel.productTitle = myorder.getKinonomasia();
               mModel.qty = myorder.getKinposot();
               mModel.price = myorder.getTimiXorisFPA();
               mModel.discount1 = myorder.getKinekptosi();
               mModel.discount2 = myorder.getKinekptosi2();
               mModel.total = myorder.getKathariaxia()*myorder.getKinposot();

               lineItemsCollection.LineItemsCollection.add(mModel);
           }

           // All lines go into one LineItemsCollection, which is the single element added to
           // InvoiceDetails.
           invoiceString.InvoiceDetails.add(lineItemsCollection);
           Gson gson = new Gson();
           final String MainJSon = gson.toJson(invoiceString);


           // The insert runs off the UI thread because it reaches the database. finish is then
           // posted to the main handler with a 500 ms delay, so the activity closes on the UI
           // thread.
           new Thread(new Runnable(){
               @Override
               public void run() {
                   ProductsClass.InsertJSONInvoiceToPrintJobs("1","invoice","",1, GlobalFunctions.getDeviceManufacturer().toUpperCase() + " " + GlobalFunctions.getDeviceModel(),MainJSon);
                   mainhandler.postDelayed(new Runnable(){
                       @Override
                       public void run() {
                           finish();
                       }
                   },500);
               }
           }).start();
       }
       catch (Exception ex)
       {
           Toast.makeText(this, ""+ex.toString(), Toast.LENGTH_LONG).show();
       }
    }

    /**
     * Fills the source and target warehouse spinners from GlobalFunctions.getApothikes using one
     * shared adapter, then chooses their starting positions. A new sale starts on the blank entry;
     * an existing document starts on the ids passed as KMAPOTHIKIIN and KMAPOTHIKIOUT.
     */
    public void populateApothikes() {
        apoapothikispinner = findViewById(R.id.apoapothikispinner);
        ImageView SPapoapothikispinnerimg = findViewById(R.id.apoapothikispinnerimg);
        // Each arrow image opens the drop-down of its spinner by forwarding a click to it.
        SPapoapothikispinnerimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apoapothikispinner.performClick();
            }
        });

        prosapothikispinner = findViewById(R.id.prosapothikispinner);
        ImageView SPprosapothikispinnerimg = findViewById(R.id.prosapothikispinnerimg);
        SPprosapothikispinnerimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prosapothikispinner.performClick();
            }
        });

        int defautapo = 0;
          // Guarantees a blank choice. If no warehouse name is empty, key 0 is mapped to "" and
          // its position becomes the default: a new key 0 goes last, while an existing key 0 keeps
          // its place and only loses its name. If a blank name already exists, the first such
          // position is the default. Example: {3:"Main", 5:"North"} becomes keys [3, 5, 0] with
          // default 2.
          if (!(apothikesmap = GlobalFunctions.getApothikes()).values().contains("")) {
            apothikesmap.put(0, "");
            defautapo = new ArrayList<>(apothikesmap.keySet()).indexOf(0);
        } else {
            defautapo = new ArrayList<>(apothikesmap.values()).indexOf("");
        }

        //SEND IDS to the apothikes arraylist
        ApothikesIDS = new ArrayList<>(apothikesmap.keySet());

        apothikesadapter = new ArrayAdapter<String>(this, R.layout.spinnerrowcustom, new ArrayList<String>(apothikesmap.values()));
        apothikesadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        apoapothikispinner.setAdapter(apothikesadapter);
        prosapothikispinner.setAdapter(apothikesadapter);


        if (newPwlisi) {
            prosapothikispinner.setSelection(defautapo);
            apoapothikispinner.setSelection(defautapo);
        } else {
            try {
                // An existing document selects its stored warehouses by id. If either setSelection
                // throws, both spinners fall back to the blank default.
                int indexprospinner= ApothikesIDS.indexOf(KMAPOTHIKIIN);
                int indexapospinner= ApothikesIDS.indexOf(KMAPOTHIKIOUT);
                prosapothikispinner.setSelection(indexprospinner);
                apoapothikispinner.setSelection(indexapospinner);
            } catch (Exception ex) {
                prosapothikispinner.setSelection(defautapo);
                apoapothikispinner.setSelection(defautapo);
            }
        }

        apoapothikispinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        prosapothikispinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fills the movement purpose spinner from a fixed list of nine labels and selects the label
     * equal to skoposdiakinisis. onCreate must set skoposdiakinisis, possibly to "", before this
     * runs, because isEmpty is called on it.
     */
    public void populateSkoposDiakinisisSpinner() {
        skoposdiakinisisspinner = findViewById(R.id.skoposdiakinisisspinner);
        ImageView SPskoposdiakinisisspinnerimg = findViewById(R.id.skoposdiakinisisspinnerimg);
        SPskoposdiakinisisspinnerimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skoposdiakinisisspinner.performClick();
            }
        });
        List<String> mesadiakinisis = new ArrayList<>();
        mesadiakinisis.add("ΠΩΛΗΣΗ");
        mesadiakinisis.add("ΠΩΛΗΣΗ ΓΙΑ ΤΡΙΤΟΥΣ");
        mesadiakinisis.add("ΔΕΙΓΜΑΤΙΣΜΟΣ");
        mesadiakinisis.add("ΕΚΘΕΣΗ");
        mesadiakinisis.add("ΕΠΙΣΤΡΟΦΗ");
        mesadiakinisis.add("ΦΥΛΑΞΗ");
        mesadiakinisis.add("ΕΠΕΞΕΡΓΑΣΙΑ");
        mesadiakinisis.add("ΜΕΤΑΞΥ ΕΓΚΑΤΑΣΤΑΣΕΩΝ ΔΕΔ");
        mesadiakinisis.add("ΑΓΟΡΑ");

        ArrayAdapter<String> versionsAdapter = new ArrayAdapter<String>(this, R.layout.spinnerrowcustom, mesadiakinisis);
        versionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        skoposdiakinisisspinner.setAdapter(versionsAdapter);

        // With no stored purpose, or a value not in the list, the spinner stays at position 0;
        // otherwise the matching label is selected.
        if (!skoposdiakinisis.isEmpty()) {
            for (int x = 0; x < mesadiakinisis.size(); x++) {
                if (mesadiakinisis.get(x).equals(skoposdiakinisis)) {
                    skoposdiakinisisspinner.setSelection(x);
                }
            }
        }


        // Each selection writes the label back into skoposdiakinisis, so the field tracks the
        // spinner.
        skoposdiakinisisspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 skoposdiakinisis = (String) skoposdiakinisisspinner.getSelectedItem();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fills the transport means spinner from GlobalFunctions.getMesaDiakinisis, adds a blank
     * choice if none is present and selects it. It then moves to the entry equal to mesodiakinisis
     * when that is set. The chosen text is what prepareInvoiceJSon sends as VehiclePlate.
     */
    public void populateMesaDiakinisisSpinner() {
        mesadiakinisisspinner = findViewById(R.id.mesadiakinisisspinner);
        ImageView SPmesadiakinisisspinnerimg = findViewById(R.id.mesadiakinisisspinnerimg);
        SPmesadiakinisisspinnerimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mesadiakinisisspinner.performClick();
            }
        });
        int defaultvaluefield = 0;
        List<String> mesaDiakinisis = GlobalFunctions.getMesaDiakinisis();
        // Example: ["AB-1234", "XY-9876"] gains "" at index 2, which becomes the default. A list
        // that already holds "" keeps its own index.
        if (!mesaDiakinisis.contains("")) {
            mesaDiakinisis.add("");
            defaultvaluefield = mesaDiakinisis.size() - 1;
        } else {
            defaultvaluefield = mesaDiakinisis.indexOf("");
        }


        ArrayAdapter<String> versionsAdapter = new ArrayAdapter<String>(this, R.layout.spinnerrowcustom, mesaDiakinisis);
        versionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mesadiakinisisspinner.setAdapter(versionsAdapter);

        mesadiakinisisspinner.setSelection(defaultvaluefield);

        // A stored value overrides the blank default. The loop has no break, so with repeated
        // labels the last match wins.
        if (!mesodiakinisis.isEmpty()) {
            for (int x = 0; x < mesaDiakinisis.size(); x++) {
                if (mesaDiakinisis.get(x).equals(mesodiakinisis)) {
                    mesadiakinisisspinner.setSelection(x);
                }
            }
        }


        mesadiakinisisspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mesodiakinisis = (String) mesadiakinisisspinner.getSelectedItem();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Loads the current client's branches and adds a blank Ypokatastima under key 0. Each branch
     * is shown as its area and address joined by a space and trimmed. If pelatisObject is null or
     * the lookup throws, the catch skips the new adapter, but the selection listener below is
     * still attached. onActivityResult calls this again after a client change.
     */
    public void populateYpokatastimaSpinner() {
        ypokatastimaSpinner = findViewById(R.id.ypokatastimaspinner);
        try {
            ypokatastimatamap =  GlobalFunctions.getYpokatastimataForPelati(pelatisObject.getEEAA());
            ypokatastimatamap.put(0,new Ypokatastima(0,0,"",""));
            ypokatastimataIDS = new ArrayList<>(ypokatastimatamap.keySet());
            List<String> constructedstringforypokatastima = new ArrayList<>();
            for (Ypokatastima myypokatastimata: ypokatastimatamap.values()) {
                constructedstringforypokatastima.add((myypokatastimata.getYpperioxi()+" "+myypokatastimata.getYpdief()).trim());
            }

            ypokatastimataadapter = new ArrayAdapter<String>(this, R.layout.spinnerrowcustom, new ArrayList(constructedstringforypokatastima));
            ypokatastimataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ypokatastimaSpinner.setAdapter(ypokatastimataadapter);
            // Starts on the last entry, which is the blank one whenever the put above added key 0
            // rather than replacing it.
            ypokatastimaSpinner.setSelection(ypokatastimataadapter.getCount()-1);

            View spinnerypokimage = findViewById(R.id.spinnerypokimage);
            spinnerypokimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ypokatastimaSpinner.performClick();
                }
            });
        } catch (Exception ex) {

        }

        ypokatastimaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ypokatastima keeps the label text. prepareInvoiceJSon reads the id through the
                // spinner position instead.
                ypokatastima = (String) ypokatastimaSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Depth-first search under parent for the node whose item id equals id; null means no node in
     * that subtree has it. On a hit, the node and each ancestor on the path get the drop-down
     * arrow icon, because every recursive level that receives a non-null result marks its own item
     * before returning.
     */
    public TreeNode getNode(int id, TreeNode parent) {
        List<TreeNode> children = parent.getChildren();
        for (TreeNode node : children) {
            MyHolder.IconTreeItem item = (MyHolder.IconTreeItem) node.getValue();
            if (item.id == id) {
                item.setIcon(R.drawable.ic_arrow_drop_down);
                return node;
            } else if (node.getChildren().size() > 0) {//search its children
                TreeNode targetNode = getNode(id, node);
                if (targetNode != null) {
                    item.setIcon(R.drawable.ic_arrow_drop_down);
                    return targetNode;
                }
            }
        }
        return null;
    }



    /**
     * Credit limit check. A limit of 0 means no limit and passes; otherwise the client's balance
     * plus the document's final value must not exceed the limit. Example: limit 1000 and balance
     * 800 with final value 250 gives 1050 and fails, while 200 gives exactly 1000 and passes. The
     * balance is narrowed to float before the sum.
     */
    public boolean checkPlafon() {
        double plafon = pelatisObject.getEPLAFON();

        if (plafon == 0) {
            return true;
        }

        if ((pelatisObject.getEYPOLOIPO().floatValue() + myadapter.getTelikiAxia()) > plafon) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks whether to reload the lines with the new client's prices. Yes runs get_Order_items with
     * changeforNewPelatisPrice true, which also takes the client's general discount. Back and
     * outside taps cannot dismiss the dialog, so one of the two buttons must be pressed.
     */
    public void openAllagesTimwnPelati(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View contactPopupView = getLayoutInflater().inflate(R.layout.dialognaginounallagestimwnkartelapelati, null);
        dialogBuilder.setView(contactPopupView);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Button btn_nai = (Button) contactPopupView.findViewById(R.id.btn_nai);
        btn_nai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                new get_Order_items(true).execute();
            }
        });

        Button btn_oxi = (Button)contactPopupView.findViewById(R.id.btn_oxi);
        btn_oxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Save entry point for the action button and the save button. Focus first returns to the
     * search field. With a client, the document goes through prepareInvoiceJSon, which closes the
     * screen; without one, only a toast says the client cannot be empty.
     */
    public void openParaggeliaInfoDialog(boolean check_plafon) {
        et_search.requestFocus();


        if (pelatisObject != null) {
           prepareInvoiceJSon();
        } else {
            Toast.makeText(this, "Ο πελάτης δεν μπορεί να είναι κενός", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reprices one line for the current client. With a client name, an item flagged with
     * APEKPTOSIEIDOUS -1 has both discounts zeroed and the adapter's discount fields locked.
     * Otherwise, at access level 2 or more, the client's first and second discount percents are
     * fetched, and calculatePrices runs once both arrive. Without a client, the retail discount
     * for client 0 is applied to the retail price. notifyDataSetChanged runs at once, before those
     * callbacks finish.
     */
    public void changeItemPrices(final OrderClass_Item_model item) {
        if (pelatisname != null) { // if pelatis is not null set values to item for new pelatis prices and ekptoseis
            if (item.getAPEKPTOSIEIDOUS() == -1d) {//check select no ekptosi article
                Toast.makeText(this, "Το είδος αυτό δεν πρέπει να λάβει έκπτωση!", Toast.LENGTH_SHORT).show();
                myadapter.setEktoseisEditableState(false);
                item.setEktpel(0D);
                item.setEktpel2(0D);
                item.setAPEKPTOSIEIDOUS(0D);

                //end select no ekptosi article
            } else if(ProductsClass.accessLevel >= 2){
                ProductsClass.getPosostoEkptosis getekptoseis = new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                    @Override
                    public void processFinish(Object result) {
                        double productid = (Double) result;
                        item.setKinekptosi(productid);
                        jsonEkpt1 = productid;
                        // taskstoComplete is shared by the two callbacks. Whichever answers second
                        // takes it to 0 and triggers calculatePrices, which sets it back to 2.
                        taskstoComplete--;
                        if (taskstoComplete == 0) {
                            calculatePrices(item);
                        }
                    }
                }, item.getKineidos(), PelatisID, 1,"");
                getekptoseis.execute();

                ProductsClass.getPosostoEkptosis getekptoseis2 = new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                    @Override
                    public void processFinish(Object result) {
                        double productid2 = (Double) result;
                        jsonEkpt2 = productid2;
                        item.setKinekptosi2(productid2);
                        taskstoComplete--;
                        if (taskstoComplete == 0) {
                            calculatePrices(item);
                        }
                    }
                }, item.getKineidos(), PelatisID, 2,"");
                getekptoseis2.execute();
            }
        } else {
           ProductsClass.getPosostoEkptosis getekptoseis = new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                @Override
                public void processFinish(Object result) {

                    // Retail path: sunolo is retail price times quantity, less the discount
                    // percent. Example: retail 10, quantity 3 and discount 20 give 30 - 6 = 24.
                    double productid = (Double) result;
                    item.setEktpel(productid);
                    item.setTimi(item.getAPLIANIKI());
                    double kinitiposi = ((item.getAPLIANIKI() * item.getKinposo()));
                    item.setSunolo(kinitiposi - ((item.getEktpel() * kinitiposi) / 100));
                }
            }, item.getKineidos(), 0, 1, "");
            getekptoseis.execute();
        }

        myadapter.notifyDataSetChanged();
    }

    /**
     * Countdown of outstanding discount lookups for the item being priced. It starts at 2 because
     * discount 1 and discount 2 are requested together.
     */
    private int taskstoComplete = 2;
    /**
     * Id of the payment way last chosen in the spinner. It is saved and restored with the instance
     * state.
     */
    private int current_TroposPlirwmisID = 0;

    /**
     * Dispatches results by request code. 1 is a camera scan, 2 and 22 are barcode and serial text
     * for the adapter, and 3 is the client picker. 11 brings item codes from the tree or the
     * multi-result list, 212 a barcode for the adapter's scan target, 33 a new barcode for a line,
     * and SPEECH_RECOGNITION a recognized phrase. A result other than RESULT_OK closes the screen
     * only for a new offer still without a client.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                String value = data.getStringExtra("result");
                if (value != null) {
                    // On devices where GlobalFunctions.ISSUNMI is true and in picking mode, the
                    // scan goes to the hidden field that holds focus there.
                    if (GlobalFunctions.ISSUNMI() && Layoutparameter.equals("picking")) {
                        et_hidden.setText(value);
                    } else {
                        et_search.setText(value);
                    }

                    // Outside picking, the scanned text is looked up in the database and the item
                    // is added. In picking mode it only marks an existing line, and an unknown
                    // barcode gets a toast.
                    if (!Layoutparameter.equals("picking")) {
                        if (ConnectionsClass.TestCurrentConnection()) {
                            new get_scanned_item_info(false,false).execute(value.trim());
                        } else {
                            Toast.makeText(this, "Παρακαλώ βεβαιωθείτε για την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        boolean searchItemsreply = myadapter.search_barcode_inlist(value.trim());
                        if (!searchItemsreply) {
                            Toast.makeText(getApplicationContext(), "Το barcode δεν υπάρχει στην λίστα", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            if (requestCode == 2) {
                String value = data.getStringExtra("result");
                myadapter.setBarcodetext(value);
                try {
                    hidekeyboard();
                } catch (Exception ex) {
                }
            }

            if (requestCode == 22) {
                String value = data.getStringExtra("result");
                myadapter.setSerialtext(value);
                try {
                    hidekeyboard();
                } catch (Exception ex) {
                }
            }

            // Client picker result: the name, the title bar text, the client object and the credit
            // limit are all replaced.
            if (requestCode == 3) { //CLIENT RESULTS ACTIVITY RESULT ID
                pelatisname = data.getStringExtra("Epwnymia");
                PelatisID = data.getIntExtra("PelatisID", 0);

                if (KINNO != null) {
                    bartxt.setText(status_name + " " + KINNO + " - " + pelatisname);
                } else {
                    bartxt.setText(pelatisname);

                }

                pelatisObject = GlobalFunctions.getPelatisInfoObject(PelatisID);
                pelatis_plafon = pelatisObject.getEPLAFON();

                // For a new offer, the existing lines are repriced for the new client and the
                // totals refreshed. If no adapter exists yet, an empty one is created so later
                // scans have a list to add to.
                if (neaprosfora) {
                    if (myadapter != null) {
                        for (OrderClass_Item_model item : myadapter.getItems()) {
                            changeItemPrices(item);
                        }
                        update_sunolikiaxia(myadapter.getTelikiAxia());
                        update_temaxia(myadapter.get_sunolikatemaxia());
                        txtkathariaxia.setText(GeneralUtils._2decimalsformat(myadapter.getKathariAxia()) + "€");
                        txtkathmetaekpt.setText(GeneralUtils._2decimalsformat(myadapter.getKathariAxiaMetaEkpt()) + "€");
                        txttelikiaxia.setText(GeneralUtils._2decimalsformat(myadapter.getTelikiAxia()) + "€");
                        txtaxiafpa.setText(GeneralUtils._2decimalsformat(myadapter.getSunolikiAxiaFpa()) + "€");
                        myadapter.notifyDataSetChanged();
                    } else {
                        Order_items = new ArrayList<>();
                        myadapter = new timologisiAdapter(this, R.layout.paralavi_eidwn_list_item, Order_items, false);
                        myadapter.setGenikiEkptosi(genikiEptosi);
                        Orders_listview.setAdapter(myadapter);
                        Orders_listview.setItemsCanFocus(true);
                        myadapter.notifyDataSetChanged();
                        update_sunolikiaxia(myadapter.getTelikiAxia());
                        update_temaxia(myadapter.get_sunolikatemaxia());
                        txtkathariaxia.setText(GeneralUtils._2decimalsformat(myadapter.getKathariAxia()) + "€");
                        txtkathmetaekpt.setText(GeneralUtils._2decimalsformat(myadapter.getKathariAxiaMetaEkpt()) + "€");
                        txttelikiaxia.setText(GeneralUtils._2decimalsformat(myadapter.getTelikiAxia()) + "€");
                        txtaxiafpa.setText(GeneralUtils._2decimalsformat(myadapter.getSunolikiAxiaFpa()) + "€");
                    }
                } else {
                    // Otherwise the lines are cleared, and at access level 2 or more the user is
                    // asked whether to reload the stored lines with the new client's prices.
                    Order_items = new ArrayList<>();
                    //check for selling price of the pricelist for that client
                    if(ProductsClass.accessLevel >= 2) {
                        openAllagesTimwnPelati();
                    }
                }

                // The branches are reloaded for the new client, and the new invoice dialog opens
                // to choose date, series and number.
                populateYpokatastimaSpinner();
                openTimologioDialog();
            }

            if (requestCode == 11) {
                String kwdikos = data.getStringExtra("KwdikosEidous");
                // The result may carry several codes separated by commas. Split with limit -1
                // keeps empty pieces, so "A1,,B2" gives three lookups, one of them for an empty
                // string. A single code is also shown in the search box.
                String[] seperatedkodikos = kwdikos.split(",", -1);

                if (seperatedkodikos.length == 1) {
                    et_search.setText(seperatedkodikos[0]);
                    new get_scanned_item_info(false,false).execute(seperatedkodikos[0]);

                } else {
                    for (int i = 0; i < seperatedkodikos.length; i++) {
                        new get_scanned_item_info(false,false).execute(seperatedkodikos[i]);
                    }
                }
            }


            if (requestCode == 212) {
                String value = data.getStringExtra("result");
                myadapter.r_scanbarcode().modifyEdittext(value);
            }

            // A barcode longer than 15 characters is rejected. Otherwise it is stored on the line
            // at the returned position and, when the database connection tests fine, written to
            // the item record through UpdateEIDOSBARCODE.
            if (requestCode == 33) {
                String barcode = data.getStringExtra("result");
                if (barcode != null) {
                    if(barcode.length() > 15)
                    {
                        Toast.makeText(this, "Το barcode που σκανάρατε δεν είναι έγκυρο", Toast.LENGTH_SHORT).show();
                    } else {
                        String kodikosparastatikou = data.getStringExtra("kwdikosEidous");
                        int positioninlist = data.getIntExtra("position", 0);
                        OrderClass_Item_model item = myadapter.getItem(positioninlist);
                        item.setApbarcd(barcode);
                        myadapter.notifyDataSetChanged();
                        if (ConnectionsClass.TestCurrentConnection()) {
                            new ProductsClass.UpdateEIDOSBARCODE().execute(barcode, kodikosparastatikou);
                        } else {
                            Toast.makeText(this, "Η ενημέρωση δεν μπορεί να γίνει, παρακαλώ ελέγξτε την σύνδεση σας στη βάση.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            // The first recognition result is searched with multisearch true, so partial matches
            // on code, description, barcode and part number are found.
            if (requestCode == SPEECH_RECOGNITION) {//speech to text
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String text = results.get(0);
                if (text != null) {
                    et_search.setText(text.trim());
                    new get_scanned_item_info(false,true).execute(text.trim());
                }
            }

           } else {
            if (neaprosfora && pelatisname == null) {
                finish();
            }
        }
    }


    /**
     * Loads document lines into Order_items on a worker thread, then builds the adapter and totals
     * on the UI thread. doInBackground returns null on success and the exception text on failure.
     * The no-argument form loads KinisiID, the String form first sets KinisiID, and the boolean
     * form marks a reload after a client change.
     */
    public class get_Order_items extends AsyncTask<String, Void, String> {
        private String result;
        private Connection conn;
        private ResultSet set;
        private boolean changeforNewPelatisPrice;

        public get_Order_items() {
        }

        public get_Order_items(String KINNO) {
            KinisiID = KINNO;
        }

        public get_Order_items(boolean changeforNewPelatisPrice)
        {
            this.changeforNewPelatisPrice = changeforNewPelatisPrice;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // A single document load discards the old adapter; concentrated loads started by
            // getConcentratedOrders keep it.
            if (!isMultipleOrders) {
                myadapter = null;
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                StringBuilder order_items = null;
                List<String> queryParams = new ArrayList<>();
                // Concentrated mode adds one placeholder per comma separated id, binds each id
                // trimmed, and sums quantities, delivered and picked amounts per item across all
                // those documents. Example: "12, 15" gives IN (?,?) bound to "12" and "15". Price
                // and discount columns come back as 0 in this mode.
                if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                    StringBuilder placeholders = new StringBuilder();
                    for (String id : KinisiID.split(",")) {
                        if (placeholders.length() > 0) {
                            placeholders.append(",");
                        }
                        placeholders.append("?");
                        queryParams.add(id.trim());
                    }
                    order_items = new StringBuilder("select '' as kinshipto,apoeidh.appartnumber,apoeidh.ap_sales_min_qty ,apoeidh.ap_sales_incr_qty, apoeidh.apmagora ,EFPA.OMADA1 as fpaomada1 , apoeidh.apfpa,apoeidh.apxondriki,apoeidh.apperigrafi as kinonomasia,KINPAR.kineidos,apoeidh.apxondriki,sum(KINPAR.kinposot) as kinposot,0 as kintmonad,0 as kinekptosi,0 as kinekptosi2,0 as parid,0 as kinposo ,sum(KINPAR.kinektel) as kinektel, sum(KINPAR.kinpick) as kinpick,KINPAR.kinffpa,apoeidh.apthesi,apoeidh.apapothema ,apoeidh.apdesm,apoeidh.apbarcd,apoeidh.APSNORLOT,MONMETRISIS.MONADA,apoeidh.apid,apoeidh.apminpos,apoeidh.apminkerdos from KINPARMAST INNER JOIN KINPAR ON KINPAR.KINIDMASTER = KINPARMAST.KINID inner join APOEIDH on kinpar.kineidos = APOEIDH.apkodikos left join MONMETRISIS on APOEIDH.APMONADA = MONMETRISIS.AA inner join EFPA on APOEIDH.APFPA = EFPA.AA  where KINPARMAST.KINID in  (" + placeholders + ") group by apoeidh.appartnumber,apoeidh.ap_sales_min_qty ,apoeidh.ap_sales_incr_qty, apoeidh.apmagora ,EFPA.OMADA1, apoeidh.apfpa,apoeidh.apxondriki,apoeidh.apperigrafi,KINPAR.kineidos,apoeidh.apxondriki,KINPAR.kinffpa,apoeidh.apthesi,apoeidh.apapothema ,apoeidh.apdesm,apoeidh.apbarcd,apoeidh.APSNORLOT,MONMETRISIS.MONADA,apoeidh.apid,apoeidh.apminpos,apoeidh.apminkerdos");

                } else {
                    // Single document: lines come from KINTRANS joined to their master row, with
                    // the master's general discount repeated on each row. They are sorted by
                    // location and then by KTXIL.
                    order_items = new StringBuilder("select  apoeidh.appartnumber,apoeidh.ap_sales_min_qty ," +
                            "apoeidh.ap_sales_incr_qty, apoeidh.apmagora ,EFPA.OMADA1 as fpaomada1  ,apoeidh.apfpa,kintrans.kttmonad as kintmonad,KINTRANS.kteidosperig as kinonomasia,kintrans.kteidos as kineidos" +
                            ",kintrans.ktposo as kinposo,kintrans.ktposotht as kinposot,0 as kinektel," +
                            "  0 as kinpick,kintrans.ktffpa as kinffpa,apoeidh.apthesi,apoeidh.apapothema,apoeidh.apdesm,apoeidh.apbarcd,apoeidh.APSNORLOT,MONMETRISIS.MONADA,kintrans.ktekptwsh as kinekptosi ,kintrans.ktekptwsh2 kinekptosi2, kinmast.KMEKPTOSI as GenikiEkptosi,apoeidh.apid," +
                            "kinmast.kmshipto as kinshipto,apoeidh.apminpos,apoeidh.apminkerdos,0 as PARID \n" +
                            " from KINMAST INNER JOIN KINTRANS ON KINMAST.KMID = KINTRANS.IDMAST inner join APOEIDH on kintrans.kteidos = APOEIDH.apkodikos left join MONMETRISIS on APOEIDH.APMONADA = MONMETRISIS.AA inner join EFPA on APOEIDH.APFPA = EFPA.AA  where KINMAST.KMID=?");
                    queryParams.add(KinisiID);

                    order_items.append(" order by apthesi,kintrans.KTXIL");
                }

                conn = ConnectionsClass.startConnection();
                PreparedStatement statement = conn.prepareStatement(order_items.toString());
                for (int i = 0; i < queryParams.size(); i++) {
                    statement.setString(i + 1, queryParams.get(i));
                }
                set = statement.executeQuery();

                while (set.next()) {
                    // Every row overwrites the shipping address, so the last row's value remains.
                    // In concentrated mode the value is an empty string.
                    dieuthunsi = set.getString("kinshipto");
                    OrderClass_Item_model newitem = new OrderClass_Item_model(set.getString("kineidos"), set.getString("kinonomasia"),
                            set.getDouble("kinposo"), set.getDouble("kinposot"), set.getDouble("kinektel"), set.getDouble("kinpick"),
                            set.getDouble("kinffpa"), set.getString("apthesi"), set.getDouble("kintmonad"), set.getDouble("apapothema"),
                            set.getDouble("apdesm"), set.getString("apbarcd"), set.getInt("APSNORLOT"), set.getString("MONADA"),
                            set.getDouble("kinekptosi"), set.getDouble("kinekptosi2"), set.getInt("apid"), set.getDouble("apminpos"), set.getDouble("apminkerdos"),set.getDouble("apmagora")
                            , set.getDouble("fpaomada1"), set.getDouble("ap_sales_min_qty"), set.getDouble("ap_sales_incr_qty"),set.getInt("PARID"),set.getString("appartnumber"));

                    Order_items.add(newitem);
                    if (!getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                        // Outside concentrated mode every row repeats the master's KMEKPTOSI, so
                        // the general discount ends up as that value.
                        genikiEptosi = set.getDouble("GenikiEkptosi");
                    }
                }
                set.close();
                conn.close();
            } catch (Exception e) {
                result = e.toString();
            }
            return result;
        }

        /**
         * Builds the adapter for the loaded lines and fills the totals. Concentrated mode uses the
         * picking layout with alerts off and leaves prices as loaded. Otherwise the layout follows
         * the mode, and with a client each line's display price is derived from its stored unit
         * price according to the client's category.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                myadapter = new timologisiAdapter(formaTimologisis.this, R.layout.forma_paraggelies_prosofores_item, Order_items, true);
                myadapter.setShouldalert(false);

                editgenikiekptosi.setText(GeneralUtils._2decimalsformat(genikiEptosi));

                Orders_listview.setAdapter(myadapter);
                Orders_listview.setItemsCanFocus(true);
                finished_task = true;
                myadapter.notifyDataSetChanged();
                update_temaxia(myadapter.get_sunolikatemaxia());
                txtkathariaxia.setText(GeneralUtils._2decimalsformat(myadapter.getKathariAxia()) + "€");
                update_sunolikiaxia(myadapter.getTelikiAxia());
                txtkathmetaekpt.setText(GeneralUtils._2decimalsformat(myadapter.getKathariAxiaMetaEkpt()) + "€");
                txtaxiafpa.setText(GeneralUtils._2decimalsformat(myadapter.getSunolikiAxiaFpa()));
                editsxolia.setText(String.valueOf(sxolia));

                if (GlobalFunctions.ISSUNMI() && Layoutparameter.equals("picking")) {
                    et_hidden.requestFocus();
                }
            } else {
                if (Layoutparameter.equals("picking")) {
                    myadapter = new timologisiAdapter(formaTimologisis.this, R.layout.forma_paraggelies_prosofores_item, Order_items, true);
                } else {
                    myadapter = new timologisiAdapter(formaTimologisis.this, R.layout.paralavi_eidwn_list_item, Order_items, false);
                }

                if (myadapter != null && getIntent().getBooleanExtra("isCopied", false)) {
                    myadapter.setShouldalert(false);
                }


                if (pelatisObject != null) {
                    if (pelatisObject.getEKATHGORIA() == 1) {
                        myadapter.adapterHasFPA(true);
                    } else {
                        myadapter.adapterHasFPA(false);
                    }

                    for (OrderClass_Item_model item : Order_items) {
                        // Category 1 clients see prices with VAT: unit 10 with VAT 24 becomes
                        // 12.4, and the net price stays 10. Other categories see the net unit
                        // price in both fields.
                        if (pelatisObject.getEKATHGORIA() == 1) {
                            item.setTimi(item.getTmonad() + ((item.getTmonad() * (item.getFpa() / 100))));
                            item.setTimiXorisFPA(item.getTmonad());

                        } else {
                            item.setTimiXorisFPA(item.getTmonad());
                            item.setTimi(item.getTmonad());
                        }
                    }

                    // Only the reload that follows a client change takes the new client's general
                    // discount. Ordinary loads keep the stored one.
                    if(changeforNewPelatisPrice)
                    {
                        genikiEptosi = pelatisObject.getEEKPTOSI();
                    }
                }

                myadapter.setGenikiEkptosi(genikiEptosi);
                editgenikiekptosi.setText(GeneralUtils._2decimalsformat(genikiEptosi));

                Orders_listview.setAdapter(myadapter);
                Orders_listview.setItemsCanFocus(true);
                finished_task = true;
                myadapter.notifyDataSetChanged();
                update_temaxia(myadapter.get_sunolikatemaxia());
                txtkathariaxia.setText(GeneralUtils._2decimalsformat(myadapter.getKathariAxia()) + "€");
                update_sunolikiaxia(myadapter.getTelikiAxia());
                txtkathmetaekpt.setText(GeneralUtils._2decimalsformat(myadapter.getKathariAxiaMetaEkpt()) + "€");
                txtaxiafpa.setText(GeneralUtils._2decimalsformat(myadapter.getSunolikiAxiaFpa()));
                editsxolia.setText(String.valueOf(sxolia));
            }
        }
    }
    /**
     * Loads and merges the lines of several documents. KINNO here is the id list, which replaces
     * KinisiID, and isMultipleOrders keeps the current adapter through onPreExecute.
     */
    public void getConcentratedOrders(String KINNO) {
        isMultipleOrders = true;
        new get_Order_items(KINNO).execute();
    }

    /**
     * Sets up the two-column side item grid, which has two tabs. txtagapimena loads the items
     * listed in protasiseshop, and txtistoriko loads the client's purchase history. A tab switch
     * cancels the running load and the side adapter's tasks before starting a new one, so an older
     * load cannot replace the new list. The first tab is highlighted and loaded at start.
     */
    public void populateSideList() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        txtagapimena = (TextView) findViewById(R.id.txtagapimena);
        txtistoriko = (TextView) findViewById(R.id.txtistoriko);

        txtagapimena.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtagapimena.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                txtagapimena.setTextColor(getResources().getColor(R.color.white));
                txtistoriko.setBackgroundColor(getResources().getColor(R.color.grey_10));
                txtistoriko.setTextColor(getResources().getColor(R.color.green_300));
                if (mysideItemtask != null) {
                    mysideItemtask.cancel(true);

                    if (sideadapter != null) {
                        sideadapter.cancelRunningTasks();
                    }
                }
                mysideItemtask = new getApothikiList();
                mysideItemtask.execute();
            }
        });
        txtistoriko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txtistoriko.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                txtistoriko.setTextColor(getResources().getColor(R.color.white));

                txtagapimena.setBackgroundColor(getResources().getColor(R.color.grey_10));
                txtagapimena.setTextColor(getResources().getColor(R.color.green_300));

                if (mysideItemtask != null) {
                    mysideItemtask.cancel(true);
                    if (sideadapter != null) {
                        sideadapter.cancelRunningTasks();
                    }
                }

                mysideItemtask = new getApothikiList(true);
                mysideItemtask.execute();

            }
        });


        txtagapimena.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        txtagapimena.setTextColor(getResources().getColor(R.color.white));
        txtistoriko.setBackgroundColor(getResources().getColor(R.color.grey_10));

        new getApothikiList().execute();
    }

    /**
     * Runs an exact lookup for value with surrounding spaces removed, the same as after a scan.
     */
    public void searchItem(String value) {
        new get_scanned_item_info(false,false).execute(value.trim());
    }

    /**
     * tropoiPlirwmismap maps payment way id to name. tropoiIds lists its keys in spinner order,
     * and tropoiAdapter shows the names in that same order.
     */
    private LinkedHashMap<Integer, String> tropoiPlirwmismap;
    private ArrayAdapter<String> tropoiAdapter,ypokatastimataadapter,apothikesadapter;
    private List<Integer> tropoiIds;

    /**
     * Fills the payment way spinner from ProductsClass.getTropoiPlirwmis and preselects the first
     * entry whose name equals tropospliromis. Any exception skips the rest without a message,
     * leaving the spinner and tropoiIds as they were.
     */
    public void populateTropoiPlirwmis() {
        try {
            tropoiPlirwmismap = ProductsClass.getTropoiPlirwmis();
            tropoiIds = new ArrayList<>(tropoiPlirwmismap.keySet());
            tropoiAdapter = new ArrayAdapter<String>(this, R.layout.spinnerrowcustom, new ArrayList<String>(tropoiPlirwmismap.values()));
            tropoiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tropospliromiscombobox.setAdapter(tropoiAdapter);

            if (!tropospliromis.isEmpty()) {
                for (int x = 0; x < tropoiIds.size(); x++) {
                    if (tropoiPlirwmismap.get(tropoiIds.get(x)).equals(tropospliromis)) {
                        tropospliromiscombobox.setSelection(x);
                        break;
                    }
                }
            }

            tropospliromiscombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps both the id and the name in step with the selection. The name feeds
                    // the title dialog and the saved state.
                    current_TroposPlirwmisID = tropoiIds.get(parent.getSelectedItemPosition());
                    tropospliromis = tropoiPlirwmismap.get(current_TroposPlirwmisID);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Hides the soft keyboard only when some view has focus. It uses the decor view's window
     * token, so it works whichever view holds focus.
     */
    public void hidekeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void scrollListTo(int position) {
        Orders_listview.smoothScrollToPosition(position);
    }

    public void update_temaxia(double num) {
        txttemaxia.setText(String.valueOf(num));
    }

    /**
     * Stores the final value in current_axia, which the title dialog shows, and writes it with two
     * decimals to both the bar and the bottom sheet.
     */
    public void update_sunolikiaxia(double num) {
        current_axia = num;
        axiatxt.setText(GeneralUtils._2decimalsformat(current_axia) + "€");
        txttelikiaxia.setText(GeneralUtils._2decimalsformat(current_axia) + "€");
    }

    public void update_axiaFPA(double num) {
        txtaxiafpa.setText(GeneralUtils._2decimalsformat(num) + "€");
    }

    public void update_kathariaxia(double num) {
        txtkathariaxia.setText(GeneralUtils._2decimalsformat(num) + "€");
    }

    public void update_kathariaxiametaekpt(double num) {
        txtkathmetaekpt.setText(GeneralUtils._2decimalsformat(num) + "€");
    }


    /**
     * Computes newItem's unit price and line total for the current client; pelatisObject and
     * myadapter must be set. The item's own discount APEKPTOSIEIDOUS first fills an empty discount
     * slot. The client's category picks the price, and its VAT flag picks VAT group 2 over group
     * 1. The total is quantity times price with the two discounts applied one after the other, and
     * the discount countdown is reset to 2 at the end.
     */
    void calculatePrices(OrderClass_Item_model newItem) {

        double AxiaXwristhFPA = 0D;
        // Example: discounts 10 and 0 with item discount 5 become 10 and 5. Discounts 0 and 0 with
        // item discount 5 become 5 and 0, because the first test needs discount 1 above zero.
        if(newItem.getEktpel() > 0 && newItem.getEktpel2() == 0 && newItem.getAPEKPTOSIEIDOUS() > 0) {
            newItem.setEktpel2(newItem.getAPEKPTOSIEIDOUS());
        }

        if(newItem.getEktpel() == 0 && newItem.getAPEKPTOSIEIDOUS() > 0)
        {
            newItem.setEktpel(newItem.getAPEKPTOSIEIDOUS());
        }

        int pelatisppoliseis = pelatisObject.getEKATHGORIA();
        int pelatisppoliseisfpa = pelatisObject.getEFPA();

        // Category 1 starts from the retail price including VAT, and the net price strips VAT
        // group 1: retail 124 with group 1 at 24 gives 100. With the client's VAT flag at 1, the
        // price re-adds VAT group 2, so group 2 at 17 gives 117. Otherwise the retail price of 124
        // is used as it is.
        if (pelatisppoliseis == 1) {//<με ΦΠΑ
            myadapter.adapterHasFPA(true);
            if (pelatisppoliseisfpa == 1) {
                newItem.setFpa(newItem.getFpaomada2());
                AxiaXwristhFPA = (newItem.getAPLIANIKI() / ((100 + newItem.getFpaomada1()) / 100));
                newItem.setTimiXorisFPA(AxiaXwristhFPA);
                AxiaXwristhFPA = AxiaXwristhFPA * ((100 + newItem.getFpaomada2()) / 100);
                //Axia sindiasmoy me fpa gia methodo  <με ΦΠΑ
            } else {
                newItem.setTimiXorisFPA(newItem.getAPLIANIKI() / ((100 + newItem.getFpaomada1()) / 100));
                newItem.setFpa(newItem.getFpaomada1());
                AxiaXwristhFPA = newItem.getAPLIANIKI();
            }

        } else { //<χωρίς ΦΠΑ
            myadapter.adapterHasFPA(false);
            if (pelatisppoliseisfpa == 1) {
                newItem.setFpa(newItem.getFpaomada2());
            } else {
                newItem.setFpa(newItem.getFpaomada1());
            }

            // Other categories use wholesale prices. Categories 2 to 5 take apxondriki1 to
            // apxondriki4 and fall back to APXONDRIKI when that tier is 0; any other value uses
            // APXONDRIKI.
            switch (pelatisppoliseis) {
                case 1:
                    AxiaXwristhFPA = newItem.getAPXONDRIKI();
                    break;
                case 0:
                    AxiaXwristhFPA = newItem.getAPXONDRIKI();
                    break;
                case 2:
                    AxiaXwristhFPA = newItem.getApxondriki1();
                    if (AxiaXwristhFPA == 0) {
                        AxiaXwristhFPA = newItem.getAPXONDRIKI();
                    }
                    break;
                case 3:
                    AxiaXwristhFPA = newItem.getApxondriki2();
                    if (AxiaXwristhFPA == 0) {
                        AxiaXwristhFPA = newItem.getAPXONDRIKI();
                    }
                    break;
                case 4:
                    AxiaXwristhFPA = newItem.getApxondriki3();
                    if (AxiaXwristhFPA == 0) {
                        AxiaXwristhFPA = newItem.getAPXONDRIKI();
                    }
                    break;
                case 5:
                    AxiaXwristhFPA = newItem.getApxondriki4();
                    if (AxiaXwristhFPA == 0) {
                        AxiaXwristhFPA = newItem.getAPXONDRIKI();
                    }
                    break;
                default:
                    AxiaXwristhFPA = newItem.getAPXONDRIKI();
            }
            newItem.setTimiXorisFPA(AxiaXwristhFPA);
        }


        newItem.setTimi(AxiaXwristhFPA);
        // Discounts compound: quantity 2 at 124 is 248, 10% off gives 223.2, and a further 5% off
        // gives 212.04.
        double price = (newItem.getKinposo() * (AxiaXwristhFPA));
        price = price - ((newItem.getEktpel() * price) / 100);
        price = price - ((newItem.getEktpel2() * price) / 100);
        newItem.setSunolo(price);
        taskstoComplete = 2;
    }

    /**
     * Checks that each line's picked quantity equals its ordered quantity. The first mismatch
     * opens the warning dialog and returns false. When all lines match, it asks whether to change
     * the status to invoicing and returns true right away, before the user answers. Both answers
     * continue to openParaggeliaInfoDialog and differ only in the flag passed.
     */
    public boolean check_picking_sunola(List<OrderClass_Item_model> List) {
        for (OrderClass_Item_model item : List) {
            if (item.getKinpick() != item.getKinposot()) {
                openPickingSunolaDialog(item);
                return false;
            }
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Αλλαγή Status");
        alertDialog.setMessage("Θέλετε να γίνει αλλαγή σε 'προς τιμολόγηση';");
        alertDialog.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openParaggeliaInfoDialog(true);
            }
        });
        alertDialog.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openParaggeliaInfoDialog(false);
            }
        });
        alertDialog.show();
        return true;
    }

    /**
     * Warning for a picking mismatch. Yes continues to save; no scrolls the list to the line that
     * did not match.
     */
    public void openPickingSunolaDialog(final OrderClass_Item_model item) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Προσοχή!");
        alertDialog.setMessage("Το σύνολο των επιλεγμένων ειδών δεν συμφωνεί με την ποσότητα του, Θέλετε να συνεχίσετε;");
        alertDialog.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openParaggeliaInfoDialog(false);
            }
        });
        alertDialog.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Orders_listview.smoothScrollToPosition(myadapter.getPosition(item));
            }
        });
        alertDialog.create().show();
    }

    /**
     * Permission request code for the camera. It shares the value 1 with the scan activity
     * request, but the two do not meet, because permission results and activity results arrive
     * through different callbacks.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Shows a long snackbar saying the item was not found. Its OK action only dismisses it.
     */
    private void snackBarWithAction() {
        final Snackbar snackbar = Snackbar.make(parent_view, "Το είδος αυτό δεν βρέθηκε!", Snackbar.LENGTH_LONG)
                .setAction("ΟΚ", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

        snackbar.show();
    }

    /**
     * Touch listener for the title bar. A confirmed single tap or a downward fling opens the
     * document info dialog.
     */
    class OnSwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureListener());
        }

        public void onSwipeDown() {
            setUpTitleDialog();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            private static final int SWIPE_DISTANCE_THRESHOLD = 20;
            private static final int SWIPE_VELOCITY_THRESHOLD = 20;


            /**
             * Returning true from onDown is what lets the detector go on to report taps and flings
             * for the gesture.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                setUpTitleDialog();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // A fling counts when vertical travel exceeds horizontal travel and 20 px, and
                // horizontal speed exceeds 20 px per second. Only a downward move, with positive
                // distanceY, opens the dialog. Example: a drag from y 100 to y 160 while x moves
                // 10 qualifies if velocityX passes the threshold.
                if (Math.abs(distanceY) > Math.abs(distanceX) && Math.abs(distanceY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceY > 0) {
                        onSwipeDown();
                    }
                }
                // Returning false leaves the fling unconsumed.
                return false;

            }
        }
    }



    /**
     * onCreate locks the drawer closed. Any item that is selected closes it and shows a notice
     * that these functions are not supported in sales yet.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
       int id = item.getItemId();

       drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
       drawer.closeDrawer(GravityCompat.START);

        Toast.makeText(this, "Οι λειτουργίες αυτές δεν υποστηρίζονται ακόμη στις Πωλήσεις.", Toast.LENGTH_LONG).show();
       return true;
    }


    /**
     * The camera permission result is only reported with a toast. For the call permission only a
     * grant is reported, and the call is not retried, so the user taps the number again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Άδεια κάμερας ενεργή!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Απουσία Δικαιωμάτων Κάμερας", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Η άδεια πραγματοποίησης κλήσεων ενεργοποιήθηκε!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends item codes and quantities to the printtests activity for a concentrated print. Codes
     * are map keys, so a repeated code keeps the quantity of its last line.
     */
    void SendSugkentrwtikiEktypwsi()
    {
        HashMap<String, Double> items = new HashMap<>();

        for (OrderClass_Item_model item : Order_items) {
            items.put(item.getKineidos(), item.getKinposot());
        }

        startActivity(new Intent(this, printtests.class).putExtra("Items", items).putExtra("BLUETOOTHPRINT_SUGKENTRWITIKI", true));
    }

    /**
     * Wires the bottom sheet of totals and the action button. In concentrated mode the button
     * becomes a print action and the drag card is hidden. Otherwise the button collapses the sheet
     * and saves, going through the picking check in picking mode. It also looks up the total text
     * views that the update methods and get_Order_items write to, so it must run before any of
     * them.
     */
    public void setUpBottomSwipe() {
        FloatingActionButton fabbar = (FloatingActionButton) findViewById(R.id.fab_directions);
        if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
            fabbar.setImageResource(R.drawable.ic_a4networkprint);
        }



        fabbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                    SendSugkentrwtikiEktypwsi();
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    if (Layoutparameter.equals("picking")) {
                        check_picking_sunola(myadapter.getItems());
                    } else {
                        openParaggeliaInfoDialog(false);
                    }
                }
            }
        });

        // In picking mode the save button is relabeled as a quantity update.
        if (Layoutparameter.equals("picking")) {
            apothikeusi_btn.setText("Ενημέρωση Ποσότητας");
        }

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_paraggelia_bottom);
        LinearLayout llBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        CardView cardunderdrag = findViewById(R.id.cardunderdrag);
        if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
            cardunderdrag.setVisibility(View.GONE);
        }
        llBottomSheet.startAnimation(animation);
        fabbar.startAnimation(animation);
        fab_scan.startAnimation(animation);
        txttemaxia = llBottomSheet.findViewById(R.id.txttemaxia);

        axiatxt = llBottomSheet.findViewById(R.id.axiatxt);
        apothikeusi_btn = llBottomSheet.findViewById(R.id.apothikeusi_btn);
        apothikeusi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Layoutparameter.equals("picking")) {
                    check_picking_sunola(myadapter.getItems());
                } else {
                    openParaggeliaInfoDialog(false);
                }
            }
        });

        lowerLayout = (LinearLayout) findViewById(R.id.LowerLayout);
        scanbtnlowerbtn = (ImageView) findViewById(R.id.scanbtnlower);

        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);

        txtkathariaxia = (TextView) llBottomSheet.findViewById(R.id.txtkathariaxia);

        txtkathmetaekpt = (TextView) llBottomSheet.findViewById(R.id.txtkathmetaekpt);
        txttelikiaxia = (TextView) llBottomSheet.findViewById(R.id.txttelikiaxia);
        editsxolia = (EditText) llBottomSheet.findViewById(R.id.editsxolia);
        editgenikiekptosi = (EditText) llBottomSheet.findViewById(R.id.editgenikiekptosi);
        // The general discount field cannot be edited in picking mode.
        if (Layoutparameter.equals("picking")) {
            editgenikiekptosi.setEnabled(false);
        }

        // Enter in the general discount field parses the text with a comma accepted as the decimal
        // point, so "5,5" becomes 5.5. It then reapplies the discount to the adapter and refreshes
        // every total, and text that does not parse is cleared. Returning false lets the key event
        // go on to the field.
        editgenikiekptosi.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    try {
                        genikiEptosi = Double.parseDouble(editgenikiekptosi.getText().toString().replace(",", "."));
                        myadapter.setGenikiEkptosi(genikiEptosi);
                        myadapter.notifyDataSetChanged();
                        update_sunolikiaxia(myadapter.getTelikiAxia());
                        txtkathariaxia.setText(GeneralUtils._2decimalsformat(myadapter.getKathariAxia()) + "€");
                        txtkathmetaekpt.setText(GeneralUtils._2decimalsformat(myadapter.getKathariAxiaMetaEkpt()) + "€");
                        txttelikiaxia.setText(GeneralUtils._2decimalsformat(myadapter.getTelikiAxia()) + "€");
                        txtaxiafpa.setText(GeneralUtils._2decimalsformat(myadapter.getSunolikiAxiaFpa()) + "€");
                        hidekeyboard();
                    } catch (Exception ex) {
                        editgenikiekptosi.getText().clear();
                        hidekeyboard();
                    }
                    return false;
                }

                return false;
            }
        });


        txtaxiafpa = (TextView) llBottomSheet.findViewById(R.id.txtaxiafpa);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);


        // set callback for changes
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // States 3 and 4 are the library's EXPANDED and COLLAPSED. Expanded disables the list
            // and its adapter and fades the two buttons out over 180 ms. Collapsed enables them
            // again and fades the buttons back in.
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                if (i == 3) {
                    if (myadapter != null) {
                        Orders_listview.clearFocus();
                        Orders_listview.setEnabled(false);
                        Orders_listview.setItemsCanFocus(true);
                        myadapter.setEnabled(false);
                        myadapter.notifyDataSetChanged();
                    }
                    llBottomSheet.clearAnimation();
                    fabbar.clearAnimation();
                    fab_scan.clearAnimation();
                    fabbar.animate().alpha(0).setDuration(180);
                    fab_scan.animate().alpha(0).setDuration(180);

                }

                if (i == 4) {
                    if (myadapter != null) {
                        Orders_listview.setEnabled(true);
                        Orders_listview.setItemsCanFocus(true);
                        myadapter.setEnabled(true);
                        myadapter.notifyDataSetChanged();
                    }
                    fabbar.animate().alpha(1).setDuration(180);
                    fab_scan.animate().alpha(1).setDuration(180);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
            }
        });

        //scrollview fix for slide bar
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Touches inside the sheet's scroll view tell the parent not to intercept, so
            // scrolling the content does not drag the sheet. The landscape and portrait layouts
            // use different scroll view ids.
            findViewById(R.id.scrolllandscapebottomswipe)
                    .setOnTouchListener(new View.OnTouchListener() {

                        // Setting on Touch Listener for handling the touch inside ScrollView
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Disallow the touch request for parent scroll on touch of child view
                            findViewById(R.id.scrolllandscapebottomswipe)
                                    .getParent()
                                    .requestDisallowInterceptTouchEvent(true);
                            return false;

                        }
                    });
        } else {

            findViewById(R.id.scrollviewverticaldrawup)
                    .setOnTouchListener(new View.OnTouchListener() {

                        public boolean onTouch(View v, MotionEvent event) {
                            // Disallow the touch request for parent scroll on touch of child view
                            findViewById(R.id.scrollviewverticaldrawup)
                                    .getParent()
                                    .requestDisallowInterceptTouchEvent(true);
                            return false;

                        }
                    });

        }

    }

    /**
     * Saves what onCreate needs to rebuild without a query: the lines, finished_task, number,
     * status, discount, comments and payment way. Client fields are written only when present, so
     * onCreate reads 0 or null for them otherwise.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        bundle.putString("sxolia", sxolia);
        bundle.putString("status_name",status_name);
        bundle.putDouble("genikiEptosi", genikiEptosi);
        bundle.putString("KINNO",KINNO);
        bundle.putInt("KINSTATUS", Kinstatus);
        bundle.putParcelableArrayList("Order_items", Order_items);
        bundle.putBoolean("finished_task", finished_task);
        bundle.putInt("current_TroposPlirwmisID", current_TroposPlirwmisID);
        bundle.putString("tropospliromis", tropospliromis);


        if (pelatisObject != null) {
            bundle.putInt("EEAA", pelatisObject.getEEAA());
        }

        if (pelatisname != null) {
            bundle.putString("PelatisName", pelatisname);
        }

        if (PelatisID != 0) {
            bundle.putInt("PelatisID", PelatisID);
        }

        if (ListID != null) {
            bundle.putString("ListID", ListID);
        }

        super.onSaveInstanceState(bundle);
    }

    /**
     * Stops the adapter's background work and hides the progress bar that the title dialog shows
     * while ClientInfo opens.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (myadapter != null) {
            myadapter.cancelRunningTasks();
        }
        if (progress_bar != null) {
            progress_bar.setVisibility(View.GONE);
        }
    }


    /**
     * Finds the title bar and gives both the bar and its text the swipe listener; a click on the
     * text also opens the info dialog. It must run before onCreate writes the title text.
     */
    public void setbar() {

        barlayout = (LinearLayout) findViewById(R.id.barlayout);
        barlayout.setOnTouchListener(new OnSwipeTouchListener(formaTimologisis.this));

        bartxt = (TextView) findViewById(R.id.bartxt);
        bartxt.setText(pelatisname);

        bartxt.setOnTouchListener(new OnSwipeTouchListener(formaTimologisis.this));
        bartxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpTitleDialog();

            }
        });

    }

    /**
     * Shows a read-only summary of the document: type, number, date, client, address, line count,
     * total units, final value, payment way, series, comments and phone cards. It reads
     * pelatisObject's phone fields, so a client must be set.
     */
    public void setUpTitleDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_paraggeliaprosforainfo);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
        TextView txttupos = dialog.findViewById(R.id.txttupos);
        TextView txtnoumero = dialog.findViewById(R.id.txtnoumero);
        TextView txtimerominia = dialog.findViewById(R.id.txtimerominia);
        TextView txtpelatis = dialog.findViewById(R.id.txtpelatis);
        TextView txtdieuthinsi = dialog.findViewById(R.id.txtdieuthinsi);
        TextView txtsposot = dialog.findViewById(R.id.txtsposot);
        TextView txtstem = dialog.findViewById(R.id.txtstem);
        TextView txtaxiafpa = dialog.findViewById(R.id.txtaxiafpa);
        TextView txttroposplirwmis = dialog.findViewById(R.id.txttroposplirwmis);
        TextView txttupwthikeapo = dialog.findViewById(R.id.txttupwthikeapo);
        TextView seiratxt = dialog.findViewById(R.id.seiratxt);
        TextView txtnumber = dialog.findViewById(R.id.txtnumber);
        TextView txtmobilenumber = dialog.findViewById(R.id.txtmobilenumber);
        TextView editeddateTxt = dialog.findViewById(R.id.editeddate);
        TextView txtsxolia = dialog.findViewById(R.id.txtsxolia);
        progress_bar = dialog.findViewById(R.id.progress_bar);


        // Lets long comments scroll inside their text view.
        txtsxolia.setMovementMethod(new ScrollingMovementMethod());

        Button bt_exit = dialog.findViewById(R.id.bt_exit);
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txttupos.setText(status_name);
        txtnoumero.setText(KINNO);
        txtpelatis.setText(pelatisname);

        txtpelatis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar stays visible until onStop hides it when ClientInfo takes over.
                // The client is looked up again by EEAA to get the key that is passed on.
                progress_bar.setVisibility(View.VISIBLE);
                startActivity(new Intent(getApplicationContext(), ClientInfo.class).putExtra("EEAA", GlobalFunctions.getPelatisInfoObject(EEAA).getEEAA()));
            }
        });

        // A document without a date shows today's date as dd/MM/yyyy.
        if (order_date.isEmpty()) {
            String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            txtimerominia.setText(date);
        } else {
            txtimerominia.setText(order_date);
        }

        txtdieuthinsi.setText(dieuthunsi);

        if (myadapter != null) {
            txtsposot.setText(GeneralUtils._2decimalsformat(myadapter.getCount()));
        } else {
            txtsposot.setText(GeneralUtils._2decimalsformat(0));
        }

        if (myadapter != null) {
            txtstem.setText(GeneralUtils._2decimalsformat(myadapter.get_sunolikatemaxia()));
        } else {
            txtstem.setText(GeneralUtils._2decimalsformat(0));
        }
        txtaxiafpa.setText(GeneralUtils._2decimalsformat(current_axia) + "€");
        txttroposplirwmis.setText(tropospliromis);
        txttupwthikeapo.setText(edittedbyuser);

        // The series row is shown only when a series is set.
        if (!seira.isEmpty()) {
            seiratxt.setVisibility(View.VISIBLE);
            seiratxt.setText(String.valueOf(seira));
        }


        CardView cardview = (CardView) dialog.findViewById(R.id.cardphone);
        CardView cardmobile = (CardView) dialog.findViewById(R.id.cardmobile);

        editeddateTxt.setText(String.valueOf(editeddate));
        txtsxolia.setText(String.valueOf(sxolia));

        // Phone card widths use layout weights. The default weight is 3, it drops to 2 when a
        // landline exists, and when a mobile also exists both cards get that weight minus 1.
        // Example: landline and mobile give each card weight 1, and a mobile alone gets weight 2.
        LinearLayout.LayoutParams combine = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3f);

        if (pelatisObject.getETHL1() != null) {
            if (!pelatisObject.getETHL1().isEmpty()) {
                combine = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
                cardview.setVisibility(View.VISIBLE);
                cardview.setLayoutParams(combine);
                txtnumber.setText(pelatisObject.getETHL1());

                txtnumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissions_call(pelatisObject.getETHL1());
                    }
                });
            }
        }

        if (pelatisObject.getEKINHTO() != null) {
            if (!pelatisObject.getEKINHTO().isEmpty()) {
                LinearLayout.LayoutParams combine2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, combine.weight - 1);

                cardmobile.setLayoutParams(combine2);

                ((ViewGroup.MarginLayoutParams) cardmobile.getLayoutParams()).setMargins(10, 0, 0, 0);
                cardmobile.setVisibility(View.VISIBLE);
                if (pelatisObject.getETHL1() != null && !pelatisObject.getETHL1().isEmpty()) {
                    cardview.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, combine.weight - 1));
                }
                txtmobilenumber.setText(pelatisObject.getEKINHTO());
                txtmobilenumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissions_call(pelatisObject.getEKINHTO());
                    }
                });
            }
        }
    }

    /**
     * Places the call directly with ACTION_CALL, which needs the CALL_PHONE permission. The number
     * is trimmed and URI-encoded first.
     */
    public void callphone(String phone) {
        Intent phoneIntent =  new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" +  Uri.encode(phone.trim())));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(phoneIntent);
    }
    /**
     * Permission request code for CALL_PHONE, matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 210;
    /**
     * Calls a client number. When GlobalFunctions.actionPhone is set, the user chooses between a
     * switchboard call, queued by PreparePCprintJobs with actionPhone as an integer, and the phone
     * dialer with +30 in front. Otherwise it requests CALL_PHONE if it is missing, or calls at
     * once. Any exception, such as an actionPhone that is not a number, is swallowed.
     */
    public void permissions_call(final String phone)
    {
        try
        {
            if (!GlobalFunctions.actionPhone.isEmpty()) {
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
                alertDialog.setTitle("Κλήση");
                alertDialog.setMessage("Θέλετε να γίνει η κλήση μέσω τηλεφωνικού κέντρου;");
                alertDialog.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new ProductsClass.PreparePCprintJobs("call", phone, Integer.parseInt(GlobalFunctions.actionPhone)).execute();
                    }
                });
                alertDialog.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only opens the dialer with the number filled in, so it needs
                        // no permission.
                        intent.setData(Uri.parse("tel:+30" + phone));
                        startActivity(intent);
                    }
                });
                alertDialog.show();

            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {

                    try {
                        callphone(phone);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Starts speech recognition in Greek ("el") with the free-form language model and 4 s silence
     * settings. The result returns with SPEECH_RECOGNITION, and a device without a recognizer gets
     * a toast.
     */
    public void startVoiceSearch()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "el");
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 4000);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);
        try {
            startActivityForResult(intent, SPEECH_RECOGNITION);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, "Η συσκευή σας δεν υποστηρίζει αυτή την δυνατότητα.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the new invoice dialog for the current client. Its callback map supplies the date,
     * movement id, series and counter that later fill the invoice header; the counter becomes
     * KINNO and the title bar is updated. The casts expect an Integer for the two numeric keys and
     * a String for the others.
     */
    public void openTimologioDialog() {
        DialogNewTimologio newTimologio = new DialogNewTimologio(this, pelatisObject.getEEAA(), pelatisObject.getEEPWNYMIA());
        newTimologio.show();
        newTimologio.setResponseInterface(new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                 HashMap<String,Object> mymap = (HashMap<String, Object>) output;
                 order_date = (String)mymap.get("TimologioDate");
                 TimologioKinisiID = (int)mymap.get("TimologioKinisiID");
                seira = (String)mymap.get("TimologioSeira");
                athroistis = (int)mymap.get("TimologioAthroistis");
                KINNO = String.valueOf(athroistis);//athroistis

                if (KINNO != null) {
                    bartxt.setText(status_name + " " + KINNO + " - " + pelatisname);
                }
            }
        });
    }

    /**
     * Documents that are not new sales are view-only: the header block, the action button and the
     * save button are hidden.
     */
    public void HideEditables() {
        findViewById(R.id.upperlayout).setVisibility(View.GONE);
        findViewById(R.id.fab_directions).setVisibility(View.GONE);
        apothikeusi_btn.setVisibility(View.GONE);
    }

    Context activity_context = null;
    Animation animation;

    /**
     * The theme is set before super.onCreate so it applies to the inflated layout. Views are bound
     * in an order the later code relies on. setUpBottomSwipe and setbar create the total and title
     * views before their texts are set, and the purpose and transport extras are read before the
     * spinners are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if(GlobalFunctions.BLinkActivated)
        {
            setTheme(R.style.AppThemeBLINKNOTITLE);
        }

        super.onCreate(savedInstanceState);
        try {
            if (GlobalFunctions.portraitSwitchLock) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        } catch (Exception ex) {
        }


        setContentView(R.layout.activity_forma_timologisis);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));

        activity_context = this;
        KINKINISI = getIntent().getDoubleExtra("KINKINISI", 0);
        // KINNO defaults to "0" when the Kinno extra is absent. A saved bundle may replace it
        // below.
        KINNO = getIntent().getStringExtra("Kinno") == null ? "0" : getIntent().getStringExtra("Kinno");
        editproorismos = (EditText) findViewById(R.id.editproorismos);
        edittoposfortwsis = (EditText) findViewById(R.id.edittoposfortwsis);

        // A saved bundle restores the document in memory, including the lines and finished_task,
        // so completeAdapter can skip the query after a rotation.
        if (savedInstanceState != null) {
            EEAA = savedInstanceState.getInt("EEAA");
            PelatisID = savedInstanceState.getInt("PelatisID", 0);
            status_name = savedInstanceState.getString("status_name");
            Kinstatus = savedInstanceState.getInt("KINSTATUS");
            KINNO = savedInstanceState.getString("KINNO");
            pelatisname = savedInstanceState.getString("PelatisName");
            ListID = savedInstanceState.getString("ListID");
            Order_items = savedInstanceState.getParcelableArrayList("Order_items");
            finished_task = savedInstanceState.getBoolean("finished_task");
            genikiEptosi = savedInstanceState.getDouble("genikiEptosi");
            sxolia = savedInstanceState.getString("sxolia");
            current_TroposPlirwmisID = savedInstanceState.getInt("current_TroposPlirwmisID");
            tropospliromis = savedInstanceState.getString("tropospliromis");
        } else {
            EEAA = getIntent().getIntExtra("EEAA", 0);
        }

        // The client object drives pricing, the branch list and the save. Without one, the client
        // picker has to set it before those steps work.
        pelatisObject = GlobalFunctions.getPelatisInfoObject(EEAA);
        if (pelatisObject != null) {
            pelatisname = pelatisObject.getEEPWNYMIA();
            ETHL1 = pelatisObject.getETHL1();
            EKINHTO = pelatisObject.getEKINHTO();
            afmpelati = pelatisObject.getEAFM();
            comanydoi = pelatisObject.getEDOYSTR();
        }


        fab_scan = findViewById(R.id.fab_scan);
        setUpBottomSwipe();
        Layoutparameter = getIntent().getStringExtra("Layoutparameter");
        if (Layoutparameter == null) {
            Layoutparameter = "";
        }
        setbar();

      DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
      drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
      navigationView.setNavigationItemSelectedListener(this);
      ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, null, R.string.navigation_open, R.string.navigation_close);
      drawer.addDrawerListener(actionBarDrawerToggle);
      actionBarDrawerToggle.syncState();
      navigationView.bringToFront();

      //setting the bar...
        View headerview = navigationView.getHeaderView(0);
        TextView onomapelati_txt = (TextView) headerview.findViewById(R.id.onomapelatitxt);
        TextView listid_txt = (TextView) headerview.findViewById(R.id.listidtxt);

        // Outside picking, three print menu items get sales wording. In picking mode the floating
        // scan button is shown and opens the camera scanner with request code 1.
        if (!Layoutparameter.equals("picking")) {
            Menu menu = navigationView.getMenu();
            MenuItem printpickingprime =  menu.findItem(R.id.printpickingprime);
            printpickingprime.setTitle("Εκτύπωση παραγγελίας μέσω Primeworks");

            MenuItem printkitchenprime =  menu.findItem(R.id.printkitchenprime);
            printkitchenprime.setTitle("Εκτύπωση παραγγελίας σε Kitchen μέσω Primeworks");

            MenuItem bluetoothprint =   menu.findItem(R.id.bluetooth);
            bluetoothprint.setTitle("Εκτύπωση σε Bluetooth kitchen");

        } else {
            fab_scan.setVisibility(View.VISIBLE);
            fab_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class), 1);
                }
            });
        }


        newPwlisi = getIntent().getBooleanExtra("neapwlisi", false);
        Kinstatus = getIntent().getIntExtra("KINSTATUS", 0);
        KinisiID = getIntent().getStringExtra("KINID") == null ? "0" : getIntent().getStringExtra("KINID");
        order_date = getIntent().getStringExtra("date") == null ? "" : getIntent().getStringExtra("date");
        tropospliromis = getIntent().getStringExtra("tropospliromis") == null ? "" : getIntent().getStringExtra("tropospliromis");
        edittedbyuser = getIntent().getStringExtra("edittedbyuser") == null ? "" : getIntent().getStringExtra("edittedbyuser");
        seira = getIntent().getStringExtra("seira") == null ? "" : getIntent().getStringExtra("seira");
        editeddate = getIntent().getStringExtra("editeddate") == null ? "" : getIntent().getStringExtra("editeddate");
        sxolia = getIntent().getStringExtra("sxolia") == null ? "" : getIntent().getStringExtra("sxolia");
        syntoma = getIntent().getStringExtra("syntoma") == null ? "ΠΩΛ" : getIntent().getStringExtra("syntoma").trim();
        toposfortosis = getIntent().getStringExtra("toposfortosis") == null ? "" : getIntent().getStringExtra("toposfortosis").trim();
        toposproorismou = getIntent().getStringExtra("toposproorismou") == null ? "" : getIntent().getStringExtra("toposproorismou").trim();
        edittoposfortwsis.setText(toposfortosis);
        editproorismos.setText(toposproorismou);
        skoposdiakinisis = getIntent().getStringExtra("skoposdiakinisis") == null ? "" : getIntent().getStringExtra("skoposdiakinisis").trim();
        mesodiakinisis = getIntent().getStringExtra("mesodiakinisis") == null ? "" : getIntent().getStringExtra("mesodiakinisis").trim();
        KMAPOTHIKIIN = getIntent().getIntExtra("KMAPOTHIKIIN",0);
        KMAPOTHIKIOUT = getIntent().getIntExtra("KMAPOTHIKIOUT",0);
        // ListID mirrors KinisiID and is saved with the instance state.
        ListID = KinisiID;


        txttemaxiasunolo = (TextView) findViewById(R.id.txttemaxiasunolo);
        if (Layoutparameter.equals("picking")) {
            txttemaxiasunolo.setVisibility(View.VISIBLE);
            txttemaxiasunolo.setText( " / " + (int)sunolikiposotita);
        }

        // Status 1 gives the short type ΠΡΣ and any other status gives ΠΑΡ. A sale (ispwlisi) uses
        // the pwlisiTitle extra instead, or ΠΩΛ when it is missing.
        if(Kinstatus == 1){
            status_name = "ΠΡΣ";
        } else {
            status_name = "ΠΑΡ";
        }

        if (getIntent().getBooleanExtra("ispwlisi", false)) {
            status_name = getIntent().getStringExtra("pwlisiTitle") != null ? getIntent().getStringExtra("pwlisiTitle").trim() : "ΠΩΛ";
        }

        onomapelati_txt.setText(pelatisname);
        listid_txt.setText(status_name + " " + KINNO);
        bartxt.setText(status_name + " " + KINNO + " - " + pelatisname);

        // Camera permission is requested at start on API 23 and later.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }

        textsaxia = (TextView) findViewById(R.id.textsaxia);
        upperLayout = (LinearLayout) findViewById(R.id.upperlayout);

        // A VIEW intent whose data URI carries MODE=PICKING switches the screen to picking mode.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            if (getIntent().getData().getQueryParameter("MODE") != null) {
                if(getIntent().getData().getQueryParameter("MODE").equals("PICKING"))
                {
                    Layoutparameter = "picking";
                }
            }
        }

        // Layout depends on mode and screen size. Below 9 inches, landscape goes fullscreen and
        // hides the title bar. On larger screens in landscape, picking and concentrated modes hide
        // the side panel and widen the list, while other documents fill the side item grid.
        if (Layoutparameter.equals("picking")) {
          upperLayout.setVisibility(View.GONE);
            if (!GlobalFunctions.is9inchandMore(this)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    barlayout.setVisibility(View.GONE);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    barlayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ((RelativeLayout) findViewById(R.id.ll_parent)).setLayoutParams(
                            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));

                    ((LinearLayout) findViewById(R.id.linearlistcontent)).setLayoutParams(
                            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f));

                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    param.setMargins(0, 5, 0, 25);
                    param.addRule(RelativeLayout.BELOW, R.id.barlayout);
                    ((LinearLayout) findViewById(R.id.linearGroupLayout)).setLayoutParams(param);
                }
            }
        } else {
            if (!GlobalFunctions.is9inchandMore(this)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    barlayout.setVisibility(View.GONE);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    barlayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                        ((RelativeLayout) findViewById(R.id.ll_parent)).setLayoutParams(
                                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));

                        ((LinearLayout) findViewById(R.id.linearlistcontent)).setLayoutParams(
                                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f));

                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        param.setMargins(0, 0, 0, 25);
                        param.addRule(RelativeLayout.BELOW, R.id.barlayout);
                        ((LinearLayout) findViewById(R.id.linearGroupLayout)).setLayoutParams(param);
                    } else {
                        populateSideList();
                    }
                }
            }
        }

        parent_view = findViewById(android.R.id.content);
        // Display and user settings come from the PRMSHAREDPREFS preferences file.
        sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", MODE_PRIVATE);
        DisplayXondriki = sharedPreferences.getBoolean("DisplayXondriki", false);
        Username = sharedPreferences.getString("Username", "");
        dialog = new WaitDialog(this);
        dialog.setCancelable(false);

        et_search = (EditText) findViewById(R.id.et_search);

        axiatxt.setText(GeneralUtils._2decimalsformat(current_axia) + "€");
        // Enter in the search field runs a multi-item search when the text is not blank. Returning
        // true consumes the key, so no new line is typed into the field.
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!et_search.getText().toString().trim().equals("")) {

                        new get_scanned_item_info(false,true).execute(et_search.getText().toString());
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });



        // The hidden scanner field, used in picking mode on ISSUNMI devices, gets the same enter
        // handling.
        et_hidden = (EditText) findViewById(R.id.et_hidden);
        et_hidden.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!et_hidden.getText().toString().trim().equals("")) {
                        new get_scanned_item_info(false,true).execute(et_hidden.getText().toString());
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        // A long press opens the category tree for this client's code and type. Codes chosen there
        // come back with request code 11.
        et_search.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), TreeActivity.class).putExtra("startedfromParaggelies", true).putExtra("kwdikospelati", String.valueOf(pelatisObject.getEKWDIKOS()).trim()).putExtra("tiposPelati",pelatisObject.getETYPOS()).putExtra("startedFromParalaviEidwnForm", true), 11);
                return false;
            }
        });


        ic_search = (ImageButton) findViewById(R.id.ic_search);
        ic_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!et_search.getText().toString().trim().equals("")) {
                }
            }
        });
        bt_clear = (ImageButton) findViewById(R.id.bt_clear);
        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.getText().clear();
                et_search.requestFocus();
                hidekeyboard();
            }
        });

        bt_mic = (ImageView) findViewById(R.id.bt_mic);
        bt_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVoiceSearch();
            }
        });

        scanbtn = (ImageView) findViewById(R.id.scanbtn);
        scanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setSelection(et_search.getText().length());
                startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class), 1);
            }
        });

        tropospliromiscombobox = findViewById(R.id.tropospliromiscombobox);
        View SPtropos_image = findViewById(R.id.spinnerimg);
        SPtropos_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tropospliromiscombobox.performClick();
            }
        });
        // The spinners are filled only after the intent fields they preselect from have been read.
        // The branch list also needs pelatisObject.
        populateTropoiPlirwmis();
        populateYpokatastimaSpinner();
        populateMesaDiakinisisSpinner();
        populateSkoposDiakinisisSpinner();
        populateApothikes();
        neaprosfora = getIntent().getBooleanExtra("neaprosfora", false);

         // The client edit button opens the client picker with request code 3.
         clienteditbtn = (ImageView) findViewById(R.id.clienteditbtn);
        clienteditbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent clientintent = new Intent(formaTimologisis.this, ClientResults.class);
                clientintent.putExtra("started_from_paralavieidwnform", true).putExtra("fromParaggelia", true);
                startActivityForResult(clientintent, 3);
            }
        });



        Orders_listview = (ListView) findViewById(R.id.palaraves_listiview);
        Orders_listview.setItemsCanFocus(true);

        // A long press on a line shows the line popup menu. Returning true consumes the long
        // press, so no normal item click follows.
        Orders_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PopupMenu popup = new PopupMenu(formaTimologisis.this, view, Gravity.CENTER, 0, R.style.PopupMenuMoreRight);
                popup.getMenuInflater().inflate(R.menu.menu_paralavi_paraggelies_prosfores, popup.getMenu());
                popup.show();
                return true;
            }
        });


        if (GlobalFunctions.ISSUNMI() && Layoutparameter.equals("picking")) {
            et_hidden.requestFocus();
        }

        // A new offer with no client starts the client picker first, and its result fills the
        // client and opens the invoice dialog. Otherwise the lines are shown now.
        if (neaprosfora && pelatisname == null) {
            KINNO = "0";
            Intent clientintent = new Intent(formaTimologisis.this, ClientResults.class);
            clientintent.putExtra("started_from_paralavieidwnform", true).putExtra("fromParaggelia", true);
            startActivityForResult(clientintent, 3);
        } else {
            completeAdapter();
        }
    }


    /**
     * Shows the lines. Without lines in memory it starts get_Order_items, which builds the adapter
     * itself. With lines in memory it builds the adapter for the mode and fills every total here.
     * On large screens the keyboard is hidden after 100 ms, and documents that are not new sales
     * are made view-only.
     */
    private void completeAdapter() {
        if (!finished_task) {
            new get_Order_items().execute();
        } else {
            if (Layoutparameter.equals("picking")) {
                myadapter = new timologisiAdapter(this, R.layout.forma_paraggelies_prosofores_item, Order_items, true);
            } else {
                myadapter = new timologisiAdapter(this, R.layout.paralavi_eidwn_list_item, Order_items, false);
            }

            if (getIntent().getBooleanExtra("isCopied", false)) {
                myadapter.setShouldalert(false);
            }

            Orders_listview.setAdapter(myadapter);
            Orders_listview.setItemsCanFocus(true);
            myadapter.setGenikiEkptosi(genikiEptosi);
            editgenikiekptosi.setText(GeneralUtils._2decimalsformat(genikiEptosi));
            myadapter.notifyDataSetChanged();
            update_sunolikiaxia(myadapter.getTelikiAxia());
            update_temaxia(myadapter.get_sunolikatemaxia());
            txtkathariaxia.setText(GeneralUtils._2decimalsformat(myadapter.getKathariAxia()) + "€");
            txtkathmetaekpt.setText(GeneralUtils._2decimalsformat(myadapter.getKathariAxiaMetaEkpt()) + "€");
            txttelikiaxia.setText(GeneralUtils._2decimalsformat(myadapter.getTelikiAxia()) + "€");
            txtaxiafpa.setText(GeneralUtils._2decimalsformat(myadapter.getSunolikiAxiaFpa()) + "€");
            editsxolia.setText(String.valueOf(sxolia));
        }

        if (GlobalFunctions.is9inchandMore(this)) {
            mainhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hidekeyboard();
                }
            }, 100);
        }

        if (!newPwlisi) {
            HideEditables();
        }
    }


    /**
     * Back first collapses an expanded sheet, then closes an open drawer. Status 2 leaves at once;
     * other documents that have lines ask for confirmation, because the list has not been saved.
     * Leaving cancels the side list load and its adapter's tasks.
     */
    @Override
    public void onBackPressed() {
        drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            if (drawer.isDrawerOpen(GravityCompat.START))
            {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (Kinstatus == 2) {
                    if (mysideItemtask != null) {
                        mysideItemtask.cancel(true);
                        if (sideadapter != null) {
                            sideadapter.cancelRunningTasks();
                        }
                    }
                    super.onBackPressed();
                } else {
                    if (myadapter != null && !myadapter.isEmpty()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle("ΠΡΟΣΟΧΗ!");
                        alertDialog.setIcon(R.drawable.ic_warning_red);
                        alertDialog.setMessage("Δεν έχετε αποθηκεύσει την λίστα σας. Θέλετε όντως να φύγετε;");
                        alertDialog.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (mysideItemtask != null) {
                                    mysideItemtask.cancel(true);
                                    if (sideadapter != null) {
                                        sideadapter.cancelRunningTasks();
                                    }
                                }
                                finish();
                            }
                        });
                        alertDialog.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog = alertDialog.create();
                        dialog.show();
                    } else {
                        if (mysideItemtask != null) {
                            mysideItemtask.cancel(true);
                            if (sideadapter != null) {
                                sideadapter.cancelRunningTasks();
                            }
                        }
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    public boolean listsaved = false;

    /**
     * On return from another screen, a lost connection ends every activity of the task and then
     * the process. When isoutsideintent is set, a document with a non-zero number is reloaded.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (GlobalFunctions.isConnected) {
            if (isoutsideintent) {
                if (!KINNO.equals("0")) {
                    bartxt.setText(status_name + " " + KINNO + " - " + pelatisname);
                    completeAdapter();
                } else {
                    Toast.makeText(this, "Η προσφορα δεν βρέθηκε.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            finishAffinity();
            System.exit(0);
        }
    }

    /**
     * Looks up items for a search text and adds the result to the list. The exact form matches
     * location, barcode or code and takes at most one row. multisearch uses LIKE on location,
     * code, description, barcode and part number. One row is priced and added; zero or several
     * rows open the item list screen, whose choice returns with request code 11.
     */
    public class get_scanned_item_info extends AsyncTask<String, Void, String> {
        private String result;
        StringBuilder stquery;
        private OrderClass_Item_model item;
        private boolean multisearch = false;
        private String searchValue = "";
        private boolean fromlist = false;

        public get_scanned_item_info(boolean fromlist,boolean multisearch) {
            this.fromlist = fromlist;
            this.multisearch = multisearch;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Several lookups can run at once and share one wait dialog, so it is shown only if it
            // is not already showing.
            if (!dialog.isShowing()) {
                dialog.show();
            }

        }

        int set_count = 0;
        @Override
        protected String doInBackground(String... strings) {
            try {
                searchValue = strings[0].trim();
                List<String> queryParams = new ArrayList<>();

                if (!multisearch) {
                    stquery = new StringBuilder("SELECT TOP 1 apoeidh.appartnumber,apoeidh.ap_sales_min_qty,apoeidh.ap_sales_incr_qty," +
                            "apoeidh.apmagora,apoeidh.APEKPTOSIEIDOUS,EFPA.OMADA1 as fpaomada1,EFPA.OMADA2 as fpaomada2 , " +
                            "MONMETRISIS.MONADA,apoeidh.APBARCD,apoeidh.APPERIGRAFI,apoeidh.APKODIKOS,apoeidh.APPARTNUMBER," +
                            "apoeidh.APTHESI,apoeidh.APID,apoeidh.APSNORLOT,apoeidh.APTAGORA,apoeidh.APLIANIKI,apoeidh.APXONDRIKI," +
                            "apoeidh.APAPOTHEMA,apoeidh.APDESM, efpa.omada1  as BasicVat , efpa.omada2 as BasicVat2,apoeidh.apxondriki1,apoeidh.apxondriki2,apoeidh.apxondriki3,apoeidh.apxondriki4,apoeidh.apminpos,apoeidh.apminkerdos " +
                            "from apoeidh inner join efpa on apoeidh.APFPA=efpa.aa left join MONMETRISIS on APOEIDH.APMONADA = MONMETRISIS.AA where apthesi=? or apbarcd=? or APKODIKOS=?");
                    queryParams.add(searchValue);
                    queryParams.add(searchValue);
                    queryParams.add(searchValue);
                    // When GeneralUtils.check_barcode_12chars accepts the value, the barcode is
                    // also tried with a leading zero, so "123456789012" is matched against
                    // "0123456789012" as well.
                    if(GeneralUtils.check_barcode_12chars(searchValue))
                    {
                        stquery.append(" or apbarcd = ?");
                        queryParams.add("0" + searchValue);
                    }
                } else {
                    stquery = new StringBuilder("SELECT apoeidh.appartnumber,apoeidh.ap_sales_min_qty,apoeidh.ap_sales_incr_qty," +
                            "apoeidh.apmagora,apoeidh.APEKPTOSIEIDOUS,EFPA.OMADA1 as fpaomada1,EFPA.OMADA2 as fpaomada2,MONMETRISIS.MONADA," +
                            "apoeidh.APBARCD,apoeidh.APPERIGRAFI,apoeidh.APKODIKOS,apoeidh.APPARTNUMBER,apoeidh.APTHESI,apoeidh.APID,apoeidh.APSNORLOT," +
                            "apoeidh.APTAGORA,apoeidh.APLIANIKI,apoeidh.APXONDRIKI,apoeidh.APAPOTHEMA,apoeidh.APDESM, efpa.omada1 as BasicVat,efpa.omada2 as BasicVat2," +
                            "apoeidh.apxondriki1,apoeidh.apxondriki2,apoeidh.apxondriki3,apoeidh.apxondriki4,apoeidh.apminpos,apoeidh.apminkerdos from apoeidh left join efpa on " +
                            "apoeidh.APFPA=efpa.aa inner join MONMETRISIS on APOEIDH.APMONADA = MONMETRISIS.AA where apthesi like ?" +
                            " or  apkodikos like ?" + " or apperigrafi like ?" + " or apbarcd like ?" + " or appartnumber like ?");
                    queryParams.add("%" + searchValue + "%");
                    queryParams.add("%" + searchValue + "%");
                    queryParams.add("%" + searchValue + "%");
                    // The barcode parameter has no trailing %, so it matches barcodes that end
                    // with the text.
                    queryParams.add("%" + searchValue);
                    queryParams.add("%" + searchValue + "%");
                }
                String query = stquery.toString();

                Connection conn = ConnectionsClass.startConnection();
                PreparedStatement statement = conn.prepareStatement(query);
                for (int i = 0; i < queryParams.size(); i++) {
                    statement.setString(i + 1, queryParams.get(i));
                }
                ResultSet set = statement.executeQuery();

                while (set.next()) {
                    item = new OrderClass_Item_model(set.getString("apkodikos"), set.getString("apperigrafi"), 1D, set.getString("apthesi"),
                            set.getDouble("aplianiki"), set.getDouble("apapothema"), set.getDouble("apdesm"),
                            set.getString("apbarcd"), set.getString("MONADA"), 0D, 0D, set.getDouble("apminpos"), set.getDouble("apminkerdos"),
                            set.getDouble("apmagora")
                            , set.getDouble("aplianiki"),set.getDouble("APXONDRIKI")
                            ,set.getDouble("apxondriki1"), set.getDouble("apxondriki2"),set.getDouble("apxondriki3"),set.getDouble("apxondriki4"), set.getDouble("APEKPTOSIEIDOUS"), set.getDouble("fpaomada1"),
                            set.getDouble("fpaomada2"), set.getDouble("ap_sales_min_qty"), set.getDouble("ap_sales_incr_qty"), set.getString("appartnumber"));

                    // For status 0 or 1, the starting quantity is the item's sales minimum instead
                    // of 1.
                    if (Kinstatus <= 1) {
                        item.setKinposot(set.getDouble("ap_sales_min_qty"));
                    }
                    // set_count decides the outcome in onPostExecute: exactly 1 adds the item, and
                    // any other count opens the list screen.
                    set_count = set_count + 1;
                }

                set.close();
                conn.close();
            } catch (Exception e) {
                result = e.toString();
            }
            return result;
        }


        /**
         * Adds the priced item unless search_kodikos_inlist finds its code already in the list; in
         * picking mode an unknown code only gets a toast. It then clears the search box and moves
         * focus away and back, so the next scan starts clean. On ISSUNMI picking devices the
         * hidden field is cleared and refocused instead.
         */
        void doItemstuff(OrderClass_Item_model newItem) {

            String kineidos = newItem.getKineidos();
            boolean searchItemsreply = myadapter.search_kodikos_inlist(kineidos.trim());

            if (!searchItemsreply) {
                if (!Layoutparameter.equals("picking")) {
                    myadapter.add(newItem);
                } else {
                    Toast.makeText(getApplicationContext(), "Το barcode δεν υπάρχει στην λίστα", Toast.LENGTH_SHORT).show();
                }
            }

            et_search.getText().clear();
            et_search.clearFocus();
            parent_view.requestFocus();
            et_search.requestFocus();
            if (GlobalFunctions.ISSUNMI() && Layoutparameter.equals("picking")) {
                et_hidden.getText().clear();
                et_hidden.requestFocus();
            }
            hidekeyboard();
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            dialog.dismiss();

            // With one row and no error, the item is priced before it is added. The no-discount
            // flag zeroes both discounts. Access level 2 or more fetches both client discounts and
            // adds the item after the second answer, and lower levels price it at once. Without a
            // client, the retail discount applies. fromlist skips pricing.
            if (set_count == 1) {
                if (this.result == null) {
                    finished_task = true;


                    if (item != null) {
                        if (!fromlist) {
                            if (pelatisname != null) {
                                if (item.getAPEKPTOSIEIDOUS() == -1d) {//check select no ekptosi article
                                    Toast.makeText(formaTimologisis.this, "Το είδος αυτό δεν πρέπει να λάβει έκπτωση!", Toast.LENGTH_SHORT).show();
                                    myadapter.setEktoseisEditableState(false);
                                    item.setEktpel(0D);
                                    item.setEktpel2(0D);
                                    item.setAPEKPTOSIEIDOUS(0D);
                                    //end select no ekptosi article
                                } else if(ProductsClass.accessLevel >= 2) {

                                    ProductsClass.getPosostoEkptosis getekptoseis = new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {
                                            double output_value = (double) output;
                                            item.setKinekptosi(output_value);
                                            taskstoComplete--;
                                            if (taskstoComplete == 0) {
                                                calculatePrices(item);
                                                doItemstuff(item);
                                            }
                                        }
                                    }, item.getKineidos(), PelatisID, 1,"");
                                    getekptoseis.execute();

                                    ProductsClass.getPosostoEkptosis getekptoseis2 = new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {
                                            double output_value = (double) output;
                                            item.setKinekptosi2(output_value);
                                            taskstoComplete--;
                                            if (taskstoComplete == 0) {
                                                calculatePrices(item);
                                                doItemstuff(item);
                                            }
                                        }
                                    }, item.getKineidos(), PelatisID, 2,"");
                                    getekptoseis2.execute();
                                } else {
                                    calculatePrices(item);
                                    doItemstuff(item);
                                }
                            } else {
                                ProductsClass.getPosostoEkptosis getekptoseis = new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {
                                        double output_value = (double) output;
                                        item.setEktpel(output_value);

                                        item.setTimi(item.getAPLIANIKI());

                                        double kinitiposi = ((item.getAPLIANIKI() * item.getKinposo()));
                                        item.setSunolo(kinitiposi - ((item.getEktpel() * kinitiposi) / 100));
                                        doItemstuff(item);

                                    }
                                }, item.getKineidos(), 0, 1, "");
                                getekptoseis.execute();
                            }
                        } else {
                            doItemstuff(item);
                        }
                    } else {
                        // When no item was built, a snackbar and the default notification sound
                        // signal it, and the search box is cleared.
                        try {
                            snackBarWithAction();
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();
                            et_search.getText().clear();
                            hidekeyboard();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(formaTimologisis.this, "Προέκυψε πρόβλημα : " + result, Toast.LENGTH_LONG).show();
                }

                //end passing item info into listview
                set_count = 0;
            } else {
                // Zero matches and several matches both lead to the item list screen, which
                // receives the search value.
                set_count = 0;
                //open form with multiple items
                startActivityForResult(new Intent(getApplicationContext(), apothiki_list.class).putExtra("SearchValue", searchValue).putExtra("startedFromParalaviEidwnForm", true).putExtra("startedFromParalaviEidwnFormmultivaluesearch", true), 11);
            }
        }
    }

    /**
     * Loads the side grid items. With isIstoriko it takes up to 100 items this client bought in
     * the listed movement kinds, newest first. Otherwise it takes the items listed in
     * protasiseshop, sorted by location and description. Reading stops once the task is cancelled,
     * and the connection is closed in finally.
     */
    public class getApothikiList extends AsyncTask<String, Void, String> {
        private String result;
        private Connection conn;
        StringBuilder stquery;
        ResultSet set;
        private String query = "";
        private boolean isIstoriko = false;

        getApothikiList() {

        }

        getApothikiList(boolean isIstoriko) {
            this.isIstoriko = isIstoriko;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sideItemslist = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (isIstoriko) {
                    stquery = new StringBuilder("Select top 100 apoeidh.apkodikos,apoeidh.apmagora," +
                            " apoeidh.apid, apoeidh.apthesi, apoeidh.apapothema" +
                            ",apoeidh.apbarcd,apoeidh.appartnumber, apperigrafi,apoeidh.apdesm,  efpa.omada1" +
                            " as BasicVat, cast((apapothema - apdesm) as numeric(18,2)) as 'Διαθέσιμα'," +
                            " cast(aplianiki as numeric(18,2)) as 'ΛΙΑΝΙΚΗ', cast(apxondriki as numeric(18,2)) as 'ΧΟΝΔΡΙΚΗ', max(KTHMEROMHNIA)" +
                            " as 'Τ.ΗΜΕΡΟΜΗΝΙΑ' from apoeidh inner join kintrans on apoeidh.apkodikos = kintrans.kteidos inner join efpa" +
                            " on apoeidh.APFPA=efpa.aa where KTPELATHS = '" + pelatisObject.getEKWDIKOS() + "'" +
                            " and kttipos = '" + pelatisObject.getETYPOS() + "' and KTKINISI IN (1,2,11,7,21)group by apoeidh.apmagora," +
                            " apkodikos, apid, apthesi, apapothema, apbarcd, appartnumber, apperigrafi, apdesm, omada1, aplianiki, apxondriki " +
                            "order by 'Τ.ΗΜΕΡΟΜΗΝΙΑ' desc");
                } else {
                    stquery = new StringBuilder("Select apoeidh.apkodikos,apoeidh.apmagora," +
                            " apoeidh.apid, apoeidh.apthesi, apoeidh.apapothema" +
                            ",apoeidh.apbarcd,apoeidh.appartnumber,apoeidh.apperigrafi,apoeidh.apdesm,  efpa.omada1" +
                            " as BasicVat, cast((apapothema - apdesm) as numeric(18,2)) as 'Διαθέσιμα'," +
                            " cast(aplianiki as numeric(18,2)) as 'ΛΙΑΝΙΚΗ', cast(apxondriki as numeric(18,2)) as 'ΧΟΝΔΡΙΚΗ' from apoeidh inner join protasiseshop on apoeidh.apkodikos=protasiseshop.pr_kodikoseidous" +
                            " inner join efpa on apoeidh.APFPA=efpa.aa group by apoeidh.apmagora, apkodikos, apid, apthesi, apapothema, apbarcd, appartnumber," +
                            " apperigrafi, apdesm, omada1, aplianiki, apxondriki order by apoeidh.apthesi,apoeidh.apperigrafi");
                }

                query = stquery.toString();

                conn = ConnectionsClass.startConnection();
                set = conn.createStatement().executeQuery(query);
                while (set.next()) {
                    if (isCancelled()) {
                        break;
                    }
                    // Each row carries today's date formatted as dd MM yyyy, not a date from the
                    // query.
                    sideItemslist.add(new product_list(set.getInt("apid"), set.getFloat("ΛΙΑΝΙΚΗ"), set.getFloat("ΧΟΝΔΡΙΚΗ"), set.getFloat("apapothema"), set.getString("apperigrafi"),
                            set.getString("apkodikos"), set.getString("apbarcd"), set.getString("appartnumber"), set.getFloat("apdesm"), set.getFloat("BasicVat"), set.getString("apthesi"), 0F,
                            new SimpleDateFormat("dd MM yyyy").format(new Date()), set.getFloat("Διαθέσιμα"), set.getFloat("apmagora")));
                }
                set.close();

            } catch (Exception e) {
                result = e.toString();
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {

            // The adapter is built from the rows read so far, so an error partway through still
            // leaves a shorter list in the grid.
            sideadapter = new pwlisisiderecycleradapter(formaTimologisis.this, sideItemslist);
            recyclerView.setAdapter(sideadapter);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Loads every category ordered by level and description. On success it builds the category
     * tree under root and adds its view to the ll_parent layout; errors are logged and shown in a
     * toast. onPostExecute also dismisses the shared wait dialog.
     */
    public class getKatigories extends AsyncTask<String, Void, String> {
        private String result;
        private Connection conn;
        StringBuilder stquery;

        private String query = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                stquery = new StringBuilder("Select * from APKATHG order by epipedo,perigrafi");

                query = stquery.toString();
                conn = ConnectionsClass.startConnection();
                ResultSet set = conn.createStatement().executeQuery(query);
                while (set.next()) {
                    katigories.add(new Katigoria(set.getInt("id"), set.getString("perigrafi"), set.getInt("sigenis"), set.getInt("sira"), set.getInt("epipedo")));
                }
                set.close();
                conn.close();
            } catch (Exception e) {
                Log.w("Connection Error", "" + e.getMessage());
                result = e.toString();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {

            dialog.dismiss();

            if (result == null) {
                fill_tree();
                AndroidTreeView tView = new AndroidTreeView(getApplicationContext(), root);

                LinearLayout lnear = (LinearLayout) findViewById(R.id.ll_parent);
                lnear.addView(tView.getView());
            } else {
                Toast.makeText(getApplicationContext(), "Εφανίστηκε σφάλμα: " + result.toString(), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Top-level categories, those with parent 0, are added under root. Each other category is
         * attached under the node getNode finds for its parent id; because the query sorts by
         * level, parents are in the tree before their children. A category whose parent is not
         * found is left out. Child indent is (level - 1) × 100, so level 3 gives 200.
         */
        public void fill_tree() {
            for (Katigoria item : katigories) {
                int currentepipedo = item.getLevel();
                if (item.getParent_id() == 0) {
                    MyHolder.IconTreeItem treeitem = new MyHolder.IconTreeItem(0, item.getPerigrafi(), item.getId());
                    TreeNode parentnode = new TreeNode(treeitem).setViewHolder(new MyHolder(getApplicationContext(), false, 0, 0, 20, true));
                    parentnode.setClickListener(myclickListener);
                    root.addChild(parentnode);
                } else {
                    MyHolder.IconTreeItem itemobject = new MyHolder.IconTreeItem(0, item.getPerigrafi(), item.getId());
                    TreeNode targetNode = getNode(item.getParent_id(), root);

                    if (targetNode != null) {
                        TreeNode child = new TreeNode(itemobject).setViewHolder(new MyHolder(getApplicationContext(), false, R.layout.child, (--currentepipedo) * 100, 40, true));
                        child.setClickListener(myclickListener);
                        targetNode.addChild(child);
                    }
                }
            }
        }
    }



}
