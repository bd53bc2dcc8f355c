/*
 * Shows a full-screen dialog for styling one line, with bold and double-line checkboxes, three
 * alignment checkboxes kept mutually exclusive, and a font-size field with plus and minus
 * controls. Either constructor stores its arguments and opens the dialog at once, so views are
 * bound and prefilled from lineParams before the caller gets the object back. Pressing insert
 * packs the current choices into a new map under the same keys that populateLineInfo reads, and
 * passes it to the AsyncResponse. A map returned this way can be handed back later to reopen the
 * dialog in the same state. The response is read only on that tap, so calling setResponse after
 * construction is enough.
 */
package zalnozo.primemobileerp;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class BarcodeDesignDialog {
    private Context c_context;
    private Fragment fragment;
    private AsyncResponse response;
    private Button btn_cancel, btn_insert;
    private CheckBox checkbold, checkdoubleline, checkaristera, checkkentro, checkdexia;
    private EditText btnadd, btnminus, editfont;
    /**
     * Settings used to prefill the dialog; each constructor replaces this default map with its
     * argument, and a null argument skips prefilling.
     */
    private HashMap<String, Object> lineParams = new HashMap<>();
    private int linenumber;

    public BarcodeDesignDialog(Context context, int linenumber, HashMap<String, Object> lineParams) {
        this.c_context = context;
        this.linenumber = linenumber;
        this.lineParams = lineParams;
        ShowDialog(this.c_context);
    }

    /**
     * Uses the fragment's host activity as the dialog context, so the fragment must already be
     * attached when this runs.
     */
    public BarcodeDesignDialog(Fragment fragment, int linenumber, HashMap<String, Object> lineParams){
        this.fragment = fragment;
        this.linenumber= linenumber;
        this.lineParams = lineParams;
        ShowDialog(this.fragment.getActivity());
    }

    public void setResponse(AsyncResponse response){
        this.response = response;
    }

    /**
     * The view fields are assigned here, so populateLineInfo and every click handler depend on
     * this having run first.
     */
    public void ShowDialog(Context context) {
        //Dialog for insert new line
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.AppTheme_FullScreenDialog);
        View mview = LayoutInflater.from(context).inflate(R.layout.barcodedesigndialog, null);
        mBuilder.setView(mview);

        final AlertDialog mydialog = mBuilder.create();
        mydialog.show();

        checkbold = mview.findViewById(R.id.checkbold);
        checkdoubleline = mview.findViewById(R.id.checkdoubleline);
        checkaristera = mview.findViewById(R.id.checkaristera);
        checkkentro = mview.findViewById(R.id.checkkentro);
        checkdexia = mview.findViewById(R.id.checkdexia);

        // One listener is shared by the three alignment boxes, and whichever box changes clears
        // the other two, so at most one alignment is checked after any tap. Each cleared box has
        // its listener removed around setChecked(false) and restored afterwards. Otherwise,
        // ticking checkaristera while checkkentro is on would uncheck checkkentro, fire the
        // checkkentro branch, and untick checkaristera again.
        CheckBox.OnCheckedChangeListener checkListener = new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()){
                    case R.id.checkaristera:
                        //checkkentro must change from on to off
                        checkkentro.setOnCheckedChangeListener(null);
                        checkkentro.setChecked(false);
                        checkkentro.setOnCheckedChangeListener(this);
                        //checkdexia must change from on to off
                        checkdexia.setOnCheckedChangeListener(null);
                        checkdexia.setChecked(false);
                        checkdexia.setOnCheckedChangeListener(this);
                        break;
                    case R.id.checkkentro:
                        //checkaristera must change from on to off
                        checkaristera.setOnCheckedChangeListener(null);
                        checkaristera.setChecked(false);
                        checkaristera.setOnCheckedChangeListener(this);
                        //checkdexia must change from on to off
                        checkdexia.setOnCheckedChangeListener(null);
                        checkdexia.setChecked(false);
                        checkdexia.setOnCheckedChangeListener(this);
                        break;
                    case R.id.checkdexia:
                        //checkaristera must change from on to off
                        checkaristera.setOnCheckedChangeListener(null);
                        checkaristera.setChecked(false);
                        checkaristera.setOnCheckedChangeListener(this);
                        //checkkentro must change from on to off
                        checkkentro.setOnCheckedChangeListener(null);
                        checkkentro.setChecked(false);
                        checkkentro.setOnCheckedChangeListener(this);
                        break;
                }
            }
        };

        checkaristera.setOnCheckedChangeListener(checkListener);
        checkkentro.setOnCheckedChangeListener(checkListener);
        checkdexia.setOnCheckedChangeListener(checkListener);

        btn_cancel = mview.findViewById(R.id.btn_cancel);
        btn_insert = mview.findViewById(R.id.btn_insert);
        btn_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //put checkboxes info into hashmap,then return the hashmap as response object
                HashMap<String, Object> returnValues = new HashMap<>();
                returnValues.put("checkbold", checkbold.isChecked());
                returnValues.put("checkdoubleline", checkdoubleline.isChecked());
                // An empty field falls back to 16, the same default the plus and minus buttons
                // start from.
                if (TextUtils.isEmpty(editfont.getText())){
                    returnValues.put("fontsize", 16);
                }else {
                    returnValues.put("fontsize", Integer.parseInt(editfont.getText().toString()));
                }
                returnValues.put("checkkentro", checkkentro.isChecked());
                returnValues.put("checkaristera", checkaristera.isChecked());
                returnValues.put("checkdexia", checkdexia.isChecked());
                response.processFinish(returnValues);
                Toast.makeText(context, "Επιτυχής αποθήκευση.", Toast.LENGTH_SHORT).show();
                mydialog.dismiss();
            }
        });

        btnadd = mview.findViewById(R.id.btnadd);
        btnminus = mview.findViewById(R.id.btnminus);
        editfont = mview.findViewById(R.id.editfont);
        btn_cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mydialog.dismiss();
            }
        });

        btnadd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Starts from 16 when the field is empty, so the first tap on an empty field shows
                // 17.
                int a = TextUtils.isEmpty(editfont.getText()) ? 16 : Integer.parseInt(editfont.getText().toString());
                a = a + 1;
                editfont.setText(Integer.toString(a));
            }
        });
        btnminus.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int a = TextUtils.isEmpty(editfont.getText()) ? 16 : Integer.parseInt(editfont.getText().toString());
                // Only lowers a value above zero, so repeated taps stop at 0; from an empty field
                // one tap shows 15.
                if (a>0){
                    a = a -1;
                    editfont.setText(Integer.toString(a));
                }

            }
        });

        //if lineParams exists, pre-populate info from there
        if(lineParams != null){
            // Runs after every listener is attached, so prefilled alignment values also pass
            // through checkListener.
            populateLineInfo();
        }
    }

    /**
     * Copies each key present in lineParams onto its view and leaves absent keys at their layout
     * state. Values are cast to boolean and int, so the map must hold Boolean and Integer values,
     * as the insert handler produces.
     */
    public void populateLineInfo(){
        if(lineParams.containsKey("checkbold")){
            checkbold.setChecked((boolean)lineParams.get("checkbold"));
        }

        if(lineParams.containsKey("checkdoubleline")){
            checkdoubleline.setChecked((boolean)lineParams.get("checkdoubleline"));
        }

        if(lineParams.containsKey("fontsize")){
            editfont.setText(Integer.toString((int)lineParams.get("fontsize")));
        }

        // checkListener fires here only when a box actually changes. With checkkentro true and the
        // other two false, checkkentro clears the others, and the two false values below change
        // nothing.
        if(lineParams.containsKey("checkkentro")){
            checkkentro.setChecked((boolean)lineParams.get("checkkentro"));
        }

        if(lineParams.containsKey("checkaristera")){
            checkaristera.setChecked((boolean)lineParams.get("checkaristera"));
        }

        if(lineParams.containsKey("checkdexia")){
            checkdexia.setChecked((boolean)lineParams.get("checkdexia"));
        }
    }

}
