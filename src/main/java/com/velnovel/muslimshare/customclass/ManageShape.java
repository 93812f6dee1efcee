/*
 * Builds a frame-shape control panel whose padding range is set by the caller and whose thumbnail
 * list is filled from shape images in app assets. Tapping a thumbnail sends its file name to
 * onShapeChange. The switch, the opacity and padding sliders, the colour button and the close
 * button each report to an abstract hook. setDetails loads a Frame's enabled state, colour,
 * opacity and padding into the controls. Changed slider and switch values raise their listeners,
 * so those hooks may run during setDetails.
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

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.classes.Frame;
import com.velnovel.muslimshare.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public abstract class ManageShape extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{

    Context mContext;

    SeekBar sbPadding, sbOpacity;
    Switch swShape;
    RelativeLayout rlCloseImage, rlColorFilter;
    ImageView ivColorFilter;
    LinearLayout llShapeList;

    /**
     * padding_max becomes the padding slider's upper bound, so onPaddingChange receives values
     * from 0 to padding_max, while opacity stays 0 to 100.
     */
    public ManageShape(Context context, AttributeSet attrs, int padding_max) {
        super(context, attrs);

        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View this_view = inflater.inflate(R.layout.layout_manage_shape, null);

        sbPadding = this_view.findViewById(R.id.sb_padding);
        sbOpacity = this_view.findViewById(R.id.sb_opacity);
        swShape = this_view.findViewById(R.id.sw_shape);
        rlCloseImage = this_view.findViewById(R.id.rl_close_image);
        rlColorFilter = this_view.findViewById(R.id.rl_color_filter);
        ivColorFilter = this_view.findViewById(R.id.iv_color_filter);
        llShapeList = this_view.findViewById(R.id.llShapeList);

        sbPadding.setMax(padding_max);
        sbOpacity.setMax(100);

        sbPadding.setOnSeekBarChangeListener(this);
        sbOpacity.setOnSeekBarChangeListener(this);
        rlCloseImage.setOnClickListener(this);
        swShape.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               isShape(isChecked);
            }
        });
        rlColorFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onColorChange();
            }
        });
        // Thumbnails are added once during construction, before the content is attached with
        // addView.
        setShapesList();

        addView(this_view);
    }

    /**
     * Routes by slider id. Padding, like opacity, is forwarded even when it changes through
     * setProgress in setDetails.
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

    /**
     * Adds one thumbnail per entry of Constants.alShapes, in array order. The list is not cleared
     * first, so a second call duplicates every item.
     */
    public void setShapesList() {
        for (int i = 0; i < Constants.alShapes.length; i++) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            RequestOptions req = new RequestOptions();
            req.override(120, 120);
            req.diskCacheStrategy(DiskCacheStrategy.NONE);

            View emoji_list_item = inflater.inflate(R.layout.item_imoji_list, null);
            ImageView iv_emoji = emoji_list_item.findViewById(R.id.iv_emoji);
            // The tag holds the array index. For example, the first thumbnail's tag 0 is parsed
            // back on click and sends Constants.alShapes[0] to onShapeChange.
            emoji_list_item.setTag(i);

            Glide.with(mContext)
                    .load(Uri.parse("file:///android_asset" + File.separator + "frames/shapes" + File.separator + Constants.alShapes[i]))
                    .apply(req).into(iv_emoji);

            emoji_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.parseInt(v.getTag().toString());
                    onShapeChange(Constants.alShapes[tag]);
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
    public abstract void onPaddingChange(int p);

    public abstract void onCloseImageView();

    /**
     * Null is ignored. An enabled frame switches on, enables opacity, padding and colour, tints
     * the icon and loads opacity then padding. A disabled frame switches off and disables those
     * three controls without resetting their values. isShape runs only if the switch state
     * changes.
     */
    public void setDetails(Frame frame) {
        if (frame != null) {
            if (frame.isEnable()) {
                swShape.setChecked(true);
                sbOpacity.setEnabled(true);
                sbPadding.setEnabled(true);
                rlColorFilter.setEnabled(true);

                ivColorFilter.setColorFilter(frame.getColor());
                sbOpacity.setProgress(frame.getOpacity());
                sbPadding.setProgress(frame.getPadding());

            } else {
                swShape.setChecked(false);
                sbOpacity.setEnabled(false);
                sbPadding.setEnabled(false);
                rlColorFilter.setEnabled(false);
            }
        }
    }

    public abstract void isShape(boolean b);

    public abstract void onShapeChange(String s);

    public abstract void onColorChange();

}
