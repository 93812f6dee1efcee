/*
 * Builds an editor panel for a multi-color linear gradient. It inflates a layout with a color
 * list, a live preview and a spinner of gradient types, and keeps the chosen colors in alColors
 * and the spinner position in orientationIndex. init must run before anything else touches
 * alColors, because that list is only created there. Each add or remove rebuilds the list and then
 * redraws the preview. Pressing set hands the colors, the orientation and a comma-joined string to
 * the subclass, while cancel only delegates.
 */
package com.velnovel.muslimshare.customclass;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public abstract class GradientColor extends RelativeLayout implements View.OnClickListener {
    Context mContext;
    Views mViews;
    LinearLayout llGradientColorList, llNotes, llAddColor;
    RelativeLayout rlAddColors;
    TextView tvSet, tvCancel;
    ImageView ivGradientPreview;
    Spinner sprGradientType;
    /**
     * Spinner position; Functions.gradientOrintation turns it into the drawable orientation, and
     * it is also handed back to set as the index.
     */
    int orientationIndex = 0;
    /**
     * Null until init runs; holds ARGB ints in display order, which is also the order the gradient
     * uses.
     */
    ArrayList<Integer> alColors;
    /**
     * True until the spinner's first selection callback has been seen, so that callback does not
     * redraw.
     */
    boolean init = true;

    public GradientColor(Context context, AttributeSet attrs, Views views) {
        super(context, attrs);
        this.mContext = context;
        this.mViews = views;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and only attached as a child at the end of the constructor, so
        // every lookup below goes through layoutView.
        View layoutView = inflater.inflate(R.layout.layout_gradient, null);

        llGradientColorList = layoutView.findViewById(R.id.ll_gradient_color_list);
        llNotes = layoutView.findViewById(R.id.ll_notes);
        llAddColor = layoutView.findViewById(R.id.ll_add_color);
        rlAddColors = layoutView.findViewById(R.id.rl_add_colors);
        tvSet = layoutView.findViewById(R.id.tv_set);
        tvCancel = layoutView.findViewById(R.id.tv_cancel);
        ivGradientPreview = layoutView.findViewById(R.id.iv_gradient_preview);
        sprGradientType = layoutView.findViewById(R.id.spr_gradient_type);

        // Spinner items come from Constants.alGradientTypes, so a position here is the
        // orientationIndex used everywhere else.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_center_item, Arrays.asList(Constants.alGradientTypes));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprGradientType.setAdapter(dataAdapter);

        rlAddColors.setOnClickListener(this);
        llAddColor.setOnClickListener(this);
        tvSet.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        sprGradientType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from the initial adapter setup and is ignored
                if (!init) {
                    init = false;
                    orientationIndex = position;
                    setGradient();
                }
                // Cleared on every call, so only the very first selection is skipped.
                init = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        addView(layoutView);
    }

    /**
     * Called from both add-color controls; the subclass decides how a color is obtained, and
     * addColor is the method that appends it here.
     */
    public abstract void addGradientColor();

    /**
     * Receives the spinner position, the matching orientation, the colors as an array and the same
     * colors joined with commas.
     */
    public abstract void set(int index, GradientDrawable.Orientation orientation, int[] color, String strColor);

    public abstract void cancel();

    /**
     * Copies the elements into a new list, so later removals here leave currColors untouched.
     */
    public void init(ArrayList<Integer> currColors, int currIndex) {
        orientationIndex = currIndex;
        sprGradientType.setSelection(currIndex);
        alColors = new ArrayList<>();
        alColors.addAll(currColors);
        // The list is built before the preview, so both reflect the same alColors.
        setColorList();
        setGradient();
    }

    public void addColor(int color) {
        alColors.add(color);
        setColorList();
        setGradient();
    }

    /**
     * Rebuilds every row from scratch, and each remove button is tagged with its row's position.
     */
    public void setColorList() {
        llGradientColorList.removeAllViews();

        for (int i = 0; i < alColors.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutView = inflater.inflate(R.layout.item_gradient_color_list, null);

            RelativeLayout rlGradientColor = layoutView.findViewById(R.id.rl_gradient_color);
            RelativeLayout rlRemoveColor = layoutView.findViewById(R.id.rl_remove_color);

            rlGradientColor.setBackgroundColor(alColors.get(i));

            rlRemoveColor.setTag(i);
            rlRemoveColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    // index is a primitive int, so this removes by position, not by value. The
                    // full rebuild afterwards renumbers the tags to match the shifted entries; for
                    // example, removing row 0 of [red, green, blue] leaves [green, blue] tagged 0
                    // and 1.
                    alColors.remove(index);
                    setColorList();
                    setGradient();
                }
            });

            llGradientColorList.addView(layoutView);
        }
    }

    /**
     * Draws only with at least two colors; with zero or one it shows the notes and a white preview
     * instead.
     */
    public void setGradient() {
        if (alColors.size() > 1) {
            llNotes.setVisibility(GONE);
            // Unboxes the list into the int[] that GradientDrawable takes.
            int[] color = new int[alColors.size()];
            int j = 0;
            for (int i : alColors) {
                color[j] = i;
                j++;
            }
            GradientDrawable colorDrawable = new GradientDrawable(Functions.gradientOrintation(orientationIndex), color);
            colorDrawable.setCornerRadius(0f);
            ivGradientPreview.setBackground(colorDrawable);
        } else {
            llNotes.setVisibility(VISIBLE);
            ivGradientPreview.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_add_colors) {
            addGradientColor();
        } else if (v.getId() == R.id.ll_add_color) {
            addGradientColor();
        } else if (v.getId() == R.id.tv_set) {
            // Uses the same two-color minimum as the preview; with fewer colors a toast is shown
            // and set is not called.
            if (alColors.size() > 1) {
                int[] color = new int[alColors.size()];
                int j = 0;
                for (int i : alColors) {
                    color[j] = i;
                    j++;
                }
                // Joins the boxed ints in decimal, e.g. opaque red and blue give
                // "-65536,-16776961".
                String strColor = TextUtils.join(",", alColors);

                set(orientationIndex, Functions.gradientOrintation(orientationIndex), color, strColor);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.gradient_color), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tv_cancel) {
            cancel();
        }
    }
}
