/*
 * Shows a list of Quotes, each with a quote line and an author line, and gives each row four
 * actions: edit, copy, share and favorite. Favorites are loaded once in the constructor into two
 * lists kept in step, one of Quotes objects and one of their quote texts. Binding marks a row by
 * looking up its text in the text list and writes the result back onto the Quotes object. Toggling
 * a favorite flips that flag, updates both lists and rewrites the whole Quotes list as JSON into
 * default shared preferences. Edit hands the chosen Quotes to CreateQuotes as a sticky EventBus
 * event before starting that activity.
 */
package com.velnovel.muslimshare.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovel.muslimshare.CreateQuotes;
import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.classes.Quotes;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter of the RecyclerView, setting data to the list
 */
public class QuotesListAdapter extends RecyclerView.Adapter<QuotesListAdapter.MyViewHolder> {

    /**
     * Rows shown by the list, shared with the caller; onBindViewHolder sets each item's favorite
     * flag on these same objects, so the caller's list is changed in place.
     */
    private ArrayList<Quotes> dataSet;
    Context mContext;
    SharedPreferences mPreference;
    /**
     * Quote texts of favorites, index-aligned with alFavorite; setFavoriteQuotes removes the same
     * index from both lists, so they must grow and shrink together.
     */
    ArrayList<String> alFavoriteQuotes;
    /**
     * Favorite Quotes objects; this list, not alFavoriteQuotes, is what gets serialized to
     * preferences.
     */
    private ArrayList<Quotes> alFavorite;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvQuote, tvAuthor;
        RelativeLayout rlEditQuotes, rlShare, rlCopyContent, rlFavoriteQuotes;
        ImageView ivFavoriteQuotes;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvQuote = itemView.findViewById(R.id.tv_quote);
            tvAuthor = itemView.findViewById(R.id.tv_author);
            rlEditQuotes = itemView.findViewById(R.id.rl_edit_quotes);
            rlCopyContent = itemView.findViewById(R.id.rl_copy_content);
            rlShare = itemView.findViewById(R.id.rl_share);
            rlFavoriteQuotes = itemView.findViewById(R.id.rl_favorite_quotes);
            ivFavoriteQuotes = itemView.findViewById(R.id.iv_favorite_quotes);

        }
    }

    public QuotesListAdapter(Context context, ArrayList<Quotes> data) {
        dataSet = data;
        mContext = context;
        mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        alFavoriteQuotes = new ArrayList<>();
        alFavorite = new ArrayList<>();
        // Favorites are read before any row is bound, so the first bind already shows the right
        // icons.
        getFavoriteQuotes();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_quotes_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
        holder.tvQuote.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Linden Hill.otf"));
        holder.tvQuote.setText(dataSet.get(listPosition).getQuotes());

        holder.tvAuthor.setVisibility(View.VISIBLE);
        holder.tvAuthor.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Linden Hill.otf"));
        holder.tvAuthor.setText("" + dataSet.get(listPosition).getAuthor());

        // Membership is decided by quote text alone, so two items with the same text but different
        // authors share one favorite state.
        if (alFavoriteQuotes.contains(dataSet.get(listPosition).getQuotes())) {
            holder.ivFavoriteQuotes.setImageResource(R.drawable.ic_favorite);
            dataSet.get(listPosition).setFavorite(1);
        } else {
            holder.ivFavoriteQuotes.setImageResource(R.drawable.ic_favorite_border);
            dataSet.get(listPosition).setFavorite(0);
        }

        // Each clickable view carries its bound position as its tag; the listeners read the tag
        // instead of capturing listPosition, and a recycled holder gets the new position on
        // rebind.
        holder.rlEditQuotes.setTag(listPosition);
        holder.rlShare.setTag(listPosition);
        holder.rlCopyContent.setTag(listPosition);
        holder.rlFavoriteQuotes.setTag(listPosition);

        holder.rlEditQuotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = Integer.parseInt(v.getTag().toString());
                // Sticky, so CreateQuotes can still receive the Quotes after it is created and
                // registers, since the post happens before startActivity.
                EventBus.getDefault().postSticky(dataSet.get(pos));
                Intent intent = new Intent(mContext, CreateQuotes.class);
                mContext.startActivity(intent);
            }
        });

        holder.rlCopyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = Integer.parseInt(v.getTag().toString());
                // Devices below Honeycomb only have the text clipboard API; newer ones take a
                // ClipData labeled with the quote string. Both paths copy the same formatted text,
                // built from quote, author and package name, and show the same toast.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(mContext.getString(R.string.copy_quote, dataSet.get(pos).getQuotes(), dataSet.get(pos).getAuthor(), mContext.getPackageName()));
                    Functions.showToast(mContext, mContext.getString(R.string.copied), Toast.LENGTH_SHORT);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText(mContext.getString(R.string.quote), mContext.getString(R.string.copy_quote, dataSet.get(pos).getQuotes(), dataSet.get(pos).getAuthor(), mContext.getPackageName()));
                    clipboard.setPrimaryClip(clip);
                    Functions.showToast(mContext, mContext.getString(R.string.copied), Toast.LENGTH_SHORT);
                }
            }
        });

        holder.rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = Integer.parseInt(v.getTag().toString());
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The body is the quote, a newline, the author, a blank line, then a store link
                // built from the package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, dataSet.get(pos).getQuotes() + "\n" + dataSet.get(pos).getAuthor() + "\n\nvia https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                mContext.startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.share_via)));
            }
        });

        holder.rlFavoriteQuotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = Integer.parseInt(v.getTag().toString());
                // The flag is flipped first because setFavoriteQuotes branches on the new value: 1
                // means add, 0 means remove.
                if (dataSet.get(pos).getFavorite() == 1) {
                    dataSet.get(pos).setFavorite(0);
                    holder.ivFavoriteQuotes.setImageResource(R.drawable.ic_favorite_border);
                } else {
                    dataSet.get(pos).setFavorite(1);
                    holder.ivFavoriteQuotes.setImageResource(R.drawable.ic_favorite);
                }
                setFavoriteQuotes(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Appends rather than replaces, so calling this again after construction would add the stored
     * favorites to both lists a second time.
     */
    public void getFavoriteQuotes() {
        alFavorite.addAll(Functions.getFavoriteQuotes(mContext));

        // Builds the text list in the same order as alFavorite to keep the indexes aligned.
        for (int i = 0; i < alFavorite.size(); i++) {
            alFavoriteQuotes.add(alFavorite.get(i).getQuotes());
        }

    }

    /**
     * Persists after every toggle by serializing all of alFavorite with Gson and replacing the
     * previous preference value; apply() writes asynchronously.
     */
    public void setFavoriteQuotes(int pos) {
        if (dataSet.get(pos).getFavorite() == 1) {
            alFavoriteQuotes.add(dataSet.get(pos).getQuotes());
            alFavorite.add(dataSet.get(pos));
            Gson gson = new Gson();
            String json = gson.toJson(alFavorite);
            mPreference.edit().putString(Constants.PREF_FAVORITE_QUOTES, json).apply();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.favorite_string), Toast.LENGTH_SHORT).show();

        } else {
            int index = -1;
            // The scan keeps the last matching index; for example, with texts [A, B, A], removing
            // A removes index 2 and leaves the first A.
            for (int i = 0; i < alFavoriteQuotes.size(); i++) {
                if (alFavoriteQuotes.get(i).equals(dataSet.get(pos).getQuotes())) {
                    index = i;
                }
            }
            // If the text is not found, nothing is removed, but the unchanged list is still saved
            // and the unfavorite toast still shows.
            if (index != -1) {
                alFavoriteQuotes.remove(index);
                alFavorite.remove(index);
            }

            Gson gson = new Gson();
            String json = gson.toJson(alFavorite);
            mPreference.edit().putString(Constants.PREF_FAVORITE_QUOTES, json).apply();

            Toast.makeText(mContext, mContext.getResources().getString(R.string.unfavorite_string), Toast.LENGTH_SHORT).show();
        }
    }
}
