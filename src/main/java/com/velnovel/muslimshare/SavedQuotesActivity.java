/*
 * Lists the folders found under the external saved-quotes directory in a two-column grid, lets the
 * user delete one, and opens CreateQuotes to make a new one. onResume rebuilds the list from disk,
 * so folders created elsewhere show up on return. The adapter's OnClick callback deletes the
 * chosen folder and removes its name from alSavedQuoteFolder. When nothing is saved, a note is
 * shown, and tapping it also opens CreateQuotes.
 */
package com.velnovel.muslimshare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.muslimshare.adapters.SavedQuotesListAdapter;
import com.velnovel.muslimshare.interfaces.AdapterItemOnClick;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class SavedQuotesActivity extends AppCompatActivity implements AdapterItemOnClick {
    RecyclerView rvSavedQuotesList;
    Context mContext;
    /**
     * Folder names in listing order; an index here is the adapter position that OnClick receives.
     */
    ArrayList<String> alSavedQuoteFolder;
    SavedQuotesListAdapter adapter;
    LinearLayout llNoQuotesNote;
    RelativeLayout rlDone,rlBack;
    TextView tvHeaderTitle;
    ImageView ivDone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_quotes_list);

        AdView mAdView = findViewById(R.id.adView);
        if(Functions.isNetworkAvailable(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }else{
            mAdView.setVisibility(View.GONE);
        }

        mContext = this;
        alSavedQuoteFolder = new ArrayList<>();

        rlBack = findViewById(R.id.rl_back);
        rlDone = findViewById(R.id.rl_done);
        tvHeaderTitle = findViewById(R.id.tv_header_title);
        llNoQuotesNote = findViewById(R.id.ll_no_quotes_note);
        ivDone = findViewById(R.id.iv_done);

        rvSavedQuotesList = findViewById(R.id.rv_saved_quotes_list);
        rvSavedQuotesList.setLayoutManager(new GridLayoutManager(this,2));
        rvSavedQuotesList.setItemAnimator(new DefaultItemAnimator());

        if(getIntent().hasExtra("title")){
            tvHeaderTitle.setText(getIntent().getStringExtra("title"));
        }

        // The header's done button is reused as an add button.
        ivDone.setImageResource(R.drawable.ic_add);
        rlDone.setVisibility(View.VISIBLE);

        llNoQuotesNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(mContext,CreateQuotes.class);
                startActivity(i);

            }
        });

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rlDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext,CreateQuotes.class);
                startActivity(i);
            }
        });
    }

    public void getSdcardFolders() {
        alSavedQuoteFolder = new ArrayList<>();

        String root_sdcard = Environment.getExternalStorageDirectory().toString();
        File file = new File(root_sdcard + Constants.directory_saved_quotes);
        // listFiles returns null when the directory is missing or unreadable, and that case is
        // treated as empty. Every entry, file or folder, becomes a grid item.
        File list[] = file.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                alSavedQuoteFolder.add(list[i].getName());
            }
        }

        // A new adapter is built on every call rather than updating the old one, so each onResume
        // shows a fresh listing.
        if (alSavedQuoteFolder.size() > 0) {
            adapter = new SavedQuotesListAdapter(this, alSavedQuoteFolder);
            adapter.setClickListener(this);
            rvSavedQuotesList.setAdapter(adapter);
            llNoQuotesNote.setVisibility(View.GONE);
        }else{
            llNoQuotesNote.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnClick(int on, int pos) {
        String root_sdcard = Environment.getExternalStorageDirectory().toString();
        // The path is joined by plain concatenation, so Constants.directory_saved_quotes must end
        // with a separator. The on argument is not checked, so any callback from the adapter
        // deletes.
        File file = new File(root_sdcard + Constants.directory_saved_quotes + alSavedQuoteFolder.get(pos));
        //Delete Folder for saved Quotes...
        if (file.isDirectory()) {
            // Only direct children are deleted first, because File.delete removes a directory only
            // when it is empty.
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                new File(file, children[i]).delete();
            }
            file.delete();
        }

        // pos must still be in range for the list; the empty note is switched on when the last
        // folder is gone.
        alSavedQuoteFolder.remove(pos);
        if(alSavedQuoteFolder.size()==0){
            llNoQuotesNote.setVisibility(View.VISIBLE);
        }else{
            llNoQuotesNote.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start too, since onResume follows onCreate, so the grid is always filled
        // from disk here.
        getSdcardFolders();
    }
}
