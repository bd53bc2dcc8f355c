/*
 * Offers the same six client orderings as Client's static factories from a holder class that
 * cannot be instantiated. Each getter returns a new comparator, and every ordering is ascending.
 * ETELKINISI is compared with Timestamp.compareTo, EEPWNYMIA, EPOLH and EPERIOXI with
 * case-sensitive String.compareTo, and ESTZIROS and EYPOLOIPO with a three-way float comparison.
 */
package zalnozo.primemobileerp;

import java.util.Comparator;

public final class ClientComparators {

    /**
     * Private, so the class is used only through its static getters.
     */
    private ClientComparators() {
    }

    public static Comparator<Client> getTelimeromnia() {
        return new ClientComparators.ClientTelImeromniaComparator();
    }

    public static Comparator<Client> getEpwn() {
        return new ClientComparators.ClientepwnymiaComparator();
    }


    public static Comparator<Client> getYpol() {
        return new ClientComparators.ClientYpoloipoComparator();
    }


    public static Comparator<Client> getTziros() {
        return new ClientComparators.ClientTzirosComparator();
    }


    public static Comparator<Client> getPoli() {
        return new ClientComparators.ClientPoliComparator();
    }


    public static Comparator<Client> getPerioxi() {
        return new ClientComparators.ClientPerioxiComparator();
    }

    private static class ClientTelImeromniaComparator implements Comparator<Client> {

        @Override
        public int compare(Client client1, Client client2) {
            // compareTo is called on the first client's value and given the second's, so both
            // ETELKINISI values must be non-null.
            return (client1.getETELKINISI()).compareTo((client2.getETELKINISI()));
        }
    }

    private static class ClientepwnymiaComparator implements Comparator<Client> {

        @Override
        public int compare(Client client1, Client client2) {
                // Empty strings, which the Client constructors store in place of null, sort before
                // any text.
                return (client1.getEEPWNYMIA()).compareTo(client2.getEEPWNYMIA());
        }
    }

    private static class ClientPoliComparator implements Comparator<Client> {

        @Override
        public int compare(Client client1, Client client2) {
            return (client1.getEPOLH()).compareTo(client2.getEPOLH());
        }
    }

    private static class ClientPerioxiComparator implements Comparator<Client> {

        @Override
        public int compare(Client client1, Client client2) {
            return (client1.getEPERIOXI()).compareTo(client2.getEPERIOXI());
        }
    }

    private static class ClientTzirosComparator implements Comparator<Client> {

        @Override
        public int compare(Client client1, Client client2) {
            // Returns 0 when the values are equal or either is NaN, because both tests then fail;
            // 2.5 against 7.0 gives -1.
            if (client1.getESTZIROS() > client2.getESTZIROS()) {
                return 1;
            } else if (client1.getESTZIROS() < client2.getESTZIROS()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    private static class ClientYpoloipoComparator implements Comparator<Client> {

        @Override
        public int compare(Client client1, Client client2) {
            // Same three-way test on EYPOLOIPO, so 5.0 against -20.0 returns 1 and the negative
            // balance sorts first.
            if (client1.getEYPOLOIPO() > client2.getEYPOLOIPO()) {
                return 1;
            } else if (client1.getEYPOLOIPO() < client2.getEYPOLOIPO()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

}
