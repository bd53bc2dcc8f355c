/*
 * Shows a dialog for editing an item's unit price, two discounts and quantity, and hands the four
 * edited values back through an AsyncResponse callback. The constructor only stores the starting
 * values. ShowDialog inflates the layout, binds the EditTexts to fields and wires the listeners,
 * so it has to run before checkItemSum can touch any view. Each field is parsed into its shared
 * double when it loses focus, and the quantity is also corrected by checkItemSum, which the
 * buttons also use. A status of 1 or less enforces a minimum quantity and step, while any other
 * status only asks for a positive quantity.
 */
package zalnozo.primemobileerp.Paraggelies;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;

import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.R;

public class DialogProsforaItemValues {

    private EditText editekpt1,editekpt2,edititemsum,edittimimonados;
    private Context context;
    /**
     * Current quantity, read and written by checkItemSum, the plus and minus buttons and the
     * update button; the constructor replaces the default of 1.
     */
    private double sum=1;
    private double ekpt1,ekpt2,timimonados;
    private AsyncResponse response=null;
    /**
     * Minimum quantity and step size, used only while kinstatus is 1 or less.
     */
    private double item_sales_min_qty,item_sales_incr_qty;


    public DialogProsforaItemValues(Context context, double timimonados,double ekpt1, double ekpt2,double item_sales_min_qty,double item_sales_incr_qty, double sum, int status, AsyncResponse response){
        this.context = context;
        this.timimonados=timimonados;
        this.ekpt1=ekpt1;
        this.ekpt2=ekpt2;
        this.item_sales_min_qty=item_sales_min_qty;
        this.item_sales_incr_qty=item_sales_incr_qty;
        this.sum=sum;
        this.kinstatus = status;
        this.response = response;
    }

    /**
     * Chooses the quantity rules: 1 or less gives the min/step rules, above 1 gives a plain
     * positive quantity with steps of 1. The field initializer runs before the constructor body,
     * so the status passed in is what remains.
     */
    private int kinstatus=0;

    /**
     * Parses the quantity field into sum and rewrites the field with two decimals, replacing a
     * disallowed value with a fallback. Because the text is written back, the update button can
     * compare sum before and after to spot a correction.
     */
    private void checkItemSum(){

        try{
            // A comma is turned into a dot so that "2,5" parses as 2.5.
            double temp = Double.parseDouble(edititemsum.getText().toString().replace(",","."));


            if (kinstatus<=1){
                // With a min qty of exactly 1, the typed value is taken as it is, without the step
                // test.
                if (item_sales_min_qty!=1){
                    // Negative when the entry is below min qty, e.g. 1.5 - 2 = -0.5.
                    double whole = (temp - item_sales_min_qty);
                    // Example with min 2 and incr 0.5: 3.25 leaves 1.25 % 0.5 = 0.25, so it falls
                    // back to 2; 3.5 leaves 1.5 % 0.5 = 0, so it is kept. Zero and quantities below
                    // min qty also fall back to it. An incr of 0 allows no step, so every entry falls
                    // back to min qty.
                    if (temp<=0 || whole<0 || item_sales_incr_qty==0 || BigDecimal.valueOf(temp).subtract(BigDecimal.valueOf(item_sales_min_qty)).remainder(BigDecimal.valueOf(item_sales_incr_qty)).signum()!=0){
                        //δεν έχουμε ΑΚΕΡΑΙΟ αριθμό από πατήματα στο βήμα (ανεβάζοντας) σε σχέση με το min qty
                        //το qty μας δεν είναι πολλαπλάσιο (ακέραιο) του incr qty...
                        Toast.makeText(context,"Δεν επιτρέπεται ποσότητα διαφορετικής της επιτρεπόμενης για το συγκεκριμένο είδος!",Toast.LENGTH_SHORT).show();
                        // A disallowed entry is replaced by min qty itself, not by the nearest
                        // allowed step.
                        sum = item_sales_min_qty;
                        edititemsum.setText(GeneralUtils._2decimalsformat(sum));
                    }else{
                        sum = temp;
                        edititemsum.setText(GeneralUtils._2decimalsformat(sum));
                    }
                }else{
                    sum=temp;
                    edititemsum.setText(GeneralUtils._2decimalsformat(temp));
                }
            }else{
                // A zero or negative entry only raises a toast; sum keeps its previous value while
                // the field keeps the typed text.
                if (temp<=0){
                    Toast.makeText(context,"Δεν επιτρέπεται αρνητική ή μηδενική ποσότητα!",Toast.LENGTH_SHORT).show();
                }else{
                    sum=temp;
                    edititemsum.setText(GeneralUtils._2decimalsformat(temp));
                }
            }

        }catch (Exception ex ){
            // Text that does not parse, an empty field included, resets to min qty under the step
            // rules or to 1 otherwise.
            if (kinstatus<=1){
                sum = item_sales_min_qty;
                edititemsum.setText(GeneralUtils._2decimalsformat(sum));
            }else {
                sum=1;
                edititemsum.setText(GeneralUtils._2decimalsformat(sum));
            }
        }


    }


