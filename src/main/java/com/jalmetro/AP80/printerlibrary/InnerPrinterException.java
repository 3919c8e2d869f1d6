package com.jalmetro.AP80.printerlibrary;

/**
 * Checked exception declared by InnerPrinterManager.bindService.
 */
public class InnerPrinterException extends Exception {
}
