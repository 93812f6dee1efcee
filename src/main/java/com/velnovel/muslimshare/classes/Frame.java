/*
 * Mutable settings for one overlay, used by ViewsData for its shape, mask and border: an on/off
 * flag, a name, and colour, opacity and padding as plain ints. No setter checks a range; enable
 * starts false and name null until set.
 */
package com.velnovel.muslimshare.classes;

/**
 * A shape, mask or border overlay.
 */
public class Frame {
    boolean enable;
    String name;
    int color;
    int opacity;
    int padding;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}
