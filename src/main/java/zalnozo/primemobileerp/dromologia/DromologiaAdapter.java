/*
 * A RecyclerView adapter that shows a list of Dromologio records, one dromologio_list row each,
 * and passes taps and long presses to a listener. It keeps the list it is given and edits that
 * same list in Update, delete and moveItemToBottom. After each edit it calls notifyDataSetChanged,
 * so every row is rebound and the positions captured by the click handlers stay current.
 */
package zalnozo.primemobileerp.dromologia;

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

public class DromologiaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor keeps a reference to the caller's list rather than a copy, so every change
     * made here also appears in the caller's list.
     */
    private List<Dromologio> dromologia;
    private Context         context;
    private RecyclerViewActionsInterface listener;
    /**
     * Must be called before any row can be tapped, because the row click handlers call listener
     * directly.
     */
    public void setListener(RecyclerViewActionsInterface listener) {
        this.listener = listener;
    }


    /**
     * Define the View
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        TextView         txtkmno;
        TextView         txtpelatis;
        TextView         txtimerominia;
        TextView         txtpliroteo;
        TextView         txtdieuthinsi;
        TextView         titmetimetoarrive;
        TextView         txtkinito;
        View masterView;
        TextView txttimetobedelivered;



        /**
         * Each TextView is looked up once per inflated row and kept, so binding a recycled row
         * does not search the view tree again.
         */
        public OriginalViewHolder(View v) {
            super(v);
            masterView = v;
            txtkmno = (TextView) v.findViewById(R.id.txtkmno);
            txtpelatis = (TextView) v.findViewById(R.id.txtpelatis);
            txtimerominia = (TextView) v.findViewById(R.id.txtimerominia);
            txtpliroteo = (TextView) v.findViewById(R.id.txtpliroteo);
            txtdieuthinsi = (TextView) v.findViewById(R.id.txtdieuthinsi);
            titmetimetoarrive= (TextView) v.findViewById((R.id.titmetimetoarrive));
            txtkinito = (TextView) v.findViewById(R.id.txtkinito);
            txttimetobedelivered = (TextView) v.findViewById(R.id.txttimetobedelivered);
        }
    }
    /**
     * _items must be a different list object from the one held here, because clear runs first;
     * passing getList() back in would empty it before addAll, leaving the adapter empty.
     */
    public void Update(List<Dromologio> _items)
    {
        dromologia.clear();
        dromologia.addAll(_items);
        notifyDataSetChanged();
    }
    public  List<Dromologio> getList(){
        return dromologia;
    }
    /**
     * position must be within 0 to getItemCount()-1, otherwise the list throws
     * IndexOutOfBoundsException.
     */
    public Dromologio getItem(int _position) {
        return  dromologia.get(_position);
    }
    public void delete(int position) {
        dromologia.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Removes by index and appends the same object to the end; for example, [A, B, C] with
     * position 0 becomes [B, C, A].
     */
    public void moveItemToBottom(int position)
    {
            Dromologio item = dromologia.get(position);
            dromologia.remove(position);
            dromologia.add(item);
            notifyDataSetChanged();

    }

    /**
     * Constructor of the Adapter
     * @param context
     */
    public DromologiaAdapter(Context context, List<Dromologio> _dromologia) {

        this.context = context;

        dromologia = _dromologia;
    }

    /**
     * Create a new View and its OriginalViewHolder , which will maintain
     * the reference to the View.
     * And inflate that view with the res xml.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Passing parent with false gives the row layout parameters from the parent without
        // attaching it; RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dromologio_list, parent, false);
        return new OriginalViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever creates OriginalViewHolder, so this check always passes and
        // only guards the cast.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            Dromologio dromologio = dromologia.get(position);
            // Shows the record's short code, a fixed label, and then KMNO, all in one text.
            view.txtkmno.setText(dromologio.getSyntoma()+" \u039d\u03bf."+ dromologio.getKMNO());
            view.txtpelatis.setText(dromologio.getEEPWNYMIA());
            // A null delivery time produces an empty string, so the label still shows but with no
            // date after it.
            String dateReq = dromologio.getDr_TimeToBeDelivered() == null ? "":GeneralUtils._greekDateFormatterWithTime(dromologio.getDr_TimeToBeDelivered());
            view.txttimetobedelivered.setText("Ημερ. & Ώρα Παράδοσης: " + dateReq);
            // The payable amount goes through GeneralUtils._2decimalsformat and gets the euro sign
            // appended.
            view.txtpliroteo.setText("Πληρωτέο: " + GeneralUtils._2decimalsformat(dromologio.getKMPLIROTEO())+"€");
            view.txtkinito.setText("Κινητό: " + dromologio.getEKINHTO());
            view.txtdieuthinsi.setText("Διεύθυνση: " + dromologio.getActualShipAddress());


            // position is captured when the row is bound. It stays correct because every list
            // change here calls notifyDataSetChanged, which rebinds all rows.
            view.masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(position , view.masterView);

                }
            });
            view.masterView.setOnLongClickListener(new View.OnLongClickListener() {
                 @Override
                 public boolean onLongClick(View v) {
                     listener.onItemLongClicked(position , view.masterView);


                     // Returning true consumes the long press, so the normal click handler does
                     // not also fire for the same gesture.
                     return true;
                 }
            });


        }
    }
    @Override
    public int getItemCount() {
        return dromologia.size();
    }
}
