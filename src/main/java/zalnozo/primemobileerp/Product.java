package zalnozo.primemobileerp;

import java.io.Serializable;

/**
 * An immutable, Serializable record of a product: code, description and four numeric amounts
 * stored as boxed Doubles.
 */
public class Product implements Serializable {


    private String apkodikos;
    private String apperigrafi;
    private Double ktposotit,kttmonada,ktekptwsi,ktposo;

    public Product(String apkodikos, String apperigrafi, Double ktposotit, Double kttmonada, Double ktekptwsi, Double ktposo) {
        this.apkodikos = apkodikos;

        this.apperigrafi = apperigrafi;
        this.ktposotit = ktposotit;
        this.kttmonada = kttmonada;
        this.ktekptwsi = ktekptwsi;
        this.ktposo = ktposo;
    }

    /**
     * This form leaves all four amounts null, so callers that unbox the getters' results get a
     * NullPointerException.
     */
    public  Product(String apkodikos, String apperigrafi) {
        this.apkodikos = apkodikos;

        this.apperigrafi = apperigrafi;

    }

    public String getApkodikos() {
        return apkodikos;
    }

    public String getApperigrafi() {
        return apperigrafi;
    }

    public Double getKtposotit() {
        return ktposotit;
    }

    public Double getKttmonada() {
        return kttmonada;
    }

    public Double getKtekptwsi() {
        return ktekptwsi;
    }

    public Double getKtposo() {
        return ktposo;
    }
}
