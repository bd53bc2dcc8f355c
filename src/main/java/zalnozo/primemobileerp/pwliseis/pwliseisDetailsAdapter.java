/*
 * Backs a list of OrderClass_Item_model lines with two row layouts, chosen by the static
 * pickingMode flag. The picking row raises or lowers a picked count and can ask for one serial per
 * unit. The editing row takes a typed price, two discounts and a quantity. Each edit writes into
 * the shared order_list, calls notifyDataSetChanged and then pushes totals into the hosting
 * pwlisiDetailActivity, so the context must be that activity for the casts to work. The total
 * methods recompute from the whole list on every call. getImage tasks copy missing photos from an
 * SMB share into app storage, and position and barcode actions hand off to ScanBarcodeDialog,
 * EktypwseisBarcodeDialog and the ProductsClass update tasks.
 */
package zalnozo.primemobileerp.pwliseis;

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

/**
 * The list given to the constructor is kept as order_list and is also handed to ArrayAdapter, so
 * super.add, getItem and the direct edits below all work on one list object. getCount reads that
 * list's size, so rows and totals always count the same lines.
 */
public class pwliseisDetailsAdapter extends ArrayAdapter<OrderClass_Item_model> {
    private List<OrderClass_Item_model> order_list;

    private String ConnectionString;

    /**
     * The share settings below are read once in the constructor from the PRMSHAREDPREFS
     * preferences and are used only by getImage to reach the photo share. Changing the preferences
     * later has no effect on an adapter that already exists.
     */
    private String shareusername;
    private String sharepassword;
    private String sharefolder;
    private String sharepath;
    private SharedPreferences sharedPreferences;
    private String ipPhotos;
    private boolean DisplayXondriki;
    private boolean displayPhotos;

    private Context context;
    /**
     * One layout resource inflates rows in both modes, so it must contain the view ids that the
     * holder chosen by pickingMode looks up in getView.
     */
    private int layout_resource_used = 0;
    /**
     * These are set only when openbarcodeNumberDialog or openserialNumberDialog builds its dialog.
     * setBarcodetext, setSerialtext and save_serial read them, so they need the matching dialog to
     * have been opened first.
     */
    private EditText editbarcode;
    private EditText editserial;
    /**
     * The three input dialogs share these fields, and each one replaces them when it opens. Every
     * button dismisses whatever mydialog refers to at click time, so only one of these dialogs
     * should be open at once.
     */
    private AlertDialog.Builder mybuilder;
    private View dialogview;
    private Dialog mydialog;
    private String barcodetext;
    private String serialtext;
    /**
     * This field is static, so each constructor call overwrites it for every adapter instance.
     * getView, the search methods and checkValidpicks all read the value that was set last.
     */
    private static boolean pickingMode;
    /**
     * A single switch covers all rows: isEnabled ignores its position argument, and
     * areAllItemsEnabled returns the same flag.
     */
    private boolean enabled = true;
    /**
     * A percentage applied once on top of both row discounts, in getKathariAxiaMetaEkpt,
     * getTelikiAxia and CheckifPriceHasNoProfit. getSunolikiAxiaFpa, getKathariAxia and the
     * per-row value drawn in getView do not use it.
     */
    private double genikiEkptosi = 0;
    /**
     * getView reads this on each bind to enable or disable the discount fields, so a change shows
     * on the next redraw.
     */
    private boolean ektoseisEditableState = true;
    public double ekptosiPelati = 0;
    /**
     * When this is false, CheckifPriceHasNoProfit returns true for every line, so no row turns red
     * and no below-minimum toast appears.
     */
    private boolean shouldalert = true;
    /**
     * This holds the same value as the literal 33 passed to DisplayHasbarcodeOnitDialog further
     * down.
     */
    final int code_scanorgenerate = 33;

    /**
     * Formats with two fixed decimals and at least one integer digit, so 3 shows as 3.00 and 0.5
     * as 0.50. The decimal separator follows the default locale.
     */
    private NumberFormat numberFormat = new DecimalFormat("#0.00");
    /**
     * In the editing row this chooses getTimi or getTimiXorisFPA as the base of the shown value.
     * When true it also hides the two star labels.
     */
    private boolean hasfpa = false;
    /**
     * When kinstatus is 1 or less, CheckAndUpdateItemSum enforces the item's minimum and step
     * quantities. Above 1 it only refuses zero and negative values. The value is also passed on to
     * DialogProsforaItemValues.
     */
    private int kinstatus = 0;

    /**
     * Counts how many serials are still to be asked for in one run. The quantity long-click sets
     * it, and save_serial counts it down.
     */
    private int loopTimes = 0;

    /**
     * Every getImage started from getView is added here so that cancelRunningTasks can reach it.
     * Finished tasks stay in the list until cancelRunningTasks clears it.
     */
    private List<AsyncTask> myimageTasks = new ArrayList<>();

