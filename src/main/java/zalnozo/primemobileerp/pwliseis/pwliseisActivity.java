/*
 * Lists sales (pwliseis) for a chosen date range and location, and opens any of them in
 * formaTimologisis. onCreate runs findViews, setupcalendar and populateXoros in that order. The
 * spinner listener set in the last step reads the date fields bound in the second step, and
 * startThread uses the adapter, dialog and total views created in the first. Each change of date
 * or location calls startThread. It fetches the list and two totals on a worker thread, then posts
 * the dialog, adapter and total updates back through handler. The pwliseis field is shared: the
 * worker thread replaces it, and the row click handler reads it by position.
 */
package zalnozo.primemobileerp.pwliseis;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import zalnozo.primemobileerp.Actions;
import zalnozo.primemobileerp.DatePickerFragment;
import zalnozo.primemobileerp.DynamicWidthSpinner;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.RecyclerViewActionsInterface;
import zalnozo.primemobileerp.WaitDialog;
import zalnozo.primemobileerp.pwliseis.timologisi.formaTimologisis;

public class pwliseisActivity extends AppCompatActivity{

    /**
     * The two date fields hold the range as display text, and that text is passed unchanged to the
     * queries. txtkathsunolo and txtsunpliroteo show the two totals of the current result.
     */
    private TextView txtdateapo, txtdatews, apotxt, ewstxt,txtkathsunolo,txtsunpliroteo;
    private DynamicWidthSpinner spinner;
    /**
     * Set to the first day of the current year in setupcalendar.
     */
    private Calendar dummyCaldenar;
    /**
     * List backing the adapter; startThread replaces the reference with a fresh query result
     * rather than filling it in place.
     */
    private List<Pwlisi> pwliseis;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the worker thread run
     * on the UI thread.
     */
    private Handler handler;
    private WaitDialog dialog;
    private RecyclerView recyclerView;
    private PwliseisAdapter adapter;
    private ArrayAdapter<String> xoroidataadapter;
    /**
     * Location id to name. A LinkedHashMap keeps keySet and values in the same order, so spinner
     * position i names the location whose id is xoroiids.get(i).
     */
    private LinkedHashMap<Integer, String> xoroimap;
    private List<Integer> xoroiids = new ArrayList<>();

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        //BACK BUTTON
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A long press on back jumps to Actions; NEW_TASK together with CLEAR_TASK clears the
            // back stack so Actions becomes the root screen.
            Intent intent = new Intent(this, Actions.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView, or the inflated
        // views would not pick it up.
        setTheme(GlobalFunctions.getBLINKactivated() ? R.style.AppThemeBLINK : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwliseis);

        // Orientation locking is best effort; any exception is ignored and the screen stays
        // unlocked.
        try {
            if (GlobalFunctions.portraitSwitchLock) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        } catch (Exception e) {
        }

        handler = new Handler();

        findViews(); //step 1

        setupcalendar(); //step 2

        populateXoros(); //step 3

    }

