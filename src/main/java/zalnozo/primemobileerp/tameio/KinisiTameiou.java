/*
 * Holds one cash movement as fixed values plus a running balance that only setYpoloipo changes.
 * The constructor normalises the text fields and derives poso. Five static factories hand out
 * comparators for sorting movements in ascending order, by date, company name, either amount or
 * poso.
 */
package zalnozo.primemobileerp.tameio;

import java.util.Comparator;
import java.util.Date;

public class KinisiTameiou  {

        private int id;
        private int epipedo;
        private int klidi;
        private int sigenis;
        private int sira;
        private int tmid;
        private int tmomada;
        private int kintamomada;
        private int tmxorosid;
        private int tmidmaster;
        private int ekwdikos;
        private boolean teleuteo;
        private Date tmimerominia;
        private String tmaitiologia;
        private String tmuser;
        private String eafm;
        private double tmxreosi;
        private double tmpistosi;
        private String epwnymia;
        private String perigrafi;
        private double poso;
        /**
         * Starts at 0.0 because the constructor never sets it; KiniseisTameiouAdapter.setYpoloipa
         * fills it from the list order.
         */
        private double ypoloipo;

        /**
         * This is the only setter, because the balance depends on the movements before this one
         * and so is computed outside.
         */
        public void setYpoloipo(double ypoloipo) {
            this.ypoloipo = ypoloipo;
        }

        public KinisiTameiou(int id, int epipedo, int klidi, int sigenis, int sira, int tmid, int tmomada, int kintamomada,
                             int tmxorosid, int tmidmaster, int ekwdikos, boolean teleuteo, Date tmimerominia, String tmaitiologia, String tmuser,
                             String eafm, double tmxreosi, double tmpistosi, String epwnymia, String perigrafi) {
            this.id = id;
            this.epipedo = epipedo;
            this.klidi = klidi;
            this.sigenis = sigenis;
            this.sira = sira;
            this.tmid = tmid;
            this.tmomada = tmomada;
            this.kintamomada = kintamomada;
            this.tmxorosid = tmxorosid;
            this.tmidmaster = tmidmaster;
            this.ekwdikos = ekwdikos;
            this.teleuteo = teleuteo;
            // The date is kept as given, unchecked, so it may be null; the date comparator needs
            // it non-null.
            this.tmimerominia = tmimerominia;
            // Each text field becomes an empty string when null and is trimmed otherwise. As a
            // result these getters never return null, and the name comparator can call compareTo
            // without a check.
            this.tmaitiologia = tmaitiologia == null ? "":tmaitiologia.trim();
            this.tmuser = tmuser == null ? "":tmuser.trim();
            this.eafm = eafm == null ? "":eafm.trim();
            this.tmxreosi = tmxreosi;
            this.tmpistosi = tmpistosi;
            this.epwnymia = epwnymia == null ? "":epwnymia.trim();
            this.perigrafi = perigrafi == null ? "":perigrafi.trim();
            // Example: debit 0 and credit 40 give poso 40; debit 25 and credit 10 give 25,
            // ignoring the credit; both zero give 0.
            this.poso = tmxreosi == 0 ? tmpistosi:tmxreosi;
        }

        public double getYpoloipo() {
            return ypoloipo;
        }

        public double getPoso() {
        return poso;
    }

        public String getPerigrafi() {
        return perigrafi;
    }

        public String getEpwnymia() {
        return epwnymia;
    }

        public int getId() {
        return id;
    }

        public int getEpipedo() {
        return epipedo;
    }

        public int getKlidi() {
        return klidi;
    }

        public int getSigenis() {
        return sigenis;
    }

        public int getSira() {
        return sira;
    }

        public int getTmid() {
        return tmid;
    }

        public int getTmomada() {
        return tmomada;
    }

        public int getKintamomada() {
        return kintamomada;
    }

        public int getTmxorosid() {
        return tmxorosid;
    }

