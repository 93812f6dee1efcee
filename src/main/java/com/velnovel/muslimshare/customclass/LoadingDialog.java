/*
 * Wraps a non-cancelable Dialog showing R.layout.layout_loading; the dialog is built once in the
 * constructor, and show and dismiss then act on that same instance.
 */
package com.velnovel.muslimshare.customclass;

import android.app.Dialog;
import android.content.Context;

import com.velnovel.muslimshare.R;

public class LoadingDialog {
    Context mContext;
    Dialog adLoading;

    public LoadingDialog(Context context) {
        this.mContext = context;
        dialogLoading();
    }

    public void dialogLoading() {
        adLoading = new Dialog(mContext);
        adLoading.setCancelable(false);
        adLoading.setCanceledOnTouchOutside(false);
        adLoading.setContentView(R.layout.layout_loading);
    }

    public void show() {
        adLoading.show();
    }

    public void dismiss() {
        adLoading.dismiss();
    }
}
