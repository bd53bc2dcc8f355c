/*
 * Binds a list of OrderClass_Item_model lines to list rows and keeps the hosting formaTimologisis
 * screen's totals in step with every edit. A static picking flag selects one of two row layouts in
 * getView. Picking rows count picked units against a required quantity, while the other rows let
 * the user edit quantity, unit price and up to two percentage discounts. Scans and code lookups
 * enter through the search_*_inlist methods, and row buttons, popup menus and small dialogs change
 * fields on the shared list. After each change the adapter calls notifyDataSetChanged and pushes
 * recomputed totals to the activity by casting its Context. Missing product images are copied from
 * an SMB share by getImage tasks into app storage, and rows then load them from there.
 */
package zalnozo.primemobileerp.pwliseis.timologisi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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
import zalnozo.primemobileerp.Paraggelies.DialogProsforaItemValues;
import zalnozo.primemobileerp.Paraggelies.OrderClass_Item_model;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.ScanBarcodeDialog;
import zalnozo.primemobileerp.WaitDialog;
import zalnozo.primemobileerp.camera_overlay_activity;

public class timologisiAdapter extends ArrayAdapter<OrderClass_Item_model> {
    /**
     * Request code handed to ektDialog each time its scan-or-generate barcode dialog is opened
     * from a row menu or one of the barcode procedures.
     */
    final int code_scanorgenerate = 33;
    /**
     * Builder, view and dialog shared by openThesiDialog, openbarcodeNumberDialog and
     * openserialNumberDialog. Each call overwrites them, so the button handlers and save_serial
     * always act on the most recently opened of these dialogs.
     */
    private AlertDialog.Builder mybuilder;
    private View dialogview;
    private String ConnectionString;
    /**
     * Counts down the serial dialogs still to be shown. A long press on the picking quantity sets
     * it to the row quantity, and save_serial decrements it while deciding whether to reopen the
     * dialog.
     */
    private int loopTimes = 0; // for serial use
    /**
     * Point at the input fields of the barcode and serial dialogs last opened. They stay null
     * until the matching dialog has been shown, which setBarcodetext, setSerialtext and
     * save_serial depend on.
     */
    private EditText editbarcode, editserial;
    /**
     * Image downloads started by getView, kept so cancelRunningTasks can stop them. Every bind
     * that finds no cached image and has photo access adds another task.
     */
    private List<AsyncTask> myimageTasks = new ArrayList<>();
    private String serialtext;
    private String barcodetext;
    /**
     * When false, CheckifPriceHasNoProfit reports every line as acceptable, so no row is painted
     * red and no minimum-price toast appears.
     */
    private boolean shouldalert = true;
    private List<OrderClass_Item_model> order_list;
    private Context context;
    EktypwseisBarcodeDialog ektDialog;
    private int layout_resource_used = 0;
    /**
     * Static, so it is shared by every instance. The constructor of the most recently created
     * adapter decides the row layout branch and the validation rules in checkValidpicks for all of
     * them.
     */
    private static boolean pickingMode;
    /**
     * Chooses the quantity rules. At 1 or below, steps and checks use the item's minimum and
     * increment quantities; above 1, quantities move in steps of one unit and only need to be
     * positive.
     */
    private int kinstatus;
    /**
     * Single switch returned by isEnabled and areAllItemsEnabled for all rows. The plus, minus and
     * image handlers test it before changing anything.
     */
    private boolean enabled = true;
    private SharedPreferences sharedPreferencesPRA;
    /**
     * Connection settings for the image share, read once in the constructor and used by every
     * getImage task.
     */
    private String ipPhotos;
    private boolean DisplayXondriki, displayPhotos;
    public double ekptosiPelati;
    private boolean ektoseisEditableState = true;
    private String sharefolder;
    private String shareusername, sharepassword, sharepath;
    private Dialog mydialog;

    /**
     * Set through adapterHasFPA. Decides whether the row total starts from getTimi or
     * getTimiXorisFPA, and whether the star markers in non-picking rows are hidden.
     */
    private boolean hasfpa;
    /**
     * Renders at least one integer digit and exactly two decimals, for example 3 as 3.00 and 0.5
     * as 0.50.
     */
    private NumberFormat numberFormat = new DecimalFormat("#0.00");
    private WaitDialog dialog;
    /**
     * Whole-document percentage discount. It is applied after both per-line discounts in
     * getKathariAxiaMetaEkpt, getTelikiAxia and CheckifPriceHasNoProfit, but not in the row totals
     * drawn by getView.
     */
    private double genikiEkptosi;
    /**
     * Last dialog created by the position flows in the picking menu or orismos_thesis_procedure.
     * It is returned by r_scanbarcode and stays null until one of those flows runs.
     */
    ScanBarcodeDialog scanBarcodeDialog;

    /**
     * Plain sum of getApmagora over all lines, not weighted by quantity; an empty list gives 0.
     */
    public double getAPMsum() {
        double sum = 0;
        for (OrderClass_Item_model item : order_list) {
            sum += item.getApmagora();
        }
        return sum;
    }

    public void setKinstatusforadapter(int someInt) {
        this.kinstatus = someInt;
    }

    public void adapterHasFPA(boolean hasfpa) {
        this.hasfpa = hasfpa;
    }

    /**
     * The same list is handed to ArrayAdapter and kept as order_list, so super.add and direct
     * edits of order_list change one shared list. Share settings fall back to empty strings, and
     * the two display flags fall back to false, when the preferences hold no value.
     */
    public timologisiAdapter(Context context, int resourceLayout, List<OrderClass_Item_model> objects, boolean picking) {
        super(context, resourceLayout, objects);
        this.order_list = objects;
        this.context = context;
        this.layout_resource_used = resourceLayout;
        pickingMode = picking;
        ektDialog = new EktypwseisBarcodeDialog(context);
        sharedPreferencesPRA = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        ipPhotos = sharedPreferencesPRA.getString("shareip", "");
        DisplayXondriki = sharedPreferencesPRA.getBoolean("DisplayXondriki", false);
        displayPhotos = sharedPreferencesPRA.getBoolean("DisplayPhotos", false);
        sharefolder = sharedPreferencesPRA.getString("sharefolder", "");
        shareusername = sharedPreferencesPRA.getString("shareusername", "");
        sharepassword = sharedPreferencesPRA.getString("sharepassword", "");
        sharepath = sharedPreferencesPRA.getString("sharepath", "");
        dialog = new WaitDialog(context);
    }

    public void setEktoseisEditableState(boolean ektoseisEditableState) {
        this.ektoseisEditableState = ektoseisEditableState;
    }

    public ScanBarcodeDialog r_scanbarcode() {
        return scanBarcodeDialog;
    }

    public void setGenikiEkptosi(double text) {
        this.genikiEkptosi = text;
    }

    /**
     * Applies both line discounts in sequence, each to the already reduced price, then multiplies
     * by quantity and by getFpaomada1 taken as a percentage. Example: price 10 with discounts 10
     * and 5 gives 9, then 8.55. With quantity 2 and rate 24 the line adds 8.55 × 2 × 0.24 = 4.104.
     * genikiEkptosi is not applied here, unlike getKathariAxiaMetaEkpt and getTelikiAxia.
     */
    public double getSunolikiAxiaFpa() {
        double axia = 0;
        for (OrderClass_Item_model item : order_list) {
            double tmonadixorisfpa = item.getTimiXorisFPA();
            tmonadixorisfpa = tmonadixorisfpa - (tmonadixorisfpa * item.getKinekptosi() / 100);
            tmonadixorisfpa = tmonadixorisfpa - (tmonadixorisfpa * item.getKinekptosi2() / 100);
            // The 100.0 literal keeps the division in floating point whatever numeric type
            // getFpaomada1 returns, so a rate of 24 becomes 0.24 rather than 0.
            double fpa = item.getFpaomada1() / 100.0;
            axia += tmonadixorisfpa * (item.getKinposot()) * (fpa);
        }
        return axia;
    }

    public double getKathariAxia() {
        double temp = 0;
        for (OrderClass_Item_model item : order_list) {
            double tmonad = item.getTimiXorisFPA();
            double posot = item.getKinposot();
            temp += tmonad * posot;
        }
        return temp;
    }


    /**
     * Uses the same per-line discount chain as the tax total, but takes the general discount once
     * from the summed amount. Because it is a single percentage, this equals applying it to each
     * line. Example: lines worth 17.10 and 10 with genikiEkptosi 10 give 27.10 − 2.71 = 24.39.
     */
    public double getKathariAxiaMetaEkpt() {
        double temp = 0;
        for (OrderClass_Item_model item : order_list) {
            double tmonadixorisfpa = item.getTimiXorisFPA();
            tmonadixorisfpa = tmonadixorisfpa - (tmonadixorisfpa * item.getKinekptosi() / 100);
            tmonadixorisfpa = tmonadixorisfpa - (tmonadixorisfpa * item.getKinekptosi2() / 100);
            double posot = item.getKinposot();
            temp += tmonadixorisfpa * posot;
        }
        temp = temp - (temp * genikiEkptosi / 100);
        return temp;
    }

    /**
     * For each line: the price less discount 1, less discount 2, times quantity, less
     * genikiEkptosi, then plus getFpaomada1 percent of that amount. Example: 10 → 9 → 8.55, × 2 =
     * 17.10, less 10% = 15.39, plus 24% = 19.0836.
     */
    public double getTelikiAxia() {
        double telikiaxia = 0;
        for (OrderClass_Item_model item : order_list) {
            double tmonadixorisfpa = item.getTimiXorisFPA();
            tmonadixorisfpa = tmonadixorisfpa - (tmonadixorisfpa * item.getKinekptosi() / 100);
            tmonadixorisfpa = tmonadixorisfpa - (tmonadixorisfpa * item.getKinekptosi2() / 100);
            tmonadixorisfpa = tmonadixorisfpa * (item.getKinposot());
            tmonadixorisfpa = tmonadixorisfpa - (tmonadixorisfpa * genikiEkptosi / 100);
            double fpa = item.getFpaomada1() / 100.0;
            // x * fpa + x equals x × (1 + rate), so the rate is added on top of the fully
            // discounted line amount.
            tmonadixorisfpa = tmonadixorisfpa * fpa + tmonadixorisfpa;

            telikiaxia += tmonadixorisfpa;
        }
        return telikiaxia;
    }

