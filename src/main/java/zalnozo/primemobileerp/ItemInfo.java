/*
 * Shows one item's card in a four-tab pager. The screen can be opened three ways: by an
 * ACTION_VIEW link carrying a CODE query parameter, by an intent flagged isNewItem, or by an
 * intent carrying Kwdikos_eidous. makeViewpager finds the pager, gives it an ItemSectionsAdapter
 * and then binds the NavigationTabBar to it, publishing the pager through the static field that
 * onDestroy clears. The item code stays readable through get_kwdikoseidous. A link-launched screen
 * rebuilds its pager on restart while connected, and if the connection is lost the whole process
 * exits.
 */
package zalnozo.primemobileerp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;

public class ItemInfo extends AppCompatActivity {


    /**
     * Static, so it holds the pager of the last instance that built one until that instance is
     * destroyed, and other classes read it from here.
     */
    public static ViewPager viewPager;
    /**
     * Stays null on the isNewItem path, where the pager is still built.
     */
    private String kwdikos_eidous;
    /**
     * True only when the screen was opened by an ACTION_VIEW link; onRestart rebuilds the pager
     * only in that case.
     */
    private boolean isoutsideintent = false;
    private Handler handler;

    public ItemInfo() {
    }

    @Override
    public boolean onKeyLongPress(int keyCde, KeyEvent keyEvent) {

        // A long press on Back opens Actions as the root of a fresh task, clearing the current
        // one; returning true consumes the key.
        if (keyCde == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, Actions.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            return true;
        }
        return super.onKeyLongPress(keyCde, keyEvent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When not connected, finishAffinity closes this task's activities and System.exit ends
        // the process.
        if (GlobalFunctions.isConnected) {
            if (isoutsideintent) {
                if (kwdikos_eidous != null) {
                    makeViewpager();
                } else {
                    Toast.makeText(this, "Το είδος δεν βρέθηκε.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            finishAffinity();
            System.exit(0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated afterwards.
        setTheme(GlobalFunctions.getBLINKactivated() ? R.style.AppThemeBLINK : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Any exception here is swallowed; if hiding the action bar throws, the orientation lock
        // is skipped as well.
        try {
            getSupportActionBar().hide();
            if (GlobalFunctions.portraitSwitchLock) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_item_info);

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {

            isoutsideintent = true;
            // getQueryParameter returns null when CODE is absent, which leads to the "not found"
            // toast; a link ending in ?CODE=A1 yields "A1".
            kwdikos_eidous = getIntent().getData().getQueryParameter("CODE");
            if (GlobalFunctions.isConnected) {
                if (kwdikos_eidous != null) {
                    makeViewpager();

                } else {
                    Toast.makeText(this, "Το είδος δεν βρέθηκε.", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "Παρακαλώ συνδεθείτε με τα στοιχεία σας πρώτα.", Toast.LENGTH_SHORT).show();
                // Sends the user to MainActivity to authenticate; this activity stays open without
                // a pager.
                startActivity(new Intent(this, MainActivity.class).putExtra("action_authenticate", true));
            }
        } else if (getIntent().getBooleanExtra("isNewItem", false)) {
            makeViewpager();
        } else {
            kwdikos_eidous = getIntent().getStringExtra("Kwdikos_eidous");
            if (kwdikos_eidous != null) {
                makeViewpager();
            }
        }


    }

    private void makeViewpager() {
        // The adapter must be set before initUI, because initUI binds the tab bar to this pager at
        // page 0.
        viewPager = (ViewPager) findViewById(R.id.vp_horizontal_ntb);
        setupViewPagerAdapter(viewPager);
        initUI();
    }

    public String get_kwdikoseidous() {
        return kwdikos_eidous;
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points at this activity's pager, so a newer
        // instance's pager is not wiped out.
        if (viewPager != null && viewPager == findViewById(R.id.vp_horizontal_ntb)) {
            viewPager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // New items ask for confirmation before leaving: "Yes" finishes the activity and "No" only
        // dismisses the dialog.
        if (getIntent().getBooleanExtra("isNewItem", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ΠΡΟΣΟΧΗ!");
            builder.setIcon(R.drawable.ic_warning_red);
            builder.setMessage("Δεν έχετε ενημερώσει την καρτέλα του είδους.Θέλετε όντως να φύγετε;");
            builder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            super.onBackPressed();
        }


    }


    public void setupViewPagerAdapter(ViewPager viewPager) {
        ItemSectionsAdapter itemSectionsAdapter = new ItemSectionsAdapter(getSupportFragmentManager());
        // With a limit of 3 and four pages, every page stays within reach of the current one, so
        // none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(itemSectionsAdapter);
    }


    private void initUI() {



        // Each of the four tabs uses colors[9], so the array needs at least ten entries.
        final String[] colors = getResources().getStringArray(R.array.vertical_ntb);
        final NavigationTabBar navigationTabBar2 = (NavigationTabBar) findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.basika), Color.parseColor(colors[9])).
                        title("Γενικά").
                        build()
        );

        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.kinisis), Color.parseColor(colors[9])).
                        title("Κινήσεις").
                        build()
        );



        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.apothikes), Color.parseColor(colors[9])).
                        title("Αποθήκες").
                        build()
        );



        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_eshop_item2), Color.parseColor(colors[9])).
                        title("E-shop").
                        build()
        );

        // Tabs match pages by position, so the order of the models must follow the adapter's page
        // order.
        navigationTabBar2.setModels(models);
        navigationTabBar2.setViewPager(viewPager, 0);


    }


}
