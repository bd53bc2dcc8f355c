/*
 * Shows a tree of categories read over JDBC from one of two tables, and opens the apothiki_list
 * screen for the node, search text, voice query or scan the user picks. The background task
 * getKatigories clears the shared katigories list and the tree container, loads rows ordered by
 * level, and fill_tree turns them into TreeNode objects under a fresh root. getNode finds each
 * row's parent already placed in the tree. Click and long-click listeners write node ids into the
 * shared CategoryIds string before starting the list. When the screen is opened from the receipt
 * form, picked item codes are passed back to the caller, either by forwarding or through request
 * code 11.
 */
package zalnozo.primemobileerp;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import zalnozo.primemobileerp.Apothiki.apothiki_list;
import zalnozo.primemobileerp.atv.model.TreeNode;
import zalnozo.primemobileerp.atv.view.AndroidTreeView;

public class TreeActivity extends AppCompatActivity {

    /**
     * onRequestPermissionsResult matches this code, and onCreate passes the same value as the
     * literal 1.
     */
    private static final int REQUEST_CAMERA = 1;
    private LinearLayout bottomlayout;
    private ImageView micbtn, scanbtn, searchbtn;
    private WaitDialog dialog;
    private SharedPreferences sharedPreferences;
    /**
     * Comma-separated category ids sent to the list, such as "5" or "5,7,9,12". The listeners
     * reset it to the clicked node's id, makeID appends to it, and onStop empties it.
     */
    private String CategoryIds = "";
    /**
     * onActivityResult checks the literal 884, so the two values must stay equal.
     */
    private final int SPEACH_RECOGNITION = 884;
    /**
     * Filled by the background query and cleared in onPreExecute before each reload. fill_tree
     * reads it on the UI thread after the query ends.
     */
    private List<Katigoria> katigories = new ArrayList<>();
    private int kwdikos_pwliti = 0;
    /**
     * Chooses the table the next load reads: true reads apomades, false reads APKATHG. The menu
     * item, left swipe and the "isOmada" extra can change it.
     */
    private boolean isOmada = false;
    /**
     * Replaced with a new root on every successful load.
     */
    private TreeNode root;

