package com.velnovel.muslimshare.classes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * The text of a layer. Besides its text it draws an outline (stroke colour and width) under the
 * fill, and a shadow (colour, radius, x and y offset). Each is drawn only while switched on.
 */
public class CustomTextView extends TextView {

    boolean mStroke = false;
    int mStrokeColor;
    float mStrokeWidth;

    boolean mShadow = false;
    int mShadowColor, mShadowWidth, mShadowX, mShadowY;

    /**
     * True while onDraw swaps the text colour for the outline pass, so that swap does not ask for
     * another draw.
     */
    boolean mFrozen = false;

    public CustomTextView(Context context) {
        super(context);
    }

    public void setStroke(boolean stroke) {
        mStroke = stroke;
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        mStrokeWidth = width;
        invalidate();
    }

    public void setShadow(boolean shadow) {
        mShadow = shadow;
        applyShadow();
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
        applyShadow();
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
        applyShadow();
    }

    public void setShadowX(int x) {
        mShadowX = x;
        applyShadow();
    }

    public void setShadowY(int y) {
        mShadowY = y;
        applyShadow();
    }

    /**
     * A radius of 0 removes a paint's shadow, so a shadow that is on keeps a radius of at least 1.
     */
    void applyShadow() {
        if (mShadow) {
            setShadowLayer(Math.max(mShadowWidth, 1), mShadowX, mShadowY, mShadowColor);
        } else {
            setShadowLayer(0, 0, 0, 0);
        }
    }

    /**
     * The outline is drawn first in the stroke colour, then the text in its own colour on top
     * without the shadow, so the shadow falls behind both.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mStroke) {
            mFrozen = true;
            TextPaint paint = getPaint();
            ColorStateList colors = getTextColors();

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(mStrokeWidth);
            setTextColor(mStrokeColor);
            super.onDraw(canvas);

            paint.setStyle(Paint.Style.FILL);
            paint.clearShadowLayer();
            setTextColor(colors);
            super.onDraw(canvas);

            applyShadow();
            mFrozen = false;
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void invalidate() {
        if (!mFrozen) {
            super.invalidate();
        }
    }
}
