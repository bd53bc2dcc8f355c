/*
 * A value holder for a record of twelve fields, five int and seven String. The fields are set only
 * through the two constructors and read through getters. There are no setters, so an instance does
 * not change after it is built.
 */
package zalnozo.primemobileerp;

public class Ypokatastima {
    private int ypid;
    private int ypno;
    private int ypaadecode;
    private int ypkatfpa;
    private int ypmetafid;
    private String ypdief;
    private String ypperioxi;
    private String yppoli;
    private String yptil;
    private String ypsxolia;
    private String yptt;
    private String ypemail;

    /**
     * Sets every field in argument order. Several parameters of the same type sit next to each
     * other, so a swapped argument would compile silently and land in the wrong field.
     */
    public Ypokatastima(int ypid, int ypno, int ypaadecode, int ypkatfpa, int ypmetafid, String ypdief, String ypperioxi, String yppoli, String yptil, String ypsxolia, String yptt, String ypemail) {
        this.ypid = ypid;
        this.ypno = ypno;
        this.ypaadecode = ypaadecode;
        this.ypkatfpa = ypkatfpa;
        this.ypmetafid = ypmetafid;
        this.ypdief = ypdief;
        this.ypperioxi = ypperioxi;
        this.yppoli = yppoli;
        this.yptil = yptil;
        this.ypsxolia = ypsxolia;
        this.yptt = yptt;
        this.ypemail = ypemail;
    }

    /**
     * Builds a partial record holding only ypid, ypno, ypdief and ypperioxi. The other int getters
     * return 0 and the other String getters return null for such an instance.
     */
    public Ypokatastima(int ypid, int ypno, String ypdief, String ypperioxi) {
        this.ypid = ypid;
        this.ypno = ypno;
        this.ypdief = ypdief;
        this.ypperioxi = ypperioxi;
    }

    public int getYpid() {
        return ypid;
    }

    public int getYpno() {
        return ypno;
    }

    public int getYpaadecode() {
        return ypaadecode;
    }

    public int getYpkatfpa() {
        return ypkatfpa;
    }

    public int getYpmetafid() {
        return ypmetafid;
    }

    public String getYpdief() {
        return ypdief;
    }

    public String getYpperioxi() {
        return ypperioxi;
    }

    public String getYppoli() {
        return yppoli;
    }

    public String getYptil() {
        return yptil;
    }

    public String getYpsxolia() {
        return ypsxolia;
    }

    public String getYptt() {
        return yptt;
    }

    public String getYpemail() {
        return ypemail;
    }
}