    /**
     * Each call inflates a fresh layout and rebinds the EditText fields, so the listeners always
     * act on the views of the dialog that is showing.
     */
    public void ShowDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View customLayout = LayoutInflater.from(context).inflate(R.layout.dialog_item_prosfora_values, null);
        builder.setView(customLayout);

        final AlertDialog dialog = builder.create();


        edittimimonados = customLayout.findViewById(R.id.edittimimonados);
        // All starting values are shown through the same two-decimal formatter that checkItemSum
        // and the buttons use.
        edittimimonados.setText(GeneralUtils._2decimalsformat(timimonados));
        editekpt1 = customLayout.findViewById(R.id.editekpt1);
        editekpt1.setText(GeneralUtils._2decimalsformat(ekpt1));
        editekpt2 = customLayout.findViewById(R.id.editekpt2);
        editekpt2.setText(GeneralUtils._2decimalsformat(ekpt2));
        edititemsum = customLayout.findViewById(R.id.edititemsum);

        edititemsum.setText(GeneralUtils._2decimalsformat(sum));

        edititemsum.setSelectAllOnFocus(true);

        edititemsum.setText(GeneralUtils._2decimalsformat(sum));

        // Only the row is hidden; editekpt2 keeps its "0" text, which the update button still
        // requires to be non-empty and parses.
        if (ekpt2==0){
            customLayout.findViewById(R.id.layoutekpt2).setVisibility(View.GONE);
        }


        Button btnadd = customLayout.findViewById(R.id.btnadd);
        Button btnminus = customLayout.findViewById(R.id.btnminus);


        Button btnenimerwsi = customLayout.findViewById(R.id.btnenimerwsi);
        Button btncancel = customLayout.findViewById(R.id.btn_cancel);


        View dummyview = customLayout.findViewById(R.id.dummyview);

        // Focus is parked on the dummy view while the dialog is built; after show, the quantity
        // field takes focus, and with select-all-on-focus its text is selected.
        edititemsum.clearFocus();
        dummyview.requestFocus();


