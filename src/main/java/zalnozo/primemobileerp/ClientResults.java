/*
 * Shows contacts from epafes and acts on the tapped one according to the mode taken from the
 * intent extras. Each search runs getClients, an AsyncTask that builds a parameterised query from
 * the mode flags, the user group and the search text. It fills its own list off the main thread
 * and copies it into clients, the adapter's list, only on success. A search runs on the keyboard's
 * search action or Enter, and emptying the field after a search reloads the unfiltered list. Taps
 * go to onClientChosen, which either returns a result and closes the screen or opens a receipt
 * dialog that reloads the list when it completes.
 */
package zalnozo.primemobileerp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The list of clients (Συναλλασσόμενοι), searched by name, code, ΑΦΜ or phone.
 * Opened plainly a tap opens ClientInfo; with "forEispraji" a tap opens a new receipt; as a picker
 * it returns "Epwnymia" and "PelatisID" (EEAA), listing only customers for the order, sales and
 * list forms ("started_from_paralavieidwnform") and all clients for an item's movements
 * ("started_from_kinisi_fragment"); with "started_from_apothikiitemgenika" it lists suppliers and
 * returns "promitheutisKwdikos" and "promitheutisEpwnymia". A salesman (Usergroup > 3) sees only
 * his own clients.
 */
public class ClientResults extends AppCompatActivity {

