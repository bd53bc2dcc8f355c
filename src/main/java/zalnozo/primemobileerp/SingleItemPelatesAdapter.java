/*
 * Turns Client objects into list rows that show name, balance, turnover, address and phone,
 * reusing row views through a ViewHolder kept in each view's tag. Each row's menu icon opens a
 * popup whose items can dial the client, open a collection dialog, start a new order form or show
 * the address in Google Maps. Dialing uses the first of the client's three numbers that is exactly
 * ten characters long. The map action geocodes street plus area and opens the first match. The
 * collection item casts the adapter's context to ClientResults to refresh the list, so that item
 * needs the adapter to live in that activity.
 */
package zalnozo.primemobileerp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import zalnozo.primemobileerp.Paraggelies.Paralavi_Paraggelies_Prosofores_Form;

public class SingleItemPelatesAdapter extends ArrayAdapter<Client> {
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in the constructor from PRMSHAREDPREFS, defaulting to 0 when the key is missing.
     */
    private    int Usergroup;
    /**
     * Two fixed decimals with at least one integer digit, using the default locale's symbols: with
     * a dot separator, 5 gives 5.00 and 1234.567 gives 1234.57.
     */
    private NumberFormat formatter = new DecimalFormat("#0.00");


    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder{
        TextView pelatisname,dieuthinsi,tilefwno,ypoloipo,tziros;
        CardView cardclients;
        LinearLayout linlayout;
        ImageView imgic;
    }