    /**
     * Requires the adapter's Context to be an Activity because of the casts. The bitmap comes from
     * ProductsClass.getImageBitmapMainthread on the calling thread, using the trimmed code and the
     * key "o" followed by viewid + 1. That key is "o1" for the 0 passed by getView. Glide then
     * displays the bitmap full screen.
     */
    public void openPhotoDialog(String eidos, int viewid) {
        androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder((Activity) context);
        final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        final View promptsView = inflater.inflate(R.layout.dialog_image_fullscreen, null);
        ImageView imageview = (ImageView) promptsView.findViewById(R.id.imageview);
        builder1.setView(promptsView);
        Bitmap mybitmap = ProductsClass.getImageBitmapMainthread(eidos.trim(), "o" + (viewid + 1));
        Glide.with(imageview).load(mybitmap).into(imageview);
        final androidx.appcompat.app.AlertDialog dialog = builder1.create();
        dialog.show();
        // Tapping anywhere on the surrounding layout closes the dialog; there is no separate close
        // button.
        RelativeLayout innerlayout = (RelativeLayout) promptsView.findViewById(R.id.relativelayout);
        innerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fills the open barcode dialog's field. editbarcode is assigned only by
     * openbarcodeNumberDialog, so this call must follow that one.
     */
    public void setBarcodetext(String s) {
        this.barcodetext = s;
        editbarcode.setText(s);
    }

    /**
     * Fills the open serial dialog's field. editserial is assigned only by openserialNumberDialog,
     * so this call must follow that one.
     */
    public void setSerialtext(String s) {
        this.serialtext = s;
        editserial.setText(s);
    }

    /**
     * Asks whether a barcode already stored on a line should also be written to the database. Only
     * the positive button runs ProductsClass.UpdateEIDOSBARCODE, with the barcode first and the
     * item code second. The negative button just closes the dialog.
     */
    public void show_update_SQLBarcode_Dialog(final String barcode, final String kodikoseidous) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Ενημέρωση Barcode");
        dialog.setMessage("θέλετε να ενημερώσετε το barcode του είδος στην Βάση σας?");
        dialog.setPositiveButton("ΕΝΗΜΕΡΩΣΗ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ProductsClass.UpdateEIDOSBARCODE execute = new ProductsClass.UpdateEIDOSBARCODE();
                execute.execute(barcode, kodikoseidous);

            }
        });

        dialog.setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.create().show();
    }

    /**
     * Asks whether a position stored on a line should also be written to the database. Only the
     * positive button runs ProductsClass.UpdateEIDOSTHESI, with the position first and the item
     * code second.
     */
    public void show_update_Thesi_Dialog(final String thesi, final String kodikoseidous) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Ενημέρωση Θέσης");
        dialog.setMessage("θέλετε να ενημερώσετε την θέση του είδος στην Βάση σας?");
        dialog.setPositiveButton("ΕΝΗΜΕΡΩΣΗ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ProductsClass.UpdateEIDOSTHESI execute = new ProductsClass.UpdateEIDOSTHESI();
                execute.execute(thesi, kodikoseidous);

            }
        });

        dialog.setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.create().show();
    }

    /**
     * Lets the user type a position for the line at the given index. The value is stored on the
     * line before show_update_Thesi_Dialog offers the database update, so declining that offer
     * still keeps the local change.
     */
    public void openThesiDialog(final int position){
        mybuilder = new AlertDialog.Builder(getContext());
        dialogview = LayoutInflater.from(getContext()).inflate(R.layout.thesidialog, null);
        mybuilder.setView(dialogview);
        mydialog = mybuilder.create();
        mydialog.show();

        final EditText editthesi = dialogview.findViewById(R.id.editthesi);

        // The cursor stays hidden; a tap selects all the text so the next entry or scan replaces
        // the old value.
        editthesi.setCursorVisible(false);
        editthesi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editthesi.selectAll();
                editthesi.requestFocus();
            }
        });
        editthesi.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed here: the text is selected and the keyboard hidden, but
                // nothing is saved until the insert button is pressed.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    editthesi.selectAll();
                    ((InputMethodManager) timologisiAdapter.this.context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editthesi.getWindowToken(), 0);
                    editthesi.requestFocus();
                    return true;
                }

                return false;
            }
        });

        AppCompatButton btn_insert = (AppCompatButton) dialogview.findViewById(R.id.btn_insert);

        btn_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String thesi = String.valueOf(editthesi.getText());
                // Rejects an empty field and the literal text null; the dialog stays open so the
                // user can retry.
                if (thesi.isEmpty() || thesi.equals("null")) {
                    Toast.makeText(getContext(), "Η θέση δεν μπορεί να είναι κενή.", Toast.LENGTH_SHORT).show();
                } else {
                    order_list.get(position).setApthesi(thesi);
                    Toast.makeText(getContext(), "Η θέση προστέθηκε.", Toast.LENGTH_SHORT).show();
                    // Reads the value back from the line so the confirmation carries exactly what
                    // was stored, together with the line's item code.
                    show_update_Thesi_Dialog(order_list.get(position).getApthesi(), order_list.get(position).getKineidos());
                    notifyDataSetChanged();
                    ((InputMethodManager) timologisiAdapter.this.context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editthesi.getWindowToken(), 0);
                    mydialog.dismiss();

                }
            }
        });

        AppCompatButton btn_cancel = (AppCompatButton) dialogview.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) timologisiAdapter.this.context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editthesi.getWindowToken(), 0);
                mydialog.dismiss();
            }
        });

    }

    /**
     * Same flow as openThesiDialog, but for the line's barcode and with a scan button. The scan
     * starts camera_overlay_activity for a result with request code 2 through the activity. A
     * returned value can be placed into this dialog's field with setBarcodetext while the dialog
     * is open.
     */
    public void openbarcodeNumberDialog(final int position){
        mybuilder = new AlertDialog.Builder(getContext());
        dialogview = LayoutInflater.from(getContext()).inflate(R.layout.barcode_insert_dialog, null);
        mybuilder.setView(dialogview);
        mydialog = mybuilder.create();
        mydialog.show();
        editbarcode = dialogview.findViewById(R.id.editbarcode);
        editbarcode.setCursorVisible(false);
        editbarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editbarcode.selectAll();
                editbarcode.requestFocus();
            }
        });
        editbarcode.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    editbarcode.selectAll();
                    ((InputMethodManager) timologisiAdapter.this.context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                    editbarcode.requestFocus();
                    return true;
                }

                return false;
            }
        });

        ImageView scanbtn = dialogview.findViewById(R.id.scanbtn);
        scanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, camera_overlay_activity.class);
                ((formaTimologisis) context).startActivityForResult(intent, 2);
            }
        });

        AppCompatButton btn_insert = (AppCompatButton) dialogview.findViewById(R.id.btn_insert);

        btn_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String barcode = String.valueOf(editbarcode.getText());
                if (barcode.isEmpty() || barcode.equals("null")) {
                    Toast.makeText(getContext(), "Το barcode δεν μπορεί να είναι κενό.", Toast.LENGTH_SHORT).show();
                } else {
                    // The barcode is kept on the line before the user is asked about the database
                    // update, so declining still leaves the line changed.
                    order_list.get(position).setApbarcd(barcode);
                    Toast.makeText(getContext(), "Το barcode προστέθηκε.", Toast.LENGTH_SHORT).show();
                    show_update_SQLBarcode_Dialog(order_list.get(position).getApbarcd(), order_list.get(position).getKineidos());
                    notifyDataSetChanged();
                    ((InputMethodManager) timologisiAdapter.this.context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                    mydialog.dismiss();

                }
            }
        });

        AppCompatButton btn_cancel = (AppCompatButton) dialogview.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) timologisiAdapter.this.context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                mydialog.dismiss();
            }
        });

    }

    /**
     * Validates and stores the serial typed into the open serial dialog for the line at position.
     * Empty input, the literal null and duplicates (checked with searchSerialInList on that line
     * only) are refused with a toast, and the dialog stays open. An accepted serial counts as one
     * picked unit, so getKinpick rises by one and the activity's piece count and getAxia total are
     * refreshed.
     */
    public void save_serial(int position) {
        String shmserial = String.valueOf(editserial.getText());
        if (shmserial.isEmpty() || shmserial.equals("null")) {
            Toast.makeText(getContext(), "Το serial number δεν μπορεί να είναι κενό.", Toast.LENGTH_SHORT).show();
        } else {
            if (!order_list.get(position).searchSerialInList(shmserial)) {
                order_list.get(position).insertSerialNumber(shmserial);
                Toast.makeText(getContext(), "Το serial number προστέθηκε.", Toast.LENGTH_SHORT).show();
                ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editserial.getWindowToken(), 0);

                mydialog.dismiss();
                // The pick is incremented here rather than by the caller. For serial-tracked
                // items, search_barcode_inlist, the plus button and the long press open this
                // dialog instead of incrementing the pick themselves.
                order_list.get(position).setKinpick(order_list.get(position).getKinpick() + 1);
                notifyDataSetChanged();
                ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                ((formaTimologisis) context).update_sunolikiaxia(getAxia());
                // Chains dialogs while more serials are owed. Example with loopTimes 3: after the
                // first save it drops to 2 and a new dialog opens, and after the second it drops
                // to 1 and another opens. After the third save nothing more opens, so three
                // serials are collected. With loopTimes at 0 or 1, no further dialog follows.
                if (loopTimes > 1) {
                    loopTimes--;
                    openserialNumberDialog(position);
                }
            } else
                Toast.makeText(getContext(), "Το serial number υπάρχει ήδη.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the serial entry dialog for one line. Its scan button requests code 22 from
     * camera_overlay_activity through the activity. Entries are committed by Enter or by the
     * insert button, both through save_serial, so the pick count and the dialog loop behave the
     * same either way.
     */
    public void openserialNumberDialog(final int position){
        mybuilder = new AlertDialog.Builder(getContext());
        dialogview = LayoutInflater.from(getContext()).inflate(R.layout.serialnumber_insert_dialog, null);
        mybuilder.setView(dialogview);
        mydialog = mybuilder.create();
        mydialog.show();
        editserial = dialogview.findViewById(R.id.editserial);
        editserial.setCursorVisible(false);
        editserial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editserial.selectAll();
                editserial.requestFocus();
            }
        });
        editserial.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // A value equal to the line's own barcode is not saved as a serial. The text
                    // is selected instead, so the next scan overwrites it.
                    if (!editserial.getText().toString().equals(order_list.get(position).getApbarcd())) {
                        save_serial(position);
                    } else {
                        editserial.selectAll();
                        ((InputMethodManager) timologisiAdapter.this.context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editserial.getWindowToken(), 0);
                        editserial.requestFocus();
                    }
                    return true;
                }

                return false;
            }
        });

        ImageView scanbtn = dialogview.findViewById(R.id.scanbtn);
        scanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, camera_overlay_activity.class);
                ((formaTimologisis) context).startActivityForResult(intent, 22);
            }
        });

        AppCompatButton btn_insert = (AppCompatButton) dialogview.findViewById(R.id.btn_insert);

        btn_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save_serial(position);
            }
        });

        AppCompatButton btn_cancel = (AppCompatButton) dialogview.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editserial.getWindowToken(), 0);
                mydialog.dismiss();
            }
        });

    }


    /**
     * Only tasks in the RUNNING state receive cancel(true), which may interrupt their worker
     * thread. The list is cleared afterwards whatever each task's state.
     */
    public void cancelRunningTasks() {
        for (AsyncTask task : myimageTasks) {
            if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
                task.cancel(true);
            }
        }
        myimageTasks.clear();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the single enabled flag for every position, so rows are enabled or disabled all
     * together.
     */
    @Override
    public boolean isEnabled(int position) {
        return enabled;
    }

    /**
     * Finds the first line whose trimmed barcode equals the trimmed input, or the input with a 0
     * prepended. A scanned 123 therefore also matches a stored 0123, but a scanned 0123 does not
     * match a stored 123. On a match the row is redrawn and scrolled to, and all five activity
     * totals are updated even when the pick was refused. When nothing matches, it returns false
     * and changes nothing.
     */
    public boolean search_barcode_inlist(String barcode) {
        boolean found = false;
        for (int i = 0; i < order_list.size(); i++) {
            if (barcode.trim().equals(order_list.get(i).getApbarcd().trim()) || (("0" + barcode.trim()).equals(order_list.get(i).getApbarcd().trim()))) {
                found = true;
                // In picking mode the next pick must pass checkValidpicks. Serial-tracked items,
                // for users with ProductsClass.accessLevel 2 or more, open the serial dialog and
                // leave the increment to save_serial. Outside picking mode the pick rises by one
                // without any check.
                if (pickingMode) {
                    if (checkValidpicks(order_list.get(i).getKinpick() + 1, order_list.get(i).getKinposot(), order_list.get(i).getKinektel()))
                    {
                        if(order_list.get(i).getHasSerial()==1 && ProductsClass.accessLevel >= 2){
                            openserialNumberDialog(i);
                        }else{
                            order_list.get(i).setKinpick(order_list.get(i).getKinpick() + 1);
                        }

                    }
                } else
                    order_list.get(i).setKinpick(order_list.get(i).getKinpick() + 1);
                notifyDataSetChanged();
                ((formaTimologisis) context).scrollListTo(i);
                ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
                ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
                ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
                ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                // Stops at the first match, so when two lines share a barcode only the earlier one
                // ever advances.
                break;
            }
        }
        return found;
    }

    /**
     * Matches on the trimmed item code. In picking mode a valid next pick raises getKinpick;
     * otherwise the order quantity getKinposot rises by one instead, so the same lookup changes
     * different fields in the two modes. Serial dialogs are never opened from here.
     */
    public boolean search_kodikos_inlist(String kodikos) {
        boolean found = false;
        for (int i = 0; i < order_list.size(); i++) {
            if (kodikos.trim().equals(order_list.get(i).getKineidos().trim())) {
                found = true;
                if (pickingMode) {
                    if (checkValidpicks(order_list.get(i).getKinpick() + 1, order_list.get(i).getKinposot(), order_list.get(i).getKinektel()))
                        order_list.get(i).setKinpick(order_list.get(i).getKinpick() + 1);
                } else
                    order_list.get(i).setKinposot(order_list.get(i).getKinposot() + 1);
                notifyDataSetChanged();
                ((formaTimologisis) context).scrollListTo(i);
                ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
                ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
                ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
                ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                break;
            }
        }
        return found;
    }

    /**
     * Compares codes without trimming, so surrounding spaces prevent a match. With editempty true
     * the matching line is only scrolled to and redrawn; with false its pick rises when
     * checkValidpicks accepts it. Only the piece count and the getAxia total are pushed, not the
     * other three totals.
     */
    public boolean search_code_inlist(String kodikos, boolean editempty) {
        boolean found = false;
        for (int i = 0; i < order_list.size(); i++) {
            if (kodikos.equals(order_list.get(i).getKineidos())) {
                found = true;
                if (!editempty) {
                    if (checkValidpicks(order_list.get(i).getKinpick() + 1, order_list.get(i).getKinposot(), order_list.get(i).getKinektel()))
                        order_list.get(i).setKinpick(order_list.get(i).getKinpick() + 1);
                }
                notifyDataSetChanged();
                ((formaTimologisis) context).scrollListTo(i);
                ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                ((formaTimologisis) context).update_sunolikiaxia(getAxia());

                break;
            }
        }
        return found;
    }

    public List<OrderClass_Item_model> getItems() {
        return order_list;
    }

    /**
     * Counts order_list directly. Because ArrayAdapter holds the same list, lines removed straight
     * from order_list disappear once notifyDataSetChanged runs.
     */
    @Override
    public int getCount() {

        return this.order_list.size();
    }

    /**
     * ArrayAdapter appends to the list it shares with order_list, so getCount already includes the
     * new line when its index is taken for scrolling. Every total is then recomputed from the
     * whole list.
     */
    @Override
    public void add(OrderClass_Item_model object) {
        super.add(object);
        final int lastItemIndex = getCount() - 1; // calculate the last item index in your data set
        ((formaTimologisis) context).scrollListTo(lastItemIndex);
        notifyDataSetChanged();
        ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
        ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
        ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
        ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
        ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
    }

    /**
     * Each quantity is truncated to int before summing, so 2.5 and 1.5 give 2 + 1 = 3, not 4. A
     * null list yields 0.
     */
    public int get_sunolikatemaxia() {
        int t = 0;
        if (order_list != null) {
            for (int i = 0; i < order_list.size(); i++) {
                int temaxia = (int) order_list.get(i).getKinposot();
                t += temaxia;
            }
        }
        return t;
    }

    /**
     * Uses getTmonad and getFpa, which are separate from the fields in getTelikiAxia, and applies
     * no discount. Example: 5 × 3 at rate 24 gives 15 × 1.24 = 18.6. The serial, picking and
     * picking-menu removal handlers send this figure as the activity's total, while the other
     * edits send getTelikiAxia.
     */
    public double getAxia() {
        double temp = 0;
        for (OrderClass_Item_model item : order_list) {
            double tmonad = item.getTmonad();
            double posot = item.getKinposot();
            double fpaomada = item.getFpa();
            temp += tmonad * posot * (1 + (fpaomada / 100));
        }
        return temp;
    }

    /**
     * Returns false when the line's getTimi, after discount 1, discount 2 and genikiEkptosi, falls
     * below getMiniumSalePrice. Example: price 10 with discount 20 gives 8; with a minimum of 9
     * the result is false, and getView paints the row red. When shouldalert is false the check is
     * skipped and true is returned.
     */
    public boolean CheckifPriceHasNoProfit(OrderClass_Item_model orderitem) {
        boolean flag = true;
        if (shouldalert) {
            double tmonadixorisfpa = orderitem.getTimi();
            tmonadixorisfpa = tmonadixorisfpa - (tmonadixorisfpa * orderitem.getKinekptosi() / 100);
            double tmonadixorisfpakaiekptosi = tmonadixorisfpa - (tmonadixorisfpa * orderitem.getKinekptosi2() / 100);
            tmonadixorisfpakaiekptosi = tmonadixorisfpakaiekptosi - (tmonadixorisfpakaiekptosi * genikiEkptosi / 100);

            if (tmonadixorisfpakaiekptosi < orderitem.getMiniumSalePrice()) {
                flag = false;
            }
        }
        return flag;
    }

    public void setShouldalert(boolean flag) {
        this.shouldalert = flag;
    }

    /**
     * Hides the soft keyboard for whichever view of the Activity holds focus; nothing happens when
     * no view is focused.
     */
    public void hidekeyboard() {
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return enabled;
    }

    /**
     * Builds or recycles one row in the constructor's layout, caching child views in a tag holder.
     * In picking mode the row shows required, invoiced and picked amounts; otherwise it exposes
     * quantity, price and discounts as editable fields. Listeners are reattached on every bind and
     * capture this position and item, so a recycled view always acts on the line it currently
     * shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int pos = position;
        // Kept final so the listeners created below act on this bind's line.
        final OrderClass_Item_model item = getItem(position);

        if (pickingMode) {
            ViewHolder holder; // view lookup cache stored in tag

            // Inflates only when there is no view to recycle. The holder is stored as the tag so
            // later binds skip findViewById.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layout_resource_used, null, true);
                holder = new ViewHolder();
                holder.txtkinonomasia = (TextView) convertView.findViewById(R.id.txtkinonomasia);
                holder.txtkineidos = (TextView) convertView.findViewById(R.id.txtkineidos);
                holder.txtkinpick = (EditText) convertView.findViewById(R.id.txtkinpick);
                holder.txtapthesi = (TextView) convertView.findViewById(R.id.txtapthesi);
                holder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
                holder.imageviewplus = (ImageView) convertView.findViewById(R.id.imageviewplus);
                holder.imageviewminus = (ImageView) convertView.findViewById(R.id.imageviewminus);
                holder.cardView = (CardView) convertView.findViewById(R.id.cardview);
                holder.txttemaxia = (TextView) convertView.findViewById(R.id.txttemaxia);
                holder.txttimologimena = (TextView) convertView.findViewById(R.id.txttimologimena);
                holder.txtdiathapothema = (TextView) convertView.findViewById(R.id.txtdiathapothema);
                holder.txtbarcode = (TextView) convertView.findViewById(R.id.txtbarcode);
                holder.txtsaxia = convertView.findViewById(R.id.txtsaxia);
                holder.txtpartnumber = convertView.findViewById(R.id.txtpartnumber);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Disables the card when the adapter is switched off.
            if (!isEnabled(pos)) {
                holder.cardView.setEnabled(false);
            }
            holder.txtkinonomasia.setText(item.getKinonomasia());
            holder.txtkineidos.setText(item.getKineidos());
            holder.txtkinpick.setText(String.valueOf(item.getKinpick()));
            holder.txttemaxia.setText(numberFormat.format(item.getKinposot()));
            holder.txttimologimena.setText(numberFormat.format(item.getKinektel()));
            holder.txtapthesi.setText(item.getApthesi());
            holder.txtsaxia.setText(GeneralUtils._2decimalsformat(item.getKinposo()) + "€");

            //initialize diathesimo apothema
            if (ProductsClass.userXoros != 0 && !item.getDiathApothemaalreadyset()) {
                // Available stock is fetched at most once per line, because the callback sets a
                // flag that stops later binds from querying again. Until the answer arrives, the
                // field keeps whatever the recycled view last showed. No query runs when
                // ProductsClass.userXoros is 0.
                new ProductsClass.getEverything(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        item.setDiathapothema((Double) output);
                        item.setDiathApothemaalreadyset(true);
                        holder.txtdiathapothema.setText(numberFormat.format(item.getDiathapothema()));
                    }
                }, true, true, true, ProductsClass.userXoros, 0).execute(item.getKineidos());
            } else {
                holder.txtdiathapothema.setText(numberFormat.format(item.getDiathapothema()));
            }
            holder.txtbarcode.setText(item.getApbarcd());

            // Hides the part number line when it is empty, so it takes no space in the card.
            if (item.getAppartnumber().isEmpty()) {
                holder.txtpartnumber.setVisibility(View.GONE);
            } else {
                holder.txtpartnumber.setVisibility(View.VISIBLE);
                holder.txtpartnumber.setText(item.getAppartnumber());
            }

            // A long press on the required quantity fills the whole line at once. Serial-tracked
            // items instead set loopTimes to the quantity, truncated to int, and start a chain of
            // serial dialogs. Other items get getKinpick set to that quantity without going
            // through checkValidpicks.
            holder.txttemaxia.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int loop = (int) item.getKinposot();
                    if (item.getHasSerial() == 1 && ProductsClass.accessLevel >= 2) {
                        loopTimes = loop;
                        openserialNumberDialog(position);
                    }else{
                        Log.wtf("TAG","ELSE");
                        item.setKinpick((int) item.getKinposot());
                    }

                    notifyDataSetChanged();
                    ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                    ((formaTimologisis) context).update_sunolikiaxia(getAxia());
                    return true;
                }
            });

            Glide.with(holder.imageviewplus.getContext()).load(R.drawable.ic_add).into(holder.imageviewplus);
            Glide.with(holder.imageviewminus.getContext()).load(R.drawable.ic_remove).into(holder.imageviewminus);

            // Images are cached under the app's files directory as images/<name>/<name>-b1.JPG,
            // where the name comes from GeneralUtils.set_eidos_image. The folder is created first
            // because getImage writes into it with a FileOutputStream, which does not create
            // parent folders.
            File childfolder = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()));
            if (!childfolder.exists()) {
                childfolder.mkdir();
            }
            File targetfile = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()) + "/" + GeneralUtils
                    .set_eidos_image(order_list.get(position).getKineidos()) + "-b1" + ".JPG");

            // A cached file is shown directly. Otherwise a placeholder is shown and, when
            // ProductsClass.accesstophotos allows, a download is queued. Once that download
            // succeeds, getImage calls notifyDataSetChanged and the next bind takes this first
            // branch.
            if (targetfile.exists()) {
                Glide.with(context).applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)).load(targetfile).into(holder.item_image);
            } else {
                Glide.with(context).applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)).load(R.drawable.primemobilenoimg).into(holder.item_image);
                if (ProductsClass.accesstophotos)
                    myimageTasks.add(new getImage(holder.item_image).execute(GeneralUtils.set_eidos_image(order_list.get(position).getKineidos())));

            }

            holder.item_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled(position)) {
                        openPhotoDialog(GeneralUtils.set_eidos_image(item.getKineidos()), 0);
                    }
                }
            });

            // A fully picked line, where the pick equals the required quantity, turns green. The
            // else branch resets any colour a recycled view may carry.
            if (item.getKinpick() == item.getKinposot()) {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.green_300t));
            } else {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            }

            final ViewHolder holder2 = holder;
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT; the menu anchors
                    // to the code text there and to the barcode text otherwise.
                    TextView anchor = null;
                    if (context.getResources().getConfiguration().orientation == 1)
                        anchor = holder2.txtkineidos;
                    else
                        anchor = holder2.txtbarcode;

                    PopupMenu popup = new PopupMenu(context, anchor, Gravity.CENTER, 0, R.style.PopupMenuMoreRight);
                    popup.getMenuInflater().inflate(R.menu.menu_paralavi_paraggelies_prosfores, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                // An item without a barcode goes straight to ektDialog, while one
                                // that has a barcode first asks for confirmation to replace it.
                                // Both paths give ektDialog the row position before opening it.
                                case R.id.item_setbarcode:
                                    if (item.getApbarcd() == null || item.getApbarcd().trim().isEmpty()) {
                                        ektDialog.setPosition(position);
                                        ektDialog.DisplayHasbarcodeOnitDialog(item.getKineidos().trim(), code_scanorgenerate, true);
                                    } else {
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                        builder.setTitle("ΠΡΟΣΟΧΗ");
                                        builder.setMessage("Το συγκεκριμένο είδος έχει barcode, Θέλετε να γίνει αντικατάσταση;");
                                        builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ektDialog.setPosition(position);
                                                ektDialog.DisplayHasbarcodeOnitDialog(item.getKineidos().trim(), code_scanorgenerate, true);

                                            }
                                        });

                                        builder.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });

                                        builder.create().show();

                                    }


                                    break;
                                // Printing needs a barcode. Without one, the user is offered
                                // creation through the same ektDialog flow; with one, ektDialog's
                                // DisplayhowmanybarcodesDialog opens for the trimmed code.
                                case R.id.item_printbarcode:
                                    String barcode = item.getApbarcd().trim();
                                    if (barcode == null || barcode.isEmpty()) {
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                        builder.setTitle("ΠΡΟΣΟΧΗ");
                                        builder.setMessage("Το συγκεκριμένο είδος δεν έχει barcode, Θέλετε να γίνει δημιουργία;");
                                        builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ektDialog.setPosition(position);
                                                ektDialog.DisplayHasbarcodeOnitDialog(item.getKineidos().trim(), code_scanorgenerate, true);
                                            }
                                        });

                                        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });

                                        builder.create().show();
                                    } else {
                                        ektDialog.setPosition(position);
                                        ektDialog.DisplayhowmanybarcodesDialog(item.getKineidos().trim(), true);
                                    }
                                    break;
                                // Asks for a position through a new ScanBarcodeDialog opened with
                                // 212. On completion the position is stored on the line, written
                                // with ProductsClass.UpdateEIDOSTHESI and the row is redrawn. An
                                // existing position triggers a confirmation first, and only that
                                // confirmed path honours GlobalFunctions.portraitSwitchLock.
                                case R.id.item_thesi:
                                    if (item.getApthesi() == null || item.getApthesi().trim().isEmpty()) {
                                        scanBarcodeDialog = new ScanBarcodeDialog(context);
                                        scanBarcodeDialog.openbarcodeNumberDialog(212);
                                        scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε θέση για το είδος");
                                        scanBarcodeDialog.modifyHint("Θέση");
                                        scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                            @Override
                                            public void processFinish(Object output) {
                                                String thesi = (String) output;
                                                item.setApthesi(thesi);
                                                new ProductsClass.UpdateEIDOSTHESI().execute(thesi, item.getKineidos());
                                                notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                        builder.setTitle("ΠΡΟΣΟΧΗ");
                                        builder.setMessage("Το συγκεκριμένο είδος έχει ήδη θέση, Θέλετε να συνεχίσετε;");
                                        builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                scanBarcodeDialog = new ScanBarcodeDialog(context);
                                                if (GlobalFunctions.portraitSwitchLock) {
                                                    scanBarcodeDialog.setFORCELOCKED(true);
                                                }
                                                scanBarcodeDialog.openbarcodeNumberDialog(212);
                                                scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε θέση για το είδος");
                                                scanBarcodeDialog.modifyHint("θέση");
                                                scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                                    @Override
                                                    public void processFinish(Object output) {
                                                        String thesi = (String) output;
                                                        item.setApthesi(thesi);
                                                        new ProductsClass.UpdateEIDOSTHESI().execute(thesi, item.getKineidos());
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        });

                                        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });

                                        builder.create().show();
                                    }
                                    break;
                                // Removes the line at the bound position. No picking-mode test
                                // applies here, unlike the non-picking menu, and only the piece
                                // count and the getAxia total are refreshed.
                                case R.id.item_Afairesi:
                                    order_list.remove(position);
                                    notifyDataSetChanged();
                                    ((formaTimologisis) context).update_sunolikiaxia(getAxia());
                                    ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                                    break;
                                // Opens ItemInfo with the line's name, code and id as extras.
                                case R.id.item_kartela_eidous:
                                    Intent detail_intent = new Intent(getContext(), ItemInfo.class);
                                    getContext().startActivity(detail_intent.putExtra("OnomaEidous", order_list.get(position)
                                            .getKinonomasia()).
                                            putExtra("Kwdikos_eidous", order_list.get(position).getKineidos()).
                                            putExtra("apid", order_list.get(position).getKinid()));
                                    break;

                            }

                            return true;
                        }
                    });
                    return true;
                }
            });


            // Adds one pick when the adapter is on and checkValidpicks accepts the new count.
            // Serial-tracked items, for accessLevel 2 or more, open the serial dialog instead, and
            // save_serial does the increment once a serial is accepted.
            holder.imageviewplus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled(position) && checkValidpicks(item.getKinpick() + 1, item.getKinposot(), item.getKinektel())) {
                        if (item.getHasSerial() == 1 && ProductsClass.accessLevel >= 2) {
                            openserialNumberDialog(position);
                        } else {
                            order_list.get(position).setKinpick(order_list.get(position).getKinpick() + 1);
                            notifyDataSetChanged();
                            ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                            ((formaTimologisis) context).update_sunolikiaxia(getAxia());
                        }
                    }
                }
            });

            final ViewHolder finalHolder3 = holder;
            // Removes one pick once checkValidpicks accepts the lower count; in picking mode that
            // refuses anything below 0 or below getKinektel. For serial-tracked lines the last
            // recorded serial is dropped as well, keeping serials and picks in step. Only the
            // piece count is sent to the activity.
            holder.imageviewminus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled(position) && checkValidpicks(item.getKinpick() - 1, item.getKinposot(), item.getKinektel())) {
                        if (item.getHasSerial() == 1 && item.getSerialNumbers() != null && item.getSerialNumbers().size() > 0) {
                            item.removeLastFromSerials();
                        }
                        order_list.get(position).setKinpick(order_list.get(position).getKinpick() - 1);
                        notifyDataSetChanged();
                        ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                    }
                }
            });


            // Delete, Back and Enter end editing by clearing focus, which makes the focus listener
            // below commit the value. Returning false lets the EditText still handle the key
            // itself.
            holder.txtkinpick.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DEL:
                                finalHolder3.txtkinpick.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                finalHolder3.txtkinpick.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_ENTER:
                                finalHolder3.txtkinpick.clearFocus();
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });

            // On losing focus the text is parsed with a comma accepted as the decimal separator,
            // so 2,5 reads as 2.5. An accepted value becomes the pick. A rejected or unparsable
            // value only redraws the row, which restores the stored count.
            holder.txtkinpick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    if (!focus) {
                        try {
                            double enteredText = Double.parseDouble(finalHolder3.txtkinpick.getText().toString().replace(",", "."));
                            if (checkValidpicks(enteredText, item.getKinposot(), item.getKinektel())) {
                                order_list.get(position).setKinpick(enteredText);
                                notifyDataSetChanged();
                                ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                            } else {
                                notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            return convertView;
        } else {


            // Non-picking row: quantity, unit price and discounts are edited in place and
            // committed on focus loss.
            ViewHolderSimple holder = null; // view lookup cache stored in tag

            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layout_resource_used, null, true);
                holder = new ViewHolderSimple();
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.item_code = (TextView) convertView.findViewById(R.id.item_title2);
                holder.item_sum = (EditText) convertView.findViewById(R.id.item_sum);
                holder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
                holder.imageviewplus = (ImageView) convertView.findViewById(R.id.imageviewplus);
                holder.imageviewminus = (ImageView) convertView.findViewById(R.id.imageviewminus);
                holder.serialbuttons = (Button) convertView.findViewById(R.id.buttonserial);
                holder.item_barcode = (TextView) convertView.findViewById(R.id.item_barcode);
                holder.cardView = (CardView) convertView.findViewById(R.id.cardview);
                holder.item_thesi = convertView.findViewById(R.id.item_thesi);
                holder.item_apothema = convertView.findViewById(R.id.item_apothema);
                holder.txttmonados = convertView.findViewById(R.id.txttmonados);
                holder.txtekpt1 = convertView.findViewById(R.id.txtekpt1);
                holder.txtekpt2 = convertView.findViewById(R.id.txtekpt2);
                holder.txttem = convertView.findViewById(R.id.txttem);
                holder.txtsunaxia = convertView.findViewById(R.id.txtsunaxia);
                holder.ekpt2layout = convertView.findViewById(R.id.ekpt2layout);
                holder.txtstar = convertView.findViewById(R.id.txtstar);
                holder.txtstarsun = convertView.findViewById(R.id.txtstarsun);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolderSimple) convertView.getTag();
            }

            // The star markers show only when hasfpa is false; the else branch resets recycled
            // views.
            if (hasfpa) {
                holder.txtstar.setVisibility(View.GONE);
                holder.txtstarsun.setVisibility(View.GONE);
            } else {
                holder.txtstar.setVisibility(View.VISIBLE);
                holder.txtstarsun.setVisibility(View.VISIBLE);
            }

            holder.item_name.setText(item.getKinonomasia());
            ViewHolderSimple finalHolder1 = holder;
            // Tapping the name takes focus away from the editable fields, which makes their focus
            // listeners commit any pending edits, and then hides the keyboard. txtekpt2 is cleared
            // only while its layout is visible.
            holder.item_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalHolder1.item_name.requestFocus();
                    hidekeyboard();
                    finalHolder1.txttmonados.clearFocus();
                    finalHolder1.txtekpt1.clearFocus();
                    if (finalHolder1.ekpt2layout.getVisibility() != View.GONE)
                        finalHolder1.txtekpt2.clearFocus();
                    finalHolder1.txttem.clearFocus();
                    notifyDataSetChanged();

                }
            });
            // Long names are cut to four lines, ending in an ellipsis.
            holder.item_name.setMaxLines(4);
            holder.item_name.setEllipsize(TextUtils.TruncateAt.END);

            holder.item_code.setText(item.getKineidos());

            holder.item_barcode.setText(item.getApbarcd());

            holder.item_sum.setText(String.valueOf(item.getKinposot()));

            final ViewHolderSimple finalHolder2 = holder;
            // Delete, Back and Enter on key down, and Back again on key up, clear focus so
            // CheckAndUpdateItemSum commits the quantity; false lets the key reach the field.
            holder.item_sum.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DEL:
                                finalHolder2.item_sum.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                finalHolder2.item_sum.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_ENTER:
                                finalHolder2.item_sum.clearFocus();
                                break;
                            default:
                                break;
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {

                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                // Called when the key is released
                                finalHolder2.item_sum.clearFocus();
                                break;
                        }
                    }
                    return false;
                }
            });


            final ViewHolderSimple finalHolder = holder;
            // While the quantity is being edited, the other editable fields are made non-focusable
            // so focus cannot move into them. Losing focus hands validation and storage to
            // CheckAndUpdateItemSum.
            holder.item_sum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    if (focus) {
                        finalHolder.txtekpt1.setFocusable(false);
                        finalHolder.txtekpt2.setFocusable(false);
                        finalHolder.txttmonados.setFocusable(false);
                        finalHolder.txttem.setFocusable(false);
                    } else {
                        CheckAndUpdateItemSum(finalHolder, item);
                    }
                }
            });

            //initialize diathesimo apothema
            if (ProductsClass.userXoros != 0 && !item.getDiathApothemaalreadyset()) {
                // Same once-per-line stock lookup as in picking rows, here with the trimmed item
                // code.
                new ProductsClass.getEverything(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        item.setDiathapothema((Double) output);
                        item.setDiathApothemaalreadyset(true);
                        finalHolder1.item_apothema.setText(numberFormat.format(item.getDiathapothema()));
                    }
                }, true, true, true, ProductsClass.userXoros, 0).execute(item.getKineidos().trim());
            } else {
                holder.item_apothema.setText(numberFormat.format(item.getDiathapothema()));
            }
            // The price field shows getTimi with two decimals whatever hasfpa says, while the row
            // total below may start from getTimiXorisFPA.
            holder.txttmonados.setText(GeneralUtils._2decimalsformatWithoutBullet(item.getTimi()));
            holder.txttmonados.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DEL:
                                finalHolder2.txttmonados.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                finalHolder2.txttmonados.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_ENTER:
                                finalHolder2.txttmonados.clearFocus();
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            // A committed price is stored as both getTimi and getTimiXorisFPA, so the two are
            // equal after an edit. When parsing fails, only getTimi is reset to 0 and
            // getTimiXorisFPA keeps its previous value. In both cases all five totals are
            // recomputed.
            holder.txttmonados.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    if (focus) {
                        finalHolder.item_sum.setFocusable(false);
                        finalHolder.txtekpt1.setFocusable(false);
                        finalHolder.txtekpt2.setFocusable(false);
                        finalHolder.txttem.setFocusable(false);
                    } else {
                        try {
                            double tmonados = Double.parseDouble(finalHolder.txttmonados.getText().toString().replace(",", "."));
                            item.setTimi(tmonados);
                            item.setTimiXorisFPA(tmonados);
                            notifyDataSetChanged();
                            ((formaTimologisis) timologisiAdapter.this.context).update_temaxia(get_sunolikatemaxia());
                            ((formaTimologisis) timologisiAdapter.this.context).update_sunolikiaxia(getTelikiAxia());
                            ((formaTimologisis) timologisiAdapter.this.context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((formaTimologisis) timologisiAdapter.this.context).update_kathariaxia(getKathariAxia());
                            ((formaTimologisis) timologisiAdapter.this.context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                        } catch (Exception e) {
                            item.setTimi(0.0);
                            notifyDataSetChanged();
                            ((formaTimologisis) timologisiAdapter.this.context).update_temaxia(get_sunolikatemaxia());
                            ((formaTimologisis) timologisiAdapter.this.context).update_sunolikiaxia(getTelikiAxia());
                            ((formaTimologisis) timologisiAdapter.this.context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((formaTimologisis) timologisiAdapter.this.context).update_kathariaxia(getKathariAxia());
                            ((formaTimologisis) timologisiAdapter.this.context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                        }
                    }
                }
            });


            // Discount fields follow ektoseisEditableState. The second field is touched only when
            // GlobalPreferences._is2ndDiscountEnabled is set.
            if(ektoseisEditableState) {
                holder.txtekpt1.setEnabled(true);
                if (GlobalPreferences._is2ndDiscountEnabled) {
                    holder.txtekpt2.setEnabled(true);
                }
            }else{
                holder.txtekpt1.setEnabled(false);
                if (GlobalPreferences._is2ndDiscountEnabled) {
                    holder.txtekpt2.setEnabled(false);
                }
            }

            holder.txtekpt1.setText(String.valueOf(item.getKinekptosi()));
            holder.txtekpt1.setSelectAllOnFocus(true);
            // The try absorbs the failure of event.getKeyCode() when an editor action arrives
            // without a KeyEvent, as soft-keyboard actions can. A Back key event clears focus so
            // the discount is committed.
            holder.txtekpt1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    try {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            finalHolder.txtekpt1.clearFocus();
                        }
                    } catch (Exception e) {
                    }

                    return false;
                }
            });
            holder.txtekpt1.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DEL:
                                finalHolder.txtekpt1.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                finalHolder.txtekpt1.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_ENTER:
                                finalHolder.txtekpt1.clearFocus();
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            // A committed first discount is stored as a percentage, and unparsable text sets it to
            // 0. No range check is made, so values above 100 or below 0 are kept as typed and flow
            // into every total.
            holder.txtekpt1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    if (focus) {
                        finalHolder.item_sum.setFocusable(false);
                        finalHolder.txtekpt2.setFocusable(false);
                        finalHolder.txttmonados.setFocusable(false);
                        finalHolder.txttem.setFocusable(false);
                    } else {
                        try {
                            double enteredText = Double.parseDouble(finalHolder.txtekpt1.getText().toString().replace(",", "."));
                            item.setKinekptosi(enteredText);
                            notifyDataSetChanged();
                            ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                            ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
                            ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
                            ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                        } catch (Exception e) {
                            item.setKinekptosi(0.0);
                            notifyDataSetChanged();
                            ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                            ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
                            ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
                            ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                        }
                    }
                }
            });

            // With the second discount switched off, its whole layout is hidden and no listeners
            // are attached. The getKinekptosi2 value still enters every total.
            if (!GlobalPreferences._is2ndDiscountEnabled) {
                holder.ekpt2layout.setVisibility(View.GONE);
            } else {
                holder.txtekpt2.setText(String.valueOf(item.getKinekptosi2()));
                holder.txtekpt2.setSelectAllOnFocus(true);
                holder.txtekpt2.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DEL:
                                    finalHolder.txtekpt2.clearFocus();
                                    break;
                                case KeyEvent.KEYCODE_BACK:
                                    finalHolder.txtekpt2.clearFocus();
                                    break;
                                case KeyEvent.KEYCODE_ENTER:
                                    finalHolder.txtekpt2.clearFocus();
                                    break;
                                default:
                                    break;
                            }
                        }
                        return false;
                    }
                });
                // Mirrors the first discount's focus handling: focus locks the other fields, and
                // focus loss stores the parsed value or 0 before all totals are recomputed.
                holder.txtekpt2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean focus) {
                        if (focus) {
                            finalHolder.item_sum.setFocusable(false);
                            finalHolder.txtekpt1.setFocusable(false);
                            finalHolder.txttmonados.setFocusable(false);
                            finalHolder.txttem.setFocusable(false);
                        } else {
                            try {
                                double enteredText = Double.parseDouble(finalHolder.txtekpt2.getText().toString().replace(",", "."));
                                item.setKinekptosi2(enteredText);
                                notifyDataSetChanged();
                                ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                                ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
                                ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
                                ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
                                ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                            } catch (Exception e) {
                                item.setKinekptosi2(0.0);
                                notifyDataSetChanged();
                                ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                                ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
                                ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
                                ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
                                ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                            }
                        }
                    }
                });
            }

            // Shows at most the first three characters of the unit, so KGRM appears as KGR. A null
            // unit leaves the field as the recycled view had it.
            if (item.getMonada() != null) {
                if (item.getMonada().length() >= 3) {
                    holder.txttem.setText(item.getMonada().substring(0, 3));
                } else {
                    holder.txttem.setText(item.getMonada());
                }
            }
            // On focus loss the text is parsed and stored as the pick when checkValidpicks accepts
            // it; outside picking mode that means any nonzero value. Parse failures are ignored.
            holder.txttem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    if (!focus) {
                        try {
                            double enteredText = Double.parseDouble(finalHolder.txttem.getText().toString().replace(",", "."));
                            if (checkValidpicks(enteredText, item.getKinposot(), item.getKinektel())) {
                                item.setKinpick(enteredText);
                            } else {
                                Toast.makeText(context.getApplicationContext(), "Η επιλεγμένη ποσότητα δεν μπορεί να είναι 0.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Row total: with hasfpa the shown amount starts from getTimi, otherwise from
            // getTimiXorisFPA, and both then take discounts 1 and 2. Example: base 10 with
            // discounts 10 and 5 gives 8.55; at quantity 2 the row shows 17.10€. genikiEkptosi is
            // not part of this figure.
            double OverAllStandardPrice, OverAllVATlessPrice;
            if (hasfpa) {
                OverAllStandardPrice = item.getTimi() - (item.getTimi() * item.getKinekptosi() / 100);
                OverAllVATlessPrice = item.getTimiXorisFPA() - (item.getTimiXorisFPA() * item.getKinekptosi() / 100);
            } else {
                OverAllVATlessPrice = item.getTimiXorisFPA() - (item.getTimiXorisFPA() * item.getKinekptosi() / 100);
                OverAllStandardPrice = OverAllVATlessPrice;
            }

            OverAllStandardPrice = OverAllStandardPrice - (OverAllStandardPrice * item.getKinekptosi2() / 100);
            // Stores on the line, during binding, the per-unit amount after both discounts, always
            // computed from getTimiXorisFPA.
            item.setKathariaxia(OverAllVATlessPrice - (OverAllVATlessPrice * item.getKinekptosi2() / 100));

            holder.txtsunaxia.setText(GeneralUtils._2decimalsformat(OverAllStandardPrice * item.getKinposot()) + "€");


            // Lines below the minimum sale price get a red card with white text and icons. The
            // toast appears only once per line because of the item's flag, which nothing here
            // resets. The else branch restores the normal colours on recycled views.
            if (!CheckifPriceHasNoProfit(item)) {

                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.red_400));
                holder.txttmonados.setTextColor(context.getResources().getColor(R.color.white));
                holder.txtekpt1.setTextColor(context.getResources().getColor(R.color.white));
                holder.txtekpt2.setTextColor(context.getResources().getColor(R.color.white));
                holder.item_sum.setTextColor(context.getResources().getColor(R.color.white));
                ImageViewCompat.setImageTintList(holder.imageviewplus, ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                ImageViewCompat.setImageTintList(holder.imageviewminus, ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                if (!item.getHasDisplayedWrongValueMessage()) {
                    Toast.makeText(context, "Οι τιμές που έχετε επιλέξει για τον κωδικό " + item.getKineidos().trim() + " είναι κάτω απο την ελάχιστη τιμή πώλησης", Toast.LENGTH_SHORT).show();
                    item.setHasDisplayedWrongValueMessage(true);
                }

            } else {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                holder.txttmonados.setTextColor(context.getResources().getColor(R.color.plaingrey));
                holder.txtekpt1.setTextColor(context.getResources().getColor(R.color.plaingrey));
                holder.txtekpt2.setTextColor(context.getResources().getColor(R.color.plaingrey));
                holder.item_sum.setTextColor(context.getResources().getColor(R.color.plaingrey));
                ImageViewCompat.setImageTintList(holder.imageviewplus, ColorStateList.valueOf(context.getResources().getColor(R.color.plaingrey)));
                ImageViewCompat.setImageTintList(holder.imageviewminus, ColorStateList.valueOf(context.getResources().getColor(R.color.plaingrey)));
            }

            Glide.with(holder.imageviewplus.getContext()).load(R.drawable.ic_add).into(holder.imageviewplus);
            Glide.with(holder.imageviewminus.getContext()).load(R.drawable.ic_remove).into(holder.imageviewminus);


            // Same cache path and download rule as in picking rows; here Glide loads without the
            // explicit cache options used there.
            File childfolder = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()));
            if (!childfolder.exists())
                childfolder.mkdir();
            File targetfile = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()) + "/" + GeneralUtils
                    .set_eidos_image(order_list.get(position).getKineidos()) + "-b1" + ".JPG");

            if (targetfile.exists()) {
                Glide.with(context).load(targetfile).into(holder.item_image);
            } else {
                Glide.with(context).load(R.drawable.primemobilenoimg).into(holder.item_image);

                if (ProductsClass.accesstophotos)
                    myimageTasks.add(new getImage(holder.item_image).execute(GeneralUtils.set_eidos_image(order_list.get(position).getKineidos())));

            }

            // The full-size view opens only once the image has been cached locally.
            holder.item_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled(position)) {
                        if (targetfile.exists()) {
                            openPhotoDialog(GeneralUtils.set_eidos_image(item.getKineidos()), 0);
                        }
                    }
                }
            });
            final ViewHolderSimple holder3 = holder;
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    TextView anchor = null;
                    if (context.getResources().getConfiguration().orientation == 1)
                        anchor = holder3.item_code;
                    else
                        anchor = holder3.item_barcode;

                    PopupMenu popup = new PopupMenu(context, anchor, Gravity.CENTER, 0, R.style.PopupMenuMoreRight);
                    popup.getMenuInflater().inflate(R.menu.menu_paralavi_paraggelies_prosfores, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                // Barcode assignment requires
                                // ConnectionsClass.TestCurrentConnection to succeed. When
                                // GlobalFunctions.bOk is "1", it also needs
                                // GlobalFunctions.BLinkActivated to be false and
                                // GlobalFunctions.hasConnectionToB to be true. Each failed
                                // condition shows its own toast.
                                case R.id.item_setbarcode:
                                    if (ConnectionsClass.TestCurrentConnection()) {
                                        if (GlobalFunctions.bOk.equals("1")) {

                                            if (!GlobalFunctions.BLinkActivated) {
                                                if (GlobalFunctions.hasConnectionToB) {
                                                    OrismosBarcodeProcedure(item, pos);
                                                } else {
                                                    Toast.makeText(getContext(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getContext(), "Δεν μπορείτε να καταχωρήσετε σε αυτή την εταιρεία.", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            OrismosBarcodeProcedure(item, pos);
                                        }
                                    } else {
                                        Toast.makeText(getContext(), "Παρακαλώ ελέγξτε την σύνδεση σας στη βάση.", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                // Printing skips both the connection test and the BLinkActivated
                                // check; with bOk "1", only hasConnectionToB is checked.
                                case R.id.item_printbarcode:
                                    if (GlobalFunctions.bOk.equals("1")) {
                                        if (GlobalFunctions.hasConnectionToB) {
                                            printbarcodeprocedure(item, pos);
                                        } else {
                                            Toast.makeText(getContext(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        printbarcodeprocedure(item, pos);
                                    }
                                    break;
                                // DialogProsforaItemValues receives the price, both discounts, the
                                // minimum and increment quantities, the current quantity and
                                // kinstatus. It answers with a double array read as price,
                                // discount 1, discount 2 and quantity in indexes 0 to 3. The price
                                // goes into both getTimi and getTimiXorisFPA.
                                case R.id.itemOrismos:
                                    new DialogProsforaItemValues(context, item.getTimi(), item.getKinekptosi(), item.getKinekptosi2(), item.getAp_sales_min_qty(), item.getAp_sales_incr_qty(), item.getKinposot(), kinstatus, new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {
                                            double[] results = (double[]) output;
                                            item.setTimi(results[0]);
                                            item.setTimiXorisFPA(results[0]);
                                            item.setKinekptosi(results[1]);
                                            item.setKinekptosi2(results[2]);
                                            item.setKinposot(results[3]);
                                            notifyDataSetChanged();
                                            ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                                            ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
                                            ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
                                            ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
                                            ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                                        }
                                    }).ShowDialog();
                                    break;
                                // Position entry uses the same connection and bOk rules as barcode
                                // assignment before calling orismos_thesis_procedure.
                                case R.id.item_thesi:
                                    if (ConnectionsClass.TestCurrentConnection()) {
                                        if (GlobalFunctions.bOk.equals("1")) {

                                            if (!GlobalFunctions.BLinkActivated) {
                                                if (GlobalFunctions.hasConnectionToB) {
                                                    orismos_thesis_procedure(item);
                                                } else {
                                                    Toast.makeText(getContext(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getContext(), "Δεν μπορείτε να καταχωρήσετε σε αυτή την εταιρεία.", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            orismos_thesis_procedure(item);
                                        }
                                    } else {
                                        Toast.makeText(getContext(), "Παρακαλώ ελέγξτε την σύνδεση σας στη βάση.", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case R.id.item_Afairesi:
                                    // Removal is refused while picking mode is on. Because
                                    // pickingMode is static, another adapter's constructor can
                                    // have switched it on after this row was bound. Otherwise the
                                    // line at the bound position is removed and all five totals
                                    // are recomputed.
                                    if (pickingMode) {
                                        Toast.makeText(getContext(), "Δεν μπορείτε να αφαιρέσετε είδος απο την παραγγελία όταν έχετε ενεργοποιήσει την ενέργεια Picking.", Toast.LENGTH_LONG).show();
                                    } else {
                                        order_list.remove(position);
                                        notifyDataSetChanged();
                                        ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                                        ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
                                        ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
                                        ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
                                        ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                                    }
                                    break;
                                case R.id.item_kartela_eidous:
                                    Intent detail_intent = new Intent(getContext(), ItemInfo.class);
                                    getContext().startActivity(detail_intent.putExtra("OnomaEidous", order_list.get(position)
                                            .getKinonomasia()).
                                            putExtra("Kwdikos_eidous", order_list.get(position).getKineidos()).
                                            putExtra("apid", order_list.get(position).getKinid()));
                                    break;

                            }

                            return true;
                        }
                    });
                    return true;
                }
            });


            // With kinstatus 1 or below each press adds getAp_sales_incr_qty, otherwise it adds 1.
            // Example: an increment of 6 takes 6 to 12.
            holder.imageviewplus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled(position)) {
                        if (kinstatus <= 1) {
                            order_list.get(position).setKinposot(order_list.get(position).getKinposot() + order_list.get(position).getAp_sales_incr_qty());
                        } else {
                            order_list.get(position).setKinposot(order_list.get(position).getKinposot() + 1);
                        }
                        notifyDataSetChanged();
                        ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                        ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
                        ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
                        ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
                        ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                    }

                }
            });
            // With kinstatus 1 or below, the quantity drops by the increment only while it is
            // above the minimum. With minimum 6 and increment 6, 12 goes to 6 and then stays at 6.
            // Otherwise it drops by 1 but never below 1. A press that changes nothing does not
            // refresh.
            holder.imageviewminus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled(position)) {
                        if (kinstatus <= 1) {
                            if (order_list.get(position).getKinposot() > order_list.get(position).getAp_sales_min_qty()) {
                                order_list.get(position).setKinposot(order_list.get(position).getKinposot() - order_list.get(position).getAp_sales_incr_qty());
                                notifyDataSetChanged();
                                ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                                ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
                                ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
                                ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
                                ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                            }
                        } else if (order_list.get(position).getKinposot() > 1) {
                            order_list.get(position).setKinposot(order_list.get(position).getKinposot() - 1);
                            notifyDataSetChanged();
                            ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
                            ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
                            ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
                            ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                        }
                    }

                }
            });

            return convertView;
        }
    }

    /**
     * Collects a position through a ScanBarcodeDialog given the item code and opened with 212. The
     * result is stored on the line and written with ProductsClass.UpdateEIDOSTHESI. With no
     * position yet, a null result is ignored. When a position exists, the user confirms first, the
     * dialog is marked as a position entry with setisThesi(true), and the result is used without a
     * null check. Neither path redraws the row.
     */
    private void orismos_thesis_procedure(OrderClass_Item_model item) {
        if (item.getApthesi() == null || item.getApthesi().trim().isEmpty()) {
            scanBarcodeDialog = new ScanBarcodeDialog(context);
            scanBarcodeDialog.setKwdikoseidous(item.getKineidos());
            if (GlobalFunctions.portraitSwitchLock) {
                scanBarcodeDialog.setFORCELOCKED(true);
            }
            scanBarcodeDialog.openbarcodeNumberDialog(212);
            scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε θέση για το είδος");
            scanBarcodeDialog.modifyHint("Θέση");
            scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    String thesi = (String) output;
                    if (thesi != null) {
                        item.setApthesi(thesi);
                        new ProductsClass.UpdateEIDOSTHESI().execute(thesi, item.getKineidos());
                    }
                }
            });
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setTitle("ΠΡΟΣΟΧΗ");
            builder.setMessage("Το συγκεκριμένο είδος έχει ήδη θέση, Θέλετε να συνεχίσετε;");
            builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scanBarcodeDialog = new ScanBarcodeDialog(context);
                    scanBarcodeDialog.setisThesi(true);
                    scanBarcodeDialog.setKwdikoseidous(item.getKineidos());
                    if (GlobalFunctions.portraitSwitchLock) {
                        scanBarcodeDialog.setFORCELOCKED(true);
                    }
                    scanBarcodeDialog.openbarcodeNumberDialog(212);
                    scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε θέση για το είδος");
                    scanBarcodeDialog.modifyHint("θέση");
                    scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            String thesi = (String) output;
                            item.setApthesi(thesi);
                            new ProductsClass.UpdateEIDOSTHESI().execute(thesi, item.getKineidos());
                        }
                    });

                }
            });

            builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.create().show();
        }
    }

    /**
     * Opens ektDialog's scan-or-generate dialog for the trimmed item code with
     * code_scanorgenerate. If the line already has a barcode, the user must confirm the
     * replacement first, and on that path ektDialog also receives the row position.
     */
    private void OrismosBarcodeProcedure(OrderClass_Item_model or, final int pos) {
        if (or.getApbarcd() == null || or.getApbarcd().trim().isEmpty()) {
            ektDialog.DisplayHasbarcodeOnitDialog(or.getKineidos().trim(), code_scanorgenerate, true);

        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setTitle("ΠΡΟΣΟΧΗ");
            builder.setMessage("Το συγκεκριμένο είδος έχει barcode, Θέλετε να γίνει αντικατάσταση;");
            builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ektDialog.setPosition(pos);
                    ektDialog.DisplayHasbarcodeOnitDialog(or.getKineidos().trim(), code_scanorgenerate, true);

                }
            });

            builder.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.create().show();

        }
    }

    /**
     * Without a barcode, offers creation through ektDialog after a confirmation and passes the row
     * position. With a barcode, it opens DisplayhowmanybarcodesDialog directly.
     */
    private void printbarcodeprocedure(OrderClass_Item_model or, final int pos) {
        String barcode = or.getApbarcd().trim();
        if (barcode == null || barcode.isEmpty()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setTitle("ΠΡΟΣΟΧΗ");
            builder.setMessage("Το συγκεκριμένο είδος δεν έχει barcode, Θέλετε να γίνει δημιουργία;");
            builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ektDialog.setPosition(pos);
                    ektDialog.DisplayHasbarcodeOnitDialog(or.getKineidos().trim(), code_scanorgenerate, true);
                }
            });

            builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.create().show();

        } else {
            ektDialog.DisplayhowmanybarcodesDialog(or.getKineidos().trim(), true);
        }
    }

    /**
     * Validates the typed quantity, stores it or falls back, and then always pushes all five
     * totals. With kinstatus 1 or below and a minimum other than 1, the value must be positive, at
     * least the minimum, and equal the minimum plus a whole number of increments; otherwise it
     * resets to the minimum. With a minimum of exactly 1, any parsed value is stored. Above
     * kinstatus 1, only values above 0 are stored and others keep the old quantity. Unparsable
     * text resets to the minimum or to 1.
     */
    private void CheckAndUpdateItemSum(ViewHolderSimple finalHolder, OrderClass_Item_model item) {
        try {
            double enteredText = Double.parseDouble(finalHolder.item_sum.getText().toString().replace(",", "."));
            if (kinstatus <= 1) {
                if (item.getAp_sales_min_qty() != 1) {
                    double metatoonoliko = (enteredText - item.getAp_sales_min_qty());
                    // BigDecimal.valueOf uses each double's decimal text, so the remainder is
                    // exact. Minimum 0.5, increment 0.25 and input 1.25 give 0.75 mod 0.25 = 0,
                    // which passes. Input 18 with minimum and increment 6 gives 12 mod 6 = 0 and
                    // passes, while 10 gives 4 and fails. The zero-increment test runs first, so
                    // remainder never divides by zero.
                    if (enteredText <= 0 || metatoonoliko < 0 || item.getAp_sales_incr_qty() == 0 || BigDecimal.valueOf(enteredText).subtract(BigDecimal.valueOf(item.getAp_sales_min_qty())).remainder(BigDecimal.valueOf(item.getAp_sales_incr_qty())).signum() != 0) {
                        Toast.makeText(context, "Δεν επιτρέπεται ποσότητα διαφορετικής της επιτρεπόμενης για το συγκεκριμένο είδος!", Toast.LENGTH_SHORT).show();
                        item.setKinposot(item.getAp_sales_min_qty());
                        notifyDataSetChanged();
                    } else {
                        item.setKinposot(enteredText);
                        notifyDataSetChanged();
                    }
                } else {
                    item.setKinposot(enteredText);
                    notifyDataSetChanged();
                }
            } else {
                if (enteredText <= 0) {
                    Toast.makeText(context, "Δεν επιτρέπεται αρνητική ή μηδενική ποσότητα!", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                } else {
                    item.setKinposot(enteredText);
                    notifyDataSetChanged();
                }
            }
            ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
            ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
            ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
            ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
            ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
        } catch (Exception e) {
            if (kinstatus <= 1)
                item.setKinposot(item.getAp_sales_min_qty());
            else
                item.setKinposot(1d);
            notifyDataSetChanged();
            ((formaTimologisis) context).update_temaxia(get_sunolikatemaxia());
            ((formaTimologisis) context).update_sunolikiaxia(getTelikiAxia());
            ((formaTimologisis) context).update_axiaFPA(getSunolikiAxiaFpa());
            ((formaTimologisis) context).update_kathariaxia(getKathariAxia());
            ((formaTimologisis) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
        }
    }

    /**
     * In picking mode the value must be non-negative and lie between posotelegchsis and
     * kinposotquantity inclusive. Example with 5 required and 2 passed as posotelegchsis: 6 and 1
     * are refused with a toast, and 3 is accepted. Outside picking mode only exactly 0 is refused,
     * so negative values pass. Every refusal except the negative one shows a toast.
     */
    public boolean checkValidpicks(double enteredquantity, double kinposotquantity, double posotelegchsis) {
        if (pickingMode) {
            if (enteredquantity < 0) {
                return false;
            }

            if (enteredquantity > kinposotquantity) {
                Toast.makeText(getContext(), "Δεν μπορείτε να ορίσετε μεγαλύτερη ποσότητα από την απαιτούμενη!", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (enteredquantity < posotelegchsis) {
                Toast.makeText(getContext(), "Δεν μπορεί η επιλεγμένη ποσότητα να είναι μικρότερη από τα τιμολογημένα!", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;

        } else {
            if (enteredquantity == 0) {
                Toast.makeText(getContext(), "Η επιλεγμένη ποσότητα δεν μπορεί να ειναι 0!", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }


    }

    /**
     * Copies one product image from the SMB share into the local cache on a background thread,
     * then asks for a redraw. The argument is the name from GeneralUtils.set_eidos_image. The
     * result is null on success, or the exception text otherwise.
     */
    public class getImage extends AsyncTask<String, Void, String> {
        private String exception;
        private ImageView imageView;
        private String path;
        File localOutFile;
        Connection connection;
        int length;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public getImage(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                isCancelled();

                // Connects through the shared ProductsClass.mysmbclient to the host in ipPhotos,
                // authenticates with the stored user, the stored password and an empty domain, and
                // then opens sharefolder as a disk share.
                connection = ProductsClass.mysmbclient.connect(ipPhotos);

                AuthenticationContext ac = new AuthenticationContext(shareusername, sharepassword.toCharArray(), "");
                Session ses = connection.authenticate(ac);

                DiskShare share = (DiskShare) ses.connectShare(sharefolder);
                isCancelled();
                // Opens <sharepath>/<name>/<name>-b1.jpg for reading only. FILE_OPEN fails when
                // the file does not exist, which ends the task with an exception before any local
                // file is created.
                com.hierynomus.smbj.share.File f = share.openFile(sharepath + "/" + strings[0] + "/" + strings[0] + "-b1" + ".jpg", EnumSet.of(AccessMask.GENERIC_READ),
                            null, SMB2ShareAccess.ALL,
                            SMB2CreateDisposition.FILE_OPEN, null);
                // The buffer matches the largest read the server negotiated, so a single read
                // never asks for more than one server response can carry.
                int maxReadSize = share.getTreeConnect().getSession().getConnection().getNegotiatedProtocol().getMaxReadSize();
                byte[] buffer = new byte[maxReadSize];
                // The local copy uses the uppercase .JPG name that getView checks for.
                localOutFile = new File(context.getFilesDir() + "/images/" + strings[0] + "/" + strings[0] + "-b1" + ".JPG");
                // try-with-resources closes both streams even when the copy fails midway. The loop
                // stops when read returns 0 or -1.
                try (InputStream is = f.getInputStream(); FileOutputStream out = new FileOutputStream(localOutFile)) {
                while ((length = is.read(buffer)) > 0)
                    out.write(buffer, 0, length);
                }

            }catch (SocketTimeoutException e) {
                exception = e.toString();
            } catch (Exception e) {
                exception = e.toString();
            }finally {
                // An incomplete copy is removed so the row fetches the image again later.
                if (exception != null && localOutFile != null) localOutFile.delete();
                // The empty catch absorbs any error from close, including the case where connect
                // failed and connection is still null.
                try {
                    connection.close();
                } catch (Exception e) {

                }
            }
            return exception;
        }


        @Override
        protected void onPostExecute(String exeption) {
            super.onPostExecute(exeption);
            if (exeption == null) {

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Child views of a non-picking row, looked up once when the row is inflated and then reached
     * through the view's tag.
     */
    static class ViewHolderSimple {
        TextView item_name;
        TextView item_barcode;
        TextView item_code;
        public ImageView item_image;
        EditText item_sum;
        TextView item_ekptosi;
        public ImageView imageviewplus;
        public ImageView imageviewminus;
        Button serialbuttons;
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
     * Child views of a picking row, cached in the row's tag in the same way.
     */
    static class ViewHolder {
        TextView txtkinonomasia;
        TextView txtkineidos;
        EditText txtkinpick;
        TextView txtapthesi;
        ImageView item_image;
        ImageView imageviewplus;
        ImageView imageviewminus;
        CardView cardView;
        TextView txttemaxia;
        TextView txttimologimena;
        TextView txtdiathapothema;
        TextView txtbarcode;
        TextView txtsaxia;
        TextView txtpartnumber;
    }
}
