/*
 * Mutable holder that CanvasView passes to Functions.setBackgrond to paint a saved design's
 * background, and reads itself for the overlay. Setters store values without checks, and the
 * bitmap is kept by reference, not copied.
 */
package com.velnovel.muslimshare.classes;

import android.graphics.Bitmap;

/**
 * The canvas background: templatetype 0 colour, 1 bundled template, 2 cropped bitmap, 3 file, 4 gradient; plus the overlay.
 */
public class Backgrounds {
    int templatetype;
    int templateIndex;
    int templateColor;
    String templatePath;
    Bitmap mBitmap;
    /**
     * ARGB colour of the overlay. Its own alpha is kept and then scaled by overlayOpacity when
     * drawn.
     */
    int overlayColor;
    /**
     * Percent applied to the overlay colour's alpha: alpha 255 at 40 gives 255 * 40 / 100 = 102 in
     * integer arithmetic, and 0 makes the overlay invisible.
     */
    int overlayOpacity;
    boolean blur;
    String gradientColors;
    int gradientOrientationIndex;

    public int getTemplatetype() {
        return templatetype;
    }

    public void setTemplatetype(int templatetype) {
        this.templatetype = templatetype;
    }

    public int getTemplateIndex() {
        return templateIndex;
    }

    public void setTemplateIndex(int templateIndex) {
        this.templateIndex = templateIndex;
    }

    public int getTemplateColor() {
        return templateColor;
    }

    public void setTemplateColor(int templateColor) {
        this.templateColor = templateColor;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public int getOverlayOpacity() {
        return overlayOpacity;
    }

    public void setOverlayOpacity(int overlayOpacity) {
        this.overlayOpacity = overlayOpacity;
    }

    public boolean isBlur() {
        return blur;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public String getGradientColors() {
        return gradientColors;
    }

    public void setGradientColors(String gradientColors) {
        this.gradientColors = gradientColors;
    }

    public int getGradientOrientationIndex() {
        return gradientOrientationIndex;
    }

    public void setGradientOrientationIndex(int gradientOrientationIndex) {
        this.gradientOrientationIndex = gradientOrientationIndex;
    }
}
