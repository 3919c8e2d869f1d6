package com.jalmetro.AP80.printerlibrary;

import android.content.Context;
import android.content.Intent;

import com.prints.printerservice.IPrinterService;

/**
 * Binds to the device's printer service.
 */
public class InnerPrinterManager {
    private static final String SERVICE_PACKAGE = "com.prints.printerservice";
    private static final InnerPrinterManager instance = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    /**
     * Returns what Context.bindService returns; the callback hears of the connection later.
     */
    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        Intent intent = new Intent(IPrinterService.class.getName());
        // setPackage makes the intent explicit; bindService rejects implicit service intents on
        // current Android.
        intent.setPackage(SERVICE_PACKAGE);
        // On false nothing was bound and the callback is never called.
        return context.bindService(intent, callback, Context.BIND_AUTO_CREATE);
    }
}
