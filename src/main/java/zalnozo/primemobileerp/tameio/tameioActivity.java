/*
 * Shows a cash-register screen with two parts: a category tree and a bottom sheet of daily records
 * and totals. The tree is loaded on a worker thread and built on the UI thread. Tapping a leaf
 * opens KiniseisTameiouActivity for that one category id. Long-pressing any node sends that node's
 * id plus all its descendants' ids as a comma-separated string. The bottom sheet reloads its
 * records and totals whenever either date or the selected spinner entry changes. onCreate must set
 * up the date fields before the bottom sheet, because the sheet's first refresh reads both date
 * texts.
 */
package zalnozo.primemobileerp.tameio;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import zalnozo.primemobileerp.Actions;
import zalnozo.primemobileerp.DatePickerFragment;
import zalnozo.primemobileerp.DynamicWidthSpinner;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.Katigoria;
import zalnozo.primemobileerp.MyHolder;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.WaitDialog;
import zalnozo.primemobileerp.atv.model.TreeNode;
import zalnozo.primemobileerp.atv.view.AndroidTreeView;

public class tameioActivity extends AppCompatActivity {
    private TextView txtdateapo;
    private TextView apotxt;
    private TextView txtdatews;
    private TextView ewstxt;
    private Handler mainhandler;
    private WaitDialog waitDialog;
    private List<Katigoria> Katigories;
    private TreeNode root;
    /**
     * Holds the id list passed to the movements screen. Every click or long click resets it to the
     * clicked node's id, and makeID then appends to it.
     */
    private String CategoryIds="";

