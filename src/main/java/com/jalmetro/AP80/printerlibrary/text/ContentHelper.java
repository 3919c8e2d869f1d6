package com.jalmetro.AP80.printerlibrary.text;

import android.text.TextPaint;

public class ContentHelper {

    /**
     * The width the text takes when drawn with the paint.
     */
    public static float getTextPaintWidth(TextPaint paint, String text) {
        // Measures one unwrapped line, in pixels, as a possibly fractional float.
        return paint.measureText(text);
    }
}
