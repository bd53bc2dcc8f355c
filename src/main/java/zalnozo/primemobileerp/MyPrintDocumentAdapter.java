/*
 * Renders an order or a payment receipt as PDF pages for the Android print framework, choosing the
 * layout from the printMode string: "kitchenprint" draws a narrow slip with an image and text
 * block per item, "A4print" fills fixed-width text columns over a form background, and
 * "EisprajiPrint" lays receipt values over another background. One constructor loads an order and
 * its items through ProductsClass and reads SMB share settings from shared preferences; the other
 * takes receipt values directly. The framework calls onLayout, which creates a fresh
 * PrintedPdfDocument and resets the pagination counters, then onWrite, which calls drawPage per
 * page, writes the document and closes it. drawPage advances shared fields (countindex,
 * MainOrderItemIndex, passed, A4orderLines, pagenumber) and raises totalpages when content
 * overflows, which lengthens onWrite's running loop. onFinish can open an email intent carrying
 * the saved PDF for receipts and then finishes the hosting activity.
 */
package zalnozo.primemobileerp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import zalnozo.primemobileerp.Paraggelies.OrderClass_Item_model;
import zalnozo.primemobileerp.Paraggelies.OrdersClass;

/**
 * All print text and pagination state live in mutable fields, and drawPage reads and advances them
 * page by page, so their values carry from one page to the next within a single write.
 */
public class MyPrintDocumentAdapter extends PrintDocumentAdapter {


    /**
     * Filled only by the order constructor; the receipt constructor leaves it empty.
     */
    private List<OrderClass_Item_model> order_items = new ArrayList<>();
    private int pageWidth;
    private int pageHeight;
    /**
     * Incremented at the start of drawPage, so the first page prints as 1; onLayout resets it to
     * 0.
     */
    int pagenumber = 0;
    private String printMode = "";
    /**
     * Item line budget per A4 page. doMainText moves an item to the next page when the lines used
     * plus its own lines reach 23, so at most 22 item lines fit: with 22 used, a 1-line item gives
     * 23 and is deferred.
     */
    private final int max_lines_allowed = 23;
    /**
     * Index of the next item doMainText writes; it survives between pages so each A4 page resumes
     * after the last item written.
     */
    private int MainOrderItemIndex = 0;
    /**
     * Item lines written on the current A4 page; doFooter pads from it to the totals row, and
     * drawPage resets it to 0 after each A4 page.
     */
    private int A4orderLines = 0;
    /**
     * In kitchen mode it turns true once the header is drawn, so only the first page gets it.
     * recurseBreakString also reads it; by the time bottomtext runs in kitchen mode it is already
     * true, so descriptions keep their last piece.
     */
    boolean passed = false;
    /**
     * Points consumed on the current kitchen page, compared with the canvas height before each
     * item and before the closing block.
     */
    private int usedHeight = 0;
    /**
     * Index of the next item drawn in kitchen mode; it survives between pages.
     */
    private int countindex = 0;
    /**
     * Number of pages onWrite iterates. It starts at 1 and drawPage raises it whenever content
     * does not fit on the current page.
     */
    public int totalpages = 1;
    private int writtenItems=25;
    /**
     * eidhtext, eidhbottomtext, finaltxt and ActualPrintText are rebuilt by eidhText, bottomtext,
     * endText and startText immediately before drawPage lays each of them out.
     */
    private String eidhtext = "";
    private String eidhbottomtext = "";
    private String finaltxt = "";
    private String ActualPrintText ="";
    private String posostoekptosis ="";
    private String kodikos= "";
    private String fpa = "";
    private String keno = " ";
    private String barcode = "EAN11111010";
    /**
     * Formatted order totals set by setupAllInfo and printed in the kitchen header and the A4
     * footer.
     */
    String axiat = "";
    String temaxia = "";
    private String paratiriseis = "";
    private String eidos_parastatikou = "";
    private String Arithmos = "";
    private String seira = "";
    private String Wraapostolis = "";
    private String Wraparadosis = "";
    private String epaggelma = "";
    private String pelatisname = "";
    private String pelatisafmetairia = "";
    private String pelatisdoi = "";
    private String Address = "";
    private String Telephone = "";
    private String pelatis = "";
    private String m_troposPliromis = "";
    /**
     * Read from ProductsClass when the adapter is created and printed in the kitchen header.
     */
    private String username = ProductsClass.username;
    private String imerominia = "";
    private String stoixeiapelati = "";
    private String perioxi ="";
    private String  poli = "";
    private String noumeroprosforas;
    private String sxolia ="";
    private String StoixeiaEkddoti="";
    private String epwnymiaekdoti="";
    private String epaggelmaekdoti="";
    private String dieuthunsiekdoti="";
    private String afmekdoti ="";
    private String StoixeiaDiakinisis ="";
    /**
     * Initial transport values; the order constructor replaces all four through setupAllInfo.
     */
    private String toposFortwsis = "Αθήνα";
    private String toposProorismoy ="Πετράλωνα";
    private String troposDiakinisis = "Ι.Χ";
    private String skoposDiakinisis = "Πώληση";
    private String ekptosi;
    private String pososthtaics;
    private String timi;
    private String timi_monadas = "";
    private String apothema;
    private String thesi;
    private String apothemafromall;
    private String posothta;
    private String axia2;
    private String ekpt2;
    private String katharoposo = "";
    private String ffpa;
    private String fpakathg;
    private String telikoposo = "";
    private String monada;
    private String pr_kwdikospelati = "";
    /**
     * count_possible_pages adds to it without resetting it first.
     */
    private int totalLineCount = 0;
    /**
     * Printed as the total in the A4 footer's page label; the receipt constructor sets it to 1.
     */
    private int totalpossiblepages = 0;
    /**
     * Text laid out for A4 and receipt pages. DoHeader and DoMailText assign it, doMainText and
     * doFooter append to it, and drawPage clears it after drawing.
     */
    private String MainText = "";
    private String upokatastima="";
    private String pr_mailpelati="";
    Context context;

    /**
     * Receipt values, set only by the first constructor and laid out by DoMailText.
     */
    private String pr_tiposApodiktikou;
    private String pr_seira;
    int pr_arithmos;
    double pr_ypoloipo;
    double pr_eispraxi;
    double pr_neoupoloipo;
    /**
     * Issuer details from ProductsClass, used by the text of all three modes.
     */
    private CompanyOptionsInfo stoixeiaEkdoti;
    private String pr_date;
    String pr_epwnumia_pelati;
    String pr_epaggelma;
    String pr_afm;
    String pr_dieuthunsi;
    String pr_tilefwno;
    String pr_sxolia;

