/*
 * Shows, for the client of the hosting activity, a six-column sortable table of ordered items that
 * still have a remaining quantity above zero, loaded from the database by a background task.
 * onViewCreated reads the client and builds the table and its data adapter, and the load starts
 * when the fragment is both started and visible, from onStart or setUserVisibleHint, whichever
 * happens second. The task collects rows in its own list, and onPostExecute copies them into the
 * list the adapter was built on, attaches the adapter and marks the load as done. Two date picker
 * callbacks write a chosen date as day/month/year into text fields.
 */
package zalnozo.primemobileerp.Client_ParaggeliaAnalutika_Fragment_Files;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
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

import androidx.fragment.app.Fragment;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnDpWidthModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import zalnozo.primemobileerp.Client;
import zalnozo.primemobileerp.ClientInfo;
import zalnozo.primemobileerp.ConnectionsClass;
import zalnozo.primemobileerp.DatePickerFragment;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.KiniseisComparators;
import zalnozo.primemobileerp.ParaggeliaAnalutika;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.WaitDialog;

public class FragmentParaggeliaAnalutika extends Fragment {
    /**
     * Filled in onViewCreated from the activity intent's "EEAA" extra, 0 when the extra is absent.
     */
    int EEAA = 0;
    private HorizontalScrollView scrollayout;
    private View view;
    private SharedPreferences sharedPreferences;
    private String ConnectionString;
    private Calendar dummyCaldenar;
    private PrimeKinisiTable tableview;
    Client current_client;
    private int pelatisID;
    /**
     * isStarted and isVisible together decide when a load may start; alreadyRun becomes true only
     * after a load has finished and reached onPostExecute.
     */
    private Boolean isStarted = false, isVisible = false, alreadyRun = false;
    private WaitDialog dialog;
    private EditText   txtimeromapo,txtimerews;
    private ImageView icdatesearch;
    /**
     * Header order must match the column indexes handled by the data adapter and the widths set in
     * PrimeKinisiTable (0 code, 1 description, 2 to 5 quantities).
     */
    private String[] columns = {"Κωδ.Είδους", "Περιγραφή", "Παραγγ.", "Εκτελ.", "Ακυρ.", "Υπόλοιπα"};
    private FragmentParaggeliaAnalutikaDataAdapter fragmentParaggeliaAnalutikaDataAdapter;
    /**
     * The data adapter is built on this very list, so it is refilled in place and never replaced
     * by a new list.
     */
    private List<ParaggeliaAnalutika> paraggelies_analutika = new ArrayList<>();
    private int OldItemPos = 0;
    private boolean GoingUp = false;
    public FragmentParaggeliaAnalutika() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment FragmentParaggeliaAnalutika.
     */
    public static FragmentParaggeliaAnalutika newInstance() {
        FragmentParaggeliaAnalutika fragment = new FragmentParaggeliaAnalutika();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_paraggelia_analutika, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EEAA = getActivity().getIntent().getIntExtra("EEAA",0);
        dialog = new WaitDialog(getActivity());
        sharedPreferences = getActivity().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        // The hosting activity must implement ClientInfo, otherwise this cast throws
        // ClassCastException.
        current_client = ((ClientInfo) getActivity()).getClient();
        scrollayout = (HorizontalScrollView) view.findViewById(R.id.ScrollLayout);
        txtimeromapo = view.findViewById(R.id.txtimeromapo);
        dummyCaldenar = Calendar.getInstance();
        // Holds the first day of the current year.
        dummyCaldenar.set(Calendar.DAY_OF_YEAR, 1);
        // Without a client no table is built, and the load conditions in onStart and
        // setUserVisibleHint also fail, so nothing is queried.
        if (current_client != null) {
            pelatisID = current_client.getEKWDIKOS();
            setUpTable();
        }
    }

