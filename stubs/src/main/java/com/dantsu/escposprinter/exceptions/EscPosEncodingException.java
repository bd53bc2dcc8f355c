// Stand-in for the DantSu ESC/POS printer library: thrown when the text can't be encoded in the printer's charset.
package com.dantsu.escposprinter.exceptions;

public class EscPosEncodingException extends Exception {
    public EscPosEncodingException(String message) {
        super(message);
    }
}
