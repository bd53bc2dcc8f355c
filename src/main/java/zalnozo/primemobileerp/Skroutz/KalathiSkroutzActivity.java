/*
 * Opens the activity_kalathi_skroutz screen with the support action bar hidden and adds no
 * behaviour beyond that.
 */
package zalnozo.primemobileerp.Skroutz;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import zalnozo.primemobileerp.R;

public class KalathiSkroutzActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kalathi_skroutz);
        getSupportActionBar().hide();
    }
}
