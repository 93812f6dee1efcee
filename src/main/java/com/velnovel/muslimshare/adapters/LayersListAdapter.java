/*
 * Binds each Views item to a row as text or as a picture, fades the eye of hidden layers and
 * shades the row at mSelected. Taps, eye clicks and drags all end up in the
 * OnLayerItemClickListener, and the drag handle calls the ItemTouchHelper. Neither is checked for
 * null, so setClickListener must be called before any row is touched and setTouchHelper before a
 * handle is pressed. The selection is a single index kept here and reported to the caller.
 */
package com.velnovel.muslimshare.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.classes.Views;

import java.util.ArrayList;

/**
 * Adapter of the layer list: a row per layer in canvas order (the first row is the bottom layer).
 * The list is shared with the caller, so a dragged row moves the layer in it before
 * onOrderChanged reports the new index. Tapping a row reports its index through onOrderChanged
 * as well, which selects that layer.
 */
public class LayersListAdapter extends RecyclerView.Adapter<LayersListAdapter.MyViewHolder> {

    public interface OnLayerItemClickListener {
        void onOrderChanged(int index);

        void onVisibilityChange(int index);
    }

    private ArrayList<Views> data;
    Context mContext;
    /**
     * Index of the highlighted row, changed by taps, by drags and by onUpdateSelected.
     */
    int mSelected;
    ItemTouchHelper mTouchHelper;
    OnLayerItemClickListener mClick;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlLayer;
        TextView tvLayerText;
        ImageView ivLayerImage, ivVisibility, ivDrag;

        public MyViewHolder(View itemView) {
            super(itemView);

            rlLayer = itemView.findViewById(R.id.rl_layer);
            tvLayerText = itemView.findViewById(R.id.tv_layer_text);
            ivLayerImage = itemView.findViewById(R.id.iv_layer_image);
            ivVisibility = itemView.findViewById(R.id.iv_visibility);
            ivDrag = itemView.findViewById(R.id.iv_drag);
        }
    }

    public LayersListAdapter(Context context, ArrayList<Views> data, int selected) {
        mContext = context;
        this.data = data;
        mSelected = selected;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layers_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int listPosition) {
        Views views = data.get(listPosition);
        // Type 0 is a text layer and any other type is shown by its bitmap. Both views are
        // switched each time because a recycled holder may last have shown the other kind.
        if (views.getType() == 0) {
            holder.tvLayerText.setVisibility(View.VISIBLE);
            holder.ivLayerImage.setVisibility(View.GONE);
            holder.tvLayerText.setText(views.getText());
        } else {
            holder.tvLayerText.setVisibility(View.GONE);
            holder.ivLayerImage.setVisibility(View.VISIBLE);
            holder.ivLayerImage.setImageBitmap(views.getImagebitmap());
        }
        // A hidden layer shows a faded eye.
        holder.ivVisibility.setAlpha(views.isVisible() ? 1f : 0.3f);
        if (listPosition == mSelected) {
            holder.rlLayer.setBackgroundColor(Color.parseColor("#dddddd"));
        } else {
            holder.rlLayer.setBackgroundColor(Color.WHITE);
        }

        holder.rlLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured from listPosition, because a drag moves
                // rows without rebinding them and the bound position would be stale.
                int position = holder.getAdapterPosition();
                // Rebinds every row, so the previous highlight is cleared before the listener
                // hears of the new index.
                onUpdateSelected(position);
                mClick.onOrderChanged(position);
            }
        });

        holder.ivVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                mClick.onVisibilityChange(position);
                // Only this row is rebound, so its eye alpha follows the visibility the listener
                // has just changed.
                notifyItemChanged(position);
            }
        });

        // Touching the handle starts dragging the row.
        holder.ivDrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The helper takes over the drag from the down event; returning false does not
                    // consume the touch.
                    mTouchHelper.startDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Called by SwipeAndDragHelper while a row is dragged over another: the layer moves in the
     * shared list and becomes the selected one.
     */
    public void onViewMoved(int oldPosition, int newPosition) {
        // Removing and then inserting shifts the rows in between: moving 0 to 2 in [A, B, C] gives
        // [B, C] and then [B, C, A].
        Views views = data.remove(oldPosition);
        data.add(newPosition, views);
        mSelected = newPosition;
        notifyItemMoved(oldPosition, newPosition);
        // The listener gets the layer's new index, just as a tap reports it.
        mClick.onOrderChanged(newPosition);
    }

    public void setData(ArrayList<Views> data) {
        // Replaces the list reference itself, so later moves act on the new list; mSelected keeps
        // its old value.
        this.data = data;
        notifyDataSetChanged();
    }

    public void onUpdateSelected(int selected) {
        mSelected = selected;
        notifyDataSetChanged();
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.mTouchHelper = touchHelper;
    }

    public void setClickListener(OnLayerItemClickListener clickListener) {
        this.mClick = clickListener;
    }
}
