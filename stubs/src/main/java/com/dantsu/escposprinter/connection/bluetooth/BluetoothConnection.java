// Stand-in for the DantSu ESC/POS printer library (device stand-in): the link to a paired Bluetooth printer.
// It can be opened, and written to, while the device is among the Bluetooth adapter's paired devices; the
// bytes go nowhere (EscPosPrinter keeps what was printed).
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.util.Set;

public class BluetoothConnection {

    private final BluetoothDevice device;
    private boolean connected;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothConnection connect() throws EscPosConnectionException {
        if (!isPaired()) {
            connected = false;
            throw new EscPosConnectionException("Unable to connect to bluetooth device.");
        }
        connected = true;
        return this;
    }

    public void disconnect() {
        connected = false;
    }

    public void write(byte[] bytes) throws EscPosConnectionException {
        if (!connected || !isPaired()) {
            throw new EscPosConnectionException("Unable to send data to bluetooth device.");
        }
    }

    private boolean isPaired() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Set<BluetoothDevice> paired = adapter == null ? null : adapter.getBondedDevices();
            return paired != null && paired.contains(device);
        } catch (SecurityException e) {
            return false;
        }
    }
}
