/*
 * Shows a list of stock items read from the database over JDBC, chosen by category or group, by a
 * customer's purchase history, by a text search or by a scanned code. The user can open an item,
 * pick items to return to the caller, or act on an item through a popup menu. onCreate reads the
 * intent extras to choose the mode and starts one of the two AsyncTasks. Each task clears the
 * adapter first, reads rows on a worker thread, and appends them to products_list, the list the
 * adapter was built on, in onPostExecute. Write actions check the same GlobalFunctions flags
 * first. products_list_original keeps the last category load so it can be shown again when the
 * search box is emptied.
 */
package zalnozo.primemobileerp.Apothiki;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zalnozo.primemobileerp.Actions;
import zalnozo.primemobileerp.ApografiDialog;
import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.ConnectionsClass;
import zalnozo.primemobileerp.EktypwseisBarcodeDialog;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.ItemInfo;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.ScanBarcodeDialog;
import zalnozo.primemobileerp.TreeActivity;
import zalnozo.primemobileerp.WaitDialog;
import zalnozo.primemobileerp.camera_overlay_activity;
import zalnozo.primemobileerp.product_list;

/**
 * Activity behind the item list. Its fields hold the loaded rows, the sort direction flags, the
 * current selection and the dialogs that the popup menu actions reuse.
 */
public class apothiki_list extends AppCompatActivity {
    /**
     * Request code used both for the runtime camera permission and for starting
     * camera_overlay_activity. onActivityResult handles that scan result in its final else branch.
     */
    private static final int REQUEST_CAMERA = 1;
    private ListView listView;
    private ProgressBar progress_bar;
    private apothiki_list_product_adapter adapter;
    private TextView subtitle;
    /**
     * The list passed to the adapter's constructor. The loading tasks append to it and the sort
     * menu reorders it in place, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<product_list> products_list = new ArrayList<>();
    /**
     * Copy of products_list taken when getApothikiList finishes. A search does not update it, so
     * clearing the search box brings back the last category or history load.
     */
    private ArrayList<product_list> products_list_original = new ArrayList<>();
    private WaitDialog dialog;
    private String KategoryIDS;
    /**
     * The dialog most recently created by a barcode or position action. onActivityResult writes a
     * scanned value into it through getScanBarcodeDialog.
     */
    private ScanBarcodeDialog scanBarcodeDialog;
    private String barcode_string_value;
    private SearchView searchView;
    /**
     * One toggle per sort column. When a flag is false, the next press of that column sorts the
     * list. When it is true, the next press reverses the current order.
     */
    private boolean apothema_f, kwdikos_f, perigrafi_f, timi_f;
    private SharedPreferences sharedPreferences;
    /**
     * Chooses which price the price sort uses: wholesale when true, retail otherwise.
     * DisplayPhotos comes from shared preferences and switches photo display on in the adapter.
     */
    private boolean DisplayXondriki, DisplayPhotos;
    private EktypwseisBarcodeDialog ektDialog;
    private FloatingActionButton fab_select;
    /**
     * Item codes (apkodikos) of the checked rows, in the order they were checked. A non-empty list
     * puts the screen in selection mode, where a tap toggles a row instead of opening it.
     */
    private List<String> selected_items_ids;
    private WaitDialog dialogimages;
    /**
     * Set only by the category or history load in onCreate. onStop cancels this task, and
     * onRestart checks it to decide whether to reload.
     */
    private getApothikiList apothikiAsync;
    /**
     * Category name from the intent, shown as the subtitle. When it is absent, the subtitle reads
     * as a recent-items heading.
     */
    private String Katigoria;

