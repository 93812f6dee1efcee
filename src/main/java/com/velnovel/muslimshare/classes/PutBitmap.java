package com.velnovel.muslimshare.classes;

import android.graphics.Bitmap;

/**
 * Hands a bitmap to the next screen as a sticky event.
 */
public class PutBitmap {
    Bitmap mBitmap;

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }
}
