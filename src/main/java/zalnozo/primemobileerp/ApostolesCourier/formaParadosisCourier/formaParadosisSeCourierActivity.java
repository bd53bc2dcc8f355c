/*
 * Lets the user build a list of courier vouchers and then set one status on all their shipments in
 * CourierTracking. Each voucher from ScanBarcodeDialog goes through addVoucher, which looks it up
 * on a worker thread through GlobalFunctions.getApostolesCourier and then, back on the main thread
 * through handler, adds a formaParadosisItem to items through the adapter. The items list is
 * shared by the adapter, the parcel count and saveParadosi, which copies the voucher numbers
 * before its worker thread runs one UPDATE per voucher and closes the screen on success. A scanner
 * result comes back through onActivityResult under code_Voucher, so openVoucherDialog must have
 * created scanBarcodeDialog first.
 */
package zalnozo.primemobileerp.ApostolesCourier.formaParadosisCourier;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import zalnozo.primemobileerp.Actions;
import zalnozo.primemobileerp.ApostolesCourier.ApostoliCourier;
import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.ConnectionsClass;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.ScanBarcodeDialog;
import zalnozo.primemobileerp.WaitDialog;

/**
 * Hand-over to the courier: the user scans (or types) the voucher of each parcel he gives to the
 * courier; each voucher must belong to a stored shipment and is listed once. "Παράδοση" marks
 * all listed shipments as "Παράδοση σε Courier".
 */
public class formaParadosisSeCourierActivity extends AppCompatActivity {

    /**
     * Request code passed to openbarcodeNumberDialog; onActivityResult only takes scanner results
     * that come back with it.
     */
    private static final int code_Voucher = 9965;
    /**
     * The value written to ct_PrimeStatus for every listed voucher when the hand-over is saved.
     */
    private static final String STATUS_PARADOSI = "Παράδοση σε Courier";
    /**
     * Backing list of the adapter: adapter.add and adapter.remove change it, so items.size() is
     * the number of listed parcels.
     */
    private final ArrayList<formaParadosisItem> items = new ArrayList<>();
    private formaparadosisItemAdapter adapter;
    private TextView txttemaxia;
    private ScanBarcodeDialog scanBarcodeDialog;
    private WaitDialog waitDialog;
    /**
     * Bound to the main looper, so worker threads post their results here before touching views,
     * dialogs or the adapter.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it.
        setTheme((GlobalFunctions.getBLINKactivated() ? R.style.AppThemeBLINK : R.style.AppTheme));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forma_paradosis_se_courier);
        setTitle("Παράδοση σε Courier");
        handler = new Handler(Looper.getMainLooper());
        waitDialog = new WaitDialog(this);

        txttemaxia = findViewById(R.id.txttemaxia);
        ListView listView = findViewById(R.id.paradosiListview);
        // The empty view shows while the list has no vouchers and hides once the adapter has one.
        listView.setEmptyView(findViewById(R.id.paradosiempty));
        adapter = new formaparadosisItemAdapter(this, R.layout.formaparadosissecourieradapteritemlayout, items);
        listView.setAdapter(adapter);
        // The list starts empty, so the counter starts at 0.
        showTemaxia(0);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is captured when the dialog opens, so "Ναί" removes that same object
                // even if the list changed while the dialog was open.
                final formaParadosisItem item = adapter.getItem(position);
                new AlertDialog.Builder(formaParadosisSeCourierActivity.this)
                        .setMessage("Αφαίρεση του voucher " + item.getCt_voucherNo() + " από τη λίστα;")
                        .setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.remove(item);
                                // The counter is refreshed from the list size after the removal.
                                showTemaxia(items.size());
                            }
                        })
                        .setNegativeButton("Όχι", null)
                        .show();
                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });

        findViewById(R.id.btnprosthikivoucher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVoucherDialog();
            }
        });

        findViewById(R.id.btnparadosi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no vouchers there is nothing to update, so no confirmation and no worker
                // thread are started.
                if (items.isEmpty()) {
                    Toast.makeText(formaParadosisSeCourierActivity.this, "Δεν έχετε προσθέσει voucher.", Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(formaParadosisSeCourierActivity.this)
                        .setMessage("Να καταχωρηθεί η παράδοση " + items.size() + " αποστολών στο courier;")
                        .setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The status is written only after the user confirms the number of
                                // shipments.
                                saveParadosi();
                            }
                        })
                        .setNegativeButton("Όχι", null)
                        .show();
            }
        });
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press of Back goes straight to Actions instead of just closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent goToActions = new Intent(this, Actions.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the task, so Actions becomes the
            // only screen and Back cannot return here.
            goToActions.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(goToActions);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the voucher request is used; its "result" extra is placed
        // into the field of the open scan dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == code_Voucher) {
            scanBarcodeDialog.modifyEdittext(data.getStringExtra("result"));
        }
    }

    /**
     * The number of parcels in the hand-over list.
     */
    public void showTemaxia(int count) {
        txttemaxia.setText("Τεμάχια: " + count);
    }

