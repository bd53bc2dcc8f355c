/*
 * Shows an inventory-count dialog for one product: it fills the fields from the constructor
 * values, loads area and warehouse spinners, and on confirmation starts
 * ProductsClass.DoApografiTask with the extra quantity, the price, the date and the selected ids.
 * The chain of calls is populateXoros, then populateApothiki for the selected area, then
 * getApothema for the selected warehouse. Each step runs from the spinner selection listeners, and
 * getApothema refreshes the current-stock field when its async result arrives. Each public open
 * method matches one constructor: the Context constructor goes with openApografiDialogActivity and
 * the Fragment constructor with openApografiDialogFragment.
 */
package zalnozo.primemobileerp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ApografiDialog{


    /**
     * Only the constructor that was called sets one of these two fields. The helper methods test
     * which one is non-null to pick the Context for adapters and toasts.
     */
    private Context context;
    private Fragment fragment;
    private String kwdikos_eidous, perigrafi;
    /**
     * trexonapothema is only displayed. mesiagora is overwritten with the parsed price each time
     * the update button is pressed, so the confirmation task sends the latest typed value.
     */
    private double trexonapothema, mesiagora;
    private AsyncResponse responseInterface;
    private DynamicWidthSpinner xoroscombobox, apothikicombobox;
    private ArrayAdapter<String> xoroidataadapter, apothikidataadapter;
    private LinkedHashMap<Integer,String> xoroimap,apothikimap;
    /**
     * Both id lists hold their map's keys in the map's insertion order, so spinner position i
     * always corresponds to the id at index i.
     */
    private List<Integer> xoroiids = new ArrayList<>();
    private List<Integer> ApothikiIDs = new ArrayList<>();
    TextView txtcode;
    private EditText edittrexonapothema, editepipleonapothema;
    /**
     * Holds the stock value from the most recent getApothema result.
     */
    private double apothema = 0;

    /**
     * Resolved once at construction and passed unchanged to the count task.
     */
    private int IDEidous = 0;

    /**
     * Use with openApografiDialogActivity. The date picker there casts this context to
     * AppCompatActivity, so it must be one.
     */
    public ApografiDialog(Context context,String kwdikos_eidous,String perigrafi,double trexonapothema,double mesiagora){

        this.context = context;
        this.kwdikos_eidous = kwdikos_eidous;
        this.perigrafi = perigrafi;
        this.trexonapothema = trexonapothema;
        this.mesiagora = mesiagora;

        // Only this lookup uses the trimmed code. The dialog text and the task receive
        // kwdikos_eidous as given.
        IDEidous = ProductsClass.getProductID(kwdikos_eidous.trim());
    }

    /**
     * Use with openApografiDialogFragment. That method and the adapters take their Context from
     * fragment.getActivity().
     */
    public ApografiDialog(Fragment fragment,String kwdikos_eidous,String perigrafi,double trexonapothema,double mesiagora){

        this.fragment = fragment;
        this.kwdikos_eidous = kwdikos_eidous;
        this.perigrafi = perigrafi;
        this.trexonapothema = trexonapothema;
        this.mesiagora = mesiagora;

        IDEidous = ProductsClass.getProductID(kwdikos_eidous.trim());
    }


    public void setResponseInterface(AsyncResponse responseInterface) {
        this.responseInterface = responseInterface;
    }

    /**
     * Builds and shows the dialog, wires the cancel, update and date buttons, then starts the
     * spinner chain.
     */
    public void openApografiDialogActivity() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.apografi_dialog, null);
        builder.setView(dialogView);
        final AlertDialog mydialog = builder.create();
        // Asks for the soft keyboard to be shown as soon as the dialog window appears.
        mydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mydialog.show();

        final EditText editperigrafi = dialogView.findViewById(R.id.editperigrafi);
        editperigrafi.setText(perigrafi);

        edittrexonapothema = dialogView.findViewById(R.id.edittrexonapothema);
        // The current stock and the price use the same two-decimal formatter here. The fragment
        // variant uses a different one.
        edittrexonapothema.setText(GeneralUtils._2decimalsformatWithoutBullet(trexonapothema));

        final EditText editmesiagora = dialogView.findViewById(R.id.editmesiagora);
        editmesiagora.setText(GeneralUtils._2decimalsformatWithoutBullet(mesiagora));

        editepipleonapothema = dialogView.findViewById(R.id.editepipleonapothema);

        final Button btnimerominia = dialogView.findViewById(R.id.btnimerominia);
        // The date button starts with today's date in dd/MM/yyyy form, and its text is what the
        // task later receives.
        btnimerominia.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        txtcode= dialogView.findViewById(R.id.txtcode);
        txtcode.setText(kwdikos_eidous);

        xoroscombobox= dialogView.findViewById(R.id.xoroscombobox);
        apothikicombobox= dialogView.findViewById(R.id.apothikicombobox);

        //γκρίζο το πεδίο περιγραφή
        editperigrafi.setBackgroundColor(Color.parseColor("#F0F0F0"));
        edittrexonapothema.setBackgroundColor(Color.parseColor("#F0F0F0"));

        /*------------------------------------- ΑΚΥΡΩΣΗ ------------------------------------*/
        final Button btn_akurwsi = dialogView.findViewById(R.id.btn_akurwsi);
        btn_akurwsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mydialog.dismiss();
            }
        });
        /*------------------------------------- ΕΝΗΜΕΡΩΣΗ ------------------------------------*/
        final Button btnenimerwsi = dialogView.findViewById(R.id.btnenimerwsi);
        btnenimerwsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Commas become dots so a value typed as 12,5 parses as 12.5. Empty or
                    // non-numeric text throws and goes to the catch below.
                    mesiagora = Double.parseDouble(editmesiagora.getText().toString().replace(",", "."));
                    final double epipleonapothema = Double.parseDouble(editepipleonapothema.getText().toString().replace(",", "."));
                    final String mydate = btnimerominia.getText().toString();

                    // The quantity is checked before the price, so only one message shows even
                    // when both are zero. Either way the outer dialog is still dismissed
                    // afterwards.
                    if (epipleonapothema==0){
                        Toast.makeText(context, "Δεν έχετε βάλει ποσότητα", Toast.LENGTH_SHORT).show();
                    } else if (mesiagora==0){
                        Toast.makeText(context, "Δεν έχετε βάλει τιμή", Toast.LENGTH_SHORT).show();
                    } else { //κάνε την ενημέρωση απόθεμα....
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Απογραφή");
                        builder.setMessage("Θέλετε όντως να γίνει ενημέρωση αποθήκης για "+editepipleonapothema.getText().toString()+" επιπλέον κομμάτια;");

                        builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // getSelectedItemPosition returns a negative value when a spinner
                                // has no items or no selection. Indexing the id lists with it
                                // would throw, so the task is not started.
                                if (xoroscombobox.getSelectedItemPosition() < 0 || apothikicombobox.getSelectedItemPosition() < 0) {
                                    Toast.makeText(context, "Δεν έχετε επιλέξει χώρο και αποθήκη", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The spinner positions are turned into ids through the parallel
                                // lists, which populateXoros and populateApothiki filled.
                                ProductsClass.DoApografiTask doapografitask = new ProductsClass.DoApografiTask(epipleonapothema,
                                        mesiagora,
                                        mydate,
                                        xoroiids.get(xoroscombobox.getSelectedItemPosition()),
                                        ApothikiIDs.get(apothikicombobox.getSelectedItemPosition()),
                                        IDEidous,
                                        kwdikos_eidous);
                                doapografitask.execute();

                            }
                        });
                        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();

                    }

                    //κλείσε ετσι και αλλιώς το dialog
                    mydialog.dismiss();
                } catch (Exception e) {

                    // A parse failure jumps here before the dismiss call, so the dialog stays open
                    // with its fields intact for correction.
                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        /*------------------------------------- ΗΜΕΡΟΜΗΝΙΑ ------------------------------*/
        btnimerominia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //
                // Execute the FragmentDialog
                //

                DatePickerFragment fragment = new DatePickerFragment();

                //
                // Locale Fragment
                //
                Locale.setDefault(new Locale("el"));


                Calendar calendar = Calendar.getInstance();

                // The picker is opened on today's date. Calendar.MONTH is zero-based and is passed
                // through unchanged.
                Bundle bundle = new Bundle();
                bundle.putInt("year", calendar.get(Calendar.YEAR));
                bundle.putInt("month", calendar.get(Calendar.MONTH));
                bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
                fragment.setArguments(bundle);
                fragment.setCallBack(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, so day 5 of month index 2 is written
                        // as 5/3/ followed by the year. This text has no zero padding, unlike the
                        // dd/MM/yyyy start value.
                        btnimerominia.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    }
                });
                // Needs a support fragment manager, so the context must be an AppCompatActivity.
                fragment.show(((AppCompatActivity)context).getSupportFragmentManager(), "Date Picker");
            }
        });


        // Runs after the views are bound, because populateXoros reads xoroscombobox and the chain
        // later writes edittrexonapothema.
        populateXoros();

    }

    /**
     * Mirrors openApografiDialogActivity, but takes every Context from fragment.getActivity(). It
     * also uses _2decimalsformat for the two numbers and greys the price field too.
     */
    public void openApografiDialogFragment() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(fragment.getActivity());

        final View dialogView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.apografi_dialog, null);
        builder.setView(dialogView);
        final AlertDialog mydialog = builder.create();
        mydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mydialog.show();

        final EditText editperigrafi = dialogView.findViewById(R.id.editperigrafi);
        editperigrafi.setText(perigrafi);

        edittrexonapothema = dialogView.findViewById(R.id.edittrexonapothema);
        edittrexonapothema.setText(GeneralUtils._2decimalsformat(trexonapothema));

        final EditText editmesiagora = dialogView.findViewById(R.id.editmesiagora);
        editmesiagora.setText(GeneralUtils._2decimalsformat(mesiagora));

        editepipleonapothema = dialogView.findViewById(R.id.editepipleonapothema);

        final Button btnimerominia = dialogView.findViewById(R.id.btnimerominia);
        btnimerominia.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        txtcode= dialogView.findViewById(R.id.txtcode);
        txtcode.setText(kwdikos_eidous);

        xoroscombobox= dialogView.findViewById(R.id.xoroscombobox);
        apothikicombobox= dialogView.findViewById(R.id.apothikicombobox);

        //γκρίζο το πεδίο περιγραφή
        editperigrafi.setBackgroundColor(Color.parseColor("#F0F0F0"));
        edittrexonapothema.setBackgroundColor(Color.parseColor("#F0F0F0"));
        editmesiagora.setBackgroundColor(Color.parseColor("#F0F0F0"));




        /*------------------------------------- ΑΚΥΡΩΣΗ ------------------------------------*/
        final Button btn_akurwsi = dialogView.findViewById(R.id.btn_akurwsi);
        btn_akurwsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mydialog.dismiss();
            }
        });
        /*------------------------------------- ΕΝΗΜΕΡΩΣΗ ------------------------------------*/
        final Button btnenimerwsi = dialogView.findViewById(R.id.btnenimerwsi);
        btnenimerwsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    mesiagora = Double.parseDouble(editmesiagora.getText().toString().replace(",", "."));
                    final double epipleonapothema = Double.parseDouble(editepipleonapothema.getText().toString().replace(",", "."));
                    final String mydate = btnimerominia.getText().toString();


                    if (epipleonapothema==0){
                        Toast.makeText(fragment.getActivity(), "Δεν έχετε βάλει ποσότητα", Toast.LENGTH_SHORT).show();
                    } else if (mesiagora==0){
                        Toast.makeText(fragment.getActivity(), "Δεν έχετε βάλει τιμή", Toast.LENGTH_SHORT).show();
                    } else { //κάνε την ενημέρωση απόθεμα....


                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

                        builder.setTitle("Απογραφή");
                        builder.setMessage("Θέλετε όντως να γίνει ενημέρωση αποθήκης για "+editepipleonapothema.getText().toString()+" επιπλέον κομμάτια;");

                        builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (xoroscombobox.getSelectedItemPosition() < 0 || apothikicombobox.getSelectedItemPosition() < 0) {
                                    Toast.makeText(fragment.getActivity(), "Δεν έχετε επιλέξει χώρο και αποθήκη", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                ProductsClass.DoApografiTask doapografitask = new ProductsClass.DoApografiTask(epipleonapothema,
                                        mesiagora,
                                        mydate,
                                        xoroiids.get(xoroscombobox.getSelectedItemPosition()),
                                        ApothikiIDs.get(apothikicombobox.getSelectedItemPosition()),
                                        IDEidous,
                                        kwdikos_eidous);
                                doapografitask.execute();

                            }
                        });
                        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();

                    }

                    //κλείσε ετσι και αλλιώς το dialog
                    mydialog.dismiss();
                } catch (Exception e) {

                    // As in the activity variant, an exception skips the dismiss, so the dialog
                    // stays open.
                    Toast.makeText(fragment.getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        /*------------------------------------- ΗΜΕΡΟΜΗΝΙΑ ------------------------------*/
        btnimerominia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //
                // Execute the FragmentDialog
                //
                DatePickerFragment fragment = new DatePickerFragment();

                //
                // Locale Fragment
                //
                Locale.setDefault(new Locale("el"));


                Calendar calendar = Calendar.getInstance();

                Bundle bundle = new Bundle();
                bundle.putInt("year", calendar.get(Calendar.YEAR));
                bundle.putInt("month", calendar.get(Calendar.MONTH));
                bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
                fragment.setArguments(bundle);
                fragment.setCallBack(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        btnimerominia.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    }
                });
                // The local DatePickerFragment named fragment shadows the field, so the outer
                // instance is reached through ApografiDialog.this. When that field is null, the
                // picker is simply not shown.
                if(ApografiDialog.this.fragment!=null) {
                    fragment.show(ApografiDialog.this.fragment.getActivity().getSupportFragmentManager(), "Date Picker");
                }
            }
        });


        populateXoros();

    }

    /**
     * Loads the area map, binds it to the area spinner and selects ProductsClass.userXoros when it
     * is present. Otherwise it falls back to a single entry. It always installs the selection
     * listener that drives populateApothiki.
     */
    public void populateXoros(){
        try {



            xoroimap = ProductsClass.getXoroi();
            // The key order follows the map's iteration order, which for a LinkedHashMap is
            // insertion order.
            xoroiids = new ArrayList<Integer>(xoroimap.keySet());


            if (fragment!= null) {
                xoroidataadapter = new ArrayAdapter<String>(fragment.getActivity(), R.layout.spinnertextview, new ArrayList<String>(xoroimap.values()));
            }
            // When both fields are set, this second assignment wins. With either constructor, only
            // one of the two branches runs.
            if (context!= null) {
                xoroidataadapter = new ArrayAdapter<String>(context, R.layout.spinnertextview, new ArrayList<String>(xoroimap.values()));
            }
            xoroidataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            xoroscombobox.setAdapter(xoroidataadapter);

            // The counter ends equal to the list size only when no id matched. For example, with
            // ids 3,5,7 and userXoros 5, the counter goes to 1, then to 2, and drops back to 1 on
            // the match, so the list is kept. With no match it reaches 3 and the fallback runs. An
            // empty list also takes the fallback, since 0 equals 0.
            int counter = 0;
            for (int i=0;i<xoroiids.size();i++){
                counter++;

                if (ProductsClass.userXoros==xoroiids.get(i)){
                    counter--;
                    xoroscombobox.setSelection(i);
                    break;
                }
            }

            //Αν ο χώρος του χρήστη δεν βρέθηκε, μένει μόνο η Έδρα
            if (counter==xoroiids.size()){
                // The map, the id list and the adapter are all replaced together, so positions and
                // ids stay aligned: position 0 now maps to id 1.
                xoroimap = new LinkedHashMap<>();
                xoroimap.put(1,"Έδρα");

                xoroiids = new ArrayList<Integer>(xoroimap.keySet());

                xoroidataadapter = new ArrayAdapter<String>(fragment != null ? fragment.getActivity() : context, R.layout.spinnertextview, new ArrayList<String>(xoroimap.values()));
                xoroidataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                xoroscombobox.setAdapter(xoroidataadapter);
            }



        } catch (Exception e) {
            // Any failure here is shown as a toast, and the listener below is still attached.
            Toast.makeText(fragment != null ? fragment.getActivity() : context, e.toString(), Toast.LENGTH_LONG).show();
        }
        // A Spinner fires onItemSelected for its initial or changed selection after an adapter is
        // set. That is how populateApothiki first runs without an explicit call.
        xoroscombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The area id comes from the list that matches the adapter currently installed,
                // including the single-entry fallback.
                populateApothiki(xoroiids.get(parent.getSelectedItemPosition()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Loads the warehouses for the given area into the second spinner. Its selection listener then
     * calls getApothema with the area and the chosen warehouse id.
     */
    public void populateApothiki(final int xoros){

        apothikimap = ProductsClass.getApothikes(xoros);

        // On a null map, the spinner, its adapter and ApothikiIDs keep whatever the previous area
        // loaded.
        if (apothikimap!=null) {
            ApothikiIDs = new ArrayList<Integer>(apothikimap.keySet());

            if (fragment!= null) {
                apothikidataadapter = new ArrayAdapter<String>(fragment.getActivity(), R.layout.spinnertextview, new ArrayList<String>(apothikimap.values()));
            }
            if (context!= null) {
                apothikidataadapter = new ArrayAdapter<String>(context, R.layout.spinnertextview, new ArrayList<String>(apothikimap.values()));
            }
            apothikidataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            apothikicombobox.setAdapter(apothikidataadapter);

            apothikicombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The area id is the one captured when this listener was created. Each new
                    // area replaces the listener along with the adapter.
                    getApothema(xoros,ApothikiIDs.get(apothikicombobox.getSelectedItemPosition()));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }


    }

    //να πάρει το απόθεμα για την περίπτωση που αλλάζει ο χώρος και η αποθήκη
    public void getApothema(final int xorosid, final int apothikiid){
        // Fetches the stock for this product in the given area and warehouse through
        // ProductsClass.getEverything, and shows it in the current-stock field when processFinish
        // runs.
        ProductsClass.getEverything asyncTask =new ProductsClass.getEverything(new AsyncResponse() {
            @Override
            public void processFinish(Object output) {

                // The result is cast straight to double, so output must be a Double. A null value
                // or another type throws here.
                apothema = (double) output;
                edittrexonapothema.setText(GeneralUtils._2decimalsformatWithoutBullet(apothema));
                // Focus moves through the code view and ends on the extra-quantity field, ready
                // for typing.
                txtcode.requestFocus();
                editepipleonapothema.requestFocus();
            }

        },false,true,true,xorosid,apothikiid);


        // The task receives the product code as given to the constructor, not the trimmed form
        // used for IDEidous.
        asyncTask.execute(kwdikos_eidous);


    }

}
