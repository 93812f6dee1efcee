package com.velnovel.muslimshare.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;

import java.util.ArrayList;

/**
 * Draws a whole design at Constants.saveImageSize from its data alone, the way the editor's canvas
 * shows it: background, overlay, each visible layer in list order, then shape, mask and border.
 * Positions and sizes are screen pixels of the editor, so each is multiplied by scale.
 */
public class CanvasView extends View {
    Context mContext;
    float scale;
    ArrayList<Views> alViews;
    Backgrounds mBackgrounds;
    Frame mShape, mMask, mBorder;

    public CanvasView(Context context, float scale, ArrayList<Views> alViews, Backgrounds mBackgrounds, Frame mShape, Frame mMask, Frame mBorder) {
        super(context);
        this.mContext = context;
        this.scale = scale;
        this.alViews = alViews;
        this.mBackgrounds = mBackgrounds;
        this.mShape = mShape;
        this.mMask = mMask;
        this.mBorder = mBorder;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int size = Constants.saveImageSize;

        // The background fills the square (the editor shows it FIT_XY).
        Bitmap bmBackground = Functions.setBackgrond(mContext, mBackgrounds);
        if (bmBackground != null) {
            canvas.drawBitmap(bmBackground, null, new Rect(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
        }

        // The overlay is a colour at overlayOpacity percent.
        Paint overlayPaint = new Paint();
        overlayPaint.setColor(mBackgrounds.getOverlayColor());
        overlayPaint.setAlpha(Color.alpha(mBackgrounds.getOverlayColor()) * mBackgrounds.getOverlayOpacity() / 100);
        canvas.drawRect(0, 0, size, size, overlayPaint);

        for (Views views : alViews) {
            if (views.isVisible()) {
                drawLayer(canvas, views);
            }
        }

        if (mShape.isEnable()) {
            drawFrame(canvas, Functions.getShapeBitmap(mContext, mShape), mShape, mShape.getPadding());
        }
        // The mask takes no padding.
        if (mMask.isEnable()) {
            drawFrame(canvas, Functions.getMaskBitmap(mContext, mMask), mMask, 0);
        }
        if (mBorder.isEnable()) {
            drawFrame(canvas, Functions.getBorderBitmap(mContext, mBorder), mBorder, mBorder.getPadding());
        }
    }

    /**
     * One layer: its box at rlx, rly of rlwidth x rlheight turned by rlrotation about its centre,
     * the content inset by the handle spacing (_20sdp) on each side, at its opacity.
     */
    private void drawLayer(Canvas canvas, Views views) {
        float width = views.getRlwidth() * scale;
        float height = views.getRlheight() * scale;
        float spacing = (int) mContext.getResources().getDimension(R.dimen._20sdp) * scale;
        float innerWidth = width - 2 * spacing;
        float innerHeight = height - 2 * spacing;

        canvas.save();
        canvas.translate(views.getRlx() * scale, views.getRly() * scale);
        canvas.rotate(views.getRlrotation(), width / 2, height / 2);
        canvas.translate(spacing, spacing);
        canvas.clipRect(0, 0, innerWidth, innerHeight);
        canvas.saveLayerAlpha(0, 0, innerWidth, innerHeight, views.getOpacity() * 255 / 100);

        if (views.getType() == 0) {
            drawText(canvas, views, (int) innerWidth);
        } else if (views.getType() == 1 && views.getImagebitmap() != null) {
            // The layer's ImageView centres the picture inside the box, keeping its aspect.
            Bitmap bitmap = views.getImagebitmap();
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, innerWidth, innerHeight), Matrix.ScaleToFit.CENTER);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // -1 is the marker for "no color filter".
            if (views.getColorFilter() != -1) {
                paint.setColorFilter(new PorterDuffColorFilter(views.getColorFilter(), PorterDuff.Mode.SRC_ATOP));
            }
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        canvas.restore();
        canvas.restore();
    }

    /**
     * The text as the layer's text view lays it out at the top of the box: full box width, its
     * alignment and line spacing, highlight behind it.
     */
    private void drawText(Canvas canvas, Views views, int innerWidth) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(views.getTextstyle());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, views.getTextsize(),
                mContext.getResources().getDisplayMetrics()) * scale);
        paint.setUnderlineText(views.isTextunderline());

        String text = views.getText();
        if (views.isAllcaps()) {
            text = text.toUpperCase();
        }

        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        int horizontal = Gravity.getAbsoluteGravity(views.getGravity(), View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.CENTER_HORIZONTAL) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (horizontal == Gravity.RIGHT) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        StaticLayout layout = new StaticLayout(text, paint, Math.max(innerWidth, 0), alignment, 1f,
                views.getTextlinespace() * scale, true);

        if (views.isHighlight()) {
            Paint highlightPaint = new Paint();
            highlightPaint.setColor(views.getTextHighlightColor());
            canvas.drawRect(0, 0, innerWidth, layout.getHeight(), highlightPaint);
        }

        // As the layer's CustomTextView: a shadow that is on keeps a radius of at least 1; with a
        // stroke the outline is drawn first and carries the shadow, then the fill without it.
        if (views.isShadow()) {
            paint.setShadowLayer(Math.max(Math.round(views.getShadowSize()), 1) * scale, (int) views.getShadowX() * scale,
                    (int) views.getShadowY() * scale, views.getShadowColor());
        }
        if (views.isStroke()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(Math.max(Math.round(views.getStrokeWidth()), 1) * scale);
            paint.setColor(views.getStrokeColor());
            layout.draw(canvas);
            paint.setStyle(Paint.Style.FILL);
            paint.clearShadowLayer();
        }
        paint.setColor(views.getTextcolor());
        layout.draw(canvas);
    }

    /**
     * A shape, mask or border picture stretched over the square less its padding on each side,
     * tinted with its colour at its opacity. The editor applies the padding as screen pixels, so
     * it is scaled like every position.
     */
    private void drawFrame(Canvas canvas, Bitmap bitmap, Frame frame, int padding) {
        if (bitmap == null) {
            return;
        }
        int size = Constants.saveImageSize;
        padding = (int) (padding * scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(frame.getColor(), PorterDuff.Mode.SRC_ATOP));
        paint.setAlpha(frame.getOpacity() * 255 / 100);
        canvas.drawBitmap(bitmap, null, new Rect(padding, padding, size - padding, size - padding), paint);
    }
}
