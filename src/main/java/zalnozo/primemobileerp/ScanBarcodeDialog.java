/*
 * Shows a dialog where the user can type a code or open a camera scanner activity, and passes the
 * entered text to a callback. Two overloads of openbarcodeNumberDialog build the same layout. One
 * runs from an Activity context and the other from a Fragment, whose activity hosts the dialog and
 * whose onActivityResult gets the camera result. setisThesi, setScanByDefault and setKwdikoseidous
 * are read while the dialog is built, so call them before opening it. The views changed by
 * modifyEdittext, changeTitle, modifyHint and modifyBtnInsertText exist only after opening. Screen
 * orientation is locked while the dialog is up, and only the cancel button may release it.
 */
package zalnozo.primemobileerp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

public class ScanBarcodeDialog {

    /*Όποιο Activity έχει κληθεί*/
    private Context context;
    /*Αν δεν υπάρχει το context τότε χρησιμοποιείται το fragment*/
    private Fragment fragment;

    /**
     * Created inside openbarcodeNumberDialog and null until one of the overloads has run, so the
     * modify methods below need an already opened dialog.
     */
    private EditText editbarcode;
    /**
     * Only the Fragment overload assigns this field; the Context overload works with its own local
     * variable of the same name.
     */
    private ImageView imgic;
    private Button bntinsert,btnsumplirwsi;

    /**
     * responseInterface receives the accepted barcode text; sumplirwsiResponse is called with a
     * null argument after a position has been submitted.
     */
    private AsyncResponse responseInterface,sumplirwsiResponse;
    private  TextView title;
    private boolean FORCELOCKED=false;

    /**
     * When true, the camera activity starts as soon as the dialog appears, through a programmatic
     * click on the scan icon.
     */
    private boolean scanByDefault=true;
    /**
     * When true, the extra position-fill button is shown and wired; it is read only while the
     * dialog is being built.
     */
    private boolean isThesi=false;

    /**
     * Item code sent together with the typed position to the update task, so it has to be set
     * before the position button is pressed.
     */
    private String kwdikoseidous;

    /**
     * Inflated layout of the Fragment overload, kept as a field.
     */
    View dialogview;


    /**
     * For the overload that takes only a request code, which casts this context to Activity, so
     * the context must be an Activity.
     */
    public ScanBarcodeDialog(Context context){
        this.context=context;
    }


    /**
     * For the overload that also takes showPycnoKikl; the fragment must be attached, since its
     * activity supplies the dialog, the system services and the orientation lock.
     */
    public ScanBarcodeDialog(Fragment fragment){
        this.fragment=fragment;


    }

    public void setisThesi(boolean isthesi){
        this.isThesi=isthesi;
    }

    public void setKwdikoseidous(String kwd){
        this.kwdikoseidous=kwd;
    }

    /**
     * Trims the text first, so "  Save " becomes "Save"; needs the dialog already opened.
     */
    public void modifyBtnInsertText(String text){
        bntinsert.setText(text.trim());
    }

    public void setScanByDefault(boolean val){
        this.scanByDefault=val;
    }

    public void setAsyncreasponse(AsyncResponse response){
        this.responseInterface=response;
    }

    /*
     * Διαμορφώνει το
     * κείμενο που εμφανίζεται στο Edittext
     * */
    public void modifyEdittext(String text){
        editbarcode.setText(text);
    }

    public void changeTitle(String str){

        title.setText(str);
    }

    public void modifyHint(String text){
        editbarcode.setHint(text);
    }

    public void setSumplirwsiCallback(AsyncResponse sumCallback){
        this.sumplirwsiResponse=sumCallback;
    }

    public void setFORCELOCKED(boolean aa){
        FORCELOCKED=aa;
    }


    /**
     * Builds and shows the dialog for an Activity context; requestcode is handed to
     * startActivityForResult so the activity can recognise the camera result in its
     * onActivityResult.
     */
    public void openbarcodeNumberDialog(final int requestcode) {

        final ImageView imgic;
        final AppCompatButton btncancel;
        final AlertDialog mydialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.barcode_insert_dialog,null);

