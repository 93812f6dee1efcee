/*
 * Holder that bundles the parts of one design so they can be passed around as a single object: the
 * layer list, a Backgrounds value and three separate Frame settings. Setters store the references
 * as given, nothing is copied or checked, and each field stays null until set.
 */
package com.velnovel.muslimshare.classes;

import java.util.ArrayList;

/**
 * A whole design: its layers, background, shape, mask and border.
 */
public class ViewsData {
    ArrayList<Views> alViews;
    Backgrounds mBackground;
    Frame mShape;
    Frame mMask;
    Frame mBorder;

    public ArrayList<Views> getAlViews() {
        return alViews;
    }

    public void setAlViews(ArrayList<Views> alViews) {
        this.alViews = alViews;
    }

    public Backgrounds getmBackground() {
        return mBackground;
    }

    public void setmBackground(Backgrounds mBackground) {
        this.mBackground = mBackground;
    }

    public Frame getmShape() {
        return mShape;
    }

    public void setmShape(Frame mShape) {
        this.mShape = mShape;
    }

    public Frame getmMask() {
        return mMask;
    }

    public void setmMask(Frame mMask) {
        this.mMask = mMask;
    }

    public Frame getmBorder() {
        return mBorder;
    }

    public void setmBorder(Frame mBorder) {
        this.mBorder = mBorder;
    }
}
