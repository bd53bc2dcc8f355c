/*
 * Shows the stock of one item in each warehouse, in a four-column table that scrolls sideways,
 * loaded from the database over JDBC. onViewCreated reads preferences and the item code from the
 * host ItemInfo activity, turns the code into an id, and builds the empty table. The load starts
 * only when the fragment is both started and visible, whichever of onStart and setUserVisibleHint
 * comes second, and only if alreadyRun is still false. The background task appends rows to the
 * shared items list, and onPostExecute attaches an adapter that renders one table row per record.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.model.TableColumnDpWidthModel;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class fragment_item_apothikes extends Fragment {
    /**
     * Opened from "PRMSHAREDPREFS" and read for the header font size. The adapter constructor
     * assigns it again from the same file.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Filled on the background thread. It is given to the adapter only in onPostExecute, after the
     * background work has finished.
     */
    private List<apothikiiteminfo> items=new ArrayList<>();
    private String ConnectionString;
    /**
     * Item id from ProductsClass, passed as a string to the query's single parameter.
     */
    private int apid;
    private tabledataadapter mydataadapter;
    private String kwdikos_eidous;
    private TableView tableview;
    private HorizontalScrollView scrollayout;
    /**
     * alreadyRun becomes true when a load starts, so a load still running is not started again.
     */
    private boolean isStarted=false,isVisible=false,alreadyRun=false;
    /**
     * Header labels. Their order must match the column indices 0 to 3 in getDefaultCellView, and
     * their count matches the 4 given to the column model.
     */
    private String[] columns={"Χώρος","Αποθήκη","Απόθεμα","Διαθέσιμα"};
    public fragment_item_apothikes() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; the fragment gets its item code from the host activity in onViewCreated.
     */
    public static fragment_item_apothikes newInstance()
    {
        fragment_item_apothikes fragment=new fragment_item_apothikes();
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_item_apothikes,container,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPreferences=getActivity().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        ConnectionString=new String(Base64.decode(sharedPreferences.getString("enConnectionString",""), Base64.DEFAULT));
         // The host activity must be an ItemInfo, or this cast throws. A null code here blocks the
         // load in onStart and setUserVisibleHint.
         kwdikos_eidous = ((ItemInfo) getActivity()).get_kwdikoseidous();
        // The code is trimmed before lookup; a null code is replaced by an empty string so the
        // lookup is still called.
        apid= ProductsClass.getProductID(kwdikos_eidous != null ? kwdikos_eidous.trim() : "");
        scrollayout =(HorizontalScrollView) view.findViewById(R.id.ScrollLayout);
        // Must run after scrollayout is found, because setUpTable adds the table into it.
        setUpTable();
    }
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Covers the case where the fragment was already marked visible before it started.
        if (isVisible && isStarted && !alreadyRun && kwdikos_eidous != null) {
             new getEidosApothikiInfo().execute(String.valueOf(apid));
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Covers the case where the fragment becomes visible after it has started, such as a page
        // being shown later. A call before onStart does nothing here, and onStart starts the load
        // instead.
        if (isStarted && isVisibleToUser && !alreadyRun && kwdikos_eidous != null) {
             new getEidosApothikiInfo().execute(String.valueOf(apid));
        }
    }
    public void setUpTable() {
       // Widens columns on large screens: at 9 inches or more, landscape gives 130 × 2.0 = 260 dp
       // per column and portrait 130 × 1.5 = 195 dp. Other devices keep 130 dp.
       double multiplier=1.0;
        if (GlobalFunctions.is9inchandMore(getContext())) {
            if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
            {
                multiplier = 2.0;
            }
            else
            {
                multiplier=1.5;
            }
        }
        scrollayout.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        scrollayout.setHorizontalScrollBarEnabled(true);
        scrollayout.setVerticalScrollBarEnabled(true);
        tableview=new TableView<>(getContext());
        tableview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tableview.setNestedScrollingEnabled(true);
        tableview.setHeaderBackgroundColor(getResources().getColor(R.color.colorAccent));
        tableview.setColumnModel(new TableColumnDpWidthModel(getContext(), 4, (int) (130 * multiplier)));
        // These params replace the MATCH_PARENT ones set above. With WRAP_CONTENT width the four
        // fixed-width columns can exceed the screen and scroll inside the HorizontalScrollView.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tableview.setLayoutParams(params);
        scrollayout.addView(tableview);
        tableview.setSaveEnabled(true);
        SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(getActivity(), columns);
        simpleTableHeaderAdapter.setTextColor(getResources().getColor(R.color.table_header_text));
        // Header text size comes from the "editfont" preference and defaults to 18 when it is
        // unset.
        simpleTableHeaderAdapter.setTextSize(sharedPreferences.getInt("editfont", 18));
        tableview.setHeaderAdapter(simpleTableHeaderAdapter);
        // Data rows alternate between a transparent background and a shaded one.
        tableview.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(getResources().getColor(R.color.transparent),getResources().getColor(R.color.cardview_shadow_start_color)));
    }

    /**
     * One result row. Only xwros, apothiki, apothema and diathesima feed the four table columns.
     */
    private class apothikiiteminfo {
        private String xwros,apothiki, dieuthinsi, perioxi, id;
        private double apodikiamas,apothema,diathesima;

        /**
         * The parameter order ends apothema, diathesima, apodikiamas, which differs from the field
         * declaration order. The call in doInBackground follows the parameter order.
         */
        public apothikiiteminfo(String xwros,String apothiki,String  dieuthinsi, String perioxi, String id, double apothema,double diathesima,double apodikiamas) {
            this.xwros=xwros;
            this.apothiki = apothiki;
            this.dieuthinsi = dieuthinsi;
            this.perioxi = perioxi;
            this.id = id;
            this.apothema=apothema;
            this.diathesima=diathesima;
            this.apodikiamas = apodikiamas;
        }

        public String getXwros() {
            return xwros;
        }

        public String getapothiki() {
            return apothiki;
        }

        public String getDieuthinsi() {
            return dieuthinsi;
        }

        public String getPerioxi() {
            return perioxi;
        }

        public String getId() {
            return id;
        }

        public double getApothema() {
            return apothema;
        }

        public double getDiathesima() {
            return diathesima;
        }

        public double getApodikiamas() {
            return apodikiamas;
        }
    }

    /**
     * Runs the stock query for the id passed as param[0]. result stays null on success and holds
     * the exception text on failure; onPostExecute reads it to decide whether to show the rows.
     */
    public class getEidosApothikiInfo extends AsyncTask<String, String, String> {
        private String result;
        private ResultSet set;
        private Connection conn;
        private PreparedStatement statement;
        private String query="";
        StringBuilder stquery;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the work starts, so a visibility change during the
            // load does not start a second task.
            alreadyRun=true;
        }
        @Override
        protected String doInBackground(String... param) {
            try {
                // The nested join first links xoroi to apothikes by space id, then links the stock
                // rows to apothikes by warehouse id, keeping only rows for the given item. The
                // Greek aliases are the names the row loop reads values by.
                stquery = new StringBuilder("SELECT dbo.xoroi.xorosperigrafi AS Χώρος, dbo.apothikes.APOPERIFRAFI AS " +
                        "Αποθήκη, " +
                        "dbo.apothikes.APODIEF AS Διεύθυνση, " +
                        "dbo.apothikes.APOPERIOXI AS Περιοχή, " +
                        "dbo.apostock.apsapouema AS Απόθεμα, " +
                        "dbo.apostock.apseidos AS id, " +
                        "dbo.apothikes.APODIAUESIMA AS Διαθέσιμα, " +
                        "dbo.apothikes.APODIKIAMAS AS ΑΠΟΔΙΚΑΜΑΣ FROM dbo.apostock " +
                        "INNER JOIN dbo.xoroi INNER JOIN dbo.apothikes ON dbo.xoroi.xorosid = dbo.apothikes.apoxoros " +
                        "ON dbo.apostock.apsapoid = dbo.apothikes.APOID where apseidos = ? ");
                query=stquery.toString();
                // A failure anywhere from connecting to reading rows is caught below and ends the
                // load with no table data.
                conn= ConnectionsClass.startConnection();
                statement = conn.prepareStatement(query);
                statement.setString(1, param[0]);
                set=statement.executeQuery();
                // Adds one record per row; a query with no rows leaves the list empty and the
                // table shows only headers.
                while(set.next())
                {
                    // Under JDBC, getDouble returns 0 for an SQL NULL and getString returns null.
                    items.add(new apothikiiteminfo(set.getString("Χώρος"),set.getString("Αποθήκη"),set.getString("Διεύθυνση"),set.getString("Περιοχή"),set.getString("id"),
                            set.getDouble("Απόθεμα"),set.getDouble("Διαθέσιμα"),set.getDouble("ΑΠΟΔΙΚΑΜΑΣ")));
                }
            } catch (Exception ex) {
                result = ex.toString();
            }
            finally {
                // Each close has its own try, so a failing close does not skip the remaining ones.
                // The method returns result, which is null after a successful load.
                try { if (set != null) set.close(); } catch (Exception e) { }
                try { if (statement != null) statement.close(); } catch (Exception e) { }
                try { if (conn != null) conn.close(); } catch (Exception e) { }
                return result;
            }
        }
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // alreadyRun stays true after the task ends, so one fragment instance loads its table
            // at most once.
            alreadyRun=true;
            // The adapter is attached only on success and only while the fragment still has an
            // activity. On failure the table keeps its headers and no rows.
            if (result == null && getActivity() != null) {
                mydataadapter = new tabledataadapter(getActivity(),items,tableview);
                tableview.setDataAdapter(mydataadapter);
            }
        }
    }

    /**
     * Renders each apothikiiteminfo as four text cells. A long press gives no separate view.
     */
    private class tabledataadapter extends LongPressAwareTableDataAdapter<apothikiiteminfo> {

        public tabledataadapter(Context context, List<apothikiiteminfo> itemlist, TableView s) {
            super(context, itemlist,s);
            sharedPreferences=context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);

        }

        @Override
        public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
            final apothikiiteminfo item = getRowData(rowIndex);
            View textview = null;
            // Column indices outside 0 to 3 fall through the switch and return null.
            switch (columnIndex) {
                case 0:
                    textview = renderxoros(item);
                    break;
                case 1:
                    textview = renderapothiki(item);
                    break;
                case 2:
                    textview=renderapothema(item);
                    break;
                case 3:
                    textview=renderdiathesima(item);
                    break;
            }
            return textview;
        }

        @Override
        public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
            return null;
        }

        private View renderxoros(final apothikiiteminfo item) {
            final TextView textView = new TextView(getContext());
            // String.valueOf turns a null space name into the text "null" before trimming.
            textView.setText(String.valueOf(item.getXwros()).trim());
            textView.setGravity(Gravity.LEFT);
            textView.setPadding(10, 0, 0, 0);
            textView.setTextSize(18);
            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return textView;
        }
        private View renderapothiki(final apothikiiteminfo item) {
            final TextView textView = new TextView(getContext());
            textView.setText(String.valueOf(item.getapothiki()).trim());
            textView.setGravity(Gravity.LEFT);
            textView.setPadding(10, 0, 0, 0);
            textView.setTextSize(18);
            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return textView;
        }
        private View renderapothema(final apothikiiteminfo item) {
            final TextView textView = new TextView(getContext());
            // The double is shown in Java's default form, for example 12.5 as "12.5" and 5 as
            // "5.0".
            textView.setText(String.valueOf(item.getApothema()).trim());
            textView.setGravity(Gravity.RIGHT);
            textView.setPadding(10, 0, 0, 0);
            textView.setTextSize(18);
            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return textView;
        }
        private View renderdiathesima(final apothikiiteminfo item) {
            final TextView textView = new TextView(getContext());
            // Only a positive quantity shows the first label; for example 3.0 gives "ΝΑΙ", while
            // 0.0 or -2.0 give "ΟΧΙ".
            if(item.getDiathesima()>0)
            textView.setText("ΝΑΙ");
            else
            textView.setText("ΟΧΙ");
            textView.setGravity(Gravity.RIGHT);
            textView.setPadding(10, 0, 0, 0);
            textView.setTextSize(18);
            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return textView;
        }
    }

}
