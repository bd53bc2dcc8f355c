/*
 * Shows products as side-list cards with description, code and a two-decimal euro price, and
 * tapping a card hands the product code to the hosting order form's searchItem. Each product's
 * image is looked up under the app's files directory in a folder named by
 * GeneralUtils.set_eidos_image. If the image is missing, a placeholder is shown and, when
 * ProductsClass.accesstophotos is set, a getImage task copies it from an SMB share using settings
 * read once from shared preferences. A successful copy triggers notifyDataSetChanged, so the next
 * bind finds the local file. Started tasks are recorded so cancelRunningTasks can stop them
 * together.
 */
package zalnozo.primemobileerp.Paraggelies;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.product_list;

public class siderrecycleradapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Replaced by the constructor's list reference, which is not copied, so changes the caller
     * makes to that list show up in getItemCount and binding.
     */
    private List<product_list> items = new ArrayList<> ();

    private Context ctx;
    private SharedPreferences sharedPreferences;
    private String sharepath;
    private String ipPhotos;
    private String sharefolder;
    private String shareusername;
    private String sharepassword;

    /**
     * Gains one entry each time a bind starts a download and only empties in cancelRunningTasks,
     * so repeated scrolling over image-less rows keeps adding tasks.
     */
    private List<AsyncTask> myimageTasks=new ArrayList<>();



    /**
     * Share settings are read here only, so later preference changes are not seen by this adapter,
     * and missing keys become empty strings.
     */
    public siderrecycleradapter(Context context, List<product_list> items ) {

        this.items = items;

        ctx = context;

        sharedPreferences = ctx.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);

        ipPhotos=sharedPreferences.getString("shareip","");
        sharefolder=sharedPreferences.getString("sharefolder","");
        shareusername=sharedPreferences.getString("shareusername","");
        sharepassword=sharedPreferences.getString("sharepassword","");
        sharepath=sharedPreferences.getString("sharepath","");

    }

    /**
     * Cancelling with interruption makes a running download's finally block see isCancelled() and
     * delete its partial local file.
     */
    public void cancelRunningTasks() {
        for(AsyncTask asyncTask : myimageTasks){

            if(asyncTask != null) {
                asyncTask.cancel(true);
            }
        }
        myimageTasks.clear();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView txtperigrafi;
        public TextView txtkodikos;
        public TextView txttimi;

        public ImageButton more;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.image);
            txtperigrafi = (TextView) v.findViewById(R.id.txtperigrafi);
            txtkodikos = (TextView) v.findViewById(R.id.txtkodikos);
            txttimi= (TextView) v.findViewById(R.id.txttimi);

            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paraggelies_side_list_card, parent, false);
        return new OriginalViewHolder(view);


    }

    /**
     * Fills the text fields, wires the click, then picks the image source from whether the local
     * JPG already exists.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {

            final OriginalViewHolder view = (OriginalViewHolder) holder;

            final product_list p = items.get(position);

            view.txtperigrafi.setText(p.getApperigrafi());
            view.txtkodikos.setText(p.getApkodikos());


            view.txttimi.setText(GeneralUtils._2decimalsformat(p.getAplianiki()) + "€");
            // The context must be a Paralavi_Paraggelies_Prosofores_Form, or the cast throws when
            // the card is tapped; the listener captures this bind's product.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Paralavi_Paraggelies_Prosofores_Form) ctx).searchItem(p.getApkodikos());
                }
            });
            // The per-product folder has to exist before getImage opens a FileOutputStream inside
            // it.
            if(!new File(ctx.getFilesDir() + "/images/"+ GeneralUtils.set_eidos_image(p.getApkodikos())).exists()) {

                    new File(ctx.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(p.getApkodikos())).mkdir();

            }

            // For a product whose set_eidos_image result is X, this is files/images/X/X-b1.JPG,
            // the same path getImage writes to.
            File img = new File(ctx.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(p.getApkodikos()) + "/"+ GeneralUtils.set_eidos_image(p.getApkodikos())+ "-b1.JPG");

            if(img.exists()) {

                Glide.with(view.image).applyDefaultRequestOptions(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)).load(img).into(view.image);
            }
            else
            {
                  // The placeholder stays until a download succeeds and the rebind loads the real
                  // file.
                  Glide.with(view.image).applyDefaultRequestOptions(new RequestOptions()
                      .diskCacheStrategy(DiskCacheStrategy.ALL)
                      .skipMemoryCache(false)).load(R.drawable.primemobilenoimg).into(view.image);

                if(ProductsClass.accesstophotos) {
                  // The task receives only the mapped image name, and it writes into the
                  // ImageView's row indirectly through notifyDataSetChanged, not by setting the
                  // view itself.
                  myimageTasks.add(  new getImage(view.image).execute(GeneralUtils.set_eidos_image(p.getApkodikos())));
                }
            }


        }
    }






    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The input is the mapped image name, used for both the remote folder and the file name, and
     * the result is null on success or the exception text on failure.
     */
    public class getImage extends AsyncTask<String, Void, String>
    {
        Connection connection;
        int length;
        private ImageView imageView;
        File localOutFile;

        private String exception;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        public getImage(ImageView imgview)
        {
            imageView=imgview;

        }

        // Copies the product's image from the SMB share into the local images folder
        @Override
        protected String doInBackground(String... strings) {

            try {

                isCancelled();

                // Kept in a field so both the finally block and onPostExecute can close it.
                connection = ProductsClass.mysmbclient.connect(ipPhotos);
                AuthenticationContext ac = new AuthenticationContext(shareusername, sharepassword.toCharArray(), "");
                Session session = connection.authenticate(ac);

                DiskShare share = (DiskShare) session.connectShare(sharefolder);

                isCancelled();
                com.hierynomus.smbj.share.File smbOutFile = share.openFile(sharepath+"/" + strings[0]  + "/"+ strings[0] + "-b1.jpg", EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
                // The buffer is sized to the largest read the negotiated SMB connection allows.
                int maxReadSize = share.getTreeConnect().getSession().getConnection().getNegotiatedProtocol().getMaxReadSize();
                byte[] bytes = new byte[maxReadSize];

                 localOutFile = new File(ctx.getFilesDir() +"/images/"+strings[0]  + "/"+ strings[0]+ "-b1.JPG");
                // The remote file, its stream and the local stream are all closed when the copy
                // ends, including when it fails.
                try (com.hierynomus.smbj.share.File remoteFile = smbOutFile;
                     InputStream in = remoteFile.getInputStream();
                     FileOutputStream out = new FileOutputStream(localOutFile)) {

                    // Copying stops at end of stream, where read returns -1.
                    while ((length = in.read(bytes)) > 0) {
                        out.write(bytes, 0, length);
                    }
                }

            }
            catch (SocketTimeoutException e)
            {
                exception=e.toString();
            }
            catch (Exception ex) {
                exception = ex.toString();
            } finally {
                // An incomplete local copy is removed so a later bind downloads it again.
                if ((exception != null || isCancelled()) && localOutFile != null) {
                    localOutFile.delete();
                }
                try {
                    if (connection != null)
                        connection.close();
                } catch (Exception ex) {
                }
            }
            // A null return is the only signal onPostExecute uses to decide that the file was
            // written.
            return exception;

        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // On success every row is rebound, not just this one, so each visible row rechecks its
            // local image.
            if(s==null) {
                notifyDataSetChanged();
                try {
                    if (connection != null)
                        connection.close();
                } catch (Exception ex) {
                }
            }else {
                // After a failure, the connection is closed here only while the task still reports
                // RUNNING, and any exception from closing is ignored.
                if (this.getStatus().equals(Status.RUNNING)) {
                    try {
                        if (connection != null)
                            connection.close();
                    } catch (Exception ex) {
                    }
                }

            }

        }
    }
}
