/*
 * Draws text, weighted column rows, images, Code 128 barcodes and QR codes on full-width Android
 * bitmaps, then thresholds each bitmap into one-bit printer raster data. Every byte-producing
 * method ends in CreateRasterBitmap. That method runs BitmapToBinaryzationBytes first, because
 * that call leaves the row width in bytes and the row count in static fields that the header then
 * reads. setAlign, setFontSize and setPrinterStyle hold static defaults that apply only when a
 * call gets no attributes object, and the single-text methods clear the pending style once they
 * apply it. Failures inside the try blocks are printed and give a null result.
 */
package com.jalmetro.AP80.printerlibrary.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.jalmetro.AP80.printerlibrary.format.PrinterAttributes;
import com.jalmetro.AP80.printerlibrary.utils.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/*
* 实现TextView转换成二进制流
*
**/
@SuppressLint("WrongConstant")
public class PrinterViewManager {
    private final static String TAG = "PrinterViewManager";
    /**
     * Style waiting from setPrinterStyle. The single-text methods and createPrinterTextWithFont
     * copy from it and then set it back to null, so it affects one print. The array-based column
     * overload copies from it without clearing it.
     */
    private static PrinterAttributes mPrinterAttributes = null;
    /**
     * Alignment code used when a text or image call gets null attributes: 0 left, 1 center, 2
     * opposite side, and any other value lays text out at the left. It stays in force until
     * setAlign is called again.
     */
    private static int mAlign = -1; //-1表示未设置
    /**
     * Text size used when a single-text call gets null attributes, and for every column built by
     * the array-based column overload. The value -1 leaves the PrinterAttributes size in place.
     */
    private static int mFontsize = -1;
    public static final int ATTRIBUTES_NULL = -1;
    /**
     * Set at the start of each single-text and image call to record whether the caller passed
     * null, so the static defaults are applied only in that case.
     */
    private static boolean mIsAttributesNull = false;

    /**
     * Bytes per raster row and row count of the last bitmap binarized. BitmapToBinaryzationBytes
     * writes them and CreateRasterBitmap reads them back for the header.
     */
    private static int nPrintDataWidth = 0;
    private static int nPrintDataHeight = 0;

    /**
     * For 58 paper, single text keeps the 576-pixel canvas and loses 96 pixels on each side, which
     * leaves a 384-pixel layout width. The 58 image method uses this value as fixed side margins.
     */
    private static final int DEFAULT_MARGIN = 96; //默认边距都为96
    private static final int DEFAULT_PAPER_WIDTH = 576;  //默认80mm
    private static final int DEFAULT_PAPER_WIDTH2 = 384; //默认58mm

    /**
     * Paper-width attribute values that select the pixel widths above. 80 maps to 576. 58 maps
     * either to 576 with margins or to 384, depending on the method. Any other value is treated as
     * 576.
     */
    private static final int DEFAULT_INCHES_THREE = 80;
    private static final int DEFAULT_INCHES_TWO = 58;

    /**
     * Stored globally. It reaches only calls made with null attributes; column calls take
     * alignment from their own array instead.
     */
    public static void setAlign(int align) {
        mAlign = align;
    }

    public static void setFontSize(int fontsize) {
        mFontsize = fontsize;
    }

    /**
     * Unknown keys change nothing, yet the pending object is still created. The next
     * null-attribute text call then copies its line space and typeface, whatever PrinterAttributes
     * starts with.
     */
    public static void setPrinterStyle(String key, int value) {
        // Pending keys add up until the print that uses them, so setting the typeface and then
        // the line space keeps both.
        if (mPrinterAttributes == null) {
            mPrinterAttributes = new PrinterAttributes();
        }
        switch (key) {
            case "key_attributes_typeface":
                mPrinterAttributes.setTypeface(value);
                break;
            case "key_attributes_linespace":
                mPrinterAttributes.setLinespace(value);
                break;
            default:
                break;
        }
    }

    /**
     * Passes a non-null attributes object onward, so the static alignment and text size are not
     * applied. Only the pending line space is carried over, and the explicit typeface wins over
     * any pending one. The pending style is cleared here, before layout runs, even if the content
     * later turns out empty or the print fails.
     */
    public static byte[] createPrinterTextWithFont(Context context, int typeface, int TextSize, String content) {
        //创建PrinterTextAttributes对象
        PrinterAttributes printerTextAttributes = new PrinterAttributes();
        printerTextAttributes.setTypeface(typeface);
        printerTextAttributes.setTextSize(TextSize);
        if (null != mPrinterAttributes) {
            printerTextAttributes.setLinespace(mPrinterAttributes.getLinespace());
            mPrinterAttributes = null;
        }

        return createPrinterTextBytes(context, printerTextAttributes, content);
    }

    /**
     * Passing null attributes makes the statically set alignment, text size and pending style
     * apply.
     */
    public static byte[] createPrinterTextBytes(Context context, String str) {
        return createPrinterTextBytes(context, null, str);
    }

