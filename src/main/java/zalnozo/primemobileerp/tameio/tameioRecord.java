/*
 * Holds one register record: a payment label, a net amount and a total, set once by the
 * constructor and read through getters.
 */
package zalnozo.primemobileerp.tameio;

public class tameioRecord {

    String plirwmi;
    double katharo;
    double sunolo;

    public String getPlirwmi() {
        return plirwmi;
    }

    public double getKatharo() {
        return katharo;
    }

    public double getSunolo() {
        return sunolo;
    }

    /**
     * The first argument is a one-letter payment code mapped to its full label, and any other code
     * gives an empty label. The third argument is stored as sunolo.
     */
    public tameioRecord(String thesunolo,double thekatharo,double thepliromi) {
            switch (thesunolo) {

                case "Κ":
                    plirwmi = "ΚΑΡΤΑ";
                    break;
                case "Π":
                    plirwmi = "ΠΙΣΤΩΣΗ";
                    break;
                case "Μ":
                    plirwmi = "ΜΕΤΡΗΤΑ";
                    break;

                default:
                    plirwmi = "";
                    break;
            }
        this.katharo=thekatharo;
        this.sunolo=thepliromi;

    }


}
