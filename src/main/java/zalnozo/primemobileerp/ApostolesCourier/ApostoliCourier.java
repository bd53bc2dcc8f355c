/*
 * Holds one courier shipment as read-only fields set once in the constructor. Each string argument
 * is trimmed, and null becomes "". A null creation date becomes the current time. As a result no
 * getter returns null, and callers such as the list adapter can call trim, toUpperCase or
 * concatenate without null checks.
 */
package zalnozo.primemobileerp.ApostolesCourier;

import java.util.Date;

public class ApostoliCourier {

    /**
     * Returns the trimmed comments, or "" when none were given.
     */
    public String getCt_comments() {
        return ct_comments;
    }

    private int ct_invoiceID;
    private int ct_eeaa;
    private int ct_Pieces;
    private String ct_cc_CourierUniqureID;
    private String ct_OrderID;
    private String ct_voucherNo;
    private String ct_fullname;
    private String ct_address;
    private String ct_areaTown;
    private String ct_ZipCode;
    private String ct_Phone;
    private String ct_CellPhone;
    private String ct_PrimeStatus;
    private String ct_comments;
    private String ct_CourierStatus;


    private double ct_Weight;
    /**
     * Cash-on-delivery amount, shown by the adapter with two decimals and a euro sign.
     */
    private double ct_Antikatavoli;
    private Date ct_CreationDate;
    /**
     * Read back through isCt_WaitingForsit.
     */
    private boolean ct_waitingfordeposit;


    /**
     * Arguments are positional and do not follow field order: comments and CourierStatus come
     * last, after the deposit flag. Callers must pass them in exactly this sequence.
     */
    public ApostoliCourier(
            int ct_invoiceID,
            int ct_eeaa,
            int ct_Pieces,
            String ct_cc_CourierUniqureID,
            String ct_OrderID,
            String ct_voucherNo,
            String ct_fullname,
            String ct_address,
            String ct_areaTown,
            String ct_ZipCode,
            String ct_Phone,
            String ct_CellPhone,
            String ct_PrimeStatus,
            double ct_Weight,
            double ct_Antikatavoli,
            Date ct_CreationDate,
            boolean ct_waitingfordeposit,
            String comments,
            String CourierStatus
    ) {
        this.ct_invoiceID = ct_invoiceID;
        this.ct_eeaa = ct_eeaa;
        this.ct_Pieces = ct_Pieces;
        // For example " acs " is stored as "acs"; case is left as given and only normalised when
        // the adapter switches on it.
        this.ct_cc_CourierUniqureID = (ct_cc_CourierUniqureID == null) ? "" : ct_cc_CourierUniqureID.trim();
        this.ct_OrderID = ct_OrderID == null ? "" : ct_OrderID.trim();
        this.ct_voucherNo = ct_voucherNo == null ? "" : ct_voucherNo.trim();
        this.ct_fullname = ct_fullname == null ? "" : ct_fullname.trim();
        this.ct_address = ct_address == null ? "" : ct_address.trim();
        this.ct_areaTown = ct_areaTown == null ? "" : ct_areaTown.trim();
        this.ct_ZipCode = ct_ZipCode == null ? "" : ct_ZipCode.trim();
        this.ct_Phone = ct_Phone == null ? "" : ct_Phone.trim();
        this.ct_CellPhone = ct_CellPhone == null ? "" : ct_CellPhone.trim();
        this.ct_PrimeStatus = ct_PrimeStatus == null ? "" : ct_PrimeStatus.trim();
        this.ct_Weight = ct_Weight;
        this.ct_Antikatavoli = ct_Antikatavoli;
        // A missing date is replaced with the moment this object is built, so it reflects
        // construction time rather than any recorded shipment date.
        this.ct_CreationDate = ct_CreationDate == null ? new Date() : ct_CreationDate;
        this.ct_waitingfordeposit = ct_waitingfordeposit;
        this.ct_comments = comments == null ? "" : comments.trim();
        this.ct_CourierStatus = CourierStatus == null ? "" : CourierStatus.trim();

    }


    public  String    getCt_CourierStatus(){
        return ct_CourierStatus;
    }

    public int getCt_invoiceID() {
        return ct_invoiceID;
    }

    public int getCt_eeaa() {
        return ct_eeaa;
    }

    public int getCt_Pieces() {
        return ct_Pieces;
    }

    public String getCt_cc_CourierUniqureID() {
        return ct_cc_CourierUniqureID;
    }

    public String getCt_OrderID() {
        return ct_OrderID;
    }

    public String getCt_voucherNo() {
        return ct_voucherNo;
    }

    public String getCt_fullname() {
        return ct_fullname;
    }

    public String getCt_address() {
        return ct_address;
    }

    public String getCt_areaTown() {
        return ct_areaTown;
    }

    public String getCt_ZipCode() {
        return ct_ZipCode;
    }

    public String getCt_Phone() {
        return ct_Phone;
    }

    public String getCt_CellPhone() {
        return ct_CellPhone;
    }

    public String getCt_PrimeStatus() {
        return ct_PrimeStatus;
    }

    public double getCt_Weight() {
        return ct_Weight;
    }

    public double getCt_Antikatavoli() {
        return ct_Antikatavoli;
    }

    public Date getCt_CreationDate() {
        return ct_CreationDate;
    }

    /**
     * Returns the ct_waitingfordeposit flag.
     */
    public boolean isCt_WaitingForsit() {
        return ct_waitingfordeposit;
    }

}
