/*
 * Lists orders and offers read from the database, filtered by a start date, the status picked in
 * the spinner, and optional KINLOG and KinXorosID conditions. From the list the user can open an
 * entry, copy it, open it for picking, or request a status change. Every filter change, date
 * change, restart and finished status update starts a new getInsertedLists task. That task queries
 * on a background thread and, in onPostExecute, swaps in a fresh list and adapter. The selected
 * status code lives in spinnervalue, which the query, the menus and the picking and copy rules all
 * read. Search works on a kept copy of the last successful load, so clearing the query can bring
 * every row back.
 */
package zalnozo.primemobileerp.Paraggelies;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import zalnozo.primemobileerp.Actions;
import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.ConnectionsClass;
import zalnozo.primemobileerp.DatePickerFragment;
import zalnozo.primemobileerp.DynamicWidthSpinner;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.ParaggeliesGlobalClass;
import zalnozo.primemobileerp.PrimeSpotLight;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.WaitDialog;

/**
 * Activity that is also the spinner's selection listener, so each spinner choice goes through
 * onItemSelected and ends in a reload.
 */
public class forma_Parageliwn_Prosforwn extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private Calendar dummyCaldenar;
    private ListView listView;
    private DynamicWidthSpinner spinner;
    /**
     * Insertion-ordered map from spinner label to status code. Spinner positions and
     * openChangeDialog's index lookup both depend on this order: codes 1 to 9 sit at positions 0
     * to 8, and 0, the all-statuses entry, is last at position 9.
     */
    LinkedHashMap<String,Integer> spinnervals=new LinkedHashMap<String,Integer>();
    /**
     * Code of the current spinner selection, 0 until the first selection arrives. In the query, 0
     * means no status filter. It also limits picking to 2 to 5, copying and new entries to at most
     * 2, and the two batch menu items to 2 to 4.
     */
    private int spinnervalue=0;
    /**
     * Both menu items stay null until onCreateOptionsMenu runs, which is why onItemSelected checks
     * itemcheckbox before changing their visibility.
     */
    MenuItem itemcheckbox;
    MenuItem menuAllitems;
    private SharedPreferences sharedPreferences;
    private WaitDialog waitDialog;
    private TextView txtdate;
    private TextView apotxt;
    private CheckBox checkBox;
    private Context activityContext;

    /**
     * List handed to the current adapter. ArrayAdapter edits the list it was built on, so the
     * adapter's clear and addAll change this very list. A new load replaces the reference instead
     * of mutating the old list.
     */
    private List<OrdersClass> listes = new ArrayList<OrdersClass>();
    /**
     * Copy of the last successful load, kept apart from listes. A search can filter it, and
     * clearing the query can restore every row after the adapter emptied listes.
     */
    private List<OrdersClass> kataxwrimenes_listes_original = new ArrayList<OrdersClass>();
    /**
     * Scratch list for search hits, cleared and refilled on each submitted query.
     */
    private List<OrdersClass> found_listes = new ArrayList<OrdersClass>();
    private OrdersClassAdapter adapter;
    private View targetView;
    /**
     * Date picker callback. It writes the chosen date as day/month/year without zero padding,
     * adding one to the zero-based month: day 5 and month 2 give "5/3/" followed by the year. It
     * then reloads, because the query reads txtdate as its lower date bound.
     */
    DatePickerDialog.OnDateSetListener ondateapo = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month,
                              int day) {
            txtdate.setText(day + "/" + (month+1) + "/" + year);
            adapter.clear();
            adapter=null;
            forma_Parageliwn_Prosforwn.getInsertedLists task_getInsertedLists = new forma_Parageliwn_Prosforwn.getInsertedLists();
            task_getInsertedLists.execute();

        }
    };
    private String eshopflag;
    /**
     * A long press on Back goes to Actions. NEW_TASK together with CLEAR_TASK clears the task
     * before Actions starts, so this screen does not remain behind it.
     */
    @Override

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK  ) {

            Intent i = new Intent(forma_Parageliwn_Prosforwn.this, Actions.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }
    private String afm;

    /**
     * Shows a spotlight overlay pointing at the given view, with a heading and a subtitle.
     * Touching the overlay or pressing Back dismisses it, and its response callback has no body.
     */
    public void tryit(View view)  {
        new PrimeSpotLight.Builder(forma_Parageliwn_Prosforwn.this)
                .setTypeface(ResourcesCompat.getFont(this,R.font.open_sans))
                .enableRevealAnimation(false)
                .fadeinTextDuration(400)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .headingTvText("Ιστορικό αλλαγών")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(16)
                .subHeadingTvText("Κάνοντας Click εδώ μπορείτε να δείτε λεπτομερώς όλες τις αλλαγές και ενημερώσεις της εφαρμογής")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .target(view)
                .lineAnimDuration(500)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {

                    }
                })
                .showTargetArc(false)
                .lineAndArcColor(getResources().getColor(R.color.colorAccent))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .lineStroke(2)
                .show();
    }
    /**
     * Fills the spinner from spinnervals in insertion order and registers this activity as the
     * listener. With SHOWEPEJERGASMENES in the intent, position 3 is selected; that is the fourth
     * key, status code 4. Otherwise the spinner starts at position 0, code 1. The initial
     * selection reaches onItemSelected, which starts the first load.
     */
    public void showspinner() {

            spinner = (DynamicWidthSpinner)findViewById(R.id.combobox);

            spinnervals.put("Προσφορά",1);
            spinnervals.put("Παραγγελία",2);
            spinnervals.put("Αναμονή",3);
            spinnervals.put("Επεξεργασία",4);
            spinnervals.put("Αποστολή",5);
            spinnervals.put("Ολοκληρωμένη",6);
            spinnervals.put("Προς Τιμολόγηση",7);
            spinnervals.put("Προς Διαγραφή",8);
            spinnervals.put("Ακυρωμένη",9);
            spinnervals.put("Όλες",0);


            // Labels come from the map's key set, so the label at each position is exactly the key
            // that onItemSelected looks up.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,new ArrayList<String>(spinnervals.keySet()));
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(arrayAdapter);
            spinner.setOnItemSelectedListener(this);
            if (getIntent().getBooleanExtra("SHOWEPEJERGASMENES",false)){
                spinner.setSelection(3);
            }


    }
    /**
     * Maps the chosen label back to its code and shows the two batch menu items only for codes 2
     * to 4. It then resets the start date for that code and reloads. Example: the label at
     * position 3 gives code 4, which shows both items and sets the start date one month back.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        spinnervalue=spinnervals.get(parent.getItemAtPosition(position).toString());
        if(itemcheckbox != null) {
            if (spinnervalue >= 2 && spinnervalue <= 4) {
                itemcheckbox.setVisible(true);
                menuAllitems.setVisible(true);
            } else {
                itemcheckbox.setVisible(false);
                menuAllitems.setVisible(false);
            }
        }

        // The start date is recalculated on every status change, so a date picked earlier is
        // replaced when the status changes.
        setupcalendar();

        forma_Parageliwn_Prosforwn.getInsertedLists task_getInsertedLists = new forma_Parageliwn_Prosforwn.getInsertedLists();
        task_getInsertedLists.execute();
    }

    /**
     * Sets txtdate to today minus one month for status 4, or minus three months for any other
     * code. The format is dd/MM/yyyy, matching the query's convert style 103 (day/month/year in
     * SQL Server). Both date labels are wired to open the picker. onCreate calls this while
     * spinnervalue is still 0, so the very first value uses the three-month span.
     */
    public void setupcalendar()
    {
        dummyCaldenar= Calendar.getInstance();

        if(spinnervalue == 4) {
            dummyCaldenar.add(Calendar.MONTH, -1);
        }
        else
        {
            dummyCaldenar.add(Calendar.MONTH, -3);
        }
        Date mdate_1 = dummyCaldenar.getTime();

        SimpleDateFormat simpleDateFormat_1 = new SimpleDateFormat("dd/MM/yyyy");
        txtdate = (TextView) findViewById(R.id.txtdate);
        apotxt = (TextView) findViewById(R.id.apotxt);
        // The text set here is the date the query sends as its first bound parameter.
        txtdate.setText(new String(simpleDateFormat_1.format(mdate_1)));
        txtdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(1);
            }
        });
        apotxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(1);
            }
        });
    }

    /**
     * Applies the theme and the optional orientation lock, then wires up the checkbox, the list,
     * the spinner and the row click and long-click handlers. Exceptions from the orientation call
     * are caught, so creation continues if it fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //forcing theme
        this.setTheme(GlobalFunctions.BLinkActivated ? R.style.AppThemeBLINK : R.style.AppTheme)
        ;try {if (GlobalFunctions.portraitSwitchLock)this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);} catch (Exception exm){}

        // Kept for the popup menu built inside the list listener, where this refers to the
        // listener object rather than the activity.
        activityContext =this;
        // setContentView must come before setupcalendar and showspinner, because both look up
        // views. showspinner comes after checkBox, waitDialog and listView below are assigned,
        // because the spinner may report a selection at once (setSelection for
        // SHOWEPEJERGASMENES). That first callback starts the first load.
        setContentView(R.layout.activity_forma__parageliwn__prosforwn)
        ;setupcalendar();

        // Toggling the checkbox reloads. While it is checked, the query keeps only rows whose
        // KINLOG is WEB.
        checkBox=(CheckBox)findViewById(R.id.checkboxeshop)
        ;checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                adapter.clear()
                ;getInsertedLists task_getInsertedLists = new getInsertedLists()
                ;task_getInsertedLists.execute();
            }
        });
        waitDialog = new WaitDialog(this)
        ;sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", MODE_PRIVATE)
        ;
        listView =   findViewById(R.id.kataxwrimenes_listes_lisview)
        ;listView.setScrollingCacheEnabled(false);
        // This adapter is never attached to listView. The list first receives an adapter in
        // getInsertedLists.onPostExecute.
        adapter = new OrdersClassAdapter(this, R.layout.kataxwrimeni_lista_layout, listes)
        ;listView.setEmptyView(findViewById(R.id.empty));
        showspinner();

        // A long press opens a popup whose items either request a status change through
        // ChecksBeforeOpeningChangeDialog or open the entry form in picking or copy mode.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> familyName, final View view, final int position, final long rowId) {

                // The row is read once here, so every menu callback below acts on the entry that
                // was pressed.
                final OrdersClass selected_list = (OrdersClass) listView.getItemAtPosition(position);
                PopupMenu menu = new PopupMenu(activityContext, view, Gravity.CENTER, 0, R.style.PopupMenuMoreRight);
                menu.getMenuInflater().inflate(R.menu.menu_context_paraggelies, menu.getMenu());
                menu.show();

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Requests target status 9 for the pressed entry.
                            // ChecksBeforeOpeningChangeDialog decides from the row's current
                            // status whether the confirmation opens.
                            case R.id.ch_akurwsi: {
                                ChecksBeforeOpeningChangeDialog(selected_list.getOrderID(), selected_list.getKinstatus(), 9);

                                break;
                            }
                            case R.id.item_open_Picking: {
                                // Both dates start empty, so if formatting throws, the finally
                                // block still opens the form with empty date extras.
                                String finalorderdate = "";
                                String finaleditdate = "";
                                try {
                                    finalorderdate=new SimpleDateFormat("dd/MM/yyyy HH:mm").format(selected_list.getADL_DATECREATED());
                                finaleditdate=new SimpleDateFormat("dd/MM/yyyy HH:mm").format(selected_list.getEditteddate());
                                } catch (Exception e) {

                                }
                                finally {
                                    // Picking opens only while the list filter is 2 to 5. The
                                    // KINSTATUS extra is the filter code, not the row's own
                                    // status. With the all-statuses filter (0), picking is refused
                                    // with a toast.
                                    if (spinnervalue > 1 && spinnervalue < 6) {
                                        startActivity( new Intent(forma_Parageliwn_Prosforwn.this, Paralavi_Paraggelies_Prosofores_Form.class).putExtra("Layoutparameter", "picking").putExtra("KINID", selected_list.getOrderID()).putExtra("KINSTATUS", spinnervalue).putExtra("Kinno", selected_list.getOrderNo()).putExtra("pelatisname", selected_list.getCompany_name()).putExtra("Layoutparameter", "picking").putExtra("date", finalorderdate).putExtra("editeddate", finaleditdate).putExtra("sunolikiposotita", selected_list.getSumQty()).putExtra("sunolikiaxiamefpa", selected_list.getSumLianiki()).putExtra("Dieuthunsi", selected_list.getEdieyuynsh()).putExtra("tropospliromis", selected_list.getTropospliromis()).putExtra("edittedbyuser", selected_list.getKineditedbyuser()).putExtra("seira", selected_list.getOrderLog()).putExtra("ETHL1", selected_list.getETHL1()).putExtra("EKINHTO", selected_list.getEKINHTO()).putExtra("sxolia", selected_list.getKinsxolia1()).putExtra("EEAA", selected_list.getEEAA()).putExtra("afm", selected_list.getAfmpelati()).putExtra("comanydoi", selected_list.getDoi()).putExtra("troposplirwmis", selected_list.getTropospliromis()).putExtra("kinpliroteo", selected_list.getKinpliroteo()).putExtra("KINKINISI", selected_list.getKinkinisi()));

                                    } else {
                                        Toast.makeText(forma_Parageliwn_Prosforwn.this, "Δεν επιτρέπεται το άνοιγμα με picking στην συγκεκριμένη κατηγορία", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                break;
                            }
                            case R.id.ch_paraggelia: {
                                // Target status 2.
                                ChecksBeforeOpeningChangeDialog(selected_list.getOrderID(), selected_list.getKinstatus(), 2);

                                break;
                            }
                            case R.id.item_copy: {
                                // Copy is allowed for filter codes 0 to 2. The form always
                                // receives status 1 and isCopied, so the copy starts at status 1
                                // whatever the source's status was.
                                if (spinnervalue <= 2) {
                                    startActivity( new Intent(forma_Parageliwn_Prosforwn.this, Paralavi_Paraggelies_Prosofores_Form.class).putExtra("KINSTATUS", 1).putExtra("KINID", selected_list.getOrderID()).putExtra("isCopied", true));
                                }
                                break;
                            }
                            case R.id.ch_anamoni: {
                                // Target status 3.
                                ChecksBeforeOpeningChangeDialog(selected_list.getOrderID(), selected_list.getKinstatus(), 3);

                                break;
                            }
                            case R.id.ch_epexergasia: {
                                // Target status 4; no rights check applies to this target.
                                ChecksBeforeOpeningChangeDialog(selected_list.getOrderID(), selected_list.getKinstatus(), 4);

                                break;
                            }
                            case R.id.ch_timologisi: {
                                // Target status 7; like 4, it skips the rights check.
                                ChecksBeforeOpeningChangeDialog(selected_list.getOrderID(), selected_list.getKinstatus(), 7);

                                break;
                            }
                            case R.id.ch_oloklirwsi: {
                                // Target status 6.
                                ChecksBeforeOpeningChangeDialog(selected_list.getOrderID(), selected_list.getKinstatus(), 6);

                                break;
                            }
                        }

                        return true;
                    }
                });
                return true;
            }
        });
        // Tapping a row opens the form with the row's own status and details. Unlike the picking
        // path, the payment method is trimmed here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                OrdersClass selected_list = (OrdersClass) listView.getItemAtPosition(position);
                    String finalorderdate = "";
                    String finaleditdate = "";
                    try {
                        finalorderdate=new SimpleDateFormat("dd/MM/yyyy HH:mm").format(selected_list.getADL_DATECREATED());
                        finaleditdate=new SimpleDateFormat("dd/MM/yyyy HH:mm").format(selected_list.getEditteddate());
                    } catch (Exception e) {
                    }
                    finally {
                        startActivity( new Intent(forma_Parageliwn_Prosforwn.this, Paralavi_Paraggelies_Prosofores_Form.class).putExtra("KINID", selected_list.getOrderID()).putExtra("KINSTATUS", selected_list.getKinstatus()).putExtra("Kinno", selected_list.getOrderNo()).putExtra("pelatisname", selected_list.getCompany_name()).putExtra("date", finalorderdate).putExtra("editeddate", finaleditdate).putExtra("sunolikiposotita", selected_list.getSumQty()).putExtra("sunolikiaxiamefpa", selected_list.getSumLianiki()).putExtra("Dieuthunsi", selected_list.getEdieyuynsh()).putExtra("tropospliromis", selected_list.getTropospliromis()).putExtra("edittedbyuser", selected_list.getKineditedbyuser()).putExtra("seira", selected_list.getOrderLog()).putExtra("ETHL1", selected_list.getETHL1()).putExtra("EKINHTO", selected_list.getEKINHTO()).putExtra("sxolia", selected_list.getKinsxolia1()).putExtra("EEAA", selected_list.getEEAA()).putExtra("afm", selected_list.getAfmpelati()).putExtra("comanydoi", selected_list.getDoi()).putExtra("troposplirwmis", selected_list.getTropospliromis().trim()).putExtra("kinpliroteo", selected_list.getKinpliroteo()).putExtra("KINKINISI", selected_list.getKinkinisi()));

                    }
            }
        });
    }

    /**
     * Asks for confirmation, naming the target by its spinner label: the key at index
     * resultKinstatus-1, so 9 gives index 8, the ninth label inserted. When GlobalFunctions.bOk is
     * "1", a second dialog asks whether to apply the change on the other database too. The flag
     * passed to changeParaggeliaStatusTask is true only if the user agrees and hasConnectionToB is
     * set. Every path reloads once the task reports back.
     */
    public void openChangeDialog(final int IDPARAGGELIAS, final int resultKinstatus) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ΠΡΟΣΟΧΗ");
        // The index lookup works because codes 1 to 9 were inserted in order before 0.
        builder.setMessage("θέλετε να αλλάξετε την κατάσταση της παραγγελίας σε '" + spinnervals.keySet().toArray()[resultKinstatus-1] + "'");
        builder.setPositiveButton("Ναί",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (GlobalFunctions.bOk.equals("1")) {
                            AlertDialog.Builder builder5;
                            builder5 = new AlertDialog.Builder(forma_Parageliwn_Prosforwn.this);
                            builder5.setTitle("ΠΡΟΣΟΧΗ");
                            builder5.setMessage("Θέλετε να ολοκληρωθεί η παραγγελία και στην δοκιμαστική;");
                            builder5.setPositiveButton("Ναί",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Without that connection, a toast warns and the
                                            // change still runs with the flag false.
                                            if (GlobalFunctions.hasConnectionToB) {

                                                new ParaggeliesGlobalClass.changeParaggeliaStatusTask(resultKinstatus, IDPARAGGELIAS, true, new AsyncResponse() {
                                                    @Override
                                                    public void processFinish(Object output) {

                                                        getInsertedLists task_getInsertedLists = new getInsertedLists();
                                                        task_getInsertedLists.execute();
                                                    }
                                                }).
                                                        execute();
                                            } else {
                                                Toast.makeText(forma_Parageliwn_Prosforwn.this, "Δεν είναι δυνατή η σύνδεση με τη Δοκιμαστική Βάση. Η ενημέρωση θα γίνει μόνο στην κύρια βάση σας.", Toast.LENGTH_LONG).show();
                                                new ParaggeliesGlobalClass.changeParaggeliaStatusTask(resultKinstatus, IDPARAGGELIAS, false, new AsyncResponse() {
                                                    @Override
                                                    public void processFinish(Object output) {

                                                        getInsertedLists task_getInsertedLists = new getInsertedLists();
                                                        task_getInsertedLists.execute();
                                                    }
                                                }).
                                                        execute();
                                            }

                                        }

                                    });
                            builder5.setNegativeButton("Όχι",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Declining the second question still applies the
                                            // change, with the flag false.
                                            new ParaggeliesGlobalClass.changeParaggeliaStatusTask(resultKinstatus, IDPARAGGELIAS, false, new AsyncResponse() {
                                                @Override
                                                public void processFinish(Object output) {

                                                    getInsertedLists task_getInsertedLists = new getInsertedLists();
                                                    task_getInsertedLists.execute();
                                                }
                                            }).
                                                    execute();

                                        }

                                    });
                            AlertDialog alert = builder5.create();
                            alert.show();
                        } else {


                            // When bOk is not "1", the change runs at once with the flag false.
                            new ParaggeliesGlobalClass.changeParaggeliaStatusTask(resultKinstatus, IDPARAGGELIAS, false, new AsyncResponse() {
                                @Override
                                public void processFinish(Object output) {

                                    getInsertedLists task_getInsertedLists = new getInsertedLists();
                                    task_getInsertedLists.execute();
                                }
                            }).
                                    execute();

                        }
                    }
                }
        );

        // Declining just closes the dialog; nothing changes.
        builder.setNegativeButton("Όχι",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );

        AlertDialog alert = builder.create();
        alert.show();

    }



    /**
     * Checks a requested status change against the row's current status and, for most targets, the
     * user's rights. It then either opens openChangeDialog or shows a toast. Rights mean
     * GlobalFunctions.mypelatis equals the fixed value or Usergroup is 3 or lower. Targets 4 and 7
     * skip that rights check. Target codes other than 2, 3, 4, 6, 7 and 9 fall through every case
     * and do nothing.
     */
    public void ChecksBeforeOpeningChangeDialog(String ORDERID,int kinstatus,int newKinstatus)
    {
        int orderID=0;
        // An ORDERID that does not parse leaves orderID at 0.
        try{ orderID= Integer.parseInt(ORDERID);}catch(Exception e){}
        switch(newKinstatus) {
            case 2: {
                // && binds tighter than ||, so this reads (kinstatus > 4 && kinstatus != 7) ||
                // kinstatus == 1. Example: 5 matches the first clause and is refused, while 7
                // matches neither clause and may change to 2. So 2, 3, 4 and 7 pass.
                if (kinstatus > 4 && kinstatus != 7 || kinstatus == 1) {
                    Toast.makeText(this, "Αλλαγή κατάστασης σε Παραγγελία, γίνεται μόνο όταν αυτή βρίσκεται σε κατάσταση πριν από την Αποστολή!", Toast.LENGTH_LONG).show();
                } else {
                    if (GlobalFunctions.mypelatis.equals("desikos") || GlobalFunctions.Usergroup <= 3) {
                        openChangeDialog(orderID, newKinstatus);
                    } else {
                        Toast.makeText(this, "Δεν έχετε δικαίωμα αλλαγής.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case 3: {
                // Only an entry at status 2 or 3 may move to 3.
                if (kinstatus == 2 || kinstatus == 3) {
                    if (GlobalFunctions.mypelatis.equals("desikos") || GlobalFunctions.Usergroup <= 3) {
                        openChangeDialog(orderID, newKinstatus);
                    } else {
                        Toast.makeText(this, "Δεν έχετε δικαίωμα αλλαγής.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Αλλαγή κατάστασης σε Παραγγελία, γίνεται μόνο όταν αυτή βρίσκεται σε κατάσταση Αναμονής!", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 4: {
                // Only from 2 or 3, with no rights check.
                if (kinstatus == 2 || kinstatus == 3) {
                    openChangeDialog(orderID, newKinstatus);
                } else {
                    Toast.makeText(this, "Αλλαγή κατάστασης γίνεται μόνο σε παραγγελία!", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 7: {
                // Same rule as target 4: only from 2 or 3, with no rights check.
                if (kinstatus == 2 || kinstatus == 3) {
                    openChangeDialog(orderID, newKinstatus);
                } else {
                    Toast.makeText(this, "Αλλαγή κατάστασης γίνεται μόνο σε παραγγελία!", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 6: {
                // Any current status except 6, 1 and 9 may move to 6, given rights.
                if (kinstatus != 6 && kinstatus != 1 && kinstatus != 9) {
                    if (GlobalFunctions.mypelatis.equals("desikos") || GlobalFunctions.Usergroup <= 3) {
                        openChangeDialog(orderID, newKinstatus);
                    } else {
                        Toast.makeText(this, "Δεν έχετε δικαίωμα ολοκλήρωσης.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Ολοκλήρωση δεν γίνεται σε αυτό το Status", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 9: {
                // Refused from 1 and from anything above 3, so only 2 and 3 (or a code below 1)
                // reach the rights check.
                if (kinstatus == 1 || kinstatus > 3) {
                    Toast.makeText(this, "Ακύρωση γίνεται μόνο σε παραγγελία!", Toast.LENGTH_LONG).show();
                } else {
                    if (GlobalFunctions.mypelatis.equals("desikos") || GlobalFunctions.Usergroup <= 3) {
                        openChangeDialog(orderID, newKinstatus);
                    } else {
                        Toast.makeText(this, "Δεν έχετε δικαίωμα ολοκλήρωσης.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }
    /**
     * This is a date picker fragment to display the date picker dialog
     */
    private void showDatePicker(int targetbox) {

        // The picker always opens on today's date, not on the date already in txtdate. The chosen
        // date comes back through ondateapo.
        DatePickerFragment date = new DatePickerFragment();
        Locale el_locale = new Locale("el");
        // Locale.setDefault changes the default for the whole process, not just this dialog, so
        // later default-locale formatting also uses this locale.
        Locale.setDefault(el_locale);
/**
 * Set Up Current Date Into dialog
 */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
/**
 * Set Call back to capture selected date
 */
        date.setCallBack(ondateapo);
        date.show(getSupportFragmentManager(), "Date Picker");
    }
    /**
     * Returning to the screen reloads, so changes made in the opened form appear. The null check
     * is needed because a running load sets adapter to null in onPreExecute.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(adapter!=null)
        {
            adapter.clear();
        }
        adapter=null;
        forma_Parageliwn_Prosforwn.getInsertedLists task_getInsertedLists = new forma_Parageliwn_Prosforwn.getInsertedLists();
        task_getInsertedLists.execute();
    }
    /**
     * The menu items exist only from this point on. Their visibility is therefore set both here
     * and in onItemSelected, and whichever runs last decides.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_icon, menu)
        ;itemcheckbox= menu.findItem(R.id.menucheckbox)
        ;menuAllitems= menu.findItem(R.id.menuAllitems)
        ;if (spinnervalue >= 2 && spinnervalue <= 4) {
            itemcheckbox.setVisible(true);
            menuAllitems.setVisible(true);

        } else {
            itemcheckbox.setVisible(false);
            menuAllitems.setVisible(false);
        }

        // A new entry is allowed for filter codes 0 to 2. The form receives the filter code itself
        // as KINSTATUS.
        MenuItem item = menu.findItem(R.id.newparaggelia);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (spinnervalue  <= 2) {
                    startActivity( new Intent(forma_Parageliwn_Prosforwn.this, Paralavi_Paraggelies_Prosofores_Form.class).putExtra("neaprosfora", true).putExtra("KINSTATUS", spinnervalue));
                } else {
                    Toast.makeText(forma_Parageliwn_Prosforwn.this, "Δεν μπορείτε να δημιουργήσετε νέα παραγγελία σε αυτή τη κατηγορία", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        // After confirmation, runs FindWhichOrdersWeCanProcessAndUpdate with this activity and
        // reloads when it reports back. Declining does nothing.
        itemcheckbox.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(forma_Parageliwn_Prosforwn.this);
                builder.setTitle("Προσοχή");
                builder.setMessage("Θέλετε να γίνει έλεγχος διαθέσιμων παραγγελιών προς επεξεργασία;");

                builder.setPositiveButton("ΝΑΙ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new ParaggeliesGlobalClass.FindWhichOrdersWeCanProcessAndUpdate(new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {

                                        getInsertedLists task_getInsertedLists = new getInsertedLists();
                                        task_getInsertedLists.execute();
                                    }
                                },
                                        forma_Parageliwn_Prosforwn.this

                                ).execute();
                            }

                        });
                builder.setNegativeButton("ΟΧΙ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }

                        });
                builder.show();

                return true;
            }
        });
        // Joins the order IDs of all rows currently in listes with commas, so IDs 12, 15 and 20
        // give "12,15,20". It then opens the picking form for all of them at once. After a search,
        // listes holds only the hits, so only those are sent; with an empty list nothing opens.
        menuAllitems.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String listselectedIDS = "";
                for (OrdersClass OC : listes) {
                    if (listselectedIDS.length() > 0) {
                        listselectedIDS = listselectedIDS + "," + OC.getOrderID();
                    } else {
                        listselectedIDS = listselectedIDS + OC.getOrderID();
                    }

                }
                if (!listselectedIDS.isEmpty()) {
                    startActivity( new Intent(forma_Parageliwn_Prosforwn.this, Paralavi_Paraggelies_Prosofores_Form.class).putExtra("Layoutparameter", "picking").putExtra("ISSUGKENTRWTIKI", true).putExtra("KiniseisIDS", listselectedIDS).putExtra("EEAA", 109));
                }
                return true;
            }
        });
        // The search view may take the whole toolbar width.
        MenuItem searchMenuItem = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // On submit, keeps the rows of the last successful load in which the lowercased query
            // occurs in one of six fields. Company name, order number and comments are lowercased
            // before comparing. AFM, ETHL1 and EKINHTO are only trimmed, so letters there match
            // only where the stored text is lowercase. The hits replace the adapter's contents,
            // which also rewrites listes.
            @Override
            public boolean onQueryTextSubmit(String query) {
                if(!query.equals("") && query!=null)
                {
                    found_listes.clear();
                    for (OrdersClass OC : kataxwrimenes_listes_original) {
                        if (OC.getAfmpelati().trim().contains(String.valueOf(query).toLowerCase()) ||
                                OC.getETHL1().trim().contains(String.valueOf(query).toLowerCase()) ||
                                OC.getEKINHTO().trim().contains(String.valueOf(query).toLowerCase())||
                                OC.getCompany_name().toLowerCase().contains(String.valueOf(query).toLowerCase()) ||
                                OC.getOrderNo().toLowerCase().contains(String.valueOf(query).toLowerCase()) ||
                                OC.getKinsxolia1().toLowerCase().contains(String.valueOf(query).toLowerCase().trim())

                                )

                        {
                            found_listes.add(OC);
                        }
                    }
                    // The adapter's clear empties listes itself; kataxwrimenes_listes_original is
                    // a separate list, so the full set survives for later searches.
                    adapter.clear();
                    adapter.addAll(found_listes);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // restore the full list when the query is cleared
                if(newText.equals("") || newText==null)
                {
                    // Refilled from the kept copy, because an earlier search emptied listes
                    // through the adapter.
                    adapter.clear();
                    adapter.addAll(kataxwrimenes_listes_original);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Keeps the full millisecond value, so later formatting with HH:mm still shows the time of
     * day; a null column stays null.
     */
    private static java.sql.Date toDateTime(java.sql.Timestamp t) {
        return t == null ? null : new java.sql.Date(t.getTime());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Loads the entries for the current filters. onPreExecute runs on the UI thread,
     * doInBackground runs the query, and onPostExecute installs the rows. The result is null on
     * success, or the exception text on failure.
     */
    public class getInsertedLists extends AsyncTask<String, Void, String> {

        private Connection conn;
        private String query = "";
        private String result;
        private ResultSet set;
        StringBuilder stquery;
        private PreparedStatement stmt;
        /**
         * Rows from this run only; onPostExecute hands them to listes.
         */
        private List<OrdersClass> loaded = new ArrayList<OrdersClass>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh shared list replaces the old one here, and rows are collected on the
            // background thread. The list view keeps its previous adapter until onPostExecute
            // attaches a new one.
            waitDialog.show();
            adapter=null;
            listes = new ArrayList<OrdersClass>();

        }
        @Override
        protected String doInBackground(String... f_url) {
            // Builds the SQL and its bind values in step: each appended ? adds exactly one entry
            // to params, so the list order matches the placeholders. Example: checkbox off,
            // userXoros 0, status 4 and Usergroup 2 give params holding the date text and "4".
            // Summing kinpick per header requires every other selected column in the group by,
            // including the same cast of kinsxolia1.
            try {
                List<String> params = new ArrayList<String>();
                stquery = new StringBuilder(
                        "select sum(KINPAR.kinpick) as kinpick,kinparmast.kinkinisi,EPAFES.EDOYSTR,EPAFES.EAFM,EPAFES.EEAA,cast (kinparmast.kinsxolia1 as nvarchar(500)) as kinsxolia1,kinparmast.kinstatus,kinparmast.kinediteddate,kinparmast.kincreatedbyuser,kinparmast.kineditedbyuser,EPAFES.edieyuynsh,kinparmast.kinid,kinparmast.kinno,EPAFES.eepwnymia,kinparmast.kinsinposot,kinparmast.kinpliroteo,kinparmast.kinimerominia,kinparmast.kinlog,trpliromis.perigrafi as tropospliromis,epafes.ETHL1,epafes.EKINHTO from KINPAR INNER JOIN  kinparmast ON  kinpar.kinidmaster=kinparmast.kinid  inner join TRPLIROMIS on kinparmast.kintrpliromis = trpliromis.id  inner join epafes on kinparmast.KINPELATIS = epafes.EKWDIKOS and kinparmast.kintipos = epafes.ETYPOS  where KINPARMAST.kinimerominia >= convert(smalldatetime,?,103) and KINPARMAST.KINTIPOS=1 ");
                // The start date is read straight from the text view, on the background thread.
                params.add(txtdate.getText().toString());

                if (checkBox.isChecked()) {
                    stquery.append(" and KINPARMAST.KINLOG='WEB' ");
                }
                // A userXoros of 0 adds no KinXorosID condition.
                if (ProductsClass.userXoros != 0) {
                    stquery.append(" and KINPARMAST.KinXorosID=? ");
                    params.add(String.valueOf(ProductsClass.userXoros));
                }
                // Code 0, the all-statuses label, adds no status condition.
                if (spinnervalue != 0) {
                    stquery.append(" and KINPARMAST.kinstatus =? ");
                    params.add(String.valueOf(spinnervalue));
                }
                // Users with Usergroup above 3 see only rows whose KINLOG equals
                // ProductsClass.Seira.
                if (GlobalFunctions.Usergroup > 3) {
                    stquery.append("  and KINPARMAST.KINLOG=? ");
                    params.add(String.valueOf(ProductsClass.Seira));
                }

                stquery.append(" group by kinparmast.kinkinisi,EDOYSTR,EAFM,EEAA,kinparmast.kinstatus,kinparmast.kinediteddate,kinparmast.kincreatedbyuser,kinparmast.kineditedbyuser,edieyuynsh,kinparmast.kinid,kinparmast.kinno,eepwnymia,kinparmast.kinsinposot,kinparmast.kinpliroteo,kinparmast.kinimerominia,kinparmast.kinlog,trpliromis.perigrafi,epafes.ETHL1,epafes.EKINHTO,cast (kinparmast.kinsxolia1 as nvarchar(500))");
                // Newest first by kinimerominia.
                stquery.append(" order by KINPARMAST.kinimerominia desc");

                query = stquery.toString();

                conn = ConnectionsClass.startConnection();
                stmt = conn.prepareStatement(query); //create a statement
                for (int i = 0; i < params.size(); i++) {
                    // Every value, numbers included, is bound as a string, so the database
                    // converts it to the column's type.
                    stmt.setString(i + 1, params.get(i));
                }
                set = stmt.executeQuery();             //send statement to DBMS
                while (set.next()) {
                    // Rows are collected in a separate list on the background thread, and the
                    // screen shows them only once onPostExecute attaches the new adapter.
                    loaded.add(new OrdersClass(set.getString("kinid"), set.getString("kinno"), set.getString("kinlog"), set.getString("eepwnymia"), set.getDouble("kinpliroteo")
                            , set.getDouble("kinsinposot"), toDateTime(set.getTimestamp("kinimerominia")), toDateTime(set.getTimestamp("kinediteddate")), set.getString("kincreatedbyuser"), set.getString("edieyuynsh"), set.getString("tropospliromis"), set.getString("kineditedbyuser"), set.getInt("kinstatus"), set.getString("ETHL1"), set.getString("EKINHTO"), set.getString("kinsxolia1"), set.getInt("EEAA"), set.getString("EAFM"), set.getString("EDOYSTR"), set.getDouble("kinkinisi"), set.getDouble("kinpick")));

                }


                set.close();

                conn.close();
            } catch (Exception e) {
                Log.w("Connection Error", "" + e.getMessage());
                result = e.toString();
            } finally {
                // Each close is guarded on its own, so one failure does not skip the rest. Closing
                // a JDBC object that is already closed has no effect.
                try { if (set != null) set.close(); } catch (Exception ignored) {}
                try { if (stmt != null) stmt.close(); } catch (Exception ignored) {}
                try { if (conn != null) conn.close(); } catch (Exception ignored) {}
                // result is still null when no exception occurred, and onPostExecute reads null as
                // success.
                return result;
            }

        }

        /**
         * Always installs the loaded rows with a new adapter, even after an error. Only on success
         * is the copy used for searching updated, so after an error, search still works on the
         * previous load.
         */
        @Override
        protected void onPostExecute(String yy) {
            super.onPostExecute(yy);
            waitDialog.dismiss();
            listes = loaded;
            // The adapter is built on listes, so later clear and addAll calls from search edit
            // this same list.
            adapter = new OrdersClassAdapter(forma_Parageliwn_Prosforwn.this, R.layout.kataxwrimeni_lista_layout, listes);
            listView.setAdapter(adapter);
            if(yy==null) {

                kataxwrimenes_listes_original.clear();
                // Copies the rows instead of sharing the list, so search can empty listes through
                // the adapter without losing the full set.
                kataxwrimenes_listes_original.addAll(listes);
                adapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(forma_Parageliwn_Prosforwn.this,"Σφάλμα : "+yy,Toast.LENGTH_SHORT).show();
            }

        }


    }

}