    /**
     * indx 1 wires the "from" callback and 2 the "to" callback; any other value shows the dialog
     * with no callback set.
     */
    private void showDatePicker(int indx) {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Locale.setDefault(new Locale("el"));
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based and is passed on unchanged, which is why the callbacks add
        // 1 when writing the text.
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        switch (indx) {
            case 1:
                date.setCallBack(ondateapo);
                break;
            case 2:
                date.setCallBack(ondateews);
        }
        date.show(getFragmentManager(), "Date Picker");

    }
    /**
     * Writes the date unpadded as day/month/year; for example day 5 with month index 2 gives text
     * starting "5/3/".
     */
    DatePickerDialog.OnDateSetListener ondateapo = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            txtimeromapo.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
        }
    };
    DatePickerDialog.OnDateSetListener ondateews = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            txtimerews.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // isStarted was just set, so this reduces to visible plus client; alreadyRun is not
        // checked here, so each restart while visible reloads the table.
        if (isVisible && isStarted && current_client != null) {
            new get_paraggelies_analutika().execute(String.valueOf(pelatisID));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;

        // alreadyRun stops reloads when the page becomes visible again, but it is set only in
        // onPostExecute, so a hint arriving while a load is still running can start a second one.
        if(isStarted && isVisible && !alreadyRun && current_client != null) {
            new get_paraggelies_analutika().execute(String.valueOf(pelatisID));
        }
    }



    /**
     * Relies on view and sharedPreferences already being assigned, so it runs from onViewCreated
     * after both. The table is placed inside the horizontal scroll view so its wide columns can
     * scroll sideways, and the header text size comes from the same "editfont" preference the
     * adapter uses for cells.
     */
    public void setUpTable() {
        scrollayout.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        scrollayout.setHorizontalScrollBarEnabled(true);
        scrollayout.setVerticalScrollBarEnabled(true);
        tableview = new PrimeKinisiTable(getContext());
        tableview.setNestedScrollingEnabled(true);
        tableview.setEmptyDataIndicatorView(view.findViewById(R.id.nocontexttext));
        tableview.setHeaderBackgroundColor(getResources().getColor(R.color.colorAccent));
        scrollayout.addView(tableview);
        tableview.setSaveEnabled(true);
        SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(getActivity(), columns);
        simpleTableHeaderAdapter.setTextColor(getResources().getColor(R.color.table_header_text));
        simpleTableHeaderAdapter.setTextSize(sharedPreferences.getInt("editfont", 18));
        tableview.setHeaderAdapter(simpleTableHeaderAdapter);
        tableview.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(getResources().getColor(R.color.transparent), getResources().getColor(R.color.cardview_shadow_start_color)));

        // Returning false declines every drag event on the table.
        tableview.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                return false;
            }
        });
        // Built but not attached here; onPostExecute attaches it once the rows are in the list.
        fragmentParaggeliaAnalutikaDataAdapter = new FragmentParaggeliaAnalutikaDataAdapter(getActivity(), paraggelies_analutika, tableview);
    }


    /**
     * Column widths in dp scale by screen class and orientation. Large screens use 1.5, or 2.0 in
     * landscape; others use 1, or 1.2 in landscape. For example, a large screen in landscape gives
     * 360, 320, 260, 240, 240 and 240 dp.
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

            double width_percent;
            if (GlobalFunctions.is9inchandMore(getContext())){
                width_percent = 1.5;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width_percent = 2.0;
                }
            } else {
                width_percent = 1;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width_percent = 1.2;
                }
            }

            setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());
            // The third argument is the default width, which only column 0 keeps because columns 1
            // to 5 are overridden below.
            TableColumnDpWidthModel tableColumnDpWidthModel = new TableColumnDpWidthModel(context, 6, (int)(180 * width_percent));
            tableColumnDpWidthModel.setColumnWidth(1, (int)(160 * width_percent));
            tableColumnDpWidthModel.setColumnWidth(2, (int)(130 * width_percent));
            tableColumnDpWidthModel.setColumnWidth(3, (int)(120 * width_percent));
            tableColumnDpWidthModel.setColumnWidth(4, (int)(120 * width_percent));
            tableColumnDpWidthModel.setColumnWidth(5, (int)(120 * width_percent));
            setColumnModel(tableColumnDpWidthModel);
            // Only column 0 gets a comparator, so only the item code column sorts.
            setColumnComparator(0, KiniseisComparators.getKwdikosComparator());
        }
    }


    /**
     * An inner, non-static class, so each task holds a reference to this fragment and writes to
     * its fields when it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public class get_paraggelies_analutika extends AsyncTask<String, Void, String> {
        private String query = "";
        private Connection conn;
        private String result;
        private StringBuilder stquery;
        /**
         * Filled on the background thread and read only in onPostExecute on the main thread, so
         * the shared list is touched only on the main thread.
         */
        private final List<ParaggeliaAnalutika> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... ids) {
            try {
                stquery = new StringBuilder();
                // Per item code and description, sums the ordered, executed and cancelled
                // quantities, with remaining = ordered - (executed + cancelled).
                stquery.append("SELECT KINEIDOS AS 'ΚΩΔ.ΕΙΔΟΥΣ', KINONOMASIA AS 'ΠΕΡΙΓΡΑΦΗ', SUM(KINPOSOT) AS 'ΠΑΡΑΓΓΕΛΙΑ', SUM(KINEKTEL) AS 'ΕΚΤΕΛΕΣΜΕΝΑ', SUM(KINAKIR) AS 'ΑΚΥΡΩΜΕΝΑ', SUM(KINPOSOT - (KINEKTEL+KINAKIR)) AS 'ΥΠΟΛΟΙΠΑ'\n");
                // Filters on KINTIPOS 1, the listed status values and the client id passed as
                // ids[0]. HAVING keeps only items with a positive remaining sum: ordered 10,
                // executed 6 and cancelled 1 gives 3 and is kept, while 10, 7 and 3 gives 0 and is
                // dropped.
                stquery.append("FROM   dbo.KINPAR WHERE KINTIPOS = 1 AND KINSTATUS IN (2,3,4,7) AND KINPELATIS = '"+ ids[0] + "'  GROUP BY KINEIDOS, KINONOMASIA having sum(KINPOSOT - (KINEKTEL+KINAKIR)) > 0");
                query = stquery.toString();

                conn = ConnectionsClass.startConnection();
                Statement stmt = conn.createStatement();
                ResultSet rString = stmt.executeQuery(query);

                while (rString.next()) {
                    // Columns are read by the Greek aliases from the SELECT, so renaming an alias
                    // must be matched here. The constructor takes code, ordered, executed,
                    // cancelled, remaining and description in that order.
                    rows.add(new ParaggeliaAnalutika(rString.getString("ΚΩΔ.ΕΙΔΟΥΣ"),rString.getDouble("ΠΑΡΑΓΓΕΛΙΑ"),rString.getDouble("ΕΚΤΕΛΕΣΜΕΝΑ"),rString.getDouble("ΑΚΥΡΩΜΕΝΑ"),rString.getDouble("ΥΠΟΛΟΙΠΑ"),rString.getString("ΠΕΡΙΓΡΑΦΗ")));
                }
                rString.close();

                conn.close();

            } catch (Exception ex) {
                // On failure the exception text is returned and on success result stays null;
                // onPostExecute ignores it and shows whatever rows were read before any failure.
                result = ex.toString();
                return result;
            } finally{
                // Closes the connection again so it is released even when the query throws.
                if (conn != null) {
                    try { conn.close(); } catch (Exception ignored) { }
                }
                return result;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            paraggelies_analutika.clear();
            paraggelies_analutika.addAll(rows);
            // Setting the adapter each time makes the table redraw from the refilled list.
            tableview.setDataAdapter(fragmentParaggeliaAnalutikaDataAdapter);
            alreadyRun = true;
        }
    }


}
