/*
 * Main menu screen of the app. It wires a set of cards to feature screens, gated by a connection
 * test, `ProductsClass.accessLevel` and `GlobalFunctions.Usergroup`. A navigation drawer starts
 * scan loops, in which each camera result arrives in `onActivityResult` under its request code and
 * usually re-launches the scanner after a short delay. A background thread counts pending orders
 * every 60 seconds and posts the count to the main thread, where it drives a badge and a menu
 * item. On first use a welcome dialog opens a chained spotlight tutorial, and each step's
 * completion callback starts the next step. The chain finishes with a remote pop-up check whose
 * version is stored in shared preferences.
 */
package zalnozo.primemobileerp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.wooplr.spotlight.utils.Utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import zalnozo.primemobileerp.ApostolesCourier.ApostolesCourierActivity;
import zalnozo.primemobileerp.Apothiki.apothiki_list;
import zalnozo.primemobileerp.DimiourgiaBarcode.dimiourgiaBarcodeActivity;
import zalnozo.primemobileerp.EksipniLista.ParalaviEidwnForm;
import zalnozo.primemobileerp.Paraggelies.Paralavi_Paraggelies_Prosofores_Form;
import zalnozo.primemobileerp.Paraggelies.forma_Parageliwn_Prosforwn;
import zalnozo.primemobileerp.dromologia.DromologiaActivity;
import zalnozo.primemobileerp.katametrisi.forma_katametrisis;
import zalnozo.primemobileerp.pwliseis.pwliseisActivity;
import zalnozo.primemobileerp.tameio.tameioActivity;

