/*
 * Shows a list of courier shipments as rows, each with voucher number, contact, cash-on-delivery
 * amount, status, date, address and phones, plus a courier logo and colour bar picked from the
 * courier identifier. The adapter keeps a reference to the same list it hands to ArrayAdapter.
 * Because of that, add and remove call the superclass first and then report the resulting list
 * size to the host screen. voucherExists scans that list for a duplicate voucher number, and rows
 * are recycled through a ViewHolder stored as the view tag.
 */
package zalnozo.primemobileerp.ApostolesCourier;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import zalnozo.primemobileerp.ApostolesCourier.formaParadosisCourier.formaParadosisSeCourierActivity;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.R;

public class ApostolesCourierAdapter extends ArrayAdapter<ApostoliCourier> {

    private Context context;
    /**
     * Same list object passed to super, so its size read right after super.add or super.remove
     * already includes the change.
     */
    private List<ApostoliCourier> lists;

    public ApostolesCourierAdapter(Context ctx, int textViewResourceId, List<ApostoliCourier> lists) {
        super(ctx, textViewResourceId, lists);
        this.context = ctx;
        this.lists = lists;
    }


    @Override
    public void add(ApostoliCourier x) {
        super.add(x);
        // The count is pushed only when the adapter lives in formaParadosisSeCourierActivity; in
        // any other context the list changes without a count update.
        if (context instanceof formaParadosisSeCourierActivity) {
            ((formaParadosisSeCourierActivity) context).showTemaxia(lists.size());
        }
    }

    @Override
    public void remove(ApostoliCourier x) {
        super.remove(x);
        if (context instanceof formaParadosisSeCourierActivity) {
            ((formaParadosisSeCourierActivity) context).showTemaxia(lists.size());
        }
    }


    /**
     * Compares trimmed values case-sensitively, so " V123 " matches a stored "V123" but "v123"
     * does not. An empty list gives false, and a null argument throws because trim is called on
     * it. Stored voucher numbers are never null, since the model turns null into "".
     */
    public boolean voucherExists(String x_voucherNo) {
        for (ApostoliCourier a : lists) {
            if (x_voucherNo.trim().equals(a.getCt_voucherNo().trim())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView txt_ct_voucherNo;
        TextView txt_ct_fullname;
        TextView txt_ct_antikatavoli;
        TextView txt_ct_primestatus;
        TextView txt_ct_creationDate;
        TextView txttilefwno;
        TextView txtdieuthinsi;
        ImageView img;
        View colorbar;

    }

    /**
     * Builds or reuses the row view, then rebinds every field from the item at this position, so a
     * recycled row never keeps data from its previous item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        ApostoliCourier x = getItem(position);


        // A new view is inflated only when there is nothing to recycle. The holder must be set as
        // the tag here, because the else branch reads it back.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.apostolicourier_listitem, null, true);
            holder = new ViewHolder();
            holder.txt_ct_voucherNo = rowView.findViewById(R.id.txt_ct_voucherNo);
            holder.txt_ct_fullname = rowView.findViewById(R.id.txt_ct_fullname);
            holder.txt_ct_antikatavoli = rowView.findViewById(R.id.txt_ct_antikatavoli);
            holder.txt_ct_primestatus = rowView.findViewById(R.id.txt_ct_primestatus);
            holder.txt_ct_creationDate = rowView.findViewById(R.id.txt_ct_creationDate);
            holder.txttilefwno = rowView.findViewById(R.id.txttilefwno);
            holder.txtdieuthinsi = rowView.findViewById(R.id.txtdieuthinsi);
            holder.img = rowView.findViewById(R.id.img);
            holder.colorbar = rowView.findViewById(R.id.colorbar);


            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.txt_ct_voucherNo.setText(x.getCt_voucherNo());
        holder.txt_ct_fullname.setText("Επαφή: " + x.getCt_fullname());
        // The amount is formatted to two decimals by the shared helper and followed by a euro
        // sign.
        holder.txt_ct_antikatavoli.setText(GeneralUtils._2decimalsformat(x.getCt_Antikatavoli()) + "€");
        holder.txt_ct_primestatus.setText(x.getCt_PrimeStatus());
        holder.txt_ct_creationDate.setText(String.valueOf(GeneralUtils._greekDateFormatter(x.getCt_CreationDate())));

        // Parts are joined with single spaces. Missing parts are "" from the model, so they leave
        // extra spaces rather than the word null.
        holder.txtdieuthinsi.setText("Διεύθυνση: " + x.getCt_address() + " " + x.getCt_areaTown() + " " + x.getCt_ZipCode());
        holder.txttilefwno.setText("Τηλέφωνο: " + x.getCt_Phone() + " " + x.getCt_CellPhone());

        Drawable d;

        // The identifier is upper-cased and trimmed first, so "acs " selects the ACS case. An
        // empty or unknown identifier falls to the placeholder logo and grey bar. ACS and ELTA
        // share the same red.
        switch (x.getCt_cc_CourierUniqureID().toUpperCase().trim()) {
            case "ACS":
                d = context.getDrawable(R.drawable.logo_acs);
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.red_800));

                break;

            case "ELTA":
                d = context.getDrawable(R.drawable.logo_eltacourier);
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.red_800));

                break;
            case "REDCOURIER":
                d = context.getDrawable(R.drawable.logo_redcourier);
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.red_700));
                break;

            case "SPEEDEX":
                d = context.getDrawable(R.drawable.logo_speedex);
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.green_300));
                break;
            case "SKROUTZ":
                d = context.getDrawable(R.drawable.logo_rect_skroutz);
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.black));
                break;
            case "GTAX":
                d = context.getDrawable(R.drawable.logo_gtax);
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.blue_300));
                break;

            default:
                d = context.getDrawable(R.drawable.primemobilenoimg);
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.grey_90));
                break;

        }


        // Glide loads the chosen drawable into the row's image view.
        Glide.with(context).load(d).into(holder.img);
        return rowView;

    }
}
