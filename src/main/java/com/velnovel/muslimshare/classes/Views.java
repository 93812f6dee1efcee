/*
 * Mutable record shared by the canvas code: AddViews fills it with defaults for a new layer,
 * DuplicateViews copies it, and ManageText reads it in setDetails to position its bars and
 * switches. The first group of fields is plain data; the last six hold the view objects that
 * Functions.setLayerViews builds for the layer, and DuplicateViews leaves those out so that a copy
 * gets fresh ones. No setter checks its value, so any range is kept by the callers.
 */
package com.velnovel.muslimshare.classes;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * One layer of the canvas: type 0 is text, 1 an image. Holds the saved properties and the live views built for it.
 */
public class Views {
    int type;
    /**
     * Size of the layer's container in pixels. For an image layer AddViews adds the padding on
     * both sides, e.g. a 400×200 bitmap on a 1080 px canvas becomes 540×270 plus 2×_20sdp in each
     * direction.
     */
    int rlwidth;
    int rlheight;
    /**
     * Top-left position on the canvas in pixels. AddViews centres a new layer, e.g. a text layer
     * on a 1080 px canvas is 864×648 at (108, 216).
     */
    float rlx;
    float rly;
    /**
     * Degrees. ManageText shows it on a 0..360 bar after truncating it to an int, so a fraction or
     * an out-of-range angle is not shown exactly.
     */
    float rlrotation;
    /**
     * AddViews sets it from R.string.str_default_text for text layers and leaves it null for image
     * layers.
     */
    String text;
    /**
     * A Gravity value; AddViews starts at CENTER_HORIZONTAL, and ManageText's align buttons hand
     * LEFT, CENTER_HORIZONTAL or RIGHT to its callback.
     */
    int gravity;
    /**
     * AddViews starts at 20; ManageText's bar covers only 4..200, so other sizes are clamped when
     * shown there.
     */
    int textsize;
    int textcolor;
    /**
     * AddViews starts it at 0 together with Typeface.DEFAULT, which is the face ManageText lists
     * at position 0.
     */
    int textstyleindex;
    int textstyletype;
    String textstylepath;
    /**
     * The face object itself, kept next to the index and path; DuplicateViews hands the same
     * Typeface instance to the copy.
     */
    Typeface textstyle;
    boolean textunderline;
    boolean textoverline;
    /**
     * Extra line spacing; AddViews starts at 0 and ManageText's bar covers 0..100.
     */
    int textlinespace;
    /**
     * AddViews presets the highlight, stroke and shadow colours while their flags stay false, so a
     * colour already exists when an effect is first switched on.
     */
    int textHighlightColor;
    boolean highlight;
    boolean stroke;
    int strokeColor;
    /**
     * Pixels. ManageText shows it in dp, e.g. 2 px at density 2.0 is bar step 1, which maps back
     * to 2 px.
     */
    float strokeWidth;
    boolean shadow;
    int shadowColor;
    /**
     * Shown unscaled on a 0..25 bar; AddViews starts at 5.
     */
    float shadowSize;
    /**
     * Stored signed; ManageText's centred bar shows 3 as step 23 and clamps anything beyond ±20.
     */
    float shadowX;
    float shadowY;
    /**
     * Shown on a 0..100 bar; AddViews starts at 100.
     */
    int opacity;
    /**
     * AddViews sets -1 for a new layer that has no colour filter.
     */
    int colorFilter;
    /**
     * Starts false on a bare Views; AddViews and DuplicateViews both set it explicitly.
     */
    boolean visible;
    boolean allcaps;
    /**
     * Set by AddViews only for image layers. DuplicateViews gives the copy the same Bitmap object,
     * so recycling it affects both layers.
     */
    Bitmap imagebitmap;
    CustomTextView tv;
    ImageView iv;
    RelativeLayout rl;
    ImageView imgRemove;
    ImageView imgRotate;
    ImageView imgZoom;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRlwidth() {
        return rlwidth;
    }

