/*
 * Drives one screen for viewing and editing a client's offer or order, a picking pass over an
 * order's lines, or a merged view of several orders, chosen from the intent extras read in
 * onCreate. Lines come from the database through get_Order_items into Order_items, which the list
 * adapter myadapter is built on. New lines arrive from typed, scanned, spoken or side-list
 * searches through get_scanned_item_info, are priced by calculatePrices after up to two
 * asynchronous discount lookups, and are added by doItemstuff. The bottom-sheet total views are
 * assigned in setUpBottomSwipe, so that call has to come before the update_* calls and
 * completeAdapter. Saving runs through openParaggeliaInfoDialog, which checks the connection and
 * credit limit and hands the lines to ParaggeliesGlobalClass, while Kinstatus, KINNO, KinisiID,
 * Layoutparameter and pelatisObject are read throughout.
 */
package zalnozo.primemobileerp.Paraggelies;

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
import android.graphics.Color;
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
import android.view.MenuInflater;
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

public class Paralavi_Paraggelies_Prosofores_Form extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Searches depth-first below node, never node itself, for the tree item whose IconTreeItem id
     * equals id, and returns the first match or null. On a hit it switches the match's icon to the
     * drop-down arrow, and each ancestor on the way back up does the same, so the whole path to
     * the found node shows that arrow. Example: root → A → B with B's id 7: getNode(7, root)
     * recurses into A, finds B and sets B's icon, then returns to the loop over root's children
     * and sets A's icon.
     */
    public TreeNode getNode(int id, TreeNode node) {

        List<TreeNode> childNodes = node.getChildren();
        for (TreeNode n : childNodes) {
            // Each child's value must be a MyHolder.IconTreeItem; any other value type fails this
            // cast with a ClassCastException.
            MyHolder.IconTreeItem data = (MyHolder.IconTreeItem) n.getValue();
            if (data.id == id) {
                data.setIcon(R.drawable.ic_arrow_drop_down);
                return n;
            }
            // Only nodes that have children are descended into; a leaf that does not match lets
            // the loop move on to its next sibling.
            if (n.getChildren().size() > 0) {
                TreeNode curNode = getNode(id, n);
                if (curNode != null) {

                    data.setIcon(R.drawable.ic_arrow_drop_down);

                    return curNode;
                }
            }
        }

        return null;
    }

    /**
     * Fills the payment-method spinner from ProductsClass.getTropoiPlirwmis() and selects the
     * entry whose text equals tropospliromis. The listener then keeps current_TroposPlirwmisID and
     * tropospliromis in step with the user's choice. Any exception is swallowed, which can leave
     * the spinner empty or partly set up but lets onCreate carry on.
     */
    public void populateTropoiPlirwmis() {
        try {
            tropoiPlirwmismap = ProductsClass.getTropoiPlirwmis();
            // The field is a LinkedHashMap, whose keySet and values iterate in the same insertion
            // order, so position i in tropoiIds and position i in the adapter describe the same
            // payment method; the listener below depends on that alignment.
            tropoiIds = new ArrayList<Integer>(tropoiPlirwmismap.keySet());
            tropoiAdapter = new ArrayAdapter<String>
                    (this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(tropoiPlirwmismap.values()));
            tropoiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            tropospliromiscombobox.setAdapter(tropoiAdapter);
            // tropospliromis is "" when the intent carried none; then no preselection happens and
            // the spinner stays on its first entry.
            if (!tropospliromis.isEmpty()) {
                for (int i = 0; i < tropoiIds.size(); i++) {
                    // Matching is by display text, not by id, and the first equal entry wins; a
                    // text with no match leaves the selection untouched.
                    if (tropoiPlirwmismap.get(tropoiIds.get(i)).equals(tropospliromis)) {
                        tropospliromiscombobox.setSelection(i);
                        break;
                    }
                }
            }

            tropospliromiscombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // The id and its text are updated together. The id is what CreateOrAlterOrder
                    // receives, while the text is shown in the confirmation dialog and decides
                    // there whether the order total is added to the client's balance.
                    current_TroposPlirwmisID = tropoiIds.get(adapterView.getSelectedItemPosition());

                    tropospliromis = tropoiPlirwmismap.get(current_TroposPlirwmisID);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception ex) {

        }

    }

    /**
     * Background loader for the side grid of product cards shown on large landscape screens.
     * Without arguments it lists the products joined to protasiseshop. With istoriko true it lists
     * up to 100 products found in this client's kintrans movements. Rows go into the shared
     * sideItemslist, and onPostExecute hands that list to a new siderrecycleradapter on
     * recyclerView.
     */
    public class getApothikiList extends AsyncTask<String, Void, String> {
        private String result;
        private Connection conn;
        ResultSet set;
        StringBuilder stquery;
        private String query = "";
        /**
         * Chooses between the two queries in doInBackground; the no-argument constructor leaves it
         * false.
         */
        private boolean isIstoriko = false;

        getApothikiList() {
        }

        getApothikiList(boolean istoriko) {
            this.isIstoriko = istoriko;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list per run, created on the UI thread before doInBackground starts adding
            // to it; populateSideList cancels the previous task before starting a new one.
            sideItemslist = new ArrayList<>();

        }


        @Override
        protected String doInBackground(final String... strings) {

            try {
                if (isIstoriko) {
                    // History query: both placeholders are bound from pelatisObject below, so the
                    // client object must be loaded before this tab is used. Only movements whose
                    // KTKINISI is one of 1, 2, 11, 7 or 21 count, and rows are grouped per product
                    // with the latest KTHMEROMHNIA of each product selected.
                    stquery = new StringBuilder("Select top 100 apoeidh.apkodikos,apoeidh.apmagora, apoeidh.apid, apoeidh.apthesi, apoeidh.apapothema,apoeidh.apbarcd," +
                            "apoeidh.appartnumber, apperigrafi,apoeidh.apdesm,  efpa.omada1 as BasicVat," +
                            " cast((apapothema - apdesm) as numeric(18,2)) as 'Διαθέσιμα', cast(aplianiki as numeric(18,2)) as 'ΛΙΑΝΙΚΗ'," +
                            " cast(apxondriki as numeric(18,2)) as 'ΧΟΝΔΡΙΚΗ', max(KTHMEROMHNIA) as 'Τ.ΗΜΕΡΟΜΗΝΙΑ'" +
                            " from apoeidh inner join kintrans on apoeidh.apkodikos = kintrans.kteidos inner join efpa on apoeidh.APFPA=efpa.aa " +
                            "where KTPELATHS = ? and kttipos = ?" +
                            " and KTKINISI IN (1,2,11,7,21)" +
                            "group by apoeidh.apmagora, apkodikos, apid, apthesi, apapothema, apbarcd, appartnumber, apperigrafi, apdesm, omada1, aplianiki, apxondriki" +
                            " order by 'Τ.ΗΜΕΡΟΜΗΝΙΑ' desc");

                } else {
                    // Default query: products that have a row in protasiseshop, with available
                    // stock computed as apapothema minus apdesm and prices cast to two decimals,
                    // sorted by apthesi and then by description.
                    stquery = new StringBuilder("Select apoeidh.apkodikos,apoeidh.apmagora, apoeidh.apid, apoeidh.apthesi, apoeidh.apapothema,apoeidh.apbarcd,apoeidh.appartnumber," +
                            "apoeidh.apperigrafi,apoeidh.apdesm,  efpa.omada1 as BasicVat, cast((apapothema - apdesm) as numeric(18,2)) as 'Διαθέσιμα', cast(aplianiki as numeric(18,2)) as 'ΛΙΑΝΙΚΗ'," +
                            " cast(apxondriki as numeric(18,2)) as 'ΧΟΝΔΡΙΚΗ' from apoeidh" +
                            " inner join protasiseshop on apoeidh.apkodikos=protasiseshop.pr_kodikoseidous" +
                            " inner join efpa on apoeidh.APFPA=efpa.aa" +
                            " group by apoeidh.apmagora, apkodikos, apid, apthesi, apapothema, apbarcd, appartnumber, apperigrafi, apdesm, omada1, aplianiki, apxondriki" +
                            " order by apoeidh.apthesi,apoeidh.apperigrafi");

                }
                query = stquery.toString();

                // ConnectionsClass.startConnection() opens a new connection per run; the finally
                // block below closes it whether or not the query succeeds.
                conn = ConnectionsClass.startConnection();
                PreparedStatement statement = conn.prepareStatement(query);
                if (isIstoriko) {
                    // Client code and type are bound as strings to the two placeholders of the
                    // history query, in that order.
                    statement.setString(1, String.valueOf(pelatisObject.getEKWDIKOS()));
                    statement.setString(2, String.valueOf(pelatisObject.getETYPOS()));
                }
                set = statement.executeQuery();
                // Checking isCancelled on each row lets a tab switch or leaving the screen stop
                // the read early; the rows already added stay in the list.
                while (set.next() && !isCancelled()) {


                    // Each row becomes a product_list card. The quantity argument is 0, and the
                    // date argument is today's date formatted as "dd MM yyyy", produced afresh for
                    // each row.
                    sideItemslist.add(new product_list(set.getInt("apid"), set.getFloat("ΛΙΑΝΙΚΗ"),
                            set.getFloat("ΧΟΝΔΡΙΚΗ"), set.getFloat("apapothema"),
                            set.getString("apperigrafi"), set.getString("apkodikos"),
                            set.getString("apbarcd"), set.getString("appartnumber"), set.getFloat("apdesm"), set.getFloat("BasicVat"), set.getString("apthesi"), 0, new SimpleDateFormat("dd MM yyyy").format(new java.util.Date()), set.getFloat("Διαθέσιμα"), set.getFloat("apmagora")));

                }
                set.close();
            } catch (Exception ex) {
                // The error text is only kept in result; onPostExecute does not look at it and
                // builds the grid from whatever rows were read, which may be none.
                result = ex.toString();
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }


            return result;

        }

        @Override
        protected void onPostExecute(String s) {

            // Replaces the grid's adapter on the UI thread; the adapter is kept in sideadapter so
            // its running tasks can be cancelled on tab switches and in onBackPressed.
            sideadapter = new siderrecycleradapter(Paralavi_Paraggelies_Prosofores_Form.this, sideItemslist);
            recyclerView.setAdapter(sideadapter);


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();


        }
    }

    /**
     * Exact lookup of a code, location or barcode (multisearch false), with surrounding spaces
     * removed; a single match is priced and added, otherwise the product list screen opens.
     */
    public void searchItem(String barcode) {
        new get_scanned_item_info(false, false).execute(barcode.trim());
    }

    /**
     * Shows the quantity total; the callers in this class pass myadapter.get_sunolikatemaxia().
     */
    public void update_temaxia(double Temaxia) {
        txttemaxia.setText(String.valueOf(Temaxia));
    }

    /**
     * Stores the grand total in current_axia, which the title dialog shows later, and writes it to
     * both the compact and the expanded bottom-sheet total views.
     */
    public void update_sunolikiaxia(double Temaxia) {
        current_axia = Temaxia;
        axiatxt.setText(GeneralUtils._2decimalsformat(current_axia) + "€");
        txttelikiaxia.setText(GeneralUtils._2decimalsformat(current_axia) + "€");
    }

    public void update_axiaFPA(double axiaFpa) {
        txtaxiafpa.setText(GeneralUtils._2decimalsformat(axiaFpa) + "€");
    }

    public void update_kathariaxia(double axiakatharia) {
        txtkathariaxia.setText(GeneralUtils._2decimalsformat(axiakatharia) + "€");
    }

    public void update_kathariaxiametaekpt(double axiakathametaekpt) {
        txtkathmetaekpt.setText(GeneralUtils._2decimalsformat(axiakathametaekpt) + "€");
    }

    /**
     * Does nothing when no view has focus; otherwise hides the soft keyboard using the decor
     * view's window token, so it works whichever field holds the focus.
     */
    public void hidekeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Set when the screen was opened from a VIEW link; onRestart then redraws the list for that
     * record.
     */
    private boolean isoutsideintent = false;
    /**
     * Set by getConcentratedOrders so get_Order_items keeps the current adapter instead of
     * clearing it in onPreExecute.
     */
    private boolean isMultipleOrders = false;
    /**
     * Request code matched in onActivityResult to pick up the recognizer's text.
     */
    private final int SPEECH_RECOGNITION = 884;

    /**
     * Starts free-form speech recognition in Greek ("el"), asking for at least 4000 ms of input
     * and 4000 ms of silence before the phrase counts as complete. The recognized text comes back
     * through onActivityResult, where it is used as a partial search. A device without a
     * recognizer activity gets a short toast instead.
     */
    public void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "el");
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 4000);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);

        try {
            startActivityForResult(intent, SPEECH_RECOGNITION);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, "Η συσκευή σας δεν υποστηρίζει αυτή την δυνατότητα.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    DrawerLayout drawer;
    Animation animation;
    /**
     * Cached from pelatisObject.getEPLAFON() after a client change; checkPlafon reads the client
     * object directly instead.
     */
    private double pelatis_plafon = 0;

    /**
     * Returns whether the client's current balance plus this order's final total stays within the
     * credit limit; a limit of 0 means no limit and always passes. The comparison is strict, so
     * reaching the limit exactly is allowed. Example: limit 1000, balance 800: a total of 200
     * gives 1000 and passes, a total of 250 gives 1050 and fails. pelatisObject and myadapter must
     * both be set before it is called.
     */
    public boolean checkPlafon() {
        if (pelatisObject.getEPLAFON() == 0) return true;

        if ((pelatisObject.getEYPOLOIPO().floatValue() + myadapter.getTelikiAxia()) > pelatisObject.getEPLAFON()) {
            return false;
        }

        return true;
    }

    /**
     * Asks, after the client of an existing record was changed, whether to reload the lines for
     * the new client. The dialog is made non-cancelable, so one of the two buttons has to be
     * pressed.
     */
    public void openAllagesTimwnPelati() {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialognaginounallagestimwnkartelapelati, null);
        alertdialog.setView(v);

        AlertDialog mdialog = alertdialog.create();
        mdialog.show();
        mdialog.setCancelable(false);

        final Button nai = (Button) v.findViewById(R.id.btn_nai);
        nai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdialog.dismiss();

                // The true flag makes get_Order_items replace genikiEptosi with the new client's
                // EEKPTOSI after the lines are loaded again.
                new get_Order_items(true).execute();

            }
        });
        final Button oxi = (Button) v.findViewById(R.id.btn_oxi);
        oxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdialog.dismiss();

            }
        });
    }

    /**
     * Shows the save confirmation and, on yes, writes the record. It needs a working connection
     * and a passing checkPlafon before writing. A new record goes through CreateOrAlterOrder with
     * number 0, an existing offer with its own number, an existing order is refused, and picking
     * mode only updates picked quantities. prosTimologisi is passed on only in picking mode, to
     * UpdateOrderWithPicking. Without a client it shows a toast and returns.
     */
    public void openParaggeliaInfoDialog(final boolean prosTimologisi) {
        et_search.requestFocus();

        if (pelatisObject == null) {
            Toast.makeText(this, "Ο πελάτης δεν μπορεί να είναι κενός", Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.epivevaiwsi_kataxorisis_paraggelias_dialog, null);
        alertdialog.setView(v);

        final AlertDialog mdialog = alertdialog.create();
        mdialog.show();
        mdialog.setCancelable(false);
        TextView txtprosforaname = mdialog.findViewById(R.id.txtprosforaname);
        TextView title = mdialog.findViewById(R.id.title);

        // Kinstatus up to 1 uses offer wording and 2 uses order wording; any other status keeps
        // the layout's default texts.
        if (Kinstatus <= 1) {
            txtprosforaname.setText("Θέλετε να γίνει ενημέρωση της Προσφοράς No. " + KINNO);
            title.setText("Ενημέρωση Προσφοράς");

        } else if (Kinstatus == 2) {
            txtprosforaname.setText("Θέλετε να γίνει ενημέρωση της Παραγγελίας No. " + KINNO);
            title.setText("Ενημέρωση Παραγγελίας");
        }

        TextView txtepafi = mdialog.findViewById(R.id.txtepafi);
        txtepafi.setText("στην επαφή " + pelatisObject.getEEPWNYMIA());

        TextView axiaFPA = mdialog.findViewById(R.id.txttsunolo);
        axiaFPA.setText("με Τ.Σύνολο " + GeneralUtils._2decimalsformat(myadapter.getTelikiAxia()) + "€");

        TextView tropos_plirwmis_Txt = mdialog.findViewById(R.id.txttplirwmis);
        tropos_plirwmis_Txt.setText("και Τ.Πληρωμής: " + tropospliromis);

        TextView diethinsi_txt = mdialog.findViewById(R.id.txttdieuthinsi);
        diethinsi_txt.setText("στην Διεύθυνση: " + pelatisObject.getEDIEYUYNSH());

        TextView txttupoloipo = mdialog.findViewById(R.id.txttupoloipo);

        // The no button closes the whole screen without saving, whereas the cancel button further
        // down only dismisses the dialog and keeps the user editing.
        Button noBtn = (Button) v.findViewById(R.id.btnoxi);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        Button yesBtn = (Button) v.findViewById(R.id.btnnai);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdialog.dismiss();

                // The connection is checked before anything is built, so with no connection
                // nothing changes and only a toast appears.
                if (ConnectionsClass.TestCurrentConnection()) {
                    // One upload item per line currently in Order_items.
                    paraggeliaitems = new ParaggeliaUploadItem[Order_items.size()];


                    String sxolia_String = editsxolia.getText().toString();
                    String sxoliaMessage = null;
                    if (sxolia_String == null) {
                        sxoliaMessage = "";
                    } else {
                        sxoliaMessage = editsxolia.getText().toString().trim();
                    }


                    // Each upload item takes KINNO parsed as an int at this point, before it may
                    // be set to "0" below, so KINNO must hold a number here. The line value is the
                    // net unit value times the quantity, e.g. 2.50 × 4 = 10.00, and the general
                    // discount genikiEptosi is repeated on each line.
                    for (int i = 0; i < Order_items.size(); i++) {
                        paraggeliaitems[i] = new ParaggeliaUploadItem("1", Integer.parseInt(KINNO), String.valueOf(pelatisObject.getEKWDIKOS()),
                                Order_items.get(i).getKineidos().trim().toLowerCase(), String.valueOf(Order_items.get(i).getKinposot()),
                                String.valueOf(Order_items.get(i).getTimiXorisFPA()), String.valueOf(Order_items.get(i).getFpa()),
                                String.valueOf(Order_items.get(i).getKinonomasia()), String.valueOf(Order_items.get(i).getKinekptosi()),
                                String.valueOf(Order_items.get(i).getKinekptosi2()), String.valueOf(genikiEptosi), Order_items.get(i).getKathariaxia() * Order_items.get(i).getKinposot(),
                                String.valueOf(pelatisObject.getEEAA()), String.valueOf(Order_items.get(i).getKinid()), String.valueOf(Order_items.get(i).getApmagora()), Order_items.get(i).getKinpick(), Order_items.get(i).getPARID());
                    }

                    try {
                        // The credit check happens before any write; when it fails, nothing is
                        // saved and a toast explains why.
                        if (checkPlafon()) {
                            String piastika_dieuthunsi = null;
                            // A missing address is sent as "" in this argument, while
                            // getEDIEYUYNSH() itself is also passed further on as it is.
                            if (pelatisObject.getEDIEYUYNSH() != null) {
                                piastika_dieuthunsi = pelatisObject.getEDIEYUYNSH();
                            } else {
                                piastika_dieuthunsi = "";
                            }


                            java.sql.Date date = null;
                            // An empty order date means now. Otherwise it must match the
                            // "dd/MM/yyyy HH:mm" pattern that onCreate writes.
                            if (order_date.isEmpty()) {
                                date = new java.sql.Date(System.currentTimeMillis());
                            } else {
                                date = new java.sql.Date(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(order_date).getTime());
                            }

                            // java.sql.Date keeps the full milliseconds it was built from, so the
                            // Timestamp still carries the hour and minute parsed from order_date.
                            Timestamp time = new Timestamp(date.getTime());
                            // A new or copied offer is sent with number 0, so the counter draws it.
                            if (neaprosfora || getIntent().getBooleanExtra("isCopied", false)) {
                                KINNO = "0";
                            }
                            // Passed to CreateOrAlterOrder next to Kinstatus: 45 when Kinstatus is
                            // 2 and 44 for any other status.
                            int Kinstatus_Finished = Kinstatus == 2 ? 45 : 44;
                            // Picking mode only sends the picked quantities of the existing record
                            // through UpdateOrderWithPicking, together with prosTimologisi and the
                            // current series; Kinstatus is not checked on this path.
                            if (Layoutparameter.equals("picking")) {

                                ParaggeliesGlobalClass.UpdateOrderWithPicking(paraggeliaitems, Integer.parseInt(KinisiID), Integer.parseInt(KINNO), sxoliaMessage, prosTimologisi, activity_context, seira);
                            } else {

                                if (neaprosfora) {

                                    // A new record takes the series from ProductsClass.Seira at
                                    // save time, replacing the one read from the intent.
                                    seira = ProductsClass.Seira;
                                    // Statuses above 2 create nothing on this path and show no
                                    // message.
                                    if (Kinstatus <= 2) {
                                        // Number 0 is sent for a new record. The AFM flag is true
                                        // for a value of 9 characters or more, and the trimmed
                                        // comments are passed in two argument positions.
                                        ParaggeliesGlobalClass.CreateOrAlterOrder(paraggeliaitems, Integer.parseInt(KinisiID), 0, String.valueOf(pelatisObject.getEKWDIKOS()), String.valueOf(pelatisObject.getEEAA()), time, myadapter.getTelikiAxia(), sxoliaMessage, piastika_dieuthunsi, pelatisObject.getEEPWNYMO(), pelatisObject.getEONOMA(), pelatisObject.getEPOLH(),
                                                pelatisObject.getEPERIOXI(), pelatisObject.getETT(), pelatisObject.getEKINHTO(), pelatisObject.getEDIEYUYNSH(), pelatisObject.getEAFM().length() >= 9, myadapter.get_sunolikatemaxia(), sxoliaMessage, genikiEptosi, true, myadapter.getKathariAxiaMetaEkpt(), myadapter.getAPMsum(), false, Kinstatus, Kinstatus_Finished, activity_context, current_TroposPlirwmisID, seira);


                                    }

                                } else {


                                    // An existing record can be altered only while it is an offer
                                    // (Kinstatus up to 1); an order gets a "not allowed" toast and
                                    // is not written.
                                    if (Kinstatus <= 1) {
                                        ParaggeliesGlobalClass.CreateOrAlterOrder(paraggeliaitems, Integer.parseInt(KinisiID), Integer.parseInt(KINNO), String.valueOf(pelatisObject.getEKWDIKOS()), String.valueOf(pelatisObject.getEEAA()), time, myadapter.getTelikiAxia(), sxoliaMessage, piastika_dieuthunsi, pelatisObject.getEEPWNYMO(), pelatisObject.getEONOMA(), pelatisObject.getEPOLH(),
                                                pelatisObject.getEPERIOXI(), pelatisObject.getETT(), pelatisObject.getEKINHTO(), pelatisObject.getEDIEYUYNSH(), pelatisObject.getEAFM().length() >= 9, myadapter.get_sunolikatemaxia(), sxoliaMessage, genikiEptosi, true, myadapter.getKathariAxiaMetaEkpt(), myadapter.getAPMsum(), false, Kinstatus, Kinstatus_Finished, activity_context, current_TroposPlirwmisID, seira);
                                    } else {
                                        Toast.makeText(Paralavi_Paraggelies_Prosofores_Form.this, "H ενέργεια δεν επιτρέπεται.", Toast.LENGTH_SHORT).show();
                                    }

                                }

                            }

                        } else {
                            Toast.makeText(Paralavi_Paraggelies_Prosofores_Form.this, "Το πλαφόν του πελάτη δεν επαρκεί για την καταχώρηση της νέας παραγγελίας.", Toast.LENGTH_LONG).show();
                        }


                    } catch (Exception ex) {
                        ex.toString();
                        Toast.makeText(Paralavi_Paraggelies_Prosofores_Form.this, "Η ενημέρωση απέτυχε.", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(Paralavi_Paraggelies_Prosofores_Form.this, "Παρακαλώ βεβαιωθείτε για την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
                }
            }
        });
        final Button cancelBtn = (Button) v.findViewById(R.id.btnakr);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdialog.dismiss();

            }
        });

        // Previews the balance after saving: the final total is added unless the payment method
        // text is exactly "ΜΕΤΡΗΤΑ". Example: balance 200 and total 50 show 250, or 200 with that
        // method.
        if (!tropospliromis.equals("ΜΕΤΡΗΤΑ")) {
            txttupoloipo.setText("Νέο Υπόλοιπο: " + GeneralUtils._2decimalsformat(pelatisObject.getEYPOLOIPO().floatValue() + myadapter.getTelikiAxia()) + "€");
        } else {
            txttupoloipo.setText("Νέο Υπόλοιπο: " + GeneralUtils._2decimalsformat(pelatisObject.getEYPOLOIPO().floatValue()) + "€");


        }
    }

    /**
     * Re-prices an existing line after the client changed. With a client chosen, an item whose
     * APEKPTOSIEIDOUS is -1 has both discounts zeroed and discount editing turned off. Otherwise,
     * at access level 2 or more, two discount lookups run and calculatePrices follows once both
     * have answered; below level 2 nothing is recalculated on this path. Without a client, one
     * lookup for client 0 gives a retail price with a single discount.
     */
    public void changeItemPrices(OrderClass_Item_model item) {
        if (pelatisname != null) {
            if (item.getAPEKPTOSIEIDOUS() == -1) {
                Toast.makeText(this, "Το είδος αυτό δεν πρέπει να λάβει έκπτωση!", Toast.LENGTH_SHORT).show();
                myadapter.setEktoseisEditableState(false);
                item.setEktpel(0);
                item.setEktpel2(0);
                // The -1 marker is consumed here: afterwards the item carries 0, so
                // calculatePrices treats it as an item with no default discount.
                item.setAPEKPTOSIEIDOUS(0);
            } else {
                int accessLevel = ProductsClass.accessLevel;
                if (accessLevel >= 2) {
                    new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            // The task's output must be a Double; any other type fails this cast.
                            double posoekptosis = (double) output;
                            item.setKinekptosi(posoekptosis);
                            jsonEkpt1 = posoekptosis;

                            // taskstoComplete is shared and starts at 2: the first answer brings
                            // it to 1, the second to 0, and only then does calculatePrices run,
                            // which also resets it to 2 for the next item.
                            taskstoComplete--;
                            if (taskstoComplete == 0) {
                                calculatePrices(item);
                            }

                        }
                    }, item.getKineidos(), PelatisID, 1, "").execute();

                    new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            double posoekptosis = (double) output;

                            // The level-2 answer is kept in jsonEkpt2 as well as on the item, as
                            // the level-1 answer is kept in jsonEkpt1.
                            jsonEkpt2 = posoekptosis;

                            item.setKinekptosi2(posoekptosis);

                            taskstoComplete--;
                            if (taskstoComplete == 0) {
                                calculatePrices(item);

                            }

                        }
                    }, item.getKineidos(), PelatisID, 2, "").execute();


                }
            }
        } else {
            new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    double posoekptosis = (double) output;

                    // Retail pricing without a client: the price is APLIANIKI and the total takes
                    // one discount. Example: 10.00 × 3 = 30.00, and 10% off leaves 27.00.
                    item.setEktpel(posoekptosis);
                    item.setTimi(item.getAPLIANIKI());
                    double sunolo = item.getAPLIANIKI() * item.getKinposo();

                    double kathariaxia = sunolo - (item.getEktpel() * sunolo / 100);
                    item.setSunolo(kathariaxia);

                }
            }, item.getKineidos(), 0, 1, "").execute();
        }
        // Refreshes the list right away; the discount callbacks above change the items later, so
        // their effect shows on a later refresh.
        myadapter.notifyDataSetChanged();


    }

    /**
     * Dispatches returning screens by request code: 1 camera scan, 2 and 22 barcode or serial text
     * for the adapter, 3 client selection, 11 product codes from the tree or product list, 212 a
     * scan for the adapter's scanner, 33 a new barcode for a line, and SPEECH_RECOGNITION. A
     * result other than RESULT_OK closes the screen only when a new offer still has no client,
     * since choosing the client is the first step of creating one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {
                String barcode = data.getStringExtra("result");
                if (barcode != null) {
                    // On devices where the GlobalFunctions device check holds and in picking mode,
                    // the code goes to the hidden field et_hidden; otherwise it goes to the search
                    // box.
                    if (GlobalFunctions.ISSUNMI() && Layoutparameter.equals("picking")) {
                        et_hidden.setText(barcode);
                    } else {
                        et_search.setText(barcode);
                    }

                    // Outside picking a scan looks the item up and adds it. In picking mode it
                    // only marks a line already in the list through search_barcode_inlist, and an
                    // unknown barcode just gets a toast.
                    if (!Layoutparameter.equals("picking")) {
                        if (ConnectionsClass.TestCurrentConnection()) {

                            new get_scanned_item_info(false, false).execute(barcode.trim());
                        } else {
                            Toast.makeText(this, "Παρακαλώ βεβαιωθείτε για την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        if (!myadapter.search_barcode_inlist(barcode.trim())) {
                            Toast.makeText(getApplicationContext(), "Το barcode δεν υπάρχει στην λίστα", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }


            if (requestCode == 2) {
                String barcode = data.getStringExtra("result");
                // Request 2 returns barcode text for the adapter's current entry field; the
                // keyboard is hidden afterwards, and any error from hiding it is ignored.
                myadapter.setBarcodetext(barcode);
                try {
                    hidekeyboard();
                } catch (Exception ex) {

                }
            }

            if (requestCode == 22) {
                String serialnumber = data.getStringExtra("result");
                myadapter.setSerialtext(serialnumber);
                try {
                    hidekeyboard();
                } catch (Exception ex) {

                }
            }


            if (requestCode == 3) {
                // Request 3: a client was chosen. The header shows the status label and number
                // when KINNO is set, and the client object and its credit limit are reloaded by
                // the returned id.
                pelatisname = data.getStringExtra("Epwnymia");
                PelatisID = data.getIntExtra("PelatisID", 0);

                if (KINNO != null) {
                    bartxt.setText(status_name + " " + KINNO + " - " + pelatisname);

                } else {
                    bartxt.setText(pelatisname);
                }
                pelatisObject = GlobalFunctions.getPelatisInfoObject(PelatisID);
                pelatis_plafon = pelatisObject.getEPLAFON();
                // For a new offer each line is re-priced for the new client and the totals are
                // redrawn. On the first selection, when there is no adapter yet, an empty list and
                // adapter are created instead.
                if (neaprosfora) {


                    if (myadapter != null) {

                        for (OrderClass_Item_model m : myadapter.getItems()) {
                            changeItemPrices(m);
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
                        myadapter = new Paralavi_paraggelies_prosfores_Adapter(Paralavi_Paraggelies_Prosofores_Form.this, R.layout.paralavi_eidwn_list_item, Order_items, false);
                        myadapter.setKinstatusforadapter(Kinstatus);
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
                    // For an existing record the in-memory list is replaced with an empty one; at
                    // access level 2 or more the user is asked through openAllagesTimwnPelati
                    // whether to reload the lines with the new client's prices.
                    Order_items = new ArrayList<>();

                    if (ProductsClass.accessLevel >= 2) {
                        openAllagesTimwnPelati();
                    }

                }
            }
            if (requestCode == 11) {
                String kwdikos_eidous = data.getStringExtra("KwdikosEidous");
                // Split with limit -1 keeps trailing empty entries: "A1,B2" gives two lookups, and
                // "A1," gives ["A1", ""], so an empty exact lookup also runs. Each code is
                // searched on its own with an exact lookup, and the first is echoed in the search
                // box.
                String[] results = kwdikos_eidous.split(",", -1);

                if (results.length > 0) {
                    et_search.setText(results[0]);
                    for (int i = 0; i < results.length; i++) {
                        new get_scanned_item_info(false, false).execute(results[i]);
                    }
                }

            }
            if (requestCode == 212) {
                String barcode = data.getStringExtra("result");
                // Request 212 hands the scanned text to the adapter's own scanner helper.
                myadapter.r_scanbarcode().modifyEdittext(barcode);
            }
            if (requestCode == 33) {
                String barcode = data.getStringExtra("result");
                if (barcode != null) {
                    // Barcodes longer than 15 characters are refused. Otherwise the line at the
                    // returned position, 0 if none was sent, gets the new barcode at once, and the
                    // product record is updated in the database only when the connection test
                    // passes, so without a connection the change stays in this list.
                    if (barcode.length() > 15) {
                        Toast.makeText(this, "Το barcode που σκανάρατε δεν είναι έγκυρο", Toast.LENGTH_SHORT).show();

                    } else {
                        String kwdikos_eidous = data.getStringExtra("kwdikosEidous");
                        int position = data.getIntExtra("position", 0);

                        myadapter.getItem(position).setApbarcd(barcode);
                        myadapter.notifyDataSetChanged();
                        if (ConnectionsClass.TestCurrentConnection()) {
                            new ProductsClass.UpdateEIDOSBARCODE().execute(barcode, kwdikos_eidous);
                        } else {
                            Toast.makeText(this, "Η ενημέρωση δεν μπορεί να γίνει, παρακαλώ ελέγξτε την σύνδεση σας στη βάση.", Toast.LENGTH_LONG).show();

                        }


                    }
                }
            }


            if (requestCode == SPEECH_RECOGNITION) {
                ArrayList<String> stt = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first, highest-ranked hypothesis is used, and it runs as a partial
                // search, so a spoken description can match several products and open the product
                // list.
                String text = stt.get(0);

                if (text != null) {
                    et_search.setText(text.trim());
                    new get_scanned_item_info(false, true).execute(text.trim());
                }

            }
        } else {
            // Cancelling the client picker for a new offer closes the screen, because an offer
            // here is not created without a client.
            if (neaprosfora && pelatisname == null) {
                finish();
            }
        }
    }


    /**
     * Back is handled in order: collapse an expanded bottom sheet, close an open drawer, leave an
     * order (Kinstatus 2) at once, and otherwise ask for confirmation when the list has lines.
     * Before leaving it cancels the side-grid task and the grid adapter's tasks so their
     * background work stops.
     */
    @Override
    public void onBackPressed() {

        drawer = findViewById(R.id.drawer_layout);

        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);


        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (Kinstatus == 2) {

            if (mysideItemtask != null) {
                mysideItemtask.cancel(true);
                if (sideadapter != null) {
                    sideadapter.cancelRunningTasks();
                }

            }
            super.onBackPressed();
        } else {
            if (myadapter != null && !myadapter.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("ΠΡΟΣΟΧΗ!");
                builder.setIcon(R.drawable.ic_warning_red);

                builder.setMessage("Δεν έχετε αποθηκεύσει την λίστα σας. Θέλετε όντως να φύγετε;");
                builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                    @Override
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
                builder.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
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

    /**
     * Returning to the screen without a database connection closes the whole app. For a
     * link-opened record with a number other than "0", the header is redrawn and completeAdapter
     * runs; after the first load finished_task is true, so this rebuilds the adapter from the
     * lines in memory rather than querying again.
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
     * Request 1 is the camera request from onCreate. For the call request only a toast confirms
     * the grant; the call itself is not placed, so the user has to tap the number again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Άδεια κάμερας ενεργή!", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "Απουσία Δικαιωμάτων Κάμερας", Toast.LENGTH_LONG).show();

                }
                break;
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Η άδεια πραγματοποίησης κλήσεων ενεργοποιήθηκε!", Toast.LENGTH_SHORT).show();
            }
            return;
        }

    }

    /**
     * Builds a map from item code to quantity and starts the print screen with it in summary mode.
     * If the same code appears on two lines, the later quantity replaces the earlier one instead
     * of being added.
     */
    void SendSugkentrwtikiEktypwsi() {
        HashMap<String, Double> mainthash = new HashMap<String, Double>();

        for (OrderClass_Item_model m : Order_items) {
            mainthash.put(m.getKineidos(), m.getKinposot());
        }
        startActivity(new Intent(Paralavi_Paraggelies_Prosofores_Form.this, printtests.class).putExtra("Items", mainthash).putExtra("BLUETOOTHPRINT_SUGKENTRWITIKI", true));
    }

    /**
     * Wires the floating button, the save button, the bottom-sheet totals and the general-discount
     * field. It assigns the total views used by the update_* methods and completeAdapter, so
     * onCreate calls it before them, and it reads Layoutparameter, which must already be set. In
     * merged mode the button prints the summary instead of saving and the drag card is hidden.
     */
    public void setUpBottomSwipe() {

        FloatingActionButton fabbar = findViewById(R.id.fab_directions);
        if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
            fabbar.setImageResource(R.drawable.ic_a4networkprint);
        }
        fabbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                    SendSugkentrwtikiEktypwsi();
                } else {
                    // The sheet is collapsed first, which re-enables the list through the sheet
                    // callback before the save dialogs appear.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);


                    // Picking goes through check_picking_sunola, which compares picked and ordered
                    // quantities before asking about invoicing; other modes go straight to the
                    // save dialog without invoicing.
                    if (Layoutparameter.equals("picking")) {
                        check_picking_sunola(myadapter.getItems());
                    } else {
                        openParaggeliaInfoDialog(false);
                    }

                }


            }
        });
        // The bounce animation runs on the sheet and both buttons; expanding the sheet clears it.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_paraggelia_bottom);
        LinearLayout llBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        CardView cardUnderDrag = findViewById(R.id.cardunderdrag);
        if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
            cardUnderDrag.setVisibility(View.GONE);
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
        // The general discount can't be edited while picking.
        if (Layoutparameter.equals("picking"))
            editgenikiekptosi.setEnabled(false);
        editgenikiekptosi.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On Enter the text is parsed with a comma read as a decimal point, e.g. "5,5"
                // becomes 5.5, applied to the adapter, and the totals are redrawn. Text that
                // doesn't parse is cleared instead and the discount keeps its previous value.
                // Returning false lets the key event continue to the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {// If the event is a key-down event on the "enter" button
                    try {
                        genikiEptosi = Double.valueOf(editgenikiekptosi.getText().toString().replace(",", "."));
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
                }
                return false;
            }
        });


        txtaxiafpa = llBottomSheet.findViewById(R.id.txtaxiafpa);


        // Starts collapsed; the callback below toggles list editing with the sheet state.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // While the sheet is expanded the list and the adapter are disabled and both
                // floating buttons fade out over 180 ms, so lines can't be changed underneath the
                // sheet.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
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
                    fabbar.animate().alpha(0.0f).setDuration(180);
                    fab_scan.animate().alpha(0.0f).setDuration(180);


                }
                // Collapsing restores list editing and fades the buttons back in; the bounce
                // animation is not restarted.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (myadapter != null) {
                        Orders_listview.setEnabled(true);
                        Orders_listview.setItemsCanFocus(true);
                        myadapter.setEnabled(true);
                        myadapter.notifyDataSetChanged();
                    }


                    fabbar.animate().alpha(1.0f).setDuration(180);
                    fab_scan.animate().alpha(1.0f).setDuration(180);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

    }

    /**
     * Saves the editing state that onCreate reads back after a restart. EEAA, PelatisName,
     * PelatisID and ListID are written only when set, so onCreate's defaults apply otherwise.
     * putParcelableArrayList requires OrderClass_Item_model to be Parcelable. finished_task goes
     * along so completeAdapter can rebuild from the saved lines without querying again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("sxolia", sxolia);
        savedInstanceState.putString("status_name", status_name);
        savedInstanceState.putDouble("genikiEptosi", genikiEptosi);
        savedInstanceState.putString("KINNO", KINNO);
        savedInstanceState.putInt("KINSTATUS", Kinstatus);
        savedInstanceState.putParcelableArrayList("Order_items", Order_items);
        savedInstanceState.putBoolean("finished_task", finished_task);
        savedInstanceState.putInt("current_TroposPlirwmisID", current_TroposPlirwmisID);
        savedInstanceState.putString("tropospliromis", tropospliromis);

        if (pelatisObject != null) {
            savedInstanceState.putInt("EEAA", pelatisObject.getEEAA());
        }

        if (pelatisname != null) {
            savedInstanceState.putString("PelatisName", pelatisname);
        }
        if (PelatisID != 0) {
            savedInstanceState.putInt("PelatisID", PelatisID);
        }
        if (ListID != null) {
            savedInstanceState.putString("ListID", ListID);
        }


        // Always call the superclass so it can save the view hierarchy Status
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Stops the adapter's background work when the screen is hidden and hides the progress bar
     * that the title dialog shows while ClientInfo opens.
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
     * The bar and its text both take the swipe listener, so a tap or downward fling on the bar
     * opens the title dialog; the text also has a click listener that opens it.
     */
    public void setbar() {
        barlayout = findViewById(R.id.barlayout);
        barlayout.setOnTouchListener(new OnSwipeTouchListener(Paralavi_Paraggelies_Prosofores_Form.this));

        bartxt = findViewById(R.id.bartxt);
        bartxt.setText(pelatisname);
        bartxt.setOnTouchListener(new OnSwipeTouchListener(Paralavi_Paraggelies_Prosofores_Form.this));
        bartxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpTitleDialog();
            }
        });
    }

    /**
     * Builds a fresh info dialog each time: type label, number, date, client, shipping address,
     * line count, quantity total, grand total, payment method, user, series, edit date and
     * comments. The date is order_date when set, otherwise today as "dd/MM/yyyy". pelatisObject
     * must be non-null because the phone fields are read from it. The progress bar found here is
     * stored in the field so onStop can hide it.
     */
    public void setUpTitleDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_paraggeliaprosforainfo);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
        TextView seira_Textview = dialog.findViewById(R.id.seiratxt);
        TextView txtnumber = dialog.findViewById(R.id.txtnumber);
        TextView txtmobilenumber = dialog.findViewById(R.id.txtmobilenumber);
        TextView txteditteddadte = dialog.findViewById(R.id.editeddate);
        TextView txtsxolia = dialog.findViewById(R.id.txtsxolia);
        progress_bar = dialog.findViewById(R.id.progress_bar);
        txtsxolia.setMovementMethod(new ScrollingMovementMethod());

        final Button bt_exit = (Button) dialog.findViewById(R.id.bt_exit);
        bt_exit.setOnClickListener(new View.OnClickListener() {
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
                // The progress bar stays visible until onStop hides it once ClientInfo covers this
                // screen.
                progress_bar.setVisibility(View.VISIBLE);

                // Looks the client up by the current client's EEAA key.
                startActivity(new Intent(getApplicationContext(),
                        ClientInfo.class).putExtra("EEAA", pelatisObject.getEEAA()));
            }
        });

        String date = order_date.isEmpty() ? new SimpleDateFormat("dd/MM/yyyy")
                .format(new java.util.Date()) : order_date;

        txtimerominia.setText(date);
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


        // The series line appears only when a series is known.
        if (!seira.isEmpty()) {
            seira_Textview.setVisibility(View.VISIBLE);
            seira_Textview.setText(String.valueOf(seira));
        }
        CardView card_phone = (CardView) dialog.findViewById(R.id.cardphone);
        CardView card_mobile = (CardView) dialog.findViewById(R.id.cardmobile);
        txteditteddadte.setText(String.valueOf(editeddate));
        txtsxolia.setText(String.valueOf(sxolia));
        // Card widths: the base weight is 3. A landline makes the phone card weight 2; if a mobile
        // also exists, both cards get weight - 1 = 1 and share the row equally, with a 10 px gap
        // before the mobile card. A mobile alone gets 3 - 1 = 2.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                3f);
        // the phone and mobile cards share the row width
        float weight = parms.weight;


        if (pelatisObject.getETHL1() != null && !pelatisObject.getETHL1().isEmpty()) {
            weight = 2f;
            LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    2f);

            card_phone.setVisibility(View.VISIBLE);
            card_phone.setLayoutParams(phoneParams);
            txtnumber.setText(pelatisObject.getETHL1());
            txtnumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissions_call(pelatisObject.getETHL1());
                }
            });
        }

        if (pelatisObject.getEKINHTO() != null && !pelatisObject.getEKINHTO().isEmpty()) {
            LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    weight - 1);

            card_mobile.setLayoutParams(phoneParams);

            ((ViewGroup.MarginLayoutParams) card_mobile.getLayoutParams()).setMargins(10, 0, 0, 0);
            card_mobile.setVisibility(View.VISIBLE);

            if (pelatisObject.getETHL1() != null && !pelatisObject.getETHL1().isEmpty()) {

                card_phone.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        weight - 1));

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

    /**
     * Places the call directly; ACTION_CALL needs the CALL_PHONE permission, which
     * permissions_call checks first. The number is trimmed and URI-encoded, and
     * FLAG_ACTIVITY_NEW_TASK is set on the intent.
     */
    public void callphone(String tel) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + Uri.encode(tel.trim())));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * When GlobalFunctions.actionPhone holds a value, the user chooses between sending a "call"
     * job with that value parsed as an int, and opening the dialer with "+30" put before the
     * number; ACTION_DIAL needs no permission. With actionPhone empty it calls directly, first
     * requesting CALL_PHONE when missing. Exceptions thrown while setting this up are swallowed.
     */
    public void permissions_call(String tel) {
        try {
            if (!GlobalFunctions.actionPhone.isEmpty()) {

                final String tel_final = tel;
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle("Κλήση");
                builder.setMessage("Θέλετε να γίνει η κλήση μέσω τηλεφωνικού κέντρου;");
                builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ProductsClass.PreparePCprintJobs("call", tel_final, Integer.parseInt(GlobalFunctions.actionPhone)).execute();

                    }
                });
                builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + "+30" + tel_final));
                        startActivity(intent);

                    }
                });
                builder.show();
            } else {


                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);

                } else {
                    try {

                        callphone(tel);

                    } catch (SecurityException sex) {
                        sex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Created with the activity on the main thread, so its delayed runnables run on the UI thread:
     * the delayed exit for an unknown link and the delayed keyboard hide.
     */
    private Handler mainhandler = new Handler();

    /**
     * Handles the print drawer. A new offer is not in the database yet, so each choice is refused.
     * Screen-based choices start printtests with the trimmed item codes, KinisiID and a flag for
     * the print kind; job-based choices queue ProductsClass.PreparePCprintJobs with a job name,
     * KinisiID and a copy count, and picking mode switches to the picking job names. The drawer is
     * closed afterwards whatever was chosen.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        if (neaprosfora) {

            Toast.makeText(this, "Η παραγγελία δεν μπορεί να εκτυπωθεί καθώς δεν ειναι αποθηκευμένη στη βάση", Toast.LENGTH_LONG).show();
            return true;
        }

        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Codes in list order, one per line, so repeated codes stay repeated.
        ArrayList<String> Order_Item_Ids = new ArrayList<>();
        for (OrderClass_Item_model orderClass_item_model : Order_items) {
            Order_Item_Ids.add(orderClass_item_model.getKineidos().trim());
        }

        if (id == R.id.ktchprinterbtn) {

            startActivity(new Intent(Paralavi_Paraggelies_Prosofores_Form.this, printtests.class).putStringArrayListExtra("Order_Item_Ids", Order_Item_Ids).putExtra("KinisiID", KinisiID).putExtra("kitchenprint", true).putExtra("startedFromParalaviParaggeliesProsfores", true));


        } else if (id == R.id.a4printerbtn) {

            startActivity(new Intent(Paralavi_Paraggelies_Prosofores_Form.this, printtests.class).putStringArrayListExtra("Order_Item_Ids", Order_Item_Ids).putExtra("KinisiID", KinisiID).putExtra("A4print", true).putExtra("startedFromParalaviParaggeliesProsfores", true));

        } else if (id == R.id.printpickingprime) {
            if (Layoutparameter.equals("picking")) {
                new ProductsClass.PreparePCprintJobs("pickingord", String.valueOf(KinisiID), 1).execute();

            } else {

                new ProductsClass.PreparePCprintJobs("printorder", String.valueOf(KinisiID), 1).execute();
            }


        } else if (id == R.id.printkitchenprime) {

            if (Layoutparameter.equals("picking")) {
                new ProductsClass.PreparePCprintJobs("pickingordkitchen", String.valueOf(KinisiID), 1).execute();

            } else {
                new ProductsClass.PreparePCprintJobs("printordkitchen", String.valueOf(KinisiID), 1).execute();

            }

        } else if (id == R.id.printlabelpelati) {
            // The label copy count comes from PosesEtikesDialog; the job is queued only once that
            // dialog reports a number, which must be an Integer.
            new PosesEtikesDialog(Paralavi_Paraggelies_Prosofores_Form.this)
                    .setResponseInterface(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            int copies = (Integer) output;
                            new ProductsClass.PreparePCprintJobs("shippingsticker", String.valueOf(KinisiID), copies).execute();
                        }
                    });
        } else if (id == R.id.bluetooth) {
            if (Layoutparameter.equals("picking")) {
                startActivity(new Intent(Paralavi_Paraggelies_Prosofores_Form.this, printtests.class).putStringArrayListExtra("Order_Item_Ids", Order_Item_Ids).putExtra("startedFromParalaviParaggeliesProsfores", true).putExtra("KinisiID", KinisiID).putExtra("BLUETOOTHPRINT", true).putExtra("PICKING", true));

            } else {
                startActivity(new Intent(Paralavi_Paraggelies_Prosofores_Form.this, printtests.class).putStringArrayListExtra("Order_Item_Ids", Order_Item_Ids).putExtra("startedFromParalaviParaggeliesProsfores", true).putExtra("KinisiID", KinisiID).putExtra("BLUETOOTHPRINT", true));
            }
        } else if (id == R.id.apostolietiketasparaggelias) {
            Intent myintent = new Intent(Paralavi_Paraggelies_Prosofores_Form.this, printtests.class).putStringArrayListExtra("Order_Item_Ids", Order_Item_Ids).putExtra("startedFromParalaviParaggeliesProsfores", true).putExtra("KinisiID", KinisiID).putExtra("BLUETOOTHPRINT", true).putExtra("STICKERPARAGGELIAS", true);
            // On devices where the GlobalFunctions device check holds, the user says whether label
            // stock is loaded and the answer goes along as a boolean extra; other devices start
            // the print screen directly.
            if (GlobalFunctions.ISSUNMIV2PRO()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Κατάσταση Εκτυπωτή SUNmi");
                builder.setMessage("Ο εκτυπωτής περιέχει καρούλι με ετικέτες;");
                builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myintent.putExtra("sunmihasLabels", true);
                        startActivity(myintent);
                    }
                });
                builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myintent.putExtra("sunmihasLabels", false);
                        startActivity(myintent);
                    }
                });
                builder.show();

            } else {


                startActivity(myintent);
            }
        } else {
            drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }


        drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    private LinearLayout barlayout;
    private TextView bartxt;
    private SharedPreferences sharedPreferences;
    private boolean DisplayXondriki;
    private String Username;
    private int PelatisID;
    private FloatingActionButton fab_scan;

    /**
     * Request code for the CALL_PHONE permission, checked in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 210;
    /**
     * Same value as the barcode request code 33 handled in onActivityResult.
     */
    final int code_scanorgenerate = 33;
    private EditText et_hidden, et_search;
    private WaitDialog dialog;
    /**
     * Layoutparameter is "picking" for picking mode and "" otherwise; KINNO holds the record
     * number as text, with "0" meaning none yet.
     */
    private String Layoutparameter = "", KINNO = "0";
    private ImageView bt_mic, scanbtn, scanbtnlowerbtn;

    private ImageButton bt_clear, ic_search;
    /**
     * The lines of the record; the adapter is built over this list, and the save, print and
     * summary code read it.
     */
    private ArrayList<OrderClass_Item_model> Order_items = new ArrayList<>();
    private Paralavi_paraggelies_prosfores_Adapter myadapter;
    private TextView txtagapimena, txtistoriko;
    private ListView Orders_listview;
    public boolean listsaved = false;
    private AlertDialog picking_sunolaDialog;
    private View parent_view;
    private String pelatisname;
    /**
     * True after the lines were loaded once; completeAdapter then rebuilds the adapter from memory
     * instead of querying again, and the flag survives a restart through the saved state.
     */
    private boolean finished_task = false;
    private String ListID;
    private NumberFormat numberFormat = new DecimalFormat("#0.00");
    private RecyclerView recyclerView;
    private TreeNode root;

    private TextView txttemaxia, axiatxt, txtkathariaxia, txtkathmetaekpt, txttelikiaxia, txtaxiafpa, textsaxia, bartitle, txttemaxiasunolo;
    private TextView posotxt;


    private LinearLayout upperLayout;
    ProgressBar progress_bar;
    private EditText editsxolia, editgenikiekptosi;
    private Button apothikeusi_btn;
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayout lowerLayout;

    private ImageView clienteditbtn;

    private static final int REQUEST_CAMERA = 1;
    getApothikiList mysideItemtask;
    List<product_list> sideItemslist;
    private siderrecycleradapter sideadapter;
    private ArrayAdapter<String> tropoiAdapter;
    /**
     * Payment method text, "" when none was given; matched by text in populateTropoiPlirwmis and
     * compared with "ΜΕΤΡΗΤΑ" when the new balance is shown.
     */
    private String tropospliromis;
    private List<Integer> tropoiIds;
    private int random_ListID;
    private String seira;
    private String editeddate;
    private String sxolia;
    private Client pelatisObject;
    /**
     * Rebuilt from Order_items each time the user confirms saving.
     */
    private ParaggeliaUploadItem[] paraggeliaitems;
    /**
     * Empty means now; otherwise it holds "dd/MM/yyyy HH:mm" text, the form written for
     * link-opened records.
     */
    private String order_date;
    /**
     * 1 labels the record an offer, 2 an order; records up to 1 may be edited and saved as offers.
     */
    private int Kinstatus;
    /**
     * Record id as text, "0" when none was sent; in merged mode the string constructor of
     * get_Order_items replaces it with the comma-separated ids.
     */
    private String KinisiID;
    private double KINKINISI = 0;
    private String status_name;
    private int EEAA;
    private DynamicWidthSpinner tropospliromiscombobox;
    private LinkedHashMap<Integer, String> tropoiPlirwmismap;
    private String dieuthunsi, edittedbyuser;
    private double current_axia;

    private String ETHL1, EKINHTO, afmpelati, comanydoi;
    private double jsonEkpt1 = 0, jsonEkpt2 = 0;
    private double sunolikiposotita;
    private int count_kinhseis = 0;

    private String ConnectionString;
    ActionBar actionBar;
    private String datecreated;
    private String kinpelatis;


    /**
     * Set in onCreate and passed to the save calls in ParaggeliesGlobalClass.
     */
    private Context activity_context = null;


    public Paralavi_Paraggelies_Prosofores_Form() {

    }


    private double genikiEptosi = 0;


    private List<Katigoria> katigories = new ArrayList<>();
    private String CategoryIds = "";
    /**
     * Remembers the id of the tapped category node as text in CategoryIds.
     */
    TreeNode.TreeNodeClickListener myclickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {

            MyHolder.IconTreeItem item = (MyHolder.IconTreeItem) value;
            MyHolder.IconTreeItem currentnodeitem = (MyHolder.IconTreeItem) node.getValue();
            CategoryIds = Integer.toString(currentnodeitem.id);
            if (node.getChildren().isEmpty()) {

            } else {

            }
        }
    };
    /**
     * Read from the intent in onCreate: true when creating a record, which starts by drawing a
     * number and picking a client.
     */
    private boolean neaprosfora = false;

    /**
     * Loads all categories from APKATHG ordered by level and description, and on success builds
     * the category tree and appends its view to ll_parent; on failure the error text is shown in a
     * toast. Sorting by level first is what lets fill_tree find each parent already inserted. The
     * wait dialog is dismissed on completion, and root must be set before the task runs.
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
        protected String doInBackground(final String... strings) {

            try {
                stquery = new StringBuilder("Select * from APKATHG order by epipedo,perigrafi");


                query = stquery.toString();

                conn = ConnectionsClass.startConnection();
                ResultSet set = conn.createStatement().executeQuery(query);
                while (set.next()) {

                    katigories.add(new Katigoria(set.getInt("id"),
                            set
                                    .getString("perigrafi")
                            ,
                            set.getInt("sigenis"), set.getInt("sira"), set.getInt("epipedo")
                    ));

                }
                set.close();
                conn.close();

            } catch (Exception ex) {
                Log.w("Connection Error", ex.getMessage() + "");
                result = ex.toString();
            }


            return result;

        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            if (s == null) {
                fill_tree();

                AndroidTreeView tView = new AndroidTreeView(getApplicationContext(), root);
                LinearLayout mainlayout = findViewById(R.id.ll_parent);
                mainlayout.addView(tView.getView());


            } else {
                Toast.makeText(getApplicationContext(), "Εφανίστηκε σφάλμα: " + s.toString(), Toast.LENGTH_LONG).show();
            }


        }


        /**
         * Top-level categories (parent id 0) go under root; any other category is attached under
         * the node getNode finds for its parent id, and is left out when that parent is not in the
         * tree yet.
         */
        public void fill_tree() {

            for (Katigoria katigoria : katigories) {
                int epipedo = katigoria.getLevel();

                if (katigoria.getParent_id() == 0) {

                    MyHolder.IconTreeItem mainnode = new MyHolder.IconTreeItem(0, katigoria.getPerigrafi(), katigoria.getId());

                    TreeNode mainghnode = new TreeNode(mainnode).setViewHolder(new MyHolder(getApplicationContext(), false, 0, 0, 20, true));


                    mainghnode.setClickListener(myclickListener);
                    root.addChild(mainghnode);

                } else {


                    MyHolder.IconTreeItem mainnode = new MyHolder.IconTreeItem(0, katigoria.getPerigrafi(), katigoria.getId());

                    TreeNode parentnode = getNode(katigoria.getParent_id(), root);
                    if (parentnode != null) {
                        // Indent is (level - 1) × 100, e.g. level 2 gives 100 and level 3 gives
                        // 200; the pre-decrement only changes the local copy.
                        TreeNode mainghnode = new TreeNode(mainnode).setViewHolder(new MyHolder(getApplicationContext(), false, R.layout.child, --epipedo * 100, 40, true));


                        mainghnode.setClickListener(myclickListener);
                        parentnode.addChild(mainghnode);
                    }
                }


            }

        }
    }

    /**
     * Marks merged mode, so get_Order_items keeps myadapter, and passes the comma-separated ids,
     * which that task's constructor writes into KinisiID.
     */
    public void getConcentratedOrders(String kiniseis_ids) {

        isMultipleOrders = true;
        new get_Order_items(kiniseis_ids).execute();
    }

    /**
     * Sets up the two-column side grid and its two tabs. Each tab highlights itself, cancels the
     * running loader and the grid adapter's tasks, then starts its own loader: the default list or
     * the client's history. The default tab is highlighted and loaded at the end.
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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

        mysideItemtask = new getApothikiList();
        mysideItemtask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        new NotificationCompat.Builder(this, "asd")
                .setSmallIcon(R.drawable.primemobilenoimg)
                .setContentTitle("fgextTitle")
                .setContentText("textContent")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);


        // The theme is applied before super.onCreate and setContentView so the views are created
        // with it.
        if (GlobalFunctions.BLinkActivated) {
            this.setTheme(R.style.AppThemeBLINKNOTITLE);
        }
        super.onCreate(savedInstanceState);
        try {
            if (GlobalFunctions.portraitSwitchLock) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        } catch (Exception ex) {

        }


        setContentView(R.layout.activity_paralavi__paraggelies__prosofores__form);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        activity_context = this;


        KINKINISI = getIntent().getDoubleExtra("KINKINISI", 0);


        // After a restart the client key and editing state come from the saved bundle; otherwise
        // the client key comes from the intent.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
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

        // pelatisObject can be null here, e.g. for a new record whose client is picked afterwards;
        // the fields below are then left unset.
        pelatisObject = GlobalFunctions.getPelatisInfoObject(EEAA);
        if (pelatisObject != null) {
            pelatisname = pelatisObject.getEEPWNYMIA();

            ETHL1 = pelatisObject.getETHL1();
            EKINHTO = pelatisObject.getEKINHTO();
            afmpelati = pelatisObject.getEAFM();
            comanydoi = pelatisObject.getEDOYSTR();
        }
        fab_scan = findViewById(R.id.fab_scan);
        // Layoutparameter is read first, so the picking checks made during setup see it.
        Layoutparameter = getIntent().getStringExtra("Layoutparameter");
        if (Layoutparameter == null) {

            Layoutparameter = "";
        }
        // Assigns the bottom-sheet total views used further down by axiatxt.setText, the update_*
        // methods and completeAdapter.
        setUpBottomSwipe();


        // Assigns barlayout and bartxt, which the header text and the layout code below use.
        setbar();
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null,
                R.string.navigation_open,
                R.string.navigation_close
        );
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.bringToFront();
        View headerView = navigationView.getHeaderView(0);
        TextView pelatisnametxt = headerView.findViewById(R.id.onomapelatitxt);
        TextView listidtxt = headerView.findViewById(R.id.listidtxt);

        // Outside picking the drawer entries are retitled for orders; in picking mode the scan
        // button is shown and opens the camera with request code 1.
        if (!Layoutparameter.equals("picking")) {
            NavigationView navigationView1 = findViewById(R.id.nav_view);

            Menu nav_Menu = navigationView1.getMenu();
            nav_Menu.findItem(R.id.printpickingprime).setTitle("Εκτύπωση παραγγελίας μέσω Primeworks");
            nav_Menu.findItem(R.id.printkitchenprime).setTitle("Εκτύπωση παραγγελίας σε Kitchen μέσω Primeworks");
            nav_Menu.findItem(R.id.bluetooth).setTitle("Εκτύπωση σε Bluetooth kitchen");
        } else {

            fab_scan.setVisibility(View.VISIBLE);
            fab_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class), 1);
                }
            });

        }

        // These intent reads run after the saved-state restore above, so for status, number,
        // payment method and comments the intent's values are the ones kept.
        Kinstatus = getIntent().getIntExtra("KINSTATUS", 0);

        KinisiID = getIntent().getStringExtra("KINID");
        if (KinisiID == null) {
            KinisiID = "0";
        }
        KINNO = getIntent().getStringExtra("Kinno");
        if (KINNO == null) {
            KINNO = "0";
        }

        order_date = getIntent().getStringExtra("date");
        if (order_date == null) {
            order_date = "";
        }

        tropospliromis = getIntent().getStringExtra("tropospliromis");
        if (tropospliromis == null) {
            tropospliromis = "";
        }
        edittedbyuser = getIntent().getStringExtra("edittedbyuser");
        if (edittedbyuser == null) {
            edittedbyuser = "";
        }
        seira = getIntent().getStringExtra("seira");
        if (seira == null) {
            seira = "";
        }
        editeddate = getIntent().getStringExtra("editeddate");
        if (editeddate == null) {
            editeddate = "";
        }
        sxolia = getIntent().getStringExtra("sxolia");
        if (sxolia == null) {
            sxolia = "";
        }
        // ListID mirrors the record id and is saved with the instance state.
        ListID = KinisiID;


        txttemaxiasunolo = findViewById(R.id.txttemaxiasunolo);
        // In picking mode the expected total quantity appears after the running count, truncated
        // to an int: 12.7 shows " / 12".
        if (Layoutparameter.equals("picking")) {
            sunolikiposotita = getIntent().getDoubleExtra("sunolikiposotita", 0);
            txttemaxiasunolo.setVisibility(View.VISIBLE);
            txttemaxiasunolo.setText(" / " + (int) sunolikiposotita);
        }

        // Status 1 is an offer and anything else an order. The label is computed here, and again
        // for a view link once its status is loaded, and used in the bar, the drawer header and
        // the title dialog.
        if (Kinstatus == 1) {
            status_name = "ΠΡΣ";
        } else {
            status_name = "ΠΑΡ";
        }
        pelatisnametxt.setText(pelatisname);
        listidtxt.setText(status_name + " " + KINNO);


        bartxt.setText(status_name + " " + KINNO + " - " + pelatisname);
        // From API 23 the camera permission is requested at runtime with request code 1, answered
        // in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            int CAMERA_PERMISSION = checkSelfPermission(Manifest.permission.CAMERA);
            if (CAMERA_PERMISSION != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }


        textsaxia = findViewById(R.id.textsaxia);
        upperLayout = findViewById(R.id.upperlayout);

        // A link with MODE=PICKING switches to picking here, after setUpBottomSwipe and the drawer
        // setup already ran with the intent's value, so only the checks from this point on see
        // picking mode.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            if (getIntent().getData().getQueryParameter("MODE") != null) {
                if (getIntent().getData().getQueryParameter("MODE").equals("PICKING")) {
                    Layoutparameter = "picking";
                }
            }
        }
        // Picking hides the search area. When is9inchandMore is false, landscape goes fullscreen
        // and hides the bar; when it is true and in landscape, ll_parent shrinks to weight 0 and
        // the list takes weight 12 below the bar.
        if (Layoutparameter.equals("picking")) {
            upperLayout.setVisibility(View.GONE);
            if (!GlobalFunctions.is9inchandMore(this)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//horizontal flat//
                    //hide bar layout
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    barlayout.setVisibility(View.GONE);

                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    barlayout.setVisibility(View.VISIBLE);
                }
            } else {//Layoutparameter picking and large screen
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//horizontal flat tablet//


                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    findViewById(R.id.ll_parent).setLayoutParams(params);

                    LinearLayout.LayoutParams sideBarLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12);
                    LinearLayout linearlistcontainer = (LinearLayout) findViewById(R.id.linearlistcontent);
                    linearlistcontainer.setLayoutParams(sideBarLayoutParams);

                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params1.setMargins(0, 5, 0, 25);
                    params1.addRule(RelativeLayout.BELOW, R.id.barlayout);
                    LinearLayout mainparentlayout = (LinearLayout) findViewById(R.id.linearGroupLayout);
                    mainparentlayout.setLayoutParams(params1);

                }
            }


        } else {//Layoutparameter paraggelia
            // Order mode follows the same small-screen rule; on large landscape screens the merged
            // view gets the same wide-list layout, and any other record shows the side product
            // grid.
            if (!GlobalFunctions.is9inchandMore(this)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//horizontal flat//
                    barlayout.setVisibility(View.GONE);


                    //hide bar layout
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    barlayout.setVisibility(View.VISIBLE);
                }
            } else {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//horizontal flat tablet//


                    if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0);
                        findViewById(R.id.ll_parent).setLayoutParams(params);

                        LinearLayout.LayoutParams sideBarLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12);
                        LinearLayout linearlistcontainer = (LinearLayout) findViewById(R.id.linearlistcontent);
                        linearlistcontainer.setLayoutParams(sideBarLayoutParams);

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params1.setMargins(0, 0, 0, 25);
                        params1.addRule(RelativeLayout.BELOW, R.id.barlayout);
                        LinearLayout mainparentlayout = (LinearLayout) findViewById(R.id.linearGroupLayout);
                        mainparentlayout.setLayoutParams(params1);
                    } else {

                        populateSideList();
                    }


                }
            }
        }


        parent_view = findViewById(android.R.id.content);
        // DisplayXondriki and Username are read from the app's private preferences.
        sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        DisplayXondriki = sharedPreferences.getBoolean("DisplayXondriki", false);
        Username = sharedPreferences.getString("Username", "");

        // Not cancelable, so a lookup's wait dialog stays until get_scanned_item_info dismisses
        // it.
        dialog = new WaitDialog(Paralavi_Paraggelies_Prosofores_Form.this);
        dialog.setCancelable(false);

        et_search = findViewById(R.id.et_search);
        axiatxt.setText(GeneralUtils._2decimalsformat(current_axia) + "€");
        // Enter runs a partial search on the box's text, trimmed inside the task, and consumes the
        // key only when the box is not blank.
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {        // If the event is a key-down event on the "enter" button

                    if (!et_search.getText().toString().trim().equals("")) {
                        new get_scanned_item_info(false, true).execute(et_search.getText().toString());
                        return true;
                    }
                }

                return false;
            }
        });
        et_hidden = findViewById(R.id.et_hidden);

        // Same handling for the hidden field.
        et_hidden.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {        // If the event is a key-down event on the "enter" button

                    if (!et_hidden.getText().toString().trim().equals("")) {
                        new get_scanned_item_info(false, true).execute(et_hidden.getText().toString());
                        return true;
                    }
                }

                return false;
            }
        });


        // Long-pressing the search box opens the category tree for this client, returning chosen
        // codes with request code 11; pelatisObject must be loaded.
        et_search.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                startActivityForResult(new Intent(getApplicationContext(), TreeActivity.class)
                        .putExtra("startedfromParaggelies", true)
                        .putExtra("kwdikospelati", String.valueOf(pelatisObject.getEKWDIKOS()).trim()).putExtra("tiposPelati", pelatisObject.getETYPOS()).putExtra("startedFromParalaviEidwnForm", true), 11);
                return false;
            }
        });

        ic_search = findViewById(R.id.ic_search);
        ic_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_search.getText().toString().trim().equals("")) {

                } else {

                }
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

        scanbtn = findViewById(R.id.scanbtn);
        scanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setSelection(et_search.getText().length());
                startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class), 1);
            }
        });


        tropospliromiscombobox = (DynamicWidthSpinner) findViewById(R.id.tropospliromiscombobox);
        findViewById(R.id.spinnerimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tropospliromiscombobox.performClick();
            }
        });
        // Runs after tropospliromis was read from the intent, so the matching entry can be
        // preselected.
        populateTropoiPlirwmis();


        neaprosfora = getIntent().getBooleanExtra("neaprosfora", false);


        clienteditbtn = findViewById(R.id.clienteditbtn);
        clienteditbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the client is allowed only while the record has status 1; the choice
                // returns with request code 3.
                if (Kinstatus == 1) {
                    Intent i = new Intent(Paralavi_Paraggelies_Prosofores_Form.this, ClientResults.class);

                    i.putExtra("started_from_paralavieidwnform", true)
                            .putExtra("fromParaggelia", true);
                    startActivityForResult(i, 3);
                } else {
                    Toast.makeText(Paralavi_Paraggelies_Prosofores_Form.this, "Η συγκεκριμένη έκδοση της εφαρμογής επιτρέπει αλλαγή πελάτη μόνο σε νέα προσφορά.", Toast.LENGTH_LONG).show();

                }

            }
        });


        Orders_listview = findViewById(R.id.palaraves_listiview);
        Orders_listview.setItemsCanFocus(true);


        Orders_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long
                    id) {
                // Shows the row menu next to the pressed line and consumes the long click.
                PopupMenu popup = new PopupMenu(Paralavi_Paraggelies_Prosofores_Form.this, view, Gravity.CENTER, 0, R.style.PopupMenuMoreRight);
                MenuInflater mi = popup.getMenuInflater();
                mi.inflate(R.menu.menu_paralavi_paraggelies_prosfores, popup.getMenu());
                popup.show();
                return true;
            }
        });


        if (GlobalFunctions.ISSUNMI() && Layoutparameter.equals("picking")) {
            et_hidden.requestFocus();
        }
        // New record without client: a number is drawn from the counter for ProductsClass.Seira,
        // with 26 for an order (Kinstatus 2) and 25 otherwise, then the client picker opens. A
        // result of "0" means no counter was found and the screen closes.
        if (neaprosfora && pelatisname == null) {

            KINNO = String.valueOf(ParaggeliesGlobalClass.GetAthristiNumberFORPARAGGELIES(ProductsClass.Seira, Kinstatus == 2 ? 26 : 25)).trim();
            if (!KINNO.equals("0")) {
                Intent i = new Intent(this, ClientResults.class);

                i.putExtra("started_from_paralavieidwnform", true)
                        .putExtra("fromParaggelia", true);
                startActivityForResult(i, 3);
            } else {
                Toast.makeText(this, "Δεν βρέθηκε αθροιστής.", Toast.LENGTH_LONG).show();
                finish();
            }


        } else if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false) && !finished_task) {
            getConcentratedOrders(getIntent().getStringExtra("KiniseisIDS"));
            bartxt.setText("Διαδικασία Μαζικής Συλλογής");

            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            barlayout.setOnTouchListener(null);
            barlayout.setOnClickListener(null);
            bartxt.setOnTouchListener(null);
            bartxt.setOnClickListener(null);

            // Portrait puts the list directly under the search area; in landscape, when
            // is9inchandMore is false, the list container goes under the bar.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 5, 10, 10);
                params.addRule(RelativeLayout.BELOW, R.id.upperlayout);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(params);
                Orders_listview.setLayoutParams(params1);

            } else {
                if (!GlobalFunctions.is9inchandMore(this)) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 5, 10, 10);
                    params.addRule(RelativeLayout.BELOW, R.id.barlayout);
                    LinearLayout linearlistview = findViewById(R.id.linearlistparent);
                    linearlistview.setLayoutParams(params);
                }


            }

        } else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            isoutsideintent = true;
            KinisiID = getIntent().getData().getQueryParameter("KINISIID");
            int kinno = GlobalFunctions.PAR_GETKINNO(Integer.parseInt(KinisiID));
            if (kinno == 0) {
                Toast.makeText(this, "Η παραγγελία δεν βρέθηκε", Toast.LENGTH_SHORT).show();
                mainhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishAffinity();
                        System.exit(0);
                    }
                }, 1500);
            } else {
                KINNO = String.valueOf(kinno);
                pelatisObject = GlobalFunctions.getPelatisInfoObject(GlobalFunctions.PAR_GETPELATISEEAA(Integer.parseInt(KinisiID)));
                pelatisname = pelatisObject != null ? pelatisObject.getEEPWNYMIA() : null;
                Kinstatus = GlobalFunctions.PAR_GETKINSTATUS(Integer.parseInt(KinisiID));
                status_name = Kinstatus == 1 ? "ΠΡΣ" : "ΠΑΡ";
                sxolia = GlobalFunctions.PAR_GETKINSXOLIA1(Integer.parseInt(KinisiID));
                if (GlobalFunctions.PAR_GETKINIMEROMINIA(Integer.parseInt(KinisiID)) != null) {
                    order_date = (new SimpleDateFormat("dd/MM/yyyy HH:mm")).format(GlobalFunctions.PAR_GETKINIMEROMINIA(Integer.parseInt(KinisiID)));
                } else {
                    order_date = "";
                }
                seira = GlobalFunctions.PAR_GETKINLOG(Integer.parseInt(KinisiID));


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


        } else {
            // A copied record without a client loads the lines first, then draws a new number with
            // 25 and asks for a client like a new offer; with a client it only loads the lines.
            // Any other start loads the record's lines.
            if (getIntent().getBooleanExtra("isCopied", false)) {
                if (pelatisObject == null) {

                    completeAdapter();
                    KINNO = String.valueOf(ParaggeliesGlobalClass.GetAthristiNumberFORPARAGGELIES(ProductsClass.Seira, 25)).trim();
                    if (!KINNO.equals("0")) {
                        Intent i = new Intent(this, ClientResults.class);

                        i.putExtra("started_from_paralavieidwnform", true)
                                .putExtra("fromParaggelia", true);
                        startActivityForResult(i, 3);
                    } else {
                        Toast.makeText(this, "Δεν βρέθηκε αθροιστής.", Toast.LENGTH_LONG).show();
                        finish();
                    }

                } else {
                    completeAdapter();
                }


            } else {
                completeAdapter();
            }


        }

    }

    /**
     * Counts outstanding discount lookups for the item being priced; each callback decrements it
     * and calculatePrices resets it to 2.
     */
    private int taskstoComplete = 2;
    /**
     * Id of the chosen payment method, 0 until one is selected or restored.
     */
    private int current_TroposPlirwmisID = 0;

    /**
     * Loads the lines the first time through get_Order_items. Once finished_task is true it
     * rebuilds the adapter from Order_items with the layout for the current mode and redraws the
     * totals, the general discount and the comments. When is9inchandMore is true the keyboard is
     * hidden 100 ms later.
     */
    private void completeAdapter() {


        if (!finished_task) {
            new get_Order_items().execute();


        } else {

            if (Layoutparameter.equals("picking")) {
                myadapter = new Paralavi_paraggelies_prosfores_Adapter(Paralavi_Paraggelies_Prosofores_Form.this, R.layout.forma_paraggelies_prosofores_item, Order_items, true);

            } else {
                myadapter = new Paralavi_paraggelies_prosfores_Adapter(Paralavi_Paraggelies_Prosofores_Form.this, R.layout.paralavi_eidwn_list_item, Order_items, false);
            }
            if (getIntent().getBooleanExtra("isCopied", false)) {
                myadapter.setShouldalert(false);
            }
            myadapter.setKinstatusforadapter(Kinstatus);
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
    }

    public void scrollListTo(int mypos) {
        Orders_listview.smoothScrollToPosition(mypos);
    }

    /**
     * Sets an item's price, VAT rate and line total for the current client. Missing discounts are
     * first filled from the item's default APEKPTOSIEIDOUS. Retail clients (category 1) get prices
     * with VAT; others get a wholesale price without VAT, picked by category. The total takes the
     * two discounts one after the other. pelatisObject and myadapter must be set.
     */
    void calculatePrices(OrderClass_Item_model item) {
        // The default goes to the second discount when a first discount exists and the second is
        // 0, or to the first when the first is 0. Example with default 5: first 10 and second 0
        // give 10 and 5; both 0 give 5 and 0.
        if (item.getEktpel() > 0 && item.getEktpel2() == 0 && item.getAPEKPTOSIEIDOUS() > 0) {
            item.setEktpel2(item.getAPEKPTOSIEIDOUS());
        }
        if (item.getEktpel() == 0 && item.getAPEKPTOSIEIDOUS() > 0) {
            item.setEktpel(item.getAPEKPTOSIEIDOUS());
        }

        int kathgoria = pelatisObject.getEKATHGORIA();
        int fpa = pelatisObject.getEFPA();
        double timi;
        if (kathgoria == 1) {
            // retail client: prices include VAT
            myadapter.adapterHasFPA(true);
            // With EFPA 1 the net price is taken out of APLIANIKI with the first VAT group and VAT
            // is added back with the second. Example: 12.40 at 24% gives 10.00 net, and 13% on
            // that gives 11.30.
            if (fpa == 1) {
                item.setFpa(item.getFpaomada2());
                double timiXorisFpa = item.getAPLIANIKI() / ((item.getFpaomada1() + 100.0) / 100.0);
                item.setTimiXorisFPA(timiXorisFpa);
                timi = timiXorisFpa * ((item.getFpaomada2() + 100.0) / 100.0);
            } else {
                item.setTimiXorisFPA(item.getAPLIANIKI() / ((item.getFpaomada1() + 100.0) / 100.0));
                item.setFpa(item.getFpaomada1());
                timi = item.getAPLIANIKI();
            }
        } else {
            myadapter.adapterHasFPA(false);
            if (fpa == 1) {
                item.setFpa(item.getFpaomada2());
            } else {
                item.setFpa(item.getFpaomada1());
            }
            // Category 0 uses APXONDRIKI; categories 2 to 5 use price lists 1 to 4, falling back
            // to APXONDRIKI when that list holds 0; any other category uses APXONDRIKI.
            if (kathgoria == 0) {
                timi = item.getAPXONDRIKI();
            } else {
                // wholesale price list chosen by the client category
                switch (kathgoria) {
                    case 2:
                        timi = item.getApxondriki1();
                        break;
                    case 3:
                        timi = item.getApxondriki2();
                        break;
                    case 4:
                        timi = item.getApxondriki3();
                        break;
                    case 5:
                        timi = item.getApxondriki4();
                        break;
                    default:
                        timi = item.getAPXONDRIKI();
                        break;
                }
                if (timi == 0) {
                    timi = item.getAPXONDRIKI();
                }
            }
            // For non-retail clients the price carries no VAT, so the net and the shown price are
            // the same.
            item.setTimiXorisFPA(timi);
        }
        item.setTimi(timi);
        // Example: price 10.00, quantity 3, discounts 10 and 5: 30.00 becomes 27.00 and then
        // 25.65.
        double sunolo = timi * item.getKinposo();
        double metaEkptosi1 = sunolo - item.getEktpel() * sunolo / 100.0;
        item.setSunolo(metaEkptosi1 - item.getEktpel2() * metaEkptosi1 / 100.0);
        // Reset here so the next item's pair of lookups counts down from 2 again.
        taskstoComplete = 2;
    }

    /**
     * Stops at the first line whose picked quantity is not exactly equal to its ordered quantity,
     * opens the mismatch dialog for it and returns false. When each line matches, including for an
     * empty list, it asks whether to mark the record for invoicing and returns true; yes saves
     * with prosTimologisi true, no saves with false.
     */
    public boolean check_picking_sunola(List<OrderClass_Item_model> items) {
        for (OrderClass_Item_model m : items) {
            if (m.getKinpick() != m.getKinposot()) {
                openPickingSunolaDialog(m);
                return false;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Αλλαγή Status");
        builder.setMessage("Θέλετε να γίνει αλλαγή σε 'προς τιμολόγηση';");
        builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openParaggeliaInfoDialog(true);
            }
        });
        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openParaggeliaInfoDialog(false);
            }
        });
        builder.show();
        return true;
    }

    /**
     * Continuing saves anyway without invoicing; declining scrolls the list to the mismatched
     * line.
     */
    public void openPickingSunolaDialog(final OrderClass_Item_model item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Προσοχή!");
        builder.setMessage("Το σύνολο των επιλεγμένων ειδών δεν συμφωνεί με την ποσότητα του, Θέλετε να συνεχίσετε;");
        builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openParaggeliaInfoDialog(false);
            }
        });
        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Orders_listview.smoothScrollToPosition(myadapter.getPosition(item));
            }
        });
        builder.create().show();
    }

    /**
     * Turns taps and downward flings on the bar into opening the title dialog.
     */
    class OnSwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Thresholds in pixels and pixels per second, the units GestureDetector reports.
             */
            private static final int SWIPE_DISTANCE_THRESHOLD = 20;
            private static final int SWIPE_VELOCITY_THRESHOLD = 20;

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                setUpTitleDialog();


                //return true for consumed event, false for not consumed
                return super.onSingleTapConfirmed(e);
            }


            /**
             * Returning true on down is what makes GestureDetector deliver the later tap and fling
             * events.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            /**
             * A swipe counts when the vertical move dominates, exceeds 20 px and is faster than 20
             * px/s; positive Y points down the screen. Example: dx 5, dy 40, velocityY 300 opens
             * the dialog, while dy -40 does nothing. It always returns false.
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                if (Math.abs(distanceY) > Math.abs(distanceX) && Math.abs(distanceY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceY > 0)
                        onSwipeDown();
                }
                return result;
            }
        }

        public void onSwipeDown() {
            setUpTitleDialog();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }


    }

    /**
     * Loads the lines of one record, or the summed lines of several in merged mode, into
     * Order_items and builds the adapter. The string constructor sets KinisiID to the
     * comma-separated ids, and the boolean one asks onPostExecute to take the general discount
     * from the new client. A load error shows a toast and closes the screen.
     */
    public class get_Order_items extends AsyncTask<String, Void, String> {
        private String result;
        private Connection conn;
        private ResultSet set;
        private boolean changeforNewPelatisPrice;

        public get_Order_items() {

        }

        public get_Order_items(String KinisiID_paramater) {
            KinisiID = KinisiID_paramater;

        }

        public get_Order_items(boolean changeprice) {
            changeforNewPelatisPrice = changeprice;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Outside merged mode the old adapter is dropped before loading, so myadapter is null
            // until onPostExecute.
            if (!isMultipleOrders) {
                myadapter = null;
            }


        }


        @Override
        protected String doInBackground(final String... strings) {

            try {
                StringBuilder stquery = null;
                List<String> queryParams = new ArrayList<>();
                // Merged mode builds one placeholder per non-blank id: "12, ,15" gives "?,?" bound
                // to 12 and 15. Quantities, extras and picked amounts are summed per product
                // group, while price, discounts and line id come back as 0.
                if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {

                    StringBuilder placeholders = new StringBuilder();
                    for (String id : KinisiID.split(",")) {
                        if (!id.trim().isEmpty()) {
                            if (placeholders.length() > 0) {
                                placeholders.append(",");
                            }
                            placeholders.append("?");
                            queryParams.add(id.trim());
                        }
                    }

                    stquery = new StringBuilder("select '' as kinshipto,apoeidh.appartnumber,apoeidh.ap_sales_min_qty " +
                            ",apoeidh.ap_sales_incr_qty, apoeidh.apmagora " +
                            ",EFPA.OMADA1 as fpaomada1 " +
                            ", apoeidh.apfpa,apoeidh.apxondriki,apoeidh.apperigrafi as kinonomasia," +
                            "KINPAR.kineidos,apoeidh.apxondriki,sum(KINPAR.kinposot)" +
                            " as kinposot,0 as kintmonad,0 as kinekptosi,0 as kinekptosi2,0 as parid,0 as kinposo " +
                            ",sum(KINPAR.kinektel) as kinektel, sum(KINPAR.kinpick) as kinpick,KINPAR.kinffpa,apoeidh.apthesi," +
                            "apoeidh.apapothema ,apoeidh.apdesm,apoeidh.apbarcd,apoeidh.APSNORLOT,MONMETRISIS.MONADA,apoeidh.apid," +
                            "apoeidh.apminpos,apoeidh.apminkerdos from KINPARMAST INNER JOIN KINPAR ON KINPAR.KINIDMASTER = KINPARMAST.KINID " +
                            "inner join APOEIDH on kinpar.kineidos = APOEIDH.apkodikos " +
                            "left join MONMETRISIS on APOEIDH.APMONADA = MONMETRISIS.AA " +
                            "inner join EFPA on APOEIDH.APFPA = EFPA.AA" +
                            "  where KINPARMAST.KINID in  (" + placeholders + ") " +
                            "group by apoeidh.appartnumber,apoeidh.ap_sales_min_qty " +
                            ",apoeidh.ap_sales_incr_qty, " +
                            "apoeidh.apmagora ,EFPA.OMADA1," +
                            " apoeidh.apfpa,apoeidh.apxondriki," +
                            "apoeidh.apperigrafi,KINPAR.kineidos,apoeidh.apxondriki," +
                            "KINPAR.kinffpa,apoeidh.apthesi,apoeidh.apapothema ,apoeidh.apdesm," +
                            "apoeidh.apbarcd,apoeidh.APSNORLOT,MONMETRISIS.MONADA,apoeidh.apid,apoeidh.apminpos,apoeidh.apminkerdos");


                } else {
                    // Single record: its lines with stored price and discounts plus the master's
                    // general discount, ordered by location and line id.
                    stquery = new StringBuilder("select  apoeidh.appartnumber,apoeidh.ap_sales_min_qty " +
                            ",apoeidh.ap_sales_incr_qty, " +
                            "apoeidh.apmagora ,EFPA.OMADA1 as fpaomada1 " +
                            " ,apoeidh.apfpa,KINPAR.kintmonad," +
                            "KINPAR.kinonomasia,KINPAR.kineidos,kinpar.kinposo,KINPAR.kinposot" +
                            ",KINPAR.kinektel,KINPAR.kinpick," +
                            "KINPAR.kinffpa,apoeidh.apthesi,apoeidh.apapothema,apoeidh.apdesm," +
                            "apoeidh.apbarcd,apoeidh.APSNORLOT," +
                            "MONMETRISIS.MONADA,KINPAR.kinekptosi,KINPAR.kinekptosi2," +
                            "kinparmast.kinekptosi2 as GenikiEkptosi,apoeidh.apid,kinparmast.kinshipto,apoeidh.apminpos," +
                            "apoeidh.apminkerdos,KINPAR.KINID as PARID from KINPARMAST INNER JOIN KINPAR ON KINPAR.KINIDMASTER = KINPARMAST.KINID " +
                            "inner join APOEIDH on kinpar.kineidos = APOEIDH.apkodikos " +
                            "left join MONMETRISIS on APOEIDH.APMONADA = MONMETRISIS.AA " +
                            "inner join EFPA on APOEIDH.APFPA = EFPA.AA " +
                            " where KINPARMAST.KINID=?");
                    queryParams.add(KinisiID);
                    stquery.append(" order by apthesi,kinpar.kinid");
                }

                conn = ConnectionsClass.startConnection();
                PreparedStatement statement = conn.prepareStatement(stquery.toString());
                // Each parameter is bound as a string, the numeric ids included.
                for (int i = 0; i < queryParams.size(); i++) {
                    statement.setString(i + 1, queryParams.get(i));
                }
                set = statement.executeQuery();

                while (set.next()) {

                    // Read per row, so the address and general discount end up from the last row;
                    // merged mode returns '' for the address and keeps the current discount.
                    dieuthunsi = set.getString("kinshipto");
                    if (!getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                        genikiEptosi = set.getDouble("GenikiEkptosi");
                    }

                    // Rows are appended to the current Order_items, which is not cleared here.
                    Order_items.add(new OrderClass_Item_model(set.getString("kineidos"), set.getString("kinonomasia"),
                            set.getDouble("kinposo"), set.getDouble("kinposot"), set.getDouble("kinektel"),
                            set.getDouble("kinpick"),
                            set.getDouble("kinffpa"), set.getString("apthesi"),
                            set.getDouble("kintmonad"), set.getDouble("apapothema"), set.getDouble("apdesm"), set.getString("apbarcd"), set.getInt("APSNORLOT"), set.getString("MONADA"),
                            set.getDouble("kinekptosi"), set.getDouble("kinekptosi2"), set.getInt("apid"),
                            set.getDouble("apminpos"), set.getDouble("apminkerdos"), set.getDouble("apmagora"), set.getDouble("fpaomada1"),
                            set.getDouble("ap_sales_min_qty"), set.getDouble("ap_sales_incr_qty"), set.getInt("PARID"),
                            set.getString("appartnumber")));

                }


                set.close();
                conn.close();
            } catch (Exception ex) {
                result = ex.toString();
            } finally {
                try {
                    if (conn != null && !conn.isClosed()) {
                        conn.close();
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }


            return result;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Any load error closes the screen after the toast.
            if (s != null) {
                Toast.makeText(Paralavi_Paraggelies_Prosofores_Form.this, "Προέκυψε πρόβλημα : " + s, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // Merged mode uses the picking item layout and turns alerts off.
            if (getIntent().getBooleanExtra("ISSUGKENTRWTIKI", false)) {
                myadapter = new Paralavi_paraggelies_prosfores_Adapter(Paralavi_Paraggelies_Prosofores_Form.this, R.layout.forma_paraggelies_prosofores_item, Order_items, true);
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
                    myadapter = new Paralavi_paraggelies_prosfores_Adapter(Paralavi_Paraggelies_Prosofores_Form.this, R.layout.forma_paraggelies_prosofores_item, Order_items, true);
                } else {
                    myadapter = new Paralavi_paraggelies_prosfores_Adapter(Paralavi_Paraggelies_Prosofores_Form.this, R.layout.paralavi_eidwn_list_item, Order_items, false);
                }
                if (myadapter != null && getIntent().getBooleanExtra("isCopied", false)) {
                    myadapter.setShouldalert(false);
                }
                myadapter.setKinstatusforadapter(Kinstatus);
                myadapter.setGenikiEkptosi(genikiEptosi);


                // Prices come from the stored net unit price kintmonad. Retail clients see it with
                // VAT added, e.g. 10.00 at 24% shows 12.40 with 10.00 net; others see the net
                // value for both.
                if (pelatisObject != null) {
                    if (pelatisObject.getEKATHGORIA() == 1) {
                        myadapter.adapterHasFPA(true);
                    } else {
                        myadapter.adapterHasFPA(false);
                    }
                    for (OrderClass_Item_model m : Order_items) {
                        if (pelatisObject.getEKATHGORIA() == 1) {
                            m.setTimi((m.getTmonad() + m.getTmonad() * (m.getFpa() / 100.0)));
                            m.setTimiXorisFPA(m.getTmonad());
                        } else {
                            m.setTimiXorisFPA(m.getTmonad());
                            m.setTimi(m.getTmonad());
                        }


                    }

                    // Only set after a client change on an existing record.
                    if (changeforNewPelatisPrice) {
                        genikiEptosi = pelatisObject.getEEKPTOSI();
                        myadapter.setGenikiEkptosi(genikiEptosi);
                    }
                }
                editgenikiekptosi.setText(GeneralUtils._2decimalsformat(genikiEptosi));
                Orders_listview.setAdapter(myadapter);
                Orders_listview.setItemsCanFocus(true);


                // Marks the lines as loaded, so completeAdapter, onRestart and a restart rebuild
                // from memory.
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
     * Looks up a product by typed, scanned or spoken text. Exact mode matches location, barcode or
     * code and takes one row; partial mode matches any of several fields and may return many.
     * Exactly one row is priced and added; no row or several rows open the product list screen
     * with request code 11.
     */
    public class get_scanned_item_info extends AsyncTask<String, Void, String> {
        private String result;
        StringBuilder stquery;
        private boolean fromlist;
        private boolean multisearch = false;

        private String searchValue = "";
        int set_count = 0;
        private OrderClass_Item_model item;

        public get_scanned_item_info(boolean fromlist, boolean multisearch) {
            this.fromlist = fromlist;
            this.multisearch = multisearch;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown only once even when several lookups run, e.g. for a list of codes.
            if (!dialog.isShowing()) {
                dialog.show();
            }


        }


        @Override
        protected String doInBackground(final String... strings) {

            Connection connection = null;
            try {
                searchValue = strings[0].trim();
                boolean zeroPaddedBarcode = false;
                if (!multisearch) {
                    stquery = new StringBuilder("SELECT TOP 1 apoeidh.appartnumber,apoeidh.ap_sales_min_qty,apoeidh.ap_sales_incr_qty,apoeidh.apmagora,apoeidh.APEKPTOSIEIDOUS,EFPA.OMADA1 as fpaomada1,EFPA.OMADA2 as fpaomada2 , MONMETRISIS.MONADA,apoeidh.APBARCD,apoeidh.APPERIGRAFI,apoeidh.APKODIKOS,apoeidh.APPARTNUMBER,apoeidh.APTHESI,apoeidh.APID,apoeidh.APSNORLOT,apoeidh.APTAGORA,apoeidh.APLIANIKI,apoeidh.APXONDRIKI,apoeidh.APAPOTHEMA,apoeidh.APDESM, efpa.omada1  as BasicVat , efpa.omada2 as BasicVat2,apoeidh.apxondriki1,apoeidh.apxondriki2,apoeidh.apxondriki3,apoeidh.apxondriki4,apoeidh.apminpos,apoeidh.apminkerdos from apoeidh inner join efpa on apoeidh.APFPA=efpa.aa left join MONMETRISIS on APOEIDH.APMONADA = MONMETRISIS.AA");
                    stquery.append(" where apthesi=? or apbarcd=? or APKODIKOS=?");
                    // When GeneralUtils.check_barcode_12chars accepts the value, a fourth
                    // condition also tries it with a leading "0"; that parameter is bound only in
                    // this case.
                    if (GeneralUtils.check_barcode_12chars(searchValue)) {
                        zeroPaddedBarcode = true;
                        stquery.append(" or apbarcd = ?");

                    }
                } else {
                    // Partial mode uses contains matching on location, code, description and part
                    // number, but suffix matching on barcode: "123" matches a barcode ending in
                    // 123.
                    stquery = new StringBuilder("SELECT apoeidh.appartnumber,apoeidh.ap_sales_min_qty,apoeidh.ap_sales_incr_qty,apoeidh.apmagora,apoeidh.APEKPTOSIEIDOUS,EFPA.OMADA1 as fpaomada1,EFPA.OMADA2 as fpaomada2,MONMETRISIS.MONADA,apoeidh.APBARCD,apoeidh.APPERIGRAFI,apoeidh.APKODIKOS,apoeidh.APPARTNUMBER,apoeidh.APTHESI,apoeidh.APID,apoeidh.APSNORLOT,apoeidh.APTAGORA,apoeidh.APLIANIKI,apoeidh.APXONDRIKI,apoeidh.APAPOTHEMA,apoeidh.APDESM, efpa.omada1 as BasicVat,efpa.omada2 as BasicVat2,apoeidh.apxondriki1,apoeidh.apxondriki2,apoeidh.apxondriki3,apoeidh.apxondriki4,apoeidh.apminpos,apoeidh.apminkerdos from apoeidh left join efpa on apoeidh.APFPA=efpa.aa inner join MONMETRISIS on APOEIDH.APMONADA = MONMETRISIS.AA");
                    stquery.append(" where apthesi like ? or  apkodikos like ? or apperigrafi like ? or apbarcd like ? or appartnumber like ?");


                }


                connection = ConnectionsClass.startConnection();
                PreparedStatement statement = connection.prepareStatement(stquery.toString());
                if (!multisearch) {
                    statement.setString(1, searchValue);
                    statement.setString(2, searchValue);
                    statement.setString(3, searchValue);
                    if (zeroPaddedBarcode) {
                        statement.setString(4, "0" + searchValue);
                    }
                } else {
                    String contains = "%" + searchValue + "%";
                    statement.setString(1, contains);
                    statement.setString(2, contains);
                    statement.setString(3, contains);
                    statement.setString(4, "%" + searchValue);
                    statement.setString(5, contains);
                }
                ResultSet set = statement.executeQuery();

                // set_count counts the rows and item keeps the last one read; exact mode returns
                // at most one row.
                while (set.next()) {

                    item = new OrderClass_Item_model(set.getString("apkodikos"),
                            set.getString("apperigrafi"), 1.0,
                            set.getString("apthesi"), set.getDouble("aplianiki"), set.getDouble("apapothema"),
                            set.getDouble("apdesm"), set.getString("apbarcd"), set.getString("MONADA"), 0.0, 0.0, set.getDouble("apminpos"),
                            set.getDouble("apminkerdos"), set.getDouble("apmagora"),
                            set.getDouble("aplianiki"), set.getDouble("APXONDRIKI"), set.getDouble("apxondriki1"),
                            set.getDouble("apxondriki2"), set.getDouble("apxondriki3"), set.getDouble("apxondriki4"), set.getDouble("APEKPTOSIEIDOUS"), set.getDouble("fpaomada1"),
                            set.getDouble("fpaomada2"), set.getDouble("ap_sales_min_qty"), set.getDouble("ap_sales_incr_qty"), set.getString("appartnumber")
                    );
                    // Offers start at the product's minimum sales quantity instead of 1.
                    if (Kinstatus <= 1) {
                        item.setKinposot(set.getDouble("ap_sales_min_qty"));
                    }
                    set_count = set_count + 1;

                }

                set.close();
                connection.close();
            } catch (Exception ex) {
                result = ex.toString();
            } finally {
                try {
                    if (connection != null && !connection.isClosed()) {
                        connection.close();
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }


            return result;

        }

        /**
         * Adds the item unless its code is already listed; picking mode never adds and reports an
         * unknown barcode. It then clears the search box and puts the focus back on it, or on the
         * hidden field where the device check holds in picking mode.
         */
        void doItemstuff(OrderClass_Item_model item) {
            String kwdikos_eidous = item.getKineidos();

            if (!myadapter.search_kodikos_inlist(kwdikos_eidous.trim())) {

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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();


            // Exactly one row is required to add directly; a failed query also leaves set_count at
            // 0 and takes the product-list path.
            if (set_count == 1) {
                if (result == null) {

                    finished_task = true;

                    if (item != null) {
                        if (!fromlist) {
                            if (pelatisname != null) {

                                // Same discount handling as changeItemPrices, but with doItemstuff
                                // after pricing; below access level 2 the item is priced and added
                                // at once without lookups.
                                if (item.getAPEKPTOSIEIDOUS() == -1) {
                                    Toast.makeText(Paralavi_Paraggelies_Prosofores_Form.this, "Το είδος αυτό δεν πρέπει να λάβει έκπτωση!", Toast.LENGTH_SHORT).show();
                                    myadapter.setEktoseisEditableState(false);
                                    item.setEktpel(0);
                                    item.setEktpel2(0);
                                    item.setAPEKPTOSIEIDOUS(0);
                                } else {
                                    int accessLevel = ProductsClass.accessLevel;
                                    if (accessLevel >= 2) {
                                        new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                                            @Override
                                            public void processFinish(Object output) {
                                                double posoekptosis = (double) output;
                                                item.setKinekptosi(posoekptosis);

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
                                                double posoekptosis = (double) output;


                                                item.setKinekptosi2(posoekptosis);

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
                                // No client: retail price with one discount from the lookup for
                                // client 0, then the item is added.
                                new ProductsClass.getPosostoEkptosis(new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {
                                        double posoekptosis = (double) output;

                                        item.setEktpel(posoekptosis);
                                        item.setTimi(item.getAPLIANIKI());
                                        double sunolo = item.getAPLIANIKI() * item.getKinposo();

                                        double kathariaxia = sunolo - (item.getEktpel() * sunolo / 100);
                                        item.setSunolo(kathariaxia);

                                        doItemstuff(item);

                                    }
                                }, item.getKineidos(), 0, 1, "").execute();
                            }
                        } else {//fromlist =true
                            // Items chosen from a list are added without pricing.
                            doItemstuff(item);
                        }


                    } else {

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
                    Toast.makeText(Paralavi_Paraggelies_Prosofores_Form.this, "Προέκυψε πρόβλημα : " + s, Toast.LENGTH_LONG).show();
                }
                set_count = 0;
            } else {

                set_count = 0;
                // Opens the product list with the search text; chosen codes return under request
                // 11 and are each looked up again.
                startActivityForResult(new Intent(getApplicationContext(), apothiki_list.class)
                        .putExtra("SearchValue", searchValue).putExtra("startedFromParalaviEidwnForm", true).putExtra("startedFromParalaviEidwnFormmultivaluesearch", true), 11);
            }


        }
    }

    /**
     * Shows a long snackbar saying the item wasn't found; its action button has an empty listener,
     * so tapping it only dismisses the snackbar.
     */
    private void snackBarWithAction() {
        Snackbar.make(parent_view, "Το είδος αυτό δεν βρέθηκε!", Snackbar.LENGTH_LONG)
                .setAction("\u039f\u039a", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

}
