/*
 * Turns widget events into calls on abstract callbacks: the constructor inflates
 * layout_manage_text, sets the bar ranges and listeners, and fills the font and colour rows.
 * onProgressChanged converts bar progress into units, onClick routes taps by view id, and a long
 * press on a move button starts an RptUpdater chain on repeatUpdateHandler that onTouch ends on
 * release. setDetails pushes a layer's saved state into the widgets; since no listener checks who
 * changed a widget, changed values are replayed through the callbacks. Until setDetails is first
 * called, the widgets show the layout's own values.
 */
package com.velnovel.muslimshare.customclass;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.utils.Constants;

import java.io.File;

/**
 * Abstract toolbar for one text layer on the canvas, the twin of ManageImage. It owns only the
 * widgets; subclasses apply every change to the layer through the abstract callbacks. mViews is
 * the layer last passed to setDetails.
 */
public abstract class ManageText extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    Context mContext;
    /**
     * Also set by the constructor, and read only inside setDetails, so the toolbar itself does not
     * consult it between calls.
     */
    Views mViews;
    /**
     * External storage root, read once at construction; setFontsList appends
     * Constants.directory_saved_fonts to it.
     */
    String root;

    SeekBar sbTextSize, sbStrokeThickness, sbShadowRadius, sbShadowX, sbShadowY, sbTextOpacity, sbLineSpace, sbRotateText;
    Switch swHighlight, swStroke, swShadow;
    RelativeLayout rlCloseText, rlDuplicateLayer, rlTextSizeDecrease, rlTextSizeIncrease, rlCustomColor,
            rlAlignLeft, rlAlignCenter, rlAlignRight, rlUnderline, rlAllCaps,
            rlHighlightColor, rlStrokeColor, rlShadowColor,
            rlMoveLeft, rlMoveTop, rlMoveRight, rlMoveBottom, rlVerticalAlignCenter, rlHorizontalAlignCenter;
    /**
     * Colour previews filled by setDetails; they have no listeners of their own.
     */
    View vwHighlightColor, vwStrokeColor, vwShadowColor;
    LinearLayout llFontsList, llColorsList;

    /**
     * The size bar runs from MIN_TEXT_SIZE to MAX_TEXT_SIZE, the same limits as the step buttons.
     * The shadow offset bars are centred: progress SHADOW_OFFSET_MAX means no offset, so x and y
     * run from -SHADOW_OFFSET_MAX to +SHADOW_OFFSET_MAX.
     */
    int MIN_TEXT_SIZE = 4, MAX_TEXT_SIZE = 200, SHADOW_OFFSET_MAX = 20;

    Handler repeatUpdateHandler;
    /**
     * Empty means no repeat is running. A long press sets it to one of four direction names, and
     * onTouch clears it on release, which ends the RptUpdater chain.
     */
    String holdAction = "";

    /**
     * The gap in milliseconds between repeated moves while a move button is held.
     */
    int REP_MOVE_DELAY = 20;

    /**
     * The given layer is only stored here; no widget shows its values until setDetails runs.
     */
    public ManageText(Context context, AttributeSet attrs, Views views) {
        super(context, attrs);
        this.mContext = context;

        mViews = views;

        root = Environment.getExternalStorageDirectory().toString();

        // Bound to the calling thread's Looper, so this view must be built on the UI thread.
        repeatUpdateHandler = new Handler();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout_ attributes are dropped; addView at the
        // end attaches it with default parameters.
        View this_view = inflater.inflate(R.layout.layout_manage_text, null);

        sbTextSize = this_view.findViewById(R.id.sb_text_size);
        sbStrokeThickness = this_view.findViewById(R.id.sb_stroke_thickness);
        sbShadowRadius = this_view.findViewById(R.id.sb_shadow_radius);
        sbShadowX = this_view.findViewById(R.id.sb_shadow_x);
        sbShadowY = this_view.findViewById(R.id.sb_shadow_y);
        sbTextOpacity = this_view.findViewById(R.id.sb_text_opacity);
        sbLineSpace = this_view.findViewById(R.id.sb_line_space);
        sbRotateText = this_view.findViewById(R.id.sb_rotate_text);

        swHighlight = this_view.findViewById(R.id.sw_highlight);
        swStroke = this_view.findViewById(R.id.sw_stroke);
        swShadow = this_view.findViewById(R.id.sw_shadow);

        rlCloseText = this_view.findViewById(R.id.rl_close_text);
        rlDuplicateLayer = this_view.findViewById(R.id.rl_duplicate_layer);
        rlTextSizeDecrease = this_view.findViewById(R.id.rl_text_size_decrease);
        rlTextSizeIncrease = this_view.findViewById(R.id.rl_text_size_increase);
        rlCustomColor = this_view.findViewById(R.id.rl_custom_color);
        rlAlignLeft = this_view.findViewById(R.id.rl_align_left);
        rlAlignCenter = this_view.findViewById(R.id.rl_align_center);
        rlAlignRight = this_view.findViewById(R.id.rl_align_right);
        rlUnderline = this_view.findViewById(R.id.rl_underline);
        rlAllCaps = this_view.findViewById(R.id.rl_all_caps);
        rlHighlightColor = this_view.findViewById(R.id.rl_highlight_color);
        rlStrokeColor = this_view.findViewById(R.id.rl_stroke_color);
        rlShadowColor = this_view.findViewById(R.id.rl_shadow_color);

        rlMoveLeft = this_view.findViewById(R.id.rl_move_left);
        rlMoveTop = this_view.findViewById(R.id.rl_move_top);
        rlMoveRight = this_view.findViewById(R.id.rl_move_right);
        rlMoveBottom = this_view.findViewById(R.id.rl_move_bottom);
        rlVerticalAlignCenter = this_view.findViewById(R.id.rl_vertical_align_center);
        rlHorizontalAlignCenter = this_view.findViewById(R.id.rl_horizontal_align_center);

        vwHighlightColor = this_view.findViewById(R.id.vw_highlight_color);
        vwStrokeColor = this_view.findViewById(R.id.vw_stroke_color);
        vwShadowColor = this_view.findViewById(R.id.vw_shadow_color);

        llFontsList = this_view.findViewById(R.id.ll_fonts_list);
        llColorsList = this_view.findViewById(R.id.ll_colors_list);

        // Stroke thickness is in dp and reaches onStrokeThicknessChange in pixels. Opacity runs
        // 0..100, rotation 0..360 degrees and line spacing 0..100 extra pixels.
        sbTextSize.setMax(MAX_TEXT_SIZE - MIN_TEXT_SIZE);
        sbStrokeThickness.setMax(10);
        // The shadow radius is passed on unscaled, 0..25.
        sbShadowRadius.setMax(25);
        // 41 positions, 0..40, which onProgressChanged maps to -20..20.
        sbShadowX.setMax(SHADOW_OFFSET_MAX * 2);
        sbShadowY.setMax(SHADOW_OFFSET_MAX * 2);
        sbTextOpacity.setMax(100);
        sbLineSpace.setMax(100);
        sbRotateText.setMax(360);

        // All eight bars share onProgressChanged, which tells them apart by id.
        sbTextSize.setOnSeekBarChangeListener(this);
        sbStrokeThickness.setOnSeekBarChangeListener(this);
        sbShadowRadius.setOnSeekBarChangeListener(this);
        sbShadowX.setOnSeekBarChangeListener(this);
        sbShadowY.setOnSeekBarChangeListener(this);
        sbTextOpacity.setOnSeekBarChangeListener(this);
        sbLineSpace.setOnSeekBarChangeListener(this);
        sbRotateText.setOnSeekBarChangeListener(this);

        // CompoundButton calls these only when the checked state actually changes, including
        // changes made by setChecked in setDetails.
        swHighlight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isHighlight(isChecked);
            }
        });
        // Toggling only calls isStroke. The stroke colour button and thickness bar are enabled or
        // disabled in setDetails, so they follow the switch only when setDetails runs again.
        swStroke.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isStroke(isChecked);
            }
        });
        swShadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isShadow(isChecked);
            }
        });

        // Every button here goes through the single onClick dispatch by id.
        rlCloseText.setOnClickListener(this);
        rlDuplicateLayer.setOnClickListener(this);
        rlTextSizeDecrease.setOnClickListener(this);
        rlTextSizeIncrease.setOnClickListener(this);
        rlCustomColor.setOnClickListener(this);
        rlAlignLeft.setOnClickListener(this);
        rlAlignCenter.setOnClickListener(this);
        rlAlignRight.setOnClickListener(this);
        rlUnderline.setOnClickListener(this);
        rlAllCaps.setOnClickListener(this);
        rlHighlightColor.setOnClickListener(this);
        rlStrokeColor.setOnClickListener(this);
        rlShadowColor.setOnClickListener(this);

        // A tap on a move button gives one step through onClick.
        rlMoveLeft.setOnClickListener(this);
        rlMoveTop.setOnClickListener(this);
        rlMoveRight.setOnClickListener(this);
        rlMoveBottom.setOnClickListener(this);
        rlHorizontalAlignCenter.setOnClickListener(this);
        rlVerticalAlignCenter.setOnClickListener(this);

        // A long press on a move button starts the repeating move in onLongClick.
        rlMoveLeft.setOnLongClickListener(this);
        rlMoveTop.setOnLongClickListener(this);
        rlMoveRight.setOnLongClickListener(this);
        rlMoveBottom.setOnLongClickListener(this);

        // These listeners only end a held move. Both return false, so normal click and long-click
        // handling still runs.
        rlMoveLeft.setOnTouchListener(this);
        rlMoveRight.setOnTouchListener(this);
        rlMoveTop.setOnTouchListener(this);
        rlMoveBottom.setOnTouchListener(this);

        // Both rows are filled once here; only the fonts row can be rebuilt later, through
        // refreshFontsList.
        setFontsList();
        setColorsList();

        addView(this_view);
    }

    /**
     * Bundled fonts first, in Constants.alFonts order (0 the default face, 1
     * bold, the rest from assets fonts/), then every file in the saved-fonts folder on external
     * storage. Each entry shows a sample in its own face.
     */
    public void setFontsList() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < Constants.alFonts.length; i++) {
            // Copied into a final local so each row's listener keeps its own index.
            final int index = i;
            final Typeface tf;
            // Positions 0 and 1 use built-in faces, so no asset is opened for them.
            if (i == 0) {
                tf = Typeface.DEFAULT;
            } else if (i == 1) {
                tf = Typeface.DEFAULT_BOLD;
            } else {
                // Each face is created once while the row is built, and that same object goes to
                // onFontChange; a missing asset makes Typeface.createFromAsset throw.
                tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + Constants.alFonts[i]);
            }

            // Rows are inflated without a parent, so their root layout_ attributes are dropped.
            View layoutView = inflater.inflate(R.layout.item_text_font, null);
            TextView tvFont = layoutView.findViewById(R.id.tv_font);
            tvFont.setTypeface(tf);

            layoutView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFontChange(tf, index);
                }
            });

            llFontsList.addView(layoutView);
        }

        // listFiles gives null when the folder does not exist yet, and then no saved font is
        // listed.
        File[] fontFiles = new File(root + Constants.directory_saved_fonts).listFiles();
        if (fontFiles != null) {
            // listFiles returns the files in no particular order, so saved fonts may appear in any
            // order.
            for (int i = 0; i < fontFiles.length; i++) {
                final String path = fontFiles[i].getAbsolutePath();
                // Every file in the folder is treated as a font; the face is made once and passed
                // with its path to onSelectSdcardFont.
                final Typeface tf = Typeface.createFromFile(fontFiles[i]);

                View layoutView = inflater.inflate(R.layout.item_text_font, null);
                TextView tvFont = layoutView.findViewById(R.id.tv_font);
                tvFont.setTypeface(tf);

                layoutView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelectSdcardFont(tf, path);
                    }
                });

                llFontsList.addView(layoutView);
            }
        }
    }

    /**
     * Reads the bundled and the saved fonts again, so a font saved while the editor was paused
     * shows up.
     */
    public void refreshFontsList() {
        // Cleared first, so a rebuild does not append a second copy of every row.
        llFontsList.removeAllViews();
        setFontsList();
    }

    /**
     * One swatch per Constants.alColors entry, tagged with its index. The custom colour button in
     * front of the row opens the picker through onCustomColorChange.
     */
    public void setColorsList() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < Constants.alColors.length; i++) {
            View layoutView = inflater.inflate(R.layout.item_text_color, null);
            View vwColor = layoutView.findViewById(R.id.vw_color);
            // Each entry must be a string that Color.parseColor accepts, such as #RRGGBB, or
            // building the row throws IllegalArgumentException.
            vwColor.setBackgroundColor(Color.parseColor(Constants.alColors[i]));
            layoutView.setTag(i);

            layoutView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index comes back from the tag, and the colour is parsed again on each
                    // tap.
                    int index = Integer.parseInt(v.getTag().toString());
                    onColorChange(Color.parseColor(Constants.alColors[index]));
                }
            });

            llColorsList.addView(layoutView);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids outside this chain are ignored.
        if (v.getId() == R.id.rl_close_text) {
            onCloseTextView();
        } else if (v.getId() == R.id.rl_duplicate_layer) {
            onDuplicateLayer();
        } else if (v.getId() == R.id.rl_text_size_decrease) {
            onTextSizeDecrease();
        } else if (v.getId() == R.id.rl_text_size_increase) {
            onTextSizeIncrease();
        } else if (v.getId() == R.id.rl_custom_color) {
            onCustomColorChange();
        } else if (v.getId() == R.id.rl_align_left) {
            // The Gravity constant goes to onAlignChange unchanged.
            onAlignChange(Gravity.LEFT);
        } else if (v.getId() == R.id.rl_align_center) {
            onAlignChange(Gravity.CENTER_HORIZONTAL);
        } else if (v.getId() == R.id.rl_align_right) {
            onAlignChange(Gravity.RIGHT);
        } else if (v.getId() == R.id.rl_underline) {
            onUnderline();
        } else if (v.getId() == R.id.rl_all_caps) {
            onAllCaps();
        } else if (v.getId() == R.id.rl_highlight_color) {
            onHighlightColorChange();
        } else if (v.getId() == R.id.rl_stroke_color) {
            onStrokeColorChange();
        } else if (v.getId() == R.id.rl_shadow_color) {
            onShadowColorChange();
        } else if (v.getId() == R.id.rl_move_left) {
            // One step per tap; a held press repeats this through RptUpdater.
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

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.rl_move_left) {
            // Set before posting, because each RptUpdater run checks it; the first step comes as
            // soon as the queue reaches it, without the REP_MOVE_DELAY gap.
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
        // Returning false leaves the long press unconsumed, so the view still performs its click
        // on release, which adds one more step.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Release or cancel clears holdAction; a step already queued then finds it empty, moves
        // nothing and posts no successor, which ends the chain.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!holdAction.equals(""))
                holdAction = "";
        }
        // False lets the view's own touch handling run, so clicks and long presses still work.
        return false;
    }

    /**
     * Each run takes one move step and posts a fresh instance after REP_MOVE_DELAY. The chain
     * lasts only while holdAction names a direction.
     */
    class RptUpdater implements Runnable {
        @Override
        public void run() {
            // With REP_MOVE_DELAY at 20 ms, a hold gives at most about 50 steps a second, fewer if
            // each move takes longer.
            if (holdAction.equals("moveleft")) {
                onMoveLeft();
                // A new instance is posted for every step; only holdAction, read on the next run,
                // stops the chain.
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

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so setProgress calls from setDetails also reach the callbacks.
        if (seekBar.getId() == R.id.sb_text_size) {
            // Progress 0..196 maps to sizes 4..200; AddViews' default size of 20 sits at progress
            // 16.
            onTextSizeChange(progress + MIN_TEXT_SIZE);
        } else if (seekBar.getId() == R.id.sb_stroke_thickness) {
            // dp to pixels, truncated: progress 4 at density 2.75 gives 11 px, and progress 1 at
            // 2.75 gives 2 px.
            onStrokeThicknessChange((int) (progress * getResources().getDisplayMetrics().density));
        } else if (seekBar.getId() == R.id.sb_shadow_radius) {
            // Passed through unscaled.
            onShadowRadius(progress);
        } else if (seekBar.getId() == R.id.sb_shadow_x) {
            // Centred bar: progress 23 gives +3, AddViews' default offset, and progress 0 gives
            // -20.
            onShadowX(progress - SHADOW_OFFSET_MAX);
        } else if (seekBar.getId() == R.id.sb_shadow_y) {
            onShadowY(progress - SHADOW_OFFSET_MAX);
        } else if (seekBar.getId() == R.id.sb_text_opacity) {
            onOpacityChange(progress);
        } else if (seekBar.getId() == R.id.sb_line_space) {
            onLineSpaceChange(progress);
        } else if (seekBar.getId() == R.id.sb_rotate_text) {
            // Degrees straight from the bar, 0..360.
            onRotate(progress);
        }
    }

    /**
     * Nothing happens when a drag starts or ends, since every intermediate progress has already
     * reached a callback.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Receives 4..200 when driven by the size bar.
     */
    public abstract void onTextSizeChange(int textsize);

    public abstract void onTextSizeDecrease();

    public abstract void onTextSizeIncrease();

    /**
     * Receives 0..360 degrees from the rotation bar.
     */
    public abstract void onRotate(int angle);

    public abstract void onOpacityChange(int opacity);

    public abstract void onLineSpaceChange(int linespace);

    /**
     * index is the position in Constants.alFonts.
     */
    public abstract void onFontChange(Typeface tf, int index);

    /**
     * path is the absolute path of a font file in the saved-fonts folder.
     */
    public abstract void onSelectSdcardFont(Typeface tf, String path);

    /**
     * Receives the parsed colour int of the tapped swatch.
     */
    public abstract void onColorChange(int color);

    public abstract void onCustomColorChange();

    /**
     * Receives Gravity.LEFT, Gravity.CENTER_HORIZONTAL or Gravity.RIGHT.
     */
    public abstract void onAlignChange(int textgravity);

    public abstract void onUnderline();

    public abstract void isHighlight(boolean isHighlight);

    public abstract void onHighlightColorChange();

    public abstract void isStroke(boolean isStroke);

    public abstract void onStrokeColorChange();

    /**
     * Receives pixels, already multiplied by the display density and truncated.
     */
    public abstract void onStrokeThicknessChange(int convertDpToPixel);

    public abstract void isShadow(boolean isShadow);

    public abstract void onShadowColorChange();

    /**
     * Receives the bar's raw value, 0..25.
     */
    public abstract void onShadowRadius(int progress);

    /**
     * Receives the offset with the centre already taken off, -20..20.
     */
    public abstract void onShadowX(int progress);

    public abstract void onShadowY(int progress);

    /**
     * Called once per tap, again every REP_MOVE_DELAY ms while the button is held, and once more
     * on release after a hold.
     */
    public abstract void onMoveLeft();

    public abstract void onMoveTop();

    public abstract void onMoveRight();

    public abstract void onMoveBottom();

    /**
     * Called on tap only; the centre buttons have no long-press repeat.
     */
    public abstract void onAlignCenterHorizontal();

    public abstract void onAlignCenterVertical();

    public abstract void onDuplicateLayer();

    public abstract void onAllCaps();

    public abstract void onCloseTextView();

    /**
     * A null argument keeps the previous state. Every bar is set from the layer, and SeekBar
     * clamps values to its range; each change fires the callbacks above. The colour buttons of
     * highlight, stroke and shadow show their colour and work only while their switch is on.
     */
    public void setDetails(Views views) {
        if (views != null) {
            // Replaces the stored layer before any widget is set, so callbacks fired below already
            // find the new layer in mViews.
            mViews = views;

            // SeekBar notifies only when the progress really changes, so a layer whose values
            // match the current positions fires nothing. A size of 250 would be clamped to
            // progress 196 and, if that is a change, reported as 200.
            sbTextSize.setProgress(mViews.getTextsize() - MIN_TEXT_SIZE);
            sbTextOpacity.setProgress(mViews.getOpacity());
            sbLineSpace.setProgress(mViews.getTextlinespace());
            // The cast drops fractions, so 45.7° shows as 45, and negative angles clamp to 0.
            sbRotateText.setProgress((int) mViews.getRlrotation());

            // Setting the switch may call isHighlight at once, before the colour button and
            // preview below are updated.
            swHighlight.setChecked(mViews.isHighlight());
            rlHighlightColor.setEnabled(mViews.isHighlight());
            vwHighlightColor.setBackgroundColor(mViews.getTextHighlightColor());

            swStroke.setChecked(mViews.isStroke());
            rlStrokeColor.setEnabled(mViews.isStroke());
            sbStrokeThickness.setEnabled(mViews.isStroke());
            vwStrokeColor.setBackgroundColor(mViews.getStrokeColor());
            // Pixels back to dp, rounded: 2 px at density 2.75 is 0.73, shown as step 1, which
            // onProgressChanged turns back into 2 px.
            sbStrokeThickness.setProgress(Math.round(mViews.getStrokeWidth() / getResources().getDisplayMetrics().density));

            swShadow.setChecked(mViews.isShadow());
            rlShadowColor.setEnabled(mViews.isShadow());
            sbShadowRadius.setEnabled(mViews.isShadow());
            sbShadowX.setEnabled(mViews.isShadow());
            sbShadowY.setEnabled(mViews.isShadow());
            vwShadowColor.setBackgroundColor(mViews.getShadowColor());
            // AddViews' default radius of 5 is step 5.
            sbShadowRadius.setProgress(Math.round(mViews.getShadowSize()));
            // Offset plus 20: an offset of 3 shows as 23, and anything past ±20 clamps at the
            // ends.
            sbShadowX.setProgress((int) mViews.getShadowX() + SHADOW_OFFSET_MAX);
            sbShadowY.setProgress((int) mViews.getShadowY() + SHADOW_OFFSET_MAX);
        }
    }
}
