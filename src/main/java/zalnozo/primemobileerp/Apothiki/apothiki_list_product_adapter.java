/*
 * Displays warehouse products as cards with price, availability, location, part number and photo,
 * filling in missing data in the background as rows are drawn. Wholesale display and SMB photo
 * share settings are read once from shared preferences in the constructor. Availability comes from
 * setAvails or from a ProductsClass.getEverything task started in getView, whose callback stores
 * the value on the product and refreshes the list. Photos are read from app storage as
 * images/<code>/<code>-b1.jpg; a missing one starts a getImage download for that code, which
 * copies the file from the share and refreshes the list. cancelRunningTasks and
 * cancelRunningAvailTasks stop pending work.
 */
package zalnozo.primemobileerp.Apothiki;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.product_list;

public class apothiki_list_product_adapter  extends ArrayAdapter<product_list> {

    private ArrayList<product_list> products;
    private Context context;
    int resource;
    /**
     * Tasks started by getView, kept so cancelRunningTasks and cancelRunningAvailTasks can cancel
     * them.
     */
    private List<AsyncTask> myimageTasks = new ArrayList<AsyncTask>();
    private List<AsyncTask> myAvailTasks = new ArrayList<AsyncTask>();
    /**
     * Always two decimals, e.g. 3.5 is shown as "3.50".
     */
    private NumberFormat numberFormat = new DecimalFormat("#0.00");
    private SharedPreferences sharedPreferences;
    private boolean DisplayPhotos = false;
    private boolean DisplayXondriki;
    private String shareusername;
    private String sharefolder;
    private String sharepath ;
    private String sharepassword ;
    private boolean isistoriko=false;
    /**
     * Image codes whose download has been started, so rebinding rows does not start a second
     * getImage for the same code; it is also the lock for changes to myimageTasks.
     */
    private HashSet<String> photoCodesStarted = new HashSet<>();
    private String ipPhotos;
    public apothiki_list_product_adapter(Context context, int textViewResourceId, ArrayList<product_list> products)
    {
        super(context, textViewResourceId,products);
        this.products =  products;
        this.context = context;
        this.resource = textViewResourceId;
        // Missing keys fall back to false or the empty string.
        sharedPreferences = getContext().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        DisplayXondriki = sharedPreferences.getBoolean("DisplayXondriki",false);
        ipPhotos = sharedPreferences.getString("shareip","");
        DisplayPhotos = sharedPreferences.getBoolean("DisplayPhotos",false);
        this.sharefolder = sharedPreferences.getString("sharefolder", "");
        this.shareusername = sharedPreferences.getString("shareusername", "");
        this.sharepassword = sharedPreferences.getString("sharepassword", "");
        this.sharepath = sharedPreferences.getString("sharepath", "");
    }

    public void setDisplayPhotos(boolean DisplayPhotos)
    {
        this.DisplayPhotos = DisplayPhotos;
    }
    /**
     * Fills availability on the calling thread for each product not yet marked as set, with the
     * same userXoros choice as getView: 0 passes the flag false and 0, any other value passes true
     * and that value. Marking the product stops both this loop and getView from querying it again.
     */
    public void setAvails(){
        for (product_list pro :products)
        {
            if (!pro.getDiathesimoalreadyset()) {
            if (ProductsClass.userXoros == 0) {
                pro.setDiathesima((float) ProductsClass.mt_getEverything(true, true, false, 0, 0, pro.getApkodikos().trim()));
                pro.setDiathesimoalreadyset(true);
            } else {
                pro.setDiathesima((float) ProductsClass.mt_getEverything(true, true, true, ProductsClass.userXoros, 0, pro.getApkodikos().trim()));
                pro.setDiathesimoalreadyset(true);
            }

            }
        }
    }

