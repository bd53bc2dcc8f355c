/*
 * Holds one client record as plain fields and implements Serializable so instances can go through
 * Java serialization. The two full constructors store their arguments and turn each null String
 * from EEPWNYMIA through EMEMO into an empty string. The setters and the no-argument constructor
 * store values as given, so null strings can appear only through those routes. Static factories
 * return a new Comparator on each call, for ascending order by ETELKINISI, EEPWNYMIA, EPOLH,
 * EPERIOXI, ESTZIROS or EYPOLOIPO.
 */
package zalnozo.primemobileerp;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Comparator;

public class Client implements Serializable{

    private int EEAA, EKWDIKOS, EPWLHTHS, EKATHGORIA, EFPA;
    private String EEPWNYMIA, EEPAGELMA, EDIEYUYNSH, EPERIOXI, ETT, EPOLH, EAFM, EDOYSTR, ETHL1, ETHL2, EKINHTO, EEMAIL, EWEB, EEPWNYMO, EONOMA, ESYSTASH,
            ESXOLIA, EMEMO;
    private float ESTZIROS, EYPOLOIPO;
    /**
     * No constructor defaults this, and the ETELKINISI comparator calls compareTo on it, so that
     * ordering needs it non-null in both clients.
     */
    private Timestamp ETELKINISI;
    private int ETYPOS;
    private float EAXIOGRAFA, EPLAFON, EEKPTOSI;
    /**
     * Boxed Boolean, so it is null until the longer constructor or setEENERGOS assigns it.
     */
    private Boolean EENERGOS;
    private String EETRPLIROMIS;

    /**
     * Leaves every String, the Timestamp and EENERGOS null and every number at zero; values are
     * then filled through setters, which apply no empty-string default.
     */
    public Client() {
    }

    /**
     * Replaces null Strings from EEPWNYMIA through EMEMO with empty strings, so the getters and
     * string comparators see non-null text. EEKPTOSI stays 0 and EENERGOS and EETRPLIROMIS stay
     * null, since this form takes no arguments for them. EPLAFON comes before EAXIOGRAFA in the
     * parameter list.
     */
    public Client(int EEAA, int EKWDIKOS, int EPWLHTHS, int EKATHGORIA, int EFPA, String EEPWNYMIA, String EEPAGELMA,
                  String EDIEYUYNSH, String EPERIOXI, String ETT, String EPOLH, String EAFM, String EDOYSTR, String ETHL1, String ETHL2, String EKINHTO, String EEMAIL, String EWEB, String EEPWNYMO
            ,String EONOMA ,String ESYSTASH, String ESXOLIA, String EMEMO, float ESTZIROS, float EYPOLOIPO, Timestamp ETELKINISI, int ETYPOS
            , float EPLAFON, float EAXIOGRAFA ) {
        this.EEAA = EEAA;
        this.EKWDIKOS = EKWDIKOS;
        this.EPWLHTHS = EPWLHTHS;
        this.EKATHGORIA = EKATHGORIA;
        this.EFPA = EFPA;
        this.EEPWNYMIA = EEPWNYMIA == null ? "" : EEPWNYMIA;
        this.EEPAGELMA = EEPAGELMA == null ? "" : EEPAGELMA;
        this.EDIEYUYNSH = EDIEYUYNSH == null ? "" : EDIEYUYNSH;
        this.EPERIOXI = EPERIOXI == null ? "" : EPERIOXI;
        this.ETT = ETT == null ? "" : ETT;
        this.EPOLH = EPOLH == null ? "" : EPOLH;
        this.EAFM = EAFM == null ? "" : EAFM;
        this.EDOYSTR = EDOYSTR == null ? "" : EDOYSTR;
        this.ETHL1 = ETHL1 == null ? "" : ETHL1;
        this.ETHL2 = ETHL2 == null ? "" : ETHL2;
        this.EKINHTO = EKINHTO == null ? "" : EKINHTO;
        this.EEMAIL = EEMAIL == null ? "" : EEMAIL;
        this.EWEB = EWEB == null ? "" : EWEB;
        this.EEPWNYMO = EEPWNYMO == null ? "" : EEPWNYMO;
        this.EONOMA = EONOMA == null ? "" : EONOMA;
        this.ESYSTASH = ESYSTASH == null ? "" : ESYSTASH;
        this.ESXOLIA = ESXOLIA == null ? "" : ESXOLIA;
        this.EMEMO = EMEMO == null ? "" : EMEMO;
        this.ESTZIROS = ESTZIROS;
        this.EYPOLOIPO = EYPOLOIPO;
        this.ETELKINISI = ETELKINISI;
        this.ETYPOS = ETYPOS;
        this.EAXIOGRAFA = EAXIOGRAFA;
        this.EPLAFON = EPLAFON;

    }

