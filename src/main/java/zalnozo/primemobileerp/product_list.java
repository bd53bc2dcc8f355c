/*
 * Serializable product record holding prices, stock, codes, VAT, location, cost and UI state for
 * one item in a product list. Two constructors fill the core fields. The longer one also sets the
 * final price, its date and the available quantity. Static factory methods return comparators that
 * sort ascending by code, description, stock, retail price or wholesale price, for use with
 * Collections.sort or List.sort. The drawable is kept only in memory and is not serialized.
 */
package zalnozo.primemobileerp;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Comparator;

public class product_list implements Serializable {

    private int apid;
    private float aplianiki;
    private float apapothema;
    private String apperigrafi;
    private String apkodikos;
    private String apbarcd;
    private String appartnumber;
    private float apdesm;
    private float apxodriki;
    private float basicVat;
    private String apthesi;
    private float mesostathmikokostos;

    /**
     * Only the longer constructor or a setter sets these. The shorter constructor leaves
     * telikitimi and diathesima at 0 and telimerominia null.
     */
    private float telikitimi;
    private String telimerominia;
    private float diathesima;
    /**
     * Selection flag for list UI. It starts false and is not passed through either constructor.
     */
    private boolean isChcked=false;

    private boolean diathesimoalreadyset=false;
    /**
     * Marked transient because Drawable is not Serializable. It is skipped on serialization and
     * comes back null afterwards.
     */
    private transient Drawable itemDrawable;


    /**
     * Core constructor: telikitimi, telimerominia and diathesima keep their defaults. Note that
     * apxodriki comes before apapothema in the parameter order.
     */
    public product_list(int apid, float aplianiki, float apxodriki,float apapothema, String apperigrafi, String apkodikos, String apbarcd, String appartnumber, float apdesm, float basicVat, String apthesi, float mesostathmikokostos){
        this.apid=apid;
        this.aplianiki=aplianiki;
        this.apapothema=apapothema;
        this.apperigrafi=apperigrafi;
        this.apkodikos=apkodikos;
        this.apbarcd=apbarcd;
        this.appartnumber=appartnumber;
        this.apdesm=apdesm;
        this.apxodriki=apxodriki;
        this.basicVat=basicVat;
        this.apthesi=apthesi;
        this.mesostathmikokostos=mesostathmikokostos;
    }
    
    /**
     * Full constructor: same leading parameters as the core one, with telikitimi, telimerominia
     * and diathesima placed before mesostathmikokostos.
     */
    public product_list(int apid, float aplianiki, float apxodriki, float apapothema, String apperigrafi, String apkodikos, String apbarcd, String appartnumber, float apdesm, float basicVat, String apthesi, float telikitimi,String telimerominia,float diathesima, float mesostathmikokostos){
        this.apid=apid;
        this.aplianiki=aplianiki;
        this.apapothema=apapothema;
        this.apperigrafi=apperigrafi;
        this.apkodikos=apkodikos;
        this.apbarcd=apbarcd;
        this.appartnumber=appartnumber;
        this.apdesm=apdesm;
        this.apxodriki=apxodriki;
        this.basicVat=basicVat;
        this.apthesi=apthesi;
        this.telikitimi=telikitimi;
        this.telimerominia=telimerominia;
        this.diathesima=diathesima;
        this.mesostathmikokostos=mesostathmikokostos;
    }
    public boolean getDiathesimoalreadyset() {
        return diathesimoalreadyset;
    }

    public void setDiathesimoalreadyset(boolean diathesimoalreadyset) {
        this.diathesimoalreadyset = diathesimoalreadyset;
    }

    public boolean isChcked() {
        return isChcked;
    }

    public void setChcked(boolean chcked) {
        isChcked = chcked;
    }

    public Drawable getItemDrawable() {
        return itemDrawable;
    }

    public void setItemDrawable(Drawable itemDrawable) {
        this.itemDrawable = itemDrawable;
    }

    public float getMesostathmikokostos() {
        return mesostathmikokostos;
    }

    public void setMesostathmikokostos(float mesostathmikokostos) {
        this.mesostathmikokostos = mesostathmikokostos;
    }

    public float getDiathesima() {
        return diathesima;
    }

    public void setDiathesima(float diathesima) {
        this.diathesima = diathesima;
    }

    public float getTelikitimi() {
        return telikitimi;
    }

    public void setTelikitimi(float telikitimi) {
        this.telikitimi = telikitimi;
    }

    public void setApthesi(String aplititlo) {
        this.apthesi = aplititlo;
    }

    public String getTelimerominia() {
        return telimerominia;
    }

    public void setTelimerominia(String telimerominia) {
        this.telimerominia = telimerominia;
    }

    public String getApthesi() {
        return apthesi;
    }

