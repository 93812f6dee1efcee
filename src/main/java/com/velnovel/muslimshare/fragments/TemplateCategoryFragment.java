/*
 * Lists, for one category taken from TemplatesCategoryActivity.alBackgrounds, a row of thumbnails
 * in llBackgroundsList, each with a local .jpg path under the category folder and a server URL
 * from Functions.bgImageUrl. onCreateView must set the category, folder and list before
 * setBackgroundsList reads them. A thumbnail tap gives the host, through ViewBGOnClick, the file
 * path if the file exists, or the URL otherwise. A tap on the download label runs download, which
 * writes the file, hides that label and sets CreateQuotes.flagRefreshTemplates.
 */
package com.velnovel.muslimshare.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.muslimshare.CreateQuotes;
import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.TemplatesCategoryActivity;
import com.velnovel.muslimshare.classes.BackgroundCategory;
import com.velnovel.muslimshare.interfaces.ApiInterface;
import com.velnovel.muslimshare.interfaces.ViewBGOnClick;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One tab of TemplatesCategoryActivity: the backgrounds of the category at the "index" argument.
 * A background already downloaded to the sdcard folder of its category shows from that file,
 * the others from the server.
 */
public class TemplateCategoryFragment extends Fragment {
    Context mContext;
    ViewBGOnClick mViewBGOnClick;
    BackgroundCategory mCategory;
    LinearLayout llBackgroundsList;
    /**
     * Ends in File.separator so each background's file name can be appended directly.
     */
    String folder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_template_category, container, false);
        mContext = getActivity();
        // The host activity must implement ViewBGOnClick, or this cast throws ClassCastException.
        mViewBGOnClick = (ViewBGOnClick) getActivity();
        // The "index" argument picks the category by position; Bundle.getInt yields 0 when the key
        // is absent, and an index outside the list throws.
        mCategory = TemplatesCategoryActivity.alBackgrounds.get(getArguments().getInt("index"));
        // For a category named Nature this is the external storage root, then
        // Constants.directory_saved_backgrounds, then Nature and a separator.
        folder = Environment.getExternalStorageDirectory().toString() + Constants.directory_saved_backgrounds + mCategory.getName() + File.separator;
        llBackgroundsList = view.findViewById(R.id.ll_backgrounds_list);

        setBackgroundsList();
        return view;
    }

    public void setBackgroundsList() {
        for (int i = 0; i < mCategory.getAlBackgroundCategory().size(); i++) {
            // Inflated with the list as parent for its layout parameters but not attached; addView
            // at the end of the loop attaches it.
            View layoutView = LayoutInflater.from(mContext).inflate(R.layout.item_template_background, llBackgroundsList, false);
            ImageView ivBackground = layoutView.findViewById(R.id.iv_background);
            final TextView tvDownload = layoutView.findViewById(R.id.tv_download);

            // For a background named sky the file is the category folder plus sky.jpg; final so
            // the listeners below can capture it.
            final File file = new File(folder + mCategory.getAlBackgroundCategory().get(i).getName() + ".jpg");
            final String url = Functions.bgImageUrl("backgrounds", mCategory.getName(), mCategory.getAlBackgroundCategory().get(i).getName());

            RequestOptions options = new RequestOptions();
            // Thumbnails are decoded at 400 by 400 and kept out of Glide's disk cache.
            options.override(400, 400);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);

            // The label is hidden here only for files present when the list is built; a later
            // download hides it in download instead.
            if (file.exists()) {
                tvDownload.setVisibility(View.GONE);
                Glide.with(mContext).load(Uri.fromFile(file)).apply(options).into(ivBackground);
            } else {
                Glide.with(mContext).load(url).apply(options).into(ivBackground);
            }

            ivBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at the tap, so a background downloaded meanwhile previews from its file.
                    if (file.exists()) {
                        mViewBGOnClick.OnClick(true, file.getAbsolutePath());
                    } else {
                        mViewBGOnClick.OnClick(false, url);
                    }
                }
            });

            tvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row's label so only that row's label is hidden on success.
                    download(url, file, tvDownload);
                }
            });

            llBackgroundsList.addView(layoutView);
        }
    }

    /**
     * Saves the image into the category's folder and asks the editor to list its folders again.
     * On failure the download button stays, so the user can try again.
     */
    public void download(String url, final File file, final View vDownload) {
        // A new Retrofit client is built per download; the @Url value is resolved against
        // Constants.apiUrl.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.apiUrl).build();
        ApiInterface mInterface = retrofit.create(ApiInterface.class);
        mInterface.download(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx response has no body and writes nothing.
                if (response.isSuccessful()) {
                    try {
                        // Creates the category folder on the first download into it.
                        file.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(file);
                        // The whole body is read into memory before being written.
                        out.write(response.body().bytes());
                        out.close();
                        CreateQuotes.flagRefreshTemplates = true;
                        vDownload.setVisibility(View.GONE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