    /**
     * Same as the shorter constructor plus EEKPTOSI, EENERGOS and EETRPLIROMIS. EETRPLIROMIS is
     * stored as given without the empty-string default, and the primitive boolean is boxed into
     * the Boolean field.
     */
    public Client(int EEAA, int EKWDIKOS, int EPWLHTHS, int EKATHGORIA, int EFPA, String EEPWNYMIA, String EEPAGELMA,
                  String EDIEYUYNSH, String EPERIOXI, String ETT, String EPOLH, String EAFM, String EDOYSTR, String ETHL1, String ETHL2, String EKINHTO, String EEMAIL, String EWEB, String EEPWNYMO
            ,String EONOMA ,String ESYSTASH, String ESXOLIA, String EMEMO, float ESTZIROS, float EYPOLOIPO, Timestamp ETELKINISI, int ETYPOS
            , float EPLAFON, float EAXIOGRAFA, float EEKPTOSI, boolean EENERGOS, String EETRPLIROMIS ) {
        this.EEAA = EEAA;
        this.EKWDIKOS = EKWDIKOS;
        this.EPWLHTHS = EPWLHTHS;
        this.EKATHGORIA = EKATHGORIA;
        this.EFPA = EFPA;
        this.EEPWNYMIA = EEPWNYMIA == null ? "" : EEPWNYMIA;
        this.EEPAGELMA = EEPAGELMA == null ? "" : EEPAGELMA;
        this.EDIEYUYNSH = EDIEYUYNSH == null ? "" : EDIEYUYNSH;
        this.EPERIOXI = EPERIOXI == null ? "" : EPERIOXI;
        this.ETT = ETT == null ? "" : ETT;
        this.EPOLH = EPOLH == null ? "" : EPOLH;
        this.EAFM = EAFM == null ? "" : EAFM;
        this.EDOYSTR = EDOYSTR == null ? "" : EDOYSTR;
        this.ETHL1 = ETHL1 == null ? "" : ETHL1;
        this.ETHL2 = ETHL2 == null ? "" : ETHL2;
        this.EKINHTO = EKINHTO == null ? "" : EKINHTO;
        this.EEMAIL = EEMAIL == null ? "" : EEMAIL;
        this.EWEB = EWEB == null ? "" : EWEB;
        this.EEPWNYMO = EEPWNYMO == null ? "" : EEPWNYMO;
        this.EONOMA = EONOMA == null ? "" : EONOMA;
        this.ESYSTASH = ESYSTASH == null ? "" : ESYSTASH;
        this.ESXOLIA = ESXOLIA == null ? "" : ESXOLIA;
        this.EMEMO = EMEMO == null ? "" : EMEMO;
        this.ESTZIROS = ESTZIROS;
        this.EYPOLOIPO = EYPOLOIPO;
        this.ETELKINISI = ETELKINISI;
        this.ETYPOS = ETYPOS;
        this.EAXIOGRAFA = EAXIOGRAFA;
        this.EPLAFON = EPLAFON;

        this.EEKPTOSI = EEKPTOSI;
        this.EENERGOS = EENERGOS;
        this.EETRPLIROMIS = EETRPLIROMIS;
    }

    // SETTERS
    public void setEEAA(int EEAA) {
        this.EEAA = EEAA;
    }
    public void setEKWDIKOS(int EKWDIKOS) {
        this.EKWDIKOS = EKWDIKOS;
    }
    public void setEPWLHTHS(int EPWLHTHS) {
        this.EPWLHTHS = EPWLHTHS;
    }
    public void setEKATHGORIA(int EKATHGORIA) {
        this.EKATHGORIA = EKATHGORIA;
    }
    public void setEFPA(int EFPA) {
        this.EFPA = EFPA;
    }
    public void setETYPOS(int ETYPOS) { this.ETYPOS = ETYPOS; }

