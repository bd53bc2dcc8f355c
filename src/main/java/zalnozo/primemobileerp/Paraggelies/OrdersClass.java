/*
 * Holds one order header as a plain data object: identifiers, customer details, totals, dates, a
 * numeric status and shipping fields, read back mostly through getters. Two constructors fill it
 * in different ways. The shorter one assigns its arguments directly and leaves every other field
 * at its Java default. The longer one routes everything through the private all method, which
 * swaps null strings for empty strings and null creation or edit dates for the current time.
 * getKinstatusPerigrafi turns the status into a display label, and a few setters change fields
 * later without that null handling.
 */
package zalnozo.primemobileerp.Paraggelies;

import java.sql.Date;

public class OrdersClass {



    /**
     * Only all assigns this, so it stays 0 for objects built with the shorter constructor until
     * setEKWDIKOS is called.
     */
    private int  EKWDIKOS;
    private String OrderID;
    private String OrderNo;
    private String OrderLog;
    private String Company_name;
    private double SumQty;
    private double sumLianiki;
    /**
     * Both dates are java.sql.Date. all replaces a null argument with the current time, while the
     * shorter constructor keeps whatever it gets, including null.
     */
    private Date ADL_DATECREATED;
    private Date editteddate;
    private String createdbyuser;
    private String edieyuynsh;
    private String tropospliromis;
    private String kineditedbyuser;
    /**
     * Numeric status code; getKinstatusPerigrafi gives a label only for 1 to 9.
     */
    private int kinstatus;
    private String ETHL1;
    private String EKINHTO;
    private String kinsxolia1;
    private int EEAA;
    private String afmpelati;
    private String doi;
    private Date kinparadosi;
    private String kinsxolia2;
    private String epaggelma;
    private String perioxi;
    private String poli;
    private double kinekptosi2;
    private double kinposo;
    private String kinfortosis;
    private String kinproorismos;
    private String kinmeso;
    private String kinskopos;
    /**
     * The shorter constructor copies this from sumLianiki. The longer one takes it as a separate
     * argument, so there the two values may differ.
     */
    private double kinpliroteo;
    private String kinshipto;
    private String kinshiptoname;
    private String kinshiptocity;


    private String kinshiptoarea;

    private double kinkinisi;
    /**
     * Only the shorter constructor reads this from an argument. The longer one passes 0.0 to all,
     * and there is no setter, so such objects always report 0.
     */
    private double kinpick;


    public int getEKWDIKOS() {
        return EKWDIKOS;
    }

    public void setEKWDIKOS(int EKWDIKOS) {
        this.EKWDIKOS = EKWDIKOS;
    }

    public double getKinpick() {
        return kinpick;
    }

    public int getKinstatus() {
        return kinstatus;
    }

    public double getKinkinisi() {
        return kinkinisi;
    }

    public void setKinkinisi(double kinkinisi) {
        this.kinkinisi = kinkinisi;
    }

    public String getEpaggelma() {
        return epaggelma;
    }

    public String getPerioxi() {
        return perioxi;
    }

    public String getPoli() {
        return poli;
    }

    public Date getKinparadosi() {
        return kinparadosi;
    }

    public String getKinsxolia2() {
        return kinsxolia2;
    }

    public String getOrderLog() {
        return OrderLog;
    }

