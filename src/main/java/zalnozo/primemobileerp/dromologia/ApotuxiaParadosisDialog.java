/*
 * Builds and shows a dialog with a text field and two buttons as soon as either constructor runs.
 * Both constructors store the three int values and a context, then call show. show inflates the
 * adunamia_paradosis layout, shows the dialog, and then looks up its views. The cancel button
 * closes the dialog.
 */
package zalnozo.primemobileerp.dromologia;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import zalnozo.primemobileerp.R;

public class ApotuxiaParadosisDialog {

    private EditText editaitiologia;
    private Button btn_cancel;
    private Button btn_insert;
    private Context context;
    private Fragment fragment;
    private View dialogview;
    private int EEAA;
    private int KMID;
    private int KMNO;

    public ApotuxiaParadosisDialog(Context _context, int EEAA, int KMID, int KMNO) {
        context = _context;
        this.EEAA = EEAA;
        this.KMID = KMID;
        this.KMNO = KMNO;
        show(_context);
    }

    /**
     * The context comes from the fragment's activity, so the fragment must be attached when this
     * runs; before attachment Android's getActivity returns null and the dialog builder would get
     * a null context.
     */
    public ApotuxiaParadosisDialog(Fragment _fragment, int EEAA, int KMID, int KMNO) {
        context = _fragment.getActivity();
        this.EEAA = EEAA;
        this.KMID = KMID;
        this.KMNO = KMNO;
        fragment = _fragment;
        show(_fragment.getActivity());
    }

    public void show(Context _context) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        dialogview = LayoutInflater.from(_context).inflate(R.layout.adunamia_paradosis, null);
        builder.setView(dialogview);
        // The dialog is shown before its views are looked up; this works because the lookups go
        // through dialogview, which already holds the inflated layout.
        AlertDialog mydialog = builder.create();
        mydialog.show();

        editaitiologia = (EditText) dialogview.findViewById(R.id.editaitiologia);

        btn_cancel = (Button) dialogview.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mydialog is a local variable captured by the listener, so each dialog created by
                // show closes only itself.
                mydialog.dismiss();
            }
        });
        btn_insert = (Button) dialogview.findViewById(R.id.btn_insert);
        btn_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