    /**
     * Stores the value unchanged, null included, because the constructors' empty-string default
     * applies only inside the constructors.
     */
    public void setEEPWNYMIA(String EEPWNYMIA) {
        this.EEPWNYMIA = EEPWNYMIA;
    }
    public void setEEPAGELMA(String EEPAGELMA) {
        this.EEPAGELMA = EEPAGELMA;
    }
    public void setEDIEYUYNSH (String EDIEYUYNSH ) {
        this.EDIEYUYNSH = EDIEYUYNSH;
    }
    public void setEPERIOXI(String EPERIOXI) {
        this.EPERIOXI = EPERIOXI;
    }
    public void setETT(String ETT) {
        this.ETT = ETT;
    }
    public void setEPOLH(String EPOLH) {
        this.EPOLH = EPOLH;
    }
    public void setEAFM(String EAFM) {
        this.EAFM = EAFM;
    }
    public void setEDOYSTR(String EDOYSTR) {
        this.EDOYSTR = EDOYSTR;
    }
    public void setETHL1(String ETHL1) {
        this.ETHL1 = ETHL1;
    }
    public void setETHL2(String ETHL2) {
        this.ETHL2 = ETHL2;
    }
    public void setEKINHTO(String EKINHTO) {
        this.EKINHTO = EKINHTO;
    }
    public void setEEMAIL(String EEMAIL) {
        this.EEMAIL = EEMAIL;
    }
    public void setEWEB(String EWEB) {
        this.EWEB = EWEB;
    }
    public void setEEPWNYMO(String EEPWNYMO) {
        this.EEPWNYMO = EEPWNYMO;
    }
    public void setEONOMA(String EONOMA) { this.EONOMA = EONOMA; }
    public void setESYSTASH(String ESYSTASH) { this.ESYSTASH = ESYSTASH; }
    public void setESXOLIA(String ESXOLIA) { this.ESXOLIA = ESXOLIA; }
    public void setEMEMO(String EMEMO) { this.EMEMO = EMEMO; }
    public void setESTZIROS(float ESTZIROS) { this.ESTZIROS = ESTZIROS; }
    public void setEYPOLOIPO( float EYPOLOIPO) { this.EYPOLOIPO = EYPOLOIPO; }
    public void setETELKINISI(Timestamp ETELKINISI) { this.ETELKINISI = ETELKINISI; }
    public void setEPLAFON(float EPLAFON) { this.EPLAFON = EPLAFON; }
    public void setEAXIOGRAFA(float EAXIOGRAFA) { this.EAXIOGRAFA = EAXIOGRAFA; }
    public void setEEKPTOSI(float EEKPTOSI) { this.EEKPTOSI = EEKPTOSI; }
    /**
     * Accepts a boxed Boolean, so null can be stored here, unlike through the longer constructor.
     */
    public void setEENERGOS(Boolean EENERGOS) { this.EENERGOS = EENERGOS; }
    public void setEETRPLIROMIS(String EETRPLIROMIS) { this.EETRPLIROMIS = EETRPLIROMIS; }

    // GETTERS
    public String getEETRPLIROMIS() {return EETRPLIROMIS; }
    public float getEEKPTOSI() { return EEKPTOSI; }
    public Boolean getEENERGOS() { return EENERGOS; }
    public float getEPLAFON() { return EPLAFON; }
    public float getEAXIOGRAFA() { return EAXIOGRAFA; }
    public int getEEAA() {
        return EEAA;
    }
    public int getEKWDIKOS() {
        return EKWDIKOS;
    }
    public int getEPWLHTHS() {
        return EPWLHTHS;
    }
    public int getEKATHGORIA() {
        return EKATHGORIA;
    }
    public int getEFPA() {
        return EFPA;
    }
    public String getEEPWNYMIA() {
        return EEPWNYMIA;
    }
    public String getEEPAGELMA() {
        return EEPAGELMA;
    }
    public String getEDIEYUYNSH() {
        return EDIEYUYNSH;
    }
    public String getEPERIOXI() {
        return EPERIOXI;
    }
    public String getETT() {
        return ETT;
    }
    public String getEPOLH() {
        return EPOLH;
    }
    public String getEAFM() {
        return EAFM;
    }
    public String getEDOYSTR() {
        return EDOYSTR;
    }
    public String getETHL1() {
        return ETHL1;
    }
    public String getETHL2() {
        return ETHL2;
    }
    public String getEKINHTO() {
        return EKINHTO;
    }
    public String getEEMAIL() {
        return EEMAIL;
    }
    public String getEWEB() {
        return EWEB;
    }
    public String getEEPWNYMO() {
        return EEPWNYMO;
    }
    public String getEONOMA() {
        return EONOMA;
    }
    public String getESYSTASH() {
        return ESYSTASH;
    }
    public String getESXOLIA() {
        return ESXOLIA;
    }
    public String getEMEMO() {
        return EMEMO;
    }
    public int getETYPOS() {
        return ETYPOS;
    }
    /**
     * Returns the primitive field boxed as Float, and the ESTZIROS comparator unboxes it again for
     * its comparisons.
     */
    public Float getESTZIROS() {
        return ESTZIROS;
    }
    public Float getEYPOLOIPO() {
        return EYPOLOIPO;
    }
    public Timestamp getETELKINISI() { return ETELKINISI; }


