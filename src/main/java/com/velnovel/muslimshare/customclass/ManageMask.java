/*
 * Builds a frame-mask control panel from the shape layout, with its padding row hidden and its
 * title set to the frames string. A list of mask thumbnails is filled from app assets, and tapping
 * one passes that mask's file name to onMaskChange. The on/off switch, opacity slider, colour
 * button and close button each report to an abstract hook. setDetails copies a Frame's state back
 * into these controls.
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

public abstract class ManageMask extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    float scale = 0;
    Context mContext;

    SeekBar sbOpacity;
    Switch swShape;
    RelativeLayout rlCloseImage, rlColorFilter;
    TextView tvTitle;
    ImageView ivColorFilter;
    LinearLayout llShapeList;
    LinearLayout llPadding;

    public ManageMask(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        this.scale = scale;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View this_view = inflater.inflate(R.layout.layout_manage_shape, null);

        sbOpacity = this_view.findViewById(R.id.sb_opacity);
        swShape = this_view.findViewById(R.id.sw_shape);
        rlCloseImage = this_view.findViewById(R.id.rl_close_image);
        rlColorFilter = this_view.findViewById(R.id.rl_color_filter);
        tvTitle = this_view.findViewById(R.id.tvTitle);
        tvTitle.setText(mContext.getResources().getString(R.string.frames));
        ivColorFilter = this_view.findViewById(R.id.iv_color_filter);
        llShapeList = this_view.findViewById(R.id.llShapeList);
        llPadding = this_view.findViewById(R.id.llPadding);

        // Hides the padding controls that layout_manage_shape provides, since this panel has no
        // padding slider to drive them.
        llPadding.setVisibility(GONE);

        sbOpacity.setMax(100);

        sbOpacity.setOnSeekBarChangeListener(this);
        rlCloseImage.setOnClickListener(this);
        // Each switch change goes to isMask with the new checked state, including changes made by
        // setDetails.
        swShape.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isMask(isChecked);
            }
        });
        rlColorFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onColorChange();
            }
        });
        // Thumbnails are added here, before the panel content is attached.
        setMasksList();

        addView(this_view);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.sb_opacity) {
            onOpacityChange(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Adds one thumbnail per entry of Constants.alMasks, in array order. Nothing is cleared first,
     * so calling it again appends a second copy of the list.
     */
    public void setMasksList() {
        for (int i = 0; i < Constants.alMasks.length; i++) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            RequestOptions req = new RequestOptions();
            // Glide decodes each thumbnail at 120 by 120 and stores nothing in its disk cache.
            req.override(120, 120);
            req.diskCacheStrategy(DiskCacheStrategy.NONE);

            View emoji_list_item = inflater.inflate(R.layout.item_imoji_list, null);
            ImageView iv_emoji = emoji_list_item.findViewById(R.id.iv_emoji);
            // The tag stores the array index, which the click handler parses back. For example,
            // the third thumbnail has tag 2 and sends Constants.alMasks[2] to onMaskChange.
            emoji_list_item.setTag(i);

            Glide.with(mContext)
                    .load(Uri.parse("file:///android_asset" + File.separator + "frames/masks" + File.separator + Constants.alMasks[i]))
                    .apply(req).into(iv_emoji);

            emoji_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.parseInt(v.getTag().toString());
                    onMaskChange(Constants.alMasks[tag]);
                }
            });

            llShapeList.addView(emoji_list_item);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_close_image) {
            onCloseImageView();
        }
    }

    public abstract void onOpacityChange(int p);

    public abstract void onCloseImageView();

    /**
     * Null is ignored. An enabled frame turns the switch on, enables opacity and colour, tints the
     * colour icon and loads the frame's opacity. A disabled frame switches off and disables those
     * controls but leaves their last values shown. setChecked calls isMask only when the checked
     * state actually changes.
     */
    public void setDetails(Frame frame) {
        if (frame != null) {
            if (frame.isEnable()) {
                swShape.setChecked(true);
                sbOpacity.setEnabled(true);
                rlColorFilter.setEnabled(true);

                ivColorFilter.setColorFilter(frame.getColor());
                sbOpacity.setProgress(frame.getOpacity());

            } else {
                swShape.setChecked(false);
                sbOpacity.setEnabled(false);
                rlColorFilter.setEnabled(false);
            }
        }
    }

    public abstract void isMask(boolean b);

    public abstract void onMaskChange(String s);

    public abstract void onColorChange();

}
