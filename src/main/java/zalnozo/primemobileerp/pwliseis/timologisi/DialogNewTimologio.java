/*
 * Collects the settings for a new invoice for one customer in a non-cancelable dialog and hands
 * them back through an AsyncResponse callback. show() inflates the layout, sets the date to today
 * and fills the movement spinner via populateKinisi. Picking a movement reloads the series spinner
 * via populateseira, which also fills the counter field from GlobalFunctions.getAthaaforID for
 * that movement ID and series. Tapping the next card sends a map with the date, movement ID,
 * series and parsed counter to processFinish and closes the dialog. setResponseInterface has to be
 * called before the user taps next, since processFinish is called on that field.
 */
package zalnozo.primemobileerp.pwliseis.timologisi;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.DatePickerFragment;
import zalnozo.primemobileerp.DynamicWidthSpinner;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;

public class DialogNewTimologio {

    private ImageView ic_close;
    private EditText editathroistis;
    private TextView txtepwnymiapelati;
    private TextView editimerominia;
    private DynamicWidthSpinner spinnerkinisi;
    private DynamicWidthSpinner spinnerseira;
    private ArrayAdapter<String> kiniseisAdapter;
    private ArrayAdapter<String> seiresAdapter;

    private Context context;
    private int pelatisEEAA;
    private String pelatisEpwnymia;
    private CardView cardepomeno;
    /**
     * Kept as a field so the close icon and the next card can dismiss the same dialog that show()
     * created.
     */
    private AlertDialog dialog;

    private AsyncResponse responseInterface;
    /**
     * Movement ID to label, in the map's insertion order; replaced on each populateKinisi call.
     */
    private LinkedHashMap<Integer, String> timologia_kiniseis = new LinkedHashMap<>();
    private List<String> seires = new ArrayList<>();
    /**
     * Movement IDs in spinner order: position i of spinnerkinisi shows the label of
     * kinisiIDs.get(i).
     */
    private List<Integer> kinisiIDs = new ArrayList<>();

    /**
     * The context must be a FragmentActivity, because showDatePicker casts it to one to reach its
     * fragment manager.
     */
    public DialogNewTimologio(Context cnt, int pelatisEEAA, String pelatisEpwnymia) {
        this.context = cnt;
        this.pelatisEEAA = pelatisEEAA;
        this.pelatisEpwnymia = pelatisEpwnymia;
    }

    /**
     * Uses the fragment's host activity as the context.
     */
    public DialogNewTimologio(Fragment frg, int pelatisEEAA, String pelatisEpwnymia) {
        this.context = frg.getActivity();
        this.pelatisEEAA = pelatisEEAA;
        this.pelatisEpwnymia = pelatisEpwnymia;
    }


    public void setResponseInterface(AsyncResponse responseInterface) {
        this.responseInterface = responseInterface;
    }

