/*
 * Shows a dialog for editing one product's barcode, part number, location, description, retail and
 * purchase prices, weight and a quantity, then saves the edits. The caller sets the item code and
 * an AsyncResponse and then calls showDialog, which inflates the layout and binds every field. The
 * modify methods dereference those fields, so they can only be called after showDialog. Confirming
 * checks the quantity and purchase price and calls updateEidos, which starts the product update
 * task and passes a katametrisiItem to the caller's response. The photo, part-number and location
 * scans start activities through the hosting Activity, which receives their results.
 */
package zalnozo.primemobileerp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import zalnozo.primemobileerp.katametrisi.katametrisiItem;

public class SumplirwsiStoixeiwnKatametrisiDialog {
    private Context context;
    private EditText editbarcode,  edithesi, editperigrafi, editlianiki, editkila,edittimiagoras,editpartnumber,editsum;
    /**
     * Item code shown in txtcode, used for the photo lookup and as the key of the update. It must
     * be set before showDialog, because txtcode is filled only there.
     */
    private String kwdikoseidous = "";
    private TextView txtcode;
    /**
     * Receives the katametrisiItem from updateEidos. It is called without a null check, so it must
     * be set before the user confirms.
     */
    private AsyncResponse response;
    /**
     * Quantity, starting at 1. It is kept across showDialog calls on the same instance and changes
     * only through the +/- buttons or when editsum is parsed on confirm.
     */
    private double sum=1;
    private LinearLayout layouttimiagoras,layouttimilianikis;
    /**
     * Request code for the camera intent. The result goes to the hosting Activity's result
     * callback, not to this class.
     */
    private final int REQUEST_TAKE_PHOTO = 910;
    // a photo image view element
    private ImageView btnphotoicon,iconhasphoto;

    private EktypwseisBarcodeDialog ektypwseisBarcodeDialog;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private int id = 0;
    public SumplirwsiStoixeiwnKatametrisiDialog(Context context) {
        this.context = context;
        // Preferences store used to hand the photo file URI on to other code; the editor is
        // created once here and reused on every photo tap.
        this.sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
    }

    public void setResponse(AsyncResponse response) {
        this.response = response;
    }

    public void setKwdikoseidous(String kwdikoseidous) {
        this.kwdikoseidous = kwdikoseidous;
    }

    /**
     * The setters below work only after showDialog has bound their EditText, otherwise they throw
     * a NullPointerException.
     */
    public void modifyBarcodeText(String text) {
        this.editbarcode.setText(String.valueOf(text));
    }

    public void modifypartnumberText(String text) {
        this.editpartnumber.setText(String.valueOf(text));
    }

    public void modifythesiText(String text) {
        this.edithesi.setText(String.valueOf(text));
    }
    public void modifyeditperigrafi(String text) {
        this.editperigrafi.setText(String.valueOf(text));
    }


    /**
     * Numeric setters format the value with the GeneralUtils helper, so what is shown matches the
     * two-decimal text that updateEidos later parses back.
     */
    public void modifyKila(double kila) {
        this.editkila.setText(String.valueOf(GeneralUtils._2decimalsformatWithoutBullet(kila)));
    }

    public void modifylianiki(double lianiki) {
        this.editlianiki.setText(String.valueOf(GeneralUtils._2decimalsformatWithoutBullet(lianiki)));
    }

    public void modifytimiagoras(double timiagoras) {
        this.edittimiagoras.setText(String.valueOf(GeneralUtils._2decimalsformatWithoutBullet(timiagoras)));
    }

    public void setEidosid(int eidosid) {
        this.id = eidosid;
    }

