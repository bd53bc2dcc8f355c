/*
 * Supplies Comparator instances for sorting ClientKinisi, ItemKinisi and ParaggeliaAnalutika
 * lists, each keyed on one getter. Every factory method returns a new instance of a private nested
 * comparator, and the class itself cannot be instantiated. All comparators sort ascending. All but
 * the KTNO one call compareTo on the first argument's value, so that value must not be null.
 */
package zalnozo.primemobileerp;

import java.util.Comparator;

public final class  KiniseisComparators {


    /**
     * Private so the class serves only as a holder of static factory methods.
     */
    private KiniseisComparators() {
    }

    public static Comparator<ClientKinisi> getTelimeromnia() {
        return new ClientKinisiImeromniaComparator();
    }

    public static Comparator<ItemKinisi> getItemKinisiImerominiaComparator() {
        return new ItemKinisiImeromniaComparator();
    }

    public static Comparator<ItemKinisi> getItemKinisiEidosComparator() {
        return new ItemKinisiEidosComparator();
    }

    public static Comparator<ItemKinisi> getItemKinisiNoComparator() {
        return new ItemKinisiNoComparator();
    }

    public static Comparator<ItemKinisi> getItemKinisiEpwnymiaComparator() {
        return new ItemKinisiEpwnymiaComparator();
    }

    public static Comparator<ParaggeliaAnalutika> getKwdikosComparator() {
        return new AnalutikaKwdikosComparator();
    }


    /**
     * Orders by getKmimerominia using that value's own compareTo, earliest first if it is a date
     * type.
     */
    private static class ClientKinisiImeromniaComparator implements Comparator<ClientKinisi> {
        @Override
        public int compare(ClientKinisi A, ClientKinisi B) {
            return (A.getKmimerominia().compareTo(B.getKmimerominia()));
        }
    }

    private static class ItemKinisiImeromniaComparator implements Comparator<ItemKinisi> {
        @Override
        public int compare(ItemKinisi A, ItemKinisi B) {

            return (A.getKTHMEROMINIA().compareTo(B.getKTHMEROMINIA()));
        }
    }

    private static class ItemKinisiEidosComparator implements Comparator<ItemKinisi> {
        @Override
        public int compare(ItemKinisi A, ItemKinisi B) {
            // Ascending by KTSYNTOMA under the natural ordering of its type.
            return (A.getKTSYNTOMA().compareTo(B.getKTSYNTOMA()));
        }
    }

    private static class ItemKinisiNoComparator implements Comparator<ItemKinisi> {
        @Override
        public int compare(ItemKinisi A, ItemKinisi B) {
            // Uses explicit comparisons rather than subtraction and yields only 1, -1 or 0; with
            // KTNO values of 3 and 7 it returns -1, so 3 sorts first.
            return (A.getKTNO() > B.getKTNO() ? 1 : (A.getKTNO() < B.getKTNO() ? -1 : 0));
        }
    }

    private static class ItemKinisiEpwnymiaComparator implements Comparator<ItemKinisi> {
        @Override
        public int compare(ItemKinisi A, ItemKinisi B) {
            return (A.getEEPWNYMIA().compareTo(B.getEEPWNYMIA()));
        }
    }


    private static class AnalutikaKwdikosComparator implements Comparator<ParaggeliaAnalutika> {
        @Override
        public int compare(ParaggeliaAnalutika A, ParaggeliaAnalutika B) {
            // kwdikos_eidous is a String, so this is case-sensitive, character-by-character
            // ordering: "A10" sorts before "A9" because '1' is below '9'. A null code throws.
            return (A.getKwdikos_eidous().compareTo(B.getKwdikos_eidous()));
        }
    }


}
