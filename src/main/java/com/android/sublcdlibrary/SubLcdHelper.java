/*
 * Public entry point for apps: a singleton that turns text, bitmaps, QR content and control
 * requests into command payloads and sends them through SubLcdUtils2 rather than the inherited SPI
 * writer. init must run first, because it creates the shared SubLcdUtils2 and starts
 * ReceiverDataServices, and every send, readData and release uses that static object. Replies
 * arrive in onReplyData, which stores the latest text for getData and forwards it to the
 * VuleCalBack. setCallback routes SPI reads to an OnSubCallback instead.
 */
package com.android.sublcdlibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.Layout;

import com.xcheng.sublcdservice.SubLcdUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SubLcdHelper extends BaseSubLcd implements SubLcdUtils2.SubLcdUtilsListener  {
    public static final String SDK_VERSION ="AndroidSDK_V1.0";

    public static SubLcdHelper instance = null;
    private static final Object mLock = new Object();
    private static Context mContext;
    private static SubLcdUtils2 subLcdUtils2;
    private   VuleCalBack calback;
    /**
     * Latest reply text, shared by all instances, and "Null" until the first reply.
     */
    private static String str_data = "Null";
    public static synchronized SubLcdHelper getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                instance = new SubLcdHelper();
            }
        }
        return instance;
    }

    /**
     * Creates SubLcdUtils2 once, with the application context, but calls doSubLcdStart and
     * startService on every call; returns the singleton.
     */
    public SubLcdHelper init(Context context) {
        if (subLcdUtils2 == null) {
            subLcdUtils2 = new SubLcdUtils2(context.getApplicationContext(), this);
        }
        subLcdUtils2.doSubLcdStart();
        context.startService(new Intent(context, ReceiverDataServices.class));
        return getInstance();
    }


    public void release() {
        subLcdUtils2.doSubLcdStop();
    }


    public void readData() {
        subLcdUtils2.doReadDataPackage();
    }

    public String getData() {
        return str_data;
    }


    private void sendData(byte cmd, byte[] data) throws SubLcdException {
        subLcdUtils2.doSendDataToSubLcd(cmd, data);
    }

    private void sendData(byte cmd, String filename) throws SubLcdException {
        subLcdUtils2.doSendDataToUpgradeSubLcd(cmd, filename);
    }

    //下面是接口
    public void setCallback(OnSubCallback callback) {
        //设置获取数据的返回值
        addOnSubCallback(callback);
    }

    /**
     * Draws the text on an 800x480 bitmap and rotates it 90 degrees to 480x800, so doBitmapToByte
     * scales by exactly 1 (480/480 and 800/800) before JPEG encoding.
     */
    public void sendText(String str, Layout.Alignment align, int textSize) throws SubLcdException {
        sendData(SubLcdConstant.CMD_PROTOCOL_BMP_DISPLAY, doBitmapToByte(doRotateBitmap(doCreateBitmap(str, 800, 480, textSize), 90.0f)));
    }

    public void sendBitmap(Bitmap bitmap) throws SubLcdException {
        sendData(SubLcdConstant.CMD_PROTOCOL_BMP_DISPLAY, doBitmapToByte(bitmap));

    }

    public void sendScan() throws SubLcdException {
        byte[] data = new byte[]{0x35};
        sendData(SubLcdConstant.CMD_PROTOCOL_START_SCAN, data);
    }

    public void sendBacklightOpen() throws SubLcdException {
        byte[] data = new byte[]{0x01};
        sendData(SubLcdConstant.CMD_PROTOCOL_BACKLIGHT, data);

    }



    public void sendBacklightClose() throws SubLcdException {
        byte[] data = new byte[]{0x00};
        sendData(SubLcdConstant.CMD_PROTOCOL_BACKLIGHT, data);

    }

    /**
     * Recycles bmp after making the rotated copy, so callers must not use the passed bitmap
     * afterwards; a 90-degree turn swaps width and height.
     */
    public Bitmap doRotateBitmap(Bitmap bmp, float degree) {
        // 得到图片的宽，高
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        // 取得想要旋转的Matrix参数
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        // 得到新的图片
        Bitmap bm = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
                matrix, true);
        bmp.recycle();
        return bm;
    }

    /**
     * The bitmap returned by RQCode.getRQCode is recycled by the rotation.
     */
    public void contentToConvertQRCode(String content) throws SubLcdException {
        sendData(SubLcdConstant.CMD_PROTOCOL_BMP_DISPLAY, doBitmapToByte(doRotateBitmap(RQCode.getRQCode(content), 90.0f)));
    }

    public void getVersion() throws SubLcdException {
        byte[] data = new byte[]{0x35};
        sendData(SubLcdConstant.CMD_PROTOCOL_VERSION, data);
    }

    /**
     * Sends infoName as a FILE_NAME frame, waits three seconds, then reads the whole file into
     * memory and sends it as one UPDATE frame. A missing file throws FileNotFoundException only
     * after the name frame has gone out. An interrupt during the wait restores the interrupt flag,
     * and the upload still proceeds.
     */
    public void updateFirmware(String infoName,String fileName) throws SubLcdException, FileNotFoundException{
        byte[] data = infoName.getBytes();
        File file = new File(fileName);
        sendData(SubLcdConstant.CMD_PROTOCOL_FILE_NAME, data);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        sendData(SubLcdConstant.CMD_PROTOCOL_UPDATE, doReadByteFromStream(new FileInputStream(file)));
    }


    /**
     * Same name frame and wait, but hands the file path itself to doSendDataToUpgradeSubLcd
     * instead of the file's bytes.
     */
    public void updateFreshFirmware(String infoName,String fileName) throws SubLcdException, FileNotFoundException{
        byte[] data = infoName.getBytes();
        sendData(SubLcdConstant.CMD_PROTOCOL_FILE_NAME, data);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        sendData(SubLcdConstant.CMD_PROTOCOL_UPDATE, fileName);
    }

    @Override
    public void onServiceConnected() {
    }

    /**
     * Runs for every reply, and the stored text is overwritten even when no VuleCalBack is set.
     */
    @Override
    public void onReplyData(SubLcdUtils2.SubLcdReceiveData d) {
        str_data = d.data;
        if (calback != null)
            calback.datatrigger(str_data,d.cmd);
    }

    public interface VuleCalBack {

        void datatrigger(String str,int cmd);
    }

    /**
     * A null argument is ignored, so an existing callback stays in place and cannot be cleared
     * here.
     */
    public  void SetCalBack(VuleCalBack mCalback) {
        if (mCalback!=null){
            calback =  mCalback;
        }

    }
}
