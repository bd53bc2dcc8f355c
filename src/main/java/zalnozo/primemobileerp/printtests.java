/*
 * Prints receipts, order slips and bulk item lists from the data an intent carries, through one of
 * three outputs: the built-in printer service on devices where GlobalFunctions.ISSUNMI() is true,
 * a paired Bluetooth ESC/POS printer, or Android's print framework through MyPrintDocumentAdapter.
 * onCreate picks the device path. PrintHandlingForSUNmiDevices or PrintHandling then checks
 * boolean extras in a fixed order and runs the first branch that matches. Values come from intent
 * extras, from ProductsClass for company, user and order data, and, for the bulk list, from one
 * database query per stock code. The helpers repeat, return_AllignedSpace and recurseBreakString
 * lay lines out to 29 columns on the service and 32 on the Bluetooth printer, where initPrinter
 * must succeed first because it sets the shared printer that Doprint and onActivityResult use.
 */
package zalnozo.primemobileerp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import zalnozo.primemobileerp.Paraggelies.OrderClass_Item_model;
import zalnozo.primemobileerp.Paraggelies.OrdersClass;

/**
 * The layout is only a backdrop. All printing starts from onCreate and is chosen by intent extras,
 * so a caller selects a document by setting one flag, plus the data extras that branch reads. When
 * several flags are true, the one checked first wins.
 */
