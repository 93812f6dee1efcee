/*
 * Holds two parallel lists, titles and icon resource ids, and binds entry i of each to row i. The
 * row count comes from the titles, so the icon list must be at least as long or binding throws.
 * The click handler calls the listener without a null check, so setClickListener must run before
 * the first tap.
 */
package com.velnovel.muslimshare.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.interfaces.AdapterItemOnClick;

import java.util.ArrayList;

/**
 * Adapter of the editor's horizontal menu: an icon and a title per item, in the same order. A tap
 * reports the item's position as the second argument of AdapterItemOnClick.OnClick.
 */
public class MenuListListAdapter extends RecyclerView.Adapter<MenuListListAdapter.MyViewHolder> {

    private ArrayList<String> alTitle;
    private ArrayList<Integer> alIcon;
    Context mContext;
    AdapterItemOnClick mClick;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llMenu;
        ImageView ivMenuIcon;
        TextView tvMenuTitle;

        public MyViewHolder(View itemView) {
            super(itemView);

            llMenu = itemView.findViewById(R.id.ll_menu);
            ivMenuIcon = itemView.findViewById(R.id.iv_menu_icon);
            tvMenuTitle = itemView.findViewById(R.id.tv_menu_title);
        }
    }

    public MenuListListAdapter(Context context, ArrayList<String> titles, ArrayList<Integer> icons) {
        mContext = context;
        alTitle = titles;
        alIcon = icons;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
        holder.ivMenuIcon.setImageResource(alIcon.get(listPosition));
        holder.tvMenuTitle.setText(alTitle.get(listPosition));

        // The bound position travels in the view's tag and is read back as text and parsed when
        // tapped.
        holder.llMenu.setTag(listPosition);
        holder.llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is always 0 from this adapter; only the second tells which
                // item was tapped.
                mClick.OnClick(0, Integer.parseInt(v.getTag().toString()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return alTitle.size();
    }

    public void setClickListener(AdapterItemOnClick clickListener) {
        this.mClick = clickListener;
    }
}
