/*
 * Picks a printer implementation from an integer flag: flag 0 returns the shared AP80PrintHelper
 * singleton, and the context argument is not read.
 */
package com.jalmetro.AP80.printerlibrary;

import android.content.Context;

import com.jalmetro.AP80.sdkhelper.AP80PrintHelper;

public class PrinterFactoryUtils {

    private static final int PRINTER_DEFAULT = 0;
    private static final int PRINTER_MS = 1;

    public static synchronized AbstractPrinter getPrinter(Context context,int printNameFlag) {
        AbstractPrinter mPrinter = null;
        switch (printNameFlag){
            case PRINTER_DEFAULT:
                mPrinter = AP80PrintHelper.getInstance();
                break;
            // Any other flag, including PRINTER_MS, leaves mPrinter null, so callers get null
            // back.
            default:

                break;
        }
        return mPrinter;
    }
}
