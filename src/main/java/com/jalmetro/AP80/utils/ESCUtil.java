package com.jalmetro.AP80.utils;

/**
 * ESC/POS commands sent to the printer as they are.
 */
public class ESCUtil {
    /**
     * 0x1D is the ESC/POS GS prefix; 0x56, "V", picks the cut command.
     */
    private static final byte GS = 0x1D;

    /**
     * GS V 1: partial cut.
     */
    public static byte[] Custom_CutPaper() {
        return new byte[]{GS, 0x56, 0x01};
    }

    /**
     * GS V 65 0: feed to the cutter, then a full cut.
     */
    public static byte[] FeedPaperCutAll() {
        return new byte[]{GS, 0x56, 0x41, 0x00};
    }
}
