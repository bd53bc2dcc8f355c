/*
 * Carries one order line for upload: document type and number, customer, item, units, quantity,
 * VAT, description, discounts, amount, pick quantity and a parent ID. Most values are set once in
 * the constructor and read back through getters. Only the amount, pick, description and PARID have
 * setters. Quantities and discounts are held as strings, while amount and pick are doubles.
 */
package zalnozo.primemobileerp.Paraggelies;

public class ParaggeliaUploadItem  {

    private String KINTIPOS;
    private int KINNO;
    private String KINPELATIS;
    private String KINEIDOS;
    private String KINTMONAD;
    private String KINPOSOT;
    private String KINFFPA;
    private String KINONOMASIA;
    private String EKPT1;
    private String EKTP2;
    private String GENIKIEKPTOSI;
    private double KINPOSO;
    private String pelatisID;
    private String KINEIDID;
    private String KINKMONAD;
    private double KINPICK;
    private int PARID;


    public int getPARID() {
        return PARID;
    }

    public void setPARID(int PARID) {
        this.PARID = PARID;
    }

    public double getKINPICK() {
        return KINPICK;
    }

    public void setKINPICK(double KINPICK) {
        this.KINPICK = KINPICK;
    }

    public String getPelatisID() {
        return pelatisID;
    }

    public String getKINEIDID() {
        return KINEIDID;
    }

    public String getKINKMONAD() {
        return KINKMONAD;
    }

    /**
     * The parameter order differs from the field order: kinposot comes before kintmonad, so
     * positional callers must pass the quantity first and then the unit. Every argument, null
     * included, is stored as given with no conversion or checks.
     */
    public ParaggeliaUploadItem(String kintipos, int kinno, String kinpelatis, String kineidos, String kinposot, String kintmonad, String kinffpa, String kinonomasia, String ekpt1, String ektp2, String genikiekptosi, double kinposo, String pelatisID, String KINEIDID, String KINKMONAD, double KINPICK, int PARID) {
        KINTIPOS = kintipos;
        KINPELATIS = kinpelatis;
        KINEIDOS = kineidos;
        this.KINTMONAD = kintmonad;
        this.KINPOSOT = kinposot;
        this.KINFFPA = kinffpa;
        this.KINNO = kinno;
        this.KINONOMASIA = kinonomasia;
        this.EKPT1 = ekpt1;
        this.EKTP2 = ektp2;
        this.GENIKIEKPTOSI = genikiekptosi;
        KINPOSO = kinposo;
        this.pelatisID = pelatisID;
        this.KINEIDID = KINEIDID;
        this.KINKMONAD = KINKMONAD;
        this.KINPICK = KINPICK;
        this.PARID = PARID;
    }

    public int getKINNO() {
        return KINNO;
    }

    public String getKINONOMASIA() {
        return KINONOMASIA;
    }

    public void setKINONOMASIA(String KINONOMASIA) {
        this.KINONOMASIA = KINONOMASIA;
    }

    public String getKINTIPOS() {
		return KINTIPOS;
	}

	public String getKINPELATIS() {
		return KINPELATIS;
	}

	public String getKINEIDOS() {
		return KINEIDOS;
	}

	public String getKINTMONAD() {
		return KINTMONAD;
	}

	public String getKINPOSOT() {
		return KINPOSOT;
	}

    public String getKINFFPA() {
        return KINFFPA;
    }

    public String getEKPT1() {
        return EKPT1;
    }

    public String getEKTP2() {
        return EKTP2;
    }

    public String getGENIKIEKPTOSI() {
        return GENIKIEKPTOSI;
    }

    public double getKINPOSO() {
        return KINPOSO;
    }

    public void setKINPOSO(double KINPOSO) {
        this.KINPOSO = KINPOSO;
    }
}
