/*
 * Builds a sticker strip once, in the constructor: the inflated layout gets its close listener,
 * setEmojiList fills the row, and only then is the layout added as this view's child. Each
 * thumbnail's click reads its index back from the view tag and loads the full asset bitmap for
 * onSelectEmoji, while the close button goes through onClick to onCloseEmoji. A subclass decides
 * what a chosen sticker or closing the panel does.
 */
package com.velnovel.muslimshare.customclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Abstract sticker panel: a row of the Constants.alEmoji stickers from the assets root. A tap
 * reports the sticker's full bitmap through onSelectEmoji. The Views argument is not used, as the
 * panel works on no layer.
 */
public abstract class EmojiList extends RelativeLayout implements View.OnClickListener {

    Context mContext;
    RelativeLayout rlCloseEmoji;
    LinearLayout llEmojiList;

    public EmojiList(Context context, AttributeSet attrs, Views views) {
        super(context, attrs);
        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout_ attributes are dropped and addView later
        // attaches it with default parameters.
        View this_view = inflater.inflate(R.layout.layout_emoji_list, null);

        rlCloseEmoji = this_view.findViewById(R.id.rl_close_emoji);
        llEmojiList = this_view.findViewById(R.id.ll_emoji_list);

        rlCloseEmoji.setOnClickListener(this);
        setEmojiList();

        addView(this_view);
    }

    public void setEmojiList() {
        // Each sticker is one thumbnail tagged with its index into Constants.alEmoji.
        for (int i = 0; i < Constants.alEmoji.length; i++) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            RequestOptions req = new RequestOptions();
            // Thumbnails are decoded at 120×120 px and skip the disk cache, so each reload reads
            // the asset again.
            req.override(120, 120);
            req.diskCacheStrategy(DiskCacheStrategy.NONE);

            View emoji_list_item = inflater.inflate(R.layout.item_imoji_list, null);
            ImageView iv_emoji = emoji_list_item.findViewById(R.id.iv_emoji);
            emoji_list_item.setTag(i);

            Glide.with(mContext)
                    .load(Uri.parse("file:///android_asset" + File.separator + Constants.alEmoji[i]))
                    .apply(req).into(iv_emoji);

            emoji_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.parseInt(v.getTag().toString());
                    // Loads the full-size asset here, not the 120 px thumbnail that Glide shows.
                    onSelectEmoji(Functions.getBitmapFromAsset(mContext, Constants.alEmoji[tag]));
                }
            });

            llEmojiList.addView(emoji_list_item);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button uses this listener; the sticker items have their own.
        if (v.getId() == R.id.rl_close_emoji) {
            onCloseEmoji();
        }
    }

    public abstract void onSelectEmoji(Bitmap bitmap);

    public abstract void onCloseEmoji();
}
