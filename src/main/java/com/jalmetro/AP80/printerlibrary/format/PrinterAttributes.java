/*
 * Holds the layout values for one piece of text or one image. Text size, alignment, typeface,
 * underline, paper width and line space can be filled from a string-keyed map through
 * applyHashMapValues, or set one by one. Weight has a setter too. The margins, reverse flag,
 * horizontal scale and letter spacing have only getters, so they keep their defaults.
 */
package com.jalmetro.AP80.printerlibrary.format;

import java.util.Map;

/**
 * How one piece of text or one image is laid out on the paper. A value that is never set keeps
 * a default that prints.
 */
public class PrinterAttributes {
    /**
     * These strings are the map keys that applyHashMapValues reads. AP80PrintHelperTest spells out
     * "key_attributes_align" and passes the same strings to PrinterViewManager.setPrinterStyle, so
     * renaming a key breaks those callers.
     */
    private static final String KEY_TEXTSIZE = "key_attributes_textsize";
    private static final String KEY_ALIGN = "key_attributes_align";
    private static final String KEY_TYPEFACE = "key_attributes_typeface";
    private static final String KEY_UNDERLINE = "key_attributes_underline";
    private static final String KEY_PAPERWIDTH = "key_attributes_paperwidth";
    private static final String KEY_LINESPACE = "key_attributes_linespace";

    /**
     * These are the defaults when nothing sets a value. Paper width 80 is the 80 mm case, which
     * the tests print as a 576-dot line.
     */
    private int textSize = 24;
    private int align = 0;
    private int typeface = 0;
    private int underline = 0;
    private int paperwidth = 80;
    private int linespace = 0;
    /**
     * None of these fields is read from the map. Only weight can be changed here, so the margins,
     * reverse, scale and spacing always read as these values.
     */
    private int weight = 1;
    private int marginLeft = 0;
    private int marginRight = 0;
    private int marginTop = 0;
    private boolean printerReverse = false;
    private float textScaleX = 1.0f;
    private float letterSpacing = 0;

    /**
     * Takes each known key that the map holds; a missing key leaves its value as it was.
     */
    public void applyHashMapValues(Map<String, Integer> values) {
        // Each key is looked up on its own. For example, a map holding only the align key with 2
        // sets align to 2 and leaves textSize at 24 or at its last set value.
        textSize = valueOf(values, KEY_TEXTSIZE, textSize);
        align = valueOf(values, KEY_ALIGN, align);
        typeface = valueOf(values, KEY_TYPEFACE, typeface);
        underline = valueOf(values, KEY_UNDERLINE, underline);
        paperwidth = valueOf(values, KEY_PAPERWIDTH, paperwidth);
        linespace = valueOf(values, KEY_LINESPACE, linespace);
    }

    /**
     * Unboxes the value stored under key. If the key is absent or maps to null, it returns current
     * instead. A null map throws NullPointerException from get.
     */
    private static int valueOf(Map<String, Integer> values, String key, int current) {
        Integer value = values.get(key);
        return value == null ? current : value;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getTypeface() {
        return typeface;
    }

    public void setTypeface(int typeface) {
        this.typeface = typeface;
    }

    public int getUnderline() {
        return underline;
    }

    public int getPaperwidth() {
        return paperwidth;
    }

    public int getLinespace() {
        return linespace;
    }

    public void setLinespace(int linespace) {
        this.linespace = linespace;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public boolean getPrinterReverse() {
        return printerReverse;
    }

    public float getTextScaleX() {
        return textScaleX;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }
}