    /**
     * Cached view lookups for one card, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        RelativeLayout LayoutImageContainer;
        ImageView product_img;
        LinearLayout textLayout;
        TextView txtpartno;
        LinearLayout partnothesilayout;
        TextView txtthesi;
        TextView txtproducttitle;
        TextView txtproductcod;
        TextView txtproductbarcode;
        TextView txtproductavail;
        TextView txtproductlianiki;
        TextView txtttimi;
        TextView txttxondriki;
        TextView txtimerominia;
        CardView carditem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;

        final product_list product = getItem(position);



        // Inflated with the parent for layout params but not attached, since the list adds the row
        // itself.
        if (v == null) {

            v = LayoutInflater.from(context).inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.txtthesi = (TextView) v.findViewById(R.id.txtthesi);
            holder.txtproducttitle = (TextView) v.findViewById(R.id.txtproducttitle);
            holder.txtproductcod = (TextView) v.findViewById(R.id.txtproductcode);
            holder.txtproductbarcode = (TextView) v.findViewById(R.id.txtproductbarcode);
            holder.txtproductavail = (TextView) v.findViewById(R.id.txtproductavail);
            holder.txtproductlianiki = (TextView) v.findViewById(R.id.txtproductlianiki);
            holder.product_img = (ImageView) v.findViewById(R.id.menuic);
            holder.LayoutImageContainer = (RelativeLayout) v.findViewById(R.id.LayoutImageContainer);
            holder.textLayout = (LinearLayout) v.findViewById(R.id.textLayout);
            holder.txtpartno = (TextView) v.findViewById(R.id.txtpartno);
            holder.partnothesilayout = (LinearLayout) v.findViewById(R.id.partnothesilayout);
            holder.txtttimi = (TextView) v.findViewById(R.id.txtttimi);
            holder.txttxondriki = (TextView) v.findViewById(R.id.txttxondriki);
            holder.txtimerominia = (TextView) v.findViewById(R.id.txtimerominia);
            holder.carditem = (CardView) v.findViewById(R.id.carditem);


            v.setTag(holder);

        } else {
            holder =(ViewHolder) v.getTag();
        }

        // Both colours are set because a recycled card keeps the colour of the product it showed
        // before.
        if (product.isChcked()) {
            holder.carditem.setCardBackgroundColor(context.getResources().getColor(R.color.green_200));
        }else
        {

            holder.carditem.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }
        holder.txtproducttitle.setText(String.valueOf(product.getApperigrafi()));
        holder.txtproductcod.setText("Κωδ: " + product.getApkodikos().trim());
        // A null barcode shows as empty text.
        holder.txtproductbarcode.setText(product.getApbarcd() == null ? "" : product.getApbarcd().trim());

        if (isistoriko) {
            holder.txtproductlianiki.setText("Πρ.Τιμή : " + (GeneralUtils._2decimalsformat(product.getTelikitimi())) + "€");
        }else{
        // Wholesale mode shows the stored wholesale price; when that is 0 the price is derived
        // from retail by removing basic VAT, retail / (1 + vat / 100).
        if (DisplayXondriki) {
            float ltimi = product.getApxodriki() == 0 ? product.getAplianiki() / ((product.getBasicVat() / 100) + 1) : product.getApxodriki();

            holder.txtproductlianiki.setText("Χονδρική: " + numberFormat.format(ltimi) + "€");
        } else {

            holder.txtproductlianiki.setText("Λιανική: " + numberFormat.format(product.getAplianiki()) + "€");
        }
        }

        // The date line is hidden when there is no date, which also clears a value left by a
        // recycled row.
        if (product.getTelimerominia()!=null){
            holder.txtimerominia.setVisibility(View.VISIBLE);
            holder.txtimerominia.setText("Tελ.Ημερόμ.: " + product.getTelimerominia());
        }else
        {
            holder.txtimerominia.setVisibility(View.GONE);
        }

        // Cleared first so a recycled row does not show the previous product's figure while a
        // lookup runs.
        holder.txtproductavail.setText("");
        try
        {
        // A stored value is shown directly; otherwise a background lookup is started for this
        // product.
        if (product.getDiathesimoalreadyset())
        {
            holder.txtproductavail.setText("Διαθέσιμα: " + GeneralUtils._2decimalsformat( product.getDiathesima()));
        }else
        {
            // The callback expects a Double, stores it and marks the product, then
            // notifyDataSetChanged makes getView run again and take the branch above.
            ProductsClass.getEverything availtask = new ProductsClass.getEverything(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    Double data =(Double) output;
                    product.setDiathesima((float)(double)data);
                    product.setDiathesimoalreadyset(true);
                    synchronized(this) {
                        apothiki_list_product_adapter.this.notifyDataSetChanged();
                    }

                }
            }, true,true, ProductsClass.userXoros==0?false:true  ,ProductsClass.userXoros==0?0:ProductsClass.userXoros,0);

            // execute returns the task itself, which is recorded for cancelRunningAvailTasks; the
            // product code is passed trimmed.
            myAvailTasks.add(availtask.execute(product.getApkodikos().trim()));
        }
        } catch (Exception exx)
        {
            //not handled
        }

        // Location is shown only when non-null and non-blank after trimming, and hidden otherwise
        // so a recycled row drops the previous value.
        if (product.getApthesi() != null) {
            if (!product.getApthesi().trim().isEmpty()) {
                holder.txtthesi.setVisibility(View.VISIBLE);
                holder.txtthesi.setText(String.valueOf(product.getApthesi()));
            } else {
                holder.txtthesi.setVisibility(View.GONE);
            }
        } else {
            holder.txtthesi.setVisibility(View.GONE);
        }

        // Same rule as location, applied to the part number.
        if (product.getAppartnumber() != null) {
            if (!product.getAppartnumber().trim().isEmpty()) {
                holder.txtpartno.setVisibility(View.VISIBLE);
                holder.txtpartno.setText(String.valueOf(product.getAppartnumber()));
            } else {
                holder.txtpartno.setVisibility(View.GONE);
            }
        } else {
            holder.txtpartno.setVisibility(View.GONE);
        }

            holder.product_img.setVisibility(View.VISIBLE);
        // Creates images/<code> in app storage so getImage has a folder to write into; mkdir
        // creates only this last level.
        File dir = new File(context.getFilesDir()+"/images/"+GeneralUtils.set_eidos_image(product.getApkodikos()));
        if(!dir.exists())
            dir.mkdir();
        // This path matches the one getImage writes, so a finished download is found here on the
        // next redraw.
        File imgFile = new File(context.getFilesDir()+"/images/"+GeneralUtils.set_eidos_image(product.getApkodikos())+"/"+GeneralUtils.set_eidos_image(product.getApkodikos())+"-b1.jpg");
        if(imgFile.exists()){
            Glide.with(context).load(imgFile).into(holder.product_img);
        }else {
            Glide.with(context).load(R.drawable.primemobilenoimg).into(holder.product_img);
            // Without ProductsClass.accesstophotos the placeholder stays and nothing is fetched.
            if (ProductsClass.accesstophotos) {
                // Check and insert happen under one lock so two rows with the same code start one
                // download; codes are never removed from the set, so each code is tried at most
                // once by this adapter.
                synchronized (photoCodesStarted) {
                    if (!photoCodesStarted.contains(GeneralUtils.set_eidos_image(product.getApkodikos()))) {
                        photoCodesStarted.add(GeneralUtils.set_eidos_image(product.getApkodikos()));
                        getImage getPhoto = new getImage();
                        myimageTasks.add(getPhoto.execute(GeneralUtils.set_eidos_image(product.getApkodikos())));
                    }
                }
            }

        }

        return v;
    }
    /**
     * Cancels each image download with interruption, ignores failures to cancel, then forgets all
     * of them.
     */
    public void cancelRunningTasks()
    {
        for (AsyncTask at : myimageTasks)
        {
            if ( at !=null)
            {
                try {
                    at.cancel(true);
                } catch (Exception exx)
                {
                    //swallow exeptions if not stopped
                }
            }
        }
        myimageTasks.clear();
    }
    /**
     * Same as cancelRunningTasks, for the availability lookups.
     */
    public void cancelRunningAvailTasks()
    {
        for (AsyncTask at : myAvailTasks)
        {
            if ( at !=null)
            {
                try {
                    at.cancel(true);
                } catch (Exception exx)
                {
                    //swallow exeptions if not stopped
                }
            }
        }
        myAvailTasks.clear();
    }

