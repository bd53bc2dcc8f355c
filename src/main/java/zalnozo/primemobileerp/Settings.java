/*
 * Edits the settings kept in the private preferences file PRMSHAREDPREFS: main, M and optional B
 * database connections, a photo network share, printing, font size, access level and several
 * switches. onCreate binds the views, fills them through fillViews and wires the listeners. Single
 * fields can be saved by long-press, the DisplayPhotos and DisplayXondriki switches commit at
 * once, and the other switches only stage values in the shared editor. The test card builds JDBC
 * URLs and, when the main one connects, Base64-encodes them and enables the update card, whose
 * confirm writes everything and finishes; back press commits the non-connection fields and
 * restarts MainActivity.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;

public class Settings extends AppCompatActivity {
    private EditText prmWorkMSNEditText,usertxt,passtxt,editfont,ipshare,photossharepath,iptxt,portxt,databasetxt,ip2text,port2text,
    db2text,editshareusername,editsharepassword,editsharefolder,editpjpc,editpjprintername,ins2txt,instxt,accesslvltext;
    private SwitchCompat btprinterswitch,photossaveswitch,printLabelswitch,xondrikiswitch,portraitSwitchLock;
    /**
     * Opened in onCreate; every read in fillViews and the back-press fallback for the access level
     * come from this instance.
     */
    private SharedPreferences sharedPreferences;
    /**
     * One editor is shared by every listener, so a put from one control stays pending until any
     * later commit, whichever control triggers it, writes it together with everything else staged.
     */
    private SharedPreferences.Editor editor;
    private WaitDialog dialog;
    private CardView updatecard,testcard,deletephotoscard,createPhotosCard;
    /**
     * Cancelled from the wait dialog's dismiss listener when not null; call_db_Test shows and
     * dismisses that same dialog.
     */
    private call_db_Test mytestasync;
    /**
     * Plain JDBC URLs rebuilt on each test click; the en* fields below hold their Base64 forms
     * until the update confirm writes them.
     */
    private String ConnectionString="";
    private String ConnectionStringB="";
    private String MConnectionString = "";
    private String enConnestionString="";
    private String enConnestionStringB="";
    private String enMConnectionString="";
    private static final String PRMWORKSMSNKEY = "prmworksmsn";


    /**
     * Deletes depth-first, children before the parent, because File.delete fails on a non-empty
     * directory; the root itself is removed as well.
     */
    public static void deleteDirectoryRecursionJava6(File file) throws IOException {
        if (file.isDirectory()) {
            File[] entries = file.listFiles();
            // listFiles returns null if the directory cannot be listed, which skips the loop, so
            // the delete below then fails on a non-empty directory.
            if (entries != null) {
                for (File entry : entries) {
                    deleteDirectoryRecursionJava6(entry);
                }
            }
        }
        // A path that does not exist also fails here, since isDirectory is false and delete
        // returns false; deletions done before the failure are not undone.
        if (!file.delete()) {
            throw new IOException("Failed to delete " + file);
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts this ProductsClass task again each time the activity comes back from being
        // stopped.
        new ProductsClass.ConnectiontoPhotosActiveTask().execute();
    }

    @Override
    public void onBackPressed() { //backbutton pressed condition
        // editor is set in onCreate, so this branch runs on every back press after creation;
        // super.onBackPressed is never called, leaving the exit to the intent below or to nothing
        // when the access level fails.
        if(editor!=null){
            editor.putString("shareip",ipshare.getText().toString().trim());
            editor.putString("sharepath",photossharepath.getText().toString().trim());
            //save paths,passwords etc.
            editor.putString("shareusername",editshareusername.getText().toString().trim());
            editor.putString("sharepassword",editsharepassword.getText().toString().trim());
            editor.putString("sharefolder",editsharefolder.getText().toString().trim());

            editor.putBoolean("btprinterswitch",btprinterswitch.isChecked());
            editor.putBoolean("printlabelafterpicking",printLabelswitch.isChecked());
            editor.putBoolean("portraitSwitchLock",portraitSwitchLock.isChecked());
            // parseInt accepts any integer, for example 7 or -1, so only non-numeric text such as
            // "a" or an empty field reaches the catch.
            try {
                int accesslvl= Integer.parseInt(accesslvltext.getText().toString().trim());
                editor.putInt("accessLevel",accesslvl);
            }
            catch (Exception ex){
                Toast.makeText(getApplicationContext(),"Το access level δέχεται μόνο τιμές ανάμεσα σε (1,2,3)",Toast.LENGTH_SHORT).show();
                // Re-stages the stored level, default 1, and returns without committing or
                // navigating; the puts above stay pending in the editor and are written by the
                // next commit from any control.
                int accesslvl= sharedPreferences.getInt("accessLevel",1);
                editor.putInt("accessLevel",accesslvl);
                return;
            }
            // A non-integer font size is dropped silently and the previously stored size stays in
            // preferences.
            try{
                int font= Integer.parseInt(editfont.getText().toString().trim());
                editor.putInt("editfont",font);
            }catch (Exception ex){

            }
            editor.putString("pjpcip",editpjpc.getText().toString().trim());
            editor.putString("pjprintername",editpjprintername.getText().toString().trim());


            // The refresh calls run only when commit reports success; the restart below runs
            // either way.
            if (editor.commit()) {
                Toast.makeText(this,"Οι αλλαγές Φωτογραφιών,Εκτυπώσεων και Στυλιστικών αποθηκεύτηκαν επιτυχώς",Toast.LENGTH_SHORT).show();
                ProductsClass.refreshValues(); //refresh values here on back pressed to be able to read the settings changes
                ConnectionsClass.refreshFields();
                GlobalFunctions.refreshValues();
            }
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK with NEW_TASK removes every activity in the task, this one included, and
            // makes MainActivity the new root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }//backpressed condition


    /**
     * Saves one field by long-press: each case stages its key and commits. Views registered with
     * this listener but lacking a case, such as the user, password, share credential, share folder
     * and access level fields, store nothing yet still reach the toast and refresh below.
     */
    View.OnLongClickListener longClickListener =new View.OnLongClickListener(){
        public boolean onLongClick(View v) {

            switch (v.getId()) {
                case R.id.editfont:
                    // A non-integer font size is not saved, and no saved toast is shown.
                    try {
                        editor.putInt("editfont", Integer.parseInt(editfont.getText().toString().trim()));
                    } catch (NumberFormatException ex) {
                        return true;
                    }
                    editor.commit();
                    break;

                case R.id.ipshare:
                    editor.putString("shareip", ipshare.getText().toString().trim());
                    editor.commit();
                    break;

                case R.id.iptxt:
                    editor.putString("DBIP", iptxt.getText().toString().trim());
                    editor.commit();
                    break;

                case R.id.prmWorkMSNEditText:
                    editor.putString(PRMWORKSMSNKEY, prmWorkMSNEditText.getText().toString().trim());
                    editor.commit();
                    break;

                case R.id.databasetxt:
                    editor.putString("DB", databasetxt.getText().toString().trim());
                    editor.commit();
                    break;

                case R.id.photossharepath:
                    editor.putString("sharepath", photossharepath.getText().toString().trim());
                    editor.commit();
                    break;

                case R.id.editpjprintername:
                    editor.putString("pjprintername", editpjprintername.getText().toString().trim());
                    editor.commit();
                    break;

                case R.id.editpjpc:
                    editor.putString("pjpcip", editpjpc.getText().toString().trim());
                    editor.commit();
                    break;


                case R.id.portxt:
                    editor.putString("port", portxt.getText().toString().trim());
                    editor.commit();
                    break;

            }
            // Reached by every case except a bad font, which returns before this point, so the
            // toast and refresh calls also run for views that saved nothing.
            displaySavedToast();
            ProductsClass.refreshValues();
            ConnectionsClass.refreshFields();
            GlobalFunctions.refreshValues();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        // MODE_PRIVATE keeps the file readable only by this app's uid.
        sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        dialog = new WaitDialog(Settings.this);
        // Closing the wait dialog, whether by the task itself or by the user, cancels the running
        // connection test when one is set.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mytestasync!=null)
                    mytestasync.cancel(true);
            }
        });

        // Keeps the soft keyboard hidden when the screen opens, so it only appears once a field is
        // tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        accesslvltext=(EditText) findViewById(R.id.accesslvltext);
        accesslvltext.setOnLongClickListener(longClickListener);

        ip2text=(EditText) findViewById(R.id.ip2text);
        port2text=(EditText) findViewById(R.id.port2text);
        db2text=(EditText) findViewById(R.id.db2text);

        iptxt=(EditText) findViewById(R.id.iptxt);
        iptxt.setOnLongClickListener(longClickListener);
        portxt=(EditText) findViewById(R.id.portxt);
        portxt.setOnLongClickListener(longClickListener);
        prmWorkMSNEditText = (EditText) findViewById(R.id.prmWorkMSNEditText);
        prmWorkMSNEditText.setOnLongClickListener(longClickListener);
        databasetxt=(EditText) findViewById(R.id.databasetxt);
        databasetxt.setOnLongClickListener(longClickListener);
        usertxt=(EditText) findViewById(R.id.usertxt);
        usertxt.setOnLongClickListener(longClickListener);
        passtxt=(EditText) findViewById(R.id.passtxt);
        passtxt.setOnLongClickListener(longClickListener);
        testcard =(CardView)findViewById(R.id.testcard);
        editfont=(EditText) findViewById(R.id.editfont);
        editfont.setOnLongClickListener(longClickListener);
        photossaveswitch=(SwitchCompat) findViewById(R.id.photossaveswitch);
        xondrikiswitch=(SwitchCompat) findViewById(R.id.xondrikiswitch);
        photossharepath=(EditText) findViewById(R.id.photossharepath);
        photossharepath.setOnLongClickListener(longClickListener);

        editshareusername=(EditText) findViewById(R.id.editshareusername);
        editshareusername.setOnLongClickListener(longClickListener);
        editsharepassword=(EditText) findViewById(R.id.editsharepassword);
        editsharepassword.setOnLongClickListener(longClickListener);
        editsharefolder=(EditText) findViewById(R.id.editsharefolder);
        editsharefolder.setOnLongClickListener(longClickListener);

        editpjpc=(EditText) findViewById(R.id.editpjpc);
        editpjpc.setOnLongClickListener(longClickListener);
        editpjprintername=(EditText) findViewById(R.id.editpjprintername);
        editpjprintername.setOnLongClickListener(longClickListener);
        ins2txt=(EditText) findViewById(R.id.ins2txt);
        instxt=(EditText) findViewById(R.id.instxt);

        createPhotosCard=(CardView)findViewById(R.id.createPhotosCard);
        createPhotosCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Instantiate the CopyNetworkPhotosTask and execute it
                new ProductsClass.CopyNetworkPhotosTask(Settings.this).execute();
            }
        });
        deletephotoscard=(CardView)findViewById(R.id.deletephotoscard);
        deletephotoscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The images folder under the app's files directory is deleted first; if it is
                    // missing or any entry fails, the exception skips the toast and the cache
                    // deletion below and is only printed.
                    deleteDirectoryRecursionJava6(new File(getFilesDir() + "/images/"));
                    Toast.makeText(getApplicationContext(), "Η διαγραφή φωτογραφιών έγινε με επιτυχία! Παρακαλώ,επανεκκινήστε την εφαρμογή.", Toast.LENGTH_SHORT).show();
                    // Removes the cache directory itself, not only its contents; it runs after the
                    // toast, so a failure here still follows a success message.
                    deleteDirectoryRecursionJava6(getCacheDir());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        ipshare=(EditText) findViewById(R.id.ipshare);
        // This listener is set before fillViews, so loading a stored true checks the switch, fires
        // this handler and commits that same value again during onCreate.
        photossaveswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    editor.putBoolean("DisplayPhotos",true);
                else
                    editor.putBoolean("DisplayPhotos",false);
                // Commits immediately, which also writes anything other controls left pending in
                // the editor, then refreshes only ProductsClass and ConnectionsClass.
                editor.commit();
                ProductsClass.refreshValues();
                ConnectionsClass.refreshFields();

            }
        });


        xondrikiswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    editor.putBoolean("DisplayXondriki",true);
                else
                    editor.putBoolean("DisplayXondriki",false);
                // Commits at once without any refresh call, so readers of DisplayXondriki see it
                // only when they next read preferences.
                editor.commit();
            }
        });


        printLabelswitch=(SwitchCompat) findViewById(R.id.printLabelswitch);
        // Only stages the value; it reaches storage at the next commit, for example on back press,
        // the update confirm or any long-press save.
        printLabelswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    editor.putBoolean("printlabelafterpicking",true);
                else
                    editor.putBoolean("printlabelafterpicking",false);

            }
        });

        portraitSwitchLock=(SwitchCompat) findViewById(R.id.portraitSwitchLock);
        portraitSwitchLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    editor.putBoolean("portraitSwitchLock",true);
                else
                    editor.putBoolean("portraitSwitchLock",false);

            }
        });

        btprinterswitch=(SwitchCompat) findViewById(R.id.btprinterswitch);
        // Staged like the label switch; onBackPressed and the update confirm also re-put its
        // checked state before committing.
        btprinterswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    editor.putBoolean("btprinterswitch",true);
                else
                    editor.putBoolean("btprinterswitch",false);

            }
        });
        testcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectionString = "jdbc:jtds:sqlserver://" + iptxt.getText().toString().trim();
                if ((!TextUtils.isEmpty(portxt.getText()))) {
                    ConnectionString += ":" + portxt.getText().toString().trim();
                }
                ConnectionString += ";";
                ConnectionString += "DatabaseName=" + databasetxt.getText().toString().trim() + ";";
                if ((!TextUtils.isEmpty(instxt.getText()))) {
                    ConnectionString +="instance=" + instxt.getText().toString().trim() + ";";
                }
                ConnectionString += "sendStringParametersAsUnicode=false;user="+ usertxt.getText().toString().trim() + ";password=" + passtxt.getText().toString().trim();
                ConnectionString.trim();

                // The M URL shares the host, port, instance and credentials of the main one and
                // differs only in the database name built below.
                MConnectionString = "jdbc:jtds:sqlserver://" + iptxt.getText().toString().trim();
                if ((!TextUtils.isEmpty(portxt.getText()))) {
                    MConnectionString += ":" + portxt.getText().toString().trim();
                }
                MConnectionString += ";";
                //create mconnectionstring
                if ((!TextUtils.isEmpty(prmWorkMSNEditText.getText()))) {
                    // The field is appended to the fixed prefix, so an entry of 2 gives
                    // DatabaseName=PrmWorksM2 and an empty field gives PrmWorksM.
                    MConnectionString += "DatabaseName=PrmWorksM" + prmWorkMSNEditText.getText().toString().trim() + ";";
                } else {
                    MConnectionString += "DatabaseName=PrmWorksM;";
                }
                if ((!TextUtils.isEmpty(instxt.getText()))) {
                    MConnectionString += "instance=" + instxt.getText().toString().trim() + ";";
                }
                MConnectionString += "sendStringParametersAsUnicode=false;user=" + usertxt.getText().toString().trim() + ";password=" + passtxt.getText().toString().trim();
                MConnectionString.trim();

                // Only a passing main test encodes the main and M strings and enables the update
                // card; on failure the en* fields keep whatever an earlier successful test left in
                // them.
                if(ConnectionsClass.testConnectionString(ConnectionString)){
                    Toast.makeText(getApplicationContext(),"Επιτυχής A' σύνδεση",Toast.LENGTH_SHORT).show();
                    // getBytes uses the platform default charset, and Base64.DEFAULT wraps the
                    // output in lines ending with a newline, so the stored value must be decoded
                    // with Base64 rather than compared as plain text.
                    enConnestionString= Base64.encodeToString(ConnectionString.getBytes(), Base64.DEFAULT);

                    enMConnectionString = Base64.encodeToString(MConnectionString.getBytes(), Base64.DEFAULT);
                    updatecard.setEnabled(true);
                    updatecard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
                else{
                    Toast.makeText(getApplicationContext(),"Σφάλμα σύνδεσης A' ",Toast.LENGTH_SHORT).show();
                }
                //if there are values for connection B, test it too
                if ((!TextUtils.isEmpty(ip2text.getText())) && (!TextUtils.isEmpty(db2text.getText()))) {
                    // Built like the main URL but from the second host, port, database and
                    // instance fields.
                    ConnectionStringB = "jdbc:jtds:sqlserver://" + ip2text.getText().toString().trim();
                    if ((!TextUtils.isEmpty(port2text.getText()))) {
                        ConnectionStringB += ":" + port2text.getText().toString().trim();
                    }
                    ConnectionStringB += ";";
                    ConnectionStringB += "DatabaseName=" + db2text.getText().toString().trim() + ";";
                    if ((!TextUtils.isEmpty(ins2txt.getText()))) {
                        ConnectionStringB +="instance=" + ins2txt.getText().toString().trim() + ";";
                    }
                    // Connection B reuses the main user and password; there are no separate
                    // credential fields for it.
                    ConnectionStringB += "sendStringParametersAsUnicode=false;user="+ usertxt.getText().toString().trim() + ";password=" + passtxt.getText().toString().trim();
                    ConnectionStringB.trim();

                    // On failure only a toast is shown and enConnestionStringB keeps its previous
                    // value, which is still the initial empty string unless an earlier click
                    // passed.
                    if (ConnectionsClass.testConnectionString(ConnectionStringB))
                        enConnestionStringB = Base64.encodeToString(ConnectionStringB.getBytes(), Base64.DEFAULT);
                    else
                        Toast.makeText(Settings.this, "Η  Σύνδεση στην Δοικμαστική δέν ήταν επιτυχής.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs after all listeners are attached, so restoring checked switches can trigger their
        // handlers; it does not touch updatecard, which is only looked up on the next line.
        fillViews();
        updatecard =(CardView)findViewById(R.id.updatecard);
        // Starts disabled so the update confirm cannot store connection strings before a main test
        // has passed in this session.
        updatecard.setEnabled(false);
        updatecard.setCardBackgroundColor(getResources().getColor(R.color.DarkBlue));
        updatecard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Settings.this);
                alertDialogBuilder.setTitle("Προχοσή");
                alertDialogBuilder
                        .setMessage("Είστε σίγουρος για αυτή την ενέργεια ? Οι προηγούμενες ρυθμίσεις της βάσης θα χαθούν.")
                        .setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The connection and field values are read at confirm time, so
                                // edits made after the last test are saved as plain fields while
                                // the encoded strings still hold the tested values.
                                editor.putBoolean("btprinterswitch",btprinterswitch.isChecked());
                                editor.putBoolean("printlabelafterpicking",printLabelswitch.isChecked());
                                editor.putBoolean("portraitSwitchLock",portraitSwitchLock.isChecked());

                                // All three encoded strings are written even when B was never
                                // tested, which replaces any stored B string with the initial
                                // empty value.
                                editor.putString("enConnectionString", enConnestionString);
                                editor.putString("enConnectionStringB", enConnestionStringB);
                                editor.putString("enMConnectionString", enMConnectionString);
                                editor.putString("shareip", ipshare.getText().toString().trim());
                                editor.putString("DBIP", iptxt.getText().toString().trim());
                                editor.putString("DB", databasetxt.getText().toString().trim());
                                editor.putString("sharepath",photossharepath.getText().toString().trim());
                                //paths ktl etc.
                                editor.putString("shareusername",editshareusername.getText().toString().trim());
                                editor.putString("sharepassword",editsharepassword.getText().toString().trim());
                                editor.putString("sharefolder",editsharefolder.getText().toString().trim());

                                // The font size and access level take the fallbacks used on
                                // back press: a non-integer font is ignored, and a non-integer
                                // level keeps the screen open with nothing committed.
                                try {
                                    editor.putInt("editfont",Integer.parseInt(editfont.getText().toString().trim()));
                                } catch (NumberFormatException ex) {
                                }
                                // The user and password are never stored as separate keys here;
                                // they exist only inside the encoded connection strings.
                                editor.putString("pjpcip",editpjpc.getText().toString().trim());
                                editor.putString("pjprintername",editpjprintername.getText().toString().trim());

                                editor.putString("DBIP2", ip2text.getText().toString().trim());
                                editor.putString("DB2", db2text.getText().toString().trim());
                                editor.putString("port", portxt.getText().toString().trim());
                                editor.putString("port2", port2text.getText().toString().trim());
                                try {
                                    editor.putInt("accessLevel", Integer.parseInt(accesslvltext.getText().toString().trim()));
                                } catch (NumberFormatException ex) {
                                    Toast.makeText(getApplicationContext(),"Το access level δέχεται μόνο τιμές ανάμεσα σε (1,2,3)",Toast.LENGTH_SHORT).show();
                                    // Returning here skips the commit, but the dialog button has
                                    // already closed the dialog and every put above stays pending
                                    // in the editor.
                                    return;
                                }
                                editor.putString("instanceName",instxt.getText().toString().trim());
                                editor.putString("instanceName2",ins2txt.getText().toString().trim());
                                editor.putString(PRMWORKSMSNKEY, prmWorkMSNEditText.getText().toString().trim());

                                // finish runs only when the commit succeeds, so a failed write
                                // leaves the screen open without any message.
                                if(editor.commit()) {
                                    Toast.makeText(Settings.this,"Οι αλλαγές αποθηκεύτηκαν επιτυχώς",Toast.LENGTH_SHORT).show();
                                    ProductsClass.refreshValues(); //refresh values here to be able to read the settings changes
                                    ConnectionsClass.refreshFields();
                                    GlobalFunctions.refreshValues();
                                    finish();
                                }
                            }
                        })
                        .setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }// onCreate ends here




    /**
     * Generic confirmation shown after each long-press save.
     */
    public void displaySavedToast(){
        Toast.makeText(this,"Η αλλαγή για το πεδίο αποθηκεύτηκε.",Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies stored values into the views; each fallback, such as font 18, share path
     * eshop/products, share folder primeworks3 and access level 1, applies only while the key has
     * never been written.
     */
    public void fillViews() {
        editfont.setText(Integer.toString(sharedPreferences.getInt("editfont",18)));
        ipshare.setText(sharedPreferences.getString("shareip",""));
        photossharepath.setText(sharedPreferences.getString("sharepath","eshop/products"));

        iptxt.setText(sharedPreferences.getString("DBIP",""));
        portxt.setText(sharedPreferences.getString("port",""));
        prmWorkMSNEditText.setText(sharedPreferences.getString(PRMWORKSMSNKEY, ""));
        databasetxt.setText(sharedPreferences.getString("DB",""));

        // setChecked fires a switch's listener only when the state changes, so a stored false on
        // the default unchecked switches triggers nothing.
        photossaveswitch.setChecked(sharedPreferences.getBoolean("DisplayPhotos",false));
        printLabelswitch.setChecked(sharedPreferences.getBoolean("printlabelafterpicking",false));
        xondrikiswitch.setChecked(sharedPreferences.getBoolean("DisplayXondriki",false));
        portraitSwitchLock.setChecked(sharedPreferences.getBoolean("portraitSwitchLock",false));

        btprinterswitch.setChecked(sharedPreferences.getBoolean("btprinterswitch",false));

        editsharefolder.setText(sharedPreferences.getString("sharefolder","primeworks3"));
        editpjpc.setText(sharedPreferences.getString("pjpcip",""));
        editpjprintername.setText(sharedPreferences.getString("pjprintername",""));
        editshareusername.setText(sharedPreferences.getString("shareusername",""));
        editsharepassword.setText(sharedPreferences.getString("sharepassword",""));
        accesslvltext.setText(Integer.toString(sharedPreferences.getInt("accessLevel",1)));

        ip2text.setText(sharedPreferences.getString("DBIP2",""));
        db2text.setText(sharedPreferences.getString("DB2",""));
        port2text.setText(sharedPreferences.getString("port2",""));

        instxt.setText(sharedPreferences.getString("instanceName",""));
        ins2txt.setText(sharedPreferences.getString("instanceName2",""));


    }
    /**
     * Connection test run off the UI thread: onPreExecute shows the wait dialog, doInBackground
     * opens and closes one JDBC connection, and onPostExecute reports the result and enables the
     * update card on success; unlike the test card it sets none of the encoded strings.
     */
    public class call_db_Test extends AsyncTask<String, Void, String > {
        private Connection conn;
        /**
         * Holds e.toString() of the failure; on success nothing assigns it, so it stays null.
         */
        private String result; //stays null when the connection succeeds, otherwise holds the error
        private String myconnectionString;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }
        /**
         * The URL is passed in through the constructor; the execute parameters are not read.
         */
        public call_db_Test(String cString){
            this.myconnectionString = cString;
        }


        @Override
        protected String doInBackground(String... params) {


            try {
                // Any exception, including a driver that cannot be found or a refused connection,
                // is caught below; closing right after opening makes this a pure reachability and
                // login check.
                conn = DriverManager.getConnection(myconnectionString);
                conn.close();

            }catch (Exception e){
                result = e.toString();
                return result;
            }finally {
               // The finally block's return replaces the one in the catch and returns the same
               // field, so the task yields null on success and the error text on failure.
               return result;
            }


        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissing the dialog fires the dismiss listener from onCreate, which cancels
            // mytestasync if it is set; the task has already finished by then.
            dialog.dismiss();
            // A null result is the only success signal, matching the unassigned result field in
            // doInBackground.
            if(s== null) {
                Toast.makeText(getApplicationContext(), "Επιτυχής σύνδεση", Toast.LENGTH_SHORT).show();
                updatecard.setEnabled(true);
                updatecard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));

            }else
                Toast.makeText(getApplicationContext(), "Σφάλμα σύνδεσης.. : "+s, Toast.LENGTH_LONG).show();

        }

        /**
         * When the task is cancelled, AsyncTask calls this method instead of onPostExecute, so no
         * toast is shown and the update card keeps its state.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
