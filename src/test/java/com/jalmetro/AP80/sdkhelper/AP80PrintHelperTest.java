/*
 * Robolectric tests for the AP80 printer helper. A PrinterService object is registered as the
 * bound service, getPrinter(app, 0) supplies the printer, and initPrint binds to the service once
 * the main looper is idled. Text, barcode, QR and bitmap calls queue GS v 0 raster images that
 * printStart sends to the service, whose paper stream records every byte. Cuts, line feeds and raw
 * data reach the stream without printStart. The Raster class parses each image from the stream and
 * counts or decodes its dots, and PrinterViewManager's static text defaults are also checked
 * directly.
 */
package com.jalmetro.AP80.sdkhelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jalmetro.AP80.printerlibrary.AbstractPrinter;
import com.jalmetro.AP80.printerlibrary.PrinterFactoryUtils;
import com.jalmetro.AP80.printerlibrary.format.PrinterAttributes;
import com.jalmetro.AP80.printerlibrary.text.PrinterViewManager;
import com.prints.printerservice.IPrinterService;
import com.prints.printerservice.PrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AP80PrintHelperTest {
    private static final ComponentName SERVICE =
            new ComponentName("com.prints.printerservice", "com.prints.printerservice.PrinterService");

    private Application app;
    private PrinterService service;
    private AbstractPrinter printer;

    @Before
    public void connect() {
        // Robolectric delivers the service connection on the main looper, so idling it connects
        // the printer before any print call.
        app = RuntimeEnvironment.getApplication();
        service = new PrinterService(app);
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, service);
        printer = PrinterFactoryUtils.getPrinter(app, 0);
        printer.initPrint(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The pending buffer and the static text defaults outlive a test: empty them.
        printer.printStart();
        // The throwaway text call uses up any style an earlier test left pending with
        // setPrinterStyle, since a pending style applies to one text only.
        PrinterViewManager.setAlign(-1);
        PrinterViewManager.setFontSize(-1);
        PrinterViewManager.createPrinterTextBytes(app, "-");
        // printStart above may have sent an earlier test's leftover job to this new service, so
        // the recorded paper is cleared last.
        service.paper.reset();
    }

    @Test
    public void connectFindsThePrinterAndNoticesItsLoss() {
        // kozenPrinter is static on AP80PrintHelper. It is 2 once the service is bound and reports
        // paper, 3 after a disconnect, and 0 when there is no paper or the bind fails.
        assertEquals(2, AP80PrintHelper.kozenPrinter);

        // The first bound connection is the one initPrint made. Calling its disconnect hook
        // directly acts as if the service died.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(SERVICE);
        assertEquals(3, AP80PrintHelper.kozenPrinter);
        assertNull(AP80PrintHelper.mIPrinterService);
    }

    @Test
    public void noPaperOrNoServiceMeansNoPrinter() {
        service.hasPaper = false;
        printer.initPrint(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AP80PrintHelper.kozenPrinter);

        // declareActionUnbindable makes binding by the IPrinterService action fail, so
        // kozenPrinter stays 0 even with paper.
        shadowOf(app).declareActionUnbindable(IPrinterService.class.getName());
        service.hasPaper = true;
        printer.initPrint(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AP80PrintHelper.kozenPrinter);
    }

    @Test
    public void printDataSendsTheTextAsA576DotRaster() {
        printer.printData("HELLO", 32, 1, true, 0, 80, 0);
        printer.printStart();

        byte[] paper = service.paper.toByteArray();
        Raster text = new Raster(paper, 0);
        // GS v 0 with mode 0 is followed by the width, 72 bytes (576 dots), as low and high bytes;
        // the row count follows.
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0x00, 72, 0}, Arrays.copyOf(paper, 6));
        // The stream holds exactly this one image.
        assertEquals(paper.length, text.end());
        // Alignment 0 keeps the text at the left: dots appear in the first 150 columns and none
        // from column 250 on.
        assertTrue(text.dark(0, 150, 0, text.rows) > 100);
        assertEquals(0, text.dark(250, 576, 0, text.rows));

        service.paper.reset();
        printer.printStart();
        // With nothing pending, printStart sends nothing.
        assertEquals(0, service.paper.size());

        // A send that fails keeps the job for the next printStart.
        printer.printData("HELLO", 32, 1, true, 0, 80, 0);
        // This service throws on every send, so the first printStart fails. The second, on the
        // working service, must send the same bytes as before, which shows the job survived the
        // failure.
        AP80PrintHelper.mIPrinterService = new PrinterService(app) {
            @Override
            public void sendPackageData(byte[] data) throws RemoteException {
                throw new DeadObjectException();
            }
        };
        printer.printStart();
        AP80PrintHelper.mIPrinterService = service;
        printer.printStart();
        assertArrayEquals(paper, service.paper.toByteArray());
    }

    @Test
    public void textAttributesPlaceTheText() {
        Map<String, Integer> right = new HashMap<>();
        right.put("key_attributes_align", 2);
        ((AP80PrintHelper) printer).printTextWithAttributes("HELLO", right);
        // 58 mm text keeps 96 dots blank on each side of the 576 dot line.
        printer.printData("HELLO HELLO HELLO HELLO HELLO HELLO", 24, 0, false, 0, 58, 0);
        printer.printStart();

        byte[] paper = service.paper.toByteArray();
        Raster right80 = new Raster(paper, 0);
        // Align 2 pushes the 80 mm text to the right end: nothing in columns 0 to 400, and dots in
        // 480 to 576.
        assertEquals(0, right80.dark(0, 400, 0, right80.rows));
        assertTrue(right80.dark(480, 576, 0, right80.rows) > 50);

        // The 58 mm image starts right where the first image ends.
        Raster margins58 = new Raster(paper, right80.end());
        // The image stays 72 bytes, 576 dots, wide. Taking 2 * 96 off 576 leaves 384 dots for
        // text, in columns 96 to 480.
        assertEquals(72, margins58.widthBytes);
        assertEquals(0, margins58.dark(0, 96, 0, margins58.rows));
        assertEquals(0, margins58.dark(480, 576, 0, margins58.rows));
        assertTrue(margins58.dark(96, 480, 0, margins58.rows) > 100);
    }

    @Test
    public void emptyTextAndAPrinterNotReadyPrintNothing() {
        printer.printData("", 24, 0, false, 0, 80, 0);
        printer.printStart();
        // Empty text queues nothing.
        assertEquals(0, service.paper.size());

        printer.printData("HELLO", 24, 0, false, 0, 80, 0);
        // printStart while ready is 0 prints nothing and also drops the job, because the next
        // printStart with ready 1 sends nothing. A DeadObjectException, by contrast, keeps the
        // job.
        service.ready = 0;
        printer.printStart();
        service.ready = 1;
        printer.printStart();
        assertEquals(0, service.paper.size());
    }

    @Test
    public void printBarCodeSendsACentredCode128WithItsText() throws Exception {
        // These arguments are expected to give a Code 128 code centred on a 576-dot line: 80 rows
        // of bars, then 30 rows of its text below.
        printer.printBarCode("12345678", 73, 80, 300, 1, 1);
        printer.printStart();

        Raster code = new Raster(service.paper.toByteArray(), 0);
        assertEquals(72, code.widthBytes);
        assertEquals(80 + 30, code.rows);
        assertEquals("12345678", code.decode());
        // Centred means the bars' dark dots split about evenly at column 288: the two halves may
        // differ by less than a fifth of their sum.
        int left = code.dark(0, 288, 0, 80);
        int right = code.dark(288, 576, 0, 80);
        assertTrue(Math.abs(left - right) < (left + right) / 5);
        // Rows 80 to 110 carry the human-readable text under the bars.
        assertTrue(code.dark(0, 576, 80, 110) > 20);
    }

    @Test
    public void printQRCodeSendsADecodableCode() throws Exception {
        printer.printQRCode("https://example.com/receipt/42", 240, 1);
        printer.printStart();

        Raster qr = new Raster(service.paper.toByteArray(), 0);
        // The size 240 becomes the image height in rows; the content is checked by decoding the
        // raster.
        assertEquals(240, qr.rows);
        assertEquals("https://example.com/receipt/42", qr.decode());
    }

    @Test
    public void printBitmapPlacesTheImageOnEitherPaper() {
        Bitmap black = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        // Centred on 80 mm paper, (576 - 100) / 2 = 238, so columns 238 to 338 must hold all 5000
        // dark dots and the rest of the line none.
        printer.printBitmap(black, 1, 80);
        printer.printBitmap(black, 0, 58);
        // Wider than the paper and transparent but for its left half.
        Bitmap clear = Bitmap.createBitmap(1152, 100, Bitmap.Config.ARGB_8888);
        // A default Paint draws opaque black, so only the left 576 of the 1152 columns are dark;
        // the rest stays transparent.
        new Canvas(clear).drawRect(0, 0, 576, 100, new Paint());
        printer.printBitmap(clear, 0, 80);
        printer.printStart();

        byte[] paper = service.paper.toByteArray();
        Raster wide = new Raster(paper, 0);
        assertEquals(72, wide.widthBytes);
        assertEquals(50, wide.rows);
        assertEquals(100 * 50, wide.dark(238, 338, 0, 50));
        assertEquals(100 * 50, wide.dark(0, 576, 0, 50));

        Raster narrow = new Raster(paper, wide.end());
        // 58 mm paper gives a 48-byte, 384-dot image, and the left-aligned picture is expected in
        // columns 96 to 196.
        assertEquals(48, narrow.widthBytes);
        assertEquals(100 * 50, narrow.dark(96, 196, 0, 50));
        assertEquals(100 * 50, narrow.dark(0, 384, 0, 50));

        Raster scaled = new Raster(paper, narrow.end());
        assertEquals(50, scaled.rows);
        // Fitted to 576 dots, the picture halves to 576x50, so its dark half spans about 288
        // columns. Columns 280 and 296 bracket that edge, and the transparent part prints as
        // white.
        assertEquals(280 * 50, scaled.dark(0, 280, 0, 50));
        assertEquals(0, scaled.dark(296, 576, 0, 50));
    }

    @Test
    public void paperHandlingReachesThePrinterInOrder() {
        printer.cutPaper(1);
        printer.cutPaper(2);
        printer.cutPaper(1, 3);
        printer.lineFeed(2);
        printer.sendRawData(new byte[]{0x1B, 0x40});

        // cutPaper(1) sends a partial cut and a line feed. cutPaper(2) sends a full cut with feed,
        // then a line feed. cutPaper(1, 3) sends three line feeds before the partial cut.
        // lineFeed(2) sends two line feeds, and sendRawData passes its bytes unchanged.
        assertArrayEquals(new byte[]{
                0x1D, 0x56, 0x01, 0x0A,
                0x1D, 0x56, 0x41, 0x00, 0x0A,
                0x0A, 0x0A, 0x0A, 0x1D, 0x56, 0x01, 0x0A,
                0x0A, 0x0A,
                0x1B, 0x40}, service.paper.toByteArray());
    }

    @Test
    public void speedAndStateComeFromThePrinter() {
        // The speed starts at 1 and then reads back what setSpeed stored.
        assertEquals(1, printer.getSpeed());
        printer.setSpeed(3);
        assertEquals(3, printer.getSpeed());

        service.state = 4;
        // getPrinterState returns the service's state, and isPrinterFilpOpen follows
        // service.ready: 1 when ready, 0 when not.
        assertEquals(4, printer.getPrinterState(app));
        assertEquals(1, printer.isPrinterFilpOpen());
        service.ready = 0;
        assertEquals(0, printer.isPrinterFilpOpen());
    }

    @Test
    public void staticDefaultsApplyToTextWithoutAttributes() {
        // expected is text laid out with explicit attributes: align 2, size 40, typeface 1 and
        // line space 20.
        byte[] expected = PrinterViewManager.createPrinterTextBytes(app, attributes(2, 40, 1, 20), "Hi");

        PrinterViewManager.setAlign(2);
        PrinterViewManager.setFontSize(40);
        PrinterViewManager.setPrinterStyle("key_attributes_typeface", 1);
        PrinterViewManager.setPrinterStyle("key_attributes_linespace", 20);
        // The static align and size, plus the pending typeface and line space, must produce the
        // same bytes.
        assertArrayEquals(expected, PrinterViewManager.createPrinterTextBytes(app, "Hi"));
        // The pending style is used once; the align and size stay.
        assertFalse(Arrays.equals(expected, PrinterViewManager.createPrinterTextBytes(app, "Hi")));

        PrinterViewManager.setPrinterStyle("key_attributes_linespace", 20);
        // With null attributes and a bold Typeface, the output matches typeface 1 with the pending
        // line space and the static align 2 and size 40.
        assertArrayEquals(expected, PrinterViewManager.createPrinterTextBytes(app, null, "Hi",
                Typeface.defaultFromStyle(Typeface.BOLD)));

        // With its own font and size, the text takes only the pending line space.
        PrinterViewManager.setPrinterStyle("key_attributes_linespace", 20);
        // Align is 0 here, not the static 2 still set above.
        assertArrayEquals(PrinterViewManager.createPrinterTextBytes(app, attributes(0, 40, 1, 20), "Hi"),
                PrinterViewManager.createPrinterTextWithFont(app, 1, 40, "Hi"));
    }

    /**
     * Only these four values are set; every other attribute keeps its default.
     */
    private static PrinterAttributes attributes(int align, int textSize, int typeface, int linespace) {
        PrinterAttributes attributes = new PrinterAttributes();
        attributes.setAlign(align);
        attributes.setTextSize(textSize);
        attributes.setTypeface(typeface);
        attributes.setLinespace(linespace);
        return attributes;
    }

    @Test
    public void columnsShareTheLineByWeight() {
        byte[] row = PrinterViewManager.createPrinterTextBytes(app,
                new String[]{"A", "B", "C"}, new int[]{1, 2, 1}, new int[]{0, 1, 2});
        Raster columns = new Raster(row, 0);
        assertEquals(72, columns.widthBytes);
        // 576 dots by weights 1, 2, 1: 0-144 left aligned, 144-432 centred, 432-576 right aligned.
        assertTrue(columns.dark(0, 30, 0, columns.rows) > 0);
        // The gaps between the letters stay blank, which places A at the left edge, B near the
        // middle at 288 and C at the right edge.
        assertEquals(0, columns.dark(30, 260, 0, columns.rows));
        assertTrue(columns.dark(270, 306, 0, columns.rows) > 0);
        assertEquals(0, columns.dark(316, 546, 0, columns.rows));
        assertTrue(columns.dark(546, 576, 0, columns.rows) > 0);

        // Weights that sum to zero return null instead of a row.
        assertNull(PrinterViewManager.createPrinterTextBytes(app,
                new String[]{"A", "B"}, new int[]{0, 0}, new int[]{0, 0}));
    }

    @Test
    public void unweightedColumnsSitSideBySide() {
        PrinterAttributes big = new PrinterAttributes();
        big.setTextSize(48);
        Raster columns = new Raster(PrinterViewManager.createPrinterTextBytes(app,
                new PrinterAttributes[]{new PrinterAttributes(), big}, new String[]{"ITEM", "9.99"}, false), 0);

        assertEquals(72, columns.widthBytes);
        // "ITEM" at 24 dots, then "9.99" at 48 right after it, not spread over the line.
        assertTrue(columns.dark(0, 50, 0, columns.rows) > 100);
        // In rows 0 to 20, only the taller 48-size text reaches into columns 60 to 200.
        assertTrue(columns.dark(60, 200, 0, 20) > 50);
        assertEquals(0, columns.dark(200, 576, 0, columns.rows));
        // The shorter column is centred on the taller one.
        assertEquals(0, columns.dark(0, 56, 0, 20));
    }

    @Test
    public void binarisationSetsOneBitPerDarkPixelMostSignificantFirst() {
        Bitmap row = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        row.eraseColor(Color.WHITE);
        row.setPixel(0, 0, Color.BLACK);
        row.setPixel(9, 0, Color.rgb(127, 127, 127));
        row.setPixel(1, 1, Color.rgb(128, 128, 128));
        row.setPixel(7, 1, Color.rgb(10, 200, 10));

        // A 10-dot row takes 2 bytes. In row 0, x = 0 black gives 0x80 and x = 9 at grey 127 gives
        // 0x40. In row 1, grey 128 at x = 1 stays white and green at x = 7 gives 0x01.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x40, 0x01, 0x00},
                PrinterViewManager.BitmapToBinaryzationBytes(row));

        Bitmap tall = Bitmap.createBitmap(16, 300, Bitmap.Config.ARGB_8888);
        byte[] raster = PrinterViewManager.CreateRasterBitmap(tall);
        // 16 dots make 2 bytes per row, and 300 rows are 44 + 1 * 256, so the header ends 2, 0,
        // 44, 1 and 600 image bytes follow.
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0x00, 2, 0, 44, 1}, Arrays.copyOf(raster, 8));
        assertEquals(8 + 2 * 300, raster.length);
    }

    /** One GS v 0 raster image in a byte stream. */
    private static final class Raster {
        /**
         * start is the first image byte after the 8 header bytes; widthBytes is bytes per row.
         */
        final byte[] bytes;
        final int start;
        final int widthBytes;
        final int rows;

        Raster(byte[] bytes, int at) {
            assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0x00},
                    Arrays.copyOfRange(bytes, at, at + 4));
            this.bytes = bytes;
            // Both sizes are 16-bit, low byte first; for example, 72, 0 means 72 bytes, or 576
            // dots.
            this.widthBytes = (bytes[at + 4] & 0xFF) + (bytes[at + 5] & 0xFF) * 256;
            this.rows = (bytes[at + 6] & 0xFF) + (bytes[at + 7] & 0xFF) * 256;
            this.start = at + 8;
        }

        int end() {
            // The next image in the stream, if any, begins here.
            return start + widthBytes * rows;
        }

        boolean isDark(int x, int y) {
            // Each row is widthBytes long and bit 7 of a byte is the leftmost dot. For example, x
            // = 9 is byte 1 of the row with mask 0x40.
            return (bytes[start + y * widthBytes + x / 8] & (0x80 >> (x % 8))) != 0;
        }

        /** Dark dots in columns x0 to x1 and rows y0 to y1, the ends excluded. */
        int dark(int x0, int x1, int y0, int y1) {
            int count = 0;
            for (int y = y0; y < y1; y++) {
                for (int x = x0; x < x1; x++) {
                    count += isDark(x, y) ? 1 : 0;
                }
            }
            return count;
        }

        String decode() throws Exception {
            // Rebuilds a black and white ARGB picture so ZXing can read the code. ZXing throws if
            // no code is found.
            int width = widthBytes * 8;
            int[] pixels = new int[width * rows];
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = isDark(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            RGBLuminanceSource source = new RGBLuminanceSource(width, rows, pixels);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        }
    }
}
