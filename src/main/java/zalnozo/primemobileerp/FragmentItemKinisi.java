/*
 * Shows a sortable table of movement rows for one item, whose code comes from the hosting ItemInfo
 * activity, loaded over JDBC in a background task and filtered by a from/to date range and an
 * optional client. searchKiniseis builds and runs the query into its own list, then on the UI
 * thread copies the rows into the shared kiniseis list that the table adapter reads. The search
 * starts from view creation, onStart, the visibility hint, date picks, the search icon and a
 * client pick. Tapping a row opens Quickviewproducts; long-pressing looks up the row's client
 * through getPelatis and offers to open ClientInfo.
 */
package zalnozo.primemobileerp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import de.codecrafters.tableview.SortStateViewProvider;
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
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentItemKinisi extends Fragment {

    /**
     * Built once in setUpTable over the kiniseis list and re-attached to the table after every
     * search so the table redraws.
     */
    private ItemKinisiTableDataAdapter itemKinisiTableDataAdapter;
    private PrimeKinisiTable tableview;
    private HorizontalScrollView scrollayout;
    private WaitDialog dialog;
    private SharedPreferences sharedPreferences;
    private String ConnectionString;
    private EditText clienteditbtn;
    /**
     * Moved to day 1 of the current year in onViewCreated to give the default "from" date.
     */
    private Calendar dummyCaldenar;
    private ImageView icdatesearch;
    private EditText txtimerews;
    private EditText txtimeromapo;
    /**
     * Item code read from the host activity; bound as the first query parameter in searchKiniseis.
     */
    private String kwdikos_eidous;
    /**
     * Salesman code from preferences; 0 means getPelatis adds no salesman clause.
     */
    private int kwdikos_pwliti = 0;
    /**
     * Client found by getPelatis, or null when the lookup matched no row or failed.
     */
    private Client clienttosend;
    /**
     * Backing list shared with the table adapter; it is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing it.
     */
    private ArrayList<ItemKinisi> kiniseis = new ArrayList<ItemKinisi>();
    /**
     * isStarted and isVisible gate the visibility-driven load; alreadyRun becomes true after the
     * first search finishes.
     */
    private Boolean isStarted = false;
    private Boolean isVisible = false;
    private Boolean alreadyRun = false;

    /**
     * Twelve headers, matching the 12 columns declared in PrimeKinisiTable's column model; indexes
     * line up with the width and comparator settings.
     */
    private String[] columns = new String[]{"Ημερ.", "Είδος", "Νο.", "Επωνυμία", "Ποσότητα", "Τιμή Μον.","Αξία","Σχόλια", "Από", "Προς", "Σ", "X"};
    /**
     * Request code for the ClientResults picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;
    public FragmentItemKinisi() {}

    public static FragmentItemKinisi newInstance() {
        FragmentItemKinisi fragment = new FragmentItemKinisi();
        return fragment;
    }


    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // isStarted was just set, so this reduces to the visibility check; alreadyRun is not
        // consulted, so each restart while visible reloads.
        if (isStarted && isVisible) {
            // Uses the currently selected client, so a reload keeps the client filter.
            new searchKiniseis(pelatisIDGlobal).execute();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Loads only once per fragment through this path, and only after onStart has run, since
        // the hint can arrive before the view exists.
        if (isStarted && isVisible && !alreadyRun) {
            // The no-argument constructor leaves pelatisid at 0, so this search adds no client
            // condition.
            new searchKiniseis().execute();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_kinisi, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollayout = view.findViewById(R.id.ScrollLayout);
        dialog = new WaitDialog(getActivity());

        // Preferences file shared with the rest of the app; the connection string is stored
        // Base64-encoded.
        sharedPreferences = getActivity().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        ConnectionString = new String((Base64.decode(sharedPreferences.getString("enConnectionString", ""), Base64.DEFAULT)));

        // The cast requires the host to be ItemInfo; any other activity throws ClassCastException
        // here.
        kwdikos_eidous = (((ItemInfo) getActivity()).get_kwdikoseidous());
        // Defaults to 0 when no salesman code is stored.
        kwdikos_pwliti = sharedPreferences.getInt("Kwdikos_politi", 0);
        txtimeromapo = view.findViewById(R.id.txtimeromapo);
        icdatesearch = view.findViewById(R.id.icdatesearch);

        clienteditbtn = view.findViewById(R.id.clienteditbtn);
        clienteditbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The picker's answer comes back in onActivityResult under REQUEST_CODE; the extra
                // tells ClientResults who started it.
                Intent intent = new Intent(FragmentItemKinisi.this.getActivity(), ClientResults.class);
                intent.putExtra("started_from_kinisi_fragment", true);
                startActivityForResult(intent,REQUEST_CODE);

            }

        });

        clienteditbtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press drops the client filter without reloading; the next search runs for
                // all clients.
                clienteditbtn.setText("Επιλογή Πελάτη..");
                pelatisIDGlobal = 0;
                return true;
            }
        });


        icdatesearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cleared before the dialog shows; onPreExecute clears it again.
                kiniseis.clear();
                dialog.show();
                new searchKiniseis(pelatisIDGlobal).execute();
            }
        });

        // From-date defaults to 01/01 of the current year and to-date to today, both dd/MM/yyyy to
        // match SQL Server convert style 103 in the query.
        dummyCaldenar = Calendar.getInstance(); // locale-specific
        dummyCaldenar.set(Calendar.DAY_OF_YEAR, 1);
        java.util.Date thedate = dummyCaldenar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        txtimeromapo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(1);
            }
        });

        txtimerews = view.findViewById(R.id.txtimeromews);

        // These texts are read directly as the date parameters of every search, so their format
        // must stay day/month/year.
        txtimeromapo.setText(new String(formatter.format(thedate)));
        txtimerews.setText(new String(formatter.format(new Date())));
        txtimerews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(2);
            }
        });
        // Must precede the first search, because onPostExecute sets the adapter on tableview.
        setUpTable();

        // Initial load with whatever client is selected (0 on first creation).
        new searchKiniseis(pelatisIDGlobal).execute();
    }

    private void showDatePicker(int caller) {
        DatePickerFragment date = new DatePickerFragment();
        // Changes the process-wide default locale, affecting every later locale-dependent format
        // in the app, not just this picker.
        Locale.setDefault(new Locale("el"));
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        // The picker always opens at today, not at the date already in the field.
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        switch (caller) {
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

        @Override
        public void onDateSet(DatePicker arg0, int year, int month,
                              int day) {
            // Month is zero-based from the picker, hence +1; values are not zero-padded, so day 5
            // of March gives "5/3/" plus the year.
            txtimeromapo.setText(day + "/" + (month + 1) + "/" + year);
            // Each date change reloads immediately with the current client filter.
            new searchKiniseis(pelatisIDGlobal).execute();
        }
    };

    DatePickerDialog.OnDateSetListener ondateews = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker arg0, int year, int month,
                              int day) {
            txtimerews.setText(day + "/" + (month + 1) + "/" + year);
            new searchKiniseis(pelatisIDGlobal).execute();
        }
    };

    /**
     * True only if every loaded row's KTSYNTOMA equals the given code; an empty list returns true
     * because the loop never runs.
     */
    public boolean isSyntoma() {
        boolean isSyntoma = true;
        for (ItemKinisi r : kiniseis) {
                if (!r.getKTSYNTOMA().toString().equals("ΤΔΑ")) {
                    isSyntoma = false;
                    break;
                }
            }
        return isSyntoma;
    }

    /**
     * Swallows close errors so cleanup in a finally block cannot replace the task's result.
     */
    private static void closeQuietly(Connection c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads the item's movements on a background thread. The result string is null on success or
     * the exception text on failure.
     */
    public class searchKiniseis extends AsyncTask<String, Void, String> {

        private String result;
        private Connection conn;
        private int pelatisid = 0;
        private String query = "";

        StringBuilder stquery;
        /**
         * Rows collect here on the worker thread and reach kiniseis only in onPostExecute, on the
         * UI thread.
         */
        private ArrayList<ItemKinisi> rows = new ArrayList<ItemKinisi>();

        public searchKiniseis() {
        }

        public searchKiniseis(int pelatisid) {
            this.pelatisid = pelatisid;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
            // Empties the table data before loading so a failed search leaves no stale rows.
            kiniseis.clear();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Three placeholders in order: item code, from-date, to-date, with dates parsed as
                // dd/mm/yyyy by style 103. Marked-for-deletion headers are excluded, as are
                // headers whose kmxreosi+kmpistosi is 0 while kmpliroteo is nonzero.
                stquery = new StringBuilder("" +
                        "Select KINTRANS.KTKINISI," +
                        "KINMAST.KMPOSO," +
                        "KINMAST.KMPLIROTEO," +
                        "KINMAST.KMEKPTOSI2," +
                        "PERIGRAFI, KINTRANS.KTHMEROMHNIA, KINHSEIS.SYNTOMA, KINTRANS.KTNO, KINTRANS.KTLOG, KINTRANS.KTLOG1, KINTRANS.KTTIPOS, KINTRANS.KTPOSOTHT, KINTRANS.KTTMONAD, KINTRANS.KTTMONAD, KINTRANS.KTFFPA, KINTRANS.KTPOSO, KINTRANS.KTEIDOS, EPAFES.EEPWNYMIA, KINTRANS.KTPLSXOLIA, KINMAST.kmtodelete,KINTRANS.IDMAST, apothikes.APOPERIFRAFI as 'KMAPOTIKIOUT', apothikes1.APOPERIFRAFI as 'KMAPOTIKIIN',kinmast.kmpelid, kintrans.KTPELATHS,EPAFES.EPERIOXI " +
                        "From KINTRANS Inner Join KINHSEIS On KINTRANS.KTKINISI = KINHSEIS.KODIKOS " +
                        "Inner Join EPAFES On  KINTRANS.KTPELATHS= EPAFES.EKWDIKOS And KINTRANS.KTTIPOS=EPAFES.ETYPOS " +
                        "Inner Join KINMAST On KINTRANS.IDMAST=KINMAST.KMID " +
                        "Left Outer Join apothikes On KINMAST.kmapotikiout=apothikes.APOCODE " +
                        "Left Outer Join apothikes apothikes1 On KINMAST.kmapotikiin=apothikes1.APOCODE " +
                        "WHERE KINMAST.kmtodelete <> 1 AND KINTRANS.KTEIDOS = ? and KINTRANS.KTHMEROMHNIA between convert(smalldatetime,?,103) and convert(smalldatetime,?,103) and not (kmxreosi+kmpistosi = 0 and kmpliroteo <> 0)"
                );
                // Client filter appended only for a nonzero id; 0 means all clients.
                if (pelatisid != 0) {
                    stquery.append(" and kinmast.kmpelid='" + pelatisid + "'");
                }
                // User groups 2 and above see only headers with kmtipos=1.
                if(GlobalFunctions.Usergroup >= 2) {
                    stquery.append(" and kinmast.kmtipos=1");
                }
                stquery.append(" ORDER BY KINTRANS.KTHMEROMHNIA,KINTRANS.KTTIPOS,KINTRANS.KTKINISI,kintrans.ktno");

                query = stquery.toString();
                conn = ConnectionsClass.startConnection();
                Log.w("Connection", "open");
                PreparedStatement stmt = conn.prepareStatement(query);
                // Binding order must follow the placeholder order in the WHERE clause.
                stmt.setString(1, kwdikos_eidous);
                stmt.setString(2, txtimeromapo.getText().toString());
                stmt.setString(3, txtimerews.getText().toString());
                ResultSet rs = stmt.executeQuery();
                // Constructor arguments are positional, so their order must match ItemKinisi's
                // constructor exactly.
                while (rs.next()) {

                    rows.add(new ItemKinisi(
                            rs.getString("KTKINISI"),
                            rs.getString("SYNTOMA"),
                            rs.getString("KTLOG"),
                            rs.getString("KTLOG1"),
                            rs.getString("KTEIDOS"),
                            rs.getString("EEPWNYMIA"),
                            rs.getString("KTPLSXOLIA"),
                            rs.getString("KMAPOTIKIOUT"),
                            rs.getString("KMAPOTIKIIN"),
                            rs.getString("EPERIOXI"),
                            rs.getTimestamp("KTHMEROMHNIA"),
                            rs.getInt("KTNO"),
                            rs.getInt("KTTIPOS"),
                            rs.getInt("kmtodelete"),
                            rs.getInt("IDMAST"),
                            rs.getInt("kmpelid"),
                            rs.getInt("KTPELATHS"),
                            rs.getDouble("KTPOSOTHT"),
                            rs.getDouble("KTTMONAD"),
                            rs.getDouble("KTFFPA"),
                            rs.getDouble("KTPOSO"),
                            rs.getDouble("KMPLIROTEO"),
                            rs.getDouble("KMEKPTOSI2"),
                            rs.getString("PERIGRAFI"),
                            rs.getDouble("KMPOSO")));
                }

                rs.close();
                // The connection is also closed in finally; JDBC treats closing an already closed
                // connection as a no-op.
                conn.close();

            } catch (Exception e) {

                Log.w("Connection Error", "" + e.getMessage());
                // On failure, rows keeps whatever was read before the exception.
                result = e.toString();

            } finally {
                closeQuietly(conn);
                // Returning from finally makes the method always return result, null unless the
                // catch ran.
                return result;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            // The result string is not checked; a failed search simply shows the rows read so far,
            // often none.
            dialog.dismiss();
            // Stops setUserVisibleHint from starting another load.
            alreadyRun = true;
            kiniseis.clear();
            kiniseis.addAll(rows);
            // Re-setting the same adapter makes the table redraw from the refilled kiniseis list.
            tableview.setDataAdapter(itemKinisiTableDataAdapter);

        }


    }

    /**
     * Sortable table with fixed dp column widths scaled for large screens and comparators on the
     * first four columns.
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
            // Scale is 1 on smaller devices, 1.5 on 9-inch-plus in portrait, 2 in landscape; e.g.
            // the default 145 dp becomes 290 dp, column 3 becomes 400 dp.
            double scaleFactor = 1;
            if (GlobalFunctions.is9inchandMore(getContext())) {
                scaleFactor = 1.5;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    scaleFactor = 2;
                }
            }
            final SortStateViewProvider brightArrowsProvider = SortStateViewProviders.brightArrows();
            this.setHeaderSortStateViewProvider(brightArrowsProvider);

            // 12 columns with a default width; columns 4, 5, 6, 8 and 9 keep the default because
            // no override is set.
            TableColumnDpWidthModel cdmt = new TableColumnDpWidthModel(context, 12, (int) (145 * scaleFactor));
            cdmt.setColumnWidth(0, (int) (115 * scaleFactor));
            cdmt.setColumnWidth(1, (int) (100 * scaleFactor));
            cdmt.setColumnWidth(2, (int) (100 * scaleFactor));
            cdmt.setColumnWidth(3, (int) (200 * scaleFactor));

            cdmt.setColumnWidth(7, (int) (250 * scaleFactor));
            cdmt.setColumnWidth(10, (int) (65 * scaleFactor));
            cdmt.setColumnWidth(11, (int) (65 * scaleFactor));

            setColumnModel(cdmt);

            // Only date, type, number and name columns get comparators, so only those headers
            // sort.
            setColumnComparator(0, KiniseisComparators.getItemKinisiImerominiaComparator());
            setColumnComparator(1, KiniseisComparators.getItemKinisiEidosComparator());
            setColumnComparator(2, KiniseisComparators.getItemKinisiNoComparator());
            setColumnComparator(3, KiniseisComparators.getItemKinisiEpwnymiaComparator());

        }
    }

    /**
     * Looks up one client by EEAA, passed as params[0], honouring the salesman filter, then shows
     * a dialog offering to open that client.
     */
    public class getPelatis extends AsyncTask<String, Void, String> {

        private String result;
        private Connection conn;
        private int pelatisid = 0;
        private String query = "";

        StringBuilder stquery;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
            // Reset so a previous lookup's client cannot be shown if this one finds nothing.
            clienttosend = null;
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // The salesman clause is kept only for a nonzero code, so code 0 searches every
                // salesman's clients.
                String pwliti = " and EPWLHTHS='" + kwdikos_pwliti + "'";
                pwliti = (kwdikos_pwliti == 0 ? "" : pwliti);

                // Limited to etypos=1 and positive EKWDIKOS; the EEAA value is concatenated into
                // the SQL text.
                query = (
                        "Select EEAA,ETYPOS,EAXIOGRAFA,EPLAFON, "
                                + "EKWDIKOS, EEPWNYMIA, EEPAGELMA, EDIEYUYNSH, EPERIOXI, ETT, EPOLH, EAFM,EDOYSTR,ETHL1,ETHL2, EKINHTO, EEMAIL, EWEB, EPWLHTHS, EKATHGORIA, EFPA, EEPWNYMO, EONOMA, ESYSTASH, ESXOLIA, ESTZIROS, ETELKINISI, EYPOLOIPO, EMEMO "
                                + "from epafes where etypos=1 and EKWDIKOS > 0" + pwliti + " and EEAA='"+params[0]+"' ORDER BY EEPWNYMIA");
                conn = ConnectionsClass.startConnection();
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(query);

                // If several rows match, the last one read wins.
                while (rs.next()) {

                    clienttosend = new Client(rs.getInt("EEAA"),
                            rs.getInt("EKWDIKOS"),
                            rs.getInt("EPWLHTHS"),
                            rs.getInt("EKATHGORIA"),
                            rs.getInt("EFPA"),
                            rs.getString("EEPWNYMIA"),
                            rs.getString("EEPAGELMA"),
                            rs.getString("EDIEYUYNSH"),
                            rs.getString("EPERIOXI"),
                            rs.getString("ETT"),
                            rs.getString("EPOLH"),
                            rs.getString("EAFM"),
                            rs.getString("EDOYSTR"),
                            rs.getString("ETHL1"),
                            rs.getString("ETHL2"),
                            rs.getString("EKINHTO"),
                            rs.getString("EEMAIL"),
                            rs.getString("EWEB"),
                            rs.getString("EEPWNYMO"),
                            rs.getString("EONOMA"),
                            rs.getString("ESYSTASH"),
                            rs.getString("ESXOLIA"),
                            rs.getString("EMEMO"),
                            rs.getFloat("ESTZIROS"),
                            rs.getFloat("EYPOLOIPO"),
                            rs.getTimestamp("ETELKINISI"),
                            rs.getInt("etypos"),
                            rs.getFloat("EAXIOGRAFA"),
                            rs.getFloat("EPLAFON"));
                }

                rs.close();
                conn.close();

            } catch (Exception e) {

                Log.w("Connection Error", "" + e.getMessage());
                result = e.toString();

            } finally {
                closeQuietly(conn);
                return result;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // A non-null result means the query threw; its text is shown and no dialog opens.
            if (s != null) {
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog opens even when no client was found; that case is handled when the button
            // is pressed.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            final View dialogView = getLayoutInflater().inflate(R.layout.navigation_fragmentstoclient_dialog, null);
            dialogBuilder.setView(dialogView);
            final AlertDialog dialognavigate = dialogBuilder.create();
            dialognavigate.show();
            Button gotoclient=dialogView.findViewById(R.id.navtoclientbtn);
            gotoclient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialognavigate.dismiss();
                    // Null here means the query returned no row, e.g. the client belongs to
                    // another salesman.
                    if (clienttosend ==null) {
                        Toast.makeText(getActivity(), "Αυτός ο κωδικός πωλητή δεν επιτρέπει την προβολή του συγκεκριμένου πελάτη.", Toast.LENGTH_SHORT).show();
                    }else {
                        // ClientInfo receives only the client's EEAA key.
                        Intent clientinfo = new Intent(getActivity(), ClientInfo.class).putExtra("EEAA", clienttosend.getEEAA());
                        startActivity(clientinfo);
                    }
                }
            });


        }


    }

    /**
     * Opens the document detail screen for the tapped row, passing its header totals, names,
     * series, number, date and type.
     */
    private class ClientClickListener implements TableDataClickListener<ItemKinisi> {
        @Override
        public void onDataClicked(final int rowIndex, final ItemKinisi clickedData) {
            final ItemKinisi clientClickedData = clickedData;
            Intent intent = new Intent(getActivity(), Quickviewproducts.class)
                    .putExtra("KinisiID", clientClickedData.getIDMAST())
                    .putExtra("kmpliroteo", clientClickedData.getKMPLIROTEO())
                    .putExtra("kmposo", clientClickedData.getKMPOSO())
                    .putExtra("kmekptosi2", clientClickedData.getKMEKPTOSI2())
                    .putExtra("pelatisname",clientClickedData.getEEPWNYMIA())
                    .putExtra("parastatikotitle", clientClickedData.getPERIGRAFI())
                    .putExtra("kmlog", clientClickedData.getKTLOG())
                    .putExtra("kmno", clientClickedData.getKTNO())
                    .putExtra("imerominia", String.valueOf(new SimpleDateFormat("dd/MM/yyyy").format(clientClickedData.getKTHMEROMINIA())))
                    .putExtra("syntoma", clientClickedData.getKTSYNTOMA())
                    .putExtra("eidos_kartelas","kinisi");
            startActivity(intent);
        }
    }

    /**
     * Long press starts the client lookup for the row's header client; returning true consumes the
     * event.
     */
    private class ClientLongClickListener implements TableDataLongClickListener<ItemKinisi> {
        @Override
        public boolean onDataLongClicked(final int rowIndex, final ItemKinisi clickedData) {

            // The header's client id (kmpelid) is used as the EEAA key in getPelatis.
            new FragmentItemKinisi.getPelatis().execute(String.valueOf(clickedData.getKmpelid()));

            return true;
        }
    }

    /**
     * Creates the table inside the horizontal scroll view, sets header styling and font size from
     * preferences, attaches listeners and builds the data adapter.
     */
    public void setUpTable() {
        scrollayout.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        scrollayout.setHorizontalScrollBarEnabled((true));
        scrollayout.setVerticalScrollBarEnabled((true));

        tableview = new PrimeKinisiTable(getContext());
        tableview.setNestedScrollingEnabled(true);
        tableview.setHeaderBackgroundColor(getResources().getColor(R.color.colorAccent));
        scrollayout.addView(tableview);
        tableview.setSaveEnabled(true);


        SimpleTableHeaderAdapter adapter = new SimpleTableHeaderAdapter(getActivity(), columns);

        adapter.setTextColor(getResources().getColor(R.color.table_header_text));
        //Load Font From Shared Preference
        adapter.setTextSize(sharedPreferences.getInt("editfont", 18));
        // Header text size comes from the "editfont" preference, default 18.
        tableview.setHeaderAdapter(adapter);
        tableview.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(getResources().getColor(R.color.transparent), getResources().getColor(R.color.cardview_shadow_start_color)));

        tableview.addDataClickListener(new ClientClickListener());
        tableview.addDataLongClickListener(new ClientLongClickListener());
        // Returning false declines drag events on the table.
        tableview.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
        // The adapter holds the kiniseis list itself, which is why searches mutate that list
        // rather than assign a new one.
        itemKinisiTableDataAdapter = new ItemKinisiTableDataAdapter(getActivity(), kiniseis, tableview);

    }

    /**
     * Selected client id; 0 means no client filter, set by the picker result and cleared by
     * long-pressing the client field.
     */
    int pelatisIDGlobal = 0;
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case REQUEST_CODE:
                // Cancelled picks leave the current filter and table unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    String epwnymia = data.getStringExtra("Epwnymia");
                    // A missing PelatisID extra gives 0, which searches all clients.
                    int pelatisID = data.getIntExtra("PelatisID", 0);
                    pelatisIDGlobal = pelatisID;
                    clienteditbtn.setText(String.valueOf(epwnymia));
                    // Reloads at once with the chosen client as the filter.
                    new FragmentItemKinisi.searchKiniseis(pelatisID).execute();
                }
                break;
        }
    }}
