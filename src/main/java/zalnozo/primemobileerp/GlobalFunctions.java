/*
 * Each database method opens its own connection through ConnectionsClass, binds its values through
 * prepare and closes the connection in finally. Failures become a toast posted through showToast,
 * a printed stack trace, or a neutral return (null, 0, "" or an empty list), depending on the
 * method. The static fields are filled when the class loads, which reads App.get(), so
 * App.onCreate must have run before the first use. Date ranges come as text and become half-open
 * ranges, from the start of the first day up to the start of the day after the last one, through
 * parseDate and dayAfter. Writes that are kept in step on B ask isMirroredToB before the first
 * write, and the two print paths share getPrintJobLines to read a print job.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.jsoup.Jsoup;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zalnozo.primemobileerp.ApostolesCourier.ApostoliCourier;
import zalnozo.primemobileerp.dromologia.Dromologio;
import zalnozo.primemobileerp.dromologia.eidos_parastatikou_dromologiou;
import zalnozo.primemobileerp.pwliseis.Pwlisi;
import zalnozo.primemobileerp.tameio.KinisiTameiou;
import zalnozo.primemobileerp.tameio.tameioRecord;

/**
 * Session state (logged in, which company A/B is in use, whether B is reachable), the values of
 * PRMSHAREDPREFS the screens read (reloaded by refreshValues()), the device checks, the licence
 * check, and the database reads and writes of clients, receipts, sales, cash desk, routes and
 * courier shipments. Everything is static. Reads go to the company in use
 * (ConnectionsClass.ConnectionString); writes are repeated on B when the test company is kept in
 * step (bOk "1").
 */
public class GlobalFunctions {

