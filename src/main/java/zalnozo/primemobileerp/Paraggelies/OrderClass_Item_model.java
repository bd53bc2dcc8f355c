/*
 * Holds the data of one order line (names, stock and reserved quantities, prices, discounts, VAT
 * groups, sales quantity steps and serial numbers) and moves it between Android components as a
 * Parcelable. The two value constructors each turn null strings into empty strings, derive
 * available stock as stock minus reserved, and set the minimum sale price from cost and margin
 * rules. The Parcel constructor and writeToParcel must read and write the same fields in the same
 * order, or every later field is read into the wrong slot. The serial list is owned by the object
 * and changed only through its own methods or through the live list that getSerialNumbers returns.
 */
package zalnozo.primemobileerp.Paraggelies;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderClass_Item_model implements Parcelable {

    /**
     * Android uses this to rebuild instances: createFromParcel hands the Parcel to the Parcel
     * constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Creator<OrderClass_Item_model> CREATOR = new Creator<OrderClass_Item_model>() {
        @Override
        public OrderClass_Item_model createFromParcel(Parcel in) {
            return new OrderClass_Item_model(in);
        }

        @Override
        public OrderClass_Item_model[] newArray(int size) {
            return new OrderClass_Item_model[size];
        }
    };
    private int toinsert;
    private double TimiXorisFPA;
    private double apapothema;
    private double apdesm;
    private double diathapothema;
    private double kinekptosi;
    private double kinekptosi2;
    private double kinposo;
    private double kinposot;
    private double kinektel;
    private double kinpick;
    private String Kinonomasia;
    private String Kineidos;
    private String apthesi;
    private double tmonad;
    private String monada;
    private String apbarcd;
    private double MiniumSalePrice;
    private double apminpos;
    private double apminkerdos;
    private double apmagora;
    private double ektpel;
    private double ektpel2;
    private double fpa;
    private double fpaomada1;
    private double fpaomada2;
    private String kintipos;
    private double timi;
    private double sunolo;
    private int kinid;
    /**
     * Starts at 0. The first value constructor never assigns it, so objects built that way keep 0
     * until setPARID is called.
     */
    private int PARID = 0;
    private double kathariaxia;
    /**
     * Sent across a parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean diathApothemaalreadyset = false;
    private double ap_sales_min_qty;
    private double ap_sales_incr_qty;
    private int hasSerial;
    /**
     * Both value constructors start this as a new empty list. The Parcel constructor takes
     * whatever list createStringArrayList returns instead.
     */
    private List<String> serialNumbers;
    private double APLIANIKI;
    private double APXONDRIKI;
    private double apxondriki1;
    private double apxondriki2;
    private double apxondriki3;
    private double apxondriki4;
    private double APEKPTOSIEIDOUS;
    private String appartnumber;
    /**
     * This flag is not written to the parcel, so a copy rebuilt from a Parcel always starts with
     * false.
     */
    private boolean hasDisplayedWrongValueMessage = false;//this works as a flag

    /**
     * The argument KInON goes to Kineidos and KINON to Kinonomasia, and KINPOSF fills kinposot.
     * This constructor leaves kinposo, kinektel, kinid, hasSerial, fpa, timi, sunolo and PARID at
     * their defaults of zero, and stores all the price-tier fields the second constructor skips.
     */
    public OrderClass_Item_model(String KInON, String KINON, double KINPOSF, String APTHESI, double TMONAD, double APAPOTH,
                                 double APDESM, String APBARCD, String MONADA, double ektprosf, double ektprosf1,
                                 double apminpos, double apminkerdos, double apmagora, double aplianiki, double apxondriki,
                                 double apxondriki1, double apxondriki2, double apxondriki3, double apxondriki4,
                                 double apEid, double fpaomada1, double fpaomada2, double salesmin, double salesincr, String appartnumber) {
        this.Kinonomasia = KINON;
        this.Kineidos = KInON;
        this.kinposot = KINPOSF;
        if (APTHESI != null) {
            this.apthesi = APTHESI;
        } else {
            this.apthesi = "";
        }

        this.tmonad = TMONAD;

        this.apapothema = APAPOTH;
        this.apdesm = APDESM;
        if (APBARCD != null) {
            this.apbarcd = APBARCD.trim();
        } else {
            this.apbarcd = "";
        }
        // Available stock is stock minus reserved, for example 10 - 3 = 7. It goes negative when
        // the reserved amount is larger than the stock.
        this.diathapothema = APAPOTH - APDESM;

        if (MONADA != null) {
            this.monada = MONADA;
        } else {
            this.monada = "";
        }

        this.kinekptosi = ektprosf;
        this.kinekptosi2 = ektprosf1;
        this.apminpos = apminpos;
        this.apminkerdos = apminkerdos;
        this.apmagora = apmagora;

        this.APLIANIKI = aplianiki;
        this.APXONDRIKI = apxondriki;
        this.apxondriki1 = apxondriki1;
        this.apxondriki2 = apxondriki2;
        this.apxondriki3 = apxondriki3;
        this.apxondriki4 = apxondriki4;
        this.APEKPTOSIEIDOUS = apEid;

        this.fpaomada1 = fpaomada1;
        this.fpaomada2 = fpaomada2;

        //Ypologismos elaxistis timis ypofis

        double temp1 = apmagora * (1 + (apminpos / 100));
        // The minimum price is the larger of cost raised by the percentage markup and cost plus
        // the fixed margin. For example, with cost 10, a 20 percent markup and a 1.5 margin, temp1
        // = 12 and temp2 = 11.5, so 12 is stored. When the two are equal, temp2 is taken, which is
        // the same value.
        double temp2 = apmagora + apminkerdos;
        if (temp1 > temp2) {
            this.setMiniumSalePrice(temp1);
        } else {
            this.setMiniumSalePrice(temp2);
        }

        // A fresh list here keeps insertSerialNumber and searchSerialInList from failing on
        // objects built this way.
        serialNumbers = new ArrayList<>();
        // Kinonomasia and Kineidos were copied without a check above, so these lines are what keep
        // them non-null.
        if (Kinonomasia == null) {
            Kinonomasia = "";
        }
        if (Kineidos == null) {
            Kineidos = "";
        }
        if (apthesi == null) {
            apthesi = "";
        }
        if (apbarcd == null) {
            apbarcd = "";
        }
        // kintipos is not a parameter of this constructor, so it always ends up as an empty string
        // here.
        if (kintipos == null) {
            kintipos = "";
        }
        this.ap_sales_min_qty = salesmin;
        this.ap_sales_incr_qty = salesincr;

        if (appartnumber != null) {
            this.appartnumber = appartnumber;
        } else {
            this.appartnumber = "";
        }
        // The picked quantity always starts at zero for lines built from item data.
        this.kinpick = 0;
    }

    /**
     * This constructor fills the quantities, kinid, hasSerial, fpa and PARID. It leaves the retail
     * and wholesale prices, APEKPTOSIEIDOUS and fpaomada2 at zero, because it has no parameters
     * for them.
     */
    public OrderClass_Item_model(String KInON, String KINON, double kinposo, double kinposot, double kinektel, double kinpick,
                                 double fpa, String APTHESI, double TMONAD, double APAPOTH, double APDESM, String APBARCD,
                                 int hasSerial, String MONADA, double ektprosf, double ektprosf1, int kinid,
                                 double apminpos, double apminkerdos, double apmagora, double fpaomada1, double ap_sales_min_qty,
                                 double ap_sales_incr_qty, int PARID, String APARTNUM) {
        String temp;
        if (KINON != null) {
            this.Kinonomasia = KINON;
        } else {
            this.Kinonomasia = "";
        }

        this.Kineidos = KInON;
        this.kinposo = kinposo;
        this.kinposot = kinposot;
        this.kinektel = kinektel;
        this.kinpick = kinpick;
        this.fpa = fpa;
        if (APTHESI != null) {
            this.apthesi = APTHESI;
        } else {
            this.apthesi = "";
        }

        this.tmonad = TMONAD;
        this.apapothema = APAPOTH;
        this.apdesm = APDESM;
        if (APBARCD != null) {
            this.apbarcd = APBARCD.trim();
        } else {
            this.apbarcd = "";
        }
        // This uses the same available-stock rule as the other constructor: stock minus reserved,
        // computed once. Later setters for either value do not recompute it.
        this.diathapothema = APAPOTH - APDESM;
        this.hasSerial = hasSerial;

        if (MONADA != null) {
            this.monada = MONADA;
        } else {
            this.monada = "";
        }

        this.kinekptosi = ektprosf;
        this.kinekptosi2 = ektprosf1;
        this.kinid = kinid;
        this.apminpos = apminpos;
        this.apminkerdos = apminkerdos;
        this.apmagora = apmagora;
        this.fpaomada1 = fpaomada1;

        this.PARID = PARID;

        if (APARTNUM != null) {
            this.appartnumber = APARTNUM;
        } else {
            this.appartnumber = "";
        }

        //Ypologismos elaxistis timis ypofis

        double temp1 = apmagora * (1 + (apminpos / 100));
        // This applies the same minimum-price rule as the other constructor: take the larger of
        // the percentage-based and fixed-margin prices.
        double temp2 = apmagora + apminkerdos;
        if (temp1 > temp2) {
            this.setMiniumSalePrice(temp1);
        } else {
            this.setMiniumSalePrice(temp2);
        }

        serialNumbers = new ArrayList<>();
        // The first checks only repeat earlier guards. The pass matters for Kineidos, which was
        // assigned unchecked, and for kintipos, which has no parameter and becomes an empty
        // string.
        temp = Kinonomasia;
        if (temp == null) {
            temp = "";
        }
        Kinonomasia = temp;
        temp = Kineidos;
        if (temp == null) {
            temp = "";
        }
        Kineidos = temp;
        temp = apthesi;
        if (temp == null) {
            temp = "";
        }
        apthesi = temp;
        temp = apbarcd;
        if (temp == null) {
            temp = "";
        }
        apbarcd = temp;
        temp = kintipos;
        if (temp == null) {
            temp = "";
        }
        kintipos = temp;
        this.ap_sales_min_qty = ap_sales_min_qty;
        this.ap_sales_incr_qty = ap_sales_incr_qty;


    }

    /**
     * Fields are read back in exactly the order writeToParcel writes them. Available stock and the
     * minimum price are restored as stored values rather than recomputed, so values set through
     * setters survive the round trip.
     */
    public OrderClass_Item_model(Parcel in) {
        Kinonomasia = in.readString();
        monada = in.readString();
        Kineidos = in.readString();
        kinposo = in.readDouble();
        kinposot = in.readDouble();
        kinektel = in.readDouble();
        kinpick = in.readDouble();
        apthesi = in.readString();
        tmonad = in.readDouble();
        apapothema = in.readDouble();
        apdesm = in.readDouble();
        apbarcd = in.readString();
        diathapothema = in.readDouble();
        hasSerial = in.readInt();
        serialNumbers = in.createStringArrayList();
        kinekptosi = in.readDouble();
        kinekptosi2 = in.readDouble();
        kinid = in.readInt();
        MiniumSalePrice = in.readDouble();
        apminpos = in.readDouble();
        apminkerdos = in.readDouble();
        apmagora = in.readDouble();
        APLIANIKI = in.readDouble();
        APXONDRIKI = in.readDouble();
        apxondriki1 = in.readDouble();
        apxondriki2 = in.readDouble();
        apxondriki3 = in.readDouble();
        apxondriki4 = in.readDouble();
        APEKPTOSIEIDOUS = in.readDouble();
        ektpel = in.readDouble();
        ektpel2 = in.readDouble();
        timi = in.readDouble();
        fpaomada2 = in.readDouble();
        sunolo = in.readDouble();
        kintipos = in.readString();
        fpa = in.readDouble();
        kathariaxia = in.readDouble();
        ap_sales_incr_qty = in.readDouble();
        ap_sales_min_qty = in.readDouble();
        TimiXorisFPA = in.readDouble();
        appartnumber = in.readString();
        PARID = in.readInt();
        // This decodes the byte written by writeToParcel: any non-zero value means true.
        diathApothemaalreadyset = in.readByte() != 0;
        fpaomada1 = in.readDouble();
    }

    /**
     * This returns the object's own list, not a copy, so a caller's additions or removals change
     * this line's serials directly.
     */
    public List<String> getSerialNumbers() {
        return serialNumbers;
    }

    public String getAppartnumber() {
        return appartnumber;
    }

    public void setAppartnumber(String appartnumber) {
        this.appartnumber = appartnumber;
    }

    public int getPARID() {
        return PARID;
    }

    public void setPARID(int PARID) {
        this.PARID = PARID;
    }

    public double getTimiXorisFPA() {
        return TimiXorisFPA;
    }

    public void setTimiXorisFPA(double timiXorisFPA) {
        TimiXorisFPA = timiXorisFPA;
    }

    /**
     * Callers can read and set this flag to track whether a message has already been shown for
     * this object.
     */
    public boolean getHasDisplayedWrongValueMessage() {
        return hasDisplayedWrongValueMessage;
    }

    public void setHasDisplayedWrongValueMessage(boolean hasDisplayedWrongValueMessage) {
        this.hasDisplayedWrongValueMessage = hasDisplayedWrongValueMessage;
    }

    public double getFpa() {
        return fpa;
    }

    public void setFpa(double fpa) {
        this.fpa = fpa;
    }

    public double getFpaomada2() {
        return fpaomada2;
    }

    public void setFpaomada2(double fpaomada2) {
        this.fpaomada2 = fpaomada2;
    }

    public double getTimi() {
        return timi;
    }

    public void setTimi(double timi) {
        this.timi = timi;
    }

    public double getSunolo() {
        return sunolo;
    }

    public void setSunolo(double sunolo) {
        this.sunolo = sunolo;
    }

    public double getAPEKPTOSIEIDOUS() {
        return APEKPTOSIEIDOUS;
    }

    public void setAPEKPTOSIEIDOUS(double APEKPTOSIEIDOUS) {
        this.APEKPTOSIEIDOUS = APEKPTOSIEIDOUS;
    }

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

    public double getAPLIANIKI() {
        return APLIANIKI;
    }

    public void setAPLIANIKI(double APLIANIKI) {
        this.APLIANIKI = APLIANIKI;
    }

    public double getAPXONDRIKI() {
        return APXONDRIKI;
    }

    public void setAPXONDRIKI(double APXONDRIKI) {
        this.APXONDRIKI = APXONDRIKI;
    }

    public double getApxondriki1() {
        return apxondriki1;
    }

    public void setApxondriki1(double apxondriki1) {
        this.apxondriki1 = apxondriki1;
    }

    public double getApxondriki2() {
        return apxondriki2;
    }

    public void setApxondriki2(double apxondriki2) {
        this.apxondriki2 = apxondriki2;
    }

    public double getApxondriki3() {
        return apxondriki3;
    }

    public void setApxondriki3(double apxondriki3) {
        this.apxondriki3 = apxondriki3;
    }

    public double getApxondriki4() {
        return apxondriki4;
    }

    public void setApxondriki4(double apxondriki4) {
        this.apxondriki4 = apxondriki4;
    }

    public double getKinekptosi2() {
        return kinekptosi2;
    }

    public String getMonada() {
        return monada;
    }

    public double getAp_sales_min_qty() {
        return ap_sales_min_qty;
    }

    public void setAp_sales_min_qty(double ap_sales_min_qty) {
        this.ap_sales_min_qty = ap_sales_min_qty;
    }

    public double getAp_sales_incr_qty() {
        return ap_sales_incr_qty;
    }

    public void setAp_sales_incr_qty(double ap_sales_incr_qty) {
        this.ap_sales_incr_qty = ap_sales_incr_qty;
    }

    public void setMonada(String kinmonada) {
        this.monada = kinmonada;
    }

    /**
     * Zero tells Android the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the format the Parcel constructor expects. Any field added, removed
     * or moved must change in both places at the same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Kinonomasia);
        parcel.writeString(monada);
        parcel.writeString(Kineidos);
        parcel.writeDouble(kinposo);
        parcel.writeDouble(kinposot);
        parcel.writeDouble(kinektel);
        parcel.writeDouble(kinpick);
        parcel.writeString(apthesi);
        parcel.writeDouble(tmonad);
        parcel.writeDouble(apapothema);
        parcel.writeDouble(apdesm);
        parcel.writeString(apbarcd);
        parcel.writeDouble(diathapothema);
        parcel.writeInt(hasSerial);
        // This pairs with createStringArrayList on the read side, which rebuilds the list as an
        // ArrayList of strings.
        parcel.writeStringList(serialNumbers);
        parcel.writeDouble(kinekptosi);
        parcel.writeDouble(kinekptosi2);
        parcel.writeInt(kinid);
        parcel.writeDouble(MiniumSalePrice);
        parcel.writeDouble(apminpos);
        parcel.writeDouble(apminkerdos);
        parcel.writeDouble(apmagora);
        parcel.writeDouble(APLIANIKI);
        parcel.writeDouble(APXONDRIKI);
        parcel.writeDouble(apxondriki1);
        parcel.writeDouble(apxondriki2);
        parcel.writeDouble(apxondriki3);
        parcel.writeDouble(apxondriki4);
        parcel.writeDouble(APEKPTOSIEIDOUS);
        parcel.writeDouble(ektpel);
        parcel.writeDouble(ektpel2);
        parcel.writeDouble(timi);
        parcel.writeDouble(fpaomada2);
        parcel.writeDouble(sunolo);
        parcel.writeString(kintipos);
        parcel.writeDouble(fpa);
        parcel.writeDouble(kathariaxia);
        parcel.writeDouble(ap_sales_incr_qty);
        parcel.writeDouble(ap_sales_min_qty);
        parcel.writeDouble(TimiXorisFPA);
        parcel.writeString(appartnumber);
        parcel.writeInt(PARID);
        parcel.writeByte((byte) (diathApothemaalreadyset ? 1 : 0));
        parcel.writeDouble(fpaomada1);
    }

    public void setKinekptosi(double kinprosf) {
        this.kinekptosi = kinprosf;
    }

    public void setKinekptosi2(double kinprosf) {
        this.kinekptosi2 = kinprosf;
    }

    public boolean getDiathApothemaalreadyset() {
        return diathApothemaalreadyset;
    }

    public void setDiathApothemaalreadyset(boolean diathApothemaalreadyset) {
        this.diathApothemaalreadyset = diathApothemaalreadyset;
    }

    public double getFpaomada1() {
        return fpaomada1;
    }

    public void setFpaomada1(double fpaomada1) {
        this.fpaomada1 = fpaomada1;
    }

    public double getMiniumSalePrice() {
        return MiniumSalePrice;
    }

    /**
     * This overrides the value computed in the constructors. Changing the cost, markup or margin
     * through their setters later does not update it.
     */
    public void setMiniumSalePrice(double miniumSalePrice) {
        MiniumSalePrice = miniumSalePrice;
    }

    public double getKinekptosi() {
        return kinekptosi;
    }

    public double getApmagora() {
        return apmagora;
    }

    public double getKathariaxia() {
        return kathariaxia;
    }

    public void setKathariaxia(double kathariaxia) {
        this.kathariaxia = kathariaxia;
    }

    public String getKintipos() {
        return kintipos;
    }

    public double getApminpos() {
        return apminpos;
    }

    /**
     * This only stores the new percentage. The minimum sale price keeps the value computed at
     * construction unless setMiniumSalePrice is called.
     */
    public void setApminpos(double apminpos) {
        this.apminpos = apminpos;
    }

    public double getApminkerdos() {
        return apminkerdos;
    }

    public void setApminkerdos(double apminkerdos) {
        this.apminkerdos = apminkerdos;
    }

    public int getKinid() {
        return kinid;
    }

    public int getHasSerial() {
        return hasSerial;
    }

    public void setHasSerial(int hasSerial) {
        this.hasSerial = hasSerial;
    }

    /**
     * The scan is linear with String.equals on each stored serial and stops at the first match. A
     * null argument never matches.
     */
    public boolean searchSerialInList(String serial) {
        for (String s : serialNumbers) {
            if (s.equals(serial)) {
                return true;
            }
        }
        return false;
    }

    /**
     * There is no duplicate check here, so the same serial can be added more than once.
     */
    public void insertSerialNumber(String serial) {
        serialNumbers.add(serial);
    }

    /**
     * This drops the most recently added serial. On an empty list remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public void removeLastFromSerials() {
        serialNumbers.remove(serialNumbers.size() - 1);
    }

    public double getDiathapothema() {
        return diathapothema;
    }

    /**
     * Setting this does not touch apapothema or apdesm. Likewise, setting those two does not
     * recompute this value.
     */
    public void setDiathapothema(double diathapothema) {
        this.diathapothema = diathapothema;
    }

    /**
     * A null barcode, which a Parcel can give back, is returned as an empty string. Other values
     * are returned trimmed.
     */
    public String getApbarcd() {
        String temp = apbarcd;
        if (temp == null) {
            temp = "";
        }
        return temp.trim();
    }

    /**
     * The value is trimmed before storing, so a null argument throws NullPointerException.
     */
    public void setApbarcd(String s) {
        this.apbarcd = s.trim();
    }

    public double getApapothema() {
        return apapothema;
    }

    /**
     * Only the stock figure changes here; available stock keeps its earlier value.
     */
    public void setApapothema(double apapothema) {
        this.apapothema = apapothema;
    }

    public double getApdesm() {
        return apdesm;
    }

    public void setApdesm(double apdesm) {
        this.apdesm = apdesm;
    }

    public double getTmonad() {
        return tmonad;
    }

    public void setTmonad(double tmonad) {
        this.tmonad = tmonad;
    }

    public String getApthesi() {
        return apthesi;
    }

    public void setApthesi(String apthesi) {
        this.apthesi = apthesi;
    }

    public String getKinonomasia() {
        return Kinonomasia;
    }

    public void setKinonomasia(String kinonomasia) {
        this.Kinonomasia = kinonomasia;
    }

    public String getKineidos() {
        return Kineidos;
    }

    public void setKineidos(String kinbarcod) {
        this.Kineidos = kinbarcod;
    }

    public double getKinposo() {
        return kinposo;
    }

    /**
     * The boxed Double is unboxed on assignment, so passing null throws NullPointerException. The
     * same holds for setKinposot and setKinektel.
     */
    public void setKinposo(Double kinposo) {
        this.kinposo = kinposo;
    }

    public double getKinposot() {
        return kinposot;
    }

    public void setKinposot(Double kinposot) {
        this.kinposot = kinposot;
    }

    public double getKinektel() {
        return kinektel;
    }

    public void setKinektel(Double kinektel) {
        this.kinektel = kinektel;
    }

    public double getKinpick() {
        return kinpick;
    }

    /**
     * This stores the picked quantity as given, with no check against kinposo or available stock.
     */
    public void setKinpick(double kinpick) {
        this.kinpick = kinpick;
    }

}
