/*
 * Contract for sending one command byte with its payload to the display.
 */
package com.android.sublcdlibrary;

public interface SubLcdCommon {
    void doSendDataToSubLcd(byte cmd, byte[] data) throws SubLcdException;
}
