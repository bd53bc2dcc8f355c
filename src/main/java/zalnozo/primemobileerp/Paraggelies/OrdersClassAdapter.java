/*
 * Binds a list of OrdersClass objects to list rows, one row per order. getView reuses recycled
 * rows and caches their text views in a ViewHolder stored as the row's tag. It then fills them
 * with a heading built from status, number and log, the company name, the quantity and pick
 * totals, the creation date and the retail total.
 */
package zalnozo.primemobileerp.Paraggelies;

import android.content.Context;
import android.graphics.Color;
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

import zalnozo.primemobileerp.R;

public class OrdersClassAdapter extends ArrayAdapter<OrdersClass> {
	private Context  context;
    /**
     * Shared formatter with at least one integer digit and exactly two decimals, so 1234.5 shows
     * as 1234.50 and 0.456 as 0.46; separators follow the default locale.
     */
    private NumberFormat formatter = new DecimalFormat("#0.00");
    public OrdersClassAdapter(Context context, int textViewResourceId, List<OrdersClass>  objects) {

        super(context, textViewResourceId, objects);
        this.context = context;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OrdersClass user = this.getItem(position);

        //This is an optimization to avoid repeatedly inflating from the XML layout definition
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.kataxwrimeni_lista_layout, null, true);

            ViewHolder holder = new ViewHolder();
            holder.txtlistid =  convertView.findViewById(R.id.txtlistid);
            holder.txtcreatedby =  convertView.findViewById(R.id.txtcreatedby);
            holder.txtplithoseidwn =  convertView.findViewById(R.id.txtplithoseidwn);
            holder.txtimerominia =  convertView.findViewById(R.id.txtimerominia);
            holder.txtpick =  convertView.findViewById(R.id.txtpick);
            holder.txtsumlianiki =  convertView.findViewById(R.id.txtsumlianiki);
            convertView.setTag(holder);
        }
        // Reading the holder after the if lets fresh and recycled rows share the code below. A
        // recycled row keeps the previous order's texts and colors until each one is overwritten
        // here.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // For status 2, number 15 and an empty log, the heading is the status label followed by "
        // No.15 " with a trailing space.
        String  prothema = user.getKinstatusPerigrafi() + " No."+ user.getOrderNo()+" " +user.getOrderLog();

        holder.txtlistid.setText(prothema);
        holder.txtcreatedby.setText(user.getCompany_name());
        holder.txtplithoseidwn.setText("Συν.Τεμάχια: " + user.getSumQty());
        holder.txtpick.setText("Συν.Pick: " + user.getKinpick() );
        // The color is set in both branches because a recycled row may still carry another order's
        // color. Any positive pick is highlighted; zero or negative uses the plain tone.
        if (user.getKinpick() > 0){
            holder.txtpick.setTextColor(Color.parseColor("#D66628"));
        }
        else
        {
            holder.txtpick.setTextColor(Color.parseColor("#4b405c"));
        }
        holder.txtpick.setText("Συν.Pick: " + user.getKinpick()  );

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("el"));
        String dateString = sdf.format(user.getADL_DATECREATED());
        holder.txtimerominia.setText("Ημ.: " + dateString);
        holder.txtsumlianiki.setText("Τελική Αξία με ΦΠΑ: " +formatter.format( user.getSumLianiki())+  "\u20AC");



        return convertView;
    }
    /**
     * Caches the six row views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView txtlistid;


        TextView txtcreatedby;
        TextView txtplithoseidwn;

	    TextView txtimerominia;
        TextView txtpick;
        TextView txtsumlianiki;
	}



}