    private DynamicWidthSpinner spinner;
    private ImageView spinnericon;
    private ArrayAdapter<String> xoroidataadapter;
    private LinkedHashMap<Integer, String> xoroimap;
    /**
     * Parallel to the spinner: position i maps to xoroiids.get(i). It starts empty, so a refresh
     * before population fails the bounds check and returns early.
     */
    private List<Integer> xoroiids = new ArrayList<>();
    LinearLayout llBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    TextView txtsunoloplirwmwn;
    TextView txtsunoloeispraxewn;
    private TextView txtsynola;
    private TextView txtsunolotameiou;
    RecyclerView tameioimerasrecycler;
    public void populateXoros() {
        try {
            // Adapter entries follow the map's iteration order, so key order and label order line
            // up by index.
            xoroimap = ProductsClass.getXoroi();
            xoroiids = new ArrayList<>(xoroimap.keySet());
            xoroidataadapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList(xoroimap.values()));
            xoroidataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(xoroidataadapter);
            // On a LinkedHashMap, putting an existing key replaces its label but keeps its
            // position, while a new key is appended last. The ids list and adapter are rebuilt
            // right after so indexes still match.
            xoroimap.put(1, "Έδρα");
            xoroiids = new ArrayList<>(xoroimap.keySet());
            xoroidataadapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList(xoroimap.values()));
            xoroidataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(xoroidataadapter);
        } catch (Exception ex) {
        }

        spinner.setSelection(0);
        // Registered after setSelection(0), so from here on every user choice reloads the bottom
        // sheet for that id.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                refreshTameioStuff();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Must run after setupcalendar, because refreshTameioStuff reads txtdateapo and txtdatews and
     * would fail if they were null.
     */
    public void setUpBottomSheet(){
        llBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {}
        });
        txtsunoloplirwmwn= llBottomSheet.findViewById(R.id.txtsunoloplirwmwn);
        txtsunoloeispraxewn= llBottomSheet.findViewById(R.id.txtsunoloeispraxewn);
        txtsynola= llBottomSheet.findViewById(R.id.txtsynola);
        txtsunolotameiou= llBottomSheet.findViewById(R.id.txtsunolotameiou);
        tameioimerasrecycler= llBottomSheet.findViewById(R.id.tameioimerasrecycler);
        // The spinner lives inside the sheet, so it has to be found here before populateXoros uses
        // it.
        spinner = llBottomSheet.findViewById(R.id.spinner);
        spinnericon= llBottomSheet.findViewById(R.id.spinnericon);
        // The icon forwards its tap to the spinner so the dropdown opens from either view.
        spinnericon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });
        populateXoros();
        refreshTameioStuff();
    }
    /**
     * Sends the trimmed from/to date strings and the selected spinner id to the GlobalFunctions
     * queries. The Xrewsis total goes into the eispraxewn field and the Pistwsis total into the
     * plirwmwn field. The register total is their difference: 150.00 and 40.00 show as 110.00€.
     * txtsynola shows the sum of getKatharo over the listed records.
     */
    void refreshTameioStuff()
    {
        int selectedpos = spinner.getSelectedItemPosition();
        // The position is -1 when nothing is selected, and it can exceed the ids list if
        // population failed. Either case leaves the sheet unchanged.
        if (selectedpos < 0 || selectedpos >= xoroiids.size()) return;
        List<tameioRecord> imeriseaTasmeiou= GlobalFunctions.getImerisioTameio(txtdateapo.getText().toString().trim(),txtdatews.getText().toString().trim(),xoroiids.get(spinner.getSelectedItemPosition()));
        TameioImerasDialogAdapter adaptaraid = new TameioImerasDialogAdapter(tameioActivity.this, imeriseaTasmeiou);
        tameioimerasrecycler.setAdapter(adaptaraid);
        double sUnoloXrewsis= GlobalFunctions.getSunoloXrewsis(txtdateapo.getText().toString().trim(),txtdatews.getText().toString().trim(),xoroiids.get(spinner.getSelectedItemPosition()));
        double sUnoloPistwsis= GlobalFunctions.getSunoloPistwsis(txtdateapo.getText().toString().trim(),txtdatews.getText().toString().trim(),xoroiids.get(spinner.getSelectedItemPosition()));
        txtsunoloeispraxewn.setText(GeneralUtils._2decimalsformat(sUnoloXrewsis)+ "€");
        txtsunoloplirwmwn.setText(GeneralUtils._2decimalsformat(sUnoloPistwsis)+ "€");
        txtsunolotameiou.setText(GeneralUtils._2decimalsformat(sUnoloXrewsis-sUnoloPistwsis)+ "€");
        txtsynola.setText(GeneralUtils._2decimalsformat(getKatharoSunolo(imeriseaTasmeiou))+ "€");
    }
    /**
     * Plain running sum of every record's net amount; an empty list yields 0.
     */
    public double getKatharoSunolo(List<tameioRecord> myrecords){
        double ret=0;
        for (Iterator<tameioRecord> iterator = myrecords.iterator(); iterator.hasNext();) {
            tameioRecord record = iterator.next();
            ret=ret+record.getKatharo();
        }
        return ret;
    }
    /**
     * Same summation as getKatharoSunolo, over getSunolo instead.
     */
    public double getSunoloEisprajewn(List<tameioRecord> myrecords){
        double ret=0;
        for (Iterator<tameioRecord> iterator = myrecords.iterator(); iterator.hasNext();) {
            tameioRecord record = iterator.next();
            ret=ret+record.getSunolo();
        }
        return ret;
    }
    public void setupcalendar()
    {
        // The initial text is zero-padded (for example 05/03/...), while the picker callbacks
        // write unpadded day and month. The queries therefore receive both shapes.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        txtdateapo = (TextView) findViewById(R.id.txtdateapo);
        apotxt = (TextView) findViewById(R.id.apotxt);
        txtdateapo.setText(new String(format.format(new Date())));
        txtdatews = (TextView) findViewById(R.id.txtdatews);
        txtdatews.setText(new String(format.format(new Date())));
        ewstxt = (TextView) findViewById(R.id.ewstxt);
        txtdateapo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(1);
            }
        });
        apotxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(1);
            }
        });
        txtdatews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(2);
            }
        });
        ewstxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(2);
            }
        });
    }
    /**
     * whichcal 1 binds the "from" field and 2 the "to" field; any other value shows a picker with
     * no callback set. The dialog always opens on today's date rather than the date currently
     * shown.
     */
    private void showDatePicker(int whichcal) {
        DatePickerFragment date = new DatePickerFragment();
        // Locale.setDefault changes the JVM-wide default locale, not just this dialog's.
        Locale.setDefault(new Locale("el") );
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month",calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        switch(whichcal)
        {
            case 1:date.setCallBack(ondateapo);
                break;
            case 2:date.setCallBack(ondateews);
                break;
        }
        date.show(getSupportFragmentManager(), "Επιλέξτε Ημερομηνία");
    }
    DatePickerDialog.OnDateSetListener ondateapo = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,  int dayOfMonth) {
            // DatePicker months are zero-based, hence the +1. Day 7 with monthOfYear 0 becomes
            // "7/1/" followed by the year.
            txtdateapo.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
            // Each date change immediately reloads records and totals for the new range.
            refreshTameioStuff();
        }
    };
    DatePickerDialog.OnDateSetListener ondateews = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,  int dayOfMonth) {
            txtdatews.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
            refreshTameioStuff();
        }
    };

    public boolean onKeyLongPress(int theKey, KeyEvent nKeyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. A long press restarts Actions, and the flags clear
        // the whole task stack behind it.
        if (theKey == 4) {
            Intent intent = new Intent(this, Actions.class);
            intent. setFlags(Intent. FLAG_ACTIVITY_NEW_TASK | Intent. FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
            return true;
        }
        else {
            return super.onKeyLongPress(theKey, nKeyEvent);
        }
    }
    /**
     * Receives the id of a level-1 parent once for every child found under it, so the same id can
     * appear several times.
     */
    private List<Integer> tameioIDs = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created on the main thread, so every runnable posted through it from startThread runs on
        // the UI thread.
        mainhandler = new Handler();
        // The theme has to be set before super.onCreate and setContentView for it to apply to the
        // inflated layout.
        setTheme(GlobalFunctions.BLinkActivated ? R.style.AppThemeBLINK : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tameio);
        try {
            if (GlobalFunctions.portraitSwitchLock == true) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }    catch(Exception e){}
        // Order matters: FindViews creates the wait dialog that startThread uses, and
        // setupcalendar creates the date views that setUpBottomSheet's refresh reads.
        FindViews();
        setupcalendar();
        startThread();
        setUpBottomSheet();
    }

    public void FindViews() {
        waitDialog = new WaitDialog(this);
        llBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
    }

    public void startThread() {
        // Only the category query runs off the UI thread. Clearing the container, showing the wait
        // dialog, building the tree and dismissing the dialog are all posted back through
        // mainhandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout containersrecs = findViewById(R.id.ll_parent);
                        containersrecs.removeAllViews();
                        waitDialog.show();
                    }
                });

                // Katigories is assigned before the second post, so the posted fill_tree sees the
                // loaded list.
                Katigories = GlobalFunctions.getKathgoriesTameiou();

                mainhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh root is made on each load so earlier nodes are not kept.
                        root = TreeNode.root();

                        fill_tree();
                        AndroidTreeView atv = new AndroidTreeView(getApplicationContext(), root);
                        LinearLayout containersrecs = findViewById(R.id.ll_parent);
                        containersrecs.addView(atv.getView());
                        waitDialog.dismiss();
                    }
                });

            }
        }).start();
    }

    /**
     * Walks the flat list once. Entries with parent_id 0 become top-level nodes, and the rest are
     * attached under the node found by getNode. A child listed before its parent finds no node and
     * is dropped, so the list must put parents first.
     */
    public void fill_tree() {

        for (Iterator<Katigoria> iterator = Katigories.iterator(); iterator.hasNext(); ) {
            Katigoria Katigor = iterator.next();
            int level = Katigor.getLevel();
            if (Katigor.getParent_id() == 0) {
                MyHolder.IconTreeItem firstgenerationitem = new MyHolder.IconTreeItem(0, Katigor.getPerigrafi(), Katigor.getId());
                TreeNode firstgeneration = new TreeNode(firstgenerationitem).setViewHolder(new MyHolder(getApplicationContext(), false, 0, 0, 20));
                firstgeneration.setLongClickListener(tree_longclicklistener);
                firstgeneration.setClickListener(myclickListener);
                root.addChild(firstgeneration);
            } else {
                MyHolder.IconTreeItem newKatigoria = new MyHolder.IconTreeItem(0, Katigor.getPerigrafi(), Katigor.getId());
                TreeNode parentnode = getNode(Katigor.getParent_id(), root);
                if (parentnode != null && parentnode.getLevel() == 1)
                    this.tameioIDs.add(parentnode.getId());

                if (parentnode != null) {
                    // Child rows use R.layout.child and are indented by (level - 1) * 100: level 2
                    // gives 100, level 3 gives 200.
                    TreeNode nextGeneration = new TreeNode(newKatigoria).setViewHolder(new MyHolder(getApplicationContext(), false, R.layout.child, (level - 1) * 100, 40));
                    nextGeneration.setLongClickListener(tree_longclicklistener);
                    nextGeneration.setClickListener(myclickListener);
                    parentnode.addChild(nextGeneration);
                }
            }
        }

    }

    // Appends the ids of all descendants of the node to CategoryIds
    public void makeID(TreeNode theselectednode)
    {
        // Walks depth-first in preorder. For node 5 with children 6 (which has child 8) and 7, a
        // long click leaves CategoryIds as "5,6,8,7".
        for (Iterator<TreeNode> it = theselectednode.getChildren().iterator(); it.hasNext(); ) {
            TreeNode thechildnodes = it.next();
            MyHolder.IconTreeItem thenodesvalue = (MyHolder.IconTreeItem) thechildnodes.getValue();
            this.CategoryIds = this.CategoryIds + "," + Integer.toString (thenodesvalue.id);
            makeID(thechildnodes);
        }

    }
    /**
     * A tap on a node with no children opens the movements screen for that single id. A tap on a
     * node with children only resets CategoryIds here.
     */
    TreeNode.TreeNodeClickListener myclickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            MyHolder.IconTreeItem Thecategory = (MyHolder.IconTreeItem) value;
            MyHolder.IconTreeItem thenodesvalue = (MyHolder.IconTreeItem) node.getValue();
            CategoryIds = Integer.toString(thenodesvalue.id);
            if (node.getChildren().isEmpty())
            {
                startActivity(new Intent(tameioActivity.this, KiniseisTameiouActivity.class).putExtra("KatigoriaIDs", CategoryIds));
            }
        }
    };
    /**
     * A long press on any node, leaf or not, sends the node's id followed by every descendant id
     * collected by makeID.
     */
    TreeNode.TreeNodeLongClickListener tree_longclicklistener = new TreeNode.TreeNodeLongClickListener() {
        @Override
        public boolean onLongClick(TreeNode node, Object value) {
            MyHolder.IconTreeItem Thecategory = (MyHolder.IconTreeItem) value;
            MyHolder.IconTreeItem thenodesvalue = (MyHolder.IconTreeItem) node.getValue();
            CategoryIds = Integer.toString (thenodesvalue.id);
            makeID(node);
            startActivity(new Intent(tameioActivity.this, KiniseisTameiouActivity.class).putExtra("KatigoriaIDs", CategoryIds));
            return true;
        }
    };

    // Searches the subtree for the node with the given id, marking every node on the path with the drop-down icon
    public TreeNode getNode(int id, TreeNode theselectednode) {
        // The node passed in is never compared itself, only its descendants. The first depth-first
        // match wins, and null comes back when the id is absent. The icon is set on the match and
        // on each ancestor on the way back up.
        TreeNode ret = null;
        for (Iterator<TreeNode> it = theselectednode.getChildren().iterator(); it.hasNext(); ) {
            TreeNode thechildnodes = it.next();
            MyHolder.IconTreeItem thenodesvalue = (MyHolder.IconTreeItem) thechildnodes.getValue();
            if (thenodesvalue.id == id) {
                thenodesvalue.setIcon(R.drawable.ic_arrow_drop_down);
                return thechildnodes;
            } else if (thechildnodes.getChildren().size() > 0) {
                ret = this.getNode(id, thechildnodes);
                if (ret != null) {
                    thenodesvalue.setIcon(R.drawable.ic_arrow_drop_down);
                    return ret;
                }
            }
        }
        return null;
    }
}
