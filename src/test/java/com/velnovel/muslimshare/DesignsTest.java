/*
 * Robolectric tests that drive the quote editor and the saved-designs list through their real
 * views and dialogs, then check the folders written under the saved-quotes directory on emulated
 * external storage. Static helpers build editors, idle the main looper, press dialog buttons and
 * save through the back path. saveByBack finds the new design by sorting folder names and taking
 * the last one, so tests that save more than once sleep over a second between saves. Round-trip
 * tests compare the saved editor with a reopened one through fields(), which reads plain getter
 * values by reflection, and they also check a few rendered pixels. A sticky quote posted by
 * quote() is removed once the editor that reads it is built, so later editors open without it.
 */
package com.velnovel.muslimshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velnovel.muslimshare.classes.Quotes;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/** Saving, reopening, updating, listing and deleting designs. */
@RunWith(RobolectricTestRunner.class)
public class DesignsTest {

    /**
     * The constant is joined to the storage path by plain string concatenation, so it carries its
     * own separators; each saved design is one subfolder here.
     */
    static File dir() {
        return new File(Environment.getExternalStorageDirectory() + Constants.directory_saved_quotes);
    }

    /**
     * The short sleep gives work on other threads time to post its results, so the next idle can
     * run them.
     */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    static void press(int button) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * A non-null folder goes in as the "folder" extra, which reopens that saved design; null opens
     * a blank editor.
     */
    static CreateQuotes editor(String folder) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateQuotes.class);
        if (folder != null) i.putExtra("folder", folder);
        return Robolectric.buildActivity(CreateQuotes.class, i).setup().get();
    }

    /** Back, then Save; waits for the editor to close, returns the newest folder. */
    static String saveByBack(CreateQuotes a) throws Exception {
        // Runs pending setup work first, so the back click meets a fully laid-out editor.
        idle();
        a.findViewById(R.id.rl_back).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Polls for up to 1000 idles, each with its short sleep; if the editor never finishes, the
        // loop simply ends and the caller's asserts fail.
        for (int i = 0; i < 1000 && !a.isFinishing(); i++) idle();
        // Folder names are equal-length digit strings, so a lexical sort is also a time sort and
        // the last name is the newest. If the directory does not exist, list() returns null and
        // the sort throws.
        String[] names = dir().list();
        Arrays.sort(names);
        return names[names.length - 1];
    }

    /**
     * The event stays sticky until it is removed, so every editor created in the meantime also
     * receives this quote.
     */
    static void quote() {
        Quotes q = new Quotes();
        q.setQuotes("Patience is light");
        q.setAuthor("Someone");
        EventBus.getDefault().postSticky(q);
    }

    static Bitmap picture() {
        // A 3x2 picture with six different colours (row-major: red, green, blue / white, black,
        // yellow), so sameAs catches any reordering, flip or scaling after a round trip.
        return Bitmap.createBitmap(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.YELLOW}, 3, 2, Bitmap.Config.ARGB_8888);
    }

    static Bitmap bitmap(ImageView v) {
        // Throws ClassCastException if the view holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** A data holder's plain values by getter; null reads as "". */
    static Map<String, String> fields(Object o) throws Exception {
        // The TreeMap keeps getter names sorted, so a failing comparison prints both maps in the
        // same order.
        Map<String, String> m = new TreeMap<>();
        // Only getters declared on the class itself that return a primitive or a String are read,
        // so views, bitmaps and lists are skipped; for example, getTextsize gives "31" and
        // isStroke gives "true".
        for (Method g : o.getClass().getDeclaredMethods())
            if (g.getName().matches("(get|is).+") && (g.getReturnType().isPrimitive() || g.getReturnType() == String.class))
                m.put(g.getName(), Objects.toString(g.invoke(o), ""));
        return m;
    }

    static void assertSameDesign(CreateQuotes saved, CreateQuotes open) throws Exception {
        // Layers are compared by position, so a reopened design must keep both the layer count and
        // the layer order.
        assertEquals(saved.alViews.size(), open.alViews.size());
        for (int i = 0; i < saved.alViews.size(); i++)
            assertEquals(fields(saved.alViews.get(i)), fields(open.alViews.get(i)));
        for (Object[] p : new Object[][]{{saved.mBackgrounds, open.mBackgrounds}, {saved.mShape, open.mShape},
                {saved.mMasks, open.mMasks}, {saved.mBorders, open.mBorders}})
            assertEquals(fields(p[0]), fields(p[1]));
        // The reopened editor must show its update button, which marks that it opened a saved
        // design rather than a new one.
        assertEquals(View.VISIBLE, open.findViewById(R.id.ll_update_design).getVisibility());
    }

    @Test
    public void backThenSaveWritesTimestampFolderToastsAndCloses() throws Exception {
        CreateQuotes a = editor(null);
        // The neutral button of the back dialog must leave the editor open and write nothing.
        a.findViewById(R.id.rl_back).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(a.isFinishing());
        // A null list means the saved-designs directory was not even created.
        assertEquals(null, dir().list());

        String name = saveByBack(a);
        // The folder name must be exactly fourteen digits, which is the timestamp form the sort in
        // saveByBack relies on.
        assertTrue(name, name.matches("\\d{14}"));
        assertTrue(new File(dir(), name + "/quotedata.json").exists());
        assertTrue(new File(dir(), name + "/icon").exists());
        assertEquals(a.getString(R.string.msg_design_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are compared
    public void twoDesignsReopenFromTheListWithEveryLayer() throws Exception {
        // The quote is posted before the editor is built, so layer 0 starts as the quote text with
        // its author.
        quote();
        CreateQuotes a = editor(null);
        // Removed here so editor b and both reopened editors start without the quote.
        EventBus.getDefault().removeStickyEvent(Quotes.class);
        Views t = a.alViews.get(0);
        t.setTextsize(31);
        t.setGravity(Gravity.RIGHT);
        t.setOpacity(80);
        t.setTextunderline(true);
        t.setTextlinespace(6);
        t.setAllcaps(true);
        t.setStroke(true);
        t.setStrokeWidth(3);
        t.setStrokeColor(Color.RED);
        t.setShadow(true);
        t.setShadowSize(4);
        t.setShadowY(-2);
        t.setHighlight(true);
        t.setTextHighlightColor(Color.CYAN);
        a.OnClick(0, 0); // a second text layer, in a saved font file, hidden
        File font = new File(Environment.getExternalStorageDirectory() + Constants.directory_saved_fonts + "f.ttf");
        font.getParentFile().mkdirs();
        // Copying an asset into the saved-fonts folder gives the layer a font loaded from a file
        // path, which the saved data must restore.
        Files.copy(a.getAssets().open("fonts/" + Constants.alFonts[4]), font.toPath());
        a.mManageText.onSelectSdcardFont(Typeface.createFromFile(font), font.getPath());
        a.onVisibilityChange(1);
        a.mBackgrounds.setOverlayColor(Color.GREEN);
        a.mBackgrounds.setOverlayOpacity(40);
        // OnClick(0, 3) and OnClick(0, 4) open the shape and mask tools before a choice is made in
        // each.
        a.OnClick(0, 3);
        a.mManageShape.onShapeChange(Constants.alShapes[2]);
        a.OnClick(0, 4);
        a.mManageMask.onMaskChange(Constants.alMasks[1]);
        String nameA = saveByBack(a);

        Thread.sleep(1100); // folders are named by the second
        CreateQuotes b = editor(null);
        // A red-to-blue gradient; the last assert of this test samples its left edge for red and
        // its right edge for blue.
        b.manageGradient();
        b.mGradientColor.set(2, null, null, Color.RED + "," + Color.BLUE);
        // Type 1 adds an image layer, the same type the emoji path produces.
        b.addViews(1, picture());
        b.alViews.get(0).setOpacity(60);
        b.alViews.get(0).setRlrotation(15);
        b.OnClick(0, 5);
        b.mManageBorder.onBorderChange(Constants.alBorders[3]);
        b.mManageBorder.onPaddingChange(12);
        String nameB = saveByBack(b);

        SavedQuotesActivity list = Robolectric.setupActivity(SavedQuotesActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_saved_quotes_list);
        Map<String, CreateQuotes> open = new HashMap<>();
        // Row 0 opens through its edit button and row 1 through its picture, covering both ways
        // in. Keying the editors by their folder extra makes the test independent of the list
        // order.
        for (int i = 0; i < 2; i++) {
            rv.getChildAt(i).findViewById(i == 0 ? R.id.ll_edit : R.id.iv_quote).performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            open.put(next.getStringExtra("folder"), Robolectric.buildActivity(CreateQuotes.class, next).setup().get());
        }
        CreateQuotes ra = open.get(nameA), rb = open.get(nameB);
        assertSameDesign(a, ra);
        assertSameDesign(b, rb);

        Views ta = ra.alViews.get(0);
        assertEquals("Patience is light\n\nSomeone", ta.getTv().getText().toString());
        assertEquals(ta.getTextstyle(), ta.getTv().getTypeface());
        assertNotNull(ra.alViews.get(1).getTv().getTypeface());
        assertEquals(View.GONE, ra.alViews.get(1).getRl().getVisibility());
        // An overlay opacity of 40 is expected back as an alpha of 0.4.
        assertEquals(0.4f, ra.rlOverlay.getAlpha(), 0.001);
        assertEquals(View.VISIBLE, ra.ivShape.getVisibility());
        assertEquals(View.VISIBLE, ra.ivMasks.getVisibility());

        assertTrue(rb.alViews.get(0).getImagebitmap().sameAs(picture()));
        assertTrue(bitmap(rb.alViews.get(0).getIv()).sameAs(picture()));
        assertEquals(View.VISIBLE, rb.ivBorders.getVisibility());
        assertEquals(12, rb.ivBorders.getPaddingLeft());
        Bitmap bg = bitmap(rb.ivBackground);
        // Samples row 500 at x 0 for strong red and at the last column for strong blue, matching
        // the gradient's two ends.
        assertTrue(Color.red(bg.getPixel(0, 500)) > 200 && Color.blue(bg.getPixel(bg.getWidth() - 1, 500)) > 200);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are compared
    public void backgroundTypes0To3AreRestored() throws Exception { // 1 and 4: see the round trip
        // One picture file serves as the source for both the gallery background (type 2) and the
        // card-template background (type 3).
        File f = new File(Environment.getExternalStorageDirectory(), "bg.png");
        Functions.saveBitmap(f.getPath(), picture());
        for (int type = 0; type < 4; type++) {
            if (type == 1) continue;
            CreateQuotes a = editor(null);
            if (type == 0) {
                // Picking a colour gives background type 0.
                a.onColorSelected(1, Color.MAGENTA);
            } else if (type == 2) {
                // The picture is placed where the editor expects a picked image, then request code
                // 4 with RESULT_OK is delivered to simulate the picker returning it.
                Files.copy(f.toPath(), a.mFileTemp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                a.onActivityResult(4, Activity.RESULT_OK, new Intent());
            } else {
                a.OnClick(0, 2);
                a.mTemplatesList.onSelectSdcardTemplate(f.getPath());
            }
            // Saves and reopens in one step; the reopened editor must report the same background
            // type as the loop index.
            CreateQuotes r = editor(saveByBack(a));
            assertEquals(type, r.mBackgrounds.getTemplatetype());
            assertSameDesign(a, r);
            assertTrue(bitmap(r.ivBackground).sameAs(bitmap(a.ivBackground)));
            // Waits past the one-second naming granularity, so the next pass writes a new folder.
            Thread.sleep(1100);
        }
    }

    @Test
    public void updateAfterEditingARestoredLayerWritesTheSameFolder() throws Exception {
        quote();
        String name = saveByBack(editor(null));
        EventBus.getDefault().removeStickyEvent(Quotes.class);
        CreateQuotes r = editor(name);

        Views t = r.alViews.get(0);
        // A touch-down on the layer selects it, which shows its zoom handle and the text tool
        // panel checked below.
        t.getRl().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, t.getImgZoom().getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.rl_manage_text).getVisibility());
        // With layer 0 selected, the colour change applies to that layer only.
        r.mManageText.onColorChange(Color.MAGENTA);

        r.findViewById(R.id.ll_update_design).performClick();
        // The icon is drawn without the selection.
        assertEquals(View.INVISIBLE, t.getImgZoom().getVisibility());
        String updated = r.getString(R.string.msg_design_updated);
        // Polls for up to 1000 idles until the "updated" toast appears, since the write completes
        // after the click returns.
        for (int i = 0; i < 1000 && !updated.equals(ShadowToast.getTextOfLatestToast()); i++) idle();
        assertEquals(updated, ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
        // Still only the original folder: an update overwrites that folder and must not add a new
        // one.
        assertEquals(Arrays.asList(name), Arrays.asList(dir().list()));
        String json = Functions.readJsonFromSdcard(new File(dir(), name + "/quotedata.json").getPath());
        assertEquals(Color.MAGENTA, Functions.loadSavedDesignData(r, json, 1).getAlViews().get(0).getTextcolor());
    }

    @Test
    public void listShowsTheDesignsOpensBlankEditorsAndDeletesAfterAsking() throws Exception {
        SavedQuotesActivity l = Robolectric.setupActivity(SavedQuotesActivity.class);
        // With no saved designs, both the empty-list note and the done button must be visible, and
        // each must open a blank editor (no folder extra).
        for (int id : new int[]{R.id.ll_no_quotes_note, R.id.rl_done}) {
            assertEquals(View.VISIBLE, l.findViewById(id).getVisibility());
            l.findViewById(id).performClick();
            Intent next = shadowOf(l).getNextStartedActivity();
            assertEquals(CreateQuotes.class.getName(), next.getComponent().getClassName());
            assertFalse(next.hasExtra("folder"));
        }

        // The two saves are a second apart, so they get two separate folders.
        saveByBack(editor(null));
        Thread.sleep(1100);
        saveByBack(editor(null));
        l = Robolectric.setupActivity(SavedQuotesActivity.class);
        RecyclerView rv = l.findViewById(R.id.rv_saved_quotes_list);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(2, rv.getChildCount());
        assertNotNull(bitmap((ImageView) rv.getChildAt(1).findViewById(R.id.iv_quote)));
        assertEquals(View.GONE, l.findViewById(R.id.ll_no_quotes_note).getVisibility());

        // Each pass deletes row 0, so it works as the list shrinks: Cancel leaves 2, then each
        // Delete takes 2 to 1 to 0 on both disk and screen.
        int left = 2; // Cancel keeps the design, Delete removes it
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE}) {
            rv.getChildAt(0).findViewById(R.id.ll_delete).performClick();
            press(button);
            if (button == DialogInterface.BUTTON_POSITIVE) left--;
            assertEquals(left, dir().list().length);
            assertEquals(left, rv.getChildCount());
        }
        // Once the last design is deleted, the empty-list note must show again.
        assertEquals(View.VISIBLE, l.findViewById(R.id.ll_no_quotes_note).getVisibility());
    }
}
