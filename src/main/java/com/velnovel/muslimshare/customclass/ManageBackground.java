/*
 * Builds the background editor panel: a row of templates, an overlay color, an overlay-opacity
 * slider and a blur switch, with each user action forwarded to an abstract callback for the
 * subclass to apply. Before inflating, the constructor scans a folder under external storage for
 * subfolders of files, and these folders are listed ahead of the bundled asset templates. Tapping
 * a folder opens a second list of its images, and the back control hides it again. setDetails
 * pushes an existing Backgrounds state into the controls, which also fires the slider and switch
 * callbacks when values change.
 */
package com.velnovel.muslimshare.customclass;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.classes.Backgrounds;
import com.velnovel.muslimshare.classes.FolderDetails;
import com.velnovel.muslimshare.classes.FolderImageDetails;
import com.velnovel.muslimshare.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public abstract class ManageBackground extends RelativeLayout implements View.OnClickListener {
    Context mContext;
    RelativeLayout rlClose, rlBackgroundColor, rlBackgroundGradient, rlAddBackgroundImage, rlBack, rlStore;
    LinearLayout llTemplatesList, llFolderTemplatesList, llFolderImages;
    TextView tvOverlayColor;
    SeekBar sbOverlayBg;
    Switch swBlurBg;
    /**
     * External storage root path, prefixed to Constants.directory_saved_backgrounds when scanning.
     */
    String root;
    /**
     * Filled by getSdcardFolders; each entry has at least one image, which setTemplatesList relies
     * on for its thumbnails.
     */
    ArrayList<FolderDetails> alBgFolder;

    public ManageBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        root = Environment.getExternalStorageDirectory().toString();
        // Must run after root is set and before setTemplatesList, which sizes its loop from
        // alBgFolder.
        getSdcardFolders();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.layout_backgrounds, null);

        rlClose = layoutView.findViewById(R.id.rl_close);
        rlBackgroundColor = layoutView.findViewById(R.id.rl_background_color);
        rlBackgroundGradient = layoutView.findViewById(R.id.rl_background_gradient);
        rlAddBackgroundImage = layoutView.findViewById(R.id.rl_add_background_image);
        rlBack = layoutView.findViewById(R.id.rl_back);
        rlStore = layoutView.findViewById(R.id.rl_store);
        llTemplatesList = layoutView.findViewById(R.id.ll_templates_list);
        llFolderTemplatesList = layoutView.findViewById(R.id.ll_folder_templates_list);
        llFolderImages = layoutView.findViewById(R.id.ll_folder_images);
        tvOverlayColor = layoutView.findViewById(R.id.tv_overlay_color);
        sbOverlayBg = layoutView.findViewById(R.id.sb_overlay_bg);
        swBlurBg = layoutView.findViewById(R.id.sw_blur_bg);

        // Opacity range is 0 to 100; the raw progress goes to onChangeOverlayOpacity, including
        // changes made by setDetails.
        sbOverlayBg.setMax(100);
        sbOverlayBg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onChangeOverlayOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Fires whenever the checked state changes, whether from a user toggle or from setChecked
        // in setDetails.
        swBlurBg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onBlur(isChecked);
            }
        });

        rlClose.setOnClickListener(this);
        rlBackgroundColor.setOnClickListener(this);
        rlBackgroundGradient.setOnClickListener(this);
        rlAddBackgroundImage.setOnClickListener(this);
        rlStore.setOnClickListener(this);
        tvOverlayColor.setOnClickListener(this);
        rlBack.setOnClickListener(this);

        // Appends rows to llTemplatesList without clearing it first.
        setTemplatesList();

        addView(layoutView);
    }

    public abstract void onClose();

    public abstract void onSelectBgColor();

    public abstract void onSelectGradientColor();

    public abstract void onSelectBgImage();

    public abstract void onSelectTemplate(int position);

    public abstract void onSelectSdcardTemplate(String currImage);

    public abstract void onOverlayColorChange();

    public abstract void onChangeOverlayOpacity(int opacity);

    public abstract void onTemplateStore();

    public abstract void onBlur(boolean enable);

    /**
     * Positions below alBgFolder.size() are folders, and the rest load Constants.alBackgrounds[i -
     * alBgFolder.size()]. Example: with 2 folders and 3 assets, positions 0 and 1 are folders and
     * position 4 loads alBackgrounds[2].
     */
    public void setTemplatesList() {
        // Sdcard folders come first, followed by the bundled asset templates
        for (int i = 0; i < Constants.alBackgrounds.length + alBgFolder.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            RequestOptions options = new RequestOptions();
            // Thumbnails are decoded at 120x120 and never written to Glide's disk cache.
            options.override(120, 120);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);

            View layoutView;
            // True exactly when i < alBgFolder.size().
            if (alBgFolder.size() > 0 && i <= alBgFolder.size() - 1) {
                layoutView = inflater.inflate(R.layout.item_background_folder, null);
                TextView tvCategoryName = layoutView.findViewById(R.id.tv_category_name);
                ImageView ivThumb = layoutView.findViewById(R.id.iv_thumb);
                ImageView ivFolder = layoutView.findViewById(R.id.iv_folder);

                tvCategoryName.setText(alBgFolder.get(i).getName());
                ivFolder.setColorFilter(Color.parseColor("#f4f4f4"));
                // get(0) always has an element because getSdcardFolders drops empty folders; the
                // stored name is an absolute file path.
                Glide.with(mContext).load(Uri.fromFile(new File(alBgFolder.get(i).getAlFolderImageDetails().get(0).getName()))).apply(options).into(ivThumb);

                // The tag carries the folder position to the listener, which reads it back through
                // its string form.
                layoutView.setTag(i);
                layoutView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = Integer.parseInt(v.getTag().toString());
                        // Shows the folder panel, then fills it with that folder's images; rl_back
                        // hides it again.
                        llFolderImages.setVisibility(VISIBLE);
                        setFolderTemplatesList(index);
                    }
                });
            } else {
                layoutView = inflater.inflate(R.layout.item_imoji_list, null);
                ImageView ivEmoji = layoutView.findViewById(R.id.iv_emoji);

                layoutView.setTag(i);

                Glide.with(mContext).load(Uri.parse("file:///android_asset" + File.separator + "templates" + File.separator + Constants.alBackgrounds[i - alBgFolder.size()])).apply(options).into(ivEmoji);

                layoutView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = Integer.parseInt(v.getTag().toString());
                        // Subtracts the folder count, so the callback gets an index into
                        // Constants.alBackgrounds rather than a row position.
                        onSelectTemplate(index - alBgFolder.size());
                    }
                });
            }

            llTemplatesList.addView(layoutView);
        }
    }

    /**
     * Clears the previous folder's images first, so switching folders replaces the list instead of
     * appending to it.
     */
    public void setFolderTemplatesList(final int selectedIndex) {
        llFolderTemplatesList.removeAllViews();

        for (int i = 0; i < alBgFolder.get(selectedIndex).getAlFolderImageDetails().size(); i++) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutView = inflater.inflate(R.layout.item_imoji_list, null);

            RequestOptions options = new RequestOptions();
            options.override(120, 120);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);

            ImageView ivEmoji = layoutView.findViewById(R.id.iv_emoji);

            FolderImageDetails folderImageDetails = alBgFolder.get(selectedIndex).getAlFolderImageDetails().get(i);

            Glide.with(mContext).load(Uri.fromFile(new File(folderImageDetails.getName()))).apply(options).into(ivEmoji);

            // The tag is the image position within the selected folder; selectedIndex is final so
            // the listener can capture it.
            layoutView.setTag(i);

            layoutView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    // Passes the absolute file path of the tapped image.
                    onSelectSdcardTemplate(alBgFolder.get(selectedIndex).getAlFolderImageDetails().get(index).getName());
                }
            });

            llFolderTemplatesList.addView(layoutView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_close) {
            onClose();
        } else if (v.getId() == R.id.rl_background_color) {
            onSelectBgColor();
        } else if (v.getId() == R.id.rl_background_gradient) {
            onSelectGradientColor();
        } else if (v.getId() == R.id.rl_add_background_image) {
            onSelectBgImage();
        } else if (v.getId() == R.id.tv_overlay_color) {
            onOverlayColorChange();
        } else if (v.getId() == R.id.rl_store) {
            onTemplateStore();
        } else if (v.getId() == R.id.rl_back) {
            // Back only hides the folder panel; its rows stay until the next
            // setFolderTemplatesList.
            llFolderImages.setVisibility(GONE);
        }
    }

    /**
     * Does nothing for null. Otherwise it sets the controls, which in turn fire
     * onChangeOverlayOpacity and onBlur when the values differ from the current ones.
     */
    public void setDetails(Backgrounds backgrounds) {
        if (backgrounds != null) {
            tvOverlayColor.setBackgroundColor(backgrounds.getOverlayColor());
            sbOverlayBg.setProgress(backgrounds.getOverlayOpacity());

            if (backgrounds.isBlur()) {
                swBlurBg.setChecked(true);
            } else {
                swBlurBg.setChecked(false);
            }
        }
    }

    /**
     * Rebuilds alBgFolder from scratch. Each direct child of the saved-backgrounds directory
     * becomes a folder entry, and each of its children becomes an image entry holding its absolute
     * path, with no filtering by file type. listFiles returns null for a missing path or a
     * non-directory, which leaves the list empty or the folder without images. Folder ids are
     * listing positions, so they can skip values where empty folders were dropped.
     */
    public void getSdcardFolders() {
        alBgFolder = new ArrayList<>();
        File[] myFolder = new File(root + Constants.directory_saved_backgrounds).listFiles();
        if (myFolder != null) {
            for (int i = 0; i < myFolder.length; i++) {
                FolderDetails folderDetails = new FolderDetails();
                folderDetails.setId(i);
                folderDetails.setName(myFolder[i].getName());

                // Rebuilds the same path as myFolder[i]; a plain file here lists as null and so
                // yields no images.
                File[] folderImages = new File(root + Constants.directory_saved_backgrounds + File.separator + myFolder[i].getName() + File.separator).listFiles();
                ArrayList<FolderImageDetails> alFolderImageDetails = new ArrayList<>();
                if (folderImages != null) {
                    for (int j = 0; j < folderImages.length; j++) {
                        FolderImageDetails folderImageDetails = new FolderImageDetails();
                        folderImageDetails.setId(j);
                        folderImageDetails.setName(folderImages[j].getAbsolutePath());

                        alFolderImageDetails.add(folderImageDetails);
                    }
                }

                folderDetails.setAlFolderImageDetails(alFolderImageDetails);

                // Only folders containing images are listed
                if (alFolderImageDetails.size() > 0) {
                    alBgFolder.add(folderDetails);
                }
            }
        }
    }
}
