/*
 * Builds the border editor panel: an on/off switch, padding and opacity sliders, a color button, a
 * close button and a row of border thumbnails taken from the app's assets. Each change is
 * forwarded to its own abstract callback for the subclass to apply. setDetails copies an existing
 * Frame into the controls and enables or disables the sliders and color button to match the
 * switch.
 */
package com.velnovel.muslimshare.customclass;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.classes.Frame;
import com.velnovel.muslimshare.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Serves as the listener for both sliders and the close button, telling them apart by view id.
 */
public abstract class ManageBorder extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    Context mContext;
    SeekBar sbPadding, sbOpacity;
    Switch swBorder;
    RelativeLayout rlCloseImage, rlColorFilter;
    ImageView ivColorFilter;
    TextView tvTitle;
    LinearLayout llShapeList;

    /**
     * paddingMax sets the padding slider's upper bound, while opacity is fixed at 0 to 100.
     */
    public ManageBorder(Context context , AttributeSet attrs, int paddingMax) {
        super(context,attrs);
        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the generic shape layout and retitles it for borders.
        View layoutView = inflater.inflate(R.layout.layout_manage_shape, null);

        sbPadding = layoutView.findViewById(R.id.sb_padding);
        sbOpacity = layoutView.findViewById(R.id.sb_opacity);
        swBorder = layoutView.findViewById(R.id.sw_shape);
        rlCloseImage = layoutView.findViewById(R.id.rl_close_image);
        rlColorFilter = layoutView.findViewById(R.id.rl_color_filter);
        ivColorFilter = layoutView.findViewById(R.id.iv_color_filter);
        tvTitle = layoutView.findViewById(R.id.tvTitle);
        tvTitle.setText(mContext.getResources().getString(R.string.borders));
        llShapeList = layoutView.findViewById(R.id.llShapeList);


        sbPadding.setMax(paddingMax);
        sbOpacity.setMax(100);

        sbPadding.setOnSeekBarChangeListener(this);
        sbOpacity.setOnSeekBarChangeListener(this);

        rlCloseImage.setOnClickListener(this);

        // The switch only reports its state; enabling or disabling the other controls happens in
        // setDetails, not here.
        swBorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isBorder(isChecked);
            }
        });

        rlColorFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onColorChange();
            }
        });

        setBordersList();

        addView(layoutView);
    }

    public abstract void isBorder(boolean enabled);
    public abstract void onPaddingChange(int paddingSize);
    public abstract void onOpacityChange(int opacity);
    public abstract void onColorChange();
    public abstract void onCloseImageView();

    public abstract void onBorderChange(String type);

    /**
     * Both sliders share this handler, and progress passes through unscaled, including changes
     * made by setDetails.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.sb_opacity) {
            onOpacityChange(progress);
        } else if (seekBar.getId() == R.id.sb_padding) {
            onPaddingChange(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setBordersList() {
        // Each thumbnail is tagged with its position in Constants.alBorders, and a tap passes that
        // entry's file name, not the index, to onBorderChange.
        for (int i = 0; i < Constants.alBorders.length; i++) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            RequestOptions options = new RequestOptions();
            options.override(120, 120);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);

            View layoutView = inflater.inflate(R.layout.item_imoji_list, null);

            ImageView ivEmoji = layoutView.findViewById(R.id.iv_emoji);

            layoutView.setTag(i);

            Glide.with(mContext).load(Uri.parse("file:///android_asset" + File.separator + "frames/borders"+ File.separator+ Constants.alBorders[i])).apply(options).into(ivEmoji);

            layoutView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    onBorderChange(Constants.alBorders[index]);
                }
            });

            llShapeList.addView(layoutView);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_close_image){
            onCloseImageView();
        }
    }

    /**
     * Null leaves the controls as they are. A disabled frame changes only the switch and the
     * enabled states, so the sliders keep their last values.
     */
    public void setDetails(Frame frame) {
        if (frame != null) {
            if (frame.isEnable()) {
                swBorder.setChecked(true);
                sbOpacity.setEnabled(true);
                sbPadding.setEnabled(true);
                rlColorFilter.setEnabled(true);
                ivColorFilter.setColorFilter(frame.getColor());
                // setProgress fires onProgressChanged, so loading a frame also calls
                // onOpacityChange and onPaddingChange when the values differ.
                sbOpacity.setProgress(frame.getOpacity());
                sbPadding.setProgress(frame.getPadding());
            } else {
                swBorder.setChecked(false);
                sbOpacity.setEnabled(false);
                sbPadding.setEnabled(false);
                rlColorFilter.setEnabled(false);
            }
        }
    }
}