    /**
     * Only nodes without children open the list. The display text comes from the listener's value
     * and the id from the node's own value; both are cast to IconTreeItem.
     */
    TreeNode.TreeNodeClickListener myclickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(zalnozo.primemobileerp.atv.model.TreeNode node, Object value) {
            MyHolder.IconTreeItem iconTreeItem = (MyHolder.IconTreeItem) value;
            MyHolder.IconTreeItem child = (MyHolder.IconTreeItem) node.getValue();
            CategoryIds = Integer.toString(child.id);
            if (node.getChildren().isEmpty()) {
                // From the receipt form the list is opened for result with code 11, so
                // onActivityResult can hand the chosen item code back to this screen's caller.
                if (getIntent().getBooleanExtra("startedFromParalaviEidwnForm", false)) {
                    startActivityForResult(new Intent(TreeActivity.this, apothiki_list.class).putExtra("Katigoria_name", iconTreeItem.text).putExtra("KatigoriaIDs", CategoryIds).putExtra("startedFromParalaviEidwnForm", true), 11);
                } else {
                    startActivity(new Intent(TreeActivity.this, apothiki_list.class).putExtra("Katigoria_name", iconTreeItem.text).putExtra("KatigoriaIDs", CategoryIds).putExtra("isOmada", isOmada));
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled list or recognizer leaves this screen
        // open.
        if (resultCode == RESULT_OK) {
            // Code 11 comes from the list opened by a leaf click, a voice search or the history
            // icon. The item code is copied into this screen's own result, then the screen closes.
            if (requestCode == 11) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("KwdikosEidous", data.getStringExtra("KwdikosEidous"));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
            // Code 884 is the speech recognizer started by the microphone button.
            if (requestCode == 884 && null != data) {
                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Index 0 holds the recognizer's first hypothesis, which becomes the search text.
                String SearchValue = result.get(0);

                // Both branches request code 11, so an item picked after a voice search comes back
                // through the code-11 branch above.
                if (getIntent().getBooleanExtra("startedFromParalaviEidwnForm",false)){
                    startActivityForResult(new Intent(TreeActivity.this, apothiki_list.class).putExtra("StartedFromTreeSearch", true).putExtra("startedFromParalaviEidwnForm",true).putExtra("SearchValue", SearchValue), 11);
                } else {
                    startActivityForResult(new Intent(TreeActivity.this, apothiki_list.class).putExtra("StartedFromTreeSearch", true).putExtra("SearchValue", SearchValue), 11);
                }


            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Unlike a click, a long click works on any node and sends the node id plus every descendant
     * id. Example: node 5 with children 7 and 9, where 9 has child 12, gives "5", and makeID then
     * extends it to "5,7,9,12".
     */
    TreeNode.TreeNodeLongClickListener tree_longclicklistener = new TreeNode.TreeNodeLongClickListener() {
        @Override
        public boolean onLongClick(zalnozo.primemobileerp.atv.model.TreeNode node, Object value) {
            MyHolder.IconTreeItem iconTreeItem = (MyHolder.IconTreeItem) value;
            MyHolder.IconTreeItem child = (MyHolder.IconTreeItem) node.getValue();
            CategoryIds = Integer.toString(child.id);

            // makeID needs CategoryIds to already hold this node's id, which the line above sets.
            makeID(node);

            // FLAG_ACTIVITY_FORWARD_RESULT followed by finish makes the list's result go straight
            // to whoever started this screen, not back here.
            if (getIntent().getBooleanExtra("startedFromParalaviEidwnForm", false)) {
                startActivity(new Intent(TreeActivity.this, apothiki_list.class).putExtra("Katigoria_name", iconTreeItem.text).putExtra("KatigoriaIDs", CategoryIds).putExtra("startedFromParalaviEidwnForm", true).setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                finish();
            } else if (getIntent().getBooleanExtra("isCopy",false)){
                // A comma means the node had descendants, so only a node with no children passes.
                // parseInt below then reads a single id.
                if (CategoryIds.contains(",")) {
                    Toast.makeText(TreeActivity.this, "Η προσθήκη είδους επιτρέπεται μόνο σε ομάδα τελικού επιπέδου", Toast.LENGTH_SHORT).show();
                } else {
                    String kwdikos_eidous = getIntent().getStringExtra("kwdikos_eidous");
                    GlobalFunctions.InsertEidosInOmada(GlobalFunctions.getAPID(kwdikos_eidous,false),GlobalFunctions.getAPID(kwdikos_eidous,true), Integer.parseInt(CategoryIds));
                    Toast.makeText(TreeActivity.this, "Η ενημέρωση έγινε.", Toast.LENGTH_SHORT).show();
                    // Reloads the tree after the insert. onPreExecute clears the old rows and
                    // views first.
                    new TreeActivity.getKatigories().execute();
                }
            } else {
                startActivity(new Intent(TreeActivity.this, apothiki_list.class).putExtra("Katigoria_name", iconTreeItem.text).putExtra("KatigoriaIDs", CategoryIds).putExtra("isOmada", isOmada));
            }
            return false;
        }
    };



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // Handles the camera request made in onCreate. An empty grantResults counts as denied.
            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(TreeActivity.this, "Άδεια κάμερας ενεργή!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TreeActivity.this, "Απουσία Δικαιωμάτων Κάμερας", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Loads the three button icons through Glide. It must run after the ImageView fields are set
     * in onCreate.
     */
    public void setImages() {
        Glide.with(getApplicationContext())
                .load(R.drawable.ic_cameraic)
                .into(scanbtn);
        Glide.with(getApplicationContext())
                .load(R.drawable.ic_search_black_24dp)
                .into(searchbtn);
        Glide.with(getApplicationContext())
                .load(R.drawable.ic_microphone)
                .into(micbtn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so the layout is inflated
        // with it.
        if (GlobalFunctions.getBLINKactivated()){
            setTheme(R.style.AppThemeBLINK);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        try {
            // Any exception from the orientation lock is ignored, and setup goes on.
            if (GlobalFunctions.portraitSwitchLock) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        } catch (Exception ex) {}
        setContentView(R.layout.activity_tree);

        // Runtime permission requests exist only from API 23 (M). On older versions the call is
        // skipped.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                //1 Is for request camera. Just request code for bringing response later.
                requestPermissions(new String[]{Manifest.permission.CAMERA},1);
            }
        }
        sharedPreferences = getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        dialog = new WaitDialog(this);
        kwdikos_pwliti = sharedPreferences.getInt("Kwdikos_politi",0);
        micbtn = (ImageView)findViewById(R.id.micbtn);
        micbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free-form recognition in Greek ("el") that waits at least 5000 ms of speech
                // input and allows 3000 ms of silence before it ends.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "el");
                intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS,5000);
                intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS,3000);
                intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS,3000);
                try {
                    // Devices without a speech recognizer throw ActivityNotFoundException, which
                    // is shown as a toast here.
                    startActivityForResult(intent, SPEACH_RECOGNITION);
                } catch (ActivityNotFoundException a) {
                    Toast.makeText(TreeActivity.this,"Oops! Your device doesn't support Speech to Text",Toast.LENGTH_SHORT).show();
                }
            }
        });

        scanbtn = (ImageView)findViewById(R.id.scanbtn);
        scanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the receipt form the scan request is forwarded and this screen closes.
                // Otherwise it stays on the back stack.
                if (getIntent().getBooleanExtra("startedFromParalaviEidwnForm", false)) {
                    startActivity(new Intent(TreeActivity.this, apothiki_list.class).putExtra("StartedTreeFromScan", true).putExtra("startedFromParalaviEidwnForm", true).setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                    finish();
                } else {
                    startActivity(new Intent(TreeActivity.this, apothiki_list.class).putExtra("StartedTreeFromScan", true));
                }

            }
        });

