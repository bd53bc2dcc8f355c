/*
 * Shows the current client's movements between two dates in a sortable table and reloads them
 * whenever the range changes. The client comes from the hosting ClientInfo activity. The date
 * boxes start at the first day of the current year and at today, and the search icon or any picked
 * date starts a new searchKiniseis task. That task empties the shared kiniseis list on the UI
 * thread, reads rows from the database in the background into its own list, then copies them into
 * kiniseis, which the table adapter renders. onStart and setUserVisibleHint together trigger a
 * load once the fragment is both started and visible.
 */
package zalnozo.primemobileerp.Client_Kinisi_Fragment_Files;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.listeners.TableDataLongClickListener;
import de.codecrafters.tableview.model.TableColumnDpWidthModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import zalnozo.primemobileerp.Client;
import zalnozo.primemobileerp.ClientInfo;
import zalnozo.primemobileerp.ClientKinisi;
import zalnozo.primemobileerp.ConnectionsClass;
import zalnozo.primemobileerp.DatePickerFragment;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.KiniseisComparators;
import zalnozo.primemobileerp.ProductsClass;
import zalnozo.primemobileerp.Quickviewproducts;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.WaitDialog;

public class FragmentClientKinisi extends Fragment{
    private HorizontalScrollView scrollayout;
    private TextView ypoloipotxt;
    private View view;
    private EditText txtimerews,txtimeromapo;
    private Calendar dummyCaldenar;
    private ImageView icdatesearch;
    private TextView txtanazitisi;
    private WaitDialog dialog;
    private SharedPreferences sharedPreferences;
    private String ConnectionString;
    private PrimeKinisiTable tableview;
    int EEAA=0;
    /**
     * The adapter renders this same list object. searchKiniseis therefore clears and refills it
     * instead of replacing it, so the adapter sees the new rows.
     */
    private ArrayList<ClientKinisi> kiniseis=new ArrayList<>();
    private ClientKinisiTableDataAdapter clientKinisiTableDataAdapter;
    private Client current_client=null;
    private NumberFormat  formatter= new DecimalFormat("#0.00");
    /**
     * Their order must match the column indexes in ClientKinisiTableDataAdapter.getDefaultCellView
     * and the six widths set in PrimeKinisiTable.
     */
    private   String[] columns = {"Ημερ.", "Τύπος", "No.", "Σύνολο", " Σειρά", "Σχόλια"};
    /**
     * An automatic load needs both isStarted and isVisible. alreadyRun is set after the first
     * finished load, even a failed one, and stops setUserVisibleHint from loading again, while
     * onStart does not check it.
     */
    private Boolean isStarted = false ;
    private Boolean isVisible = false ;
    private Boolean alreadyRun = false;
    private int OldItemPos = 0;
    private boolean GoingUp = false;
    public static FragmentClientKinisi newInstance()
    {
        return new FragmentClientKinisi() ;
    }

