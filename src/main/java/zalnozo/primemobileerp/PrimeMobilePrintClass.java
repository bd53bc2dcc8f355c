/*
 * Builds a print job as nested lists and serialises it to JSON with Gson. The top-level PrintTask
 * holds LineItemsCollection entries, each of those holds CurrentLineLItems lines, and each line
 * holds LineItem cells. The public builders add lines to the single shared collection, and
 * getJSONString attaches that collection to the task and returns the JSON. Gson writes the private
 * field names as JSON keys, so renaming any field in the nested classes changes the output format.
 */
package zalnozo.primemobileerp;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PrimeMobilePrintClass {

    PrintTask newPrimeMobilePrint;
    LineItemsCollection newPrimeMobileLineCollection;

    public PrimeMobilePrintClass() {
        newPrimeMobilePrint = new PrintTask();
        newPrimeMobileLineCollection = new LineItemsCollection();

    }

    /**
     * Appends a line containing a single space at font size 34, aligned 1, with line spacing "2",
     * which leaves a blank line in the output.
     */
    public void insertLine(){
        CurrentLineLItems currentLineLItems = new CurrentLineLItems();
        currentLineLItems.currentLineItems.add(new LineItem(" ",34,false,false,1,null,
                "2","",0,0,0,""));
        newPrimeMobileLineCollection.LineItemsCollection.add(currentLineLItems);
    }

    /**
     * Adds a plain text line with font size 34, aligned 1, not bold, using the given spacing.
     * Because the line is added to the job directly, the return value is always null.
     */
    public CurrentLineLItems NewPrintLine(String text, String lineSpacing) {

        return getCurrentLineLItemsMainBlock(text, false,
                1, false,false, 34, null,
                lineSpacing, 70,
                0, true,null, false);

    }


    /**
     * Adds one line that is either text or, when isBarcode is set, a barcode, with barcode text
     * position 2 and line spacing "2". It also always returns null, because the line goes straight
     * into the job.
     */
    public CurrentLineLItems NewPrintLine(String text, boolean bold,
                                          boolean isBarcode, int barcodeDotHeight,
                                          int pos, int FontSize) {

        return getCurrentLineLItemsMainBlock(text, isBarcode,
                pos, bold,false, FontSize, null,
                "2", barcodeDotHeight,
                2, true,null, false);

    }

    /**
     * Shared builder. When currentLineLItemsNew is given, the item is appended to that existing
     * line instead of a new one. When addCreatedLineToJob is true, the line joins the job and null
     * is returned; otherwise the line is returned for the caller to place.
     */
    private CurrentLineLItems getCurrentLineLItemsMainBlock(String text, boolean isBarcode, int pos, boolean bold, boolean italics, int FontSize, Bitmap image, String lineSpacing, int barcodeDotHeight, int textPosition, boolean addCreatedLineToJob, CurrentLineLItems currentLineLItemsNew, boolean addQrCodeLine) {
        CurrentLineLItems currentLineLItems;

        if (currentLineLItemsNew != null)
            currentLineLItems = currentLineLItemsNew;
        else
            currentLineLItems = new CurrentLineLItems();

        // The QR payload is the original text, or the trimmed text when the line is a barcode.
        String qrcodeCharacters = text;
        if (isBarcode) {
            text = text.trim();
            qrcodeCharacters = text;
         // Picks the barcode type from the trimmed length. A length of 13 gives 2, 12 gives 0, and
         // 10, 11 or more than 13 give 2. A shorter text that parses as an int gives 3 at length 8
         // and 8 otherwise, and a text that does not parse gives 8. Examples: "12345678" gives 3,
         // "123456" gives 8, and "AB12" gives 8.
         int type=2;
            try{
                if( text.length()== 13){
                     type = 2;//Ean 13
                }
                else if(text.length() ==12){
                    type =0;//UpcA
                }
                else if(text.length()>=10){
                    type = 2;
                  }
               else {
                    try {
                        Integer.parseInt(text);
                        if(text.length()==8)
                             type=3;
                        else
                             type=8;
                    } catch (Exception e) {
                        type=8;
                    }


                }
            }
            catch (Exception e){

            }
            // A barcode item has empty display text, and the code itself goes in barcodeStr.
            currentLineLItems.currentLineItems.add(new LineItem("", FontSize, bold, italics, pos, image, lineSpacing, text, type, barcodeDotHeight, textPosition, ""));
        } else
            currentLineLItems.currentLineItems.add(new LineItem(text, FontSize, bold, italics, pos, image, lineSpacing, "", 0, 0, 0, ""));

        if (addQrCodeLine) {
            // The optional second item carries the payload in both barcodeStr and qrcodeStr, with
            // barcode type 0.
            currentLineLItems.currentLineItems.add(new LineItem("", FontSize, bold, italics, pos, image, lineSpacing, qrcodeCharacters, 0, barcodeDotHeight, textPosition, qrcodeCharacters));
        }

        if (addCreatedLineToJob) {
            newPrimeMobileLineCollection.LineItemsCollection.add(currentLineLItems);
            return null;
        } else {
            return currentLineLItems;
        }

    }

    /**
     * Each call appends the same collection to PrintJob again, so calling it twice gives JSON in
     * which the job lists its lines twice.
     */
    public String getJSONString() {

        newPrimeMobilePrint.PrintJob.add(newPrimeMobileLineCollection);
        Gson gson = new Gson();
        return gson.toJson(newPrimeMobilePrint);
    }


    public class PrintTask {

        private List<LineItemsCollection> PrintJob;

        public PrintTask() {

            this.PrintJob = new ArrayList<>();
        }
    }

    public class LineItemsCollection {

        private List<CurrentLineLItems> LineItemsCollection;

        public LineItemsCollection() {

            this.LineItemsCollection = new ArrayList<>();
        }
    }

    public class CurrentLineLItems {

        public List<LineItem> currentLineItems;

        public CurrentLineLItems() {

            this.currentLineItems = new ArrayList<>();
        }
    }

    public class LineItem {

        private String text = "";
        private String lineSpacing = "";
        private String barcodeStr = "";
        private String qrcodeStr = "";
        private int fontsize;
        private boolean bold;
        private boolean italics;
        private int aligned;
        private Bitmap image;
        private int barcodeType;
        private int barcodeHeight;
        private int barcodeTextPosition;

        public LineItem(String text, int fontsize, boolean bold, boolean italics,
                        int aligned, Bitmap image, String lineSpacing, String barcodeStr, int barcodeType, int barcodeHeight, int barcodeTextPosition, String qrcodeStr) {

            this.text = text;
            this.fontsize = fontsize;
            this.bold = bold;
            this.italics = italics;
            this.aligned = aligned;
            this.image = image;
            this.lineSpacing = lineSpacing;
            this.barcodeStr = barcodeStr;
            this.barcodeType = barcodeType;
            this.barcodeHeight = barcodeHeight;
            this.barcodeTextPosition = barcodeTextPosition;
            this.qrcodeStr = qrcodeStr;

        }
    }
}
