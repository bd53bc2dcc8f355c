/*
 * A plain holder for a kwdikos_eidous code, four double amounts (paraggelia, ektelesmena,
 * akurwmena, ypoloipa) and a perigrafi string. It stores them exactly as given, with getters and
 * setters. No amount is derived from another, and no null checks are made. KiniseisComparators
 * sorts lists of these by kwdikos_eidous.
 */
package zalnozo.primemobileerp;

public class ParaggeliaAnalutika {

    private  String kwdikos_eidous;
    private  double paraggelia;
    private  double ektelesmena;
    private  double akurwmena;
    /**
     * Stored independently; changing paraggelia, ektelesmena or akurwmena does not update it.
     */
    private  double ypoloipa;
    private String perigrafi;

    /**
     * Arguments map one-to-one, in order, to the fields with the leading "a" dropped.
     */
    public  ParaggeliaAnalutika( String akwdikos_eidous,  double aparaggelia,  double aektelesmena,  double aakurwmena,  double aypoloipa,  String aperigrafi){

        kwdikos_eidous=akwdikos_eidous;
        paraggelia=aparaggelia;
        ektelesmena=aektelesmena;
        akurwmena=aakurwmena;
        ypoloipa=aypoloipa;
        perigrafi=aperigrafi;


    }

    public String getKwdikos_eidous() {
        return kwdikos_eidous;
    }

    /**
     * Changing the code after a list is sorted by it leaves that list out of order until it is
     * sorted again.
     */
    public void setKwdikos_eidous(String kwdikos_eidous) {
        this.kwdikos_eidous = kwdikos_eidous;
    }

    public double getParaggelia() {
        return paraggelia;
    }

    public void setParaggelia(double paraggelia) {
        this.paraggelia = paraggelia;
    }

    public double getEktelesmena() {
        return ektelesmena;
    }

    public void setEktelesmena(double ektelesmena) {
        this.ektelesmena = ektelesmena;
    }

    public double getAkurwmena() {
        return akurwmena;
    }

    public void setAkurwmena(double akurwmena) {
        this.akurwmena = akurwmena;
    }

    public double getYpoloipa() {
        return ypoloipa;
    }

    public void setYpoloipa(double ypoloipa) {
        this.ypoloipa = ypoloipa;
    }

    public String getPerigrafi() {
        return perigrafi;
    }

    public void setPerigrafi(String perigrafi) {
        this.perigrafi = perigrafi;
    }
}
