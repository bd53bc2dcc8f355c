/*
 * Shows and edits one product record in a pager fragment. It loads the row for kwdikos_eidous on a
 * background task, fills the form, builds an image carousel, and then either updates that record
 * or creates a new one from the form values. The host intent's "isNewItem" extra picks the mode.
 * In new-item mode the toolbar is collapsed, a create button and inline scan icons appear, and a
 * code is generated when none is known. The first load starts only once, when onStart and
 * setUserVisibleHint have both reported the page as started and visible, and alreadyRun then
 * blocks repeats. A floating menu opens single-value actions, several of which write their value
 * to the database at once, and a worker thread turns the carousel every three seconds through
 * myhandler until onStop ends it.
 */
package zalnozo.primemobileerp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import zalnozo.primemobileerp.Utils.ViewAnimation;

/**
 * Expects its host activity to be ItemInfo, because onViewCreated casts getActivity() to it. It
 * reads the floating menu items, the scan icons and the collapsing toolbar from the activity's
 * layout rather than from its own inflated view.
 */
public class Fragment_item_genika extends Fragment {
    /**
     * Index of the carousel page last selected by a TimerRunnable tick. It wraps to 0 after the
     * adapter's last page.
     */
    private int currentPage = 0;
    private ImageButton bt_toggle_basika, bt_toggle_apothiki, bt_toggle_loipa, bt_toggle_timokatlogos, bt_toggle_agores;
    private View ldiagrafieikonas, lorismoseikonas, lektupwsibarcode, lorismosthesis, lapografi, lorismosbar, lpartno;
    private View lyt_expand_basika, lyt_expand_loipa, lyt_expand_apothiki, lyt_expand_timokatalogos, lyt_expand_Agores;
    private LinearLayout basikalinearlayout, apothikilinearlayout, timokatalogoslinearlayout, loipalinearlayout, agoreslinearlayout;
    private AppBarLayout app_bar_layout;
    private TextView txtparaperigrafieidous, txtparlianiki, txtparapothema, txtparaideidous, diathesimastoxwrotxt;
    private RelativeLayout uppderlayout;
    private View parent_view;
    private EditText editpwlithenta, editdiathxwrou, editkodikos, editbarcode, editpartnumber, editperigrafi, editsxolia, editthesi, editapothema, editdesmeumena, editdiathesima, editanamenomena, editteleutaiaparalaui, editproigoumeniagora, editteleutaagora, editmesostathmikokostos, editlianiki, editxondriki, editxondriki1, editxondriki2, editxondriki3, editxondriki4, editpromitheutis, editelaxistiposotita, editauxousaposotita;

    NestedScrollView nested_scroll_view;
    private EditText editkataskeuastis, editbaros, editplatos, editmikos, editupsos;
    EktypwseisBarcodeDialog ektDialog;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Thread myswiperthread;
    private ViewPager viewPager;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. The carousel ticks, the delayed first load and the position reload
     * in setthesi all post through it.
     */
    private Handler myhandler = new Handler();
    /**
     * Holds this fragment so anonymous listeners can pass it to ScanBarcodeDialog and
     * ApografiDialog without writing a qualified this.
     */
    private Fragment fragmentcontext;
    FloatingActionButton fab_add;
    private Button dimiourgiabtn;
    private View back_drop;
    private EditText editorio;
    /**
     * Open state of the floating menu. toggleFabMode flips it and shows or hides the menu items
     * and the backdrop to match.
     */
    private boolean rotate = false;
    private ImageView imgscanbarcode, imgscanpartnumber, imgscanthesi, icon_image_delete, imgpromitheutis;
    private LinearLayout mLinearLayout;
    /**
     * kwdikosbarcode is the barcode as loaded or as returned by the print dialog, and printbarcode
     * requires it to be non-empty. kwdikos_eidous is the item code from the host activity, or the
     * generated code for a new item, and it keys every database call and image path in this class.
     */
    private String kwdikosbarcode, kwdikos_eidous;
    /**
     * Set only by the supplier picker result (request code 3). A non-null kwdikosPromitheuti is
     * sent as appromhth on save, while epwnumiaPromitheuti is only shown in the field.
     */
    private String kwdikosPromitheuti, epwnumiaPromitheuti;
    /**
     * Column-name-to-value map of the last row read by getEidosStuff. It stays null if no row was
     * found or the query failed.
     */
    private HashMap<String, Object> itemValues;
    /**
     * isStarted and isVisible record onStart and setUserVisibleHint. The first load runs when both
     * are true and alreadyRun is false. alreadyRun is set when a load finishes or a new code is
     * generated, so later lifecycle calls do nothing.
     */
    private Boolean isStarted = false, isVisible = false, alreadyRun = false;
    /**
     * Request code that onRequestPermissionsResult matches for the camera permission.
     */
    private static final int REQUEST_CAMERA = 1;
    private String barcode_string_value;
    /**
     * Availability task started by set_item_view_values_hash. It is kept so onStop can cancel it.
     */
    private ProductsClass.getEverything myavailtask;
    /**
     * Most recent scan dialog. onActivityResult forwards a request-212 camera result into it, so
     * it must be assigned before such a result arrives.
     */
    ScanBarcodeDialog scanBarcodeDialog;

    /**
     * Runs when the fragment stops: it asks the carousel loop to end and cancels the availability
     * task. The flag is volatile, so the worker sees it at its next loop check, after at most one
     * more three-second sleep. Any exception here is swallowed so stopping always completes.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (null != runnable) {
                runnable.setStopped(true);
            }
            if (null != myavailtask) {
                myavailtask.cancel(true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Bitmaps shown by the carousel adapter. getEidosStuff.onPostExecute fills it, and
     * openPhotoDialog indexes it by pager position.
     */
    private List<Bitmap> CarouselImagesBitmaps = new ArrayList<Bitmap>();

    /**
     * Takes no arguments. The item code is read from the host activity in onViewCreated, not from
     * fragment arguments.
     */
    public static Fragment_item_genika newInstance() {
        Fragment_item_genika fragment = new Fragment_item_genika();
        return fragment;
    }

