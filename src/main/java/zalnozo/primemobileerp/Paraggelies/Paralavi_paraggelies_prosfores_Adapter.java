/*
 * Binds a list of order lines to rows and keeps the hosting form's totals in step with every
 * change the user makes. The rows have two modes, chosen by pickingMode. In editing mode a row
 * shows unit price, one or two percentage discounts, quantity, line total and stock, and turns red
 * when the discounted price is below the item's minimum. In picking mode a row shows a pick
 * counter, checked against the ordered and invoiced amounts, and serial-number entry. Each edit
 * changes the shared list, calls notifyDataSetChanged and then pushes recomputed totals by casting
 * context to Paralavi_Paraggelies_Prosofores_Form, so the adapter must be built with that
 * activity. Missing product images are copied over SMB by getImage tasks, which are tracked for
 * cancelRunningTasks.
 */
package zalnozo.primemobileerp.Paraggelies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import androidx.core.widget.ImageViewCompat;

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

import java.math.BigDecimal;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumSet;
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
import zalnozo.primemobileerp.camera_overlay_activity;

/**
 * ArrayAdapter over the caller's own list. The list passed to super and the order_list field are
 * the same object, so removing through the field and super.add change the data shown.
 */
public class Paralavi_paraggelies_prosfores_Adapter extends ArrayAdapter<OrderClass_Item_model> {
    /**
     * Counts how many serial-number dialogs are still to come for one row. The picking-mode
     * quantity long-press sets it from the quantity, and save_serial lowers it and reopens the
     * dialog while it is above 1.
     */
    private int loopTimes = 0;
    private List<OrderClass_Item_model> order_list;
    private Context context;
    /**
     * Static, so the flag is shared by every instance of this adapter, and each constructor call
     * overwrites it. getView, checkValidpicks and the search methods all read the current value.
     */
    private static boolean pickingMode;
    /**
     * Host passed to the SMB client in getImage. It is read once in the constructor, so a later
     * preference change only affects adapters created afterwards.
     */
    private String ipPhotos;
    private boolean displayPhotos;
    private boolean DisplayXondriki;
    /**
     * Share name opened by getImage; the user name and password below authenticate that session,
     * and sharepath prefixes every remote image path.
     */
    private String sharefolder;
    private String shareusername;
    private String sharepassword;
    private String sharepath;

    /**
     * The fields from here down to mydialog are filled by whichever entry dialog was opened last
     * (barcode, position or serial). Only one such dialog can be tracked at a time, and opening a
     * new one replaces the references.
     */
    private EditText editbarcode;
    private EditText editserial;
    private View dialogview;
    private android.app.AlertDialog.Builder mybuilder;
    private Dialog mydialog;

    /**
     * Built once in the constructor. The print-barcode and set-barcode menu actions route through
     * it, usually after setPosition so it knows which row they refer to.
     */
    EktypwseisBarcodeDialog ektDialog;
    /**
     * Resource inflated for every row in both modes. It must contain the view ids that the
     * matching ViewHolder class looks up, or findViewById returns null and binding fails.
     */
    private int layout_resource_used = 0;
    /**
     * When it is 1 or less, quantities follow the item's minimum and increment (plus/minus
     * buttons, typed quantity). Otherwise they move in steps of 1 and only have to stay positive.
     * Handlers read it at click time, so the latest setter value applies.
     */
    private int kinstatus;
    private String barcodetext;
    private String serialtext;
    private String ConnectionString;
    /**
     * Holds every getImage task started from getView, so cancelRunningTasks can stop the ones
     * still running when the screen goes away.
     */
    private List<AsyncTask> myimageTasks = new ArrayList<>();
    /**
     * One flag for all rows: isEnabled and areAllItemsEnabled return it, and the image, plus and
     * minus handlers do nothing while it is false.
     */
    private boolean enabled = true;
    /**
     * When false, CheckifPriceHasNoProfit reports every price as acceptable, so rows are never
     * painted red.
     */
    private boolean shouldalert = true;
    ScanBarcodeDialog scanBarcodeDialog;
    private boolean ektoseisEditableState = true;
    public double ekptosiPelati = 0.00;
    /**
     * Order-wide percentage applied after the two line discounts in getKathariAxiaMetaEkpt,
     * getTelikiAxia and the minimum-price check.
     */
    private double genikiEkptosi = 0.00;
    /**
     * Formats with two decimals and at least one integer digit, so 0.5 shows as 0.50 and 3 as
     * 3.00.
     */
    private NumberFormat numberFormat = new DecimalFormat("#0.00");

    /**
     * Decides whether the editing-mode line total starts from getTimi or from getTimiXorisFPA, and
     * hides the star markers when true.
     */
    private boolean hasfpa = false;


    private SharedPreferences sharedPreferences;

    private WaitDialog dialog;


    /**
     * Request value handed to ektDialog.DisplayHasbarcodeOnitDialog by every set-barcode and
     * print-barcode path.
     */
    final int code_scanorgenerate = 33;

    /**
     * Reads the SMB settings from the PRMSHAREDPREFS store, with empty strings as defaults. With
     * empty settings, getImage connections fail inside its catch and rows keep the placeholder
     * image.
     */
    public Paralavi_paraggelies_prosfores_Adapter(Context context, int textViewResourceId, List<OrderClass_Item_model> order_list, boolean pickingMode) {
        super(context, textViewResourceId, order_list);
        this.order_list = order_list;
        this.context = context;
        this.layout_resource_used = textViewResourceId;
        this.pickingMode = pickingMode;
        ektDialog = new EktypwseisBarcodeDialog(context);
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        ipPhotos = sharedPreferences.getString("shareip", "");
        DisplayXondriki = sharedPreferences.getBoolean("DisplayXondriki", false);
        displayPhotos = sharedPreferences.getBoolean("DisplayPhotos", false);
        sharefolder = sharedPreferences.getString("sharefolder", "");
        shareusername = sharedPreferences.getString("shareusername", "");
        sharepassword = sharedPreferences.getString("sharepassword", "");
        sharepath = sharedPreferences.getString("sharepath", "");

        dialog = new WaitDialog(context);
    }

    /**
     * Plain sum of getApmagora over all rows, with no quantity, discount or tax applied; an empty
     * list gives 0.
     */
    public double getAPMsum() {
        double teliki_kathari = 0;
        for (int i = 0; i < order_list.size(); i++) {
            teliki_kathari += order_list.get(i).getApmagora();
        }
        return teliki_kathari;
    }



    /**
     * Stores the status used by the quantity rules and passed to DialogProsforaItemValues. It does
     * not redraw rows.
     */
    public void setKinstatusforadapter(int status) {
        this.kinstatus = status;
    }

    /**
     * Only changes what the next getView pass draws; call notifyDataSetChanged afterwards for rows
     * already on screen.
     */
    public void adapterHasFPA(boolean hasFPA) {
        this.hasfpa = hasFPA;
    }

    /**
     * Read during binding, so the discount fields only switch state the next time the rows are
     * drawn.
     */
    public void setEktoseisEditableState(boolean newSatte) {
        this.ektoseisEditableState = newSatte;
    }

    /**
     * Returns the ScanBarcodeDialog created by the last position menu action, or null if none has
     * been opened yet.
     */
    public ScanBarcodeDialog r_scanbarcode() {
        return scanBarcodeDialog;
    }

    /**
     * Totals that include this discount are only sent to the form by the next edit that pushes
     * them; this setter does not push them itself.
     */
    public void setGenikiEkptosi(double value) {
        genikiEkptosi = value;
    }

    /**
     * Tax total: each net price goes through both line discounts in turn, is multiplied by
     * quantity and then by getFpaomada1 percent. Example: 100 net, 10% and 5% give 90 then 85.5;
     * times 2 is 171; at 24% the tax is 41.04. genikiEkptosi is not applied here.
     */
    public double getSunolikiAxiaFpa() {
        double total_sum = 0;
        for (int i = 0; i < order_list.size(); i++) {
            OrderClass_Item_model item = order_list.get(i);
            double temp = item.getTimiXorisFPA() - (item.getTimiXorisFPA() * item.getKinekptosi() / (double) 100);
            double purecost = temp - ((temp * item.getKinekptosi2()) / (double) 100);
            total_sum += (purecost * item.getKinposot()) * (order_list.get(i).getFpaomada1() / (double) 100);
        }
        return total_sum;
    }

    /**
     * Gross net value: getTimiXorisFPA × getKinposot summed, ignoring all discounts. Example: 100
     * × 2 adds 200.
     */
    public double getKathariAxia() {
        double total_sum = 0;
        for (int i = 0; i < order_list.size(); i++) {
            OrderClass_Item_model item = order_list.get(i);
            double purecost = item.getTimiXorisFPA() * item.getKinposot();
            total_sum += purecost;
        }
        return total_sum;
    }

    /**
     * Net value after discounts. The line discounts are applied per row, then genikiEkptosi once
     * on the whole sum. Example: a sum of 171 with a 10% order discount gives 153.9.
     */
    public double getKathariAxiaMetaEkpt() {
        double total_sum = 0;
        for (int i = 0; i < order_list.size(); i++) {
            OrderClass_Item_model item = order_list.get(i);
            double temp = item.getTimiXorisFPA() - (item.getTimiXorisFPA() * item.getKinekptosi() / (double) 100);
            double purecost = temp - ((temp * item.getKinekptosi2()) / (double) 100);
            total_sum += (purecost * item.getKinposot());
        }
        total_sum -= (genikiEkptosi * total_sum) / 100;
        return total_sum;
    }