    /**
     * ektDialog and the wait dialog are created here because the popup actions and
     * printbarcodeprocedure call ektDialog without a null check. The preference reads below also
     * fix the share settings for the adapter's lifetime.
     */
    public pwliseisDetailsAdapter(Context context, int layout_resource, List<OrderClass_Item_model> order_list, boolean _pickingMode) {
        super(context, layout_resource, order_list);
        this.order_list = order_list;
        this.context = context;
        this.layout_resource_used = layout_resource;
        pickingMode = _pickingMode;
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
     * A plain sum of getApmagora over all lines, with no quantity factor and no discount. An empty
     * list gives 0.0.
     */
    public double getAPMsum() {
        double sum = 0.0;
        for (OrderClass_Item_model i : order_list) {
            sum += i.getApmagora();
        }
        return sum;
    }

    /**
     * Affects only CheckAndUpdateItemSum calls and item value dialogs that run after the change.
     */
    public void setKinstatusforadapter(int kinstatus) {
        this.kinstatus = kinstatus;
    }

    /**
     * Takes effect when rows are next drawn, because getView reads hasfpa on every bind.
     */
    public void adapterHasFPA(boolean hasFPA) {
        this.hasfpa = hasFPA;
    }

    public void setEktoseisEditableState(boolean editableState) {
        this.ektoseisEditableState = editableState;
    }

    /**
     * Returns the ScanBarcodeDialog most recently created by a position action, or null before any
     * has been opened.
     */
    public ScanBarcodeDialog r_scanbarcode() {
        return scanBarcodeDialog;
    }

    /**
     * The total methods read this on each call, so totals change the next time one of them runs,
     * not at this call.
     */
    public void setGenikiEkptosi(double ekptosi) {
        this.genikiEkptosi = ekptosi;
    }

    /**
     * Per line, the unit price getTimiXorisFPA takes getKinekptosi and then getKinekptosi2 as
     * cascaded percentages. It is then multiplied by getKinposot and by getFpaomada1 percent.
     * Example: price 100 with discounts 10 and 5 gives 90, then 85.5; quantity 2 gives 171; a rate
     * of 24 adds 41.04. genikiEkptosi is not applied here.
     */
    public double getSunolikiAxiaFpa() {
        double sumtotax = 0.0;

        for (OrderClass_Item_model i : order_list) {
            double timiMonadosMetaEkptoseis = i.getTimiXorisFPA() - (i.getTimiXorisFPA() * i.getKinekptosi()) / 100.0;
            // The second discount works on the price already reduced by the first, so 10% followed
            // by 5% removes 14.5% in total, not 15%.
            timiMonadosMetaEkptoseis = timiMonadosMetaEkptoseis - (timiMonadosMetaEkptoseis * i.getKinekptosi2()) / 100.0;
            sumtotax += timiMonadosMetaEkptoseis * i.getKinposot() * (i.getFpaomada1() / 100.0);
        }
        return sumtotax;
    }

    /**
     * The undiscounted base: getTimiXorisFPA times getKinposot, summed over all lines. Both row
     * discounts and genikiEkptosi are ignored, so the example line above counts as 200.
     */
    public double getKathariAxia() {
        double sumkathariaxia = 0.0;

        for (OrderClass_Item_model i : order_list) {
            sumkathariaxia += i.getTimiXorisFPA() * i.getKinposot();
        }
        return sumkathariaxia;
    }

    /**
     * Uses the same cascaded row discounts as getSunolikiAxiaFpa, then applies genikiEkptosi once
     * to the whole sum. The 171 from that example, with a general discount of 10, becomes 153.9.
     */
    public double getKathariAxiaMetaEkpt() {
        double sumkathariaxiaMetaEKptoseis = 0.0;

        for (OrderClass_Item_model i : order_list) {
            double timiMonadosMetaEkptoseis = i.getTimiXorisFPA() - (i.getTimiXorisFPA() * i.getKinekptosi()) / 100.0;
            timiMonadosMetaEkptoseis = timiMonadosMetaEkptoseis - (timiMonadosMetaEkptoseis * i.getKinekptosi2()) / 100.0;
            sumkathariaxiaMetaEKptoseis += timiMonadosMetaEkptoseis * i.getKinposot();
        }

        sumkathariaxiaMetaEKptoseis = sumkathariaxiaMetaEKptoseis - (sumkathariaxiaMetaEKptoseis * genikiEkptosi) / 100.0;
        return sumkathariaxiaMetaEKptoseis;
    }

    /**
     * Applies genikiEkptosi to each line before adding that line's getFpaomada1 percentage. For
     * the example, 171 becomes 153.9 and then 190.836 at a rate of 24. The result equals
     * getKathariAxiaMetaEkpt plus getSunolikiAxiaFpa, less genikiEkptosi percent of
     * getSunolikiAxiaFpa: 153.9 + 41.04 - 4.104.
     */
    public double getTelikiAxia() {
        double sumtelikiaxia = 0.0;

        for (OrderClass_Item_model i : order_list) {
            double timiMonadosMetaEkptoseis = i.getTimiXorisFPA() - (i.getTimiXorisFPA() * i.getKinekptosi()) / 100.0;
            timiMonadosMetaEkptoseis = timiMonadosMetaEkptoseis - (timiMonadosMetaEkptoseis * i.getKinekptosi2()) / 100.0;
            double sunaxia = timiMonadosMetaEkptoseis * i.getKinposot();
            sunaxia = sunaxia - (sunaxia * genikiEkptosi) / 100.0;
            sunaxia = sunaxia * (1 + (i.getFpaomada1() / 100.0));
            sumtelikiaxia += sunaxia;
        }
        return sumtelikiaxia;
    }

    /**
     * The image name is "o" followed by index + 1, so index 0 asks ProductsClass for "o1" under
     * the trimmed code. The bitmap is fetched on the calling thread before the dialog is built. A
     * tap anywhere on the full-screen layout dismisses it. The context must be an Activity for the
     * casts.
     */
    public void openPhotoDialog(String code, int index) {
        final androidx.appcompat.app.AlertDialog.Builder myPhotoBuilder;
        myPhotoBuilder = new androidx.appcompat.app.AlertDialog.Builder((Activity) context);
        final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.dialog_image_fullscreen, null);
        ImageView imageView = dialoglayout.findViewById(R.id.imageview);
        myPhotoBuilder.setView(dialoglayout);

        String s = "o" + (index + 1);
        Bitmap bitmap = ProductsClass.getImageBitmapMainthread(code.trim(), s);
        Glide.with(imageView).load(bitmap).into(imageView);
        final androidx.appcompat.app.AlertDialog dialog = myPhotoBuilder.create();
        dialog.show();

        RelativeLayout myimagelayout = dialoglayout.findViewById(R.id.relativelayout);
        myimagelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fills the field of the open barcode dialog, so openbarcodeNumberDialog must have run first.
     * Nothing is stored on the line until the insert button is pressed.
     */
    public void setBarcodetext(String barcodetext) {
        this.barcodetext = barcodetext;
        editbarcode.setText(barcodetext);
    }

    /**
     * Fills only editserial. The serial is stored when save_serial runs, from the insert button or
     * the Enter key.
     */
    public void setSerialtext(String serialtext) {
        this.serialtext = serialtext;
        editserial.setText(serialtext);
    }

    /**
     * Asks before UpdateEIDOSBARCODE writes the barcode for kodikoseidous to the database. The
     * line already holds the new barcode at this point, so cancelling only skips the database
     * write.
     */
    public void show_update_SQLBarcode_Dialog(final String barcode, final String kodikoseidous) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Ενημέρωση Barcode");
        alertDialogBuilder.setMessage("θέλετε να ενημερώσετε το barcode του είδους στην Βάση σας?");
        alertDialogBuilder.setPositiveButton("ΕΝΗΜΕΡΩΣΗ",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new ProductsClass.UpdateEIDOSBARCODE().execute(barcode, kodikoseidous);
                    }
                });

        alertDialogBuilder.setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same confirmation flow as show_update_SQLBarcode_Dialog. It runs UpdateEIDOSTHESI with the
     * position text first and the item code second.
     */
    public void show_update_Thesi_Dialog(final String thesi, final String kodikoseidous) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Ενημέρωση Θέσης");
        alertDialogBuilder.setMessage("θέλετε να ενημερώσετε την θέση του είδους στην Βάση σας?");
        alertDialogBuilder.setPositiveButton("ΕΝΗΜΕΡΩΣΗ",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new ProductsClass.UpdateEIDOSTHESI().execute(thesi, kodikoseidous);
                    }
                });

        alertDialogBuilder.setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Lets the user type or scan a position for the line at position. The cursor is hidden, and a
     * tap selects all the text, so new input replaces the old value instead of appending to it.
     */
    public void openThesiDialog(final int position) {
        mybuilder = new AlertDialog.Builder(getContext());
        dialogview = LayoutInflater.from(getContext()).inflate(R.layout.thesidialog, null);
        mybuilder.setView(dialogview);
        mydialog = mybuilder.create();
        mydialog.show();

        final EditText editthesi = dialogview.findViewById(R.id.editthesi);
        editthesi.setCursorVisible(false);
        editthesi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editthesi.selectAll();
                editthesi.requestFocus();
            }
        });


        // Enter from a hardware keyboard or scanner reselects the text and hides the soft keyboard
        // instead of saving. Returning true consumes the key, so no newline reaches the field.
        // Saving needs the insert button.
        editthesi.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_ENTER:
                            editthesi.selectAll();
                            ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editthesi.getWindowToken(), 0);
                            editthesi.requestFocus();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        AppCompatButton btn_insert = dialogview.findViewById(R.id.btn_insert);
        btn_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newthesi = String.valueOf(editthesi.getText());
                // An empty entry and the text "null" are both refused with a toast, and the dialog
                // stays open for another try.
                if (!newthesi.isEmpty() && !newthesi.equals("null")) {
                    // The line changes before the database prompt appears, so it keeps the new
                    // position even if that prompt is cancelled. notifyDataSetChanged then redraws
                    // the row.
                    order_list.get(position).setApthesi(newthesi);
                    Toast.makeText(getContext(), "Η θέση προστέθηκε.", Toast.LENGTH_SHORT).show();
                    show_update_Thesi_Dialog(order_list.get(position).getApthesi(),order_list.get(position).getKineidos());
                    notifyDataSetChanged();
                    ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editthesi.getWindowToken(), 0);
                    mydialog.dismiss();
                } else {
                    Toast.makeText(getContext(), "Η θέση δεν μπορεί να είναι κενή.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AppCompatButton btn_cancel = dialogview.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editthesi.getWindowToken(), 0);
                mydialog.dismiss();
            }
        });

    }

    /**
     * Same structure as openThesiDialog, with an added camera scan button. The dialog is kept in
     * the shared fields so that setBarcodetext can fill it in when a scan result arrives.
     */
    public void openbarcodeNumberDialog(final int position) {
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
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_ENTER:
                            editbarcode.selectAll();
                            ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                            editbarcode.requestFocus();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        ImageView editscanbtn = dialogview.findViewById(R.id.scanbtn);
        editscanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code returns with the result in onActivityResult. This button uses 2
                // and the serial dialog's button uses 22, which is what separates the two kinds of
                // scan. The cast requires a pwlisiDetailActivity context.
                Intent intent = new Intent(context, camera_overlay_activity.class);
                ((pwlisiDetailActivity) context).startActivityForResult(intent, 2);
            }
        });

        AppCompatButton btn_insert = dialogview.findViewById(R.id.btn_insert);
        btn_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newbarcode = String.valueOf(editbarcode.getText());
                if (!newbarcode.isEmpty() && !newbarcode.equals("null")) {
                    // Stores the barcode on the line first, then offers the database update keyed
                    // by the line's item code.
                    order_list.get(position).setApbarcd(newbarcode);
                    Toast.makeText(getContext(), "Το barcode προστέθηκε.", Toast.LENGTH_SHORT).show();
                    show_update_SQLBarcode_Dialog(order_list.get(position).getApbarcd(),order_list.get(position).getKineidos());
                    notifyDataSetChanged();
                    ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                    mydialog.dismiss();
                } else {
                    Toast.makeText(getContext(), "Το barcode δεν μπορεί να είναι κενό.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AppCompatButton btn_cancel = dialogview.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                mydialog.dismiss();
            }
        });
    }

    /**
     * Reads the serial from the open dialog. An empty entry, the text "null" or a serial already
     * on this line is refused with a toast. On success the dialog closes, the pick count rises by
     * one, and the piece count and getAxia value go to the activity. The count is not checked
     * against checkValidpicks here, so callers check before opening the dialog.
     */
    public void save_serial(int index) {
        String newserial = String.valueOf(editserial.getText());
        if (!newserial.isEmpty() && !newserial.equals("null")) {
            if (!order_list.get(index).searchSerialInList(newserial)) {
                order_list.get(index).insertSerialNumber(newserial);
                Toast.makeText(getContext(), "Το serial number προστέθηκε.", Toast.LENGTH_SHORT).show();
                ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editserial.getWindowToken(), 0);
                mydialog.dismiss();
                // The pick count rises only after the serial is stored, which keeps the serial
                // list and the count in step.
                order_list.get(index).setKinpick(order_list.get(index).getKinpick() + 1);
                notifyDataSetChanged();
                ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                ((pwlisiDetailActivity) context).update_sunolikiaxia(getAxia());
                // keeps asking for serials until the requested number has been entered
                if (loopTimes > 1) {
                    // With loopTimes at 3, the first save leaves 2 and reopens the dialog, the
                    // second leaves 1 and reopens it, and the third stops. That asks for exactly
                    // three serials.
                    loopTimes--;
                    openserialNumberDialog(index);
                }
            } else {
                Toast.makeText(getContext(), "Το serial number υπάρχει ήδη.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), "Το serial number δεν μπορεί να είναι κενό.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a fresh dialog on every call, replacing editserial and mydialog. This is what lets
     * save_serial reopen it in a loop, with each new dialog's buttons bound to the same index.
     */
    public void openserialNumberDialog(final int index) {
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
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_ENTER:
                            // A scan equal to the line's own barcode is not taken as a serial. The
                            // text is reselected so the next scan overwrites it. Any other Enter
                            // saves, so a scanner that ends each read with Enter adds serials
                            // without the button.
                            if (!String.valueOf(editserial.getText()).equals(order_list.get(index).getApbarcd())) {
                                save_serial(index);
                            } else {
                                editserial.selectAll();
                                ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editserial.getWindowToken(), 0);
                                editserial.requestFocus();
                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        ImageView editscanbtn2 = dialogview.findViewById(R.id.scanbtn);
        editscanbtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, camera_overlay_activity.class);
                ((pwlisiDetailActivity) context).startActivityForResult(intent, 22);
            }
        });

        // The insert button and Enter both go through save_serial, so both follow the same
        // duplicate and empty checks.
        AppCompatButton btn_insert = dialogview.findViewById(R.id.btn_insert);
        btn_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save_serial(index);
            }
        });

        AppCompatButton btn_cancel = dialogview.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editserial.getWindowToken(), 0);
                mydialog.dismiss();
            }
        });
    }

    /**
     * Only tasks in the RUNNING state get cancel(true), which also interrupts their worker thread.
     * Every entry, whatever its state, is then dropped from the list.
     */
    public void cancelRunningTasks() {
        for (AsyncTask i : myimageTasks) {
            if (i != null) {
                if (i.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    i.cancel(true);
                }
            }
        }
        myimageTasks.clear();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled;
    }

    /**
     * Finds the first line whose trimmed barcode equals the trimmed input, or equals it with a
     * leading "0". A scan of 123 matches a stored 0123, but a scan of 0123 does not match 123. Any
     * match returns true and refreshes the totals, even when the pick itself was refused.
     */
    public boolean search_barcode_inlist(String barcode) {

        for (int i = 0; i < order_list.size(); i++) {
            if (barcode.trim().equals(order_list.get(i).getApbarcd().trim()) || ("0" + barcode.trim()).equals(order_list.get(i).getApbarcd().trim())) {

                // In picking mode a valid +1 either opens the serial dialog or raises the pick
                // count directly. The serial dialog is used for lines with serials when
                // ProductsClass.accessLevel is 2 or more. Outside picking mode the pick count
                // rises without checkValidpicks.
                if (pickingMode) {
                    if (checkValidpicks(order_list.get(i).getKinpick() + 1, order_list.get(i).getKinposot(), order_list.get(i).getKinektel())) {
                        if ((order_list.get(i).getHasSerial() == 1) && ProductsClass.accessLevel >= 2) {
                            openserialNumberDialog(i);
                        } else {
                            order_list.get(i).setKinpick(order_list.get(i).getKinpick() + 1);
                        }
                    }
                } else {
                    order_list.get(i).setKinpick(order_list.get(i).getKinpick() + 1);
                }

                // The list scrolls to the matched line, and all five activity totals are
                // recomputed from the whole list.
                notifyDataSetChanged();
                ((pwlisiDetailActivity) context).scrollListTo(i);
                ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
                ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
                ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
                ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on the trimmed item code instead of the barcode. In picking mode it adds one pick
     * after checkValidpicks accepts it. Outside picking mode it raises getKinposot itself with no
     * check, which changes the line's value and every total.
     */
    public boolean search_kodikos_inlist(String kodikoseidous) {
        for (int i = 0; i < order_list.size(); i++) {

            if (kodikoseidous.trim().equals(order_list.get(i).getKineidos().trim())) {
                if (pickingMode) {
                    if (checkValidpicks(order_list.get(i).getKinpick() + 1, order_list.get(i).getKinposot(), order_list.get(i).getKinektel())) {
                        order_list.get(i).setKinpick(order_list.get(i).getKinpick() + 1);
                    }
                } else {
                    order_list.get(i).setKinposot(order_list.get(i).getKinposot() + 1);
                }

                notifyDataSetChanged();
                ((pwlisiDetailActivity) context).scrollListTo(i);
                ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
                ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
                ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
                ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the code without trimming, so padded codes must match exactly. With dontAdd set it
     * only refreshes and scrolls. Otherwise it adds one pick after checkValidpicks in either mode.
     * Only the piece count and getAxia are pushed.
     */
    public boolean search_code_inlist(String code, boolean dontAdd) {
        for (int i = 0; i < order_list.size(); i++) {

            if (code.equals(order_list.get(i).getKineidos())) {
                if (!dontAdd) {
                    if (checkValidpicks(order_list.get(i).getKinpick() + 1, order_list.get(i).getKinposot(), order_list.get(i).getKinektel())) {
                        order_list.get(i).setKinpick(order_list.get(i).getKinpick() + 1);
                    }
                }

                notifyDataSetChanged();
                ((pwlisiDetailActivity) context).scrollListTo(i);
                ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                ((pwlisiDetailActivity) context).update_sunolikiaxia(getAxia());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the list the adapter draws from, so a caller's changes appear at the next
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
     * super.add appends to the same list that order_list refers to, so the new line is already
     * counted when the list scrolls to the last row and all totals are pushed.
     */
    @Override
    public void add(OrderClass_Item_model object) {
        super.add(object);
        ((pwlisiDetailActivity) context).scrollListTo(getCount() - 1);
        notifyDataSetChanged();
        ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
        ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
        ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
        ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
        ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
    }

    /**
     * Each getKinposot is cast to int before it is added, so fractional quantities are truncated
     * line by line: 2.5 and 1.7 give 3, not 4. A null list gives 0.
     */
    public int get_sunolikatemaxia() {
        int sumtemaxia = 0;
        if (order_list != null) {
            for (int i = 0; i < order_list.size(); i++) {
                sumtemaxia = sumtemaxia + (int) order_list.get(i).getKinposot();
            }
        }
        return sumtemaxia;
    }

    /**
     * Uses getTmonad and getFpa instead of the getters the other totals use, and applies no
     * discounts. A unit of 10, quantity 3 and rate 24 gives 37.2. The picking-row actions report
     * this value, while the editing-row actions report getTelikiAxia.
     */
    public double getAxia() {
        double sum = 0.0;
        for (OrderClass_Item_model eidos : order_list) {
            double axiaxoris = eidos.getTmonad() * eidos.getKinposot();
            double axiameta = axiaxoris * (1 + (eidos.getFpa() / 100.0));
            sum = sum + axiameta;
        }
        return sum;
    }

    /**
     * Returns false, meaning below the minimum, when getTimi drops under getMiniumSalePrice after
     * both row discounts and genikiEkptosi. Example: price 10 with a first discount of 10 gives 9;
     * a second discount of 0 keeps 9; a general discount of 10 gives 8.1. Against a minimum of 8.5
     * this returns false. An equal price passes.
     */
    public boolean CheckifPriceHasNoProfit(OrderClass_Item_model orderClass_item_model) {
        if (shouldalert) {
            double timiMonadosMetaEkptoseis = orderClass_item_model.getTimi() - (orderClass_item_model.getTimi() * orderClass_item_model.getKinekptosi() / 100.0);
            timiMonadosMetaEkptoseis = timiMonadosMetaEkptoseis - ((timiMonadosMetaEkptoseis * (orderClass_item_model.getKinekptosi2())) / 100.0);
            timiMonadosMetaEkptoseis = timiMonadosMetaEkptoseis - ((timiMonadosMetaEkptoseis * genikiEkptosi) / 100.0);
            if (timiMonadosMetaEkptoseis < orderClass_item_model.getMiniumSalePrice())
                return false;
        }

        return true;
    }


    public void setShouldalert(boolean shouldalert) {
        this.shouldalert = shouldalert;
    }

    /**
     * Uses the window token of whichever view holds focus, so nothing happens when no view is
     * focused. The context must be an Activity.
     */
    public void hidekeyboard() {
        View focusview = ((Activity) context).getCurrentFocus();
        if (focusview != null) {
            InputMethodManager imn = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imn.hideSoftInputFromWindow(focusview.getWindowToken(), 0);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return enabled;
    }

    private WaitDialog dialog;

    /**
     * Builds one of two row types depending on pickingMode. Rows are recycled through the holder
     * kept in the view tag, so every bind sets the text, colours and every listener again. The
     * listeners capture this bind's position and item; one left unset would keep an earlier line's
     * handler on a reused row.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View row = null;
        final ViewHolder holder;
        final ViewHolderSimple holdersimple;
        final OrderClass_Item_model item = getItem(position);

        if (pickingMode) {

            // A holder is created only for a freshly inflated row. A recycled row reuses its tag,
            // which assumes the row was built in the same mode.
            if (convertView == null) {
                row = ((LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(layout_resource_used, null, true);

                holder = new ViewHolder();

                holder.txtkinonomasia = row.findViewById(R.id.txtkinonomasia);
                holder.txtkineidos = row.findViewById(R.id.txtkineidos);
                holder.txtkinpick = row.findViewById(R.id.txtkinpick);
                holder.txtapthesi = row.findViewById(R.id.txtapthesi);
                holder.item_image = row.findViewById(R.id.item_image);
                holder.imageviewplus = row.findViewById(R.id.imageviewplus);
                holder.imageviewminus = row.findViewById(R.id.imageviewminus);
                holder.cardView = row.findViewById(R.id.cardview);
                holder.txttemaxia = row.findViewById(R.id.txttemaxia);
                holder.txttimologimena = row.findViewById(R.id.txttimologimena);
                holder.txtdiathapothema = row.findViewById(R.id.txtdiathapothema);
                holder.txtbarcode = row.findViewById(R.id.txtbarcode);
                holder.txtsaxia = row.findViewById(R.id.txtsaxia);
                holder.txtpartnumber = row.findViewById(R.id.txtpartnumber);

                row.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

                row = convertView;
            }

            if (!isEnabled(position)) {
                holder.cardView.setEnabled(false);
            }

            holder.txtkinonomasia.setText(item.getKinonomasia());
            holder.txtkineidos.setText(item.getKineidos());
            // The pick count is shown as a plain number, while the quantity and getKinektel use
            // the two-decimal format.
            holder.txtkinpick.setText(String.valueOf(item.getKinpick()));
            holder.txttemaxia.setText(numberFormat.format(item.getKinposot()));
            holder.txttimologimena.setText(numberFormat.format(item.getKinektel()));
            holder.txtapthesi.setText(item.getApthesi());

            holder.txtsaxia.setText(GeneralUtils._2decimalsformat(item.getKinposo()) + "€");

            // Stock is fetched in the background once per line when ProductsClass.userXoros is
            // nonzero. The callback stores the value and marks it set, so later binds show the
            // stored number without another query.
            if (ProductsClass.userXoros != 0 && !item.getDiathApothemaalreadyset()) {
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
            if (item.getAppartnumber().isEmpty()) {
                holder.txtpartnumber.setVisibility(View.GONE);
            } else {
                holder.txtpartnumber.setVisibility(View.VISIBLE);
                holder.txtpartnumber.setText(item.getAppartnumber());
            }

            // A long press on the quantity completes the line in one step. For lines with serials,
            // when accessLevel is 2 or more, loopTimes becomes the quantity truncated to int and
            // the serial dialog opens that many times. Otherwise the pick count is set straight to
            // the truncated quantity. checkValidpicks is not consulted on either path.
            holder.txttemaxia.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int posotita = (int) item.getKinposot();
                    if ((item.getHasSerial() == 1) && (ProductsClass.accessLevel >= 2)) {
                        loopTimes = posotita;
                        openserialNumberDialog(position);
                    } else {
                        Log.wtf("TAG", "ELSE");
                        item.setKinpick((int) item.getKinposot());
                    }

                    notifyDataSetChanged();

                    ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                    ((pwlisiDetailActivity) context).update_sunolikiaxia(getAxia());
                    return true;
                }
            });


            Glide.with(holder.imageviewplus.getContext())
                    .load(R.drawable.ic_add)
                    .into(holder.imageviewplus);

            Glide.with(holder.imageviewminus.getContext())
                    .load(R.drawable.ic_remove)
                    .into(holder.imageviewminus);


            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false);

            // Product images live under files/images/<name>/<name>-b1.JPG, where the name comes
            // from GeneralUtils.set_eidos_image. The folder is created first so getImage can write
            // into it.
            if (!new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos())).exists()) {
                File direct = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()));
                direct.mkdir();
            }

            final File targetfile = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()) + "/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()) + "-b1.JPG");
            // A cached file is shown directly. Otherwise the placeholder is shown, and when
            // ProductsClass.accesstophotos is set a download starts. A successful download
            // refreshes the adapter, so this check finds the file on the next bind.
            if (targetfile.exists()) {
                Glide.with(context)
                        .applyDefaultRequestOptions(options)
                        .load(targetfile)
                        .into(holder.item_image);
            } else {
                // placeholder until the image has been downloaded
                Glide.with(context)
                        .applyDefaultRequestOptions(options)
                        .load(R.drawable.primemobilenoimg)
                        .into(holder.item_image);

                if (ProductsClass.accesstophotos) {
                    // The task is kept so cancelRunningTasks can stop it. Each bind that finds no
                    // file starts another download for the same name.
                    myimageTasks.add(new getImage(holder.item_image).execute(GeneralUtils.set_eidos_image(order_list.get(position).getKineidos())));
                }
            }

            // In picking mode the photo dialog opens even without a local file, because
            // openPhotoDialog loads through ProductsClass, not from targetfile.
            holder.item_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabled(position)) {
                        openPhotoDialog(GeneralUtils.set_eidos_image(item.getKineidos()), 0);
                    }
                }
            });

            // The card turns green only when the pick count equals the quantity exactly, compared
            // as doubles. Both colours are set, so a recycled card never keeps the previous line's
            // colour.
            if (item.getKinpick() == item.getKinposot()) {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.green_300t));
            } else {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // The popup anchors on the item code in portrait orientation and on the barcode in any
            // other orientation.
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    TextView textView = holder.txtkineidos;
                    if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        textView = holder.txtbarcode;
                    }
                    //Creating the instance of PopupMenu

                    PopupMenu popup = new PopupMenu(context, textView, Gravity.CENTER, 0, R.style.PopupMenuMoreRight);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.menu_paralavi_paraggelies_prosfores, popup.getMenu());

                    popup.show();

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item1) {
                            switch (item1.getItemId()) {

                                // Removal uses the position captured at bind time. After the
                                // refresh, only the getAxia value and the piece count are pushed.
                                case R.id.item_Afairesi:
                                    order_list.remove(position);
                                    notifyDataSetChanged();
                                    ((pwlisiDetailActivity) context).update_sunolikiaxia(getAxia());
                                    ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                                    break;
                                // With a barcode present, ektDialog is given the row position and
                                // its DisplayhowmanybarcodesDialog step opens. Without one, the
                                // user is asked first, and a yes runs DisplayHasbarcodeOnitDialog
                                // with code 33.
                                case R.id.item_printbarcode: {
                                    String barcode = item.getApbarcd().trim();
                                    if (barcode != null && !barcode.isEmpty()) {
                                        ektDialog.setPosition(position);
                                        ektDialog.DisplayhowmanybarcodesDialog(item.getKineidos().trim(), true);
                                    } else {
                                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                        alertDialogBuilder.setTitle("ΠΡΟΣΟΧΗ");
                                        alertDialogBuilder.setMessage("Το συγκεκριμένο είδος δεν έχει barcode, Θέλετε να γίνει δημιουργία;");
                                        alertDialogBuilder.setPositiveButton("Ναί",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        ektDialog.setPosition(position);
                                                        ektDialog.DisplayHasbarcodeOnitDialog(item.getKineidos().trim(), 33, true);
                                                    }
                                                });

                                        alertDialogBuilder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });

                                        alertDialogBuilder.create().show();
                                    }
                                    break;
                                }
                                // A line that already has a barcode needs a confirmation before
                                // DisplayHasbarcodeOnitDialog runs. A line without one goes
                                // straight to it, with its position set first.
                                case R.id.item_setbarcode: {
                                    if (item.getApbarcd() != null && !item.getApbarcd().trim().isEmpty()) {
                                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                        alertDialogBuilder.setTitle("ΠΡΟΣΟΧΗ");
                                        alertDialogBuilder.setMessage("Το συγκεκριμένο είδος έχει barcode, Θέλετε να γίνει αντικατάσταση;");
                                        alertDialogBuilder.setPositiveButton("Ναι",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        ektDialog.setPosition(position);
                                                        ektDialog.DisplayHasbarcodeOnitDialog(item.getKineidos().trim(), 33, true);
                                                    }
                                                });

                                        alertDialogBuilder.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });

                                        alertDialogBuilder.create().show();
                                    } else {
                                        ektDialog.setPosition(position);
                                        ektDialog.DisplayHasbarcodeOnitDialog(item.getKineidos().trim(), 33, true);
                                    }
                                    break;
                                }
                                // Opens ItemInfo for the line, passing its name, its code and
                                // getKinid as extras.
                                case R.id.item_kartela_eidous:
                                    Intent myintent = new Intent(getContext(), ItemInfo.class);
                                    getContext().startActivity(myintent.putExtra("OnomaEidous", order_list.get(position).getKinonomasia()).putExtra("Kwdikos_eidous", order_list.get(position).getKineidos()).putExtra("apid", order_list.get(position).getKinid()));
                                    break;

                                // A position is chosen through ScanBarcodeDialog with request
                                // value 212. The chosen text is set on the line, written with
                                // UpdateEIDOSTHESI and redrawn. A line that already has a position
                                // asks first, and only that confirmed path applies
                                // portraitSwitchLock.
                                case R.id.item_thesi: {
                                    if (item.getApthesi() != null && !item.getApthesi().trim().isEmpty()) {
                                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                        alertDialogBuilder.setTitle("ΠΡΟΣΟΧΗ");
                                        alertDialogBuilder.setMessage("Το συγκεκριμένο είδος έχει ήδη θέση, Θέλετε να συνεχίσετε;");
                                        alertDialogBuilder.setPositiveButton("Ναί",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {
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
                                                                String newthesi = (String) output;
                                                                item.setApthesi(newthesi);
                                                                new ProductsClass.UpdateEIDOSTHESI().execute(newthesi, item.getKineidos());
                                                                notifyDataSetChanged();
                                                            }
                                                        });
                                                    }
                                                });

                                        alertDialogBuilder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });

                                        alertDialogBuilder.create().show();
                                    } else {
                                        scanBarcodeDialog = new ScanBarcodeDialog(context);
                                        scanBarcodeDialog.openbarcodeNumberDialog(212);
                                        scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε θέση για το είδος");
                                        scanBarcodeDialog.modifyHint("Θέση");
                                        scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                            @Override
                                            public void processFinish(Object output) {
                                                String newthesi = (String) output;
                                                item.setApthesi(newthesi);
                                                new ProductsClass.UpdateEIDOSTHESI().execute(newthesi, item.getKineidos());
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                    break;
                                }
                            }
                            return true;
                        }
                    });

                    return true;
                }
            });

            // Checks the next count first. Serial lines then go through the serial dialog, which
            // does the increment on save. Other lines are incremented here, and the piece count
            // and getAxia are pushed.
            holder.imageviewplus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEnabled(position)) {

                    } else {
                        if (checkValidpicks(item.getKinpick() + 1, item.getKinposot(), item.getKinektel())) {
                            if ((item.getHasSerial() == 1) && ProductsClass.accessLevel >= 2) {
                                openserialNumberDialog(position);
                            } else {
                                order_list.get(position).setKinpick(order_list.get(position).getKinpick() + 1);
                                notifyDataSetChanged();
                                ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                                ((pwlisiDetailActivity) context).update_sunolikiaxia(getAxia());
                            }
                        }
                    }
                }
            });

            // A decrement that checkValidpicks accepts also drops the last entered serial, when
            // there is one, so serials and picks stay in step. Only the piece count is pushed
            // afterwards.
            holder.imageviewminus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEnabled(position)) {

                    } else {
                        if (checkValidpicks(item.getKinpick() - 1, item.getKinposot(), item.getKinektel())) {

                            if ((item.getHasSerial() == 1) && (item.getSerialNumbers() != null)) {
                                if (item.getSerialNumbers().size() > 0) {
                                    item.removeLastFromSerials();
                                }
                            }
                            order_list.get(position).setKinpick(order_list.get(position).getKinpick() - 1);

                            notifyDataSetChanged();
                            ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                        }
                    }
                }
            });

            // Enter, Back and Delete drop focus and return false, so the key still gets normal
            // handling. The value is committed in the focus listener below.
            holder.txtkinpick.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (i) {
                            case KeyEvent.KEYCODE_ENTER:
                                holder.txtkinpick.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                holder.txtkinpick.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_DEL:
                                holder.txtkinpick.clearFocus();
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });

            // On focus loss the text is parsed with a comma taken as the decimal point, so "3,5"
            // becomes 3.5. A value that checkValidpicks refuses, or text that does not parse, is
            // thrown away: redrawing the list puts the stored count back.
            holder.txtkinpick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        try {
                            double qty = Double.parseDouble(holder.txtkinpick.getText().toString().replace(",", "."));
                            if (checkValidpicks(qty, item.getKinposot(), item.getKinektel())) {
                                order_list.get(position).setKinpick(qty);
                                notifyDataSetChanged();
                                ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                            } else {
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            notifyDataSetChanged();
                        }
                    }
                }
            });

        } else {


            // Editing row. Price, discounts and quantity are typed in directly, and the row value,
            // the below-minimum warning and all totals follow each committed change.
            if (convertView == null) {
                row = ((LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(layout_resource_used, null, true);

                holdersimple = new ViewHolderSimple();

                holdersimple.item_name = row.findViewById(R.id.item_name);
                holdersimple.item_code = row.findViewById(R.id.item_title2);
                holdersimple.item_sum = row.findViewById(R.id.item_sum);
                holdersimple.item_image = row.findViewById(R.id.item_image);
                holdersimple.imageviewplus = row.findViewById(R.id.imageviewplus);
                holdersimple.imageviewminus = row.findViewById(R.id.imageviewminus);
                holdersimple.serialbuttons = row.findViewById(R.id.buttonserial);
                holdersimple.item_barcode = row.findViewById(R.id.item_barcode);
                holdersimple.cardView = row.findViewById(R.id.cardview);
                holdersimple.item_thesi = row.findViewById(R.id.item_thesi);
                holdersimple.item_apothema = row.findViewById(R.id.item_apothema);


                holdersimple.txttmonados = row.findViewById(R.id.txttmonados);
                holdersimple.txtekpt1 = row.findViewById(R.id.txtekpt1);
                holdersimple.txtekpt2 = row.findViewById(R.id.txtekpt2);
                holdersimple.txttem = row.findViewById(R.id.txttem);
                holdersimple.txtsunaxia = row.findViewById(R.id.txtsunaxia);
                holdersimple.ekpt2layout = row.findViewById(R.id.ekpt2layout);

                holdersimple.txtstar = row.findViewById(R.id.txtstar);
                holdersimple.txtstarsun = row.findViewById(R.id.txtstarsun);

                row.setTag(holdersimple);

            } else {
                holdersimple = (ViewHolderSimple) convertView.getTag();

                row = convertView;
            }

            if (hasfpa) {
                holdersimple.txtstar.setVisibility(View.GONE);
                holdersimple.txtstarsun.setVisibility(View.GONE);
            } else {
                holdersimple.txtstar.setVisibility(View.VISIBLE);
                holdersimple.txtstarsun.setVisibility(View.VISIBLE);
            }

            holdersimple.item_name.setText(item.getKinonomasia());

            // Tapping the name takes focus and clears it from the editable fields. That fires
            // their focus-loss handlers and commits any value still being typed.
            holdersimple.item_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holdersimple.item_name.requestFocus();
                    hidekeyboard();
                    holdersimple.txttmonados.clearFocus();
                    holdersimple.txtekpt1.clearFocus();
                    if (holdersimple.ekpt2layout.getVisibility() != View.GONE)
                        holdersimple.txtekpt2.clearFocus();
                    holdersimple.txttem.clearFocus();
                    notifyDataSetChanged();
                }
            });
            holdersimple.item_name.setMaxLines(4);
            holdersimple.item_name.setEllipsize(TextUtils.TruncateAt.END);
            holdersimple.item_code.setText(item.getKineidos());
            holdersimple.item_barcode.setText(item.getApbarcd());
            holdersimple.item_sum.setText(String.valueOf(item.getKinposot()));

            // Back is handled on both key down and key up, so focus is dropped however the back
            // press arrives. Returning false leaves the key to normal handling.
            holdersimple.item_sum.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (i) {
                            case KeyEvent.KEYCODE_ENTER:
                                holdersimple.item_sum.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                holdersimple.item_sum.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_DEL:
                                holdersimple.item_sum.clearFocus();
                                break;
                            default:
                                break;
                        }
                    } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        if (i == KeyEvent.KEYCODE_BACK) {
                            holdersimple.item_sum.clearFocus();
                        }
                    }
                    return false;
                }
            });

            // While the quantity has focus, the other editable fields are made non-focusable so
            // focus cannot move into them mid-entry. Leaving the field commits the value through
            // CheckAndUpdateItemSum.
            holdersimple.item_sum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        holdersimple.txtekpt1.setFocusable(false);
                        holdersimple.txtekpt2.setFocusable(false);
                        holdersimple.txttmonados.setFocusable(false);
                        holdersimple.txttem.setFocusable(false);
                    } else {
                        CheckAndUpdateItemSum(holdersimple, item);
                    }
                }
            });

            final ViewHolderSimple finalHolder = holdersimple;
            // Stock is fetched the same way as in the picking row, except that the code is trimmed
            // first here.
            if (ProductsClass.userXoros != 0 && !item.getDiathApothemaalreadyset()) {
                new ProductsClass.getEverything(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        item.setDiathapothema((Double) output);
                        item.setDiathApothemaalreadyset(true);
                        finalHolder.item_apothema.setText(numberFormat.format(item.getDiathapothema()));
                    }
                }, true, true, true, ProductsClass.userXoros, 0).execute(item.getKineidos().trim());
            } else {
                holdersimple.item_apothema.setText(numberFormat.format(item.getDiathapothema()));
            }


            // Shows getTimi with two decimals in both hasfpa states, while the row value below may
            // start from getTimiXorisFPA.
            holdersimple.txttmonados.setText(GeneralUtils._2decimalsformat(item.getTimi()));
            holdersimple.txttmonados.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (i) {
                            case KeyEvent.KEYCODE_ENTER:
                                holdersimple.txttmonados.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                holdersimple.txttmonados.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_DEL:
                                holdersimple.txttmonados.clearFocus();
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });

            // Leaving the price field stores the typed value as both getTimi and getTimiXorisFPA,
            // so the two are equal after any manual edit, and the totals are pushed. Text that
            // does not parse sets getTimi to 0 but leaves getTimiXorisFPA as it was.
            holdersimple.txttmonados.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        holdersimple.item_sum.setFocusable(false);
                        holdersimple.txtekpt1.setFocusable(false);
                        holdersimple.txtekpt2.setFocusable(false);
                        holdersimple.txttem.setFocusable(false);
                    } else {
                        try {
                            double timimonadas = Double.parseDouble(holdersimple.txttmonados.getText().toString().replace(",", "."));
                            item.setTimi(timimonadas);
                            item.setTimiXorisFPA(timimonadas);

                            notifyDataSetChanged();
                            ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                            ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
                            ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
                            ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                        } catch (Exception e) {
                            item.setTimi(0);
                            notifyDataSetChanged();
                            ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                            ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
                            ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
                            ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                        }
                    }
                }
            });

            // The second discount field is switched only when
            // GlobalPreferences._is2ndDiscountEnabled is on. When it is off, the layout holding
            // that field is hidden further down.
            if (ektoseisEditableState) {
                holdersimple.txtekpt1.setEnabled(true);
                if (GlobalPreferences._is2ndDiscountEnabled) {
                    holdersimple.txtekpt2.setEnabled(true);
                }
            } else {
                holdersimple.txtekpt1.setEnabled(false);
                if (GlobalPreferences._is2ndDiscountEnabled) {
                    holdersimple.txtekpt2.setEnabled(false);
                }
            }

            holdersimple.txtekpt1.setText(String.valueOf(item.getKinekptosi()));
            holdersimple.txtekpt1.setSelectAllOnFocus(true);
            // For soft-keyboard actions Android passes a null KeyEvent, and the exception that
            // follows is swallowed. This listener therefore acts only on a hardware Back, and
            // returning false keeps the default handling.
            holdersimple.txtekpt1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    try {
                        switch (keyEvent.getKeyCode()) {
                            case KeyEvent.KEYCODE_ENTER:
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                holdersimple.txtekpt1.clearFocus();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception ignored) {
                    }
                    return false;
                }
            });

            holdersimple.txtekpt1.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (i) {
                            case KeyEvent.KEYCODE_ENTER:
                                holdersimple.txtekpt1.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                holdersimple.txtekpt1.clearFocus();
                                break;
                            case KeyEvent.KEYCODE_DEL:
                                holdersimple.txtekpt1.clearFocus();
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });

            // Uses the same focus rule as the quantity field. On leaving, the text is parsed as a
            // percentage, so "12,5" becomes 12.5. Any parsed number is stored, with no limit to 0
            // to 100. Text that does not parse resets the discount to 0, and the totals are pushed
            // either way.
            holdersimple.txtekpt1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        holdersimple.item_sum.setFocusable(false);
                        holdersimple.txtekpt2.setFocusable(false);
                        holdersimple.txttmonados.setFocusable(false);
                        holdersimple.txttem.setFocusable(false);
                    } else {
                        try {
                            double ekptosi = Double.parseDouble(holdersimple.txtekpt1.getText().toString().replace(",", "."));
                            item.setKinekptosi(ekptosi);

                            notifyDataSetChanged();
                            ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                            ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
                            ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
                            ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                        } catch (Exception e) {
                            item.setKinekptosi(0);
                            notifyDataSetChanged();
                            ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                            ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
                            ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
                            ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
                            ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                        }
                    }
                }
            });

            // When the second discount is off, only its layout is hidden. The line's stored
            // getKinekptosi2 still takes part in every total and in the row value.
            if (!GlobalPreferences._is2ndDiscountEnabled) {
                holdersimple.ekpt2layout.setVisibility(View.GONE);
            } else {
                holdersimple.txtekpt2.setText(String.valueOf(item.getKinekptosi2()));
                holdersimple.txtekpt2.setSelectAllOnFocus(true);
                holdersimple.txtekpt2.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (i) {
                                case KeyEvent.KEYCODE_ENTER:
                                    holdersimple.txtekpt2.clearFocus();
                                    break;
                                case KeyEvent.KEYCODE_BACK:
                                    holdersimple.txtekpt2.clearFocus();
                                    break;
                                case KeyEvent.KEYCODE_DEL:
                                    holdersimple.txtekpt2.clearFocus();
                                    break;
                                default:
                                    break;
                            }
                        }
                        return false;
                    }
                });

                // Mirrors the first discount field, but stores into getKinekptosi2 and resets it
                // to 0 when the text does not parse.
                holdersimple.txtekpt2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            holdersimple.item_sum.setFocusable(false);
                            holdersimple.txtekpt1.setFocusable(false);
                            holdersimple.txttmonados.setFocusable(false);
                            holdersimple.txttem.setFocusable(false);
                        } else {
                            try {
                                double ekptosi = Double.parseDouble(holdersimple.txtekpt2.getText().toString().replace(",", "."));
                                item.setKinekptosi2(ekptosi);

                                notifyDataSetChanged();
                                ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                                ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
                                ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
                                ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
                                ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                            } catch (Exception e) {
                                item.setKinekptosi2(0);
                                notifyDataSetChanged();
                                ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                                ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
                                ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
                                ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
                                ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                            }
                        }
                    }
                });
            }

            // Shows at most the first three characters of getMonada. A null value leaves whatever
            // text the recycled row last had.
            if (item.getMonada() != null) {
                if (item.getMonada().length() >= 3) {
                    holdersimple.txttem.setText(item.getMonada().substring(0, 3));
                } else {
                    holdersimple.txttem.setText(item.getMonada());
                }
            }


            // Leaving this field parses its text as a number and stores it as the pick count if
            // checkValidpicks accepts it. Parse errors are ignored, and neither a refresh nor a
            // total push follows.
            holdersimple.txttem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        try {
                            double newmonada = Double.parseDouble(holdersimple.txttem.getText().toString().replace(",", "."));
                            if (checkValidpicks(newmonada, item.getKinposot(), item.getKinektel())) {
                                item.setKinpick(newmonada);
                            } else {
                                Toast.makeText(context.getApplicationContext(), "Η επιλεγμένη ποσότητα δεν μπορεί να είναι 0.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // The row value uses both row discounts but not genikiEkptosi. With hasfpa the shown
            // value starts from getTimi, otherwise from getTimiXorisFPA; kathariTimi starts from
            // getTimiXorisFPA in both cases. Example: price 50 with discounts 20 and 10 gives 40,
            // then 36, and quantity 3 shows 108.00€.
            double axiaxoris;
            double kathariTimi;
            if (hasfpa) {
                axiaxoris = ((item.getTimi() - ((item.getTimi() * item.getKinekptosi()) / 100)));
                kathariTimi = (item.getTimiXorisFPA() - ((item.getTimiXorisFPA() * item.getKinekptosi()) / 100));
            } else {
                axiaxoris = (item.getTimiXorisFPA() - ((item.getTimiXorisFPA() * item.getKinekptosi()) / 100));
                kathariTimi = axiaxoris;
            }

            axiaxoris = axiaxoris - ((axiaxoris * item.getKinekptosi2()) / 100);
            kathariTimi = kathariTimi - ((kathariTimi * item.getKinekptosi2()) / 100);

            double saxoris = axiaxoris * item.getKinposot();


            // The discounted unit price, without genikiEkptosi, is written back to the line on
            // every bind. The stored value therefore reflects an edit only after the row has been
            // drawn again.
            item.setKathariaxia(kathariTimi);

            String saxorisString = GeneralUtils._2decimalsformat(saxoris) + "€";
            holdersimple.txtsunaxia.setText(saxorisString);

            // A row under the minimum price turns red with white text and icons. The toast appears
            // once per line, tracked by the flag set just after it.
            if (!CheckifPriceHasNoProfit(item)) {
                holdersimple.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.red_400));
                holdersimple.txttmonados.setTextColor(context.getResources().getColor(R.color.white));
                holdersimple.txtekpt1.setTextColor(context.getResources().getColor(R.color.white));
                holdersimple.txtekpt2.setTextColor(context.getResources().getColor(R.color.white));
                holdersimple.item_sum.setTextColor(context.getResources().getColor(R.color.white));

                ImageViewCompat.setImageTintList(holdersimple.imageviewplus, ColorStateList
                        .valueOf(context.getResources().getColor(R.color.white)));
                ImageViewCompat.setImageTintList(holdersimple.imageviewminus, ColorStateList
                        .valueOf(context.getResources().getColor(R.color.white)));

                if (!item.getHasDisplayedWrongValueMessage()) {
                    Toast.makeText(context, "Οι τιμές που έχετε επιλέξει για τον κωδικό " + item.getKineidos().trim() + " είναι κάτω απο την ελάχιστη τιμή πώλησης", Toast.LENGTH_SHORT).show();
                    item.setHasDisplayedWrongValueMessage(true);
                }
            } else {
                // Colours are set in both branches because a recycled card may still carry the red
                // styling of another line.
                holdersimple.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                holdersimple.txttmonados.setTextColor(context.getResources().getColor(R.color.plaingrey));
                holdersimple.txtekpt1.setTextColor(context.getResources().getColor(R.color.plaingrey));
                holdersimple.txtekpt2.setTextColor(context.getResources().getColor(R.color.plaingrey));
                holdersimple.item_sum.setTextColor(context.getResources().getColor(R.color.plaingrey));

                ImageViewCompat.setImageTintList(holdersimple.imageviewplus, ColorStateList
                        .valueOf(context.getResources().getColor(R.color.plaingrey)));
                ImageViewCompat.setImageTintList(holdersimple.imageviewminus, ColorStateList
                        .valueOf(context.getResources().getColor(R.color.plaingrey)));


            }

            Glide.with(holdersimple.imageviewplus.getContext())
                    .load(R.drawable.ic_add)
                    .into(holdersimple.imageviewplus);

            Glide.with(holdersimple.imageviewminus.getContext())
                    .load(R.drawable.ic_remove)
                    .into(holdersimple.imageviewminus);


            // Uses the same local image path as the picking row, but here Glide loads without the
            // explicit disk-cache options.
            if (!new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos())).exists()) {
                File direct = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()));
                direct.mkdir();
            }

            final File targetfile = new File(context.getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()) + "/" + GeneralUtils.set_eidos_image(order_list.get(position).getKineidos()) + "-b1.JPG");

            if (targetfile.exists()) {
                Glide.with(context)
                        .load(targetfile)
                        .into(holdersimple.item_image);

            } else {

                Glide.with(context)
                        .load(R.drawable.primemobilenoimg)
                        .into(holdersimple.item_image);

                if (ProductsClass.accesstophotos) {
                    myimageTasks.add(new getImage(holdersimple.item_image).execute(GeneralUtils.set_eidos_image(order_list.get(position).getKineidos())));
                }
            }


            // Unlike the picking row, this opens the photo only when the local file exists.
            // targetfile is the file captured at this bind.
            holdersimple.item_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isEnabled(position)) {

                    } else {
                        if (targetfile.exists()) {
                            openPhotoDialog(GeneralUtils.set_eidos_image(item.getKineidos()), 0);
                        }
                    }
                }
            });


            holdersimple.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final TextView textView;
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                        textView = holdersimple.item_code;
                    } else {
                        textView = holdersimple.item_barcode;
                    }
                    PopupMenu popup = new PopupMenu(context, textView, Gravity.CENTER, 0, R.style.PopupMenuMoreRight);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.menu_paralavi_paraggelies_prosfores, popup.getMenu());
                    popup.show();

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item1) {
                            switch (item1.getItemId()) {
                                // Lines can be removed only outside picking mode. pickingMode is
                                // read again at click time, and a removal pushes all five totals.
                                case R.id.item_Afairesi:
                                    if (!pickingMode) {

                                        order_list.remove(position);

                                        notifyDataSetChanged();
                                        ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                                        ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
                                        ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
                                        ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
                                        ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                                    } else {
                                        Toast.makeText(getContext(), "Δεν μπορείτε να αφαιρέσετε είδος απο την παραγγελία όταν έχετε ενεργοποιήσει την ενέργεια Picking.", Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                // DialogProsforaItemValues receives the current price, both
                                // discounts, the minimum and step quantities, the quantity and
                                // kinstatus. It returns a double array read in this order: price,
                                // first discount, second discount, quantity. The price is also
                                // copied into getTimiXorisFPA.
                                case R.id.itemOrismos:
                                        new DialogProsforaItemValues(context, item.getTimi(), item.getKinekptosi(), item.getKinekptosi2(), item.getAp_sales_min_qty(), item.getAp_sales_incr_qty(), item.getKinposot(), kinstatus, new AsyncResponse() {
                                            @Override
                                            public void processFinish(Object output) {
                                                double[] myprices = (double[]) output;

                                                item.setTimi(myprices[0]);
                                                item.setTimiXorisFPA(myprices[0]);
                                                item.setKinekptosi(myprices[1]);
                                                item.setKinekptosi2(myprices[2]);
                                                item.setKinposot(myprices[3]);

                                                notifyDataSetChanged();
                                                ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
                                                ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
                                                ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
                                                ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
                                                ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
                                            }
                                        }).ShowDialog();

                                    break;
                                // When GlobalFunctions.bOk is "1", printing also requires
                                // GlobalFunctions.hasConnectionToB. For any other value it goes
                                // ahead directly.
                                case R.id.item_printbarcode:
                                    if (GlobalFunctions.bOk.equals("1")) {
                                        if (GlobalFunctions.hasConnectionToB) {
                                            printbarcodeprocedure(item, position);
                                        } else {
                                            Toast.makeText(getContext(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        printbarcodeprocedure(item, position);
                                    }
                                    break;
                                // Setting a barcode first needs
                                // ConnectionsClass.TestCurrentConnection to pass. With bOk equal
                                // to "1" it is also refused while BLinkActivated is set or
                                // hasConnectionToB is false.
                                case R.id.item_setbarcode:
                                    if (ConnectionsClass.TestCurrentConnection()) {
                                        if (GlobalFunctions.bOk.equals("1")) {
                                            if (!GlobalFunctions.BLinkActivated) {
                                                if (GlobalFunctions.hasConnectionToB) {
                                                    OrismosBarcodeProcedure(item, position);
                                                } else {
                                                    Toast.makeText(getContext(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getContext(), "Δεν μπορείτε να καταχωρήσετε σε αυτή την εταιρεία.", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            OrismosBarcodeProcedure(item, position);
                                        }
                                    } else {
                                        Toast.makeText(getContext(), "Παρακαλώ ελέγξτε την σύνδεση σας στη βάση.", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case R.id.item_kartela_eidous:
                                    Intent myintent = new Intent(getContext(), ItemInfo.class);
                                    getContext().startActivity(myintent.putExtra("OnomaEidous", order_list.get(position).getKinonomasia()).putExtra("Kwdikos_eidous", order_list.get(position).getKineidos()).putExtra("apid", order_list.get(position).getKinid()));
                                    break;

                                // Uses the same gates as setting a barcode, and ends in
                                // orismos_thesis_procedure.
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
                            }
                            return true;
                        }
                    });
                    return true;
                }
            });

            // The editing row offers no plus or minus: both icons are hidden and given empty click
            // handlers.
            holdersimple.imageviewplus.setVisibility(View.GONE);
            holdersimple.imageviewminus.setVisibility(View.GONE);

            holdersimple.imageviewplus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });


            holdersimple.imageviewminus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        return row;
    }

    /**
     * Replaced each time a position action starts, so r_scanbarcode returns the latest one.
     */
    ScanBarcodeDialog scanBarcodeDialog;

    /**
     * Chooses a position with ScanBarcodeDialog, request value 212, then writes it to the line and
     * runs UpdateEIDOSTHESI. If the line already has a position, the user confirms first and the
     * dialog is also marked with setisThesi(true). This callback does not refresh the list, unlike
     * the picking-row version.
     */
    private void orismos_thesis_procedure(OrderClass_Item_model item) {
        if (item.getApthesi() != null && !item.getApthesi().trim().isEmpty()) {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("ΠΡΟΣΟΧΗ");
            alertDialogBuilder.setMessage("Το συγκεκριμένο είδος έχει ήδη θέση, Θέλετε να συνεχίσετε;");
            alertDialogBuilder.setPositiveButton("Ναί",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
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
                                    String newthesi = (String) output;
                                    item.setApthesi(newthesi);
                                    new ProductsClass.UpdateEIDOSTHESI().execute(newthesi, item.getKineidos());
                                }
                            });
                        }
                    });

            alertDialogBuilder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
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
                    String newthesi = (String) output;
                    // A null result leaves the line and the database unchanged.
                    if (newthesi != null) {
                        item.setApthesi(newthesi);

                        new ProductsClass.UpdateEIDOSTHESI().execute(newthesi, item.getKineidos());
                    }
                }
            });
        }
    }


    /**
     * Hands barcode setting to ektDialog with code 33, asking first when a barcode already exists.
     * Only the confirmed path passes the row position through setPosition.
     */
    private void OrismosBarcodeProcedure(final OrderClass_Item_model item, final int position) {
        if (item.getApbarcd() != null && !item.getApbarcd().trim().isEmpty()) {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("ΠΡΟΣΟΧΗ");
            alertDialogBuilder.setMessage("Το συγκεκριμένο είδος έχει barcode, Θέλετε να γίνει αντικατάσταση;");
            alertDialogBuilder.setPositiveButton("Ναι",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ektDialog.setPosition(position);
                            ektDialog.DisplayHasbarcodeOnitDialog(item.getKineidos().trim(), 33, true);
                        }
                    });

            alertDialogBuilder.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            ektDialog.DisplayHasbarcodeOnitDialog(item.getKineidos().trim(), 33, true);
        }
    }

    EktypwseisBarcodeDialog ektDialog;

    /**
     * When the line has a barcode, DisplayhowmanybarcodesDialog is called without setting a
     * position. Otherwise the user is asked first, and a yes sets the position and calls
     * DisplayHasbarcodeOnitDialog with code 33.
     */
    private void printbarcodeprocedure(OrderClass_Item_model item, final int position) {
        String barcode = item.getApbarcd().trim();
        if (barcode != null && !barcode.isEmpty()) {
            ektDialog.DisplayhowmanybarcodesDialog(item.getKineidos().trim(), true);
        } else {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("ΠΡΟΣΟΧΗ");
            alertDialogBuilder.setMessage("Το συγκεκριμένο είδος δεν έχει barcode, Θέλετε να γίνει δημιουργία;");
            alertDialogBuilder.setPositiveButton("Ναί",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ektDialog.setPosition(position);
                            ektDialog.DisplayHasbarcodeOnitDialog(item.getKineidos().trim(), 33, true);
                        }
                    });

            alertDialogBuilder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Commits a typed quantity, with a comma taken as the decimal point. With kinstatus 1 or less
     * and a minimum other than 1, the step grid below applies. With a minimum of 1, any parsed
     * number is stored, including 0 and negatives. Above kinstatus 1, zero and negatives are
     * refused and the old value is redrawn. All totals are pushed in every case.
     */
    private void CheckAndUpdateItemSum(ViewHolderSimple holder, OrderClass_Item_model mainitem) {
        try {
            double newsum = Double.parseDouble(holder.item_sum.getText().toString().replace(",", "."));
            if (kinstatus <= 1) {
                if (mainitem.getAp_sales_min_qty() != 1) {
                    // Quantities must sit on a step grid that starts at the item's minimum:
                    // (newsum - min) has to be a whole multiple of the increment. With min 6 and
                    // step 3, an input of 12 gives 6 % 3 = 0 and is kept. An input of 10 gives 4 %
                    // 3 = 1, shows a toast and resets the quantity to 6, and so do 0 and quantities
                    // below the minimum. A step of 0 rejects every value.
                    if (newsum <= 0 || newsum < mainitem.getAp_sales_min_qty() || mainitem.getAp_sales_incr_qty() == 0 || BigDecimal.valueOf(newsum).subtract(BigDecimal.valueOf(mainitem.getAp_sales_min_qty())).remainder(BigDecimal.valueOf(mainitem.getAp_sales_incr_qty())).signum() != 0) {
                        Toast.makeText(context, "Δεν επιτρέπεται ποσότητα διαφορετικής της επιτρεπόμενης για το συγκεκριμένο είδος!", Toast.LENGTH_SHORT).show();
                        mainitem.setKinposot(mainitem.getAp_sales_min_qty());
                        notifyDataSetChanged();
                    } else {
                        mainitem.setKinposot(newsum);
                        notifyDataSetChanged();
                    }
                } else {
                    mainitem.setKinposot(newsum);
                    notifyDataSetChanged();
                }
            } else {
                // The refused value is not stored, so the refresh redraws the quantity the line
                // already had.
                if (newsum <= 0) {
                    Toast.makeText(context, "Δεν επιτρέπεται αρνητική ή μηδενική ποσότητα!", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                } else {
                    mainitem.setKinposot(newsum);
                    notifyDataSetChanged();
                }
            }

            ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
            ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
            ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
            ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
            ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
        } catch (Exception e) {
            // Text that does not parse falls back to the item's minimum quantity when kinstatus is
            // 1 or less, and to 1 otherwise.
            if (kinstatus <= 1) {
                mainitem.setKinposot(mainitem.getAp_sales_min_qty());
            } else {
                mainitem.setKinposot(1d);
            }
            notifyDataSetChanged();
            ((pwlisiDetailActivity) context).update_temaxia(get_sunolikatemaxia());
            ((pwlisiDetailActivity) context).update_sunolikiaxia(getTelikiAxia());
            ((pwlisiDetailActivity) context).update_axiaFPA(getSunolikiAxiaFpa());
            ((pwlisiDetailActivity) context).update_kathariaxia(getKathariAxia());
            ((pwlisiDetailActivity) context).update_kathariaxiametaekpt(getKathariAxiaMetaEkpt());
        }
    }


    /**
     * In picking mode a new count must lie between getKinektel and getKinposot inclusive. With 5
     * and 2, both 6 and 1 are refused with a toast, 2 to 5 pass, and negatives are refused without
     * a toast. Outside picking mode only exactly 0 is refused, so negative values pass.
     */
    public boolean checkValidpicks(double newvalue, double kinposot, double kinektel) {
        if (pickingMode) {
            if (newvalue < 0) {
                return false;
            }
            if (newvalue > kinposot) {
                Toast.makeText(getContext(), "Δεν μπορείτε να ορίσετε μεγαλύτερη ποσότητα από την απαιτούμενη!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (newvalue < kinektel) {
                Toast.makeText(getContext(), "Δεν μπορεί η επιλεγμένη ποσότητα να είναι μικρότερη από τα τιμολογημένα!", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            if (newvalue == 0) {
                Toast.makeText(getContext(), "Η επιλεγμένη ποσότητα δεν μπορεί να ειναι 0!", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
    }

    /**
     * View references for a picking row, found once at inflation and kept in the row's tag.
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

    /**
     * View references for an editing row, found once at inflation and kept in the row's tag.
     */
    static class ViewHolderSimple {
        TextView item_name;
        TextView item_code;
        EditText item_sum;
        CardView cardView;
        public ImageView item_image;
        public ImageView imageviewplus;
        public ImageView imageviewminus;
        TextView item_barcode;
        TextView item_thesi;
        Button serialbuttons;
        TextView item_apothema;
        TextView item_ekptosi;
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
     * Copies one product image from the SMB share into app storage. The result is null on success
     * and the exception text otherwise. Only a success refreshes the adapter, and the redrawn rows
     * then find the file.
     */
    public class getImage extends AsyncTask<String, Void, String> {
        private String exception;
        File localOutFile;
        int length;
        private String path;
        private ImageView imageView;
        Connection connection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public getImage(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                this.isCancelled();

                // Connects to the share host from the preferences, signs in with the stored user
                // and password and an empty domain, and opens the configured share folder.
                connection = ProductsClass.mysmbclient.connect(ipPhotos);

                AuthenticationContext ac = new AuthenticationContext(shareusername, sharepassword.toCharArray(), "");
                DiskShare share = (DiskShare) connection.authenticate(ac).connectShare(sharefolder);

                this.isCancelled();

                // Opens sharepath/<name>/<name>-b1.jpg read-only. For the name A1 that is
                // sharepath + "/A1/A1-b1.jpg". FILE_OPEN fails when the file is absent, which ends
                // in the catch. The local copy is named -b1.JPG, the spelling getView checks for.
                final com.hierynomus.smbj.share.File file2 = share.openFile(
                        sharepath + "/" + params[0] + "/" + params[0] + "-b1.jpg",
                        EnumSet.of(AccessMask.GENERIC_READ),
                        null,
                        SMB2ShareAccess.ALL,
                        SMB2CreateDisposition.FILE_OPEN,
                        null);

                // The buffer matches the largest single read the negotiated protocol allows, so
                // each read can be served by one request.
                int maxReadSize = share.getTreeConnect().getSession().getConnection().getNegotiatedProtocol().getMaxReadSize();
                final byte[] buffer2 = new byte[maxReadSize];

                localOutFile = new File(context.getFilesDir() + "/images/" + params[0] + "/" + params[0] + "-b1.JPG");

                // Both streams close when the copy ends or fails. A read that returns 0 or -1 ends
                // the loop.
                try (InputStream is = file2.getInputStream(); FileOutputStream fos = new FileOutputStream(localOutFile)) {

                while ((length = is.read(buffer2)) > 0) {
                    fos.write(buffer2, 0, length);
                }
                }
            } catch (SocketTimeoutException e) {
                exception = e.toString();
            } catch (Exception e) {
                exception = e.toString();
            } finally {
                // An incomplete copy is removed so the row fetches the image again later.
                if (exception != null && localOutFile != null) localOutFile.delete();
                // Close failures are ignored, including the case where connect failed and
                // connection is still null.
                try {
                   connection.close();
                } catch (Exception ignored) {

                }
            }

            return exception;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            if (message == null) {
                notifyDataSetChanged();
            }
        }
    }
}