public class printtests extends AppCompatActivity {
    /**
     * Set only by initPrinter. Doprint and the page encoding in onActivityResult both read it, so
     * each of them depends on a successful initPrinter call made earlier in the same activity
     * instance.
     */
    EscPosPrinter printer;
    /**
     * Assigned in onCreate before any branch runs. The printer-service callback,
     * MyPrintDocumentAdapter and the PDF conversion all take it as their context.
     */
    private Context current_context;
    /**
     * Request code that links the document picker opened by the bluetoothaspdf branch to the check
     * in onActivityResult. Results that arrive with any other code are ignored there.
     */
    private static final int PICK_PDF_CODE = 894;
    /**
     * Concatenates n copies of str, and an n of zero or less gives the empty string. The rules are
     * drawn with it: repeat("=", 29) for the printer-service output and repeat("-", 32) for the
     * Bluetooth output, matching each printer's line width.
     */
    public String repeat(String str, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(str);
        }
        return sb.toString();
    }
    /**
     * Cuts str into pieces of Totalchars characters, with a newline after each full piece and the
     * remainder last. With Totalchars 3, "ABCDEFG" becomes "ABC\nDEF\nG", "ABCDEF" becomes
     * "ABC\nDEF" with no trailing newline, and a string of 3 characters or fewer comes back
     * unchanged. It counts characters, not words, so a word can be split. str must not be null,
     * and Totalchars must be positive, since with zero the loop never shortens str.
     */
    public String recurseBreakString(String str, int Totalchars) {
        String ret = "";
        boolean hasbreaked = false;
        List<String> broken = new ArrayList<String>();
        // Each pass removes Totalchars leading characters, so the loop ends once at most
        // Totalchars remain, and the last piece is never empty.
        while (str.length() > Totalchars) {
            broken.add(str.substring(0, Totalchars) + "\n");
            str = str.substring(Totalchars);
            hasbreaked=true;
        }
        // The tail is added only when at least one cut was made. Otherwise broken stays empty and
        // the line below returns str as it came in.
        if (hasbreaked)
            broken.add(str);
        for (String cmd : broken)
            ret += cmd;
        ret =broken.isEmpty()?str:ret;
        return ret;
    }
    //align to string left or right-if total characters are greater than the given, then cut the string
    enum ALLIGN_MODE {
        LEFT, RIGHT
    }
    /**
     * Fits str into exactly Totalchars columns. Longer text is cut to its first Totalchars
     * characters, and shorter text is padded with spaces on the right for LEFT or on the left for
     * RIGHT; a null mode counts as LEFT. For example, "12.50€" in 9 columns RIGHT gives three
     * spaces then "12.50€", and "ABCDEFGHIJ" in 8 columns gives "ABCDEFGH". The table cells and
     * label values here rely on this fixed width to add up to the printer's line width. str must
     * not be null.
     */
    public String return_AllignedSpace(String str, int Totalchars, MyPrintDocumentAdapter.ALLIGN_MODE alligntype) {
        StringBuilder strret = new StringBuilder();
        int strl = str.length();
        // The cut happens before the mode is read, so over-long text always loses its end, even
        // when RIGHT is requested.
        if (strl > Totalchars)
            return str.substring(0, Totalchars);

        // Zero or more here, because strings longer than Totalchars have already returned.
        int spaces = Totalchars - str.length();
        alligntype = alligntype != null ? alligntype : MyPrintDocumentAdapter.ALLIGN_MODE.LEFT;
        if (alligntype == MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) {

            strret.append(str);
            int strl1 = strret.toString().length();
            for (int i = 0; i < spaces; i++)
                strret.append(' ');
        } else if (alligntype == MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) {
            for (int i = 0; i < spaces; i++)
                strret.append(' ');
            strret.append(str);
        }
        int sbln= strret.toString().length() ;
        return strret.toString();
    }
    /**
     * The connection picked by initPrinter and handed to the EscPosPrinter it builds. It stays
     * null when no paired printer is found.
     */
    BluetoothConnection btcon;
    /**
     * One row of the bulk list: the stock fields read by the apoeidh query plus the quantity taken
     * from the Items extra. As an inner class, each instance keeps a reference to the activity
     * that created it.
     */
    public class myPrintItem
    {
        String kodikos,perigrafi,barcode,thesi;
        double apothema;
        double posotita;
        /**
         * Stores each value exactly as given, with no checks. Database nulls therefore reach the
         * print code unchanged.
         */
        public myPrintItem(String kodikos, String perigrafi, String barcode, String thesi, double apothema,double posotita) {
            this.kodikos = kodikos;
            this.perigrafi = perigrafi;
            this.barcode = barcode;
            this.thesi = thesi;
            this.apothema = apothema;
            this.posotita=posotita;
        }

        public double getApothema() {
            return apothema;
        }

        public String getKodikos() {
            return kodikos;
        }

        public String getPerigrafi() {
            return perigrafi;
        }

        public String getBarcode() {
            return barcode;
        }

        public String getThesi() {
            return thesi;
        }

        public double getPosotita() {
            return posotita;
        }

        /**
         * The quantity is the only field that can change after construction.
         */
        public void setPosotita(double posotita) {
            this.posotita = posotita;
        }
    }
    /**
     * Builds ESC/POS parser markup for QTY copies of a label. Each copy has a centered bold
     * description, a barcode of uidbarcode with its text printed below, and a centered bold price
     * from GeneralUtils._2decimalsformat followed by the euro sign, then two blank lines. The
     * result starts with " \n" and ends with an extra "\n", so a QTY of zero or less yields only "
     * \n\n". Being static, it only returns text and touches no printer.
     */
    public static String BtBarcodePrint(String uidbarcode, String Description,double price, int QTY )
    {
        String toreturn = " \n";
        for (int i = 0; i < QTY; i++) {
            toreturn += "[C]<b>" + Description + "</b>\n";
            toreturn += "[C]<barcode  text='below'>" + uidbarcode + "</barcode>\n";
            toreturn += "[C]<b>Τιμή : "+GeneralUtils._2decimalsformat(price)+"€</b>\n";
            toreturn += " \n";
            toreturn += "\n";
        }
        toreturn += "\n";
        return toreturn;
    }
    /**
     * Handles the document chosen in the picker opened by the bluetoothaspdf branch. Each page
     * bitmap from GlobalFunctions.pdftoBitmaps becomes an <img> tag of hex data, and all tags go
     * to Doprint as one job. The hex encoding goes through printer, so it relies on the
     * initPrinter call made before the picker opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code ends here without printing anything.
        if (resultCode == RESULT_OK&&requestCode==PICK_PDF_CODE) {
            Uri Uripath = data.getData();
            File outfile=new File(Uripath.getPath());

            ArrayList<Bitmap> Images=GlobalFunctions.pdftoBitmaps(Uripath,current_context,0);
            String strImages="";
            for(Bitmap bm:Images)
            {
                // Each page gets its own line. bitmapToHexadecimalString takes printer so it can
                // encode the image for the printer settings set up in initPrinter.
                strImages+="<img>"+ PrinterTextParserImg.bitmapToHexadecimalString(printer,bm)+"</img>\n";
            }

            // An empty list means no page came back, so nothing is sent and Doprint is not called.
            if(Images.size()>0)
                Doprint(strImages);



        }}
    /**
     * Chooses the printing path once, at creation. On a device where GlobalFunctions.ISSUNMI() is
     * true, the built-in printer service is bound and all work happens in its callback. Otherwise
     * PrintHandling runs at once, inside onCreate.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printtests);
        // Must be set before binding, because the callback and both printing paths read
        // current_context.
        current_context=this;
        if(GlobalFunctions.ISSUNMI())
        {
            try {
                // bindService returns without waiting. onConnected runs later with the service, so
                // nothing after this call can assume the printing has happened.
                InnerPrinterManager.getInstance().bindService(current_context, new InnerPrinterCallback() {
                    @Override
                    protected void onConnected(SunmiPrinterService sunmiPrinterService) {
                        try {
                            try {
                                // Runs the receipt or list printing first. The finally unbinds the
                                // service even when printing throws, so the binding is released
                                // before any A4 job is started below.
                                PrintHandlingForSUNmiDevices(sunmiPrinterService);
                            } finally {
                                // this here is the callback instance passed to bindService, which
                                // is the object unBindService expects.
                                InnerPrinterManager.getInstance().unBindService(current_context,this);
                            }

                            // After the printer-service output, a document opened with
                            // startedFromParalaviParaggeliesProsfores can also go to Android's
                            // print framework on ISO A4. kitchenprint is checked before A4print,
                            // and both pass the item ids, the mode string and KinisiID to
                            // MyPrintDocumentAdapter.
                            if (getIntent().getBooleanExtra("startedFromParalaviParaggeliesProsfores",false) && getIntent().getBooleanExtra("kitchenprint", false)) {
                                PrintManager printManager = (PrintManager) current_context.getSystemService(Context.PRINT_SERVICE);
                                String jobName = current_context.getString(R.string.app_name) + " Document";
                                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
                                printManager.print(jobName, new MyPrintDocumentAdapter(current_context, getIntent().getExtras().getStringArrayList("Order_Item_Ids"), "kitchenprint", getIntent().getStringExtra("KinisiID")), builder.build());
                            } else  if (getIntent().getBooleanExtra("startedFromParalaviParaggeliesProsfores",false) && getIntent().getBooleanExtra("A4print", false)) {
                                PrintManager printManager = (PrintManager) current_context.getSystemService(Context.PRINT_SERVICE);
                                String jobName = current_context.getString(R.string.app_name) + " Document";
                                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
                                printManager.print(jobName, new MyPrintDocumentAdapter(current_context, getIntent().getExtras().getStringArrayList("Order_Item_Ids"), "A4print", getIntent().getStringExtra("KinisiID")), builder.build());

                            }
                            else {
                                // With no A4 job to show, the activity closes itself. In the two
                                // A4 cases it stays open under the system print dialog.
                                try{
                                finish();}catch (Exception ignore){}
                            }

                        } catch (InnerPrinterException e) {
                            // An InnerPrinterException can only come from the unbind in the
                            // finally here. It is just logged and the activity stays open, while a
                            // RemoteException from the service calls is logged and also closes the
                            // activity.
                            e.printStackTrace();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            finish();
                        }
                    }

                    @Override
                    protected void onDisconnected() {

                    }
                });
            } catch (InnerPrinterException e) {
                // A failed bind is only logged: nothing prints and the activity stays open.
                e.printStackTrace();
            }
        }
        else
        {
            // On other devices the output goes to the Bluetooth printer or to Android's print
            // framework, depending on the flags.
            PrintHandling();
        }

    }

    /**
     * Prints through the printer service for the first true flag among BLUETOOTHPRINT_EISP_PEL,
     * BLUETOOTHPRINT_SUGKENTRWITIKI and BLUETOOTHPRINT, and prints nothing when none is set.
     * Output goes in blocks, each preceded by setFontSize and setPrinterStyle(1002, OptNO),
     * because those settings stay in force for the printText calls that follow. Moving a printText
     * before its settings changes how that block looks. Rules here are 29 characters wide, and any
     * RemoteException goes back to onConnected.
     */
    private void PrintHandlingForSUNmiDevices(SunmiPrinterService sunmiPrinterService) throws RemoteException {
        // sunmihasLabels selects the smaller font sizes in the order branch and, for stickers,
        // wraps the output in labelLocate and labelOutput.
        boolean hasLabels = getIntent().getBooleanExtra("sunmihasLabels", false);
        boolean EISPRAXI=getIntent().getBooleanExtra("BLUETOOTHPRINT_EISP_PEL",false);
        // Passed with 1002 to each setPrinterStyle call. The code switches it between 1 and 2
        // before blocks, and it starts at 1, so the first styled block of every branch uses 1.
        int OptNO = 1;

            if (EISPRAXI) {
                // The company details in the header come from ProductsClass, not from the intent.
                CompanyOptionsInfo EKDOTIS=ProductsClass.getStoixeiaEkdotiObject();

                // Receipt number from the caller, 0 when the extra is missing. The series printed
                // beside it comes from ProductsClass.Seira.
                int pr_arithmos=getIntent().getIntExtra("pr_arithmos",0);
                String seira=ProductsClass.Seira;
                // The current device time at printing, as day/month/year with a 24-hour clock.
                String DATE=new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
                String pr_epwnumia_pelati,pr_epaggelma,pr_afm,pr_dieuthinsi,pr_tilefwno,
                        pr_kwdikospelati,katathesi;
                double pr_ypoloipo;
                double pr_eispraxi;
                double pr_neoupoloipo;
                String upokatastima;
                String pr_sxolia;
                String typospelati,aitiologia,pelatisdoi;


                // A missing string extra becomes "", so the concatenations below print a blank
                // instead of the word null. The numeric extras read below default to 0.
                pr_epwnumia_pelati=(getIntent().getStringExtra("pr_epwnumia_pelati") == null)?""
                        :getIntent().getStringExtra("pr_epwnumia_pelati");
                pr_epaggelma=(getIntent().getStringExtra("pr_epaggelma") == null)?""
                        :getIntent().getStringExtra("pr_epaggelma");
                pr_afm=(getIntent().getStringExtra("pr_afm") == null)?""
                        :getIntent().getStringExtra("pr_afm");
                pr_dieuthinsi=(getIntent().getStringExtra("pr_dieuthinsi") == null)?""
                        :getIntent().getStringExtra("pr_dieuthinsi");
                pr_tilefwno=(getIntent().getStringExtra("pr_tilefwno") == null)?""
                        :getIntent().getStringExtra("pr_tilefwno");
                pr_kwdikospelati=(getIntent().getStringExtra("pr_kwdikospelati") == null)?""
                        :getIntent().getStringExtra("pr_kwdikospelati");
                katathesi=(getIntent().getStringExtra("katathesi") == null)?""
                        :getIntent().getStringExtra("katathesi");

                pr_ypoloipo=getIntent().getDoubleExtra("pr_ypoloipo", 0);
                pr_eispraxi=getIntent().getDoubleExtra("pr_eispraxi", 0);
                pr_neoupoloipo=getIntent().getDoubleExtra("pr_neoupoloipo", 0);

                upokatastima=(getIntent().getStringExtra("upokatastima") == null)?""
                        :getIntent().getStringExtra("upokatastima");

                String username=ProductsClass.username;
                pr_sxolia = (getIntent().getStringExtra("pr_sxolia") == null)?""
                        :getIntent().getStringExtra("pr_sxolia");
                pelatisdoi=(getIntent().getStringExtra("pelatisdoi") == null)?""
                        :getIntent().getStringExtra("pelatisdoi");
                typospelati = (getIntent().getStringExtra("typospelati") == null)?""
                        :getIntent().getStringExtra("typospelati");
                aitiologia= (getIntent().getStringExtra("aitiologia") == null)?""
                        :getIntent().getStringExtra("aitiologia");


                String ItemTEXT = "";

                //PRINTING OF THE COMPANY DETAILS
                sunmiPrinterService.setPrinterStyle(1002, OptNO);
                // The company name prints alone at size 38, and the detail lines after it drop to
                // size 25 with OptNO 2.
                sunmiPrinterService.setAlignment(0, null);
                sunmiPrinterService.setFontSize(38, null);
                sunmiPrinterService.printText(EKDOTIS.getEtaireia().trim()+"\n",null);

                OptNO = 2;
                sunmiPrinterService.setPrinterStyle(1002, OptNO);
                sunmiPrinterService.setFontSize(25, null);
                ItemTEXT = "";
                ItemTEXT +=EKDOTIS.getEpagelma() + "\n";
                ItemTEXT +="ΑΦΜ "+EKDOTIS.getAfm() + "\n" +"ΔΟΥ "+EKDOTIS.getDoi() + "\n";
                ItemTEXT += EKDOTIS.getAddress() + "\n";
                ItemTEXT += "Τηλ. " + EKDOTIS.getPhone() + "\n";
                ItemTEXT += "\n";
                ItemTEXT += "-----------------------------"+ "\n";
                sunmiPrinterService.printText(ItemTEXT,null);
                ItemTEXT = "";

                OptNO = 1;
                sunmiPrinterService.setFontSize((hasLabels)?30:30, null);
                sunmiPrinterService.setPrinterStyle(1002, OptNO);
                //Info for the internal receipt
                String Title="";
                // Titles are centred by hand, with leading spaces sized for the 29-column line
                // rather than with setAlignment.
                Title += "        "+"ΑΠΟΔΕΙΞΗ"+"\n";
                // typospelati equal to "0" selects the first wording here and in the party heading
                // below. Any other value, including the empty default, selects the second.
                if (typospelati.equals("0"))
                    Title +="    "+"ΠΛΗΡΩΜΗΣ ΜΕΤΡΗΤΩΝ"+"\n";
                else
                    Title +="    "+"ΕΙΣΠΡΑΞΗΣ ΜΕΤΡΗΤΩΝ"+"\n";

                // Title ends without a newline. The date text printed next starts with "- " so
                // that it continues after the number and series.
                Title += "No. " + pr_arithmos + " " + seira;

                sunmiPrinterService.printText(Title,null);

                OptNO = 2;
                sunmiPrinterService.setFontSize(25, null);
                sunmiPrinterService.setPrinterStyle(1002, OptNO);

                ItemTEXT = "";
                ItemTEXT += "- " + DATE + "\n";
                sunmiPrinterService.printText(ItemTEXT,null);
                ItemTEXT = "";
                sunmiPrinterService.setFontSize(25, null);
                sunmiPrinterService.printText(repeat("=", 29) + "\n\n", null);


                OptNO = 2;
                sunmiPrinterService.setPrinterStyle(1002, OptNO);
                sunmiPrinterService.setFontSize(25, null);
                sunmiPrinterService.printText(" \n", null);

                //PELATIS
                ItemTEXT = "";
                // Both headings are 29 characters, the same width as the rule that closes the
                // block.
                if (typospelati.equals("0"))
                    ItemTEXT += "==== ΣΤΟΙΧΕΙΑ ΠΡΟΜΗΘΕΥΤΗ ====" + "\n";
                else
                    ItemTEXT += "====== ΣΤΟΙΧΕΙΑ ΠΕΛΑΤΗ ======" + "\n";
                // The party values are printed whole, not cut by return_AllignedSpace. The
                // Bluetooth receipt, by contrast, limits them to 21 columns.
                ItemTEXT += "Κωδικός  : " + pr_kwdikospelati +"\n";
                ItemTEXT += "Επωνυμία : "+pr_epwnumia_pelati +"\n";
                ItemTEXT += "Επάγγελμα: "+pr_epaggelma +"\n";
                ItemTEXT += "ΑΦΜ / ΔΟΥ: " + pr_afm +" "+pelatisdoi+"\n";
                ItemTEXT += "Διεύθυνση: " + pr_dieuthinsi +"\n";
                ItemTEXT += "Τηλέφωνο : " + pr_tilefwno +"\n";
                ItemTEXT += repeat("=", 29);
                ItemTEXT += "\n";
                sunmiPrinterService.printText(ItemTEXT, null);
                ItemTEXT = "";
                sunmiPrinterService.printText(" \n", null);

                ItemTEXT += "\n";
                // The heading is 29 characters, like the rules around it.
                ItemTEXT += "== Πληροφορίες Συναλλαγής ===" +"\n";
                ItemTEXT += "Κατάθεση: "+katathesi +"\n";
                ItemTEXT += "Υποκ/μα : "+upokatastima +"\n";
                ItemTEXT += "Χρήστης : "+username +"\n";
                ItemTEXT += "Αιτιολογία  : "+ aitiologia +"\n";
                ItemTEXT += repeat("-", 29) + "\n";
                sunmiPrinterService.printText(ItemTEXT, null);
                ItemTEXT = "";
                OptNO = 1;
                sunmiPrinterService.setFontSize((hasLabels) ? 30 : 30, null);
                sunmiPrinterService.setPrinterStyle(1002, OptNO);
                // The paid amount with its euro sign is right-aligned in 9 columns at the larger
                // size. If _2decimalsformat gives "125.50", the 7-character "125.50€" gets 2
                // leading spaces. Anything longer than 9 characters is cut from the right.
                ItemTEXT += "Ποσό Είσπραξης: " + return_AllignedSpace(GeneralUtils._2decimalsformat(pr_eispraxi)+"€",9,MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                sunmiPrinterService.printText(ItemTEXT, null);
                ItemTEXT = "";
                OptNO = 2;
                sunmiPrinterService.setFontSize(25, null);
                sunmiPrinterService.setPrinterStyle(1002, OptNO);
                ItemTEXT= "";
                ItemTEXT += "=============================\n";

                // The balance box is 29 columns wide. "|Προηγ.Υπόλοιπο: " is 17 characters, and
                // the amount with "€|" is padded or cut to 12, so 17 + 12 = 29. The middle row is
                // "|" plus 27 spaces plus "|", also 29. A value too long for the box loses its
                // closing "|".
                ItemTEXT += "|Προηγ.Υπόλοιπο: " + return_AllignedSpace(GeneralUtils._2decimalsformat(pr_ypoloipo)+"€|", 12, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                ItemTEXT += "|"+repeat(" ", 27)+"|\n";
                // The label is 15 characters here, so the amount field is 14 wide to keep the line
                // at 15 + 14 = 29.
                ItemTEXT += "|Νέο Υπόλοιπο: " + return_AllignedSpace(GeneralUtils._2decimalsformat(pr_neoupoloipo)+"€|", 14, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                ItemTEXT += "=============================\n";
                sunmiPrinterService.printText(ItemTEXT, null);
                ItemTEXT = "";
                ItemTEXT += " \n\n";
                // The caption has no newline. The blank printText calls after it end that line and
                // leave room to sign.
                ItemTEXT += "         Ο ΕΙΣΠΡΑΞΑΣ";
                sunmiPrinterService.printText(ItemTEXT, null);

                ItemTEXT = "";
                sunmiPrinterService.printText(" \n", null);
                sunmiPrinterService.printText(" \n", null);
                sunmiPrinterService.printText(" \n", null);
                ItemTEXT = " ";
                sunmiPrinterService.printText(ItemTEXT, null);



                ItemTEXT = "";
                ItemTEXT += "     ΣΑΣ ΕΥΧΑΡΙΣΤΟΥΜΕ" +"\n";
                ItemTEXT += "    ΓΙΑ ΤΗΝ ΠΡΟΤΙΜΗΣΗ ΣΑΣ" +"\n";

                ItemTEXT += " \n";
                ItemTEXT += " \n";
                sunmiPrinterService.printText(ItemTEXT, null);
                ItemTEXT = "";
                sunmiPrinterService.printText(" \n", null);

            } else if (getIntent().getBooleanExtra("BLUETOOTHPRINT_SUGKENTRWITIKI", false)) {
                // This branch needs a paired Bluetooth printer even though the text below goes to
                // the printer service. Without one, it shows the toast and prints nothing; with
                // one, the connection is closed again straight away.
                if (!initPrinter()) {
                    // No paired printer means nothing is printed, but the activity stays open
                    // behind the toast.
                    Toast.makeText(getApplicationContext(), "Η σύνδεση με τον Bluetooth εκτυπωτή δεν είναι εφικτή", Toast.LENGTH_SHORT).show();
                    return;
                }
                printer.disconnectPrinter();
                ArrayList<String> Order_Item_Ids = getIntent().getExtras().getStringArrayList("Order_Item_Ids");
                String DATE = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
                String TYPOS = ProductsClass.username;
                // Items must be a HashMap from stock code to quantity. Both the codes listed and
                // their quantities come only from this map.
                HashMap<String, Double> ItemCodes = (HashMap<String, Double>) getIntent().getSerializableExtra("Items");

                String ItemTEXT = "";
                // The number of distinct codes, held as a double, so three codes print as 3.0.
                // totalitemQTY sums the quantities: {A=2.0, B=3.5} gives 2.0 codes and 5.5 pieces.
                double Size = ItemCodes.size();
                List<myPrintItem> ITEMS = new ArrayList<myPrintItem>();
                //genika prwta
                double totalitemQTY = 0;
                // Keys come in HashMap iteration order, so the printed order need not match the
                // caller's order. Each code opens its own connection and runs one query.
                for (String EIDOS : ItemCodes.keySet()) {
                    totalitemQTY += ItemCodes.get(EIDOS);

                    Connection connection = null;
                    try {
                        // A code with no matching row adds no item but still counts in Size and
                        // totalitemQTY. A failing connection or query is logged and the code is
                        // skipped the same way.
                        connection = ConnectionsClass.startConnection();
                        // top 1 returns at most one row per code, so the while loop adds at most
                        // one item for each key.
                        String sql = "select top 1 apkodikos,apperigrafi,apbarcd,apthesi,apapothema from apoeidh where apkodikos = ?";
                        PreparedStatement stmt = (connection != null) ? connection.prepareStatement(sql) : null;
                        stmt.setString(1, EIDOS);
                        ResultSet rs = stmt.executeQuery();
                        //epanafortwsh plhroforiwn gia katholikothta
                        while (rs.next()) {
                            String Code = rs.getString("apkodikos");
                            String perigrafi = rs.getString("apperigrafi");
                            String bcd = rs.getString("apbarcd");
                            String thesi = rs.getString("apthesi");
                            double apothema = rs.getDouble("apapothema");
                            double posotita =ItemCodes.get(EIDOS);
                            ITEMS.add(new myPrintItem(Code, perigrafi, bcd, thesi, apothema,posotita));
                        }
                        rs.close();
                        // The finally closes again. Under JDBC, closing an already closed
                        // Connection does nothing, and the finally also covers an exception that
                        // skipped this line.
                        connection.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try { if (connection != null) connection.close(); } catch (Exception ignore) {}
                    }
                    ItemTEXT = "";

                }
                //emfanish ston printer
                sunmiPrinterService.printText(repeat("-", 29) + "\n", null);
                OptNO = 1;
                sunmiPrinterService.setPrinterStyle(1002, OptNO);
                sunmiPrinterService.setFontSize(38, null);
                // The title goes out at size 38 and the counts block at 34, each after its own
                // style call.
                sunmiPrinterService.printText("Διαδικασία Μαζικής Συλλογής\n", null);
                OptNO = 2;
                sunmiPrinterService.setFontSize(34, null);
                sunmiPrinterService.setPrinterStyle(1002, OptNO);
                ItemTEXT = repeat("-", 29) + "\n";
                ItemTEXT += "Σ.Ποσότ.: " + Size + " | Σ.Τεμ.: " + totalitemQTY + "\n";
                ItemTEXT += "Ημερομηνία : " + DATE + "\n";
                ItemTEXT += "Τυπώθηκε από: " + ProductsClass.username + "\n";
                sunmiPrinterService.printText(ItemTEXT, null);
                sunmiPrinterService.printText(repeat("=", 29) + "\n" + "\n", null);
                ItemTEXT = "";


                //-----------------------------------------------------------------END OF TOP BANNER
                //MAIN PART----------------------------------------------------------------MAIN PART
                for (myPrintItem item : ITEMS) {
                    ItemTEXT += "Κωδικός: " + item.getKodikos() + "\n";
                    ItemTEXT += "Barcode: " + item.getBarcode() + "\n";
                    ItemTEXT += item.getPerigrafi() + "\n";
                    // The header and value rows use the same column widths: header 10 + 8 + 2 + 8
                    // = 28 columns, values 8 + 2 + 8 + 2 + 8 = 28, so each value sits under its
                    // heading.
                    ItemTEXT += "Ποσότητα |" + return_AllignedSpace("Δ.Απόθ.", 8, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + " |" + return_AllignedSpace("Θέση", 8, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                    // String.valueOf on a double prints a form such as "2.0". Values longer than 8
                    // characters are cut, so 12345.678 shows as "12345.67". getThesi must not be
                    // null, because return_AllignedSpace reads its length.
                    ItemTEXT += return_AllignedSpace(String.valueOf(item.getPosotita()), 8, MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "  " + return_AllignedSpace(String.valueOf(item.getApothema()), 8, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "  " + return_AllignedSpace(item.getThesi(), 8, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                    ItemTEXT += repeat("-", 29) + "\n";

                }
                ItemTEXT += " \n";
                // The whole list goes out in one printText call after the loop, at the style set
                // for the counts block.
                sunmiPrinterService.printText(ItemTEXT, null);
                //--------------------------------------------------------------END OF MAIN PART
            } else if (getIntent().getBooleanExtra("BLUETOOTHPRINT", false)) {
                // Prints only when the BLUETOOTH permission is already granted. Otherwise it just
                // asks for it and this call prints nothing.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
                        != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(
                            printtests.this, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
                else {

                ArrayList<OrderClass_Item_model> ITEMS = new ArrayList<OrderClass_Item_model>();
                String KinisiID = getIntent().getStringExtra("KinisiID");
                ArrayList<String> Order_Item_Ids = getIntent().getExtras().getStringArrayList("Order_Item_Ids");
                CompanyOptionsInfo EKDOTIS = ProductsClass.getStoixeiaEkdotiObject();

                //get the parraggelia variable
                OrdersClass parraggeliainfo = ProductsClass.getParrageliaInfoObject(KinisiID);
                // Each id is trimmed and loaded separately with KinisiID, so ITEMS follows the
                // order of the ids. An id that loads no item leaves a null entry, which the loop
                // below passes over.
                for (String I : Order_Item_Ids) {
                    OrderClass_Item_model neo = ProductsClass.getParageliaItemObject(I.trim(), KinisiID);
                    ITEMS.add(neo);
                }
                final String lineSeparator = System.getProperty("line.separator");

                // Removes each \n from a description, so an item's name cannot break its block
                // into extra lines.
                for (OrderClass_Item_model item : ITEMS) {
                    if (item != null)
                        if ((item.getKinonomasia().contains("\n") || item.getKinonomasia().contains(lineSeparator))) {
                            item.setKinonomasia(item.getKinonomasia().replace("\n", ""));

                        }
                }
                //bazoume tis metavlites
                String kinshiptoname = parraggeliainfo.getCompany_name();
                String kinshipto = parraggeliainfo.getKinshipto();
                String orderno = parraggeliainfo.getOrderNo();
                String orderdate = String.valueOf(parraggeliainfo.getEditteddate());
                // The count of loaded items goes through _2decimalsformat like the amounts.
                String sumItems = String.valueOf(GeneralUtils._2decimalsformat(ITEMS.size()));
                String sumqty = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getSumQty()));
                String sumtotal = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getSumLianiki()));
                String kinposo = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getKinposo()));
                String email = String.valueOf(parraggeliainfo.getEEAA());
                String eeairesystat = parraggeliainfo.getKinstatusPerigrafi();
                String kinnotes = "(" + parraggeliainfo.getOrderNo() + ") " + parraggeliainfo.getOrderLog();
                String kinhmeraekdosis = String.valueOf(GeneralUtils._greekDateFormatter(parraggeliainfo.getADL_DATECREATED()));
                String kinhmeraparabolis = String.valueOf(GeneralUtils._greekDateFormatter(parraggeliainfo.getADL_DATECREATED()));
                String kinsxonia2 = String.valueOf(parraggeliainfo.getKinsxolia2());
                String salesractiveperiod = String.valueOf(parraggeliainfo.getEpaggelma());
                String minDATE = String.valueOf(parraggeliainfo.getPerioxi());
                String upoloipoOXIchecked = String.valueOf(parraggeliainfo.getPoli());
                String mindatepayment = String.valueOf(parraggeliainfo.getKinfortosis());
                String idkinisis = String.valueOf(parraggeliainfo.getKinproorismos());
                String typos_kinisis = String.valueOf(parraggeliainfo.getKinmeso());
                String kinizitisi = String.valueOf(parraggeliainfo.getKinskopos());

                String ekptosi2 = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getKinekptosi2()));
                String amountpayed = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getKinposo()));
                String totalamountover = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getKinpliroteo() - parraggeliainfo.getKinposo()));
                String totaltopay = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getKinpliroteo()));

                String tropospliromis = parraggeliainfo.getTropospliromis();
                String kinsxolia = parraggeliainfo.getKinsxolia2();


                //get the parraggelia variable end

                String ItemTEXT = "";

                //PRINTING OF THE COMPANY DETAILS
                sunmiPrinterService.lineWrap(1, null);
                // The first style call here uses the starting OptNO of 1, before the company name
                // prints at size 38.
                sunmiPrinterService.setPrinterStyle(1002, OptNO);
                sunmiPrinterService.setAlignment(0, null);
                sunmiPrinterService.setFontSize(38, null);
                sunmiPrinterService.printText(EKDOTIS.getEtaireia().trim() + "\n", null);
                OptNO = 2;
                sunmiPrinterService.setFontSize(25, null);
                sunmiPrinterService.setPrinterStyle(1002, OptNO);

                ItemTEXT = "";
                ItemTEXT += EKDOTIS.getEpagelma() + "\n";
                ItemTEXT += "ΑΦΜ " + EKDOTIS.getAfm() + "\n" + "ΔΟΥ " + EKDOTIS.getDoi() + "\n";
                ItemTEXT += EKDOTIS.getAddress() + "\n";
                ItemTEXT += "Τηλ. " + EKDOTIS.getPhone() + "\n";
                ItemTEXT += "\n";
                // For a sticker, the issuer lines just collected are replaced by one newline, so
                // only the company name printed above remains. With hasLabels, labelLocate starts
                // the label here and labelOutput ends it before the sticker returns.
                if (getIntent().getBooleanExtra("STICKERPARAGGELIAS", false)) {
                    ItemTEXT = "\n";
                    if (hasLabels) {
                        sunmiPrinterService.labelLocate();
                        sunmiPrinterService.setAlignment(0, null);
                    }

                }
                ItemTEXT += repeat("-", 29) + "\n";
                sunmiPrinterService.printText(ItemTEXT, null);
                ItemTEXT = "";

                //Info for the internal receipt
                String kinesitype = ((parraggeliainfo.getKinkinisi() == 44) ? "ΠΡΟΣΦ." : "ΠΑΡΑΓ.");
                OptNO = 1;
                sunmiPrinterService.setPrinterStyle(1002, OptNO);
                if (hasLabels)
                    sunmiPrinterService.setFontSize(30, null);
                else
                    sunmiPrinterService.setFontSize(34, null);
                // getKinkinisi equal to 44 gives the first prefix and any other value gives the
                // second. The order log is trimmed and printed without a newline, so the date text
                // printed next starts with "- " and follows it.
                ItemTEXT += kinesitype + "Νο " + orderno + " " + parraggeliainfo.getOrderLog().trim();
                sunmiPrinterService.printText(ItemTEXT, null);
                ItemTEXT = "";
                if (hasLabels)
                    sunmiPrinterService.setFontSize(21, null);
                else
                    sunmiPrinterService.setFontSize(25, null);
                OptNO = 2;
                sunmiPrinterService.setPrinterStyle(1002, OptNO);

                ItemTEXT = "- " + kinhmeraekdosis + "\n";
                sunmiPrinterService.printText(ItemTEXT, null);
                ItemTEXT = "";

                sunmiPrinterService.printText(repeat("-", 29) + "\n", null);

                // A sticker shows the customer name at the larger size, then the ship-to name if
                // it differs. An ordinary slip prints the name on one labelled line at detail
                // size, under OptNO 1.
                if (getIntent().getBooleanExtra("STICKERPARAGGELIAS", false)) {
                    if (hasLabels)
                        sunmiPrinterService.setFontSize(34, null);
                    else
                        sunmiPrinterService.setFontSize(38, null);
                    ItemTEXT += kinshiptoname + "\n";
                    // The names are compared after lower-casing and trimming, so "ABC " and "abc"
                    // count as the same and print once.
                    if (!kinshiptoname.toLowerCase().trim().equals(parraggeliainfo.getKinshiptoname().toLowerCase().trim()))
                        ItemTEXT += parraggeliainfo.getKinshiptoname() + "\n";
                    sunmiPrinterService.printText(ItemTEXT, null);
                    ItemTEXT = "";
                    sunmiPrinterService.setPrinterStyle(1002, OptNO);
                    if (hasLabels)
                        sunmiPrinterService.setFontSize(21, null);
                    else
                        sunmiPrinterService.setFontSize(25, null);
                } else {
                    OptNO = 1;
                    sunmiPrinterService.setPrinterStyle(1002, OptNO);
                    if (hasLabels)
                        sunmiPrinterService.setFontSize(21, null);
                    else
                        sunmiPrinterService.setFontSize(25, null);
                    ItemTEXT += "Πελάτ.: " + kinshiptoname + "\n";
                    sunmiPrinterService.printText(ItemTEXT, null);
                    ItemTEXT = "";
                    OptNO = 2;
                    sunmiPrinterService.setPrinterStyle(1002, OptNO);
                    if (hasLabels)
                        sunmiPrinterService.setFontSize(21, null);
                    else
                        sunmiPrinterService.setFontSize(25, null);
                }


                OptNO = 2;
                if (hasLabels)
                    sunmiPrinterService.setFontSize((hasLabels) ? 21 : 25, null);
                else
                    sunmiPrinterService.setFontSize((hasLabels) ? 21 : 25, null);
                sunmiPrinterService.setPrinterStyle(1002, OptNO);

                ItemTEXT = "Κωδικός: " + parraggeliainfo.getEKWDIKOS() + "\n";
                sunmiPrinterService.setPrinterStyle(1002, OptNO);

                // The address line is added only when kinshipto is non-empty, and kinshipto must
                // not be null.
                ItemTEXT = (!kinshipto.isEmpty()) ? ItemTEXT + "Δ/νση.: " + kinshipto + "\n" : ItemTEXT;
                ItemTEXT += "Περιοχή: " + parraggeliainfo.getPerioxi() + "\n";
                ItemTEXT += "Τηλέφωνο: " + parraggeliainfo.getETHL1() + "\n";
                ItemTEXT += "Σ.Ποσότ:" + sumItems + " |Σ.Τεμ:" + sumqty + "\n";
                ItemTEXT = ItemTEXT + "Καθαρή Αξία  : " + kinposo + "€\n";
                sunmiPrinterService.printText(ItemTEXT, null);
                ItemTEXT = "";

                OptNO = 1;
                sunmiPrinterService.setPrinterStyle(1002, OptNO);
                if (hasLabels)
                    sunmiPrinterService.setFontSize(23, null);
                else
                    sunmiPrinterService.setFontSize(27, null);

                // The total with VAT is the one amount printed at the slightly larger size,
                // between two blocks at detail size.
                ItemTEXT = "Τ.Αξία με ΦΠΑ: " + sumtotal + "€\n";
                sunmiPrinterService.printText(ItemTEXT, null);
                ItemTEXT = "";
                OptNO = 2;
                if (hasLabels)
                    sunmiPrinterService.setFontSize(21, null);
                else
                    sunmiPrinterService.setFontSize(25, null);

                sunmiPrinterService.setPrinterStyle(1002, OptNO);
                //prepei na exoume allai upodiairesi gia na shmatopoihsoume ta tropo pliromis pou einai arketo megalo

                if (tropospliromis.length() > 20) {
                    ItemTEXT = "Τρ.Πληρωμής : " + tropospliromis.substring(0, 20) + "\n";
                    ItemTEXT += tropospliromis.substring(20) + "\n";
                } else
                    ItemTEXT = "Τρ.Πληρωμής : " + tropospliromis + "\n";

                ItemTEXT += "Τυπώθηκε από: " + ProductsClass.username + "\n";

                ItemTEXT += "Σχόλια: " + kinsxolia + "\n";
                ItemTEXT += repeat("=", 29) + "\n";
                sunmiPrinterService.printText(ItemTEXT, null);
                ItemTEXT = "";
                sunmiPrinterService.lineWrap(1, null);

                //end of ordr details

                //main part of print,the items
                ItemTEXT = "";
                // A sticker ends after the order details: the item lines and the closing thanks
                // are skipped. With labels, labelOutput closes the label opened by labelLocate.
                if (getIntent().getBooleanExtra("STICKERPARAGGELIAS", false)) {
                    ItemTEXT += "  ";
                    ItemTEXT += " \n";
                    sunmiPrinterService.printText(ItemTEXT, null);
                    if (hasLabels)
                        sunmiPrinterService.labelOutput();
                    return;
                }

                //--------------------------------------------------------------Main part
                else {
                    // PICKING prints each quantity beside getApapothema and getApthesi. Otherwise
                    // the quantity is printed beside getTmonad and getKinposo.
                    if (getIntent().getBooleanExtra("PICKING", false)) {

                        for (int i = 0; i < ITEMS.size(); i++) {
                            ItemTEXT += "Κωδικός: " + ITEMS.get(i).getKineidos() + "\n";
                            ItemTEXT += "Barcode: " + ITEMS.get(i).getApbarcd() + "\n";
                            // Code and barcode go out at the current style, then the description
                            // under OptNO 1, then the table back under OptNO 2. Each printText
                            // uses whatever style was set last.
                            sunmiPrinterService.printText(ItemTEXT, null);
                            ItemTEXT = "";

                            OptNO = 1;
                            sunmiPrinterService.setPrinterStyle(1002, OptNO);
                            ItemTEXT += ITEMS.get(i).getKinonomasia() + "\n";
                            ItemTEXT += " \n";
                            sunmiPrinterService.printText(ItemTEXT, null);
                            ItemTEXT = "";
                            OptNO = 2;
                            sunmiPrinterService.setPrinterStyle(1002, OptNO);

                            ItemTEXT += "Ποσότητα |" + return_AllignedSpace("Δ.Απόθ.", 8, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + " |" + return_AllignedSpace("Θέση", 8, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                            // The column widths match the header as in the bulk list, 28 columns
                            // in total. All three values go through _2decimalsformat before being
                            // cut or padded to 8.
                            ItemTEXT += return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(ITEMS.get(i).getKinposot())), 8, MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "  " + return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(ITEMS.get(i).getApapothema())), 8, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "  " + return_AllignedSpace(ITEMS.get(i).getApthesi(), 8, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                            ItemTEXT = ItemTEXT + repeat("-", 29) + "\n";
                            sunmiPrinterService.printText(ItemTEXT, null);
                            ItemTEXT = "";
                        }
                    } else {


                        for (int i = 0; i < ITEMS.size(); i++) {
                            ItemTEXT += "Κωδικός: " + ITEMS.get(i).getKineidos() + "\n";
                            ItemTEXT += "Barcode: " + ITEMS.get(i).getApbarcd() + "\n";
                            sunmiPrinterService.printText(ItemTEXT, null);
                            ItemTEXT = "";

                            OptNO = 1;
                            sunmiPrinterService.setPrinterStyle(1002, OptNO);
                            ItemTEXT += ITEMS.get(i).getKinonomasia() + "\n";
                            sunmiPrinterService.printText(ItemTEXT, null);
                            ItemTEXT = "";
                            OptNO = 2;
                            sunmiPrinterService.setPrinterStyle(1002, OptNO);

                            ItemTEXT += " \n";
                            ItemTEXT += "Ποσότητα |" + return_AllignedSpace("Τ.Μον.", 8, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + " |" + return_AllignedSpace("Σ.αξία", 8, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                            ItemTEXT += return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(ITEMS.get(i).getKinposot())), 8, MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "  " + return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(ITEMS.get(i).getTmonad())), 8, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "  " + return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(ITEMS.get(i).getKinposo())), 8, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                            ItemTEXT = ItemTEXT + repeat("-", 29) + "\n";
                            sunmiPrinterService.printText(ItemTEXT, null);
                            ItemTEXT = "";
                        }
                    }
                }
                //END OF MAIN PART--------------------------------------------------------------------
                ItemTEXT += "       ΣΑΣ ΕΥΧΑΡΙΣΤΟΥΜΕ \n";
                // The thanks footer and the closing rule are reached only for non-sticker slips,
                // after all items.
                ItemTEXT += "     ΓΙΑ ΤΗΝ ΠΡΟΤΙΜΗΣΗ ΣΑΣ \n";
                ItemTEXT += repeat("=", 29) + "\n\n";
                ItemTEXT += "  \n";
                ItemTEXT += "  \n";
                sunmiPrinterService.printText(ItemTEXT, null);
                }
            }

    }
    /**
     * On devices without the printer service, checks the flags kitchenprint, A4print, isMail,
     * BLUETOOTHPRINT_EISP_PEL, BLUETOOTHPRINT_SUGKENTRWITIKI, BLUETOOTHPRINT and bluetoothaspdf,
     * in that order, and runs only the first that is true. The first three pass a
     * MyPrintDocumentAdapter to PrintManager. The Bluetooth branches build one markup string at 32
     * columns and send it through Doprint after initPrinter. The last opens a PDF picker. With no
     * flag set, nothing happens and the activity stays open.
     */
    private void PrintHandling() {
        PrintManager printManager = (PrintManager)getSystemService(PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        // Both A4 branches need startedFromParalaviParaggeliesProsfores as well as their own flag,
        // and they differ only in the mode string passed to the adapter.
        if(getIntent().getBooleanExtra("startedFromParalaviParaggeliesProsfores",false) && getIntent().getBooleanExtra("kitchenprint",false))
        {
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
            printManager.print(jobName, new MyPrintDocumentAdapter(current_context,getIntent().getExtras().getStringArrayList("Order_Item_Ids"),"kitchenprint",getIntent().getStringExtra("KinisiID")), builder.build());
        }
        else
        if(getIntent().getBooleanExtra("startedFromParalaviParaggeliesProsfores",false) && getIntent().getBooleanExtra("A4print",false)) {
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);

            printManager.print(jobName, new MyPrintDocumentAdapter(current_context,getIntent().getExtras().getStringArrayList("Order_Item_Ids"),"A4print",getIntent().getStringExtra("KinisiID")), builder.build());
        }
        else

        if(getIntent().getBooleanExtra("isMail",false))
        {
            // A custom media size with id "idpr" and label "mylabel": width 8270 and height 5830,
            // in the thousandths of an inch that MediaSize takes.
            builder.setMediaSize(new PrintAttributes.MediaSize("idpr","mylabel",8270,5830));

            // Passes the receipt extras to the adapter in EisprajiPrint mode. Here missing strings
            // stay null instead of becoming "", and the numbers default to 0.
            printManager.print(jobName, new MyPrintDocumentAdapter(current_context,"EisprajiPrint",getIntent().getStringExtra("pr_tiposApodiktikou"),getIntent().getStringExtra("pr_seira"),

                    getIntent().getIntExtra("pr_arithmos",0), getIntent().getDoubleExtra("pr_ypoloipo", 0),getIntent().getDoubleExtra("pr_eispraxi", 0),
                    getIntent().getDoubleExtra("pr_neoupoloipo", 0),getIntent().getStringExtra("pr_epwnumia_pelati"),getIntent().getStringExtra("pr_epaggelma")
                    ,getIntent().getStringExtra("pr_afm"),getIntent().getStringExtra("pr_dieuthunsi"),getIntent().getStringExtra("pr_tilefwno"),getIntent().getStringExtra("pr_sxolia"),getIntent().getStringExtra("pr_kwdikospelati"),getIntent().getStringExtra("upokatastima")
                    ,getIntent().getStringExtra("pr_mailpelati")), builder.build());
        }
        else

            if(getIntent().getBooleanExtra("BLUETOOTHPRINT_EISP_PEL",false))
        {

            // Without a paired printer, the toast is shown and the activity closes without
            // printing.
            if (!initPrinter()) {
                Toast.makeText(getApplicationContext(), "Η σύνδεση με τον Bluetooth εκτυπωτή δεν είναι εφικτή", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            CompanyOptionsInfo EKDOTIS=ProductsClass.getStoixeiaEkdotiObject();
            int pr_arithmos=getIntent().getIntExtra("pr_arithmos",0);
            String seira=ProductsClass.Seira;
            String DATE=new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
            String pr_epwnumia_pelati,pr_epaggelma,pr_afm,pr_dieuthinsi,pr_tilefwno,
                    pr_kwdikospelati,katathesi;
            double pr_ypoloipo;
            double pr_eispraxi;
            double pr_neoupoloipo;
            String upokatastima;
            String pr_sxolia;
            String typospelati,aitiologia,pelatisdoi;

            // Missing string extras become "", exactly as in the printer-service receipt, so both
            // receipts print blanks for absent fields.
            pr_epwnumia_pelati=(getIntent().getStringExtra("pr_epwnumia_pelati") == null)?""
                    :getIntent().getStringExtra("pr_epwnumia_pelati");
            pr_epaggelma=(getIntent().getStringExtra("pr_epaggelma") == null)?""
                    :getIntent().getStringExtra("pr_epaggelma");
            pr_afm=(getIntent().getStringExtra("pr_afm") == null)?""
                    :getIntent().getStringExtra("pr_afm");
            pr_dieuthinsi=(getIntent().getStringExtra("pr_dieuthinsi") == null)?""
                    :getIntent().getStringExtra("pr_dieuthinsi");
            pr_tilefwno=(getIntent().getStringExtra("pr_tilefwno") == null)?""
                    :getIntent().getStringExtra("pr_tilefwno");
            pr_kwdikospelati=(getIntent().getStringExtra("pr_kwdikospelati") == null)?""
                    :getIntent().getStringExtra("pr_kwdikospelati");
            katathesi=(getIntent().getStringExtra("katathesi") == null)?""
                    :getIntent().getStringExtra("katathesi");

            pr_ypoloipo=getIntent().getDoubleExtra("pr_ypoloipo", 0);
            pr_eispraxi=getIntent().getDoubleExtra("pr_eispraxi", 0);
            pr_neoupoloipo=getIntent().getDoubleExtra("pr_neoupoloipo", 0);

            upokatastima=(getIntent().getStringExtra("upokatastima") == null)?""
                    :getIntent().getStringExtra("upokatastima");

            String username=ProductsClass.username;
            pr_sxolia = (getIntent().getStringExtra("pr_sxolia") == null)?""
                    :getIntent().getStringExtra("pr_sxolia");
            pelatisdoi=(getIntent().getStringExtra("pelatisdoi") == null)?""
                    :getIntent().getStringExtra("pelatisdoi");
            typospelati = (getIntent().getStringExtra("typospelati") == null)?""
                    :getIntent().getStringExtra("typospelati");
            aitiologia= (getIntent().getStringExtra("aitiologia") == null)?""
                    :getIntent().getStringExtra("aitiologia");


            // The text is markup for the ESC/POS text parser. <font size='tall'> and <b> style
            // parts of a line, and the finished string is printed in one Doprint call.
            String ItemTEXT = "";
            //PRINTING OF THE COMPANY DETAILS

            ItemTEXT+= "<font size='tall'><b>"+EKDOTIS.getEtaireia()+"</b></font>\n";
            ItemTEXT+= EKDOTIS.getEpagelma() + "\n";
            ItemTEXT += "ΑΦΜ " + EKDOTIS.getAfm() + "\n" + "ΔΟΥ " + EKDOTIS.getDoi() + "\n";
            ItemTEXT +=  EKDOTIS.getAddress() + "\n";
            ItemTEXT += "Τηλ. " + EKDOTIS.getPhone() + "\n";
            ItemTEXT += "\n";
            ItemTEXT +="--------------------------------\n";
            // The receipt title and its wording are centred by hand with leading spaces for the
            // 32-column line. typospelati equal to "0" picks the first wording, as on the printer
            // service.
            ItemTEXT += "<font size='tall'><b>           " + "ΑΠΟΔΕΙΞΗ"+"</b></font>\n";
            if (typospelati.equals("0"))
                ItemTEXT += "<font size='tall'><b>       " + "ΠΛΗΡΩΜΗΣ ΜΕΤΡΗΤΩΝ"+"</b></font>\n";
            else
                ItemTEXT += "<font size='tall'><b>       " + "ΕΙΣΠΡΑΞΗΣ ΜΕΤΡΗΤΩΝ"+"</b></font>\n";
            // Number, series and print time share one tall line.
            ItemTEXT +="<font size='tall'><b>  No. " + pr_arithmos + " " + seira + " - " + DATE+"</b></font>\n";
            ItemTEXT += "================================\n\n";
            //PELATIS
            if (typospelati.equals("0"))
                ItemTEXT += "======= ΣΤΟΙΧΕΙΑ ΠΡΟΜΗΘΕΥΤΗ ========" + "\n\n";
            else
                ItemTEXT += "======= ΣΤΟΙΧΕΙΑ ΠΕΛΑΤΗ ========" + "\n\n";
            // Each label here is 11 characters and each value is padded or cut to 21, so every row
            // is 11 + 21 = 32 columns. A 25-character name keeps only its first 21 characters.
            String rowKwdikos = "Κωδικός  : " + return_AllignedSpace(pr_kwdikospelati, 21,MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "\n";
            String rowEpwnymia = "Επωνυμία : " + return_AllignedSpace(pr_epwnumia_pelati,21,MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "\n";
            String rowEpaggelma = "Επάγγελμα: " + return_AllignedSpace(pr_epaggelma,21,MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "\n";
            // The tax row is not cut to width, so a long number and office pair runs past 32
            // columns.
            String rowAFM = "ΑΦΜ / ΔΟΥ: " + pr_afm +" "+pelatisdoi+"\n";
            String rowDieuthinsi = "Διεύθυνση: " + return_AllignedSpace(pr_dieuthinsi,21,MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "\n";
            String rowTilefwno = "Τηλέφωνο : " + return_AllignedSpace(pr_tilefwno,21,MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "\n";
            ItemTEXT += rowKwdikos;
            ItemTEXT += rowEpwnymia;
            ItemTEXT += rowEpaggelma;
            ItemTEXT += rowAFM;
            ItemTEXT += rowDieuthinsi;
            ItemTEXT += rowTilefwno;
            ItemTEXT +="--------------------------------\n\n";
            ItemTEXT += "==== Πληροφορίες Συναλλαγής ====\n";
            // Labels in this block are 10 characters and values are fitted to 22, giving 32
            // columns for each row except the longer reason label.
            String rowkatathesi = "Κατάθεση: " + return_AllignedSpace(katathesi,22,MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "\n";
            String rowupokatsastima = "Υποκ/μα : " + return_AllignedSpace(upokatastima,22,MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "\n";
            String rowUser = "Χρήστης : " + return_AllignedSpace(username,22,MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "\n";
            String rowAitiologia = "Αιτιολογία  : "+return_AllignedSpace(aitiologia,22,MyPrintDocumentAdapter.ALLIGN_MODE.LEFT)+"\n";

            ItemTEXT += rowkatathesi;
            ItemTEXT += rowupokatsastima;
            ItemTEXT += rowUser;
            ItemTEXT += rowAitiologia;
            ItemTEXT +=" \n";

            // The visible text is "|" plus the 16-character label plus the amount fitted to 14
            // plus "|", which is 32 characters, set tall and bold inside the frame.
            String rowPosoEispraxis = "|<font size='tall'><b>" + "Ποσό Είσπραξης: " + return_AllignedSpace(GeneralUtils._2decimalsformat(pr_eispraxi)+"€",14,MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT)+"</b></font>"+"|\n\n";
            ItemTEXT +="--------------------------------\n\n";
            ItemTEXT +=rowPosoEispraxis;

            ItemTEXT += "===============================\n";
            // "|Προηγ.Υπόλοιπο: " is 17 characters, plus 14 for the amount and 1 for "|", which
            // makes 32. The new-balance row below has a 15-character label, so its amount gets 16
            // columns to make 15 + 16 + 1 = 32.
            String rowProigoumenoYpoloipo = "|Προηγ.Υπόλοιπο: " + return_AllignedSpace(GeneralUtils._2decimalsformat(pr_ypoloipo)+"€",14,MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT)+"|\n";
            ItemTEXT +=rowProigoumenoYpoloipo;
            ItemTEXT+="|                              |\n";
            String rowNeoYpoloipo = "|Νέο Υπόλοιπο: " +return_AllignedSpace(GeneralUtils._2decimalsformat(pr_neoupoloipo)+"€",16,MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "|\n";
            ItemTEXT +=rowNeoYpoloipo;
            ItemTEXT += "================================\n\n";
            // The blank lines after the caption leave space to sign before the thanks.
            ItemTEXT += "         Ο ΕΙΣΠΡΑΞΑΣ"+"\n\n\n\n\n";
            ItemTEXT += "       ΣΑΣ ΕΥΧΑΡΙΣΤΟΥΜΕ" +"\n";
            ItemTEXT += "     ΓΙΑ ΤΗΝ ΠΡΟΤΙΜΗΣΗ ΣΑΣ" +"\n\n";
            ItemTEXT += "    ";
            // Doprint closes the Bluetooth connection whether or not the print succeeds.
            Doprint(ItemTEXT);
        }
        else if(getIntent().getBooleanExtra("BLUETOOTHPRINT_SUGKENTRWITIKI",false))
        {
            // Here a missing printer shows the toast but keeps the activity open, unlike the
            // receipt and order branches, which also close it.
            if (!initPrinter()) {
                Toast.makeText(getApplicationContext(), "Η σύνδεση με τον Bluetooth εκτυπωτή δεν είναι εφικτή", Toast.LENGTH_SHORT).show();

                return;
            }
            ArrayList<String> Order_Item_Ids = getIntent().getExtras().getStringArrayList("Order_Item_Ids");
            String DATE = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
            String TYPOS = ProductsClass.username;
            HashMap<String, Double> ItemCodes = (HashMap<String, Double>) getIntent().getSerializableExtra("Items");

            String ItemTEXT = "";
            double Size = ItemCodes.size();
            List<myPrintItem> ITEMS = new ArrayList<>();
            //genika prwta
            double totalitemQTY = 0;
            // The same per-code lookup as in the printer-service branch: one connection and one
            // query per key, with failed or unmatched codes left out of ITEMS but kept in the
            // totals.
            for (String EIDOS : ItemCodes.keySet()) {
                totalitemQTY += ItemCodes.get(EIDOS);

                Connection connection = null;
                try {
                    connection = ConnectionsClass.startConnection();
                    String sql = "select top 1 apkodikos,apperigrafi,apbarcd,apthesi,apapothema from apoeidh where apkodikos = ?";
                    PreparedStatement stmt = (connection != null) ? connection.prepareStatement(sql) : null;
                    stmt.setString(1, EIDOS);
                    ResultSet rs = stmt.executeQuery();
                    //epanafortwsh plhroforiwn gia katholikothta
                    while (rs.next()) {
                        String Code = rs.getString("apkodikos");
                        String perigrafi = rs.getString("apperigrafi");
                        String bcd = rs.getString("apbarcd");
                        String thesi = rs.getString("apthesi");
                        double apothema = rs.getDouble("apapothema");
                        double posotita =ItemCodes.get(EIDOS);
                        ITEMS.add(new myPrintItem(Code, perigrafi, bcd, thesi, apothema,posotita));
                    }
                    rs.close();
                    connection.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try { if (connection != null) connection.close(); } catch (Exception ignore) {}
                }
                ItemTEXT = "";

            }
            //emfanish ston printer

            ItemTEXT+= repeat("-", 32) + "\n";
            // The title is set tall, with an empty bold pair after it that prints nothing.
            ItemTEXT+= "<font size='tall'>Διαδικασία Μαζικής Συλλογής<b></b></font>\n";
            ItemTEXT+="" + repeat("-", 32) + "\n";
            ItemTEXT += "Σ.Ποσότ.:" + Size + "|Σ.Τεμ.:" + totalitemQTY + "\n";
            ItemTEXT += "Ημερομηνία : " + DATE + "\n";
            ItemTEXT += "Τυπώθηκε από: " + ProductsClass.username + "\n";
            ItemTEXT += repeat("=", 32) + "\n\n";



            //-----------------------------------------------------------------END OF TOP BANNER
            //MAIN PART----------------------------------------------------------------MAIN PART
            for (myPrintItem item : ITEMS) {
                ItemTEXT += "Κωδικός: " + item.getKodikos() + "\n";
                ItemTEXT += "Barcode: " + item.getBarcode() + "\n\n";
                String perigrafh = item.getPerigrafi();
                // The description is broken every 32 characters, the line width set in
                // initPrinter, before being made bold.
                perigrafh = recurseBreakString(perigrafh, 32);
                ItemTEXT += "<b>" + perigrafh+"</b>";
                // The header is 10 + 10 + 2 + 10 = 32 columns and the value row is 8 + 2 + 10 + 2
                // + 10 = 32, so the values line up under their headings across the full width.
                ItemTEXT += "\n\nΠοσότητα |" + return_AllignedSpace("Δ.Απόθ.", 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + " |" + return_AllignedSpace("Θέση", 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                ItemTEXT += return_AllignedSpace(String.valueOf(item.getPosotita()), 8, MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "  " + return_AllignedSpace(String.valueOf(item.getApothema()), 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "  " + return_AllignedSpace(item.getThesi(), 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                ItemTEXT += repeat("-", 32) + "\n";

            }
            ItemTEXT+=" \n";
            Doprint(ItemTEXT);
            //--------------------------------------------------------------END OF MAIN PART

        }else if(getIntent().getBooleanExtra("BLUETOOTHPRINT",false)) {
            // The printer is connected before the permission check. When the permission is
            // missing, only the request is made and nothing is printed.
            if (!initPrinter()) {
                Toast.makeText(getApplicationContext(), "Η σύνδεση με τον Bluetooth εκτυπωτή δεν είναι εφικτή", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
                    != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(
                        printtests.this, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
            else {

                ArrayList<OrderClass_Item_model> ITEMS = new ArrayList<>();
                String KinisiID = getIntent().getStringExtra("KinisiID");
                ArrayList<String> Order_Item_Ids = getIntent().getExtras().getStringArrayList("Order_Item_Ids");
                CompanyOptionsInfo EKDOTIS = ProductsClass.getStoixeiaEkdotiObject();

                //get the parraggelia variable
                OrdersClass parraggeliainfo = ProductsClass.getParrageliaInfoObject(KinisiID);
                // Each trimmed id is loaded with KinisiID, and ITEMS keeps the order of the ids.
                for (String I : Order_Item_Ids) {
                    OrderClass_Item_model neo = ProductsClass.getParageliaItemObject(I.trim(), KinisiID);
                    ITEMS.add(neo);
                }
                final String lineSeparator = System.getProperty("line.separator");

                // Every id must load an item, because this loop reads each description without a
                // null check.
                for (OrderClass_Item_model item : ITEMS) {
                    if ((item.getKinonomasia().contains("\n") || item.getKinonomasia().contains(lineSeparator))) {
                        item.setKinonomasia(item.getKinonomasia().replace("\n", ""));

                    }
                }
                //bazoume tis metavlites
                String kinshiptoname = parraggeliainfo.getCompany_name();
                String kinshipto = parraggeliainfo.getKinshipto();
                String orderno = parraggeliainfo.getOrderNo();
                String orderdate = String.valueOf(parraggeliainfo.getEditteddate());
                String sumItems = String.valueOf(GeneralUtils._2decimalsformat(ITEMS.size()));
                String sumqty = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getSumQty()));
                String sumtotal = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getSumLianiki()));
                String kinposo = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getKinposo()));
                String email = String.valueOf(parraggeliainfo.getEEAA());
                String eeairesystat = parraggeliainfo.getKinstatusPerigrafi();
                String kinnotes = "(" + parraggeliainfo.getOrderNo() + ") " + parraggeliainfo.getOrderLog();
                String kinhmeraekdosis = String.valueOf(GeneralUtils._greekDateFormatter(parraggeliainfo.getADL_DATECREATED()));
                String kinhmeraparabolis = String.valueOf(GeneralUtils._greekDateFormatter(parraggeliainfo.getADL_DATECREATED()));
                String kinsxonia2 = String.valueOf(parraggeliainfo.getKinsxolia2());
                String salesractiveperiod = String.valueOf(parraggeliainfo.getEpaggelma());
                String minDATE = String.valueOf(parraggeliainfo.getPerioxi());
                String upoloipoOXIchecked = String.valueOf(parraggeliainfo.getPoli());
                String mindatepayment = String.valueOf(parraggeliainfo.getKinfortosis());
                String idkinisis = String.valueOf(parraggeliainfo.getKinproorismos());
                String typos_kinisis = String.valueOf(parraggeliainfo.getKinmeso());
                String kinizitisi = String.valueOf(parraggeliainfo.getKinskopos());

                String ekptosi2 = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getKinekptosi2()));
                String amountpayed = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getKinposo()));
                String totalamountover = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getKinpliroteo() - parraggeliainfo.getKinposo()));
                String totaltopay = String.valueOf(GeneralUtils._2decimalsformat(parraggeliainfo.getKinpliroteo()));

                String tropospliromis = parraggeliainfo.getTropospliromis();
                String kinsxolia = parraggeliainfo.getKinsxolia2();


                //get the parraggelia variable end

                String ItemTEXT = "";
                //PRINTING OF THE COMPANY DETAILS
                ItemTEXT += "<font size='tall'><b>" + EKDOTIS.getEtaireia() + "</b></font>\n";
                ItemTEXT += EKDOTIS.getEpagelma() + "\n";
                ItemTEXT += "ΑΦΜ " + EKDOTIS.getAfm() + "\n" + "ΔΟΥ " + EKDOTIS.getDoi() + "\n";
                ItemTEXT += EKDOTIS.getAddress() + "\n";
                ItemTEXT += "Τηλ. " + EKDOTIS.getPhone() + "\n";
                ItemTEXT += "\n";
                // For a sticker, the whole header built so far, including the tall company name,
                // is replaced by one newline. The sticker therefore starts at the rule below.
                if (getIntent().getBooleanExtra("STICKERPARAGGELIAS", false))
                    ItemTEXT = "\n";


                ItemTEXT += repeat("-", 32) + "\n";
                //Info for the internal receipt
                String kinesitype = ((parraggeliainfo.getKinkinisi() == 44) ? "ΠΡΟΣΦ." : "ΠΑΡΑΓ.");

                // The order log is fitted to 3 columns, then prefix, number and log together to
                // 18, then " -  " and the date right-aligned in 10, for 18 + 4 + 10 = 32. With
                // prefix "ΠΑΡΑΓ.", "Νο ", number "123", a space and "ab ", the first part is 16
                // characters and gains 2 spaces of padding.
                ItemTEXT += "<font size='tall'><b>" + return_AllignedSpace(kinesitype + "Νο " + orderno + " " + return_AllignedSpace(parraggeliainfo.getOrderLog(), 3, MyPrintDocumentAdapter.ALLIGN_MODE.LEFT), 18, MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + " -  " + return_AllignedSpace(kinhmeraekdosis, 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "</b></font>\n";
                ItemTEXT += repeat("-", 32) + "\n";
                if (getIntent().getBooleanExtra("STICKERPARAGGELIAS", false)) {
                    // The sticker prints the customer name in the big font and the ship-to name
                    // tall beneath it, but only when the two differ after lower-casing and
                    // trimming.
                    ItemTEXT += "<font size='big'><b>" + kinshiptoname + "</b></font>\n";
                    if (!kinshiptoname.toLowerCase().trim().equals(parraggeliainfo.getKinshiptoname().toLowerCase().trim()))
                        ItemTEXT += "<font size='tall'><b>" + parraggeliainfo.getKinshiptoname() + "</b></font>\n";

                } else {
                    ItemTEXT += "Πελάτ.: <b>" + kinshiptoname + "</b>\n";
                }
                ItemTEXT += "Κωδικός: <b>" + parraggeliainfo.getEKWDIKOS() + "</b>\n";
                ItemTEXT = (!kinshipto.isEmpty()) ? ItemTEXT + "Δ/νση.: " + kinshipto + "\n" : ItemTEXT;
                ItemTEXT += "Περιοχή: " + parraggeliainfo.getPerioxi() + "\n";
                ItemTEXT += "Τηλέφωνο: " + parraggeliainfo.getETHL1() + "\n";
                ItemTEXT += "Σ.Ποσότ.: " + sumItems + " | Σ.Τεμ.: " + sumqty + "\n";
                ItemTEXT = ItemTEXT + "Καθαρή Αξία  : " + kinposo + "€\n";
                ItemTEXT += "<b>" + "Τ.Αξία με ΦΠΑ: " + sumtotal + "€</b>\n";
                //prepei na exoume allai upodiairesi gia na shmatopoihsoume ta tropo pliromis pou einai arketo megalo

                if (tropospliromis.length() > 20) {
                    ItemTEXT += "Τρ.Πληρωμής : " + tropospliromis.substring(0, 20) + "\n";
                    ItemTEXT += tropospliromis.substring(20) + "\n";
                } else
                    ItemTEXT += "Τρ.Πληρωμής : " + tropospliromis + "\n";

                ItemTEXT += "Τυπώθηκε από: " + ProductsClass.username + "\n";
                ItemTEXT += "Σχόλια: " + kinsxolia + "\n";
                ItemTEXT += repeat("=", 32) + "\n\n";

                //end of ordr details

                //main part of print,the items
                if (getIntent().getBooleanExtra("STICKERPARAGGELIAS", false)) {
                    ItemTEXT += "  ";
                    Doprint(ItemTEXT);

                    return;
                }

                //--------------------------------------------------------------Main part
                else {
                    // PICKING prints stock columns from getApapothema and getApthesi. Otherwise
                    // getTmonad and getKinposo are printed, both through _2decimalsformat.
                    if (getIntent().getBooleanExtra("PICKING", false)) {
                        for (int i = 0; i < ITEMS.size(); i++) {
                            ItemTEXT += "Κωδικός: " + ITEMS.get(i).getKineidos() + "\n";
                            ItemTEXT += "Barcode: " + ITEMS.get(i).getApbarcd() + "\n\n";


                            // Descriptions are broken every 32 characters and made bold, and the
                            // two newlines after them separate the name from the table.
                            String perigrafh = ITEMS.get(i).getKinonomasia();
                            perigrafh = recurseBreakString(perigrafh, 32);
                            ItemTEXT += "<b>" + perigrafh + "</b>";
                            ItemTEXT += "\n\nΠοσότητα |" + return_AllignedSpace("Δ.Απόθ.", 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + " |" + return_AllignedSpace("Θέση", 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                            // The quantity column is 8 wide and the other two are 10, matching the
                            // 32-column header above.
                            ItemTEXT += return_AllignedSpace(String.valueOf(ITEMS.get(i).getKinposot()), 8, MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "  " + return_AllignedSpace(String.valueOf(ITEMS.get(i).getApapothema()), 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "  " + return_AllignedSpace(ITEMS.get(i).getApthesi(), 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                            ItemTEXT += repeat("-", 32) + "\n";
                        }
                    } else {
                        for (int i = 0; i < ITEMS.size(); i++) {
                            ItemTEXT += "Κωδικός: " + ITEMS.get(i).getKineidos() + "\n";
                            ItemTEXT += "Barcode: " + ITEMS.get(i).getApbarcd() + "\n\n";
                            String perigrafh = ITEMS.get(i).getKinonomasia();
                            perigrafh = recurseBreakString(perigrafh, 32);
                            ItemTEXT += "<b>" + perigrafh + "</b>";
                            ItemTEXT += "\n\nΠοσότητα |" + return_AllignedSpace("Τ.Μον.", 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + " |" + return_AllignedSpace("Σ.αξία", 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                            ItemTEXT += return_AllignedSpace(String.valueOf(ITEMS.get(i).getKinposot()), 8, MyPrintDocumentAdapter.ALLIGN_MODE.LEFT) + "  " + return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(ITEMS.get(i).getTmonad())), 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "  " + return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(ITEMS.get(i).getKinposo())), 10, MyPrintDocumentAdapter.ALLIGN_MODE.RIGHT) + "\n";
                            ItemTEXT += repeat("-", 32) + "\n";
                        }
                    }
                }
                //END OF MAIN PART--------------------------------------------------------------------
                //FOOTER----------------------------------------------------------------------------FOOTER
                ItemTEXT += "       ΣΑΣ ΕΥΧΑΡΙΣΤΟΥΜΕ \n";
                ItemTEXT += "     ΓΙΑ ΤΗΝ ΠΡΟΤΙΜΗΣΗ ΣΑΣ \n";
                ItemTEXT += repeat("=", 32) + "\n\n";
                ItemTEXT += "  ";
                // The whole order, items and footer included, goes to the printer in a single
                // Doprint call.
                Doprint(ItemTEXT);
            }
        }else if(getIntent().getBooleanExtra("bluetoothaspdf",false))
        {
            // The printer is connected before the picker opens because onActivityResult encodes
            // the pages with it. Without a paired printer the branch ends with no message.
            if (!initPrinter()) {
                return;
            }
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            startActivityForResult(intent,PICK_PDF_CODE);
        }
    }



    void Doprint(String TEXT )
    {
        try{

            // The "[L]" tag applies only to the start of the text. The rest is the parser markup
            // the callers built (<b>, <font size='tall'>, <img>). printer must already be set by a
            // successful initPrinter. Every print error is logged and shown in its own toast, and
            // the printer connection is closed once the call ends.
            printer.printFormattedText("[L]"+TEXT);
            // Shown only when printFormattedText returned without throwing.
            Toast.makeText(getApplicationContext(), "Παρακαλώ ελέγξτε οτι η εκτύπωση στάλθηκε με επιτυχία στο Kitcher printer", Toast.LENGTH_LONG).show();

        }catch (EscPosConnectionException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Η εκτύπωση στον Bluetooth εκτυπωτή απέτυχε", Toast.LENGTH_LONG).show();
        } catch (EscPosBarcodeException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Η εκτύπωση στον Bluetooth εκτυπωτή απέτυχε", Toast.LENGTH_LONG).show();
        } catch (EscPosEncodingException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Η εκτύπωση στον Bluetooth εκτυπωτή απέτυχε", Toast.LENGTH_LONG).show();
        } catch (EscPosParserException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Η εκτύπωση στον Bluetooth εκτυπωτή απέτυχε", Toast.LENGTH_LONG).show();
        } finally {
            printer.disconnectPrinter();
        }
    }
    /**
     * Request code for the BLUETOOTH permission request made in both BLUETOOTHPRINT branches.
     */
    private final int PERMISSION_BLUETOOTH = 0xFF;
    /**
     * Finds the first paired Bluetooth printer and builds printer on it, returning true only when
     * both steps succeed. selectFirstPaired is called up to four times: once before the loop and
     * up to three more times inside it, stopping at the first non-null result. Any exception,
     * including one from the EscPosPrinter constructor, is logged and gives false, and printer is
     * then left as it was.
     */
    public boolean initPrinter() {
        try {
            int counter=0;
            btcon = BluetoothPrintersConnections.selectFirstPaired();
            // retry a few times until a paired printer is found
            while(btcon==null)
            {
                btcon = BluetoothPrintersConnections.selectFirstPaired();
                counter++;
                    // counter reaches 1, 2 and then 3 on the third retry, which breaks out even
                    // when btcon is still null.
                    if(counter==3)
                        break;
            }

            if(btcon==null)
                return  false;

            // Following the library's constructor, this is 203 dpi, a 48 mm printable width and 32
            // characters per line, the width all the Bluetooth layouts here are drawn to. Text is
            // encoded as Windows-1253, the Greek code page, with code page number 90 sent to the
            // printer so the Greek labels print.
            printer =new EscPosPrinter(btcon,203,48,32,new EscPosCharsetEncoding("Windows-1253",90));

            return true;
        }
        catch (Exception e) {e.printStackTrace();}
        return false;

    }

}
