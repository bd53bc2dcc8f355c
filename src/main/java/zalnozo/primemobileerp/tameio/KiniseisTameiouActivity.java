/*
 * Lists KinisiTameiou records for a date range, a location chosen in a spinner and a tag filter
 * taken from the KatigoriaIDs intent extra. onCreate finds the views, sets both dates to today,
 * fills the location spinner and runs the first query. Picking either date or another location
 * runs startThread again with the current from date, to date and location. Each query runs on its
 * own thread and posts its result to the main thread, where a counter keeps only the newest
 * result. getKatharoSunolo and getSunoloEisprajewn only sum tameioRecord lists passed to them.
 */
package zalnozo.primemobileerp.tameio;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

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
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.WaitDialog;

public class KiniseisTameiouActivity extends AppCompatActivity {

    private List<KinisiTameiou> kiniseis = new ArrayList<>();
    private KiniseisTameiouAdapter adapter;
    private RecyclerView kiniseisRecyclerview;
    private TextView txtdateapo, apotxt;
    private TextView txtdatews, ewstxt;
    private TextView txtsynola;
    private TextView txtplithoskinisewn;
    private Handler mainhandler;

    private Calendar dummyCaldenar;
    private BottomSheetBehavior bottomSheetBehavior;
    private String ChildTagsAPO;
    private DynamicWidthSpinner spinnerXoros;
    private WaitDialog waitDialog;
    private TextView empty;
    private LinkedHashMap<Integer, String> xoroimap;
    private ArrayAdapter<String> xoroidataadapter;
    private List<Integer> xoroiids;
    private TextView txtsunolotameiou;
    // Counts startThread calls, so a finished query can tell whether a newer one was started.
    private int requests;

    /**
     * Adds getKatharo of each record; an empty list gives 0.
     */
    public double getKatharoSunolo(List<tameioRecord> rcrds) {
        double total = 0;
        for (tameioRecord rcd : rcrds) {
            total += rcd.getKatharo();
        }
        return total;
    }

    /**
     * Same as getKatharoSunolo, but sums getSunolo.
     */
    public double getSunoloEisprajewn(List<tameioRecord> rcrds) {
        double total = 0;
        for (tameioRecord rcd : rcrds) {
            total += rcd.getSunolo();
        }
        return total;
    }

    /**
     * Must run after setContentView. The adapter starts on the empty kiniseis list, and
     * setupcalendar runs before populateXoroi so the date texts are set before the location
     * listener can read them.
     */
    public void FindViews() {
        waitDialog = new WaitDialog(this);
        apotxt = findViewById(R.id.apotxt); //Eteketa Ap
        txtdateapo = findViewById(R.id.txtdateapo); //Link
        ewstxt = findViewById(R.id.ewstxt);
        txtdatews = findViewById(R.id.txtdatews); //Link
        empty = findViewById(R.id.empty);
        spinnerXoros = findViewById(R.id.spinnerXoros);

        kiniseisRecyclerview = findViewById(R.id.kiniseisRecyclerview);
        kiniseisRecyclerview.setHasFixedSize(true);
        adapter = new KiniseisTameiouAdapter(this, this.kiniseis);
        kiniseisRecyclerview.setAdapter(adapter);

        setupcalendar();
        populateXoroi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Chosen before super.onCreate so the theme applies to everything this activity inflates.
        setTheme(GlobalFunctions.getBLINKactivated() ? R.style.AppThemeBLINK : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiniseis_tameiou);
        mainhandler = new Handler();
        // Null if the intent lacks the extra; it is passed to every query as is.
        this.ChildTagsAPO = getIntent().getStringExtra("KatigoriaIDs");
        FindViews();
        // Needs xoroiids filled by populateXoroi. The spinner listener also receives the initial
        // selection once laid out, so a second query usually follows; this first result is applied
        // only if it arrives before that second call starts.
        startThread(txtdateapo.getText().toString(), txtdatews.getText().toString(), xoroiids.get(spinnerXoros.getSelectedItemPosition()), ChildTagsAPO);
    }


