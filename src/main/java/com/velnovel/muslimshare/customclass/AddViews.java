package com.velnovel.muslimshare.customclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.utils.Functions;

/**
 * Makes a new layer: type 0 is text showing R.string.str_default_text, type 1 shows the bitmap.
 * The layer starts centred on the square canvas, fully opaque, visible and without colour filter,
 * and its views are built by Functions.setLayerViews, as a loaded layer's are.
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

        Functions.setLayerViews(context, views);
        return views;
    }
}
