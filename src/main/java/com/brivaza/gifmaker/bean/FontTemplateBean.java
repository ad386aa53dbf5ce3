package com.brivaza.gifmaker.bean;

/**
 * One text style template of the asset "font_template" (a JSON array read with Gson). Colours are
 * "#RRGGBB" strings; alpha is a transparency (0 opaque … 255 invisible); vagueRadius is the blur.
 */
public class FontTemplateBean {
    private int alpha;
    private String fontColor;
    private boolean bold;
    private String borderColor;
    private int borderWidth;
    private int vagueRadius;

    public int getAlpha() {
        return alpha;
    }

    public String getFontColor() {
        return fontColor;
    }

    public boolean isBold() {
        return bold;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getVagueRadius() {
        return vagueRadius;
    }
}
