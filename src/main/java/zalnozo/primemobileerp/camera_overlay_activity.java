/*
 * A full-screen barcode scanner screen that hands the scanned text back to whichever activity
 * started it for a result. onCreate reads optional "title" and "subtitle" extras to label the
 * action bar. onResume attaches the handler and starts the camera, and onPause stops it, so the
 * camera is held only while the screen is in front. On the first decode, handleResult packs the
 * text with the caller's "kwdikosEidous" and "position" extras into a RESULT_OK intent and closes
 * the screen.
 */
package zalnozo.primemobileerp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class camera_overlay_activity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;
    private int position = 0;
    private String kwdikosEidous = "";

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Locks the screen to its current rotation, so turning the device does not rotate the view
        // while scanning.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        scannerView = new ZXingScannerView(this);
        scannerView.setAspectTolerance(0.2F);
        String title = getIntent().getStringExtra("title");
        String subtitle = getIntent().getStringExtra("subtitle");
        if (title != null) {
            getSupportActionBar().setTitle(title);
            // The subtitle is shown only when a title was also passed. In that case the custom bar
            // view replaces the plain title set just above.
            if (subtitle != null) {
                getcustomactionbar(title, subtitle);
            }
        }
        else {
            getSupportActionBar().setTitle("Διαβάστε το Barcode");
        }
        setContentView(scannerView);
    }

    @Override
    public void handleResult(Result result) {
        Intent intent = new Intent();
        intent.putExtra("result", result.getText());
        // Echoes the launching intent's extras back unchanged, so the caller can tell which item
        // and row the scan belongs to. A missing "position" comes back as 0.
        intent.putExtra("kwdikosEidous",getIntent().getStringExtra("kwdikosEidous"));
        intent.putExtra("position",getIntent().getIntExtra("position",0));
        setResult(RESULT_OK, intent);
        // Closes the activity after setResult, so the caller receives this intent in its result
        // callback.
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again before each startCamera, because the camera is restarted on
        // every resume.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    public void getcustomactionbar(String title, String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflates the custom bar layout without a parent. The title and subtitle text views are
        // then looked up inside this inflated view, not in the activity layout.
        View custom_actionbar_view = LayoutInflater.from(this).inflate(R.layout.actionbar_simpletitle, null);
        actionBar.setCustomView(custom_actionbar_view);
        actionBar.setDisplayShowCustomEnabled(true);
        TextView titleview = (TextView) custom_actionbar_view.findViewById(R.id.title);
        TextView subtitleview = (TextView) custom_actionbar_view.findViewById(R.id.subtitle);
        titleview.setText(title);
        subtitleview.setText(String.valueOf(subtitle));
    }
}
