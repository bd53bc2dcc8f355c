/*
 * Shows and edits the lines of one stored sales document, or of several documents merged into one
 * picking list, and saves them back through ParaggeliesGlobalClass. onCreate reads intent extras
 * or saved state, wires the bottom sheet, title bar and search views, and then picks a start path:
 * a new document with no customer opens the customer picker, a deep link loads its header by id,
 * and the other paths call completeAdapter, which runs get_Order_items once and later rebuilds
 * pwliseisDetailsAdapter from Order_items. Codes that are typed, scanned, spoken or picked pass
 * through get_scanned_item_info, then calculatePrices, then the adapter, and the total labels are
 * refreshed from the adapter's sums after each change. Order_items, finished_task, genikiEptosi,
 * pelatisObject and taskstoComplete are shared by the activity, its AsyncTasks and its dialogs.
 * Saving always goes through openParaggeliaInfoDialog, either directly or, in picking mode, after
 * check_picking_sunola.
 */
package zalnozo.primemobileerp.pwliseis;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import zalnozo.primemobileerp.MainActivity;
import zalnozo.primemobileerp.MyHolder;
import zalnozo.primemobileerp.Paraggelies.OrderClass_Item_model;
import zalnozo.primemobileerp.Paraggelies.ParaggeliaUploadItem;
import zalnozo.primemobileerp.Paraggelies.siderrecycleradapter;
import zalnozo.primemobileerp.ParaggeliesGlobalClass;
import zalnozo.primemobileerp.PosesEtikesDialog;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.TreeActivity;
import zalnozo.primemobileerp.WaitDialog;
import zalnozo.primemobileerp.atv.model.TreeNode;
import zalnozo.primemobileerp.atv.view.AndroidTreeView;
import zalnozo.primemobileerp.camera_overlay_activity;
import zalnozo.primemobileerp.printtests;
import zalnozo.primemobileerp.product_list;