    /**
     * Creates an empty temporary .jpg in the app's external Pictures directory to serve as the
     * camera's output target.
     */
    private File createImageFile() throws IOException {
        // Create an image file
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        File image = File.createTempFile("tempfile", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        image.createNewFile();
        return image;
    }

    /**
     * Shows the cross icon first, so the tick appears only when the photo search for this item
     * code succeeds.
     */
    public void checkimage() {
        this.iconhasphoto.setImageResource(R.drawable.cross);
        if (ProductsClass.searchforphoto("eshop\\products", GeneralUtils.set_eidos_image(this.kwdikoseidous), "-o1")) {
            this.iconhasphoto.setImageResource(R.drawable.tick);
        }
    }

    /**
     * Collects the edited values and starts the asynchronous product update, then immediately
     * reports a katametrisiItem to the caller without waiting for the update's result.
     */
    public void updateEidos() {

        HashMap<String, Object> dbdata = new HashMap<>();
        dbdata.put("apbarcd", editbarcode.getText().toString().trim());
        dbdata.put("apPartNumber", editpartnumber.getText().toString().trim());
        dbdata.put("apthesi", edithesi.getText().toString().trim());
        // Commas are replaced before parsing, so "12,50" becomes 12.5. Empty or non-numeric text
        // throws NumberFormatException here, before the task is started, and the confirm handler
        // catches it.
        dbdata.put("aplianiki", Double.parseDouble(editlianiki.getText().toString().replace(",", ".")));
        dbdata.put("aptagora", Double.parseDouble(edittimiagoras.getText().toString().replace(",", ".")));
        dbdata.put("apweight", Double.parseDouble(editkila.getText().toString().replace(",", ".")));
        dbdata.put("apperigrafi", editperigrafi.getText().toString().trim());
        dbdata.put("apkodikos", this.kwdikoseidous.trim());
        // The success toast appears only when the task returns a non-null item code, and nothing
        // is shown for a null result.
        new ProductsClass.AlterOrCreateNewProduct(new AsyncResponse() {
            @Override
            public void processFinish(Object result) {
                String apkodikos = (String) result;
                if (apkodikos != null) {
                    Toast.makeText(context, "To είδος με κωδικό " + apkodikos + " ενημερώθηκε επιτυχώς!", Toast.LENGTH_SHORT).show();
                }
            }
        }, true, this.kwdikoseidous.trim(), "", dbdata, null, null, null, null, null,"").execute();
        // The purchase and retail prices are parsed again from the fields, and sum is the value
        // the confirm handler just parsed from editsum.
        this.response.processFinish(new katametrisiItem(editperigrafi.getText().toString().trim(), Double.parseDouble(edittimiagoras.getText().toString().replace(",", ".")), Double.parseDouble(editlianiki.getText().toString().replace(",", ".")), this.sum));
    }
    /**
     * Each call inflates a fresh layout and rebinds every field, so the setters act on the most
     * recently shown dialog.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.katametrisicheckdialog, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        this.editperigrafi = (EditText) view.findViewById(R.id.editperigrafi);
        this.editbarcode = (EditText) view.findViewById(R.id.editbarcode);
        this.editpartnumber = (EditText) view.findViewById(R.id.editpartnumber);
        this.edithesi = (EditText) view.findViewById(R.id.edithesi);
        this.editlianiki = (EditText) view.findViewById(R.id.editlianiki);
        this.edittimiagoras = (EditText) view.findViewById(R.id.edittimiagoras);
        this.editsum = (EditText) view.findViewById(R.id.editsum);
        this.editkila = (EditText) view.findViewById(R.id.editkila);
        this.btnphotoicon = (ImageView) view.findViewById(R.id.btnphotoicon);
        this.iconhasphoto = (ImageView) view.findViewById(R.id.iconhasphoto);
        this.txtcode = (TextView) view.findViewById(R.id.txtcode);
        // The photo check runs only while the photo server is reachable, and otherwise the icon
        // keeps its layout default.
        if (ProductsClass.accesstophotos) {
            checkimage();
        }
        this.txtcode.setText(this.kwdikoseidous);
        this.btnphotoicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                if (ProductsClass.accesstophotos) {
                    try {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Proceeds only if some camera app can handle the intent, otherwise the
                        // tap does nothing.
                        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                            // Create the File where the photo should go
                            Uri captureUri = Uri.fromFile(createImageFile());
                            // commit writes synchronously, so the URI is stored before
                            // refreshsmbphotopath runs and before the camera starts. Failures,
                            // including a context that is not an Activity, are caught below.
                            editor.putString("CurrentSMBPhotoURIPath", captureUri.toString());
                            editor.commit();

                            // Refresh the state of the file
                            ProductsClass.refreshsmbphotopath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                            // start the image capture Intent
                            ((Activity) context).startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                } else {
                    Toast.makeText(context, "Δεν μπορείτε να θέσετε μία νέα φωτογραφία καθώς η σύνδεση με τον διακομιστή φωτογραφιών δεν ειναι εφικτή.", Toast.LENGTH_LONG).show();
                }
            }
        });
        this.editsum.setSelectAllOnFocus(true);
        // Tapping the barcode field moves focus to the quantity field and selects its text, ready
        // to be overwritten.
        this.editbarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                editsum.selectAll();
                editsum.requestFocus();
            }
        });
        // Shows the stored quantity, which is 1 the first time and the last confirmed or stepped
        // value afterwards.
        this.editsum.setText(GeneralUtils._2decimalsformat(this.sum));
        ImageView scanbarcode = (ImageView) view.findViewById(R.id.scanbarcode);
        ImageView scanpartnumber = (ImageView) view.findViewById(R.id.scanpartnumber);
        ImageView scanthesi = (ImageView) view.findViewById(R.id.scanthesi);
        this.layouttimiagoras = (LinearLayout) view.findViewById(R.id.layouttimiagoras);
        this.layouttimilianikis = (LinearLayout) view.findViewById(R.id.layouttimilianikis);
        // User groups above 1 do not see the purchase price, and the retail layout takes the freed
        // width. The hidden purchase field is still read on confirm, with the value set by
        // modifytimiagoras.
        if (GlobalFunctions.Usergroup > 1) {
            this.layouttimiagoras.setVisibility(View.GONE);
            this.layouttimilianikis.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));

        } else {
            this.layouttimiagoras.setVisibility(View.VISIBLE);
        }
        // Orientation is locked before each scan. Only the cancel button resets it to unspecified,
        // and confirming leaves it locked.
        scanbarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ektypwseisBarcodeDialog = new EktypwseisBarcodeDialog(context);
                try {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    // The scanned barcode comes back through the response interface and is written
                    // into the barcode field.
                    ektypwseisBarcodeDialog.DisplayHasbarcodeOnitDialog(kwdikoseidous, 222, true);
                    ektypwseisBarcodeDialog.setResponseInterface(new AsyncResponse() {
                        @Override
                        public void processFinish(Object result) {
                            modifyBarcodeText(String.valueOf(result));
                        }
                    });

                } catch (Exception e) {
                    String err = e.toString();
                }
            }
        });
        scanpartnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    // The part number and location scans both open camera_overlay_activity with a
                    // title, under request codes 223 and 224. Their results reach the hosting
                    // Activity, not this dialog.
                    camera_overlay_activity cameraOverlayActivity = new camera_overlay_activity();
                    ((Activity) context).startActivityForResult(new Intent(context, cameraOverlayActivity.getClass())
                            .putExtra("title", "Σκανάρετε το Part number"), 223);
                } catch (Exception e) {
                    String err = e.toString();
                }
            }
        });
        scanthesi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    camera_overlay_activity cameraOverlayActivity = new camera_overlay_activity();
                    ((Activity) context).startActivityForResult(new Intent(context, cameraOverlayActivity.getClass())
                            .putExtra("title", "Σκανάρετε την θέση"), 224);
                } catch (Exception e) {
                    String err = e.toString();
                }
            }
        });
        Button btnenimerwsi = (Button) view.findViewById(R.id.btnenimerwsi);
        btnenimerwsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty weight becomes "0.00" so that updateEidos can parse it.
                    if (TextUtils.isEmpty(editkila.getText())) {
                        editkila.setText("0.00");
                    }
                    // The typed quantity replaces sum here, so it is what updateEidos reports. If
                    // the text is empty or invalid, parsing throws, the catch shows an error toast
                    // and the dialog stays open.
                    sum = Double.parseDouble(editsum.getText().toString().replace(",", "."));
                    // Only exactly zero is rejected, so a negative quantity reached with the minus
                    // button passes.
                    if (sum == 0) {
                        Toast.makeText(context, "Η ποσότητα δεν μπορεί να είναι 0!", Toast.LENGTH_SHORT).show();
                    } else {
                        // A zero purchase price needs confirmation. "Yes" stores 0.01 and saves,
                        // while "No" returns focus to the price field with the dialog still open.
                        if (Double.parseDouble(edittimiagoras.getText().toString().replace(",", ".")) == 0) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setTitle("ΠΡΟΣΟΧΗ!");
                            alert.setIcon(R.drawable.ic_warning_red);
                            alert.setMessage("Δεν έχετε ορίσει τιμή αγοράς,θέλετε να συνεχίσετε;");
                            alert.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int whichButton) {
                                    edittimiagoras.setText("0.01");
                                    try {
                                        updateEidos();
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        Toast.makeText(context, "Σφάλμα : " + e.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            alert.setNegativeButton("Οχι", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int whichButton) {
                                    edittimiagoras.requestFocus();
                                }
                            });
                            alert.create().show();
                        } else {
                            updateEidos();
                            dialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    String err = e.toString() ;
                    Toast.makeText(context, "Σφάλμα : " + err.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });
        Button btnadd = (Button) view.findViewById(R.id.btnadd);
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The steppers start from the stored sum, not from the typed text. If the user
                // typed 5 while sum is still 1, pressing + shows 2.
                sum++;
                editsum.setText(GeneralUtils._2decimalsformat(sum));
            }
        });
        Button btnminus = (Button) view.findViewById(R.id.btnminus);
        btnminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no lower bound here, so repeated taps go to 0 and below.
                sum--;
                editsum.setText(GeneralUtils._2decimalsformat(sum));
            }
        });
        dialog.show();
        // Focus is cleared after show, so the quantity field is not selected when the dialog
        // opens.
        this.editsum.clearFocus();
    }

}
