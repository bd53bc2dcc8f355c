/*
 * Shows one client's details in a five-tab swipeable pager. It is opened either from inside the
 * app with an EEAA int extra, or from an ACTION_VIEW link carrying AFM or EEAA query parameters.
 * onCreate resolves the client id and loads current_client through GlobalFunctions. MakeViewpager
 * binds the SectionsAdapter and the tab bar, and onResume rebuilds the pager each time the screen
 * comes back. A link opened while not connected first sends the user to authenticate, onRestart
 * then reloads the client, and a missing connection on restart closes the whole app.
 */
package zalnozo.primemobileerp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;

public class ClientInfo extends AppCompatActivity {

    private String intent_AFM;
    public Client current_client;
    private int intent_clientID=0;
    private ViewPager viewPager;

    /**
     * Set only for ACTION_VIEW launches; onRestart uses it together with intent_clientID to reload
     * the client after the authentication screen returns.
     */
    private boolean isoutsideintent=false;

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            Intent intent =new Intent(ClientInfo.this,Actions.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Without a connection the process ends instead of showing stale data: finishAffinity
        // closes this task's activities and System.exit stops the process.
        if(GlobalFunctions.isConnected){
            if(isoutsideintent && intent_clientID!=0){
                current_client=GlobalFunctions.getPelatisInfoObject(intent_clientID);
                MakeViewpager();

            }
        }
        else{
            finishAffinity();
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so it is in place before any view is inflated.
        if(GlobalFunctions.getBLINKactivated()) {
            setTheme(R.style.AppThemeBLINKNOTITLE);
        }
        super.onCreate(savedInstanceState);
        try {
            if(GlobalFunctions.portraitSwitchLock){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }
        catch (Exception e){
        }

        setContentView(R.layout.activity_client_info);
        // For a link, an AFM is first looked up as a client id. If that yields 0, or no AFM was
        // given, the EEAA parameter is parsed directly. A missing or non-numeric EEAA makes
        // parseInt throw, which lands in the catch below and closes the app.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            isoutsideintent=true;
            try{
                intent_AFM=getIntent().getData().getQueryParameter("AFM");
                if(intent_AFM !=null && !intent_AFM.isEmpty()){
                    intent_clientID= GlobalFunctions.getPelatisEEAA(intent_AFM);
                }
                if(intent_clientID==0){
                    intent_clientID=Integer.parseInt(getIntent().getData().getQueryParameter("EEAA"));
                }

                if (GlobalFunctions.isConnected) {
                    current_client=GlobalFunctions.getPelatisInfoObject(intent_clientID);
                    MakeViewpager();
                }
                else{
                    // Not connected: the user is sent to MainActivity to authenticate, and the
                    // client is loaded later in onRestart.
                    Toast.makeText(ClientInfo.this, "Παρακαλώ συνδεθείτε με τα στοιχεία σας πρώτα.", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ClientInfo.this,MainActivity.class).putExtra("action_authenticate",true));
                }
            }
            catch(Exception ex){
                Toast.makeText(ClientInfo.this, "Δεν βράθηκε πελάτης με αυτά τα φίλτρα αναζήτησης", Toast.LENGTH_SHORT).show();
                finishAffinity();
                System.exit(0);
            }

        }
        else{
            // In-app launch: a missing EEAA extra falls back to id 0, which is passed to the
            // lookup as is.
            current_client = GlobalFunctions.getPelatisInfoObject(getIntent().getIntExtra("EEAA", 0));

        }
    }

    /**
     * Looks up the pager view, installs a fresh adapter and re-binds the tab bar. It is called
     * from onCreate, onResume and onRestart, and each call replaces the previous adapter.
     */
    void MakeViewpager(){
        viewPager = findViewById(R.id.vp_horizontal_ntb);
        setupViewPagerAdapter(viewPager);
        initUI();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so a connected link launch builds the pager twice in a row.
        MakeViewpager();
    }

    public Client getClient() {
        return current_client;
    }

    public void setupViewPagerAdapter(ViewPager viewPager) {
        SectionsAdapter adapter = new SectionsAdapter(getSupportFragmentManager());
        // A limit of 4 keeps up to four pages on each side alive. With five tabs, the fifth is
        // four away even from the first, so no page is destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);

    }

    private void initUI() {
        //Horizontal NTB
        final String[] colors = getResources().getStringArray(R.array.vertical_ntb);
        final NavigationTabBar navigationTabBar = findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        models.add(new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.basika), Color.parseColor(colors[9])).title("Γενικά").build());
        models.add(new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.kinisis), Color.parseColor(colors[9])).title("Κινήσεις").build());
        models.add(new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_myorder), Color.parseColor(colors[9])).title("Παραγγελίες").build());
        models.add(new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.stats), Color.parseColor(colors[9])).title("Στατιστικά").build());
        models.add(new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_anal), Color.parseColor(colors[9])).title("Αναλυτικά").build());
        navigationTabBar.setModels(models);
        // Ties the bar to the pager, so tapping a tab changes the page and swiping moves the tab
        // highlight.
        navigationTabBar.setViewPager(viewPager);

    }

}
