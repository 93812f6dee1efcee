/*
 * Tests the export path from the editor to SaveActivity: the picture built for saving, writing a
 * JPEG into the pictures folder, sharing it through the FileProvider, saving the design from the
 * save screen, and closing when no picture arrives. setUp builds a fresh, set-up editor for each
 * test. openSave clicks save, checks that the started intent targets SaveActivity, and builds the
 * save screen from that intent. The exported bitmap is read from the sticky PutBitmap event, and
 * px maps editor coordinates into it through the editor's scale.
 */
package com.velnovel.muslimshare;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.velnovel.muslimshare.classes.PutBitmap;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * The controller is kept, not just the activity, so a test can pause and resume the editor.
     */
    ActivityController<CreateQuotes> editor;
    File quotes;

    @Before
    public void setUp() throws Exception {
        // The launcher creates the pictures folder; without the launcher the test does.
        quotes = new File(Environment.getExternalStorageDirectory() + Constants.directory_quotes);
        quotes.mkdirs();
        EventBus.getDefault().removeAllStickyEvents();
        // FileProvider keeps the roots it read in a static cache, as for the life of a process;
        // each test has another external storage folder, so start each with an empty cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Built after sticky events are cleared, so the editor opens on an empty canvas.
        editor = Robolectric.buildActivity(CreateQuotes.class).setup();
    }

    /** Save in the editor, then SaveActivity started with the editor's intent. */
    SaveActivity openSave() {
        editor.get().findViewById(R.id.tv_save_quote).performClick();
        Intent next = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SaveActivity.class, next).setup().get();
    }

    static Bitmap solid(int color) {
        // A 50x50 image filled with one colour, so any pixel of the layer reads exactly that
        // colour.
        Bitmap b = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    static void place(Views v, int x, int y, int size) {
        // Changes only the stored layer data, with a square box of side size at (x, y).
        v.setRlx(x);
        v.setRly(y);
        v.setRlwidth(size);
        v.setRlheight(size);
    }

    int px(Bitmap b, float x, float y) {
        float s = editor.get().scale;
        // Editor coordinates times the scale, truncated; for instance, with a scale of 2, (65,
        // 255) reads the pixel (130, 510).
        return b.getPixel((int) (x * s), (int) (y * s));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportDrawsEachVisibleLayerAndTheShapeFromTheData() {
        CreateQuotes q = editor.get();
        // Only the layers' data is set: the live views stay as added, centred and visible.
        q.OnClick(0, 0);
        Views text = q.alViews.get(0);
        place(text, 10, 10, 120);
        // The text box becomes 300 wide by 120 high, spanning x 10 to 310 and y 10 to 130.
        text.setRlwidth(300);
        text.setText("MMMM");
        text.setTextsize(40);
        text.setTextcolor(Color.RED);
        text.setGravity(Gravity.LEFT);
        q.addViews(1, solid(Color.BLUE));
        Views image = q.alViews.get(1);
        place(image, 10, 200, 110);
        image.setRlrotation(45);
        q.addViews(1, solid(Color.GREEN));
        Views hidden = q.alViews.get(2);
        place(hidden, 200, 200, 110);
        hidden.setVisible(false);
        q.mShape.setEnable(true);
        q.mShape.setColor(Color.MAGENTA);
        q.mShape.setPadding(100);

        SaveActivity save = openSave();
        Bitmap b = EventBus.getDefault().getStickyEvent(PutBitmap.class).getmBitmap();
        // The export is always saveImageSize wide, whatever the screen width.
        assertEquals(Constants.saveImageSize, b.getWidth());
        // The save screen shows the very bitmap carried by the event.
        assertEquals(b, ((BitmapDrawable) ((ImageView) save.findViewById(R.id.iv_quote)).getDrawable()).getBitmap());

        // The text: red glyphs inside its box, past the handle spacing.
        int sp = (int) q.getResources().getDimension(R.dimen._20sdp);
        int red = 0;
        // Scans the text box shrunk by the handle spacing on each side, where only the glyphs can
        // be red.
        for (int x = 10 + sp; x < 310 - sp; x++) {
            for (int y = 10 + sp; y < 130 - sp; y++) {
                if (px(b, x, y) == Color.RED) red++;
            }
        }
        assertTrue("red text pixels " + red, red > 500);
        // (5, 5) lies outside every layer, so it must show the white background.
        assertEquals(Color.WHITE, px(b, 5, 5));

        // The image, turned 45 degrees about its centre (65, 255): its top corner rises above the
        // unturned box and its left corner leaves it.
        float h = 55 - sp;
        assertEquals(Color.BLUE, px(b, 65, 255));
        // 1.2h above the centre lies past the unturned half-side h but within the turned corner's
        // reach of about 1.41h, so it is blue only if the rotation was applied.
        assertEquals(Color.BLUE, px(b, 65, 255 - h * 1.2f));
        // 3 px inside the unturned top-left corner lies outside the turned square, so it must be
        // white.
        assertEquals(Color.WHITE, px(b, 65 - h + 3, 255 - h + 3));

        // The hidden layer is not drawn.
        assertEquals(Color.WHITE, px(b, 255, 255));

        // The shape: its picture stretched into the square less the padding, which the editor
        // applies in screen pixels; its opaque pixels show in the shape colour, as wide as on screen.
        Bitmap shape = Functions.getShapeBitmap(q, q.mShape);
        // cell is the export size of one shape pixel: the export width less 100 screen-scaled
        // pixels of padding on each side, divided by the shape bitmap's width.
        float cell = (Constants.saveImageSize - 2 * 100 * q.scale) / shape.getWidth();
        int opaque = 0, magenta = 0;
        for (int x = 0; x < shape.getWidth(); x++) {
            if (Color.alpha(shape.getPixel(x, shape.getHeight() / 2)) == 255) opaque++;
        }
        for (int x = 0; x < b.getWidth(); x++) {
            // The row half a cell below the middle falls inside the band drawn from the shape's
            // middle row.
            if (b.getPixel(x, (int) (b.getHeight() / 2 + cell / 2)) == Color.MAGENTA) magenta++;
        }
        // Each opaque shape pixel should give about cell magenta pixels; the 2-cell tolerance
        // allows for rounding at the run edges.
        assertEquals(opaque * cell, magenta, 2 * cell);
    }

    @Test
    @Config(qualifiers = "w1100dp-h1600dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wideScreenSavesTheLiveCanvasWithoutHandles() {
        CreateQuotes q = editor.get();
        q.OnClick(0, 0);
        Views text = q.alViews.get(0);
        shadowOf(getMainLooper()).idle();
        // The remove handle is visible before the snapshot is taken.
        assertEquals(View.VISIBLE, text.getImgRemove().getVisibility());

        openSave();
        Bitmap b = EventBus.getDefault().getStickyEvent(PutBitmap.class).getmBitmap();
        // On a 1100 dp screen the export has the live canvas width, so the stored editor
        // coordinates are used without scaling.
        assertEquals(1100, b.getWidth());
        int sp = (int) q.getResources().getDimension(R.dimen._20sdp);
        // Scans the stored box of the default text for black glyph pixels.
        int x0 = (int) text.getRlx(), y0 = (int) text.getRly(), black = 0;
        for (int x = x0; x < x0 + text.getRlwidth(); x++) {
            for (int y = y0; y < y0 + text.getRlheight(); y++) {
                if (b.getPixel(x, y) == Color.BLACK) black++;
            }
        }
        assertTrue("black text pixels " + black, black > 100);
        // Where the remove handle (a red cross) sits, the saved picture shows the background.
        assertEquals(Color.WHITE, b.getPixel(x0 + text.getRlwidth() - sp / 2, y0 + sp / 2));
        // The selection comes back after the snapshot.
        assertEquals(View.VISIBLE, text.getImgRemove().getVisibility());
    }

    @Test
    public void saveWritesATimedJpegAndAsksForARatingEveryThirdSave() {
        SaveActivity save = openSave();
        // Three saves in a row; a rating dialog may appear only after the third.
        for (int i = 1; i <= 3; i++) {
            save.findViewById(R.id.ll_save).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals("save " + i, i == 3, ShadowDialog.getLatestDialog() != null);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(save.getString(R.string.msg_image_saved), ShadowToast.getTextOfLatestToast());
        // Saved files are named quote plus fourteen digits with .jpg, and exactly one such file is
        // expected after the three saves.
        File[] saved = quotes.listFiles((d, n) -> n.matches("quote\\d{14}\\.jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // The written path must also have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].toString()));
    }

    @Test
    public void shareSendsTheJpegThroughTheFileProvider() {
        SaveActivity save = openSave();
        save.findViewById(R.id.ll_share).performClick();

        // The share intent must send the JPEG as a content Uri from this app's provider and grant
        // read access to it.
        Intent share = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.velnovel.muslimshare.fileprovider", uri.getAuthority());
        File file = new File(quotes, "quote.jpg");
        // The provider resolves the Uri to the written file.
        try (Cursor c = save.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("quote.jpg", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertTrue(file.length() > 0);
    }

    @Test
    public void saveDesignStoresItAndPutsTheEditorInUpdateMode() throws Exception {
        SaveActivity save = openSave();
        // The editor is paused, as it would be behind the save screen, and is resumed later to
        // pick up the result.
        editor.pause();
        save.findViewById(R.id.ll_save_design_click).performClick();
        // Polls for up to 500 rounds of idle plus 10 ms until the static refreshFolder is set,
        // since the design is written after the click returns. Being static, this value is shared
        // by everything that runs in the same process.
        for (int i = 0; i < 500 && CreateQuotes.refreshFolder.isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        String folder = CreateQuotes.refreshFolder;
        File dir = new File(Environment.getExternalStorageDirectory() + Constants.directory_saved_quotes + folder);
        assertTrue(folder.matches("\\d{14}"));
        assertTrue(new File(dir, "icon").length() > 0);
        assertTrue(new File(dir, "quotedata.json").length() > 0);
        assertEquals(save.getString(R.string.msg_design_saved), ShadowToast.getTextOfLatestToast());

        save.findViewById(R.id.ll_back).performClick();
        assertTrue(save.isFinishing());
        // On resume, the editor takes the new folder and switches to update mode.
        editor.resume();
        assertEquals(View.VISIBLE, editor.get().findViewById(R.id.ll_update_design).getVisibility());
        assertEquals(folder, editor.get().folder);
    }

    @Test
    public void withoutAPictureTheSaveScreenCloses() {
        // Built without the editor's intent, and with no PutBitmap event after setUp cleared the
        // sticky events, so the screen finishes at once.
        assertTrue(Robolectric.buildActivity(SaveActivity.class).setup().get().isFinishing());
    }
}