    public float getBasicVat() {
        return basicVat;
    }

    public void setBasicVat(float basicVat) {
        this.basicVat = basicVat;
    }

    public float getApxodriki() {
        return apxodriki;
    }

    public void setApxodriki(float apxodriki) {
        this.apxodriki = apxodriki;
    }

    public float getApdesm() {
        return apdesm;
    }

    public void setApdesm(float apdesm) {
        this.apdesm = apdesm;
    }

    public int getApid() {
        return apid;
    }

    public void setApid(int apid) {
        this.apid = apid;
    }
    
    public float getAplianiki() {
        return aplianiki;
    }
    
    public void setAplianiki(float aplianiki) {
        this.aplianiki = aplianiki;
    }
    
    public float getApapothema() {
        return apapothema;
    }

    public void setApapothema(float apapothema) {
        this.apapothema = apapothema;
    }

    public String getApperigrafi() {
        return apperigrafi;
    }

    public void setApperigrafi(String apperigrafi) {
        this.apperigrafi = apperigrafi;
    }

    public String getApkodikos() {
        return apkodikos;
    }

    public void setApkodikos(String apkodikos) {
        this.apkodikos = apkodikos;
    }

    public String getApbarcd() {
        return apbarcd;
    }

    public void setApbarcd(String apbarcd) {
        this.apbarcd = apbarcd;
    }

    public String getAppartnumber() {
        return appartnumber;
    }

    public void setAppartnumber(String appartnumber) {
        this.appartnumber = appartnumber;
    }

    /**
     * Each factory returns a new stateless comparator instance, and all of them sort ascending.
     */
    public static Comparator<product_list> get_product_list_kwdikos_comparator(){
        return new product_list.product_list_kwdikos_comparator();
    }
    private static class product_list_kwdikos_comparator implements Comparator<product_list> {
        @Override
        public int compare(product_list product_list1, product_list product_list2) {
            // String compareTo orders by UTF-16 code units, so it is case-sensitive, with
            // upper-case letters before lower-case. A null code throws NullPointerException.
            return product_list1.getApkodikos().compareTo(product_list2.getApkodikos());
        }
    }
    //get comparator name
    public static Comparator<product_list> get_product_list_perigrafi_comparator(){
        return new product_list.product_list_perigrafi_comparator();
    }
    private static class product_list_perigrafi_comparator implements Comparator<product_list> {
        @Override
        public int compare(product_list product_list1, product_list product_list2) {
            // Same ordering rules as the code comparator, applied to the description. A null
            // description throws.
            return product_list1.getApperigrafi().compareTo(product_list2.getApperigrafi());
        }
    }
    //get comparator apothema
    public static Comparator<product_list> get_product_list_apothema_comparator(){
        return new product_list.product_list_apothema_comparator();
    }
    private static class product_list_apothema_comparator implements Comparator<product_list> {
        @Override
        public int compare(product_list product_list1, product_list product_list2) {
            // Uses explicit comparisons rather than subtracting floats. For example, stock 3.5
            // against 2.0 returns 1, so 2.0 sorts first. If either value is NaN, both tests fail
            // and 0 is returned, so NaN counts as equal to anything.
            if (product_list1.getApapothema()>product_list2.getApapothema()){
                return 1;
            }else if (product_list1.getApapothema()<product_list2.getApapothema()){
                return -1;
            }else{
                return 0;
            }
        }
    }
    //get comparator aplianiki
    public static Comparator<product_list> get_product_list_aplianiki_comparator(){
        return new product_list.product_list_aplianiki_comparator();
    }
    private static class product_list_aplianiki_comparator implements Comparator<product_list> {
        @Override
        public int compare(product_list product_list1, product_list product_list2) {
            // Same three-way pattern as the stock comparator, applied to aplianiki. Equal prices
            // return 0 and keep their relative order under a stable sort.
            if (product_list1.getAplianiki()>product_list2.getAplianiki()){
                return 1;
            }else if (product_list1.getAplianiki()<product_list2.getAplianiki()){
                return -1;
            }else{
                return 0;
            }
        }
    }
    //get comparator apxondriki
    public static Comparator<product_list> get_product_list_apxondriki_comparator(){
        return new product_list.product_list_apxondriki_comparator();
    }
    private static class product_list_apxondriki_comparator implements Comparator<product_list> {
        @Override
        public int compare(product_list product_list1, product_list product_list2) {
            // Same three-way pattern, applied to apxodriki through getApxodriki.
            if (product_list1.getApxodriki()>product_list2.getApxodriki()){
                return 1;
            }else if (product_list1.getApxodriki()<product_list2.getApxodriki()){
                return -1;
            }else{
                return 0;
            }
        }
    }
}
