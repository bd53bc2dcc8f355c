/*
 * Shows an AlertDialog that lists the records list in a RecyclerView through
 * TameioImerasDialogAdapter. Each constructor shows the dialog at once, so creating the object is
 * enough. The Fragment form uses the fragment's host activity as the context.
 */
package zalnozo.primemobileerp.tameio;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zalnozo.primemobileerp.R;

public class DialogTameioImeras {

    private Context context;
    private Fragment fragment;
    private View dialogview;

    private RecyclerView tameioimerasrecycler;
    private TameioImerasDialogAdapter adapter;

    private List<tameioRecord> records= new ArrayList<>();

    public DialogTameioImeras(Context cnt){
        this.context=cnt;
        show(cnt);
    }

    public DialogTameioImeras(Fragment frg){
        this.fragment=frg;
        show(frg.getActivity());
    }

    /**
     * Each call inflates and shows a fresh dialog and adapter bound to the same records list.
     */
    public void show(Context cnt) {
        AlertDialog.Builder bld = new AlertDialog.Builder(cnt);
        this.dialogview = LayoutInflater.from(cnt).inflate(R.layout.dialogtameioimeras, null);
        bld.setView(dialogview);
        AlertDialog dialog = bld.create();
        dialog.show();

        tameioimerasrecycler = dialogview.findViewById(R.id.tameioimerasrecycler);
        // Tells RecyclerView that adapter changes don't change its own size, so it can skip a full
        // relayout on updates.
        tameioimerasrecycler.setHasFixedSize(true);
        adapter = new TameioImerasDialogAdapter(cnt, this.records);
        tameioimerasrecycler.setAdapter(adapter);
        adapter.Update(this.records);
    }
}