    /**
     * Only inflates the layout. Every view lookup and listener happens in onViewCreated, once the
     * view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_genika, container, false);
        return rootView;
    }

    /**
     * Routes activity results by request code. 12 stores a scanned barcode and writes it to the
     * database, 212 passes a scan into the open ScanBarcodeDialog, 111 only fills the barcode
     * field, and 3 takes the supplier chosen in ClientResults. Non-OK results are ignored, so a
     * cancelled scan leaves every field as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch reads extras from data, so a RESULT_OK result must carry an Intent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12) {
                barcode_string_value = data.getStringExtra("result");
                editbarcode.setText(barcode_string_value);
                // Writes the raw scan for kwdikos_eidous right away, with no length check.
                new ProductsClass.UpdateEIDOSBARCODE().execute(barcode_string_value, kwdikos_eidous);
            }
            if (requestCode == 212) {
                barcode_string_value = data.getStringExtra("result");
                // String.valueOf turns a null extra into the text "null" before it reaches the
                // dialog.
                scanBarcodeDialog.modifyEdittext(String.valueOf(barcode_string_value));
            }
            if (requestCode == 111) {
                barcode_string_value = data.getStringExtra("result");
                if (barcode_string_value != null) {
                    // Any non-null scan of up to 15 characters is accepted. A 16-character scan is
                    // refused with a toast and the field keeps its previous text.
                    if (barcode_string_value.length() > 15) {
                        Toast.makeText(getActivity(), "Το barcode που σκανάρατε δεν ειναι έγκυρο", Toast.LENGTH_SHORT).show();
                    } else {
                        editbarcode.setText(barcode_string_value);
                    }
                }
            }
            if (requestCode == 3) {
                // Both extras come from ClientResults, which the supplier icon starts with code 3
                // in new-item mode.
                kwdikosPromitheuti = data.getStringExtra("promitheutisKwdikos");
                epwnumiaPromitheuti = data.getStringExtra("promitheutisEpwnymia");
                editpromitheutis.setText(epwnumiaPromitheuti);
            }
        }
    }

    /**
     * Reports the camera permission outcome for REQUEST_CAMERA. Only grantResults[0] is read, so a
     * single permission is expected in the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Άδεια κάμερας ενεργή!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Απουσία Δικαιωμάτων Κάμερας", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Wires the five collapsible sections. Each arrow button and each header layout toggle the
     * same body, and the header passes its stored arrow so the arrow turns even when the header is
     * tapped. The listeners read the section fields at click time, so assigning those fields after
     * setOnClickListener works.
     */
    private void initComponent(View view) {
        nested_scroll_view = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        app_bar_layout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        uppderlayout = (RelativeLayout) view.findViewById(R.id.uppderlayout);

        ((ImageButton) view.findViewById(R.id.bt_toggle_basika)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSection(view, lyt_expand_basika);
            }
        });
        // expand first section
        bt_toggle_basika = (ImageButton) view.findViewById(R.id.bt_toggle_basika);
        lyt_expand_basika = view.findViewById(R.id.lyt_expand_basika);
        // This only turns the arrow to 180 degrees. The body keeps the visibility the layout gives
        // it, and the next toggle on this section collapses it because the arrow is no longer at
        // 0.
        toggleArrow(bt_toggle_basika);

        ((ImageButton) view.findViewById(R.id.bt_toggle_loipa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSection(view, lyt_expand_loipa);
            }
        });

        bt_toggle_loipa = (ImageButton) view.findViewById(R.id.bt_toggle_loipa);
        lyt_expand_loipa = view.findViewById(R.id.lyt_expand_loipa);

        ((ImageButton) view.findViewById(R.id.bt_toggle_apothiki)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSection(view, lyt_expand_apothiki);
            }
        });
        bt_toggle_apothiki = (ImageButton) view.findViewById(R.id.bt_toggle_apothiki);
        lyt_expand_apothiki = view.findViewById(R.id.lyt_expand_apothiki);

        ((ImageButton) view.findViewById(R.id.bt_toggle_timokatlogos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSection(view, lyt_expand_timokatalogos);
            }
        });
        bt_toggle_timokatlogos = (ImageButton) view.findViewById(R.id.bt_toggle_timokatlogos);
        lyt_expand_timokatalogos = view.findViewById(R.id.lyt_expand_timokatalogos);

        ((ImageButton) view.findViewById(R.id.bt_toggle_agores)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSection(view, lyt_expand_Agores);
            }
        });
        bt_toggle_agores = (ImageButton) view.findViewById(R.id.bt_toggle_agores);
        lyt_expand_Agores = view.findViewById(R.id.lyt_expand_Agores);
        // When Usergroup is above 3, for example 4, the purchases section is hidden: its body here
        // and its header below. onViewCreated hides the header again after FindViews looks it up
        // anew.
        if (GlobalFunctions.Usergroup > 3) {
            lyt_expand_Agores.setVisibility(View.GONE);
        }

        basikalinearlayout = (LinearLayout) view.findViewById(R.id.basikalinearlayout);
        // A tap anywhere on the header toggles the section the same way the arrow does.
        basikalinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(bt_toggle_basika, lyt_expand_basika);
            }
        });

        loipalinearlayout = (LinearLayout) view.findViewById(R.id.loipalinearlayout);
        loipalinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(bt_toggle_loipa, lyt_expand_loipa);
            }
        });

        apothikilinearlayout = (LinearLayout) view.findViewById(R.id.apothikilinearlayout);
        apothikilinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(bt_toggle_apothiki, lyt_expand_apothiki);
            }
        });

        timokatalogoslinearlayout = (LinearLayout) view.findViewById(R.id.timokatalogoslinearlayout);
        timokatalogoslinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(bt_toggle_timokatlogos, lyt_expand_timokatalogos);
            }
        });

        agoreslinearlayout = (LinearLayout) view.findViewById(R.id.agoreslinearlayout);
        if (GlobalFunctions.Usergroup > 3) {
            agoreslinearlayout.setVisibility(View.GONE);
        }
        agoreslinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(bt_toggle_agores, lyt_expand_Agores);
            }
        });


        // The create button saves through doUpdate, the same path as the floating button's long
        // press. FindViews shows it only for a new item.
        this.dimiourgiabtn = (Button) view.findViewById(R.id.dimiourgiabtn);
        this.dimiourgiabtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doUpdate();
            }
        });


    }

    /**
     * Gate before saving. A failed connection test shows a toast and saves nothing. When
     * GlobalFunctions.bOk equals "1", the save also needs GlobalFunctions.hasConnectionToB; for
     * any other value it goes straight to createDictionaryandUpdate.
     */
    public void doUpdate() {

        //sinartisi gia na mporoume na elegxoume an exoume internet acccess wste na prochorisoyme sto naupdatarisoume
        if (ConnectionsClass.TestCurrentConnection()) {
            try {
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // The 100 ms vibration is feedback only. Failure to get the service is ignored so
                // the save still proceeds.
                vibrator.vibrate(100);
            } catch (Exception e) {
            }
            if (GlobalFunctions.bOk.equals("1")) {
                if (GlobalFunctions.hasConnectionToB) {
                    createDictionaryandUpdate();
                } else {
                    Toast.makeText(getActivity(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                }
            } else {
                createDictionaryandUpdate();
            }
        } else {
            Toast.makeText(getActivity(), "Παρακαλώ ελέγξτε την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates the form, then sends a map of column names to values to
     * ProductsClass.AlterOrCreateNewProduct. The description must be non-empty. For a new item the
     * code must not exist already, and the code may never be empty. In those two cases the user
     * may accept a generated code instead, and nothing is saved. Any exception, such as a number
     * that does not parse, is shown as a long toast and nothing is sent.
     */
    public void createDictionaryandUpdate() {
        try {
            // Only a zero-length description is refused here. Text made only of spaces passes this
            // check and is sent trimmed.
            if (TextUtils.isEmpty(editperigrafi.getText())) {
                Toast.makeText(getActivity(), "Η καταχώρηση δεν μπορεί να γίνει όταν η περιγραφή είναι κενή!", Toast.LENGTH_SHORT).show();
            } else {
                // The duplicate-code refusal applies only to a new item, because of the isNewItem
                // condition. An existing item keeps its own code without triggering it.
                if (ProductsClass.CheckifSKUExists(editkodikos.getText().toString().trim()) && getActivity().getIntent().getBooleanExtra("isNewItem", false)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Προσοχή!");
                    builder.setIcon(R.drawable.ic_warning_red);
                    builder.setMessage("Αυτός ο κωδικός υπάρχει ήδη, θέλετε να σας προτείνουμε έναν νέο;");
                    builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Fills editkodikos with a generated code. The save is not repeated,
                            // so the user must press save again.
                            generateKwdikosEidous();
                        }
                    });
                    builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editkodikos.requestFocus();
                        }
                    });
                    AlertDialog dialog1 = builder.create();
                    dialog1.show();
                } else {

                    // Reached by an existing item or by a new item whose code is free. An empty
                    // code is refused the same way, with the offer to generate one.
                    if (TextUtils.isEmpty(editkodikos.getText())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Προσοχή!");
                        builder.setIcon(R.drawable.ic_warning_red);
                        builder.setMessage("Ο Κωδικός του είδους δεν μπορεί να είναι κενός , θέλετε να σας προτείνουμε έναν νέο;");
                        builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                generateKwdikosEidous();
                            }
                        });
                        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editkodikos.requestFocus();
                            }
                        });
                        AlertDialog dialog1 = builder.create();
                        dialog1.show();
                    } else {
                        // Keys are column names. Optional numeric fields are put only when their
                        // text is non-empty, so an emptied field leaves its column out of the map
                        // rather than putting zero.
                        HashMap<String, Object> valuesHash = new HashMap<String, Object>();
                        if (getActivity().getIntent().getBooleanExtra("isNewItem", false)) {
                            // Category and creation timestamp are added only for a new item.
                            // KategoryIDS comes from the host activity's intent.
                            valuesHash.put("apomada", getActivity().getIntent().getStringExtra("KategoryIDS"));
                        }
                        valuesHash.put("apperigrafi", editperigrafi.getText().toString().trim());
                        valuesHash.put("apcreator", ProductsClass.username);
                        // The supplier code is sent only after one was picked in this session. A
                        // supplier loaded from the database is shown by name, but its code is
                        // never stored in kwdikosPromitheuti.
                        if (kwdikosPromitheuti != null) {
                            valuesHash.put("appromhth", kwdikosPromitheuti);
                        }
                        if (getActivity().getIntent().getBooleanExtra("isNewItem", false)) {
                            valuesHash.put("apcreatedate", new Timestamp(System.currentTimeMillis()));
                        }
                        valuesHash.put("apPartNumber", editpartnumber.getText().toString().trim());
                        valuesHash.put("apbarcd", editbarcode.getText().toString().trim());
                        valuesHash.put("apsxolia", editsxolia.getText().toString().trim());
                        valuesHash.put("apthesi", editthesi.getText().toString().trim());
                        if (TextUtils.isEmpty(editlianiki.getText()) == false) {
                            // Prices drop the decimal comma, the euro sign and spaces before
                            // parsing, to undo how set_item_view_values_hash shows them. For
                            // example, "12,50 €" becomes "12.50 €", then "12.50 ", then "12.50",
                            // which parses to 12.5.
                            valuesHash.put("aplianiki", Double.parseDouble(editlianiki.getText().toString().replace(",", ".").replace("€", "").replace(" ", "").trim()));
                        }
                        if (TextUtils.isEmpty(editxondriki.getText()) == false) {
                            valuesHash.put("apxondriki", Double.parseDouble(editxondriki.getText().toString().replace(",", ".").replace("€", "").replace(" ", "").trim()));
                        }
                        if (TextUtils.isEmpty(editxondriki1.getText()) == false) {
                            valuesHash.put("apxondriki1", Double.parseDouble(editxondriki1.getText().toString().replace(",", ".").replace("€", "").replace(" ", "").trim()));
                        }
                        if (TextUtils.isEmpty(editxondriki2.getText()) == false) {
                            valuesHash.put("apxondriki2", Double.parseDouble(editxondriki2.getText().toString().replace(",", ".").replace("€", "").replace(" ", "").trim()));
                        }
                        if (TextUtils.isEmpty(editxondriki3.getText()) == false) {
                            valuesHash.put("apxondriki3", Double.parseDouble(editxondriki3.getText().toString().replace(",", ".").replace("€", "").replace(" ", "").trim()));
                        }
                        if (TextUtils.isEmpty(editxondriki4.getText()) == false) {
                            valuesHash.put("apxondriki4", Double.parseDouble(editxondriki4.getText().toString().replace(",", ".").replace("€", "").replace(" ", "").trim()));
                        }
                        if (TextUtils.isEmpty(editorio.getText()) == false) {
                            // aporio, the sales quantities and the dimensions strip only commas
                            // and spaces, since they are shown without a euro sign. A "€" typed
                            // into one of them makes parseDouble throw, and the outer catch
                            // reports it.
                            valuesHash.put("aporio", Double.parseDouble(editorio.getText().toString().replace(",", ".").replace(" ", "").trim()));
                        }
                        if (TextUtils.isEmpty(editproigoumeniagora.getText()) == false) {
                            valuesHash.put("appagora", Double.parseDouble(editproigoumeniagora.getText().toString().replace(",", ".").replace(" ", "").replace("€", "").trim()));
                        }
                        if (TextUtils.isEmpty(editteleutaagora.getText()) == false) {
                            valuesHash.put("aptagora", Double.parseDouble(editteleutaagora.getText().toString().replace(",", ".").replace(" ", "").replace("€", "").trim()));
                        }
                        if (TextUtils.isEmpty(editmesostathmikokostos.getText()) == false) {
                            valuesHash.put("apmagora", Double.parseDouble(editmesostathmikokostos.getText().toString().replace(",", ".").replace(" ", "").replace("€", "").trim()));
                        }
                        if (TextUtils.isEmpty(editelaxistiposotita.getText()) == false) {
                            valuesHash.put("ap_sales_min_qty", Double.parseDouble(editelaxistiposotita.getText().toString().replace(",", ".").replace(" ", "").trim()));
                        }
                        if (TextUtils.isEmpty(editauxousaposotita.getText()) == false) {
                            valuesHash.put("ap_sales_incr_qty", Double.parseDouble(editauxousaposotita.getText().toString().replace(",", ".").replace(" ", "").trim()));
                        }
                        if (TextUtils.isEmpty(editkataskeuastis.getText()) == false) {
                            // The manufacturer is text, so it is sent trimmed and not parsed.
                            valuesHash.put("apmanufacturer", editkataskeuastis.getText().toString().trim());
                        }
                        if (TextUtils.isEmpty(editbaros.getText()) == false) {
                            valuesHash.put("apweight", Double.parseDouble(editbaros.getText().toString().replace(",", ".").replace(" ", "").trim()));
                        }
                        if (TextUtils.isEmpty(editplatos.getText()) == false) {
                            valuesHash.put("apwidth", Double.parseDouble(editplatos.getText().toString().replace(",", ".").replace(" ", "").trim()));
                        }
                        if (TextUtils.isEmpty(editmikos.getText()) == false) {
                            valuesHash.put("aplength", Double.parseDouble(editmikos.getText().toString().replace(",", ".").replace(" ", "").trim()));
                        }
                        if (TextUtils.isEmpty(editupsos.getText()) == false) {
                            valuesHash.put("apheight", Double.parseDouble(editupsos.getText().toString().replace(",", ".").replace(" ", "").trim()));
                        }

                        // Assigned exactly once on each branch, so it is effectively final and the
                        // callback below may capture it. true updates an existing item; false
                        // creates a new one.
                        boolean ShouldUpdateProductOnly;
                        if (getActivity().getIntent().getBooleanExtra("isNewItem", false)) {
                            ShouldUpdateProductOnly = false;
                        } else {
                            ShouldUpdateProductOnly = true;
                        }
                        // Runs asynchronously, and the fragment learns the outcome only through
                        // processFinish. The code is taken from editkodikos, trimmed. The
                        // remaining arguments are empty strings or null.
                        new ProductsClass.AlterOrCreateNewProduct(new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                // The output is cast to String as the saved item's code. A null
                                // output shows no toast at all.
                                String newkodikos = (String) output;
                                if (newkodikos != null) {
                                    if (ShouldUpdateProductOnly) {
                                        Toast.makeText(getActivity(), "To είδος με κωδικό " + newkodikos + " ενημερώθηκε επιτυχώς!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "To είδος με κωδικό " + newkodikos + " δημιουργήθηκε επιτυχώς!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }, ShouldUpdateProductOnly, editkodikos.getText().toString().trim(), "", valuesHash, null, null, null, null, null, "").execute();
                    }
                }
            }
        } catch (Exception e) {
            // e.toString() includes the exception class. For example, a price typed as "1.2.3"
            // shows a NumberFormatException.
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the arrow's new direction as the section's target state, so arrow and body must stay in
     * step. lyt must be a LinearLayout with at least one child, because the finish callback casts
     * it and reads its last child.
     */
    private void toggleSection(View bt, final View lyt) {
        boolean show = toggleArrow(bt);
        if (show) {
            ViewAnimation.expand(lyt, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                    // scroll so that the last child of the expanded section is visible
                    int y = lyt.getTop();
                    LinearLayout l = (LinearLayout) lyt;
                    View v = l.getChildAt(l.getChildCount() - 1);
                    int k = v.getBottom();
                    // Scrolls by the section's top plus its last child's bottom plus 25 pixels.
                    // For a section at top 400 whose last child ends at 300, the view scrolls down
                    // by 725.
                    nested_scroll_view.smoothScrollBy(0, k + y + 25);
                }
            });
        } else {
            // Collapsing needs no callback, so the scroll position stays where it is.
            ViewAnimation.collapse(lyt);
        }
    }

    /**
     * Returns true when it starts turning the arrow from 0 to 180 degrees, which callers read as
     * expand. Returns false when it turns the arrow back to 0, read as collapse. Each turn lasts
     * 200 ms, and only an exact 0 counts as closed.
     */
    public boolean toggleArrow(View view) {
        if (view.getRotation() == 0) {
            // The animation is started, not awaited. The return value reflects the target angle,
            // not a finished turn.
            view.animate().setDuration(200).rotation(180);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }

    /**
     * Order matters. initComponent assigns dimiourgiabtn, app_bar_layout and the section headers,
     * which FindViews uses in its new-item branch, and FindViews must run before any edit field is
     * read. kwdikos_eidous comes from the host cast to ItemInfo, so any other host throws a
     * ClassCastException here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parent_view = view.findViewById(R.id.parent_view);

        initComponent(view);
        // Opens the "PRMSHAREDPREFS" preferences file in private mode and keeps an editor for
        // later writes.
        sharedPreferences = getActivity().getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        this.ektDialog = new EktypwseisBarcodeDialog(this);
        this.fragmentcontext = this;
        // A barcode reported by the print dialog is stored both in kwdikosbarcode and in the
        // field. Together these satisfy printbarcode's check the next time it runs.
        this.ektDialog.setResponseInterface(new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                kwdikosbarcode = String.valueOf(output);
                editbarcode.setText(kwdikosbarcode);
            }
        });
        FindViews(view);
        kwdikos_eidous = ((ItemInfo) getActivity()).get_kwdikoseidous();
        // Repeated after FindViews, because FindViews looks the purchases header up again.
        if (GlobalFunctions.Usergroup > 3) {
            agoreslinearlayout.setVisibility(View.GONE);
        }
        parent_view.requestFocus();
    }

    /**
     * position is the zero-based pager index, and the dialog shows the carousel image at that
     * index. A tap anywhere on the full-screen layout closes the dialog.
     */
    public void openPhotoDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_image_fullscreen, null);
        ImageView imageviewdialog = (ImageView) dialogView.findViewById(R.id.imageview);
        builder.setView(dialogView);
        // position must lie within CarouselImagesBitmaps. The carousel tap handler passes the
        // pager's current item, and that adapter is built from this same list.
        Bitmap temp = CarouselImagesBitmaps.get(position);
        // Glide loads the in-memory Bitmap into the dialog's ImageView, with the request tied to
        // that view.
        Glide.with(imageviewdialog).load(temp).into(imageviewdialog);
        final AlertDialog dialog = builder.create();
        dialog.show();
        RelativeLayout relativeLayout = (RelativeLayout) dialogView.findViewById(R.id.relativelayout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes the folder images/<kwdikos_eidous> under the app's internal files directory, with
     * its contents. The success toast appears only when nothing throws, and a failure is silent.
     * Neither the database nor the carousel already on screen is changed.
     */
    public void DeleteLocalPhoto() {
        try {
            GlobalFunctions.DeleteDirectoryRecursive(new File(getActivity().getFilesDir() + "/images/" + kwdikos_eidous));
            Toast.makeText(getActivity(), "Η τοπικές φωτογραφίες του είδους διαγράφτηκαν επιτυχώς απο την συσκευή σας!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    /**
     * Opens the print dialog only when both the stored barcode and the visible field are non-empty
     * after trimming. Otherwise it asks whether to create a barcode, and on yes opens the creation
     * dialog with request code 111, the code onActivityResult uses to fill editbarcode.
     */
    void printbarcode() {
        if (kwdikosbarcode != null) {
            // Trimmed in place, so a barcode of only spaces counts as empty in the check below.
            kwdikosbarcode = kwdikosbarcode.trim();
        }
        if (kwdikosbarcode != null && !kwdikosbarcode.isEmpty() && !editbarcode.getText().toString().trim().isEmpty()) {
            ektDialog.DisplayhowmanybarcodesDialog(kwdikos_eidous);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("ΠΡΟΣΟΧΗ");
            builder.setMessage("Το συγκεκριμένο είδος δεν έχει barcode, Θέλετε να γίνει δημιουργία;");
            builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ektDialog.DisplayHasbarcodeOnitDialog(kwdikos_eidous, 111);
                }
            });
            builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                // The empty handler means declining only closes the dialog.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog1 = builder.create();
            dialog1.show();
        }
    }

    /**
     * Sets the item's barcode through ScanBarcodeDialog and writes it at once with
     * ProductsClass.UpdateEIDOSBARCODE. An empty field opens the dialog directly; a filled field
     * asks for confirmation first. The screen orientation is locked to its current value before
     * any dialog opens, and a failure to lock is ignored.
     */
    void setbarcode() {
        try {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } catch (Exception e) {

        }
        // Every openbarcodeNumberDialog call in this class passes true and request code 212. A
        // camera scan from any of these dialogs therefore returns through onActivityResult's 212
        // branch into scanBarcodeDialog.
        Boolean isnewbarcode = true;
        // Empty after trimming counts as no barcode, so the dialog opens without asking.
        if (editbarcode.getText().toString().trim().isEmpty()) {
            scanBarcodeDialog = new ScanBarcodeDialog(fragmentcontext);
            scanBarcodeDialog.openbarcodeNumberDialog(isnewbarcode, 212);
            scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε το Barcode για το είδος");
            scanBarcodeDialog.modifyHint("Barcode");
            scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    String user_input = (String) output;
                    if (user_input != null) {
                        // With no barcode yet, lengths from 12 to 15 are accepted: 12 or 15
                        // characters pass, while 11 or 16 get a toast and nothing is written. The
                        // length is measured before trimming. The field shows the trimmed text,
                        // but the update receives the input as it came.
                        if (user_input.length() > 15 || user_input.length() < 12) {
                            Toast.makeText(getActivity(), "Το barcode που σκανάρατε δεν ειναι έγκυρο", Toast.LENGTH_SHORT).show();
                        } else {
                            editbarcode.setText(user_input.trim());
                            // Sent at once for kwdikos_eidous, independent of the form's save
                            // button.
                            new ProductsClass.UpdateEIDOSBARCODE().execute(user_input, kwdikos_eidous);
                        }
                    }
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("ΠΡΟΣΟΧΗ");
            builder.setMessage("Το συγκεκριμένο είδος έχει ήδη barcode, Θέλετε να συνεχίσετε;");
            builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scanBarcodeDialog = new ScanBarcodeDialog(fragmentcontext);
                    Boolean isnewbarcode = true;
                    scanBarcodeDialog.openbarcodeNumberDialog(isnewbarcode, 212);
                    scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε το Barcode για το είδος");
                    scanBarcodeDialog.modifyHint("Barcode");
                    scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            String user_input = (String) output;
                            if (user_input != null) {
                                // When replacing an existing barcode, only 12 or 13 characters are
                                // accepted. A 14-character input that the empty-field branch would
                                // take is refused here.
                                if (user_input.length() > 13 || user_input.length() < 12) {
                                    Toast.makeText(getActivity(), "Το barcode που σκανάρατε δεν ειναι έγκυρο", Toast.LENGTH_SHORT).show();
                                } else {
                                    editbarcode.setText(user_input.trim());
                                    new ProductsClass.UpdateEIDOSBARCODE().execute(user_input, kwdikos_eidous);
                                }
                            }
                        }
                    });
                }
            });
            builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog1 = builder.create();
            dialog1.show();
        }
    }

    /**
     * Sets the item's position and writes it with ProductsClass.UpdateEIDOSTHESI. Both branches
     * give the dialog the item code. Only the replace branch marks the dialog with
     * setisThesi(true) and registers a completion callback that rereads the stored position.
     */
    void setthesi() {
        try {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } catch (Exception e) {

        }
        // Follows the same empty-or-confirm pattern as setbarcode, but accepts any text without a
        // length check.
        if (editthesi.getText().toString().trim().isEmpty()) {
            scanBarcodeDialog = new ScanBarcodeDialog(fragmentcontext);
            scanBarcodeDialog.setKwdikoseidous(kwdikos_eidous);
            Boolean isnewbarcode = true;
            scanBarcodeDialog.openbarcodeNumberDialog(isnewbarcode, 212);
            scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε θέση για το είδος");
            scanBarcodeDialog.modifyHint("Θέση");
            scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    String user_input = (String) output;
                    // A null result leaves both the field and the database untouched.
                    if (user_input != null) {
                        editthesi.setText(user_input.trim());
                        new ProductsClass.UpdateEIDOSTHESI().execute(user_input, kwdikos_eidous);
                    }
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("ΠΡΟΣΟΧΗ");
            builder.setMessage("Το συγκεκριμένο είδος έχει ήδη θέση, Θέλετε να συνεχίσετε;");
            builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scanBarcodeDialog = new ScanBarcodeDialog(fragmentcontext);
                    scanBarcodeDialog.setisThesi(true);
                    scanBarcodeDialog.setKwdikoseidous(kwdikos_eidous);
                    Boolean isnewbarcode = true;
                    scanBarcodeDialog.openbarcodeNumberDialog(isnewbarcode, 212);
                    scanBarcodeDialog.changeTitle("Επιλέξτε ή σκανάρετε θέση για το είδος");
                    scanBarcodeDialog.modifyHint("θέση");
                    scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            String user_input = (String) output;
                            editthesi.setText(user_input.trim());
                            new ProductsClass.UpdateEIDOSTHESI().execute(user_input, kwdikos_eidous);
                        }
                    });
                    // reload the stored position shortly after the dialog reports completion
                    scanBarcodeDialog.setSumplirwsiCallback(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            // Waits 500 ms, then reads the position with
                            // ProductsClass.getProductAPTHESI on myhandler's thread. The value
                            // read replaces whatever processFinish put into the field.
                            myhandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String newposition = ProductsClass.getProductAPTHESI(kwdikos_eidous);
                                    editthesi.setText(newposition);
                                }
                            }, 500);
                        }
                    });
                }
            });
            builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog1 = builder.create();
            dialog1.show();
        }
    }

    /**
     * Opens ApografiDialog with the item code, the trimmed description and two values parsed from
     * the form. Both fields must hold numbers in the form set_item_view_values_hash writes: commas
     * become points and "€" is removed, so "3,20€" parses to 3.2. An empty field makes parseDouble
     * throw.
     */
    void doapografi() {
        double apothemanow = Double.parseDouble(editapothema.getText().toString().replace(",", ".").replace("€", ""));
        double mesostathmikiagora = Double.parseDouble(editmesostathmikokostos.getText().toString().replace(",", ".").replace("€", ""));

        ApografiDialog apografidialog = new ApografiDialog(fragmentcontext, kwdikos_eidous, editperigrafi.getText().toString().trim(), apothemanow, mesostathmikiagora);
        apografidialog.openApografiDialogFragment();
    }

    /**
     * Same flow as setbarcode for the part number, written with ProductsClass.UpdateEIDOSPartNO,
     * but with no length check. Text from the dialog is trimmed into the field and sent to the
     * update as it came.
     */
    void setpartnumber() {
        try {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } catch (Exception e) {

        }
        if (editpartnumber.getText().toString().trim().isEmpty()) {
            scanBarcodeDialog = new ScanBarcodeDialog(fragmentcontext);
            Boolean isnewbarcode = true;
            scanBarcodeDialog.openbarcodeNumberDialog(isnewbarcode, 212);
            scanBarcodeDialog.changeTitle("Συμπληρώστε ή σκανάρετε το part number του είδους.");
            scanBarcodeDialog.modifyHint("PartNumber");
            scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    String user_input = (String) output;
                    editpartnumber.setText(user_input.trim());
                    new ProductsClass.UpdateEIDOSPartNO().execute(user_input, kwdikos_eidous);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("ΠΡΟΣΟΧΗ");
            builder.setMessage("Το συγκεκριμένο είδος  έχει ήδη part number, Θέλετε να συνεχίσετε;");
            builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scanBarcodeDialog = new ScanBarcodeDialog(fragmentcontext);
                    Boolean isnewbarcode = true;
                    scanBarcodeDialog.openbarcodeNumberDialog(isnewbarcode, 212);
                    scanBarcodeDialog.changeTitle("Συμπληρώστε ή σκανάρετε το part number του είδους.");
                    scanBarcodeDialog.modifyHint("PartNumber");
                    scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            String user_input = (String) output;
                            editpartnumber.setText(user_input.trim());
                            new ProductsClass.UpdateEIDOSPartNO().execute(user_input, kwdikos_eidous);
                        }
                    });
                }
            });
            builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog1 = builder.create();
            dialog1.show();
        }
    }

    /**
     * Hands image selection to plaincropactivity, with the item code passed as the
     * "kwdikos_eidous" extra. It is started with startActivity, so no result comes back here.
     */
    void set_eikona() {
        Intent plaincrop = new Intent(getActivity(), plaincropactivity.class);
        plaincrop.putExtra("kwdikos_eidous", kwdikos_eidous);
        startActivity(plaincrop);
    }


    private File createImageFile() throws IOException {
        String imageFileName = "tempimg";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;

    }

    /**
     * Finds the form fields in the fragment's view, and the floating menu, toolbar and scan icons
     * in the activity's layout, then sets the listeners. Read-only fields are disabled and greyed
     * with #F0F0F0. For a new item it switches to create mode: the toolbar is collapsed and
     * hidden, the create button and inline scan icons appear, and the floating button is hidden.
     */
    public void FindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabDots);
        // Passing true makes the tab dots follow adapter changes, so they update when
        // getEidosStuff calls setAdapter later.
        tabLayout.setupWithViewPager(viewPager, true);
        apothikilinearlayout = (LinearLayout) view.findViewById(R.id.apothikilinearlayout);
        timokatalogoslinearlayout = (LinearLayout) view.findViewById(R.id.timokatalogoslinearlayout);
        agoreslinearlayout = (LinearLayout) view.findViewById(R.id.agoreslinearlayout);
        loipalinearlayout = (LinearLayout) view.findViewById(R.id.loipalinearlayout);

        txtparapothema = (TextView) view.findViewById(R.id.txtparapothema);
        txtparlianiki = (TextView) view.findViewById(R.id.txtparlianiki);
        txtparaperigrafieidous = (TextView) view.findViewById(R.id.txtparaperigrafieidous);
        txtparaideidous = (TextView) view.findViewById(R.id.txtparaideidous);

        editpwlithenta = (EditText) view.findViewById(R.id.editpwlithenta);
        editdiathxwrou = (EditText) view.findViewById(R.id.editdiathxwrou);
        editkodikos = (EditText) view.findViewById(R.id.editkodikos);
        // editkodikos starts with the grey background. The new-item branch below enables it and
        // gives it a white drawable.
        editkodikos.setBackgroundColor(Color.parseColor("#F0F0F0"));
        editbarcode = (EditText) view.findViewById(R.id.editbarcode);
        editpartnumber = (EditText) view.findViewById(R.id.editpartnumber);
        editperigrafi = (EditText) view.findViewById(R.id.editperigrafi);
        editsxolia = (EditText) view.findViewById(R.id.editsxolia);
        editthesi = (EditText) view.findViewById(R.id.editthesi);

        editapothema = (EditText) view.findViewById(R.id.editapothema);

        editdesmeumena = (EditText) view.findViewById(R.id.editdesmeumena);

        editdiathesima = (EditText) view.findViewById(R.id.editdiathesima);

        editanamenomena = (EditText) view.findViewById(R.id.editanamenomena);
        editorio = (EditText) view.findViewById(R.id.editorio);
        editteleutaiaparalaui = (EditText) view.findViewById(R.id.editteleutaiaparalaui);
        editproigoumeniagora = (EditText) view.findViewById(R.id.editproigoumeniagora);
        editteleutaagora = (EditText) view.findViewById(R.id.editteleutaagora);
        editmesostathmikokostos = (EditText) view.findViewById(R.id.editmesostathmikokostos);
        editlianiki = (EditText) view.findViewById(R.id.editlianiki);
        editxondriki = (EditText) view.findViewById(R.id.editxondriki);
        editxondriki1 = (EditText) view.findViewById(R.id.editxondriki1);
        editxondriki2 = (EditText) view.findViewById(R.id.editxondriki2);
        editxondriki3 = (EditText) view.findViewById(R.id.editxondriki3);
        editxondriki4 = (EditText) view.findViewById(R.id.editxondriki4);
        editpromitheutis = (EditText) view.findViewById(R.id.editpromitheutis);
        diathesimastoxwrotxt = (TextView) view.findViewById(R.id.diathesimastoxwrotxt);
        editelaxistiposotita = (EditText) view.findViewById(R.id.editelaxistiposotita);
        editauxousaposotita = (EditText) view.findViewById(R.id.editauxousaposotita);

        // These menu items live in the activity layout, so they are found through getActivity().
        // All of them share the listeners object, which dispatches on view id.
        lapografi = getActivity().findViewById(R.id.lapografi);
        lorismosbar = getActivity().findViewById(R.id.lorismosbar);
        lpartno = getActivity().findViewById(R.id.lpartno);
        lorismosthesis = getActivity().findViewById(R.id.lorismosthesis);
        lektupwsibarcode = getActivity().findViewById(R.id.lektupwsibarcode);
        ldiagrafieikonas = getActivity().findViewById(R.id.ldiagrafieikonas);
        lektupwsibarcode.setOnClickListener(listeners);
        lorismosthesis.setOnClickListener(listeners);
        lpartno.setOnClickListener(listeners);
        lorismosbar.setOnClickListener(listeners);
        lapografi.setOnClickListener(listeners);
        lorismoseikonas = getActivity().findViewById(R.id.lorismoseikonas);
        lorismoseikonas.setOnClickListener(listeners);
        ldiagrafieikonas.setOnClickListener(listeners);

        // The backdrop sits behind the open menu. toggleFabMode shows it with the menu and hides
        // it on close.
        back_drop = getActivity().findViewById(R.id.back_drop);

        editkataskeuastis = (EditText) view.findViewById(R.id.editkataskeuastis);
        editbaros = (EditText) view.findViewById(R.id.editbaros);
        editplatos = (EditText) view.findViewById(R.id.editplatos);
        editmikos = (EditText) view.findViewById(R.id.editmikos);
        editupsos = (EditText) view.findViewById(R.id.editupsos);
        fab_add = (FloatingActionButton) getActivity().findViewById(R.id.fab_add);
        // A long press saves after a confirmation dialog. Returning true consumes the press, so
        // the normal click, which toggles the menu, does not fire as well.
        fab_add.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("ΠΡΟΣΟΧΗ");
                builder.setMessage("θέλετε να ενημερώσετε αυτό το είδος στη βάση σας;");
                builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doUpdate();
                    }
                });
                builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
        });
        // Tapping the backdrop closes the open menu, with the floating button passed as the view
        // to rotate.
        back_drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(fab_add);
            }
        });
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMode(view);
            }
        });
        imgscanbarcode = (ImageView) getActivity().findViewById(R.id.imgscanbarcode);
        imgscanpartnumber = (ImageView) getActivity().findViewById(R.id.imgscanpartnumber);
        imgscanthesi = (ImageView) getActivity().findViewById(R.id.imgscanthesi);
        icon_image_delete = (ImageView) getActivity().findViewById(R.id.icon_image_delete);
        imgpromitheutis = (ImageView) getActivity().findViewById(R.id.imgpromitheutis);
        // None of these disabled fields appears in the map createDictionaryandUpdate sends, so
        // their values are shown but never saved.
        editapothema.setEnabled(false);
        editapothema.setBackgroundColor(Color.parseColor("#F0F0F0"));
        editdesmeumena.setEnabled(false);
        editdesmeumena.setBackgroundColor(Color.parseColor("#F0F0F0"));
        editdiathesima.setEnabled(false);
        editdiathesima.setBackgroundColor(Color.parseColor("#F0F0F0"));
        editanamenomena.setEnabled(false);
        editanamenomena.setBackgroundColor(Color.parseColor("#F0F0F0"));
        editdiathxwrou.setEnabled(false);
        editdiathxwrou.setBackgroundColor(Color.parseColor("#F0F0F0"));
        editapothema.setEnabled(false);
        editapothema.setBackgroundColor(Color.parseColor("#F0F0F0"));
        editpwlithenta.setEnabled(false);
        editpwlithenta.setBackgroundColor(Color.parseColor("#F0F0F0"));
        // The "isNewItem" extra defaults to false here, so a host that omits it gets edit mode.
        if (getActivity().getIntent().getBooleanExtra("isNewItem", false)) {
            dimiourgiabtn.setText("Δημιουργία Είδους");
            txtparaperigrafieidous.setText("Δημιουργία νέου είδους");
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) getActivity().findViewById(R.id.collapsing_toolbar);
            AppBarLayout.LayoutParams mParams = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
            // Clearing the scroll flags stops the toolbar from collapsing and expanding with the
            // content scroll.
            mParams.setScrollFlags(0);
            // -- collapse top bar
            collapsingToolbarLayout.animate()
                    .translationY(-collapsingToolbarLayout.getBottom()).setInterpolator(
                    new AccelerateInterpolator()).start();
            app_bar_layout.requestLayout();
            app_bar_layout.setVisibility(View.GONE);
            diathesimastoxwrotxt.setVisibility(View.GONE);
            dimiourgiabtn.setVisibility(View.VISIBLE);
            // The code is editable only in create mode. For an existing item it stays greyed.
            editkodikos.setEnabled(true);
            editkodikos.setBackground(getActivity().getResources().getDrawable(R.drawable.edit_text_round_bg_white));
            editapothema.setEnabled(false);
            editapothema.setBackgroundColor(Color.parseColor("#F0F0F0"));
            editdesmeumena.setEnabled(false);
            editdesmeumena.setBackgroundColor(Color.parseColor("#F0F0F0"));
            editdiathesima.setEnabled(false);
            editdiathesima.setBackgroundColor(Color.parseColor("#F0F0F0"));
            editanamenomena.setEnabled(false);
            editanamenomena.setBackgroundColor(Color.parseColor("#F0F0F0"));
            editdiathxwrou.setEnabled(false);
            editdiathxwrou.setBackgroundColor(Color.parseColor("#F0F0F0"));

            // In create mode the floating button is hidden, so the menu actions that write single
            // values at once cannot be reached. Barcode, part number and position are filled by
            // the inline icons and saved together with the rest of the form.
            fab_add.setVisibility(View.GONE);
            imgscanbarcode.setVisibility(View.VISIBLE);
            imgscanpartnumber.setVisibility(View.VISIBLE);
            imgscanthesi.setVisibility(View.VISIBLE);
            icon_image_delete.setVisibility(View.VISIBLE);
            imgpromitheutis.setVisibility(View.VISIBLE);


            // Weights 9 and 1 give each field nine tenths of its row and the icon beside it the
            // remaining tenth. Each icon also gets 10-pixel side margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 9
            );
            editpromitheutis.setLayoutParams(params);
            editbarcode.setLayoutParams(params);
            editpartnumber.setLayoutParams(params);
            editthesi.setLayoutParams(params);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1
            );
            params1.setMargins(10, 0, 10, 0);
            imgscanbarcode.setLayoutParams(params1);
            // Unlike setbarcode, this only fills editbarcode. There is no length check and no
            // database write until the form is saved.
            imgscanbarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    } catch (Exception e) {

                    }
                    Boolean isnewbarcode = true;
                    // TextUtils.isEmpty does not trim, so a field holding only spaces takes the
                    // confirmation branch.
                    if (TextUtils.isEmpty(editbarcode.getText())) {
                        scanBarcodeDialog = new ScanBarcodeDialog(fragmentcontext);
                        scanBarcodeDialog.openbarcodeNumberDialog(isnewbarcode, 212);
                        scanBarcodeDialog.changeTitle("Συμπληρώστε ή σκανάρετε το barcode του είδους.");
                        scanBarcodeDialog.modifyHint("Barcode");
                        scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                String user_input = (String) output;
                                editbarcode.setText(user_input.trim());
                            }
                        });
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("ΠΡΟΣΟΧΗ");
                        builder.setMessage("Το συγκεκριμένο είδος  έχει ήδη barcode, Θέλετε να συνεχίσετε;");
                        builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                scanBarcodeDialog = new ScanBarcodeDialog(fragmentcontext);
                                Boolean isnewbarcode = true;
                                scanBarcodeDialog.openbarcodeNumberDialog(isnewbarcode, 212);
                                scanBarcodeDialog.changeTitle("Συμπληρώστε ή σκανάρετε το barcode του είδους.");
                                scanBarcodeDialog.modifyHint("Barcode");
                                scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {
                                        String user_input = (String) output;
                                        editbarcode.setText(user_input.trim());
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog dialog1 = builder.create();
                        dialog1.show();
                    }
                }
            });
            imgscanpartnumber.setLayoutParams(params1);
            imgscanpartnumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    } catch (Exception e) {

                    }
                    Boolean isnewbarcode = true;
                    // Same fill-only pattern for the part number. The value reaches the database
                    // only through the form's save as apPartNumber.
                    if (TextUtils.isEmpty(editpartnumber.getText())) {
                        scanBarcodeDialog = new ScanBarcodeDialog(fragmentcontext);
                        scanBarcodeDialog.openbarcodeNumberDialog(isnewbarcode, 212);
                        scanBarcodeDialog.changeTitle("Συμπληρώστε ή σκανάρετε το part number του είδους.");
                        scanBarcodeDialog.modifyHint("PartNumber");
                        scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                String user_input = (String) output;
                                editpartnumber.setText(user_input.trim());
                            }
                        });
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("ΠΡΟΣΟΧΗ");
                        builder.setMessage("Το συγκεκριμένο είδος  έχει ήδη part number, Θέλετε να συνεχίσετε;");
                        builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                scanBarcodeDialog = new ScanBarcodeDialog(fragmentcontext);
                                Boolean isnewbarcode = true;
                                scanBarcodeDialog.openbarcodeNumberDialog(isnewbarcode, 212);
                                scanBarcodeDialog.changeTitle("Συμπληρώστε ή σκανάρετε το part number του είδους.");
                                scanBarcodeDialog.modifyHint("PartNumber");
                                scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {
                                        String user_input = (String) output;
                                        editpartnumber.setText(user_input.trim());
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog dialog1 = builder.create();
                        dialog1.show();
                    }
                }
            });
            imgscanthesi.setLayoutParams(params1);
            imgscanthesi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    } catch (Exception e) {

                    }
                    Boolean isnewbarcode = true;
                    // Same fill-only pattern for the position, which is saved with the form as
                    // apthesi.
                    if (TextUtils.isEmpty(editthesi.getText())) {
                        scanBarcodeDialog = new ScanBarcodeDialog(fragmentcontext);
                        scanBarcodeDialog.openbarcodeNumberDialog(isnewbarcode, 212);
                        scanBarcodeDialog.changeTitle("Συμπληρώστε ή σκανάρετε την θέση του είδους.");
                        scanBarcodeDialog.modifyHint("Θέση");
                        scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                String user_input = (String) output;
                                editthesi.setText(user_input.trim());
                            }
                        });
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("ΠΡΟΣΟΧΗ");
                        builder.setMessage("Το συγκεκριμένο είδος  έχει ήδη Θέση, Θέλετε να συνεχίσετε;");
                        builder.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                scanBarcodeDialog = new ScanBarcodeDialog(fragmentcontext);
                                Boolean isnewbarcode = true;
                                scanBarcodeDialog.openbarcodeNumberDialog(isnewbarcode, 212);
                                scanBarcodeDialog.changeTitle("Συμπληρώστε ή σκανάρετε την θέση του είδους.");
                                scanBarcodeDialog.modifyHint("Θέση");
                                scanBarcodeDialog.setAsyncreasponse(new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {
                                        String user_input = (String) output;
                                        editthesi.setText(user_input.trim());
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog dialog1 = builder.create();
                        dialog1.show();
                    }


                }
            });
            imgpromitheutis.setLayoutParams(params1);
            imgpromitheutis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the supplier list with request code 3 and the
                    // "started_from_apothikiitemgenika" extra set to true. The pick comes back in
                    // onActivityResult.
                    Intent mapthikeIntent = new Intent(getActivity(), ClientResults.class);
                    mapthikeIntent.putExtra("started_from_apothikiitemgenika", true);
                    startActivityForResult(mapthikeIntent, 3);
                }
            });

            // In create mode the delete icon removes the local photos directly, without going
            // through the menu.
            icon_image_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteLocalPhoto();
                }
            });

        }

    }

    /**
     * rotateFab receives the wanted state, and its return value becomes rotate. The items are
     * shown or hidden to match that returned value, and the backdrop is visible exactly while
     * rotate is true.
     */
    public void toggleFabMode(View v) {
        rotate = ViewAnimation.rotateFab(v, !rotate);
        if (rotate) {
            ViewAnimation.showIn(lapografi);
            ViewAnimation.showIn(lorismosbar);
            ViewAnimation.showIn(lpartno);
            ViewAnimation.showIn(lorismosthesis);
            ViewAnimation.showIn(lektupwsibarcode);
            ViewAnimation.showIn(lorismoseikonas);
            ViewAnimation.showIn(ldiagrafieikonas);
            back_drop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimation.showOut(lapografi);
            ViewAnimation.showOut(lorismosbar);
            ViewAnimation.showOut(lpartno);
            ViewAnimation.showOut(lorismosthesis);
            ViewAnimation.showOut(lektupwsibarcode);
            ViewAnimation.showOut(lorismoseikonas);
            ViewAnimation.showOut(ldiagrafieikonas);
            back_drop.setVisibility(View.GONE);
        }
    }

    /**
     * Each menu item first closes the menu, then runs its action. Every action except printbarcode
     * and DeleteLocalPhoto uses the same gate as doUpdate: with bOk equal to "1", it needs
     * hasConnectionToB, or it shows a toast and does nothing.
     */
    View.OnClickListener listeners = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                // Printing runs straight away, without the bOk gate.
                case R.id.lektupwsibarcode:
                    toggleFabMode(fab_add);
                    printbarcode();
                    break;
                case R.id.lorismosthesis:
                    toggleFabMode(fab_add);
                    if (GlobalFunctions.bOk.equals("1")) {
                        if (GlobalFunctions.hasConnectionToB) {
                            setthesi();
                        } else {
                            Toast.makeText(getActivity(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        setthesi();
                    }
                    break;
                case R.id.lapografi:
                    toggleFabMode(fab_add);
                    if (GlobalFunctions.bOk.equals("1")) {
                        if (GlobalFunctions.hasConnectionToB) {
                            doapografi();
                        } else {
                            Toast.makeText(getActivity(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        doapografi();
                    }

                    break;
                case R.id.lorismosbar:
                    toggleFabMode(fab_add);
                    if (GlobalFunctions.bOk.equals("1")) {
                        if (GlobalFunctions.hasConnectionToB) {
                            setbarcode();
                        } else {
                            Toast.makeText(getActivity(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        setbarcode();
                    }
                    break;
                case R.id.lorismoseikonas:
                    toggleFabMode(fab_add);
                    if (GlobalFunctions.bOk.equals("1")) {
                        if (GlobalFunctions.hasConnectionToB) {
                            set_eikona();
                        } else {
                            Toast.makeText(getActivity(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        set_eikona();
                    }
                    break;
                case R.id.ldiagrafieikonas:
                    toggleFabMode(fab_add);
                    DeleteLocalPhoto();
                    break;
                case R.id.lpartno:
                    toggleFabMode(fab_add);
                    if (GlobalFunctions.bOk.equals("1")) {
                        if (GlobalFunctions.hasConnectionToB) {
                            setpartnumber();
                        } else {
                            Toast.makeText(getActivity(), "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        setpartnumber();
                    }
                    break;
            }
        }
    };

    /**
     * Clears focus from the form's edit fields. set_item_view_values_hash calls it after filling
     * them.
     */
    public void clearFocusall() {
        editkodikos.clearFocus();
        editbarcode.clearFocus();
        editpartnumber.clearFocus();
        editperigrafi.clearFocus();
        editsxolia.clearFocus();
        editthesi.clearFocus();
        editapothema.clearFocus();
        editdesmeumena.clearFocus();
        editdiathesima.clearFocus();
        editanamenomena.clearFocus();
        editteleutaiaparalaui.clearFocus();
        editproigoumeniagora.clearFocus();
        editteleutaagora.clearFocus();
        editmesostathmikokostos.clearFocus();
        editlianiki.clearFocus();
        editxondriki.clearFocus();
        editxondriki1.clearFocus();
        editxondriki2.clearFocus();
        editxondriki3.clearFocus();
        editxondriki4.clearFocus();
        editkataskeuastis.clearFocus();
        editbaros.clearFocus();
        editplatos.clearFocus();
        editmikos.clearFocus();
        editupsos.clearFocus();

    }

    /**
     * One of the two triggers for the first load; the other is setUserVisibleHint. Whichever runs
     * second, while alreadyRun is still false, starts the load. A known code loads after 500 ms.
     * With no code, generateKwdikosEidous runs when the "isNewItem" extra is true or absent, since
     * the default here is true.
     */
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;

        // kwdikos_eidous is non-null for an existing item, as taken from the host activity in
        // onViewCreated.
        if (isVisible && isStarted && !alreadyRun) {
            if (kwdikos_eidous != null) {
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A new task is built on each trigger, because an AsyncTask instance can
                        // be executed only once.
                        new getEidosStuff().execute(kwdikos_eidous);
                    }
                }, 500);
            } else if (getActivity().getIntent().getBooleanExtra("isNewItem", true)) {
                generateKwdikosEidous();
            }
        }
    }

    /**
     * Mirrors onStart for visibility changes. If it runs before onStart, isStarted is still false,
     * and onStart performs the load once it runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isStarted && isVisible && !alreadyRun) {
            if (kwdikos_eidous != null) {
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new getEidosStuff().execute(kwdikos_eidous);
                    }
                }, 500);
            } else if (getActivity().getIntent().getBooleanExtra("isNewItem", true)) {
                generateKwdikosEidous();
            }
        }
    }

    /**
     * Asks ProductsClass.CreateNewProductCode for a new code. A non-empty result is trimmed, shown
     * in editkodikos and stored as kwdikos_eidous, and alreadyRun is set so the lifecycle triggers
     * stop generating or loading. Focus then moves to the description. The output must be a
     * non-null String, because isEmpty is called on it.
     */
    public void generateKwdikosEidous() {
        new ProductsClass.CreateNewProductCode(true, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                String kwdikos = (String) output;
                // An empty code leaves the form and alreadyRun unchanged, so a later onStart or
                // visibility change may generate again.
                if (!kwdikos.isEmpty()) {
                    kwdikos = kwdikos.trim();
                    editkodikos.setText(kwdikos);
                    kwdikos_eidous = kwdikos;
                    alreadyRun = true;
                    editperigrafi.requestFocus();
                }
            }
        }).execute();
    }

    /**
     * Reads the item's row on a background thread, then on the UI thread fills the form, builds
     * the carousel and starts its timer. doInBackground binds kwdikos_eidous from the fragment,
     * the same value each caller passes to execute. It returns null on success or the exception
     * text, which onPostExecute does not read.
     */
    public class getEidosStuff extends AsyncTask<String, Void, String> {
        long time;
        StringBuilder stquery;
        private ResultSet set;
        private String query = "";
        private Connection conn;
        private String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            time = System.nanoTime();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                stquery = new StringBuilder();
                // select top 1 is SQL Server syntax. The left outer join keeps the item row when
                // it has no matching supplier contact, leaving eepwnymia null. Only contacts with
                // etypos 0 are joined. aplianiki is selected twice, and both copies go to the same
                // map key.
                stquery.append("select top 1 apoeidh.appolithenta,apoeidh.apmanufacturer,apoeidh.apweight,apoeidh.aplength,apoeidh.apwidth,apoeidh.apheight,apoeidh.ap_sales_min_qty,apoeidh.ap_sales_incr_qty,apoeidh.apid,apoeidh.aporio,");
                stquery.append(" apoeidh.apkodikos, apoeidh.apthesi, apoeidh.apsxolia, apoeidh.apanamenomena, apoeidh.aptparal, apoeidh.appagora, apoeidh.aptagora, apoeidh.apmagora, apoeidh.aplianiki, apoeidh.apxondriki, apoeidh.apxondriki1, apoeidh.apxondriki2, apoeidh.apxondriki3, apoeidh.apxondriki4,");
                stquery.append(" apoeidh.apperigrafi, apoeidh.aplianiki, apoeidh.apapothema, apoeidh.apbarcd, apoeidh.appartnumber,apoeidh.apdesm,apoeidh.appromhth,epafes.eepwnymia from apoeidh left outer join");
                stquery.append(" epafes on apoeidh.appromhth = epafes.ekwdikos and epafes.etypos=0 where apkodikos=?");
                query = stquery.toString().trim();
                // Each load opens its own connection from ConnectionsClass, and the finally block
                // closes it.
                conn = ConnectionsClass.startConnection();
                PreparedStatement cstmt = conn.prepareStatement(query);
                // The item code is bound as a parameter rather than joined into the query text.
                cstmt.setString(1, kwdikos_eidous);
                set = cstmt.executeQuery();
                ResultSetMetaData rsmd = set.getMetaData();
                HashMap<String, Object> workingHash;
                // Only the first row is read. With no row, itemValues keeps its earlier value,
                // which is null on a first load.
                if (set.next()) {
                    int numColumns = rsmd.getColumnCount();
                    workingHash = new HashMap<String, Object>(numColumns);
                    for (int i = 1; i <= numColumns; ++i) {
                        // Keys are the metadata column names, such as "apkodikos", which
                        // set_item_view_values_hash looks up. getObject returns the driver's Java
                        // type for each column. The numeric columns are later cast to BigDecimal
                        // and aptparal to Date, so those columns must map to those types.
                        workingHash.put(rsmd.getColumnName(i), set.getObject(i));
                    }

                    itemValues = workingHash;
                }
            } catch (Exception e) {
                result = e.toString();
            } finally {
                // Closes the result set and then the connection whether or not the query
                // succeeded. A failure while closing is only printed.
                try {
                    if (set != null) {
                        set.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // null means success; otherwise this holds the exception text.
            return result;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            // Set before the form is filled, so even an empty or failed load counts as done, and
            // the lifecycle triggers do not retry it.
            alreadyRun = true;
            if (itemValues != null) {
                set_item_view_values_hash(itemValues);
            }
            // With photo access, up to five images named "o1" to "o5" are fetched for the item,
            // and only the non-null ones are kept. Without it, only the locally stored "-b1.jpg"
            // file is tried.
            if (ProductsClass.accesstophotos) {
                for (int i = 1; i <= 5; i++) {
                    String tempkwd = GeneralUtils.set_eidos_image(kwdikos_eidous);
                    Bitmap tempbmp = ProductsClass.getImageBitmapMainthread(tempkwd, "o" + i);
                    if (tempbmp != null) {
                        CarouselImagesBitmaps.add(tempbmp);
                    }
                }
            } else {
                try {
                    // Path: filesDir/images/<name>/<name>-b1.jpg, where <name> is
                    // GeneralUtils.set_eidos_image(kwdikos_eidous). A missing file decodes to null
                    // and is skipped.
                    Bitmap tempbmp = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/images/" + GeneralUtils.set_eidos_image(kwdikos_eidous) + "/" + GeneralUtils.set_eidos_image(kwdikos_eidous) + "-b1.jpg");
                    if (tempbmp != null) {
                        CarouselImagesBitmaps.add(tempbmp);
                    }
                } catch (Exception e) {
                    String error = e.toString();

                }
            }
            // If no image was found, the bundled placeholder drawable fills the carousel, so the
            // pager gets a page whenever that resource decodes.
            if (CarouselImagesBitmaps.size() == 0) {
                Bitmap tempbmp = BitmapFactory.decodeResource(getResources(), R.drawable.primemobilenoimg);
                if (tempbmp != null) {
                    CarouselImagesBitmaps.add(tempbmp);
                }
            }
            imageadapter adapter = new imageadapter(getActivity(), CarouselImagesBitmaps);
            // A tap on the carousel opens the current page full screen through openPhotoDialog.
            adapter.settabclickerinterfaceresponse(new tabclickerInterface() {
                @Override
                public void processClick() {
                    // Checks for an empty adapter before indexing the bitmap list.
                    if (viewPager.getAdapter().getCount() != 0) {
                        openPhotoDialog(viewPager.getCurrentItem());
                    }
                }
            });
            viewPager.setAdapter(adapter);
            // The timer thread starts only when the adapter has pages. With one page, every tick
            // selects page 0 again, since 0 equals count minus 1.
            if (viewPager.getAdapter().getCount() != 0) {
                myswiperthread = new Thread(runnable);
                myswiperthread.start();
            }
        }
    }

    /**
     * Loops on its own thread: every 3000 ms it posts a page change to myhandler, which advances
     * currentPage and wraps from the last page to 0, giving 0, 1, 2, 0 with three pages. stopped
     * is volatile, so setStopped from the UI thread is seen by the loop. An interrupt also sets
     * stopped, after which one more page change is still posted before the loop ends.
     */
    public class TimerRunnable implements Runnable {
        private volatile boolean stopped = false;

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            // The sleep comes first, so the first page change happens three seconds after the
            // thread starts.
            while (!stopped) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    stopped = true;
                }
                // Posting with delay 0 moves the ViewPager change onto myhandler's thread, because
                // views must not be touched from this worker thread.
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getAdapter() is read on each tick, so the wrap point follows whatever
                        // adapter is set at that moment.
                        if (currentPage == viewPager.getAdapter().getCount() - 1) {
                            currentPage = 0;
                        } else {
                            currentPage++;
                        }
                        // false switches pages without the smooth-scroll animation.
                        viewPager.setCurrentItem(currentPage, false);
                    }
                }, 0);
            }
        }
    }

    /**
     * One instance is shared by every carousel thread started from getEidosStuff, so onStop's
     * single setStopped call reaches each of them at its next loop check.
     */
    private TimerRunnable runnable = new TimerRunnable();

    /**
     * Turns null into an empty string and any other value into its String.valueOf text.
     */
    private static String textOrEmpty(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * This copies a loaded row into the form. Numeric columns are cast to BigDecimal, so each of
     * them must be present and non-null in the map. Text columns go through textOrEmpty, so a null
     * column shows empty.
     */
    public void set_item_view_values_hash(HashMap<String, Object> valuehash) {
        // An empty map skips filling the form, but the availability task below still starts.
        if (!valuehash.isEmpty()) {
            txtparaperigrafieidous.setText(textOrEmpty(valuehash.get("apperigrafi")));
            txtparaideidous.setText("Κωδικός: " + valuehash.get("apkodikos"));
            // The header price is formatted with _2decimalsformat and a euro sign, while the edit
            // fields use _2decimalsformatWithoutBullet.
            txtparlianiki.setText("Τ. Λιανικής : " + GeneralUtils._2decimalsformat((((BigDecimal) valuehash.get("aplianiki")).doubleValue())) + "€");
            editkodikos.setText(String.valueOf(valuehash.get("apkodikos")));
            // Barcode, part number and position are trimmed before display, the same trimming the
            // dialogs apply when setting them.
            editbarcode.setText(((textOrEmpty(valuehash.get("apbarcd")))).trim());
            editpartnumber.setText(((textOrEmpty(valuehash.get("appartnumber")))).trim());
            editperigrafi.setText(textOrEmpty(valuehash.get("apperigrafi")));
            editsxolia.setText(textOrEmpty(valuehash.get("apsxolia")));
            editthesi.setText(((textOrEmpty(valuehash.get("apthesi")))).trim());
            // Money fields get a trailing "€", which createDictionaryandUpdate and doapografi
            // strip again before parsing.
            editteleutaagora.setText(String.valueOf(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("aptagora")).doubleValue())) + "€"));
            editapothema.setText(String.valueOf(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("apapothema")).doubleValue()))));
            txtparapothema.setText("Απόθεμα : " + GeneralUtils._2decimalsformat((((BigDecimal) valuehash.get("apapothema")).doubleValue())));
            editdesmeumena.setText(String.valueOf(GeneralUtils._2decimalsformat((((BigDecimal) valuehash.get("apdesm")).doubleValue()))));
            editpwlithenta.setText(String.valueOf(GeneralUtils._2decimalsformat((((BigDecimal) valuehash.get("appolithenta")).doubleValue()))));
            editelaxistiposotita.setText(String.valueOf(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("ap_sales_min_qty")).doubleValue()))));
            editauxousaposotita.setText(String.valueOf(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("ap_sales_incr_qty")).doubleValue()))));
            // Computed as apapothema minus apdesm. For example, 10 and 3 show as 7, formatted with
            // _2decimalsformat.
            editdiathesima.setText(String.valueOf(GeneralUtils._2decimalsformat((((BigDecimal) valuehash.get("apapothema")).doubleValue() - ((BigDecimal) valuehash.get("apdesm")).doubleValue()))));
            editanamenomena.setText(String.valueOf(GeneralUtils._2decimalsformat((((BigDecimal) valuehash.get("apanamenomena")).doubleValue()))));
            // aptparal must come back as a java.util.Date for this cast. A java.sql.Timestamp or
            // java.sql.Date qualifies, since both extend it.
            editteleutaiaparalaui.setText(String.valueOf(GeneralUtils._greekDateFormatter((Date) valuehash.get("aptparal"))));
            editproigoumeniagora.setText(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("appagora")).doubleValue())) + "€");
            editmesostathmikokostos.setText(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("apmagora")).doubleValue())) + "€");
            editlianiki.setText(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("aplianiki")).doubleValue())) + "€");
            editxondriki.setText(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("apxondriki")).doubleValue())) + "€");
            editxondriki1.setText(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("apxondriki1")).doubleValue())) + "€");
            editxondriki2.setText(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("apxondriki2")).doubleValue())) + "€");
            editxondriki3.setText(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("apxondriki3")).doubleValue())) + "€");
            editxondriki4.setText(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("apxondriki4")).doubleValue())) + "€");
            editkataskeuastis.setText(textOrEmpty(valuehash.get("apmanufacturer")));
            editbaros.setText(String.valueOf(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("apweight")).doubleValue()))));
            editplatos.setText(String.valueOf(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("apwidth")).doubleValue()))));
            editmikos.setText(String.valueOf(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("aplength")).doubleValue()))));
            editupsos.setText(String.valueOf(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("apheight")).doubleValue()))));
            // The supplier is shown by the joined contact name. Its code is not kept, so
            // kwdikosPromitheuti stays unset until the picker is used.
            editpromitheutis.setText(textOrEmpty(valuehash.get("eepwnymia")));
            // Stored for printbarcode, which requires it to be non-empty. A null column becomes
            // the empty string.
            kwdikosbarcode = textOrEmpty(valuehash.get("apbarcd"));
            // aporio is shown without a euro sign, which matches how it is parsed on save: only
            // commas and spaces are stripped.
            editorio.setText(String.valueOf(GeneralUtils._2decimalsformatWithoutBullet((((BigDecimal) valuehash.get("aporio")).doubleValue()))));

        }
        // With a non-zero ProductsClass.userXoros, the availability task gets that value with its
        // third flag on. With zero, the flag is off and 0 is passed. Either way, its result fills
        // both the header label and editdiathxwrou.
        if (ProductsClass.userXoros != 0) {
            myavailtask = new ProductsClass.getEverything(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // The output must be a Double. It is formatted once for the label text and
                    // once for the disabled field.
                    diathesimastoxwrotxt.setText("Διαθ. Χώρου : " + GeneralUtils._2decimalsformat(((Double) output).doubleValue()));
                    editdiathxwrou.setText(String.valueOf(GeneralUtils._2decimalsformat(((Double) output).doubleValue())));
                }
            }, true, true, true, ProductsClass.userXoros, 0);
            // Started for the loaded code and kept in myavailtask, so onStop can cancel it.
            myavailtask.execute(kwdikos_eidous);
        } else {
            myavailtask = new ProductsClass.getEverything(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    diathesimastoxwrotxt.setText("Διαθ. Χώρου : " + GeneralUtils._2decimalsformat(((Double) output).doubleValue()));
                    editdiathxwrou.setText(String.valueOf(GeneralUtils._2decimalsformat(((Double) output).doubleValue())));
                }
            }, true, true, false, 0, 0);
            myavailtask.execute(kwdikos_eidous);
        }
        // Clears focus after the fields are filled and the availability task has been started.
        clearFocusall();
    }
}
