// Stand-in for the Sunmi built-in printer SDK (device stand-in): the bound printer service. What goes on paper
// is kept in SunmiPrinterService.printed, one entry per call: the text, line feeds, and [LABEL] / [/LABEL] where
// a label starts (labelLocate) and is pushed out (labelOutput). Style, alignment and size change only how the
// paper looks. The callback arguments are result callbacks the stand-in does not call (callers pass null).
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SunmiPrinterService {

    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    public void setPrinterStyle(int key, int value) throws RemoteException {
    }

    public void setAlignment(int alignment, Object callback) throws RemoteException {
    }

    public void setFontSize(float fontSize, Object callback) throws RemoteException {
    }

    public void printText(String text, Object callback) throws RemoteException {
        printed.add(text);
    }

    public void lineWrap(int lines, Object callback) throws RemoteException {
        printed.add(new String(new char[lines]).replace('\0', '\n'));
    }

    public void printBarCode(String data, int symbology, int height, int width, int textPosition, Object callback) throws RemoteException {
        printed.add("[BARCODE " + data + "]");
    }

    public void printQRCode(String data, int moduleSize, int errorLevel, Object callback) throws RemoteException {
        printed.add("[QRCODE " + data + "]");
    }

    public void labelLocate() throws RemoteException {
        printed.add("[LABEL]");
    }

    public void labelOutput() throws RemoteException {
        printed.add("[/LABEL]");
    }
}
