/*
 * Binds each Paralavi_item of a list shared with the caller to a row showing quantity, price,
 * stock and a discounted line total, and pushes the quantity and value totals to the host
 * ParalaviEidwnForm after every change. Quantities change through the row's plus and minus icons,
 * typed entry in the quantity box, rescans matched by search_barcode_inlist or search_code_inlist,
 * and a serial-number dialog for items whose getSerialnumber() is above zero. Row images are read
 * from the app's files directory, and missing ones are fetched over SMB by getImage tasks kept in
 * myimageTasks so cancelRunningTasks can stop them. A long-press menu opens item info, removes the
 * row, or starts barcode printing, barcode assignment or thesi assignment, each behind checks on
 * GlobalFunctions and ConnectionsClass flags. The context given to the constructor must be a
 * ParalaviEidwnForm, because the constructor and most handlers cast it to that type.
 */
package zalnozo.primemobileerp.EksipniLista;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.share.DiskShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.ConnectionsClass;
import zalnozo.primemobileerp.EktypwseisBarcodeDialog;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.ItemInfo;
import zalnozo.primemobileerp.Paralavi_item;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.ScanBarcodeDialog;
import zalnozo.primemobileerp.WaitDialog;
import zalnozo.primemobileerp.camera_overlay_activity;

public class SingleItemParalaviEidwnAdapter extends ArrayAdapter<Paralavi_item> {


    /**
     * The same list instance is handed to ArrayAdapter, so direct edits here such as items.remove
     * are what getCount, getItem and the row positions see.
     */
    private ArrayList<Paralavi_item> items;
    private Context context;
    /**
     * One getImage task is added for every getView call whose row image is missing locally, so the
     * list grows while scrolling until cancelRunningTasks empties it.
     */
    private List<AsyncTask> myimageTasks = new ArrayList<>();
    private HashMap<String, ArrayList<String>> SerialNumberMap = new HashMap<>();
    private boolean DisplayXondriki ;
    private boolean displayPhotos ;
    /**
     * Read once in the constructor; later changes to these preferences are not picked up until a
     * new adapter is built.
     */
    private SharedPreferences sharedPreferences ;
    private WaitDialog dialog;
    /**
     * SMB host, share, credentials and folder read from preferences in the constructor and used
     * only by getImage; each falls back to an empty string when the key is absent.
     */
    private String shareusername,ipPhotos,ConnectionString,sharepassword,sharepath,sharefolder;
    /**
     * Edit box of the serial dialog opened most recently; it stays null until
     * openSerialNumberDialog first runs, which is why setSerial checks for null.
     */
    EditText serialtext;
    /**
     * Builder, dialog and inflated view of the current serial dialog; every call to
     * openSerialNumberDialog replaces all three.
     */
    AlertDialog.Builder mybuilder;
    AlertDialog mydialog;
    View dialogview;
    private int pelatisid = 0 ;
    /**
     * The host's search box; focus moves between it and a row's quantity box so scanner input goes
     * back to searching once an edit is done.
     */
    private EditText et_search_mainform;
    private boolean ektoseisEditableState = true ;
    /**
     * A single instance serves both the print and set-barcode paths, so setPosition and
     * setResponseInterface calls from one path stay on it for the next.
     */
    private EktypwseisBarcodeDialog ektDialog ;
    /**
     * Recreated each time thesi or barcode assignment starts; getScanBarcodeDialog returns the
     * latest one, or null before either has run.
     */
    private ScanBarcodeDialog scanBarcodeDialog ;
    private boolean pelatisMode = false;

    /**
     * Reads the connection and photo-share settings from the PRMSHAREDPREFS preferences, builds
     * the two dialog helpers and looks up the host's search box.
     */
    public SingleItemParalaviEidwnAdapter(Context context, int textViewResourceId, ArrayList<Paralavi_item> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context=context;
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        // The connection string is kept Base64-encoded under enConnectionString and is decoded
        // here with Base64.DEFAULT.
        ConnectionString = new String(Base64.decode(sharedPreferences.getString("enConnectionString", ""), Base64.DEFAULT));
        ipPhotos = sharedPreferences.getString("shareip", "") ;
        DisplayXondriki = sharedPreferences.getBoolean("DisplayXondriki", false);
        displayPhotos = sharedPreferences.getBoolean("DisplayPhotos", false);
        sharefolder = sharedPreferences.getString("sharefolder","") ;
        shareusername = sharedPreferences.getString("shareusername", "");
        sharepassword = sharedPreferences.getString("sharepassword", "");
        sharepath   = sharedPreferences.getString("sharepath", "");
            dialog = new WaitDialog(context);
        ektDialog = new EktypwseisBarcodeDialog(context);

        // The cast throws ClassCastException unless the context is a ParalaviEidwnForm, and
        // findViewById only finds et_search after the host has set its content view.
        et_search_mainform =  (EditText)((ParalaviEidwnForm)context).findViewById(R.id.et_search);

    }

    public void setPelatisMode(boolean mode){
        pelatisMode = mode ;
    }

    /**
     return adapter's items
     * @return items list
     */
    public List<Paralavi_item> getItems(){
        return items;
    }

    /**
     * Cancel all running tasks
     */
    public void cancelRunningTasks(){
        // Only tasks whose status is RUNNING are cancelled; PENDING and FINISHED ones are left as
        // they are, and clearing the list afterwards forgets all of them alike.
        for(AsyncTask task: myimageTasks){
            if(task!=null){
                if(task.getStatus().equals(AsyncTask.Status.RUNNING)){
                    // cancel(true) asks AsyncTask to interrupt the worker thread, and a cancelled
                    // task gets onCancelled instead of onPostExecute, so it never sets a row
                    // image.
                    task.cancel(true);
                }
            }

        }
        myimageTasks.clear();
    }