        searchbtn = (ImageView)findViewById(R.id.searchbtn);
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a dialog holding one text field. Its button and the Enter key both start
                // a search.
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(TreeActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                final int layoutResId = R.layout.tree_search_dialog_popup;
                final View customView = inflater.inflate(layoutResId, null);
                dialogBuilder.setView(customView);
                androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
                dialog.show();
                final EditText search_Edit = (EditText)customView.findViewById(R.id.edittextsearch);
                search_Edit.requestFocus();
                // Keeps the soft keyboard visible while the dialog is open, so typing can start at
                // once.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                Button buttonsearch = (Button)customView.findViewById(R.id.buttonsearch);
                buttonsearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String SearchValue = search_Edit.getText().toString();
                        // Replaces each space with %, for example "red cup" becomes "red%cup".
                        // trim runs after the replace, so a leading space stays as a leading %.
                        if (SearchValue.contains(" ")) {
                            SearchValue = SearchValue.replace(" ", "%").trim();
                        }
                        search_Edit.getText().clear();
                        dialog.dismiss();
                        if (getIntent().getBooleanExtra("startedFromParalaviEidwnForm",false)){
                            startActivity(new Intent(TreeActivity.this, apothiki_list.class).putExtra("StartedFromTreeSearch", true).putExtra("startedFromParalaviEidwnForm",true).putExtra("SearchValue", SearchValue).setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                            finish();
                        } else {
                            startActivity(new Intent(TreeActivity.this, apothiki_list.class).putExtra("StartedFromTreeSearch", true).putExtra("SearchValue", SearchValue));
                        }


                    }
                });
                // The Enter path sends the text exactly as typed, without the space replacement
                // done by the button.
                search_Edit.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            // Perform action on key press
                            String SearchValue = search_Edit.getText().toString();
                            search_Edit.getText().clear();
                            dialog.dismiss();
                            if (getIntent().getBooleanExtra("startedFromParalaviEidwnForm",false)){
                                startActivity(new Intent(TreeActivity.this, apothiki_list.class).putExtra("StartedFromTreeSearch", true).putExtra("startedFromParalaviEidwnForm",true).putExtra("SearchValue", SearchValue).setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                                finish();
                            } else {
                                startActivity(new Intent(TreeActivity.this, apothiki_list.class).putExtra("StartedFromTreeSearch", true).putExtra("SearchValue", SearchValue));
                            }
                            // Returning true consumes the Enter key-down, so the field does not
                            // also handle it.
                            return true;
                        }
                        return false;
                    }
                });


            }
        });



        bottomlayout = (LinearLayout)findViewById(R.id.bottomlayout);
        // Only when both extras are true does the bar get weight sum 4 and an extra history icon.
        // The other branch only loads the icons.
        if (getIntent().getBooleanExtra("startedfromParaggelies",false) && getIntent().getBooleanExtra("startedFromParalaviEidwnForm",false)){
            bottomlayout.setWeightSum(4);

        setImages();

        //Custom FAB στο κατω μέρος
        ImageView imageistory = new ImageView(this);
        // Width 0 with weight 1.0 gives the new icon one of the four equal shares of the bar.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        imageistory.setLayoutParams(linearLayoutParams);
        imageistory.setPadding(0,10,0,10);
        imageistory.setImageResource(R.drawable.ic_manclock);
        imageistory.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        bottomlayout.addView(imageistory);
        imageistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list in history mode for the customer given in the extras. tiposPelati
                // defaults to 0, and the result returns through request code 11.
                startActivityForResult(new Intent(TreeActivity.this, apothiki_list.class).putExtra("startedFromParalaviEidwnForm", true).putExtra("isISTORIKO",true).putExtra("kwdikospelati",getIntent().getStringExtra("kwdikospelati")).putExtra("tiposPelati",getIntent().getIntExtra("tiposPelati",0)),11);
            }
        });

        } else {

            setImages();
        }

        // The extra can only switch groups on; otherwise the field keeps its default of false.
        if (getIntent().getBooleanExtra("isOmada",false)){
            isOmada = true;
        }
        // First load of the tree, using the table chosen above.
        new TreeActivity.getKatigories().execute();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on Back clears the whole task and starts Actions as the new root.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(TreeActivity.this, Actions.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    //ΒΡΙΣΚΕΙ ΤΟΥΣ ΚΩΔΙΚΟΥΣ ΤΩΝ ΥΠΟΟΜΑΔΩΝ
    public void makeID(TreeNode yparxon_node) {
        List<TreeNode> children = yparxon_node.getChildren();
        for (TreeNode child : children) {
            MyHolder.IconTreeItem newchild = (MyHolder.IconTreeItem) child.getValue();
            CategoryIds = CategoryIds + "," + Integer.toString(newchild.id);
            makeID(child);
        }
    }

    @Override
    protected void onStop() {
        // Clears the id string whenever the screen leaves view, so stale ids never reach a later
        // launch.
        CategoryIds = "";
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tree, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            // Switches between the two tables and reloads, except in copy mode, where only groups
            // may be used.
            case R.id.change:
                if (!getIntent().getBooleanExtra("isCopy", false)) {
                    if (isOmada) {
                        isOmada = false;
                        getSupportActionBar().setTitle("Κατηγορίες Αποθήκης");
                    } else {
                        isOmada = true;
                        getSupportActionBar().setTitle("Κατηγορίες Ομάδων");
                    }
                    new TreeActivity.getKatigories().execute();
                } else {
                    Toast.makeText(TreeActivity.this,"Μπορείτε να προσθέσετε είδος μόνο σε ομάδες.",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    //ΔΟΣΜΕΝΟ TO ID ΤΗΣ ΥΠΟΟΜΑΔΑΣ ΒΡΙΣΚΕΙ ΤΗΝ ΓΟΝΕΑ
    public TreeNode getNode(int ID_Needed , TreeNode startnode) {
        List<TreeNode> children = startnode.getChildren();
        for (TreeNode child : children) {
            MyHolder.IconTreeItem newchild = (MyHolder.IconTreeItem) child.getValue();
            if(newchild.id == ID_Needed) {
                newchild.setIcon(R.drawable.ic_arrow_drop_down);
                return child;
            } else {
                if (child.getChildren().size()>0){
                    TreeNode tempnode = getNode(ID_Needed,child);
                    if (tempnode != null){
                        tempnode.setLongClickListener(tree_longclicklistener);
                        newchild.setIcon(R.drawable.ic_arrow_drop_down);
                        return tempnode;
                    }
                }
            }

        }
        return null;
    }

    /**
     * A left fling on the tree container switches tables like the menu item.
     */
    class OnSwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            private static final int SWIPE_DISTANCE_THRESHOLD = 20;
            private static final int SWIPE_VELOCITY_THRESHOLD = 20;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector keep tracking the gesture, so
                // onFling can fire.
                return true;
            }

            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                final float distanceX = e2.getX() - e1.getX();
                final float distanceY = e2.getY() - e1.getY();
                // Counts as a left swipe only when horizontal travel is greater than vertical and
                // points left. Example: x from 300 to 100 and y moving 20 gives distanceX -200,
                // and 20 < 200 qualifies.
                if (Math.abs(distanceY) < Math.abs(distanceX)) {
                    if (distanceX < 0) {
                        onswipeLeft();
                    }
                }
                return false;
            }

        }
        public void onswipeLeft() {
            if (!getIntent().getBooleanExtra("isCopy", false)) {
                if (isOmada) {
                    isOmada = false;
                    getSupportActionBar().setTitle("Κατηγορίες Αποθήκης");
                } else {
                    isOmada = true;
                    getSupportActionBar().setTitle("Κατηγορίες Ομάδων");
                }
                new TreeActivity.getKatigories().execute();
            }
        }
    }

    /**
     * Loads every row of the chosen table on a background thread, then rebuilds the tree view on
     * the UI thread.
     */
    public class getKatigories extends AsyncTask<String, Void, String> {
        StringBuilder stquery;
        private String result, query = "",omadaPrefix = "";
        private Connection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
            // Clearing the list and removing the old tree view first keeps a reload from showing
            // rows twice.
            if (katigories != null) {
                katigories.clear();
            }
            LinearLayout sv1 = (LinearLayout) TreeActivity.this.findViewById(R.id.ll_parent);
            sv1.removeAllViews();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Group columns carry the "ao" prefix (aoid, aoperigrafi, ...), while APKATHG
                // columns have bare names. That lets one row-reading line serve both tables.
                if (isOmada) {
                    omadaPrefix = "ao";
                    // Rows are sorted by level first, so rows of a lower level reach fill_tree
                    // before those of the next level. fill_tree can only attach a child whose
                    // parent node is already in the tree.
                    stquery = new StringBuilder("Select * from apomades order by aoepipedo,aoperigrafi");
                } else {
                    stquery = new StringBuilder("Select * from APKATHG order by epipedo,perigrafi");
                }
                query = stquery.toString();
                conn = ConnectionsClass.startConnection();

                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(query);

                while (rs.next()) {
                    katigories.add(new Katigoria(rs.getInt(omadaPrefix + "id"), rs.getString(omadaPrefix + "perigrafi"), rs.getInt(omadaPrefix + "sigenis"), rs.getInt(omadaPrefix + "sira"),rs.getInt(omadaPrefix + "epipedo")));
                }
                rs.close();
                stmt.close();

                conn.close();
                // result stays null on success. The return in finally runs in every case, so the
                // method returns null or the exception text.
                return result;
            } catch (java.lang.Exception e) {
                Log.w("Connection Error", "" + e.getMessage());
                // The exception text becomes the result, and onPostExecute shows it in a toast
                // instead of building a tree.
                result = e.toString();
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (java.lang.Exception ignored) {
                }
                return result;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // A null result means the query succeeded, and a new root is built from katigories.
            if (result == null ) {
                root = TreeNode.root();
                fill_tree();
                AndroidTreeView tView = new AndroidTreeView(getApplicationContext(), root);
                LinearLayout sv1 = (LinearLayout) TreeActivity.this.findViewById(R.id.ll_parent);
                sv1.addView(tView.getView());
                LinearLayout sv2 = (LinearLayout) TreeActivity.this.findViewById(R.id.ll_parent);
                // The swipe listener is attached to the same container that holds the tree view.
                sv2.setOnTouchListener(new OnSwipeTouchListener(TreeActivity.this));
            } else {
                Toast.makeText(getApplicationContext(),"Εμφανίστηκε σφάλμα: " + result.toString(),Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Rows with getParent_id 0 become children of the root. Other rows are attached under the
         * node getNode finds for their parent id. A row whose parent is not found is left out of
         * the tree.
         */
        public void fill_tree() {
            for (Katigoria k : katigories) {
                int level = k.getLevel();

                if (k.getParent_id() == 0) {
                    MyHolder.IconTreeItem parent = new MyHolder.IconTreeItem(0,k.getPerigrafi(),k.getId());
                    TreeNode parent_node = new TreeNode(parent).setViewHolder(new MyHolder(getApplicationContext(), false, 0, 0, 20));
                    parent_node.setLongClickListener(tree_longclicklistener);
                    parent_node.setClickListener(myclickListener);
                    root.addChild(parent_node);

                } else {
                    MyHolder.IconTreeItem child_node_parent = new MyHolder.IconTreeItem(0,k.getPerigrafi(),k.getId());
                    TreeNode yparxon = getNode(k.getParent_id(), root);
                    if (null != yparxon) {

                        // The holder receives (level - 1) * 100, for example 200 for a level-3
                        // row. Pre-decrementing changes only the local copy.
                        TreeNode child = new TreeNode(child_node_parent).setViewHolder(new MyHolder(getApplicationContext(), false, R.layout.child, (--level) * 100, 40));
                        child.setLongClickListener(tree_longclicklistener);
                        child.setClickListener(myclickListener);
                        yparxon.addChild(child);
                    }
                }
            }
        }
    }
}
