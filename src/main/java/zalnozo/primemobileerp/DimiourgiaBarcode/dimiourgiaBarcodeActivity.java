/*
 * Builds a label of up to five text lines, lets the user style each line, and prints copies on
 * either a paired Bluetooth ESC/POS printer or the built-in SUNMI printer. onCreate binds the
 * views, fills the barcode-type spinner, wires the listeners, starts a background printer search
 * and seeds one style map per line. Each line's style lives in itemsMaps under keys 1 to 5. The
 * options dialog replaces a line's entry, and TextViewRenderLineParams mirrors that entry on the
 * matching EditText. initiatePrint combines each line's text, style and checkbox with the shared
 * length, height and quantity fields into a JSON job, then sends it to whichever printer the
 * spinner shows.
 */
package zalnozo.primemobileerp.DimiourgiaBarcode;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zalnozo.primemobileerp.AsyncResponse;
import zalnozo.primemobileerp.BarcodeDesignDialog;
import zalnozo.primemobileerp.DynamicWidthSpinner;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.PrimeMobilePrintClass;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.Utils.ViewAnimation;

public class dimiourgiaBarcodeActivity extends AppCompatActivity {
    /**
     * Holds the barcode type names from populateSpinner; FillBarcodeType selects an entry by
     * matching a BarcodeType enum name against these strings.
     */
    private DynamicWidthSpinner spinnertyposbarcode;
    /**
     * Lists only the printer found by searchForBTPrinters, so it is empty when none was detected.
     */
    private DynamicWidthSpinner spinnerektywptisbarcode;
    private EditText editgrammi1;
    private EditText editgrammi2;
    private EditText editgrammi3;
    private EditText editgrammi4;
    private EditText editgrammi5;
    /**
     * Maximum characters kept per line; initiatePrint truncates longer trimmed text to this
     * length.
     */
    private EditText editgrammata;
    private EditText editmegethosgrammatwn;
    private EditText editupsosbarcode;
    private EditText editbtnplus;
    private EditText editbtnminus;
    /**
     * Number of copies, parsed in initiatePrint and adjusted by the plus and minus buttons.
     */
    private EditText editposotita;

    private ImageView menudots1;
    private ImageView menudots2;
    private ImageView menudots3;
    private ImageView menudots4;
    private ImageView menudots5;

    private BarcodeDesignDialog dialog;
    private Button btnektupwsi;
    /**
     * Replaced with a new list on the search thread; it is only added to inside runnables posted
     * to the main thread, just before populateBTSpinner wraps it.
     */
    private List<String> thermalPrinters = new ArrayList<>();
    /**
     * Set from the search thread when a paired printer exists; initiatePrint skips Bluetooth
     * printing while it is null and disconnects it after each attempt.
     */
    private BluetoothConnection btcon;
    private ArrayAdapter<String> dataAdapterbarcodeType;

    private CheckBox checkbox1;
    private CheckBox checkbox2;
    private CheckBox checkbox3;
    private CheckBox checkbox4;
    private CheckBox checkbox5;

    private LinearLayout lyt_expand_ruthmiseis;
    private LinearLayout pliroforieslinearlayout;
    private LinearLayout ruthmiseislinearlayout;

    private ImageButton bt_toggle_plirofories;
    private ImageButton bt_toggle_ruthmiseis;

    private NestedScrollView nested_scroll_view;

    /**
     * Maps line number 1 to 5 to that line's style flags (checkbold, checkdoubleline, fontsize,
     * checkkentro, checkaristera, checkdexia).
     */
    private HashMap<Integer, HashMap<String, Object>> itemsMaps = new HashMap<>();