    public SingleItemPelatesAdapter(Context context, int resource, List<Client> objects) {
        super(context, resource,objects);
        this.context=context;
        this.sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS",Context.MODE_PRIVATE);
        this.Usergroup=sharedPreferences.getInt("Usergroup", 0);

    }
    /**
     * Builds the row menu; MenuPopupHelper shows it with icons forced on, which needs the menu
     * cast to MenuBuilder, so both sit inside the try block.
     */
    public void openMenu(final Client client, final View view){


        final PopupMenu popupMenu = new PopupMenu(getContext(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.listview_pelates_items_menu, popupMenu.getMenu());
        try {

            MenuPopupHelper helper = new MenuPopupHelper(context, (MenuBuilder) popupMenu.getMenu(), view);
            helper.setForceShowIcon(true);
            helper.show();

        } catch (Exception e) {
            String err = e.toString();
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_klisi:
                        // Numbers are tried in this order: first phone, second phone, mobile.
                        check_and_call_phone(new String[]{client.getETHL1(),client.getETHL2(),client.getEKINHTO()});
                        break;
                    case R.id.item_eispraksi:
                        // The balance is passed as a float; when the dialog reports completion,
                        // the hosting ClientResults reloads its list so the new balance appears.
                        new EisprajiDialog(context, client.getEYPOLOIPO().floatValue(),client.getEEPWNYMIA().trim(),
                                client.getEEAA(),String.valueOf(client.getEKWDIKOS()),String.valueOf(client.getETYPOS()),client.getEKATHGORIA(),
                                client.getEEMAIL(),client.getEEPAGELMA(),client.getEAFM(),client.getEDIEYUYNSH(),client.getETHL1(),
                                client.getESXOLIA(),client.getEEPAGELMA(),client.getEDOYSTR()).setResponeInterface(new AsyncResponse() {
                            @Override
                            public void processFinish(Object asyncResult) {
                               ((ClientResults)context).RefreshList();
                            }
                        });
                        break;
                    case R.id.item_paraggelia:
                        // Opens the order form as a new offer for this client, identified by EEAA,
                        // with KINSTATUS 1.
                        Intent nwparag = new Intent(getContext(), Paralavi_Paraggelies_Prosofores_Form.class)
                                .putExtra("EEAA"
                                , client.getEEAA())
                                .putExtra("neaprosfora",true).putExtra("KINSTATUS",1);
                        context.startActivity(nwparag);
                        break;
                    case R.id.item_googlemaps:
                            open_googlemaps(client.getEDIEYUYNSH(),client.getEPOLH());
                        break;
                }
                // Returns true for every item, so the click counts as handled even for ids missing
                // from the switch.
                return true;
            }
        });

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Client client = getItem(position);

        final ViewHolder viewHolder;
        // A view is inflated only when no recycled one is given; otherwise its holder comes back
        // from the tag.
        if(convertView==null){

            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listviewitem_pelatis, null, true);

            viewHolder = new ViewHolder();
            viewHolder.pelatisname = (TextView) convertView.findViewById(R.id.txtpelatisname);
            viewHolder.dieuthinsi = (TextView) convertView.findViewById(R.id.txtdieuthinsi_perioxi);
            viewHolder.tilefwno = (TextView) convertView.findViewById(R.id.txttilefwno);
            viewHolder.ypoloipo = (TextView) convertView.findViewById(R.id.txtypoloipo);
            viewHolder.tziros = (TextView) convertView.findViewById(R.id.txttziros);
            viewHolder.imgic=(ImageView) convertView.findViewById(R.id.menuic);
            convertView.setTag(viewHolder);
        }else{

            viewHolder = (ViewHolder)convertView.getTag();
        }


        // TextView filters also apply to setText, so address plus area is cut to 28 characters on
        // one line; a 40-character combination keeps its first 28.
        viewHolder.dieuthinsi.setMaxLines(1);
        viewHolder.dieuthinsi.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(28)
        });
        viewHolder.dieuthinsi.setEllipsize(TextUtils.TruncateAt.END);


        viewHolder.pelatisname.setMaxLines(1);
        viewHolder.pelatisname.setEllipsize(TextUtils.TruncateAt.END);


        viewHolder.pelatisname.setText(client.getEEPWNYMIA());
        viewHolder.ypoloipo.setText("Υπόλοιπο: "+formatter.format(client.getEYPOLOIPO())+" €");

        // Turnover is hidden for user groups above 3; groups 3 and below see it with a euro sign.
        if(GlobalFunctions.Usergroup>3) {
            viewHolder.tziros.setVisibility(View.GONE);
        }else{
            viewHolder.tziros.setText(client.getESTZIROS()+" €");
        }

        viewHolder.dieuthinsi.setText(String.valueOf(client.getEDIEYUYNSH()+" "+client.getEPERIOXI()));
        viewHolder.tilefwno.setText(String.valueOf(client.getETHL1()));


        // The listener is set again on every bind, so a recycled icon opens the menu of the row's
        // current client.
        viewHolder.imgic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(client,v);
            }
        });




        return convertView;
    }


    /**
     * Handles only the first usable number and then stops. For example, {"", "2100000000",
     * "6900000000"} skips the empty entry (i becomes 1) and dials 2100000000. The toast appears
     * only when all three entries fail, because only then does i reach 3.
     */
    public void check_and_call_phone(String[] phones){

    /*Υπάρχουν έως τρία τηλέφωνα· καλείται το πρώτο που έχει 10 ψηφία*/

        final List<String> list_tel = Arrays.asList(phones);//λίστα που περιέχει τα τηλέφωνα
        int i=0;
        for (final String tel:list_tel){

            // Anything not exactly ten characters is skipped, so "+302100000000" (13 characters)
            // or a number containing spaces is passed over.
            if( tel.equals("") || tel.length()!=10){
                i++;
                if(i==3){
                    Toast.makeText(getContext(),"Τα τηλέφωνα της επαφής είναι κενά.",Toast.LENGTH_SHORT ).show();
                }
                continue;
            }

            // A non-empty actionPhone offers a call through the switchboard; its value must parse
            // as an integer, or parseInt throws when Yes is pressed.
            if (!GlobalFunctions.actionPhone.isEmpty()){
                android.app.AlertDialog.Builder alertDialogBuilder2 = new android.app.AlertDialog.Builder(getContext());
                alertDialogBuilder2.setTitle("Κλήση");
                alertDialogBuilder2.setMessage("Θέλετε να γίνει η κλήση μέσω τηλεφωνικού κέντρου;");
                alertDialogBuilder2.setPositiveButton("Ναί",new DialogInterface.OnClickListener() {public void onClick(DialogInterface arg0, int arg1) {
                    ProductsClass.PreparePCprintJobs npcprint = new ProductsClass.PreparePCprintJobs("call", tel, Integer.parseInt(GlobalFunctions.actionPhone));
                    npcprint.execute();

                }
                });
                alertDialogBuilder2.setNegativeButton("Όχι",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);//Κλήση μέσα από την εφαρμογή
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call; +30 is prepended, so 2100000000 becomes tel:+302100000000.
                    intent.setData(Uri.parse("tel:+30"+tel));
                    context.startActivity(intent);

                }
                }); alertDialogBuilder2.show();


            }

            else {

                Intent intent = new Intent(Intent.ACTION_DIAL);//Κλήση μέσα από την εφαρμογή
                intent.setData(Uri.parse("tel:+30"+tel));
                context.startActivity(intent);


            }

            // Reached only after a valid number has been handled, so the remaining numbers are
            // ignored.
            break;

        }
    }


    /**
     * Geocodes "street area", asking for at most five results and using the first.
     */
    public void open_googlemaps(String odos,String perioxi){
        Address location=null;

        Geocoder coder = new Geocoder(getContext());
        List<Address> address=null;
        try {
            // May throw an IOException
            String str = odos+" "+perioxi;
            address = coder.getFromLocationName(str, 5);

            // When no match is found, a long toast is shown and no intent is started.
            if (address.size()==0 ) {
                Toast.makeText(getContext(),"Η διεύθυνση του πελάτη δεν βρέθηκε.", Toast.LENGTH_LONG).show();

            }else{
                location = address.get(0);
                // The geo URI holds the coordinates both as position and as query, for example
                // geo:37.9,23.7?q=37.9,23.7; setPackage then limits the intent to the Google Maps
                // app.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:"+location.getLatitude()+","+location.getLongitude()+"?q="+location.getLatitude()+","+location.getLongitude()));
                intent.setPackage("com.google.android.apps.maps");
                context.startActivity(intent);
            }



        } catch (IOException ex) {

            // A geocoder IOException is only logged, and the user sees no message.
            ex.printStackTrace();
        }
    }
}
