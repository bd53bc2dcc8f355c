/*
 * Serializable value object for one client movement record: descriptive texts, payment details,
 * amounts, ids, flags and edit audit data. Values are set through one of two constructors and read
 * through getters, and kinstatus is the only field with a setter. Because every field is a String,
 * a primitive or a Timestamp, instances can be placed in Intent extras or Bundles.
 */
package zalnozo.primemobileerp;

import java.io.Serializable;
import java.sql.Timestamp;

public class ClientKinisi implements Serializable {

    private String perigrafi;
    private String tropospliromis;
    private String kmlog;
    private String syntoma;
    private String kmlog1;
    private String kmpliromi;
    private String kmplsxolia;
    private String kmsxolia1;
    /**
     * Amount fields are stored as double, but the constructors take float, so values carry only
     * float precision: passing 0.1f stores 0.10000000149011612.
     */
    private double kmplirwteo;
    private int kmno;
    private int kmkinisi;
    private int kmtipos;
    private int kmid;
    private int kmtodelete;
    private int kmpolitou;
    private Timestamp kmimerominia;
    private double kmekptosi2;
    private double kmposo;
    private String kmediteduser;
    private Timestamp kmediteddate;
    private int kinstatus;

    public String getKmediteduser() {
        return kmediteduser;
    }

    public String getTropospliromis() {
        return tropospliromis;
    }

    public Timestamp getKmediteddate() {
        return kmediteddate;
    }

    /**
     * Full constructor. Its argument order differs from the field order: kmimerominia comes before
     * kmpolitou, and kmposo before kmekptosi2. Both of the latter are float, so swapping them
     * compiles and silently exchanges the amounts.
     */
    public ClientKinisi(String perigrafi, String kmlog, String kmlog1, String kmpliromi, String kmplsxolia, String kmsxolia1, float kmplirwteo, int kmno, int kmkinisi, int kmtipos, int kmid, int kmtodelete, Timestamp kmimerominia, int kmpolitou, float kmposo, float kmekptosi2,String syntoma,int kinstatus,String kmediteduser,Timestamp kmediteddate,String tropospliromis) {
        this.perigrafi = perigrafi;
        this.kmlog = kmlog;
        this.kmlog1 = kmlog1;
        this.kmpliromi = kmpliromi;
        this.kmplsxolia = kmplsxolia;
        this.kmsxolia1 = kmsxolia1;
        this.kmplirwteo = kmplirwteo;
        this.kmno = kmno;
        this.kmkinisi = kmkinisi;
        this.kmtipos = kmtipos;
        this.kmid = kmid;
        this.kmtodelete = kmtodelete;
        this.kmimerominia = kmimerominia;
        this.kmpolitou = kmpolitou;
        this.kmposo = kmposo;
        this.kmekptosi2 = kmekptosi2;
        this.syntoma=syntoma;
        this.kinstatus=kinstatus;
        this.kmediteduser=kmediteduser;
        this.kmediteddate=kmediteddate;
        this.tropospliromis=tropospliromis;
    }

    /**
     * Shorter constructor for rows without status or edit data. kinstatus stays 0, and
     * kmediteduser, kmediteddate and tropospliromis stay null, so readers of those getters must
     * handle null.
     */
    public ClientKinisi(String perigrafi, String kmlog, String kmlog1, String kmpliromi, String kmplsxolia, String kmsxolia1, float kmplirwteo, int kmno, int kmkinisi, int kmtipos, int kmid, int kmtodelete, Timestamp kmimerominia, int kmpolitou, float kmposo, float kmekptosi2,String syntoma) {
        this.perigrafi = perigrafi;
        this.kmlog = kmlog;
        this.kmlog1 = kmlog1;
        this.kmpliromi = kmpliromi;
        this.kmplsxolia = kmplsxolia;
        this.kmsxolia1 = kmsxolia1;
        this.kmplirwteo = kmplirwteo;
        this.kmno = kmno;
        this.kmkinisi = kmkinisi;
        this.kmtipos = kmtipos;
        this.kmid = kmid;
        this.kmtodelete = kmtodelete;
        this.kmimerominia = kmimerominia;
        this.kmpolitou = kmpolitou;
        this.kmposo = kmposo;
        this.kmekptosi2 = kmekptosi2;
        this.syntoma=syntoma;
    }

    public int getKinstatus() {
        return kinstatus;
    }

    /**
     * The only mutator, letting the status change after the object is built.
     */
    public void setKinstatus(int kinstatus) {
        this.kinstatus = kinstatus;
    }

    public String getPerigrafi() {
        return perigrafi;
    }

    public String getKmlog() {
        return kmlog;
    }

    public String getSyntoma() {
        return syntoma;
    }

    public String getKmlog1() {
        return kmlog1;
    }

    public String getKmpliromi() {
        return kmpliromi;
    }

    public String getKmplsxolia() {
        return kmplsxolia;
    }

    public String getKmsxolia1() {
        return kmsxolia1;
    }

    public double getKmplirwteo() {
        return kmplirwteo;
    }

    public int getKmno() {
        return kmno;
    }

    public int getKmkinisi() {
        return kmkinisi;
    }

    public int getKmtipos() {
        return kmtipos;
    }

    public int getKmid() {
        return kmid;
    }

    public int getKmtodelete() {
        return kmtodelete;
    }

    public int getKmpolitou() {
        return kmpolitou;
    }

    public Timestamp getKmimerominia() {
        return kmimerominia;
    }

    public double getKmekptosi2() {
        return kmekptosi2;
    }

    public double getKmposo() {
        return kmposo;
    }


}
