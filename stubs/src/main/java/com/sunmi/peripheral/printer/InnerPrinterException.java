// Stand-in for the Sunmi built-in printer SDK: thrown when the printer service can't be bound or unbound.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
