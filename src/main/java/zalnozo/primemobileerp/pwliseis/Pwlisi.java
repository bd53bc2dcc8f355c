/*
 * Holds one record with a date, codes, names, amounts and integer flags, all set once by the
 * constructor and exposed only through getters. The constructor normalises its input: a null date
 * becomes the current time, and each string except KMSXOLIA2 is trimmed, with null turned into "".
 * PwliseisAdapter reads SYNTOMA, KMNO, KMLOG, the date, PELATISNAME, KKMPOSO, KMPLIROTEO, KMUSER
 * and KMTODELETE to fill a row.
 */
package zalnozo.primemobileerp.pwliseis;

import java.util.Date;

public class Pwlisi {

    private Date KMIMEROMINIA;
    private double KKMPOSO,FPA,KMPLIROTEO;
    private String SYNTOMA,KMLOG,CTVOUCHERNO,TRPLIROMIS,KMUSER,PELATISNAME,KMSXOLIA2,KMFORTOSIS,KMPROORISMOS,KMESO,KMSKOPOS;
    private int  KMNO,KMID,EEAA,KMTODELETE,KMIDB,KMEKTIPOMENO,KODIKOSPARASTATIKOU,KMAPOTHIKIIN,KMAPOTHIKIOUT;

    public String getKMSXOLIA2() {
        return KMSXOLIA2;
    }

    /**
     * Takes 24 positional arguments in runs of the same type, so swapped ints or strings still
     * compile, and callers must keep this exact order.
     */
    public Pwlisi(Date KMIMEROMINIA, String SYNTOMA, String KMLOG, String CTVOUCHERNO, String TRPLIROMIS, String KMUSER, String PELATISNAME, int KMNO, int KMID, int EEAA, int KMTODELETE, int KMIDB, int KMEKTIPOMENO,
                  double KKMPOSO, double FPA, double KMPLIROTEO, String KMSXOLIA2,int KODIKOSPARASTATIKOU,String KMFORTOSIS, String KMPROORISMOS, String KMSKOPOS, String KMESO,int KMAPOTHIKIIN,int KMAPOTHIKIOUT) {
        // A missing date becomes the moment of construction, so getKMIMEROMINIA never returns null
        // and the adapter's date formatting always gets a value.
        this.KMIMEROMINIA = KMIMEROMINIA==null?new Date():KMIMEROMINIA;
        this.SYNTOMA = SYNTOMA==null?"":SYNTOMA.trim();
        this.KMLOG = KMLOG==null?"":KMLOG.trim();
        this.CTVOUCHERNO = CTVOUCHERNO==null?"":CTVOUCHERNO.trim();
        this.TRPLIROMIS = TRPLIROMIS==null?"":TRPLIROMIS.trim();
        this.KMUSER = KMUSER==null?"": KMUSER.trim();
        this.PELATISNAME = PELATISNAME==null?"":PELATISNAME.trim();
        this.KMNO = KMNO;
        this.KMID=KMID;
        this.EEAA=EEAA;
        // PwliseisAdapter paints the row red when this is 1; any other value is drawn in the
        // normal colour.
        this.KMTODELETE=KMTODELETE;
        this.KMIDB=KMIDB;
        this.KMEKTIPOMENO=KMEKTIPOMENO;
        this.KKMPOSO=KKMPOSO;
        this.FPA=FPA;
        this.KMPLIROTEO=KMPLIROTEO;
        // KMSXOLIA2 is the one string stored exactly as passed, neither trimmed nor null-guarded,
        // so getKMSXOLIA2 may return null or padded text.
        this.KMSXOLIA2=KMSXOLIA2;
        this.KODIKOSPARASTATIKOU=KODIKOSPARASTATIKOU;
        this.KMFORTOSIS = KMFORTOSIS==null?"":KMFORTOSIS.trim();
        this.KMPROORISMOS = KMPROORISMOS==null?"":KMPROORISMOS.trim();
        this.KMSKOPOS = KMSKOPOS==null?"":KMSKOPOS.trim();
        this.KMESO = KMESO==null?"":KMESO.trim();
        this.KMAPOTHIKIIN = KMAPOTHIKIIN;
        this.KMAPOTHIKIOUT = KMAPOTHIKIOUT;
    }

    public String getKMFORTOSIS() {
        return KMFORTOSIS;
    }

    public String getKMPROORISMOS() {
        return KMPROORISMOS;
    }

    public String getKMSKOPOS() {
        return KMSKOPOS;
    }

    public String getKMESO() {
        return KMESO;
    }

    public int getKMAPOTHIKIIN() {
        return KMAPOTHIKIIN;
    }
    public int getKMAPOTHIKIOUT() {
        return KMAPOTHIKIOUT;
    }
    public int getKODIKOSPARASTATIKOU() {
        return KODIKOSPARASTATIKOU;
    }
    public String getPELATISNAME() {
        return PELATISNAME;
    }
    public Date getKMIMEROMINIA() {
        return KMIMEROMINIA;
    }
    public String getSYNTOMA() {
        return SYNTOMA;
    }
    public String getKMLOG() {
        return KMLOG;
    }
    public String getCTVOUCHERNO() {
        return CTVOUCHERNO;
    }
    public String getTRPLIROMIS() {
        return TRPLIROMIS;
    }
    public String getKMUSER() {
        return KMUSER;
    }
    public int getKMNO() {
        return KMNO;
    }
    public int getKMID() {
        return KMID;
    }
    public int getEEAA() {
        return EEAA;
    }
    public int getKMTODELETE() {
        return KMTODELETE;
    }
    public int getKMIDB() {
        return KMIDB;
    }
    public int getKMEKTIPOMENO() {
        return KMEKTIPOMENO;
    }
    public double getKKMPOSO() {
        return KKMPOSO;
    }
    public double getFPA() {
        return FPA;
    }
    public double getKMPLIROTEO() {
        return KMPLIROTEO;
    }

}
