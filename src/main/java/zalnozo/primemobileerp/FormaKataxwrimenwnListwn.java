/*
 * Loads saved lists from the database into a searchable list view and opens the receiving form for
 * the list that is tapped. Each resume starts an AsyncTask that runs a grouped SQL query off the
 * main thread and collects rows into its own list. On the main thread it then copies them into the
 * adapter's list and into a snapshot kept for searching. The search view filters that snapshot by
 * list ID on submit and restores it when the text is cleared.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import zalnozo.primemobileerp.EksipniLista.ParalaviEidwnForm;

public class FormaKataxwrimenwnListwn extends AppCompatActivity {

    private String ConnectionString;
    private SharedPreferences sharedPreferences;
    private WaitDialog waitDialog;
    /**
     * Backing list handed to the adapter, replaced as a whole after each successful load.
     */
    private List<KataxwrimeniLista> listes = new ArrayList<>();
    /**
     * Snapshot of the last successful load; searches always filter this copy, so one search never
     * narrows the next.
     */
    private List<KataxwrimeniLista> kataxwrimenes_listes_original = new ArrayList<>();
    private List<KataxwrimeniLista> found_listes = new ArrayList<>();
    private KataxwrimenesListesAdapter adapter;
    private ListView listView;
    /**
     * Extra key under which the tapped list's ID is passed to ParalaviEidwnForm.
     */
    private static final String EXTRA_ADL_ListID = "ADL_ListID";

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(this, Actions.class);
            // Clearing the task makes Actions the only activity on the back stack; returning true
            // consumes the long press.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /***************** Blink Settings ********************/
        super.setTheme(GlobalFunctions.BLinkActivated ? R.style.AppThemeBLINK : R.style.AppTheme);
        /*************************************************/
        try {
            // Orientation is locked only when the global flag is set; any failure here is
            // swallowed so the screen still builds.
            if(GlobalFunctions.portraitSwitchLock){
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        } catch (Exception exc) {

        }

        setContentView(R.layout.activity_forma_kataxwrimenwn_listwn);
        waitDialog = new WaitDialog(this);
        sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        // The preference holds the connection string Base64-encoded, so it is decoded before use.
        ConnectionString = new String(Base64.decode(sharedPreferences.getString("enConnectionString", ""), Base64.DEFAULT));
        listView = findViewById(R.id.kataxwrimenes_listes_lisview);
        // The adapter is bound to listes here but attached to the list view only in onPostExecute.
        adapter = new KataxwrimenesListesAdapter(this, R.layout.kataxwrimeni_lista_layout, listes);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KataxwrimeniLista lista = (KataxwrimeniLista) listView.getItemAtPosition(position);
                // Besides the list ID, a flag tells the opened form it was started from this
                // screen.
                startActivity(new Intent(FormaKataxwrimenwnListwn.this, ParalaviEidwnForm.class).putExtra(EXTRA_ADL_ListID, lista.getADL_ListID()).putExtra("StartedFromFormaKataxwrimenwnListwn", true));
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears old rows on return to this screen so they are not shown while onResume reloads.
        adapter.clear();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first start, so changes made in the opened form
        // show on return.
        new getInsertedLists().execute();
    }

    /**
     * doInBackground returns null on success or the exception text on failure, and onPostExecute
     * branches on that.
     */
    public class getInsertedLists extends AsyncTask<String, Void, String> {
        private Connection conn;
        private ResultSet set;
        private String result;
        private String query = "";
        StringBuilder stquery;
        /**
         * Filled on the worker thread and copied to the adapter's list only in onPostExecute, so
         * that list is touched only on the main thread.
         */
        private final List<KataxwrimeniLista> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog stays up until onPostExecute, which dismisses it on success and on
            // error.
            waitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Statement statement = null;
            try {

                // Gives one row per list ID, newest first. SumQty adds the line quantities: lines
                // of 3 and 2 give 5. SumLianiki adds each joined line's APLIANIKI without
                // multiplying by quantity: lines priced 1.50 and 2.25 give 3.75. Lines whose SKU
                // has no APOEIDH row drop out through the inner join. The customer join is outer,
                // and the name is blank when the code is 0.
                stquery =  new StringBuilder("SELECT dbo.AD_PI_List.ADL_ListID," +
                        "ADL_DATECREATED, " +
                        "SUM(dbo.AD_PI_List.ADL_Qty) AS SumQty, " +
                        "CASE WHEN epafes.ekwdikos = 0 THEN '' ELSE dbo.EPAFES.EEPWNYMIA END AS CompanyName, " +
                        "CAST(SUM(dbo.APOEIDH.APLIANIKI) AS numeric(18, 2))AS SumLianiki " +
                        "FROM dbo.AD_PI_List INNER JOIN " +
                        "                       dbo.APOEIDH ON dbo.AD_PI_List.ADL_SKU = dbo.APOEIDH.APKODIKOS LEFT OUTER JOIN " +
                        "                       dbo.EPAFES ON dbo.AD_PI_List.ADL_CustomerCode = dbo.EPAFES.EEAA AND dbo.EPAFES.ETYPOS = 1" +
                        "GROUP BY dbo.AD_PI_List.ADL_ListID, dbo.EPAFES.EEPWNYMIA, dbo.EPAFES.EKWDIKOS," +
                        "dbo.AD_PI_LIST.ADL_DATECREATED " +
                        "ORDER BY ADL_DATECREATED desc");
                query = stquery.toString();
                conn = ConnectionsClass.startConnection();
                statement = conn.createStatement();
                set = statement.executeQuery(query);
                while (set.next()) {
                    loaded.add(new KataxwrimeniLista(set.getString("ADL_ListID"), set.getString("CompanyName"), set.getDouble("SumLianiki"), set.getInt("SumQty"),set.getDate("ADL_DATECREATED")));
                }
                set.close();
                conn.close();
                return null;
            } catch (Exception ex) {
                Log.w("Connection Error", "" + ex.getMessage());
                result = ex.toString();
            } finally {
                // Each close has its own try, so a failure closing one resource does not skip the
                // others.
                try { if (set != null) set.close(); } catch (Exception ignored) { }
                try { if (statement != null) statement.close(); } catch (Exception ignored) { }
                try { if (conn != null) conn.close(); } catch (Exception ignored) { }
            }
            // Reached only through the catch, so result is non-null here and signals an error.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            waitDialog.dismiss();
            listView.setAdapter(adapter);
            if (s == null) {
                // The lists are replaced rather than appended, so repeated resumes do not
                // duplicate rows.
                listes.clear();
                listes.addAll(loaded);
                kataxwrimenes_listes_original.clear();
                kataxwrimenes_listes_original.addAll(listes);
                adapter.notifyDataSetChanged();
            } else {
                // On failure the list keeps whatever the adapter already holds, usually nothing
                // after onRestart.
                Toast.makeText(FormaKataxwrimenwnListwn.this, "Σφάλμα : " + s, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_icon, menu);
        // Menu items that have no use on this screen are hidden.
        menu.findItem(R.id.menuAllitems).setVisible(false);
        menu.findItem(R.id.newparaggelia).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A new list is started without a list ID extra.
                startActivity(new Intent(FormaKataxwrimenwnListwn.this, ParalaviEidwnForm.class));
                return true;
            }
        });
        menu.findItem(R.id.menucheckbox).setVisible(false);
        SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Exact, case-insensitive match on the list ID: "ab12" finds "AB12" but not
                // "AB123". An empty submit leaves the list unchanged.
                if (!query.equals("") && query != null) {
                    found_listes.clear();
                    for (KataxwrimeniLista x : kataxwrimenes_listes_original) {
                        if (x.getADL_ListID().toLowerCase().equals(String.valueOf(query).toLowerCase())) {
                            found_listes.add(x);
                        }
                    }
                    adapter.clear();
                    adapter.addAll(found_listes);
                    adapter.notifyDataSetChanged();
                }
                // Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text restores the full snapshot; typing alone never filters, only a
                // submit does.
                if (newText.equals("") || newText == null) {
                    adapter.clear();
                    adapter.addAll(kataxwrimenes_listes_original);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


}