    /**
     * Opens the picker at today's date, not at the date already in the field, and first sets the
     * process-wide default locale to Greek. Only targetbox 1 attaches ondateapo; any other value
     * shows a picker whose choice is not written back.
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
        if (targetbox == 1) {
            date.setCallBack(ondateapo);
        }
        date.show(((FragmentActivity) this.context).getSupportFragmentManager(), "Επιλέξτε Ημερομηνία");
    }

    DatePickerDialog.OnDateSetListener ondateapo = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, hence the +1; there is no zero padding, so day 5
            // with month index 2 in year y reads 5/3/y.
            editimerominia.setText(dayOfMonth + "/"
                    + (monthOfYear + 1) + "/" + year);
        }
    };


    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context,R.style.AppTheme_SimpleDialog);
        View dialogview = LayoutInflater.from(this.context).inflate(R.layout.dialognewtimologio, null);
        builder.setView(dialogview);
        dialog = builder.create();
        // Back presses and taps outside don't close it; only the close icon or a successful next
        // does.
        dialog.setCancelable(false);
        dialog.show();

        ic_close = dialogview.findViewById(R.id.ic_close);
        ic_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        editathroistis = dialogview.findViewById(R.id.editathroistis);
        txtepwnymiapelati = dialogview.findViewById(R.id.txtepwnymiapelati); txtepwnymiapelati.setText(this.pelatisEpwnymia);
        spinnerkinisi = dialogview.findViewById(R.id.spinnerkinisi);
        spinnerseira = dialogview.findViewById(R.id.spinnerseira);

        editimerominia = dialogview.findViewById(R.id.editimerominia); editimerominia.setText(GeneralUtils._greekDateFormatter(new Date()));
        editimerominia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(1);
            }
        });
        cardepomeno = dialogview.findViewById(R.id.cardepomeno);
        cardepomeno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-blank counter proceeds. A non-numeric one makes parseInt throw, and
                // the catch shows the exception text in a Toast and keeps the dialog open.
                if (!editathroistis.getText().toString().trim().isEmpty()) {
                    try {
                        HashMap<String, Object> map = new HashMap();
                        map.put("TimologioDate", editimerominia.getText().toString().trim());
                        // Works because kinisiIDs and the spinner labels were built from the same
                        // LinkedHashMap in the same order.
                        map.put("TimologioKinisiID", kinisiIDs.get(spinnerkinisi.getSelectedItemPosition()));
                        map.put("TimologioSeira", spinnerseira.getSelectedItem());
                        map.put("TimologioAthroistis", Integer.parseInt(editathroistis.getText().toString().trim()));
                        // The dialog is dismissed only after processFinish returns without an
                        // exception.
                        responseInterface.processFinish(map);
                        dialog.dismiss();
                    } catch (Exception e) {
                       Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Δεν μπορείτε να συνεχίσετε χωρίς έγκυρο αθροιστή", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Filled after dialog.show() and after all views are found, since the movement listener
        // reads editathroistis and dialogview.
        populateKinisi(dialogview);
    }

    public void populateKinisi(final View dialogview) {
        timologia_kiniseis = GlobalFunctions.getTIMOLOGIAKESKINHSEIS();
        // keySet and values of a LinkedHashMap iterate in the same insertion order, so the two
        // lists line up by position.
        kinisiIDs = new ArrayList<>(timologia_kiniseis.keySet());
        kiniseisAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(timologia_kiniseis.values()));
        kiniseisAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerkinisi.setAdapter(kiniseisAdapter);
        // Android also delivers the initial selection to this listener once the spinner is laid
        // out, which is how the series spinner first gets filled.
        spinnerkinisi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the counter first so a value from the previous movement is not left
                // showing if the new one has no matching series.
                editathroistis.getText().clear();
                spinnerseira = null;
                // populateseira looks spinnerseira up again from dialogview, so the field cleared
                // above is set again before it is used.
                populateseira(dialogview, kinisiIDs.get(spinnerkinisi.getSelectedItemPosition()));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Rebuilds the series spinner for movement athid and preselects a series. It picks
     * ProductsClass.Seira if the list holds it, else an empty-string entry, else nothing; in that
     * last case the counter is cleared and a Toast asks for another document type. Each call
     * replaces the adapter and listener.
     */
    public void populateseira(View dialogview, final int athid) {
        spinnerseira = dialogview.findViewById(R.id.spinnerseira);
        spinnerseira.setEnabled(true);
        seires = GlobalFunctions.getSeiresforKinhsh(athid);
        seiresAdapter = new ArrayAdapter<>(this.context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(seires));
        seiresAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerseira.setAdapter(seiresAdapter);
        if (seires.contains(ProductsClass.Seira)) {
            spinnerseira.setSelection(seires.indexOf(ProductsClass.Seira), false);
            editathroistis.setText(String.valueOf(GlobalFunctions.getAthaaforID(athid, (String) spinnerseira.getSelectedItem())));
        } else if (seires.contains("")){
            spinnerseira.setSelection(seires.indexOf(""), false);
            editathroistis.setText(String.valueOf(GlobalFunctions.getAthaaforID(athid, (String) spinnerseira.getSelectedItem())));
        } else{
            editathroistis.getText().clear();
            Toast.makeText(this.context.getApplicationContext(), "Δεν βρέθηκε αθροιστής για τον χρήστη,Παρακαλώ διαλέξτε άλλο παραστατικό.", Toast.LENGTH_SHORT).show();
        }
        // Set after the preselection; each later series change rereads the counter for the athid
        // captured by this call.
        spinnerseira.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                editathroistis.setText(String.valueOf(GlobalFunctions.getAthaaforID(athid, (String) spinnerseira.getSelectedItem())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
