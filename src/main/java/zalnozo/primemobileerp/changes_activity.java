package zalnozo.primemobileerp;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The change log (Ιστορικό αλλαγών): the app's version and what it brings.
 */
public class changes_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changes);
        setTitle("Ιστορικό αλλαγών");
        TextView txtchangesversion = findViewById(R.id.txtchangesversion);
        txtchangesversion.setText("Έκδοση " + BuildConfig.VERSION_NAME);
    }
}