    private void openVoucherDialog() {
        // A new dialog is made each time, and the field keeps the latest one, so onActivityResult
        // writes into the dialog that is open.
        scanBarcodeDialog = new ScanBarcodeDialog(this);
        scanBarcodeDialog.openbarcodeNumberDialog(code_Voucher);
        scanBarcodeDialog.changeTitle("Σκανάρετε ή πληκτρολογήστε το voucher της αποστολής");
        scanBarcodeDialog.modifyHint("Αριθμός Voucher");
        scanBarcodeDialog.modifyBtnInsertText("Προσθήκη");
        scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // Trimmed so spaces around a typed or scanned voucher change neither the duplicate
                // check nor the lookup.
                addVoucher(((String) output).trim());
            }
        });
    }

    /**
     * Looks the voucher up among the stored shipments and lists it once.
     */
    private void addVoucher(final String voucher) {
        // Checking the list first avoids a database lookup for a voucher that is already listed.
        if (adapter.voucherExists(voucher)) {
            Toast.makeText(this, "Το voucher " + voucher + " υπάρχει ήδη στη λίστα.", Toast.LENGTH_SHORT).show();
            return;
        }
        waitDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApostoliCourier found = null;
                // Only the voucher filter is given; the null filters are not applied, and a null
                // list means the read failed, which is reported here as not found.
                List<ApostoliCourier> apostoles = GlobalFunctions.getApostolesCourier(null, null, null, null, null, voucher);
                if (apostoles != null) {
                    for (ApostoliCourier a : apostoles) {
                        // The row is taken only if its voucher equals the input ignoring case; the
                        // list is newest first, so the first match is the newest shipment with
                        // that voucher.
                        if (a.getCt_voucherNo().equalsIgnoreCase(voucher)) {
                            found = a;
                            break;
                        }
                    }
                }
                // Copied into a final local so the posted runnable can read it.
                final ApostoliCourier apostoli = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitDialog.dismiss();
                        if (apostoli == null) {
                            Toast.makeText(formaParadosisSeCourierActivity.this, "Δεν βρέθηκε αποστολή με voucher " + voucher, Toast.LENGTH_LONG).show();
                        } else if (!adapter.voucherExists(apostoli.getCt_voucherNo())) {
                            // The voucher number stored in the database is listed, not the typed
                            // text, so later duplicate checks and the update use the stored value.
                            adapter.add(new formaParadosisItem(apostoli.getCt_voucherNo(), apostoli.getCt_cc_CourierUniqureID(), apostoli.getCt_comments()));
                        }
                    }
                });
            }
        }).start();
    }

    private void saveParadosi() {
        waitDialog.show();
        // The voucher numbers are copied on the main thread, so the worker never reads items while
        // the user changes the list.
        final ArrayList<String> vouchers = new ArrayList<>();
        for (formaParadosisItem item : items) {
            vouchers.add(item.getCt_voucherNo());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                Connection conn = null;
                try {
                    conn = ConnectionsClass.startConnection();
                    // One prepared statement is reused; each pass only rebinds the two parameters.
                    PreparedStatement st = conn.prepareStatement("update CourierTracking set ct_PrimeStatus = ? where ct_voucherNo = ?");
                    for (String voucher : vouchers) {
                        st.setString(1, STATUS_PARADOSI);
                        st.setString(2, voucher);
                        // Each voucher is updated on its own; an exception ends the loop, and the
                        // vouchers after the failing one are not tried.
                        st.executeUpdate();
                    }
                } catch (Exception e) {
                    // The error text is kept for the main thread; null means every update ran.
                    error = e.toString();
                } finally {
                    try {
                        // The connection is closed on both paths; a failure to close is only
                        // logged.
                        if (conn != null) conn.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final String result = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitDialog.dismiss();
                        if (result != null) {
                            Toast.makeText(formaParadosisSeCourierActivity.this, "Εμφανίστηκε σφάλμα: " + result, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(formaParadosisSeCourierActivity.this, "Η παράδοση " + vouchers.size() + " αποστολών καταχωρήθηκε.", Toast.LENGTH_LONG).show();
                            // The screen closes only on success; after an error the list stays, so
                            // the user can try again.
                            finish();
                        }
                    }
                });
            }
        }).start();
    }
}