    public ScanBarcodeDialog getScanBarcodeDialog(){
        return scanBarcodeDialog ;
    }

    /**
     * Search for barcode in item list and increase its quantity
     *
     * @param searchstring barcode
     * @param manual true if the click is manual on row or else
     * @return true if the item was found in the list
     * */
    public boolean search_barcode_inlist(String searchstring ,final boolean manual) {
        // Linear scan in list order; the first matching row wins and the method returns straight
        // away.
        for(int i=0;i<items.size();i++) {
            // A match is either the exact barcode or the barcode with one leading zero added to
            // the search string, so a scan of 123 also matches a stored barcode 0123; a null
            // stored barcode never matches.
            if (searchstring.equals(items.get(i).getBarcode()) || ("0"+searchstring).equals(items.get(i).getBarcode()) ) {
                // The empty check comes after the match, so an empty search string that equals an
                // empty stored barcode is skipped and the scan goes on, ending in false.
                if(!searchstring.isEmpty()) {
                    // When manual is false a Yes/No confirmation is shown first; when manual is
                    // true the row is handled at once without asking.
                    if (!manual) {
                        // The index is copied into a final local so the anonymous listener can use
                        // it after the loop has moved on.
                        final int currentItem = i;
                        androidx.appcompat.app.AlertDialog.Builder itemsuccess = new androidx.appcompat.app.AlertDialog.Builder(context);
                        itemsuccess.setTitle("Προσοχή");
                        itemsuccess.setMessage("Το είδος αυτό υπάρχει ήδη,θέλετε να συνεχίσετε;");
                        itemsuccess.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For a serial-tracked item the quantity is raised only by the
                                // serial dialog's insert button, one unit per accepted serial.
                                if (items.get(currentItem).getSerialnumber() > 0) {
                                    openSerialNumberDialog(currentItem);
                                } else {
                                    if (!manual)
                                        items.get(currentItem).setToinsert(items.get(currentItem).getToinsert() + 1);
                                    // The list is refreshed before the host scrolls to the row and
                                    // recomputes its totals from get_sunolikatemaxia and getAxia.
                                    notifyDataSetChanged();
                                    ((ParalaviEidwnForm) context).scrollListTo(currentItem);
                                    ((ParalaviEidwnForm) context).update_temaxia(get_sunolikatemaxia());
                                    ((ParalaviEidwnForm) context).update_sunolikiaxia(getAxia());
                                }
                            }
                        });
                        // No leaves the row unchanged; the method has already returned true by the
                        // time either button is pressed.
                        itemsuccess.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        itemsuccess.show();
                    }else{
                        // In this branch manual is true, so the !manual test below fails and the
                        // quantity is left as is; the row is only refreshed, scrolled to and the
                        // totals sent again.
                        if(items.get(i).getSerialnumber() > 0) {
                            openSerialNumberDialog(i);
                        }else {
                            if (!manual)
                                items.get(i).setToinsert( items.get(i).getToinsert() + 1);
                            notifyDataSetChanged();
                            ((ParalaviEidwnForm) context).scrollListTo(i);
                            ((ParalaviEidwnForm) context).update_temaxia(get_sunolikatemaxia());
                            ((ParalaviEidwnForm) context).update_sunolikiaxia(getAxia());
                        }
                    }

                    // True is returned as soon as a row matches, before the user has answered the
                    // dialog, because the dialog does not block.
                    return true;
                }
            }
        }
        // False when no row matches or the only matches had an empty search string.
        return false;
    }

    /**
     * Search for code in item list and increase its quantity
     *
     * @param searchstring code
     * @param manual true if the click is manual on row or else
     * @return true if the item was found in the list
     * */
    public boolean search_code_inlist(String searchstring, final boolean manual) {
        // Same flow as search_barcode_inlist, but the match is on getKwdikos_eidous only and has
        // no leading-zero variant.
        for(int i=0;i<items.size();i++) {
            // A null search string throws here, since equals is called on it; a null item code
            // just does not match.
            if (searchstring.equals(items.get(i).getKwdikos_eidous())) {
                if(!searchstring.isEmpty()) {
                    if (!manual) {
                        final int currentItem = i;
                        androidx.appcompat.app.AlertDialog.Builder itemsuccess = new androidx.appcompat.app.AlertDialog.Builder(context);
                        itemsuccess.setTitle("Προσοχή");
                        itemsuccess.setMessage("Το είδος αυτό υπάρχει ήδη,θέλετε να συνεχίσετε;");
                        itemsuccess.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (items.get(currentItem).getSerialnumber() > 0) {
                                    openSerialNumberDialog(currentItem);
                                } else {
                                    if (!manual)
                                        items.get(currentItem).setToinsert(items.get(currentItem).getToinsert() + 1);
                                    notifyDataSetChanged();
                                    ((ParalaviEidwnForm) context).scrollListTo(currentItem);
                                    ((ParalaviEidwnForm) context).update_temaxia(get_sunolikatemaxia());
                                    ((ParalaviEidwnForm) context).update_sunolikiaxia(getAxia());
                                }
                            }
                        });
                        itemsuccess.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        itemsuccess.show();
                    }else{
                        // As in the barcode search, manual is true here, so the quantity is not
                        // raised below; only the refresh, scroll and totals happen.
                        if(items.get(i).getSerialnumber() > 0) {
                            openSerialNumberDialog(i);
                        }else {
                            if (!manual)
                                items.get(i).setToinsert(items.get(i).getToinsert() + 1);
                            notifyDataSetChanged();
                            ((ParalaviEidwnForm) context).scrollListTo(i);
                            ((ParalaviEidwnForm) context).update_temaxia(get_sunolikatemaxia());
                            ((ParalaviEidwnForm) context).update_sunolikiaxia(getAxia());
                        }

                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // Counts the shared list directly, so rows removed with items.remove disappear from the
        // next layout pass.
        return items.size();
    }

    @Override
    public void add(Paralavi_item object) {
        // ArrayAdapter.add appends to the shared list and notifies; the totals are then sent and
        // the host scrolls to the new last row, so with 4 rows before the add it scrolls to index
        // 4.
        super.add(object);
        ((ParalaviEidwnForm)context).update_temaxia(get_sunolikatemaxia());
        ((ParalaviEidwnForm)context).update_sunolikiaxia(getAxia());
        ((ParalaviEidwnForm)context).scrollListTo(getCount() - 1);
    }

    /**
     * Set serialnumber returned by scan activity to the editbox
     * @param message the serialnumber returned
     */
    public void setSerial(String message){
        // Nothing happens until a serial dialog has been opened; trim strips scanner padding, and
        // selectAll lets the next scan overwrite the text.
        if(serialtext!=null) {
            serialtext.setText(message.trim());
            serialtext.selectAll();
            serialtext.requestFocus();}
    }

    /**
     * Open photo in fullscreen dialog
     * @param path the image folder name of the item
     * @param imgnum zero based index of the photo
     */
    public void openPhotoDialog(String path,int imgnum){

        // The context is cast to Activity for both the builder and the layout inflater.
        androidx.appcompat.app.AlertDialog.Builder mybuilder = new androidx.appcompat.app.AlertDialog.Builder((Activity)context);
        View v = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_image_fullscreen, null);
        ImageView imageview =(ImageView) v.findViewById(R.id.imageview);
        mybuilder.setView(v);
        // The image name is "o" followed by imgnum plus one, so imgnum 0 loads "o1"; the bitmap is
        // fetched on the calling thread before the dialog is shown.
        Bitmap bitmap =  ProductsClass.getImageBitmapMainthread(path.trim(),"o" + (imgnum + 1));
        Glide.with(imageview)
                .load(bitmap)
                .into(imageview);
        final androidx.appcompat.app.AlertDialog mydialog = mybuilder.create();
        mydialog.show();
        RelativeLayout relmain = (RelativeLayout)v.findViewById(R.id.relativelayout);
        // A tap anywhere on the full-screen layout dismisses the dialog.
        relmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mydialog.dismiss();}});

    }

    /**
     * set whether the discount fields are editable
     * @param state
     */
    public void setEktoseisEditableState(boolean state){
        ektoseisEditableState = state ;
    }


    /**
     * Hide keyboard
     */
    public void hidekeyboard() {
        // Uses the focused view's window token; when nothing has focus the keyboard is left as it
        // is.
        View viewtohide = ((Activity)context).getCurrentFocus();
        if (viewtohide != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewtohide.getWindowToken(), 0);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // getItem and items.get read the same list, so item and items.get(position) are the same
        // object throughout this call.
        final Paralavi_item item = getItem(position);
        final ViewHolder holder;

            // Views are looked up only when a row is first inflated; a recycled row reuses its
            // ViewHolder, so every text and listener below is set again on each bind to replace
            // the previous row's.
            if (convertView == null) {

                // With a null root the attachToRoot argument is ignored and the row is returned
                // unattached.
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.paralavi_eidwn_list_item, null, true);
                holder = new ViewHolder();
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.item_code = (TextView) convertView.findViewById(R.id.item_title2);
                holder.item_sum  = (EditText) convertView.findViewById(R.id.item_sum);
                holder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
                holder.imageviewplus =(ImageView) convertView.findViewById(R.id.imageviewplus);
                holder.imageviewminus = (ImageView) convertView.findViewById(R.id.imageviewminus);
                holder.serialbuttons = (Button)convertView.findViewById(R.id.buttonserial);
                holder.item_barcode = (TextView) convertView.findViewById(R.id.item_barcode);
                holder.card=(CardView)convertView.findViewById(R.id.cardview);
                holder.item_thesi = (TextView) convertView.findViewById(R.id.item_thesi);
                holder.item_apothema = (TextView) convertView.findViewById(R.id.item_apothema);
                holder.txttmonados = (EditText)convertView.findViewById(R.id.txttmonados);
                holder.txtekpt1 = (EditText)convertView.findViewById(R.id.txtekpt1);
                holder.txtekpt2 = (EditText)convertView.findViewById(R.id.txtekpt2);
                holder.txttem = (TextView)convertView.findViewById(R.id.txttem);
                holder.txtsunaxia = (TextView)convertView.findViewById(R.id.txtsunaxia);
                holder.ekpt1layout = (LinearLayout)convertView.findViewById(R.id.ekpt1layout);
                holder.ekpt2layout = (LinearLayout)convertView.findViewById(R.id.ekpt2layout);
                holder.linanamenomena = (LinearLayout)convertView.findViewById(R.id.linanamenomena);
                holder.item_anamenomena = (TextView) convertView.findViewById(R.id.item_anamenomena);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }


        // Visibility is reset on every bind because a recycled row keeps what an earlier bind set;
        // the two discount layouts are always hidden here and the anamenomena layout always shown.
        holder.linanamenomena.setVisibility(View.VISIBLE);
        holder.ekpt1layout.setVisibility(View.GONE);
        holder.ekpt2layout.setVisibility(View.GONE);

        holder.item_anamenomena.setText(GeneralUtils._2decimalsformat( item.getApanamenomena()));
        holder.txttmonados.setText(GeneralUtils._2decimalsformat(item.getTimi()));


        // Enter on key-down only clears focus, which fires the focus listener below that commits
        // the quantity; returning true keeps the key from reaching the box.
        holder.item_sum.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    holder.item_sum.clearFocus();

                    return true;
                }
                return false;
            }
        });

        // Gaining focus takes focus off the search box; losing it parses, stores and totals the
        // typed quantity.
        holder.item_sum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_search_mainform.clearFocus();
                } else {
                    try {
                        // A comma is turned into a dot, so "2,5" parses as 2.5, and the int cast
                        // then stores 2; text that does not parse throws, is caught silently, and
                        // leaves the stored quantity unchanged.
                        double qty = Double.parseDouble(holder.item_sum.getText().toString().replace(",", "."));
                        item.setToinsert((int)qty);

                        double monada = item.getTimi() * item.getToinsert() ;
                        double ektpel  = monada - (item.getEktpel() * monada) / 100;
                        double ektpel2 = ektpel - (item.getEktpel2() * ektpel) / 100;
                        item.setSunolo(ektpel2);
                        // After refreshing and sending the totals, focus goes back to the search
                        // box so the next scan lands there, and the keyboard is hidden.
                        notifyDataSetChanged();
                        ((ParalaviEidwnForm)context).update_temaxia(get_sunolikatemaxia());
                        ((ParalaviEidwnForm)context).update_sunolikiaxia(getAxia());
                        et_search_mainform.requestFocus();
                        hidekeyboard();
                    } catch (Exception e) {
                    }
                }
            }
        });


        // String.valueOf turns a null description into the text "null" rather than throwing.
        holder.item_name.setText(String.valueOf(item.getPerigrafi()).trim());
        holder.item_name.setMaxLines(4);
        holder.item_name.setEllipsize(TextUtils.TruncateAt.END);

        holder.item_code.setText(String.valueOf(item.getKwdikos_eidous()).trim());
        holder.item_barcode.setText(String.valueOf(item.getBarcode()).trim());
        // The quantity is shown as a whole number, as stored by setToinsert.
        holder.item_sum.setText(String.valueOf(items.get(position).getToinsert()));
        holder.item_thesi.setText("- Θέση: " + items.get(position).getApthesi().trim());
        holder.item_apothema.setText(GeneralUtils._2decimalsformat( items.get(position).getApapothema()));

        // The row total applies the two discounts one after the other, not added together. For
        // example, timi 10 and toinsert 3 give 30; ektpel 10 gives 27; ektpel2 5 gives 25.65, not
        // 25.50. The result is stored with setSunolo.
        double monada = item.getTimi() * item.getToinsert() ;
        double ektpel  = monada - (item.getEktpel() * monada) / 100;
        double ektpel2 = ektpel - (item.getEktpel2() * ektpel) / 100;
        item.setSunolo(ektpel2);

        // The total is shown with two decimals and a trailing euro sign.
        holder.txtsunaxia.setText(GeneralUtils._2decimalsformat( item.getSunolo()) + "€");
        // The selection ends one character before the end to leave out the trailing euro sign, so
        // "25.65€" selects "25.65"; the cast needs the layout's txtsunaxia to be an EditText.
        holder.txtsunaxia.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {

                    EditText editText = (EditText)v;
                    editText.setSelection(0,editText.getText().length() - 1);
                }
            }
        });

        // openSerialNumberDialog sets alreadyScanned to true, so the automatic dialog opens once
        // per serial-tracked item, not on every rebind.
        if(items.get(position).getSerialnumber()> 0 && !items.get(position).getAlreadyScanned()) {
            openSerialNumberDialog(position);
        }

        holder.imageviewplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serial-tracked items cannot be raised directly; the plus icon opens the serial
                // dialog, which adds one unit per accepted serial.
                if(items.get(position).getSerialnumber() > 0) {
                    openSerialNumberDialog(position);
                }else{
                    // One unit is added and the row total is recomputed with the same two-step
                    // discount as the bind code before the totals are sent.
                    items.get(position).setToinsert(items.get(position).getToinsert() + 1);
                    double monada = item.getTimi() * item.getToinsert() ;
                    double ektpel  = monada - (item.getEktpel() * monada) / 100;
                    double ektpel2 = ektpel - (item.getEktpel2() * ektpel) / 100;
                    item.setSunolo( ektpel2);
                    notifyDataSetChanged();
                    ((ParalaviEidwnForm) context).update_temaxia(get_sunolikatemaxia());
                    ((ParalaviEidwnForm) context).update_sunolikiaxia(getAxia());
                }
            }
        });

        holder.imageviewminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A decrement is refused when it would give 0 or less, so a quantity of 1
                // stays at 1. Removing the row entirely goes through the long-press menu.
                if( (items.get(position).getToinsert() - 1 ) > 0 ) {
                    // The quantity drops by one and the row total is recomputed right away, so
                    // getAxia and the shown total agree.
                    items.get(position).setToinsert(items.get(position).getToinsert() - 1);
                    double monada = item.getTimi() * item.getToinsert() ;
                    double ektpel  = monada - (item.getEktpel() * monada) / 100;
                    double ektpel2 = ektpel - (item.getEktpel2() * ektpel) / 100;
                    item.setSunolo(ektpel2);


                    notifyDataSetChanged();
                    ((ParalaviEidwnForm) context).update_temaxia(get_sunolikatemaxia());
                    // For serial-tracked items removeLastFromSerials runs on the same tap as the
                    // decrement.
                    if (items.get(position).getSerialnumber() > 0)
                        items.get(position).removeLastFromSerials();
                    ((ParalaviEidwnForm) context).update_sunolikiaxia(getAxia());
                }
            }});

        // The plus and minus icons are loaded through Glide on every bind, recycled rows included.
        Glide.with( holder.imageviewplus.getContext())
                .load( R.drawable.ic_add)
                .into( holder.imageviewplus);

        Glide.with( holder.imageviewminus.getContext())
                .load( R.drawable.ic_remove)
                .into( holder.imageviewminus);

        // The per-item folder under files/images is named by GeneralUtils.set_eidos_image of the
        // item code; mkdir creates only that last level, so files/images must already exist for it
        // to succeed.
        if (!new File(context.getFilesDir()+"/images/"+GeneralUtils.set_eidos_image(items.get(position).getKwdikos_eidous())).exists()){
            new File(context.getFilesDir()+"/images/"+GeneralUtils.set_eidos_image(items.get(position).getKwdikos_eidous())).mkdir();
        }

        // The row shows the local file named after the folder with a -b1.JPG suffix, the same file
        // getImage writes.
        final File targetfile = new File(context.getFilesDir()+"/images/"+GeneralUtils.set_eidos_image(items.get(position).getKwdikos_eidous())+"/"+GeneralUtils.set_eidos_image(items.get(position).getKwdikos_eidous())+"-b1.JPG");
        if(targetfile.exists()){


            Glide.with(context)
                    .load(targetfile)

                    .into(holder.item_image);
        }else{

            // Until a local file exists the placeholder image is shown.
            Glide.with(context)
                    .load(R.drawable.primemobilenoimg)

                    .into(holder.item_image);

            // A download is queued only while ProductsClass.accesstophotos is true; each bind of a
            // row without a local file queues another one.
            if(ProductsClass.accesstophotos){
                myimageTasks.add(new getImage(holder.item_image).execute(GeneralUtils.set_eidos_image(items.get(position).getKwdikos_eidous())));
            }
        }

        // The tap opens the full-screen view only if the local file exists at tap time, always at
        // index 0.
        holder.item_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetfile.exists()) {
                    openPhotoDialog(GeneralUtils.set_eidos_image(item.getKwdikos_eidous()), 0);
                }
            }
        });

        // The popup is shown before its click listener is set; the listener is still in place
        // before any choice can be made.
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(context, v);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.menu_paralavi_eidwn, popup.getMenu());

                popup.show();

                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.item_kartela_eidous:
                                // The item info screen receives the description and item code as
                                // OnomaEidous and Kwdikos_eidous extras.
                                Intent infoitem = new Intent(getContext(), ItemInfo.class);
                                getContext().startActivity(infoitem
                                        .putExtra("OnomaEidous", items.get(position).getPerigrafi())
                                        .putExtra("Kwdikos_eidous", items.get(position).getKwdikos_eidous()));
                                break;

                            case R.id.item_Afairesi:

                                // The row is removed from the shared list by its bound position,
                                // and both totals are recomputed from what is left.
                                items.remove(position);
                                notifyDataSetChanged();
                                ((ParalaviEidwnForm) context).update_sunolikiaxia(getAxia());
                                ((ParalaviEidwnForm) context).update_temaxia(get_sunolikatemaxia());
                                break;
                            case R.id.item_printbarcode:
                                // When GlobalFunctions.bOk is "1", printing needs
                                // hasConnectionToB; otherwise printing starts without that check.
                                if(GlobalFunctions.bOk.equals("1")){
                                    if (!GlobalFunctions.hasConnectionToB) {
                                        Toast.makeText(context, "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                    } else {
                                        printbarcodeprocedure(position);
                                    }
                                }else{
                                    printbarcodeprocedure(position);
                                }

                                break;
                            case R.id.item_setbarcode:
                                // Barcode assignment needs a working connection from
                                // TestCurrentConnection; when bOk is "1" it also needs
                                // BLinkActivated false and hasConnectionToB true, and each failed
                                // check shows its own message.
                                if(ConnectionsClass.TestCurrentConnection()){
                                    if(GlobalFunctions.bOk.equals("1")){
                                        if(!GlobalFunctions.BLinkActivated){
                                            if(!GlobalFunctions.hasConnectionToB){
                                                Toast.makeText(context, "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                            }else{
                                                setbarcodeprocedure(position);
                                            }

                                        }else{
                                            Toast.makeText(context,"Δεν μπορείτε να καταχωρήσετε σε αυτή την εταιρεία.", Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        setbarcodeprocedure(position);
                                    }

                                }else{
                                    Toast.makeText(context,"Παρακαλώ ελέγξτε την σύνδεση σας με τη βάση.",Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // Thesi assignment uses the same checks in the same order as barcode
                            // assignment.
                            case R.id.item_sethtesi:
                                if(ConnectionsClass.TestCurrentConnection()){
                                    if(GlobalFunctions.bOk.equals("1")){
                                        if(!GlobalFunctions.BLinkActivated){
                                            if(!GlobalFunctions.hasConnectionToB){
                                                Toast.makeText(context, "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                            }else{
                                                setthesiprocedure(position);
                                            }
                                        }else{
                                            Toast.makeText(getContext(),"Δεν μπορείτε να καταχωρήσετε σε αυτή την εταιρεία.", Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        setthesiprocedure(position);
                                    }

                                }else{
                                    Toast.makeText(getContext(),"Παρακαλώ ελέγξτε την σύνδεση σας με τη βάση",Toast.LENGTH_SHORT).show();
                                }
                                break;

                            default:
                                break;
                        }
                        // Returning true marks every menu choice as handled, including ids that
                        // fall to default.
                        return true;
                    }
                });
                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Open dialog for setting the item location
     * @param position the item position in list
     */
    private void setthesiprocedure(final int position){
        // Two paths: an item with no thesi, null or blank, asks for confirmation first, while an
        // item that has one goes straight to the scan dialog with setisThesi(true).
        if(items.get(position).getApthesi() == null || items.get(position).getApthesi().trim().isEmpty()){
            androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder1.setTitle("ΠΡΟΣΟΧΗ");
            builder1.setMessage("Το συγκεκριμένο είδος δεν έχει θέση, Θέλετε να συνεχήσετε;");
            builder1.setPositiveButton(
                    "Ναι",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // A new dialog is built and stored in the field, so
                            // getScanBarcodeDialog returns this one while it is open.
                            scanBarcodeDialog = new ScanBarcodeDialog(context);
                            scanBarcodeDialog.setKwdikoseidous(items.get(position).getKwdikos_eidous());
                            scanBarcodeDialog.openbarcodeNumberDialog(12);
                            scanBarcodeDialog.changeTitle("Επιλέξτε η σκανάρετε θέση για το είδος");
                            scanBarcodeDialog.modifyHint("θέση");
                            scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                @Override
                                public void processFinish(Object output) {
                                    String barcode = (String)output;
                                    // A null result is ignored; otherwise the new thesi is shown
                                    // at once and saved by UpdateEIDOSTHESI with the thesi first
                                    // and the item code second.
                                    if(barcode != null) {
                                        items.get(position).setApthesi(barcode);
                                        notifyDataSetChanged();
                                        new ProductsClass.UpdateEIDOSTHESI().execute(barcode,items.get(position).getKwdikos_eidous());
                                    }
                                }});

                        }
                    });

            builder1.setNegativeButton(
                    "Οχι",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            androidx.appcompat.app.AlertDialog alert11 = builder1.create();
            alert11.show();

        }else{

            scanBarcodeDialog = new ScanBarcodeDialog(context);
            // setisThesi(true) is set only on this path, where the item already has a thesi.
            scanBarcodeDialog.setisThesi(true);
            scanBarcodeDialog.setKwdikoseidous(items.get(position).getKwdikos_eidous());
            scanBarcodeDialog.openbarcodeNumberDialog(12);
            scanBarcodeDialog.changeTitle("Επιλέξτε η σκανάρετε θέση για το είδος");
            scanBarcodeDialog.modifyHint("θέση");
            scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    String barcode = (String)output;
                    items.get(position).setApthesi(barcode);
                    notifyDataSetChanged();
                    // The list is updated before the background save, so the new thesi shows even
                    // while the save is still running.
                    new ProductsClass.UpdateEIDOSTHESI().execute(barcode, items.get(position).getKwdikos_eidous());
                }});
        }
    }

    /**
     * Print barcode labels for the item, offering to create a barcode if it has none
     * @param position the item position in list
     */
    private void printbarcodeprocedure(final int position){
        // A null or blank barcode leads to an offer to create one; otherwise the dialog asking how
        // many labels to print opens directly.
        String productBarcode = items.get(position).getBarcode();
        if(productBarcode == null || productBarcode.trim().isEmpty()){
            androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder1.setTitle("ΠΡΟΣΟΧΗ");
            builder1.setMessage("Το συγκεκριμένο είδος δεν έχει barcode, Θέλετε να γίνει δημιουργία;");
            builder1.setPositiveButton(
                    "Ναί",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The position is set on the shared ektDialog before it is shown, so
                            // its later work refers to this row.
                            ektDialog.setPosition(position);
                            ektDialog.DisplayHasbarcodeOnitDialog(items.get(position).getKwdikos_eidous().trim(),13,true);
                        }
                    });

            builder1.setNegativeButton(
                    "Όχι",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            androidx.appcompat.app.AlertDialog alert11 = builder1.create();
            alert11.show();

        }else{
            ektDialog.DisplayhowmanybarcodesDialog(items.get(position).getKwdikos_eidous().trim(),true);

        }
    }

    /**
     * Open dialog for insert barcode
     * @param position the item position in list
     */
    private void setbarcodeprocedure(final int position){
        // With no barcode, a value is scanned or typed, checked for use by another product, then
        // saved; with one, the user is asked whether to replace it.
        if(items.get(position).getBarcode() == null || items.get(position).getBarcode().trim().isEmpty()){
            scanBarcodeDialog = new ScanBarcodeDialog(context);
            scanBarcodeDialog.openbarcodeNumberDialog(12);
            scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {

                    final String barcode = (String)output;
                    // The returned value is written back into the dialog's edit box before it is
                    // validated.
                    scanBarcodeDialog.modifyEdittext(barcode);
                    if(barcode != null) {

                        // Values longer than 15 characters are refused, so 16 characters are
                        // rejected while 15 go on to the existence check.
                        if(barcode.length() > 15) {

                            Toast.makeText(context,"Το barcode που σκανάρατε δεν είναι έγκυρο.",Toast.LENGTH_SHORT).show();

                        } else {

                            // checkBarcodeExists runs in the background and reports an item code;
                            // an empty result means no product has the barcode, so it is set on
                            // the row and saved with UpdateEIDOSBARCODE.
                            new ProductsClass.checkBarcodeExists(new AsyncResponse() {
                                @Override
                                public void processFinish(Object output) {
                                    String check_prod_code = (String)output;
                                    if (check_prod_code.isEmpty()) {
                                        items.get(position).setBarcode(barcode.trim());
                                        notifyDataSetChanged();
                                        new ProductsClass.UpdateEIDOSBARCODE().execute(barcode.trim(),items.get(position).getKwdikos_eidous());
                                    } else {
                                        // A non-empty result is the code of the product that
                                        // already owns the barcode, and it is named in the
                                        // message.
                                        Toast.makeText(context, "Το συγκεκρικμένο barcode είναι ήδη καταχωρημένο στον κωδικό " + check_prod_code, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }).execute(barcode);
                        }
                    }
                }});

        }else{
            androidx.appcompat.app.AlertDialog.Builder mybuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
            mybuilder.setTitle("ΠΡΟΣΟΧΗ");
            mybuilder.setMessage("Το συγκεκριμένο είδος  έχει ήδη barcode, Θέλετε να γίνει αντικατάσταση;");
            mybuilder.setPositiveButton("Ναί",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ektDialog.setPosition(position);
                    // The response interface on the shared ektDialog writes the value it returns
                    // into the row, so the list shows the replacement barcode.
                    ektDialog.setResponseInterface(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            String edittextoutput = (String)output;
                            items.get(position).setBarcode(edittextoutput);
                            notifyDataSetChanged();
                        }});
                    // The same create-barcode dialog as the print path is reused here for
                    // replacing an existing one.
                    ektDialog.DisplayHasbarcodeOnitDialog(items.get(position).getKwdikos_eidous().trim(),13,true);

                }
            });
            mybuilder.setNegativeButton("Όχι",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            mybuilder.create().show();
        }
    }

    /**
     * Inner class getImage extend's AsyncTask
     * where background task is get image from server
     */
    public class getImage extends AsyncTask<String, Void, String> {

        /**
         * Stays null unless a catch block fills it, so null means the copy finished.
         */
        private String exception;
        private String path;
        Connection connection = null;
        int length;
        File localOutFile ;
        ImageView imgView;

        public getImage(ImageView imgView){
            this.imgView =imgView ;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // ProductsClass.mysmbclient opens a connection to the host stored under shareip.
                connection =ProductsClass.mysmbclient.connect(ipPhotos);
                isCancelled();

                // Authenticates with the stored share user and password and an empty domain.
                AuthenticationContext ac = new AuthenticationContext(shareusername, sharepassword.toCharArray(), "");
                // Try-with-resources closes the share and the remote file even when the copy
                // throws.
                try (DiskShare share = (DiskShare) connection.authenticate(ac).connectShare(sharefolder)) {

                    isCancelled();
                    // The remote path is sharepath, then the folder, then the name with a -p1.jpg
                    // suffix; FILE_OPEN with read access fails when the file is absent instead of
                    // creating it.
                    try (com.hierynomus.smbj.share.File f = share.openFile(sharepath + "/" + params[0] + "/"+params[0]+"-p1.jpg", EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null)) {

                    // The buffer is sized to the largest read the negotiated SMB protocol allows,
                    // so each read moves as much as one request can.
                    byte[] b = new byte[share.getTreeConnect().getSession().getConnection().getNegotiatedProtocol().getMaxReadSize()];

                    // The download is written as "<name>-b1.JPG" in the folder that getView created, the file getView shows.
                    localOutFile= new File(context.getFilesDir()+"/images/"+params[0]+"/"+params[0] + "-b1.JPG");

                    try (InputStream is = f.getInputStream();
                         FileOutputStream fos = new FileOutputStream(localOutFile)) {
                    // read returns -1 at the end of the stream, and the loop also stops on 0,
                    // writing only the bytes actually read each time.
                    while ((length = is.read(b)) > 0) {
                        fos.write(b, 0, length);
                    }
                    }
                    }

                }


            }catch(SocketException e){
                e.printStackTrace();
                exception = e.toString();
            }  catch (Exception e) {
                e.printStackTrace();
                exception = e.toString();

            }finally{
                // An incomplete copy is removed so the row fetches the image again later.
                if (exception != null && localOutFile != null) localOutFile.delete();
                // If connect itself failed, connection is still null, and the exception from close
                // is swallowed by the empty catch.
                try{
                    connection.close();
                }catch(Exception e){

                }
            }

            return exception;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
            // The image is set only when no exception was recorded and the local file and target
            // view exist.
            if (strFromDoInBg == null && localOutFile != null && imgView != null) {
                // The application context, as the screen may be gone when a queued download ends.
                Glide.with(context.getApplicationContext())
                        .load(localOutFile)
                        .into(imgView);
            }
        }
    }


    /**
     * Get the total sum quantity of all items
     * @return sunoliki posotita
     */
    public int get_sunolikatemaxia(){
        // Sums getToinsert over all rows; a null or empty list gives 0, and rows of 2 and 3 give
        // 5.
        int sunolo = 0 ;
        if(items != null) {
            for (int i = 0; i < items.size(); i++) {
                sunolo = sunolo + items.get(i).getToinsert();
            }
        }
        return sunolo;
    }

    /**
     * Get the total sum value of all items(sunolo)
     * @return axia sunolikiaxia
     */
    public double getAxia(){
        double axia = 0 ;

        // Each line's value is worked out as getView does (unit price, quantity, the two discounts one
        // after the other), so a quantity just raised by a rescan or a serial counts at once.
        for (int i = 0 ; i < items.size(); i++){

            // An empty list gives 0; each row applies the same two-step discount as getView, so 10
            // at quantity 2 with 10 and 0 gives 18.
            axia = axia + items.get(i).getTimi() * items.get(i).getToinsert() * (100 - items.get(i).getEktpel()) / 100 * (100 - items.get(i).getEktpel2()) / 100 ;
        }
        return axia;
    }

    /**
     * Get the total sum value of all items if the kinisi is xondrikis
     * @return axia realvalue
     */
    public double getAxiaXondriki(){
        // Sums quantity times a per-unit value with no discounts applied.
        double axia = 0 ;

        for (int i = 0 ; i < items.size(); i++){
            double monada = items.get(i).getApxondriki() ;
            // When getApxondriki is 0, the unit value is getAplianiki with VAT taken out, so 12.40
            // with basicvat 24 gives 12.40 / 1.24 = 10.00; dividing by 100.0 keeps the division in
            // double arithmetic.
            if(monada == 0) {
                monada = items.get(i).getAplianiki() / ((items.get(i).getBasicvat() / 100.0) +1 );
            }
            axia = axia + (items.get(i).getToinsert() * monada) ;
        }
        return axia;
    }

    /**
     * Get the total sum value of all items if the kinisi is lianiki
     * @return axia lianikis
     */
    public double getAxiaLianiki(){
        double axia = 0 ;

        for (int i = 0 ; i < items.size(); i++){

            // Sums quantity times getAplianiki for every row, with no discounts applied.
            axia = axia + (items.get(i).getToinsert() * items.get(i).getAplianiki()) ;
        }
        return axia;
    }


    /**
     * Builds a new serial dialog on each call, replacing the shared builder, view, dialog and
     * serialtext; setCancelable(false) means only the insert and cancel buttons close it.
     */
    public void openSerialNumberDialog(final int position){
        mybuilder = new AlertDialog.Builder(getContext());
        dialogview = LayoutInflater.from(getContext()).inflate(R.layout.serialnumber_insert_dialog,null);
        mybuilder.setView(dialogview);
        mydialog = mybuilder.create();
        mydialog.show();
        mydialog.setCancelable(false);
        // The row is marked as scanned as soon as the dialog opens, so the next getView does not
        // open another dialog for it.
        items.get(position).setAlreadyScanned(true);
        serialtext = (EditText)dialogview.findViewById(R.id.editserial);
        // The cursor is hidden and a tap selects all text, so a fresh scan replaces the old value
        // instead of being appended.
        serialtext.setCursorVisible(false);
        serialtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serialtext.selectAll();
                serialtext.requestFocus();
            }
        });
        // Enter only selects the text and hides the keyboard; the serial is stored only by the
        // insert button.
        serialtext.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    serialtext.selectAll();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(serialtext.getWindowToken(), 0);
                    serialtext.requestFocus();
                    return true;
                }
                return false;
            }
        });

        ImageView btnscan = (ImageView)dialogview.findViewById(R.id.scanbtn);
        btnscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera screen is started from the host with request code 2; setSerial is the
                // method that writes a serial into this dialog's box.
                Intent cameraintent = new Intent(context, camera_overlay_activity.class);
                ((ParalaviEidwnForm)context).startActivityForResult(cameraintent,2);
            }
        });
        final AppCompatButton btn_insert = (AppCompatButton)dialogview.findViewById(R.id.btn_insert);
        final AppCompatButton btn_cancel = (AppCompatButton)dialogview.findViewById(R.id.btn_cancel);

        btn_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty box or the literal text "null" is refused with a message and the dialog
                // stays open.
                String serial_number = String.valueOf(serialtext.getText());
                if(serial_number.isEmpty() || serial_number.equals("null")) {
                    Toast.makeText(getContext(),"Το Serial Number δεν μπορεί να είναι κενό.",Toast.LENGTH_SHORT).show();
                }else{
                    // Duplicates are checked only within this row's serials; the same serial on
                    // another row is not looked for.
                    if(!items.get(position).getSerialNumbers().contains(serial_number)) {
                        items.get(position).insertSerialNumber(serial_number);
                        Toast.makeText(getContext(),"Serial Number προστέθηκε.",Toast.LENGTH_SHORT).show();

                        // Each accepted serial adds exactly one unit, so a row at 0 goes to 1
                        // after its first serial.
                        items.get(position).setToinsert(items.get(position).getToinsert() + 1);


                        ((ParalaviEidwnForm) context).update_temaxia(get_sunolikatemaxia());
                        ((ParalaviEidwnForm) context).update_sunolikiaxia(getAxia());

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(serialtext.getWindowToken(), 0);
                        // The dialog is dismissed after the keyboard is hidden, and the list is
                        // refreshed last.
                        mydialog.dismiss();
                        notifyDataSetChanged();
                    }else{
                        Toast.makeText(getContext(),"Το Serial Number που μόλις σκανάρατε υπάρχει ήδη.",Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On cancel a row whose quantity is still 0 is removed, and the totals are
                // recomputed either way.
                if(items.get(position) != null){

                    if(items.get(position).getToinsert() == 0){
                        items.remove(position);
                    }
                    notifyDataSetChanged();
                    ((ParalaviEidwnForm)context).update_temaxia(get_sunolikatemaxia());
                    ((ParalaviEidwnForm)context).update_sunolikiaxia(getAxia());
                }
                // The keyboard is hidden with the dialog box's window token before the dialog is
                // dismissed.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(serialtext.getWindowToken(), 0);
                mydialog.dismiss();
            }
        });
    }

    /**
     * Holder of the item layout views for the listview
     */
    static  class ViewHolder {
        TextView item_name;
        TextView item_code;
        EditText item_sum;
        ImageView item_image;
        ImageView imageviewplus,imageviewminus;
        Button serialbuttons ;
        TextView item_ekptosi ;
        TextView item_barcode ;
        TextView item_thesi, item_apothema ;
        CardView card;
        EditText txttmonados,txtekpt1,txtekpt2 ;
        TextView txttem,txtsunaxia ;
        LinearLayout ekpt1layout,ekpt2layout ;
        TextView  item_anamenomena ;
        LinearLayout linanamenomena;
    }


}
