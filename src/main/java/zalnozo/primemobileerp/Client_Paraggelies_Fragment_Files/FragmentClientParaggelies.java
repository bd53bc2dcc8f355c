/*
 * Shows one client's orders and offers from the SQL database in a sortable, horizontally scrolling
 * table, filtered by a date range and a status checkbox. onViewCreated reads the client from the
 * host ClientInfo activity, fills the date fields with the first and last day of the current year,
 * and builds the table around the shared kiniseis list. The viewparagelies task runs the query in
 * the background and refills that same list, and the adapter reads from it. A load starts when the
 * fragment is both started and visible, and again whenever the checkbox, the search icon or either
 * date picker changes the filter. Tapping a row opens the order form and passes it that row's
 * fields as extras.
 */
package zalnozo.primemobileerp.Client_Paraggelies_Fragment_Files;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import zalnozo.primemobileerp.Paraggelies.Paralavi_Paraggelies_Prosofores_Form;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.WaitDialog;

public class FragmentClientParaggelies extends Fragment {

    private View view;
    private SharedPreferences sharedPreferences;
    private ClientParaggeliesTableDataAdapter clientParaggeliesTableDataAdapter;
    int EEAA = 0;
    /**
     * This same list instance is handed to the adapter, so clearing or refilling it here changes
     * what the table shows.
     */
    private ArrayList<ClientKinisi> kiniseis = new ArrayList<>();
    /**
     * Stays null until onViewCreated. Both lifecycle triggers check it so that no query runs
     * without a client.
     */
    private  Client current_client = null;

    private NumberFormat formatter = new DecimalFormat("#0.00");
    private CheckBox statuscheckbox;
    private HorizontalScrollView scrollayout;
    private Calendar dummyCaldenar;
    private Date dateapo;
    private Date dateews;
    private TextView txtanazitisi;
    private EditText txtimeromapo;
    private TextView ypoloipotxt;
    private EditText txtimerews;
    private ImageView icdatesearch;
    private PrimeParaggeliesTable tableview;
    /**
     * Header titles for the seven columns. Their order must match the column switch in
     * ClientParaggeliesTableDataAdapter.
     */
    private String[] columns = {"Ημερ.","Περιγραφή","No.","Σύνολο","Σειρά","Status","Σχόλια"};
    /**
     * The two flags are combined so a load starts only when the fragment is both started and
     * visible to the user, whichever event arrives second.
     */
    private Boolean isStarted = false;
    private Boolean isVisible = false;
    /**
     * Set by every finished load and checked only by setUserVisibleHint, so showing the tab again
     * does not re-query. onStart ignores it and reloads on each start.
     */
    private Boolean alreadyRun = false;
    /**
     * When false, the query keeps only status codes 2 and 3. When true, it keeps every status.
     */
    private boolean status_checked = false;
    private WaitDialog dialog;
    private int OldItemPos = 0;
    private boolean GoingUp = false;


    public static FragmentClientParaggelies newInstance() {
        return new FragmentClientParaggelies();
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // current_client is set in onViewCreated, which runs before onStart, so a tab already
        // visible loads on its first start.
        if (isVisible && isStarted && current_client != null) {
            new viewparagelies().execute();
        }
    }

    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;

        // A visibility hint that arrives before onStart finds isStarted still false, so onStart
        // performs that first load instead.
        if (isStarted && isVisible && !alreadyRun && current_client != null) {
            new viewparagelies().execute();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_client_paraggelies, container, false);
        return view;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = new WaitDialog(getActivity());
        scrollayout = view.findViewById(R.id.ScrollLayout);
        sharedPreferences = getActivity().getSharedPreferences("PRMSHAREDPREFS", Activity.MODE_PRIVATE);

        // The cast requires the host activity to be a ClientInfo, and the client is read once per
        // view creation.
        current_client = ((ClientInfo)getActivity()).getClient();