    /**
     * A long press on Back starts Actions in a fresh task. CLEAR_TASK together with NEW_TASK
     * removes every activity in the current task, so Back cannot return to this list afterwards.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent e) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent i = new Intent(this, Actions.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return true;
        }

        return super.onKeyLongPress(keyCode, e);
    }

    /**
     * Reloads the category or history list each time the activity comes back into view, so changes
     * made in ItemInfo or TreeActivity appear. Only onCreate's load sets apothikiAsync, so search
     * and scan results are kept. This task is not stored in apothikiAsync, so onStop does not
     * cancel it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (apothikiAsync != null) {
            getApothikiList myasyncTask = new getApothikiList();
            myasyncTask.execute();
        }


    }

    /**
     * Returns the dialog created by the last barcode or position action, or null if none has been
     * opened yet.
     */
    public ScanBarcodeDialog getScanBarcodeDialog() {
        return scanBarcodeDialog;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Answers the camera permission request made in onCreate or from the camera menu item. It only
     * shows a toast. When permission is granted from the menu, the user has to press the camera
     * item again to open the scanner.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Άδεια κάμερας ενεργή!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Απουσία Δικαιωμάτων Κάμερας", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the long-press popup menu for one product. position is the row index; the barcode
     * dialogs use it so the result can update that row. Every action works on the product object
     * captured here, not on a lookup by index.
     */
    public void OpenContextMenu(final View view, final product_list product, final int position) {

        final PopupMenu pum = new PopupMenu(view.getContext(), view);
        MenuInflater menuInflater = pum.getMenuInflater();
        menuInflater.inflate(R.menu.menu_apothikis, pum.getMenu());
        // The menu is shown before its items are changed. This still works because the changes
        // below go to the same Menu object the popup displays.
        pum.show();


        // The delete entry changes its title by mode. In a group it removes the link between item
        // and group; otherwise it deletes the item itself. handleItemDelete makes the same choice.
        MenuItem delete_item = pum.getMenu().findItem(R.id.item_diagrafi);
        if (getIntent().getBooleanExtra("isOmada", false)) {
            delete_item.setTitle("Αφαίρεση απο Ομάδα");
        } else {
            delete_item.setTitle("Διαγραφή Είδους");
        }

        // The item-card entry is hidden in this popup. A normal tap on a row already opens
        // ItemInfo.
        pum.getMenu().findItem(R.id.item_kartela_eidous).setVisible(false);


        // One listener handles every entry. kwdikos is the trimmed item code; the actions below
        // pass it, or product.getApkodikos() trimmed again, to the dialogs and update tasks.
        pum.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final String kwdikos = product.getApkodikos().trim();
                switch (menuItem.getItemId()) {
                    case R.id.item_antigrafi: {
                        // Opens TreeActivity to copy this item into a group. isOmada is always
                        // sent as true here, whatever mode this list is in.
                        startActivity(new Intent(apothiki_list.this, TreeActivity.class).putExtra("isCopy", true).putExtra("kwdikos_eidous", kwdikos).putExtra("isOmada", true));
                        break;
                    }

                    case R.id.item_kartela_eidous: {
                        Intent intent = new Intent(apothiki_list.this, ItemInfo.class);
                        startActivity(intent.putExtra("OnomaEidous", product.getApperigrafi()).putExtra("Kwdikos_eidous", product.getApkodikos()));
                        break;
                    }

                    // Deletion works on a single category id only. KategoryIDS holds a
                    // comma-separated list when a parent category was opened, and then the delete
                    // is refused.
                    case R.id.item_diagrafi: {
                        final String isomadaIDS = KategoryIDS;

                        // A null KategoryIDS (history, search or scan lists) passes this check, so
                        // the confirmation dialog is still shown.
                        if (isomadaIDS != null && isomadaIDS.contains(",")) {
                            Toast.makeText(apothiki_list.this, "Η διαγραφή είδους επιτρέπεται μόνο σε κατηγογρία τελευταίου επιπέδου", Toast.LENGTH_LONG).show();
                            break;
                        }

                        // The connection is tested before the dialog is shown, so a dead
                        // connection gives a toast instead of a confirmation.
                        if (ConnectionsClass.TestCurrentConnection()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(apothiki_list.this);
                            alert.setTitle("ΠΡΟΣΟΧΗ");
                            alert.setIcon(R.drawable.ic_warning_red);
                            alert.setMessage("To είδος θα διαγραφεί απο την βάση σας, θέλετε να συνεχίσετε");
                            alert.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Gate shared by every write action. When bOk is "1", the
                                    // write needs BLinkActivated to be false and hasConnectionToB
                                    // to be true; any other bOk value allows the write at once.
                                    if (GlobalFunctions.bOk.equals("1")) {
                                        if (!GlobalFunctions.BLinkActivated) {
                                            if (GlobalFunctions.hasConnectionToB) {
                                                handleItemDelete(product);
                                            } else {
                                                Toast.makeText(apothiki_list.this, "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(apothiki_list.this, "Δεν μπορείτε να διαγράψετε σε αυτή την εταιρεία.", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        handleItemDelete(product);
                                    }

                                }
                            });
                            // Choosing No only closes the dialog.
                            alert.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog adial = alert.create();
                            adial.show();
                        } else
                            Toast.makeText(getApplicationContext(), "Παρακαλώ ελέγξτε την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
                        break;

                    }

                    // Opens the stock-count dialog with the item's code, trimmed description,
                    // current stock and average weighted cost taken from the row. No database read
                    // is made first.
                    case R.id.item_apografi: {
                        final String perigrafi = product.getApperigrafi().trim();
                        double apothema = product.getApapothema();
                        double timeosk = product.getMesostathmikokostos();
                        new ApografiDialog(apothiki_list.this, kwdikos, perigrafi, apothema, timeosk).openApografiDialogActivity();

                        break;


                    }

                    // Assigns a barcode to the item. If it already has one, the user must confirm
                    // a replacement. Otherwise the user types or scans a new code, which is
                    // checked for uniqueness before it is saved.
                    case R.id.item_setbarcode: {
                        if (ConnectionsClass.TestCurrentConnection()) {
                            try {
                                // Screen orientation is locked while the barcode dialogs are open.
                                // The No button and the scan callbacks unlock it again.
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                            } catch (Exception ignored) {

                            }
                            if (GlobalFunctions.bOk.equals("1")) {
                                if (!GlobalFunctions.BLinkActivated) {
                                    if (GlobalFunctions.hasConnectionToB) {
                                        // A barcode made only of spaces counts as none, so such
                                        // items go straight to the new-barcode dialog.
                                        if (product.getApbarcd() != null && !product.getApbarcd().trim().isEmpty()) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(apothiki_list.this);
                                            builder.setTitle("ΠΡΟΣΟΧΗ");
                                            builder.setMessage("Το συγκεκριμένο είδος  έχει ήδη barcode, Θέλετε να γίνει αντικατάσταση;");
                                            builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // ektDialog gets the row position so that
                                                    // onActivityResult (requestCode 13) can put the new
                                                    // barcode on this same adapter row before writing it
                                                    // to the database.
                                                    ektDialog.setPosition(position);
                                                    ektDialog.DisplayHasbarcodeOnitDialog(product.getApkodikos().trim(), 13, true);
                                                }
                                            });
                                            builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            });
                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        } else {
                                            // A new dialog is created for each use and stored in
                                            // the field, so onActivityResult sends a camera result
                                            // to the dialog on screen now.
                                            scanBarcodeDialog = new ScanBarcodeDialog(apothiki_list.this);
                                            scanBarcodeDialog.openbarcodeNumberDialog(12);
                                            // The typed or scanned code is first shown in the
                                            // dialog's field. checkBarcodeExists then returns the
                                            // code of the item that already owns it, or an empty
                                            // string when the barcode is free. Only a free barcode
                                            // is written with UpdateEIDOSBARCODE.
                                            scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                                @Override
                                                public void processFinish(Object output) {
                                                    final String barcodenumber = (String) output;
                                                    scanBarcodeDialog.modifyEdittext(barcodenumber);
                                                    new ProductsClass.checkBarcodeExists(new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(Object output) {
                                                            String kwdikos_eidous = (String) output;
                                                            if (kwdikos_eidous.isEmpty())
                                                                new ProductsClass.UpdateEIDOSBARCODE().execute(barcodenumber, product.getApkodikos());
                                                            else
                                                                Toast.makeText(getApplicationContext(), "Το συγκεκρικμένο barcode είναι ήδη κατοχυρημένο στον κωδικό " + kwdikos_eidous, Toast.LENGTH_LONG).show();

                                                        }
                                                    }).execute(barcodenumber);
                                                    // On this path the orientation is unlocked as soon
                                                    // as the check starts, without waiting for its
                                                    // answer. In the branch below, it is unlocked inside
                                                    // the check's callback.
                                                    try {
                                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            });
                                        }
                                    } else
                                        Toast.makeText(apothiki_list.this, "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                } else
                                    Toast.makeText(apothiki_list.this, "Δεν μπορείτε να καταχωρήσετε σε αυτή την εταιρεία.", Toast.LENGTH_LONG).show();

                            } else {
                                // Same barcode flow as above, for connections where the bOk gate
                                // does not apply.
                                if (product.getApbarcd() != null && !product.getApbarcd().trim().isEmpty()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(apothiki_list.this);
                                    builder.setTitle("ΠΡΟΣΟΧΗ");
                                    builder.setMessage("Το συγκεκριμένο είδος  έχει ήδη barcode, Θέλετε να γίνει αντικατάσταση;");
                                    builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ektDialog.setPosition(position);
                                            ektDialog.DisplayHasbarcodeOnitDialog(product.getApkodikos().trim(), 13, true);
                                        }
                                    });
                                    builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } else {
                                    scanBarcodeDialog = new ScanBarcodeDialog(apothiki_list.this);
                                    scanBarcodeDialog.openbarcodeNumberDialog(12);
                                    scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {
                                            final String barcodenumber = (String) output;
                                            scanBarcodeDialog.modifyEdittext(barcodenumber);
                                            new ProductsClass.checkBarcodeExists(new AsyncResponse() {
                                                @Override
                                                public void processFinish(Object output) {
                                                    String kwdikos_eidous = (String) output;
                                                    if (kwdikos_eidous.isEmpty())
                                                        new ProductsClass.UpdateEIDOSBARCODE().execute(barcodenumber, product.getApkodikos());
                                                    else
                                                        Toast.makeText(getApplicationContext(), "Το συγκεκρικμένο barcode είναι ήδη κατοχυρημένο στον κωδικό " + kwdikos_eidous, Toast.LENGTH_LONG).show();

                                                    try {
                                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            }).execute(barcodenumber);
                                        }
                                    });
                                }
                            }


                        } else
                            Toast.makeText(getApplicationContext(), "Παρακαλώ ελέγξτε την σύνδεση σας με την βάση.", Toast.LENGTH_SHORT).show();

                        break;
                    }

                    // Sets the item's storage position (thesi) by typing or scanning a value. An
                    // existing position must be confirmed first. The position value is saved
                    // without any uniqueness check.
                    case R.id.item_sethtesi: {
                        if (ConnectionsClass.TestCurrentConnection()) {
                            try {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                            } catch (Exception ignored) {

                            }

                            if (GlobalFunctions.bOk.equals("1")) {

                                if (!GlobalFunctions.BLinkActivated) {
                                    if (GlobalFunctions.hasConnectionToB) {
                                        // setisThesi(true) is called only when the item already
                                        // has a position. The dialog for an item with no position
                                        // is configured without it.
                                        if (product.getApthesi() != null && !product.getApthesi().trim().isEmpty()) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(apothiki_list.this);
                                            builder.setTitle("ΠΡΟΣΟΧΗ");
                                            builder.setMessage("Το συγκεκριμένο είδος  έχει ήδη θέση, Θέλετε να συνεχίσετε;");
                                            builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    scanBarcodeDialog = new ScanBarcodeDialog(apothiki_list.this);
                                                    scanBarcodeDialog.setisThesi(true);
                                                    scanBarcodeDialog.setKwdikoseidous(product.getApkodikos());
                                                    scanBarcodeDialog.openbarcodeNumberDialog(12);
                                                    scanBarcodeDialog.changeTitle("Επιλέξτε η σκανάρετε θέση για το είδος");
                                                    scanBarcodeDialog.modifyHint("θέση");
                                                    scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(Object output) {
                                                            String thesi = (String) output;
                                                            // The value from the dialog is written as the
                                                            // position for this item code, and then the
                                                            // orientation lock is released.
                                                            new ProductsClass.UpdateEIDOSTHESI().execute(thesi, product.getApkodikos());

                                                            try {
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                            } catch (Exception ignored) {

                                                            }
                                                        }
                                                    });
                                                    // The completion callback set here is empty, so that
                                                    // event from the dialog does nothing.
                                                    scanBarcodeDialog.setSumplirwsiCallback(new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(Object output) {


                                                        }
                                                    });
                                                }
                                            });
                                            builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            });
                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        } else {
                                            scanBarcodeDialog = new ScanBarcodeDialog(apothiki_list.this);
                                            scanBarcodeDialog.setKwdikoseidous(product.getApkodikos());
                                            scanBarcodeDialog.openbarcodeNumberDialog(12);
                                            scanBarcodeDialog.changeTitle("Επιλέξτε η σκανάρετε θέση για το είδος");
                                            scanBarcodeDialog.modifyHint("θέση");
                                            scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                                @Override
                                                public void processFinish(Object output) {

                                                    String thesi = (String) output;
                                                    new ProductsClass.UpdateEIDOSTHESI().execute(thesi, product.getApkodikos());

                                                    try {
                                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                    } catch (Exception ignored) {

                                                    }
                                                }
                                            });

                                        }
                                    } else
                                        Toast.makeText(apothiki_list.this, "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                                } else
                                    Toast.makeText(apothiki_list.this, "Δεν μπορείτε να καταχωρήσετε σε αυτή την εταιρεία.", Toast.LENGTH_LONG).show();

                            } else {
                                // Same position flow as above, without the bOk gate.
                                if (product.getApthesi() != null && !product.getApthesi().trim().isEmpty()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(apothiki_list.this);
                                    builder.setTitle("ΠΡΟΣΟΧΗ");
                                    builder.setMessage("Το συγκεκριμένο είδος  έχει ήδη θέση, Θέλετε να συνεχίσετε;");
                                    builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            scanBarcodeDialog = new ScanBarcodeDialog(apothiki_list.this);
                                            scanBarcodeDialog.setisThesi(true);
                                            scanBarcodeDialog.setKwdikoseidous(product.getApkodikos());
                                            scanBarcodeDialog.openbarcodeNumberDialog(12);
                                            scanBarcodeDialog.changeTitle("Επιλέξτε η σκανάρετε θέση για το είδος");
                                            scanBarcodeDialog.modifyHint("θέση");
                                            scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                                @Override
                                                public void processFinish(Object output) {
                                                    String thesi = (String) output;
                                                    new ProductsClass.UpdateEIDOSTHESI().execute(thesi, product.getApkodikos());

                                                    try {
                                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                    } catch (Exception ignored) {

                                                    }
                                                }
                                            });

                                        }
                                    });
                                    builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } else {

                                    // An item with no position goes straight to the input dialog.
                                    scanBarcodeDialog = new ScanBarcodeDialog(apothiki_list.this);
                                    scanBarcodeDialog.setKwdikoseidous(product.getApkodikos());
                                    scanBarcodeDialog.openbarcodeNumberDialog(12);
                                    scanBarcodeDialog.changeTitle("Επιλέξτε η σκανάρετε θέση για το είδος");
                                    scanBarcodeDialog.modifyHint("θέση");
                                    scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {

                                            String thesi = (String) output;
                                            new ProductsClass.UpdateEIDOSTHESI().execute(thesi, product.getApkodikos());

                                            try {
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                            } catch (Exception ignored) {

                                            }
                                        }
                                    });

                                }
                            }

                        } else
                            Toast.makeText(getApplicationContext(), "Παρακαλώ ελέγξτε την σύνδεση σας στη βάση.", Toast.LENGTH_SHORT).show();

                        break;
                    }

                    // Prints barcode labels. An item with a barcode goes to the label-count
                    // dialog. An item without one is first offered the same create-and-assign
                    // dialog that the barcode action uses.
                    case R.id.item_printbarcode: {
                        try {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                        } catch (Exception ignored) {

                        }

                        // A null barcode stays null and a blank one trims to "". Both lead to the
                        // create prompt.
                        String barcode = product.getApbarcd() != null ? product.getApbarcd().trim() : null;

                        if (barcode == null || barcode.isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(apothiki_list.this);
                            builder.setTitle("ΠΡΟΣΟΧΗ");
                            builder.setMessage("Το συγκεκριμένο είδος δεν έχει barcode, Θέλετε να γίνει δημιουργία;");
                            builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // As in the barcode action, the row position goes with the
                                    // request, so the new code lands on this row in
                                    // onActivityResult.
                                    ektDialog.setPosition(position);
                                    ektDialog.DisplayHasbarcodeOnitDialog(product.getApkodikos().trim(), 13, true);
                                }
                            });
                            builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else
                            ektDialog.DisplayhowmanybarcodesDialog(product.getApkodikos().trim(), true);
                        break;
                    }
                }
                return true;
            }
        });

    }

    /**
     * Carries out a confirmed delete and removes the row from the adapter only when the delete is
     * reported done. In a group it removes the group link; otherwise it deletes the item.
     */
    private void handleItemDelete(final product_list product) {

        // In group mode KategoryIDS must hold exactly one integer. OpenContextMenu refuses lists
        // that contain a comma.
        if (getIntent().getBooleanExtra("isOmada", false)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The group-link delete runs on a plain thread because
                    // GlobalFunctions.deleteEidosFromOmada is called directly, not through an
                    // AsyncTask.
                    GlobalFunctions.deleteEidosFromOmada(product.getApid(), Integer.parseInt(KategoryIDS));
                    // Adapter changes must happen on the UI thread, so the row removal is posted
                    // to the main looper after the database call returns.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.remove(product);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            thread.start();
        } else {
            // The false flag and the trimmed code and description go to
            // ProductsClass.DeleteProduct. Its callback output is null on success, and only then
            // is the row removed and a success toast shown. A non-null message is not shown here.
            new ProductsClass.DeleteProduct(product.getApkodikos().trim(), product.getApperigrafi().trim(), false, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    String message = (String) output;
                    if (message == null) {
                        Toast.makeText(apothiki_list.this, "Το είδος διαγράφηκε με επιτυχία!", Toast.LENGTH_SHORT).show();
                        adapter.remove(product);
                        adapter.notifyDataSetChanged();
                    }
                }
            }).execute();
        }
    }

    /**
     * Prepares the screen and chooses how the list is filled: camera scan, search term, or
     * category or history load, all taken from intent extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView, or the chosen theme would
        // not apply to the inflated views.
        if (GlobalFunctions.getBLINKactivated()) {
            setTheme(R.style.AppThemeBLINK);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        // If locking fails, the exception is ignored and the default orientation stays.
        try {
            if (GlobalFunctions.portraitSwitchLock)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_apothiki_list);
        progress_bar = findViewById(R.id.progress_bar);
        ektDialog = new EktypwseisBarcodeDialog(this);
        // Only DisplayPhotos is read from preferences here; DisplayXondriki keeps its default.
        sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", MODE_PRIVATE);
        DisplayPhotos = sharedPreferences.getBoolean("DisplayPhotos", false);
        // Runtime permissions exist from Android M. On older versions the camera permission is
        // granted at install, so no request is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        }
        // The standard title is replaced by a custom action bar layout. Its subtitle TextView
        // shows the category name, the search term or the scanned code.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.apothiki_list_actionbar, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);

        subtitle = customView.findViewById(R.id.action_bar_text_subtitle);


        // Two wait dialogs: dialog covers list loading, and dialogimages has a message about
        // downloading photos. Neither can be dismissed by the user.
        dialog = new WaitDialog(this);
        dialogimages = new WaitDialog(this);
        dialog.setCancelable(false);
        dialogimages.setCancelable(false);
        dialogimages.setMessage("Λήψη φωτογραφιών σε εξέλιξη");
        listView = findViewById(R.id.apothiki_list_listview);
        fab_select = findViewById(R.id.fab_select);

        // Multiple-choice mode lets many rows be checked. The checked state shown is also stored
        // on each product_list through setChcked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        selected_items_ids = new ArrayList<>();
        adapter = new apothiki_list_product_adapter(this, R.layout.product_list_item, products_list);

        if (DisplayPhotos) {
            adapter.setDisplayPhotos(true);
        }
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.empty));


        // A tap opens the item, returns it to the caller, or toggles it when a selection is
        // active.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listView.clearFocus();
                // The adapter's background tasks are stopped before leaving the list.
                adapter.cancelRunningTasks();
                adapter.cancelRunningAvailTasks();
                product_list element = (product_list) listView.getItemAtPosition(position);
                // While any item is selected, a tap adds or removes that row from the selection
                // and does nothing else.
                if (selected_items_ids.size() > 0)
                    handleLongClickSelection(position);
                else {
                    // When started for a pick from the receiving form, the tapped item's code goes
                    // back as KwdikosEidous and the activity closes.
                    if (getIntent().getBooleanExtra("startedFromParalaviEidwnForm", false)) {
                        Intent initent = new Intent();
                        initent.putExtra("KwdikosEidous", element.getApkodikos());
                        setResult(RESULT_OK, initent);
                        finish();
                    } else {
                        // The progress bar stays visible until onStop hides it when ItemInfo
                        // covers this screen. KategoryIDS and apid go along so ItemInfo knows the
                        // category and database id.
                        try {
                            progress_bar.setVisibility(View.VISIBLE);
                            startActivity(new Intent(apothiki_list.this, ItemInfo.class).putExtra("Kwdikos_eidous", new String(((product_list) listView.getItemAtPosition(position)).getApkodikos().trim())).putExtra("OnomaEidous",
                                    new String(((product_list) listView.getItemAtPosition(position)).getApperigrafi().trim())).putExtra("KategoryIDS", KategoryIDS).putExtra("apid", ((product_list) listView.getItemAtPosition(position)).getApid()));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        });

        // Outside history and receiving-form modes, a long press only opens the popup menu for
        // that row.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (getIntent().getBooleanExtra("isISTORIKO", false) || getIntent().getBooleanExtra("startedFromParalaviEidwnForm", false)) {
                    // In selection mode a long click toggles the item; the menu opens for the first selected one
                    handleLongClickSelection(position);
                    if (selected_items_ids.size() == 1) {
                        OpenContextMenu(view, (product_list) listView.getItemAtPosition(position), position);
                    }
                } else {
                    OpenContextMenu(view, (product_list) listView.getItemAtPosition(position), position);
                }
                return true;
            }
        });


        // Sends the selected item codes back joined by commas, in the order they were checked. For
        // example ["A1","B2"] becomes "A1,B2", and one item gives just its code.
        fab_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String ids_string = "";
                for (String id : selected_items_ids) {
                    if (ids_string.length() > 0)
                        ids_string += "," + id;
                    else
                        ids_string += id;
                }

                intent.putExtra("KwdikosEidous", ids_string);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        // Modes are checked in this order: scan on open, search value, camera by long click, then
        // category or history load. Only the last mode sets apothikiAsync.
        if (getIntent().getBooleanExtra("StartedTreeFromScan", false)) {
            startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class), REQUEST_CAMERA);

        } else {
            // SearchValue is used as given. The search task applies its own Greek-to-Latin
            // conversion and wildcards.
            if (getIntent().getBooleanExtra("StartedFromTreeSearch", false) || getIntent().getBooleanExtra("startedFromParalaviEidwnFormmultivaluesearch",false)) {
                String mysearch = String.valueOf(getIntent().getStringExtra("SearchValue"));
                subtitle.setText(mysearch);
                search_apothikiList searchApothikiList = new search_apothikiList();
                searchApothikiList.execute(mysearch);

            } else {

                // This mode opens the camera at once. The list is then filled by the search
                // started in onActivityResult.
                if (getIntent().getBooleanExtra("ApothikiLongClickCamera", false)) {
                    startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class), REQUEST_CAMERA);

                } else {

                    // KatigoriaIDs can be one id or a comma-separated list. getApothikiList turns
                    // it into one placeholder per id.
                    KategoryIDS = getIntent().getStringExtra("KatigoriaIDs");
                    Katigoria=getIntent().getStringExtra("Katigoria_name");
                    if (Katigoria==null)
                    {
                        subtitle.setText("Πρόσφατα είδη");
                    }else
                    {
                        subtitle.setText(Katigoria);

                    }
                    // Kept in a field so onStop can cancel it and onRestart knows the list came
                    // from a category or history load.
                    apothikiAsync = new getApothikiList();
                    apothikiAsync.execute();
                }
            }

        }
    }

    /**
     * Toggles one row in the selection by its item code. The select button is shown while at least
     * one code is selected and hidden again when the list becomes empty.
     */
    private void handleLongClickSelection(int position) {
        product_list element = (product_list) listView.getItemAtPosition(position);
        // Membership is tested by item code, so two rows with the same apkodikos share one
        // selected state.
        if (selected_items_ids.contains(element.getApkodikos())) {
            element.setChcked(false);
            selected_items_ids.remove(element.getApkodikos());

        } else {
            element.setChcked(true);
            selected_items_ids.add(element.getApkodikos());
        }

        adapter.notifyDataSetChanged();
        // The visibility is set only when it changes, which avoids redundant calls while more rows
        // are toggled.
        if (selected_items_ids.size() > 0) {
            if (fab_select.getVisibility() != View.VISIBLE)
                fab_select.setVisibility(View.VISIBLE);
        } else
            fab_select.setVisibility(View.GONE);
    }

    /**
     * Splits a comma-separated id string into trimmed, non-empty parts. For example " 3, ,7" gives
     * ["3","7"], and null gives an empty list.
     */
    private static List<String> splitIds(String ids) {
        List<String> list = new ArrayList<>();
        if (ids == null)
            return list;
        for (String part : ids.split(",")) {
            if (!part.trim().isEmpty())
                list.add(part.trim());
        }
        return list;
    }

    /**
     * Builds the placeholder text for a SQL IN list. For example a count of 3 gives "?,?,?".
     */
    private static String inPlaceholders(int count) {
        // With no ids the clause becomes "in (null)", which matches no row in SQL. The query stays
        // valid and returns nothing.
        if (count == 0)
            return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0)
                sb.append(",");
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Runs when the screen is no longer visible, for example when ItemInfo opens. It stops the
     * running work and hides the progress bar shown before that start.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (apothikiAsync != null) {
                // cancel(true) also interrupts the worker thread. If the task is still running,
                // its loop stops and onCancelled closes this activity. A finished task is not
                // affected.
                apothikiAsync.cancel(true);
            }
            if (adapter != null) {
                try {
                    adapter.cancelRunningTasks();
                    adapter.cancelRunningAvailTasks();
                } catch (Exception ignored) {
                }
            }
            if (progress_bar != null) {
                progress_bar.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * The View argument is not read. The keyboard is hidden from whichever view has focus, and
     * nothing happens when no view has focus.
     */
    public void hidekeyboard(View v) {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


    }

    /**
     * Inflates the sort, camera and new-item menu and connects the search box to the database
     * search.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_apothiki, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.menuSearch);
        searchView = (SearchView) myActionMenuItem.getActionView();

        // Submitting text runs a database search. Emptying the box restores the last loaded list
        // without a query.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String q) {
                // Only a non-empty query starts a search.
                if (!q.equals("") && q != null) {

                    try {

                        // Text that parses as an int, such as "0012", is searched unchanged. The
                        // parsed value itself is not used.
                        int i = Integer.parseInt(q);
                        search_apothikiList myasyncTask = new search_apothikiList();
                        myasyncTask.execute(String.valueOf(q));
                    } catch (NumberFormatException ex) {
                        String actualquery;
                        q = q.toLowerCase();
                        // Other text is lowercased, and inner spaces become SQL % wildcards. For
                        // example "Red Shoe" becomes "red%shoe", which matches "red" followed
                        // anywhere later by "shoe".
                        if (q.contains(" ")) {

                            actualquery = q.trim().replace(" ", "%");

                        } else
                            actualquery = q;

                        search_apothikiList myasyncTask = new search_apothikiList();
                        myasyncTask.execute(String.valueOf(actualquery));

                    }

                }
                // Returning false lets the SearchView run its own default submit handling after
                // the search starts.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String q) {
                // Only an empty query restores the list. Partial edits leave the last search
                // results on screen.
                if (q.equals("") || q == null) {
                    adapter.clear();
                    adapter.addAll(products_list_original);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sorts the list by the chosen column or reverses it, and handles the camera and new-item
     * entries.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.item_kwdikos:
                // The first press sorts by the reverse of the comparator's order. The next press
                // reverses the list, so presses alternate between the two directions. Each column
                // keeps its own flag.
                if (!kwdikos_f) {
                    Collections.sort(products_list, Collections.reverseOrder(product_list.get_product_list_kwdikos_comparator()));
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    kwdikos_f = true;
                } else {
                    // This reverses whatever order the list has now. If another column was sorted
                    // in between, the result is that column's order reversed.
                    Collections.reverse(products_list);
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    kwdikos_f = false;
                }
                return true;
            case R.id.item_perigrafi:
                if (!perigrafi_f) {
                    Collections.sort(products_list, Collections.reverseOrder(product_list.get_product_list_perigrafi_comparator()));
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    perigrafi_f = true;
                } else {
                    Collections.reverse(products_list);
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    perigrafi_f = false;
                }
                return true;
            case R.id.item_timi:
                if (!timi_f) {
                    // The price column uses the comparator for whichever price DisplayXondriki
                    // selects.
                    if (DisplayXondriki) {

                        Collections.sort(products_list, Collections.reverseOrder(product_list.get_product_list_apxondriki_comparator()));
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                        timi_f = true;
                    } else {
                        Collections.sort(products_list, Collections.reverseOrder(product_list.get_product_list_aplianiki_comparator()));
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                        timi_f = true;
                    }

                } else {
                    Collections.reverse(products_list);
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    timi_f = false;
                }
                return true;
            case R.id.item_apothema:
                if (!apothema_f) {

                    Collections.sort(products_list, Collections.reverseOrder(product_list.get_product_list_apothema_comparator()));
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    apothema_f = true;
                } else {
                    Collections.reverse(products_list);
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    apothema_f = false;
                }
                return true;
            // Opens the scanner if the camera permission is granted. Otherwise it asks for the
            // permission and does not open the scanner in the same press.
            case R.id.menucamera: {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                    } else {
                        startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class), REQUEST_CAMERA);
                    }
                } else {
                    startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class), REQUEST_CAMERA);
                }
                return true;
            }

            // A new item can be created only inside a single category. A null KategoryIDS (history
            // or search) or a list with a comma is refused. bOk applies the same write gate as the
            // popup actions.
            case R.id.menu_newitem: {

                if (GlobalFunctions.bOk.equals("1")) {
                    if (!GlobalFunctions.BLinkActivated) {
                        if (GlobalFunctions.hasConnectionToB) {
                            if (KategoryIDS != null) {
                                if (KategoryIDS.contains(",")) {
                                    Toast.makeText(this, "Η δημιουργία είδους επιτρέπεται μόνο σε κατηγορίες που δεν περιλαμβάνουν άλλες κατηγορίες.", Toast.LENGTH_LONG).show();
                                } else {
                                    progress_bar.setVisibility(View.VISIBLE);
                                    startActivity(new Intent(this, ItemInfo.class).putExtra("isNewItem", true).putExtra("KategoryIDS", KategoryIDS));
                                }
                            } else
                                Toast.makeText(this, "Η δημιουργία είδους επιτρέπεται μόνο σε κατηγορίες", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(apothiki_list.this, "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, "Δεν μπορείτε να καταχωρήσετε σε αυτή την εταιρεία.", Toast.LENGTH_LONG).show();

                } else {
                    if (KategoryIDS != null) {
                        if (KategoryIDS.contains(",")) {
                            Toast.makeText(this, "Η δημιουργία είδους επιτρέπεται μόνο σε κατηγορίες που δεν περιλαμβάνουν άλλες κατηγορίες.", Toast.LENGTH_LONG).show();
                        } else {
                            progress_bar.setVisibility(View.VISIBLE);
                            startActivity(new Intent(this, ItemInfo.class).putExtra("isNewItem", true).putExtra("KategoryIDS", KategoryIDS));
                        }
                    } else
                        Toast.makeText(this, "Η δημιουργία είδους επιτρέπεται μόνο σε κατηγορίες", Toast.LENGTH_LONG).show();
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Handles three results. Code 12 fills the open scan dialog's field. Code 13 sets a new
     * barcode on a row and saves it. Any other OK result, such as from the camera, is used as a
     * search term.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 12 is also the number passed to openbarcodeNumberDialog, and this branch writes the
            // result into that dialog.
            if (requestCode == 12){
                barcode_string_value = data.getStringExtra("result");
                getScanBarcodeDialog().modifyEdittext(barcode_string_value);
            }else if (requestCode == 13){

                // position defaults to 0 when the extra is missing, so the first row would be
                // updated then.
                int position = data.getIntExtra("position", 0);
                String kwdikos_eidous = data.getStringExtra("kwdikosEidous");
                barcode_string_value = data.getStringExtra("result");
                // The row is updated in memory before the database write, so the list shows the
                // new barcode without a reload.
                adapter.getItem(position).setApbarcd(barcode_string_value);
                adapter.notifyDataSetChanged();
                new ProductsClass.UpdateEIDOSBARCODE().execute(barcode_string_value, kwdikos_eidous.trim());
            }else{
                // The scanned text is shown as the subtitle and searched with the same task as the
                // search box, but without the lowercasing or space handling.
                barcode_string_value = data.getStringExtra("result");
                subtitle.setText(barcode_string_value);
                search_apothikiList myasyncTask = new search_apothikiList();
                myasyncTask.execute(String.valueOf(barcode_string_value));
            }
        }
    }


    /**
     * Searches items by a term across position, code, description, barcode and part number. If
     * exactly one item matches, it opens it or returns it to the caller.
     */
    public class search_apothikiList extends AsyncTask<String, Void, String> {
        private String result;
        StringBuilder stquery;
        String query = "";
        private Connection conn;
        private String zerobarcode;
        // Rows are read into this list off the main thread and handed to the adapter's list in
        // onPostExecute.
        private final ArrayList<product_list> rows = new ArrayList<>();

        /**
         * The adapter is cleared before the query, so the list stays empty while the wait dialog
         * is showing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
            adapter.clear();
        }

        /**
         * Returns null on success or the exception text on failure. Any row read before an error
         * is kept in rows.
         */
        @Override
        protected String doInBackground(final String... strings) {

            try {
                // The join with efpa supplies the VAT rate as BasicVat. The OR conditions make a
                // match in any one of the five columns enough.
                stquery = new StringBuilder("select " +
                        "apoeidh.apid," +
                        "apthesi," +
                        "apoeidh.apmagora, " +
                        "apoeidh.apkodikos, " +
                        "apoeidh.apperigrafi, " +
                        "apoeidh.aplianiki, " +
                        "apoeidh.apxondriki, " +
                        "apoeidh.apapothema, " +
                        "apoeidh.apbarcd, " +
                        "apoeidh.appartnumber, " +
                        "apoeidh.apdesm, " +
                        "efpa.omada1 as BasicVat " +
                        "from apoeidh " +
                        "inner join efpa on " +
                        "apoeidh.APFPA=efpa.aa " +
                        "where apthesi like ? or " +
                        " apkodikos like ? or " +
                        "apperigrafi like ? or " +
                        "apbarcd like ? or " +
                        "appartnumber like ?");
                query = stquery.toString();

                conn = ConnectionsClass.startConnection();
                PreparedStatement st = conn.prepareStatement(query);
                // The term goes through GeneralUtils.GrEng for every column except barcode, which
                // gets the raw term.
                String term = GeneralUtils.GrEng(strings[0]);
                st.setString(1, "%" + term + "%");
                st.setString(2, "%" + term + "%");
                st.setString(3, "%" + term + "%");
                // The barcode has only a leading wildcard, so it matches barcodes ending with the
                // term. For example "1234" matches "5201234" but not "1234500".
                st.setString(4, "%" + strings[0]);
                st.setString(5, "%" + term + "%");

                ResultSet rs = st.executeQuery();
                while (rs.next()) {
                    rows.add(new product_list(rs.getInt("apid"), rs.getFloat("aplianiki"), rs.getFloat("apxondriki"), rs.getFloat("apapothema"), rs.getString("apperigrafi"), rs.getString("apkodikos"), rs.getString("apbarcd"), rs.getString("appartnumber"), rs.getFloat("apdesm"), rs.getFloat("BasicVat"),rs.getString("apthesi"), rs.getFloat("apmagora")));

                }

                rs.close();
                conn.close();
            } catch (final Exception e) {
                result = e.toString();

            }
            return result;
        }


        /**
         * The result string is not checked. A failed search just shows the rows read before the
         * error, which may be none.
         */
        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            // The new rows are appended to the list that onPreExecute emptied through the adapter,
            // so the list holds only this search's results.
            products_list.addAll(rows);
            adapter.notifyDataSetChanged();
            // A single match skips the list. In receiving-form mode its code is returned;
            // otherwise ItemInfo opens directly, as a tap would.
            if (adapter.getCount() == 1) {
                if (getIntent().getBooleanExtra("startedFromParalaviEidwnForm", false)) {
                    Intent initent = new Intent();
                    initent.putExtra("KwdikosEidous", adapter.getItem(0).getApkodikos());
                    String perigrafi = adapter.getItem(0).getApkodikos();
                    setResult(RESULT_OK, initent);
                    finish();
                } else {
                    // The bar is shown before ItemInfo starts, and onStop hides it once this
                    // screen is covered.
                    progress_bar.setVisibility(View.VISIBLE);
                    startActivity(new Intent(apothiki_list.this, ItemInfo.class).putExtra("Kwdikos_eidous", new String(adapter.getItem(0).getApkodikos().trim())).putExtra("OnomaEidous",
                            new String(adapter.getItem(0).getApperigrafi().trim())).putExtra("KategoryIDS", KategoryIDS).putExtra("apid", adapter.getItem(0).getApid()));
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    /**
     * Loads the list either from a customer's purchase history or from one or more categories or
     * groups. onCancelled closes the screen if onStop cancels the load.
     */
    public class getApothikiList extends AsyncTask<String, Void, String> {
        private String result;
        StringBuilder stquery;
        String query = "";
        String prefix = "";
        ResultSet rs;
        private Connection conn;
        // Rows are read into this list off the main thread and handed to the adapter's list in
        // onPostExecute.
        private final ArrayList<product_list> rows = new ArrayList<>();


        /**
         * The adapter is cleared first, so on a reload from onRestart the old rows vanish until
         * the new ones arrive.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            adapter.clear();
            dialog.show();
        }

        /**
         * Returns null on success or the exception text. The connection is closed in finally in
         * both branches.
         */
        @Override
        protected String doInBackground(final String... strings) {


            try {

                // History mode lists items the customer has moved, up to 100 rows. The customer
                // and movement type come from the kwdikospelati and tiposPelati extras, and only
                // the listed movement kinds count.
                if (getIntent().getBooleanExtra("isISTORIKO", false)) {

                    // Rows are grouped per item. Διαθέσιμα is stock minus apdesm, and the prices
                    // are cast to two decimals. The last date is the latest KTHMEROMHNIA among the
                    // matching movements.
                    stquery = new StringBuilder("Select top 100 apoeidh.apkodikos," +
                            "apoeidh.apmagora, " +
                            "apoeidh.apid, " +
                            "apoeidh.apthesi, " +
                            "apoeidh.apapothema," +
                            "apoeidh.apbarcd," +
                            "apoeidh.appartnumber, " +
                            "apperigrafi," +
                            "apoeidh.apdesm, " +
                            " efpa.omada1 as BasicVat, " +
                            "cast((apapothema - apdesm) as numeric(18,2)) as 'Διαθέσιμα', " +
                            "cast(aplianiki as numeric(18,2)) as 'ΛΙΑΝΙΚΗ', " +
                            "cast(apxondriki as numeric(18,2)) as 'ΧΟΝΔΡΙΚΗ', " +
                            "max(KTHMEROMHNIA) as 'Τ.ΗΜΕΡΟΜΗΝΙΑ' " +
                            "from apoeidh " +
                            "inner join kintrans on " +
                            "apoeidh.apkodikos = kintrans.kteidos " +
                            "inner join efpa on " +
                            "apoeidh.APFPA=efpa.aa " +
                            "where KTPELATHS = ? and kttipos = '" +
                            getIntent().getIntExtra("tiposPelati", 0) + "' and KTKINISI IN (1,2,11,7,21)" +
                            "group by apoeidh.apmagora, apkodikos, apid, apthesi, apapothema, apbarcd, appartnumber, apperigrafi, apdesm, omada1, aplianiki, apxondriki " +
                            "order by 'Τ.ΗΜΕΡΟΜΗΝΙΑ' desc");

                    query = stquery.toString();

                    conn = ConnectionsClass.startConnection();

                    PreparedStatement st = conn.prepareStatement(query);
                    // The customer code is bound as a parameter. The movement type is placed in
                    // the SQL text as a quoted number taken from the int extra, defaulting to 0.
                    st.setString(1, getIntent().getStringExtra("kwdikospelati"));

                    ResultSet rs = st.executeQuery();

                    while (rs.next()) {
                        // Stops reading as soon as the task is cancelled; onCancelled then closes
                        // the screen.
                        if (isCancelled())
                            break;
                        // The history row uses the longer product_list constructor. It takes the
                        // last date formatted as day, month and year separated by spaces, and the
                        // available quantity, with 0 in the slot before the date.
                        rows.add(new product_list(rs.getInt("apid"), rs.getFloat("ΛΙΑΝΙΚΗ"), rs.getFloat("ΧΟΝΔΡΙΚΗ"), rs.getFloat("apapothema"), rs.getString("apperigrafi"), rs.getString("apkodikos"), rs.getString("apbarcd"), rs.getString("appartnumber"), rs.getFloat("apdesm"), rs.getFloat("BasicVat"),rs.getString("apthesi"),  0, new SimpleDateFormat("dd MM yyyy").format(rs.getDate("Τ.ΗΜΕΡΟΜΗΝΙΑ")), rs.getFloat("Διαθέσιμα"), rs.getFloat("apmagora")));
                    }
                } else {

                    // Category ids become one ? each, bound below as integers. A value that is not
                    // an integer throws NumberFormatException, which is caught and leaves rows
                    // empty.
                    List<String> ids = splitIds(KategoryIDS);
                    String placeholders = inPlaceholders(ids.size());

                    // Group mode finds items through the omadesjoin link table by group id.
                    // Category mode matches apomada directly. Both list active items only, sorted
                    // by description.
                    if (getIntent().getBooleanExtra("isOmada", false)) {

                        stquery = new StringBuilder("select apoeidh.apid,apthesi,apoeidh.apmagora, apoeidh.apkodikos, apoeidh.apperigrafi, apoeidh.aplianiki, apoeidh.apxondriki, apoeidh.apapothema, apoeidh.apbarcd, apoeidh.appartnumber, apoeidh.apdesm, efpa.omada1 as BasicVat " +
                                "from apoeidh  inner join efpa on apoeidh.APFPA=efpa.aa  inner join omadesjoin on apoeidh.apid=omadesjoin.ajeidosid where omadesjoin.ajOmadaID in (" + placeholders + ") and apoeidh.apenergo=1 order by apoeidh.apperigrafi");
                    } else
                        stquery = new StringBuilder("select " +
                                "apoeidh.apid," +
                                "apthesi," +
                                "apoeidh.apmagora, " +
                                "apoeidh.apkodikos, " +
                                "apoeidh.apperigrafi, " +
                                "apoeidh.aplianiki, " +
                                "apoeidh.apxondriki, " +
                                "apoeidh.apapothema, " +
                                "apoeidh.apbarcd, " +
                                "apoeidh.appartnumber, " +
                                "apoeidh.apdesm, " +
                                "efpa.omada1 as BasicVat " +
                                "from apoeidh " +
                                "inner join efpa on apoeidh.APFPA=efpa.aa " +
                                "where apomada in (" + placeholders + ") and apoeidh.apenergo=1 order by apoeidh.apperigrafi");
                    query = stquery.toString();
                    conn = ConnectionsClass.startConnection();

                    Log.w("Connection", "open");

                    // Parameters are 1-based in JDBC, so the id at list index i binds to
                    // placeholder i+1.
                    PreparedStatement st = conn.prepareStatement(query);
                    for (int i = 0; i < ids.size(); i++) {
                        st.setInt(i + 1, Integer.parseInt(ids.get(i)));
                    }
                    // rs is stored in the field here, while the history branch uses a local
                    // ResultSet.
                    rs = st.executeQuery();

                   while (rs.next()) {
                        if (isCancelled())
                            break;
                        rows.add(new product_list(rs.getInt("apid"), rs.getFloat("aplianiki"), rs.getFloat("apxondriki"), rs.getFloat("apapothema"), rs.getString("apperigrafi"), rs.getString("apkodikos"), rs.getString("apbarcd"), rs.getString("appartnumber"), rs.getFloat("apdesm"), rs.getFloat("BasicVat"), rs.getString("apthesi"),    rs.getFloat("apmagora")));

                    }
                    rs.close();

                }

            } catch (final Exception e) {
                result = e.toString();

            } finally {
                try {
                    if (conn != null)
                        conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }

            return result;
        }

        /**
         * Shows the loaded rows and saves a copy in products_list_original, which the search box
         * restores when emptied.
         */
        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            products_list.addAll(rows);
            adapter.notifyDataSetChanged();
            // The copy is rebuilt from products_list rather than rows. It also picks up any rows
            // already in the list, such as a late search result added after onPreExecute cleared
            // it.
            products_list_original.clear();
            products_list_original.addAll(products_list);
        }

        /**
         * Runs instead of onPostExecute when onStop cancels a load that is still running. The rows
         * are discarded and the activity finishes.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            finish();
        }
    }


}
