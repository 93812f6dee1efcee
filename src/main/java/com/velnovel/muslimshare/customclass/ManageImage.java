/*
 * Builds an image-editing control panel from an inflated layout and turns its taps, long presses
 * and slider moves into calls on abstract hooks that a subclass implements. Flips and quarter-turn
 * rotations are done here: the current bitmap is read from the shared Views object, transformed
 * with a Matrix, written back to that object and then handed to onFlip or onRotat90s. Holding one
 * of the four move buttons starts a repeating Runnable on a Handler, which calls the matching move
 * hook until a touch-up or cancel clears holdAction. setDetails loads a Views object's rotation
 * and opacity into the sliders, and onSelectMenuItem switches between the adjust and move tabs.
 */
package com.velnovel.muslimshare.customclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.utils.Constants;

public abstract class ManageImage extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    Context mContext;
    /**
     * Shared image state: the bitmap, layout size, position, rotation and opacity that the click
     * handlers read and overwrite in place. setDetails replaces it.
     */
    Views mViews;

    SeekBar sbRotateImage, sbImageOpacity;
    RelativeLayout rlCloseImage, rlCropImage, rlFlipHorizontal, rlFlipVertial, rlRotateLeft, rlRotateRight, rlColorFilter
            , rlAdjustImage, rlMoveImage, rlManageAdjustImage, rlManageMoveImage, rlMoveLeft,
            rlMoveTop, rlMoveRight, rlMoveBottom, rlVerticalAlignCenter, rlHorizontalAlignCenter;

    TextView tvAdjustImage, tvMoveImage;
    View vwAdjustImage, vwMoveImage;

    Handler repeatUpdateHandler;
    /**
     * Name of the move repeated while a button is held, or empty when no repeat is running.
     * onLongClick sets it, onTouch clears it and RptUpdater reads it on each tick.
     */
    String holdAction = "";

    /**
     * REP_MOVE_DELAY is the gap in milliseconds between repeated moves, so a held button steps
     * about 50 times a second (1000 / 20).
     */
    int REP_DELAY = 50, REP_MOVE_DELAY = 20;

    public ManageImage(Context context, AttributeSet attrs, Views views) {
        super(context, attrs);
        this.mContext = context;

        mViews = views;

        // A Handler built without a Looper argument posts to the thread that constructs this view,
        // so repeated moves run on the same thread as the touch callbacks that stop them.
        repeatUpdateHandler = new Handler();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Content is inflated without a parent and attached by addView at the end of the
        // constructor. Every id looked up below must exist in layout_manage_image, because the
        // listener calls that follow dereference each result.
        View this_view = inflater.inflate(R.layout.layout_manage_image, null);

        sbRotateImage = this_view.findViewById(R.id.sb_rotate_image);
        sbImageOpacity = this_view.findViewById(R.id.sb_image_opacity);
        rlCloseImage = this_view.findViewById(R.id.rl_close_image);
        rlCropImage = this_view.findViewById(R.id.rl_crop_image);
        rlFlipHorizontal = this_view.findViewById(R.id.rl_flip_horizontal);
        rlFlipVertial = this_view.findViewById(R.id.rl_flip_vertial);
        rlRotateLeft = this_view.findViewById(R.id.rl_rotate_left);
        rlRotateRight = this_view.findViewById(R.id.rl_rotate_right);
        rlColorFilter = this_view.findViewById(R.id.rl_color_filter);
        rlAdjustImage = this_view.findViewById(R.id.rl_adjust_image);
        rlMoveImage = this_view.findViewById(R.id.rl_move_image);

        rlManageAdjustImage = this_view.findViewById(R.id.rl_manage_adjust_image);
        rlManageMoveImage = this_view.findViewById(R.id.rl_manage_move_image);
        rlMoveLeft = this_view.findViewById(R.id.rl_move_left);
        rlMoveTop = this_view.findViewById(R.id.rl_move_top);
        rlMoveRight = this_view.findViewById(R.id.rl_move_right);
        rlMoveBottom = this_view.findViewById(R.id.rl_move_bottom);
        rlVerticalAlignCenter = this_view.findViewById(R.id.rl_vertical_align_center);
        rlHorizontalAlignCenter = this_view.findViewById(R.id.rl_horizontal_align_center);

        tvAdjustImage = this_view.findViewById(R.id.tv_adjust_image);
        tvMoveImage = this_view.findViewById(R.id.tv_move_image);
        vwAdjustImage = this_view.findViewById(R.id.vw_adjust_image);
        vwMoveImage = this_view.findViewById(R.id.vw_move_image);

        // The rotation slider runs from 0 to 360 degrees and opacity from 0 to 100, and their
        // progress goes unchanged to onRotate and onOpacityChange.
        sbRotateImage.setMax(360);
        sbImageOpacity.setMax(100);

        sbImageOpacity.setOnSeekBarChangeListener(this);
        sbRotateImage.setOnSeekBarChangeListener(this);

        rlCloseImage.setOnClickListener(this);
        rlCropImage.setOnClickListener(this);
        rlFlipHorizontal.setOnClickListener(this);
        rlFlipVertial.setOnClickListener(this);
        rlRotateLeft.setOnClickListener(this);
        rlRotateRight.setOnClickListener(this);
        rlColorFilter.setOnClickListener(this);
        rlAdjustImage.setOnClickListener(this);
        rlMoveImage.setOnClickListener(this);

        rlMoveLeft.setOnClickListener(this);
        rlMoveTop.setOnClickListener(this);
        rlMoveRight.setOnClickListener(this);
        rlMoveBottom.setOnClickListener(this);
        rlHorizontalAlignCenter.setOnClickListener(this);
        rlVerticalAlignCenter.setOnClickListener(this);

        // Only the four move buttons get long-press and touch listeners: a long press starts the
        // repeat, and touch-up or cancel ends it.
        rlMoveLeft.setOnLongClickListener(this);
        rlMoveTop.setOnLongClickListener(this);
        rlMoveRight.setOnLongClickListener(this);
        rlMoveBottom.setOnLongClickListener(this);

        rlMoveLeft.setOnTouchListener(this);
        rlMoveRight.setOnTouchListener(this);
        rlMoveTop.setOnTouchListener(this);
        rlMoveBottom.setOnTouchListener(this);

        addView(this_view);
    }

    /**
     * Dispatches by view id. Crop, close, colour filter, tab and move buttons go straight to
     * hooks, while flips and rotations build the new bitmap here before calling their hook.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_crop_image) {
            onCropBitmap(mViews.getImagebitmap());
        } else if (v.getId() == R.id.rl_flip_horizontal) {
            // preScale(-1, 1) mirrors x, so the bitmap flips left to right. createBitmap returns a
            // new bitmap of the same size, which replaces the stored one before onFlip receives
            // it.
            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);

            Bitmap src = mViews.getImagebitmap();
            Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);

            mViews.setImagebitmap(dst);
            onFlip(dst);

        } else if (v.getId() == R.id.rl_flip_vertial) {
            Matrix matrix = new Matrix();
            // preScale(1, -1) mirrors y, turning the bitmap upside down.
            matrix.preScale(1, -1);

            Bitmap src = mViews.getImagebitmap();
            Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);

            mViews.setImagebitmap(dst);
            onFlip(dst);

        } else if (v.getId() == R.id.rl_rotate_left) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);

            Bitmap src = mViews.getImagebitmap();
            // The layout box swaps its sides to follow the turned bitmap, so a 300 by 200 box
            // becomes 200 by 300. The old sizes are kept to pass to onRotat90s.
            int old_layout_width = mViews.getRlwidth();
            int old_layout_height = mViews.getRlheight();

            mViews.setRlheight(old_layout_width);
            mViews.setRlwidth(old_layout_height);

            // A -90 degree turn swaps the bitmap's dimensions too, so a 400 by 300 source yields a
            // 300 by 400 result.
            Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);

            mViews.setImagebitmap(dst);

            // New layout params use the swapped size and keep the stored x and y as left and top
            // margins, with Constants.outfitMargin on the right and bottom.
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(mViews.getRlwidth(), mViews.getRlheight());
            mParams.leftMargin = (int) mViews.getRlx();
            mParams.topMargin = (int) mViews.getRly();
            mParams.rightMargin = Constants.outfitMargin;
            mParams.bottomMargin = Constants.outfitMargin;

            onRotat90s(old_layout_width, old_layout_height, mParams, dst);

        } else if (v.getId() == R.id.rl_rotate_right) {
            Matrix matrix = new Matrix();
            // Same steps as the left rotation, but turning +90 degrees instead.
            matrix.postRotate(+90);

            Bitmap src = mViews.getImagebitmap();
            int old_layout_width = mViews.getRlwidth();
            int old_layout_height = mViews.getRlheight();

            mViews.setRlheight(old_layout_width);
            mViews.setRlwidth(old_layout_height);

            Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);

            mViews.setImagebitmap(dst);

            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(mViews.getRlwidth(), mViews.getRlheight());
            mParams.leftMargin = (int) mViews.getRlx();
            mParams.topMargin = (int) mViews.getRly();
            mParams.rightMargin = Constants.outfitMargin;
            mParams.bottomMargin = Constants.outfitMargin;

            onRotat90s(old_layout_width, old_layout_height, mParams, dst);

        } else if (v.getId() == R.id.rl_close_image) {
            onCloseImageView();
        } else if (v.getId() == R.id.rl_color_filter) {
            onColorFilter();
        } else if (v.getId() == R.id.rl_adjust_image) {
            onSelectMenuItem(0);
        } else if (v.getId() == R.id.rl_move_image) {
            onSelectMenuItem(1);
        } else if (v.getId() == R.id.rl_move_left) {
            onMoveLeft();
        } else if (v.getId() == R.id.rl_move_top) {
            onMoveTop();
        } else if (v.getId() == R.id.rl_move_right) {
            onMoveRight();
        } else if (v.getId() == R.id.rl_move_bottom) {
            onMoveBottom();
        } else if (v.getId() == R.id.rl_vertical_align_center) {
            onAlignCenterVertical();
        } else if (v.getId() == R.id.rl_horizontal_align_center) {
            onAlignCenterHorizontal();
        }

    }

    /**
     * Picks the move to repeat and posts the first RptUpdater at once. Returning false leaves the
     * long press unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {

        if (v.getId() == R.id.rl_move_left) {
            holdAction = "moveleft";
            repeatUpdateHandler.post(new RptUpdater());
        } else if (v.getId() == R.id.rl_move_top) {
            holdAction = "movetop";
            repeatUpdateHandler.post(new RptUpdater());
        } else if (v.getId() == R.id.rl_move_right) {
            holdAction = "moveright";
            repeatUpdateHandler.post(new RptUpdater());
        } else if (v.getId() == R.id.rl_move_bottom) {
            holdAction = "movebottom";
            repeatUpdateHandler.post(new RptUpdater());
        }
        return false;
    }

    /**
     * A touch-up or cancel on a move button clears holdAction, so the next RptUpdater tick finds
     * no match and stops re-posting. Returning false lets the button still detect clicks and long
     * presses.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!holdAction.equals(""))
                holdAction = "";
        }
        return false;
    }

    /**
     * One repeat tick: it runs the move named by holdAction and schedules a fresh tick
     * REP_MOVE_DELAY later. With an empty or unknown holdAction it does nothing, and the chain
     * ends.
     */
    class RptUpdater implements Runnable {
        @Override
        public void run() {
            if (holdAction.equals("moveleft")) {
                onMoveLeft();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_MOVE_DELAY);
            } else if (holdAction.equals("movetop")) {
                onMoveTop();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_MOVE_DELAY);
            } else if (holdAction.equals("moveright")) {
                onMoveRight();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_MOVE_DELAY);
            } else if (holdAction.equals("movebottom")) {
                onMoveBottom();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_MOVE_DELAY);
            }
        }
    }

    /**
     * Forwards progress whether the change came from the user or from setProgress, because
     * fromUser is not checked.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.sb_rotate_image) {
            onRotate(progress);
        } else if (seekBar.getId() == R.id.sb_image_opacity) {
            onOpacityChange(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public abstract void onRotate(int p);

    public abstract void onOpacityChange(int p);

    public abstract void onCloseImageView();

    public abstract void onCropBitmap(Bitmap bitmap);

    public abstract void onColorFilter();

    public abstract void onRotat90s(int width, int height, RelativeLayout.LayoutParams params, Bitmap dst);

    public abstract void onFlip(Bitmap dst);

    public abstract void onMoveLeft();

    public abstract void onMoveTop();

    public abstract void onMoveRight();

    public abstract void onMoveBottom();

    public abstract void onAlignCenterVertical();

    public abstract void onAlignCenterHorizontal();

    /**
     * Null leaves the current state untouched. Otherwise the sliders move to the new rotation,
     * cast to int so fractions drop (45.7 shows as 45), and to the new opacity. A changed progress
     * reaches onProgressChanged, so onRotate and onOpacityChange can fire here too.
     */
    public void setDetails(Views views) {
        if (views != null) {
            mViews = views;

            sbRotateImage.setProgress((int) mViews.getRlrotation());
            sbImageOpacity.setProgress(mViews.getOpacity());
        }
    }

    /**
     * Resets both tabs to hidden content, no underline and grey text, then shows position 0
     * (adjust) or 1 (move) in white with its underline and content. Any other position leaves both
     * tabs hidden.
     */
    public void onSelectMenuItem(int position) {

        rlManageAdjustImage.setVisibility(INVISIBLE);
        rlManageMoveImage.setVisibility(INVISIBLE);

        vwAdjustImage.setVisibility(GONE);
        vwMoveImage.setVisibility(GONE);

        tvAdjustImage.setTextColor(Color.parseColor("#cccccc"));
        tvMoveImage.setTextColor(Color.parseColor("#cccccc"));

        if (position == 0) {
            tvAdjustImage.setTextColor(Color.parseColor("#ffffff"));
            vwAdjustImage.setVisibility(VISIBLE);
            rlManageAdjustImage.setVisibility(VISIBLE);
        } else if (position == 1) {
            tvMoveImage.setTextColor(Color.parseColor("#ffffff"));
            vwMoveImage.setVisibility(VISIBLE);
            rlManageMoveImage.setVisibility(VISIBLE);
        }

    }
}