        builder.setView(view);
        mydialog = builder.create();
        // After showing, the orientation is locked so the screen cannot rotate, and recreate the
        // activity, while the dialog is open.
        mydialog.show();

        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        editbarcode = (EditText) view.findViewById(R.id.editbarcode);
        title = (TextView) view.findViewById(R.id.title);


        // Hides the caret; a tap on the field selects all its text so that new input replaces it.
        editbarcode.setCursorVisible(false);

        editbarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editbarcode.selectAll();
                editbarcode.requestFocus();
            }
        });


        editbarcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter on key down selects the whole code and hides the soft keyboard. Returning
                // true consumes the key so the field does not handle Enter itself; any other key
                // returns false and is processed normally.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    editbarcode.selectAll();

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                    editbarcode.requestFocus();


                    return true;
                }
                return false;
            }
        });

        // Tapping the scan icon opens the camera activity; its result returns to the activity's
        // onActivityResult under requestcode, not through responseInterface.
        imgic = (ImageView) view.findViewById(R.id.scanbtn);
        imgic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*Καλούμε την activity της κάμερας*/
                Intent intent = new Intent(context,camera_overlay_activity.class);
                ((Activity) context).startActivityForResult(intent,requestcode);/*Η requestcode μεταβλητή
                έχει δοθεί σαν παράμετρος στην openbarcodeNumberDialog*/
            }
        });


        /*Όταν πατηθεί το κουμπί εισαγωγής αριθμού επιστρέφει ο αριθμός*/
        bntinsert =  (Button) view.findViewById(R.id.btn_insert);
        bntinsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*Είναι σημαντικό να γίνει το cast σε String αλλιώς είναι Editable*/
                String barcode =String.valueOf(editbarcode.getText());
                // String.valueOf on a null text gives "null", so the second test rejects that case
                // as well as a typed "null". Empty or spaces-only input shows a toast and keeps
                // the dialog open.
                if (!barcode.trim().isEmpty() && !barcode.equals("null")) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                    // The keyboard is hidden and the dialog closed before the callback receives
                    // the text, which is passed untrimmed.
                    mydialog.dismiss();

                    if (responseInterface != null){
                        responseInterface.processFinish(barcode);
                    }

                }

                else{
                    Toast.makeText(context,"Το πεδίο δεν μπορεί να είναι κενό.",Toast.LENGTH_SHORT ).show();

                }
            }
        });




        /*Όταν πατηθεί το κουμπί ακύρωσης*/

            btncancel = (AppCompatButton) view.findViewById(R.id.btn_cancel);
            btncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                    try {
                        // While portraitSwitchLock is set, the lock stays; otherwise orientation
                        // goes back to the system's choice. Exceptions, for example from the
                        // Activity cast, are ignored so the dialog still closes.
                        if (!GlobalFunctions.portraitSwitchLock) {
                            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    } catch (Exception ex) {

                    }

                    mydialog.dismiss();
                }
            });




            /*Αν το dialog ανοίγει στα πλαίσια συμπλήρωσης θέσης*/
        btnsumplirwsi = (Button) view.findViewById(R.id.btnsumplirwsi);
        // Without isThesi the button keeps its layout visibility and gets no listener.
        if (isThesi) {
            btnsumplirwsi.setVisibility(View.VISIBLE);
            btnsumplirwsi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String barcode = String.valueOf(editbarcode.getText());
                    if (barcode.trim().isEmpty()) {
                        Toast.makeText(context, "H θέση δεν μπορεί να είναι κενή", Toast.LENGTH_SHORT).show();

                    } else {
                        // Sends the position text and kwdikoseidous to the update task. The dialog
                        // closes and sumplirwsiResponse is called right after execute returns, not
                        // when the task ends.
                        ProductsClass.UpdateEIDOSTHESI np = new ProductsClass.UpdateEIDOSTHESI(true);
                        np.execute(new String[]{barcode, kwdikoseidous});

                        /*Ειδοποιούμε ότι έκλεισε το dialog*/
                        if (sumplirwsiResponse != null) {
                            sumplirwsiResponse.processFinish(null);
                        }
                        mydialog.dismiss();
                    }
                }
            });

        }



        // Opens the camera at once; an exception from the click is swallowed so the dialog stays
        // usable for typing.
        if (scanByDefault) {
            try {
                imgic.performClick();
            } catch (Exception ex) {

            }
        }



    }

    /**
     * Fragment variant: the camera activity starts through the fragment, so its result reaches the
     * fragment's onActivityResult, and the EditText id travels as the edittextviewid extra.
     */
    public void openbarcodeNumberDialog(boolean showPycnoKikl,final int requestcode){

        AlertDialog mydialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());




        dialogview = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.barcode_insert_dialog,null);

        builder.setView(dialogview);
        mydialog = builder.create();
        mydialog.show();

        // Needs fragment.getActivity() to be non-null; the dialog, input method service and
        // orientation lock all go through it.
        fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        editbarcode = (EditText) dialogview.findViewById(R.id.editbarcode);



        title = (TextView) dialogview.findViewById(R.id.title);


        editbarcode.setCursorVisible(false);

        editbarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editbarcode.selectAll();
                editbarcode.requestFocus();
            }
        });


        // Same Enter handling as the Context variant, using the fragment's activity for the input
        // method service.
        editbarcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if(
                        (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)
                        ){
                    editbarcode.selectAll();

                    InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                    editbarcode.requestFocus();


                    return true;
                }
                return false;
            }
        });

        imgic = (ImageView) dialogview.findViewById(R.id.scanbtn);
        imgic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*Καλούμε την activity της κάμερας*/
                Intent intent = new Intent(fragment.getActivity(),camera_overlay_activity.class ).putExtra("edittextviewid",editbarcode.getId());
                fragment.startActivityForResult(intent,requestcode);
            }
        });

        bntinsert = (Button) dialogview.findViewById(R.id.btn_insert);
        bntinsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String barcode =String.valueOf(editbarcode.getText());



                // Unlike the Context variant, this check does not trim, so text made only of
                // spaces is accepted and passed on; an empty field or "null" still shows the
                // toast.
                if(!barcode.isEmpty() && !barcode.equals("null")){
                    InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                    mydialog.dismiss();


                    if(responseInterface!=null){
                        responseInterface.processFinish(barcode);
                    }

                }

                else{
                    Toast.makeText(fragment.getActivity(),"Το πεδίο δεν μπορεί να είναι κενό.",Toast.LENGTH_SHORT ).show();

                }

            }
        });
        /*Όταν πατηθεί το κουμπί ακύρωσης*/


        AppCompatButton btn_cancel = dialogview.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editbarcode.getWindowToken(), 0);
                // No try block here: orientation is unlocked directly unless portraitSwitchLock is
                // set.
                if(!GlobalFunctions.portraitSwitchLock) {
                    fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }




                mydialog.dismiss();
            }
        });


        /*Αν το dialog ανοίγει στα πλαίσια συμπλήρωσης θέσης*/
        btnsumplirwsi = (Button) dialogview.findViewById(R.id.btnsumplirwsi);
        // Same position-fill flow as the Context variant, with the fragment's activity used for
        // the toast.
        if(isThesi){
            btnsumplirwsi.setVisibility(View.VISIBLE);
            btnsumplirwsi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String barcode = String.valueOf(editbarcode.getText());
                    if(barcode.trim().isEmpty()){
                        Toast.makeText(fragment.getActivity(),"H θέση δεν μπορεί να είναι κενή",Toast.LENGTH_SHORT).show();

                    }else{
                        ProductsClass.UpdateEIDOSTHESI np = new ProductsClass.UpdateEIDOSTHESI(true);
                        np.execute(new String[]{barcode,kwdikoseidous});
                        //Ειδοποιούμε ότι έκλεισε το dialog
                        if(sumplirwsiResponse!=null){
                            sumplirwsiResponse.processFinish(null);
                        }
                        mydialog.dismiss();
                    }
                }
            });
        }





        // As in the other variant, the camera starts right after the dialog appears when
        // scanByDefault is true.
        if(scanByDefault){
            try{
                imgic.performClick();
            }catch(Exception ex){

            }

        }

    }
}