    public void findViews(){
        dialog = new WaitDialog(this);

        txtkathsunolo = findViewById(R.id.txtkathsunolo);
        txtsunpliroteo = findViewById(R.id.txtsunpliroteo);

        spinner = findViewById(R.id.spinner);

        recyclerView = findViewById(R.id.recyclerView);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter contents change.
        recyclerView.setHasFixedSize(true);

        pwliseis = new ArrayList<>();

        adapter = new PwliseisAdapter(this, pwliseis);

        recyclerView.setAdapter(adapter);

        // A tap passes every field the invoice form needs as extras. KINID and Kinno go as
        // strings, the date is converted with the Greek formatter, and ispwlisi marks the record
        // as a sale.
        adapter.setListener(new RecyclerViewActionsInterface() {
            @Override
            public void onItemClicked(int position, View v) {

                Pwlisi pwl = pwliseis.get(position);

                Intent i = new Intent(pwliseisActivity.this, formaTimologisis.class)
                        .putExtra("toposfortosis", pwl.getKMFORTOSIS())
                        .putExtra("toposproorismou", pwl.getKMPROORISMOS())
                        .putExtra("skoposdiakinisis", pwl.getKMSKOPOS())
                        .putExtra("mesodiakinisis", pwl.getKMESO())
                        .putExtra("KMAPOTHIKIOUT", pwl.getKMAPOTHIKIOUT())
                        .putExtra("KMAPOTHIKIIN", pwl.getKMAPOTHIKIIN())
                        .putExtra("pwlisiTitle", pwl.getSYNTOMA() + " " + pwl.getKMLOG())
                        .putExtra("sxolia", pwl.getKMSXOLIA2())
                        .putExtra("tropospliromis", pwl.getTRPLIROMIS())
                        .putExtra("date", GeneralUtils._greekDateFormatter(pwl.getKMIMEROMINIA()))
                        .putExtra("ispwlisi", true)
                        .putExtra("KINID", String.valueOf(pwl.getKMID()))
                        .putExtra("Kinno", String.valueOf(pwl.getKMNO()))
                        .putExtra("pelatisname", pwl.getPELATISNAME())
                        .putExtra("sunolikiaxiamefpa", pwl.getKMPLIROTEO())
                        //EDITTED BY USER
                        .putExtra("edittedbyuser", pwl.getKMUSER())
                        .putExtra("seira", pwl.getKMLOG())
                        .putExtra("EEAA", pwl.getEEAA())


                        .putExtra("KODIKOSPARASTATIKOU",pwl.getKODIKOSPARASTATIKOU());
                startActivity(i);
            }

            @Override
            public boolean onItemLongClicked(int position, View v) {
                // Returning true consumes long presses without doing anything.
                return true;
            }
        });

    }