    /**
     * Backing list of the adapter; it is changed only in onPostExecute on the main thread,
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<Client> clients = new ArrayList<>();
    private SingleItemPelatesAdapter adapter;
    private EditText clientsearch;
    private WaitDialog dialog;
    /**
     * The last submitted search, not the text being typed; RefreshList always searches with this
     * value.
     */
    private String searchValue = "";
    /**
     * Set once in onCreate from the extras; forPicker also covers forCustomer, and forSupplier is
     * checked before the others wherever the modes are compared.
     */
    private boolean forSupplier, forCustomer, forPicker, forEispraji;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(GlobalFunctions.getBLINKactivated() ? R.style.AppThemeBLINK : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // With the setting on, the screen keeps its current orientation instead of following the
        // device.
        if (GlobalFunctions.portraitSwitchLock) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        setContentView(R.layout.activity_client_results);

        forSupplier = getIntent().getBooleanExtra("started_from_apothikiitemgenika", false);
        forCustomer = getIntent().getBooleanExtra("started_from_paralavieidwnform", false);
        // A customer picker is always a picker too, so the customer-only filter and the returned
        // result go together; "started_from_kinisi_fragment" gives the picker result without the
        // customer filter.
        forPicker = forCustomer || getIntent().getBooleanExtra("started_from_kinisi_fragment", false);
        forEispraji = getIntent().getBooleanExtra("forEispraji", false);
        // The title follows the same order of modes as onClientChosen, so the title matches what a
        // tap will do.
        if (forSupplier) {
            setTitle("Επιλογή Προμηθευτή");
        } else if (forPicker) {
            setTitle("Επιλογή Πελάτη");
        } else if (forEispraji) {
            setTitle("Νέα Είσπραξη");
        } else {
            setTitle("Συναλλασσόμενοι");
        }

        dialog = new WaitDialog(this);
        dialog.setMessage("Αναζήτηση συναλλασσομένων..");

        ListView listView = findViewById(R.id.clientslistview);
        listView.setEmptyView(findViewById(R.id.clientsempty));
        adapter = new SingleItemPelatesAdapter(this, R.layout.listviewitem_pelatis, clients);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClientChosen(adapter.getItem(position));
            }
        });

        clientsearch = findViewById(R.id.clientsearch);
        clientsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's search action or a hardware Enter; only the key-down
                // event is used, so one press runs one search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // The trimmed text becomes the stored search before the reload.
                    searchValue = clientsearch.getText().toString().trim();
                    RefreshList();
                    return true;
                }
                return false;
            }
        });
        clientsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // clearing the search brings the whole list back
                if (s.toString().trim().isEmpty() && !searchValue.isEmpty()) {
                    // Reset before the reload so getClients runs with "" and lists everything;
                    // since searchValue is then empty, more empty edits do not reload again.
                    searchValue = "";
                    RefreshList();
                }
            }
        });

        // The first load runs with "" and lists all contacts allowed by the mode and user group.
        RefreshList();
    }

    private void onClientChosen(Client client) {
        if (forSupplier) {
            Intent result = new Intent();
            // The code goes back as a string and the name trimmed, because name columns may come
            // back padded.
            result.putExtra("promitheutisKwdikos", String.valueOf(client.getEKWDIKOS()));
            result.putExtra("promitheutisEpwnymia", client.getEEPWNYMIA().trim());
            setResult(RESULT_OK, result);
            finish();
        } else if (forPicker) {
            Intent result = new Intent();
            result.putExtra("Epwnymia", client.getEEPWNYMIA().trim());
            result.putExtra("PelatisID", client.getEEAA());
            setResult(RESULT_OK, result);
            finish();
        } else if (forEispraji) {
            // The receipt dialog gets the balance as a float together with the contact's details;
            // this screen stays open.
            new EisprajiDialog(this, client.getEYPOLOIPO().floatValue(), client.getEEPWNYMIA().trim(),
                    client.getEEAA(), String.valueOf(client.getEKWDIKOS()), String.valueOf(client.getETYPOS()), client.getEKATHGORIA(),
                    client.getEEMAIL(), client.getEEPAGELMA(), client.getEAFM(), client.getEDIEYUYNSH(), client.getETHL1(),
                    client.getESXOLIA(), client.getEEPAGELMA(), client.getEDOYSTR()).setResponeInterface(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // Reloads after the receipt so the new balance shows in the list.
                    RefreshList();
                }
            });
        } else {
            // In plain mode the contact is identified to ClientInfo by its EEAA.
            startActivity(new Intent(ClientResults.this, ClientInfo.class).putExtra("EEAA", client.getEEAA()));
        }
    }

    /**
     * Reloads the list for the current search text (also after a receipt changed a balance).
     */
    public void RefreshList() {
        // A new task is made for every refresh, since an AsyncTask instance can run only once.
        new getClients().execute(searchValue);
    }

    public class getClients extends AsyncTask<String, Void, String> {

        /**
         * Each search fills its own list, so a failed search leaves the shown list as it was.
         */
        private final ArrayList<Client> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String search = params[0];
            Connection conn = null;
            try {
                // Contacts with code 0 or below are never listed; the filters below are added with
                // AND, each with its own parameter in values.
                StringBuilder query = new StringBuilder("Select EEAA, EKWDIKOS, EPWLHTHS, EKATHGORIA, EFPA, EEPWNYMIA, EEPAGELMA, EDIEYUYNSH, EPERIOXI, ETT, EPOLH, EAFM, EDOYSTR, ETHL1, ETHL2, EKINHTO, EEMAIL, EWEB, EEPWNYMO, EONOMA, ESYSTASH, ESXOLIA, ESTZIROS, EYPOLOIPO, ETELKINISI, ETYPOS, EPLAFON, EAXIOGRAFA from epafes where EKWDIKOS > 0");
                ArrayList<Object> values = new ArrayList<>();
                // ETYPOS 0 lists suppliers and 1 customers; with neither flag every type is
                // listed.
                if (forSupplier) {
                    query.append(" and ETYPOS = ?");
                    values.add(0);
                } else if (forCustomer) {
                    query.append(" and ETYPOS = ?");
                    values.add(1);
                }
                // Users of group 4 and above see only the clients whose EPWLHTHS is their own
                // code; the supplier list is not restricted.
                if (!forSupplier && GlobalFunctions.Usergroup > 3) {
                    query.append(" and EPWLHTHS = ?");
                    values.add(ProductsClass.Kwdikos_politi);
                }
                if (!search.isEmpty()) {
                    // The search text goes through GeneralUtils.GrEng and is wrapped in % so name,
                    // ΑΦΜ, phone and mobile match on any part.
                    String term = "%" + GeneralUtils.GrEng(search) + "%";
                    query.append(" and (EEPWNYMIA like ? or EAFM like ? or ETHL1 like ? or EKINHTO like ? or EKWDIKOS = ?)");
                    values.add(term);
                    values.add(term);
                    values.add(term);
                    values.add(term);
                    // Code equality is tried only for text of digits under 10 characters, so the
                    // parse stays within int; "123" matches code 123 as well as names containing
                    // 123, and longer or non-digit text sends -1, which no row can match because
                    // of EKWDIKOS > 0.
                    values.add(TextUtils.isDigitsOnly(search) && search.length() < 10 ? Integer.parseInt(search) : -1);
                }
                query.append(" order by EEPWNYMIA");

                conn = ConnectionsClass.startConnection();
                PreparedStatement st = conn.prepareStatement(query.toString());
                // Parameters are bound in the order their ? marks were appended; JDBC counts them
                // from 1.
                for (int i = 0; i < values.size(); i++) {
                    st.setObject(i + 1, values.get(i));
                }
                ResultSet rs = st.executeQuery();
                while (rs.next()) {
                    // The list query reads fewer columns than the detail read in GlobalFunctions,
                    // so one constructor argument is passed as null.
                    found.add(new Client(rs.getInt("EEAA"), rs.getInt("EKWDIKOS"), rs.getInt("EPWLHTHS"), rs.getInt("EKATHGORIA"),
                            rs.getInt("EFPA"), rs.getString("EEPWNYMIA"), rs.getString("EEPAGELMA"), rs.getString("EDIEYUYNSH"),
                            rs.getString("EPERIOXI"), rs.getString("ETT"), rs.getString("EPOLH"), rs.getString("EAFM"),
                            rs.getString("EDOYSTR"), rs.getString("ETHL1"), rs.getString("ETHL2"), rs.getString("EKINHTO"),
                            rs.getString("EEMAIL"), rs.getString("EWEB"), rs.getString("EEPWNYMO"), rs.getString("EONOMA"),
                            rs.getString("ESYSTASH"), rs.getString("ESXOLIA"), null, rs.getFloat("ESTZIROS"),
                            rs.getFloat("EYPOLOIPO"), rs.getTimestamp("ETELKINISI"), rs.getInt("ETYPOS"),
                            rs.getFloat("EPLAFON"), rs.getFloat("EAXIOGRAFA")));
                }
                rs.close();
                // null tells onPostExecute that the read succeeded; any exception comes back as
                // its text.
                return null;
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (conn != null) conn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // If the user left the screen while the query ran, the result is dropped and the views
            // are not touched.
            if (isFinishing()) {
                return;
            }
            dialog.dismiss();
            // On an error the previous list stays on screen and only the message is shown.
            if (error != null) {
                Toast.makeText(ClientResults.this, "Εμφανίστηκε σφάλμα: " + error, Toast.LENGTH_LONG).show();
                return;
            }
            // The contents are replaced in place, because the adapter holds this same list object.
            clients.clear();
            clients.addAll(found);
            adapter.notifyDataSetChanged();
        }
    }
}
