/*
 * Runs the barcode flow for one product code: a choice dialog offers three paths. The paths are
 * scanning with the camera activity, generating a barcode through ProductsClass, or cancelling. A
 * generated barcode is passed to the AsyncResponse callback and, when a printer name is set, leads
 * to a copy-count dialog. That dialog's print button calls CheckPrinters, which sends the job to a
 * paired Bluetooth ESC/POS printer, or to the PC print queue when none is found, or to the SUNmi
 * inner printer service. The dialogs and the print step share the prints counter and the response
 * callback through fields.
 */
package zalnozo.primemobileerp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

public class EktypwseisBarcodeDialog {
    private Context context;
    private AsyncResponse response;
    /**
     * Copy count shared between the count dialogs, CheckPrinters and the SUNmi callback; each
     * count dialog resets it to 1 and its minus button never takes it below 1.
     */
    private int prints=1;
    /**
     * Sent as the "position" extra only by the context-based scan path.
     */
    private int position=0;
    /**
     * When true, the context-based count dialog calls processFinish(null) on cancel;
     * responeOnPrint does the same after its print button.
     */
    private boolean respondOnCancel=false;

    private boolean responeOnPrint=false;
    private Fragment fragment;
    /**
     * Each constructor sets only one of context or fragment. Methods without the boolean parameter
     * use fragment, and the overloads taking it use context, so callers must pair the constructor
     * with the matching overload.
     */
    public EktypwseisBarcodeDialog(Context context) {
        this.context = context;
    }
    public EktypwseisBarcodeDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The callback receives the generated barcode string, or null after print or cancel when the
     * matching flag is set.
     */
    public void setResponseInterface(AsyncResponse response) {
        this.response = response;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    /**
     * Fragment-based variant: the scan result returns to the fragment's onActivityResult under
     * requestcode, and no extras are attached to the intent.
     */
    public void DisplayHasbarcodeOnitDialog(final String kwdikos_eidous, final int requestcode) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        View view = LayoutInflater.from(fragment.getActivity()).inflate(
                R.layout.boxbarcodedialog, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The view with id cardscan starts scanning, cardoxi generates a barcode and cardakuro
        // only closes the dialog; the local variable names do not match these ids.
        CardView cardoxi = (CardView) view.findViewById(R.id.cardscan);
        cardoxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                fragment.startActivityForResult(new Intent(fragment.getContext(), camera_overlay_activity.class), requestcode);

            }
        });
        CardView cardako = (CardView) view.findViewById(R.id.cardoxi);
        cardako.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
               // The callback and the count dialog run only when a non-null, non-empty barcode
               // comes back, and the count dialog also needs GlobalPreferences.printername to be
               // non-null.
               String barcode= ProductsClass.createanduploadbarcode(kwdikos_eidous.trim());
               if(barcode!=null && !barcode.isEmpty())
               {
                   response.processFinish(barcode);
                   if(GlobalPreferences.printername!=null){
                        DisplayhowmanybarcodesDialog(kwdikos_eidous.trim());
                   }
               }


            }
        });
        CardView cardoxi2 = (CardView) view.findViewById(R.id.cardakuro);
        cardoxi2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }
    /**
     * isfromDialog is not read; it only selects this context-based overload.
     */
    public void DisplayHasbarcodeOnitDialog(final String kwdikos_eidous, final int requestcode,boolean isfromDialog) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.boxbarcodedialog, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        CardView cardoxi = (CardView) view.findViewById(R.id.cardscan);
        cardoxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera activity gets the trimmed product code and the current position as
                // extras, and its result reaches the hosting activity under requestcode.
                dialog.dismiss();
                ((Activity)context).startActivityForResult(new Intent(context, camera_overlay_activity.class).putExtra("kwdikosEidous",kwdikos_eidous.trim()).putExtra("position",position), requestcode);

            }
        });
        CardView cardako = (CardView) view.findViewById(R.id.cardoxi);
        cardako.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


                // Any exception from generating the barcode or opening the count dialog is shown
                // as a long toast instead of propagating out of the click handler.
                try{
                    String barcode= ProductsClass.createanduploadbarcode(kwdikos_eidous.trim());
                    if(barcode!=null && !barcode.isEmpty())
                    {
                        // Here the callback is optional, unlike the fragment variant, which calls
                        // it without a null check.
                        if(response!=null){
                            response.processFinish(barcode);

                        }
                        if(GlobalPreferences.printername!=null){
                            DisplayhowmanybarcodesDialog(kwdikos_eidous.trim(),true);

                        }
                    }
                }
                catch (java.lang.Exception e){
                    Toast.makeText(context.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }

            }
        });
        CardView cardoxi2 = (CardView) view.findViewById(R.id.cardakuro);
        cardoxi2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.show();

    }
    public void setResponseOnCancel(boolean respondOnCancel){
        this.respondOnCancel=respondOnCancel;
    }
    public void setResponseOnPrint(boolean responeOnPrint){
        this.responeOnPrint=responeOnPrint;
    }
    /**
     * Fragment-based copy-count dialog: its only outcome is printing prints copies through
     * CheckPrinters or closing.
     */
    public void DisplayhowmanybarcodesDialog(final String kwdikos_eidous)
    {
        // Reset so a count left over from an earlier dialog is not reused.
        prints=1;
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        View view = LayoutInflater.from(fragment.getActivity()).inflate(
                R.layout.printbarcodedialog, null);
        builder.setView(view);
        final AlertDialog dialogprint = builder.create();
        // Back press and outside touches do not close the dialog, so only the print or cancel
        // button ends it.
        dialogprint.setCancelable(false);
        dialogprint.show();
        final TextView txtnumber=view.findViewById(R.id.txtnumberprint);
        Button btnektupwsi=(Button) view.findViewById(R.id.btnektupwsi);
        Button btncancel=(Button) view.findViewById(R.id.btn_cancel);
        Button btnadd=(Button) view.findViewById(R.id.btnadd);
        final Button btnminus=(Button) view.findViewById(R.id.btnminus);
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prints++;
                txtnumber.setText(String.valueOf(prints));
            }
        });
        btnminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the count at least 1: from 1, two adds give 3, then three minus presses
                // give 2, 1, and a third that is ignored.
                if(prints>1)
                {
                    prints--;
                txtnumber.setText(String.valueOf(prints));

                }
            }
        });
        btnektupwsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dialogprint.dismiss();
              // The count is not passed as an argument; CheckPrinters reads the prints field.
              CheckPrinters(kwdikos_eidous.trim(),fragment.getActivity());

            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dialogprint.dismiss();
            }
        });
    }

    public void DisplayhowmanybarcodesDialog(final String kwdikos_eidous,boolean isfromDialog)
    {
        prints=1;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.printbarcodedialog, null);
        builder.setView(view);
        final AlertDialog dialogprint = builder.create();
        dialogprint.setCancelable(false);
        dialogprint.show();
        // Same layout as the fragment variant, here bound as an EditText; the printed count still
        // comes from prints.
        final EditText txtnumber=view.findViewById(R.id.txtnumberprint);
        Button btnektupwsi=(Button) view.findViewById(R.id.btnektupwsi);
        Button btncancel=(Button) view.findViewById(R.id.btn_cancel);
        Button btnadd=(Button) view.findViewById(R.id.btnadd);
        final Button btnminus=(Button) view.findViewById(R.id.btnminus);
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prints++;
                txtnumber.setText(String.valueOf(prints));
            }
        });
        btnminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(prints>1)
                {
                    prints--;
                    txtnumber.setText(String.valueOf(prints));

                }
            }
        });
        btnektupwsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogprint.dismiss();
                // On the SUNmi path CheckPrinters only shows a question dialog and returns, so the
                // null response below is sent before printing starts.
                CheckPrinters(kwdikos_eidous.trim(),context);
                if(responeOnPrint) {
                    if (response != null) {
                        response.processFinish(null);
                    }
                }

            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogprint.dismiss();
                if(respondOnCancel) {
                    if (response != null) {
                        response.processFinish(null);
                    }
                }
            }
        });

    }
   /**
    * Reads the product's APBARCD, APPERIGRAFI and APLIANIKI values first, then picks the output by
    * device type.
    */
   public void  CheckPrinters(final String kwdikos_eidous,final Context m_context)
   {
       final String apbarcd=ProductsClass.getProductAPBARCD(kwdikos_eidous.trim());
       final String apperigrafi=ProductsClass.getProductAPPERIGRAFI(kwdikos_eidous.trim());
       final double aplianiki=ProductsClass.getProductAPLIANIKI(kwdikos_eidous.trim());
       // Non-SUNmi devices print over Bluetooth and fall back to the PC queue.
       if (GlobalFunctions.ISSUNMIV2PRO() == false) {

           // Look up a paired bluetooth printer, up to three attempts
           BluetoothConnection conn = BluetoothPrintersConnections.selectFirstPaired();
           int attempts=3;
           // The loop stops at the first non-null connection.
           while(attempts>0){
            attempts--;
            conn = BluetoothPrintersConnections.selectFirstPaired();
             if(conn!=null){
                 break;
             }
           }
           if(conn!=null) {
               try {
                   // Library arguments are 203 dpi, 48 mm paper width, 32 characters per line, and
                   // the Windows-1253 charset sent to the printer with ESC/POS charset id 90.
                   EscPosPrinter printer = new EscPosPrinter(conn, 203, 48f, 32, new EscPosCharsetEncoding("Windows-1253", 90));
                   // printtests.BtBarcodePrint builds the formatted text, including the prints
                   // copy count.
                   printer.printFormattedText(printtests.BtBarcodePrint(apbarcd, apperigrafi, aplianiki, prints));
               } catch (EscPosConnectionException | EscPosParserException | EscPosEncodingException |
                        EscPosBarcodeException e) {
                   // Print errors are logged and shown to the user. The job is not re-sent to the
                   // PC queue.
                   e.printStackTrace();
                   Toast.makeText(m_context.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
               } finally {
                   // Runs after both success and failure, so the Bluetooth link is released either
                   // way.
                   conn.disconnect();
               }
           }
           else{
               // No bluetooth printer: send the job to the PC print queue
               ProductsClass.PreparePCprintJobs printbarcode= new ProductsClass.PreparePCprintJobs("productbrc",kwdikos_eidous.trim(),prints);
               // The PC job gets the job kind "productbrc", the trimmed code and the copy count.
               printbarcode.execute();
           }
       }
       else {
           // On SUNmi, a null or empty barcode ends the method silently with no dialog or message.
           if (apbarcd != null && !apbarcd.isEmpty()) {
               // The dialog asks whether the printer holds a roll of labels; "Yes" prints in label
               // mode and "No" prints without it.
               AlertDialog.Builder moni_istorika= new AlertDialog.Builder(m_context);
               moni_istorika.setTitle("Κατάσταση Εκτυπωτή SUNmi");
               moni_istorika.setMessage("Ο εκτυπωτής περιέχει καρούλι με ετικέτες;");
               moni_istorika.setPositiveButton("Ναί", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface di, int i) {
                       StartSUNmiPrintBrcService(m_context,apbarcd,apperigrafi,aplianiki,true);
                   }

               });
               moni_istorika.setNegativeButton("Όχι", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface di, int i) {
                       StartSUNmiPrintBrcService(m_context,apbarcd,apperigrafi,aplianiki,false);
                   }


               });
               moni_istorika.show();
           }

       }

   }
    /**
     * Binding is asynchronous, so printing happens later in onConnected, which reads the prints
     * field when it runs rather than when this method is called. A bind failure is only logged.
     */
    private void StartSUNmiPrintBrcService(final Context m_context, final String apbarcd, final String apperigrafi, final double aplianiki,boolean isLabelMode){
        try {
            InnerPrinterManager.getInstance().bindService(m_context,
                    new InnerPrinterCallback() {
                        @Override
                        protected void onConnected(SunmiPrinterService service) {
                            GlobalFunctions.SUNmiPrintBarcode(apbarcd,apperigrafi,aplianiki,service,prints,isLabelMode);
                            try {
                                // Unbinds with this same callback right after printing, so each
                                // job binds and releases the service once.
                                InnerPrinterManager.getInstance().unBindService(m_context,this);
                            } catch (InnerPrinterException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        protected void onDisconnected() {
                        }
                    });
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }
}
