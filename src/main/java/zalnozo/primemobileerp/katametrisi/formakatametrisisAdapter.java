/*
 * Shows a list of katametrisiItem records as cards, each with text fields and a product thumbnail,
 * and offers per-row actions through a long-press menu. getView binds each row; when the thumbnail
 * is not yet cached under the app's files directory, it starts a getImage task that copies it from
 * an SMB share and then refreshes the list. The share settings are read once from
 * SharedPreferences in the constructor, and the running downloads are tracked in myimageTasks so
 * the host can stop them with cancelRunningTasks. Menu actions pass the row position to procedures
 * that set the Apthesi value, set or replace the barcode, or print barcodes. These procedures
 * update the item in place, call notifyDataSetChanged, and then ask the hosting forma_katametrisis
 * screen to reload its list.
 */
package zalnozo.primemobileerp.katametrisi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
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
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.ConnectionsClass;
import zalnozo.primemobileerp.EktypwseisBarcodeDialog;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.GlobalPreferences;
import zalnozo.primemobileerp.ItemInfo;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.ScanBarcodeDialog;
import zalnozo.primemobileerp.WaitDialog;

public class formakatametrisisAdapter extends ArrayAdapter<katametrisiItem> {


    /**
     * The same list handed to ArrayAdapter, so getCount, getItem and items.get(position) all read
     * one list; after editing an entry, notifyDataSetChanged redraws the rows.
     */
    private ArrayList<katametrisiItem> items;
    /**
     * Cast to Activity for the photo dialog and for locking the screen orientation, and to
     * forma_katametrisis to reload the list; the orientation and reload casts sit in try blocks
     * that ignore failures.
     */
    private Context context;

    AlertDialog.Builder mybuilder;
    AlertDialog mydialog;
    View dialogview;
    EditText serialtext;
    /**
     * Replaced by a new instance each time an Apthesi or barcode scan starts; getScanBarcodeDialog
     * hands the latest instance to callers.
     */
    private ScanBarcodeDialog scanBarcodeDialog;
    private HashMap<String, ArrayList<String>> SerialNumberMap = new HashMap<>();
    private SharedPreferences sharedPreferences;
    /**
     * Connection settings for the SMB photo share, read once in the constructor; later preference
     * changes take effect only in a newly built adapter.
     */
    private String ipPhotos;
    private boolean DisplayXondriki,displayPhotos;
    private String sharepassword,shareusername,sharefolder,sharepath;
    private WaitDialog dialog;
    /**
     * One instance is shared by the print flow and the barcode-replace flow.
     */
    private EktypwseisBarcodeDialog ektDialog;

    /**
     * Every missing preference falls back to an empty string or false, so an unset share leaves
     * ipPhotos, sharefolder and the credentials empty.
     */
    public formakatametrisisAdapter(@NonNull Context context, int resource, @NonNull ArrayList<katametrisiItem> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        this.sharedPreferences =context. getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        this.ipPhotos=sharedPreferences.getString("shareip","");
        this.DisplayXondriki=sharedPreferences.getBoolean("DisplayXondriki",false);
        this.displayPhotos=sharedPreferences.getBoolean("DisplayPhotos",false);
        this.sharefolder=sharedPreferences.getString("sharefolder","");
        this.shareusername=sharedPreferences.getString("shareusername","");
        this.sharepassword=sharedPreferences.getString("sharepassword","");
        this.sharepath=sharedPreferences.getString("sharepath","");

        dialog=new WaitDialog(context);
        ektDialog=new EktypwseisBarcodeDialog(this.context);
    }

