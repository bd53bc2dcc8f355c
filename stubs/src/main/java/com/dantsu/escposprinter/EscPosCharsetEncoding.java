// Stand-in for the DantSu ESC/POS printer library: the Java charset the text is encoded in and the printer's
// ESC/POS code table number for it.
package com.dantsu.escposprinter;

public class EscPosCharsetEncoding {

    final String charsetName;
    final int escPosCharsetId;

    public EscPosCharsetEncoding(String charsetName, int escPosCharsetId) {
        this.charsetName = charsetName;
        this.escPosCharsetId = escPosCharsetId;
    }
}
