/*
 * Runs a full-screen, five-page welcome and activation wizard, and returns RESULT_OK to its caller
 * when the user reaches the end. A ViewPager shows the pages, which the inner adapter fills from
 * parallel arrays indexed by page position. The page-change listener redraws the progress dots,
 * sets the navigation bar colour, the next-button label and the visibility of the phone row, and
 * starts a slow automatic scroll of the page text. scrollView is shared: the adapter stores the
 * current page's scroll view and scroll() animates it.
 */
package zalnozo.primemobileerp;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class StepperWizardColor extends AppCompatActivity 
{
    private ViewPager viewPager;
    private NestedScrollView scrollView;
    private MyViewPagerAdapter myViewPagerAdapter;    
    private Context context;
    private final int QRSCANSETTINGS=1000;    
    
    /**
     * title_array, description_array and about_images_array are indexed by the same position and
     * must stay the same length, because getCount uses title_array.length. The empty last entry
     * marks the exit page.
     */
    private String[] title_array = 
    {
        "Καλώς ήρθατε στο PrimeMobile",
        "Άδειες Ενεργοποίησης",
        "Βήματα Ενεργοποίησης",
        "Σύνδεση",
        ""
    };
    
    private String[] description_array = 
    {
        "Σας ευχαριστούμε που επιλέξατε το PrimeMobile και το PrimeWorks ERP!\n \n"
        + "Για περισσότερες πληροφορίες, επισκεφτείτε το vendor.example",
        
        "Για την λειτουργία του PrimeMobile, πρέπει να έχετε ενεργοποιημένο το PrimeWorks και να έχετε αγοράσει αντίστοιχες άδειες για όσες συσκευές θέλετε να το ενεργοποιήσετε.",
        
        "Για να ενεργοποιήσετε αυτό το κινητό με PrimeWorks, πρέπει να.. \n\n 1) Ανοίξετε το PrimeWorks στον υπολογιστή σας \n\n 2) Να πατήσετε Βοηθητικά πάνω δεξιά \n\n 3) Να επιλέξετε την επιλογή 'Λογαριασμοί Χρηστών' \n\n 4)Να επιλέξετε το χρήστη που θα χρησιμοποιηθεί αυτό το κινητό και να πατήσετε το κουμπί 'Android QRCode' ",
        
        "Αν στην οθόνη σας έχει ανοίξει μία μεγάλη εικόνα με το QRcode πατήστε το κουμπί 'Σύνδεση' και διαβάστε με την κάμερα του κινητού σας την εικόνα από τον υπολογιστή σας.",
        
        ""
    };  
    
    /**
     * The last image repeats the previous one because page 4 closes the activity as soon as it is
     * selected.
     */
    private int[] about_images_array = 
    {
        R.drawable.primelogo,
        R.drawable.ic_unlock,
        R.drawable.checklist, 
        R.drawable.ic_scan_connnect,
        R.drawable.ic_scan_connnect        
    };        

    private int[] color_array = {
        R.color.colorPrimary,
        R.color.blue_grey_600,
        R.color.purple_600,
        R.color.deep_orange_600, 
        R.color.deep_orange_600
    };

    /**
     * This is the number of progress dots. It must be at least the page count, or
     * dots[current_index] goes out of bounds.
     */
    private static final int MAX_STEP = 5;

    private Button btn_paravlepsi;
    private LinearLayout layoutphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepper_wizard_color);
        context=this;
        // FLAG_FULLSCREEN hides the status bar while the wizard is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This runs after setContentView because initComponent looks up views from that layout.
        initComponent();
    }
    
    private void initComponent() 
    {
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        btn_paravlepsi = (Button) findViewById(R.id.btn_paravlepsi);
        layoutphone=(LinearLayout) findViewById(R.id.layoutphone);    
        
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still places
        // the call and no call permission is needed.
        layoutphone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:+302100000000"));
                startActivity(callIntent);            
            }
        });        

        // adding bottom dots
        bottomProgressDots(0);

        // The dots for page 0 are drawn by hand just above, because the listener is not called for
        // the initial page.
        myViewPagerAdapter = new MyViewPagerAdapter();
        // ViewPager treats limits below 1 as 1, so neighbouring pages are still built. That is why
        // setPrimaryItem fetches scrollView again.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        btn_paravlepsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
               // Jumps to index 4, the empty page. Selecting it makes the listener set RESULT_OK
               // and finish, so skipping counts as completing the wizard.
               viewPager.setCurrentItem(viewPager.getAdapter().getCount()-1);          
            }
        });

        final Button btnNext = (android.widget.Button) findViewById(R.id.btn_sunexeia);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From page 3 this moves to page 4 and finishes the wizard. Targets past the last
                // page are clamped by ViewPager.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,true);

            }
        });
    }
    
    @Override
    protected void onRestart() 
    {
        super.onRestart();  
        // When the activity is restarted after being stopped, the pager jumps to the connection
        // page without animation. If the page actually changes, the listener restyles the screen
        // for page 3.
        if (viewPager!=null) viewPager.setCurrentItem(3,false);                                 
    }    

    /**
     * All dots are rebuilt on every call at a raw 15×15 pixels with 10-pixel margins and tinted
     * colorPrimary. The dot at current_index is then tinted grey_10 to mark the current page.
     */
    private void bottomProgressDots(int current_index) {
        LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        ImageView[] dots = new ImageView[MAX_STEP];

        // Clearing first stops dots from piling up across page changes.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            15,
                            15
                    )
            );
            params.setMargins(10, 10, 10, 10);
            dots[i].setLayoutParams(params);
            dots[i].setImageResource(R.drawable.shape_circle);
            dots[i].setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dotsLayout.addView(dots[i]);
        }

        dots[current_index].setImageResource(R.drawable.shape_circle);
        dots[current_index].setColorFilter(getResources().getColor(R.color.grey_10), PorterDuff.Mode.SRC_IN);
    }
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() 
    {
        @Override
        public void onPageSelected(int position) 
        {
            bottomProgressDots(position);          
            
            //Πρώτη Οθόνη
            if (position==0)
            {
                Window window = StepperWizardColor.this.getWindow();
                window.setNavigationBarColor(getResources().getColor(R.color.colorPrimary)); 
                Button btnNext = (Button) findViewById(R.id.btn_sunexeia);           
                btnNext.setText("Συνέχεια");                             
                // The phone row is hidden on the first page and shown on pages 1 to 3.
                layoutphone.setVisibility(View.GONE);    
                scroll();
            }
            else if (position==1)
            {
                Window window = StepperWizardColor.this.getWindow();
                window.setNavigationBarColor(getResources().getColor(R.color.green_600));   
                Button btnNext = (Button) findViewById(R.id.btn_sunexeia);           
                btnNext.setText("Συνέχεια");                                                 
                layoutphone.setVisibility(View.VISIBLE); 
                scroll();
            }      
            else if (position==2)
            {
                Window window = StepperWizardColor.this.getWindow();
                window.setNavigationBarColor(getResources().getColor(R.color.colorAccent));     
                Button btnNext = (Button) findViewById(R.id.btn_sunexeia);           
                btnNext.setText("Συνέχεια");                              
                layoutphone.setVisibility(View.VISIBLE); 
                scroll();
            }       
            else if (position==3)
            {
                Window window = StepperWizardColor.this.getWindow();
                window.setNavigationBarColor(getResources().getColor(R.color.deep_orange_600));   
                Button btnNext = (Button) findViewById(R.id.btn_sunexeia);           
                // The connection label signals that the next press ends the wizard.
                btnNext.setText("Σύνδεση"); 
                layoutphone.setVisibility(View.VISIBLE); 
                scroll();
            }                      
            else
            {
                // The final page leaves the navigation bar colour and button label as page 3 set
                // them, since the activity is about to close.
                layoutphone.setVisibility(View.GONE);     
            }      
            
            //Αν είσαι στο τέλος, τότε πρέπει να βγεις από το βοηθό στην εφαρμογή
            if (position==description_array.length-1)
            {
                // On the last index (4), the empty intent with RESULT_OK tells the caller that the
                // wizard is done.
                Intent returnIntent = new Intent();                
                StepperWizardColor.this.setResult(RESULT_OK,returnIntent);  
                StepperWizardColor.this.finish();                
            }            
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    /**
     * Animates the shared scrollView's scrollY toward its getBottom() coordinate over 20 seconds.
     * If scrollView is still null or any other exception occurs, it is caught and nothing is
     * scrolled.
     */
    void scroll() 
    {
      try {
        final ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getBottom());
        {
            if (!anim.isRunning() || !anim.isPaused()) 
            {
                anim.setDuration(20000); //Στα 20 δευτερόλεπτα θα κατέβει στο τέλος της οθόνης
                anim.start();
            } 
        }
        // Each call replaces the touch listener so that it cancels this call's animation, and a
        // user touch stops the automatic scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                if (anim.isRunning()) {
                    anim.cancel();
                    anim.end();
                }
                // Returning false lets the scroll view still handle the touch, so manual scrolling
                // keeps working.
                return false;
            }
        });
       } catch (Exception e) 
       {
           
       }
    }      
    /**
     * Pages are inflated on demand from one item layout and filled from the arrays by position.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // The view is inflated with attachToRoot false and added explicitly below, because
            // instantiateItem must add the page to the container itself.
            View view = layoutInflater.inflate(R.layout.item_stepper_wizard_color, container, false);
            ((TextView) view.findViewById(R.id.title)).setText(title_array[position]);
            ((TextView) view.findViewById(R.id.description)).setText(description_array[position]);
            ((ImageView) view.findViewById(R.id.image)).setImageResource(about_images_array[position]);
            // Each built page overwrites scrollView, so a neighbouring page built later wins until
            // setPrimaryItem resets it.
            scrollView=(NestedScrollView)view.findViewById(R.id.nested_scroll_view);
            // Page 0 keeps its logo's own colours, and every later icon is tinted white.
            if (position >0) {
                ImageViewCompat.setImageTintList(((ImageView) view.findViewById(R.id.image)), ColorStateList.valueOf(getResources().getColor(R.color.white)));
            }
            container.addView(view);

            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The shown page's scroll view replaces whatever the last built page stored.
            scrollView = (NestedScrollView) ((View) object).findViewById(R.id.nested_scroll_view);
        }

        @Override
        public int getCount() {
            return title_array.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // its key object.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Called by ViewPager for pages outside the offscreen limit; removing the view frees
            // it from the container.
            container.removeView(view);
        }
    }    
}
