package com.velnovel.muslimshare.customclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.classes.CustomTextView;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.utils.Constants;

/**
 * Makes a new layer: type 0 is text showing R.string.str_default_text, type 1 shows the bitmap.
 * The layer starts centred on the square canvas, fully opaque, visible and without colour filter,
 * and its views are built the same way Functions.setSavedDesignData builds a loaded layer.
 */
public class AddViews {

    public Views add(Context context, int type, Bitmap bitmap) {
        Views views = new Views();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int padding = (int) context.getResources().getDimension(R.dimen._20sdp);

        views.setType(type);
        if (type == 0) {
            views.setRlwidth((width * 4) / 5);
            views.setRlheight((width * 3) / 5);
            views.setText(context.getResources().getString(R.string.str_default_text));
        } else {
            // The picture fits in half the canvas keeping its ratio; the layer adds the padding
            // for the handles on each side.
            int max = width / 2;
            int w = max, h = max;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                h = (max * bitmap.getHeight()) / bitmap.getWidth();
            } else if (bitmap.getHeight() > bitmap.getWidth()) {
                w = (max * bitmap.getWidth()) / bitmap.getHeight();
            }
            views.setRlwidth(w + (2 * padding));
            views.setRlheight(h + (2 * padding));
            views.setImagebitmap(bitmap);
        }
        views.setRlx((width - views.getRlwidth()) / 2);
        views.setRly((width - views.getRlheight()) / 2);
        views.setRlrotation(0);

        views.setGravity(Gravity.CENTER_HORIZONTAL);
        views.setTextsize(20);
        views.setTextcolor(Color.BLACK);
        views.setTextstyletype(0);
        views.setTextstyleindex(0);
        views.setTextstyle(Typeface.DEFAULT);
        views.setTextlinespace(0);
        views.setTextHighlightColor(Color.YELLOW);
        views.setStrokeColor(Color.WHITE);
        views.setStrokeWidth(2);
        views.setShadowColor(Color.GRAY);
        views.setShadowSize(5);
        views.setShadowX(3);
        views.setShadowY(3);
        views.setOpacity(100);
        views.setColorFilter(-1);
        views.setVisible(true);

        setLayerViews(context, views);
        return views;
    }

    /**
     * Builds the container (id mainview) at the layer's position, size and rotation, its inner
     * view and the remove, edit (rotate) and zoom handles, and stores them on the layer.
     */
    void setLayerViews(Context context, Views views) {
        RelativeLayout rlMainView = new RelativeLayout(context);
        rlMainView.setId(R.id.mainview);
        RelativeLayout.LayoutParams rlMainParams = new RelativeLayout.LayoutParams(views.getRlwidth(), views.getRlheight());
        rlMainParams.rightMargin = Constants.outfitMargin;
        rlMainParams.bottomMargin = Constants.outfitMargin;
        rlMainView.setX((int) views.getRlx());
        rlMainView.setY((int) views.getRly());
        rlMainView.setRotation(views.getRlrotation());
        rlMainView.setLayoutParams(rlMainParams);

        int padding = (int) context.getResources().getDimension(R.dimen._20sdp);
        int buttonPadding = (int) context.getResources().getDimension(R.dimen._5sdp);
        RelativeLayout rlSubview = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlSubParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlSubParams.setMargins(padding, padding, padding, padding);
        rlSubview.setLayoutParams(rlSubParams);

        rlMainView.addView(rlSubview);

        ImageView ividRotate = new ImageView(context);
        ividRotate.setId(R.id.rotate);
        ividRotate.setImageResource(R.drawable.ic_edit);
        ividRotate.setBackgroundResource(R.drawable.viewbutton_bg);
        ividRotate.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        RelativeLayout.LayoutParams paramsRotate = new RelativeLayout.LayoutParams(padding, padding);
        paramsRotate.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ividRotate.setLayoutParams(paramsRotate);
        ividRotate.setVisibility(View.INVISIBLE);

        ImageView ividZoom = new ImageView(context);
        ividZoom.setId(R.id.zoom);
        ividZoom.setImageResource(R.drawable.ic_zoom_layout);
        ividZoom.setBackgroundResource(R.drawable.viewbutton_bg);
        ividZoom.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        RelativeLayout.LayoutParams paramsZoom = new RelativeLayout.LayoutParams(padding, padding);
        paramsZoom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        paramsZoom.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ividZoom.setLayoutParams(paramsZoom);
        ividZoom.setVisibility(View.INVISIBLE);

        ImageView ivRemove = new ImageView(context);
        ivRemove.setId(R.id.close);
        ivRemove.setImageResource(R.drawable.ic_close_);
        ivRemove.setBackgroundResource(R.drawable.viewbutton_bg);
        ivRemove.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        RelativeLayout.LayoutParams paramsRemove = new RelativeLayout.LayoutParams(padding, padding);
        paramsRemove.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ivRemove.setLayoutParams(paramsRemove);
        ivRemove.setVisibility(View.INVISIBLE);

        rlMainView.addView(ivRemove);
        rlMainView.addView(ividRotate);
        rlMainView.addView(ividZoom);

        if (views.getType() == 0) {
            CustomTextView tvCustom = new CustomTextView(context);
            tvCustom.setText(views.getText());
            tvCustom.setTextColor(views.getTextcolor());
            tvCustom.setTextSize(views.getTextsize());
            tvCustom.setLineSpacing(views.getTextlinespace(), 1f);
            tvCustom.setGravity(views.getGravity());
            tvCustom.setTypeface(views.getTextstyle());
            tvCustom.setAlpha(((float) views.getOpacity()) / 100);
            if (views.isTextunderline()) {
                tvCustom.setPaintFlags(tvCustom.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                tvCustom.setPaintFlags(tvCustom.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
            }
            if (views.isHighlight()) {
                tvCustom.setBackgroundColor(views.getTextHighlightColor());
            }
            if (views.isAllcaps()) {
                tvCustom.setAllCaps(views.isAllcaps());
            }
            if (views.isStroke()) {
                int strokeWidth = Math.round(views.getStrokeWidth());
                tvCustom.setStroke(true);
                tvCustom.setStrokeColor(views.getStrokeColor());
                tvCustom.setStrokeWidth(strokeWidth < 1 ? 1 : strokeWidth);
            }
            if (views.isShadow()) {
                tvCustom.setShadow(true);
                tvCustom.setShadowX((int) views.getShadowX());
                tvCustom.setShadowY((int) views.getShadowY());
                tvCustom.setShadowWidth(Math.round(views.getShadowSize()));
                tvCustom.setShadowColor(views.getShadowColor());
            }
            tvCustom.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            rlSubview.addView(tvCustom);
            views.setTv(tvCustom);
        } else if (views.getType() == 1) {
            ImageView ivInner = new ImageView(context);
            ivInner.setImageBitmap(views.getImagebitmap());
            ivInner.setAlpha(((float) views.getOpacity()) / 100);
            if (views.getColorFilter() != -1) {
                ivInner.setColorFilter(views.getColorFilter());
            }
            ivInner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            rlSubview.addView(ivInner);
            views.setIv(ivInner);
        }

        if (views.isVisible()) {
            rlMainView.setVisibility(View.VISIBLE);
        } else {
            rlMainView.setVisibility(View.GONE);
        }

        views.setRl(rlMainView);
        views.setImgRemove(ivRemove);
        views.setImgRotate(ividRotate);
        views.setImgZoom(ividZoom);
    }
}