    /**
     * Final value with tax. Each row gets both line discounts, then the order discount, then its
     * own getFpaomada1 rate. Example: 171 becomes 153.9 after 10%, then 190.836 at 24%.
     */
    public double getTelikiAxia() {
        double total_sum = 0;
        for (int i = 0; i < order_list.size(); i++) {
            OrderClass_Item_model item = order_list.get(i);
            double temp = item.getTimiXorisFPA() - (item.getTimiXorisFPA() * item.getKinekptosi() / (double) 100);
            double purecost = temp - ((temp * item.getKinekptosi2()) / (double) 100);
            double purecosttotal = purecost * item.getKinposot();
            purecosttotal -= (purecosttotal * genikiEkptosi) / 100;
            total_sum += purecosttotal * (1 + (item.getFpaomada1() / (double) 100));
        }
        return total_sum;
    }


    /**
     * Full-screen preview. context must be an Activity for the builder and inflater casts. The
     * image name passed on is "o" + (position + 1), so the callers' position 0 asks for "o1".
     * Tapping the root layout dismisses the dialog.
     */
    public void openPhotoDialog(String path, int position) {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder((Activity) context);
        View layoutView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_image_fullscreen, null);

        ImageView dialogImageView = (ImageView) layoutView.findViewById(R.id.imageview);
        dialogBuilder.setView(layoutView);


