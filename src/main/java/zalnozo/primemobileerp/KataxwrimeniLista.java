/*
 * A value object for one list entry, holding an id string, a company name, a total quantity,
 * sumLianiki and a creation date. The constructor replaces a null name with an empty string and a
 * null date with the current time. The setters store values as given, with no such defaults.
 */
package zalnozo.primemobileerp;

import java.sql.Date;

public class KataxwrimeniLista {

    private String ADL_ListID;
    private String Company_name;
    private int SumQty;
    private double sumLianiki;
    private Date ADL_DATECREATED;

    /**
     * The argument order is not the field order: sumLianiki comes before sumqty. Swapping them
     * still compiles, because an int widens to double.
     */
    public KataxwrimeniLista(String ADL_ListID, String company_name, double sumLianiki, int sumqty, Date ADL_DATECREATED) {

        this.ADL_ListID = ADL_ListID;
        this.Company_name = company_name == null ? "" : company_name;
        this.SumQty = sumqty;
        this.sumLianiki = sumLianiki;
        // The current instant is taken from java.util.Date and wrapped as a java.sql.Date, so a
        // missing date shows as the moment of construction.
        this.ADL_DATECREATED = ADL_DATECREATED == null ? new Date(new java.util.Date().getTime()) : ADL_DATECREATED;

    }

    public Date getADL_DATECREATED() {
        return ADL_DATECREATED;
    }

    /**
     * Unlike the constructor, this accepts null, and a null date later reaches the adapter's date
     * formatter.
     */
    public void setADL_DATECREATED(Date ADL_DATECREATED) {
        this.ADL_DATECREATED = ADL_DATECREATED;
    }

    public String getADL_ListID() {
        return ADL_ListID;
    }

    public void setADL_ListID(String ADL_ListID) {
        this.ADL_ListID = ADL_ListID;
    }

    public String getCompany_name() {
        return Company_name;
    }

    public void setCompany_name(String company_name) {
        Company_name = company_name;
    }

    public int getSumQty() {
        return SumQty;
    }

    public void setSumQty(int sumQty) {
        SumQty = sumQty;
    }


    public double getSumLianiki() {
        return sumLianiki;
    }

    public void setSumLianiki(double sumLianiki) {
        this.sumLianiki = sumLianiki;
    }


}