    /**
     * App.get() returns the context stored in App.onCreate; before that it is null and the next
     * line throws.
     */
    private static Context context = App.get();
    private static SharedPreferences sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);

    /**
     * The public GSIS VAT registry service, used unless the setting "gsisurl" points elsewhere.
     */
    public static final String GSIS_DEFAULT_URL = "https://www1.gsis.gr/wsaade/RgWsPublic2/RgWsPublic2";

    // movement codes of KINHSEIS: receipt from a customer, payment to a supplier, and the invoice
    // movements offered for a new sale
    private static final int KINISI_EISPRAJI = 13, KINISI_PLIROMI = 15;
    /**
     * Inserted as text into the IN list of getTIMOLOGIAKESKINHSEIS, so it must stay a
     * comma-separated list of integer codes.
     */
    private static final String TIMOLOGIAKES_KINHSEIS = "1,2,11,7,21";

    //region session state
    /** true while the app works on B (the test company); set by ConnectionsClass.SwitchToB/SwitchtoA */
    public static boolean BLinkActivated = false;
    /** options.bOk == "1" at login: orders are kept in step on B */
    public static boolean BUP = false;
    /**
     * Written by checkConnectionToB and read by isMirroredToB; it stays false until a check is
     * made.
     */
    public static boolean hasConnectionToB = false;
    public static boolean isConnected = false;
    //endregion

    //region values from PRMSHAREDPREFS
    public static String bOk, mypelatis, actionPhone, etairia, clientAFM, dbversion;
    /**
     * 0 when not stored; ClientResults restricts users whose group is above 3 to their own
     * clients.
     */
    public static int Usergroup;
    public static boolean portraitSwitchLock, btprinterswitch;
    //endregion

    static {
        // Runs once when the class loads, so the preference fields are filled before any static
        // method reads them.
        refreshValues();
    }

    public static void refreshValues() {
        // the lookups here are called on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // StrictMode thread policies apply to the calling thread only, so network and disk calls
        // are allowed without penalty on whichever thread ran refreshValues.
        StrictMode.setThreadPolicy(policy);
        // The context and preferences are fetched again, so calling this after a setting is saved
        // makes the static fields show the new values.
        context = App.get();
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        // Missing keys read as "", 0 or false.
        bOk = sharedPreferences.getString("bOk", "");
        mypelatis = sharedPreferences.getString("mypelatis", "");
        actionPhone = sharedPreferences.getString("actionPhone", "");
        etairia = sharedPreferences.getString("etairia", "");
        clientAFM = sharedPreferences.getString("clientAFM", "");
        dbversion = sharedPreferences.getString("dbversion", "");
        Usergroup = sharedPreferences.getInt("Usergroup", 0);
        portraitSwitchLock = sharedPreferences.getBoolean("portraitSwitchLock", false);
        btprinterswitch = sharedPreferences.getBoolean("btprinterswitch", false);
    }

    public static boolean getBLINKactivated() {
        return BLinkActivated;
    }

    public static void setIsConnected(boolean connected) {
        isConnected = connected;
    }

    /**
     * Tests the connection to B and keeps the answer in hasConnectionToB.
     */
    public static boolean checkConnectionToB() {
        // The answer is cached, so isMirroredToB uses the result of the last test, not a new one.
        hasConnectionToB = ConnectionsClass.TestConnectionToB();
        return hasConnectionToB;
    }

    /**
     * Switches to the other company: from B back to A always, from A to B only when B answers.
     * True when it switched.
     */
    public static boolean GoToAlliEtaireia() {
        // Leaving B needs no test, so this direction always succeeds.
        if (BLinkActivated) {
            ConnectionsClass.SwitchtoA();
            return true;
        }
        // B is tested before switching, so an unreachable B leaves the app on A and returns false.
        if (!ConnectionsClass.TestConnectionToB()) {
            return false;
        }
        ConnectionsClass.SwitchToB();
        return true;
    }

    private static boolean isMirroredToB() {
        // Mirroring needs all three: the setting is "1", the last test reached B, and the app
        // works on A; when the app already works on B, the first write goes there and no second
        // write is made.
        return "1".equals(bOk) && hasConnectionToB && !BLinkActivated;
    }

    private static void showToast(final String text) {
        // Posting to the main looper lets worker threads show a toast, which needs a looper
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /*------------------------------------- DEVICE ------------------------------------------*/

    public static boolean ISSUNMI() {
        // Upper-cased so the maker name matches in any case; either the manufacturer or the brand
        // is enough.
        return Build.MANUFACTURER.toUpperCase().contains("SUNMI") || Build.BRAND.toUpperCase().contains("SUNMI");
    }

    /**
     * The Sunmi V2 Pro has the label printer.
     */
    public static boolean ISSUNMIV2PRO() {
        // Spaces become underscores, so a model reported as "V2 Pro" or as "V2_PRO" both match.
        return ISSUNMI() && Build.MODEL.toUpperCase().replace(" ", "_").contains("V2_PRO");
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Screen diagonal of 9 inches or more (tablets get the wide layouts).
     */
    public static boolean is9inchandMore(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Each side in inches is pixels divided by dots per inch on that axis; 1200/200 = 6 and
        // 1920/240 = 8 give a diagonal of 10, which counts as 9 or more.
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height) >= 9;
    }

    public static boolean HasInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network manager or no active network the answer is false.
        NetworkInfo network = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Tells the client on the route that the delivery is arriving.
     */
    public static void sendSMS(String phone) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits the text, with the company name appended, into SMS-sized parts
            // sent as one multipart message.
            smsManager.sendMultipartTextMessage(phone, null, smsManager.divideMessage(
                    "Το όχημα διανομής μας φτάνει σε λίγα λεπτά στον προορισμό σας. " + etairia), null, null);
        } catch (Exception e) {
            // Failures are shown as a toast, not thrown to the caller.
            showToast("Η αποστολή SMS απέτυχε : " + e.toString());
        }
    }

    public static void DeleteDirectoryRecursive(File file) throws IOException {
        GeneralUtils.deleteDirectoryRecursionJava6(file);
    }

    /**
     * The pages of the PDF from page fromPage on, each drawn on white at its own size.
     */
    public static ArrayList<Bitmap> pdftoBitmaps(Uri uri, Context ctx, int fromPage) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        // The try-with-resources block closes the renderer first and the file descriptor after it.
        try (ParcelFileDescriptor fd = ctx.getContentResolver().openFileDescriptor(uri, "r");
             PdfRenderer renderer = new PdfRenderer(fd)) {
            // fromPage counts from 0; a fromPage at or beyond the page count gives an empty list.
            for (int i = fromPage; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                // A new ARGB bitmap starts transparent; filling it white first keeps the blank
                // areas of the page white.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                // Each page is closed before the next one opens, since PdfRenderer allows only one
                // open page at a time.
                page.close();
                bitmaps.add(bitmap);
            }
        } catch (Exception e) {
            // On a failure the pages rendered up to that point are still returned.
            e.printStackTrace();
        }
        return bitmaps;
    }

    /**
     * Version of the vendor's news popup; 0 when the page can't be read.
     */
    public static int getPrimeMobilePopUpVersion() {
        try {
            // The page body must be a plain integer; a network failure, the 2-second timeout or
            // text that is not a number all give 0.
            return Integer.parseInt(Jsoup.connect("http://portal.example/Primeworks/PrimeMobilePopUpVersion.htm")
                    .timeout(2000)
                    .get().body().text().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /*------------------------------------- PRINTING ----------------------------------------*/

    public static BluetoothConnection getPairedBTprinter() {
        BluetoothConnection conn = BluetoothPrintersConnections.selectFirstPaired();
        // Up to two more attempts after the first, three lookups in all; null when none finds a
        // paired printer.
        for (int attempts = 0; conn == null && attempts < 2; attempts++) {
            conn = BluetoothPrintersConnections.selectFirstPaired();
        }
        return conn;
    }

    /**
     * The lines of a PrimeMobilePrintClass job, in order.
     */
    private static List<JsonObject> getPrintJobLines(String json) {
        List<JsonObject> lines = new ArrayList<>();
        // Jobs, rows and items are joined in document order, so a JSON with several jobs prints as
        // one stream of lines.
        for (JsonElement job : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("PrintJob")) {
            for (JsonElement row : job.getAsJsonObject().getAsJsonArray("LineItemsCollection")) {
                JsonArray items = row.getAsJsonObject().getAsJsonArray("currentLineItems");
                for (JsonElement item : items) {
                    lines.add(item.getAsJsonObject());
                }
            }
        }
        return lines;
    }

    private static String getString(JsonObject line, String key) {
        // An absent key or a JSON null reads as "", so optional properties need no checks by the
        // callers.
        return line.has(key) && !line.get(key).isJsonNull() ? line.get(key).getAsString() : "";
    }

    private static int getInt(JsonObject line, String key) {
        // An absent key or a JSON null reads as 0.
        return line.has(key) && !line.get(key).isJsonNull() ? line.get(key).getAsInt() : 0;
    }

    /**
     * The job as ESC/POS formatted text for a Bluetooth printer, copies times.
     */
    public static String getPrintJobsLabelPrint(String json, int copies, EscPosPrinter printer) {
        StringBuilder block = new StringBuilder();
        for (JsonObject line : getPrintJobLines(json)) {
            // "aligned" 0, 1 and 2 select the [L], [C] and [R] tags; out-of-range values are
            // clamped, so 5 gives [R] and -1 gives [L].
            String align = "[" + "LCR".charAt(Math.max(0, Math.min(2, getInt(line, "aligned")))) + "]";
            String barcode = getString(line, "barcodeStr").trim();
            String qrcode = getString(line, "qrcodeStr").trim();
            // Each line becomes one element, chosen in this order: QR code, barcode, image, text.
            if (!qrcode.isEmpty()) {
                block.append(align).append("<qrcode>").append(qrcode).append("</qrcode>\n");
            } else if (!barcode.isEmpty()) {
                String type;
                // barcodeType 0 prints as UPC-A and 3 as EAN-8; 2 prints as EAN-13 only for 12 or
                // 13 digits, and any other type or text prints as Code 128, so type 2 with
                // "ABC123" gives 128.
                switch (getInt(line, "barcodeType")) {
                    case 0:
                        type = "upca";
                        break;
                    case 3:
                        type = "ean8";
                        break;
                    case 2:
                        type = barcode.matches("\\d{12,13}") ? "ean13" : "128";
                        break;
                    default:
                        type = "128";
                }
                // barcodeTextPosition 0, 1 and 2 pick none, above or below; other values are
                // clamped into this range.
                String[] textPosition = {"none", "above", "below"};
                block.append(align).append("<barcode type='").append(type).append("' height='")
                        .append(getInt(line, "barcodeHeight"))
                        .append("' text='").append(textPosition[Math.max(0, Math.min(2, getInt(line, "barcodeTextPosition")))])
                        .append("'>").append(barcode).append("</barcode>\n");
            } else if (line.has("image") && line.get("image").isJsonPrimitive()) {
                // The image property holds base64 bytes; the decoded bitmap is turned by the
                // printer library into the hex form the <img> tag needs.
                byte[] png = Base64.decode(line.get("image").getAsString(), Base64.DEFAULT);
                Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
                block.append(align).append("<img>").append(PrinterTextParserImg.bitmapToHexadecimalString(printer, image)).append("</img>\n");
            } else {
                String text = getString(line, "text");
                // Only an explicit bold flag makes the line bold.
                boolean bold = line.has("bold") && line.get("bold").getAsBoolean();
                block.append(align).append(bold ? "<b>" + text + "</b>" : text).append("\n");
            }
        }
        StringBuilder result = new StringBuilder();
        // The whole block is repeated copies times; 0 copies gives "".
        for (int i = 0; i < copies; i++) {
            result.append(block);
        }
        return result.toString();
    }

    /**
     * Prints the job on the Sunmi printer, copies times; on label paper each copy is one label.
     */
    public static void SUNmiPrintJosLabelPrint(String json, SunmiPrinterService service, int copies, boolean isLabelPrint) {
        try {
            // The JSON is read once and the same lines are printed for every copy.
            List<JsonObject> lines = getPrintJobLines(json);
            for (int i = 0; i < copies; i++) {
                if (isLabelPrint) {
                    // labelLocate before and labelOutput after each copy put every copy on its own
                    // label.
                    service.labelLocate();
                }
                for (JsonObject line : lines) {
                    // The "aligned" value is passed to the printer as it is.
                    service.setAlignment(getInt(line, "aligned"), null);
                    String barcode = getString(line, "barcodeStr").trim();
                    String qrcode = getString(line, "qrcodeStr").trim();
                    if (!qrcode.isEmpty()) {
                        service.printQRCode(qrcode, 6, 1, null);
                        service.lineWrap(1, null);
                    } else if (!barcode.isEmpty()) {
                        service.printBarCode(barcode, getInt(line, "barcodeType"), getInt(line, "barcodeHeight"), 2, getInt(line, "barcodeTextPosition"), null);
                        service.lineWrap(1, null);
                    } else {
                        // Bold lines set value 1 and the other lines value 2 in style 1002, the
                        // same setting SUNmiPrintBarcode sets and then restores.
                        service.setPrinterStyle(1002, line.has("bold") && line.get("bold").getAsBoolean() ? 1 : 2);
                        // The font size comes from the line, or 24 when it is missing, 0 or
                        // negative.
                        service.setFontSize(getInt(line, "fontsize") > 0 ? getInt(line, "fontsize") : 24, null);
                        service.printText(getString(line, "text") + "\n", null);
                    }
                }
                if (isLabelPrint) {
                    service.labelOutput();
                } else {
                    // On roll paper three line feeds follow each copy.
                    service.lineWrap(3, null);
                }
            }
        } catch (Exception e) {
            // A printer exception ends the whole job; copies already printed stay printed, and the
            // message is shown as a toast.
            showToast(e.toString());
        }
    }

    /**
     * The item label (description, barcode, retail price) on the Sunmi printer, copies times.
     */
    public static void SUNmiPrintBarcode(String barcode, String perigrafi, double price, SunmiPrinterService service, int copies, boolean isLabelPrint) {
        int symbology;
        // The type code follows the length: 13 characters give 2, 12 give 0, 8 digits give 3,
        // anything else 8; these are the codes getPrintJobsLabelPrint maps to EAN-13, UPC-A and
        // EAN-8, and "12345" gets 8.
        if (barcode.length() == 13) {
            symbology = 2;
        } else if (barcode.length() == 12) {
            symbology = 0;
        } else if (barcode.length() == 8 && barcode.matches("\\d+")) {
            symbology = 3;
        } else {
            symbology = 8;
        }
        try {
            for (int i = 0; i < copies; i++) {
                if (isLabelPrint) {
                    service.labelLocate();
                }
                service.setAlignment(1, null);
                // Value 1 is set for the label text and reset to 2 after the price, so later
                // printing does not inherit it.
                service.setPrinterStyle(1002, 1);
                service.setFontSize(24, null);
                service.printText(perigrafi + "\n", null);
                service.printBarCode(barcode, symbology, 70, 2, 2, null);
                service.lineWrap(1, null);
                // The price is formatted by GeneralUtils._2decimalsformat and followed by the euro
                // sign.
                service.printText("Τιμή : " + GeneralUtils._2decimalsformat(price) + "€\n", null);
                service.setPrinterStyle(1002, 2);
                if (isLabelPrint) {
                    service.labelOutput();
                } else {
                    service.lineWrap(3, null);
                }
            }
        } catch (Exception e) {
            showToast(e.toString());
        }
    }

    /*------------------------------------- DATABASE HELPERS ------------------------------------*/

    static PreparedStatement prepare(Connection con, String query, Object... params) throws SQLException {
        // A missing connection fails as an SQLException, so callers' catch blocks handle it like
        // any other database error.
        if (con == null) {
            throw new SQLException("Δεν υπάρχει σύνδεση με τη βάση");
        }
        PreparedStatement ps = con.prepareStatement(query);
        for (int i = 0; i < params.length; i++) {
            // Values are bound in order from parameter 1, so their order must match the ? marks in
            // the query.
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /**
     * Errors on close are ignored; with a null connection the call throws, and that exception is
     * ignored as well.
     */
    private static void close(Connection con) {
        try {
            con.close();
        } catch (Exception e) {
        }
    }

    /**
     * The first column of the first row on the company in use; null when there is no row or on
     * any error.
     */
    private static Object getFirst(String query, Object... params) {
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            ResultSet rs = prepare(con, query, params).executeQuery();
            if (rs.next()) {
                // Only the first column of the first row is read; further rows are ignored.
                return rs.getObject(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(con);
        }
        return null;
    }

    private static int getFirstInt(String query, Object... params) {
        Object value = getFirst(query, params);
        // A null or non-numeric value gives 0, so 0 stands both for "no row" and for a stored 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    static double getFirstDouble(String query, Object... params) {
        Object value = getFirst(query, params);
        // A null or non-numeric value gives 0.
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    static String getFirstString(String query, Object... params) {
        Object value = getFirst(query, params);
        // The value as trimmed text; a missing row or a null value gives "".
        return value == null ? "" : value.toString().trim();
    }

    /**
     * A date as the screens show it, "d/M/yyyy" (also "dd/MM/yyyy"), optionally with " HH:mm".
     */
    private static Timestamp parseDate(String text) {
        // Empty or null text gives null, which binds as a null parameter.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            // The pattern with a time is tried first; text without a time fails it and is read by
            // the date-only pattern as midnight; text matching neither gives null. A new
            // SimpleDateFormat is made for each call, so concurrent callers never share one.
            return new Timestamp(new SimpleDateFormat("d/M/yyyy HH:mm").parse(text.trim()).getTime());
        } catch (ParseException e) {
            try {
                return new Timestamp(new SimpleDateFormat("d/M/yyyy").parse(text.trim()).getTime());
            } catch (ParseException ex) {
                return null;
            }
        }
    }

    /**
     * The start of the day after the given date, the end of a date range that includes that day.
     */
    private static Timestamp dayAfter(String text) {
        Calendar calendar = Calendar.getInstance();
        // parseDate gives midnight of the given day, and one day is added; the queries use < with
        // this value, so every time on the last day is included.
        calendar.setTime(parseDate(text));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /** A user space of 0 is stored as space 1 (the seat), as the orders do. */
    private static int xorosOfUser() {
        return ProductsClass.userXoros == 0 ? 1 : ProductsClass.userXoros;
    }

    /*------------------------------------- LICENCE -----------------------------------------*/

    /**
     * The PrimeWorks serial number the licence database holds; "" when it holds none.
     */
    public static String getsnumber() {
        Connection con = null;
        try {
            con = ConnectionsClass.startSpecificConnection(ConnectionsClass.MConnectionString);
            // With several licences, the one with the lowest serial is returned, trimmed.
            ResultSet rs = prepare(con, "select top 1 ml_serial from mobilelicences order by ml_serial").executeQuery();
            // A null serial is treated like no row and gives "".
            if (rs.next() && rs.getString(1) != null) {
                return rs.getString(1).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(con);
        }
        return "";
    }

    /**
     * True only when the licence database has a licence for this serial at this access level with
     * room for this device: a device already registered in AndroidLicenses keeps its place, a new
     * one needs fewer registered devices than the licence allows. Any failure answers no.
     */
    public static boolean getAndroidLicenceResult(String serial, int accessLevel, String deviceId) {
        if (serial == null || serial.isEmpty() || deviceId == null) {
            return false;
        }
        Connection con = null;
        int devices = 0;
        try {
            con = ConnectionsClass.startSpecificConnection(ConnectionsClass.MConnectionString);
            // A licence with a higher access level also covers a lower one; the device limit is
            // read from the first matching row.
            ResultSet rs = prepare(con, "select ml_devices from mobilelicences where ml_serial=? and ml_accesslevel>=?", serial, accessLevel).executeQuery();
            if (!rs.next()) {
                return false;
            }
            devices = rs.getInt(1);
        } catch (Exception e) {
            return false;
        } finally {
            // The licence connection is closed before the registration database is opened with the
            // same variable.
            close(con);
        }
        try {
            con = ConnectionsClass.startSpecificConnection(ConnectionsClass.AConnectionString);
            // Only the registrations of other devices are counted: with ml_devices 3, two others
            // give 2 < 3 and the device is allowed, three others give false.
            ResultSet rs = prepare(con, "select count(al_DeviceID) from AndroidLicenses where al_DeviceID<>?", deviceId).executeQuery();
            return rs.next() && rs.getInt(1) < devices;
        } catch (Exception e) {
            return false;
        } finally {
            close(con);
        }
    }

    /**
     * Stores a feedback ticket (JSON) in the given table of the management database, or of the
     * database of conString when one is given. True when it was stored.
     */
    public static boolean UploadTicket(String conString, String json, String table) {
        Connection con = null;
        try {
            // With no connection string given, the ticket goes to the management database.
            con = ConnectionsClass.startSpecificConnection(conString == null || conString.isEmpty() ? ConnectionsClass.MConnectionString : conString);
            // The table name is part of the SQL text, since a table name can't be bound as a
            // parameter; only the JSON is bound.
            prepare(con, "insert into " + table + " (pt_json) values (?)", json).executeUpdate();
            return true;
        } catch (Exception e) {
            showToast(e.toString());
            return false;
        } finally {
            close(con);
        }
    }

    /*------------------------------------- COMPANY -----------------------------------------*/

    /**
     * The cash-desk password of options: "" when there is none, null when it can't be read.
     */
    public static String getTameioCode() {
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            ResultSet rs = prepare(con, "select top 1 tameiocode from options").executeQuery();
            // A null password column reads as "", so "" means no password while null is kept for a
            // failed read.
            if (rs.next() && rs.getString(1) != null) {
                return rs.getString(1).trim();
            }
            return "";
        } catch (Exception e) {
            showToast(e.toString());
            return null;
        } finally {
            close(con);
        }
    }

    public static LinkedHashMap<Integer, String> getApothikes() {
        // The LinkedHashMap keeps the ORDER BY order, id ascending.
        return getLookup("select apoid,apoperifrafi from apothikes order by apoid");
    }

    public static List<String> getMesaDiakinisis() {
        List<String> list = new ArrayList<>();
        // Only the descriptions, in id order; the ids are dropped.
        for (String meso : getLookup("select mdid,mdperigrafi from mesadiakinisis order by mdid").values()) {
            list.add(meso);
        }
        return list;
    }

    /**
     * The invoice movements offered for a new sale, code → description.
     */
    public static LinkedHashMap<Integer, String> getTIMOLOGIAKESKINHSEIS() {
        // The codes come from TIMOLOGIAKES_KINHSEIS as text in the IN list.
        return getLookup("select kodikos,perigrafi from kinhseis where kodikos in (" + TIMOLOGIAKES_KINHSEIS + ") order by kodikos");
    }

    /**
     * Column 1 is read as the integer key and column 2 as the text; on an error the map holds the
     * rows read until then.
     */
    private static LinkedHashMap<Integer, String> getLookup(String query, Object... params) {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            ResultSet rs = prepare(con, query, params).executeQuery();
            while (rs.next()) {
                // Null descriptions become "" and the rest are trimmed; a repeated key keeps its
                // first position and takes the later text.
                map.put(rs.getInt(1), rs.getString(2) == null ? "" : rs.getString(2).trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(con);
        }
        return map;
    }

    /**
     * The series that have a counter for this movement.
     */
    public static List<String> getSeiresforKinhsh(int kinisi) {
        List<String> seires = new ArrayList<>();
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            // The series are those of the counter that the movement's kinhseis.athristis points
            // to.
            ResultSet rs = prepare(con, "select athristes.athseira from athristes inner join kinhseis on kinhseis.athristis=athristes.athid where kinhseis.kodikos=? order by athristes.athseira", kinisi).executeQuery();
            while (rs.next()) {
                seires.add(rs.getString(1) == null ? "" : rs.getString(1).trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(con);
        }
        return seires;
    }

    /**
     * The next number of the movement's counter for this series; 0 when there is none.
     */
    public static int getAthaaforID(int kinisi, String seira) {
        // 0 both when the movement or series has no counter and when the counter itself holds 0.
        return getFirstInt("select athristes.athaa from athristes inner join kinhseis on kinhseis.athristis=athristes.athid where kinhseis.kodikos=? and athristes.athseira=?", kinisi, seira);
    }

    /*------------------------------------- CLIENTS -----------------------------------------*/

    /**
     * The contact with this EEAA; null when there is none.
     */
    public static Client getPelatisInfoObject(int EEAA) {
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            ResultSet rs = prepare(con, "select EEAA,EKWDIKOS,EPWLHTHS,EKATHGORIA,EFPA,EEPWNYMIA,EEPAGELMA,EDIEYUYNSH,EPERIOXI,ETT,EPOLH,EAFM,EDOYSTR,ETHL1,ETHL2,EKINHTO,EEMAIL,EWEB,"
                    + "EEPWNYMO,EONOMA,ESYSTASH,ESXOLIA,EMEMO,ESTZIROS,EYPOLOIPO,ETELKINISI,ETYPOS,EPLAFON,EAXIOGRAFA,EEKPTOSI,EENERGOS,EETRPLIROMIS from epafes where EEAA=?", EEAA).executeQuery();
            if (rs.next()) {
                // The detail read also fills the columns the list query skips: memo, discount,
                // active flag and payment terms.
                return new Client(rs.getInt("EEAA"), rs.getInt("EKWDIKOS"), rs.getInt("EPWLHTHS"), rs.getInt("EKATHGORIA"), rs.getInt("EFPA"),
                        rs.getString("EEPWNYMIA"), rs.getString("EEPAGELMA"), rs.getString("EDIEYUYNSH"), rs.getString("EPERIOXI"), rs.getString("ETT"),
                        rs.getString("EPOLH"), rs.getString("EAFM"), rs.getString("EDOYSTR"), rs.getString("ETHL1"), rs.getString("ETHL2"),
                        rs.getString("EKINHTO"), rs.getString("EEMAIL"), rs.getString("EWEB"), rs.getString("EEPWNYMO"), rs.getString("EONOMA"),
                        rs.getString("ESYSTASH"), rs.getString("ESXOLIA"), rs.getString("EMEMO"), rs.getFloat("ESTZIROS"), rs.getFloat("EYPOLOIPO"),
                        rs.getTimestamp("ETELKINISI"), rs.getInt("ETYPOS"), rs.getFloat("EPLAFON"), rs.getFloat("EAXIOGRAFA"), rs.getFloat("EEKPTOSI"),
                        rs.getBoolean("EENERGOS"), rs.getString("EETRPLIROMIS"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(con);
        }
        return null;
    }

    /**
     * The EEAA of the customer with this AFM; 0 when there is none.
     */
    public static int getPelatisEEAA(String afm) {
        // Only customers (ETYPOS 1) are searched, with the AFM trimmed.
        return getFirstInt("select top 1 EEAA from epafes where EAFM=? and ETYPOS=1", afm.trim());
    }

    /**
     * True when a customer with another code already has this AFM.
     */
    public static boolean checkDuplicateAFM(String afm, String kwdikos) {
        int code;
        try {
            // A code that doesn't parse counts as 0, so any customer with this AFM whose code is
            // not 0 makes it a duplicate.
            code = Integer.parseInt(kwdikos.trim());
        } catch (Exception e) {
            code = 0;
        }
        return getFirstInt("select top 1 EEAA from epafes where EAFM=? and ETYPOS=1 and EKWDIKOS<>?", afm.trim(), code) != 0;
    }

    /**
     * The next free customer code.
     */
    public static int getClientCode() {
        // The highest customer code plus one; 1 when there are no customers.
        return getFirstInt("select isnull(max(EKWDIKOS),0)+1 from epafes where ETYPOS=1");
    }

    public static LinkedHashMap<Integer, Ypokatastima> getYpokatastimataForPelati(int EEAA) {
        LinkedHashMap<Integer, Ypokatastima> map = new LinkedHashMap<>();
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            ResultSet rs = prepare(con, "select ypid,ypno,ypaadecode,ypkatfpa,ypmetafid,ypdief,ypperioxi,yppoli,yptil,ypsxolia,yptt,ypemail from ypokatastimata where ypeeaa=? order by ypno", EEAA).executeQuery();
            while (rs.next()) {
                // Keyed by ypid and kept in ypno order; every text column is trimmed with null
                // read as "".
                map.put(rs.getInt("ypid"), new Ypokatastima(rs.getInt("ypid"), rs.getInt("ypno"), rs.getInt("ypaadecode"), rs.getInt("ypkatfpa"), rs.getInt("ypmetafid"),
                        trim(rs.getString("ypdief")), trim(rs.getString("ypperioxi")), trim(rs.getString("yppoli")), trim(rs.getString("yptil")),
                        trim(rs.getString("ypsxolia")), trim(rs.getString("yptt")), trim(rs.getString("ypemail"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(con);
        }
        return map;
    }

    private static String trim(String text) {
        // Null-safe trim used by the readers here: null becomes "".
        return text == null ? "" : text.trim();
    }

    /**
     * Writes the contact of this code and type from column → value fields: updates it when it
     * exists, else (unless updateOnly) adds it. Done on the company in use and, when the test
     * company is kept in step, on B. processFinish gets the code, or "" when the write failed.
     */
    public static class AlterOrCreateNewContact extends AsyncTask<Void, Void, String> {
        private AsyncResponse response;
        private boolean updateOnly;
        private int typos;
        private String kwdikos;
        /**
         * Column name to value: the names go into the SQL text and only the values are bound.
         */
        private HashMap<String, Object> fields;

        public AlterOrCreateNewContact(AsyncResponse response, boolean updateOnly, int typos, String unused1, String kwdikos,
                                       HashMap<String, Object> fields, Object unused2) {
            this.response = response;
            this.updateOnly = updateOnly;
            this.typos = typos;
            this.kwdikos = kwdikos;
            this.fields = fields;
        }

        /**
         * Each call closes the connection it is given, so every write needs a fresh connection.
         */
        private void write(Connection con) throws SQLException {
            try {
                // kwdikos must be an integer string; a NumberFormatException reaches
                // doInBackground's catch and the callback gets "".
                int code = Integer.parseInt(kwdikos);
                ResultSet rs = prepare(con, "select EEAA from epafes where EKWDIKOS=? and ETYPOS=?", code, typos).executeQuery();
                boolean exists = rs.next();
                rs.close();
                List<Object> params = new ArrayList<>();
                StringBuilder columns = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                for (Map.Entry<String, Object> entry : fields.entrySet()) {
                    // An existing contact keeps its type, so an ETYPOS field is left out of the
                    // update.
                    if (exists && entry.getKey().equalsIgnoreCase("ETYPOS")) {
                        continue;
                    }
                    // The same loop builds "A=?,B=?" for an update or "A,B" with "?,?" for an
                    // insert, and collects the values in the same order; fields EEPWNYMIA and EAFM
                    // give "update epafes set EEPWNYMIA=?,EAFM=? where EKWDIKOS=? and ETYPOS=?" or
                    // "insert into epafes (EEPWNYMIA,EAFM,ETYPOS,EKWDIKOS) values (?,?,?,?)".
                    columns.append(columns.length() == 0 ? "" : ",").append(entry.getKey()).append(exists ? "=?" : "");
                    marks.append(marks.length() == 0 ? "?" : ",?");
                    params.add(entry.getValue());
                }
                if (exists) {
                    // The code and type fill the two ? marks of the WHERE clause, after the field
                    // values.
                    params.add(code);
                    params.add(typos);
                    prepare(con, "update epafes set " + columns + " where EKWDIKOS=? and ETYPOS=?", params.toArray()).executeUpdate();
                } else if (!updateOnly) {
                    // A new contact gets ETYPOS from typos unless the fields already set it.
                    if (!fields.containsKey("ETYPOS")) {
                        columns.append(",ETYPOS");
                        marks.append(",?");
                        params.add(typos);
                    }
                    params.add(code);
                    prepare(con, "insert into epafes (" + columns + ",EKWDIKOS) values (" + marks + ",?)", params.toArray()).executeUpdate();
                } else {
                    // In update-only mode a missing contact is an error, shown as a toast, and the
                    // callback gets "".
                    throw new SQLException("Δεν βρέθηκε επαφή με κωδικό " + kwdikos);
                }
            } finally {
                close(con);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Decided once before the first write, so both writes follow the same decision.
                boolean toB = isMirroredToB();
                write(ConnectionsClass.startConnection());
                if (toB) {
                    // B is written only after the write on the company in use succeeded; if that
                    // first write throws, B is not attempted.
                    write(ConnectionsClass.startSpecificConnection(ConnectionsClass.BConnectionString));
                }
                // The callback gets the code that was given, not the contact's EEAA.
                return kwdikos;
            } catch (Exception e) {
                showToast(e.toString());
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (response != null) {
                response.processFinish(result);
            }
        }
    }

    /**
     * Looks the AFM up in the GSIS VAT registry (setting "gsisurl", the public service by
     * default; its access codes in "gsisusername"/"gsispassword"). processFinish gets an
     * EtaireiaInfoFromGSIS, or null when the lookup failed (the reason is shown as a toast).
     */
    public static class getVatfromGSIS extends AsyncTask<Void, Void, EtaireiaInfoFromGSIS> {
        private String afm;
        private Context ctx;
        private AsyncResponse response;
        private WaitDialog waitDialog;
        private String error;

        public getVatfromGSIS(String afm, Context ctx, AsyncResponse response) {
            this.afm = afm.trim();
            this.ctx = ctx;
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            // If the dialog cannot be created or shown, the error is ignored and the lookup still
            // runs.
            try {
                waitDialog = new WaitDialog(ctx);
                waitDialog.setMessage("Αναζήτηση στοιχείων ΑΦΜ..");
                waitDialog.show();
            } catch (Exception e) {
            }
        }

        private static String escape(String text) {
            // Escaping &, < and > keeps the user name, password and AFM from breaking the XML of
            // the envelope.
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        @Override
        protected EtaireiaInfoFromGSIS doInBackground(Void... voids) {
            HttpURLConnection http = null;
            SharedPreferences settings = ctx.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
            try {
                // A SOAP 1.2 envelope with a WS-Security username token built from the stored
                // credentials, asking for the data of one AFM.
                String envelope = "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\""
                        + " xmlns:ns1=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\""
                        + " xmlns:ns2=\"http://rgwspublic2/RgWsPublic2Service\" xmlns:ns3=\"http://rgwspublic2/RgWsPublic2\">"
                        + "<env:Header><ns1:Security><ns1:UsernameToken>"
                        + "<ns1:Username>" + escape(settings.getString("gsisusername", "")) + "</ns1:Username>"
                        + "<ns1:Password>" + escape(settings.getString("gsispassword", "")) + "</ns1:Password>"
                        + "</ns1:UsernameToken></ns1:Security></env:Header>"
                        + "<env:Body><ns2:rgWsPublic2AfmMethod><ns2:INPUT_REC>"
                        + "<ns3:afm_called_by/><ns3:afm_called_for>" + escape(afm) + "</ns3:afm_called_for>"
                        + "</ns2:INPUT_REC></ns2:rgWsPublic2AfmMethod></env:Body></env:Envelope>";
                // The stored "gsisurl" is used when set; otherwise the default URL.
                http = (HttpURLConnection) new URL(settings.getString("gsisurl", GSIS_DEFAULT_URL)).openConnection();
                // 10 seconds to connect and 20 seconds to read before the lookup fails.
                http.setConnectTimeout(10000);
                http.setReadTimeout(20000);
                http.setDoOutput(true);
                http.setRequestMethod("POST");
                http.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8");
                // The stream is closed after the body is written, so the whole request is sent
                // before the response is read.
                try (OutputStream out = http.getOutputStream()) {
                    out.write(envelope.getBytes(StandardCharsets.UTF_8));
                }
                HashMap<String, String> values = new HashMap<>();
                List<String> activities = new ArrayList<>();
                List<String> kinds = new ArrayList<>();
                // For HTTP 400 and above the error stream is parsed, so a SOAP fault's text can
                // still explain the failure.
                try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                    parser.setInput(in, "UTF-8");
                    // tag holds the element whose text is being read; an end tag clears it, so
                    // whitespace after a child element is not taken as its parent's text.
                    String tag = "";
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event == XmlPullParser.START_TAG) {
                            tag = parser.getName();
                        } else if (event == XmlPullParser.END_TAG) {
                            tag = "";
                        } else if (event == XmlPullParser.TEXT && !tag.isEmpty()) {
                            // Activity descriptions and kinds are kept in order, so description i
                            // goes with kind i.
                            if (tag.equals("firm_act_descr")) {
                                activities.add(parser.getText());
                            } else if (tag.equals("firm_act_kind")) {
                                kinds.add(parser.getText().trim());
                            } else if (!values.containsKey(tag)) {
                                values.put(tag, parser.getText());
                            }
                        }
                    }
                }
                String errorCode = trim(values.get("error_code"));
                // The lookup fails when the registry returns an error code or neither name field;
                // the reason is error_descr, else the fault's Text, else the code with the HTTP
                // status.
                if (!errorCode.isEmpty() || (!values.containsKey("onomasia") && !values.containsKey("commer_title"))) {
                    String reason = trim(values.containsKey("error_descr") ? values.get("error_descr") : values.get("Text"));
                    error = "Η αναζήτηση ΑΦΜ απέτυχε : " + (reason.isEmpty() ? errorCode + " (HTTP " + http.getResponseCode() + ")" : reason);
                    return null;
                }
                // the main activity (kind 1), else the first one listed
                String activity = activities.isEmpty() ? "" : activities.get(0);
                // With kinds "2","1" and activities A,B the result is B; with no kind "1" it is A;
                // with no activities it is "".
                for (int i = 0; i < activities.size() && i < kinds.size(); i++) {
                    if (kinds.get(i).equals("1")) {
                        activity = activities.get(i);
                        break;
                    }
                }
                // the registry flags a deactivated AFM with 2 (active: 1); the callers read "0" as inactive
                return new EtaireiaInfoFromGSIS(values.get("commer_title"), values.get("onomasia"),
                        "2".equals(trim(values.get("deactivation_flag"))) ? "0" : values.get("deactivation_flag"),
                        values.get("doy_descr"), activity, values.get("legal_status_descr"), values.get("postal_address"),
                        values.get("postal_address_no"), values.get("postal_zip_code"), values.get("postal_area_description"));
            } catch (Exception e) {
                // The message is kept in a field and shown in onPostExecute, because a toast from
                // this worker thread would need a looper.
                error = "Η αναζήτηση ΑΦΜ απέτυχε : " + e.toString();
                return null;
            } finally {
                if (http != null) {
                    // The HTTP connection is released on every path.
                    http.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(EtaireiaInfoFromGSIS info) {
            try {
                waitDialog.dismiss();
            } catch (Exception e) {
            }
            // The message is shown first, and the callback still runs, with null on failure.
            if (error != null) {
                Toast.makeText(ctx, error, Toast.LENGTH_LONG).show();
            }
            if (response != null) {
                response.processFinish(info);
            }
        }
    }

    /*------------------------------------- RECEIPTS ----------------------------------------*/

    /**
     * Posts a receipt from a customer (typos "1", movement 13) or a payment to a supplier
     * (typos "0", movement 15): a KINMAST row numbered from the movement's counter in the user's
     * series, the contact's balance lowered by the amount and, for today's cash (simeriniKinisi),
     * a cash-desk row under the category of that movement. Repeated on B with eeaaB when the
     * test company is kept in step. cb gets the new movement id, or null when it failed.
     */
    public static void doEispraji(final int eeaa, final int eeaaB, final String kwdikos, final String typos, final String epwnymia,
                                  final String aitiologia, final double poso, final String kwdPoliti, final String kwdPoliti2,
                                  final String logariasmos, final Integer logariasmosId, final int katigoriaPelati,
                                  final boolean simeriniKinisi, final Integer ypokatastimaId, final AlertDialog dlg, final AsyncResponse cb) {
        // Typos "0" is a payment to a supplier, movement 15; any other typos is a receipt,
        // movement 13.
        final int kinisi = typos.trim().equals("0") ? KINISI_PLIROMI : KINISI_EISPRAJI;
        new AsyncTask<Void, Void, Integer>() {
            private WaitDialog waitDialog;

            @Override
            protected void onPreExecute() {
                try {
                    // The wait dialog uses the given dialog's context; if it can't be shown, the
                    // posting runs without it.
                    waitDialog = new WaitDialog(dlg.getContext());
                    waitDialog.show();
                } catch (Exception e) {
                }
            }

            private int post(Connection con, int pelatisEEAA, int kmno) throws SQLException {
                try {
                    // With autocommit off, the KINMAST row, the balance change and the cash-desk
                    // row are committed together or rolled back together.
                    con.setAutoCommit(false);
                    // Net and payable are both the amount; a payment puts it in kmxreosi and a
                    // receipt in kmpistosi, with the other column 0; the series is
                    // ProductsClass.Seira and the space comes from xorosOfUser.
                    prepare(con, "insert into kinmast (kmimerominia,kmno,kmlog,kmkinisi,kmtipos,kmpelatis,kmpelid,kmpliromi,kmplsxolia,kmpolitou,kmposo,kmpliroteo,"
                                    + "kmxreosi,kmpistosi,kmlogariasmos,kmipokatastima,kmxorosid,kmuser) values (getdate(),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            kmno, ProductsClass.Seira, kinisi, Integer.parseInt(typos.trim()), Integer.parseInt(kwdikos.trim()), pelatisEEAA, logariasmos,
                            aitiologia, Integer.parseInt(kwdPoliti), poso, poso, kinisi == KINISI_PLIROMI ? poso : 0d, kinisi == KINISI_EISPRAJI ? poso : 0d,
                            logariasmosId == null ? 0 : logariasmosId, ypokatastimaId == null ? 0 : ypokatastimaId, xorosOfUser(), ProductsClass.username).executeUpdate();
                    // The new row's id is read back as the highest kmid for this movement, number
                    // and contact, inside the same transaction.
                    ResultSet rs = prepare(con, "select max(kmid) from kinmast where kmkinisi=? and kmno=? and kmpelid=?", kinisi, kmno, pelatisEEAA).executeQuery();
                    rs.next();
                    int kmid = rs.getInt(1);
                    // Both kinds lower the balance by the amount: a balance of 500 with a receipt
                    // of 120 becomes 380.
                    prepare(con, "update epafes set eypoloipo=eypoloipo-? where EEAA=?", poso, pelatisEEAA).executeUpdate();
                    if (simeriniKinisi) {
                        // The cash row goes under the lowest category whose kintamomada equals the
                        // movement code, or 0 when there is none; a receipt is money in
                        // (tmxreosi), a payment money out (tmpistosi), and an empty reason is
                        // replaced by the name.
                        prepare(con, "insert into tameio (tmomada,tmxorosid,tmidmaster,tmimerominia,tmaitiologia,tmuser,tmeeaa,tmxreosi,tmpistosi) "
                                        + "values (isnull((select min(id) from kathgtameiou where kintamomada=?),0),?,?,getdate(),?,?,?,?,?)",
                                kinisi, xorosOfUser(), kmid, aitiologia.isEmpty() ? epwnymia : aitiologia, ProductsClass.username, pelatisEEAA,
                                kinisi == KINISI_EISPRAJI ? poso : 0d, kinisi == KINISI_PLIROMI ? poso : 0d).executeUpdate();
                    }
                    con.commit();
                    return kmid;
                } catch (SQLException e) {
                    try {
                        // The partial work is rolled back and the error rethrown to
                        // doInBackground; the connection is closed in finally either way.
                        con.rollback();
                    } catch (Exception ex) {
                    }
                    throw e;
                } finally {
                    close(con);
                }
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // Mirroring also needs the contact's id on B; with eeaaB 0 only the company in
                    // use is written.
                    boolean toB = isMirroredToB() && eeaaB != 0;
                    // The number is fetched once and used on both companies; 0 means no free
                    // counter, and nothing is written.
                    int kmno = ParaggeliesGlobalClass.getFinalAthristi(kinisi);
                    if (kmno == 0) {
                        showToast("Δεν βρέθηκε ελεύθερος αθροιστής για την σειρά " + ProductsClass.Seira);
                        return null;
                    }
                    int kmid = post(ConnectionsClass.startConnection(), eeaa, kmno);
                    // A failure on B is only shown; the movement on the company in use stays and
                    // its id is returned.
                    if (toB) {
                        try {
                            post(ConnectionsClass.startSpecificConnection(ConnectionsClass.BConnectionString), eeaaB, kmno);
                        } catch (Exception e) {
                            showToast(e.toString());
                        }
                    }
                    return kmid;
                } catch (Exception e) {
                    showToast(e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer kmid) {
                try {
                    waitDialog.dismiss();
                } catch (Exception e) {
                }
                if (kmid != null) {
                    // The success toast uses the class's stored context, not the dialog's.
                    Toast.makeText(context, "Η κίνηση καταχωρήθηκε επιτυχώς", Toast.LENGTH_SHORT).show();
                }
                if (cb != null) {
                    // The callback always runs, with null when the posting failed.
                    cb.processFinish(kmid);
                }
            }
        }.execute();
    }

    /**
     * The number of the latest receipt (typos "1") or payment (typos "0") of this series.
     */
    public static int GetAthristiNumber(String seira, String typos) {
        // The highest number used so far by this movement in this series; 0 when there is none.
        return getFirstInt("select max(kmno) from kinmast where kmkinisi=? and kmlog=?",
                typos.trim().equals("0") ? KINISI_PLIROMI : KINISI_EISPRAJI, seira);
    }

    /*------------------------------------- ORDERS (KINPARMAST) -----------------------------*/

    public static int PAR_GETKINNO(int kinid) {
        // Each PAR_ reader returns one column of the kinparmast row with this kinid, and 0 or ""
        // when there is no such row.
        return getFirstInt("select kinno from kinparmast where kinid=?", kinid);
    }

    public static int PAR_GETPELATISEEAA(int kinid) {
        return getFirstInt("select kinpelid from kinparmast where kinid=?", kinid);
    }

    public static int PAR_GETKINSTATUS(int kinid) {
        return getFirstInt("select kinstatus from kinparmast where kinid=?", kinid);
    }

    public static String PAR_GETKINSXOLIA1(int kinid) {
        // Read as nvarchar(500), so at most 500 characters come back.
        return getFirstString("select cast(kinsxolia1 as nvarchar(500)) from kinparmast where kinid=?", kinid);
    }

    public static String PAR_GETKINLOG(int kinid) {
        return getFirstString("select kinlog from kinparmast where kinid=?", kinid);
    }

    public static Date PAR_GETKINIMEROMINIA(int kinid) {
        Object value = getFirst("select kinimerominia from kinparmast where kinid=?", kinid);
        // Anything that is not a Date, including a missing row, gives null.
        return value instanceof Date ? (Date) value : null;
    }

    /*------------------------------------- ITEMS / GROUPS ----------------------------------*/

    /**
     * The item id (apid) of this code in A, or in B when fromB; 0 when there is none.
     */
    public static int getAPID(String kwdikos, boolean fromB) {
        Connection con = null;
        try {
            // The company is chosen explicitly by fromB, not by the company in use.
            con = ConnectionsClass.startSpecificConnection(fromB ? ConnectionsClass.BConnectionString : ConnectionsClass.AConnectionString);
            ResultSet rs = prepare(con, "select apid from apoeidh where apkodikos=?", kwdikos.trim()).executeQuery();
            return rs.next() ? rs.getInt(1) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            close(con);
        }
    }

    private static void linkToGroup(String conString, int apid, int omadaId) {
        Connection con = null;
        try {
            con = ConnectionsClass.startSpecificConnection(conString);
            // The link is added only when it is missing, so repeated calls never duplicate it.
            ResultSet rs = prepare(con, "select ajeidosid from omadesjoin where ajeidosid=? and ajOmadaID=?", apid, omadaId).executeQuery();
            if (!rs.next()) {
                prepare(con, "insert into omadesjoin (ajeidosid,ajOmadaID) values (?,?)", apid, omadaId).executeUpdate();
            }
        } catch (Exception e) {
            showToast(e.toString());
        } finally {
            close(con);
        }
    }

    /**
     * Puts the item into the group, in A with its A id and, when it exists there, in B with its B
     * id.
     */
    public static void InsertEidosInOmada(int apidA, int apidB, int omadaId) {
        // An id of 0 skips that company, so an item that getAPID did not find on B is linked only
        // on A.
        if (apidA != 0) {
            linkToGroup(ConnectionsClass.AConnectionString, apidA, omadaId);
        }
        if (apidB != 0) {
            linkToGroup(ConnectionsClass.BConnectionString, apidB, omadaId);
        }
    }

    public static void deleteEidosFromOmada(int apid, int omadaId) {
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            // Removes the link only on the company in use.
            prepare(con, "delete from omadesjoin where ajeidosid=? and ajOmadaID=?", apid, omadaId).executeUpdate();
        } catch (Exception e) {
            showToast(e.toString());
        } finally {
            close(con);
        }
    }

    /*------------------------------------- SALES (KINMAST) ---------------------------------*/

    // documents with items: every movement but receipts and payments
    private static final String PARASTATIKA = " kinmast.kmkinisi not in (" + KINISI_EISPRAJI + "," + KINISI_PLIROMI + ") ";

    /**
     * The sales (pwliseisOrAgores 1) or purchases of the space in the date range, newest first;
     * an empty list on error.
     */
    public static List<Pwlisi> getPwliseis(String date1, String date2, int xorosId, int pwliseisOrAgores) {
        List<Pwlisi> list = new ArrayList<>();
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            ResultSet rs = prepare(con, "select kinmast.kmimerominia,kinhseis.syntoma,kinmast.kmlog,couriertracking.ct_voucherNo,trpliromis.perigrafi as tropos,kinmast.kmuser,"
                            + "epafes.eepwnymia,kinmast.kmno,kinmast.kmid,epafes.eeaa,kinmast.kmtodelete,kinmast.kmidb,kinmast.kmektipomeno,kinmast.kmposo,kinmast.kmpliroteo,"
                            + "kinmast.kmsxolia2,kinmast.kmkinisi,kinmast.kmfortosis,kinmast.kmproorismos,kinmast.kmskopos,kinmast.kmmeso,kinmast.kmapotikiin,kinmast.kmapotikiout "
                            + "from kinmast inner join kinhseis on kinmast.kmkinisi=kinhseis.kodikos "
                            + "left join epafes on kinmast.kmtipos=epafes.etypos and kinmast.kmpelatis=epafes.ekwdikos "
                            + "left join trpliromis on kinmast.kmtrpliromis=trpliromis.id "
                            + "left join couriertracking on couriertracking.ct_invoiceID=kinmast.kmid "
                            + "where kinmast.kmimerominia>=? and kinmast.kmimerominia<? and kinmast.kmxorosid=? and kinmast.kmtipos=? and" + PARASTATIKA
                            + "order by kinmast.kmimerominia desc,kinmast.kmid desc",
                    parseDate(date1), dayAfter(date2), xorosId, pwliseisOrAgores == 1 ? 1 : 0).executeQuery();
            while (rs.next()) {
                list.add(new Pwlisi(rs.getTimestamp("kmimerominia"), rs.getString("syntoma"), rs.getString("kmlog"), rs.getString("ct_voucherNo"),
                        rs.getString("tropos"), rs.getString("kmuser"), rs.getString("eepwnymia"), rs.getInt("kmno"), rs.getInt("kmid"), rs.getInt("eeaa"),
                        rs.getInt("kmtodelete"), rs.getInt("kmidb"), rs.getInt("kmektipomeno"), rs.getDouble("kmposo"),
                        rs.getDouble("kmpliroteo") - rs.getDouble("kmposo"), rs.getDouble("kmpliroteo"), rs.getString("kmsxolia2"), rs.getInt("kmkinisi"),
                        rs.getString("kmfortosis"), rs.getString("kmproorismos"), rs.getString("kmskopos"), rs.getString("kmmeso"),
                        rs.getInt("kmapotikiin"), rs.getInt("kmapotikiout")));
            }
        } catch (Exception e) {
            showToast(e.toString());
        } finally {
            close(con);
        }
        return list;
    }

    private static double getKMSUM(String column, String date1, String date2, int xoros) {
        // The column name is part of the SQL text; only sales (kmtipos 1) with kmtodelete 0 are
        // summed, receipts and payments excluded, and a range with no rows gives 0.
        return getFirstDouble("select isnull(sum(" + column + "),0) from kinmast where kmimerominia>=? and kmimerominia<? and kmxorosid=? and kmtipos=1 and kmtodelete=0 and" + PARASTATIKA,
                parseDate(date1), dayAfter(date2), xoros);
    }

    /** Net value of the sales in the range (documents marked for deletion left out). */
    public static double getKMSUMposo(String date1, String date2, int xoros) {
        return getKMSUM("kmposo", date1, date2, xoros);
    }

    /** Payable value of the sales in the range. */
    public static double getKMSUMPliroteo(String date1, String date2, int xoros) {
        return getKMSUM("kmpliroteo", date1, date2, xoros);
    }

    /*------------------------------------- CASH DESK ---------------------------------------*/

    /**
     * The sales of the range per kind of payment (Κ card, Π credit, Μ cash): net and payable.
     */
    public static List<tameioRecord> getImerisioTameio(String date1, String date2, int xoros) {
        List<tameioRecord> list = new ArrayList<>();
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            // Documents without a payment mode are grouped under "", and the groups come back
            // ordered by payment type.
            ResultSet rs = prepare(con, "select isnull(trpliromis.typos,'') as typos,sum(kinmast.kmposo),sum(kinmast.kmpliroteo) from kinmast "
                            + "left join trpliromis on kinmast.kmtrpliromis=trpliromis.id where kinmast.kmimerominia>=? and kinmast.kmimerominia<? "
                            + "and kinmast.kmxorosid=? and kinmast.kmtipos=1 and kinmast.kmtodelete=0 and" + PARASTATIKA
                            + "group by isnull(trpliromis.typos,'') order by 1",
                    parseDate(date1), dayAfter(date2), xoros).executeQuery();
            while (rs.next()) {
                // The payment type is trimmed so it compares with the single letters used for the
                // kinds.
                list.add(new tameioRecord(rs.getString(1).trim(), rs.getDouble(2), rs.getDouble(3)));
            }
        } catch (Exception e) {
            showToast(e.toString());
        } finally {
            close(con);
        }
        return list;
    }

    /** Money into the cash desk in the range. */
    public static double getSunoloXrewsis(String date1, String date2, int xoros) {
        // Sum of tmxreosi, where receipts put their amount; 0 when there are no rows.
        return getFirstDouble("select isnull(sum(tmxreosi),0) from tameio where tmimerominia>=? and tmimerominia<? and tmxorosid=?",
                parseDate(date1), dayAfter(date2), xoros);
    }

    /** Money out of the cash desk in the range. */
    public static double getSunoloPistwsis(String date1, String date2, int xoros) {
        // Sum of tmpistosi, where payments put their amount; 0 when there are no rows.
        return getFirstDouble("select isnull(sum(tmpistosi),0) from tameio where tmimerominia>=? and tmimerominia<? and tmxorosid=?",
                parseDate(date1), dayAfter(date2), xoros);
    }

    /**
     * The cash-desk categories, parents before children.
     */
    public static List<Katigoria> getKathgoriesTameiou() {
        List<Katigoria> list = new ArrayList<>();
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            // Ordered by level, then sira, then id.
            ResultSet rs = prepare(con, "select id,perigrafi,sigenis,sira,epipedo from kathgtameiou order by epipedo,sira,id").executeQuery();
            while (rs.next()) {
                list.add(new Katigoria(rs.getInt("id"), trim(rs.getString("perigrafi")), rs.getInt("sigenis"), rs.getInt("sira"), rs.getInt("epipedo")));
            }
        } catch (Exception e) {
            showToast(e.toString());
        } finally {
            close(con);
        }
        return list;
    }

    /**
     * The cash movements of the range and space, of the categories in csvCategoryIds ("3,7,15";
     * null = all), oldest first.
     */
    public static List<KinisiTameiou> getKiniseisTameiou(String date1, String date2, int xoros, String csvCategoryIds) {
        List<KinisiTameiou> list = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        params.add(parseDate(date1));
        params.add(dayAfter(date2));
        params.add(xoros);
        StringBuilder categories = new StringBuilder();
        if (csvCategoryIds != null && !csvCategoryIds.trim().isEmpty()) {
            for (String id : csvCategoryIds.split(",")) {
                // One ? per id after the three range parameters: "3,7,15" adds " and
                // tameio.tmomada in (?,?,?)" and binds 3, 7 and 15; an id that is not a number
                // throws before the connection opens, outside the try.
                categories.append(categories.length() == 0 ? " and tameio.tmomada in (?" : ",?");
                params.add(Integer.parseInt(id.trim()));
            }
            categories.append(")");
        }
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            ResultSet rs = prepare(con, "select kathgtameiou.id,kathgtameiou.epipedo,kathgtameiou.klidi,kathgtameiou.sigenis,kathgtameiou.sira,tameio.tmid,tameio.tmomada,"
                    + "kathgtameiou.kintamomada,tameio.tmxorosid,tameio.tmidmaster,epafes.ekwdikos,kathgtameiou.teleuteo,tameio.tmimerominia,tameio.tmaitiologia,"
                    + "tameio.tmuser,epafes.eafm,tameio.tmxreosi,tameio.tmpistosi,epafes.eepwnymia,kathgtameiou.perigrafi "
                    + "from tameio inner join kathgtameiou on tameio.tmomada=kathgtameiou.id left join epafes on tameio.tmeeaa=epafes.eeaa "
                    + "where tameio.tmimerominia>=? and tameio.tmimerominia<? and tameio.tmxorosid=?" + categories
                    + " order by tameio.tmimerominia,tameio.tmid", params.toArray()).executeQuery();
            while (rs.next()) {
                list.add(new KinisiTameiou(rs.getInt("id"), rs.getInt("epipedo"), rs.getInt("klidi"), rs.getInt("sigenis"), rs.getInt("sira"),
                        rs.getInt("tmid"), rs.getInt("tmomada"), rs.getInt("kintamomada"), rs.getInt("tmxorosid"), rs.getInt("tmidmaster"),
                        rs.getInt("ekwdikos"), rs.getBoolean("teleuteo"), rs.getTimestamp("tmimerominia"), rs.getString("tmaitiologia"),
                        rs.getString("tmuser"), rs.getString("eafm"), rs.getDouble("tmxreosi"), rs.getDouble("tmpistosi"),
                        rs.getString("eepwnymia"), rs.getString("perigrafi")));
            }
        } catch (Exception e) {
            showToast(e.toString());
        } finally {
            close(con);
        }
        return list;
    }

    /*------------------------------------- ROUTES ------------------------------------------*/

    /**
     * The sales documents of the range not yet delivered, of this transport (null = all), in the
     * order they are to be delivered; null on error.
     */
    public static List<Dromologio> getDromologia_Paraggelies(String date1, String date2, String meso) {
        List<Dromologio> list = new ArrayList<>();
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            String query = "select kinmast.kmkinisi,epafes.eeaa,kinmast.kmid,kinmast.kmno,epafes.edoystr,epafes.eafm,kinmast.kmplsxolia,epafes.eepwnymia,kinmast.kmlog,"
                    + "trpliromis.perigrafi as tropospliromis,epafes.ethl1,epafes.ekinhto,epafes.edieyuynsh,kinmast.kmpliroteo,kinmast.kmimerominia,kinmast.kmmeso,"
                    + "kinmast.kmshipto,kinmast.kmshiptocity,kinmast.kmshiptoname,kinmast.kmshipzipcode,kinmast.kmshiptophone,kinmast.kmshiptoarea,"
                    + "epafes.eperioxi,epafes.ett,epafes.epolh,dromologia.dr_timetobedelivered,kinhseis.syntoma "
                    + "from kinmast inner join epafes on kinmast.kmtipos=epafes.etypos and kinmast.kmpelatis=epafes.ekwdikos "
                    + "inner join kinhseis on kinmast.kmkinisi=kinhseis.kodikos "
                    + "left join trpliromis on kinmast.kmtrpliromis=trpliromis.id "
                    + "left join dromologia on dromologia.dr_kmid=kinmast.kmid "
                    + "where kinmast.kmimerominia>=? and kinmast.kmimerominia<? and kinmast.kmtipos=1 and kinmast.kmtodelete=0 and" + PARASTATIKA
                    + "and (dromologia.dr_delivered is null or dromologia.dr_delivered=0)"
                    + (meso == null ? "" : " and kinmast.kmmeso=?")
                    + " order by dromologia.dr_timetobedelivered,kinmast.kmid";
            // The transport is bound only when its clause was added, so the parameter count
            // matches the ? marks.
            ResultSet rs = meso == null ? prepare(con, query, parseDate(date1), dayAfter(date2)).executeQuery()
                    : prepare(con, query, parseDate(date1), dayAfter(date2), meso).executeQuery();
            while (rs.next()) {
                list.add(new Dromologio(rs.getInt("kmkinisi"), rs.getInt("eeaa"), rs.getInt("kmid"), rs.getInt("kmno"), rs.getString("edoystr"),
                        rs.getString("eafm"), rs.getString("kmplsxolia"), rs.getString("eepwnymia"), rs.getString("kmlog"), rs.getString("tropospliromis"),
                        rs.getString("ethl1"), rs.getString("ekinhto"), rs.getString("edieyuynsh"), rs.getDouble("kmpliroteo"), rs.getTimestamp("kmimerominia"),
                        rs.getString("kmmeso"), rs.getString("kmshipto"), rs.getString("kmshiptocity"), rs.getString("kmshiptoname"),
                        rs.getString("kmshipzipcode"), rs.getString("kmshiptophone"), rs.getString("kmshiptoarea"), rs.getString("eperioxi"),
                        rs.getString("ett"), rs.getString("epolh"), rs.getTimestamp("dr_timetobedelivered"), rs.getString("syntoma")));
            }
        } catch (Exception e) {
            showToast(e.toString());
            // null rather than an empty list lets callers tell a failed read from a day with
            // nothing to deliver.
            return null;
        } finally {
            close(con);
        }
        return list;
    }

    /**
     * Updates the route row of the document, or adds it.
     */
    private static boolean upsertDromologio(int kmid, String setColumns, String insertColumns, Object... values) {
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            // kmid is appended after the values, so the same array fills the update's WHERE and
            // the insert's last column.
            Object[] params = new Object[values.length + 1];
            System.arraycopy(values, 0, params, 0, values.length);
            params[values.length] = kmid;
            // The update runs first; only when it changes no row is a new row inserted, with one ?
            // per value plus one for kmid, so three values give "values (?,?,?,?)".
            if (prepare(con, "update dromologia set " + setColumns + " where dr_kmid=?", params).executeUpdate() == 0) {
                StringBuilder marks = new StringBuilder();
                for (int i = 0; i < values.length; i++) {
                    marks.append("?,");
                }
                prepare(con, "insert into dromologia (" + insertColumns + ",dr_kmid) values (" + marks + "?)", params).executeUpdate();
            }
            return true;
        } catch (Exception e) {
            showToast(e.toString());
            return false;
        } finally {
            close(con);
        }
    }

    /**
     * Records a delivery (delivered, with its time) or a failed one (with the reason and the date
     * to try again). Dates as "d/M/yyyy HH:mm". True when stored.
     */
    public static boolean UpdateDromologio(int KMID, String user, String kmmeso, boolean delivered, String sxolia, String deliveredAt, String retryAt) {
        return upsertDromologio(KMID, "dr_user=?,dr_meso=?,dr_delivered=?,dr_sxolia=?,dr_deliveredat=?,dr_retryat=?",
                "dr_user,dr_meso,dr_delivered,dr_sxolia,dr_deliveredat,dr_retryat",
                user, kmmeso, delivered, sxolia, parseDate(deliveredAt), parseDate(retryAt));
    }

    /**
     * Sets when the document is to be delivered ("d/M/yyyy HH:mm").
     */
    public static boolean UpdateDromologioTimeTobeDelivered(int KMID, String user, String dateTime) {
        return upsertDromologio(KMID, "dr_user=?,dr_timetobedelivered=?", "dr_user,dr_timetobedelivered", user, parseDate(dateTime));
    }

    /**
     * The lines of the route document.
     */
    public static List<eidos_parastatikou_dromologiou> getEidhForDromologio(int KMID) {
        List<eidos_parastatikou_dromologiou> list = new ArrayList<>();
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            // isnull gives 0 for lines whose item is not in apoeidh and for missing warehouses;
            // the lines come in ktxil order.
            ResultSet rs = prepare(con, "select isnull(apoeidh.apid,0) as apid,isnull(kinmast.kmapotikiout,0) as kmapotikiout,isnull(kinmast.kmapotikiin,0) as kmapotikiin,"
                    + "kintrans.kteidos,kintrans.kteidosperig,kintrans.ktplsxolia,kintrans.kttmonad,kintrans.ktkmonad,kintrans.ktposotht,kintrans.ktposotht2,"
                    + "kintrans.ktffpa,kintrans.ktposo,kintrans.ktplhrwteo,apoeidh.apbarcd from kintrans inner join kinmast on kintrans.idmast=kinmast.kmid "
                    + "left join apoeidh on kintrans.kteidos=apoeidh.apkodikos where kintrans.idmast=? order by kintrans.ktxil", KMID).executeQuery();
            while (rs.next()) {
                list.add(new eidos_parastatikou_dromologiou(rs.getInt("apid"), rs.getInt("kmapotikiout"), rs.getInt("kmapotikiin"), trim(rs.getString("kteidos")),
                        trim(rs.getString("kteidosperig")), trim(rs.getString("ktplsxolia")), rs.getDouble("kttmonad"), rs.getDouble("ktkmonad"),
                        rs.getDouble("ktposotht"), rs.getDouble("ktposotht2"), rs.getDouble("ktffpa"), rs.getDouble("ktposo"), rs.getDouble("ktplhrwteo"),
                        trim(rs.getString("apbarcd"))));
            }
        } catch (Exception e) {
            showToast(e.toString());
        } finally {
            close(con);
        }
        return list;
    }

    /*------------------------------------- COURIER -----------------------------------------*/

    public static List<String> getCouriers() {
        List<String> list = new ArrayList<>();
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            // Each courier id appears once, in sorted order.
            ResultSet rs = prepare(con, "select distinct ct_cc_CourierUniqureID from CourierTracking where ct_cc_CourierUniqureID is not null order by ct_cc_CourierUniqureID").executeQuery();
            while (rs.next()) {
                list.add(rs.getString(1).trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(con);
        }
        return list;
    }

    /**
     * The shipments, newest first. Each filter left null is not applied: the creation date range,
     * the courier, the status ("Όλα τα εκκρεμή" = not yet delivered, paid or cancelled), and a
     * search by contact name (part of it) or voucher number. Null on error.
     */
    public static List<ApostoliCourier> getApostolesCourier(String date1, String date2, String courier, String status, String name, String voucher) {
        StringBuilder query = new StringBuilder("select ct_invoiceID,ct_eeaa,ct_Pieces,ct_cc_CourierUniqureID,ct_OrderID,ct_voucherNo,ct_fullname,ct_address,"
                + "ct_areaTown,ct_ZipCode,ct_Phone,ct_CellPhone,ct_PrimeStatus,ct_Weight,ct_Antikatavoli,ct_CreationDate,ct_waitingfordeposit,ct_comments,"
                + "ct_CourierStatus from CourierTracking where 1=1");
        List<Object> params = new ArrayList<>();
        // The date range applies only when both dates are given.
        if (date1 != null && date2 != null) {
            query.append(" and ct_CreationDate>=? and ct_CreationDate<?");
            params.add(parseDate(date1));
            params.add(dayAfter(date2));
        }
        if (courier != null) {
            query.append(" and ct_cc_CourierUniqureID=?");
            params.add(courier);
        }
        // The pending pseudo-status excludes the three closed states; any other non-null status
        // must match exactly.
        if ("Όλα τα εκκρεμή".equals(status)) {
            query.append(" and ct_PrimeStatus not in (?,?,?)");
            params.add("Παραδόθηκε");
            params.add("Πληρώθηκε");
            params.add("Ακυρώθηκε");
        } else if (status != null) {
            query.append(" and ct_PrimeStatus=?");
            params.add(status);
        }
        // With both a name and a voucher, a row matching either one is returned.
        if (name != null && voucher != null) {
            query.append(" and (ct_fullname like ? or ct_voucherNo=?)");
            params.add("%" + name.trim() + "%");
            params.add(voucher.trim());
        } else if (name != null) {
            query.append(" and ct_fullname like ?");
            params.add("%" + name.trim() + "%");
        } else if (voucher != null) {
            query.append(" and ct_voucherNo=?");
            params.add(voucher.trim());
        }
        query.append(" order by ct_CreationDate desc");
        List<ApostoliCourier> list = new ArrayList<>();
        Connection con = null;
        try {
            con = ConnectionsClass.startConnection();
            ResultSet rs = prepare(con, query.toString(), params.toArray()).executeQuery();
            while (rs.next()) {
                list.add(new ApostoliCourier(rs.getInt("ct_invoiceID"), rs.getInt("ct_eeaa"), rs.getInt("ct_Pieces"), rs.getString("ct_cc_CourierUniqureID"),
                        rs.getString("ct_OrderID"), rs.getString("ct_voucherNo"), rs.getString("ct_fullname"), rs.getString("ct_address"),
                        rs.getString("ct_areaTown"), rs.getString("ct_ZipCode"), rs.getString("ct_Phone"), rs.getString("ct_CellPhone"),
                        rs.getString("ct_PrimeStatus"), rs.getDouble("ct_Weight"), rs.getDouble("ct_Antikatavoli"), rs.getTimestamp("ct_CreationDate"),
                        rs.getBoolean("ct_waitingfordeposit"), rs.getString("ct_comments"), rs.getString("ct_CourierStatus")));
            }
        } catch (Exception e) {
            showToast(e.toString());
            // null rather than an empty list lets callers tell a failed read from no shipments.
            return null;
        } finally {
            close(con);
        }
        return list;
    }
}
