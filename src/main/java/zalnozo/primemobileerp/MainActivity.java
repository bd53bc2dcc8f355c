/*
 * Login screen of the app. It checks a version number published by a server, loads stored settings
 * and, after a successful login, either opens the Actions screen or returns to the activity that
 * asked for authentication. Settings arrive in one of two ways: a scanned QR payload, which
 * onActivityResult parses into PRMSHAREDPREFS and three Base64-encoded jTDS connection strings, or
 * the Settings screen, reached through a code dialog. connect() checks the input and the network,
 * then runs dbpasswordcheck off the main thread; it reads the user row and the options row over
 * JDBC and writes them to the same preferences. onPostExecute compares the returned database
 * password with the typed one, then runs licence, connectivity and event-history checks in order.
 */
package zalnozo.primemobileerp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;

public class MainActivity extends AppCompatActivity {

    /**
     * Input fields. passtxt is looked up in init() after usertxt. Both are read by connect() and
     * filled from preferences after a scan.
     */
    private TextInputEditText usertxt,passtxt;
    private TextView txtversion,ruthmiseis;
    private ImageView imggears,ic_phone,imgsupport,imgscanconnect,primelogo;
    /**
     * Matches the literal 1 passed to requestPermissions for the camera, so
     * onRequestPermissionsResult can route the answer.
     */
    private final  int REQUEST_CAMERA = 1;
    /**
     * Request code for the setup wizard that init() starts when no connection string exists. Its
     * OK result leads to the camera permission check or to the QR scanner.
     */
    private final  int OPEN_CAMERA = 10;

    private FloatingActionButton fab;
    private ProgressBar progress_bar;
    /**
     * Both are reassigned in several places: checkLastVersion, init, onActivityResult, connect and
     * the background task. Each writer takes a fresh edit() and calls commit() afterwards.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    Animation animation;
    private WaitDialog dialog;
    private boolean settingsSaved=false;
    /**
     * Request code for the QR scanner activity. Its "result" extra carries the settings payload.
     */
    private final int QRSCANSETTINGS = 1000;
    private String ConnectionString="";
    /**
     * Created in onCreate on the main thread, so the delayed finishAffinity/exit runnables posted
     * to it run on the UI thread.
     */
    private Handler mainhanler;
    /**
     * Last credentials taken by connect(). password is what the background task compares the
     * database password with.
     */
    private String username="";
    private String password="";
    /**
     * ANDROID_ID of the device, used for the licence check and the licence log. It stays null if
     * the lookup throws.
     */
    private String UniqueDeviceID;
    /**
     * Set by dbpasswordcheck from the user's row. Login needs both this and allowpda to be true.
     */
    private boolean allowPDALocal=false;

    public MainActivity() {
    }

    /**
     * onCreate calls this right before starting the service again, so the service starts afresh
     * instead of only receiving another start command. Any exception is swallowed.
     */
    public void ShutDownActiveSUNmiPrintjobsService(){
        try {
            stopService(new Intent(getApplicationContext(), SUNmiPrintJobsReadService.class));

        } catch (Exception e) {
        }
    }

    /**
     * Counterpart for the general print service, used when ISSUNMI is false.
     */
    public void ShutDownActivePrintJobServices(){
        try {
            stopService(new Intent(getApplicationContext(), GeneralPrintJobsPrintService.class));

        } catch (Exception e) {
        }
    }
    /**
     * Returns whether the installed version is at least the server's minimum. Both are compared as
     * integers with the dots removed: appversion "2.3.1" becomes 231, which passes against a
     * server body of "230" and fails against "232". A successful fetch is cached under
     * LastServerAppVersion. On any exception the cached value is used instead, defaulting to 0, so
     * a device that has never reached the server passes.
     */
    public boolean checkLastVersion(){
        int myappverion = Integer.parseInt(ProductsClass.appversion.replace(".",""));
        sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        int latestversion = 0;
        try{
            // The whole body text of the page must parse as an integer within the 2 s timeout.
            // Otherwise the catch branch with the cached value is taken.
            latestversion = Integer.parseInt(Jsoup.connect("http://updates.example/appversion.htm")
                      .timeout(2000)
                     .get().body().text());
            editor.putInt("LastServerAppVersion", latestversion);
            editor.commit();
        }catch (Exception e){
            return (myappverion >= sharedPreferences.getInt("LastServerAppVersion",0));
        }

        return (myappverion >= latestversion);
    }

