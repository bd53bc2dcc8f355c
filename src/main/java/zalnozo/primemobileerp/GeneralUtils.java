/*
 * Static helpers used across the app. They convert connection strings and settings text, classify
 * barcodes by length, validate nine-digit tax numbers with a weighted check digit, and turn a
 * string into a Greek/Latin-tolerant search pattern. Other helpers format numbers and dates,
 * average a bitmap's colour, read a CLOB, and delete directory trees. A small AsyncTask clears
 * Glide's disk cache off the main thread. The methods share no state, and each one stands alone.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GeneralUtils
{
    // Average colour of the non-transparent pixels, returned fully opaque
    public static int getDominantColor(Bitmap bitmap) {
        // A null bitmap, or one whose pixels are all fully transparent, yields TRANSPARENT.
        if (null == bitmap) return Color.TRANSPARENT;
        int redBucket = 0;
        int greenBucket = 0;
        int blueBucket = 0;
        int opaqueCount = 0;

        int pixelCount = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[pixelCount];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int y = 0; y < pixels.length; ++y) {
            int color = pixels[y];
            // Any alpha above zero counts the pixel with full weight, so half-transparent pixels
            // weigh as much as opaque ones.
            if (Color.alpha(color) > 0) {
                redBucket += Color.red(color);
                greenBucket += Color.green(color);
                blueBucket += Color.blue(color);
                opaqueCount++;
            }
        }

        if (opaqueCount == 0) return Color.TRANSPARENT;
        // Each channel is an integer mean. For example, one pure red and one pure blue pixel give
        // (127, 0, 127) with alpha forced to 255.
        return 0xff000000
                | ((redBucket / opaqueCount) << 16 & 0xff0000)
                | ((greenBucket / opaqueCount) << 8 & 0xff00)
                | ((blueBucket / opaqueCount) & 0xff);
    }

    public static String parseBLinkString(String tmpcon)
    {
        String ex="";
        // Only the first "=" is dropped, and it must be the one after Data Source so the host
        // follows "//" directly.
        ex = tmpcon.replaceFirst("=","").replaceAll("(?i)Data Source", "jdbc:jtds:sqlserver://");
        ex = ex.replaceAll("(?i)Initial Catalog", "DatabaseName");
        ex = ex.replaceAll("(?i)User Id", "user");
        ex = ex.replaceAll("(?i)Password", "password");
        // All spaces are removed, including any inside values.
        ex = ex.replace(" ", "").trim();
        return ex;
    }

    public enum BarcodeType
    {
        EAN13,
        UPC_A,
        EAN8,
        CODE128A
    }

    /**
     * Classifies by length first: 13 gives EAN13, and 11 or 12 gives UPC_A. Below 10, an 8-digit
     * number gives EAN8 and anything else gives CODE128A. A length of 10 or more than 13 returns
     * null.
     */
    public static BarcodeType DetermineBarcodeType(String barcode)
    {
        int len=barcode.length();
        if (len==13)
        {
            return BarcodeType.EAN13;
        }
        else if (len>=11 && len<=12)
        {
            return BarcodeType.UPC_A;
        }
        else if (len<10)
        {
            try
            {
                // Nine or fewer digits always fit in an int, so a failed parse here means
                // non-digit text. An empty string also lands in the catch and gives CODE128A.
                Integer.parseInt(barcode);
                if (barcode.length()==8)
                {
                    return BarcodeType.EAN8;
                }
                else
                {
                    return BarcodeType.CODE128A;
                }
            }
            catch (Exception ex)
            {
                return BarcodeType.CODE128A;
            }
        }
        return null;
    }

    /**
     * Splits "k1=v1;k2=v2" into ["v1","v2"], keeping everything after the first "=" of each part.
     * Every part must contain "=", or temp[1] throws.
     */
    public static String[] extraCTBLinkIPSettings(String cmd)
    {
        // A limit of 0 drops trailing empty strings, so a final ";" adds no empty part.
        String[] cmds=cmd.split(";",0);
        for (int y=0; y<cmds.length; y++)
        {
            String[] temp = cmds[y].split("=", 2);
            cmds[y] = temp[1];
        }
        return cmds;
    }


    /**
     * Reads the text backwards and shifts each character down by 13 plus its position counted from
     * 1. For "ab", 'b' is shifted by 14 and then 'a' by 15. A leading "!!" marker is removed
     * first. The input needs at least two characters for the substring check.
     */
    public static String decryptstr(String tmp)
    {
        String output="";
        if (tmp.substring(0,2).equals("!!"))
        {
            tmp=tmp.substring(2,tmp.length());
        }
        // The count uses the trimmed length while positions use the full length, so trailing
        // whitespace shifts the position offsets and leading whitespace is skipped.
        int tmpleng=tmp.trim().length();
        while (tmpleng>=1)
        {
            int tim=tmp.length();
            int i=tim+1-tmpleng;
            char a=tmp.charAt(tmpleng-1);
            output+=String.valueOf(((char)(a-(i+13))));
            tmpleng-=1;
        }
        return output;
    }

    /**
     * Digits one to eight are weighted by 2^8 down to 2^1. The sum modulo 11 must equal the ninth
     * digit, and a remainder of 10 counts as 0. For example, "000000012" gives sum 2 and remainder
     * 2, which matches the last digit, so it is valid.
     */
    public static boolean afmOK(String afm,Context context)
    {
        try
        {
            double kat,mod,sum;
            int tmp1;
            afm=afm.trim();
            if (afm.length() < 2)
            {
                // Values shorter than two characters, including empty ones, are accepted as valid.
                return true;
            }
            else
            {
                kat = 0;
                // The wrong-length check runs only with a context. Without one, a short value
                // throws at charAt and falls to the catch, which returns false.
                if (afm.length() != 9 && context != null)
                {
                    Toast.makeText(context,"Το ΑΦΜ έχει λάθος ψηφία",Toast.LENGTH_SHORT).show();
                    return false;
                }

                tmp1 = Integer.parseInt(String.valueOf(afm.charAt(8)));
                sum = Integer.parseInt(String.valueOf(afm.charAt(0))) * (Math.pow(2,8)) +
                        Integer.parseInt(String.valueOf(afm.charAt(1))) * (Math.pow(2,7)) +
                        Integer.parseInt(String.valueOf(afm.charAt(2))) * (Math.pow(2,6)) +
                        Integer.parseInt(String.valueOf(afm.charAt(3))) * (Math.pow(2,5)) +
                        Integer.parseInt(String.valueOf(afm.charAt(4))) * (Math.pow(2,4)) +
                        Integer.parseInt(String.valueOf(afm.charAt(5))) * (Math.pow(2,3)) +
                        Integer.parseInt(String.valueOf(afm.charAt(6))) * (Math.pow(2,2)) +
                        Integer.parseInt(String.valueOf(afm.charAt(7))) * (Math.pow(2,1));

                // Computes sum mod 11 with doubles; the sum is at most 9*510, so the truncation is
                // exact.
                mod = sum - ((int)(sum / 11)) * 11;
                if (mod != 10)
                {
                    kat = mod;
                }
                return kat == tmp1;
            }
        }
        catch (Exception e)
        {
            if (context!=null)
            {
                Toast.makeText(context,e.toString(),Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }

    /**
     * readLine drops line terminators, so lines are joined with no separator. Read errors are
     * swallowed and return whatever was read so far.
     */
    public static String clobToString(Clob data)
    {
        StringBuilder sb = new StringBuilder();
        try {
            Reader reader = data.getCharacterStream();
            BufferedReader br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } catch (SQLException e) {
        } catch (IOException e) {
        }
        return sb.toString();
    }
    
    /**
     * Deletes depth-first, because File.delete fails on a directory that is not empty. Any file
     * that cannot be deleted stops the walk with an IOException.
     */
    public static void deleteDirectoryRecursionJava6(File file) throws IOException {
        if (file.isDirectory()) {

            File[] entries = file.listFiles();
            // listFiles returns null on an I/O error; the children are then skipped and the delete
            // below fails.
            if (entries != null) {
                for (File entry : entries) {
                    deleteDirectoryRecursionJava6(entry);
                }
            }
        }
        if (!file.delete()) {
            throw new IOException("Failed to delete " + file);
        }
    }

    public static boolean check_barcode_12chars(String barcode)
    {
        return barcode.length() == 12;
    }

    /**
     * Strips dots and plus signs, turns "/" into "_" and trims the result. For example, "A.B/C+1"
     * becomes "AB_C1".
     */
    public static String set_eidos_image(String text)
    {
        if (text.contains("."))
        {
            text=text.replace(".","");
        }
        if (text.contains("+"))
        {
            text=text.replace("+","");
        }
        if (text.contains("/"))
        {
            text=text.replace("/","_");
        }
        if (text.contains("\\"))
        {
            text=text.replace("/","__");
        }
        return text.trim();
    }

    /**
     * DecimalFormat uses the default locale's symbols, so the decimal separator depends on the
     * device locale. Rounding is half-even; for example, 1234.5 becomes "1234.50".
     */
    public static String _2decimalsformatWithoutBullet(double val)
    {
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(val);
    }

    /**
     * Adds grouping, so 1234.5 becomes "1,234.50" in an English locale.
     */
    public static String _2decimalsformat(double val)
    {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(val);
    }

    public static String _2decimalsformat(int val)
    {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(val);
    }

    /**
     * Day/month/year with zero padding, for example "05/03/2021"; SimpleDateFormat is created on
     * every call because it is not thread-safe.
     */
    public static String _greekDateFormatter(Date date)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        return formatter.format(date);
    }

    public static String _greekDateFormatterWithTime(Date date)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return formatter.format(date);
    }

    // Builds a search pattern where each character matches its Greek/Latin equivalents
    public static String GrEng(String grword)
    {
        String egword = "";
        grword=grword.trim();
        if (!grword.equals(""))
        {
            if (TextUtils.isDigitsOnly(grword))
            {
                return grword;
            }
            else
            {
                for (int y = 0; y <= grword.length() - 1; y++)
                {
                    // The switch tests the lowercased character, but the default branch copies the
                    // original one, so unmapped characters keep their case.
                    switch (String.valueOf(grword.toLowerCase().charAt(y))) {
                        case "α":
                        case "ά":
                        case "a":
                            egword += "[aαά]";
                            break;
                        case "β":
                        case "b":
                            egword += "[bβv]";
                            break;
                        case "ψ":
                        case "c":
                            egword += "[cψ]";
                            break;
                        case "δ":
                        case "d":
                            egword += "[dδ]";
                            break;
                        case "ε":
                        case "έ":
                        case "e":
                            egword += "[eεέ]";
                            break;
                        case "f":
                        case "φ":
                            egword += "[fφ]";
                            break;
                        case "g":
                        case "γ":
                            egword += "[gγ]";
                            break;
                        case "η":
                        case "ή":
                        case "h":
                            egword += "[hηiιή]";
                            break;
                        case "ι":
                        case "ί":
                        case "i":
                            egword += "[iιhηίή]";
                            break;
                        case "j":
                        case "ξ":
                            egword += "[jξ]";
                            break;
                        case "κ":
                        case "k":
                            egword += "[kκ]";
                            break;
                        case "λ":
                        case "l":
                            egword += "[lλ]";
                            break;
                        case "μ":
                        case "m":
                            egword += "[mμ]";
                            break;
                        case "ν":
                        case "n":
                            egword += "[nν]";
                            break;
                        case "ο":
                        case "ό":
                        case "o":
                            egword += "[oοωώό]";
                            break;
                        case "π":
                        case "p":
                            egword += "[pπρ]";
                            break;
                        case "ρ":
                        case "r":
                            egword += "[rρp]";
                            break;
                        case "σ":
                        case "s":
                            egword += "[sσς]";
                            break;
                        case "τ":
                        case "t":
                            egword += "[tτ]";
                            break;
                        case "y":
                        case "υ":
                        case "ύ":
                        case "θ":
                        case "u":
                            egword += "[uυθyύ]";
                            break;
                        case "ς":
                        case "w":
                            egword += "[wς]";
                            break;
                        case "v":
                        case "ω":
                        case "ώ":
                            egword += "[vωbώ]";
                            break;
                        case "x":
                        case "χ":
                            egword += "[xχ]";
                            break;
                        case "z":
                        case "ζ":
                            egword += "[zζ]";
                            break;
                        case "%":
                        case " ":
                            egword += "%";
                            break;
                        default:
                            egword += "[" + String.valueOf(grword.charAt(y)) + "]";
                            break;
                    }
                }
            }
        }
        return egword;
    }


    /**
     * Glide requires clearDiskCache to run off the main thread, hence the AsyncTask; failures are
     * ignored.
     */
    public static class clearGlideDiskCache extends AsyncTask<Void, Void, Void>
    {
        Context context;
        public clearGlideDiskCache(Context context) {
            this.context=context;
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            try
            {
                Glide.get(context).clearDiskCache();
            }
            catch (Exception ex)
            {
            }
            return null;
        }

    }

}
