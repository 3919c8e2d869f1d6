package com.prints.printerservice;

/**
 * Progress and result of a printer service call.
 */
interface IPrinterCallback {
    void onException(int code, String msg);
    void onLength(long current, long total);
    void onComplete();
    void onStart();
}
