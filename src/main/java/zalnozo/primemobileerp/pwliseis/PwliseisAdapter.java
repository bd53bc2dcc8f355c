/*
 * Shows a list of Pwlisi records in a RecyclerView, one inflated row per record, with amounts
 * formatted to two decimals and a euro sign. The adapter keeps the list passed to its constructor,
 * not a copy, so Update and delete change the caller's list and then redraw every row. Taps and
 * long taps on a row go, with the row's position, to the listener given through setListener.
 * Records whose KMTODELETE is 1 are painted red.
 */
package zalnozo.primemobileerp.pwliseis;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.RecyclerViewActionsInterface;

public class PwliseisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Pwlisi> pwliseis;
    private RecyclerViewActionsInterface listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view;
           view= LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_pwlisewn_item, parent, false);
            return new OriginalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            Pwlisi item = pwliseis.get(position);
            view.txtsuntoma.setText(item.getSYNTOMA());
            view.txtkmno.setText("-No." + item.getKMNO());
            view.txtkmlog.setText(item.getKMLOG());
            view.txtimerominia.setText(GeneralUtils._greekDateFormatter(item.getKMIMEROMINIA()));
            view.txtepwnymia.setText(item.getPELATISNAME());
            view.txtkatharoposo.setText("Καθαρό Ποσό: " + GeneralUtils._2decimalsformat(item.getKKMPOSO()) + "€");
            view.txttelikoposo.setText("Τελική Αξία με ΦΠΑ: " + GeneralUtils._2decimalsformat(item.getKMPLIROTEO()) + "€");
            view.txtcreatedbyuser.setText(item.getKMUSER());
            // The handlers capture the position at bind time, and Update and delete rebind all
            // rows, which keeps that position current. listener is called without a null check, so
            // setListener must run before the user can tap a row.
            view.masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(position, view.masterView);
                }
            });
            view.masterView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClicked(position, view.masterView);
                    return true;
                }
            });
            // Colours are set in both branches because row views are recycled; without the else
            // branch, a reused row that once showed a red record would stay red. txttelikoposo and
            // txtcreatedbyuser are never recoloured and keep their layout colour.
            if ((item.getKMTODELETE() == 1)) {
                view.txtsuntoma.setTextColor(context.getResources().getColor(R.color.red_700));
                view.txtkmno.setTextColor(context.getResources().getColor(R.color.red_700));
                view.txtkmlog.setTextColor(context.getResources().getColor(R.color.red_700));
                view.txtimerominia.setTextColor(context.getResources().getColor(R.color.red_700));
                view.txtepwnymia.setTextColor(context.getResources().getColor(R.color.red_700));
                view.txtkatharoposo.setTextColor(context.getResources().getColor(R.color.red_700));
            } else {
                view.txtsuntoma.setTextColor(Color.parseColor("#4b405c"));
                view.txtkmno.setTextColor(Color.parseColor("#4b405c"));
                view.txtkmlog.setTextColor(Color.parseColor("#4b405c"));
                view.txtimerominia.setTextColor(Color.parseColor("#4b405c"));
                view.txtepwnymia.setTextColor(Color.parseColor("#4b405c"));
                view.txtkatharoposo.setTextColor(Color.parseColor("#4b405c"));
            }
        }
    }
    @Override
    public int getItemCount() {
        return pwliseis.size();
    }
    public  void setListener(RecyclerViewActionsInterface listener) {
        this.listener = listener;
    }

    /**
     * Looks up the eight text views once per inflated row, so binding only sets values.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        View masterView;
        TextView txtsuntoma,txtkmno,txtkmlog,txtimerominia,txtepwnymia,txtkatharoposo,txttelikoposo,txtcreatedbyuser;
        public OriginalViewHolder(View itemView) {
            super(itemView);
            masterView = itemView;
            txtsuntoma = itemView.findViewById(R.id.txtsuntoma);
            txtkmno = itemView.findViewById(R.id.txtkmno);
            txtkmlog = itemView.findViewById(R.id.txtkmlog);
            txtimerominia = itemView.findViewById(R.id.txtimerominia);
            txtepwnymia = itemView.findViewById(R.id.txtepwnymia);
            txtkatharoposo = itemView.findViewById(R.id.txtkatharoposo);
            txtcreatedbyuser = itemView.findViewById(R.id.txtcreatedbyuser);
            txttelikoposo=itemView.findViewById(R.id.txttelikoposo);
        }
    }

    /**
     * Refills the held list instead of replacing the reference, so the caller's list changes too.
     * Passing that same list object leaves it empty, because clear runs before addAll.
     */
    public void Update(List<Pwlisi> pwliseis) {
        this.pwliseis.clear();
        this.pwliseis.addAll(pwliseis);
        notifyDataSetChanged();
    }

    /**
     * position must lie in 0..size-1, or List.remove throws. The whole list is redrawn, not only
     * the removed row.
     */
    public void delete(int position) {
        pwliseis.remove(position);
        notifyDataSetChanged();
    }

    public PwliseisAdapter(Context context, List<Pwlisi> pwliseis) {
        this.context = context;
        this.pwliseis = pwliseis;
    }
}
