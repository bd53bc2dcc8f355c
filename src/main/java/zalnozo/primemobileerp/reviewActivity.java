/*
 * Full-screen feedback form that sends the user's trimmed comment as a support ticket. onCreate
 * applies the window styles, then finds the views, which in turn registers the submit listener. On
 * click the ticket is filled from GlobalFunctions and ProductsClass values and serialized to JSON
 * with Gson. It is uploaded on a background thread, and the form closes after a toast only when
 * the upload succeeds.
 */
package zalnozo.primemobileerp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.sql.Timestamp;

public class reviewActivity extends AppCompatActivity {

    private CardView cardypovoli;
    private EditText editsxolia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        setFormStyles();
        FindViews();
    }

    public void setFormStyles(){
        getSupportActionBar().hide();
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void FindViews(){
        editsxolia=(EditText) findViewById(R.id.editsxolia);
        cardypovoli=(CardView) findViewById(R.id.cardypovoli);
        // Registered only after findViewById, because the listener uses both views.
        RegisterListeners();
    }

    public void RegisterListeners(){
        cardypovoli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The client name comes from GlobalFunctions.etairia and the serial from
                // getsnumber(), both read at click time.
                CreateNewTicket(GlobalFunctions.etairia,GlobalFunctions.getsnumber(),editsxolia.getText().toString().trim());
            }
        });
    }

    public void CreateNewTicket(String clientName, String serialNumber, String comments){
        Ticket ticket=new Ticket();
        ticket.setClientName(clientName);
        ticket.setSerialNumber(serialNumber);
        ticket.setComments(comments);
        ticket.setClientPhone("");
        ticket.setClientAFM(GlobalFunctions.clientAFM);
        ticket.setPrimeVersion(ProductsClass.appversion);
        ticket.setDbVersion(GlobalFunctions.dbversion);
        ticket.setCurrentUser(ProductsClass.username);
        ticket.setFormName("");
        ticket.setFunctionName("");
        ticket.setErrorMsg("");
        ticket.setErrorImportance(1);
        ticket.setErrorTimeStamp(new Timestamp(System.currentTimeMillis()));
        final String jsonObject=new Gson().toJson(ticket);

        // UploadTicket runs on a new thread so the network call stays off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (GlobalFunctions.UploadTicket("",jsonObject,"primemobile_tickets")) {
                    try {
                        // Toasts and finish() must run on the main thread, so they are posted to
                        // the main Looper. When the upload fails, nothing is shown and the form
                        // stays open.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(reviewActivity.this, "Το σχόλιο σας καταγράφηκε επιτυχώς", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    } catch (Exception ex) {
                    }
                }
            }
        }).start();
    }
}
