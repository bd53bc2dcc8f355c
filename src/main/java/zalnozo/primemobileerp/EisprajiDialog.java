/*
 * Shows a payment-entry dialog for one contact, prefilled from the constructor's arguments, and
 * passes the typed amount to GlobalFunctions.doEispraji, then may offer a Bluetooth receipt print.
 * The constructor stores the contact fields, reads EEAA through a blocking SQL query and then
 * calls ShowDialog, so the dialog is already on screen when the constructor returns. ShowDialog
 * inflates a layout chosen by contact type, fills both spinners from maps and wires the listeners.
 * Tapping the card runs eispraji, which reads the spinner positions and uses them to index the ID
 * lists. The save callback then either closes the dialog or opens the print prompt, and calls the
 * optional AsyncResponse only on some paths.
 */
package zalnozo.primemobileerp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Each instance serves one dialog; spinner maps, ID lists and view fields are filled by ShowDialog
 * and read later by eispraji and its callbacks.
 */
public class EisprajiDialog {
    /**
     * EEAA value of this contact from the EPAFES table; it stays 0 when no row matches or the
     * query fails.
     */
    private int EEAA_B =0;
    private CheckBox simeriniKinisicheck;
    private EditText editaitiologia,editposoeisprajis;
    private DynamicWidthSpinner upokatastimaCombobox, logariasmosCombobox;
    private AlertDialog dialog;
    private String mailPelati;
    private  String typospelati,kwdikospelati,afm,epaggelma,epwnymia,sxolia,dieuthinsi,tilefwno,pelatisdoi;
    private double ypoloipopelati;
    private AsyncResponse response;
    private  Context context;
    private int idpelati=0,katigoriapelati;
     /**
      * Each list holds the keys of its map in the same order as the spinner's items, so spinner
      * position i maps to list.get(i).
      */
     private List<Integer> upokatastimataIDs,LogariasmoiIDs;
    private ArrayAdapter<String> upokatastimataAdapater,LogariasmoiAdapter;
    private LinkedHashMap<Integer,String> upokatatstimatamap,logariasmoimap;
    /**
     * Null text arguments become "" so later setText and putExtra calls never receive null;
     * kodikos and typos are not normalized, and ShowDialog calls typos.trim(). The query and the
     * dialog both run on the calling thread, and the print path later casts ctx to Activity.
     */
    public EisprajiDialog(Context ctx, double ypoloipo, String epwnymiaPelati, int pelatisID, String kodikos, String typos, int kat, String mail, String poli, String afmPelati, String dieuthinsiPelati, String tilefwnoPelati, String sxoliaPelati, String epaggelmaPelati, String doyPelati){
          mailPelati="";
        ypoloipopelati=0;
        idpelati=0;
        upokatastimataIDs=new ArrayList<>();
        LogariasmoiIDs=new ArrayList<>();
        katigoriapelati=0;

        EEAA_B =0;
        context=ctx;
        ypoloipopelati=ypoloipo;
        epwnymia=epwnymiaPelati;
        idpelati=pelatisID;
        kwdikospelati=kodikos;
        typospelati =typos;
        katigoriapelati=kat;
        if(mail==null)
            mail="";
        mailPelati=mail;
        // getEEAA_B also writes the field, so this assignment and the method's side effect agree.
        EEAA_B=getEEAA_B(kodikos,typos);
        if(doyPelati==null)
            doyPelati="";
        pelatisdoi=doyPelati;
        if(sxoliaPelati==null)
            sxoliaPelati="";
        sxolia=sxoliaPelati;
        if(afmPelati==null)
            afmPelati="";
        afm=afmPelati;

        if(epaggelmaPelati==null)
            epaggelmaPelati="";
       epaggelma=epaggelmaPelati;

        if(dieuthinsiPelati==null)
            dieuthinsiPelati="";
       dieuthinsi=dieuthinsiPelati;

        if(tilefwnoPelati==null)
            tilefwnoPelati="";
       tilefwno=tilefwnoPelati;
        ShowDialog();
    }
    /**
     * The response is read only inside the save callback, so setting it after construction still
     * takes effect if done before the save completes.
     */
    public void setResponeInterface(AsyncResponse response) {
        this.response= response;
    }
    /**
     * Returns the EEAA of the first row matching code and type. With no row it returns the field's
     * current value, which is 0 during construction; any exception returns 0. The connection is
     * closed in finally, and failures while closing are only printed.
     */
    public int getEEAA_B(String kodikos,String typos){
        Connection connection =null;
        try {
            // Example: with BLinkActivated false and a non-empty BConnectionString the B string is
            // used; with BLinkActivated true the A string is used whatever B holds.
            connection  = ConnectionsClass.startSpecificConnection(GlobalFunctions.BLinkActivated == false&& ConnectionsClass.BConnectionString!=null && !ConnectionsClass.BConnectionString.isEmpty()?ConnectionsClass.BConnectionString:ConnectionsClass.AConnectionString);


            String sqlQuery = "select EEAA from EPAFES where EKWDIKOS=? AND ETYPOS=?";
            PreparedStatement statement = connection.prepareStatement(sqlQuery);
            statement.setString(1, kodikos);
            statement.setString(2, typos);
            ResultSet rs = statement.executeQuery();
            if (rs.next()) {
                EEAA_B=rs.getInt(1);
            }
            return EEAA_B;
        }
        catch (Exception ex){
            return 0;
        }
        finally {
            try{
                connection.close();
            }catch (Exception exxx){exxx.printStackTrace();}
        }

    }
    /**
     * Loads the map for idpelati from ProductsClass.getYpokatastimata and binds its values to the
     * first spinner. A failure prints the trace and shows a toast, and the listener is attached
     * either way.
     */
    public void populateUpokatastimata() {
        try {

            upokatatstimatamap = ProductsClass.getYpokatastimata(idpelati);
            // LinkedHashMap keySet and values iterate in insertion order, which keeps ID index and
            // adapter index aligned.
            upokatastimataIDs = new ArrayList<>(upokatatstimatamap.keySet());
            if(context!=null)
                upokatastimataAdapater = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(upokatatstimatamap.values()));
            upokatastimataAdapater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            upokatastimaCombobox.setAdapter(upokatastimataAdapater);
        }

