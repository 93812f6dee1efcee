/*
 * Lists saved quote projects by folder name, showing for each row the image file "icon" inside
 * that folder, under the external storage directory plus Constants.directory_saved_quotes. Tapping
 * the image or the edit control opens CreateQuotes with the folder name in the "folder" extra.
 * Delete asks for confirmation, then passes the position to the AdapterItemOnClick given to
 * setClickListener and refreshes the whole list. That listener must be set before a delete is
 * confirmed.
 */
package com.velnovel.muslimshare.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnovel.muslimshare.CreateQuotes;
import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.interfaces.AdapterItemOnClick;
import com.velnovel.muslimshare.utils.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter of the RecyclerView, setting data to the list of saved and edited quotes
 */
public class SavedQuotesListAdapter extends RecyclerView.Adapter<SavedQuotesListAdapter.MyViewHolder> {

    /**
     * Folder names, one per row, shared with the caller; the adapter never removes from this list
     * itself, so the refresh after a delete only changes rows if the callback edits this same
     * list.
     */
    private ArrayList<String> data;
    Activity mContext;
    AdapterItemOnClick mClick;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView ivQuote;
        LinearLayout llDelete, llEdit;

        public MyViewHolder(View itemView) {
            super(itemView);

            ivQuote = itemView.findViewById(R.id.iv_quote);
            llDelete = itemView.findViewById(R.id.ll_delete);
            llEdit = itemView.findViewById(R.id.ll_edit);
        }
    }

    public SavedQuotesListAdapter(Activity context, ArrayList<String> data) {
        this.data = data;
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_saved_quote_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
        String direct = Environment.getExternalStorageDirectory().toString() + Constants.directory_saved_quotes;
        File directory = new File(direct);
        // The path is directory/<folder>/icon; if the file is missing or unreadable, decodeFile
        // returns null and the image view is cleared.
        File file = new File(directory, data.get(listPosition) + "/icon");
        holder.ivQuote.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

        // The position is stored as a tag so the listener reads the row bound at click time rather
        // than a captured value.
        holder.ivQuote.setTag(listPosition);
        holder.ivQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Integer.parseInt(v.getTag().toString());
                Intent intent = new Intent(mContext, CreateQuotes.class);
                // Uses the same extra as the edit control, so both taps open the editor on this
                // folder.
                intent.putExtra("folder", data.get(i));
                mContext.startActivity(intent);
            }
        });

        holder.llEdit.setTag(listPosition);
        holder.llEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Integer.parseInt(v.getTag().toString());
                Intent intent = new Intent(mContext, CreateQuotes.class);
                intent.putExtra("folder", data.get(i));
                mContext.startActivity(intent);
            }
        });

        holder.llDelete.setTag(listPosition);
        holder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // Not cancelable by back press or outside touch, so only the two buttons close the
                // dialog.
                builder.setMessage(mContext.getResources().getString(R.string.msg_delete_quote))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getResources()
                                        .getString(R.string.delete),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        int i = Integer.parseInt(v.getTag().toString());
                                        // Action code 0 marks a delete; mClick stays null until
                                        // setClickListener is called.
                                        mClick.OnClick(0, i);
                                        // Full refresh, since the adapter does not know which row
                                        // the callback removed.
                                        SavedQuotesListAdapter.this.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setClickListener(AdapterItemOnClick clickListener) {
        this.mClick = clickListener;
    }
}
