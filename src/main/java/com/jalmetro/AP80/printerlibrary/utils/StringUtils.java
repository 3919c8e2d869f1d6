package com.jalmetro.AP80.printerlibrary.utils;

public class StringUtils {

    /**
     * The text without its leading and trailing blanks, so centred text centres on what prints.
     */
    public static String doRemoveBlank(String str) {
        // trim drops chars up to U+0020 only, not other Unicode spaces; a null str throws.
        return str.trim();
    }
}
