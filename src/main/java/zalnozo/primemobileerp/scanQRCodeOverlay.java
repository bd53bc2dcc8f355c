/*
 * Screen that only inflates its QR-scan overlay layout, with no logic or listeners of its own.
 */
package zalnozo.primemobileerp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class scanQRCodeOverlay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_q_r_code_overlay);
    }
}
