/*
 * Drives the text-editing panel of CreateQuotes through its real widgets under Robolectric, and
 * checks that each control changes both the selected layer's stored settings and its on-screen
 * CustomTextView. setUp builds the activity, opens the panel from the first menu entry and asserts
 * that the panel is showing. Every test then acts through click, bar and sw, which each drain the
 * main looper so that posted work has run before the asserts. layer() and tv() read whichever
 * layer a.indexView selects at call time, so after a duplicate they point at the new copy.
 */
package com.velnovel.muslimshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.velnovel.muslimshare.classes.CustomTextView;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TextPanelTest {
    /**
     * Kept so a test can drive lifecycle steps, as the font test does with pause and resume.
     */
    ActivityController<CreateQuotes> ctl;
    CreateQuotes a;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume; the idle after it lets
        // queued layout and adapter work finish so the list has bound its first holder.
        ctl = Robolectric.buildActivity(CreateQuotes.class).setup();
        a = ctl.get();
        idle();
        RecyclerView rv = a.findViewById(R.id.rvMenuList);
        // Menu position 0 is expected to open the text panel, and the assert below fails setup if
        // it does not.
        click(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_menu));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_manage_text).getVisibility());
    }

    /**
     * Runs every task now due on the main looper, so UI work posted by a handler has happened
     * before the caller asserts.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(View v) {
        v.performClick();
        idle();
    }

    void click(int id) {
        click(a.findViewById(id));
    }

    /**
     * setProgress notifies the bar's change listener with fromUser false, so the panel's handler
     * runs here without a touch.
     */
    void bar(int id, int progress) {
        ((SeekBar) a.findViewById(id)).setProgress(progress);
        idle();
    }

    int progress(int id) {
        return ((SeekBar) a.findViewById(id)).getProgress();
    }

    /**
     * setChecked only notifies the listener when the state actually changes, so passing the
     * current state does nothing.
     */
    void sw(int id, boolean on) {
        ((Switch) a.findViewById(id)).setChecked(on);
        idle();
    }

    /**
     * The layer chosen by a.indexView in a.alViews, looked up afresh on each call.
     */
    Views layer() {
        return a.alViews.get(a.indexView);
    }

    CustomTextView tv() {
        return layer().getTv();
    }

    LinearLayout list(int id) {
        return a.findViewById(id);
    }

    @Test
    public void sizeStepsStopAtLimitsAndBarFollows() {
        // The stored size is in sp and is the bar progress plus 4, so progress 26 gives 30, and
        // the view's pixel size is 30 times scaledDensity.
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        bar(R.id.sb_text_size, 26);
        assertEquals(30, layer().getTextsize());
        assertEquals(30 * sp, tv().getTextSize(), 0.01);

        // From progress 1 (size 5), two decreases give 4 and not 3, because the size stops at 4
        // with the bar at 0.
        bar(R.id.sb_text_size, 1);
        click(R.id.rl_text_size_decrease);
        click(R.id.rl_text_size_decrease);
        assertEquals(4, layer().getTextsize());
        assertEquals(4 * sp, tv().getTextSize(), 0.01);
        assertEquals(0, progress(R.id.sb_text_size));

        // From progress 195 (size 199), two increases stop at 200, which puts the bar at 196.
        bar(R.id.sb_text_size, 195);
        click(R.id.rl_text_size_increase);
        click(R.id.rl_text_size_increase);
        assertEquals(200, layer().getTextsize());
        assertEquals(196, progress(R.id.sb_text_size));
    }

    @Test
    public void bundledAndSavedFontsAndColourRow() throws Exception {
        // One child per bundled font in Constants.alFonts, in that order.
        LinearLayout fonts = list(R.id.ll_fonts_list);
        assertEquals(Constants.alFonts.length, fonts.getChildCount());
        // Index 2 is a bundled font file (type 0), and the Typeface held by the layer must be the
        // very object set on the view.
        click(fonts.getChildAt(2));
        assertEquals(0, layer().getTextstyletype());
        assertEquals(2, layer().getTextstyleindex());
        assertSame(layer().getTextstyle(), tv().getTypeface());
        // Index 1 yields Typeface.DEFAULT_BOLD itself rather than a loaded file.
        click(fonts.getChildAt(1));
        assertEquals(1, layer().getTextstyleindex());
        assertSame(Typeface.DEFAULT_BOLD, tv().getTypeface());

        // Copies bundled font 2 into the saved-fonts folder under external storage, so that it
        // shows up as a saved font after a refresh.
        File dir = new File(Environment.getExternalStorageDirectory() + Constants.directory_saved_fonts);
        dir.mkdirs();
        File font = new File(dir, "Mine.ttf");
        try (InputStream in = a.getAssets().open("fonts/" + Constants.alFonts[2]);
             FileOutputStream out = new FileOutputStream(font)) {
            byte[] b = new byte[8192];
            // Copies in 8 KB chunks until read stops returning a positive count.
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        // Setting the flag before pause and resume makes the activity rebuild the font row; the
        // asserts check that the flag was cleared and that exactly one child was appended.
        CreateQuotes.flagRefreshFonts = true;
        ctl.pause().resume();
        idle();
        assertFalse(CreateQuotes.flagRefreshFonts);
        assertEquals(Constants.alFonts.length + 1, fonts.getChildCount());
        // The saved font sits after all bundled ones, at index alFonts.length, and selecting it
        // records type 1 and the file's absolute path.
        click(fonts.getChildAt(Constants.alFonts.length));
        assertEquals(1, layer().getTextstyletype());
        assertEquals(font.getAbsolutePath(), layer().getTextstylepath());
        assertSame(layer().getTextstyle(), tv().getTypeface());

        LinearLayout colors = list(R.id.ll_colors_list);
        assertEquals(Constants.alColors.length, colors.getChildCount());
        // The colour row mirrors Constants.alColors; entry 7 is parsed from its string and must
        // reach both the layer and the view.
        click(colors.getChildAt(7));
        int c = Color.parseColor(Constants.alColors[7]);
        assertEquals(c, layer().getTextcolor());
        assertEquals(c, tv().getCurrentTextColor());
    }

    @Test
    public void alignUnderlineCapsOpacitySpacingRotation() {
        // Each pair is a button id and its expected gravity; the view's gravity is masked so that
        // any vertical bits do not affect the comparison.
        int[][] align = {{R.id.rl_align_left, Gravity.LEFT}, {R.id.rl_align_right, Gravity.RIGHT},
                {R.id.rl_align_center, Gravity.CENTER_HORIZONTAL}};
        for (int[] al : align) {
            click(al[0]);
            assertEquals(al[1], layer().getGravity());
            assertEquals(al[1], tv().getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }

        // Underline toggles, so a second click clears both the stored flag and the paint flag.
        click(R.id.rl_underline);
        assertTrue(layer().isTextunderline());
        assertTrue((tv().getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        click(R.id.rl_underline);
        assertFalse(layer().isTextunderline());
        assertEquals(0, tv().getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);

        click(R.id.rl_all_caps);
        assertTrue(layer().isAllcaps());
        assertTrue(tv().isAllCaps());

        // Opacity is a percent (40 gives alpha 0.4), line spacing is used as unscaled extra
        // pixels, and rotation is in degrees applied to the layer's container rather than to the
        // text view.
        bar(R.id.sb_text_opacity, 40);
        assertEquals(40, layer().getOpacity());
        assertEquals(0.4f, tv().getAlpha(), 0.001);
        bar(R.id.sb_line_space, 12);
        assertEquals(12, layer().getTextlinespace());
        assertEquals(12f, tv().getLineSpacingExtra(), 0.001);
        bar(R.id.sb_rotate_text, 90);
        assertEquals(90f, layer().getRlrotation(), 0.001);
        assertEquals(90f, layer().getRl().getRotation(), 0.001);
    }

    /**
     * Draws the text view into an ARGB bitmap of its size and counts pixels with any alpha; a zero
     * width or height would make createBitmap throw, and real drawing needs the NATIVE graphics
     * mode on the test that uses it.
     */
    int ink() {
        Bitmap bm = Bitmap.createBitmap(tv().getWidth(), tv().getHeight(), Bitmap.Config.ARGB_8888);
        tv().draw(new Canvas(bm));
        int n = 0;
        for (int x = 0; x < bm.getWidth(); x++)
            for (int y = 0; y < bm.getHeight(); y++)
                if (Color.alpha(bm.getPixel(x, y)) > 0) n++;
        return n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void highlightStrokeShadowSwitchesAndValues() {
        // The highlight colour button stays disabled until its switch is on; switching off makes
        // the background transparent and disables the button again.
        View highlightColor = a.findViewById(R.id.rl_highlight_color);
        assertFalse(highlightColor.isEnabled());
        sw(R.id.sw_highlight, true);
        assertTrue(layer().isHighlight());
        assertTrue(highlightColor.isEnabled());
        assertEquals(layer().getTextHighlightColor(), ((ColorDrawable) tv().getBackground()).getColor());
        sw(R.id.sw_highlight, false);
        assertFalse(layer().isHighlight());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) tv().getBackground()).getColor());
        assertFalse(highlightColor.isEnabled());

        // Baseline ink with no stroke must be nonzero, or the later growth check would prove
        // nothing.
        int plain = ink();
        assertTrue(plain > 0);
        sw(R.id.sw_stroke, true);
        assertTrue(layer().isStroke());
        assertTrue(a.findViewById(R.id.sb_stroke_thickness).isEnabled());
        // Thickness progress is in dp and is truncated to whole pixels, so 4 gives 4 at density 1
        // and 8 at density 2.
        bar(R.id.sb_stroke_thickness, 4);
        float density = a.getResources().getDisplayMetrics().density;
        assertEquals((int) (4 * density), layer().getStrokeWidth(), 0.001);
        assertTrue(ink() > plain);

        sw(R.id.sw_shadow, true);
        assertTrue(layer().isShadow());
        assertEquals(layer().getShadowColor(), tv().getShadowColor());
        // The radius is taken as is, while x and y are the progress minus 20 so that mid-bar means
        // no offset: 14 gives -6 and 29 gives 9.
        bar(R.id.sb_shadow_radius, 7);
        bar(R.id.sb_shadow_x, 14);
        bar(R.id.sb_shadow_y, 29);
        assertEquals(7f, layer().getShadowSize(), 0.001);
        assertEquals(-6f, layer().getShadowX(), 0.001);
        assertEquals(9f, layer().getShadowY(), 0.001);
        assertEquals(7f, tv().getShadowRadius(), 0.001);
        assertEquals(-6f, tv().getShadowDx(), 0.001);
        assertEquals(9f, tv().getShadowDy(), 0.001);
        // Turning the shadow off zeroes the view's shadow radius; the layer's stored values are
        // not checked afterwards.
        sw(R.id.sw_shadow, false);
        assertFalse(layer().isShadow());
        assertEquals(0f, tv().getShadowRadius(), 0.001);
    }

    @Test
    public void colourButtonsOpenPickerWithTheirIdsAndPickReachesLayer() {
        // All three switches are turned on first, since at least the highlight colour button is
        // disabled until its switch is on.
        sw(R.id.sw_highlight, true);
        sw(R.id.sw_stroke, true);
        sw(R.id.sw_shadow, true);
        // Each row holds a button, the id its picker dialog must carry, and the colour that the
        // asserts after the loop expect it to deliver.
        int[][] cases = {{R.id.rl_custom_color, 0, Color.RED}, {R.id.rl_highlight_color, 3, Color.GREEN},
                {R.id.rl_stroke_color, 5, Color.BLUE}, {R.id.rl_shadow_color, 6, Color.MAGENTA}};
        for (int[] c : cases) {
            // The colour is stored under PREF_CARD_COLOR before opening the picker, and accepting
            // with the positive button is expected to hand that colour to the clicked control.
            PreferenceManager.getDefaultSharedPreferences(a).edit().putInt(Constants.PREF_CARD_COLOR, c[2]).commit();
            click(c[0]);
            ColorPickerDialog d = (ColorPickerDialog) a.getFragmentManager().findFragmentByTag("color-picker-dialog");
            assertEquals(c[1], d.getArguments().getInt("id"));
            click(((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            // After the positive button, the picker fragment must be gone before the next row
            // opens a new one.
            assertNull(a.getFragmentManager().findFragmentByTag("color-picker-dialog"));
        }
        assertEquals(Color.RED, layer().getTextcolor());
        assertEquals(Color.RED, tv().getCurrentTextColor());
        assertEquals(Color.GREEN, layer().getTextHighlightColor());
        assertEquals(Color.GREEN, ((ColorDrawable) tv().getBackground()).getColor());
        assertEquals(Color.BLUE, layer().getStrokeColor());
        assertEquals(Color.MAGENTA, layer().getShadowColor());
        assertEquals(Color.MAGENTA, tv().getShadowColor());
        // the panel's swatches show the picked colours
        assertEquals(Color.BLUE, ((ColorDrawable) a.findViewById(R.id.vw_stroke_color).getBackground()).getColor());
        assertEquals(Color.MAGENTA, ((ColorDrawable) a.findViewById(R.id.vw_shadow_color).getBackground()).getColor());
    }

    @Test
    public void moveHoldCentreDuplicateAndClose() {
        // Each arrow click moves the layer by 5 px, and both the stored rlx/rly and the
        // container's actual x/y are compared.
        float x = layer().getRlx(), y = layer().getRly();
        click(R.id.rl_move_left);
        click(R.id.rl_move_top);
        assertEquals(x - 5, layer().getRlx(), 0.001);
        assertEquals(y - 5, layer().getRly(), 0.001);
        click(R.id.rl_move_right);
        click(R.id.rl_move_bottom);
        click(R.id.rl_move_bottom);
        assertEquals(x, layer().getRl().getX(), 0.001);
        assertEquals(y + 5, layer().getRl().getY(), 0.001);

        // held: the move repeats until the finger lifts
        View right = a.findViewById(R.id.rl_move_right);
        // A long press starts repeated moves, so after 100 ms the layer has moved more than one
        // step past its start.
        right.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float held = layer().getRlx();
        assertTrue(held > x + 5);
        long t = SystemClock.uptimeMillis();
        // ACTION_UP ends the repeat, and another 100 ms of idling leaves the position unchanged.
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(held, layer().getRlx(), 0.001);

        click(R.id.rl_horizontal_align_center);
        click(R.id.rl_vertical_align_center);
        // Horizontal centring uses the container's measured width; vertical centring is checked
        // against half of a.width minus half the stored rlheight.
        assertEquals(a.width / 2 - layer().getRl().getMeasuredWidth() / 2, layer().getRlx(), 0.001);
        assertEquals(a.width / 2 - layer().getRlheight() / 2, layer().getRly(), 0.001);
        assertEquals(layer().getRly(), layer().getRl().getY(), 0.001);

        // Duplicating appends a copy and selects it at index 1, with a new container but the same
        // text, and adds it as a second child of the main view.
        Views first = layer();
        click(R.id.rl_duplicate_layer);
        assertEquals(2, a.alViews.size());
        assertEquals(1, a.indexView);
        assertNotSame(first.getRl(), layer().getRl());
        assertEquals(first.getText(), layer().getText());
        assertEquals(2, a.rlMainView.getChildCount());

        // Closing the panel hides it completely (GONE).
        click(R.id.rl_close_text);
        assertEquals(View.GONE, a.findViewById(R.id.rl_manage_text).getVisibility());
    }
}
