/*
 * Holds one item line as a mutable bean: text fields, integer codes, several price and quantity
 * figures, a list of serial strings and a scanned flag. It can be passed between Android
 * components as a Parcelable. Two constructors fill the item from plain values, and one of them
 * trims and null-guards the text fields. A third constructor rebuilds the item from a Parcel, so
 * writeToParcel and that constructor must stay in step field by field. Fields that no constructor
 * sets (timi, sunolo, ektposi, ektpel, ektpel2) start at 0 until their setters are called.
 */
package zalnozo.primemobileerp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Paralavi_item implements Parcelable {
    private String barcode;
    private String perigrafi;
    private String kwdikos_eidous;
    private String partnumber;
    private String apthesi;
    private int id;
    private int serialnumber;
    private double aptagora;
    private double aplianiki;
    private double apxondriki;
    private double apapothema;
    private double apdesm;
    private List<String> serialNumbers;
    /**
     * Boxed Boolean: the constructors set it to false, but setAlreadyScanned accepts null, and
     * writeToParcel unboxes it, so it must be non-null when the item is parceled.
     */
    private Boolean alreadyScanned;
    private double basicvat;
    private double APEKPTOSIEIDOUS;
    private double ektposi;

    private double ektpel=0, ektpel2=0, basicvat2=0;

    private int apanamenomena;

    public double getSunolo() {
        return sunolo;
    }

    public void setSunolo(double sunolo) {
        this.sunolo = sunolo;
    }

    private double sunolo;

    public double getBasicvat2() {
        return basicvat2;
    }

    public void setBasicvat2(double basicvat2) {
        this.basicvat2 = basicvat2;
    }

    public double getApxondriki1() {
        return apxondriki1;
    }

    public double getApxondriki2() {
        return apxondriki2;
    }

    public double getApxondriki3() {
        return apxondriki3;
    }

    public double getApxondriki4() {
        return apxondriki4;
    }

    /**
     * Only the 20-argument constructor or unparceling sets these four values; there are no
     * setters, so after the 15-argument constructor they stay 0.
     */
    private double apxondriki1=0, apxondriki2=0, apxondriki3=0, apxondriki4=0;

    public double getEktpel() {
        return ektpel;
    }

    public void setEktpel(double ektpel) {
        this.ektpel = ektpel;
    }

    public double getEktpel2() {
        return ektpel2;
    }

    public void setEktpel2(double ektpel2) {
        this.ektpel2 = ektpel2;
    }

    public int getApanamenomena() {
        return apanamenomena;
    }

    public void setApanamenomena(int apanamenomena) {
        this.apanamenomena = apanamenomena;
    }

    /**
     * Derived from serialnumber in the constructors: 0 when serialnumber is positive and 1
     * otherwise. It is not recomputed when setSerialnumber is called later.
     */
    private int toinsert;

    public double getEktposi() {
        return ektposi;
    }

    public void setEktposi(double ektposi) {
        this.ektposi = ektposi;
    }

    /**
     * Writes every field in a fixed sequence, and the Parcel constructor reads them back in
     * exactly that sequence; a new field must go in at the same position in both, or each later
     * value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcode);
         dest.writeString(this.perigrafi);
         dest.writeString(this.kwdikos_eidous);
         dest.writeString(this.partnumber);
        dest.writeString(this.apthesi);
        dest.writeInt(this.id);
        dest.writeInt(this.serialnumber);
        dest.writeInt(this.apanamenomena);
        dest.writeInt(this.toinsert);
        dest.writeDouble(this.aptagora);
        dest.writeDouble(this.aplianiki);
        dest.writeDouble(this.apxondriki);
        dest.writeDouble(this.apapothema);
        dest.writeDouble(this.apdesm);
        dest.writeStringList(this.serialNumbers);
        dest.writeDouble(this.basicvat);
        dest.writeDouble(this.ektposi);
        dest.writeDouble(this.APEKPTOSIEIDOUS);
        dest.writeDouble(this.ektpel);
        dest.writeDouble(this.ektpel2);
        dest.writeDouble(this.basicvat2);
        dest.writeDouble(this.timi);
        dest.writeDouble(this.apxondriki1);
        dest.writeDouble(this.apxondriki2);
        dest.writeDouble(this.apxondriki3);
        dest.writeDouble(this.apxondriki4);
        dest.writeDouble(this.sunolo);
        // The flag is stored as an int, 1 for true and 0 for false, because the Boolean is written
        // through writeInt.
        dest.writeInt(this.alreadyScanned ? 1 : 0);
    }


    /**
     * Android looks up this public static CREATOR field to rebuild items from a Parcel. newArray
     * only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<Paralavi_item> CREATOR = new Creator<Paralavi_item>() {
        @Override
        public Paralavi_item createFromParcel(Parcel source) {
            return new Paralavi_item(source);
        }

        @Override
        public Paralavi_item[] newArray(int size) {
            return new Paralavi_item[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    // Reads the fields in the same order writeToParcel writes them
    public Paralavi_item(Parcel source) {
        this.barcode=source.readString();
        this.perigrafi=source.readString();
        this.kwdikos_eidous=source.readString();
        this.partnumber =source.readString();
        this.apthesi=source.readString();
        this.id = source.readInt();
        this.serialnumber=source.readInt();
        this.apanamenomena = source.readInt();
        this.toinsert=source.readInt();
        this.aptagora=source.readDouble();
        this.aplianiki=source.readDouble();
        this.apxondriki=source.readDouble();
        this.apapothema=source.readDouble();
        this.apdesm=source.readDouble();
        // Rebuilds the serial list as a new ArrayList from the written string list, so the
        // unparceled item does not share the sender's list.
        this.serialNumbers = source.createStringArrayList();
        this.basicvat=source.readDouble();
        this.ektposi=source.readDouble();
        this.APEKPTOSIEIDOUS=source.readDouble();
        this.ektpel=source.readDouble();
        this.ektpel2=source.readDouble();
        this.basicvat2=source.readDouble();
        this.timi=source.readDouble();
        this.apxondriki1=source.readDouble();
        this.apxondriki2=source.readDouble();
        this.apxondriki3=source.readDouble();
        this.apxondriki4=source.readDouble();
        this.sunolo=source.readDouble();
        this.alreadyScanned=source.readInt()==1;
    }

    private double timi;

    public double getTimi() {
        return timi;
    }

    public void setTimi(double timi) {
        this.timi = timi;
    }

    /**
     * Stores the text arguments exactly as given, with no trimming or null replacement, and leaves
     * apxondriki1 to apxondriki4 and apanamenomena at 0. It starts with an empty serial list and
     * alreadyScanned false.
     */
    public Paralavi_item(String barcode, String perigrafi, String kwdikos_eidous, String partnumber, String apthesi, int id, int serialnumber, double aptagora, double aplianiki, double apxondriki, double apapothema, double apdesm,double basicvat, double basicvat2, double apekptosieidous) {
        this.barcode = barcode;
        this.perigrafi = perigrafi;
        this.kwdikos_eidous = kwdikos_eidous;
         this.partnumber = partnumber;
        this.apthesi = apthesi;
        this.id = id;
        this.serialnumber = serialnumber;
        this.aptagora = aptagora;
        this.aplianiki = aplianiki;
        this.apxondriki = apxondriki;
        this.apapothema = apapothema;
        this.apdesm = apdesm;
        this.alreadyScanned=false;
        this.basicvat=basicvat;
        this.APEKPTOSIEIDOUS=apekptosieidous;
        this.basicvat2=basicvat2;
        // Example: serialnumber 5 gives toinsert 0, and serialnumber 0 or -1 gives toinsert 1.
        if(serialnumber>0)
            this.toinsert=0;
        else
            this.toinsert=1;

        serialNumbers = new ArrayList<String>();

    }

    /**
     * Extends the 15-argument form with the four apxondriki values and apanamenomena. It also
     * normalises barcode, perigrafi, partnumber and apthesi.
     */
    public Paralavi_item(String barcode, String perigrafi, String kwdikos_eidous, String partnumber, String apthesi, int id, int serialnumber, double aptagora, double aplianiki, double apxondriki, double apapothema, double apdesm,
                         double basicvat, double basicvat2, double apekptosieidous, double apxondriki1, double apxondriki2, double apxondriki3, double apxondriki4, int apanamenomena) {
        // A null text becomes an empty string, and any other text is trimmed; for example " 123 "
        // is stored as "123".
        this.barcode = barcode==null?"":barcode.trim();
        this.perigrafi = perigrafi==null?"":perigrafi.trim();
        // kwdikos_eidous is the only text field stored untrimmed and possibly null here.
        this.kwdikos_eidous = kwdikos_eidous;
        this.partnumber = partnumber==null?"":partnumber.trim();
        this.apthesi = apthesi==null?"":apthesi.trim();
        this.id = id;
        this.serialnumber = serialnumber;
        this.aptagora = aptagora;
        this.aplianiki = aplianiki;
        this.apxondriki = apxondriki;
        this.apapothema = apapothema;
        this.apdesm = apdesm;
        this.alreadyScanned=false;
        this.basicvat=basicvat;
        this.APEKPTOSIEIDOUS=apekptosieidous;
        this.basicvat2=basicvat2;
        this.apanamenomena=apanamenomena;
        this.apxondriki1=apxondriki1;
        this.apxondriki2=apxondriki2;
        this.apxondriki3=apxondriki3;
        this.apxondriki4=apxondriki4;
        if(serialnumber>0)
            this.toinsert=0;
        else
            this.toinsert=1;

        serialNumbers = new ArrayList<String>();

    }

    public double getAPEKPTOSIEIDOUS() {
        return APEKPTOSIEIDOUS;
    }

    public void setAPEKPTOSIEIDOUS(double APEKPTOSIEIDOUS) {
        this.APEKPTOSIEIDOUS = APEKPTOSIEIDOUS;
    }

    public double getBasicvat() {
        return basicvat;
    }

    public void setBasicvat(double basicvat) {
        this.basicvat = basicvat;
    }

    public Boolean getAlreadyScanned() {
        return alreadyScanned;
    }

    public void setAlreadyScanned(Boolean alreadyScanned) {
        this.alreadyScanned = alreadyScanned;
    }

    /**
     * Appends without checking for duplicates, so the same serial can appear more than once.
     */
    public void insertSerialNumber(String serNumber){
        serialNumbers.add(serNumber);
    }
    /**
     * The list must not be empty: with size 0 the index is -1 and ArrayList.remove throws
     * IndexOutOfBoundsException.
     */
    public void removeLastFromSerials(){
        serialNumbers.remove(serialNumbers.size()-1);
    }
    /**
     * Returns the internal list itself, so changes a caller makes to it change this item's
     * serials.
     */
    public List<String> getSerialNumbers() {
        return serialNumbers;
    }

    public int getToinsert() {
        return toinsert;
    }

    public void setToinsert(int toinsert) {
        this.toinsert = toinsert;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getPerigrafi() {
        return perigrafi;
    }

    public void setPerigrafi(String perigrafi) {
        this.perigrafi = perigrafi;
    }

    public String getKwdikos_eidous() {
        return kwdikos_eidous;
    }

    public void setKwdikos_eidous(String kwdikos_eidous) {
        this.kwdikos_eidous = kwdikos_eidous;
    }

    public String getPartnumber() {
        return partnumber;
    }

    public void setPartnumber(String partnumber) {
        this.partnumber = partnumber;
    }

    public String getApthesi() {
        return apthesi;
    }

    public void setApthesi(String apthesi) {
        this.apthesi = apthesi;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(int serialnumber) {
        this.serialnumber = serialnumber;
    }

    public double getAptagora() {
        return aptagora;
    }

    public void setAptagora(double aptagora) {
        this.aptagora = aptagora;
    }

    public double getAplianiki() {
        return aplianiki;
    }

    public void setAplianiki(double aplianiki) {
        this.aplianiki = aplianiki;
    }

    public double getApxondriki() {
        return apxondriki;
    }

    public void setApxondriki(double apxondriki) {
        this.apxondriki = apxondriki;
    }

    public double getApapothema() {
        return apapothema;
    }

    public void setApapothema(double apapothema) {
        this.apapothema = apapothema;
    }

    public double getApdesm() {
        return apdesm;
    }

    public void setApdesm(double apdesm) {
        this.apdesm = apdesm;
    }



}