    /**
     * Shows a non-cancelable informational dialog from the plaintextqrsettingsdialog layout when a
     * scanned payload lacks required settings. Its OK button only dismisses it.
     */
    public void plainTextSettingsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.plaintextqrsettingsdialog, null);
        builder.setView(view);
        final AlertDialog mydialog = builder.create();
        mydialog.setCancelable(false);
        mydialog.show();
        Button okbutton = view.findViewById(R.id.buttonok);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mydialog.dismiss();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_CAMERA is handled, and only with a toast (permission active or missing).
        // The scanner is not opened here, so after granting, the user must tap the scan icon
        // again.
        switch (requestCode) {
            case REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, "Άδεια κάμερας ενεργή!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "Απουσία Δικαιωμάτων Κάμερας", Toast.LENGTH_LONG).show();

                }

                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results from either child activity are ignored.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == QRSCANSETTINGS) {
                String[] result = data.getStringExtra("result").split("\\|");
                if (result.length == 0){
                    plainTextSettingsDialog();//plaintext settings dialog mirror of qrcodesettings generated
                }else{
                    editor = sharedPreferences.edit();
                    // clear() empties all of PRMSHAREDPREFS first, so any key missing from the new
                    // payload is removed rather than keeping its old value. Nothing is written
                    // until the commit() further down.
                    editor.clear();
                    // Default printer name written right after the clear. A "pnm" segment later
                    // overrides it.
                    editor.putString("pjprintername","test");
                    // Defaults for the database login, used when the payload has no "us" or "ps"
                    // segment.
                    String usrname = "PrmLogin";
                    String pasuser = "YOUR_DB_PASSWORD";
                    String ip = "";
                    String db = "";
                    String db2 = "";
                    String db1ip = "";
                    String db2ip = "";
                    String port1 = "";
                    String port2 = "";
                    String insinstancename="";
                    String ins2instancename="";
                    String msversion="";
                    // Each segment's code is the text before its first colon. Codes not listed
                    // below fall to default and are ignored.
                    for (int i = 0; i < result.length; i++) {
                        // The -1 limit keeps a trailing empty value, so "sf:" splits into "sf" and
                        // "" rather than a single element, and index 1 stays valid for an empty
                        // value.
                        String value[] = result[i].split(":", -1);
                        String code = value[0] + "";
                        switch (code) {
                            case "ip":
                                String b[] = result[i].split(":", -1);
                                ip = b[1] + "";
                                String[] splitstring= ip.split(",",-1);
                                db1ip=splitstring[0];
                                editor.putString("DBIP", db1ip);
                                try {
                                    port1 = String.valueOf(splitstring[1]);
                                    editor.putString("port", port1);
                                }catch (Exception e){}
                                break;
                            case "db":
                                b = result[i].split(":", -1);
                                db = b[1] + "";
                                editor.putString("DB", (result[i].split(":", -1)[1]));
                                break;
                            case "sip":
                                editor.putString("shareip", String.valueOf((result[i].split(":", -1)[1])));
                                break;
                            case "us":
                                usrname = String.valueOf((result[i].split(":", -1)[1]));
                                break;
                            case "ps":
                                // Password-like values are taken as everything after the first
                                // colon, so colons inside them survive: "ps:a:b" gives "a:b",
                                // whereas split(":")[1] would give only "a".
                                pasuser = result[i].substring(result[i].indexOf(':') + 1);
                                break;
                            case "sf":
                                editor.putString("sharefolder", String.valueOf((result[i].split(":", -1)[1])));
                                // DisplayPhotos is set only when a non-empty share folder is
                                // given.
                                if (!String.valueOf((result[i].split(":", -1)[1])).isEmpty())
                                    editor.putBoolean("DisplayPhotos", true);
                                else
                                    editor.putBoolean("DisplayPhotos", false);
                                break;
                            case "sf2":
                                editor.putString("sharepath", String.valueOf((result[i].split(":", -1)[1])));
                                //sharefolder//path
                                break;
                            case "pnm":
                                editor.putString("pjprintername", String.valueOf((result[i].split(":", -1)[1])));
                                break;
                            case "pip":
                                editor.putString("pjpcip", String.valueOf((result[i].split(":", -1)[1])));
                                break;
                            case "spr":
                                // Only the exact value "1" enables DisplayXondriki. Any other
                                // value disables it.
                                if (String.valueOf((result[i].split(":", -1)[1])).equals("1")) {
                                    editor.putBoolean("DisplayXondriki", true);
                                } else {
                                    editor.putBoolean("DisplayXondriki", false);
                                }
                                break;
                            case "lgu":
                                // lgu and lgp hold the app login credentials. us and ps are the
                                // database login that goes into the connection strings.
                                editor.putString("Username", String.valueOf((result[i].split(":", -1)[1])));
                                break;
                            case "lgp":
                                editor.putString("ups", result[i].substring(result[i].indexOf(':') + 1));
                                break;
                            case "ip2":

                                //MULTIPNL
                                b = result[i].split(":", -1);
                                db2ip = b[1] + "";
                                String[] splitstring2= db2ip.split(",",-1);
                                db2ip=splitstring2[0];
                                editor.putString("DBIP2", db2ip);
                                try {
                                    port2 = String.valueOf(splitstring2[1]);
                                    editor.putString("port2", port2);
                                }catch (Exception e){}
                                break;
                            case "db2":
                                //MULTIPNL
                                b = result[i].split(":", -1);
                                db2 = b[1] + "";
                                editor.putString("DB2", (result[i].split(":", -1)[1]));
                                break;
                            case "ext":
                                //extension usually phone number
                                editor.putString("actionPhone", String.valueOf((result[i].split(":", -1)[1])));
                                break;
                            case "sus":
                                editor.putString("shareusername", String.valueOf((result[i].split(":", -1)[1])));
                                break;
                            case "sps":
                                //SHARE USER PASSS
                                editor.putString("sharepassword", result[i].substring(result[i].indexOf(':') + 1));
                                break;
                            case "pmv":
                                // Stored as an int, so the value has to be a decimal integer
                                // string.
                                editor.putInt("accessLevel", Integer.parseInt((result[i].split(":", -1)[1])));
                                break;
                            case "ins":
                                editor.putString("instanceName", String.valueOf((result[i].split(":", -1)[1])));
                                insinstancename = String.valueOf((result[i].split(":", -1)[1]));
                                break;
                            case "ins2":
                                editor.putString("instanceName2", String.valueOf((result[i].split(":", -1)[1])));
                                ins2instancename = String.valueOf((result[i].split(":", -1)[1]));
                                break;
                            case "prmworksmsn":
                                editor.putString("prmworksmsn", String.valueOf((result[i].split(":", -1)[1])));
                                // Also becomes the suffix of the database name in the second
                                // connection string below.
                                msversion= String.valueOf((result[i].split(":", -1)[1]));
                                break;
                            default:
                                break;
                        }

                    }

                    // Host, database name and database user/password are all required. If one is
                    // empty, including when a payload has no "ip" or "db" segment, the info dialog
                    // opens and the editor is never committed, so the stored settings stay as they
                    // were.
                    if (db1ip.isEmpty() || db.isEmpty() || usrname.isEmpty() || pasuser.isEmpty() ){
                        plainTextSettingsDialog();//plaintext settings dialog mirror of qrcodesettings generated

                    }else{
                        ConnectionString = "jdbc:jtds:sqlserver://" + db1ip.trim();
                        if (!port1.isEmpty())
                            ConnectionString += ":" + port1.trim();
                        ConnectionString += ";";

                        ConnectionString += "DatabaseName=" + db.trim() + ";";
                        if (insinstancename != null && !insinstancename.isEmpty()) {
                            ConnectionString += "instance=" + insinstancename + ";";
                        }
                        ConnectionString += "sendStringParametersAsUnicode=false;user=" + usrname.trim() + ";password=" + pasuser.trim() + "";
                         editor.putString("enConnectionString", Base64.encodeToString(ConnectionString.trim().getBytes(), Base64.DEFAULT));
                        // Uses the same host, port, instance and credentials, but a fixed database
                        // name: "PrmWorksM" plus the prmworksmsn value. "2" gives PrmWorksM2; with
                        // no value the name is plain PrmWorksM.
                        String primeworksconnectionstring = "jdbc:jtds:sqlserver://" + db1ip.trim();
                        if (!port1.isEmpty())
                            primeworksconnectionstring += ":" + port1.trim();
                        primeworksconnectionstring += ";";
                            if (!msversion.isEmpty())
                                primeworksconnectionstring += "DatabaseName=PrmWorksM"+msversion+";";
                            else
                                primeworksconnectionstring += "DatabaseName=PrmWorksM;";
                        if (insinstancename != null && !insinstancename.isEmpty()) {
                            primeworksconnectionstring += "instance=" + insinstancename + ";";
                        }
                        primeworksconnectionstring += "sendStringParametersAsUnicode=false;user=" + usrname.trim() + ";password=" + pasuser.trim() + "";
                        editor.putString("enMConnectionString", Base64.encodeToString(primeworksconnectionstring.trim().getBytes(), Base64.DEFAULT));

                        // Third string, for the second host from ip2/db2. When ins2 is absent, the
                        // first instance name is reused and also written as instanceName2.
                        String connectionstring2 = "jdbc:jtds:sqlserver://" + db2ip.trim();
                        if (!port2.isEmpty())
                            connectionstring2 += ":" + port2.trim();
                        connectionstring2 += ";";

                        connectionstring2 += "DatabaseName=" + db2.trim() + ";";
                        if (ins2instancename != null && !ins2instancename.isEmpty()) {
                            connectionstring2 += "instance=" + ins2instancename + ";";
                        }else if(insinstancename !=null &!insinstancename.isEmpty()){
                            editor.putString("instanceName2",insinstancename);
                            connectionstring2 += "instance=" + insinstancename + ";";
                        }
                        connectionstring2 += "sendStringParametersAsUnicode=false;user=" + usrname.trim() + ";password=" + pasuser.trim() + "";
                        editor.putString("enConnectionStringB", Base64.encodeToString(connectionstring2.trim().getBytes(), Base64.DEFAULT));
                        // One commit applies the clear and all the new values together.
                        editor.commit();
                        // Automatic login happens only when the payload carried both lgu and lgp.
                        // Otherwise a toast says username and password are missing, while the
                        // connection settings are already saved.
                        if (sharedPreferences.getString("Username","").isEmpty() || sharedPreferences.getString("ups","").isEmpty()){
                            Toast.makeText(getApplicationContext(), "Οι ρυθμίσεις username και password λείπουν.", Toast.LENGTH_SHORT).show();
                        }else{
                            username = sharedPreferences.getString("Username", "");
                            usertxt.setText(username);
                            password = sharedPreferences.getString("ups", "");
                            passtxt.setText(password);
                            // These refreshes run after the commit, so anything they read from
                            // PRMSHAREDPREFS already includes the scanned settings.
                            ProductsClass.refreshValues();
                            GlobalFunctions.refreshValues();
                            ConnectionsClass.refreshFields();
                            Toast.makeText(getApplicationContext(), "Οι ρυθμίσεις αποθηκεύτηκαν επιτυχώς.", Toast.LENGTH_SHORT).show();
                            // Logs in with the scanned credentials just placed in the fields.
                            connect();
                        }


                    }

                }

            }
            // Result of the setup wizard started by init(). On API 23+ it requests the camera
            // permission when missing; otherwise it opens the scanner under QRSCANSETTINGS, so the
            // payload comes back to the branch above.
            if(requestCode == OPEN_CAMERA) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    }else{
                        startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class).putExtra("title","Σύνδεση με QRcode"),QRSCANSETTINGS);

                    }
                }

                }
        }


    }

    /**
     * Shows a no-access toast and exits the app after 3 s when noofpanels is exactly "1" and the
     * second-host address is empty. Any other combination does nothing. Relies on mainhanler being
     * created in onCreate.
     */
    public void checkforIpbEmpty(String mydb2ip,String noofpanels){
        if (noofpanels.equals("1")){
            if (mydb2ip.isEmpty()){
                Toast.makeText(MainActivity.this, "Δεν έχετε δικαίωμα πρόσβασης,δοκιμάστε να σκανάρετε ξανά το QRCode.",Toast.LENGTH_LONG).show();
                mainhanler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishAffinity();
                        System.exit(0);
                    }
                }, 3000);
            }

        }
    }

    /**
     * Deletes depth-first because File.delete() fails on a non-empty directory: children go first,
     * then the path itself. When listFiles() returns null the children are skipped and the
     * parent's delete then fails. The first failure throws IOException and leaves the rest in
     * place. A path that does not exist also throws, since delete() returns false.
     */
    public static void deleteDirectoryRecursionJava6(File file) throws IOException {
        if (file.isDirectory()) {
            File[] entries = file.listFiles();
            if (entries != null) {
                for (File entry : entries) {
                    deleteDirectoryRecursionJava6(entry);
                }
            }
        }
        if (!file.delete()) {
            throw new IOException("Failed to delete " + file);
        }
    }
    /**
     * Makes sure images/ exists under the app's private files directory. mkdir creates one level,
     * which is enough because getFilesDir() already exists; its return value is not checked.
     */
    public void createPhotosDirectory(){
        //check for images folder
        String photosDirectoryPath = getFilesDir() + "/images/";
        File photosDirectory = new File(photosDirectoryPath);
        if(!photosDirectory.exists()){
            photosDirectory.mkdir();
        }
    }

    private void searchAnyDeskInPlayStore() {

        String anydeskID = "com.anydesk.anydeskandroid";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + anydeskID));
        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        boolean playstoreopened=false;

        for (ResolveInfo resInfo : list) {
            String packageName = resInfo.activityInfo.applicationInfo.packageName;

            if (!packageName.equals("com.android.vending")) continue;

            ActivityInfo activity = resInfo.activityInfo;

            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.setComponent(name);

            startActivity(intent);
            playstoreopened=true;
            break;
        }
        if (!playstoreopened){
            Intent intents = new Intent(Intent.ACTION_VIEW);
            intents.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + anydeskID));
            startActivity(intents);
        }
    }

    /**
     * Same lookup for this app's own package. When the store app is absent, it falls back to a
     * direct APK download link in the browser rather than the web store page.
     */
    private void openPlaystoreLink() {

        String appPackageName = getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        boolean playstoreopened=false;

        for (ResolveInfo resInfo : list) {
            String packageName = resInfo.activityInfo.applicationInfo.packageName;

            if (!packageName.equals("com.android.vending")) continue;

            ActivityInfo activity = resInfo.activityInfo;

            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.setComponent(name);

            startActivity(intent);
            playstoreopened=true;
            break;
        }
        if (!playstoreopened){
            Intent browser = new Intent(Intent.ACTION_VIEW);
            browser.setData(Uri.parse("http://updates.example/download/app.apk"));
            startActivity(browser);
        }

    }

    /**
     * Wires up the login screen. onCreate calls it only when the version check passes, after
     * setContentView. fab must be found before check_for_connection(), which tints it, and
     * sharedPreferences before the username field is filled from it.
     */
    protected void init(){

        progress_bar = findViewById(R.id.progress_bar);
        sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        fab = (FloatingActionButton) findViewById(R.id.fab);
        check_for_connection();
        dialog = new WaitDialog(this);
        primelogo = (ImageView)findViewById(R.id.primelogo);
        primelogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browse = new Intent(Intent.ACTION_VIEW);
                browse.setData(Uri.parse("https://vendor.example/"));
                startActivity(browse);

            }
        });
        usertxt=(TextInputEditText) findViewById(R.id.usrtxt);
        txtversion=(TextView)findViewById(R.id.txtversion);
        txtversion.setText("Ver " + ProductsClass.appversion);
        // A long press on the version label shows the package versionCode (build number) instead
        // of the appversion text displayed.
        txtversion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try{
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    Toast.makeText(MainActivity.this, "Build number: " + pInfo.versionCode, Toast.LENGTH_SHORT).show();

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        txtversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, changes_activity.class));

            }
        });

        imggears=(ImageView) findViewById(R.id.imggears);
        imggears.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the gears opens a code dialog offering the Settings screen, launching
                // the package in anydeskID, and this app's store page or download.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                View mview = MainActivity.this.getLayoutInflater().inflate(R.layout.primepassworddialog,null);
                builder.setView(mview);
                final AlertDialog settings_dialog = builder.create();
                settings_dialog.show();
                EditText dialogtext = mview.findViewById(R.id.primepass);
                Button primebtn = mview.findViewById(R.id.primebtn);
                Button anydesk = mview.findViewById(R.id.anydeskbtn);
                Button anydeskdownload = mview.findViewById(R.id.download);
                anydeskdownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPlaystoreLink();

                    }
                });
                // A long press skips the store and opens the APK download link directly in the
                // browser.
                anydeskdownload.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try{
                            Intent browser = new Intent(Intent.ACTION_VIEW);
                            browser.setData(Uri.parse("http://updates.example/download/app.apk"));
                            startActivity(browser);
                        }catch (Exception e){
                            Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                        }

                        return true;
                    }
                });
                anydesk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // getLaunchIntentForPackage returns null when the package is not
                            // installed; the store page is opened instead.
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.anydesk.anydeskandroid");
                            if (launchIntent != null) {
                                startActivity(launchIntent);//null pointer check in case package name was not found
                            }else{
                                //If anydesk cannot be opened!->download from playstore
                                searchAnyDeskInPlayStore();
                            }
                        }catch (Exception e){

                        }
                    }
                });
                primebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Settings opens only when the trimmed entry equals this literal exactly,
                        // case-sensitive. On a wrong code the dialog stays open.
                        if (dialogtext.getText().toString().trim().equals("cloud")){
                            settings_dialog.dismiss();
                            startActivity(new Intent(MainActivity.this, Settings.class));
                        }else{
                            Toast.makeText(MainActivity.this, "Λάθος κωδικός",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // A long press on the gears offers a full reset. All PRMSHAREDPREFS entries, the images
        // folder and the cache directory are deleted, then every activity is finished and the
        // process exits.
        imggears.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                androidx.appcompat.app.AlertDialog.Builder builder = new  androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Προσοχή");

                builder.setMessage("Θέλετε να διαγραφούν οι ρυθμίσεις της εφαρμογής;");

                builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            SharedPreferences actions = getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
                            actions.edit().clear().commit();
                            // If the images folder is missing or cannot be fully deleted, this
                            // throws. The catch below then skips the cache deletion and the exit,
                            // although the preferences are already cleared.
                            deleteDirectoryRecursionJava6( new File(getFilesDir()+"/images/"));
                            Toast.makeText(getApplicationContext(), "Η διαγραφή φωτογραφιών έγινε με επιτυχία!",Toast.LENGTH_SHORT).show();
                            deleteDirectoryRecursionJava6(getCacheDir());
                            finishAffinity();
                            System.exit(0);
                        }catch (Exception e){

                        }
                    }
                });

                builder.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        });
        usertxt.setText(sharedPreferences.getString("Username",""));
        passtxt=(TextInputEditText)findViewById(R.id.passtxt);
        passtxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keycode, KeyEvent keyEvent) {
                // Only ACTION_DOWN is handled, so an Enter press, which also delivers ACTION_UP,
                // calls connect() once. Other keys return false and reach the field normally.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keycode) {
                        case KeyEvent.KEYCODE_ENTER:
                            connect();
                            return true;
                    }
                }
                return false;
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect();
            }
        });
        imgscanconnect=(ImageView)findViewById(R.id.imgscanconnect);
        imgscanconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Below API 23 the camera permission is granted at install time, so the
                    // scanner starts directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                        }else{
                            startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class).putExtra("title","Σύνδεση με QRcode"),QRSCANSETTINGS);

                        }
                    }else{
                        startActivityForResult(new Intent(getApplicationContext(), camera_overlay_activity.class).putExtra("title","Σύνδεση με QRcode"),QRSCANSETTINGS);

                    }
                }catch (Exception e){

                }

            }
        });
        // With no stored connection string the setup wizard is launched. Its result arrives in
        // onActivityResult under OPEN_CAMERA.
        if (ConnectionsClass.ConnectionString.isEmpty()){

            startActivityForResult(new Intent(this, StepperWizardColor.class),OPEN_CAMERA);

        }



    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If a connection string exists and the server answers, the matching print service is
            // restarted: the SUNmi reader when ISSUNMI is true, otherwise the general one. When
            // ISSUNMI is false, TestCurrentConnection runs a second time. All exceptions here are
            // swallowed.
            if (ConnectionsClass.ConnectionString!=null && !ConnectionsClass.ConnectionString.isEmpty()) {
                if (ConnectionsClass.TestCurrentConnection() &&  GlobalFunctions.ISSUNMI()) {
                    ShutDownActiveSUNmiPrintjobsService();
                    startService(new Intent(getApplicationContext(), SUNmiPrintJobsReadService.class));

                } else if (ConnectionsClass.TestCurrentConnection()) {
                    ShutDownActivePrintJobServices();
                    startService(new Intent(getApplicationContext(), GeneralPrintJobsPrintService.class));
                }
            }

        } catch (Exception e) {
        }

        mainhanler = new Handler();
        try {
            UniqueDeviceID = android.provider.Settings.Secure.getString(this.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bounce);
        // Full screen, hidden action bar and hidden keyboard are set before the layout is applied.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_main);
        // If the installed version is below the server minimum, only a toast is shown. init() is
        // skipped, so no listeners are attached and login cannot start.
        if (checkLastVersion()==false){
            Toast.makeText(this, "Δεν μπορείτε να συνδεθείτε στην εφαμοργή καθώς δεν έχετε την ελάχιστη απαιτούμενη έκδοση της. Παρακαλώ ενημερώστε την έκδοση μέσω του Google Playstore", Toast.LENGTH_LONG).show();
        }
        else{
            createPhotosDirectory();
            // Load the jTDS driver.
            try {
                // Loading the jTDS driver class registers it with DriverManager, so jdbc:jtds URLs
                // can be opened.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            } catch (Exception e) {

                e.printStackTrace();
            }
            init();
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                }
            }
        }

        try{
            // A "url" extra in the launching intent opens that address in a browser.
            if (getIntent().getStringExtra("url")!=null) {
                Intent browser = new Intent(Intent.ACTION_VIEW);
                browser.setData(Uri.parse(getIntent().getStringExtra("url")));
                startActivity(browser);
            }
        }catch (Exception e){

        }

    }

    /**
     * Set from GlobalFunctions.getsnumber() in onPostExecute and passed to the licence check.
     */
    private String serialNumber;
    /**
     * Checks the login against the database off the UI thread. doInBackground returns null when no
     * Users row matches. It returns the stored password when allowPDA (options) and allowPDALocal
     * (user) are both true, "noaccess" when either is false, and an exception's text on failure.
     */
    public class dbpasswordcheck extends AsyncTask<String, Void, String> {
        private String result,db_password,resex;
        private boolean userExists=false;
        private String BOK = "";
        private Connection conn;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);
        }
        @Override
        protected String doInBackground(String... params) {
            PreparedStatement st;
            String q1;
            Statement state;
            try{
                // Sets a 7 s login timeout for all DriverManager connections in the process,
                // before connecting.
                DriverManager.setLoginTimeout(7);
                conn = ConnectionsClass.startConnection();
                state = conn.createStatement();
                ResultSet rs;

                // Users is left-joined to epolites on the username. A user without an epolites row
                // still returns its password, with null joined columns read as 0 or null.
                q1 = "Select password,[group],polcode,seira,POLONOMA,users.xoros,allowPDALocal from Users left outer join epolites on users.username = epolites.polusername where username=?";

                st = conn.prepareStatement(q1);
                // The username is bound as a parameter, so it cannot alter the query text.
                st.setString(1, params[0]);
                rs = st.executeQuery();

                // If several rows match, the last row's values are the ones kept.
                while (rs.next()) {
                    userExists=true;
                    db_password = rs.getString("password");
                    editor=sharedPreferences.edit();
                    editor.putInt("UserXoros",rs.getInt("xoros"));
                    ProductsClass.set_userXoros( rs.getInt("xoros"));
                    editor.putInt("Usergroup", rs.getInt("group"));
                    editor.putString("PolitisName", rs.getString("POLONOMA"));
                    editor.putInt("Kwdikos_politi", rs.getInt("polcode"));
                    editor.putString("Seira", rs.getString("seira"));
                    editor.putBoolean("allowPDALocal", rs.getBoolean("allowPDALocal"));
                    allowPDALocal=rs.getBoolean("allowPDALocal");
                }
                rs.close();

                if (userExists==true) {
                    // The options row is read only for an existing user. A bOk of exactly "1" sets
                    // GlobalFunctions.BUP; any other value clears it. The editor holding both user
                    // and options values is committed once, after this loop.
                    rs = state.executeQuery("Select top 1 allowPDA,bOk,blink,customer,afm,version,etairia from options");
                    while (rs.next()) {
                        editor.putBoolean("allowPDA", rs.getBoolean("allowPDA"));
                        allowpda = rs.getBoolean("allowPDA");
                        editor.putString("blink", rs.getString("blink"));
                        BOK = rs.getString("bOk");
                        editor.putString("bOk", BOK);
                        editor.putString("mypelatis", rs.getString("customer"));
                        editor.putString("clientAFM", rs.getString("afm"));
                        editor.putString("dbversion", rs.getString("version"));
                        editor.putString("etairia", rs.getString("etairia"));
                        if (BOK.equals("1"))
                            GlobalFunctions.BUP = true;
                        else
                            GlobalFunctions.BUP = false;
                    }
                    editor.commit();

                    rs.close();
                } else {
                    // No such user: db_password was never assigned, so null is returned.
                    return db_password;
                }

                // allowpda is an activity field, written in this background thread and read right
                // after.
                if (allowpda && allowPDALocal) {
                    return db_password;
                }else{
                    return "noaccess";
                }


            }catch (SQLException sqlexc){
                resex = sqlexc.toString();

                result = resex;
            } catch (Exception e) {
                result = e.toString();
                resex = e.toString();
            }finally {
                try{
                    conn.close();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Reached only after an exception. result holds its text, which onPostExecute treats
            // as a failed login.
            return result;

        }
        @Override
        protected void onPostExecute(String s) {
            // Restores the login button hidden in onPreExecute.
            progress_bar.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            serialNumber = GlobalFunctions.getsnumber();
            // This check comes before every other outcome. If bOk is "1" and no second host is
            // stored under DBIP2, an access-denied toast appears and the app closes after 5 s,
            // whatever the user or password.
            if (BOK.equals("1") && sharedPreferences.getString("DBIP2","").isEmpty()) {
                Toast.makeText(MainActivity.this, "Δεν έχετε δικαίωμα πρόσβασης καθώς τα στοιχεία της Δοκιμαστικής Βασης είναι κενά, δοκιμάστε να σκανάρετε ξανά το QRCode ή να συμπληρώσετε τα πεδία στην καρτέλα ρυθμίσεων.", Toast.LENGTH_LONG).show();
                mainhanler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishAffinity();
                        System.exit(0);
                    }
                }, 5000);
            } else if (s == null) {
                Toast.makeText(getApplicationContext(), "Ο Χρήστης δεν υπάρχει", Toast.LENGTH_SHORT).show();
            } else if (s.equals(password)) {
                try {
                        //check password
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    String currentDateandTime = sdf.format(new Date());
                    // The login time is stored as day/month/year with a 24-hour time, together
                    // with the current versionCode.
                    editor.putString("LastLoginDate", currentDateandTime);
                    editor.putInt("AppVersion", pInfo.versionCode);
                    editor.commit();
                    try{

                        fab.clearAnimation();
                    }catch (Exception e){}
                    // Runs after the commit above, so anything these refreshes read from
                    // preferences includes the values the task just stored.
                    ProductsClass.refreshValues();
                    GlobalFunctions.refreshValues();
                    // Licence check using the serial number, accessLevel and ANDROID_ID. Only a
                    // pass leads to the licence log, the check of the second database and the
                    // event-history call. That call must return true before the user is let in.
                    if (GlobalFunctions.getAndroidLicenceResult( serialNumber,ProductsClass.accessLevel,UniqueDeviceID)) {

                        ConnectionsClass.LogAndroidLicence(UniqueDeviceID, username);
                        GlobalFunctions.checkConnectionToB();
                        if (ConnectionsClass.eshopEventHistoryCall()) {
                            Toast.makeText(MainActivity.this, "Καλώς ορίσατε!",Toast.LENGTH_SHORT).show();
                            //get photos
                            try {
                                // Photos load in the background only when displayphotos is set.
                                // Otherwise, or on any exception, accesstophotos is cleared.
                                if (ProductsClass.displayphotos) {
                                    new ProductsClass.ConnectiontoPhotosActiveTask().execute();
                                }else{
                                    ProductsClass.accesstophotos=false;
                                }

                            }
                            catch (Exception e){
                                ProductsClass.accesstophotos=false;
                            }

                            // When started with action_authenticate true, the activity only
                            // finishes and returns to its caller. Otherwise it opens Actions and
                            // stays in the back stack.
                            if(getIntent().getBooleanExtra("action_authenticate",false)) {
                                GlobalFunctions.setIsConnected(true);
                                finish();
                            }else {
                                GlobalFunctions.setIsConnected(true);
                                startActivity(new Intent(MainActivity.this, Actions.class));
                            }

                        } else {

                            Toast.makeText(MainActivity.this, "Πρόβλημα σχετικά με το Eshop event history. Παρακαλώ επικοινωνήστε με την Acme.", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Δεν έχετε δικαίωμα άδειας χρήσης για την συσκευή αυτή. Παρακαλούμε επικοινωνίστε με την Acme.", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Σφάλμα : " + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }else if (s.equals("noaccess")){
                Toast.makeText(MainActivity.this, "Δεν έχετε δικαίωμα σύνδεσης στην εφαρμογή. Ελέγξτε τις ρυθμίσεις pda της Βάσης ", Toast.LENGTH_SHORT).show();
            }
            else {
                // Every other string ends here, including exception text from doInBackground. The
                // toast points to the password or the connection to the DBIP host.
                Toast.makeText(getApplicationContext(), "Παρακαλώ ελέγξτε τον κωδικό σας ή την σύνδεση σας στην βάση με Διεύθυνση : " + sharedPreferences.getString("DBIP", ""), Toast.LENGTH_LONG).show();
            }
        }


    }
    /**
     * Starts a login. Both trimmed fields must be non-empty and an active, connected network must
     * exist. The username is saved to preferences before the query runs; the typed password stays
     * in the password field for onPostExecute's comparison.
     */
    public void connect() {
        username=usertxt.getText().toString().trim();
        password=passtxt.getText().toString().trim();
        if (!username.isEmpty() && !password.isEmpty()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
                    editor = sharedPreferences.edit();
                    editor.putString("Username", username);
                    editor.commit();
                    new dbpasswordcheck().execute(username);

            } else {
                Toast.makeText(getApplicationContext(), "Ελέγξτε την σύνδεση σας στο Internet!", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(getApplicationContext(), "Δεν επιτρέπονται κενά πεδία!", Toast.LENGTH_SHORT).show();

        }


    }
    /**
     * Copy of options.allowPDA written by dbpasswordcheck. It is false until a login has read it.
     */
    private boolean allowpda = false;
    /**
     * Both branches give fab the same white tint, cyan icon and arrow image. Only a missing
     * connection string adds the no-server toast.
     */
    public void check_for_connection() {

        if (ConnectionsClass.ConnectionString.isEmpty()){
            Toast.makeText(this, "Δεν έχετε ορίσει σύνδεση σε Server", Toast.LENGTH_LONG).show();
            ViewCompat.setBackgroundTintList(fab, ColorStateList.valueOf(getResources().getColor(R.color.white)));
            fab.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.cyan_800)));
            fab.setImageResource(R.drawable.ic_arrow_right);

        }else {
                ViewCompat.setBackgroundTintList(fab, ColorStateList.valueOf(getResources().getColor(R.color.white)));
                fab.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.cyan_800)));
                fab.setImageResource(R.drawable.ic_arrow_right);
        }

        }
    @Override
    protected void onRestart() {
        super.onRestart();
        // fab is assigned only in init(), which is skipped when the version check fails. The null
        // check avoids a NullPointerException when the user returns to this screen.
        if (fab != null)
            check_for_connection();
    }
}
