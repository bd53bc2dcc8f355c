/*
 * Holds an invoice as plain public fields: one InvoiceHeader plus a list of LineItemsCollection
 * groups, each with its own list of LineItem rows. The constructors fill every String with an
 * empty string and create every list, so a new object has no null Strings or lists.
 */
package zalnozo.primemobileerp.pwliseis.timologisi;

import java.util.ArrayList;
import java.util.List;

public class Invoice {

    public InvoiceHeader InvoiceHeader;
    public List<LineItemsCollection> InvoiceDetails;

    public Invoice() {
        InvoiceHeader = new InvoiceHeader();
        InvoiceDetails = new ArrayList<>();
    }

    /**
     * Not static, so it can only be created through an enclosing Invoice, e.g. invoice.new
     * InvoiceHeader(); the Invoice constructor does this.
     */
    public class InvoiceHeader {
        public String contactCode;
        public String InvoiceCode; //Mοναδικός Κωδικός Τιμολογίου.
        public String InvoiceLog;
        public String InvoiceIssueDate;
        public String InvoiceSellerCode;
        public String CorrelatedInvoice;  //Διασυσχέτιση Παραστατικών
        public String PackedLocation;  //Τόπος Φόρτωσης
        public String VehiclePlate;  //Αριθμός Κυκλοφορίας οχήματος
        public String Destination; //Προορισμός
        public String ShipTo;
        public String ShipToCity;
        public String ShipToName;
        public String ShipPostalCode; //TK
        public String ShipPhone; //Τηλέφωνο
        public String ShipToArea;
        public String SubStoreCode; //Κωδικός Υποκαταστήματος
        public String InvoiceComments; //Σχόλια
        public int InvoiceType = 1; //Τύπος Τιμολογίου
        public int WayOfPayment = 0; //Τρόπος Πληρωμής
        public int ApothikiIn = 0;
        public int ApothikiOut = 0;
        public int XorosID = 0;
        public double InvoiceNumber = 0;//Αριθμός Τιμολογίου
        public double InvoiceGeneralDiscount = 0;

        /**
         * Sets each of the String fields to empty; the numeric fields keep their initializers
         * above.
         */
        public InvoiceHeader() {
            this.contactCode = "";
            this.InvoiceCode = "";
            this.InvoiceLog = "";
            this.InvoiceIssueDate = "";
            this.InvoiceSellerCode = "";
            this.CorrelatedInvoice = "";
            this.PackedLocation = "";
            this.VehiclePlate = "";
            this.Destination = "";
            this.ShipTo = "";
            this.ShipToCity = "";
            this.ShipToName = "";
            this.ShipPostalCode = "";
            this.ShipPhone = "";
            this.ShipToArea = "";
            this.SubStoreCode = "";
            this.InvoiceComments = "";
        }
    }

    /**
     * Static, unlike InvoiceHeader, so it can be created without an Invoice; its single field
     * shares the class name.
     */
    public static class LineItemsCollection {
        public List<LineItem> LineItemsCollection;

        public LineItemsCollection() {
            LineItemsCollection = new ArrayList<>();
        }
    }

    public static class LineItem {
        public String sku;
        public String productTitle;
        public double qty;
        public double price;
        public double discount1;
        public double discount2;
        /**
         * Stored as given; nothing here derives it from qty, price or the discounts.
         */
        public double total;

        public LineItem() {
            this.sku = "";
            this.productTitle = "";
            this.qty = 0;
            this.price = 0;
            this.discount1 = 0;
            this.discount2 = 0;
            this.total = 0;
        }
    }
}