    public void setRlwidth(int rlwidth) {
        this.rlwidth = rlwidth;
    }

    public int getRlheight() {
        return rlheight;
    }

    public void setRlheight(int rlheight) {
        this.rlheight = rlheight;
    }

    public float getRlx() {
        return rlx;
    }

    public void setRlx(float rlx) {
        this.rlx = rlx;
    }

    public float getRly() {
        return rly;
    }

    public void setRly(float rly) {
        this.rly = rly;
    }

    public float getRlrotation() {
        return rlrotation;
    }

    public void setRlrotation(float rlrotation) {
        this.rlrotation = rlrotation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getTextsize() {
        return textsize;
    }

    public void setTextsize(int textsize) {
        this.textsize = textsize;
    }

    public int getTextcolor() {
        return textcolor;
    }

    public void setTextcolor(int textcolor) {
        this.textcolor = textcolor;
    }

    public int getTextstyleindex() {
        return textstyleindex;
    }

    public void setTextstyleindex(int textstyleindex) {
        this.textstyleindex = textstyleindex;
    }

    public int getTextstyletype() {
        return textstyletype;
    }

    public void setTextstyletype(int textstyletype) {
        this.textstyletype = textstyletype;
    }

    public String getTextstylepath() {
        return textstylepath;
    }

    public void setTextstylepath(String textstylepath) {
        this.textstylepath = textstylepath;
    }

    public Typeface getTextstyle() {
        return textstyle;
    }

    public void setTextstyle(Typeface textstyle) {
        this.textstyle = textstyle;
    }

    public boolean isTextunderline() {
        return textunderline;
    }

    public void setTextunderline(boolean textunderline) {
        this.textunderline = textunderline;
    }

    public boolean isTextoverline() {
        return textoverline;
    }

    public void setTextoverline(boolean textoverline) {
        this.textoverline = textoverline;
    }

    public int getTextlinespace() {
        return textlinespace;
    }

    public void setTextlinespace(int textlinespace) {
        this.textlinespace = textlinespace;
    }

    public int getTextHighlightColor() {
        return textHighlightColor;
    }

    public void setTextHighlightColor(int textHighlightColor) {
        this.textHighlightColor = textHighlightColor;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isStroke() {
        return stroke;
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public void setShadowSize(float shadowSize) {
        this.shadowSize = shadowSize;
    }

    public float getShadowX() {
        return shadowX;
    }

    public void setShadowX(float shadowX) {
        this.shadowX = shadowX;
    }

    public float getShadowY() {
        return shadowY;
    }

    public void setShadowY(float shadowY) {
        this.shadowY = shadowY;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getColorFilter() {
        return colorFilter;
    }

    public void setColorFilter(int colorFilter) {
        this.colorFilter = colorFilter;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isAllcaps() {
        return allcaps;
    }

    public void setAllcaps(boolean allcaps) {
        this.allcaps = allcaps;
    }

    public Bitmap getImagebitmap() {
        return imagebitmap;
    }

    public void setImagebitmap(Bitmap imagebitmap) {
        this.imagebitmap = imagebitmap;
    }

    public CustomTextView getTv() {
        return tv;
    }

    public void setTv(CustomTextView tv) {
        this.tv = tv;
    }

    public ImageView getIv() {
        return iv;
    }

    public void setIv(ImageView iv) {
        this.iv = iv;
    }

    public RelativeLayout getRl() {
        return rl;
    }

    public void setRl(RelativeLayout rl) {
        this.rl = rl;
    }

    public ImageView getImgRemove() {
        return imgRemove;
    }

    public void setImgRemove(ImageView imgRemove) {
        this.imgRemove = imgRemove;
    }

    public ImageView getImgRotate() {
        return imgRotate;
    }

    public void setImgRotate(ImageView imgRotate) {
        this.imgRotate = imgRotate;
    }

    public ImageView getImgZoom() {
        return imgZoom;
    }

    public void setImgZoom(ImageView imgZoom) {
        this.imgZoom = imgZoom;
    }
}
