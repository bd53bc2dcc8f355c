/*
 * Immutable holder for six company detail strings. The constructor turns each null argument into
 * an empty string, so every getter returns a non-null value that can be displayed or concatenated
 * without checks.
 */
package zalnozo.primemobileerp;

public class CompanyOptionsInfo {

    private String etaireia;
    private String epagelma;
    private String address;
    private String doi;
    private String afm;
    private String phone;

    public CompanyOptionsInfo(String etaireia, String epagelma, String address, String doi, String afm, String phone) {
        this.etaireia = etaireia==null?"":etaireia;
        this.epagelma = epagelma==null?"":epagelma;
        this.address = address==null?"":address;
        this.doi = doi==null?"":doi;
        this.afm = afm==null?"":afm;
        this.phone = phone==null?"":phone;
    }

    public String getEtaireia() {
        return etaireia;
    }

    public String getEpagelma() {
        return epagelma;
    }

    public String getAddress() {
        return address;
    }

    public String getDoi() {
        return doi;
    }

    public String getAfm() {
        return afm;
    }

    public String getPhone() {
        return phone;
    }
}
