package com.jalmetro.AP80.printerlibrary;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prints.printerservice.IPrinterService;

/**
 * Connection to the printer service that hands the bound interface on to the printer.
 */
public abstract class InnerPrinterCallback implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface gives the local object for an in-process binder, else a proxy.
        onConnected(IPrinterService.Stub.asInterface(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The binding stays, so onConnected can follow again.
        onDisconnected();
    }

    protected abstract void onConnected(IPrinterService service);

    protected abstract void onDisconnected();
}
