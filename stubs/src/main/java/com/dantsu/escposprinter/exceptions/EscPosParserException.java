// Stand-in for the DantSu ESC/POS printer library: thrown when the formatted text is malformed.
package com.dantsu.escposprinter.exceptions;

public class EscPosParserException extends Exception {
    public EscPosParserException(String message) {
        super(message);
    }
}