public class pwlisiDetailActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Read from the "neaprosfora" extra in onCreate. When true, printing from the drawer is
     * refused, a cancelled customer pick finishes the activity, changing the customer reprices
     * every line in place, and saving sends 0 as the document number.
     */
    private boolean neaprosfora;
    private String Username, Layoutparameter = "";
    /**
     * EEAA comes from the intent or saved state and is used only to load pelatisObject. PelatisID
     * is set by the customer picker (request code 3) and is passed to the two discount lookups.
     */
    private int EEAA = 0, PelatisID;
    private SharedPreferences sharedPreferences;
    private String ConnectionString;
    private ListView Orders_listview;
    private pwliseisDetailsAdapter myadapter;
    /**
     * The one list behind the adapter. get_Order_items appends rows to it from its background
     * thread, onSaveInstanceState stores it, and saving, printing and the picking check all read
     * from it. Replacing the reference is only safe before a new adapter is built, because the
     * adapter keeps the list it was given.
     */
    private ArrayList<OrderClass_Item_model> Order_items = new ArrayList<>();
    private View parent_view;
    private AlertDialog picking_sunolaDialog;
    private String afmpelati, comanydoi;
    private EditText et_search, et_hidden, editsxolia, editgenikiekptosi;
    private ImageView bt_mic, scanbtn, scanbtnlowerbtn;
    private ImageButton bt_clear, ic_search;
    private TextView txtagapimena, txtistoriko, txtkathariaxia, textsaxia, txtkathmetaekpt, txtaxiafpa;
    private TextView txttelikiaxia, bartxt;
    private TextView bartitle, posotxt;
    private LinearLayout barlayout;
    private Handler mainhandler = new Handler();
    private List<Katigoria> katigories = new ArrayList<Katigoria>();
    private String CategoryIds = "";
    private DynamicWidthSpinner tropospliromiscombobox;
    private ArrayAdapter<String> tropoiAdapter;
    /**
     * KINNO starts as "0". onRestart and the deep-link path treat "0" as 'no document found', and
     * saving parses it with Integer.parseInt, so a value that is not numeric makes the save fail
     * with a toast.
     */
    private String ListID, pelatisname, KINNO = "0", status_name, sxolia, order_date, dieuthunsi, tropospliromis, seira;
    private String datecreated, kinpelatis;
    /**
     * Kinstatus decides the title prefix, whether the customer can be changed (only 1), which save
     * call is allowed, and whether scanned items start at their minimum sales quantity (values up
     * to 1).
     */
    private int random_ListID, Kinstatus;
    private TextView axiatxt;
    /**
     * Payment methods keyed by id. It is a LinkedHashMap, so keySet and values come out in the
     * same order, which keeps tropoiIds index i aligned with spinner position i.
     */
    private LinkedHashMap<Integer, String> tropoiPlirwmismap;
    private List<Integer> tropoiIds;
    /**
     * current_TroposPlirwmisID is the payment id sent on save and is kept across recreation.
     * count_kinhseis is not read anywhere in this class.
     */
    private int current_TroposPlirwmisID, count_kinhseis = 0;
    private WaitDialog dialog;
    /**
     * Request code for the speech recogniser. onActivityResult matches it so that the spoken text
     * is used as a multi-field search.
     */
    private final int SPEECH_RECOGNITION = 884;
    final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 210;
    final int code_scanorgenerate = 33;
    public boolean listsaved = false;
    private NumberFormat numberFormat = new DecimalFormat("#0.00");

    /**
     * current_axia holds the last final total passed to update_sunolikiaxia and is shown in the
     * title dialog. In picking mode sunolikiposotita is shown after " / " as an int.
     */
    private double current_axia, sunolikiposotita;
    private RecyclerView recyclerView;
    private siderrecycleradapter sideadapter;
    List<product_list> sideItemslist;
    getApothikiList mysideItemtask;

    private Button apothikeusi_btn;
    private FloatingActionButton fab_scan;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView txttemaxia, txttemaxiasunolo;

    private TreeNode root;
    private boolean DisplayXondriki;
    private String editeddate;
    Animation animation;
    ActionBar actionBar;
    /**
     * Tree click handler for the category tree built by getKatigories. It stores the clicked
     * node's id as a string in CategoryIds. The node value and the listener's value argument are
     * both cast to MyHolder.IconTreeItem.
     */
    TreeNode.TreeNodeClickListener myclickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            MyHolder.IconTreeItem itemyak = (MyHolder.IconTreeItem) value;
            final MyHolder.IconTreeItem ressel = (MyHolder.IconTreeItem) node.getValue();
            CategoryIds = Integer.toString(ressel.id);
            node.getChildren().isEmpty();
        }
    };
    /**
     * Depth-first search under node for the child whose IconTreeItem id matches. The matching node
     * and every ancestor on the path back up get the drop-down arrow icon as the recursion
     * unwinds. Returns null when nothing below node matches, and fill_tree then drops the child.
     */
    public TreeNode getNode(int id, TreeNode node) {
        for (TreeNode child : node.getChildren()) {
            MyHolder.IconTreeItem data = (MyHolder.IconTreeItem) child.getValue();
            if (data.id == id) {
                data.setIcon(R.drawable.ic_arrow_drop_down);
                return child;
            } else {
                if (child.getChildren().size() > 0) {
                    child = getNode(id, child);
                    if (child != null) {
                        data.setIcon(R.drawable.ic_arrow_drop_down);
                        return child;
                    }
                }
            }

        }
        return null;
    }

    /**
     * isoutsideintent is set only on the ACTION_VIEW path, and onRestart reloads the document only
     * when it is true. isMultipleOrders stops get_Order_items from clearing the adapter while
     * merged orders are loading.
     */
    private boolean isoutsideintent = false, isMultipleOrders = false;
    private double KINKINISI = 0.0;
    private Context activity_context = null;
    DrawerLayout drawer;

    /**
     * An EPLAFON of 0 means no credit limit. Otherwise the balance plus this document's final
     * total must not exceed it: EPLAFON 1000, balance 800 and total 250 give 1050 > 1000, so false
     * and the save is refused.
     */
    public boolean checkPlafon() {
        if (pelatisObject.getEPLAFON() == 0) {
            return true;
        } else {
            return !(pelatisObject.getEYPOLOIPO().floatValue() + myadapter.getTelikiAxia() > pelatisObject.getEPLAFON());
        }
    }

    /**
     * Asks whether to reload the lines with the new customer's prices. Yes starts from an empty
     * list and runs get_Order_items(true), which also takes over the customer's general discount.
     * No keeps the current lines. The dialog cannot be dismissed by tapping outside it.
     */
    public void openAllagesTimwnPelati() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogview = getLayoutInflater().inflate(R.layout.dialognaginounallagestimwnkartelapelati, null);
        builder.setView(dialogview);
        final AlertDialog dialog;
        dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        Button btn_nai = dialogview.findViewById(R.id.btn_nai);
        Button btn_oxi = dialogview.findViewById(R.id.btn_oxi);
        btn_nai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // get_Order_items appends to Order_items, so a fresh list is needed here or every
                // line would be loaded twice.
                Order_items = new ArrayList<>();
                new get_Order_items(true).execute();
            }
        });

        btn_oxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private Client pelatisObject = null;

    /**
     * Reprices one line for the current customer. It follows one of three routes: an item marked
     * with APEKPTOSIEIDOUS -1 loses all discounts, access level 2 or higher fetches both discount
     * kinds first, and any other item is repriced right away. With no customer the retail price is
     * used with a single discount looked up for customer 0.
     */
    public void changeItemPrices(OrderClass_Item_model item) {
        if (pelatisname != null) {
            if (item.getAPEKPTOSIEIDOUS() == -1) {
                Toast.makeText(this, "Το είδος αυτό δεν πρέπει να λάβει έκπτωση!", Toast.LENGTH_SHORT).show();
                // An APEKPTOSIEIDOUS of -1 flags an item that takes no discount. Both discount
                // fields and the flag are zeroed before repricing, so calculatePrices does not
                // copy -1 into a discount, and the adapter's discount fields are made read-only.
                myadapter.setEktoseisEditableState(false);
                item.setEktpel(0.0);
                item.setEktpel2(0.0);
                item.setAPEKPTOSIEIDOUS(0.0);
                calculatePrices(item);
            } else if (ProductsClass.accessLevel >= 2) {
                // The two lookups run at the same time, for discount kinds 1 and 2. Each callback
                // decrements taskstoComplete, and only the one that brings it to 0 calls
                // calculatePrices, which resets the counter to 2 for the next item.
                new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        double posostoEkptwsisEidous = (Double) output;
                        item.setKinekptosi(posostoEkptwsisEidous);
                        taskstoComplete--;
                        if (taskstoComplete == 0) {
                            calculatePrices(item);
                        }
                    }
                }, item.getKineidos(), PelatisID, 1, "").execute();

                new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        double posostoEkptwsisEidous = (Double) output;
                        item.setKinekptosi2(posostoEkptwsisEidous);
                        taskstoComplete--;
                        if (taskstoComplete == 0) {
                            calculatePrices(item);
                        }
                    }
                }, item.getKineidos(), PelatisID, 2, "").execute();
            } else {
                calculatePrices(item);
            }
        } else {
            // Without a customer the line is priced at retail: APLIANIKI 20, kinposo 2 and a
            // looked-up discount of 10 give 40 - 4 = 36 as the line total.
            new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    double posostoEkptwsisEidous = (Double) output;
                    item.setEktpel(posostoEkptwsisEidous);
                    item.setTimi(item.getAPLIANIKI());
                    double kartelatimwnperig = item.getAPLIANIKI() * item.getKinposo();
                    double perigrafh_me_Ekptwsi = kartelatimwnperig - (item.getEktpel() * kartelatimwnperig / 100);
                    item.setSunolo(perigrafh_me_Ekptwsi);
                }
            }, item.getKineidos(), 0, 1, "").execute();
        }
        // This refresh runs as soon as the lookups are started, so totals that async callbacks set
        // later show up only at the adapter's next refresh.
        myadapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on request code, and only for RESULT_OK. Other results matter only for a new
     * document that still has no customer, where cancelling the picker closes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 1 is the camera scan started from scanbtn or fab_scan. Outside picking
            // the code is looked up in the database. In picking it must already be one of the
            // lines' barcodes.
            if (requestCode == 1) {
                String result = data.getStringExtra("result");

                if (result != null) {
                    // On SUNMI devices in picking mode the scan goes into the hidden field that
                    // keeps focus for hardware scans, not into the visible search box.
                    if (GlobalFunctions.ISSUNMI() && Layoutparameter.equals("picking")) {
                        et_hidden.setText(result);
                    } else {
                        et_search.setText(result);
                    }

                    if (!Layoutparameter.equals("picking")) {
                        if (ConnectionsClass.TestCurrentConnection()) {
                            new get_scanned_item_info(false, false).execute(result.trim());
                        } else {
                            Toast.makeText(this, "Παρακαλώ βεβαιωθείτε για την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!myadapter.search_barcode_inlist(result.trim())) {
                            Toast.makeText(getApplicationContext(), "Το barcode δεν υπάρχει στην λίστα", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
            // Codes 2 and 22 return scans that the adapter asked for, and they fill its barcode
            // and serial fields. Hiding the keyboard can throw when no window is focused, so any
            // failure is ignored.
            if (requestCode == 2) {
                String result = data.getStringExtra("result");
                myadapter.setBarcodetext(result);
                try {
                    hidekeyboard();
                } catch (Exception e) {

                }
            }
            if (requestCode == 22) {
                String result = data.getStringExtra("result");
                myadapter.setSerialtext(result);
                try {
                    hidekeyboard();
                } catch (Exception e) {

                }
            }
            // Code 3 is the customer picker. The title and pelatisObject are refreshed before
            // prices are touched, because calculatePrices reads the customer's category and VAT
            // flag from pelatisObject.
            if (requestCode == 3) {
                pelatisname = data.getStringExtra("Epwnymia");
                PelatisID = data.getIntExtra("PelatisID", 0);
                if (KINNO != null) {
                    bartxt.setText(status_name + " " + KINNO + " - " + pelatisname);
                } else {
                    bartxt.setText(pelatisname);
                }

                // pelatis_plafon is kept here, but checkPlafon reads the limit again from
                // pelatisObject each time it runs.
                pelatisObject = GlobalFunctions.getPelatisInfoObject(PelatisID);
                pelatis_plafon = pelatisObject.getEPLAFON();
                // For a new offer, every line is repriced for the new customer and all total
                // labels are refreshed. For a saved document, from access level 2 the user is
                // asked whether to reload its lines with the new customer's prices.
                if (neaprosfora) {
                    if (myadapter != null) {
                        for (OrderClass_Item_model itemo : myadapter.getItems()) {
                            changeItemPrices(itemo);
                        }
                        update_sunolikiaxia(myadapter.getTelikiAxia());
                        update_temaxia(myadapter.get_sunolikatemaxia());
                        txtkathariaxia.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getKathariAxia())) + "€");
                        txtkathmetaekpt.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getKathariAxiaMetaEkpt())) + "€");
                        txttelikiaxia.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getTelikiAxia())) + "€");
                        txtaxiafpa.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getSunolikiAxiaFpa())) + "€");
                        myadapter.notifyDataSetChanged();
                    } else {
                        // No adapter yet means no lines were loaded, so an empty adapter is
                        // created with the current general discount and the totals all show zero.
                        Order_items = new ArrayList<>();
                        myadapter = new pwliseisDetailsAdapter(this, R.layout.paralavi_eidwn_list_item, Order_items, false);
                        myadapter.setGenikiEkptosi(genikiEptosi);
                        Orders_listview.setAdapter(myadapter);
                        Orders_listview.setItemsCanFocus(true);
                        myadapter.notifyDataSetChanged();
                        update_sunolikiaxia(myadapter.getTelikiAxia());
                        update_temaxia(myadapter.get_sunolikatemaxia());
                        txtkathariaxia.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getKathariAxia())) + "€");
                        txtkathmetaekpt.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getKathariAxiaMetaEkpt())) + "€");
                        txttelikiaxia.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getTelikiAxia())) + "€");
                        txtaxiafpa.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getSunolikiAxiaFpa())) + "€");
                    }
                } else {
                    if (ProductsClass.accessLevel >= 2) {
                        openAllagesTimwnPelati();
                    }
                }


            }


            // Code 11 comes from the category tree or the multi-result list with item codes joined
            // by commas. Split with limit -1 keeps empty parts: "A1,B2" makes two lookups, and
            // "A1," makes a lookup for "A1" and one for an empty string.
            if (requestCode == 11) {
                String multiplecods = data.getStringExtra("KwdikosEidous");
                String[] arrofcods = multiplecods.split(",", -1);
                // A single code is also echoed into the search box. With several codes each one
                // starts its own lookup, and the lookups share the one wait dialog.
                if (arrofcods.length == 1) {
                    et_search.setText(String.valueOf(arrofcods[0]));
                    new get_scanned_item_info(false, false).execute(arrofcods[0]);
                } else {
                    for (int i = 0; i < arrofcods.length; i++) {
                        new get_scanned_item_info(false, false).execute(arrofcods[i]);
                    }
                }

            }
            // Code 212 passes the scan back to the adapter's current barcode scanner so that it
            // can edit the field.
            if (requestCode == 212) {
                String result = data.getStringExtra("result");
                myadapter.r_scanbarcode().modifyEdittext(result);
            }
            // Assigns a scanned barcode to the line at the returned position. The line is updated
            // in memory first, and the item's stored barcode is updated only when the database
            // connection test passes.
            if (requestCode == code_scanorgenerate) {
                String result = data.getStringExtra("result");
                if (result != null) {

                    // Scans longer than 15 characters are rejected and no line is changed, so a
                    // 16-character result only shows the warning.
                    if (result.length() > 15) {
                        Toast.makeText(this, "Το barcode που σκανάρατε δεν είναι έγκυρο", Toast.LENGTH_SHORT).show();
                    } else {
                        String kwdikos = data.getStringExtra("kwdikosEidous");
                        int current_pos = data.getIntExtra("position", 0);
                        OrderClass_Item_model it = myadapter.getItem(current_pos);

                        it.setApbarcd(result);
                        myadapter.notifyDataSetChanged();
                        if (ConnectionsClass.TestCurrentConnection()) {
                            new ProductsClass.UpdateEIDOSBARCODE().execute(result, kwdikos);
                        } else {
                            Toast.makeText(this, "Η ενημέρωση δεν μπορεί να γίνει, παρακαλώ ελέγξτε την σύνδεση σας στη βάση.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            // The recogniser returns its candidates under the standard EXTRA_RESULTS key. Only the
            // first one is used, trimmed, as a multi-field search.
            if (requestCode == SPEECH_RECOGNITION) {
                ArrayList voiceText = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                String voicevalue = (String) voiceText.get(0);
                if (voicevalue != null) {
                    et_search.setText(voicevalue.trim());
                    new get_scanned_item_info(false, true).execute(voicevalue.trim());
                }
            }
        } else {
            // A non-OK result here most likely comes from the customer picker that opened for a
            // new document. With no customer set, the document cannot continue, so the activity
            // closes.
            if (neaprosfora && pelatisname == null) {
                finish();
            }
        }


    }

    /**
     * Fills the payment spinner, preselects the method whose name equals tropospliromis, and keeps
     * the id and the name in step on each selection. Any exception from loading is swallowed and
     * the spinner is left empty.
     */
    public void populateTropoiPlirwmis() {
        try {
            tropoiPlirwmismap = ProductsClass.getTropoiPlirwmis();
            tropoiIds = new ArrayList<Integer>(tropoiPlirwmismap.keySet());
            tropoiAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(tropoiPlirwmismap.values()));
            tropoiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


            tropospliromiscombobox.setAdapter(tropoiAdapter);
            // tropospliromis is the name from the intent or saved state. It is compared by exact
            // string equality, and with no match the spinner stays on its first entry.
            if (!tropospliromis.isEmpty()) {
                for (int i = 0; i < tropoiIds.size(); i++) {
                    if (tropoiPlirwmismap.get(tropoiIds.get(i)).equals(tropospliromis)) {
                        tropospliromiscombobox.setSelection(i);
                        break;
                    }
                }
            }
            tropospliromiscombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The id is looked up by position in tropoiIds, which is valid only because
                    // the map keeps insertion order.
                    current_TroposPlirwmisID = tropoiIds.get(arg0.getSelectedItemPosition());
                    tropospliromis = tropoiPlirwmismap.get(current_TroposPlirwmisID);

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });
        } catch (Exception ex) {

        }
    }

    /**
     * Back collapses an expanded bottom sheet first, then closes an open drawer, and only then
     * leaves the activity.
     */
    @Override
    public void onBackPressed() {
        drawer = findViewById(R.id.drawer_layout);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {

            super.onBackPressed();

        }
    }

    /**
     * Hides the keyboard only when some view has focus. It uses the decor view's token, so it
     * works whichever field is focused.
     */
    public void hidekeyboard() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    public void scrollListTo(int pos) {
        Orders_listview.smoothScrollToPosition(pos);
    }

    /**
     * Shows the total quantity as a raw double, so 3 pieces appear as "3.0".
     */
    public void update_temaxia(double temaxia) {
        txttemaxia.setText(String.valueOf(temaxia));
    }

    /**
     * Countdown for the two parallel discount lookups per item. Callbacks decrement it and the one
     * that reaches 0 reprices the item; calculatePrices sets it back to 2. It is one field, so it
     * is shared by every item being repriced.
     */
    private int taskstoComplete = 2;
    /**
     * General discount percentage applied by the adapter to the whole document. It comes from the
     * loaded header, the bottom-sheet field, the customer on reload, or saved state, and it is
     * sent with every upload line.
     */
    private double genikiEptosi = 0.0;

    /**
     * When the user comes back to the activity without a live connection, the whole app is closed.
     * A deep-linked document is reloaded if it has a number, but completeAdapter only rebuilds the
     * adapter from memory once finished_task is set.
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
     * Request code 1 is the camera permission asked in onCreate. A granted CALL_PHONE permission
     * only shows a toast, and the user must tap the number again to place the call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Άδεια κάμερας ενεργή!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Απουσία Δικαιωμάτων Κάμερας", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Η άδεια πραγματοποίησης κλήσεων ενεργοποιήθηκε!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends item code to quantity pairs to the print activity for the combined print. The map is
     * keyed by code, so a code that appears twice keeps the last quantity. The merged query groups
     * by item, which gives one row per code.
     */
    void SendSugkentrwtikiEktypwsi() {

        HashMap<String, Double> eidosKarti = new HashMap<>();

        for (OrderClass_Item_model item_model : Order_items) {
            eidosKarti.put(item_model.getKineidos(), item_model.getKinposot());
        }
        Intent myintent = new Intent(this, printtests.class).putExtra("Items", eidosKarti).putExtra("BLUETOOTHPRINT_SUGKENTRWITIKI", true);
        startActivity(myintent);
    }

    /**
     * Builds the bottom sheet and fills the total labels, the comments field and the general
     * discount field that later code writes to. onCreate calls it before anything touches axiatxt
     * or bottomSheetBehavior, so moving that call later would break onBackPressed and the totals.
     */
    public void setUpBottomSwipe() {

        FloatingActionButton fabbar = findViewById(R.id.fab_directions);
        if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
            fabbar.setImageResource(R.drawable.ic_a4networkprint);
        }

        // In combined mode the floating button prints. Otherwise it collapses the sheet and starts
        // saving, through the picking check in picking mode or straight to the confirmation
        // dialog.
        fabbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_paraggelia_bottom);


        LinearLayout llBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        CardView cardViewunderdrag = (CardView) findViewById(R.id.cardunderdrag);

        // The combined list cannot be saved, so the drag card of the sheet is hidden.
        if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
            cardViewunderdrag.setVisibility(View.GONE);

        }
        llBottomSheet.startAnimation(animation);
        fabbar.startAnimation(animation);
        fab_scan.startAnimation(animation);
        txttemaxia = llBottomSheet.findViewById(R.id.txttemaxia);
        axiatxt = llBottomSheet.findViewById(R.id.axiatxt);

        apothikeusi_btn = llBottomSheet.findViewById(R.id.apothikeusi_btn);
        if (Layoutparameter.equals("picking")) {
            apothikeusi_btn.setText("Ενημέρωση Ποσότητας");
        }
        // The save button is always hidden here. Saving is reached through the floating button,
        // and this listener only matters if the button is shown somewhere else.
        apothikeusi_btn.setVisibility(View.GONE);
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

        lowerLayout = findViewById(R.id.LowerLayout);
        scanbtnlowerbtn = findViewById(R.id.scanbtnlower);

        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);

        txtkathariaxia = llBottomSheet.findViewById(R.id.txtkathariaxia);
        txtkathmetaekpt = llBottomSheet.findViewById(R.id.txtkathmetaekpt);
        txtaxiafpa = llBottomSheet.findViewById(R.id.txtaxiafpa);
        txttelikiaxia = llBottomSheet.findViewById(R.id.txttelikiaxia);
        editsxolia = llBottomSheet.findViewById(R.id.editsxolia);
        editgenikiekptosi = llBottomSheet.findViewById(R.id.editgenikiekptosi);
        // Picking documents keep their stored general discount, so the field is read-only there.
        if (Layoutparameter.equals("picking")) {
            editgenikiekptosi.setEnabled(false);
        }

        // Enter applies the typed general discount and recomputes every total label from the
        // adapter. A comma decimal is accepted: "5,5" becomes 5.5. Text that cannot be parsed
        // clears the field and keeps the previous genikiEptosi.
        editgenikiekptosi.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            try {
                                genikiEptosi = Double.parseDouble(editgenikiekptosi.getText().toString().replace(",", "."));
                                myadapter.setGenikiEkptosi(genikiEptosi);
                                myadapter.notifyDataSetChanged();
                                update_sunolikiaxia(myadapter.getTelikiAxia());
                                txtkathariaxia.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getKathariAxia())) + "€");
                                txtkathmetaekpt.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getKathariAxiaMetaEkpt())) + "€");
                                txttelikiaxia.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getTelikiAxia())) + "€");
                                txtaxiafpa.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getSunolikiAxiaFpa())) + "€");
                                hidekeyboard();
                            } catch (Exception ex) {
                                editgenikiekptosi.getText().clear();
                                hidekeyboard();
                            }

                            // Returning false lets the Enter key go on to the default handling
                            // after the discount is applied.
                            return false;

                        default:
                            break;
                    }
                }
                return false;
            }
        });

        txtaxiafpa = llBottomSheet.findViewById(R.id.txtaxiafpa);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);


        // While the sheet is expanded the list and adapter are disabled, so the lines cannot be
        // edited under the summary, and both floating buttons fade out over 180 ms. Collapsing
        // enables them again and fades the buttons back in.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    if (myadapter != null) {
                        Orders_listview.clearFocus();
                        Orders_listview.setEnabled(false);
                        Orders_listview.setItemsCanFocus(true);
                        myadapter.setEnabled(false);
                        myadapter.notifyDataSetChanged();
                    }
                    // The bounce animation started above is stopped for good the first time the
                    // sheet opens.
                    llBottomSheet.clearAnimation();
                    fabbar.clearAnimation();
                    fab_scan.clearAnimation();
                    fabbar.animate().alpha(0f).setDuration(180);
                    fab_scan.animate().alpha(0f).setDuration(180);
                }
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (myadapter != null) {
                        Orders_listview.setEnabled(true);
                        Orders_listview.setItemsCanFocus(true);
                        myadapter.setEnabled(true);
                        myadapter.notifyDataSetChanged();
                    }
                    fabbar.animate().alpha(1f).setDuration(180);
                    fab_scan.animate().alpha(1f).setDuration(180);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Saves the header, the lines and the load flag. onCreate restores them under the same keys,
     * and finished_task lets completeAdapter rebuild from the saved lines without querying again.
     * Customer fields are written only when they are set, so restore falls back to 0 or null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("sxolia", sxolia);
        outState.putString("status_name", status_name);
        outState.putDouble("genikiEptosi", genikiEptosi);
        outState.putString("KINNO", KINNO);
        outState.putInt("KINSTATUS", Kinstatus);
        outState.putParcelableArrayList("Order_items", Order_items);
        outState.putBoolean("finished_task", finished_task);
        outState.putInt("current_TroposPlirwmisID", current_TroposPlirwmisID);
        outState.putString("tropospliromis", tropospliromis);
        // EEAA is taken from the current customer object, so a customer changed during this
        // session is the one reloaded after recreation.
        if (pelatisObject != null) {
            outState.putInt("EEAA", pelatisObject.getEEAA());
        }
        if (pelatisname != null) {
            outState.putString("PelatisName", pelatisname);
        }
        if (PelatisID != 0) {
            outState.putInt("PelatisID", PelatisID);
        }
        if (ListID != null) {
            outState.putString("ListID", ListID);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Cancels the adapter's own background work and hides the spinner of the title dialog. That
     * spinner was shown when the client card was opened from the dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(myadapter!=null){
            myadapter.cancelRunningTasks();
        }
        if(progress_bar!=null){
            progress_bar.setVisibility(View.GONE);
        }

    }

    /**
     * Taps and downward swipes on the title bar and its text both open the info dialog, through
     * OnSwipeTouchListener.
     */
    public void setbar() {
        barlayout = (LinearLayout) findViewById(R.id.barlayout);
        barlayout.setOnTouchListener(new OnSwipeTouchListener(this));
        bartxt = findViewById(R.id.bartxt);
        bartxt.setText(pelatisname);
        bartxt.setOnTouchListener(new OnSwipeTouchListener(this));
        bartxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUpTitleDialog();
            }
        });
    }

    /**
     * Info dialog about the document header. It reads status_name, KINNO, order_date, seira,
     * sxolia and pelatisObject, so it assumes onCreate has set them. The customer's phone and
     * mobile numbers are shown as call buttons sized by layout weight.
     */
    public void setUpTitleDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_paraggeliaprosforainfo);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);

        dialog.show();
        TextView txtprosfora = dialog.findViewById(R.id.txttupos);
        TextView txtnoumero = dialog.findViewById(R.id.txtnoumero);
        TextView txtimerominia = dialog.findViewById(R.id.txtimerominia);
        TextView txtpelatis = dialog.findViewById(R.id.txtpelatis);
        TextView txtdieuthinsi = dialog.findViewById(R.id.txtdieuthinsi);
        TextView txtarithmosPoson = dialog.findViewById(R.id.txtsposot);
        TextView txtstem = dialog.findViewById(R.id.txtstem);
        TextView txtaxiafpa = dialog.findViewById(R.id.txtaxiafpa);
        TextView txttroposplirwmis = dialog.findViewById(R.id.txttroposplirwmis);
        TextView txttupwthikeapo = dialog.findViewById(R.id.txttupwthikeapo);
        TextView txtseiranumber = dialog.findViewById(R.id.seiratxt);
        TextView txtnumber = dialog.findViewById(R.id.txtnumber);
        TextView txtmobilenumber = dialog.findViewById(R.id.txtmobilenumber);
        TextView txteditedDate = dialog.findViewById(R.id.editeddate);
        TextView txtcomment = dialog.findViewById(R.id.txtsxolia);
        // Replaces the activity's progress_bar reference with this dialog's spinner, and onStop
        // hides it.
        progress_bar = dialog.findViewById(R.id.progress_bar);
        txtcomment.setMovementMethod(new ScrollingMovementMethod());
        Button btnexit = dialog.findViewById(R.id.bt_exit);
        btnexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtprosfora.setText(status_name);
        txtnoumero.setText(KINNO);
        txtpelatis.setText(pelatisname);
        txtpelatis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progress_bar.setVisibility(View.VISIBLE);
                startActivity(new Intent(getApplicationContext(), ClientInfo.class).putExtra("EEAA", pelatisObject.getEEAA()));
            }
        });
        // An empty order_date is shown as today's date in dd/MM/yyyy form.
        txtimerominia.setText(!order_date.isEmpty() ? order_date : new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()));
        txtdieuthinsi.setText(dieuthunsi);
        if (myadapter != null) {
            txtarithmosPoson.setText(GeneralUtils._2decimalsformat(myadapter.getCount()));
        } else {
            txtarithmosPoson.setText(GeneralUtils._2decimalsformat(0));
        }

        if (myadapter != null) {
            txtstem.setText(GeneralUtils._2decimalsformat(myadapter.get_sunolikatemaxia()));
        } else {
            txtstem.setText(GeneralUtils._2decimalsformat(0));
        }

        txtaxiafpa.setText(GeneralUtils._2decimalsformat(current_axia) + "€");
        txttroposplirwmis.setText(tropospliromis);
        txttupwthikeapo.setText(edittedbyuser);
        // The series label appears only when seira is not empty. Intent and deep-link paths
        // default it to "".
        if (!seira.isEmpty()) {
            txtseiranumber.setVisibility(View.VISIBLE);
            txtseiranumber.setText(String.valueOf(seira));
        }
        CardView cardviewphone = dialog.findViewById(R.id.cardphone);
        CardView cardViewMobilephone = dialog.findViewById(R.id.cardmobile);


        txteditedDate.setText(String.valueOf(editeddate));
        txtcomment.setText(String.valueOf(sxolia));

        // remaining layout weight shared by the phone and mobile cards
        float weight = 3f;
        LinearLayout.LayoutParams paramstemp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3f);
        // With a phone number the phone card takes weight 2 and weight becomes 2. With no mobile
        // it keeps that weight.
        if (pelatisObject.getETHL1() != null) {
            if (!pelatisObject.getETHL1().isEmpty()) {
                weight = 2f;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
                cardviewphone.setVisibility(View.VISIBLE);
                cardviewphone.setLayoutParams(params);
                txtnumber.setText(pelatisObject.getETHL1());
                txtnumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        permissions_call(pelatisObject.getETHL1());

                    }
                });
            }
        }
        // With a mobile number the mobile card takes weight - 1: 1 when a phone is shown, in which
        // case the phone card is set back to 1 too, or 2 when there is no phone. It also gets a 10
        // px left margin.
        if (pelatisObject.getEKINHTO() != null) {
            if (!pelatisObject.getEKINHTO().isEmpty()) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight - 1f);
                cardViewMobilephone.setLayoutParams(params);
                ViewGroup.MarginLayoutParams mp =
                        (ViewGroup.MarginLayoutParams) cardViewMobilephone.getLayoutParams();
                mp.setMargins(10, 0, 0, 0);
                cardViewMobilephone.setVisibility(View.VISIBLE);
                if (pelatisObject.getETHL1() != null && !pelatisObject.getETHL1().isEmpty()) {
                    cardviewphone.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight - 1f));
                }
                txtmobilenumber.setText(pelatisObject.getEKINHTO());
                txtmobilenumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        permissions_call(pelatisObject.getEKINHTO());
                    }
                });
            }
        }

    }

    /**
     * Places the call directly with ACTION_CALL, which needs the CALL_PHONE permission. The number
     * is trimmed and URI-encoded, and the new-task flag is set on the intent.
     */
    public void callphone(String number_call) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + Uri.encode(number_call.trim())));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }

    /**
     * When GlobalFunctions.actionPhone is set, the user chooses between a call queued as a print
     * job through the phone centre and the dialler. Otherwise the call is placed directly, after a
     * CALL_PHONE permission check. Any exception, including a non-numeric actionPhone, is
     * swallowed.
     */
    public void permissions_call(final String number_call) {
        try {
            if (!GlobalFunctions.actionPhone.isEmpty()) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle("Κλήση");
                builder.setMessage("Θέλετε να γίνει η κλήση μέσω τηλεφωνικού κέντρου;");
                builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new ProductsClass.PreparePCprintJobs("call", number_call, Integer.parseInt(GlobalFunctions.actionPhone)).execute();
                    }
                });
                builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // The dialler gets a +30 prefix in front of the raw number.
                        intent.setData(Uri.parse("tel:+30" + number_call));
                        startActivity(intent);
                    }
                });
                builder.show();
            } else {


                // Without the permission this only asks for it and returns. The grant callback
                // does not retry the call.
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    try {
                        callphone(number_call);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }


                }
            }
        } catch (Exception ex) {

        }


    }

    /**
     * Drawer print actions. An unsaved document is refused, because every action needs a stored
     * KinisiID. Each action gets the trimmed item codes, and picking mode swaps in the picking job
     * names for the print jobs sent to the PC.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (neaprosfora) {
            Toast.makeText(this, "Η παραγγελία δεν μπορεί να εκτυπωθεί καθώς δεν ειναι αποθηκευμένη στη βάση", Toast.LENGTH_LONG).show();
            return true;
        }
        ArrayList<String> orderitemids = new ArrayList<>();
        for (OrderClass_Item_model item_model : Order_items) {
            orderitemids.add(item_model.getKineidos().trim());
        }

        if (id == R.id.ktchprinterbtn) {
            startActivity(new Intent(this, printtests.class).putStringArrayListExtra("Order_Item_Ids", orderitemids).putExtra("KinisiID", KinisiID).putExtra("kitchenprint", true).putExtra("startedFromParalaviParaggeliesProsfores", true));
        } else if (id == R.id.a4printerbtn) {
            startActivity(new Intent(this, printtests.class).putStringArrayListExtra("Order_Item_Ids", orderitemids).putExtra("KinisiID", KinisiID).putExtra("A4print", true).putExtra("startedFromParalaviParaggeliesProsfores", true));
        } else if (id == R.id.printpickingprime) {
            if(Layoutparameter.equals("picking")){
                new ProductsClass.PreparePCprintJobs("pickingord", String.valueOf(KinisiID),1).execute();
            }else{
                new ProductsClass.PreparePCprintJobs("printorder", String.valueOf(KinisiID),1).execute();
            }
        } else if (id == R.id.printkitchenprime) {
            if(Layoutparameter.equals("picking")){
                new ProductsClass.PreparePCprintJobs("pickingordkitchen", String.valueOf(KinisiID),1).execute();
            }else{
                new ProductsClass.PreparePCprintJobs("printordkitchen", String.valueOf(KinisiID),1).execute();
            }
        } else if (id == R.id.printlabelpelati) {
            // The label dialog returns a number as an Integer, which is passed as the third
            // argument of the shipping-sticker job.
            new PosesEtikesDialog(this).setResponseInterface(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    new ProductsClass.PreparePCprintJobs("shippingsticker", String.valueOf(KinisiID), (int) output).execute();
                }
            });
        } else if (id == R.id.bluetooth) {
            if (Layoutparameter.equals("picking")) {
                startActivity(new Intent(this, printtests.class).putStringArrayListExtra("Order_Item_Ids", orderitemids).putExtra("startedFromParalaviParaggeliesProsfores", true).putExtra("KinisiID", KinisiID).putExtra("BLUETOOTHPRINT", true).putExtra("PICKING", true));
            } else {
                startActivity(new Intent(this, printtests.class).putStringArrayListExtra("Order_Item_Ids", orderitemids).putExtra("startedFromParalaviParaggeliesProsfores", true).putExtra("KinisiID", KinisiID).putExtra("BLUETOOTHPRINT", true));
            }
        } else if (id == R.id.apostolietiketasparaggelias) {
            Intent myintent = new Intent(this, printtests.class).putStringArrayListExtra("Order_Item_Ids", orderitemids).putExtra("startedFromParalaviParaggeliesProsfores", true).putExtra("KinisiID", KinisiID).putExtra("BLUETOOTHPRINT", true).putExtra("STICKERPARAGGELIAS", true);
            // On a SUNMI V2 Pro the user says whether label stock is loaded, and the answer goes
            // with the same intent as "sunmihasLabels".
            if (GlobalFunctions.ISSUNMIV2PRO()) {
                AlertDialog.Builder dialogsunmi = new AlertDialog.Builder(this);
                dialogsunmi.setTitle("Κατάσταση Εκτυπωτή SUNmi");
                dialogsunmi.setMessage("Ο εκτυπωτής περιέχει καρούλι με ετικέτες;");
                dialogsunmi.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        myintent.putExtra("sunmihasLabels", true);
                        startActivity(myintent);
                    }
                });
                dialogsunmi.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        myintent.putExtra("sunmihasLabels", false);
                        startActivity(myintent);
                    }
                });
                (dialogsunmi).show();
            } else {
                startActivity(myintent);
            }
        } else {
            // Any other menu id only closes the drawer. Every path returns true, so the item
            // counts as handled.
            drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    private ImageView clienteditbtn;

    /**
     * Starts free-form speech recognition in Greek, with 4000 ms minimum input and silence limits.
     * The result comes back under SPEECH_RECOGNITION, and devices without a recogniser get a
     * toast.
     */
    public void startVoiceSearch() {
        Intent MyIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        MyIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        MyIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "el");
        MyIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 4000);
        MyIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);
        MyIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);


        try {
            startActivityForResult(MyIntent, SPEECH_RECOGNITION);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Η συσκευή σας δεν υποστηρίζει αυτή την δυνατότητα.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set once the lines have been loaded or a single item lookup has succeeded, and kept across
     * recreation. completeAdapter rebuilds from memory when it is true, and combined mode skips
     * reloading.
     */
    private boolean finished_task = false;
    /**
     * Order matters here: the theme is set before super.onCreate, setUpBottomSwipe and setbar run
     * before their views are used, and the start path is chosen last, after the intent fields it
     * reads have been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "asd")
                        .setSmallIcon(R.drawable.primemobilenoimg)
                        .setContentTitle("fgextTitle")
                        .setContentText("textContent")
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // The theme must be chosen before super.onCreate inflates anything, or it has no effect.
        if (GlobalFunctions.BLinkActivated) {
            setTheme(R.style.AppThemeBLINKNOTITLE);
        }

        super.onCreate(savedInstanceState);
        try {
            // Locks the current orientation when the global switch is on. Failures are ignored.
            if (GlobalFunctions.portraitSwitchLock) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_pwlisi_detail);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        activity_context = this;
        KINKINISI = getIntent().getDoubleExtra("KINKINISI", 0);
        // After recreation the customer, header, lines and load flag come from the bundle. On a
        // fresh start only EEAA is taken from the intent, and the other header fields are read
        // further down.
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


        // A null customer here leaves pelatisname unchanged, whether that is null or the restored
        // value. The new-document and copied-document paths test for that later to decide whether
        // to open the customer picker.
        pelatisObject = GlobalFunctions.getPelatisInfoObject(EEAA);
        if (pelatisObject != null) {
            pelatisname = pelatisObject.getEEPWNYMIA();
            ETHL1 = pelatisObject.getETHL1();
            EKINHTO = pelatisObject.getEKINHTO();
            afmpelati = pelatisObject.getEAFM();
            comanydoi = pelatisObject.getEDOYSTR();
        }
        Layoutparameter = getIntent().getStringExtra("Layoutparameter");
        if (Layoutparameter == null) {
            Layoutparameter = "";
        }
        // Deep links pick picking mode with MODE=PICKING in their query. Any other MODE value
        // keeps the extra's mode.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {

            if (getIntent().getData().getQueryParameter("MODE") != null && getIntent().getData().getQueryParameter("MODE").equals("PICKING")) {
                Layoutparameter = "picking";
            }
        }
        // fab_scan must be found before setUpBottomSwipe, which starts its animation.
        fab_scan = findViewById(R.id.fab_scan);
        setUpBottomSwipe();

        setbar();
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);


        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null, R.string.navigation_open, R.string.navigation_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.bringToFront();
        View navHeader = navigationView.getHeaderView(0);
        TextView onomapelatitxt = navHeader.findViewById(R.id.onomapelatitxt);
        TextView listidtxt = navHeader.findViewById(R.id.listidtxt);
        // Only picking mode shows the scan button, and it starts a camera scan under request code
        // 1.
        if (Layoutparameter.equals("picking")) {
            fab_scan.setVisibility(View.VISIBLE);
            fab_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class), 1);
                }
            });
        }

        Kinstatus = getIntent().getIntExtra("KINSTATUS", 0);
        // Missing extras fall back to "0" or "". The title dialog, save and picking paths call
        // isEmpty and equals on these fields, so they must not be null.
        KinisiID = getIntent().getStringExtra("KINID") == null ? "0" : getIntent().getStringExtra("KINID");
        KINNO = getIntent().getStringExtra("Kinno") == null ? "0" : getIntent().getStringExtra("Kinno");
        order_date = getIntent().getStringExtra("date") == null ? "" : getIntent().getStringExtra("date");
        tropospliromis = getIntent().getStringExtra("tropospliromis") == null ? "" : getIntent().getStringExtra("tropospliromis");
        edittedbyuser = getIntent().getStringExtra("edittedbyuser") == null ? "" : getIntent().getStringExtra("edittedbyuser");
        seira = getIntent().getStringExtra("seira") == null ? "" : getIntent().getStringExtra("seira");
        editeddate = getIntent().getStringExtra("editeddate") == null ? "" : getIntent().getStringExtra("editeddate");
        sxolia = getIntent().getStringExtra("sxolia") == null ? "" : getIntent().getStringExtra("sxolia");


        // ListID always mirrors the document id that was loaded, and it is saved under "ListID".
        ListID = KinisiID;
        txttemaxiasunolo = findViewById(R.id.txttemaxiasunolo);
        // sunolikiposotita is not set by this point, so the label reads " / 0" until something
        // else updates it.
        if (Layoutparameter.equals("picking")) {
            txttemaxiasunolo.setVisibility(View.VISIBLE);
            txttemaxiasunolo.setText(" / " + (int) sunolikiposotita);
        }

        // Kinstatus 1 gets one prefix and every other status gets the second. A sale intent
        // ("ispwlisi") overrides both with its trimmed title or the default prefix.
        if (Kinstatus == 1) {
            status_name = "ΠΡΣ";
        } else {
            status_name = "ΠΑΡ";
        }
        if (getIntent().getBooleanExtra("ispwlisi", false)) {
            status_name = getIntent().getStringExtra("pwlisiTitle") == null ? "ΠΩΛ" : getIntent().getStringExtra("pwlisiTitle").trim();
        }

        onomapelatitxt.setText(pelatisname);
        listidtxt.setText((status_name + " ") + KINNO);
        bartxt.setText((status_name + " ") + KINNO + " - " + pelatisname);
        // Runtime camera permission on API 23 and later. Request code 1 is answered in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }

        textsaxia = findViewById(R.id.textsaxia);
        upperLayout = findViewById(R.id.upperlayout);


        // Landscape goes full screen and hides the title bar in both modes. Picking also hides the
        // upper search layout.
        if (Layoutparameter.equals("picking")) {
            upperLayout.setVisibility(View.GONE);
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                barlayout.setVisibility(View.GONE);

            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                barlayout.setVisibility(View.VISIBLE);
            }

        } else {

            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                barlayout.setVisibility(View.GONE);

            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                barlayout.setVisibility(View.VISIBLE);
            }

        }

        parent_view = findViewById(android.R.id.content);
        // DisplayXondriki and Username are read from the shared preferences file but are not used
        // again in this class.
        sharedPreferences = this.getSharedPreferences("PRMSHAREDPREFS", MODE_PRIVATE);
        DisplayXondriki = sharedPreferences.getBoolean("DisplayXondriki", false);
        Username = sharedPreferences.getString("Username", "");
        dialog = new WaitDialog(this);
        dialog.setCancelable(false);

        et_search = findViewById(R.id.et_search);
        axiatxt.setText(GeneralUtils._2decimalsformat(current_axia) + "€");
        // Enter with text that is not blank runs a multi-field lookup and consumes the key. With
        // blank text it falls through to default and returns false, so nothing is searched.
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (!et_search.getText().toString().trim().equals("")) {
                                new get_scanned_item_info(false, true).execute(et_search.getText().toString());
                                return true;
                            }
                            default:
                            break;
                    }
                }
                return false;
            }
        });
        et_hidden = findViewById(R.id.et_hidden);
        // Hidden field that takes hardware scanner input on SUNMI devices in picking mode. It has
        // the same Enter handling as the search box.
        et_hidden.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (!et_hidden.getText().toString().trim().equals("")) {
                                new get_scanned_item_info(false, true).execute(et_hidden.getText().toString());
                                return true;
                            }

                            default:
                            break;
                    }
                }
                return false;
            }
        });
        // A long press opens the category tree for this customer's code and type. The chosen codes
        // come back under request code 11. It reads pelatisObject, so a missing customer stops it.
        et_search.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                startActivityForResult(new Intent(getApplicationContext(), TreeActivity.class).putExtra("startedfromParaggelies", true).putExtra("kwdikospelati", String.valueOf(pwlisiDetailActivity.this.pelatisObject.getEKWDIKOS()).trim()).putExtra("tiposPelati", pelatisObject.getETYPOS()).putExtra("startedFromParalaviEidwnForm", true), 11);
                return false;
            }
        });
        ic_search = findViewById(R.id.ic_search);
        ic_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.getText().toString().trim().equals("");
            }
        });
        bt_clear = findViewById(R.id.bt_clear);
        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.getText().clear();
                et_search.requestFocus();
                hidekeyboard();
            }
        });
        bt_mic = findViewById(R.id.bt_mic);
        bt_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVoiceSearch();
            }
        });
        // Moves the cursor to the end of the search text, then starts a camera scan under request
        // code 1.
        scanbtn = findViewById(R.id.scanbtn);
        scanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setSelection(et_search.getText().length());
                startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class), 1);
            }
        });

        tropospliromiscombobox = findViewById(R.id.tropospliromiscombobox);
        View spinnerimg = findViewById(R.id.spinnerimg);
        spinnerimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                tropospliromiscombobox.performClick();
            }
        });
        // The payment spinner is filled after tropospliromis is read from the intent, so the right
        // method can be preselected.
        populateTropoiPlirwmis();
        neaprosfora = getIntent().getBooleanExtra("neaprosfora", false);


        clienteditbtn = findViewById(R.id.clienteditbtn);
        // The customer can be changed only when Kinstatus is 1. The picker result comes back under
        // request code 3.
        clienteditbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Kinstatus == 1) {
                    Intent intent_clientresults = new Intent(pwlisiDetailActivity.this, ClientResults.class);
                    intent_clientresults.putExtra("started_from_paralavieidwnform", true).putExtra("fromParaggelia", true);
                    startActivityForResult(intent_clientresults, 3);
                } else {
                    Toast.makeText(pwlisiDetailActivity.this, "Η συγκεκριμένη έκδοση της εφαρμογής επιτρέπει αλλαγή πελάτη μόνο σε νέα προσφορά.", Toast.LENGTH_LONG).show();
                }
            }
        });
        Orders_listview = findViewById(R.id.palaraves_listiview);
        Orders_listview.setItemsCanFocus(true);
        Orders_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PopupMenu menu = new PopupMenu(pwlisiDetailActivity.this,view, Gravity.CENTER,0, R.style.PopupMenuMoreRight);
                menu.getMenuInflater().inflate(R.menu.menu_paralavi_paraggelies_prosfores, menu.getMenu());
                menu.show();
                return true;
            }
        });
        if (GlobalFunctions.ISSUNMI() && Layoutparameter.equals("picking")) {
            et_hidden.requestFocus();
        }
        // A new document with no customer first takes the next counter number. A result of "0"
        // means no counter was found, and the activity closes. Otherwise the customer picker
        // opens, and cancelling it closes the activity too.
        if (neaprosfora && pelatisname == null) {
            KINNO = String.valueOf(ParaggeliesGlobalClass.GetAthristiNumberFORPARAGGELIES(ProductsClass.Seira, 25)).trim();
            if (KINNO.equals("0")) {
                Toast.makeText(this, "Δεν βρέθηκε αθροιστής.", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Intent intent_clientresults = new Intent(this, ClientResults.class);
                intent_clientresults.putExtra("started_from_paralavieidwnform", true).putExtra("fromParaggelia", true);
                startActivityForResult(intent_clientresults, 3);
            }
        } else {
            // Combined mode loads the merged lines of every id in "KiniseisIDS" once. After
            // recreation finished_task is true, so this branch is skipped and the final else
            // rebuilds the list from the saved lines. The drawer and the title-bar gestures are
            // disabled.
            if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false) && !finished_task) {
                String ordersIDs = getIntent().getStringExtra("KiniseisIDS");
                getConcentratedOrders(ordersIDs);
                bartxt.setText("Διαδικασία Μαζικής Συλλογής");
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                barlayout.setOnTouchListener(null);
                barlayout.setOnClickListener(null);
                bartxt.setOnTouchListener(null);
                bartxt.setOnClickListener(null);


                // The merged list has its own placement: in portrait it sits below the upper
                // layout, and on screens that is9inchandMore rejects it sits below the title bar.
                if (getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(10, 5, 10, 10);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.upperlayout);
                    Orders_listview.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams));
                } else {
                    if (!GlobalFunctions.is9inchandMore(this)) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 5, 10, 10);
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.barlayout);
                        findViewById(R.id.linearlistparent).setLayoutParams(layoutParams);
                    }

                }
            } else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                // Deep-link path. The document id comes from the KINISIID query parameter and the
                // header fields are read from the database by that id. A missing or non-numeric id
                // throws out of onCreate.
                isoutsideintent = true;
                KinisiID = getIntent().getData().getQueryParameter("KINISIID");

                int kinnogotten = GlobalFunctions.PAR_GETKINNO(Integer.parseInt(KinisiID));

                // A number of 0 means the document does not exist. The app closes after a 1500 ms
                // delay, so the toast can be read first.
                if (kinnogotten == 0) {
                    Toast.makeText(this, "Η παραγγελία δεν βρέθηκε", Toast.LENGTH_SHORT).show();
                    mainhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishAffinity();
                            System.exit(0);
                        }
                    }, 1500);
                } else {
                    KINNO = String.valueOf(kinnogotten);
                    // Customer, status, comments, date and series are read for the linked
                    // document, and the date is formatted with the pattern the save path parses.
                    pelatisObject = GlobalFunctions.getPelatisInfoObject(GlobalFunctions.PAR_GETPELATISEEAA(Integer.parseInt(KinisiID)));
                    pelatisname = pelatisObject != null ? pelatisObject.getEEPWNYMIA() : null;
                    Kinstatus = GlobalFunctions.PAR_GETKINSTATUS(Integer.parseInt(KinisiID));
                    sxolia = GlobalFunctions.PAR_GETKINSXOLIA1(Integer.parseInt(KinisiID));
                    java.util.Date imerominia = GlobalFunctions.PAR_GETKINIMEROMINIA(Integer.parseInt(KinisiID));
                    if (imerominia != null) {
                        // HH is the 24-hour clock. The save path parses
                        // order_date back with this same pattern. Both must change together, and a
                        // date passed in the intent must follow it too, or saving fails with a
                        // toast.
                        order_date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(imerominia);
                    } else {
                        order_date = "";
                    }
                    seira = GlobalFunctions.PAR_GETKINLOG(Integer.parseInt(KinisiID));

                    // Lines are loaded only with a live session, a real id and number, and a known
                    // customer. Without a session the user is sent to sign in first.
                    if (GlobalFunctions.isConnected) {
                        if (!KinisiID.equals("0") && !KINNO.equals("0") && pelatisObject != null) {
                            bartxt.setText(status_name + " " + KINNO + " - " + pelatisname);
                            completeAdapter();
                        } else {
                            Toast.makeText(this, "Η παραγγελία δεν βρέθηκε.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Παρακαλώ συνδεθείτε με τα στοιχεία σας πρώτα.", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(this, MainActivity.class).putExtra("action_authenticate", true));
                    }
                }
            } else if (getIntent().getBooleanExtra("isCopied", false) && pelatisObject == null) {
                // A copied document with no customer loads the source lines first, then takes a
                // new number and asks for the customer. The copy warnings are switched off in
                // completeAdapter and get_Order_items.
                completeAdapter();
                KINNO = String.valueOf(ParaggeliesGlobalClass.GetAthristiNumberFORPARAGGELIES(ProductsClass.Seira, 25)).trim();
                if (KINNO.equals("0")) {
                    Toast.makeText(this, "Δεν βρέθηκε αθροιστής.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Intent intent_clientresults = new Intent(this, ClientResults.class);
                    intent_clientresults.putExtra("started_from_paralavieidwnform", true).putExtra("fromParaggelia", true);
                    startActivityForResult(intent_clientresults, 3);
                }
            } else {

                completeAdapter();


            }


        }


    }

    ProgressBar progress_bar;
    private LinearLayout upperLayout, lowerLayout;

    /**
     * Loads the lines on the first call and rebuilds the adapter from Order_items on later calls,
     * for example after recreation. Picking uses a separate row layout and passes true to the
     * adapter. On large screens the keyboard is hidden after 100 ms, once the layout has taken
     * focus.
     */
    private void completeAdapter() {
        if (!finished_task) {
            new get_Order_items().execute();
        } else {
            if (Layoutparameter.equals("picking")) {
                myadapter = new pwliseisDetailsAdapter(this, R.layout.forma_paraggelies_prosofores_item, Order_items, true);

            } else {
                myadapter = new pwliseisDetailsAdapter(this, R.layout.paralavi_eidwn_list_item, Order_items, false);
            }
            if (getIntent().getBooleanExtra("isCopied", false)) {
                myadapter.setShouldalert(false);
            }
            Orders_listview.setAdapter(myadapter);
            Orders_listview.setItemsCanFocus(true);
            myadapter.setGenikiEkptosi(genikiEptosi);
            // The general discount field and the comments are refilled from the restored values,
            // because the views are new after recreation.
            editgenikiekptosi.setText(GeneralUtils._2decimalsformat(genikiEptosi));
            myadapter.notifyDataSetChanged();
            update_sunolikiaxia(myadapter.getTelikiAxia());
            update_temaxia(myadapter.get_sunolikatemaxia());
            txtkathariaxia.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getKathariAxia())) + "€");
            txtkathmetaekpt.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getKathariAxiaMetaEkpt())) + "€");
            txttelikiaxia.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getTelikiAxia())) + "€");
            txtaxiafpa.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getSunolikiAxiaFpa())) + "€");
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

    }

    /**
     * Merged load. isMultipleOrders keeps the adapter until the new one is built, and the
     * constructor stores the comma-joined ids in KinisiID for the query.
     */
    public void getConcentratedOrders(String kinisiesdoja) {
        isMultipleOrders = true;
        new get_Order_items(kinisiesdoja).execute();
    }

    /**
     * Two-column side grid with two tabs: suggested items and this customer's purchase history.
     * Switching tabs cancels the running load and the adapter's tasks before the new query starts,
     * so rows from the old tab are not added to the new list.
     */
    public void populateSideList() {


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        txtagapimena = findViewById(R.id.txtagapimena);
        txtistoriko = findViewById(R.id.txtistoriko);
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
        // The first tab is selected and loaded when the grid is set up.
        new getApothikiList().execute();

    }

    /**
     * Exact single lookup, used when another component asks for a code.
     */
    public void searchItem(String kodikos) {
        new get_scanned_item_info(false, false).execute(kodikos.trim());
    }

    /**
     * The parameter is the final money total, not a quantity. It is stored in current_axia and
     * shown on both the sheet handle and the summary.
     */
    public void update_sunolikiaxia(double temaxia) {
        current_axia = temaxia;
        axiatxt.setText(GeneralUtils._2decimalsformat(current_axia) + "€");
        txttelikiaxia.setText(GeneralUtils._2decimalsformat(current_axia) + "€");

    }

    public void update_axiaFPA(double axiaFPA) {
        txtaxiafpa.setText(String.valueOf(GeneralUtils._2decimalsformat(axiaFPA)) + "€");
    }

    public void update_kathariaxia(double kathariaxia) {
        txtkathariaxia.setText(String.valueOf(GeneralUtils._2decimalsformat(kathariaxia)) + "€");

    }

    public void update_kathariaxiametaekpt(double ekpt) {
        txtkathmetaekpt.setText(String.valueOf(GeneralUtils._2decimalsformat(ekpt)) + "€");

    }

    private String KinisiID = "";
    private String ETHL1, EKINHTO, edittedbyuser;


    /**
     * Confirmation and save. The text shows the status, customer, total, payment method, address
     * and the balance after the save. Yes builds one upload line per order line and calls the save
     * that fits the mode and status. No closes the activity without saving, and the third button
     * only closes the dialog.
     */
    public void openParaggeliaInfoDialog(boolean isPrompted) {
        et_search.requestFocus();
        if (pelatisObject != null) {
            final AlertDialog dialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogview = getLayoutInflater().inflate(R.layout.epivevaiwsi_kataxorisis_paraggelias_dialog, null);
            builder.setView(dialogview);
            dialog = builder.create();
            dialog.show();
            dialog.setCancelable(false);
            TextView txtnaginepiboli = dialog.findViewById(R.id.txtprosforaname);
            TextView title = dialog.findViewById(R.id.title);
            // Statuses up to 1 get the offer wording and 2 gets the order wording. Higher statuses
            // keep the layout's default text.
            if (Kinstatus <= 1)
            {
                txtnaginepiboli.setText("Θέλετε να γίνει ενημέρωση της Προσφοράς No. " + KINNO);
                title.setText("Ενημέρωση Προσφοράς");
            } else if (Kinstatus == 2) {
                txtnaginepiboli.setText("Θέλετε να γίνει ενημέρωση της Παραγγελίας No. " + KINNO);
                title.setText("Ενημέρωση Παραγγελίας");
            }

            TextView epafi = dialog.findViewById(R.id.txtepafi);
            epafi.setText("στην επαφή " + pelatisObject.getEEPWNYMIA());

            TextView txttsunolo = dialog.findViewById(R.id.txttsunolo);
            txttsunolo.setText("με Τ.Σύνολο " + String.valueOf(GeneralUtils._2decimalsformat(myadapter.getTelikiAxia())) + "€");

            TextView tplirwmis = dialog.findViewById(R.id.txttplirwmis);
            tplirwmis.setText("και Τ.Πληρωμής: " + tropospliromis);

            TextView txttdieuthinsi = dialog.findViewById(R.id.txttdieuthinsi);
            txttdieuthinsi.setText("στην Διεύθυνση: " + pelatisObject.getEDIEYUYNSH());

            TextView txttupoloipo = dialog.findViewById(R.id.txttupoloipo);

            Button btnoxi = dialogview.findViewById(R.id.btnoxi);
            btnoxi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            Button btnnai = dialogview.findViewById(R.id.btnnai);
            btnnai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The connection is tested before any work. The upload lines are rebuilt from
                    // Order_items on every confirmation, so edits made since the last attempt are
                    // included.
                    if (ConnectionsClass.TestCurrentConnection()) {

                        paraggeliaitems = new ParaggeliaUploadItem[Order_items.size()];

                        String comments = "";
                        if (editsxolia.getText().toString() == null) {
                            comments = "";
                        } else {
                            comments = editsxolia.getText().toString().trim();
                        }

                        // Every upload line carries the current KINNO, the customer code and EEAA,
                        // and the general discount. The line's net value is the net unit value
                        // times kinposot: 8.5 times 4 gives 34.
                        for (int y = 0; y < Order_items.size(); y++) {
                            paraggeliaitems[y] = new ParaggeliaUploadItem("1", Integer.parseInt(KINNO), String.valueOf(pelatisObject.getEKWDIKOS()), Order_items.get(y).getKineidos().trim().toLowerCase(), String.valueOf(Order_items.get(y).getKinposot()), String.valueOf(Order_items.get(y).getTimiXorisFPA()), String.valueOf(Order_items.get(y).getFpa()), String.valueOf(Order_items.get(y).getKinonomasia()), String.valueOf(Order_items.get(y).getKinekptosi()), String.valueOf(Order_items.get(y).getKinekptosi2()), String.valueOf(genikiEptosi), Order_items.get(y).getKathariaxia() * Order_items.get(y).getKinposot(), String.valueOf(pelatisObject.getEEAA()), String.valueOf(Order_items.get(y).getKinid()), String.valueOf(Order_items.get(y).getApmagora()), Order_items.get(y).getKinpick(), Order_items.get(y).getPARID());
                        }
                        try {
                            // The credit-limit check comes before every save path, picking
                            // included.
                            if (checkPlafon()) {
                                String comanyaddress;
                                if (pelatisObject.getEDIEYUYNSH() == null) {
                                    comanyaddress = "";
                                } else {
                                    comanyaddress = pelatisObject.getEDIEYUYNSH();
                                }
                                // A blank order_date saves with the current time. Any other value
                                // must parse as dd/MM/yyyy HH:mm, and a ParseException ends in the
                                // generic failure toast.
                                Date date = order_date.isEmpty() ? new Date(System.currentTimeMillis()) : new Date(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(order_date).getTime());

                                Timestamp time = new Timestamp(date.getTime());

                                // A new document sends 0 as the header number. The upload lines
                                // built above keep the counter number taken in onCreate.
                                if (neaprosfora) {
                                    KINNO = "0";
                                }
                                // Status 2 sends 45 as the second status argument and every other
                                // status sends 44.
                                int kinstatus = 44;
                                if (Kinstatus == 2) {
                                    kinstatus = 45;
                                }
                                // Picking always updates the existing document with the picked
                                // quantities, whatever its status. isPrompted is true only when
                                // the user agreed to the status change in check_picking_sunola.
                                if (Layoutparameter.equals("picking")) {
                                    ParaggeliesGlobalClass.UpdateOrderWithPicking(paraggeliaitems, Integer.parseInt(KinisiID), Integer.parseInt(KINNO), comments, isPrompted, activity_context, seira);
                                } else {
                                    // A new document takes the current global series. A saved one
                                    // can be changed only up to status 1, and any other status
                                    // gets the refusal toast.
                                    if (neaprosfora) {
                                        seira = ProductsClass.Seira;
                                        if (Kinstatus <= 2) {
                                            ParaggeliesGlobalClass.CreateOrAlterOrder(paraggeliaitems, Integer.parseInt(KinisiID), 0, String.valueOf(pelatisObject.getEKWDIKOS()), String.valueOf(pelatisObject.getEEAA()), time, myadapter.getTelikiAxia(), comments, comanyaddress, pelatisObject.getEEPWNYMO(), pelatisObject.getEONOMA(), pelatisObject.getEPOLH(), pelatisObject.getEPERIOXI(), pelatisObject.getETT(), pelatisObject.getEKINHTO(), pelatisObject.getEDIEYUYNSH(), pelatisObject.getEAFM().length() >= 9, myadapter.get_sunolikatemaxia(), comments, genikiEptosi, true, myadapter.getKathariAxiaMetaEkpt(), myadapter.getAPMsum(), false, Kinstatus, kinstatus, activity_context, current_TroposPlirwmisID, seira);
                                        }
                                    } else {
                                        if (Kinstatus <= 1) {
                                            ParaggeliesGlobalClass.CreateOrAlterOrder(paraggeliaitems, Integer.parseInt(KinisiID), Integer.parseInt(KINNO), String.valueOf(pelatisObject.getEKWDIKOS()), String.valueOf(pelatisObject.getEEAA()), time, myadapter.getTelikiAxia(), comments, comanyaddress, pelatisObject.getEEPWNYMO(), pelatisObject.getEONOMA(), pelatisObject.getEPOLH(), pelatisObject.getEPERIOXI(), pelatisObject.getETT(), pelatisObject.getEKINHTO(), pelatisObject.getEDIEYUYNSH(), pelatisObject.getEAFM().length() >= 9, myadapter.get_sunolikatemaxia(), comments, genikiEptosi, true, myadapter.getKathariAxiaMetaEkpt(), myadapter.getAPMsum(), false, Kinstatus, kinstatus, activity_context, current_TroposPlirwmisID, seira);
                                        } else {
                                            Toast.makeText(pwlisiDetailActivity.this, "H ενέργεια δεν επιτρέπεται.", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }
                            } else {
                                Toast.makeText(pwlisiDetailActivity.this, "Το πλαφόν του πελάτη δεν επαρκεί για την καταχώρηση της νέας παραγγελίας.", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception ex) {
                            ex.toString();
                            Toast.makeText(pwlisiDetailActivity.this, "Η ενημέρωση απέτυχε.", Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        Toast.makeText(pwlisiDetailActivity.this, "Παρακαλώ βεβαιωθείτε για την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            Button btnakr = dialogview.findViewById(R.id.btnakr);
            btnakr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Unless the payment method is exactly the literal checked here, the document total is
            // added to the shown balance. For that method the balance is shown unchanged.
            if (!tropospliromis.equals("ΜΕΤΡΗΤΑ")) {
                txttupoloipo.setText("Νέο Υπόλοιπο: " + String.valueOf(GeneralUtils._2decimalsformat(pelatisObject.getEYPOLOIPO().floatValue() + myadapter.getTelikiAxia())) + "€");
            } else {
                txttupoloipo.setText("Νέο Υπόλοιπο: " + String.valueOf(GeneralUtils._2decimalsformat(pelatisObject.getEYPOLOIPO().floatValue())) + "€");

            }

        } else {
            Toast.makeText(this, "Ο πελάτης δεν μπορεί να είναι κενός", Toast.LENGTH_SHORT).show();
        }
    }


    private ParaggeliaUploadItem[] paraggeliaitems;
    private double pelatis_plafon = 0.0;


    /**
     * Loads the lines of one document, or the merged lines of several, into Order_items, then
     * builds the adapter and fills every total label. A database error shows a toast and closes
     * the activity. The boolean constructor is used after a customer change and applies that
     * customer's general discount.
     */
    public class get_Order_items extends AsyncTask<String, Void, String> {
        private String result;
        private ResultSet set;
        private Connection conn;
        private boolean changeforNewPelatisPrice = false;


        /**
         * A single load clears the adapter first, so nothing uses a half-built one. A merged load
         * keeps it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isMultipleOrders) {
                myadapter = null;
            }

        }

        public get_Order_items(boolean changeforNewPelatisPrice) {
            this.changeforNewPelatisPrice = changeforNewPelatisPrice;
        }

        public get_Order_items() {
        }

        /**
         * Overwrites the activity's KinisiID with the comma-joined ids, which doInBackground
         * splits again.
         */
        public get_Order_items(String IDs) {
            pwlisiDetailActivity.this.KinisiID = IDs;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                try {
                    StringBuilder stquery = new StringBuilder();
                    String[] kinisiIds = new String[0];
                    // The merged query sums ordered, delivered and picked quantities per item
                    // across all the given documents. Prices and discounts are selected as 0,
                    // because the merged list is for picking only.
                    if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                        kinisiIds = pwlisiDetailActivity.this.KinisiID.split(",");
                        stquery.append("select '' as kinshipto,apoeidh.appartnumber,apoeidh.ap_sales_min_qty ,apoeidh.ap_sales_incr_qty, apoeidh.apmagora ,EFPA.OMADA1 as fpaomada1 , apoeidh.apfpa,apoeidh.apxondriki,apoeidh.apperigrafi as kinonomasia,KINPAR.kineidos,apoeidh.apxondriki,sum(KINPAR.kinposot) as kinposot,0 as kintmonad,0 as kinekptosi,0 as kinekptosi2,0 as parid,0 as kinposo ,sum(KINPAR.kinektel) as kinektel, sum(KINPAR.kinpick) as kinpick,KINPAR.kinffpa,apoeidh.apthesi,apoeidh.apapothema ,apoeidh.apdesm,apoeidh.apbarcd,apoeidh.APSNORLOT,MONMETRISIS.MONADA,apoeidh.apid,apoeidh.apminpos,apoeidh.apminkerdos from KINPARMAST INNER JOIN KINPAR ON KINPAR.KINIDMASTER = KINPARMAST.KINID inner join APOEIDH on kinpar.kineidos = APOEIDH.apkodikos left join MONMETRISIS on APOEIDH.APMONADA = MONMETRISIS.AA inner join EFPA on APOEIDH.APFPA = EFPA.AA  where KINPARMAST.KINID in  (");
                        // One placeholder for each id: "12,15,20" gives "in (?,?,?)", and each id
                        // is bound trimmed.
                        for (int i = 0; i < kinisiIds.length; i++) {
                            stquery.append(i == 0 ? "?" : ",?");
                        }
                        stquery.append(")");
                        stquery.append(" group by apoeidh.appartnumber,apoeidh.ap_sales_min_qty ,apoeidh.ap_sales_incr_qty, apoeidh.apmagora ,EFPA.OMADA1, apoeidh.apfpa,apoeidh.apxondriki,apoeidh.apperigrafi,KINPAR.kineidos,apoeidh.apxondriki,KINPAR.kinffpa,apoeidh.apthesi,apoeidh.apapothema ,apoeidh.apdesm,apoeidh.apbarcd,apoeidh.APSNORLOT,MONMETRISIS.MONADA,apoeidh.apid,apoeidh.apminpos,apoeidh.apminkerdos");


                    } else {
                        // A single document is read with the unit price, discounts and general
                        // discount stored on its lines. The rows are ordered by shelf location and
                        // then by line order.
                        stquery.append("select  apoeidh.appartnumber,apoeidh.ap_sales_min_qty ,apoeidh.ap_sales_incr_qty, apoeidh.apmagora ,EFPA.OMADA1 as fpaomada1  ,apoeidh.apfpa,kintrans.kttmonad as kintmonad,KINTRANS.kteidosperig as kinonomasia,kintrans.kteidos as kineidos,kintrans.ktposo as kinposo,kintrans.ktposotht as kinposot,0 as kinektel,  0 as kinpick,kintrans.ktffpa as kinffpa,apoeidh.apthesi,apoeidh.apapothema,apoeidh.apdesm,apoeidh.apbarcd,apoeidh.APSNORLOT,MONMETRISIS.MONADA,kintrans.ktekptwsh as kinekptosi ,kintrans.ktekptwsh2 kinekptosi2, kinmast.KMEKPTOSI as GenikiEkptosi,apoeidh.apid,kinmast.kmshipto as kinshipto,apoeidh.apminpos,apoeidh.apminkerdos,0 as PARID \n from KINMAST INNER JOIN KINTRANS ON KINMAST.KMID = KINTRANS.IDMAST inner join APOEIDH on kintrans.kteidos = APOEIDH.apkodikos left join MONMETRISIS on APOEIDH.APMONADA = MONMETRISIS.AA inner join EFPA on APOEIDH.APFPA = EFPA.AA  where KINMAST.KMID=?");
                        stquery.append(" order by apthesi,kintrans.KTXIL");

                    }

                    String query = stquery.toString();
                    conn = ConnectionsClass.startConnection();
                    PreparedStatement statement = conn.prepareStatement(query);
                    if (!getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                        statement.setString(1, pwlisiDetailActivity.this.KinisiID);
                    } else {
                        for (int i = 0; i < kinisiIds.length; i++) {
                            statement.setString(i + 1, kinisiIds[i].trim());
                        }
                    }
                    set = statement.executeQuery();
                    // Rows are appended, never replacing what is already there. A reload must
                    // start from an empty list. dieuthunsi is set again from each row, so the last
                    // row's ship-to value wins.
                    while (set.next()) {

                        dieuthunsi = set.getString("kinshipto");
                        Order_items.add(new OrderClass_Item_model(set.getString("kineidos"), set.getString("kinonomasia"), set.getDouble("kinposo"), set.getDouble("kinposot"), set.getDouble("kinektel"), set.getDouble("kinpick"), set.getDouble("kinffpa"), set.getString("apthesi"), set.getDouble("kintmonad"), set.getDouble("apapothema"), set.getDouble("apdesm"), set.getString("apbarcd"), set.getInt("APSNORLOT"), set.getString("MONADA"), set.getDouble("kinekptosi"), set.getDouble("kinekptosi2"), set.getInt("apid"), set.getDouble("apminpos"), set.getDouble("apminkerdos"), set.getDouble("apmagora"), set.getDouble("fpaomada1"), set.getDouble("ap_sales_min_qty"), set.getDouble("ap_sales_incr_qty"), set.getInt("PARID"), set.getString("appartnumber")));
                        // The general discount belongs to the header, so every row of a single
                        // document carries the same value.
                        if (!getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                            genikiEptosi = set.getDouble("GenikiEkptosi");
                        }

                    }
                    set.close();
                    conn.close();
                } catch (Exception ex) {
                    // A load error is returned as text and leaves any rows already read in the
                    // list.
                    result = ex.toString();
                }
            } finally {
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            // Any error text shows a toast and closes the activity before an adapter is built.
            if (r != null) {
                Toast.makeText(pwlisiDetailActivity.this, "Προέκυψε πρόβλημα : " + r, Toast.LENGTH_LONG).show();
                finish();
                return;
            }


            // Combined mode always uses the picking row layout and switches the adapter's alerts
            // off. The merged rows have no prices to adjust.
            if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                myadapter = new pwliseisDetailsAdapter(pwlisiDetailActivity.this, R.layout.forma_paraggelies_prosofores_item, pwlisiDetailActivity.this.Order_items, true);
                myadapter.setShouldalert(false);
                editgenikiekptosi.setText(GeneralUtils._2decimalsformat(genikiEptosi));
                Orders_listview.setAdapter(myadapter);
                Orders_listview.setItemsCanFocus(true);
                finished_task = true;
                myadapter.notifyDataSetChanged();
                update_temaxia(myadapter.get_sunolikatemaxia());
                txtkathariaxia.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getKathariAxia())) + "€");
                update_sunolikiaxia(myadapter.getTelikiAxia());
                txtkathmetaekpt.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getKathariAxiaMetaEkpt())) + "€");
                txtaxiafpa.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getSunolikiAxiaFpa())));
                editsxolia.setText(String.valueOf(sxolia));
                if (GlobalFunctions.ISSUNMI() && Layoutparameter.equals("picking")) {
                    et_hidden.requestFocus();
                }
            } else {
                // Picking lines use their own row layout and pass true to the adapter. Copied
                // documents also switch its alerts off.
                if (Layoutparameter.equals("picking")) {
                    myadapter = new pwliseisDetailsAdapter(pwlisiDetailActivity.this, R.layout.forma_paraggelies_prosofores_item, Order_items, true);
                } else {
                    myadapter = new pwliseisDetailsAdapter(pwlisiDetailActivity.this, R.layout.paralavi_eidwn_list_item, Order_items, false);
                }
                if (myadapter != null) {
                    if (getIntent().getBooleanExtra("isCopied", false)) {
                        myadapter.setShouldalert(false);
                    }
                }
                if (pelatisObject != null) {
                    if (pelatisObject.getEKATHGORIA() == 1) {
                        myadapter.adapterHasFPA(true);
                    } else {
                        myadapter.adapterHasFPA(false);
                    }
                    // Category 1 customers see prices with VAT: a stored unit price of 10 at 24%
                    // becomes 12.4, and 10 is kept as the net price. Other customers see the
                    // stored unit price as both values.
                    for (OrderClass_Item_model myitem : Order_items) {
                        if (pelatisObject.getEKATHGORIA() == 1) {
                            myitem.setTimi(myitem.getTmonad() + myitem.getTmonad() * (myitem.getFpa() / 100));
                            myitem.setTimiXorisFPA(myitem.getTmonad());
                        } else {
                            myitem.setTimiXorisFPA(myitem.getTmonad());
                            myitem.setTimi(myitem.getTmonad());
                        }
                    }
                    // Only a reload after a customer change takes over that customer's general
                    // discount; other loads keep the stored one.
                    if (changeforNewPelatisPrice) {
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
                txtkathariaxia.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getKathariAxia())) + "€");
                update_sunolikiaxia(myadapter.getTelikiAxia());
                txtkathmetaekpt.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getKathariAxiaMetaEkpt())) + "€");
                txtaxiafpa.setText(String.valueOf(GeneralUtils._2decimalsformat(myadapter.getSunolikiAxiaFpa())));
                editsxolia.setText(String.valueOf(sxolia));
            }

        }
    }

    /**
     * Loads the side grid. History mode returns up to 100 items this customer has bought in the
     * listed movement kinds, newest last-purchase date first. The default mode returns the
     * suggested items ordered by location and description.
     */
    public class getApothikiList extends AsyncTask<String, Void, String> {
        private String result;
        private String query = "";
        private Connection conn;
        ResultSet set;
        StringBuilder stquery;
        private boolean isIstoriko = false;

        getApothikiList() {

        }

        getApothikiList(boolean isIstoriko) {
            this.isIstoriko = isIstoriko;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list is started for each run, so a cancelled run cannot add rows to the list
            // of the next one.
            sideItemslist = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                try {
                    if (isIstoriko) {
                        stquery = new StringBuilder();
                        stquery.append("Select top 100 apoeidh.apkodikos,apoeidh.apmagora, apoeidh.apid, apoeidh.apthesi, apoeidh.apapothema,apoeidh.apbarcd,apoeidh.appartnumber, apperigrafi,apoeidh.apdesm,  efpa.omada1 as BasicVat, cast((apapothema - apdesm) as numeric(18,2)) as 'Διαθέσιμα', cast(aplianiki as numeric(18,2)) as 'ΛΙΑΝΙΚΗ', cast(apxondriki as numeric(18,2)) as 'ΧΟΝΔΡΙΚΗ', max(KTHMEROMHNIA) as 'Τ.ΗΜΕΡΟΜΗΝΙΑ' from apoeidh inner join kintrans on apoeidh.apkodikos = kintrans.kteidos inner join efpa on apoeidh.APFPA=efpa.aa where KTPELATHS = ?");
                        stquery.append(" and kttipos = ?");
                        stquery.append(" and KTKINISI IN (1,2,11,7,21)");
                        stquery.append("group by apoeidh.apmagora, apkodikos, apid, apthesi, apapothema, apbarcd, appartnumber, apperigrafi, apdesm, omada1, aplianiki, apxondriki order by 'Τ.ΗΜΕΡΟΜΗΝΙΑ' desc");
                    } else {
                        stquery = new StringBuilder();
                        stquery.append("Select apoeidh.apkodikos,apoeidh.apmagora, apoeidh.apid, apoeidh.apthesi, apoeidh.apapothema,apoeidh.apbarcd,apoeidh.appartnumber," + "apoeidh.apperigrafi,apoeidh.apdesm,  efpa.omada1 as BasicVat, cast((apapothema - apdesm) as numeric(18,2)) as 'Διαθέσιμα', " + "cast(aplianiki as numeric(18,2)) as 'ΛΙΑΝΙΚΗ', " + "cast(apxondriki as numeric(18,2)) as 'ΧΟΝΔΡΙΚΗ' " + "from apoeidh inner join protasiseshop on apoeidh.apkodikos=protasiseshop.pr_kodikoseidous " + "inner join efpa on apoeidh.APFPA=efpa.aa group by apoeidh.apmagora, apkodikos, apid, apthesi, apapothema, apbarcd, appartnumber, apperigrafi, apdesm, " + "omada1, aplianiki, apxondriki order by apoeidh.apthesi,apoeidh.apperigrafi");
                    }

                    query = stquery.toString();

                    conn = ConnectionsClass.startConnection();
                    PreparedStatement statement = conn.prepareStatement(query);
                    // Only the history query has placeholders: the customer's code and type, bound
                    // as strings.
                    if (isIstoriko) {
                        statement.setString(1, String.valueOf(pelatisObject.getEKWDIKOS()));
                        statement.setString(2, String.valueOf(pelatisObject.getETYPOS()));
                    }
                    set = statement.executeQuery();
                    while (set.next()) {
                        // Checked on each row, so a tab switch stops a long read early.
                        if (isCancelled()) {
                            break;
                        }
                        sideItemslist.add(new product_list(set.getInt("apid"), set.getFloat("ΛΙΑΝΙΚΗ"), set.getFloat("ΧΟΝΔΡΙΚΗ"), set.getFloat("apapothema"), set.getString("apperigrafi"), set.getString("apkodikos"), set.getString("apbarcd"), set.getString("appartnumber"), set.getFloat("apdesm"), set.getFloat("BasicVat"), set.getString("apthesi"), 0.0f, new SimpleDateFormat("dd MM yyyy").format(new java.util.Date()), set.getFloat("Διαθέσιμα"), set.getFloat("apmagora")));

                    }
                    set.close();
                    conn.close();
                } catch (Exception ex) {
                    result = ex.toString();
                }
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException e) {

                    e.printStackTrace();
                }

            }


            return result;
        }

        @Override
        protected void onPostExecute(String r) {
            // The adapter is built from whatever rows were read. An error text is not shown.
            sideadapter = new siderrecycleradapter(pwlisiDetailActivity.this, sideItemslist);
            recyclerView.setAdapter(sideadapter);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Reads all categories ordered by level and name, then builds the category tree into ll_parent
     * and closes the wait dialog.
     */
    public class getKatigories extends AsyncTask<String, Void, String> {
        private String result;
        private String query = "";
        private Connection conn;
        StringBuilder stquery;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                try {

                    stquery = new StringBuilder();

                    stquery.append("Select * from APKATHG order by epipedo,perigrafi");
                    query = stquery.toString();
                    conn = ConnectionsClass.startConnection();
                    Statement statement = conn.createStatement();
                    ResultSet set = statement.executeQuery(query);
                    while (set.next()) {

                        katigories.add(new Katigoria(set.getInt("id"), set.getString("perigrafi"), set.getInt("sigenis"), set.getInt("sira"), set.getInt("epipedo")));

                    }
                    set.close();
                    conn.close();
                } catch (Exception ex) {
                    Log.w("Connection Error", "" + ex.getMessage());
                    result = ex.toString();
                }
            } finally {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String r) {
            dialog.dismiss();
            if (r == null) {
                fill_tree();
                AndroidTreeView tView = new AndroidTreeView(getApplicationContext(), root);
                LinearLayout mylinearlayout = (LinearLayout) findViewById(R.id.ll_parent);
                mylinearlayout.addView(tView.getView());
            } else {
                Toast.makeText(getApplicationContext(), "Εφανίστηκε σφάλμα: " + r.toString(), Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Top-level categories, those with parent 0, go under root. Every other category is
         * attached under the node getNode finds for its parent. Ordering by level puts parents
         * before their children, and a child whose parent is not found is skipped.
         */
        public void fill_tree() {
            for (Katigoria x : katigories) {
                int i = x.getLevel();
                if (x.getParent_id() == 0) {
                    MyHolder.IconTreeItem item = new MyHolder.IconTreeItem(0, x.getPerigrafi(), x.getId());
                    TreeNode FloatingGroup = new TreeNode(item).setViewHolder(new MyHolder(getApplicationContext(), false, 0, 0, 20, true));
                    FloatingGroup.setClickListener(myclickListener);
                    root.addChild(FloatingGroup);
                } else {
                    MyHolder.IconTreeItem ChildItem = new MyHolder.IconTreeItem(0, x.getPerigrafi(), x.getId());
                    TreeNode childNode = getNode(x.getParent_id(), root);
                    if (childNode != null) {
                        // The holder gets (level - 1) times 100: a level-3 category passes 200.
                        TreeNode childItem = new TreeNode(ChildItem).setViewHolder(new MyHolder(getApplicationContext(), false, R.layout.child, --i * 100, 40, true));
                        childItem.setClickListener(myclickListener);
                        childNode.addChild(childItem);
                    }

                }

            }
        }
    }

    /**
     * Not-found notice. Its button only dismisses it.
     */
    private void snackBarWithAction() {
        final Snackbar snackBar = Snackbar.make(parent_view, "Το είδος αυτό δεν βρέθηκε!", Snackbar.LENGTH_LONG).setAction("ΟΚ", new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        snackBar.show();
    }


    /**
     * Sets a line's VAT rate, its unit price with and without VAT, and its total after two
     * cascading discounts, using the customer's price category and VAT flag. It needs
     * pelatisObject and myadapter. It resets taskstoComplete to 2 for the next pair of discount
     * lookups.
     */
    void calculatePrices(OrderClass_Item_model item) {

        // The item's own discount fills in the missing discount. With a first discount but no
        // second, it becomes the second. With no first discount, it becomes the first.
        // APEKPTOSIEIDOUS 5 on a line with no discounts gives a first discount of 5 and leaves the
        // second at 0.
        if (item.getEktpel() > 0 && item.getEktpel2() == 0) {
            if (item.getAPEKPTOSIEIDOUS() > 0) {
                item.setEktpel2(item.getAPEKPTOSIEIDOUS());
            }
        }
        if (item.getEktpel() == 0 && item.getAPEKPTOSIEIDOUS() > 0) {
            item.setEktpel(item.getAPEKPTOSIEIDOUS());
        }
        int pelathskathg = pelatisObject.getEKATHGORIA();
        int pelathsfpa = pelatisObject.getEFPA();
        double myprice = 0.0;
        // Category 1 prices from retail. With EFPA 1 the retail price is taken off the first VAT
        // group and put on the second: 12.4 at 24% gives 10 net, and at 13% that is 11.3.
        if (pelathskathg == 1) {
            myadapter.adapterHasFPA(true);
            if (pelathsfpa == 1) {
                item.setFpa(item.getFpaomada2());
                myprice = item.getAPLIANIKI() / ((item.getFpaomada1() + 100) / 100);
                item.setTimiXorisFPA(myprice);
                myprice = myprice * ((item.getFpaomada2() + 100) / 100);

            } else {
                // Otherwise the retail price stays as it is, and the net price is worked out from
                // the first VAT group: 12.4 / 1.24 = 10.
                item.setTimiXorisFPA(item.getAPLIANIKI() / ((item.getFpaomada1() + 100) / 100));
                item.setFpa(item.getFpaomada1());
                myprice = item.getAPLIANIKI();
            }
        } else {
            // Other categories price from wholesale without VAT. The EFPA flag still chooses which
            // VAT group is stored on the line.
            myadapter.adapterHasFPA(false);
            if (pelathsfpa == 1) {
                item.setFpa(item.getFpaomada2());
            } else {
                item.setFpa(item.getFpaomada1());
            }
            // Categories 2 to 5 take wholesale tiers 1 to 4. A tier price of 0 falls back to the
            // base wholesale price.
            switch (pelathskathg) {
                case 0:
                    myprice = item.getAPXONDRIKI();
                    break;
                case 1:
                    myprice = item.getAPXONDRIKI();
                    break;
                case 2:
                    myprice = item.getApxondriki1();
                    break;
                case 3:
                    myprice = item.getApxondriki2();
                    break;
                case 4:
                    myprice = item.getApxondriki3();
                    break;
                case 5:
                    myprice = item.getApxondriki4();
                    break;
                default:
                    myprice = item.getAPXONDRIKI();
                    break;

            }
            if (myprice == 0) {
                myprice = item.getAPXONDRIKI();
            }
            item.setTimiXorisFPA(myprice);
        }

        item.setTimi(myprice);
        // The discounts cascade: price 11.3 times quantity 3 is 33.9, 10% off gives 30.51, and
        // then 5% off gives 28.9845.
        myprice = myprice * item.getKinposo();
        myprice = myprice - (item.getEktpel() * myprice / 100);
        myprice = myprice - (item.getEktpel2() * myprice / 100);
        item.setSunolo(myprice);
        taskstoComplete = 2;
    }

    /**
     * Picking check before saving. The first line whose picked quantity differs from its ordered
     * quantity opens the mismatch dialog and returns false. When all lines match, the user is
     * asked about the status change: yes saves with isPrompted true and no saves with false.
     */
    public boolean check_picking_sunola(List<OrderClass_Item_model> itemslist) {
        for (OrderClass_Item_model item : itemslist) {
            // The quantities are compared as exact doubles, so 2.0 picked against 2.0 ordered
            // matches.
            if (item.getKinpick() != item.getKinposot()) {
                openPickingSunolaDialog(item);
                return false;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Αλλαγή Status");
        builder.setMessage("Θέλετε να γίνει αλλαγή σε 'προς τιμολόγηση';");
        builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openParaggeliaInfoDialog(true);

            }
        });
        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openParaggeliaInfoDialog(false);
            }
        });
        builder.show();

        return true;
    }

    /**
     * Mismatch warning. Yes saves anyway without the status change. No scrolls the list to the
     * line that differs.
     */
    public void openPickingSunolaDialog(final OrderClass_Item_model item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Προσοχή!");
        builder.setMessage("Το σύνολο των επιλεγμένων ειδών δεν συμφωνεί με την ποσότητα του, Θέλετε να συνεχίσετε;");
        builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openParaggeliaInfoDialog(false);
            }
        });
        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Orders_listview.smoothScrollToPosition(myadapter.getPosition(item));
            }
        });
        builder.create().show();
    }

    /**
     * Looks up an item by code. The exact mode returns at most one row matching location, barcode
     * or code. The multi mode uses LIKE across several fields. A single hit is priced and added to
     * the list. Zero hits or several hits open the stock list search, and its choice comes back
     * under request code 11.
     */
    public class get_scanned_item_info extends AsyncTask<String, Void, String> {
        private String result;
        private OrderClass_Item_model item;
        private String searchValue;
        private boolean multisearch = false;
        private boolean fromlist = false;
        StringBuilder stquery;

        public get_scanned_item_info(boolean fromlist, boolean multisearch) {
            this.searchValue = "";
            this.fromlist = fromlist;
            this.multisearch = multisearch;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog is shared by overlapping lookups, so it is shown only if it is not
            // already visible.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        /**
         * Counts the rows the query returned. onPostExecute branches on it and sets it back to 0.
         */
        int set_count = 0;

        @Override
        protected String doInBackground(String... params) {
            Connection conn = null;
            try {
                try {
                    searchValue = params[0].trim();
                    boolean withZeroBarcode = false;
                    if (!multisearch) {
                        stquery = new StringBuilder("SELECT TOP 1 apoeidh.appartnumber,apoeidh.ap_sales_min_qty,apoeidh.ap_sales_incr_qty,apoeidh.apmagora,apoeidh.APEKPTOSIEIDOUS,EFPA.OMADA1 as fpaomada1,EFPA.OMADA2 as fpaomada2 , MONMETRISIS.MONADA,apoeidh.APBARCD,apoeidh.APPERIGRAFI,apoeidh.APKODIKOS,apoeidh.APPARTNUMBER,apoeidh.APTHESI,apoeidh.APID,apoeidh.APSNORLOT,apoeidh.APTAGORA,apoeidh.APLIANIKI,apoeidh.APXONDRIKI,apoeidh.APAPOTHEMA,apoeidh.APDESM, efpa.omada1  as BasicVat , efpa.omada2 as BasicVat2,apoeidh.apxondriki1,apoeidh.apxondriki2,apoeidh.apxondriki3,apoeidh.apxondriki4,apoeidh.apminpos,apoeidh.apminkerdos from apoeidh inner join efpa on apoeidh.APFPA=efpa.aa left join MONMETRISIS on APOEIDH.APMONADA = MONMETRISIS.AA where apthesi=? or apbarcd=? or APKODIKOS=?");
                        // When the helper accepts the value as a 12-character barcode, a fourth
                        // condition also matches the barcode with a leading zero added.
                        if (GeneralUtils.check_barcode_12chars(searchValue)) {
                            withZeroBarcode = true;
                            stquery.append(" or apbarcd = ?");
                        }
                    } else {
                        stquery = new StringBuilder("SELECT apoeidh.appartnumber,apoeidh.ap_sales_min_qty,apoeidh.ap_sales_incr_qty,apoeidh.apmagora,apoeidh.APEKPTOSIEIDOUS,EFPA.OMADA1 as fpaomada1,EFPA.OMADA2 as fpaomada2,MONMETRISIS.MONADA,apoeidh.APBARCD,apoeidh.APPERIGRAFI,apoeidh.APKODIKOS,apoeidh.APPARTNUMBER,apoeidh.APTHESI,apoeidh.APID,apoeidh.APSNORLOT,apoeidh.APTAGORA,apoeidh.APLIANIKI,apoeidh.APXONDRIKI,apoeidh.APAPOTHEMA,apoeidh.APDESM, efpa.omada1 as BasicVat,efpa.omada2 as BasicVat2,apoeidh.apxondriki1,apoeidh.apxondriki2,apoeidh.apxondriki3,apoeidh.apxondriki4,apoeidh.apminpos,apoeidh.apminkerdos from apoeidh left join efpa on apoeidh.APFPA=efpa.aa inner join MONMETRISIS on APOEIDH.APMONADA = MONMETRISIS.AA where apthesi like ? or  apkodikos like ? or apperigrafi like ? or apbarcd like ? or appartnumber like ?");
                    }
                    String query = stquery.toString();
                    conn = ConnectionsClass.startConnection();
                    PreparedStatement statement = conn.prepareStatement(query);
                    if (!multisearch) {
                        statement.setString(1, searchValue);
                        statement.setString(2, searchValue);
                        statement.setString(3, searchValue);
                        if (withZeroBarcode) {
                            statement.setString(4, "0" + searchValue);
                        }
                    } else {
                        // Location, code, description and part number match anywhere. The barcode
                        // matches only as a suffix: "123" finds "5200123".
                        String likeValue = "%" + searchValue + "%";
                        statement.setString(1, likeValue);
                        statement.setString(2, likeValue);
                        statement.setString(3, likeValue);
                        statement.setString(4, "%" + searchValue);
                        statement.setString(5, likeValue);
                    }
                    ResultSet set = statement.executeQuery();
                    // Each row replaces item, so with several rows only the last is kept. Those
                    // cases go to the list search anyway.
                    while (set.next()) {
                        item = new OrderClass_Item_model(set.getString("apkodikos"), set.getString("apperigrafi"), 1, set.getString("apthesi"), set.getDouble("aplianiki"), set.getDouble("apapothema"), set.getDouble("apdesm"), set.getString("apbarcd"), set.getString("MONADA"), 0, 0, set.getDouble("apminpos"), set.getDouble("apminkerdos"), set.getDouble("apmagora"), set.getDouble("aplianiki"), set.getDouble("APXONDRIKI"), set.getDouble("apxondriki1"), set.getDouble("apxondriki2"), set.getDouble("apxondriki3"), set.getDouble("apxondriki4"), set.getDouble("APEKPTOSIEIDOUS"), set.getDouble("fpaomada1"), set.getDouble("fpaomada2"), set.getDouble("ap_sales_min_qty"), set.getDouble("ap_sales_incr_qty"), set.getString("appartnumber"));
                        // For statuses up to 1 the line starts at the item's minimum sales
                        // quantity, not at the constructor's default.
                        if (Kinstatus <= 1) {
                            item.setKinposot(set.getDouble("ap_sales_min_qty"));
                        }
                        set_count++;
                    }

                    set.close();
                    conn.close();
                } catch (Exception ex) {
                    result = ex.toString();
                }
            } finally {
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        /**
         * Adds the item unless its code is already a line. Picking never adds lines and reports
         * the code as missing. The search box is then cleared and focused again, as is the hidden
         * field on SUNMI devices in picking mode, ready for the next scan.
         */
        void doItemstuff(OrderClass_Item_model item) {
            String temp_kwdikos_eidous = item.getKineidos();
            if (!myadapter.search_kodikos_inlist(temp_kwdikos_eidous.trim())) {
                if (!Layoutparameter.equals("picking")) {
                    myadapter.add(item);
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
        protected void onPostExecute(String r) {
            super.onPostExecute(r);

            Uri notification;
            dialog.dismiss();
            // Only a single match is handled here. The priced line is added through doItemstuff,
            // once the discount lookups it needs have finished.
            if (set_count == 1) {
                if (result == null) {
                    finished_task = true;
                    if (item != null) {
                        if (!fromlist) {
                            if (pelatisname != null) {
                                // The same three pricing routes as changeItemPrices: no discount
                                // for flagged items, two parallel discount lookups from access
                                // level 2, otherwise price straight away. Here each route also
                                // adds the line.
                                if (item.getAPEKPTOSIEIDOUS() == -1) {
                                    Toast.makeText(pwlisiDetailActivity.this, "Το είδος αυτό δεν πρέπει να λάβει έκπτωση!", Toast.LENGTH_SHORT).show();
                                    myadapter.setEktoseisEditableState(false);
                                    item.setEktpel(0.0);
                                    item.setEktpel2(0.0);
                                    item.setAPEKPTOSIEIDOUS(0.0);
                                    calculatePrices(item);
                                    doItemstuff(item);
                                } else {
                                    if (ProductsClass.accessLevel >= 2) {
                                        new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                                            @Override
                                            public void processFinish(Object output) {
                                                double posostoEkptwsisEidous = (Double) output;
                                                item.setKinekptosi(posostoEkptwsisEidous);
                                                taskstoComplete--;
                                                if (taskstoComplete == 0) {
                                                    calculatePrices(item);
                                                    doItemstuff(item);
                                                }
                                            }
                                        }, item.getKineidos(), PelatisID, 1, "").execute();

                                        new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                                            @Override
                                            public void processFinish(Object output) {
                                                double posostoEkptwsisEidous = (Double) output;
                                                item.setKinekptosi2(posostoEkptwsisEidous);
                                                taskstoComplete--;
                                                if (taskstoComplete == 0) {
                                                    calculatePrices(item);
                                                    doItemstuff(item);
                                                }
                                            }
                                        }, item.getKineidos(), PelatisID, 2, "").execute();
                                    } else {
                                        calculatePrices(item);
                                        doItemstuff(item);
                                    }


                                }

                            } else {
                                // Without a customer the line is priced at retail with one
                                // discount looked up for customer 0, and it is added when that
                                // lookup returns.
                                new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {
                                        double posostoEkptwsisEidous = (Double) output;
                                        item.setEktpel(posostoEkptwsisEidous);
                                        item.setTimi(item.getAPLIANIKI());
                                        double kartelatimwnperig = item.getAPLIANIKI() * item.getKinposo();
                                        double perigrafh_me_Ekptwsi = kartelatimwnperig - (item.getEktpel() * kartelatimwnperig / 100);
                                        item.setSunolo(perigrafh_me_Ekptwsi);
                                        doItemstuff(item);
                                    }
                                }, item.getKineidos(), 0, 1, "").execute();


                            }

                        } else {
                            doItemstuff(item);
                        }

                    } else {
                        // A null item with a count of 1 plays the default notification sound and
                        // shows the not-found snackbar. Any failure there is only logged.
                        try {
                            snackBarWithAction();
                            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r2 = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r2.play();
                            et_search.getText().clear();
                            hidekeyboard();

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(pwlisiDetailActivity.this, "Προέκυψε πρόβλημα : " + r, Toast.LENGTH_LONG).show();
                }
                set_count = 0;
            } else {
                // Zero hits or several hits hand the raw search value to the stock list screen in
                // multi-value mode.
                set_count = 0;
                startActivityForResult(new Intent(getApplicationContext(), apothiki_list.class).putExtra("SearchValue", searchValue).putExtra("startedFromParalaviEidwnForm", true).putExtra("startedFromParalaviEidwnFormmultivaluesearch", true), 11);
            }
        }


    }

    /**
     * Gesture handler on the title bar. A confirmed single tap or a mostly vertical downward fling
     * opens the document info dialog.
     */
    class OnSwipeTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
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

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                setUpTitleDialog();
                return super.onSingleTapConfirmed(e);
            }

            /**
             * Returning true from onDown is needed for the detector to go on and report taps and
             * flings for this gesture.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // The move must be more vertical than horizontal, longer than 20 px, and faster
                // than 20 px per second: dx 5 and dy 60 count as a downward swipe, while dy -60
                // moves up and is ignored.
                if (Math.abs(distanceY) > Math.abs(distanceX) && Math.abs(distanceY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceY > 0)
                        onSwipeDown();

                }
                return false;
            }


        }
    }
}
