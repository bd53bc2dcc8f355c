/*
 * Shows a notification's title and message, taken from the launching intent's "title" and
 * "message" extras, in two text views. A missing extra gives null, which TextView displays as
 * empty text.
 */
package zalnozo.primemobileerp;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class firebaseNotificationDisplayActivity extends AppCompatActivity {
    TextView txttitle,txtmessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebase_notification_display);
        txtmessage=(TextView) findViewById(R.id.txtmessage);
        txttitle=(TextView) findViewById(R.id.txttitle);
        String message = getIntent().getStringExtra("message");
        String title = getIntent().getStringExtra("title");
        txttitle.setText(title);
        txtmessage.setText(message);
    }
}
