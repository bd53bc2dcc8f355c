/*
 * Holds one company's details as ten text fields: commercial title, name, deactivation flag, DOY
 * description, activity and legal status descriptions, and the postal address parts. The
 * constructor normalizes each value, and the getters and setters expose the fields one by one.
 */
package zalnozo.primemobileerp;

public class EtaireiaInfoFromGSIS {
    //region Class Variables
    private String commer_title;
    private String onomasia;
    private String deactivation_flag;
    private String doy_descr;
    private String firm_act_descr;
    private String legal_status_descr;
    private String postal_address;
    private String postal_address_no;
    private String postal_zip_code;
    private String postal_area_description;

    //endregion
    public EtaireiaInfoFromGSIS(final String commer_title,final String onomasia,final String deactivation_flag,final String doy_descr,final String firm_act_descr,final String legal_status_descr,final String postal_address,
                                final String postal_address_no,final String postal_zip_code,final String postal_area_description) {
        // Each argument becomes "" when null and is trimmed otherwise, for example " 12 " becomes
        // "12", so objects built here never hold null or padded values.
        this.commer_title = (commer_title==null)?"":commer_title.trim();
        this.onomasia = (onomasia==null)?"":onomasia.trim();
        this.deactivation_flag = (deactivation_flag==null)?"":deactivation_flag.trim();
        this.doy_descr = (doy_descr==null)?"":doy_descr.trim();
        this.firm_act_descr = (firm_act_descr==null)?"":firm_act_descr.trim();
        this.legal_status_descr = (legal_status_descr==null)?"":legal_status_descr.trim();
        this.postal_address = (postal_address==null)?"":postal_address.trim();
        this.postal_address_no = (postal_address_no==null)?"":postal_address_no.trim();
        this.postal_zip_code = (postal_zip_code==null)?"":postal_zip_code.trim();
        this.postal_area_description = (postal_area_description==null)?"":postal_area_description.trim();
    }
    public String getCommer_title() {
        return commer_title;
    }

    /**
     * The setters store values as given, without the constructor's null replacement or trimming,
     * so after a set a field may be null or padded.
     */
    public void setCommer_title(String commer_title) {
        this.commer_title = commer_title;
    }

    public String getOnomasia() {
        return onomasia;
    }

    public void setOnomasia(String onomasia) {
        this.onomasia = onomasia;
    }

    public String getDeactivation_flag() {
        return deactivation_flag;
    }

    public void setDeactivation_flag(String deactivation_flag) {
        this.deactivation_flag = deactivation_flag;
    }

    public String getDoy_descr() {
        return doy_descr;
    }

    public void setDoy_descr(String doy_descr) {
        this.doy_descr = doy_descr;
    }

    public String getFirm_act_descr() {
        return firm_act_descr;
    }

    public void setFirm_act_descr(String firm_act_descr) {
        this.firm_act_descr = firm_act_descr;
    }

    public String getLegal_status_descr() {
        return legal_status_descr;
    }

    public void setLegal_status_descr(String legal_status_descr) {
        this.legal_status_descr = legal_status_descr;
    }

    public String getPostal_address() {
        return postal_address;
    }

    public void setPostal_address(String postal_address) {
        this.postal_address = postal_address;
    }

    public String getPostal_address_no() {
        return postal_address_no;
    }

    public void setPostal_address_no(String postal_address_no) {
        this.postal_address_no = postal_address_no;
    }

    public String getPostal_zip_code() {
        return postal_zip_code;
    }

    public void setPostal_zip_code(String postal_zip_code) {
        this.postal_zip_code = postal_zip_code;
    }

    public String getPostal_area_description() {
        return postal_area_description;
    }

    public void setPostal_area_description(String postal_area_description) {
        this.postal_area_description = postal_area_description;
    }
}
