/*
 * Shows per-item sales totals in a sortable seven-column table for the client taken from the
 * hosting ClientInfo activity, over a from/to date range. onViewCreated sets the range to the
 * first day of the current year and today, then builds the table. The searchKiniseis task runs the
 * query in the background with the client code and both field texts. Its onPostExecute refills the
 * statistikiRecords list that the table adapter was built on, then attaches the adapter. A search
 * starts from the search icon, after either date is picked, or once automatically when the
 * fragment is both started and visible.
 */
package zalnozo.primemobileerp.Client_Statistiki_Fragment_Files;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.model.TableColumnDpWidthModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
import zalnozo.primemobileerp.Quickviewproducts;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.StatistikiComparators;
import zalnozo.primemobileerp.StatistikiRecord;
import zalnozo.primemobileerp.WaitDialog;

/**
 * The hosting activity must implement ClientInfo, because onViewCreated casts getActivity() to it.
 */
public class FragmentClientStatistika extends Fragment {
    private View view;
    private SharedPreferences sharedPreferences;
    private HorizontalScrollView scrollayout;
    private EditText txtimeromapo, txtimerews;
    private ImageView icdatesearch;
    private Calendar dummyCaldenar;
    private String ConnectionString;
    private PrimeKinisiTable tableview;
    private StatistikiRecordTableDataAdapter statistikiRecordTableDataAdapter;
    int EEAA = 0;
    private WaitDialog dialog;
    /**
     * This is the same list handed to the adapter in setUpTable. Each search refills it in place,
     * so the one adapter can simply be attached again.
     */
    private ArrayList<StatistikiRecord> statistikiRecords = new ArrayList<StatistikiRecord>();
    /**
     * Stays null until onViewCreated. Both automatic search paths check it, so neither can query
     * before the view and client exist.
     */
    private Client current_client = null;

    //Array για τις χαρακτηριστικές επικεφαλίδες των στηλών του Table.


    private String[] columns = new String[]{"Κωδικός", "Περιγραφή", "Ποσότητα", "Σ.Κόστος", "Σ.Τζίρος", "Σ.Κέρδος", "Τ.Μονάδος"};

    private int OldItemPos = 0;
    private boolean GoingUp = false;

    //Η υποκλάση αυτή χρησιμοποιείται για την αποτύπωση του Table.
    public class PrimeKinisiTable extends SortableTableView {
        public PrimeKinisiTable(Context context) {
            this(context, null);
        }

        public PrimeKinisiTable(Context context, AttributeSet attributes) {
            this(context, attributes, android.R.attr.listViewStyle);
        }

        /**
         * Sets column widths from a scale factor and attaches a comparator per column. The scale
         * is 1 on a phone in portrait, 1.2 on a phone in landscape, 1.5 on a large screen in
         * portrait and 2 on a large screen in landscape.
         */
        public PrimeKinisiTable(Context context, AttributeSet attributes, int styl) {
            super(context, attributes, styl);
            double scale = 1;
            if (GlobalFunctions.is9inchandMore(getContext())) {
                scale = 1.5;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    scale = 2;

                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    scale = 1.2;
                }
            }

            this.setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());

            // Every column starts at 150 dp times the scale, and only column 1 keeps that default.
            // At scale 1 the widths are 155 dp for column 0, 150 for column 1 and 130 for the
            // rest. At scale 2 they are 310, 300 and 260.
            TableColumnDpWidthModel columnModel = new TableColumnDpWidthModel(context, 7, (int) (scale * 150));
            columnModel.setColumnWidth(0, (int) (155 * scale));
            columnModel.setColumnWidth(2, (int) (scale * 130));
            columnModel.setColumnWidth(3, (int) (scale * 130));
            columnModel.setColumnWidth(4, (int) (scale * 130));
            columnModel.setColumnWidth(5, (int) (scale * 130));
            columnModel.setColumnWidth(6, (int) (scale * 130));
            this.setColumnModel(columnModel);