        // Enter, backspace and Back clear the field's focus, which fires its focus listener and so
        // the quantity check; returning false leaves the key to the view's normal handling.
        edititemsum.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                edititemsum.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_DEL:   //BACKSPACE!!!
                                edititemsum.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:   //BACK BUTTON
                                edititemsum.clearFocus();
                                break;

                        }
                }
                return false;
            }
        });

        // Same key handling as the quantity field, here leading to the price focus listener.
        edittimimonados.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                edittimimonados.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_DEL:   //BACKSPACE!!!
                                edittimimonados.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:   //BACK BUTTON
                                edittimimonados.clearFocus();
                                break;

                        }
                }
                return false;
            }
        });

        // On focus loss the price is stored as typed, with no range check; text that does not
        // parse sets it to 0 and shows 0.00.
        edittimimonados.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        double temp = Double.parseDouble(edittimimonados.getText().toString().replace(",","."));
                        timimonados = temp;
                    }catch (Exception ex ){
                        timimonados = 0;
                        edittimimonados.setText(GeneralUtils._2decimalsformat(timimonados));
                    }
                }
            }
        });


        editekpt1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                editekpt1.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_DEL:   //BACKSPACE!!!
                                editekpt1.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:   //BACK BUTTON
                                editekpt1.clearFocus();
                                break;

                        }
                }
                return false;
            }
        });

        // Same parse-on-blur rule as the price: text that does not parse becomes 0.
        editekpt1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        double temp = Double.parseDouble(editekpt1.getText().toString().replace(",","."));
                        ekpt1 = temp;
                    }catch (Exception ex ){
                        ekpt1 = 0;
                        editekpt1.setText(GeneralUtils._2decimalsformat(ekpt1));
                    }
                }
            }
        });

        editekpt2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                editekpt2.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_DEL:   //BACKSPACE!!!
                                editekpt2.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:   //BACK BUTTON
                                editekpt2.clearFocus();
                                break;

                        }
                }
                return false;
            }
        });

        // Same parse-on-blur rule for the second discount, even when its row is hidden.
        editekpt2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        double temp = Double.parseDouble(editekpt2.getText().toString().replace(",","."));
                        ekpt2 = temp;
                    }catch (Exception ex ){
                        ekpt2 = 0;
                        editekpt2.setText(GeneralUtils._2decimalsformat(ekpt2));
                    }
                }
            }
        });

        // The quantity is checked only when focus leaves the field, not on each keystroke.
        edititemsum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    checkItemSum();
                }
            }
        });

        // Closes the dialog only when all four fields are non-empty, all parse, and the quantity
        // passes checkItemSum unchanged and above zero; otherwise it stays open showing a toast or
        // the corrected value.
        btnenimerwsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(edittimimonados.getText()) && !TextUtils.isEmpty(editekpt1.getText()) && !TextUtils.isEmpty(editekpt2.getText()) && !TextUtils.isEmpty(edititemsum.getText()))
                {
                    try {
                    timimonados = Double.parseDouble(edittimimonados.getText().toString().replace(",","."));
                    ekpt1 =  Double.parseDouble(editekpt1.getText().toString().replace(",","."));
                    ekpt2 =  Double.parseDouble(editekpt2.getText().toString().replace(",","."));
                    sum =  Double.parseDouble(edititemsum.getText().toString().replace(",","."));
                    } catch (NumberFormatException ex) {
                        Toast.makeText(context,"Δεν επιτρέπονται μη έγκυρες τιμές",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // If checkItemSum changes the quantity, e.g. 3.25 to 2 with min 2 and step
                    // 0.5, sum no longer equals typed and the user sees the correction instead of
                    // the dialog closing.
                    double typed = sum;
                    checkItemSum();
                    if (sum!=typed || sum<=0) {
                        return;
                    }

                    // The receiver reads the values by index: price, first discount, second
                    // discount, quantity.
                    double[] returned_values = new double[4];
                    returned_values[0]=timimonados;
                    returned_values[1]=ekpt1;
                    returned_values[2]=ekpt2;
                    returned_values[3]=sum;

                    // The callback gets the values before the dialog is dismissed.
                    response.processFinish(returned_values);

                    dialog.dismiss();
                }else{
                    Toast.makeText(context,"Δεν επιτρέπονται κενά πεδία",Toast.LENGTH_LONG).show();
                }
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // A quantity still being typed is checked first, so the step is added to a validated
        // value. Under the step rules, e.g. min 2 and step 0.5, 2.00 becomes 2.50; otherwise the
        // step is 1.
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edititemsum.hasFocus()) {
                    checkItemSum();
                }
                if (kinstatus<=1) {
                    //edw δεν αποφεύγουμε το πάτημα σε βήμα που δεν επιτρέπεται...
                    //Αυτό το ελέγχουμε μόνο στο checkitemsum για το εκάστοτε qty
                    sum += item_sales_incr_qty;
                    edititemsum.setText(GeneralUtils._2decimalsformat(sum));
                }else{
                    sum++;
                    edititemsum.setText(GeneralUtils._2decimalsformat(sum));
                }
            }
        });

        // Lowers the quantity only while it is above min qty, or above 1 under the other rules.
        // For example, with min 2 and step 0.5, 2.50 goes to 2.00, and a further press does
        // nothing.
        btnminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edititemsum.hasFocus()) {
                    checkItemSum();
                }
                if (kinstatus<=1) {
                    if (sum>item_sales_min_qty) {
                        //edw δεν αποφεύγουμε το πάτημα σε βήμα που δεν επιτρέπεται...
                        //Αυτό το ελέγχουμε μόνο στο checkitemsum για το εκάστοτε qty
                        sum -= item_sales_incr_qty;
                        edititemsum.setText(GeneralUtils._2decimalsformat(sum));
                    }
                }else{
                    if (sum>1) {
                        sum--;
                        edititemsum.setText(GeneralUtils._2decimalsformat(sum));
                    }
                }
            }
        });


        dialog.show();
        // Focus goes to the quantity field after show, replacing the focus parked on the dummy
        // view.
        edititemsum.requestFocus();
    }

}
