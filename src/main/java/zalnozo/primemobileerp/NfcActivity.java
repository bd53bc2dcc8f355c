/*
 * Displays NFC tag details in a TextView. The launch intent in onCreate and any later intent in
 * onNewIntent both go to performTagOperations. Only tag- or tech-discovered actions are read: any
 * NDEF messages are counted in a toast and joined by commas, then shown with the tag id and
 * description. Without an NFC adapter onCreate stops early, so the launch intent is not read.
 */
package zalnozo.primemobileerp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import androidx.appcompat.app.AppCompatActivity;

public class NfcActivity extends AppCompatActivity {


         private PendingIntent mPendingIntent;
        private NfcAdapter mAdapter;
TextView txt;

private Activity myactivity;





@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);
        myactivity=this;
        txt=findViewById(R.id.txt);


        // Null when the device has no NFC hardware.
        mAdapter=NfcAdapter.getDefaultAdapter(this);

        if(mAdapter==null){
            return;
        }

        // Handles the case where the activity was started directly by a tag intent.
        performTagOperations(getIntent());

        }


/**
 * Intents delivered to an already running activity arrive here; getIntent is not replaced, so it
 * keeps returning the launch intent.
 */
@Override
 protected void onNewIntent(Intent intent) {

         performTagOperations(intent);

         }


public void readTag(Intent intent) {

        // Null when the tag carried no NDEF messages, leaving "all" empty.
        Parcelable[] receivedArray = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        String all="";

        if (receivedArray != null) {
        Toast.makeText(getApplicationContext(), String.valueOf(receivedArray.length),
        Toast.LENGTH_LONG).show();


        NdefMessage[] receivedMessage = new NdefMessage[receivedArray.length];


                for (int i = 0; i < receivedArray.length; i++) {

                        receivedMessage[i] = (NdefMessage) receivedArray[i];


                        // With three messages the result is "m1,m2,m3"; a separator goes before
                        // every message except the first.
                        if (all.isEmpty()){
                                all=receivedMessage[i].toString();
                        }else{
                                all+=","+receivedMessage[i].toString();
                        }


                }




        }

        Tag tag=intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // The joined messages, if any, are shown on a line above the tag info.
        txt.setText((all.isEmpty() ? "" : all + "\n") + "TAG INFO, ID :"+Arrays.toString(tag.getId())+"  TO STRING : "+ tag.toString()  );
}


private void performTagOperations(Intent intent) {

        String action = intent.getAction();


        // Any other action, including a normal launcher start, leaves the screen unchanged.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
        || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                readTag(intent);

        }

}




}
