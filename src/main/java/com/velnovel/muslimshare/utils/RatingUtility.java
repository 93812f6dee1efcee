/*
 * Decides when to ask the user to rate the app and opens the store page if they agree. Each public
 * method raises its own counter in the private "rating" preferences file and shows the same
 * three-button dialog on every third call, unless the user earlier chose the never button for that
 * method. openDialogAtInterval uses the keys "ratingcount" and "rating", while openDialog uses
 * "ratingsavecount" and "ratingsave", so the two schedules never affect each other.
 */
package com.velnovel.muslimshare.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.velnovel.muslimshare.R;

public class RatingUtility {

    private Context c;
    /**
     * The "rating" store outlives this object, so counts and flags carry over across instances and
     * app restarts.
     */
    private SharedPreferences sp;


    public RatingUtility(Context c) {
        this.c=c;
        sp=c.getSharedPreferences("rating",Context.MODE_PRIVATE);

    }
    public void openDialogAtInterval(){
        // The count is raised before it is checked, and apply() updates the in-memory value at
        // once, so the read below already sees the new number: calls 1 and 2 give 1 and 2 and show
        // nothing, call 3 gives 3 and shows the dialog, then again at 6, 9 and so on.
        sp.edit().putInt("ratingcount",sp.getInt("ratingcount",0)+1).apply();
        boolean state=sp.getBoolean("rating",true);
        int count=sp.getInt("ratingcount",0);
        if (state && count%3==0){
            AlertDialog.Builder builder=new AlertDialog.Builder(c);
            builder.setTitle(c.getString(R.string.rate_us));
            builder.setMessage(c.getString(R.string.rate_us_note));
            builder.setPositiveButton(c.getString(R.string.rate_us_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The store app's market: link is tried first; if no installed app handles it,
                    // startActivity throws ActivityNotFoundException and the catch opens the web
                    // page for the same package instead.
                    Uri uri = Uri.parse("market://details?id=" + c.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // These flags open the store in its own task and drop it from history once the
                    // user leaves, so going back returns to this app.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        c.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        c.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + c.getPackageName())));
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(c.getString(R.string.rate_us_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only closes the dialog; the counter keeps rising, so the prompt comes back
                    // three calls later.
                    dialog.cancel();
                }
            });
            builder.setNeutralButton(c.getString(R.string.rate_us_never), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stops only this method's prompt, since openDialog checks its own
                    // "ratingsave" flag; the counter still rises on later calls.
                    sp.edit().putBoolean("rating",false).apply();
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    public void openDialog(){
        // Uses the same scheme as openDialogAtInterval with separate keys: if "ratingsavecount"
        // holds 5, this call stores 6 and shows the dialog.
        sp.edit().putInt("ratingsavecount",sp.getInt("ratingsavecount",0)+1).apply();
        boolean state=sp.getBoolean("ratingsave",true);
        int count=sp.getInt("ratingsavecount",0);
        if (state && count%3==0){
            AlertDialog.Builder builder=new AlertDialog.Builder(c);
            builder.setTitle(c.getString(R.string.rate_us));
            builder.setMessage(c.getString(R.string.rate_us_note));
            builder.setPositiveButton(c.getString(R.string.rate_us_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("market://details?id=" + c.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        c.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        c.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + c.getPackageName())));
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(c.getString(R.string.rate_us_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setNeutralButton(c.getString(R.string.rate_us_never), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sp.edit().putBoolean("ratingsave",false).apply();
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }
}
