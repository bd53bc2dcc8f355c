// Stand-in for the DantSu ESC/POS printer library (device stand-in): finds the printer among the Bluetooth
// adapter's paired devices.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothPrintersConnections {

    /** The first paired device, or null when there is no adapter, no permission or no paired device. */
    public static BluetoothConnection selectFirstPaired() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Set<BluetoothDevice> paired = adapter == null ? null : adapter.getBondedDevices();
            if (paired != null) {
                for (BluetoothDevice device : paired) {
                    return new BluetoothConnection(device);
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }
}
