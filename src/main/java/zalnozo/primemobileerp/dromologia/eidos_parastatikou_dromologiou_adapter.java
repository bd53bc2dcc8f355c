/*
 * Shows the lines of a document as a RecyclerView list, each row giving description, code,
 * quantity, unit price with a euro sign, barcode and a thumbnail. The thumbnail is read from a
 * per-item folder under the app's files directory. When it is missing, a placeholder is shown, and
 * if ProductsClass.accesstophotos is set, a getImage task copies the image from an SMB share whose
 * host, share, credentials and path come from the "PRMSHAREDPREFS" preferences. A download that
 * ends without error calls notifyDataSetChanged, so the rebind finds the local file. Update and
 * delete change the list and then call back into the hosting activity, so the context must be a
 * parastatiko_dromologiou_activity.
 */
package zalnozo.primemobileerp.dromologia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.RecyclerViewActionsInterface;

public class eidos_parastatikou_dromologiou_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<eidos_parastatikou_dromologiou> eidi;
    private Context context;
    private SharedPreferences sharedPreferences;
    private String ipPhotos;
    private String shareusername, sharepassword, sharefolder,sharepath;
    /**
     * Collects each image task started from onBindViewHolder.
     */
    private List<AsyncTask> myimageTasks = new ArrayList<>();

    private RecyclerViewActionsInterface listener;

    /**
     * The list is kept by reference, so it is the same object the caller passed in, and Update
     * refills that object.
     */
    public eidos_parastatikou_dromologiou_adapter(Context context, List<eidos_parastatikou_dromologiou> eidh) {
        this.context = context;
        this.eidi = eidh;
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);

        // Share settings are read once here; any missing key yields an empty string.
        ipPhotos = sharedPreferences.getString("shareip", "");
        sharefolder = sharedPreferences.getString("sharefolder", "");
        shareusername = sharedPreferences.getString("shareusername", "");
        sharepassword = sharedPreferences.getString("sharepassword", "");
        sharepath = sharedPreferences.getString("sharepath", "");
    }

    public void setListener(RecyclerViewActionsInterface listener){
        this.listener = listener;
    }


    /**
     * eidh must be a different object from the adapter's own list, because the clear on the next
     * line would otherwise empty it before addAll copies from it.
     */
    public void Update(List<eidos_parastatikou_dromologiou> eidh) {

        this.eidi.clear();
        this.eidi.addAll(eidh);

        // The activity's totals are refreshed after the list changes, and they read this adapter's
        // list, so they see the new contents.
        notifyDataSetChanged();
        ((parastatiko_dromologiou_activity) context).UpdatePosotita();
        ((parastatiko_dromologiou_activity) context).UpdateTemaxia();
    }


    /**
     * position must lie in 0..size-1, or List.remove throws IndexOutOfBoundsException.
     */
    public void delete(int position) {
        eidi.remove(position);
        notifyDataSetChanged();
        ((parastatiko_dromologiou_activity) context).UpdatePosotita();
        ((parastatiko_dromologiou_activity) context).UpdateTemaxia();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_eidos_parastatikou_dromologio, parent, false);
        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder originalViewHolder = (OriginalViewHolder)holder;
            final eidos_parastatikou_dromologiou item = eidi.get(position);

            // Both handlers pass the bound position and the row view to the listener, which must
            // be set through setListener before a row is clicked or long-clicked.
            originalViewHolder.masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(position,originalViewHolder.masterView);
                }
            });

            originalViewHolder.masterView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClicked(position,originalViewHolder.masterView);


                    return true;
                }
            });



            originalViewHolder.txtperigrafi.setText(item.getKTEIDOSPERIG());
            originalViewHolder.txtkwdikos.setText(item.getKTEIDOS());

            originalViewHolder.txtposotita.setText(GeneralUtils._2decimalsformat(item.getKTPOSOTHT())
                    );
            // The price goes through the same two-decimal formatter as the quantity, with "€"
            // appended.
            originalViewHolder.txttimimonadas.setText(GeneralUtils._2decimalsformat(item.getKTKMONAD()) + "€");
            originalViewHolder.txtbarcd.setText(item.getAPBARCD());

            // The folder is named by GeneralUtils.set_eidos_image of the item code, and it must
            // exist before getImage writes "<name>-b1.JPG" into it.
            if (!new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(item.getKTEIDOS())).exists()) {
                new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(item.getKTEIDOS())).mkdir();
            }

            File file = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(item.getKTEIDOS()) + "/" + GeneralUtils.set_eidos_image(item.getKTEIDOS()) + "-b1.JPG");
            if (file.exists()) {

                Glide.with(context)
                        .load(file)
                        .into(originalViewHolder.item_image);

            } else {
                Glide.with(context)
                        .load(R.drawable.primemobilenoimg)
                        .into(originalViewHolder.item_image);

                // Every bind of a row with no local image starts another task while access is
                // enabled.
                if(ProductsClass.accesstophotos) {
                    myimageTasks.add(new getImage().execute(GeneralUtils.set_eidos_image(item.getKTEIDOS())));
                }
            }



        }
    }


    @Override
    public int getItemCount() {

        return eidi.size();
    }





    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        View masterView;
        TextView txtperigrafi,txtkwdikos,txtposotita,txttimimonadas,txtbarcd;
        ImageView item_image;

        public OriginalViewHolder(View itemView) {

            super(itemView);
            masterView = itemView;
            txtperigrafi= (TextView) itemView.findViewById(R.id.txtperigrafi);
            txtkwdikos= (TextView) itemView.findViewById(R.id.txtkwdikos);
            txtposotita= (TextView) itemView.findViewById(R.id.txtposotita);
            txttimimonadas= (TextView) itemView.findViewById(R.id.txttimimonadas);
            item_image = (ImageView) itemView.findViewById(R.id.item_image);
            txtbarcd= (TextView) itemView.findViewById(R.id.txtbarcd);
        }
    }


    /**
     * Sums KTPOSOTHT over all items and truncates toward zero at the end, e.g. 1.5 + 2.75 = 4.25
     * returns 4.
     */
    public int getSunolikaTemaxia() {
        double sunolohm = 0;
        for (eidos_parastatikou_dromologiou e : eidi) {
            // The running sum is kept unrounded and truncated to int only once at the end.
            sunolohm = sunolohm + e.getKTPOSOTHT();
        }
        return (int) sunolohm;
    }




    /**
     * Copies one image from the SMB share: the single argument is the set_eidos_image name, and
     * the result is the exception text, or null when the copy succeeded.
     */
    public class getImage extends AsyncTask<String, Void, String> {

        private String exception;
        File localOutFile;
        Connection connection = null;
        int length;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... urls) {

            try {

                isCancelled();

                // Uses the shared ProductsClass.mysmbclient, authenticates with the stored
                // username and password and an empty domain, then opens the configured share.
                connection = ProductsClass.mysmbclient.connect(ipPhotos);
                AuthenticationContext ac = new AuthenticationContext(shareusername, sharepassword.toCharArray(), "");
                Session session = connection.authenticate(ac);
                DiskShare share = (DiskShare) session.connectShare(sharefolder);


                isCancelled();
                // The remote path is sharepath/name/name-b1.jpg, opened for reading with
                // FILE_OPEN, so an absent file throws and is handled by the catch blocks.
                final com.hierynomus.smbj.share.File file =
                        share.openFile(sharepath+"/"+urls[0]+"/"+urls[0]+"-b1.jpg", EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
                // The buffer is sized to the read size negotiated for this connection.
                byte[] buffer = new byte[share.getTreeConnect().getSession().getConnection().getNegotiatedProtocol().getMaxReadSize()];
                localOutFile = new File(context.getFilesDir() + "/images/" + urls[0]+"/"+urls[0] + "-b1.JPG");

                try (InputStream fis = file.getInputStream();
                     FileOutputStream fos = new FileOutputStream(localOutFile)) {
                    // Copies until read returns 0 or -1.
                    while ((length = fis.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                }


            } catch (final SocketTimeoutException e) {
                exception = e.toString();
                // Deleting a partly written file keeps the exists check in onBindViewHolder from
                // taking it for a complete image; the other catch block does the same.
                if (localOutFile != null) {
                    localOutFile.delete();
                }
            } catch (final Exception e) {
                exception = e.toString();
                if (localOutFile != null) {
                    localOutFile.delete();
                }
            } finally {
                // Runs after success as well as failure, so the connection is closed in both
                // cases.
                try {
                    // connection stays null when connecting to the share failed
                    if (connection != null) {
                        connection.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return exception;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            // Only a null result rebinds the whole list; after an error nothing changes, and the
            // next bind of that row starts a new attempt.
            if (aVoid == null) {
                notifyDataSetChanged();
            }

        }
    }

}