        catch (Exception ex){
            ex.printStackTrace();
            if(context!=null)
                Toast.makeText(context,"Σφάλμα φόρτωσης υποκαταστημάτων!",Toast.LENGTH_SHORT).show();
        }
    // The listener does nothing; the selection is read on demand through getSelectedItemPosition
    // in eispraji.
    upokatastimaCombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }

    });


    }
    /**
     * Same pattern as populateUpokatastimata, using ProductsClass.getTrapezes(); here exceptions
     * are swallowed with no trace and no toast.
     */
    public void populateLogariasmoi() {
        try {

            logariasmoimap = ProductsClass.getTrapezes();
            LogariasmoiIDs = new ArrayList<>(logariasmoimap.keySet());
            if(context!=null)
                LogariasmoiAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(logariasmoimap.values()));
            LogariasmoiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            logariasmosCombobox.setAdapter(LogariasmoiAdapter);
        }

        catch (Exception ex){}
        logariasmosCombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }
    /**
     * Picks the theme by orientation (portrait uses a simple dialog, otherwise full screen) and
     * the layout by contact type. Both layouts must contain every view ID looked up below, or a
     * later call on a missing view throws.
     */
    public  void ShowDialog() {
        AlertDialog.Builder dialogb;
        if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            dialogb = new AlertDialog.Builder(context,R.style.AppTheme_SimpleDialog);
        }
        else {
            dialogb = new AlertDialog.Builder(context,R.style.AppTheme_FullScreenDialog);
        }

        View dialogView;
        // Type "0" after trimming selects eispraji_promitheutis_dialog and any other value selects
        // eispraji_dialog; the same test picks the toast and print wording in eispraji.
        if(typospelati.trim().equals("0"))
            dialogView = LayoutInflater.from(context).inflate(R.layout.eispraji_promitheutis_dialog, null);
        else
            dialogView= LayoutInflater.from(context).inflate(R.layout.eispraji_dialog, null);
        dialogb.setView(dialogView);
        dialog = dialogb.create();
        // Only landscape also hides the status bar, matching the full-screen theme chosen above.
        if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        simeriniKinisicheck=dialogView.findViewById(R.id.simeriniKinisicheck);
        upokatastimaCombobox=dialogView.findViewById(R.id.spinnerYpokotatastima);
        logariasmosCombobox=dialogView.findViewById(R.id.spinnerLogariasmos);
        TextView txtUpoloipo=dialogView.findViewById(R.id.txtupoloipopelati),
                txtEpwnymia=dialogView.findViewById(R.id.txtepwnymiapelati);
        editaitiologia=dialogView.findViewById(R.id.editaitiologia);
        editposoeisprajis=dialogView.findViewById(R.id.editposoeisprajis);
        ImageView icclose=dialogView.findViewById(R.id.ic_close);
        icclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        CardView cardEispraji=dialogView.findViewById(R.id.cardEispraji);
        txtUpoloipo.setText(GeneralUtils._2decimalsformat(ypoloipopelati)+"€");
        // A negative balance is never prefilled as the amount; 0.00 is shown instead. No thousands
        // separator, so the amount parses back.
        if(ypoloipopelati<0)
            editposoeisprajis.setText(GeneralUtils._2decimalsformatWithoutBullet(0));
        else
        editposoeisprajis.setText(GeneralUtils._2decimalsformatWithoutBullet(ypoloipopelati));
        txtEpwnymia.setText(epwnymia);
        // The spinners are filled only after their fields were assigned from the inflated view,
        // because both populate methods call setAdapter on those fields.
        populateUpokatastimata();
        populateLogariasmoi();
        // Enter on key-down only hides the keyboard; returning true consumes it, while every other
        // key returns false and is handled normally.
        editposoeisprajis.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // If the event is a key-down event on the "enter" button
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        (i == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editposoeisprajis.getWindowToken(), 0);
                    } catch (Exception vc) {
                    }

                    return true;
                }
                return false;
            }
        });
        // The card acts as the submit button; all validation happens in eispraji.
        cardEispraji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eispraji();
            }
        });
        // Focus starts on the amount so the reason text is filled once the user leaves the field.
        editposoeisprajis.requestFocus();
        editposoeisprajis.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On losing focus the reason text is overwritten. Commas are accepted as decimal
                // marks, so "12,50" parses as 12.5. The settlement text applies only when the
                // amount equals a positive balance at the float precision the client keeps it in,
                // and any negative balance gets the corrective text regardless of the amount.
                if(!b){
                    float poso;
                    try {
                        poso = Float.parseFloat(editposoeisprajis.getText().toString().replace(",","."));
                    } catch (NumberFormatException nfe) {
                        poso = Float.NaN;
                    }
                    // Example: with a balance of 150.0, typing "150,00" gives 150.0f, which equals
                    // (float)150.0, so the settlement text is set. Typing "100" or unparsable text
                    // (NaN equals nothing) with a non-negative balance sets the on-account text.
                    if(poso==(float)ypoloipopelati && ypoloipopelati>0)
                        editaitiologia.setText("ΕΞΟΦΛΗΣΗ ΥΠΟΛΟΙΠΟΥ");
                    else if(ypoloipopelati<0)
                        editaitiologia.setText("ΔΙΟΡΘΩΤΙΚΗ ΚΙΝΗΣΗ ΚΑΡΤΕΛΑΣ");
                    else
                        editaitiologia.setText("ΕΝΑΝΤΙ ΛΟΓΑΡΙΑΣΜΟΥ");
                }
            }
        });
        // In portrait the soft keyboard is forced open so the amount can be typed at once;
        // landscape leaves it closed.
        if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            InputMethodManager inputManager = (InputMethodManager)
                    context.getSystemService(context.INPUT_METHOD_SERVICE);

            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        dialog.show();
    }
    /**
     * Parses the amount with commas turned into dots; unparsable text throws into the outer catch.
     * Only an amount of exactly 0 is stopped here, with a toast worded by contact type; otherwise
     * the contact data and selections go to doEispraji.
     */
    void eispraji(){
        try {

            String aitiologia = editaitiologia.getText().toString().trim();
            double posoeipraxis = Double.parseDouble(editposoeisprajis.getText().toString().replace(",","."));
            boolean odosIgnoreApem = simeriniKinisicheck.isChecked();
            if(posoeipraxis==0 ){
                if(typospelati.trim().equals("0"))
                    Toast.makeText(context,"Δεν έχετε ορίσει ποσό πληρωμής!",Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context,"Δεν έχετε ορίσει ποσό είπραξης!",Toast.LENGTH_SHORT).show();
            }else {
                // Kwdikos_politi is passed as both of those arguments. An empty spinner reports
                // position -1, so get throws and the outer catch shows the error toast.
                GlobalFunctions.doEispraji(idpelati,EEAA_B, kwdikospelati, typospelati, epwnymia, aitiologia, posoeipraxis, String.valueOf(ProductsClass.Kwdikos_politi),
                        String.valueOf(ProductsClass.Kwdikos_politi), logariasmoimap.get(LogariasmoiIDs.get(logariasmosCombobox.getSelectedItemPosition())), LogariasmoiIDs.get(logariasmosCombobox.getSelectedItemPosition()), katigoriapelati, odosIgnoreApem,
                        upokatastimataIDs.get(upokatastimaCombobox.getSelectedItemPosition()), dialog, new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                // A null output ends the callback at once: the dialog stays open
                                // and response is not called.
                                if (output != null) {
                                    // With the printer switch on, selectFirstPaired runs at most
                                    // three times: attempts goes 1, 2, then the loop breaks.
                                    if (GlobalFunctions.btprinterswitch == true) {
                                        BluetoothConnection btprinter = BluetoothPrintersConnections.selectFirstPaired();
                                        // retry the paired printer lookup up to two more times
                                        int attempts = 0;
                                        while (btprinter == null) {
                                            btprinter = BluetoothPrintersConnections.selectFirstPaired();
                                            attempts++;
                                            if (attempts == 2)
                                                break;
                                        }
                                        if (btprinter != null) {
                                            prepareBTprint();
                                        } else {
                                            dialog.dismiss();
                                            if (response != null)
                                                response.processFinish(null);
                                        }
                                    } else {
                                        // With the switch off, an ISSUNMIV2PRO device still gets
                                        // the print prompt; other devices only close the dialog
                                        // and do not call response.
                                        if (GlobalFunctions.ISSUNMIV2PRO()) {
                                            prepareBTprint();
                                        } else {
                                            if (dialog != null)
                                                dialog.dismiss();
                                        }
                                    }



                                }
                            }


                            // Gets the next receipt number for ProductsClass.Seira and the contact
                            // type, and reads the account name again from the current spinner
                            // position before asking whether to print.
                            private void prepareBTprint() {
                                int pr_arithmos = GlobalFunctions.GetAthristiNumber(ProductsClass.Seira, typospelati);
                                String katathesi = logariasmoimap.get(LogariasmoiIDs.get(logariasmosCombobox.getSelectedItemPosition()));
                                android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(context);
                                adb.setTitle("Εκτύπωση");
                                if (typospelati.trim().equals("0"))
                                    adb.setMessage("Θέλετε να γίνει εκτύπωση απόδειξης πληρωμής στο Bluetooth Printer;");
                                else
                                    adb.setMessage("Θέλετε να γίνει εκτύπωση απόδειξης είσπραξης στο Bluetooth Printer;");
                                adb.setPositiveButton("ΝΑΙ", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The click parameter named dialog hides the field, so
                                            // the outer reference is needed to close the entry
                                            // dialog rather than the prompt.
                                            EisprajiDialog.this.dialog.dismiss();
                                        } catch (Exception ex) {
                                        }
                                        ((Activity) context).startActivity(new Intent(context, printtests.class).putExtra("pr_afm", afm).putExtra("pr_epaggelma", epaggelma).putExtra("pr_eispraxi", posoeipraxis).putExtra("pr_kwdikospelati", kwdikospelati)
                                                .putExtra("upokatastima", upokatatstimatamap.get(upokatastimataIDs.get(upokatastimaCombobox.getSelectedItemPosition()))).putExtra("pr_neoupoloipo", ypoloipopelati - posoeipraxis).putExtra("pr_epwnumia_pelati", epwnymia).putExtra("pr_arithmos", pr_arithmos)
                                                .putExtra("pr_ypoloipo", ypoloipopelati).putExtra("katathesi", katathesi).putExtra("pr_dieuthinsi", dieuthinsi).putExtra("pr_tilefwno", tilefwno)
                                                .putExtra("pr_sxolia", sxolia).putExtra("pelatisdoi", pelatisdoi)
                                                .putExtra("typospelati", typospelati.trim()).putExtra("aitiologia", editaitiologia.getText().toString().trim())
                                                .putExtra("BLUETOOTHPRINT_EISP_PEL", true));
                                    }

                                });

                                // Closes only the prompt; this path does not dismiss the entry
                                // dialog.
                                adb.setNegativeButton("ΟΧΙ", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                adb.show();
                                // The caller is told right after the prompt appears, before the
                                // user answers it.
                                if (response != null)
                                    response.processFinish(null);
                            }
                        });
            }

        }catch (Exception ex){
            // Any failure in parsing, spinner lookups or the doEispraji call ends here with a
            // trace and a generic toast, and the dialog stays open.
            ex.printStackTrace();
            Toast.makeText(context,"Δεν ήταν δυνατή η καταχώρηση. Ελέγξτε το ποσό και τις επιλογές!",Toast.LENGTH_SHORT).show();
        }

    }

}