    /**
     * date1 and date2 are the raw field texts, and xorosID is a key from xoroiids. The flag goes
     * only to getPwliseis, and every caller in this class passes 1; the two totals are queried by
     * dates and location alone.
     */
    public void startThread(final String date1, final String date2, final int xorosID, final int pwliseisOrAgores){

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posted rather than awaited, so the fetch below starts at once while the dialog
                // and empty view are updated on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.show();
                            findViewById(R.id.empty).setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                });
             // Three blocking calls run one after another on this worker thread; none of them may
             // touch views.
             pwliseis = GlobalFunctions.getPwliseis(date1, date2, xorosID, pwliseisOrAgores);
             final double kathsunolo = GlobalFunctions.getKMSUMposo(date1, date2, xorosID);
             final double sunpliroteo = GlobalFunctions.getKMSUMPliroteo(date1, date2, xorosID);
                // Results are handed back to the UI thread, where the dialog is dismissed and the
                // list and totals are refreshed together.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        adapter.Update(pwliseis);

                        // EMPTY STATE
                        if (pwliseis != null && pwliseis.size() == 0) {
                            try {
                                findViewById(R.id.empty).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }

                        txtkathsunolo.setText("Σ. Καθαρό: " + GeneralUtils._2decimalsformat(kathsunolo) + "€");
                        txtsunpliroteo.setText("Σ. Πληρωτέο: " + GeneralUtils._2decimalsformat(sunpliroteo) + "€");

                    }
                });
            }
        }).start();
    }

    /**
     * from selects the target field: 1 is the start date and 2 the end date. Any other value
     * leaves the fragment without a callback.
     */
    private void showDatePicker(int from) {

        DatePickerFragment date = new DatePickerFragment();
        // Locale.setDefault changes the default for the whole process, so later locale-dependent
        // formatting in the app also becomes Greek.
        Locale.setDefault(new Locale("el"));

        /**
         * Set Up Current Date Into dialog
         */

        Calendar calender = Calendar.getInstance();

        // The picker always opens on today's date, not on the date already shown in the field.
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */

        switch (from) {
            case 1:     //txtdateapo CALL

                date.setCallBack(ondateapo);

                break;
            case 2:     //txtdatews CALL

                date.setCallBack(ondateews);

                break;
        }


        date.show(getSupportFragmentManager(), "Επιλέξτε Ημερομηνία");

    }

    public void setupcalendar() {
        dummyCaldenar = Calendar.getInstance();
        // DAY_OF_YEAR 1 moves the calendar to the first of January, and getTime forces the
        // calendar to recompute its fields.
        dummyCaldenar.set(Calendar.DAY_OF_YEAR, 1);
        dummyCaldenar.getTime();

        // Both fields start as today in dd/MM/yyyy with zero padding. Dates chosen later are
        // written unpadded by the listeners below.
        SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
        txtdateapo = findViewById(R.id.txtdateapo);
        apotxt = findViewById(R.id.apotxt);
        txtdateapo.setText(new String(s.format(new Date())));

        txtdatews = findViewById(R.id.txtdatews);
        txtdatews.setText(new String(s.format(new Date())));

        ewstxt = findViewById(R.id.ewstxt);


        // Each date field and its label open the same picker, so tapping either one works.
        txtdateapo.setOnClickListener(new View.OnClickListener() {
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

        txtdatews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePicker(2);

            }
        });

        ewstxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePicker(2);

            }
        });

    }

    DatePickerDialog.OnDateSetListener ondateapo = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // Calendar months start at 0, hence month + 1. Month 2, day 5 becomes "5/3/" followed
            // by the year.
            txtdateapo.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
            // The reload needs a selected location; getSelectedItemPosition is -1 when none is
            // selected, and then only the text changes.
            if (spinner.getSelectedItemPosition() >= 0)
                startThread(txtdateapo.getText().toString(), txtdatews.getText().toString(), xoroiids.get(spinner.getSelectedItemPosition()), 1);

        }
    };

    DatePickerDialog.OnDateSetListener ondateews = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // Same as the start-date listener: month is 0-based, and the reload runs only while a
            // location is selected.
            txtdatews.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
            if (spinner.getSelectedItemPosition() >= 0)
                startThread(txtdateapo.getText().toString(), txtdatews.getText().toString(), xoroiids.get(spinner.getSelectedItemPosition()), 1);

        }
    };

    /**
     * Builds the location spinner from ProductsClass.getXoroi, then adds id 1 as "Έδρα". If key 1
     * already exists, the map replaces its name in place; otherwise the entry is appended last.
     * The id list and the adapter are then rebuilt from the same map so positions stay aligned.
     */
    public void populateXoros() {

        // Any exception here is swallowed, and the listener below is attached regardless.
        try {
            xoroimap = ProductsClass.getXoroi();
            xoroiids = new ArrayList<>(xoroimap.keySet());
            xoroidataadapter = new ArrayAdapter<>(pwliseisActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(xoroimap.values()));
            xoroidataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(xoroidataadapter);

            xoroimap.put(1, "Έδρα");
            xoroiids = new ArrayList<>(xoroimap.keySet());
            xoroidataadapter = new ArrayAdapter<>(pwliseisActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(xoroimap.values()));
            xoroidataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(xoroidataadapter);

        } catch(Exception e){
        }

        // Spinner reports its initial selection once it is laid out, so this listener also
        // performs the first load when the screen opens.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                startThread(txtdateapo.getText().toString(), txtdatews.getText().toString(), xoroiids.get(spinner.getSelectedItemPosition()), 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_icon, menu);
        MenuItem searchItem = menu.findItem(R.id.menuSearch);
        MenuItem ActionViewItem = menu.findItem(R.id.menucheckbox);
        MenuItem ActionViewItem1 = menu.findItem(R.id.menuAllitems);

        // Only the search, checkbox and all-items entries are hidden; the remaining entries of the
        // shared menu stay visible.
        searchItem.setVisible(false);
        ActionViewItem.setVisible(false);
        ActionViewItem1.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.newparaggelia) {

            // Creating a new sale needs access level 3 or higher, and then comes with a warning
            // toast. Lower levels get only a toast saying the feature is unsupported.
            if (ProductsClass.accessLevel >= 3) {
                Toast.makeText(getApplicationContext(), "Προσοχή,η λειτουργία αυτή βρίσκεται σε δοκιμαστικό στάδιο!", Toast.LENGTH_LONG).show();

                // Opens an empty invoice form flagged as a new offer and a new sale, with
                // KINSTATUS 1.
                Intent i = new Intent(pwliseisActivity.this, formaTimologisis.class)
                        .putExtra("neaprosfora",true)

                        .putExtra("ispwlisi", true)
                        .putExtra("neapwlisi", true)
                        .putExtra("KINSTATUS",1);
                startActivity(i);

            } else {
                Toast.makeText(getApplicationContext(), "H λειτουργία αυτή δεν υποστηρίζεται στην έκδοση της εφαρμογής σας.", Toast.LENGTH_LONG).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
