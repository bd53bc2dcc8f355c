/*
 * Binds each KataxwrimeniLista to one row of kataxwrimeni_lista_layout, filling text for the list
 * id, company name, summed quantity, creation date and sumLianiki with a euro sign. Rows are
 * recycled: a ViewHolder caching the TextViews is stored in the row's tag when the row is first
 * inflated, and read back when Android passes the row in again. The txtpick view is hidden on
 * every bind.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class KataxwrimenesListesAdapter extends ArrayAdapter<KataxwrimeniLista> {

    private Context context;
    /**
     * The pattern has no grouping and always two decimals, rounding half-even: 1234.5 gives
     * 1234.50 and 0.125 gives 0.12. Separator symbols come from the device's default locale, so a
     * comma may replace the dot.
     */
    private NumberFormat formatter = new DecimalFormat("#0.00");

    public KataxwrimenesListesAdapter(Context context, int resource, List<KataxwrimeniLista> items) {
        super(context, resource, items);
        this.context = context;
    }

    /**
     * Caches the row's TextViews so findViewById runs once per inflated row, not on every bind.
     */
    static class ViewHolder {
        TextView txtlistid;
        TextView txtcreatedby;
        TextView txtplithoseidwn;
        TextView txtsumlianiki;
        TextView txtimerominia;
        TextView txtpick;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder;
        KataxwrimeniLista p = getItem(position);


        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is built and attached.
        if (v == null) {

            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            // With a null root the attach flag has no effect, and the inflated layout root itself
            // is returned.
            v = vi.inflate(R.layout.kataxwrimeni_lista_layout, null, true);

            holder = new ViewHolder();

            holder.txtlistid = (TextView) v.findViewById(R.id.txtlistid);
            holder.txtcreatedby = (TextView) v.findViewById(R.id.txtcreatedby);
            holder.txtplithoseidwn = (TextView) v.findViewById(R.id.txtplithoseidwn);
            holder.txtsumlianiki = (TextView) v.findViewById(R.id.txtsumlianiki);
            holder.txtpick = (TextView) v.findViewById(R.id.txtpick);
            holder.txtimerominia = (TextView) v.findViewById(R.id.txtimerominia);


            v.setTag(holder);


        } else {

            // The tag is present because every row this adapter returns was tagged at inflation.
            holder = (ViewHolder) v.getTag();

        }

        holder.txtlistid.setText("ID Λίστας : " + p.getADL_ListID());

        // The constructor already maps null to "", so this only catches a null set later; it
        // writes the space back into the item.
        if (p.getCompany_name() == null)
            p.setCompany_name(" ");

        holder.txtcreatedby.setText("Εταιρία: " + p.getCompany_name());

        holder.txtplithoseidwn.setText("Συν. Τεμάχια : " + p.getSumQty());

        // Hidden on each bind, not only at inflation, because every returned row goes through this
        // line.
        holder.txtpick.setVisibility(View.GONE);


        // A new formatter is built per bind and prints day/month/four-digit year with zero
        // padding.
        holder.txtimerominia.setText("- Ημ.: " + new SimpleDateFormat("dd/MM/yyyy", new Locale("el")).format(p.getADL_DATECREATED()));

        holder.txtsumlianiki.setText("Τελική Αξία με ΦΠΑ : " + formatter.format(p.getSumLianiki()) + "€");

        return v;

    }


}