        public int getTmidmaster() {
        return tmidmaster;
    }

        public int getEkwdikos() {
        return ekwdikos;
    }

        public boolean isTeleuteo() {
        return teleuteo;
    }

        public Date getTmimerominia() {
        return tmimerominia;
    }

        public String getTmaitiologia() {
        return tmaitiologia;
    }

        public String getTmuser() {
        return tmuser;
    }

        public String getEafm() {
        return eafm;
    }

        public double getTmxreosi() {
        return tmxreosi;
    }

        public double getTmpistosi() {
        return tmpistosi;
    }

    /**
     * Each factory returns a new comparator instance, and none of them holds state.
     */
    public static Comparator<KinisiTameiou> getKinisiTameiouDateComparator() {
        return new KinisiTameiou.KinisiTameiouDateComparator();
    }

    public static Comparator<KinisiTameiou> getKinisiTameiouOnomaComparator() {
        return new KinisiTameiou.KinisiTameiouOnomaComparator();
    }

    public static Comparator<KinisiTameiou> getKinisiTameiouPosoPlirwmisComparator() {
        return new KinisiTameiou.KinisiTameiouPosoPlirwmisComparator();
    }

    public static Comparator<KinisiTameiou> getKinisiTameiouPosoEispraxisComparator() {
        return new KinisiTameiou.KinisiTameiouPosoEispraxisComparator();
    }

    public static Comparator<KinisiTameiou> getKinisiTameiouPosoComparator() {
        return new KinisiTameiou.KinisiTameiouPosoComparator();
    }

    /**
     * Orders by poso. It returns 0 for equal amounts, and also when either amount is NaN, since
     * both comparisons are then false.
     */
    private static class  KinisiTameiouPosoComparator implements Comparator<KinisiTameiou> {
        @Override
        public int compare(KinisiTameiou o1, KinisiTameiou o2) {
            if (o1.getPoso()>o2.getPoso()){
                return 1;
            }
            if (o1.getPoso()<o2.getPoso()){
                return -1;
            }
            return 0;
        }
    }


    /**
     * Orders by debit (tmxreosi), so movements with a zero debit come before any with a positive
     * debit.
     */
    private static class  KinisiTameiouPosoEispraxisComparator implements Comparator<KinisiTameiou> {
        @Override
        public int compare(KinisiTameiou o1, KinisiTameiou o2) {
            if (o1.getTmxreosi()>o2.getTmxreosi()){
                return 1;
            }
            if (o1.getTmxreosi()<o2.getTmxreosi()){
                return -1;
            }
            return 0;
        }
    }


    /**
     * Same shape as the debit comparator, but applied to the credit (tmpistosi).
     */
    private static class  KinisiTameiouPosoPlirwmisComparator implements Comparator<KinisiTameiou> {
        @Override
        public int compare(KinisiTameiou o1, KinisiTameiou o2) {
            if (o1.getTmpistosi()>o2.getTmpistosi()){
                return 1;
            }
            if (o1.getTmpistosi()<o2.getTmpistosi()){
                return -1;
            }
            return 0;
        }
    }


    private static class  KinisiTameiouOnomaComparator implements Comparator<KinisiTameiou> {
        @Override
        public int compare(KinisiTameiou o1, KinisiTameiou o2) {
            // String.compareTo compares UTF-16 code units, so the order is case-sensitive and
            // empty names from null input sort first.
            return o1.getEpwnymia().compareTo(o2.getEpwnymia());
        }
    }

    private static class KinisiTameiouDateComparator implements Comparator<KinisiTameiou> {
        @Override
        public int compare(KinisiTameiou o1, KinisiTameiou o2) {
            // Date.compareTo throws NullPointerException on a null argument, and the call on o1
            // fails the same way, so every movement sorted with this needs a date.
            return o1.getTmimerominia().compareTo(o2.getTmimerominia());
        }
    }


}
