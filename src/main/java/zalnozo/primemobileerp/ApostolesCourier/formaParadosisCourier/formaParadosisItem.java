/*
 * Holds one courier delivery entry (voucher number, courier unique ID and comments) as fixed
 * strings that formaparadosisItemAdapter displays and searches by voucher.
 */
package zalnozo.primemobileerp.ApostolesCourier.formaParadosisCourier;

public class formaParadosisItem {
    private String ct_voucherNo;
    private String ct_cc_CourierUniqueID ;
    private String ct_comments ;


    public formaParadosisItem(String ct_voucherNo, String ct_cc_CourierUniqueID, String ct_comments) {

        // Each value is trimmed and null becomes an empty string, so getters never return null;
        // e.g. " AB12 " is stored as "AB12".
        this.ct_voucherNo =  ct_voucherNo==null?"":ct_voucherNo.trim();
        this.ct_cc_CourierUniqueID = ct_cc_CourierUniqueID==null?"":ct_cc_CourierUniqueID.trim();
        this.ct_comments =  ct_comments==null?"":ct_comments.trim();
    }

    public String getCt_voucherNo() {
        return ct_voucherNo;
    }

    public String getCt_cc_CourierUniqueID() {
        return ct_cc_CourierUniqueID;
    }

    public String getCt_comments() {
        return ct_comments;
    }

}
