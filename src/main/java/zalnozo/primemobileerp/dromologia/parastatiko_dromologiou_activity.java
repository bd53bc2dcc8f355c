/*
 * Shows the items of one document: onCreate picks the theme, reads idDromologiou, KMNO and client
 * from the intent, builds the views, then loads the items. startThread loads on a background
 * thread and uses handler to show and dismiss the wait dialog on the main thread and to hand the
 * result to adapter.Update. The adapter then calls UpdatePosotita and UpdateTemaxia to refresh the
 * totals. handler must exist before startThread runs.
 */
package zalnozo.primemobileerp.dromologia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zalnozo.primemobileerp.Actions;
import zalnozo.primemobileerp.GeneralUtils;
import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.RecyclerViewActionsInterface;
import zalnozo.primemobileerp.WaitDialog;

public class parastatiko_dromologiou_activity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private eidos_parastatikou_dromologiou_adapter adapter;
    private WaitDialog waitDialog;


    private ImageButton bt_clear,bt_mic,ic_search;
    private Button apothikeusi_btn;
    private TextView txttemaxia, txtposotita,bartxt;

    private EditText et_search;

    private ImageView scanbtn;

    private List<eidos_parastatikou_dromologiou> eidh;

    private int kmno,idDromologiou;
    private String epwnymia;

    private Handler handler;


    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // A long press on Back opens Actions as a new task and clears the current one, so this
            // screen is not left on the back stack.
            Intent intent=new Intent(parastatiko_dromologiou_activity.this,Actions.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;


        }

        return super.onKeyLongPress(keyCode, event);
    }

    private void findViews() {
        getSupportActionBar().hide();


        waitDialog=new WaitDialog(this);

        bartxt= (TextView) findViewById(R.id.bartxt);
        // Built from kmno and epwnymia, so findViews must run after onCreate reads them; a missing
        // "client" extra prints as "null".
        bartxt.setText("ΠΑΡ. Νο "+kmno+" "+epwnymia );
        txttemaxia= (TextView) findViewById(R.id.txttemaxia);
        txtposotita= (TextView) findViewById(R.id.txtposotita);
        apothikeusi_btn= (Button)findViewById(R.id.apothikeusi_btn);

        scanbtn=(ImageView) findViewById(R.id.scanbtn);

        et_search = (EditText) findViewById(R.id.et_search);
        bt_clear= (ImageButton)findViewById(R.id.bt_clear);
        bt_mic= (ImageButton)findViewById(R.id.bt_mic);
        ic_search= (ImageButton)findViewById(R.id.ic_search);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // The adapter keeps this empty list, and Update later copies the loaded items into it.
        eidh=new ArrayList<>();
        adapter = new eidos_parastatikou_dromologiou_adapter(this,eidh);
        // The adapter's click handlers call this listener; both callbacks do nothing, and
        // returning true consumes the long click.
        adapter.setListener(new RecyclerViewActionsInterface() {
            @Override
            public void onItemClicked(int position, View view) {

            }

            @Override
            public boolean onItemLongClicked(int position, View view) {
                return true;
            }
        });
        recyclerView.setAdapter(adapter);






    }


    public void startThread(final int iddrom){
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Handler runs posts in order, so the dialog is shown before either dismiss post
                // below runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitDialog.show();
                    }
                });

                // Runs off the main thread; reassigning the field leaves the adapter's list
                // untouched until Update copies into it.
                eidh=GlobalFunctions.getEidhForDromologio(iddrom);
                // On a null result only the wait dialog is dismissed.
                if (eidh!=null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            waitDialog.dismiss();
                            adapter.Update(eidh);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            waitDialog.dismiss();
                        }
                    });
                }
            }
        }).start();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int mytheme=0;
        // The theme is set before super.onCreate and setContentView so the layout inflates with
        // it.
        if (GlobalFunctions.getBLINKactivated()){
            mytheme=R.style.AppThemeBLINK;
        }else {
            mytheme=R.style.AppTheme;
        }
        setTheme(mytheme);
        super.onCreate(savedInstanceState);

        // Any exception while locking the orientation is ignored, so the screen still opens.
        try {
            if (GlobalFunctions.portraitSwitchLock) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        } catch (Exception ex) {
        }
        setContentView(R.layout.activity_parastatiko_dromologiou_activity);


        // Missing extras default to 0.
        idDromologiou=getIntent().getIntExtra("idDromologiou",0);
        kmno=getIntent().getIntExtra("KMNO",0);


        epwnymia=getIntent().getStringExtra("client");

        // Created on the main thread, so posted runnables run on the UI thread.
        handler=new Handler();
        findViews();

        startThread(idDromologiou);
    }

    public void UpdateTemaxia() {
        // The truncated integer sum of quantities is passed to the two-decimal formatter.
        int sum = adapter.getSunolikaTemaxia();
        txttemaxia.setText(GeneralUtils._2decimalsformat(sum));
    }
    public void UpdatePosotita() {
        // Shows the number of rows, not a quantity sum.
        int posotita = adapter.getItemCount();
        txtposotita.setText(GeneralUtils._2decimalsformat(posotita));
    }

}
