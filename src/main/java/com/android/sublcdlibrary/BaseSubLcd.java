/*
 * Frames commands for a secondary display, writes them to the SPI device node, and turns text or
 * images into JPEG payloads for it. doSendDataToSubLcd builds a 6-byte header, appends the payload
 * and a 3-byte tail, then opens, writes, flushes and closes the node in one synchronized call. It
 * shares the output field with writeToFile. The bitmap helpers chain: doCreateBitmap draws text,
 * doResizeBitmap letterboxes it onto a white 480x800 canvas, and doReadBitmatToBytes compresses
 * the result to JPEG. A registered callback is stored both in a static field here and in
 * ReceiverDataServices, and the readers that pull replies from the node deliver to it.
 */
package com.android.sublcdlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class BaseSubLcd implements SubLcdCommon{
    private static final String TAG = BaseSubLcd.class.getName();
    
    /**
     * Stream to the SPI node, non-null only during a send, because writeToFile and
     * closeFileOutputStream both reset it to null.
     */
    private FileOutputStream output;
    /**
     * Static, so every instance shares the last callback registered; MyReceiver reads it.
     */
    private static OnSubCallback mCall;


    // 组帧（帧头 + 数据 + CRC帧尾）后写入SPI设备
    @Override
    public synchronized void doSendDataToSubLcd(byte cmd,byte[] data) throws SubLcdException {
        // A null payload is dropped with a log and no exception, while an empty array still
        // produces a 9-byte frame of 6 header and 3 tail bytes.
        if(data==null) {
            Log.e(TAG, "doSendDataToSubLCD NoData");
            return;
        }
        // If the node cannot be opened, output stays null, the write in writeToFile throws, and
        // the catch below wraps that in a SubLcdException.
        openFileOutputStream();
        int size = data.length;
        try {
            byte[] head = doGenerateStartBytes(cmd, size);
            // The CRC covers only the payload, not the header.
            String hex = doGetModBusCRC(data);
            byte[] tail = doGenerateStopBytes(hex);

            Log.d(TAG, "doSendDataToSubLCD hex = " + hex);
            Log.d(TAG, "doSendDataToSubLCD size = " + size);

            byte[] all_tx = new byte[]{};
            all_tx = byteMerger(all_tx, head);
            all_tx = byteMerger(all_tx, data);
            all_tx = byteMerger(all_tx, tail);
            // Frame length is the payload length plus 9, so a 300-byte payload gives a 309-byte
            // frame.
            size = all_tx.length;

            Log.d(TAG, "doSendDataToSubLCD all_tx size = " + size);

            writeToFile(all_tx);
            // On the normal path writeToFile has already closed and cleared output, so this call
            // does nothing.
            closeFileOutputStream();

            Log.d(TAG, "doSendDataToSubLCD tail = " + Arrays.toString(tail));
        } catch (Exception e) {
            // Leaves output null before the next send, whichever step failed.
            closeFileOutputStream();
            Log.i(TAG, "doSendDataToSubLCD e:" + e.toString());
            throw new SubLcdException("Cannot write the frame to " + SubLcdConstant.SPI_PATH, e);
        }
    }

    /**
     * Registers the callback for both the broadcast path (mCall) and the uevent path in
     * ReceiverDataServices, and a later call replaces both.
     */
    public void addOnSubCallback(OnSubCallback c) {
        mCall = c;
        ReceiverDataServices.setOnSubCallback(c);
    }

    /**
     * Clears the callback on both paths.
     */
    public void removeSubCallback() {
        mCall = null;
        ReceiverDataServices.removeCallback();
    }

    /**
     * Opens the node only when output is null; a failure is only printed and leaves output null.
     */
    private void openFileOutputStream() {
        try {
            if (output == null) {
                output = new FileOutputStream(new File(SubLcdConstant.SPI_PATH));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void closeFileOutputStream() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output = null;
        }
    }

    /**
     * Returns a new array holding byte_1 followed by byte_2, and leaves both inputs unchanged.
     */
    private byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    /**
     * The header is the start flag 0xAA, the command, then the payload length as 4 big-endian
     * bytes, so size 300 gives 00 00 01 2C.
     */
    private byte[] doGenerateStartBytes(byte cmd,int size){
        byte[] head = new byte[6];
        head[0] = SubLcdConstant.FLAG_SUBLCD_START;
        head[1] = cmd;
        head[2] = (byte) ((size>>24) & 0xFF);
        head[3] = (byte) ((size>>16) & 0xFF);
        head[4] = (byte) ((size>>8) & 0xFF);
        head[5] = (byte) (size & 0xFF);
        return head;
    }

    /**
     * CRC-16 with polynomial 0x8005 and initial value 0xFFFF, with each input byte and the final
     * 16-bit result bit-reflected (the ModBus parameters). buf is reversed in place for the pass
     * and reversed back afterwards, so the caller's array ends unchanged.
     */
    private String doGetModBusCRC(byte[] buf) {
        int i, j;
        int CRC = 0xFFFF;
        int POLYNOMIAL = 0x8005;
        for (i = 0; i < buf.length; i++) {
            buf[i] = doReverseByte(buf[i]);
            // Sign extension of a negative byte sets bits above 15; the mask after each bit step
            // clears them, and the 0x8000 test never sees them.
            CRC ^= buf[i] << 8;
            for (j = 0; j < 8; j++) {
                if ((CRC & 0x8000) != 0) {
                    CRC <<= 1;
                    CRC ^= POLYNOMIAL;
                } else {
                    CRC <<= 1;
                }
                CRC &= 0xFFFF;
            }
        }
        for (i = 0; i < buf.length; i++) {
            buf[i] = doReverseByte(buf[i]);
        }

        // Mirrors both bytes and swaps them, which reverses all 16 bits; the reversed low byte is
        // a signed byte, so shifting it can set bits above 15, and the mask at the return removes
        // them.
        CRC = (doReverseByte((byte) ((CRC & 0xFF00) >> 8)) & 0xFF) | (doReverseByte((byte) (CRC & 0xFF)) << 8);
        // toHexString drops leading zeros, for example 0x0A3F becomes "a3f". doGenerateStopBytes
        // pads it back to four digits.
        return Integer.toHexString(CRC & 0xFFFF);
    }
    /**
     * Mirrors the bit order, moving bit k to bit 7-k, so 0x01 becomes 0x80 and 0x0A becomes 0x50.
     */
    private byte doReverseByte(byte i) {
        int j, k;
        j = 0;
        for (k = 0; k < 8; k++) {
            if (k > 3) {
                j |= (i & (0x01 << k)) >> (k * 2 - 7);
            } else {
                j |= (i & (0x01 << k)) << (7 - k * 2);
            }
        }
        return (byte) j;
    }
    /**
     * The tail is the CRC high byte, the CRC low byte, then the stop flag 0x0A, so hex "a3f" pads
     * to "0a3f" and yields 0A 3F 0A.
     */
    private byte[] doGenerateStopBytes(String hex){
        byte[] tail = new byte[3];

        // CRC固定占两个字节，不足4位十六进制时补0
        while (hex.length() < 4) {
            hex = "0" + hex;
        }
        byte[] crc = doHexStrToBytes(hex);
        tail[0] = crc[0];
        tail[1] = crc[1];
        tail[2] = SubLcdConstant.FLAG_SUBLCD_STOP;
        return tail;
    }
    /**
     * Parses consecutive digit pairs, so "0a3f" gives {0x0A, 0x3F}; an odd trailing digit would be
     * ignored, and a null or blank string gives an empty array.
     */
    private byte[] doHexStrToBytes(String hex) {
        if (hex == null || hex.trim().equals("")) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            String subStr = hex.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }
    /**
     * Writes, flushes and closes in one step, then nulls output, so each frame is a separate open
     * and close of the node. On any error it closes the stream and rethrows to doSendDataToSubLcd.
     */
    private synchronized void writeToFile(byte[] data) throws IOException {
        try {
            if(output==null){
                openFileOutputStream();
            }
            Log.d(TAG, "writeFile start");
            output.write(data);
            Log.d(TAG, "writeFile flush");
            output.flush();
            Log.d(TAG, "writeFile close");
            output.close();
            output = null;
            Log.d(TAG, "writeFile release");
        } catch (Exception e) {
            Log.d(TAG, "writeFile error = " + e);
            closeFileOutputStream();
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Fits the bitmap inside 480x800 and returns its JPEG bytes, the payload used for image
     * display commands.
     */
    public byte[] doBitmapToByte(Bitmap bitmap){
        Bitmap bmp= doResizeBitmap(bitmap, SubLcdConstant.DEFAULT_SUBLCD_WIDTH,SubLcdConstant.DEFAULT_SUBLCD_HEIGHT);
        return doReadBitmatToBytes(bmp);
    }

    /**
     * Text is drawn in black on a transparent ARGB canvas, shifted 12 pixels right and down, and
     * wrapped 12 pixels short of each side. The measured text sizes are not used.
     */
    public static Bitmap doCreateBitmap(String content,int width,int height,int textSize) {

        TextPaint tp = new TextPaint();
        tp.setTextSize(textSize);
        // 获得Paint的描述信息
        Paint.FontMetricsInt fmi = tp.getFontMetricsInt();
        // 计算文字的高度和宽度
        int textHeight = fmi.bottom - fmi.top;
        Rect rect = new Rect();
        tp.getTextBounds(content, 0, content.length(), rect);
        int textWidth = rect.right - rect.left;

        // The canvas starts fully transparent; doResizeBitmap later composites it onto white, so
        // the text ends up black on white.
        Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 绘制文字
        TextPaint textPaint = new TextPaint();
        textPaint.setARGB(0xFF, 0, 0, 0);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        StaticLayout  layout = new StaticLayout(content,textPaint,width - 24,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        canvas.save();
        canvas.translate(12,12);
        layout.draw(canvas);
        canvas.restore();
        return bitmap;
    }


    /**
     * Letterboxes bmp: it scales by the smaller of the two ratios so the image fits, centers it,
     * and fills the rest with white. An 800x480 source into 480x800 gives scale 0.6, a 480x288
     * image at left 0 and top 256.
     */
    public Bitmap doResizeBitmap(Bitmap bmp,int width ,int height ){
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        float scaleW = (float) width/bmpWidth;
        float scaleH = (float) height/bmpHeight;
        float scale  = 0.0f;

        if(scaleW<scaleH){
            scale = scaleW;
        }else{
            scale = scaleH;
        }
        float left = width/2-bmpWidth*scale/2;
        float top = height/2-bmpHeight*scale/2;

        Bitmap first = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(first);
        canvas.drawColor(Color.WHITE);
        canvas.save();
        Bitmap second = doResizeBitmap(bmp,scale);
        canvas.drawBitmap(second,left,top,null);
        canvas.restore();

        return  first;
    }

    /**
     * Uniform scale on both axes with filtering; scale 1 keeps the size.
     */
    public Bitmap doResizeBitmap(Bitmap bmp,float scale) {
        // 得到图片的宽，高
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // 得到新的图片
        return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
                matrix, true);
    }

    /**
     * JPEG keeps no alpha; doBitmapToByte passes bitmaps here already flattened onto white.
     */
    public byte[] doReadBitmatToBytes(Bitmap bitmap){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }



    /**
     * Reads one chunk of up to 1024 bytes from the node; a reply that starts with 0xA1 has its
     * text taken from index 5, so indices 1 to 3 are skipped, and 5 plus at most 255 stays inside
     * the buffer. Any other first byte yields " data is incorrect", no bytes yields an empty
     * string, and an exception returns "".
     */
    private synchronized String doReadDataFromSubLCD() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(SubLcdConstant.SPI_PATH);

            byte[] buffer = new byte[1024];
            int len = -1;
            StringBuilder sb = new StringBuilder();
            if ((len = fis.read(buffer)) > 0) {
                int receive_start = byteToInteger(buffer[0]);
                int RECEIVE_START = byteToInteger(SubLcdConstant.FLAG_SUBLCD_RECEIVE_START);
                Log.e(TAG, "doReadDataFromSubLCD receive_start = " + receive_start);
                Log.e(TAG, "doReadDataFromSubLCD SUBLCD_START = " + RECEIVE_START);
                if(receive_start==RECEIVE_START) {
                    // The length byte is unsigned, so it runs from 0 to 255.
                    int bufferLength = buffer[4] & 0xFF;
                    byte[] tempByte = new byte[bufferLength];
                    System.arraycopy(buffer, 5, tempByte, 0, bufferLength);
                    // Decoded with the platform default charset.
                    sb.append(new String(tempByte, 0, bufferLength));
                }else{
                    Log.e(TAG, "doReadDataFromSubLCD data is incorrect,drop it!");
                    sb.append(" data is incorrect");
                }
            } else {
                Log.e(TAG, "doReadDataFromSubLCD len = " + len);
            }
            Log.d(TAG, "doReadDataFromSubLCD sb = " + sb.toString());
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
    /**
     * Gives an unsigned value from 0 to 255, so 0xA1 compares as 161 on both sides.
     */
    private int byteToInteger(byte b) {
        return 0xff & b;
    }
    /**
     * Drains the stream to its end into memory and closes it on every path; it returns null if
     * reading fails.
     */
    public byte[] doReadByteFromStream(InputStream inStream){

        byte[] data=null;
        try {
            byte[] buffer = new byte[1024];
            int len = -1;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            data = outStream.toByteArray();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return  data;
    }
    /**
     * On any broadcast it reads one reply frame and hands its text to the shared static callback,
     * if one is set.
     */
    private class MyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String data = doReadDataFromSubLCD();
            Log.d(TAG, "doReadDataFromSubLCD sb = " + data);
            if (mCall != null) {
                mCall.onRecive(data);
            }

        }
    }

}