    /**
     * 自定义TextView效果打印出来的内容文本
     *
     * @param context                     上下文
     * @param pPrinterTextAttributes      自定义TextView效果
     * @param str                         打印输出内容文本
     */
    public static byte[] createPrinterTextBytes(Context context, PrinterAttributes pPrinterTextAttributes, String str) {
        // Lays the string out with StaticLayout inside the paper width less the side margins,
        // draws it on a full-width bitmap, and rasterizes the result. Lcmd stays null on an empty
        // string, a null context or any exception.
        byte[] Lcmd = null;
        try {
            //判断上下文和打印内容是否为空
            if (context == null || TextUtils.isEmpty(str)) {
                return  null;
            }
            PrinterAttributes TextAttributes = pPrinterTextAttributes;
            // A null argument is replaced by default attributes, and the flag lets the static
            // defaults overwrite them further down.
            if (TextAttributes == null) {
                mIsAttributesNull = true;
                TextAttributes = new PrinterAttributes();
            } else {
                mIsAttributesNull = false;
            }

            //下面属性如果在TextAttributes参数没有定义，则使用这里的默认属性
            int paperWidth = TextAttributes.getPaperwidth();
            int marginLeft = TextAttributes.getMarginLeft();
            int marginRight = TextAttributes.getMarginRight();
            //打印宽度统一为576像素，58mm规格时两侧各留96像素边距
            if (paperWidth == DEFAULT_INCHES_THREE) {
                paperWidth = DEFAULT_PAPER_WIDTH;
            } else if (paperWidth == DEFAULT_INCHES_TWO) {
                paperWidth = DEFAULT_PAPER_WIDTH;
                marginLeft = DEFAULT_MARGIN;
                marginRight = DEFAULT_MARGIN;
            } else {
                paperWidth = DEFAULT_PAPER_WIDTH;
            }
            int marginTop = TextAttributes.getMarginTop();
            // Reverse mode swaps colours: white glyphs go on a black canvas, so the background
            // prints as dots and the text stays blank paper.
            boolean isReverse = TextAttributes.getPrinterReverse();

            // Every paper-width branch above ends at 576 pixels; only the 58 branch forces the
            // 96-pixel margins. Example: width 58 gives 576 - 96 - 96 = 384, and width 80 with
            // margins 10 and 20 gives 546. Text wraps at this width, not at the bitmap width.
            int newWidth = paperWidth - marginLeft - marginRight;

            //未传入属性时，使用静态设置的对齐方式、字号、行距和字体样式
            if (mIsAttributesNull) {
                // These defaults are applied after newWidth is computed, so they can change size,
                // alignment, spacing and style but never the margins.
                if (mAlign != -1) {
                    TextAttributes.setAlign(mAlign);
                }
                if (mFontsize != -1) {
                    TextAttributes.setTextSize(mFontsize);
                }
                // The pending style is consumed here. A second call without a new setPrinterStyle
                // falls back to PrinterAttributes defaults.
                if (null != mPrinterAttributes) {
                    TextAttributes.setLinespace(mPrinterAttributes.getLinespace());
                    TextAttributes.setTypeface(mPrinterAttributes.getTypeface());
                    mPrinterAttributes = null;
                }
            }

            TextPaint txtPaint = new TextPaint();
            txtPaint.setColor(isReverse ? Color.WHITE : Color.BLACK); //设置TextView 字体颜色（反显的情况特殊
            txtPaint.setTextSize(TextAttributes.getTextSize()); //设置TextView 字体大小
            // Typeface codes are 1 bold, 2 italic and 3 bold italic. Any other value, including 0
            // or a negative, uses the normal style.
            if (TextAttributes.getTypeface() == 3) { //设置TextView 字体样式(斜体粗体
                Typeface typeFace = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC) ;
                txtPaint.setTypeface(typeFace);
            }else if (TextAttributes.getTypeface() == 2) {
                Typeface typeFace = Typeface.defaultFromStyle(Typeface.ITALIC) ;
                txtPaint.setTypeface(typeFace);
            }else if (TextAttributes.getTypeface() == 1) {
                Typeface typeFace = Typeface.defaultFromStyle(Typeface.BOLD) ;
                txtPaint.setTypeface(typeFace);
            }else { //常规字体
                Typeface typeFace = Typeface.defaultFromStyle(Typeface.NORMAL);
                txtPaint.setTypeface(typeFace);
            }
            txtPaint.setAntiAlias(true);//打开抗锯齿
            // Underline is on only for the exact value 1.
            txtPaint.setUnderlineText(TextAttributes.getUnderline() == 1); //设置TextView 是否显示下划线
            txtPaint.setTextScaleX(TextAttributes.getTextScaleX()); //文本缩放
            txtPaint.setLetterSpacing(TextAttributes.getLetterSpacing());  //字符间距

            // Line space is added as extra pixels between lines (the StaticLayout spacingAdd),
            // while the spacing multiplier stays 1.0.
            float linespace = TextAttributes.getLinespace();
            float lineMult = 1.0f;  //固定写1.0f
            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
            // Alignment works inside the wrapped width: 0 or an unknown value starts at the left
            // edge, 1 centers, and 2 pushes to the opposite edge.
            switch (TextAttributes.getAlign()) {
                case 0:
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
                case 1:
                    alignment = Layout.Alignment.ALIGN_CENTER;
                    break;
                case 2:
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                default:
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
            }

            if (str.contains(" ") && alignment == Layout.Alignment.ALIGN_CENTER) {
                str = StringUtils.doRemoveBlank(str);
            }

            // includepad is true, so the layout height includes the font's top and bottom padding
            // as well as the added line space.
            StaticLayout layout = new StaticLayout(str, txtPaint, newWidth,
                    alignment, lineMult, linespace, true);

            // The bitmap spans the whole paper width while the text wraps narrower; the horizontal
            // shift below places the text between the margins.
            int Width = paperWidth;
            // One more line space is added under the last line. Example: a layout 60 pixels tall
            // with line space 8 gives a 68-pixel bitmap. A height of zero or less makes
            // createBitmap throw, and the catch returns null.
            int height = layout.getHeight() + TextAttributes.getLinespace();
            int lineCounts = layout.getLineCount();

            Bitmap bitmap = Bitmap.createBitmap(Width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The fill matters most in reverse mode, where the black background must print.
            // Untouched ARGB pixels would be transparent, and transparent pixels never print.
            canvas.drawColor(isReverse ? Color.BLACK : Color.WHITE);
            canvas.save();

            float dx = 0;
            float dy = 0;
            if (lineCounts >= 2) { //只有一行时，marginTop无效
                dx = marginLeft;
                dy = marginTop;
            } else {
                dx = marginLeft;
            }
            // Translating the canvas shifts the whole layout right by the left margin and, for
            // multi-line text, down by the top margin.
            canvas.translate(dx, dy);
            layout.draw(canvas);
            canvas.save();
            canvas.restore();

            // The finished bitmap goes through CreateRasterBitmap; a null from that call leaves
            // Lcmd null.
            Lcmd  = CreateRasterBitmap(bitmap);
        }catch (Exception e) {
            e.printStackTrace();
        }
       // Any failure during layout or bitmap creation is printed, and null is returned.
       return Lcmd;
    }

