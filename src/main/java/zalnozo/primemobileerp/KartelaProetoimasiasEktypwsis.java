/*
 * A form that prepares label printing for one item. The item code and barcode come from intent
 * extras, and the user, printer IP and printer name are copied from static fields on
 * ProductsClass. The print button requires five fields to be non-empty. It then starts
 * ProductsClass.PreparePCprintJobs with "barcode", the item code and the entered quantity.
 */
package zalnozo.primemobileerp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class KartelaProetoimasiasEktypwsis extends AppCompatActivity {

    private EditText edituser, editbarcode, editkwdprod, editposotita, editip, editprintername;
    private Button printbtn;

    private String username, kwdikoseidous, pcip, printername, barcode;
    private int posotita;
    private SharedPreferences sharedPreferences;

    public KartelaProetoimasiasEktypwsis() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the base context is only attached once the activity is created
        sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", MODE_PRIVATE);
        setContentView(R.layout.activity_kartela_proetoimasias_ektypwsis);

        // These extras are read after the preferences and the layout are ready, and before
        // findandsetViews fills the fields.
        kwdikoseidous=getIntent().getStringExtra("kwdikoseidous");
        barcode=getIntent().getStringExtra("barcode");
        username=ProductsClass.username;
        pcip=ProductsClass.printip;
        printername=ProductsClass.printername;

        findandsetViews();
    }

    public void findandsetViews(){
        edituser=findViewById(R.id.edituser);
        editbarcode=findViewById(R.id.editbarcode);
        editkwdprod=findViewById(R.id.editkwdprod);
        editposotita=findViewById(R.id.editposotita);
        editip=findViewById(R.id.editip);
        editprintername=findViewById(R.id.editprintername);
        printbtn=findViewById(R.id.printbtn);

        editkwdprod.setText(kwdikoseidous);
        // A missing extra becomes the text "null", which passes the empty check on click; the same
        // holds for the IP and printer name.
        editbarcode.setText(String.valueOf(barcode));
        edituser.setText(username);
        editip.setText(String.valueOf(pcip));
        editprintername.setText(String.valueOf(printername));

        printbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user field is not checked. The toast mentions the barcode no matter which of
                // the five fields is empty.
                if (TextUtils.isEmpty(editbarcode.getText().toString().trim()) ||
                        TextUtils.isEmpty(editkwdprod.getText().toString().trim()) ||
                        TextUtils.isEmpty(editposotita.getText().toString().trim()) ||
                        TextUtils.isEmpty(editip.getText().toString().trim()) ||
                        TextUtils.isEmpty(editprintername.getText().toString().trim()) ){
                    Toast.makeText(getApplicationContext(),"Το Barcode δεν μπορεί να είναι κενο!",Toast.LENGTH_SHORT).show();
                }else {
                    // The code sent comes from the intent, not the edited field. The quantity is
                    // parsed trimmed; letters or values beyond int range throw
                    // NumberFormatException.
                    new ProductsClass.PreparePCprintJobs("barcode",kwdikoseidous,Integer.parseInt(editposotita.getText().toString().trim())).execute();
                }

            }
        });

    }
}