    /**
     * Copies <code>-b1.jpg from the SMB share into app storage; the argument is the image code,
     * and the result is null on success or the exception text on failure.
     */
    public class getImage extends AsyncTask<String, Void , String>{

        private String exception;
        int length;
        File localOutFile;
        Connection connection ;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                isCancelled();

                // Each download opens its own connection through ProductsClass.mysmbclient to the
                // host from the shareip preference.
                connection = ProductsClass.mysmbclient.connect(ipPhotos);

                // Credentials come from preferences, with an empty domain.
                AuthenticationContext ac = new AuthenticationContext(shareusername, sharepassword.toCharArray(),  "");
                Session session = connection.authenticate(ac);
                // Connect to Share
                DiskShare share = (DiskShare) session.connectShare(sharefolder);

                isCancelled();


                    // Opens the remote file read-only with FILE_OPEN, which fails when the file
                    // does not exist and sends control to the catch.
                    com.hierynomus.smbj.share.File file = share.openFile(sharepath + "/" + strings[0]+"/"+ strings[0]+"-b1.jpg",
                            EnumSet.of(AccessMask.GENERIC_READ),
                            null,
                            SMB2ShareAccess.ALL,
                            SMB2CreateDisposition.FILE_OPEN,
                            null);

                    // Buffer sized to the negotiated maximum read size so each read can take a
                    // full SMB read.
                    byte[] buf = new byte[share.getTreeConnect()
                            .getSession()
                            .getConnection()
                            .getNegotiatedProtocol()
                            .getMaxReadSize()];

                    localOutFile = new File(context.getFilesDir()
                            + "/images/"+ strings[0]
                            + "/"+ strings[0]+"-b1.jpg");

                    // try-with-resources closes both streams even when the copy fails; read
                    // returns -1 at the end, which ends the loop.
                    try (InputStream in = file.getInputStream(); OutputStream out = new FileOutputStream(localOutFile)) {

                        while ((length = in.read(buf)) > 0) {
                            out.write(buf, 0, length);
                        }
                    }

            } catch (SocketTimeoutException e) {
                exception = e.toString();
            }
            catch (Exception e) {
                // Any failure is kept as text; a non-null result marks the download as failed.
                exception = e.toString();
            }
            finally {
                // An incomplete copy is removed so the row fetches the image again later.
                if (exception != null && localOutFile != null) localOutFile.delete();
                try {
                    if(connection != null){
                        connection.close();
                    }
                }catch (Exception e){}
            }
            return exception;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            // Redraws rows so those with this code find the new local file; a cancelled task does
            // not reach onPostExecute and stays in myimageTasks until cancelRunningTasks clears
            // it.
            notifyDataSetChanged();
            synchronized(photoCodesStarted) {
                // Removed under the same lock that getView uses for photoCodesStarted.
                myimageTasks.remove(this);
            }
            if (s == null)
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Exception e) {

                }
            else if (this.getStatus().equals(Status.RUNNING)) {
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Exception e) {

                }
            }

        }
    }

}