    /**
     * Builds a full-screen dialog for one product image. The bitmap comes from
     * ProductsClass.getImageBitmapMainthread on the calling thread, and is then handed to Glide
     * only for display.
     */
    public void openPhotoDialog(String picpath,int counter){
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder=new androidx.appcompat.app.AlertDialog.Builder((Activity)context);
        LayoutInflater inflater=((Activity) context).getLayoutInflater();
        final View layout=inflater.inflate(R.layout.dialog_image_fullscreen,null);
        ImageView imageview=(ImageView) layout.findViewById(R.id.imageview);
        dialogBuilder.setView(layout);
        // The second argument appends counter+1 to "o", so the counter 0 passed from the row image
        // click gives "o1".
        Bitmap bm=ProductsClass.getImageBitmapMainthread(picpath.trim(),"o"+String.valueOf(counter+1));
        Glide.with(imageview).load(bm).into(imageview);
        androidx.appcompat.app.AlertDialog alertdialog = dialogBuilder.create();
        alertdialog.show();
        // A tap anywhere on the root layout dismisses the dialog, because the dialog has no
        // buttons.
        RelativeLayout rel=(RelativeLayout) layout.findViewById(R.id.relativelayout);
        rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });

    }



    /**
     * Gets one entry for each row bind that starts a download; entries are removed only by
     * cancelRunningTasks.
     */
    private List<AsyncTask> myimageTasks=new ArrayList<AsyncTask>();

    /**
     * Only tasks in the RUNNING state get cancel(true), which also interrupts their thread. Tasks
     * that are still PENDING or already FINISHED are not cancelled, but every entry is dropped
     * from the list anyway.
     */
    public void cancelRunningTasks() {
        // Cancel all running tasks
        for (AsyncTask task:myimageTasks
                ) {
            if (task != null &&task.getStatus().equals(AsyncTask.Status.RUNNING)) {
                task.cancel(true);
            }
        }

        // Clear the list
        myimageTasks.clear();
    }



    public ScanBarcodeDialog getScanBarcodeDialog() {
        return scanBarcodeDialog;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    /**
     * Trims the value and selects all of it, so the next typed or scanned input replaces it.
     * Nothing happens while serialtext is null.
     */
    public void setSerial(String serial){
        if(serialtext !=null){
            serialtext.setText(serial.trim());
            serialtext.selectAll();
            serialtext.requestFocus();
        }

    }

    /**
     * Uses the view-holder pattern: a row layout is inflated and its child views are looked up
     * only when no recycled view is passed in; otherwise the holder stored in the tag is reused.
     */
    @Override
    public @NonNull
    View getView(int position, View view, @NonNull ViewGroup parent) {

        ViewHolder mViewHolder=null;
        final katametrisiItem item = getItem(position);

        if (view == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.iteminlistkatagrafi, null,true);


            mViewHolder =new ViewHolder();
            mViewHolder.item_name=(TextView) view.findViewById(R.id.txtkinonomasia);
            mViewHolder.item_code=(TextView) view.findViewById(R.id.txtkineidos);
            mViewHolder.item_barcode=(TextView) view.findViewById(R.id.txtbarcode);
            mViewHolder.item_image=(ImageView) view.findViewById(R.id.item_image);
            mViewHolder.item_thesi=(TextView) view.findViewById(R.id.txtapthesi);
            mViewHolder.item_posotita=(TextView) view.findViewById(R.id.txtposotita);
            mViewHolder.item_partnumber=(TextView) view.findViewById(R.id.txtpartnumber);
            mViewHolder.item_lianiki=(TextView) view.findViewById(R.id.txttlianiki);
            mViewHolder.item_xristis=(TextView)view.findViewById(R.id.txtxristis);
            mViewHolder.item_imerominia=(TextView)view.findViewById(R.id.txtimerominia);
            mViewHolder.item_agora=(TextView)view.findViewById(R.id.txtagora);
            mViewHolder.card=(CardView)view.findViewById(R.id.cardview);


            // Storing the holder in the tag lets a recycled view skip the findViewById lookups in
            // later binds.
            view.setTag(mViewHolder);


        }  else   {

            mViewHolder = (ViewHolder) view.getTag();


        }



        mViewHolder.item_name.setText(String.valueOf(item.getPerigrafi()));
        mViewHolder.item_code.setText(String.valueOf(item.getKwdikos_eidous()));
        mViewHolder.item_name.setMaxLines(2);
        mViewHolder.item_name.setEllipsize(TextUtils.TruncateAt.END);
        // A null barcode is shown as an empty string, because String.valueOf on a null object
        // would print the text "null".
        if(item.getBarcode()==null)
        {
            mViewHolder.item_barcode.setText("");
        }
        else {
            mViewHolder.item_barcode.setText(String.valueOf(item.getBarcode()));
        }

        if(item.getApthesi()==null){
            mViewHolder.item_thesi.setText("");
        }else {

            mViewHolder.item_thesi.setText(String.valueOf(item.getApthesi()));
        }



        // The Aptagora value is shown only when GlobalFunctions.Usergroup is 1 or lower, with two
        // decimals.
        if(GlobalFunctions.Usergroup<=1){
            mViewHolder.item_agora.setVisibility(View.VISIBLE);
            mViewHolder.item_agora.setText(String.valueOf(GeneralUtils._2decimalsformat(item.getAptagora())));
        }

        // Toinsert is the quantity shown for the row, formatted with two decimals like the price
        // fields.
        mViewHolder.item_posotita.setText(String.valueOf(GeneralUtils._2decimalsformat(item.getToinsert())));



        if(item.getPartnumber()==null){
            mViewHolder.item_partnumber.setText("");
        }else {
            mViewHolder.item_partnumber.setText(item.getPartnumber());
        }
        mViewHolder.item_lianiki.setText(String.valueOf(GeneralUtils._2decimalsformat(item.getAplianiki())));

        if(item.getImerominia()==null){
            mViewHolder.item_imerominia.setText("");
        }else {
            mViewHolder.item_imerominia.setVisibility(View.VISIBLE);
            mViewHolder.item_imerominia.setText(GeneralUtils._greekDateFormatter(item.getImerominia()));
        }

        mViewHolder.item_xristis.setVisibility(View.VISIBLE);
        mViewHolder.item_xristis.setText(item.getXristis());



        // Makes sure a folder named by set_eidos_image of the item code exists under files/images.
        // mkdir creates only the last path level, and its result is not checked.
        if(!new File(context.getFilesDir()+"/images/"+GeneralUtils.set_eidos_image(items.get(position).getKwdikos_eidous())).exists()){
            new File(context.getFilesDir()+"/images/"+GeneralUtils.set_eidos_image(items.get(position).getKwdikos_eidous())).mkdir();
        }

        // For a key K returned by set_eidos_image, this is files/images/K/K-b1.JPG; getImage
        // writes its download to exactly this path.
        final File targetfile=new File(context.getFilesDir()+"/images/"+GeneralUtils.set_eidos_image(items.get(position).getKwdikos_eidous())+"/"+ GeneralUtils.set_eidos_image(items.get(position).getKwdikos_eidous())+"-b"+String.valueOf(1)+".JPG");

        // If no cached file exists, a placeholder is shown and, when ProductsClass.accesstophotos
        // is set, a download starts; once that download succeeds it refreshes the list, and the
        // next bind finds the file here.
        if(targetfile.exists()){
            Glide.with(context).load(targetfile).into(mViewHolder.item_image);
        }else {
            Glide.with(context).load(R.drawable.primemobilenoimg).into(mViewHolder.item_image);
            if(ProductsClass.accesstophotos)
                myimageTasks.add(new getImage().execute(new String[]{GeneralUtils.set_eidos_image(items.get(position).getKwdikos_eidous())}));
        }


        // The click opens the full-screen photo only if the cached thumbnail exists at click time;
        // otherwise it does nothing.
        mViewHolder.item_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(targetfile.exists()){

                    openPhotoDialog(GeneralUtils.set_eidos_image(item.getKwdikos_eidous()), 0);
                }
            }
        });
        // The long-press handler returns true to consume the event. The apografi entry is hidden
        // right after the popup is shown, because this list does not offer it.
        mViewHolder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final PopupMenu mypopup=new PopupMenu(context,v);
                mypopup.getMenuInflater().inflate(R.menu.menu_katametrisi,mypopup.getMenu());
                mypopup.show();
                mypopup.getMenu().findItem(R.id.item_apografi).setVisible(false);

                mypopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The MenuItem parameter shadows the row's item, so every branch works
                        // through position instead. Setting Apthesi and setting a barcode both
                        // need TestCurrentConnection to pass; when bOk is "1" they also need
                        // hasConnectionToB, and barcode setting also refuses while BLinkActivated
                        // is set. Printing skips the connection test.
                        switch (item.getItemId()){
                            case R.id.item_sethtesi:
                                if(ConnectionsClass.TestCurrentConnection()){
                                    if(GlobalFunctions.bOk.equals("1")){
                                        if(GlobalFunctions.hasConnectionToB) {
                                            set_thesi_procedure(position);
                                        }else {
                                            Toast.makeText(context, "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                        }
                                    }else {
                                        set_thesi_procedure(position);
                                    }
                                }else {
                                    Toast.makeText(context, "Παρακαλώ ελέγξτε την σύνδεση σας με τη βάση",Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.item_setbarcode:
                                if(ConnectionsClass.TestCurrentConnection()){
                                    if(GlobalFunctions.bOk.equals("1")){
                                        if(!GlobalFunctions.BLinkActivated){
                                            if(GlobalFunctions.hasConnectionToB) {
                                                setBarcodeProcedure(position);
                                            }else {
                                                Toast.makeText(context, "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                            }
                                        }else {
                                            Toast.makeText(getContext(), "Δεν μπορείτε να καταχωρήσετε σε αυτή την εταιρεία.",Toast.LENGTH_LONG).show();}
                                    }else {
                                        setBarcodeProcedure(position);
                                    }
                                }else {
                                    Toast.makeText(context, "Παρακαλώ ελέγξτε την σύνδεση σας με τη βάση",Toast.LENGTH_SHORT).show();
                                }

                                break;
                            // Opens ItemInfo with the item's description and code as extras.
                            case R.id.item_kartela_eidous:


                                Intent newintent=new Intent(getContext(), ItemInfo.class);
                                getContext().startActivity(newintent.putExtra("OnomaEidous",items.get(position).getPerigrafi()).putExtra("Kwdikos_eidous",items.get(position).getKwdikos_eidous()));


                                break;
                            case R.id.item_printbarcode:
                                if(GlobalFunctions.bOk.equals("1")){
                                    if(GlobalFunctions.hasConnectionToB){

                                        print_barcode_procedure(position);
                                    }else {
                                        Toast.makeText(context, "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                    }
                                }else {
                                    print_barcode_procedure(position);
                                }
                                break;
                            // Deletion is always refused here with a toast.
                            case R.id.item_diagrafi:
                                Toast.makeText(context, "Η ενέργεια της διαγραφής δεν επιτρέπεται στην καταμέτρηση.", Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }

                        return true;
                    }


                });

                return true;
            }

        });


        return view;

    }


    /**
     * If the item has no Apthesi (null or blank), the scan dialog opens at once. Otherwise a
     * confirmation comes first, and the dialog then opens with setisThesi(true). In both paths the
     * screen orientation is locked beforehand and is not restored in this adapter.
     */
    private void set_thesi_procedure(final int position){

        if(items.get(position).getApthesi()==null || items.get(position).getApthesi().trim().isEmpty())    {
                //No position yet

                try{
                    ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }catch (Exception e){}

                scanBarcodeDialog = new ScanBarcodeDialog(context);
                scanBarcodeDialog.setKwdikoseidous(items.get(position).getKwdikos_eidous());
                scanBarcodeDialog.openbarcodeNumberDialog(12);
                scanBarcodeDialog.changeTitle("Επιλέξτε η σκανάρετε θέση για το είδος");
                scanBarcodeDialog.modifyHint("θέση");
                scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        String newthesi=(String) output;

                        // The local item is updated before the server call so the row shows the
                        // new value immediately.
                        items.get(position).setApthesi(newthesi);
                        notifyDataSetChanged();
                        // The update task and the following reload are both started with execute,
                        // which on API 11 and later runs AsyncTasks one at a time in submission
                        // order, so the update finishes before the reload begins. A context that
                        // is not forma_katametrisis makes the cast throw, and the reload is then
                        // skipped silently.
                        new ProductsClass.UpdateEIDOSTHESI().execute(new String[]{newthesi, items.get(position).getKwdikos_eidous().trim()});

                        try{
                            ((forma_katametrisis)context).new getKatametrisiList().execute(new String[]{});
                        }catch (Exception e) {}

                    }
                });



            }else {

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setTitle("ΠΡΟΣΟΧΗ");
                builder.setMessage("Το συγκεκριμένο είδος  έχει ήδη θέση, Θέλετε να συνεχίσετε;");
                builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try{
                            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                        }catch (Exception e){}

                        scanBarcodeDialog = new ScanBarcodeDialog(context);
                        scanBarcodeDialog.setisThesi(true);
                        scanBarcodeDialog.setKwdikoseidous(items.get(position).getKwdikos_eidous());
                        scanBarcodeDialog.openbarcodeNumberDialog(12);
                        scanBarcodeDialog.changeTitle("Επιλέξτε η σκανάρετε θέση για το είδος");
                        scanBarcodeDialog.modifyHint("θέση");
                        scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                String newthesi=(String) output;
                                items.get(position).setApthesi(newthesi);
                                notifyDataSetChanged();
                                new ProductsClass.UpdateEIDOSTHESI().execute(new String[]{newthesi, items.get(position).getKwdikos_eidous().trim()});

                                try{
                                    ((forma_katametrisis)context).new getKatametrisiList().execute(new String[]{});
                                }catch (Exception e) {}

                            }
                        });


                    }
                });

                // Choosing No only closes the dialog; the orientation lock is applied only on the
                // Yes path.
                builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                androidx.appcompat.app.AlertDialog dialog = builder.create();

                dialog.show();
            }
    }

    /**
     * The orientation is locked for both branches. An item without a barcode (null or blank) first
     * gets a confirmation to create one; an item with a barcode goes straight to the dialog that
     * asks how many labels to print.
     */
    private void print_barcode_procedure(final int position){


        try{
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }catch (Exception e){}
        String barcode = items.get(position).getBarcode();
        if (barcode == null || barcode.trim().isEmpty()) {
            //No barcode

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setTitle("ΠΡΟΣΟΧΗ");
            builder.setMessage("Το συγκεκριμένο είδος δεν έχει barcode, Θέλετε να γίνει δημιουργία;");
            builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Passes the trimmed item code to the shared printing dialog, which handles
                    // creating the missing barcode.
                    ektDialog.DisplayHasbarcodeOnitDialog(items.get(position).getKwdikos_eidous().trim(),13,true);

                }
            });
            builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            androidx.appcompat.app.AlertDialog dialog = builder.create();

            dialog.show();



        } else {
            //Have barcode, print it out.
            ektDialog.DisplayhowmanybarcodesDialog(items.get(position).getKwdikos_eidous().trim(), true);
        }

    }

    /**
     * For an item without a barcode, the scanned value is checked and assigned. For an item that
     * already has one, a confirmation leads to the shared printing dialog's replace flow, with a
     * reload callback attached.
     */
    private void setBarcodeProcedure(final int position){
        if(items.get(position).getBarcode()==null || items.get(position).getBarcode().trim().isEmpty())    {
                //No barcode

                try{
                    ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }catch (Exception e){}

                scanBarcodeDialog = new ScanBarcodeDialog(context);
                scanBarcodeDialog.openbarcodeNumberDialog(12);
                scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {

                        final String barcode = (String) output;


                        // Values longer than 15 characters are rejected with a toast: a
                        // 16-character scan stops here, while a 13-character one goes on to the
                        // existence check.
                        if(barcode.length()>15){
                            Toast.makeText(context, "Το barcode που σκανάρατε δεν είναι έγκυρο", Toast.LENGTH_SHORT).show();
                        }else {

                            // Shows the accepted value in the scan dialog's field while the
                            // existence check runs.
                            scanBarcodeDialog.modifyEdittext(barcode);

                            new ProductsClass.checkBarcodeExists(new AsyncResponse() {
                                @Override
                                public void processFinish(Object output) {

                                    //Check if barcode exists
                                    String temp = (String) output;
                                    // An empty result means no item owns the barcode yet; a
                                    // non-empty result is the owning item's code, which is shown
                                    // in the toast.
                                    if (temp.isEmpty()) {
                                        //Barcode is free, assign it to the item.

                                        items.get(position).setBarcode(barcode);
                                        notifyDataSetChanged();
                                        // Reads the barcode back from the item that was just
                                        // updated, so the server receives the same value the row
                                        // now shows.
                                        new ProductsClass.UpdateEIDOSBARCODE().execute(new String[]{items.get(position).getBarcode(),items.get(position).getKwdikos_eidous()});
                                        //Display how many and print
                                        if(GlobalPreferences.printername!=null){
                                            ektDialog.DisplayhowmanybarcodesDialog(items.get(position).getKwdikos_eidous().trim(),true);
                                        }

                                    }
                                    else {
                                        Toast.makeText(context, "Το συγκεκρικμένο barcode είναι ήδη καταχωρημένο στον κωδικό " + temp, Toast.LENGTH_LONG).show();

                                    }
                                }
                            }).execute(new String[]{barcode});

                            // The reload is queued right after the existence check is started, not
                            // from its callback.
                            try{
                                ((forma_katametrisis)context).new getKatametrisiList().execute(new String[]{});
                            }catch (Exception e) {}

                        }


                    }
                });


                // Ends the no-barcode path, so the replacement confirmation below runs only for
                // items that already have a barcode.
                return;
        }

        try{
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }catch (Exception e){}


        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle("ΠΡΟΣΟΧΗ");
        builder.setMessage("Το συγκεκριμένο είδος  έχει ήδη barcode, Θέλετε να γίνει αντικατάσταση;");
        builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Sets the reload callback on the shared ektDialog before opening it, so the list
                // refreshes once the replace dialog reports back.
                ektDialog.setResponseInterface(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        try{
                            ((forma_katametrisis)context).new getKatametrisiList().execute(new String[]{});
                        }catch (Exception e) {}

                    }
                });
                ektDialog.DisplayHasbarcodeOnitDialog(items.get(position).getKwdikos_eidous().trim(),13,true);

            }
        });

        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        androidx.appcompat.app.AlertDialog dialog = builder.create();

        dialog.show();



    }

    /**
     * Copies one thumbnail from the SMB share to the local cache. The file read is
     * sharepath/K/K-b1.jpg, and it is written to files/images/K/K-b1.JPG. doInBackground returns
     * null on success and an exception string on failure, and onPostExecute uses that result to
     * decide whether to refresh.
     */
    public class getImage extends AsyncTask<String,Void,String>
    {

        private String path;
        private String exception;
        Connection connection=null;

        File localOutFile;
        int length;



        Bitmap bitmap;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... args)
        {
            com.hierynomus.smbj.share.File f = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try
            {
                isCancelled();
                // Connects through the shared ProductsClass.mysmbclient to the configured share
                // address, then authenticates with the stored user name and password and an empty
                // domain.
                connection = ProductsClass.mysmbclient.connect(ipPhotos);
                AuthenticationContext ac = new AuthenticationContext(shareusername, sharepassword.toCharArray(), "");

                Session session = connection.authenticate(ac);
                DiskShare share = (DiskShare)session.connectShare(sharefolder);
                isCancelled();
                // The remote file is opened read-only with FILE_OPEN, so a missing file throws
                // here instead of being created, and the exception text becomes the result.
                f = share.openFile(sharepath+"/"+args[0]+"/"+args[0]+"-b"+String.valueOf(1)+".jpg", EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN,null);
                // The buffer size matches the negotiated maximum SMB read size, so each read can
                // return up to one full server read.
                byte[] buf = new byte[share.getTreeConnect().getSession().getConnection().getNegotiatedProtocol().getMaxReadSize()];
                // localOutFile is assigned only after the remote file opened, so a failed connect
                // or open leaves it null and no local file is created or deleted.
                localOutFile = new File(context.getFilesDir()+"/images/"+args[0]+"/"+args[0]+"-b"+String.valueOf(1)+".JPG");
                is = f.getInputStream();
                fos = new FileOutputStream(localOutFile);

                // Copies until read returns -1 at end of stream; a zero-length read would also
                // stop the loop.
                while ((length = is.read(buf)) > 0) {
                    fos.write(buf, 0, length);
                }


            }
            catch (SocketTimeoutException e)
            {
                exception = e.toString();
            }catch (Exception e){
                exception=e.toString();
            }finally{
                // The output stream is closed first, so a failed close is recorded in exception
                // and the partial file is deleted below.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    exception = e.toString();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (f != null) {
                        f.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An incomplete copy is removed so the row fetches the thumbnail again later.
                if ((exception != null || isCancelled()) && localOutFile != null) {
                    localOutFile.delete();
                }
                // The SMB connection is closed last, after the remote file handle and the local
                // copy have been dealt with.
                try {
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
        protected void onPostExecute(String result)
        {
            // A cancelled task gets onCancelled instead of this method, so a cancelled download
            // never refreshes the list. A refresh rebinds every visible row; rows that now find
            // their cached file load it, and rows still missing one may start another download.
            super.onPostExecute(result);
            //Refresh only if the image was downloaded.
            if(result==null){
                notifyDataSetChanged();
            }

        }
    }


    /**
     * Holds the child views found once per inflated row, so getView can rebind a recycled row
     * without looking them up again.
     */
    static class ViewHolder{
        TextView item_name,item_code,item_barcode,item_thesi,item_apothema,item_posotita,item_partnumber,item_lianiki,item_xristis,item_imerominia,item_agora;

        ImageView item_image;
        CardView card;
    }
}
