/*
 * Shows a finished quote image and lets the user save it as a JPEG, share it, or store it as a
 * reusable design. The bitmap arrives through the sticky PutBitmap event and the layout data
 * through the sticky ViewsData event. Without a bitmap the activity closes at once. onClick sets
 * type, and save() uses it to choose the file name and to choose between a media scan and
 * shareIntent. A design save runs in SaveDesignAsync, which shares the mTime stamp with save(). An
 * interstitial ad, requested only when a network is present at creation, is shown after save()
 * while flagAd is true.
 */
package com.velnovel.muslimshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnovel.muslimshare.classes.PutBitmap;
import com.velnovel.muslimshare.classes.ViewsData;
import com.velnovel.muslimshare.customclass.LoadingDialog;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;
import com.velnovel.muslimshare.utils.RatingUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SaveActivity extends AppCompatActivity implements View.OnClickListener{
    ImageView ivQuote;
    Context mContext;
    /**
     * Screen size in pixels, filled in onCreate; its width sets both the square preview and the
     * design thumbnail.
     */
    Point size;
    LinearLayout llSave, llShare,llBack,llSaveDesign;
    Bitmap mBitmap = null;
    /**
     * 0 means save to the quotes folder, 1 means share; onClick sets it right before calling
     * save(), which reads it twice.
     */
    int type = 0;
    ViewsData mViewsData;
    LoadingDialog mLoading;
    /**
     * mTime holds a yyyyMMddHHmmss stamp. SaveDesignAsync always replaces it, while save() fills
     * it only when empty, so later image saves reuse the last stamp and write to the same file
     * name.
     */
    String mTime = "", imagename = "";
    /**
     * True only between onResume and onPause, so the interstitial is never shown while the
     * activity is in the background.
     */
    boolean flagAd = true;
    /**
     * Stays null when there was no network in onCreate; save() checks for null before using it.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is set before the content view is attached, so the layout starts out
        // full screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_quote);
        mContext = this;
        mLoading = new LoadingDialog(mContext);

        Display display = getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);

        AdView mAdView = findViewById(R.id.adView);
        if (Functions.isNetworkAvailable(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // A sticky event stays posted after delivery, so the bitmap can be read here after the
        // previous screen posted it; onDestroy does not remove this event.
        if (EventBus.getDefault().getStickyEvent(PutBitmap.class) != null) {
            mBitmap = EventBus.getDefault().getStickyEvent(PutBitmap.class).getmBitmap();
        }

        if (Functions.isNetworkAvailable(this)) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_ad_id));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mInterstitialAd.loadAd(adRequest);
        }

        ivQuote = findViewById(R.id.iv_quote);
        llSave = findViewById(R.id.ll_save);
        llSaveDesign = findViewById(R.id.ll_save_design_click);
        llShare = findViewById(R.id.ll_share);
        llBack = findViewById(R.id.ll_back);

        // The width is used for both sides, so on a 1080-pixel-wide screen the preview is 1080 by
        // 1080.
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(size.x, size.x);
        ivQuote.setLayoutParams(para);
        if (mBitmap != null) {

            // ViewsData is optional; when it is absent mViewsData stays null and is passed on as
            // null to saveDesignData.
            if (EventBus.getDefault().getStickyEvent(ViewsData.class) != null) {
                mViewsData = EventBus.getDefault().getStickyEvent(ViewsData.class);
            }
            ivQuote.setImageBitmap(mBitmap);

        } else {
            // With nothing to show or save the activity finishes; the listeners below are still
            // attached, but the screen is already closing.
            finish();
        }

        llSave.setOnClickListener(this);
        llSaveDesign.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The rating dialog follows only the save-to-folder path, not sharing; a design save opens
        // it in onPostExecute instead.
        if(v.getId()==R.id.ll_save){
            type = 0;
            save();

            RatingUtility ratingUtility = new RatingUtility(SaveActivity.this);
            ratingUtility.openDialog();
        }else if(v.getId()==R.id.ll_save_design_click){
            // A new task is created on every click because an AsyncTask instance can be executed
            // only once.
            new SaveDesignAsync().execute();
        }else if(v.getId()==R.id.ll_share){
            type = 1;
            save();
        }else if(v.getId()==R.id.ll_back){
            onBackPressed();
        }
    }

    class SaveDesignAsync extends AsyncTask<Void,String,Void>{

        /**
         * The constructor runs on the clicking thread and stamps mTime with the current time, so
         * each design gets its own stamp.
         */
        SaveDesignAsync(){
            mTime = new SimpleDateFormat(
                    "yyyyMMddHHmmss").format(Calendar.getInstance()
                    .getTime());
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String[] PERMISSIONS = {
                    WRITE_EXTERNAL_STORAGE,
                    READ_EXTERNAL_STORAGE
            };

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // The runtime request covers API 23 and later; the call returns immediately and
                // the task goes on without waiting for the user's answer.
                requestPermissions(PERMISSIONS, 300);
            }

            mLoading.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The thumbnail is half the screen width on each side, for example 540 by 540 on a
            // 1080-pixel screen, and it is built off the main thread.
            Bitmap imBitmap = Functions.getResizedBitmap(mBitmap, size.x / 2, size.x / 2);
            Functions.saveDesignData(mContext, mViewsData, mTime, imBitmap, null, "Design Saved");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Hands the new design's stamp to CreateQuotes through its static field.
            CreateQuotes.refreshFolder = mTime;

            Toast.makeText(mContext,getResources().getString(R.string.msg_design_saved),Toast.LENGTH_SHORT).show();

            mLoading.dismiss();

            RatingUtility ratingUtility = new RatingUtility(SaveActivity.this);
            ratingUtility.openDialog();
        }
    }

    public void save() {

        String[] PERMISSIONS = {
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE
        };

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(PERMISSIONS, 300);
        }

        if (type == 0) {
            // For example a stamp of 14 digits gives "quote" plus those digits plus ".jpg".
            // Sharing always writes plain "quote.jpg", which replaces the previous shared copy.
            if (mTime.equals("")) {
                mTime = new SimpleDateFormat(
                        "yyyyMMddHHmmss").format(Calendar.getInstance()
                        .getTime());
            }
            imagename = "quote" + mTime;
        } else {
            imagename = "quote";
        }

        OutputStream outStream = null;
        try {
            // The folder is the external storage root followed by Constants.directory_quotes. It
            // is not created here, so a failure to open the stream ends up in the catch below.
            File file = new File(
                    Environment.getExternalStorageDirectory()
                            + Constants.directory_quotes);

            File file2 = new File(file, imagename + ".jpg");
            outStream = new FileOutputStream(file2);
            // JPEG quality 90 on a 0 to 100 scale; the stream is flushed and closed before the
            // file is scanned or shared.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            outStream.flush();
            outStream.close();

            if (type == 0) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_image_saved), Toast.LENGTH_SHORT).show();


                // Registers the new file with the media store so gallery apps can list it; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(this, new String[] { file2.toString()}, null,new MediaScannerConnection.OnScanCompletedListener(){
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });


                // A scan broadcast for the whole folder is also sent. Below API 24 it uses a plain
                // file URI, and from API 24 on a FileProvider content URI, because file URIs in
                // intents are rejected there.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Intent mediaIntent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                                    + Constants.directory_quotes)));
                    mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendBroadcast(mediaIntent);
                }else {
                    Uri file_uri1 = FileProvider.getUriForFile(this,
                            "com.velnovel.muslimshare.fileprovider",
                            new File(Environment.getExternalStorageDirectory() + Constants.directory_quotes));
                    Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, file_uri1);
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendBroadcast(intent1);
                }

            } else {
                // Share path (type 1): the file that was just written is handed to the share
                // intent.
                shareIntent(file2);
            }

        } catch (Exception e) {
            // Any failure in writing, scanning or sharing is only printed; the ad check below
            // still runs.
            e.printStackTrace();
        }

        // The ad follows both save and share, but only once it has loaded and only while the
        // activity is in the foreground.
        if(mInterstitialAd!=null && mInterstitialAd.isLoaded() && flagAd) {
            mInterstitialAd.show();
        }

    }


    /**
     * Builds an ACTION_SEND intent with the app name as subject and Constants.shareText plus a
     * store link made from the package name. The JPEG is attached as the stream, through a
     * FileProvider content URI from API 24 on; the read grant lets the receiving app open it. The
     * authority string must match the app's declared provider.
     */
    public void shareIntent(File outputFile) {

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT,
                mContext.getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, Constants.shareText
                + "\nvia https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
        share.setType("image/jpeg");


        Uri uri;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(outputFile);
        } else {
            uri = FileProvider.getUriForFile(this,
                    "com.velnovel.muslimshare.fileprovider", outputFile);

            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Started directly without a chooser; if no app handles it the exception is thrown into
        // save()'s try block and logged there.
        startActivity(share);
    }

    @Override
    protected void onPause() {
        super.onPause();
        flagAd = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        flagAd = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the ViewsData sticky event is cleared here; the PutBitmap event stays posted.
        EventBus.getDefault().removeStickyEvent(ViewsData.class);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Zero for both animations removes the closing transition.
        overridePendingTransition(0, 0);

    }

}