    /**
     * 拼接打印参数和图片数据流
     */
    public static byte[] CreateRasterBitmap(Bitmap srcBitmap) {
        // Binarizes first, because the size bytes of the header come from the static fields that
        // BitmapToBinaryzationBytes has just set. A null from binarization makes the length read
        // throw, and the catch turns that into null.
        try {
            byte[] bPrintData = BitmapToBinaryzationBytes(srcBitmap);
            byte[] LData = new byte[bPrintData.length + 8];
            LData[0] = 0x1D;
            LData[1] = 0x76;
            LData[2] = 0x30;
            LData[3] = 0x00;
            // Width in bytes and height in rows, each stored low byte first. Example: a bitmap 576
            // pixels wide with 300 rows gives 72, 0 and 44, 1, since 300 = 256 + 44.
            LData[4] = (byte) (nPrintDataWidth % 256);
            LData[5] = (byte) (nPrintDataWidth / 256);
            LData[6] = (byte) (nPrintDataHeight % 256);
            LData[7] = (byte) (nPrintDataHeight / 256);

            // Pixel data follows directly after the eight header bytes, row after row.
            for (int i = 0; i < bPrintData.length; i++) {
                LData[i + 8] = bPrintData[i];
            }

            return LData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 采用颜色值判断，先采集bitmap颜色值，进行颜色值判断并填入打印数组中，生成的新数组即为打印数据流
     */
    public static byte[] BitmapToBinaryzationBytes(Bitmap bitmap) {
        // Packs each row into ceil(width / 8) bytes, most significant bit first, where a set bit
        // marks a dark pixel. As a side effect it overwrites nPrintDataWidth and nPrintDataHeight,
        // which CreateRasterBitmap reads right after.
        try {
            int nWidth = bitmap.getWidth();
            int nHeight = bitmap.getHeight();
            //数据对齐
            int nRealWidth = ((nWidth + 7) / 8) * 8;
            //打印的图像数据存储变量赋值
            nPrintDataWidth = (nRealWidth / 8);
            nPrintDataHeight = nHeight;

            // Rows are padded to whole bytes. Example: width 385 rounds up to 392, which gives 49
            // bytes per row, and only the top bit of each row's last byte can be set.
            int nSize = nPrintDataWidth * nPrintDataHeight;
            byte[] bPrintData = new byte[nSize];
            for (int i = 0; i < (nSize); i++) {
                bPrintData[i] = 0x00;
            }

            int nDataIndex = 0;
            // Each iteration reads one row of pixels into a fresh array with getPixels.
            for (int h = 0; h < nHeight; h++) {
                int nBitIndex = 0;
                int[] arrPixColor = new int[nWidth];
                bitmap.getPixels(arrPixColor, 0, nWidth, 0, h, nWidth, 1);

                for (int w = 0; w < nWidth; w++) {
                    // nBitIndex runs from 1 to 8 within the current byte; the ninth pixel moves to
                    // the next byte and restarts the count at 1. The pixel at position k sets bit
                    // 1 << (8 - k). Example: w = 0 sets 0x80, and w = 9 sets 0x40 in the row's
                    // second byte.
                    nBitIndex++;
                    int nPixColor = arrPixColor[w];

                    if (nBitIndex > 8) {
                        nBitIndex = 1;
                        nDataIndex++;
                    }

                    // The value -1 is opaque white (all bits set), which can never print, so such
                    // pixels skip the colour math.
                    if (nPixColor != -1) {
                        int nTempValue = 1;
                        nTempValue = (nTempValue << (8 - nBitIndex));
                        int r = Color.red(nPixColor);
                        int g = Color.green(nPixColor);
                        int b = Color.blue(nPixColor);
                        int a = Color.alpha(nPixColor);

                        // A pixel becomes a printed dot only when its RGB average, laid over white
                        // by its alpha, is below 128. A fully transparent pixel never prints.
                        int avg = (r + g + b) / 3;
                        // Example: opaque gray 100,100,100 averages 100 and prints. Pure black at
                        // alpha 128 gives (0 + 255 * 127) / 255 = 127 and prints. At alpha 127 it
                        // gives 128 and does not print.
                        avg = (avg * a + 255 * (255 - a)) / 255;

                        if (avg < 128) {
                            bPrintData[nDataIndex] = (byte) (bPrintData[nDataIndex] | nTempValue);
                        }
                    }
                }

                // Jumps straight to the start of the next row, so row starts never depend on how
                // far nDataIndex advanced inside the row, and the padding bits stay zero.
                nDataIndex = nPrintDataWidth * (h + 1);
            }

            return bPrintData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pipeline as the three-argument text overload, except that text is drawn with the
     * caller's Typeface object, so the typeface code in the attributes is ignored. A
     * null-attribute call still consumes and clears the pending style, even though its typeface
     * has no effect here.
     */
    public static byte[] createPrinterTextBytes(Context context, PrinterAttributes pPrinterTextAttributes, String str, Typeface typeface) {
        byte[] Lcmd = null;
        try {
            //判断上下文和打印内容是否为空
            if (context == null || TextUtils.isEmpty(str)) {
                return  null;
            }
            PrinterAttributes TextAttributes = pPrinterTextAttributes;
            if (TextAttributes == null) {
                mIsAttributesNull = true;
                TextAttributes = new PrinterAttributes();
            } else {
                mIsAttributesNull = false;
            }
            //下面属性如果在TextAttributes参数没有定义，则使用这里的默认属性
            int paperWidth = TextAttributes.getPaperwidth();
            int marginLeft = TextAttributes.getMarginLeft();
            int marginRight = TextAttributes.getMarginRight();
            //打印宽度统一为576像素，58mm规格时两侧各留96像素边距
            if (paperWidth == DEFAULT_INCHES_THREE) {
                paperWidth = DEFAULT_PAPER_WIDTH;
            } else if (paperWidth == DEFAULT_INCHES_TWO) {
                paperWidth = DEFAULT_PAPER_WIDTH;
                marginLeft = DEFAULT_MARGIN;
                marginRight = DEFAULT_MARGIN;
            } else {
                paperWidth = DEFAULT_PAPER_WIDTH;
            }
            int marginTop = TextAttributes.getMarginTop();
            boolean isReverse = TextAttributes.getPrinterReverse();


            int newWidth = paperWidth - marginLeft - marginRight;

            //未传入属性时，使用静态设置的对齐方式、字号、行距和字体样式
            if (mIsAttributesNull) {
                if (mAlign != -1) {
                    TextAttributes.setAlign(mAlign);
                }
                if (mFontsize != -1) {
                    TextAttributes.setTextSize(mFontsize);
                }
                if (null != mPrinterAttributes) {
                    TextAttributes.setLinespace(mPrinterAttributes.getLinespace());
                    TextAttributes.setTypeface(mPrinterAttributes.getTypeface());
                    mPrinterAttributes = null;
                }
            }

            TextPaint txtPaint = new TextPaint();
            txtPaint.setColor(isReverse ? Color.WHITE : Color.BLACK); //设置TextView 字体颜色（反显的情况特殊
            txtPaint.setTextSize(TextAttributes.getTextSize()); //设置TextView 字体大小
            txtPaint.setTypeface(typeface);
            txtPaint.setAntiAlias(true);//打开抗锯齿
            txtPaint.setUnderlineText(TextAttributes.getUnderline() == 1); //设置TextView 是否显示下划线
            txtPaint.setTextScaleX(TextAttributes.getTextScaleX());
            txtPaint.setLetterSpacing(TextAttributes.getLetterSpacing());  //字符间距
            float linespace = TextAttributes.getLinespace();
            float lineMult = 1.0f;  //固定写1.0f
            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
            switch (TextAttributes.getAlign()) {
                case 0:
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
                case 1:
                    alignment = Layout.Alignment.ALIGN_CENTER;
                    break;
                case 2:
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                default:
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
            }

            if (str.contains(" ") && alignment == Layout.Alignment.ALIGN_CENTER) {
                str = StringUtils.doRemoveBlank(str);
            }

            StaticLayout layout = new StaticLayout(str, txtPaint, newWidth,
                    alignment, lineMult, linespace, true);
            int Width = paperWidth;
            int height = layout.getHeight() + TextAttributes.getLinespace();
            int lineCounts = layout.getLineCount();

            Bitmap bitmap = Bitmap.createBitmap(Width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(isReverse ? Color.BLACK : Color.WHITE);
            canvas.save();

            float dx = 0;
            float dy = 0;
            if (lineCounts >= 2) { //只有一行时，marginTop无效
                dx = marginLeft;
                dy = marginTop;
            } else {
                dx = marginLeft;
            }

            canvas.translate(dx, dy);
            layout.draw(canvas);
            canvas.save();
            canvas.restore();
            Lcmd  = CreateRasterBitmap(bitmap);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return Lcmd;
    }


    /**
     * 采用列高宽比例自定义TextView效果打印出来的内容文本
     */
    public static byte[] createPrinterTextBytes(Context context, String[] content, int[] weight, int[] align) {
        // Builds one attribute object per content entry. Text size and pending style come from the
        // static settings; width share and alignment come from the arrays. weight and align are
        // indexed up to content.length, so shorter arrays throw ArrayIndexOutOfBoundsException,
        // and this part sits outside any try block. The pending style is read but not cleared, so
        // it keeps applying to later column rows.
        if (context == null || content == null) {
            return null;
        }
        int attrLength = content.length;
        PrinterAttributes [] attributes = new PrinterAttributes[attrLength];
        for (int i = 0; i < attrLength; i++) {
            attributes[i] = new PrinterAttributes();
            if (mFontsize != -1) {
                attributes[i].setTextSize(mFontsize);
            }
            if (null != mPrinterAttributes) {
                attributes[i].setLinespace(mPrinterAttributes.getLinespace());
                attributes[i].setTypeface(mPrinterAttributes.getTypeface());
            }
            attributes[i].setWeight(weight[i]); //控制列宽
            attributes[i].setAlign(align[i]);
        }
        // Always takes the weighted path, so column widths come from the weight shares.
        return createPrinterTextBytes(context, attributes, content, true);
    }

    /**
     * 使用列宽比例自定义TextView效果打印出来的内容文本(不带自动格式布局)
     */
    public static byte[] createPrinterTextBytes(Context context, PrinterAttributes[] pPrinterTextAttributes, String[] content , boolean weight) {
        // Lays out several columns on one canvas. With weight true, each column gets a share of
        // the paper width proportional to its weight; with weight false, each column is as wide as
        // its measured text. A column whose layout width equals the paper width is treated as a
        // full row stacked below, and the rest sit side by side. Returns null when the weights sum
        // to zero or less.
        byte[] Lcmd = null;
        try {
            //判断上下文和打印内容是否为空
            if (context == null || content == null) {
                return null;
            }
            int colsLength = content.length;
            // An empty array returns null before anything is allocated.
            if (colsLength <= 0) return null;
            PrinterAttributes[] TextAttributes = pPrinterTextAttributes;
            if (TextAttributes == null) {
                TextAttributes = new PrinterAttributes[colsLength];
                for (int i = 0; i < colsLength; i++) {
                    TextAttributes[i] = new PrinterAttributes();
                }
            } else {
                // Null entries are replaced inside the caller's own array. If the attribute array
                // is shorter than content, this loop throws and the catch returns null. If it is
                // longer, the length check below returns null.
                for (int i = 0; i < colsLength; i++) {
                    if (TextAttributes[i] == null) {
                        TextAttributes[i] = new PrinterAttributes();
                    }
                }
            }
            int attrLength = TextAttributes.length;
            if (colsLength != attrLength) {
                return null;
            }
            //取第一个项作为样本（各项属性保持统一），
            int paperWidth = TextAttributes[0].getPaperwidth();
            //将80mm规格转成宽度576像素，58mm规格转成宽度384像素
            if (paperWidth == DEFAULT_INCHES_THREE) {
                // Only the first column's paper width counts. Unlike single text, 58 here gives a
                // 384-pixel canvas with no forced margins.
                paperWidth = DEFAULT_PAPER_WIDTH;
            }else if (paperWidth == DEFAULT_INCHES_TWO) {
                paperWidth = DEFAULT_PAPER_WIDTH2;
            } else {
                paperWidth = DEFAULT_PAPER_WIDTH;
            }

            float[] colsWidth = new float[attrLength];
            int[] colsPaperWidth = new int[attrLength];
            TextPaint[] colsTxtPaint = new TextPaint[attrLength];
            StaticLayout[] colsLayout = new StaticLayout[attrLength];

            // Weights are summed as ints. A total of 0 or less skips all drawing and leaves Lcmd
            // null.
            int totalWeight = 0;
            for (int i = 0; i < attrLength; i++) {
                totalWeight += TextAttributes[i].getWeight();
            }

            if (totalWeight > 0) {
                int Width = 0;
                int height = 0;
                for (int i = 0; i < attrLength; i++) {
                    // The share is computed in int arithmetic before it is stored as a float.
                    // Example: 576 pixels with weights 1 and 2 gives 192 and 384. Five columns of
                    // weight 1 get 115 each, which leaves one pixel unused at the right.
                    colsWidth[i] = paperWidth * TextAttributes[i].getWeight() / totalWeight;
                    colsPaperWidth[i] = (int) colsWidth[i];
                    if (colsPaperWidth[i] < 0) { //列宽不能为负
                        colsPaperWidth[i] = 0;
                    }

                    colsTxtPaint[i] = new TextPaint();
                    // Columns always draw black text; the reverse attribute is not read on this
                    // path.
                    colsTxtPaint[i].setColor(Color.BLACK); //设置TextView 字体颜色
                    colsTxtPaint[i].setTextSize(TextAttributes[i].getTextSize()); //设置TextView 字体大小
                    if (TextAttributes[i].getTypeface() == 3) { //设置TextView 字体样式(斜体粗体
                        Typeface typeFace = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                        colsTxtPaint[i].setTypeface(typeFace);
                    }else if (TextAttributes[i].getTypeface() == 2) {
                        Typeface typeFace = Typeface.defaultFromStyle(Typeface.ITALIC);
                        colsTxtPaint[i].setTypeface(typeFace);
                    }else if (TextAttributes[i].getTypeface() == 1) {
                        Typeface typeFace = Typeface.defaultFromStyle(Typeface.BOLD) ;
                        colsTxtPaint[i].setTypeface(typeFace);
                    }else { //常规字体
                        Typeface typeFace = Typeface.defaultFromStyle(Typeface.NORMAL);
                        colsTxtPaint[i].setTypeface(typeFace);
                    }
                    colsTxtPaint[i].setAntiAlias(true);//打开抗锯齿
                    colsTxtPaint[i].setUnderlineText(TextAttributes[i].getUnderline() == 1); //设置TextView 是否显示下划线
                    colsTxtPaint[i].setTextScaleX(TextAttributes[i].getTextScaleX());
                    colsTxtPaint[i].setLetterSpacing(TextAttributes[i].getLetterSpacing());  //字符间距

                    float linespace = TextAttributes[i].getLinespace();
                    float lineMult = 1.0f;  //固定写1.0f
                    Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

                    // Without weights, the column is as wide as its measured text, capped at the
                    // paper width. A lone column always takes the full width, so it lands in the
                    // full-row case. colsWidth keeps the uncapped measurement, and colsWidth is
                    // what places the next column.
                    if (!weight) {
                        colsWidth[i] = (int) colsTxtPaint[i].measureText(content[i]); //可直接测量文本的宽度
                        colsPaperWidth[i] = (int) colsTxtPaint[i].measureText(content[i]);
                        if (colsPaperWidth[i] > paperWidth || attrLength == 1) { //超出纸宽或只有一列时占满整行
                            colsPaperWidth[i] = paperWidth;
                        }
                    }

                    // Layouts are always ALIGN_NORMAL; single-line alignment is done later by
                    // shifting the draw position.
                    colsLayout[i] = new StaticLayout(content[i], colsTxtPaint[i],
                            colsPaperWidth[i], alignment, lineMult, linespace, true);
                    int currColWidth = colsLayout[i].getWidth();
                    int currColHeight = colsLayout[i].getHeight() + TextAttributes[i].getLinespace();
                    // A column as wide as the paper stacks, so its height adds to the total. Other
                    // columns share a row, and the total takes the tallest. Example: side-by-side
                    // heights of 40 and 60 give 60, and a following full-width column of 50 makes
                    // 110.
                    if (currColWidth == paperWidth) { //强制占用全行
                        Width = currColWidth;
                        height += currColHeight;
                    } else {
                        Width += currColWidth;
                        height = height > currColHeight ? height : currColHeight;   //高取最大值
                    }
                }

                // The canvas is always the paper width, whatever the summed column widths; the
                // Width total is not used for it.
                Bitmap bitmap = Bitmap.createBitmap(paperWidth, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                canvas.save();

                float[] colsXDpi = new float[attrLength];  //前景图像X方向绘制
                float[] colsXDpi2 = new float[attrLength]; //前景图像X方向补偿: 居中对齐 靠右对齐，首行缩进
                float[] colsYDpi = new float[attrLength];  //前景图像Y方向绘制
                float[] colsYDpi2 = new float[attrLength]; //前景图像Y方向补偿


                for (int i = 0; i < attrLength; i++) {
                    //------------------------X-----------------------------
                    if (i == 0) {
                        colsXDpi[i] = 0;
                    } else {
                        if (colsLayout[i].getWidth() == paperWidth) { //强制占用全行
                            colsXDpi[i] = 0;
                        } else {
                            // Each side-by-side column starts where the previous column's share
                            // ends. Example: shares of 192 and 384 place the columns at x 0 and x
                            // 192.
                            colsXDpi[i] = (colsXDpi[i-1] + colsWidth[i-1]);
                        }
                    }
                    //------------------------Y-----------------------------
                    colsYDpi[i] = 0;
                    int lineCounts = colsLayout[i].getLineCount();
                    // Multi-line columns get only the left and top margins; the align value is not
                    // used for them, so their text stays left-aligned inside the layout.
                    if (lineCounts >= 2) {
                        colsXDpi2[i] = colsXDpi[i] + TextAttributes[i].getMarginLeft(); //此处进行X方向边距处理，不参与对齐操作
                        colsYDpi[i] = TextAttributes[i].getMarginTop(); //换行显示时，带有TOP的边距
                    } else { //单行显示时，按对齐方式计算X方向偏移
                        float txtWidth = ContentHelper.getTextPaintWidth(colsTxtPaint[i], //这里使用自定义的方法精确测量文本高宽
                                content[i]);

                        // Single-line columns are positioned by their measured text width.
                        // Example: a 192-pixel share at x 192, with no margins and 100-pixel text,
                        // gives 192 + (192 - 100) / 2 = 238 for center and 192 + 192 - 100 = 284
                        // for align 2.
                        switch (TextAttributes[i].getAlign()) {
                            case 0:
                                colsXDpi2[i] = colsXDpi[i] + TextAttributes[i].getMarginLeft();
                                break;
                            case 1:
                                colsXDpi2[i] = colsXDpi[i] + ((colsWidth[i] -
                                        (TextAttributes[i].getMarginLeft() + TextAttributes[i].getMarginRight())
                                        - txtWidth) / 2);


                                break;
                            case 2:
                                colsXDpi2[i] = colsXDpi[i] + (colsWidth[i] - txtWidth - TextAttributes[i].getMarginRight());
                                break;
                            default: break;
                        }
                    }
                    // Full-width rows ignore the alignment offsets and start at x 0. From the
                    // second entry on, they sit below the previous entry, at its y plus its layout
                    // height; the line space is not included.
                    if (colsLayout[i].getWidth() == paperWidth) { //强制占用全行，左边不需要居中补差
                        colsXDpi2[i] = colsXDpi[i];
                        if (i > 0) { //首行数值固定为0
                            //当前Y方向偏移等于上一列Y方向偏移+上一列Y有效高度
                            colsYDpi[i] += (colsYDpi2[i-1] + colsLayout[i - 1].getHeight());
                        }
                    } else if (!weight) { //------------->Y方向垂直居中显示
                        // Without weights, side-by-side columns are centered vertically in the
                        // row. Example: a total height of 60 and a 40-pixel layout give a 10-pixel
                        // offset.
                        int midTop = (height - colsLayout[i].getHeight()) / 2;
                        colsYDpi[i] += midTop;
                    }
                    // Recorded so that a later full-width row can stack under this one.
                    colsYDpi2[i] = colsYDpi[i];

                    // The translate is undone after each draw, so every offset is measured from
                    // the canvas origin rather than added to the one before.
                    canvas.translate(colsXDpi2[i], colsYDpi2[i]);
                    colsLayout[i].draw(canvas);
                    canvas.translate(-colsXDpi2[i], -colsYDpi2[i]);
                }
                canvas.save();
                canvas.restore();
                Lcmd = CreateRasterBitmap(bitmap);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        return Lcmd;
    }


    /*
    * 按58mm规格（384像素）打印图片
    * */
    public static byte[] createPrinterBitmapBytesWidth(Context context, PrinterAttributes pPrinterTextAttributes, Bitmap imgbitmap) {
        // Places an image on a 384-pixel canvas with fixed 96-pixel side margins and the top
        // margin from the attributes; the attributes' side margins and paper width are not read.
        byte[] Lcmd = null;
        try {
            //判断上下文和打印内容是否为空
            if (context == null || imgbitmap == null) {
                return  null;
            }
            PrinterAttributes TextAttributes = pPrinterTextAttributes;
            if (TextAttributes == null) {
                mIsAttributesNull = true;
                TextAttributes = new PrinterAttributes();
            } else {
                mIsAttributesNull = false;
            }

            int paperWidth = DEFAULT_PAPER_WIDTH2;
            int marginLeft = DEFAULT_MARGIN;
            int marginRight = DEFAULT_MARGIN;
            int marginTop = TextAttributes.getMarginTop();

            //图片尺寸过大的裁剪缩放
            int WIDTH = imgbitmap.getWidth();
            int HEIGHT = imgbitmap.getHeight();

            if (WIDTH > paperWidth) { //如果图片宽度大于384，按576宽度等比缩放，对齐属性将无效
                //计算新的缩放比例
                float sx = (float) DEFAULT_PAPER_WIDTH / WIDTH;
                // The same factor on both axes keeps the aspect ratio. Example: sx = 576 / 800 =
                // 0.72, so an 800 x 400 image becomes 576 x 288, and an image 500 pixels wide is
                // enlarged by 1.152.
                float sy = sx;
                Matrix matrix = new Matrix();
                //按照计算出来的缩放比例进行同比例缩放，此处不处理打印区域不足时，补齐工作
                matrix.postScale(sx, sy);  //长和宽放大缩小的比例
                Bitmap resizeBitmap = Bitmap.createBitmap(imgbitmap, 0, 0, WIDTH, HEIGHT, matrix, true);
                Lcmd  = CreateRasterBitmap(resizeBitmap);
            } else {
                //此处进行对齐处理，便处理首行缩进和边距等属性
                //根据打印属性设定，计算其本应该的XY坐标或其相对位置关系
                int Width = paperWidth;                      //背景画布或纸张宽度
                // The canvas is exactly as tall as the image.
                int height = HEIGHT;                         //画布高度
                Bitmap bitmap = Bitmap.createBitmap(Width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE); //默认白色
                canvas.save();
                Paint paint = new Paint();
                float dx = marginLeft;
                float dy = marginTop;
                // Static alignment replaces the default only when no attributes were passed. dx
                // starts at the left margin, which is also the result for unknown alignment codes.
                if (mIsAttributesNull && mAlign != -1) {
                    //未传入属性时，使用setAlign()设置的对齐方式
                    TextAttributes.setAlign(mAlign);
                }

                // Example with a 200-pixel image: left gives 96, center gives (384 - 200) / 2 + 96
                // = 188, and right gives 384 - 200 - 96 = 88. The center sum uses int division, so
                // an odd gap loses half a pixel.
                switch (TextAttributes.getAlign()) {
                    case 0:
                        dx = marginLeft;
                        break;
                    case 1:
                        //打印宽度-图宽（原图宽度<打印宽度）
                        dx = (paperWidth - WIDTH) / 2 + marginLeft;
                        break;
                    case 2:
                        dx = (paperWidth - WIDTH) - marginRight;
                        break;
                    default: break;
                }
                //绘制区域描写
                Rect src_rect = new Rect(0, 0, WIDTH, HEIGHT);
                // The destination is the same size as the source, so this path never scales the
                // image.
                RectF dst_rect = new RectF(dx, dy, WIDTH + dx, HEIGHT + dy);
                canvas.drawBitmap(imgbitmap, src_rect, dst_rect, paint);
                canvas.save();
                canvas.restore();
                Lcmd  = CreateRasterBitmap(bitmap);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return Lcmd;
    }

    /*
     * 按80mm规格（576像素）打印图片
     * */
    public static byte[] createPrinterBitmapBytes(Context context, PrinterAttributes pPrinterTextAttributes, Bitmap imgbitmap) {

        // Places an image on a 576-pixel canvas using the margins and alignment from the
        // attributes, or scales it down to 576 wide when it is wider.
        byte[] Lcmd = null;
        try {
            //判断上下文和打印内容是否为空
            if (context == null || imgbitmap == null) {
                return  null;
            }
            PrinterAttributes TextAttributes = pPrinterTextAttributes;
            if (TextAttributes == null) {
                mIsAttributesNull = true;
                TextAttributes = new PrinterAttributes();
            } else {
                mIsAttributesNull = false;
            }

            int paperWidth = DEFAULT_PAPER_WIDTH;

            //图片尺寸过大的裁剪缩放
            int WIDTH = imgbitmap.getWidth();
            int HEIGHT = imgbitmap.getHeight();

            if (WIDTH > paperWidth) { //如果图片宽度大于80mm纸张，居中右对齐属性将无效
                //计算新的缩放比例
                float sx = (float) paperWidth/WIDTH;
                // Example: a 1152 x 400 image gives sx = 0.5 and becomes 576 x 200. Margins and
                // alignment are not applied on this path.
                float sy = sx;
                Matrix matrix = new Matrix();
                //按照计算出来的缩放比例进行同比例缩小，此处不处理打印区域不足时，补齐工作
                matrix.postScale(sx, sy);  //长和宽放大缩小的比例
                Bitmap resizeBitmap = Bitmap.createBitmap(imgbitmap, 0, 0, WIDTH, HEIGHT, matrix, true);
                Lcmd  = CreateRasterBitmap(resizeBitmap);
            } else {
                // Unlike the 384-pixel method, side margins here come from the attributes.
                int marginLeft = TextAttributes.getMarginLeft();
                int marginRight = TextAttributes.getMarginRight();
                int marginTop = TextAttributes.getMarginTop();

                //此处进行对齐处理，便处理首行缩进和边距等属性
                //根据打印属性设定，计算其本应该的XY坐标或其相对位置关系
                int Width = paperWidth;                                  //背景画布或纸张宽度
                int height = HEIGHT;                                     //画布高度
                Bitmap bitmap = Bitmap.createBitmap(Width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE); //默认白色
                canvas.save();
                Paint paint = new Paint();
                float dx = marginLeft;
                float dy = marginTop;

                if (mIsAttributesNull && mAlign != -1) {
                    //未传入属性时，使用setAlign()设置的对齐方式
                    TextAttributes.setAlign(mAlign);
                }

                // Example with a 376-pixel image and zero margins: left gives 0, center gives (576
                // - 0 - 376) / 2 = 100, and right gives 576 - 376 - 0 = 200. In the center case
                // the margins shrink the gap but are not added as an offset.
                switch (TextAttributes.getAlign()) {
                    case 0:
                        dx = marginLeft;
                        break;
                    case 1:
                        //打印宽度-边距-图宽（原图宽度<打印宽度）
                        dx = (paperWidth - (marginLeft + marginRight) - WIDTH) / 2;
                        break;
                    case 2:
                        dx = (paperWidth - WIDTH) - marginRight;
                        break;
                    default: break;
                }
                //绘制区域描写
                Rect src_rect = new Rect(0, 0, WIDTH, HEIGHT);
                RectF dst_rect = new RectF(dx, dy, WIDTH + dx, HEIGHT + dy);
                canvas.drawBitmap(imgbitmap, src_rect, dst_rect, paint);
                canvas.save();
                canvas.restore();
                Lcmd  = CreateRasterBitmap(bitmap);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return Lcmd;
    }

    //////////////////   条码打印相关代码 /////////////////////////////////


    public static Bitmap StringToBitmap(String stringInfo,int width,int height)
    {
        // Renders a string as 24-pixel black text centered across the given width on a white
        // bitmap. Lines are laid out without font padding, and any that run past the given height
        // are cut off by the bitmap edge.
        Bitmap stringBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(stringBitmap);//将位图信息进行保存

        canvas2.drawBitmap(stringBitmap, 0, 0, null);//在 0，0坐标开始画入左侧的bitmap

        TextPaint textPaint = new TextPaint();//文字效果
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(24);
        textPaint.setColor(Color.BLACK);

        StaticLayout staticLayout = new StaticLayout(stringInfo, textPaint, stringBitmap.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0, false);

        canvas2.translate(0, 0);

        // The white fill is drawn before the layout, so the text stays on top.
        canvas2.drawColor(Color.WHITE);
        staticLayout.draw(canvas2);

        return stringBitmap;


    }


    public static Bitmap CreatePrinterBarcodeBitmap(String contents,int width,int height,int pos)
    {


        // Width is snapped to a whole multiple of the Code 128 module count before anything is
        // drawn, so the bars and the 30-pixel text strip share one width.
        width = getNewWidth(width, contents);
        //生成系统的条形码
        Bitmap barcodeBitmap = CreateBarcodeBitmap(contents, width, height);

        Bitmap stringBitmap = StringToBitmap(contents,width,30);

        // If barcode creation failed, a pos of 1 to 3 makes CombBitmap throw on the null bitmap,
        // and any other pos returns null.
        return CombBitmap(barcodeBitmap, stringBitmap, pos);



    }

    /**
     * 合并条码图片和文字图片为一个
     *
     * @param background
     *            条码图片
     * @param foreground
     *            文字图片
     * @param orientation
     *            1为文字在条码下方，2为文字在条码上方，3为上下都有文字，其他值只返回条码图片
     * @return Bitmap
     */
    public static Bitmap CombBitmap(Bitmap background, Bitmap foreground,
                             int orientation) {
        // The output takes the barcode width, and the text bitmap is drawn at x 0. Example: a
        // 100-pixel barcode and 30-pixel text give 130 rows for orientation 1 or 2, and 160 for
        // orientation 3, which draws the same text above and below. Any area left undrawn stays
        // transparent and does not print.
        if (orientation == 1) {
            int bgWidth = background.getWidth() ;
            int bgHeight = background.getHeight() ;
            int fgHeight = foreground.getHeight();
            Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight + fgHeight, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newmap);
            cv.drawBitmap(background, 0, 0, null);

            cv.drawBitmap(foreground, 0, bgHeight, null);
            return newmap;
        }else if (orientation == 2) {

            int bgWidth = background.getWidth() ;
            int bgHeight = background.getHeight() ;
            int fgHeight = foreground.getHeight();
            Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight + fgHeight, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newmap);
            cv.drawBitmap(foreground, 0, 0, null);
            cv.drawBitmap(background, 0, fgHeight, null);
            return newmap;
        }else if (orientation == 3) {

            int bgWidth = background.getWidth() ;
            int bgHeight = background.getHeight() ;
            int fgHeight = foreground.getHeight();
            Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight + fgHeight*2, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newmap);
            cv.drawBitmap(foreground, 0, 0, null);

            cv.drawBitmap(background, 0, fgHeight, null);

            cv.drawBitmap(foreground, 0, fgHeight + bgHeight, null);

            return newmap;
        }


        // Any other orientation returns the barcode bitmap itself, not a new one.
        return background;
    }


    public static Bitmap CreateBarcodeBitmap(String contents, int width,
                                           int height) {
        try {
            // Encodes as Code 128 with UTF-8 and a zero margin; both hint values are passed as
            // strings.
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, "0");//无边距
            BarcodeFormat format=BarcodeFormat.CODE_128;
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix matrix = multiFormatWriter.encode(contents, format,
                    width, height, hints);


            int width2 = matrix.getWidth();
            int height2 = matrix.getHeight();
            int[] pixels = new int[width2 * height2];
            // Copies the module matrix into opaque black and white pixels, row-major at index y *
            // width + x.
            for (int y = 0; y < height2; y++) {
                for (int x = 0; x < width2; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width2 + x] = Color.BLACK;
                    } else {
                        pixels[y * width2 + x] = Color.WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width2, height2,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The parameter order puts height before width. A printerWidth of 58 selects a 384-pixel
     * canvas; any other value uses 576.
     */
    public static byte[] createPrinterBarCodeBytes(Context context, String content, int align, int height , int width ,int pos, int printerWidth) {
        byte[] Lcmd = null;
        try {
            // A null barcode bitmap makes the width read below throw, and the catch returns null.
            Bitmap imgbitmap = CreatePrinterBarcodeBitmap(content, width, height, pos);

            int paperWidth = DEFAULT_PAPER_WIDTH;
            //58mm纸张使用384像素宽度
            if ( printerWidth ==  DEFAULT_INCHES_TWO) {
                paperWidth = DEFAULT_PAPER_WIDTH2;
            }
            int WIDTH = imgbitmap.getWidth();
            int HEIGHT = imgbitmap.getHeight();
            if (WIDTH > paperWidth) { //如果图片宽度大于纸张宽度，居中右对齐属性将无效
                //计算新的缩放比例
                float sx = (float) paperWidth/WIDTH;
                // Example on 384 paper: a 768-pixel barcode gives sx = 0.5 and is halved, and
                // alignment is skipped.
                float sy = sx;
                Matrix matrix = new Matrix();
                //按照计算出来的缩放比例进行同比例缩小，此处不处理打印区域不足时，补齐工作
                matrix.postScale(sx, sy);  //长和宽放大缩小的比例
                Bitmap resizeBitmap = Bitmap.createBitmap(imgbitmap, 0, 0, WIDTH, HEIGHT, matrix, true);
                Lcmd  = CreateRasterBitmap(resizeBitmap);
            } else {
                int marginLeft = 0;
                int marginRight = 0;
                int marginTop = 0;
                int marginBottom = 0;
                int newWidth = paperWidth - marginLeft - marginRight;    //可打印区域
                int Width = paperWidth;
                int newHeight = HEIGHT + marginTop + marginBottom;
                //此处进行对齐处理
                Bitmap bitmap = Bitmap.createBitmap(Width, newHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                canvas.save();
                Paint paint = new Paint();
                float dx = marginLeft;
                float dy = marginTop;

                // All margins are zero, so the offsets reduce to 0 for left, (paper - image) / 2
                // for center and paper - image for right. Example: a 236-pixel barcode on 384
                // paper centers at 74 and right-aligns at 148.
                switch (align) {
                    case 0:
                        dx = marginLeft;
                        break;
                    case 1:
                        //打印宽度-边距-图宽（原图宽度<打印宽度）
                        dx = (newWidth - WIDTH) / 2;
                        break;
                    case 2:
                        dx = (newWidth - WIDTH) - marginRight;
                        break;
                    default: break;
                }

                //绘制区域描写
                Rect src_rect = new Rect(0, 0, WIDTH, HEIGHT);
                RectF dst_rect = new RectF(dx, dy, WIDTH + dx, HEIGHT + dy);
                canvas.drawBitmap(imgbitmap, src_rect, dst_rect, paint);
                canvas.save();
                canvas.restore();
                Lcmd  = CreateRasterBitmap(bitmap);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return Lcmd ;
    }


    /**
     * Empty or null contents return null before encoding. The error-correction level is handed to
     * the writer by its name, such as L.
     */
    public static Bitmap CreateQrBitmap(String contents, int picSize, String errorLevel) {
        if (TextUtils.isEmpty(contents)) {
            return null;
        }

        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, "0");
            hints.put(EncodeHintType.ERROR_CORRECTION, errorLevel);
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(contents, BarcodeFormat.QR_CODE,
                    picSize, picSize, hints);

            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
    * 生成纠错等级为L的二维码图片
    * */
    public static Bitmap CreatePrinterQrBitmap(String contents, int picSize) {
        String errorLevel = "L";
        return CreateQrBitmap(contents, picSize, errorLevel);
    }

    /**
     * Uses errorLevel 0, the first ErrorCorrectionLevel value.
     */
    public static byte[] createPrinterQRCodeBytes(String content, int align, int picSize) {
        return createPrinterQRCodeBytes(content, align, picSize, 0);
    }


    /**
     * Unlike the barcode method, the canvas is always 576 pixels, with no 58 option. An errorLevel
     * outside 0 to 3 throws on the values() lookup and, like empty content, ends in the catch with
     * null.
     */
    public static byte[] createPrinterQRCodeBytes(String content, int align , int picSize, int errorLevel) {
        byte[] Lcmd = null;
        try {
            // errorLevel 0 to 3 builds the code at level L, M, Q or H. A QR code wider than 576
            // pixels is scaled down to 576 and sent without alignment.
            Bitmap imgbitmap = CreateQrBitmap(content, picSize, ErrorCorrectionLevel.values()[errorLevel].name());

            int paperWidth = DEFAULT_PAPER_WIDTH;
            //图片尺寸过大的裁剪缩放
            int WIDTH = imgbitmap.getWidth();
            int HEIGHT = imgbitmap.getHeight();

            if (WIDTH > paperWidth) { //如果图片宽度大于80mm纸张，居中右对齐属性将无效
                //计算新的缩放比例
                float sx = (float) paperWidth / WIDTH;
                float sy = sx;
                Matrix matrix = new Matrix();
                //按照计算出来的缩放比例进行同比例缩小，此处不处理打印区域不足时，补齐工作
                matrix.postScale(sx, sy);  //长和宽放大缩小的比例
                Bitmap resizeBitmap = Bitmap.createBitmap(imgbitmap, 0, 0, WIDTH, HEIGHT, matrix, true);
                Lcmd = CreateRasterBitmap(resizeBitmap);
            } else {
                int marginLeft = 0;
                int marginRight = 0;
                int marginTop = 0;
                int marginBottom = 0;
                int newWidth = paperWidth - marginLeft - marginRight;    //可打印区域
                int Width = paperWidth;
                int newHeight = HEIGHT + marginTop + marginBottom;
                //此处进行对齐处理
                Bitmap bitmap = Bitmap.createBitmap(Width, newHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                canvas.save();
                Paint paint = new Paint();
                float dx = marginLeft;
                float dy = marginTop;

                // Example: a 300-pixel code centers at (576 - 300) / 2 = 138 and right-aligns at
                // 276.
                switch (align) {
                    case 0:
                        dx = marginLeft;
                        break;
                    case 1:
                        //打印宽度-边距-图宽（原图宽度<打印宽度）
                        dx = (newWidth - WIDTH) / 2;
                        break;
                    case 2:
                        dx = (newWidth - WIDTH) - marginRight;
                        break;
                    default: break;
                }

                //绘制区域描写
                Rect src_rect = new Rect(0, 0, WIDTH, HEIGHT);
                RectF dst_rect = new RectF(dx, dy, WIDTH + dx, HEIGHT + dy);
                canvas.drawBitmap(imgbitmap, src_rect, dst_rect, paint);
                canvas.save();
                canvas.restore();
                Lcmd = CreateRasterBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Lcmd;
    }


    //将宽度向下取整为条码编码模块数的整数倍（不小于模块数）
    public static int getNewWidth(int newWidth, String contents) {
        // Code128Writer.encode returns one boolean per module, so its length is the module count.
        // Example with 79 modules: width 300 becomes 300 - 300 % 79 = 237, and width 50 is first
        // raised to 79.
        Code128Writer writer = new Code128Writer();
        boolean[] result = writer.encode(contents);
        int moduleCount = result.length;
        int i = Math.max(newWidth, moduleCount);
        int remainder = i % moduleCount;
        return i - remainder;
    }

}
