/*
 * Lists courier shipments for a date range, courier and status, and lets the user search them by
 * voucher or customer. onCreate calls findViews, which fills the date fields and both spinners,
 * then runs a first fetch. Every later spinner change, date pick or search calls startThread
 * again. startThread empties the list, fetches on a new thread through
 * GlobalFunctions.getApostolesCourier and posts the result back through a main-looper Handler.
 * fetchGeneration makes sure only the newest fetch fills the list. A scan started from the search
 * dialog returns through onActivityResult into that same dialog.
 */
package zalnozo.primemobileerp.ApostolesCourier;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zalnozo.primemobileerp.Actions;
import zalnozo.primemobileerp.ApostolesCourier.formaParadosisCourier.formaParadosisSeCourierActivity;
import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.DatePickerFragment;
import zalnozo.primemobileerp.DynamicWidthSpinner;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.ScanBarcodeDialog;
import zalnozo.primemobileerp.WaitDialog;

public class ApostolesCourierActivity extends AppCompatActivity {

    /**
     * The list the adapter was built over; after that it is filled and emptied only through the
     * adapter.
     */
    private List<ApostoliCourier> apostoles = new ArrayList<>();
    private ApostolesCourierAdapter adapter;
    private ListView listView;
    private TextView txtplithosapostolwn, txtdateapo, apotxt, txtdatews, ewstxt;
    private Calendar dummyCaldenar;
    /**
     * Request code passed to the search dialog's scan; onActivityResult forwards a result only for
     * this code.
     */
    private static final int code_Apostoles = 9964;
    private WaitDialog waitDialog;
    private ScanBarcodeDialog scanBarcodeDialog;
    private DynamicWidthSpinner spinnerCouriers, spinnerSatatuses;
    private Handler handler;
    /**
     * Raised by each startThread call on the main thread; a fetch applies its result only if the
     * number it captured still equals this field.
     */
    private int fetchGeneration;

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent goToActions = new Intent(this, Actions.class);
            goToActions.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(goToActions);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == code_Apostoles) {
                scanBarcodeDialog.modifyEdittext(data.getStringExtra("result"));
            }
        }
    }



    /**
     * Appends the no-filter entry "Όλες" after the couriers from GlobalFunctions and selects it,
     * so the spinner starts on the last position.
     */
    public void PopulateCourierSpinner(){
        spinnerCouriers =  findViewById(R.id.comboboxCouriers);
        List<String> couriers = GlobalFunctions.getCouriers();
        couriers.add("Όλες");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinnertextviewblue, couriers);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// Drop down layout style - list view with radio button
        spinnerCouriers.setAdapter(dataAdapter);
        spinnerCouriers.setSelection(dataAdapter.getCount()-1,false);

        spinnerCouriers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reruns the search with the current dates and both spinners; "Όλες" and "Όλες οι
                // αποστολές" are sent as null, and the name and voucher filters are null.
                startThread(txtdateapo.getText().toString(),txtdatews.getText().toString(),(spinnerCouriers.getSelectedItem().equals("Όλες")) ? null : (String) spinnerCouriers.getSelectedItem(), (spinnerSatatuses.getSelectedItem().equals("Όλες οι αποστολές")) ? null : (String) spinnerSatatuses.getSelectedItem(),null,null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Position 0 is the no-filter entry; position 1, "Όλα τα εκκρεμή", is selected at start,
     * matching the status onCreate sends in its first fetch.
     */
    public void PopulateStatusesSpinner(){
        spinnerSatatuses =  findViewById(R.id.comboboxStatus);
        List<String> statuses = new ArrayList<>();
        statuses.add("Όλες οι αποστολές");
        statuses.add("Όλα τα εκκρεμή");
        statuses.add("Μη εκτυπωμένο");
        statuses.add("Προς Ειδοποίηση");
        statuses.add("Προς Παραλαβή");
        statuses.add("Παράδοση σε Courier");
        statuses.add("Προς Παράδοση");
        statuses.add("Παραδόθηκε");
        statuses.add("Πληρώθηκε");
        statuses.add("Ακυρώθηκε");
        statuses.add("Αποτυχία Αποστολής");
        statuses.add("Αδύνατη Παράδοση");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinnertextviewblue, statuses);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// Drop down layout style - list view with radio button
        spinnerSatatuses.setAdapter(dataAdapter);
        spinnerSatatuses.setSelection(1,false);

        spinnerSatatuses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                startThread(txtdateapo.getText().toString(),txtdatews.getText().toString(),(spinnerCouriers.getSelectedItem().equals("Όλες")) ? null : (String) spinnerCouriers.getSelectedItem(), (spinnerSatatuses.getSelectedItem().equals("Όλες οι αποστολές")) ? null : (String) spinnerSatatuses.getSelectedItem(),null,null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only the tracking item reacts, and it shows only a toast; any other menu item is consumed
     * with no action.
     */
    public void openApostlesMenu(View view, int position){
        ApostoliCourier chosenApostoli = adapter.getItem(position);
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_apostoles, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.tracking) {
                    Toast.makeText(ApostolesCourierActivity.this, "Σύντομα κοντά σας.", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
         });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the layout inflates
        // with the old theme.
        setTheme((GlobalFunctions.getBLINKactivated() ? R.style.AppThemeBLINK : R.style.AppTheme));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apostoles_courier);
        getSupportActionBar().setTitle("Αποστολές Courier");
        // Bound to the main looper so the worker thread in startThread can hand view updates back
        // to the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // Must run before startThread. It creates waitDialog and fills the date texts that the
        // first fetch reads, and it also builds both spinners whose listeners call startThread.
        findViews();
        adapter = new ApostolesCourierAdapter(this, R.layout.apostolicourier_listitem, apostoles);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                openApostlesMenu(view, position);
                return true;
            }
        });
        // First load: from the first of January of the current year to today, any courier, pending
        // shipments only.
        startThread(txtdateapo.getText().toString(), txtdatews.getText().toString(), null, "Όλα τα εκκρεμή",null,null);

    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            if (waitDialog!=null) {
                if (waitDialog.isShowing())
                    waitDialog.dismiss();
            }
        }
        catch(Exception ex){

        }

    }

    /**
     * CourierID and Status are null when a filter is off. The search path passes null dates and
     * status with the same text as both ct_fullname and ct_voucherNo. Clearing happens at once on
     * the UI thread, so the empty view shows while the fetch runs.
     */
    public void startThread(final String date1, final String date2, final String CourierID , final String Status, final String ct_fullname, final String ct_voucherNo) {
        if (apostoles!= null) {
            // The adapter was built over the first list held in apostoles, and clear() empties
            // that list. Later results are copied into it by addAll, not swapped in, so the
            // adapter keeps its own list.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Each call captures its own number. If a date pick gets 3 and a spinner change right
        // after gets 4, only the fetch holding 4 may fill the list.
        final int generation = ++fetchGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The worker thread cannot touch views, so showing the dialog is posted to the
                    // main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            waitDialog.show();
                        }
                    });
                    // Blocking call, which is why it runs on this worker thread and not the UI
                    // thread.
                    final List<ApostoliCourier> result = GlobalFunctions.getApostolesCourier(date1, date2, CourierID, Status, ct_fullname, ct_voucherNo);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null result, or one a newer call has replaced, leaves the count text
                            // as it was and the list as it is. An empty result shows the view set by
                            // setEmptyView.
                            if (result != null && generation == fetchGeneration) {
                                txtplithosapostolwn.setText("Σύνολο Aποστολών : " + result.size());
                                if (result.size() > 0) {
                                    adapter.addAll(result);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // Runs whether or not the result was applied.
                            waitDialog.dismiss();
                        }
                    });
                }
                catch(Exception ex){}
            }
        }).start();
    }

    /**
     * setupcalendar runs before the spinners because the spinner listeners read the date texts.
     * Both spinners are built before either could fire, since each listener reads the other
     * spinner.
     */
    public void findViews() {
        txtdateapo = (TextView) findViewById(R.id.txtdateapo);
        apotxt = (TextView) findViewById(R.id.apotxt);
        txtdatews = (TextView) findViewById(R.id.txtdatews);
        ewstxt = (TextView) findViewById(R.id.ewstxt);
        listView = (ListView) findViewById(R.id.apostolesListview);
        // The view with id empty replaces the list whenever the adapter holds no items.
        listView.setEmptyView(findViewById(R.id.empty));
        txtplithosapostolwn = (TextView) findViewById(R.id.txtplithosapostolwn);
        waitDialog = new WaitDialog(this);
        waitDialog.setTitle("Αναζήτηση Αποστολών");
        waitDialog.setMessage("Παρακαλώ Περιμένετε..");
        setupcalendar();
        PopulateStatusesSpinner();
        PopulateCourierSpinner();
    }

    /**
     * Setting DAY_OF_YEAR to 1 moves the calendar to the first of January of the current year. The
     * end date is today. Both are written with the pattern dd/MM/yyyy, so days and months get two
     * digits.
     */
    public void setupcalendar(){
        dummyCaldenar = Calendar.getInstance();
        dummyCaldenar.set(Calendar.DAY_OF_YEAR, 1);
        Date firstday = dummyCaldenar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        txtdateapo = (TextView) findViewById(R.id.txtdateapo);
        apotxt = (TextView) findViewById(R.id.apotxt);
        txtdateapo.setText(new String(formatter.format(firstday)));
        txtdatews = (TextView) findViewById(R.id.txtdatews);
        Date secondDate = new Date();
        txtdatews.setText(new String(formatter.format(secondDate)));
        ewstxt = (TextView) findViewById(R.id.ewstxt);
        // The date text and its label open the same picker, 1 for the start date; the end-date
        // pair below uses 2.
        txtdateapo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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


    /**
     * datevisit 1 sets the start date and 2 sets the end date; any other value shows a picker with
     * no callback. The picker always opens on today, not on the date already in the field.
     */
    private void  showDatePicker(int datevisit){
        DatePickerFragment date = new DatePickerFragment();
        // This changes the default locale for the whole process, not just this dialog.
        Locale.setDefault(new Locale("el"));
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        switch(datevisit){
            case 1: date.setCallBack(ondateapo); break;
            case 2: date.setCallBack(ondateews); break;
        }
        date.show(getSupportFragmentManager(), "Date Picker");
    }

    /**
     * The month arrives zero-based, hence +1. No zero padding is added, so day 5 with month index
     * 2 is written as "5/3/" and then the year, unlike the dd/MM/yyyy text from setupcalendar.
     */
    DatePickerDialog.OnDateSetListener ondateapo = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            txtdateapo.setText(day +"/" + (month+1) + "/" + year);
            startThread(txtdateapo.getText().toString(),txtdatews.getText().toString(),(spinnerCouriers.getSelectedItem().equals("Όλες")) ? null : (String) spinnerCouriers.getSelectedItem(), (spinnerSatatuses.getSelectedItem().equals("Όλες οι αποστολές")) ? null : (String) spinnerSatatuses.getSelectedItem(),null,null);
        }
    };

    /**
     * Same as ondateapo but for the end date; the new range is fetched at once with the current
     * spinner filters.
     */
    DatePickerDialog.OnDateSetListener ondateews = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            txtdatews.setText(day +"/" + (month+1) + "/" + year );
            startThread(txtdateapo.getText().toString(),txtdatews.getText().toString(),(spinnerCouriers.getSelectedItem().equals("Όλες")) ? null : (String) spinnerCouriers.getSelectedItem(), (spinnerSatatuses.getSelectedItem().equals("Όλες οι αποστολές")) ? null : (String) spinnerSatatuses.getSelectedItem(),null,null);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_apostoles, menu);
        // A new dialog is built on each tap and kept in scanBarcodeDialog, so onActivityResult
        // writes the scan into the dialog opened last.
        menu.findItem(R.id.menuSearch).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                scanBarcodeDialog = new ScanBarcodeDialog(ApostolesCourierActivity.this);
                scanBarcodeDialog.setScanByDefault(false);
                scanBarcodeDialog.openbarcodeNumberDialog(code_Apostoles);
                scanBarcodeDialog.changeTitle("Παρακαλώ εισάγετε ή σκανάρετε το Voucher ή τον Πελάτη προς αναζήτηση");
                scanBarcodeDialog.modifyHint("Αριθμός Voucher ή Πελάτη");
                scanBarcodeDialog.modifyBtnInsertText("Αναζήτηση");
                scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        String searchstring = (String)output;
                        // The search keeps only the courier filter. Dates and status are null, and
                        // the typed or scanned text goes in as both customer name and voucher
                        // number.
                        startThread(null,null,(spinnerCouriers.getSelectedItem().equals("Όλες")) ? null : (String) spinnerCouriers.getSelectedItem(),null,searchstring,searchstring);
                    }
                });
                return true;
            }
        });

        // Opens the delivery-to-courier form as a separate screen; this list is not refreshed on
        // return.
        menu.findItem(R.id.menuParadosiSeCourier).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(ApostolesCourierActivity.this, formaParadosisSeCourierActivity.class));
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

}
