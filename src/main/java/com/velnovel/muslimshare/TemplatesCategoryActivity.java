/*
 * Shows background images grouped by category, with one tab and one TemplateCategoryFragment per
 * category, plus a full-screen preview overlay. The categories come from a sticky
 * OnlineBackgroundData event if one exists. Otherwise they come from a Retrofit call whose JSON
 * reply is parsed and then posted as that sticky event, so a later start skips the network. The
 * list lives in the static alBackgrounds, and each fragment is given only its index into it. The
 * ViewBGOnClick callback opens the preview. A tap on the preview or Back hides it, and Back with
 * no preview showing finishes the activity.
 */
package com.velnovel.muslimshare;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.muslimshare.classes.BackgroundCategory;
import com.velnovel.muslimshare.classes.BackgroundCategoryImage;
import com.velnovel.muslimshare.classes.OnlineBackgroundData;
import com.velnovel.muslimshare.customclass.LoadingDialog;
import com.velnovel.muslimshare.fragments.TemplateCategoryFragment;
import com.velnovel.muslimshare.interfaces.ApiInterface;
import com.velnovel.muslimshare.interfaces.ViewBGOnClick;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TemplatesCategoryActivity extends AppCompatActivity implements View.OnClickListener,ViewBGOnClick {
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Static, so it outlives this activity; fragments are given only an index into it, so it must
     * be filled before setupViewPager runs.
     */
    public static ArrayList<BackgroundCategory> alBackgrounds;
    ArrayList<TemplateCategoryFragment> alFragment;
    LoadingDialog mLoading;
    TextView tvHeaderTitle;
    private RelativeLayout rlPreview;
    private ImageView ivPreview;
    Context mContext;
    RelativeLayout rlBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates_category);

        AdView mAdView = findViewById(R.id.adView);
        if(Functions.isNetworkAvailable(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }else{
            mAdView.setVisibility(View.GONE);
        }

        mContext = this;
        mLoading = new LoadingDialog(mContext);
        ivPreview = findViewById(R.id.iv_preview);
        rlPreview = findViewById(R.id.rl_preview);

        rlBack = findViewById(R.id.rl_back);

        tvHeaderTitle = findViewById(R.id.tv_header_title);

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);

        rlBack.setOnClickListener(this);

        tvHeaderTitle.setText(getResources().getString(R.string.backgrounds));

        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlPreview.setVisibility(View.GONE);
            }
        });

        init();
    }

    public void init() {
        if(EventBus.getDefault().getStickyEvent(OnlineBackgroundData.class)!=null){
            alBackgrounds = new ArrayList<>();
            // The sticky data is copied into a new list, so later changes to alBackgrounds do not
            // alter the posted event's list.
            alBackgrounds.addAll(EventBus.getDefault().getStickyEvent(OnlineBackgroundData.class).getAlBackground());
            // Set up the ViewPager with the sections adapter.
            viewPager.setOffscreenPageLimit(alBackgrounds.size()-1);
            // The adapter must be in place before setupWithViewPager, which builds the tabs from
            // getPageTitle.
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
        }else{
            apiGetBackgrounds();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // One fragment per category, in list order, each carrying its index under the "index" key;
        // the category name becomes the tab title.
        alFragment = new ArrayList<>();
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i <alBackgrounds.size();i++) {
            TemplateCategoryFragment fragment = new TemplateCategoryFragment();
            Bundle args = new Bundle();
            args.putInt("index", i);
            fragment.setArguments(args);
            alFragment.add(fragment);
            adapter.addFragment(alFragment.get(i), alBackgrounds.get(i).getName());
            // The adapter is set again on each pass; after the last pass the pager holds every
            // fragment.
            viewPager.setAdapter(adapter);
        }

    }


    /**
     * Both lists are appended together in addFragment, so a position gives the matching fragment
     * and title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public void apiGetBackgrounds() {
        mLoading.show();
        // No converter is added, so the reply arrives as a raw ResponseBody and is parsed by hand
        // below.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.apiUrl).build();
        ApiInterface mInterface = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = mInterface.getBackgrounds();
        // enqueue returns at once; on Android, Retrofit delivers the callbacks on the main thread,
        // so the views can be updated inside them.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed before parsing, so the dialog also closes when parsing fails.
                mLoading.dismiss();
                try {
                    // body() is null for an unsuccessful HTTP response, and the
                    // NullPointerException that follows is caught below.
                    String json = response.body().string();
                    alBackgrounds = new ArrayList<>();
                    // Expected shape: an object with a "category" array. Each entry has a "name"
                    // and a "backgrounds" array of objects, each with its own "name"; for example
                    // two categories give two tabs.
                    JSONObject jMainObj = new JSONObject(json);
                    JSONArray jArrCategory = jMainObj.getJSONArray("category");
                    for (int i = 0; i < jArrCategory.length(); i++) {
                        BackgroundCategory bi = new BackgroundCategory();
                        JSONObject jObjResult = jArrCategory.getJSONObject(i);
                        // A category's id is its position in the reply array.
                        bi.setId(i);
                        bi.setName(jObjResult.getString("name"));

                        JSONArray jArrBackgrounds = jObjResult.getJSONArray("backgrounds");
                        ArrayList<BackgroundCategoryImage> alBackgroundsImages = new ArrayList<>();
                        for (int j = 0; j < jArrBackgrounds.length(); j++) {
                            BackgroundCategoryImage bci = new BackgroundCategoryImage();
                            JSONObject jObjBackground = jArrBackgrounds.getJSONObject(j);
                            // Each image records the index of its category as its id.
                            bci.setId(i);
                            bci.setName(jObjBackground.getString("name"));
                            alBackgroundsImages.add(bci);
                        }
                        bi.setAlBackgroundCategory(alBackgroundsImages);
                        alBackgrounds.add(bi);
                    }

                    OnlineBackgroundData obd = new OnlineBackgroundData();
                    obd.setAlBackground(alBackgrounds);

                    // Posted sticky so that init on a later start reads it and skips the request.
                    EventBus.getDefault().postSticky(obd);

                    viewPager.setOffscreenPageLimit(alBackgrounds.size()-1);
                    setupViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure only the dialog closes, and the screen stays without tabs.
                mLoading.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open preview; only a second press leaves the activity.
        if (rlPreview.getVisibility() == View.GONE) {
            finish();
        }else{
            rlPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnClick(boolean isFile, String path) {
        // The overlay is shown before loading starts, so it appears at once while Glide fills it.
        rlPreview.setVisibility(View.VISIBLE);
        RequestOptions requestOptions = new RequestOptions();
        // The image is limited to 400 by 400 pixels and kept out of Glide's disk cache.
        requestOptions.override(400, 400);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);

        // isFile selects a local file URI; otherwise the path string goes to Glide as it is, for
        // example a URL.
        if (isFile) {
            Glide.with(mContext).load(Uri.fromFile(new File(path))).apply(requestOptions).into(ivPreview);
        } else {
            Glide.with(mContext).load(path).apply(requestOptions).into(ivPreview);
        }
    }
}