public class Actions extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code for the speech recognizer. `onActivityResult` tests the literal 884 instead of
     * this field, so the two values must stay equal.
     */
    private final int SPEECH_RECOGNITION=884;
    /**
     * Created in `onCreate` on the main thread before the polling thread starts. The polling
     * thread posts its UI updates through this handler.
     */
    private Handler handler;
    /**
     * The current polling thread. It is stopped in `onPause` and `onDestroy`. A finished `Thread`
     * cannot be started again, so `onRestart` creates a fresh one.
     */
    private paraggeliesthread myparaggeliesthread;
    /**
     * Opened on the file "PRMSHAREDPREFS". The keys used here are "firstuse" (boolean, default
     * true) and "CurrentPopUpVersion" (int, default 1).
     */
    private SharedPreferences sharedPreferences;
    /**
     * A single editor shared by every write in this class. Each write is followed by `commit()`,
     * so the value is stored synchronously.
     */
    private SharedPreferences.Editor editor;
    private ImageView bellicon;
    /**
     * Scrolled by several tutorial steps so that their target card is on screen before the
     * spotlight is drawn.
     */
    private NestedScrollView scrollView;
    private CardView cardsunalasomenoi, cardapothiki, cardparaggelies, cardpwliseis, cardexodos, cardtameio, carddromologia,
            cardkatagrafi, cardruthmiseis,  cardexipnilista, cardapostolescourier, cardteamviewer, cardslack;
    private ImageView imgactionmic, imgdromologia, imgtameio, imgpwliseis;
    /**
     * Made visible when a long press opens the new-client form, and hidden again in `onStop`.
     */
    private ProgressBar ProgressBar;

    /**
     * Set to `this` in `onCreate`. Tutorial builders, `playSound` and the popup menus read it, so
     * they rely on `onCreate` having run.
     */
    private Context context;
    /**
     * The five request codes below each select one branch of `onActivityResult`. Re-launching the
     * scanner with the same code keeps a loop going until the scanner returns a result other than
     * OK.
     */
    private final int barcode_scan_request_code = 10;
    private final int thesi_scan_request_code = 11;
    private final int loop_scan_for_thesi = 12;
    private final int loop_scan_barcode_pcjobs = 13;
    private final int code_search_item_in_order = 14;
    private TextView txtepomeno, belltextview, txtversion, textparaggelies, txtusername, txtpwliseis, txtdromologia, txttameio, txtxoros;
    private DrawerLayout drawer;
    NavigationView navigationView;
    private RelativeLayout premium_layout_pwliseis, premium_layout_dromologia, premium_layout_tameio;
    private WebView webView;
    /**
     * Built at field initialisation, so it is bound to the thread that creates the activity, which
     * is the main thread. It schedules delayed scanner re-launches and orientation unlocks.
     */
    private Handler mainhandler = new Handler();
    /**
     * Barcode from the item step of the position-assignment loop. It is compared with the
     * following position scan so that a position equal to the item barcode is rejected. It is
     * cleared after each stored update.
     */
    private String currentBarcode = "";
    /**
     * The instance is used only through `getClass()`, as the target class for scanner intents.
     */
    private camera_overlay_activity activity;

    /**
     * Item code and description found for the last scanned barcode. They are kept between the item
     * scan and the position scan: the code goes into the position update and the description
     * becomes the scanner subtitle.
     */
    private String kwdikoseious = "";
    private String perigrafi = "";

    private View parent_view;
    /**
     * Latest pending-order count from the polling thread, written on the main thread. It shows or
     * hides the badge and the "processed orders" item of the orders popup menu.
     */
    private int paraggeliesseepejergasia = 0;
    /**
     * Hidden text field. On devices where `GlobalFunctions.ISSUNMI()` is true, it takes key input
     * that ends with Enter and turns it into a warehouse search. On other devices it only has its
     * focus cleared.
     */
    private EditText edit_hidden;

    /**
     * True while a tutorial step is on screen. `onBackPressed` then dismisses the step instead of
     * leaving the activity.
     */
    private boolean tutorialIsShowing = false;
    /**
     * True while the welcome dialog is open. `onCreate` skips `CheckforPopUp` in that case, and
     * the pop-up check then runs at the end of the tutorial instead.
     */
    public boolean aDialogisShowing = false;

    /**
     * Looks up the platform dimension "navigation_bar_height" by name. When it exists (id > 0), it
     * moves `parentofhidden` down by that many pixels and gives `hiddenviewback` the same height.
     * This places an invisible target over the system navigation bar for the back-button tip.
     * Example: a 126 px bar gives a translation of 126 and a view height of 126. When the id is 0,
     * nothing changes.
     */
    public void setHiddenHeight(){

        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            int resourcegetdimen = resources.getDimensionPixelSize(resourceId);
            View v = findViewById(R.id.parentofhidden);
            v.setTranslationY(resourcegetdimen);
            View obj = findViewById(R.id.hiddenviewback);
            // `LinearLayout.LayoutParams` is used here, so `hiddenviewback` must sit inside a
            // `LinearLayout` for these params to apply.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resourcegetdimen);
            obj.setLayoutParams(params);
        }
    }

    /**
     * Last step of the tutorial chain. It points at the strip over the navigation bar, which is
     * sized first by `setHiddenHeight`. When the step is dismissed, it restores the mic button,
     * clears the tutorial state and runs the pop-up version check. That check is deferred from
     * `onCreate` when the welcome dialog was shown.
     */
    public void tutorialBack() {
        setHiddenHeight();
        tutorialIsShowing = true;
        spotlight = new PrimeSpotLight.Builder(this)
                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                .enableRevealAnimation(false)
                .fadeinTextDuration(400)
                .setBorderStroke(5)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .setdistanceFromEnd(0)
                .headingTvText("Επιστροφή στο κεντρικό μενού")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(16)
                .subHeadingTvText("Για να γυρίσετε γρήγορα στο κεντρικό μενού από οποιαδήποτε φόρμα και αν είστε... " +
                        "κρατήστε απλά πατημένο το πίσω κουμπί. (Δεν λειτουργεί σε φόρμες καταχώρησης προσφοράς / παραγγελίας / έξυπνης λίστας).")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .setBorderStroke(0)
                .target(findViewById(R.id.hiddenviewback))
                .lineAnimDuration(500)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        imgactionmic.setVisibility(View.VISIBLE);
                        tutorialIsShowing = false;
                        spotlight = null;
                        CheckforPopUp();
                    }
                })
                .showTargetArc(false)
                .lineAndArcColor(getResources().getColor(R.color.red_800))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .lineStroke(2)
                .show();


    }

    /**
     * Opens the drawer, then waits 2000 ms, which gives the drawer time to open, before
     * spotlighting the barcode-creation menu item. Its completion only clears `spotlight`; it does
     * not touch `tutorialIsShowing` or continue to another step.
     */
    public void ShowTipsGrigoresEnergeies(){

        drawer.openDrawer(GravityCompat.START);
            mainhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed runnable checks again at run time, because the activity state
                    // may have changed during the two-second wait.
                    if (drawer!=null){
                        spotlight = new PrimeSpotLight.Builder(Actions.this)
                                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                                .enableRevealAnimation(false)
                                .fadeinTextDuration(400)
                                .headingTvColor(getResources().getColor(R.color.white))
                                .headingTvSize(24)
                                .headingTvText("Ιστορικό αλλαγών")
                                .subHeadingTvColor(Color.parseColor("#ffffff"))
                                .subHeadingTvSize(16)
                                .subHeadingTvText("Κάνοντας Click εδώ μπορείτε να δείτε λεπτομερώς όλες τις αλλαγές και ενημερώσεις της εφαρμογής")
                                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                                .target(findViewById(R.id.dimiourgiabarcode))
                                .lineAnimDuration(500)
                                .setResponse(new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {
                                        spotlight = null;

                                    }
                                })
                                .showTargetArc(false)
                                .lineAndArcColor(getResources().getColor(R.color.colorAccent))
                                .dismissOnTouch(true)
                                .dismissOnBackPress(true)
                                .enableDismissAfterShown(true)
                                .lineStroke(2)
                                .show();
                    }

                }
            },2000);


    }

    /**
     * Tip for the company-switch long press on `txtxoros`. `ShowSettingskiTip` reaches it only for
     * user groups up to 2 when `bOk` is "1". It hands over to `tutorialBack` when it finishes.
     */
    public void showXorosTips(){
        imgactionmic.setVisibility(View.GONE);
        tutorialIsShowing = true;
        spotlight = new PrimeSpotLight.Builder(this)
                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                .enableRevealAnimation(false)
                .fadeinTextDuration(400)
                .setBorderStroke(5)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .setdistanceFromEnd(0)
                .headingTvText("Αλλαγή βάσης")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(GlobalFunctions.is9inchandMore(Actions.this) ? 18 : 16)
                .subHeadingTvText("Ναί... για αυτούς που ξέρουν τι θέλουν και τι κάνουν. Για αυτούς που θέλουν να παρακολουθούν σωστά την εταιρεία τους.... μπορείτε να γυρίσετε όποτε θέλετε στην δοκιμαστική εταιρεία σας, απλά κρατώντας πατημένο αυτό το σημείο μέχρι η εφαρμογή να γυρίσει σε κόκκινο.")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .target(findViewById(R.id.txtxoros))
                .lineAnimDuration(500)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        imgactionmic.setVisibility(View.VISIBLE);
                        tutorialIsShowing = false;
                        spotlight = null;
                        tutorialBack();
                    }
                })
                .showTargetArc(false)
                .lineAndArcColor(getResources().getColor(R.color.red_800))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .lineStroke(2)
                .show();
    }

    /**
     * Scrolls back to the top and points at the changes-history icon. When the step ends, it
     * chooses the next step with the same rule as the other steps. The next step is
     * `showXorosTips` when `Usergroup <= 2` and `bOk` is "1"; otherwise the chain jumps straight
     * to `tutorialBack`.
     */
    public void ShowSettingskiTip(){
        imgactionmic.setVisibility(View.GONE);
        scrollView.smoothScrollTo(0,0);
        tutorialIsShowing = true;
        spotlight = new PrimeSpotLight.Builder(this)
                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                .enableRevealAnimation(false)
                .setBorderStroke(5)
                .fadeinTextDuration(400)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .headingTvText("Ιστορικό αλλαγών")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(GlobalFunctions.is9inchandMore(Actions.this) ? 18 : 16)
                .subHeadingTvText("Πατώντας αυτό το εικονίδιο, μπορείτε να διαβάσετε το ιστορικό των αλλαγών που έχουμε κάνει σε κάθε νέα έκδοση, ώστε να μην σας ξεφεύγει τίποτα.")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .target(findViewById(R.id.laybel))
                .lineAnimDuration(500)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        imgactionmic.setVisibility(View.VISIBLE);
                        tutorialIsShowing = false;
                        spotlight = null;
                        // The completion value decides whether the chain goes on. A Boolean true
                        // continues, a Boolean false stops the tutorial here, and any non-Boolean
                        // value, including null, continues. Every step from `showTutorial` through
                        // `ShowSlackTips` uses the same rule.
                        if (output instanceof Boolean){
                            if ((boolean) ((Boolean) output)) {
                                if (GlobalFunctions.Usergroup<=2 && GlobalFunctions.bOk.equals("1")){
                                    showXorosTips();
                                }else tutorialBack();
                            }

                        }else {
                            if (GlobalFunctions.Usergroup<=2 && GlobalFunctions.bOk.equals("1")){
                            showXorosTips();
                        }else tutorialBack();
                        }
                    }
                })
                .showTargetArc(false)
                .lineAndArcColor(getResources().getColor(R.color.colorAccent))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .lineStroke(2)
                .show();
    }

    /**
     * Ninth step. It scrolls down by the bottom edge of the support card so that the chat card
     * below it is on screen, then hands over to `ShowSettingskiTip`.
     */
    public void ShowSlackTips() {
        scrollView.smoothScrollBy(0, findViewById(R.id.cardteamviewer).getBottom());
        imgactionmic.setVisibility(View.GONE);
        tutorialIsShowing = true;
        spotlight = new PrimeSpotLight.Builder(this)
                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                .enableRevealAnimation(false)
                .fadeinTextDuration(400)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .headingTvText("Slack")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(GlobalFunctions.is9inchandMore(Actions.this) ? 17 : 15)
                .setdistanceFromEnd(GlobalFunctions.is9inchandMore(Actions.this)? 0 : -Utils.dpToPx(20))
                .subHeadingTvText("Το Slack είναι μία πολύ γνωστή πλατφόρμα chat για ενδοεπικοινωνία εντός εταιρείας. " +
                        "Στείλτε μηνύματα σε ομάδες ή συγκεκριμένα άτομα. Πάρτε αυτόματες ενημερώσεις από το PrimeWorks στο κινητό σας ή " +
                        "μοιράστε αρχεία όπου και αν βρίσκεστε.")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .target(findViewById(R.id.cardslack))
                .lineAnimDuration(500)
                .showTargetArc(false)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        imgactionmic.setVisibility(View.VISIBLE);
                        tutorialIsShowing = false;
                        spotlight = null;

                        if (output instanceof Boolean){
                            if ((boolean) ((Boolean) output)) {
                                ShowSettingskiTip();
                            }

                        }else ShowSettingskiTip();
                    }
                })
                .lineAndArcColor(getResources().getColor(R.color.colorAccent))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .lineStroke(2)
                .show();
    }

    /**
     * Eighth step, for the remote-support card. It scrolls by that card's bottom edge before
     * drawing the spotlight, then continues to `ShowSlackTips`.
     */
    public void ShowOnlineSupport(){
        scrollView.smoothScrollBy(0, findViewById(R.id.cardteamviewer).getBottom());
        imgactionmic.setVisibility(View.GONE);
        tutorialIsShowing = true;
        spotlight = new PrimeSpotLight.Builder(this)
                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                .enableRevealAnimation(false)
                .fadeinTextDuration(400)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .headingTvText("Online Support")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(GlobalFunctions.is9inchandMore(Actions.this) ? 17 : 15)
                .setdistanceFromEnd(GlobalFunctions.is9inchandMore(Actions.this)? 0 : -Utils.dpToPx(20))
                .subHeadingTvText("Χρειάζεστε βοήθεια με το PrimeMobile; Δεν λειτουργεί κάτι ή δεν ξέρετε πως να κάνετε κάτι; " +
                        "Είμαστε εδώ για να σας βοηθήσουμε. Πατήστε το κουμπί, πάρτε μας τηλέφωνο και δώστε μας το νούμερο που θα βγεί στην οθόνη σας.")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .target(findViewById(R.id.cardteamviewer))
                .lineAnimDuration(500)
                .showTargetArc(false)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        imgactionmic.setVisibility(View.VISIBLE);
                        tutorialIsShowing = false;
                        spotlight = null;

                        if (output instanceof Boolean){
                            if ((boolean) ((Boolean) output)) {
                                ShowSlackTips();
                            }

                        }else ShowSlackTips();
                    }
                })
                .lineAndArcColor(getResources().getColor(R.color.colorAccent))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .lineStroke(2)
                .show();


    }


    /**
     * Seventh step. It asks for focus on the scroll view and scrolls by the quick-actions card's
     * bottom plus its height, to bring that card well into view. Example: bottom 900 px and height
     * 150 px scroll by 1050 px. It continues to `ShowOnlineSupport`.
     */
    public void ShowGrigoresEnergeies() {
        scrollView.requestFocus();
        scrollView.smoothScrollBy(0, findViewById(R.id.cardgrigoresenergeies).getBottom()+findViewById(R.id.cardgrigoresenergeies).getHeight());
        imgactionmic.setVisibility(View.GONE);
        tutorialIsShowing = true;
        spotlight = new PrimeSpotLight.Builder(this)
                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                .enableRevealAnimation(false)
                .fadeinTextDuration(400)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .headingTvText("Γρήγορες Ενέργειες")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(GlobalFunctions.is9inchandMore(Actions.this) ? 17 : 15)
                .setdistanceFromEnd(GlobalFunctions.is9inchandMore(Actions.this)? 0 : -Utils.dpToPx(20))
                .subHeadingTvText("Στόχος μας να σας προσφέρουμε λύσεις που θα σας βοηθήσουν να κάνετε την δουλειά σας γρήγορα." +
                        " Πατώντας αυτό το κουμπί ή απλά ΣΕΡΝΟΝΤΑΣ το δάχτυλο σας από τα αριστερά προς τα δεξιά στο κεντρικό μενού.... " +
                        "θα ανοίξουν πολλές χρήσιμες επιλογές.")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .target(findViewById(R.id.cardgrigoresenergeies))
                .lineAnimDuration(500)
                .showTargetArc(false)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        imgactionmic.setVisibility(View.VISIBLE);
                        tutorialIsShowing = false;

                        spotlight = null;

                        if (output instanceof Boolean){
                            if ((boolean) ((Boolean) output)) {
                                ShowOnlineSupport();
                            }
                        }else ShowOnlineSupport();
                    }
                })
                .lineAndArcColor(getResources().getColor(R.color.colorAccent))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .lineStroke(2)
                .show();


    }

    /**
     * Sixth step, for the stock-count card. It continues to `ShowGrigoresEnergeies`.
     */
    public void ShowKatametrisi(){
        imgactionmic.setVisibility(View.GONE);
        tutorialIsShowing = true;
        spotlight = new PrimeSpotLight.Builder(this)
                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                .enableRevealAnimation(false)
                .fadeinTextDuration(400)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .headingTvText("Καταμέτρηση")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(GlobalFunctions.is9inchandMore(Actions.this) ? 17 : 15)
                .setdistanceFromEnd(0)
                .subHeadingTvText("Ο ευκολότερος τρόπος να κάνετε απογραφή των ειδών σας μέσα στο χώρο σας. Ορίστε γρήγορα τρέχων απόθεμα, barcode, θέση, part number, τιμές πώλησης και αγορών! Εκτυπώστε ετικέτες και ορίστε φωτογραφίες σε είδη που δεν έχουν.")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .target(findViewById(R.id.cardkatagrafi))
                .lineAnimDuration(500)
                .showTargetArc(false)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        imgactionmic.setVisibility(View.VISIBLE);
                        tutorialIsShowing = false;

                        spotlight = null;

                        if (output instanceof Boolean){
                            if ((boolean) ((Boolean) output)) {
                                ShowGrigoresEnergeies();
                            }
                        }else ShowGrigoresEnergeies();
                    }
                })
                .lineAndArcColor(getResources().getColor(R.color.colorAccent))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .lineStroke(2)
                .show();
    }

    /**
     * Fifth step, for the smart-list card, with a smaller text size (16 or 14) for its longer
     * description. It continues to `ShowKatametrisi`.
     */
    public void ShowExipnilista(){
        imgactionmic.setVisibility(View.GONE);
        tutorialIsShowing = true;
        spotlight = new PrimeSpotLight.Builder(this)
                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                .enableRevealAnimation(false)
                .fadeinTextDuration(400)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .headingTvText("Έξυπνες Λίστες")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(GlobalFunctions.is9inchandMore(Actions.this) ? 16 : 14)
                .setdistanceFromEnd(0)
                .subHeadingTvText("Πολύ εύκολα και γρήγορα δημιουργήστε λίστες με είδη και αποφασίστε μέσα από το PrimeWorks τι θέλετε να κάνετε με αυτές. Παραστατικό αγοράς / πώλησης; Παραγγελία σε προμηθευτή; Εκτύπωση λίστας barcode ειδών; Το μόνο που σας σταματάει είναι η φαντασία σας.")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .target(findViewById(R.id.cardexipnilista))
                .lineAnimDuration(500)
                .showTargetArc(false)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        imgactionmic.setVisibility(View.VISIBLE);
                        tutorialIsShowing = false;

                        spotlight = null;

                        if (output instanceof Boolean){
                            if ((boolean) ((Boolean) output)) {
                                ShowKatametrisi();
                            }
                        }else ShowKatametrisi();
                    }
                })
                .lineAndArcColor(getResources().getColor(R.color.colorAccent))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .lineStroke(2)
                .show();


    }

    /**
     * Fourth step, for the sales card. On phones the text is pulled in by 80 dp because the text
     * has manual line breaks. It continues to `ShowExipnilista`.
     */
    public void ShowPwliseis(){
        imgactionmic.setVisibility(View.GONE);
        tutorialIsShowing = true;
        spotlight = new PrimeSpotLight.Builder(this)
                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                .enableRevealAnimation(false)
                .fadeinTextDuration(400)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .headingTvText("Πωλήσεις")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(GlobalFunctions.is9inchandMore(Actions.this) ? 16 : 14)
                .setdistanceFromEnd(GlobalFunctions.is9inchandMore(Actions.this)? 0 : -Utils.dpToPx(80))
                .subHeadingTvText("Εμφανίστε τα παραστατικά της ημέρας ανά χώρο.\nΔείτε εύκολα το τζίρο της ημέρας και ανοίξτε\n" +
                        "εύκολα το κάθε παραστατικό για επιπλέον πληροφορίες.\n\nΤο PrimeMobile δεν υποστηρίζει ακόμα καταχώρηση\nνέου παραστατικού.")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .target(findViewById(R.id.cardpwliseis))
                .lineAnimDuration(500)
                .showTargetArc(false)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        imgactionmic.setVisibility(View.VISIBLE);
                        tutorialIsShowing = false;
                        spotlight = null;

                        if (output instanceof Boolean){
                            if ((boolean) ((Boolean) output)) {
                                ShowExipnilista();
                            }
                        }else ShowExipnilista();
                    }
                })
                .lineAndArcColor(getResources().getColor(R.color.colorAccent))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .lineStroke(2)
                .show();


    }

    /**
     * Third step, for the orders card. It has the longest text, so phones use size 12 and a 90 dp
     * pull-in. It continues to `ShowPwliseis`.
     */
    public void ShowParaggelies(){
        imgactionmic.setVisibility(View.GONE);
        tutorialIsShowing = true;
        spotlight = new PrimeSpotLight.Builder(this)
                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                .enableRevealAnimation(false)
                .fadeinTextDuration(400)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .headingTvText("Παραγγελίες")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(GlobalFunctions.is9inchandMore(Actions.this) ? 15 : 12)
                .subHeadingTvText("Διαχειριστείτε Προσφορές & Παραγγελίες. Δώστε τιμές με εκπτώσεις βάση πολιτικής εταιρείας ανά πελάτη! " +
                        "Δείτε ιστορικό παραγγελιών πελάτη, αγαπημένα είδη, τυπώστε σε θερμικό εκτυπωτή και όλα θα φανούν αυτόματα στο PrimeWorks.Βοηθήστε την αποθήκη σας με ειδικές picking φόρμες και με αυτόματους ελέγχους για το ποιές παραγγελίες μπορούν να εξυπηρετηθούν αυτή τη στιγμή βάση αποθέματος.")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .target(findViewById(R.id.cardparaggelies))
                .setdistanceFromEnd(GlobalFunctions.is9inchandMore(Actions.this)? 0 : -Utils.dpToPx(90))
                .lineAnimDuration(500)
                .showTargetArc(false)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {

                        imgactionmic.setVisibility(View.VISIBLE);
                        tutorialIsShowing = false;
                        spotlight = null;

                        if (output instanceof Boolean){
                            if ((boolean) ((Boolean) output)) {
                                ShowPwliseis();
                            }
                        }else ShowPwliseis();

                    }
                })
                .lineAndArcColor(getResources().getColor(R.color.colorAccent))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .lineStroke(2)
                .show();

    }

    /**
     * Second step, for the warehouse card. On phones the distance is a positive 100 dp rather than
     * a negative offset. It continues to `ShowParaggelies`.
     */
    public void ShowApothikiTip() {
        imgactionmic.setVisibility(View.GONE);
        tutorialIsShowing = true;
        spotlight = new PrimeSpotLight.Builder(this)
                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                .enableRevealAnimation(false)
                .fadeinTextDuration(400)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .setdistanceFromEnd(GlobalFunctions.is9inchandMore(Actions.this) ? 0 : Utils.dpToPx(100))
                .headingTvText("Αποθήκη")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(GlobalFunctions.is9inchandMore(Actions.this) ? 17 : 14)
                .subHeadingTvText("Διαχειριστείτε κατηγορίες, ομάδες, είδη και αποθέματα, εύκολα και γρήγορα. Ψάχνετε ένα είδος με barcode; Κρατήστε πατημένο το κουμπί 'Αποθήκη' και σκανάρετε το είδος. Καταχωρήστε είδη σε κατηγορίες, περάστε φωτογραφίες, barcode, θέσεις και ότι άλλο χρειάζεστε.")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .target(findViewById(R.id.cardapothiki))
                .lineAnimDuration(500)
                .showTargetArc(false)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        imgactionmic.setVisibility(View.VISIBLE);
                        tutorialIsShowing = false;
                        spotlight = null;
                        if (output instanceof Boolean) {
                            if ((boolean) ((Boolean) output)) {
                                ShowParaggelies();
                            }
                        }
                        else ShowParaggelies();
                    }
                })
                .lineAndArcColor(getResources().getColor(R.color.colorAccent))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .lineStroke(2)
                .show();

    }

    /**
     * First step of the tutorial chain. It is started from `CheckAndStartTutorial` after the
     * welcome dialog, or by a long press on the bell icon. It expands the app bar and scrolls to
     * the top so the customers card is visible. It is the only step with the reveal animation
     * enabled. The full order is: customers, warehouse, orders, sales, smart lists, count, quick
     * actions, support, chat, changes, optional company switch, back button.
     */
    public void showTutorial(){
        // Expanding the app bar is best effort. A missing or different view is swallowed so that
        // the tutorial still starts.
        try {
            AppBarLayout v = this.findViewById(R.id.app_bar_layout);
            v.setExpanded(true, true);
        }catch (Exception e){

        }
        scrollView.smoothScrollTo(0,0);
        imgactionmic.setVisibility(View.GONE);
        tutorialIsShowing = true;
        spotlight = new PrimeSpotLight.Builder(this)
                .setTypeface(ResourcesCompat.getFont(context, R.font.open_sans))
                .introAnimationDuration(400)
                .enableRevealAnimation(true)
                .fadeinTextDuration(400)
                .headingTvColor(getResources().getColor(R.color.white))
                .headingTvSize(24)
                .headingTvText("Συναλλασσόμενοι")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize( GlobalFunctions.is9inchandMore(Actions.this) ? 17 : 14)
                .setdistanceFromEnd(GlobalFunctions.is9inchandMore(Actions.this)? 0 : Utils.dpToPx(100))
                .subHeadingTvText("Διαχείριση Πελατών & Προμηθευτών.\nΓια να περάσετε γρήγορα μία νέα καρτέλα πελάτη,απλά κρατήστε πατημένο το κουμπί 'Συναλλασσόμενοι' και η φόρμα θα ανοίξει αμέσως. Συμπληρώστε το ΑΦΜ και τα στοιχεία θα μπούν αυτόματα μέσω TAXIS!\nΑν είστε πωλητής, βλέπετε μόνο τους δικούς σας πελάτες.")
                .maskColor(getResources().getColor(R.color.blackoverlaysemilight))
                .target(findViewById(R.id.cardsunalasomenoi))
                .lineAnimDuration(500)
                .showTargetArc(false)
                .setResponse(new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        imgactionmic.setVisibility(View.VISIBLE);
                        tutorialIsShowing = false;
                          spotlight = null;

                        if (output instanceof Boolean){
                            if ((boolean) ((Boolean) output)) {
                                ShowApothikiTip();
                            }
                        }else ShowApothikiTip();
                    }
                })
                .lineAndArcColor(getResources().getColor(R.color.colorAccent))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .lineStroke(2)
                .enableDismissAfterShown(true)
                .show();


    }

    /**
     * Returns the number of pending orders for the user's location. The count covers `KINPARMAST`
     * rows whose `KINXOROSID` equals `ProductsClass.userXoros` and whose `KINSTATUS` is 4. It
     * returns 0 when the connection cannot be opened, when no row comes back or when the query
     * throws, so a failure looks the same as "nothing pending". It runs on the polling thread,
     * never on the UI thread.
     */
    public int WatchParaggelies() {
        int Paraggelies;
        Connection con = null;
        Statement stmt = null;

        try {
            con = ConnectionsClass.startConnection();
        } catch (Exception e) {
            return 0;
        }
        try {

            // `userXoros` is a number (it is compared with 0 elsewhere), so it is appended into
            // the SQL text as a plain integer.
            String query =
                    "Select count(KINPARMAST.KINID) from KINPARMAST where KINXOROSID=" +
                            ProductsClass.userXoros +
                            " AND KINSTATUS=4";

            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            if (rs.next()) {
                Paraggelies = rs.getInt(1);
            } else return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            // The statement and connection are closed in `finally`, even on the early returns
            // inside the try. Errors while closing are ignored.
            try {
                if (stmt != null) stmt.close();
                con.close();
            } catch (Exception e) {
            }
        }

        return Paraggelies;
    }

    /**
     * Runnable that stops any load in progress and reloads the header page into the top web view.
     */
    class webviewrunnable implements Runnable{

        @Override
        public void run() {
            webView.stopLoading();
            webView.loadUrl("http://portal.example/primeworks/prime-mobile-header.php");
        }
    }
    /**
     * Stops the polling loop and any web view load while the screen is not in front. Polling
     * resumes only through `onRestart`, which creates a new thread.
     */
    @Override
    protected void onPause() {
        if (myparaggeliesthread != null) {
            myparaggeliesthread.setRunning(false);
        }

        if (webView!=null) {
                webView.stopLoading();
        }

        super.onPause();
    }

    /**
     * Hides the progress bar that the long press on the customers card shows before it opens the
     * new-client form. This way the bar is gone when the user comes back.
     */
    @Override
    protected void onStop() {
        if (ProgressBar != null) {
            try {
                ProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (myparaggeliesthread != null) {
            myparaggeliesthread.setRunning(false);
        }
        if (webView!=null) {
            webView.stopLoading();
        }


        super.onDestroy();

    }


    /**
     * `onPause` set the old thread's flag to false and a `Thread` cannot be restarted, so a new
     * instance is created and started here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        myparaggeliesthread = new paraggeliesthread();
        myparaggeliesthread.start();
    }

/**
 * Polling loop for the pending-order badge. The database work runs on this thread and only the
 * view update is posted to the main thread.
 */
private class paraggeliesthread extends Thread {

    /**
     * Volatile, so that a `false` written by the main thread in `onPause` or `onDestroy` is seen
     * by the loop. The loop checks it only after each 60-second sleep, so up to one more query can
     * run after it is stopped.
     */
    private volatile boolean running = true;

    @Override
    public void run() {
            try {
            while (running) {

                // Runs the query off the main thread. `count` is final so the posted runnable can
                // capture it.
                final int count = WatchParaggelies();
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The shared field is assigned inside the posted runnable, so it is
                        // written only on the main thread, where the orders menu also reads it.
                        paraggeliesseepejergasia = count;

                        try {
                            // The badge view is looked up again on every update. Example: count 3
                            // shows the badge with text "3"; count 0 hides it. A missing view is
                            // swallowed so the loop keeps going.
                            TextView txtepomeno = (TextView) findViewById(R.id.textparaggelies);
                            if (paraggeliesseepejergasia > 0) {
                                txtepomeno.setVisibility(View.VISIBLE);
                                txtepomeno.setText(paraggeliesseepejergasia + "");
                            } else txtepomeno.setVisibility(View.GONE);
                        } catch (Exception e) {

                        }

                    }
                });

                // One query per minute. An interrupt or any other exception ends the loop for
                // good, through the outer catch.
                Thread.sleep(60_000);

            }
        }catch (Exception ignored){

        }

    }
    public void setRunning(boolean running) {
        this.running = running;
    }
}


    /**
     * Welcome dialog shown when "firstuse" is still true. Closing it by cancel or by the continue
     * button does the same three things: it clears the dialog flag, stores "firstuse" as false
     * with commit, and starts the tutorial. Once the dialog has been closed, it does not appear
     * again unless the preferences are cleared.
     */
    public void showCongratzDialog(){
        aDialogisShowing = true;


        AlertDialog.Builder mydialog = new AlertDialog.Builder(Actions.this);
        View view = LayoutInflater.from(this).inflate(R.layout.congratzdialog,null) ;
        mydialog.setView(view);
        final AlertDialog dialog = mydialog.create();
        // The window background is replaced with a semi-transparent colour resource, so the layout
        // appears over a tinted backdrop.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.graytransp2)));

        dialog.setCancelable(true);
        dialog.show();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                   dialog.dismiss();
                   aDialogisShowing = false;
                   editor.putBoolean("firstuse",false);
                   editor.commit();
                   CheckAndStartTutorial();
            }
        });

        // Streams a remote video in a loop behind a media controller. A failure while setting it
        // up is printed and the dialog stays usable.
        VideoView videoView = view.findViewById(R.id.videoview);
        try {
            MediaController mediaController = new MediaController(Actions.this);
            mediaController.setAnchorView(videoView);
            String path= "https://dm0qx8t0i9gc9.cloudfront.net/watermarks/video/--DrDo3/videoblocks-business-team-success-achievement-people-raising-arms-and-smiling_brownet5ww__abeb6ebdc6b3ea7425b9e28e9d45ff32__P360.mp4";
            Uri uri = Uri.parse(path);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);


            videoView.requestFocus();
            videoView.start();

        }catch (Exception e){
            e.printStackTrace();

        }

        // Restarts playback when the video ends, so the clip repeats for as long as the dialog is
        // open.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });


        Button btncontinue = view.findViewById(R.id.btncontinue);

            btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                aDialogisShowing = false;
                editor.putBoolean("firstuse",false);
                editor.commit();

                 CheckAndStartTutorial();
            }
        });
    }

    /**
     * Opens a dialog that fills the screen apart from a transparent inset of 80 px at the sides
     * and 30 px at the top and bottom. It loads a remote page into the dialog's web view. Its only
     * caller is `CheckforPopUp`, which runs it at most once per new pop-up version.
     */
    public void showPopupVideoDialog(){
        AlertDialog.Builder mydialog = new AlertDialog.Builder(Actions.this);
        View view = LayoutInflater.from(this).inflate(R.layout.popupwebviewdialog,null) ;
        mydialog.setView(view);
        final AlertDialog dialog = mydialog.create();

        dialog.setCancelable(true);
        dialog.show();
        // The window size is set after `show()`, when the dialog's window has been created and
        // laid out with its default size.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        InsetDrawable insetDrawable = new InsetDrawable(new ColorDrawable(getResources().getColor(R.color.transparent,null)),80,30,80,30);
        dialog.getWindow().setBackgroundDrawable(insetDrawable);

        WebView dialogwebview= view.findViewById(R.id.dialogwebview);
        dialogwebview.loadUrl("http://portal.example/Primeworks/PrimeMobilePopUp.php");
        Button btncontinue = view.findViewById(R.id.webViewbtncontinue);

        btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Back closes an open drawer first. During a tutorial it dismisses the current step. Otherwise
     * it leaves the screen and resets the B-link state through `GlobalFunctions.BLinkActivated =
     * false` and `ConnectionsClass.SwitchtoA()`.
     */
    @Override
    public void onBackPressed() {
        View v = getCurrentFocus();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (tutorialIsShowing) {

                // `spotlight` is non-null here, because every step sets it when
                // `tutorialIsShowing` becomes true. It is cleared together with the flag in each
                // completion callback.
                spotlight.dismiss(false);

            } else {
                // The base handler runs first, then the static state is reset. The reset happens
                // only when the activity is actually being left, not when back only closes the
                // drawer or a tip.
                super.onBackPressed();
                GlobalFunctions.BLinkActivated = false;
                ConnectionsClass.SwitchtoA();
            }
        }

    }

    /**
     * Common setup before a scan loop. It closes the drawer, clears the previous item barcode,
     * refreshes the scanner class holder and locks the orientation. Branches in `onActivityResult`
     * set the orientation back to UNSPECIFIED when a loop ends or is cancelled.
     */
    public void prepareforscan() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        currentBarcode = "";
        activity = new camera_overlay_activity();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }




    /**
     * Drawer menu handler. The four scan items start a loop with their own request code. The
     * receipt and barcode-creation items open screens directly, and any other item just closes the
     * drawer. It returns true in every case, so the tapped item counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.loopscanthsibtn) {

            // When `bOk` is "1", the position-assignment loop is allowed only while B-link is off
            // and a connection to the second database exists. Each refusal shows its own toast.
            // When `bOk` is anything else, the loop starts with no such check.
            if(GlobalFunctions.bOk.equals("1")){
                if (!GlobalFunctions.BLinkActivated) {
                    if (GlobalFunctions.hasConnectionToB) {
                        prepareforscan();

                        startActivityForResult(new Intent(Actions.this, activity.getClass()).putExtra("title", "Σκανάρετε το barcode του είδους"), barcode_scan_request_code);
                    } else {
                        Toast toast = Toast.makeText(this, "Δεν έχετε σύνδεση στην δοκιμαστική βάση! Η ενημέρωση δεν μπορεί να συνεχίσει.", Toast.LENGTH_LONG);
                        toast.show();

                    }
                }  else {
                    Toast toast = Toast.makeText(this, "Δεν μπορείτε να καταχωρίσετε σε αυτή την εταιρεία.", Toast.LENGTH_LONG);
                    toast.show();

                }
            }else{
                prepareforscan();
                startActivityForResult(new Intent(Actions.this, activity.getClass()).putExtra("title", "Σκανάρετε το barcode του είδους"), barcode_scan_request_code);
            }

        } else if (id == R.id.anazitisieidousseparaggelia) {
            prepareforscan();
            startActivityForResult(new Intent(Actions.this, activity.getClass()).putExtra("title", "Σκανάρετε το barcode του είδους"), code_search_item_in_order);
        } else if (id == R.id.loopsearchthesi) {
            currentBarcode = "";
            activity = new camera_overlay_activity();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            startActivityForResult(new Intent(Actions.this, activity.getClass()).putExtra("title", "Σκανάρετε το barcode του είδους"), loop_scan_for_thesi);
        }
        else if (id == R.id.loopbarcodescanner) {
            prepareforscan();
            startActivityForResult(new Intent(Actions.this, activity.getClass()).putExtra("title", "Λειτουργία Barcode scanner"), loop_scan_barcode_pcjobs);
        }else if (id == R.id.neaeispraji) {
            startActivity(new Intent(Actions.this,ClientResults.class).putExtra("forEispraji",true));
        }else if (id == R.id.dimiourgiabarcode) {
            startActivity(new Intent(Actions.this, dimiourgiaBarcodeActivity.class));
        } else{
            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    /**
     * Shows `message` in a snackbar whose text may wrap to 10 lines. With `show_thesi_checkbox`
     * true, the bar stays until its "ΟΚ" action is tapped (LENGTH_INDEFINITE). Otherwise it uses
     * LENGTH_LONG. The action listener is empty because tapping a snackbar action already
     * dismisses the bar.
     */
    private void snackBarWithAction(String message, boolean show_thesi_checkbox) {
        final Snackbar snackbar = Snackbar.make(parent_view, message, show_thesi_checkbox ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG).setAction("ΟΚ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(10);

        snackbar.show();
    }


    /**
     * Creates a new player for each beep and releases it when playback completes, so repeated
     * scans do not keep players allocated.
     */
    public void playSound() {
    final MediaPlayer mp=   MediaPlayer.create(context, R.raw.beepsound);

    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
        }
    });
    mp.start();

    }

     /**
      * Hides the soft keyboard through the decor view's window token, but only when some view has
      * focus. With no focus it does nothing.
      */
     public void hidekeyboard(){
        if (getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }


    }

    /**
     * Central dispatcher for the scanner and speech results. Any result other than OK, and any
     * unknown request code, unlocks the orientation. That is how the user ends a scan loop: by
     * backing out of the scanner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK){

            // Looks up the scanned item in open orders. A map of size 1 carries only the position:
            // a toast shows it and the scanner reopens after 2.5 s. A larger map carries the order
            // details: an indefinite snackbar shows them and the loop stops. A null result shows a
            // toast and the scanner reopens after 1.5 s.
            if (requestCode == code_search_item_in_order) {
                String e1 = data.getStringExtra("result").trim();

                if (e1 != null) {

                    try {
                       HashMap<String,String> epistrofi =  ProductsClass.search_item_in_Order(e1);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

                       if (epistrofi!=null){
                           if (epistrofi.size() == 1) {
                               Toast.makeText(getApplicationContext(), "Το είδος βρίσκεται στη θέση: '" +
                                       epistrofi.get("thesi") + "'", Toast.LENGTH_LONG).show();
                               mainhandler.postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                       startActivityForResult(new Intent(Actions.this, activity.getClass()).putExtra("title","Σκανάρετε το barcode του είδους"), code_search_item_in_order);
                                   }
                               }, 2500);
                           } else {
                               // The description, order number, customer and total quantity are
                               // read from the map keys. The position is appended only when the
                               // "thesi" key is present.
                               String text = "Το είδος " + epistrofi.get("perigrafi")+ " ανήκει στην παραγγελία Νο." + epistrofi.get("kinno") +
                                       " του πελάτη "+epistrofi.get("epwnymia") + ".\n" +
                                       "Συνολικά χρειάζονται " + epistrofi.get("posotita") + " τεμάχια για να καλυφθούν οι τρέχoυσες παραγγελίες.";
                               if (epistrofi.containsKey("thesi")) {
                                   text +=  "Βρίσκεται στη θέση : '" + epistrofi.get("thesi") + "'";
                               }

                               snackBarWithAction(text, true);
                           }

                       }else{
                           Toast.makeText(getApplicationContext(), "Δεν βρέθηκε παραγγελία ή θέση για το είδος που σκανάρατε.", Toast.LENGTH_LONG).show();
                           mainhandler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   startActivityForResult(new Intent(Actions.this, activity.getClass()).putExtra("title", "Σκανάρετε το barcode του είδους"), code_search_item_in_order);
                               }
                           }, 1500);
                       }
                    }catch (Exception e){
                        Toast.makeText(this, "Σφάλμα :" + e.toString(), Toast.LENGTH_LONG).show();
                    }


                }

            }

            else if (requestCode == loop_scan_barcode_pcjobs) {


                // Barcode-to-PC loop. Each scan beeps, sends a "barcodescan" job with the code
                // through `PreparePCprintJobsVoiceCommands`, and reopens the scanner after 2 s,
                // until the user cancels.
                playSound();
                String scannedBarcode = data.getStringExtra("result").trim();
                if (scannedBarcode != null) {
                    ProductsClass.PreparePCprintJobsVoiceCommands send_barcode_to_PC = new ProductsClass.PreparePCprintJobsVoiceCommands("barcodescan", scannedBarcode,"");
                    send_barcode_to_PC.execute();

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);


                     mainhandler.postDelayed(new Runnable() {
                          @Override
                        public void run() {
                           startActivityForResult(new Intent(Actions.this, activity.getClass()).putExtra("title", "Λειτουργία Barcode scanner"), loop_scan_barcode_pcjobs);
                        }
                    },2000);

               }
            }
            else if (requestCode == 884) {

                if (data!= null){

                    List<String> speech = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String strSpeech2Text = speech.get(0);
                    // Matching is on the upper-cased text, with plain substring checks as the
                    // catch-all. Example: any transcript whose upper-cased form contains "ΠΑΡΑΓ"
                    // or "ΠΡΟΣΦ" lands in this branch.
                    if (strSpeech2Text.toUpperCase().equals("ΝΈΑ ΠΑΡΑΓΓΕΛΊΑ") ||
                            strSpeech2Text.toUpperCase().contains("ΝΈΑ ΠΑΡΑΓΓΕΛΊΑ")
                            ||strSpeech2Text.toUpperCase().equals("ΝΈΑ ΠΡΟΣΦΟΡΆ")
                            ||strSpeech2Text.toUpperCase().contains("ΝΈΑ ΠΡΟΣΦΟΡΆ")
                            || strSpeech2Text.toUpperCase().contains("ΠΡΟΣΦ")
                            || strSpeech2Text.toUpperCase().contains("ΠΑΡΑΓ")) {

                        // This branch passes `KINSTATUS` 1 whether the phrase named an order or an
                        // offer. The orders popup menu uses 1 for an offer and 2 for an order.
                        startActivity(new Intent(Actions.this,Paralavi_Paraggelies_Prosofores_Form.class)
                                .putExtra("neaprosfora",true)
                                  .putExtra("KINSTATUS",1));
                    }
                    else if (strSpeech2Text.toUpperCase().trim().equals("ΝΈΑ ΕΊΣΠΡΑΞΗ") ||
                            strSpeech2Text.toUpperCase().trim().equals("ΝΈΑ ΕΊΣΠΡΑΞΕΙ") ||
                            strSpeech2Text.toUpperCase().trim().equals("ΝΈΑ ΕΙΣΠΡΆΞΗ") ||
                            strSpeech2Text.toUpperCase().trim().contains("ΕΊΣΠ") ||
                            strSpeech2Text.trim().toUpperCase().contains("ΕΊΣΠ") ||
                            strSpeech2Text.trim().toUpperCase().contains("ΕΙΣΠ")) {

                       startActivity(new Intent(Actions.this,ClientResults.class).putExtra("forEispraji",true));
                    }else{


                        ProductsClass.PreparePCprintJobsVoiceCommands send_speech_audiotext_to_PC = new ProductsClass.PreparePCprintJobsVoiceCommands("speech","",strSpeech2Text);
                        send_speech_audiotext_to_PC.execute();
                    }
                }

                mainhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                },2000);

            }
            else if (requestCode == barcode_scan_request_code) {
                // First half of the position-assignment loop. The scanned barcode is resolved to a
                // product. An empty item code or a missing product ends the loop with a snackbar
                // and an unlock after 2 s. Otherwise the position scan opens 500 ms later, with
                // the item description as its subtitle.
                try {
                    currentBarcode = data.getStringExtra("result").trim();

                    Product p = ProductsClass.getperigrafifromkwdikos(currentBarcode);

                    if (p != null) {
                        kwdikoseious = p.getApkodikos();
                        perigrafi = p.getApperigrafi();
                        if (kwdikoseious.isEmpty()) {
                            snackBarWithAction("Ο κωδικός για αυτό το είδος είναι κενός!", false);

                            mainhandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                            }, 2000);

                        } else {
                            // A new holder is made and the orientation is kept locked, so the
                            // position scan that follows runs under the same lock.
                            activity = new camera_overlay_activity();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                            mainhandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivityForResult(new Intent(Actions.this, activity.getClass()).putExtra("title", "Σκανάρετε την θέση του είδους:").putExtra("subtitle", perigrafi), thesi_scan_request_code);
                                }
                            }, 500);

                        }
                    } else {
                        snackBarWithAction("Δεν βρέθηκε είδος με αυτό το barcode.", false);
                          mainhandler.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                              }
                          },2000);

                    }
                } catch (Exception e) {

                    // Any lookup failure is shown as a toast. The orientation stays locked until a
                    // later result unlocks it.
                    Toast.makeText(this, "Σφάλμα :" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }

            else if (requestCode == thesi_scan_request_code) {

                // Second half of the loop. A position equal to the item barcode is refused and the
                // position scan reopens. Any other value is stored as the item's position, with a
                // beep, and the loop returns to an item scan 500 ms later.
                String e1 =  data.getStringExtra("result").trim();
                if (e1 != null) {

                    if (currentBarcode.equals(e1)) {
                        Toast.makeText(getApplicationContext(), "Η θέση είναι ίδια με το barcode που μόλις σκανάρατε!", Toast.LENGTH_SHORT).show();

                        activity = new camera_overlay_activity();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                        mainhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivityForResult(new Intent(Actions.this, activity.getClass()).putExtra("title","Σκανάρετε την θέση του είδους:").putExtra("subtitle", perigrafi), thesi_scan_request_code);
                            }
                        }, 500);
                    } else {
                        // The barcode is cleared before the next item scan, so a stale value
                        // cannot match the following position scan.
                        currentBarcode = "";

                        ProductsClass.UpdateEIDOSTHESI updateThesi = new ProductsClass.UpdateEIDOSTHESI();
                        // Sends {position, item code} to `UpdateEIDOSTHESI` as an asynchronous
                        // task. The loop goes on without waiting for the update to finish.
                        updateThesi.execute(new String[]{e1, kwdikoseious});

                        playSound();

                        activity = new camera_overlay_activity();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                        mainhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivityForResult(new Intent(Actions.this, activity.getClass()).putExtra("title", "Σκανάρετε το barcode του είδους").putExtra("subtitle",""), barcode_scan_request_code);
                            }
                        }, 500);

                    }
                }
            }

            else if (requestCode == loop_scan_for_thesi) {

           // Position lookup loop. `findeidosThesi` returns an array with the description at index
           // 0 and the position at index 1, or null. When nothing is found, a toast shows and the
           // scanner reopens after 500 ms. When something is found, an indefinite snackbar shows
           // it, the loop stops, and the orientation is unlocked after 1 s.
           String [] arryepistrofi =  ProductsClass.findeidosThesi(data.getStringExtra("result"));

           if (arryepistrofi == null) {
               Toast.makeText(getApplicationContext(), "Η θέση για το είδος που σκανάρατε δεν βρέθηκε", Toast.LENGTH_SHORT).show();
               setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
               mainhandler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       startActivityForResult(new Intent(Actions.this, activity.getClass()).putExtra("title", "Σκανάρετε το barcode του είδους"), loop_scan_for_thesi);
                   }
               }, 500);

           }else{

               snackBarWithAction( "To είδος " + arryepistrofi[0]+" βρέθηκε στην θέση : " + arryepistrofi[1],true);

               mainhandler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                   }
               }, 1000);
           }


            }

            else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


        }
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);



    }

    private void openPlaystoreLink() {
        final String appPackageName = getPackageName();
        final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        PackageManager pm = getPackageManager();

        List<ResolveInfo> otherApps = pm.queryIntentActivities(rateIntent, 0);
        boolean found = false;

        for (ResolveInfo otherApp: otherApps) {

            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
            {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );

                // NEW_TASK, RESET_TASK_IF_NEEDED and CLEAR_TOP make the store page open in the
                // store's own task instead of on top of this one.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                rateIntent.setComponent(componentName);
                startActivity(rateIntent);
                found = true;
                break;
            }
        }

        if(!found) {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://portal.example/download/primemobile/primemobile.apk"));
            startActivity(i);

        }
    }

    /**
     * Settings dialog. The download button opens the store page and its long press opens the
     * browser download. The remote-support button opens the support app, or its store page when
     * the app is not installed. The main button opens `Settings` only when the trimmed input
     * equals a fixed code; otherwise it shows a wrong-password toast and the dialog stays open.
     */
    public void ShowSettingsDialog() {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(Actions.this);
        View mView = getLayoutInflater().inflate(R.layout.primepassworddialog, null);

        mDialog.setView(mView);
        final AlertDialog dialog = mDialog.create();
        dialog.show();
        final EditText dialogtext = (EditText) mView.findViewById(R.id.primepass);

        Button btnREF = (Button) mView.findViewById(R.id.primebtn);
        Button anydeskbtn = (Button) mView.findViewById(R.id.anydeskbtn);
        Button btndownload = (Button) mView.findViewById(R.id.download);

        btndownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlaystoreLink();
            }
        });

        btndownload.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://portal.example/download/primemobile/primemobile.apk"));
                    startActivity(i);

                }catch (Exception e){
                    Toast.makeText(Actions.this,e.toString(),Toast.LENGTH_LONG).show();
                }

                return true;
            }
        });
        anydeskbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.anydesk.anydeskandroid");
                    if (launchIntent != null) {
                        startActivity(launchIntent);//null pointer check in case package name was not found
                    } else {
                        searchAnyDeskInPlayStore();
                    }
                } catch (Exception e) {

                }

            }
        });

        btnREF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!dialogtext.getText().toString().trim().equals("cloud")) {
                    Toast.makeText(Actions.this, "Λάθος κωδικός", Toast.LENGTH_SHORT).show();

                } else {
                    dialog.dismiss();
                    Intent intent = new Intent(Actions.this, Settings.class);
                    startActivity(intent);

                }
            }

        });



    }

    /**
     * Shows the remote pop-up once for each new version. Example: stored 1 (the default) and
     * online 3 store 3 and show the dialog. The next call compares 3 > 3, which is false, so the
     * dialog does not show. The new version is stored before the API check, so on API levels below
     * 23 that version is marked as seen without ever being shown.
     */
    public void CheckforPopUp(){
        int onlinePopUpConfigVersion =  GlobalFunctions.getPrimeMobilePopUpVersion();
        if (onlinePopUpConfigVersion>sharedPreferences.getInt("CurrentPopUpVersion",1)) {
            editor.putInt("CurrentPopUpVersion",onlinePopUpConfigVersion);
            editor.commit();
            if (Build.VERSION.SDK_INT >= 23) {
                showPopupVideoDialog();
            }
        }
    }

    /**
     * Reloads the header page on every resume, so it is refreshed after `onPause` has stopped it.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (webView!=null){
            webView.loadUrl("http://portal.example/primeworks/prime-mobile-header.php");
        }

    }

    /**
     * On large screens, sets the app bar height to one third of the display height in pixels.
     * Example: a 1920 px tall display gives 640 px. It casts to `CoordinatorLayout.LayoutParams`,
     * so the app bar must stay a direct child of a `CoordinatorLayout`.
     */
    public void setAppBarTabletHeight(){


        AppBarLayout abl = (AppBarLayout) findViewById(R.id.app_bar_layout);

        float displayHeight = getResources().getDisplayMetrics().heightPixels;

       float appbarHeight = displayHeight/3;
       ((CoordinatorLayout.LayoutParams) abl.getLayoutParams()).height = (int) appbarHeight;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen from the B-link state and applied before `setContentView`, because a
        // theme set after inflation would not apply to views already inflated.
        int style = (GlobalFunctions.BLinkActivated) ?
                R.style.AppThemeBLINK
                : R.style.AppTheme;

        setTheme(style);

            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } catch (Exception e) {

            }
        setContentView(R.layout.activity_actions);

        ProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        scrollView = (NestedScrollView) findViewById(R.id.scrolbar);
        belltextview = (TextView) findViewById(R.id.belltextview);


        handler = new Handler();

        // On devices where `ISSUNMI()` is true, the hidden field hides the keyboard whenever it
        // gains focus. Enter with non-blank text opens the warehouse list as a search. Example: "
        // ABC123 " is sent as "ABC123" and the field is cleared. Enter on blank text, and any
        // other key, return false, so the key is not consumed.
        if (GlobalFunctions.ISSUNMI()) {
            edit_hidden = (EditText) this.findViewById(R.id.edit_hidden);
            edit_hidden.setCursorVisible(false);


            edit_hidden.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        hidekeyboard();
                    }
                }


            });

            edit_hidden.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {

                    String searchvalue = "";
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                            (i == KeyEvent.KEYCODE_ENTER)) {


                        if (!edit_hidden.getText().toString().trim().equals("")) {
                            searchvalue = edit_hidden.getText().toString().trim();
                            edit_hidden.getText().clear();

                            startActivity(new Intent(Actions.this, apothiki_list.class)
                                    .putExtra("StartedFromTreeSearch", true)
                                    .putExtra("SearchValue", searchvalue));
                            return true;
                        } else return false;
                    }
                    return false;
                }
            });

        }



            // Polling starts after `handler` has been created above, so the thread's first post
            // has a handler to go through.
            myparaggeliesthread = new paraggeliesthread();

            myparaggeliesthread.start();

        parent_view = findViewById(android.R.id.content);

        // Red bar while B-link is active, primary colour otherwise. The long press on `txtxoros`
        // repeats the same choice after a company switch.
        if (GlobalFunctions.BLinkActivated) {
            findViewById(R.id.bottombar).setBackgroundColor(getResources().getColor(R.color.red_400));
        } else {
            findViewById(R.id.bottombar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        try {
            // "firstuse" defaults to true, so a fresh install, or an install whose preferences
            // were cleared, gets the welcome dialog. Exceptions while showing it are swallowed.
            if (sharedPreferences.getBoolean("firstuse", true)) {
                showCongratzDialog();
            }
        }catch (Exception ignored){

        }



        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        bellicon = (ImageView) findViewById(R.id.bellicon);

        bellicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Actions.this, changes_activity.class));
            }
        });

        bellicon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showTutorial();
                return true;
            }
        });

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Replaces the navigation view's default header with the layout `drawer_actions_head`.
        navigationView.removeHeaderView(navigationView.getHeaderView(0));
        navigationView.inflateHeaderView(R.layout.drawer_actions_head);




        // The toggle is built with a null toolbar, so it is not attached to any toolbar and only
        // listens to the drawer. The action bar itself is hidden below.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                null,
                R.string.navigation_open,
                R.string.navigation_close
        );

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.bringToFront();

        // Assigned only here. Code above that runs first, such as the welcome dialog, uses
        // `Actions.this` or `this` directly.
        context = this;


        getSupportActionBar().hide();

        webView = (WebView) findViewById(R.id.webView);



        // JavaScript is enabled for the header page. On a load error the web view shows a local
        // drawable as its background.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setBackground(getResources().getDrawable(R.drawable.primebottomrs));
            }
        });


        cardteamviewer = (CardView) findViewById(R.id.cardteamviewer);


        // Launches the remote-support app by package name. When it is not installed,
        // `getLaunchIntentForPackage` returns null and the store search runs instead. Other
        // exceptions are swallowed.
        cardteamviewer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.anydesk.anydeskandroid");
                            if (launchIntent != null) {
                                startActivity(launchIntent);//null pointer check in case package name was not found
                            }else{
                                searchAnyDeskInPlayStore();
                            }
                        }catch (Exception e){

                        }

                    }
                }
        );

        CardView cardgrigoresenergeies = findViewById(R.id.cardgrigoresenergeies);

        cardgrigoresenergeies.setOnClickListener(
               new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       drawer.openDrawer(GravityCompat.START);
                   }
               }
       );

        carddromologia = (CardView) findViewById(R.id.carddromologia);

       // Features beyond the access level stay visible, but they are greyed out and marked with
       // their premium layout. Below level 3, routes and cash are greyed; below level 2, sales is
       // greyed too. Example: level 2 greys routes and cash only, and level 1 greys all three. The
       // click handlers repeat these same checks.
       if(ProductsClass.accessLevel< 3) {
           txtdromologia = findViewById(R.id.txtdromologia);
           txtdromologia.setTextColor(getResources().getColor(R.color.grey_40));

           imgdromologia = findViewById(R.id.imgdromologia);
           ImageViewCompat.setImageTintList(imgdromologia, ColorStateList.valueOf(getResources().getColor(R.color.grey_40)));
           premium_layout_dromologia =  findViewById(R.id.premium_layout_dromologia);
           premium_layout_dromologia.setVisibility(View.VISIBLE);

           txttameio = findViewById(R.id.txttameio);
           txttameio.setTextColor(getResources().getColor(R.color.grey_40));

           imgtameio = findViewById(R.id.imgtameio);
           ImageViewCompat.setImageTintList(imgtameio, ColorStateList.valueOf(getResources().getColor(R.color.grey_40)));
           premium_layout_tameio =  findViewById(R.id.premium_layout_tameio);
           premium_layout_tameio.setVisibility(View.VISIBLE);
       }

        if(ProductsClass.accessLevel<2){

            txtpwliseis = findViewById(R.id.txtpwliseis);
            txtpwliseis.setTextColor(getResources().getColor(R.color.grey_40));

            imgpwliseis = findViewById(R.id.imgpwliseis);
            ImageViewCompat.setImageTintList(imgpwliseis, ColorStateList.valueOf(getResources().getColor(R.color.grey_40)));

            premium_layout_pwliseis =  findViewById(R.id.premium_layout_pwliseis);
            premium_layout_pwliseis.setVisibility(View.VISIBLE);
        }

        carddromologia.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(ProductsClass.accessLevel<3){
                                    Toast.makeText(Actions.this,"Αυτή η λειτουργία δεν είναι διαθέσιμη στην έκδοση που έχετε. Παρακαλώ επικοινωνήστε με την Northwind",Toast.LENGTH_LONG).show();
                                }else  startActivity(new Intent(Actions.this, DromologiaActivity.class));
                            }
                        }
        );

        // The long press is consumed by returning true, so it produces no click and no other
        // action.
        carddromologia.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {


                        return true;
                    }
                }
        );

        cardtameio = (CardView) findViewById(R.id.cardtameio);

        // Cash register access requires access level 3 and user group 2 or lower. When
        // `getTameioCode()` returns null, nothing happens. An empty code opens the screen
        // directly. Any other code asks for it in a dialog and compares trimmed input with the
        // trimmed code.
        cardtameio.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(ProductsClass.accessLevel< 3){
                            Toast.makeText(Actions.this,"Αυτή η λειτουργία δεν είναι διαθέσιμη στην έκδοση που έχετε. Παρακαλώ επικοινωνήστε με την Northwind",Toast.LENGTH_LONG).show();
                        }else {

                            if (GlobalFunctions.Usergroup <= 2) {

                                String itemcode = GlobalFunctions.getTameioCode();

                                if (itemcode != null) {

                                    if (itemcode.isEmpty()) {
                                        startActivity(new Intent(Actions.this, tameioActivity.class));
                                    } else {
                                        AlertDialog.Builder mDialog = new AlertDialog.Builder(Actions.this);
                                        View mView = getLayoutInflater().inflate(R.layout.tameiocode_dialog, null);

                                        mDialog.setView(mView);
                                        final AlertDialog dialog = mDialog.create();
                                        dialog.show();

                                        final EditText dialogtext = (EditText) mView.findViewById(R.id.primepass);
                                        Button btnREF = (Button) mView.findViewById(R.id.primebtn);

                                        btnREF.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                if (!dialogtext.getText().toString().trim().equals(itemcode.trim())) {
                                                    Toast.makeText(Actions.this, "Ο κωδικός ταμείου είναι λάθος", Toast.LENGTH_SHORT).show();

                                                } else {
                                                    dialog.dismiss();

                                                    Intent intent = new Intent(Actions.this, tameioActivity.class);
                                                    startActivity(intent);

                                                }
                                            }

                                        });
                                    }
                                } }
                            else Toast.makeText(Actions.this, "Η ενέργεια δεν επιτρέπεται σε αυτόν τον χρήστη", Toast.LENGTH_SHORT).show();

                        }


                    }
                }
        );



        cardsunalasomenoi = (CardView) findViewById(R.id.cardsunalasomenoi);



        cardsunalasomenoi.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each of the main database screens first runs `TestCurrentConnection()`.
                        // When it fails, only a toast is shown.
                        if (ConnectionsClass.TestCurrentConnection()) {
                            startActivity(new Intent(Actions.this, ClientResults.class));
                        } else
                            Toast.makeText(Actions.this, "Παρακαλώ βεβαιωθείτε για την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
                    }
                }

        );

        cardsunalasomenoi.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The progress bar shows while the new-client form loads. `onStop` hides
                        // it when this screen leaves the foreground.
                        if (ProgressBar != null) {
                            try {
                                ProgressBar.setVisibility(View.VISIBLE);
                            } catch (Exception e) {

                            }
                        }
                        startActivity(new Intent(Actions.this,ClientInfo.class).putExtra("newpelatis", true));

                        return true;
                    }
                }
        );

        cardapothiki = (CardView) findViewById(R.id.cardapothiki);

        cardapothiki.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ConnectionsClass.TestCurrentConnection()) {
                            startActivity(new Intent(Actions.this, TreeActivity.class));
                        } else
                            Toast.makeText(Actions.this, "Παρακαλώ βεβαιωθείτε για την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        cardapothiki.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(Actions.this, apothiki_list.class);
                intent.putExtra("ApothikiLongClickCamera",true);
                startActivity(intent);
                return true;
            }
        });

        cardparaggelies = (CardView) findViewById(R.id.cardparaggelies);

        // Opens the orders popup menu anchored to a helper view. The "processed orders" entry
        // shows only while the last polled count is above 0. New offer passes `KINSTATUS` 1 and
        // new order passes 2, both with `neaprosfora` set to true.
        cardparaggelies.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ConnectionsClass.TestCurrentConnection()) {

                            View anchoredWidget = findViewById(R.id.anchorviewpar);

                            PopupMenu popupMenu = new PopupMenu(context, anchoredWidget, Gravity.CENTER, 0, R.style.PopupMenuMoreRight);
                            popupMenu.getMenuInflater().inflate(R.menu.menu_actions_paraggelies, popupMenu.getMenu());

                            if (paraggeliesseepejergasia >0 ){
                                popupMenu.getMenu().findItem(R.id.listaepejergasmenwn).setVisible(true);
                            }else popupMenu.getMenu().findItem(R.id.listaepejergasmenwn).setVisible(false);

                            popupMenu.show();

                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    switch (menuItem.getItemId()){
                                        case R.id.neaprosfora:
                                            startActivity(new Intent(Actions.this,Paralavi_Paraggelies_Prosofores_Form.class)
                                                    .putExtra("neaprosfora",true)
                                                    .putExtra("KINSTATUS", 1));
                                            break;

                                        case R.id.neaparaggelia:
                                            startActivity(new Intent(Actions.this,Paralavi_Paraggelies_Prosofores_Form.class)
                                                    .putExtra("neaprosfora",true)
                                                    .putExtra("KINSTATUS", 2));
                                            break;
                                        case R.id.listaepejergasmenwn:
                                            startActivity(new Intent(Actions.this,forma_Parageliwn_Prosforwn.class)
                                                    .putExtra("SHOWEPEJERGASMENES",true));
                                            break;
                                        case R.id.kataxwrimenesparaggelies:
                                            startActivity(new Intent(Actions.this, forma_Parageliwn_Prosforwn.class));
                                            break;
                                        default:

                                            break;

                                    }
                                    return true;
                                }
                            });

                        } else
                            Toast.makeText(Actions.this, "Παρακαλώ βεβαιωθείτε για την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
                    }


                }
        );

        cardexipnilista = (CardView) findViewById(R.id.cardexipnilista);

        // Smart-list popup menu, anchored to its own helper view. It offers the stored lists and a
        // new list.
        cardexipnilista.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                       if (ConnectionsClass.TestCurrentConnection()) {
                           View anchoredWidget = findViewById(R.id.anchorview);

                           PopupMenu popupMenu = new PopupMenu(context, anchoredWidget, Gravity.CENTER, 0, R.style.PopupMenuMoreRight);
                           popupMenu.getMenuInflater().inflate(R.menu.menu_exipnilista, popupMenu.getMenu());
                           popupMenu.show();

                           popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                               @Override
                               public boolean onMenuItemClick(MenuItem menuItem) {

                                   switch (menuItem.getItemId()) {

                                       case R.id.kataxwrimeneslistes:
                                           startActivity(new Intent(Actions.this, FormaKataxwrimenwnListwn.class));
                                           break;

                                       case R.id.newlist:
                                           startActivity(new Intent(Actions.this, ParalaviEidwnForm.class));
                                              break;
                                       default:
                                           break;
                                   }
                                   return true;
                               }
                           });
                       }
                       else
                            Toast.makeText(Actions.this, "Παρακαλώ βεβαιωθείτε για την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        cardruthmiseis = (CardView) findViewById(R.id.cardruthmiseis);

        cardruthmiseis.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       ShowSettingsDialog();
                    }
                }
        );

        // The long press asks whether to wipe all app preferences. A short press opens the
        // settings dialog.
        cardruthmiseis.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteAppSettingsDialog();
                return true;
            }
        });


        cardexodos = (CardView) findViewById(R.id.cardexodos);

        cardexodos.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Closes every activity of the task, then ends the process.
                       finishAffinity();
                       System.exit(0);
                    }
                }

        );

        txtusername = (TextView) findViewById(R.id.txtusername);
        txtusername.setText(ProductsClass.username);

        txtversion = (TextView) findViewById(R.id.txtversion);
        txtversion.setText("Version: " +  ProductsClass.appversion );

        txtversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Actions.this,changes_activity.class));
            }
        });

        txtversion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                return true;
            }
        });

        txtxoros = (TextView) findViewById(R.id.txtxoros);

        // Company switch, available only to user groups below 3. Because of the short-circuit
        // `&&`, `GoToAlliEtaireia()` runs only for those groups. When it returns true, the bottom
        // bar is recoloured from the new B-link state.
        txtxoros.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if(GlobalFunctions.Usergroup< 3 &&GlobalFunctions.GoToAlliEtaireia()){

                    if (GlobalFunctions.BLinkActivated) {
                        findViewById(R.id.bottombar).setBackgroundColor(getResources().getColor(R.color.red_400));
                    } else {
                        findViewById(R.id.bottombar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }
                }

                return true;
            }
        });


        // Location 0 shows a fixed label. Any other location looks up its name by id and shows at
        // most its first 10 characters. Example: a 14-character name "ABCDEFGHIJKLMN" shows as
        // "ABCDEFGHIJ".
        if (ProductsClass.userXoros == 0){
            txtxoros.setText("Έδρα");
        }
        else {
            String currentxoros = ProductsClass.getXoroi().get(ProductsClass.userXoros);
            txtxoros.setText(currentxoros.substring(0, Math.min(currentxoros.length(), 10)));

        }

        cardslack = (CardView) findViewById(R.id.cardslack);


       cardslack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Uri uri = Uri.parse("slack://open");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try{
                            startActivity(intent);
                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(), "Η εφαρμογή slack δεν είναι εγκατεστημένη στην συσκευή σας.", Toast.LENGTH_LONG).show();
                        }

                    }
                }

        );

        cardkatagrafi = (CardView) findViewById(R.id.cardkatagrafi);

        cardkatagrafi.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ConnectionsClass.TestCurrentConnection()) {
                            startActivity(new Intent(Actions.this, forma_katametrisis.class));
                        } else {
                            Toast.makeText(Actions.this, "Παρακαλώ βεβαιωθείτε για την σύνδεση σας στη βάση", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        // The mic button shows only when `srActionsAvalable()` is true. Tutorial steps hide it
        // while they run and restore it when they finish.
        imgactionmic = findViewById(R.id.imgactionmic);
        if (ProductsClass.srActionsAvalable()){
            imgactionmic.setVisibility(View.VISIBLE);
        }
        else imgactionmic.setVisibility(View.GONE);



        // Starts Greek free-form speech recognition with 4000 ms for the minimum length and for
        // both silence timeouts. The result arrives under code 884. When no recognizer exists, it
        // shows a toast and opens the search app's store page, or its web page if no store app is
        // present.
        imgactionmic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"el");
                intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 4000);
                intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);
                intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);

                try {
                    startActivityForResult(intent, SPEECH_RECOGNITION);

                } catch (ActivityNotFoundException a) {
                    Toast.makeText(Actions.this, "Η συσκευή σας δεν υποστηρίζει αυτή την δυνατότητα ή υπήρξε σφάλμα στις υπηρεσίες Google.", Toast.LENGTH_LONG).show();

                    try{
                        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox"));
                        startActivity(launchIntent);
                    }
                    catch (ActivityNotFoundException e) {
                        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox"));
                        startActivity(launchIntent);
                    }

                }
            }
        });

        cardapostolescourier = (CardView) findViewById(R.id.cardapostolescourier);
        cardapostolescourier.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Actions.this,ApostolesCourierActivity.class));
                    }
                }

        );

        // Sales needs access level 2 and user group 3 or lower. Each refusal shows its own toast.
        cardpwliseis = (CardView) findViewById(R.id.cardpwliseis);

        cardpwliseis.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ProductsClass.accessLevel<2) {
                            Toast.makeText(Actions.this, "Αυτή η λειτουργία δεν είναι διαθέσιμη στην έκδοση που έχετε. Παρακαλώ επικοινωνήστε με την Northwind", Toast.LENGTH_LONG).show();
                        } else{
                            if (GlobalFunctions.Usergroup <= 3) startActivity(new Intent(Actions.this, pwliseisActivity.class));
                            else Toast.makeText(Actions.this, "Το επίπεδο του χρήστη δεν σας επιτρέπει την πρόσβαση στις Πωλήσεις.", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

        );
        if (!GlobalFunctions.ISSUNMI()) {
            edit_hidden = (EditText) findViewById(R.id.edit_hidden);
            edit_hidden.clearFocus();
        }


        if (GlobalFunctions.is9inchandMore(Actions.this)) {
                setAppBarTabletHeight();
        }
              // When the welcome dialog is open, the pop-up check is left for the end of the
              // tutorial, where `tutorialBack` runs it. This keeps the two dialogs from stacking.
              if (!aDialogisShowing) CheckforPopUp();
    }

    /**
     * Starts the tutorial 500 ms after the welcome dialog closes. Screens of 9 inches or more
     * start it in any orientation, but phones only in portrait. A phone in landscape skips the
     * tutorial, and with it the pop-up check that `tutorialBack` would run.
     */
    private void CheckAndStartTutorial() {

        if (!GlobalFunctions.is9inchandMore(Actions.this)){
            int orientation = getResources().getConfiguration().orientation;
            if (orientation== Configuration.ORIENTATION_PORTRAIT) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTutorial();
                }
            },500);
            }
        }else{
           new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
               @Override
               public void run() {
                   showTutorial();
               }
           },500);

        }

    }

    /**
     * The spotlight step now on screen, or null. Each step's completion callback clears it.
     */
    private PrimeSpotLight spotlight;

    /**
     * Confirmation dialog. "Yes" clears every key in "PRMSHAREDPREFS", including "firstuse" and
     * the stored pop-up version, then ends the app. On the next launch the welcome dialog and the
     * pop-up check run as on a fresh install. "No" only closes the dialog.
     */
    void showDeleteAppSettingsDialog() {


                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Actions.this);
                builder.setTitle("Προσοχή");
                builder.setMessage("Θέλετε να διαγραφούν οι ρυθμίσεις της εφαρμογής;");

                builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        try {context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE).edit().clear().commit();
                            finishAffinity();
                            System.exit(0);
                        }catch (Exception ignored){

                        }
                    }
                });
                builder.setNegativeButton("Οχι", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) { }
                });
                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();
    }

    private void searchAnyDeskInPlayStore() {
        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.anydesk.anydeskandroid"));

        PackageManager pm = getPackageManager();

        List<ResolveInfo> otherApps = pm.queryIntentActivities(launchIntent, 0);
        boolean found = false;
        for (ResolveInfo otherApp: otherApps) {

            // Any resolver other than the Play Store is skipped; the web page of the listing opens if the store is not found
            if (!otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
            {
                continue;
            }
            ActivityInfo otherAppActivity = otherApp.activityInfo;
            ComponentName componentName = new ComponentName(
                    otherAppActivity.applicationInfo.packageName,
                    otherAppActivity.name
            );

            // Same task flags as in `openPlaystoreLink`, so the store opens in its own task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.setComponent(componentName);
            startActivity(launchIntent);
            found = true;
            break;
        }
        if (!found) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.anydesk.anydeskandroid")));
        }
    }
}
