/*
 * Clones a layer through the Views getters and setters, one property per line, then has
 * Functions.setLayerViews build the copy's views, which is the same final step AddViews takes. The
 * copy keeps the source's rlx, rly and rotation, so it starts exactly on top of the original.
 */
package com.velnovel.muslimshare.customclass;

import android.content.Context;

import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.utils.Functions;

/**
 * Copies a layer: every property of the given layer goes into a new Views, which gets its own
 * views built by Functions.setLayerViews. The bitmap of an image layer is shared.
 */
public class DuplicateViews {

    /**
     * A property added to Views needs a line here too, or copies fall back to the Java default for
     * it.
     */
    public Views add(Context context, Views source) {
        Views views = new Views();
        views.setType(source.getType());
        views.setRlwidth(source.getRlwidth());
        views.setRlheight(source.getRlheight());
        views.setRlx(source.getRlx());
        views.setRly(source.getRly());
        views.setRlrotation(source.getRlrotation());
        views.setText(source.getText());
        views.setGravity(source.getGravity());
        views.setTextsize(source.getTextsize());
        views.setTextcolor(source.getTextcolor());
        views.setTextstyleindex(source.getTextstyleindex());
        views.setTextstyletype(source.getTextstyletype());
        views.setTextstylepath(source.getTextstylepath());
        // The Typeface and the font path are shared references, so the copy uses the same face and
        // the same font file.
        views.setTextstyle(source.getTextstyle());
        views.setTextunderline(source.isTextunderline());
        views.setTextoverline(source.isTextoverline());
        views.setTextlinespace(source.getTextlinespace());
        views.setTextHighlightColor(source.getTextHighlightColor());
        views.setHighlight(source.isHighlight());
        views.setStroke(source.isStroke());
        views.setStrokeColor(source.getStrokeColor());
        views.setStrokeWidth(source.getStrokeWidth());
        views.setShadow(source.isShadow());
        views.setShadowColor(source.getShadowColor());
        views.setShadowSize(source.getShadowSize());
        views.setShadowX(source.getShadowX());
        views.setShadowY(source.getShadowY());
        views.setOpacity(source.getOpacity());
        views.setColorFilter(source.getColorFilter());
        views.setVisible(source.isVisible());
        views.setAllcaps(source.isAllcaps());
        views.setImagebitmap(source.getImagebitmap());

        // Comes last, once every property is set, as it does in AddViews.
        Functions.setLayerViews(context, views);
        return views;
    }
}
