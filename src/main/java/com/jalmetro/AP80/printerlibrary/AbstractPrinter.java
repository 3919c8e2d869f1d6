package com.jalmetro.AP80.printerlibrary;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The printer API that PrinterFactoryUtils hands out. The calls with a body are hooks that a
 * printer runs through super before its own work; they do nothing here.
 */
public abstract class AbstractPrinter {

    public void initPrint(Context context) {
    }

    public void sendRawData(byte[] data) {
    }

    public void setSpeed(int level) {
    }

    /**
     * In the AP80 printer, 1 sends a partial cut and 2 a feed then a full cut.
     */
    public void cutPaper(int percentage) {
    }

    public void cutPaper(int type, int feedLine) {
    }

    public void lineFeed(int lines) {
    }

    public void printData(String content, int size, int textType, boolean isUnderLine, int alignment, int paperWidth, int lineSpace) {
    }

    public void printBarCode(String data, int symbology, int height, int width, int alignment, int textPosition) {
    }

    public void printQRCode(String data, int size, int align) {
    }

    public void printBitmap(Bitmap bitmap, int align, int paperWidth) {
    }

    public abstract int isPrinterFilpOpen();

    /**
     * In the AP80 printer, printData, printBarCode, printQRCode and printBitmap only queue their
     * raster; this sends the queue.
     */
    public abstract void printStart();

    public abstract int getPrinterState(Context context);

    public abstract int getSpeed();
}
