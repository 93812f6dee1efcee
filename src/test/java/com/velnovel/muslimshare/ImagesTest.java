/*
 * Drives the image features of the CreateQuotes editor under Robolectric: a layer is added by
 * answering the editor's picker request with a PNG written to a temporary folder, and then the
 * image panel, the sticker list, the crop screen and the background picker are worked through
 * clicks and touch events. Each helper that acts on the UI idles the main looper afterwards, so
 * posted work has run before the next assertion. Results that pass through another activity are
 * replayed by hand: the started intent is taken from the shadow, the other activity is built from
 * it, and its result is fed back with receiveResult.
 */
package com.velnovel.muslimshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velnovel.muslimshare.classes.PutBitmap;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    CreateQuotes a;
    /**
     * Event time for touch; it only grows, so the events of a gesture carry rising times 50 ms
     * apart.
     */
    long t;

    @Before
    public void setUp() {
        // EventBus.getDefault() is one bus for the whole test process, so sticky events left by an
        // earlier test, such as a PutBitmap from a crop, would otherwise reach this new editor.
        EventBus.getDefault().removeAllStickyEvents();
        // setup() takes the activity through create, start and resume, and idle then runs whatever
        // those callbacks posted.
        a = Robolectric.buildActivity(CreateQuotes.class).setup().get();
        idle();
    }

    void idle() {
        // Runs the tasks queued on the main looper so far, including those posted by clicks and
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View v(int id) {
        return a.findViewById(id);
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    void menu(int i) {
        RecyclerView rv = (RecyclerView) v(R.id.rvMenuList);
        // An item's view holder exists only once it is laid out, so the list is scrolled and idled
        // first; otherwise findViewHolderForAdapterPosition would give null.
        rv.scrollToPosition(i);
        idle();
        click(rv.findViewHolderForAdapterPosition(i).itemView);
    }

    IntentForResult next(int requestCode) {
        // Takes the oldest activity started for a result and checks its request code: 1 for the
        // image picker, 2 for a background image, 3 for a crop from the panel and 4 for the crop
        // of a background, as used below.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    // Red top-left quadrant, blue elsewhere.
    Bitmap img(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // Integer halves: for 300x200 the red part is x 0..149 and y 0..99.
        for (int y = 0; y < h / 2; y++)
            for (int x = 0; x < w / 2; x++) b.setPixel(x, y, Color.RED);
        return b;
    }

    // The picked file, as the system picker hands it back.
    Intent picked(Bitmap b) throws Exception {
        File f = tmp.newFile();
        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless and ignores the quality argument, so the decoded pixels equal those of
        // b.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return new Intent().setData(Uri.fromFile(f));
    }

    Views pick(Bitmap b) throws Exception {
        // Menu item 1 starts the chooser, and the picked file is delivered as a RESULT_OK answer
        // to that same intent.
        menu(1);
        IntentForResult r = next(1);
        assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
        assertEquals("image/*", ((Intent) r.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, picked(b));
        idle();
        // A successful pick appends a layer, so the newest entry of alViews is the picked image.
        return a.alViews.get(a.alViews.size() - 1);
    }

    View panel(int id) {
        return v(R.id.rl_manage_image).findViewById(id);
    }

    void touch(View view, int action, float x, float y) {
        t += 50;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    void shows(Views l) {
        assertEquals(l.getRlx(), l.getRl().getX(), 0.5);
        assertEquals(l.getRly(), l.getRl().getY(), 0.5);
    }

    boolean red(int p) {
        // A loose test for red, so pixels a little off pure red still count.
        return Color.red(p) > 200 && Color.blue(p) < 60;
    }

    @Test
    public void pickedImageBecomesLayerWithLongerSideCappedAt700() throws Exception {
        // A longer side over 700 is scaled down to 700, keeping the ratio: 1400x1050 times 0.5
        // gives 700x525, and 600x1400 times 0.5 gives 300x700, while 300x200 stays as it is.
        Bitmap wide = pick(img(1400, 1050)).getImagebitmap();
        assertEquals(700, wide.getWidth());
        assertEquals(525, wide.getHeight());
        Bitmap tall = pick(img(600, 1400)).getImagebitmap();
        assertEquals(300, tall.getWidth());
        assertEquals(700, tall.getHeight());
        Bitmap small = pick(img(300, 200)).getImagebitmap();
        assertEquals(300, small.getWidth());
        assertEquals(200, small.getHeight());
        // Each pick adds one layer of type 1, and the image panel is visible after the pick.
        assertEquals(3, a.alViews.size());
        assertEquals(1, a.alViews.get(2).getType());
        assertEquals(View.VISIBLE, v(R.id.rl_manage_image).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickerTapAddsItAsImageLayerAndCloseHidesList() {
        // Menu item 6 opens the sticker list, with one child view per asset name in
        // Constants.alEmoji.
        menu(6);
        View list = v(R.id.rl_emoji_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        ViewGroup row = list.findViewById(R.id.ll_emoji_list);
        assertEquals(Constants.alEmoji.length, row.getChildCount());
        click(row.getChildAt(2));
        Views layer = a.alViews.get(0);
        assertEquals(1, layer.getType());
        // The layer holds the same pixels as the third asset decoded on its own.
        assertTrue(Functions.getBitmapFromAsset(a, Constants.alEmoji[2]).sameAs(layer.getImagebitmap()));
        menu(6);
        click(list.findViewById(R.id.rl_close_emoji));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagePanelTurnsFlipsFiltersAndMovesTheLayer() throws Exception {
        Views l = pick(img(300, 200));
        ((SeekBar) panel(R.id.sb_rotate_image)).setProgress(45);
        // Both seek bars act at once: rotation 45 goes to the view and to the stored rlrotation,
        // and opacity 40 becomes alpha 0.4 on the ImageView.
        assertEquals(45f, l.getRl().getRotation(), 0);
        assertEquals(45f, l.getRlrotation(), 0);
        ((SeekBar) panel(R.id.sb_image_opacity)).setProgress(40);
        assertEquals(40, l.getOpacity());
        assertEquals(0.4f, l.getIv().getAlpha(), 0.001f);

        // A horizontal flip moves red from the top-left to the top-right, so pixel (299, 0) of the
        // 300x200 bitmap is red and (0, 0) is not; the vertical flip then moves it to (299, 199).
        click(panel(R.id.rl_flip_horizontal));
        assertTrue(red(l.getImagebitmap().getPixel(299, 0)));
        assertFalse(red(l.getImagebitmap().getPixel(0, 0)));
        click(panel(R.id.rl_flip_vertial));
        assertTrue(red(l.getImagebitmap().getPixel(299, 199)));

        // A left turn makes the bitmap 200x300 and swaps the frame's stored width and height along
        // with its layout params.
        int w = l.getRlwidth(), h = l.getRlheight();
        click(panel(R.id.rl_rotate_left));
        assertEquals(200, l.getImagebitmap().getWidth());
        assertEquals(300, l.getImagebitmap().getHeight());
        assertEquals(h, l.getRlwidth());
        assertEquals(w, l.getRlheight());
        assertEquals(h, l.getRl().getLayoutParams().width);
        // The turned layer shows where rlx / rly say, and a drag then stores where it shows.
        shows(l);
        float x0 = l.getRlx();
        // Down at (100, 100) and a move to (130, 120) drag the layer 30 px across; only the x
        // shift is checked.
        touch(l.getRl(), MotionEvent.ACTION_DOWN, 100, 100);
        touch(l.getRl(), MotionEvent.ACTION_MOVE, 130, 120);
        touch(l.getRl(), MotionEvent.ACTION_UP, 130, 120);
        assertEquals(x0 + 30, l.getRlx(), 0);
        shows(l);
        // Red was bottom-right; a quarter turn left brings it to the top-right.
        assertTrue(red(l.getImagebitmap().getPixel(199, 0)));
        // A right turn restores the 300-wide bitmap and the original frame width.
        click(panel(R.id.rl_rotate_right));
        assertEquals(300, l.getImagebitmap().getWidth());
        assertEquals(w, l.getRlwidth());

        // The colour button shows a picker fragment tagged color-picker-dialog whose arguments
        // carry id 4; its positive button must store the asserted colour on the layer and set a
        // filter on the ImageView.
        click(panel(R.id.rl_color_filter));
        DialogFragment picker = (DialogFragment) a.getFragmentManager().findFragmentByTag("color-picker-dialog");
        assertEquals(4, picker.getArguments().getInt("id"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.parseColor("#302e2f"), l.getColorFilter());
        assertNotNull(l.getIv().getColorFilter());

        // The move sub-panel nudges the layer 5 px per click: left lowers rlx by 5 and bottom
        // raises rly by 5.
        click(panel(R.id.rl_move_image));
        assertEquals(View.VISIBLE, panel(R.id.rl_manage_move_image).getVisibility());
        float x = l.getRlx(), y = l.getRly();
        click(panel(R.id.rl_move_left));
        click(panel(R.id.rl_move_bottom));
        assertEquals(x - 5, l.getRlx(), 0);
        assertEquals(y + 5, l.getRly(), 0);
        // Centring uses a.width on both axes; with the frame at w by h again, rlx becomes
        // a.width/2 - w/2 and rly becomes a.width/2 - h/2.
        click(panel(R.id.rl_horizontal_align_center));
        click(panel(R.id.rl_vertical_align_center));
        assertEquals(a.width / 2 - w / 2, l.getRlx(), 0);
        assertEquals(a.width / 2 - h / 2, l.getRly(), 0);
    }

    @Test
    public void cropWritesTheChosenPartAndTheLayerFitsItIn380() throws Exception {
        Views l = pick(img(400, 200));
        click(panel(R.id.rl_crop_image));
        // Crop starts request 3 and hands the layer's own bitmap object to CropImageActivity as a
        // sticky PutBitmap event.
        IntentForResult r = next(3);
        assertSame(l.getImagebitmap(), EventBus.getDefault().getStickyEvent(PutBitmap.class).getmBitmap());
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, r.intent).setup().get();

        // Drags the choice's bottom-right corner 100 px (of the image) left and up: 300x100 stays.
        View cv = c.findViewById(R.id.crop_view);
        // s fits 400x200 into the crop view; since the image is centred, its bottom-right corner
        // is at (cx, cy), and 100 image px span 100*s view px.
        float s = Math.min(cv.getWidth() / 400f, cv.getHeight() / 200f);
        float cx = (cv.getWidth() + 400 * s) / 2, cy = (cv.getHeight() + 200 * s) / 2;
        touch(cv, MotionEvent.ACTION_DOWN, cx, cy);
        touch(cv, MotionEvent.ACTION_MOVE, cx - 100 * s, cy - 100 * s);
        touch(cv, MotionEvent.ACTION_UP, cx - 100 * s, cy - 100 * s);
        // Done finishes the crop screen with RESULT_OK and writes the chosen part to the editor's
        // mFileTemp.
        c.findViewById(R.id.tv_done_crop).performClick();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Intent result = shadowOf(c).getResultIntent();
        assertNotNull(result);

        // In the 300x100 result, x 0..199 and y 0..99 come from the red quadrant of the 400x200
        // source, so (100, 50) is red and (280, 50) is blue.
        Bitmap out = BitmapFactory.decodeFile(a.mFileTemp.getPath());
        assertEquals(300, out.getWidth());
        assertEquals(100, out.getHeight());
        assertTrue(red(out.getPixel(100, 50)));
        assertFalse(red(out.getPixel(280, 50)));

        // Feeding the result back gives the layer the 300x100 crop, fitted to width 380: the
        // height is 380*100/300 = 126.67, kept as 126, and the frame adds 2*sp to each side.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, result);
        idle();
        int sp = (int) a.getResources().getDimension(R.dimen._20sdp);
        assertEquals(300, l.getImagebitmap().getWidth());
        assertEquals(380 + 2 * sp, l.getRlwidth());
        assertEquals(126 + 2 * sp, l.getRlheight());
        assertEquals(126 + 2 * sp, ((RelativeLayout.LayoutParams) l.getRl().getLayoutParams()).height);
        shows(l);
    }

    @Test
    public void cropLeftWithoutDoneChangesNothing() throws Exception {
        Views l = pick(img(300, 200));
        Bitmap before = l.getImagebitmap();
        int w = l.getRlwidth();
        click(panel(R.id.rl_crop_image));
        IntentForResult r = next(3);
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, r.intent).setup().get();
        // Leaving by back gives RESULT_CANCELED with no data, and no temp file is written.
        c.onBackPressed();
        idle();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        assertNull(shadowOf(c).getResultIntent());
        assertFalse(a.mFileTemp.exists());

        // A cancelled result leaves the layer untouched: the very same bitmap object and width.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertSame(before, l.getImagebitmap());
        assertEquals(w, l.getRlwidth());
    }

    @Test
    public void ownBackgroundIsPickedCroppedSquareAndSet() throws Exception {
        // Menu item 2 shows the templates list; its add-background button asks for an image with
        // request 2.
        menu(2);
        click(v(R.id.rl_templates_list).findViewById(R.id.rl_add_background_image));
        IntentForResult r = next(2);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, picked(img(600, 300)));
        idle();

        // After the 600x300 image is picked, the editor itself starts CropImageActivity for
        // request 4.
        IntentForResult crop = next(4);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Done with no drag must give a square as big as the shorter side, 300x300.
        c.findViewById(R.id.tv_done_crop).performClick();
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        idle();

        assertEquals(2, a.mBackgrounds.getTemplatetype());
        assertEquals(300, a.mBackgrounds.getmBitmap().getWidth());
        assertEquals(300, a.mBackgrounds.getmBitmap().getHeight());
    }
}
