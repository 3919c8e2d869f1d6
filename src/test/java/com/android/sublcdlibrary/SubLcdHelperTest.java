/*
 * Robolectric tests for the sub LCD helper and its SPI framing. Each SubLcdHelper call is checked
 * against the commands that SubLcdUtils2 records in its static received list. Pictures are decoded
 * from the recorded image bytes and measured by counting dark pixels. Frames written by BaseSubLcd
 * are read back from the file at SubLcdConstant.SPI_PATH. Kernel uevents are pushed by reflection
 * into UEventObserver's thread, whose native wait is shadowed. The helper from getInstance, the
 * recorded lists and the callback all outlive a test, so start() resets them first.
 */
package com.android.sublcdlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.UEventObserver;
import android.text.Layout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.xcheng.sublcdservice.SubLcdUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SubLcdHelperTest.ShadowUEventObserver.class)
public class SubLcdHelperTest {
    /** A plain file stands in for the SPI device node, which these machines lack. */
    private static final File NODE = new File(SubLcdConstant.SPI_PATH);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SubLcdHelper lcd;

    /**
     * init runs on the object getInstance returns, and the static received and replies lists keep
     * entries from earlier tests, so both lists and any callback are cleared here. The node file
     * is written empty so each test reads only its own frames.
     */
    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        lcd = SubLcdHelper.getInstance().init(app);
        SubLcdUtils2.received.clear();
        SubLcdUtils2.replies.clear();
        lcd.removeSubCallback();
        Files.write(NODE.toPath(), new byte[0]);
    }

    /**
     * This also removes the directory that spiFrameRules leaves at the node path, because
     * File.delete removes an empty directory.
     */
    @After
    public void removeNode() {
        NODE.delete();
    }

    @Test
    public void initStartsTheServiceClientAndTheReceiverAndReleaseStops() throws Exception {
        // init must connect the SubLcdUtils2 client and start ReceiverDataServices. After release,
        // sendScan records nothing.
        assertTrue(SubLcdUtils2.connected);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReceiverDataServices.class.getName(), started.getComponent().getClassName());

        lcd.release();
        assertFalse(SubLcdUtils2.connected);
        lcd.sendScan();
        assertTrue(SubLcdUtils2.received.isEmpty());
    }

    @Test
    public void sendTextShowsTheTextTurnedUpright() throws Exception {
        lcd.sendText("TOTAL 12.50", Layout.Alignment.ALIGN_NORMAL, 60);

        // shown requires exactly one recorded command, so sendText must send a single picture
        // frame.
        Bitmap shown = shown(SubLcdConstant.CMD_PROTOCOL_BMP_DISPLAY);
        // Drawn from the top left of an 800x480 landscape, the text turns to the portrait's top right.
        assertTrue(dark(shown, 380, 480, 0, 400) > 1000);
        // Nothing is drawn left of column 380, and rows 450 to 800 of the text strip stay blank.
        assertEquals(0, dark(shown, 0, 380, 0, 800));
        assertEquals(0, dark(shown, 380, 480, 450, 800));
    }

    @Test
    public void sendBitmapLetterboxesItOnWhite() throws Exception {
        Bitmap square = Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLACK);
        lcd.sendBitmap(square);

        Bitmap shown = shown(SubLcdConstant.CMD_PROTOCOL_BMP_DISPLAY);
        // Half size, 480x480, 160 dots from the top.
        assertEquals(0, dark(shown, 0, 480, 0, 158));
        // Rows 162 to 638 are 476 fully black rows, 480 * 476 dots. The bands around the picture's
        // edges at rows 160 and 640 are not checked.
        assertEquals(480 * 476, dark(shown, 0, 480, 162, 638));
        assertEquals(0, dark(shown, 0, 480, 642, 800));
    }

    @Test
    public void contentToConvertQRCodeShowsADecodableCode() throws Exception {
        lcd.contentToConvertQRCode("ORDER-1234");

        // ZXing must find and read the code anywhere in the full 480x800 frame. Its size and
        // position are not checked.
        Bitmap shown = shown(SubLcdConstant.CMD_PROTOCOL_BMP_DISPLAY);
        int[] pixels = new int[480 * 800];
        shown.getPixels(pixels, 0, 480, 0, 0, 480, 800);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(480, 800, pixels)));
        assertEquals("ORDER-1234", new MultiFormatReader().decode(image).getText());
    }

    @Test
    public void scannerAndBacklightSendTheirCommands() throws Exception {
        lcd.sendScan();
        lcd.sendBacklightOpen();
        lcd.sendBacklightClose();

        // Commands are recorded in call order, so indices 0, 1 and 2 match the three calls. The
        // backlight data byte is 0x01 for open and 0x00 for close.
        assertCommand(0, SubLcdConstant.CMD_PROTOCOL_START_SCAN, new byte[]{0x35});
        assertCommand(1, SubLcdConstant.CMD_PROTOCOL_BACKLIGHT, new byte[]{0x01});
        assertCommand(2, SubLcdConstant.CMD_PROTOCOL_BACKLIGHT, new byte[]{0x00});
    }

    @Test
    public void getVersionAsksAndReadDataHandsOnTheReply() throws Exception {
        // Before any reply arrives, getData returns the text "Null".
        assertEquals("Null", lcd.getData());
        lcd.getVersion();
        assertCommand(0, SubLcdConstant.CMD_PROTOCOL_VERSION, new byte[]{0x35});

        List<String> heard = new ArrayList<>();
        lcd.SetCalBack((text, cmd) -> heard.add(cmd + " " + text));
        // Passing null does not clear the earlier callback, because heard still receives the reply
        // below.
        lcd.SetCalBack(null);
        // With no queued reply, readData leaves the data at "Null" and calls no callback.
        lcd.readData();
        assertEquals("Null", lcd.getData());

        // The reply's command 0x81 reaches the callback as the int 129, alongside the text that
        // getData then returns.
        SubLcdUtils2.replies.add(new SubLcdUtils2.SubLcdReceiveData(0x81, "V2.1"));
        lcd.readData();
        assertEquals("V2.1", lcd.getData());
        assertEquals(Arrays.asList("129 V2.1"), heard);
    }

    @Test
    public void firmwareUpdatesSendTheNameThenTheFile() throws Exception {
        File firmware = folder.newFile("sub.bin");
        byte[] image = {0x10, 0x20, (byte) 0xF0};
        Files.write(firmware.toPath(), image);

        lcd.updateFirmware("sub.bin", firmware.getPath());
        lcd.updateFreshFirmware("sub.bin", firmware.getPath());
        // Each update records two commands: the name's bytes, then the file's whole contents. The
        // two calls therefore fill indices 0 to 3 in pairs.
        for (int i = 0; i < 4; i += 2) {
            assertCommand(i, SubLcdConstant.CMD_PROTOCOL_FILE_NAME, "sub.bin".getBytes());
            assertCommand(i + 1, SubLcdConstant.CMD_PROTOCOL_UPDATE, image);
        }

        // A path to a file that doesn't exist must fail with FileNotFoundException.
        assertThrows(FileNotFoundException.class,
                () -> lcd.updateFirmware("sub.bin", new File(folder.getRoot(), "missing.bin").getPath()));
    }

    @Test
    public void theCallbackHearsWhatTheNodeHoldsWhenTheKernelSaysReady() throws Exception {
        List<String> heard = new ArrayList<>();
        lcd.setCallback(heard::add);
        // The service is built from the intent that init started, and calling create() is what
        // makes it listen for uevents.
        ServiceController<ReceiverDataServices> receiver =
                Robolectric.buildService(ReceiverDataServices.class, shadowOf(app).getNextStartedService()).create();
        // These bytes are what the callback receives once a READY event arrives.
        Files.write(NODE.toPath(), "PAID".getBytes());

        // A message is NUL-separated: the action and path come first, then KEY=VALUE pairs. Only
        // AK_SPI_RX=READY triggers a read, so the BUSY event adds nothing and heard holds one
        // entry.
        uevent("change@/devices/spi\0AK_SPI_RX=READY\0");
        uevent("change@/devices/spi\0AK_SPI_RX=BUSY\0");
        assertEquals(Arrays.asList("PAID"), heard);

        // After removeSubCallback, the READY event still arrives but no callback hears it.
        lcd.removeSubCallback();
        uevent("change@/devices/spi\0AK_SPI_RX=READY\0");
        assertEquals(1, heard.size());

        // A destroyed service no longer listens.
        lcd.setCallback(heard::add);
        receiver.destroy();
        uevent("change@/devices/spi\0AK_SPI_RX=READY\0");
        assertEquals(1, heard.size());
    }

    @Test
    public void spiFrameHoldsHeadPayloadCrcAndTail() throws Exception {
        // BaseSubLcd writes a frame to the node as 0xAA, the command byte, a four-byte length, the
        // payload, two CRC bytes and 0x0A. The CRC bytes are pinned as exact values.
        SubLcdCommon spi = new BaseSubLcd();
        spi.doSendDataToSubLcd(SubLcdConstant.CMD_PROTOCOL_BMP_DISPLAY, "123456789".getBytes());

        assertArrayEquals(new byte[]{(byte) 0xAA, 0x21, 0, 0, 0, 9,
                '1', '2', '3', '4', '5', '6', '7', '8', '9', 0x4B, 0x37, 0x0A}, Files.readAllBytes(NODE.toPath()));
    }

    @Test
    public void spiFrameRules() throws Exception {
        SubLcdCommon spi = new BaseSubLcd();
        spi.doSendDataToSubLcd(SubLcdConstant.CMD_PROTOCOL_BACKLIGHT, new byte[]{0x01});
        // readAllBytes returns only the newest frame, so each send replaces the file's earlier
        // contents.
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0x91, 0, 0, 0, 1, 0x01, (byte) 0x80, 0x7E, 0x0A},
                Files.readAllBytes(NODE.toPath()));

        // A CRC under 0x1000 still takes two bytes.
        spi.doSendDataToSubLcd(SubLcdConstant.CMD_PROTOCOL_UPDATE, new byte[]{(byte) 0xFF});
        // A CRC of 0x00FF is written as 0x00 then 0xFF.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x00, 0, 0, 0, 1, (byte) 0xFF, 0x00, (byte) 0xFF, 0x0A},
                Files.readAllBytes(NODE.toPath()));

        // The length is four bytes, high byte first.
        byte[] payload = new byte[300];
        spi.doSendDataToSubLcd(SubLcdConstant.CMD_PROTOCOL_BMP_DISPLAY, payload);
        byte[] frame = Files.readAllBytes(NODE.toPath());
        // 300 is 0x012C, so the length bytes are 0, 0, 1, 0x2C.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x21, 0, 0, 1, 0x2C}, Arrays.copyOf(frame, 6));
        // The frame is 6 header bytes, 300 payload bytes, and 3 bytes of CRC and tail.
        assertEquals(6 + 300 + 3, frame.length);
        assertEquals(0x0A, frame[frame.length - 1]);

        // No payload writes nothing.
        spi.doSendDataToSubLcd(SubLcdConstant.CMD_PROTOCOL_BMP_DISPLAY, null);
        // The node still holds the earlier 309-byte frame.
        assertEquals(6 + 300 + 3, NODE.length());

        // A node that can't be opened fails the send.
        assertTrue(NODE.delete() && NODE.mkdir());
        // With a directory at the node path, opening it fails, and the send must throw
        // SubLcdException.
        assertThrows(SubLcdException.class,
                () -> spi.doSendDataToSubLcd(SubLcdConstant.CMD_PROTOCOL_BACKLIGHT, new byte[]{0x01}));
    }

    /**
     * Checks the command recorded at index: both its command byte and its exact data.
     */
    private static void assertCommand(int index, byte cmd, byte[] data) {
        SubLcdUtils2.Command command = SubLcdUtils2.received.get(index);
        assertEquals(cmd, command.cmd);
        assertArrayEquals(data, command.data);
    }

    /** The picture of the only command sent, which must be cmd, decoded from its JPEG. */
    private static Bitmap shown(byte cmd) {
        // The size checks tie the picture to DEFAULT_SUBLCD_WIDTH by DEFAULT_SUBLCD_HEIGHT, which
        // the QR test reads as 480 by 800.
        assertEquals(1, SubLcdUtils2.received.size());
        SubLcdUtils2.Command command = SubLcdUtils2.received.get(0);
        assertEquals(cmd, command.cmd);
        Bitmap shown = BitmapFactory.decodeByteArray(command.data, 0, command.data.length);
        assertEquals(SubLcdConstant.DEFAULT_SUBLCD_WIDTH, shown.getWidth());
        assertEquals(SubLcdConstant.DEFAULT_SUBLCD_HEIGHT, shown.getHeight());
        return shown;
    }

    /** Dark pixels in columns x0 to x1 and rows y0 to y1, the ends excluded. */
    private static int dark(Bitmap bitmap, int x0, int x1, int y0, int y1) {
        int count = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts as dark when the mean of red, green and blue is under 100. For
                // example, black scores 0 and white scores 255.
                count += (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3 < 100 ? 1 : 0;
            }
        }
        return count;
    }

    /** Delivers a kernel uevent the way the framework's observer thread does. */
    private static void uevent(String message) throws Exception {
        // sThread is UEventObserver's private static observer thread. Invoking its sendEvent runs
        // the same dispatch a kernel event would, but on the test's own thread, so listeners have
        // run before the next assertion.
        Field thread = UEventObserver.class.getDeclaredField("sThread");
        thread.setAccessible(true);
        Object observerThread = thread.get(null);
        Method sendEvent = observerThread.getClass().getDeclaredMethod("sendEvent", String.class);
        sendEvent.setAccessible(true);
        sendEvent.invoke(observerThread, message);
    }

    /**
     * There is no kernel here: UEventObserver's thread waits for an event that never comes,
     * rather than spinning on the empty answer of its unshadowed native call.
     */
    @Implements(className = "android.os.UEventObserver", isInAndroidSdk = false)
    public static class ShadowUEventObserver {
        @Implementation
        protected static String nativeWaitForNextEvent() throws InterruptedException {
            // Sleeping for Long.MAX_VALUE parks the observer thread, so it never asks again for an
            // event.
            Thread.sleep(Long.MAX_VALUE);
            return null;
        }
    }
}
