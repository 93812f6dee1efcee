/*
 * Passes the sticky event's bitmap to CropView along with the square flag, and on Done asks the
 * view for the chosen pixels and compresses them into the file. CropView keeps one RectF in bitmap
 * coordinates as its only crop state. onDraw and onTouchEvent each call fit() first to recompute
 * the scale and offsets from the current view size, then map between screen and bitmap pixels
 * through them. setBitmap must run before the view can show or crop anything: drawing and touch
 * return early while there is no bitmap, and the crop rectangle does not exist before it.
 */
package com.velnovel.muslimshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnovel.muslimshare.classes.PutBitmap;

import org.greenrobot.eventbus.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the bitmap of the sticky PutBitmap event. The user moves the choice rectangle and
 * resizes it from its bottom-right corner; Done writes the chosen part as a JPEG to the path in
 * IMAGE_PATH and returns RESULT_OK. Leaving by back writes nothing and returns RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Key of the extra that holds the output file path; FileOutputStream truncates an existing
     * file there, so the crop replaces it.
     */
    public static String IMAGE_PATH = "image_path";
    /**
     * true keeps the choice square, as a background needs for the square canvas.
     */
    public static String SQUARE = "square";

    CropView mCropView;
    TextView tvDone;
    /**
     * Output path from IMAGE_PATH, read once in onCreate and used only when Done is tapped.
     */
    String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        mPath = getIntent().getStringExtra(IMAGE_PATH);

        mCropView = findViewById(R.id.crop_view);
        tvDone = findViewById(R.id.tv_done_crop);

        // Without a sticky PutBitmap event there is nothing to crop, so the activity closes with
        // no result set, which the caller receives as RESULT_CANCELED.
        if (EventBus.getDefault().getStickyEvent(PutBitmap.class) != null) {
            // The square flag defaults to false when the extra is absent; the sticky event is only
            // read here, not removed.
            mCropView.setBitmap(EventBus.getDefault().getStickyEvent(PutBitmap.class).getmBitmap(), getIntent().getBooleanExtra(SQUARE, false));
        } else {
            finish();
        }

        tvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_done_crop) {
            Bitmap bitmap = mCropView.getCroppedBitmap();
            try {
                FileOutputStream out = new FileOutputStream(mPath);
                // Quality 90 of 100; JPEG has no alpha channel, so any transparent pixels of the
                // crop lose their transparency in the file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                // The result carries no data; the caller reads the image back from the path it
                // passed in.
                setResult(RESULT_OK, new Intent());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Also runs after a failed write; no result was set then, so the caller sees
            // RESULT_CANCELED.
            finish();
        }
    }

    /**
     * Shows the bitmap fitted in the view with the choice rectangle over it. The rectangle is kept
     * in bitmap pixels, so the crop does not depend on the screen size.
     */
    public static class CropView extends View {

        Bitmap mBitmap;
        boolean mSquare;
        RectF mCropRect;
        /**
         * mScale, mLeft and mTop are rewritten by fit() before each draw and touch; mLastX and
         * mLastY hold the previous touch in bitmap pixels, from which move deltas are taken.
         */
        float mScale, mLeft, mTop, mHandle, mLastX, mLastY;
        // 0 nothing, 1 moves the rectangle, 2 resizes it from its bottom-right corner.
        int mMode = 0;
        Paint mShadePaint, mFramePaint;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // 24dp in screen pixels, for example 72 at density 3; it is both the reach of the
            // resize corner and the diameter of the circle drawn there.
            mHandle = 24 * context.getResources().getDisplayMetrics().density;

            mShadePaint = new Paint();
            mShadePaint.setColor(Color.parseColor("#99000000"));
            mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        /**
         * The choice starts as the whole bitmap, or as its largest centred square.
         */
        public void setBitmap(Bitmap bitmap, boolean square) {
            mBitmap = bitmap;
            mSquare = square;
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            if (square) {
                float side = Math.min(w, h);
                mCropRect = new RectF((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            } else {
                mCropRect = new RectF(0, 0, w, h);
            }
            invalidate();
        }

        public Bitmap getCroppedBitmap() {
            // Rounded to whole pixels and kept within the bitmap; a square stays square.
            int left = Math.round(mCropRect.left);
            int top = Math.round(mCropRect.top);
            // The width is capped by the room left of the rounded left edge, so the area never
            // runs past the bitmap: a 1000-wide bitmap with left 100.4 and width 899.6 gives left
            // 100 and width min(900, 900) = 900.
            int width = Math.min(Math.round(mCropRect.width()), mBitmap.getWidth() - left);
            int height = Math.min(Math.round(mCropRect.height()), mBitmap.getHeight() - top);
            if (mSquare) {
                // Rounding the two sides separately can leave them a pixel apart, so the square
                // takes the smaller of the two.
                width = Math.min(width, height);
                height = width;
            }
            return Bitmap.createBitmap(mBitmap, left, top, width, height);
        }

        void fit() {
            // Fits the whole bitmap in the view, centred. For example, a 1080x1200 view and a
            // 2000x1000 bitmap give scale min(0.54, 1.2) = 0.54, mLeft (1080 - 1080) / 2 = 0 and
            // mTop (1200 - 540) / 2 = 330.
            mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
            mLeft = (getWidth() - mBitmap.getWidth() * mScale) / 2;
            mTop = (getHeight() - mBitmap.getHeight() * mScale) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap == null) {
                return;
            }
            fit();
            RectF image = new RectF(mLeft, mTop, mLeft + mBitmap.getWidth() * mScale, mTop + mBitmap.getHeight() * mScale);
            RectF crop = new RectF(mLeft + mCropRect.left * mScale, mTop + mCropRect.top * mScale,
                    mLeft + mCropRect.right * mScale, mTop + mCropRect.bottom * mScale);

            canvas.drawBitmap(mBitmap, null, image, null);
            // Darkens what is left out of the choice.
            canvas.drawRect(image.left, image.top, image.right, crop.top, mShadePaint);
            canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, mShadePaint);
            canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, mShadePaint);
            canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, mShadePaint);
            canvas.drawRect(crop, mFramePaint);
            canvas.drawCircle(crop.right, crop.bottom, mHandle / 2, mFramePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mBitmap == null) {
                return false;
            }
            fit();
            // Screen to bitmap pixels: with scale 0.54 and mTop 330, a touch at y 600 lands on
            // bitmap row (600 - 330) / 0.54 = 500.
            float x = (event.getX() - mLeft) / mScale;
            float y = (event.getY() - mTop) / mScale;
            float w = mBitmap.getWidth();
            float h = mBitmap.getHeight();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The corner is tested before the inside, so a press near the corner resizes
                    // even though it is also inside the rectangle. The reach is converted to
                    // bitmap pixels: 72 screen px at scale 0.54 is about 133.
                    if (Math.abs(x - mCropRect.right) < mHandle / mScale && Math.abs(y - mCropRect.bottom) < mHandle / mScale) {
                        mMode = 2;
                    } else if (mCropRect.contains(x, y)) {
                        mMode = 1;
                    } else {
                        mMode = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta is taken from the previous event, which ACTION_DOWN set, so the
                    // first move starts from the press point.
                    float dx = x - mLastX;
                    float dy = y - mLastY;
                    if (mMode == 1) {
                        // The rectangle stops at the bitmap's edges.
                        dx = Math.max(-mCropRect.left, Math.min(dx, w - mCropRect.right));
                        // Same clamp as for dx: top 10 and bottom 790 in an 800-high bitmap with
                        // dy -30 gives max(-10, min(-30, 10)) = -10, so the top stops at 0.
                        dy = Math.max(-mCropRect.top, Math.min(dy, h - mCropRect.bottom));
                        mCropRect.offset(dx, dy);
                    } else if (mMode == 2) {
                        // Smallest side allowed: a tenth of the shorter bitmap side, for example
                        // 100 for a 2000x1000 bitmap.
                        float min = Math.min(w, h) / 10;
                        // The corner follows the finger, capped by the room to the right and
                        // bottom edges and floored at min; the left and top edges never move here.
                        float newW = Math.max(min, Math.min(mCropRect.width() + dx, w - mCropRect.left));
                        float newH = Math.max(min, Math.min(mCropRect.height() + dy, h - mCropRect.top));
                        if (mSquare) {
                            // A square grows by the larger of the two proposed sides, capped by
                            // the smaller room. For example, 500x500 with dx 40 and dy 10 proposes
                            // 540, which is kept if both rooms allow it.
                            float side = Math.max(min, Math.min(Math.max(mCropRect.width() + dx, mCropRect.height() + dy),
                                    Math.min(w - mCropRect.left, h - mCropRect.top)));
                            newW = side;
                            newH = side;
                        }
                        mCropRect.right = mCropRect.left + newW;
                        mCropRect.bottom = mCropRect.top + newH;
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ends the gesture, so further moves with no new press change nothing.
                    mMode = 0;
                    break;
            }
            // Saved after every event, ACTION_DOWN included, to serve as the base of the next
            // delta.
            mLastX = x;
            mLastY = y;
            return true;
        }
    }
}