    /**
     * SMB share settings read by the order constructor and used by getImageBitmap and
     * changeBackgroundTemplate; the connection string is stored Base64-encoded and decoded with
     * the platform default charset.
     */
    private String ConnectionString;
    private String ipPhotos;
    private String sharefolder;
    private String shareusername;
    private String sharepassword;
    private String sharepath;

    private SharedPreferences sharedPreferences;

    /**
     * One client shared by every instance, configured not to require message signing and to
     * negotiate among several SMB dialects; each image fetch opens a new connection from it.
     */
    static SMBClient client = new SMBClient(SmbConfig.builder().withSigningRequired(false).withMultiProtocolNegotiate(true).build());
    /**
     * Created in onLayout and closed and nulled at the end of onWrite, so every onWrite relies on
     * a preceding onLayout.
     */
    public PdfDocument myPdfDocument;




    /**
     * Order header loaded by the order constructor; startText and setupAllInfo read it, so kitchen
     * and A4 printing need that constructor.
     */
    private OrdersClass stoixeiaParaggelias;

    /**
     * Receipt constructor: it stores the receipt values, stamps the current time, fixes the page
     * total at one and removes any earlier output file. It loads no items and no share settings.
     */
    public MyPrintDocumentAdapter(Context context,
                                  String printMode,
                                  String pr_tiposApodiktikou,
                                  String pr_seira,
                                  int pr_arithmos,
                                  double pr_ypoloipo,
                                  double pr_eispraxi,
                                  double pr_neoupoloipo,
                                  String pr_epwnumia_pelati,
                                  String pr_epaggelma,
                                  String pr_afm,
                                  String pr_dieuthunsi,
                                  String pr_tilefwno,
                                  String pr_sxolia,
                                  String pr_kwdikospelati,
                                  String upokatastima,
                                  String pr_mailpelati


    )


    {
        this.context = context;
        this.printMode = printMode;
        this.pr_tiposApodiktikou=pr_tiposApodiktikou;
        this.pr_seira=pr_seira;
        this.pr_arithmos=pr_arithmos;
        this.pr_ypoloipo=pr_ypoloipo;
        this.pr_eispraxi=pr_eispraxi;
        this.pr_neoupoloipo=pr_neoupoloipo;

        stoixeiaEkdoti = ProductsClass.getStoixeiaEkdotiObject();

        // The pattern gives day, month and four-digit year joined by dashes, then the 24-hour
        // time; the stamp is fixed when the adapter is built, not when it prints.
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        Date date2 = new Date();
        pr_date = simpleDateFormat2.format(date2);

        this.pr_epwnumia_pelati=pr_epwnumia_pelati;
        this.pr_epaggelma=pr_epaggelma;
        this.pr_afm=pr_afm;
        this.pr_dieuthunsi=pr_dieuthunsi;
        this.pr_tilefwno=pr_tilefwno;
        this.pr_sxolia=pr_sxolia;
        this.pr_kwdikospelati=pr_kwdikospelati;
        this.upokatastima=upokatastima;
        this.pr_mailpelati=pr_mailpelati;



        this.totalpossiblepages= 1;

        // Removes print_output.pdf from the external storage directory and from the data
        // directory, the same two paths onFinish checks before emailing.
        deletePreviousPrint();

    }


    /**
     * Order constructor. The steps run in a required order: items must be loaded before
     * cleanperigrafes, descriptions cleaned before count_possible_pages counts their lines, and
     * the order header and items set before setupAllInfo, which reads both.
     */
    public MyPrintDocumentAdapter(Context context, ArrayList<String> order_items_ids,String printMode, String parrelia_reference) {
        this.context = context;
        this.printMode = printMode;
        this.order_items_ids = order_items_ids;
        this.stoixeiaParaggelias = ProductsClass.getParrageliaInfoObject(parrelia_reference);
        this.stoixeiaEkdoti = ProductsClass.getStoixeiaEkdotiObject();

        // One item per id, in the order of the id list; a repeated id yields a repeated item.
        for (String itemId : order_items_ids) {
            this.order_items.add(ProductsClass.getParageliaItemObject(itemId, parrelia_reference));
        }

        cleanperigrafes();
        this.totalpossiblepages= count_possible_pages();

        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        ConnectionString = (new String(Base64.decode(sharedPreferences.getString("enConnectionString","") , Base64.DEFAULT)));
        ipPhotos=sharedPreferences.getString("shareip","");
        sharefolder=sharedPreferences.getString("sharefolder","");
        shareusername=sharedPreferences.getString("shareusername","");
        sharepassword=sharedPreferences.getString("sharepassword","");
        sharepath=sharedPreferences.getString("sharepath","");

        setupAllInfo();
    }

    /**
     * Removes every "\n" from item descriptions in place so the fixed-width layouts and line
     * counts see each description as one run of text; descriptions containing neither "\n" nor the
     * system line separator are skipped.
     */
    void cleanperigrafes(){

        String newLine = System.getProperty("line.separator");
        for(OrderClass_Item_model ord:order_items){
            if(!ord.getKinonomasia().contains("\n") && (!ord.getKinonomasia().contains(newLine))){
                continue;
            }
            ord.setKinonomasia(ord.getKinonomasia().replace("\n",""));
        }

    }

    private List<String> order_items_ids = new ArrayList<>();

    enum ALLIGN_MODE {LEFT, RIGHT}

    /**
     * Returns Source padded with spaces to exactly maxLen, or cut to its first maxLen characters
     * when longer; for example ("ab", 5, RIGHT) gives "   ab" and ("abcdef", 4, LEFT) gives
     * "abcd". A null mode counts as LEFT, and a null Source throws on length(). The column layouts
     * depend on these exact widths.
     */
    public String return_AllignedSpace(String Source, int maxLen, ALLIGN_MODE Allign) {

        StringBuilder retStr = new StringBuilder();
        if (Source.length() > maxLen) {
            return Source.substring(0, maxLen);
        }

        int difLenghts = 0;
        difLenghts = maxLen - Source.length();
        if (Allign == null) {
            Allign = ALLIGN_MODE.LEFT;
        }

        if (Allign == ALLIGN_MODE.LEFT) {
            retStr.append(Source);
            int actualLen = retStr.toString().length();
            for (int i = 0; i < difLenghts; i++) {
                retStr.append(' ');
            }
        } else if (Allign == ALLIGN_MODE.RIGHT) {
            for (int i = 0; i < difLenghts; i++) {
                retStr.append(' ');
            }
            retStr.append(Source);
        }
        int resultLen = retStr.toString().length();
        return retStr.toString();
    }

