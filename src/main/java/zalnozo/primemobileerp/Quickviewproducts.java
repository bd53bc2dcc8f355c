/*
 * Activity that shows the item lines linked to the KinisiID intent extra in a horizontally
 * scrollable, sortable table, with totals taken from other extras. onCreate reads the extras,
 * builds the table and adapter in setUpTable, and then starts getEidi with the "eidos_kartelas"
 * extra. getEidi fills the products list on a background thread by running one of two joins, and
 * onPostExecute attaches the adapter and writes the totals. setUpTable must run before the task
 * starts, because onPostExecute uses tableview and productTableDataAdapter. A long press on a row
 * opens a dialog whose button starts ItemInfo for that row's item.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.listeners.TableDataLongClickListener;
import de.codecrafters.tableview.model.TableColumnDpWidthModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class Quickviewproducts extends AppCompatActivity {
    /**
     * The background task appends rows to this list, and the adapter wraps the same list. The
     * adapter is attached to the table only in onPostExecute, after the appends have finished.
     */
    private ArrayList<Product> products = new ArrayList<>();
    private int myid = 0;
    /**
     * Six header labels whose order matches the adapter's column indices 0 to 5.
     */
    private String[] columns = new String[]{"Κωδικός", "Περιγραφή", "Ποσότητα", "Τ.Μονάδας", "   Εκπτ.", "Σ. Ποσό"};
    private HorizontalScrollView scrollayout;
    private PrimeKinisiTable tableview;
    private ProductTableDataAdapter productTableDataAdapter;
    private String ConnectionString,epwnymia,imerominia,kmlog,syntoma,parastatikotitle;
    private NumberFormat formatter = new DecimalFormat("#0.00");
    /**
     * Prints a number with no decimals, so a kmno of 15.0 becomes "15".
     */
    private NumberFormat formatter2 = new DecimalFormat("#0");
    private TextView genikitxt,kathtxt,fpatxt,sunolotxt,parastatikotext;
    private WaitDialog dialog;
    private SharedPreferences sharedPreferences;
    /**
     * kmno is a double even though it is read with getIntExtra; formatter2 is what shows it
     * without decimals.
     */
    private double kmpliroteo,kmepktosi2,kmposo,kmno;
    /**
     * Passed to getEidi, where it selects which join is queried.
     */
    private String eidos_kartelas="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickviewproducts);
        getSupportActionBar().setElevation(0);

        //Find all Views
        scrollayout = findViewById(R.id.ScrollLayout);
        genikitxt = findViewById(R.id.Genikitxt);
        kathtxt = findViewById(R.id.kathtxt);
        fpatxt = findViewById(R.id.fpatxt);
        sunolotxt = findViewById(R.id.sunolotxt);

        parastatikotext = findViewById(R.id.parastatikotext);
        dialog = new WaitDialog(Quickviewproducts.this);

        sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        // Reads the stored value and decodes it with Base64.DEFAULT.
        ConnectionString = new String(Base64.decode(sharedPreferences.getString("enConnectionString", ""), Base64.DEFAULT));

        //Read the values passed by the calling activity
        eidos_kartelas = getIntent().getStringExtra("eidos_kartelas");
        myid = getIntent().getIntExtra("KinisiID", 0);
        kmpliroteo = getIntent().getDoubleExtra("kmpliroteo",0);
        kmposo = getIntent().getDoubleExtra("kmposo",0);
        kmepktosi2 = getIntent().getDoubleExtra("kmekptosi2",0);
        epwnymia= getIntent().getStringExtra("pelatisname");
        imerominia = getIntent().getStringExtra("imerominia");
        // Defaults to 0 when the extra is absent, and the int is widened to double.
        kmno = getIntent().getIntExtra("kmno",0);
        parastatikotitle = getIntent().getStringExtra("parastatikotitle");
        syntoma = getIntent().getStringExtra("syntoma");
        kmlog  = getIntent().getStringExtra("kmlog");

        getSupportActionBar().setTitle(epwnymia);

        // Must come before the task starts, because onPostExecute dereferences tableview and the
        // adapter that this call creates.
        setUpTable();

        new getEidi().execute(eidos_kartelas);


    }

    public void setUpTable() {


        scrollayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollayout.setHorizontalScrollBarEnabled(true);
        scrollayout.setVerticalScrollBarEnabled(true);

        tableview = new PrimeKinisiTable(this);
        tableview.setNestedScrollingEnabled(true);
        tableview.setHeaderBackgroundColor(getResources().getColor(R.color.colorAccent));

        // The table sits inside a HorizontalScrollView, so its 740 dp of columns (130+130+4×120)
        // can scroll sideways on narrow screens.
        scrollayout.addView(tableview);


        tableview.setSaveEnabled(true);
        SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(this, columns);

        simpleTableHeaderAdapter.setTextColor(getResources().getColor(R.color.table_header_text));
        // Uses the same preference key and default as the adapter's cell text, so headers match
        // the cell size.
        simpleTableHeaderAdapter.setTextSize(sharedPreferences.getInt("editfont",18));

        tableview.setHeaderAdapter(simpleTableHeaderAdapter);
        // Alternates a transparent background with a shade color on every other row.
        tableview.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(getResources().getColor(R.color.transparent),getResources().getColor(R.color.cardview_shadow_start_color)));
        tableview.addDataLongClickListener(new ItemLongClickListener());

        tableview.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                // Returning false means this listener does not consume any drag event.
                return false;
            }
        });


        // The adapter is only created here. It is attached to the table in onPostExecute, after
        // the data has loaded.
        productTableDataAdapter = new ProductTableDataAdapter(getApplicationContext(), products, tableview);

    }


    /**
     * Table subclass that fixes six column widths and a sort-arrow style when it is constructed;
     * each shorter constructor delegates to the three-argument one.
     */
    public class PrimeKinisiTable extends SortableTableView {
        public PrimeKinisiTable(Context context) {
            this(context, null);
        }

        public PrimeKinisiTable(Context context, AttributeSet attributes) {
            this(context, attributes, android.R.attr.listViewStyle);
        }

        public PrimeKinisiTable(Context context, AttributeSet attributes, int styleAttributes) {

            super(context, attributes, styleAttributes);

            setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());

            // Six columns with a default width of 130 dp. Column 0 keeps the default, column 1 is
            // set to 130 again, and columns 2 to 5 are narrowed to 120.
            TableColumnDpWidthModel columnModel = new TableColumnDpWidthModel(context, 6, 130);
            columnModel.setColumnWidth(1, 130);
            columnModel.setColumnWidth(2, 120);
            columnModel.setColumnWidth(3, 120);
            columnModel.setColumnWidth(4, 120);
            columnModel.setColumnWidth(5, 120);

            setColumnModel(columnModel);


            // Column 0 is the only one given a comparator here, so clicking its header is the only
            // way this code sorts the table.
            setColumnComparator(0, ProductComparators.getKwdikos());

        }

    }

    /**
     * Background loader that takes the card type as args[0], appends the matching rows to
     * products, and returns null on success or the exception text on failure.
     */
    public class getEidi extends AsyncTask<String, Void, String> {
        private String query = "", result;
        StringBuilder stquery;
        private Connection conn;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before the query starts and dismissed in onPostExecute whether or not the
            // query succeeded.
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Each branch reads the same six values, in the order code, description, quantity,
                // unit value, discount and amount. They come from kinpar when the value is
                // "paragelia" and from kintrans joined to kinmast when it is "kinisi".
                if (args[0].equals("paragelia")) {
                    // The int myid is concatenated into the SQL text as a quoted literal.
                    stquery = new StringBuilder("select apoeidh.apkodikos, apoeidh.apperigrafi, kinpar.kinposot, kinpar.kintmonad, kinpar.kinekptosi, kinpar.kinposo from apoeidh inner join kinpar on apoeidh.apkodikos = kinpar.kineidos where kinidmaster = '" + myid + "';");

                    query = stquery.toString();

                    conn = ConnectionsClass.startConnection();
                    Log.w("Connection", "open");
                    Statement stmt = conn.createStatement();

                    ResultSet rs = stmt.executeQuery(query);

                    while (rs.next()) {
                        // Rows are appended on the background thread; the table only reads the
                        // list after the adapter is attached on the UI thread.
                        products.add(new Product(rs.getString("apkodikos"), rs.getString("apperigrafi"), rs.getDouble("kinposot"), rs.getDouble("kintmonad"), rs.getDouble("kinekptosi"), rs.getDouble("kinposo")));
                    }
                    rs.close();
                }

                if (args[0].equals("kinisi")) {
                    stquery = new StringBuilder("select apoeidh.apkodikos, apoeidh.apperigrafi, kintrans.ktposotht, kintrans.kttmonad, kintrans.ktekptwsh, kintrans.ktposo from apoeidh inner join kintrans on apoeidh.apkodikos = kintrans.kteidos inner join kinmast on kintrans.idmast = kinmast.kmid where idmast = '" + myid + "';");

                    query = stquery.toString();

                    conn = ConnectionsClass.startConnection();
                    Log.w("Connection", "open");
                    Statement stmt = conn.createStatement();

                    ResultSet rs = stmt.executeQuery(query);

                    while (rs.next()) {
                        products.add(new Product(rs.getString("apkodikos"), rs.getString("apperigrafi"), rs.getDouble("ktposotht"), rs.getDouble("kttmonad"), rs.getDouble("ktekptwsh"), rs.getDouble("ktposo")));
                    }
                    rs.close();
                }

                conn.close();
            } catch (Exception e) {
                Log.w("Connection Error", "" + e.getMessage());
                // result stays null on success, and onPostExecute uses its non-null value as the
                // signal to show a toast.
                result = e.toString();

            } finally {
                try {
                    if (conn != null) conn.close();
                } catch (Exception ignored) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            dialog.dismiss();
            if (result != null) {
                Toast.makeText(Quickviewproducts.this, result, Toast.LENGTH_LONG).show();
            }
            // Runs even after a failure, so the table shows whatever rows were appended before the
            // exception.
            tableview.setDataAdapter(productTableDataAdapter);

            kathtxt.setText("Καθ. Αξία : " + formatter.format(kmposo)+"€");

            genikitxt.setText("Γεν. Έκπτωση : " + formatter.format(kmepktosi2)+"%");

            // Shows kmpliroteo minus kmposo; for example, 124 and 100 give "24.00€".
            fpatxt.setText("Αξία ΦΠΑ : " + formatter.format(kmpliroteo-kmposo)+"€");

            sunolotxt.setText("Τελ. Σύνολο : " + formatter.format(kmpliroteo)+"€");
            // Joins syntoma, the whole-number kmno, kmlog and the date string into one line.
            parastatikotext.setText("Τύπος: "+syntoma+"  - No. "+formatter2.format(kmno)+" "+kmlog + "  " + imerominia);



        }
    }


    /**
     * Long-click handler that opens a one-button dialog for the pressed row. It returns true so
     * the long click is consumed.
     */
    private class ItemLongClickListener implements TableDataLongClickListener<Product> {
        @Override
        public boolean onDataLongClicked(int rowIndex, final Product clickedData) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Quickviewproducts.this);

            // Inflated with no parent, because the dialog takes ownership of the view through
            // setView.
            View dialogview = getLayoutInflater().inflate(R.layout.navigation_fragmentstoitem_dialog, null);
            dialogBuilder.setView(dialogview);
            final AlertDialog dialog = dialogBuilder.create();

            dialog.show();

            Button navigationbtn = dialogview.findViewById(R.id.navtoitembtn);

            navigationbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Dismisses the dialog first, then passes the row's description and code as
                    // the two extras that ItemInfo receives.
                    startActivity(new Intent(Quickviewproducts.this,ItemInfo.class).putExtra("OnomaEidous",clickedData.getApperigrafi()).putExtra("Kwdikos_eidous",clickedData.getApkodikos()));
                }
            });
            return true;
        }
    }

}