    /**
     * The adapter appends this text after the order number in each row heading, so a change here
     * shows on the next redraw.
     */
    public void setOrderLog(String orderLog) {
        OrderLog = orderLog;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public String getKinshipto() {
        return kinshipto;
    }

    public String getKinshiptoname() {
        return kinshiptoname;
    }

    public String getKinshiptocity() {
        return kinshiptocity;
    }

    public String getKinshiptoarea() {
        return kinshiptoarea;
    }

    /**
     * The argument order puts sumLianiki before sumQty, the reverse of the field declarations, so
     * positional callers must follow this order. Strings and dates are stored with no null
     * replacement. EKWDIKOS, kinparadosi, kinsxolia2, the location, discount, transport and
     * shipping fields keep their defaults of null or 0.
     */
    public OrdersClass(String orderID, String orderNo, String orderLog, String company_name, double sumLianiki, double sumQty, Date ADL_DATECREATED1,
                       Date editteddate1, String createdbyuser,String edieyuynsh, String tropospliromis, String kineditedbyuser, int kinstatus,
                       String ETHL1, String EKINHTO, String kinsxolia1, int EEAA, String afmpelati, String doi,

                       double kinkinisi, double kinpick

                     ) {

        // values are stored as given; the amount payable equals the retail total
        OrderID = orderID;
        OrderNo = orderNo;
        OrderLog = orderLog;
        Company_name = company_name;
        SumQty = sumQty;
        this.sumLianiki = sumLianiki;
        ADL_DATECREATED = ADL_DATECREATED1;
        editteddate = editteddate1;
        this.createdbyuser = createdbyuser;
        this.edieyuynsh = edieyuynsh;
        this.tropospliromis = tropospliromis;
        this.kineditedbyuser = kineditedbyuser;
        this.kinstatus = kinstatus;
        this.ETHL1 = ETHL1;
        this.EKINHTO = EKINHTO;
        this.kinsxolia1 = kinsxolia1;
        this.EEAA = EEAA;
        this.afmpelati = afmpelati;
        this.doi = doi;
        kinpliroteo = sumLianiki;
        this.kinkinisi = kinkinisi;
        this.kinpick = kinpick;


    }

    /**
     * Forwards every argument in the same order to all and adds 0.0 for kinpick, since it has no
     * pick argument. Unlike the shorter constructor, it takes kinpliroteo as given instead of
     * copying it from sumLianiki.
     */
    public OrdersClass(int ekwdikos,String orderID, String orderNo, String orderLog, String company_name, double sumLianiki, double sumQty, Date ADL_DATECREATED1,
           Date editteddate1, String createdbyuser,String edieyuynsh, String tropospliromis, String kineditedbyuser, int kinstatus,
           String ETHL1, String EKINHTO, String kinsxolia1, int EEAA, String afmpelati, String doi,
                       Date kinparadosi,
                       String kinsxolia2,
                       String epaggelma,
                       String perioxi,
                       String poli,
                       double kinekptosi2,
                       double kinposo,
                       String kinfortosis,
                       String kinproorismos,
                       String kinmeso,
                       String kinskopos,
                       double kinpliroteo,
                       String kinshipto,
                       String kinshiptoname,
                       String kinshiptocity,
                       String kinshiptoarea,


                       double kinkinisi) {

        all( ekwdikos, orderID, orderNo, orderLog, company_name, sumLianiki, sumQty, ADL_DATECREATED1,
                editteddate1, createdbyuser, edieyuynsh, tropospliromis, kineditedbyuser, kinstatus,
                ETHL1, EKINHTO, kinsxolia1, EEAA, afmpelati, doi,
                kinparadosi,
                kinsxolia2,
                epaggelma,
                perioxi,
                poli,
                kinekptosi2,
                kinposo,
                kinfortosis,
                kinproorismos,
                kinmeso,
                kinskopos,
                kinpliroteo,
                kinshipto,
                kinshiptoname,
                kinshiptocity,  kinshiptoarea, kinkinisi,  0.0);



    }


    // null strings become empty and null dates become the current date
    private void all(int ekwdikos,String orderID, String orderNo, String orderLog, String company_name, double sumLianiki, double sumQty, Date ADL_DATECREATED1, java.sql.Date editteddate1,
                        String createdbyuser, String edieyuynsh, String tropospliromis, String kineditedbyuser, int kinstatus, String ETHL1, String EKINHTO, String kinsxolia1, int EEAA,
                        String afmpelati, String doi, java.sql.Date kinparadosi, String kinsxolia2,  String epaggelma, String perioxi, String poli,
                        double kinekptosi2, double kinposo, String kinfortosis, String kinproorismos, String kinmeso, String kinskopos,
                        double kinpliroteo, String kinshipto,  String kinshiptoname, String kinshiptocity, String kinshiptoarea
                        ,double kinkinisi, double kinpick)
    {
        EKWDIKOS=ekwdikos;

        // Every string field in all follows this null-to-empty rule. Getters on an object built
        // here never return null for them unless a setter later stores null.
        OrderID = (orderID == null)?"":orderID;
        OrderNo = (orderNo == null)?"":orderNo;
        OrderLog = (orderLog == null)?"":orderLog;
        Company_name = (company_name == null)?"" : company_name;
        SumQty = sumQty;
        this.sumLianiki = sumLianiki;
        // A null creation date becomes a new java.sql.Date at the current millisecond, so it
        // carries the device's present time rather than a stored value. editteddate below follows
        // the same rule.
        ADL_DATECREATED = (ADL_DATECREATED1 == null)?new Date(new java.util.Date().getTime()): ADL_DATECREATED1 ;


        editteddate = (editteddate1 == null)?new Date(new java.util.Date().getTime()): editteddate1 ;

        this.createdbyuser = (createdbyuser == null)?"": createdbyuser;
        this.edieyuynsh = (edieyuynsh == null)?"":edieyuynsh;
        // Only the payment field is also trimmed, so "  X " is stored as "X"; setTropospliromis
        // later stores values untrimmed.
        this.tropospliromis = (tropospliromis == null)?"":(tropospliromis).trim();
        this.kineditedbyuser = (kineditedbyuser == null)?"":kineditedbyuser;

        this.kinstatus = kinstatus;
        this.ETHL1 = (ETHL1 == null)?"":ETHL1;
        this.EKINHTO = (EKINHTO == null)?"":EKINHTO;
        this.kinsxolia1 = (kinsxolia1 == null)?"":kinsxolia1;

        this.EEAA = EEAA;

        this.afmpelati = (afmpelati == null)?"": afmpelati;
        this.doi = (doi == null)?"": doi ;



        // Unlike the two dates above, kinparadosi is copied as given and can stay null, so callers
        // of getKinparadosi have to allow for null.
        this.kinparadosi = kinparadosi;
        this.kinsxolia2 = (kinsxolia2 == null)?"":kinsxolia2;


        this.epaggelma = (epaggelma == null)?"":epaggelma;


        this.perioxi = (perioxi == null)?"":perioxi;


        this.poli = (poli == null)?"":poli;


        // The numeric fields are primitives and are copied without checks, so zero or negative
        // amounts pass through unchanged.
        this.kinekptosi2 = kinekptosi2;
        this.kinposo = kinposo;


        this.kinfortosis = (kinfortosis == null)?"":kinfortosis;


        this.kinproorismos = (kinproorismos == null)?"":kinproorismos;


        this.kinmeso = (kinmeso == null)?"":kinmeso;


        this.kinskopos = (kinskopos == null)?"":kinskopos;


        this.kinpliroteo = kinpliroteo;


        this.kinshipto = kinshipto == null?"": kinshipto;


        this.kinshiptoname = (kinshiptoname == null)?"":kinshiptoname;


        this.kinshiptocity = (kinshiptocity == null)?"":kinshiptocity;





        this.kinshiptoarea = (kinshiptoarea == null)?"":kinshiptoarea;

        this.kinkinisi = kinkinisi;
        this.kinpick = kinpick;
    }

    public double getKinpliroteo() {
        return kinpliroteo;
    }

    public String getKinfortosis() {
        return kinfortosis;
    }

    public String getKinproorismos() {
        return kinproorismos;
    }

    public String getKinmeso() {
        return kinmeso;
    }

    public String getKinskopos() {
        return kinskopos;
    }

    public double getKinekptosi2() {
        return kinekptosi2;
    }

    public double getKinposo() {
        return kinposo;
    }

    public String getDoi() {
        return doi;
    }

    public String getAfmpelati() {
        return afmpelati;
    }

    public int getEEAA() {
        return EEAA;
    }

    public String getKinsxolia1() {
        return kinsxolia1;
    }

    public String getETHL1() {
        return ETHL1;
    }

    public String getEKINHTO() {
        return EKINHTO;
    }

    /**
     * A switch maps each code from 1 to 9 to its fixed Greek label, so 2 returns "Παραγγελία". Any
     * other value, including 0 from an unset status, falls through to the empty string.
     */
    public String getKinstatusPerigrafi() {
        String ret = "";
        switch (kinstatus)
        {
            case 1: ret  = "Προσφορά";break;
            case 2: ret  = "Παραγγελία";break;
            case 3: ret = "Αναμονή";break;
            case 4: ret = "Επεξεργασία";break;
            case 5: ret = "Αποστολή";break;
            case 6:ret = "Ολοκληρωμένες";break;
            case 7: ret = "Προς Τιμολόγηση";break;
            case 8: ret = "Προς Διαγραφή";break;
            case 9: ret = "Ακυρωμένη";break;
        }
        return ret;
    }

    /**
     * No range check: values outside 1 to 9 are accepted and give an empty label.
     */
    public void setKinstatus(int kinstatus) {
        this.kinstatus = kinstatus;
    }

    public String getKineditedbyuser() {
        return kineditedbyuser;
    }

    public String getTropospliromis() {
        return tropospliromis;
    }

    /**
     * Stores the value untrimmed and unchecked, unlike all, which trims it and turns null into an
     * empty string.
     */
    public void setTropospliromis(String tropospliromis) {
        this.tropospliromis = tropospliromis;
    }

    public String getCreatedbyuser() {
        return createdbyuser;
    }

    /**
     * This setter and the others below store null as given, so a getter may return null after a
     * set even for a field that all had made non-null.
     */
    public void setCreatedbyuser(String createdbyuser) {
        this.createdbyuser = createdbyuser;
    }

    public String getEdieyuynsh() {
        return edieyuynsh;
    }

    public void setEdieyuynsh(String edieyuynsh) {
        this.edieyuynsh = edieyuynsh;
    }

    public Date getEditteddate() {
        return editteddate;
    }

    public void setEditteddate(Date editteddate) {
        this.editteddate = editteddate;
    }

    public Date getADL_DATECREATED() {
        return ADL_DATECREATED;
    }

    public void setADL_DATECREATED(Date ADL_DATECREATED) {
        this.ADL_DATECREATED = ADL_DATECREATED;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getCompany_name() {
        return Company_name;
    }

    public void setCompany_name(String company_name) {
        Company_name = company_name;
    }

    public double getSumQty() {
        return SumQty;
    }

    /**
     * Takes an int that Java widens into the double field, so 3 is stored as 3.0, and fractional
     * quantities can come in only through the constructors.
     */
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