        // The bitmap is fetched through ProductsClass before the dialog is shown, and Glide only
        // displays the result.
        Bitmap bitmap = ProductsClass.getImageBitmapMainthread(path.trim(), "o" + (position + 1));
        Glide.with(dialogImageView).load(bitmap).into(dialogImageView);

        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        RelativeLayout relativeLayout = (RelativeLayout) layoutView.findViewById(R.id.relativelayout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Writes a scanned value into the barcode dialog's field. editbarcode is only set once
     * openbarcodeNumberDialog has run, so calling this earlier throws a NullPointerException.
     */
    public void setBarcodetext(String barcodetext) {
        this.barcodetext = barcodetext;
        editbarcode.setText(barcodetext);
    }

    /**
     * Same as setBarcodetext, but for the serial dialog's field, which openserialNumberDialog
     * creates.
     */
    public void setSerialtext(String barcodetext) {
        this.serialtext = barcodetext;
        editserial.setText(barcodetext);
    }

    /**
     * The row already holds the new barcode when this is called. Confirming also writes it to the
     * database through UpdateEIDOSBARCODE with (barcode, item code); cancelling leaves the
     * database untouched.
     */
    public void show_update_SQLBarcode_Dialog(String barcode, String kodikoseidous) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Ενημέρωση Barcode");
        alert.setMessage("θέλετε να ενημερώσετε το barcode του είδος στην Βάση σας?");

        alert.setPositiveButton("ΕΝΗΜΕΡΩΣΗ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new ProductsClass.UpdateEIDOSBARCODE().execute(barcode, kodikoseidous);
            }
        });

        alert.setNegativeButton("Άκυρο",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alert.create().show();
    }

    /**
     * Same flow as the barcode prompt, for the position value, using UpdateEIDOSTHESI with
     * (position, item code).
     */
    public void show_update_Thesi_Dialog(String thesi, String kodikoseidous) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Ενημέρωση Θέσης");
        alert.setMessage("θέλετε να ενημερώσετε την θέση του είδος στην Βάση σας?");

        alert.setPositiveButton("ΕΝΗΜΕΡΩΣΗ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new ProductsClass.UpdateEIDOSTHESI().execute(thesi, kodikoseidous);
            }
        });

        alert.setNegativeButton("Άκυρο",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alert.create().show();
    }

    /**
     * Entry dialog for a row's position. Insert rejects empty text and the literal "null", stores
     * the value in the row, offers a database update, redraws, hides the keyboard and closes.
     */
    public void openThesiDialog(final int position) {
        mybuilder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = LayoutInflater.from(getContext());

        dialogview = inflater.inflate(R.layout.thesidialog, null);

        mybuilder.setView(dialogview);

        mydialog = mybuilder.create();
        mydialog.show();

        final EditText editthesi = (EditText) dialogview.findViewById(R.id.editthesi);
        // Hides the cursor, and a tap selects all text, so the next scan or typed value replaces
        // the old one instead of being added to it.
        editthesi.setCursorVisible(false);
        editthesi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editthesi.selectAll();
                editthesi.requestFocus();

            }
        });

        editthesi.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                // Enter on key-down is consumed: it reselects the text and hides the keyboard
                // rather than inserting a newline or submitting.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_ENTER:
                            editthesi.selectAll();
                            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editthesi.getWindowToken(), 0);
                            editthesi.requestFocus();
                            return true;
                    }
                }
                return false;
            }
        });

        AppCompatButton insert = (AppCompatButton) dialogview.findViewById(R.id.btn_insert);
        insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String thesi = String.valueOf(editthesi.getText());
                // String.valueOf turns a null into the text "null", so that text is treated as
                // empty too.
                if (!thesi.isEmpty() && !thesi.equals("null")) {
                    order_list.get(position).setApthesi(thesi);

                    Toast.makeText(getContext(), "Η θέση προστέθηκε.", Toast.LENGTH_SHORT).show();
                    // Reads the value back from the row, so the prompt offers exactly what was
                    // stored.
                    show_update_Thesi_Dialog(order_list.get(position).getApthesi(), order_list.get(position).getKineidos());
                    notifyDataSetChanged();
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editthesi.getWindowToken(), 0);
                    mydialog.dismiss();
                } else {
                    Toast.makeText(getContext(), "Η θέση δεν μπορεί να είναι κενή.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AppCompatButton cancel = (AppCompatButton) dialogview.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editthesi.getWindowToken(), 0);
                mydialog.dismiss();
            }
        });

    }


    /**
     * Entry dialog for a row's barcode, with the same select-all and Enter handling as the
     * position dialog. Insert stores the barcode in the row and offers to write it to the
     * database.
     */
    public void openbarcodeNumberDialog(final int position) {
        mybuilder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = LayoutInflater.from(getContext());

        dialogview = inflater.inflate(R.layout.barcode_insert_dialog, null);

        mybuilder.setView(dialogview);

        mydialog = mybuilder.create();
        mydialog.show();

        editbarcode = (EditText) dialogview.findViewById(R.id.editbarcode);
        editbarcode.setCursorVisible(false);
        editbarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editbarcode.selectAll();
                editbarcode.requestFocus();

            }
        });

        editbarcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_ENTER:
                            editbarcode.selectAll();
                            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                            editbarcode.requestFocus();
                            return true;
                    }
                }
                return false;
            }
        });


        // Starts the camera activity through the form with request code 2. Its result is meant to
        // reach setBarcodetext, which fills this dialog's field while the dialog is still open.
        ImageView image = (ImageView) dialogview.findViewById(R.id.scanbtn);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, camera_overlay_activity.class);
                ((Paralavi_Paraggelies_Prosofores_Form) context).startActivityForResult(intent, 2);

            }
        });

        AppCompatButton insert = (AppCompatButton) dialogview.findViewById(R.id.btn_insert);
        insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String barcodenumber = String.valueOf(editbarcode.getText());
                if (!barcodenumber.isEmpty() && !barcodenumber.equals("null")) {
                    order_list.get(position).setApbarcd(barcodenumber);

                    Toast.makeText(getContext(), "Το barcode προστέθηκε.", Toast.LENGTH_SHORT).show();
                    show_update_SQLBarcode_Dialog(order_list.get(position).getApbarcd(), order_list.get(position).getKineidos());
                    notifyDataSetChanged();
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                    mydialog.dismiss();
                } else {
                    Toast.makeText(getContext(), "Το barcode δεν μπορεί να είναι κενό.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AppCompatButton cancel = (AppCompatButton) dialogview.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                mydialog.dismiss();
            }
        });

    }

    /**
     * Changes only the flag; rows already drawn are not redrawn until the next
     * notifyDataSetChanged.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled;
    }

    /**
     * Finds the first row whose trimmed barcode equals the scan, or equals the scan with a leading
     * "0" (scanning 5201234 matches a stored 05201234). On a match the pick count goes up by one,
     * the list scrolls to the row and totals are pushed. The method returns true even when the
     * pick was rejected.
     */
    public boolean search_barcode_inlist(String searchstring_barcode) {
        boolean isinlist = false;
        for (int i = 0; i < order_list.size(); i++) {
            if (searchstring_barcode.trim().equals(order_list.get(i).getApbarcd().trim()) || ("0" + searchstring_barcode.trim()).equals(order_list.get(i).getApbarcd().trim())) {
                // In picking mode the pick must stay within the ordered and invoiced limits.
                // Serial-tracked items at access level 2 or more open the serial dialog instead,
                // and save_serial adds the pick only after a serial is accepted.
                if (pickingMode) {
                    if (checkValidpicks(order_list.get(i).getKinpick() + 1, order_list.get(i).getKinposot(), order_list.get(i).getKinektel())) {

                        if (order_list.get(i).getHasSerial() == 1 && ProductsClass.accessLevel >= 2) {
                            openserialNumberDialog(i);
                        } else {
                            order_list.get(i).setKinpick(order_list.get(i).getKinpick() + 1);
                        }
                    }
                } else {
                    // Outside picking mode a barcode match still raises the pick count, not the
                    // quantity; search_kodikos_inlist raises the quantity instead.
                    order_list.get(i).setKinpick(order_list.get(i).getKinpick() + 1);
                }
                notifyDataSetChanged();
                ((Paralavi_Paraggelies_Prosofores_Form) context).scrollListTo(i);
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                isinlist = true;
                break;
            }
        }

        return isinlist;
    }

    /**
     * Same lookup by trimmed item code. Picking mode raises the pick count if it passes
     * checkValidpicks; otherwise the ordered quantity goes up by one. Returns true for any match,
     * even when the pick was refused.
     */
    public boolean search_kodikos_inlist(String kodikos) {
        for (int i = 0; i < order_list.size(); i++) {
            if (kodikos.trim().equals(order_list.get(i).getKineidos().trim())) {
                if (pickingMode) {
                    if (checkValidpicks(order_list.get(i).getKinpick() + 1, order_list.get(i).getKinposot(), order_list.get(i).getKinektel())) {
                        order_list.get(i).setKinpick(order_list.get(i).getKinpick() + 1);
                    }
                } else {
                    order_list.get(i).setKinposot(order_list.get(i).getKinposot() + 1);
                }
                notifyDataSetChanged();
                ((Paralavi_Paraggelies_Prosofores_Form) context).scrollListTo(i);
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, untrimmed code match. Unless bypasspicks is true, the pick goes up by one within
     * checkValidpicks limits. Only the piece count and the getAxia value are pushed to the form.
     */
    public boolean search_code_inlist(String codenumber, boolean bypasspicks) {
        for (int i = 0; i < order_list.size(); i++) {
            if (codenumber.equals(order_list.get(i).getKineidos())) {
                if (!bypasspicks) {
                    if (checkValidpicks(order_list.get(i).getKinpick() + 1, order_list.get(i).getKinposot(), order_list.get(i).getKinektel())) {

                        order_list.get(i).setKinpick(order_list.get(i).getKinpick() + 1);
                    }
                }
                notifyDataSetChanged();
                ((Paralavi_Paraggelies_Prosofores_Form) context).scrollListTo(i);
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getAxia());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller show in the rows after
     * notifyDataSetChanged.
     */
    public List<OrderClass_Item_model> getItems() {
        return order_list;
    }

    @Override
    public int getCount() {
        return order_list.size();
    }


    /**
     * super.add appends to the same list. The form scrolls to the new last row and then gets every
     * total, including the new line.
     */
    @Override
    public void add(OrderClass_Item_model object) {
        super.add(object);
        ((Paralavi_Paraggelies_Prosofores_Form) context).scrollListTo(getCount() - 1);
        notifyDataSetChanged();
        ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
        ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
        ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
        ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
        ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
    }

    /**
     * Accepts the text in editserial for the row at position: empty or "null" is rejected, and a
     * serial already stored for the row keeps the dialog open with a message. Otherwise the serial
     * is stored, the dialog closes, the pick count rises by one and the piece count and getAxia
     * value are pushed.
     */
    public void save_serial(final int position)
    {
        String serialnumber = String.valueOf(editserial.getText());
        if (!serialnumber.isEmpty() && !serialnumber.equals("null")) {

            if (!order_list.get(position).searchSerialInList(serialnumber)) {

                order_list.get(position).insertSerialNumber(serialnumber);
                Toast.makeText(getContext(), "Το serial number προστέθηκε.", Toast.LENGTH_SHORT).show();
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editserial.getWindowToken(), 0);
                mydialog.dismiss();
                order_list.get(position).setKinpick(order_list.get(position).getKinpick() + 1);
                notifyDataSetChanged();
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getAxia());
                // Repeats the dialog for multi-unit entries. With loopTimes 3: the first save
                // drops it to 2 and reopens, the second drops it to 1 and reopens, the third
                // stops, so three serials are entered.
                if (loopTimes > 1) {
                    loopTimes--;
                    openserialNumberDialog(position);
                }
            } else {
                Toast.makeText(getContext(), "Το serial number υπάρχει ήδη.", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getContext(), "Το serial number δεν μπορεί να είναι κενό.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serial entry dialog. Insert and Enter both go through save_serial, the camera button asks
     * the form for a scan with request code 22, and cancel just closes without changing the pick
     * count.
     */
    public void openserialNumberDialog(final int position) {
        mybuilder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = LayoutInflater.from(getContext());

        dialogview = inflater.inflate(R.layout.serialnumber_insert_dialog, null);

        mybuilder.setView(dialogview);

        mydialog = mybuilder.create();
        mydialog.show();

        editserial = (EditText) dialogview.findViewById(R.id.editserial);
        editserial.setCursorVisible(false);
        editserial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editserial.selectAll();
                editserial.requestFocus();

            }
        });

        editserial.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_ENTER:
                            // the item's own barcode is not accepted as a serial number
                            String serialnumber = String.valueOf(editserial.getText());
                            // When the field holds the item's barcode, Enter only reselects the
                            // text and hides the keyboard, so a stray product scan can be scanned
                            // over.
                            if (!serialnumber.equals(order_list.get(position).getApbarcd())) {
                                save_serial(position);
                            } else {
                                editserial.selectAll();
                                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editserial.getWindowToken(), 0);
                                editserial.requestFocus();
                            }

                            return true;
                    }
                }
                return false;
            }
        });


        ImageView image = (ImageView) dialogview.findViewById(R.id.scanbtn);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, camera_overlay_activity.class);
                ((Paralavi_Paraggelies_Prosofores_Form) context).startActivityForResult(intent, 22);

            }
        });

        AppCompatButton insert = (AppCompatButton) dialogview.findViewById(R.id.btn_insert);
        insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_serial(position);
            }
        });

        AppCompatButton cancel = (AppCompatButton) dialogview.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editserial.getWindowToken(), 0);
                mydialog.dismiss();
            }
        });

    }

    /**
     * Cancels, with interruption, only tasks in the RUNNING state, then empties the list; pending
     * or finished ones are simply dropped from it.
     */
    public void cancelRunningTasks() {
        for (AsyncTask i : myimageTasks) {
            if (i != null && i.getStatus().equals(AsyncTask.Status.RUNNING)) {
                i.cancel(true);
            }
        }
        myimageTasks.clear();
    }

    /**
     * Copies one product image from the SMB share into app storage. It returns null on success or
     * the exception text on failure, and a successful copy redraws the list so getView finds the
     * local file.
     */
    public class getImage extends AsyncTask<String, Void, String> {
        Connection connection;
        private String exception;
        private ImageView imageView;
        private String path;
        int length;
        File localOutFile;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public getImage(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected String doInBackground(String... imagepath) {
            try {

                if (isCancelled()) {
                }
                // Connects to the share host with the ProductsClass SMB client and authenticates
                // with the stored user and password and an empty domain.
                connection = ProductsClass.mysmbclient.connect(ipPhotos);

                AuthenticationContext ac = new AuthenticationContext(shareusername, sharepassword.toCharArray(), "");
                Session session = connection.authenticate(ac);
                DiskShare share = (DiskShare) session.connectShare(sharefolder);
                if (isCancelled()) {

                }
                // Remote file is <sharepath>/<code>/<code>-b1.jpg, opened for reading only, and
                // only if it already exists (FILE_OPEN).
                com.hierynomus.smbj.share.File cNTfile = share.openFile(sharepath + "/" + imagepath[0] + "/" + imagepath[0] + "-b1.jpg", EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
                InputStream is = null;
                // The buffer is as large as the largest single read the negotiated SMB protocol
                // allows, so each read call can fill it.
                byte[] buf = new byte[share.getTreeConnect().getSession().getConnection().getNegotiatedProtocol().getMaxReadSize()];

                // The local copy goes to filesDir/images/<code>/<code>-b1.JPG, the exact path
                // getView checks. getView creates the folder before starting the task, and without
                // it the FileOutputStream cannot be opened.
                localOutFile = new File(context.getFilesDir() + "/images/" + imagepath[0] + "/" + imagepath[0] + "-b1.JPG");
                is = cNTfile.getInputStream();
                try (FileOutputStream os = new FileOutputStream(localOutFile)) {
                // Copies until read returns -1 at end of stream. The try-with-resources closes the
                // local file even when a read throws.
                while ((length = is.read(buf)) > 0) {
                    os.write(buf, 0, length);
                }
                }

            } catch (SocketTimeoutException e)
            {
                // Both catches only record the message; the caller sees the failure only through
                // the returned string.
                exception = e.toString();
            } catch (Exception e) {
                exception = e.toString();
            } finally {
                // An incomplete copy is removed so the row fetches the image again later.
                if (exception != null && localOutFile != null) localOutFile.delete();
                // Closing is attempted whatever the outcome. Errors from closing are ignored,
                // including the case where connect itself threw and connection is still null.
                try {
                    connection.close();
                } catch (Exception e)
                {

                }
            }
            return exception;
        }

        @Override
        protected void onPostExecute(String exception) {
            super.onPostExecute(exception);
            // Only a completed copy redraws the list. On failure the row keeps the placeholder
            // until it is bound again.
            if (exception == null) {
                notifyDataSetChanged();

            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return enabled;
    }

    /**
     * Builds or reuses a row in the layout for the current mode. Every bind attaches fresh
     * listeners that capture this position and this model, so handlers act on the row being shown
     * now.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getItem reads from the same list that order_list refers to.
        final OrderClass_Item_model detailes = getItem(position);
        if (!this.pickingMode) {
            final ViewHolderSimple viewHolder;
            // A new view gets its child references cached in a holder stored as the tag; recycled
            // views reuse that holder instead of searching again.
            if (convertView == null) {
                //Saving View to ConvertView
                LayoutInflater customLayout = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = customLayout.inflate(layout_resource_used, null, true);
                viewHolder = new ViewHolderSimple();
                viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.item_code = (TextView) convertView.findViewById(R.id.item_title2);
                viewHolder.item_sum = (EditText) convertView.findViewById(R.id.item_sum);
                viewHolder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
                viewHolder.imageviewplus = (ImageView) convertView.findViewById(R.id.imageviewplus);
                viewHolder.imageviewminus = (ImageView) convertView.findViewById(R.id.imageviewminus);
                viewHolder.serialbuttons = (Button) convertView.findViewById(R.id.buttonserial);
                viewHolder.item_barcode = (TextView) convertView.findViewById(R.id.item_barcode);
                viewHolder.cardView = (CardView) convertView.findViewById(R.id.cardview);
                viewHolder.item_thesi = (TextView) convertView.findViewById(R.id.item_thesi);
                viewHolder.item_apothema = (TextView) convertView.findViewById(R.id.item_apothema);
                viewHolder.txttmonados = (EditText) convertView.findViewById(R.id.txttmonados);
                viewHolder.txtekpt1 = (EditText) convertView.findViewById(R.id.txtekpt1);
                viewHolder.txtekpt2 = (EditText) convertView.findViewById(R.id.txtekpt2);
                viewHolder.txttem = (TextView) convertView.findViewById(R.id.txttem);
                viewHolder.txtsunaxia = (TextView) convertView.findViewById(R.id.txtsunaxia);
                viewHolder.ekpt2layout = (LinearLayout) convertView.findViewById(R.id.ekpt2layout);
                viewHolder.txtstar = (TextView) convertView.findViewById(R.id.txtstar);
                viewHolder.txtstarsun = (TextView) convertView.findViewById(R.id.txtstarsun);

                convertView.setTag(viewHolder);
            } else {
                //the getTag returns the viewHolder object set as a tag to the view
                viewHolder = (ViewHolderSimple) convertView.getTag();
            }


            // Without tax included, the star markers stay visible next to the price and the total.
            if (hasfpa) {
                viewHolder.txtstar.setVisibility(View.GONE);
                viewHolder.txtstarsun.setVisibility(View.GONE);

            } else {
                viewHolder.txtstar.setVisibility(View.VISIBLE);
                viewHolder.txtstarsun.setVisibility(View.VISIBLE);
            }

            viewHolder.item_name.setText(detailes.getKinonomasia());
            // Tapping the name moves focus off every edit field, so their focus-loss handlers
            // commit the typed values, then hides the keyboard and redraws.
            viewHolder.item_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.item_name.requestFocus();
                    hidekeyboard();
                    viewHolder.txttmonados.clearFocus();
                    viewHolder.txtekpt1.clearFocus();
                    if (viewHolder.ekpt2layout.getVisibility() != View.GONE) {
                        viewHolder.txtekpt2.clearFocus();
                    }
                    viewHolder.txttem.clearFocus();
                    notifyDataSetChanged();
                }
            });
            viewHolder.item_name.setMaxLines(4);
            viewHolder.item_name.setEllipsize(TextUtils.TruncateAt.END);

            viewHolder.item_code.setText(detailes.getKineidos());
            viewHolder.item_barcode.setText(detailes.getApbarcd());

            viewHolder.item_sum.setText(String.valueOf(detailes.getKinposot()));


            // Enter, Back or Delete on key-down ends editing, which commits through the focus
            // listener below. Returning false still lets the key act normally, so one Delete press
            // both removes a character and commits.
            viewHolder.item_sum.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (i) {
                            case KeyEvent.KEYCODE_ENTER:
                                viewHolder.item_sum.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                viewHolder.item_sum.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_DEL:
                                viewHolder.item_sum.clearFocus();
                                break;
                        }
                    } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        switch (i) {
                            case KeyEvent.KEYCODE_BACK:
                                viewHolder.item_sum.clearFocus();
                                break;
                        }
                    }
                    return false;
                }
            });
            // While the quantity field has focus, the other four edit fields are made unfocusable,
            // so only one value is edited at a time. Losing focus validates and stores the
            // quantity.
            viewHolder.item_sum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        viewHolder.txtekpt1.setFocusable(false);
                        viewHolder.txtekpt2.setFocusable(false);
                        viewHolder.txttmonados.setFocusable(false);
                        viewHolder.txttem.setFocusable(false);
                    } else {
                        CheckAndUpdateItemSum(viewHolder, detailes);
                    }
                }
            });


            // Stock is fetched once per model when a user location is set. The callback stores the
            // value, marks it as loaded so later binds reuse it, and writes it into the holder
            // captured here. Otherwise the stored value is shown.
            if (ProductsClass.userXoros != 0 && !detailes.getDiathApothemaalreadyset()) {
                AsyncResponse response = new AsyncResponse() {
                    @Override
                    public void processFinish(Object result) {
                        detailes.setDiathapothema((Double) result);
                        detailes.setDiathApothemaalreadyset(true);
                        viewHolder.item_apothema.setText(numberFormat.format(detailes.getDiathapothema()));
                    }
                };
                    new ProductsClass.getEverything(response, true, true, true, ProductsClass.userXoros, 0).execute(detailes.getKineidos().trim());
            } else {
                viewHolder.item_apothema.setText(numberFormat.format(detailes.getDiathapothema()));
            }

            // The price field shows getTimi with two decimals.
            viewHolder.txttmonados.setText(GeneralUtils._2decimalsformat(detailes.getTimi()));
            viewHolder.txttmonados.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (i) {
                            case KeyEvent.KEYCODE_ENTER:
                                viewHolder.txttmonados.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                viewHolder.txttmonados.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_DEL:
                                viewHolder.txttmonados.clearFocus();
                                break;
                        }

                    }
                    return false;
                }
            });

            // On focus loss the price is parsed with a comma accepted as the decimal point ("12,5"
            // becomes 12.5) and written to both the price and the net price. Text that cannot be
            // parsed sets only the price to 0. Either way every total is pushed.
            viewHolder.txttmonados.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        viewHolder.item_sum.setFocusable(false);
                        viewHolder.txtekpt1.setFocusable(false);
                        viewHolder.txtekpt2.setFocusable(false);
                        viewHolder.txttem.setFocusable(false);
                    } else {
                        try {
                            double newtmonados = Double.parseDouble(viewHolder.txttmonados.getText().toString().replace(",", "."));
                            detailes.setTimi(newtmonados);
                            detailes.setTimiXorisFPA(newtmonados);
                            notifyDataSetChanged();
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                        } catch (Exception e) {
                            detailes.setTimi(0);
                            notifyDataSetChanged();
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                        }
                    }
                }
            });


            // The second discount field is only touched when that discount is turned on; otherwise
            // its layout is hidden further down.
            if (ektoseisEditableState) {
                viewHolder.txtekpt1.setEnabled(true);
                if (GlobalPreferences._is2ndDiscountEnabled) {
                    viewHolder.txtekpt2.setEnabled(true);
                }

            } else {
                viewHolder.txtekpt1.setEnabled(false);
                if (GlobalPreferences._is2ndDiscountEnabled) {
                    viewHolder.txtekpt2.setEnabled(false);
                }
            }
            viewHolder.txtekpt1.setText(String.valueOf(detailes.getKinekptosi()));
            viewHolder.txtekpt1.setSelectAllOnFocus(true);

            // For plain IME actions the event can be null; getKeyCode then throws, and the catch
            // ignores it, so only a Back key event clears focus here.
            viewHolder.txtekpt1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    try {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            viewHolder.txtekpt1.clearFocus();
                        }
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
            viewHolder.txtekpt1.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (i) {
                            case KeyEvent.KEYCODE_ENTER:
                                viewHolder.txtekpt1.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                viewHolder.txtekpt1.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_DEL:
                                viewHolder.txtekpt1.clearFocus();
                                break;
                        }

                    }
                    return false;
                }
            });
            // Same focus rules as the price. A valid number becomes the first discount percent,
            // anything else sets it to 0, and every total is pushed.
            viewHolder.txtekpt1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        viewHolder.item_sum.setFocusable(false);
                        viewHolder.txtekpt2.setFocusable(false);
                        viewHolder.txttmonados.setFocusable(false);
                        viewHolder.txttem.setFocusable(false);
                    } else {
                        try {
                            double newtmonados = Double.parseDouble(viewHolder.txtekpt1.getText().toString().replace(",", "."));
                            detailes.setKinekptosi(newtmonados);
                            notifyDataSetChanged();
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());

                        } catch (Exception e) {
                            detailes.setKinekptosi(0);
                            notifyDataSetChanged();
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                        }
                    }
                }
            });

            // With the second discount off, its layout is hidden and no listeners are attached, so
            // its value stays whatever the model already holds.
            if (!GlobalPreferences._is2ndDiscountEnabled) {
                viewHolder.ekpt2layout.setVisibility(View.GONE);
            } else {
                viewHolder.txtekpt2.setText(String.valueOf(detailes.getKinekptosi2()));
                viewHolder.txtekpt2.setSelectAllOnFocus(true);

                viewHolder.txtekpt2.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int i, KeyEvent keyEvent) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (i) {
                                case KeyEvent.KEYCODE_ENTER:
                                    viewHolder.txtekpt2.clearFocus();
                                    break;
                                case KeyEvent.KEYCODE_BACK:
                                    viewHolder.txtekpt2.clearFocus();
                                    break;
                                case KeyEvent.KEYCODE_DEL:
                                    viewHolder.txtekpt2.clearFocus();
                                    break;
                            }

                        }
                        return false;
                    }
                });
                viewHolder.txtekpt2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            viewHolder.item_sum.setFocusable(false);
                            viewHolder.txtekpt1.setFocusable(false);
                            viewHolder.txttmonados.setFocusable(false);
                            viewHolder.txttem.setFocusable(false);
                        } else {
                            try {
                                double newtmonados = Double.parseDouble(viewHolder.txtekpt2.getText().toString().replace(",", "."));
                                detailes.setKinekptosi2(newtmonados);
                                notifyDataSetChanged();
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                            } catch (Exception e) {
                                detailes.setKinekptosi2(0);
                                notifyDataSetChanged();
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                            }
                        }
                    }
                });
            }


            // Unit label is cut to its first three characters (PIECES shows as PIE); a null unit
            // leaves the field's previous text.
            if (detailes.getMonada() != null) {
                if (detailes.getMonada().length() >= 3) {
                    viewHolder.txttem.setText(detailes.getMonada().substring(0, 3));
                } else {
                    viewHolder.txttem.setText(detailes.getMonada());
                }
            }

            // Typed text here is parsed as a pick count. Outside picking mode checkValidpicks
            // rejects only 0, and an accepted value is stored without a redraw or total update.
            viewHolder.txttem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        try {
                            double picks = Double.parseDouble(viewHolder.txttem.getText().toString().replace(",", "."));
                            if (checkValidpicks(picks, detailes.getKinposot(), detailes.getKinektel())) {
                                detailes.setKinpick(picks);
                            } else {
                                Toast.makeText(context.getApplicationContext(), "Η επιλεγμένη ποσότητα δεν μπορεί να είναι 0.", Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });


            // Per-unit price after both line discounts. With tax included, temp1 starts from the
            // gross price and temp1xorisfpa from the net one: gross 124, net 100, discounts 10%
            // then 5% give temp2 106.02 and temp3 85.5.
            double temp1;
            double temp1xorisfpa;

            if (hasfpa) {
                temp1 = detailes.getTimi() - ((detailes.getTimi() * detailes.getKinekptosi()) / 100);
                temp1xorisfpa = detailes.getTimiXorisFPA() - (detailes.getTimiXorisFPA() * detailes.getKinekptosi() / (double) 100);
            } else {
                temp1 = detailes.getTimiXorisFPA() - (detailes.getTimiXorisFPA() * detailes.getKinekptosi() / (double) 100);
                temp1xorisfpa = temp1;
            }
            double temp2 = temp1 - ((temp1 * detailes.getKinekptosi2()) / (double) 100);
            double temp3 = temp1xorisfpa - ((temp1xorisfpa * detailes.getKinekptosi2()) / (double) 100);


            // Stores the net discounted unit price (temp3). It is not multiplied by quantity and
            // does not include the order discount.
            detailes.setKathariaxia(temp3);


            // The line total shown is the per-unit temp2 times quantity, so it includes tax only
            // when hasfpa is true; the order discount is not included.
            viewHolder.txtsunaxia.setText(GeneralUtils._2decimalsformat((temp2 * detailes.getKinposot())) + "€");


            // Red card and white text mark a price below the item minimum. The warning toast
            // appears only the first time for each model, because the model's flag is set after it
            // shows.
            if (!CheckifPriceHasNoProfit(detailes)) {
                viewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.red_400));
                viewHolder.txttmonados.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.txtekpt1.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.txtekpt2.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.item_sum.setTextColor(context.getResources().getColor(R.color.white));
                ImageViewCompat.setImageTintList(viewHolder.imageviewplus, ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                ImageViewCompat.setImageTintList(viewHolder.imageviewminus, ColorStateList.valueOf(context.getResources().getColor(R.color.white)));

                if (!detailes.getHasDisplayedWrongValueMessage()) {
                    Toast.makeText(context, "Οι τιμές που έχετε επιλέξει για τον κωδικό " + detailes.getKineidos().trim() + " είναι κάτω απο την ελάχιστη τιμή πώλησης", Toast.LENGTH_SHORT).show();
                    detailes.setHasDisplayedWrongValueMessage(true);
                }

            } else {
                // The normal colours are set again explicitly because a recycled row view may
                // still carry a previous row's red styling.
                viewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.white));
                viewHolder.txttmonados.setTextColor(context.getResources().getColor(R.color.plaingrey));
                viewHolder.txtekpt1.setTextColor(context.getResources().getColor(R.color.plaingrey));
                viewHolder.txtekpt2.setTextColor(context.getResources().getColor(R.color.plaingrey));
                viewHolder.item_sum.setTextColor(context.getResources().getColor(R.color.plaingrey));
                ImageViewCompat.setImageTintList(viewHolder.imageviewplus, ColorStateList.valueOf(context.getResources().getColor(R.color.plaingrey)));
                ImageViewCompat.setImageTintList(viewHolder.imageviewminus, ColorStateList.valueOf(context.getResources().getColor(R.color.plaingrey)));

            }
            Integer myImage = R.drawable.ic_add;
            Glide.with(viewHolder.imageviewplus.getContext()).load(myImage).into(viewHolder.imageviewplus);


            myImage = R.drawable.ic_remove;
            Glide.with(viewHolder.imageviewminus.getContext()).load(myImage).into(viewHolder.imageviewminus);

            // mkdir creates only the last path segment, so filesDir/images must already exist for
            // the item folder to be made. getImage writes into that folder.
            if (!new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos())).exists()) {
                File output = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()));
                output.mkdir();
            }
            // Same local file name that getImage produces, so a finished download is found here on
            // the next bind.
            final File targetfile = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()) + "/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()) + "-b1.JPG");
            if (targetfile.exists()) {
                Glide.with(context).load(targetfile).into(viewHolder.item_image);
            } else {
                myImage = R.drawable.primemobilenoimg;
                Glide.with(context).load(myImage).into(viewHolder.item_image);

                // Each bind of a row without a local image starts another download task while
                // photo access is allowed; all of them are kept for cancelRunningTasks.
                if (ProductsClass.accesstophotos) {
                    myimageTasks.add(new getImage(viewHolder.item_image).execute(GeneralUtils.set_eidos_image(order_list.get(position).getKineidos())));
                }
            }


            // In this mode the preview only opens when the local image file exists at tap time.
            viewHolder.item_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabled(position)) {
                        if (targetfile.exists()) {
                            openPhotoDialog(GeneralUtils.set_eidos_image(detailes.getKineidos()), 0);
                        }
                    }
                }
            });

            // The long-press menu is anchored to the code view in portrait and to the barcode view
            // in landscape.
            viewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    TextView anchorView;

                    int orientation = context.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        anchorView = viewHolder.item_code;
                    } else {
                        anchorView = viewHolder.item_barcode;
                    }

                    PopupMenu popup = new PopupMenu(context, anchorView, Gravity.CENTER, 0, R.style.PopupMenuMoreRight);
                    popup.getMenuInflater().inflate(R.menu.menu_paralavi_paraggelies_prosfores, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.item_printbarcode:
                                    // When bOk is "1", printing also needs hasConnectionToB;
                                    // otherwise it goes straight to the print flow.
                                    if (GlobalFunctions.bOk.equals("1")) {

                                        if (GlobalFunctions.hasConnectionToB) {
                                            printbarcodeprocedure(detailes, position);
                                        } else {
                                            Toast.makeText(getContext(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        printbarcodeprocedure(detailes, position);
                                        break;
                                    }
                                    break;
                                case R.id.item_setbarcode:
                                    // Setting a barcode first needs a working database connection.
                                    // When bOk is "1" it also needs BLinkActivated to be false and
                                    // hasConnectionToB to be true.
                                    if (ConnectionsClass.TestCurrentConnection()) {

                                        if (GlobalFunctions.bOk.equals("1")) {
                                            if (!GlobalFunctions.BLinkActivated) {
                                                if (GlobalFunctions.hasConnectionToB) {
                                                    OrismosBarcodeProcedure(detailes, position);
                                                } else {
                                                    Toast.makeText(getContext(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getContext(), "Δεν μπορείτε να καταχωρήσετε σε αυτή την εταιρεία.", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            OrismosBarcodeProcedure(detailes, position);
                                            break;
                                        }

                                    } else {
                                        Toast.makeText(getContext(), "Παρακαλώ ελέγξτε την σύνδεση σας στη βάση.", Toast.LENGTH_SHORT).show();
                                    }


                                    break;
                                case R.id.item_thesi:

                                    // Setting a position goes through the same three checks as
                                    // setting a barcode, then through orismos_thesis_procedure.
                                    if (ConnectionsClass.TestCurrentConnection()) {

                                        if (GlobalFunctions.bOk.equals("1")) {
                                            if (!GlobalFunctions.BLinkActivated) {
                                                if (GlobalFunctions.hasConnectionToB) {
                                                    orismos_thesis_procedure(detailes);

                                                } else {
                                                    Toast.makeText(getContext(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getContext(), "Δεν μπορείτε να καταχωρήσετε σε αυτή την εταιρεία.", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            orismos_thesis_procedure(detailes);
                                        }

                                    } else {
                                        Toast.makeText(getContext(), "Παρακαλώ ελέγξτε την σύνδεση σας στη βάση.", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                // Removal is refused in picking mode. Otherwise the row is removed
                                // by index and every total is pushed again.
                                case R.id.item_Afairesi:
                                    if (pickingMode) {
                                        Toast.makeText(getContext(), "Δεν μπορείτε να αφαιρέσετε είδος απο την παραγγελία όταν έχετε ενεργοποιήσει την ενέργεια Picking.", Toast.LENGTH_LONG).show();
                                    } else {
                                        order_list.remove(position);
                                        notifyDataSetChanged();
                                        ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                                        ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                                        ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                                        ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                                        ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                                        break;
                                    }
                                    break;
                                // Opens the item card with the line's name, code and id as extras.
                                case R.id.item_kartela_eidous:
                                    Intent intent = new Intent(getContext(), ItemInfo.class);
                                    getContext().startActivity(intent.putExtra("OnomaEidous", order_list.get(position).getKinonomasia())
                                            .putExtra("Kwdikos_eidous", order_list.get(position).getKineidos())
                                            .putExtra("apid", order_list.get(position).getKinid())
                                    );


                                    break;
                                // Opens the values dialog with current price, discounts, quantity
                                // limits and status. Its result is a double array in the order
                                // price, discount 1, discount 2, quantity; the price goes to both
                                // gross and net, and every total is pushed.
                                case R.id.itemOrismos:
                                    AsyncResponse orderAsyncResponse = new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object result) {
                                            double[] newValues = (double[]) result;
                                            detailes.setTimi(newValues[0]);
                                            detailes.setTimiXorisFPA(newValues[0]);
                                            detailes.setKinekptosi(newValues[1]);
                                            detailes.setKinekptosi2(newValues[2]);
                                            detailes.setKinposot(newValues[3]);

                                            notifyDataSetChanged();
                                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                                        }
                                    };

                                    DialogProsforaItemValues orismosvalues = new DialogProsforaItemValues(context, detailes.getTimi(), detailes.getKinekptosi(), detailes.getKinekptosi2(), detailes.getAp_sales_min_qty(), detailes.getAp_sales_incr_qty(), detailes.getKinposot(), kinstatus, orderAsyncResponse);
                                    orismosvalues.ShowDialog();
                                    break;

                            }
                            return true;
                        }
                    });
                    return true;
                }
            });

            // Plus: when kinstatus is 1 or less the quantity grows by the item's sales increment
            // (12 becomes 18 with increment 6), otherwise by 1.
            viewHolder.imageviewplus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabled(position)) {
                        if (kinstatus <= 1) {
                            order_list.get(position).setKinposot(order_list.get(position).getKinposot() + order_list.get(position).getAp_sales_incr_qty());
                        } else {
                            order_list.get(position).setKinposot(order_list.get(position).getKinposot() + 1);
                        }
                        notifyDataSetChanged();
                        ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                        ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                        ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                        ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                        ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                    }
                }
            });

            // Minus: when kinstatus is 1 or less, it only steps down by the increment while the
            // quantity is above the minimum. With minimum 6 and increment 6, 12 drops to 6 and
            // then stays. Otherwise it only drops while above 1, so it cannot go below 1.
            viewHolder.imageviewminus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabled(position)) {
                        if (kinstatus <= 1) {
                            if (order_list.get(position).getKinposot() > order_list.get(position).getAp_sales_min_qty()) {
                                order_list.get(position).setKinposot(order_list.get(position).getKinposot() - order_list.get(position).getAp_sales_incr_qty());
                                notifyDataSetChanged();
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                            }
                        } else {
                            if (order_list.get(position).getKinposot() > 1) {
                                order_list.get(position).setKinposot(order_list.get(position).getKinposot() - 1);
                                notifyDataSetChanged();
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                            }

                        }

                    }
                }
            });


        } else {

            //Initialize ViewHolder object
            final ViewHolder viewHolder;

            // Check if existing view is being used, otherwise inflate the view
            if (convertView == null) {
                //Saving View to ConvertView
                LayoutInflater customLayout = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Picking layout: the same resource id as the editing mode, looked up with a
                // different set of view ids.
                convertView = customLayout.inflate(layout_resource_used, null, true);
                viewHolder = new ViewHolder();
                viewHolder.txtkinonomasia = (TextView) convertView.findViewById(R.id.txtkinonomasia);
                viewHolder.txtkineidos = (TextView) convertView.findViewById(R.id.txtkineidos);
                viewHolder.txtkinpick = (EditText) convertView.findViewById(R.id.txtkinpick);
                viewHolder.txtapthesi = (TextView) convertView.findViewById(R.id.txtapthesi);
                viewHolder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
                viewHolder.imageviewplus = (ImageView) convertView.findViewById(R.id.imageviewplus);
                viewHolder.imageviewminus = (ImageView) convertView.findViewById(R.id.imageviewminus);
                viewHolder.cardView = (CardView) convertView.findViewById(R.id.cardview);
                viewHolder.txttemaxia = (TextView) convertView.findViewById(R.id.txttemaxia);
                viewHolder.txttimologimena = (TextView) convertView.findViewById(R.id.txttimologimena);
                viewHolder.txtdiathapothema = (TextView) convertView.findViewById(R.id.txtdiathapothema);
                viewHolder.txtbarcode = (TextView) convertView.findViewById(R.id.txtbarcode);
                viewHolder.txtsaxia = (TextView) convertView.findViewById(R.id.txtsaxia);
                viewHolder.txtpartnumber =(TextView)convertView.findViewById(R.id.txtpartnumber);

                convertView.setTag(viewHolder);
            } else {
                //the getTag returns the viewHolder object set as a tag to the view
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The card is only ever disabled here; a recycled card is not re-enabled by this code.
            if (!isEnabled(position)) {
                viewHolder.cardView.setEnabled(false);
            }

            viewHolder.txtkinonomasia.setText(detailes.getKinonomasia());
            viewHolder.txtkineidos.setText(detailes.getKineidos());
            viewHolder.txtkinpick.setText(String.valueOf(detailes.getKinpick()));
            viewHolder.txttemaxia.setText(numberFormat.format(detailes.getKinposot()));
            viewHolder.txttimologimena.setText(numberFormat.format(detailes.getKinektel()));
            viewHolder.txtapthesi.setText(detailes.getApthesi());
            // The value field shows getKinposo with two decimals and a euro sign.
            viewHolder.txtsaxia.setText(GeneralUtils._2decimalsformat(detailes.getKinposo()) + "€");
            if (ProductsClass.userXoros != 0 && !detailes.getDiathApothemaalreadyset()) {
                AsyncResponse response = new AsyncResponse() {
                    @Override
                    public void processFinish(Object result) {
                        detailes.setDiathapothema((Double) result);
                        detailes.setDiathApothemaalreadyset(true);
                        viewHolder.txtdiathapothema.setText(numberFormat.format(detailes.getDiathapothema()));
                    }
                };
                    new ProductsClass.getEverything(response, true, true, true, ProductsClass.userXoros, 0).execute(detailes.getKineidos());
            } else {
                viewHolder.txtdiathapothema.setText(numberFormat.format(detailes.getDiathapothema()));
            }

            viewHolder.txtbarcode.setText(detailes.getApbarcd());
            // The part number view is hidden when empty. getAppartnumber must not be null, since
            // isEmpty is called on it directly.
            if(detailes.getAppartnumber().isEmpty())
            {
                viewHolder.txtpartnumber.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.txtpartnumber.setVisibility(View.VISIBLE);
                viewHolder.txtpartnumber.setText(detailes.getAppartnumber());
            }
            // Long-pressing the quantity fills the pick. Serial-tracked items at access level 2 or
            // more start a chain of serial dialogs, one per unit. Other items set the pick to the
            // quantity cut to a whole number, so 5.7 becomes 5.
            viewHolder.txttemaxia.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int qty = (int) detailes.getKinposot();
                    if (detailes.getHasSerial() == 1 && ProductsClass.accessLevel >= 2) {
                        loopTimes = qty;
                        openserialNumberDialog(position);
                    } else {
                        Log.wtf("TAG", "ELSE");
                        detailes.setKinpick((int) detailes.getKinposot());
                    }

                    notifyDataSetChanged();
                    ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                    ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getAxia());
                    return true;
                }
            });

            Integer myImage = R.drawable.ic_add;
            Glide.with(viewHolder.imageviewplus.getContext()).load(myImage).into(viewHolder.imageviewplus);


            myImage = R.drawable.ic_remove;
            Glide.with(viewHolder.imageviewminus.getContext()).load(myImage).into(viewHolder.imageviewminus);

            if (!new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos())).exists()) {
                File output = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()));
                output.mkdir();
            }
            final File targetfile = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()) + "/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()) + "-b1.JPG");
            if (targetfile.exists()) {

                // Images are cached by Glide on disk and in memory, so rows redrawn after a
                // download load quickly.
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false);
                Glide.with(context).applyDefaultRequestOptions(requestOptions).load(targetfile).into(viewHolder.item_image);
            } else {


                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false);
                myImage = R.drawable.primemobilenoimg;
                Glide.with(context).applyDefaultRequestOptions(requestOptions).load(myImage).into(viewHolder.item_image);
                if (ProductsClass.accesstophotos) {
                    myimageTasks.add(new getImage(viewHolder.item_image).execute(GeneralUtils.set_eidos_image(order_list.get(position).getKineidos())));
                }
            }


            // Unlike editing mode, the preview opens whether or not the local file exists.
            viewHolder.item_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabled(position)) {
                        openPhotoDialog(GeneralUtils.set_eidos_image(detailes.getKineidos()), 0);
                    }
                }
            });


            // The card turns green only when the pick count exactly equals the ordered quantity.
            if (detailes.getKinpick() == detailes.getKinposot()) {
                viewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.green_300t));
            } else {
                viewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.white));
            }


            viewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    TextView anchorView;

                    int orientation = context.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        anchorView = viewHolder.txtkineidos;
                    } else {
                        anchorView = viewHolder.txtbarcode;
                    }

                    PopupMenu popup = new PopupMenu(context, anchorView, Gravity.CENTER, 0, R.style.PopupMenuMoreRight);
                    popup.getMenuInflater().inflate(R.menu.menu_paralavi_paraggelies_prosfores, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.item_printbarcode:
                                    // Picking-mode printing skips the connection checks used in
                                    // editing mode. Without a barcode it offers to create one;
                                    // with one it asks how many labels to print.
                                    String barcode_edibas = detailes.getApbarcd().trim();
                                    if (barcode_edibas == null || barcode_edibas.isEmpty()) {
                                        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);
                                        alert.setTitle("ΠΡΟΣΟΧΗ");
                                        alert.setMessage("Το συγκεκριμένο είδος δεν έχει barcode, Θέλετε να γίνει δημιουργία;");

                                        alert.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                ektDialog.setPosition(position);
                                                ektDialog.DisplayHasbarcodeOnitDialog(detailes.getKineidos().trim(), code_scanorgenerate, true);
                                            }
                                        });

                                        alert.setNegativeButton("Όχι",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                });

                                        alert.create().show();
                                    } else {
                                        ektDialog.setPosition(position);
                                        ektDialog.DisplayhowmanybarcodesDialog(detailes.getKineidos().trim(), true);
                                    }


                                    break;

                                // With no barcode the assignment dialog opens directly; with a
                                // barcode the user must first confirm replacing it.
                                case R.id.item_setbarcode:
                                    if (detailes.getApbarcd() == null || detailes.getApbarcd().trim().isEmpty()) {
                                        ektDialog.setPosition(position);
                                        ektDialog.DisplayHasbarcodeOnitDialog(detailes.getKineidos().trim(), code_scanorgenerate, true);
                                    } else {
                                        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);
                                        alert.setTitle("ΠΡΟΣΟΧΗ");
                                        alert.setMessage("Το συγκεκριμένο είδος έχει barcode, Θέλετε να γίνει αντικατάσταση;");

                                        alert.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                ektDialog.setPosition(position);
                                                ektDialog.DisplayHasbarcodeOnitDialog(detailes.getKineidos().trim(), code_scanorgenerate, true);
                                            }
                                        });

                                        alert.setNegativeButton("Οχι",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                });

                                        alert.create().show();
                                    }
                                    break;

                                // The scanner dialog opened with 212 returns the chosen position.
                                // The callback stores it in the row, writes it to the database and
                                // redraws. Keeping the dialog in scanBarcodeDialog lets
                                // r_scanbarcode return it.
                                case R.id.item_thesi:
                                    if (detailes.getApthesi() == null || detailes.getApthesi().trim().isEmpty()) {
                                        scanBarcodeDialog = new ScanBarcodeDialog(context);
                                        scanBarcodeDialog.openbarcodeNumberDialog(212);
                                        scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε θέση για το είδος");
                                        scanBarcodeDialog.modifyHint("Θέση");
                                        scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                            @Override
                                            public void processFinish(Object result) {
                                                String mystring = (String) result;
                                                detailes.setApthesi(mystring);
                                                new ProductsClass.UpdateEIDOSTHESI().execute(mystring, detailes.getKineidos());
                                                notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);
                                        alert.setTitle("ΠΡΟΣΟΧΗ");
                                        alert.setMessage("Το συγκεκριμένο είδος έχει ήδη θέση, Θέλετε να συνεχίσετε;");

                                        alert.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                scanBarcodeDialog = new ScanBarcodeDialog(context);
                                                // The orientation lock is only passed on when the
                                                // item already has a position, not in the
                                                // empty-position path above.
                                                if(GlobalFunctions.portraitSwitchLock)
                                                {
                                                    scanBarcodeDialog.setFORCELOCKED(true);
                                                }
                                                scanBarcodeDialog.openbarcodeNumberDialog(212);
                                                scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε θέση για το είδος");
                                                scanBarcodeDialog.modifyHint("θέση");
                                                scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                                    @Override
                                                    public void processFinish(Object result) {
                                                        String mystring = (String) result;
                                                        detailes.setApthesi(mystring);
                                                        new ProductsClass.UpdateEIDOSTHESI().execute(mystring, detailes.getKineidos());
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        });

                                        alert.setNegativeButton("Όχι",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                });

                                        alert.create().show();
                                    }
                                    break;
                                // Picking-mode removal has no mode check and pushes only the
                                // getAxia value and the piece count.
                                case R.id.item_Afairesi:
                                    order_list.remove(position);
                                    notifyDataSetChanged();
                                    ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getAxia());
                                    ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                                    break;
                                case R.id.item_kartela_eidous:
                                    Intent intent = new Intent(getContext(), ItemInfo.class);
                                    getContext().startActivity(intent.putExtra("OnomaEidous", order_list.get(position).getKinonomasia())
                                            .putExtra("Kwdikos_eidous", order_list.get(position).getKineidos())
                                            .putExtra("apid", order_list.get(position).getKinid())
                                    );
                                    break;

                            }
                            return true;
                        }
                    });
                    return true;
                }
            });


            // Plus in picking mode: the pick must stay within checkValidpicks limits.
            // Serial-tracked items at access level 2 or more go through the serial dialog, which
            // adds the pick once a serial is accepted.
            viewHolder.imageviewplus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabled(position)) {
                        if (checkValidpicks(order_list.get(position).getKinpick() + 1, order_list.get(position).getKinposot(), order_list.get(position).getKinektel())) {
                            if (order_list.get(position).getHasSerial() == 1 && ProductsClass.accessLevel >= 2) {
                                openserialNumberDialog(position);
                            } else {
                                order_list.get(position).setKinpick(order_list.get(position).getKinpick() + 1);
                                notifyDataSetChanged();
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getAxia());
                            }
                        }
                    }
                }
            });

            // Minus: the lowered pick must not fall below zero or the invoiced amount. For serial
            // items the last stored serial is dropped with it, so serials and picks stay in step.
            viewHolder.imageviewminus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabled(position)) {
                        if (checkValidpicks(order_list.get(position).getKinpick() - 1, order_list.get(position).getKinposot(), order_list.get(position).getKinektel())) {
                            if (order_list.get(position).getHasSerial() == 1) {
                                if (order_list.get(position).getSerialNumbers() != null && order_list.get(position).getSerialNumbers().size() > 0) {
                                    order_list.get(position).removeLastFromSerials();
                                }
                            }

                            order_list.get(position).setKinpick(order_list.get(position).getKinpick() - 1);
                            notifyDataSetChanged();
                            ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                        }
                    }
                }
            });


            // Same key handling as the editing fields: Enter, Back or Delete ends editing, and the
            // focus listener below commits the value.
            viewHolder.txtkinpick.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (i) {
                            case KeyEvent.KEYCODE_ENTER:
                                viewHolder.txtkinpick.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                viewHolder.txtkinpick.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_DEL:
                                viewHolder.txtkinpick.clearFocus();
                                break;

                        }

                    }
                    return false;
                }
            });
            // On focus loss a valid pick is stored and the piece count pushed. A rejected or
            // unparsable value only redraws, which puts the stored pick back into the field.
            viewHolder.txtkinpick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        try {
                            double picks = Double.parseDouble(viewHolder.txtkinpick.getText().toString().replace(",", "."));
                            if (checkValidpicks(picks, detailes.getKinposot(), detailes.getKinektel())) {
                                order_list.get(position).setKinpick(picks);
                                notifyDataSetChanged();
                                ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
                            } else {
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            notifyDataSetChanged();
                        }
                    }
                }
            });


        }
        return convertView;
    }

    /**
     * Position entry from the editing menu. With no position yet, the scanner dialog opens
     * directly and a null result is ignored. Otherwise the user confirms first and the dialog is
     * flagged as a position entry. The rows are not redrawn here.
     */
    private void orismos_thesis_procedure(OrderClass_Item_model detailes) {
        if (detailes.getApthesi() == null || detailes.getApthesi().trim().isEmpty()) {
            scanBarcodeDialog = new ScanBarcodeDialog(context);
            scanBarcodeDialog.setKwdikoseidous(detailes.getKineidos());

            if(GlobalFunctions.portraitSwitchLock)
            {
                scanBarcodeDialog.setFORCELOCKED(true);
            }

            scanBarcodeDialog.openbarcodeNumberDialog(212);
            scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε θέση για το είδος");
            scanBarcodeDialog.modifyHint("Θέση");
            scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                @Override
                public void processFinish(Object result) {
                    String mystring = (String) result;
                    if (mystring != null) {
                        detailes.setApthesi(mystring);
                        new ProductsClass.UpdateEIDOSTHESI().execute(mystring, detailes.getKineidos());
                    }
                }
            });
        } else {
            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);
            alert.setTitle("ΠΡΟΣΟΧΗ");
            alert.setMessage("Το συγκεκριμένο είδος έχει ήδη θέση, Θέλετε να συνεχίσετε;");

            alert.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    scanBarcodeDialog = new ScanBarcodeDialog(context);
                    scanBarcodeDialog.setisThesi(true);
                    scanBarcodeDialog.setKwdikoseidous(detailes.getKineidos());
                    if(GlobalFunctions.portraitSwitchLock)
                    {
                        scanBarcodeDialog.setFORCELOCKED(true);
                    }

                    scanBarcodeDialog.openbarcodeNumberDialog(212);
                    scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε θέση για το είδος");
                    scanBarcodeDialog.modifyHint("θέση");
                    scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                        @Override
                        public void processFinish(Object result) {
                            String mystring = (String) result;
                            detailes.setApthesi(mystring);
                            new ProductsClass.UpdateEIDOSTHESI().execute(mystring, detailes.getKineidos());
                        }
                    });
                }

            });

            alert.setNegativeButton("Όχι",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            alert.create().show();
        }
    }

    /**
     * Barcode assignment: with no barcode ektDialog opens directly, otherwise after the user
     * confirms replacing the existing one. Only the confirm path passes the row position to
     * ektDialog.
     */
    private void OrismosBarcodeProcedure(OrderClass_Item_model detailes, int position) {
        if (detailes.getApbarcd() == null || detailes.getApbarcd().trim().isEmpty()) {
            ektDialog.DisplayHasbarcodeOnitDialog(detailes.getKineidos().trim(), code_scanorgenerate, true);
        } else {
            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);
            alert.setTitle("ΠΡΟΣΟΧΗ");
            alert.setMessage("Το συγκεκριμένο είδος έχει barcode, Θέλετε να γίνει αντικατάσταση;");

            alert.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ektDialog.setPosition(position);
                    ektDialog.DisplayHasbarcodeOnitDialog(detailes.getKineidos().trim(), code_scanorgenerate, true);
                }
            });

            alert.setNegativeButton("Οχι",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            alert.create().show();
        }
    }

    /**
     * getApbarcd must not be null, since it is trimmed before being checked. An empty barcode
     * leads to the offer to create one; otherwise the label-count dialog opens.
     */
    private void printbarcodeprocedure(OrderClass_Item_model detailes, int position) {
        String barcode_edibas = detailes.getApbarcd().trim();
        if (barcode_edibas == null || barcode_edibas.isEmpty()) {
            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);
            alert.setTitle("ΠΡΟΣΟΧΗ");
            alert.setMessage("Το συγκεκριμένο είδος δεν έχει barcode, Θέλετε να γίνει δημιουργία;");

            alert.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ektDialog.setPosition(position);
                    ektDialog.DisplayHasbarcodeOnitDialog(detailes.getKineidos().trim(), code_scanorgenerate, true);
                }
            });

            alert.setNegativeButton("Όχι",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            alert.create().show();
        } else {
            ektDialog.DisplayhowmanybarcodesDialog(detailes.getKineidos().trim(), true);
        }

    }

    /**
     * Validates the typed quantity on focus loss, stores it or a fallback, redraws, and pushes
     * every total to the form.
     */
    private void CheckAndUpdateItemSum(ViewHolderSimple viewHolder, OrderClass_Item_model detailes) {
        try {
            double value = Double.parseDouble(viewHolder.item_sum.getText().toString().replace(",", "."));
            // With kinstatus 1 or less the item's sales minimum and increment apply; any other
            // status only needs a positive value.
            if (kinstatus <= 1) {
                if (detailes.getAp_sales_min_qty() != 1) {
                    // Only quantities of the form min + k × increment are accepted. With min 6 and
                    // increment 6, 18 passes because (18 − 6) % 6 is 0. 10 fails and the quantity
                    // falls back to 6, and so do 0 and quantities below the minimum. This rule is
                    // skipped entirely when the minimum is exactly 1.
                    if (value <= 0 || value < detailes.getAp_sales_min_qty() || detailes.getAp_sales_incr_qty() == 0 || BigDecimal.valueOf(value).subtract(BigDecimal.valueOf(detailes.getAp_sales_min_qty())).remainder(BigDecimal.valueOf(detailes.getAp_sales_incr_qty())).signum() != 0) {
                        Toast.makeText(context, "Δεν επιτρέπεται ποσότητα διαφορετικής της επιτρεπόμενης για το συγκεκριμένο είδος!", Toast.LENGTH_SHORT).show();
                        detailes.setKinposot(detailes.getAp_sales_min_qty());
                        notifyDataSetChanged();
                    } else {
                        detailes.setKinposot(value);
                        notifyDataSetChanged();
                    }
                } else {
                    detailes.setKinposot(value);
                    notifyDataSetChanged();
                }

            } else {

                if (value <= 0) {
                    Toast.makeText(context, "Δεν επιτρέπεται αρνητική ή μηδενική ποσότητα!", Toast.LENGTH_SHORT).show();

                    // A zero or negative entry leaves the model unchanged, and the redraw puts the
                    // old quantity back into the field.
                    notifyDataSetChanged();
                } else {
                    detailes.setKinposot(value);
                    notifyDataSetChanged();
                }
            }
            ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
            ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
            ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
        } catch (Exception e) {
            // Text that is not a number falls back to the item minimum when kinstatus is 1 or
            // less, otherwise to 1.
            if (kinstatus <= 1) {
                detailes.setKinposot(detailes.getAp_sales_min_qty());
            } else {
                detailes.setKinposot(1d);
            }
            notifyDataSetChanged();
            ((Paralavi_Paraggelies_Prosofores_Form) context).update_temaxia(get_sunolikatemaxia());
            ((Paralavi_Paraggelies_Prosofores_Form) context).update_sunolikiaxia(getTelikiAxia());
            ((Paralavi_Paraggelies_Prosofores_Form) context).update_axiaFPA(getSunolikiAxiaFpa());
            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxia(getKathariAxia());
            ((Paralavi_Paraggelies_Prosofores_Form) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());


        }
    }

    /**
     * Each quantity is cut to a whole number before adding, so 2.5 and 1.5 count as 3, not 4. A
     * null list gives 0.
     */
    public int get_sunolikatemaxia() {
        int sunolikotemaxia = 0;
        if (order_list != null) {
            for (int i = 0; i < order_list.size(); i++) {
                sunolikotemaxia += (int) order_list.get(i).getKinposot();
            }
        }
        return sunolikotemaxia;
    }

    /**
     * Value with tax but no discounts: getTmonad × quantity × (1 + getFpa/100). Example: 10 × 3 at
     * 24% adds 37.2. The picking paths push this value instead of getTelikiAxia.
     */
    public double getAxia() {
        double temaxia = 0;
        for (int i = 0; i < order_list.size(); i++) {

            double kostos_xwris_ekptoseis = order_list.get(i).getTmonad();
            kostos_xwris_ekptoseis *= order_list.get(i).getKinposot();
            kostos_xwris_ekptoseis *= 1 + (order_list.get(i).getFpa() / (double) 100);
            temaxia += kostos_xwris_ekptoseis;

        }
        return temaxia;
    }


    /**
     * Outside picking mode any value other than 0 passes, negatives included, and 0 shows a toast.
     * In picking mode the value must be at least 0, at most the ordered amount and at least the
     * invoiced amount. With 10 ordered and 3 invoiced, 2 and 11 fail and 5 passes. A negative
     * value fails without a message.
     */
    public boolean checkValidpicks(double inserted, double orderedvalue, double invoicedvalue) {
        if (!pickingMode) {
            if (inserted != 0) {
                return true;
            } else {
                Toast.makeText(getContext(), "Η επιλεγμένη ποσότητα δεν μπορεί να ειναι 0!", Toast.LENGTH_SHORT).show();
                return false;
            }

        } else {
            if (inserted >= 0) {
                if (inserted <= orderedvalue) {
                    if (inserted >= invoicedvalue) {

                        return true;
                    } else {
                        Toast.makeText(getContext(), "Δεν μπορεί η επιλεγμένη ποσότητα να είναι μικρότερη από τα τιμολογημένα!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(getContext(), "Δεν μπορείτε να ορίσετε μεγαλύτερη ποσότητα από την απαιτούμενη!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                return false;
            }
        }
    }




    /**
     * Returns false when the price is below the item minimum. It starts from the gross getTimi,
     * applies both line discounts and then the order discount. Example: 100 with 10% and 5% gives
     * 85.5, and a 10% order discount gives 76.95, which fails against a minimum of 80.
     */
    public boolean CheckifPriceHasNoProfit(OrderClass_Item_model detailes) {
        boolean is_price_ok = true;
        if (shouldalert) {
            double temp;

            temp = detailes.getTimi() - (detailes.getTimi() * detailes.getKinekptosi() / (double) 100);

            temp = temp - ((temp * detailes.getKinekptosi2()) / (double) 100);


            double temp2 = temp - ((temp * genikiEkptosi) / 100);
            if (temp2 < detailes.getMiniumSalePrice()) {
                is_price_ok = false;
            }
        }


        return is_price_ok;
    }

    public void setShouldalert(boolean shouldalert) {
        this.shouldalert = shouldalert;
    }

    /**
     * context must be an Activity. When no view has focus, nothing is hidden.
     */
    public void hidekeyboard() {
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Cached child views of an editing-mode row, filled once when the row view is first inflated.
     */
    static class ViewHolderSimple {
        TextView item_name;
        TextView item_code;
        TextView item_ekptosi;
        EditText item_sum;
        public ImageView item_image;
        public ImageView imageviewplus;
        public ImageView imageviewminus;
        Button serialbuttons;
        TextView item_barcode;
        CardView cardView;
        TextView item_thesi;
        TextView item_apothema;
        EditText txttmonados;
        EditText txtekpt1;
        EditText txtekpt2;
        TextView txttem;
        TextView txtsunaxia;
        LinearLayout ekpt2layout;
        TextView txtstar;
        TextView txtstarsun;
    }

    /**
     * Cached child views of a picking-mode row, filled once when the row view is first inflated.
     */
    static class ViewHolder {
        TextView txtkinonomasia;
        TextView txtkineidos;
        EditText txtkinpick;
        TextView txttemaxia;
        TextView txttimologimena;
        TextView txtapthesi;
        ImageView item_image;
        ImageView imageviewplus;
        ImageView imageviewminus;
        TextView txtbarcode;
        CardView cardView;
        TextView txtdiathapothema;
        TextView txtsaxia;
        TextView txtpartnumber;
    }
}
