// Stand-in for the DantSu ESC/POS printer library: thrown when a barcode's content doesn't fit its type.
package com.dantsu.escposprinter.exceptions;

public class EscPosBarcodeException extends Exception {
    public EscPosBarcodeException(String message) {
        super(message);
    }
}
