/*
 * Shows a modal dialog as soon as it is constructed, letting the user pick a label count with plus
 * and minus buttons. Print closes the dialog and passes the count to the registered AsyncResponse.
 * Cancel only closes it. The callback must be registered with setResponseInterface before the user
 * presses print.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class PosesEtikesDialog {

    /**
     * Starts at 1 each time a dialog is built. Plus raises it without an upper bound, and minus
     * never takes it below 1.
     */
    private int etiketes_sum;
    private Context context;

    /**
     * Left null until setResponseInterface is called, and the print button calls it without a
     * check.
     */
    public AsyncResponse response;

    public void setResponseInterface(AsyncResponse r) {
        response = r;
    }

    public PosesEtikesDialog(final Context context) {
        this.context = context;


        etiketes_sum = 1;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.printbarcodedialog, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog dialogprint = dialogBuilder.create();
        // Back presses and outside touches do not close the dialog, so it closes only through the
        // print or cancel buttons.
        dialogprint.setCancelable(false);
        dialogprint.show();

        final TextView txtnumber = (TextView) dialogView.findViewById(R.id.txtnumberprint);
        Button btnadd = (Button) dialogView.findViewById(R.id.btnadd);
        Button btnminus = (Button) dialogView.findViewById(R.id.btnminus);
        Button btnprint = (Button) dialogView.findViewById(R.id.btnektupwsi);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);

        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etiketes_sum++;
                txtnumber.setText(String.valueOf(etiketes_sum));

            }
        });
        btnminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring minus at 1 keeps the count at 1 or more; for example 2 goes to 1, and a
                // further press leaves it at 1.
                if(etiketes_sum>1) {
                    etiketes_sum--;
                    txtnumber.setText(String.valueOf(etiketes_sum));
                }
            }
        });
        btnprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback can open other
                // UI without this dialog still showing.
                dialogprint.dismiss();
                response.processFinish(etiketes_sum);


            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the response, so the caller receives no
                // count.
                dialogprint.dismiss();

            }
        });
    }

}
