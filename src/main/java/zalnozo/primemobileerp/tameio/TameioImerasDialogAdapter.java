/*
 * Shows a list of tameioRecord rows in a RecyclerView, each with a text label and two amounts
 * formatted to two decimals with a euro sign. The adapter works directly on the list it was given,
 * so Update refills that list in place and then redraws every row.
 */
package zalnozo.primemobileerp.tameio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.R;

public class TameioImerasDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this empty ArrayList with its argument, so Update changes the
     * caller's list in place.
     */
    private List<tameioRecord> records = new ArrayList<>();
    private Context context;
    public TameioImerasDialogAdapter(Context context, List<tameioRecord> records) {
        this.context = context;
        this.records = records;
    }

    public void Update(List<tameioRecord> records) {
        // The rows are copied first, so passing the held list itself keeps its rows.
        List<tameioRecord> copy = new ArrayList<>(records);
        this.records.clear();
        this.records.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tameioimerasrecord, parent, false);
        return new TameioImerasDialogAdapter.OriginalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TameioImerasDialogAdapter.OriginalViewHolder) {
            final TameioImerasDialogAdapter.OriginalViewHolder holder1 = (TameioImerasDialogAdapter.OriginalViewHolder) holder;
            // position comes from RecyclerView and stays below getItemCount, that is
            // records.size().
            tameioRecord tr = this.records.get(position);
            holder1.perigrafi.setText(tr.getPlirwmi());
            holder1.katharo.setText(GeneralUtils._2decimalsformat(tr.getKatharo())+"€");
            holder1.synolo.setText(GeneralUtils._2decimalsformat(tr.getSunolo())+"€");
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Finds the three text views once per inflated row, so onBindViewHolder only sets their text.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder{
        View masterView;
        TextView perigrafi;
        TextView katharo;
        TextView synolo;

        public OriginalViewHolder(View itemView) {
            super(itemView);
            masterView = itemView;
            perigrafi = (TextView) itemView.findViewById(R.id.perigrafi);
            katharo = (TextView) itemView.findViewById(R.id.katharo);
            synolo = (TextView) itemView.findViewById(R.id.synolo);
        }
    }


}
