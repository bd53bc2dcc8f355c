/*
 * A read-only holder for one line of a route document. The constructor copies its fourteen
 * arguments unchanged, and the class offers only getters. Unlike Dromologio it does not trim
 * strings or replace null, so the string fields can be null and the amounts are stored exactly as
 * passed in.
 */
package zalnozo.primemobileerp.dromologia;

public class eidos_parastatikou_dromologiou {
    private int KTEIDOSID;
    private int KTAPOTIKIOUT;
    private int KTAPOTIKIIN;
    private String KTEIDOS;
    private String KTEIDOSPERIG;
    private String KTPLSXOLIA;
    private double KTTMONAD;
    private double KTKMONAD;
    private double KTPOSOTHT;
    private double KTPOSOTHT2;
    private double KTFFPA;
    private double KTPOSO;
    private double KTPLHRWTEO;
    private String APBARCD;

    public eidos_parastatikou_dromologiou(int _KTEIDOSID, int _KTAPOTIKIOUT, int _KTAPOTIKIIN, String _KTEIDOS,
                                          String _KTEIDOSPERIG, String _KTPLSXOLIA, double _KTTMONAD,
                                          double _KTKMONAD, double _KTPOSOTHT, double _KTPOSOTHT2,
                                          double _KTFFPA, double _KTPOSO, double _KTPLHRWTEO,
                                          String _APBARCD) {

        // Each value is stored without validation or any link to the others; for example,
        // KTPLHRWTEO is not recomputed from KTPOSO or KTFFPA.
        this.KTEIDOSID = _KTEIDOSID;
        this.KTAPOTIKIOUT = _KTAPOTIKIOUT;
        this.KTAPOTIKIIN = _KTAPOTIKIIN;
        this.KTEIDOS = _KTEIDOS;
        this.KTEIDOSPERIG = _KTEIDOSPERIG;
        this.KTPLSXOLIA = _KTPLSXOLIA;
        this.KTTMONAD = _KTTMONAD;
        this.KTKMONAD = _KTKMONAD;
        this.KTPOSOTHT = _KTPOSOTHT;
        this.KTPOSOTHT2 = _KTPOSOTHT2;
        this.KTFFPA = _KTFFPA;
        this.KTPOSO = _KTPOSO;
        this.KTPLHRWTEO = _KTPLHRWTEO;
        this.APBARCD = _APBARCD;


    }

    /**
     * Returns whatever the constructor received, including null, because _APBARCD is not
     * normalised.
     */
    public String getAPBARCD() {
        return APBARCD;
    }

    public int getKTEIDOSID() {
        return KTEIDOSID;
    }

    public int getKTAPOTIKIOUT() {
        return KTAPOTIKIOUT;
    }

    public int getKTAPOTIKIIN() {
        return KTAPOTIKIIN;
    }

    /**
     * KTEIDOS, KTEIDOSPERIG and KTPLSXOLIA are also returned exactly as given, so callers must
     * handle null or untrimmed text themselves.
     */
    public String getKTEIDOS() {
        return KTEIDOS;
    }

    public String getKTEIDOSPERIG() {
        return KTEIDOSPERIG;
    }

    public String getKTPLSXOLIA() {
        return KTPLSXOLIA;
    }

    public double getKTTMONAD() {
        return KTTMONAD;
    }

    public double getKTKMONAD() {
        return KTKMONAD;
    }

    public double getKTPOSOTHT() {
        return KTPOSOTHT;
    }

    public double getKTPOSOTHT2() {
        return KTPOSOTHT2;
    }

    public double getKTFFPA() {
        return KTFFPA;
    }

    public double getKTPOSO() {
        return KTPOSO;
    }

    public double getKTPLHRWTEO() {
        return KTPLHRWTEO;
    }
}
