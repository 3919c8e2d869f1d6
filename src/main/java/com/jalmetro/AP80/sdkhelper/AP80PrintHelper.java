/*
 * Drives a printer reached through a bound IPrinterService. initPrint binds the service, and the
 * connection callback stores it in a static field and probes for paper to set kozenPrinter. The
 * content methods (printData, printTextWithAttributes, printBarCode, printQRCode, printBitmap)
 * only render their input to bytes and append them to the static buffer all_tx. Nothing they
 * produce reaches the printer until printStart sends the whole buffer and empties it. Feed, cut,
 * speed and state calls go to the service at once, and most calls return quietly while the service
 * is unbound or the flip check returns 0.
 */
package com.jalmetro.AP80.sdkhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.jalmetro.AP80.printerlibrary.AbstractPrinter;
import com.jalmetro.AP80.printerlibrary.InnerPrinterCallback;
import com.jalmetro.AP80.printerlibrary.InnerPrinterException;
import com.jalmetro.AP80.printerlibrary.InnerPrinterManager;
import com.jalmetro.AP80.printerlibrary.format.PrinterAttributes;
import com.jalmetro.AP80.printerlibrary.text.PrinterViewManager;
import com.jalmetro.AP80.utils.ESCUtil;
import com.prints.printerservice.IPrinterCallback;
import com.prints.printerservice.IPrinterService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AP80PrintHelper extends AbstractPrinter {
    private static final String TAG = "AP80PrintHelper";
    private static final String FLAG_AUTO_CUT = "/sys/devices/platform/device_info/PRINT_EN";
    private static final String KEY_PRINTER_SPEED_LEVEL = "key_printer_speed_level";
    private static final int DEFAULT_LINE_SPACE = 16;
    /**
     * Values for kozenPrinter: initPrint sets NoKozenPrinter when binding fails,
     * checkIPrinterService picks Found or No after connecting, and onDisconnected sets Lost.
     */
    private static int NoKozenPrinter = 0;
    private static int CheckKozenPrinter = 1;
    private static int FoundKozenPrinter = 2;
    private static int LostKozenPrinter = 3;
    private static int TYPEFACE_NORMAL = 0;
    private static int TYPEFACE_BOLD = 1;
    private static int UNDERLINE_ENABLE = 1;
    private static int UNDERLINE_DISABLE = 0;
    private static int ALIGN_LEFT = 0;
    private static int ALIGN_CENTER = 1;
    private static int ATTRIBUTES_NULL = -1;
    /**
     * The only two paperWidth values printBitmap renders for; any other width appends nothing
     * there.
     */
    private static final int DEFAULT_PAPER_WIDTH = 80;
    private static final int DEFAULT_PAPER_WIDTH2 = 58;
    /**
     * Set on connect and cleared on disconnect; every null check in this class reads this static
     * field.
     */
    public static IPrinterService mIPrinterService;
    public static int kozenPrinter = CheckKozenPrinter;//kozenPrinter = 0:nopinter,kozenPrinter = 1:checking, kozenPrinter = 2: find printer, kozenPrinter = 3:can not find printer

    /**
     * Created eagerly, but the service, the state and the print buffer are static, so every
     * instance shares them.
     */
    private static AP80PrintHelper helper = new AP80PrintHelper();
    private Context mContext = null;

    public static AP80PrintHelper getInstance() {
        return helper;
    }

    private InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {

        @Override
        protected void onConnected(IPrinterService service) {
            Log.i(TAG, "innerPrinterCallback onConnected");

            // Order matters: hasPrinter calls through this static field rather than its argument,
            // so it must be assigned before checkIPrinterService runs.
            mIPrinterService = service;
            checkIPrinterService(service);
        }

        @Override
        protected void onDisconnected() {
            mIPrinterService = null;
            kozenPrinter = LostKozenPrinter;
        }
    };

    /**
     * Passed to every service call; each handler only logs, so results and errors seen here change
     * no state.
     */
    private static IPrinterCallback mCallback = new IPrinterCallback.Stub() {
        @Override
        public void onException(int code, String msg) throws RemoteException {
            Log.i(TAG, "onException code = " + code + " msg = " + msg);
        }

        @Override
        public void onLength(long current, long total) throws RemoteException {
            Log.i(TAG, "onLength current = " + current + " total = " + total);
        }

        @Override
        public void onComplete() throws RemoteException {
            Log.i(TAG, "onComplete");
        }

        @Override
        public void onStart() throws RemoteException {

        }
    };

    /**
     * Binding is asynchronous: a true result leaves kozenPrinter unchanged until onConnected runs,
     * while a false result or an InnerPrinterException marks no printer. The context stored here
     * is later used by the renderers and by getSpeed.
     */
    @Override
    public void initPrint(Context context) {
        super.initPrint(context);
        try {
            mContext = context;
            boolean ret = InnerPrinterManager.getInstance().bindService(context,
                    innerPrinterCallback);
            Log.i(TAG, "initIPrinterService ret:" + ret);
            if (!ret) {
                kozenPrinter = NoKozenPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
            kozenPrinter = NoKozenPrinter;
        }
    }

    private static void checkIPrinterService(IPrinterService service) {
        boolean ret = hasPrinter(service);
        kozenPrinter = ret ? FoundKozenPrinter : NoKozenPrinter;
    }


    //check printer status
    private static boolean hasPrinter(IPrinterService service) {
        // Answers from printerPaper; when that call throws, the device still counts as having a
        // printer if its serial, uppercased, contains "V1".
        if (service == null) {
            return false;
        }
        try {
            return mIPrinterService.printerPaper(mCallback);
        } catch (RemoteException e) {
            if (Build.SERIAL.toUpperCase(Locale.ENGLISH).contains("V1")) {
                return true;//V1
            }
        }
        return false;
    }

    private void handleRemoteException(RemoteException e) {
    }

    @Override
    public void sendRawData(byte[] data) {
        super.sendRawData(data);
        if (mIPrinterService == null) {
            return;
        }
        if (isPrinterFilpOpen() == 0) {
            return;
        }
        try {
            mIPrinterService.sendPackageData(data);
        } catch (RemoteException e) {
            handleRemoteException(e);
            throw e.rethrowAsRuntimeException();
        }
    }

    @Override
    public void setSpeed(int level) {
        super.setSpeed(level);
        if (mIPrinterService == null) {
            return;
        }
        Log.i("WYL", "setSpeed level:" + level);
        try {
            mIPrinterService.setPrinterSpeed(level, mCallback);
        } catch (RemoteException e) {
            Log.i("WYL", "setSpeed e:" + e.toString());
            handleRemoteException(e);
        }
    }

    /**
     * Type 1 sends the Custom_CutPaper bytes and type 2 the FeedPaperCutAll bytes; any other value
     * cuts nothing but still feeds one line. The flip check returns 0 while unbound, so no call is
     * made then.
     */
    @Override
    public void cutPaper(int percentage){
        super.cutPaper(percentage);
        if(isPrinterFilpOpen()==0){
            return;
        }

        try {

            if(percentage==1){
                mIPrinterService.sendRAWData(ESCUtil.Custom_CutPaper(),mCallback);
            }else if(percentage==2){
                mIPrinterService.sendRAWData(ESCUtil.FeedPaperCutAll(),mCallback);
            }
            mIPrinterService.printWrapPaper(1, mCallback);
        } catch (RemoteException e) {
            Log.i(TAG, "cutpaper e:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Feeds before the cut and once more after it: for example type 2 with feedLine 3 feeds 3
     * lines, sends FeedPaperCutAll, then feeds 1. Other types only feed the single trailing line.
     */
    @Override
    public void cutPaper(int type,int feedLine){
        super.cutPaper(type,feedLine);
        if(isPrinterFilpOpen()==0){
            return;
        }

        try {
            if(type==1){
                mIPrinterService.printWrapPaper(feedLine, mCallback);
                mIPrinterService.sendRAWData(ESCUtil.Custom_CutPaper(),mCallback);
            }else if(type==2){
                mIPrinterService.printWrapPaper(feedLine, mCallback);
                mIPrinterService.sendRAWData(ESCUtil.FeedPaperCutAll(),mCallback);
            }
            mIPrinterService.printWrapPaper(1, mCallback);
        } catch (RemoteException e) {
            Log.i(TAG, "cutpaper e:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void lineFeed(int lines) {
        Log.i("LPD","lineFeed start");
        super.lineFeed(lines);
        if (mIPrinterService == null) {
            return;
        }
        if(isPrinterFilpOpen()==0){
            return;
        }
        // Catches every Exception, so a failed feed never reaches the caller.
        try {
            mIPrinterService.printWrapPaper(lines, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("LPD","lineFeed end");
    }


    /**
     * Returns whatever printerHSStart reports; callers treat 0 as not ready, and it is also
     * returned when unbound or when the remote call throws.
     */
    @Override
    public int isPrinterFilpOpen() {
        if (mIPrinterService == null) {
            Log.i(TAG, "isPrinterFilpOpen mIPrinterService == null");
            return 0;
        }
        try {
            return mIPrinterService.printerHSStart(mCallback);
        } catch (RemoteException e) {
            Log.i(TAG, "isPrinterFilpOpen e:" + e.toString());
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A 0 flip check empties the buffer, so the pending content is dropped rather than printed
     * later. If sendRawData throws, the clear is skipped and the bytes stay queued for the next
     * call. When unbound, the buffer is left untouched.
     */
    @Override
    public void printStart() {
        if (mIPrinterService == null) {
            Log.i(TAG, "isPrinterFilpOpen mIPrinterService == null");
            return;
        }
        if (isPrinterFilpOpen() == 0) {
            all_tx = new byte[0];
            return;
        }
        try {
            sendRawData(all_tx);
            all_tx = new byte[0];
        } catch (Exception e) {
            Log.i(TAG, "printStart e:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Copies both arrays into a new one: merging 3 bytes with 2 gives 5, with the second array
     * starting at index 3. Each append copies the whole buffer again.
     */
    private byte[] byteMerger(byte[] byte_1,byte[] byte_2){
        byte[] byte_3 = new byte[byte_1.length+byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }
    /**
     * Shared pending print job: the content methods append to it, and only printStart sends it and
     * resets it to empty.
     */
    private static byte[] all_tx = new byte[0];

    @Override
    public void printData(String content, int size, int textType, boolean isUnderLine, int alignment, int paperWidth, int lineSpace) {
        super.printData(content, size, textType, isUnderLine, alignment, paperWidth, lineSpace);
        Log.i("LPD","printData start");
        if (mIPrinterService == null) {
            Log.i(TAG, "printText mIPrinterService == null");
            return;
        }

        try {
            Map<String, Integer> maptext = new HashMap<>();
            maptext.put("key_attributes_textsize", size);
            maptext.put("key_attributes_align", alignment);
            maptext.put("key_attributes_typeface", textType);
            maptext.put("key_attributes_underline", isUnderLine?UNDERLINE_ENABLE:UNDERLINE_DISABLE);
            maptext.put("key_attributes_paperwidth", paperWidth);
            maptext.put("key_attributes_linespace", lineSpace);
            PrinterAttributes printerAttributes = new PrinterAttributes();
            printerAttributes.applyHashMapValues(maptext);
            byte[] textBytes = PrinterViewManager.createPrinterTextBytes(mContext,printerAttributes, content);
            all_tx = byteMerger(all_tx,textBytes);
        } catch (Exception e) {
            Log.i(TAG, "printText e:" + e.toString());
            e.printStackTrace();
        }
        Log.i("LPD","printData End");
    }

    /**
     * Unlike printData it does not check the service and leaves the keys to the caller, so it can
     * queue bytes while unbound.
     */
    public void printTextWithAttributes(String text, Map<String,Integer>attributes) {
        try {
            PrinterAttributes printerAttributes = new PrinterAttributes();
            printerAttributes.applyHashMapValues(attributes);
            byte[] textBytes = PrinterViewManager.createPrinterTextBytes(mContext,printerAttributes,text);
            all_tx = byteMerger(all_tx,textBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Renders the barcode and appends it to the pending print buffer; symbology is not used.
    @Override
    public void printBarCode(String data, int symbology, int height, int width,int alignment,int textPosition) {
        // The barcode is always rendered for DEFAULT_PAPER_WIDTH, whatever paper the other calls
        // use.
        super.printBarCode(data, symbology, height, width, alignment, textPosition);
        Log.i("LPD","printBarCode start");
        if (mIPrinterService == null) {
            Log.i(TAG, "printBarCode mIPrinterService == null");
            return;
        }
        try {
            byte[] barCodeBytes = PrinterViewManager.createPrinterBarCodeBytes(mContext, data,alignment,height,width,textPosition,DEFAULT_PAPER_WIDTH);
            all_tx = byteMerger(all_tx,barCodeBytes);
        } catch (Exception e) {
            Log.i(TAG,"printBarCode e:" + e.toString());
            e.printStackTrace();
        }
        Log.i("LPD","printBarCode End");
    }

    /**
     * The QR code is rendered without a context, with a fixed 0 as the last renderer argument.
     */
    @Override
    public void printQRCode(String data, int size, int align) {
        super.printQRCode(data, size, align);
        Log.i("LPD","printQRCode start");
        if (mIPrinterService == null) {
            return;
        }
        try {
            byte[] qrCodeBytes = PrinterViewManager.createPrinterQRCodeBytes(data,align,size,0);
            all_tx = byteMerger(all_tx,qrCodeBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("LPD","printQRCode End");
    }


    /**
     * Width 80 maps to 576 and every other width to 384 in the attributes. For example 58 gives
     * 384 and is rendered with createPrinterBitmapBytesWidth, while 76 also gives 384 but matches
     * neither branch, so nothing is appended.
     */
    @Override
    public void printBitmap(Bitmap bitmap, int align, int paperWidth) {
        super.printBitmap(bitmap, align, paperWidth);

        Log.i("LPD","printBitmap start");
        if (mIPrinterService == null) {
            return;
        }
        try {
            Map<String, Integer> maptext = new HashMap<>();
            maptext.put("key_attributes_align", align);
            maptext.put("key_attributes_textsize", 32);
            int width = paperWidth == DEFAULT_PAPER_WIDTH ? 576 : 384;
            maptext.put("key_attributes_paperwidth",width);
            PrinterAttributes printerAttributes = new PrinterAttributes();
            printerAttributes.applyHashMapValues(maptext);
            if(paperWidth==DEFAULT_PAPER_WIDTH){
                byte[] bitmapBytes = PrinterViewManager.createPrinterBitmapBytes(mContext,printerAttributes,bitmap);
                all_tx = byteMerger(all_tx,bitmapBytes);
            }else if(paperWidth==DEFAULT_PAPER_WIDTH2){
                byte[] bitmapBytes = PrinterViewManager.createPrinterBitmapBytesWidth(mContext,printerAttributes,bitmap);
                all_tx = byteMerger(all_tx,bitmapBytes);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("LPD","printBitmap End");
    }

    /**
     * Returns updatePrinterState's value, or 0 when unbound or when the remote call throws.
     */
    @Override
    public int getPrinterState(Context context) {
        if (mIPrinterService == null) {
            return 0;
        }
        int res = 0;
        try {
            res = mIPrinterService.updatePrinterState(mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads the speed level from global settings; a missing setting, or a null context before
     * initPrint, throws and falls back to 1.
     */
    @Override
    public int getSpeed() {
        int speedLevel = 1;
        try {
            speedLevel = Settings.Global.getInt(mContext.getContentResolver(), KEY_PRINTER_SPEED_LEVEL);
            return speedLevel;
        } catch (Exception e) {
            return speedLevel;
        }
    }
}
