/*
 * Holds one item's SKU, integer quantity and the list of serial numbers collected for it. The list
 * starts empty, or with one serial when the three-argument constructor is used, and
 * add_SerialNumber appends more.
 */
package zalnozo.primemobileerp.EksipniLista;

import java.util.ArrayList;
import java.util.List;

public class EditParalaviItem {

    private String SKU;
    private int QTY;
    private List<String> SerialNumbers = new ArrayList<>();

    public EditParalaviItem(String SKU,int QTY){
        // A null SKU is stored as an empty string, so getSKU gives a non-null value until setSKU
        // is given null.
        this.SKU= SKU!=null ? SKU : "";
        this.QTY=QTY;
    }
    public EditParalaviItem(String SKU,int QTY,String SerialNumber){
        this.SKU= SKU!=null ? SKU : "";
        this.QTY=QTY;
        this.SerialNumbers.add(SerialNumber);
    }
    public void add_SerialNumber(String SerialNumber){
        this.SerialNumbers.add(SerialNumber);
    }

    public String getSKU() {
        return SKU;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }

    public int getQTY() {
        return QTY;
    }

    public void setQTY(int QTY) {
        this.QTY = QTY;
    }



    /**
     * Returns the list itself, not a copy, so a caller's changes show up in this item.
     */
    public List<String> getSerialNumbers() {
        return SerialNumbers;
    }

    public void setSerialNumbers(List<String> serialNumbers) {
        SerialNumbers = serialNumbers;
    }
}
