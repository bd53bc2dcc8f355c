/*
 * Holds one record: numeric ids, text details, the payable amount and dates. The constructor turns
 * every string argument into a trimmed string, using "" for null, so string getters never return
 * null. The dates are stored as given and can be null. The display address is worked out once,
 * from the trimmed values. Distance, time to arrive and delivery time can be changed later. The
 * distance is what getDromologioDistanceComparator sorts by.
 */
package zalnozo.primemobileerp.dromologia;

import java.util.Comparator;
import java.util.Date;

public class Dromologio {
    private int KMKINISI;
    private int EEAA;
    private int KMID;
    private int KMNO;
    private String EDOYSTR;
    private String EAFM;
    private String KMPLSXOLIA;
    private String EEPWNYMIA;
    private String KMLOG;
    private String TROPOSPLIROMIS;
    private String ETHL1;
    private String EKINHTO;
    private String Dieuthinsi;
    private double KMPLIROTEO;
    private Date KMIMEROMINIA;
    private String KMMESO;

    private String KMSHIPTO;
    private String KMSHIPTOCITY;
    private String KMSHIPTONAME;
    private String KMSHIPZIPCODE;
    private String KMSHIPTOPHONE;
    private String KMSHIPTOAREA;
    /**
     * Stays 0 until setCurrentDistance is called, so records that were never given a distance
     * compare as distance 0.
     */
    private float currentDistance;

    private String EPERIOXI;
    private String ETT;
    private String EPOLH;
    private float time_to_arrive;
    /**
     * Depends only on constructor arguments, and those fields have no setters, so the value never
     * needs recomputing.
     */
    private String actualShipAddress;
    private Date dr_TimeToBeDelivered;
    private String syntoma;

    public Dromologio(int KMKINISI, int EEAA, int KMID, int KMNO, String EDOYSTR, String EAFM, String KMPLSXOLIA,
                      String EEPWNYMIA, String KMLOG, String TROPOSPLIROMIS, String ETHL1, String EKINHTO,
                      String Dieuthinsi, double KMPLIROTEO, Date KMIMEROMINIA, String KMMESO,
                      String KMSHIPTO, String KMSHIPTOCITY,String KMSHIPTONAME,
                      String KMSHIPZIPCODE, String KMSHIPTOPHONE, String KMSHIPTOAREA,
                      String EPERIOXI,String ETT, String EPOLH, Date dr_TimeToBeDelivered,String kmsyntoma) {

        this.KMKINISI = KMKINISI;
        this.EEAA = EEAA;
        this.KMID = KMID;
        this.KMNO = KMNO;
        this.EDOYSTR = EDOYSTR==null ? "":EDOYSTR.trim();
        this.EAFM = EAFM==null ? "":EAFM.trim();
        this.KMPLSXOLIA = KMPLSXOLIA==null ? "":KMPLSXOLIA.trim();
        this.EEPWNYMIA = EEPWNYMIA==null ? "":EEPWNYMIA.trim();
        this.KMLOG = KMLOG==null ? "":KMLOG.trim();
        this.TROPOSPLIROMIS = TROPOSPLIROMIS==null ? "":TROPOSPLIROMIS.trim();
        this.ETHL1 = ETHL1==null ? "":ETHL1.trim();
        this.EKINHTO = EKINHTO==null ? "":EKINHTO.trim();
        this.Dieuthinsi = Dieuthinsi==null ? "":Dieuthinsi.trim();
        this.KMPLIROTEO = KMPLIROTEO;
        this.KMIMEROMINIA = KMIMEROMINIA;
        this.KMMESO = KMMESO==null ? "":KMMESO.trim();

        this.KMSHIPTO = KMSHIPTO==null ? "":KMSHIPTO.trim();
        this.KMSHIPTOCITY = KMSHIPTOCITY==null ? "":KMSHIPTOCITY.trim();
        this.KMSHIPTONAME = KMSHIPTONAME==null ? "":KMSHIPTONAME.trim();
        this.KMSHIPZIPCODE = KMSHIPZIPCODE==null ? "":KMSHIPZIPCODE.trim();
        this.KMSHIPTOPHONE = KMSHIPTOPHONE==null ? "":KMSHIPTOPHONE.trim();
        this.KMSHIPTOAREA = KMSHIPTOAREA==null ? "":KMSHIPTOAREA.trim();
        this.EPERIOXI = EPERIOXI==null ? "":EPERIOXI.trim();
        this.ETT= ETT==null ? "":ETT.trim();
        this.EPOLH= EPOLH==null ? "":EPOLH.trim();
        // If KMSHIPTO is empty after trimming, the address is built as Dieuthinsi, EPOLH and ETT;
        // otherwise it is KMSHIPTO, KMSHIPTOCITY and KMSHIPZIPCODE. The parts are joined with
        // single spaces. For example, a KMSHIPTO of "  " becomes "", so Dieuthinsi "Main 5", EPOLH
        // "Town" and ETT "12345" give "Main 5 Town 12345". An empty middle part leaves two spaces
        // together.
        actualShipAddress = this.KMSHIPTO.isEmpty()==true ?this.Dieuthinsi+ " " + this.EPOLH + " " + this.ETT:this.KMSHIPTO + " " + this.KMSHIPTOCITY + " " + this.KMSHIPZIPCODE;

        this.dr_TimeToBeDelivered = dr_TimeToBeDelivered;
        // The parameter kmsyntoma is stored as syntoma, which getSyntoma returns and the adapter
        // shows before KMNO.
        this.syntoma = kmsyntoma==null?"":kmsyntoma.trim();
    }