    /**
     * Each call builds a new comparator ordering clients by ETELKINISI ascending with
     * Timestamp.compareTo, which needs both values non-null.
     */
    public static Comparator<Client> getTelimeromniaComparator() {
        return new ClientTelImeromniaComparator();
    }

    private static class ClientTelImeromniaComparator implements Comparator<Client> {

        @Override
        public int compare(Client client1, Client client2) {
            return (client1.getETELKINISI()).compareTo((client2.getETELKINISI()));
        }
    }

    /**
     * Orders by EEPWNYMIA with String.compareTo, which compares UTF-16 code units. It is
     * case-sensitive, and an empty string, the constructors' default for null, sorts before any
     * text.
     */
    public static Comparator<Client> getEpwnComparator() {
        return new ClientepwnymiaComparator();
    }

    private static class ClientepwnymiaComparator implements Comparator<Client> {

        @Override
        public int compare(Client client1, Client client2) {
                return (client1.getEEPWNYMIA()).compareTo(client2.getEEPWNYMIA());
        }
    }
    /**
     * Orders by EPOLH with the same case-sensitive String.compareTo as the EEPWNYMIA ordering.
     */
    public static Comparator<Client> getPoliComparator() {
        return new ClientPoliComparator();
    }

    private static class ClientPoliComparator implements Comparator<Client> {

        @Override
        public int compare(Client client1, Client client2) {
            return (client1.getEPOLH()).compareTo(client2.getEPOLH());
        }
    }

    /**
     * Orders by EPERIOXI the same way, so clients built with a null EPERIOXI hold an empty string
     * and come first.
     */
    public static Comparator<Client> getPerioxiComparator() {
        return new ClientPerioxiComparator();
    }

    private static class ClientPerioxiComparator implements Comparator<Client> {

        @Override
        public int compare(Client client1, Client client2) {
            return (client1.getEPERIOXI()).compareTo(client2.getEPERIOXI());
        }
    }

    /**
     * Orders by ESTZIROS ascending, comparing the unboxed float values.
     */
    public static Comparator<Client> getTzirosComparator() {
        return new ClientTzirosComparator();
    }

    private static class ClientTzirosComparator implements Comparator<Client> {

        @Override
        public int compare(Client client1, Client client2) {
            // For 10.5 against 3.0 the first test holds and 1 is returned, so 3.0 sorts first. If
            // either value is NaN both tests fail and 0 is returned.
            if (client1.getESTZIROS() > client2.getESTZIROS()) {
                return 1;
            } else if (client1.getESTZIROS() < client2.getESTZIROS()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Orders by EYPOLOIPO ascending with the same three-way float comparison as the ESTZIROS
     * ordering.
     */
    public static Comparator<Client> getYpolComparator() {
        return new ClientYpoloipoComparator();
    }

    private static class ClientYpoloipoComparator implements Comparator<Client> {

        @Override
        public int compare(Client client1, Client client2) {
            // For -20.0 against 5.0 the second test holds and -1 is returned, so negative balances
            // come before positive ones.
            if (client1.getEYPOLOIPO() > client2.getEYPOLOIPO()) {
                return 1;
            } else if (client1.getEYPOLOIPO() < client2.getEYPOLOIPO()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

}
