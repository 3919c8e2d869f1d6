/*
 * Stand-in for the client of the device's sub LCD service, which only the device has. It keeps
 * what the display would receive and hands on the replies that a test has queued for the display
 * to give; nothing answers by itself.
 */
package com.xcheng.sublcdservice;

import android.content.Context;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SubLcdUtils2 {

    public interface SubLcdUtilsListener {
        void onServiceConnected();

        void onReplyData(SubLcdReceiveData d);
    }

    public static class SubLcdReceiveData {
        public int cmd;
        public String data;

        public SubLcdReceiveData(int cmd, String data) {
            this.cmd = cmd;
            this.data = data;
        }
    }

    /** One command as the display received it. */
    public static class Command {
        public final byte cmd;
        public final byte[] data;

        Command(byte cmd, byte[] data) {
            this.cmd = cmd;
            this.data = data;
        }
    }

    /** What reached the display, in the order sent. */
    public static final List<Command> received = new ArrayList<>();
    /** The replies the display has to give, oldest first. */
    public static final Queue<SubLcdReceiveData> replies = new LinkedList<>();
    /** Whether the service is connected; commands sent while it is not are lost. */
    public static boolean connected;

    private final SubLcdUtilsListener listener;

    public SubLcdUtils2(Context context, SubLcdUtilsListener listener) {
        this.listener = listener;
    }

    public void doSubLcdStart() {
        connected = true;
        listener.onServiceConnected();
    }

    public void doSubLcdStop() {
        connected = false;
    }

    public void doSendDataToSubLcd(byte cmd, byte[] data) {
        if (connected) {
            received.add(new Command(cmd, data));
        }
    }

    public void doSendDataToUpgradeSubLcd(byte cmd, String fileName) {
        try {
            doSendDataToSubLcd(cmd, Files.readAllBytes(Paths.get(fileName)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void doReadDataPackage() {
        SubLcdReceiveData reply = replies.poll();
        if (reply != null) {
            listener.onReplyData(reply);
        }
    }
}