    /**
     * Copies order header values into the display strings used by startText, DoHeader and
     * doFooter.
     */
    public void setupAllInfo(){

        pelatisname     = stoixeiaParaggelias.getCompany_name();
        pelatisafmetairia = stoixeiaParaggelias.getAfmpelati();
        pelatisdoi = stoixeiaParaggelias.getDoi();
        Address = stoixeiaParaggelias.getEdieyuynsh();
        Telephone = stoixeiaParaggelias.getETHL1();
        noumeroprosforas=stoixeiaParaggelias.getOrderNo();
        // imerominia is assigned again below with the Greek date formatter, and that later value
        // is the one kept.
        imerominia = String.valueOf(stoixeiaParaggelias.getEditteddate());
        // posothta is the number of item lines, while temaxia below is the summed quantity; both
        // pass through GeneralUtils._2decimalsformat.
        posothta = String.valueOf(GeneralUtils._2decimalsformat(this.order_items.size()));
        temaxia = String.valueOf(GeneralUtils._2decimalsformat(stoixeiaParaggelias.getSumQty()));
        m_troposPliromis = stoixeiaParaggelias.getTropospliromis();
        axiat = String.valueOf(GeneralUtils._2decimalsformat(stoixeiaParaggelias.getSumLianiki()));
        kodikos = String.valueOf(stoixeiaParaggelias.getEEAA());
        eidos_parastatikou = stoixeiaParaggelias.getKinstatusPerigrafi();
        Arithmos = stoixeiaParaggelias.getOrderNo();
        seira = String.valueOf(stoixeiaParaggelias.getOrderLog());
        imerominia = String.valueOf(GeneralUtils._greekDateFormatter(stoixeiaParaggelias.getADL_DATECREATED()));
        Wraapostolis = String.valueOf(GeneralUtils._greekDateFormatter(stoixeiaParaggelias.getADL_DATECREATED()));
        Wraparadosis = "";
        paratiriseis = String.valueOf(stoixeiaParaggelias.getKinsxolia2());
        epaggelma =  String.valueOf(stoixeiaParaggelias.getEpaggelma());
        perioxi = String.valueOf(stoixeiaParaggelias.getPerioxi());
        poli = String.valueOf(stoixeiaParaggelias.getPoli());
        toposFortwsis = String.valueOf(stoixeiaParaggelias.getKinfortosis());
        toposProorismoy = String.valueOf(stoixeiaParaggelias.getKinproorismos());
        troposDiakinisis = String.valueOf(stoixeiaParaggelias.getKinmeso());
        skoposDiakinisis = String.valueOf(stoixeiaParaggelias.getKinskopos());
        ekptosi = String.valueOf(GeneralUtils._2decimalsformat(stoixeiaParaggelias.getKinekptosi2()));
        katharoposo = String.valueOf(GeneralUtils._2decimalsformat(stoixeiaParaggelias.getKinposo()));
        // VAT is derived as the payable amount minus the net amount: payable 124 and net 100 give
        // 24 before formatting.
        fpa = String.valueOf(GeneralUtils._2decimalsformat(stoixeiaParaggelias.getKinpliroteo() - stoixeiaParaggelias.getKinposo()));
        telikoposo  = String.valueOf(GeneralUtils._2decimalsformat(stoixeiaParaggelias.getKinpliroteo()));
    }
    static {
        // Relaxes StrictMode for the thread that loads this class, so the synchronous SMB reads
        // made from drawing code are not rejected by the thread policy.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * Connects to the share, opens sharepath + "/" + name + "/" + name + "-p1.jpg" (for name
     * "A12": ".../A12/A12-p1.jpg"), copies it to a local file and decodes that file. Any exception
     * is printed and the method returns null, which drawPage takes to mean no image.
     */
    public Bitmap getImageBitmap(String myImageName){
        try(Connection connection = client.connect(ipPhotos);) {
            AuthenticationContext ac = new AuthenticationContext(shareusername, sharepassword.toCharArray(), "");
            Session session = connection.authenticate(ac);
            try(DiskShare share = (DiskShare) session.connectShare(sharefolder);)

            {
                File f = share.openFile(sharepath + "/" + myImageName +"/"+myImageName+"-p1.jpg", EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
                // The buffer is sized to the negotiated maximum read size, so one read can return
                // a full SMB read.
                int maxReadBufferSize = share.getTreeConnect().getSession().getConnection().getNegotiatedProtocol().getMaxReadSize();
                byte[] buffer = new byte[maxReadBufferSize];

                java.io.File file = new java.io.File(context.getFilesDir() + myImageName + ".JPG");
                InputStream inputStream = f.getInputStream();
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                int byteRead;
                // Copying stops when read returns 0 or -1.
                while ((byteRead = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                return BitmapFactory.decodeFile(file.getPath());
            }
        } catch (SocketException exception) {
            exception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns str concatenated times times; zero or a negative count gives an empty string.
     */
    public String repeat(String str, int times) {
        StringBuilder retStr = new StringBuilder();
        for (int i = 0; i < times; i++) {
            retStr.append(str);
        }
        return retStr.toString();
    }

    /**
     * Builds the kitchen header on 29-character separator lines. Movement code 44 selects the
     * first document label and any other value the second. Customer, address and payment values
     * longer than 20 characters are split after character 20, so a 26-character name prints 20
     * characters after its label and 6 on the next line.
     */
    void startText() {
        this.ActualPrintText = "";
        this.ActualPrintText +=  this.stoixeiaEkdoti.getEtaireia() + "\n";
        this.ActualPrintText +=  "ΑΦΜ " + this.stoixeiaEkdoti.getAfm() + "|ΔΟΥ " + this.stoixeiaEkdoti.getDoi() + "\n";
        this.ActualPrintText +=  this.stoixeiaEkdoti.getAddress() + "\n";
        this.ActualPrintText +=   "Τηλ. " +this.stoixeiaEkdoti.getPhone() + "\n";
        this.ActualPrintText +=  "\n";
        this.ActualPrintText +=  repeat("-", 29) + "\n";
        this.ActualPrintText +=  ((this.stoixeiaParaggelias.getKinkinisi() == 44) ? "ΠΡΟΣΦ." : "ΠΑΡΑΓ.") + " Νο " + this.noumeroprosforas + "    -    " + this.imerominia  + "\n";
        this.ActualPrintText +=  repeat("-", 29) + "\n";

        if (this.pelatisname.length() > 20) {
            this.ActualPrintText +=  "Πελάτης: " + this.pelatisname.substring(0, 20) + "\n";
            this.ActualPrintText +=    this.pelatisname.substring(20) + "\n";
        } else {
            this.ActualPrintText +=  "Πελάτης: " + this.pelatisname + "\n";
        }
        if (this.Address.length() > 20) {
            this.ActualPrintText +=  "Δ/νση.: " + this.Address.substring(0, 20) +"\n";
            this.ActualPrintText += this.Address.substring(20) + "\n";
        } else {
            this.ActualPrintText +=  "Δ/νση.: " + this.Address + "\n";
        }
        this.ActualPrintText +=  "Σ.Ποσότ.: " + this.posothta + " | Σ.Τεμ.: " + this.temaxia + "\n";
        this.ActualPrintText +=  "Τ.Αξία με ΦΠΑ: " + this.axiat + "€" + "\n";

        if (this.m_troposPliromis.length() > 20) {
            this.ActualPrintText +=  "Τρ.Πληρωμής : " + this.m_troposPliromis.substring(0, 20) +  "\n";
            this.ActualPrintText +=   this.m_troposPliromis.substring(20) + "\n";
        } else {
            this.ActualPrintText +=  "Τρ.Πληρωμής : " + this.m_troposPliromis + "\n";
        }
        this.ActualPrintText +=  "Τυπώθηκε από: " + this.username + "\n";
        this.ActualPrintText +=  repeat("=", 29) +  "\n";
    }

    /**
     * Four lines: a code label, the code, a barcode label and the barcode value.
     */
    void eidhText(String kodikos,String barcodes) {
        eidhtext = "Κωδικός: \n";
        eidhtext += kodikos + "\n";
        eidhtext += "Barcode: " + "\n";
        eidhtext += barcodes + "\n";
    }
    /**
     * Counts how many MaxLen-wide lines perigrafi needs, which is its length divided by MaxLen
     * rounded up, with at least 1. Trace with length 80 and MaxLen 36: 80 to 44 (1 line), 44 to 8
     * (2 lines), then 8 fits and adds one more for 3. A string of 36 characters or fewer,
     * including an empty one, gives 1.
     */
    public int count_perigrafilines(String perigrafi,int MaxLen) {
        String a ;
        boolean TooBig = false;
        int Lines = 0;
        while(perigrafi.length() > MaxLen) {
            a = perigrafi.substring(MaxLen);
            Lines++;
            perigrafi = a;
            TooBig = true;
            if (perigrafi.length() <= MaxLen) {
                Lines++;
                break;
            }
        }
        if (!TooBig) {
            Lines = 1;
        }
        return Lines;
    }
    /**
     * Estimates the A4 page total from trimmed descriptions at 36 columns divided by 23 and
     * rounded up: 50 lines give 50/23 ≈ 2.17, so 3 pages. No items give 0. The real A4 pagination
     * in doMainText uses 37 columns and its own break rule.
     */
    public int count_possible_pages(){
        double lines = 0;
        int possiblePages = 0;

        for(OrderClass_Item_model ord:order_items){
            this.totalLineCount += count_perigrafilines(ord.getKinonomasia().trim(),36);
        }
        lines = (double) this.totalLineCount/max_lines_allowed;

        possiblePages = (int)Math.ceil(lines);
        return possiblePages;
    }

    /**
     * Each full chunk gets "\n" appended. For a 65-character input with maxLen 29 the result is 29
     * characters, a newline, 29 more and a newline, then the last 7 characters when passed is
     * true. Input that already fits is returned unchanged whatever passed holds.
     */
    public String recurseBreakString(String perigrafi, int maxLen) {
        // Breaks perigrafi into lines of maxLen characters; the remainder is kept only when passed is set
        String aa, splitstring = "";
        List<String> myLines = new ArrayList();

        while(perigrafi.length() > maxLen) {
            splitstring = perigrafi.substring(0, maxLen);
            aa = perigrafi.substring(maxLen);
            perigrafi = aa;
            aa = splitstring + "\n";
            myLines.add(aa);
        }
        if (passed == true) {
            myLines.add(perigrafi);
        }

        String alldescr = "";
        for(String apo:myLines){
            alldescr+=apo;
        }
        if (myLines.isEmpty()) {
            alldescr = perigrafi;
        }

        return alldescr;
    }

    /**
     * Parameters are the description, quantity, stock and position. The value line puts the
     * quantity first, six spaces, the stock padded to 6, five spaces, then the position, roughly
     * under the column header written just before it.
     */
    void bottomtext(String eidhquantity, String slashlen,String pp,String dd) {

        eidhbottomtext = recurseBreakString("Περιγραφή: " + eidhquantity,29);
        eidhbottomtext += "\n\nΠοσότ. | Δ.Απόθ.  | Θέση\n";
        eidhbottomtext  += slashlen + "      " + return_AllignedSpace(pp,6, ALLIGN_MODE.LEFT)+"     "+dd + "\n";
        eidhbottomtext  += repeat("-", 29) + "\n";
    }


    /**
     * Closing text for the last kitchen page: a thank-you line and a separator.
     */
    void endText() {
        this.finaltxt = "";
        this.finaltxt += "       ΣΑΣ ΕΥΧΑΡΙΣΤΟΥΜΕ\n";
        this.finaltxt += repeat("=", 29) + "\n";
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        // Create a new PdfDocument with the requested page attributes
        this.myPdfDocument = new PrintedPdfDocument(context, newAttributes);
        // Reset the pagination state so a new layout starts again from the header, the first item
        // and page 1. onWrite closes and nulls the document after every write, so each write needs
        // the new myPdfDocument created here.
        this.passed = false;
        this.countindex = 0;
        this.MainOrderItemIndex = 0;
        this.pagenumber = 0;
        // totalpages restarts at 1 here and grows again as drawPage finds overflow during the
        // write.
        this.totalpages = 1;

        // Converts thousandths of an inch to points. The integer division truncates to whole
        // inches before multiplying by 72, so an 11690-mil height becomes 11 inches, or 792
        // points, and an 8270-mil width becomes 576 points.
        pageHeight =
                newAttributes.getMediaSize().getHeightMils()/1000 * 72;
        pageWidth =
                newAttributes.getMediaSize().getWidthMils()/1000 * 72;


        // Respond to cancellation request
        if (cancellationSignal.isCanceled() ) {
            callback.onLayoutCancelled();
            return;
        }

        // Return print information to print framework
        PrintDocumentInfo info = new PrintDocumentInfo
                .Builder("print_output")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        // Content layout reflow is complete
        callback.onLayoutFinished(info, true);
    }

    /**
     * The loop condition reads totalpages on every pass, so pages added by drawPage during the
     * loop are drawn in the same write. drawPage runs only for pages inside pageRanges, and only
     * drawPage raises totalpages.
     */
    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {

        // Iterate over each page of the document,
        // check if it's in the output range.


        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {
                // Page numbers passed to PageInfo are zero-based and match the indexes in
                // pageRanges.
                PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                // usedHeight measures the height used on the current kitchen page and restarts at zero
                // for each page.
                this.usedHeight = 0;
                // Start page using the page number provided by the for loop
                PdfDocument.Page page = myPdfDocument.startPage(myPageInfo);
                // Check for cancellation
                if (cancellationSignal.isCanceled()) {
                    // On cancellation the partly drawn document is closed and dropped, and nothing
                    // is written to the destination.
                    callback.onWriteCancelled();
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                // Draw page
                drawPage(page);
                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);
            }
        }

        // Write PDF document to file
        try {
            // The whole document is written to the framework's file descriptor; the finally block
            // closes it whether writing succeeds or fails, including after the failure callback's
            // return.
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }
        // Signal the print framework the document is complete
        callback.onWriteFinished(pageRanges);

    }

    /**
     * Any exception while checking or deleting is swallowed, so a failed delete does not stop the
     * constructor.
     */
    public void deletePreviousPrint(){
        try {

            java.io.File fileToDelete = new java.io.File(Environment.getExternalStorageDirectory() + java.io.File.separator + "print_output.pdf");
            if (fileToDelete.exists()) {
                fileToDelete.delete();
            }

            java.io.File fileToDelete1 = new java.io.File(Environment.getDataDirectory() + java.io.File.separator + "print_output.pdf");
            if (fileToDelete1.exists()) {
                fileToDelete1.delete();
            }

        } catch (Exception e) {


        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only in receipt mode does it try to email the output: external storage is checked first and
     * the data directory second, and a SENDTO mailto intent is sent with the customer address, a
     * fixed subject and the PDF as a file URI, but only if some activity can handle it. Exceptions
     * are ignored, and in every mode a hosting Activity is finished afterwards.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        try {

            // A null printMode throws here, and the empty catch below swallows it.
            if(printMode.equals("EisprajiPrint")) {

                java.io.File fileToCheck = new java.io.File(Environment.getExternalStorageDirectory() + java.io.File.separator + "print_output.pdf");
                if (fileToCheck.exists()) {

                    Toast.makeText(context, "file found. sending..", Toast.LENGTH_SHORT).show();
                    java.io.File file = new java.io.File(Environment.getExternalStorageDirectory() + java.io.File.separator + "print_output.pdf");
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    String uriText = "mailto:";

                    intent.setData(Uri.parse(uriText));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{pr_mailpelati});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Απόδειξη είσπραξης");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    // Without a matching email app the intent is not started and nothing is shown
                    // beyond the toast.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }

                } else {

                    // Fallback location, used only when the external storage copy is absent.
                    java.io.File fileToCheck1 = new java.io.File(Environment.getDataDirectory() + java.io.File.separator + "print_output.pdf");

                    if (fileToCheck1.exists()) {
                        fileToCheck = new java.io.File(Environment.getDataDirectory() + java.io.File.separator + "print_output.pdf");
                        if (fileToCheck.exists()) {

                            Toast.makeText(context, "file found. sending..", Toast.LENGTH_SHORT).show();
                            java.io.File file = new java.io.File(Environment.getDataDirectory() + java.io.File.separator + "print_output.pdf");
                            if (printMode.equals("EisprajiPrint")) {
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                String uriText = "mailto:";

                                intent.setData(Uri.parse(uriText));
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{pr_mailpelati});
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Απόδειξη είσπραξης");
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(intent);
                                }

                            }

                        }
                    }
                }
            }

            } catch(Exception e){
            }
            //finish the activity
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }

        }



    /**
     * Determine is the current page is within the page range.
     *@param pageRanges
     *A page range is {startPage,endPage}. Page numbers are zero based
     * @param page
     *
     * The requested page number to check
     *@return true is in range
     */

    private boolean pageInRange(PageRange[] pageRanges, int page) {
        // Both ends of each range are inclusive, so {0,2} covers pages 0, 1 and 2; an empty array
        // matches no page.
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Encodes input as a QR code at a requested 200×200 and copies the matrix into a bitmap with
     * black for set modules and white otherwise; returns null on a WriterException.
     */
    public Bitmap generateQRCode(String input) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Width and height are read back from the matrix rather than assumed, so the pixel
            // loops follow whatever size the writer produced.
            BitMatrix bitMatrix = writer .encode(input, BarcodeFormat.QR_CODE, 200, 200);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same bitmap conversion for EAN-13 bars, so input must be a valid EAN-13 digit string;
     * drawPage scales the result into a 30×30 square.
     */
    public Bitmap generateBarCode(String input) {
        EAN13Writer writer = new EAN13Writer();
        try {
            BitMatrix bitMatrix = writer .encode(input, BarcodeFormat.EAN_13, 200, 200);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the receipt text over the payment background, replacing any earlier MainText. The
     * first row holds type (40), number (12), series (7) and date (42); rows below put customer
     * values in 42 columns after a 10-space margin, with issuer values 13 spaces to their right.
     * Amounts come from String.valueOf(double) right-aligned to 16, so 12.5 prints as twelve
     * spaces then "12.5".
     */
    public void DoMailText(){

        MainText = return_AllignedSpace(this.pr_tiposApodiktikou,  40, ALLIGN_MODE.LEFT) +   repeat(" ",1);
        MainText += return_AllignedSpace(String.valueOf(this.pr_arithmos),   12, ALLIGN_MODE.LEFT) + repeat(" ", 1);
        MainText += return_AllignedSpace(String.valueOf(this.pr_seira),  7, ALLIGN_MODE.LEFT) + repeat(" ", 1);
        MainText += return_AllignedSpace(String.valueOf(this.pr_date),   42, ALLIGN_MODE.LEFT);
        MainText += repeat("\n", 4);
        MainText += repeat(" ", 10);
        MainText += return_AllignedSpace(pr_kwdikospelati, 42, ALLIGN_MODE.LEFT) + repeat(" ", 13) +  return_AllignedSpace(stoixeiaEkdoti.getEtaireia(), 27, ALLIGN_MODE.LEFT);
        MainText += repeat("\n", 1);
        MainText += repeat(" ", 10);
        MainText += return_AllignedSpace(this.pr_epwnumia_pelati, 42, ALLIGN_MODE.LEFT) + repeat(" ", 13) +  return_AllignedSpace(stoixeiaEkdoti.getEpagelma(), 27, ALLIGN_MODE.LEFT);
        MainText += repeat("\n", 1);
        MainText += repeat(" ", 10);
        MainText += return_AllignedSpace(this.pr_epaggelma, 42, ALLIGN_MODE.LEFT) + repeat(" ", 13) +  return_AllignedSpace(stoixeiaEkdoti.getAddress(), 27, ALLIGN_MODE.LEFT);
        MainText += repeat("\n", 1);
        MainText += repeat(" ", 10);
        MainText += return_AllignedSpace(this.pr_afm, 42, ALLIGN_MODE.LEFT)+ repeat(" ", 13) +  return_AllignedSpace(stoixeiaEkdoti.getAfm(), 27, ALLIGN_MODE.LEFT);
        MainText += repeat("\n", 1);
        MainText += repeat(" ", 10);
        MainText += return_AllignedSpace(this.pr_tilefwno, 42, ALLIGN_MODE.LEFT);
        MainText += repeat("\n", 1);
        MainText += repeat(" ", 10);
        MainText += return_AllignedSpace(this.pr_sxolia, 42, ALLIGN_MODE.LEFT);
        // Six line breaks move the text down to the row of the form that holds the branch and the
        // three amounts.
        MainText += repeat("\n", 6);
        MainText += repeat(" ", 10);
        MainText +=  return_AllignedSpace(upokatastima, 41, ALLIGN_MODE.LEFT) + repeat(" ", 1);
        MainText +=  return_AllignedSpace(String.valueOf(this.pr_ypoloipo), 16, ALLIGN_MODE.RIGHT) + repeat(" ", 1) ;
        MainText +=  return_AllignedSpace(String.valueOf( this.pr_eispraxi), 16, ALLIGN_MODE.RIGHT) + repeat(" ", 1) ;
        MainText +=  return_AllignedSpace(String.valueOf(this.pr_neoupoloipo),  16, ALLIGN_MODE.RIGHT);

    }

    /**
     * Builds the A4 order header and replaces any earlier MainText, so each page restarts its text
     * here. The first row's widths 38+1+8+2+6+1+10+2+11+1+11 add up to 91 columns. Customer rows
     * start after an 8-space margin with the issuer column at 8+37+12 = 57.
     */
    public void DoHeader() {

        MainText =  return_AllignedSpace(eidos_parastatikou       ,                  38, ALLIGN_MODE.LEFT ) +   repeat(" ", 1);
        MainText +=  return_AllignedSpace(Arithmos           ,                  8, ALLIGN_MODE.RIGHT) +   repeat(" ", 2);
        MainText +=  return_AllignedSpace(seira                  ,                  6, ALLIGN_MODE.RIGHT) +   repeat(" ", 1);
        MainText +=  return_AllignedSpace(imerominia             ,                 10, ALLIGN_MODE.RIGHT) + repeat(" ", 2);
        MainText +=  return_AllignedSpace(Wraapostolis           ,                 11, ALLIGN_MODE.RIGHT) + repeat(" ", 1);
        MainText +=  return_AllignedSpace(Wraparadosis           ,                 11, ALLIGN_MODE.RIGHT);
        MainText +=  repeat("\n", 4);
        MainText +=  repeat(" ", 8);
        MainText +=  return_AllignedSpace(kodikos                ,                  37, ALLIGN_MODE.LEFT) + repeat(" ", 12) + return_AllignedSpace(stoixeiaEkdoti.getEtaireia()         ,                  33, ALLIGN_MODE.LEFT) ;
        MainText += repeat("\n", 1);
        MainText +=  repeat(" ", 8);
        MainText +=  return_AllignedSpace(pelatisname            ,                  37, ALLIGN_MODE.LEFT) + repeat(" ", 12) + return_AllignedSpace(stoixeiaEkdoti.getEpagelma()         ,                  33, ALLIGN_MODE.LEFT) ;
        MainText += repeat("\n", 1);
        MainText +=  repeat(" ", 8);
        MainText +=  return_AllignedSpace(epaggelma              ,                  37, ALLIGN_MODE.LEFT) + repeat(" ", 12) + return_AllignedSpace(stoixeiaEkdoti.getAddress()         ,                  33, ALLIGN_MODE.LEFT) ;
        MainText += repeat("\n", 1);
        MainText +=  repeat(" ", 8);
        MainText +=  return_AllignedSpace(pelatisdoi             ,                  37, ALLIGN_MODE.LEFT) + repeat(" ", 12) + return_AllignedSpace(stoixeiaEkdoti.getAfm()             ,                  33, ALLIGN_MODE.LEFT) ;
        MainText += repeat("\n", 1);
        MainText +=  repeat(" ", 8);
        MainText +=  return_AllignedSpace(Address                ,                  37, ALLIGN_MODE.LEFT);
        MainText += repeat("\n", 1);
        MainText +=  repeat(" ", 8);
        MainText +=  return_AllignedSpace(perioxi                ,                  37, ALLIGN_MODE.LEFT);
        MainText += repeat("\n", 1);
        MainText +=  repeat(" ", 8);
        // Transport rows place their value at 8+37+16 = 61 columns.
        MainText +=  return_AllignedSpace(poli                   ,                  37, ALLIGN_MODE.LEFT) + repeat(" ", 16) + return_AllignedSpace(toposFortwsis            ,                  33, ALLIGN_MODE.LEFT);
        MainText += repeat("\n", 1);
        MainText +=  repeat(" ", 8);
        MainText +=  return_AllignedSpace(Telephone              ,                  37, ALLIGN_MODE.LEFT) + repeat(" ", 16) + return_AllignedSpace(toposProorismoy          ,                  33, ALLIGN_MODE.LEFT);
        MainText += repeat("\n", 1);
        MainText +=  repeat(" ", 8);
        MainText +=  return_AllignedSpace(sxolia                 ,                  37, ALLIGN_MODE.LEFT) + repeat(" ", 16) + return_AllignedSpace(troposDiakinisis         ,                  33, ALLIGN_MODE.LEFT);
        MainText += repeat("\n", 1);
        MainText +=  repeat(" ", 8);
        // 8+53 also gives 61, so the purpose of movement lines up under the other transport
        // values.
        MainText +=  repeat(" ", 53) + return_AllignedSpace(skoposDiakinisis         ,                  12, ALLIGN_MODE.LEFT);
        MainText += repeat("\n", 3);
    }

    /* THIS IS THE A4 PART */
    public void doMainText(){

        // rest holds the part of a long description still waiting to be printed on continuation
        // lines.
        String rest;

        // Appends item rows starting at MainOrderItemIndex. Before each item it checks whether the
        // current line count plus that item's lines at 37 columns reaches 23; if so it raises
        // totalpages and stops, leaving the item for the next page. With 20 lines used, a 3-line
        // item gives 23 and is deferred.
        for (int i = MainOrderItemIndex; i < order_items.size(); i++)  {
            if (( A4orderLines + ( count_perigrafilines(order_items.get(i).getKinonomasia(),37) ) )  >= max_lines_allowed) {
                totalpages++;
                break;
            }

            // Descriptions over 37 characters print their first 37 in the row, and the remainder
            // follows on lines indented 12 spaces, which is the 11-column code plus its separator,
            // so it lines up under the description column.
            if (order_items.get(i).getKinonomasia().trim().length()  > 37) {
                // The row widths 11+1+37+1+3+1+3+2+6+3+8+1+4+2+8 add up to 91 columns, the same as
                // the header row. The unit is cut to its 3-column width, and a shorter one is padded.
                // The (int) cast drops the fraction of the VAT rate, so 13.5 prints as 13.
                MainText += "\n" +  return_AllignedSpace(order_items.get(i).getKineidos().trim(),  11, ALLIGN_MODE.LEFT) + repeat(" ", 1) +  return_AllignedSpace(order_items.get(i).getKinonomasia().trim().substring(0,37),   37, ALLIGN_MODE.LEFT) +  repeat(" ", 1) +  return_AllignedSpace(String.valueOf((int) order_items.get(i).getFpa()),   3, ALLIGN_MODE.RIGHT) +  repeat(" ", 1) + return_AllignedSpace(order_items.get(i).getMonada(),   3, ALLIGN_MODE.LEFT) +  repeat(" ", 2) +  return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(order_items.get(i).getKinposot() )),   6, ALLIGN_MODE.RIGHT) +  repeat(" ", 3) +  return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(order_items.get(i).getTmonad() )),   8, ALLIGN_MODE.RIGHT) +  repeat(" ", 1) +  return_AllignedSpace( String.valueOf(GeneralUtils._2decimalsformat(order_items.get(i).getKinekptosi() )),  4, ALLIGN_MODE.RIGHT) +  repeat(" ", 2) +  return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat( order_items.get(i).getKinposo())),  8, ALLIGN_MODE.RIGHT) ;
                A4orderLines++;
                // rest is the text after the first 37 characters, trimmed; if nothing is left, no
                // continuation line is added.
                rest = order_items.get(i).getKinonomasia().substring(37).trim() ;
                // This local passed hides the field of the same name, so the wrapping here never
                // touches the kitchen header flag.
                boolean passed = false;
                if(!rest.isEmpty()){
                    passed = false;
                } else {
                    passed = true;
                }
                // Prints 37-character chunks while more than 37 remain, then the final piece. A
                // 100-character description gives the row with 37, a chunk of 37, then 26, adding
                // 3 lines, which matches count_perigrafilines at width 37.
                while (!passed) {
                    if (rest.length() > 37) {
                        MainText +=  "\n" +  repeat(" ", 12) +  rest.substring(0, 37);
                        A4orderLines++;
                        rest = rest.substring(37);
                        if(rest.length()>37){
                            passed=false;
                        } else {
                            passed=true;
                        }
                    } else {
                        passed = true;
                    }
                    if (passed) {
                        MainText +=  "\n" +  repeat(" ", 12) + rest;
                        A4orderLines++;
                    }
                }

            } else {

                // Descriptions that fit are padded to 37 so the later columns stay aligned.
                MainText += "\n" + return_AllignedSpace(order_items.get(i).getKineidos().trim(), 11, ALLIGN_MODE.LEFT) + repeat(" ", 1) + return_AllignedSpace(order_items.get(i).getKinonomasia().trim(), 37, ALLIGN_MODE.LEFT) + repeat(" ", 1) + return_AllignedSpace(String.valueOf((int) order_items.get(i).getFpa()), 3, ALLIGN_MODE.RIGHT) + repeat(" ", 1) + return_AllignedSpace(order_items.get(i).getMonada(), 3, ALLIGN_MODE.LEFT) + repeat(" ", 2) + return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(order_items.get(i).getKinposot())), 6, ALLIGN_MODE.RIGHT) + repeat(" ", 3) + return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(order_items.get(i).getTmonad())), 8, ALLIGN_MODE.RIGHT) + repeat(" ", 1) + return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(order_items.get(i).getKinekptosi())), 4, ALLIGN_MODE.RIGHT) + repeat(" ", 2) + return_AllignedSpace(String.valueOf(GeneralUtils._2decimalsformat(order_items.get(i).getKinposo())), 8, ALLIGN_MODE.RIGHT);
                A4orderLines++;

            }
            // The index advances only for items actually written, so a deferred item is the first
            // one on the next page.
            MainOrderItemIndex++;
        }

    }


    //TAKES BACKGROUND PHOTO
    public void changeBackgroundTemplate(String myImageName){
        // Downloads the fixed share file "eshop/customorder.jpg" into the app-private file
        // "customorder.jpg" and, if that file exists afterwards, loads it into background;
        // exceptions are printed and background stays as it was.
        try(Connection connection = client.connect(ipPhotos);) {
            AuthenticationContext ac = new AuthenticationContext(shareusername, sharepassword.toCharArray(), "");
            Session session = connection.authenticate(ac);

            try(DiskShare share = (DiskShare) session.connectShare(sharefolder);)
            {
                File f = share.openFile("eshop/customorder.jpg", EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
                int maxReadBufferSize = share.getTreeConnect().getSession().getConnection().getNegotiatedProtocol().getMaxReadSize();
                byte[] buffer = new byte[maxReadBufferSize];
                InputStream inputStream = f.getInputStream();
                // MODE_PRIVATE replaces any earlier copy of the file.
                FileOutputStream fileOutputStream = context.openFileOutput("customorder.jpg", Context.MODE_PRIVATE);

                int byteRead;
                while ((byteRead = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                fileOutputStream.close();

                if(context.getFileStreamPath("customorder.jpg").exists()){
                    background = Drawable.createFromPath(context.getFilesDir() + "/customorder.jpg");
                }

            } } catch (SocketException exception) {
            exception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pads with 28 minus the item lines so the totals row sits at the same height on every page:
     * 22 item lines give 6 line breaks, and 5 give 23. The totals row widths
     * 2+11+2+11+2+8+2+13+2+15+2+12+1+10 add up to 93 columns.
     */
    public void doFooter(){

        int erp;
        erp = 28 - A4orderLines;
        String finaltext = "";
        MainText += repeat("\n", erp);
        MainText +=  repeat(" ", 2) +  return_AllignedSpace(temaxia,     11, ALLIGN_MODE.LEFT) ;
        MainText +=  repeat(" ", 2) +  return_AllignedSpace(axiat,        11, ALLIGN_MODE.LEFT) ;
        MainText +=  repeat(" ", 2) +  return_AllignedSpace(ekptosi,      8, ALLIGN_MODE.LEFT) ;
        MainText +=  repeat(" ", 2) +  return_AllignedSpace(posostoekptosis, 13, ALLIGN_MODE.LEFT) ;
        MainText +=  repeat(" ", 2) +  return_AllignedSpace(katharoposo,    15, ALLIGN_MODE.LEFT) ;
        MainText +=  repeat(" ", 2) +  return_AllignedSpace(fpa,           12, ALLIGN_MODE.LEFT) ;
        MainText +=  repeat(" ", 1) +  return_AllignedSpace(telikoposo,    10, ALLIGN_MODE.LEFT) ;
        MainText +=  repeat("\n", 4);
        MainText +=  repeat(paratiriseis, 1);
        // The remarks are followed by enough line breaks to fill 15 lines: remarks of 150
        // characters count as 2 lines at 91 columns and get 13 breaks. A negative count from
        // repeat adds nothing.
        MainText +=  repeat("\n", 15 - count_perigrafilines(paratiriseis,91));
        // pagenumber has already been incremented by drawPage, so it is this page's 1-based
        // number; the total is the estimate from count_possible_pages.
        finaltext += repeat(" ",1) + "Σελίδα " + pagenumber + " από " + totalpossiblepages;

        MainText +=  finaltext;

    }

    /**
     * Assigned only by changeBackgroundTemplate; drawPage takes its backgrounds from app
     * resources.
     */
    Drawable background;



    /**
     * Increments the page number, prepares a black 9-point monospace paint and dispatches on
     * printMode; a mode matching no case leaves the page blank. The column layouts count
     * characters, so they depend on the monospace face.
     */
    private void drawPage(PdfDocument.Page page) {
        Canvas canvas = page.getCanvas();

        pagenumber++;

        TextPaint paint = new TextPaint();

        paint.setTypeface(Typeface.create("monospace", Typeface.NORMAL));
        paint.setColor(Color.BLACK);
        paint.setTextSize(9);

        switch (this.printMode){

            case "kitchenprint":

                int pagewidth = canvas.getWidth();
                // Canvas translations add up for the rest of the page, so each later translate is
                // relative to the previous position.
                canvas.translate(20,30); //+down , -up

                // The header is drawn only while passed is false, which is the first kitchen page
                // after onLayout; 30 points of margin and 170 for the header are counted as used.
                if(passed==false) {
                    usedHeight+=30;

                    startText();
                    // The end index length-1 leaves out the trailing "\n" that startText adds; the
                    // same pattern drops the last newline of the item text, bottom text and
                    // closing text.
                    StaticLayout textLayout = StaticLayout.Builder.obtain(this.ActualPrintText, 0, this.ActualPrintText.length()-1, paint, canvas.getWidth()).build();
                    textLayout.draw(canvas);
                    canvas.translate(0,170);
                    usedHeight+=170;
                    passed = true;
                }

                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(3);

                for (int i = this.countindex; i < this.order_items.size(); i++) {

                    // Each item takes 60 + 85 = 145 points, but 155 must be free before one is
                    // drawn. On a 792-point page the first page, starting at 200 used, takes 4
                    // items, and later pages, starting at 0, take 5.
                    if ((usedHeight + 155) > canvas.getHeight()) {
                        totalpages++;
                        break;
                    } else {
                        // When the SMB fetch succeeds, the item image is drawn into a 50×50 square
                        // at the left edge.
                        if(getImageBitmap(GeneralUtils.set_eidos_image( order_items.get(i).getKineidos())) !=null) { // if bitmap OK
                            canvas.drawBitmap(getImageBitmap(GeneralUtils.set_eidos_image( order_items.get(i).getKineidos())), null, new Rect(0, 0, 50, 50), null);
                        }
                        // The code and barcode text is shifted 60 points right to sit beside the
                        // image; the next translate moves back left and 60 down for the
                        // description block.
                        canvas.translate(60,0);
                        eidhText(order_items.get(i).getKineidos(), order_items.get(i).getApbarcd());

                        StaticLayout textLayout3 = StaticLayout.Builder.obtain(this.eidhtext, 0, this.eidhtext.length() - 1, paint, canvas.getWidth()).build();
                        textLayout3.draw(canvas);
                        canvas.translate(-60,60);
                        usedHeight+=60;

                        bottomtext(order_items.get(i).getKinonomasia(), String.valueOf( order_items.get(i).getKinposot()),String.valueOf(order_items.get(i).getApapothema()),String.valueOf(order_items.get(i).getApthesi()));
                        StaticLayout textLayoutC = StaticLayout.Builder.obtain(this.eidhbottomtext, 0, this.eidhbottomtext.length() - 1, paint, pagewidth).build();
                        textLayoutC.draw(canvas);

                        canvas.translate(0,85);
                        usedHeight+=85;
                        this.countindex++;
                    }

                } //for i  -  closes main iterative loop for items.

                // The closing block is drawn only after every item has been drawn and only when 40
                // points remain; otherwise another page is added, and that page, with no items
                // left, draws just the closing block.
                if(this.countindex==this.order_items.size()){
                    if(usedHeight+40 < canvas.getHeight()) {
                        endText();

                        StaticLayout textLayout4 = StaticLayout.Builder.obtain(this.finaltxt, 0, this.finaltxt.length() - 1, paint, canvas.getWidth()).build();
                        textLayout4.draw(canvas);
                        canvas.translate(0,25);
                        usedHeight+=25;

                        // The QR code is drawn at 50×50; the canvas then moves 100 right and 10
                        // down for a 30×30 barcode.
                        canvas.drawBitmap(generateQRCode("18714"), null, new Rect(0, 0, 50, 50), null);
                        canvas.translate(100,10);
                        usedHeight+=10;
                        canvas.drawBitmap(generateBarCode("1234567890128"), null, new Rect(0, 0, 30, 30), null);

                    }else {
                        this.totalpages++;
                    }
                }

                break;

            case "A4print":
                // A4 text is 10 points, and the form image is stretched over the whole page before
                // any text is drawn.
                paint.setTextSize(10);
                Drawable d = context.getResources().getDrawable(R.drawable.order);
                d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawBitmap(((BitmapDrawable) d).getBitmap(), null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                // The offset places the text inside the printed form's area.
                canvas.translate(20,96);
                // The header is rebuilt on every page, so each A4 page repeats the customer and
                // issuer details before continuing the item list.
                DoHeader();
                doMainText();
                doFooter();
                // The full length is laid out here because MainText ends with the page label, not
                // with a newline.
                StaticLayout textLayoutA4= StaticLayout.Builder.obtain(this.MainText, 0, this.MainText.length(), paint, canvas.getWidth()).build();
                textLayoutA4.draw(canvas);

                // Clearing the text and line count prepares the next A4 page to start clean.
                MainText = "";
                A4orderLines=0;


                break;

            // Receipt mode never raises totalpages, so a receipt prints as exactly one page.
            case "EisprajiPrint":

                paint.setTextSize(9);
                Drawable d4 = context.getResources().getDrawable(R.drawable.pliromipda);
                d4.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawBitmap(((BitmapDrawable) d4).getBitmap(), null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                // This offset places the receipt text inside the payment form's area.
                canvas.translate(24,150);
                DoMailText();

                StaticLayout textLayoutA41 = StaticLayout.Builder.obtain(this.MainText, 0, this.MainText.length(), paint, canvas.getWidth()).build();
                textLayoutA41.draw(canvas);

                MainText = "";
                A4orderLines=0;
                break;
        }

    }

}
