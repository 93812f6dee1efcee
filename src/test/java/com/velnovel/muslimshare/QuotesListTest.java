/*
 * Launches MainActivity under Robolectric and checks its quotes list: the row texts, the folder
 * made at start, the saved-designs button, and each row's copy, share, favourite and edit buttons.
 * Rows are reached through the RecyclerView after scrolling, and results are read from
 * Robolectric's shadows: started intents, the clipboard, the latest toast and the drawable
 * resource behind the heart icon. Favourites are checked across two activity instances, so they
 * must be stored outside the activity.
 */
package com.velnovel.muslimshare;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovel.muslimshare.classes.Quotes;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's quotes list and the four actions of each row. */
@RunWith(RobolectricTestRunner.class)
public class QuotesListTest {

    @After
    public void tearDown() {
        // Edit leaves the chosen quote on the process-wide EventBus as a sticky event, and it is
        // removed so that later tests start without it.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private View row(MainActivity activity, int position) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_quotes_list);
        // Scrolling and idling lay the item out; only then does findViewHolderForAdapterPosition
        // return its holder rather than null.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int favouriteIcon(View row) {
        // Gives the resource id the icon's drawable was made from, so filled and empty hearts can
        // be told apart.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_favorite_quotes)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherShowsQuotesCreatesFolderAndOpensSavedDesigns() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View first = row(activity, 0);
        assertEquals("Patience is the key to relief.", text(first, R.id.tv_quote));
        assertEquals("Ali ibn Abi Talib", text(first, R.id.tv_author));
        // The list holds six quotes, and start-up creates the quotes folder under external
        // storage.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.rv_quotes_list)).getAdapter().getItemCount());
        assertTrue(new File(Environment.getExternalStorageDirectory() + Constants.directory_quotes).isDirectory());

        // The saved-designs button opens SavedQuotesActivity, passing its title as the extra named
        // title.
        activity.findViewById(R.id.tv_saved_designs).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedQuotesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.getString(R.string.saved_designs), next.getStringExtra("title"));
    }

    @Test
    public void copyPutsQuoteAuthorAndPackageOnClipboard() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        row(activity, 1).findViewById(R.id.rl_copy_content).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text is the copy_quote string filled with the quote, its author and the
        // package name, followed by a copied toast.
        assertEquals(activity.getString(R.string.copy_quote, "Speak good or remain silent.", "Prophet Muhammad", "com.velnovel.muslimshare"),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsChooserWithQuoteAuthorAndStoreLink() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        row(activity, 2).findViewById(R.id.rl_share).performClick();
        // Share wraps a plain-text ACTION_SEND in a chooser; its text starts with the quote and
        // contains the author and a store link carrying the package id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("Knowledge without action is vanity"));
        assertTrue(body.contains("Al-Ghazali"));
        assertTrue(body.contains("details?id=com.velnovel.muslimshare"));
    }

    @Test
    public void favouritesSurviveARestartAndASecondTapRemovesOne() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Tapping the heart on row 0 fills it at once; row 3 is favourited next and shows the
        // favourite toast.
        row(first.get(), 0).findViewById(R.id.rl_favorite_quotes).performClick();
        assertEquals(R.drawable.ic_favorite, favouriteIcon(row(first.get(), 0)));
        row(first.get(), 3).findViewById(R.id.rl_favorite_quotes).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.favorite_string), ShadowToast.getTextOfLatestToast());
        // The first activity is destroyed before a new one is built, so the hearts below must come
        // from stored favourites.
        first.pause().stop().destroy();

        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        assertEquals(R.drawable.ic_favorite, favouriteIcon(row(second, 0)));
        assertEquals(R.drawable.ic_favorite, favouriteIcon(row(second, 3)));
        assertEquals(R.drawable.ic_favorite_border, favouriteIcon(row(second, 1)));
        assertEquals(2, Functions.getFavoriteQuotes(second).size());

        // A second tap on row 0 unfavourites it, leaving only the quote of row 3.
        row(second, 0).findViewById(R.id.rl_favorite_quotes).performClick();
        assertEquals(R.drawable.ic_favorite_border, favouriteIcon(row(second, 0)));
        assertEquals(second.getString(R.string.unfavorite_string), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Functions.getFavoriteQuotes(second).size());
        assertEquals("Ibn al-Qayyim", Functions.getFavoriteQuotes(second).get(0).getAuthor());
    }

    @Test
    public void editOpensTheEditorWithTheQuoteAsFirstLayer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Edit puts the row's quote on the EventBus as a sticky Quotes event and starts
        // CreateQuotes.
        row(activity, 4).findViewById(R.id.rl_edit_quotes).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateQuotes.class.getName(), next.getComponent().getClassName());
        assertEquals("Prophet Muhammad", EventBus.getDefault().getStickyEvent(Quotes.class).getAuthor());

        // Built from that intent, the editor turns the quote into its first layer: the quote text,
        // a blank line, then the author, shown unchanged in the layer's TextView.
        CreateQuotes editor = Robolectric.buildActivity(CreateQuotes.class, next).setup().get();
        assertEquals("Be in this world as if you were a stranger or a traveller.\n\nProphet Muhammad", editor.alViews.get(0).getText());
        assertEquals(editor.alViews.get(0).getText(), editor.alViews.get(0).getTv().getText().toString());
    }
}
