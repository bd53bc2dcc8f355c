/*
 * Holds the data for one item: codes, description, barcode, shelf, several amounts, a quantity to
 * insert, user, store and date, read and written through plain getters and setters. writeToParcel
 * flattens an item into an Android Parcel, and CREATOR rebuilds it through the Parcel constructor,
 * so the two must handle the same fields in the same order. Only part of the state goes into the
 * Parcel: xristis, apothikiid, xoros and imerominia are not written, so a rebuilt item has them as
 * null or 0. The 14-argument constructor turns null strings into empty ones, while the 4-argument
 * one stores its arguments as given.
 */
package zalnozo.primemobileerp.katametrisi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class katametrisiItem {

    private String barcode, perigrafi, kwdikos_eidous, partnumber,  apthesi,xristis;
    private int id,apothikiid,xoros;
    /**
     * toinsert, aptagora and aplianiki are set by both regular constructors, and apweight only by
     * the long one. apxondriki, apapothema, apdesm and basicvat get values only from their setters
     * or from a Parcel.
     */
    private double aptagora, aplianiki, toinsert,apdesm,apapothema,apxondriki,basicvat,apweight;
    private Date imerominia;
    private int serialnumber;
    /**
     * Neither regular constructor sets this list, so it stays null until setSerialNumbers is
     * called or a Parcel supplies it.
     */
    private List<String> serialNumbers;
    /**
     * Boxed, so getAlreadyScanned returns null for items made by the regular constructors until
     * setAlreadyScanned is called, and callers must handle that.
     */
    private Boolean alreadyScanned;

    public double getApweight() {
        return apweight;
    }

    public void setApweight(double apweight) {
        this.apweight = apweight;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setPartnumber(String partnumber) {
        this.partnumber = partnumber;
    }

    public void setApthesi(String apthesi) {
        this.apthesi = apthesi;
    }

    public void setPerigrafi(String perigrafi) {
        this.perigrafi = perigrafi;
    }

    public void setKwdikos_eidous(String kwdikos_eidous) {
        this.kwdikos_eidous = kwdikos_eidous;
    }

    public void setXristis(String xristis) {
        this.xristis = xristis;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSerialnumber(int serialnumber) {
        this.serialnumber = serialnumber;
    }

    public void setApothikiid(int apothikiid) {
        this.apothikiid = apothikiid;
    }

    public void setXoros(int xoros) {
        this.xoros = xoros;
    }

    public void setAptagora(double aptagora) {
        this.aptagora = aptagora;
    }

    public void setAplianiki(double aplianiki) {
        this.aplianiki = aplianiki;
    }

    public void setApxondriki(double apxondriki) {
        this.apxondriki = apxondriki;
    }

    public void setApapothema(double apapothema) {
        this.apapothema = apapothema;
    }

    public void setApdesm(double apdesm) {
        this.apdesm = apdesm;
    }

    public void setBasicvat(double basicvat) {
        this.basicvat = basicvat;
    }

    public void setImerominia(Date imerominia) {
        this.imerominia = imerominia;
    }

    public void setAlreadyScanned(Boolean alreadyScanned) {
        this.alreadyScanned = alreadyScanned;
    }

    public void setSerialNumbers(List<String> serialNumbers) {
        this.serialNumbers = serialNumbers;
    }

    /**
     * Writes 17 values in a fixed order, with the string list placed between apdesm and basicvat.
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later value is misread. The flags argument is not used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcode);
        dest.writeString(perigrafi);
        dest.writeString(kwdikos_eidous);
        dest.writeString(partnumber);
        dest.writeString(apthesi);
        dest.writeInt(id);
        dest.writeInt(serialnumber);
        dest.writeDouble(toinsert);
        dest.writeDouble(aptagora);
        dest.writeDouble(aplianiki);
        dest.writeDouble(apxondriki);
        dest.writeDouble(apapothema);
        dest.writeDouble(apdesm);
        dest.writeStringList(serialNumbers);
        dest.writeDouble(basicvat);
        dest.writeDouble(apweight);
        // An unset alreadyScanned is written as not scanned. It goes out as
        // 1 or 0 and comes back as a plain true or false.
        dest.writeInt(Boolean.TRUE.equals(alreadyScanned)?1:0);
    }

    /**
     * Rebuilds an item by delegating to the Parcel constructor. newArray only allocates an array
     * of nulls.
     */
    public static final Parcelable.Creator<katametrisiItem> CREATOR = new Parcelable.Creator<katametrisiItem>() {
        @Override
        public katametrisiItem createFromParcel(Parcel in) {
            return new katametrisiItem(in);
        }

        @Override
        public katametrisiItem[] newArray(int size) {
            return new katametrisiItem[size];
        }
    };

    public static Parcelable.Creator<katametrisiItem> getCREATOR() {
        return CREATOR;
    }

    /**
     * Returns 0 because only strings, numbers and a string list are written, with no file
     * descriptors.
     */
    public int describeContents() {
        return 0;
    }

    // Read order must match the write order in writeToParcel
    public katametrisiItem(Parcel in){
        this.barcode=in.readString();
        this.perigrafi=in.readString();
        this.kwdikos_eidous=in.readString();
        this.partnumber=in.readString();
        this.apthesi=in.readString();
        this.id=in.readInt();
        this.serialnumber=in.readInt();
        this.toinsert=in.readDouble();
        this.aptagora=in.readDouble();
        this.aplianiki=in.readDouble();
        this.apxondriki=in.readDouble();
        this.apapothema=in.readDouble();
        this.apdesm=in.readDouble();
        this.serialNumbers=in.createStringArrayList();
        this.basicvat=in.readDouble();
        this.apweight=in.readDouble();
        this.alreadyScanned=in.readInt()==1;
    }

    /**
     * Null codes, description, barcode, part number, shelf and user become "", so their getters
     * return non-null text. imerominia is stored even when null. Fields with no argument here
     * (serialnumber, apxondriki, apapothema, apdesm, basicvat, serialNumbers, alreadyScanned) keep
     * their Java defaults.
     */
    public katametrisiItem(int id, String kwdikoseidous, String perigrafi, String barcode, String partnumber, String apthesi,
                           double toinsert,double aptagora, Date imerominia,String xristis,int xoros,int apothikiid,double aplianiki,double apweight) {
        this.id=id;
        this.kwdikos_eidous = kwdikoseidous==null ? "" : kwdikoseidous;
        this.perigrafi = perigrafi==null ? "" : perigrafi;
        this.barcode = barcode==null ? "" : barcode;
        this.toinsert = toinsert;
        this.aptagora = aptagora;
        this.imerominia = imerominia;
        this.xristis = xristis==null ? "" : xristis;
        this.apothikiid=apothikiid;
        this.aplianiki=aplianiki;
        this.xoros=xoros;
        this.partnumber = partnumber==null ? "" : partnumber;
        this.apthesi = apthesi==null ? "" : apthesi;
        this.apweight=apweight;
    }
    /**
     * Has no null guard, so perigrafi may be stored as null. Every other string field also stays
     * null, unlike with the 14-argument form.
     */
    public katametrisiItem(String perigrafi,  double aptagora, double aplianiki,double toinsert) {
        this.perigrafi = perigrafi;
        this.aptagora = aptagora;
        this.aplianiki = aplianiki;
        this.toinsert = toinsert;
    }

    public String getXristis() {
        return xristis;
    }

    public int getApothikiid() {
        return apothikiid;
    }

    public Date getImerominia() {
        return imerominia;
    }

    /**
     * toinsert is the one amount with a setter, so the quantity can change after construction. It
     * also travels through the Parcel.
     */
    public void setToinsert(double toinsert){this.toinsert=toinsert;}
    public String getBarcode() {
        return barcode;
    }

    public String getPerigrafi() {
        return perigrafi;
    }


    public String getKwdikos_eidous() {
        return kwdikos_eidous;
    }

    public String getPartnumber() {
        return partnumber;
    }

    public String getApthesi() {
        return apthesi;
    }

    public int getId() {
        return id;
    }

    public int getSerialnumber() {
        return serialnumber;
    }

    public double getToinsert(){ return toinsert;}

    public double getAptagora() {
        return aptagora;
    }

    public double getAplianiki() {
        return aplianiki;
    }

    public double getApxondriki() {
        return apxondriki;
    }

    public double getApapothema() {
        return apapothema;
    }

    public double getApdesm() {
        return apdesm;
    }

    public double getBasicvat() {
        return basicvat;
    }

    public Boolean getAlreadyScanned() {
        return alreadyScanned;
    }

    public List<String> getSerialNumbers() {
        return serialNumbers;
    }
}