    /**
     * Builds the spinner from ProductsClass.getXoroi, then adds key 1 to that returned map itself
     * and rebuilds, so that entry is listed and selected.
     */
    public void populateXoroi() {
        try {
            xoroimap = ProductsClass.getXoroi();
            xoroiids = new ArrayList<>(xoroimap.keySet());
            xoroidataadapter = new ArrayAdapter<>(this, R.layout.spinnertextviewblue, new ArrayList<>(xoroimap.values()));
            xoroidataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerXoros.setAdapter(xoroidataadapter);

            // put keeps the existing position if key 1 is already present. Otherwise it appends at
            // the end.
            xoroimap.put(1, "Έδρα");

            // IDs and labels are rebuilt from the same map so position i still matches
            // xoroiids.get(i). Setting an adapter resets the selection, so "Έδρα" is selected
            // after it.
            xoroiids = new ArrayList<>(xoroimap.keySet());
            xoroidataadapter = new ArrayAdapter<>(this, R.layout.spinnertextviewblue, new ArrayList<>(xoroimap.values()));
            xoroidataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerXoros.setAdapter(xoroidataadapter);
            // Key 1 was just put into the map, so indexOf cannot return -1 here.
            spinnerXoros.setSelection(xoroiids.indexOf(1));
        } catch (Exception e) {

        }
        // Every selection change requeries with the current dates and the ChildTagsAPO read in
        // onCreate.
        this.spinnerXoros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                startThread(txtdateapo.getText().toString(), txtdatews.getText().toString(), xoroiids.get(spinnerXoros.getSelectedItemPosition()), ChildTagsAPO);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void setupcalendar() {
        // The starting dates are zero-padded as dd/MM/yyyy, while picked dates are written
        // unpadded as d/M/yyyy; both forms go to the query as text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        txtdateapo = findViewById(R.id.txtdateapo);
        apotxt = findViewById(R.id.apotxt);
        txtdateapo.setText(new String(sdf.format(new Date())));

        txtdatews = findViewById(R.id.txtdatews);
        txtdatews.setText(new String(sdf.format(new Date())));
        ewstxt = findViewById(R.id.ewstxt);
        // The label and the date text both open the same picker: 1 sets the from date, 2 the to
        // date.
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

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on back returns to Actions. NEW_TASK together with CLEAR_TASK clears the
        // current task first, so this screen is not left behind it. Returning true consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent back_to_home_group = new Intent(this, Actions.class);
            back_to_home_group.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            KiniseisTameiouActivity.this.startActivity(back_to_home_group);
            return true;
        } else
            return super.onKeyLongPress(keyCode, event);
    }

    /**
     * The picker opens at today whatever date the field holds, and it sets the process-wide
     * default locale to Greek first. A targetbox other than 1 or 2 attaches no callback, so the
     * choice is not written anywhere.
     */
    private void showDatePicker(int targetbox) {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Locale.setDefault(new Locale("el"));
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        switch (targetbox) {
            case 1:
                date.setCallBack(ondateapo);
                break;
            case 2:
                date.setCallBack(ondateews);
                break;
        }
        date.show(getSupportFragmentManager(), "Επιλέξτε Ημερομηνία");
    }

    DatePickerDialog.OnDateSetListener ondateapo = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, hence the +1: day 9, month index 0 and year y become
            // 9/1/y.
            txtdateapo.setText(dayOfMonth + "/"
                    + (monthOfYear + 1) + "/" + year);
            // Requeries at once with the new from date and the current to date and location.
            startThread(txtdateapo.getText().toString(), txtdatews.getText().toString(), xoroiids.get(spinnerXoros.getSelectedItemPosition()), ChildTagsAPO);
        }
    };

    DatePickerDialog.OnDateSetListener ondateews = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            txtdatews.setText(dayOfMonth + "/"
                    + (monthOfYear + 1) + "/" + year);
            // Same as the from callback, but for the to date.
            startThread(txtdateapo.getText().toString(), txtdatews.getText().toString(), xoroiids.get(spinnerXoros.getSelectedItemPosition()), ChildTagsAPO);
        }
    };

    /**
     * Each call starts its own worker thread for the query. UI work is posted to mainhandler, and
     * only the result of the latest call is shown.
     */
    public void startThread(final String apo, final String ews, final int xorosid, final String filterTAGGroups) {
        // In this class requests is read and written only on the main thread. The callers run on
        // it, and the comparison runs in a runnable posted to mainhandler, which onCreate created
        // on the main looper.
        final int request = ++requests;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call shows the wait dialog, but only the newest call's result dismisses it,
                // so superseded calls leave it to the latest.
                mainhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitDialog.show();
                    }
                });

                // Runs on the worker thread. The adapter sees the new list only in the posted
                // runnable below, and an older call that ends after a newer one is dropped there.
                final List<KinisiTameiou> result = GlobalFunctions.getKiniseisTameiou(apo, ews, xorosid, filterTAGGroups);

                mainhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (request == requests) {
                            // Replaces the field with the returned list, and the adapter gets that
                            // same list object.
                            kiniseis = result;
                            adapter.Update(kiniseis);
                            waitDialog.dismiss();
                        }
                    }
                });
            }
        }).start();
    }
}