    /**
     * Routes each of the five menu-dot icons to openOptionsMenu with its line number.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menudots1:
                    openOptionsMenu(1);
                    break;
                case R.id.menudots2:
                    openOptionsMenu(2);
                    break;
                case R.id.menudots3:
                    openOptionsMenu(3);
                    break;
                case R.id.menudots4:
                    openOptionsMenu(4);
                    break;
                case R.id.menudots5:
                    openOptionsMenu(5);
                    break;
            }
        }
    };

    /**
     * Keeps at most one of the five checkboxes checked and points the barcode-type spinner at the
     * clicked line's text.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The listener is removed before each setChecked(false) and then put back, so clearing
            // the other boxes does not re-enter this callback and start its own clearing pass.
            // This branch runs whether the box became checked or unchecked, because isChecked is
            // not read.
            switch (buttonView.getId()) {
                case R.id.checkbox1:
                    checkbox2.setOnCheckedChangeListener(null);
                    checkbox2.setChecked(false);
                    checkbox2.setOnCheckedChangeListener(this);
                    checkbox3.setOnCheckedChangeListener(null);
                    checkbox3.setChecked(false);
                    checkbox3.setOnCheckedChangeListener(this);
                    checkbox4.setOnCheckedChangeListener(null);
                    checkbox4.setChecked(false);
                    checkbox4.setOnCheckedChangeListener(this);
                    checkbox5.setOnCheckedChangeListener(null);
                    checkbox5.setChecked(false);
                    checkbox5.setOnCheckedChangeListener(this);
                    FillBarcodeType(editgrammi1.getText().toString());
                    break;
                case R.id.checkbox2:
                    checkbox1.setOnCheckedChangeListener(null);
                    checkbox1.setChecked(false);
                    checkbox1.setOnCheckedChangeListener(this);
                    checkbox3.setOnCheckedChangeListener(null);
                    checkbox3.setChecked(false);
                    checkbox3.setOnCheckedChangeListener(this);
                    checkbox4.setOnCheckedChangeListener(null);
                    checkbox4.setChecked(false);
                    checkbox4.setOnCheckedChangeListener(this);
                    checkbox5.setOnCheckedChangeListener(null);
                    checkbox5.setChecked(false);
                    checkbox5.setOnCheckedChangeListener(this);
                    FillBarcodeType(editgrammi2.getText().toString());
                    break;
                case R.id.checkbox3:
                    checkbox1.setOnCheckedChangeListener(null);
                    checkbox1.setChecked(false);
                    checkbox1.setOnCheckedChangeListener(this);
                    checkbox2.setOnCheckedChangeListener(null);
                    checkbox2.setChecked(false);
                    checkbox2.setOnCheckedChangeListener(this);
                    checkbox4.setOnCheckedChangeListener(null);
                    checkbox4.setChecked(false);
                    checkbox4.setOnCheckedChangeListener(this);
                    checkbox5.setOnCheckedChangeListener(null);
                    checkbox5.setChecked(false);
                    checkbox5.setOnCheckedChangeListener(this);
                    FillBarcodeType(editgrammi3.getText().toString());
                    break;
                case R.id.checkbox4:
                    checkbox1.setOnCheckedChangeListener(null);
                    checkbox1.setChecked(false);
                    checkbox1.setOnCheckedChangeListener(this);
                    checkbox2.setOnCheckedChangeListener(null);
                    checkbox2.setChecked(false);
                    checkbox2.setOnCheckedChangeListener(this);
                    checkbox3.setOnCheckedChangeListener(null);
                    checkbox3.setChecked(false);
                    checkbox3.setOnCheckedChangeListener(this);
                    checkbox5.setOnCheckedChangeListener(null);
                    checkbox5.setChecked(false);
                    checkbox5.setOnCheckedChangeListener(this);
                    FillBarcodeType(editgrammi4.getText().toString());
                    break;
                case R.id.checkbox5:
                    checkbox1.setOnCheckedChangeListener(null);
                    checkbox1.setChecked(false);
                    checkbox1.setOnCheckedChangeListener(this);
                    checkbox2.setOnCheckedChangeListener(null);
                    checkbox2.setChecked(false);
                    checkbox2.setOnCheckedChangeListener(this);
                    checkbox3.setOnCheckedChangeListener(null);
                    checkbox3.setChecked(false);
                    checkbox3.setOnCheckedChangeListener(this);
                    checkbox4.setOnCheckedChangeListener(null);
                    checkbox4.setChecked(false);
                    checkbox4.setOnCheckedChangeListener(this);
                    FillBarcodeType(editgrammi5.getText().toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the views must be bound before the spinners and listeners are set up,
        // and CreateDefaultHashMaps reads the font-size field's layout text, which must parse as
        // an integer.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dimiourgia_barcode);
        FindViews();
        populateSpinner();
        registerHandlers();
        // The search posts its field updates to the main looper, so they run only after onCreate
        // returns and itemsMaps is filled. This matters because the setText on the font-size field
        // fires refreshFontSize.
        searchForBTPrinters();
        CreateDefaultHashMaps();
    }

    /**
     * Seeds every line with left alignment, no bold, single line and the current font-size field
     * value.
     */
    public void CreateDefaultHashMaps() {
        //Create Maps with Default Values.
        HashMap<String, Object> tempHashMap = new HashMap<>();
        tempHashMap.put("checkbold", false);
        tempHashMap.put("checkdoubleline", false);
        tempHashMap.put("fontsize", Integer.parseInt(editmegethosgrammatwn.getText().toString()));
        tempHashMap.put("checkkentro", false);
        tempHashMap.put("checkaristera", true);
        tempHashMap.put("checkdexia", false);
        // The same map instance is stored under all five keys, so a put on it is seen by every
        // line that has not been given its own map by openOptionsMenu.
        itemsMaps.put(1, tempHashMap);
        itemsMaps.put(2, tempHashMap);
        itemsMaps.put(3, tempHashMap);
        itemsMaps.put(4, tempHashMap);
        itemsMaps.put(5, tempHashMap);
    }

