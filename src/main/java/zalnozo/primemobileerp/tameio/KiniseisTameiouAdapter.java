/*
 * Lists cash movements in a RecyclerView and keeps a running balance on each of them. Every change
 * to the list goes through setYpoloipa before the view is told to redraw, so the balance stored on
 * each KinisiTameiou follows the current order. The changes are the constructor, Update, delete
 * and moveItemToBottom. onBindViewHolder only reads the stored values and formats them.
 */
package zalnozo.primemobileerp.tameio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.RecyclerViewActionsInterface;

public class KiniseisTameiouAdapter extends RecyclerView.Adapter< RecyclerView.ViewHolder> {
    /**
     * The caller's list, not a copy: setYpoloipa writes balances into its items, and Update,
     * delete and moveItemToBottom change it in place, so the caller sees these changes too.
     */
    private List<KinisiTameiou> KiniseisTameiou;
    private Context context;
    private RecyclerViewActionsInterface listener;

    // Running balance: each movement stores the cumulative debit minus credit up to itself
    public void setYpoloipa(){
       double ypoloipo = 0.0;
        // The list order is the order of summation, so reordering changes every balance except the
        // last, which is always the full total.
        for (KinisiTameiou kt:this.KiniseisTameiou)
        {
            // For debits 100 and 0 with credits 30 and 50, the first row gets 70 and the second
            // 20; an empty list gets nothing.
            ypoloipo += kt.getTmxreosi() - kt.getTmpistosi();
            kt.setYpoloipo(ypoloipo);
        }
    }

    public void setListener(RecyclerViewActionsInterface listener) {
        this.listener = listener;
    }

    public KiniseisTameiouAdapter(Context context, List<KinisiTameiou> KiniseisTameiou) {
        this.context = context;
        this.KiniseisTameiou = KiniseisTameiou;
        // Balances are filled in here, so rows show a balance even before any Update.
        this.setYpoloipa();
    }

    public void Update(List<KinisiTameiou> KiniseisTameiou){
        // The held list is cleared and refilled rather than replaced, so it stays the same object
        // the caller passed to the constructor.
        this.KiniseisTameiou.clear();
        this.KiniseisTameiou.addAll(KiniseisTameiou);
        this.setYpoloipa();
        notifyDataSetChanged();
    }

    public void delete(int position) {
        // Balances are recomputed here, so the remaining rows no longer include the removed
        // movement.
        KiniseisTameiou.remove(position);
        this.setYpoloipa();
        notifyDataSetChanged();
    }

    public void moveItemToBottom(int position){
        // The row is read before removal because remove shifts later rows up; appending it keeps
        // the list length unchanged.
        KinisiTameiou tmp = KiniseisTameiou.get(position);
        // Moving a row recomputes balances, so each row shows the balance for its new position.
        KiniseisTameiou.remove(position);
        KiniseisTameiou.add(tmp);
        this.setYpoloipa();
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kinisitameiou_item, parent, false);
        return new OriginalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder holder1 = (OriginalViewHolder) holder;
            final KinisiTameiou d = KiniseisTameiou.get(position);
            holder1.txtkatigoria.setText(d.getPerigrafi());
            holder1.txtaitiologia.setText(d.getTmaitiologia());
            // Shown with two decimals and a euro sign; it is negative when credits have outweighed
            // debits so far.
            holder1.txtypoloipo.setText(GeneralUtils._2decimalsformat(d.getYpoloipo()) + "€");
            // An amount shows only when positive; otherwise the view is emptied, as rows are reused.
            if (d.getTmpistosi()>0){
                holder1.txtpliromi.setText(GeneralUtils._2decimalsformat(d.getTmpistosi()) + "€");
                // Credits use red_400 and debits colorPrimary, so the two amount columns differ at
                // a glance.
                holder1.txtpliromi.setTextColor(context.getResources().getColor(R.color.red_400));
            } else holder1.txtpliromi.setText("");
            if (d.getTmxreosi()>0){
                holder1.txteispraji.setText(GeneralUtils._2decimalsformat(d.getTmxreosi()) + "€");
                holder1.txteispraji.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else holder1.txteispraji.setText("");
            holder1.txtimerominia.setText(GeneralUtils._greekDateFormatter(d.getTmimerominia()));
        }
    }

    @Override
    public int getItemCount() {
        return KiniseisTameiou.size();
    }

    /**
     * Looks up each row's views once, when the row is created, so binding only sets text and
     * colour.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder{
        TextView txtposo;
        View masterView;
        TextView txtkatigoria;
        TextView txtaitiologia;
        TextView txtposolbl;
        TextView txtimerominia;
        TextView txtxristis;
        TextView txteispraji;
        TextView txtpliromi;
        TextView txtypoloipo;

        public OriginalViewHolder(View itemView) {
            super(itemView);
            masterView = itemView;
            txtkatigoria = (TextView) itemView.findViewById(R.id.txtkatigoria);
            txtaitiologia = (TextView) itemView.findViewById(R.id.txtaitiologia);
            txtimerominia = (TextView) itemView.findViewById(R.id.txtimerominia);
            txtxristis = (TextView) itemView.findViewById(R.id.txtxristis);
            txteispraji = (TextView) itemView.findViewById(R.id.txteispraji);
            txtpliromi = (TextView) itemView.findViewById(R.id.txtpliromi);
            txtypoloipo = (TextView) itemView.findViewById(R.id.txtypoloipo);
        }
    }


}
