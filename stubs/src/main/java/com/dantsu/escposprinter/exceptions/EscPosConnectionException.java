// Stand-in for the DantSu ESC/POS printer library: thrown when the printer can't be reached.
package com.dantsu.escposprinter.exceptions;

public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}
