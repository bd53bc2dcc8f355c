/*
 * Shows one client's record in five collapsible sections and lets the user edit and save it, add
 * dated notes, and start actions on the client such as a receipt, an SMS, a call, an offer or
 * navigation. onViewCreated sets up the views, fills the two spinners and then picks a mode from
 * the "newpelatis" intent extra. In new-client mode only a code is filled in and pelatis stays
 * null. Otherwise pelatis is taken from the ClientInfo host, copied into the fields by
 * setViewValues, and its address is geocoded onto the embedded map. Saving builds a
 * column-to-value map for GlobalFunctions.AlterOrCreateNewContact, while notes are written by the
 * savesxolia background task.
 */
package zalnozo.primemobileerp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import zalnozo.primemobileerp.Paraggelies.Paralavi_Paraggelies_Prosofores_Form;
import zalnozo.primemobileerp.Utils.ViewAnimation;

/**
 * Many of the views wired here come from the hosting activity's layout through
 * getActivity().findViewById rather than from this fragment's own view: the floating button, the
 * backdrop, the action rows and cards, and the phone list. The host must therefore contain those
 * ids, and onViewCreated also casts it to ClientInfo.
 */
public class FragmentClientGenika extends Fragment {
    /**
     * Each section pairs an arrow button here with the expandable layout of the same suffix in the
     * next field list; toggleSection always receives one such pair.
     */
    private ImageButton bt_toggle_basika, bt_toggle_loipa, bt_toggle_stoixeia, bt_toggle_oikonomika, bt_toggle_simeiwseis;
    private View lyt_expand_basika, lyt_expand_loipa, lyt_expand_stoixeia, lyt_expand_oikonomika, lyt_expand_simeiwseis;
    int EEAA=0;
    /**
     * Matched only in onRequestPermissionsResult to choose which location-permission message to
     * show.
     */
    private static final int REQUEST_FINE_LOCATION_CODE = 1;
    /**
     * The client being shown. It stays null in new-client mode or when ClientInfo has no client
     * yet, and most action handlers dereference it without a check.
     */
    private Client pelatis;
    /**
     * Set once the map is ready in initializeMap; the geocoding result and the map click listener
     * both use it.
     */
    private GoogleMap map;
    private SupportMapFragment mapFragment;
    private NestedScrollView nested_scroll_view;
    private AppBarLayout app_bar_layout;
    private LinearLayout basika, stoixeia, oikonomika, loipa, simeiwseis, barlayout,
            lploigisi, lapostolisms, lneaprosfora, leispraji, ltilefwnikiklisi, phoneslayout;
    private ImageView icon_searchafm, imgtil1, imgtil2, imgkin, imgemail;;
    private CardView icEispraji, icneaprosfora, icploigisi, icapostolisms, cardEispraji, cardneaprosfora, cardtilefwno1
            ,cardtilefwno2,cardtilefwno3, ictilefwninikiklisi;
    private Button btnapothsxolia, dimiourgiabtn;
    private Spinner katigoriacombo, omadafpacombo;
    private CheckBox checkenergos;
    private TextView txtoldsimeiwseis,txtepwnymia,txttilefwno,txtkinito, txtypoloipo,txtkwdikos,txteispraji,
    txttilefwno1,txttilefwno2,txttilefwno3;
    private ScrollView textscroller;
    private EditText editkodikos, editepwnumia, editepaggelma, editdieuthinsi, editperioxi, editpoli, edittk, edittilefwno1,
            edittilefwno2, editkinito, editemail, editplafon, edittroposplirwmis, editgenikiekptosi, edittziros
    ,editypoloipo, editepwnumo, editonoma, editsimeiwseis, editsustasi, editafm, editdoy, editsxolia;
    private View back_drop;
    /**
     * Last date picked for a note, as day/month/year without zero padding; ondate builds it and
     * puts it into the memo text.
     */
    private String date;

    /**
     * The current rotation decides the direction. At 0 the arrow animates to 180 over 200 ms and
     * true is returned, meaning "open"; at any other angle it animates back to 0 and false is
     * returned. A tap during the animation reads an angle between the two, which is not 0, so it
     * counts as "close".
     */
    public boolean toggleArrow(View view) {
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(180);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }

    /**
     * Returns true only when the layout's behavior is an AppBarLayout.Behavior whose
     * top-and-bottom offset is exactly 0, which means fully expanded. A partly collapsed bar has a
     * nonzero offset and gives false, and so does a missing or different behavior. The cast
     * requires the app bar to sit inside a CoordinatorLayout.
     */
    public boolean isAppBArExpanded(AppBarLayout app_bar) {
        boolean isExpanded = false;
        CoordinatorLayout.Behavior behavior =
                ((CoordinatorLayout.LayoutParams) app_bar.getLayoutParams()).getBehavior();
        if(behavior instanceof AppBarLayout.Behavior){
            isExpanded = ((AppBarLayout.Behavior)behavior).getTopAndBottomOffset() == 0;
        }
        return isExpanded;
    }