        statuscheckbox = (CheckBox)view.findViewById(R.id.statuscheckbox);
        statuscheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundbutton, boolean b) {
                // Both branches store the new state and reload, so every toggle re-runs the query
                // with or without the status filter.
                if(compoundbutton.isChecked()) {
                    status_checked = true;
                    new viewparagelies().execute();
                }

                if(!compoundbutton.isChecked()) {
                    status_checked = false;
                    new viewparagelies().execute();
                }
            }
        });

        ypoloipotxt = view.findViewById(R.id.ypoloipotxt);
        this.txtimeromapo = view.findViewById (R.id.txtimeromapo);
        this.icdatesearch= (ImageView)view.findViewById(R.id.icdatesearch);
        this.txtanazitisi = (TextView)view.findViewById(R.id.txtanazitisi);

        this.dummyCaldenar= Calendar.getInstance();
        // Moves the calendar to day 1 of the current year, which becomes the default start date.
        this.dummyCaldenar.set (Calendar.DAY_OF_YEAR,1);
        this.dateapo= this.dummyCaldenar.getTime();
        // The dd/MM/yyyy text in the date fields is passed unchanged to SQL Server's convert with
        // style 103, which reads day/month/year.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        this.icdatesearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new viewparagelies().execute();
            }
        });

        txtimeromapo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(1);
            }
        });

        txtimerews = (EditText) view.findViewById(R.id.txtimeromews);

        txtimeromapo.setText(new String(format.format(this.dateapo)));
        // Reuses the same calendar, now on 1 January, so setting month 11 and day 31 gives 31
        // December of that year as the default end date.
        this.dummyCaldenar.set (Calendar.MONTH, 11);
        this.dummyCaldenar.set (Calendar.DAY_OF_MONTH,31);
        this.dateews= this.dummyCaldenar.getTime();
        txtimerews.setText(new String(format.format(this.dateews)));

        txtimerews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(2);
            }
        });

        // The adapter and table must exist before any load runs, because the task's onPreExecute
        // notifies the adapter.
        setUpTable();

    }

    private void showDatePicker(int id) {

        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Locale locale = new Locale("el");
        // Locale.setDefault changes the default locale for the whole process, not only this
        // picker.
        Locale.setDefault(locale);
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // The picker always opens on today's date, not on the date already in the field.
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */

        switch (id) {

            case 1:
                date.setCallBack(ondateapo);
                break;
            case 2:
                date.setCallBack(ondateews);
                break;
        }
        date.show(getFragmentManager(), "Date Picker");
    }

    // Create an anonymous implementation of OnDateSetListener
            DatePickerDialog.OnDateSetListener ondateapo = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // monthOfYear is zero-based, hence the +1. The parts are not zero-padded, so month
            // index 2 and day 5 give "5/3/" followed by the year.
            txtimeromapo.setText(dayOfMonth + "/"
                    + (monthOfYear + 1) + "/" + year);
            new viewparagelies().execute();
        }

    };

    DatePickerDialog.OnDateSetListener ondateews = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Same text layout as the start date. The new end date takes effect through the reload
            // that follows.
            txtimerews.setText(dayOfMonth + "/"
                    + (monthOfYear + 1) + "/" + year);
            new viewparagelies().execute();
        }
    };

    public void setUpTable() {

        scrollayout.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        scrollayout.setHorizontalScrollBarEnabled(true);
        scrollayout.setVerticalScrollBarEnabled(true);
        // The table is built in code and placed inside the horizontal scroll view, so columns
        // wider than the screen can scroll sideways.
        tableview = new PrimeParaggeliesTable(getContext());
        tableview.setEmptyDataIndicatorView(view.findViewById(R.id.nocontexttext));
        tableview.setNestedScrollingEnabled(true);
        tableview.setHeaderBackgroundColor(getResources().getColor(R.color.colorAccent));
        scrollayout.addView(tableview);
        tableview.setSaveEnabled(true);
        // Wraps kiniseis itself, so the task's clear and addAll calls on that list are what the
        // adapter displays.
        clientParaggeliesTableDataAdapter = new ClientParaggeliesTableDataAdapter(getActivity(), kiniseis, tableview);
        final SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(getActivity(),columns);
        simpleTableHeaderAdapter.setTextColor(getResources().getColor(R.color.table_header_text));
        // Same preference key and default as the cell text size in the adapter, so headers and
        // rows stay the same size.
        simpleTableHeaderAdapter.setTextSize(sharedPreferences.getInt("editfont",18));
        tableview.setHeaderAdapter(simpleTableHeaderAdapter);

        tableview.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(getResources().getColor(R.color.transparent), getResources().getColor(R.color.cardview_shadow_start_color)));
        tableview.addDataClickListener(new ClientClickListener());
        tableview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                // Any scroll of the table hides the host activity's bar layout, and nothing in
                // this code shows it again.
                View barlayout = ((ClientInfo)getContext()).findViewById(R.id.barlayout);
                barlayout.setVisibility(View.GONE);
            }
        });

        tableview.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                // Returning false declines the drag, so the table receives no further drag events.
                return false;
            }
        });
    }

    public class PrimeParaggeliesTable extends SortableTableView {

        public PrimeParaggeliesTable(Context context) {
            this(context, null);
        }

        public PrimeParaggeliesTable(Context context, AttributeSet attributes) {
            this(context, attributes, android.R.attr.listViewStyle);
        }

        public PrimeParaggeliesTable (Context context, AttributeSet attributes, int styleMode) {

            super (context, attributes, styleMode);

            // Scale for column widths: 1.8 on large screens in landscape, 1.2 on large screens in
            // portrait and on smaller screens in landscape, and 1 on smaller screens in portrait.
            double scale = 1.2;
            if (GlobalFunctions.is9inchandMore(getContext())) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    scale = 1.8;
                }
            }

            else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    scale = 1.2;
                }
                else {
                    scale = 1;
                }
            }

            this.setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());
            // Seven columns with a default of 170 dp times the scale. Columns 5 and 6 keep that
            // default because only columns 0 to 4 are overridden.
            final TableColumnDpWidthModel columnsWidth = new TableColumnDpWidthModel (getContext(), 7,(int)(170 * scale ));
            // Widths are truncated to int, so at scale 1.8 column 0 gets 113 × 1.8 = 203.4, which
            // becomes 203 dp.
            columnsWidth.setColumnWidth(0, (int)(113 * scale ));
            columnsWidth.setColumnWidth(1, (int)(160 * scale ));
            columnsWidth.setColumnWidth(2, (int)(90  * scale ));
            columnsWidth.setColumnWidth(3, (int)(150 * scale ));
            columnsWidth.setColumnWidth(4, (int)(90  * scale ));
            this.setColumnModel(columnsWidth);
            // Only column 0 gets a comparator, so the date column is the only one that can be
            // sorted from its header.
            this.setColumnComparator(0, KiniseisComparators.getTelimeromnia());
        }
    }

    public class viewparagelies extends AsyncTask<String, Void, String> {
        private String result;
        private Connection conn;
        private String query="";
        StringBuilder stquery;
        /**
         * Each task has its own rows list, and the shared list changes only on the UI thread in
         * onPostExecute.
         */
        private final ArrayList<ClientKinisi> rows = new ArrayList<>();

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
            // The list is emptied on the UI thread before the query runs.
            kiniseis.clear();
            clientParaggeliesTableDataAdapter.notifyDataSetChanged();
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                // The four placeholders are the client code, the client type, and the start and
                // end date text, which SQL Server parses with style 103.
                stquery = new StringBuilder("SELECT kinhseis.perigrafi ,trpliromis.perigrafi as tropospliromis, KINPARMAST.KINEDITEDDATE, KINPARMAST.KINIMEROMINIA,KINHSEIS.PERIGRAFI,KINPARMAST.KINStatus,KINPARMAST.KINNO, KINPARMAST.KINLOG, KINPARMAST.KINPLIROTEO,KINPARMAST.KINKINISI,KINPARMAST.KINTIPOS, KINPARMAST.KINSXOLIA1,KINPARMAST.KINSXOLIA2,KINPARMAST.KINID,KINPARMAST.KINPOLID,KINPARMAST.KINPOSO,KINPARMAST.KINEKPTOSI2, KINHSEIS.SYNTOMA ,KINPARMAST.KINEDITEDBYUSER FROM KINHSEIS INNER JOIN KINPARMAST ON KINHSEIS.KODIKOS = KINPARMAST.KINKINISI inner join TRPLIROMIS on kinparmast.kintrpliromis = trpliromis.id INNER JOIN EPAFES ON KINPARMAST.KINTIPOS = EPAFES.ETYPOS AND KINPARMAST.KINPELATIS = EPAFES.EKWDIKOS where EKWDIKOS =  ?  and ETYPOS = ? AND KINPARMAST.KINIMEROMINIA between convert(smalldatetime,?,103) and convert(smalldatetime,?,103)");

                if (!status_checked) {
                    // The status filter is appended before ORDER BY, so rows come back sorted by
                    // date and then by id either way.
                    stquery.append (" and KINStatus IN (2,3)");
                }   stquery.append (" ORDER BY KINPARMAST.KINIMEROMINIA,KINPARMAST.KINID");
                query = stquery.toString();

                conn = ConnectionsClass.startConnection();

                PreparedStatement stmt = conn.prepareStatement(query);
                stmt.setString(1, String.valueOf(current_client.getEKWDIKOS()));
                stmt.setString(2, String.valueOf(current_client.getETYPOS()));
                // Reads the current text of both date fields at the moment the query runs.
                stmt.setString(3, txtimeromapo.getText().toString());
                stmt.setString(4, txtimerews.getText().toString());
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    // Maps one result row to a ClientKinisi. KINLOG fills two arguments, and two
                    // arguments are the constants "0" and 0.
                    rows.add(new ClientKinisi(rs.getString("PERIGRAFI"),
                            rs.getString("KINLOG"),
                            rs.getString("KINLOG"),
                            "0",
                            rs.getString("KINSXOLIA1"),
                            rs.getString("KINSXOLIA2"),
                            rs.getFloat("KINPLIROTEO"),
                            rs.getInt("KINNO"),
                            rs.getInt("KINKINISI"),
                            rs.getInt("KINTIPOS"),
                            rs.getInt("KINID"),
                            0, rs.getTimestamp("KINIMEROMINIA"),
                            rs.getInt("KINPOLID"),
                            rs.getFloat("KINPOSO"),
                            rs.getFloat("KINEKPTOSI2"),
                            rs.getString("syntoma"),
                            rs.getInt("KINStatus"),
                            rs.getString("kineditedbyuser"),
                            rs.getTimestamp("KINEDITEDDATE"),
                            rs.getString("tropospliromis")));
                }

                rs.close();
                conn.close();
            } catch (Exception e) {
                // Any failure, such as a connection, SQL or parsing error, leaves result as the
                // exception text instead of null.
                result = e.toString();
                return result;
            }
            finally {
                // The return in finally decides the result: null when every row is loaded,
                // otherwise the exception text, which onPostExecute shows.
                return result;
            }
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // A screen left before the load ended shows nothing.
            if (!isAdded())
                return;
            // Set on failure as well, so a failed load also stops setUserVisibleHint from
            // retrying.
            alreadyRun = true;
            if (aVoid == null) {
                // Clearing again before addAll means that when two loads overlap, the last one to
                // finish decides the contents and no rows are duplicated.
                kiniseis.clear();
                kiniseis.addAll(rows);
            } else {
                Toast.makeText(getActivity(), aVoid, Toast.LENGTH_LONG).show();
            }
            // The same adapter is attached again after each load, and that refreshes the table
            // with the list's current contents.
            tableview.setDataAdapter(clientParaggeliesTableDataAdapter);
            // The balance comes from the client object read in onViewCreated, not from this query,
            // and shows with two decimals and a euro sign.
            ypoloipotxt.setText("Τρέχον Υπόλοιπο : " + formatter.format(current_client.getEYPOLOIPO()) + "€");
            ypoloipotxt.setTextColor(getResources().getColor(R.color.DarkBlue2));
        }
    }

        private class ClientClickListener implements TableDataClickListener<ClientKinisi> {

            @Override
            public void onDataClicked(final int rowIndex, final ClientKinisi kinisi) {
                // Passes the tapped row's id, number, dates, series, comment, payment method,
                // status and amount, plus the client's EEAA value, to the order form. The extra
                // names and value types must match what that form reads.
                startActivity(new Intent(getActivity(), Paralavi_Paraggelies_Prosofores_Form.class)
                                                        .putExtra("KINID", String.valueOf(kinisi.getKmid()))
                                                        .putExtra("KINSTATUS", kinisi.getKinstatus())
                                                        .putExtra("Kinno", String.valueOf(kinisi.getKmno()))
                                                        .putExtra("date",String.valueOf(kinisi.getKmimerominia()))
                                                        .putExtra("editeddate",String.valueOf(kinisi.getKmediteddate()))
                                                        .putExtra("tropospliromis",kinisi.getTropospliromis())
                                                         .putExtra("edittedbyuser",kinisi.getKmediteduser())
                                                        .putExtra("seira", String.valueOf(kinisi.getKmlog()))
                                                        .putExtra("sxolia",kinisi.getKmplsxolia())
                                                        .putExtra("EEAA", current_client.getEEAA())
                                                        .putExtra("kinpliroteo", kinisi.getKmplirwteo()));
            }
        }
}
