/*
 * Adapter for a side list of products shown inside formaTimologisis, with description, code and
 * price per row. Tapping a row calls searchItem on that activity with the product code. Each row
 * shows the cached image images/<code>/<code>-b1.JPG from app storage if present, and otherwise a
 * placeholder. When ProductsClass.accesstophotos is set, a missing image starts a getImage task
 * that copies it from an SMB share, using the connection settings read once in the constructor. A
 * successful download calls notifyDataSetChanged, so the rebind finds the file and loads it.
 * Started tasks are kept in myimageTasks, so cancelRunningTasks can stop them.
 */
package zalnozo.primemobileerp.pwliseis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import zalnozo.primemobileerp.pwliseis.timologisi.formaTimologisis;

public class pwlisisiderecycleradapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor keeps the caller's list itself, so the caller's changes show after a notify.
     */
    private List<product_list> items = new ArrayList<>();
    private Context ctx;
    private String ipPhotos;
    private String sharefolder;
    private String shareusername;
    private String sharepassword;
    private String sharepath;
    private SharedPreferences sharedPreferences;
    /**
     * Grows by one task per bind with a missing image while photo access is on; cleared only by
     * cancelRunningTasks.
     */
    private List<AsyncTask> myimageTasks = new ArrayList<>();

    public pwlisisiderecycleradapter(Context context, List<product_list> items) {
        this.items = items;
        ctx = context;

        // Share settings come from PRMSHAREDPREFS, and a missing key becomes an empty string.
        sharedPreferences = ctx.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        ipPhotos = sharedPreferences.getString("shareip", "");
        sharefolder = sharedPreferences.getString("sharefolder", "");
        shareusername = sharedPreferences.getString("shareusername", "");
        sharepassword = sharedPreferences.getString("sharepassword", "");
        sharepath = sharedPreferences.getString("sharepath", "");

    }

    /**
     * cancel(true) interrupts each task; doInBackground checks isCancelled only before connecting
     * and before opening the file, so a copy already under way can still run on.
     */
    public void cancelRunningTasks() {
        for (AsyncTask task : myimageTasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
        myimageTasks.clear();
    }


    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView txtperigrafi, txtkodikos, txttimi;
        public ImageView image;
        public View lyt_parent;
        public ImageButton more;

        public OriginalViewHolder(View v) {

            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            txtperigrafi = (TextView) v.findViewById(R.id.txtperigrafi);
            txtkodikos = (TextView) v.findViewById(R.id.txtkodikos);
            txttimi = (TextView) v.findViewById(R.id.txttimi);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.paraggelies_side_list_card, parent, false);
        RecyclerView.ViewHolder holder = null;
        holder = new OriginalViewHolder(v);
        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            final product_list p = items.get(position);
            view.txtperigrafi.setText(p.getApperigrafi());
            view.txtkodikos.setText(p.getApkodikos());
            view.txttimi.setText(GeneralUtils._2decimalsformat(p.getAplianiki()) + "€");

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires ctx to be a formaTimologisis; any other context fails with
                    // ClassCastException on the first tap.
                    formaTimologisis a = (formaTimologisis) ctx;
                    a.searchItem(p.getApkodikos());

                }
            });

            // The per-product folder must exist before getImage writes into it. mkdir creates only
            // this last level, so the images folder must already exist.
            if (!new File(ctx.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(p.getApkodikos())).exists()) {
                new File(ctx.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(p.getApkodikos())).mkdir();
            }
            // The local copy uses an upper-case .JPG suffix; getImage writes that same name, so
            // this existence check finds downloaded files.
            File mindreadimage = new File(ctx.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(p.getApkodikos()) + "/" + GeneralUtils.set_eidos_image(p.getApkodikos()) + "-b1.JPG");
            if (mindreadimage.exists()) {
                Glide
                        .with(view.image)
                        .applyDefaultRequestOptions(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(false))
                        .load(mindreadimage)
                        .into(view.image);

            } else {
                Glide
                        .with(view.image)
                        .applyDefaultRequestOptions(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(false))

                        .load(R.drawable.primemobilenoimg)
                        .into(view.image);
                if (ProductsClass.accesstophotos) {
                    // AsyncTask.execute runs tasks on the default serial executor, so downloads
                    // queue one after another instead of running in parallel.
                    myimageTasks.add(new getImage(view.image).execute(GeneralUtils.set_eidos_image(p.getApkodikos())));
                }
            }
        }
    }

    @Override
    public int getItemCount() {

        return items.size();

    }

    /**
     * Returns null on success, or the exception text on failure; onPostExecute branches on that.
     */
    public class getImage extends AsyncTask<String, Void, String> {

        private ImageView imageView;
        int length;
        File localOutFile;
        Connection connection;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        public getImage(ImageView imageView){

            this.imageView = imageView;
        }

        private String exception;

        // Downloads <code>-b1.jpg from the SMB share into the local images folder
        @Override
        protected String doInBackground(String... codes) {

            try {

                if (isCancelled()) {
                    return null;
                }

                // Connects through the shared client in ProductsClass and authenticates with the
                // stored user and password and an empty domain.
                connection = ProductsClass.mysmbclient.connect(ipPhotos);

                AuthenticationContext authonshareu = new AuthenticationContext(shareusername ,sharepassword.toCharArray(), "");
                Session sessiononshareu = connection.authenticate(authonshareu);

                // Connect to Share
                DiskShare share = (DiskShare) sessiononshareu.connectShare(sharefolder);

                if (isCancelled()) {
                    return null;
                }

                // Remote path is sharepath/code/code-b1.jpg. FILE_OPEN fails when the file is
                // absent, which lands in the catch and counts as a failure.
                com.hierynomus.smbj.share.File remoteFile = share.openFile(sharepath + "/" + codes[0] + "/" + codes[0] + "-b1.jpg",
                        EnumSet.of(AccessMask.GENERIC_READ),
                        null,
                        SMB2ShareAccess.ALL,
                        SMB2CreateDisposition.FILE_OPEN,
                        null);

                // The buffer matches the negotiated maximum read size, so each read call asks for
                // no more than one SMB read allows.
                int bufferSize = share.getTreeConnect()
                        .getSession()
                        .getConnection()
                        .getNegotiatedProtocol()
                        .getMaxReadSize();

                byte[] buffer = new byte[bufferSize];

                localOutFile = new File(ctx.getFilesDir() + "/images/" + codes[0] + "/" + codes[0] + "-b1.JPG");

                // try-with-resources closes the remote file, its stream and the local output, even
                // when a read or write throws.
                try (com.hierynomus.smbj.share.File openedFile = remoteFile;
                     InputStream is = remoteFile.getInputStream();
                     FileOutputStream fs = new FileOutputStream(localOutFile)) {
                    while ((length = is.read(buffer)) > 0) {

                        fs.write(buffer, 0, length);

                    }
                }

            } catch (SocketTimeoutException e) {
                // Both catch branches only record the text; a non-null exception is what marks the
                // download as failed.
                exception = e.toString();
            } catch (Exception ignored) {
                exception = ignored.toString();
            } finally {
                // A failed copy may leave a truncated local file, which the next bind would treat
                // as a valid image, so it is deleted. localOutFile is still null if the failure
                // came before the path was set.
                if (exception != null && localOutFile != null) {
                    localOutFile.delete();
                }

                // The connection is closed here on every path, success or failure.
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Exception ignored) {

                }
            }

            return exception;
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            if (s == null) {
                // Success rebinds every row, not just the one that asked, so each finished
                // download refreshes the whole list.
                notifyDataSetChanged();
                try {
                    if (connection != null) {

                        connection.close();

                    }
                } catch (Exception e) {
                }
            } else {
                if (this.getStatus().equals(AsyncTask.Status.RUNNING)) {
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


}