    /**
     * The arrow's state decides whether lyt opens or closes, so the arrow and the layout must stay
     * in step. Callers either pass the tapped arrow or pass the matching arrow when the header is
     * tapped.
     */
    private void toggleSection(View view, View lyt) {
        boolean show = toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                  // Collapsing a fully expanded app bar first gives the opened section more room
                  // before the scroll below.
                  if (isAppBArExpanded(app_bar_layout)) {
                        app_bar_layout.setExpanded(false);
                    }
                    // Scrolls relatively, by the section's top plus its last child's bottom plus
                    // 25 px. For example, a top of 400 and a last-child bottom of 300 scroll the
                    // view down by 725 px. lyt must be a LinearLayout with at least one child.
                    int Ytoppoint = lyt.getTop();
                    LinearLayout linear = ((LinearLayout) lyt);
                    View lastview = linear.getChildAt(linear.getChildCount() - 1);
                    int smoothscroll = Ytoppoint + lastview.getBottom() + 25;
                    nested_scroll_view.smoothScrollBy(0, smoothscroll);
                }
            });
        } else {
            ViewAnimation.collapse(lyt);
        }
    }
    /**
     * Main-thread handler created in onViewCreated. It delivers geocoding results from the worker
     * thread and the 250 ms delayed display of the phone list.
     */
    private Handler mainhandler;
    public FragmentClientGenika() {
        // Required empty public constructor
    }
    /**
     * Takes no arguments; the client comes from the host activity, not from a fragment bundle.
     */
    public static FragmentClientGenika newInstance() {
        FragmentClientGenika fragment = new FragmentClientGenika();
        return fragment;
    }
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all lookups and listeners are set up in onViewCreated once the
        // view exists.
        return inflater.inflate(R.layout.fragment_client_genika, container, false);
    }

    /**
     * Wires all five sections so that both the arrow button and the whole header row toggle the
     * section. It must run before FindViews, which registers a touch listener on
     * nested_scroll_view found here.
     */
    private void initComponent(View view) {
        nested_scroll_view = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        app_bar_layout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);

        bt_toggle_basika = (ImageButton)  view.findViewById(R.id.bt_toggle_basika);
        lyt_expand_basika = view.findViewById(R.id.lyt_expand_basika);
        bt_toggle_basika.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleSection(view,lyt_expand_basika);
            }
        });
        // Only the basika arrow starts rotated to 180. Its first tap therefore takes the collapse
        // branch, while the other four arrows start at 0 and open on their first tap.
        toggleArrow(bt_toggle_basika);
        bt_toggle_stoixeia = (ImageButton)  view.findViewById(R.id.bt_toggle_stoixeia);
        lyt_expand_stoixeia = view.findViewById(R.id.lyt_expand_stoixeia);
        bt_toggle_stoixeia.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleSection(view,lyt_expand_stoixeia);
            }
        });
        bt_toggle_oikonomika = (ImageButton)  view.findViewById(R.id.bt_toggle_oikonomika);
        lyt_expand_oikonomika = view.findViewById(R.id.lyt_expand_oikonomika);
        bt_toggle_oikonomika.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleSection(view,lyt_expand_oikonomika);
            }
        });
        bt_toggle_loipa = (ImageButton)  view.findViewById(R.id.bt_toggle_loipa);
        lyt_expand_loipa = view.findViewById(R.id.lyt_expand_loipa);
        bt_toggle_loipa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleSection(view,lyt_expand_loipa);
            }
        });
        bt_toggle_simeiwseis = (ImageButton)  view.findViewById(R.id.bt_toggle_simeiwseis);
        lyt_expand_simeiwseis = view.findViewById(R.id.lyt_expand_simeiwseis);
        bt_toggle_simeiwseis.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleSection(view,lyt_expand_simeiwseis);
            }
        });

        basika = (LinearLayout)  view.findViewById(R.id.basika);
        basika.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleSection(bt_toggle_basika,lyt_expand_basika);
            }
        });
        stoixeia = (LinearLayout)  view.findViewById(R.id.stoixeia);
        stoixeia.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleSection(bt_toggle_stoixeia,lyt_expand_stoixeia);
            }
        });
        oikonomika = (LinearLayout)  view.findViewById(R.id.oikonomika);
        oikonomika.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleSection(bt_toggle_oikonomika,lyt_expand_oikonomika);
            }
        });
        loipa = (LinearLayout)  view.findViewById(R.id.loipa);
        loipa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleSection(bt_toggle_loipa,lyt_expand_loipa);
            }
        });
        simeiwseis = (LinearLayout)  view.findViewById(R.id.simeiwseis);
        simeiwseis.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleSection(bt_toggle_simeiwseis,lyt_expand_simeiwseis);
            }
        });
        // The save button requires a non-empty code in every case. When GlobalFunctions.bOk is
        // "1", it also requires GlobalFunctions.hasConnectionToB and otherwise reports that there
        // is no connection to the test database.
        dimiourgiabtn=(Button)view.findViewById(R.id.dimiourgiabtn) ;
        dimiourgiabtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GlobalFunctions.bOk.equals("1"))
                {
                    if (GlobalFunctions.hasConnectionToB)
                    {
                        if (!TextUtils.isEmpty(editkodikos.getText())) {
                            CheckClientAndUpdate();
                        } else {
                            Toast.makeText(getActivity(), "O κωδικός δεν μπορεί να είναι κενός", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει."
                                , Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    if (!TextUtils.isEmpty(editkodikos.getText())) {
                        CheckClientAndUpdate();
                    } else {
                        Toast.makeText(getActivity(), "O κωδικός δεν μπορεί να είναι κενός", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }
    /**
     * Only text fields that are non-empty are put into the map, so a blank field is left out
     * instead of being sent as empty text. The checkbox and both spinner positions are always
     * included. The AFM is validated before anything is sent.
     */
    private void CheckClientAndUpdate() {
            HashMap<String, Object> fields = new HashMap<>();
            // The type is stored as the string "1", not as a number.
            fields.put("ETYPOS", "1");
            // The AFM is checked only when it is non-blank after trimming. It is rejected when
            // afmOK fails or when checkDuplicateAFM reports it for this code, and the method then
            // returns without saving.
            if (!TextUtils.isEmpty(editafm.getText().toString().trim())) {
                if (!GeneralUtils.afmOK(editafm.getText().toString(), getActivity())
                        || GlobalFunctions.checkDuplicateAFM(editafm.getText().toString().trim(), editkodikos.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "Το ΑΦΜ δεν είναι έγκυρο ή υπάρχει ήδη", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Only in new-client mode is the group EOMADA set to 1.
            if  (getActivity().getIntent().getBooleanExtra("newpelatis", false)){
                fields.put("EOMADA", 1); // default group for new clients
        } if (!TextUtils.isEmpty(editepwnumia.getText())) {
            fields.put("EEPWNYMIA", editepwnumia.getText().toString().trim());
        } fields.put("EENERGOS", checkenergos.isChecked());
            if (!TextUtils.isEmpty(editepaggelma.getText())) {
                fields.put("EEPAGELMA", editepaggelma.getText().toString().trim());
            } if (!TextUtils.isEmpty(editdieuthinsi.getText())) {
                fields.put("EDIEYUYNSH", editdieuthinsi.getText().toString().trim());
            } if (!TextUtils.isEmpty(editperioxi.getText())) {
                fields.put("EPERIOXI", editperioxi.getText().toString().trim());
            } if (!TextUtils.isEmpty(editpoli.getText())) {
                fields.put("EPOLH", editpoli.getText().toString().trim());
            } if (!TextUtils.isEmpty(edittk.getText())) {
                fields.put("ETT", edittk.getText().toString().trim());
            } if (!TextUtils.isEmpty(editafm.getText())) {
                fields.put("EAFM", editafm.getText().toString().trim());
            } if (!TextUtils.isEmpty(edittilefwno1.getText())) {
                fields.put("ETHL1", edittilefwno1.getText().toString().trim());
            } if (!TextUtils.isEmpty(edittilefwno2.getText())) {
                fields.put("ETHL2", edittilefwno2.getText().toString().trim());
            } if (!TextUtils.isEmpty(editkinito.getText())) {
                fields.put("EKINHTO", editkinito.getText().toString().trim());
            } if (!TextUtils.isEmpty(editemail.getText())) {
                fields.put("EEMAIL", editemail.getText().toString().trim());
            }fields.put("EKATHGORIA", katigoriacombo.getSelectedItemPosition());
            fields.put("EFPA", (omadafpacombo.getSelectedItemPosition()));
            if (!TextUtils.isEmpty(editgenikiekptosi.getText())) {
                // A comma is accepted as the decimal mark, so "12,5" becomes 12.5. Text that still
                // fails to parse throws NumberFormatException, which is not caught here.
                fields.put("EEKPTOSI", Double.parseDouble(editgenikiekptosi.getText().toString().trim().replace(",", ".")));
            } if (!TextUtils.isEmpty(editplafon.getText())) {
                // the field is shown with a currency suffix
                fields.put("EPLAFON", Double.parseDouble(editplafon.getText().toString().replace("€", "").trim().replace(",", ".")));
            }
            // Unlike the other text fields, first name and surname are sent without trimming.
            if (!TextUtils.isEmpty(editonoma.getText())) {
                fields.put("EONOMA", editonoma.getText().toString());
            } if (!TextUtils.isEmpty(editonoma.getText())) {
                fields.put("EONOMA", editonoma.getText().toString());
            } if (!TextUtils.isEmpty(editepwnumo.getText())) {
                fields.put("EEPWNYMO", editepwnumo.getText().toString());
            }
            // A non-empty String result shows a "client created" toast with the returned code; an
            // empty result shows nothing. For the type, an existing client's ETYPOS is used and 1
            // is used when pelatis is null.
            new GlobalFunctions.AlterOrCreateNewContact(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    String createdID = (String) output;
                    if (!createdID.isEmpty()) {
                        Toast.makeText(getActivity(), "Ο πελάτης με κωδικό " + createdID
                                + " δημιουργήθηκε με επιτυχία", Toast.LENGTH_SHORT).show();
                    }
                }
            }, false, pelatis == null ? 1 : pelatis.getETYPOS(), "", editkodikos.getText().toString().trim(), fields,null).execute();

    }

    /**
     * Both maps are label-to-code lists. LinkedHashMap keeps insertion order, so the adapter's
     * list follows the put order: positions 0 to 8 here and 0 to 1 for the VAT groups.
     */
    LinkedHashMap<String, Integer> katigoriescombovals = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> fpacombovals = new LinkedHashMap<>();
    /**
     * Put on an existing key only replaces its value, so calling this again, for example when the
     * view is recreated, keeps the map at nine entries. The selection listener does nothing; the
     * chosen position is read only when saving.
     */
    void pupulateKatigories() {
        katigoriescombovals.put("Χονδρικής", 1);
        katigoriescombovals.put("Λιανικής", 2);
        katigoriescombovals.put("Τιμοκατάλογος Νο1", 3);
        katigoriescombovals.put("Τιμοκατάλογος Νο2", 4);
        katigoriescombovals.put("Τιμοκατάλογος Νο3", 5);
        katigoriescombovals.put("Τιμοκατάλογος Νο4", 6);
        katigoriescombovals.put("Ανευ φπα", 7);
        katigoriescombovals.put("Καπέλο", 8);
        katigoriescombovals.put("Αυτοπαράδοση", 9);
        ArrayAdapter<String> katigoriesadapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(katigoriescombovals.keySet()));
        katigoriesadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        katigoriacombo.setAdapter(katigoriesadapter);
        katigoriacombo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * Two VAT groups, at spinner positions 0 and 1, filled the same way as the categories.
     */
    void populateOmadesFPA() {
        fpacombovals.put("Βασική ομάδα Φπα", 1);
        fpacombovals.put("Μειωμένο φπα", 2);
        ArrayAdapter<String> katigoriesadapterfpa = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(fpacombovals.keySet()));
        katigoriesadapterfpa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);;
        omadafpacombo.setAdapter(katigoriesadapterfpa);
        omadafpacombo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * Appends the note to the stored memo. The month gets +1 because DatePicker months start at 0.
     * The new memo is the old memo trimmed, a newline, the date, a newline, the trimmed note text,
     * a newline and a dashed separator. With an old memo "A" and a note "B" the result is "A", the
     * date, "B" and the separator, each on its own line. An empty memo gives a leading newline.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            date = dayOfMonth + "/" + (month + 1) + "/" + year;
            // With no client the memo starts empty. savesxolia then fails on pelatis.getEEAA(),
            // the exception is caught, and the failure toast is shown.
            String memo = pelatis != null && pelatis.getEMEMO() != null ? pelatis.getEMEMO() : "";
            String oldMemo = memo.trim()+"\n";
            String newMemo = oldMemo +date+"\n" + editsimeiwseis.getText().toString().trim()+"\n---------------------------------";
            new FragmentClientGenika.savesxolia().execute(newMemo);
        }
    };
    /**
     * Writes the memo and a history row on a background thread. It returns null on success and the
     * exception text on failure, and onPostExecute decides its message from that alone.
     */
    public class savesxolia extends AsyncTask<String, Void, String> {
        private String result;
        private Connection conn;
        /**
         * Keeps the memo that was sent so the main thread can show it and store it in pelatis
         * after success.
         */
        private String myparams = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            String sql = "";
            try {
                // Stored before anything can fail, although onPostExecute only uses it on the
                // success path.
                myparams  = params[0];
                conn = ConnectionsClass.startConnection();
                //execute statement with query
                sql = "update epafes set EMEMO=? where EEAA='" +pelatis.getEEAA()+"'"+
                                        "update epafes set eallos=1 where EEAA='" +pelatis.getEEAA()+"'" ;
                PreparedStatement statement = conn.prepareStatement(sql);
                statement.setString(1, params[0]);
                statement.executeUpdate();
                // Records an 'alter' event for the client key, with the server time from getdate()
                // and a comment that names the current ProductsClass.username.
                String hist  ="insert into eshopeventhistory (eeh_entity, eeh_action, eeh_entitykey, eeh_comments, eeh_date)" +
                        "values ('AD_client', 'alter',"+pelatis.getEEAA()+", ?, getdate())";
                PreparedStatement Historystatement = conn.prepareStatement(hist);
                Historystatement.setString(1, "Android Comments added to client by user " + ProductsClass.username);
                Historystatement.executeUpdate();
                conn.close();
            } catch (Exception ex) {
                result = ex.toString();
            } finally {
                try { if (conn != null) conn.close(); } catch (Exception ignored) {}
                return result;
            }

        }
        /**
         * On success the input is cleared and the memo is shown and stored in pelatis, so the next
         * note appends to it. The view is then scrolled toward its end. For example, 20 lines at
         * 40 px give 800, and with a getBottom of 300 the view scrolls by 500 px.
         */
        protected void onPostExecute( String page) {
            if(page == null)
            {
                Toast.makeText(getActivity(), "Το σχόλιο αποθηκεύθηκε επιτυχώς.", Toast.LENGTH_SHORT).show();
                editsimeiwseis.getText().clear();
                txtoldsimeiwseis.setText(myparams.trim());
                pelatis.setEMEMO(myparams);
                txtoldsimeiwseis.scrollTo(0,0);
                int scrollAmount = txtoldsimeiwseis.getLineCount() * txtoldsimeiwseis.getLineHeight();
                txtoldsimeiwseis.scrollBy(0, scrollAmount - txtoldsimeiwseis.getBottom());

            }
            else
                Toast.makeText(getActivity(), "Η αποθήκευση σχολίου απέτυχε", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * One listener serves the five menu rows of the floating button and dispatches on the view id.
     * Every row except the phone row closes the menu through toggleFabMode first. The phone row
     * hides the rows at once and shows the phone list 250 ms later.
     */
    View.OnClickListener listeners = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.leispraji:
                    toggleFabMode(fab);
                    neaEispraji();
                    break;
                case R.id.lapostolisms:
                    toggleFabMode(fab);
                    sendsms(pelatis.getEKINHTO());
                    break;
                case R.id.lneaprosfora:
                    toggleFabMode(fab);
                    neaprosfora();
                    break;
                case R.id.lploigisi:
                    toggleFabMode(fab);
                    ploigisi();
                    break;
                case R.id.ltilefwnikiklisi:
                    hide1stfabLayouts();
                    mainhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            phoneslayout.setVisibility(View.VISIBLE);
                        }
                    }, 250);
                    break;
            }
        }
    };
    /**
     * Copies pelatis into the header texts and the edit fields, so pelatis must be non-null;
     * onViewCreated calls it only then. Money values are shown with two decimals and a "€" suffix,
     * which CheckClientAndUpdate strips off again for the credit limit.
     */
    public void setViewValues()
    {
        // In new-client mode the client is marked active instead of reading EENERGOS.
        if (getActivity().getIntent().getBooleanExtra("newpelatis", false)){
            checkenergos.setChecked(true);
        }else {
            checkenergos.setChecked(pelatis.getEENERGOS());
        }
        // Both spinners are selected by the stored positions, which requires the adapters set by
        // pupulateKatigories and populateOmadesFPA beforehand.
        katigoriacombo.setSelection(pelatis.getEKATHGORIA());
        omadafpacombo.setSelection(pelatis.getEFPA());
        txtepwnymia.setText(pelatis.getEEPWNYMIA());
        txtkwdikos.setText(String.valueOf(pelatis.getEKWDIKOS()));

        // The balance is reduced to a float before formatting with two decimals.
        txtypoloipo.setText(GeneralUtils._2decimalsformat(pelatis.getEYPOLOIPO().floatValue())+"€");
        txttilefwno.setText(pelatis.getETHL1());
        txtkinito.setText(pelatis.getEKINHTO());

        editkodikos.setText(String.valueOf(pelatis.getEKWDIKOS()));
        editepwnumia.setText(pelatis.getEEPWNYMIA());
        editepaggelma.setText(pelatis.getEEPAGELMA());
        editdieuthinsi.setText(pelatis.getEDIEYUYNSH());
        editperioxi.setText(pelatis.getEPERIOXI());
        editpoli.setText(pelatis.getEPOLH());
        edittk.setText(pelatis.getETT());
        edittilefwno1.setText(pelatis.getETHL1());
        edittilefwno2.setText(pelatis.getETHL2());
        editkinito.setText(pelatis.getEKINHTO());
        editemail.setText(pelatis.getEEMAIL());
        edittroposplirwmis.setText(pelatis.getEETRPLIROMIS());
        editgenikiekptosi.setText(String.valueOf(pelatis.getEEKPTOSI()));

        editplafon.setText(GeneralUtils._2decimalsformat(pelatis.getEPLAFON())+"€");
        edittziros.setText(GeneralUtils._2decimalsformat(pelatis.getESTZIROS().floatValue())+"€");
        editypoloipo.setText(GeneralUtils._2decimalsformat(pelatis.getEYPOLOIPO().floatValue())+"€");

        editepwnumo.setText(pelatis.getEEPWNYMO());
        editonoma.setText(pelatis.getEONOMA());
        txtoldsimeiwseis.setText(pelatis.getEMEMO());

        editafm.setText(pelatis.getEAFM());
        editdoy.setText(pelatis.getEDOYSTR());
        editsustasi.setText(pelatis.getESYSTASH());
        editsxolia.setText(pelatis.getESXOLIA());
        // Each phone card is made visible only for a non-empty number. Nothing here hides a card,
        // so a card with no number keeps the visibility it had before.
        if (pelatis.getETHL1()!=null && !pelatis.getETHL1().isEmpty()) {
            cardtilefwno1.setVisibility(View.VISIBLE);
            txttilefwno1.setText("Tηλ 1.: "+pelatis.getETHL1());
        }
        if (pelatis.getETHL2()!=null && !pelatis.getETHL2().isEmpty()) {
            cardtilefwno2.setVisibility(View.VISIBLE);
            txttilefwno2.setText("Tηλ 2.: "+pelatis.getETHL2());
        }
        if (pelatis.getEKINHTO()!=null && !pelatis.getEKINHTO().isEmpty()) {
            cardtilefwno3.setVisibility(View.VISIBLE);
            txttilefwno3.setText("Κιν.: "+pelatis.getEKINHTO());
        }

        // Type 0 labels the action "New payment"; any other type labels it "New receipt".
        if (pelatis != null) {
            if (pelatis.getETYPOS() == 0) {
                txteispraji.setText("Νέα Πληρωμή");
            } else {
                txteispraji.setText("Νέα Είσπραξη");
            }
        }
    }
    /**
     * The order matters here. The handler must exist before any posting. initComponent finds
     * nested_scroll_view before FindViews uses it. The spinners need adapters before setViewValues
     * selects them. Exceptions from mapFragment.onResume, such as a missing map fragment, are
     * ignored.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         mainhandler = new Handler(Looper.getMainLooper());
        initComponent(view);
        FindViews(view);
        try {
            mapFragment.onResume();
        } catch (Exception ex) {

        }
        pupulateKatigories();
        populateOmadesFPA();
        // New-client mode fills the code from GlobalFunctions.getClientCode() and leaves pelatis
        // null, so the map and setViewValues are skipped.
        if (getActivity().getIntent().getBooleanExtra("newpelatis", false)){
            editkodikos.setText(String.valueOf(GlobalFunctions.getClientCode()));
        }else {
            // The cast requires the host to be a ClientInfo activity.
            pelatis = ((ClientInfo) getActivity()).getClient();
            // A link opened before login has no client yet; ClientInfo rebuilds the tabs after it.
            if (pelatis != null) {
                initializeMap();
                setViewValues();
            }
        }
    }
    /**
     * Opens the offer form only when ConnectionsClass.TestCurrentConnection() succeeds. It passes
     * the client's EEAA, the neaprosfora flag set to true and KINSTATUS 1.
     */
    void neaprosfora() {
        if (ConnectionsClass.TestCurrentConnection()) {
            startActivity(new Intent(getActivity(), Paralavi_Paraggelies_Prosofores_Form.class).
                    putExtra("EEAA", pelatis.getEEAA())
                    .putExtra("neaprosfora", true)
                    .putExtra("KINSTATUS", 1));
        } else {
            Toast.makeText(getActivity(), "Παρακαλαώ ελέγξτε την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the receipt dialog from the client's balance, trimmed name, codes, type, category and
     * contact details after a successful connection test. It requires pelatis and a non-null name.
     */
    void neaEispraji() {
        if (ConnectionsClass.TestCurrentConnection()) {
            new EisprajiDialog(getActivity() , pelatis.getEYPOLOIPO().floatValue(),
                    pelatis.getEEPWNYMIA().trim(), pelatis.getEEAA() ,String.valueOf(pelatis.getEKWDIKOS()),
                    String.valueOf(pelatis.getETYPOS()),pelatis.getEKATHGORIA(),pelatis.getEEMAIL(),pelatis.getEEPAGELMA(),
                    pelatis.getEAFM(),pelatis.getEDIEYUYNSH(),pelatis.getETHL1(),pelatis.getESXOLIA(),pelatis.getEEPAGELMA(),
                    pelatis.getEDOYSTR());
        } else {
            Toast.makeText(getActivity(), "Παρακαλαώ ελέγξτε την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the five menu rows at once, without the showOut animation, to make room for the phone
     * list. The rotate flag is left unchanged, so the next tap on the floating button takes the
     * closing branch of toggleFabMode.
     */
    void hide1stfabLayouts() {
        // ground level fab layouts
        ltilefwnikiklisi = (LinearLayout) getActivity().findViewById(R.id.ltilefwnikiklisi);
        ltilefwnikiklisi.setVisibility(View.GONE);
        lapostolisms = (LinearLayout) getActivity().findViewById(R.id.lapostolisms);
        lapostolisms.setVisibility(View.GONE);
        lploigisi = (LinearLayout) getActivity().findViewById(R.id.lploigisi);
        lploigisi.setVisibility(View.GONE);
        lneaprosfora = (LinearLayout) getActivity().findViewById(R.id.lneaprosfora);
        lneaprosfora.setVisibility(View.GONE);
        leispraji  = (LinearLayout) getActivity().findViewById(R.id.leispraji) ;
        leispraji.setVisibility(View.GONE);
    }
    /**
     * Used after a phone card is tapped and when the backdrop is tapped.
     */
    void closefromphonelayout() {
        phoneslayout.setVisibility(View.GONE);
    }
    public void sendsms(String phone) {
        // Only a non-null number of exactly 10 characters is sent. Any other length or a null
        // number shows the "empty" message.
        if (phone != null && !phone.equals("") && phone.length() == 10) {
            // The number is prefixed with +30. The "sms_body" extra supplies the default message
            // text.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + "+30" + phone));
            sendIntent.putExtra("sms_body", "Κείμενο SMS");
            startActivity(sendIntent);
        } else {
            Toast.makeText(getActivity(), "Το κινητό της επαφής είναι κενό.", Toast.LENGTH_SHORT).show();
        }
    }
    // ---------------- ADD NEW ON SIDE FAB ------------------:
    private boolean rotate = false;
    /**
     * The rotate flag is shared by the floating button, the backdrop and the menu rows. Every open
     * and close goes through here, so the flag matches the rows' state. rotateFab receives the
     * requested state and its return value becomes the new flag. When true, the five rows animate
     * in and the backdrop is shown.
     */
    public void toggleFabMode(View v) {
        rotate = ViewAnimation.rotateFab(v, !rotate);
        if (rotate) {
            ViewAnimation.showIn(ltilefwnikiklisi);
            ViewAnimation.showIn(lapostolisms);
            ViewAnimation.showIn(lploigisi);
            ViewAnimation.showIn(lneaprosfora);
            ViewAnimation.showIn(leispraji);
            back_drop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimation.showOut(ltilefwnikiklisi);
            ViewAnimation.showOut(lapostolisms);
            ViewAnimation.showOut(lploigisi);
            ViewAnimation.showOut(lneaprosfora);
            ViewAnimation.showOut(leispraji);
            back_drop.setVisibility(View.GONE);
        }
    }
    /**
     * The activity's floating button that opens the action menu. It is hidden in new-client mode.
     */
    private FloatingActionButton fab;
    /**
     * Looks up fragment views and activity views and attaches their listeners. It must run after
     * initComponent. A failure to find the child map fragment is ignored and leaves mapFragment
     * null.
     */
    public void FindViews(View view) {
        try {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mymap);
        } catch (Exception e) {
        }
        checkenergos = (CheckBox) view.findViewById(R.id.checkenergos);
        katigoriacombo = (Spinner) view.findViewById(R.id.katigoriacombo);
        omadafpacombo = (Spinner) view.findViewById(R.id. omadafpacombo);
        txtepwnymia = (TextView) view.findViewById(R.id.txtepwnymia);
        txtkwdikos = (TextView) view.findViewById(R.id.txtkwdikos);
        txtypoloipo = (TextView) view.findViewById(R.id.txtypoloipo);
        txttilefwno = (TextView) view.findViewById(R.id.txttilefwno);
        txtkinito = (TextView) view.findViewById(R.id.txtkinito);
        txtoldsimeiwseis = (TextView) view.findViewById(R.id.txtoldsimeiwseis);
        // The notes text scrolls on its own inside the outer scroll view. Touching the notes asks
        // the parent not to intercept, so the text scrolls. Touching the outer view allows
        // interception again. Both listeners return false, so normal touch handling continues.
        txtoldsimeiwseis.setMovementMethod(new ScrollingMovementMethod());
        nested_scroll_view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                txtoldsimeiwseis.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        txtoldsimeiwseis.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                txtoldsimeiwseis.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        textscroller = (ScrollView) view.findViewById(R.id.textscroller);
        editkodikos = (EditText) view.findViewById(R.id.editkodikos);
        editepwnumia = (EditText) view.findViewById(R.id.editepwnumia);
        editepaggelma = (EditText) view.findViewById(R.id.editepaggelma);
        editdieuthinsi = (EditText) view.findViewById(R.id.editdieuthinsi);
        editperioxi = (EditText) view.findViewById(R.id.editperioxi);
        editpoli = (EditText) view.findViewById(R.id.editpoli);
        edittk = (EditText) view.findViewById(R.id.edittk);
        edittilefwno1 = (EditText) view.findViewById(R.id.edittilefwno1);
        edittilefwno2 = (EditText) view.findViewById(R.id.edittilefwno2);
        editkinito = (EditText) view.findViewById(R.id.editkinito);
        editemail = (EditText) view.findViewById(R.id.editemail);
        edittroposplirwmis = (EditText) view.findViewById(R.id.edittroposplirwmis);
        editgenikiekptosi = (EditText) view.findViewById(R.id.editgenikiekptosi);
        editplafon = (EditText) view.findViewById(R.id.editplafon);
        edittziros = (EditText) view.findViewById(R.id.edittziros);
        editsxolia = (EditText) view.findViewById(R.id.editsxolia);
        // Turnover is hidden for user groups above 3 and visible for 3 and below.
        if (GlobalFunctions.Usergroup>3) {
            edittziros.setVisibility(View.GONE);
        }else {
            edittziros.setVisibility(View.VISIBLE);
        }
        editypoloipo = (EditText) view.findViewById(R.id.editypoloipo);
        editepwnumo = (EditText) view.findViewById(R.id.editepwnumo);
        editonoma = (EditText) view.findViewById(R.id.editonoma);
        editsimeiwseis = (EditText) view.findViewById(R.id.editsimeiwseis);
        editsustasi = (EditText) view.findViewById(R.id.editsustasi);
        editafm = (EditText) view.findViewById(R.id.editafm);
        editdoy = (EditText) view.findViewById(R.id.editdoy);
        icon_searchafm = (ImageView) view.findViewById(R.id.icon_searchafm);
        // Fills company details from the AFM after three local checks, each of which stops with
        // its own message: the field is empty, afmOK fails, or checkDuplicateAFM finds the AFM.
        // Unlike saving, the text is not trimmed here. A null lookup result changes nothing.
        icon_searchafm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editafm.getText())) {
                    Toast.makeText(getActivity(), "Το ΑΦΜ δεν μπορεί να είναι κενό.", Toast.LENGTH_LONG).show();
                } else {
                    if (GeneralUtils.afmOK(editafm.getText().toString(), getActivity())) {
                            if (!GlobalFunctions.checkDuplicateAFM(editafm.getText().toString(),
                                    editkodikos.getText().toString())) {
                                new GlobalFunctions.getVatfromGSIS(
                                        editafm.getText().toString(),getActivity(), new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {
                                        if(output != null) {
                                            etaireiaInfoFromGSIS = (EtaireiaInfoFromGSIS) output;
                                            // The commercial title is used when present, and the
                                            // registered name otherwise.
                                            if (etaireiaInfoFromGSIS.getCommer_title().isEmpty()) {
                                                editepwnumia.setText(etaireiaInfoFromGSIS.getOnomasia());
                                            }else{ editepwnumia.setText(etaireiaInfoFromGSIS.getCommer_title());}

                                            // A deactivation flag of "0" only shows a warning that
                                            // the AFM is not active. Profession, address, postal
                                            // code and area are filled only for an active AFM.
                                            if (etaireiaInfoFromGSIS.getDeactivation_flag().equals("0")) {
                                                Toast.makeText(getActivity(),
                                                        "Προσοχή!! Το ΑΦΜ " + editafm.getText().toString() + " ΔΕΝ είναι ενεργό!", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getActivity(),
                                                        "Ολοκληρώθηκε η αναζήτηση στοιχείων και το ΑΦΜ του πελάτη είναι ενεργό!", Toast.LENGTH_LONG).show();
                                                if(!etaireiaInfoFromGSIS.getFirm_act_descr().isEmpty()) {
                                                    editepaggelma.setText(etaireiaInfoFromGSIS.getFirm_act_descr());
                                                }else {editepaggelma.setText(etaireiaInfoFromGSIS.getLegal_status_descr());}
                                                editdieuthinsi.setText(etaireiaInfoFromGSIS.getPostal_address() + " " + etaireiaInfoFromGSIS.getPostal_address_no());
                                                edittk.setText(etaireiaInfoFromGSIS.getPostal_zip_code());
                                                editperioxi.setText(etaireiaInfoFromGSIS.getPostal_area_description());
                                                // Geocodes again after the address is filled. When
                                                // pelatis is null, initializeMap reads the edit
                                                // fields, so in new-client mode the address just
                                                // filled is placed on the map.
                                                try {
                                                    mapFragment.onResume();
                                                    initializeMap();
                                                } catch (Exception ex) {}
                                                edittilefwno1.requestFocus();
                                            }
                                        }
                                    }
                                }).execute();
                            } else {
                                Toast.makeText(getActivity(), "Υπάρχει ήδη πελάτης με αυτό το ΑΦΜ. Η ενημέρωση" +
                                        " δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                            }
                    } else {
                        Toast.makeText(getActivity(), "To ΑΦΜ δεν είναι έγυκρο.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // These lookups go through the activity, not the fragment view, because these views belong
        // to the host layout.
        barlayout = (LinearLayout) getActivity().findViewById(R.id.barlayout);
        back_drop = getActivity().findViewById(R.id.back_drop);
        // ground level fab layouts
        ltilefwnikiklisi = (LinearLayout) getActivity().findViewById(R.id.ltilefwnikiklisi);
        lapostolisms = (LinearLayout) getActivity().findViewById(R.id.lapostolisms);
        lploigisi = (LinearLayout) getActivity().findViewById(R.id.lploigisi);
        lneaprosfora = (LinearLayout) getActivity().findViewById(R.id.lneaprosfora);
        leispraji  = (LinearLayout) getActivity().findViewById(R.id.leispraji) ;
        // All five rows share one listener, which tells them apart by id.
        ltilefwnikiklisi.setOnClickListener(listeners);
        lapostolisms.setOnClickListener(listeners);
        lploigisi.setOnClickListener(listeners);
        lneaprosfora.setOnClickListener(listeners);
        leispraji.setOnClickListener(listeners);
        phoneslayout = (LinearLayout) getActivity().findViewById(R.id.phoneslayout);
        // Each phone card dials its number and then hides the phone list.
        cardtilefwno1 = (CardView) getActivity().findViewById(R.id.cardtilefwno1);
        cardtilefwno1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_and_call_phone(pelatis.getETHL1());
                closefromphonelayout();
            }
        });
        cardtilefwno2 = (CardView) getActivity().findViewById(R.id.cardtilefwno2);
        cardtilefwno2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_and_call_phone(pelatis.getETHL2());
                closefromphonelayout();
            }
        });
        cardtilefwno3 = (CardView) getActivity().findViewById(R.id.cardtilefwno3);
        cardtilefwno3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_and_call_phone(pelatis.getEKINHTO());
                closefromphonelayout();
            }
        });
        txttilefwno1 = (TextView) getActivity().findViewById(R.id.txttilefwno1);
        txttilefwno2 = (TextView) getActivity().findViewById(R.id.txttilefwno2);
        txttilefwno3 = (TextView) getActivity().findViewById(R.id.txttilefwno3);
        // Same behavior as the phone row in listeners: hide the menu rows, then show the phone
        // list after 250 ms.
        ictilefwninikiklisi = (CardView) getActivity().findViewById(R.id.ictilefwninikiklisi);
        ictilefwninikiklisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide1stfabLayouts();
                mainhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneslayout.setVisibility(View.VISIBLE);
                    }
                }, 250);
            }
        });
        // The icon cards start their actions directly and do not change the menu state.
        icapostolisms = (CardView) getActivity().findViewById(R.id.icapostolisms);
        icapostolisms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendsms(pelatis.getEKINHTO());
            }
        });
        icploigisi = (CardView) getActivity().findViewById(R.id.icploigisi);
        icploigisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ploigisi();
            }
        });
        icneaprosfora = (CardView) getActivity().findViewById(R.id.icneaprosfora);
        icneaprosfora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neaprosfora();
            }
        });

        icEispraji  = (CardView) getActivity().findViewById(R.id.icEispraji) ;
        icEispraji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neaEispraji();
            }
        });
        txteispraji = (TextView) getActivity().findViewById(R.id.txteispraji);
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_add);
        // Tapping the backdrop closes the menu and the phone list together.
        back_drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(fab);
                closefromphonelayout();
            }
        });
        // Opening or closing the menu also collapses every expanded section. This relies on any
        // visible section having its arrow at 180, which toggleSection keeps true, so each call
        // takes the collapse branch. The phone list is made INVISIBLE rather than GONE.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(v);
                if (lyt_expand_basika.getVisibility()==View.VISIBLE){
                    toggleSection(bt_toggle_basika,lyt_expand_basika);
                }
                if (lyt_expand_stoixeia.getVisibility()==View.VISIBLE){
                    toggleSection(bt_toggle_stoixeia,lyt_expand_stoixeia);
                }
                if (lyt_expand_oikonomika.getVisibility()==View.VISIBLE){
                    toggleSection(bt_toggle_oikonomika,lyt_expand_oikonomika);
                }
                if (lyt_expand_loipa.getVisibility()==View.VISIBLE){
                    toggleSection(bt_toggle_loipa,lyt_expand_loipa);
                }
                if (lyt_expand_simeiwseis.getVisibility()==View.VISIBLE){
                    toggleSection(bt_toggle_simeiwseis,lyt_expand_simeiwseis);
                }

                if (phoneslayout.getVisibility()==View.VISIBLE){
                    phoneslayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // A note is saved only when its text is non-empty. The save goes through the date picker,
        // whose callback ondate builds the memo. Any exception here is swallowed.
        btnapothsxolia = (Button) view.findViewById(R.id.btnapothsxolia);
        btnapothsxolia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
try {
    if (!TextUtils.isEmpty(editsimeiwseis.getText())) {
        showDatePicker();
    } else {
        Toast.makeText(getActivity(), "Τα σχόλια δεν μπορεί να είναι κενά.", Toast.LENGTH_SHORT).show();
    }
}
catch (Exception ex)
{}
            }
        });

        // These icons dial through check_and_call_phone without touching the phone list.
        imgtil1 = (ImageView) view.findViewById(R.id.imgtil1);
        imgtil1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_and_call_phone(pelatis.getETHL1());
            }
        });
        imgtil2 = (ImageView) view.findViewById(R.id.imgtil2);
        imgtil2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_and_call_phone(pelatis.getETHL2());
            }
        });
        imgkin = (ImageView) view.findViewById(R.id.imgkin);
        imgkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_and_call_phone(pelatis.getEKINHTO());
            }
        });
        // The rfc822 type limits the chooser to mail apps. An empty address shows a toast. Any
        // exception, including a null address, is shown as its text in a toast.
        imgemail = (ImageView) view.findViewById(R.id.imgemail);
        imgemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (pelatis.getEEMAIL().isEmpty()) {
                        Toast.makeText(getActivity(), "Tο email είναι κενό.", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{pelatis.getEEMAIL()});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "θέμα");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        //need this to prompts email client only
                        intent.setType("message/rfc822");
                        startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                    }
                } catch (Exception e) {Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();}
            }
        });
        // New-client mode hides the floating button, focuses the AFM field and disables turnover
        // and balance with a grey background. It also ticks active and sets the header to "New
        // client".
        if (getActivity().getIntent().getBooleanExtra("newpelatis", false)) {
                fab.setVisibility(View.GONE);
                editafm.requestFocus();
                edittziros.setEnabled(false);
                edittziros.setBackgroundColor(Color.parseColor("#F0F0F0"));
                editypoloipo.setEnabled(false);
                editypoloipo.setBackgroundColor(Color.parseColor("#F0F0F0"));
               checkenergos.setChecked(true);
               txtepwnymia.setText("Νέος Πελάτης");
        }
    }

    /**
     * Only a 10-character number is dialled. A null phone throws inside the try and shows the
     * "invalid format" toast. When GlobalFunctions.actionPhone is set, the user chooses between
     * the exchange job and the dialer. The parseInt in the "Yes" handler runs later, outside this
     * try.
     */
    public void check_and_call_phone(final String phone) {
        try {
            if (!phone.equals("") && phone.length() == 10) {
                if (!GlobalFunctions.actionPhone.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Κλήση");
                    builder.setMessage("Θέλετε να γίνει η κλήση μέσω τηλεφωνικού κέντρου;");
                    builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the number as a "call" job through
                            // ProductsClass.PreparePCprintJobs with actionPhone parsed as an
                            // integer.
                            new ProductsClass.PreparePCprintJobs("call", phone, Integer.parseInt(GlobalFunctions.actionPhone)).execute();
                        }
                    });
                    builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent call = new Intent("android.intent.action.DIAL");
                            // ACTION_DIAL only opens the dialer with the +30-prefixed number
                            // filled in; the user still places the call.
                            call.setData(Uri.parse("tel:" + "+30" + phone));
                            startActivity(call);
                        }
                    });
                    builder.show();
                } else {
                    Intent call = new Intent("android.intent.action.DIAL");
                    call.setData(Uri.parse("tel:" + "+30" + phone));
                    startActivity(call);
                }
            } else {
                Toast.makeText(getActivity(), "Το τηλέφωνο της επαφής είναι κενό.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Μή έγκυρη μορφή τηλεφωνικού αριθμού.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The map loads asynchronously. Once it is ready, a 50 px left padding is set and geocoding
     * runs on a new thread because Geocoder lookups block. The result is posted back through
     * mainhandler. Tapping the map starts navigation. An exception from getMapAsync, for example
     * with a null mapFragment, shows an error toast.
     */
    private void initializeMap() {
        try {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    map = googleMap;
                    map.setPadding(50, 0, 0, 0);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Geocoder geocoder = new Geocoder(getActivity());
                            List<Address> addresses = null;
                            try {
                                if (pelatis != null) {
                                    // Up to 3 matches are requested for the address plus the city.
                                    // The stored client values are used when pelatis exists, and
                                    // the edit fields otherwise.
                                    addresses = geocoder.getFromLocationName(pelatis.getEDIEYUYNSH() +
                                            " " + pelatis.getEPOLH(), 3);
                                } else {
                                    addresses = geocoder.getFromLocationName(editdieuthinsi.getText().toString()
                                            + " " + editpoli.getText().toString(), 3);
                                }
                                final List<Address> finalAddress = addresses;
                                mainhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null or empty result list shows "address not found"
                                        // and adds no marker.
                                        if (finalAddress == null || finalAddress.size() == 0) {
                                            Toast.makeText(getActivity(), "Η διεύθυνση του πελάτη δεν βρέθηκε.",
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            // Only the first match is used: the camera moves
                                            // there, a marker is added and the camera zooms to
                                            // 16.5.
                                            Address location = finalAddress.get(0);
                                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                            map.addMarker(new MarkerOptions().position(latLng));

                                            map.animateCamera(CameraUpdateFactory.zoomTo(16.5f));
                                        }
                                    }
                                });
                            } catch (IOException e) {
                                // A failed lookup is only printed; the user gets no message in
                                // this case.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            ploigisi();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Σφάλμα προβολής πίνακα", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts turn-by-turn navigation to the stored address, wrapped in single quotes, in the app
     * named by setPackage. A blank address shows a toast. A null address or a missing app throws,
     * and the exception text is shown.
     */
    void ploigisi() {
        try {
            if (!pelatis.getEDIEYUYNSH().trim().equals("")) {
                Uri gmmIntentUri = Uri.parse("google.navigation:q='" + pelatis.getEDIEYUYNSH() + "'");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            } else {
                Toast.makeText(getActivity(), "Η Διεύθυνση της επαφής είναι κενή.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only REQUEST_FINE_LOCATION_CODE. An empty result array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_FINE_LOCATION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Η άδεια τοποθεσίας ενεργοποιήθηκε.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Πρόβλημα παραχώρησης άδειας τοποθεσίας", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Last company lookup result, stored by the AFM search callback.
     */
    private EtaireiaInfoFromGSIS etaireiaInfoFromGSIS;

    /**
     * Opens the picker at today's date; months are passed 0-based, as Calendar gives them. The
     * default locale is set to Greek for the whole process, not only for this dialog. The
     * selection is delivered to ondate.
     */
    private void showDatePicker() {
        DatePickerFragment dateDialog = new DatePickerFragment();
//Set default values for date picker as current date
        Locale.setDefault(new Locale("el"));
        Calendar today = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", today.get(Calendar.YEAR));
        args.putInt("month", today.get(Calendar.MONTH));
        args.putInt("day", today.get(Calendar.DAY_OF_MONTH));
        dateDialog.setArguments(args);
//Set call back to capture selected date
        dateDialog.setCallBack(ondate);
        dateDialog.show(getFragmentManager(), "Date Picker");
    }



}
