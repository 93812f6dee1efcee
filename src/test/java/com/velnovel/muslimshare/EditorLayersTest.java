/*
 * Robolectric tests of how the editor handles layers: the first layer built from a sticky quote,
 * adding and editing text, dragging, resizing, deleting, duplicating, reordering and hiding
 * through the layer list, the order in which back closes things, and how CustomTextView draws
 * stroke and shadow. Each test calls start, which builds the editor into field a. The helpers act
 * through real views (menu rows, handles, dialog buttons) and idle the main looper after each
 * action, so posted work runs before the asserts. Synthetic touches share the clock t, which
 * advances by 50 ms per event so that sequences read as timed gestures. Sticky events are cleared
 * after every test.
 */
package com.velnovel.muslimshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velnovel.muslimshare.classes.CustomTextView;
import com.velnovel.muslimshare.classes.Quotes;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EditorLayersTest {
    /**
     * The editor under test; it is set only by start, so each test must call start before using
     * any other helper.
     */
    CreateQuotes a;
    /**
     * Event time of the last synthetic touch. touch advances it; drag and the hand-built gestures
     * reset it to the current uptime first.
     */
    long t;

    @After
    public void tearDown() {
        // Without this, a quote posted by start would survive into the next test and give its
        // editor an extra layer.
        EventBus.getDefault().removeAllStickyEvents();
    }

    void start(Quotes q) {
        // The quote must be sticky before the activity is built, so the editor finds it when it is
        // created; null starts an empty canvas.
        if (q != null) EventBus.getDefault().postSticky(q);
        a = Robolectric.buildActivity(CreateQuotes.class).setup().get();
        idle();
    }

    void idle() {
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
        // Scrolls first because a RecyclerView only has holders for bound positions; without the
        // scroll, findViewHolderForAdapterPosition returns null for an off-screen row. In these
        // tests row 0 adds a text layer and row 6 opens the emoji list.
        rv.scrollToPosition(i);
        idle();
        click(rv.findViewHolderForAdapterPosition(i).itemView);
    }

    void touch(View view, int action, float x, float y) {
        t += 50;
        // Down time and event time are both t, so each event stands alone but in time order; the
        // meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    void drag(View view, float dx, float dy) {
        t = SystemClock.uptimeMillis();
        // The gesture starts at (100, 100) in the view's own coordinates, so dx and dy are the
        // only displacement the handlers see.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        // Idles between move and up, so any update the move posts is applied before the release.
        idle();
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        idle();
    }

    void dialog(int button) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    Views layer(int i) {
        return a.alViews.get(i);
    }

    @Test
    public void opensFromQuoteAsCentredTextOnTemplate() {
        Quotes q = new Quotes();
        q.setQuotes("Be kind");
        q.setAuthor("Ann");
        start(q);
        assertEquals(1, a.alViews.size());
        Views l = layer(0);
        assertEquals("Be kind\n\nAnn", l.getTv().getText().toString());
        assertEquals(l.getText(), l.getTv().getText().toString());
        assertSame(l.getTextstyle(), l.getTv().getTypeface());
        int i = a.mBackgrounds.getTemplateIndex();
        // A quote opens on a built-in template, which reports background type 1.
        assertEquals(1, a.mBackgrounds.getTemplatetype());
        // The text colour comes from the template colour table at the same index as the template
        // picture.
        assertEquals(Color.parseColor(Constants.alBackgroundsColors[i]), l.getTv().getCurrentTextColor());
        Bitmap bg = ((BitmapDrawable) a.ivBackground.getDrawable()).getBitmap();
        assertTrue(bg.sameAs(Functions.getBitmapFromAsset(a, "templates/" + Constants.alBackgrounds[i])));
        View rl = l.getRl();
        assertSame(rl, a.rlMainView.getChildAt(0));
        // Both axes subtract from a.width, so the canvas is taken to be square and the layer is
        // centred in it.
        assertEquals((a.width - rl.getWidth()) / 2, rl.getX(), 1);
        assertEquals((a.width - rl.getHeight()) / 2, rl.getY(), 1);
        // The stored y must match the live view's y.
        assertEquals(rl.getY(), l.getRly(), 0);
    }

    @Test
    public void addsTextLayerAndEditsItsText() {
        start(null);
        menu(0);
        Views l = layer(0);
        assertEquals(a.getString(R.string.str_default_text), l.getTv().getText().toString());
        assertEquals(View.VISIBLE, l.getImgZoom().getVisibility());
        assertEquals(View.VISIBLE, v(R.id.rl_manage_text).getVisibility());
        View box = v(R.id.rl_edit_quote);
        EditText edt = (EditText) v(R.id.edt_quote);
        // The rotate handle of a text layer is the one that opens the edit box.
        click(l.getImgRotate());
        assertEquals(View.VISIBLE, box.getVisibility());
        // The default text is not copied into the box, so it starts empty.
        assertEquals("", edt.getText().toString());
        // Text that is only spaces is refused with a toast, and the box stays open.
        edt.setText("   ");
        click(v(R.id.rl_done_edit_quote));
        assertEquals(a.getString(R.string.enter_quote), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, box.getVisibility());
        // Surrounding spaces are trimmed before the text is stored and shown.
        edt.setText("  Peace  ");
        click(v(R.id.rl_done_edit_quote));
        assertEquals(View.GONE, box.getVisibility());
        assertEquals("Peace", l.getText());
        assertEquals("Peace", l.getTv().getText().toString());

        // A double tap on the layer opens the box again with its text.
        t = SystemClock.uptimeMillis();
        // Two down/up pairs 50 ms apart make a double tap, which reopens the box filled with the
        // layer's current text.
        for (int k = 0; k < 2; k++) {
            touch(l.getRl(), MotionEvent.ACTION_DOWN, 60, 60);
            touch(l.getRl(), MotionEvent.ACTION_UP, 60, 60);
        }
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("Peace", edt.getText().toString());
        click(v(R.id.rl_close_edit_quote));
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void movesResizesAndDeletesLayers() {
        start(null);
        menu(0);
        // Emoji row 6, then the first emoji, adds an image layer of type 1 above the text layer.
        menu(6);
        click(((ViewGroup) v(R.id.ll_emoji_list)).getChildAt(0));
        Views text = layer(0), image = layer(1);
        assertEquals(1, image.getType());

        float x = text.getRlx(), y = text.getRly();
        // A drag of (30, 50) moves the stored position by the same amounts.
        drag(text.getRl(), 30, 50);
        assertEquals(x + 30, text.getRlx(), 0.5);
        assertEquals(y + 50, text.getRly(), 0.5);
        int w = text.getRl().getWidth(), h = text.getRl().getHeight();
        // The zoom handle of a text layer changes width and height independently: +20 and -10
        // here.
        drag(text.getImgZoom(), 20, -10);
        assertEquals(w + 20, text.getRlwidth());
        assertEquals(h - 10, text.getRlheight());

        // s is the handle spacing on both sides. Image layers keep the ratio of their content
        // area, for example a 200x140 box with s = 40 gives 160/100 = 1.6, and after the drag the
        // content must keep 1.6 within 0.02.
        int s = 2 * (int) a.getResources().getDimension(R.dimen._20sdp);
        float ratio = (image.getRl().getWidth() - s) / (float) (image.getRl().getHeight() - s);
        drag(image.getImgZoom(), 40, 5);
        assertEquals(ratio, (image.getRlwidth() - s) / (float) (image.getRlheight() - s), 0.02);
        assertTrue(image.getRlwidth() > image.getRl().getWidth() - 40 - 1);

        click(text.getImgRemove());
        // Negative keeps the layer; only positive removes it.
        dialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, a.alViews.size());
        click(text.getImgRemove());
        dialog(DialogInterface.BUTTON_POSITIVE);
        // After index 0 is deleted, the image shifts down to index 0 in both the list and the
        // canvas.
        assertSame(image, layer(0));
        assertEquals(1, a.rlMainView.getChildCount());
        assertSame(image.getRl(), a.rlMainView.getChildAt(0));
        // The image's handles now act on index 0.
        click(image.getImgRemove());
        dialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, a.alViews.size());
        assertEquals(0, a.rlMainView.getChildCount());
    }

    @Test
    public void duplicateCopiesEveryPropertyOnTop() throws Exception {
        start(null);
        menu(0);
        // Two layers, so the copy lands at index 2, on top of both.
        menu(0);
        Views l = layer(0);
        // A drag of zero still touches down, which selects layer 0 as the source for the copy.
        drag(l.getRl(), 0, 0);
        l.setText("Dup");
        l.setTextsize(31);
        l.setStroke(true);
        l.setShadowX(7);
        l.setRlrotation(12);
        l.setOpacity(40);
        click(v(R.id.rl_duplicate_layer));
        assertEquals(3, a.alViews.size());
        Views c = layer(2);
        assertSame(c.getRl(), a.rlMainView.getChildAt(2));
        // Every declared field of Views is checked: view-typed fields must be distinct objects in
        // the copy, and all others must be equal. A new view field that is shared between copies
        // would fail here.
        for (Field f : Views.class.getDeclaredFields()) {
            f.setAccessible(true);
            Object o = f.get(l);
            if (o instanceof View) assertNotSame(o, f.get(c));
            else assertEquals(f.getName(), o, f.get(c));
        }
        assertEquals("Dup", c.getTv().getText().toString());
        assertEquals(31, c.getTv().getTextSize(), 0.5);
        assertEquals(12, c.getRl().getRotation(), 0);
        assertEquals(0.4f, c.getTv().getAlpha(), 0.01);
        // The copy becomes the selected layer, so only its handles show.
        assertEquals(2, a.indexView);
        assertEquals(View.VISIBLE, c.getImgZoom().getVisibility());
        assertEquals(View.INVISIBLE, l.getImgZoom().getVisibility());
    }

    @Test
    public void layerListReordersHidesAndSelects() {
        start(null);
        menu(0);
        menu(0);
        Views first = layer(0), second = layer(1);
        // This button opens the layer list panel.
        click(v(R.id.iv_bring_to_front));
        assertEquals(View.VISIBLE, v(R.id.rl_items).getVisibility());
        RecyclerView rv = (RecyclerView) v(R.id.rv_layers_list);
        assertEquals(2, rv.getChildCount());

        // Drag the first row by its handle below the second.
        View handle = rv.getChildAt(0).findViewById(R.id.iv_drag);
        // The touch starts 10 px inside the drag handle, moves in four half-row steps to two rows
        // down, then releases there.
        float hx = handle.getLeft() + 10, hy = handle.getTop() + 10, rowH = rv.getChildAt(0).getHeight();
        t = SystemClock.uptimeMillis();
        touch(rv, MotionEvent.ACTION_DOWN, hx, hy);
        for (int k = 1; k <= 4; k++) {
            touch(rv, MotionEvent.ACTION_MOVE, hx, hy + k * rowH / 2);
            idle();
        }
        touch(rv, MotionEvent.ACTION_UP, hx, hy + 2 * rowH);
        idle();
        // The reorder must apply to both the layer list and the canvas child order.
        assertSame(second, layer(0));
        assertSame(first, layer(1));
        assertSame(second.getRl(), a.rlMainView.getChildAt(0));
        assertSame(first.getRl(), a.rlMainView.getChildAt(1));

        // row(rv) is adapter position 0, which after the swap is the second layer.
        click(row(rv).findViewById(R.id.iv_visibility));
        assertFalse(second.isVisible());
        assertEquals(View.GONE, second.getRl().getVisibility());
        click(row(rv).findViewById(R.id.iv_visibility));
        assertEquals(View.VISIBLE, second.getRl().getVisibility());

        // Tapping a row selects its layer and hides the other layer's handles.
        click(row(rv));
        assertEquals(0, a.indexView);
        assertEquals(View.VISIBLE, second.getImgZoom().getVisibility());
        assertEquals(View.INVISIBLE, first.getImgZoom().getVisibility());
        click(v(R.id.iv_close_items));
        assertEquals(View.GONE, v(R.id.rl_items).getVisibility());
    }

    View row(RecyclerView rv) {
        // Idles first, so the adapter rebinds after the last change before the holder is looked
        // up.
        idle();
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void backClosesOpenBoxFirstThenAsks() {
        start(null);
        menu(0);
        click(layer(0).getImgRotate());
        // With the edit box open, back only closes the box and shows no dialog.
        click(v(R.id.rl_back));
        assertEquals(View.GONE, v(R.id.rl_edit_quote).getVisibility());
        click(v(R.id.iv_bring_to_front));
        // With the layer list open, system back closes the list and still shows no dialog.
        a.onBackPressed();
        idle();
        assertEquals(View.GONE, v(R.id.rl_items).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // Only with nothing open does back ask. The toolbar back offers Save, and its neutral
        // button stays in the editor.
        click(v(R.id.rl_back));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.save), d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(a.isFinishing());
        // System back shows a dialog whose negative button is Exit, and pressing it finishes the
        // editor.
        a.onBackPressed();
        idle();
        assertEquals(a.getString(R.string.exit), ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    /** Counts {stroke red, shadow green, fill blue} pixels of a drawn CustomTextView. */
    int[] paint(boolean stroke, boolean shadow) {
        CustomTextView tv = new CustomTextView(RuntimeEnvironment.getApplication());
        tv.setText("HI");
        tv.setTextSize(60);
        tv.setTextColor(Color.BLUE);
        tv.setStrokeColor(Color.RED);
        tv.setStrokeWidth(8);
        tv.setStroke(stroke);
        tv.setShadowColor(Color.GREEN);
        tv.setShadowWidth(2);
        tv.setShadowX(12);
        tv.setShadowY(12);
        tv.setShadow(shadow);
        // Measures at exactly 200x120 and lays out to the same size, so the view fills the bitmap
        // drawn below.
        tv.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        tv.layout(0, 0, 200, 120);
        Bitmap b = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // A white ground matches none of the three colour classes, and anti-aliased edges that
        // blend with white mostly fall outside them too.
        canvas.drawColor(Color.WHITE);
        tv.draw(canvas);
        int[] n = new int[3];
        for (int p : getPixels(b)) {
            int r = Color.red(p), g = Color.green(p), bl = Color.blue(p);
            if (r > 200 && g < 60 && bl < 60) n[0]++;
            if (g > 150 && r < 100 && bl < 100) n[1]++;
            if (bl > 200 && r < 60 && g < 60) n[2]++;
        }
        return n;
    }

    int[] getPixels(Bitmap b) {
        // Row-major with the stride equal to the width, so the pixel at (x, y) sits at index y *
        // width + x.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void strokeAndShadowShowInRenderedText() {
        int[] plain = paint(false, false), stroke = paint(true, false), shadow = paint(false, true);
        // Plain text has no red or green pixels. An 8 px stroke covers much of the glyphs, so only
        // more than 20 blue pixels are required with it, while the shadow offset of 12, 12 leaves
        // both green and blue showing.
        assertEquals(0, plain[0] + plain[1]);
        assertTrue(plain[2] > 50);
        assertTrue(stroke[0] > 50);
        assertTrue(stroke[2] > 20);
        assertTrue(shadow[1] > 50);
        assertTrue(shadow[2] > 50);
    }
}
