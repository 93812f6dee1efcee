package com.velnovel.muslimshare.customclass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.velnovel.muslimshare.CropImageActivity;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Opens the system image picker and the app's crop screen for an activity. Results come back to
 * that activity's onActivityResult under the request codes passed here.
 */
public class ImagePickerUtility {

    Activity mActivity;
    String mChooserTitle;
    int mSize;

    /**
     * size is handed to Functions.getBitmapFromUri, which halves a picked image while its shorter
     * side stays at or above size. The third argument is not used by this picker.
     */
    public ImagePickerUtility(Activity activity, String chooserTitle, int type, int size) {
        this.mActivity = activity;
        this.mChooserTitle = chooserTitle;
        this.mSize = size;
    }

    public void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(intent, mChooserTitle), requestCode);
    }

    /**
     * Decodes the picked image from the result's Uri. Returns null if it cannot be opened.
     */
    public Bitmap onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        try {
            bitmap = Functions.getBitmapFromUri(mActivity, data.getData(), mSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void startCropImage(File file) {
        startCrop(file, false, Constants.REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * The canvas is square, so a background is cropped to a square.
     */
    public void startCropBg(File file) {
        startCrop(file, true, Constants.REQUEST_CODE_CROP_BACKGROUND);
    }

    void startCrop(File file, boolean square, int requestCode) {
        Intent intent = new Intent(mActivity, CropImageActivity.class);
        intent.putExtra(CropImageActivity.IMAGE_PATH, file.getAbsolutePath());
        intent.putExtra(CropImageActivity.SQUARE, square);
        mActivity.startActivityForResult(intent, requestCode);
    }
}
