package com.android.sublcdlibrary;

import android.graphics.Bitmap;

import com.jalmetro.AP80.printerlibrary.text.PrinterViewManager;

/**
 * Builds sub LCD QR bitmaps with the printer library's QR drawing.
 */
public class RQCode {

    /**
     * The content's QR code, as wide and as high as the sub LCD is wide.
     */
    public static Bitmap getRQCode(String content) {
        return PrinterViewManager.CreatePrinterQrBitmap(content, SubLcdConstant.DEFAULT_SUBLCD_WIDTH);
    }
}