            // Only columns 0 to 5 get a comparator here; header taps sort rows with these
            // StatistikiComparators.
            this.setColumnComparator(0, StatistikiComparators.getKwdikos());
            this.setColumnComparator(1, StatistikiComparators.getPerigrafi());
            this.setColumnComparator(2, StatistikiComparators.getPosotita());
            this.setColumnComparator(3, StatistikiComparators.getSunolikoKostos());
            this.setColumnComparator(4, StatistikiComparators.getSunolikoTziros());
            this.setColumnComparator(5, StatistikiComparators.getSunolikoKerdos());


        }
    }

    // Άδεια δημόσια κατασκευάστρια
    public FragmentClientStatistika() {
    }

    //Δημιουργεί νέο instance του fragment
    public static FragmentClientStatistika newInstance() {
        return new FragmentClientStatistika();
    }

    /**
     * These flags gate the single automatic search. alreadyRun becomes true only in onPostExecute,
     * so a search still running can be started a second time by the other lifecycle path.
     */
    private Boolean isStarted = false, isVisible = false, alreadyRun = false;

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Whichever of onStart and setUserVisibleHint comes second finds both flags true and
        // starts the search.
        if (isVisible && isStarted && !alreadyRun && current_client != null) {
            new searchKiniseis().execute();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isStarted && isVisible && !alreadyRun && current_client != null) {
            new searchKiniseis().execute();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_client_statistika, container, false);
        return view;
    }

    //Αρχικοποίηση των στοιχείων της οθόνης, των ημερομηνιών και του πίνακα
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = new WaitDialog(getActivity());
        // Uses the same preferences file and "editfont" key as the data adapter, so header and
        // cells share one text size.
        sharedPreferences = getActivity().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        current_client = ((ClientInfo) getActivity()).getClient();

        scrollayout = view.findViewById(R.id.ScrollLayout);

        txtimeromapo = (EditText) view.findViewById(R.id.txtimeromapo);
        icdatesearch = (ImageView) view.findViewById(R.id.icdatesearch);
        dummyCaldenar= Calendar.getInstance();
        // Day-of-year 1 moves the calendar to the first day of the current year. The time of day
        // stays, but the dd/MM/yyyy format drops it.
        dummyCaldenar.set(Calendar.DAY_OF_YEAR, 1);
        Date dummydate= dummyCaldenar.getTime();
        // dd/MM/yyyy is the day-first layout that SQL Server's convert style 103 in the query
        // expects.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        icdatesearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon reruns the search with whatever the two fields hold, regardless of
                // alreadyRun.
                new searchKiniseis().execute();

            }
        });

        txtimeromapo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(1);
            }
        });

        txtimerews = (EditText) view.findViewById(R.id.txtimeromews);


        txtimeromapo.setText(new String(dateFormatter.format(dummydate)));
        txtimerews.setText(new String(dateFormatter.format(new Date())));

        txtimerews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(2);
            }
        });


        setUpTable();
    }

    //Διαλεγμένο DatePickerDialog
    DatePickerDialog.OnDateSetListener ondateapo = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int day) {

            // The picker's month is zero-based, hence the +1. Parts are not zero-padded: day 5
            // with month index 2 becomes "5/3/" followed by the year.
            txtimeromapo.setText(day + "/" + (+month + 1) + "/" + year);
            // Each picked date starts a new search at once, so changing both ends runs two
            // searches.
            new searchKiniseis().execute();

        }
    };

    //Διαλεγμένο DatePickerDialog
    DatePickerDialog.OnDateSetListener ondateews = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int day) {

            txtimerews.setText(day + "/" + (+month + 1) + "/" + year);
            new searchKiniseis().execute();

        }
    };


    //Ο παρακάτω κώδικας υπεύθυνός για την εμφάνιση του DatePicker Dialog
    @SuppressWarnings("ResourceType")
    private void showDatePicker(int type) {
        DatePickerFragment date = new DatePickerFragment();
        // Sets the process-wide default locale to Greek, which also changes any later
        // default-locale formatting in the app.
        Locale.setDefault(new Locale("el"));
        /*
         * Set Default Date in DatePickerDialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // The dialog always opens on today's date, not on the date the field currently shows.
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        // Type 1 wires the from field and type 2 the to field. Any other value shows a picker with
        // no callback set.
        if (type == 1) {
            date.setCallBack(ondateapo);
        } else {
            if (type == 2) {
                date.setCallBack(ondateews);
            }
        }
        date.show(getFragmentManager(), "Date Picker");

    }

    /**
     * Η παρακάτω μέθοδος τρέχει κατά την αρχική δημιουργία του fragment. Ουσιαστικά θέτει τις απαραίτητες παραμέτρους στον πίνακα.
     * Που θα συναντήσουμε τον πίνακα, πώς η ορατότητα και οι αναγνωριστικές του ιδιότητες (saveEnabled κικ),
     * ποιοί θα είναι οι τίτλοι του, (και με τι χρώμα, τζετζε) και το block του onClickListener
     */
    public void setUpTable() {

        scrollayout.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        scrollayout.setHorizontalScrollBarEnabled(true);
        scrollayout.setVerticalScrollBarEnabled(true);

        tableview = new PrimeKinisiTable(getContext());
        // The library shows this view while the table has no rows.
        tableview.setEmptyDataIndicatorView(view.findViewById(R.id.nocontexttext));
        tableview.setNestedScrollingEnabled(true);
        tableview.setHeaderBackgroundColor(getResources().getColor(R.color.colorAccent));
        scrollayout.addView(tableview);
        tableview.setSaveEnabled(true);
        SimpleTableHeaderAdapter simpleHeaderAdapter = new SimpleTableHeaderAdapter(getActivity(), columns);
        simpleHeaderAdapter.setTextColor(getResources().getColor(R.color.table_header_text));
        // Header text size comes from the shared preference, defaulting to 18.
        simpleHeaderAdapter.setTextSize(sharedPreferences.getInt("editfont",18));
        tableview.setHeaderAdapter(simpleHeaderAdapter);

        tableview.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(getResources().getColor(R.color.transparent), getResources().getColor(R.color.cardview_shadow_start_color)));
        tableview.addDataClickListener(new ClientClickListener());
        // The adapter is built over statistikiRecords but only attached in onPostExecute, so the
        // table has no data adapter until the first search finishes.
        statistikiRecordTableDataAdapter = new StatistikiRecordTableDataAdapter(getActivity(), statistikiRecords, tableview);

    }


    private class ClientClickListener implements TableDataClickListener<Object> {
        @Override
        public void onDataClicked(int rowIndex, Object clickedData) {
            // Only ClientKinisi row objects are handled; any other clicked object returns here.
            if (!(clickedData instanceof ClientKinisi)) {
                return;
            }
            ClientKinisi clickedKinisi = (ClientKinisi) clickedData;
            // Any movement whose getKmkinisi is neither 13 nor 15 opens Quickviewproducts. The
            // extras carry its id, amounts, discount, series, number, dd/MM/yyyy date, short code,
            // title, the client name and the fixed card type "kinisi".
            if (clickedKinisi.getKmkinisi() != 13 && clickedKinisi.getKmkinisi()!=15) {
                //Το Intent είναι αυτό που μας επιτρέπει μέσα από ένα activity να μεταφέρουμε δεδομένα στο επόμενο activity τα οποία έχουμε χειριστεί στο προηγούμενο.
                //Ενώ στη συνέχεια αμέσως εκτελούμε το επόμενο activity
                startActivity(new Intent(getActivity(), Quickviewproducts.class)
                        .putExtra("KinisiID", clickedKinisi.getKmid())
                        .putExtra("kmpliroteo", clickedKinisi.getKmplirwteo())
                        .putExtra("kmposo", clickedKinisi.getKmposo())
                        .putExtra("kmekptosi2", clickedKinisi.getKmekptosi2())
                        .putExtra("pelatisname", current_client.getEEPWNYMIA())
                        .putExtra("parastatikotitle", clickedKinisi.getPerigrafi())
                        .putExtra("kmlog", clickedKinisi.getKmlog())
                        .putExtra("kmno", clickedKinisi.getKmno())
                        .putExtra("imerominia", String.valueOf(new SimpleDateFormat("dd/MM/yyyy").format(clickedKinisi.getKmimerominia())))
                        .putExtra("syntoma", clickedKinisi.getSyntoma())
                        .putExtra("eidos_kartelas", "kinisi"));
            }




        }
    }


    //Φορτώνει τα στατιστικά ειδών του πελάτη για το επιλεγμένο διάστημα ημερομηνιών
    public class searchKiniseis extends AsyncTask<String, Void, String> {
        /**
         * result stays null on success and holds the exception text on failure.
         */
        private String result, query="";
        private Connection conn;
        private PreparedStatement statement;
        /**
         * Each execute creates a new task, so rows from different searches never mix in this list.
         */
        private final ArrayList<StatistikiRecord> loadedRecords = new ArrayList<StatistikiRecord>();
        StringBuilder stquery;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Groups KINTRANS lines by item code and description and joins KINMAST to drop
                // headers with KMTODELETE not 0. It keeps rows with KTTIPOS 1 for the given client
                // and a date between the two parameters parsed with style 103. Quantity and amount
                // are summed; unit cost and unit price are averaged.
                stquery = new StringBuilder("SELECT KINTRANS.KTEIDOS,APOEIDH.APPERIGRAFI," +
                        "sum(KINTRANS.KTPOSOTHT) as Posotita,AVG(KINTRANS.KTKMONAD) as Kostos," +
                        "SUM(KINTRANS.KTPOSO) as Poso,AVG(KINTRANS.KTTMONAD) as TMonad" +
                        " FROM APOEIDH" +
                        " INNER JOIN KINTRANS ON APOEIDH.APKODIKOS = KINTRANS.KTEIDOS" +
                        " INNER JOIN dbo.KINMAST ON dbo.KINTRANS.IDMAST = dbo.KINMAST.KMID where KINMAST.KMTODELETE=0 " +
                        " AND KINTRANS.ktpelaths = ? " +
                        "AND KINTRANS.KTTIPOS = 1" +
                        " and kintrans.kthmeromhnia between convert(smalldatetime, ?, 103) and convert(smalldatetime, ?,103)"+
                        " group by KINTRANS.KTEIDOS,APOEIDH.APPERIGRAFI");
                query = stquery.toString();

                conn = ConnectionsClass.startConnection();
                Log.w("Connection", "open");


                statement = conn.prepareStatement(query);
                // Parameters bind in the order of the placeholders: client code, from date, to
                // date. The dates are read straight from the two EditTexts.
                statement.setString(1, String.valueOf(current_client.getEKWDIKOS()));
                statement.setString(2, txtimeromapo.getText().toString());
                statement.setString(3, txtimerews.getText().toString());
                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next()) {

                    // Each grouped row becomes one StatistikiRecord. Column labels follow the
                    // SELECT aliases, matched case-insensitively as JDBC does.
                    loadedRecords.add(new StatistikiRecord(resultSet.getString("kteidos"),
                            resultSet.getString("apperigrafi"), resultSet.getInt("posotita"),resultSet.getFloat("kostos"), resultSet.getFloat("poso"), resultSet.getFloat("tmonad")));


                }
                resultSet.close();
                conn.close();


            } catch (Exception e) {
                // On failure, any rows read before the exception stay in loadedRecords and are
                // still shown by onPostExecute.
                result = e.toString();
            } finally {
                try {
                    // Statement and connection are closed even on failure; errors from closing are
                    // ignored.
                    if (statement != null) statement.close();
                } catch (Exception ignored) {
                }
                try {
                    if (conn != null) conn.close();
                } catch (Exception ignored) {
                }
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            // Set even after a failed query, so the automatic search will not repeat; the icon and
            // date pickers still start new searches.
            alreadyRun = true;
            // A new search replaces the rows rather than adding to them.
            statistikiRecords.clear();
            statistikiRecords.addAll(loadedRecords);

            // Attaching the adapter again makes the table pick up the refilled list.
            tableview.setDataAdapter(statistikiRecordTableDataAdapter);

        }
    }

}
