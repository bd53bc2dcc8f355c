// Stand-in for the Sunmi built-in printer SDK (device stand-in): binds the built-in printer service. Only a Sunmi
// device (Build.MANUFACTURER or Build.BRAND "SUNMI") has one: there the callback's onConnected runs on the main
// thread after bindService returns true; elsewhere bindService returns false and nothing follows.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class InnerPrinterManager {

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, final InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("Context and callback are required to bind the printer service.");
        }
        if (!isSunmiDevice()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onConnected(new SunmiPrinterService());
            }
        });
        return true;
    }

    public boolean unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("Context and callback are required to unbind the printer service.");
        }
        return isSunmiDevice();
    }

    private static boolean isSunmiDevice() {
        return "SUNMI".equalsIgnoreCase(Build.MANUFACTURER) || "SUNMI".equalsIgnoreCase(Build.BRAND);
    }
}