    @Override
    public View onCreateView (LayoutInflater inflater ,
                              ViewGroup container , Bundle savedInstanceState )
    {
        view = inflater.inflate ( R.layout.fragment_client_kinisi , container , false );
        return view;
    }

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        dialog = new WaitDialog(getActivity());
        sharedPreferences = getActivity().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        // The host must be a ClientInfo or this cast fails. A null client blocks the automatic
        // loads in onStart and setUserVisibleHint.
        current_client=((ClientInfo)getActivity()).getClient();
        scrollayout=view.findViewById ( R.id.ScrollLayout);
        ypoloipotxt=view.findViewById(R.id.ypoloipotxt);
        txtimeromapo = view.findViewById(R.id.txtimeromapo);
        icdatesearch = view.findViewById(R.id.icdatesearch);
        txtanazitisi = view.findViewById(R.id.txtanazitisi);
        dummyCaldenar = Calendar.getInstance();
        dummyCaldenar.set(Calendar.DAY_OF_YEAR,1); // 1 κάνει τησ 1η ημέρα.
        Date startdate = dummyCaldenar.getTime();
        // Both boxes use the day-first dd/MM/yyyy order that the query's convert style 103
        // expects.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        icdatesearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new searchKiniseis().execute();
            }
        });

        txtimeromapo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePicker(1);

            }
        });

        txtimerews=view.findViewById(R.id.txtimeromews);

        //Set dates
        txtimeromapo.setText(new String(simpleDateFormat.format(startdate)));
        txtimerews.setText(new String(simpleDateFormat.format(new Date())));




        //Αν πατηθεί πάνω στο edittext txtimerews να εμφανίζει καλένταρι
        txtimerews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(2);
            }
        });
        // The table is built here, after the boxes are filled, but it gets its adapter only when
        // the first search finishes.
        setUpTable();

    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted =true ;
        // Unlike setUserVisibleHint, this path ignores alreadyRun, so each start while visible
        // reloads the rows.
        if (isVisible && isStarted && current_client!=null){
            new searchKiniseis().execute();
        }
    }
    @Override
    public void setUserVisibleHint (boolean visible)
    {
        super.setUserVisibleHint(visible);
        isVisible = visible;
        if (isStarted && isVisible && !alreadyRun && current_client!=null){new searchKiniseis().execute();}
    }


    /**
     * targetbox 1 fills the from box and 2 fills the to box. Any other value leaves the picker
     * without a callback. The picker always opens on today's date, not on the date already in the
     * box.
     */
    private void showDatePicker(int targetbox) {
        DatePickerFragment date = new DatePickerFragment();
        Locale el = new Locale("el");
        // This changes the default locale for the whole process, which also affects any
        // default-locale formatting created afterwards.
        Locale.setDefault(el);
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        switch (targetbox){
            case 1:
                date.setCallBack(ondateapo);
                break;
            case 2:
                date.setCallBack(ondateews);
                break;
        }

        date.show(getFragmentManager(), "Date Picker");

    }

    DatePickerDialog.OnDateSetListener ondateapo = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is zero-based, hence the +1. Values are not zero-padded, so day 5 of
            // March becomes "5/3/" followed by the year, which the query's style 103 conversion
            // still reads day first.
            txtimeromapo.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            new searchKiniseis().execute();
        }
    };

    DatePickerDialog.OnDateSetListener ondateews = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            txtimerews.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            new searchKiniseis().execute();
        }
    };





    /**
     * Builds the table and its header once per view. Adding the table to the horizontal scroll
     * layout lets the wide columns scroll sideways.
     */
    public void setUpTable() {
    scrollayout.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    scrollayout.setHorizontalScrollBarEnabled(true);
    scrollayout.setVerticalScrollBarEnabled(true);

    TextView error=new TextView(getContext());
        error.setText("Κανένα αποτέλεσμα");
    tableview=new PrimeKinisiTable(getContext());
    // The library shows this view in place of rows when there is no data.
    tableview.setEmptyDataIndicatorView(view.findViewById(R.id.nocontexttext));
    tableview.setNestedScrollingEnabled(true);
    tableview.setHeaderBackgroundColor(getResources().getColor(R.color.colorAccent));
    scrollayout.addView(tableview);
    tableview.setSaveEnabled(true);
    SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(getActivity(), columns);
    simpleTableHeaderAdapter.setTextColor(getResources().getColor(R.color.table_header_text));
    // The header uses the same font preference as the cells, so both change size together.
    simpleTableHeaderAdapter.setTextSize(sharedPreferences.getInt("editfont",18));
    tableview.setHeaderAdapter(simpleTableHeaderAdapter);
    tableview.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(getResources().getColor(R.color.transparent), getResources().getColor(R.color.cardview_shadow_start_color)));
    tableview.addDataClickListener(new ClientClickListener());
    //Σημαντικό για να μπορεί να γίνει το long click !
    tableview.addDataLongClickListener(new ClientLongClickListener());

    tableview.setOnDragListener(new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
           // Returning false declines every drag event on the table.
           return false;
        }
    });

    // The adapter wraps kiniseis itself, so clearing or filling that list changes what the table
    // shows after a notify or a new setDataAdapter.
    clientKinisiTableDataAdapter =new ClientKinisiTableDataAdapter(getActivity(),kiniseis,tableview);
}


    public class PrimeKinisiTable extends SortableTableView {

        public PrimeKinisiTable(Context context) {
            this(context, null);
        }

        public PrimeKinisiTable(Context context, AttributeSet attributes) {
            this(context, attributes, android.R.attr.listViewStyle);
        }

        /**
         * The scale widens every column on large screens and in landscape. At least 9 inches gives
         * 2 in landscape and 1.5 in portrait, while smaller screens get 1.2 in landscape and 1
         * otherwise.
         */
        public PrimeKinisiTable(Context context, AttributeSet attributes, int styleAttributes) {
            super(context, attributes, styleAttributes);

            double scale=1;
            if(GlobalFunctions.is9inchandMore(getContext())){
                if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                    scale=2;
                }else{
                    scale=1.5;
                }
            }else{
                if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                    scale=1.2;
                }else{
                    scale=1;
                }}

            setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());
            // Six columns with a fallback width of 170dp times the scale. Each width is truncated
            // to int: the comments column is 200 × 1.5 = 300dp on a large portrait screen, and the
            // type column is 95 × 1.2 = 114dp on a small landscape one.
            TableColumnDpWidthModel tableColumnDpWidthModel= new TableColumnDpWidthModel(context, 6, (int) (170*scale));
            tableColumnDpWidthModel.setColumnWidth(0,(int) (110*scale));
            tableColumnDpWidthModel.setColumnWidth(1,(int) (95*scale));
            tableColumnDpWidthModel.setColumnWidth(2,(int) (95*scale));
            tableColumnDpWidthModel.setColumnWidth(3,(int) (165*scale));
            tableColumnDpWidthModel.setColumnWidth(4,(int) (100*scale));
            tableColumnDpWidthModel.setColumnWidth(5,(int) (200*scale));
            this.setColumnModel(tableColumnDpWidthModel);


            // Only the date column is given a comparator here.
            setColumnComparator(0, KiniseisComparators.getTelimeromnia());

        }


    }

    /**
     * An AsyncTask runs only once, so every caller creates a new instance for each search.
     */
    public class searchKiniseis  extends AsyncTask<String,Void,String>{
        private String result;
        private String query="";
        private StringBuilder stquery;
        private Connection conn;
        /**
         * Rows are collected here off the UI thread and copied into kiniseis only in
         * onPostExecute, so the shared list is not filled from the background thread.
         */
        private final ArrayList<ClientKinisi> rows = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is emptied on the UI thread before the query runs.
            kiniseis.clear();
            // Notifying now blanks the table while the query runs.
            clientKinisiTableDataAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... strings) {

            PreparedStatement st = null;
            try {
                stquery = new StringBuilder("SELECT KINMAST.KMIMEROMINIA, PERIGRAFI, KINMAST.KMNO, KINMAST.KMLOG, KINMAST.KMPLIROTEO,KINMAST.KMKINISI,KINMAST.KMTIPOS,KINMAST.KMLOG1,KINMAST.KMPLIROMI, KINMAST.KMPLSXOLIA,KINMAST.KMSXOLIA1,kinmast.kmid,kinmast.kmtodelete,kinmast.kmpolitou,kinmast.kmposo,kinmast.kmekptosi2, KINHSEIS.SYNTOMA FROM KINHSEIS INNER JOIN KINMAST ON KINHSEIS.KODIKOS = KINMAST.KMKINISI INNER JOIN EPAFES ON KINMAST.KMTIPOS = EPAFES.ETYPOS AND KINMAST.KMPELATIS = EPAFES.EKWDIKOS  where EKWDIKOS =  ?  "
                        + "and ETYPOS = ? and kinmast.kmtodelete = 0 and kinmast.kmimerominia between convert(smalldatetime,?,103) and convert(smalldatetime,?,103)");

                //Αν ο χρηστης δεν είναι υψηλού επιπέδου περιορίζει την αναζήτηση στα δεδομένα μόνο της πολιτησς όπου έχει δικαίωμα
                boolean perPolitis = GlobalFunctions.Usergroup>3;
                if(perPolitis) {
                    // When this clause is added, a fifth value must also be bound, and the clause
                    // has to stay before the ORDER BY that follows.
                    stquery.append(" and KINMAST.KMPOLITOU=? ");
                }
                // Oldest first, with ties broken by the delete flag and then the id.
                stquery.append(" ORDER BY KINMAST.KMIMEROMINIA,KINMAST.kmtodelete,KINMAST.KMID");
                query=stquery.toString();

                conn = ConnectionsClass.startConnection();
                st = conn.prepareStatement(query);
                // Values follow the placeholder order: client code, client type, from date, to
                // date. Both dates are sent as the raw box text and converted by the database.
                st.setString(1, String.valueOf(current_client.getEKWDIKOS()));
                st.setString(2, String.valueOf(current_client.getETYPOS()));
                st.setString(3, txtimeromapo.getText().toString());
                st.setString(4, txtimerews.getText().toString());
                if(perPolitis) {
                    // Bound only when the area clause was appended, which keeps the number of
                    // values equal to the number of placeholders.
                    st.setString(5, String.valueOf(ProductsClass.Kwdikos_politi));
                }
                ResultSet rstSet = st.executeQuery();
                while(rstSet.next()){
                        // Columns are read by name, so the select list can be reordered as long as
                        // each name stays in it. Per JDBC, a NULL numeric column reads as 0.
                        rows.add(new ClientKinisi( rstSet.getString("PERIGRAFI"),rstSet.getString("KMLOG"),rstSet.getString("KMLOG1"),
                                rstSet.getString("KMPLIROMI"),rstSet.getString("KMPLSXOLIA"),rstSet.getString("KMSXOLIA1"),rstSet.getFloat("KMPLIROTEO"),
                                rstSet.getInt("KMNO"),rstSet.getInt("KMKINISI"),rstSet.getInt("KMTIPOS"),rstSet.getInt("kmid"),rstSet.getInt("kmtodelete"), rstSet.getTimestamp("KMIMEROMINIA"),
                                rstSet.getInt("kmpolitou"), rstSet.getFloat("kmposo"),rstSet.getFloat("kmekptosi2"), rstSet.getString("syntoma")));
                }
                rstSet.close();
                conn.close();
            } catch (Exception e) {
                // On failure, any rows already read are discarded and the error is shown.
                result = e.toString();
            } finally {
                // These run on both success and failure, and errors while closing are ignored so
                // they do not replace result.
                try { if (st != null) st.close(); } catch (Exception ignored) { }
                try { if (conn != null) conn.close(); } catch (Exception ignored) { }
            }
            // The result is null on success. Otherwise onPostExecute shows it.
            return result;

        }

        @Override
        protected void onPostExecute(String s) {
            // A screen left before the load ended shows nothing.
            if (!isAdded())
                return;
            // Set even when s holds an error, so setUserVisibleHint will not retry after a failed
            // load.
            alreadyRun=true;
            if (s == null) {
                kiniseis.clear();
                // On success the rows replace the list. On error kiniseis stays empty from
                // onPreExecute.
                kiniseis.addAll(rows);
            } else {
                Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
            }
            // Setting the adapter again makes the table re-read kiniseis for both outcomes.
            tableview.setDataAdapter(clientKinisiTableDataAdapter);
            // The balance comes from the client object, not from the loaded rows, so it does not
            // depend on the chosen dates.
            ypoloipotxt.setText("Τρέχον Υπόλοιπο : "+formatter.format(current_client.getEYPOLOIPO())+"€");
            ypoloipotxt.setTextColor(getResources().getColor(R.color.DarkBlue2));

        }
    }

    private class ClientClickListener implements TableDataClickListener<ClientKinisi> {
        @Override
        public void onDataClicked(final int rowIndex, final ClientKinisi clientKinisi) {
            //Οι κινήσεις τύπου 13 και 15 δεν ανοίγουν την προβολή ειδών
            if(clientKinisi.getKmkinisi()!=13 && clientKinisi.getKmkinisi()!=15 ){
            Intent i=new Intent(getActivity(), Quickviewproducts.class);
            // Passes the row's id, amounts, series, number and type to the product view. The date
            // is formatted as dd/MM/yyyy, and eidos_kartelas marks the call as coming from a
            // movement.
            i.putExtra("KinisiID",clientKinisi.getKmid()).putExtra("kmpliroteo",clientKinisi.getKmplirwteo()).putExtra("kmposo",clientKinisi.getKmposo()).putExtra("kmekptosi2",clientKinisi.getKmekptosi2()).putExtra("pelatisname",current_client.getEEPWNYMIA())
                    .putExtra("parastatikotitle",clientKinisi.getPerigrafi()).putExtra("kmlog",clientKinisi.getKmlog()).putExtra("kmno",clientKinisi.getKmno()).putExtra("imerominia",new SimpleDateFormat("dd/MM/yyyy").format(clientKinisi.getKmimerominia()))
                    .putExtra("syntoma",clientKinisi.getSyntoma()).putExtra("eidos_kartelas","kinisi");

            startActivity(i);
        }
        }
    }
private class  ClientLongClickListener implements TableDataLongClickListener<ClientKinisi> {
    @Override
        public boolean onDataLongClicked(final int rowIndex, final ClientKinisi clientKinisi) {
        // Returning false leaves the long press unhandled by this listener.
        return false;
    }
}
}
