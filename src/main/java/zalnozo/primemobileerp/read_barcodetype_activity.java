/*
 * Gets camera permission and opens camera_overlay_activity to read a barcode, then shows the
 * "result" extra it returns in a text view. Permission is requested once when the screen opens,
 * and again on a button press if still missing. onRequestPermissionsResult only shows a toast, so
 * after granting the user presses the button again to scan.
 */
package zalnozo.primemobileerp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class read_barcodetype_activity extends AppCompatActivity {
    private TextView txtView;
    private Button btn;
    private static final int REQUEST_CAMERA = 1;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty grantResults, as when the request dialog is dismissed, counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Άδεια κάμερας ενεργή!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Απουσία Δικαιωμάτων Κάμερας", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_barcodetype_activity);

        btn = findViewById(R.id.camerabtn);
        txtView = findViewById(R.id.txtContent);

        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(read_barcodetype_activity.this.getApplicationContext(), camera_overlay_activity.class);
                    // REQUEST_CAMERA also serves as the activity request code here, and
                    // onActivityResult does not check the code.
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return is shown. A cancelled scan leaves the previous text in place.
        if (resultCode == RESULT_OK){
            txtView.setText(data.getStringExtra("result"));
        }
    }
}
