/*
 * Holds one movement line of an item, as drawn by ItemKinisiTableDataAdapter. All values except
 * KINSTATUS arrive through the single constructor. Only KMPOSO and KINSTATUS can change
 * afterwards.
 */
package zalnozo.primemobileerp;

import java.sql.Timestamp;

public class ItemKinisi {

    private String KTKINISI;
    private String KTSYNTOMA;
    private String KTLOG;
    private String KTLOG1;
    private String KTEIDOS;

    private String EEPWNYMIA;
    private String KTPLSXOLIA;
    /**
     * Shown in table column 9; null shows as blank.
     */
    private String KMAPOTIKIOUT;
    /**
     * Shown in table column 8; null shows as blank.
     */
    private String KMAPOTIKIIN;

    private String EPERIOXI;
    /**
     * The adapter formats it as dd/MM/yy, so it must be set for any row that is displayed.
     */
    private Timestamp KTHMEROMINIA;
    private int KTNO;
    /**
     * The adapter draws rows with 0 in red and any other value in black.
     */
    private int KTTIPOS;
    private int kmtodelete;
    private int IDMAST;
    private int kmpelid;
    private int KTPELATHS;

    private double KTPOSOTHT;
    private double KTKMONAD;
    private double KTFFPA;
    private double KTPOSO;
    private double KMPLIROTEO;
    private double KMEKPTOSI2;
    private String PERIGRAFI;
    /**
     * Not set by the constructor, so it is 0 until setKINSTATUS is called.
     */
    private int KINSTATUS;

    public double getKMPOSO() {
        return KMPOSO;
    }

    public void setKMPOSO(double KMPOSO) {
        this.KMPOSO = KMPOSO;
    }

    /**
     * Declared after its accessors but filled by the constructor's last argument.
     */
    private double KMPOSO;

    /**
     * Takes 25 positional arguments in the same order as the fields above. The last four
     * parameters, in lower case, fill KMPLIROTEO, KMEKPTOSI2, PERIGRAFI and KMPOSO. Several
     * neighbouring ints and doubles share a type, so swapping two of them still compiles.
     */
    public ItemKinisi(String KTKINISI, String KTSYNTOMA, String KTLOG, String KTLOG1, String KTEIDOS, String EEPWNYMIA, String KTPLSXOLIA, String KMAPOTIKIOUT, String KMAPOTIKIIN, String EPERIOXI, Timestamp KTHMEROMINIA, int KTNO, int KTTIPOS, int kmtodelete, int IDMAST, int kmpelid, int KTPELATHS, double KTPOSOTHT, double KTKMONAD, double KTFFPA, double KTPOSO, double kmpliroteo, double kmekptosi2, String perigrafi, double kmposo) {
        this.KTKINISI = KTKINISI;
        this.KTSYNTOMA = KTSYNTOMA;
        this.KTLOG = KTLOG;
        this.KTLOG1 = KTLOG1;
        this.KTEIDOS = KTEIDOS;
        this.EEPWNYMIA = EEPWNYMIA;
        this.KTPLSXOLIA = KTPLSXOLIA;
        this.KMAPOTIKIOUT = KMAPOTIKIOUT;
        this.KMAPOTIKIIN = KMAPOTIKIIN;
        this.EPERIOXI = EPERIOXI;
        this.KTHMEROMINIA = KTHMEROMINIA;
        this.KTNO = KTNO;
        this.KTTIPOS = KTTIPOS;
        this.kmtodelete = kmtodelete;
        this.IDMAST = IDMAST;
        this.kmpelid = kmpelid;
        this.KTPELATHS = KTPELATHS;
        this.KTPOSOTHT = KTPOSOTHT;
        this.KTKMONAD = KTKMONAD;
        this.KTFFPA = KTFFPA;
        this.KTPOSO = KTPOSO;
        this.KMPLIROTEO = kmpliroteo;
        this.KMEKPTOSI2 = kmekptosi2;
        this.PERIGRAFI = perigrafi;
        this.KMPOSO = kmposo;
    }

    public int getKINSTATUS() {
        return KINSTATUS;
    }

    public void setKINSTATUS(int KINSTATUS) {
        this.KINSTATUS = KINSTATUS;
    }

    public String getPERIGRAFI() {
        return PERIGRAFI;
    }

    public double getKMPLIROTEO() {
        return KMPLIROTEO;
    }

    public double getKMEKPTOSI2() {
        return KMEKPTOSI2;
    }

    public String getKTKINISI() {
        return KTKINISI;
    }

    public String getKTSYNTOMA() {
        return KTSYNTOMA;
    }

    public String getKTLOG() {
        return KTLOG;
    }

    public String getKTLOG1() {
        return KTLOG1;
    }

    public String getKTEIDOS() {
        return KTEIDOS;
    }

    public String getEEPWNYMIA() {
        return EEPWNYMIA;
    }

    public String getKTPLSXOLIA() {
        return KTPLSXOLIA;
    }

    public String getKMAPOTIKIOUT() {
        return KMAPOTIKIOUT;
    }

    public String getKMAPOTIKIIN() {
        return KMAPOTIKIIN;
    }

    public String getEPERIOXI() {
        return EPERIOXI;
    }

    public Timestamp getKTHMEROMINIA() {
        return KTHMEROMINIA;
    }

    public int getKTNO() {
        return KTNO;
    }

    public int getKTTIPOS() {
        return KTTIPOS;
    }

    public int getKmtodelete() {
        return kmtodelete;
    }

    public int getIDMAST() {
        return IDMAST;
    }

    public int getKmpelid() {
        return kmpelid;
    }

    public int getKTPELATHS() {
        return KTPELATHS;
    }

    public double getKTPOSOTHT() {
        return KTPOSOTHT;
    }

    public double getKTKMONAD() {
        return KTKMONAD;
    }

    public double getKTFFPA() {
        return KTFFPA;
    }

    public double getKTPOSO() {
        return KTPOSO;
    }
}