    /**
     * Writes the current font-size field value into each line's map and re-renders each line. The
     * field must hold an integer, or parseInt throws.
     */
    public synchronized void refreshFontSize() {
        Iterator it = itemsMaps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            HashMap<String, Object> tempMap = itemsMaps.get(pair.getKey());
            tempMap.put("fontsize", Integer.parseInt(editmegethosgrammatwn.getText().toString()));
            TextViewRenderLineParams((int) pair.getKey(), tempMap);
        }
    }

    /**
     * Builds the print job line by line from itemsMaps and the shared settings, then dispatches it
     * to the printer selected in spinnerektywptisbarcode. Any non-numeric field raises
     * NumberFormatException, which the print button's click handler catches.
     */
    public void initiatePrint() {
        PrimeMobilePrintClass pmpc = new PrimeMobilePrintClass();
        // Adds a blank spacer line before the five content lines; a matching one follows them.
        pmpc.NewPrintLine(" ", "2");

        Iterator it = itemsMaps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();

            HashMap<String, Object> tempHashMap = itemsMaps.get(pair.getKey());

            boolean isBold = false;
            if (tempHashMap.containsKey("checkbold")) {
                if ((boolean) tempHashMap.get("checkbold")) {
                    isBold = true;
                }
            }
            boolean isDoubleLine = false;
            if (tempHashMap.containsKey("checkdoubleline")) {
                if ((boolean) tempHashMap.get("checkdoubleline")) {
                    isDoubleLine = true;
                }
            }
            // Falls back to 34 when a line's map has no fontsize key.
            int fontSize = 34;
            if (tempHashMap.containsKey("fontsize")) {
                fontSize = (int) tempHashMap.get("fontsize");
            }
            boolean isKentro = false;
            if (tempHashMap.containsKey("checkkentro")) {
                if ((boolean) tempHashMap.get("checkkentro")) {
                    isKentro = true;
                }
            }
            // Alignment code 1 is the default. checkaristera gives 0 and checkdexia gives 2, and
            // checkdexia is tested last, so it wins if both flags are true. checkkentro leaves the
            // code at 1.
            int finalAlignment = 1;
            if (tempHashMap.containsKey("checkaristera")) {
                if ((boolean) tempHashMap.get("checkaristera")) {
                    finalAlignment = 0;
                }
            }
            if (tempHashMap.containsKey("checkdexia")) {
                if ((boolean) tempHashMap.get("checkdexia")) {
                    finalAlignment = 2;
                }
            }

            // Looks up the line's EditText and CheckBox by building the resource names
            // editgrammi<key> and checkbox<key>, which is why the map keys must stay 1 to 5.
            EditText tempET = (EditText) findViewById(getResources().getIdentifier("editgrammi" + pair.getKey(), "id", getPackageName()));
            CheckBox tempCB = (CheckBox) findViewById(getResources().getIdentifier("checkbox" + pair.getKey(), "id", getPackageName()));

            // Example: with a length limit of 28, a 30-character trimmed line is cut to its first
            // 28 characters, and shorter lines pass unchanged. The checkbox state and the barcode
            // height field go with every line.
            pmpc.NewPrintLine((tempET.getText().toString().trim().length() > Integer.parseInt(editgrammata.getText().toString())) ? tempET.getText().toString().trim().substring(0, Integer.parseInt(editgrammata.getText().toString())) :
                        tempET.getText().toString().trim(), isBold,
                    tempCB.isChecked(),
                    Integer.parseInt(editupsosbarcode.getText().toString()),
                    finalAlignment, fontSize);
        }
        pmpc.NewPrintLine(" ", "2");
        // The JSON text and copy count are captured as final locals so the SUNMI callback, which
        // runs later, can use them.
        final String jsonText = pmpc.getJSONString();
        final int posotita = Integer.parseInt(editposotita.getText().toString());

        String TempString = (String) spinnerektywptisbarcode.getSelectedItem();
        // These literal names must match the strings added to thermalPrinters in
        // searchForBTPrinters. If the spinner is empty, the selection is null and nothing is
        // printed.
        if ("Bluetooth Printer".equals(TempString)) {
            if (btcon != null) {
                try {
                    // Per the EscPosPrinter constructor, 203 is the printer DPI, 48f the printable
                    // width in millimetres and 32 the characters per line, with Windows-1253
                    // (Greek) text encoding.
                    EscPosPrinter printer = new EscPosPrinter(btcon, 203, 48f, 32, new EscPosCharsetEncoding("Windows-1253", 90));
                    printer.printFormattedText(GlobalFunctions.getPrintJobsLabelPrint(jsonText, posotita, printer));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(dimiourgiaBarcodeActivity.this, "Η εκτύπωση στον Bluetooth εκτυπωτή απέτυχε", Toast.LENGTH_SHORT).show();
                } finally {
                    // Disconnects whether or not printing failed, so each print opens the
                    // connection afresh through the library.
                    btcon.disconnect();
                }
            }
        } else if ("SUNmi Printer".equals(TempString)) {
            if (GlobalFunctions.ISSUNMI()) {
                try {
                    // Binding is asynchronous: the job prints only once onConnected delivers the
                    // service, and the callback then unbinds itself.
                    InnerPrinterManager.getInstance().bindService(this, new InnerPrinterCallback() {
                        @Override
                        protected void onConnected(SunmiPrinterService service) {
                            GlobalFunctions.SUNmiPrintJosLabelPrint(jsonText, service, posotita, false);
                            try {
                                InnerPrinterManager.getInstance().unBindService(dimiourgiaBarcodeActivity.this, this);
                            } catch (InnerPrinterException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onDisconnected() {

                        }
                    });
                } catch (InnerPrinterException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Detects a printer off the main thread, then on the main thread adds its name to
     * thermalPrinters, applies device-specific defaults for line length, font size and barcode
     * height, and refills the printer spinner.
     */
    public void searchForBTPrinters() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                thermalPrinters = new ArrayList<>();
                if (GlobalFunctions.ISSUNMI()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            thermalPrinters.add("SUNmi Printer");

                            //General Settings
                            editgrammata.setText("28");
                            editupsosbarcode.setText("70");
                            // Setting the font size fires the TextWatcher, so every line is
                            // re-rendered at 34/2 = 17.
                            editmegethosgrammatwn.setText("34");

                        }
                    });
                } else {
                    btcon = GlobalFunctions.getPairedBTprinter();
                    if (btcon != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                thermalPrinters.add("Bluetooth Printer");

                                //General Settings
                                editgrammata.setText("29");
                                editmegethosgrammatwn.setText("16");
                                // The font size is fixed at 16 and the field is locked for the
                                // Bluetooth printer.
                                editmegethosgrammatwn.setEnabled(false);
                                editupsosbarcode.setText("20");
                            }
                        });

                    }
                }
                // Posted after the printer-specific runnable, so the main looper runs it second
                // and the spinner sees the added printer name.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        populateBTSpinner();
                    }
                });
            }
        }).start();
    }

    /**
     * Wraps the current thermalPrinters list and selects its first entry without firing a
     * selection callback.
     */
    public void populateBTSpinner() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, thermalPrinters);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerektywptisbarcode.setAdapter(dataAdapter);
        spinnerektywptisbarcode.setSelection(0, false);
    }

    /**
     * These strings must match GeneralUtils.BarcodeType names for FillBarcodeType to find them.
     * The last three types are offered only on SUNMI devices.
     */
    public void populateSpinner() {
        List<String> lstbarcodetype = new ArrayList<>();
        lstbarcodetype.add("EAN13");
        lstbarcodetype.add("EAN8");
        lstbarcodetype.add("UPC_A");
        lstbarcodetype.add("CODE128A");
        if (GlobalFunctions.ISSUNMI()) {
            lstbarcodetype.add("CODE39");
            lstbarcodetype.add("CODE93");
            lstbarcodetype.add("CODE128");
        }
        dataAdapterbarcodeType = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, lstbarcodetype);
        dataAdapterbarcodeType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnertyposbarcode.setAdapter(dataAdapterbarcodeType);
        spinnertyposbarcode.setSelection(0, false);
    }

    /**
     * Binds every view field. It must run before anything else touches them, and it ends by wiring
     * the collapsible sections, which needs the toggle buttons bound first.
     */
    public void FindViews() {
        btnektupwsi = findViewById(R.id.btnektupwsi);
        pliroforieslinearlayout = findViewById(R.id.pliroforieslinearlayout);
        ruthmiseislinearlayout = findViewById(R.id.ruthmiseislinearlayout);
        lyt_expand_ruthmiseis = findViewById(R.id.lyt_expand_ruthmiseis);

        spinnertyposbarcode = (DynamicWidthSpinner) findViewById(R.id.spinnertyposbarcode);
        spinnerektywptisbarcode = (DynamicWidthSpinner) findViewById(R.id.spinnerektywptisbarcode);
        editgrammi1 = findViewById(R.id.editgrammi1);
        editgrammi2 = findViewById(R.id.editgrammi2);
        editgrammi3 = findViewById(R.id.editgrammi3);
        editgrammi4 = findViewById(R.id.editgrammi4);
        editgrammi5 = findViewById(R.id.editgrammi5);
        editgrammata = findViewById(R.id.editgrammata);
        editmegethosgrammatwn = findViewById(R.id.editmegethosgrammatwn);
        editupsosbarcode = findViewById(R.id.editupsosbarcode);
        editposotita = (EditText) findViewById(R.id.editposotita);
        editbtnplus = findViewById(R.id.editbtnplus);
        editbtnminus = findViewById(R.id.editbtnminus);
        bt_toggle_plirofories = (ImageButton) findViewById(R.id.bt_toggle_plirofories);
        bt_toggle_ruthmiseis = (ImageButton) findViewById(R.id.bt_toggle_ruthmiseis);

        //IMAGEVIEWS.
        menudots1 = findViewById(R.id.menudots1);
        menudots2 = findViewById(R.id.menudots2);
        menudots3 = findViewById(R.id.menudots3);
        menudots4 = findViewById(R.id.menudots4);
        menudots5 = findViewById(R.id.menudots5);
        //CHECKBOXES.
        checkbox1 = findViewById(R.id.checkbox1);
        checkbox2 = findViewById(R.id.checkbox2);
        checkbox3 = findViewById(R.id.checkbox3);
        checkbox4 = findViewById(R.id.checkbox4);
        checkbox5 = findViewById(R.id.checkbox5);

        nested_scroll_view = findViewById(R.id.nested_scroll_view);

        RegisterLayoutBehaviours();
    }

    /**
     * Opens the style dialog seeded with the line's current map. The dialog's result replaces that
     * line's entry alone and is rendered at once.
     */
    public void openOptionsMenu(final int linenumber) {
        dialog = new BarcodeDesignDialog(this, linenumber, itemsMaps.get(linenumber));
        dialog.setResponse(new AsyncResponse() {
            @Override
            public void processFinish(Object result) {
                itemsMaps.put(linenumber, (HashMap<String, Object>) result);
                TextViewRenderLineParams(linenumber, (HashMap<String, Object>) result);
            }
        });
    }

    /**
     * Mirrors a line's style map on its EditText. Each key is applied only if present, and for
     * alignment the last true flag checked (checkdexia) overrides the earlier ones.
     */
    void TextViewRenderLineParams(final int linenumber, HashMap<String, Object> hashMap) {
        EditText etv = findViewById(getResources().getIdentifier("editgrammi" + linenumber, "id", getPackageName()));
        if (hashMap.containsKey("checkbold")) {
            if ((boolean) hashMap.get("checkbold") == true) {
                etv.setTypeface(etv.getTypeface(), Typeface.BOLD);
            } else if ((boolean) hashMap.get("checkbold") == false) {
                etv.setTypeface(Typeface.create(etv.getTypeface(), Typeface.NORMAL));
            }
        }
        if (hashMap.containsKey("checkdoubleline")) {
            if ((boolean) hashMap.get("checkdoubleline") == true) {
                etv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                etv.setSingleLine(false);
            } else {
                etv.setSingleLine(true);
            }
        }
        if (hashMap.containsKey("fontsize")) {
            // Halves the print font size for the on-screen text size; for example, a fontsize of
            // 34 shows as 17.
            etv.setTextSize(((int) hashMap.get("fontsize") / 2f));
        }
        if (hashMap.containsKey("checkkentro")) {
            if ((boolean) hashMap.get("checkkentro") == true) {
                etv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        }
        if (hashMap.containsKey("checkaristera")) {
            if ((boolean) hashMap.get("checkaristera") == true) {
                etv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
        }
        if (hashMap.containsKey("checkdexia")) {
            if ((boolean) hashMap.get("checkdexia") == true) {
                etv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            }
        }
    }

    /**
     * Rotates the info-section arrow to 180 at start so toggleArrow treats that section as open.
     * The settings section toggles from either its arrow or its header row.
     */
    public void RegisterLayoutBehaviours() {
        toggleArrow(bt_toggle_plirofories);
        bt_toggle_ruthmiseis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(v, lyt_expand_ruthmiseis);
            }
        });
        ruthmiseislinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(bt_toggle_ruthmiseis, lyt_expand_ruthmiseis);
            }
        });
    }

    public void registerHandlers() {
        menudots1.setOnClickListener(listener);
        menudots2.setOnClickListener(listener);
        menudots3.setOnClickListener(listener);
        menudots4.setOnClickListener(listener);
        menudots5.setOnClickListener(listener);
        editbtnplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plus button has no upper limit. An empty field counts as 0.
                int posotita = editposotita.getText().toString().isEmpty() ? 0 : Integer.parseInt(editposotita.getText().toString());
                editposotita.setText(Integer.toString(++posotita));
            }
        });
        editbtnminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count never drops below 0, and an empty field stays empty.
                if (!editposotita.getText().toString().isEmpty() && Integer.parseInt(editposotita.getText().toString()) > 0) {
                    int posotita = Integer.parseInt(editposotita.getText().toString());
                    editposotita.setText(Integer.toString(--posotita));
                }

            }
        });
        editmegethosgrammatwn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is skipped, because refreshFontSize would fail to parse it while
                // the user is clearing the value.
                if (!s.toString().isEmpty()) {
                    refreshFontSize();
                }
            }
        });
        editmegethosgrammatwn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the action bits of actionId are compared, so IME flags combined with DONE
                // still match.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    Toast.makeText(dimiourgiaBarcodeActivity.this, "works", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
        editmegethosgrammatwn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    Toast.makeText(dimiourgiaBarcodeActivity.this, "enter", Toast.LENGTH_SHORT).show();
                    // The Enter key also re-applies the font size, using the same empty-field
                    // guard as the TextWatcher.
                    if (!editmegethosgrammatwn.getText().toString().isEmpty()) {
                        refreshFontSize();
                    }
                    return true;
                }
                return false;
            }
        });
        checkbox1.setOnCheckedChangeListener(checkedChangeListener);
        checkbox2.setOnCheckedChangeListener(checkedChangeListener);
        checkbox3.setOnCheckedChangeListener(checkedChangeListener);
        checkbox4.setOnCheckedChangeListener(checkedChangeListener);
        checkbox5.setOnCheckedChangeListener(checkedChangeListener);

        btnektupwsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns a NumberFormatException from any numeric settings field in initiatePrint
                // into a toast.
                try {
                    initiatePrint();
                } catch (NumberFormatException e) {
                    Toast.makeText(dimiourgiaBarcodeActivity.this, "Δεν επιτρέπονται μη έγκυρες τιμές", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Selects the spinner entry named after the type detected from the line text. Any exception
     * from detection or selection is swallowed and the current selection is kept.
     */
    public void FillBarcodeType(String barcodetxt) {
        try {
            GeneralUtils.BarcodeType barcodeType = GeneralUtils.DetermineBarcodeType(barcodetxt);
            spinnertyposbarcode.setSelection(dataAdapterbarcodeType.getPosition(barcodeType.name()));
        } catch (Exception ex) {

        }
    }

    /**
     * Flips the arrow and expands or collapses the section to match. After expanding, it scrolls
     * by the section's top plus its last child's top plus 25 pixels so the new content comes into
     * view.
     */
    private void toggleSection(View bt, final View lyt) {
        boolean show = toggleArrow(bt);
        if (show) {
            ViewAnimation.expand(lyt, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                    // Scroll so the last child of the expanded section becomes visible
                    int top = lyt.getTop();
                    LinearLayout layout = (LinearLayout) lyt;
                    View lastChild = layout.getChildAt(layout.getChildCount() - 1);
                    nested_scroll_view.smoothScrollBy(0, lastChild.getTop() + top + 25);
                }
            });
        } else {
            ViewAnimation.collapse(lyt);
        }
    }

    /**
     * Reads the arrow's current rotation to decide direction. At 0 it starts a 200 ms turn to 180
     * and reports true (open); otherwise it turns back to 0 and reports false. A tap during an
     * opening turn reads a non-zero rotation and therefore closes the section.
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
}
