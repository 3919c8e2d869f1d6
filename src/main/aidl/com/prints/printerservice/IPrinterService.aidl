package com.prints.printerservice;

import com.prints.printerservice.IPrinterCallback;

/**
 * The device's printer service, bound by action com.prints.printerservice.IPrinterService.
 */
interface IPrinterService {
    boolean printerPaper(IPrinterCallback callback);
    void sendPackageData(in byte[] data);
    void setPrinterSpeed(int level, IPrinterCallback callback);
    void sendRAWData(in byte[] data, IPrinterCallback callback);
    void printWrapPaper(int lines, IPrinterCallback callback);
    int printerHSStart(IPrinterCallback callback);
    int updatePrinterState(IPrinterCallback callback);
}
