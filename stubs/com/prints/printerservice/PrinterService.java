/*
 * Stand-in for the device's printer service (package com.prints.printerservice), which only the
 * device has. It keeps what would reach the paper, in the order received, and answers with the
 * paper, ready and state values in its fields, which start as a working printer.
 */
package com.prints.printerservice;

import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;

public class PrinterService extends IPrinterService.Stub {
    private static final String KEY_PRINTER_SPEED_LEVEL = "key_printer_speed_level";
    private static final byte LINE_FEED = 0x0A;

    /** What would reach the paper. */
    public final ByteArrayOutputStream paper = new ByteArrayOutputStream();
    public boolean hasPaper = true;
    /** 1 when the printer is ready to print, 0 when it is not. */
    public int ready = 1;
    public int state = 1;

    private final Context context;

    public PrinterService(Context context) {
        this.context = context;
    }

    @Override
    public boolean printerPaper(IPrinterCallback callback) {
        return hasPaper;
    }

    @Override
    public void sendPackageData(byte[] data) throws RemoteException {
        paper.writeBytes(data);
    }

    @Override
    public void setPrinterSpeed(int level, IPrinterCallback callback) {
        Settings.Global.putInt(context.getContentResolver(), KEY_PRINTER_SPEED_LEVEL, level);
    }

    @Override
    public void sendRAWData(byte[] data, IPrinterCallback callback) {
        paper.writeBytes(data);
    }

    @Override
    public void printWrapPaper(int lines, IPrinterCallback callback) {
        for (int i = 0; i < lines; i++) {
            paper.write(LINE_FEED);
        }
    }

    @Override
    public int printerHSStart(IPrinterCallback callback) {
        return ready;
    }

    @Override
    public int updatePrinterState(IPrinterCallback callback) {
        return state;
    }
}
