/*
 * Shows formaParadosisItem entries as rows of three text fields and lets callers check whether a
 * voucher is already listed. The adapter keeps its own reference to the same list it hands to
 * ArrayAdapter, so voucherExists and getCount see what add appends. Each add then reports the new
 * count to the owning formaParadosisSeCourierActivity.
 */
package zalnozo.primemobileerp.ApostolesCourier.formaParadosisCourier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import zalnozo.primemobileerp.R;

public class formaparadosisItemAdapter extends ArrayAdapter<formaParadosisItem> {

    private ArrayList<formaParadosisItem> items;
    private Context context;
    public formaparadosisItemAdapter(Context context, int textViewResourceId, ArrayList<formaParadosisItem> items)
    {
        super(context, textViewResourceId,items);
        this.items =  items;
        this.context = context;

    }

    /**
     * Linear scan over trimmed strings, so "AB12 " matches a stored "AB12"; an empty list returns
     * false and a null key throws NullPointerException.
     */
    public boolean voucherExists(String key)
    {
        Iterator<formaParadosisItem> it = items.iterator();
        while (it.hasNext()) {
            if (key.trim().equals( it.next().getCt_voucherNo().trim()))
                return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        formaParadosisItem vouc = getItem(position);

        // Rows are inflated once and their TextViews cached in a ViewHolder tag, so recycled rows
        // only get new text.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.formaparadosissecourieradapteritemlayout, null,true);
            holder = new ViewHolder();
            holder.txtvouchercode = (TextView) v.findViewById(R.id.txtvouchercode);
            holder.txtCourierUniqueID = (TextView) v.findViewById(R.id.txtCourierUniqueID);
            holder.ct_comments = (TextView) v.findViewById(R.id.txtct_comments);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        holder.txtvouchercode.setText( String.valueOf(vouc.getCt_voucherNo()));
        holder.txtCourierUniqueID.setText(String.valueOf(vouc.getCt_cc_CourierUniqueID()));
        holder.ct_comments.setText(String.valueOf(vouc.getCt_comments()));

        return v;
    }

    @Override
    public void add(formaParadosisItem object) {

            // The count is read after super.add so it includes the new item; the context must be a
            // formaParadosisSeCourierActivity or the cast throws ClassCastException.
            super.add(object);

        ((formaParadosisSeCourierActivity) context).showTemaxia(items.size());

    }

    static class ViewHolder {

        TextView txtvouchercode;
        TextView txtCourierUniqueID;
        TextView ct_comments;

    }

}