    public String getSyntoma() {
        return syntoma;
    }

    /**
     * The value may be null; DromologiaAdapter then shows an empty delivery date.
     */
    public void setDr_TimeToBeDelivered(Date _time)
    {
        dr_TimeToBeDelivered = _time;

    }

    public Date getDr_TimeToBeDelivered() {
        return dr_TimeToBeDelivered;
    }

    public String getActualShipAddress() {
        return actualShipAddress;
    }

    public float getTime_to_arrive() {
        return time_to_arrive;
    }

    /**
     * Stays 0 until this setter is called; nothing in the constructor sets it.
     */
    public void set_Timetoarive(float time_to_arrive) {
        this.time_to_arrive = time_to_arrive;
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

    public String getKMSHIPTO() {
        return KMSHIPTO;
    }

    public String getKMSHIPTOCITY() {
        return KMSHIPTOCITY;
    }

    public String getKMSHIPTONAME() {
        return KMSHIPTONAME;
    }

    public String getKMSHIPZIPCODE() {
        return KMSHIPZIPCODE;
    }

    public String getKMSHIPTOPHONE() {
        return KMSHIPTOPHONE;
    }

    public String getKMSHIPTOAREA() {
        return KMSHIPTOAREA;
    }

    public String getKMMESO() {
        return KMMESO;
    }

    public int getKMKINISI() {
        return KMKINISI;
    }

    public int getEEAA() {
        return EEAA;
    }

    public int getKMID() {
        return KMID;
    }

    public int getKMNO() {
        return KMNO;
    }

    public String getEDOYSTR() {
        return EDOYSTR;
    }

    public String getEAFM() {
        return EAFM;
    }

    public String getKMPLSXOLIA() {
        return KMPLSXOLIA;
    }

    public String getEEPWNYMIA() {
        return EEPWNYMIA;
    }

    public String getKMLOG() {
        return KMLOG;
    }

    public String getTROPOSPLIROMIS() {
        return TROPOSPLIROMIS;
    }

    public String getETHL1() {
        return ETHL1;
    }

    public String getEKINHTO() {
        return EKINHTO;
    }

    public double getKMPLIROTEO() {
        return KMPLIROTEO;
    }

    public Date getKMIMEROMINIA() {
        return KMIMEROMINIA;
    }

    /**
     * Returns a new comparator each time; it holds no state, so instances can be reused or shared.
     */
    public static Comparator<Dromologio> getDromologioDistanceComparator() {
        return new DromologioDistanceComparator();
    }

    public String getDieuthinsi() {
        return Dieuthinsi;
    }

    public void setCurrentDistance(float currentDistance) {
        this.currentDistance = currentDistance;
    }

    public float getCurrentDistance() {
        return currentDistance;
    }

    /**
     * Sorts by currentDistance, smallest first. It uses explicit comparisons rather than
     * subtracting and casting to int, because the cast would cut off fractions: 0.3 minus 0.1
     * would become 0 and count as equal. A NaN distance makes both comparisons false, so it
     * compares equal to every other record.
     */
    private static class DromologioDistanceComparator implements Comparator<Dromologio> {
        @Override
        public int compare(Dromologio o1, Dromologio o2) {
            if(o1.getCurrentDistance() > o2.getCurrentDistance()){
                return 1;
            }
            else if(o1.getCurrentDistance() < o2. getCurrentDistance()) {
                return -1;
            }

            return 0;
        }
    }
}
