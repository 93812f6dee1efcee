/*
 * Builds the home screen. It parses the quotes bundled as quotes.json into a list for
 * QuotesListAdapter, wires the saved-designs button and lets RatingUtility decide whether to
 * prompt. The app's picture folder on external storage is created first, on every launch.
 */
package com.velnovel.muslimshare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velnovel.muslimshare.adapters.QuotesListAdapter;
import com.velnovel.muslimshare.classes.Quotes;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;
import com.velnovel.muslimshare.utils.RatingUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

/**
 * The launcher: lists the bundled quotes and opens the saved designs.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView rvQuotesList;
    TextView tvSavedDesigns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // SaveActivity writes pictures into this folder and does not create it.
        new File(Environment.getExternalStorageDirectory() + Constants.directory_quotes).mkdirs();

        // Gson needs the TypeToken because a class literal cannot carry the list's element type,
        // so without it the items would not be read as Quotes.
        ArrayList<Quotes> alQuotes = new Gson().fromJson(Functions.readJson(this, "quotes.json"), new TypeToken<ArrayList<Quotes>>() {}.getType());

        rvQuotesList = findViewById(R.id.rv_quotes_list);
        rvQuotesList.setLayoutManager(new LinearLayoutManager(this));
        rvQuotesList.setAdapter(new QuotesListAdapter(this, alQuotes));

        tvSavedDesigns = findViewById(R.id.tv_saved_designs);
        tvSavedDesigns.setOnClickListener(this);

        new RatingUtility(this).openDialogAtInterval();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_saved_designs) {
            Intent intent = new Intent(this, SavedQuotesActivity.class);
            // The target screen's title is passed in the "title" extra.
            intent.putExtra("title", getString(R.string.saved_designs));
            startActivity(intent);
        }
    }
}
